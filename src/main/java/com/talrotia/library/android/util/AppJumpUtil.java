/*
 * Holds app-wide static state and routes pipe-separated "finance|..." links to the right screen,
 * alongside small helpers for themed colours, text labels and quote-view switching. Link handlers
 * pass the chosen target through the shared menuParam and ipoType fields. They either ask an
 * already open child view to re-read those fields or call ModuleManager.changeMainMenuByChild so
 * the newly opened view reads them. dispatchSubMenu sends one link to several handlers in turn,
 * and each shown handler first checks its own prefix and does nothing otherwise. Colour and
 * drawable helpers read theme attributes from currentActivity and pick red or green according to
 * SettingHelper.upDownColor, so currentActivity must already be set when they are called.
 */
package com.talrotia.library.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.widget.PopupWindow;
import androidx.lifecycle.MutableLiveData;
import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.OpenTradePop;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketquote.forex.ForexComparisonFragment;
import com.talrotia.library.marketquote.forex.ForexHelper;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.talrotia.library.mq.pricealert.ForexAlertFragment;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import app.marketdata.MarketDataCache;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.marketquote.forex.ForexCommoditiesCryptocurrencyFragment;
import com.talrotia.library.marketquote.forex.ForexCryptocurrencyFragment;
import app.market.CryptoCurrencyFragment;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.MiscResIds;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.talrotia.library.mq.dashboard.DashboardForexFragment;
import com.talrotia.library.marketquote.forex.ForexBank;
import com.talrotia.library.marketquote.forex.ForexDepositFragment;
import com.talrotia.library.marketquote.forex.ForexQuoteFragment;
import com.talrotia.library.market.quote.RevampUtils;
import app.remoteconfig.RemoteConfig;
import java.lang.reflect.Field;
import app.res.AnimRes;
import app.res.StringRes2;
import android.widget.LinearLayout;
import com.talrotia.library.android.mq.global.search.shortcut.ShortCutEmu;
import com.talrotia.library.external.struct.PorDataStruct;
import app.velbenix.VelbenixUiHelper;
import app.futures.watchlist.FutureQuoteBmpFragment;
import app.futures.watchlist.FutureQuoteSsFragment;

/**
 * Has only static members and is never instantiated. Fields used here without a declaration, such
 * as menuParam, ipoType, currentFragment and currentActivity, are inherited statics, so every
 * caller in the hierarchy shares them.
 */
