/*
 * Stand-in for the Facebook SDK's result callback (sign-in is a service not rebuilt here).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
