package com.talrotia.library.android.util;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.OpenTradePop;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.RecentSearchStocks;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.mq.calendar.WebViewActivity;
import com.talrotia.library.volley.Response;
import com.talrotia.library.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import app.res.StringRes2;
import app.res.AttrRes;

import app.news2.NewsHelper;
import app.news2.NewsMainFragment;
import app.news2.NewsContentFragment2;
import app.news2.BookmarkFragment;
import app.marketdata.MarketDataCache;
import app.guide.GuideManager;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.marketquote.forex.ForexHelper;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.talrotia.library.mq.ai.AiStockHelper;

/** Global application state and UI/navigation utilities. */
public abstract class AppGlobals {

    /** Runtime global state flags. */
    public static boolean isConnected;

    public static boolean isFirstLaunch =true;

    private static PopupWindow dropDownPopup = null;

    public static boolean flagA;

    public static boolean appsFlyerEnabled = false;

    public static boolean isLoggedIn;

    static String guestUserId;
    static String userId;

    /**
     * Shows the VCM badge with themed colors when isVMC is true and hides it otherwise. A size
     * passed in the varargs wins; with no size, 9 is used unless launchRecord is set.
     */
    public static void setVcmLabel(TransTextView txtView, boolean isVMC, boolean launchRecord, int... index) {
        // Requires currentActivity to be set, because the colors come from its theme; the
        // TypedArray is recycled right after the two reads.
        TypedArray vcmColors = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_vcm_bg, AttrRes.com_talrotia_quote_vcm_txt});
        int defaultBgColor = vcmColors.getColor(0, -1);
        int defaultTextColor = vcmColors.getColor(1, -1);
        vcmColors.recycle();

        if (isVMC) {
            txtView.setPadding(6, 6, 6, 6);
            if (index != null && index.length > 0) {
                txtView.setTextSize(index[0]);
            } else {
                if (!launchRecord) {
                    txtView.setTextSize(9);
                }
            }
            txtView.setText(getResString(StringRes2.com_talrotia_fid_vcm_short));
            txtView.setVisibility(View.VISIBLE);
            GradientDrawable drawable = new GradientDrawable();
            // The corner radius is 3 dp scaled by the app scale factor and converted to pixels
            // with the stored density.
            drawable.setCornerRadius(3 * getScaleFactor() * density);
            drawable.setColor(defaultBgColor);
            setBackgroundSafe(txtView, drawable);
            txtView.setTextColor(defaultTextColor);
        } else {
            txtView.setVisibility(View.GONE);
        }
    }

    private static BaseFragment lastFragment;

    public static BaseFragment currentFragment;

    private static RetryInterface retryCallback;

    private static Map paramMap;

    private static String launchActivityName = null;

    private static String currentKey = null;

    public static int forcedTabIndex = -1;
    public static String refreshInterval = "120000";
    public static boolean refreshEnabled = true;
    public static String bmpTokenKey = "";

    private static String pushParam;
    private static final MutableLiveData liveData = new MutableLiveData<>();

    /** Push payload details used when jumping to the pushed page. */
    private static String newsLanguage;
    private static String newsHeadline;
    private static String newsRefId;
    private static String pushLink;
    private static String pushCode;
    private static String priceAlertCode;

    public static Context appContext;
    public static Resources appResources;
    public static float density;
    public static int screenWidth;
    public static int screenHeight;

    private static Tracker analyticsTracker;
    public static FirebaseAnalytics firebaseAnalytics;

    public static void setPushParam(String param) {
        pushParam = param;
    }


    /**
     * Multiplies by the display density. For example, 8 dp at density 3 gives 24 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return dipValue * density;
    }

    private static boolean stateFlag = false;

    private static RecentSearchStocks recentSearchStocks;

    private static AppStatus appStatus;

    private static int cachedIndexValue;

    /**
     * Sets the user id.
     */
    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Returns the user id.
     */
    public static String getUserId() {
        return userId;
    }

    /**
     * Returns the logged-in user id, or the guest id when not logged in.
     */
    public static String getCurrentUserId() {
        // Guests are identified by guestUserId, so callers always get the id that matches the
        // current login state.
        return isLoggedIn ? userId : guestUserId;
    }

    /** Class name of the fragment that handles the quote/portfolio jump codes itself. */
    public static String homeFragmentName = "";

    public static FragmentActivity currentActivity;
    public static FragmentActivity mainActivity;

    public static String defaultType = "D";
    public static Set activeCodeSet = Collections.synchronizedSet(new HashSet());
    private static MenuChangeCallBack menuChangeCallback = null;

    public static boolean isJumpFromPush = false;
    public static boolean openWatchlistEdit = false;

    private static final List specialRegions = Arrays.asList(new String[]{"\u9999\u6e2f", "\u6fb3\u95e8", "\u6fb3\u9580",
            "\u53f0\u6e7e", "\u53f0\u7063"});

    public static ArrayList itemList = new ArrayList<>();

    /**
     * Returns the prev page id.
     */
    public static String getPrevPageId() {
        // Reads the entry six positions from the end of the cache vector, which only holds the
        // previous page id if each page pushes a fixed group of six entries. Returns null when
        // fewer than six entries exist.
        Vector v = MarketDataCache.getMapVector();
        if (v != null && v.size() >= 6) {
            return (String) v.get(v.size() - 6);
        }
        return null;
    }

    /**
     * Jumps to the page stored in currentKey. When the main activity is not in front, the other
     * activities are finished first and nothing else is done.
     */
    public static void navigateToSavedTab(int tab) {
        if(currentKey != null){

            if(currentActivity != mainActivity){
                MyActivityManager.getInstance().finishOtherActivities(mainActivity);
                return;
            }

            int mainIndex = -1;
            int subIndex = -1;


            if("ashare".equals(currentKey)){
                mainIndex = 92;
                subIndex = 1;

            }else if("market".equals(currentKey)){
                mainIndex = 80;
                subIndex = 0;

            }else if("future_hsi".equals(currentKey)){
                // forcedTabIndex picks the HSI (0) or HHI (2) tab inside the shared futures page
                // 60.
                forcedTabIndex = 0;

                mainIndex = 60;
                subIndex = 0;

            }else if("future_hhi".equals(currentKey)){
                forcedTabIndex = 2;

                mainIndex = 60;
                subIndex = 0;

            }else if("news".equals(currentKey)){

                mainIndex = 70;
                subIndex = NewsHelper.tabAll;

            }else if("quote".equals(currentKey)){

                mainIndex = 40;
                subIndex = 0;

            }else if("edit".equals(currentKey)){
                AppGlobals.openWatchlistEdit = true;
                WatchlistStore.isImporting = true;
                mainIndex = 30;
                subIndex = 0;
            }

            AppGlobals.setSelectedPage(null);

            // Already on the target main menu, so only the sub menu changes. An unknown key leaves
            // mainIndex at -1.
            if(tab == mainIndex){

                if(AppGlobals.getMenuCallback()!=null){
                    AppGlobals.getMenuCallback().hideSecBase(false);
                }

                AppGlobals.currentFragment.changeMenu(subIndex);

            }else{
                ModuleManager.changeMainMenuByChild(mainIndex, subIndex);
            }
        }
    }

    public static AppStatus getAppStatus() {
        return appStatus;
    }

    public static boolean isDemoMode;

    public static boolean dashboardEnabled;

    /**
     * Returns the string array.
     */
    public static String[] getStringArray(int id) {
        // Tries the cached Resources first. On failure with a null cache it reloads from
        // appContext and retries once; any other failure returns null.
        try {
            return appResources.getStringArray(id);
        } catch (Exception e) {
            if (appResources == null) {
                appResources = appContext.getResources();
                return getStringArray(id);
            }
            return null;
        }
    }

    public static void setTradeApi(TradeAPIInterface tradeApi) {
        AppGlobals.tradeApi = tradeApi;
    }

    public static void setScaledTextSize(View view, float pixels) {
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            Context context = AppGlobals.appContext;
            // The value is treated as dp, converted to pixels, then to sp, then scaled by the app
            // scale factor. For example, 10 dp at density 2 and font scale 1 gives 20 px, which is
            // 10 sp before scaling.
            t.setTextSize(AppGlobals.pxToSp(context, AppGlobals.dipToPixels(context, pixels)) * AppGlobals.getScaleFactor());
        }
    }

    /**
     * Navigates pending tab.
     */
    public static void navigatePendingTab() {
        // Does nothing unless a last page is recorded; lastPage is cleared after the jump so it
        // runs only once.
        if (StringUtil.isBlank(lastPage)) return;
        if (currentActivity != mainActivity) {
            MyActivityManager.getInstance().finishOtherActivities(mainActivity);
            return;
        }
        // Same rule as in the push handler: the login popup is kept while a login error or
        // progress dialog is showing.
        if (windowHandler != null && (LoginManager.errorDialog == null || !LoginManager.errorDialog.isShowing())&& (LoginManager.progressDialog == null || !LoginManager.progressDialog.isShowing())) {
            windowHandler.dismissLoginOrLogoutPop();
        }
        MenuNavigation.dismissNavigation();
        if ("Quote".equals(lastPage)) {
            ModuleManager.changeMainMenuByChild(40, 0);
        } else if ("News".equals(lastPage)) {
            ModuleManager.changeMainMenuByChild(70, 0);
        } else if ("Watchlist".equals(lastPage)) {
            ModuleManager.changeMainMenuByChild(30, 0);
        } else if ("Forex".equals(lastPage)) {
            AdUtil.crazyAdShown = true;
            ModuleManager.changeMainMenuByChild(97, ForexHelper.secondTab);
        }
        lastPage = null;
    }

    /**
     * Opens the page described by the pending push jump code.
     */
    public static void handlePendingJump() {
        // Nothing to do unless a push jump code is pending; the code is cleared at the end of the
        // handling branch so each push opens only once.
        if (TextUtils.isEmpty(pendingJumpCode)) {
            return;
        }
        // "AI" is handled from any activity; every other code needs the main activity in front,
        // otherwise the other activities are finished first and nothing is opened yet.
        if ("AI".equals(pendingJumpCode) || currentActivity == mainActivity) {
            // The login/logout popup is only dismissed when neither the login error dialog nor the
            // progress dialog is showing, so a login that is still running is not interrupted.
            if (windowHandler != null && (LoginManager.errorDialog == null || !LoginManager.errorDialog.isShowing()) && (LoginManager.progressDialog == null || !LoginManager.progressDialog.isShowing())) {
                windowHandler.dismissLoginOrLogoutPop();
            }
            MenuNavigation.dismissNavigation();
            GuideManager.dismissGuide(new Handler());
            if (dialogList != null && dialogList.size() > 0) {
                // A copy is iterated and the shared list cleared first, so a dismiss callback that
                // changes dialogList cannot break the loop.
                List dialogs = new ArrayList<>(dialogList);
                dialogList.clear();
                try {
                    for (Dialog dialog : (List<Dialog>) dialogs) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Checked again because the code may have been cleared while the dialogs were being
            // dismissed above.
            if (!TextUtils.isEmpty(pendingJumpCode)) {
                if (currentFragment != null && currentFragment.keyboard != null && currentFragment.keyboard.isShowing()) {
                    currentFragment.keyboard.dismiss();
                }
                if ("AI".equals(pendingJumpCode)) {
                    AiStockHelper.openPage("watchlist");
                } else if ("001".equals(pendingJumpCode) || "003".equals(pendingJumpCode)) {
                    ipoType = 0;
                    ModuleManager.changeMainMenuByChild(80, 0);
                } else if ("700".equals(pendingJumpCode)) {
                    isJumpFromPush = true;
                    ModuleManager.changeMainMenuByChild(20, 3);
                } else if ("701".equals(pendingJumpCode)) {
                    ModuleManager.changeMainMenuByChild(93, 0);
                } else if ("702".equals(pendingJumpCode)) {
                    ModuleManager.changeMainMenuByChild(93, 1);
                } else if ("106".equals(pendingJumpCode)) {
                    ipoType = 2;
                    ModuleManager.changeMainMenuByChild(80, 6);
                } else if ("002".equals(pendingJumpCode)) {
                    ModuleManager.changeMainMenuByChild(90, 0);
                } else if ("101".equals(pendingJumpCode)) {
                    // The alert code is consumed once; an "FX_" prefix selects the forex alert
                    // path, and anything else is treated as a stock code.
                    if (!TextUtils.isEmpty(priceAlertCode)) {
                        if (priceAlertCode.startsWith("FX_")) {
                            openForexAlert(PriceAlertHelper.toForexCode(priceAlertCode));
                            priceAlertCode = null;
                        } else {
                            openStockAlert(priceAlertCode);
                            priceAlertCode = null;
                        }
                    }
                } else if ("205".equals(pendingJumpCode) || "105".equals(pendingJumpCode)) {
                    NewsHelper.isOpeningContent = true;
                    HashMap map = new HashMap<>();
                    map.put("headline", newsHeadline);
                    map.put("refid", newsRefId);
                    map.put("language", newsLanguage);
                    final ArrayList newsList = new ArrayList<>();
                    newsList.add(map);
                    // Content type 9 for code "205", 6 for "105".
                    int contentType = 6;
                    if ("205".equals(pendingJumpCode)) {
                        contentType = 9;
                    }
                    final int finalContentType = contentType;
                    if (currentFragment instanceof NewsMainFragment) {
                        final NewsMainFragment newsFragment = (NewsMainFragment) currentFragment;
                        // When an article is already open it is closed and the tab switched, and
                        // the new article is opened after 1000 ms so the tab change has time to
                        // settle.
                        if (currentFragment.childFM instanceof NewsContentFragment2) {
                            newsFragment.closeContent();
                            newsFragment.changeMenu(NewsHelper.tabAll);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newsFragment.openNewsContent(newsList, 0, false, "News_NewsContent_latest", finalContentType);
                                    NewsHelper.isOpeningContent = false;
                                }
                            }, 1000L);
                        } else {
                            newsFragment.openNewsContent(newsList, 0, false, "News_NewsContent_latest", contentType);
                            NewsHelper.isOpeningContent = false;
                        }
                    } else {
                        // When news is not the current page the main menu is switched first; the
                        // delayed task opens content only if the news fragment became current
                        // within 1000 ms, otherwise isOpeningContent stays true.
                        isJumpFromPush = true;
                        ModuleManager.changeMainMenuByChild(70, NewsHelper.tabAll);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BaseFragment fragment = currentFragment;
                                if (fragment instanceof NewsMainFragment) {
                                    ((NewsMainFragment) fragment).openNewsContent(newsList, 0, false, "News_NewsContent_latest", finalContentType);
                                    NewsHelper.isOpeningContent = false;
                                }
                            }
                        }, 1000L);
                    }
                } else if ("collection_news".equals(pendingJumpCode)) {
                    NewsHelper.isOpeningContent = true;
                    HashMap map = new HashMap<>();
                    map.put("headline", newsHeadline);
                    map.put("refid", newsRefId);
                    map.put("language", newsLanguage);
                    final ArrayList newsList = new ArrayList<>();
                    newsList.add(map);
                    int bookmarkTab = NewsHelper.bookmarkTab;
                    if (currentFragment instanceof NewsMainFragment) {
                        final NewsMainFragment newsFragment = (NewsMainFragment) currentFragment;
                        if (currentFragment.childFM instanceof NewsContentFragment2) {
                            newsFragment.closeContent();
                        }
                        // The bookmark list is already showing, so the article opens at once
                        // without a tab change or delay.
                        if (currentFragment.childFM instanceof BookmarkFragment) {
                            newsFragment.openNewsContent(newsList, 0, false, "News_NewsContent_latest", 6);
                            NewsHelper.isOpeningContent = false;
                        } else {
                            newsFragment.changeMenu(bookmarkTab);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newsFragment.openNewsContent(newsList, 0, false, "News_NewsContent_latest", 6);
                                    NewsHelper.isOpeningContent = false;
                                }
                            }, 1000L);
                        }
                    } else {
                        isJumpFromPush = true;
                        ModuleManager.changeMainMenuByChild(70, bookmarkTab);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BaseFragment fragment = currentFragment;
                                if (fragment instanceof NewsMainFragment) {
                                    ((NewsMainFragment) fragment).openNewsContent(newsList, 0, false, "News_NewsContent_latest", 6);
                                    NewsHelper.isOpeningContent = false;
                                }
                            }
                        }, 1000L);
                    }
                } else if ("104".equals(pendingJumpCode) || "103".equals(pendingJumpCode)) {
                    MainHelper.jumpToWatchlistPage();
                } else if ("Q".equals(pendingJumpCode) || "PF".equals(pendingJumpCode) || "FF".equals(pendingJumpCode) || "X".equals(pendingJumpCode)) {
                    if (currentFragment != null) {
                        // Only the home fragment named in homeFragmentName handles these codes
                        // through its own menu; from any other page a login is required before
                        // switching.
                        if (!currentFragment.getClass().getName().equals(homeFragmentName)) {
                            if (isLoggedIn) {
                                ipoType = 1;
                                ModuleManager.changeMainMenuByChild(0, 1);
                            } else {
                                showToast(getResString(StringRes2.com_talrotia_alert_lohin_first));
                            }
                        } else {
                            currentFragment.changeMenu(1);
                        }
                    }
                } else {
                    // Any remaining code is sorted by link type: 0 opens a quote, 1 a news item, 3
                    // the in-app web view, and 2 the external browser.
                    int linkType = PushLinkHelper.getLinkType(emptyPlaceholder, pushCode, pushLink, pushParam, pendingJumpCode);
                    if (linkType == 0) {
                        openQuote(pushCode);
                    } else if (linkType == 1) {
                        HashMap map = new HashMap<>();
                        map.put("hl", newsHeadline);
                        map.put("newsid", PushLinkHelper.getNewsId(pushLink));
                        final ArrayList newsList = new ArrayList<>();
                        newsList.add(map);
                        NewsHelper.isOpeningContent = true;
                        if (currentFragment instanceof NewsMainFragment) {
                            final NewsMainFragment newsFragment = (NewsMainFragment) currentFragment;
                            if (currentFragment.childFM instanceof NewsContentFragment2) {
                                newsFragment.closeContent();
                            }
                            int latestTab = NewsHelper.latestTab;
                            if (currentFragment.currentChildIndex != latestTab) {
                                newsFragment.changeMenu(latestTab);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newsFragment.openNewsContent(newsList, 0, false, "News_NewsContent_latest", 7);
                                    NewsHelper.isOpeningContent = false;
                                }
                            }, 1000L);
                        } else {
                            isJumpFromPush = true;
                            AdUtil.newsFromPush = true;
                            ModuleManager.changeMainMenuByChild(70, NewsHelper.latestTab);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BaseFragment fragment = currentFragment;
                                    if (fragment instanceof NewsMainFragment) {
                                        ((NewsMainFragment) fragment).openNewsContent(newsList, 0, false, "News_NewsContent_latest", 7);
                                        NewsHelper.isOpeningContent = false;
                                    }
                                }
                            }, 1000L);
                        }
                    } else if (linkType == 3) {
                        Intent intent = new Intent(appContext, WebViewActivity.class);
                        intent.setData(Uri.parse(pushLink));
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context, not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    } else if (linkType == 2 && !TextUtils.isEmpty(pushLink)
                            && (pushLink.startsWith("http:") || pushLink.startsWith("https:"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushLink));
                        currentActivity.startActivity(intent);
                    }
                }
                pendingJumpCode = null;
            }
            return;
        }
        MyActivityManager.getInstance().finishOtherActivities(mainActivity);
    }

    private static String menuParam = null;

    public static boolean hasLoaded = false;

    public static Integer newsTabIndex = null;

    public static String pendingJumpCode = null;
    public static String pendingStockCode;

    private static String emptyPlaceholder = "--";

    public static String lastPage = null;

    public static List dialogList = new ArrayList();

    private static String analyticsPropertyId = "UA-00000000-0";

    public static int ipoType = -1;

    /**
     * Synchronized so that concurrent callers set up the tracker only once.
     */
    private static synchronized Tracker getTracker() {
        if (analyticsTracker == null) {
            initGoogleAnalytics();
        }
        return analyticsTracker;
    }

    private static OpenTradePop openTradePop = null;

    public static TradeAPIInterface tradeApi = null;

    private static WindowHandleInterface windowHandler = null;

    public static boolean guideShown=false;

    public static boolean tradeModeEnabled = false;

    public static void showSecBaseIfMatched(String key) {
        // menuParam has the form "key|secBasePath". It is consumed only when its key matches, so a
        // non-matching call leaves it in place for a later one.
        if (!TextUtils.isEmpty(menuParam) && menuParam.contains("|")) {
            String[] _values = menuParam.split("\\|");
            if (_values != null && _values.length > 1 &&
                    !TextUtils.isEmpty(_values[0]) &&
                    _values[0].equals(key)) {
                String _secBasePathKey = _values[1];
                if (AppGlobals.getMenuCallback() != null && !TextUtils.isEmpty(_secBasePathKey)) {
                    // A secondary base that is already showing is hidden and shown again without
                    // animation; otherwise it opens animated.
                    if (AppGlobals.isSecBaseShowing()) {
                        AppGlobals.getMenuCallback().hideSecBase(false);
                        AppGlobals.getMenuCallback().showSecBase(_secBasePathKey, false);
                    } else {
                        AppGlobals.getMenuCallback().showSecBase(_secBasePathKey, true);
                    }
                }
                menuParam = null;
            }
        }
    }

    /**
     * Volley error listener that ends a pending pull-to-refresh on the page that issued the
     * request and, if no load has yet succeeded, shows the retry prompt.
     */
    public static class RefreshErrorListener implements Response.ErrorListener{

        private BaseFragment fragment;
        private RefreshContentFragment refreshFragment;
        private RefreshContentFragment childRefreshFragment;

        private boolean refreshOnError = true;
        
        public RefreshErrorListener(){
            fragment = AppGlobals.currentFragment;

            if(fragment != null){
                refreshFragment = fragment.childFM;
            }

            if(refreshFragment != null){
                childRefreshFragment = refreshFragment.child;
            }

        }
        
        /**
         * Passing false keeps the refresh reset but skips the retry prompt.
         */
        public RefreshErrorListener(boolean refreshOnError){
            
            this();
            
            this.refreshOnError= refreshOnError;
        }
        
        @Override
        public void onErrorResponse(VolleyError error) {

            // The fragment chain is read again at error time, because the one captured in the
            // constructor may be stale by the time the response arrives.
            fragment = AppGlobals.currentFragment;

            if(fragment != null){
                refreshFragment = fragment.childFM;
            }

            if(refreshFragment != null){
                childRefreshFragment = refreshFragment.child;
            }

            // The listener captured the fragment chain when it was built; these checks compare
            // class names so the refresh UI is only reset when the same child page is still on
            // screen.
            if(refreshFragment == null || fragment.childFM == null || refreshFragment.getClass().getName().equals(AppGlobals.currentFragment.childFM.getClass().getName())) {

                // The same name check one level deeper; a mismatch means the user has moved to
                // another nested page, and the error is then ignored.
                if (childRefreshFragment == null || AppGlobals.currentFragment.childFM == null || AppGlobals.currentFragment.childFM.child == null || childRefreshFragment.getClass().getName().equals(AppGlobals.currentFragment.childFM.child.getClass().getName())) {

                    // The innermost refreshing fragment takes priority; only one swipe indicator
                    // is finished per error.
                    if (childRefreshFragment != null && childRefreshFragment.swipe != null) {

                        // The isRefreshing guard stops refreshFinish(1) from running twice when
                        // several requests fail for one refresh.
                        if (childRefreshFragment.isRefreshing) {
                            childRefreshFragment.isRefreshing = false;
                            childRefreshFragment.swipe.refreshFinish(1);
                            hasLoaded = true;
                        }
                    } else if (refreshFragment != null && refreshFragment.swipe != null) {
                        if (refreshFragment.isRefreshing) {
                            refreshFragment.isRefreshing = false;
                            refreshFragment.swipe.refreshFinish(1);
                            hasLoaded = true;
                        }
                    }

                    if (refreshOnError && getRetryCallback2() != null) {
                        // hasLoaded is a static flag shared by every listener; once any swipe
                        // refresh has finished it, later errors no longer trigger the retry view.
                        if (!hasLoaded) {
                            if (fragment != null && fragment.bannerAdParent != null) {
                                // The retry view is offset by the banner ad height so the ad does
                                // not cover it; with no banner the margin is 0.
                                getRetryCallback2().setMargin(fragment.bannerAdParent.getHeight());
                            } else {
                                getRetryCallback2().setMargin(0);
                            }
                            getRetryCallback2().retry();
                        }
                    }

                }
            }
        }
    }

}
