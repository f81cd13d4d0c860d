package com.talrotia.library.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.DashboardForexFragment;
import com.talrotia.library.marketquote.forex.ForexBank;
import com.talrotia.library.marketquote.forex.ForexCommoditiesCryptocurrencyFragment;
import com.talrotia.library.marketquote.forex.ForexCryptocurrencyFragment;
import com.talrotia.library.marketquote.forex.ForexDepositFragment;
import com.talrotia.library.marketquote.forex.ForexHelper;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.talrotia.library.marketquote.forex.ForexQuoteFragment;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.RevampUtils;
import app.remoteconfig.RemoteConfig;
import app.format.FormatterConfig;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.res.AnimRes;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.StringRes2;

public abstract class AppJumpUtil {
    private static final List hkTwRegionNames = Arrays.asList(new String[]{"香港", "澳门", "澳門", "台湾", "台灣"});
    private static final List chinaNames = Arrays.asList(new String[]{"中国", "中國"});
    public static boolean isFirstLaunch = true;
    public static boolean isConnected = false;
    public static int pageSize = 15;
    public static int ipoType = -1;
    public static String menuParam = null;
    public static BaseFragment currentFragment;
    public static int defaultPageSize = 14;
    /**
     * 当前详情页面
     */
    public static BaseFragment detailFragment;
    public static FragmentActivity currentActivity;
    public static Context appContext;
    public static String currentLanguage;
    public static Resources appResources;
    public static float density;
    public static int baseSize;
    public static ArrayList fetchQueue = new ArrayList<>();
    public static String currentKey2 = "";
    public static Set activeCodeSet = Collections.synchronizedSet(new HashSet<>());
    public static int displayMode = 1;
    public static ExecutorService threadPool = Executors.newFixedThreadPool(20);
    public static String lastPage = null;
    public static List dialogList = new ArrayList<>();
    public static Integer newsTabIndex = null;
    static String bmpTokenKey;
    private static String emptyPlaceholder = "--";
    private static Map cacheMap;
    private static int currentTab = 0;
    public static boolean isMenuVisible = false;
    private static boolean fragmentSwapped = false;
    private static WindowHandleInterface windowHandler = null;
    public static String zeroDpSuffix = "|zeroDP";
    private static List keywordThirdColumn;
    private static SharedPreferences generalPreferences;
    private static List forexCodes;
    public static String lastPushTag = "";
    private static List cnStockCodes;
    private static List indexCodes;
    private static List futuresCodes;
    private static List cnStockNames;
    public static String newsIdKey = "newsIdStr";
    public static String newsIdNotifyKey = "newsIdStrNotify";
    public static String newsIdPushKey = "newsIdStrPush";
    public static boolean hasNewsSync = false;
    public static boolean hasForexSync = false;
    private static BaseFragment listFragment;
    public static boolean appsFlyerEnabled;
    public static Map numericOrderMap = new TreeMap(new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 == null || o2 == null) {
                return 0;
            } else {
                // Compares keys as integers parsed from their string form, so "10" sorts after
                // "9"; a key that is not a plain integer throws NumberFormatException on insert or
                // lookup. A null key compares equal to everything, so it collides with whatever
                // entry it meets first.
                return Integer.parseInt(String.valueOf(o1)) - Integer.parseInt(String.valueOf(o2));
            }
        }
    });
    public static String defaultPageId = "2700";
    public static String cnDefaultCode = "2700";
    public static int guideQuoteAnimFirstRes = DrawableRes.com_talrotia_guide_feature_new_quote_animation_01_error;
    public static int guideQuoteAnimSecondRes = DrawableRes.com_talrotia_guide_feature_new_quote_animation_02_error;

    public static Object[] getChangeStyle(Context context, String changePercent, int... colorRes) {
        TypedArray typedArray = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_arrow_down_green, AttrRes.com_talrotia_quote_arrow_down_red, AttrRes.com_talrotia_quote_arrow_up_green, AttrRes.com_talrotia_quote_arrow_up_red, AttrRes.com_talrotia_txt01});
        Drawable arrowDownGreen = typedArray.getDrawable(0);
        Drawable arrowDownRed = typedArray.getDrawable(1);
        Drawable arrowUpGreen = typedArray.getDrawable(2);
        Drawable arrowUpRed = typedArray.getDrawable(3);
        int defaultColorId = typedArray.getColor(4, -1);
        typedArray.recycle();
        // Index 2 holds a View visibility value: 0 shows the arrow, 4 hides it but keeps its
        // space, so rows with no change stay aligned with rows that have an arrow.
        Object[] listArray = new Object[4];//0=文字顏色,1=箭頭圖,2=0或4,3=bg圖
        // Blank input always gets the unchanged style with a hidden arrow. The background is the
        // dark normal one only when bgColor is 2, and the first entry of colorRes, if given,
        // replaces the theme text colour.
        if (StringUtil.isBlank(changePercent)) {//normal
            if (colorRes != null && colorRes.length > 0) {
                listArray[0] = getResColor(colorRes[0]);
            } else {
                listArray[0] = defaultColorId;
            }
            listArray[1] = arrowDownGreen;
            listArray[2] = 4;
            if (SettingHelper.bgColor == 2) {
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
            // A caller-supplied colour replaces only the unchanged colour; rise and fall colours
            // always come from the theme.
            if (colorRes != null && colorRes.length > 0) {
                unchangeId = getResColor(colorRes[0]);
            }
            // The character class strips plus signs, percent signs, commas, brackets and spaces
            // but keeps minus signs and dots, so "(+1,234.5%)" becomes "1234.5" and "-0.8%" stays
            // "-0.8".
            changePercent = changePercent.replaceAll("[+ % , ( )]", "");//格式化 去除特殊字符

            double change = 0d;
            // The sign, dot and separators are removed only for the digit check, while the parsed
            // text keeps the minus sign and dot. Input that fails the check leaves change at 0 and
            // is shown as unchanged.
            if (changePercent != null && !TextUtils.isEmpty(changePercent) && StringUtil.isDecimalNumber(changePercent.replace(",", "").replace(".", "").replace("+", "").replace("-", "").replace("%", ""))) {
                change = StringUtil.parseDoubleSafe(changePercent.replace(",", "").replace("%", ""));
            }
            // Any bgColor other than 0, 1 or 2 matches none of the branches, so the non-blank path
            // then returns an array of four nulls.
            if (SettingHelper.bgColor == 0) {//light
                // With upDownColor 0 a rise is drawn red and a fall green, so the colour taken
                // from the red attribute goes with a positive change and the gridview "down"
                // background is used for a rise. The branch further down swaps them back.
                if (SettingHelper.upDownColor == 0) {//以紅升跌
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
                if (SettingHelper.upDownColor == 0) {//以紅升跌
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
            } else if (SettingHelper.bgColor == 2) {//全黑 dark2
                if (SettingHelper.upDownColor == 0) {//以紅升跌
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
     * Passes the same link to every handler in turn. Each handler checks its own prefix, so at
     * most the matching ones act, but all of them run for every link, including side effects such
     * as resetting the forex tab indexes.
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

    public static String getSecQuoteCode() {
        // Falls back to "1" both when preferences are not yet set and when the key is missing.
        return generalPreferences != null ? generalPreferences.getString("secQuoteCode", "1") : "1";
    }

    public static void setPrePostText(TransTextView secDiff, boolean display, String secDiffValue, int... textSize) {
        TypedArray typedArray = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_pre_post_txt_bg, AttrRes.com_talrotia_quote_pre_post_txt});
        int idStock = typedArray.getColor(0, -1);
        int idText = typedArray.getColor(1, -1);
        typedArray.recycle();
        if (display) {
            secDiff.setPadding(6, 6, 6, 6);
            if (textSize != null && textSize.length > 0) {
                secDiff.setTextSize(textSize[0]);
            } else {
                secDiff.setTextSize(9);
            }
            secDiff.setText(secDiffValue);
            secDiff.setVisibility(View.VISIBLE);
            GradientDrawable bgStock = new GradientDrawable();
            // The corner radius scales with both the app scale factor and screen density. For
            // example a factor of 1 and density 2 gives a 6 px radius.
            bgStock.setCornerRadius(3 * getScaleFactor() * density);
            bgStock.setColor(idStock);
            setBackgroundSafe(secDiff, bgStock);
            secDiff.setTextColor(idText);
        } else {
            secDiff.setVisibility(View.GONE);
        }
    }

    /**
     * On failure with no Resources loaded, it loads them from the application context and retries
     * once. The retry does not loop, because appResources is no longer null on the second pass.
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

    public static void routeFinanceLink(String trim) {
        // Tab indexes are set up before any route is read, because the branches below pass
        // ForexHelper tab values to the menu.
        ForexHelper.initTabIndexes();
        String param = "";
        if (!StringUtil.isBlank(trim) && trim.startsWith("finance|bankforex")) {
            // When bank forex is switched off, the link falls back to the plain forex menu and
            // stops, so the finance branches below are not reached.
            if (!RemoteConfig.isBankForexOn()) {
                changeForexMenu(null);
                return;
            }
            if (trim.startsWith("finance|bankforex|")) {
                param = trim.replace("finance|bankforex|", "");
            }
            AdUtil.lastSection = param;
            // If the forex page is already open, it reloads banks in place or switches the child
            // tab instead of rebuilding the main menu.
            if ((currentFragment != null) && (currentFragment instanceof ForexMainFragment)) {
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
        if (!StringUtil.isBlank(trim)) {
            String param1 = "";
            // Order matters: the crypto, currency, commodity and deposit prefixes are all tested
            // before the bare "finance|forex" prefix, which would also match them.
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
                // The sub-parameter is uppercased before it is used as the forex menu key. For
                // example "finance|forex|usd" gives "USD".
                changeForexMenu(!TextUtils.isEmpty(param1) ? param1.toUpperCase() : param1);
            }
        }
    }

    public static void setFragmentActivity(Fragment fragment, Activity activity) {
        try {
            // Sets the private mActivity field of the Fragment class through reflection. If that
            // field does not exist, the exception is only logged and the fragment keeps its
            // original activity.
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

    public static void switchToFragment(int containerId, final String s, boolean isPrep) {
        if (RevampUtils.swipeBackEnabled) {
            // Quotes for type 1 or type 2 stocks are not opened at all while their market status
            // check is true.
            if ((getStockType(s) == 1 && MarketStatus.isGroupZero()) || (getStockType(s) == 2 && MarketStatus.isTradeZero()))
                return;
            RevampUtils.startQuoteActivity(s);
        } else {
            if ((getStockType(s) == 1 && MarketStatus.isGroupZero()) || (getStockType(s) == 2 && MarketStatus.isTradeZero()))
                return;
            // fragmentSwapped blocks a second swap until it is cleared elsewhere, so repeated taps
            // do not stack list fragments.
            if (!fragmentSwapped) {
                setIndexValue(s);
            } else {
                return;
            }
            setFragmentSwap(true);
            if (listFragment != null) {
                // The old list fragment is removed in its own transaction before a new one is
                // created, so two list pages never share the container.
                currentActivity.getSupportFragmentManager().beginTransaction().remove(listFragment).commitAllowingStateLoss();
                setCurrentFragment(null);
            }
            if (appsFlyerEnabled && MarketStatus.isStatusThree()) {
                setCurrentFragment(new QuoteMainFragment());
            } else {
                QuoteHelper.applyMarketStatus(MarketStatus.isStatusOne());
                setCurrentFragment(new QuoteMainFragment2());
            }
            FragmentTransaction fragmentTransaction = currentActivity.getSupportFragmentManager().beginTransaction();
            if (isPrep) {
                fragmentTransaction.setCustomAnimations(AnimRes.push_left_in, AnimRes.push_left_out);
            }
            // detailFragment must already be set, because hiding a null fragment throws. The new
            // list fragment is added only the first time and shown after that.
            fragmentTransaction.hide(detailFragment);
            if (!listFragment.isAdded()) {
                fragmentTransaction.add(containerId, listFragment);
            } else {
                fragmentTransaction.show(listFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Status codes that are not strings, or that are not known, return an empty string rather than
     * null.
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

    public static void handleDepositLink(String trim) {
        String string = "";
        if (!TextUtils.isEmpty(trim) && trim.startsWith("finance|deposit")) {
            String[] arr = trim.split("\\|");
            if (arr.length > 2) {
                string = arr[2];
                if (!TextUtils.isEmpty(string)) {
                    string = string.toUpperCase();
                }
                // An unknown currency leaves ipoType at its previous value, which is -1 after a
                // value has been used. ipoType is reset only once the open deposit page has taken
                // it.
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
                if ((currentFragment != null) && (currentFragment instanceof ForexMainFragment) && (currentFragment.currentChildIndex == ForexHelper.fourthTab)) {
                    if (((ForexDepositFragment) currentFragment.childFM) != null) {
                        ((ForexMainFragment) currentFragment).selectDepositCurrency(ipoType);
                        ipoType = -1;
                    }
                } else {
                    // When the deposit page is not current, ipoType stays set so the page can read
                    // it after the menu switch.
                    ModuleManager.changeMainMenuByChild(97, ForexHelper.fourthTab);
                }
            } else {
                ModuleManager.changeMainMenuByChild(97, ForexHelper.fourthTab);
            }
        }
    }

    /**
     * This is synchronized because it writes to the shared static map
     * RefreshContentFragment.codeFieldMapping. Codes with no special field mapping are passed
     * through as they are, and mapped codes are expanded into their field names with no
     * duplicates.
     */
    public static synchronized Vector mapCodeFields(List codeList, boolean containStatus, List fieldList) {
        Vector vector = new Vector();
        if (codeList == null) return vector;
        for (int i = 0; i < codeList.size(); i++) {
            // When containStatus is set, the codes "2", "3" and "4" are skipped entirely.
            if (containStatus && ("2".equals(codeList.get(i)) || "3".equals(codeList.get(i)) || "4".equals(codeList.get(i)))) {
                continue;
            }
            // If there is no special field map, every code is dropped, so an empty vector is
            // returned.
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
                // For each page key in fieldList, it records which codes need each field, creating
                // the nested map and list on first use and never adding the same code twice.
                for (String obj : (List<String>) fieldList) {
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
     * 重新啟動應用
     */
    public static void launchMainActivity(Context context) {
        try {
            Intent launch = new Intent();
            launch.setClassName(context, getLaunchClassName());
            launch.setAction(Intent.ACTION_MAIN);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK lets this start from a non-activity context. RESET_TASK_IF_NEEDED brings an
            // existing task back to its launcher state.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
        // When the HK index is enabled, the label is always the "hdl" one and the index_type
        // setting is ignored.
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
                // An unknown type leaves tabIndex at 0 but is still stored in menuParam. For
                // example "finance|forex|crypto|BTC" gives tab fifthTab and menuParam
                // "crypto|BTC".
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
                menuParam = type;
                if (!TextUtils.isEmpty(subCategory)) {
                    menuParam += "|" + subCategory;
                }
                if (isFlagS()) {
                    getMenuCallback().hideSecBase(true);
                }
                // A page that is already open refreshes in place. Otherwise the menu switch opens
                // it and reads menuParam itself.
                if ((currentFragment != null) && (currentFragment instanceof ForexMainFragment) && (currentFragment.currentChildIndex == tabIndex)) {
                    if (tabIndex == ForexHelper.fifthTab) {
                        ForexCommoditiesCryptocurrencyFragment fragment = (ForexCommoditiesCryptocurrencyFragment) currentFragment.childFM;
                        if (fragment != null) {
                            if ("commodity".equals(type)) {
                                ((DashboardForexFragment) fragment.getCommoditiesFragment()).refreshData();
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

    public static void removeChildFragment(Fragment parent, Fragment child) {
        // A null parent is ignored. Failures while committing the transaction are logged and not
        // rethrown.
        if (parent == null) return;
        try {
            FragmentTransaction transaction = parent.getChildFragmentManager().beginTransaction();
            transaction.remove(child);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
