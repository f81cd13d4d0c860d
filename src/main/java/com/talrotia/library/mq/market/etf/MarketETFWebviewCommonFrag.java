/*
 * Shows an ETF page in a WebView inside a pull-to-refresh layout, building its address from an ETF
 * menu key or a supplied link. Arguments come from the factory Bundle or from
 * StockDataFiller.codeGroups. Loading is deferred: sendRequest posts loadIfReady, which loads the
 * page once and afterwards either asks the page to refresh itself or only hides the loading
 * indicator. The page talks back through the AndroidInterface bridge; each message goes to
 * LinkRouter for navigation, and its action is replayed on the main handler to count open popups
 * and chart touches. That popup state and the WebView's scroll position decide whether pulling
 * down is allowed.
 */
package com.talrotia.library.mq.market.etf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.AIDetailWebView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.ai.WebAppInterface;
import com.talrotia.library.market.quote.RevampUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringRes2;

import app.market.StockDataFiller;

import app.etf.LinkRouter;

public class MarketETFWebviewCommonFrag extends RefreshContentFragment {

    private String etfId = null;
    private AIDetailWebView webView;
    private String url;
    private ETFMenuEnum etfMenu;
    private boolean pullToRefreshEnabled = true;
    private View rootView;
    /**
     * Read by updatePullable; while true, a pull never starts a refresh.
     */
    private volatile boolean hasOpenPopup = false;
    /**
     * Counted per open action, so two stacked dialogs of the same kind need two close messages
     * before that popup counts as gone.
     */
    private final Map<String, Integer> popupCounts = new ConcurrentHashMap<>();

    /**
     * Maps each close action to the open action whose count it lowers.
     */
    private static final Map<String, String> popupCloseToOpen;

    static {
        Map<String, String> m = new HashMap<>();
        m.put("popup-dialog-close", "popup-dialog-open");
        m.put("popup-info-close", "popup-info-open");
        popupCloseToOpen = Collections.unmodifiableMap(m);
    }

    /**
     * 读取外部暂存的参数 [etfId, url, alias]，仅当 etfId 与当前分类一致时使用
     */
    private void consumePendingArgs() {
        String[] stock = StockDataFiller.codeGroups;
        if (stock == null || stock.length <= 1) return; // 要求至少 [etfId, url]
        String id = stock[0];
        String pendingUrl = stock[1];
        // alias is taken before the id check, so it is set even when the pending entry belongs to
        // another category.
        if (stock.length > 2) {
            this.alias = stock[2];
        }
        if (TextUtils.isEmpty(id) || !id.equals(etfId)) return; // 只处理当前分类
        this.url = pendingUrl;
        // Cleared only after a match, so an entry for another category stays in place for the
        // fragment it names.
        StockDataFiller.codeGroups = null;
    }


    private boolean canPullToRefresh(String etfId) {
        int transitionVersion = SettingHelper.transitionVersion;
        return true;
    }

    private String alias;
    private boolean pendingLoad = true;


    /**
     * An http link passes through untouched. Otherwise, when an etfId and a known menu entry
     * exist, the given url is replaced by the framing string resource filled with the menu's
     * suffix; a '?' is added if missing and LinkRouter's query string appended. For etfId
     * "screener" the result is the framing text formatted with "screener", then "?", then the
     * parameters.
     */
    private String buildUrl(String etfId, String url) {
        // 完整链接直接使用，不拼接参数
        if (LinkRouter.isHttpUrl(url)) {
            return url;
        }

        String urlWithParam = LinkRouter.buildQueryParams(LinkRouter.isAdsEnabled(etfMenu));
        if (!TextUtils.isEmpty(etfId) && etfMenu != null) {
            url = AppJumpUtil.getResString(StringRes2.com_talrotia_etf_framing, etfMenu.getUrl_suffix());
        }
        if (!TextUtils.isEmpty(url) && !url.endsWith("?")) {
            url = url + "?";
        }
        url = url + urlWithParam;

        return url;
    }

    /**
     * Called on in-page navigation and on view destruction, so counts from a page that is gone
     * cannot keep pulling disabled or the parent's touch blocked.
     */
    private void resetPopupState() {
        popupCounts.clear();
        hasOpenPopup = false;
        if (webView != null) {
            webView.setDisableParentTouch(false);
        }
    }

