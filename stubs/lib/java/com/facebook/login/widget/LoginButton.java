/*
 * Stand-in for the Facebook SDK's login button (sign-in is a service not rebuilt here). There is
 * no provider to open, so a click does only what any button's click does; the login's answer
 * arrives as the activity result and CallbackManager hands it to the callback registered here.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends AppCompatButton {

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The permissions a login would ask the provider for; with no provider here there is no one
     * to ask, so they are not kept.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }
}
