package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics (not served beside this app's support library): breadcrumbs and caught
 * exceptions go to the device log instead of a crash-report server.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "caught", throwable);
    }
}
