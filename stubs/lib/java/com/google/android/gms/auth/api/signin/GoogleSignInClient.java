/*
 * Stand-in for Google Play services' sign-in client (sign-in is a service not rebuilt here). Its
 * sign-in intent names Google's sign-in screen, which nothing on this host answers; the answer
 * arrives as the activity result, read with GoogleSignIn.getSignedInAccountFromIntent.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    /**
     * Action of the sign-in intent.
     */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    /**
     * Extras of the sign-in intent: the server client id the ID token is for, and whether email
     * and profile are asked for.
     */
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.SERVER_CLIENT_ID";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.REQUEST_EMAIL";
    public static final String EXTRA_REQUEST_PROFILE = "com.google.android.gms.auth.REQUEST_PROFILE";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        intent.putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail);
        intent.putExtra(EXTRA_REQUEST_PROFILE, options.requestProfile);
        return intent;
    }
}
