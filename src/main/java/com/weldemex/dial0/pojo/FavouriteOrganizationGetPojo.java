package com.weldemex.dial0.pojo;

/**
 * An organization that has favourite products (element of the favourite-products/organizations
 * array); id is the organization id.
 */
public class FavouriteOrganizationGetPojo {

    private long id;
    private String displayName;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
