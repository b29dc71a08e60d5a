// Stand-in for the Facebook SDK's AppEventsLogger: activateApp/deactivateApp only note whether
// the app is active; nothing is sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private static volatile boolean active;

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        active = true;
    }

    public static void deactivateApp(Context context) {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }
}
