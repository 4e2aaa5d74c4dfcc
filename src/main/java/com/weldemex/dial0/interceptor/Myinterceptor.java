/*
 * Adds fixed JSON headers and the stored token to every outgoing request, then handles a 401 by
 * refreshing the token. A refresh answering 200 with a body stores the new token and retries the
 * same request once. A refresh answering 401, or any exception, clears the stored session and
 * opens LoginNewActivity, guarded by the shared ApplicationController.isShowLoginScreen flag;
 * every other outcome returns the original response.
 */
package com.weldemex.dial0.interceptor;

import android.content.Context;
import android.content.Intent;

import com.weldemex.dial0.LoginNewActivity;
import com.weldemex.dial0.api.LoginApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.pojo.TokenPojo;
import com.white.easysp.EasySP;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * INTERCEPTOR TO INTERCEPT THE REQUEST AND ALTER THE REQUEST AS PER THE SERVER BEFORE GOING TO THE SERVER.
 *ALSO WE CATCH THE HTTP RESPONSE USING INTERCEPTOR HERE
 */

public class Myinterceptor implements Interceptor {
    /** class level variable*/
    Context context;
    /**
     * constuctor
     * @param context
     */
    public Myinterceptor(Context context) {
        this.context = context;
    }

    /**
     * intercept REQUEST AND ALTER THE RESPONSE WE GET FROM SERVER
     * @param chain
     * @return
     * @throws IOException
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // An empty default means that when no token is stored, no Authorization header is sent.
        String jwtToken = EasySP.init(context).getString("token","");

        // header() replaces any value of the same name, so these override headers already set by
        // the caller.
        final Request.Builder builder = chain.request().newBuilder()
                    .header("X-Requested-With", "XMLHttpRequest")
                    .header("Content-Type", "application/json")
                    .header("Cache-Control", "no-cache")
                    .header("Accept", "application/json");

        // The stored value goes out unchanged; after a refresh it is saved with its "Bearer "
        // prefix already in place.
        if (jwtToken.length() > 0) {
            setAuthHeader(builder, jwtToken);
        }

        Response originalResponse = chain.proceed(builder.build());

        if (originalResponse.code() == 401) {
            try {
                String refreshToken = EasySP.init(context).getString("refreshToken");

                // Built without the shared OkHttp client, so the refresh call skips this
                // interceptor and cannot loop on its own 401.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Constants.BASE_ENDPOINT)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                LoginApi loginApi = retrofit.create(LoginApi.class);

                Call<TokenPojo> call = loginApi.getNewTokenFromRefreshToken(refreshToken);
                retrofit2.Response<TokenPojo> response = call.execute();
                if(response.code()==200){
                // New token successfully acquired
                // Create a new request using new token

                TokenPojo tokenPojo = response.body();
                // A 200 with no body falls through and returns the original 401.
                if (tokenPojo != null) {
                    EasySP.init(context).putString("token","Bearer " + tokenPojo.getToken());
                    // Reusing the builder keeps the original method, URL, body and headers,
                    // replacing only Authorization.
                    setAuthHeader(builder, "Bearer " + tokenPojo.getToken());
                    // The 401 is closed to release its connection before the chain is called a
                    // second time.
                    originalResponse.close();
                    // Only one retry: if it also fails with 401, that response goes to the caller
                    // as is.
                    return chain.proceed(builder.build());
                }
            } else if(response.code()==401 && ApplicationController.isShowLoginScreen==false) {
                // Clears the stored session; this path writes isScanShow false, while the catch
                // path writes it true.
                EasySP.init(ApplicationController.getAppContext()).remove("token");
                EasySP.init(ApplicationController.getAppContext()).remove("refreshToken");
                EasySP.init(ApplicationController.getAppContext()).putBoolean("isLogin", false);
                EasySP.init(ApplicationController.getAppContext()).putBoolean("isScanShow", false);
                EasySP.init(ApplicationController.getAppContext()).putString("token", "");
                EasySP.init(ApplicationController.getAppContext()).putString("userInfo", "");
                EasySP.init(ApplicationController.getAppContext()).putLong("userId", 0);
                EasySP.init(ApplicationController.getAppContext()).putLong("userOrgId", 0);
                //start login activity again
                Intent intent = new Intent(ApplicationController.getAppContext(), LoginNewActivity.class);
                // Start in a new task and clear the existing back stack
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("fromInterceptor", true);
                // Starting an activity from the application context requires
                // FLAG_ACTIVITY_NEW_TASK, which is set above.
                ApplicationController.getAppContext().startActivity(intent);
                ApplicationController.isShowLoginScreen=true;
                // The caller still receives the 401 after the login screen is opened.
                return originalResponse;
            }

            } catch (Exception e) {

                // Reached on any exception from the refresh call or the clean-up; if the login
                // screen is already shown, the 401 is returned unchanged at the end.
                if(ApplicationController.isShowLoginScreen==false) {
                    EasySP.init(ApplicationController.getAppContext()).remove("token");
                    EasySP.init(ApplicationController.getAppContext()).remove("refreshToken");
                    EasySP.init(ApplicationController.getAppContext()).putBoolean("isLogin", false);
                    EasySP.init(ApplicationController.getAppContext()).putBoolean("isScanShow", true);
                    EasySP.init(ApplicationController.getAppContext()).putString("token", "");
                    EasySP.init(ApplicationController.getAppContext()).putString("userInfo", "");
                    EasySP.init(ApplicationController.getAppContext()).putLong("userId", 0);
                    EasySP.init(ApplicationController.getAppContext()).putLong("userOrgId", 0);
                    //start login activity again
                    Intent intent = new Intent(ApplicationController.getAppContext(), LoginNewActivity.class);
                    // Start in a new task and clear the existing back stack
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ApplicationController.getAppContext().startActivity(intent);
                    ApplicationController.isShowLoginScreen = true;
                    return originalResponse;
                }
            }
        }
        // Reached for non-401 responses, refresh codes other than 200 and 401, a null refresh
        // body, and when the login screen is already shown.
        return originalResponse;
    }
    /**
     * add this property in the request
     * @param builder
     * @param token
     */
    private void setAuthHeader(Request.Builder builder, String token) {
        if (token != null)
            builder.header("Authorization", token);
    }
}
