/*
 * Shows a detailed quote page for a single code. It subscribes to a fixed list of field ids,
 * converts each incoming raw field into a display value, and then writes those values into the
 * page's views. Control runs through the handler first: sendRequest posts message 10001, which
 * resets the per-request state and calls requestQuoteData. Each incoming QuoteItem then passes
 * through handleQuoteStruct and convertQuoteFields into a converted map, which handleUI passes to
 * updateQuoteUI. Several fields keep state between updates, including the cas/pos flags, limit
 * prices, month values, the extraInfoMap tags and the stored field-84 value. As a result, what a
 * partial update shows depends on what earlier updates stored.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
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

import androidx.lifecycle.Observer;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.industry.EventQuoteHelper;
import app.marketdata.MarketDataCache;
import app.model.IntervalSeries;
import app.model.RatioCalculator;
import app.model.PriceBar;
import app.model.PriceMetrics;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.QuoteItem;

/**
 * onCreate must run first, because it sets quoteCode. onCreateView then inflates the layouts, and
 * initViews and the helper panels all use quoteCode. Network work starts only when sendRequest or
 * message 10001 runs.
 */
public class AshareQuoteFragment extends TimedRefreshFragment {
    private TransTextView suspendTextView,vcmText,reminderText,markText;
    private TransTextView nominalText,changeText,changePreText,highTextLabel,lowTextLabel;
    private TransTextView openText,closeText,closeTextLabel;
    private TransTextView bidTextLabel,askTextLabel;
    private TransTextView bidPriceText,askPriceText;

    private LinearLayout bottomLayout,topLayout;

    private TransTextView casRefPriceText,casLimitText;
    private TransTextView casImbalInfoText,casImbalAmountText;
    private TransTextView posRefPriceText,posLimitPriceText;
    private TransTextView posImbalInfoText,posImbalAmountText;
    private TransTextView posLimitPriceBidText,posLimitPriceAskText;

    private View posLimitPriceLayout,posLimitPriceBidAskLayout;
    private View casView,posView;

    private TransTextView highPriceText,lowPriceText;
    private LinearLayout monthHighLayout;
    private ImageView arrowImage;

    private TransTextView turnoverText,volumeText,boardLotText,limitUpText,limitDownText;
    private TransTextView volumeRatioText,orderText,turnoverRatioText,marketCapText,peRatioText;
    private TransTextView monthHighText,monthLowText,week52HighText,week52LowText,spreadText,admissionText;
    private TransTextView oneMonthChangeText,threeMonthChangeText,sixMonthChangeText,oneYearChangeText;
    private TransTextView sma10Text,sma20Text,sma50Text,sma250Text;
    private TransTextView wholeVwapText;
    private TransTextView szProfessorText,explainText;
    private TransTextView[] wholeTexts;

    private LinearLayout upDownLayout;

    /**
     * Created in initViews with quoteCode. clearQuoteViews clears it and requestQuoteData asks it
     * for data; both check it for null first.
     */
    private Top5Panel depthView;

    /**
     * Set only in onCreate, and only when arguments exist. getMarketCode, fillRequestFields and
     * the observer all compare against or parse this value.
     */
    private String quoteCode;
    private int quoteType;
    /**
     * Read from theme attributes in initViews, falling back to opaque black 0xff000000.
     * clearQuoteViews and applyHighLowColor use them to restore or compare label and data colors.
     */
    private int textColor, dataColor;
    /**
     * Hold the last values of fields 435 (cas) and 525 (pos). They decide whether the dependent
     * price and imbalance fields are converted and whether each panel is shown. They persist until
     * clearQuoteViews resets them to null, so an update without 435 or 525 reuses the previous
     * flag.
     */
    private String casFlag = null, posFlag = null;
    /**
     * Formatted values of fields 427 and 428. setImbalanceValues falls back to them when no
     * explicit values are passed.
     */
    private String casImbalCode, posImbalCode;
    /**
     * Cached formatted limit-price strings. updateQuoteUI builds its price pairs from these caches
     * instead of from the current update, so a pair stays complete when an update carries only one
     * side. For example, if 527 arrived earlier and 530 arrives now, both are still shown.
     */
    private String posLimitPrice, posLimitPriceAsk, posLimitRefPrice, posLimitBid, posLimitAsk, posLimitRefAsk;
    /**
     * Last formatted values of fields 9 to 12, plus the last high (41) and low (42).
     * applyHighLowColor and fillPorLayout can then compare a new high or low with month values
     * that arrived in an earlier update.
     */
    String month9Value,month10Value,month11Value,month12Value,highValue,lowState;
    private QuoteHeaderPanel headerView;
    private PriceAlertBar quotePresenter;
    private QuoteSmallChartStruct smallChartStruct;


    private PopupWindow popupWindow;
    private QuoteEventTypePopup quotePopupWindow;
    /**
     * Raw long value of field 84, stored during conversion. updateQuoteUI multiplies it by the
     * nominal price to fill admissionText. It stays 0 until field 84 has arrived with a non-null
     * value.
     */
    private long sharesOutstanding;
    /**
     * Latest map delivered by quoteCodeObserver whose "code" equals quoteCode. initEventHandlers
     * binds it to a newly built header if it arrived before the views existed.
     */
    private Map quoteMap;
    private View overlayPositionView;
    private View extraDivider;
    private MyScrollView scrollView;
    /**
     * Tags read by the popup, with the keys A_EVENT, SUSPEND, HIGH_LOW, VCM, POS and CAS. Message
     * 10001 creates it fresh before the first request, and updateQuoteUI writes into it.
     * buildQuoteMap merges it and fillQuoteSnapshot hands out the same instance.
     */
    private Map extraInfoMap;
    /**
     * Result of getPriceDisplayStyle. The casts in updateQuoteUI require element 0 to be an
     * Integer color, element 1 a Drawable and element 2 an Integer visibility. It is null until
     * field 40 arrives, and message 10001 sets it back to null.
     */
    private Object[] priceStyle;

    /**
     * Plain field ids sent with every subscription. convertQuoteFields and updateQuoteUI each
     * handle a field by key, so the order of this array does not affect how a field is processed.
     */
    private String[] quoteFieldIds = {"315", "286", "34", "40", "36", "54",
            "41", "42", "49", "327", "37", "38", "325", "326", "59", "18", "43",
            "84", "86", "5", "6", "7", "8", "237",
            "323", "238", "239", "9", "10", "11", "12",
            "53", "52", "88", "422",  "428","427","426","424","435","425","525","526","530","529","528","527"
    };
    /**
     * Unlike the plain ids, these go through AppJumpUtil.mapCodeFields together with the code list
     * in fillRequestFields, and only the returned list is appended to fieldList.
     */
    private String[] extraFieldIds = {"324S1", "OrderRatioAH"};

    public AshareQuoteFragment() {
    }

    /**
     * True while the scroll offset is within RevampUtils.itemSizePx of the top.
     * RevampUtils.setTopPanelState(0, ...) is called only when this value changes, and
     * setUserVisibleHint calls it again when the page becomes visible.
     */
    public boolean atTop = true;

    /**
     * Accepts bus events only when their "code" matches quoteCode. Concatenating with "" turns a
     * missing code into the text "null", which does not match a real code. The map is stored even
     * when there is no header yet, so initEventHandlers can bind it later.
     */
    private Observer quoteCodeObserver = new Observer() {
        @Override
        public void onChanged(Object value) {
            Map map = (Map) value;
            if (map == null) return;
            String code = map.get("code") + "";
            if (!TextUtils.isEmpty(code) && code.equals(quoteCode)) {
                    quoteMap = map;
                if (headerView != null) {
                    headerView.bindAccessIcons(quoteMap, quoteType);
                    refreshPopup();
                }
            }
        }
    };

