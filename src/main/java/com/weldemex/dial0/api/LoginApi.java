package com.weldemex.dial0.api;

import com.google.gson.JsonObject;
import com.weldemex.dial0.pojo.TokenPojo;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Login in two steps: the username gives a short-lived step token (accessToken), which then goes
 * as "Bearer <accessToken>" with the password or the OTP to get token and refreshToken.
 */
public interface LoginApi {

    // Step one, {"username"}
    @POST("auth/username")
    Single<TokenPojo> getStep1Token(@Body JsonObject jsonObject);

    // Step one for an OTP login, {"username"}; the server also sends the OTP
    @POST("auth/username/otp")
    Single<TokenPojo> getStep1TokenWithTagOtp(@Body JsonObject jsonObject);

    // Step two, {"password"}
    @POST("auth/password")
    Single<TokenPojo> getLoginWithPassword(@Header("Authorization") String accessToken,
                                           @Body JsonObject jsonObject);

    // Step two, {"otp"}
    @POST("auth/otp")
    Single<TokenPojo> getLoginWithOtp(@Header("Authorization") String accessToken,
                                      @Body JsonObject jsonObject);

    // {"provider":"google"|"facebook","accessToken"}
    @POST("auth/social")
    Single<TokenPojo> getLoginWithFacebookOrGoogle(@Body JsonObject jsonObject);

    /**
     * refreshToken is the stored value, already "Bearer ...". A Call, since Myinterceptor runs it
     * synchronously on a Retrofit without a call adapter.
     */
    @GET("auth/refresh")
    Call<TokenPojo> getNewTokenFromRefreshToken(@Header("Authorization") String refreshToken);
}
