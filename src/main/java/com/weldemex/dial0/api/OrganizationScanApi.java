/*
 * Reads scan records newest first, either all of them or those whose name contains a given text
 * ignoring case, one page per call, and deletes a record by its id. No organization header is sent
 * by any of these calls.
 */
package com.weldemex.dial0.api;

import com.weldemex.dial0.pojo.OrganizationScanGetPojo;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The delete goes to organization-scans while the reads use v1/organizationScans, so the two kinds
 * of call reach different routes under the same base URL.
 */
public interface OrganizationScanApi {

    // For Scanned List
    @GET("v1/organizationScans/search/findByOrderByCreatedDesc")
    Observable<OrganizationScanGetPojo> getOrganizationScanList(@Query("projection") String projection,
                                                                @Query("size") int size,
                                                                @Query("page") int page);

    // For Scanned Organization List Containing Name
    @GET("v1/organizationScans/search/findByNameContainingIgnoreCaseOrderByCreatedDesc")
    Observable<OrganizationScanGetPojo> searchOrgScanListContainingName(@Query("name") String name,
                                                                        @Query("projection") String projection,
                                                                        @Query("size") int size,
                                                                        @Query("page") int page);

    // For Delete User Scan
    @DELETE("organization-scans/{userScanId}")
    Single<Response<Void>> deleteScannedUser(@Path("userScanId") String userScanId);

}
