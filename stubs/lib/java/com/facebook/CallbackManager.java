/*
 * Stand-in for the Facebook SDK's callback manager (sign-in is a service not rebuilt here). The
 * provider's answer arrives as an activity result with request code LOGIN_REQUEST_CODE: a result
 * whose intent carries a token in EXTRA_ACCESS_TOKEN goes to the registered callback's onSuccess,
 * a cancelled one to onCancel, and an OK result without a token to onError.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    /**
     * Request code of the Facebook login's activity result.
     */
    public static final int LOGIN_REQUEST_CODE = 4016;
    /**
     * String extra of the result intent that carries the Facebook access token.
     */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN";

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Set by LoginButton.registerCallback; a later registration replaces the earlier one.
     */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * Hands a login result to the registered callback. Returns false, doing nothing, for other
     * request codes or when no callback is registered.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (token != null && token.length() > 0) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(token)));
        } else {
            loginCallback.onError(new FacebookException("The login result carries no access token"));
        }
        return true;
    }
}
