package com.weldemex.dial0.pojo;

/**
 * One scan made by the user: userId is set (organizationId 0) when a person was scanned,
 * organizationId (userId 0) when an organization was scanned.
 */
public class UserScanPojo {

    private String id;
    private String name;
    private String created;
    private long userId;
    private long organizationId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreated() {
        return created;
    }

    public long getUserId() {
        return userId;
    }

    public long getOrganizationId() {
        return organizationId;
    }
}
