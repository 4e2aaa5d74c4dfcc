/*
 * Sets up process-wide state when the app starts: onCreate stores the application context, creates
 * a shared thread pool and builds the Retrofit instance whose OkHttp client passes every request
 * through Myinterceptor with 600-second connect and read timeouts. Other classes read these
 * through static fields, so they stay null until onCreate has run. getBaseUrl resolves a server
 * root from a system property and the profile field, separately from the Retrofit built here,
 * which takes its base from Constants.BASE_ENDPOINT.
 */
package com.weldemex.dial0.interceptor;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.weldemex.dial0.constants.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application class
 */
public class ApplicationController extends MultiDexApplication {

    private static Context context;

     public static Retrofit retrofit;

    public static String profile = "prod";

    /**
     * Myinterceptor checks this before opening the login screen and sets it afterwards, so
     * repeated 401s open that screen only once.
     */
    public static boolean isShowLoginScreen =false;

    public static ExecutorService executorService;

    public static Context getAppContext(){
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // Create a thread executor with NUM_CORES + 1 threads
        executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);

        //create an instance of the retrofit to handle the REST request/response
        OkHttpClient okHttpClient=new OkHttpClient.Builder()
                .addInterceptor(new Myinterceptor(context))
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
            .baseUrl(Constants.BASE_ENDPOINT)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
    }

    /** Production build configuration */
    public static class Prod {
        public static final String NAME = "prod";
        public static final String BASE_URL = "http://api.prod.example:8080/app/api/";
    }

    /** Development build configuration */
    public static class Dev {
        public static final String NAME = "dev";
        public static final String BASE_URL = "http://api.dev.example:8080/app/api/";


    }

    /**
     * A non-null "dial0.baseUrl" system property wins; otherwise profile is matched
     * case-insensitively, so "PROD" gives Prod.BASE_URL, and any other value, including null,
     * falls back to Dev.BASE_URL.
     */
    public static String getBaseUrl () {
        if (System.getProperty("dial0.baseUrl") != null) return System.getProperty("dial0.baseUrl");
        if (Dev.NAME.equalsIgnoreCase(profile)) {
            return Dev.BASE_URL;
        } else if (Prod.NAME.equalsIgnoreCase(profile)) {
            return Prod.BASE_URL;
        } else {
            return Dev.BASE_URL;
        }
    }
}
