/*
 * Shows a 15-minute interval table for one futures contract, chosen from a popup of codes and
 * their dated entries. structList builds the labels and resolves currentCode and preCode, then
 * defers spinner setup through mHandler; picking a popup entry or pulling to refresh calls
 * sendRequest. sendRequest fires two requests: a quote request that fills todayData and preData,
 * and a chart request that yields the row arrays and the highest and lowest prices. Each response
 * posts message 2, and _refreshUI hands the rows, quotes and extremes to RecordListAdapter.
 * resolveCode must run before a request, because it sets the decimal places used by both parsers
 * and the adapter.
 */
package app.futures.watchlist;

import com.talrotia.library.android.util.QuoteHelper;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import chart.indicator.ChartTimeUtil;

public class RecordFragment extends RefreshContentFragment {
    private TransTextView spinnerText;
    private FuturesRecordPopup monthDialog;
    /**
     * Set by resolveCode from the resolved code; every price string in both responses is formatted
     * with it, and the adapter uses it for its change column.
     */
    private int decimalPlaces = 0;
    private List monthCodes = new ArrayList();   // codes to choose from, used to build the request code
    private Map monthRecords = new HashMap();  // keyed by monthCode, value = list from FutureUtil.getCodeMap
    private Map displayLabelsByCode = new HashMap(); // per-code labels, index matches monthRecords list index
    private String[] displayLabels; // derived from FutureUtil.getCodeNames
    private String currentCode;      // current request code
    private String preCode;          // pre-day code
    /**
     * Rows of six strings (time, last, premium, high, low, volume) built from the chart response;
     * the adapter copies them on each setData call.
     */
    private List records = new ArrayList();
    private FutureQuote todayData;
    private FutureQuote preData;
    private String highestPrice;     // used to highlight highest price in list
    private String lowestPrice;      // used to highlight lowest price in list
    private MyListViewItemNoMove listView;
    private RecordListAdapter adapter;
    /**
     * Formats the first chart row's epoch value as hours and minutes.
     */
    private SimpleDateFormat timeFormat = StringUtil.getSimpleDateFormat("HH:mm");
    private int selectedMonthIndex = 0;
    private int selectedYearIndex = 0;
    private View rootView;

    /**
     * Records the chosen indexes, then resolves the code, logs the screen, derives preCode and
     * refreshes the spinner text before sending. resolveCode may clamp selectedYearIndex, so the
     * label built afterwards matches the code requested. An index past the end of monthCodes keeps
     * the old code and sends nothing.
     */
    private void selectMonth(int monthIndex, int yearIndex) {
        selectedMonthIndex = monthIndex;
        selectedYearIndex = yearIndex;
        if (monthCodes != null && monthCodes.size() > monthIndex) {
            currentCode = resolveCode((String) monthCodes.get(monthIndex));
            AppJumpUtil.logScreen("Futures_15mInterval_F" + ((String) monthCodes.get(monthIndex)));
            preCode = currentCode + "_Pre";
            spinnerText.setText(buildSpinnerText());
            sendRequest();
        }
    }

    // builds the request code for the selected entry and updates the decimal places
    private String resolveCode(String monthCode) {
        // The year index is clamped to the last entry, e.g. index 3 on a list of two entries
        // becomes 1, and it stays clamped for later label lookups. With no list or an empty one,
        // the code stays null and the decimal places are still derived from it.
        List yearList = (List) monthRecords.get(monthCode);
        String code = null;
        if (yearList != null && yearList.size() > 0) {
            if (selectedYearIndex >= yearList.size()) selectedYearIndex = yearList.size() - 1;
            code = monthCode + "." + ((String) yearList.get(selectedYearIndex));
        }
        decimalPlaces = FutureUtil.getDecimalPlaces(code);
        adapter.setDecimalPlaces(decimalPlaces);
        return code;
    }

