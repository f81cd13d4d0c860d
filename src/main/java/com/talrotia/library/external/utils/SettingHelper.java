/*
 * Keeps the app's user settings in public static fields, reads them from the "prefSetting" shared
 * preferences and writes each change back through small change and save methods that update the
 * field and its key together. At start-up, initSetupParams (or initLan when only the language is
 * needed) copies values once from older preference files, loads the keys into the fields, rebuilds
 * the shortcut menu id list and applies the chosen locale to the app resources. Language and
 * notice changes also subscribe or unsubscribe push topics through PushNotificationHelper. The add
 * methods register extra menu fragments under numeric ids in two shared maps that the menu code
 * and the shortcut checks read.
 */
package com.talrotia.library.external.utils;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.utilities.MenuStruct;

import app.industry.EventQuoteHelper;

import app.server.GcmRegistrar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import app.res.StringRes2;

import app.market.StockDataFiller;

import app.news2.NewsHelper;

public class SettingHelper {

    @Keep
    public static boolean isDebugging = false;
    @Keep
    public static boolean needRecreate = false;
    /**
     * Number of shortcut slots: read from "menuIconCount" with a default of 5, or set to the size
     * of the list passed to changeMenuIcon.
     */
    public static int menuIconCount;
    @Keep
    public static final int HAND = 0, THREE_SEC = 2, FIVE_SEC = 3;
    @Keep
    public static final int TWO_BLOCK = 2, THREE_BLOCK = 3;
    @Keep
    public static final int VERTICAL = 1, HORIZONTAL = 0;
    @Keep
    public static final int RED = 1;
    @Keep
    public static final int SS = 1;
    @Keep
    public static final int TC = 0;
    @Keep
    public static final int SC = 1;
    @Keep
    public static final int ENG = 2;
    @Keep
    public static final int WHITE = 0, DARK = 2;
    @Keep
    public static final int RED_UP = 0, GREEN_UP = 1;
    @Keep
    public static final int RIGHT_PLUS = 0, LEFT_PLUS = 1;
    /**
     * Current app language, one of TC, SC or ENG; checkLan, getLang, getLanguage, defaultUSLan and
     * getCurLocale all read it, so it must be loaded before they give a meaningful answer.
     */
    @Keep
    public static int globalLan = TC;
    /**
     * -1 means the widget colour has not been loaded yet; initLanAndColorUpDown fills it from
     * "upDownColor" only in that case.
     */
    @Keep
    public static int upDownColor4Widget = -1;
    /**
     * Chosen from the system locale when no language is stored, and used as the fallback when
     * initSetupParams reads "language".
     */
    private static int defaultLan = TC;
    @Keep
    public static int transitionVersion = 2;
    /**
     * Timeout choices. Older stored settings keep an index into this array, while "sessionTimeout"
     * holds the value itself; for example index 3 gives 15. The last entry is 24 * 60 = 1440.
     */
    @Keep
    public static final int TIMEOUT_ARRAY[] = new int[]{0, 5, 10, 15, 30, 24 * 60};
    @Keep
    public static int blockType;
    @Keep
    public static int updateType;
    @Keep
    public static int timeout;
    @Keep
    public static int upDownColor;
    @Keep
    public static int bgColor;
    @Keep
    public static boolean enable_notice;
    @Keep
    public static boolean ipo_notice;
    @Keep
    public static boolean mkt_notice;
    @Keep
    public static boolean us_news_notice;
    @Keep
    public static boolean short_sell_notice;
    @Keep
    public static boolean news_notice;
    @Keep
    public static boolean forex_notice;
    @Keep
    public static boolean dividend_notice;
    @Keep
    public static boolean exdate_notice;
    @Keep
    public static boolean paydate_notice;
    @Keep
    public static boolean isNeedTV = true;
    @Keep
    public static boolean isNeedRevamp = false;
    @Keep
    public static int buttonType;
    @Keep
    public static boolean smartChartRotate;
    @Keep
    public static boolean floatingIcon;
    @Keep
    public static boolean floatingWindow;
    @Keep
    public static boolean footprintWindow;
    @Keep
    public static boolean enable_vibration;
    @Keep
    public static boolean settledTrade;
    @Keep
    public static boolean hasLoginShortCut;
    private static boolean showMenuLogin;
    @Keep
    public static int chartMode;
    /**
     * Null until initShortCutBySP rebuilds it or changeMenuIcon replaces it with a copy of the
     * given list.
     */
    @Keep
    public static ArrayList<Integer> shortCutMenuIdList = null;

    /**
     * Default shortcut ids for builds other than the main app; initSetupParams swaps in a
     * four-entry array when no trade menu has been settled.
     */
    private static int[] defaultShortCutIds = new int[]{0, 30, 40, 70, 80};


    @Keep
    public static final String WIFI_SEND_DATA = "wifiSendData";
    @Keep
    public static final String MOBILE_SEND_DATA = "mobileSendData";
    @Keep
    public static final String WIFI_RECEIVED_DATA = "wifiReceivedData";
    @Keep
    public static final String MOBILE_RECEIVED_DATA = "mobileReceivedData";
    @Keep
    public static final String HISTORY_TOTAL_SEND_DATA = "historyTotalSendData";
    @Keep
    public static final String HISTORY_TOTAL_RECEIVED_DATA = "historyTotalReceivedData";
    @Keep
    public static final String RESET_TIME = "resetTime";
    @Keep
    public static int voiceInputLan;
    /**
     * Built when the class is first loaded from AppJumpUtil.appContext, so that context must be
     * set before this class is first used; initSetupParams and resetNoticeDefaultValue replace it
     * with preferences from their own context.
     */
    public static SharedPreferences prefs = AppJumpUtil.appContext.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
    /**
     * defaultUSLan reads globalLan, which is declared earlier and still holds TC at this point, so
     * the start value is "2" until initSetupParams reads "languageUS".
     */
    @Keep
    public static String globalUSLan = defaultUSLan();// USluanguage 2:T/C 3:S/C 4:ENG

    private static boolean homeAdded = false;
    /**
     * Menu id to fragment: addTrade uses key 0 and addMenu uses ids from 101 upward;
     * initShortCutBySP looks ids up here before it accepts 0, 10 or ids above 200.
     */
    private static final HashMap<Integer, BaseFragment> customFragments = new HashMap<>();
    /**
     * Keyed by the caller's index, so iteration runs in ascending index order; one index can hold
     * several menus.
     */
    private static final TreeMap<Integer, ArrayList<MenuStruct>> customMenus = new TreeMap<>();

    /**
     * Shortcut defaults when showTvShortCut is true.
     */
    private static final int[] tvShortCutIds = new int[]{20, 30, 40, 70, 71, 80};

