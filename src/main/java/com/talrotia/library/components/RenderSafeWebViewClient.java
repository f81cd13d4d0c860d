package com.talrotia.library.components;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that keeps the app alive when the WebView renderer process dies.
 */
public class RenderSafeWebViewClient extends WebViewClient {
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (view != null) {
            // Clears the cache except disk files, and the history, of the dead view before the
            // loss is reported as handled.
            view.clearCache(false);
            view.clearHistory();
        }
        // returning true => prevent app crash
        return true;
    }
}
