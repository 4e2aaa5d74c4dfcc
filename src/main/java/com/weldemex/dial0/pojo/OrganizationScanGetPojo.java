/*
 * Gson reads one page of organization scans, the viewers of the user's organization, into this
 * class; only the rows under embedded are kept, and the "page" object is dropped.
 */
package com.weldemex.dial0.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of organizationScans: {"_embedded":{"organizationScans":[...]},"page":{...}}.
 */
public class OrganizationScanGetPojo {

    @SerializedName("_embedded")
    private Embedded embedded;

    public Embedded getEmbedded() {
        return embedded;
    }

    public static class Embedded {

        private List<OrganizationScanPojo> organizationScans;

        public List<OrganizationScanPojo> getOrganizationScans() {
            return organizationScans;
        }
    }
}
