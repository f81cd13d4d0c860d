/*
 * Shows one of several US quote pages in a WebView, chosen by the pageType argument: 1 company
 * info, 2 profit estimation, 3 ownership tabs, 4 financial-statement tabs and 5 ETF info. onCreate
 * picks the base URL from pageType. onCreateView configures the WebView and, for types 3 and 4,
 * builds a row of four tabs, where selectTab changes the URL and calls performRequest. sendRequest
 * builds the final address on the handler. Ownership and financial tabs share one index space 0–7,
 * with financial tabs offset by 4, and the same index drives URL choice and screen logging. On ETF
 * pages, in-page links with the etnetmq scheme open a native stock page instead of loading.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import app.marketdata.MarketDataCache;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Fragment of Us Quote show webview
 */
public class UsQuoteWebFragment2 extends PlaceholderFragment {
    private MyWebView webView;
    private String url;
    /**
     * Set from the arguments in onCreate, then read by the WebView client, sendRequest, selectTab
     * and the tracking code.
     */
    public int pageType;
    /**
     * True only for pageType 3 or 4; initWebView builds tabs only then, so tabViews stays null for
     * the other types.
     */
    private boolean useTabs = false;
    private View titleView, financialTitleView;
    private TransTextView[] tabViews;
    /**
     * True until the first selectTab call. That call must not return early even though its index
     * may equal the default currentTab of 0, so the initial tab always loads.
     */
    private boolean firstSelection;
    private int currentTab = 0; // 0: Overview, 1: Institution, 2: fund, 3: insider, 4: overviewFinancial, 5: incomeStatem, 6: financial pos, 7: cashflow
    /**
     * Copy of the selected index, set by selectTab for 0–7 and read by loadTabUrl and the tracking
     * switches; an index outside 0–7 leaves it unchanged.
     */
    private int tabIndex;

    private int unselectedTextColor, selectedTextColor, unselectedBgColor;
    private Drawable selectedBgDrawable;
    private QuoteContainerFragment parentCallback;


    /**
     * Shared by all eight possible tab views; it maps each view ID to its index in the shared 0–7
     * space.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == ViewIds.overview) {
                selectTab(0);
            } else if (viewId == ViewIds.insitution) {
                selectTab(1);
            } else if (viewId == ViewIds.fund) {
                selectTab(2);
            } else if (viewId == ViewIds.insider) {
                selectTab(3);
            } else if (viewId == ViewIds.financial_overview) {
                selectTab(4);
            } else if (viewId == ViewIds.financial_is) {
                selectTab(5);
            } else if (viewId == ViewIds.financial_pos) {
                selectTab(6);
            } else if (viewId == ViewIds.financial_cf) {
                selectTab(7);
            }
            // Tracking and the parent's full-ad request run on every tap, including a tap on the
            // tab already selected, where selectTab returns early.
            trackPageView();
            if (parentCallback != null)
                parentCallback.requestFullAd();
        }
    };

    /**
     * Only ownership indices 0–3 log anything; any other value logs nothing.
     */
    private void trackOwnershipTab() {
        switch (tabIndex) {
            case 0:
                AppJumpUtil.logScreen(RevampUtils.versionTag+"Quote_Ownership_Overview");
                break;
            case 1:
                AppJumpUtil.logScreen(RevampUtils.versionTag+"Quote_Ownership_Instituent");
                break;
            case 2:
                AppJumpUtil.logScreen(RevampUtils.versionTag+"Quote_Ownership_Fund");
                break;
            case 3:
                AppJumpUtil.logScreen(RevampUtils.versionTag+"Quote_Ownership_Insider");
                break;
        }
    }

