/*
 * Stand-in for Google Play services' API error (sign-in is a service not rebuilt here): the
 * failure of a sign-in.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
