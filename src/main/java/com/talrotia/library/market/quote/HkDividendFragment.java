/*
 * Shows a dividend web page for one quote inside a WebView. onCreate reads the quote code and base
 * URL, and onCreateView inflates the layout and configures the WebView. sendRequest later loads
 * baseUrl + quoteCode + "&style=big" through the handler, but only when the public pendingLoad
 * flag has been set. The loading indicator is hidden when the page reaches full progress, when no
 * load is pending, or when the code is empty in the status-one login case. The parent
 * QuoteContainerFragment is found once the view exists, and its sheetState decides whether screen
 * logging happens.
 */
package com.talrotia.library.market.quote;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.external.RefreshContentFragment;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class HkDividendFragment extends RefreshContentFragment {
    private String quoteCode;
    private MyWebView webView;
    private String baseUrl;
    /**
     * Set from outside to request one load. sendRequest clears it before posting, so each true
     * value yields at most one loadUrl, and later calls only hide the loading indicator.
     */
    public boolean pendingLoad = false;
    /**
     * Assigned in initWebView, so it stays null until onCreateView runs, which is why
     * setSkeletonVisibility checks it.
     */
    private ImageView skeletonView;
    private QuoteContainerFragment parentCallback;

    private void initWebView(View pageView) {
        try {
            skeletonView = (ImageView) pageView.findViewById(ViewIds.dividend_drag_skeleton);

            webView = (MyWebView) pageView.findViewById(ViewIds.mywebview);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(false);
            webView.setWebViewClient(new RenderSafeWebViewClient() {
                @Override
                public void onPageFinished(final WebView view, String url) {
                    // Hides the loader only when progress reads 100; a finish callback at any
                    // lower progress leaves it visible.
                    if (webView.getProgress() == 100) {
                        setLoadingVisibility(false);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    // Every link is loaded in this same WebView, and returning true tells WebView
                    // that the override already handled it.
                    view.loadUrl(url);
                    return true;
                }
            });
        } catch (Exception r) {
            r.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The quote code comes from the fragment arguments via RevampUtils and may be empty, which
        // sendRequest checks.
        quoteCode = RevampUtils.getQuoteCodeArgument(this);
        baseUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View pageView = inflater.inflate(LayoutRes.com_talrotia_quote_hk_dividend_revamp_layout, null);
        initWebView(pageView);
        return createView(pageView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() instanceof QuoteContainerFragment)
            parentCallback = ((QuoteContainerFragment) getParentFragment());
    }

    @Override
    public void sendRequest() {
        try {
            // The empty-code check applies only when LoginState.isStatusOne() is true; otherwise
            // control goes straight to the pendingLoad test.
            if (LoginState.isStatusOne()) {
                if (TextUtils.isEmpty(quoteCode)) {
                    setLoadingVisibility(false);
                    return;
                }
            }
            if (pendingLoad) {
                pendingLoad = false;
                // Posted to mHandler, so the load runs on the handler's thread after sendRequest
                // returns.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl(baseUrl + quoteCode + "&style=big");
                    }
                });
            } else {
                setLoadingVisibility(false);
            }
        } catch (Exception r) {
            r.printStackTrace();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs only when the page becomes visible, the parent was found in onViewCreated and its
        // sheetState equals 3. Before onViewCreated, parentCallback is null, so nothing is logged.
        if (isVisibleToUser && parentCallback != null && parentCallback.sheetState == 3)
            AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_compInfo_dividend");
    }

    public void setSkeletonVisibility(int visibility) {
        if (skeletonView != null) skeletonView.setVisibility(visibility);
    }
}
