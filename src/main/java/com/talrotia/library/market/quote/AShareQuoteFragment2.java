/*
 * Shows a live quote page for one A-share stock: it subscribes to a fixed set of quote fields plus
 * two derived ones, formats each incoming value in convertQuoteFields and paints the formatted map
 * onto the views in updateUI. Requests run through handler messages: sendRequest posts 10001,
 * which resets extraData and changeStyle and calls requestQuote, which builds the code and field
 * lists, sends them, and also loads dividends, the small chart and the bottom panel.
 * handleQuoteStruct accepts only items for the current stock code, and handleUI forwards maps to
 * updateUI. Flags, reference prices and auction prices are kept in fields, so a partial update is
 * drawn against the last known values until clearQuote resets them.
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
import android.widget.PopupWindow;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;

import app.industry.EventQuoteHelper;
import app.marketdata.MarketDataCache;
import quote.QuoteItem;
import app.model.IntervalSeries;
import app.model.PriceBar;
import app.model.PriceMetrics;
import app.model.RatioCalculator;
import app.news.ListJsonParser;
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
 * Uses the inherited codes, fieldList, commandType, child, swipe, mHandler and isNeedRefresh
 * members. onCreateView has to run before any handler message arrives, because the message
 * handlers work on the views that initViews stores in fields.
 */
public class AShareQuoteFragment2 extends TimedRefreshFragment {
    private TransTextView nominal, change, changePre, high, low, highText, lowText, open, close, closeText, bid, ask,
            turnover, volume, marketCap, peRatio, boardLot, spread, admission, monthHigh, monthLow, week52High,
            week52Low, szProfessor, reminderText, markText, posRefPrice, posLimitPrice, posLimitPriceBid, posLimitPriceAsk,
            posImbalInfo, posImbalAmount, casLimitPrice, casRefPrice, casImbalInfo, casImbalAmount;
    private ImageView arrow;
    private LinearLayout highLowLayout, topLayout, bottomLayout, upDownLayout, dividendLayout, dividendMainLayout;
    private TransTextView oneMonthChange, threeMonthChange, sixMonthChange, oneYearChange, sma10, sma20, sma50, sma250;
    private TransTextView order, turnoverRatio, limitUp, limitDown, volumeRatio;
    private View extraDivider;
    private View casView, posView, posLimitPriceLayout, posLimitPriceBidAskLayout;
    private TransTextView bidText, askText, wholeVwap, explainButton, suspendText, vcmText;
    /**
     * Intraday chart helper built in onCreateView with the "I5A" field; methods here check it for
     * null before each use.
     */
    private QuoteSmallChartStruct smallChart;
    /**
     * Built in onCreateView and used by requestQuote and refreshMarketData to show price alerts
     * from PriceAlertHelper.alertMap.
     */
    private PriceAlertBar refreshHelper;
    private Top5Panel bottomPanel;
    /**
     * Four range-bar texts handed to QuoteHelper.setupRangeBars together with upDownLayout;
     * clearQuote passes null metrics to blank them.
     */
    private TransTextView[] wholeTexts;
    /**
     * Result of AppJumpUtil.getPriceDisplayStyle for the latest change value: index 0 is a text
     * color, 1 an arrow drawable, 2 a visibility. It is reset to null on message 10001 and handed
     * out by getPriceData.
     */
    private Object[] changeStyle;
    /**
     * Status flags shared with getPriceData callers (A_EVENT, SUSPEND, HIGH_LOW, VCM, POS, CAS). A
     * new map is created on message 10001, so flags from the previous stock don't carry over.
     */
    private Map extraData;
    /**
     * Formatted monthly and 52-week highs and lows kept across updates, because applyHighLowColor
     * and fillPorLayout compare the day's high and low with them even when an update carries only
     * field 41 or 42.
     */
    String mthHigh, mthLow, week52HighRef, week52LowRef;
    /**
     * Last day high and low as drawn, kept so that an update carrying only one of them can still
     * fill the high/low layout with both.
     */
    String highPrice, lowPrice;
    /**
     * Theme colors read in initViews, with black as the fallback when the attribute is missing;
     * applyHighLowColor chooses between them.
     */
    private int textColor;
    private int dataColor;
    private ImageView dividendArrow;
    private TransTextView dividendNoData;
    /**
     * Set by the dividend response; the dividend row ignores taps while it is false.
     */
    private boolean hasDividend = false;
    private MyScrollView scrollView;
    /**
     * Field 435 as last received; a non-blank value turns on the casView block in both
     * convertQuoteFields and updateUI, and "1" marks the CAS flag in extraData.
     */
    private String casStatus = null;
    /**
     * Field 525 as last received; a non-blank value enables the pre-open fields in
     * convertQuoteFields, and only "1" puts posView on screen and sets POS in extraData.
     */
    private String ahFlag = null;
    /**
     * Formatted auction values kept between updates, so the limit-price and imbalance texts can be
     * rebuilt from whichever of them last arrived.
     */
    private String posBidPrice1, posBidPrice2, posAskPrice1, posAskPrice2, imbalSide, imbalValue, casLimitBid, casLimitAsk;
    private PopupWindow popupWindow;
    /**
     * Taken from field 84 when it is present, and multiplied by the current price to fill the
     * admission text; it stays 0 until field 84 arrives.
     */
    private long issuedShares;
    /**
     * Field ids requested for the stock, in this order; convertQuoteFields formats each one under
     * the same key, and updateUI reads them back.
     */
    private String[] quoteFields = {"315", "286", "34", "40", "36", "54", "41", "42", "49", "327", "37", "38", "325", "326",
            "59", "18", "43", "84", "86", "5", "6", "7", "8", "237", "323", "238", "239", "9", "10", "11", "12", "53",
            "52", "88", "422", "428", "427", "426", "424", "435", "425", "525", "526", "530", "529", "528", "527"};
    /**
     * Extra field ids that buildFieldList passes through AppJumpUtil.mapCodeFields before adding
     * them to the request.
     */
    private String[] extraFields = {"324S1", "OrderRatioAH"};
    private ArrayList dividendList = new ArrayList();
    /**
     * True while the scroll view is at its top; the scroll listener posts each change to
     * "quote_panel_change", and clearQuote sets it back to true.
     */
    public boolean panelOnTop = true;

