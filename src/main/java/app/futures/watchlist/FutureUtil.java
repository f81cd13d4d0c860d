/*
 * Static helpers for the futures watchlist: a lazily filled code map from MarketDataCache, product
 * code and name lookups, price and decimal formatting, watchlist load and save through
 * WatchlistStore preferences, a one-time swipe guide animation, and the entry point for background
 * chart loads. loadChartData records the request time and hands a ChartDataRequest to the app
 * thread pool, and the chart callbacks read that time back through getLastRequestTime for logging.
 * Every caller shares the same static fields, and of the methods only getCodeMap and clearCache
 * are synchronized.
 */
package app.futures.watchlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.IToast;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.chart.ChartCommand;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;
import app.res.AnimRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.fields.ProductNameInfo;

public abstract class FutureUtil {
    /**
     * Volatile so readers see the map getCodeMap last assigned; it is filled from
     * MarketDataCache.getInfoMap while null or empty.
     */
    private static volatile Map quoteCache = new HashMap();
    /**
     * The starting value 3 is neither DIRECTION_LEFT nor DIRECTION_RIGHT; showSwipeGuide treats
     * anything other than DIRECTION_LEFT as right.
     */
    public static int swipeDirection = 3;
    public static int DIRECTION_LEFT=0;
    public static int DIRECTION_RIGHT=1;
    /**
     * In-memory watchlist codes; loadWatchlist appends to it and saveFutureWatchlist passes it to
     * WatchlistStore.replaceAndSave.
     */
    public static ArrayList futureWatchlist = new ArrayList();
    /**
     * Set once the guide has played to its end or is found already recorded in preferences.
     */
    public static boolean guideShown=false;
    /**
     * -1 until loadChartData first runs, then the timestamp of the latest request.
     */
    private static volatile long lastRequestTime = -1L;

    static long getLastRequestTime() {
        return lastRequestTime;
    }

    /**
     * Months 1 to 12 map to three-letter English abbreviations; any other number gives an empty
     * string.
     */
    public static String getMonthName(int month) {
        String result = "";
        switch (month) {
            case 1:
                result = "JAN";
                break;
            case 2:
                result = "FEB";
                break;
            case 3:
                result = "MAR";
                break;
            case 4:
                result = "APR";
                break;
            case 5:
                result = "MAY";
                break;
            case 6:
                result = "JUN";
                break;
            case 7:
                result = "JUL";
                break;
            case 8:
                result = "AUG";
                break;
            case 9:
                result = "SEP";
                break;
            case 10:
                result = "OCT";
                break;
            case 11:
                result = "NOV";
                break;
            case 12:
                result = "DEC";
        }

        return result;
    }

    public static synchronized void clearCache() {
        if (quoteCache != null) {
            quoteCache.clear();
        }

    }

    /**
     * Nothing is saved while WatchlistStore preferences are unavailable.
     */
    public static void saveFutureWatchlist(List watchlist) {
        boolean prefReady = WatchlistStore.getPrefAll() != null;
        if (prefReady) {
            WatchlistStore.replaceAndSave(futureWatchlist, watchlist, "futureWatchlist");
        }
    }

    /**
     * The third argument is used as a product code, since formatWithDecimals looks up its digits.
     * Example: value "0" with dv "5" gives "A.O.", value "0" with an empty dv gives "", and any
     * other number is formatted. A non-empty value that is not a number throws
     * NumberFormatException from the Double constructor.
     */
    public static String formatValue(String value, String dv, String decimalPlaces) {
        Double d = null;
        String ret = "";
        if (!TextUtils.isEmpty(value)) {
            d = new Double(value);
        }

        // dv must be non-empty, numeric and parse to a long above zero for the "A.O." text.
        if (d != null && d == 0.0 && (dv != null && dv.length() > 0) && StringUtil.isNumeric(dv) && Long.parseLong(dv) > 0L) {
            ret = "A.O.";
        } else if (d != null && d == 0.0) {
            ret = "";
        } else {
            ret = formatWithDecimals(value, decimalPlaces);
        }

        return ret;
    }

    /**
     * ASCII offsets map '0'..'9' to 0..9 and lowercase letters to 10 upward, e.g. 'a' (97) gives
     * 10 and 'f' gives 15; toDigitChar reverses this.
     */
    public static int digitValue(char c) {
        return Character.isDigit(c) ? c - 48 : c - 87;
    }

    /**
     * Appends "code.sub" for each sub code listed under code, e.g. code "X" with subs "A" and "B"
     * adds "X.A" and "X.B"; an unknown code adds nothing.
     */
    public static void addSubCodes(List dataSource, String code) {
        if (getCodeMap() != null && getCodeMap().get(code) != null) {
            Iterator iterator = ((List)getCodeMap().get(code)).iterator();

            while(iterator.hasNext()) {
                String subCode = (String)iterator.next();
                String newCode = code + "." + subCode;
                dataSource.add(newCode);
            }
        }

    }

