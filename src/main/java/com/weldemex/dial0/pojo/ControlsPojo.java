package com.weldemex.dial0.pojo;

import java.io.Serializable;

/**
 * One name/value property of a product. The value may be a URL, which the product screens open.
 */
public class ControlsPojo implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
