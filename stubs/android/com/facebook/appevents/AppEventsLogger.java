// Stand-in for the Facebook SDK's AppEventsLogger: app activation events are accepted, nothing is
// sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
