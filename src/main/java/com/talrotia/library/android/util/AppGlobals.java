package com.talrotia.library.android.util;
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
import app.res.AttrRes;
import app.res.StringRes2;
import app.res.StyleIds;

import app.news2.NewsContentFragment2;
import app.news2.NewsHelper;
import app.news2.NewsListFragment;
import app.news2.NewsMainFragment;
import app.floating.GaFloatingWindow;
import app.survey.SurveyPopupManager;

/**
 * Static helpers for the app's global state: current activity and fragments, themes,
 * shared preferences, analytics logging, deep links and text formatting.
 */
public abstract class AppGlobals {

    // ======================== Static UI / theme flags ========================
    public static boolean isConnected;
    public static String customUserId;
    public static boolean flagA;
    public static boolean featureEnabled = true;
    public static String defaultLanguage;
    public static int pageSize = 15;                                       // default: 15
    public static BaseFragment currentFragment;
    public static int defaultPageSize = 14;
    public static BaseFragment detailFragment;
    public static FragmentActivity currentActivity;
    public static FragmentActivity mainActivity;
    public static Context appContext;
    public static String currentLanguage;
    public static Resources appResources;
    public static float density;
    private static Tracker analyticsTracker;
    public static FirebaseAnalytics firebaseAnalytics;
    public static boolean dashboardEnabled;
    public static boolean flag = false;
    private static boolean flagN = false;
    public static ExecutorService executor = Executors.newFixedThreadPool(1);
    public static int pendingIndex = -1;
    public static int maxRetries = 3;
    public static String productCode = "ET-005";
    public static String lastSymbol = null;
    static float scaleFactor = 1.0f;
    private static boolean flagO = false;
    private static String category = "";
    private static String lastKey = "";
    public static boolean isDebugLogging = false;
    public static boolean appsFlyerEnabled;
    static String newsBaseIP;
    static String region;
    private static int savedPosition;
    private static Map cacheMap;
    private static RetryInterface retryCallback;
    private static BaseFragment listFragment;

    // ======================== Defaults ========================
    public static String defaultPageId = "2700";
    public static String hkDefaultCode = "2700";
    public static String cnDefaultCode = "2700";
    public static String usDefaultCode = "2700";
    public static ArrayList historyItems = new ArrayList();
    public static int ipoType = -1;
    public static Integer newsTabIndex = null;
    public static String lastPage = null;
    public static ArrayList fetchQueue = new ArrayList();
    public static String currentKey2 = "";

    public static String formatPairText(String s, String s1) {
        boolean s1Empty = TextUtils.isEmpty(s);
        boolean s2Empty = TextUtils.isEmpty(s1);
        // Both values empty gives an empty string; if only one is empty, that side shows "- -".
        if (s1Empty && s2Empty) {
            return "";
        }
        return "" + (TextUtils.isEmpty(s) ? "- -" : s) + "  -  " + (TextUtils.isEmpty(s1) ? "- -" : s1);
    }

    public static void openIndexLink(String link) {
        // Link format: finance|index|<region>. A missing or unknown region leaves ipoType at 0,
        // the same as "local".
        if (!TextUtils.isEmpty(link) && link.startsWith("finance|index")) {
            String[] split = link.split("\\|");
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
            if (isFlagS()) {
                AppGlobals.getMenuCallback().hideSecBase(true);
            }
            ModuleManager.changeMainMenuByChild(80, 0);
        }
    }


    public static void setBackgroundSafe(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        view.setBackground(drawable);
    }

    public static MenuChangeCallBack getMenuCallback() {
        return menuChangeCallback;
    }

    private static TransTextView buildLowPriceTag(PorDataStruct porData, boolean... flags) {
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
        array.recycle();
        GradientDrawable p = new GradientDrawable();
        p.setCornerRadius(5);
        p.setCornerRadius(3 * getScaleFactor() * density);
        TransTextView lowTextView = new TransTextView(currentActivity, null);
        // The second flag selects the larger text size; the first flag selects the long month-low
        // label.
        if (flags != null && flags.length > 1 && flags[1]) {
            lowTextView.setTextSize(12);
        } else {
            lowTextView.setTextSize(9);
        }
        lowTextView.setPadding(6, 3, 6, 3);
        lowTextView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) (getScaleFactor() * 2 * density);
        lowTextView.setLayoutParams(params);
        // A negative parsed low returns the tag hidden. A month or 52-week low below 0 is skipped
        // as well.
        double last = StringUtil.parseDoubleSafe(porData.getLow());
        if (last < 0) {
            return lowTextView;
        }
        double mlow = StringUtil.parseDoubleSafe(porData.getMthLow());
        double ylow = StringUtil.parseDoubleSafe(porData.getWkLow52());

