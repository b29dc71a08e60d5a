// Stand-in for Crashlytics: a kit object for Fabric.with, and logException writes the exception
// to android.util.Log instead of reporting it.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }
}
