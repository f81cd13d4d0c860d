/*
 * Shows a dashboard page with a tab bar that switches between a web page of global indices (tab
 * 0), a child quote fragment (tab 1) and, only when MainHelper.needCrypto is set, a second child
 * fragment (tab 2). onCreateView runs the setup methods in a fixed order, ending with initViews,
 * whose showTab call applies the saved currentTab. A pull-to-refresh sets refreshing and reloads
 * the open tab; message code 102, sent on page finish or on data updates, lets _refreshUI end the
 * spinner. currentTab is shared state read by sendRequest, reloadData and setUserVisibleHint, and
 * optional banner ads are rebuilt on every request.
 */
package com.talrotia.library.mq.dashboard;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketquote.forex.ForexCommoditiesCryptocurrencyFragment;
import com.talrotia.library.marketquote.forex.ForexHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.List;

import app.remoteconfig.RemoteConfig;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class GlobalDashboardFragment extends RefreshContentFragment {
    View rootView;
    /**
     * Set by the pull gesture and cleared in _refreshUI, so refreshFinish runs once per pull even
     * if several 102 messages arrive.
     */
    public boolean refreshing = false;
    public PullToRefreshLayout refreshLayout;
    public ViewPagerScrollView scrollView;
    /**
     * 0 is the web page, 1 the quote frame and 2 the commodity frame; it is a field, so a
     * recreated view restores the last tab through showTab in initViews.
     */
    public int currentTab = 0;
    private FrameLayout forexQuoteFrame, commodityFrame;
    private MyWebView webView;
    DashBoardForexCommodityFragment indexFragment;
    ForexCommoditiesCryptocurrencyFragment forexFragment;
    private LinearLayout[] tabLayouts;
    private LinearLayout advertisingLayout;
    private TransTextView[] tabTexts;
    private LinearLayout topLayout, tagLayout;
    private Drawable selectedBackground, unselectedBackground;
    private int tabTextColor, tabTextActiveColor, tabHighlightColor;
    /**
     * Starts true so setUserVisibleHint calls made before initViews finishes return early instead
     * of reaching child fragments that are still null; onDestroy sets it back to true.
     */
    private boolean destroyed = true;
    /**
     * Computed once in initAdvertising; when false, loadAd does nothing and advertisingLayout
     * stays null.
     */
    private boolean adEnabled = false;
    private AdManagerAdView adView;

    private void initViews() {
        refreshLayout = rootView.findViewById(ViewIds.refresh_layout);
        scrollView = (ViewPagerScrollView) rootView.findViewById(ViewIds.ScrollView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before reloading, so a 102 message produced by the reload can
                // finish this pull.
                refreshing = true;
                reloadData();
                // Only a DashBoardMianFM gets its promotion bar refreshed; instanceof is already
                // false for null.
                BaseFragment fm_ = AppJumpUtil.currentFragment;
                if (fm_ != null && fm_ instanceof DashBoardMianFM) {
                    ((DashBoardMianFM) fm_).refreshPromotionBar();
                }
                MainHelper.delayRequestFullAd("");
            }
        });
        forexQuoteFrame = (FrameLayout) rootView.findViewById(ViewIds.forex_quote_frameLayout);
        commodityFrame = (FrameLayout) rootView.findViewById(ViewIds.commodity_frameLayout);
        // Both children start with a false visibility hint, and showTab later turns on only the
        // one for the current tab; forexFragment is created only with needCrypto, so it is
        // null-checked everywhere else.
        indexFragment = DashBoardForexCommodityFragment.newInstance();
        if (MainHelper.needCrypto) {
            forexFragment = ForexCommoditiesCryptocurrencyFragment.newInstance(0);
            forexFragment.setPageType(0);
            forexFragment.setUserVisibleHint(false);
            AppJumpUtil.replaceChildFragment(this, ViewIds.commodity_frameLayout, forexFragment);
        }
        indexFragment.setUserVisibleHint(false);
        AppJumpUtil.replaceChildFragment(this, ViewIds.forex_quote_frameLayout, indexFragment);
        topLayout = (LinearLayout) rootView.findViewById(ViewIds.top_ll);
        tagLayout = (LinearLayout) rootView.findViewById(ViewIds.tag_ll);
        // Attributes come from the current activity's theme, and the indexes passed to getDrawable
        // and getColor must follow this array's order; missing colors fall back to white, and the
        // array is recycled after reading.
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_globel_selected_bg, AttrRes.com_talrotia_globel_unselected_bg, AttrRes.com_talrotia_tab_txt, AttrRes.com_talrotia_tab_txt_active, AttrRes.com_talrotia_globel_unselected_highlight});
        selectedBackground = a.getDrawable(0);
        unselectedBackground = a.getDrawable(1);
        tabTextColor = a.getColor(2, Color.WHITE);
        tabTextActiveColor = a.getColor(3, Color.WHITE);
        tabHighlightColor = a.getColor(4, Color.WHITE);
        a.recycle();
        if (MainHelper.needCrypto) {
            // Array positions match currentTab values; without needCrypto the arrays hold two
            // entries and the commodity tab row is hidden.
            tabLayouts = new LinearLayout[]{(LinearLayout) rootView.findViewById(ViewIds.index_ll), (LinearLayout) rootView.findViewById(ViewIds.forex_ll), (LinearLayout) rootView.findViewById(ViewIds.commodity_ll)};
            tabTexts = new TransTextView[]{(TransTextView) rootView.findViewById(ViewIds.global_index_tv), (TransTextView) rootView.findViewById(ViewIds.forex_tv), (TransTextView) rootView.findViewById(ViewIds.commodity_tv)};
        } else {
            rootView.findViewById(ViewIds.commodity_ll).setVisibility(View.GONE);
            tabLayouts = new LinearLayout[]{(LinearLayout) rootView.findViewById(ViewIds.index_ll), (LinearLayout) rootView.findViewById(ViewIds.forex_ll)};
            tabTexts = new TransTextView[]{(TransTextView) rootView.findViewById(ViewIds.global_index_tv), (TransTextView) rootView.findViewById(ViewIds.forex_tv)};
        }
        for (int i = 0; i < tabLayouts.length; i++) {
            final int tabIndex = i;
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tabIndex, true);
                    MainHelper.delayRequestFullAd("");
                }
            });
        }
        // trackEvent false applies visibility and styling without logging a screen or loading the
        // web page.
        showTab(currentTab, false);
        // Keeps the tab bar pinned to the top once the scroll passes its original position
        MyScrollView.OnScrollListener scrollListener = new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // Example: with tagLayout at 300, scrollY 120 gives top 300 so the bar stays put;
                // scrollY 450 gives 450, moving the bar down with the scroll.
                int top = Math.max(scrollY, tagLayout.getTop());
                topLayout.layout(0, top, topLayout.getWidth(), top + topLayout.getHeight());
            }
        };
        scrollView.setOnScrollListener(scrollListener);
        try {
            // A layout pass puts topLayout back at its layout position, so the pin is reapplied
            // after every global layout; any exception is printed and ignored.
            rootView.findViewById(ViewIds.base_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        scrollListener.onScroll(scrollView.getScrollY());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared only after the children and tabs exist, which lets setUserVisibleHint forward to
        // them from now on.
        destroyed = false;
    }

    /**
     * Each of the four shortcut rows logs a click event, resets ForexHelper's tab indexes
     * immediately before reading one of its tab fields, and then switches the main menu through
     * ModuleManager.
     */
    private void initForexShortcuts() {
        final LinearLayout forexCompareLL = (LinearLayout) rootView.findViewById(ViewIds.forexComparisonLL);
        final LinearLayout forexBankLL = (LinearLayout) rootView.findViewById(ViewIds.forexBlankLL);
        final LinearLayout forexNewsLL = (LinearLayout) rootView.findViewById(ViewIds.forexNewsLL);
        final LinearLayout forexCommentaryLL = (LinearLayout) rootView.findViewById(ViewIds.forexCommentaryLL);
        // setPadding takes pixels, so these values are raw pixels, not density-scaled units.
        int padding = 8;
        int paddingVertical = 10;
        forexCompareLL.setPadding(padding, paddingVertical, padding, paddingVertical);
        forexBankLL.setPadding(padding, paddingVertical, padding, paddingVertical);
        forexNewsLL.setPadding(padding, paddingVertical, padding, paddingVertical);
        forexCommentaryLL.setPadding(padding, paddingVertical, padding, paddingVertical);
        forexCompareLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_Global_Shortcut_ClickForexComparison");
                ForexHelper.initTabIndexes();
                ModuleManager.changeMainMenuByChild(97, ForexHelper.firstTab);
            }
        });
        // The bank shortcut is only visible when bank forex rates are on; its click listener is
        // attached either way.
        if (RemoteConfig.isBankForexOn()) {
            forexBankLL.setVisibility(View.VISIBLE);
        } else {
            forexBankLL.setVisibility(View.GONE);
        }
        forexBankLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_Global_Shortcut_ClickForexBank");
                ForexHelper.initTabIndexes();
                // Only the bank shortcut also sets AdUtil.crazyAdShown before switching menus.
                AdUtil.crazyAdShown = true;
                ModuleManager.changeMainMenuByChild(97, ForexHelper.secondTab);
            }
        });
        forexNewsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_Global_Shortcut_ClickNews");
                ForexHelper.initTabIndexes();
                ModuleManager.changeMainMenuByChild(97, ForexHelper.sixthTab);
            }
        });
        forexCommentaryLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_Global_Shortcut_ClickCommentary");
                ForexHelper.initTabIndexes();
                ModuleManager.changeMainMenuByChild(97, ForexHelper.seventhTab);
            }
        });
        // The same value is passed as width and height for all four icons; units depend on
        // AppJumpUtil.setViewSize.
        int iconSize = 35;
        AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_forexComparison), iconSize, iconSize);
        AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_forexBlank), iconSize, iconSize);
        AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_forexNews), iconSize, iconSize);
        AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_forexCommentary), iconSize, iconSize);
    }

    /**
     * Returns two parameters, each starting with '&', for appending to a URL that already has a
     * query string; example: a dark background and RED_UP give "&theme=dark&arrowup=red", and any
     * bgColor other than DARK gives light.
     */
    private String buildThemeQuery() {
        String query = "";
        if (SettingHelper.bgColor == SettingHelper.DARK) {
            query += "&theme=dark";
        } else {
            query += "&theme=light";
        }
        if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
            query += "&arrowup=red";
        } else {
            query += "&arrowup=green";
        }
        return query;
    }

    /**
     * Sets which of the three containers is shown, which child gets a true visibility hint, and
     * whether pulling is allowed; a value outside 0 to 2 skips the switch, and the styling loop
     * then marks no tab as selected.
     */
    private void showTab(int targetTab, boolean trackEvent) {
        currentTab = targetTab;
        switch (currentTab) {
            case 0:
                // Example: with isStatusThree true and updateType 1 the web tab cannot be pulled;
                // either condition alone being met makes it pullable.
                refreshLayout.setPullable(!LoginState.isStatusThree() || SettingHelper.updateType == 0);
                // The base-class isVisible check keeps a hidden fragment from changing the shared
                // refresh button.
                if (isVisible) {
                    AppJumpUtil.updateRefreshVisibility(!LoginState.isStatusThree());
                }
                if (trackEvent) {
                    AppJumpUtil.logScreen("Dashboard_Global_GlobalIndex");
                }
                webView.setVisibility(View.VISIBLE);
                forexQuoteFrame.setVisibility(View.GONE);
                commodityFrame.setVisibility(View.GONE);
                indexFragment.setUserVisibleHint(false);
                if (forexFragment != null) {
                    forexFragment.setUserVisibleHint(false);
                }
                // The page loads only on a user tab click, not when initViews restores tab 0.
                if (trackEvent) {
                    sendRequest();
                }
                break;
            case 1:
                refreshLayout.setPullable(true);
                if (isVisible) {
                    AppJumpUtil.updateRefreshVisibility(true);
                }
                webView.setVisibility(View.GONE);
                forexQuoteFrame.setVisibility(View.VISIBLE);
                commodityFrame.setVisibility(View.GONE);
                if (indexFragment != null) {
                    indexFragment.setUserVisibleHint(true);
                }
                if (forexFragment != null) {
                    forexFragment.setUserVisibleHint(false);
                }
                if (trackEvent) {
                    // selectedIndex 0 logs USD and 1 logs HKD; any other value logs nothing.
                    if (DashboardForexFragment.selectedIndex == 0) {
                        AppJumpUtil.logScreen("Dashboard_Global_Forex_USD");
                    }
                    if (DashboardForexFragment.selectedIndex == 1) {
                        AppJumpUtil.logScreen("Dashboard_Global_Forex_HKD");
                    }
                }
                break;
            case 2:
                refreshLayout.setPullable(true);
                if (isVisible) {
                    AppJumpUtil.updateRefreshVisibility(true);
                }
                refreshLayout.setPullable(true);
                webView.setVisibility(View.GONE);
                forexQuoteFrame.setVisibility(View.GONE);
                commodityFrame.setVisibility(View.VISIBLE);
                if (forexFragment != null) {
                    forexFragment.setUserVisibleHint(true);
                }
                if (indexFragment != null) {
                    indexFragment.setUserVisibleHint(false);
                }
                if (trackEvent) {
                    AppJumpUtil.logScreen("Dashboard_Global_Crypto");
                }
                break;
        }
        // The tab whose index equals currentTab gets the selected background and active text
        // color; all others get the unselected pair.
        for (int i = 0; i < tabTexts.length; i++) {
            if (currentTab == i) {
                AuxiliaryUtil.setBackgroundDrawable(tabTexts[i], selectedBackground);
                tabTexts[i].setTextColor(tabTextActiveColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(tabTexts[i], unselectedBackground);
                tabTexts[i].setTextColor(tabTextColor);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initAdvertising fills advertisingLayout before any loadAd, and
        // initWebView must run before initViews because showTab there uses webView.
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_global, null);
        initAdvertising();
        ForexHelper.initTabIndexes();
        initForexShortcuts();
        initWebView();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the fragment gone for setUserVisibleHint and releases the current banner, nulling
        // it so a later loadAd does not destroy it twice.
        destroyed = true;
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void sendRequest() {
        // The banner is refreshed on every request, but the web page reloads only on tab 0; its
        // URL is the resource string followed by buildThemeQuery.
        loadAd();
        if (currentTab == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(AppJumpUtil.getResString(StringRes2.com_talrotia_market_globalindex_web_url) + buildThemeQuery());
                }
            });
        }
    }

    /**
     * Always calls sendRequest, then asks only the child of the current tab to fetch again; tab 0
     * relies on the web page reload alone.
     */
    public void reloadData() {
        sendRequest();
        if (currentTab == 1 && indexFragment != null) {
            indexFragment.performRequest();
        }
        if (currentTab == 2 && forexFragment != null) {
            forexFragment.performRequest();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Code 102 comes from _refresh and from the web page finishing; it only acts during a
        // pull, clearing the flag before calling refreshFinish with 0.
        if (msg.what == 102) {
            if (refreshing) {
                refreshing = false;
                refreshLayout.refreshFinish(0);
            }
        }
    }

    @Override
    public void _refresh(List lstUpdate) {
        // Updates reach both children whatever tab is shown; forexFragment is null without
        // needCrypto.
        if (refreshing) {
            mHandler.sendEmptyMessage(102);
        }
        if (indexFragment != null) {
            indexFragment._refresh(lstUpdate);
        }
        if (forexFragment != null) {
            forexFragment._refresh(lstUpdate);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Example: tab 0 with isStatusThree true hides the button; any other tab always shows
            // it.
            AppJumpUtil.updateRefreshVisibility(currentTab != 0 || !LoginState.isStatusThree());
            if (currentTab == 0) {
                AppJumpUtil.logScreen("Dashboard_Global_GlobalIndex");
            }
            if (currentTab == 1 && indexFragment != null) {
                if (DashboardForexFragment.selectedIndex == 0) {
                    AppJumpUtil.logScreen("Dashboard_Global_Forex_USD");
                }
                if (DashboardForexFragment.selectedIndex == 1) {
                    AppJumpUtil.logScreen("Dashboard_Global_Forex_HKD");
                }
            }
        }
        // The web tab has no child to forward to, and before initViews or after onDestroy the
        // children must not be touched.
        if (currentTab <= 0 || destroyed) {
            return;
        }
        if (currentTab == 1 && indexFragment != null) {
            indexFragment.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser == true) {
                indexFragment.performRequest();
            }
            return;
        }
        if (currentTab == 2 && forexFragment != null) {
            forexFragment.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser == true) {
                forexFragment.performRequest();
            }
        }
    }

    /**
     * JavaScript is on, zoom controls are off, and text zoom is fixed at 100 so the system font
     * scale does not resize the page.
     */
    private void initWebView() {
        webView = (MyWebView) rootView.findViewById(ViewIds.mywebview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new RenderSafeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading indicator and sends 102 so a pull that reloaded the page can
                // finish.
                setLoadingVisibility(false);
                mHandler.sendEmptyMessage(102);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this same WebView; returning true tells WebView the app
                // handled the navigation.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initAdvertising() {
        // Ads are on only when the chart mode is 2 and appsFlyerEnabled is false; the container is
        // looked up and shown only in that case.
        adEnabled = LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled;
        if (adEnabled) {
            advertisingLayout = (LinearLayout) rootView.findViewById(ViewIds.advertising_ly);
            advertisingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadAd() {
        if (!adEnabled) return;
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The bundle passes noMulti as true to the banner factory together with
                        // the listener below.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("noMulti", true);
                        // A new banner replaces adView on every request after the previous one is
                        // destroyed; the listener reads the field, so it sees the latest banner.
                        if (adView != null) {
                            adView.destroy();
                        }
                        adView =
                                AdUtil.createMultiSizeBanner(
                                        AdUtil.financeChannel,
                                        "stocks",
                                        "",
                                        "Dashboard",
                                        new AdListener() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError error) {
                                                // On failure the layout helper gets a null banner
                                                // and the container is emptied, so no stale banner
                                                // stays on screen.
                                                super.onAdFailedToLoad(error);
                                                AdUtil.applyBannerLayout(advertisingLayout, null);
                                                if (advertisingLayout != null) {
                                                    advertisingLayout.removeAllViews();
                                                }
                                            }

                                            @Override
                                            public void onAdLoaded() {
                                                super.onAdLoaded();
                                                // The container is emptied before adding, so it
                                                // holds at most one banner, and adView is read when
                                                // the callback runs.
                                                AdUtil.applyBannerLayout(advertisingLayout, adView);
                                                if (advertisingLayout != null) {
                                                    advertisingLayout.removeAllViews();
                                                    if (adView != null) {
                                                        advertisingLayout.addView(adView);
                                                    }
                                                }
                                            }
                                        },
                                        bundle);
                    }
                });
    }
}