    // build the spinner text: "name(label)" from displayLabels and displayLabelsByCode
    private String buildSpinnerText() {
        // Either part falls back to an empty string when its index is out of range, so the result
        // is at least "()".
        String month = (displayLabels != null && displayLabels.length > selectedMonthIndex)
                ? displayLabels[selectedMonthIndex] : "";
        String year = "";
        if (monthCodes != null && monthCodes.size() > selectedMonthIndex) {
            String monthCode = (String) monthCodes.get(selectedMonthIndex);
            String[] yearLabels = (String[]) displayLabelsByCode.get(monthCode);
            if (yearLabels != null && yearLabels.length > selectedYearIndex) {
                year = yearLabels[selectedYearIndex];
            }
        }
        return month + "(" + year + ")";
    }

    /**
     * Copies each code's entry list from FutureUtil.getCodeMap into monthRecords and builds a
     * label array of the same length per code in displayLabelsByCode; codes absent from the map
     * get neither.
     */
    private void buildMonthLabels() {
        if (monthCodes == null) return;
        AppJumpUtil.getStringArray(ArrayIds.com_talrotia_future_record_month);
        int size = monthCodes.size();
        for (int i = 0; i < size; i++) {
            String monthCode = (String) monthCodes.get(i);
            if (FutureUtil.getCodeMap() == null || !FutureUtil.getCodeMap().containsKey(monthCode)) continue;
            List yearList = (List) FutureUtil.getCodeMap().get(monthCode);
            monthRecords.put(monthCode, yearList);
            if (yearList != null && yearList.size() > 0) {
                int yl = yearList.size();
                String[] yearLabels = new String[yl];
                displayLabelsByCode.put(monthCode, yearLabels);
                for (int j = 0; j < yl; j++) {
                    String fullCode = (String) yearList.get(j);
                    // The last two characters are the month, and the characters between the first
                    // dot (or the start, when there is none) and those two are the year part; for
                    // example "2403" gives year "24" and month "03". Empty or one-character
                    // entries leave a null label.
                    if (!TextUtils.isEmpty(fullCode) && fullCode.length() >= 2) {
                        int dotIdx = fullCode.indexOf(".");
                        String yearSuffix = fullCode.substring(dotIdx + 1, fullCode.length() - 2);
                        String monthNum = fullCode.substring(fullCode.length() - 2);
                        // In English the month number becomes a name through
                        // FutureUtil.getMonthName, with 0 passed when it does not parse; otherwise
                        // the number is shown followed by a month suffix string.
                        String monthEng = "eng".equals(SettingHelper.getLang())
                                ? FutureUtil.getMonthName(StringUtil.parseIntWithDefault(monthNum, 0))
                                : monthNum + AppJumpUtil.getResString(StringRes2.com_talrotia_future_mth);
                        yearLabels[j] = yearSuffix + AppJumpUtil.getResString(StringRes2.com_talrotia_future_year) + " " + monthEng;
                    }
                }
            }
        }
    }