    private void initWebView(View pageView) {
        RevampUtils.adjustQuoteBottomBlank(pageView);
        webView = (MyWebView) pageView.findViewById(ViewIds.mywebview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        // Fixes text zoom at 100% so that page text ignores the system font-size setting.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new RenderSafeWebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                // Hides the loader on every finish, with no progress check.
                setLoadingVisibility(false);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {

                int type = pageType;
                // Only ETF pages intercept links; every other type shows loading and loads each
                // link in place.
                if (type == 5) {
                    try {
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        String path = uri.getPath();
                        if (!TextUtils.isEmpty(scheme) && "etnetmq".equals(scheme)) {
                            if (!TextUtils.isEmpty(path)) {
                                // Only the path is examined, and the host is unused. For example,
                                // path "/open|quote|CODE" splits into three parts: the last part
                                // is taken as the code and the one before it as the type.
                                String[] params = path.split("\\|");
                                if (params != null && params.length > 1) {
                                    String qCode = params[params.length - 1];
                                    String qtype = params[params.length - 2];
                                    if (!TextUtils.isEmpty(qtype) && "quote".equals(qtype)) {
                                        // Opens the native stock page only for a non-empty code
                                        // that MarketDataCache treats as a US stock, and only when
                                        // a menu callback exists. An etnetmq link that fails any
                                        // test loads nothing, because the method still returns
                                        // true.
                                        if (!TextUtils.isEmpty(qCode) && MarketDataCache.isUsStock(qCode))
                                            if (AppJumpUtil.getMenuCallback() != null) {
                                                // When isFlagS is true, the current stock base is
                                                // hidden and then shown with false; otherwise
                                                // showSecBase receives true.
                                                if (AppJumpUtil.isFlagS()) {
                                                    AppJumpUtil.getMenuCallback().hideSecBase(false);
                                                    AppJumpUtil.getMenuCallback().showSecBase(qCode, false);
                                                } else {
                                                    AppJumpUtil.getMenuCallback().showSecBase(qCode, true);
                                                }
                                            }
                                    }
                                }
                            }
                        } else {
                            setLoadingVisibility(true);
                            view.loadUrl(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        setLoadingVisibility(true);
                        view.loadUrl(url);
                    }
                } else {
                    setLoadingVisibility(true);
                    view.loadUrl(url);
                }
                return true;
            }
        });

        if (useTabs) {
            // Reads four theme attributes in this order: unselected text, selected text,
            // unselected background colour and selected background drawable. Missing colours
            // default to black, and recycle releases the array once the values are copied.
            TypedArray array = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_trans_tab_txt_unselected, AttrRes.com_talrotia_quote_trans_tab_txt_selected, AttrRes.com_talrotia_quote_trans_tab_bg_unselected, AttrRes.com_talrotia_quote_trans_tab_bg_selected});
            unselectedTextColor = array.getColor(0, Color.BLACK);
            selectedTextColor = array.getColor(1, Color.BLACK);
            unselectedBgColor = array.getColor(2, Color.BLACK);
            selectedBgDrawable = array.getDrawable(3);
            array.recycle();

            titleView = pageView.findViewById(ViewIds.title);
            financialTitleView = pageView.findViewById(ViewIds.financial_title);
            firstSelection = true;

            // Ownership pages show the ownership title row and hide the financial one, then start
            // on index 0.
            if (pageType == 3) {
                titleView.setVisibility(View.VISIBLE);
                financialTitleView.setVisibility(View.GONE);
                AppJumpUtil.setViewSize(titleView, 0, 40);
                tabViews = new TransTextView[]{(TransTextView) pageView.findViewById(ViewIds.overview), (TransTextView) pageView.findViewById(ViewIds.insitution), (TransTextView) pageView.findViewById(ViewIds.fund), (TransTextView) pageView.findViewById(ViewIds.insider)};
                for (TransTextView v : this.tabViews)
                    v.setOnClickListener(tabClickListener);
                selectTab(0);
            } else {
                titleView.setVisibility(View.GONE);
                financialTitleView.setVisibility(View.VISIBLE);
                AppJumpUtil.setViewSize(financialTitleView, 0, 40);
                tabViews = new TransTextView[]{(TransTextView) pageView.findViewById(ViewIds.financial_overview), (TransTextView) pageView.findViewById(ViewIds.financial_is), (TransTextView) pageView.findViewById(ViewIds.financial_pos), (TransTextView) pageView.findViewById(ViewIds.financial_cf)};
                for (TransTextView v : this.tabViews)
                    v.setOnClickListener(tabClickListener);
                selectTab(4);
            }
        }

    }

    /**
     * The two argument keys written here are the ones onCreate reads back.
     */
    public static final UsQuoteWebFragment2 newInstance(int pageType, String quoteCode) {
        UsQuoteWebFragment2 f = new UsQuoteWebFragment2();
        final Bundle args = new Bundle();
        args.putString("key_quote_code", quoteCode);
        args.putInt("type", pageType);
        f.setArguments(args);
        return f;
    }

    /**
     * Sets url from tabIndex alone. When called from onCreate, tabIndex is still 0, so both tabbed
     * types start with the ownership overview URL until selectTab in initWebView replaces it.
     */
    private void loadTabUrl() {
        switch (tabIndex) {
            case 0:
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_ownership_overview_url);
                break;
            case 1:
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_ownership_institution_url);
                break;
            case 2:
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_ownership_fund_url);
                break;
            case 3:
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_ownership_insider_url);
                break;
            case 4:
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_financial_overview_url);
                break;
            case 5:
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_financial_income_statem_url);
                break;
            case 6:
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_financial_pos_url);
                break;
            case 7:
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_financial_cash_flow_url);
                break;
        }
    }

    private void selectTab(int index) {
        // On the first call, tab 0 of the row is highlighted and the method skips the same-tab
        // check. Later calls with the current index return without reloading.
        if (this.firstSelection) {
            this.firstSelection = false;
            this.tabViews[0].setTextColor(this.selectedTextColor);
            AppJumpUtil.setBackgroundSafe(this.tabViews[0], this.selectedBgDrawable);
        } else if (this.currentTab == index) {
            return;
        }

        this.currentTab = index;
        child = null;

        if (index == 0) {

            tabIndex = 0;
        } else if (index == 1) {

            tabIndex = 1;
        } else if (index == 2) {

            tabIndex = 2;
        } else if (index == 3) {

            tabIndex = 3;
        } else if (index == 4) {

            tabIndex = 4;
        } else if (index == 5) {

            tabIndex = 5;
        } else if (index == 6) {

            tabIndex = 6;
        } else if (index == 7) {

            tabIndex = 7;
        }

        // Maps the shared index to a position in the four-view row. For example, with pageType 4
        // and index 6, position 2 is highlighted and the other three are cleared.
        for (int i = 0; i < this.tabViews.length; ++i) {
            // adjustment between two page types
            this.tabViews[i].setTextColor((i == ((this.pageType == 3) ? index : (index - 4))) ? this.selectedTextColor : this.unselectedTextColor);
            AppJumpUtil.setBackgroundSafe(this.tabViews[i], (i == ((this.pageType == 3) ? index : (index - 4))) ? this.selectedBgDrawable : null);
        }

        // url must be updated before performRequest so that the request uses the new tab's
        // address.
        loadTabUrl();
        performRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The quote code is stored in tabType, which sendRequest appends to the URL.
            tabType = args.getString("key_quote_code");
            pageType = args.getInt("type");
            if (pageType == 1) {
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_company_info_url);
            } else if (pageType == 2) {
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_profit_estimation_url);
            } else if (pageType == 3 || pageType == 4) {
                useTabs = true;
                loadTabUrl();
            } else if (pageType == 5) {
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_us_etf_info);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View pageView = inflater.inflate(LayoutRes.com_talrotia_quote_us_webview, null);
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
    public boolean refreshChildAndScrollTop() {
        // When the page is scrolled, it jumps to the top, reloads and returns true. When it is
        // already at the top, nothing happens and false is returned.
        if (webView.getScrollY() != 0) {
            webView.scrollTo(0, 0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (url != null) {
                    // ETF pages get the upper-cased app language and US-stock language plus the
                    // raw code as a query. Company info gets the app language and the code. Other
                    // types append MarketDataCache's display name of the code directly, so their
                    // URL resources act as prefixes.
                    if (pageType == 5) {
                        String queryString = "?lang=" + SettingHelper.getLang().toUpperCase() +
                                "&stockLang=" + SettingHelper.getUSLang().toUpperCase()
                                + "&code=" + tabType;
                        webView.loadUrl(url + queryString);
                    } else if (pageType == 1) {
                        String queryString = "?lang=" + SettingHelper.getLang().toUpperCase()+
                                "&code=" + tabType;
                        webView.loadUrl(url + queryString);
                    } else {
                        webView.loadUrl(url + MarketDataCache.getDisplayName(tabType));
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tracks every time the page becomes visible; unlike the dividend page, there is no parent
        // or sheetState check.
        if (isVisibleToUser)
            trackPageView();
    }

    private void trackPageView() {
        // Posted, so pageType and tabIndex are read when the runnable runs; after a tab tap, it
        // logs the newly selected tab.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (pageType) {
                    case 1:
                        AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_USCompInfo");
                        break;
                    case 2:
                        AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_ProfitEst");
                        break;
                    case 3:
                        trackOwnershipTab();
                        break;
                    case 4:
                        trackFinStatemTab();
                        break;
                    case 5:
                        AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_USETFInfo");
                        break;
                }
            }
        });
    }

    /**
     * Only financial indices 4–7 log anything; any other value logs nothing.
     */
    private void trackFinStatemTab() {
        switch (tabIndex) {
            case 4:
                AppJumpUtil.logScreen(RevampUtils.versionTag+"Quote_FinStatem_Overview");
                break;
            case 5:
                AppJumpUtil.logScreen(RevampUtils.versionTag+"Quote_FinStatem_IncomeStatem");
                break;
            case 6:
                AppJumpUtil.logScreen(RevampUtils.versionTag+"Quote_FinStatem_FinancialPos");
                break;
            case 7:
                AppJumpUtil.logScreen(RevampUtils.versionTag+"Quote_FinStatem_CashFlow");
                break;
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }
}
