// Stand-in for Google Analytics' GoogleAnalytics: one instance per process that keeps the
// dispatch period and makes Trackers. Nothing is ever sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private int localDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Period in seconds; kept only. */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public int getLocalDispatchPeriod() {
        return localDispatchPeriod;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
