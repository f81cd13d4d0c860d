/*
 * Holds static state shared by the broker screens (stock code, participant id, tab, period and
 * market indexes, sort order) together with helpers that use it. The URL builders join a resource
 * base address, query parameters and AppJumpUtil.getAuthQuery(). The period helpers rebuild the
 * shared periodList on every call, so any list returned earlier changes along with it. The
 * remaining helpers pad stock codes, reformat date strings, size compound drawables, test
 * on-screen visibility, and pick names and region flags by the language that SettingHelper
 * reports. Several helpers catch their own exceptions, log them and fall back.
 */
package app.broker;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import records.BrokerSearchStruct;

import com.talrotia.android.iq.R;

public abstract class BrokerUtils {
    private static String brokerId;
    /**
     * A shared, mutable list that getPeriods and getPeriodsNoLatest clear and refill; callers get
     * this same instance back, not a copy.
     */
    public static List periodList = new ArrayList<>();
    public static int tabIndex;
    public static boolean brokerPageShown;

    public static int menuIndex;
    public static String stockCode = "";

    public static int sortOrder;
    /**
     * getTransUrl sends this code instead of the caller's code when isChaseAll is true.
     */
    public static String defaultCode = "1940";
    public static String defaultType = "1";

    public static int periodIndex;
    public static int marketIndex;
    public static String participantId = "";

