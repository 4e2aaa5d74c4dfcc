/*
 * Gson reads one page of products into this class; each element becomes a ProductPojo whose server
 * fields come from its row, while its local fields stay null.
 */
package com.weldemex.dial0.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of products: {"_embedded":{"products":[...]},"page":{...}}.
 */
public class ProductsGetPojo {

    @SerializedName("_embedded")
    private Embedded embedded;

    public Embedded getEmbedded() {
        return embedded;
    }

    public static class Embedded {

        private List<ProductPojo> products;

        public List<ProductPojo> getProducts() {
            return products;
        }
    }
}
