/*
 * Stand-in for Google Play services' sign-in button (sign-in is a service not rebuilt here): a
 * plain button; the screen that holds it starts the sign-in from its click.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class SignInButton extends AppCompatButton {

    public SignInButton(Context context) {
        super(context);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
