package com.talrotia.library.android.util;

import android.content.res.Configuration;
import android.view.OrientationEventListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.res.AnimRes;
import app.res.MiscResIds;
import app.res.AttrRes;
import app.res.StringRes2;
import app.res.StyleIds;
import w3.NewsContentFragment;
import app.news2.NewsHelper;
import app.news2.NewsListFragment;
import app.news2.NewsMainFragment;
import app.floating.GaFloatingWindow;
import app.survey.SurveyPopupManager;
import android.app.Activity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Surface;
import android.widget.ImageView;
import androidx.lifecycle.MutableLiveData;
import com.talrotia.library.android.interfaces.OpenTradePop;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.RecentSearchStocks;
import com.talrotia.library.external.struct.RecentSearchStruct;
import com.talrotia.library.mq.calendar.IpoCalendarFragment;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;
import app.res.DrawableRes;
import app.res.ViewIds;
import app.marketdata.MarketDataCache;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.mq.calendar.WebViewActivity;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import app.news2.BookmarkFragment;
import app.guide.GuideManager;
import com.talrotia.library.marketquote.forex.ForexHelper;
import com.talrotia.library.marketquote.forex.ForexComparisonFragment;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.talrotia.library.mq.ai.AiStockHelper;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.mq.pricealert.AlertSettingFragment;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteTabFragment;
import datahandler.DataHandler;
import app.futures.watchlist.FutureUtil;
import app.marketdata.ChartConfig;
import app.syrimex.SyriMexHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.core.view.ViewCompat;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import app.res.LayoutRes;
import androidx.fragment.app.Fragment;
import app.format.FormatterConfig;
import java.lang.reflect.Field;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import androidx.fragment.app.FragmentManager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.mq.chart.ChartCommand;
import com.talrotia.library.mq.chart.TradePeriod;
import chart.indicator.ChartTimeUtil;

/**
 * Static helpers for the app's global state: current activity and fragments, themes,
 * shared preferences, analytics logging, deep links and text formatting.
 */
public abstract class AppGlobals {
    /**
     * Used as the identity when appsFlyerEnabled is true: getUserId returns it and
     * setFirebaseUserProperty sends it as the "app_identity" user property.
     */
    public static String customUserId;
    public static boolean featureEnabled = true;
    public static int pageSize = 15;                                       // default: 15
    /**
     * The fragment that most navigation helpers inspect and act on; setFragmentSwap(false)
     * overwrites it with detailFragment, so it is not only written by whoever shows a page.
     */
    public static BaseFragment currentFragment;
    public static int defaultPageSize = 14;
    /**
     * Keeps currentFragment while fragmentSwapped is true: setFragmentSwap(true) copies
     * currentFragment here and setFragmentSwap(false) copies it back; showDetailFragment also
     * shows this fragment.
     */
    public static BaseFragment detailFragment;
    /**
     * Set by applyActivityTheme; nearly every tag and colour helper calls obtainStyledAttributes
     * on it, so it must be non-null before they run.
     */
    public static FragmentActivity currentActivity;
    /**
     * Navigation helpers compare currentActivity with this one; when they differ, the other
     * activities are finished instead of switching menus, and the pending key is left in place.
     */
    public static FragmentActivity mainActivity;
    public static Context appContext;
    /**
     * getStockCode fills this from getSecQuoteCode when it is null and returns it instead of
     * currentStockCode while isFlagS() is true.
     */
    public static String currentLanguage;
    /**
     * getResString, getStringArray, getColorCompat and getDrawableSafe reload this from appContext
     * when their first attempt throws and it is null, then try once more.
     */
    public static Resources appResources;
    /**
     * Multiplied with scaleFactor to turn layout units into pixels; for example a corner radius of
     * 3 at scale 1.0 and density 2.0 becomes 6 px.
     */
    public static float density;
    /**
     * Created once by initGoogleAnalytics; getTracker runs that lazily, so logEvent and logScreen
     * can be called before any explicit setup.
     */
    private static Tracker analyticsTracker;
    /**
     * Set by setFirebaseUserProperty, which logEvent and logScreen call whenever this is still
     * null.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    public static boolean flag = false;
    static boolean flagN = false;
    /**
     * A one-thread pool: tasks submitted here run one at a time in submission order.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(1);
    public static int pendingIndex = -1;
    public static int maxRetries = 3;
    public static String productCode = "ET-005";
    public static String lastSymbol = null;
    /**
     * Returned by getScaleFactor and used in every size calculation here; at 1.0 sizes are just
     * the value times density.
     */
    static float scaleFactor = 1.0f;
    private static boolean flagO = false;
    /**
     * Written through setCurrentPath ("N" or "") by detectUserRegion and requestProStatus and read
     * by getCategory; resetWidgetColors acts only when it is "N".
     */
    private static String category = "";
    /**
     * An "&"-joined parameter string that updateRelatedStockParam rewrites segment by segment.
     */
    private static String lastKey = "";
    public static boolean isDebugLogging = false;
    static String newsBaseIP;
    static String region;
    private static int savedPosition;
    /**
     * Market-to-submarket map of ChartConfig values used by getMarketConfig, which fills it from
     * MarketDataCache.getGroupMap when it is null or empty.
     */
    static Map cacheMap;
    /**
     * Returned by both getRetryCallback and getRetryCallback2; RefreshErrorListener calls retry on
     * it and replaceFragment calls retryFinish before each swap.
     */
    static RetryInterface retryCallback;
    /**
     * Written by setCurrentFragment and returned by getMainFragment; showDetailFragment hides it
     * and does nothing while it is null.
     */
    static BaseFragment listFragment;

    // ======================== Defaults ========================
    public static String defaultPageId = "2700";
    public static String hkDefaultCode = "2700";
    public static String cnDefaultCode = "2700";
    public static String usDefaultCode = "2700";
    public static ArrayList historyItems = new ArrayList();
    /**
     * Written before a menu switch by openIndexLink (0 to 3), openUsStockLink and
     * handlePendingJump, so the page opened next can read it; -1 until one of them runs.
     */
    public static int ipoType = -1;
    /**
     * updateRefreshVisibility stores View.VISIBLE or View.GONE here whenever the dashboard is not
     * the current fragment.
     */
    public static Integer newsTabIndex = null;
    /**
     * One of "Quote", "News", "Watchlist" or "Forex", consumed and cleared by navigatePendingTab;
     * other values are cleared without navigating.
     */
    public static String lastPage = null;
    public static String currentKey2 = "";

    /**
     * Joins two values as "a  -  b", showing "- -" for an empty side; only when both are empty is
     * "" returned. Example: ("10", null) gives "10  -  - -".
     */
    public static String formatPairText(String s, String s1) {
        boolean s1Empty = TextUtils.isEmpty(s);
        boolean s2Empty = TextUtils.isEmpty(s1);
        if (s1Empty && s2Empty) {
            return "";
        }
        return "" + (TextUtils.isEmpty(s) ? "- -" : s) + "  -  " + (TextUtils.isEmpty(s1) ? "- -" : s1);
    }

    /**
     * Handles "finance|index|<sub>" links: global sets ipoType 2, china 1, msci 3, local or any
     * other or missing segment 0, then main menu 80 opens at child 0. Example:
     * "finance|index|msci" gives ipoType 3. Links with another prefix are ignored.
     */
    public static void openIndexLink(String link) {
        if (!TextUtils.isEmpty(link) && link.startsWith("finance|index")) {
            String[] split = link.split("\\|");
            // Reset first so that a link with no third segment, or an unknown one, lands on the
            // local sub-market.
            ipoType = 0;
            if (split.length > 2) {
                switch (split[2]) {
                    case "global":
                        ipoType = 2;
                        break;
                    case "china":
                        ipoType = 1;
                        break;
                    case "msci":
                        ipoType = 3;
                        break;
                    case "local":
                        ipoType = 0;
                        break;
                }
            }
            // While fragments are swapped the secondary base is hidden first; the menu callback is
            // dereferenced here, so setMenuChangeCallback must have run.
            if (isFlagS()) {
                AppGlobals.getMenuCallback().hideSecBase(true);
            }
            ModuleManager.changeMainMenuByChild(80, 0);
        }
    }


    /**
     * A null view is ignored, so tag builders can pass a view that may not exist.
     */
    public static void setBackgroundSafe(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        view.setBackground(drawable);
    }

    /**
     * Null until setMenuChangeCallback has stored a callback.
     */
    public static MenuChangeCallBack getMenuCallback() {
        return menuChangeCallback;
    }

