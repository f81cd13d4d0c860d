package com.talrotia.library.components;

import android.view.ViewGroup;
import android.view.ViewParent;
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
            // Removes the dead view from the hierarchy and destroys it before the
            // loss is reported as handled.
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            view.destroy();
        }
        // returning true => prevent app crash
        return true;
    }
}
