package com.weldemex.dial0.pojo;

/**
 * Answer of the auth endpoints. Step one fills accessToken; the login, social and refresh steps
 * fill token (and refreshToken, except refresh).
 */
public class TokenPojo {

    private String accessToken;
    private String token;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
