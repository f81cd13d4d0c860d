package com.talrotia.library.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.chart.ChartCommand;
import com.talrotia.library.mq.chart.TradePeriod;
import com.talrotia.library.volley.Response;
import com.talrotia.library.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import app.marketdata.MarketDataCache;
import app.res.AttrRes;
import app.res.StringRes2;
import app.syrimex.SyriMexHelper;
import chart.indicator.ChartTimeUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import org.json.JSONObject;

public abstract class AppJumpUtil {
    public static boolean appsFlyerEnabled;
    private static boolean flagN = false;
    private static boolean fragmentSwapped = false;
    public static int zeroCounter = 0;
    public static String overseasFlag = "";
    public static BaseFragment currentFragment;
    public static BaseFragment detailFragment;
    public static FragmentActivity currentActivity;
    public static List recentStockList = new ArrayList();
    public static List stockCodeList = new ArrayList();
    private static BaseFragment listFragment;
    public static String defaultCode = "2700";
    public static boolean flagA;
    private static final List hkTwRegionNames = Arrays.asList("香港", "澳门", "澳門", "台湾", "台灣");
    public static FragmentActivity mainActivity;
    private static String cachedRegion;
    public static int ipoType = -1;
    private static OrientationEventListener orientationListener;
    public static Integer newsTabIndex = null;
    private static RefreshContentFragment refreshFragment;
    private static Map cacheMap;
    private static String cachedSessionId;
    private static String pushParam;
    public static int screenValue;
    public static String currentStockCode;
    public static String currentLanguage;
    private static int cachedIndexValue;
    private static String currentKey;
    private static RetryInterface retryCallback;
    public static Context appContext;
    private static String indexKey;
    private static String cachedParam;
    private static String cachedCategory = null;
    private static String emptyPlaceholder = "--";
    private static GoogleAnalytics googleAnalytics;
    private static Tracker analyticsTracker;
    private static AppStatus appStatus;
    private static SharedPreferences sharedPreferences;
    private static boolean flagO = false;
    public static float density;
    public static Resources appResources;
    public static boolean isFirstLaunch = true;
    public static boolean chartModeFlag = false;
    public static String currentKey2 = "";
    public static String selectedCode = null;
    public static int pageSize = 15;
    public static int listLimit = 20;
    public static Set codeSet = Collections.synchronizedSet(new HashSet<>());
    public static String defaultSymbol = "HSIS.HSI";

    public static boolean isIndexDelayed() {
        String indexType = getResString(StringRes2.index_type);
        // flagN overrides everything, so the index is never reported delayed while it is set.
        // Otherwise the index counts as delayed for users outside status three when the HK index
        // flag holds or the index_type resource is "2".
        return !flagN && ((isHkIndexEnabled() && !LoginState.isStatusThree()) ||
                (!TextUtils.isEmpty(indexType) && indexType.equals("2") && !LoginState.isStatusThree()));
    }

    public static void setPrimaryText(String sessionId) {
        cachedSessionId = sessionId;
    }

    public static int setBolTagWithTextSizeDelayed(PorDataStruct dataStruct, LinearLayout llLayout, int calculateTextSize, boolean isListLayoutFlag) {
        // A null layout returns 0 and nothing changes. Null data hides the layout and also returns
        // 0.
        if (llLayout == null) {
            return 0;
        } else if (dataStruct == null) {
            llLayout.setVisibility(View.GONE);
            return 0;
        }
        llLayout.setVisibility(View.VISIBLE);
        // Clears earlier tags so repeated calls do not stack duplicates.
        llLayout.removeAllViews();
        int tagCount = 0;
        final TransTextView highTag = createHighLowLabel(dataStruct);
        final TransTextView lowTag = buildLowPriceTag(dataStruct);

        highTag.setTextSize(calculateTextSize);
        lowTag.setTextSize(calculateTextSize);

        llLayout.addView(highTag);
        // The high tag is always added, even when hidden. In list mode the method stops after a
        // visible high tag, so the low tag is never added.
        if (highTag.getVisibility() == View.VISIBLE) {
            tagCount++;
            if (isListLayoutFlag) {
                return 1;
            }
        }

        llLayout.addView(lowTag);
        if (lowTag.getVisibility() == View.VISIBLE) tagCount++;

        // Hides the whole container when neither tag is visible. The return value is the
        // visible-tag count, from 0 to 2.
        if (tagCount == 0) llLayout.setVisibility(View.GONE);
        return tagCount;
    }

