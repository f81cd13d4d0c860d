// Stand-in for com.google.android.gms.analytics (play-services-analytics 17.0.0 as served holds only
// its services; the -impl AAR with these classes is not served): only what the app calls. Hits go nowhere.
package com.google.android.gms.analytics;

public interface Logger {
    void setLogLevel(int level);
}
