/*
 * Gson fills id, name, leafId, imgUrls and controls from a product's JSON; the setters let other
 * code build or change a product outside Gson, including the two local lists and their String
 * forms. Because every field is a String or a list of Strings or ControlsPojo, Java serialization
 * can carry a whole product in a bundle.
 */
package com.weldemex.dial0.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A product of a leaf node. imgUrls are the server's absolute URLs; localImgUrls and the two
 * *String fields exist only locally (MY_PRODUCTS). Serializable because it is passed in bundles.
 */
public class ProductPojo implements Serializable {

    private String id;
    private String name;
    private String leafId;
    /**
     * Server image URLs, kept in the order of the JSON array; null when the answer has no imgUrls
     * key.
     */
    private List<String> imgUrls;
    /**
     * Each element is a name/value ControlsPojo, which is itself Serializable, so the product
     * stays serializable with its controls attached.
     */
    private List<ControlsPojo> controls;
    private List<String> localImgUrls;
    /**
     * These two Strings have setters only; they travel with the object through serialization but
     * are never read back here.
     */
    private String imgUrlString;
    private String localImgUrlString;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLeafId() {
        return leafId;
    }

    public void setLeafId(String leafId) {
        this.leafId = leafId;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public List<ControlsPojo> getControls() {
        return controls;
    }

    public void setControls(List<ControlsPojo> controls) {
        this.controls = controls;
    }

    public List<String> getLocalImgUrls() {
        return localImgUrls;
    }

    public void setLocalImgUrls(List<String> localImgUrls) {
        this.localImgUrls = localImgUrls;
    }

    public void setImgUrlString(String imgUrlString) {
        this.imgUrlString = imgUrlString;
    }

    public void setLocalImgUrlString(String localImgUrlString) {
        this.localImgUrlString = localImgUrlString;
    }
}
