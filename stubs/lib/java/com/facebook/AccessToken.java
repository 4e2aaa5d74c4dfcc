/*
 * Stand-in for the Facebook SDK's access token (sign-in is a service not rebuilt here): the token
 * text the login result carried.
 */
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
