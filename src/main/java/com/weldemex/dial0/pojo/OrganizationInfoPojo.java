/*
 * Gson fills this class from the organization-details JSON. Plain fields take keys of the same
 * name, while emails, contacts and location are mapped by annotation onto fields with other names.
 * Each email or contact arrives as a ValueTagPojo, so one organization can carry several of each.
 */
package com.weldemex.dial0.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Organization details (v1/organizations/{orgId}) with all its emails, contacts and the absolute
 * URLs of its PDF catalogues.
 */
public class OrganizationInfoPojo {

    private long id;
    private String displayName;
    private String description;
    private String website;
    /**
     * Each element keeps its value and its tag, so several emails can be told apart by tag.
     */
    @SerializedName("emails")
    private List<ValueTagPojo> alEmails;
    @SerializedName("contacts")
    private List<ValueTagPojo> alContacts;
    @SerializedName("location")
    private LocationPojo locationPojo;
    /**
     * A key missing from the answer leaves this list null rather than empty.
     */
    private List<String> catalogues;

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public List<ValueTagPojo> getAlEmails() {
        return alEmails;
    }

    public List<ValueTagPojo> getAlContacts() {
        return alContacts;
    }

    public LocationPojo getLocationPojo() {
        return locationPojo;
    }

    public List<String> getCatalogues() {
        return catalogues;
    }
}
