/*
 * Gson reads one page of favourites that other users made of the user's products into this class;
 * the "page" object has no field here, so it is skipped.
 */
package com.weldemex.dial0.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of reverseFavouriteProducts: {"_embedded":{"reverseFavouriteProducts":[...]},"page":{...}}.
 */
public class MyProductFavouriteViewerGetPojo {

    @SerializedName("_embedded")
    private Embedded embedded;

    public Embedded getEmbedded() {
        return embedded;
    }

    public static class Embedded {

        /**
         * The JSON key and the field name differ, so Gson fills alMyFavourite only through this
         * annotation; without it the list would stay null.
         */
        @SerializedName("reverseFavouriteProducts")
        private List<MyProductFavouriteViewerPojo> alMyFavourite;

        public List<MyProductFavouriteViewerPojo> getAlMyFavourite() {
            return alMyFavourite;
        }
    }
}
