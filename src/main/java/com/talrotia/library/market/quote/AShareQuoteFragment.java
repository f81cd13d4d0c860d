/*
 * Shows the quote page for one A-share code. A request is built for the current code, and each
 * incoming data batch is filtered and formatted on a background executor. The formatted values are
 * then applied to the views on the handler's thread. Handler messages set the order: 10001 picks
 * the realtime or delayed source and sends the request, 102 carries a formatted map into
 * updateQuote, 101 clears the page and 106 asks the child fragment to send its own request.
 * convertFields and updateQuote share state through fields such as the reference high/low texts
 * and the CAS and POS flags and prices, and both are synchronized on the fragment. quoteStateMap
 * collects state for the event popup, which is rebuilt when that state changes.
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

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.industry.EventQuoteHelper;
import app.marketdata.MarketDataCache;
import app.model.IntervalSeries;
import app.model.PriceBar;
import app.model.RatioCalculator;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.struct.DataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the views, the per-code state and the popup for one quote code. quoteCode and quoteType
 * are set in onCreate from the arguments, and the work is driven through the inherited handler,
 * request lists and refresh fields.
 */
public class AShareQuoteFragment extends PlaceholderFragment {

    /**
     * Names added to the inherited field list on every request, after that list is cleared. Both
     * names also have their own branches in convertFields.
     */
    private String[] fieldNames = new String[]{
            "324S1", "OrderRatioAH"
    };

    private ArrayList pendingItems = new ArrayList<>();

