package com.weldemex.dial0.pojo;

/**
 * Someone else's favourite of one of the user's organization's products: id is the favourite's
 * id, userName who made it.
 */
public class MyProductFavouriteViewerPojo {

    private String id;
    private String productId;
    private String productName;
    private String userName;
    private String created;

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreated() {
        return created;
    }
}
