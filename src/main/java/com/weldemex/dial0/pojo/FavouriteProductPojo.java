package com.weldemex.dial0.pojo;

import java.util.List;

/**
 * One favourite product: id is the favourite's id (used to delete it), productId the product's.
 */
public class FavouriteProductPojo {

    private String id;
    private String productId;
    private String name;
    private List<String> imgUrls;

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }
}