    /**
     * Fills an imbalance label and amount pair. With no extra arguments it uses the stored
     * imbalSide and imbalValue; the first argument replaces the side and the second the value, and
     * null becomes "". isOk starts true and turns false only for the sides N, B or S, so an
     * unknown side leaves the label empty and forces the amount to "- -". For example ("B",
     * "1.20M") shows the buy label and "1.20M", while ("X", "1.20M") shows an empty label and "-
     * -".
     */
    private void setImbalanceText(TransTextView tv1, TransTextView tv2, String... str) {
        boolean isOk = true;
        String temp = imbalSide == null ? "" : imbalSide;
        String temp2 = imbalValue == null ? "" : imbalValue;
        if (str != null && str.length > 0) {
            temp = str[0] == null ? "" : str[0];
            if (str.length > 1) temp2 = str[1] == null ? "" : str[1];
        }
        if ("N".equals(temp)) {
            tv1.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_n));
            isOk = !isOk;
        } else if ("B".equals(temp)) {
            tv1.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_b));
            isOk = !isOk;
        } else if ("S".equals(temp)) {
            tv1.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_s));
            isOk = !isOk;
        } else {
            tv1.setText("");
        }
        // The color comes from the raw side string, including "" when callers blank the imbalance,
        // and both texts share it.
        int color = QuoteHelper.getBuySellColor(temp);
        tv1.setTextColor(color);
        tv2.setTextColor(color);
        if (TextUtils.isEmpty(temp2) || isOk) {
            tv2.setText("- -");
        } else {
            tv2.setText(temp2);
        }
    }

    /**
     * Returns the page to its empty state before a new stock is shown: it hides the tag views and
     * the arrow, empties the texts and the interval and high/low layouts, forgets both auction
     * flags, restores the plain high/low labels and clears the chart and bottom panel.
     */
    private void clearQuote() {
        if (smallChart != null) smallChart.clear();
        View[] singleOnes = {arrow, suspendText, vcmText, reminderText, highLowLayout};
        for (View view : singleOnes) {
            if (view != null) view.setVisibility(View.GONE);
        }
        TransTextView[] texts = {suspendText, reminderText, nominal, change, changePre, high, low, open, close, bid, ask, turnover, volume,
                boardLot, limitUp, limitDown, volumeRatio, order, turnoverRatio, marketCap, peRatio, monthHigh, monthLow, week52High,
                week52Low, spread, admission, oneMonthChange, threeMonthChange, sixMonthChange, oneYearChange, sma10, sma20, sma50, sma250, wholeVwap};
        for (TransTextView view : texts) {
            if (view != null) view.setText("");
        }
        LinearLayout[] layouts = {highLowLayout, topLayout, bottomLayout};
        for (LinearLayout layout : layouts) {
            if (layout != null) layout.removeAllViews();
        }
        // Both flags have to be nulled here, or the next stock's first update would still run the
        // auction blocks in convertQuoteFields and updateUI with the old flag.
        casStatus = null;
        ahFlag = null;
        AppJumpUtil.setTextWithColor(highText, StringRes2.com_talrotia_fid_high_short, textColor);
        AppJumpUtil.setTextWithColor(lowText, StringRes2.com_talrotia_fid_low_short, textColor);
        QuoteHelper.setupRangeBars(wholeTexts, null, upDownLayout);
        panelOnTop = true;
        if (bottomPanel != null) bottomPanel.clear();
    }

    /**
     * Run from message 10001. buildFieldList must come first, because the TCP request sends the
     * codes and fieldList it refills.
     */
    private void requestQuote() {
        buildFieldList();
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
        // The divider shows only when MarketDataCache returns a name for the matching "A." code.
        extraDivider.setVisibility(TextUtils.isEmpty(getAShareSymbol()) ? View.GONE : View.VISIBLE);
        requestDividend();
        if (smallChart != null) smallChart.requestChart(AppJumpUtil.getStockCode(), System.currentTimeMillis());
        // Existing alerts are shown at once, with false passed as the auto-refresh argument;
        // refreshMarketData passes its own value.
        if (PriceAlertHelper.alertMap != null && PriceAlertHelper.alertMap.size() != 0)
            refreshHelper.showAlert(PriceAlertHelper.alertMap, false);
        if (bottomPanel != null) bottomPanel.requestData();
    }

    /**
     * Builds the dividend URL from the string resource, the stock code with any "SZ." or "SH."
     * prefix removed, and the current language; for example "SZ.000001" becomes "000001".
     */
    private void requestDividend() {
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_ashare_personal)
                + AppJumpUtil.getStockCode().replace("SZ.", "").replace("SH.", "") + "&lang=" + SettingHelper.getLang();
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // The dividend rows are the third element of the parsed result; a result with
                // fewer than three elements leaves the list empty and shows the no-data text.
                ArrayList temp = new ListJsonParser().parseCodeNameResult(result);
                dividendList.clear();
                if (temp.size() >= 3) {
                    // Replaces the list object rather than filling it, so the clear above only
                    // matters for the case where no third element exists.
                    dividendList = (ArrayList) temp.get(2);
                }
                if (dividendList.size() != 0) {
                    hasDividend = true;
                    dividendNoData.setVisibility(View.GONE);
                    dividendLayout.setVisibility(View.VISIBLE);
                    dividendArrow.setVisibility(View.VISIBLE);
                    QuoteHelper.fillDividendRows(dividendLayout, dividendList, false, true);
                } else {
                    hasDividend = false;
                    dividendNoData.setVisibility(View.VISIBLE);
                    dividendArrow.setVisibility(View.GONE);
                    dividendLayout.setVisibility(View.GONE);
                }
            }
        }, new AppJumpUtil.RefreshErrorListener(), url, null);
    }

    /**
     * Keeps the part of the stock code after its first dot and prefixes "A.", so "SH.600000" is
     * looked up as "A.600000"; a code without a dot is used whole, since indexOf returns -1 and
     * substring(0) keeps everything.
     */
    private String getAShareSymbol() {
        return MarketDataCache.getCodeName("A." + AppJumpUtil.getStockCode().substring(AppJumpUtil.getStockCode().indexOf(".") + 1));
    }

    /**
     * Rebuilds the shared codes and fieldList from scratch on each request, so the lists always
     * hold only the current stock and the full field set.
     */
    private void buildFieldList() {
        codes.clear();
        codes.add(AppJumpUtil.getStockCode());
        fieldList.clear();
        for (String field : quoteFields) fieldList.add(field);
        ArrayList codeList = new ArrayList();
        for (String field : extraFields) codeList.add(field);
        // The extra fields go through mapCodeFields with the current codes, and what it returns is
        // appended after the plain field ids.
        fieldList.addAll(AppJumpUtil.mapCodeFields(codeList, false, codes));
    }

    /**
     * Looks up every view the updates write to. casView and posView must already be inflated,
     * because their child texts are found here; onCreateView inflates them before calling this
     * method.
     */
    private void initViews(View v) {
        // Reads two theme colors at once; index 0 is the label color and index 1 the data color,
        // matching the order of the attribute array, and the TypedArray is recycled right after.
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data});
        textColor = a.getColor(0, Color.BLACK);
        dataColor = a.getColor(1, Color.BLACK);
        a.recycle();
        initPullToRefresh(v);
        scrollView = v.findViewById(ViewIds.scrollView);
        // Posts to "quote_panel_change" only when the top state changes: scrolling from 0 to 40
        // posts false once, further scrolling posts nothing, and coming back to 0 posts true.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (scrollY == 0) {     // means is on top
                    if (!panelOnTop) {
                        panelOnTop = true;
                        LiveDataBus.getInstance().with("quote_panel_change").setValue(panelOnTop);
                    }
                }
                if (scrollY > 0) {      // means has begun to scroll
                    if (panelOnTop) {
                        panelOnTop = false;
                        LiveDataBus.getInstance().with("quote_panel_change").setValue(panelOnTop);
                    }
                }
            }
        });
        initPullToRefresh(v);
        // The scroll view is handed the swipe container only when pulling is enabled, so the two
        // don't compete for gestures otherwise.
        if (swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }
        suspendText = v.findViewById(ViewIds.suspend);
        vcmText = v.findViewById(ViewIds.vcm);
        reminderText = v.findViewById(ViewIds.reminder);
        markText = v.findViewById(ViewIds.mark_t);
        bidText = v.findViewById(ViewIds.bid_text);
        askText = v.findViewById(ViewIds.ask_text);
        markText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_rt));
        highLowLayout = v.findViewById(ViewIds.month_high);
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
        // In real-time mode an AhPremiumFragment is placed in ah_ly and kept as child, which is
        // what messages 106 and _refresh forward to.
        if (AppJumpUtil.isRealTime()) {
            AhPremiumFragment ahPremium = new AhPremiumFragment();
            child = ahPremium;
            AppJumpUtil.replaceChildFragment(this, ViewIds.ah_ly, ahPremium);
        }
        v.findViewById(ViewIds.time).setVisibility(View.GONE);
        szProfessor = v.findViewById(ViewIds.sz_professor);
        LinearLayout bidLL = v.findViewById(ViewIds.bid_ll), askLL = v.findViewById(ViewIds.ask_ll);
        topLayout = v.findViewById(ViewIds.top_ll);
        bottomLayout = v.findViewById(ViewIds.bottom_ll);
        casRefPrice = (TransTextView) casView.findViewById(ViewIds.cas_ref_price);
        casLimitPrice = (TransTextView) casView.findViewById(ViewIds.cas_limit_price);
        casImbalInfo = (TransTextView) casView.findViewById(ViewIds.cas_imbal_info);
        casImbalAmount = (TransTextView) casView.findViewById(ViewIds.cas_imbal_amount);
        posRefPrice = (TransTextView) posView.findViewById(ViewIds.pos_ref_price);
        posLimitPrice = (TransTextView) posView.findViewById(ViewIds.pos_limit_price);
        posImbalInfo = (TransTextView) posView.findViewById(ViewIds.pos_imbal_info);
        posImbalAmount = (TransTextView) posView.findViewById(ViewIds.pos_imbal_amount);
        posLimitPriceBid = (TransTextView) posView.findViewById(ViewIds.pos_limit_price_bid);
        posLimitPriceAsk = (TransTextView) posView.findViewById(ViewIds.pos_limit_price_ask);
        posLimitPriceLayout = posView.findViewById(ViewIds.pos_limit_price_layout);
        posLimitPriceBidAskLayout = posView.findViewById(ViewIds.pos_limit_price_bid_ask_layout);
        // Tapping the bid or ask row logs which side was tapped and opens price alerts, but only
        // while the current fragment is a QuoteMainFragment.
        if (AppJumpUtil.isRealTime()) {
            View.OnClickListener bidAskHandler = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                        AppJumpUtil.logEvent("Click", "Quote_Quote" + (v.getId() == ViewIds.bid_ll ? "_ClickBid" : "_ClickAsk"));
                        ((QuoteMainFragment) AppJumpUtil.currentFragment).showPriceAlert(AppJumpUtil.getStockCode());
                    }
                }
            };
            bidLL.setOnClickListener(bidAskHandler);
            askLL.setOnClickListener(bidAskHandler);
        }
        turnover = v.findViewById(ViewIds.turnover);
        volume = v.findViewById(ViewIds.volume);
        limitUp = v.findViewById(ViewIds.limit_up);
        limitDown = v.findViewById(ViewIds.limit_down);
        volumeRatio = v.findViewById(ViewIds.volume_ratio);
        order = v.findViewById(ViewIds.order);
        turnoverRatio = v.findViewById(ViewIds.tnvr);
        marketCap = v.findViewById(ViewIds.mkcap);
        peRatio = v.findViewById(ViewIds.peratio);
        boardLot = v.findViewById(ViewIds.boardlot);
        spread = v.findViewById(ViewIds.spread);
        admission = v.findViewById(ViewIds.admission);
        highLowLayout = v.findViewById(ViewIds.month_high);
        monthHigh = v.findViewById(ViewIds.mth_high);
        monthLow = v.findViewById(ViewIds.mth_low);
        week52High = v.findViewById(ViewIds.w52high);
        week52Low = v.findViewById(ViewIds.w52low);
        oneMonthChange = v.findViewById(ViewIds.onemonth_chg);
        threeMonthChange = v.findViewById(ViewIds.threemonth_chg);
        sixMonthChange = v.findViewById(ViewIds.sixmonth_chg);
        oneYearChange = v.findViewById(ViewIds.oneyear_chg);
        sma10 = v.findViewById(ViewIds.sma_10);
        sma20 = v.findViewById(ViewIds.sma_20);
        sma50 = v.findViewById(ViewIds.sma_50);
        sma250 = v.findViewById(ViewIds.sma_250);
        LinearLayout transLayout = v.findViewById(ViewIds.ashare_trans_layout);
        transLayout.setVisibility(View.VISIBLE);
        upDownLayout = v.findViewById(ViewIds.updown_ly);
        TransTextView level5TotalVolume = v.findViewById(ViewIds.whole1);
        TransTextView vcmupper = v.findViewById(ViewIds.whole2);
        TransTextView dailyLimit = v.findViewById(ViewIds.whole4);
        // The order here is the order setupRangeBars receives; whole3 is looked up in place and
        // not kept in its own field.
        wholeTexts = new TransTextView[]{level5TotalVolume, vcmupper, v.findViewById(ViewIds.whole3), dailyLimit};
        wholeVwap = v.findViewById(ViewIds.whole_vwap);
        explainButton = v.findViewById(ViewIds.explain2);
        explainButton.setVisibility(View.VISIBLE);
        // The help button toggles the levy popup on the fragment's root view rather than on the
        // tapped view.
        explainButton.setOnClickListener(view -> showHelpPopup(view));
        bottomPanel = new Top5Panel(v, null, true);

        dividendArrow = v.findViewById(ViewIds.dividend_arrow);
        AppJumpUtil.setViewSize(dividendArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
        dividendMainLayout = v.findViewById(ViewIds.dividend_main_ll);
        // A tap opens the calendar for this stock only when the last dividend response had rows.
        dividendMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasDividend) {
                    AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickDividend");
                    QuoteMainFragment m = ((QuoteMainFragment) AppJumpUtil.currentFragment);
                    // The calendar takes its code from QuoteTabFragment.stockCode, which has to be
                    // set before showCalendar runs.
                    m.calendarFragment.stockCode = QuoteTabFragment.stockCode;
                    m.showCalendar();
                }
            }
        });
        dividendNoData = v.findViewById(ViewIds.dividend_nodata);
        dividendLayout = v.findViewById(ViewIds.dividend_ll);
    }

    /**
     * The anchor argument isn't used; QuoteHelper.toggleLevyPopup gets the root view and the
     * popupWindow field.
     */
    private void showHelpPopup(View anchor) {
        QuoteHelper.toggleLevyPopup(getView(), popupWindow);
    }

    /**
     * Formats the raw fields of one quote item into display values under the same keys, plus a
     * derived "wholevwap". Only keys present in tempMap are written, so a partial update leaves
     * the other views as they were. Some values are also stored in fields for later updates. Any
     * exception, such as a non-Long value under a (Long) cast, ends the conversion at that point,
     * and keys already written stay in targetMap.
     */
    private void convertQuoteFields(Map tempMap, Map targetMap) {
        try {
            if (tempMap.containsKey("315"))
                targetMap.put("315", QuoteHelper.getTrimmedValue(tempMap));
            if (tempMap.containsKey("286"))
                targetMap.put("286", QuoteHelper.getMapValue(tempMap, "286"));
            if (tempMap.containsKey("34"))
                targetMap.put("34", tempMap.get("34") == null ? "" : StringUtil.formatFixed(tempMap.get("34"), 3));
            if (tempMap.containsKey("40"))
                targetMap.put("40", StringUtil.formatNumber(tempMap.get("40"), 3, true));
            if (tempMap.containsKey("36"))
                targetMap.put("36", StringUtil.formatPercent(tempMap.get("36"), 2, true));
            if (tempMap.containsKey("41"))
                targetMap.put("41", tempMap.get("41") == null ? "" : StringUtil.formatFixed(tempMap.get("41"), 3));
            if (tempMap.containsKey("42"))
                targetMap.put("42", tempMap.get("42") == null ? "" : StringUtil.formatFixed(tempMap.get("42"), 3));
            if (tempMap.containsKey("54"))
                targetMap.put("54", tempMap.get("54") == null ? "" : StringUtil.formatFixed(tempMap.get("54"), 3));
            if (tempMap.containsKey("49"))
                targetMap.put("49", tempMap.get("49") == null ? "" : StringUtil.formatFixed(tempMap.get("49"), 3));
            if (tempMap.containsKey("327"))
                targetMap.put("327", tempMap.get("327") == null ? "" : tempMap.get("327"));
            // The monthly and 52-week values are kept in fields as well as the map, because
            // updateUI colors the day high and low against them.
            if (tempMap.containsKey("9")) {
                targetMap.put("9", mthHigh = tempMap.get("9") == null ? "" : StringUtil.formatFixed(tempMap.get("9"), 3));
            }
            if (tempMap.containsKey("10"))
                targetMap.put("10", mthLow = tempMap.get("10") == null ? "" : StringUtil.formatFixed(tempMap.get("10"), 3));
            if (tempMap.containsKey("11"))
                targetMap.put("11", week52HighRef = tempMap.get("11") == null ? "" : StringUtil.formatFixed(tempMap.get("11"), 3));
            if (tempMap.containsKey("12"))
                targetMap.put("12", week52LowRef = tempMap.get("12") == null ? "" : StringUtil.formatFixed(tempMap.get("12"), 3));
            if (tempMap.containsKey("53"))
                targetMap.put("53", tempMap.get("53") == null ? "" : StringUtil.formatFixed(tempMap.get("53"), 3));
            if (tempMap.containsKey("52"))
                targetMap.put("52", tempMap.get("52") == null ? "" : StringUtil.formatFixed(tempMap.get("52"), 3));
            if (tempMap.containsKey("37"))
                targetMap.put("37", tempMap.get("37") == null ? "" : StringUtil.formatEnUnits((Long) tempMap.get("37"), 2));
            if (tempMap.containsKey("38"))
                targetMap.put("38", StringUtil.formatCompact((Long) tempMap.get("38"), 2));
            // Volume-weighted average price is turnover divided by volume, and it is written only
            // when both parse and volume isn't 0. For example 1,000,000 / 200,000 gives 5.0, which
            // is then formatted with precision 3.
            if (tempMap.containsKey("38") && tempMap.containsKey("37")) {
                Long turnOver = StringUtil.toLongOrNull(tempMap.get("37"));
                Long volume = StringUtil.toLongOrNull(tempMap.get("38"));

                if (turnOver != null && volume != null && volume != 0) {
                    targetMap.put("wholevwap", StringUtil.formatFixed(turnOver / (volume * 1.0), 3));
                }
            }
            if (tempMap.containsKey("43"))
                targetMap.put("43", tempMap.get("43") == null ? "" : StringUtil.formatFixed(tempMap.get("43"), 2));
            if (tempMap.containsKey("84")) {
                if (tempMap.get("84") != null)
                    issuedShares = (Long) tempMap.get("84");
                targetMap.put("84", tempMap.get("84") == null ? "" : tempMap.get("84"));
            }
            // The raw value may separate its two parts with "|" or "/", and the output swaps them.
            // "0.01|0.02" becomes "0.02/0.01" after formatting, a single "0.01" becomes "/0.01",
            // and a null value gives "".
            if (tempMap.containsKey("86")) {
                String spread = "";
                if (tempMap.get("86") != null) {
                    spread = ((String) tempMap.get("86")).replace("|", "/");
                    String[] spreads = spread.split("/");
                    if (spreads.length == 2) {
                        spread = StringUtil.formatFixed(spreads[1], 3) + "/" + StringUtil.formatFixed(spreads[0], 3);
                    } else if (spreads.length == 1) {
                        spread = "/" + StringUtil.formatFixed(spreads[0], 3);
                    }
                }
                targetMap.put("86", spread);
            }
            if (tempMap.containsKey("5"))
                targetMap.put("5", tempMap.get("5") == null ? "" : StringUtil.formatFixed(tempMap.get("5"), 3));
            if (tempMap.containsKey("6"))
                targetMap.put("6", tempMap.get("6") == null ? "" : StringUtil.formatFixed(tempMap.get("6"), 3));
            if (tempMap.containsKey("7"))
                targetMap.put("7", tempMap.get("7") == null ? "" : StringUtil.formatFixed(tempMap.get("7"), 3));
            if (tempMap.containsKey("8"))
                targetMap.put("8", tempMap.get("8") == null ? "" : StringUtil.formatFixed(tempMap.get("8"), 3));
            if (tempMap.containsKey("237"))
                targetMap.put("237", tempMap.get("237") == null ? "" : StringUtil.formatFixed(tempMap.get("237"), 2) + "%");
            if (tempMap.containsKey("323"))
                targetMap.put("323", tempMap.get("323") == null ? "" : StringUtil.formatFixed(tempMap.get("323"), 2) + "%");
            if (tempMap.containsKey("238"))
                targetMap.put("238", tempMap.get("238") == null ? "" : StringUtil.formatFixed(tempMap.get("238"), 2) + "%");
            if (tempMap.containsKey("239"))
                targetMap.put("239", tempMap.get("239") == null ? "" : StringUtil.formatFixed(tempMap.get("239"), 2) + "%");
            if (tempMap.containsKey("325"))
                targetMap.put("325", tempMap.get("325") == null ? "" : StringUtil.formatFixed(tempMap.get("325"), 3));
            if (tempMap.containsKey("326"))
                targetMap.put("326", tempMap.get("326") == null ? "" : StringUtil.formatFixed(tempMap.get("326"), 3));
            if (tempMap.containsKey("59"))
                targetMap.put("59", tempMap.get("59") == null ? "" : StringUtil.formatFixed(tempMap.get("59"), 3));
            // Only a RatioCalculator instance is converted; anything else leaves the key out, so
            // the order text keeps its last value.
            if (tempMap.containsKey("OrderRatioAH") && tempMap.get("OrderRatioAH") != null && tempMap.get("OrderRatioAH") instanceof RatioCalculator)
                targetMap.put("OrderRatioAH", StringUtil.formatDecimal(((RatioCalculator) tempMap.get("OrderRatioAH")).getRatio(), 3, true));

            // The close of the PriceBar is scaled by 100 and given a percent sign, so 0.0123
            // becomes 1.23 before formatting.
            if (tempMap.containsKey("324S1") && tempMap.get("324S1") != null && tempMap.get("324S1") instanceof PriceBar)
                targetMap.put("324S1", StringUtil.formatFixed(((PriceBar) tempMap.get("324S1")).getClose() * 100.0, 3) + "%");

            if (tempMap.containsKey("18"))
                targetMap.put("18", tempMap.get("18") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(tempMap.get("18")), 2));
            // Field 88 is passed on as a PriceMetrics object, or as null when it has another type,
            // and updateUI feeds it to the range bars.
            if (tempMap.containsKey("88"))
                targetMap.put("88", tempMap.get("88") == null || !(tempMap.get("88") instanceof PriceMetrics) ? null : (PriceMetrics) tempMap.get("88"));
            // ahFlag must be read before the block below, because that block is gated on the value
            // just stored, or on the last one stored when this update lacks field 525.
            if (tempMap.containsKey("525"))
                targetMap.put("525", ahFlag = QuoteHelper.getMapValue(tempMap, "525"));
            // The pre-open prices and the imbalance fields are taken only while ahFlag is
            // non-blank. They are stored in fields so that updateUI can rebuild the full
            // limit-price text from a partial update.
            if (!StringUtil.isBlank(ahFlag)) {
                if (tempMap.containsKey("526"))
                    targetMap.put("526", StringUtil.formatPrice(tempMap.get("526"), 3));
                if (tempMap.containsKey("528"))
                    targetMap.put("528", posBidPrice1 = StringUtil.formatPrice(tempMap.get("528"), 3));
                if (tempMap.containsKey("527"))
                    targetMap.put("527", posBidPrice2 = StringUtil.formatPrice(tempMap.get("527"), 3));
                if (tempMap.containsKey("530"))
                    targetMap.put("530", posAskPrice1 = StringUtil.formatPrice(tempMap.get("530"), 3));
                if (tempMap.containsKey("529"))
                    targetMap.put("529", posAskPrice2 = StringUtil.formatPrice(tempMap.get("529"), 3));
                if (tempMap.containsKey("427"))
                    targetMap.put("427", imbalSide = QuoteHelper.getMapValue(tempMap, "427"));
                if (tempMap.containsKey("428"))
                    targetMap.put("428", imbalValue = tempMap.get("428") == null ? "" : StringUtil.formatEnUnits((Long) tempMap.get("428"), 2));
            }
            if (tempMap.containsKey("422") && tempMap.get("422") != null && tempMap.get("422") instanceof IntervalSeries)
                targetMap.put("422", ((IntervalSeries) tempMap.get("422")));
            // As with ahFlag, casStatus is updated before the block it controls, and it keeps its
            // value across updates that don't carry field 435.
            if (tempMap.containsKey("435")) {
                targetMap.put("435", casStatus = QuoteHelper.getMapValue(tempMap, "435"));
            }
            // When both flags are set, fields 427 and 428 are converted twice and the results here
            // overwrite the earlier ones; 428 is read through toLongOrNull here instead of a cast.
            if (!StringUtil.isBlank(casStatus)) {
                if (tempMap.containsKey("424"))
                    targetMap.put("424", tempMap.get("424") == null ? "" : StringUtil.formatFixed(tempMap.get("424"), 3));
                if (tempMap.containsKey("425"))
                    targetMap.put("425", casLimitAsk = tempMap.get("425") == null ? "" : StringUtil.formatFixed(tempMap.get("425"), 3));
                if (tempMap.containsKey("426"))
                    targetMap.put("426", casLimitBid = tempMap.get("426") == null ? "" : StringUtil.formatFixed(tempMap.get("426"), 3));
                if (tempMap.containsKey("427"))
                    targetMap.put("427", imbalSide = QuoteHelper.getMapValue(tempMap, "427"));
                if (tempMap.containsKey("428"))
                    targetMap.put("428", imbalValue = tempMap.get("428") != null ? StringUtil.formatEnUnits(StringUtil.toLongOrNull(tempMap.get("428")), 2) : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the formatted map onto the views, key by key, so only the fields present in this
     * update change. It also keeps extraData in step and moves the auction panels in and out of
     * topLayout. A failure partway stops the rest of the drawing for that update.
     */
    private void updateUI(HashMap dataMap) {
        try {
            if (smallChart != null)
                smallChart.updateUI(dataMap);
            if (dataMap.containsKey("315")) {
                String event = QuoteHelper.getMapValue(dataMap, "315");
                extraData.put("A_EVENT", event);
                // setTextTag reports whether the reminder is shown; the tap handler is attached
                // only then and removed otherwise, so a hidden reminder can't keep an old handler.
                boolean show = AppJumpUtil.setTextTag(false, event, reminderText, false);
                if (show) {
                    reminderText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickReminder");
                            QuoteTabFragment parent = (QuoteTabFragment) getParentFragment();
                            Objects.requireNonNull(parent);
                            // A tap switches the parent QuoteTabFragment to tab type 5.
                            parent.selectTabForType(5, 0);
                        }
                    });
                } else {
                    reminderText.setOnClickListener(null);
                }
            }
            if (dataMap.containsKey("286")) {
                String suSpend = QuoteHelper.getMapValue(dataMap, "286");
                extraData.put("SUSPEND", suSpend);
                AppJumpUtil.setSuspendTag(suSpend, suspendText);
            }
            if (dataMap.containsKey("34")) {
                String newPrice = QuoteHelper.getMapValue(dataMap, "34");
                String oldPrice = nominal.getText();
                // The price cell flashes only on a real change: the first price after a clear,
                // when the text is still "", doesn't flash.
                if (!"".equals(oldPrice) && !oldPrice.equals(newPrice)) {
                    WatchlistStore.flashBackground(nominal);
                }
                nominal.setText(newPrice);
                if (!TextUtils.isEmpty(newPrice)) {
                    try {
                        double price = Double.valueOf(newPrice);
                        // Admission is the issued share count times the new price with precision
                        // 0; for example 1,000,000 shares at 2.5 give 2,500,000. A price that
                        // doesn't parse is logged and skipped.
                        admission.setText(StringUtil.formatFixed(Double.valueOf(issuedShares * price), 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (dataMap.containsKey("40")) {
                String priceChange = QuoteHelper.getMapValue(dataMap, "40");
                change.setText(priceChange);
                // One style lookup colors the price, the change and the percentage alike, and sets
                // the arrow's drawable and visibility.
                changeStyle = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, priceChange);
                nominal.setTextColor((Integer) changeStyle[0]);
                change.setTextColor((Integer) changeStyle[0]);
                changePre.setTextColor((Integer) changeStyle[0]);
                AppJumpUtil.setViewSize(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                Drawable arrowDrawable = (Drawable) changeStyle[1];
                arrow.setImageDrawable(arrowDrawable);
                arrow.setVisibility((Integer) changeStyle[2]);
            }
            if (dataMap.containsKey("36")) {
                changePre.setText(QuoteHelper.getMapValue(dataMap, "36"));
            }
            if (dataMap.containsKey("54")) {
                open.setText(QuoteHelper.getMapValue(dataMap, "54"));
            }
            if (dataMap.containsKey("41")) {
                highPrice = QuoteHelper.getMapValue(dataMap, "41");
                high.setText(highPrice);
                AppJumpUtil.applyHighLowColor(true, highText, high, highPrice, week52HighRef, mthHigh, textColor, dataColor);
            }
            if (dataMap.containsKey("42")) {
                lowPrice = QuoteHelper.getMapValue(dataMap, "42");
                low.setText(lowPrice);
                AppJumpUtil.applyHighLowColor(false, lowText, low, lowPrice, week52LowRef, mthLow, textColor, dataColor);
            }
            // The high/low layout and the HIGH_LOW flag are refreshed whenever either end changes,
            // using the stored highPrice and lowPrice for the end this update lacks.
            if (dataMap.containsKey("41") || dataMap.containsKey("42")) {
                extraData.put("HIGH_LOW", new Object[]{dataMap.get("41"), dataMap.get("42"), week52HighRef, week52LowRef, mthHigh, mthLow});
                AppJumpUtil.fillPorLayout(highPrice, lowPrice, week52HighRef, week52LowRef, mthHigh, mthLow, highLowLayout);
            }
            if (dataMap.containsKey("49")) {
                close.setText(QuoteHelper.getMapValue(dataMap, "49"));
                if (smallChart != null)
                    smallChart.setPrevClose(QuoteHelper.getMapValue(dataMap, "49"));
            }
            if (dataMap.containsKey("9"))
                monthHigh.setText(QuoteHelper.getMapValue(dataMap, "9"));
            if (dataMap.containsKey("10"))
                monthLow.setText(QuoteHelper.getMapValue(dataMap, "10"));
            if (dataMap.containsKey("11"))
                week52High.setText(QuoteHelper.getMapValue(dataMap, "11"));
            if (dataMap.containsKey("12"))
                week52Low.setText(QuoteHelper.getMapValue(dataMap, "12"));
            // This runs after the change block, so when both fields arrive together the icon from
            // field 327 replaces the style arrow.
            if (dataMap.containsKey("327"))
                EventQuoteHelper.loadUpDownIcon(QuoteHelper.getMapValue(dataMap, "327"), arrow);
            if (dataMap.containsKey("53"))
                bid.setText(QuoteHelper.getMapValue(dataMap, "53"));
            if (dataMap.containsKey("52"))
                ask.setText(QuoteHelper.getMapValue(dataMap, "52"));
            if (dataMap.containsKey("37"))
                turnover.setText(QuoteHelper.getMapValue(dataMap, "37"));
            if (dataMap.containsKey("38"))
                volume.setText(QuoteHelper.getMapValue(dataMap, "38"));
            if (dataMap.containsKey("43"))
                peRatio.setText(QuoteHelper.getMapValue(dataMap, "43"));
            if (dataMap.containsKey("84"))
                boardLot.setText(QuoteHelper.getMapValue(dataMap, "84"));
            if (dataMap.containsKey("86"))
                spread.setText(QuoteHelper.getMapValue(dataMap, "86"));
            if (dataMap.containsKey("5"))
                sma10.setText(QuoteHelper.getMapValue(dataMap, "5"));
            if (dataMap.containsKey("6"))
                sma20.setText(QuoteHelper.getMapValue(dataMap, "6"));
            if (dataMap.containsKey("7"))
                sma50.setText(QuoteHelper.getMapValue(dataMap, "7"));
            if (dataMap.containsKey("8"))
                sma250.setText(QuoteHelper.getMapValue(dataMap, "8"));
            if (dataMap.containsKey("237"))
                oneMonthChange.setText(QuoteHelper.getMapValue(dataMap, "237"));
            if (dataMap.containsKey("323"))
                threeMonthChange.setText(QuoteHelper.getMapValue(dataMap, "323"));
            if (dataMap.containsKey("238"))
                sixMonthChange.setText(QuoteHelper.getMapValue(dataMap, "238"));
            if (dataMap.containsKey("239"))
                oneYearChange.setText(QuoteHelper.getMapValue(dataMap, "239"));
            if (dataMap.containsKey("325"))
                limitUp.setText(QuoteHelper.getMapValue(dataMap, "325"));
            if (dataMap.containsKey("326"))
                limitDown.setText(QuoteHelper.getMapValue(dataMap, "326"));
            if (dataMap.containsKey("59"))
                volumeRatio.setText(QuoteHelper.getMapValue(dataMap, "59"));
            if (dataMap.containsKey("OrderRatioAH"))
                order.setText(QuoteHelper.getMapValue(dataMap, "OrderRatioAH"));
            if (dataMap.containsKey("324S1"))
                turnoverRatio.setText(QuoteHelper.getMapValue(dataMap, "324S1"));
            if (dataMap.containsKey("18"))
                marketCap.setText(QuoteHelper.getMapValue(dataMap, "18"));
            if (dataMap.containsKey("88")) {
                PriceMetrics priceMetric = dataMap.get("88") == null || !(dataMap.get("88") instanceof PriceMetrics) ? null : (PriceMetrics) dataMap.get("88");
                QuoteHelper.setupRangeBars(wholeTexts, priceMetric, upDownLayout);
            }
            if (dataMap.containsKey("wholevwap"))
                wholeVwap.setText(QuoteHelper.getMapValue(dataMap, "wholevwap"));

            // The interval series fills topLayout and bottomLayout, records whether it has an
            // indicator as VCM, and updates the VCM label.
            if (dataMap.containsKey("422") && dataMap.get("422") != null && dataMap.get("422") instanceof IntervalSeries) {
                IntervalSeries intervalSeries = ((IntervalSeries) dataMap.get("422"));
                QuoteHelper.fillIntervals(intervalSeries, topLayout, bottomLayout);
                extraData.put("VCM", intervalSeries.hasIndicator());
                AppJumpUtil.setVcmLabel(vcmText, intervalSeries.hasIndicator(), false);
                AppJumpUtil.hideFourViews(suspendText, null, null, vcmText);
            }
            String bidPrice, askPrice;
            // The pre-open panel is shown only when ahFlag is "1". Any other value seen in this
            // update takes posView out of topLayout, while updates without field 525 leave the
            // panel as it is.
            if (!StringUtil.isBlank(ahFlag) && "1".equals(ahFlag)) {
                if (dataMap.containsKey("526")) {
                    if (!TextUtils.isEmpty(QuoteHelper.getMapValue(dataMap, "526"))) {
                        posRefPrice.setText(QuoteHelper.getMapValue(dataMap, "526"));
                    } else {
                        posRefPrice.setText("- -");
                    }
                }
                // With neither the second bid nor the first ask price known, one combined limit
                // text pairs the first bid with the second ask and the reference price aligns
                // left. Otherwise separate bid and ask texts are shown and the reference price
                // aligns right.
                if (TextUtils.isEmpty(posBidPrice2) && TextUtils.isEmpty(posAskPrice1)) {
                    posLimitPriceBidAskLayout.setVisibility(View.GONE);
                    posLimitPriceLayout.setVisibility(View.VISIBLE);

                    bidPrice = AppJumpUtil.formatPairWithDefault(posBidPrice1, posAskPrice2, 1);

                    posLimitPrice.setText(bidPrice);
                    posRefPrice.alignLeftVCenter();
                    posRefPrice.requestLayout();
                } else {
                    posLimitPriceLayout.setVisibility(View.GONE);
                    posLimitPriceBidAskLayout.setVisibility(View.VISIBLE);

                    bidPrice = AppJumpUtil.formatPairWithDefault(posBidPrice1, posBidPrice2, 2);
                    askPrice = AppJumpUtil.formatPairWithDefault(posAskPrice1, posAskPrice2, 2);

                    posLimitPriceBid.setText(bidPrice);
                    posLimitPriceAsk.setText(askPrice);
                    posRefPrice.alignRightVCenter();
                    posRefPrice.requestLayout();

                }

                if (dataMap.containsKey("427")) {
                    // An imbalance value of "-1.00" blanks both texts: the label empties and the
                    // amount shows "- -".
                    if (!TextUtils.isEmpty(imbalValue) && "-1.00".equals(imbalValue)) {
                        setImbalanceText(posImbalInfo, posImbalAmount, "", "");
                    } else {
                        setImbalanceText(posImbalInfo, posImbalAmount);
                    }
                }
                if (dataMap.containsKey("428")) {
                    if (!TextUtils.isEmpty(imbalValue) && "-1.00".equals(imbalValue)) {
                        setImbalanceText(posImbalInfo, posImbalAmount, "", "");
                    } else {
                        setImbalanceText(posImbalInfo, posImbalAmount);
                    }
                }
                // Adding clears topLayout first, so posView and casView never sit there together;
                // whichever block adds its panel last in an update is the one left.
                if (posView.getParent() == null) {
                    topLayout.removeAllViews();
                    topLayout.addView(posView);
                }
            } else if (dataMap.containsKey("525")) {
                if (posView.getParent() != null) {
                    topLayout.removeView(posView);
                }
            }
            // POS is written on every update, not only when field 525 arrives, so it always
            // matches the current flag.
            boolean existPos = (!StringUtil.isBlank(ahFlag) && "1".equals(ahFlag));
            extraData.put("POS", existPos);
            // The closing-auction panel follows the same rules as the pre-open panel, keyed on
            // casStatus and field 435, and it is shown for any non-blank status.
            if (!StringUtil.isBlank(casStatus)) {
                if (dataMap.containsKey("424")) {
                    if (!TextUtils.isEmpty(QuoteHelper.getMapValue(dataMap, "424"))) {
                        casRefPrice.setText(QuoteHelper.getMapValue(dataMap, "424"));
                    } else {
                        casRefPrice.setText("- -");
                    }
                }

                if (dataMap.containsKey("426") || dataMap.containsKey("425")) {
                    // The limit text is rebuilt from both stored limits whenever either one
                    // changes.
                    casLimitPrice.setText(AppJumpUtil.formatPairText(casLimitBid, casLimitAsk));
                }

                if (dataMap.containsKey("427")) {
                    if (!TextUtils.isEmpty(imbalValue) && "-1.00".equals(imbalValue)) {
                        setImbalanceText(casImbalInfo, casImbalAmount, "", "");
                    } else {
                        setImbalanceText(casImbalInfo, casImbalAmount);
                    }
                }

                // The imbalance amount is shown only while casStatus is "1"; for other statuses
                // the stored side is shown with an empty value, which always gives "- -".
                if ("1".equals(casStatus)) {
                    if (dataMap.containsKey("428")) {
                        if (!TextUtils.isEmpty(imbalValue) && "-1.00".equals(imbalValue)) {
                            setImbalanceText(casImbalInfo, casImbalAmount, "", "");
                        } else {
                            setImbalanceText(casImbalInfo, casImbalAmount);
                        }
                    }
                } else {
                    setImbalanceText(casImbalInfo, casImbalAmount, imbalSide, "");
                }
                if (casView.getParent() == null) {
                    topLayout.removeAllViews();
                    topLayout.addView(casView);
                }
            } else if (dataMap.containsKey("435")) {
                if (casView.getParent() != null) {
                    topLayout.removeView(casView);
                }
            }
            boolean cas = (!StringUtil.isBlank(casStatus) && "1".equals(casStatus));
            extraData.put("CAS", cas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the texts and colors currently on screen into a QuoteInfo, creating one when none is
     * passed. Because it reads views and not maps, the values match what the last updateUI drew.
     * The QuoteInfo fields serve as slots in order: time gets the price text, date the change,
     * high the percentage, and so on.
     */
    public QuoteInfo getPriceData(QuoteInfo info) {
        if (info == null) info = new QuoteInfo();
        info.time = nominal.getText();
        info.date = change.getText();
        info.high = changePre.getText();
        info.low = high.getText();
        info.flag = high.getTextColor();
        info.open = low.getText();
        info.count = low.getTextColor();
        info.close = open.getText();
        info.prevClose = close.getText();
        info.turnover = closeText.getText();
        info.bid = bid.getText();
        info.ask = ask.getText();
        // index and size are both fixed at 8.
        info.index = 8;
        info.size = 8;
        info.values = changeStyle;
        info.tags = extraData;
        if (smallChart != null) info.range = smallChart.getSnapshot();
        return info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both auction layouts are inflated here without a parent, so that updateUI can add them
        // to topLayout when a flag turns them on and remove them when it turns them off.
        View v = inflater.inflate(LayoutRes.com_talrotia_quote_ashare_main, null);
        casView = inflater.inflate(LayoutRes.com_talrotia_quote_cas, null);
        posView = inflater.inflate(LayoutRes.com_talrotia_quote_pos, null);
        refreshHelper = new PriceAlertBar(v);
        // The chart is set up with the "I5A" field, which handleQuoteStruct also maps for the
        // chart code; the last argument is true only when SettingHelper.updateType is 1.
        smallChart = new QuoteSmallChartStruct(v.findViewById(ViewIds.layer_chart), "I5A", QuoteSmallChartStruct.SmallChartType.ASHARE, SettingHelper.updateType == 1);
        initViews(v);
        return createView(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top so the caller can handle the tap itself; otherwise
        // it scrolls up smoothly and reports that it did.
        if (scrollView.getScrollY() == 0) return false;
        scrollView.smoothScrollTo(0, 0);
        return true;
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // 101 empties the page for a new stock, 106 makes the child re-request, and 10001 starts a
        // fresh request with an empty extraData and no change style.
        switch (msg.what) {
            case 101:
                clearQuote();
                scrollView.scrollTo(0, 0);
                break;
            case 106:
                if (child != null) child.performRequest();
                break;
            case 10001:
                extraData = new HashMap();
                changeStyle = null;
                requestQuote();
                break;
        }
    }

    @Override
    public void _refresh(List quoteList) {
        super._refresh(quoteList);
        // Quote lists are forwarded to the real-time child when there is one.
        if (child != null) {
            child._refresh(quoteList);
        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap quoteItemMaptemp) {
        String code = item.getCode();
        Map c = item.getFields();
        // Only the item for the current stock is formatted and marks the page for refresh; items
        // for other codes still reach the chart below.
        if (!TextUtils.isEmpty(code)) {
            if (code.equals(AppJumpUtil.getStockCode())) {
                isNeedRefresh = true;
                convertQuoteFields(c, quoteItemMaptemp);
            }
        }

        if (smallChart != null && !TextUtils.isEmpty(smallChart.getChartCode())) {
            // When no code is mapped yet, the chart code is mapped with "I5A" through
            // mapCodeFields; the returned list isn't used here.
            if (RefreshContentFragment.codeFieldMapping.isEmpty()) {
                // Map the intraday chart code while no other code is mapped
                String chaintradayCode = smallChart.getChartCode();
                ArrayList<String> codes = new ArrayList<>(1);
                ArrayList<String> fields = new ArrayList<>(1);
                codes.add(chaintradayCode);
                fields.add("I5A");

                AppJumpUtil.mapCodeFields(fields, false, codes);
            }
        }
        if (smallChart != null) {
            smallChart.mapFields(c, quoteItemMaptemp);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible turns the orientation listener on, logs the screen and posts 106 so the
        // child refreshes; becoming hidden turns the listener off.
        if (isVisibleToUser) {
            AppJumpUtil.getOrientationEventListener().enable();
            AppJumpUtil.logScreen("Quote_Quote");
            mHandler.sendEmptyMessage(106);
        } else {
            AppJumpUtil.getOrientationEventListener().disable();
        }
    }

    @Override
    public void sendRequest() {
        // Posting 10001 makes the request run inside _refreshUI on the handler instead of in the
        // caller.
        mHandler.sendEmptyMessage(10001);
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // The current code and field lists are sent through the non-TCP call before codes is
        // cleared, so this has to happen before the clear; buildFieldList refills codes on the
        // next request.
        RequestCommand.sendQuoteLists(codes, fieldList);
        codes.clear();
        if (smallChart != null && !TextUtils.isEmpty(smallChart.getChartCode()))
            smallChart.removeRequest(smallChart.getChartCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        AppJumpUtil.getOrientationEventListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation listener comes back only if the page is still visible, which mirrors
        // what setUserVisibleHint does.
        if (isVisible) {
            AppJumpUtil.getOrientationEventListener().enable();
        }
    }

    @Override
    public void handleUI(HashMap mapTemp) {
        updateUI(mapTemp);
    }

    /**
     * Shows the current price alerts, passing the caller's auto-refresh flag; nothing happens
     * before onCreateView has built refreshHelper.
     */
    public void refreshMarketData(boolean autoRefresh) {
        if (refreshHelper != null) {
            refreshHelper.showAlert(PriceAlertHelper.alertMap, autoRefresh);
        }
    }
}
