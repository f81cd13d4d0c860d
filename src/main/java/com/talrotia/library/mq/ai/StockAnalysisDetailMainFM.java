/*
 * Shows an AI stock-analysis screen that pages through a list of stock codes, with a quote header
 * (code, name, price, change), arrow buttons and an add-to-watchlist or portfolio action.
 * Selecting a page sets stockCode from codeList, requests that stock's quote, and loads the
 * analysis URL into one of three reused WebViews. Page script posts JSON through an injected
 * message listener and the AndroidInterface bridge into handleMessageFromWeb, which can replace
 * the code list, open quote or news pages, size the arrow buttons, or forward condition info.
 * Header texts and button widths are changed only in _refreshUI, reached through uiHandler
 * messages. onCreate reads the arguments, then onCreateView builds the views and pager and runs
 * the disclaimer-then-guide step.
 */
package com.talrotia.library.mq.ai;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import app.guide.GuideManager;
import app.pager.ViewListPagerAdapter;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.flutter.footprint.FlutterPluginBridge;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.ButtonPopupWindow;
import com.talrotia.library.components.PortfolioInputPopup;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quote.QuoteBatch;
import quote.QuoteItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个股分析详情页
 */
public class StockAnalysisDetailMainFM extends BaseFragment {

    /** 导航类型 */
    private int type = 0;
    /** 分类标识 */
    private String category;
    /** 关注列表代码集合，用于判断是否已存在 */
    private ArrayList watchlistCodes = new ArrayList();
    /** 发布日期，作为页面参数传入 */
    private String publishDate = "";
    /**
     * Header views filled only in _refreshUI from nameText, nominalText and changeText; each is
     * hidden when its text is blank.
     */
    private TransTextView nameView;
    private TransTextView nominalView;
    private TransTextView changePreView;
    /**
     * addButton starts the add flow; aiListIcon opens the stock list and is also the anchor whose
     * window position is passed to the guide.
     */
    private ImageView addButton;
    private ImageView aiListIcon;

    /**
     * Code of the stock on screen, set from codeList at currentPosition in onCreate and
     * loadSelectedStock, and read by the quote request, the page URL, the header and the add
     * actions.
     */
    private String stockCode = "";
    /** 报价名称 */
    private String nameText = "";
    /** 报价最新价 */
    private String nominalText = "";
    /** 报价涨跌 */
    private String changeText = "";
    /** 用于价格颜色计算的值 */
    private String extraText = "";

    /**
     * menuPopup is built anew on each add tap that takes the menu path, while watchlistPopup is
     * built once and reused; onDestroy dismisses either one if it is still showing.
     */
    private ButtonPopupWindow menuPopup;
    private PortfolioInputPopup watchlistPopup;
    private ViewPager viewPager;
    /**
     * Holds only the pageCount inflated pages, not one per stock; stock positions map onto them by
     * position % pageCount in loadWebUrl and clearPage.
     */
    private List pageViews = new ArrayList();

    /**
     * Ordered codes the pager steps through, filled from the key_code_list argument and possibly
     * replaced by a returnData message.
     */
    public ArrayList codeList = new ArrayList();
    /**
     * Index into codeList of the page on screen, kept equal to the pager item by onPageSelected
     * and reset to 0 when the list is replaced.
     */
    private int currentPosition = 0;

