/*
 * Shows a live quote detail page for one stock inside a pull-to-refresh scroll view, with a small
 * chart, price fields, CAS and POS auction panels and a dividend list. sendRequest posts message
 * 10001, whose handler branch resets per-stock state, picks the request key and labels by market
 * type, then calls requestData to register the codes, start the time callback, load the chart and
 * fetch dividends. Pushed data arrives in _refresh, which runs QuoteDataTask on the shared
 * executor; that task formats matching fields through collectFields and posts message 102. The 102
 * branch then passes the map to fillSnapshotViews. collectFields stores gate and volume strings in
 * fields that fillSnapshotViews reads later, so both run while holding this fragment's lock.
 * Message 101 clears every view and scrolls back to the top.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import app.industry.EventQuoteHelper;
import app.marketdata.MarketDataCache;
import app.model.RatioCalculator;
import app.model.PriceBar;
import app.model.IntervalSeries;
import app.news.ListJsonParser;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Relies on the codes, fieldList, swipe, child, isRefreshing, isVisible and mHandler members
 * inherited from RefreshContentFragment; _refresh and _refreshUI are the two entry points through
 * which that base class feeds data and handler messages in.
 */
public class RankItemDecoration extends RefreshContentFragment {
    /** The main ScrollView */
    private MyScrollView scrollView;
    /** Whether the quote panel is shown, i.e. the page is scrolled to the top */
    public boolean panelVisible = true;
    /** Key used to build the request URL */
    private String requestUrl = "";
    /** Small chart struct */
    private QuoteSmallChartStruct smallChart;
    /** Whether dividend data is available */
    private boolean loadedFlag = false;
    /** Text colors from the quote theme attributes */
    private int upColor, downColor;

    /** UI elements */
    private TextView time;
    /**
     * Bound in initViews; dlBidText and dlAskText are shown or hidden per market type in the 10001
     * branch, and their visibilities are copied into QuoteInfo by fillSnapshot.
     */
    private TransTextView szProfessorView, suspend, vcm, reminder,
    markText, dlBidText, dlAskText, nominal, change, changePre, high, low, highText, lowText,
    open, close, closeText, bid, ask, dividendNoData;
    private TransTextView sma10Value, sma20, sma50Value, sma250Value, onemonthChg, threemonthChg, sixmonthChg, oneyearChg;
    private TransTextView mthHigh, mthLow, w52high, w52low,
            mkcap, peratio, boardlot, spread, volumeRatio, order, tnvr, stockVolume, stockTurnover,
            limitUp, limitDown, admissionView;
    /**
     * casView and posView are inflated separately in onCreateView and are attached to or detached
     * from topLayout at run time, so their parent shows whether each panel is currently on screen.
     */
    private View extraDivider, casView, posView, posLimitPriceLayout, posLimitPriceBidAskLayout;
    private LinearLayout topLayout, bottomLayout, dividendMainLayout, dividendLayout, monthHighLayout;
    private ImageView arrow, dividendArrow;
    private TransTextView casRefPrice, casLimitPrice, casImbalInfo, casImbalAmount, posRefPrice, posLimitPrice, posImbalInfo, posImbalAmount, posLimitPriceBid, posLimitPriceAsk;
    /** Extra fields requested for the stock */
    private String[] fieldNames = {"324S1","OrderRatioAH"};
    /**
     * Set from the code chosen in the time callback and copied into QuoteInfo.remark, so it holds
     * the last value until a new callback arrives.
     */
    private String updateTimeText;
    private boolean hasDataFlag;
    /**
     * Written by collectFields from keys 9 to 12 and kept across batches; fillSnapshotViews uses
     * them to colour high and low and to build HIGH_LOW, even when the current batch lacks those
     * keys.
     */
    String bidVolume, askVolume, highPriceVolume, lowPriceVolume;
    /**
     * Result of getPriceDisplayStyle, read as colour at index 0, drawable at index 1 and
     * visibility at index 2; reset to null on each 10001 message and shared by reference with
     * QuoteInfo.values.
     */
    private Object[] valueArray;
    /**
     * Recreated on each 10001 message and filled by fillSnapshotViews with status flags such as
     * SUSPEND, VCM, POS and CAS; fillSnapshot hands this same map out as QuoteInfo.tags.
     */
    private Map extraMap;
    /**
     * Replaced by the third element of the parsed dividend response; its size decides loadedFlag
     * and whether the rows are shown.
     */
    private ArrayList dividendList = new ArrayList();
    /**
     * lastPrice holds the raw Long of key 84 and keeps its last non-null value, because the
     * nominal branch multiplies it to fill admissionView.
     */
    private long lastTimestamp = -1L, lastPrice;
    /** CAS/POS status flags */
    private String casStatus, casFlag, casAmount, casPrice, imbalCodeA, imbalCodeB,
            posRefFlag, posBidFlag, posAskFlag, posUnitFlag;

