package com.weldemex.dial0.pojo;

import java.io.Serializable;

/**
 * A node of an organization's tree. parentId is null for a root; a leaf holds products.
 * Serializable because node lists travel in fragment arguments.
 */
public class NodePojo implements Serializable {

    private String id;
    private String displayName;
    private String parentId;
    private boolean leaf;
    private String created;
    private String updated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public String getCreated() {
        return created;
    }

    public String getUpdated() {
        return updated;
    }
}
