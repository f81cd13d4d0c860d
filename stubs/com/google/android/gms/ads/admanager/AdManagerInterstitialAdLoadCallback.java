// Stand-in for play-services-ads (not served by the registry): only what the app calls.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd ad) { }

    public void onAdFailedToLoad(LoadAdError error) { }
}
