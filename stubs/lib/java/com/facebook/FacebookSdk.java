/*
 * Stand-in for the Facebook SDK, which is a sign-in service not rebuilt here. There is no
 * provider to connect to, so initialising sets nothing up; the login's answer arrives as the
 * activity result and goes through CallbackManager.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
