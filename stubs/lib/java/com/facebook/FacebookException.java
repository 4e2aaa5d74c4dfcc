/*
 * Stand-in for the Facebook SDK's error type (sign-in is a service not rebuilt here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
