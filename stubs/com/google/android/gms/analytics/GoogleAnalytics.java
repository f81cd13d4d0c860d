// Stand-in for com.google.android.gms.analytics (play-services-analytics 17.0.0 as served holds only
// its services; the -impl AAR with these classes is not served): only what the app calls. Hits go nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = level -> { };

    private GoogleAnalytics() { }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) { }

    public Tracker newTracker(String propertyId) { return new Tracker(); }

    public Logger getLogger() { return logger; }

    public void setDryRun(boolean dryRun) { }

    public void setAppOptOut(boolean optOut) { }
}
