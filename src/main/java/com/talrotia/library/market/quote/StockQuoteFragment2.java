/*
 * Shows the quote detail panel for one of the two codes held in ChartController, picked by the
 * "hkSsFrag" argument: "code3" uses firstCode and row 0, "code4" uses secondCode and row 1.
 * sendRequest sorts the code into a quoteType, builds the field list, sets the labels and
 * subscribes through RequestCommand. handleQuoteStruct keeps only updates for that code or its
 * secondaryCode and merges them into one QuoteDetail in the shared map. handleUI then passes that
 * detail to updateQuote, which fills the views, and to ChartController.updateRow. For IPO codes,
 * loadIpoInfo and message 10030 recompute the change against the IPO data, and
 * ChartController.rowCount is raised once and lowered again in onDestroy.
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
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.calendar.IpoStockStruct;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import app.adapters.TransactionListAdapter;
import app.format.PullToRefreshTouchListener;
import app.marketdata.MarketDataCache;
import app.model.HighLowRange;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.QuoteItem;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uses codes, fieldList, commandType, isNeedRefresh, mHandler, swipe and cancleMyTimer without
 * declaring them, so they come from TimedRefreshFragment or its ancestors. onCreateView must run
 * before sendRequest, because sendRequest reads ssFlag and setLabels writes into the views that
 * initViews looks up.
 */
public class StockQuoteFragment2 extends TimedRefreshFragment {
    private View contentView;
    private LayoutInflater layoutInflater;
    /**
     * Most views come in pairs: the plain view holds a caption written by setLabels, and the
     * matching Data view holds a value written by updateQuote or updateExtraFields. bid, ask,
     * change, changePer and the bar texts hold values only.
     */
    private TransTextView ask, bid, change, changePer, currency, currencyData,
            dps, dpsData, yieldView, open, openData, peView, peData, prevClose,
            prevCloseData, shortSell, shortSellData, spread, spreadData,
            turnover, turnoverData, trades, tradesData, volume, volumeData,
            bidType, askType, bidPriceDepth, askPriceDepth, barAskText,
            barBidText, right11, right11Data, right12, right12Data,
            boardLot, boardLotData, yieldData;
    private TransTextView high, highData, low, lowData, monthHigh, monthHighData, monthLow,
            monthLowData, left9, left9Data, left10, left10Data, left11, left11Data, left12, left12Data;
    private TransTextView nominal;
    private TransTextView right9, right9Data, right10, right10Data;
    private ImageView arrowView;
    private MyListViewItemNoMove lastTransList;

    /**
     * Related code shown in the extra rows. It is reset to empty on every sendRequest and filled
     * only for quoteType 2 and 3. It is subscribed together with extraFields, and updates for it
     * are merged into the primary code's QuoteDetail.
     */
    private String secondaryCode = "";
    /**
     * Number of rows handed to TransactionListAdapter, computed in initViews from the height of
     * the last-transactions list.
     */
    private int rowCount;
    /**
     * Field ids from quoteFieldIdsSmall that are requested for secondaryCode. The list is cleared
     * and refilled on each sendRequest.
     */
    private List extraFields = new ArrayList();
    private LinearLayout bidLayout, askLayout, percentLayout;
    private LinearLayout left9Layout, left10Layout, left11Layout, left12Layout, right9Layout, right10Layout, right11Layout, right12Layout;
    private TransactionListAdapter transAdapter;
    private ImageView left11Arrow;
    /**
     * Set from each update's getHigh52w compared with QuoteHelper.IPO_MARKET_CODE. While true,
     * updateQuote leaves change and changePer alone, because _refreshUI computes them from
     * ipoInfo.
     */
    private boolean isIpo = false;

    /**
     * Entry from MarketDataCache.syncMap for the current code. It stays null until loadIpoInfo
     * finds a match, and _refreshUI does nothing for 10030 while it is null.
     */
    private IpoStockStruct ipoInfo = null;
    private LinearLayout topLayout,bottomLayout;
    /**
     * Either "code3" or "code4". It chooses ChartController.firstCode or secondCode and row index
     * 0 or 1 throughout the class. It is "" when the argument is absent.
     */
    private String ssFlag;
    /**
     * Guards the single increment of ChartController.instance.rowCount, so that onDestroy
     * decrements only when an increment happened.
     */
    private boolean ipoRefreshed = false;
    private String code;
    /**
     * The primary code this panel follows. It is re-read from ChartController on every
     * handleQuoteStruct call, so a change of firstCode or secondCode takes effect with the next
     * update. It also keys the shared QuoteDetail map.
     */
    private String quoteCode;
    /**
     * -1 until sendRequest classifies the code. 0 means an IPO or non-favourite type-0 code, 1 a
     * favourite type-0 code, 2 type code 1 and 3 type code 2. setLabels and updateQuote both
     * switch on it, so captions and values stay in step.
     */
    private int quoteType = -1;
    /**
     * Last all-digit secondaryCode seen by updateExtraFields. A tap on left10Data copies it into
     * ChartController only when it is non-empty.
     */
    private String lastCode = "";
    private int quoteTextColor;
    private int quoteDataColor;
    private TransTextView bidPercentBar;
    private TransTextView askPercentBar;
    private PopupWindow popupWindow;
    /**
     * Passed to ChartController.updateQuoteData on every primary-code update. updateQuote reads
     * keys "9", "10", "11" and "12" from it as comparison values for the high/low colouring and
     * the porData tags.
     */
    private Map fieldMap = new HashMap();
    /**
     * Concurrent map handed to updateQuoteData together with fieldMap. This class only passes it
     * along.
     */
    public ConcurrentHashMap pendingQuotes = new ConcurrentHashMap();

    /**
     * Tag state built up across updates. Each setter runs only when its source value is present,
     * so a flag keeps its previous value when a later update leaves that field out.
     */
    PorDataStruct porData = new PorDataStruct();