        // The 52-week check runs after the month check, so when the price is below both lows, the
        // 52-week text and colour replace the month ones.
        if (SettingHelper.upDownColor == 0) {
            if (mlow >= 0 && last < mlow) {
                lowTextView.setTextColor(mh_text);
                p.setColor(mh_bg);
                setBackgroundSafe(lowTextView, p);
                lowTextView.setText(flags != null && flags.length > 0 && flags[0] ? AppGlobals.getResString(StringRes2.com_talrotia_fid_onemthlow) : AppGlobals.getResString(StringRes2.com_talrotia_fid_onemthlow_short));
                lowTextView.setVisibility(View.VISIBLE);
            }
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

    public static void setQuoteFragment(BaseFragment fragment) {
        AppGlobals.lastFragment = fragment;
    }


    public static String getCurrentChildCode() {
        String code = null;
        if (currentFragment instanceof NewsMainFragment) {
            NewsMainFragment main = (NewsMainFragment) currentFragment;
            if (main.childFM instanceof NewsListFragment) {
                NewsListFragment list = (NewsListFragment) main.childFM;
                code = list.selectedAlias;
            } else if (main.childFM instanceof NewsContentFragment2) {
                NewsContentFragment2 content = (NewsContentFragment2) main.childFM;
                if (main.currentChildIndex == NewsHelper.tabEvent) {
                    code = content.refId;
                }
            }
        }
        return code;
    }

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

    public static void applyActivityTheme(FragmentActivity activity, boolean... widget) {
        if (activity == null) {
            return;
        }
        // With no flag or a false flag, the classic theme is used. Otherwise API level 26 gets its
        // own blank theme variants, chosen dark or classic by isConnected.
        if (widget == null || widget.length <= 0 || !widget[0]) {
            activity.setTheme(StyleIds.Theme_Classic);
        } else {
            if (Build.VERSION.SDK_INT == 26) {
                activity.setTheme(isConnected ? StyleIds.Blank_Theme_Dark_26 : StyleIds.Blank_Theme_Classic_26);
            } else {
                activity.setTheme(isConnected ? StyleIds.Blank_Theme_Dark : StyleIds.Blank_Theme_Classic);
            }
        }
        // The themed activity becomes the current activity, which the other helpers use.
        currentActivity = activity;
    }

    private static SharedPreferences chartPrefs;

    /**
     * Loaded lazily from the "newsModuleLanguage" file and reused afterwards; appContext must be
     * set before the first call.
     */
    public static SharedPreferences getNewsPreferences() {
        if (chartPrefs == null) {
            chartPrefs = appContext.getSharedPreferences("newsModuleLanguage", Context.MODE_PRIVATE);
        }
        return chartPrefs;
    }

    private static String cachedRegion;
    private static String cachedLabel;

    public static void openNewsLink(String link) {
        if (!TextUtils.isEmpty(link) && link.startsWith("finance|news")) {
            String[] split = link.split("\\|");
            int t = 0;
            String code = null;
            // Link format: finance|news|<section>|<optional code>. An unknown section keeps tab 0.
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
            ModuleManager.changeMainMenuByChild(70, t);
            if (!TextUtils.isEmpty(code)) {
                NewsHelper.refreshing = true;
                final int finalTab = t;
                HashMap map = new HashMap();
                // Topic news is looked up by "newsid"; every other tab is looked up by "refid"
                // with "useNewsID" set.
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
                Handler handler = new Handler();
                // Opening the detail view is delayed by one second, after the menu switch above.
                // If the current fragment is not the news main fragment by then, nothing opens and
                // the refreshing flag stays set.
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

    public static void updateRefreshVisibility(boolean update) {
        if (currentFragment != null && currentFragment instanceof DashBoardMianFM) {
            if (currentFragment.refresh != null) {
                currentFragment.refresh.setVisibility(SettingHelper.updateType == 0 || update ? View.VISIBLE : View.GONE);
            }
        } else {
            // When the current fragment is not the dashboard, the visibility constant is stored in
            // newsTabIndex for later use.
            newsTabIndex = SettingHelper.updateType == 0 || update ? View.VISIBLE : View.GONE;
        }
    }

    public static String buildEncryptedTimestamp() {
        // Floors the current time to the start of its hour in milliseconds, so every call within
        // the same hour encrypts the same value. Example: 7,265,000 ms → 7,265 s → hour 2 →
        // 7,200,000.
        String currentTimeMillis = System.currentTimeMillis() / 1000L / 3600L * 3600000L + "";
        return AESUtil2.instance.encrypt(currentTimeMillis, AESUtil2.KeySize.B128, AESUtil2.Mode.CBC, "REPLACE_WITH_KEY", "REPLACE_WITH_KEY");
    }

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
        if (split.length > 2) {
            code = split[2];
            type = split[1];
        }

        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Short numeric codes are parsed and rebuilt, which drops leading zeros, e.g. "00005"
        // becomes "5".
        if (StringUtil.isNumeric(code) && code.length() < 6) {
            code = "" + StringUtil.parseIntSafe(code);
        }

        // The market prefix is added only when it is missing, so links that already carry "SH.",
        // "SZ." or "US." are left unchanged.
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

        // The market is checked again after normalising; a code that is still unrecognised only
        // shows a toast and does not navigate.
        if (getStockType(code) == -1) {
            showToast(getResString(StringRes2.com_talrotia_Invalid_stockcode));
            return;
        }

        // type is only null if code is also empty, and that case returns above, so the switch
        // never sees null here.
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

    public static String formatPairWithDefault(String s, String s1, int category) {
        boolean s1Empty = TextUtils.isEmpty(s);
        boolean s2Empty = TextUtils.isEmpty(s1);
        if (s1Empty && s2Empty) {
            // Category 1 uses a single placeholder; other categories show one for each side.
            return category == 1 ? "- -" :  "- -  -  - -";
        }
        return "" + (TextUtils.isEmpty(s) ? "- -" : s) + "  -  " + (TextUtils.isEmpty(s1) ? "- -" : s1);
    }

    public static void openUsStockLink(String link) {
        // Only "chinese_capital" selects page 1; every other link opens page 0 and leaves ipoType
        // unchanged.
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
        // More items than the limit gives a fixed fraction of the screen height; otherwise the
        // dialog wraps its content. The width is always the given fraction of the screen width.
        if (list.size() > limit) {
            layoutParams.height = (int) (height * scrollSizePercentage);
        }
        if (list.size() <= limit) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        layoutParams.width = (int) (width * defaultSizePercentage);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }

    private static SharedPreferences generalPreferences;

    public static SharedPreferences getGeneralPreferences() {
        if (generalPreferences == null) {
            generalPreferences = appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        }
        return generalPreferences;
    }

    static void setCurrentPath(String category) {
        AppGlobals.category = category;
    }

    private static String emptyPlaceholder = "--";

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

        long totalWidth = l1 + l2 + l3;

        // Only one of the three flags is ever set; that bar absorbs the remaining width.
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

        // Each bar's share of width is proportional to its value, e.g. l1=50, l2=30, l3=20 with
        // width 300 gives 150, 90 and 60 before minimums apply. If all three are 0, totalWidth is
        // 0, every width becomes 0 and all three views are hidden.
        int w1 = (int) ((double) l1 / (double) totalWidth * (width));
        // The minimum width grows with the number of digits so the number still fits, e.g. a
        // buffer of 30 px and the value 1234 give a minimum of 120 px.
        int minWidth1 = buffer * ("" + l1).length(); // wrap content impl.
        // A zero value always gets width 0, which hides its view below; any other value gets at
        // least its minimum width.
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

        // The largest bar takes whatever width is left after the other two, so the three widths
        // always add up to the full width even after minimums and rounding. Ties go to the first
        // bar in the order 1, 2, 3.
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

        textView2.setBackgroundColor(Color.rgb(214, 222, 228));// D6DEE4
        textView2.setTextColor(Color.WHITE);
        textView1.setTextColor(Color.WHITE);
        textView3.setTextColor(Color.WHITE);
        textView1.setText(l1 + "");
        textView2.setText(l2 + "");
        textView3.setText(l3 + "");
    }


    private static PopupWindow dropDownPopup;


    public static void logEvent(String cat, String eventAndLabel) {
        // Nothing is logged when the login level is 1.
        if (LoginState.getLevelL() == 1)
            return;

        String name = "";
        if (appsFlyerEnabled) {
            name = "AF_";
        }
        // When AppsFlyer is enabled, names get an "AF_" prefix, and this prefixed name is what all
        // trackers and the survey check receive.
        eventAndLabel = name + eventAndLabel;

        if (GaFloatingWindow.gaAdapter != null && isDebugLogging) {
            GaFloatingWindow.gaItems.add(0, "Event: " + eventAndLabel);
            GaFloatingWindow.gaAdapter.updateItems(GaFloatingWindow.gaItems);
        }

        Tracker tracer = getTracker();
        if (tracer != null) {
            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory(cat).setAction(eventAndLabel).build());
        }
        // Firebase setup is attempted lazily on the first event that finds it missing.
        if (firebaseAnalytics == null) {
            setFirebaseUserProperty();
        }
        if (firebaseAnalytics != null) {
            Bundle b = new Bundle();
            b.putString(FirebaseAnalytics.Param.ITEM_ID, cat);
            b.putString(FirebaseAnalytics.Param.ITEM_NAME, eventAndLabel);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);

        }

        SurveyPopupManager.popGaSurveyNow(eventAndLabel);
    }

    static void resetMainState() {

        requestProStatus();
    }

    private static SharedPreferences popupPrefs;

    public static SharedPreferences getPriceAlertPreferences() {
        if (popupPrefs == null) {
            popupPrefs = appContext.getSharedPreferences("PrefPriceAlert", Context.MODE_PRIVATE);
        }
        return popupPrefs;
    }


    public static void showDetailFragment(boolean push) {
        try {
            // The transaction runs only when a list fragment exists. State loss is allowed so that
            // a commit after the state is saved does not throw.
            setFragmentSwap(false);
            if (listFragment != null) {
                FragmentTransaction transaction = currentActivity.getSupportFragmentManager().beginTransaction();
                if (push) {
                    transaction.setCustomAnimations(AnimRes.push_right_in, AnimRes.push_right_out);
                }
                transaction.show(detailFragment);
                transaction.hide(listFragment);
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
        if (LoginState.getLevelL() == 1)
            return;
        String name = "";
        if (AppGlobals.appsFlyerEnabled) {
            name = "AF_";
        }
        screenName = name + screenName;

        if (GaFloatingWindow.gaAdapter != null && isDebugLogging) {
            GaFloatingWindow.gaItems.add(0, "Screen: " + screenName);
            GaFloatingWindow.gaAdapter.updateItems(GaFloatingWindow.gaItems);
        }

        Tracker tracker = getTracker();
        if (tracker != null) {
            // The screen name is cleared after sending, so later events are not tagged with this
            // screen.
            analyticsTracker.setScreenName(screenName);
            analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
            analyticsTracker.setScreenName(null);
        }
        if (AppGlobals.firebaseAnalytics == null) {
            setFirebaseUserProperty();
        }
        if (AppGlobals.firebaseAnalytics != null) {
            AppGlobals.firebaseAnalytics.setCurrentScreen(currentActivity, screenName, null);
        }

        SurveyPopupManager.countGaEvent(screenName);
    }

    static void resetTabState() {
        resetWidgetColors();
    }

    public static String getNewsHeadline() {
        return cachedRegion;
    }

    public static void hideSoftKeyboardInput(EditText searchText) {
        if (searchText == null) {
            return;
        }

        searchText.requestFocus();
        currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Both method names are tried by reflection, and each is ignored if it is missing, so the
        // keyboard stays suppressed whichever one exists on the platform.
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


    public static void updateRelatedStockParam(String item) {
        // Every "&"-separated part that contains the related-stock type is replaced, and each part
        // is rejoined with a trailing "&", so the result always ends in "&".
        String[] param = lastKey.split("&");
        for (int i = 0; i < param.length; i++) {
            if (param[i].contains("type=RELATEDSTOCK")) {
                param[i] = "type=RELATEDSTOCK" + item;
            }
        }
        String res = "";
        for (int i = 0; i < param.length; i++) {
            res += param[i] + "&";
        }
        lastKey = res;
    }

    public static void setForceRefresh(boolean forceRefresh) {
        flagN = forceRefresh;
    }

    private static MenuChangeCallBack menuChangeCallback = null;

    private static final List chinaNames = Arrays.asList("中国", "中國");
    private static final List hkTwRegionNames = Arrays.asList("香港", "澳门", "澳門", "台湾", "台灣");


}
