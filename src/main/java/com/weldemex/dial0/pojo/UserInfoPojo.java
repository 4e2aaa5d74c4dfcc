package com.weldemex.dial0.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A user with its organization (v1/users/me, v1/users/{userId}). Kept as JSON in the userInfo
 * preference and read back with Gson.
 */
public class UserInfoPojo {

    private long id;
    private String firstName;
    private String lastName;
    private String email;
    private String contact;
    @SerializedName("location")
    private LocationPojo locationPojo;
    @SerializedName("organization")
    private OrganizationPojo organizationPojo;

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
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

    public OrganizationPojo getOrganizationPojo() {
        return organizationPojo;
    }
}
