package com.weldemex.dial0.pojo;

/**
 * One tagged email or contact of an organization, e.g. {"value":"a@x","tag":"sales"}.
 */
public class ValueTagPojo {

    private String value;
    private String tag;

    public String getValue() {
        return value;
    }
}
