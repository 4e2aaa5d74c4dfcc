package com.weldemex.dial0.ui;

import android.os.Handler;
import android.os.Looper;

public class UiThreadRunner {

    /**
     * Posts the runnable to the main thread's queue, so views and dialogs can be touched from any
     * thread. It always posts, even when called on the main thread, so the runnable runs after the
     * current work.
     */
    public static void runOnUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