    /**
     * Shortcut defaults otherwise, also used to rebuild the list when the TV shortcuts are
     * dropped.
     */
    private static final int[] nonTvShortCutIds = new int[]{20, 30, 40, 60, 70, 80};

    // ids used to refill a shortcut slot that was removed
    private static final int[] fallbackMenuIds = new int[]{20, 30, 40, 60, 70};


    /**
     * The save helpers share one pattern: set the static field first, then write the same value
     * with apply, so readers of the field see the change at once, before the write reaches disk.
     */
    private static void saveLan(int lan) {
        globalLan = lan;
        getSetupPref().edit().putInt("language", globalLan).apply();
    }

    private static void saveForexNotice(boolean notice) {
        forex_notice = notice;
        getSetupPref().edit().putBoolean("forexNotice", forex_notice).apply();
    }

    private static void saveIpoNotice(boolean ipo) {
        ipo_notice = ipo;
        getSetupPref().edit().putBoolean("ipoNotice", ipo_notice).apply();
    }

    private static void saveUsNewsNotice(boolean us_news) {
        us_news_notice = us_news;
        getSetupPref().edit().putBoolean("usNewsNotice", us_news_notice).apply();
    }

    private static void saveShortSellNotice(boolean short_sell) {
        short_sell_notice = short_sell;
        getSetupPref().edit().putBoolean("shortSellNotice", short_sell_notice).apply();
    }

    /**
     * Also mirrors the value into upDownColor4Widget so the widget colour follows the setting
     * without another read.
     */
    static void saveUpDownColor(int direction) {
        upDownColor = direction;
        upDownColor4Widget = direction;
        getSetupPref().edit().putInt("upDownColor", upDownColor).apply();
    }

    /**
     * AppJumpUtil.isConnected becomes true only for DARK; WHITE or any other value sets it false.
     */
    private static void saveBgColor(int direction) {
        bgColor = direction;
        AppJumpUtil.isConnected = bgColor == DARK;
        getSetupPref().edit().putInt("bgColor", bgColor).apply();
    }

    private static void saveNewsNotice(boolean news) {
        news_notice = news;
        getSetupPref().edit().putBoolean("newsNotice", news_notice).apply();
    }

    private static void saveMktNotice(boolean mkt) {
        mkt_notice = mkt;
        getSetupPref().edit().putBoolean("mktNotice", mkt_notice).apply();
    }

    /**
     * Clears settledTrade, so in the main app a trade menu registered through addTrade before
     * initSetupParams no longer counts when the default shortcuts are chosen; hasLoginShortCut is
     * true unless QuoteHelper.isNeedRtMenu is set.
     */
    private static void initLoginShortCut() {
        settledTrade = false;
        hasLoginShortCut = true;
        if (QuoteHelper.isNeedRtMenu) {
            hasLoginShortCut = false;
        }
    }

    @Keep
    public static boolean checkLan(int lan) {
        return globalLan == lan;
    }

    @Keep
    public static void checkNoticeRight() {
        // The result is the default for every notice flag that has no stored value, so
        // initSetupParams calls this before it reads those keys.
        enable_notice = isNotificationEnabled(AppJumpUtil.appContext);
    }

    /**
     * The body runs only while "first" is missing or true and sets it to false, so the copy from
     * the "PrefLan" and "PrefAll" files happens at most once.
     */
    private static void initFirstRunSettings() {
        if (prefs.getBoolean("first", true)) {
            Locale current = getCurrentLocale(AppJumpUtil.appContext);
            // For example a locale printing as "zh_CN" gives SC, one with language "en" gives ENG,
            // and "zh_TW" or any other locale gives TC.
            if (current.toString().contains("zh") && current.toString().contains("CN")) {
                defaultLan = SC;
            } else if (current.getLanguage().equals("en")) {
                defaultLan = ENG;
            } else {
                defaultLan = TC;
            }
            // The locale-based language is saved first; a language found in the older settings
            // string below overwrites it.
            saveLan(defaultLan);
            prefs.edit().putBoolean("first", false).apply();
            SharedPreferences settings = AppJumpUtil.appContext.getSharedPreferences("PrefLan", Context.MODE_PRIVATE);
            SharedPreferences loginSettings = AppJumpUtil.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
            if (settings != null) {
                // "NOsetting" is the marker for a missing value in the older file.
                String setting = settings.getString("Settings", "NOsetting");
                if (!setting.equals("NOsetting")) {
                    // indexOf must be above 0, so a '|' at the very start is ignored. Example
                    // "2|1|0|3": globalLan 2, upDownColor 1, updateType 0 and timeout
                    // TIMEOUT_ARRAY[3] = 15; with only three fields, timeout keeps its current
                    // value. Integer.valueOf throws on a non-numeric field.
                    if (setting.indexOf("|") > 0) {
                        String[] timeout_array = setting.split("\\|");
                        if (timeout_array.length >= 3) {
                            globalLan = Integer.valueOf(timeout_array[0]);
                            upDownColor = Integer.valueOf(timeout_array[1]);
                            updateType = Integer.valueOf(timeout_array[2]);
                            if (timeout_array.length > 3)
                                timeout = TIMEOUT_ARRAY[Integer.valueOf(timeout_array[3])];
                        }
                    }
                    // Runs for any stored string other than the marker, even one without '|', in
                    // which case the current field values are written back.
                    saveLan(globalLan);
                    upDownColor4Widget = upDownColor;
                    saveUpDownColor(upDownColor);
                    changeUpdateType(updateType);
                    changeTimeout(timeout);
                }
                if (loginSettings != null) {
                    String loginId = loginSettings.getString("loginId", null);
                    String loginPassword = loginSettings.getString("loginPassword", null);
                    String isChecked = loginSettings.getString("isChecked", null);
                    String notificationSetting = loginSettings.getString("SettingNotification", null);
                    if (!TextUtils.isEmpty(notificationSetting)) {
                        String[] timeout_array = notificationSetting.split("\\|");
                        // Fields 1 and 2 hold "1" for off: "x|1|0" stores ipoNotice false and
                        // mktNotice true; field 0 is not read.
                        if (timeout_array.length > 2) {

                            saveIpoNotice(timeout_array[1].equals("1") ? false : true);
                            saveMktNotice(timeout_array[2].equals("1") ? false : true);

                        }
                    }
                    SharedPreferences loginSettingsNew = AppJumpUtil.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    if (loginSettingsNew != null) {
                        SharedPreferences.Editor editor = loginSettingsNew.edit();
                        // The loginId is copied only when the old file has one.
                        if (loginId != null) {
                            editor.putString("loginId", loginId);
                        }
                        if (TextUtils.isEmpty(isChecked)) {
                            // When there is no remember-me flag, only the copied loginId is
                            // written.
                            editor.apply();
                            return;
                        } else if (isChecked.equals("true")) {
                            if (loginPassword != null) {
                                editor.putString("loginPassword", loginPassword);
                            }
                            editor.putBoolean("rememberMe", true);
                        } else {
                            if (loginPassword != null) {
                                editor.putString("loginPassword", loginPassword);
                            }
                            editor.putBoolean("rememberMe", false);
                        }
                        editor.apply();
                    }
                }
            }

        }
    }

