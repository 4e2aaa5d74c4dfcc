package com.weldemex.dial0.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * An organization with a single email and contact: the "organization" of a user, and the
 * ORG_INFO JSON of a MY_SCANS row.
 */
public class OrganizationPojo {

    private long id;
    private String displayName;
    private String description;
    private String website;
    private String email;
    private String contact;
    @SerializedName("location")
    private LocationPojo locationPojo;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getContact() {
        return contact;
    }

    public LocationPojo getLocationPojo() {
        return locationPojo;
    }
}
