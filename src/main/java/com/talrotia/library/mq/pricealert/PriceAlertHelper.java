/*
 * Drives the price and forex alert screens against a remote alert service: each request method
 * builds a query from URLs read once from resources, sends it through RequestCommand, parses the
 * reply with ResultParser or PriceAlertParser and reports back by toast, through an AlertListView
 * callback or as a Handler message. Alert lists come in through loadAlerts, which passes the raw
 * server rows to buildAlertList for filtering by type, limiting, sorting with AlertComparator and
 * grouping by date, then fills name caches or requests quotes before handing the result to the
 * view. Triggered alerts take a separate path, from requestAlertList through
 * collectTriggeredAlerts to one AlertRow per code. Three per-type alert counters are shared state:
 * buildAlertList sets them and deleteAlert lowers them. The code also reconciles a dividend stock
 * list with the server and trims price and number text typed into EditText fields.
 */
package com.talrotia.library.mq.pricealert;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.dynamic.bank.ForexBean;
import com.talrotia.library.android.dynamic.bank.QuoteBean;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.StringUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import chart.indicator.ChartTimeUtil;
import app.marketdata.MarketDataCache;
import alert.AlertRecord;
import app.news.ResultParser;
import app.res.StringRes2;

/**
 * All members are static and are reached through the class name; the static fields below are
 * process-wide state shared by all callers.
 */
public abstract class PriceAlertHelper {

    /**
     * Endpoint URLs and the stock name label, filled from resources by the static initializer; the
     * request methods append their query parameters to these.
     */
    private static String deleteUrl;
    private static String stockNameLabel;
    private static String searchUrl;
    private static String addUrl;
    private static String modifyUrl;
    /**
     * Alert counters chosen by type in setAlertCount and getAlertCount (0 standard, 2 free,
     * anything else the third). Each holds -1 until buildAlertList first stores a count, and
     * deleteAlert subtracts one from the current value after a successful delete that has a
     * callback.
     */
    private static int freeAlertCount = -1;
    private static int alertCount = -1;
    private static int otherAlertCount = -1;
    public static int defaultLimit = 20;
    public static Map alertMap;

    /**
     * Display names keyed by stock code; loadAlerts only reads it, requesting quotes for codes
     * with no non-empty entry here.
     */
    public static Map<String, String> stockNameCache = new HashMap<>();
    /**
     * Forex display names keyed by the full FX_ alert code, filled by loadAlerts with
     * buildForexDisplayName for codes that have no non-empty name yet.
     */
    public static Map fxNameCache = new HashMap();

    static {
        // The resource strings are read once, when the class is first used, so AppGlobals
        // resources must be available by then; searchUrl is read through appResources directly
        // while the others go through getResString.
        stockNameLabel = AppGlobals.getResString(StringRes2.com_talrotia_stock_name);
        deleteUrl = AppGlobals.getResString(StringRes2.com_talrotia_alert_url_del);
        searchUrl = AppGlobals.appResources.getString(StringRes2.com_talrotia_alert_searchMsg);
        addUrl = AppGlobals.getResString(StringRes2.com_talrotia_alert_url_add);
        modifyUrl = AppGlobals.getResString(StringRes2.com_talrotia_alert_url_modify);
    }

    /**
     * One triggered alert shaped for display: date and time are the split trigger timestamp, type
     * is the translated alert-type label rather than the raw fid, and value is already formatted.
     */
    public static class AlertRow {
        String code;
        String time;
        String value;
        String type;
        String date;
        String aid;

        public AlertRow(String code, String date, String time, String value, String type, String aid) {
            this.code = code;
            this.time = time;
            this.value = value;
            this.type = type;
            this.date = date;
            this.aid = aid;
        }

        public String getAid() {
            return this.aid;
        }

        public String getCode() {
            return this.code;
        }

        public String getDate() {
            return this.date;
        }

        public String getTime() {
            return this.time;
        }

        public String getType() {
            return this.type;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Null or empty codes are rejected first so getTypeCode is never asked about them; a code
     * qualifies only when it has at most five characters and MarketDataCache reports type code 2
     * for it.
     */
    static boolean isCurrencyCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        return code.length() <= 5 && MarketDataCache.getTypeCode(code) == 2;
    }

    /**
     * Returns -1 both for empty text and for text the pattern cannot parse, since the
     * ParseException is only printed and date stays null; callers read -1 as no time.
     */
    public static long parseTimeMillis(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }

        Date date = null;
        DateFormat format = StringUtil.getSimpleDateFormat(pattern);
        try {
            date = format.parse(text);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) {
            return -1;
        }

        return date.getTime();
    }

    /**
     * Parses compact eight-digit year-month-day text with the same -1 result on empty or
     * unparseable input.
     */
    public static long parseYmdMillis(String text) {
        return PriceAlertHelper.parseTimeMillis(text, "yyyyMMdd");
    }

    /**
     * Fetches the user's alerts and posts the triggered ones to handler as one Message with the
     * given what; obj is a map from stock code to AlertRow. The message is sent for every handled
     * reply, and obj stays null unless the result code is "0", so the receiver must treat null as
     * no data.
     */
    public static void requestAlertList(final Handler handler, final int what) {
        // Always queries with the custom user id, unlike loadAlerts, which picks the id by alert
        // type.
        String url = PriceAlertHelper.searchUrl + "?uid=" + AppGlobals.customUserId + "&type=1";
        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.handleResponse((String) response);
            }

