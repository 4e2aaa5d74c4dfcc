package com.weldemex.dial0.pojo;

/**
 * One breadcrumb entry: the text shown and the tag of the fragment it leads back to.
 */
public class BreadScrumbPojo {

    private String displayText;
    private String tag;

    public BreadScrumbPojo(String displayText, String tag) {
        this.displayText = displayText;
        this.tag = tag;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getTag() {
        return tag;
    }
}
