/*
 * Stand-in for Google Play services' signed-in account (sign-in is a service not rebuilt here):
 * the ID token the sign-in result carried.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