    /**
     * Helper for imbalance info display.
     */
    private void setImbalanceText(TransTextView imbalInfo, TransTextView imbalAmount, String... data) {
        // data[0]: imbalCode, data[1]: imbalAmount
        boolean isValid = false;
        // With no extra arguments the stored imbalCodeA and imbalCodeB are used; a null value
        // becomes an empty string, so the checks below never see null.
        String infoStr = imbalCodeA;
        if (infoStr == null) infoStr = "";
        String amountStr = imbalCodeB;
        if (amountStr == null) amountStr = "";
        // Explicit arguments override the stored values, and a null entry becomes empty. Passing
        // ("", "") therefore blanks the label and forces the amount to "- -".
        if (data != null && data.length > 0) {
            infoStr = data[0] != null ? data[0] : "";
            if (data.length > 1) {
                amountStr = data[1] != null ? data[1] : "";
            }
        }
        // Only the codes N, B and S count as valid and get a label text; any other code, including
        // an empty one, leaves the label blank.
        if ("N".equals(infoStr)) {
            imbalInfo.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_n));
            isValid = true;
        } else if ("B".equals(infoStr)) {
            imbalInfo.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_b));
            isValid = true;
        } else if ("S".equals(infoStr)) {
            imbalInfo.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_s));
            isValid = true;
        } else {
            imbalInfo.setText("");
        }
        // The colour is looked up for any code, valid or not, and applied to both views so that
        // label and amount always match.
        int color = QuoteHelper.getBuySellColor(infoStr);
        imbalInfo.setTextColor(color);
        imbalAmount.setTextColor(color);
        // The amount shows only for a valid code with a non-empty amount. Code "B" with amount
        // "1.20M" shows "1.20M"; code "X" with the same amount shows "- -".
        if (TextUtils.isEmpty(amountStr) || !isValid) {
            imbalAmount.setText("- -");
        } else {
            imbalAmount.setText(amountStr);
        }
    }

    /**
     * Clears all displayed values.
     */
    private void clearViews() {
        // The chart is cleared along with the text so that a new stock never shows the old curve
        // while its data loads.
        if (smallChart != null)
            smallChart.clear();

        // Hides the arrow, the status tags and the month-high row; monthHighLayout is also emptied
        // below, because fillPorLayout adds children to it.
        View[] vs = {arrow, suspend, vcm, reminder, monthHighLayout};
        for (View v : vs) if (v != null) v.setVisibility(View.GONE);
        TransTextView[] tvs = {suspend, reminder, nominal, change, changePre, high, low, open, close, bid, ask, stockTurnover, stockVolume, boardlot, limitUp, limitDown, volumeRatio, order, tnvr, mkcap, peratio, mthHigh, mthLow, w52high, w52low, spread, admissionView, onemonthChg, threemonthChg, sixmonthChg, oneyearChg, sma10Value, sma20, sma50Value, sma250Value};
        for (TransTextView v : tvs) if (v != null) v.setText("");
        time.setText("");
        // Emptying topLayout detaches casView or posView, so their getParent() becomes null and
        // fillSnapshotViews attaches them again when their gate is next set.
        LinearLayout[] lls = {monthHighLayout, topLayout, bottomLayout};
        for (LinearLayout ll : lls) if (ll != null) ll.removeAllViews();
        // Only these two gates are reset; the imbalance and POS price strings keep their last
        // values until collectFields overwrites them.
        casStatus = null;
        casFlag = null;
        // Both labels return to the up colour; applyHighLowColor recolours them once high and low
        // values arrive.
        AppJumpUtil.setTextWithColor(highText, StringRes2.com_talrotia_fid_high_short, upColor);
        AppJumpUtil.setTextWithColor(lowText, StringRes2.com_talrotia_fid_low_short, upColor);
        // Clearing comes before the scroll to the top in the 101 branch, so the panel state is set
        // back to visible here and the change is broadcast only if it was hidden.
        if (!panelVisible) {
            panelVisible = true;
            LiveDataBus.getInstance().with("quote_panel_change").setValue(panelVisible);
        }
    }

    /**
     * Initiates data requests for stock info, dividend, and extra data.
     */
    private void requestData() {
        // Codes and fields must be filled before anything that reads them; the time request below
        // uses the current stock code.
        prepareCodes();
        // For market type 102 the callback shows the realtime label and the SH code from the list;
        // for any other type it shows the dl15 label and the SZ code. The picked string is kept in
        // updateTimeText.
        RequestCommand.requestTimeCallback(new TimeCallBack() {
            @Override public void onTimeUpdate() {}
            @Override public void onCodesUpdate(String[] codes) {
                if (QuoteTabFragment.marketType == 102) {
                    String s = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime);
                    updateTimeText = QuoteHelper.pickMarketCode(codes, "SH");
                    time.setText(s + updateTimeText);
                } else {
                    String s = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                    updateTimeText = QuoteHelper.pickMarketCode(codes, "SZ");
                    time.setText(s + updateTimeText);
                }
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_quote_ashare_url, requestUrl), AppJumpUtil.getStockCode(), "");
        // The divider is shown only when MarketDataCache knows a name for the related "A." code
        // built by getExtraTip.
        extraDivider.setVisibility(TextUtils.isEmpty(getExtraTip())?View.GONE:View.VISIBLE);
        // The chart request is stamped with the current time.
        if (smallChart != null)
            smallChart.requestChart(AppJumpUtil.getStockCode(), System.currentTimeMillis());
        admission();
    }


    /**
     * Sends a request for dividend data and processes the response.
     */
    private void admission(){
        // Builds the dividend URL from the resource base, the stock code with "SZ." and "SH."
        // removed, and the app language. "SZ.000001" becomes "000001".
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_ashare_personal) + AppJumpUtil.getStockCode().replace("SZ.", "").replace("SH.", "") + "&lang=" + SettingHelper.getLang();
        // The listener is raw, so the response arrives as Object and is cast to String before
        // parsing.
        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((String) obj);
            }

            private void handleResponse(String str) {
                // The parser's result is a list whose third element, when present, is the list of
                // dividend rows; a shorter result leaves dividendList empty.
                ArrayList res = new ListJsonParser().parseCodeNameResult(str);
                // The old list is emptied before any replacement, so a short result still ends in
                // the no-data branch below instead of showing stale rows.
                dividendList.clear();
                if (res.size() >= 3) {
                    dividendList = (ArrayList) res.get(2);
                }
                // loadedFlag set here is what lets the click on dividendMainLayout open the
                // calendar; with no rows the arrow and list hide and the no-data text shows.
                if (dividendList.size() != 0) {
                    loadedFlag = true;
                    dividendNoData.setVisibility(View.GONE);
                    dividendArrow.setVisibility(View.VISIBLE);
                    dividendLayout.setVisibility(View.VISIBLE);
                    QuoteHelper.fillDividendRows(dividendLayout, dividendList, false, true);
                } else {
                    loadedFlag = false;
                    dividendNoData.setVisibility(View.VISIBLE);
                    dividendArrow.setVisibility(View.GONE);
                    dividendLayout.setVisibility(View.GONE);
                }
            }
        }, new AppJumpUtil.RefreshErrorListener(), url, null);
    }

    /**
     * Looks up the name of the related A code of the stock.
     */
    private String getExtraTip() {
        // Swaps the market prefix for "A.": "SZ.000001" gives "A.000001". With no dot, indexOf
        // returns -1, the substring starts at 0, and the whole code gets the prefix.
        String code = "A." + AppJumpUtil.getStockCode().substring(AppJumpUtil.getStockCode().indexOf(".") + 1);
        return MarketDataCache.getCodeName(code);
    }

    /**
     * Prepares the request codes and field list.
     */
    private void prepareCodes() {
        // Both inherited lists are rebuilt from scratch, so each request covers only the current
        // stock plus fieldNames, and then goes to mapCodeFields with false.
        codes.clear();
        codes.add(AppJumpUtil.getStockCode());
        fieldList.clear();
        for (String f : fieldNames) fieldList.add(f);
        AppJumpUtil.mapCodeFields(fieldList, false, codes);
    }

    /**
     * Initializes views and sets listeners.
     */
    private void initViews(View v) {
        // Reads the two theme colours used for high and low labels, falling back to black; the
        // TypedArray is recycled right after because it is only needed for these two reads.
        TypedArray ta1 = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data});
        upColor = ta1.getColor(0, Color.BLACK);
        downColor = ta1.getColor(1, Color.BLACK);
        ta1.recycle();
        scrollView = v.findViewById(ViewIds.scrollView);
        // panelVisible changes only on a transition, at the top or away from it, so
        // "quote_panel_change" is posted once per change and not on every scroll event.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (scrollY == 0 && !panelVisible) {
                    panelVisible = true;
                    LiveDataBus.getInstance().with("quote_panel_change").setValue(panelVisible);
                } else if (scrollY > 0 && panelVisible) {
                    panelVisible = false;
                    LiveDataBus.getInstance().with("quote_panel_change").setValue(panelVisible);
                }
            }
        });
        // A pull sets isRefreshing and asks the current fragment to refresh; the 102 branch of
        // _refreshUI later ends the spinner with refreshFinish(0).
        swipe = (PullToRefreshLayout) v.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                AppJumpUtil.currentFragment.refresh();
            }
        });
        // Links the scroll view to the refresh layout so that each can take scroll state from the
        // other.
        scrollView.setSwipe(swipe);
        suspend = v.findViewById(ViewIds.suspend);
        vcm = v.findViewById(ViewIds.vcm);
        reminder = v.findViewById(ViewIds.reminder);
        markText = v.findViewById(ViewIds.mark_t);
        dlBidText = v.findViewById(ViewIds.dl_bid_text);
        dlAskText = v.findViewById(ViewIds.dl_ask_text);
        // The same helper sets up the bid/ask row and the external block; the second call passes
        // an extra 0.
        QuoteHelper.setupBocTradeButtons(this, v.findViewById(ViewIds.bid_ask_ll));
        QuoteHelper.setupBocTradeButtons(this, v.findViewById(ViewIds.boc_external), 0);
        monthHighLayout = v.findViewById(ViewIds.month_high);
        nominal = v.findViewById(ViewIds.nominal);
        change = v.findViewById(ViewIds.change);
        changePre = v.findViewById(ViewIds.changepre);
        arrow = v.findViewById(ViewIds.arrow);
        high = v.findViewById(ViewIds.high);
        low = v.findViewById(ViewIds.low);
        highText = v.findViewById(ViewIds.high_text);
        lowText = v.findViewById(ViewIds.low_text);
        open = v.findViewById(ViewIds.open);
        close = v.findViewById(ViewIds.close);
        closeText = v.findViewById(ViewIds.close_text);
        bid = v.findViewById(ViewIds.bid);
        ask = v.findViewById(ViewIds.ask);
        extraDivider = v.findViewById(ViewIds.extra_divider);
        // When isFlagO is set, an AhPremiumFragment becomes the child; _refresh then forwards each
        // data list to it, and message 106 calls its performRequest.
        if(AppJumpUtil.isFlagO()){
            AhPremiumFragment ahPremiumFragment = new AhPremiumFragment();
            child = ahPremiumFragment;
            AppJumpUtil.replaceChildFragment(this, ViewIds.ah_ly, ahPremiumFragment);
        }
        time = v.findViewById(ViewIds.time);
        time.setVisibility(View.VISIBLE);
        // The update-time text uses a fixed scaled size of 13.
        com.talrotia.library.android.util.AppJumpUtil.setScaledTextSize(time, 13f);
        szProfessorView = v.findViewById(ViewIds.sz_professor);
        topLayout = v.findViewById(ViewIds.top_ll);
        bottomLayout = v.findViewById(ViewIds.bottom_ll);
        // These lookups read from casView and posView, so onCreateView must inflate both before it
        // calls initViews.
        casRefPrice = casView.findViewById(ViewIds.cas_ref_price);
        casLimitPrice = casView.findViewById(ViewIds.cas_limit_price);
        casImbalInfo = casView.findViewById(ViewIds.cas_imbal_info);
        casImbalAmount = casView.findViewById(ViewIds.cas_imbal_amount);
        posRefPrice = posView.findViewById(ViewIds.pos_ref_price);
        posLimitPrice = posView.findViewById(ViewIds.pos_limit_price);
        posLimitPriceBid = posView.findViewById(ViewIds.pos_limit_price_bid);
        posLimitPriceAsk = posView.findViewById(ViewIds.pos_limit_price_ask);
        posLimitPriceLayout = posView.findViewById(ViewIds.pos_limit_price_layout);
        posLimitPriceBidAskLayout = posView.findViewById(ViewIds.pos_limit_price_bid_ask_layout);
        posImbalInfo = posView.findViewById(ViewIds.pos_imbal_info);
        posImbalAmount = posView.findViewById(ViewIds.pos_imbal_amount);

        stockTurnover = v.findViewById(ViewIds.turnover);
        stockVolume = v.findViewById(ViewIds.volume);
        limitUp = v.findViewById(ViewIds.limit_up);
        limitDown = v.findViewById(ViewIds.limit_down);
        volumeRatio = v.findViewById(ViewIds.volume_ratio);
        order = v.findViewById(ViewIds.order);
        tnvr = v.findViewById(ViewIds.tnvr);
        mkcap = v.findViewById(ViewIds.mkcap);
        peratio = v.findViewById(ViewIds.peratio);
        boardlot = v.findViewById(ViewIds.boardlot);
        spread = v.findViewById(ViewIds.spread);
        admissionView = v.findViewById(ViewIds.admission);

        monthHighLayout = v.findViewById(ViewIds.month_high);
        mthHigh = v.findViewById(ViewIds.mth_high);
        mthLow = v.findViewById(ViewIds.mth_low);
        w52high = v.findViewById(ViewIds.w52high);
        w52low = v.findViewById(ViewIds.w52low);

        onemonthChg = v.findViewById(ViewIds.onemonth_chg);
        threemonthChg = v.findViewById(ViewIds.threemonth_chg);
        sixmonthChg = v.findViewById(ViewIds.sixmonth_chg);
        oneyearChg = v.findViewById(ViewIds.oneyear_chg);

        sma10Value = v.findViewById(ViewIds.sma_10);
        sma20 = v.findViewById(ViewIds.sma_20);
        sma50Value = v.findViewById(ViewIds.sma_50);
        sma250Value = v.findViewById(ViewIds.sma_250);

        dividendArrow = v.findViewById(ViewIds.dividend_arrow);
        // The dividend arrow keeps its natural width with a fixed size argument of 18, the same
        // way the price arrow uses 20.
        AppJumpUtil.setViewSize(dividendArrow, LinearLayout.LayoutParams.WRAP_CONTENT, 18);
        dividendMainLayout = v.findViewById(ViewIds.dividend_main_ll);
        // The click does nothing until dividends have loaded. Otherwise it logs an event and,
        // based on the current fragment type, copies QuoteTabFragment.stockCode into that
        // fragment's calendar and shows it.
        dividendMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadedFlag) {
                    AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickDividend");
                    BaseFragment tmp = AppJumpUtil.currentFragment;
                    if (tmp instanceof QuoteMainFragment2) {
                        QuoteMainFragment2 quoteMainFragment2 = ((QuoteMainFragment2) tmp);
                        quoteMainFragment2.calendarFragment.stockCode = QuoteTabFragment.stockCode;
                        quoteMainFragment2.showCalendarFragment();
                    } else if (tmp instanceof QuoteMainFragment) {
                        QuoteMainFragment quoteMainFragment = ((QuoteMainFragment) tmp);
                        quoteMainFragment.calendarFragment.stockCode = QuoteTabFragment.stockCode;
                        quoteMainFragment.showCalendar();
                    }
                }
            }
        });
        dividendNoData = v.findViewById(ViewIds.dividend_nodata);
        dividendLayout = v.findViewById(ViewIds.dividend_ll);
    }

    /**
     * Formats the raw field values into the output map.
     */
    private void collectFields(Map fieldMap, Map output) {
        // Turns raw values into display strings keyed by the same ids. An absent key stays absent,
        // so fillSnapshotViews leaves that view unchanged, while most null values become "". An
        // exception stops the rest of the batch, but keys already added remain.
        try {
            //SzProfessor
            if (fieldMap.containsKey("438")) output.put("438", QuoteHelper.getMapValue(fieldMap, "438"));
            if (fieldMap.containsKey("315")) output.put("315", QuoteHelper.getTrimmedValue(fieldMap));
            if (fieldMap.containsKey("286")) output.put("286", QuoteHelper.getMapValue(fieldMap, "286"));
            // Most price-like keys are formatted with 3 decimals through formatFixed.
            if (fieldMap.containsKey("34")) output.put("34", fieldMap.get("34") == null ? "" : StringUtil.formatFixed(fieldMap.get("34"), 3));
            // Keys 40 and 36 have no null check here, so null values go straight to formatNumber
            // and formatPercent.
            if (fieldMap.containsKey("40")) output.put("40", StringUtil.formatNumber(fieldMap.get("40"), 3, true));
            if (fieldMap.containsKey("36")) output.put("36", StringUtil.formatPercent(fieldMap.get("36"), 2, true));
            if (fieldMap.containsKey("41")) output.put("41", fieldMap.get("41") == null ? "" : StringUtil.formatFixed(fieldMap.get("41"), 3));
            if (fieldMap.containsKey("42")) output.put("42", fieldMap.get("42") == null ? "" : StringUtil.formatFixed(fieldMap.get("42"), 3));
            if (fieldMap.containsKey("54")) output.put("54", fieldMap.get("54") == null ? "" : StringUtil.formatFixed(fieldMap.get("54"), 3));
            if (fieldMap.containsKey("49")) output.put("49", fieldMap.get("49") == null ? "" : StringUtil.formatFixed(fieldMap.get("49"), 3));
            if (fieldMap.containsKey("327")) output.put("327", fieldMap.get("327") == null ? "" : fieldMap.get("327").toString());
            // The four volume strings are also kept in fields, because later batches use them for
            // high and low colouring without resending them.
            if (fieldMap.containsKey("9")) {
                bidVolume = fieldMap.get("9") == null ? "" : StringUtil.formatFixed(fieldMap.get("9"), 3);
                output.put("9", bidVolume);
            }
            if (fieldMap.containsKey("10")) {
                askVolume = fieldMap.get("10") == null ? "" : StringUtil.formatFixed(fieldMap.get("10"), 3);
                output.put("10", askVolume);
            }
            if (fieldMap.containsKey("11")) {
                highPriceVolume = fieldMap.get("11") == null ? "" : StringUtil.formatFixed(fieldMap.get("11"), 3);
                output.put("11", highPriceVolume);
            }
            if (fieldMap.containsKey("12")) {
                lowPriceVolume = fieldMap.get("12") == null ? "" : StringUtil.formatFixed(fieldMap.get("12"), 3);
                output.put("12", lowPriceVolume);
            }

            if (fieldMap.containsKey("53")) output.put("53", fieldMap.get("53") == null ? "" : StringUtil.formatFixed(fieldMap.get("53"), 3));
            if (fieldMap.containsKey("52")) output.put("52", fieldMap.get("52") == null ? "" : StringUtil.formatFixed(fieldMap.get("52"), 3));
            // Keys 37 and 38 must hold Long values or the cast throws; only 37 checks for null
            // before formatting.
            if (fieldMap.containsKey("37"))  output.put("37", fieldMap.get("37") == null ? "" : StringUtil.formatEnUnits((Long) fieldMap.get("37"), 2));
            if (fieldMap.containsKey("38"))  output.put("38", StringUtil.formatCompact((Long) fieldMap.get("38"), 2));
            if (fieldMap.containsKey("43")) output.put("43", fieldMap.get("43") == null ? "" : StringUtil.formatFixed(fieldMap.get("43"), 2));
            // lastPrice changes only for a non-null value, so a null 84 shows "" as the board lot
            // but keeps the previous multiplier.
            if (fieldMap.containsKey("84")) {
                if (fieldMap.get("84") != null) lastPrice = (Long) fieldMap.get("84");
                output.put("84", fieldMap.get("84") == null ? "" : QuoteHelper.getMapValue(fieldMap, "84"));
            }
            // Turns "|" into "/" and swaps two parts into second/first, each formatted to 3
            // decimals: "0.01|0.02" becomes the formatted 0.02, "/", then the formatted 0.01. One
            // part gives "/" plus that part formatted; three or more parts keep the replaced
            // string unchanged.
            if (fieldMap.containsKey("86")) {
                String sprFid;
                if (fieldMap.get("86") != null) {
                    sprFid = ((String) fieldMap.get("86")).replace("|", "/");
                    String[] sprs = sprFid.split("/");
                    if (sprs.length == 2) {
                        sprFid = StringUtil.formatFixed(sprs[1], 3) + "/" + StringUtil.formatFixed(sprs[0], 3);
                    }else if(sprs.length == 1){
                        sprFid = "/" + StringUtil.formatFixed(sprs[0], 3);
                    }
                } else {
                    sprFid = "";
                }

                output.put("86", sprFid);
            }

            if (fieldMap.containsKey("5"))  output.put("5", fieldMap.get("5") == null ? "" : StringUtil.formatFixed(fieldMap.get("5"), 3));
            if (fieldMap.containsKey("6"))  output.put("6", fieldMap.get("6") == null ? "" : StringUtil.formatFixed(fieldMap.get("6"), 3));
            if (fieldMap.containsKey("7"))  output.put("7", fieldMap.get("7") == null ? "" : StringUtil.formatFixed(fieldMap.get("7"), 3));
            if (fieldMap.containsKey("8"))  output.put("8", fieldMap.get("8") == null ? "" : StringUtil.formatFixed(fieldMap.get("8"), 3));
            // These four keys are formatted to 2 decimals with a percent sign appended.
            if (fieldMap.containsKey("237"))  output.put("237", fieldMap.get("237") == null ? "" : StringUtil.formatFixed(fieldMap.get("237"), 2)+"%");
            if (fieldMap.containsKey("323"))  output.put("323", fieldMap.get("323") == null ? "" : StringUtil.formatFixed(fieldMap.get("323"), 2)+"%");
            if (fieldMap.containsKey("238"))  output.put("238", fieldMap.get("238") == null ? "" : StringUtil.formatFixed(fieldMap.get("238"), 2)+"%");
            if (fieldMap.containsKey("239"))  output.put("239", fieldMap.get("239") == null ? "" : StringUtil.formatFixed(fieldMap.get("239"), 2)+"%");
            if (fieldMap.containsKey("325"))  output.put("325", fieldMap.get("325") == null ? "" : StringUtil.formatFixed(fieldMap.get("325"), 3));
            if (fieldMap.containsKey("326"))  output.put("326", fieldMap.get("326") == null ? "" : StringUtil.formatFixed(fieldMap.get("326"), 3));
            if (fieldMap.containsKey("59"))  output.put("59", fieldMap.get("59") == null ? "" : StringUtil.formatFixed(fieldMap.get("59"), 3));

            //OrderRatioAH
            if (fieldMap.containsKey("OrderRatioAH") && fieldMap.get("OrderRatioAH") != null)
                output.put("OrderRatioAH", StringUtil.formatDecimal(((RatioCalculator) fieldMap.get("OrderRatioAH")).getRatio(), 3, true));
            //324S1
            if (fieldMap.containsKey("324S1")) {
                // The close of the PriceBar is multiplied by 100 and given a percent sign, so a
                // close of 0.0125 becomes 1.25 formatted to 3 decimals plus "%".
                PriceBar priceBar = (PriceBar) fieldMap.get("324S1");
                if (priceBar != null)
                    output.put("324S1", StringUtil.formatFixed(priceBar.getClose()*100d, 3) + "%");
            }
            // Key 18 is converted with toLongOrNull and then formatted in English units with 2
            // decimals.
            if (fieldMap.containsKey("18"))  output.put("18", fieldMap.get("18") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(fieldMap.get("18")), 2));

            //525
            if (fieldMap.containsKey("525")) {
                // casFlag changes only when key 525 arrives and persists across batches, so the
                // POS keys below are still formatted while the last 525 seen was non-blank.
                casFlag = QuoteHelper.getMapValue(fieldMap, "525");
                output.put("525", casFlag);
            }
            // A blank casFlag skips all POS keys, and their stored strings keep their old values.
            if (!StringUtil.isBlank(casFlag)) {
                if (fieldMap.containsKey("526")) output.put("526", StringUtil.formatPrice(fieldMap.get("526"), 3));
                if (fieldMap.containsKey("528")) {
                    posRefFlag = StringUtil.formatPrice(fieldMap.get("528"), 3);
                    output.put("528", posRefFlag);
                }
                if (fieldMap.containsKey("527")) {
                    posBidFlag = StringUtil.formatPrice(fieldMap.get("527"), 3);
                    output.put("527", posBidFlag);
                }
                if (fieldMap.containsKey("530")) {
                    posAskFlag = StringUtil.formatPrice(fieldMap.get("530"), 3);
                    output.put("530", posAskFlag);
                }
                if (fieldMap.containsKey("529")) {
                    posUnitFlag = StringUtil.formatPrice(fieldMap.get("529"), 3);
                    output.put("529", posUnitFlag);
                }
                // Keys 427 and 428 are parsed in both the POS and CAS blocks with the same code,
                // so when both gates are set the shared fields get the same result twice.
                if (fieldMap.containsKey("427")) {
                    imbalCodeA = QuoteHelper.getMapValue(fieldMap, "427");
                    output.put("427", imbalCodeA);
                }
                if (fieldMap.containsKey("428")) {
                    imbalCodeB = fieldMap.get("428") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(fieldMap.get("428")), 2);
                    output.put("428", imbalCodeB);
                }
            }
            //VCM 422
            if(fieldMap.containsKey("422") && fieldMap.get("422") != null && fieldMap.get("422") instanceof IntervalSeries)
                output.put("422", (IntervalSeries) fieldMap.get("422"));

            //435
            if (fieldMap.containsKey("435")) {
                // casStatus follows the same rule as casFlag: it is updated only when 435 is
                // present and gates the CAS keys below.
                casStatus = QuoteHelper.getMapValue(fieldMap, "435");
                output.put("435", casStatus);
            }
            if (!StringUtil.isBlank(casStatus)) {
                if (fieldMap.containsKey("424")) output.put("424", fieldMap.get("424") == null ? "" : StringUtil.formatFixed(fieldMap.get("424"), 3));
                if (fieldMap.containsKey("425")) {
                    casAmount = fieldMap.get("425") == null ? "" : StringUtil.formatFixed(fieldMap.get("425"), 3);
                    output.put("425", casAmount);
                }
                if (fieldMap.containsKey("426")) {
                    casPrice = fieldMap.get("426") == null ? "" : StringUtil.formatFixed(fieldMap.get("426"), 3);
                    output.put("426", casPrice);
                }
                if (fieldMap.containsKey("427")) {
                    imbalCodeA = QuoteHelper.getMapValue(fieldMap, "427");
                    output.put("427", imbalCodeA);
                }
                if (fieldMap.containsKey("428")) {
                    imbalCodeB = fieldMap.get("428") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(fieldMap.get("428")), 2);
                    output.put("428", imbalCodeB);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Fills snapshot view with data.
     */
    private void fillSnapshotViews(HashMap dataMap) {
        try {
            //SzProfessor
            if (dataMap.containsKey("438")) szProfessorView.setVisibility("P".equals(dataMap.get("438")) ? View.VISIBLE : View.GONE);

            if (dataMap.containsKey("315")) {
                String eventFlag = QuoteHelper.getMapValue(dataMap, "315");
                extraMap.put("A_EVENT", eventFlag);
                // setTextTag decides whether the reminder is shown; only then does a click open
                // tab type 5 on the parent QuoteTabFragment. requireNonNull throws if this
                // fragment has no parent.
                if(AppJumpUtil.setTextTag(false, eventFlag, reminder, false)) {
                    reminder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickReminder");
                            QuoteTabFragment quoteSingleFragment = (QuoteTabFragment) getParentFragment();
                            Objects.requireNonNull(quoteSingleFragment);
                            quoteSingleFragment.selectTabForType(5, 0);
                        }
                    });
                }else {
                    reminder.setOnClickListener(null);
                }
            }

            if (dataMap.containsKey("286")) {
                // The suspend status is stored in extraMap as well as shown, so that fillSnapshot
                // callers can read it.
                String suspStatus = QuoteHelper.getMapValue(dataMap, "286");
                extraMap.put("SUSPEND", suspStatus);
                AppJumpUtil.setSuspendTag(suspStatus, suspend);
            }

            //NOMINAL
            if (dataMap.containsKey("34")) {
                // admissionView shows lastPrice times nominal with 0 decimals: lastPrice 100 and
                // nominal "12.34" give 1234. A non-numeric nominal is caught here, so the rest of
                // the fill still runs.
                String nominalStr = QuoteHelper.getMapValue(dataMap, "34");
                nominal.setText(nominalStr);
                if(!TextUtils.isEmpty(nominalStr)){
                    try {
                        double s = Double.valueOf(nominalStr);
                        admissionView.setText(StringUtil.formatFixed(Double.valueOf(lastPrice*s), 0));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            //CHANGE
            if (dataMap.containsKey("40")) {
                // The display style from the change text sets one colour for nominal, change and
                // percent, plus the arrow's drawable and visibility.
                String changeStr = QuoteHelper.getMapValue(dataMap, "40");
                change.setText(changeStr);
                valueArray = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, changeStr);
                nominal.setTextColor((int) valueArray[0]);
                change.setTextColor((int) valueArray[0]);
                changePre.setTextColor((int) valueArray[0]);
                AppJumpUtil.setViewSize(arrow, LinearLayout.LayoutParams.WRAP_CONTENT, 20);
                arrow.setImageDrawable((Drawable) valueArray[1]);
                arrow.setVisibility((int) valueArray[2]);
            }
            //CHANGEPRE
            if (dataMap.containsKey("36")) changePre.setText(QuoteHelper.getMapValue(dataMap, "36"));
            //OPEN
            if (dataMap.containsKey("54")) open.setText(QuoteHelper.getMapValue(dataMap, "54"));
            //HIGH
            if (dataMap.containsKey("41")) {
                // High is coloured from highPriceVolume and bidVolume, and low below from
                // lowPriceVolume and askVolume, using the volume strings kept from this or an
                // earlier batch.
                String highStr = QuoteHelper.getMapValue(dataMap, "41");
                high.setText(highStr);
                AppJumpUtil.applyHighLowColor(true, highText, high, highStr, highPriceVolume, bidVolume, upColor, downColor);
            }
            //LOW
            if (dataMap.containsKey("42")) {
                String lowStr = QuoteHelper.getMapValue(dataMap, "42");
                low.setText(lowStr);
                AppJumpUtil.applyHighLowColor(false, lowText, low, lowStr, lowPriceVolume, askVolume, upColor, downColor);
            }
            if (dataMap.containsKey("41") || dataMap.containsKey("42")) {
                // HIGH_LOW stores high, low, highPriceVolume, lowPriceVolume, bidVolume and
                // askVolume in that order, so readers index it by position.
                extraMap.put("HIGH_LOW", new Object[]{dataMap.get("41"), dataMap.get("42"), highPriceVolume, lowPriceVolume, bidVolume, askVolume});

            }
            if (dataMap.containsKey("41") || dataMap.containsKey("42")) {
                // The same six values are passed to fillPorLayout, which fills monthHighLayout.
                AppJumpUtil.fillPorLayout(dataMap.get("41"), dataMap.get("42"), highPriceVolume, lowPriceVolume, bidVolume, askVolume, monthHighLayout);
            }
            //CLOSE
            if (dataMap.containsKey("49")) {
                // The previous close also gives the small chart its reference line.
                close.setText(QuoteHelper.getMapValue(dataMap, "49"));
                if (smallChart != null)
                    smallChart.setPrevClose(QuoteHelper.getMapValue(dataMap, "49"));
            }
            if (dataMap.containsKey("9")) mthHigh.setText(QuoteHelper.getMapValue(dataMap, "9"));
            if (dataMap.containsKey("10")) mthLow.setText(QuoteHelper.getMapValue(dataMap, "10"));
            if (dataMap.containsKey("11")) w52high.setText(QuoteHelper.getMapValue(dataMap, "11"));
            if (dataMap.containsKey("12")) w52low.setText(QuoteHelper.getMapValue(dataMap, "12"));
            // This runs after the change branch, so a 327 icon replaces the arrow drawable set
            // from key 40 within the same batch.
            if (dataMap.containsKey("327")) EventQuoteHelper.loadUpDownIcon(QuoteHelper.getMapValue(dataMap, "327"), arrow);

            if (dataMap.containsKey("53")) bid.setText(QuoteHelper.getMapValue(dataMap, "53"));
            if (dataMap.containsKey("52")) ask.setText(QuoteHelper.getMapValue(dataMap, "52"));

            if (dataMap.containsKey("37")) stockTurnover.setText(QuoteHelper.getMapValue(dataMap, "37"));
            if (dataMap.containsKey("38")) stockVolume.setText(QuoteHelper.getMapValue(dataMap, "38"));

            if (dataMap.containsKey("43")) peratio.setText(QuoteHelper.getMapValue(dataMap, "43"));
            if (dataMap.containsKey("84")) boardlot.setText(QuoteHelper.getMapValue(dataMap, "84"));
            if (dataMap.containsKey("86")) spread.setText(QuoteHelper.getMapValue(dataMap, "86"));

            if (dataMap.containsKey("5")) sma10Value.setText(QuoteHelper.getMapValue(dataMap, "5"));
            if (dataMap.containsKey("6")) sma20.setText(QuoteHelper.getMapValue(dataMap, "6"));
            if (dataMap.containsKey("7")) sma50Value.setText(QuoteHelper.getMapValue(dataMap, "7"));
            if (dataMap.containsKey("8")) sma250Value.setText(QuoteHelper.getMapValue(dataMap, "8"));
            if (dataMap.containsKey("237")) onemonthChg.setText(QuoteHelper.getMapValue(dataMap, "237"));
            if (dataMap.containsKey("323")) threemonthChg.setText(QuoteHelper.getMapValue(dataMap, "323"));
            if (dataMap.containsKey("238")) sixmonthChg.setText(QuoteHelper.getMapValue(dataMap, "238"));
            if (dataMap.containsKey("239")) oneyearChg.setText(QuoteHelper.getMapValue(dataMap, "239"));
            if (dataMap.containsKey("325")) limitUp.setText(QuoteHelper.getMapValue(dataMap, "325"));
            if (dataMap.containsKey("326")) limitDown.setText(QuoteHelper.getMapValue(dataMap, "326"));
            if (dataMap.containsKey("59")) volumeRatio.setText(QuoteHelper.getMapValue(dataMap, "59"));

            if (dataMap.containsKey("OrderRatioAH")) order.setText(QuoteHelper.getMapValue(dataMap, "OrderRatioAH"));
            if (dataMap.containsKey("324S1")) tnvr.setText(QuoteHelper.getMapValue(dataMap, "324S1"));

            if (dataMap.containsKey("18")) mkcap.setText(QuoteHelper.getMapValue(dataMap, "18"));
            //VCM
            if(dataMap.containsKey("422") && dataMap.get("422") != null && dataMap.get("422") instanceof IntervalSeries){
                // The VCM series fills the top and bottom rows, sets the VCM flag and label, and
                // passes suspend and vcm to hideFourViews.
                IntervalSeries data = (IntervalSeries) dataMap.get("422");
                QuoteHelper.fillIntervals(data, topLayout, bottomLayout);
                extraMap.put("VCM", data.hasIndicator());
                AppJumpUtil.setVcmLabel(vcm, data.hasIndicator(), false);
                AppJumpUtil.hideFourViews(suspend, null, null, vcm);
            }
            //POS
            if (!StringUtil.isBlank(casFlag) && "1".equals(casFlag)) {
                if (dataMap.containsKey("526")) {
                    if (!TextUtils.isEmpty(QuoteHelper.getMapValue(dataMap, "526")))
                        posRefPrice.setText(QuoteHelper.getMapValue(dataMap, "526"));
                    else posRefPrice.setText("- -");
                }
                //POS limitPrice
                if (TextUtils.isEmpty(posBidFlag) && TextUtils.isEmpty(posAskFlag)) {
                    posLimitPriceBidAskLayout.setVisibility(View.GONE);
                    posLimitPriceLayout.setVisibility(View.VISIBLE);
                    posLimitPrice.setText(AppJumpUtil.formatPairWithDefault(posRefFlag, posUnitFlag, 1));
                    posRefPrice.alignLeftVCenter();
                    posRefPrice.requestLayout();
                } else {
                    posLimitPriceLayout.setVisibility(View.GONE);
                    posLimitPriceBidAskLayout.setVisibility(View.VISIBLE);
                    posLimitPriceBid.setText(AppJumpUtil.formatPairWithDefault(posRefFlag, posBidFlag, 2));
                    posLimitPriceAsk.setText(AppJumpUtil.formatPairWithDefault(posAskFlag, posUnitFlag, 2));
                    posRefPrice.alignRightVCenter();
                    posRefPrice.requestLayout();
                }
                if (dataMap.containsKey("427")) {
                    // An amount of exactly "-1.00" forces a blank label and "- -"; any other
                    // amount uses the stored code and amount.
                    if (!TextUtils.isEmpty(imbalCodeB) && "-1.00".equals(imbalCodeB))
                        setImbalanceText(posImbalInfo, posImbalAmount, "", "");
                    else
                        setImbalanceText(posImbalInfo, posImbalAmount);
                }
                if (dataMap.containsKey("428")) {
                    if (!TextUtils.isEmpty(imbalCodeB) && "-1.00".equals(imbalCodeB))
                        setImbalanceText(posImbalInfo, posImbalAmount, "", "");
                    else
                        setImbalanceText(posImbalInfo, posImbalAmount);
                }
                // topLayout holds one panel at a time: attaching posView first removes every other
                // child, casView included.
                if (posView.getParent() == null) {
                    topLayout.removeAllViews();
                    topLayout.addView(posView);
                }
            } else if (dataMap.containsKey("525")) {
                // A 525 value other than "1" detaches the POS panel; batches without 525 leave it
                // as it is.
                if (posView.getParent() != null) topLayout.removeView(posView);
            }
            // The POS flag is recorded on every fill, not only when key 525 arrives.
            extraMap.put("POS", !StringUtil.isBlank(casFlag) && "1".equals(casFlag));

            //CAS
            if (!StringUtil.isBlank(casStatus)) {
                if (dataMap.containsKey("424")) {
                    if (!TextUtils.isEmpty(QuoteHelper.getMapValue(dataMap, "424")))
                        casRefPrice.setText(QuoteHelper.getMapValue(dataMap, "424"));
                    else casRefPrice.setText("- -");
                }
                // The limit-price text is rebuilt when either part changes, using the stored
                // casPrice and casAmount so the missing part keeps its old value.
                if (dataMap.containsKey("426") || dataMap.containsKey("425"))
                    casLimitPrice.setText(AppJumpUtil.formatPairText(casPrice, casAmount));
                if (dataMap.containsKey("427")) {
                    if (!TextUtils.isEmpty(imbalCodeB) && "-1.00".equals(imbalCodeB))
                        setImbalanceText(casImbalInfo, casImbalAmount, "", "");
                    else
                        setImbalanceText(casImbalInfo, casImbalAmount);
                }
                // When casStatus is "1", the amount from 428 is shown; for any other status the
                // stored code is shown with an empty amount, so the amount reads "- -".
                if ("1".equals(casStatus)) {
                    if (dataMap.containsKey("428")) {
                        if (!TextUtils.isEmpty(imbalCodeB) && "-1.00".equals(imbalCodeB))
                            setImbalanceText(casImbalInfo, casImbalAmount, "", "");
                        else
                            setImbalanceText(casImbalInfo, casImbalAmount);
                    }
                } else
                    setImbalanceText(casImbalInfo, casImbalAmount, imbalCodeA, "");
                if (casView.getParent() == null) {
                    topLayout.removeAllViews();
                    topLayout.addView(casView);
                }
            } else if (dataMap.containsKey("435")) {
                if (casView.getParent() != null) topLayout.removeView(casView);
            }
            // The CAS flag is true only for casStatus "1", although the panel itself is shown for
            // any non-blank status.
            extraMap.put("CAS", !StringUtil.isBlank(casStatus) && "1".equals(casStatus));

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Fills snapshot data.
     */
    public QuoteInfo fillSnapshot(QuoteInfo qi) {
        // A null argument gets a new QuoteInfo. Values are copied from the views into QuoteInfo
        // fields in a fixed pairing, while valueArray and extraMap are shared by reference, so
        // later updates show through.
        if (qi == null) qi = new QuoteInfo();
        qi.time = nominal.getText();
        qi.date = change.getText();
        qi.high = changePre.getText();
        qi.low = high.getText();
        qi.flag = high.getTextColor();
        qi.open = low.getText();
        qi.count = low.getTextColor();
        qi.close = open.getText();
        qi.prevClose = close.getText();
        qi.turnover = closeText.getText();
        qi.bid = bid.getText();
        qi.ask = ask.getText();
        qi.index = dlBidText.getVisibility();
        qi.size = dlAskText.getVisibility();
        qi.values = valueArray;
        qi.remark = updateTimeText;
        qi.tags = extraMap;
        if(smallChart != null)
            qi.range = smallChart.getSnapshot();
        return qi;
    }

    /**
     * Task to handle field data response.
     */
    class QuoteDataTask implements Runnable {
        /**
         * Items are copied in storeItems so that the list given to _refresh can change without
         * affecting the background run.
         */
        private List items;

        void storeItems(List list) {
            items = new ArrayList(list);
        }

        @Override
        public void run() {
            // Only QuoteBatch objects with a positive count and items whose code equals the
            // current stock code are formatted; all of them go into one map.
            Map dataMap = new HashMap();
            boolean hasDataFlag = false;
            for (Object obj : items) {
                if (obj instanceof QuoteBatch) {
                    if (((QuoteBatch) obj).getCount() > 0) {
                        List quoteItems = ((QuoteBatch) obj).getItems();
                        for (Object qiObj : quoteItems) {
                            String code = ((QuoteItem) qiObj).getCode();
                            Map fields = ((QuoteItem) qiObj).getFields();
                            if (!TextUtils.isEmpty(code) && code.equals(AppJumpUtil.getStockCode())) {
                                // The lock is taken because collectFields writes fields that
                                // fillSnapshotViews reads on the handler under the same lock.
                                synchronized (RankItemDecoration.this) {
                                    collectFields(fields, dataMap);
                                }
                                // The map only grows, so once one match adds a key the flag stays
                                // true for the rest of the loop.
                                hasDataFlag = dataMap.size() > 0;
                            }
                        }
                    }
                }
            }
            // Message 102 is sent only when some field was formatted; the map becomes msg.obj for
            // the 102 branch of _refreshUI.
            if (hasDataFlag) {
                Message msg = Message.obtain();
                msg.what = 102;
                msg.obj = dataMap;
                mHandler.sendMessage(msg);
                hasDataFlag = false;
            }
        }

    }

    /**
     * Refreshes data for a list of items.
     */
    @Override
    public void _refresh(List list) {
        // Formatting runs on the shared executor, not the caller's thread; the child, if any, gets
        // the same list directly.
        QuoteDataTask task = new QuoteDataTask();
        task.storeItems(list);
        AppJumpUtil.executor.execute(task);
        RefreshContentFragment child = this.child;
        if (child != null) {
            child._refresh(list);
        }
    }

    /**
     * Handles UI refresh messages.
     */
    @Override
    public void _refreshUI(Message msg) {
        // Branch 102 ends loading and refresh and fills the views; 10001 resets per-stock state
        // and starts requests; 106 asks the child to request; 101 clears and scrolls to the top.
        switch (msg.what) {
            case 102:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                synchronized (this) {
                    fillSnapshotViews((HashMap) msg.obj);
                }
                break;
            case 10001:
                // A fresh map and a null style are set before new requests, so fillSnapshot never
                // returns flags from the previous stock.
                extraMap = new HashMap();
                valueArray = null;
                // Market type 102 uses contentKey with the realtime label and hides the dl bid and
                // ask texts; any other type uses contentDlKey with the dl label and shows them.
                if (QuoteTabFragment.marketType == 102) {
                    requestUrl = RequestCommand.contentKey;
                    markText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_rt));
                    dlBidText.setVisibility(View.GONE);
                    dlAskText.setVisibility(View.GONE);
                } else {
                    requestUrl = RequestCommand.contentDlKey;
                    markText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dl));
                    dlBidText.setVisibility(View.VISIBLE);
                    dlAskText.setVisibility(View.VISIBLE);
                }
                requestData();
                break;
            case 106:
                if (child != null) child.performRequest();
                break;
            case 101:
                synchronized (this) {
                    clearViews();
                }
                scrollView.scrollTo(0, 0);
                break;
        }
    }

    /**
     * Inflates the view for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // casView and posView are inflated before initViews because initViews looks up their
        // children; all three use a null parent and get no layout params from a container.
        View mainView = inflater.inflate(LayoutRes.com_talrotia_quote_ashare_main, null);
        casView = inflater.inflate(LayoutRes.com_talrotia_quote_cas, null);
        posView = inflater.inflate(LayoutRes.com_talrotia_quote_pos, null);
        initViews(mainView);
        // The chart is created after initViews, so it is still null until this line; every use
        // elsewhere checks for null first.
        smallChart = new QuoteSmallChartStruct((LayerChartView) mainView.findViewById(ViewIds.layer_chart), "I5A", QuoteSmallChartStruct.SmallChartType.ASHARE,false);
        return createView(mainView);
    }

    /**
     * Disables orientation listener on pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppJumpUtil.getOrientationEventListener().disable();
    }

    /**
     * Enables orientation listener on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The orientation listener comes back only if the page is visible, which matches
        // setUserVisibleHint.
        if (isVisible) AppJumpUtil.getOrientationEventListener().enable();
    }

    /**
     * Scrolls to top if needed; returns whether it scrolled.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top so the caller can take other action; otherwise
        // starts a smooth scroll and returns true.
        if (scrollView.getScrollY()==0) return false;
        scrollView.smoothScrollTo(0,0);
        return true;
    }

    /**
     * Sends request to update data.
     */
    @Override
    public void sendRequest() {
        // The request is posted as message 10001 so that its setup runs on the handler, not on the
        // caller's thread.
        mHandler.sendEmptyMessage(10001);
    }

    /**
     * Sets visibility and enables/disables orientation listener.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible turns orientation handling on, logs the screen, and posts 106 so that
        // the child reloads; becoming hidden turns orientation handling off.
        if (isVisibleToUser) {
            AppJumpUtil.getOrientationEventListener().enable();
            AppJumpUtil.logScreen("Quote_Quote");
            mHandler.sendEmptyMessage(106);
        } else {
            AppJumpUtil.getOrientationEventListener().disable();
        }
    }
}
