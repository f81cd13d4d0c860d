// Stand-in for play-services-ads (not served by the registry): only what the app calls.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

/** A real (empty) view; a load answers "no fill" through the listener, on the main looper. */
public class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes = new AdSize[0];
    private AdListener adListener;
    private AppEventListener appEventListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdSizes(AdSize... adSizes) { this.adSizes = adSizes; }

    /** The first size set (the sizes may hold nulls), or null before any is set. */
    public AdSize getAdSize() {
        for (AdSize size : adSizes) {
            if (size != null) return size;
        }
        return null;
    }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public AdListener getAdListener() { return adListener; }

    public void setAppEventListener(AppEventListener appEventListener) { this.appEventListener = appEventListener; }

    public void loadAd(AdManagerAdRequest request) {
        LoadAdError.postNoFill(error -> {
            if (adListener != null) adListener.onAdFailedToLoad(error);
        });
    }

    public void pause() { }

    public void resume() { }

    public void destroy() { }
}
