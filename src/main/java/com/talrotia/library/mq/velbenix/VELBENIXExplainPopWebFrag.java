/*
 * Shows a VELBENIX explanation page in a WebView and lets the page navigate back into the app.
 * onCreateView builds the URL from a theme prefix and a language, then configures the WebView, and
 * sendRequest loads that URL through mHandler. Page script calls clickToStock or
 * clickToParticipant through the "talrotia" bridge. Both post switchMenu, which closes this
 * fragment in whichever host holds it and switches the VELBENIX child menu. A back press closes it
 * the same way when a known host holds it as its child.
 */
package com.talrotia.library.mq.velbenix;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;

import app.velbenix.VelbenixMainFragment;
import app.velbenix.VelbenixUiHelper;

import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringRes2;

/**
 * VELBENIX 說明網頁 fragment
 */

public class VELBENIXExplainPopWebFrag extends RefreshContentFragment {
    private String url;
    private MyWebView webView;

    public VELBENIXExplainPopWebFrag() {

    }

    /**
     * The prefix is "dark" when AppGlobals.isConnected is true and "light" otherwise, and a
     * language of "eng" in any letter case becomes "en". Both fill the resource template as one
     * argument, for example "dark/en".
     */
    private void loadExplainUrl() {
        String prefix = "light";
        if(AppGlobals.isConnected) {
            prefix = "dark";
        }
        String lang = SettingHelper.getLang();
        if("eng".equalsIgnoreCase(lang)) {
            lang = "en";
        }

        url =AppGlobals.getResString(StringRes2.com_talrotia_velbenix_base_explain_web, prefix + "/" + lang);
    }

    /**
     * Looks up the WebView in the inflated view, so it runs after inflation. It also registers
     * this fragment as the JavaScript bridge.
     */
    private void initWebView(View v) {
        webView = (MyWebView) v.findViewById(ViewIds.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.getLoadsImagesAutomatically();
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // Uses a cached copy when one exists and goes to the network only when none does.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // onPageFinished hides the loading indicator once the page completes.
        webView.setWebViewClient(new RenderSafeWebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLoadingVisibility(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the page that raised the certificate error from
                // loading.
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https links are loaded in this same WebView. Other schemes return
                // false and are left to the WebView's default handling.
                if (url.startsWith("http://")
                        || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This request-based overload loads every URL in place, whatever its scheme.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        // Exposes clickToStock and clickToParticipant to page script as "talrotia"; only methods
        // marked @JavascriptInterface are reachable.
        webView.addJavascriptInterface(this, "talrotia");
    }

    /**
     * Checks the current fragment against three host types in turn. If one holds this fragment as
     * its childFM, that host is told to close it and the back press is consumed; otherwise the
     * base class handles it.
     */
    @Override
    public boolean onBackPressed() {
        BaseFragment bf = AppGlobals.currentFragment;
        if(bf != null) {
            if(bf instanceof VelbenixMainFragment) {
                VelbenixMainFragment main = (VelbenixMainFragment) bf;
                if(main.childFM !=null && main.childFM instanceof VELBENIXExplainPopWebFrag) {
                    main.closeExplainFragment();
                    return true;
                }
            }

            if(bf instanceof QuoteMainFragment2) {
                QuoteMainFragment2 main = (QuoteMainFragment2) bf;
                if(main.childFM != null && main.childFM instanceof VELBENIXExplainPopWebFrag) {
                    main.hideVelbenixExplainFragment();
                    return true;
                }
            }
            if(bf instanceof QuoteMainFragment) {
                QuoteMainFragment main = (QuoteMainFragment) bf;
                if(main.childFM != null && main.childFM instanceof VELBENIXExplainPopWebFrag) {
                    main.backFromVelbenixExplain();
                    return true;
                }
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; createView wraps the result.
        View v = inflater.inflate(LayoutRes.com_talrotia_velbenix_explain_pop_web, null);
        // The URL is built before the WebView is set up and is loaded later by sendRequest.
        loadExplainUrl();
        initWebView(v);
        return createView(v);
    }

    @Override
    public void onDestroy() {
        // Clears history and destroys the WebView, then nulls the field, so a sendRequest runnable
        // still queued on mHandler finds null and loads nothing.
        super.onDestroy();

        if(webView != null) {
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest() {
        // The load is posted to mHandler and skipped when the WebView is gone or the URL is blank.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(webView != null && !StringUtil.isBlank(url)) {
                    webView.loadUrl(url);
                }
            };
        });

    }

    @JavascriptInterface
    @Keep
    public void clickToStock() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switchMenu(0);
            }
        });
    }

    @JavascriptInterface
    @Keep
    public void clickToParticipant() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switchMenu(1);
            }
        });
    }

    /**
     * Leaves the explain page for VELBENIX child menu childMenuIndex, where 0 is the stock view and 1
     * is the participant view, as called from the bridge.
     */
    private void switchMenu(int childMenuIndex) {
        try {
            FragmentActivity fa = AppGlobals.currentActivity;
            // When swipe-back is enabled on a SwipeBackActivity, the main activity is started with
            // menu 55 and childIndex in the bundle, and no fragment is closed in place.
            if(fa != null && fa instanceof SwipeBackActivity && RevampUtils.swipeBackEnabled ) {
                Bundle b = new Bundle();
                b.putInt("childIndex", childMenuIndex);
                RevampUtils.startMainActivity(55, b);
            }else {
                BaseFragment bf = AppGlobals.currentFragment;
                if(bf != null) {
                    // A VelbenixMainFragment host closes the explain child and changes the menu on
                    // the current fragment directly.
                    if(bf instanceof VelbenixMainFragment) {
                        VelbenixMainFragment main = (VelbenixMainFragment) bf;
                        if(main.childFM !=null && main.childFM instanceof VELBENIXExplainPopWebFrag) {
                            main.closeExplainFragment();
                            AppGlobals.currentFragment.changeMenu(childMenuIndex);
                        }
                    }else {

                        if(bf instanceof QuoteMainFragment2) {
                            QuoteMainFragment2 main = (QuoteMainFragment2) bf;
                            if(main.childFM != null && main.childFM instanceof VELBENIXExplainPopWebFrag) {
                                main.hideVelbenixExplainFragment();
                            }
                        }
                        // currentFragment is read again here, so this check sees whichever
                        // fragment is current after the QuoteMainFragment2 step.
                        bf = AppGlobals.currentFragment;
                        if(bf instanceof QuoteMainFragment) {
                            QuoteMainFragment main = (QuoteMainFragment) bf;
                            if(main.childFM != null && main.childFM instanceof VELBENIXExplainPopWebFrag) {
                                main.backFromVelbenixExplain();
                            }
                        }
                        // hideSecBase(false) is called only when a menu callback exists and
                        // AppGlobals.isFlagS() holds.
                        if(AppGlobals.getMenuCallback() != null && AppGlobals.isFlagS()) {
                            AppGlobals.getMenuCallback().hideSecBase(false);
                        }
                        // Set before the switch so the VELBENIX screen refreshes when it appears.
                        VelbenixUiHelper.pendingRefresh = true;
                        ModuleManager.changeMainMenuByChild(55,
                                childMenuIndex);
                    }
                }
            }
        }catch (Exception e) {

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
