/*
 * Declares the Retrofit calls for favourite products: listing organizations that hold favourites,
 * paging one organization's favourite products, adding a favourite, and the reverse view of who
 * favourited the user's own products, with deletes for both directions. Each call is lazy, so
 * nothing is sent until the returned Observable or Single is subscribed, and size and page go out
 * as query parameters to pick one slice of a list.
 */
package com.weldemex.dial0.api;

import com.google.gson.JsonObject;
import com.weldemex.dial0.pojo.FavouriteOrganizationGetPojo;
import com.weldemex.dial0.pojo.FavouriteProductsGetPojo;
import com.weldemex.dial0.pojo.MyProductFavouriteViewerGetPojo;
import com.weldemex.dial0.pojo.ResponsePojo;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FavouriteApi {

    @GET("favourite-products/organizations")
    Observable<List<FavouriteOrganizationGetPojo>> getFavouriteOrganizationList(@Query("size") int size,
                                                                                @Query("page") int page);

    /**
     * orgId is a boxed Long, and Retrofit leaves a header out when its value is null, so this call
     * can go without the organization header. postOrganizationFavouriteProduct takes a primitive
     * long and always sends it.
     */
    @GET("v1/favouriteProducts/search/findByOrganizationId")
    Observable<FavouriteProductsGetPojo> getFavouriteProductsByOrganizationId(@Header("X-Requested-Organization") Long orgId,
                                                                              @Query("projection") String projection,
                                                                              @Query("size") int size,
                                                                              @Query("page") int page);

    ///////POST

    @POST("favourite-products")
    Single<ResponsePojo> postOrganizationFavouriteProduct(@Header("X-Requested-Organization") long orgId,
                                                          @Body JsonObject jsonObject);


    ///////Reverse
    @GET("v1/reverseFavouriteProducts")
    Observable<MyProductFavouriteViewerGetPojo> getMyProductFavouriteList(@Query("projection") String projection,
                                                                          @Query("size") int size,
                                                                          @Query("page") int page);

    /**
     * Response<Void> carries only status and headers, so callers judge success by the response
     * code rather than a parsed body.
     */
    @DELETE("v1/reverseFavouriteProducts/{favouriteProductId}")
    Single<Response<Void>> deleteMyFavouriteViewer(@Path("favouriteProductId") String favouriteProductId);

    ///////DELETE
    @DELETE("favourite-products/{favouriteProductId}")
    Observable<Response<Void>> deleteFavouriteProduct(@Path("favouriteProductId") String favouriteProductId);
}
