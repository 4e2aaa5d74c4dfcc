package com.weldemex.dial0.api;

import com.weldemex.dial0.pojo.ForgotPasswordPojo;

import io.reactivex.Single;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ForgotPasswordApi {

    /**
     * The server sends a new password to the email.
     */
    @POST("users/forgot-password")
    Single<ForgotPasswordPojo> getNewPassword(@Query("email") String email);
}
