/*
 * Shows one IPO's listing progress in a StepView and its detail page in a WebView. initData picks
 * the stock code, looks up the IPO record and builds the detail URL with the language. initViews
 * sets up the step labels and the web view, and sendRequest loads the URL through mHandler.
 * Message 106 reruns initData, the step update and the request.
 */
package com.talrotia.library.market.quote;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.marketdata.MarketDataCache;
import com.talrotia.android.iq.R;

import com.talrotia.library.android.dynamic.bank.ListingIPOBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.components.StepView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.calendar.IpoUtils;

public class IpoDetailFragment extends RefreshContentFragment {
    /**
     * code stays "" until onCreate or initData sets it, so the URL is built with whatever code is
     * current when initData runs.
     */
    private String url, code = "";
    private MyWebView webView;
    private ListingIPOBean ipoBean;
    private StepView stepView;

    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 106) {
            initData();
            IpoUtils.updateStepView(ipoBean, stepView);
            performRequest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In swipe-back mode the code comes from the fragment's arguments once; initData then
        // leaves it unchanged.
        if (RevampUtils.swipeBackEnabled) {
            code = RevampUtils.getQuoteCodeArgument(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.com_talrotia_quote_ipo_detail, null);
        initData();
        initViews(v);
        return createView(v);
    }

    private void initData() {
        if (!RevampUtils.swipeBackEnabled) {
            // Outside swipe-back mode the code is re-read from the shared
            // QuoteTabFragment.stockCode on every initData.
            code = QuoteTabFragment.stockCode;
        }
        ipoBean = MarketDataCache.findIpo(code);

        url = AppJumpUtil.getResString(R.string.com_talrotia_ipo_details) + code+"&lang="+ SettingHelper.getLang();
    }

    private void initViews(View v) {
        stepView = v.findViewById(R.id.stepview);
        IpoUtils.setupStepLabels(stepView);
        IpoUtils.updateStepView(ipoBean, stepView);

        webView = v.findViewById(R.id.mywebview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebViewClient(new RenderSafeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading indicator stays until the page finishes loading.
                setLoadingVisibility(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link keeps navigation inside this web view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        if (RevampUtils.swipeBackEnabled) {
            RevampUtils.adjustQuoteBottomBlank(v);
        }
    }

    @Override
    public void sendRequest() {
        // Posted through mHandler, so the load runs from the handler's queue instead of inside the
        // caller.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen((RevampUtils.swipeBackEnabled ? RevampUtils.versionTag : "") + "Quote_IPODetails");
        }
    }
}