    /**
     * Order matters: the one-time copy runs first so the keys it writes are read below, and the
     * login shortcut reset runs before settledTrade is tested. prefs is then reopened from the
     * given context.
     */
    public static void initSetupParams(Context context) {
        initFirstRunSettings();
        if (AppJumpUtil.isMainApp()) {
            initLoginShortCut();
        }
        if (!settledTrade) {
            defaultShortCutIds = new int[]{30, 40, 70, 80};
        }
        prefs = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        PushNotificationHelper.unreadCount = prefs.getInt("GCM_NUM", 0);
        // When no language is stored, this falls back to defaultLan, which is TC unless
        // initFirstRunSettings picked another value on its first pass.
        globalLan = prefs.getInt("language", defaultLan);
        globalUSLan = prefs.getString("languageUS", defaultUSLan());// USluanguage 2:T/C 3:S/C 4:ENG
        // The news language defaults to the app language when none has been stored.
        AppJumpUtil.newsLanguage = AppJumpUtil.getNewsPreferences().getInt("newsLanguage", globalLan);
        bgColor = prefs.getInt("bgColor", WHITE);
        AppJumpUtil.isConnected = bgColor == DARK;
        upDownColor = prefs.getInt("upDownColor", GREEN_UP);
        upDownColor4Widget = upDownColor;
        updateType = prefs.getInt("updateType", 1);
        voiceInputLan = prefs.getInt("voiceInput", 0);
        blockType = 3;
        // Without a stored value, the main app uses TIMEOUT_ARRAY[1] = 5 and other builds
        // TIMEOUT_ARRAY[3] = 15; the result is also handed to AuxiliaryUtil.
        timeout = prefs.getInt("sessionTimeout", AppJumpUtil.isMainApp() ? TIMEOUT_ARRAY[1] : TIMEOUT_ARRAY[3]);
        AuxiliaryUtil.setQuoteTimeOut(timeout);
        checkNoticeRight();
        mkt_notice = prefs.getBoolean("mktNotice", enable_notice);
        us_news_notice = prefs.getBoolean("usNewsNotice", enable_notice);
        short_sell_notice = prefs.getBoolean("shortSellNotice", enable_notice);
        ipo_notice = prefs.getBoolean("ipoNotice", enable_notice);
        news_notice = prefs.getBoolean("newsNotice", enable_notice);
        forex_notice = prefs.getBoolean("forexNotice", enable_notice);
        dividend_notice = prefs.getBoolean("dividendNotice", enable_notice);
        exdate_notice = prefs.getBoolean("exdateNotice", enable_notice);
        paydate_notice = prefs.getBoolean("paydateNotice", enable_notice);
        buttonType = prefs.getInt("stepUpButton", 0);
        smartChartRotate = prefs.getBoolean("smartChartRotate", true);
        floatingIcon = prefs.getBoolean("floatingIcon", true);
        // One-time reset: while "floatingIconReset" is missing or true, the key is cleared and
        // floatingIcon is forced on if it was stored off; later starts keep the user's choice.
        if (prefs.getBoolean("floatingIconReset", true)) {
            getSetupPref().edit().putBoolean("floatingIconReset", false).apply();
            if (!floatingIcon) {
                changeFloatingIcon(true);
            }
        }
        // These two windows are not restored from preferences and start off on each call.
        floatingWindow = false;
        footprintWindow = false;
        enable_vibration = prefs.getBoolean("vibration", true);

        chartMode = prefs.getInt("chartMode", 0);

        // Needs the fields above, including showMenuLogin defaults and the registered custom
        // fragments, to choose and check the shortcut ids.
        initShortCutBySP();
        QuoteHelper.hasLoaded = prefs.getBoolean("quote_hideExpand", false);
        EventQuoteHelper.downColor = prefs.getInt("ashareViewMode", 0);
        StockDataFiller.pageIndex = prefs.getInt("marketViewMode", 0);
        NewsHelper.sizeIndex = prefs.getInt("newsFontSize", 2);
        NewsHelper.updateTextSizes();
        WatchlistStore.pageCount = prefs.getInt("watchListFontSize", 0);
        // Short region codes are mapped: "HK" becomes "mq_hk", and both "GZ" and "SH" become
        // "mq_gz"; any other stored value is kept as it is.
        LoginManager.loginServer = prefs.getString("loginServer", "mq_hk");
        if ("HK".equals(LoginManager.loginServer)) {
            LoginManager.loginServer = "mq_hk";
        } else if ("GZ".equals(LoginManager.loginServer)) {
            LoginManager.loginServer = "mq_gz";
        } else if ("SH".equals(LoginManager.loginServer)) {
            LoginManager.loginServer = "mq_gz";
        }
        AppJumpUtil.customUserId = prefs.getString("userUid", "");
        // The locale is applied last so the resources match the globalLan value just read.
        changeLanOnly(context, globalLan);
        initQuoteRevampSp();
    }

    /**
     * Sets fixed values and does not read the stored revamp keys that the setters below write.
     */
    @Keep
    public static void initQuoteRevampSp() {
        transitionVersion = 2;
        isNeedRevamp = false;
        RevampUtils.revampEnabled = true;
        RevampUtils.swipeBackEnabled = true;
        RevampUtils.resetUserGroup();
    }

    /**
     * Home always takes menu id 10 and is marked as a shortcut; homeAdded records the call for
     * isExistHome.
     */
    public static int addHome(MenuStruct menu) {
        homeAdded = true;
        menu.setMenuId(10);
        menu.setChildsRes(new int[]{menu.getNameRes(), StringRes2.com_talrotia_menu_dashboard});
        menu.setIsShortCut(true);
        MenuIconManager.setHomeMenu(menu);
        return 10;
    }

    /**
     * The trade menu takes id 0 and its fragment is stored under key 0, which lets
     * initShortCutBySP accept a stored shortcut of 0.
     */
    public static int addTrade(BaseFragment base, MenuStruct menu) {

        MainHelper.setTradeClassName(base.getClass().getName());
        settledTrade = true;
        customFragments.put(0, base);
        menu.setMenuId(0);
        MenuIconManager.setTradeMenu(menu);
        return 0;
    }

