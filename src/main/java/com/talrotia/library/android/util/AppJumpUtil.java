package com.talrotia.library.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.widget.PopupWindow;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.OpenTradePop;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.struct.RecentSearchStocks;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketquote.forex.ForexComparisonFragment;
import com.talrotia.library.marketquote.forex.ForexHelper;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.talrotia.library.mq.pricealert.AlertSettingFragment;
import com.talrotia.library.mq.pricealert.ForexAlertFragment;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteSingleFragment;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import datahandler.DataHandler;
import app.futures.watchlist.FutureUtil;
import app.marketdata.ChartConfig;
import app.marketdata.MarketDataCache;
import app.news2.NewsContentFragment2;
import res.AttrIds;
import res.DrawableIds;
import res.RawIds;
import app.syrimex.SyriMexHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppJumpUtil {
    public static boolean isLoggedIn;
    private static BaseFragment lastFragment;
    private static RefreshContentFragment refreshFragment;
    public static boolean isRealtimeMode;
    public static boolean isStreamingMode;
    private static SharedPreferences settingPrefs;
    private static List codeList;
    private static SharedPreferences chartParameterPrefs;
    private static List nameList;
    private static List marketList;
    private static List sectorList;
    private static List indexList;
    private static List futuresList;
    private static List warrantList;
    static String loginToken;
    static String loginSession;
    public static String loginUserId;
    public static boolean isDebug;
    public static String deviceId;
    public static boolean showGuide = true;
    private static PopupWindow popupWindow;
    public static boolean isLandscape;
    private static SharedPreferences userPrefs;
    private static int popupCount;
    public static int titleFontSize = 15;
    public static BaseFragment currentFragment;
    public static int contentFontSize = 14;
    public static BaseFragment detailFragment;
    public static FragmentActivity currentActivity;
    public static FragmentActivity mainActivity;
    private static RetryInterface retryInterface;
    public static Vector pendingItems;
    private static Map cacheMap;
    private static String refreshUrl;
    private static String tokenId;
    private static RecentSearchStocks recentSearchStocks;
    private static String indexKey;
    private static String indexCode;
    private static OrientationEventListener orientationListener;
    private static String indexId;
    public static String currentStockCode;
    private static AppStatus appStatus;
    private static String lastIp;
    public static Context appContext;
    public static String stockCodeStr;
    private static String lastSymbol;
    public static Resources appResources;
    private static BaseFragment listFragment;
    public static float density;
    private static SharedPreferences newsPrefs;
    private static GoogleAnalytics googleAnalytics;
    public static int screenWidth;
    private static Tracker analyticsTracker;
    public static int screenHeight;
    public static int statusBarHeight;
    public static FirebaseAnalytics firebaseAnalytics;
    public static boolean isPhone;
    public static boolean hasForexSync;
    public static ArrayList recentCodes = new ArrayList<>();
    public static boolean debugMode = false;
    public static String lastCategory = "";
    public static int ipoType = -1;
    public static String currentPeriod = "0";
    public static String defaultType = "D";
    private static final MutableLiveData liveData = new MutableLiveData<>();
    /**
     * Unlimited growth of recentCodes is not guarded here, and every access to this shared static
     * state runs without locking unless the caller holds lock.
     */
    private static boolean dialogShowing = false;
    private static boolean landscapeLocked = false;
    public static int defaultLimit = 20;
    public static Set activeCodeSet = Collections.synchronizedSet(new HashSet<>());
    private static MenuChangeCallBack menuChangeCallBack = null;
    private static String lastPage = null;
    private static boolean isProQuote = false;
    public static float textSizeDp = 35.0F;
    public static Object lock = new Object();
    public static boolean isLoaded = false;
    public static int screenValue = 1;
    public static boolean isConnected = false;
    /**
     * Both pools are created when the class loads and are never shut down here. executor runs
     * tasks one at a time in submission order.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(20);
    public static ExecutorService executor = Executors.newFixedThreadPool(1);
    private static int pageIndex = 0;
    private static String pendingCode = null;
    public static int screenType = -1;
    public static String refreshInterval = "120000";
    public static boolean isBackground = false;
    public static boolean animationCompleted = false;
    public static int retryCount = 3;
    public static String productCode = "ET-005";
    public static String visaUserId = null;
    static float scaleFactor = 1.0F;
    public static boolean isTablet = false;
    public static boolean isMDTDashboard = false;
    public static boolean isDemoMode = false;
    private static boolean isInitialized = false;
    public static String defaultKey = "HSIS.HSI";
    private static boolean hasShownUpdate = false;
    public static int currentTab = 0;
    public static boolean isFirstLaunch = true;
    public static boolean guideShown = false;
    public static boolean dashboardEnabled = false;
    public static boolean animationEnabled = false;
    private static String lastMarketInfo = "";
    public static String defaultLanguage = "";
    private static String currentMarketInfo = "";
    private static int userFlag = 0;
    public static String zeroDpSuffix = "|zeroDP";
    public static String countryFlag = "";
    public static String newsIdKey = "newsIdStr";
    public static String newsIdNotifyKey = "newsIdStrNotify";
    public static String newsIdPushKey = "newsIdStrPush";
    public static boolean isNewsEnabled = false;
    public static boolean hasPendingAlert = false;
    public static List recentStockList = new ArrayList<>();
    public static boolean isOverseas = false;
    public static String webHost = "www.quote-host.example";
    // keys are ordered by their numeric value
    public static Map numericKeyMap = new TreeMap<>(new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            if (first != null && second != null) {
                // Keys must be strings or numbers that parse as integers, because anything else
                // throws NumberFormatException on insert or lookup. A null on either side compares
                // equal to everything. Subtraction keeps the order correct only while the
                // difference fits in an int.
                return Integer.parseInt(String.valueOf(first)) - Integer.parseInt(String.valueOf(second));
            }
            return 0;
        }
    });
    public static String hsEndTime = "2700";
    public static String hhEndTime = "2700";
    public static String mcEndTime = "2700";
    public static String cuEndTime = "2700";
    private static final List chinaNames = Arrays.asList("中国", "中國");
    private static final List hkTwRegionNames = Arrays.asList("香港", "澳门", "澳門", "台湾", "台灣");
    public static ArrayList indexKeyList = new ArrayList<>();
    public static int selectedIndex = -1;
    public static String pendingStockCode = null;
    public static boolean isViewInfoImages = false;
    public static Integer quoteViewMode = null;
    public static String navPortfolioNo = null;
    private static String emptyPlaceholder = "--";
    public static String pendingJumpCode = null;
    public static List dialogList = new ArrayList<>();
    private static String analyticsPropertyId = "UA-XXXXXXXX-X";
    private static OpenTradePop openTradePop = null;
    public static TradeAPIInterface tradeApi = null;
    private static WindowHandleInterface windowHandler = null;
    public static int currentNavPage = 0;
    public static boolean isCompact = false;
    public static boolean isChina = false;
    public static boolean hasLoaded = false;
    public static boolean isMenuVisible = false;
    public static int quoteAnimationRes1 = RawIds.com_talrotia_guide_feature_new_quote_animation_01;
    public static int quoteAnimationRes2 = RawIds.com_talrotia_guide_feature_new_quote_animation_02;
    public static int quoteAnimationErrorRes1 = DrawableIds.com_talrotia_guide_feature_new_quote_animation_01_error;
    public static int quoteAnimationErrorRes2 = DrawableIds.com_talrotia_guide_feature_new_quote_animation_02_error;

    /**
     * A null array gives an empty, modifiable list, never null.
     */
    public static List arrayToList(String[] arr) {
        List list = new ArrayList<>();
        if(arr == null)return list;
        for (String s : arr) {
            list.add(s);
        }
        return list;
    }

    public static void setInitialPageSize(int pageSize) {
        AppJumpUtil.defaultLimit = pageSize;
    }

    public static OpenTradePop getOpenTradePop() {
        return openTradePop;
    }

    public static BaseFragment getPrimaryFragment() {
        return lastFragment;
    }

    public static ChartConfig getMarketConfig(String filterCode) {
        ChartConfig config = null;
        // Null, empty or blank codes return null without touching the cache.
        if (filterCode == null || filterCode.trim().equals("")) {
            return config;
        }
        String marketKey;
        String subKey;
        // The code is split on the first dot, for example "PRS.HS1" gives market "PRS" and sub-key
        // "HS1". Anything after a second dot is ignored, and a code with no dot gets a null
        // sub-key.
        if (filterCode.split("\\.").length > 1) {
            marketKey = filterCode.split("\\.")[0];
            subKey = filterCode.split("\\.")[1];
        } else {
            marketKey = filterCode.split("\\.")[0];
            subKey = null;
        }
        // The cached map is fetched only while it is null or empty. Once it has data it is kept
        // for the life of the process and never reloaded from MarketDataCache.
        if (cacheMap == null || cacheMap.size() == 0) {
            cacheMap = MarketDataCache.getGroupMap();
        }
        if (cacheMap == null || cacheMap.size() == 0) {
            // no session data cached yet: feed the built-in defaults and retry
            DataHandler handler = null;
            if (MarketDataCache.getHandlers() != null) {
                // An already registered handler for key "18" is reused if one exists. Only
                // otherwise is a fresh SessionHandler built to load the defaults.
                handler = (DataHandler) MarketDataCache.getHandlers().get("18");
            }
            if (handler == null) {
                handler = new MarketDataCache.SessionHandler();
            }
            // Each record is separated by "|" and has the form market,sub-key,open,morning
            // close,midday,afternoon open,close. Empty fields leave that time unset for the
            // sub-key, so later code fills them in.
            String session = "MDF,DEFAULT,930,1200,1230,1300,1600|MDF,4362,930,,,,1600|MDF,4363,930,,,,1600|HSIL,DEFAULT,930,1200,1230,1300,1600|HSIL,AHA,,,,,|HSIL,AHP,,,,,|HSIL,AHX,,,,,|HSIL,AHC,,,,,|PRS,DEFAULT,915,1200,1240,1300,1630|PRS,GDR,830,,,,1630|PRS,HS1,,,,,|PRS,HH1,,,,,|PRS,MH1,,,,,|PRS,MC1,,,,,|PRS,CU1,,,,,|ETNET,UPG_MTS,845,1200,,1230,1630|CIIS,DEFAULT,930,1130,1200,1300,1500|CSI,DEFAULT,930,1130,1200,1300,1500|SSCC,DEFAULT,930,1130,1230,1300,1500|SZSE,DEFAULT,930,1130,1230,1300,1500|PRS,CUS,830,,,,1630|PRS,CEU,830,,,,1630|PRS,CJP,830,,,,1630|PRS,CAU,830,,,,1630|PRS,UCN,830,,,,1630|PRS,CE1,,,,,|PRS,CJ1,,,,,|PRS,CA1,,,,,|PRS,UC1,,,,,|PRS,GDU,830,,,,1630|PRS,GR1,,,,,|PRS,GU1,,,,,";
            handler.handleData("18", "108", session);
            // The recursion only stops once the handler has filled the group map. If handling the
            // built-in session string leaves the map empty, this call keeps recursing until the
            // stack overflows.
            return getMarketConfig(filterCode);
        } else {
            Map marketMap = (Map) cacheMap.get(marketKey);
            if (marketMap != null && subKey != null) {
                Object sessionConfig = marketMap.get(subKey);
                config = (ChartConfig) sessionConfig;
                // When a sub-key has no entry of its own, PRS index codes get a 1715 session
                // ending at hsEndTime. Every other sub-key falls back to the market's "DEFAULT"
                // entry, which may itself be null.
                if (sessionConfig == null) {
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
                if (marketKey.equals("PRS")) {
                    if (!TextUtils.isEmpty(config.getCloseTime()) && TextUtils.isDigitsOnly(config.getCloseTime())) {
                        //convert endTime <600 to larger than endTime> , eg 315->2715
                        try {
                            int endTime = Integer.valueOf(config.getCloseTime());
                            // Close times of 600 or less are read as after midnight and pushed
                            // past 2400, so a close always compares greater than its open. For
                            // example 315 becomes 2715, while 1630 is left unchanged. This runs
                            // before the per-sub-key defaults below, so defaults such as "2700"
                            // are never touched by it.
                            if (endTime <= 600) {
                                config.setCloseTime(String.valueOf((2400 + endTime)));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The default blocks below only fill times that are still empty. Values loaded
                // from the session data always win over them.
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
                // Sub-keys ending in "M1W" are forced to 1430 to 2700 in any market, even when
                // times are already set.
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
                    // The five fields are assigned by position, so any other field count leaves
                    // the new config with no times set.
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

    public static Map getMarketConfigMap(){
        return cacheMap;
    }

    /**
     * Inside a quote main screen, an open alert or news child view is first restored to the quote
     * content. If a single-quote page is showing, the code is posted to the bus and that page is
     * reset to its first tab in place. In every other case the layout value is set first, so the
     * menu switch that follows opens on this code.
     */
    private static void navigateToQuote(String code) {
        BaseFragment fragment = AppJumpUtil.currentFragment;
        if (fragment instanceof QuoteMainFragment || fragment instanceof QuoteMainFragment2) {
            RefreshContentFragment child = fragment.childFM;
            if (child != null) {
                if (child instanceof AlertSettingFragment || child instanceof NewsContentFragment2) {
                    if (fragment instanceof QuoteMainFragment2) ((QuoteMainFragment2) fragment).restoreContent();
                    else if (fragment instanceof QuoteMainFragment) ((QuoteMainFragment) fragment).restoreContent();
                }
                if (AppJumpUtil.currentFragment.childFM instanceof QuoteSingleFragment) {
                    QuoteSingleFragment quoteSingleFragment = null;
                    if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                        quoteSingleFragment = ((QuoteMainFragment) AppJumpUtil.currentFragment).quoteFragment;
                    } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2) {
                        quoteSingleFragment = ((QuoteMainFragment2) AppJumpUtil.currentFragment).quoteFragment;
                    }
                    // Without a single-quote fragment nothing is changed and the jump is
                    // abandoned.
                    if (quoteSingleFragment == null) return;
                    LiveDataBus.get().with(LiveDataBusKeys.BankPopKey).setValue("landToQuote " + code);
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

    public static void setEmptyPriceText(String text) {
        emptyPlaceholder = text;
    }

    // encrypted timestamp truncated to the hour
    public static String buildAuthToken() {
        // Integer division drops everything below the hour before converting back to milliseconds.
        // For example 1700003599123 ms becomes 1700002800 s, then 472223 h, then 1699999200000 ms.
        // Every call within the same clock hour therefore encrypts the same value.
        String value = "" + System.currentTimeMillis() / 1000L / 3600L * 3600000L;
        // The same 16-character string is used as both key and IV for AES-128 in CBC mode.
        return AESUtil2.INSTANCE.encrypt(value, AESUtil2.KeySize.B128,
                AESUtil2.Mode.CBC, "<AES_KEY_16CHAR>", "<AES_KEY_16CHAR>");
    }

    public static void setCurrentPeriod(String period) {
        currentPeriod = period;
    }

    public static String getUserId() {
        // Users who are not logged in are always reported with the fixed id "BMPuser".
        return isLoggedIn ? loginUserId : "BMPuser";
    }

    public static String getAuthQuery() {
        return "&token=" + getCurrentUserId() + "&uid=" + getUserId();
    }

    /**
     * The bundle is always built. It is delivered only if an OpenTradePop has been registered, and
     * is otherwise dropped without notice.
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
        String result = "";
        if ("".equals(en)) en = null;
        if ("".equals(tc)) tc = null;
        if ("".equals(sc)) sc = null;
        if (SettingHelper.checkLan(1)) {
            if (tc == null) {
                if (sc != null) result += sc;
            } else {
                result += tc;
            }
        } else if (SettingHelper.checkLan(2)) {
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
     * 根據新聞語言設定取對應的字串，不存在時改用另一語言的字串
     */
    public static String pickNewsLanguageText(Object en, Object tc, Object sc) {
        String result = "";
        if ("".equals(en)) en = null;
        if ("".equals(tc)) tc = null;
        if ("".equals(sc)) sc = null;
        if (SettingHelper.checkNewsLan(1)) {
            if (tc == null) {
                if (sc != null) result = (String) sc;
            } else {
                result += tc;
            }
        } else if (SettingHelper.checkNewsLan(2)) {
            if (sc == null) {
                if (en != null) result = (String) en;
            } else {
                result += sc;
            }
        } else {
            if (en == null) {
                if (sc != null) result = (String) sc;
            } else {
                result += en;
            }
        }
        return result;
    }

    public static void setIndexCode(String code) {
        AppJumpUtil.indexCode = code;
    }

    /**
     * This uses the same choice rules as pickLocalizedText, but the caller passes the language
     * index instead of it being read from settings.
     */
    public static String pickTextByIndex(Object en, Object tc, Object sc, int index) {
        String result = "";
        if ("".equals(en)) en = null;
        if ("".equals(tc)) tc = null;
        if ("".equals(sc)) sc = null;
        if (index == 1) {
            if (tc == null) {
                if (sc != null) result += sc;
            } else {
                result += tc;
            }
        } else if (index == 2) {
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

    public static void setWindowHandler(WindowHandleInterface handler) {
        windowHandler = handler;
    }

    /**
     * Which theme colours mean up or down depends on SettingHelper.upDownColor. With 0, up is red
     * and down is green. With 1 it is reversed. Any other value leaves the array all null. Index 0
     * holds a colour int, index 1 the background-frame resource id and index 2 the wireframe
     * resource id. Index 3 is never filled.
     */
    public static Object[] getUpDownColors(boolean isUp) {
        int[] attrs = new int[]{AttrIds.com_talrotia_ipo_sponsor_green_wireframe, AttrIds.com_talrotia_ipo_sponsor_red_wireframe,
                AttrIds.com_talrotia_ipo_sponsor_green_bg_frame, AttrIds.com_talrotia_ipo_sponsor_red_bg_frame,
                AttrIds.com_talrotia_ipo_sponsor_green_txt, AttrIds.com_talrotia_ipo_sponsor_red_txt};
        // This needs currentActivity to be set. The TypedArray is recycled before the method
        // returns, so only the copied ints are kept.
        TypedArray ta = currentActivity.obtainStyledAttributes(attrs);
        int green_wireframe = ta.getResourceId(0, -1);
        int red_wireframe = ta.getResourceId(1, -1);

        int green_bg_frame = ta.getResourceId(2, -1);
        int red_bg_frame = ta.getResourceId(3, -1);

        int green_txt = ta.getColor(4, -1);
        int red_txt = ta.getColor(5, -1);
        ta.recycle();


        Object[] array = new Object[4];
        if (isUp) {
            if (SettingHelper.upDownColor == 0) {
                array[0] = red_txt;
                array[1] = red_bg_frame;
                array[2] = red_wireframe;
            } else if (SettingHelper.upDownColor == 1){
                array[0] = green_txt;
                array[1] = green_bg_frame;
                array[2] = green_wireframe;
            }
        } else {
            if (SettingHelper.upDownColor == 0) {
                array[0] = green_txt;
                array[1] = green_bg_frame;
                array[2] = green_wireframe;
            } else if (SettingHelper.upDownColor == 1) {
                array[0] = red_txt;
                array[1] = red_bg_frame;
                array[2] = red_wireframe;
            }
        }
        return array;
    }

    public static String getCurrentPeriod() {
        return currentPeriod;
    }

    public static void setOrientationListener(OrientationEventListener listener) {
        AppJumpUtil.orientationListener = listener;
    }

    /**
     * If appResources is still null, the first call fails, and the lookup is retried once through
     * appContext, which is cached for later calls. Any other failure returns black instead of
     * throwing.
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

    public static SharedPreferences getChartParameterPrefs() {
        // The preferences are opened lazily from appContext, so appContext must be set before the
        // first call.
        if (chartParameterPrefs == null) {
            chartParameterPrefs = appContext.getSharedPreferences("chartParameterForPref", 0);
        }
        return chartParameterPrefs;
    }

    /**
     * The code is stored in AdUtil.lastCode before the menu changes, so the forex view that opens
     * can pick it up. An open alert child view is closed first. A comparison view applies the
     * pending currency instead of switching tabs.
     */
    private static void changeForexMenu(String code) {
        AdUtil.lastCode = code;
        BaseFragment fragment = AppJumpUtil.currentFragment;
        if (fragment != null && fragment instanceof ForexMainFragment) {
            if (fragment.childFM instanceof ForexAlertFragment) {
                ((ForexMainFragment) fragment).backToMainView();
            }
            BaseFragment current = AppJumpUtil.currentFragment;
            if (current.childFM instanceof ForexComparisonFragment) {
                ((ForexComparisonFragment) current.childFM).applyPendingCurrency(true);
            } else {
                current.changeMenu(ForexHelper.firstTab);
            }
        } else {
            // Outside the forex screen, the main menu is switched to module 97 at the forex first
            // tab.
            ModuleManager.changeMainMenuByChild(97, ForexHelper.firstTab);
        }
    }
}