    public static int getDecimalPlaces(String code) {
        int ret = 0;
        if (TextUtils.isEmpty(code)) {
            return ret;
        } else {
            // Only the part before the first dot is looked up, so "X.A" uses the digits of "X".
            if (code.contains(".")) {
                code = code.substring(0, code.indexOf("."));
            }

            ret = MarketDataCache.getDigits(code);
            return ret;
        }
    }

    /**
     * Example: 2 decimal places gives "0.00"; 0 or fewer gives "0".
     */
    public static String getDecimalPattern(String code) {
        String decimalPattern = "0";
        int decimalPlaces = getDecimalPlaces(code);
        if (decimalPlaces > 0) {
            decimalPattern = "0" + ".";

            for(int i = 0; i < decimalPlaces; ++i) {
                decimalPattern = decimalPattern + "0";
            }
        }

        return decimalPattern;
    }

    /**
     * Refills on every call while the cache is empty, so an empty info map is fetched again next
     * time.
     */
    public static synchronized Map getCodeMap() {
        if (quoteCache == null || quoteCache.size() == 0) {
            quoteCache = MarketDataCache.getInfoMap();
        }

        return quoteCache;
    }

    /**
     * Returns null both when the key is absent and when no map is available.
     */
    public static List getCodeList(String index) {
        return getCodeMap() != null && getCodeMap().containsKey(index) ? (List)getCodeMap().get(index) : null;
    }