public abstract class AppJumpUtil extends AppGlobals {
    public static boolean isRealtimeMode;
    public static boolean isStreamingMode;
    private static SharedPreferences settingPrefs;
    private static SharedPreferences chartParameterPrefs;
    private static List nameList;
    private static List marketList;
    private static List sectorList;
    private static List indexList;
    private static List futuresList;
    private static List warrantList;
    static String loginToken;
    static String loginSession;
    public static boolean isDebug;
    public static String deviceId;
    public static boolean showGuide = true;
    private static PopupWindow popupWindow;
    public static boolean isLandscape;
    private static SharedPreferences userPrefs;
    private static int popupCount;
    public static int titleFontSize = 15;
    public static int contentFontSize = 14;
    private static RetryInterface retryInterface;
    private static String refreshUrl;
    private static String tokenId;
    private static String indexKey;
    private static String indexCode;
    private static String indexId;
    private static String lastIp;
    public static String stockCodeStr;
    private static SharedPreferences newsPrefs;
    public static int statusBarHeight;
    public static ArrayList recentCodes = new ArrayList<>();
    public static String lastCategory = "";
    private static boolean dialogShowing = false;
    private static MenuChangeCallBack menuChangeCallBack = null;
    private static boolean isProQuote = false;
    public static float textSizeDp = 35.0F;
    public static Object lock = new Object();
    private static int pageIndex = 0;
    private static String pendingCode = null;
    public static int screenType = -1;
    public static boolean isBackground = false;
    public static boolean animationCompleted = false;
    public static int retryCount = 3;
    public static String visaUserId = null;
    public static boolean isMDTDashboard = false;
    private static boolean isInitialized = false;
    public static String defaultKey = "HSIS.HSI";
    private static boolean hasShownUpdate = false;
    public static int currentTab = 0;
    private static String lastMarketInfo = "";
    private static String currentMarketInfo = "";
    private static int userFlag = 0;
    public static String zeroDpSuffix = "|zeroDP";
    public static String countryFlag = "";
    public static boolean isNewsEnabled = false;
    public static boolean hasPendingAlert = false;
    public static boolean isOverseas = false;
    // keys are ordered by their numeric value
    public static Map numericKeyMap = new TreeMap<>(new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            // A null on either side compares as equal to the other key.
            if (first != null && second != null) {
                return Integer.parseInt(String.valueOf(first)) - Integer.parseInt(String.valueOf(second));
            }
            return 0;
        }
    });
    public static String hhEndTime = "2700";
    public static String mcEndTime = "2700";
    public static String cuEndTime = "2700";
    public static ArrayList indexKeyList = new ArrayList<>();
    public static boolean isViewInfoImages = false;
    public static Integer quoteViewMode = null;
    public static String navPortfolioNo = null;
    public static int currentNavPage = 0;
    public static boolean isChina = false;
    public static boolean isMenuVisible = false;
    public static int quoteAnimationErrorRes1 = DrawableRes.com_talrotia_guide_feature_new_quote_animation_01_error;
    public static int quoteAnimationErrorRes2 = DrawableRes.com_talrotia_guide_feature_new_quote_animation_02_error;

    /**
     * A null array gives an empty list rather than null, and element order is kept.
     */
    public static List arrayToList(String[] arr) {
        List list = new ArrayList<>();
        if(arr == null)return list;
        for (String s : arr) {
            list.add(s);
        }
        return list;
    }

    /**
     * Writes the inherited defaultLimit, so every reader of that field sees the new page size.
     */
    public static void setInitialPageSize(int pageSize) {
        AppJumpUtil.defaultLimit = pageSize;
    }

    public static Map getMarketConfigMap(){
        return cacheMap;
    }

    public static void setEmptyPriceText(String text) {
        emptyPlaceholder = text;
    }

    // encrypted timestamp truncated to the hour
    public static String buildAuthToken() {
        // Integer division drops the part of the hour before converting to milliseconds. For
        // example, 7,200,123,456 ms becomes 7,200,123 s, then 2 whole hours, then 7,200,000,000,
        // so every call within the same hour produces the same string to encrypt.
        String value = "" + System.currentTimeMillis() / 1000L / 3600L * 3600000L;
        return AESUtil2.INSTANCE.encrypt(value, AESUtil2.KeySize.B128,
                AESUtil2.Mode.CBC, "<AES_KEY_16CHAR>", "<AES_KEY_16CHAR>");
    }

    /**
     * 根據新聞語言設定取對應的字串，不存在時改用另一語言的字串
     */
    public static String pickNewsLanguageText(Object en, Object tc, Object sc) {
        // Empty strings are turned into null so they count as missing, and the result stays ""
        // when both the preferred and the fallback value are missing. The preferred value is
        // appended through string conversion, but the fallback is cast, so a non-String fallback
        // throws ClassCastException.
        String result = "";
        if ("".equals(en)) en = null;
        if ("".equals(tc)) tc = null;
        if ("".equals(sc)) sc = null;
        if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
            if (tc == null) {
                if (sc != null) result = (String) sc;
            } else {
                result += tc;
            }
        } else if (SettingHelper.checkNewsLan(SettingHelper.ENG)) {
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
     * index 1 prefers tc and falls back to sc, index 2 prefers sc and falls back to en, and any
     * other index, including 0, prefers en and falls back to sc. For example, ("Apple", "", null,
     * 1) gives "": tc becomes null and sc is null.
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
     * Returns a four-slot array in which slot 0 is a text colour int, slot 1 a background drawable
     * id and slot 2 a wireframe drawable id. With RED_UP, isUp gives the red set and a fall gives
     * the green set; GREEN_UP reverses this. Any other setting leaves these slots null.
     */
    public static Object[] getUpDownColors(boolean isUp) {
        int[] attrs = new int[]{AttrRes.com_talrotia_ipo_sponsor_green_wireframe, AttrRes.com_talrotia_ipo_sponsor_red_wireframe,
                AttrRes.com_talrotia_ipo_sponsor_green_bg_frame, AttrRes.com_talrotia_ipo_sponsor_red_bg_frame,
                AttrRes.com_talrotia_ipo_sponsor_green_txt, AttrRes.com_talrotia_ipo_sponsor_red_txt};
        // TypedArray indexes follow the order of attrs, so the getResourceId and getColor
        // positions below must change together with that array. A missing attribute yields the -1
        // default.
        TypedArray ta = currentActivity.obtainStyledAttributes(attrs);
        int green_wireframe = ta.getResourceId(0, -1);
        int red_wireframe = ta.getResourceId(1, -1);

        int green_bg_frame = ta.getResourceId(2, -1);
        int red_bg_frame = ta.getResourceId(3, -1);

        int green_txt = ta.getColor(4, -1);
        int red_txt = ta.getColor(5, -1);
        // The TypedArray is recycled once all six values have been copied into locals; reading it
        // after this point is not allowed.
        ta.recycle();


        Object[] array = new Object[4];
        if (isUp) {
            if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
                array[0] = red_txt;
                array[1] = red_bg_frame;
                array[2] = red_wireframe;
            } else if (SettingHelper.upDownColor == SettingHelper.GREEN_UP){
                array[0] = green_txt;
                array[1] = green_bg_frame;
                array[2] = green_wireframe;
            }
        } else {
            if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
                array[0] = green_txt;
                array[1] = green_bg_frame;
                array[2] = green_wireframe;
            } else if (SettingHelper.upDownColor == SettingHelper.GREEN_UP) {
                array[0] = red_txt;
                array[1] = red_bg_frame;
                array[2] = red_wireframe;
            }
        }
        return array;
    }

    /**
     * Created lazily on first use from appContext, which must be set by then. Later calls reuse
     * the same instance.
     */
    public static SharedPreferences getChartParameterPrefs() {
        if (chartParameterPrefs == null) {
            chartParameterPrefs = appContext.getSharedPreferences("chartParameterForPref", Context.MODE_PRIVATE);
        }
        return chartParameterPrefs;
    }

    /**
     * The code is stored in menuParam before the menu changes, so the forex view that opens
     * can pick it up. An open alert child view is closed first. A comparison view applies the
     * pending currency instead of switching tabs.
     */
    private static void changeForexMenu(String code) {
        menuParam = code;
        BaseFragment fragment = AppJumpUtil.currentFragment;
        if (fragment != null && fragment instanceof ForexMainFragment) {
            if (fragment.childFM instanceof ForexAlertFragment) {
                ((ForexMainFragment) fragment).backToMainView();
            }
            // currentFragment is read again after the alert view may have been closed, and the
            // comparison check is made on that fresh value.
            BaseFragment current = AppJumpUtil.currentFragment;
            if (current.childFM instanceof ForexComparisonFragment) {
                ((ForexComparisonFragment) current.childFM).applyPendingCurrency(true);
            } else {
                current.changeMenu(ForexHelper.firstTab);
            }
        } else {
            // When the forex main view is not showing, main menu entry 97 is opened on its first
            // tab, and menuParam set above carries the code into it.
            ModuleManager.changeMainMenuByChild(97, ForexHelper.firstTab);
        }
    }
    private static int currentPage = 0;
    private static String tempKey = "";
    private static List localQuoteDataList;
    private static List keyCodes;

    public static boolean isGuest = false;
    public static boolean pointColorBgFlag = false;
    public static boolean refreshFlag = false;
    public static String selectedValue;
    private static Map dataMap;
    public static int guideAnimationFirst = MiscResIds.com_talrotia_guide_feature_new_quote_animation_01;
    public static int guideAnimationSecond = MiscResIds.com_talrotia_guide_feature_new_quote_animation_02;


    /**
     * Returns the stock type that setIndexValue last stored for the current code.
     */
    public static int getCurrentState() {
        return cachedIndexValue;
    }

    /**
     * Returns six drawable ids: slot 0 is the left bar and slot 1 the right bar in the rising
     * colour, slot 2 the default bar, slot 3 the extended bar in the rising colour, slot 4 the
     * extended bar in the falling colour, and slot 5 the flat bar. Any setting other than RED_UP
     * or GREEN_UP leaves every slot null.
     */
    public static Object[] getUpDownResources() {
        TypedArray a = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_ipo_sponsor_item_default_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_left_red_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_left_green_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_right_red_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_right_green_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_extend_red_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_extend_green_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_default_flat_bar
        });
        int defaultD = a.getResourceId(0, -1);
        int leftRedD = a.getResourceId(1, -1);
        int leftGreenD = a.getResourceId(2, -1);
        int rightRedD = a.getResourceId(3, -1);
        int rightGreenD = a.getResourceId(4, -1);
        int extendRed = a.getResourceId(5, -1);
        int extendGreen = a.getResourceId(6, -1);
        int flatDefault = a.getResourceId(7, -1);
        a.recycle();
        Object[] obj = new Object[6];
        switch (SettingHelper.upDownColor) {
            case SettingHelper.RED_UP:
                obj[0] = leftRedD;
                obj[1] = rightRedD;
                obj[2] = defaultD;
                obj[3] = extendRed;
                obj[4] = extendGreen;
                obj[5] = flatDefault;
                break;
            case SettingHelper.GREEN_UP:
                obj[0] = leftGreenD;
                obj[1] = rightGreenD;
                obj[2] = defaultD;
                obj[3] = extendGreen;
                obj[4] = extendRed;
                obj[5] = flatDefault;
        }
        return obj;
    }

    public static MutableLiveData getLiveData() {
        return liveData;
    }

    /**
     * For "finance|forex|crypto|BTC", the split gives [finance, forex, crypto, BTC], so menuParam
     * becomes "crypto|BTC". Without a fourth segment, menuParam is just "crypto".
     */
    public static void handleFinanceRoute(String route) {
        if (!TextUtils.isEmpty(route)) {
            if (route.startsWith("finance|forex|crypto")) {
                String[] strings = route.split("\\|");
                if (strings.length > 2) {

                    String market = strings[2];
                    String type = null;
                    if (strings.length > 3) {
                        type = strings[3];
                    }
                    menuParam = market;
                    if (!TextUtils.isEmpty(type)) {
                        menuParam += ("|"+type);
                    }
                    // hideSecBase(true) is called before navigating whenever isFlagS() is set; the
                    // same step appears in the other link handlers.
                    if (isFlagS()) {
                        getMenuCallback().hideSecBase(true);
                    }
                    // If the crypto view is already open on child index 0, its crypto list
                    // re-reads the pending parameters in place. If that view is open but its child
                    // is not the commodities and crypto container, nothing further happens.
                    // Otherwise main menu 101 is opened on tab 0.
                    if (currentFragment != null && currentFragment instanceof CryptoCurrencyFragment && currentFragment.currentChildIndex == 0) {
                        ForexCommoditiesCryptocurrencyFragment commoditiesCryptocurrencyFragment = null;
                        if (currentFragment.childFM != null && currentFragment.childFM instanceof ForexCommoditiesCryptocurrencyFragment) {
                            commoditiesCryptocurrencyFragment = (ForexCommoditiesCryptocurrencyFragment) currentFragment.childFM;
                            if (commoditiesCryptocurrencyFragment != null) {
                                ((ForexCryptocurrencyFragment) commoditiesCryptocurrencyFragment.getCryptoFragment()).handlePushParams();
                            }
                        }
                    } else {
                        ModuleManager.changeMainMenuByChild(101, 0);
                    }
                }
            }
        }
    }
    public static boolean hasForexSync = false;
    /**
     * Uses the same integer-valued key ordering as numericKeyMap, with the same null and parse
     * rules.
     */
    public static Map numericOrderMap = new TreeMap(new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 == null || o2 == null) {
                return 0;
            } else {
                return Integer.parseInt(String.valueOf(o1)) - Integer.parseInt(String.valueOf(o2));
            }
        }
    });
    public static int guideQuoteAnimFirstRes = DrawableRes.com_talrotia_guide_feature_new_quote_animation_01_error;
    public static int guideQuoteAnimSecondRes = DrawableRes.com_talrotia_guide_feature_new_quote_animation_02_error;

    /**
     * Every handler receives the same string. Several of them write menuParam and ipoType, so if
     * more than one handler matched a string, the last one to run would decide the value left in
     * those fields.
     */
    public static void dispatchSubMenu(String trim) {
        routeFinanceLink(trim);
        handleHkStockLink(trim);
        handleIpoDeepLink(trim);
        openNewsLink(trim);
        openUsStockLink(trim);
        openIndexLink(trim);
        handleProductDeepLink(trim);
        openQuoteLink(trim);
    }

    /**
     * Both colours are read from the theme before anything else, even when the label is about to
     * be hidden.
     */
    public static void setPrePostText(TransTextView secDiff, boolean display, String secDiffValue, int... textSize) {
        TypedArray typedArray = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_pre_post_txt_bg, AttrRes.com_talrotia_quote_pre_post_txt});
        int idStock = typedArray.getColor(0, -1);
        int idText = typedArray.getColor(1, -1);
        typedArray.recycle();
        if (display) {
            secDiff.setPadding(6, 6, 6, 6);
            // The varargs array is checked for null as well as for length, so passing an explicit
            // null falls back to size 9 just like passing no size.
            if (textSize != null && textSize.length > 0) {
                secDiff.setTextSize(textSize[0]);
            } else {
                secDiff.setTextSize(9);
            }
            secDiff.setText(secDiffValue);
            secDiff.setVisibility(View.VISIBLE);
            GradientDrawable bgStock = new GradientDrawable();
            // The corner radius is in pixels: 3 × getScaleFactor() × density. For example, a scale
            // factor of 1 and density 2 give 6 px.
            bgStock.setCornerRadius(3 * getScaleFactor() * density);
            bgStock.setColor(idStock);
            setBackgroundSafe(secDiff, bgStock);
            secDiff.setTextColor(idText);
        } else {
            // GONE also removes the label's space from the layout, unlike INVISIBLE.
            secDiff.setVisibility(View.GONE);
        }
    }

    public static void routeFinanceLink(String trim) {
        // Tab indexes are initialised first because every branch below reads ForexHelper tab
        // fields.
        ForexHelper.initTabIndexes();
        String param = "";
        if (!StringUtil.isBlank(trim) && trim.startsWith("finance|bankforex")) {
            // When bank forex is turned off remotely, the link falls back to the first forex tab
            // with a null code and returns before the second block runs.
            if (!RemoteConfig.isBankForexOn()) {
                changeForexMenu(null);
                return;
            }
            if (trim.startsWith("finance|bankforex|")) {
                // For "finance|bankforex|ABC" the param is "ABC". A bare "finance|bankforex"
                // leaves it "", and menuParam is still overwritten with that empty value.
                param = trim.replace("finance|bankforex|", "");
            }
            menuParam = param;
            if ((currentFragment != null) && (currentFragment instanceof ForexMainFragment)) {
                // The bank list reloads in place only when the link names something; a bare link
                // on an open bank view changes nothing visible.
                if (currentFragment.childFM instanceof ForexBank) {
                    if (!TextUtils.isEmpty(param)) {
                        ((ForexBank) currentFragment.childFM).loadBanks(true);
                    }
                } else {
                    currentFragment.changeMenu(ForexHelper.secondTab);
                }
            } else {
                AdUtil.crazyAdShown = true;
                ModuleManager.changeMainMenuByChild(97, ForexHelper.secondTab);//选中外汇
            }

        }
        // A bankforex link never matches the "finance|forex" prefixes, so this block does nothing
        // for it. The crypto, currency, commodity and deposit checks come before the plain
        // "finance|forex" check, because the plain prefix also matches all of the forex ones.
        if (!StringUtil.isBlank(trim)) {
            String param1 = "";
            if (trim.startsWith("finance|forex|crypto")) {
                handleFinanceRoute(trim);
            } else if (trim.startsWith("finance|forex|currency") || trim.startsWith("finance|forex|commodity")) {
                handleForexLink(trim);
            } else if (trim.startsWith("finance|deposit")) {
                handleDepositLink(trim);
            } else if (trim.startsWith("finance|forex")) {
                if (trim.startsWith("finance|forex|")) {
                    param1 = trim.replace("finance|forex|", "");
                }
                // For "finance|forex|eur", param1 is "eur" and the code passed on is "EUR". A bare
                // "finance|forex" passes "".
                changeForexMenu(!TextUtils.isEmpty(param1) ? param1.toUpperCase() : param1);
            }
        }
    }

    public static void switchToFragment(int containerId, final String s, boolean isPrep) {
        if (RevampUtils.swipeBackEnabled) {
            // For stock types 1 and 2, the switch is skipped entirely when the matching
            // MarketStatus check holds.
            if ((getStockType(s) == 1 && MarketStatus.isGroupZero()) || (getStockType(s) == 2 && MarketStatus.isTradeZero()))
                return;
            RevampUtils.startQuoteActivity(s);
        } else {
            if ((getStockType(s) == 1 && MarketStatus.isGroupZero()) || (getStockType(s) == 2 && MarketStatus.isTradeZero()))
                return;
            // fragmentSwapped guards against a second swap. Only the first call records the code
            // and builds a new quote view until the flag is cleared elsewhere.
            if (!fragmentSwapped) {
                setIndexValue(s);
            } else {
                return;
            }
            setFragmentSwap(true);
            if (listFragment != null) {
                // The old list view is removed before a new one is created, so only one list view
                // is attached to the container at a time.
                currentActivity.getSupportFragmentManager().beginTransaction().remove(listFragment).commitAllowingStateLoss();
                setCurrentFragment(null);
            }
            if (appsFlyerEnabled && MarketStatus.isStatusThree()) {
                setCurrentFragment(new QuoteMainFragment());
            } else {
                QuoteHelper.configNeedRt(MarketStatus.isStatusOne());
                setCurrentFragment(new QuoteMainFragment2());
            }
            // The transaction hides detailFragment and then adds listFragment to containerId, or
            // shows it if it is already added. commitAllowingStateLoss lets this run after the
            // activity has saved its state, at the cost of the change being lost on restore.
            FragmentTransaction fragmentTransaction = currentActivity.getSupportFragmentManager().beginTransaction();
            if (isPrep) {
                fragmentTransaction.setCustomAnimations(AnimRes.push_left_in, AnimRes.push_left_out);
            }
            fragmentTransaction.hide(detailFragment);
            if (!listFragment.isAdded()) {
                fragmentTransaction.add(containerId, listFragment);
            } else {
                fragmentTransaction.show(listFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public static void handleDepositLink(String trim) {
        String string = "";
        if (!TextUtils.isEmpty(trim) && trim.startsWith("finance|deposit")) {
            // Trailing empty segments are dropped by split, so "finance|deposit|" has only two
            // parts and takes the plain tab switch in the else branch.
            String[] arr = trim.split("\\|");
            if (arr.length > 2) {
                string = arr[2];
                if (!TextUtils.isEmpty(string)) {
                    string = string.toUpperCase();
                }
                // For "finance|deposit|usd", the upper-cased "USD" gives ipoType 2. Codes not
                // listed leave ipoType as it was.
                switch (string) {
                    case "HKD": {
                        ipoType = 0;
                    }
                    break;
                    case "RMB":
                    case "CNY": {
                        ipoType = 1;
                    }
                    break;
                    case "USD": {
                        ipoType = 2;
                    }
                    break;
                    case "GBP": {
                        ipoType = 3;
                    }
                    break;
                }
                if (isFlagS()) {
                    getMenuCallback().hideSecBase(true);
                }
                // When the deposit tab is already current, the page is selected directly and
                // ipoType is reset to -1 so it is not applied again. Otherwise ipoType stays set
                // for the deposit view that the menu switch opens.
                if ((currentFragment != null) && (currentFragment instanceof ForexMainFragment) && (currentFragment.currentChildIndex == ForexHelper.fourthTab)) {
                    if (((ForexDepositFragment) currentFragment.childFM) != null) {
                        ((ForexMainFragment) currentFragment).selectPage(ipoType);
                        ipoType = -1;
                    }
                } else {
                    ModuleManager.changeMainMenuByChild(97, ForexHelper.fourthTab);
                }
            } else {
                ModuleManager.changeMainMenuByChild(97, ForexHelper.fourthTab);
            }
        }
    }

    /**
     * 重新啟動應用
     */
    public static void launchMainActivity(Context context) {
        // FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to start the launcher activity. Any
        // failure, such as the class not being found, is printed and swallowed, so the caller gets
        // no signal.
        try {
            Intent launch = new Intent();
            launch.setClassName(context, getLaunchClassName());
            launch.setAction(Intent.ACTION_MAIN);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the hdl label and replaces it when index_type is "0" or "1". When
     * isHkIndexEnabled() is true, the hdl label is returned whatever index_type says.
     */
    public static String getIndexLabel() {
        String indexText = getResString(StringRes2.com_talrotia_dashboard_index_local_hdl);
        String indexType = getResString(StringRes2.index_type);
        if (!TextUtils.isEmpty(indexType)) {
            if (indexType.equals("0")) {
                indexText = getResString(StringRes2.com_talrotia_dashboard_index_local);
            } else if (indexType.equals("1")) {
                indexText = getResString(StringRes2.com_talrotia_dashboard_index_local_15dl);
            }
        }
        return isHkIndexEnabled() ? getResString(StringRes2.com_talrotia_dashboard_index_local_hdl) : indexText;
    }

    public static void handleForexLink(String trim) {
        String subCategory;
        int tabIndex = 0;
        String type = "";
        if (!TextUtils.isEmpty(trim) && trim.startsWith("finance|forex")) {
            String[] arr = trim.split("\\|");
            if (arr.length > 2) {
                type = arr[2];
                if (arr.length > 3) {
                    subCategory = arr[3];
                } else {
                    subCategory = null;
                }
                // "currency" maps to the third forex tab, and "crypto" and "commodity" map to the
                // fifth. Any other type keeps tab 0.
                switch (type) {
                    case "currency": {
                        tabIndex = ForexHelper.thirdTab;
                    }
                    break;
                    case "crypto":
                    case "commodity": {
                        tabIndex = ForexHelper.fifthTab;
                    }
                    break;
                }
                // For "finance|forex|commodity|gold", menuParam becomes "commodity|gold" and the
                // target is the fifth tab.
                menuParam = type;
                if (!TextUtils.isEmpty(subCategory)) {
                    menuParam += "|" + subCategory;
                }
                if (isFlagS()) {
                    getMenuCallback().hideSecBase(true);
                }
                // If the target tab is already showing, the matching child re-reads menuParam in
                // place; otherwise menu 97 is opened on that tab. A type that maps to tab 0 while
                // tab 0 is showing triggers neither inner branch.
                if ((currentFragment != null) && (currentFragment instanceof ForexMainFragment) && (currentFragment.currentChildIndex == tabIndex)) {
                    if (tabIndex == ForexHelper.fifthTab) {
                        ForexCommoditiesCryptocurrencyFragment fragment = (ForexCommoditiesCryptocurrencyFragment) currentFragment.childFM;
                        if (fragment != null) {
                            if ("commodity".equals(type)) {
                                ((DashboardForexFragment) fragment.getCommoditiesFragment()).openPendingChart();
                            } else {
                                ((ForexCryptocurrencyFragment) fragment.getCryptoFragment()).handlePushParams();
                            }
                        }

                    } else if (tabIndex == ForexHelper.thirdTab) {
                        ((ForexQuoteFragment) currentFragment.childFM).refreshParent();
                    }
                } else {
                    ModuleManager.changeMainMenuByChild(97, tabIndex);
                }
            }
        }
    }

	static String pageTag;

	public static int selectedPosition = -1;

	/**
	 * Reflection sets the private mArguments field of the androidx Fragment directly, which skips
	 * the state checks that setArguments performs. If the field cannot be found or set, the
	 * exception is printed and the arguments stay as they were.
	 */
	public static void clearFragmentArguments(Fragment fragment) {
		try {
			Field field = Fragment.class.getDeclaredField("mArguments");
			field.setAccessible(true);
			field.set(fragment, null);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static String getOverseasFlag() {
		return overseasFlag;
	}
	public static String currentMainTab;

	public static void handleProductDeepLink(String url) {
		// For "finance|future|product|HSI", parts[3] is "HSI". A link ending in "|" splits into
		// only three parts and is ignored.
		if (!TextUtils.isEmpty(url) && url.startsWith("finance|future|product|")) {
			String[] parts = url.split("\\|");
			if (parts.length > 3) {
				String productCode = parts[3];
				if (!TextUtils.isEmpty(productCode)) {
					menuParam = productCode;
					if (isFlagS()) {
						AppJumpUtil.getMenuCallback().hideSecBase(true);
					}
					// An open futures quote view, of either kind, syncs to the pending product in
					// place. Otherwise main menu 60 is opened on tab 0.
					if (currentFragment != null && currentFragment.childFM instanceof FutureQuoteBmpFragment) {
						((FutureQuoteBmpFragment) currentFragment.childFM).syncSelectionFromPending();
					} else if (currentFragment != null && currentFragment.childFM instanceof FutureQuoteSsFragment) {
						((FutureQuoteSsFragment) currentFragment.childFM).syncSelectionFromPending();
					} else {
						ModuleManager.changeMainMenuByChild(60, 0);
					}
				}
			}
		}
	}

	public static void handleIpoDeepLink(String url) {
		if (!TextUtils.isEmpty(url) && url.startsWith("finance|ipo")) {
			String[] parts = url.split("\\|");
			if (parts.length > 2) {
				String pageType = parts[2];
				String name = parts.length > 3 ? parts[3] : null;
				// An unknown page type leaves ipoType unchanged, but menuParam is still set and
				// navigation still happens. "prelisting" drops any name segment.
				switch (pageType) {
					case "listing":
						ipoType = 0;
						break;
					case "listed":
						ipoType = 2;
						break;
					case "grey":
						ipoType = 1;
						break;
					case "prelisting":
						ipoType = 3;
						name = null;
						break;
					case "news":
						ipoType = 7;
						if (parts.length > 4) {
							// For "finance|ipo|news|123|abc", name becomes "123|abc", so menuParam
							// ends up "news|123|abc". With only four parts, name is just parts[3].
							name = parts[3] +  "|" + parts[4];
						}
						break;
				}
				menuParam = pageType;
				if (!TextUtils.isEmpty(name)) {
					menuParam += "|" + name;
				}

				if (isFlagS()) {
					AppJumpUtil.getMenuCallback().hideSecBase(true);
				}
                // Menu 90 is always opened, even when the IPO view is already current; this
                // handler never updates an open view in place.
                ModuleManager.changeMainMenuByChild(90, 0);
			}
		}
	}
	/**
	 * Handle deep link for HK stock page.
	 * <p>
	 * 根据不同子类型设置选中的 tab，再切换到对应页面。
	 */
	public static void handleHkStockLink(String url) {
		// Child index 5 stays in place for "etf" and "lip". Each other named subtype sets ipoType
		// and index 4, and an unknown subtype or a link with no third segment also ends on index
		// 4. For example, "finance|hk_stock|reit" gives ipoType 4 and child 4. This handler does
		// not write menuParam.
		int childIndex = 5;
		if (!TextUtils.isEmpty(url) && url.startsWith("finance|hk_stock")) {
			String[] parts = url.split("\\|");
			if (parts.length > 2) {
				String tab = parts[2];
				switch (tab) {
					case "etf":
						break;
					case "hotsector":
						ipoType = 5;
						childIndex = 4;
						break;
					case "reit":
						ipoType = 4;
						childIndex = 4;
						break;
					case "dcm":
						ipoType = 1;
						childIndex = 4;
						break;
					case "dtdc":
						ipoType = 2;
						childIndex = 4;
						break;
					case "adr":
						ipoType = 3;
						childIndex = 4;
						break;
					case "ah":
						ipoType = 0;
						childIndex = 4;
						break;
					case "lip":
						if (parts.length > 3) {
							"us".equals(parts[3]);
						}
						break;
					default:
						childIndex = 4;
						break;
				}
			} else {
				childIndex = 4;
			}

			if(isFlagS()){
				AppJumpUtil.getMenuCallback().hideSecBase(true);
			}
			ModuleManager.changeMainMenuByChild(80,  childIndex);
		}
	}

	public static void setSearchKeyword(String keyword) {
		pendingStockCode = keyword;
	}

	/**
	 * Returns the shared fetchQueue object itself, so changes made by the caller affect every
	 * other reader.
	 */
	public static ArrayList getRecentSearches() {
		return fetchQueue;
	}

	/**
	 * Stores currentLanguage, which setIndexValue fills with the current quote code, under
	 * "secQuoteCode". apply() writes to disk asynchronously. Nothing is saved while the
	 * preferences are null or the value is empty.
	 */
	public static void saveSecQuoteCode() {
		if (generalPreferences != null && !TextUtils.isEmpty(currentLanguage)) {
			SharedPreferences.Editor editor = generalPreferences.edit();
			editor.putString("secQuoteCode", currentLanguage);
			editor.apply();
		}
	}

	public static List getShortCutList() {
		List<ShortCutEmu> list = new ArrayList<>();
		ShortCutEmu[] emus = new ShortCutEmu[] {
				ShortCutEmu.CAPITAL_FLOW,
				ShortCutEmu.HOTSECTOR,
				ShortCutEmu.DIVIDEND,
				ShortCutEmu.IPO,
				ShortCutEmu.ETF,
				ShortCutEmu.CONSTITUENT,
				ShortCutEmu.INTERVAL_RANK,
				ShortCutEmu.VELBENIX,
				ShortCutEmu.WARRANT,
				ShortCutEmu.ADR,
				ShortCutEmu.FUTURE,
				ShortCutEmu.SCREENER,
				ShortCutEmu.DTDC,
				ShortCutEmu.AH,
				ShortCutEmu.RETS
		};
		// TRADE goes first and only when appsFlyerEnabled is false. The list then has 14 to 16
		// entries depending on that flag and the VELBENIX check below.
		if(!appsFlyerEnabled){
			list.add(ShortCutEmu.TRADE);
		}
		for (ShortCutEmu emu : emus) {
			// 只有CCASS需要控制，其他的都不需要控制
			if(ShortCutEmu.VELBENIX.getKey().equals(emu.getKey())){
				// VELBENIX is matched by key rather than by reference, and it is listed only at
				// display stage 0.
				if(VelbenixUiHelper.getDisplayStage() == 0){
					list.add(emu);
				}
			}else{
				list.add(emu);
			}
		}
		return list;
	}

	public static void setAppStatus(AppStatus status) {
		AppJumpUtil.appStatus = status;
	}

	public static String getNameFromVector(Vector vector) {
		// A vector of 5 or more elements gives element 4 and a one-element vector gives element 0.
		// null or sizes 0, 2, 3 and 4 give null.
		if (vector != null && vector.size() >= 5) {
			return (String) vector.get(4);
		} else if (vector != null && vector.size() == 1) {
			return (String) vector.get(0);
		} else return null;
	}

	public static String[] toStringArray(List sTQCodeNames) {
		// A null list gives null, unlike arrayToList, which returns an empty list for null input.
		// Each element is cast, so a non-String element throws ClassCastException.
		if (sTQCodeNames == null) {
			return null;
		}
		String[] result = new String[sTQCodeNames.size()];
		for (int i = 0; i < sTQCodeNames.size(); i++) {
			result[i] = (String) sTQCodeNames.get(i);
		}
		return result;
	}
    public static int zeroCounter = 0;
    public static List stockCodeList = new ArrayList();
    public static String defaultCode = "2700";
    private static String cachedParam;
    private static String cachedCategory = null;
    public static String selectedCode = null;
    public static int listLimit = 20;
    /**
     * Single calls on the set are synchronized, but iterating it still needs a synchronized block
     * on the set itself.
     */
    public static Set codeSet = Collections.synchronizedSet(new HashSet<>());

    /**
     * Stores the value in cachedSessionId; nothing else happens.
     */
    public static void setPrimaryText(String sessionId) {
        cachedSessionId = sessionId;
    }

    public static int setBolTagWithTextSizeDelayed(PorDataStruct dataStruct, LinearLayout llLayout, int calculateTextSize, boolean isListLayoutFlag) {
        // A null layout is left untouched and gives 0, while null data hides the layout. Any
        // earlier tags are removed before the new ones are added.
        if (llLayout == null) {
            return 0;
        } else if (dataStruct == null) {
            llLayout.setVisibility(View.GONE);
            return 0;
        }
        llLayout.setVisibility(View.VISIBLE);
        llLayout.removeAllViews();
        int tagCount = 0;
        final TransTextView highTag = createHighLowLabel(dataStruct);
        final TransTextView lowTag = buildLowPriceTag(dataStruct);

        highTag.setTextSize(calculateTextSize);
        lowTag.setTextSize(calculateTextSize);

        llLayout.addView(highTag);
        // In list layout, a visible high tag makes the method return 1 before the low tag is
        // added, so a list row shows at most one tag.
        if (highTag.getVisibility() == View.VISIBLE) {
            tagCount++;
            if (isListLayoutFlag) {
                return 1;
            }
        }

        llLayout.addView(lowTag);
        if (lowTag.getVisibility() == View.VISIBLE) tagCount++;

        // The result runs from 0 to 2. For example, a visible high tag and a hidden low tag
        // outside list layout give 1 with the layout shown, while two hidden tags hide the layout
        // and give 0.
        if (tagCount == 0) llLayout.setVisibility(View.GONE);
        return tagCount;
    }

    public static boolean isFlagN() {
        return flagN;
    }

    /**
     * Stores the value in cachedRegion; nothing else happens.
     */
    public static void setSecondaryText(String region) {
        cachedRegion = region;
    }

    public static void setRefreshFragment(RefreshContentFragment fragment) {
        refreshFragment = fragment;
    }

    public static boolean isIndexEnabled(String code) {
        boolean isStockEnabled = false;
        // Stock type 0 follows appsFlyerEnabled, type 1 LoginState.isGroupTwo() and type 2
        // LoginState.isTradeTwo(). Any other type gives false.
        switch (getStockType(code)) {
            case 0:
                isStockEnabled = appsFlyerEnabled;
                break;
            case 1:
                isStockEnabled = LoginState.isGroupTwo();
                break;
            case 2:
                isStockEnabled = LoginState.isTradeTwo();
                break;
        }
        return isStockEnabled;
    }

    public static void setRetryCallback(RetryInterface callback) {
        retryCallback = callback;
    }

    /**
     * Gets vector value.
     *
     * @return the vector value
     */
    public static String getVectorSixthLast() {
        // Takes the sixth element from the end: for size 6 that is index 0, and for size 10 it is
        // index 4. A null vector or one with fewer than 6 elements gives null.
        Vector vector = MarketDataCache.getOptionVector();
        if (vector != null && vector.size() >= 6)
            return (String) vector.get(vector.size() - 6);
        return null;
    }

    /**
     * Sets index value.
     *
     * @param valStr the val str
     */
    public static void setIndexValue(String valStr) {
        // Parsing normalises numeric codes, so "00700" is stored as "700". A non-numeric code such
        // as "HSIS.HSI" throws, the exception is logged and the text is stored unchanged. The code
        // must be stored before the save and the type lookup below, since both read
        // currentLanguage.
        try {
            AppJumpUtil.currentLanguage = "" + Integer.parseInt(valStr);
        } catch (Exception e) {
            e.printStackTrace();
            AppJumpUtil.currentLanguage = valStr;
        }
        saveSecQuoteCode();
        AppJumpUtil.cachedIndexValue = getStockType(AppJumpUtil.currentLanguage);
    }

    /**
     * Gets vector value.
     *
     * @return the vector value
     */
    public static String getVectorSLast() {
        // Uses the same sixth-from-the-end rule as getVectorSixthLast, applied to the ordered
        // vector from MarketDataCache.
        Vector vector = MarketDataCache.getOrderedVectorD();
        if (vector != null && vector.size() >= 6)
            return (String) vector.get(vector.size() - 6);
        return null;
    }
}
