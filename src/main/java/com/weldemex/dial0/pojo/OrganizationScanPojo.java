package com.weldemex.dial0.pojo;

import java.io.Serializable;

/**
 * One viewer of the user's organization: name is the viewer's full name, userId the viewer.
 * Serializable because viewer lists travel in intents.
 */
public class OrganizationScanPojo implements Serializable {

    private String id;
    private String name;
    private String created;
    private long userId;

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
}
