/*
 * Static helpers for the southbound and northbound capital flow screens. The URL builders assemble
 * request addresses, and the fill and parse methods turn CSV history rows or a JSON news response
 * into HashMap rows appended to lists the caller owns. The date helpers convert between date
 * string formats, and the popup methods build and toggle two explanation popups that dim the
 * window while shown. The public static fields hold screen state that any caller can read and
 * change. Each popup method must get back the PopupWindow it returned last time, so that a second
 * call hides the popup instead of building a new one.
 */
package app.raldelia;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.velbenix.VelbenixUiHelper;
import app.marketdata.MarketDataCache;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.RevampUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Abstract with only static members, so it is used through the class name and never instantiated.
 */
public abstract class SouthboundUtils {

    /**
     * These three are not final and have no initializer here, so each starts at 0 until assigned
     * elsewhere.
     */
    public static int TIME_PERIOD_1_MINUTE;
    public static int TIME_PERIOD_5_MINUTE;
    public static int TIME_PERIOD_5_DAY;

    public static boolean IS_STOCK_MONEY_DASH;
    public static int industryListIndex;
    public static int RANK_TYPE = 2;
    public static int rankListType;

    /**
     * Starts at -1; the String parameter of the same name in navigateToMainMenu hides this field,
     * so that method never changes it.
     */
    public static int currentPID = -1;

    /** Connect screen state shared by its pages; noSelection -1 means no page is pending. */
    public static int pageIndex;
    public static int defaultTabIndex = 2;   // the northbound top-10 tab (2 SSE, 3 SZSE)
    public static int noSelection = -1;
    public static int holdingsTabIndex;
    public static int intervalTabIndex;
    public static int sortIndex;
    public static int lastSelectedIndex;
    public static boolean quotaBalanceLoaded;

    /**
     * 根据时间段构建时间间隔参数
     */
    private static String buildIntervalParam(int timePeriod){
        // Any value other than 0 to 3, negatives included, falls to the last branch; for example,
        // 3 yields "&intervalType=monthly&interval=3" and 7 yields
        // "&intervalType=monthly&interval=6".
        if (timePeriod == 0){
            return "&intervalType=daily" + "&interval=" + 1;
        }else if (timePeriod == 1){
            return "&intervalType=daily" + "&interval=" + 5;
        }
        else if (timePeriod == 2){
            return "&intervalType=monthly" + "&interval=" + 1;
        }else if (timePeriod == 3){
            return "&intervalType=monthly" + "&interval=" + 3;
        }else{
            return "&intervalType=monthly" + "&interval=" + 6;
        }
    }

    /**
     * Type 1 codes get an "SH." prefix and type 2 codes an "SZ." prefix, each only when that text
     * is not already present, so a code normalized twice is not prefixed twice. Any other type
     * goes through parseIntSafe and back to text, which drops leading zeros, for example "00700"
     * becomes "700".
     */
    public static String normalizeStockCode(String code){
        int type = AppJumpUtil.getStockType(code);
        if (type == 1) {
            if (!code.contains("SH.")) {
                code = "SH." + code;
            }
        } else if (type == 2) {
            if (!code.contains("SZ.")) {
                code = "SZ." + code;
            }
        } else {
            code = StringUtil.parseIntSafe(code) + "";
        }
        return code;
    }


