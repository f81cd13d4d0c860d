/*
 * Hosts a web-based stock screener page in a WebView and connects it to native features through a
 * JavaScript bridge. On creation it inflates the layout, wraps it with a full-screen loading
 * overlay, and loads the screener URL with a query string built from the user token, language,
 * user type and colour setting. The page calls the @JavascriptInterface methods on the registered
 * "App" object, and each one first checks through isScreenerPage that the current page is on the
 * screener's scheme, host and port. Through these calls the page can save, rename and delete
 * strategies kept as a JSON array in SharedPreferences, add codes to the watchlist or a portfolio,
 * open quotes, and drive the native sort popup. Native code answers by running page functions such
 * as refresh(), sort(), notice() and receiveMessage() through evaluateScript on the UI handler.
 */
package com.talrotia.library.mq.market;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.ButtonPopupWindow;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.PortfolioPickerDialog;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class ScreenerMainFM extends BaseFragment {
    /**
     * Codes from the page's last addToWatchList call, stored as parsed decimal strings; each call
     * replaces the whole list, and a portfolio add removes codes the portfolio already holds
     * before copying the list into the task.
     */
    private List selectedCodes = new ArrayList();
    /**
     * Scratch copy of the current watchlist, refilled on every addSelectedToWatchlist call so the
     * limit and duplicate checks see fresh data.
     */
    private ArrayList watchlistCodes = new ArrayList();
    public MyWebView webView;
    private ButtonPopupWindow addToPopup;
    private SortByFieldScreenerPopupWindow sortPopup;
    private PortfolioPickerDialog portfolioPopup;
    /**
     * Portfolio id chosen in the picker dialog; the add task and the success toast in _refreshUI
     * both read it.
     */
    private int selectedPortfolioId;
    /**
     * Replies counted so far for the running portfolio add. PortfolioAddTask resets it on the
     * executor thread, and _refreshUI increments it on the UI thread.
     */
    private int receivedCount = 0;
    /**
     * Number of codes in the running portfolio add; _refreshUI shows the success toast once
     * receivedCount reaches it.
     */
    private int expectedCount = 0;
    /**
     * Starts true and is set false once a page finishes at full progress. sendRequest and
     * reloadAll only script the page while it is false.
     */
    private boolean pageLoaded = true;
    private View rootView;
    /**
     * Maps each sort value to the label shown in the sort popup.
     */
    private HashMap sortFieldNames = new HashMap();
    /**
     * Sort values in the order the popup lists them; kept in step with sortFieldNames.
     */
    private List sortFieldValues = new ArrayList();
    /**
     * Current sort order sent to the page; setSortParam shows the ascending icon only for "A", and
     * resetSortFields and showSorting restore "D".
     */
    public String sortOrder = "D";
    /**
     * Current sort value sent to the page; restored to "36" whenever the sort state is reset.
     */
    public String sortField = "36";

    private ImageView refreshView;
    private ImageView searchView;
    private ImageView sortView;
    private RelativeLayout loadingLayout;

    private SharedPreferences prefs;

    /**
     * Volatile because the WebViewClient callbacks write it on the UI thread, while the WebView
     * calls the JavaScript interface methods, which read it through isScreenerPage, on its own
     * background thread.
     */
    private volatile String currentPageUrl;

    /**
     * When true, every setLoadingVisibility call re-arms hideLoadingRunnable 20 seconds later, so
     * the overlay cannot stay up if a page or a reply never arrives.
     */
    protected boolean autoHideLoading = true;
    /**
     * Fallback hide for the overlay. It acts only if the overlay is still showing, and it
     * re-enables refresh on the current fragment just as an explicit hide does.
     */
    Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingLayout.getVisibility() != View.GONE) {
                loadingLayout.setVisibility(View.GONE);
                AppGlobals.currentFragment.setRefreshEnabled(true);
            }
        }
    };


    @Override
    public void _refreshUI(Message msg) {
        // Only message 1 is handled. Each portfolio callback posts it, whatever its result code,
        // so failed additions also count toward completion.
        switch (msg.what) {
            case 1:
                receivedCount++;
                // Example: adding 3 codes sets expectedCount to 3, and the third reply hides the
                // overlay and shows the success toast with the portfolio id. An empty task never
                // reaches this toast.
                if (receivedCount == expectedCount) {
                    setLoadingVisibility(false);
                    String suc = AppGlobals.getResString(
                            StringRes2.com_talrotia_suc2, AppGlobals.getResString(
                                    StringRes2.com_talrotia_por_hk, selectedPortfolioId));
                    new ToastPopup(suc, AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
                }
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_screener_main, container, false);
        // initViews posts the page load to uiHandler, so that load runs after createView below has
        // built loadingLayout, and its setLoadingVisibility(true) call can find the overlay.
        initViews();

        // After 2 seconds, this fragment becomes the quote fragment, but only if no primary
        // fragment has been set by then.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppGlobals.getPrimaryFragment() == null) {
                    AppGlobals.setQuoteFragment(ScreenerMainFM.this);
                }
            }
        }, 2000);
        // Returns the wrapper from createView rather than rootView, so the overlay is part of the
        // fragment's view.
        return createView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view on every resume, including returns from other screens.
        AppGlobals.logScreen("StockScreener");
    }

    private void initViews() {
        bindBackButton(rootView);
        refreshView = (ImageView) rootView.findViewById(ViewIds.refresh);
        searchView = (ImageView) rootView.findViewById(ViewIds.search);
        searchView.setOnClickListener(clickListener);
        refreshView.setOnClickListener(clickListener);
        webView = (MyWebView) rootView.findViewById(ViewIds.webview);
        sortView = (ImageView) rootView.findViewById(ViewIds.sort);
        sortView.setOnClickListener(clickListener);
        // Scrollbars overlay the content so they don't take width from the page.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(false);
        // JavaScript is required both by the screener page and by the "App" bridge registered
        // below.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Replaces the default user agent with one built from the app version, the Android release
        // and the device manufacturer and model, e.g. "MQ/<version> (Android 13) <maker> <model>".
        settings.setUserAgentString(
                "MQ/" + LoginManager.getAppVersion() + " (Android " + Build.VERSION.RELEASE + ") "
                        + Build.MANUFACTURER + " " + Build.MODEL);

        // The client keeps currentPageUrl up to date on every start and finish, and isScreenerPage
        // relies on it to gate every bridge call.
        webView.setWebViewClient(new RenderSafeWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                currentPageUrl = url;
                // The load counts as finished only at progress 100. A finish reported earlier
                // leaves the overlay up, and the 20-second auto-hide then removes it.
                if (webView.getProgress() == 100) {
                    setLoadingVisibility(false);
                    pageLoaded = false;
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // below Android 8.0 the WebView loads the url itself
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                } else {
                    // From Android 8.0 on, returning false lets the WebView follow the link itself
                    // within this view.
                    return false;
                }
            }
        });

        // Posting delays the first load until onCreateView has returned. The URL is the resource
        // base URL followed by getQueryString().
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                String src = AppGlobals.getResString(StringRes2.com_talrotia_stock_screener_url) + getQueryString();
                setLoadingVisibility(true);
                webView.loadUrl(src);
            }
        });

        // Exposes this fragment to page scripts as window.App. Only methods marked
        // @JavascriptInterface are reachable, and each of them checks isScreenerPage first.
        webView.addJavascriptInterface(this, "App");

    }

    /**
     * Restores the five default sort values in display order 1, 2, 40, 34, 36, takes their labels
     * from string resources, and resets the order and field to the defaults. It runs when the
     * popup is first built or when the lists were emptied.
     */
    private void resetSortFields() {
        sortFieldValues.clear();
        sortFieldValues.add("1");
        sortFieldValues.add("2");
        sortFieldValues.add("40");
        sortFieldValues.add("34");
        sortFieldValues.add("36");

        sortFieldNames.clear();
        sortFieldNames.put("1", AppGlobals.getResString(StringRes2.com_talrotia_list_code));
        sortFieldNames.put("2", AppGlobals.getResString(StringRes2.com_talrotia_list_name));
        sortFieldNames.put("34", AppGlobals.getResString(StringRes2.com_talrotia_list_nominal));
        sortFieldNames.put("40", AppGlobals.getResString(StringRes2.com_talrotia_fid_chg));
        sortFieldNames.put("36", AppGlobals.getResString(StringRes2.com_talrotia_fid_chg_per));
        sortOrder = "D";
        sortField = "36";
    }

    /**
     * Handles the toolbar icons: search opens the popup bar, refresh asks the page to refresh, and
     * sort builds the popup on first use and then shows it.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.search) {
                showPopupBar(true);
            } else if (id == ViewIds.refresh) {
                sendRequest();
            } else if (id == ViewIds.sort) {
                if (sortPopup == null) {
                    resetSortFields();
                    createSortPopup();
                } else {
                    // The lists can be empty while a popup still exists; in that case they are
                    // refilled with the defaults and pushed into the popup before it is shown.
                    if (sortFieldValues.size() == 0 || sortFieldNames.size() == 0) {
                        resetSortFields();
                        sortPopup.updateData(sortFieldNames, sortFieldValues);
                        sortPopup.setSortFieldOrder(sortField, sortOrder);
                    }
                }
                sortPopup.show();

            }
        }
    };

    /**
     * Sends refresh() to the page only after a page has finished loading (pageLoaded false);
     * earlier clicks do nothing.
     */
    public void sendRequest() {
        if (!pageLoaded) {
            sendRefreshScript();
        }
    }

    /**
     * Builds the popup from the current lists and selection. Choosing a field stores it and its
     * order, sends sort() to the page, and then dismisses the popup through a posted runnable. An
     * empty value is ignored and leaves the popup open.
     */
    private void createSortPopup() {
        sortPopup = new SortByFieldScreenerPopupWindow(sortFieldNames, sortFieldValues);
        sortPopup.setSortFieldOrder(sortField, sortOrder);
        sortPopup.setmCallback(new SortByFieldScreenerPopupWindow.OnSortFieldChangeListener() {
            public void changeSortField(String value, String order) {
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                sortField = value;
                sortOrder = order;
                sendSortScript();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sortPopup.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The visibility change is posted to the UI thread, and refresh on the current fragment is
     * toggled only when the visibility actually changes. Before createView has run, loadingLayout
     * is null and the call does nothing. Any exception is swallowed.
     */
    public void setLoadingVisibility(final boolean visible) {
        try {
            if (loadingLayout != null && uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            if (loadingLayout.getVisibility() != View.VISIBLE) {
                                loadingLayout.setVisibility(View.VISIBLE);
                                AppGlobals.currentFragment.setRefreshEnabled(false);
                            }
                        } else {
                            if (loadingLayout.getVisibility() != View.GONE) {
                                loadingLayout.setVisibility(View.GONE);
                                AppGlobals.currentFragment.setRefreshEnabled(true);
                            }
                        }
                    }
                });
                // Every call, show or hide, cancels the pending auto-hide and re-arms it for 20
                // seconds, so repeated shows keep pushing the deadline back.
                uiHandler.removeCallbacks(hideLoadingRunnable);
                if (autoHideLoading) {
                    uiHandler.postDelayed(hideLoadingRunnable, 20000);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * After the base reload, sends the page an update message with the current user token, but
     * only once a page has loaded.
     */
    @Override
    public void reloadAll() {
        super.reloadAll();
        if (!pageLoaded) {
            sendPortfolioUpdate();
        }
    }

    /**
     * Passes back navigation to the page's back() function and always returns true, so the event
     * is consumed here. Leaving the screen happens when the page calls App.back().
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null) {
            sendBackScript();
        }
        return true;
    }

    @Override
    public void _refresh(List items) {
    }

    private void sendBackScript() {
        String script = "back()";
        evaluateScript(script);
    }

    private void sendRefreshScript() {
        String script = "refresh()";
        evaluateScript(script);
    }

    private void sendSortScript() {
        JsonObject sort = new JsonObject();
        sort.add("curValue", new JsonPrimitive(sortField));
        sort.add("curOrder", new JsonPrimitive(sortOrder));
        // Example: sortField "36" and order "D" produce the script
        // sort({"curValue":"36","curOrder":"D"}).
        String script = "sort(" + new GsonBuilder().create().toJson(sort) + ")";
        evaluateScript(script);
    }

    /**
     * Example: sendNotice("saveNotice", "A") runs
     * notice({"opr":"saveNotice","strategy_name":"A"}); with a null name the strategy_name key is
     * left out.
     */
    private void sendNotice(String oper, String strategyName) {
        JsonObject send = new JsonObject();
        send.add("opr", new JsonPrimitive(oper));
        if (strategyName != null) {
            send.add("strategy_name", new JsonPrimitive(strategyName));
        }
        String p = new GsonBuilder().create().toJson(send);
        sendNoticeScript(p);
    }

    private void sendNoticeScript(String notice) {
        String script = "notice(" + notice + ")";
        evaluateScript(script);
    }

    /**
     * The token object is serialized first and then nested as a string value, so the page receives
     * receiveMessage({"opr":"update","message":"{\"token\":\"...\"}"}) and must parse the message
     * field again.
     */
    private void sendPortfolioUpdate() {
        JsonObject contents = new JsonObject();
        contents.add("token", new JsonPrimitive(AppGlobals.getCurrentUserId()));
        String contentsJson = new GsonBuilder().create().toJson(contents);
        JsonObject send = new JsonObject();
        send.add("opr", new JsonPrimitive("update"));
        send.add("message", new JsonPrimitive(contentsJson));
        String p = new GsonBuilder().create().toJson(send);
        String script = "receiveMessage(" + p + ")";
        evaluateScript(script);
    }

    /**
     * Every script goes through a uiHandler post because evaluateJavascript must run on the UI
     * thread, and many callers are bridge methods running on the WebView's background thread.
     * Script results are ignored.
     */
    private void evaluateScript(final String script) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:" + script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                    }
                });
            }
        });
    }

    private void runPortfolioAddTask() {
        setLoadingVisibility(true);
        // Passes a copy of selectedCodes, so a later addToWatchList call that replaces the list
        // cannot change the codes the task iterates.
        AppGlobals.executor.execute(new PortfolioAddTask(selectedPortfolioId, new ArrayList(selectedCodes)));
    }

    /**
     * Runs on AppGlobals.executor. For each code it adds an entry dated today to the in-memory
     * portfolio map, puts the code first in the portfolio's code list, and then asks the store to
     * save it. A non-zero reply removes both entries again. Every reply posts message 1 so
     * _refreshUI can count completions.
     */
    public class PortfolioAddTask implements Runnable {
        private final List portfolioCodes;
        private final int portfolioId;

        public PortfolioAddTask(int portfolioId, List list) {
            this.portfolioCodes = list;
            this.portfolioId = portfolioId;
        }

        public void run() {
            Date date = StringUtil.getCalendar().getTime();
            final String simpleDate = StringUtil.getSimpleDateFormat("yyyy-MM-dd").format(date);
            // The counters are reset before any request starts, so replies from this run are
            // counted against this run's size.
            receivedCount = 0;
            expectedCount = portfolioCodes.size();
            for (int i = 0; i < expectedCount; i++) {
                final String code = (String) portfolioCodes.get(i);
                PorDataStruct item = new PorDataStruct();
                item.setCode(code);
                item.setDate(simpleDate);
                // The store is changed before the server replies, so the portfolio shows the codes
                // at once and the callback undoes them on failure.
                WatchlistStore.getPortfolioByType(portfolioId).put(code, item);
                // Inserting at index 0 keeps the newest codes first; a batch therefore ends up in
                // reverse of the selection order.
                WatchlistStore.getPortfolioCodes(portfolioId).add(0, code);
                WatchlistStore.updatePortfolio(portfolioId, AppGlobals.appResources.getString(StringRes2.com_talrotia_add_porfolio), AppGlobals.getAuthQuery(), code, "", "", "", simpleDate, new PortfolioCallback() {
                    @Override
                    public void showMessage(int code2) {
                        // A result code of 0 counts as success; any other value rolls back the map
                        // entry and the code list entry for this code.
                        if (code2 != 0) {
                            WatchlistStore.getPortfolioByType(portfolioId).remove(code);
                            WatchlistStore.getPortfolioCodes(portfolioId).remove(code);
                        }
                        uiHandler.obtainMessage(1).sendToTarget();
                    }
                });

            }
        }
    }

    /**
     * Adds the selection to the watchlist under a 50-code cap. Example: 45 codes already listed
     * plus 6 selected gives 51, so an error toast showing "45" appears and nothing is added. If
     * every selected code is already present, an "already added" toast appears instead. Otherwise
     * the full selection goes to addAllWatchList.
     */
    private void addSelectedToWatchlist() {
        String toastMsg = AppGlobals.getResString(StringRes2.com_talrotia_hk_watchlist);
        watchlistCodes.clear();
        watchlistCodes.addAll(WatchlistStore.getWatchlistCodes());
        int size = watchlistCodes.size();
        if (selectedCodes.size() + size > 50) {
            new ToastPopup(AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_watchlist_limit_50, "" + size),
                    AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_error_sign)).show();
            return;
        } else {
            if (watchlistCodes.containsAll(selectedCodes)) {
                new ToastPopup("    " + AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_porfolio_add_already) + "    ",
                        AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
                return;
            } else {

                WatchlistStore.addAllWatchList(selectedCodes);
                new ToastPopup(AppGlobals.getResString(StringRes2.com_talrotia_suc2, toastMsg), AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
            }

        }
    }

    /**
     * The picker dialog is created once and reused. Choosing a portfolio loads it if needed; on
     * success the same 50-code cap is checked against the portfolio size, a fully present
     * selection is skipped, and otherwise the codes already in the portfolio are dropped before
     * the add task runs.
     */
    private void showPortfolioPopup() {
        if (portfolioPopup == null) {
            portfolioPopup = new PortfolioPickerDialog(AppGlobals.currentActivity);
            portfolioPopup.setOnPortfolioSelectedListener(new PortfolioPickerDialog.OnPortfolioSelectedListener() {
                @Override
                public void onPortfolioSelected(int portfolioId) {
                    selectedPortfolioId = portfolioId;
                    WatchlistStore.loadPortfolioIfNeeded(AppGlobals.getAuthQuery(), selectedPortfolioId, new PortfolioCallback() {
                        @Override
                        public void showMessage(int code) {
                            if (code == 0) {
                                List<String> portfolioCodes = WatchlistStore.getPortfolioCodes(selectedPortfolioId);
                                // The cap uses the selection size before duplicates are removed.
                                // Example: a portfolio of 48 codes plus 3 selected codes is
                                // refused even if one of them is already in the portfolio.
                                if (portfolioCodes.size() + selectedCodes.size() > 50) {
                                    new ToastPopup(AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_porfolio_limit_50, "" + portfolioCodes.size()),
                                            AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_error_sign)).show();
                                    return;
                                } else {
                                    if (portfolioCodes.containsAll(selectedCodes)) {
                                        new ToastPopup("    " + AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_porfolio_add_already) + "    ",
                                                AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
                                        return;
                                    } else {
                                        // Removes codes already held so the task adds only new
                                        // ones; this changes selectedCodes itself.
                                        selectedCodes.removeAll(portfolioCodes);
                                        runPortfolioAddTask();
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
        // Prevents a second show while the dialog is already open.
        if (!portfolioPopup.isShowing()) {
            portfolioPopup.show();
        }
    }


    /**
     * Splits the page's comma-separated list and keeps only pieces for which parseIntSafe does not
     * return -1. Each kept code is rebuilt from the parsed int, so the stored text is the number's
     * decimal form rather than the original piece.
     */
    private List parseStockCodes(String message) {
        String[] split = message.split(",");
        List stockCodes = new ArrayList();
        if (split == null && split.length <= 0) {
            int i = StringUtil.parseIntSafe(message);
            if (i != -1) {
                stockCodes.add(message);
            }
        } else {
            for (String stock : split) {
                int i = StringUtil.parseIntSafe(stock);
                if (i != -1) {
                    stockCodes.add("" + i);
                }
            }
        }
        return stockCodes;
    }

    /**
     * Reloads the list from preferences on every call and returns the position of the first entry
     * whose strategy_name matches. An empty or null name always gives -1.
     */
    private int findStrategyIndex(String strategyName) {
        JsonArray jsonArray = loadStrategyArray();
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            JsonObject o = jsonArray.get(i).getAsJsonObject();
            if (!TextUtils.isEmpty(strategyName) && strategyName.equals(o.get("strategy_name").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the new strategy at the front of the stored list, writes the list with a synchronous
     * commit, and then sends saveNotice to the page. A null info returns before anything is saved.
     * The dialog checks for duplicate names before calling this.
     */
    private void saveStrategy(String strategyName, String strategyInfo) {
        if (strategyInfo == null) return;
        if (prefs == null) {
            prefs = AppGlobals.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray jsonArray = loadStrategyArray();
        JsonObject jsonObject = buildStrategyJson(strategyName, strategyInfo);
        JsonArray newJsonArray = new JsonArray();
        newJsonArray.add(jsonObject);
        if (jsonArray.size() > 0) {
            newJsonArray.addAll(jsonArray);
        }
        String strategyListJson = new GsonBuilder().create().toJson(newJsonArray);
        prefs.edit().putString("pref_strategy_list", strategyListJson).commit();
        sendNotice("saveNotice", strategyName);
    }

    /**
     * Keeps the stored strategy_info and replaces only the name, at the same index. If the old
     * name is not found, nothing is written and no renameNotice is sent.
     */
    private void renameStrategyInStore(String oldName, String strategyName) {
        if (prefs == null) {
            prefs = AppGlobals.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray jsonArray = loadStrategyArray();
        int index = findStrategyIndex(oldName);
        if (index >= 0) {
            JsonObject jsonObjectOld = jsonArray.get(index).getAsJsonObject();
            JsonObject jsonObject = buildStrategyJson(strategyName, jsonObjectOld.get("strategy_info").getAsString());
            jsonArray.set(index, jsonObject);
            String strategyListJson = new GsonBuilder().create().toJson(jsonArray);
            prefs.edit().putString("pref_strategy_list", strategyListJson).commit();
            sendNotice("renameNotice", null);
        }
    }

    /**
     * Builds one stored entry of the form {"strategy_name": ..., "strategy_info": ...}; both are
     * kept as strings.
     */
    private JsonObject buildStrategyJson(String strategyName, String strategyInfo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("strategy_name", new JsonPrimitive(strategyName));
        jsonObject.add("strategy_info", new JsonPrimitive(strategyInfo));
        return jsonObject;
    }

    /**
     * Returns a newly parsed array on each call, so changes to it are not saved until a caller
     * writes the JSON back. A missing key or unparsable JSON gives an empty array, so callers
     * never receive null.
     */
    private JsonArray loadStrategyArray() {
        try {
            if (prefs == null) {
                prefs = AppGlobals.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
            }
            String strategyListJson = prefs.getString("pref_strategy_list", null);
            if (strategyListJson == null) {
                return new JsonArray();
            } else {
                JsonElement jsonElement = new JsonParser().parse(strategyListJson);
                return jsonElement.getAsJsonArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new JsonArray();
        }
    }


    /**
     * Compares the scheme, host and port of the last started or finished page with the configured
     * screener URL; path and query are not compared. Before any page has started, the URL is null
     * and every bridge call is refused. Uri.getPort is -1 on both sides when neither URL gives a
     * port.
     */
    private boolean isScreenerPage() {
        String page = currentPageUrl;
        if (page == null) {
            return false;
        }
        Uri pageUri = Uri.parse(page);
        Uri baseUri = Uri.parse(AppGlobals.getResString(StringRes2.com_talrotia_stock_screener_url));
        return baseUri.getHost() != null
                && baseUri.getHost().equalsIgnoreCase(pageUri.getHost())
                && baseUri.getScheme() != null
                && baseUri.getScheme().equalsIgnoreCase(pageUri.getScheme())
                && baseUri.getPort() == pageUri.getPort();
    }

    /**
     * Example: user id "u1", English, a user not logged in and the red-up colour setting give
     * "?token=u1&lang=en&userType=BMP&updownColor=0". userType is "SS" only when login is on and
     * the market status check passes.
     */
    private String getQueryString() {
        return "?token=" + AppGlobals.getCurrentUserId() +
                "&lang=" + (SettingHelper.checkLan(SettingHelper.ENG) ? "en" : SettingHelper.getLang()) +
                "&userType=" + ((MainHelper.isLoginOn() && MarketStatus.isStatusThree()) ? "SS" : "BMP") +
                "&updownColor=" + (SettingHelper.upDownColor == SettingHelper.RED_UP ? "0" : "1");
    }

    /**
     * With a null name, opens the naming dialog for a new strategy holding the given info. With a
     * known name, replaces that entry's info in place, commits, shows a toast and sends
     * saveNotice. A name that is not in the list leaves the store unchanged.
     */
    @JavascriptInterface
    @Keep
    public void addOrUpdateStInfo(final String strategyName, final String strategyInfo) {
        // Like every bridge method, this ignores calls while the WebView is showing a page off the
        // screener host.
        if (!isScreenerPage()) return;
        if (prefs == null) {
            prefs = AppGlobals.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        final JsonArray jsonArray = loadStrategyArray();
        if (strategyName == null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    StrategyDialog dialog = new StrategyDialog(null, strategyInfo);
                    dialog.show();
                }
            });
        } else {
            if (findStrategyIndex(strategyName) >= 0) {
                int index = findStrategyIndex(strategyName);
                if (index >= 0) {
                    JsonObject jsonObject = buildStrategyJson(strategyName, strategyInfo);
                    jsonArray.set(index, jsonObject);
                }
                String strategyListJson = new GsonBuilder().create().toJson(jsonArray);
                prefs.edit().putString("pref_strategy_list", strategyListJson).commit();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new ToastPopup("    " + AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_add_success) + "    ",
                                AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
                    }
                });
                sendNotice("saveNotice", strategyName);
            }
        }
    }

    /**
     * Returns the stored JSON array text as it is, or null when nothing has been saved or the
     * current page is not the screener.
     */
    @JavascriptInterface
    @Keep
    public String getStrategyList() {
        if (!isScreenerPage()) return null;
        if (prefs == null) {
            prefs = AppGlobals.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        return prefs.getString("pref_strategy_list", null);
    }

    /**
     * Opens the quote screen only when the code parses and a menu callback is registered; the
     * original string, not the parsed number, is passed on.
     */
    @JavascriptInterface
    @Keep
    public void jumpToQuote(final String code) {
        if (!isScreenerPage()) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int parsed = StringUtil.parseIntSafe(code);
                if (AppGlobals.getMenuCallback() != null && parsed != -1) {
                    AppGlobals.getMenuCallback().showSecBase(code, true);
                }
            }
        });
    }

    /**
     * Fills selectedCodes from the page's comma-separated codes and does nothing if none parse.
     * Users for whom login is on and the market status check passes choose watchlist or portfolio
     * from a new popup on each call; everyone else goes straight to the watchlist path.
     */
    @JavascriptInterface
    @Keep
    public void addToWatchList(String symbolCodeStr) {
        if (!isScreenerPage()) return;
        if (TextUtils.isEmpty(symbolCodeStr)) return;
        selectedCodes.clear();
        selectedCodes.addAll(parseStockCodes(symbolCodeStr));
        if (selectedCodes.size() == 0) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isLogin = MainHelper.isLoginOn() && MarketStatus.isStatusThree();
                if (isLogin) {
                    addToPopup = new ButtonPopupWindow(
                            AppGlobals.appContext,
                            AppGlobals.getResString(StringRes2.com_talrotia_add_to),
                            AppGlobals.getResString(StringRes2.com_talrotia_hk_watchlist),
                            AppGlobals.getResString(StringRes2.com_talrotia_portfolio)
                    );
                    addToPopup.setListener(new ButtonPopupWindow.ButtonPopupListener() {
                        @Override
                        public void onPrimaryClick() {
                            addSelectedToWatchlist();
                        }

                        @Override
                        public void onSecondaryClick() {
                            showPortfolioPopup();
                        }
                    });
                    addToPopup.showAtCenter(getView());
                } else {
                    addSelectedToWatchlist();
                }
            }
        });
    }

    /**
     * Leaves the screener by switching the main menu; the switch is posted because UI changes must
     * run on the UI thread, not the bridge thread.
     */
    @JavascriptInterface
    @Keep
    public void back() {
        if (!isScreenerPage()) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ModuleManager.changeMainMenu(20);
            }
        });
    }

    /**
     * Removes the first entry whose name matches, rewrites the list, and then always shows the
     * delete toast and sends deleteNotice, even when no entry matched.
     */
    @JavascriptInterface
    @Keep
    public void deleteStrategy(String name) {
        if (!isScreenerPage()) return;
        if (prefs == null) {
            prefs = AppGlobals.appContext.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray jsonArray = loadStrategyArray();
        JsonObject opt = null;
        for (JsonElement j : jsonArray) {
            JsonObject o = j.getAsJsonObject();
            if (!TextUtils.isEmpty(name) && name.equals(o.get("strategy_name").getAsString())) {
                opt = o;
                break;
            }
        }
        if (opt != null) {
            jsonArray.remove(opt);
        }
        String strategyListJson = new GsonBuilder().create().toJson(jsonArray);
        prefs.edit().putString("pref_strategy_list", strategyListJson).commit();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                new ToastPopup(AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_delete_success), AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
            }
        });
        sendNotice("deleteNotice", null);
    }

    /**
     * Opens the dialog in rename mode, prefilled with the current name; saving there goes through
     * renameStrategyInStore.
     */
    @JavascriptInterface
    @Keep
    public void renameStrategy(final String name) {
        if (!isScreenerPage()) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                StrategyDialog dialog = new StrategyDialog(name, null);
                dialog.show();
            }
        });
    }

    /**
     * "show" reveals the native sort icon. Hiding clears both lists, restores the default order
     * and field, and drops the popup, so the next sort click rebuilds everything from
     * resetSortFields.
     */
    @JavascriptInterface
    @Keep
    public void showSorting(final String action) {
        if (!isScreenerPage()) return;
        if (!TextUtils.isEmpty(action) && sortView != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("show".equals(action)) {
                        sortView.setVisibility(View.VISIBLE);
                    } else if ("hide".endsWith(action)) {
                        // The reset runs only if the icon is showing or labels are loaded;
                        // otherwise the sort state is left as it is.
                        if (sortView.getVisibility() == View.VISIBLE || sortFieldNames.size() > 0) {
                            sortView.setVisibility(View.GONE);
                            sortFieldValues.clear();
                            sortFieldNames.clear();
                            sortOrder = "D";
                            sortField = "36";
                            if (sortPopup != null) {
                                sortPopup.clearData();
                                sortPopup = null;
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Expects JSON such as
     * {"sortFields":[{"text":"Name","value":"2"}],"curOrder":"A","curValue":"2"}. A non-empty
     * sortFields array replaces both lists, the order and field change only when they differ from
     * the current ones, and then the popup is either built or updated with just the changed parts.
     */
    @JavascriptInterface
    @Keep
    public void setSortParam(final String sortParam) {
        if (!isScreenerPage()) return;
        if (TextUtils.isEmpty(sortParam)) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                // Parsing runs in the posted runnable, on the UI thread, not on the bridge thread
                // that received the call.
                JsonObject params = new JsonParser().parse(sortParam).getAsJsonObject();
                if (params != null) {
                    JsonArray sortFields = (params.has("sortFields") && params.get("sortFields").isJsonArray())
                            ? params.get("sortFields").getAsJsonArray() : null;
                    String curOrder = params.get("curOrder").getAsString();
                    String curValue = params.get("curValue").getAsString();
                    //  --------------set sort field--------------
                    boolean fieldNameChanged = false;
                    boolean fieldValueChanged = false;
                    if (sortFields != null && sortFields.size() > 0) {
                        sortFieldNames.clear();
                        sortFieldValues.clear();
                        for (JsonElement e : sortFields) {
                            JsonObject fullName = e.getAsJsonObject();
                            String name = fullName.get("text").getAsString();
                            String value = fullName.get("value").getAsString();
                            sortFieldNames.put(value, name);
                            sortFieldValues.add(value);
                        }
                        fieldNameChanged = true;
                    }

                    if (!TextUtils.isEmpty(curOrder) && !sortOrder.equals(curOrder)) {
                        sortOrder = curOrder;
                        if (sortView != null && sortView.getVisibility() == View.VISIBLE) {
                            // Only "A" selects the ascending icon; any other order shows the
                            // descending one. The icon is updated only while it is visible.
                            sortView.setImageDrawable(AppGlobals.getDrawableSafe((sortOrder.equals("A")) ?
                                    DrawableRes.com_talrotia_asc : DrawableRes.com_talrotia_desc));
                        }
                        fieldValueChanged = true;
                    }


                    if (!TextUtils.isEmpty(curValue) && !sortField.equals(curValue)) {
                        sortField = curValue;
                        fieldValueChanged = true;
                    }
                    if (sortPopup == null) {
                        createSortPopup();
                    } else {
                        if (fieldNameChanged) {
                            sortPopup.updateData(sortFieldNames, sortFieldValues);
                        }
                        if (fieldValueChanged) {
                            sortPopup.setSortFieldOrder(sortField, sortOrder);
                        }
                    }

                }
            }
        });
    }

    /**
     * One dialog serves two modes: naming a new strategy (originalName null, strategyInfo set) and
     * renaming one (originalName set, strategyInfo null). A name must be non-blank, at most 15
     * characters and not already stored.
     */
    private class StrategyDialog extends Dialog {
        private EditText nameInput;
        private TransTextView hintView;
        /**
         * Set while the hint shows an error; the text watcher uses it so the normal hint comes
         * back only after an error.
         */
        private boolean hasError = false;
        private String originalName;
        private String strategyInfo;

        /**
         * msg.obj carries the hint text. Message 3 shows it in red and marks an error, message 4
         * shows it in black and clears the error.
         */
        private Handler messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String content = (String) msg.obj;
                hintView.setText(content);
                switch (msg.what) {
                    case 3:
                        hasError = true;
                        hintView.setTextColor(getResources().getColor(ColorRes.com_talrotia_red));
                        break;
                    case 4:
                        hasError = false;
                        hintView.setTextColor(getResources().getColor(ColorRes.com_talrotia_black));
                        break;
                }

            }

        };

        private View contentView;

        public StrategyDialog(String originalName, String strategyInfo) {
            super(ScreenerMainFM.this.getContext());
            this.originalName = originalName;
            this.strategyInfo = strategyInfo;
            contentView = LayoutInflater.from(ScreenerMainFM.this.getContext()).inflate(LayoutRes.com_talrotia_strategy_save_pop, null);

            ((TransTextView) contentView.findViewById(ViewIds.sure)).setOnClickListener(buttonListener);
            ((TransTextView) contentView.findViewById(ViewIds.cancel)).setOnClickListener(buttonListener);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(contentView);

            hintView = (TransTextView) contentView.findViewById(ViewIds.tv_hint);
            nameInput = (EditText) contentView.findViewById(ViewIds.strategy_name);

            // In rename mode the old name is prefilled and selected on focus, so typing replaces
            // it.
            if (originalName != null) {
                nameInput.setText(originalName);
                nameInput.setSelectAllOnFocus(true);
            }
            // Example: a screenValue of 1080 gives 1080 / 5 = 216, times 3 = 648 px wide. The
            // height is a quarter of baseSize.
            int width = (AppGlobals.screenValue / 5) * 3;
            int height = (int) (AppGlobals.baseSize / 4f);

            Window window = this.getWindow();
            if (window != null) {
                // A transparent window background lets the inflated layout draw its own shape; 0.6
                // sets how strongly the screen behind is dimmed.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = height;
                params.dimAmount = 0.6f;
                window.setAttributes(params);
            }

            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Once text is entered after an error, the hint goes back to its normal black
                    // message; without an earlier error nothing is sent.
                    if (nameInput != null && !TextUtils.isEmpty(nameInput.getText().toString())) {
                        if (hasError) {
                            Message m = messageHandler.obtainMessage(4);
                            m.obj = AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_hint);
                            m.sendToTarget();
                        }

                    }
                }
            });

            nameInput.requestFocus();
            // The keyboard toggle is posted so it runs after the dialog view is attached and
            // focused.
            nameInput.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }

        /**
         * Validates and saves on confirm, and simply dismisses on cancel.
         */
        View.OnClickListener buttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == ViewIds.sure) {
                    String name = nameInput.getText().toString();
                    // Removing spaces first rejects names made only of spaces, such as "   ", with
                    // the red hint.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.replaceAll(" ", ""))) {
                        // Example: a 16-character name closes this dialog and shows a confirm
                        // message; confirming opens a fresh dialog with the same original name and
                        // info, and the typed text is not carried over.
                        if (nameInput.getText().toString().length() > 15) {
                            dismiss();
                            TradeMsgDialog hint = new TradeMsgDialog(0);
                            hint.setBothBtnText(AuxiliaryUtil.getString(StringRes2.com_talrotia_confirm), AuxiliaryUtil.getString(StringRes2.com_talrotia_cancel));
                            hint.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                                @Override
                                public void doConfirm() {
                                    StrategyDialog dialog = new StrategyDialog(originalName, strategyInfo);
                                    dialog.show();
                                }
                            });
                            hint.showMsg(AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_limit_15));
                        } else {
                            // Any stored match is an error, including renaming a strategy to its
                            // own current name.
                            if (findStrategyIndex(name) >= 0) {
                                Message m = messageHandler.obtainMessage(3);
                                m.obj = AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_add_already);
                                m.sendToTarget();
                            } else {
                                // A null originalName means create mode, so the strategy is saved
                                // as a new first entry; otherwise the existing entry is renamed.
                                if (originalName == null) {
                                    saveStrategy(name, strategyInfo);
                                    new ToastPopup("    " + AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_add_success) + "    "
                                            , AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
                                } else {
                                    renameStrategyInStore(originalName, name);
                                    new ToastPopup("    " + AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_edit_success) + "    ",
                                            AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
                                }
                                dismiss();
                            }
                        }
                    } else {
                        Message m = messageHandler.obtainMessage(3);
                        m.obj = AuxiliaryUtil.getString(StringRes2.com_talrotia_stock_screener_hint);
                        m.sendToTarget();
                    }

                } else if (v.getId() == ViewIds.cancel) {
                    dismiss();
                }
            }
        };
    }

    /**
     * Wraps the fragment layout in a FrameLayout with the progress overlay added last, so the
     * overlay draws on top. The overlay starts hidden, and its touch listener consumes every touch
     * so the page cannot be used while it is showing.
     */
    protected View createView(View view) {
        ViewGroup t = new FrameLayout(AppGlobals.currentActivity);
        t.addView(view);
        LayoutInflater inflater = LayoutInflater.from(AppGlobals.currentActivity);
        loadingLayout = (RelativeLayout) inflater.inflate(LayoutRes.com_talrotia_full_screen_progressbar, null);
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadingLayout.setVisibility(View.GONE);
        t.addView(loadingLayout);
        return t;
    }
}
