/*
 * Queries products by leaf node within an organization, by name fragment, by id, and as plain
 * pages. Calls scoped to an organization carry its id as a header. Lookups by id return a Single
 * because one product is expected. List queries return either an Observable or a Call that the
 * caller runs itself.
 */
package com.weldemex.dial0.api;

import com.weldemex.dial0.pojo.ProductPojo;
import com.weldemex.dial0.pojo.ProductsGetPojo;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProductApi {

    /**
     * leafId travels as a query value, so Retrofit URL-encodes it before sending.
     */
    @GET("v1/products/search/findByLeafId")
    Observable<ProductsGetPojo> getProductsByOrgIdAndLeafId(@Header("X-Requested-organization") long organizationId,
                                                            @Query("leafId") String leafId,
                                                            @Query("projection") String projection,
                                                            @Query("size") int size,
                                                            @Query("page") int page);

    @GET("v1/products/search/findByNameContainingIgnoreCase")
    Observable<ProductsGetPojo> searchProductsByContainingNameAndOrgId(@Header("X-Requested-organization") long organizationId,
                                                                       @Query("name") String name,
                                                                       @Query("projection") String projection,
                                                                       @Query("size") int size,
                                                                       @Query("page") int page);

    @GET("v1/products/search/getById")
    Single<ProductPojo> getProductById(@Header("X-Requested-organization") long orgId,
                                       @Query("productId") String productId,
                                       @Query("projection") String projection);

    /**
     * getProducts and getMyProducts build identical requests with no organization header. A Call
     * sends nothing until execute or enqueue, and each Call object can be run only once.
     */
    @GET("v1/products")
    Call<ProductsGetPojo> getProducts(@Query("projection") String projection,
                                      @Query("size") int size,
                                      @Query("page") int page);

    @GET("v1/products")
    Call<ProductsGetPojo> getMyProducts(@Query("projection") String projection,
                                        @Query("size") int size,
                                        @Query("page") int page);

    /**
     * Unlike ImageApi, the path value is not marked as encoded, so Retrofit encodes productId
     * before placing it in the path.
     */
    @GET("v1/products/{productId}")
    Single<ProductPojo> getMyFavouriteProductViewList(@Path("productId") String productId,
                                                      @Query("projection") String projection);

}
