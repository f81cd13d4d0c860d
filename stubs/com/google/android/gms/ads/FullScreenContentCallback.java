// Stand-in for play-services-ads (not served by the registry): only what the app calls.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() { }

    public void onAdDismissedFullScreenContent() { }

    public void onAdFailedToShowFullScreenContent(AdError error) { }

    public void onAdImpression() { }

    public void onAdShowedFullScreenContent() { }
}
