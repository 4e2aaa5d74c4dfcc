/*
 * Stand-in for Google Play services' sign-in entry point (sign-in is a service not rebuilt here).
 * The provider's answer arrives as the activity result: an intent carrying an ID token in
 * EXTRA_ID_TOKEN gives the signed-in account; no intent, or one without a token, gives a Task
 * that fails with ApiException.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /**
     * String extra of the result intent that carries the Google ID token.
     */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.ID_TOKEN";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null || idToken.length() == 0) {
            return Task.forException(new ApiException("The sign-in result carries no account"));
        }
        return Task.forResult(new GoogleSignInAccount(idToken));
    }
}
