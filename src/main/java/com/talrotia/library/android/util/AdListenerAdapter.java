/*
 * Wraps an optional AdListener so a banner can be given a listener even when the caller has none.
 * Each of the six overridden callbacks forwards to the wrapped listener, or does nothing when it
 * is null.
 */
package com.talrotia.library.android.util;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The listener AdUtil gives each banner: passes every ad event on to the caller's listener, if
 * there is one.
 */
public class AdListenerAdapter extends AdListener {

    private final AdListener listener;

    /**
     * The listener may be null. It is fixed for the adapter's life.
     */
    public AdListenerAdapter(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked() {
        if (listener != null) listener.onAdClicked();
    }

    @Override
    public void onAdClosed() {
        if (listener != null) listener.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // The load error is passed on as received.
        if (listener != null) listener.onAdFailedToLoad(error);
    }

    @Override
    public void onAdImpression() {
        if (listener != null) listener.onAdImpression();
    }

    @Override
    public void onAdLoaded() {
        if (listener != null) listener.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        if (listener != null) listener.onAdOpened();
    }
}