            public void handleResponse(String response) {
                Map rows = null;
                // An empty reply skips parsing; the handler still gets a message, with null obj.
                if (!TextUtils.isEmpty(response)) {
                    Map result = new ResultParser().parseResultList(response);
                    if (result != null && result.size() > 0) {
                        String resultCode = (String) result.get("resultCode");
                        if (resultCode != null && !resultCode.equals("")) {
                            // Only result code "0" builds rows; "-1", "-3" and any other code fall
                            // through and the message carries null.
                            if (resultCode.equals("0")) {
                                // collectTriggeredAlerts always returns a map, so rows becomes an
                                // empty map when nothing is triggered, which a receiver sees
                                // differently from null.
                                Map alerts = PriceAlertHelper.parseTriggeredAlerts((ArrayList) result.get("list"));
                                if (alerts != null) {
                                    rows = new HashMap();
                                    // The label map is built once per reply for the first lookup;
                                    // the else branch below builds it again for each row that
                                    // needs it.
                                    Map typeLabels = PriceAlertHelper.buildAlertTypeLabels();
                                    DateFormat format = StringUtil.getSimpleDateFormat("yyyyMMdd HH:mm");
                                    for (String code : (Set<String>) alerts.keySet()) {
                                        AlertRecord record = (AlertRecord) alerts.get(code);
                                        String triggerTime = record.getTriggerTime();
                                        String alertType = record.getAlertType();
                                        String typeLabel = (String) typeLabels.get(alertType);
                                        // The fid checks use contains, so suffixed types such as
                                        // "34a" or "40bf" from putOperatorLabels get the plain
                                        // base label without the operator. "34" is tested first,
                                        // then "40", then "36"; a type containing none of them
                                        // takes its entry from buildAlertTypeLabels, and a null or
                                        // empty type keeps the result of the first lookup.
                                        if (!TextUtils.isEmpty(alertType)) {
                                            if (alertType.contains("34")) {
                                                typeLabel = AppGlobals.getResString(StringRes2.com_talrotia_fid_nominal);
                                            }
                                            else {
                                                typeLabel = !alertType.contains("40") ? (!alertType.contains("36") ? (String) PriceAlertHelper.buildAlertTypeLabels().get(alertType) : AppGlobals.getResString(StringRes2.com_talrotia_price_chg_per)) : AppGlobals.getResString(StringRes2.com_talrotia_price_chg);
                                            }
                                        }

                                        String value = record.getValue();
                                        // Volume alerts, fid "38", are left unformatted by
                                        // collectTriggeredAlerts and abbreviated here with three
                                        // decimals once their value reaches 10000.
                                        if ("38".equals(record.getAlertType())) {
                                            value = PriceAlertHelper.formatLargeNumber(value, 3);
                                        }

                                        // triggerTime must be millisecond text, since Long.valueOf
                                        // throws on anything else; formatting with "yyyyMMdd
                                        // HH:mm" and splitting at the single space puts the date
                                        // in index 0 and the hour and minute in index 1.
                                        String[] dateTime = format.format(new Date(Long.valueOf(triggerTime).longValue())).split(" ");
                                        // Rows are keyed by code, so there is at most one row per
                                        // stock, matching the one record per code that
                                        // collectTriggeredAlerts keeps.
                                        rows.put(code, new AlertRow(code, dateTime[0], dateTime[1], value, typeLabel, record.getAid()));
                                    }
                                }
                            }
                            else if (resultCode.equals("-1")) {
                            }
                            else if (resultCode.equals("-3")) {
                            }
                        }
                    }
                }

                // Sent on every handled reply so the waiting handler always hears back, even when
                // rows is null.
                Message message = new Message();
                message.what = what;
                message.obj = rows;
                handler.sendMessage(message);
            }
        }, null, url, null);
    }

    // type 0 uses the standard counter, 2 the free counter, any other type the remaining one
    private static void setAlertCount(int type, int count) {
        if (type == 0) {
            PriceAlertHelper.alertCount = count;
            return;
        }

        if (type == 2) {
            PriceAlertHelper.freeAlertCount = count;
            return;
        }

        PriceAlertHelper.otherAlertCount = count;
    }

    /**
     * Returns the stock name label read at class load; loadAlerts passes it when requesting quotes
     * for non-US codes.
     */
    static String getStockName() {
        return PriceAlertHelper.stockNameLabel;
    }

    /**
     * Package-level entry to collectTriggeredAlerts; the result is never null.
     */
    static Map parseTriggeredAlerts(ArrayList list) {
        return PriceAlertHelper.collectTriggeredAlerts(list);
    }

    /**
     * Package-level entry to buildAlertList; as a side effect it stores the type's alert count and
     * may send delete requests for restricted alerts.
     */
    static Map parseAlertList(ArrayList list, int mode, int type) {
        return PriceAlertHelper.buildAlertList(list, mode, type);
    }

    /**
     * Package-level entry to setAlertCount for callers outside the class.
     */
    static void updateAlertCount(int type, int count) {
        setAlertCount(type, count);
    }

    /**
     * Creates an alert for code on the server under the user id chosen by type, appending code,
     * alertType and value to the URL as given. On result "0" the callback is told the type and a
     * success toast picks its text by type; the alert counters are not changed here. An empty
     * reply, or one that parses to nothing, shows no toast at all.
     */
    static void addAlert(String code, String alertType, String value, final int type, final AlertListView callback) {

        String url = PriceAlertHelper.addUrl +
                "?pid=" +
                PushNotificationHelper.getFcmPrefix() +
                "&uid=" +
                PriceAlertHelper.getUidForType(type) +
                "&code=" +
                code;
        String alertTypeParam = "&alerttype=" + alertType;
        String valueParam = "&value=" + value;
        url = url + alertTypeParam + valueParam;

        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    Map result = new ResultParser().parseCountResult(response);
                    if (result != null && result.size() > 0) {
                        String resultCode = (String) result.get("resultCode");
                        if (resultCode != null && resultCode.equals("0")) {
                            if (callback != null) {
                                callback.onAlertTypeChanged(type);
                            }

                            // Type 2 gets the free-alert message, type 0 the standard one, and any
                            // other type, such as the FX_-only type 1, the forex success text.
                            int messageId = type == 2 ? StringRes2.com_talrotia_notification_add_alert_success_free : (type == 0 ? StringRes2.com_talrotia_notification_add_alert_success : StringRes2.com_talrotia_forex_alert_msg_success_add);
                            AppGlobals.showToast(AppGlobals.getResString(messageId));
                        }
                        else {
                            // A parsed reply with any code other than "0" counts as a failed add.
                            AppGlobals.showToast(AppGlobals.getResString(StringRes2.com_talrotia_forex_alert_msg_fail_add));
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppGlobals.showToast(AppGlobals.getResString(StringRes2.com_talrotia_forex_alert_msg_fail_add));
            }
        }, url, null);
    }

    /**
     * Sends a comma-joined list of stocks to the dividend add servlet, passing the parameters as a
     * separate string rather than appending them to the URL as the alert requests do. Nothing is
     * reported to the caller, whether the request succeeds or fails.
     */
    public static void addDividendStock(String stocks) {
        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (response != null && !response.equals("")) {
                    Map result = new PriceAlertParser().parseResultCode(response);
                    if (result != null && result.size() > 0) {
                        String resultCode = (String) result.get("resultCode");
                        if (resultCode != null) {
                            if (resultCode.equals("0")) {
                            }
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, AppGlobals.getResString(StringRes2.add_dividend_servlet), "pid=" + PushNotificationHelper.getFcmPrefix() + "&uid=" + PushNotificationHelper.getUserId() + "&stock=" + stocks);
    }

    // adds "<fid><suffix>" -> "<label><operator>" entries for the fids that have operator variants
    private static void putOperatorLabels(String fid, String label, HashMap labels) {
        String[] suffixes = null;
        String[] operators = null;
        // For "34" five entries are added, "34", "34a", "34af", "34b" and "34bf", labelled with
        // "=", ">", ">", "<", "<"; for "40" and "36" a sixth "f" variant appears and the operators
        // are "+/-", "+" and "-". Any other fid adds nothing.
        if ("34".equals(fid)) {
            suffixes = new String[] {"", "a", "af", "b", "bf"};
            operators = new String[] {"=", ">", ">", "<", "<"};
        }
        else if ("40".equals(fid) || "36".equals(fid)) {
            suffixes = new String[] {"", "f", "a", "af", "b", "bf"};
            operators = new String[] {"+/-", "+/-", "+", "+", "-", "-"};
        }

        if (suffixes != null) {
            int index;
            // suffixes and operators pair up by index, so both arrays must keep the same length;
            // with label L and fid "40", "40a" maps to "L+" and "40b" to "L-".
            for (index = 0; index < suffixes.length; ++index) {
                labels.put(fid + suffixes[index], label + operators[index]);
            }
        }
    }

    /**
     * Corrects a price typed into editText, reading the text from editable. Each branch that
     * rewrites the field returns at once, so at most one correction is made per call. Together the
     * branches keep one leading zero only before a dot, at most one dot, at most three decimals,
     * and a length limit of about ten characters.
     */
    public static void formatPriceInput(Editable editable, EditText editText) {
        String text = editable.toString();
        // Text starting with two zeros collapses to a single "0" with the cursor after it,
        // dropping anything typed after them.
        if (text.startsWith("00")) {
            editText.setText("0");
            editText.setSelection(1);
            return;
        }
        else {
            // A leading dot becomes "0." with the cursor at the end; the rest of the text is
            // discarded.
            if (text.startsWith(".")) {
                editText.setText("0.");
                editText.setSelection(2);
                return;
            }
            else if ((text.startsWith("0")) && (text.length() >= 2) && !(text.startsWith("0."))) {
                text = text.substring(1, text.length());
                editText.setText(text);
                editText.setSelection(text.length());
                return;
            }
        }

        // More than one dot, such as "1.2.3", is rejected and the field is cleared. The checks
        // below are skipped for the old text.
        if (text.split("\\.").length > 2) {
            AppGlobals.showMessageById(StringRes2.com_talrotia_price_valid_value, false);
            editText.setText("");
            return;
        }

        int dotIndex = text.indexOf(".");
        // The substring from the dot includes the dot, so a length above 4 means more than three
        // decimals; "1.23456" is cut to "1.234".
        if (dotIndex != -1 && text.substring(dotIndex, text.length()).length() > 4) {
            text = text.substring(0, dotIndex + 4);
            editText.setText(text);
            editText.setSelection(text.length());
            return;
        }

        // Only lengths 10 and 11 are checked, so text that jumps past 11 characters in one edit is
        // left as it is. At 11 characters the text is cut back to 10 when it has no dot or ends in
        // one, so "12345678901" becomes "1234567890", while "1234567.123" keeps all 11.
        int length = text.length();
        if (length != 10) {
            if (length == 11 && (text.endsWith(".") || dotIndex == -1)) {
                text = editable.subSequence(0, 10).toString();
                editText.setText(text);
                editText.setSelection(text.length());
            }
        }
        else if (text.endsWith(".")) {
            text = editable.subSequence(0, 9).toString();
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    // registers local stocks missing on the server and removes server stocks missing locally
    public static void syncDividendStocks(final List localStocks) {
        // Fetches the server's dividend stock list and compares it with localStocks through
        // List.contains, so entries must match exactly. With local [A, B] and server [B, C], "A"
        // goes to addDividendStock and "C" to deleteDividendStock, each as one comma-joined
        // string; both requests may go out from one reply and are independent.
        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.handleResponse((String) response);
            }

            public void handleResponse(String response) {
                Map result = new PriceAlertParser().parseAlertList(response);
                String toDelete = "";
                List serverStocks = null;
                if (result != null && result.size() > 0) {
                    // The result code is read with toString, so a non-string value is accepted,
                    // and a missing code becomes "", which matches neither branch.
                    String resultCode = result.get("resultCode") == null ? "" : result.get("resultCode").toString();
                    if ("0".equals(resultCode)) {
                        serverStocks = (ArrayList) result.get("result");
                    }
                    else if ("-1".equals(resultCode)) {
                        serverStocks = new ArrayList();
                    }
                }

                if (serverStocks != null) {
                    String toAdd = "";
                    for (String stock : (List<String>) localStocks) {
                        if (!serverStocks.contains(stock)) {
                            toAdd = toAdd + stock + ",";
                        }
                    }

                    for (String stock : (List<String>) serverStocks) {
                        if (!localStocks.contains(stock)) {
                            toDelete = toDelete + stock + ",";
                        }
                    }

                    // The trailing comma from the join loop is stripped before sending; an empty
                    // localStocks list or a full match produces no add request.
                    if (!TextUtils.isEmpty(toAdd) && toAdd.endsWith(",")) {
                        String stocks = toAdd.substring(0, toAdd.length() - 1);
                        if (!TextUtils.isEmpty(stocks)) {
                            PriceAlertHelper.addDividendStock(stocks);
                        }
                    }

                    if (!TextUtils.isEmpty(toDelete) && toDelete.endsWith(",")) {
                        String stocks = toDelete.substring(0, toDelete.length() - 1);
                        if (!TextUtils.isEmpty(stocks)) {
                            PriceAlertHelper.deleteDividendStock(stocks);
                        }
                    }
                }
            }
        }, new AppGlobals.RefreshErrorListener(), AppGlobals.getResString(StringRes2.search_dividend_servlet), "uid=" + PushNotificationHelper.getUserId() + "&pid=" + PushNotificationHelper.getFcmPrefix());
    }

    /**
     * Limits a number field to ten digits with its own zero rules; unlike formatPriceInput, text
     * starting with "00" is rejected with a message and cleared instead of collapsed to "0".
     */
    public static void formatNumberInput(Editable editable, EditText editText) {
        String text = editable.toString();
        if (text.startsWith("00")) {
            AppGlobals.showMessageById(StringRes2.com_talrotia_price_valid_value, false);
            editText.setText("");
            return;
        }
        else if ((text.startsWith("0")) && (text.length() >= 2) && !(text.startsWith("0."))) {
            text = text.substring(1, text.length());
            editText.setText(text);
            editText.setSelection(text.length());
            return;
        }

        // length and current are both taken from editable, so the no-comma branch below cuts the
        // text as it was typed.
        int length = editable.toString().length();
        String current = editable.toString();

        // With grouping commas present, the limit is 10 digits excluding the commas. The kept
        // digits are regrouped with commas, so "12345678901" becomes "1,234,567,890". Without
        // commas, the text is cut to 10 characters.
        if (editable.toString().contains(",")) {
            // The first ten kept characters must be digits for Long.parseLong; with ten digits or
            // fewer nothing is changed.
            String digits = editable.toString().replace(",", "");
            if (digits.length() > 10) {
                editText.setText(new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(Long.parseLong(digits.substring(0, 10))));
                editText.setSelection(editText.getText().length());
                return;
            }
        }
        else if (length > 10) {
            // Without commas and with more than ten characters the first ten are kept and the
            // cursor moved to the end, so "12345678901" becomes "1234567890".
            editText.setText(current.substring(0, 10));
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Deletes the alert with id aid and, on success with a callback, lowers the counter for type
     * by one and reselects tab position. With a null callback, as buildAlertList uses for
     * restricted alerts, success shows no toast and leaves the counter alone because that caller
     * adjusts its own count, while failure toasts still appear.
     */
    static void deleteAlert(String aid, final int position, final int type, final AlertListView callback) {
        String url = PriceAlertHelper.deleteUrl + "?aid=" + aid;
        // Loading is switched on before the request; the failure reply, the empty reply and the
        // error listener switch it off again, and the success path calls onTabSelected instead.
        if (callback != null) {
            callback.setLoading(true);
        }

        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    int resultCode = new ResultParser().parseResultCode(response);
                    // -3 and -1 are failures and 0 is success; any other parsed code takes no
                    // action.
                    if (resultCode == -3 || resultCode == -1) {
                        if (callback != null) {
                            callback.setLoading(false);
                        }

                        AppGlobals.showToast(AppGlobals.getResString(StringRes2.com_talrotia_alert_msg_fail_del));
                    }
                    else if (resultCode == 0) {
                        if (callback != null) {
                            AppGlobals.showToast(AppGlobals.getResString(StringRes2.com_talrotia_alert_msg_success_del));
                            // The counter is decremented from its current value, so if no list has
                            // been built for this type yet it goes from -1 to -2.
                            PriceAlertHelper.setAlertCount(type, PriceAlertHelper.getAlertCount(type) - 1);
                            callback.onTabSelected(position);
                        }
                    }
                }
                else {
                    // An empty reply counts as a failed delete.
                    AppGlobals.showToast(AppGlobals.getResString(StringRes2.com_talrotia_alert_msg_fail_del));
                    if (callback != null) {
                        callback.setLoading(false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.setLoading(false);
                }

                AppGlobals.showToast(AppGlobals.getResString(StringRes2.com_talrotia_alert_msg_fail_del));
            }
        }, url, null);
    }

    /**
     * Counterpart of addDividendStock for removal: sends the comma-joined stocks to the dividend
     * delete servlet and reports nothing back either way.
     */
    public static void deleteDividendStock(String stocks) {
        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (response != null && !response.equals("")) {
                    Map result = new PriceAlertParser().parseResultCode(response);
                    if (result != null && result.size() > 0) {
                        String resultCode = (String) result.get("resultCode");
                        if (resultCode != null) {
                            if (resultCode.equals("0")) {
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, AppGlobals.getResString(StringRes2.delete_dividend_servlet), "pid=" + PushNotificationHelper.getFcmPrefix() + "&uid=" + PushNotificationHelper.getUserId() + "&stock=" + stocks);
    }

    /**
     * Sends the new code, type and value for an existing alert, addressed by the aid of record.
     * Only after a "0" reply is record updated in place, including the server's "time" from the
     * reply, so the caller's list already holds the change when onRefresh runs. A null record
     * shows the failure toast without any request.
     */
    static void modifyAlert(final AlertRecord record, final String code, final String alertType, final String value, final int type, final AlertListView callback) {
        if (record != null) {
            // Parameters are appended as given, in the order aid, uid, pid, alerttype, code,
            // value; uid follows the same type rule as addAlert.
            String url = PriceAlertHelper.modifyUrl + "?aid=" + record.getAid() + "&uid=" + PriceAlertHelper.getUidForType(type) + "&pid=" + PushNotificationHelper.getFcmPrefix() + ("&alerttype=" + alertType) + ("&code=" + code) + ("&value=" + value);
            RequestCommand.send4StringData(new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    this.handleResponse((String) response);
                }

                public void handleResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        Map result = new ResultParser().parseResultTime(response);
                        if (result != null && result.size() > 0) {
                            String resultCode = (String) result.get("resultCode");
                            if (resultCode != null && resultCode.equals("0")) {
                                AppGlobals.showToast(AppGlobals.getResString(StringRes2.com_talrotia_alert_msg_success_modify));
                                // The fields are copied only on success, so a rejected change
                                // leaves record as it was.
                                record.setValue(value);
                                record.setAlertType(alertType);
                                record.setCode(code);
                                record.setTime((String) result.get("time"));
                                if (callback != null) {
                                    callback.onRefresh();
                                }

                                return;
                            }

                            // A parsed reply with any other code shows the add-failure text, which
                            // this method uses for every failure.
                            AppGlobals.showToast(AppGlobals.getResString(StringRes2.com_talrotia_forex_alert_msg_fail_add));
                            return;
                        }

                        // A reply that parses to a null or empty map returns without any toast.
                        return;
                    }

                    // An empty reply is reported as a failure.
                    AppGlobals.showToast(AppGlobals.getResString(StringRes2.com_talrotia_forex_alert_msg_fail_add));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppGlobals.showToast(AppGlobals.getResString(StringRes2.com_talrotia_forex_alert_msg_fail_add));
                }
            }, url, null);

            return;
        }

        AppGlobals.showToast(AppGlobals.getResString(StringRes2.com_talrotia_forex_alert_msg_fail_add));
    }

    // keeps the latest triggered alert per stock code
    private static Map collectTriggeredAlerts(ArrayList list) {
        Map alerts = new HashMap();
        // A null or empty list returns an empty map.
        if (list != null && list.size() > 0) {
            for (HashMap item : (ArrayList<HashMap>) list) {
                if (item != null && item.size() > 0) {
                    AlertRecord record = new AlertRecord();
                    String status = (String) item.get("status");
                    if (status != null) {
                        String formattedValue = "";
                        // Only statuses SS, SF, NS, CM and PS, matched ignoring case, count as
                        // triggered; rows with other statuses or no status are dropped. The same
                        // set marks the shown rows in buildAlertList mode 0.
                        if (!status.equals("") && (status.equalsIgnoreCase("SS") || status.equalsIgnoreCase("SF")
                                || status.equalsIgnoreCase("NS") || status.equalsIgnoreCase("CM") || status.equalsIgnoreCase("PS"))) {
                            // "stock" must be present in every triggered row, since toString is
                            // called on it.
                            String code = item.get("stock").toString();
                            // Numeric codes are passed through parseIntSafe and back to text
                            // before serving as the map key, the same normalising step
                            // buildAlertList uses.
                            if (StringUtil.isNumeric(code)) {
                                code = "" + StringUtil.parseIntSafe(code);
                            }

                            String triggerTime = (String) item.get("triggerTime");
                            AlertRecord existing = (AlertRecord) alerts.get(code);
                            // Trigger times are compared as text, so the newer one wins only while
                            // both have the same number of digits; a row whose time ties or
                            // exceeds the kept one replaces it.
                            if (existing != null && existing.getTriggerTime().compareTo(triggerTime) > 0) {
                                continue;
                            }

                            long triggerMillis = StringUtil.parseLongSafe(triggerTime);
                            // The result of getDatePatternFor is read as yyyyMMdd text and used as
                            // a cutoff, and alerts triggered before it are skipped; if that text
                            // cannot be parsed the cutoff is -1 and nothing is skipped here.
                            if (PriceAlertHelper.parseYmdMillis(ChartTimeUtil.getDatePatternFor(code)) > triggerMillis) {
                                continue;
                            }

                            // The record goes into the map before its fields are set; the map
                            // holds the same object, so the setters below still show through it.
                            alerts.put(code, record);
                            record.setCode(code);
                            record.setAid((String) item.get("aid"));
                            String alertType = (String) item.get("alerttype");
                            record.setAlertType(alertType);
                            record.setPid((String) item.get("pid"));
                            record.setStatus(status);
                            record.setTriggerTime(triggerTime);
                            String triggerValue = (String) item.get("triggerValue");
                            int decimals;
                            // Codes starting SH. or SZ. get two decimals and all others three;
                            // unlike getPriceDecimals, forex codes are not given four or five
                            // here.
                            if (!code.startsWith("SH.") && !code.startsWith("SZ.")) {
                                decimals = 3;
                            }
                            else {
                                decimals = 2;
                            }

                            // Volume alerts, fid "38", and rows without a type keep the trigger
                            // value as received; other types are fixed to the chosen decimals, and
                            // a missing or empty value becomes "".
                            if (alertType != null && !alertType.equals("38")) {
                                if (triggerValue != null && !triggerValue.equals("")) {
                                    triggerValue = StringUtil.formatFixed(triggerValue, decimals);
                                }
                                else {
                                    triggerValue = "";
                                }
                            }

                            record.setTriggerValue(triggerValue);
                            record.setTime((String) item.get("time"));
                            String value = (String) item.get("value");
                            // The alert's own value follows the same rule: for every type but "38"
                            // a missing or empty value becomes "".
                            if (alertType != null && !alertType.equals("38")) {
                                if (value != null && !value.equals("")) {
                                    formattedValue = StringUtil.formatFixed(value, decimals);
                                }

                                value = formattedValue;
                            }

                            record.setValue(value);
                        }
                    }
                }
            }
        }

        return alerts;
    }

    // mode 0 groups triggered alerts by date, mode 1 lists active alerts up to the type's limit
    private static Map buildAlertList(ArrayList list, int mode, int type) {
        Map result = new HashMap();
        // A null or empty list returns an empty map without "codeList" or "data" and leaves the
        // alert counter untouched; loadAlerts then sees a null codeList.
        if (list != null && list.size() > 0) {
            ArrayList records = new ArrayList();
            ArrayList restricted = new ArrayList();
            // records collects rows to show, restricted collects active rows the user may not
            // keep, and count tallies alerts for setAlertCount.
            Iterator iterator = list.iterator();
            int count = 0;
            while (iterator.hasNext()) {
                HashMap item = (HashMap) iterator.next();
                // In mode 1 reading stops once records holds getMaxAlerts(type) rows, 20 for type
                // 0 and 10 otherwise; restricted rows do not count towards that limit.
                if ((mode == 1) && (records.size() == PriceAlertHelper.getMaxAlerts(type))) {
                    break;
                }

                if (item != null && item.size() > 0) {
                    String code = (String) item.get("stock");
                    // Type 1 keeps only codes starting with FX_, types 0 and 2 drop them, and any
                    // other type keeps both; rows with no code are skipped in every mode.
                    if (TextUtils.isEmpty(code) || type == 1 && !code.trim().startsWith("FX_")
                            || (type == 0 || type == 2) && code.trim().startsWith("FX_")) {
                        continue;
                    }

                    String formattedValue = "";
                    if (StringUtil.isNumeric(code)) {
                        code = "" + StringUtil.parseIntSafe(code);
                    }

                    AlertRecord record = new AlertRecord();
                    String status = (String) item.get("status");
                    // skip stays true only when a mode 1 U or M row meets a full records list;
                    // other paths set it false, yet a row is kept only if it was added to records
                    // or restricted. Rows with a missing status, or mode 1 rows with another
                    // status, get their fields filled below and are then discarded.
                    boolean skip = true;
                    if (status != null && !status.equals("")) {
                        if (mode != 0) {
                            // In mode 1 only statuses U and M, ignoring case, are active alerts;
                            // each one raises count whether it is kept or restricted.
                            if (mode == 1 && (status.equalsIgnoreCase("U") || status.equalsIgnoreCase("M"))) {
                                if (records.size() != PriceAlertHelper.getMaxAlerts(type)) {
                                    // The prefix test reads the raw "stock" value, not the
                                    // normalised code. An SH. alert without LoginState.isGroupTwo,
                                    // or an SZ. alert without LoginState.isTradeTwo, goes to
                                    // restricted and is deleted on the server after the loop.
                                    if (item.get("stock") != null && ((String) item.get("stock")).startsWith("SH.") && !LoginState.isGroupTwo()) {
                                        ++count;
                                        restricted.add(record);
                                    }
                                    else if (item.get("stock") != null && ((String) item.get("stock")).startsWith("SZ.") && !LoginState.isTradeTwo()) {
                                        ++count;
                                        restricted.add(record);
                                    }
                                    else {
                                        ++count;
                                        records.add(record);
                                    }

                                    skip = false;
                                }
                            }
                            else {
                                skip = false;
                            }
                        }
                        else {
                            // Mode 0 swaps the roles: triggered rows (SS, SF, NS, CM, PS) are
                            // shown, and every other status only raises count, so the stored count
                            // is the number of alerts not yet triggered.
                            if (!status.equalsIgnoreCase("SS") && !status.equalsIgnoreCase("SF") && !status.equalsIgnoreCase("NS")
                                    && !status.equalsIgnoreCase("CM") && !status.equalsIgnoreCase("PS")) {
                                ++count;
                            }
                            else {
                                records.add(record);
                            }

                            skip = false;
                        }
                    }
                    else {
                        skip = false;
                    }

                    if (skip) {
                        continue;
                    }

                    record.setAid((String) item.get("aid"));
                    String alertType = (String) item.get("alerttype");
                    record.setAlertType(alertType);
                    // Decimals come from getPriceDecimals: four or five for forex codes, two for
                    // SH. and SZ., three otherwise.
                    int decimals = PriceAlertHelper.getPriceDecimals(code);
                    record.setCode(code);
                    record.setPid((String) item.get("pid"));
                    record.setStatus(status);
                    // Trigger time and trigger value are read only for mode 0 rows; the trigger
                    // value follows the same "38" rule as collectTriggeredAlerts.
                    if (mode == 0) {
                        record.setTriggerTime((String) item.get("triggerTime"));
                        String triggerValue = (String) item.get("triggerValue");
                        if (alertType != null && !("38".equals(alertType))) {
                            if (TextUtils.isEmpty(triggerValue)) {
                                triggerValue = "";
                            }
                            else {
                                triggerValue = StringUtil.formatFixed(triggerValue, decimals);
                            }
                        }

                        record.setTriggerValue(triggerValue);
                    }

                    record.setTime((String) item.get("time"));
                    String value = (String) item.get("value");
                    if (alertType != null && !("38".equals(alertType))) {
                        if (value != null && !value.equals("")) {
                            formattedValue = StringUtil.formatFixed(value, decimals);
                        }

                        value = formattedValue;
                    }

                    record.setValue(value);
                }
            }

            // Section titles are the day/month/year of each trigger time; a missing or unparseable
            // time falls back to 0 through parseLongWithDefault.
            DateFormat format = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
            Map sections = new HashMap();
            List codeList = new ArrayList();
            List sectionKeys = new ArrayList();
            if (records.size() >= 1) {
                // Sorting happens before grouping, so sections and their contents come out in
                // comparator order, which in mode 0 is newest trigger first.
                Collections.sort(records, new AlertComparator(mode));
                for (AlertRecord record : (ArrayList<AlertRecord>) records) {
                    if (record == null) {
                        continue;
                    }

                    if (mode == 0) {
                        String date = format.format(new Date(StringUtil.parseLongWithDefault(record.getTriggerTime(), 0L)));
                        List group = (List) sections.get(date);
                        if (group == null) {
                            List newGroup = new ArrayList();
                            newGroup.add(record);
                            sections.put(date, newGroup);
                            // sections is a HashMap, so the order of sections is kept separately
                            // in sectionKeys, in order of first appearance after the sort.
                            sectionKeys.add(date);
                        }
                        else {
                            group.add(record);
                        }
                    }

                    // codeList holds one entry per shown record in sorted order, so a stock with
                    // several alerts appears more than once.
                    codeList.add(record.getCode());
                }
            }

            // Mode 0 returns "data" as the date-to-records map plus "sections"; mode 1 returns the
            // sorted records list as "data"; any other mode returns only "codeList".
            result.put("codeList", codeList);
            if (mode == 0) {
                result.put("data", sections);
                result.put("sections", sectionKeys);
            }
            else if (mode == 1) {
                result.put("data", records);
            }

            // Each restricted alert is deleted with a null callback and position -1, so
            // deleteAlert changes no counter on success; count is lowered here instead, which in
            // mode 1 leaves it equal to the number of records shown.
            if (restricted.size() > 0) {
                for (AlertRecord record : (ArrayList<AlertRecord>) restricted) {
                    --count;
                    PriceAlertHelper.deleteAlert(record.getAid(), -1, type, null);
                }
            }

            // The counter is stored before any delete reply arrives, and covers only rows read
            // before the mode 1 limit stopped the loop.
            PriceAlertHelper.setAlertCount(type, count);
            return result;
        }

        return result;
    }

    /**
     * Null or empty text becomes ""; text whose parsed value reaches 10000 is rewritten by
     * formatAbbreviated with the given decimals and a 10000 threshold, while smaller values such
     * as "9999" are returned unchanged.
     */
    public static String formatLargeNumber(String text, int decimals) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        else if (StringUtil.parseAbbreviated(text) >= 10000.0) {
            text = StringUtil.formatAbbreviated(StringUtil.parseAbbreviated(text), decimals, true, 10000);
        }

        return text;
    }

    /**
     * "FX_USD/JPY_BO" contains JPY and gets 5 decimals, "FX_EUR/HKD_BO" gets 4, "SZ.000001" gets
     * 2, and a plain numeric code or an empty one gets 3; the JPY test looks at the whole code.
     */
    public static int getPriceDecimals(String code) {
        int decimals = 3;
        if (TextUtils.isEmpty(code)) {
            return 3;
        }

        if (code.startsWith("FX_")) {
            decimals = code.contains("JPY") ? 5 : 4;
        }
        else if (code.startsWith("SH.") || code.startsWith("SZ.")) {
            decimals = 2;
        }

        return decimals;
    }

    /**
     * Loads the alert list for one alert type and shows it through callback; alertType here is the
     * 0, 1 or 2 type used by getUidForType and buildAlertList, not an fid. Result "0" runs
     * buildAlertList, which also stores the count, then handles missing names before showData;
     * "-1" and "-3" show an empty list; an empty reply or any other code calls nothing.
     */
    public static void loadAlerts(final int mode, final int alertType, final AlertListView callback) {
        // Same search endpoint as requestAlertList, but the uid follows the type.
        String url = PriceAlertHelper.searchUrl + "?uid=" + PriceAlertHelper.getUidForType(alertType) + "&type=1";
        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    Map result = new ResultParser().parseResultList(response);
                    ArrayList emptyList = new ArrayList();
                    if (result != null && !result.isEmpty()) {
                        String resultCode = (String) result.get("resultCode");
                        if ("0".equals(resultCode)) {
                            Map alertData = PriceAlertHelper.parseAlertList((ArrayList) result.get("list"), mode, alertType);
                            List codeList = (List) alertData.get("codeList");
                            if (codeList != null) {
                                // For type 1 forex names are built locally from the code and
                                // cached; types 0 and 2 request quotes instead; any other type
                                // does no name work.
                                if (alertType != 0 && alertType != 2) {
                                    if (alertType == 1) {
                                        for (String code : (List<String>) codeList) {
                                            Map names = PriceAlertHelper.fxNameCache;
                                            if (names != null && !TextUtils.isEmpty((CharSequence) names.get(code))) {
                                                continue;
                                            }

                                            PriceAlertHelper.fxNameCache.put(code, PriceAlertHelper.buildForexDisplayName(code));
                                        }
                                    }
                                }
                                else {
                                    // Codes without a cached name are split into US codes and
                                    // others, each gathered as a comma-joined string with a
                                    // trailing comma, such as "5,700,".
                                    int size = codeList.size();
                                    String localCodes = "";
                                    String usCodes = "";
                                    for (int index = 0; index < size; index++) {
                                        String code = (String) codeList.get(index);
                                        Map names = PriceAlertHelper.stockNameCache;
                                        if (names == null || TextUtils.isEmpty((CharSequence) names.get(code))) {
                                            if (MarketDataCache.isUsStock(code)) {
                                                usCodes = usCodes + code + ",";
                                            }
                                            else {
                                                localCodes = localCodes + code + ",";
                                            }
                                        }
                                    }

                                    // Quote requests are sent only when the callback supplies a
                                    // quote callback, and showData is called right after they are
                                    // issued.
                                    if (callback != null && callback.getQuoteDataCallBack() != null) {
                                        if (!TextUtils.isEmpty(localCodes)) {
                                            RequestCommand.requestQuoteCallback(callback.getQuoteDataCallBack(), PriceAlertHelper.getStockName(), localCodes, null);
                                        }

                                        if (!TextUtils.isEmpty(usCodes)) {
                                            RequestCommand.requestQuoteCallback(callback.getQuoteDataCallBack(), AppGlobals.getResString(StringRes2.com_talrotia_us_stock_name), usCodes, null);
                                        }
                                    }
                                }
                            }

                            // codeList may be null here when the server list was empty, since
                            // buildAlertList then returns an empty map.
                            if (callback != null) {
                                callback.showData(alertData, codeList);
                            }
                        }
                        else if ("-1".equals(resultCode)) {
                            if (callback != null) {
                                callback.showData(null, emptyList);
                            }
                        }
                        else if ("-3".equals(resultCode)) {
                            if (callback != null) {
                                callback.showData(null, emptyList);
                            }
                        }
                    }
                }
            }
        }, null, url, null);
    }

    /**
     * Reads the counter chosen by the same type rule as setAlertCount; a type whose list has not
     * been built yet reads -1.
     */
    public static int getAlertCount(int type) {
        if (type == 2) {
            return PriceAlertHelper.freeAlertCount;
        }

        return type == 0 ? PriceAlertHelper.alertCount : PriceAlertHelper.otherAlertCount;
    }

    /**
     * Takes the text after the first underscore and before the slash, upper-cased, so
     * "FX_usd/HKD_BO" gives "USD". A code with no underscore gives "", and a null or empty code
     * gives null.
     */
    public static String parseCurrencyCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        String[] parts = code.split("_");
        String currency;
        if (parts != null && parts.length >= 2) {
            currency = parts[1].split("/")[0];
        }
        else {
            currency = "";
        }

        return !TextUtils.isEmpty(currency) ? currency.toUpperCase() : currency;
    }

    // builds "<currency name><quote currency>$(<bank>)" from a code like FX_<base>/<quote>_<bank>
    public static String buildForexDisplayName(String code) {
        // A null or empty code gives null.
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        String[] parts = code.split("_");
        String baseCurrency;
        String quoteCurrency;
        String bankCode;
        // Codes with fewer than three underscore parts leave all three pieces empty; with three or
        // more, the second part must contain a slash or the index 1 lookup throws. The bank is
        // always the last part, so "FX_USD/HKD_BO" yields USD, HKD and BO.
        if (parts != null && parts.length >= 3) {
            baseCurrency = parts[1].split("/")[0];
            quoteCurrency = parts[1].split("/")[1];
            bankCode = parts[parts.length - 1];
        }
        else {
            baseCurrency = "";
            bankCode = "";
            quoteCurrency = "";
        }

        // The base code is replaced by the name of the first eligible currency whose code matches
        // ignoring case; an unmatched code stays as given.
        for (ForexBean currency : BankRepository.getEligibleCurrencies()) {
            if (baseCurrency != null && baseCurrency.equalsIgnoreCase(currency.getCode())) {
                baseCurrency = currency.getName();
                break;
            }
        }

        // Only a quote currency of HKD, ignoring case, is replaced by a label; other quote codes
        // are shown as they are.
        if (quoteCurrency != null && quoteCurrency.equalsIgnoreCase("HKD")) {
            quoteCurrency = AppGlobals.getResString(StringRes2.com_talrotia_forexAlertPop_curtohkd);
        }

        // "BO" gets the all-banks label; other codes are looked up among the comparison quotes by
        // server short form, the reverse of getBankShortForm.
        if ("BO".equals(bankCode)) {
            bankCode = "(" + AppGlobals.getResString(StringRes2.com_talrotia_forexAlertPop_allbank) + ")";
        }
        else {
            List quotes = BankRepository.getForexComparisonQuotes();
            if (quotes != null) {
                // Once a match with a known bank is found, bankCode becomes the parenthesised
                // short name, so later quotes no longer match it; a code with no match stays bare,
                // without parentheses.
                for (QuoteBean quote : (List<QuoteBean>) quotes) {
                    if (quote == null || quote.getServerShortForm() == null || !quote.getServerShortForm().equals(bankCode)) {
                        continue;
                    }

                    BankBean bank = BankRepository.getBank(quote.getBankID());
                    if (bank != null) {
                        bankCode = "(" + bank.getShortName() + ")";
                    }
                }
            }
        }

        // "$" always separates the currency part from the bank part.
        return baseCurrency + quoteCurrency + "$" + bankCode;
    }

    /**
     * Type 0 alerts are capped at 20 and every other type at 10; buildAlertList applies this cap
     * only in mode 1.
     */
    public static int getMaxAlerts(int type) {
        return type == 0 ? 20 : 10;
    }

    /**
     * Type 0 requests use the app's custom user id; every other type uses the push helper's user
     * id.
     */
    private static String getUidForType(int type) {
        return type == 0 ? AppGlobals.customUserId : PushNotificationHelper.getUserId();
    }

    /**
     * Returns the server short form of the first comparison quote whose bank id equals bankId, or
     * null when the id is empty, the quotes are unavailable or nothing matches.
     */
    public static String getBankShortForm(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            return null;
        }

        List quotes = BankRepository.getForexComparisonQuotes();
        if (quotes == null) {
            return null;
        }

        for (QuoteBean quote : (List<QuoteBean>) quotes) {
            if (quote == null || !bankId.equals(quote.getBankID())) {
                continue;
            }

            return quote.getServerShortForm();
        }

        return null;
    }

    /**
     * Builds a new map on each call, from fid to display label: "38", "52", "53" and "202" get
     * plain labels, and "34", "40" and "36" get their base label plus the operator variants from
     * putOperatorLabels.
     */
    public static HashMap buildAlertTypeLabels() {
        final HashMap<String, String> labels = new HashMap();
        labels.put("38", AppGlobals.getResString(StringRes2.com_talrotia_price_volume));
        labels.put("52", AppGlobals.getResString(StringRes2.com_talrotia_price_ask));
        labels.put("53", AppGlobals.getResString(StringRes2.com_talrotia_price_bid));
        labels.put("202", AppGlobals.getResString(StringRes2.com_talrotia_price_to_call));
        PriceAlertHelper.putOperatorLabels("34", AppGlobals.getResString(StringRes2.com_talrotia_fid_nominal), labels);
        PriceAlertHelper.putOperatorLabels("40", AppGlobals.getResString(StringRes2.com_talrotia_price_chg), labels);
        PriceAlertHelper.putOperatorLabels("36", AppGlobals.getResString(StringRes2.com_talrotia_price_chg_per), labels);
        return labels;
    }

    /**
     * Orders AlertRecord rows for buildAlertList, with sortType set to the list mode: 0 for
     * triggered alerts, 1 for active ones. Any other sortType compares everything as equal.
     */
    static class AlertComparator implements Comparator {
        int sortType;
        /**
         * Fid priority, filled only in mode 1; compareAlerts reverses it, so "34" sorts before
         * "202".
         */
        private List sortOrder = new ArrayList();

        AlertComparator(int sortType) {
            this.sortType = sortType;
            if (sortType == 1) {
                this.sortOrder.clear();
                this.sortOrder.add("202");
                this.sortOrder.add("38");
                this.sortOrder.add("36");
                this.sortOrder.add("40");
                this.sortOrder.add("52");
                this.sortOrder.add("53");
                this.sortOrder.add("34");
            }
        }

        /**
         * Ascending rank puts codes without an SH. or SZ. prefix first, then SZ., then SH., and
         * empty codes last.
         */
        private int getMarketRank(String code) {
            if (TextUtils.isEmpty(code)) {
                return 3;
            }

            if (code.startsWith("SH.")) {
                return 2;
            }

            if (code.startsWith("SZ.")) {
                return 1;
            }

            return 0;
        }

        public int compareAlerts(AlertRecord first, AlertRecord second) {
            int type = this.sortType;
            int result = 0;
            // Mode 1 needs both codes to be non-null; otherwise the result stays 0.
            if (type != 0) {
                if (type == 1 && first.getCode() != null && second.getCode() != null) {
                    String code = first.getCode();
                    String otherCode = second.getCode();
                    // The branch follows the first record's code only: when it starts with FX_,
                    // the pair is ordered by time, newest first, measured in whole seconds.
                    if (code != null && code.startsWith("FX_")) {
                        long seconds = StringUtil.parseLongWithDefault(first.getTime(), 0L) / 1000L;
                        // Each difference is turned into text and read back with
                        // parseIntWithDefault and default 0 to bring the long down to an int.
                        result = StringUtil.parseIntWithDefault("" + (StringUtil.parseLongWithDefault(second.getTime(), 0L) / 1000L - seconds), 0);
                    }
                    else {
                        // Other codes go by market rank, then by the number after the first dot,
                        // then newest time first.
                        result = StringUtil.parseIntWithDefault("" + (getMarketRank(code) - getMarketRank(otherCode)), 0);
                        if (result == 0) {
                            // The number is the text after the first dot, or the whole code when
                            // there is none, compared as a number so "SZ.2" sorts before "SZ.10";
                            // non-numeric text reads as 0.
                            String number = code.contains(".") ? code.substring(code.indexOf(".") + 1) : code;
                            String otherNumber = otherCode.contains(".") ? otherCode.substring(otherCode.indexOf(".") + 1) : otherCode;
                            result = StringUtil.parseIntWithDefault("" + (StringUtil.parseLongWithDefault(number, 0L) - StringUtil.parseLongWithDefault(otherNumber, 0L)), 0);
                            if (result == 0) {
                                long seconds = StringUtil.parseLongWithDefault(first.getTime(), 0L) / 1000L;
                                result = StringUtil.parseIntWithDefault("" + (StringUtil.parseLongWithDefault(second.getTime(), 0L) / 1000L - seconds), 0);
                            }
                        }
                    }

                    // Remaining ties fall to fid priority, which applies only when both types
                    // appear in sortOrder.
                    if (result == 0 && first.getAlertType() != null && second.getAlertType() != null) {
                        int index = this.sortOrder.indexOf(first.getAlertType());
                        int otherIndex = this.sortOrder.indexOf(second.getAlertType());
                        if (index != -1 && otherIndex != -1) {
                            // With index 6 for "34" and 0 for "202", a first "34" against a second
                            // "202" gives 0 - 6 = -6, so "34" comes first.
                            result = otherIndex - index;
                        }

                        if (result == 0 && first.getValue() != null && second.getValue() != null) {
                            Double value = StringUtil.parseAbbreviated(first.getValue());
                            Double otherValue = StringUtil.parseAbbreviated(second.getValue());
                            if (value != null && otherValue != null) {
                                // The value difference is cast to int, which truncates, so 1.2
                                // against 1.9 gives (int) -0.7 = 0 and counts as a tie; otherwise
                                // smaller values come first.
                                result = (int) (value - otherValue);
                            }
                        }
                    }
                }
            }
            else if (first.getTriggerTime() != null && second.getTriggerTime() != null) {
                // Mode 0 orders by trigger time, newest first, in whole seconds; equal seconds
                // fall back to market rank. Rows with a null trigger time compare as equal to
                // everything.
                long seconds = StringUtil.parseLongWithDefault(first.getTriggerTime(), 0L) / 1000L;
                result = StringUtil.parseIntWithDefault("" + (StringUtil.parseLongWithDefault(second.getTriggerTime(), 0L) / 1000L - seconds), 0);
                if (result == 0) {
                    String code = first.getCode();
                    String otherCode = second.getCode();
                    result = StringUtil.parseIntWithDefault("" + (getMarketRank(code) - getMarketRank(otherCode)), 0);
                }
            }

            return result;
        }

        /**
         * Both arguments are cast to AlertRecord, so the comparator must only sort lists of
         * AlertRecord, as buildAlertList does.
         */
        @Override
        public int compare(Object first, Object second) {
            return this.compareAlerts((AlertRecord) first, (AlertRecord) second);
        }
    }
}
