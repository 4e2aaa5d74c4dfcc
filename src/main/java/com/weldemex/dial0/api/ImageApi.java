package com.weldemex.dial0.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ImageApi {

    /**
     * imageName is the whole relative path under the base URL, already URL-encoded (taken from an
     * image URL), so its slashes stay folder separators. Raw bytes come back, and the caller must
     * close the body.
     */
    @GET("{imageName}")
    Call<ResponseBody> getImage(@Path(value = "imageName", encoded = true) String imageName);
}