    /**
     * Returns -65535 when base or menu is null. Otherwise ids are kept per fragment class name in
     * "UsedCustomMenu": the first new class gets 101 and maxMenuId becomes 102, and the same class
     * gets the same id on later launches.
     */
    public static int addMenu(BaseFragment base, int index, boolean isItem, MenuStruct menu) {
        boolean isSuccess = false;
        if (base == null || menu == null)
            isSuccess = true;
        if (isSuccess) {
            return -65535;
        } else {
            String className = base.getClass().getName();
            int menuId = getCustomMenuPref().getInt(className, -1);
            if (menuId == -1) {
                menuId = getCustomMenuPref().getInt("maxMenuId", 101);
                getCustomMenuPref().edit().putInt("maxMenuId", menuId + 1).apply();
                getCustomMenuPref().edit().putInt(className, menuId).apply();
            }
            menu.setMenuId(menuId);
            // Menus are appended, so adding the same menu twice under one index lists it twice,
            // while customFragments keeps only the last fragment per id.
            ArrayList<MenuStruct> menus = customMenus.get(index);
            if (menus == null) {
                menus = new ArrayList<>();
            }
            menus.add(menu);
            customMenus.put(index, menus);
            customFragments.put(menuId, base);
            return menuId;
        }
    }

    /**
     * Returns the shared map itself, not a copy, so callers see later registrations and their
     * changes affect this class.
     */
    public static HashMap<Integer, BaseFragment> getCustomBase() {
        return customFragments;
    }

    public static TreeMap<Integer, ArrayList<MenuStruct>> getCustomMap() {
        return customMenus;
    }

    /**
     * ENG gives "E", SC gives "G", and TC or any other value gives "B".
     */
    public static String getLanguage() {
        return globalLan == ENG ? "E" : globalLan == SC ? "G" : "B";
    }

    private static SharedPreferences getCustomMenuPref() {
        return AppJumpUtil.appContext.getSharedPreferences("UsedCustomMenu", Context.MODE_PRIVATE);
    }