    private void setupRefresh() {
        swipe = rootView.findViewById(ViewIds.refresh_layout);
        pullToRefreshEnabled = canPullToRefresh(etfId);
        if (pullToRefreshEnabled) {
            swipe.setOnRefreshListener(this::onPullRefresh);
            // The scroll listener follows attach and detach of the WebView, so it is registered
            // only while the view is in a window.
            webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    view.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                }
            });
        } else {
            // With refresh disabled the layout never accepts a pull, and updatePullable leaves it
            // untouched.
            swipe.setPullable(false);
        }
    }

    private void initWebView(View root) {
        RevampUtils.adjustQuoteBottomBlank(root, 8);
        webView = root.findViewById(ViewIds.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Must run after webView is assigned, because it registers listeners on it.
        setupRefresh();
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings ws = webView.getSettings();
        ws.setBlockNetworkImage(false);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setBuiltInZoomControls(false);
        ws.setDomStorageEnabled(true);
        // Every load fetches the page fresh instead of reading it from cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //启用JavaScript
        ws.setJavaScriptEnabled(true);
        //2. 设置 WebViewClient，监听页面加载结果
        webView.setWebViewClient(new RenderSafeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setLoadingVisibility(false);
                // After hiding loading and ending any running refresh, a listener is injected on
                // each finished load so messages the page posts to its own window reach the
                // AndroidInterface bridge as JSON strings.
                compeleteRefresh();
                // 注入 JS 监听
                webView.evaluateJavascript(
                        "window.addEventListener('message', function(event) { " +
                                "window.AndroidInterface.onPostMessage(JSON.stringify(event.data));" +
                                "});",
                        null
                );
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A navigation inside the WebView drops the popup counts of the page being left.
                resetPopupState();
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // 3. 注册 JavascriptInterface
        webView.addJavascriptInterface(
                new WebAppInterface(getContext(), MarketETFWebviewCommonFrag.this::postWebMessage),
                "AndroidInterface"
        );
    }

    /**
     * Navigation callback handed to LinkRouter; replaces the current url and reloads at once.
     */
    private void setUrlAndLoad(String url) {
        this.url = url;
        loadPage();
    }

    /**
     * Runs on the main handler. Open actions raise their count; close actions lower the matching
     * open count and remove it at zero, and a close with no recorded open changes nothing. Chart
     * touch start and end toggle whether the WebView blocks its parent's touch handling. Every
     * action, including unknown ones, ends with updatePullable.
     */
    private void handleAction(String action) {
        // 这里通过 action 判断具体操作
        switch (action) {
            case "popup-dialog-open":
            case "popup-info-open":
                synchronized (popupCounts) {
                    Integer cnt = popupCounts.get(action);
                    if (cnt == null) {
                        popupCounts.put(action, 1);
                    } else {
                        popupCounts.put(action, cnt + 1);
                    }
                }
                hasOpenPopup = true;
                break;

            case "popup-dialog-close":
            case "popup-info-close":
                String openKey = popupCloseToOpen.get(action);
                if (openKey != null) {
                    synchronized (popupCounts) {
                        Integer cnt = popupCounts.get(openKey);
                        if (cnt != null) {
                            cnt--;
                            if (cnt <= 0) {
                                popupCounts.remove(openKey);
                            } else {
                                popupCounts.put(openKey, cnt);
                            }
                        }
                    }
                }
                // Taken from the map, so the flag falls only when every popup kind is closed:
                // dialog open, info open, dialog close leaves {popup-info-open: 1} and the flag
                // true.
                hasOpenPopup = !popupCounts.isEmpty();
                break;

            case "chart-touchstart":
                if (webView != null) {
                    webView.setDisableParentTouch(true);
                }
                break;
            case "chart-touchend":
                if (webView != null) {
                    webView.setDisableParentTouch(false);
                }
                break;
        }
        updatePullable();
    }

    /**
     * 下拉刷新
     */
    private void onPullRefresh() {
        // Marks the refresh as running before posting page_refresh to the page.
        isRefreshing = true;
        MainHelper.delayRequestFullAd("");
        refresh();
    }

    private void onWebMessage(String command) {
        handleMessageFromWeb(command);
    }

    /**
     * Exposed to page JavaScript and also reached through postWebMessage. The raw command goes to
     * LinkRouter first, with setUrlAndLoad as its navigation callback; its action field is then
     * parsed and posted to the main handler. A command that is not JSON is only logged, and a
     * missing action yields an empty string that matches no case.
     */
    @JavascriptInterface
    @Keep
    public void handleMessageFromWeb(String command) {

        //1. 链接的参数与跳转
        LinkRouter.handleLink(command, etfId, this::setUrlAndLoad);

        //2. 事件的处理 比如刷新事件
        try {
            JSONObject json = new JSONObject(command);
            String action = json.optString("action");
            mHandler.post(() -> handleAction(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback given to WebAppInterface; blank messages are dropped and the rest are posted to the
     * main handler.
     */
    private void postWebMessage(String command) {
        String message = command;
        if (!StringUtil.isBlank(message)) {
            mHandler.post(() -> {
                onWebMessage(message);
            });
        }
    }

    /**
     * Needs both the WebView and an initialized layout. A first load, a WebView with no url, or
     * becoming visible before any request was sent consumes pending arguments and loads the page.
     * An already loaded page is refreshed only when LinkRouter.enabled is set, and that flag is
     * cleared in every branch.
     */
    private void loadIfReady() {
        if (webView == null || !hadInitializeLayout) return;
        boolean notLoaded = pendingLoad || TextUtils.isEmpty(webView.getUrl());
        if (notLoaded) {
            consumePendingArgs();
            loadPage();
            pendingLoad = false;
        } else if (LinkRouter.enabled) {//链接需要重新刷新一下
            refresh();
        } else {
            setLoadingVisibility(false);
        }
        LinkRouter.enabled = false;
    }

    private void loadPage() {

        LogUtil.i("vicky", "loadURl  " + etfId);
        LogUtil.i("vicky", buildUrl(etfId, url) + "");
        if (webView == null || !hadInitializeLayout) {
            return;
        }

        // LinkRouter's ad suffix is appended after the query string that buildUrl adds.
        String uri = buildUrl(etfId, url) + LinkRouter.getAdsQuerySuffix(etfMenu);

        webView.loadUrl(uri);
    }

    public static MarketETFWebviewCommonFrag newInstance(String etfId) {
        MarketETFWebviewCommonFrag fragment = new MarketETFWebviewCommonFrag();
        Bundle b = new Bundle();
        b.putString("etf_ID", etfId);
        fragment.setArguments(b);
        return fragment;
    }

    public static MarketETFWebviewCommonFrag newInstanceWithUrl(String etfId, String url) {
        MarketETFWebviewCommonFrag fragment = new MarketETFWebviewCommonFrag();
        Bundle b = new Bundle();
        b.putString("etf_ID", etfId);
        b.putString("url", url);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Fills keys in the order etfId, url, alias, only for as many entries as the array holds; a
     * null array gives empty arguments.
     */
    public static MarketETFWebviewCommonFrag newInstanceFromArgs(String[] args) {
        MarketETFWebviewCommonFrag fragment = new MarketETFWebviewCommonFrag();
        Bundle b = new Bundle();
        if (args != null && args.length > 0) b.putString("etf_ID", args[0]);
        if (args != null && args.length > 1) b.putString("url", args[1]);
        if (args != null && args.length > 2) b.putString("alias", args[2]);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Reads only while etfId is empty, so later calls from setUserVisibleHint keep the current
     * values until onDestroyView clears etfId. etfMenu is null when the id is no menu key, as for
     * "theme-detail".
     */
    private void readArguments() {
        if (TextUtils.isEmpty(etfId)) {
            Bundle b = getArguments();
            if (b != null) {
                etfId = b.getString("etf_ID");
                url = b.getString("url");
                alias = b.getString("alias");
            }
            etfMenu = ETFMenuEnum.getEtfMenuEnum(etfId);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 106 triggers a page refresh; other codes are ignored.
        if (msg.what == 106) {
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_etf_webview_ly, null);
        readArguments();
        initWebView(rootView);
        LinkRouter.enabled = false;
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending handler posts are dropped first, so queued actions and loads cannot reach the
        // WebView after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        etfId = null;
        alias = null;
        if (scrollListener != null) {
            webView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        resetPopupState();
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    @Override
    public void refresh() {
        refreshWebPage();
    }

    @Override
    public void sendRequest() {
        // Posted instead of run directly, so loadIfReady always runs on the main handler.
        mHandler.post(this::loadIfReady);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible before any request was sent forces a full load in loadIfReady instead
        // of a refresh.
        if (isVisibleToUser && !hasSend) {
            pendingLoad = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            readArguments();
            if (etfMenu != null) {
                AppJumpUtil.logScreen(etfMenu.getGA());
            } else if ("theme-detail".equals(etfId)) {
                AppJumpUtil.logScreen("HKStock_Sector_ETF_Theme_" + alias);
            }
        }

    }

    private void refreshWebPage() {
        // The WebView is not reloaded; a page_refresh message is posted to the page's window for
        // its own script to handle.
        webView.evaluateJavascript("window.postMessage({\"action\": \"page_refresh\"}, '*');", null);
    }

    private void updatePullable() {
        if (pullToRefreshEnabled) {
            // Pulling is allowed only at the top of the page with no popup open.
            swipe.setPullable(webView.getScrollY() == 0 && !hasOpenPopup);
        }
    }

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            updatePullable();
        }
    };

}
