// Stand-in for Google Analytics' HitBuilders: builds screen-view and event hits as plain maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    /** Key of the hit type: "screenview" or "event". */
    public static final String KEY_HIT_TYPE = "hitType";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_ACTION = "action";

    private HitBuilders() {
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put(KEY_HIT_TYPE, "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private String category;
        private String action;

        public EventBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put(KEY_HIT_TYPE, "event");
            if (category != null) {
                hit.put(KEY_CATEGORY, category);
            }
            if (action != null) {
                hit.put(KEY_ACTION, action);
            }
            return hit;
        }
    }
}