    /**
     * Reopens the preferences from AppJumpUtil.appContext only when prefs is null; later calls
     * return the same object.
     */
    public static SharedPreferences getSetupPref() {
        if (prefs == null) {
            prefs = AppJumpUtil.appContext.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    @Keep
    public static void changeLoginIsShow(boolean isShow) {
        // The login entry is always hidden when QuoteHelper.isNeedRtMenu is set, whatever the
        // caller asks for.
        showMenuLogin = QuoteHelper.isNeedRtMenu ? false : isShow;
        // "showMenuLogi" is read back by initShortCutBySP and removed by showHSBCShortCut.
        getSetupPref().edit().putBoolean("showMenuLogi", showMenuLogin).apply();
    }

    @Keep
    public static void changeServerRegion() {
        // Stores the value currently in LoginManager.loginServer; initSetupParams maps short
        // region codes when it reads the key back.
        getSetupPref().edit().putString("loginServer", LoginManager.loginServer).apply();
    }

    public static void changeUserUid() {
        getSetupPref().edit().putString("userUid", AppJumpUtil.customUserId).apply();
    }

    @Keep
    public static void changeFloatingIcon(boolean floatingIcon) {
        SettingHelper.floatingIcon = floatingIcon;
        getSetupPref().edit().putBoolean("floatingIcon", floatingIcon).apply();
    }

    @Keep
    public static void changeFloatingWindow(boolean floatingWindow) {
        SettingHelper.floatingWindow = floatingWindow;
        getSetupPref().edit().putBoolean("floatingWindow", floatingWindow).apply();
    }

    public static void changeChartMode(int mode) {
        SettingHelper.chartMode = mode;
        getSetupPref().edit().putInt("chartMode", chartMode).apply();
    }

    @Keep
    public static void changeStepUpBtn(int val) {
        buttonType = val;
        getSetupPref().edit().putInt("stepUpButton", buttonType).apply();
    }

    @Keep
    public static void changeShortSellNoticeFromSetting(boolean isChecked) {
        // The notice methods below share a pattern: log the choice, save the flag, then subscribe
        // or unsubscribe topics; the unsubscribe calls pass getLang, so they target the current
        // language.
        AppJumpUtil.logEvent("Settings", "Settings_Push_ShortSell_" + (isChecked ? "on" : "off"));
        saveShortSellNotice(isChecked);
        if (isChecked) {
            PushNotificationHelper.subscribeTopic("106");
        } else {
            PushNotificationHelper.unsubscribeLangTopic("106", getLang());
        }
    }

    @Keep
    public static void changeForexNoticeFromSetting(boolean isChecked) {
        AppJumpUtil.logEvent("Settings", "Settings_Push_LatestNews_" + (isChecked ? "on" : "off"));
        saveForexNotice(isChecked);
        if (isChecked) {
            PushNotificationHelper.subscribeLangTopic("forex");
            PushNotificationHelper.subscribeLangTopic("promotion");
            PushNotificationHelper.subscribeLangTopic("deposit");
        } else {
            PushNotificationHelper.unsubscribeTopic("forex");
            PushNotificationHelper.unsubscribeTopic("promotion");
            PushNotificationHelper.unsubscribeTopic("deposit");
        }
    }

    @Keep
    public static void changeMktNoticeFromSetting(boolean isChecked) {
        // Returns before logging or saving when PushNotificationHelper.marketNoticeEligible is
        // false, so the stored flag stays unchanged.
        if (!PushNotificationHelper.marketNoticeEligible) return;
        AppJumpUtil.logEvent("Settings", "Settings_Push_Market_" + (isChecked ? "on" : "off"));
        saveMktNotice(isChecked);
        if (isChecked) {
            PushNotificationHelper.subscribeTopic("001");
            PushNotificationHelper.subscribeTopic("003");
        } else {
            PushNotificationHelper.unsubscribeLangTopic("001", getLang());
            PushNotificationHelper.unsubscribeLangTopic("003", getLang());
        }
    }

    @Keep
    public static void changeNewsNoticeFromSetting(boolean isChecked) {
        AppJumpUtil.logEvent("Settings", "Settings_Push_News_" + (isChecked ? "on" : "off"));
        saveNewsNotice(isChecked);
        if (isChecked) {
            PushNotificationHelper.subscribeTopic("205");
            PushNotificationHelper.subscribeLangTopic("topicnews");
            PushNotificationHelper.subscribeTopic("news");
        } else {
            PushNotificationHelper.unsubscribeLangTopic("205", getLang());
            PushNotificationHelper.unsubscribeTopic("topicnews");
            PushNotificationHelper.unsubscribeLangTopic("news", getLang());
        }
    }

    @Keep
    public static void changeIpoNoticeFromSetting(boolean isChecked) {
        AppJumpUtil.logEvent("Settings", "Settings_Push_IPO_" + (isChecked ? "on" : "off"));
        saveIpoNotice(isChecked);
        if (isChecked) {
            PushNotificationHelper.subscribeTopic("002");
        } else {
            PushNotificationHelper.unsubscribeLangTopic("002", getLang());
        }
    }

    @Keep
    public static void changeUSNewsNoticeFromSetting(boolean isChecked) {
        AppJumpUtil.logEvent("Settings", "Settings_Push_USNews_" + (isChecked ? "on" : "off"));
        saveUsNewsNotice(isChecked);
        if (isChecked) {
            PushNotificationHelper.subscribeTopic("700");
            PushNotificationHelper.subscribeTopic("701");
            PushNotificationHelper.subscribeTopic("702");
        } else {
            PushNotificationHelper.unsubscribeLangTopic("700", getLang());
            PushNotificationHelper.unsubscribeLangTopic("701", getLang());
            PushNotificationHelper.unsubscribeLangTopic("702", getLang());
        }
    }

    @Keep
    public static void changeDividendNoticeFromSettingGA(boolean isChecked) {
        // Only logs the choice; changeDividendNotice stores the flag.
        AppJumpUtil.logEvent("Settings", "Settings_Push_Dividend_" + (isChecked ? "on" : "off"));
    }

    @Keep
    public static void changeDividendNotice(boolean isChecked) {
        dividend_notice = isChecked;
        getSetupPref().edit().putBoolean("dividendNotice", dividend_notice).apply();
    }

    @Keep
    public static void changeExdateNotice(boolean isChecked) {
        exdate_notice = isChecked;
        getSetupPref().edit().putBoolean("exdateNotice", exdate_notice).apply();
    }

    @Keep
    public static void changePaydateNotice(boolean isChecked) {
        paydate_notice = isChecked;
        getSetupPref().edit().putBoolean("paydateNotice", paydate_notice).apply();
    }

    @Keep
    public static void changeSmartRotateIcon(boolean isChecked) {
        smartChartRotate = isChecked;
        getSetupPref().edit().putBoolean("smartChartRotate", smartChartRotate).apply();
    }

    @Keep
    public static void changeVibrarion(boolean isChecked) {
        enable_vibration = isChecked;
        getSetupPref().edit().putBoolean("vibration", enable_vibration).apply();
    }

    @Keep
    public static boolean checkNewsLan(int lan) {
        return AppJumpUtil.newsLanguage == lan;
    }

    @Keep
    public static void changeTimeout(int time) {
        timeout = time;
        getSetupPref().edit().putInt("sessionTimeout", timeout).apply();
    }

    @Keep
    public static void changeBlockType(int t) {
        blockType = t;
        getSetupPref().edit().putInt("investmentPortfolio", blockType).apply();
    }

    @Keep
    public static void changeAutoLogin(boolean autoLogin) {
        // The stored value comes from LoginManager.isAutoLogin after the set call, so it matches
        // what LoginManager reports rather than the argument itself.
        LoginManager.setAutoLogin(autoLogin);
        SharedPreferences settingsNew =
                AppJumpUtil.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if (settingsNew != null) {
            editor = settingsNew.edit();
            editor.putBoolean("autoLogin", LoginManager.isAutoLogin());
            editor.apply();
        }
    }

    public static void changeUSLanguageInPref(String usLan) {
        // Blank input is ignored and leaves globalUSLan and the stored key unchanged.
        if (StringUtil.isBlank(usLan)) return;
        globalUSLan = usLan;
        getSetupPref().edit().putString("languageUS", globalUSLan).apply();
    }

    public static void showHSBCShortCut() {
        // The count is read (default 5) before its key is removed, so each "shortcutN" key up to
        // that count is deleted; with these keys gone, the next initShortCutBySP falls back to the
        // defaults.
        menuIconCount = getSetupPref().getInt("menuIconCount", 5);
        for (int i = 0; i < menuIconCount; i++) {
            if (getSetupPref().contains("shortcut" + (i + 1))) {
                getSetupPref().edit().remove("shortcut" + (i + 1)).apply();

            }
        }
        if (getSetupPref().contains("menuIconCount")) {
            getSetupPref().edit().remove("menuIconCount").apply();
        }
        if (getSetupPref().contains("showMenuLogi")) {
            getSetupPref().edit().remove("showMenuLogi").apply();
        }
    }

    @Keep
    public static void changeMenuIcon(ArrayList<Integer> menuIdList) {
        // Stores a copy, so later changes to the caller's list do not reach this field. Keys above
        // the new count from an older, longer list stay stored but are not read, because reads
        // stop at menuIconCount.
        shortCutMenuIdList = new ArrayList<>(menuIdList);
        menuIconCount = shortCutMenuIdList.size();
        for (int i = 0; i < menuIconCount; i++) {
            getSetupPref().edit().putInt("shortcut" + (i + 1), menuIdList.get(i)).apply();
        }
        getSetupPref().edit().putInt("menuIconCount", menuIconCount).apply();

    }

    @Keep
    public static boolean isShowMenuLogin() {
        return showMenuLogin;
    }

    @Keep
    public static void changeUpdateType(int type) {
        updateType = type;
        getSetupPref().edit().putInt("updateType", updateType).apply();
    }

    @Keep
    public static void changeThemeFromSetting(int theme) {
        saveBgColor(theme);
        // Logs "white" only for WHITE; any other theme value is logged as "dark".
        AppJumpUtil.logEvent("Settings", "Settings_Background_" + (theme == WHITE ? "white" : "dark"));
    }

    @Keep
    public static void changeLanFromSetting(int lan) {
        // The unsubscribes run before the language changes, because getLang reads globalLan and
        // must still name the old language here.
        PushNotificationHelper.unsubscribeNoticeTopics(getLang());
        PushNotificationHelper.unsubscribeNoticeTopics(getLang());
        // Old and new labels are joined into the event name: switching from TC to ENG logs
        // "TC_EN".
        String last = checkLan(TC) ? "TC" : checkLan(SC) ? "SC" : "EN";
        changeLanOnly(AppJumpUtil.appContext, lan);
        saveLan(lan);
        String postFix = checkLan(TC) ? "_TC" : checkLan(SC) ? "_SC" : "_EN";
        AppJumpUtil.logEvent("Settings", last + postFix);

        String tmpLanStr ;

        // Same mapping as defaultUSLan: TC gives "2", SC gives "3", anything else "4".
        if(checkLan(TC)){
            tmpLanStr = "2";
        }else if (checkLan(SC)){
            tmpLanStr = "3";
        }else{
            tmpLanStr = "4";
        }


        // Only sort keys already set to one of the language values "2", "3" or "4" follow the new
        // language; any other sort key is left as it is.
        if(WatchlistStore.sortKeyUs.equals("2") || WatchlistStore.sortKeyUs.equals("3") ||WatchlistStore.sortKeyUs.equals("4")){
            WatchlistStore.sortKeyUs = tmpLanStr;
        }

        if(WatchlistStore.sortKeyAShare.equals("2") || WatchlistStore.sortKeyAShare.equals("3") ||WatchlistStore.sortKeyAShare.equals("4")){
            WatchlistStore.sortKeyAShare = tmpLanStr;
        }


        if(WatchlistStore.sortKeyHk.equals("2") || WatchlistStore.sortKeyHk.equals("3") ||WatchlistStore.sortKeyHk.equals("4")){
            WatchlistStore.sortKeyHk = tmpLanStr;
        }

        if(WatchlistStore.sortKeyMain.equals("2") || WatchlistStore.sortKeyMain.equals("3") ||WatchlistStore.sortKeyMain.equals("4")){
            WatchlistStore.sortKeyMain = tmpLanStr;
        }

        // Topics are subscribed again under the new language, and the registrar is updated twice,
        // once with each user id.
        PushNotificationHelper.subscribeAllTopics();
        GcmRegistrar.updateMobileInfo(AppJumpUtil.appContext, MainHelper.getRegId(), AppJumpUtil.customUserId);
        GcmRegistrar.updateMobileInfo(AppJumpUtil.appContext, MainHelper.getRegId(), PushNotificationHelper.getUserId());
        // The menu is rebuilt and the cached dialog dropped so both are created again with the new
        // strings.
        MenuFragment.changeMenuWhenChanged();
        MenuNavigation.menuDialog = null;
        // On API 24 and later, needRecreate is set and the current activity is restarted as the
        // same class with no transition animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            needRecreate = true;
            if (AppJumpUtil.currentActivity != null) {
                FragmentActivity activity = AppJumpUtil.currentActivity;
                Intent intent = new Intent(activity, activity.getClass());
                AppJumpUtil.currentActivity.startActivity(intent);
                AppJumpUtil.currentActivity.finish();
                AppJumpUtil.currentActivity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Switches the main menu to id 20.
     */
    private static void changeToMainMenu() {
        ModuleManager.changeMainMenu(20);
    }

    @Keep
    public static void changeLanOnly(Context context, int lan) {
        globalLan = lan;
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration(); // 获得设置对象
        switch (lan) {
            case TC:
                config.setLocale(Locale.TRADITIONAL_CHINESE);
                if (AppJumpUtil.appsFlyerEnabled) {
                    AppJumpUtil.updateRelatedStockParam("_C");
                }
                break;
            case SC:
                config.setLocale(Locale.SIMPLIFIED_CHINESE);
                if (AppJumpUtil.appsFlyerEnabled) {
                    AppJumpUtil.updateRelatedStockParam("_C");
                }

                break;
            case ENG:
                config.setLocale(Locale.ENGLISH);
                if (AppJumpUtil.appsFlyerEnabled) {
                    AppJumpUtil.updateRelatedStockParam("_E");
                }

                break;
            default:
                config.setLocale(Locale.TRADITIONAL_CHINESE);
                if (AppJumpUtil.appsFlyerEnabled) {
                    AppJumpUtil.updateRelatedStockParam("_C");
                }

                break;
        }
        resources.updateConfiguration(config, dm);
    }

    public static boolean isNotificationEnabled(Context context) {
        // On API 24 and later, NotificationManager answers directly. Older versions call
        // AppOpsManager.checkOpNoThrow for OP_POST_NOTIFICATION by reflection, where 0 is
        // AppOpsManager.MODE_ALLOWED. Any exception is printed and the method reports true.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                return mNotificationManager.areNotificationsEnabled();
            } else {
                AppOpsManager mAppOps = (AppOpsManager) context
                        .getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                        Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isExistHome() {
        // True once addHome has run.
        return homeAdded;
    }

    @Keep
    public static void checkQuoteRevampState() {
        // The first branch runs when revampEnabled is set, or when isNeedRevamp and
        // swipeBackEnabled are both set. If a quote main fragment is showing, it opens the quote
        // activity and, 300 ms later, switches the main menu to 20.
        if ((isNeedRevamp && RevampUtils.swipeBackEnabled) || RevampUtils.revampEnabled) {
            BaseFragment fragment = AppJumpUtil.currentFragment;
            if (fragment instanceof QuoteMainFragment2 || fragment instanceof QuoteMainFragment) {
               RevampUtils.startQuoteActivity();
               // The no-argument Handler binds to the calling thread's Looper, so this must be
               // called from a thread that has one, such as the main thread.
               new Handler().postDelayed(() -> {
                   changeToMainMenu();
               },300);
            }
        }else {
           // Otherwise an open swipe-back activity is switched to menu 40.
           if (AppJumpUtil.currentActivity instanceof SwipeBackActivity){
              RevampUtils.switchToMenu(40);
           }
        }
    }
    @Keep
    public static void setQuoteRevampSp(boolean quoteRevamp) {
        getSetupPref().edit().putBoolean("quoteRevampOn", quoteRevamp).apply();
    }
    @Keep
    public static void setRevampLayoutControlSp(boolean spotOn) {
        getSetupPref().edit().putBoolean("quoteRevampRemote", spotOn).apply();
    }

    @Keep
    public static void setRevampTransitionControlSp(int version) {
        getSetupPref().edit().putInt("quoteTransitionVersionControl", version).apply();
    }
    @Keep
    public static boolean getQuoteRevampSp() {
        return getSetupPref().getBoolean("quoteRevampOn", false);
    }
    @Keep
    public static int getRevampLayoutControlSp() {
        // Three states: -1 when the key was never stored, else 1 for true and 0 for false.
        if (getSetupPref().contains("quoteRevampRemote")) {
            return getSetupPref().getBoolean("quoteRevampRemote", false) ? 1 : 0;
        } else {
            return -1;
        }
    }
    @Keep
    public static int getRevampTransitionControlSp() {
        // Returns 0 both when the key is missing and when 0 is stored.
        if (getSetupPref().contains("quoteTransitionVersionControl")) {
            return getSetupPref().getInt("quoteTransitionVersionControl", 0);
        } else {
            return 0;
        }
    }
    @Keep
    public static void changeQuoteRevampState(boolean isChecked) {
        // Turning the option on also forces the floating icon on; the user group is then set or
        // reset to match.
        RevampUtils.swipeBackEnabled = isChecked;
        setQuoteRevampSp(isChecked);
        if (isChecked) {//改FLOATING ICON
            SettingHelper.changeFloatingIcon(true);
        }
        if (RevampUtils.swipeBackEnabled) {
            RevampUtils.setRevampedUserGroup();
        }else {
            RevampUtils.resetUserGroup();
        }

    }



    /**
     * The view mode, font size and expand methods here persist values held in other classes'
     * fields; initSetupParams reads them back into the same fields.
     */
    public static void changeAshareViewMode() {
        getSetupPref().edit().putInt("ashareViewMode", EventQuoteHelper.downColor).apply();
    }

    public static void changeQuoteHideExpand() {
        getSetupPref().edit().putBoolean("quote_hideExpand", QuoteHelper.hasLoaded).apply();
    }

    public static void changeMarketViewMode() {
        getSetupPref().edit().putInt("marketViewMode", StockDataFiller.pageIndex).apply();
    }

    public static void changeNewsFontSize(int index) {
        getSetupPref().edit().putInt("newsFontSize", index).apply();
    }

    public static void changeWatchListFontSize(int index) {
        getSetupPref().edit().putInt("watchListFontSize", index).apply();
    }

    @Keep
    public static void changeVoiceInputLan(int lan) {
        voiceInputLan = lan;
        getSetupPref().edit().putInt("voiceInput", lan).apply();
    }

    @Keep
    public static boolean checkUSLan(String lan) {
        // An empty or null argument gives false without reading globalUSLan.
        return !TextUtils.isEmpty(lan) && globalUSLan.equals(lan);
    }

    public static String defaultUSLan() {
        // ENG gives "4", SC gives "3", and TC or any other value gives "2".
        return checkLan(ENG) ? "4" : checkLan(SC) ? "3" : "2";
    }

    public static void toUpdateUsLan() {
        // Same mapping as defaultUSLan, but saved through changeUSLanguageInPref.
        String lang = "";
        if (SettingHelper.checkLan(SC)) {
            lang = "3";
        } else if (SettingHelper.checkLan(TC)) {
            lang = "2";
        } else {
            lang = "4";
        }
        changeUSLanguageInPref(lang);

    }

    public static Locale getCurLocale() {
        switch (SettingHelper.globalLan) {
            // default sits first and falls through to TC, so unknown values map to the traditional
            // Chinese locale.
            default:
            case TC:
                return Locale.TRADITIONAL_CHINESE;
            case SC:
                return Locale.SIMPLIFIED_CHINESE;
            case ENG:
                return Locale.ENGLISH;
        }
    }

    @Keep
    public static void initLan(Context context) {
        // Language-only start-up path: it opens prefs if needed, loads globalLan and applies the
        // locale without loading the other settings.
        if (prefs == null) {
            prefs = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        }
        // -1 marks "no stored language" and triggers the fallbacks below.
        globalLan = prefs.getInt("language", -1);
        if (globalLan == -1) {
            SharedPreferences settings = AppJumpUtil.appContext.getSharedPreferences("PrefLan", Context.MODE_PRIVATE);
            if (settings != null) {
                String setting = settings.getString("Settings", "NOsetting");
                if (!setting.equals("NOsetting")) {
                    if (setting.indexOf("|") > 0) {
                        String[] timeout_array = setting.split("\\|");
                        if (timeout_array.length >= 3) {
                            globalLan = Integer.valueOf(timeout_array[0]);
                            // Chained assignment sets the widget colour and upDownColor to the
                            // same parsed value.
                            upDownColor4Widget = upDownColor = Integer.valueOf(timeout_array[1]);
                        }
                    }
                    saveLan(globalLan);
                    saveUpDownColor(upDownColor);
                }
            }
            // The locale-based fallback only sets globalLan and is not saved.
            if (globalLan == -1) {
                Locale current = getCurrentLocale(context);
                if (current.toString().contains("zh") && current.toString().contains("CN")) {
                    defaultLan = SC;
                } else if (current.getLanguage().equals("en")) {
                    defaultLan = ENG;
                } else {
                    defaultLan = TC;
                }
                globalLan = defaultLan;
            }
        }
        changeLanOnly(context, globalLan);
    }

    public static Locale getCurrentLocale(Context context) {
        // On API 24 and later, the first entry of the locale list is used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
    }

    public static String getLang() {
        // SC gives "sc", ENG gives "eng", and TC or any other value gives "tc".
        return checkLan(SC) ? "sc" : checkLan(ENG) ? "eng" : "tc";
    }

    public static String getUSLang() {
        // "3" gives "sc", "2" gives "tc", and "4" or any other value gives "eng".
        return checkUSLan("3") ? "sc" : checkUSLan("2") ? "tc" : "eng";
    }

    public static void setUSLanguageGA(String menuDescription, String ga) {
        // Logs only when both strings are non-blank and menuDescription differs from the current
        // globalUSLan.
        if (StringUtil.isBlank(menuDescription)
                || StringUtil.isBlank(ga)
                || menuDescription.equals(globalUSLan)) return;
        AppJumpUtil.logEvent("Settings", ga);
    }

    public static void initLanAndColorUpDown(Context context) {
        // The widget colour is loaded from prefs only if initLan has not already set it from the
        // older file.
        initLan(context);
        if (upDownColor4Widget == -1)
            upDownColor4Widget = prefs.getInt("upDownColor", GREEN_UP);
    }

    @Keep
    public static void changeUpDownColorFronSetting(int direction) {
        saveUpDownColor(direction);
        // Logs "greenup" only for GREEN_UP; any other direction is logged as "redup".
        AppJumpUtil.logEvent("Settings", "Settings_UpDownColor_" + (direction == GREEN_UP ? "greenup" : "redup"));
    }

    public static void checkTVSHortCut() {
        if (prefs == null) {
            prefs = AppJumpUtil.appContext.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        }
        // "checkTV" is written once, from the system locale: "CN" for a zh/CN locale and "OTHER"
        // for anything else; an existing value is never replaced here.
        if (!prefs.contains("checkTV")) {
            Locale current = getCurrentLocale(AppJumpUtil.appContext);
            if (current.toString().contains("zh") && current.toString().contains("CN")) {
                prefs.edit().putString("checkTV", "CN").apply();
            } else {
                prefs.edit().putString("checkTV", "OTHER").apply();
            }

        }

    }

    public static boolean showTvShortCut() {
        if (prefs == null) {
            prefs = AppJumpUtil.appContext.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        }
        // A missing key counts as "OTHER", so TV shortcuts show until checkTVSHortCut records a
        // zh/CN locale.
        String check = prefs.getString("checkTV", "OTHER");
        return check.equals("OTHER");
    }

    public static void initShortCutBySP() {
        if (AppJumpUtil.isMainApp()) {
            initLoginShortCut();
        }
        menuIconCount = prefs.getInt("menuIconCount", 5);

        // In the main app the login entry defaults to hidden; elsewhere it defaults to
        // hasLoginShortCut.
        showMenuLogin = prefs.getBoolean("showMenuLogi", AppJumpUtil.isMainApp() ? false : hasLoginShortCut);

        // The older keys are copied into "shortcutN" before the reads below, so copied ids are
        // picked up on this same call.
        migrateMenuIconKeys();

        shortCutMenuIdList = new ArrayList<>();

        if (!AppJumpUtil.isMainApp()) {
            for (int i = 0; i < menuIconCount; i++) {
                // Each slot falls back to the default at the same index. For example, a stored 0
                // with no addTrade registration resets the whole list to the defaults and saves
                // it.
                int tmpMenuId = prefs.getInt("shortcut" + (i + 1), defaultShortCutIds[i]);
                // an id that is not valid here resets all shortcuts to the defaults
                if ((tmpMenuId == 10 || tmpMenuId == 0 || tmpMenuId > 200)
                        && customFragments.get(tmpMenuId) == null) {
                    shortCutMenuIdList.clear();
                    for (int defId : defaultShortCutIds) shortCutMenuIdList.add(defId);
                    changeMenuIcon(shortCutMenuIdList);
                    return;
                } else {
                    shortCutMenuIdList.add(tmpMenuId);
                }
            }
        } else {

            int[] shortCutDefaultIds = showTvShortCut() ? tvShortCutIds : nonTvShortCutIds;
            for (int i = 0; i < menuIconCount; i++) {
                shortCutMenuIdList.add(prefs.getInt("shortcut" + (i + 1), shortCutDefaultIds[i]));
            }
            // drop the TV shortcuts when TV is not needed
            if ((shortCutMenuIdList.contains(71) || shortCutMenuIdList.contains(101))
                    && !isNeedTV) {
                // The reset uses the first menuIconCount non-TV ids, then sorts and saves them.
                shortCutMenuIdList.clear();
                for (int i =0;i < menuIconCount;i++) {
                    shortCutMenuIdList.add(nonTvShortCutIds[i]);
                }
                Collections.sort(shortCutMenuIdList);
                changeMenuIcon(shortCutMenuIdList);
            }

            // Id 25 is removed when the flag checked here is set: if the login entry is shown, the
            // freed slot is refilled; otherwise the login entry is turned on instead and the list
            // stays one shorter.
            if (shortCutMenuIdList.contains(25) && AppJumpUtil.appsFlyerEnabled) {
                if (showMenuLogin) {
                    shortCutMenuIdList.remove(Integer.valueOf(25));
                    // The refill takes the first fallback id whose position differs: [20, 30, 60,
                    // 70] differs at index 2, so 40 is added.
                    int fallbackIdx = -1;
                    for (int idx = 0; idx < shortCutMenuIdList.size(); idx++) {
                        int current = shortCutMenuIdList.get(idx);
                        int fallbackId = fallbackMenuIds[idx];
                        if (current != fallbackId) {
                            fallbackIdx = fallbackId;
                            break;
                        }
                    }
                    // When the list matches the fallbacks at every position, the next fallback
                    // after the list's length is used: [20, 30, 40, 60] adds 70.
                    if (fallbackIdx == -1) {
                        fallbackIdx = fallbackMenuIds[shortCutMenuIdList.size()];
                    }
                    shortCutMenuIdList.add(fallbackIdx);
                } else {
                    shortCutMenuIdList.remove(Integer.valueOf(25));
                    changeLoginIsShow(true);
                }
                // Sorted before saving, so the stored slots run in ascending id order.
                Collections.sort(shortCutMenuIdList);
                changeMenuIcon(shortCutMenuIdList);
            }
            // Id 95 is dropped while no device token is known, and the slot is refilled the same
            // way as above.
            if (shortCutMenuIdList.contains(95) && StringUtil.isBlank(PushNotificationHelper.deviceToken)) {
                shortCutMenuIdList.remove(Integer.valueOf(95));
                int fallbackIdx = -1;
                for (int idx = 0; idx < shortCutMenuIdList.size(); idx++) {
                    int current = shortCutMenuIdList.get(idx);
                    int fallbackId = fallbackMenuIds[idx];
                    if (current != fallbackId) {
                        fallbackIdx = fallbackId;
                        break;
                    }
                }
                if (fallbackIdx == -1) {
                    fallbackIdx = fallbackMenuIds[shortCutMenuIdList.size()];
                }
                shortCutMenuIdList.add(fallbackIdx);

                Collections.sort(shortCutMenuIdList);
                changeMenuIcon(shortCutMenuIdList);
            }

        }

    }


    /**
     * Moves the old menuIcon1..5 entries over to the shortcut keys, mapping old menu ids to current ones.
     */
    private static void migrateMenuIconKeys() {
        for (int i = 1; i <= 5; i++) {
            if (prefs.contains("menuIcon" + i)) {
                int homePathIdx = prefs.getInt("menuIcon" + i, -1);
                // Each old key is removed before its value is mapped, so the copy happens only
                // once; a stored -1 is skipped.
                prefs.edit().remove("menuIcon" + i).apply();
                if (homePathIdx == -1) continue;

                int menuId;
                switch (homePathIdx) {
                    // old menu ids
                    case 11:
                        menuId = 20;
                        break;
                    case 22:
                        menuId = 30;
                        break;
                    case 33:
                        menuId = 40;
                        break;
                    case 55:
                        menuId = 60;
                        break;
                    case 66:
                        menuId = 70;
                        break;
                    case 77:
                        menuId = 80;
                        break;
                    case 88:
                        menuId = 90;
                        break;
                    case 99:
                        menuId = 92;
                        break;
                    // current menu ids are kept as they are
                    case 20:
                    case 30:
                    case 40:
                    case 60:
                    case 70:
                    case 80:
                    case 85:
                    case 90:
                    case 92:
                        menuId = homePathIdx;
                        break;
                    // Unknown ids map to 0 and are not written, so that slot keeps its existing
                    // shortcut key or its default.
                    default:
                        menuId = 0;
                        break;
                }

                if (menuId != 0) {
                    prefs.edit().putInt("shortcut" + i, menuId).apply();
                }
            }
        }
    }


    /**
     * Only fields whose key is missing take the current enable_notice value; fields with a stored
     * key keep what they hold, and nothing is written, so checkNoticeRight should run first to
     * refresh enable_notice.
     */
    public static void resetNoticeDefaultValue(Context context) {
        prefs = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (!prefs.contains("mktNotice")) {
                mkt_notice = enable_notice;
            }

            if (!prefs.contains("usNewsNotice")) {
                us_news_notice = enable_notice;

            }

            if (!prefs.contains("shortSellNotice")) {
                short_sell_notice = enable_notice;

            }

            if (!prefs.contains("ipoNotice")) {
                ipo_notice = enable_notice;

            }

            if (!prefs.contains("newsNotice")) {
                news_notice = enable_notice;

            }

            if (!prefs.contains("forexNotice")) {
                forex_notice = enable_notice;

            }

            if (!prefs.contains("dividendNotice")) {
                dividend_notice = enable_notice;

            }

            if (!prefs.contains("exdateNotice")) {
                exdate_notice = enable_notice;

            }

            if (!prefs.contains("paydateNotice")) {
                paydate_notice = enable_notice;

            }
        }
    }
}
