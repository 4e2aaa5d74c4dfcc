/*
 * Gson reads one page of tree nodes into this class; an answer without the "_embedded" key leaves
 * embedded null, and the "page" object is ignored.
 */
package com.weldemex.dial0.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of nodes: {"_embedded":{"nodes":[...]},"page":{...}}.
 */
public class NodesGetPojo {

    @SerializedName("_embedded")
    private Embedded embedded;

    public Embedded getEmbedded() {
        return embedded;
    }

    public static class Embedded {

        private List<NodePojo> nodes;

        public List<NodePojo> getNodes() {
            return nodes;
        }
    }
}
