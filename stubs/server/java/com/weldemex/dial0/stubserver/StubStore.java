/*
 * Stand-in for the app's REST server (not the real one): the in-memory store of the stub server,
 * loaded from stubs/server/seed.json. Used by the tests and by the start command only.
 */
package com.weldemex.dial0.stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The data of the stand-in server. Callers synchronize on the instance. */
public class StubStore {

    public static class Location { String address, country, region, city, postalCode; }

    public static class ValueTag { String value, tag; }

    public static class Organization {
        long id;
        String displayName, description, website;
        List<ValueTag> emails = new ArrayList<>(), contacts = new ArrayList<>();
        Location location;
        /** File names under files/catalogues/ (or absolute URLs). */
        List<String> catalogues = new ArrayList<>();
    }

    public static class Node {
        String id, displayName, parentId, created, updated;
        long organizationId;
        boolean leaf;
    }

    public static class Control { String name, value; }

    public static class Product {
        String id, name, leafId;
        long organizationId;
        /** File names under files/images/ (or absolute URLs). */
        List<String> imgUrls = new ArrayList<>();
        List<Control> controls = new ArrayList<>();
    }

    public static class User {
        long id;
        String firstName, lastName, email, contact, password;
        boolean verified;
        Long organizationId;
        Location location;
        /** provider (google|facebook) -> the access token that provider hands out for this user. */
        Map<String, String> social;

        String fullName() { return (firstName + " " + lastName).trim(); }
    }

    /** A scan by userId of an organization (scannedOrganizationId) or of a person (scannedUserId). */
    public static class UserScan {
        String id, created;
        long userId, scannedUserId, scannedOrganizationId;
    }

    /** A viewer (userId) of an organization. */
    public static class OrganizationScan {
        String id, created;
        long organizationId, userId;
    }

    public static class Favourite {
        String id, productId, created;
        long userId;
        /** Removed from the reverse list of the product's organization (the favourite itself stays). */
        boolean hiddenFromOrganization;
    }

    List<Organization> organizations = new ArrayList<>();
    List<Node> nodes = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<UserScan> userScans = new ArrayList<>();
    List<OrganizationScan> organizationScans = new ArrayList<>();
    List<Favourite> favourites = new ArrayList<>();
    private transient long nextId = 1000;

    public static StubStore load(File seed) {
        try (Reader r = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            StubStore s = new Gson().fromJson(r, StubStore.class);
            s.nextId = 1000;
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + seed + ": " + e, e);
        }
    }

    synchronized long nextNumber() { return nextId++; }

    Organization organization(long id) {
        for (Organization o : organizations) if (o.id == id) return o;
        return null;
    }

    User user(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    Product product(String id) {
        for (Product p : products) if (p.id.equals(id)) return p;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User userByContact(String contact) {
        String d = digits(contact);
        if (d.isEmpty()) return null;
        for (User u : users) if (digits(u.contact).equals(d)) return u;
        return null;
    }

    /** Email (ignoring case), or phone number: the same digits, or a local number whose digits end the stored one. */
    User userByUsername(String username) {
        if (username == null || username.trim().isEmpty()) return null;
        if (username.contains("@")) return userByEmail(username);
        User u = userByContact(username);
        if (u != null) return u;
        String local = digits(username).replaceFirst("^0+", "");
        if (local.length() < 7) return null;
        for (User c : users) if (digits(c.contact).endsWith(local)) return c;
        return null;
    }

    User userBySocial(String provider, String token) {
        for (User u : users)
            if (u.social != null && token != null && token.equals(u.social.get(provider.toLowerCase(Locale.ROOT)))) return u;
        return null;
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }
}