    /**
     * Keeps the part before the first dot and, for an index code, swaps it for its MarketDataCache
     * tag before converting it to an HSIS label. Empty input gives null; otherwise getHsisCode's
     * result, which may itself be empty or null, is returned.
     */
    public static String getChartCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        } else {
            String chartRequestCode = code;
            if (code.contains(".")) {
                chartRequestCode = code.substring(0, code.indexOf("."));
            }

            boolean isIndex = isIndexCode(code);
            chartRequestCode = getHsisCode(isIndex ? MarketDataCache.getTagByCode(chartRequestCode) : chartRequestCode);
            boolean empty=TextUtils.isEmpty(chartRequestCode);
            return chartRequestCode;
        }
    }

    public static String getHsisCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        } else {
            String ret = MarketDataCache.getLabel(code);
            if (!TextUtils.isEmpty(ret)) {
                // The prefix is added only when a label exists; otherwise the empty or null label
                // is returned unchanged.
                ret = "HSIS." + ret;
            }

            return ret;
        }
    }

    /**
     * 0..9 become '0'..'9'; 10 and above become value + 87, e.g. 10 gives 'a'.
     */
    public static char toDigitChar(int value) {
        return value < 10 ? Character.forDigit(value, 10) : (char)(value + 87);
    }

    /**
     * A new map on each call; each product's name is stored under its code and, when present, its
     * tag, so one name can sit under two keys.
     */
    public static Map getCodeNameMap() {
        Map<String, String> map = new HashMap();
        List<ProductNameInfo> list = MarketDataCache.getFutureProducts();
        if (list != null) {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                ProductNameInfo info = (ProductNameInfo)iterator.next();
                if (info != null) {
                    map.put(info.getCode(), info.getLocalizedName());
                    String sCode = MarketDataCache.getTagByCode(info.getCode());
                    if (!TextUtils.isEmpty(sCode)) {
                        map.put(sCode, info.getLocalizedName());
                    }
                }
            }
        }

        return map;
    }

    /**
     * Known HSIS codes map to localized resource strings; any other code has every "HSIS."
     * occurrence removed, e.g. "HSIS.ABC" gives "ABC".
     */
    public static String getFutureIndexName(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        } else {
            switch (code) {
                case "HSIS.BIO":
                    code = AppJumpUtil.getResString(StringRes2.com_talrotia_future_index_bio);
                    break;
                case "HSIS.MCA":
                    code = AppJumpUtil.getResString(StringRes2.com_talrotia_future_index_mca);
                    break;
                case "HSIS.HSI":
                    code = AppJumpUtil.getResString(StringRes2.com_talrotia_future_index_hsi);
                    break;
                case "HSIS.TEH":
                    code = AppJumpUtil.getResString(StringRes2.com_talrotia_future_index_teh);
                    break;
                case "HSIS.MBN":
                    code = AppJumpUtil.getResString(StringRes2.com_talrotia_future_index_mbn);
                    break;
                case "HSIS.CEC":
                    code = AppJumpUtil.getResString(StringRes2.com_talrotia_future_index_cec);
                    break;
                case "HSIS.CEI":
                    code = AppJumpUtil.getResString(StringRes2.com_talrotia_future_index_cei);
                    break;
                case "HSIS.MTW":
                    code = AppJumpUtil.getResString(StringRes2.com_talrotia_future_index_mtw);
                    break;
                case "HSIS.VHS":
                    code = AppJumpUtil.getResString(StringRes2.com_talrotia_future_index_vhs);
                    break;
                default:
                    code = code.replace("HSIS.", "");
            }

            return code;
        }
    }

    /**
     * Plays only while the "GUIDE_ANIM_FUTURE" preference is false; once it is set, later calls
     * just set guideShown and return.
     */
    public static void showSwipeGuide(View pageView) {
        if (pageView == null) return;

        Context ctx = AppJumpUtil.appContext;
        SharedPreferences prefs = ctx.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        boolean shown = prefs.getBoolean("GUIDE_ANIM_FUTURE", false);
        if (shown) {
            if(!guideShown){
                guideShown=true;
            }
            return;
        }

        final ImageView gesture = (ImageView) pageView.findViewById(ViewIds.gesture);
        if (gesture == null) return;

        // The cast requires the gesture view's parent to be a LinearLayout; the bottom margin is
        // 100 scaled by the app's scale factor and screen density.
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) gesture.getLayoutParams();
        lps.setMargins(0, 0, 0, (int) (100 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density));
        AppJumpUtil.setViewSize(gesture, 50, 50);
        Animation aAnimation;
        final String swapeText;
        // With the default swipeDirection of 3 this takes the right-swipe branch.
        if (swipeDirection == DIRECTION_LEFT) {
            aAnimation = AnimationUtils.loadAnimation(ctx, AnimRes.com_talrotia_future_swipe_left);
            swapeText = AppJumpUtil.getResString(StringRes2.com_talrotia_future_swape_left);
        } else {
            aAnimation = AnimationUtils.loadAnimation(ctx, AnimRes.com_talrotia_future_swipe_right);
            swapeText = AppJumpUtil.getResString(StringRes2.com_talrotia_future_swape_right);
        }

        aAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                gesture.setVisibility(View.VISIBLE);
                IToast toast = CustomToast.makeText(AppJumpUtil.appContext, swapeText, 0L);

                // If the toast view is not a ViewGroup whose first child is a TextView, the
                // exception is printed and the toast still shows at default size.
                try {
                    View customView = toast.getView();
                    TextView toastTV = (TextView) ((ViewGroup) customView).getChildAt(0);
                    AppJumpUtil.setScaledTextSize(toastTV, 16);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // 持久化：記錄已播放過動畫
                if (prefs != null) prefs.edit().putBoolean("GUIDE_ANIM_FUTURE", true).apply();

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // guideShown turns true only at the end, while the preference is already written
                // when the animation starts.
                gesture.setVisibility(View.GONE);
                guideShown=true;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        gesture.startAnimation(aAnimation);
    }

    /**
     * Reads only the last element and returns the integer after its first comma, e.g. "abc,12"
     * gives 12; no comma, blank text, an empty or null list, or unparsable text give 0.
     */
    public static int getTrailingNumber(List dataSource) {
        int ret = 0;
        String text = null;
        if (dataSource != null && dataSource.size() > 0) {
            text = (String)dataSource.get(dataSource.size() - 1);
        }

        if (!TextUtils.isEmpty(text) && !text.replaceAll(" ", "").equals("")) {
            try {
                if (text.contains(",")) {
                    ret = StringUtil.parseIntWithDefault(text.substring(text.indexOf(",") + 1), 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Returns names in an array parallel to the product list and refills dataSource with codes; a
     * null product leaves a null slot in the array and adds no code, so later indexes in the two
     * no longer line up. With a null product list, dataSource is left empty and null is returned.
     */
    public static String[] getCodeNames(List dataSource) {
        dataSource.clear();
        List<ProductNameInfo> nameList = MarketDataCache.getFutureProducts();
        String[] codeList = null;
        if (nameList != null) {
            int size = nameList.size();
            dataSource.clear();
            codeList = new String[size];
            dataSource.clear();

            for(int i = 0; i < size; ++i) {
                ProductNameInfo info = nameList.get(i);
                if (info != null) {
                    codeList[i] = info.getLocalizedName();
                    dataSource.add(info.getCode());
                }
            }
        }

        return codeList;
    }

    public static void loadFutureWatchlist() {
        boolean prefReady = WatchlistStore.getPrefAll() != null;
        if (prefReady) {
            loadWatchlist(futureWatchlist, "futureWatchlist");
        }
    }

    /**
     * Appends to the given list without clearing it, skipping empty parts and codes already
     * present, so repeated loads add no duplicates. WatchlistStore.getPrefAll() must be non-null
     * here; loadFutureWatchlist checks that first.
     */
    public static void loadWatchlist(ArrayList watchlist, String key) {
        String strWatchlist = WatchlistStore.getPrefAll().getString(key, null);
        if (strWatchlist != null) {
            // Example: "A|B||A" adds "A" and "B" once each.
            if (strWatchlist.indexOf("|") >= 0) {
                String[] watchList = strWatchlist.split("\\|");

                for (int i = 0; i < watchList.length; ++i) {
                    if (watchList[i].length() > 0 && !watchlist.contains(watchList[i])) {
                        watchlist.add(watchList[i]);
                    }
                }
            } else if (strWatchlist.length() > 0 && !watchlist.contains(strWatchlist)) {
                watchlist.add(strWatchlist);
            }
        } else {
            // With no stored value, the four default codes are saved through saveFutureWatchlist
            // under "futureWatchlist", whatever key was given.
            List<String> defaultFuturesCodes = new ArrayList();
            defaultFuturesCodes.add("HSI1");
            defaultFuturesCodes.add("HSI2");
            defaultFuturesCodes.add("HHI1");
            defaultFuturesCodes.add("HHI2");
            saveFutureWatchlist(defaultFuturesCodes);
        }

    }

    /**
     * Only the part before the first dot is checked. When the tag map is loaded,
     * MarketDataCache.hasCategory decides; otherwise codes ending in "1" plus six listed codes are
     * treated as index codes, e.g. "HSI1.X" checks "HSI1" and gives true.
     */
    public static boolean isIndexCode(String chooseCode) {
        if (TextUtils.isEmpty(chooseCode)) {
            return false;
        } else {
            if (chooseCode.contains(".")) {
                chooseCode = chooseCode.substring(0, chooseCode.indexOf("."));
            }

            boolean b;
            if (MarketDataCache.tagsByCode != null && !MarketDataCache.tagsByCode.isEmpty()) {
                b = MarketDataCache.hasCategory(chooseCode);
            } else {
                b = chooseCode.endsWith("1") || chooseCode.equals("HT2") || chooseCode.equals("HB2") || chooseCode.equals("MC4") || chooseCode.equals("M1H") || chooseCode.equals("M1G") || chooseCode.equals("M1E");
            }

            return b;
        }
    }

    /**
     * Null or empty text gives -1; anything else goes to Integer.parseInt, which throws on
     * non-numeric input.
     */
    public static int toIntOrMinusOne(String value) {
        return !TextUtils.isEmpty(value) ? Integer.parseInt(value) : -1;
    }

    /**
     * Removes rather than sends: when the flag is on and SettingHelper.updateType is 1, it drops
     * the "I5" field for the quote's code. It drops the field for the index code too, but only in
     * day mode, with an index code, on devices where LoginManager.isSupportedDevice() is false,
     * the same cases in which ChartDataRequest requests index data.
     */
    public static void sendChartRequest(FutureQuote quoteItem) {
        if (quoteItem != null && !TextUtils.isEmpty(quoteItem.getCode())) {
            if (AppJumpUtil.appsFlyerEnabled && SettingHelper.updateType == 1) {
                ChartCommand.removeCodeField(quoteItem.getCode(), "I5");
                if (quoteItem.isDayMode() && !TextUtils.isEmpty(quoteItem.getIndexCode()) && ! LoginManager.isSupportedDevice()) {
                    ChartCommand.removeCodeField(quoteItem.getIndexCode(), "I5");
                }
            }
        }
    }
    /**
     * The timestamp is stored before the task is queued, so callback logs compare their request id
     * with the latest request; the task runs on AppJumpUtil.threadPool because
     * ChartDataRequest.run blocks up to twenty seconds.
     */
    public static void loadChartData(final FutureQuote quoteItem, final String redirect, final long timeStamp, final DataChangeListener loadCallback) {
        if (quoteItem != null && !TextUtils.isEmpty(quoteItem.getCode())) {
            FutureUtil.lastRequestTime = timeStamp;
            AppJumpUtil.threadPool.execute(new ChartDataRequest(quoteItem, redirect, timeStamp, loadCallback));
        }
    }

    /**
     * A null or empty value gives ""; without a code the value is returned unformatted; otherwise
     * StringUtil.formatFixed applies the code's decimal places.
     */
    public static String formatWithDecimals(String value, String code) {
        return value != null && !value.equals("") ? (!TextUtils.isEmpty(code) ? StringUtil.formatFixed(value, getDecimalPlaces(code)) : value) : "";
    }
}
