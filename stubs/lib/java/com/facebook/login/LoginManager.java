/*
 * Stand-in for the Facebook SDK's login manager (sign-in is a service not rebuilt here). No
 * session is kept: each login result is handed once to the registered callback, so logging out
 * has nothing to clear.
 */
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