    /**
     * Gets status bar height.
     *
     * @return the status bar height
     */
    public static int getStatusBarHeight() {
        // The identifier lookup comes first. The reflective read of the internal dimen class is
        // used only when that lookup gives 0.
        int height = getStatusBarHeightByResId();
        if (height == 0) {
            height = getStatusBarHeightReflect();
        }
        return height;
    }

    public static boolean isFlagN() {
        return flagN;
    }

    public static void setSecondaryText(String region) {
        cachedRegion = region;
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
        // Same contract as setBolTagWithTextSizeDelayed, except that the flags are passed through
        // to the tag builders and the text size is left unchanged.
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
            // Reads the status_bar_height field of the internal dimen class by reflection. Any
            // failure is caught and the method returns 0.
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            int resourceId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
            statusHeight = mainActivity.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    private static int getStatusBarHeightByResId() {
        int statusHeight = 0;
        try {
            // Requires mainActivity to be set. A null activity throws, the exception is caught,
            // and the height is 0.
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

    public static void setRefreshFragment(RefreshContentFragment fragment) {
        refreshFragment = fragment;
    }

    public static void fillPorLayout(Object high, Object low, String wkHigh52, String wkLow52, String mthHigh, String mthLow, LinearLayout llLayout) {
        PorDataStruct dataStruct = new PorDataStruct();
        // high and low are optional. The 52-week and month values are set as given, including
        // null.
        if (high != null) dataStruct.setHigh(high.toString());
        if (low != null) dataStruct.setLow(low.toString());
        dataStruct.setWkHigh52(wkHigh52);
        dataStruct.setWkLow52(wkLow52);
        dataStruct.setMthHigh(mthHigh);
        dataStruct.setMthLow(mthLow);
        // Passes false, so both the high and the low tag may appear, and passes a single true flag
        // to the tag builders.
        fillTags(dataStruct, llLayout, false, true);
    }

    public static boolean isFlagO() {
        return flagO;
    }

    private static void resetWidgetColors() {
        try {
            // Runs only for category "N". When the user has no saved upDownColor, the widget
            // colour resets to 0 and every widget size is told to refresh.
            if ("N".equals(getCategory())) {
                if (SettingHelper.prefs == null) {
                    // Creates the shared settings preferences on first use, so the contains check
                    // below has a store to read.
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

    public static void setWakeUpTag(TransTextView suspendedTxt, boolean cornerstone, boolean flag, boolean... poCas) {
        TypedArray ta = currentActivity.obtainStyledAttributes(
                new int[]{AttrRes.com_talrotia_quote_cas_icon_bg,
                        AttrRes.com_talrotia_quote_cas_icon_txt});
        int positiveBgColor = ta.getColor(0, -1);
        int positiveTxtColor = ta.getColor(1, -1);

        // Colours are read into locals before recycle, so the array can be released before the
        // views are styled.
        ta.recycle();

        if (cornerstone) {
            suspendedTxt.setPadding(6, 6, 6, 6);
            // When flag is true the current text size is kept. Otherwise the text size is forced
            // to 9.
            if (!flag)
                suspendedTxt.setTextSize(9);
            // A true first element of poCas shows the CAS text. An empty or missing flag shows the
            // POS text.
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

    public static String getResString(int resId, Object... args) {
        String resString = null;
        try {
            // An empty args array uses the plain getString overload, so the resource text is not
            // run through format arguments.
            if (args.length > 0) {
                resString = AppJumpUtil.appResources.getString(resId, args);
            } else {
                resString = AppJumpUtil.appResources.getString(resId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // If appResources was never set, it is filled from appContext and the lookup is
            // retried once. If appContext also yields null, the retry fails the same way again.
            if (AppJumpUtil.appResources == null) {
                AppJumpUtil.appResources = appContext.getResources();
                return getResString(resId, args);
            } else {
                // When the resources exist but the lookup still throws, the current activity is
                // tried as a fallback. With no current activity the method returns null.
                if (AppJumpUtil.currentActivity != null)
                    return currentActivity.getString(resId, args);
            }

        }

        return resString;
    }

    public static boolean isIndexEnabled(String code) {
        boolean isStockEnabled = false;
        // Stock types other than 0, 1 and 2 fall through and return false.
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

    private static void requestProStatus() {
        RequestCommand.send4StringData(new Response.Listener() {
            public void handleProResponse(String json) {
                try {
                    JSONObject proJson = new JSONObject(json);
                    String proCode = proJson.optString("pro");
                    // A non-empty "pro" value that matches none of the HK, Macau or Taiwan names
                    // sets path and overseasFlag to "N". An empty value or a matching region sets
                    // the path to "" and the flag to "Y".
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
                // A network error also falls back to an empty path, the same as an unparsable
                // reply.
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
        // Maps index_type "0", "1" and "2" to the realtime, 15-minute and HK one-hour tips. Any
        // other value leaves the tip empty.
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
        // Applied after the index_type mapping, so whenever this check is true it replaces
        // whatever tip was chosen above.
        if (AppJumpUtil.isHkIndexEnabled()) {
            str = getResString(StringRes2.com_talrotia_tip_market_indexes_hk_1hr);
        }
        return str;
    }

    public static boolean isSpecialExchange(String category) {
        boolean found;
        if (!TextUtils.isEmpty(category)) {
            // Uses substring matching, so a value such as "中国香港" matches "香港". A null or empty
            // category returns false.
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

    public static void setLayoutValue(String valStr) {
        try {
            // Numeric codes are normalised through parseInt, so "00700" becomes "700". Non-numeric
            // codes such as "SH.600000" are stored unchanged.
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
        boolean isNextLine = false;
        String eventTxtStr;
        if (isUS) {
            eventTxtStr = QuoteHelper.getUsEventText(event.trim(), flag);
        } else {
            eventTxtStr = QuoteHelper.getEventText(event.trim(), flag);
        }
        // Only the text after the first "|" is shown. For "A|B" it shows "B", and the method
        // returns true so the caller can place the tag on a new line.
        if (eventTxtStr != null && eventTxtStr.contains("|")) {
            eventTxtStr = eventTxtStr.substring(eventTxtStr.indexOf('|') + 1);
            isNextLine = true;
        }

        if (!StringUtil.isBlank(eventTxtStr)) {
            eventTxt.setText(eventTxtStr);
            // The first element of txtSize, when given, overrides the default text size of 9.
            if ((txtSize != null) && (txtSize.length > 0)) {
                eventTxt.setTextSize(txtSize[0]);
            } else {
                eventTxt.setTextSize(9);
            }

            eventTxt.setPadding(6, 3, 6, 3);
            eventTxt.setVisibility(View.VISIBLE);

            // Only the first pair of styled attributes, background and text, is read, so every
            // event tag uses those colours.
            TypedArray ta = currentActivity.obtainStyledAttributes(
                    new int[]{AttrRes.com_talrotia_ex_date_bg,
                            AttrRes.com_talrotia_ex_date_text,
                            AttrRes.com_talrotia_results_bg,
                            AttrRes.com_talrotia_results_text,
                            AttrRes.com_talrotia_dividend_bg,
                            AttrRes.com_talrotia_dividend_text,
                            AttrRes.com_talrotia_ashare_bg,
                            AttrRes.com_talrotia_ashare_text});
            // Corner radius is 3 scaled units multiplied by the screen density. For example, with
            // a scale factor of 1 and a density of 2 it is 6 px.
            float cornerRadius = 3 * getScaleFactor() * density;
            GradientDrawable backgroundRect = new GradientDrawable();
            backgroundRect.setCornerRadius(cornerRadius);
            backgroundRect.setColor(ta.getColor(0, -1));
            AppJumpUtil.setBackgroundSafe(eventTxt, backgroundRect);
            eventTxt.setTextColor(ta.getColor(1, -1));
            // The TypedArray is recycled only after both colours are read, because reading from a
            // recycled array is not allowed.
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
        // With six or more entries this returns the sixth from the end. For a size of 10 that is
        // index 4. A vector holding exactly one entry returns that entry. Sizes 2 to 5, an empty
        // vector or null return null.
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
        TypedArray ta = currentActivity.obtainStyledAttributes(
                new int[]{AttrRes.com_talrotia_suspend_bg,
                        AttrRes.com_talrotia_suspend_text});
        int vcmBgColor = ta.getColor(0, -1);
        int vcmTxtColor = ta.getColor(1, -1);
        ta.recycle();
        // Only the exact string "1" shows the tag. Null or any other value hides it.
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
     * Gets vector value.
     *
     * @return the vector value
     */
    public static String getVectorSixthLast() {
        // Needs at least six entries. For a size of 8 it returns index 2. Anything shorter, or
        // null, gives null.
        Vector vector = MarketDataCache.getOptionVector();
        if (vector != null && vector.size() >= 6)
            return (String) vector.get(vector.size() - 6);
        return null;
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
        Intent intent = new Intent(context, ChartActivity.class);
        intent.putExtra("code", currentStockCode);
        // The code list is attached only when it is non-empty, so the chart receives no empty list
        // extra.
        if (!TextUtils.isEmpty(codeList)) {
            intent.putExtra("code_list", codeList);
        }
        if (currentStockCode != null && (currentStockCode.startsWith("SH.") || currentStockCode.startsWith("SZ."))) {
            if (!TextUtils.isEmpty(interval) && ChartTimeUtil.isMinuteInterval(interval) && interval.endsWith("A")) {

            }
        }

        // The chart type is derived from the stock code, so a null code is passed to getChartType
        // as is.
        int defaultChartInterval = ChartCommand.getChartType(currentStockCode);
        intent.putExtra("type", defaultChartInterval);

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

        // An explicit true selects chart mode 0. No argument or false selects mode 1 and sets
        // chartModeFlag.
        if (isFragmentInvalidated.length > 0 && isFragmentInvalidated[0]) {
            chartModeFlag = false;
            SettingHelper.changeChartMode(0);
        } else {
            chartModeFlag = true;
            SettingHelper.changeChartMode(1);
        }
        context.startActivity(intent);
    }

    /**
     * Sets index value.
     *
     * @param valStr the val str
     */
    public static void setIndexValue(String valStr) {
        try {
            // Same normalisation as setLayoutValue: a numeric string loses its leading zeros and
            // anything else is kept as given. saveSecQuoteCode runs after currentLanguage is
            // updated.
            AppJumpUtil.currentLanguage = "" + Integer.parseInt(valStr);
        } catch (Exception e) {
            e.printStackTrace();
            AppJumpUtil.currentLanguage = valStr;
        }
        saveSecQuoteCode();
        AppJumpUtil.cachedIndexValue = getStockType(AppJumpUtil.currentLanguage);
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
        Boolean hasHighLowTag = false;
        // Both containers are cleared first, so calling this again rebuilds the tags instead of
        // appending to them.
        groupViewAdded.removeAllViews();
        groupView.removeAllViews();
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 0, 0);

        Boolean isSuspended = false;
        // The tag order in groupView is suspend or VCM, then POS/CAS, cornerstone, high, low, and
        // finally the event tag.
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
            // Reuses isSuspended to record that a VCM tag was added, so the event-row rule below
            // treats VCM like suspension.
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
            // POS takes precedence when both POS and CAS are on.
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
            String cornerstone = QuoteHelper.getCornerstoneText(porData.getCornerstone().trim(), true);
            // The tag is added only when the cornerstone code maps to non-empty text.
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
        // Hidden high and low labels are not added here, unlike in fillTags.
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
                eventTxt = QuoteHelper.getUsEventText(porData.getEvent().trim(), true);
            } else {
                // The non-US path passes the raw event without trim, while the US path trims it
                // first.
                eventTxt = QuoteHelper.getEventText(porData.getEvent(), true);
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
                // The event tag moves to groupViewAdded only when a high/low tag exists together
                // with a suspend or VCM tag or a cornerstone tag. Otherwise it stays on the first
                // row with the other tags. isSuspended is also set by the VCM branch, so a VCM tag
                // alone counts here too.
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
     * Gets vector value.
     *
     * @return the vector value
     */
    public static String getVectorSLast() {
        // Same rule as the other vector readers: sixth from the end when the size is 6 or more,
        // otherwise null.
        Vector vector = MarketDataCache.getOrderedVectorD();
        if (vector != null && vector.size() >= 6)
            return (String) vector.get(vector.size() - 6);
        return null;
    }

    public static void openChart(Activity context, String currentStockCode, String interval, boolean... isFragmentInvalidated) {
        startChartActivity(context, currentStockCode, null, interval, isFragmentInvalidated);
    }

    public static void setFragmentSwap(boolean isFragmentSwapped) {
        // Returns early when the state does not change, so a repeated call cannot overwrite the
        // saved fragment. Entering swapped mode saves currentFragment into detailFragment, and
        // leaving it restores currentFragment from that saved reference.
        if (fragmentSwapped == isFragmentSwapped) return;
        fragmentSwapped = isFragmentSwapped;
        if (fragmentSwapped) {
            detailFragment = currentFragment;
        } else {
            currentFragment = detailFragment;
        }
    }
}
