// Stand-in for Google Analytics' Tracker: keeps its settings and the current screen name, and
// send() keeps the last hit in memory (with the screen name added) instead of sending it.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tracker {
    /** Key under which send() adds the current screen name to a hit. */
    public static final String KEY_SCREEN_NAME = "screenName";

    private final String trackingId;
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;
    private String screenName;
    private Map<String, String> lastHit;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public boolean isExceptionReportingEnabled() {
        return exceptionReporting;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public boolean isAdvertisingIdCollectionEnabled() {
        return advertisingIdCollection;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public boolean isAutoActivityTrackingEnabled() {
        return autoActivityTracking;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>();
        if (screenName != null) {
            kept.put(KEY_SCREEN_NAME, screenName);
        }
        if (hit != null) {
            kept.putAll(hit);
        }
        lastHit = Collections.unmodifiableMap(kept);
    }

    /** The last hit given to send(), or null before the first. */
    public synchronized Map<String, String> getLastHit() {
        return lastHit;
    }
}
