// Stand-in for play-services-ads (not served by the registry): only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() { }

    /** Nothing to start: no ad is served here. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) { }

    public static void setAppMuted(boolean muted) { }
}
