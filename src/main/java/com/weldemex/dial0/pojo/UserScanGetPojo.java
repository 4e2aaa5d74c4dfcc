/*
 * Gson reads one page of the user's own scans into this class; each row tells by its two ids
 * whether a person or an organization was scanned.
 */
package com.weldemex.dial0.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of userScans: {"_embedded":{"userScans":[...]},"page":{...}}.
 */
public class UserScanGetPojo {

    @SerializedName("_embedded")
    private Embedded embedded;

    public Embedded getEmbedded() {
        return embedded;
    }

    public static class Embedded {

        private List<UserScanPojo> userScans;

        public List<UserScanPojo> getUserScans() {
            return userScans;
        }
    }
}
