// Stand-in for com.google.android.gms.analytics (play-services-analytics 17.0.0 as served holds only
// its services; the -impl AAR with these classes is not served): only what the app calls. Hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() { }

    public void enableAdvertisingIdCollection(boolean enabled) { }

    public void enableAutoActivityTracking(boolean enabled) { }

    public void setSampleRate(double percent) { }

    public void setScreenName(String screenName) { }

    public void send(Map<String, String> hit) { }
}
