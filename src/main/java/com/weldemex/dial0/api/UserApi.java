package com.weldemex.dial0.api;

import com.weldemex.dial0.pojo.UserInfoPojo;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface UserApi {

    // The logged-in user with its organization
    @GET("v1/users/me")
    Single<UserInfoPojo> getOrganizationInformation();

    // A scanned user
    @GET("v1/users/{userId}")
    Single<UserInfoPojo> getUserById(@Path("userId") long userId);
}