    /**
     * Subscription entry point. The steps run in order: resolve the code, classify it and build
     * fieldList, subscribe, set the captions that depend on quoteType, then subscribe the
     * secondary code.
     */
    @Override
    public void sendRequest() {
        // Replaces codes with the single code chosen by ssFlag. The single-entry checks in
        // handleQuoteStruct and updateFromMap depend on this.
        initCodes();
        // Reset before classifying, so a code without a related code does not keep the previous
        // one. quoteType stays -1 if none of the branches match.
        secondaryCode = "";
        quoteType = -1;
        // The IPO check comes first, so an IPO code always gets the full field set whatever its
        // type code is. For example, a favourite type-0 code that is not an IPO gets quoteType 1
        // and quoteFieldIdsStocks.
        if (MarketDataCache.isIpo(codes.get(0))) {
            quoteType = 0;
            initFields(ChartController.instance.quoteFieldIdsAll);
        } else if (MarketDataCache.getTypeCode(codes.get(0)) == 0) {
            if (MarketDataCache.isFavourite(codes.get(0))) {
                quoteType = 1;
                initFields(ChartController.instance.quoteFieldIdsStocks);
            } else {
                quoteType = 0;
                initFields(ChartController.instance.quoteFieldIdsAll);
            }
        } else if (MarketDataCache.getTypeCode(codes.get(0)) == 1) {
            quoteType = 2;
            initFields(ChartController.instance.quoteFieldIdsIndex);
            // Only the type 1 and type 2 branches set a related code. For the other types,
            // secondaryCode stays empty and the extra-field request below goes out with "".
            secondaryCode = MarketDataCache.getTextForCode(codes.get(0));
        } else if (MarketDataCache.getTypeCode(codes.get(0)) == 2) {
            quoteType = 3;
            initFields(ChartController.instance.quoteFieldIdsFund);
            secondaryCode = MarketDataCache.getTextForCode(codes.get(0));
        }
        // Subscribes the primary code with the fieldList that initFields just built.
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
        // Must follow classification, because setLabels picks its captions and row visibility from
        // quoteType.
        setLabels();
        // Cleared first so that repeated sendRequest calls, such as timed refreshes, do not stack
        // duplicate ids.
        extraFields.clear();
        for (int i = 0; i < ChartController.instance.quoteFieldIdsSmall.length; i++) {
            extraFields.add(ChartController.instance.quoteFieldIdsSmall[i]);
        }
        RequestCommand.sendQuoteTcp(secondaryCode, extraFields, commandType);
    }

    /**
     * Sends the same codes, fieldList, secondaryCode and extraFields that sendRequest used, so it
     * must run before those are rebuilt. Clearing codes afterwards makes handleQuoteStruct and
     * updateFromMap ignore data until sendRequest fills codes again.
     */
    @Override
    public void removeRequest() {
        RequestCommand.sendQuoteLists(codes, fieldList);
        RequestCommand.sendQuoteCodes(secondaryCode, extraFields);
        codes.clear();

    }

    /**
     * Runs for each incoming item and merges it into the shared map, without touching views. Data
     * for secondaryCode fills the net-asset, yield and range fields. Data for quoteCode goes
     * through ChartController.updateQuoteData. Both land in the QuoteDetail stored under
     * quoteCode, and either one sets isNeedRefresh.
     */
    @Override
    public void handleQuoteStruct(QuoteItem data, HashMap map) {
        if (data.getCode() != null) {
            final String subcode = data.getCode();
            QuoteDetail quoteDetail;
            // Skipped entirely while codes is empty, for example after removeRequest cleared it.
            if (codes.size() == 1) {
                // only the following codes are allowed to update
                if ("code3".equals(ssFlag)) {
                    quoteCode = ChartController.firstCode;
                } else if ("code4".equals(ssFlag)) {
                    quoteCode = ChartController.secondCode;
                }
                // Drops items whose code is neither the related code nor the primary code. A null
                // quoteCode lets through only secondary data.
                if (!subcode.equals(secondaryCode) && (quoteCode == null || !quoteCode.equals(subcode)))
                    return;
                // Reuses the detail already stored under quoteCode, or creates and stores a new
                // one, so partial updates add to one object instead of replacing it.
                quoteDetail = map.get(quoteCode) != null && map.get(quoteCode) instanceof QuoteDetail ? (QuoteDetail) map.get(quoteCode) : null;
                if (quoteDetail == null) {
                    quoteDetail = new QuoteDetail();
                    quoteDetail.setCodeName(quoteCode);
                    map.put(quoteCode, quoteDetail);
                }
                if (subcode.equals(secondaryCode)) {
                    Map tempMap = data.getFieldMap();
                    // Each of the keys "34", "36" and "40" is applied only when the update carries
                    // it. "34" is formatted to 3 decimals, "36" as a wrapped percentage with 2
                    // decimals, and a null "40" becomes "".
                    if (tempMap.containsKey("34")) {
                        quoteDetail.setNetAsset(StringUtil.formatDecimal(tempMap.get("34"), 3, false));
                        isNeedRefresh = true;
                    }
                    if (tempMap.containsKey("36")) {
                        quoteDetail.setYield(StringUtil.formatPercentWrapped(tempMap.get("36"), 2, true, false));
                        isNeedRefresh = true;
                    }
                    if (tempMap.containsKey("40")) {
                        quoteDetail.setRange(tempMap.get("40") == null ? "" : tempMap.get("40").toString());
                        isNeedRefresh = true;
                    }
                }
                // Secondary data reaches this point as well, but only a match on the primary code
                // runs updateQuoteData. The same item can match both only when both codes are
                // equal.
                if (quoteCode.equals(subcode)) {
                    Map tempMap = data.getFieldMap();
                    quoteDetail.setCodeName(subcode);
                    ChartController.instance.updateQuoteData(tempMap, 1, quoteDetail, ssFlag, quoteType, fieldMap, pendingQuotes);
                    isNeedRefresh = true;
                }
            }
        }
    }

    /**
     * Draws only once the map holds a detail for quoteCode.
     */
    @Override
    public void handleUI(HashMap map) {
        if (map.containsKey(quoteCode)) {
            updateFromMap(map);
        }
    }

    /**
     * ssFlag must be read here before initViews, because initViews branches on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle extras = getArguments();
        if (extras != null) {
            ssFlag = extras.getString("hkSsFrag", "");
        }
        // Inflated without a parent; createView receives the result and returns the view that is
        // actually used.
        contentView = inflater.inflate(LayoutRes.com_talrotia_dual_quote_main_content_levy, null, false);
        layoutInflater = inflater;
        initViews();

        // Tied to the view lifecycle owner, so LiveData stops delivering once the view is
        // destroyed. A true value reloads IPO data for the current code.
        LiveDataBus.getInstance().with("new_hk_ipo_refresh", Boolean.class).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    loadIpoInfo();
                }
            }
        });
        return createView(contentView);
    }

    /**
     * Rebuilds fieldList from the given ids. It then writes the fixed pendingCodes pair into
     * ChartController and appends the fields that AppJumpUtil.mapCodeFields returns for them and
     * the current codes, so pendingCodes is overwritten on every classification.
     */
    private void initFields(String[] ids) {
        fieldList = new ArrayList<String>();
        for (String s : ids) {
            fieldList.add(s);
        }
        ChartController.instance.pendingCodes = new String[]{"82S1", "535"};

        List lists = new ArrayList();

        for (String ss : ChartController.instance.pendingCodes)
            lists.add(ss);

        fieldList.addAll(AppJumpUtil.mapCodeFields(lists, false, codes));
    }

