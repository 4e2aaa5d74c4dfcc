/*
 * Gson maps a paged favourite-products answer onto this class; the "page" object has no matching
 * field, so Gson skips it and only the rows under embedded are kept.
 */
package com.weldemex.dial0.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of favouriteProducts: {"_embedded":{"favouriteProducts":[...]},"page":{...}}.
 */
public class FavouriteProductsGetPojo {

    /**
     * The JSON key starts with an underscore, so without this annotation Gson would look for
     * "embedded" and leave the field null.
     */
    @SerializedName("_embedded")
    private Embedded embedded;

    public Embedded getEmbedded() {
        return embedded;
    }

    public static class Embedded {

        private List<FavouriteProductPojo> favouriteProducts;

        public List<FavouriteProductPojo> getFavouriteProducts() {
            return favouriteProducts;
        }
    }
}
