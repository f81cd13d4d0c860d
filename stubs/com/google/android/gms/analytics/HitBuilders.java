// Stand-in for com.google.android.gms.analytics (play-services-analytics 17.0.0 as served holds only
// its services; the -impl AAR with these classes is not served): only what the app calls. Hits go nowhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public Map<String, String> build() { return new HashMap<>(hit); }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() { return new HashMap<>(); }
    }
}