    /**
     * Reads theme colours, hides this side's change and arrow on the ChartController row, looks up
     * every view, sets up the bid/ask tap actions and builds the transaction list adapter. Only
     * theme indices 0 to 3 are read. ta.recycle comes after all reads, because a TypedArray must
     * not be used once recycled.
     */
    private void initViews() {
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data, AttrRes.com_talrotia_quote_buy_btn, AttrRes.com_talrotia_quote_sell_btn, AttrRes.com_talrotia_buy_price_depth_bg, AttrRes.com_talrotia_sell_price_depth_bg});
        quoteTextColor = ta.getColor(0, Color.BLACK);
        quoteDataColor = ta.getColor(1, Color.BLACK);
        Drawable bidLayoutBackground = ta.getDrawable(2);
        Drawable askLayoutBackground = ta.getDrawable(3);
        ta.recycle();
        // "code3" clears row 0 and "code4" clears row 1. Any other ssFlag leaves both rows
        // unchanged.
        if (ssFlag.equals("code3")) {
            ChartController.instance.quoteRows[0].arrowView.setVisibility(View.GONE);
            ChartController.instance.quoteRows[0].changeView.setVisibility(View.GONE);
            ChartController.instance.quoteRows[0].changePerView.setVisibility(View.GONE);
            ChartController.instance.quoteRows[0].labelView.setText("");
        } else if (ssFlag.equals("code4")) {
            ChartController.instance.quoteRows[1].arrowView.setVisibility(View.GONE);
            ChartController.instance.quoteRows[1].changeView.setVisibility(View.GONE);
            ChartController.instance.quoteRows[1].changePerView.setVisibility(View.GONE);
            ChartController.instance.quoteRows[1].labelView.setText("");
        }

        LinearLayout nominalLayout = (LinearLayout)contentView.findViewById(ViewIds.nominal_layout);
        RelativeLayout.LayoutParams nominalLayoutParams = (RelativeLayout.LayoutParams)nominalLayout.getLayoutParams();
        // A 45-unit margin converted with the scale factor and density; for example, 45 × 1.0 ×
        // 2.0 gives 90 px.
        nominalLayoutParams.leftMargin = (int)(45*AppJumpUtil.getScaleFactor()*AppJumpUtil.density);
        nominalLayout.setLayoutParams(nominalLayoutParams);

        topLayout = (LinearLayout) contentView.findViewById(ViewIds.linearlayouttop);
        bottomLayout = (LinearLayout) contentView.findViewById(ViewIds.linearlayoutbottom);
        arrowView = ((ImageView) contentView.findViewById(ViewIds.arrow));
        ask = ((TransTextView) contentView.findViewById(ViewIds.ask));
        bid = ((TransTextView) contentView.findViewById(ViewIds.bid));
        change = ((TransTextView) contentView.findViewById(ViewIds.change));
        changePer = ((TransTextView) contentView.findViewById(ViewIds.change_per));
        currency = ((TransTextView) contentView.findViewById(ViewIds.curr));
        currencyData = ((TransTextView) contentView.findViewById(ViewIds.curr_data));
        dps = ((TransTextView) contentView.findViewById(ViewIds.dps));
        dpsData = ((TransTextView) contentView.findViewById(ViewIds.dps_data));
        high = ((TransTextView) contentView.findViewById(ViewIds.high));
        highData = ((TransTextView) contentView.findViewById(ViewIds.high_data));
        lastTransList = ((MyListViewItemNoMove) contentView.findViewById(ViewIds.lasttrans_list));
        boardLot = ((TransTextView) contentView.findViewById(ViewIds.lot));
        boardLotData = ((TransTextView) contentView.findViewById(ViewIds.lot_data));
        low = ((TransTextView) contentView.findViewById(ViewIds.low));
        lowData = ((TransTextView) contentView.findViewById(ViewIds.low_data));
        monthHigh = ((TransTextView) contentView.findViewById(ViewIds.mH));
        monthHighData = ((TransTextView) contentView.findViewById(ViewIds.mH_data));
        monthLow = ((TransTextView) contentView.findViewById(ViewIds.mL));
        monthLowData = ((TransTextView) contentView.findViewById(ViewIds.mL_data));
        nominal = ((TransTextView) contentView.findViewById(ViewIds.nominal));
        open = ((TransTextView) contentView.findViewById(ViewIds.op));
        openData = ((TransTextView) contentView.findViewById(ViewIds.op_data));
        peView = ((TransTextView) contentView.findViewById(ViewIds.pe));
        peData = ((TransTextView) contentView.findViewById(ViewIds.pe_data));
        prevClose = ((TransTextView) contentView.findViewById(ViewIds.prv));
        prevCloseData = ((TransTextView) contentView.findViewById(ViewIds.prv_data));
        shortSell = ((TransTextView) contentView.findViewById(ViewIds.shortSel));
        shortSellData = ((TransTextView) contentView.findViewById(ViewIds.shortSel_data));
        spread = ((TransTextView) contentView.findViewById(ViewIds.sprd));
        spreadData = ((TransTextView) contentView.findViewById(ViewIds.sprd_data));
        turnover = ((TransTextView) contentView.findViewById(ViewIds.tnvr));
        turnoverData = ((TransTextView) contentView.findViewById(ViewIds.tnvr_data));
        trades = ((TransTextView) contentView.findViewById(ViewIds.tr));
        tradesData = ((TransTextView) contentView.findViewById(ViewIds.tr_data));
        volume = ((TransTextView) contentView.findViewById(ViewIds.vol));
        volumeData = ((TransTextView) contentView.findViewById(ViewIds.vol_data));
        yieldView = ((TransTextView) contentView.findViewById(ViewIds.yld));
        yieldData = ((TransTextView) contentView.findViewById(ViewIds.yld_data));

        left9 = (TransTextView) contentView.findViewById(ViewIds.left_9);
        left9Data = (TransTextView) contentView.findViewById(ViewIds.left_9_data);
        left10 = (TransTextView) contentView.findViewById(ViewIds.left_10);
        left10Data = (TransTextView) contentView.findViewById(ViewIds.left_10_data);
        // ''.endsWith(lastCode) is true only for an empty lastCode, so the tap acts only after
        // updateExtraFields has stored a numeric related code. It then makes that code the side's
        // current code and notifies ChartController's handler with 666 or 777. Any ssFlag other
        // than "code3" takes the second branch.
        left10Data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".endsWith(lastCode)) {
                    if ("code3".equals(ssFlag)) {
                        ChartController.firstCode = lastCode;
                        ChartController.instance.mHandler.sendEmptyMessage(666);
                    } else {
                        ChartController.secondCode = lastCode;
                        ChartController.instance.mHandler.sendEmptyMessage(777);
                    }
                }
            }
        });
        left11 = (TransTextView) contentView.findViewById(ViewIds.left_11);
        left11Data = (TransTextView) contentView.findViewById(ViewIds.left_11_data);
        left12 = (TransTextView) contentView.findViewById(ViewIds.left_12);
        left12Data = (TransTextView) contentView.findViewById(ViewIds.left_12_data);
        right9 = (TransTextView) contentView.findViewById(ViewIds.right_9);
        right9Data = (TransTextView) contentView.findViewById(ViewIds.right_9_data);
        right10 = (TransTextView) contentView.findViewById(ViewIds.right_10);
        right10Data = (TransTextView) contentView.findViewById(ViewIds.right_10_data);
        right11 = (TransTextView) contentView.findViewById(ViewIds.right_11);
        right11Data = (TransTextView) contentView.findViewById(ViewIds.right_11_data);
        right12 = (TransTextView) contentView.findViewById(ViewIds.right_12);
        right12Data = (TransTextView) contentView.findViewById(ViewIds.right_12_data);

        left9Layout = (LinearLayout) contentView.findViewById(ViewIds.left_9_layout);
        left10Layout = (LinearLayout) contentView.findViewById(ViewIds.left_10_layout);
        left11Layout = (LinearLayout) contentView.findViewById(ViewIds.left_11_layout);
        left12Layout = (LinearLayout) contentView.findViewById(ViewIds.left_12_layout);
        right9Layout = (LinearLayout) contentView.findViewById(ViewIds.right_9_layout);
        right10Layout = (LinearLayout) contentView.findViewById(ViewIds.right_10_layout);
        right11Layout = (LinearLayout) contentView.findViewById(ViewIds.right_11_layout);
        right12Layout = (LinearLayout) contentView.findViewById(ViewIds.right_12_layout);

        left11Arrow = (ImageView) contentView.findViewById(ViewIds.left_11_arrow);
        bidLayout = (LinearLayout) contentView.findViewById(ViewIds.ll_bid);
        askLayout = (LinearLayout) contentView.findViewById(ViewIds.ll_ask);

        percentLayout = (LinearLayout) contentView.findViewById(ViewIds.ln_percent);
        bidPercentBar = (TransTextView) contentView.findViewById(ViewIds.bid_percent_bar);
        askPercentBar = (TransTextView) contentView.findViewById(ViewIds.ask_percent_bar);
        barAskText = (TransTextView) contentView.findViewById(ViewIds.bar_ask_text);
        barBidText = (TransTextView) contentView.findViewById(ViewIds.bar_bid_text);
        bidType = (TransTextView) contentView.findViewById(ViewIds.bid_type);
        askType = (TransTextView) contentView.findViewById(ViewIds.ask_type);
        AppJumpUtil.setScaledTextSize(barAskText, 14);
        AppJumpUtil.setScaledTextSize(barBidText, 14);
        AppJumpUtil.setScaledTextSize(bidType, 12);
        AppJumpUtil.setScaledTextSize(askType, 12);

        bidPriceDepth = (TransTextView) contentView.findViewById(ViewIds.bid_price_depth);
        askPriceDepth = (TransTextView) contentView.findViewById(ViewIds.ask_price_depth);
        AppJumpUtil.setScaledTextSize(bidPriceDepth,15);
        AppJumpUtil.setScaledTextSize(askPriceDepth,15);

        // Without the flag, the bid and ask boxes open a trade order with the displayed price.
        // With the flag, both boxes open a price alert instead.
        if (!AppJumpUtil.isFlagO()) {
            AppJumpUtil.setBackgroundSafe(bidLayout, bidLayoutBackground);
            AppJumpUtil.setBackgroundSafe(askLayout, askLayoutBackground);
            bidType.setTextColor(quoteDataColor);
            askType.setTextColor(quoteDataColor);
            bid.setTextColor(quoteDataColor);
            ask.setTextColor(quoteDataColor);
            bidLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resolves the code at tap time instead of caching it, so it follows any later
                    // change of firstCode or secondCode. It falls back to "" for an unknown
                    // ssFlag.
                    String code = ssFlag.equals("code3") ?
                            ChartController.firstCode : ssFlag.equals("code4") ?
                            ChartController.secondCode : "";
                    // Side "B" uses the bid price and side "S" uses the ask price, each parsed
                    // from the box text by parseDoubleSafe.
                    AppJumpUtil.openTradeOrder(1, "B", code, StringUtil.parseDoubleSafe(bid.getText()));
                }
            });
            askLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String code = ssFlag.equals("code3") ?
                            ChartController.firstCode : ssFlag.equals("code4") ?
                            ChartController.secondCode : "";
                    AppJumpUtil.openTradeOrder(1, "S", code, StringUtil.parseDoubleSafe(ask.getText()));
                }
            });
        } else {
            // Set here because the price-alert action reads quoteCode, possibly before any quote
            // arrives.
            if (ssFlag.equals("code3")) {
                quoteCode = ChartController.firstCode;
            } else if (ssFlag.equals("code4")) {
                quoteCode = ChartController.secondCode;
            }

            ImageView flagBidImage = ((ImageView) contentView.findViewById(ViewIds.bid_arrow));
            ImageView flagAskImage = ((ImageView) contentView.findViewById(ViewIds.ask_arrow));

            AppJumpUtil.setViewSize(flagBidImage, 9, 10);
            AppJumpUtil.setViewSize(flagAskImage, 9, 10);

            flagBidImage.setVisibility(View.VISIBLE);
            flagAskImage.setVisibility(View.VISIBLE);
            // tapping bid/ask opens the price alert for this code
            View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On the swipe-back path, a tap with an empty push device token does nothing.
                    // Otherwise the alert opens only when the current fragment is a
                    // QuoteMainFragment.
                    if (RevampUtils.isSwipeBackEnabled()) {
                        if (TextUtils.isEmpty(PushNotificationHelper.deviceToken)) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("key_quote_code", quoteCode);
                        RevampUtils.startMainActivity(95, bundle);
                    } else {
                        BaseFragment baseFragment = AppJumpUtil.currentFragment;
                        if (baseFragment != null && baseFragment instanceof QuoteMainFragment) {
                            QuoteMainFragment quoteMainFragment = (QuoteMainFragment) baseFragment;
                            quoteMainFragment.showPriceAlert(quoteCode);
                        }
                    }
                }
            };
            bidLayout.setOnClickListener(mOnClickListener);
            askLayout.setOnClickListener(mOnClickListener);
        }


        // Height divided by 10 with integer division before scaling; for example, a height of 305
        // gives 30, and 30 × 1.0 × 2.0 gives 60 rows.
        rowCount = (int) ((lastTransList.getLayoutParams().height / 10) * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        transAdapter = new TransactionListAdapter(layoutInflater, rowCount, false);
        lastTransList.setAdapter(transAdapter);
        AppJumpUtil.setViewSize(arrowView, 20, ViewGroup.LayoutParams.MATCH_PARENT);

        // Pull-to-refresh on the list is attached only in HAND update mode.
        if (SettingHelper.updateType == SettingHelper.HAND) {
            PullToRefreshTouchListener pullListener = new PullToRefreshTouchListener(swipe);
            lastTransList.setOnTouchListener(pullListener);
        }
    }

    /**
     * Writes every present field of the detail into its view. Absent fields are skipped, so views
     * keep their last values between partial updates. The shared fields come first, then the
     * quoteType-specific rows, then colours, transactions and the bid/ask ratio bar. flag is not
     * read.
     */
    private void updateQuote(QuoteDetail quote, String flag) {
        final String quoteHigh = quote.getFullName(); //high
        // The high value is coloured by applyHighLowColor against fieldMap keys "11" and "9". The
        // low value below uses keys "12" and "10".
        if (!quote.isNull(quoteHigh)) {
            highData.setText(quoteHigh);
            String quoteHighWk52 = (String) fieldMap.get("11");
            String quoteHighMth = (String) fieldMap.get("9");
            AppJumpUtil.applyHighLowColor(true, high, highData, quoteHigh, quoteHighWk52, quoteHighMth, quoteTextColor, quoteDataColor);
        }
        final String quoteLow = quote.getRawPrice(); //low
        if (!quote.isNull(quoteLow)) {
            lowData.setText(quoteLow);
            String quoteLowWk = (String) fieldMap.get("12");
            String quoteLowMth = (String) fieldMap.get("10");
            AppJumpUtil.applyHighLowColor(false, low, lowData, quoteLow, quoteLowWk, quoteLowMth, quoteTextColor, quoteDataColor);
        }

        // The tag area is rebuilt only when at least one of its inputs is present, so updates
        // without these fields leave the tags untouched.
        if (!quote.isNull(quoteHigh) || !quote.isNull(quoteLow) || !quote.isNull(quote.getPreMarket()) || !quote.isNull(quote.getHigh52w())
                || !quote.isNull(quote.getLocaleText()) || !quote.isNull(quote.getNavText()) || !quote.isNull(quote.getNetAssetText())
                || !quote.isNull(quote.getStatus()) || quote.isHasDetail()) {
            if (!quote.isNull(quote.getPreMarket())) {
                porData.setSuspend(quote.getPreMarket());
            }

            if(!quote.isNull(quote.getStatus())){
                porData.setCornerstone(quote.getStatus());
            }

            if(!quote.isNull(quote.getHigh52w())){
                porData.setEvent(quote.getHigh52w());
                // Re-evaluated whenever getHigh52w is present. An IPO match also tries to load
                // ipoInfo, which may post 10030.
                isIpo = QuoteHelper.IPO_MARKET_CODE.equals(quote.getHigh52w());
                if(isIpo){
                    loadIpoInfo();
                    // Requires a loaded ipoInfo with a non-blank getLotSize; if those are missing,
                    // the increment waits for a later update.
                    if(!ipoRefreshed && ipoInfo != null && !StringUtil.isBlank(ipoInfo.getLotSize())){
                        ipoRefreshed = true;
                        // Counted once, on the first qualifying update, into the parent's row count.
                        // onDestroy undoes it when this flag is set.
                        ChartController.instance.rowCount++;
                        ChartController.instance.updateTipsVisibility();
                    }
                }
            }

            if(!quote.isNull(quoteHigh)){
                porData.setHigh(quoteHigh);
                porData.setWkHigh52((String) fieldMap.get("11"));
                porData.setMthHigh((String) fieldMap.get("9"));
            }

            if(!quote.isNull(quoteLow)){
                porData.setLow(quoteLow);
                porData.setWkLow52((String) fieldMap.get("12"));
                porData.setMthLow((String) fieldMap.get("10"));
            }


                // The three indicator flags follow one rule: a value of "1" turns the flag on and
                // any other present value turns it off.
                if (!quote.isNull(quote.getLocaleText())) {
                    if ("1".equals(quote.getLocaleText())) {
                        porData.setVcmIndicator(true);
                    } else {
                        porData.setVcmIndicator(false);
                    }
                }

                if (!quote.isNull(quote.getNavText())) {
                    if ("1".equals(quote.getNavText())) {
                        porData.setPos_on("1");
                    } else {
                        porData.setPos_on("0");
                    }
                }

                if (!quote.isNull(quote.getNetAssetText())) {
                    if ("1".equals(quote.getNetAssetText())) {
                        porData.setCas_on("1");
                    } else {
                        porData.setCas_on("0");
                    }
                }
                // A detail flagged with isHasDetail shows the not-listed tag in place of the
                // porData tags.
                if (quote.isHasDetail()) {
                    AppJumpUtil.showNotListedTag(topLayout);
                } else {
                    AppJumpUtil.addStructTags(true, topLayout, bottomLayout, porData);
                }

        }

        // Each block below copies one field into one fixed Data view, whatever the quoteType.
        if (!quote.isNull(quote.getLow())) {
            turnoverData.setText(quote.getLow());
        }

        if (!quote.isNull(quote.getLow52w())) {
            tradesData.setText(quote.getLow52w());
        }

        if (!quote.isNull(quote.getVolume())) {
            spreadData.setText(quote.getVolume());
        }

        if (!quote.isNull(quote.getHigh())) {
            openData.setText(quote.getHigh());
        }

        if (!quote.isNull(quote.getDueDate())) {
            prevCloseData.setText(quote.getDueDate());
        }

        if (!quote.isNull(quote.getDividend())) {
            volumeData.setText(quote.getDividend());
        }

        if (!quote.isNull(quote.getTurnover())) {
            boardLotData.setText(quote.getTurnover());
        }

        if (!quote.isNull(quote.getMarketCap())) {
            currencyData.setText(quote.getMarketCap());
        }

        if(!quote.isNull(quote.getShares())){
            bid.setText(quote.getShares());
        }

        if(!quote.isNull(quote.getPbRatio())){
            ask.setText(quote.getPbRatio());
        }

        // A non-blank change value becomes the nominal price. The box flashes only when it already
        // showed text and the value differs from lastNominal, so the first fill does not flash.
        if(!StringUtil.isBlank(quote.getChange())){
            if(!StringUtil.isBlank(nominal.getText().toString())&&!quote.getChange().equals(lastNominal)){
                WatchlistStore.flashBackground(nominal);
            }
            nominal.setText(lastNominal = quote.getChange());
            // After a new nominal price on an IPO, 10030 makes _refreshUI recompute change and
            // percentage from it.
            if(isIpo){
                mHandler.sendEmptyMessage(10030);
            }
        } else if (StringUtil.isBlank(lastNominal)){
            String lastText = nominal.getText().toString();
            String strng = quote.getDueDate();
            if(!StringUtil.isBlank(lastText) && !lastText.equals(strng)){
                WatchlistStore.flashBackground(nominal);
            }
            nominal.setText(strng);
        }
        // For IPOs, changePer is written by _refreshUI instead of from the feed.
        if(!quote.isNull(quote.getMarket())&&!isIpo){
            changePer.setText(quote.getMarket());
        }

        // Both depth numbers are formatted with 0 decimals and flash when a shown value changes.
        // For example, "1200" replacing "1150" flashes, but the first fill over "" does not.
        if(quote.getRatingInfo()!=null){
            if(!TextUtils.isEmpty(quote.getRatingInfo().getPrimary())){
                String plp = StringUtil.formatNumber(StringUtil.toDoubleOrNull(quote.getRatingInfo().getPrimary()),0, false);
                String last = bidPriceDepth.getText();
                if(!"".equals(last)&&!last.equals(plp)){
                    WatchlistStore.flashBackground(bidPriceDepth);
                }
                bidPriceDepth.setText(plp);
            }
            if(!TextUtils.isEmpty(quote.getRatingInfo().getSecondary())){
                String plp = StringUtil.formatNumber(StringUtil.toDoubleOrNull(quote.getRatingInfo().getSecondary()),0, false);
                String last = askPriceDepth.getText();
                if(!"".equals(last)&&!last.equals(plp)){
                    WatchlistStore.flashBackground(askPriceDepth);
                }
                askPriceDepth.setText(plp);
            }
        }

        // The rows that setLabels captioned for this quoteType get matching values. quoteType -1
        // fills none of them.
        switch (quoteType) {
            case 0:
                if (!quote.isNull(quote.getPeRatio())) {
                    peData.setText(quote.getPeRatio());
                }
                if (!quote.isNull(quote.getTicker())) {
                    monthHighData.setText(quote.getTicker());
                }
                if (!quote.isNull(quote.getRegion())) {
                    monthLowData.setText(quote.getRegion());
                }
                if (!quote.isNull(quote.getEps())) {
                    yieldData.setText(quote.getEps());
                }
                if (!quote.isNull(quote.getDividendYield())) {
                    dpsData.setText(quote.getDividendYield());
                }
                if (!quote.isNull(quote.getSector())) {
                    shortSellData.setText(quote.getSector());
                }
                if (!quote.isNull(quote.getIndustry())) {
                    String str;
                    // The result of highlightActiveVolume chooses between the two captions and
                    // decides whether the caption toggles a popup when tapped. The listener is
                    // cleared in the plain case, so an earlier highlight does not stay clickable.
                    boolean flag2 = QuoteHelper.highlightActiveVolume(shortSell, quote.getHighText(),quote.getLowRaw(), quote.getDividendText());
                    final String strValue = quote.getIndustry();
                    if (flag2) {
                        str = AppJumpUtil.getResString(StringRes2.com_talrotia_high_shortsell) + strValue;
                        shortSell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow = QuoteHelper.toggleShortSellPopup(getView(),popupWindow);
                            }
                        });
                    } else {
                        str = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_shortsell) + strValue;
                        shortSell.setOnClickListener(null);
                    }
                    shortSell.setText(str);
                }
                break;
            case 1:
                if (!quote.isNull(quote.getExchange())) {
                    peData.setText(quote.getExchange());
                }

                if (!quote.isNull(quote.getTicker())) {
                    monthHighData.setText(quote.getTicker());
                }
                if (!quote.isNull(quote.getRegion())) {
                    monthLowData.setText(quote.getRegion());
                }

                if (!quote.isNull(quote.getCurrency())) {
                    yieldData.setText(quote.getCurrency());
                }

                // Gated on getName alone, but it prints market cap and name joined by a space.
                if (!TextUtils.isEmpty(quote.getName())) {
                    dpsData.setText(quote.getMarketCap() + " " + quote.getName());
                }

                if (!quote.isNull(quote.getSector())) {
                    shortSellData.setText(quote.getSector());
                }

                if (!quote.isNull(quote.getIndustry())) {
                    String str;
                    boolean flag2 = QuoteHelper.highlightActiveVolume(shortSell, quote.getHighText(),quote.getLowRaw(), quote.getDividendText());
                    final String strValue = quote.getIndustry();
                    if (flag2) {
                        str = AppJumpUtil.getResString(StringRes2.com_talrotia_high_shortsell) + strValue;
                        shortSell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow = QuoteHelper.toggleShortSellPopup(getView(),popupWindow);
                            }
                        });
                    } else {
                        str = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_shortsell) + strValue;
                        shortSell.setOnClickListener(null);
                    }
                    shortSell.setText(str);
                }
                break;
            case 2:
                // Fills the extra left/right rows first; the cases below then override the rows
                // with type-specific values.
                updateExtraFields(quote);
                if (!quote.isNull(quote.getSymbol())) {
                    monthHighData.setText(quote.getSymbol());
                }
                if (!quote.isNull(quote.getLotSize())) {
                    yieldData.setText(quote.getLotSize());
                }
                if (!quote.isNull(quote.getBid())) {
                    dpsData.setText(quote.getBid());
                }
                if (!quote.isNull(quote.getAsk())) {
                    shortSellData.setText(quote.getAsk());
                }
                break;
            case 3:
                updateExtraFields(quote);
                // A getDayHigh of exactly "1" shows the called caption. Otherwise a non-blank
                // getDayLow is shown, and if neither holds the previous text stays.
                if (!TextUtils.isEmpty(quote.getDayHigh()) && "1".equals(quote.getDayHigh())) {
                    monthHighData.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_iscalled));
                } else if (!StringUtil.isBlank(quote.getDayLow())) {
                    monthHighData.setText(quote.getDayLow());
                }
                if (!quote.isNull(quote.getAvgVolume())) {
                    yieldData.setText(quote.getAvgVolume());
                }
                if (!quote.isNull(quote.getAvgPrice())) {
                    dpsData.setText(quote.getAvgPrice());
                }
                if (!quote.isNull(quote.getBeta())) {
                    shortSellData.setText(quote.getBeta());
                }
                break;
        }

        // getPriceDisplayStyle returns an array: index 0 is the colour Integer, index 1 the arrow
        // Drawable and index 2 the visibility Integer. The colour is applied to nominal, change
        // and changePer together.
        if (!quote.isNull(quote.getOpenPrice()) && !isIpo) {
            change.setText(quote.getOpenPrice());
            Object[] styles = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, quote.getOpenPrice());
            nominal.setTextColor(((Integer) styles[0]).intValue());
            changePer.setTextColor(((Integer) styles[0]).intValue());
            change.setTextColor(((Integer) styles[0]).intValue());
            arrowView.setImageDrawable((Drawable) styles[1]);
            arrowView.setVisibility(((Integer) styles[2]).intValue());
        }
        // An empty or missing list keeps the rows already shown.
        if (quote.getItems() != null && quote.getItems().size() > 0) {
            transAdapter.setItems(quote.getItems());
        }

        // high and low are fractions of the bar width. For example, high 0.6 on a 500 px layout
        // gives " 60%" and a 300 px bid bar. A width of 0, as before layout, or no positive value
        // hides both bars and clears their texts.
        if (quote.getChart() != null) {
            HighLowRange model = quote.getChart();
            double high = model.getHigh();
            double low = model.getLow();
            double maxWidth = percentLayout.getWidth();
            if ((maxWidth > 0) && (high > 0 || low > 0)) {
                bidPercentBar.setVisibility(View.VISIBLE);
                askPercentBar.setVisibility(View.VISIBLE);
                NumberFormat nf = new DecimalFormat("0%");
                String bidPercent = nf.format(high);
                String askPercent = nf.format(low);
                barBidText.setText(" " + bidPercent);
                barAskText.setText(askPercent + " ");
                bidPercentBar.resizeOrHide((int) (high * maxWidth), barBidText.getHeight());
                askPercentBar.resizeOrHide((int) (maxWidth * low), barAskText.getHeight());
            } else {
                bidPercentBar.setVisibility(View.GONE);
                askPercentBar.setVisibility(View.GONE);
                barAskText.setText("");
                barBidText.setText("");
            }
        }

    }

    /**
     * Last non-blank change value shown as nominal. While it is still "", updateQuote falls back
     * to getDueDate.
     */
    private String lastNominal = "";

    /**
     * Writes the captions that every type shares, then the type-specific set. quoteType -1 leaves
     * the type-specific captions and the row visibility as they were.
     */
    private void setLabels() {
        high.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_high_short));
        low.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_low_short));
        turnover.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_turnover_short));
        trades.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_no_of_tr_short));
        spread.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_spread_short));
        open.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_open_short));
        prevClose.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short));
        volume.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_volume_short));
        boardLot.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_boardlot_short));
        currency.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_currency));
        switch (quoteType) {
            case 0:
                // Types 0 and 1 hide the eight extra rows; types 2 and 3 show them.
                setRowsVisibility(View.GONE);
                peView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_peratio_short));
                monthHigh.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_onemthhigh_short));
                monthLow.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_onemthlow_short));
                yieldView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_yield_short));
                dps.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_dps_short));
                break;
            case 1:
                setRowsVisibility(View.GONE);
                peView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_nav_short));
                monthHigh.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_onemthhigh_short));
                monthLow.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_onemthlow_short));
                yieldView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_etf_prem));
                dps.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_dps_y));
                break;
            case 2:
                setRowsVisibility(View.VISIBLE);
                peView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_periv_short));
                monthHigh.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_money));
                monthLow.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_prem));
                left9.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outqty));
                left10.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_relsec));
                left11.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_price));
                left12.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_changePer));
                yieldView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_exercseprice_short));
                dps.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_delta));
                shortSell.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_egear_short));
                right9.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outqty2));
                right10.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_entitle_short));
                right11.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tr_days));
                right12.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_last_tr));
                // Sizes the arrow as a square from left11's pixel height divided by density ×
                // scale factor; for example, 60 px at 2.0 × 1.0 gives 30. Before layout the height
                // is 0.
                AppJumpUtil.setViewSize(left11Arrow,(int)(left11.getHeight()/(AppJumpUtil.density*AppJumpUtil.getScaleFactor())),(int)(left11.getHeight()/(AppJumpUtil.density*AppJumpUtil.getScaleFactor())));
                break;
            case 3:
                setRowsVisibility(View.VISIBLE);
                peView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_periv_short));
                monthHigh.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice_short));
                monthLow.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_prem));
                left9.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outqty));
                left10.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_relsec));
                left11.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_price));
                left12.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_changePer));
                yieldView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_callprice_short));
                dps.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice_short3));
                shortSell.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_gear_short));
                right9.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outqty2));
                right10.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_entitle_short));
                right11.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tr_days));
                right12.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_last_tr));
                AppJumpUtil.setViewSize(left11Arrow,10,10);
                break;
        }
    }

    /**
     * Applies one visibility to all eight extra rows, so they always change together.
     */
    private void setRowsVisibility(int visibility) {
        left9Layout.setVisibility(visibility);
        left10Layout.setVisibility(visibility);
        left11Layout.setVisibility(visibility);
        left12Layout.setVisibility(visibility);
        right9Layout.setVisibility(visibility);
        right10Layout.setVisibility(visibility);
        right11Layout.setVisibility(visibility);
        right12Layout.setVisibility(visibility);
    }

    /**
     * Fills the extra rows for quoteType 2 and 3. The related-code cell and its net-asset, yield
     * and range colouring appear only when secondaryCode is set.
     */
    private void updateExtraFields(QuoteDetail quote) {
        if (!quote.isNull(quote.getTimeStamp())) {
            peData.setText(quote.getTimeStamp());
        }

        if (!quote.isNull(quote.getUpdateTime())) {
            monthLowData.setText(quote.getUpdateTime());
        }

        if (!quote.isNull(quote.getChangeText())) {
            left9Data.setText(quote.getChangeText());
        }

        if (!TextUtils.isEmpty(secondaryCode)) {
            String temp = secondaryCode;
            // A code that is not all digits loses everything up to the first "."; for example,
            // "AB.1234" becomes "1234", and a code without "." is kept whole. An all-digit code is
            // stored in lastCode and padded with padLeftZeros to width 5, so only such codes make
            // left10Data tappable.
            if (!temp.matches("[0-9]+")) {
                temp = temp.substring(temp.indexOf(".") + 1);
            } else {
                lastCode = temp;
                temp = StringUtil.padLeftZeros(temp, 5);
            }

            left10Data.setText(temp);
            if (!quote.isNull(quote.getNetAsset())) {
                left11Data.setText(quote.getNetAsset());
            }

            if (!quote.isNull(quote.getYield())) {
                left12Data.setText(quote.getYield());
            }
            if (!quote.isNull(quote.getRange())) {
                // The range value sets the colour of both left11Data and left12Data and the arrow,
                // using the same style array as updateQuote.
                Object[] styles = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.currentActivity, quote.getRange());
                left11Data.setTextColor(((Integer) styles[0]).intValue());
                left12Data.setTextColor(((Integer) styles[0]).intValue());
                left11Arrow.setImageDrawable((Drawable) styles[1]);
                left11Arrow.setVisibility(((Integer) styles[2]).intValue());
            }
        }

        if (!quote.isNull(quote.getDateText())) {
            right9Data.setText(quote.getDateText());
        }

        if (!quote.isNull(quote.getStatusText())) {
            right10Data.setText(quote.getStatusText());
        }

        if (!quote.isNull(quote.getCloseText())) {
            right11Data.setText(quote.getCloseText());
        }

        if (!quote.isNull(quote.getChangeRate())) {
            right12Data.setText(quote.getChangeRate());
        }
    }

    /**
     * Leaves codes untouched when ssFlag is neither "code3" nor "code4".
     */
    private void initCodes() {
        String[] codes = null;
        if (ssFlag.equals("code3")) {
            codes = new String[]{ChartController.firstCode};
        } else if (ssFlag.equals("code4")) {
            codes = new String[]{ChartController.secondCode};
        }
        if (codes != null) {
            this.codes.clear();
            this.codes.add(codes[0]);
        }

    }

    /**
     * Draws only when codes holds exactly one entry and the stored detail's codeName equals
     * quoteCode. The row pushed to ChartController uses code with any "SH." or "SZ." prefix
     * removed; for example, "SH.600000" becomes "600000".
     */
    private void updateFromMap(HashMap map) {
        QuoteDetail quote;
        if (codes.size() == 1) {
            if (map.get(quoteCode) != null && map.get(quoteCode) instanceof QuoteDetail) {
                quote = (QuoteDetail) map.get(quoteCode);
            } else {
                quote = null;
            }
            if (quote != null && quoteCode.equals(quote.getCodeName())) {
                // code is kept in a field because loadIpoInfo looks the code up again later, for
                // example from the LiveData observer.
                code = quote.getCodeName();
                updateQuote(quote, ssFlag);
                if (code.startsWith("SH")) {
                    code = code.replace("SH.", "");
                } else if (code.startsWith("SZ")) {
                    code = code.replace("SZ.", "");
                }
                if (ssFlag.equals("code3")) {
                    ChartController.instance.updateRow(code, 0, quote, "code3");
                } else if (ssFlag.equals("code4")) {
                    ChartController.instance.updateRow(code, 1, quote, "code4");
                }
            }
        }
    }

    /**
     * Looks up the IPO entry by code after stripMarketPrefix. The entry is stored even when isIpo
     * is false, but 10030 is sent only for IPOs.
     */
    private void loadIpoInfo(){
        if(MarketDataCache.syncMap!=null && MarketDataCache.syncMap.containsKey(QuoteHelper.stripMarketPrefix(code))) {
            ipoInfo = (IpoStockStruct) MarketDataCache.syncMap.get(QuoteHelper.stripMarketPrefix(code));
            if(isIpo)
                mHandler.sendEmptyMessage(10030);
        }
    }

    /**
     * Stops the timer and unsubscribes before the base class pauses, so no request stays open
     * while hidden. This also clears codes until the next sendRequest.
     */
    @Override
    public void onPause() {
        cancleMyTimer();
        this.removeRequest();
        super.onPause();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // 10030: recompute the change figures against the IPO price
        if(msg.what==10030 && ipoInfo!=null) {
            // The IPO caption replaces the close caption only while the close caption is still
            // shown, so this runs once per setLabels.
            if(prevClose.getText().equals(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short)) && !StringUtil.isBlank(ipoInfo.getLotSize())) {
                prevClose.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short_ipo));
            }
            // Fills prevCloseData from getLotSize with 3 decimals only when the feed has not
            // filled it.
            if (StringUtil.isBlank(prevCloseData.getText())) {
                prevCloseData.setText(StringUtil.formatDecimal(StringUtil.toDoubleOrNull(ipoInfo.getLotSize()),3, false));
            }
            String lastPx = nominal.getText();
            if(!StringUtil.isBlank(lastPx) && !StringUtil.isBlank(ipoInfo.getLotSize())) {
                // Change is measured against getLotSize; for example, nominal 10.5 against 10
                // gives 0.5 and 0.5 / 10 × 100 = 5, shown as "(5.00%)". The sign of the change
                // then picks colour and arrow.
                double changeVal = Double.valueOf(lastPx)- Double.valueOf(ipoInfo.getLotSize());
                double changePerVal = changeVal / Double.valueOf(ipoInfo.getLotSize()) * 100;
                change.setText(StringUtil.formatDecimal("" + changeVal, 3, true));
                changePer.setText("("+StringUtil.formatDecimal("" + changePerVal, 2, true) + "%)");

                Object[] styles = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, "" + changeVal);
                nominal.setTextColor(((Integer) styles[0]).intValue());
                change.setTextColor(((Integer) styles[0]).intValue());
                changePer.setTextColor(((Integer) styles[0]).intValue());
                AppJumpUtil.setViewSize(arrowView,ViewGroup.LayoutParams.WRAP_CONTENT,20);
                arrowView.setImageDrawable((Drawable) styles[1]);
                arrowView.setVisibility(((Integer) styles[2]).intValue());
            }
        }
    }

    /**
     * Only calls the base class.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Dismisses a popup that is still showing. If this fragment raised
     * ChartController.instance.rowCount, it lowers it again and refreshes the tips.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if(ipoRefreshed){
            ipoRefreshed = false;
            ChartController.instance.rowCount--;
            ChartController.instance.updateTipsVisibility();
        }
    }
}
