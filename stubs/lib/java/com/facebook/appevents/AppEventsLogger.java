/*
 * Stand-in for the Facebook SDK's app event logger. Analytics is a service not rebuilt here, so
 * activating and deactivating record nothing.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