    /** 是否允许继续接收 AI 详情页返回的数据 */
    private boolean dataPending = true;
    /** 是否允许继续接收 AI 详情页返回的尺寸配置 */
    private boolean sizePending = true;
    /**
     * Both are set once, from the first returnSize message; blockPadding then becomes the width of
     * both arrow buttons.
     */
    private int returnSize;
    private int blockPadding;
    private View leftButton;
    private View rightButton;
    /**
     * Kept from onCreateView because initWebViews, which runs inside it, inflates the pages with
     * this inflater.
     */
    private LayoutInflater layoutInflater;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Each key is optional; a missing key_type leaves type at 0, which later makes every
            // returnData message be ignored.
            if (args.containsKey("key_type"))
                type = args.getInt("key_type");
            if (args.containsKey("key_category"))
                category = args.getString("key_category");
            ArrayList codes = (ArrayList) args.getSerializable("key_code_list");
            codeList.clear();
            codeList.addAll(codes);
            // A position outside the list leaves stockCode empty; for example, position 5 with
            // three codes loads no code here.
            currentPosition = args.getInt("key_cur_position", 0);
            if (codeList != null && codeList.size() > 0 && currentPosition >= 0 && currentPosition < codeList.size()) {
                stockCode = (String) codeList.get(currentPosition);
            }
            // Falls back to the helper's publish date and is sent as publishDate in every page
            // URL.
            publishDate = args.getString("key_publish_date", AiStockHelper.getPublishDate());
        }
        // Runs whether or not arguments were given.
        AiStockHelper.saveViewTimestamp();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_ai_main, container, false);
        super.addAd(rootView);
        // Views are bound before the disclaimer step because that step reads aiListIcon.
        initViews();
        // The guide anchor is measured only after the disclaimer is out of the way: at once when
        // it was seen before, otherwise from the dialog's dismiss listener.
        if (AiStockHelper.isDisclaimerShown("ai_detail_disclaimer")) {
            saveIconLocationIfEnabled();
        } else {
            AiStockHelper.showDisclaimerDialog("ai_detail_disclaimer", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    saveIconLocationIfEnabled();
                }
            });
        }
        return rootView;
    }

    private void saveIconLocationIfEnabled() {
        // Guide 62 is handled only while unseen; posting defers reading the icon position to a
        // later pass of the UI queue, after the new layout has been placed.
        if (aiListIcon != null && GuideManager.isGuideUnseen(62)) {
            aiListIcon.post(() -> saveIconLocation());
        }
    }

    private void initViews() {
        bindBackButton(rootView);
        codeLayout = rootView.findViewById(ViewIds.code_layout);
        codeView = (TransTextView) rootView.findViewById(ViewIds.code);
        nameView = (TransTextView) rootView.findViewById(ViewIds.name);
        nominalView = (TransTextView) rootView.findViewById(ViewIds.nominal);
        changePreView = (TransTextView) rootView.findViewById(ViewIds.changepre);
        codeView.setTextSize(16);
        nameView.setTextSize(16);
        nominalView.setTextSize(13);
        changePreView.setTextSize(13);
        leftButton = rootView.findViewById(ViewIds.left_btn);
        rightButton = rootView.findViewById(ViewIds.right_btn);
        addButton = (ImageView) rootView.findViewById(ViewIds.add);
        aiListIcon = (ImageView) rootView.findViewById(ViewIds.ai_list_icon);
        AppJumpUtil.setViewSize(addButton, 28, 28);
        AppJumpUtil.setViewSize(aiListIcon, 28, 28);
        // Tapping the name, price or change opens the full quote screen; the arrows and the list
        // icon share navClickListener, which tells them apart by view id.
        nameView.setOnClickListener(quoteClickListener);
        nominalView.setOnClickListener(quoteClickListener);
        changePreView.setOnClickListener(quoteClickListener);
        aiListIcon.setOnClickListener(navClickListener);
        addButton.setOnClickListener(addClickListener);
        leftButton.setOnClickListener(navClickListener);
        rightButton.setOnClickListener(navClickListener);
        // Runs last because setupPager calls updateNavigationButtons, which needs leftButton and
        // rightButton bound.
        setupPager();
    }

    /**
     * ViewPager 每页的 WebView 容器
     */
    class WebViewHolder {
        public MyWebView webView;
    }

    /**
     * One holder per WebView slot; with pageCount 3, slot 1 serves stock positions 1, 4, 7 and so
     * on.
     */
    private WebViewHolder[] webViewHolders;

    /**
     * 初始化每一页并配置每个 WebView 的加载策略
     * 允许加载网络图片，启用 DOM 存储，JS 可用，不使用缓存
     */
    private void initWebViews() {
        if (pageViews != null) {
            pageViews.clear();
        }
        // pageCount is already 3 here, because field initializers run at construction whatever
        // their place in the class.
        webViewHolders = new WebViewHolder[pageCount];
        for (int i = 0; i < pageCount; i++) {
            final int position = i;
            webViewHolders[i] = new WebViewHolder();
            View pageView = layoutInflater.inflate(LayoutRes.com_talrotia_quote_ai_stock_analysis, null);
            webViewHolders[i].webView = (MyWebView) pageView.findViewById(ViewIds.webview);
            webViewHolders[i].webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webViewHolders[i].webView.setBackgroundColor(Color.TRANSPARENT);
            WebSettings settings = webViewHolders[i].webView.getSettings();
            settings.setBlockNetworkImage(false);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(false);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setJavaScriptEnabled(true);
            // 页面加载完成后注入 message 监听，转发给 AndroidInterface
            webViewHolders[i].webView.setWebViewClient(new RenderSafeWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The injected listener drops messages whose origin differs from the page's
                    // own and stringifies event.data, so the bridge receives JSON text such as
                    // {"action":"returnSize",...}.
                    String js = "window.addEventListener('message', function(event) { " +
                            "if (event.origin !== window.location.origin) { return; }" +
                            "window.AndroidInterface.onPostMessage(JSON.stringify(event.data));" +
                            "});";
                    // Injection is repeated on every finished load, since each navigation starts a
                    // fresh script context without the earlier listener.
                    webViewHolders[position].webView.evaluateJavascript(js, null);
                }
            });
            // 将 JS 侧消息统一回传至 Fragment 内部处理
            webViewHolders[i].webView.addJavascriptInterface(new WebAppInterface(getContext(), new WebAppInterface.MessageListener() {
                @Override
                public void onMessage(String message) {
                    onWebMessage(message);
                }
            }), "AndroidInterface");
            // Every slot registers its own bridge object, but all of them forward to onWebMessage,
            // so a message from an off-screen page is handled the same way as one from the visible
            // page.
            pageViews.add(pageView);
        }
    }

    /**
     * 初始化适配器与页面绑定，并恢复当前页与导航状态
     */
    private void setupPager() {
        initWebViews();
        viewPager = (ViewPager) rootView.findViewById(ViewIds.pager);
        // The adapter count is the number of stocks, not of views; for example, ten codes give ten
        // pages over three WebViews.
        pagerAdapter = new ViewListPagerAdapter(pageViews, codeList == null ? 0 : codeList.size());
        pagerAdapter.setListener(new ViewListPagerAdapter.PageClickListener() {
            @Override
            public void onPageClick(int position) {
                // Called when the adapter puts a page up in a recycled view; that WebView is
                // cleared a little later, unless its page is the one on screen by then.
                scheduleClearPage(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition must be set before loadSelectedStock, which reads it to pick
                // both the code and the WebView slot.
                currentPosition = position;
                loadSelectedStock();
                updateNavigationButtons();
                AppJumpUtil.logEvent("Click", "AI_DrStock_Detail_ChangeDetail");
                AppJumpUtil.logScreen("AI_DrStock_Detail");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // ViewPager raises onPageSelected only when the item changes, so for position 0 the first
        // stock is loaded directly here.
        viewPager.setCurrentItem(currentPosition);
        if (currentPosition == 0) {
            loadSelectedStock();
        }
        updateNavigationButtons();
        // Snapshot of the watchlist that addToWatchlist uses for its duplicate and size checks.
        watchlistCodes = WatchlistStore.getWatchlistCodes();
    }

    /**
     * 延迟清空被回收页面的 WebView 内容
     */
    private void scheduleClearPage(int position) {
        // clearPage checks currentPosition again when the 100 ms delay ends, so a page that has
        // become current in the meantime is kept.
        uiHandler.postDelayed(() -> clearPage(position), 100L);
    }

    private void clearPage(int position) {
        // Positions past the list end, and the current position, are skipped; otherwise the slot
        // position % pageCount is loaded with an empty URL.
        if (codeList != null && codeList.size() > position && currentPosition != position) {
            int index = position % pageCount;
            if (index >= 0 && index < webViewHolders.length) {
                webViewHolders[index].webView.loadUrl("");
            }
        }
    }


    /**
     * 根据当前页与总页数更新导航按钮的可见性
     */
    private void updateNavigationButtons() {
        if (leftButton != null && rightButton != null && codeList != null) {
            // Example: with three codes, position 0 shows only the right arrow, position 2 shows
            // only the left arrow, and a single code shows neither.
            boolean hasPrevious = currentPosition > 0;
            boolean hasNext = codeList.size() > 1 && currentPosition < codeList.size() - 1;

            leftButton.setVisibility(hasPrevious ? View.VISIBLE : View.GONE);
            rightButton.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 记录列表图标在窗口中的位置，用于显示引导
     */
    private void saveIconLocation() {
        // getLocationInWindow fills the two-element array with window-relative x then y.
        if (aiListIcon != null) {
            int[] location = new int[2];
            aiListIcon.getLocationInWindow(location);
            GuideManager.showGuideForIds(62, location);
        }
    }

    @Override
    public void _refresh(List quoteDatas) {

    }

    /**
     * Called on the thread WebView uses for JavaScript calls; blank strings are dropped before any
     * JSON parsing.
     */
    private void onWebMessage(String data) {
        LogUtil.e("Orlen", data);
        if (!StringUtil.isBlank(data)) {
            handleMessageFromWeb(data);
        }
    }


    private TransTextView codeView;
    private LinearLayout codeLayout;


    /**
     * Message codes sent through uiHandler, each matching a case in _refreshUI.
     */
    private static final int MESSAGE_UPDATE_MAIN_UI = 2;
    private static final int MESSAGE_UPDATE_RECODS = 3;
    private static final int MESSAGE_RESIZE_RENDER = 4;

    /**
     * 添加到关注以及组合
     **/
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap is logged before any check, so taps made while no code is loaded are counted
            // too.
            AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickAddTo");
            if (StringUtil.isBlank(stockCode)) {
                return;
            }
            String currentName = nameView.getText().toString();
            // A type of -1 rejects the code with an error toast; any other type continues to the
            // add step.
            int stockType = AppJumpUtil.getStockType(stockCode);
            if (stockType == -1) {
                new ToastPopup(AppJumpUtil.getResString(StringRes2.com_talrotia_invalid_cannot_add), AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_error_sign)).show();
            } else {
                // When canAddToWatchlist holds, a menu offers watchlist or portfolio; otherwise
                // the code goes straight to the watchlist.
                if (canAddToWatchlist()) {
                    menuPopup = new ButtonPopupWindow(AppJumpUtil.appContext, AppJumpUtil.getResString(StringRes2.com_talrotia_add_to),
                            AppJumpUtil.getResString(StringRes2.com_talrotia_menu_watchlist_hk), AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio));
                    menuPopup.setListener(new ButtonPopupWindow.ButtonPopupListener() {
                        @Override
                        public void onPrimaryClick() {
                            addToWatchlist();
                        }

                        @Override
                        public void onSecondaryClick() {
                            // The portfolio popup and its listener are built on first use and
                            // kept; later taps only reset it to portfolio 1 and the current stock,
                            // and show it if it is not already up.
                            if (watchlistPopup == null) {
                                watchlistPopup = new PortfolioInputPopup(null, true, null);
                                watchlistPopup.configureCodeInput(false, null, -1);
                                watchlistPopup.setCallbacks(null, new WatchlistStore.PortfolioUpdateListener() {
                                    @Override
                                    public void onAdding(String code, int portfolio) {

                                    }

                                    @Override
                                    public void onUpdating(String code, int portfolio) {

                                    }

                                    @Override
                                    public void onAdded(String code, int portfolio) {
                                        // Success is toasted only for portfolio numbers below 6;
                                        // for example, 1 shows a toast and 6 shows nothing.
                                        int maxPortfolio = 6;
                                        if (portfolio < maxPortfolio) {
                                            String message = AppJumpUtil.getResString(StringRes2.com_talrotia_suc2,
                                                    AppJumpUtil.getResString(StringRes2.com_talrotia_por_hk, portfolio));
                                            ToastPopup success = new ToastPopup(message,
                                                    AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_success_sign));
                                            success.show();
                                        }
                                    }

                                    @Override
                                    public void onUpdated(String code, int portfolio) {
                                        // Same rule as onAdded: portfolio numbers of 6 and up get
                                        // no toast.
                                        int maxPortfolio = 6;
                                        if (portfolio < maxPortfolio) {
                                            String message = AppJumpUtil.getResString(StringRes2.com_talrotia_suc2,
                                                    AppJumpUtil.getResString(StringRes2.com_talrotia_por_hk, portfolio));
                                            ToastPopup success = new ToastPopup(message,
                                                    AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_success_sign));
                                            success.show();
                                        }
                                    }

                                    @Override
                                    public void onFailed(String code) {

                                    }
                                });
                            }
                            watchlistPopup.setPortfolio(1, true);
                            watchlistPopup.setStock(stockCode, currentName);
                            if (!watchlistPopup.isShowing())
                                watchlistPopup.showAtLocation2(getView());
                        }
                    });
                    menuPopup.showAtCenter(getView());
                } else {
                    addToWatchlist();
                }
            }
        }
    };

    private boolean canAddToWatchlist() {
        // Both the appsFlyerEnabled flag and LoginState.isStatusThree must hold; if either fails,
        // taps go straight to addToWatchlist.
        if (!AppJumpUtil.appsFlyerEnabled) {
            return false;
        }
        return LoginState.isStatusThree();
    }

    private void addToWatchlist() {
        String resName = AppJumpUtil.getResString(StringRes2.com_talrotia_hk_watchlist);
        // Checks run in order: a code already listed gives the exists toast, then a list of 50 or
        // more gives the full toast, so 49 codes still allow one more.
        if (watchlistCodes != null && watchlistCodes.contains(stockCode)) {
            String text = resName + AppJumpUtil.getResString(StringRes2.com_talrotia_code_exist);
            ToastPopup toastPopup = new ToastPopup(text, AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_error_sign));
            toastPopup.show();
        } else {
            if (watchlistCodes.size() >= 50) {
                String text = resName + AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio_full);
                ToastPopup toastPopup = new ToastPopup(text, AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_error_sign));
                toastPopup.show();
            } else {
                // Adds and subscribes the code, then sets WatchlistStore.isSyncing before the
                // success toast.
                WatchlistStore.addWatchList(stockCode);
                WatchlistStore.subscribeCode(stockCode);
                WatchlistStore.isSyncing = true;

                String message = AppJumpUtil.getResString(StringRes2.com_talrotia_suc2, resName);
                ToastPopup success = new ToastPopup(message, AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_success_sign));
                success.show();
            }
        }
    }

    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Arrow taps only move the pager; the page load, quote request and button update
            // follow from onPageSelected. The bounds checks block moves before 0 or past the last
            // code.
            final int viewId = view.getId();
            if (viewId == ViewIds.left_btn) {
                if (currentPosition > 0) {
                    viewPager.setCurrentItem(currentPosition - 1);
                }
            } else if (viewId == ViewIds.right_btn) {
                if (currentPosition < codeList.size() - 1) {
                    viewPager.setCurrentItem(currentPosition + 1);
                }
            } else if (viewId == ViewIds.ai_list_icon) {
                AppJumpUtil.logEvent("Click", "AI_DrStock_Detail_ClickList");
                // category comes from the arguments, or from the first entry of a returnData
                // category array once one arrives.
                AiStockHelper.openStockListTab(category);
            }
        }
    };

    private View.OnClickListener quoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!StringUtil.isBlank(stockCode)) {
                RevampUtils.startQuoteActivity(stockCode);
            }
        }
    };

    /**
     * Passes only ii.cond to the footprint log, and only when both levels are maps; any exception is
     * swallowed, so bad input is dropped without a trace.
     */
    public static void handleConditionInfo(org.json.JSONObject jsonObject) {
        try {
            Map root = AiStockHelper.toMap(jsonObject);
            if (root != null && !root.isEmpty()) {
                Object iiObj = root.get("ii");
                if (iiObj != null && iiObj instanceof Map) {
                    Map iiMap = (Map) iiObj;
                    Object condObj = iiMap.get("cond");
                    if (condObj != null && condObj instanceof Map) {
                        Map condMap = (Map) condObj;
                        FlutterPluginBridge.INSTANCE.sendCurrentFootprint(condMap);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the JavaScript bridge thread, so the rebuilt list reaches the views only as a
     * MESSAGE_UPDATE_RECODS message.
     */
    private void handleCategoryData(JSONObject data) {
        try {
            if (data != null) {
                JSONArray ja = null;
                if (data.has("category")) {
                    ja = data.getJSONArray("category");
                    if (ja != null) {
                        if (ja.length() > 0) {
                            // Only the first category string is kept.
                            this.category = ja.getString(0);
                        }
                    }
                }
                if (data.has("codeList")) {
                    ja = data.getJSONArray("codeList");
                    if (ja != null) {
                        if (ja.length() > 0) {
                            // The current code goes first, then each other code once, in order;
                            // for example, current B with [A, B, A, C] gives [B, A, C]. An empty
                            // array sends nothing.
                            ArrayList tmpCodeList = new ArrayList();
                            tmpCodeList.add(stockCode);
                            String tmpCode;
                            for (int j = 0; j < ja.length(); j++) {
                                tmpCode = ja.getString(j);
                                if (!this.stockCode.equals(tmpCode) && !tmpCodeList.contains(tmpCode)) {
                                    tmpCodeList.add(tmpCode);
                                }
                            }
                            Message message = uiHandler.obtainMessage();
                            message.what = MESSAGE_UPDATE_RECODS;
                            message.obj = tmpCodeList;
                            message.sendToTarget();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 同时保留并渲染的 WebView 数量 */
    private int pageCount = 3;

    private ViewListPagerAdapter pagerAdapter;

    private void loadWebUrl() {
        // The slot comes from the position; for example, position 4 with three slots loads into
        // slot 1.
        final int position = currentPosition % pageCount;
        if (position < 0 || position >= webViewHolders.length) {
            return;
        }
        String baseUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_ai_stock_analysis_detail);
        // The page URL is a string resource with the query from buildQueryString appended.
        String url = baseUrl + buildQueryString();
        LogUtil.e("Orlen", "url:" + baseUrl);
        webViewHolders[position].webView.loadUrl(url);
    }

    private String buildQueryString() {
        StringBuilder sb = new StringBuilder();

        // Builds for example
        // ?auth=T&code=C&lang=sc&publishDate=D&color=1&device=mobile&feedback=true, with the
        // values appended as they are; lang is tc for any language setting other than SC, and
        // color is 1 only while AppJumpUtil.isConnected.
        sb.append("?auth=");
        sb.append(AppJumpUtil.buildAuthToken());
        sb.append("&code=");
        sb.append(stockCode);
        sb.append("&lang=");
        sb.append(SettingHelper.checkLan(SettingHelper.SC) ? "sc" : "tc");
        sb.append("&publishDate=").append(publishDate);
        sb.append("&color=").append(AppJumpUtil.isConnected ? 1 : 0);
        sb.append("&device=mobile");
        sb.append("&feedback=true");
        return sb.toString();
    }

    private void parseQuoteFields(Map fields) {
        // Each text is set only when its key is present, so a partial update keeps the values
        // already parsed in this request; keys 2, 3 and 4 together feed the name.
        if (fields.containsKey("2") || fields.containsKey("3") || fields.containsKey("4")) {
            Object cnName = fields.get("2");
            Object scName = fields.get("3");
            Object tcName = fields.get("4");
            nameText = AppJumpUtil.pickLocalizedText(cnName, scName, tcName);
        }
        if (fields.containsKey("34")) {
            nominalText = StringUtil.formatPrice(fields.get("34"), 3);
        }
        if (fields.containsKey("36")) {
            changeText = StringUtil.formatPercent(fields.get("36"), 2, true);
        }
        if (fields.containsKey("40")) {
            extraText = StringUtil.formatNumber(fields.get("40"), 3, true);
        }
    }

    /**
     * Clears the texts first, so onQuoteStart redraws an empty header while the request runs;
     * onQuoteReceived then fills them from the item that matches and redraws.
     */
    private void requestQuoteData() {
        nameText = "";
        nominalText = "";
        changeText = "";
        extraText = "";
        RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
            @Override
            public void onQuoteStart() {
                uiHandler.sendEmptyMessage(MESSAGE_UPDATE_MAIN_UI);
            }

            @Override
            public void onCodesReceived(String[] strings) {

            }

            @Override
            public void onQuoteReceived(QuoteBatch event) {
                if (event.getCount() > 0) {
                    for (QuoteItem item : event.getItems()) {
                        // This local shadows the field, so the comparison reaches the field
                        // through StockAnalysisDetailMainFM.this; items with an empty code are
                        // skipped, and the loop stops at the first match.
                        String stockCode = item.getCode();
                        if (TextUtils.isEmpty(stockCode)) continue;
                        if (stockCode.equals(StockAnalysisDetailMainFM.this.stockCode)) {
                            parseQuoteFields(item.getFields());
                            break;
                        }
                    }
                }
                // The header is redrawn even when no item matched, showing whatever texts remain.
                uiHandler.sendEmptyMessage(MESSAGE_UPDATE_MAIN_UI);
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_quote_title_url, RequestCommand.contentKey), stockCode, "");
    }


    private void loadSelectedStock() {
        // Does nothing when currentPosition is past the list end; otherwise the quote request and
        // the page load both use the code set here.
        if (codeList != null && codeList.size() > currentPosition) {
            stockCode = (String) codeList.get(currentPosition);
            requestQuoteData();
            loadWebUrl();
        }
    }

    /**
     * 处理主线程 UI 刷新消息
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case MESSAGE_UPDATE_MAIN_UI:
                // The price and change color comes from extraText, with white passed as the
                // default color resource.
                Object[] priceStyle = AppJumpUtil.getPriceDisplayStyleNew(AppJumpUtil.appContext, extraText, ColorRes.white);
                nominalView.setTextColor((Integer) priceStyle[0]);
                changePreView.setTextColor((Integer) priceStyle[0]);
                codeView.setText(StringUtil.padLeftZeros(stockCode, 5));
                nameView.setText(nameText);
                nominalView.setText(nominalText);
                changePreView.setText(changeText);
                nameView.setVisibility(StringUtil.isBlank(nameText) ? View.GONE : View.VISIBLE);
                nominalView.setVisibility(StringUtil.isBlank(nominalText) ? View.GONE : View.VISIBLE);
                changePreView.setVisibility(StringUtil.isBlank(changeText) ? View.GONE : View.VISIBLE);
                break;
            case MESSAGE_UPDATE_RECODS:
                // The new list starts with the current code, so resetting to position 0 keeps the
                // same stock on screen; re-setting the adapter applies the new count, and no page
                // reload starts here.
                ArrayList _codes = (ArrayList) msg.obj;
                codeList.clear();
                codeList.addAll(_codes);
                currentPosition = 0;
                pagerAdapter.setCount(codeList.size());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentPosition);
                updateNavigationButtons();
                break;
            case MESSAGE_RESIZE_RENDER:
                if (leftButton != null && rightButton != null) {
                    // Both arrows take the width blockPadding sent by the page and wrap their
                    // height.
                    AppJumpUtil.setViewSize(leftButton, blockPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
                    AppJumpUtil.setViewSize(rightButton, blockPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
        }
    }

    @JavascriptInterface
    @Keep
    public void handleMessageFromWeb(String message) {
        try {
            // Entry point for both the bridge and onWebMessage; the action string is mapped to a
            // number first, and an unknown action maps to -1, which matches no case.
            JSONObject jsonObject = new JSONObject(message);
            String action = "";
            if (jsonObject.has("action")) {
                action = jsonObject.getString("action");
                int actionType;
                switch (action) {
                    case "returnData":
                        actionType = 0;
                        break;
                    case "changePage":
                        actionType = 1;
                        break;
                    case "openNews":
                        actionType = 2;
                        break;
                    case "returnSize":
                        actionType = 3;
                        break;
                    case "loadFail":
                        actionType = 4;
                        break;
                    default:
                        actionType = -1;
                        break;
                }
                switch (actionType) {
                    case 0:
                        // returnData is honored once and only when type is 1; dataPending is
                        // cleared before parsing, so later messages are ignored even if the first
                        // one carried no usable list.
                        if (jsonObject.has("data") && type == 1 && dataPending) {
                            dataPending = false;
                            final JSONObject data = jsonObject.getJSONObject("data");
                            handleCategoryData(data);
                        }
                        break;
                    case 1:
                        // The check is on the raw text, so getString throws JSONException when
                        // "page" appears without a page key; the catch then ends handling, and the
                        // ii step is skipped as well.
                        if (message.contains("page")) {
                            String page = jsonObject.getString("page");
                            AiStockHelper.openQuoteLink(page);
                        }
                        break;
                    case 2:
                        // refID takes precedence over newsID, and the two are opened with
                        // different flags, false and true.
                        if (message.contains("refID") && !StringUtil.isBlank(jsonObject.getString("refID"))) {
                            String refID = jsonObject.getString("refID");
                            AiStockHelper.openNewsDetail(refID, false);
                        } else if (message.contains("newsID") && !StringUtil.isBlank(jsonObject.getString("newsID"))) {
                            String newsID = jsonObject.getString("newsID");
                            AiStockHelper.openNewsDetail(newsID, true);
                        }
                        break;
                    case 3:
                        // 调整尺寸
                        if (sizePending) {
                            // sizePending is cleared before the reads, so a first message that
                            // lacks either key throws and still blocks every later one.
                            sizePending = false;
                            returnSize = jsonObject.getInt("returnSize");
                            blockPadding = jsonObject.getInt("blockPadding");
                            uiHandler.sendEmptyMessage(MESSAGE_RESIZE_RENDER);
                        }
                        break;
                }
            }
            // Condition info is handled for any message that holds ii, with or without an action.
            if (jsonObject.has("ii")) {
                handleConditionInfo(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (menuPopup != null && menuPopup.isShowing())
            menuPopup.dismiss();
        if (watchlistPopup != null && watchlistPopup.isShowing())
            watchlistPopup.dismiss();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the screen each time the fragment becomes visible to the user; onPageSelected logs
        // the same screen name when the stock changes.
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("AI_DrStock_Detail");
        }
    }
}