    /**
     * Each item is cast to String and split as CSV; field 0 is an epoch time in milliseconds shown
     * as MM/yyyy, or "--" when it is not numeric. Rows with 9 or fewer fields are skipped without
     * notice. A failing row, including a non-String item, is logged and the loop continues, so
     * earlier maps stay in dataList.
     */
    public static void fillMonthlyRecords(List historyList, List dataList,int timePeriod){
        DateFormat df = StringUtil.getSimpleDateFormat("MM/yyyy");
        Iterator iterator = historyList.iterator();

        while(iterator.hasNext()) {
            String his = (String)iterator.next();

            try {
                // obj.length > 8 guarantees obj[8] exists for both layouts below: a 9-field row
                // passes and an 8-field row is skipped.
                int t = 8;
                String[] obj = StringUtil.splitCsv(his);
                if (obj != null && obj.length > t) {
                    HashMap mapie = new HashMap();
                    mapie.put("date", (StringUtil.toDoubleOrNull(obj[0]) == null) ? "--" : df.format(new Date((long)StringUtil.parseDoubleSafe(obj[0]))));
                    mapie.put("bt", obj[1]);
                    mapie.put("st", obj[2]);
                    // Periods 0 and 1 carry a second bt/st pair in fields 3 and 4. Other periods
                    // put abt/ast there and end with a turnover field instead.
                    if (timePeriod == 0 || timePeriod == 1) {
                        mapie.put("bt2", obj[3]);
                        mapie.put("st2", obj[4]);
                        mapie.put("abt", obj[5]);
                        mapie.put("ast", obj[6]);
                        mapie.put("tt", obj[7]);
                        mapie.put("att", obj[8]);
                    } else {
                        mapie.put("abt", obj[3]);
                        mapie.put("ast", obj[4]);
                        mapie.put("tt", obj[5]);
                        mapie.put("tt2", obj[6]);
                        mapie.put("att", obj[7]);
                        mapie.put("turnover", obj[8]);
                    }
                    dataList.add(mapie);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same CSV-to-map flow as fillMonthlyRecords but with dd/MM dates and fields dq and dl in
     * positions 1 and 2. The ad flag is read once before the loop, so a setting change during the
     * loop has no effect.
     */
    public static void fillDailyRecords(List historyList, List dataList,int timePeriod){
        DateFormat df = StringUtil.getSimpleDateFormat("dd/MM");
        boolean enabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;

        // counts only rows processed without an exception
        int current = 0;
        for (Object item : historyList) {
            String his = (String) item;
            try {
                // Periods 0 and 1 read up to obj[8] and need at least 9 fields, while other
                // periods stop at obj[7] and need 8; the threshold keeps each layout inside its
                // array.
                int t = 7;
                if (timePeriod == 0 || timePeriod == 1) {
                    t = 8;
                }

                String[] obj = StringUtil.splitCsv(his);
                if (obj != null && obj.length > t) {
                    HashMap mapie = new HashMap();
                    mapie.put("date", (StringUtil.toDoubleOrNull(obj[0]) == null) ? "--" : df.format(new Date((long)StringUtil.parseDoubleSafe(obj[0]))));
                    mapie.put("dq", obj[1]);
                    mapie.put("dl", obj[2]);
                    mapie.put("bt", obj[3]);
                    mapie.put("st", obj[4]);
                    if (timePeriod == 0 || timePeriod == 1) {
                        mapie.put("bt2", obj[5]);
                        mapie.put("st2", obj[6]);
                        mapie.put("tt", obj[7]);
                        mapie.put("trv", obj[8]);
                    } else {
                        mapie.put("tt", obj[5]);
                        mapie.put("tt2", obj[6]);
                        mapie.put("trv", obj[7]);
                    }

                    // insert an ad placeholder item before the sixth row
                    if (enabled && current == 5) {
                        HashMap marketInfo = new HashMap();
                        marketInfo.put("ad", "AD1");
                        dataList.add(marketInfo);
                    }

                    dataList.add(mapie);
                }
                // Rows skipped by the length check are still counted. If row 5 is too short,
                // current moves past 5 with no ad added, and no ad appears at all. With rows 0 to
                // 5 all valid, dataList gets five maps, then the ad map, then row 5.
                current++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Expects southbound_data and then news to be nested JSON, each read with getString and parsed
     * again. A missing key or bad JSON throws, is caught and logged, and leaves the empty map. At
     * most one map is added per call. The returned map is the same object that was added to the
     * list, so a change to one shows in the other.
     */
    public static HashMap parseNews(String response, List southboundNewsList){
        String date;
        HashMap southboundNews = new HashMap();
        if (TextUtils.isEmpty(response)) {
            return southboundNews;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject southboundDataObj = new JSONObject(jsonObject.getString("southbound_data"));
                HashMap temp = null;
                JSONObject itemObj = new JSONObject(southboundDataObj.getString("news"));
                // The variable date holds the news item's new_id; a blank id means nothing is
                // added and the empty map is returned.
                date = itemObj.getString("new_id");
                String title =  itemObj.getString("title");
                if (!StringUtil.isBlank(date)) {
                    temp = new HashMap();
                    Iterator clickable = itemObj.keys();

                    // Copies every field of the news object with its key lowercased, so mixed-case
                    // server keys can be read in lowercase. The explicit puts that follow
                    // overwrite any copied key with the same name.
                    while(clickable.hasNext()) {
                        String key = (String)clickable.next();
                        temp.put(key.toLowerCase(), itemObj.get(key));
                    }

                    // Defaults to traditional Chinese and switches to simplified only when that
                    // language setting is active.
                    String language = "TC";
                    if (SettingHelper.checkLan(SettingHelper.SC)) {
                        language = "SC";
                    }

                    temp.put("refid", date);
                    temp.put("language", language);
                    temp.put("headline", title);
                    temp.put("useNewsID", true);
                    temp.put("useNewRefid", true);

                    southboundNewsList.add(temp);
                    if (southboundNewsList.size() > 0) {
                        southboundNews = temp;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return southboundNews;
        }
    }


    /**
     * Zero or negative input returns "". The date is formatted in GMT+08:00, and any failure
     * leaves the empty string.
     */
    public static String formatTimestampDate(long timestamp) {
        String formattedDate = "";

        if (timestamp <= 0) {
            return formattedDate;
        }
        try{
            // A value with fewer than 11 digits is taken as seconds and scaled to milliseconds:
            // 1234567890 has 10 digits and is multiplied by 1000, while 1234567890000 has 13
            // digits and is used as is.
            if (String.valueOf(timestamp).length() < 11) {
                timestamp = timestamp * 1000;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
            sdf.setTimeZone(timeZone);
            formattedDate = sdf.format(new Date(timestamp));
        } catch (Exception e) {
        }
        return formattedDate;
    }

    /**
     * Returns only the HH:mm part of a "dd/MM/yyyy HH:mm" string, for example "…14:30" gives
     * "14:30". Blank input or a parse failure gives "".
     */
    public static String toTimeOfDay(String dateStr) {
        String resultDate = "";

        if (StringUtil.isBlank(dateStr)) {
            return resultDate;
        }

        try {
            String format = "dd/MM/yyyy HH:mm";
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date date = sdf.parse(dateStr);
            // The same formatter and time zone are reused for output, so the parsed time is not
            // shifted between zones.
            sdf.applyPattern("HH:mm");
            resultDate = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultDate;
    }

    /**
     * Converts yyyyMMdd to dd/MM/yyyy. Null or empty input comes back unchanged, unlike the other
     * helpers that return "". Text that fails to parse returns "".
     */
    public static String toDisplayDate(String dateStr) {
        String resultDate = dateStr;

        if (!TextUtils.isEmpty(dateStr)) {
            String format = "yyyyMMdd";
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat(format);

            try {
                Date date = sdf.parse(dateStr);
                sdf.applyPattern("dd/MM/yyyy");
                resultDate = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
                resultDate = "";
            }
        }

        return resultDate;
    }

    /**
     * Only two valid yyyyMMdd strings give a result. If just one is blank, parsing the other
     * throws, the exception is caught and "" is returned. When both dates are equal, after() is
     * false and date2 is used, which prints the same day.
     */
    public static String laterDate(String dateStr1, String dateStr2) {
        String resultDate = "";

        if (StringUtil.isBlank(dateStr1) && StringUtil.isBlank(dateStr2)) {
            return resultDate;
        }
        if (!StringUtil.isBlank(dateStr1) && StringUtil.isBlank(dateStr2)) {
        } else if (StringUtil.isBlank(dateStr1) && !StringUtil.isBlank(dateStr2)) {
        }

        String format = "yyyyMMdd";
        SimpleDateFormat sdf = StringUtil.getSimpleDateFormat(format);

        try {
            Date date1 = sdf.parse(dateStr1);
            Date date2 = sdf.parse(dateStr2);
            Date laterDate = date1.after(date2) ? date1 : date2;
            sdf.applyPattern("dd/MM/yyyy");
            resultDate = sdf.format(laterDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultDate;
    }

    /**
     * Blank input returns "" without a lookup. Otherwise the word is looked up in MarketDataCache
     * under type 0 for the current global language.
     */
    public static String localizeText(String word){
        String chi = "";
        if(StringUtil.isBlank(word)){return  chi;}
        chi = MarketDataCache.getValueByType(0,word, SettingHelper.globalLan);
        return chi;
    }

    /**
     * Drops the time from a "dd/MM/yyyy HH:mm" string after parsing it in GMT+08:00. Blank input
     * or a parse failure gives "".
     */
    public static String toDateOnly(String time) {
        if(StringUtil.isBlank(time)){return "";}

        String formattedTime = "";

        try {
            String format = "dd/MM/yyyy HH:mm";
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat(format);
            TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
            sdf.setTimeZone(timeZone);
            Date date = sdf.parse(time);
            sdf.applyPattern("dd/MM/yyyy");
            formattedTime = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedTime;
    }

    /**
     * The comparison uses the time as well, but the output keeps only the day. For example, 10:00
     * and 09:00 on the same day both print that day. Either input blank, or any parse failure,
     * gives "".
     */
    public static String latestDateTime(String date1, String date2) {

        if (StringUtil.isBlank(date1) || StringUtil.isBlank(date2)) {
            return "";
        }

        try {
            String format = "dd/MM/yyyy HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            Date laterDate = d1.after(d2) ? d1 : d2;
            sdf.applyPattern("dd/MM/yyyy");
            return sdf.format(laterDate);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only parts[1] is used, as a comma-separated list ordered HK, SH, SZ. A single entry is
     * returned for any market. "a,b,c" with market "SZ" gives "c", but "a,b" with "SZ" gives "",
     * as does any unknown market.
     */
    public static String selectByMarket(String[] parts, String market) {
        String ret = "";
        try {
            if (parts == null || parts.length < 2 || parts[1] == null)
                return ret;

            String[] params = parts[1].split(",");

            if (params == null) return "";
            if (params.length == 0) return "";
            if (params.length == 1) return params[0];

            if (market.equals("HK")) {
                ret = params[0];
            } else if (market.equals("SH")) {
                ret = params[1];
            } else if (market.equals("SZ") && params.length > 2) {
                ret = params[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Example for period 1: base + "?pid=X&intervalType=daily&interval=5&topN=5&needName=Y", then
     * "&needSC=Y" under simplified Chinese, then the auth query. The pid is appended as given.
     */
    public static String buildCapitalFlowUrl(int timePeriod, String pid){
        return AppJumpUtil.getResString(StringRes2.com_talrotia_dash_ranking_capital_flow)
                + "?pid=" + pid
                + buildIntervalParam(timePeriod)
                + "&topN=5&needName=Y"
                + (SettingHelper.checkLan(SettingHelper.SC) ? "&needSC=Y" : "")
                + AppJumpUtil.getAuthQuery();
    }

    /**
     * Unlike the capital flow and stock holdings URLs, this one appends no auth query; it passes
     * getCurrentUserId as token and getUserId as uid.
     */
    public static String buildIndustryHoldingsUrl(){
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_dash_ranking_industry_holdings)
                + "?token=" + AppJumpUtil.getCurrentUserId() + "&uid=" + AppJumpUtil.getUserId();
        return url;
    }

    /**
     * The type value matches the southbound_data key that parseNews reads from the response.
     */
    public static String buildNewsUrl(){
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_dash_ranking_news)
                + "?type=southbound_data";
        return url;
    }

    /**
     * Same parameter order as buildCapitalFlowUrl but without interval or topN.
     */
    public static String buildStockHoldingsUrl(String pid){
        return AppJumpUtil.getResString(StringRes2.com_talrotia_dash_ranking_stock_holdings)
                + "?pid=" + pid
                + "&needName=Y"
                + (SettingHelper.checkLan(SettingHelper.SC) ? "&needSC=Y" : "")
                + AppJumpUtil.getAuthQuery();
    }

    /**
     * Null or blank input is returned as is. Text that does not parse as a number keeps its
     * leading minus, so a placeholder stays unchanged while "-1.5" becomes "".
     */
    public static String filterNegative(String str){
        if (StringUtil.isBlank(str)) return str;

        //if number and negative
        if (StringUtil.toDoubleOrNull(str) != null && str.startsWith("-")) return "";
        return str;
    }

    public static void navigateToMainMenu(String currentPID, int childIdx, int index){
        // A blank PID does nothing. Otherwise the VELBENIX search state is set before switching, so
        // the target screen can read it on open.
        if(!StringUtil.isBlank(currentPID)){
            VelbenixUiHelper.searchKeyword = currentPID;
            VelbenixUiHelper.defaultFlagOff = "-1";
            VelbenixUiHelper.pageCount = index;
            // Both branches target main menu 55 with the same child index; the flag decides
            // whether to start the main activity or switch the menu in place.
            if (RevampUtils.swipeBackEnabled) {
                openRevampChild(childIdx);
            } else {
                ModuleManager.changeMainMenuByChild(55, childIdx);
            }
        }
    }

    /**
     * The child index travels in the Bundle under "childIndex", so the receiving screen must read
     * that key.
     */
    public static void openRevampChild(int intExtra) {
        Bundle bundle = new Bundle();
        bundle.putInt("childIndex", intExtra);
        RevampUtils.startMainActivity(55, bundle);

    }

    /**
     * Builds the popup only when pw is null, then shows it if hidden or dismisses it if showing.
     * Flag 0 chooses the southbound title and text; any other value chooses northbound. The caller
     * must keep the returned window and pass it back, or each call builds a new popup.
     */
    public static PopupWindow updatePopupExplain(View parent, PopupWindow pw, int flag){
        if(null == pw){
            // Declared final so the close-button listener below can capture it.
            final PopupWindow popup;
            try {
                // The base width of 300 is scaled by the app scale factor and screen density; with
                // both at 2 the popup is 1200 pixels wide.
                int wPop3= (int) (300 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                popup = new PopupWindow(wPop3 , LinearLayout.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
                // pw is still null at this point, so both failure paths here and below return
                // null.
                return pw;
            }
            pw = popup;
            try {
                View vPop = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_raldelia_revamp_popup, null);
                ImageView ivEplainClose = (ImageView) vPop.findViewById(ViewIds.explain_close);
                TransTextView txtTitle = ((TransTextView) vPop.findViewById(ViewIds.explain_title));

                if(flag == 0) {
                    txtTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_sb_popup_content_title));
                }else{
                    txtTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_nb_popup_content_title));
                }

                AppJumpUtil.setViewSize(ivEplainClose, 25, 25);

                TextView txtFormContent = ((TextView) vPop.findViewById(ViewIds.form_content));

                if(flag == 0) {
                    setSothboundPopupText(txtFormContent);
                }else{
                    setNorthboundPopupText(txtFormContent);
                }
                popup.setContentView(vPop);
                // A background drawable is set so that on older Android versions, touches outside
                // the popup can dismiss it.
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.setFocusable(true);
                popup.setOutsideTouchable(true);
                // Every way the popup closes, whether an outside touch, the close icon or a later
                // toggle call, passes through this listener, which restores the alpha dimmed
                // before showing.
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        VelbenixUiHelper.setWindowAlpha(1);
                    }
                });
                ivEplainClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popup.isShowing())
                            popup.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // toggle: dismiss if showing, otherwise dim the window and show centered
        try {
            if (pw.isShowing()) {
                pw.dismiss();
            }else {
                VelbenixUiHelper.setWindowAlpha(0.4f);
                pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pw;
    }

    /**
     * Follows the same build-once-then-toggle pattern as updatePopupExplain, with a fixed ranking
     * reminder title and text and no flag.
     */
    public static PopupWindow updatePopupRankingReminder(View parent, PopupWindow pw){
        if(null == pw){
            final PopupWindow popup;
            try {
                int wPop3= (int) (300 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                popup = new PopupWindow(wPop3 , LinearLayout.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
                return pw;
            }
            pw = popup;
            try {
                View vPop = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_raldelia_revamp_popup, null);
                ImageView ivEplainClose = (ImageView) vPop.findViewById(ViewIds.explain_close);
                TransTextView txtTitle = ((TransTextView) vPop.findViewById(ViewIds.explain_title));
                TextView txtFormContent = ((TextView) vPop.findViewById(ViewIds.form_content));
                txtTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_southbound_ranking_pop_reminder));
                txtFormContent.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_southbound_ranking_pop_content));
                AppJumpUtil.setViewSize(ivEplainClose, 25, 25);
                popup.setContentView(vPop);
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.setFocusable(true);
                popup.setOutsideTouchable(true);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        VelbenixUiHelper.setWindowAlpha(1);
                    }
                });
                ivEplainClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popup.isShowing())
                            popup.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        try {
            if (pw.isShowing()) {
                pw.dismiss();
            }else {
                // Dims the window before showing; the dismiss listener set above restores full
                // alpha.
                VelbenixUiHelper.setWindowAlpha(0.4f);
                pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pw;
    }

    /**
     * Joins six resource strings with no separator between parts. Any exception is swallowed,
     * leaving the view's previous text.
     */
    public static void setNorthboundPopupText(TextView textView){
        try {
            SpannableString s1 = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_nb_popup_content1));

            SpannableString s2 = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_nb_popup_content2));
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                // In English only, the first 26 characters are made bold. The strict length check
                // skips strings of 26 or fewer characters, so setSpan never gets an end past the
                // text.
                if (s2.length() > 26) s2.setSpan(new StyleSpan(Typeface.BOLD), 0, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            SpannableString s3 = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_nb_popup_content3));

            SpannableString s4 = new SpannableString("●  " + AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_nb_popup_content4));
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                // The bold counts for parts 4 to 6 include the three-character bullet prefix, so
                // 13 here covers the first 10 characters of the resource text.
                if (s4.length() > 13) s4.setSpan(new StyleSpan(Typeface.BOLD), 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            SpannableString s5 = new SpannableString("●  " + AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_nb_popup_content5));
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                if (s5.length() > 18) s5.setSpan(new StyleSpan(Typeface.BOLD), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            SpannableString s6 = new SpannableString("●  " + AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_nb_popup_content6));
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                if (s6.length() > 38) s6.setSpan(new StyleSpan(Typeface.BOLD), 0, 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(s1);
            spannableStringBuilder.append(s2);
            spannableStringBuilder.append(s3);
            spannableStringBuilder.append(s4);
            spannableStringBuilder.append(s5);
            spannableStringBuilder.append(s6);
            textView.setText(spannableStringBuilder);
        } catch (Exception e) {}
    }

    /**
     * Builds the southbound explanation from eight resource strings. Parts 2 and 3 get leading
     * bold in English, and part 5 is always fully bold and also underlined in other languages.
     * Exceptions are swallowed as in setNorthboundPopupText.
     */
    public static void setSothboundPopupText(TextView textView){
        try {
            SpannableString s1 = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_sb_popup_content1));
            SpannableString s2 = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_sb_popup_content2));
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                if (s2.length() > 8) s2.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            SpannableString s3 = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_sb_popup_content3));
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                if (s3.length() > 26) s3.setSpan(new StyleSpan(Typeface.BOLD), 0, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            SpannableString s4 = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_sb_popup_content4));

            SpannableString s5 = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_sb_popup_content5));
            s5.setSpan(new StyleSpan(Typeface.BOLD), 0, s5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if(!SettingHelper.checkLan(SettingHelper.ENG)) {
                s5.setSpan(new UnderlineSpan(), 0, s5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            SpannableString s6 = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_sb_popup_content6));

            SpannableString s7 = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_sb_popup_content7));
            SpannableString s8 = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_sb_popup_content8));

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(s1);
            spannableStringBuilder.append(s2);
            spannableStringBuilder.append(s3);
            spannableStringBuilder.append(s4);
            spannableStringBuilder.append(s5);
            spannableStringBuilder.append(s6);
            // String concatenation turns s7 and s8 into plain Strings, so any span set on them
            // here would not reach the view.
            spannableStringBuilder.append("●  " + s7);
            spannableStringBuilder.append("●  " + s8);

            textView.setText(spannableStringBuilder);
        } catch (Exception e) {}
    }

    /**
     * Long.MIN_VALUE in either argument, or a zero denominator, shows "--" without parentheses.
     * Multiplying by 100.0 makes the division floating point, so 1 over 4 gives 25.0 before
     * formatFixed rounds it to 2 decimals and it is wrapped as "(…%)".
     */
    public static void setPercentText(long numerator, long denominator , TransTextView financialDaysTextView){
        try {
            if(numerator == Long.MIN_VALUE || denominator == Long.MIN_VALUE || denominator == 0){
                financialDaysTextView.setText("--");
            }else{
                String pctText = StringUtil.formatFixed(numerator * 100.0 / denominator, 2) + "%";
                financialDaysTextView.setText("(" + pctText + ")");
            }
        } catch (Exception e) {}
    }
}
