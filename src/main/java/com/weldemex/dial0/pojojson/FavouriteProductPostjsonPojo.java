package com.weldemex.dial0.pojojson;

/**USE FOR CREATING THE JSON FOR ADDING THE PRODUCT TO FAVOURITE*/
public class FavouriteProductPostjsonPojo {
    public FavouriteProductPostjsonPojo(String productId){
        this.productId=productId;
    }
    String productId;
}
