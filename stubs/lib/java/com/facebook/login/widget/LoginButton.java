/*
 * Stand-in for the Facebook SDK's login button (sign-in is a service not rebuilt here). A click
 * starts the provider's login screen for a result with CallbackManager.LOGIN_REQUEST_CODE; nothing
 * on this host answers it, and the answer that arrives as that activity result goes through
 * CallbackManager to the callback registered here.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends AppCompatButton {

    /**
     * Action of the login intent.
     */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";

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

    /**
     * Starts the login from the activity that holds the button, then runs any click listener set
     * on it, as the SDK's button does.
     */
    @Override
    public boolean performClick() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((Activity) context).startActivityForResult(new Intent(ACTION_LOGIN), CallbackManager.LOGIN_REQUEST_CODE);
        return super.performClick();
    }
}
