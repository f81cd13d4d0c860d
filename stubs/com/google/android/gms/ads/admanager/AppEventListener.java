// Stand-in for play-services-ads (not served by the registry): only what the app calls.
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
