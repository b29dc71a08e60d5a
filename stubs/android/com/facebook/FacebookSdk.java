// Stand-in for the Facebook SDK's FacebookSdk: sdkInitialize only remembers the application
// context; there is no network.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
