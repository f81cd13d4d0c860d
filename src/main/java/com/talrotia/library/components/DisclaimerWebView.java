package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of a disclaimer, which tells when it was scrolled to its end (the accept button
 * waits for that), when it scrolls and when a scroll stopped.
 */
public class DisclaimerWebView extends WebView {

    public interface OnScrollChangeListener {
        void onScrolledToBottom(int l, int t, int oldl, int oldt);

        void onScrollStopped(int l, int t, int oldl, int oldt);

        void onScrolled(int l, int t, int oldl, int oldt);
    }

    /** A scroll counts as stopped once the position held still this long. */
    private static final int STOP_CHECK_MS = 100;

    private OnScrollChangeListener listener;
    private int l, t, oldl, oldt;

    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onScrollStopped(l, t, oldl, oldt);
            }
        }
    };

    public DisclaimerWebView(Context context) {
        super(context);
    }

    public DisclaimerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.l = l;
        this.t = t;
        this.oldl = oldl;
        this.oldt = oldt;
        if (listener == null) {
            return;
        }
        listener.onScrolled(l, t, oldl, oldt);
        if (getContentHeight() * getScale() - (getHeight() + t) < 1) {
            listener.onScrolledToBottom(l, t, oldl, oldt);
        }
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_CHECK_MS);
    }
}
