/*
 * Gson fills each field from the JSON key of the same name; a key missing from the answer leaves
 * its field null, and every getter then returns null.
 */
package com.weldemex.dial0.pojo;

/**
 * The "location" object of a user or an organization.
 */
public class LocationPojo {

    private String address;
    private String country;
    private String region;
    private String city;
    private String postalCode;

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
