package com.weldemex.dial0.api;

import com.google.gson.JsonObject;
import com.weldemex.dial0.pojo.ResponsePojo;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SignUpApi {

    /**
     * Body {email, password, matchingPassword, firstName, lastName[, contact]}; 201 on success.
     */
    @POST("users")
    Single<ResponsePojo> registerUser(@Body JsonObject jsonObject);
}
