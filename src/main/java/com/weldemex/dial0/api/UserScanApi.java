/*
 * Reads and searches scan records newest first, deletes one by id, and posts new scans to the
 * user-scan route as a JSON body. Three post methods share that route: two send the current
 * organization in a header and one sends none. Each post returns a raw ResponseBody Call that the
 * caller must execute and then close.
 */
package com.weldemex.dial0.api;

import com.google.gson.JsonObject;
import com.weldemex.dial0.pojo.UserScanGetPojo;

import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserScanApi {

    // For Scanned List
    @GET("v1/userScans/search/findByOrderByCreatedDesc")
    Observable<UserScanGetPojo> getUserScanList(@Query("projection") String projection,
                                                @Query("size") int size,
                                                @Query("page") int page);

    // For Scanned List Containing Name
    @GET("v1/userScans/search/findByNameContainingIgnoreCaseOrderByCreatedDesc")
    Observable<UserScanGetPojo> searchUserScanContaining(@Query("name") String name,
                                                         @Query("projection") String projection,
                                                         @Query("size") int size,
                                                         @Query("page") int page);

    // For Delete Organization Scan
    @DELETE("user-scan/{organizationScanId}")
    Single<Response<Void>> deleteScannedOrganization(@Path("organizationScanId") String organizationScanId);

    /***
     *@POST
     * user-scan
     */
    @POST("user-scan")
    Call<ResponseBody> postUserScan(@Header("X-Requested-Organization") long currentOrgId, @Body JsonObject jsonObject);

    /**
     * No organization header is attached here, so only the JSON body goes with the request.
     */
    @POST("user-scan")
    Call<ResponseBody> postUserScanUser(@Body JsonObject jsonObject);

    /**
     * Builds the same request as postUserScan, and the two differ only in name.
     */
    @POST("user-scan")
    Call<ResponseBody> postUserScanOrganization(@Header("X-Requested-Organization") long currentOrgId, @Body JsonObject jsonObject);


}