    /**
     * Builds a hidden rounded tag that turns visible when the day's low is below the one-month low
     * or the 52-week low. flags[0] true picks the long one-month text, flags[1] true picks 12 sp
     * over 9 sp. The tag is returned even when hidden, so callers check its visibility.
     */
    static TransTextView buildLowPriceTag(PorDataStruct porData, boolean... flags) {
        // The eight attributes are read by position: 0-3 are text colours (52-week high, 52-week
        // low, month high, month low) and 4-7 the matching backgrounds.
        TypedArray array = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_52wh_text,
                AttrRes.com_talrotia_52wl_text,
                AttrRes.com_talrotia_1mh_text,
                AttrRes.com_talrotia_1ml_text,
                AttrRes.com_talrotia_52wh_bg,
                AttrRes.com_talrotia_52wl_bg,
                AttrRes.com_talrotia_1mh_bg,
                AttrRes.com_talrotia_1ml_bg});
        int wh52_text = array.getColor(0, -1);
        int wl52_text = array.getColor(1, -1);
        int mh_text = array.getColor(2, -1);
        int ml_text = array.getColor(3, -1);
        int wh52_bg = array.getColor(4, -1);
        int wl52_bg = array.getColor(5, -1);
        int mh_bg = array.getColor(6, -1);
        int ml_bg = array.getColor(7, -1);
        // The TypedArray is recycled as soon as all eight colours are copied out; no reads may
        // follow this line.
        array.recycle();
        GradientDrawable p = new GradientDrawable();
        p.setCornerRadius(5);
        // Radius scales with the display: at scaleFactor 1.0 and density 3.0 it is 9 px, and this
        // call replaces the value set on the line before.
        p.setCornerRadius(3 * getScaleFactor() * density);
        TransTextView lowTextView = new TransTextView(currentActivity, null);
        if (flags != null && flags.length > 1 && flags[1]) {
            lowTextView.setTextSize(12);
        } else {
            lowTextView.setTextSize(9);
        }
        lowTextView.setPadding(6, 3, 6, 3);
        lowTextView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Right margin of 2 units, scaled the same way, e.g. 6 px at density 3.0.
        params.rightMargin = (int) (getScaleFactor() * 2 * density);
        lowTextView.setLayoutParams(params);
        double last = StringUtil.parseDoubleSafe(porData.getLow());
        // A negative parsed low returns the tag still hidden, without comparing against either
        // range low.
        if (last < 0) {
            return lowTextView;
        }
        double mlow = StringUtil.parseDoubleSafe(porData.getMthLow());
        double ylow = StringUtil.parseDoubleSafe(porData.getWkLow52());

        // The colour slot depends on the up/down setting: under RED_UP the month-high and
        // 52-week-high colours are used for these low tags, otherwise the low colours. Both checks
        // run in order, so when the low breaks both ranges the 52-week text and colours replace
        // the month ones. Example: low 9, month low 10, 52-week low 9.5 ends with the 52-week tag.
        if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
            // Only a non-negative month low is compared; with a negative one the month check is
            // skipped.
            if (mlow >= 0 && last < mlow) {
                lowTextView.setTextColor(mh_text);
                p.setColor(mh_bg);
                setBackgroundSafe(lowTextView, p);
                lowTextView.setText(flags != null && flags.length > 0 && flags[0] ? AppGlobals.getResString(StringRes2.com_talrotia_fid_onemthlow) : AppGlobals.getResString(StringRes2.com_talrotia_fid_onemthlow_short));
                lowTextView.setVisibility(View.VISIBLE);
            }
            // Runs after the month check and writes over its text and colours on the same view and
            // drawable.
            if (ylow >= 0 && last < ylow) {
                lowTextView.setTextColor(wh52_text);
                p.setColor(wh52_bg);
                setBackgroundSafe(lowTextView, p);
                lowTextView.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_nlow_short));
                lowTextView.setVisibility(View.VISIBLE);
            }


        } else {
            if (mlow >= 0 && last < mlow) {
                lowTextView.setTextColor(ml_text);
                p.setColor(ml_bg);
                setBackgroundSafe(lowTextView, p);
                lowTextView.setText(flags != null && flags.length > 0 && flags[0] ? AppGlobals.getResString(StringRes2.com_talrotia_fid_onemthlow) : AppGlobals.getResString(StringRes2.com_talrotia_fid_onemthlow_short));
                lowTextView.setVisibility(View.VISIBLE);
            }
            if (ylow >= 0 && last < ylow) {
                lowTextView.setTextColor(wl52_text);
                p.setColor(wl52_bg);
                setBackgroundSafe(lowTextView, p);
                lowTextView.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_nlow_short));
                lowTextView.setVisibility(View.VISIBLE);
            }
        }
        return lowTextView;
    }

    private static BaseFragment lastFragment;

    /**
     * Stores the fragment later returned by getPrimaryFragment.
     */
    public static void setQuoteFragment(BaseFragment fragment) {
        AppGlobals.lastFragment = fragment;
    }


    /**
     * Returns the news category alias when a news list is the child of the news page, the pending
     * news reference when an article is shown on the event tab, and null in every other case,
     * including any non-news current fragment.
     */
    public static String getCurrentChildCode() {
        String code = null;
        if (currentFragment instanceof NewsMainFragment) {
            NewsMainFragment main = (NewsMainFragment) currentFragment;
            if (main.childFM instanceof NewsListFragment) {
                NewsListFragment list = (NewsListFragment) main.childFM;
                code = list.catAlias;
            } else if (main.childFM instanceof NewsContentFragment) {
                NewsContentFragment content = (NewsContentFragment) main.childFM;
                if (main.currentChildIndex == NewsHelper.tabEvent) {
                    code = content.pendingNewsRef;
                }
            }
        }
        return code;
    }

    /**
     * Colours a label and a value view by comparing l with nl and then mthl through
     * compareValues(false, ...); the first match wins, so the 52-week label takes precedence over
     * the one-month label. An empty l restores both default colours, and a null view leaves
     * everything unchanged.
     */
    public static void applyLowColors(TransTextView textView, int defaultStr, TransTextView tv, String l, String nl, String mthl, int defaultTextColor, int defaultMain) {
        if (textView != null && tv != null) {
            if (TextUtils.isEmpty(l)) {
                textView.setTextColor(defaultTextColor);
                tv.setTextColor(defaultMain);
                return;
            } else if (StringUtil.compareValues(false, l, nl)) {
                int color = getUpDownColor(false);
                tv.setTextColor(color);
                setTextWithColor(textView, StringRes2.com_talrotia_fid_nlow_short, color);
            } else if (StringUtil.compareValues(false, l, mthl)) {
                int color = getUpDownColor(false);
                tv.setTextColor(color);
                setTextWithColor(textView, StringRes2.com_talrotia_fid_onemthlow_short, color);
            } else {
                tv.setTextColor(defaultMain);
                setTextWithColor(textView, defaultStr, defaultTextColor);
            }
        }
    }

    /**
     * With no flag or a false first flag the classic theme is applied; with widget[0] true a blank
     * theme is picked, dark when isConnected is true, using the _26 variants only on API 26. The
     * activity is recorded as currentActivity in every non-null case, so this must run before
     * helpers read theme attributes.
     */
    public static void applyActivityTheme(FragmentActivity activity, boolean... widget) {
        if (activity == null) {
            return;
        }
        if (widget == null || widget.length <= 0 || !widget[0]) {
            activity.setTheme(StyleIds.Theme_Classic);
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                activity.setTheme(isConnected ? StyleIds.Blank_Theme_Dark_26 : StyleIds.Blank_Theme_Classic_26);
            } else {
                activity.setTheme(isConnected ? StyleIds.Blank_Theme_Dark : StyleIds.Blank_Theme_Classic);
            }
        }
        currentActivity = activity;
    }

    /**
     * The "newsModuleLanguage" preference file, opened on the first getNewsPreferences call;
     * appContext must already be set then.
     */
    private static SharedPreferences chartPrefs;

    public static SharedPreferences getNewsPreferences() {
        if (chartPrefs == null) {
            chartPrefs = appContext.getSharedPreferences("newsModuleLanguage", Context.MODE_PRIVATE);
        }
        return chartPrefs;
    }

    /**
     * Read by getNewsHeadline and put into the article map by openNewsLink, as "hl" for event
     * articles and "headline" otherwise.
     */
    static String cachedRegion;
    private static String cachedLabel;

    /**
     * Handles "finance|news|<tab>[|<code>]": news, topicnews, commentary, rumours and brokerreport
     * pick the matching NewsHelper tab (anything else 0), and topicnews also marks
     * AdUtil.launchAdShown. Main menu 70 opens on that tab; when a code follows, the article is
     * opened after a 1000 ms delay.
     */
    public static void openNewsLink(String link) {
        if (!TextUtils.isEmpty(link) && link.startsWith("finance|news")) {
            String[] split = link.split("\\|");
            int t = 0;
            String code = null;
            if (split.length >= 3) {
                switch (split[2]) {
                    case "news":
                        t = NewsHelper.tabAll;
                        break;
                    case "topicnews":
                        t = NewsHelper.tabEvent;
                        AdUtil.launchAdShown = true;
                        break;
                    case "commentary":
                        t = NewsHelper.tabLatest;
                        break;
                    case "rumours":
                        t = NewsHelper.tabHot;
                        break;
                    case "brokerreport":
                        t = NewsHelper.tabRecommend;
                        break;
                }

                if (split.length > 3) {
                    code = split[3];
                }
            }
            if (isFlagS()) {
                AppGlobals.getMenuCallback().hideSecBase(true);
            }
            // Marks that a news switch is under way before changeMainMenuByChild runs.
            hasNewsSync = true;
            ModuleManager.changeMainMenuByChild(70, t);
            if (!TextUtils.isEmpty(code)) {
                NewsHelper.refreshing = true;
                final int finalTab = t;
                HashMap map = new HashMap();
                // Event-tab articles are keyed by "newsid" with "hl"; other tabs use "refid",
                // "headline" and useNewsID true. The delayed call passes content type 7 for the
                // event tab and 6 otherwise.
                if (t == NewsHelper.tabEvent) {
                    map.put("hl", cachedRegion);
                    map.put("newsid", code);
                } else {
                    map.put("refid", code);
                    map.put("headline", cachedRegion);
                    map.put("useNewsID", true);
                }
                final ArrayList current = new ArrayList();
                current.add(map);
                // new Handler() binds to the calling thread's looper, so this link handler must
                // run on a thread with a looper, normally the main thread.
                Handler handler = new Handler();
                // The task checks currentFragment only after 1000 ms, so the menu switch above has
                // that long to install the news page; if the news page is not current then,
                // nothing opens and NewsHelper.refreshing stays true.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (currentFragment instanceof NewsMainFragment) {
                            NewsMainFragment main = (NewsMainFragment) currentFragment;
                            main.showNewsDetail(current, 0, false, "News_NewsContent_latest", finalTab == NewsHelper.tabEvent ? 7 : 6);
                            NewsHelper.refreshing = false;
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * On the dashboard the refresh control is shown in manual update mode (HAND) or when update is
     * true, and hidden otherwise; on any other page the same visibility constant is stored in
     * newsTabIndex instead.
     */
    public static void updateRefreshVisibility(boolean update) {
        if (currentFragment != null && currentFragment instanceof DashBoardMianFM) {
            if (currentFragment.refresh != null) {
                currentFragment.refresh.setVisibility(SettingHelper.updateType == SettingHelper.HAND || update ? View.VISIBLE : View.GONE);
            }
        } else {
            newsTabIndex = SettingHelper.updateType == SettingHelper.HAND || update ? View.VISIBLE : View.GONE;
        }
    }

    /**
     * Floors the clock to the start of the current hour in milliseconds before encrypting, so
     * every call within one clock hour yields the same text. Example: 1,700,000,123,456 ms becomes
     * 1,700,000,123 s, then 472,222 h, then 1,699,999,200,000.
     */
    public static String buildEncryptedTimestamp() {
        String currentTimeMillis = System.currentTimeMillis() / 1000L / 3600L * 3600000L + "";
        return AESUtil2.INSTANCE.encrypt(currentTimeMillis, AESUtil2.KeySize.B128, AESUtil2.Mode.CBC, "REPLACE_WITH_KEY", "REPLACE_WITH_KEY");
    }

    /**
     * Handles "finance|quote|<code>" and "finance|chart|<code>": the code is normalised to a
     * market-prefixed form, checked, then opened on the quote page or as a chart at interval "I5".
     */
    public static void openQuoteLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (!link.startsWith("finance|quote") && !link.startsWith("finance|chart")) {
            return;
        }
        String type = null;
        String code = null;
        String[] split = link.split("\\|");
        // Fewer than three segments leave code null, and the empty check below returns.
        if (split.length > 2) {
            code = split[2];
            type = split[1];
        }

        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Numeric codes shorter than six characters lose leading zeros, e.g. "00700" becomes
        // "700".
        if (StringUtil.isNumeric(code) && code.length() < 6) {
            code = "" + StringUtil.parseIntSafe(code);
        }

        // Market 0 re-parses the code as an integer, markets 1, 2 and 3 add the SH., SZ. or US.
        // prefix when missing. Example: a six-digit code classed as 1 becomes "SH." plus the code.
        int market = AppGlobals.getStockType(code);
        if (market == 0) {
            code = "" + StringUtil.parseIntSafe(code);
        } else if (market == 1) {
            if (!code.startsWith("SH.")) {
                code = "SH." + code;
            }
        } else if (market == 2) {
            if (!code.startsWith("SZ.")) {
                code = "SZ." + code;
            }
        } else if (market == 3) {
            if (!code.startsWith("US.")) {
                code = "US." + code;
            }
        }

        // The prefixed code is classified again; -1 shows the invalid-code toast and opens
        // nothing.
        if (getStockType(code) == -1) {
            showToast(getResString(StringRes2.com_talrotia_Invalid_stockcode));
            return;
        }

        // type is non-null here because a non-empty code implies at least three segments; a type
        // that merely starts with quote or chart, such as "quotes", matches no case and does
        // nothing.
        switch (type) {
            case "quote":
                navigateToQuote(code);
                break;
            case "chart":
                openChart(currentActivity, code, "I5");
                break;
        }

    }

    public static void setPendingLink(String code) {
        cachedLabel = code;
    }

    static RetryInterface getRetryCallback2() {
        return retryCallback;
    }

    /**
     * Same joining as formatPairText, except that two empty values give "- -" for category 1 and
     * "- -  -  - -" for any other category.
     */
    public static String formatPairWithDefault(String s, String s1, int category) {
        boolean s1Empty = TextUtils.isEmpty(s);
        boolean s2Empty = TextUtils.isEmpty(s1);
        if (s1Empty && s2Empty) {
            return category == 1 ? "- -" :  "- -  -  - -";
        }
        return "" + (TextUtils.isEmpty(s) ? "- -" : s) + "  -  " + (TextUtils.isEmpty(s1) ? "- -" : s1);
    }

    /**
     * Handles "finance|us_stock[|<sub>]": only "chinese_capital" sets ipoType 0 and opens child 1
     * of main menu 93; any other case opens child 0 and leaves ipoType unchanged.
     */
    public static void openUsStockLink(String link) {
        if (!TextUtils.isEmpty(link) && link.startsWith("finance|us_stock")) {
            String[] split = link.split("\\|");
            int page = 0;
            if (split.length > 2) {
                switch (split[2]) {
                    case "chinese_capital":
                        ipoType = 0;
                        page = 1;
                        break;
                }

            }
            if (isFlagS()) {
                AppGlobals.getMenuCallback().hideSecBase(true);
            }
            ModuleManager.changeMainMenuByChild(93, page);
        }
    }

    /**
     * Sizes the dialog window against the default display: more than limit items set height to
     * screen height times scrollSizePercentage, otherwise wrap content, and width is screen width
     * times defaultSizePercentage. Example: a 2000 px high screen with 0.6 gives 1200 px. A null
     * list returns before the dialog is touched.
     */
    public static void resizeDialog(List list, int limit, double scrollSizePercentage, double defaultSizePercentage, AlertDialog dialog) {
        if (list == null)
            return;

        WindowManager w = currentActivity.getWindowManager();
        Display d = w.getDefaultDisplay();

        // Get Dimensions
        Point point = new Point();
        d.getSize(point);
        int width = point.x;
        int height = point.y;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        if (list.size() > limit) {
            layoutParams.height = (int) (height * scrollSizePercentage);
        }
        if (list.size() <= limit) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        layoutParams.width = (int) (width * defaultSizePercentage);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        // Clearing the window background and decor padding lets the content span exactly the
        // computed width.
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }

    static SharedPreferences generalPreferences;

    /**
     * Opens the "PrefAll" file on first use; getSecQuoteCode reads the cached field directly and
     * falls back to "1" until this has run once.
     */
    public static SharedPreferences getGeneralPreferences() {
        if (generalPreferences == null) {
            generalPreferences = appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        }
        return generalPreferences;
    }

    /**
     * The only writer of category apart from detectUserRegion; getCategory and resetWidgetColors
     * read the value.
     */
    static void setCurrentPath(String category) {
        AppGlobals.category = category;
    }

    static String emptyPlaceholder = "--";

    /**
     * Splits width among three bars in proportion to l1, l2 and l3. Each non-zero bar gets at
     * least buffer pixels per digit of its count, a zero count hides its bar, and the largest
     * count takes the remaining width so the three add up to width. Example at density 2 and scale
     * 1 (buffer 20): counts 990, 9, 1 and width 300 give 20 and 20 for the small bars and 260 for
     * the first.
     */
    public static void layoutProportionBars(TransTextView textView1, TransTextView textView2, TransTextView textView3, long l1, long l2, long l3, float width) {
        if (textView1 == null || textView2 == null || textView3 == null)
            return;

        textView1.setIsPost(false);
        textView2.setIsPost(false);
        textView3.setIsPost(false);

        // add padding buffer long/short
        int buffer = (int) (10 * density * scaleFactor);

        boolean setW1 = false;
        boolean setW2 = false;
        boolean setW3 = false;

        // The sum of the counts, not a pixel width; with all counts zero every bar is hidden,
        // since each zero count yields width 0.
        long totalWidth = l1 + l2 + l3;

        // Ties go to the earlier bar: l1 wins ties with both others, and l2 wins a tie with l3.
        if (l1 >= l2 && l1 >= l3) {
            // greatest
            setW1 = true;
        } else if (l2 >= l1 && l2 >= l3) {
            // greatest
            setW2 = true;
        } else {
            // greatest
            setW3 = true;
        }

        int w1 = (int) ((double) l1 / (double) totalWidth * (width));
        int minWidth1 = buffer * ("" + l1).length(); // wrap content impl.
        // A zero count gives width 0 regardless of the minimum; otherwise the larger of the
        // proportional and minimum widths is used.
        w1 = (int) l1 == 0 ? 0 : w1 > minWidth1 ? w1 : minWidth1;

        int w2 = (int) ((double) l2 / (double) totalWidth * (width));
        int minWidth2 = buffer * ("" + l2).length(); // wrap content impl.
        w2 = (int) l2 == 0 ? 0 : w2 > minWidth2 ? w2 : minWidth2;

        int w3 = (int) ((double) l3 / (double) totalWidth * (width));
        int minWidth3 = buffer * ("" + l3).length(); // wrap content impl.
        w3 = (int) l3 == 0 ? 0 : w3 > minWidth3 ? w3 : minWidth3;

        if (w1 == 0)
            textView1.setVisibility(View.GONE);
        else
            textView1.setVisibility(View.VISIBLE);
        if (w2 == 0)
            textView2.setVisibility(View.GONE);
        else
            textView2.setVisibility(View.VISIBLE);
        if (w3 == 0)
            textView3.setVisibility(View.GONE);
        else
            textView3.setVisibility(View.VISIBLE);

        // Only the largest bar absorbs rounding and minimum-width adjustments, so the smaller bars
        // keep their computed widths exactly.
        if (setW1) {
            // resize
            textView1.resizeOrHide((int) width - w2 - w3, RelativeLayout.LayoutParams.MATCH_PARENT);
            textView2.resizeOrHide(w2, RelativeLayout.LayoutParams.MATCH_PARENT);
            textView3.resizeOrHide(w3, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else if (setW2) {
            // resize
            textView2.resizeOrHide((int) width - w1 - w3, RelativeLayout.LayoutParams.MATCH_PARENT);

            textView1.resizeOrHide(w1, RelativeLayout.LayoutParams.MATCH_PARENT);
            textView3.resizeOrHide(w3, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else if (setW3) {
            // resize
            textView3.resizeOrHide((int) width - w1 - w2, RelativeLayout.LayoutParams.MATCH_PARENT);
            textView1.resizeOrHide(w1, RelativeLayout.LayoutParams.MATCH_PARENT);
            textView2.resizeOrHide(w2, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        // The middle bar gets a fixed grey background here, and all three texts are set to white
        // and to their raw counts.
        textView2.setBackgroundColor(Color.rgb(214, 222, 228));// D6DEE4
        textView2.setTextColor(Color.WHITE);
        textView1.setTextColor(Color.WHITE);
        textView3.setTextColor(Color.WHITE);
        textView1.setText(l1 + "");
        textView2.setText(l2 + "");
        textView3.setText(l3 + "");
    }


    /**
     * Sends one event to Google Analytics and Firebase, unless the login level is 1, in which case
     * nothing is logged. The label gets the "AF_" prefix when appsFlyerEnabled is true, and the
     * final label is also passed to the survey popup manager.
     */
    public static void logEvent(String cat, String eventAndLabel) {
        if (LoginState.getLoginLevel() == 1)
            return;

        String name = "";
        if (appsFlyerEnabled) {
            name = "AF_";
        }
        eventAndLabel = name + eventAndLabel;

        // With debug logging on and the floating window open, the event is inserted at the front
        // so the newest entry is listed first.
        if (GaFloatingWindow.gaAdapter != null && isDebugLogging) {
            GaFloatingWindow.gaItems.add(0, "Event: " + eventAndLabel);
            GaFloatingWindow.gaAdapter.setItems(GaFloatingWindow.gaItems);
        }

        // getTracker creates the tracker on first use; its result only decides whether the hit is
        // sent.
        Tracker tracer = getTracker();
        if (tracer != null) {
            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory(cat).setAction(eventAndLabel).build());
        }
        // Creating the Firebase instance here also sets the "app_identity" user property before
        // the first event.
        if (firebaseAnalytics == null) {
            setFirebaseUserProperty();
        }
        if (firebaseAnalytics != null) {
            // The category goes into ITEM_ID and the prefixed label into ITEM_NAME of a
            // SELECT_CONTENT event.
            Bundle b = new Bundle();
            b.putString(FirebaseAnalytics.Param.ITEM_ID, cat);
            b.putString(FirebaseAnalytics.Param.ITEM_NAME, eventAndLabel);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);

        }

        SurveyPopupManager.popGaSurveyNow(eventAndLabel);
    }

    /**
     * Starts the second region lookup through requestProStatus; detectUserRegion calls this when
     * its own lookup fails.
     */
    static void resetMainState() {

        requestProStatus();
    }

    private static SharedPreferences popupPrefs;

    /**
     * Opens the "PrefPriceAlert" file on first use.
     */
    public static SharedPreferences getPriceAlertPreferences() {
        if (popupPrefs == null) {
            popupPrefs = appContext.getSharedPreferences("PrefPriceAlert", Context.MODE_PRIVATE);
        }
        return popupPrefs;
    }


    /**
     * Leaves swap mode first, which restores currentFragment from detailFragment, then shows
     * detailFragment and hides listFragment in one transaction, optionally sliding in from the
     * right. Nothing happens while listFragment is null, and exceptions are printed.
     */
    public static void showDetailFragment(boolean push) {
        try {
            setFragmentSwap(false);
            if (listFragment != null) {
                FragmentTransaction transaction = currentActivity.getSupportFragmentManager().beginTransaction();
                if (push) {
                    transaction.setCustomAnimations(AnimRes.push_right_in, AnimRes.push_right_out);
                }
                transaction.show(detailFragment);
                transaction.hide(listFragment);
                // commitAllowingStateLoss does not throw after the activity has saved its state,
                // at the cost of the change possibly being lost on restore.
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * record the event of Ga
     *
     * @param screenName the name for the screen
     */
    public static void logScreen(String screenName) {
        // At login level 1 no screen view is logged anywhere.
        if (LoginState.getLoginLevel() == 1)
            return;
        String name = "";
        if (AppGlobals.appsFlyerEnabled) {
            name = "AF_";
        }
        screenName = name + screenName;

        if (GaFloatingWindow.gaAdapter != null && isDebugLogging) {
            GaFloatingWindow.gaItems.add(0, "Screen: " + screenName);
            GaFloatingWindow.gaAdapter.setItems(GaFloatingWindow.gaItems);
        }

        // The screen name is set only for this hit and cleared right after, so later event hits on
        // the same tracker do not carry it.
        Tracker tracker = getTracker();
        if (tracker != null) {
            analyticsTracker.setScreenName(screenName);
            analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
            analyticsTracker.setScreenName(null);
        }
        if (AppGlobals.firebaseAnalytics == null) {
            setFirebaseUserProperty();
        }
        if (AppGlobals.firebaseAnalytics != null) {
            // Firebase receives the prefixed name against currentActivity.
            AppGlobals.firebaseAnalytics.setCurrentScreen(currentActivity, screenName, null);
        }

        // The survey counter is given the prefixed name, the same text that was logged.
        SurveyPopupManager.countGaEvent(screenName);
    }

    /**
     * Re-runs the widget colour reset after a region decision.
     */
    static void resetTabState() {
        resetWidgetColors();
    }

    public static String getNewsHeadline() {
        return cachedRegion;
    }

    /**
     * Focuses the field while keeping the soft keyboard down: the window is set to always hide
     * input, then both setSoftInputShownOnFocus and setShowSoftInputOnFocus(false) are tried
     * through reflection. A method the platform lacks throws and is ignored. A null field returns
     * before anything changes.
     */
    public static void hideSoftKeyboardInput(EditText searchText) {
        if (searchText == null) {
            return;
        }

        searchText.requestFocus();
        currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try {
            Method mSet = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
            mSet.setAccessible(true);
            mSet.invoke(searchText, false);
        } catch (Exception e) {
            // ignore
        }
        try {
            Method mSet = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            mSet.setAccessible(true);
            mSet.invoke(searchText, false);
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Replaces every segment of lastKey that contains "type=RELATEDSTOCK" with "type=RELATEDSTOCK"
     * plus item and rejoins with "&" after each segment. Example: "a=1&type=RELATEDSTOCK5" with
     * item "9" becomes "a=1&type=RELATEDSTOCK9&".
     */
    public static void updateRelatedStockParam(String item) {
        String[] param = lastKey.split("&");
        for (int i = 0; i < param.length; i++) {
            if (param[i].contains("type=RELATEDSTOCK")) {
                param[i] = "type=RELATEDSTOCK" + item;
            }
        }
        String res = "";
        // The trailing "&" does not accumulate, because split drops trailing empty strings on the
        // next call.
        for (int i = 0; i < param.length; i++) {
            res += param[i] + "&";
        }
        lastKey = res;
    }

    /**
     * isIndexDelayed returns false while this is true, whatever the login state.
     */
    public static void setForceRefresh(boolean forceRefresh) {
        flagN = forceRefresh;
    }

    private static MenuChangeCallBack menuChangeCallback = null;
	public static boolean isFirstLaunch = true;
	/**
	 * Chooses between the dark and classic blank themes in applyActivityTheme.
	 */
	public static boolean isConnected = false;
	public static boolean isPhone;
	/**
	 * Market type of the current code as given by getStockType or refreshStockMarket; written by
	 * getStockCode, refreshStockMarket and setLayoutValue.
	 */
	static int cachedIndexValue = 0;
	public static Vector pendingItems;
	private static String cachedCountry;
	private static RecentSearchStocks recentSearchStocks;
	static String cachedSessionId;
	public static String currentStockCode;
	private static GoogleAnalytics googleAnalytics;
	/**
	 * Kept in a static field because SharedPreferences holds its change listeners only weakly;
	 * without this reference the opt-out listener could be collected.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener trackingPrefListener;
	public static int selectedIndex = -1;
	public static String currentPeriod = "0";
    public static String defaultType = "D";
    static RefreshContentFragment refreshFragment;
	public static boolean flagA = false;
	public static boolean isTablet = false;
	public static boolean chartModeFlag = false;

    private static String launchActivityName = null;
	private static String currentKey = null;
	/**
	 * Set by updateLandscapeState from the display rotation alone, not from the device's natural
	 * orientation.
	 */
	private static boolean landscapeLocked = false;
	/**
	 * "N" or "Y" once a region lookup has decided; "" until then.
	 */
	public static String overseasFlag = "";
    /**
     * A "key|path" pair consumed by showSecBaseIfMatched once its key matches.
     */
    public static String menuParam = null;
    public static boolean hasLoaded = false;
    /**
     * First column of the keyword resource, index-aligned with itemList and keywordThirdColumn.
     */
    private static List indexCodes;
    /**
     * Third column of the keyword resource; getKeywordValue returns entries from this list.
     */
    private static List keywordThirdColumn;
    /**
     * Holds the Name values of the stocklisthk resource, index-aligned with futuresCodes, and is
     * searched by getHkStockCode.
     */
    private static List forexCodes;
    public static String pendingJumpCode = null;
    /**
     * Holds the Code values of the stocklisthk resource, at the same positions as the names in
     * forexCodes.
     */
    private static List futuresCodes;
    /**
     * Names from stocklistcn, at the same positions as the codes in cnStockCodes.
     */
    private static List cnStockNames;
    private static List cnStockCodes;
    /**
     * Replaced by setTrackingId; only the value present when the tracker is first created is used.
     */
    private static String analyticsPropertyId = "UA-00000000-0";
    static OpenTradePop openTradePop = null;
	public static boolean isCompact = false;
	public static int errorResourceId = DrawableRes.com_talrotia_guide_feature_new_quote_animation_01_error;


	/**
	 * In swipe-back mode the code comes from the current SwipeBackActivity, if it is one.
	 * Otherwise currentLanguage and currentStockCode are filled lazily, and the one chosen by
	 * isFlagS() is returned after its market type is stored in cachedIndexValue.
	 */
	public static String getStockCode() {
     	if (RevampUtils.swipeBackEnabled) {
            FragmentActivity activity = currentActivity;
            if (activity instanceof SwipeBackActivity) {
                return ((SwipeBackActivity) activity).quoteCode;
            }
        }

		if (currentLanguage == null)
			currentLanguage = getSecQuoteCode();
		if (currentStockCode == null)
			currentStockCode = WatchlistStore.getSearchCode();
		cachedIndexValue = getStockType(isFlagS() ? currentLanguage : currentStockCode);
		return isFlagS() ? currentLanguage : currentStockCode;
	}

    /**
     * Reloads the search code and classifies it by prefix only: "SH" gives 1, "SZ" gives 2,
     * anything else 0. Example: "SZ.000001" gives 2, even where getStockType would decide
     * differently.
     */
    public static void refreshStockMarket() {
        currentStockCode = WatchlistStore.getSearchCode();
        if (currentStockCode.startsWith("SH")) {
            cachedIndexValue = 1;
        } else if (currentStockCode.startsWith("SZ")) {
            cachedIndexValue = 2;
        } else {
            cachedIndexValue = 0;
        }
    }

	/**
	 * Stores the value that isFlagO returns.
	 */
	public static void setHidden(boolean b) {
		flagO = b;
	}

	/**
	 * Sets the view's text to the given string resource and its text color.
	 */
	public static void setTextWithColor(TransTextView tView, int flag, int color) {
		if (tView != null) {
			tView.setTextColor(color);
			tView.setText("");
			tView.setText(getResString(flag));
		}
	}

	/**
	 * Creates the recent-search store on first use, then looks the code up in it.
	 */
	public static RecentSearchStruct getRecentSearchStock(String stockCode) {
		if (recentSearchStocks == null)
			recentSearchStocks = new RecentSearchStocks();
		return recentSearchStocks.findByCode(stockCode);
	}

	/**
	 * Reads the stocklistcn raw resource as a JSON array of objects and appends each "Code" and
	 * "Name" value (keys matched ignoring case, values trimmed) to fresh lists. The two lists line
	 * up by position only when every object has both keys; getChinaStockCode relies on that.
	 */
	public static void loadChinaStockList(Context context) {
		cnStockCodes = new ArrayList();
		cnStockNames = new ArrayList();
		try {
			if (!cnStockCodes.isEmpty()) {
				cnStockCodes.clear();
			}
			if (!cnStockNames.isEmpty()) {
				cnStockNames.clear();
			}

			try (InputStream is_codes = context.getResources().openRawResource(MiscResIds.stocklistcn)) {
			byte[] buffer2 = new byte[is_codes.available()];
			while (is_codes.read(buffer2) != -1) {
				// Each successful read parses the buffer's whole content as the JSON array.
				String jsonString = new String(buffer2);
				JSONArray jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Iterator<String> keys = jsonObject.keys();
					while (keys.hasNext()) {
						String obj = keys.next();
						if ("Code".equalsIgnoreCase(obj)) {
							cnStockCodes.add(jsonObject.get(obj).toString().trim());
						}
						if ("Name".equalsIgnoreCase(obj)) {
							cnStockNames.add(jsonObject.get(obj).toString().trim());
						}
					}
				}
			}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception jsonEx) {
			jsonEx.printStackTrace();
		}

	}

    /**
     * navigateToSavedTab consumes this key and clears it again.
     */
    public static void setSelectedPage(String key) {
        currentKey = key;
    }

    /**
     * 1=SH, 2=SZ, -1=other market code or a stock code that is not six characters long.
     * Without a market code the type comes from the stock code.
     */
    public static int getMarketType(String stockCode, String marketCode) {
        int result = -1;
        if (!TextUtils.isEmpty(stockCode) && stockCode.length() == 6) {
            if (!TextUtils.isEmpty(marketCode)) {
                // Example: ("600000", "SZ") gives 2, ("600000", "") falls back to getStockType,
                // and a five-character code gives -1 whatever the market.
                switch (marketCode) {
                    case "深股":
                    case "SZ":
                        result = 2;
                        break;
                    case "沪股":
                    case "滬股":
                    case "SH":
                        result = 1;
                        break;
                    default:
                        result = -1;
                        break;
                }
            } else {
                result = getStockType(stockCode);
            }
        }
        return result;
    }

    public static RefreshContentFragment getRefreshFragment() {
        return refreshFragment;
    }

    /**
     * Same parsing as loadChinaStockList but for the stocklisthk resource: "Code" values go to
     * futuresCodes and "Name" values to forexCodes, both replaced on each call.
     */
    public static void loadHkStockList(Context context) {
        futuresCodes = new ArrayList();
        forexCodes = new ArrayList();
        try {
            if (!futuresCodes.isEmpty()) {
                futuresCodes.clear();
            }
            if (!forexCodes.isEmpty()) {
                forexCodes.clear();
            }

            try (InputStream is_codes = context.getResources().openRawResource(MiscResIds.stocklisthk)) {
            byte[] buffer2 = new byte[is_codes.available()];
            while (is_codes.read(buffer2) != -1) {
                String jsonString = new String(buffer2);
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String obj = keys.next();
                        if ("Code".equalsIgnoreCase(obj)) {
                            futuresCodes.add(jsonObject.get(obj).toString().trim());
                        }
                        if ("Name".equalsIgnoreCase(obj)) {
                            forexCodes.add(jsonObject.get(obj).toString().trim());
                        }
                    }
                }
            }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception jsonEx) {
            jsonEx.printStackTrace();
        }
    }

	/**
	 * Stores the class name of the launching activity in the preferences.
	 */
    public static void saveLaunchActivityName(Activity activity) {
		if (activity==null) {
			return;
		}
		launchActivityName = activity.getClass().getName();
		// commit() writes synchronously, so the name is stored when this method returns.
		activity.getSharedPreferences("prefName", Context.MODE_PRIVATE).edit().putString("launchActivityName", launchActivityName).commit();

    }

    /**
     * The checks run in order and the first match wins: 1 a Shanghai A share, 2 a Shenzhen one. An
     * IPO code returns 0 before the US-stock test is reached. 0 is also the default for any known
     * type code, and -1 only for an unknown one.
     */
    public static int getStockType(String code) {
        if (MarketDataCache.isRtsCode(code)) return 1;
        if (MarketDataCache.isSzCode(code)) return 2;
        // Example: a code that MarketDataCache reports both as an IPO and as a US stock gives 0,
        // because the IPO test runs first.
        if (MarketDataCache.isIpo(code)) return 0;
        if (MarketDataCache.isUsStock(code)) return 3;
        if (MarketDataCache.getTypeCode(code)==-1) return -1;
        return 0;
    }

	/**
	 * A locale containing both "zh" and "CN" (e.g. zh_CN) sets category and overseasFlag to "N" at
	 * once; zh_TW or en_CN go to the network lookup instead. The lookup URL comes from a string
	 * resource, and the answer's data.country and data.region decide between "N" and "Y". A parse
	 * failure or network error starts requestProStatus as the fallback.
	 */
	public static void detectUserRegion() {

		Locale current = SettingHelper.getCurrentLocale(appContext);
		if (current.toString().contains("zh") && current.toString().contains("CN")) {
			category = "N";
			overseasFlag = "N";
			resetWidgetColors();
		} else {
            String param = AppGlobals.getResString(StringRes2.com_talrotia_ip_taobao);
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String country = data.optString("country");
                        String region = data.optString("region");

                        // "N" requires the country to contain an entry of chinaNames and a
                        // non-empty region that contains no entry of hkTwRegionNames; anything
                        // else gives "" and "Y".
                        if (isChinaRegion(country) && !TextUtils.isEmpty(region) && !isSpecialExchange(region)) {
                            setCurrentPath("N");
							overseasFlag = "N";
                        } else {
                            setCurrentPath("");
							overseasFlag = "Y";
                        }
						// resetTabState runs only after a decision, so the widget reset sees the
						// updated category.
						resetTabState();
                    } catch (Exception e) {
						resetMainState();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
					resetMainState();
                }
            }, param, null);

        }
	}

    /**
     * Reads the keyword raw resource as UTF-8 lines; each line with at least three comma fields
     * adds its trimmed fields 0, 1 and 2 to indexCodes, itemList and keywordThirdColumn at the
     * same index, and shorter lines are skipped. All three lists, including the public itemList,
     * are replaced by new ones first.
     */
    public static void loadKeywordList(Context context) {
        indexCodes = new ArrayList();
        itemList = new ArrayList();
        keywordThirdColumn = new ArrayList();
        InputStream inputStream = context.getResources().openRawResource(MiscResIds.keyword);
        InputStreamReader inputreader = null;
        try {
            inputreader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;

        try {
            if (!indexCodes.isEmpty()) {
                indexCodes.clear();
            }
            if (!itemList.isEmpty()) {
                itemList.clear();
            }
            if (!keywordThirdColumn.isEmpty()) {
                keywordThirdColumn.clear();
            }
            while ((line = buffreader.readLine()) != null) {
                String[] splited = line.split("\\,");
                if (splited != null && splited.length >= 3) {
                    indexCodes.add(splited[0].toString().trim());
                    itemList.add(splited[1].toString().trim());
                    keywordThirdColumn.add(splited[2].toString().trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader also closes the reader and raw stream beneath it.
                buffreader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setMenuChangeCallback(MenuChangeCallBack callback) {
        menuChangeCallback = callback;
    }

    /**
     * Shows the free-float text for tag, with size textSize[0] or 9 sp, and hides the view when
     * the text is blank. tag must be non-null because it is trimmed first. The background and text
     * colours are applied even when the view ends up hidden.
     */
    public static void setTagText(String tag, TransTextView tView, boolean isNormal, int... textSize) {
        if (null == tView) {
			return;
		}
		String txt = QuoteHelper.getFreeFloatText(tag.trim(), isNormal);
		if (!StringUtil.isBlank(txt)) {
			tView.setText(txt);
			if (null != textSize && textSize.length > 0) {
				tView.setTextSize(textSize[0]);
			} else {
				tView.setTextSize(9);
			}
			tView.setPadding(6, 3, 6, 3);
			tView.setVisibility(View.VISIBLE);
		} else {
			tView.setVisibility(View.GONE);
		}
		// Free-float date colours: index 0 for the background, 1 for the text, white when an
		// attribute is missing.
		TypedArray typed = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_free_float_date_bg,
				AttrRes.com_talrotia_free_float_date_text});
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(3 * getScaleFactor() * AppGlobals.density);
		gd.setColor(typed.getColor(0, Color.WHITE));
		AppGlobals.setBackgroundSafe(tView, gd);
		tView.setTextColor(typed.getColor(1, Color.WHITE));
		typed.recycle();

	}

	public static float getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Always fetches the Firebase instance, then sets "app_identity" to customUserId when
	 * appsFlyerEnabled is true and to the device's ANDROID_ID otherwise.
	 */
	public static void setFirebaseUserProperty() {
		AppGlobals.firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
		String userID = null;
		if (appsFlyerEnabled) {
			userID = customUserId;
		} else {
			userID = Settings.Secure.getString(
					appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (firebaseAnalytics != null) {
			firebaseAnalytics.setUserProperty("app_identity", userID);
		}
	}

    /**
     * Clears the layout and adds one "not yet listed" tag styled with the ex-date colours;
     * tagLayout must be non-null.
     */
    public static void showNotListedTag(LinearLayout tagLayout) {
        tagLayout.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 0, 0, 0);
        TransTextView statusBtn = new TransTextView(currentActivity, null);
        statusBtn.setLayoutParams(lp);
        statusBtn.setPadding(6, 6, 6, 6);
        statusBtn.setTextSize(9);
        statusBtn.setText(getResString(StringRes2.com_talrotia_reminder_not_yet_listed));
        tagLayout.addView(statusBtn);

        TypedArray typed = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_ex_date_bg, AttrRes.com_talrotia_ex_date_text});
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(3 * getScaleFactor() * density);
        gd.setColor(typed.getColor(0, Color.WHITE));
        setBackgroundSafe(statusBtn, gd);
        statusBtn.setTextColor(typed.getColor(1, Color.WHITE));
        typed.recycle();

    }

	/**
	 * Rotation 90 or 270 sets landscapeLocked true and 0 or 180 sets it false, whatever the
	 * device's natural orientation; isNaturalLandscape is the check that accounts for it.
	 */
	public static void updateLandscapeState(FragmentActivity act) {
		if (act==null) {
			return;
		}
		int rotation = act.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				landscapeLocked = false;
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				landscapeLocked = true;
				break;
		}
	}

	/**
	 * Fills the code lazily from WatchlistStore; unlike getStockCode it does not update
	 * cachedIndexValue or consider swap mode.
	 */
	public static String getCurrentStockCode() {
		if (currentStockCode == null)
			currentStockCode = WatchlistStore.getSearchCode();
		return currentStockCode;
	}


	/**
	 * Runs its setup only once, guarded by googleAnalytics being null. The tracker uses
	 * analyticsPropertyId, dispatches every 30 seconds, collects the advertising id, skips
	 * automatic activity tracking so screens come only from logScreen, and samples 5 percent of
	 * hits.
	 */
	public static void initGoogleAnalytics() {
		if (googleAnalytics == null) {
			googleAnalytics = GoogleAnalytics.getInstance(appContext);
			googleAnalytics.setLocalDispatchPeriod(30);
			analyticsTracker = googleAnalytics.newTracker(analyticsPropertyId);

			analyticsTracker.enableAdvertisingIdCollection(true);

			analyticsTracker.enableAutoActivityTracking(false);
			analyticsTracker.setSampleRate(5.0);
			googleAnalytics.getLogger().setLogLevel(0);

			googleAnalytics.setDryRun(false);
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(appContext);

			// A change of the "trackingPreference" boolean in the default preferences turns Google
			// Analytics app opt-out on or off.
			preferences.registerOnSharedPreferenceChangeListener(trackingPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
													  String key) {
					if (key.equals("trackingPreference")) {
						GoogleAnalytics.getInstance(appContext).setAppOptOut(sharedPreferences.getBoolean(key, false));
					}
				}
			});
		}

	}

    /**
     * Shows the "not yet listed" string whatever the date, hides the view when that string is
     * blank, and styles it with the ex-date colours either way.
     */
    public static void showExDateTag(TransTextView statusBtn) {
        String exDate = getResString(StringRes2.com_talrotia_reminder_not_yet_listed);
        if (!StringUtil.isBlank(exDate)) {
            statusBtn.setText(exDate);
            statusBtn.setTextSize(9);
            statusBtn.setPadding(6, 3, 6, 3);
            statusBtn.setVisibility(View.VISIBLE);
        }else{
            statusBtn.setVisibility(View.GONE);
        }
        TypedArray typed = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_ex_date_bg, AttrRes.com_talrotia_ex_date_text});
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(3 * getScaleFactor() * density);
        gd.setColor(typed.getColor(0, Color.WHITE));
        setBackgroundSafe(statusBtn, gd);
        statusBtn.setTextColor(typed.getColor(1, Color.WHITE));
        typed.recycle();
    }

	/**
	 * Maps subName through getFinStatusText and returns that description; an empty one hides the
	 * view. finStatusBtn is either the TransTextView itself or a container holding the fin_status
	 * text and fin_ic icon. The label always shows the short status string while the full
	 * description goes to the popup that opens on click when isPopup is true.
	 */
	public static String setFinStatusView(final View finStatusBtn, Object subName, boolean isPopup, int... textSize) {
		TypedArray typed = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_finstatus_bg,
				AttrRes.com_talrotia_quote_finstatus_txt});
		int bgColor = typed.getColor(0, Color.WHITE);
		final int txtColor = typed.getColor(1, Color.WHITE);
		typed.recycle();
		final String value = getFinStatusText(subName);
		if (!TextUtils.isEmpty(value)) {
			finStatusBtn.setVisibility(View.VISIBLE);
			finStatusBtn.setPadding(6, 3, 6, 3);
			final TransTextView statusBtn;
			if (finStatusBtn instanceof TransTextView) {
				statusBtn = (TransTextView) finStatusBtn;
			} else {
				statusBtn = (TransTextView) finStatusBtn.findViewById(ViewIds.fin_status);
				// setViewSize scales 6 by 5 with scaleFactor and density, e.g. 18 by 15 px at
				// density 3.0.
				setViewSize(finStatusBtn.findViewById(ViewIds.fin_ic), 6, 5);
			}
			if (null != textSize && textSize.length > 0) {
				statusBtn.setTextSize(textSize[0]);
			} else {
				statusBtn.setTextSize(9);
			}
			statusBtn.setText(getResString(StringRes2.com_talrotia_fid_fin_status));
			statusBtn.setTextColor(txtColor);
			if (isPopup) {
				View down_pop = finStatusBtn.findViewById(ViewIds.fin_ic);
				if (null != down_pop) {
					down_pop.setVisibility(View.VISIBLE);
				}
				finStatusBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The listener captures this call's description; a later call on the same
						// view replaces the listener.
						showFinStatusPopup(finStatusBtn, value);
					}
				});
			}
			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadius(2 * getScaleFactor() * density);
			gd.setColor(bgColor);
			setBackgroundSafe(finStatusBtn, gd);
		} else {
			finStatusBtn.setVisibility(View.GONE);
		}
		return value;
	}

	/**
	 * get CN stock code by CN stock name or code
	 *
	 * @param code
	 * @return
	 */
	public static String getChinaStockCode(String code) {
		// get CN code by code
		if (cnStockCodes != null && cnStockCodes.contains(code)) {
			return code;
		}
		// get CN code by name
		if (cnStockNames != null && cnStockNames.contains(code)) {
			// The name's index is used to read the code list, which assumes loadChinaStockList
			// filled both lists at matching positions; a name at index 4 returns the code at index
			// 4.
			for (int i = 0; i < cnStockNames.size(); i++) {
				if (cnStockNames.get(i).equals(code)) {
					return (String) cnStockCodes.get(i);
				}
			}

		}
		return "";
	}

	/**
	 * True when title contains any entry of chinaNames; an empty or null title gives false.
	 */
	public static boolean isChinaRegion(String title) {
		if (!TextUtils.isEmpty(title)) {
			for (String word : (List<String>) chinaNames) {
				if (title.contains(word))
					return true;
			}
		}
		return false;
	}

    public static void setOpenTradePopup(OpenTradePop callBack) {
        openTradePop = callBack;
    }

    /**
     * Calls hideOverlappingViews with null for root1 and left.
     */
    public static void hideFourViews(View toggle, View parent, View right1, View right2) {
        hideOverlappingViews(toggle, parent, null, right1, right2, null);
    }

    /**
     * get HK stock code by HK stock name or code
     *
     * @param code
     * @return
     */
    public static String getHkStockCode(String code) {
        // get HK code by code
        if (futuresCodes != null && futuresCodes.contains(code)) {
            return code;
        }
        // get HK code by name
        if (forexCodes != null && forexCodes.contains(code)) {
            // Works like getChinaStockCode on the stocklisthk lists: the name's index picks the
            // code from futuresCodes.
            for (int i = 0; i < forexCodes.size(); i++) {
                if (forexCodes.get(i).equals(code)) {
                    return (String) futuresCodes.get(i);
                }
            }

        }
        return "";
    }


	/**
	 * True only when the IPO calendar is current and its static instance shows child 0.
	 */
	public static boolean isCalendarTabSelected() {
		if (currentFragment instanceof IpoCalendarFragment && IpoCalendarFragment.instance.currentChildIndex == 0) {
			return true;
		}
		return false;
	}


	/**
	 * Takes effect only if called before the tracker is first created.
	 */
	public static void setTrackingId(String trackingId) {
		analyticsPropertyId = trackingId;
	}

    /**
     * Calls hideOverlappingViews with null for left.
     */
    public static void hideFiveViews(View toggle, View parent, View root1, View right1, View right2) {
        hideOverlappingViews(toggle, parent, root1, right1, right2, null);
    }



    /**
     * get Keyword by Code or Name
     *
     * @param code
     * @return
     */
    public static String getKeywordValue(String code) {
        // Returns code itself when it is already a third-column value, otherwise the third column
        // at the index where code matches the first column, then the second; "" when nothing
        // matches. Example: a line "A,B,C" makes getKeywordValue("B") return "C".
        if (keywordThirdColumn != null && keywordThirdColumn.contains(code)) {
            return code;
        }
        if (indexCodes != null && indexCodes.contains(code)) {
            for (int i = 0; i < indexCodes.size(); i++) {
                if (indexCodes.get(i).equals(code)) {
                    return (String) keywordThirdColumn.get(i);
                }
            }
        }
        if (itemList != null && itemList.contains(code)) {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).equals(code)) {
                    return (String) keywordThirdColumn.get(i);
                }
            }
        }
        return "";
    }

    public static boolean isLandscapeLocked() {
        return landscapeLocked;
    }

    public static void setCachedCountry(String country) {
		cachedCountry = country;
    }

    public static BaseFragment getMainFragment() {
        return listFragment;
    }

    /**
     * Hides the other tags when toggle or right2 is shown; otherwise trims the row
     * held by parent once it would show more than three or four items.
     */
    public static void hideOverlappingViews(View toggle, View parent, View root1, View right1, View right2, View left, ImageView... img) {
        try {
            // Each view's visibility is read once up front, so hiding one view below does not
            // change the later decisions.
            boolean tFlag = (toggle != null && toggle.getVisibility() == View.VISIBLE) ? true : false;
            boolean pFlag = (parent != null && parent.getVisibility() == View.VISIBLE) ? true : false;
            boolean rootFlag1 = (root1 != null && root1.getVisibility() == View.VISIBLE) ? true : false;
            boolean rightFlag1 = (right1 != null && right1.getVisibility() == View.VISIBLE) ? true : false;
            boolean rightFlag2 = (right2 != null && right2.getVisibility() == View.VISIBLE) ? true : false;
            boolean leftFlag = (left != null && left.getVisibility() == View.VISIBLE) ? true : false;
            boolean imgFlag = (img != null && img.length > 0 && img[0].getVisibility() == View.VISIBLE) ? true : false;
            // A visible toggle hides every other given view, right2 included.
            if (tFlag) {
                if (rootFlag1) {
                    root1.setVisibility(View.GONE);
                }
                if (pFlag) {
                    parent.setVisibility(View.GONE);
                }
                if (rightFlag1) {
                    right1.setVisibility(View.GONE);
                }
                if (rightFlag2) {
                    right2.setVisibility(View.GONE);
                }
                if (leftFlag) {
                    left.setVisibility(View.GONE);
                }
                if (imgFlag) {
                    img[0].setVisibility(View.GONE);
                }
            } else if (rightFlag2) {
                if (rootFlag1) {
                    root1.setVisibility(View.GONE);
                }
                if (pFlag) {
                    parent.setVisibility(View.GONE);
                }
                if (rightFlag1) {
                    right1.setVisibility(View.GONE);
                }
                if (leftFlag) {
                    left.setVisibility(View.GONE);
                }
                if (imgFlag) {
                    img[0].setVisibility(View.GONE);
                }
            } else if (pFlag) {
                int viewNum = ((LinearLayout) parent).getChildCount();
                if (rootFlag1) {
                    viewNum++;
                }
                if (rightFlag1) {
                    viewNum++;
                }
                if (leftFlag) {
                    viewNum++;
                }
                if (imgFlag) {
                    viewNum++;
                }

                // With more than three items and exactly two children, parent's last child is
                // removed and the count drops by one. Example: two children plus visible root1,
                // right1 and left give 5, then 4 after removal, and left is hidden.
                if (viewNum > 3 && ((LinearLayout) parent).getChildCount() == 2) {
                    ((LinearLayout) parent).removeViewAt(((LinearLayout) parent).getChildCount() - 1);
                    viewNum--;
                }
                // With an image given, a count above 4 hides left and the image, and a count of
                // exactly 4 hides only the image; without an image, a count above 3 hides left.
                if (imgFlag) {
                    if (viewNum > 4) {
                        if (leftFlag) {
                            left.setVisibility(View.GONE);
                        }
                        if (imgFlag) {
                            img[0].setVisibility(View.GONE);
                        }
                    } else if (viewNum > 3) {
                        if (imgFlag) {
                            img[0].setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (viewNum > 3) {
                        if (leftFlag) {
                            left.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single popup shared by every showFinStatusPopup call, so tapping a second status while one
     * is open only closes the open one.
     */
    private static PopupWindow dropDownPopup = null;

    /**
     * When true, analytics names get the "AF_" prefix, getUserId and the Firebase identity use
     * customUserId, getCurrentUserId returns userId, and the Q, PF, FF and X push jumps open menu
     * 0 instead of the login toast.
     */
    public static boolean appsFlyerEnabled = false;

    public static boolean isLoggedIn;

    static String userId;

    /**
     * isVMC true shows the short VCM text with the VCM colours; the size is index[0] when given,
     * else 9 sp unless launchRecord keeps the current size. isVMC false hides the view, though the
     * colours are still read.
     */
    public static void setVcmLabel(TransTextView txtView, boolean isVMC, boolean launchRecord, int... index) {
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
            drawable.setCornerRadius(3 * getScaleFactor() * density);
            drawable.setColor(defaultBgColor);
            setBackgroundSafe(txtView, drawable);
            txtView.setTextColor(defaultTextColor);
        } else {
            txtView.setVisibility(View.GONE);
        }
    }

    private static Map paramMap;

    public static int forcedTabIndex = -1;
    public static String refreshInterval = "120000";
    public static boolean refreshEnabled = true;
    public static String bmpTokenKey = "";

    private static String pushParam;
    static final MutableLiveData liveData = new MutableLiveData<>();

    /** Push payload details used when jumping to the pushed page. */
    private static String pushLanguage;
    private static String newsHeadline;
    private static String newsRefId;
    private static String pushLink;
    private static String pushCode;
    /**
     * Set by setPushCode; handlePendingJump routes "FX_"-prefixed codes to the forex alert and
     * clears the value after use.
     */
    private static String priceAlertCode;
    public static int screenWidth;
    public static int screenHeight;

    public static void setPushParam(String param) {
        pushParam = param;
    }


    /**
     * Multiplies by the display density, e.g. 10 at density 2.75 gives 27.5 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return dipValue * density;
    }

    private static boolean stateFlag = false;

    static AppStatus appStatus;

    /**
     * Sets the user id.
     */
    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Returns the logged-in user id, or the guest id when not logged in.
     */
    public static String getCurrentUserId() {
        // Guests are identified by the free user id that the push registration fetched, so
        // callers always get the id that matches the current login state.
        return appsFlyerEnabled ? userId : PushNotificationHelper.getUserId();
    }

    /** Class name of the fragment that handles the quote/portfolio jump codes itself. */
    public static String homeFragmentName = "";

    /**
     * Set by navigateToSavedTab for the "edit" key, together with WatchlistStore.isImporting.
     */
    public static boolean openWatchlistEdit = false;

    private static final List specialRegions = Arrays.asList(new String[]{"\u9999\u6e2f", "\u6fb3\u95e8", "\u6fb3\u9580",
            "\u53f0\u6e7e", "\u53f0\u7063"});

    /**
     * Second column of the keyword resource; loadKeywordList replaces this list.
     */
    public static ArrayList itemList = new ArrayList<>();

    /**
     * Returns the prev page id.
     */
    public static String getPrevPageId() {
        // Returns the sixth entry from the end, e.g. index 4 of a ten-entry vector; a null vector
        // or one with fewer than six entries gives null.
        Vector v = MarketDataCache.getMapVector();
        if (v != null && v.size() >= 6) {
            return (String) v.get(v.size() - 6);
        }
        return null;
    }

    /**
     * Consumes the key stored by setSelectedPage. Off the main activity the other activities are
     * finished and the key is kept for a later call. ashare maps to 92/1, market to 80/0,
     * future_hsi and future_hhi to 60/0 with forcedTabIndex 0 or 2, news to 70 on the All tab,
     * quote to 40/0 and edit to 30/0 with the watchlist edit flags; an unrecognised key leaves
     * both indices at -1.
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

            // The key is cleared before navigating, so it is acted on once.
            AppGlobals.setSelectedPage(null);

            // When tab already equals the target menu, only the child menu of currentFragment
            // changes, which must then be non-null; otherwise the main menu is switched.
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

    /**
     * Returns the string array.
     */
    public static String[] getStringArray(int id) {
        // When the first attempt throws and appResources is null, resources are reloaded and the
        // call retried; a second failure returns null because appResources is then set.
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

    /**
     * Treats the value as dp, converts to pixels and then to sp, and multiplies by scaleFactor.
     * Example: 14 at density 2 is 28 px; at font scale 1.3 the scaled density is 2.6, giving about
     * 10.8 sp, so the system font scale is cancelled out.
     */
    public static void setScaledTextSize(View view, float pixels) {
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            Context context = AppGlobals.appContext;
            t.setTextSize(AppGlobals.pxToSp(context, AppGlobals.dipToPixels(context, pixels)) * AppGlobals.getScaleFactor());
        }
    }

    /**
     * Navigates pending tab.
     */
    public static void navigatePendingTab() {
        // Off the main activity the other activities are finished and lastPage is kept for a later
        // call.
        if (StringUtil.isBlank(lastPage)) return;
        if (currentActivity != mainActivity) {
            MyActivityManager.getInstance().finishOtherActivities(mainActivity);
            return;
        }
        // The login or logout popup is dismissed only when neither the login error dialog nor the
        // progress dialog is showing.
        if (windowHandler != null && (LoginManager.errorDialog == null || !LoginManager.errorDialog.isShowing())&& (LoginManager.progressDialog == null || !LoginManager.progressDialog.isShowing())) {
            windowHandler.dismissLoginOrLogoutPop();
        }
        MenuNavigation.dismissNavigation();
        // Quote opens 40/0, News 70/0, Watchlist 30/0 and Forex 97 at ForexHelper.secondTab after
        // marking AdUtil.crazyAdShown; any other name only clears lastPage.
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
        if (TextUtils.isEmpty(pendingJumpCode)) {
            return;
        }
        // Runs the jump when the code is "AI" or the main activity is current; otherwise the other
        // activities are finished at the end and the code stays pending for a later call.
        if ("AI".equals(pendingJumpCode) || currentActivity == mainActivity) {
            if (windowHandler != null && (LoginManager.errorDialog == null || !LoginManager.errorDialog.isShowing()) && (LoginManager.progressDialog == null || !LoginManager.progressDialog.isShowing())) {
                windowHandler.dismissLoginOrLogoutPop();
            }
            MenuNavigation.dismissNavigation();
            GuideManager.dismissCurrentGuide(new Handler());
            // The loop runs over a copy and the shared list is emptied first, so a dismiss that
            // adds to or removes from dialogList does not affect the loop.
            if (dialogList != null && dialogList.size() > 0) {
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
            if (!TextUtils.isEmpty(pendingJumpCode)) {
                if (currentFragment != null && currentFragment.keyboard != null && currentFragment.keyboard.isShowing()) {
                    currentFragment.keyboard.dismiss();
                }
                // "AI" opens the AI watchlist tab, 001 and 003 open 80/0 with ipoType 0, 700 opens
                // 20/3, 701 and 702 open 93/0 and 93/1, 106 opens 80/6 with ipoType 2, 002 opens
                // 90/0, and 101 opens a price alert.
                if ("AI".equals(pendingJumpCode)) {
                    AiStockHelper.openStockListTab("watchlist");
                } else if ("001".equals(pendingJumpCode) || "003".equals(pendingJumpCode)) {
                    ipoType = 0;
                    ModuleManager.changeMainMenuByChild(80, 0);
                } else if ("700".equals(pendingJumpCode)) {
                    hasNewsSync = true;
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
                    // A code starting with "FX_" is turned into a currency for the forex alert;
                    // any other code opens the stock alert. The code is cleared after use, and
                    // with no code nothing opens.
                    if (!TextUtils.isEmpty(priceAlertCode)) {
                        if (priceAlertCode.startsWith("FX_")) {
                            openForexAlert(PriceAlertHelper.parseCurrencyCode(priceAlertCode));
                            priceAlertCode = null;
                        } else {
                            openStockAlert(priceAlertCode);
                            priceAlertCode = null;
                        }
                    }
                } else if ("205".equals(pendingJumpCode) || "105".equals(pendingJumpCode)) {
                    NewsHelper.refreshing = true;
                    HashMap map = new HashMap<>();
                    map.put("headline", newsHeadline);
                    map.put("refid", newsRefId);
                    map.put("language", pushLanguage);
                    final ArrayList newsList = new ArrayList<>();
                    newsList.add(map);
                    int contentType = 6;
                    if ("205".equals(pendingJumpCode)) {
                        contentType = 9;
                    }
                    final int finalContentType = contentType;
                    if (currentFragment instanceof NewsMainFragment) {
                        final NewsMainFragment newsFragment = (NewsMainFragment) currentFragment;
                        // When an article is already open the list is shown and the All tab
                        // selected first, and the new article opens after 1000 ms; when the list
                        // is showing it opens at once.
                        if (currentFragment.childFM instanceof NewsContentFragment) {
                            newsFragment.showNewsList();
                            newsFragment.changeMenu(NewsHelper.tabAll);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newsFragment.showNewsDetail(newsList, 0, false, "News_NewsContent_latest", finalContentType);
                                    NewsHelper.refreshing = false;
                                }
                            }, 1000L);
                        } else {
                            newsFragment.showNewsDetail(newsList, 0, false, "News_NewsContent_latest", contentType);
                            NewsHelper.refreshing = false;
                        }
                    } else {
                        // When news is not the current page the main menu is switched first; the
                        // delayed task opens content only if the news fragment became current
                        // within 1000 ms, otherwise the refreshing flag stays set.
                        hasNewsSync = true;
                        ModuleManager.changeMainMenuByChild(70, NewsHelper.tabAll);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BaseFragment fragment = currentFragment;
                                if (fragment instanceof NewsMainFragment) {
                                    ((NewsMainFragment) fragment).showNewsDetail(newsList, 0, false, "News_NewsContent_latest", finalContentType);
                                    NewsHelper.refreshing = false;
                                }
                            }
                        }, 1000L);
                    }
                } else if ("collection_news".equals(pendingJumpCode)) {
                    NewsHelper.refreshing = true;
                    HashMap map = new HashMap<>();
                    map.put("headline", newsHeadline);
                    map.put("refid", newsRefId);
                    map.put("language", pushLanguage);
                    final ArrayList newsList = new ArrayList<>();
                    newsList.add(map);
                    int bookmarkTab = NewsHelper.lastPageIndex;
                    if (currentFragment instanceof NewsMainFragment) {
                        final NewsMainFragment newsFragment = (NewsMainFragment) currentFragment;
                        if (currentFragment.childFM instanceof NewsContentFragment) {
                            newsFragment.showNewsList();
                        }
                        if (currentFragment.childFM instanceof BookmarkFragment) {
                            newsFragment.showNewsDetail(newsList, 0, false, "News_NewsContent_latest", 6);
                            NewsHelper.refreshing = false;
                        } else {
                            newsFragment.changeMenu(bookmarkTab);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newsFragment.showNewsDetail(newsList, 0, false, "News_NewsContent_latest", 6);
                                    NewsHelper.refreshing = false;
                                }
                            }, 1000L);
                        }
                    } else {
                        hasNewsSync = true;
                        ModuleManager.changeMainMenuByChild(70, bookmarkTab);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BaseFragment fragment = currentFragment;
                                if (fragment instanceof NewsMainFragment) {
                                    ((NewsMainFragment) fragment).showNewsDetail(newsList, 0, false, "News_NewsContent_latest", 6);
                                    NewsHelper.refreshing = false;
                                }
                            }
                        }, 1000L);
                    }
                } else if ("104".equals(pendingJumpCode) || "103".equals(pendingJumpCode)) {
                    MainHelper.jumpToWatchlistPage();
                } else if ("Q".equals(pendingJumpCode) || "PF".equals(pendingJumpCode) || "FF".equals(pendingJumpCode) || "X".equals(pendingJumpCode)) {
                    if (currentFragment != null) {
                        if (!currentFragment.getClass().getName().equals(homeFragmentName)) {
                            if (appsFlyerEnabled) {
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
                    // Any other code is classified by PushNotificationHelper: 0 opens pushCode as
                    // a quote, 1 opens the news article whose id comes from pushLink on the latest
                    // tab as content type 7, 3 opens pushLink in WebViewActivity, and 2 opens it
                    // in an external viewer only for http or https links; other results do
                    // nothing.
                    int linkType = PushNotificationHelper.resolveDeepLinkType(pushUseDeeplink, pushCode, pushLink, pushParam, pendingJumpCode);
                    if (linkType == 0) {
                        navigateToQuote(pushCode);
                    } else if (linkType == 1) {
                        HashMap map = new HashMap<>();
                        map.put("hl", newsHeadline);
                        map.put("newsid", PushNotificationHelper.getNewsId(pushLink));
                        final ArrayList newsList = new ArrayList<>();
                        newsList.add(map);
                        NewsHelper.refreshing = true;
                        if (currentFragment instanceof NewsMainFragment) {
                            final NewsMainFragment newsFragment = (NewsMainFragment) currentFragment;
                            if (currentFragment.childFM instanceof NewsContentFragment) {
                                newsFragment.showNewsList();
                            }
                            int latestTab = NewsHelper.tabLatest;
                            // The tab is switched only when the news page is not already on the
                            // latest tab; the article opens after 1000 ms in both cases.
                            if (currentFragment.currentChildIndex != latestTab) {
                                newsFragment.changeMenu(latestTab);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newsFragment.showNewsDetail(newsList, 0, false, "News_NewsContent_latest", 7);
                                    NewsHelper.refreshing = false;
                                }
                            }, 1000L);
                        } else {
                            hasNewsSync = true;
                            AdUtil.newsFromPush = true;
                            ModuleManager.changeMainMenuByChild(70, NewsHelper.tabLatest);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BaseFragment fragment = currentFragment;
                                    if (fragment instanceof NewsMainFragment) {
                                        ((NewsMainFragment) fragment).showNewsDetail(newsList, 0, false, "News_NewsContent_latest", 7);
                                        NewsHelper.refreshing = false;
                                    }
                                }
                            }, 1000L);
                        }
                    } else if (linkType == 3) {
                        Intent intent = new Intent(appContext, WebViewActivity.class);
                        intent.setData(Uri.parse(pushLink));
                        // Starting an activity from the application context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    } else if (linkType == 2 && !TextUtils.isEmpty(pushLink)
                            && (pushLink.startsWith("http:") || pushLink.startsWith("https:"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushLink));
                        currentActivity.startActivity(intent);
                    }
                }
                // The code is cleared after any branch so that one push is handled once; delayed
                // tasks already posted keep their own article list.
                pendingJumpCode = null;
            }
            return;
        }
        // Reached when the jump cannot run from the current activity; pendingJumpCode is left set.
        MyActivityManager.getInstance().finishOtherActivities(mainActivity);
    }

    /**
     * Synchronized, so concurrent calls through here serialise the first tracker creation.
     */
    private static synchronized Tracker getTracker() {
        if (analyticsTracker == null) {
            initGoogleAnalytics();
        }
        return analyticsTracker;
    }

    public static TradeAPIInterface tradeApi = null;

    /**
     * Used to dismiss the login or logout popup before push and page jumps.
     */
    static WindowHandleInterface windowHandler = null;

    public static boolean tradeModeEnabled = false;

    /**
     * menuParam holds "key|path"; when key equals the first part and the path is non-empty, the
     * secondary base opens at that path. isSecBaseShowing returns false here, so showSecBase(path,
     * true) is the branch taken. menuParam is cleared whenever the key matches, even without a
     * callback.
     */
    public static void showSecBaseIfMatched(String key) {
        if (!TextUtils.isEmpty(menuParam) && menuParam.contains("|")) {
            String[] _values = menuParam.split("\\|");
            if (_values != null && _values.length > 1 &&
                    !TextUtils.isEmpty(_values[0]) &&
                    _values[0].equals(key)) {
                String _secBasePathKey = _values[1];
                if (AppGlobals.getMenuCallback() != null && !TextUtils.isEmpty(_secBasePathKey)) {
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
     * Volley error listener that stops a pull-to-refresh and may trigger a retry. It records the
     * current fragment, its child and grandchild at construction, and acts in onErrorResponse only
     * when the current page still has children of the same classes.
     */
    public static class RefreshErrorListener implements Response.ErrorListener{

        private BaseFragment fragment;
        private RefreshContentFragment refreshFragment;
        private RefreshContentFragment childRefreshFragment;

        private boolean refreshOnError = true;
        
        /**
         * The fragments are captured now, at request time, so the error handler can compare them
         * with what is current when the error arrives.
         */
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
         * refreshOnError false keeps the refresh stop but skips the retry call.
         */
        public RefreshErrorListener(boolean refreshOnError){
            
            this();
            
            this.refreshOnError= refreshOnError;
        }
        
        @Override
        public void onErrorResponse(VolleyError error) {

            // Classes are compared by name, so a newer instance of the same fragment class still
            // counts as a match.
            if(refreshFragment == null || AppGlobals.currentFragment.childFM == null || refreshFragment.getClass().getName().equals(AppGlobals.currentFragment.childFM.getClass().getName())) {

                if (childRefreshFragment == null || AppGlobals.currentFragment.childFM == null || AppGlobals.currentFragment.childFM.child == null || childRefreshFragment.getClass().getName().equals(AppGlobals.currentFragment.childFM.child.getClass().getName())) {

                    // The innermost refreshing swipe view is stopped: the grandchild's if it has
                    // one, otherwise the child's; hasLoaded is set only when a refresh was
                    // actually in progress.
                    if (childRefreshFragment != null && childRefreshFragment.swipe != null) {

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

                    // The retry runs only while hasLoaded is false, i.e. no refresh was stopped;
                    // its margin is the banner ad parent's height or 0.
                    if (refreshOnError && getRetryCallback2() != null) {
                        if (!hasLoaded) {
                            if (fragment != null && fragment.bannerAdParent != null) {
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
    private static List codeList;
    public static String loginUserId;
    public static boolean debugMode = false;
    public static int defaultLimit = 20;
    /**
     * Wrapped by Collections.synchronizedSet, so single calls lock, while iterating still needs a
     * manual synchronized block on the set.
     */
    public static Set activeCodeSet = Collections.synchronizedSet(new HashSet<>());
    public static boolean isLoaded = false;
    public static int screenValue = 1;
    /**
     * A pool of 20 threads; tasks submitted here may run in parallel.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(20);
    public static boolean isDemoMode = false;
    public static boolean guideShown = false;
    public static boolean dashboardEnabled = false;
    public static boolean animationEnabled = false;
    public static String defaultLanguage = "";
    public static String newsIdKey = "newsIdStr";
    public static String newsIdNotifyKey = "newsIdStrNotify";
    public static String newsIdPushKey = "newsIdStrPush";
    public static List recentStockList = new ArrayList<>();
    public static String webHost = "www.quote-host.example";
    /**
     * Close time in the HHMM form that getMarketConfig also produces by adding 2400 to closes at
     * or before 600, e.g. 300 becomes 2700.
     */
    public static String hsEndTime = "2700";
    public static String pendingStockCode = null;
    /**
     * Open dialogs that handlePendingJump dismisses before jumping.
     */
    public static List dialogList = new ArrayList<>();

    /**
     * Returns the fragment stored by setQuoteFragment.
     */
    public static BaseFragment getPrimaryFragment() {
        return lastFragment;
    }

    /**
     * Resolves trading-session hours for a "MARKET.SUB" code. Cached submarket entries are
     * adjusted per market, a missing entry falls back to an index default or the market's DEFAULT,
     * and a code without a submarket or an uncached market gets a fixed five-time schedule or
     * null. Null or blank input returns null.
     */
    public static ChartConfig getMarketConfig(String filterCode) {
        ChartConfig config = null;
        if (filterCode == null || filterCode.trim().equals("")) {
            return config;
        }
        String marketKey;
        String subKey;
        // Example: "PRS.HS1" gives market PRS and submarket HS1; "CIIS" gives market CIIS and a
        // null submarket.
        if (filterCode.split("\\.").length > 1) {
            marketKey = filterCode.split("\\.")[0];
            subKey = filterCode.split("\\.")[1];
        } else {
            marketKey = filterCode.split("\\.")[0];
            subKey = null;
        }
        if (cacheMap == null || cacheMap.size() == 0) {
            cacheMap = MarketDataCache.getGroupMap();
        }
        if (cacheMap == null || cacheMap.size() == 0) {
            // no session data cached yet: feed the built-in defaults and retry
            DataHandler handler = null;
            if (MarketDataCache.getHandlers() != null) {
                handler = (DataHandler) MarketDataCache.getHandlers().get("18");
            }
            if (handler == null) {
                handler = new MarketDataCache.SessionHandler();
            }
            // Rows are separated by '|' and hold market, submarket and five times, with blanks for
            // unset ones, e.g. the PRS DEFAULT row. The recursive call takes the cached branch
            // only once getGroupMap returns a non-empty map.
            String session = "MDF,DEFAULT,930,1200,1230,1300,1600|MDF,4362,930,,,,1600|MDF,4363,930,,,,1600|HSIL,DEFAULT,930,1200,1230,1300,1600|HSIL,AHA,,,,,|HSIL,AHP,,,,,|HSIL,AHX,,,,,|HSIL,AHC,,,,,|PRS,DEFAULT,915,1200,1240,1300,1630|PRS,GDR,830,,,,1630|PRS,HS1,,,,,|PRS,HH1,,,,,|PRS,MH1,,,,,|PRS,MC1,,,,,|PRS,CU1,,,,,|ETNET,UPG_MTS,845,1200,,1230,1630|CIIS,DEFAULT,930,1130,1200,1300,1500|CSI,DEFAULT,930,1130,1200,1300,1500|SSCC,DEFAULT,930,1130,1230,1300,1500|SZSE,DEFAULT,930,1130,1230,1300,1500|PRS,CUS,830,,,,1630|PRS,CEU,830,,,,1630|PRS,CJP,830,,,,1630|PRS,CAU,830,,,,1630|PRS,UCN,830,,,,1630|PRS,CE1,,,,,|PRS,CJ1,,,,,|PRS,CA1,,,,,|PRS,UC1,,,,,|PRS,GDU,830,,,,1630|PRS,GR1,,,,,|PRS,GU1,,,,,";
            handler.handleData("18", "108", session);
            return getMarketConfig(filterCode);
        } else {
            Map marketMap = (Map) cacheMap.get(marketKey);
            // A null submarket or an uncached market goes to the fixed-schedule branch below.
            if (marketMap != null && subKey != null) {
                Object sessionConfig = marketMap.get(subKey);
                config = (ChartConfig) sessionConfig;
                if (sessionConfig == null) {
                    // A missing PRS index submarket gets a fresh config from 1715 to hsEndTime;
                    // any other missing submarket uses the market's DEFAULT entry.
                    if ("PRS".equals(marketKey) && FutureUtil.isIndexCode(subKey)) {
                        config = new ChartConfig();
                        config.setOpenTime("1715");
                        config.setCloseTime(hsEndTime);
                    } else {
                        config = (ChartConfig) marketMap.get("DEFAULT");
                    }
                }
                // For market "MS" the session hours come only from SyriMexHelper.tradeStatus and
                // replace whatever was cached. "R" gives 400 to 930, "O" gives 930 to 1600, and
                // anything else gives 930 to 2000. These setters change the shared cached
                // ChartConfig object in place.
                if (marketKey.equals("MS")) {
                    if ("R".equals(SyriMexHelper.tradeStatus)) {
                        config.setOpenTime("400");
                        config.setCloseTime("930");
                    } else if ("O".equals(SyriMexHelper.tradeStatus)) {
                        config.setOpenTime("930");
                        config.setCloseTime("1600");
                    } else {
                        config.setOpenTime("930");
                        config.setCloseTime("2000");
                    }
                }
                // Edge cases: 600 becomes 3000, 601 stays. The cached object is changed in place,
                // so a second lookup sees 2715 and leaves it, which makes repeated calls give the
                // same result.
                if (marketKey.equals("PRS")) {
                    if (!TextUtils.isEmpty(config.getCloseTime()) && TextUtils.isDigitsOnly(config.getCloseTime())) {
                        //convert endTime <600 to larger than endTime> , eg 315->2715
                        try {
                            int endTime = Integer.valueOf(config.getCloseTime());
                            if (endTime <= 600) {
                                config.setCloseTime(String.valueOf((2400 + endTime)));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                // These PRS suffix rules fill only empty times: open 1715 and a close from the
                // matching AppJumpUtil end time, or 2700 for the HT2, MC5, CH1 and CH2 group;
                // non-empty cached values are kept.
                if (marketKey.equals("PRS") && (subKey.endsWith("HS1") || subKey.endsWith("MH1"))) {
                    if (TextUtils.isEmpty(config.getOpenTime())) config.setOpenTime("1715");
                    if (TextUtils.isEmpty(config.getCloseTime())) config.setCloseTime(AppJumpUtil.hsEndTime);
                }
                if (marketKey.equals("PRS") && subKey.endsWith("HH1")) {
                    if (TextUtils.isEmpty(config.getOpenTime())) config.setOpenTime("1715");
                    if (TextUtils.isEmpty(config.getCloseTime()))
                        config.setCloseTime(AppJumpUtil.hhEndTime);
                }
                if (marketKey.equals("PRS") && (subKey.endsWith("HT2") || subKey.endsWith("MC5") || subKey.endsWith("CH1") || subKey.endsWith("CH2"))) {
                    if (TextUtils.isEmpty(config.getOpenTime())) config.setOpenTime("1715");
                    if (TextUtils.isEmpty(config.getCloseTime())) config.setCloseTime("2700");
                }
                // Applies to every market, and overwrites both times whatever was cached.
                if (subKey.endsWith("M1W")) {
                    config.setOpenTime("1430");
                    config.setCloseTime("2700");
                }
                if (marketKey.equals("PRS") && subKey.endsWith("MC1")) {
                    if (TextUtils.isEmpty(config.getOpenTime())) config.setOpenTime("1715");
                    if (TextUtils.isEmpty(config.getCloseTime()))
                        config.setCloseTime(AppJumpUtil.mcEndTime);
                }
                if (marketKey.equals("PRS") && subKey.endsWith("CU1")) {
                    if (TextUtils.isEmpty(config.getOpenTime())) config.setOpenTime("1715");
                    if (TextUtils.isEmpty(config.getCloseTime()))
                        config.setCloseTime(AppJumpUtil.cuEndTime);
                }
                if (marketKey.equals("PRS") && subKey.endsWith("DEFAULT")) {
                    if (TextUtils.isEmpty(config.getOpenTime())) config.setOpenTime("915");
                    if (TextUtils.isEmpty(config.getCloseTime())) config.setCloseTime("1630");
                }
            } else {
                //check for some special cases
                String trade = null;
                // Fixed schedules list open, morning close, midday, afternoon open and close, e.g.
                // SZSE 930, 1130, 1230, 1300, 1500; markets not named here return null.
                if ("CIIS".equals(marketKey))
                    trade = "930,1130,1200,1300,1500";
                else if ("SZSE".equals(marketKey))
                    trade = "930,1130,1230,1300,1500";
                else if ("CSI".equals(marketKey))
                    trade = "930,1130,1200,1300,1500";
                else if ("PRS".equals(marketKey))
                    trade = "915,1200,1240,1300,1630";
                else if ("HSIL".equals(marketKey))
                    trade = "930,1200,1230,1300,1600";
                else if ("MDF".equals(marketKey))
                    trade = "930,1200,1230,1300,1600";
                else if ("SSCC".equals(marketKey))
                    trade = "930,1130,1230,1300,1500";
                if (!TextUtils.isEmpty(trade)) {
                    config = new ChartConfig();
                    String[] configValue = trade.split(",");
                    if (configValue != null && configValue.length == 5) {
                        config.setOpenTime(configValue[0]);
                        config.setMorningCloseTime(configValue[1]);
                        config.setMiddayTime(configValue[2]);
                        config.setAfternoonOpenTime(configValue[3]);
                        config.setCloseTime(configValue[4]);
                    }
                }
            }
            return config;
        }
    }

    /**
     * Opens the price alert of a pushed stock alert: in swipe-back mode the alert screen takes the
     * code, as the quote pages' alert taps do; otherwise the quote page opens on the code and then
     * shows its alert for it.
     */
    private static void openStockAlert(final String code) {
        if (RevampUtils.isSwipeBackEnabled()) {
            Bundle bundle = new Bundle();
            // In swipe-back mode main-activity page 95 opens with the code under "key_quote_code".
            bundle.putString("key_quote_code", code);
            RevampUtils.startMainActivity(95, bundle);
            return;
        }
        navigateToQuote(code);
        // The quote page is given 1000 ms to become current; if it has not, no alert opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentFragment instanceof QuoteMainFragment) {
                    ((QuoteMainFragment) currentFragment).showPriceAlert(code);
                }
            }
        }, 1000L);
    }

    /**
     * Opens the forex alert of a pushed alert's currency: the forex link route puts the comparison
     * tab on the currency, whose alert view then opens for it.
     */
    private static void openForexAlert(String currencyCode) {
        AppJumpUtil.routeFinanceLink("finance|forex|" + currencyCode);
        // The alert view opens only if, 1000 ms later, the forex page is current with the
        // comparison tab as its child.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentFragment instanceof ForexMainFragment && currentFragment.childFM instanceof ForexComparisonFragment) {
                    ((ForexMainFragment) currentFragment).openAlertView();
                }
            }
        }, 1000L);
    }

    /**
     * On a quote page, an alert-setting or news child is closed first. If the child is then the
     * quote tab, the code is posted to the LiveDataBus BankPopKey as "landToQuote <code>",
     * selected and shown on the first tab; otherwise setLayoutValue stores it and child menu 0
     * opens. Away from quote pages it stores the code and opens main menu 40.
     */
    private static void navigateToQuote(String code) {
        BaseFragment fragment = AppJumpUtil.currentFragment;
        if (fragment instanceof QuoteMainFragment || fragment instanceof QuoteMainFragment2) {
            RefreshContentFragment child = fragment.childFM;
            if (child != null) {
                if (child instanceof AlertSettingFragment || child instanceof NewsContentFragment) {
                    if (fragment instanceof QuoteMainFragment2) ((QuoteMainFragment2) fragment).restoreContent();
                    else if (fragment instanceof QuoteMainFragment) ((QuoteMainFragment) fragment).backFromChart();
                }
                // The child is read again because restoreContent or backFromChart may have
                // replaced it.
                if (AppJumpUtil.currentFragment.childFM instanceof QuoteTabFragment) {
                    QuoteTabFragment quoteSingleFragment = null;
                    if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                        quoteSingleFragment = ((QuoteMainFragment) AppJumpUtil.currentFragment).quoteFragment;
                    } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2) {
                        quoteSingleFragment = ((QuoteMainFragment2) AppJumpUtil.currentFragment).quoteFragment;
                    }
                    // Without a quote fragment reference nothing is selected and the method
                    // returns.
                    if (quoteSingleFragment == null) return;
                    LiveDataBus.getInstance().with(LiveDataBusKeys.BankPopKey).setValue("landToQuote " + code);
                    AppJumpUtil.currentFragment.onCodeSelected(code);
                    quoteSingleFragment.resetToFirstTab(code);
                    return;
                }
                setLayoutValue(code);
                AppJumpUtil.currentFragment.changeMenu(0);
            }
        } else {
            setLayoutValue(code);
            ModuleManager.changeMainMenuByChild(40, 0);
        }
    }

    /**
     * Returns customUserId when appsFlyerEnabled is true and the fixed "BMPuser" otherwise.
     */
    public static String getUserId() {
        return appsFlyerEnabled ? customUserId : "BMPuser";
    }

    /**
     * Example with appsFlyerEnabled false: "&token=" plus the push user id, then "&uid=BMPuser".
     */
    public static String getAuthQuery() {
        return "&token=" + getCurrentUserId() + "&uid=" + getUserId();
    }

    /**
     * Packs the order into extras (SRC, BID_ASK, STOCK_CODE, PRICE, SET_NOMINAL_PRICE false,
     * ORDER_ACTION "N") and hands the intent to the registered trade popup; with none registered
     * it is dropped.
     */
    public static void openTradeOrder(int action, String bidType, String stockCode, double price) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("SRC", action);
        bundle.putString("BID_ASK", bidType);
        bundle.putString("STOCK_CODE", stockCode);
        bundle.putBoolean("SET_NOMINAL_PRICE", false);
        bundle.putDouble("PRICE", price);
        bundle.putString("ORDER_ACTION", "N");
        intent.putExtras(bundle);

        if (openTradePop != null) {
            openTradePop.opendTradePop(intent);
        }
    }

    /**
     * 根據語言設定取對應的字串，不存在時改用另一語言的字串
     */
    public static String pickLocalizedText(Object en, Object tc, Object sc) {
        // Empty strings count as missing. Under the SC setting the second argument is used,
        // falling back to the third; under ENG the third, falling back to the first; otherwise the
        // first, falling back to the third. When every choice is missing the result is "".
        String result = "";
        if ("".equals(en)) en = null;
        if ("".equals(tc)) tc = null;
        if ("".equals(sc)) sc = null;
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            if (tc == null) {
                if (sc != null) result += sc;
            } else {
                result += tc;
            }
        } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
            if (sc == null) {
                if (en != null) result += en;
            } else {
                result += sc;
            }
        } else {
            if (en == null) {
                if (sc != null) result += sc;
            } else {
                result += en;
            }
        }
        return result;
    }

    /**
     * When the first lookup throws and appResources is null, resources are reloaded and the lookup
     * retried without a catch; otherwise Color.BLACK is returned.
     */
    public static int getColorCompat(int colorId) {
        try {
            return appResources.getColor(colorId);
        } catch (Exception e) {
            e.printStackTrace();
            if (appResources == null) {
                appResources = appContext.getResources();
                return appResources.getColor(colorId);
            }
            return Color.BLACK;
        }
    }

    public static int displayMode = 1;

    /**
     * Inflates the toast layout, shows the message at 18 sp next to the icon, centres it and uses
     * duration 0L; currentActivity must be set.
     */
    public static void showToastWithIcon(String message, Drawable icon) {
        CustomToast toast = new CustomToast(currentActivity);
        View view = LayoutInflater.from(currentActivity).inflate(LayoutRes.com_talrotia_toast_popup, null);
        TransTextView text = (TransTextView) view.findViewById(ViewIds.text);
        ImageView info = (ImageView) view.findViewById(ViewIds.info);
        toast.setView(view);
        toast.setDuration(0L);
        text.setTextSize(18);
        info.setVisibility(View.VISIBLE);
        text.setText(message);
        info.setImageDrawable(icon);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static RetryInterface getRetryCallback() {
        return retryCallback;
    }

    public static WindowHandleInterface getWindowHandler() {
        return windowHandler;
    }

    /**
     * Divides by the scaled density, which includes the user's font scale, e.g. 28 px at 2.0 gives
     * 14 sp.
     */
    public static float pxToSp(Context context, float pxValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / scaledDensity;
    }

    /**
     * The string is resolved on the calling thread; showItem true then posts the toast to the main
     * looper.
     */
    public static void showMessageById(int message, boolean showItem) {
        showToastOnThread(getResString(message), showItem);
    }
    /**
     * isRawValue true returns the price-down colour under RED_UP and the price-up colour under
     * GREEN_UP; false swaps them. Any other setting returns 0.
     */
    public static int getUpDownColor(boolean isRawValue) {
        TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_price_up, AttrRes.com_talrotia_price_down, AttrRes.com_talrotia_unchange});
        int color = 0;
        int priceUpColor = array.getColor(0, -1);
        int priceDownColor = array.getColor(1, -1);
        array.recycle();
        if (isRawValue) {
            switch (SettingHelper.upDownColor) {
                case SettingHelper.RED_UP:
                    color = priceDownColor;
                    break;
                case SettingHelper.GREEN_UP:
                    color = priceUpColor;
                    break;
            }
        } else {
            switch (SettingHelper.upDownColor) {
                case SettingHelper.RED_UP:
                    color = priceUpColor;
                    break;
                case SettingHelper.GREEN_UP:
                    color = priceDownColor;
                    break;
            }
        }
        return color;
    }


    /**
     * Positive sizes are scaled by scaleFactor and density (6 at density 3.0 is 18 px), zero
     * leaves that dimension unchanged, and negative values such as MATCH_PARENT pass through as
     * they are. A null view or null layout params changes nothing.
     */
    public static void setViewSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        int realWidth;
        int realHeight;
        if (width <= 0) {
            realWidth = width;
        } else {
            realWidth = (int) (width * getScaleFactor() * density);
        }
        if (height <= 0) {
            realHeight = height;
        } else {
            realHeight = (int) (height * getScaleFactor() * density);
        }
        if (realWidth != 0) {
            params.width = realWidth;
        }
        if (realHeight != 0) {
            params.height = realHeight;
        }
        view.setLayoutParams(params);
    }

    /**
     * Uses the application context, so it needs no activity but must run on a looper thread.
     */
    public static void showToast(String msg) {
        CustomToast.makeText(appContext, msg, 0L).show();
    }

    /**
     * Returns four slots: text colour, arrow drawable, arrow visibility (0 visible, 4 invisible,
     * matching View.VISIBLE and View.INVISIBLE) and a background drawable id. flatColor[0], when
     * given, replaces the unchanged colour.
     */
    public static Object[] getPriceDisplayStyle(Context context, String text, int... flatColor) {

        TypedArray attArray = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_arrow_down_green,
                AttrRes.com_talrotia_quote_arrow_down_red,
                AttrRes.com_talrotia_quote_arrow_up_green,
                AttrRes.com_talrotia_quote_arrow_up_red,
                AttrRes.com_talrotia_txt01
        });
        Drawable priceDownArrowGreen = attArray.getDrawable(0);
        Drawable priceDownArrowRed = attArray.getDrawable(1);
        Drawable priceUpArrowGreen = attArray.getDrawable(2);
        Drawable priceUpArrowRed = attArray.getDrawable(3);
        int txt01Color = attArray.getColor(4, -1);
        attArray.recycle();

        // Blank text returns early with the flat colour, a hidden arrow and the
        // normal grid background, without reading the up/down colour attributes.
        if (StringUtil.isBlank(text)) {
            Object[] result = new Object[4];
            if (flatColor != null && flatColor.length > 0) {
                result[0] = getColorCompat(flatColor[0]);
            } else {
                result[0] = txt01Color;
            }
            result[1] = priceDownArrowGreen;
            result[2] = 4;//invisible
            if (SettingHelper.bgColor == SettingHelper.DARK) {
                result[3] = DrawableRes.com_talrotia_gridview_dark_normal;
            } else {
                result[3] = DrawableRes.com_talrotia_gridview_normal;
            }
            return result;
        }
        TypedArray a = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_price_up,
                AttrRes.com_talrotia_price_down,
                AttrRes.com_talrotia_unchange
        });
        int priceUpColor = a.getColor(0, -1);
        int priceDownColor = a.getColor(1, -1);
        int unchangeColor = a.getColor(2, -1);
        a.recycle();
        Object[] obj = new Object[4];
        if (flatColor != null && flatColor.length > 0) {
            unchangeColor = getColorCompat(flatColor[0]);
        }
        // The character class also strips spaces. Example: "(+1.25%)" becomes "1.25" and counts as
        // a rise; "-0.50" counts as a fall; text like "N/A" stays at 0 and gets the unchanged
        // style.
        text = text.replaceAll("[+ % , ( )]", "");
        double data = 0;
        if (text != null && !TextUtils.isEmpty(text) && StringUtil.isNumeric(text.replace(",", "").replace(".", "").replace("+", "").replace("-", "").replace("%", ""))) {
            data = StringUtil.parseDoubleSafe(text.replace(",", "").replace("%", ""));
        }

        // Under RED_UP a rise uses the price-down colour, red up arrow and the "down" background,
        // and a fall the mirror set; any other setting uses the up colour and green arrow for
        // rises. Background 1 uses the light drawables, and a bgColor outside the three cases
        // leaves every slot null.
        switch (SettingHelper.bgColor) {
            case SettingHelper.WHITE:
                switch (SettingHelper.upDownColor) {
                    case SettingHelper.RED_UP:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                }
                break;
            case 1:
                switch (SettingHelper.upDownColor) {
                    case SettingHelper.RED_UP:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                }
                break;
            case SettingHelper.DARK:
                switch (SettingHelper.upDownColor) {
                    case SettingHelper.RED_UP:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_normal;
                        }
                        break;
                }
                break;
        }


        return obj;
    }

    /**
     * Same rules and four slots as getPriceDisplayStyle, but the up, down and unchanged colours
     * come from the *_new attributes.
     */
    public static Object[] getPriceDisplayStyleNew(Context context, String text, int... flatColor) {

        TypedArray attArray = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_arrow_down_green,
                AttrRes.com_talrotia_quote_arrow_down_red,
                AttrRes.com_talrotia_quote_arrow_up_green,
                AttrRes.com_talrotia_quote_arrow_up_red,
                AttrRes.com_talrotia_txt01
        });
        Drawable priceDownArrowGreen = attArray.getDrawable(0);
        Drawable priceDownArrowRed = attArray.getDrawable(1);
        Drawable priceUpArrowGreen = attArray.getDrawable(2);
        Drawable priceUpArrowRed = attArray.getDrawable(3);
        int txt01Color = attArray.getColor(4, -1);
        attArray.recycle();

        if (StringUtil.isBlank(text)) {
            Object[] result = new Object[4];
            if (flatColor != null && flatColor.length > 0) {
                result[0] = getColorCompat(flatColor[0]);
            } else {
                result[0] = txt01Color;
            }
            result[1] = priceDownArrowGreen;
            result[2] = 4;//invisible
            if (SettingHelper.bgColor == SettingHelper.DARK) {
                result[3] = DrawableRes.com_talrotia_gridview_dark_normal;
            } else {
                result[3] = DrawableRes.com_talrotia_gridview_normal;
            }
            return result;
        }
        TypedArray a = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_price_up_new,
                AttrRes.com_talrotia_price_down_new,
                AttrRes.com_talrotia_unchange_new
        });
        int priceUpColor = a.getColor(0, -1);
        int priceDownColor = a.getColor(1, -1);
        int unchangeColor = a.getColor(2, -1);
        a.recycle();
        Object[] obj = new Object[4];
        if (flatColor != null && flatColor.length > 0) {
            unchangeColor = getColorCompat(flatColor[0]);
        }
        text = text.replaceAll("[+ % , ( )]", "");
        double data = 0;
        if (text != null && !TextUtils.isEmpty(text) && StringUtil.isNumeric(text.replace(",", "").replace(".", "").replace("+", "").replace("-", "").replace("%", ""))) {
            data = StringUtil.parseDoubleSafe(text.replace(",", "").replace("%", ""));
        }


        switch (SettingHelper.bgColor) {
            case SettingHelper.WHITE:
                switch (SettingHelper.upDownColor) {
                    case SettingHelper.RED_UP:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                }
                break;
            case 1:
                switch (SettingHelper.upDownColor) {
                    case SettingHelper.RED_UP:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                }
                break;
            case SettingHelper.DARK:
                switch (SettingHelper.upDownColor) {
                    case SettingHelper.RED_UP:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_normal;
                        }
                        break;
                }
                break;
        }


        return obj;
    }



    /**
     * Reads from the "jsonSaveData" file written by saveJsonData; a missing key gives null.
     */
    public static String getSavedJson(String key) {
        SharedPreferences sp = appContext.getSharedPreferences("jsonSaveData", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString(key, null);
        }
        return null;
    }
    /**
     * toast true posts to the main looper, so it works from any thread; false shows at once and
     * must already be on a looper thread.
     */
    public static void showToastOnThread(final String msg, boolean toast) {
        if (toast) {
            Handler mainHandler = new Handler(appContext.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
        } else {
            showToast(msg);
        }
    }
    public static int baseSize;
    /**
     * Reads the raw resource in one read into a buffer sized by available() and decodes it with
     * the platform default charset; an IOException or a read returning -1 gives "".
     */
    public static String readRawResource(int inputStream) {
        InputStream inputSteam = appResources.openRawResource(inputStream);
        try {
            byte[] buffer = new byte[inputSteam.available()];
            if (inputSteam.read(buffer) != -1) {
                return new String(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputSteam.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Toggles a popup below view with content as text: a showing popup is dismissed, otherwise the
     * fin_ic arrow turns 180 degrees and the popup opens right-aligned 5 px below. Example at
     * density 3.0: width 420 px, so a 600 px view gets an x offset of 180. The content and dismiss
     * listener are replaced on each call.
     */
    public static void showFinStatusPopup(final View view, final String content) {
        TypedArray array = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_finstatus_pop_bg, AttrRes.com_talrotia_quote_finstatus_pop_txt, AttrRes.com_talrotia_quote_finstatus_pop_border});
        int bg = array.getColor(0, -1);
        int txt = array.getColor(1, -1);
        int broder = array.getColor(2, -1);
        array.recycle();

        TextView textView = new TextView(AuxiliaryUtil.getCurActivity());
        //宽
        int width = (int) (140 * getScaleFactor() * density);
        int largePadding = (int) (getScaleFactor() * 5 * density);
        AuxiliaryUtil.setTextSize(textView, 12);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(txt);
        textView.setPadding(largePadding, largePadding, largePadding, largePadding);
        final ImageView arrow = (ImageView) view.findViewById(ViewIds.fin_ic);
        if (dropDownPopup == null) {
            //初始化，并修改宽，高，设置自动可获得焦点
            dropDownPopup = new PopupWindow();
            dropDownPopup.setWidth(width);
            dropDownPopup.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
            dropDownPopup.setFocusable(true);
        }
        textView.setText(content);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(5 * getScaleFactor() * density);
        drawable.setColor(bg);
        drawable.setStroke((int) (1 * getScaleFactor() * density), broder);
        dropDownPopup.setBackgroundDrawable(drawable);
        dropDownPopup.setContentView(textView);
        // Dismissal, by tap or outside touch, turns the arrow back by 180 degrees.
        dropDownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (arrow != null) {
                    ViewCompat.animate(arrow).rotationBy(-180).setDuration(50).start();
                }
            }
        });
        if (dropDownPopup.isShowing()) {
            dropDownPopup.dismiss();
        } else {
            if (arrow != null) {
                ViewCompat.animate(arrow).rotationBy(180).setDuration(50).start();
            }
            dropDownPopup.showAsDropDown(view, view.getWidth() - width, 5);
        }
    }
    /**
     * Region names that isSpecialExchange looks for.
     */
    private static final List hkTwRegionNames = Arrays.asList(new String[]{"香港", "澳门", "澳門", "台湾", "台灣"});
    /**
     * Country names that isChinaRegion looks for.
     */
    private static final List chinaNames = Arrays.asList(new String[]{"中国", "中國"});
    public static ArrayList fetchQueue = new ArrayList<>();
    /**
     * Changed only through setFragmentSwap, which also moves fragments between currentFragment and
     * detailFragment.
     */
    static boolean fragmentSwapped = false;
    public static String lastPushTag = "";
    /**
     * Set before each switch to the news menu from links and push jumps.
     */
    public static boolean hasNewsSync = false;
    /** The language index chosen on the news page (0 traditional, 1 simplified, 2 English). */
    public static int newsLanguage;

    /**
     * Same four-slot result as getPriceDisplayStyle, with the rise and fall colours taken from the
     * IPO sponsor green and red text attributes and the number test done by isDecimalNumber.
     */
    public static Object[] getChangeStyle(Context context, String changePercent, int... colorRes) {
        TypedArray typedArray = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_arrow_down_green, AttrRes.com_talrotia_quote_arrow_down_red, AttrRes.com_talrotia_quote_arrow_up_green, AttrRes.com_talrotia_quote_arrow_up_red, AttrRes.com_talrotia_txt01});
        Drawable arrowDownGreen = typedArray.getDrawable(0);
        Drawable arrowDownRed = typedArray.getDrawable(1);
        Drawable arrowUpGreen = typedArray.getDrawable(2);
        Drawable arrowUpRed = typedArray.getDrawable(3);
        int defaultColorId = typedArray.getColor(4, -1);
        typedArray.recycle();
        Object[] listArray = new Object[4];//0=文字顏色,1=箭頭圖,2=0或4,3=bg圖
        if (StringUtil.isBlank(changePercent)) {//normal
            if (colorRes != null && colorRes.length > 0) {
                listArray[0] = getColorCompat(colorRes[0]);
            } else {
                listArray[0] = defaultColorId;
            }
            listArray[1] = arrowDownGreen;
            listArray[2] = 4;
            if (SettingHelper.bgColor == SettingHelper.DARK) {
                listArray[3] = DrawableRes.com_talrotia_gridview_dark_normal;
            } else {
                listArray[3] = DrawableRes.com_talrotia_gridview_normal;
            }
        } else {
            TypedArray typedArray1 = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_ipo_sponsor_green_txt, AttrRes.com_talrotia_ipo_sponsor_red_txt, AttrRes.com_talrotia_unchange});
            int plusId = typedArray1.getColor(0, -1);
            int negativeId = typedArray1.getColor(1, -1);
            int unchangeId = typedArray1.getColor(2, -1);
            typedArray1.recycle();
            if (colorRes != null && colorRes.length > 0) {
                unchangeId = getColorCompat(colorRes[0]);
            }
            changePercent = changePercent.replaceAll("[+ % , ( )]", "");//格式化 去除特殊字符

            double change = 0d;
            if (changePercent != null && !TextUtils.isEmpty(changePercent) && StringUtil.isDecimalNumber(changePercent.replace(",", "").replace(".", "").replace("+", "").replace("-", "").replace("%", ""))) {
                change = StringUtil.parseDoubleSafe(changePercent.replace(",", "").replace("%", ""));
            }
            // Under RED_UP a rise uses the red sponsor colour with the red up arrow; any other
            // setting uses the green one with the green up arrow; background 1 uses the light
            // drawables.
            if (SettingHelper.bgColor == SettingHelper.WHITE) {//light
                if (SettingHelper.upDownColor == SettingHelper.RED_UP) {//以紅升跌
                    if (change > 0d) {
                        listArray[0] = negativeId;
                        listArray[1] = arrowUpRed;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_down;
                    } else if (change < 0d) {
                        listArray[0] = plusId;
                        listArray[1] = arrowDownGreen;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_up;
                    } else {
                        listArray[0] = unchangeId;
                        listArray[1] = arrowDownGreen;
                        listArray[2] = 4;
                        listArray[3] = DrawableRes.com_talrotia_gridview_normal;
                    }
                } else {//以綠升跌
                    if (change > 0d) {
                        listArray[0] = plusId;
                        listArray[1] = arrowUpGreen;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_up;
                    } else if (change < 0d) {
                        listArray[0] = negativeId;
                        listArray[1] = arrowDownRed;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_down;
                    } else {
                        listArray[0] = unchangeId;
                        listArray[1] = arrowDownRed;
                        listArray[2] = 4;
                        listArray[3] = DrawableRes.com_talrotia_gridview_normal;
                    }
                }
            } else if (SettingHelper.bgColor == 1) {//dark
                if (SettingHelper.upDownColor == SettingHelper.RED_UP) {//以紅升跌
                    if (change > 0d) {
                        listArray[0] = negativeId;
                        listArray[1] = arrowUpRed;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_down;
                    } else if (change < 0d) {
                        listArray[0] = plusId;
                        listArray[1] = arrowDownGreen;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_up;
                    } else {
                        listArray[0] = unchangeId;
                        listArray[1] = arrowDownGreen;
                        listArray[2] = 4;
                        listArray[3] = DrawableRes.com_talrotia_gridview_normal;
                    }
                } else {//以綠升跌
                    if (change > 0d) {
                        listArray[0] = plusId;
                        listArray[1] = arrowUpGreen;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_up;
                    } else if (change < 0d) {
                        listArray[0] = negativeId;
                        listArray[1] = arrowDownRed;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_down;
                    } else {
                        listArray[0] = unchangeId;
                        listArray[1] = arrowDownRed;
                        listArray[2] = 4;
                        listArray[3] = DrawableRes.com_talrotia_gridview_normal;
                    }
                }
            } else if (SettingHelper.bgColor == SettingHelper.DARK) {//全黑 dark2
                if (SettingHelper.upDownColor == SettingHelper.RED_UP) {//以紅升跌
                    if (change > 0d) {
                        listArray[0] = negativeId;
                        listArray[1] = arrowUpRed;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_dark_down;
                    } else if (change < 0d) {
                        listArray[0] = plusId;
                        listArray[1] = arrowDownGreen;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_dark_up;
                    } else {
                        listArray[0] = unchangeId;
                        listArray[1] = arrowDownGreen;
                        listArray[2] = 4;
                        listArray[3] = DrawableRes.com_talrotia_gridview_dark_normal;
                    }
                } else {//以綠升跌
                    if (change > 0d) {
                        listArray[0] = plusId;
                        listArray[1] = arrowUpGreen;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_dark_up;
                    } else if (change < 0d) {
                        listArray[0] = negativeId;
                        listArray[1] = arrowDownRed;
                        listArray[2] = 0;
                        listArray[3] = DrawableRes.com_talrotia_gridview_dark_down;
                    } else {
                        listArray[0] = unchangeId;
                        listArray[1] = arrowDownRed;
                        listArray[2] = 4;
                        listArray[3] = DrawableRes.com_talrotia_gridview_dark_normal;
                    }
                }
            }
        }
        return listArray;
    }

    /**
     * Reads the cached preference field directly, so "1" is returned until getGeneralPreferences
     * has opened the file once.
     */
    public static String getSecQuoteCode() {
        return generalPreferences != null ? generalPreferences.getString("secQuoteCode", "1") : "1";
    }

    /**
     * The null check is reached only after a failed lookup; resources are reloaded once and the
     * lookup retried, otherwise null is returned.
     */
    public static Drawable getDrawableSafe(int resId) {
        try {
            return appResources.getDrawable(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appResources == null) {
            appResources = appContext.getResources();
            return getDrawableSafe(resId);
        }
        return null;
    }

    /**
     * Writes the private field through reflection; when it is absent or inaccessible the exception
     * is printed and the fragment is left as it was.
     */
    public static void setFragmentActivity(Fragment fragment, Activity activity) {
        try {
            Field field = Fragment.class.getDeclaredField("mActivity");
            field.setAccessible(true);
            field.set(fragment, activity);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the letters J, K, Q, E, C, H, A, D, G and the digits 1 to 9 to their status strings;
     * any other value or a non-String gives "".
     */
    public static String getFinStatusText(Object status) {
        if (status instanceof String) {
            switch ((String) status) {
                case "J":
                    return getResString(StringRes2.com_talrotia_finStatus_J);
                case "K":
                    return getResString(StringRes2.com_talrotia_finStatus_K);
                case "Q":
                    return getResString(StringRes2.com_talrotia_finStatus_Q);
                case "E":
                    return getResString(StringRes2.com_talrotia_finStatus_E);
                case "C":
                    return getResString(StringRes2.com_talrotia_finStatus_C);
                case "H":
                    return getResString(StringRes2.com_talrotia_finStatus_H);
                case "A":
                    return getResString(StringRes2.com_talrotia_finStatus_ARCA_NY_A);
                case "D":
                    return getResString(StringRes2.com_talrotia_finStatus_D);
                case "G":
                    return getResString(StringRes2.com_talrotia_finStatus_G);
                case "1":
                    return getResString(StringRes2.com_talrotia_finStatus_ARCA_NY_1);
                case "2":
                    return getResString(StringRes2.com_talrotia_finStatus_ARCA_NY_2);
                case "3":
                    return getResString(StringRes2.com_talrotia_finStatus_ARCA_NY_3);
                case "4":
                    return getResString(StringRes2.com_talrotia_finStatus_ARCA_NY_4);
                case "5":
                    return getResString(StringRes2.com_talrotia_finStatus_ARCA_NY_5);
                case "6":
                    return getResString(StringRes2.com_talrotia_finStatus_ARCA_NY_6);
                case "7":
                    return getResString(StringRes2.com_talrotia_finStatus_ARCA_NY_7);
                case "8":
                    return getResString(StringRes2.com_talrotia_finStatus_ARCA_NY_8);
                case "9":
                    return getResString(StringRes2.com_talrotia_finStatus_ARCA_NY_9);
            }
        }
        return "";
    }

    /**
     * Expands codes into the field names to request. With containStatus, codes "2", "3" and "4"
     * are skipped; a code without special fields is added as is, and one with fields adds each
     * field once and records the code under every fieldList entry in
     * RefreshContentFragment.codeFieldMapping. Example: code X with fields a and b and fieldList
     * [P] yields a and b, and P maps a and b to [X].
     */
    public static synchronized Vector mapCodeFields(List codeList, boolean containStatus, List fieldList) {
        Vector vector = new Vector();
        if (codeList == null) return vector;
        for (int i = 0; i < codeList.size(); i++) {
            if (containStatus && ("2".equals(codeList.get(i)) || "3".equals(codeList.get(i)) || "4".equals(codeList.get(i)))) {
                continue;
            }
            // While the special-field map is null every remaining code is skipped, giving an empty
            // vector.
            if (FormatterConfig.getSpecialFieldMap() == null) continue;
            String[] fieldArr = (String[]) FormatterConfig.getSpecialFieldMap().get(codeList.get(i));
            if (fieldArr == null) {
                vector.add((String) codeList.get(i));
                continue;
            }
            for (int j = 0; j < fieldArr.length; j++) {
                if (!vector.contains(fieldArr[j])) {
                    vector.add(fieldArr[j]);
                }
                for (String obj : (List<String>) fieldList) {
                    // codeFieldMapping is shared static state; this method's lock covers only
                    // callers of this method.
                    Map<String, List<String>> cFieldMap = RefreshContentFragment.codeFieldMapping.get(obj);
                    if (cFieldMap == null) {
                        cFieldMap = new HashMap<>();
                        RefreshContentFragment.codeFieldMapping.put(obj, cFieldMap);
                    }
                    List<String> codeStringList = cFieldMap.get(fieldArr[j]);
                    if (codeStringList == null) {
                        codeStringList = new ArrayList<String>();
                        cFieldMap.put(fieldArr[j], codeStringList);
                    }
                    if (!codeStringList.contains(codeList.get(i))) {
                        codeStringList.add((String) codeList.get(i));
                    }

                }

            }
        }
        return vector;
    }

    /**
     * A null parent returns at once; transaction errors are printed.
     */
    public static void removeChildFragment(Fragment parent, Fragment child) {
        if (parent == null) return;
        try {
            FragmentTransaction transaction = parent.getChildFragmentManager().beginTransaction();
            transaction.remove(child);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static void replaceFragment(FragmentActivity activity, int layoutId, Fragment fragment) {
		// Finish any pending retry before switching
		if (getRetryCallback() != null) {
			getRetryCallback().retryFinish();
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The fragment in layoutId is replaced, and the commit allows state loss, so it does not
		// throw after onSaveInstanceState.
		ft.replace(layoutId,fragment);
		ft.commitAllowingStateLoss();

	}

	public static void replaceChildFragment(Fragment fragment, int layoutId, Fragment replaceFragment) {
		try {
			// A fragment without an activity is given currentActivity through reflection before
			// its child manager is requested; any failure is printed.
			if (fragment.getActivity() == null) {
				setFragmentActivity(fragment, currentActivity);
			}

			FragmentManager fm = fragment.getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(layoutId, replaceFragment);
			ft.commitAllowingStateLoss();
		}catch (Exception exception){
			exception.printStackTrace();
		}
	}

	public static String getCategory() {
		return category;
	}

	/**
	 * Scans the installed packages for this app's own and returns the class name of its launch
	 * activity; "" when it is not found.
	 */
	public static String getLaunchClassName() {
		PackageManager pm = appContext.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			if (appContext.getPackageName().equals(packages.get(i).packageName))
				return pm.getLaunchIntentForPackage(packages.get(i).packageName).getComponent().getClassName();
		}
		return "";
	}

	/**
	 * Null or empty input is ignored; each element must be a RecentSearchStruct or the cast
	 * throws.
	 */
	public static void addRecentSearches(List it) {
		if (it == null) return;
		if (it.isEmpty()) return;
		for (Object e : it) {
			RecentSearchStruct item = (RecentSearchStruct) e;
			addRecentSearch(item);
		}
	}

	/**
	 * Creates the store on first use and passes the item's nine fields to it.
	 */
	public static void addRecentSearch(RecentSearchStruct item) {
		if (item == null) return;
		if (recentSearchStocks == null) {
			recentSearchStocks = new RecentSearchStocks();
		}
		recentSearchStocks.addStock(item.getCode(),
				item.getName_tc(),
				item.getName_sc(),
				item.getName_eng(),
				item.getBoardLot(),
				item.getCurrency(),
				item.getSpreadType(),
				item.getQuoteType(),
				item.getSuspend());
	}

    public static int placeholderResId = DrawableRes.com_talrotia_guide_feature_new_quote_animation_02_error;

    /**
     * 配置 StyledPlayerView 播放 raw 资源视频，失败时显示 fallback 图片。
     *
     * @param playerView  StyledPlayerView 控件
     * @param errorView   播放失败时显示的 ImageView
     * @param exoPlayer   ExoPlayer 实例
     * @param rawResId    raw 资源 ID
     * @param fallbackRes 失败时显示的图片
     */
    public static void setupRawVideoPlayer(StyledPlayerView playerView, ImageView errorView,
                                           ExoPlayer exoPlayer, int rawResId, int fallbackRes) {
        // Resolves the raw resource to a URI through RawResourceDataSource, then sets up the
        // player: no controls, repeat all, the media item set and prepare called. Playback is not
        // started here. A playback error hides the player and shows the fallback image.
        if (playerView == null || exoPlayer == null || errorView == null) return;
        try {
            RawResourceDataSource dataSource = new RawResourceDataSource(currentActivity);
            // Opening a missing raw resource throws; the exception is printed and the views are
            // left untouched.
            dataSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(rawResId)));
            Uri rawUri = dataSource.getUri();
            dataSource.close();

            playerView.setUseController(false);
            playerView.setPlayer(exoPlayer);
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            exoPlayer.setMediaItem(MediaItem.fromUri(rawUri));
            exoPlayer.prepare();

            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                    playerView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setImageResource(fallbackRes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of buildLowPriceTag for highs: the tag shows when the high exceeds the one-month high
     * or the 52-week high, and the 52-week text wins when both are exceeded. Under RED_UP the low
     * colour slots are used, otherwise the high ones. flag[0] picks the long month text and
     * flag[1] 12 sp.
     */
    static TransTextView createHighLowLabel(PorDataStruct porDataStruct, boolean... flag) {
		TypedArray typedArray = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_52wh_text,
				AttrRes.com_talrotia_52wl_text, AttrRes.com_talrotia_1mh_text, AttrRes.com_talrotia_1ml_text,
				AttrRes.com_talrotia_52wh_bg, AttrRes.com_talrotia_52wl_bg, AttrRes.com_talrotia_1mh_bg,
				AttrRes.com_talrotia_1ml_bg});
		int he52wh_text = typedArray.getColor(0, -1);
		int he52wl_text = typedArray.getColor(1, -1);
		int he1mh_text = typedArray.getColor(2, -1);
		int he1ml_text = typedArray.getColor(3, -1);

		int he52wh_bg = typedArray.getColor(4, -1);
		int he52wl_bg = typedArray.getColor(5, -1);
		int he1mh_bg = typedArray.getColor(6, -1);
		int he1ml_bg = typedArray.getColor(7, -1);
		typedArray.recycle();
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(3 * getScaleFactor() * density);
		TransTextView tvLabel = new TransTextView(currentActivity, null);
		if (flag != null && flag.length > 1 && flag[1]) {
			tvLabel.setTextSize(12);
		} else {
			tvLabel.setTextSize(9);
		}
		tvLabel.setPadding(6, 3, 6, 3);
		tvLabel.setVisibility(View.GONE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = (int)(2 * getScaleFactor() * density);
		tvLabel.setLayoutParams(layoutParams);
		double lastDone = StringUtil.parseDoubleSafe(porDataStruct.getHigh());
		if (lastDone < 0) {
			// 沒有成交不需要比較
			return tvLabel;
		}
		double monthHigh = StringUtil.parseDoubleSafe(porDataStruct.getMthHigh());
		double high52 = StringUtil.parseDoubleSafe(porDataStruct.getWkHigh52());
		if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
			if (monthHigh >= 0 && lastDone > monthHigh) {
				tvLabel.setTextColor(he1ml_text);
				gradientDrawable.setColor(he1ml_bg);
                setBackgroundSafe(tvLabel, gradientDrawable);
				tvLabel.setText((flag != null && flag.length > 0 && flag[0]) ? getResString(StringRes2.com_talrotia_fid_onemthhigh) : getResString(StringRes2.com_talrotia_fid_onemthhigh_short));
				tvLabel.setVisibility(View.VISIBLE);
			}
			// Example: high 12, month high 11 and 52-week high 11.5 pass both checks, and the
			// 52-week text and colours are kept.
			if (high52 >= 0 && lastDone > high52) {
				tvLabel.setTextColor(he52wl_text);
				gradientDrawable.setColor(he52wl_bg);
                setBackgroundSafe(tvLabel, gradientDrawable);
				tvLabel.setText(getResString(StringRes2.com_talrotia_fid_nhigh_short));
				tvLabel.setVisibility(View.VISIBLE);
			}
		} else {
			if (monthHigh >= 0 && lastDone > monthHigh) {
				tvLabel.setTextColor(he1mh_text);
				gradientDrawable.setColor(he1mh_bg);
                setBackgroundSafe(tvLabel, gradientDrawable);
				tvLabel.setText((flag != null && flag.length > 0 && flag[0]) ? getResString(StringRes2.com_talrotia_fid_onemthhigh) : getResString(StringRes2.com_talrotia_fid_onemthhigh_short));
				tvLabel.setVisibility(View.VISIBLE);
			}
			if (high52 >= 0 && lastDone > high52) {
				tvLabel.setTextColor(he52wh_text);
				gradientDrawable.setColor(he52wh_bg);
                setBackgroundSafe(tvLabel, gradientDrawable);
				tvLabel.setText(getResString(StringRes2.com_talrotia_fid_nhigh_short));
				tvLabel.setVisibility(View.VISIBLE);
			}
		}
		return tvLabel;
	}

	/**
	 * Returns false and applies the given colours when currentPrice beats neither the 52-week high
	 * nor the month high under compareValues(isGreenRise, ...); otherwise both views get
	 * getUpDownColor(isGreenRise) and true is returned. A null view returns false at once.
	 */
	public static boolean applyHighLowColor(boolean isGreenRise, TransTextView tv, TransTextView stkName, String currentPrice, String high52Week, String mthHigh, int textColorId, int nameColorId) {
		if (tv == null || stkName == null) {
			return false;
		}
    	if (!StringUtil.compareValues(isGreenRise, currentPrice, high52Week) && !StringUtil.compareValues(isGreenRise, currentPrice, mthHigh)) {
    		tv.setTextColor(textColorId);
    		stkName.setTextColor(nameColorId);
    		return false;
    	}
    	tv.setTextColor(getUpDownColor(isGreenRise));
    	stkName.setTextColor(getUpDownColor(isGreenRise));
        return true;
	}

	public static void saveJsonData(String key, String _json) {
		SharedPreferences sp = appContext.getSharedPreferences("jsonSaveData", Context.MODE_PRIVATE);
		if (sp != null) {
			// commit() writes synchronously; the value can be read back by getSavedJson right
			// away.
			sp.edit().putString(key, _json).commit();
		}
	}
    private static SharedPreferences sharedPreferences;
    public static String defaultSymbol = "HSIS.HSI";

    /**
     * Because isHkIndexEnabled returns true, this works out to !flagN and not login status three;
     * setForceRefresh(true) forces false.
     */
    public static boolean isIndexDelayed() {
        String indexType = getResString(StringRes2.index_type);
        return !flagN && ((isHkIndexEnabled() && !LoginState.isStatusThree()) ||
                (!TextUtils.isEmpty(indexType) && indexType.equals("2") && !LoginState.isStatusThree()));
    }

    /**
     * Gets status bar height.
     *
     * @return the status bar height
     */
    public static int getStatusBarHeight() {
        // Tries the platform dimen lookup first and the reflective lookup only if it gave 0; both
        // use mainActivity, and a failure leaves 0.
        int height = getStatusBarHeightByResId();
        if (height == 0) {
            height = getStatusBarHeightReflect();
        }
        return height;
    }

    /**
     * Fills the layout with the high and low tags.
     *
     * @param dataStruct the data struct
     * @param llLayout   the ll layout
     * @param isHighLow  if true, returns after the first visible tag
     * @param flags      the flags
     * @return the number of visible tags
     */
    public static int fillTags(PorDataStruct dataStruct, LinearLayout llLayout, boolean isHighLow, boolean... flags) {
        // A null layout returns 0 and null data hides the layout. The high tag is added first even
        // when hidden; with isHighLow and a visible high tag, 1 is returned before the low tag is
        // added. When neither tag is visible the layout is hidden.
        if (llLayout == null) {
            return 0;
        } else if (dataStruct == null) {
            llLayout.setVisibility(View.GONE);
            return 0;
        }
        llLayout.setVisibility(View.VISIBLE);
        llLayout.removeAllViews();
        int count = 0;
        final View highLabel = createHighLowLabel(dataStruct, flags);
        final View lowLabel = buildLowPriceTag(dataStruct, flags);
        llLayout.addView(highLabel);
        if (highLabel.getVisibility() == View.VISIBLE) {
            count++;
            if (isHighLow) {
                return 1;
            }
        }
        llLayout.addView(lowLabel);
        if (lowLabel.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (count == 0) {
            llLayout.setVisibility(View.GONE);
        }
        return count;
    }

    private static int getStatusBarHeightReflect() {
        int statusHeight = 0;
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = dimenClass.newInstance();
            // The field is static, so reading it through the instance just returns the resource
            // id.
            int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
            statusHeight = mainActivity.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    private static int getStatusBarHeightByResId() {
        int statusHeight = 0;
        try {
            // getIdentifier returns 0 for an unknown name, which keeps the height at 0.
            int resourceId = mainActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = mainActivity.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public static boolean isFlagS() {
        return fragmentSwapped;
    }

    /**
     * Builds the data from separate values, leaving null high or low unset, and fills the tags
     * with long month text at 9 sp, since the single flag does not reach the size check.
     */
    public static void fillPorLayout(Object high, Object low, String wkHigh52, String wkLow52, String mthHigh, String mthLow, LinearLayout llLayout) {
        PorDataStruct dataStruct = new PorDataStruct();
        if (high != null) dataStruct.setHigh(high.toString());
        if (low != null) dataStruct.setLow(low.toString());
        dataStruct.setWkHigh52(wkHigh52);
        dataStruct.setWkLow52(wkLow52);
        dataStruct.setMthHigh(mthHigh);
        dataStruct.setMthLow(mthLow);
        fillTags(dataStruct, llLayout, false, true);
    }

    public static boolean isFlagO() {
        return flagO;
    }

    /**
     * Only when category is "N" and the "prefSetting" file has no "upDownColor" entry: the widget
     * colour is reset to 0 and refresh broadcasts go to the 2x1, 4x1, 4x2 and 4x3 widgets. Errors
     * are printed.
     */
    private static void resetWidgetColors() {
        try {
            if ("N".equals(getCategory())) {
                if (SettingHelper.prefs == null) {
                    SettingHelper.prefs = appContext.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
                }
                if (!SettingHelper.prefs.contains("upDownColor")) {
                    SettingHelper.upDownColor4Widget = 0;
                    appContext.sendBroadcast(new Intent().setAction("com.talrotia.library.android.widget.click.refresh.2x1"));
                    appContext.sendBroadcast(new Intent().setAction("com.talrotia.library.android.widget.click.refresh.4x1"));
                    appContext.sendBroadcast(new Intent().setAction("com.talrotia.library.android.widget.click.refresh.4x2"));
                    appContext.sendBroadcast(new Intent().setAction("com.talrotia.library.android.widget.click.refresh.4x3"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats with args when any are given. When the lookup throws and the resources are null they
     * are reloaded and the call retried; otherwise currentActivity is asked, and null is returned
     * when there is no activity.
     */
    public static String getResString(int resId, Object... args) {
        String resString = null;
        try {
            if (args.length > 0) {
                resString = AppJumpUtil.appResources.getString(resId, args);
            } else {
                resString = AppJumpUtil.appResources.getString(resId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (AppJumpUtil.appResources == null) {
                AppJumpUtil.appResources = appContext.getResources();
                return getResString(resId, args);
            } else {
                if (AppJumpUtil.currentActivity != null)
                    return currentActivity.getString(resId, args);
            }

        }

        return resString;
    }

    /**
     * Fallback region lookup against the URL in a string resource: a non-empty "pro" value not
     * containing any hkTwRegionNames entry sets category and overseasFlag to "N", anything else ""
     * and "Y", then resetTabState runs. A parse or network error sets category "" and leaves
     * overseasFlag unchanged.
     */
    private static void requestProStatus() {
        RequestCommand.send4StringData(new Response.Listener() {
            public void handleProResponse(String json) {
                try {
                    JSONObject proJson = new JSONObject(json);
                    String proCode = proJson.optString("pro");
                    if (!TextUtils.isEmpty(proCode) && !AppJumpUtil.isSpecialExchange(proCode)) {
                        AppJumpUtil.setCurrentPath("N");
                        AppJumpUtil.overseasFlag = "N";
                    } else {
                        AppJumpUtil.setCurrentPath("");
                        AppJumpUtil.overseasFlag = "Y";
                    }
                    AppJumpUtil.resetTabState();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppJumpUtil.setCurrentPath("");
                }
            }

            @Override
            public void onResponse(Object response) {
                this.handleProResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppJumpUtil.setCurrentPath("");
            }
        }, getResString(StringRes2.com_talrotia_ip_pconline), null);
    }

    /**
     * Gets index tip.
     *
     * @return the index tip
     */
    public static String getIndexTip() {
        // index_type "0" gives the real-time tip, "1" the 15-minute delay tip and "2" the one-hour
        // tip; since isHkIndexEnabled returns true, the one-hour HK tip replaces any of them.
        String indexType = getResString(StringRes2.index_type);
        String str = "";
        if (!TextUtils.isEmpty(indexType)) {
            if (indexType.equals("0")) {
                str = getResString(StringRes2.com_talrotia_tip_realtime);
            } else if (indexType.equals("1")) {
                str = getResString(StringRes2.com_talrotia_tip_dl15);
            } else if (indexType.equals("2")) {
                str = getResString(StringRes2.com_talrotia_tip_market_indexes_hk_1hr);
            }
        }
        if (AppJumpUtil.isHkIndexEnabled()) {
            str = getResString(StringRes2.com_talrotia_tip_market_indexes_hk_1hr);
        }
        return str;
    }

    /**
     * True when category contains any entry of hkTwRegionNames; the loop stops at the first match,
     * and empty or null input gives false.
     */
    public static boolean isSpecialExchange(String category) {
        boolean found;
        if (!TextUtils.isEmpty(category)) {
            Iterator iterator = hkTwRegionNames.iterator();

            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                String region = (String) iterator.next();
                found = category.contains(region);
            } while (!found);

            return true;
        }
        return false;
    }

    /**
     * Integer-parsable values lose leading zeros ("00700" becomes "700"), others such as
     * "SH.600000" are kept, and the market type is then cached.
     */
    public static void setLayoutValue(String valStr) {
        try {
            AppJumpUtil.currentStockCode = "" + Integer.parseInt(valStr);
        } catch (Exception e) {
            AppJumpUtil.currentStockCode = valStr;
        }
        AppJumpUtil.cachedIndexValue = getStockType(AppJumpUtil.currentStockCode);
    }

    /**
     * Sets text tag.
     *
     * @param isUS     the is us
     * @param event    the event
     * @param eventTxt the event txt
     * @param flag     the flag
     * @param txtSize  the txt size
     */
    public static boolean setTextTag(boolean isUS, String event, TransTextView eventTxt, boolean flag, int... txtSize) {
        // US events use the IPO or event text, others the plain reminder text; text containing '|'
        // keeps only what follows the first '|' and returns true. Example: "A|B" shows "B" and
        // returns true. event must be non-null. Only the first two of the eight attributes, the
        // ex-date colours, are applied.
        boolean isNextLine = false;
        String eventTxtStr;
        if (isUS) {
            eventTxtStr = QuoteHelper.getIpoOrEventText(event.trim(), flag);
        } else {
            eventTxtStr = QuoteHelper.getPlainReminderText(event.trim(), flag);
        }
        if (eventTxtStr != null && eventTxtStr.contains("|")) {
            eventTxtStr = eventTxtStr.substring(eventTxtStr.indexOf('|') + 1);
            isNextLine = true;
        }

        if (!StringUtil.isBlank(eventTxtStr)) {
            eventTxt.setText(eventTxtStr);
            if ((txtSize != null) && (txtSize.length > 0)) {
                eventTxt.setTextSize(txtSize[0]);
            } else {
                eventTxt.setTextSize(9);
            }

            eventTxt.setPadding(6, 3, 6, 3);
            eventTxt.setVisibility(View.VISIBLE);

            TypedArray ta = currentActivity.obtainStyledAttributes(
                    new int[]{AttrRes.com_talrotia_ex_date_bg,
                            AttrRes.com_talrotia_ex_date_text,
                            AttrRes.com_talrotia_results_bg,
                            AttrRes.com_talrotia_results_text,
                            AttrRes.com_talrotia_dividend_bg,
                            AttrRes.com_talrotia_dividend_text,
                            AttrRes.com_talrotia_ashare_bg,
                            AttrRes.com_talrotia_ashare_text});
            float cornerRadius = 3 * getScaleFactor() * density;
            GradientDrawable backgroundRect = new GradientDrawable();
            backgroundRect.setCornerRadius(cornerRadius);
            backgroundRect.setColor(ta.getColor(0, -1));
            AppJumpUtil.setBackgroundSafe(eventTxt, backgroundRect);
            eventTxt.setTextColor(ta.getColor(1, -1));
            ta.recycle();
        } else {
            eventTxt.setVisibility(View.GONE);
        }
        return isNextLine;

    }

    /**
     * Gets vector value.
     *
     * @return the vector value
     */
    public static String getLastVectorValue() {
        // Returns the sixth entry from the end when there are at least six, the single entry when
        // there is exactly one, and null for two to five entries or a null vector.
        Vector vector = MarketDataCache.getQuoteVector();
        if (vector != null && vector.size() >= 6)
            return (String) vector.get(vector.size() - 6);
        if (vector != null && vector.size() == 1)
            return (String) vector.get(0);
        return null;
    }

    public static boolean isHkIndexEnabled() {
        return true;
    }

    /**
     * Writes listFragment, the value returned by getMainFragment, not currentFragment.
     */
    public static void setCurrentFragment(BaseFragment fragment) {
        listFragment = fragment;
    }

    /**
     * Sets whether the stock is suspended or not to the text tag.
     *
     * @param suspended
     * @param suspendedTxt
     * @param txtSize
     */
    public static void setSuspendTag(String suspended, TransTextView suspendedTxt, int... txtSize) {
        // Only "1" shows the suspend tag; any other value, null included, hides the view.
        TypedArray ta = currentActivity.obtainStyledAttributes(
                new int[]{AttrRes.com_talrotia_suspend_bg,
                        AttrRes.com_talrotia_suspend_text});
        int vcmBgColor = ta.getColor(0, -1);
        int vcmTxtColor = ta.getColor(1, -1);
        ta.recycle();
        if ("1".equals(suspended)) {
            suspendedTxt.setPadding(6, 6, 6, 6);
            if ((txtSize != null) && (txtSize.length > 0)) {
                suspendedTxt.setTextSize(txtSize[0]);
            } else {
                suspendedTxt.setTextSize(9);
            }
            suspendedTxt.setText(getResString(StringRes2.com_talrotia_suspend));
            suspendedTxt.setVisibility(View.VISIBLE);
            float cornerRadius = 3 * getScaleFactor() * density;
            GradientDrawable backgroundRect = new GradientDrawable();
            backgroundRect.setCornerRadius(cornerRadius);
            backgroundRect.setColor(vcmBgColor);
            AppJumpUtil.setBackgroundSafe(suspendedTxt, backgroundRect);
            suspendedTxt.setTextColor(vcmTxtColor);
        } else {
            suspendedTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the stock chart
     *
     * @param context               Activity the chart is started from
     * @param currentStockCode      Stock code to open
     * @param codeList              Code list passed to the chart, if not empty
     * @param interval              Chart interval
     * @param isFragmentInvalidated If true, the chart mode is set to 0, else to 1
     */
    public static void startChartActivity(Activity context, String currentStockCode, String codeList, String interval, boolean... isFragmentInvalidated) {
        // Puts the code, the code list when non-empty, the chart type from ChartCommand and the
        // interval into the intent. A true first flag sets chartModeFlag false and horizontal
        // chart mode; otherwise it is true and vertical. The flags array must not be null.
        Intent intent = new Intent(context, ChartActivity.class);
        intent.putExtra("code", currentStockCode);
        if (!TextUtils.isEmpty(codeList)) {
            intent.putExtra("code_list", codeList);
        }
        if (currentStockCode != null && (currentStockCode.startsWith("SH.") || currentStockCode.startsWith("SZ."))) {
            if (!TextUtils.isEmpty(interval) && ChartTimeUtil.isMinuteInterval(interval) && interval.endsWith("A")) {

            }
        }

        ChartCommand.ReqTypeOfChart defaultChartInterval = ChartCommand.getChartType(currentStockCode);
        intent.putExtra("type", defaultChartInterval);
        intent.putExtra("interval", interval);

        if (ChartTimeUtil.isUsStock(currentStockCode) && !TextUtils.isEmpty(SyriMexHelper.tradeStatus)) {
            TradePeriod.ALL.getKey();
            String tradeStatus = SyriMexHelper.tradeStatus;
            switch (tradeStatus) {
                case "O":
                    TradePeriod.CORE.getKey();
                    break;
                case "R":
                    TradePeriod.PRE_MARKET.getKey();
                    break;
                case " P":
                    TradePeriod.POST_MARKET.getKey();
                    break;
                default:
                    break;
            }
        }

        if (isFragmentInvalidated.length > 0 && isFragmentInvalidated[0]) {
            chartModeFlag = false;
            SettingHelper.changeChartMode(SettingHelper.HORIZONTAL);
        } else {
            chartModeFlag = true;
            SettingHelper.changeChartMode(SettingHelper.VERTICAL);
        }
        context.startActivity(intent);
    }

    /**
     * Adds the suspend, VCM, POS/CAS, cornerstone, high/low and event tags of a stock.
     *
     * @param isUSSystemShown Whether the event text is formatted as a US stock event
     * @param groupView       View group where tags will be added
     * @param groupViewAdded  View group where the event tag is added if other tags exist
     * @param porData         Data struct holding the tag data
     */
    public static void addStructTags(boolean isUSSystemShown, LinearLayout groupView, LinearLayout groupViewAdded, PorDataStruct porData) {
        // Both groups are cleared, then tags are added to groupView in order: suspend, VCM, POS or
        // CAS, cornerstone, high, low. The event tag goes to groupViewAdded when a high or low tag
        // coexists with a suspend, VCM or cornerstone tag, otherwise to groupView. All tags share
        // one params object with a left margin of 5.
        Boolean hasHighLowTag = false;
        groupViewAdded.removeAllViews();
        groupView.removeAllViews();
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 0, 0);

        Boolean isSuspended = false;
        if (porData.getSuspend() != null && "1".equals(porData.getSuspend())) {
            final TransTextView suspendedTxt = new TransTextView(currentActivity, null);
            suspendedTxt.setPadding(6, 6, 6, 6);
            suspendedTxt.setLayoutParams(params);
            suspendedTxt.setTextSize(9);
            isSuspended = true;

            TypedArray ta = currentActivity.obtainStyledAttributes(
                    new int[]{AttrRes.com_talrotia_suspend_bg,
                            AttrRes.com_talrotia_suspend_text});
            suspendedTxt.setText(getResString(StringRes2.com_talrotia_suspend));

            groupView.addView(suspendedTxt);

            float cornerRadius = 3 * getScaleFactor() * density;
            GradientDrawable backgroundRect = new GradientDrawable();
            backgroundRect.setCornerRadius(cornerRadius);
            backgroundRect.setColor(ta.getColor(0, -1));
            AppJumpUtil.setBackgroundSafe(suspendedTxt, backgroundRect);
            suspendedTxt.setTextColor(ta.getColor(1, -1));
            ta.recycle();
        }

        // VCM indicator tag, only when not suspended
        if (porData.getVcmIndicator() && !isSuspended) {
            final TransTextView vcmTxt = new TransTextView(currentActivity, null);
            vcmTxt.setPadding(6, 6, 6, 6);
            vcmTxt.setLayoutParams(params);
            vcmTxt.setTextSize(9);
            // A VCM tag also sets isSuspended, so the event placement below treats VCM like a
            // suspension.
            isSuspended = true;

            TypedArray ta = currentActivity.obtainStyledAttributes(
                    new int[]{AttrRes.com_talrotia_quote_vcm_bg,
                            AttrRes.com_talrotia_quote_vcm_txt});
            vcmTxt.setText(getResString(StringRes2.com_talrotia_fid_vcm_short));

            groupView.addView(vcmTxt);

            float cornerRadius = 3 * getScaleFactor() * density;
            GradientDrawable backgroundRect = new GradientDrawable();
            backgroundRect.setCornerRadius(cornerRadius);
            backgroundRect.setColor(ta.getColor(0, -1));
            AppJumpUtil.setBackgroundSafe(vcmTxt, backgroundRect);
            vcmTxt.setTextColor(ta.getColor(1, -1));
            ta.recycle();
        }

        if ((!TextUtils.isEmpty(porData.getPos_on()) && ("1".equals(porData.getPos_on())))
                || (!TextUtils.isEmpty(porData.getCas_on()) && ("1".equals(porData.getCas_on())))) {
            final TransTextView suspendedTxt = new TransTextView(currentActivity, null);
            suspendedTxt.setPadding(6, 6, 6, 6);
            suspendedTxt.setLayoutParams(params);
            suspendedTxt.setTextSize(9);

            TypedArray ta = currentActivity.obtainStyledAttributes(
                    new int[]{AttrRes.com_talrotia_quote_cas_icon_bg,
                            AttrRes.com_talrotia_quote_cas_icon_txt});
            // When both flags are "1" the POS text is shown.
            if (!TextUtils.isEmpty(porData.getPos_on()) && ("1".equals(porData.getPos_on()))) {
                suspendedTxt.setText(getResString(StringRes2.com_talrotia_reminder_pos));
            } else {
                suspendedTxt.setText(getResString(StringRes2.com_talrotia_reminder_cas));
            }
            groupView.addView(suspendedTxt);

            float cornerRadius = 3 * getScaleFactor() * density;
            GradientDrawable backgroundRect = new GradientDrawable();
            backgroundRect.setCornerRadius(cornerRadius);
            backgroundRect.setColor(ta.getColor(0, -1));
            AppJumpUtil.setBackgroundSafe(suspendedTxt, backgroundRect);
            suspendedTxt.setTextColor(ta.getColor(1, -1));
            ta.recycle();
        }

        Boolean hasCornerstone = false;
        if (!TextUtils.isEmpty(porData.getCornerstone())) {
            String cornerstone = QuoteHelper.getFreeFloatText(porData.getCornerstone().trim(), true);
            if (!TextUtils.isEmpty(cornerstone)) {
                final TransTextView suspendedTxt = new TransTextView(currentActivity, null);
                suspendedTxt.setLayoutParams(params);
                suspendedTxt.setPadding(6, 6, 6, 6);
                suspendedTxt.setTextSize(9);
                suspendedTxt.setText(cornerstone);
                hasCornerstone = true;
                groupView.addView(suspendedTxt);

                TypedArray ta = currentActivity.obtainStyledAttributes(
                        new int[]{AttrRes.com_talrotia_free_float_date_bg,
                                AttrRes.com_talrotia_free_float_date_text});
                float cornerRadius = 3 * getScaleFactor() * density;
                GradientDrawable backgroundRect = new GradientDrawable();
                backgroundRect.setCornerRadius(cornerRadius);
                backgroundRect.setColor(ta.getColor(0, -1));
                AppJumpUtil.setBackgroundSafe(suspendedTxt, backgroundRect);
                suspendedTxt.setTextColor(ta.getColor(1, -1));
                ta.recycle();
            }
        }

        final TransTextView highLabel = createHighLowLabel(porData);
        if (highLabel.getVisibility() == View.VISIBLE) {
            hasHighLowTag = true;
            highLabel.setLayoutParams(params);
            groupView.addView(highLabel);
        }
        final TransTextView lowLabel = buildLowPriceTag(porData);

        if (lowLabel.getVisibility() == View.VISIBLE) {
            hasHighLowTag = true;
            lowLabel.setLayoutParams(params);
            groupView.addView(lowLabel);
        }

        if (porData.getEvent() != null) {
            String eventTxt;
            if (isUSSystemShown) {
                eventTxt = QuoteHelper.getIpoOrEventText(porData.getEvent().trim(), true);
            } else {
                eventTxt = QuoteHelper.getPlainReminderText(porData.getEvent(), true);
            }
            if (!TextUtils.isEmpty(eventTxt)) {
                final TransTextView eventTxtView = new TransTextView(currentActivity, null);
                eventTxtView.setLayoutParams(params);
                eventTxtView.setPadding(6, 6, 6, 6);
                eventTxtView.setTextSize(9);
                if (eventTxt.contains("|")) {
                    eventTxt = eventTxt.substring(eventTxt.indexOf('|') + 1);
                }
                eventTxtView.setText(eventTxt);
                // Example: a suspended stock at a 52-week high puts its event tag on the second
                // row.
                if ((isSuspended && hasHighLowTag) ||
                        (hasCornerstone && hasHighLowTag) ||
                        (porData.getVcmIndicator() && hasHighLowTag)) {
                    groupViewAdded.addView(eventTxtView);
                } else {
                    groupView.addView(eventTxtView);
                }

                TypedArray ta = currentActivity.obtainStyledAttributes(
                        new int[]{AttrRes.com_talrotia_ex_date_bg,
                                AttrRes.com_talrotia_ex_date_text,
                                AttrRes.com_talrotia_results_bg,
                                AttrRes.com_talrotia_results_text,
                                AttrRes.com_talrotia_dividend_bg,
                                AttrRes.com_talrotia_dividend_text,
                                AttrRes.com_talrotia_ashare_bg,
                                AttrRes.com_talrotia_ashare_text});
                float cornerRadius = 3 * getScaleFactor() * density;
                GradientDrawable backgroundRect = new GradientDrawable();
                backgroundRect.setCornerRadius(cornerRadius);
                backgroundRect.setColor(ta.getColor(0, -1));
                AppJumpUtil.setBackgroundSafe(eventTxtView, backgroundRect);
                eventTxtView.setTextColor(ta.getColor(1, -1));
                ta.recycle();
            }

        }
    }

    /**
     * Opens the chart without a code list.
     */
    public static void openChart(Activity context, String currentStockCode, String interval, boolean... isFragmentInvalidated) {
        startChartActivity(context, currentStockCode, null, interval, isFragmentInvalidated);
    }

    /**
     * Does nothing when the state is unchanged. Entering swap mode saves currentFragment into
     * detailFragment; leaving it restores currentFragment from detailFragment, so whatever was
     * current meanwhile is replaced.
     */
    public static void setFragmentSwap(boolean isFragmentSwapped) {
        if (fragmentSwapped == isFragmentSwapped) return;
        fragmentSwapped = isFragmentSwapped;
        if (fragmentSwapped) {
            detailFragment = currentFragment;
        } else {
            currentFragment = detailFragment;
        }
    }

    public static int quoteAnimationRes1 = MiscResIds.com_talrotia_guide_feature_new_quote_animation_01;
    public static int quoteAnimationRes2 = MiscResIds.com_talrotia_guide_feature_new_quote_animation_02;

    public static OrientationEventListener getOrientationEventListener() {
        return orientationListener;
    }

    // Picks the value matching the current language setting; empty strings count as missing
    public static String getLocalizedText(Object langTwoValue, Object langThreeValue, Object defaultValue) {
        String result = "";
        if ("".equals(langTwoValue)) {
            langTwoValue = null;
        }
        if ("".equals(langThreeValue)) {
            langThreeValue = null;
        }
        if ("".equals(defaultValue)) {
            defaultValue = null;
        }
        // checkUSLan("3") picks the second argument and checkUSLan("2") the first, each falling
        // back to the third; otherwise the third is used, falling back to the first. Empty strings
        // count as missing.
        if (SettingHelper.checkUSLan("3")) {
            if (langThreeValue != null) {
                result = "" + langThreeValue;
            } else if (defaultValue != null) {
                result = "" + defaultValue;
            }
        } else if (SettingHelper.checkUSLan("2")) {
            if (langTwoValue != null) {
                result = "" + langTwoValue;
            } else if (defaultValue != null) {
                result = "" + defaultValue;
            }
        } else if (defaultValue != null) {
            result = "" + defaultValue;
        } else if (langTwoValue != null) {
            result = "" + langTwoValue;
        }
        return result;
    }

	/**
	 * Mirror of applyLowColors for highs: compareValues(true, ...) is tried against targetValue
	 * and then compareValue, and a match uses getUpDownColor(true) with the 52-week or one-month
	 * high text.
	 */
	public static void updateHighLowColors(TransTextView tvLabel, int defaultTextId, TransTextView target, String currentValue, String targetValue, String compareValue, int defaultTextColor, int defaultTargetColor) {
		if (tvLabel == null || target == null) {
			return;
		}
		if (TextUtils.isEmpty(currentValue)) {
			tvLabel.setTextColor(defaultTextColor);
			target.setTextColor(defaultTargetColor);
			return;
		}
		if (StringUtil.compareValues(true, currentValue, targetValue)) {
			int color = getUpDownColor(true);
			target.setTextColor(color);
			setTextWithColor(tvLabel, StringRes2.com_talrotia_fid_nhigh_short, color);
		} else if (StringUtil.compareValues(true, currentValue, compareValue)) {
			int color = getUpDownColor(true);
			target.setTextColor(color);
			setTextWithColor(tvLabel, StringRes2.com_talrotia_fid_onemthhigh_short, color);
		} else {
			target.setTextColor(defaultTargetColor);
			setTextWithColor(tvLabel, defaultTextId, defaultTextColor);
		}
	}

    /**
     * cornerstone true shows the POS text, or the CAS text when poCas[0] is true, with the CAS
     * icon colours; flag true keeps the current size. cornerstone false hides the view.
     */
    public static void setWakeUpTag(TransTextView suspendedTxt, boolean cornerstone, boolean flag, boolean... poCas) {
        TypedArray ta = currentActivity.obtainStyledAttributes(
                new int[]{AttrRes.com_talrotia_quote_cas_icon_bg,
                        AttrRes.com_talrotia_quote_cas_icon_txt});
        int positiveBgColor = ta.getColor(0, -1);
        int positiveTxtColor = ta.getColor(1, -1);

        ta.recycle();

        if (cornerstone) {
            suspendedTxt.setPadding(6, 6, 6, 6);
            if (!flag)
                suspendedTxt.setTextSize(9);
            if ((poCas != null) && (poCas.length > 0) && (poCas[0])) {
                suspendedTxt.setText(getResString(StringRes2.com_talrotia_reminder_cas));
            } else {
                suspendedTxt.setText(getResString(StringRes2.com_talrotia_reminder_pos));
            }
            suspendedTxt.setVisibility(View.VISIBLE);
            float cornerRadius = 3 * getScaleFactor() * density;
            GradientDrawable backgroundRect = new GradientDrawable();
            backgroundRect.setCornerRadius(cornerRadius);
            backgroundRect.setColor(positiveBgColor);
            AppJumpUtil.setBackgroundSafe(suspendedTxt, backgroundRect);
            suspendedTxt.setTextColor(positiveTxtColor);
        } else {
            suspendedTxt.setVisibility(View.GONE);
        }
    }

    private static OrientationEventListener orientationListener;

    public static void setOrientationListener(OrientationEventListener listener) {
        AppGlobals.orientationListener = listener;
    }


    public static OpenTradePop getOpenTradePop() {
        return openTradePop;
    }

    public static void setCurrentPeriod(String period) {
        currentPeriod = period;
    }

    public static String getCurrentPeriod() {
        return currentPeriod;
    }

    // ======================== State that other classes set and read by name ========================
    /** True while a list or chart is being touched; streamed updates are not applied meanwhile. */
    public static boolean useUserId;
    /** The index bar ticker is paused. */
    public static boolean paused;
    /** Set when the app exits, ending the reconnect loops. */
    public static boolean isExitApp;
    public static boolean marketConfigLoaded;
    public static boolean snapshotStreaming;
    public static boolean loginDialogShowing;
    public static boolean established;
    public static boolean isBackKeyReturn;
    public static boolean isPaging;
    public static boolean ignoreNextUncheck;
    public static int popupWidth;
    public static boolean quickTap;
    public static boolean floatingWindowEnabled;
    public static boolean tutorialMode;
    public static int languageMode;
    public static boolean globalFlag;
    public static int displayHeight;
    public static int menuLanguage;
    public static boolean isReloading;
    public static boolean isLoggedOut;
    public static boolean voiceSearchEnabled;
    public static boolean guestMode;
    public static String futuresCode;
    public static int navigationType;
    public static boolean ipoSubscribDone;
    public static boolean menuJumpSkipped;
    public static int savedLanguage;
    /**
     * Set by setPushUseDeeplink and passed to resolveDeepLinkType when a push opens.
     */
    private static String pushUseDeeplink;

    /** Real-time users (login status three) get the full market data and no delay tips. */
    public static boolean isRealTime() {
        return LoginState.isStatusThree();
    }

    public static boolean isTradeEnabled() {
        return tradeModeEnabled;
    }

    public static boolean isQuoteOnly() {
        // The opposite of isTradeEnabled, read from the same field.
        return !tradeModeEnabled;
    }

    /** This package is the main app itself, not a library inside another app. */
    public static boolean isMainApp() {
        return true;
    }

    public static boolean isGuideEnabled() {
        // Reads AppJumpUtil.showGuide.
        return AppJumpUtil.showGuide;
    }

    public static boolean isAlternateMode() {
        return isDemoMode;
    }

    public static boolean isSnapshotMode() {
        return QuoteHelper.snapshotMode;
    }

    /**
     * Returns a constant, so a caller's true branch is never taken.
     */
    public static boolean isSnapshotForced() {
        return false;
    }

    /** The quote server is reached through the server group that LoginManager logged in to. */
    public static boolean isServerGroupMode() {
        return !TextUtils.isEmpty(LoginManager.loginServer);
    }

    /** The id the streaming socket logs in with: the server token that setUserId stored. */
    public static String getUserId2() {
        return userId;
    }

    public static boolean hasShSnapshotRight() {
        return LoginState.hasShRight();
    }

    public static boolean isRemarkHidden() {
        return false;
    }

    public static boolean isSupportRemarkHidden() {
        return false;
    }

    public static boolean isTipsHidden() {
        return false;
    }

    public static boolean isQuoteMode() {
        return false;
    }

    public static boolean isIndexWebMode() {
        return false;
    }

    public static boolean hasExtendedTabs() {
        return false;
    }

    public static boolean isImportTipSuppressed() {
        // Inverse of WatchlistStore.importTip.
        return !WatchlistStore.importTip;
    }

    public static boolean isRealtimeTipShown() {
        return false;
    }

    public static boolean isSecBaseShowing() {
        // Returns a constant false; showSecBaseIfMatched therefore takes its show branch without
        // hiding first.
        return false;
    }

    public static boolean isFuturesEnabled() {
        return true;
    }

    public static boolean isFullMenuMode() {
        return true;
    }

    public static boolean isAhSupported() {
        return true;
    }

    public static boolean isAhPremiumEnabled() {
        return true;
    }

    public static boolean isAdBarEnabled() {
        return true;
    }

    public static boolean isPriceAlertEnabled() {
        return true;
    }

    /**
     * A device whose natural orientation is landscape reports landscape at rotation 0 or 180, and
     * portrait at 90 or 270.
     */
    public static boolean isNaturalLandscape() {
        // Example: a phone held upright reports rotation 0 and portrait, so the result is false; a
        // tablet whose natural orientation is landscape reports rotation 0 and landscape, giving
        // true. A null activity gives false.
        if (currentActivity == null) return false;
        int rotation = currentActivity.getWindowManager().getDefaultDisplay().getRotation();
        boolean landscape = appResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean upright = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        return upright == landscape;
    }

    /** Snapshot of the HSI block, from the delayed server. */
    public static String getSnapshotUrl() {
        // The URL string resource is formatted with RequestCommand.contentDlKey.
        return getResString(StringRes2.com_talrotia_dashboard_index_block_url, RequestCommand.contentDlKey);
    }

    public static void setLabel(TextView label, int textId, int color) {
        // label must be non-null; the text comes from getResString.
        label.setText(getResString(textId));
        label.setTextColor(color);
    }

    /** Cornerstone tag from field 546, styled like the cornerstone tag in addStructTags. */
    public static void showCornerstoneTag(String code, TransTextView tagView, boolean keepSize) {
        // An empty code, or empty free-float text for it, hides the view; keepSize true leaves the
        // current text size.
        String text = TextUtils.isEmpty(code) ? null : QuoteHelper.getFreeFloatText(code.trim(), true);
        if (TextUtils.isEmpty(text)) {
            tagView.setVisibility(View.GONE);
            return;
        }
        tagView.setPadding(6, 6, 6, 6);
        if (!keepSize) tagView.setTextSize(9);
        tagView.setText(text);
        tagView.setVisibility(View.VISIBLE);
        TypedArray ta = currentActivity.obtainStyledAttributes(
                new int[]{AttrRes.com_talrotia_free_float_date_bg, AttrRes.com_talrotia_free_float_date_text});
        GradientDrawable backgroundRect = new GradientDrawable();
        backgroundRect.setCornerRadius(3 * getScaleFactor() * density);
        backgroundRect.setColor(ta.getColor(0, -1));
        setBackgroundSafe(tagView, backgroundRect);
        tagView.setTextColor(ta.getColor(1, -1));
        ta.recycle();
    }

    // Push click data, read by handlePendingJump.
    public static void setPushHeadline(String headline) {
        newsHeadline = headline;
    }

    public static void setPushRefId(String refId) {
        newsRefId = refId;
    }

    public static void setPushLang(String lang) {
        pushLanguage = lang;
    }

    /** Only price-alert pushes (type 101) carry a code; handlePendingJump reads it as priceAlertCode. */
    public static void setPushCode(String code) {
        // Stores the code into priceAlertCode, which handlePendingJump reads for code 101 and then
        // clears.
        priceAlertCode = code;
    }

    public static void setPushWeblink(String link) {
        pushLink = link;
    }

    public static void setPushUseDeeplink(String useDeeplink) {
        pushUseDeeplink = useDeeplink;
    }

    /** The deeplink is read as the push code: resolveDeepLinkType weighs it, and a deeplink push opens that code. */
    public static void setPushDeeplink(String deeplink) {
        pushCode = deeplink;
    }

    public static void setPushTarget(String target) {
        // Writes the same field as setPushParam; the later of the two calls wins.
        pushParam = target;
    }

    /** Opens what the clicked push points at (its type is the pending jump code). */
    public static void openPushTarget() {
        // pendingJumpCode and the push fields must already be set, since this only runs
        // handlePendingJump.
        handlePendingJump();
    }
}