    /**
     * Left-pads numeric codes with zeros to at least four digits: "5" becomes "0005" and "12345"
     * stays "12345". Input that does not parse as an int, including letters, blank or null, is
     * logged and returned unchanged.
     */
    public static String padCode(String stkcode) {
        try {
            int value = Integer.parseInt(stkcode);
            stkcode = String.format("%04d", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stkcode;
    }

    /**
     * Maps a period label to its interval query fragment. With no flag, or false, the index refers
     * to the six-entry list that starts with the latest label; with true it refers to the
     * five-entry list without it. Example: index 2 gives "&intervalType=daily&interval=5" on the
     * full list but "&intervalType=monthly&interval=1" with true. An index past the end throws
     * IndexOutOfBoundsException.
     */
    private static String getPeriodParam(int index, boolean... nolatest) {
        String param = "";
        List periods = getPeriods();
        if (nolatest != null && nolatest.length > 0) {
            if (nolatest[0]) {
                periods = getPeriodsNoLatest();
            } else {
                periods = getPeriods();
            }
        }
        String period = (String) periods.get(index);
        // Labels are matched with contains in the order 1 day, 5 days, 1 month, 3 months; a label
        // that matches none of these falls through to the six-month interval.
        if (period.contains(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_1day))) {
            param = "&intervalType=daily&interval=" + 1;
        } else if (period.contains(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_5day))) {
            param = "&intervalType=daily&interval=" + 5;
        } else if (period.contains(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_1mth))) {
            param = "&intervalType=monthly&interval=" + 1;
        } else if (period.contains(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_3mth))) {
            param = "&intervalType=monthly&interval=" + 3;
        } else {
            param = "&intervalType=monthly&interval=" + 6;
        }
        return param;
    }

    /**
     * Blank input returns "" at once. Text that does not parse is logged and also gives "", so
     * callers never get the raw string back.
     */
    public static String formatDate(String cc) {
        if (StringUtil.isBlank(cc)) return "";
        try {
            //date format: yyyy-MM-dd
            SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd");
            cc = StringUtil.formatDate(formatIn.parse(cc).getTime());
        } catch (Exception e) {
            e.printStackTrace();
            cc = "";
        }
        return cc;
    }

    /**
     * Same as formatDate but with a time part, reformatted by StringUtil.formatDateTime. Blank or
     * unparseable input gives "".
     */
    public static String formatDateTime(String cc) {
        if (StringUtil.isBlank(cc)) return "";
        try {
            //date format: yyyy-MM-dd HH:mm:ss
            SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            cc = StringUtil.formatDateTime(formatIn.parse(cc).getTime());
        } catch (Exception e) {
            e.printStackTrace();
            cc = "";
        }
        return cc;
    }

    /**
     * Rebuilds periodList in display order: latest, 1 day, 5 days, 1 month, 3 months, 6 months.
     * Index i here is what getPeriodParam(i) reads.
     */
    public static List getPeriods() {
        periodList.clear();
        periodList.add(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_latest));
        periodList.add(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_1day));
        periodList.add(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_5day));
        periodList.add(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_1mth));
        periodList.add(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_3mth));
        periodList.add(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_6mth));
        return periodList;
    }

    /**
     * Same labels without latest, so each index is one lower than in getPeriods: 1 day is index 0
     * here and index 1 there.
     */
    public static List getPeriodsNoLatest() {
        periodList.clear();
        periodList.add(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_1day));
        periodList.add(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_5day));
        periodList.add(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_1mth));
        periodList.add(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_3mth));
        periodList.add(AppJumpUtil.getResString(R.string.com_talrotia_broker_period_6mth));
        return periodList;
    }

    /**
     * The index is read against the list without latest, and pid is concatenated as given.
     */
    public static String getVelbenixDetailsUrl(int marketIndex, String pid) {
        return AppJumpUtil.getResString(R.string.com_talrotia_broker_velbenix_details) + "?pid=" + pid + getPeriodParam(marketIndex,true) + "&stockName=Y" + AppJumpUtil.getAuthQuery();
    }

    /**
     * The index is read against the full six-entry list, and stkcode is concatenated as given.
     */
    public static String getVelbenixUrl(int marketIndex, String stkcode) {
        return AppJumpUtil.getResString(R.string.com_talrotia_broker_velbenix) + "?stockcode=" + stkcode + getPeriodParam(marketIndex) + "&participantName=Y" + AppJumpUtil.getAuthQuery();
    }

    /**
     * The base address is the broker_trans resource when appsFlyerEnabled is set, and
     * broker_trans_bmp otherwise. With isChaseAll the code argument is ignored, defaultCode is
     * sent instead, and "&stockType=stk" is appended after the auth query.
     */
    public static String getTransUrl(boolean isChaseAll, String type, String code) {
        String url = "";
        if (isChaseAll) {
            url = (AppJumpUtil.appsFlyerEnabled ? AppJumpUtil.getResString(R.string.com_talrotia_broker_trans) :
                    AppJumpUtil.getResString(R.string.com_talrotia_broker_trans_bmp)) + "?code=" + defaultCode + "&brokerType=" + type +
                    AppJumpUtil.getAuthQuery() + "&stockType=stk";
        } else {
            url = (AppJumpUtil.appsFlyerEnabled ? AppJumpUtil.getResString(R.string.com_talrotia_broker_trans) :
                    AppJumpUtil.getResString(R.string.com_talrotia_broker_trans_bmp)) + "?code=" + code + "&brokerType=" + type +
                    AppJumpUtil.getAuthQuery();
        }

        return url;
    }

    /**
     * Width and height default to 10 and 35 pixels; the first vararg overrides the width and the
     * second the height. The drawable goes on the left of tv, and the top, right and bottom
     * drawables are set to null. A failure, such as a bad resource id, is logged and the view is
     * left unchanged.
     */
    public static void setDrawableIcon(TextView tv, int resId, int... size) {
        try {
            int width = 10;
            int height = 35;
            if (size != null) {
                if (size.length > 0) width = size[0];
                if (size.length > 1) height = size[1];
            }
            Drawable d = AppJumpUtil.currentActivity.getResources().getDrawable(resId);
            d.setBounds(0, 0, width, height);
            tv.setCompoundDrawables(d, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the six region labels and the buy and sell labels a scaled text size of 14 and a left
     * icon. Region icons use the default 10x35 bounds; buy and sell take the caller's resources at
     * the same 10x35 size.
     */
    public static void initIcons(View vw, int buyRes, int sellRes) {
        AppJumpUtil.setScaledTextSize(vw.findViewById(R.id.icon_cn), 14.0F);
        AppJumpUtil.setScaledTextSize(vw.findViewById(R.id.icon_hk), 14.0F);
        AppJumpUtil.setScaledTextSize(vw.findViewById(R.id.icon_tw), 14.0F);
        AppJumpUtil.setScaledTextSize(vw.findViewById(R.id.icon_us), 14.0F);
        AppJumpUtil.setScaledTextSize(vw.findViewById(R.id.icon_eu), 14.0F);
        AppJumpUtil.setScaledTextSize(vw.findViewById(R.id.icon_others), 14.0F);

        AppJumpUtil.setScaledTextSize(vw.findViewById(R.id.icon_buy), 14.0F);
        AppJumpUtil.setScaledTextSize(vw.findViewById(R.id.icon_sell), 14.0F);

        setDrawableIcon((TextView) vw.findViewById(R.id.icon_cn), R.drawable.com_talrotia_broker_cn);
        setDrawableIcon((TextView) vw.findViewById(R.id.icon_hk), R.drawable.com_talrotia_broker_hk);
        setDrawableIcon((TextView) vw.findViewById(R.id.icon_tw), R.drawable.com_talrotia_broker_tw);
        setDrawableIcon((TextView) vw.findViewById(R.id.icon_us), R.drawable.com_talrotia_broker_us);
        setDrawableIcon((TextView) vw.findViewById(R.id.icon_eu), R.drawable.com_talrotia_broker_eu);
        setDrawableIcon((TextView) vw.findViewById(R.id.icon_others), R.drawable.com_talrotia_broker_others);

        setDrawableIcon((TextView) vw.findViewById(R.id.icon_buy), buyRes, 10, 35);
        setDrawableIcon((TextView) vw.findViewById(R.id.icon_sell), sellRes, 10, 35);

    }

    public static void setBrokerId(String bId) {
        brokerId = bId;
    }

    /**
     * getLocalVisibleRect overwrites the screen-sized rect with the view's visible part, so the
     * result is true when any part of the view is on screen.
     */
    public static boolean isViewVisible(Context context, View view) {
        int width = getScreenSize(context).x;
        int height = getScreenSize(context).y;
        return view.getLocalVisibleRect(new Rect(0, 0, width, height));
    }

    /**
     * Fully visible means the visible rect, in the view's own coordinates, starts at its top (top
     * <= 0) and reaches its bottom (bottom >= height). Example: a 200px-high view whose last 50px
     * are hidden gets bottom 150 and returns false.
     */
    public static boolean isViewFullyVisible(Context context, View view) {
        int width = getScreenSize(context).x;
        int height = getScreenSize(context).y;
        Rect rectView = new Rect(0, 0, width, height);
        return view.getLocalVisibleRect(rectView) && rectView.top <= 0 && rectView.bottom >= view.getHeight();
    }

    /**
     * Screen width and height in pixels, from the context's display metrics.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return new Point(width, height);
    }

    /**
     * Returns ename only when the language is English; for TC and every other language it returns
     * cname. The result is "" only when both are null; otherwise the chosen name may itself be
     * null.
     */
    public static String getLocalized(String ename, String cname) {
        String name = "";
        try {
            if (ename == null && cname == null) return "";

            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                name = ename;
            } else if (SettingHelper.checkLan(SettingHelper.TC)) {
                name = cname;
            } else {
                name = cname;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Picks the English, simplified or traditional name by language, falling back to the English
     * name when the chosen one is null or empty. A null struct gives "".
     */
    public static String getLocalizedName(BrokerSearchStruct st) {
        String name = "";
        try {
            if (st != null) {
                if (SettingHelper.checkLan(SettingHelper.ENG)) {
                    name = st.getEngName();
                } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                    name = st.getScName();
                } else {
                    name = st.getTcName();
                }
                if (name == null || name.equals(""))
                    name = st.getEngName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Sets flag's image from the two-letter region, with any unlisted region getting the others
     * icon, and returns the same localized name that getLocalizedName would. A null region throws
     * in the switch; the exception is logged and "" is returned with the flag untouched.
     */
    public static String loadMarketFlag(BrokerSearchStruct st, ImageView flag) {
        String name = "";
        try {
            if (st != null) {
                String label;
                if (SettingHelper.checkLan(SettingHelper.ENG)) {
                    label = st.getEngName();
                } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                    label = st.getScName();
                } else {
                    label = st.getTcName();
                }
                if (label == null || label.equals(""))
                    label = st.getEngName();
                switch (st.getRegion()) {
                    case "CN":
                        flag.setImageResource(R.drawable.com_talrotia_broker_cn);
                        break;
                    case "HK":
                        flag.setImageResource(R.drawable.com_talrotia_broker_hk);
                        break;
                    case "TW":
                        flag.setImageResource(R.drawable.com_talrotia_broker_tw);
                        break;
                    case "US":
                        flag.setImageResource(R.drawable.com_talrotia_broker_us);
                        break;
                    case "EU":
                        flag.setImageResource(R.drawable.com_talrotia_broker_eu);
                        break;
                    default:
                        flag.setImageResource(R.drawable.com_talrotia_broker_others);
                        break;
                }
                // only returned once the flag has been set
                name = label;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
}