    private void setupSpinner() {
        // Returns when structList found no display labels, which also leaves spinnerText unset.
        if (displayLabels == null) return;
        spinnerText = (TransTextView) rootView.findViewById(ViewIds.future_spinner);
        spinnerText.setText(buildSpinnerText());
        spinnerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built once, on the first click, from the label maps as they are
                // then, and is reused afterwards.
                if (monthDialog == null) {
                    monthDialog = new FuturesRecordPopup(displayLabelsByCode, monthCodes, displayLabels);
                    monthDialog.setOnSelectListener(new FuturesRecordPopup.OnSelectListener() {
                        @Override
                        public void onSelected(int monthIndex, int yearIndex) {
                            MainHelper.delayRequestFullAd("");
                            // Clearing the rows and pushing an empty set with no quotes blanks the
                            // table before the new code's data arrives.
                            records.clear();
                            adapter.setData(records, null, null);
                            selectMonth(monthIndex, yearIndex);
                        }
                    });
                }
                monthDialog.show();
            }
        });
    }

    private void initViews() {
        AppJumpUtil.setViewSize((ImageView) rootView.findViewById(ViewIds.arrow), 17, 17);
        // swipe and isRefreshing come from the base class; setting isRefreshing lets _refreshUI
        // end the pull animation once a response is shown.
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainHelper.delayRequestFullAd("");
                isRefreshing = true;
                sendRequest();
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
        listView.setSwipe(swipe);
        adapter = new RecordListAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void _refreshUI(Message msg) {
        // Both responses in sendRequest post message 2. The quote response sends it without an
        // object, so the rows are kept and only the quotes and extremes are redrawn; the chart
        // response carries a new row list that replaces records. Whichever arrives first hides the
        // loading indicator.
        if (msg.what == 2) {
            setLoadingVisibility(false);
            if (isRefreshing) {
                isRefreshing = false;
                swipe.refreshFinish(0);
            }
            if (msg.obj != null) {
                records.clear();
                records.addAll((List) msg.obj);
            }
            if (adapter != null) {
                adapter.setHighLowPrices(highestPrice, lowestPrice);
                adapter.setData(records, todayData, preData);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_future_record_bmp, null);
        code108 = new String[]{"37","39","41", "future_json2"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed together with the view.
        if (monthDialog != null && monthDialog.isShowing()) {
            monthDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppJumpUtil.getOrientationEventListener().disable();
    }

    @Override
    public void sendRequest() {
        setLoadingVisibility(true);
        // The extremes are cleared before the requests, so a quote response that arrives before
        // the chart response draws no highlight.
        highestPrice = null;
        lowestPrice = null;
        String quoteUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_future_record_url);
        RequestCommand.requestWithData(new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                List response = (List) o;
                boolean ifSend = false;
                try {
                    // The response holds a comma-separated list of field codes at index 2 and one
                    // CSV row per quote from index 3 on; the position of field code "1" in that
                    // list is the column that holds each row's quote code.
                    if (response != null && response.size() > 3) {
                        String codes = (String) response.get(2);
                        List codeList = QuoteHelper.splitToList(codes, ",");
                        int codeIndex = -1;
                        for (int i = 0; i < codeList.size(); i++) {
                            if ("1".equals(codeList.get(i))) {
                                codeIndex = i;
                                break;
                            }
                        }
                        for (int i = 3; i < response.size(); i++) {
                            String update = (String) response.get(i);
                            String[] value = StringUtil.splitCsv(update);
                            String key = value[codeIndex];
                            if (key != null) {
                                FutureQuote item = null;
                                if (key.equals(currentCode)) {
                                    // A FutureQuote is reused only while it belongs to the same
                                    // code, so switching codes never mixes old fields in.
                                    if (todayData == null || !todayData.getCode().equals(currentCode)) {
                                        todayData = new FutureQuote();
                                        todayData.setCode(currentCode);
                                    }
                                    item = todayData;
                                } else if (key.equals(preCode)) {
                                    if (preData == null || !preData.getCode().equals(preCode)) {
                                        preData = new FutureQuote();
                                        preData.setCode(preCode);
                                    }
                                    item = preData;
                                }
                                // A row whose key matches neither code ends the loop, so rows
                                // after it are not read.
                                if (item == null) break;
                                // Each column is matched to its field code by position and
                                // formatted into the matching FutureQuote setter; turnover uses
                                // zero decimals. Any column processed sets ifSend.
                                for (int j = 0; j < value.length; j++) {
                                    String string = value[j];
                                    String fieldCode = (String) codeList.get(j);
                                    if (fieldCode.equals("34")) {
                                        item.setNominal(StringUtil.formatFixed(string, decimalPlaces));
                                    }
                                    if (fieldCode.equals("409")) {
                                        item.setWater(string == null ? "" : StringUtil.formatDecimal(string, decimalPlaces, true));
                                    }
                                    if (fieldCode.equals("40")) {
                                        item.setChange(StringUtil.formatNumber(string, decimalPlaces, true));
                                    }
                                    if (fieldCode.equals("41")) {
                                        item.setHigh(StringUtil.formatFixed(string, decimalPlaces));
                                    }
                                    if (fieldCode.equals("42")) {
                                        item.setLow(StringUtil.formatFixed(string, decimalPlaces));
                                    }
                                    if (fieldCode.equals("49")) {
                                        item.setLastPrice(StringUtil.formatFixed(string, decimalPlaces));
                                    }
                                    if (fieldCode.equals("38")) {
                                        item.setTurnover(StringUtil.formatFixed(string, 0));
                                    }
                                    ifSend = true;
                                }
                            }
                        }
                    }
                    // A redraw is posted only when at least one field was filled; exceptions while
                    // parsing are caught and printed.
                    if (ifSend) {
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new AppJumpUtil.RefreshErrorListener(), quoteUrl, "code=" + currentCode + "," + preCode);
        // The chart parameters use the code captured when the request is sent, while the parser
        // below reads currentCode as it is when the response arrives.
        String code = currentCode;
        String chartUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_chart_future_url);
        String chartParams = "code=" + code + "&minType=15&dataType=today&intervalsScreen=1" + AppJumpUtil.getAuthQuery();
        RequestCommand.requestWithData(new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                List list = new ArrayList();
                List history = (List) o;
                Double hp = null;
                Double lp = null;
                if (history != null) {
                    for (int i = 0; i < history.size(); i++) {
                        if (!TextUtils.isEmpty((CharSequence) history.get(i))) {
                            // Rows with fewer than eight comma-separated fields are skipped; the
                            // columns used are 0 time, 2 last, 3 high, 4 low, 5 volume and 7
                            // premium.
                            String[] data = ((String) history.get(i)).split(",");
                            if (data == null || data.length < 8) continue;
                            String time;
                            // Only the first row's time is an epoch value formatted directly;
                            // later rows go through ChartTimeUtil, and the last four characters
                            // become hours and minutes, e.g. a result ending "0945" becomes
                            // "09:45".
                            if (i == 0) {
                                long serverTime = StringUtil.parseLongSafe(data[0]);
                                time = timeFormat.format(Long.valueOf(serverTime));
                            } else {
                                time = ChartTimeUtil.formatTime(currentCode, "I15", data[0]);
                                if (!TextUtils.isEmpty(time) && time.length() >= 4) {
                                    int length = time.length();
                                    time = time.substring(length - 4, length - 2) + ":"
                                            + time.substring(length - 2);
                                }
                            }
                            String last = StringUtil.formatFixed(data[2], decimalPlaces);
                            String high = StringUtil.formatFixed(data[3], decimalPlaces);
                            String low = StringUtil.formatFixed(data[4], decimalPlaces);
                            // For codes starting with "CUS", a premium that parses to zero is
                            // shown blank, which the adapter then draws in the plain text color.
                            String prem = (currentCode.startsWith("CUS")
                                    && StringUtil.parseDoubleWithDefault(data[7], 0) == 0) ? "" : StringUtil.formatDecimal(data[7], decimalPlaces, true);
                            String vol = StringUtil.formatFixed(data[5], 0);
                            // The comparisons use <= and >=, so on a tie the later row's formatted
                            // string is kept; for highs "10.5", "11.0", "11.0" the highest is
                            // "11.0", and the adapter highlights both rows whose high equals it.
                            if (hp == null || hp <= StringUtil.parseDoubleSafe(high)) {
                                hp = StringUtil.parseDoubleSafe(high);
                                highestPrice = high;
                            }
                            if (lp == null || lp >= StringUtil.parseDoubleSafe(low)) {
                                lp = StringUtil.parseDoubleSafe(low);
                                lowestPrice = low;
                            }
                            list.add(new String[]{time, last, prem, high, low, vol});
                        }
                    }
                }
                // An empty list is still posted when the response is null, which clears the table
                // rows.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }, new AppJumpUtil.RefreshErrorListener(), chartUrl, chartParams);
    }

    @Override
    public void structList() {
        // When monthCodes is empty or shorter than the selected index, it returns before building
        // labels and leaves currentCode unchanged. Otherwise the spinner setup is posted to
        // mHandler after currentCode and preCode are set, rather than run inline.
        super.structList();
        displayLabels = FutureUtil.getCodeNames(monthCodes);
        if (monthCodes == null || monthCodes.size() <= selectedMonthIndex) return;
        buildMonthLabels();
        String monthCode = (String) monthCodes.get(selectedMonthIndex);
        AppJumpUtil.logScreen("Futures_15mInterval_F" + monthCode);
        currentCode = resolveCode(monthCode);
        preCode = currentCode + "_Pre";
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setupSpinner();
            }
        });
    }
}