    private TransTextView suspendText, vcmText, reminderText, markText, dlBidText, dlAskText,
            nominalText, changeText, changePreText, highPriceText, lowPriceText, bidText, askText,
            highText,lowText,openText, closeText, turnoverText, volumeText, szProfessorText,
            limitUpText, limitDownText,volumeRatioText, orderText, tnvrText, mkcapText, peratioText,
            boardlotText, spreadText, mthHighText, mthLowText,w52HighText, w52LowText, admissionText,
            oneMonthChgText, threeMonthChgText, sixMonthChgText, oneYearChgText,
            sma10Text, sma20Text, sma50Text, sma250Text, timeText,closeLabelText,
            casRefPriceText, casLimitPriceText,
            posRefPriceText, posLimitText,posImbalanceInfoText,posImbalanceAmountText,
            posBidText, posAskText,casImbalanceInfoText, casImbalanceAmountText;
    private LinearLayout monthHighLayout, topLayout, bottomLayout;
    private View extraDivider;
    private ImageView arrowImage;
    /**
     * Market type from onCreate. The value 102 selects the realtime URL key, label and SH time
     * code; any other value selects the delayed ones.
     */
    public int quoteType;
    /**
     * tipTime holds the market code picked in onCodesUpdate and is copied into QuoteInfo.remark.
     */
    private String quoteCode, tipTime;
    /**
     * Taken from field 84 in convertFields and multiplied by the nominal price in updateQuote to
     * fill admissionText. It keeps its last non-null value.
     */
    private long shareCapital;
    private View overlayView, rootView;
    /**
     * quoteStateMap gathers popup state under A_EVENT, SUSPEND, HIGH_LOW, VCM, POS and CAS, and is
     * replaced by a new map on message 10001. quoteMap is the last bus map whose code matched
     * quoteCode.
     */
    private Map quoteStateMap, quoteMap;
    private MyScrollView scrollView;
    private View posLayout, posLimitLayout, posBidAskLayout;
    /**
     * Theme colours read in initViews, black when an attribute is missing. They are used for the
     * high/low labels.
     */
    private int dataTextColor, dataColor;
    private QuoteHeaderPanel quoteHelper;
    /**
     * True while the scroll position is within RevampUtils.itemSizePx of the top. It changes only
     * when that threshold is crossed, so setTopPanelState is called once per crossing rather than
     * on every scroll event.
     */
    public boolean isFirstFlag = true;
    private QuoteEventTypePopup popupWindow;
    /**
     * Set by QuoteRefreshTask when a batch produced at least one formatted value, and cleared
     * after the 102 message is posted.
     */
    private boolean hasData;
    private QuoteContainerFragment parentHost;
    private View casLayout;
    private QuoteSmallChartStruct smallChartStruct;
    /**
     * Key inserted into the quote URL resource. It is empty until message 10001 sets it to the
     * realtime or delayed content key.
     */
    private String requestUrlBase = "";
    /**
     * CAS values kept between batches: convertFields writes them and updateQuote reads them, so a
     * batch that carries only one price can still be shown alongside values from earlier batches.
     * resetViews clears casFlag but not the other CAS texts.
     */
    private String casFlag;
    private String casImbalanceFlag;
    private String casMatchQty;
    private String casMatchPrice;
    private String casImbalanceStatus;
    /**
     * POS values kept between batches in the same way. posFlag is cleared by resetViews, while the
     * stored limit texts stay until new values arrive.
     */
    private String posFlag;
    private String posMinText;
    private String posLimitBidText;
    private String posLimitAskText;
    private String posStopText;
    private long lastUpdateTime = -1L;
    /**
     * Listens on the quote code/type bus key. A map whose code entry equals quoteCode replaces
     * quoteMap, redraws the access icons and refreshes an open popup.
     */
    private Observer dataBusObserver = new Observer() {
        @Override
        public void onChanged(Object value) {

            Map map=(Map)value;
            if(map!=null){
                // Appending "" turns a null or missing entry into the text "null" instead of
                // throwing, so the equality test below handles maps without a code.
                String code=map.get("code")+"";
                if(!TextUtils.isEmpty(code) && code.equals(quoteCode)){
                    quoteMap = map;
                    if(quoteHelper!=null){
                        quoteHelper.bindAccessIcons(quoteMap,quoteType);
                        refreshPopupWindow();
                    }
                }
            }
        }
    };
    /**
     * Result of getPriceDisplayStyle for the last change text. Index 0 is read as the colour int,
     * 1 as the arrow drawable and 2 as the arrow visibility. It is null after 10001 until field 40
     * arrives.
     */
    private Object[] changeInfo;
    /**
     * Formatted texts of fields 9, 10, 11 and 12, written by convertFields and passed to
     * applyHighLowColor and fillPorLayout. They keep values from earlier batches when a batch
     * omits those fields.
     */
    String prevHighText, prevLowText, highCompareText, lowCompareText;
    /**
     * Shared by the event, type-icon and access views. It logs which view was tapped, then shows
     * the same popup with the current popup state.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()== ViewIds.event_ly){
                AppJumpUtil.logEvent("Click","NewQuote_Quote_ClickEventIcon");
            }else if(v.getId()== ViewIds.type_icons_layout) {
                AppJumpUtil.logEvent("Click","NewQuote_Quote_ClickTypeIcon");
            }else if(v.getId()== ViewIds.access_iv){
                AppJumpUtil.logEvent("Click","NewQuote_Quote_ClickAccessIcon");
            }
            // The popup is created on the first tap and reused afterwards, so refreshPopupWindow
            // can update it while it is on screen.
            if (popupWindow == null){
                popupWindow = new QuoteEventTypePopup(AppJumpUtil.currentActivity);
            }
            // The popup's top height is the screen y of overlayView (location[1]). For example, an
            // overlay 300 px down the screen gives a top height of 300.
            int[] location = new int[2];
            overlayView.getLocationOnScreen(location);
            popupWindow.setTopHeight(location[1]);
            popupWindow.setEventData(buildParams());
            popupWindow.showAsDropDown(rootView);
        }
    };

    /**
     * Fills an imbalance flag/amount pair of views. Flag and status default to casImbalanceFlag
     * and casImbalanceStatus, with null read as empty. Extra arguments replace the flag with the
     * first and the status with the second. Only N, B and S produce a flag text; any other flag
     * blanks it and forces the amount to "- -". So ("", "") shows a blank flag and "- -", while
     * (casImbalanceFlag, "") keeps the flag text but still shows "- -" because the status is
     * empty.
     */
    private void setImbalanceTexts(TransTextView tvFlag, TransTextView tvAmount, String... overrideFlag){
        String flag = (casImbalanceFlag == null) ? "" : casImbalanceFlag;
        String status = (casImbalanceStatus == null) ? "" : casImbalanceStatus;
        // When no extra arguments are given, Java passes an empty array, so the stored field
        // values are used.
        if(overrideFlag != null && overrideFlag.length > 0){
            flag = overrideFlag[0] == null ? "" : overrideFlag[0];
            if(overrideFlag.length > 1){
                status = overrideFlag[1] == null ? "" : overrideFlag[1];
            }
        }
        // b records that the flag was not one of the three known values.
        boolean b;
        // set flag string
        if("N".equals(flag)){
            tvFlag.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_n));
            b = false;
        }else if("B".equals(flag)){
            tvFlag.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_b));
            b = false;
        }else if("S".equals(flag)){
            tvFlag.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_s));
            b = false;
        }else {
            tvFlag.setText("");
            b = true;
        }
        // set color
        int j = QuoteHelper.getBuySellColor(flag);
        tvFlag.setTextColor(j);
        tvAmount.setTextColor(j);

        // set amount text
        if(!TextUtils.isEmpty(status) && !b){
            tvAmount.setText(status);
        }else{
            tvAmount.setText("- -");
        }
    }

    /**
     * Returns the page to its empty state for message 101. It clears the small chart, hides the
     * status views, empties the value texts and removes dynamic children from the interval and
     * month layouts. It also drops the CAS and POS flags, so those sections reappear only after a
     * batch sets fields 435 or 525 again.
     */
    private void resetViews() {
        if (smallChartStruct != null) {
            smallChartStruct.clear();
        }

        // monthHighLayout is both hidden here and emptied below.
        View[] containerViews = new View[]{arrowImage, suspendText, vcmText, reminderText, monthHighLayout};
        for (View tv : containerViews) {
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
        TransTextView[] values = new TransTextView[]{
                suspendText, reminderText, nominalText, changeText, changePreText, highPriceText, lowPriceText, openText, closeText,
                bidText, askText, turnoverText, volumeText, boardlotText, limitUpText,limitDownText,
                volumeRatioText,orderText, tnvrText, mkcapText, peratioText, mthHighText, mthLowText, w52HighText, w52LowText,
                spreadText, admissionText, oneMonthChgText, threeMonthChgText, sixMonthChgText, oneYearChgText,
                sma10Text, sma20Text, sma50Text, sma250Text, timeText
        };
        for (TransTextView tv : values) {
            if (tv != null) {
                tv.setText("");
            }
        }

        // Removing the children of topLayout also detaches casLayout and posLayout. Their
        // getParent() then returns null, so updateQuote re-attaches them once their flags return.
        LinearLayout[] layouts = new LinearLayout[]{monthHighLayout, topLayout, bottomLayout};
        for (LinearLayout layout : layouts) {
            if (layout != null) {
                layout.removeAllViews();
            }
        }

        casFlag = null;
        posFlag = null;

        // The high and low labels go back to their short texts in the plain data colour, undoing
        // any colouring from applyHighLowColor.
        AppJumpUtil.setTextWithColor(highText, StringRes2.com_talrotia_fid_high_short, dataTextColor);
        AppJumpUtil.setTextWithColor(lowText, StringRes2.com_talrotia_fid_low_short, dataTextColor);
        // If the page had been scrolled past the threshold, the top panel is restored to its
        // top-of-page state. The scroll view itself is moved back by the 101 handler.
        if (!isFirstFlag) {
            isFirstFlag = true;
            RevampUtils.setTopPanelState(0, true);
        }
    }

    /**
     * Builds the field request, registers the time callback with the quote URL for quoteCode,
     * shows the divider when the code has a cached name, and asks the small chart for fresh data.
     * It depends on requestUrlBase, which message 10001 sets just before calling it.
     */
    private void requestQuote() {
        prepareRequest();
        RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
            @Override
            public void onTimeUpdate() {
            }

            @Override
            public void onCodesUpdate(String[] codes) {
                // For realtime quotes the time tip uses the SH entry of the returned codes;
                // otherwise it uses the SZ entry. The tip is the resource string followed directly
                // by that code.
                if (quoteType == 102) {
                    // realtime market
                    String tip = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime);
                    tipTime = QuoteHelper.pickMarketCode(codes, "SH");
                    timeText.setText(tip + tipTime);
                } else {
                    // delayed 15-min market
                    String tip = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                    tipTime = QuoteHelper.pickMarketCode(codes, "SZ");
                    timeText.setText(tip + tipTime);
                }
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_quote_ashare_url,requestUrlBase), quoteCode, "");

        // An empty cached name hides the divider; any non-empty name shows it.
        String symbol = getSymbolLabel();
        extraDivider.setVisibility(TextUtils.isEmpty(symbol) ? View.GONE : View.VISIBLE);

        // The chart is asked for quoteCode with the current time in milliseconds. It is skipped
        // while the chart has not been created.
        if (smallChartStruct != null) {
            smallChartStruct.requestChart(quoteCode, System.currentTimeMillis());
        }
    }

    /**
     * Looks up the cached name for the part of quoteCode after its first dot, with "A." in front.
     * For "abc.123" the key is "A.123". A code with no dot gives indexOf -1, so substring(0) keeps
     * the whole code and the key is "A." plus the full code.
     */
    private String getSymbolLabel() {
        String rawCode = quoteCode;
        int dotIndex = rawCode.indexOf(".");
        String instrument = rawCode.substring(dotIndex + 1);
        String fullSymbol = "A." + instrument;
        return MarketDataCache.getCodeName(fullSymbol);
    }

    /**
     * Builds a fresh map for the popup on each call: quoteStateMap entries first, then the header
     * panel's icon map. Because putAll overwrites, icon entries win when a key appears in both.
     */
    private Map buildParams() {
        Map<String, Object> map = new HashMap<>();
        if (this.quoteStateMap != null) {
            map.putAll(this.quoteStateMap);
        }
        if (quoteHelper != null) {
            map.putAll(quoteHelper.getIconMap());
        }
        return map;
    }

    /**
     * Resets the inherited code and field lists to exactly quoteCode and the names in fieldNames
     * before passing them to mapCodeFields, so entries from an earlier code don't carry over.
     */
    private void prepareRequest() {
        codes.clear();
        codes.add(quoteCode);
        fieldList.clear();
        for (String name : fieldNames) {
            fieldList.add(name);
        }
        AppJumpUtil.mapCodeFields(fieldList, false, codes);
    }

    /**
     * Wires the three popup triggers to clickListener, creates the header panel and applies any
     * quoteMap already received. It then observes the bus using the view's lifecycle owner rather
     * than the fragment's. The rootView parameter shadows the field of the same name, which
     * onCreateView sets only after initViews returns.
     */
    private void setupListeners(View rootView) {
        // overlayView is the view whose screen position sets the popup's top height in
        // clickListener.
        overlayView = rootView.findViewById(ViewIds.overlay_position_view);

        View eventView = rootView.findViewById(ViewIds.event_ly);
        if (eventView != null) {
            eventView.setOnClickListener(clickListener);
        }
        View typeView = rootView.findViewById(ViewIds.type_icons_layout);
        if (typeView != null) {
            typeView.setOnClickListener(clickListener);
        }
        View accessView = rootView.findViewById(ViewIds.access_iv);
        if (accessView != null) {
            accessView.setOnClickListener(clickListener);
        }
        quoteHelper = new QuoteHeaderPanel(rootView);
        if (quoteMap != null){
            quoteHelper.bindAccessIcons(quoteMap, quoteType);
        }
        LiveDataBus.getInstance().with(LiveDataBusKeys.quoteCodeTypeCheckKey)
                .observe(getViewLifecycleOwner(), dataBusObserver);
    }

    /**
     * Reads the theme colours, hooks up scrolling and pull-to-refresh, looks up every value view
     * and finally wires the popup triggers. casLayout and posLayout must already be inflated,
     * since their children are looked up here.
     */
    private void initViews(View view) {
        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data});
        dataTextColor = typedArray.getColor(0, Color.BLACK);
        dataColor = typedArray.getColor(1, Color.BLACK);
        // The TypedArray is recycled as soon as both colours have been read.
        typedArray.recycle();

        scrollView = view.findViewById(ViewIds.scrollView);
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int y) {
                // With a threshold of 100 px: scrolling to 150 while isFirstFlag is true sets it
                // false and calls setTopPanelState(0, false). Scrolling back to 50 sets it true
                // and calls setTopPanelState(0, true). Moves within the same band, and negative y,
                // make no call.
                if ((y >= 0 && y <= RevampUtils.itemSizePx) && !isFirstFlag) {
                    isFirstFlag = true;
                    RevampUtils.setTopPanelState(0, true);
                } else if (y > RevampUtils.itemSizePx && isFirstFlag) {
                    isFirstFlag = false;
                    RevampUtils.setTopPanelState(0, false);
                }
            }
        });
        // A pull marks isRefreshing and refreshes the current fragment. The 102 handler later
        // calls refreshFinish when data arrives.
        swipe = (PullToRefreshLayout) view.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                AppJumpUtil.currentFragment.refresh();
            }
        });

        scrollView.setSwipe(swipe);
        suspendText = (TransTextView) view.findViewById(ViewIds.suspend);
        vcmText = (TransTextView) view.findViewById(ViewIds.vcm);
        reminderText = (TransTextView) view.findViewById(ViewIds.reminder);
        markText = (TransTextView) view.findViewById(ViewIds.mark_t);
        dlBidText = (TransTextView) view.findViewById(ViewIds.dl_bid_text);
        dlAskText = (TransTextView) view.findViewById(ViewIds.dl_ask_text);
        QuoteHelper.setupBocTradeButtons(this, view.findViewById(ViewIds.bid_ask_ll));
        QuoteHelper.setupBocTradeButtons(this, view.findViewById(ViewIds.boc_external), 0);

        monthHighLayout = (LinearLayout) view.findViewById(ViewIds.month_high);
        nominalText = (TransTextView) view.findViewById(ViewIds.nominal);
        changeText = (TransTextView) view.findViewById(ViewIds.change);
        changePreText = (TransTextView) view.findViewById(ViewIds.changepre);
        arrowImage = (ImageView)view.findViewById(ViewIds.arrow);
        highPriceText = (TransTextView) view.findViewById(ViewIds.high);
        lowPriceText = (TransTextView) view.findViewById(ViewIds.low);

        highText= (TransTextView) view.findViewById(ViewIds.high_text);
        lowText= (TransTextView) view.findViewById(ViewIds.low_text);

        openText = (TransTextView) view.findViewById(ViewIds.open);
        closeText = (TransTextView) view.findViewById(ViewIds.close);
        closeLabelText = (TransTextView) view.findViewById(ViewIds.close_text);
        bidText = (TransTextView) view.findViewById(ViewIds.bid);
        askText = (TransTextView) view.findViewById(ViewIds.ask);
        extraDivider = view.findViewById(ViewIds.extra_divider);

        // When AppJumpUtil.isFlagO() holds, an AhQuoteFragment for the same code is placed in
        // ah_ly and kept as child. It then receives the same data batches and the 106 request.
        if(AppJumpUtil.isFlagO()){
            RefreshContentFragment fragment = child = RevampUtils.setQuoteCodeArgument(new AhQuoteFragment(),quoteCode);
            AppJumpUtil.replaceChildFragment(this,ViewIds.ah_ly,fragment);
        }

        timeText = (TransTextView) view.findViewById(ViewIds.time);
        szProfessorText = (TransTextView) view.findViewById(ViewIds.sz_professor);
        topLayout = (LinearLayout) view.findViewById(ViewIds.top_ll);
        bottomLayout = (LinearLayout) view.findViewById(ViewIds.bottom_ll);

        // The CAS and POS views live in separately inflated layouts that are attached to topLayout
        // only while their sections are active.
        casRefPriceText = (TransTextView) casLayout.findViewById(ViewIds.cas_ref_price);
        casLimitPriceText = (TransTextView) casLayout.findViewById(ViewIds.cas_limit_price);
        casImbalanceInfoText = (TransTextView) casLayout.findViewById(ViewIds.cas_imbal_info);
        casImbalanceAmountText = (TransTextView) casLayout.findViewById(ViewIds.cas_imbal_amount);
        posRefPriceText = (TransTextView) posLayout.findViewById(ViewIds.pos_ref_price);
        posLimitText = (TransTextView) posLayout.findViewById(ViewIds.pos_limit_price);
        posImbalanceInfoText = (TransTextView) posLayout.findViewById(ViewIds.pos_imbal_info);
        posImbalanceAmountText = (TransTextView) posLayout.findViewById(ViewIds.pos_imbal_amount);
        posBidText = (TransTextView) posLayout.findViewById(ViewIds.pos_limit_price_bid);
        posAskText = (TransTextView) posLayout.findViewById(ViewIds.pos_limit_price_ask);
        posLimitLayout = posLayout.findViewById(ViewIds.pos_limit_price_layout);
        posBidAskLayout = posLayout.findViewById(ViewIds.pos_limit_price_bid_ask_layout);

        turnoverText = (TransTextView) view.findViewById(ViewIds.turnover);
        volumeText = (TransTextView) view.findViewById(ViewIds.volume);
        limitUpText = (TransTextView) view.findViewById(ViewIds.limit_up);
        limitDownText = (TransTextView) view.findViewById(ViewIds.limit_down);
        volumeRatioText = (TransTextView) view.findViewById(ViewIds.volume_ratio);
        orderText = (TransTextView) view.findViewById(ViewIds.order);
        tnvrText = (TransTextView) view.findViewById(ViewIds.tnvr);
        mkcapText = (TransTextView) view.findViewById(ViewIds.mkcap);
        peratioText = (TransTextView) view.findViewById(ViewIds.peratio);
        boardlotText = (TransTextView) view.findViewById(ViewIds.boardlot);
        spreadText = (TransTextView) view.findViewById(ViewIds.spread);
        admissionText = (TransTextView) view.findViewById(ViewIds.admission);

        monthHighLayout = (LinearLayout) view.findViewById(ViewIds.month_high);
        mthHighText = (TransTextView) view.findViewById(ViewIds.mth_high);
        mthLowText = (TransTextView) view.findViewById(ViewIds.mth_low);
        w52HighText = (TransTextView) view.findViewById(ViewIds.w52high);
        w52LowText = (TransTextView) view.findViewById(ViewIds.w52low);

        oneMonthChgText = (TransTextView) view.findViewById(ViewIds.onemonth_chg);
        threeMonthChgText = (TransTextView) view.findViewById(ViewIds.threemonth_chg);
        sixMonthChgText = (TransTextView) view.findViewById(ViewIds.sixmonth_chg);
        oneYearChgText = (TransTextView) view.findViewById(ViewIds.oneyear_chg);

        sma10Text = (TransTextView) view.findViewById(ViewIds.sma_10);
        sma20Text = (TransTextView) view.findViewById(ViewIds.sma_20);
        sma50Text = (TransTextView) view.findViewById(ViewIds.sma_50);
        sma250Text = (TransTextView) view.findViewById(ViewIds.sma_250);

        setupListeners(view);
    }

    // Converts the raw field values of the current code into display strings keyed by field id.
    private synchronized void convertFields(Map baseMap, Map target) {
        // Every field id present in baseMap is written to target as display text, mostly "" for a
        // null value and three decimals for prices. Ids that are absent leave target untouched, so
        // target merges several items of one batch. An exception ends the conversion, but entries
        // written before it stay in target and are still posted.
        try {
            if (baseMap.containsKey("438")) {
                target.put("438", QuoteHelper.getMapValue(baseMap, "438"));
            }
            if (baseMap.containsKey("315")) {
                // Field 315 is formatted from the whole map by getTrimmedValue rather than from a
                // single entry.
                target.put("315", QuoteHelper.getTrimmedValue(baseMap));
            }
            if (baseMap.containsKey("286")) {
                target.put("286", QuoteHelper.getMapValue(baseMap, "286"));
            }
            if (baseMap.containsKey("34")) {
                target.put("34", baseMap.get("34") == null ? "" : StringUtil.formatFixed(baseMap.get("34"),3));
            }
            if (baseMap.containsKey("40")) {
                target.put("40", StringUtil.formatNumber(baseMap.get("40"),3, true));
            }
            if (baseMap.containsKey("36")) {
                target.put("36", StringUtil.formatPercent(baseMap.get("36"),2,true));
            }
            if (baseMap.containsKey("41")) {
                target.put("41", baseMap.get("41") == null ? "" : StringUtil.formatFixed(baseMap.get("41"),3));
            }
            if (baseMap.containsKey("42")) {
                target.put("42", baseMap.get("42") == null ? "" : StringUtil.formatFixed(baseMap.get("42"),3));
            }
            if (baseMap.containsKey("54")) {
                target.put("54", baseMap.get("54") == null ? "" : StringUtil.formatFixed(baseMap.get("54"),3));
            }
            if (baseMap.containsKey("49")) {
                target.put("49", baseMap.get("49") == null ? "" : StringUtil.formatFixed(baseMap.get("49"),3));
            }
            if (baseMap.containsKey("327")) {
                target.put("327", baseMap.get("327") == null ? "" : baseMap.get("327").toString());
            }
            // These four texts are also stored in fields, so updateQuote can colour the day's high
            // and low against them.
            if (baseMap.containsKey("9")) {
                prevHighText = baseMap.get("9") == null ? "" : StringUtil.formatFixed(baseMap.get("9"),3);
                target.put("9", prevHighText);
            }
            if (baseMap.containsKey("10")) {
                prevLowText = baseMap.get("10") == null ? "" : StringUtil.formatFixed(baseMap.get("10"),3);
                target.put("10", prevLowText);
            }
            if (baseMap.containsKey("11")) {
                highCompareText = baseMap.get("11") == null ? "" : StringUtil.formatFixed(baseMap.get("11"),3);
                target.put("11", highCompareText);
            }
            if (baseMap.containsKey("12")) {
                lowCompareText = baseMap.get("12") == null ? "" : StringUtil.formatFixed(baseMap.get("12"),3);
                target.put("12", lowCompareText);
            }
            if (baseMap.containsKey("53")) {
                target.put("53", baseMap.get("53") == null ? "" : StringUtil.formatFixed(baseMap.get("53"),3));
            }
            if (baseMap.containsKey("52")) {
                target.put("52", baseMap.get("52") == null ? "" : StringUtil.formatFixed(baseMap.get("52"),3));
            }
            if (baseMap.containsKey("37")) {
                target.put("37", baseMap.get("37") == null ? "" : StringUtil.formatEnUnits((Long) baseMap.get("37"),2));
            }
            if (baseMap.containsKey("38")) {
                target.put("38", StringUtil.formatCompact((Long)baseMap.get("38"),2));
            }
            if (baseMap.containsKey("43")) {
                target.put("43", baseMap.get("43") == null ? "" : StringUtil.formatFixed(baseMap.get("43"),2));
            }

            // shareCapital changes only on a non-null value. A null 84 shows "" but keeps the
            // previous capital for the admission calculation.
            if (baseMap.containsKey("84")) {
                if(baseMap.get("84") != null) {
                    this.shareCapital = (Long) baseMap.get("84");
                }
                target.put("84", baseMap.get("84") == null ? "" : QuoteHelper.getMapValue(baseMap, "84"));
            }

            // The spread arrives as one or two numbers separated by "|" or "/". Two parts are
            // swapped on output, so "a|b" becomes formatted b, "/", formatted a. A single number
            // gives "/" followed by it. More than two parts leaves the text with "|" replaced by
            // "/".
            if (baseMap.containsKey("86")) {
                String spread;
                if (baseMap.get("86") != null) {
                    spread = ((String) baseMap.get("86")).replace("|", "/");
                    String[] parts = spread.split("/");
                    if (parts.length == 2) {
                        spread = StringUtil.formatFixed(parts[1],3) + "/" + StringUtil.formatFixed(parts[0],3);
                    } else if (parts.length == 1) {
                        spread = "/" + StringUtil.formatFixed(parts[0],3);
                    }
                } else {
                    spread = "";
                }
                target.put("86", spread);
            }

            if (baseMap.containsKey("5")) {
                target.put("5", baseMap.get("5") == null ? "" : StringUtil.formatFixed(baseMap.get("5"),3));
            }
            if (baseMap.containsKey("6")) {
                target.put("6", baseMap.get("6") == null ? "" : StringUtil.formatFixed(baseMap.get("6"),3));
            }
            if (baseMap.containsKey("7")) {
                target.put("7", baseMap.get("7") == null ? "" : StringUtil.formatFixed(baseMap.get("7"),3));
            }
            if (baseMap.containsKey("8")) {
                target.put("8", baseMap.get("8") == null ? "" : StringUtil.formatFixed(baseMap.get("8"),3));
            }
            // The period changes 237, 323, 238 and 239 get two decimals with "%" appended.
            if (baseMap.containsKey("237")) {
                target.put("237", baseMap.get("237") == null ? "" : StringUtil.formatFixed(baseMap.get("237"),2)+"%");
            }
            if (baseMap.containsKey("323")) {
                target.put("323", baseMap.get("323") == null ? "" : StringUtil.formatFixed(baseMap.get("323"),2)+"%");
            }
            if (baseMap.containsKey("238")) {
                target.put("238", baseMap.get("238") == null ? "" : StringUtil.formatFixed(baseMap.get("238"),2)+"%");
            }
            if (baseMap.containsKey("239")) {
                target.put("239", baseMap.get("239") == null ? "" : StringUtil.formatFixed(baseMap.get("239"),2)+"%");
            }
            if (baseMap.containsKey("325")) {
                target.put("325", baseMap.get("325") == null ? "" : StringUtil.formatFixed(baseMap.get("325"),3));
            }
            if (baseMap.containsKey("326")) {
                target.put("326", baseMap.get("326") == null ? "" : StringUtil.formatFixed(baseMap.get("326"),3));
            }
            if (baseMap.containsKey("59")) {
                target.put("59", baseMap.get("59") == null ? "" : StringUtil.formatFixed(baseMap.get("59"),3));
            }
            if (baseMap.containsKey("OrderRatioAH")) {
                if(baseMap.get("OrderRatioAH")!=null){
                    RatioCalculator ratioCalculator=(RatioCalculator)baseMap.get("OrderRatioAH");
                    target.put("OrderRatioAH", StringUtil.formatDecimal(ratioCalculator.getRatio(),3,true));
                }
            }
            // The bar's close is scaled by 100 before formatting. For example, a close of 0.0125
            // becomes 1.25 and is shown with three decimals and "%". A null bar adds nothing.
            if (baseMap.containsKey("324S1")) {
                PriceBar bar = (PriceBar) baseMap.get("324S1");
                if(bar!=null){
                    double value = bar.getClose();
                    target.put("324S1", StringUtil.formatFixed(value * 100, 3) + "%");
                }
            }
            if (baseMap.containsKey("18")) {
                target.put("18", baseMap.get("18") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(baseMap.get("18")),2));
            }
            // 525 sets posFlag even when this batch's value is empty. The POS prices and 427/428
            // are then converted only while posFlag is non-blank, which can rest on a flag from an
            // earlier batch.
            if (baseMap.containsKey("525")) {
                String s = QuoteHelper.getMapValue(baseMap, "525");
                target.put("525", posFlag = s);
            }
            if(!StringUtil.isBlank(posFlag)){
                if (baseMap.containsKey("526")) {
                    target.put("526",  StringUtil.formatPrice(baseMap.get("526"),3));
                }
                if (baseMap.containsKey("528")) {
                    // The POS limits go into fields as well as into target, so the pair texts in
                    // updateQuote combine the latest value of each.
                    target.put("528", posMinText=StringUtil.formatPrice(baseMap.get("528"),3));
                }
                if (baseMap.containsKey("527")) {
                    target.put("527", posLimitBidText=StringUtil.formatPrice(baseMap.get("527"),3));
                }
                if (baseMap.containsKey("530")) {
                    target.put("530", posLimitAskText=StringUtil.formatPrice(baseMap.get("530"),3));
                }
                if (baseMap.containsKey("529")) {
                    target.put("529", posStopText=StringUtil.formatPrice(baseMap.get("529"),3));
                }

                // Inside the POS block, 427 and 428 update the same casImbalanceFlag and
                // casImbalanceStatus fields that the CAS block uses.
                if (baseMap.containsKey("427")) {
                    String s = QuoteHelper.getMapValue(baseMap, "427");
                    target.put("427", casImbalanceFlag = s);
                }
                if (baseMap.containsKey("428")) {
                    target.put("428", casImbalanceStatus=baseMap.get("428") == null ?"":
                            StringUtil.formatEnUnits(StringUtil.toLongOrNull(baseMap.get("428")),2));
                }
            }
            // The interval series is passed through as an object, not as text, for fillIntervals
            // in updateQuote.
            if (baseMap.containsKey("422") && baseMap.get("422")!=null && baseMap.get("422") instanceof IntervalSeries) {
                target.put("422",(IntervalSeries) baseMap.get("422"));
            }
            if (baseMap.containsKey("435")) {
                String s = QuoteHelper.getMapValue(baseMap, "435");
                target.put("435", casFlag = s);
            }
            // CAS fields are converted only while casFlag, from 435 in this or an earlier batch,
            // is non-blank. When both flags are set, 427 and 428 are written twice from the same
            // input, with the same result.
            if(!StringUtil.isBlank(casFlag)){
                if (baseMap.containsKey("424")) {
                    target.put("424", baseMap.get("424") == null ? "" : StringUtil.formatFixed(baseMap.get("424"),3));
                }
                if (baseMap.containsKey("425")) {
                    target.put("425", casMatchQty=baseMap.get("425") == null ? "" : StringUtil.formatFixed(baseMap.get("425"),3));
                }
                if (baseMap.containsKey("426")) {
                    target.put("426", casMatchPrice=baseMap.get("426") == null ? "" : StringUtil.formatFixed(baseMap.get("426"),3));
                }
                if (baseMap.containsKey("427")) {
                    target.put("427", casImbalanceFlag=QuoteHelper.getMapValue(baseMap, "427"));
                }
                if (baseMap.containsKey("428")) {
                    target.put("428", casImbalanceStatus=baseMap.get("428") == null ?"":
                            StringUtil.formatEnUnits(StringUtil.toLongOrNull(baseMap.get("428")),2));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a formatted map from convertFields to the views, touching only the views whose ids
     * are present. It also records popup state in quoteStateMap, which message 10001 must have
     * created first. flag is set when a popup-visible value changed, so an open popup is refreshed
     * once at the end.
     */
    private synchronized void updateQuote(final HashMap map) {
        try {
            // set when a value shown in the event popup changed
            int flag=0;
            // Field 438 shows the professor label only for the value "P".
            if (map.containsKey("438")) {
                szProfessorText.setVisibility("P".equals(map.get("438")) ? View.VISIBLE : View.GONE);
            }
            if (map.containsKey("315")) {
                flag=1;
                String alert = QuoteHelper.getMapValue(map, "315");
                quoteStateMap.put("A_EVENT", alert);
                AppJumpUtil.setTextTag(false, alert, reminderText, false);
            }
            if (map.containsKey("286")) {
                flag=1;
                String suspendValue = QuoteHelper.getMapValue(map, "286");
                quoteStateMap.put("SUSPEND", suspendValue);
                AppJumpUtil.setSuspendTag(suspendValue, suspendText);
            }
            // The admission value is shareCapital times the nominal price, with no decimals. For
            // example, capital 2000 and nominal "3.5" give 7000. An empty nominal skips the step,
            // and a nominal that fails to parse leaves the old text after the error is printed.
            if (map.containsKey("34")) {
                String nominal = QuoteHelper.getMapValue(map, "34");
                nominalText.setText(nominal);
                if(!TextUtils.isEmpty(nominal)){
                    try {
                        double nominalValue = Double.valueOf(nominal);
                        admissionText.setText(StringUtil.formatFixed(Double.valueOf(shareCapital * nominalValue),0));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
            // Field 40 sets one colour for the nominal, change and change-percent texts, and sets
            // the arrow's drawable and visibility. The arrow's height is set to 20 through
            // setViewSize before the drawable is applied.
            if (map.containsKey("40")) {
                String changeText = QuoteHelper.getMapValue(map, "40");
                this.changeText.setText(changeText);
                changeInfo = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, changeText);
                nominalText.setTextColor((int)changeInfo[0]);
                this.changeText.setTextColor((int)changeInfo[0]);
                changePreText.setTextColor((int)changeInfo[0]);
                AppJumpUtil.setViewSize(arrowImage,ViewGroup.LayoutParams.WRAP_CONTENT,20);
                arrowImage.setImageDrawable((Drawable) changeInfo[1]);
                arrowImage.setVisibility((int)changeInfo[2]);
            }
            if (map.containsKey("36")) {
                this.changePreText.setText(QuoteHelper.getMapValue(map, "36"));
            }
            if (map.containsKey("54")) {
                this.openText.setText(QuoteHelper.getMapValue(map, "54"));
            }
            // The high is coloured against the texts of fields 11 and 9, and the low below against
            // 12 and 10. These come from this batch or an earlier one.
            if (map.containsKey("41")) {
                String high = QuoteHelper.getMapValue(map, "41");
                highPriceText.setText(high);
                AppJumpUtil.applyHighLowColor(true, highText, highPriceText, high, this.highCompareText, this.prevHighText,dataTextColor,dataColor);
            }
            if (map.containsKey("42")) {
                String low = QuoteHelper.getMapValue(map, "42");
                lowPriceText.setText(low);
                AppJumpUtil.applyHighLowColor(false, lowText, lowPriceText, low, this.lowCompareText, this.prevLowText,dataTextColor,dataColor);
            }
            // When either side changes, the pair and the four reference texts go to the popup
            // state and the month high/low layout. A side missing from this map is passed as null,
            // since HashMap.get returns null for an absent key.
            if (map.containsKey("41")||map.containsKey("42")) {
                quoteStateMap.put("HIGH_LOW", new Object[]{map.get("41"), map.get("42"), highCompareText, lowCompareText, prevHighText, prevLowText});
                AppJumpUtil.fillPorLayout(map.get("41"), map.get("42"), highCompareText, lowCompareText, prevHighText, prevLowText, monthHighLayout);
                flag=1;
            }
            // The previous close is also passed to the small chart through setPrevClose.
            if (map.containsKey("49")) {
                closeText.setText(QuoteHelper.getMapValue(map, "49"));

                if(smallChartStruct!=null){
                        smallChartStruct.setPrevClose(QuoteHelper.getMapValue(map, "49"));
                }
            }
            if (map.containsKey("9")) {
                mthHighText.setText(QuoteHelper.getMapValue(map, "9"));
            }
            if (map.containsKey("10")) {
                mthLowText.setText(QuoteHelper.getMapValue(map, "10"));
            }
            if (map.containsKey("11")) {
                w52HighText.setText(QuoteHelper.getMapValue(map, "11"));
            }


            if (map.containsKey("12")) {
                w52LowText.setText(QuoteHelper.getMapValue(map, "12"));
            }
            // 327 sets arrowImage's icon after field 40 has chosen a drawable, so 327 wins when a
            // map carries both.
            if (map.containsKey("327")) {
                EventQuoteHelper.loadUpDownIcon(QuoteHelper.getMapValue(map, "327"),arrowImage);
            }
            if (map.containsKey("53")) {
                bidText.setText(QuoteHelper.getMapValue(map, "53"));
            }
            if (map.containsKey("52")) {
                askText.setText(QuoteHelper.getMapValue(map, "52"));
            }


            if (map.containsKey("37")) {
                this.turnoverText.setText(QuoteHelper.getMapValue(map, "37"));
            }
            if (map.containsKey("38")) {
                volumeText.setText(QuoteHelper.getMapValue(map, "38"));
            }

            if (map.containsKey("43")) {
                peratioText.setText(QuoteHelper.getMapValue(map, "43"));
            }
            if (map.containsKey("84")) {
                boardlotText.setText(QuoteHelper.getMapValue(map, "84"));
            }
            if (map.containsKey("86")) {
                spreadText.setText(QuoteHelper.getMapValue(map, "86"));
            }


            if (map.containsKey("5")) {
                sma10Text.setText(QuoteHelper.getMapValue(map, "5"));
            }
            if (map.containsKey("6")) {
                sma20Text.setText(QuoteHelper.getMapValue(map, "6"));
            }
            if (map.containsKey("7")) {
                sma50Text.setText(QuoteHelper.getMapValue(map, "7"));
            }
            if (map.containsKey("8")) {
                sma250Text.setText(QuoteHelper.getMapValue(map, "8"));
            }
            if (map.containsKey("237")) {
                oneMonthChgText.setText(QuoteHelper.getMapValue(map, "237"));
            }
            if (map.containsKey("323")) {
                threeMonthChgText.setText(QuoteHelper.getMapValue(map, "323"));
            }
            if (map.containsKey("238")) {
                sixMonthChgText.setText(QuoteHelper.getMapValue(map, "238"));
            }
            if (map.containsKey("239")) {
                oneYearChgText.setText(QuoteHelper.getMapValue(map, "239"));
            }


            if (map.containsKey("325")) {
                limitUpText.setText(QuoteHelper.getMapValue(map, "325"));
                }
            if (map.containsKey("326")) {
                limitDownText.setText(QuoteHelper.getMapValue(map, "326"));
            }
            if (map.containsKey("59")) {
                volumeRatioText.setText(QuoteHelper.getMapValue(map, "59"));
            }
            if (map.containsKey("OrderRatioAH")) {
                orderText.setText(QuoteHelper.getMapValue(map, "OrderRatioAH"));
            }
            if (map.containsKey("324S1")) {
                tnvrText.setText(QuoteHelper.getMapValue(map, "324S1"));
            }
            if (map.containsKey("18")) {
                mkcapText.setText(QuoteHelper.getMapValue(map, "18"));
            }

            // The interval series fills topLayout and bottomLayout and sets the VCM label from
            // hasIndicator. The POS and CAS steps below clear topLayout when they attach their
            // layouts.
            if (map.containsKey("422") && map.get("422")!=null && map.get("422") instanceof IntervalSeries) {
                IntervalSeries vcmStruct=(IntervalSeries) map.get("422");
                QuoteHelper.fillIntervals(vcmStruct,topLayout, bottomLayout);
                quoteStateMap.put("VCM",vcmStruct.hasIndicator());
                AppJumpUtil.setVcmLabel(this.vcmText,vcmStruct.hasIndicator(),false);
                AppJumpUtil.hideFourViews(suspendText,null,null,vcmText);
                flag=1;
            }


            // The POS section shows only when posFlag is "1". A map carrying 525 with any other
            // value detaches posLayout instead. The stored limits choose between a single min/stop
            // pair and separate bid and ask pairs.
            if (!StringUtil.isBlank(posFlag) && "1".equals(this.posFlag)) {
                if (map.containsKey("526")) {
                    if (!TextUtils.isEmpty(QuoteHelper.getMapValue(map, "526"))) {
                        posRefPriceText.setText(QuoteHelper.getMapValue(map, "526"));
                    } else {
                        posRefPriceText.setText("- -");
                    }
                }

                // singleMatch is true only when both limit texts are empty, for example when
                // batches set 528 and 529 but never 527 or 530.
                boolean singleMatch = TextUtils.isEmpty(posLimitBidText) && TextUtils.isEmpty(posLimitAskText);
                if (singleMatch) {
                    posBidAskLayout.setVisibility(View.GONE);
                    posLimitLayout.setVisibility(View.VISIBLE);
                    posLimitText.setText(AppJumpUtil.formatPairWithDefault(posMinText, posStopText, 1));
                    posRefPriceText.alignLeftVCenter();
                    posRefPriceText.requestLayout();
                }else{
                    posLimitLayout.setVisibility(View.GONE);
                    posBidAskLayout.setVisibility(View.VISIBLE);
                    posBidText.setText(AppJumpUtil.formatPairWithDefault(posMinText, posLimitBidText, 2));
                    posAskText.setText(AppJumpUtil.formatPairWithDefault(posLimitAskText, posStopText, 2));
                    posRefPriceText.alignRightVCenter();
                    posRefPriceText.requestLayout();
                }


                // When the stored status text is exactly "-1.00", both imbalance views are blanked
                // (empty flag, "- -" amount). Otherwise the stored flag and status are shown.
                if (map.containsKey("427")) {
                    if (!TextUtils.isEmpty(casImbalanceStatus)&&"-1.00".equals(casImbalanceStatus)) {
                        setImbalanceTexts(posImbalanceInfoText, posImbalanceAmountText, "", "");
                    }else{
                        setImbalanceTexts(posImbalanceInfoText, posImbalanceAmountText);
                    }
                }
                if (map.containsKey("428")) {
                    if (!TextUtils.isEmpty(casImbalanceStatus)&&"-1.00".equals(casImbalanceStatus)) {
                        setImbalanceTexts(posImbalanceInfoText, posImbalanceAmountText, "", "");
                    }else{
                        setImbalanceTexts(posImbalanceInfoText, posImbalanceAmountText);
                    }
                }
                // A null parent means posLayout is not attached. Attaching first removes every
                // other child of topLayout, so only the POS layout remains there.
                if(posLayout.getParent()==null){
                    topLayout.removeAllViews();
                    topLayout.addView(posLayout);
                }
                flag = 1;
            }
            else if (map.containsKey("525")) {
                // Only a map carrying 525 detaches the layout, so a batch without the flag keeps
                // the current display.
                if (posLayout.getParent() != null) {
                    topLayout.removeView(posLayout);
                }
                flag = 1;
            }
            // POS and CAS popup state is recomputed on each update from the stored flags, even
            // when this map lacks them.
            quoteStateMap.put("POS", !StringUtil.isBlank(posFlag)&&"1".equals(this.posFlag));
            // Unlike POS, which needs "1", the CAS section shows while casFlag is non-blank. The
            // limit text pairs the stored match price and quantity, so a change to either one
            // redraws it.
            if(!StringUtil.isBlank(casFlag)){
                if (map.containsKey("424")) {
                    if (!TextUtils.isEmpty(QuoteHelper.getMapValue(map, "424"))) {
                        casRefPriceText.setText(QuoteHelper.getMapValue(map, "424"));
                    } else {
                        casRefPriceText.setText("- -");
                    }
                }
                if (map.containsKey("426") || map.containsKey("425")) {
                    casLimitPriceText.setText(AppJumpUtil.formatPairText(casMatchPrice, casMatchQty));
                }
                if (map.containsKey("427")) {
                    if (!TextUtils.isEmpty(casImbalanceStatus)&&"-1.00".equals(casImbalanceStatus)) {
                        setImbalanceTexts(casImbalanceInfoText, casImbalanceAmountText, "", "");
                    }else{
                        setImbalanceTexts(casImbalanceInfoText, casImbalanceAmountText);
                    }
                }
                // With casFlag "1", the amount follows the status as it does for POS. With any
                // other non-blank flag the status is forced empty, so the amount reads "- -" while
                // the flag text still comes from casImbalanceFlag.
                if("1".equals(this.casFlag)){
                    if (map.containsKey("428")) {
                        if (!TextUtils.isEmpty(casImbalanceStatus)&&"-1.00".equals(casImbalanceStatus)) {
                            setImbalanceTexts(casImbalanceInfoText, casImbalanceAmountText, "", "");
                        }else{
                            setImbalanceTexts(casImbalanceInfoText, casImbalanceAmountText);
                        }
                    }
                }else{
                    setImbalanceTexts(casImbalanceInfoText, casImbalanceAmountText, casImbalanceFlag, "");
                }
                // As with POS, attaching replaces everything in topLayout. When both sections are
                // active, the CAS layout is the one left after each update.
                if(casLayout.getParent()==null){
                    topLayout.removeAllViews();
                    topLayout.addView(casLayout);
                }
                flag = 1;
            }else if (map.containsKey("435")) {
                if (casLayout.getParent() != null) {
                    topLayout.removeView(casLayout);
                }
                flag = 1;
            }

            quoteStateMap.put("CAS", !StringUtil.isBlank(casFlag)&&"1".equals(this.casFlag));
            // The popup is refreshed once per update, not once per changed field.
            if (flag == 1) {
                refreshPopupWindow();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Updates the popup only while it is showing. A hidden popup gets fresh data from buildParams
     * the next time clickListener opens it.
     */
    private void refreshPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.setEventData(buildParams());
        }
    }

    /**
     * Copies what the page currently shows into a QuoteInfo, creating one when none is passed.
     * Each field takes the text, colour or visibility of the view on the right of its assignment:
     * for example, time holds the nominal price text and flag holds the high price colour.
     */
    public QuoteInfo fillQuoteInfo(QuoteInfo quoteInfo) {
        if (quoteInfo == null){
            quoteInfo = new QuoteInfo();
        }
        quoteInfo.time = nominalText.getText();
        quoteInfo.date = changeText.getText();
        quoteInfo.high = changePreText.getText();
        quoteInfo.low = highPriceText.getText();
        quoteInfo.flag = highPriceText.getTextColor();
        quoteInfo.open = lowPriceText.getText();
        quoteInfo.count = lowPriceText.getTextColor();
        quoteInfo.close = openText.getText();
        quoteInfo.prevClose = closeText.getText();
        quoteInfo.turnover = closeLabelText.getText();
        quoteInfo.bid = bidText.getText();
        quoteInfo.ask = askText.getText();
        quoteInfo.index = dlBidText.getVisibility();
        quoteInfo.size = dlAskText.getVisibility();
        // values and tags are references, not copies. tags is the live quoteStateMap until 10001
        // replaces it, and values is null until field 40 arrives after a code change.
        quoteInfo.values = changeInfo;
        quoteInfo.remark = tipTime;
        quoteInfo.tags = this.quoteStateMap;
        // range is set only when the chart exists, so a reused quoteInfo otherwise keeps its
        // earlier range.
        if (smallChartStruct != null) {
            quoteInfo.range = smallChartStruct.getSnapshot();
        }
        
        return quoteInfo;
    }

    /**
     * Hands each data batch to a QuoteRefreshTask on the shared executor and passes the same list
     * to the child fragment, if there is one.
     */
    @Override
    public void _refresh(List items) {
        QuoteRefreshTask task = new QuoteRefreshTask();
        // setList copies the list, so the task reads a snapshot of it; the items themselves are
        // shared.
        task.setList(items);
        AppJumpUtil.executor.execute(task);
        if (child != null) {
            child._refresh(items);
        }
    }

    // 101: reset, 102: data arrived, 106: page shown, 10001: code changed
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 101:
                resetViews();
                scrollView.scrollTo(0, 0);
                break;
            // On new data: hides the loading view, ends a pull-to-refresh only if the user started
            // one, then applies the formatted map.
            case 102:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                HashMap maps = (HashMap) msg.obj;
                updateQuote(maps);
                break;
            // On a code change: starts with a fresh popup state map and no change style, then
            // chooses by quoteType. 102 uses contentKey and the RT label and hides the delay
            // markers; any other type uses contentDlKey and the DL label and shows them.
            // requestUrlBase must be set before requestQuote builds the URL.
            case 10001:
                quoteStateMap = new HashMap<>();
                changeInfo = null;
                if (quoteHelper != null) {
                    quoteHelper.showAccessIcons(quoteType, quoteCode);
                }
                if (quoteType == 102) {
                    requestUrlBase = RequestCommand.contentKey;
                    markText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_rt));
                    dlBidText.setVisibility(View.GONE);
                    dlAskText.setVisibility(View.GONE);
                } else {
                    requestUrlBase = RequestCommand.contentDlKey;
                    markText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dl));
                    dlBidText.setVisibility(View.VISIBLE);
                    dlAskText.setVisibility(View.VISIBLE);
                }
                requestQuote();
                break;
            // When the page is shown, lets the child fragment, if any, send its own request.
            case 106:
                if(child!=null) child.performRequest();


                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page and the CAS and POS sections are inflated without a parent. The section layouts
        // are attached to topLayout later, and they must exist before initViews looks up their
        // views.
        View view = inflater.inflate(LayoutRes.com_talrotia_quote_ashare_main_revamp, null);
        casLayout = inflater.inflate(LayoutRes.com_talrotia_quote_cas, null);
        posLayout = inflater.inflate(LayoutRes.com_talrotia_quote_pos, null);
        initViews(view);
        RevampUtils.adjustQuoteBottomBlank(view);
        // The small chart is created after initViews. resetViews and requestQuote skip the chart
        // while this field is null.
        smallChartStruct = new QuoteSmallChartStruct((LayerChartView) view.findViewById(ViewIds.layer_chart), "I5A", QuoteSmallChartStruct.SmallChartType.ASHARE,false);

        // rootView is the view the popup drops down from in clickListener.
        rootView = view;
        return createView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // quoteCode and quoteType come only from the arguments. Without arguments they keep their
        // defaults, null and 0, and 0 selects the delayed branch.
        if (getArguments() != null) {
            this.quoteCode = RevampUtils.getQuoteCodeArgument(this);
            this.quoteType = RevampUtils.getMarketType(quoteCode);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // parentHost stays null when the parent fragment is of another type.
        if (getParentFragment() instanceof QuoteContainerFragment) {
            parentHost = (QuoteContainerFragment) getParentFragment();
        }
    }

    /**
     * Orientation listening stops on pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppJumpUtil.getOrientationEventListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, listening restarts only while the page is marked visible, matching
        // setUserVisibleHint.
        if (isVisible) {
            AppJumpUtil.getOrientationEventListener().enable();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible also logs the screen, posts 106 for the child's request and reapplies
        // the top panel state from isFirstFlag.
        if (isVisibleToUser) {
            AppJumpUtil.getOrientationEventListener().enable();
            AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_Quote");
            mHandler.sendEmptyMessage(106);
            RevampUtils.setTopPanelState(0, isFirstFlag);
        } else {
            AppJumpUtil.getOrientationEventListener().disable();
        }
    }

    /**
     * Returns true when it started scrolling back to the top, and false when the page is already
     * there.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (scrollView.getScrollY() != 0) {
            scrollView.smoothScrollTo(0, 0);
            return true;
        }
        return false;
    }

    /**
     * Posts 10001, so the code change and the request run on the handler rather than on the
     * caller.
     */
    @Override
    public void sendRequest() {
        mHandler.sendEmptyMessage(10001);
    }

    /**
     * Runs on the executor. It merges the fields of each item for quoteCode, taken from the
     * batch's QuoteBatch entries, into one map, then posts that map as message 102. Formatting
     * here keeps the work out of updateQuote, and synchronization on the fragment stops the two
     * from overlapping.
     */
    class QuoteRefreshTask implements Runnable {
        private List items;

        private void setList(List items) {
            this.items = new ArrayList<>(items);
        }

        @Override
        public void run() {
            // dealMap is new for each run and becomes msg.obj, so after posting it belongs to the
            // handler.
            Map dealMap = new HashMap();
            // Only QuoteBatch entries are read, and every item must be a DataStruct or the cast
            // throws. Items for other codes are skipped.
            for (DataStruct object : (List<DataStruct>) items) {
                if (object instanceof QuoteBatch) {
                    QuoteBatch quoteGroup = (QuoteBatch) object;
                    if (quoteGroup.getSize() > 0) {
                        List<QuoteItem> quoteItems = quoteGroup.getItems();
                        for (QuoteItem item : quoteItems) {
                            String code = item.getCode();
                            Map baseMap = item.getFields();
                            if(!TextUtils.isEmpty(code) && code.equals(quoteCode)){
                                convertFields(baseMap,dealMap);
                                // dealMap only grows within a run, so once hasData is true it
                                // stays true for the rest of the run.
                                hasData = dealMap.size() > 0;
                            }

                        }
                    }
                }
            }

            // Nothing is posted when no item for quoteCode produced a value. hasData is cleared
            // after posting, so the next run starts from false.
            if(hasData){
                Message msg = Message.obtain();
                msg.what = 102;
                msg.obj = dealMap;
                mHandler.sendMessage(msg);
                hasData = false;
            }
        }

    }

}
