/*
 * Declares one Retrofit call that fetches an organization's details by numeric id and delivers
 * them as an RxJava Single.
 */
package com.weldemex.dial0.api;

import com.weldemex.dial0.pojo.OrganizationInfoPojo;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface OrganizationApi {

    /**
     * An unknown orgId gives 404.
     */
    @GET("v1/organizations/{orgId}")
    Single<OrganizationInfoPojo> getOrgDetails(@Path("orgId") long orgId);
}