    /**
     * Forwards the refresh to the child fragment. The child exists only in real-time mode, hence
     * the null check.
     */
    @Override
    public void _refresh(List requestCodeList) {
        super._refresh(requestCodeList);
        if (child != null) {
            child._refresh(requestCodeList);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Clears the views before scrolling, so the reset page is shown from its top.
            case 101:
                clearQuoteViews();
                scrollView.scrollTo(0, 0);
                break;
            // A fresh tag map and a null price style keep tags from an earlier subscription out of
            // the popup. requestQuoteData runs after the header reset so that the reset reaches
            // the popup first.
            case 10001:
                extraInfoMap = new HashMap();
                priceStyle = null;
                if (headerView != null) {
                    headerView.showAccessIcons(quoteType, quoteCode);
                    refreshPopup();
                }
                requestQuoteData();
                break;
            // Posted by setUserVisibleHint whenever the page becomes visible.
            case 106:
                if (child != null) {
                    child.performRequest();
                }
                break;
        }
    }

    /**
     * Fills an imbalance label and its amount view. By default the label comes from casImbalCode
     * and the amount from posImbalCode. Explicit outValues replace them in that order, and null
     * entries become "". Only "N", "B" and "S" map to label strings; any other value blanks the
     * label and forces the amount to "- -". For example, calling it with ("B", "X") shows the B
     * label and X, while ("", "") gives a blank label and "- -". Both views take the color that
     * getBuySellColor returns for the label value.
     */
    private void setImbalanceValues(TransTextView tv, TransTextView valueTv, String... outValues) {
        boolean isEmpty = false;
        String out1 = casImbalCode == null ? "" : casImbalCode;
        String out2 = posImbalCode == null ? "" : posImbalCode;
        if (outValues != null && outValues.length > 0) {
            out1 = outValues[0] == null ? "" : outValues[0];
            if (outValues.length > 1) {
                out2 = outValues[1] == null ? "" : outValues[1];
            }
        }
        if ("N".equals(out1)) {
            tv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_n));
            isEmpty = false;
        } else if ("B".equals(out1)) {
            tv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_b));
            isEmpty = false;
        } else if ("S".equals(out1)) {
            tv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_s));
            isEmpty = false;
        } else {
            tv.setText("");
            isEmpty = true;
        }
        int color = QuoteHelper.getBuySellColor(out1);
        tv.setTextColor(color);
        valueTv.setTextColor(color);
        if (TextUtils.isEmpty(out2) || isEmpty) {
            valueTv.setText("- -");
        } else {
            valueTv.setText(out2);
        }
    }

    /**
     * Blanks every data view, hides the status tags and the arrow, and empties the month, top and
     * bottom layouts. Emptying topLayout also detaches casView and posView, so their getParent()
     * checks in updateQuoteUI add them again later. The cached limit prices, month values and
     * imbalance strings are left as they are; only the two flags are reset.
     */
    private void clearQuoteViews() {
        if (smallChartStruct != null) {
            smallChartStruct.clear();
        }
        View[] views = {arrowImage, suspendTextView, vcmText, reminderText, monthHighLayout};
        for (View v : views) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
        TransTextView[] tvs = {
                suspendTextView, reminderText, nominalText, changeText, changePreText,
                highPriceText, lowPriceText, openText, closeText, bidPriceText, askPriceText,
                turnoverText,volumeText,boardLotText,limitUpText,limitDownText,
                volumeRatioText,orderText,turnoverRatioText,marketCapText,peRatioText,
                monthHighText,monthLowText,week52HighText,week52LowText,
                spreadText,admissionText,oneMonthChangeText,threeMonthChangeText,
                sixMonthChangeText, oneYearChangeText, sma10Text, sma20Text, sma50Text, sma250Text, wholeVwapText
        };
        for (TransTextView tv : tvs) {
            if (tv != null) {
                tv.setText("");
            }
        }
        LinearLayout[] layouts = {monthHighLayout,topLayout,bottomLayout};
        for (LinearLayout v : layouts) {
            if (v != null) {
                v.removeAllViews();
            }
        }
        casFlag = null;
        posFlag = null;

        // applyHighLowColor may have recolored these labels, so they are restored to their
        // resource text in the default text color.
        AppJumpUtil.setTextWithColor(highTextLabel,StringRes2.com_talrotia_fid_high_short,textColor);
        AppJumpUtil.setTextWithColor(lowTextLabel,StringRes2.com_talrotia_fid_low_short,textColor);
        // Passing null metrics resets the range bars.
        QuoteHelper.setupRangeBars(wholeTexts, null,upDownLayout);

        // Keeps the top panel state consistent with the scroll reset done by message 101.
        if (!atTop) {
            atTop = true;
            RevampUtils.setTopPanelState(0, true);
        }
        if(depthView != null){
            depthView.clear();
        }
    }

    /**
     * Rebuilds the code and field lists before sending them over TCP, so each request reflects the
     * current quoteCode. The divider is shown only when getMarketCode finds a name. The chart is
     * asked for data with the current time. The alert bar is shown only when
     * PriceAlertHelper.alertMap has entries.
     */
    private void requestQuoteData(){
        fillRequestFields();
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
        String marketCode =  getMarketCode();
        extraDivider.setVisibility(TextUtils.isEmpty(marketCode) ? View.GONE : View.VISIBLE);
        if (smallChartStruct != null) {
            smallChartStruct.requestChart(quoteCode,System.currentTimeMillis());
        }
        if (PriceAlertHelper.alertMap != null && PriceAlertHelper.alertMap.size() != 0) {
            quotePresenter.showAlert(PriceAlertHelper.alertMap, false);
        }
        if(depthView != null){
            depthView.requestData();
        }
    }

    /**
     * Takes the part after the first '.', prefixes it with "A." and looks that name up in
     * MarketDataCache. For example, "abc.XY" looks up "A.XY". A code with no '.' gives indexOf -1,
     * so substring(0) keeps the whole code and the lookup becomes "A." followed by that code.
     */
    private String getMarketCode() {
        String marketCode = quoteCode.substring(quoteCode.indexOf(".") + 1);
        String code = "A." + marketCode;
        return  MarketDataCache.getCodeName(code);
    }



    /**
     * The header's icon map is added after the tags, so a header key that repeats a tag key wins.
     * A missing header yields the tags alone.
     */
    private Map buildQuoteMap() {
        Map map = new HashMap();
        if (extraInfoMap != null) {
            map.putAll(extraInfoMap);
        }
        if (headerView != null) {
            Map eventMap = headerView.getIconMap();
            map.putAll(eventMap);
        }
        return map;
    }

    /**
     * codes and fieldList are reused lists, so they are cleared first to keep repeated requests
     * from piling up entries. After this call, codes holds only quoteCode.
     */
    private void fillRequestFields() {
        codes.clear();
        codes.add(quoteCode);
        fieldList.clear();
        for (String id : quoteFieldIds) {
            fieldList.add(id);
        }
        List<String> codeFids = new ArrayList<>();
        for (String fieldId : extraFieldIds) {
            codeFids.add(fieldId);
        }
        fieldList.addAll(AppJumpUtil.mapCodeFields(codeFids, false, codes));
    }

    /**
     * The event, type and access icons share one listener that opens the popup. The header is
     * built here, and a quoteMap that arrived earlier is bound at once. Observing with the view
     * lifecycle owner stops delivery once the view is destroyed.
     */
    private void initEventHandlers(View view) {
        overlayPositionView = view.findViewById(ViewIds.overlay_position_view);
        View eventLy = view.findViewById(ViewIds.event_ly);
        if (eventLy != null) {
            eventLy.setOnClickListener(iconClickListener);
        }
        View typeIcons = view.findViewById(ViewIds.type_icons_layout);
        if (typeIcons != null) {
            typeIcons.setOnClickListener(iconClickListener);
        }
        View accessIconImg = view.findViewById(ViewIds.access_iv);
        if (accessIconImg != null) {
            accessIconImg.setOnClickListener(iconClickListener);
        }
        headerView = new QuoteHeaderPanel(view);
        if (quoteMap != null) {
            headerView.bindAccessIcons(quoteMap, quoteType);
        }
        LiveDataBus.getInstance()
                .with(LiveDataBusKeys.quoteCodeTypeCheckKey)
                .observe(getViewLifecycleOwner(), quoteCodeObserver);
    }

    /**
     * Looks up and configures every view. casView and posView must already be inflated, because
     * their children are looked up here. quoteCode must already be set, because the child fragment
     * and Top5Panel receive it.
     */
    private void initViews(View view) {
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text,
                AttrRes.com_talrotia_quote_data});
        // Indices 0 and 1 follow the order of the attribute array above. The TypedArray is
        // recycled as soon as both colors have been read.
        this.textColor = a.getColor(0, 0xff000000);
        this.dataColor = a.getColor(1, 0xff000000);
        a.recycle();
        initPullToRefresh(view);

        scrollView = (MyScrollView) view.findViewById(ViewIds.scrollView);
        // The two ranges do not overlap, and each fires only when atTop changes. With itemSizePx
        // of 100, an offset of 50 sets atTop to true and an offset of 150 sets it to false. A
        // negative offset matches neither branch and leaves the state unchanged.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int dy) {
                if(dy >=0 && dy <= RevampUtils.itemSizePx){
                    if(!atTop){
                        atTop = true;
                        RevampUtils.setTopPanelState(0,true);
                    }
                }
                if(dy > RevampUtils.itemSizePx){
                    if(atTop){
                        atTop = false;
                        RevampUtils.setTopPanelState(0,atTop);
                    }
                }

            }
        });
        initPullToRefresh(view);
        // The swipe control is handed to the scroll view only when pulling is enabled.
        if (swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }

        suspendTextView = (TransTextView) view.findViewById(ViewIds.suspend);
        vcmText = (TransTextView) view.findViewById(ViewIds.vcm);
        reminderText = (TransTextView) view.findViewById(ViewIds.reminder);
        markText = (TransTextView) view.findViewById(ViewIds.mark_t);
        bidTextLabel = (TransTextView) view.findViewById(ViewIds.bid_text);
        askTextLabel = (TransTextView) view.findViewById(ViewIds.ask_text);

        markText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_rt));

        monthHighLayout = (LinearLayout) view.findViewById(ViewIds.month_high);
        nominalText = (TransTextView) view.findViewById(ViewIds.nominal);
        changeText = (TransTextView) view.findViewById(ViewIds.change);
        changePreText = (TransTextView) view.findViewById(ViewIds.changepre);
        arrowImage = (ImageView) view.findViewById(ViewIds.arrow);

        highPriceText = (TransTextView) view.findViewById(ViewIds.high);
        lowPriceText = (TransTextView) view.findViewById(ViewIds.low);
        highTextLabel = (TransTextView) view.findViewById(ViewIds.high_text);
        lowTextLabel = (TransTextView) view.findViewById(ViewIds.low_text);

        openText = (TransTextView) view.findViewById(ViewIds.open);
        closeText = (TransTextView) view.findViewById(ViewIds.close);
        closeTextLabel = (TransTextView) view.findViewById(ViewIds.close_text);
        bidPriceText = (TransTextView) view.findViewById(ViewIds.bid);
        askPriceText = (TransTextView) view.findViewById(ViewIds.ask);

        extraDivider = view.findViewById(ViewIds.extra_divider);
        // The child fragment exists only in real-time mode; otherwise child stays unset and the
        // refresh paths skip it.
        if (AppJumpUtil.isRealTime()) {
            child = new AhQuoteFragment();
            child = RevampUtils.setQuoteCodeArgument(child, quoteCode);
            AppJumpUtil.replaceChildFragment(this, ViewIds.ah_ly, child);
        }

        LinearLayout timeLayout = view.findViewById(ViewIds.time_ll);
        timeLayout.setVisibility(View.GONE);

        szProfessorText = (TransTextView) view.findViewById(ViewIds.sz_professor);

        LinearLayout l_ll = (LinearLayout)view.findViewById(ViewIds.bid_ll);
        LinearLayout r_ll = (LinearLayout)view.findViewById(ViewIds.ask_ll);
        topLayout = (LinearLayout)view.findViewById(ViewIds.top_ll);
        bottomLayout = (LinearLayout)view.findViewById(ViewIds.bottom_ll);

        casRefPriceText = (TransTextView) casView.findViewById(ViewIds.cas_ref_price);
        casLimitText = (TransTextView) casView.findViewById(ViewIds.cas_limit_price);
        casImbalInfoText = (TransTextView) casView.findViewById(ViewIds.cas_imbal_info);
        casImbalAmountText = (TransTextView) casView.findViewById(ViewIds.cas_imbal_amount);

        posRefPriceText = (TransTextView) posView.findViewById(ViewIds.pos_ref_price);
        posLimitPriceText = (TransTextView) posView.findViewById(ViewIds.pos_limit_price);
        posImbalInfoText = (TransTextView) posView.findViewById(ViewIds.pos_imbal_info);
        posImbalAmountText = (TransTextView) posView.findViewById(ViewIds.pos_imbal_amount);
        posLimitPriceBidText = (TransTextView) posView.findViewById(ViewIds.pos_limit_price_bid);
        posLimitPriceAskText = (TransTextView) posView.findViewById(ViewIds.pos_limit_price_ask);
        posLimitPriceLayout = posView.findViewById(ViewIds.pos_limit_price_layout);
        posLimitPriceBidAskLayout = posView.findViewById(ViewIds.pos_limit_price_bid_ask_layout);
        // Tapping the bid or ask side does nothing when no push device token is present. Otherwise
        // it logs a click name ending in _ClickBid or _ClickAsk, depending on the tapped view, and
        // opens screen 95 with this quote code.
        if (AppJumpUtil.isRealTime()) {
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(PushNotificationHelper.deviceToken)) {
                        return;
                    }
                    AppJumpUtil.logEvent("Click", RevampUtils.versionTag + "Quote_Quote" + (v.getId() == ViewIds.bid_ll ? "_ClickBid" : "_ClickAsk"));
                    Bundle b = new Bundle();
                    b.putString("key_quote_code", quoteCode);
                    RevampUtils.startMainActivity(95, b);
                }
            };
            l_ll.setOnClickListener(l);
            r_ll.setOnClickListener(l);
        }

        turnoverText = (TransTextView) view.findViewById(ViewIds.turnover);
        volumeText = (TransTextView) view.findViewById(ViewIds.volume);
        limitUpText = (TransTextView) view.findViewById(ViewIds.limit_up);
        limitDownText = (TransTextView) view.findViewById(ViewIds.limit_down);
        volumeRatioText = (TransTextView) view.findViewById(ViewIds.volume_ratio);
        orderText = (TransTextView) view.findViewById(ViewIds.order);
        turnoverRatioText = (TransTextView) view.findViewById(ViewIds.tnvr);
        marketCapText = (TransTextView) view.findViewById(ViewIds.mkcap);
        peRatioText = (TransTextView) view.findViewById(ViewIds.peratio);
        boardLotText = (TransTextView) view.findViewById(ViewIds.boardlot);
        spreadText = (TransTextView) view.findViewById(ViewIds.spread);
        admissionText = (TransTextView) view.findViewById(ViewIds.admission);
        monthHighLayout = (LinearLayout) view.findViewById(ViewIds.month_high);
        monthHighText = (TransTextView) view.findViewById(ViewIds.mth_high);
        monthLowText = (TransTextView) view.findViewById(ViewIds.mth_low);
        week52HighText = (TransTextView) view.findViewById(ViewIds.w52high);
        week52LowText = (TransTextView) view.findViewById(ViewIds.w52low);
        oneMonthChangeText = (TransTextView) view.findViewById(ViewIds.onemonth_chg);
        threeMonthChangeText = (TransTextView) view.findViewById(ViewIds.threemonth_chg);
        sixMonthChangeText = (TransTextView) view.findViewById(ViewIds.sixmonth_chg);
        oneYearChangeText = (TransTextView) view.findViewById(ViewIds.oneyear_chg);
        sma10Text = (TransTextView) view.findViewById(ViewIds.sma_10);
        sma20Text = (TransTextView) view.findViewById(ViewIds.sma_20);
        sma50Text = (TransTextView) view.findViewById(ViewIds.sma_50);
        sma250Text = (TransTextView) view.findViewById(ViewIds.sma_250);

        LinearLayout ah_trans_ll = (LinearLayout)view.findViewById(ViewIds.ashare_trans_layout);
        ah_trans_ll.setVisibility(View.VISIBLE);
        upDownLayout = (LinearLayout) view.findViewById(ViewIds.updown_ly);
        TransTextView whole1 = (TransTextView) view.findViewById(ViewIds.whole1);
        TransTextView whole2 = (TransTextView) view.findViewById(ViewIds.whole2);
        TransTextView whole3 = (TransTextView) view.findViewById(ViewIds.whole3);
        TransTextView whole4 = (TransTextView) view.findViewById(ViewIds.whole4);
        // setupRangeBars receives the four views in this order, both here and in clearQuoteViews.
        wholeTexts = new TransTextView[]{whole1, whole2, whole3, whole4};

        wholeVwapText = (TransTextView) view.findViewById(ViewIds.whole_vwap);
        explainText = (TransTextView) view.findViewById(ViewIds.explain2);
        
        explainText.setVisibility(View.VISIBLE);
        explainText.setOnClickListener(v -> onExplainClick(v));

        // Top5Panel receives quoteCode at construction, so it depends on onCreate having run.
        depthView = new Top5Panel(quoteCode, view, null, true);

        // Runs last, once the rest of the views exist. It builds the header, wires the icon
        // listener and starts observing the bus.
        initEventHandlers(view);
    }

    private void onExplainClick(View v) {
        QuoteHelper.toggleLevyPopup(getView(), popupWindow);
    }

    /**
     * Converts raw field values from quoteStruct into display values in updateMap under the same
     * keys, plus the derived "wholevwap". Only keys present in quoteStruct are written, so
     * updateQuoteUI touches only the fields that changed. It also updates the state fields that
     * later updates rely on. An exception, such as a failed (Long) cast, ends the whole
     * conversion, and fields handled after that point are left out of updateMap for this update.
     */
    private void convertQuoteFields(Map quoteStruct, Map updateMap) {
        try {
            if (quoteStruct.containsKey("315")) {
                updateMap.put("315", QuoteHelper.getTrimmedValue(quoteStruct));
            }
            if (quoteStruct.containsKey("286")) {
                updateMap.put("286", QuoteHelper.getMapValue(quoteStruct, "286"));
            }
            if (quoteStruct.containsKey("34")) {
                // A present but null value becomes "", so the view is blanked rather than left
                // stale. Price fields are formatted to 3 digits.
                updateMap.put("34", quoteStruct.get("34") == null ? "" : StringUtil.formatFixed(quoteStruct.get("34"), 3));
            }
            if (quoteStruct.containsKey("40")) {
                updateMap.put("40", StringUtil.formatNumber(quoteStruct.get("40"), 3, true));
            }
            if (quoteStruct.containsKey("36")) {
                updateMap.put("36", StringUtil.formatPercent(quoteStruct.get("36"), 2, true));
            }
            if (quoteStruct.containsKey("41")) {
                updateMap.put("41", quoteStruct.get("41") == null ? "" : StringUtil.formatFixed(quoteStruct.get("41"), 3));
            }
            if (quoteStruct.containsKey("42")) {
                updateMap.put("42", quoteStruct.get("42") == null ? "" : StringUtil.formatFixed(quoteStruct.get("42"), 3));
            }
            if (quoteStruct.containsKey("54")) {
                updateMap.put("54", quoteStruct.get("54") == null ? "" : StringUtil.formatFixed(quoteStruct.get("54"), 3));
            }
            if (quoteStruct.containsKey("49")) {
                updateMap.put("49", quoteStruct.get("49") == null ? "" : StringUtil.formatFixed(quoteStruct.get("49"), 3));
            }
            if (quoteStruct.containsKey("327")) {
                updateMap.put("327", quoteStruct.get("327") == null ? "" : quoteStruct.get("327"));
            }
            if (quoteStruct.containsKey("9")) {
                // Stored as well as written, so a later high or low update can compare against it.
                month9Value = quoteStruct.get("9") == null ? "" : StringUtil.formatFixed(quoteStruct.get("9"), 3);
                updateMap.put("9", month9Value);
            }
            if (quoteStruct.containsKey("10")) {
                month10Value = quoteStruct.get("10") == null ? "" : StringUtil.formatFixed(quoteStruct.get("10"), 3);
                updateMap.put("10", month10Value);
            }
            if (quoteStruct.containsKey("11")) {
                month11Value = quoteStruct.get("11") == null ? "" : StringUtil.formatFixed(quoteStruct.get("11"), 3);
                updateMap.put("11", month11Value);
            }
            if (quoteStruct.containsKey("12")) {
                month12Value = quoteStruct.get("12") == null ? "" : StringUtil.formatFixed(quoteStruct.get("12"), 3);
                updateMap.put("12", month12Value);
            }
            if (quoteStruct.containsKey("53")) {
                updateMap.put("53", quoteStruct.get("53") == null ? "" : StringUtil.formatFixed(quoteStruct.get("53"), 3));
            }
            if (quoteStruct.containsKey("52")) {
                updateMap.put("52", quoteStruct.get("52") == null ? "" : StringUtil.formatFixed(quoteStruct.get("52"), 3));
            }
            if (quoteStruct.containsKey("37")) {
                // Field 37 must be a Long for this cast; a value of another type throws and stops
                // the conversion.
                updateMap.put("37", quoteStruct.get("37")==null?"":StringUtil.formatEnUnits((Long) quoteStruct.get("37"), 2));
            }
            if (quoteStruct.containsKey("38")) {
                updateMap.put("38", StringUtil.formatCompact((Long) quoteStruct.get("38"), 2));
            }
            // Computed from the raw fields 37 and 38, not their formatted forms, and only when
            // both parse as longs and 38 is nonzero. For example, 37 = 1000 and 38 = 400 give 2.5,
            // which is formatted with 3 digits.
            if (quoteStruct.containsKey("38") && quoteStruct.containsKey("37")) {
                Long V = StringUtil.toLongOrNull(quoteStruct.get("37"));
                Long Vg = StringUtil.toLongOrNull( quoteStruct.get("38"));
                if ( V != null && Vg != null && Vg!=0L ) {
                    updateMap.put("wholevwap", StringUtil.formatFixed(V / (Vg * 1.0), 3));
                }
            }
            if (quoteStruct.containsKey("43")) {
                updateMap.put("43", quoteStruct.get("43") == null ? "" : StringUtil.formatFixed(quoteStruct.get("43"), 2));
            }
            if (quoteStruct.containsKey("84")) {
                //需要传值，给每手股份计算用
                if (quoteStruct.get("84") != null) {
                    // The primitive cast needs a boxed Long. The stored value stays in place for
                    // later nominal updates even when 84 is absent from them.
                    sharesOutstanding = (long) quoteStruct.get("84");
                }

                updateMap.put("84", quoteStruct.get("84") == null ? "" : quoteStruct.get("84"));
            }
            if (quoteStruct.containsKey("86")) {
                // '|' is treated as '/'. With two parts, the second comes first: "a|b" becomes
                // formatted b, "/", formatted a. A single part a becomes "/" followed by formatted
                // a. Three or more parts keep the replaced text unformatted, and null gives "".
                String postString = "";
                if (quoteStruct.get("86") != null) {
                    String data = ((String) quoteStruct.get("86")).replace("|", "/");
                    postString = data;
                    String[] split = data.split("/");
                    if (split.length == 2) {
                        postString = StringUtil.formatFixed(String.valueOf(split[1]),3) + "/" + StringUtil.formatFixed(String.valueOf(split[0]),3);
                    } else if (split.length == 1) {
                        postString = "/" + StringUtil.formatFixed(String.valueOf(split[0]),3);
                    }
                }
                updateMap.put("86", postString);
            }
            if (quoteStruct.containsKey("5")) {
                updateMap.put("5", quoteStruct.get("5") == null ? "" : StringUtil.formatFixed(quoteStruct.get("5"),3));
            }
            if (quoteStruct.containsKey("6")) {
                updateMap.put("6", quoteStruct.get("6") == null ? "" : StringUtil.formatFixed(quoteStruct.get("6"),3));
            }
            if (quoteStruct.containsKey("7")) {
                updateMap.put("7", quoteStruct.get("7") == null ? "" : StringUtil.formatFixed(quoteStruct.get("7"),3));
            }
            if (quoteStruct.containsKey("8")) {
                updateMap.put("8", quoteStruct.get("8") == null ? "" : StringUtil.formatFixed(quoteStruct.get("8"),3));
            }
            if (quoteStruct.containsKey("237")) {
                // Formatted to 2 digits with a '%' appended, so a 1.5 becomes the formatted 1.5
                // followed by '%'.
                updateMap.put("237", quoteStruct.get("237") == null ? "" : (StringUtil.formatFixed(quoteStruct.get("237"),2) + "%"));
            }
            if (quoteStruct.containsKey("323")) {
                updateMap.put("323", quoteStruct.get("323") == null ? "" : (StringUtil.formatFixed(quoteStruct.get("323"),2) + "%"));
            }
            if (quoteStruct.containsKey("238")) {
                updateMap.put("238", quoteStruct.get("238") == null ? "" : (StringUtil.formatFixed(quoteStruct.get("238"),2) + "%"));
            }
            if (quoteStruct.containsKey("239")) {
                updateMap.put("239", quoteStruct.get("239") == null ? "" : (StringUtil.formatFixed(quoteStruct.get("239"),2) + "%"));
            }
            if (quoteStruct.containsKey("325")) {
                updateMap.put("325", quoteStruct.get("325") == null ? "" : StringUtil.formatFixed(quoteStruct.get("325"), 3));
            }
            if (quoteStruct.containsKey("326")) {
                updateMap.put("326", quoteStruct.get("326") == null ? "" : StringUtil.formatFixed(quoteStruct.get("326"), 3));
            }
            if (quoteStruct.containsKey("59")) {
                updateMap.put("59", quoteStruct.get("59") == null ? "" : StringUtil.formatFixed(quoteStruct.get("59"), 3));
            }
            // Non-RatioCalculator values are ignored, and nothing is written for them.
            if (quoteStruct.containsKey("OrderRatioAH")) {
                if (quoteStruct.get("OrderRatioAH") != null) {
                    if (quoteStruct.get("OrderRatioAH") instanceof RatioCalculator) {
                        updateMap.put("OrderRatioAH", StringUtil.formatDecimal(((RatioCalculator) quoteStruct.get("OrderRatioAH")).getRatio(),3, true));
                    }
                }
            }
            if (quoteStruct.containsKey("324S1")) {
                if (quoteStruct.get("324S1") != null) {
                    if (quoteStruct.get("324S1") instanceof PriceBar) {
                        // The close value is scaled by 100 before formatting. For example, 0.0123
                        // becomes 1.23, which is formatted with 3 digits and followed by '%'.
                        // Values that are not PriceBar objects are skipped.
                        updateMap.put("324S1", StringUtil.formatFixed(((PriceBar) quoteStruct.get("324S1")).getClose() * 100.0, 3)+"%");
                    }
                }
            }
            if (quoteStruct.containsKey("18")) {
                // Goes through toLongOrNull first, so non-Long numbers are accepted here, unlike
                // the direct (Long) casts on 37 and 38.
                updateMap.put("18", quoteStruct.get("18") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(quoteStruct.get("18")), 2));
            }
            if (quoteStruct.containsKey("88")) {
                // Kept as an object rather than a string. A value that is not PriceMetrics is
                // written as null, so updateQuoteUI still sees the key and resets the range bars.
                updateMap.put("88", quoteStruct.get("88") == null ? null : (quoteStruct.get("88") instanceof PriceMetrics ? (PriceMetrics) quoteStruct.get("88") : null));
            }
            if (quoteStruct.containsKey("525")) {
                // The stored posFlag controls the block below. Later updates without 525 keep
                // converting 526 to 530 for as long as the last flag was not blank.
                posFlag = QuoteHelper.getMapValue(quoteStruct, "525");
                updateMap.put("525", posFlag);
            }
            if (!StringUtil.isBlank(posFlag)) {
                if (quoteStruct.containsKey("526")) {
                    updateMap.put("526", StringUtil.formatPrice(quoteStruct.get("526"), 3));
                }
                if (quoteStruct.containsKey("528")) {
                    posLimitRefPrice = StringUtil.formatPrice(quoteStruct.get("528"), 3);
                    updateMap.put("528", posLimitRefPrice);
                }
                if (quoteStruct.containsKey("527")) {
                    posLimitBid = StringUtil.formatPrice(quoteStruct.get("527"), 3);
                    updateMap.put("527", posLimitBid);
                }
                if (quoteStruct.containsKey("530")) {
                    posLimitAsk = StringUtil.formatPrice(quoteStruct.get("530"), 3);
                    updateMap.put("530", posLimitAsk);
                }
                if (quoteStruct.containsKey("529")) {
                    posLimitRefAsk = StringUtil.formatPrice(quoteStruct.get("529"), 3);
                    updateMap.put("529", posLimitRefAsk);
                }
                if (quoteStruct.containsKey("427")) {
                    casImbalCode = QuoteHelper.getMapValue(quoteStruct, "427");
                    updateMap.put("427", casImbalCode);
                }
                if (quoteStruct.containsKey("428")) {
                    // In the pos block, 428 is cast directly to Long. The cas block below reads it
                    // through toLongOrNull. When both flags are set, the cas block runs later and
                    // its values overwrite these.
                    posImbalCode = quoteStruct.get("428") == null ? "" : StringUtil.formatEnUnits((Long) quoteStruct.get("428"), 2);
                    updateMap.put("428", posImbalCode);
                }
            }

            if (quoteStruct.containsKey("422")) {
                // Kept as an IntervalSeries object for fillIntervals. Other types are not written.
                if (quoteStruct.get("422") != null && quoteStruct.get("422") instanceof IntervalSeries) {
                    updateMap.put("422", (IntervalSeries) quoteStruct.get("422"));
                }
            }
            if (quoteStruct.containsKey("435")) {
                casFlag = QuoteHelper.getMapValue(quoteStruct, "435");
                updateMap.put("435", casFlag);
            }
            // 425 and 426 are cached in posLimitPriceAsk and posLimitPrice. updateQuoteUI pairs
            // them for casLimitText.
            if (!StringUtil.isBlank(casFlag)) {
                if (quoteStruct.containsKey("424")) {
                    updateMap.put("424", quoteStruct.get("424") == null ? "" : StringUtil.formatFixed(quoteStruct.get("424"), 3));
                }
                if (quoteStruct.containsKey("425")) {
                    posLimitPriceAsk = quoteStruct.get("425") == null ? "" : StringUtil.formatFixed(quoteStruct.get("425"), 3);
                    updateMap.put("425", posLimitPriceAsk);
                }
                if (quoteStruct.containsKey("426")) {
                    posLimitPrice = quoteStruct.get("426") == null ? "" : StringUtil.formatFixed(quoteStruct.get("426"), 3);
                    updateMap.put("426", posLimitPrice);
                }
                if (quoteStruct.containsKey("427")) {
                    casImbalCode = QuoteHelper.getMapValue(quoteStruct, "427");
                    updateMap.put("427", casImbalCode);
                }
                if (quoteStruct.containsKey("428")) {
                    posImbalCode = quoteStruct.get("428") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(quoteStruct.get("428")), 2);
                    updateMap.put("428", posImbalCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one converted map to the views. Each present key updates its own view.
     * isTopNeedRefresh records whether anything the popup shows has changed, so the popup is
     * refreshed at most once, at the end. Exceptions are caught for the whole method, so a failure
     * leaves the fields after it in this update unapplied.
     */
    private void updateQuoteUI(HashMap quoteStruct) {

        try {
            if(smallChartStruct != null){
                // The chart gets the map before any view updates, whether or not the rest
                // succeeds.
                smallChartStruct.updateUI(quoteStruct);
            }
            boolean isTopNeedRefresh = false;
            if (quoteStruct.containsKey("315")) {
                String eventType = QuoteHelper.getMapValue(quoteStruct, "315");
                extraInfoMap.put("A_EVENT", eventType);
                AppJumpUtil.setTextTag(false, eventType, reminderText, false);
                isTopNeedRefresh = true;
            }
            if (quoteStruct.containsKey("286")) {
                String suspendStatus = QuoteHelper.getMapValue(quoteStruct, "286");
                extraInfoMap.put("SUSPEND", suspendStatus);
                AppJumpUtil.setSuspendTag(suspendStatus, suspendTextView);
                isTopNeedRefresh = true;
            }
            if (quoteStruct.containsKey("34")) {
                String latest = QuoteHelper.getMapValue(quoteStruct, "34");
                // Flashes only when a previous value was shown and the new one differs. The first
                // fill after clearing does not flash; a change from "10.000" to "10.010" does.
                String nominalValue = nominalText.getText();
                if (!"".equals(nominalValue) && !nominalValue.equals(latest)) {
                    WatchlistStore.flashBackground(nominalText);
                }
                nominalText.setText(latest);
                if (!TextUtils.isEmpty(latest)) {
                    try {
                        // Uses the value stored from field 84. Conversion runs before the UI, so
                        // an 84 in the same update is already included. For example, 500 × 10.5
                        // shows 5250 with no decimals. A parse failure is caught here so the
                        // remaining fields still apply.
                        Double nominal = Double.valueOf(latest);
                        admissionText.setText(StringUtil.formatFixed(sharesOutstanding * (nominal), 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (quoteStruct.containsKey("40")) {
                String change = QuoteHelper.getMapValue(quoteStruct, "40");
                changeText.setText(change);
                // The returned style colors all three price texts and sets the arrow's drawable
                // and visibility. Its element types must match these casts.
                priceStyle = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, change);
                nominalText.setTextColor((Integer) priceStyle[0]);
                changeText.setTextColor((Integer) priceStyle[0]);
                changePreText.setTextColor((Integer) priceStyle[0]);
                AppJumpUtil.setViewSize(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                arrowImage.setImageDrawable((Drawable) priceStyle[1]);
                arrowImage.setVisibility((Integer) priceStyle[2]);
            }
            if (quoteStruct.containsKey("36")) {
                changePreText.setText(QuoteHelper.getMapValue(quoteStruct, "36"));
            }
            if (quoteStruct.containsKey("54")) {
                openText.setText(QuoteHelper.getMapValue(quoteStruct, "54"));
            }
            if (quoteStruct.containsKey("41")) {
                highValue = QuoteHelper.getMapValue(quoteStruct, "41");
                highPriceText.setText(highValue);
                // A high is compared with month values 11 and 9, and a low with 12 and 10. These
                // are the latest stored values, which may come from earlier updates.
                AppJumpUtil.applyHighLowColor(true, highTextLabel, highPriceText, highValue, month11Value, month9Value
                        , textColor, dataColor);
            }
            if (quoteStruct.containsKey("42")) {
                lowState = QuoteHelper.getMapValue(quoteStruct, "42");
                lowPriceText.setText(lowState);
                AppJumpUtil.applyHighLowColor(false, lowTextLabel, lowPriceText, lowState, month12Value, month10Value
                        , textColor, dataColor);
            }
            // The HIGH_LOW tag takes 41 and 42 from this map, so a side missing from the update is
            // null in the tag. fillPorLayout uses the cached highValue and lowState, so both sides
            // are still available there.
            if (quoteStruct.containsKey("41") || quoteStruct.containsKey("42")) {
                isTopNeedRefresh = true;
                extraInfoMap.put("HIGH_LOW", new Object[]{quoteStruct.get("41"), quoteStruct.get("42"), month11Value, month12Value, month9Value, month10Value});
                AppJumpUtil.fillPorLayout(highValue, lowState, month11Value, month12Value, month9Value, month10Value, monthHighLayout);
            }
            if (quoteStruct.containsKey("49")) {
                closeText.setText(QuoteHelper.getMapValue(quoteStruct, "49"));
                if (smallChartStruct != null) {
                    // The chart is given the value of field 49 as its previous close.
                    smallChartStruct.setPrevClose(QuoteHelper.getMapValue(quoteStruct, "49"));
                }
            }
            if (quoteStruct.containsKey("9")) {
                monthHighText.setText(QuoteHelper.getMapValue(quoteStruct, "9"));
            }
            if (quoteStruct.containsKey("10")) {
                monthLowText.setText(QuoteHelper.getMapValue(quoteStruct, "10"));
            }
            if (quoteStruct.containsKey("11")) {
                week52HighText.setText(QuoteHelper.getMapValue(quoteStruct, "11"));
            }
            if (quoteStruct.containsKey("12")) {
                week52LowText.setText(QuoteHelper.getMapValue(quoteStruct, "12"));
            }
            if(quoteStruct.containsKey("327")){
                // Runs after field 40's handling, so when both arrive in one update, this icon
                // replaces the drawable set from priceStyle.
                EventQuoteHelper.loadUpDownIcon(QuoteHelper.getMapValue(quoteStruct, "327"),arrowImage);
            }
            if (quoteStruct.containsKey("53")) {
                bidPriceText.setText(QuoteHelper.getMapValue(quoteStruct, "53"));
            }
            if (quoteStruct.containsKey("52")) {
                askPriceText.setText(QuoteHelper.getMapValue(quoteStruct, "52"));
            }
            if (quoteStruct.containsKey("37")) {
                turnoverText.setText(QuoteHelper.getMapValue(quoteStruct, "37"));
            }
            if (quoteStruct.containsKey("38")) {
                volumeText.setText(QuoteHelper.getMapValue(quoteStruct, "38"));
            }
            if (quoteStruct.containsKey("43")) {
                peRatioText.setText(QuoteHelper.getMapValue(quoteStruct, "43"));
            }
            if (quoteStruct.containsKey("84")) {
                boardLotText.setText(QuoteHelper.getMapValue(quoteStruct, "84"));
            }
            if (quoteStruct.containsKey("86")) {
                spreadText.setText(QuoteHelper.getMapValue(quoteStruct, "86"));
            }
            if (quoteStruct.containsKey("5")) {
                sma10Text.setText(QuoteHelper.getMapValue(quoteStruct, "5"));
            }
            if (quoteStruct.containsKey("6")) {
                sma20Text.setText(QuoteHelper.getMapValue(quoteStruct, "6"));
            }
            if (quoteStruct.containsKey("7")) {
                sma50Text.setText(QuoteHelper.getMapValue(quoteStruct, "7"));
            }
            if (quoteStruct.containsKey("8")) {
                sma250Text.setText(QuoteHelper.getMapValue(quoteStruct, "8"));
            }
            if (quoteStruct.containsKey("237")) {
                oneMonthChangeText.setText(QuoteHelper.getMapValue(quoteStruct, "237"));
            }
            if (quoteStruct.containsKey("323")) {
                threeMonthChangeText.setText(QuoteHelper.getMapValue(quoteStruct, "323"));
            }
            if (quoteStruct.containsKey("238")) {
                sixMonthChangeText.setText(QuoteHelper.getMapValue(quoteStruct, "238"));
            }
            if (quoteStruct.containsKey("239")) {
                oneYearChangeText.setText(QuoteHelper.getMapValue(quoteStruct, "239"));
            }
            if (quoteStruct.containsKey("325")) {
                limitUpText.setText(QuoteHelper.getMapValue(quoteStruct, "325"));
            }
            if (quoteStruct.containsKey("326")) {
                limitDownText.setText(QuoteHelper.getMapValue(quoteStruct, "326"));
            }
            if (quoteStruct.containsKey("59")) {
                volumeRatioText.setText(QuoteHelper.getMapValue(quoteStruct, "59"));
            }
            if (quoteStruct.containsKey("OrderRatioAH")) {
                orderText.setText(QuoteHelper.getMapValue(quoteStruct, "OrderRatioAH"));
            }
            if (quoteStruct.containsKey("324S1")) {
                turnoverRatioText.setText(QuoteHelper.getMapValue(quoteStruct, "324S1"));
            }
            if (quoteStruct.containsKey("18")) {
                marketCapText.setText(QuoteHelper.getMapValue(quoteStruct, "18"));
            }
            if (quoteStruct.containsKey("88")) {
                // A null or non-PriceMetrics value becomes null, which resets the range bars.
                PriceMetrics allWholeMap = quoteStruct.get("88") != null && quoteStruct.get("88") instanceof PriceMetrics ? (PriceMetrics) quoteStruct.get("88") : null;
                QuoteHelper.setupRangeBars(wholeTexts, allWholeMap,upDownLayout);
            }
            if (quoteStruct.containsKey("wholevwap")) {
                wholeVwapText.setText(QuoteHelper.getMapValue(quoteStruct, "wholevwap"));
            }
            // fillIntervals writes into topLayout and bottomLayout. The pos and cas panels below
            // also use topLayout and clear it with removeAllViews before attaching themselves.
            if (quoteStruct.containsKey("422")) {
                if (quoteStruct.get("422") != null && quoteStruct.get("422") instanceof IntervalSeries) {
                    IntervalSeries intervalSeries = (IntervalSeries) quoteStruct.get("422");
                    QuoteHelper.fillIntervals(intervalSeries,topLayout,bottomLayout);
                    extraInfoMap.put("VCM", intervalSeries.hasIndicator());
                    AppJumpUtil.setVcmLabel(vcmText, intervalSeries.hasIndicator(), false);
                    AppJumpUtil.hideFourViews(suspendTextView, null, null, vcmText);
                    isTopNeedRefresh = true;
                }
            }

            // The pos panel is shown only when the stored flag is exactly "1". Any other value
            // removes the panel, but only in updates that carry 525.
            boolean hasPos = !StringUtil.isBlank(posFlag) && "1".equals(posFlag);
            if (hasPos) {
                if (quoteStruct.containsKey("526")) {
                    if (!TextUtils.isEmpty(QuoteHelper.getMapValue(quoteStruct, "526"))) {
                        posRefPriceText.setText(QuoteHelper.getMapValue(quoteStruct, "526"));
                    } else {
                        posRefPriceText.setText("- -");
                    }
                }

                // Uses the cached bid and ask strings. When both are empty, a single limit line is
                // built from the reference pair and the reference text is left-aligned. Otherwise
                // separate bid and ask lines are shown and the reference text is right-aligned.
                if (TextUtils.isEmpty(posLimitBid) && TextUtils.isEmpty(posLimitAsk)) {
                    posLimitPriceBidAskLayout.setVisibility(View.GONE);
                    posLimitPriceLayout.setVisibility(View.VISIBLE);
                    posLimitPriceText.setText(AppJumpUtil.formatPairWithDefault(posLimitRefPrice, posLimitRefAsk, 1));
                    posRefPriceText.alignLeftVCenter();
                    posRefPriceText.requestLayout();
                } else {
                    posLimitPriceLayout.setVisibility(View.GONE);
                    posLimitPriceBidAskLayout.setVisibility(View.VISIBLE);
                    posLimitPriceBidText.setText(AppJumpUtil.formatPairWithDefault(posLimitRefPrice, posLimitBid, 2));
                    posLimitPriceAskText.setText(AppJumpUtil.formatPairWithDefault(posLimitAsk, posLimitRefAsk, 2));
                    posRefPriceText.alignRightVCenter();
                    posRefPriceText.requestLayout();
                }
                if (quoteStruct.containsKey("427")) {
                    // When the stored amount string is exactly "-1.00", explicit empty values are
                    // passed, so the label is blank and the amount shows "- -".
                    if (!TextUtils.isEmpty(posImbalCode) && "-1.00".equals(posImbalCode)) {
                        setImbalanceValues(posImbalInfoText, posImbalAmountText, "", "");
                    } else {
                        setImbalanceValues(posImbalInfoText, posImbalAmountText);
                    }
                }
                if (quoteStruct.containsKey("428")) {
                    if (!TextUtils.isEmpty(posImbalCode) && "-1.00".equals(posImbalCode)) {
                        setImbalanceValues(posImbalInfoText, posImbalAmountText, "", "");
                    } else {
                        setImbalanceValues(posImbalInfoText, posImbalAmountText);
                    }
                }
                // Attaches posView only when it is detached. Attaching first clears everything
                // else topLayout holds.
                if(posView.getParent() == null){
                    topLayout.removeAllViews();
                    topLayout.addView(posView);
                }
                isTopNeedRefresh = true;
            } else if (quoteStruct.containsKey("525")){
                if(posView.getParent() != null){
                    topLayout.removeView(posView);
                }
                isTopNeedRefresh = true;
            }
            // Written on every update, so the popup always sees the current pos state.
            extraInfoMap.put("POS",hasPos);

            // The CAS tag is true only for "1", but the panel below is handled for any non-blank
            // flag.
            boolean hasCas = !StringUtil.isBlank(casFlag) && "1".equals(casFlag);
            if (!StringUtil.isBlank(casFlag)) {
                if (quoteStruct.containsKey("424")) {
                    if (!TextUtils.isEmpty(QuoteHelper.getMapValue(quoteStruct, "424"))) {
                        casRefPriceText.setText(QuoteHelper.getMapValue(quoteStruct, "424"));
                    } else {
                        casRefPriceText.setText("- -");
                    }
                }
                if (quoteStruct.containsKey("426") || quoteStruct.containsKey("425")) {
                    // Pairs the cached 426 and 425 strings, so an update with either field
                    // refreshes the line using both.
                    casLimitText.setText(AppJumpUtil.formatPairText(posLimitPrice, posLimitPriceAsk));
                }
                if (quoteStruct.containsKey("427")) {
                    if (!TextUtils.isEmpty(posImbalCode) && "-1.00".equals(posImbalCode)) {
                        setImbalanceValues(casImbalInfoText, casImbalAmountText, "", "");
                    } else {
                        setImbalanceValues(casImbalInfoText, casImbalAmountText);
                    }

                }
                if ("1".equals(casFlag)) {
                    if (quoteStruct.containsKey("428")) {
                        if (!TextUtils.isEmpty(posImbalCode) && "-1.00".equals(posImbalCode)) {
                            setImbalanceValues(casImbalInfoText, casImbalAmountText, "", "");
                        } else {
                            setImbalanceValues(casImbalInfoText, casImbalAmountText);
                        }
                    }
                } else {
                    // For a non-blank flag other than "1", the label shows the stored 427 value
                    // and the amount is forced to "- -" by the empty second value.
                    setImbalanceValues(casImbalInfoText, casImbalAmountText, casImbalCode, "");
                }
                // Attaches casView only when it is detached. topLayout is cleared first, which
                // detaches posView as well.
                if(casView.getParent() == null){
                    topLayout.removeAllViews();
                    topLayout.addView(casView);
                }
                isTopNeedRefresh = true;
            }else if (quoteStruct.containsKey("435")){
                if(casView.getParent() != null){
                    topLayout.removeView(casView);
                }
                isTopNeedRefresh = true;
            }
            extraInfoMap.put("CAS",hasCas);
            // Rebuilds the popup data only if a popup-relevant field changed in this update.
            if (isTopNeedRefresh) {
                refreshPopup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only a popup that is open; a closed popup gets fresh data from iconClickListener
     * when it is next opened.
     */
    private void refreshPopup() {
        if (quotePopupWindow != null && quotePopupWindow.isShowing()) {
            quotePopupWindow.setEventData(buildQuoteMap());
        }
    }

    /**
     * Logs which icon was tapped and creates the popup on first use. It places the popup at the
     * screen y of overlayPositionView, fills it with the merged tags and opens it below mainView.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.event_ly) {
                AppJumpUtil.logEvent("Click", "NewQuote_Quote_ClickEventIcon");
            } else if (v.getId() == ViewIds.type_icons_layout) {
                AppJumpUtil.logEvent("Click", "NewQuote_Quote_ClickTypeIcon");
            } else if (v.getId() == ViewIds.access_iv) {
                AppJumpUtil.logEvent("Click", "NewQuote_Quote_ClickAccessIcon");
            }
            if (quotePopupWindow == null) {
                quotePopupWindow = new QuoteEventTypePopup(AppJumpUtil.currentActivity);
            }
            int[] position = new int[2];
            overlayPositionView.getLocationOnScreen(position);
            quotePopupWindow.setTopHeight(position[1]);
            quotePopupWindow.setEventData(buildQuoteMap());
            quotePopupWindow.showAsDropDown(mainView);
        }
    };

    /**
     * Fills the given QuoteInfo, or a new one when null, from the current view texts and two text
     * colors, using the fixed assignments below. values and tags hold references to priceStyle and
     * extraInfoMap rather than copies, so later updates appear through them. range is set only
     * when the chart helper exists.
     */
    public QuoteInfo fillQuoteSnapshot(QuoteInfo quoteInfo) {
        if (quoteInfo == null) {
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
        quoteInfo.turnover = closeTextLabel.getText();
        quoteInfo.bid = bidPriceText.getText();
        quoteInfo.ask = askPriceText.getText();
        quoteInfo.index = 8;
        quoteInfo.size = 8;
        quoteInfo.values = priceStyle;
        quoteInfo.tags = extraInfoMap;
        if (smallChartStruct != null) {
            quoteInfo.range = smallChartStruct.getSnapshot();
        }
        return quoteInfo;
    }

    /**
     * Inflated in onCreateView; iconClickListener uses it as the anchor for the popup.
     */
    private View mainView;
    /**
     * Passes the visibility flag to the alert bar, together with the shared alert map.
     */
    public void setPresenterVisible(boolean isVisible) {
        if (quotePresenter != null) {
            quotePresenter.showAlert(PriceAlertHelper.alertMap, isVisible);
        }
    }

    /**
     * Converts fields only for items whose code matches quoteCode, and marks the page as needing a
     * UI pass. The chart helper maps every item, including those for its own chart code.
     */
    @Override
    public void handleQuoteStruct(QuoteItem quoteItem, HashMap transMap) {
        String code = quoteItem.getCode();
        Map quoteStruct = quoteItem.getFieldMap();
        if (!TextUtils.isEmpty(code) && code.equals(quoteCode)) {
            isNeedRefresh = true;
            convertQuoteFields(quoteStruct, transMap);
        }
        if (smallChartStruct != null && !TextUtils.isEmpty(smallChartStruct.getChartCode())) {
            // When codeFieldMapping is empty, it registers the chart code with field "I5A" through
            // mapCodeFields; the returned list is not used here.
            if (RefreshContentFragment.codeFieldMapping.isEmpty()) {
                List<String> stockList = new ArrayList<String>(1);
                List<String> fidList = new ArrayList<String>(1);
                stockList.add(smallChartStruct.getChartCode());
                fidList.add(("I5A"));
                AppJumpUtil.mapCodeFields(fidList, false, stockList);
            }
        }
        if (smallChartStruct != null) {
            smallChartStruct.mapFields(quoteStruct, transMap);
        }
    }

    @Override
    public void handleUI(HashMap quoteStruct) {
        updateQuoteUI(quoteStruct);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quoteCode = RevampUtils.getQuoteCodeArgument(this);
            quoteType = RevampUtils.getMarketType(quoteCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(LayoutRes.com_talrotia_quote_ashare_main_revamp, null);
        casView = inflater.inflate(LayoutRes.com_talrotia_quote_cas, null);
        posView = inflater.inflate(LayoutRes.com_talrotia_quote_pos, null);
        quotePresenter = new PriceAlertBar(quoteCode,mainView);
        smallChartStruct = new QuoteSmallChartStruct(
                (LayerChartView) mainView.findViewById(ViewIds.layer_chart)
                , "I5A",
                QuoteSmallChartStruct.SmallChartType.ASHARE,
                SettingHelper.updateType == 1);
        initViews(mainView);
        RevampUtils.adjustQuoteBottomBlank(mainView);
        return createView(mainView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppJumpUtil.getOrientationEventListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible) {
            AppJumpUtil.getOrientationEventListener().enable();
        }
    }

    private QuoteContainerFragment parentFragment;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getParentFragment() instanceof QuoteContainerFragment){
            parentFragment = (QuoteContainerFragment)getParentFragment();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (scrollView.getScrollY() == 0) {
            return false;
        } else {
            scrollView.smoothScrollTo(0, 0);
            return true;
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        RequestCommand.sendQuoteLists(codes, fieldList);
        codes.clear();
        if (smallChartStruct != null && !TextUtils.isEmpty(smallChartStruct.getChartCode())) {
            smallChartStruct.removeRequest(smallChartStruct.getChartCode());
        }
    }

    @Override
    public void sendRequest() {
        mHandler.sendEmptyMessage(10001);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.getOrientationEventListener().enable();
            AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_Quote");
            mHandler.sendEmptyMessage(106);
            RevampUtils.setTopPanelState(0,atTop);
        } else {
            AppJumpUtil.getOrientationEventListener().disable();
        }
    }
}
