/*
 * Shows a live quote page for one stock code: price and change, day and period high/low, volume
 * and turnover figures, a bid/ask depth list, a bid/ask percentage bar and the latest trades.
 * sendRequest records the code and asks RequestCommand for data, and each batch then arrives in
 * _refresh, which runs an UpdateTask on AppJumpUtil.executor. That task uses fillData to turn the
 * raw fields of the matching code into display strings or objects in one map, merging depth levels
 * into depthMap on the way, and posts the map to mHandler as message 102. _refreshUI then calls
 * applyData, which writes each present key into its view, while message 101 clears the page
 * through resetViews. The high/low prefix and suffix fields and depthMap are written on the
 * executor task and read when the map is applied.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.BidAskPriceAdapter;
import app.adapters.TradeListAdapter;
import app.industry.EventQuoteHelper;
import app.format.PullToRefreshTouchListener;
import app.model.HighLowRange;
import app.model.IndexedQuotes;
import app.model.IntervalSeries;
import app.model.PriceBar;
import app.model.QuoteHistory;
import app.model.RatioCalculator;
import app.model.StockQuote;
import app.model.TickRecord;
import com.talrotia.android.iq.R;
import quote.QuoteBatch;
import quote.QuoteItem;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Quote page fragment that relies on swipe, mHandler, codes, fieldList and isRefreshing from
 * RefreshContentFragment.
 */
public class QueueQuoteFragment extends RefreshContentFragment {
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Formatted values of fields 9, 10, 11 and 12, set by fillData and later passed with the high
     * and low text to AppJumpUtil.applyHighLowColor and fillPorLayout; each keeps its last value
     * until a batch carries that field again.
     */
    String highPrefix, lowPrefix, highSuffix, lowSuffix;


    /**
     * Depth levels keyed by index 0 up to depthCount-1, merged in place by mergeDepth on the
     * executor task and handed to askBidAdapter whenever an applied map holds key 318; cleared on
     * reset and on every new request.
     */
    private Map<Integer, StockQuote> depthMap = new ConcurrentHashMap<Integer, StockQuote>();
    private LinearLayout updownLayout, percentLayout;
    private TransTextView bidPercentBar, askPercentBar, barBidText, barAskText;
    private TransTextView suspend, vcm, reminder, markT, nominal, change, changePre, ask, bid, time, open, close, high, low, turnover, volume, limitUp, limitDown, volumeRatio, order, tnvr, mkcap, peratio, mthHigh, mthLow, highText, lowText;
    private TransTextView whole1, whole2, whole3, whole4;
    private TransTextView[] wholeViews;
    private ImageView arrow;
    private LinearLayout monthHigh, mthHighLayout, mthLowLayout;
    private BidAskPriceAdapter askBidAdapter;
    /**
     * depthCount starts at 5, and updateTitle sets it to 5 or 1, which bounds how many levels
     * fillData merges; textColor and dataColor come from theme attributes in initViews.
     */
    private int textColor, dataColor, depthCount = 5;
    private TradeListAdapter transAdapter;

    /**
     * Code whose quotes are kept; UpdateTask drops items with any other code and also skips empty
     * codes, so nothing is applied until sendRequest sets a real code.
     */
    private String stockCode = "";
    /**
     * Set by UpdateTask when at least one matching item was filled, so a batch with no matching
     * code posts no message; cleared right after the post.
     */
    private boolean hasUpdate;
    /**
     * Held so onDestroyView can dismiss a popup that is still showing.
     */
    private PopupWindow remarkPopup;

    /**
     * Key under which the bid/ask HighLowRange is looked up by both fillData and applyData;
     * assigned in sendRequest.
     */
    private String bidAskRatioKey;

    /**
     * Updates only the views whose keys are present in the map from fillData, so fields absent
     * from a batch keep their old text. The whole body shares one try block: an exception on one
     * key leaves the later keys of that map unapplied and is only printed.
     */
    private void applyData(HashMap <String,Object> data) {
        try {
            if (data.containsKey("315")) {
                // The boolean from setTextTag decides whether the reminder tag is clickable; when
                // it is, a click logs an event and asks the parent QuoteTabFragment to select the
                // tab for type 5, and requireNonNull throws if there is no parent fragment.
                if (AppJumpUtil.setTextTag(false, QuoteHelper.getMapValue(data, "315"), reminder, false)) {
                    reminder.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppJumpUtil.logEvent("Quote","Quote_Quote_ClickReminder");
                            Objects.requireNonNull((QuoteTabFragment)getParentFragment()).selectTabForType(5,0);
                        }
                    });
                } else {
                    reminder.setOnClickListener(null);
                }
            }
            if (data.containsKey("286")) AppJumpUtil.setSuspendTag(QuoteHelper.getMapValue(data, "286"), suspend);
            if (data.containsKey("34")) {
                String data_34 = QuoteHelper.getMapValue(data, "34");
                nominal.setText(data_34);
            }
            if (data.containsKey("40")) {
                String data_40 = QuoteHelper.getMapValue(data, "40");
                change.setText(data_40);
                // The style array is read by position: index 0 is the colour Integer for the
                // price, change and change-percent text, index 1 the arrow Drawable, index 2 the
                // arrow visibility.
                Object[] c = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, data_40);
                nominal.setTextColor((Integer) c[0]);
                change.setTextColor((Integer) c[0]);
                changePre.setTextColor((Integer) c[0]);

                AppJumpUtil.setViewSize(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                arrow.setImageDrawable((Drawable) c[1]);
                arrow.setVisibility((Integer) c[2]);
            }
            if (data.containsKey("36")) changePre.setText(QuoteHelper.getMapValue(data, "36"));
            if (data.containsKey("54")) open.setText(QuoteHelper.getMapValue(data, "54"));
            if (data.containsKey("41")) {
                String data_41 = QuoteHelper.getMapValue(data, "41");
                high.setText(data_41);
                AppJumpUtil.applyHighLowColor(true, highText, high, data_41, highSuffix, highPrefix, textColor, dataColor);
            }
            if (data.containsKey("42")) {
                String data_42 = QuoteHelper.getMapValue(data, "42");
                low.setText(data_42);
                AppJumpUtil.applyHighLowColor(false, lowText, low, data_42, lowSuffix, lowPrefix, textColor, dataColor);
            }
            // This runs when either the high or the low arrives. Both values are read from the high
            // and low views, which hold the last known values, and the prefix/suffix fields come
            // from the most recent fillData.
            if (data.containsKey("41") || data.containsKey("42"))
                AppJumpUtil.fillPorLayout(high.getText().toString(), low.getText().toString(), highSuffix, lowSuffix, highPrefix, lowPrefix, monthHigh);
            if (data.containsKey("49")) close.setText(QuoteHelper.getMapValue(data, "49"));
            if (data.containsKey("9")) mthHigh.setText(QuoteHelper.getMapValue(data, "9"));
            if (data.containsKey("10")) mthLow.setText(QuoteHelper.getMapValue(data, "10"));
            // Handled after key 40, so in a map holding both, the icon set by loadUpDownIcon
            // replaces the arrow drawable chosen from the price style.
            if (data.containsKey("327")) {
                EventQuoteHelper.loadUpDownIcon(QuoteHelper.getMapValue(data, "327"), arrow);
            }
            if (data.containsKey("37")) this.turnover.setText(QuoteHelper.getMapValue(data, "37"));
            if (data.containsKey("38")) volume.setText(QuoteHelper.getMapValue(data, "38"));
            if (data.containsKey("325")) limitUp.setText(QuoteHelper.getMapValue(data, "325"));
            if (data.containsKey("326")) limitDown.setText(QuoteHelper.getMapValue(data, "326"));
            if (data.containsKey("59")) volumeRatio.setText(QuoteHelper.getMapValue(data, "59"));
            if (data.containsKey("OrderRatioAH")) order.setText(QuoteHelper.getMapValue(data, "OrderRatioAH"));
            if (data.containsKey("324S1")) tnvr.setText(QuoteHelper.getMapValue(data, "324S1"));
            if (data.containsKey("18")) mkcap.setText(QuoteHelper.getMapValue(data, "18"));
            if (data.containsKey("43")) peratio.setText(QuoteHelper.getMapValue(data, "43"));
            if (data.containsKey("53")) bid.setText(QuoteHelper.getMapValue(data, "53"));
            if (data.containsKey("52")) ask.setText(QuoteHelper.getMapValue(data, "52"));
            // The 318 value is only an empty marker; fillData already merged the levels into
            // depthMap, so this just hands the merged map to the adapter.
            if (data.containsKey("318")) {
                askBidAdapter.setQuotes(depthMap);

            }
            // The value is the newest-first list of at most 15 TickRecord items built in fillData.
            if (data.containsKey("82S1")) {
                if (data.get("82S1") != null && (data.get("82S1") instanceof List<?>)) {
                    transAdapter.setItems((List<TickRecord>) data.get("82S1"));
                }
            }
            if (data.containsKey(bidAskRatioKey)) {
                if (data.get(bidAskRatioKey) != null && (data.get(bidAskRatioKey) instanceof HighLowRange)) {
                    HighLowRange highLowRange = (HighLowRange) data.get(bidAskRatioKey);
                    // The range's high is taken as the bid share and its low as the ask share,
                    // both treated as fractions of the layout width.
                    double percentBidVal = highLowRange.getHigh();
                    double percentSellVal = highLowRange.getLow();
                    // The container width is the 100% reference; before layout it is 0, and the
                    // bars are hidden instead of sized.
                    double width = percentLayout.getWidth();
                if(width > 0 && (percentBidVal > 0 || percentSellVal > 0)){
                    bidPercentBar.setVisibility(View.VISIBLE);
                    askPercentBar.setVisibility(View.VISIBLE);
                    // The percent pattern multiplies by 100 and rounds to a whole percent; for
                    // example a high of 0.5 in a 400 px layout prints " 50%" and sizes the bid bar
                    // to 200 px.
                    NumberFormat percentFormat = new DecimalFormat("0%");
                    String bidPercentStr = percentFormat.format(percentBidVal);
                    String sellPercentStr = percentFormat.format(percentSellVal);
                    barBidText.setText(" "+bidPercentStr);
                    barAskText.setText(sellPercentStr+" ");
                    int realPercentWidthBid = (int) (percentBidVal * width);
                    int realPercentWidthSell = (int) (percentSellVal * width);
                    bidPercentBar.resizeOrHide(realPercentWidthBid, barBidText.getHeight());
                    askPercentBar.resizeOrHide(realPercentWidthSell, barAskText.getHeight());
                }else {
                    bidPercentBar.setVisibility(View.GONE);
                    askPercentBar.setVisibility(View.GONE);
                    barAskText.setText("");
                    barBidText.setText("");
                }

                }
            }
            // Only the IntervalSeries indicator flag drives the vcm label; suspend and vcm are
            // then passed to AppJumpUtil.hideFourViews with null for the middle two views.
            if (data.containsKey("422")) {
                if (data.get("422") != null && (data.get("422") instanceof IntervalSeries)) {
                    IntervalSeries qd = (IntervalSeries) data.get("422");
                    if (qd != null) {
                        AppJumpUtil.setVcmLabel(vcm, qd.hasIndicator(), false);
                        AppJumpUtil.hideFourViews(suspend, null, null, vcm);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges one incoming depth level into depthMap. An existing level is updated field by field,
     * and only for non-null incoming values, so a partial update keeps the rest: a level holding
     * bid 10.00 and ask 10.01 that receives only ask 10.02 ends with bid 10.00 and ask 10.02. A
     * first-seen level is stored as the incoming object itself, or as an empty StockQuote if it is
     * null.
     */
    private void mergeDepth(int i, StockQuote sq) {
        StockQuote old = depthMap.get(i);
        if (old != null) {
            if (sq.getLast() != null) {
                old.setLast(sq.getLast());
            }
            if (sq.getBidPrice() != null) {
                old.setBidPrice(sq.getBidPrice());
            }
            if (sq.getHigh() != null) {
                old.setHigh(sq.getHigh());
            }
            if (sq.getAskPrice() != null) {
                old.setAskPrice(sq.getAskPrice());
            }
            if (sq.getOpen() != null) {
                old.setOpen(sq.getOpen());
            }

            if (sq.getLow() != null) {
                old.setLow(sq.getLow());
            }
        } else {
            depthMap.put(i, sq == null ? new StockQuote() : sq);
        }
    }

    /**
     * Binds every view from rootView and sets up both list adapters, so it has to run after
     * rootView is inflated; onCreateView calls it right after inflation.
     */
    private void initViews() {
        // Theme attributes come back in the order requested, so index 0 feeds textColor and index
        // 1 feeds dataColor, both defaulting to black; the TypedArray is recycled once read.
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_quote_data_text, R.attr.com_talrotia_quote_data});
        textColor = a.getColor(0, Color.BLACK);
        dataColor = a.getColor(1, Color.BLACK);
        a.recycle();
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the pull as in progress so the next message 102 calls refreshFinish; the
                // reload itself goes through AppJumpUtil.currentFragment.
                QueueQuoteFragment.this.isRefreshing = true;
                AppJumpUtil.currentFragment.refresh();
            }
        });
        suspend = (TransTextView) rootView.findViewById(R.id.suspend);
        vcm = (TransTextView) rootView.findViewById(R.id.vcm);
        reminder = (TransTextView) rootView.findViewById(R.id.reminder);
        markT = (TransTextView) rootView.findViewById(R.id.mark_t);
        // markT has to be bound just above, because updateTitle writes into it.
        updateTitle();
        monthHigh = (LinearLayout) rootView.findViewById(R.id.month_high);
        arrow = (ImageView) rootView.findViewById(R.id.arrow);
        nominal = (TransTextView) rootView.findViewById(R.id.nominal);
        change = (TransTextView) rootView.findViewById(R.id.change);
        changePre = (TransTextView) rootView.findViewById(R.id.changepre);
        open = (TransTextView) rootView.findViewById(R.id.open);
        close = (TransTextView) rootView.findViewById(R.id.close);
        high = (TransTextView) rootView.findViewById(R.id.high);
        low = (TransTextView) rootView.findViewById(R.id.low);
        highText = (TransTextView) rootView.findViewById(R.id.high_text);
        lowText = (TransTextView) rootView.findViewById(R.id.low_text);
        turnover = (TransTextView) rootView.findViewById(R.id.turnover);
        volume = (TransTextView) rootView.findViewById(R.id.volume);
        limitUp = (TransTextView) rootView.findViewById(R.id.limit_up);
        limitDown = (TransTextView) rootView.findViewById(R.id.limit_down);
        volumeRatio = (TransTextView) rootView.findViewById(R.id.volume_ratio);
        order = (TransTextView) rootView.findViewById(R.id.order);
        tnvr = (TransTextView) rootView.findViewById(R.id.tnvr);
        mkcap = (TransTextView) rootView.findViewById(R.id.mkcap);
        peratio = (TransTextView) rootView.findViewById(R.id.peratio);
        mthHigh = (TransTextView) rootView.findViewById(R.id.mth_high);
        mthLow = (TransTextView) rootView.findViewById(R.id.mth_low);
        mthHighLayout = (LinearLayout) rootView.findViewById(R.id.mth_high_layout);
        mthLowLayout = (LinearLayout) rootView.findViewById(R.id.mth_low_layout);
        ask = (TransTextView) rootView.findViewById(R.id.ask);
        bid = (TransTextView) rootView.findViewById(R.id.bid);
        time = (TransTextView) rootView.findViewById(R.id.time);
        percentLayout = (LinearLayout) rootView.findViewById(R.id.ln_percent);
        bidPercentBar = (TransTextView) rootView.findViewById(R.id.bid_percent_bar);
        askPercentBar = (TransTextView) rootView.findViewById(R.id.ask_percent_bar);
        barAskText = (TransTextView) rootView.findViewById(R.id.bar_ask_text);
        barBidText = (TransTextView) rootView.findViewById(R.id.bar_bid_text);
        updownLayout = (LinearLayout) rootView.findViewById(R.id.updown_ly);
        updownLayout.setVisibility(View.GONE);

        whole1 = (TransTextView) rootView.findViewById(R.id.whole1);
        whole2 = (TransTextView) rootView.findViewById(R.id.whole2);
        whole4 = (TransTextView) rootView.findViewById(R.id.whole4);
        whole3 = (TransTextView) rootView.findViewById(R.id.whole3);
        // The array keeps the order whole1 to whole4 even though whole4 is looked up before
        // whole3.
        wholeViews = new TransTextView[]{whole1, whole2, whole3, whole4};
        LinearLayout lastTranstitle = (LinearLayout) rootView.findViewById(R.id.lastTranstitle);
        ImageView lastTransHint = (ImageView) rootView.findViewById(R.id.last_trans_hint);
        AppJumpUtil.setViewSize(lastTransHint, 11, 0);
        lastTranstitle.setVisibility(View.VISIBLE);
        LinearLayout timell = (LinearLayout) rootView.findViewById(R.id.time_ll);
        timell.setVisibility(View.VISIBLE);
        ListView askbidlist = (ListView) rootView.findViewById(R.id.askbid_list),
                translist = (ListView) rootView.findViewById(R.id.lasttrans_list);
        // Row height in pixels is 20 scaled by the app scale factor and the screen density; with
        // factor 1 and density 2 a row is 40 px, so the depth list is fixed at 200 px for five
        // rows, and both adapters share that row height.
        int askH = (int) (AppJumpUtil.getScaleFactor() * 20 * AppJumpUtil.density);
        ViewGroup.LayoutParams lp = askbidlist.getLayoutParams();
        lp.height = askH * 5;
        askBidAdapter = new BidAskPriceAdapter(inflater, askH, 5);
        transAdapter = new TradeListAdapter(inflater, askH);
        askbidlist.setAdapter(askBidAdapter);
        translist.setAdapter(transAdapter);
        // Touch events on the trade list are routed through a PullToRefreshTouchListener bound to
        // the swipe layout.
        translist.setOnTouchListener(new PullToRefreshTouchListener(swipe));

        lastTransHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap builds a fresh gray container with the remark text and a new
                // PopupWindow, replacing whatever remarkPopup held before.
                LinearLayout linlayout = new LinearLayout(AppJumpUtil.appContext);
                linlayout.setBackgroundColor(Color.GRAY);
                TransTextView tv = new TransTextView(AppJumpUtil.appContext, null);
                tv.setTextSize(12);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tv.setText(AppJumpUtil.getResString(R.string.com_talrotia_remark_quote));
                linlayout.addView(tv);
                /** Add and show PopupWindow**/
                remarkPopup = new PopupWindow(linlayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                remarkPopup.setFocusable(true);
                remarkPopup.setOutsideTouchable(true);

                remarkPopup.setBackgroundDrawable(new BitmapDrawable());
                remarkPopup.showAsDropDown(v);
            }
        });

        // Trade buttons are set up for the bid/ask row container and for the second container, the
        // latter with an extra argument of 1.
        QuoteHelper.setupBocTradeButtons(this, rootView.findViewById(R.id.bid_ask_ll));
        QuoteHelper.setupBocTradeButtons(this, rootView.findViewById(R.id.boc_external), 1);
    }

    /**
     * Runs on message 101 and returns the page to its empty state: it hides the arrow, tags,
     * monthHigh and percent bars, blanks every value text, restores the short high and low labels
     * in textColor, and clears depthMap and both adapters. updateTitle runs last so depthCount
     * matches the current marketType before the next batch is merged.
     */
    private void resetViews() {
        View[] gone1 = {arrow, suspend, vcm, reminder, monthHigh, bidPercentBar, askPercentBar};
        TransTextView[] reset = {suspend, reminder, nominal, change, changePre, ask, bid, open, close, high, low,
                turnover, volume, limitUp, limitDown, volumeRatio, order, tnvr, mkcap, peratio, mthHigh, mthLow, time, barBidText, barAskText};
        for (View v : gone1) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
        for (TransTextView v : reset) {
            if (v != null) {
                v.setText("");
            }
        }
        // monthHigh is filled by fillPorLayout, so its children are removed, not just hidden,
        // before new data arrives.
        monthHigh.removeAllViews();
        AppJumpUtil.setTextWithColor(highText, R.string.com_talrotia_fid_high_short, textColor);
        AppJumpUtil.setTextWithColor(lowText, R.string.com_talrotia_fid_low_short, textColor);
        depthMap.clear();
        askBidAdapter.clear();
        transAdapter.clear();
        updateTitle();
    }

    // Real-time market shows five depth levels, delayed market only one.
    private void updateTitle() {
        // marketType is a static on QuoteTabFragment that is read again on each reset; the same
        // test picks the tip string and code in _refreshUI and the request key in sendRequest.
        if (QuoteTabFragment.marketType == 102) {
            markT.setText(AppJumpUtil.getResString(R.string.com_talrotia_quote_rt));
            depthCount = 5;
        } else {
            markT.setText(AppJumpUtil.getResString(R.string.com_talrotia_quote_dl));
            depthCount = 1;
        }
    }

    /**
     * UpdateTask for QueueQuoteFragment.
     */
    class UpdateTask implements Runnable {
        /**
         * Private snapshot of the incoming batch, set by copyList before run is executed.
         */
        private List<DataStruct> dataList;

        /**
         * The copyList.
         *
         * @param inList the List&lt;DataStruct>
         */
        private void copyList(List<DataStruct> inList) {
            // Copying into a new ArrayList means later changes to the caller's list do not alter
            // what run iterates on the executor.
            this.dataList = new ArrayList<DataStruct>(inList);
        }

        @Override
        public void run() {
            // One map collects the fields of all matching quote items in the batch; when two items
            // carry the same key, the later item wins.
            Map<String, Object> map = new HashMap<String, Object>();
            QuoteBatch quoteData = null;
            for (DataStruct d : dataList) {
                if (d instanceof QuoteBatch) {
                    quoteData = (QuoteBatch) d;
                    // Only QuoteBatch entries with a positive count are read; other DataStruct
                    // kinds are passed over.
                    if (quoteData.getCount() > 0) {
                        List<QuoteItem> quotes = quoteData.getItems();
                        String stockCode;
                        Map<String, Object> fields = null;
                        for (QuoteItem instrumentQuote : quotes) {
                            // Items for other codes are skipped, and a matching code must also be
                            // non-empty before it counts as an update.
                            if (!QueueQuoteFragment.this.stockCode.equals(stockCode = instrumentQuote.getCode())) {
                                continue;
                            }

                            if (!TextUtils.isEmpty(stockCode)) {
                                QueueQuoteFragment.this.hasUpdate = true;
                                // fields is reassigned for each item but is only used as this
                                // argument.
                                fillData(stockCode, map, fields = instrumentQuote.getFields());
                            }
                        }
                    }
                }
            }
            // The map is posted as message 102 only when something matched, and the flag is
            // cleared for the next task.
            if (QueueQuoteFragment.this.hasUpdate) {
                Message msg = Message.obtain();
                msg.what = 102;
                msg.obj = map;
                QueueQuoteFragment.this.mHandler.sendMessage(msg);
                QueueQuoteFragment.this.hasUpdate = false;
            }
        }
    }

    /**
     * Converts one quote item's raw fields into what applyData expects: most prices become
     * three-decimal strings, nulls become empty strings, the trade history becomes a list, and the
     * range and interval objects pass through unchanged. It also has side effects applyData
     * depends on, since fields 9 to 12 are stored in the prefix and suffix fields and depth levels
     * are merged into depthMap with only a marker left in the map. Any exception stops the
     * remaining keys for this item and is printed.
     */
    private void fillData(String code, Map<String, Object> map, Map<String, Object> data) {
        try {
            if (data.containsKey("315"))
                map.put("315", QuoteHelper.getTrimmedValue(data));
            if (data.containsKey("286"))
                map.put("286", QuoteHelper.getMapValue(data, "286"));
            // A null value is mapped to an empty string before formatting, which blanks the view
            // in applyData instead of leaving it unchanged.
            if (data.containsKey("34"))
                map.put("34", data.get("34") == null ? "" : StringUtil.formatDecimal(data.get("34"), 3, false));
            if (data.containsKey("40"))
                map.put("40", StringUtil.formatDecimal(data.get("40"), 3, true));
            if (data.containsKey("36"))
                map.put("36", StringUtil.formatPercent(data.get("36"), 2, true));
            if (data.containsKey("54"))
                map.put("54", data.get("54") == null ? "" : StringUtil.formatDecimal(data.get("54"), 3, false));
            if (data.containsKey("41"))
                map.put("41", data.get("41") == null ? "" : StringUtil.formatDecimal(data.get("41"), 3, false));
            if (data.containsKey("42"))
                map.put("42", data.get("42") == null ? "" : StringUtil.formatDecimal(data.get("42"), 3, false));
            if (data.containsKey("49"))
                map.put("49", data.get("49") == null ? "" : StringUtil.formatDecimal(data.get("49"), 3, false));
            if (data.containsKey("327"))
                map.put("327", data.get("327") == null ? "" : data.get("327").toString());
            // The same formatted string goes into the map for mthHigh and into highPrefix for the
            // high/low colouring in applyData; field 10 does the same for mthLow and lowPrefix.
            if (data.containsKey("9"))
                map.put("9", highPrefix = data.get("9") == null ? "" : StringUtil.formatDecimal(data.get("9"), 3, false));
            if (data.containsKey("10"))
                map.put("10", lowPrefix = data.get("10") == null ? "" : StringUtil.formatDecimal(data.get("10"), 3, false));
            // applyData picks up fields 11 and 12 through highSuffix and lowSuffix.
            if (data.containsKey("11"))
                map.put("11", highSuffix = data.get("11") == null ? "" : StringUtil.formatDecimal(data.get("11"), 3, false));
            if (data.containsKey("12"))
                map.put("12", lowSuffix = data.get("12") == null ? "" : StringUtil.formatDecimal(data.get("12"), 3, false));
            // Field 37 is parsed as a long and formatted in two-decimal units; field 38 is parsed
            // the same way and goes through the compact formatter.
            if (data.containsKey("37"))
                map.put("37", data.get("37") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(data.get("37")), 2));
            if (data.containsKey("38"))
                map.put("38", StringUtil.formatCompact(StringUtil.toLongOrNull(data.get("38")), 2));
            if (data.containsKey("325"))
                map.put("325", data.get("325") == null ? "" : StringUtil.formatDecimal(data.get("325"), 3, false));
            if (data.containsKey("326"))
                map.put("326", data.get("326") == null ? "" : StringUtil.formatDecimal(data.get("326"), 3, false));
            if (data.containsKey("59"))
                map.put("59", data.get("59") == null ? "" : StringUtil.formatDecimal(data.get("59"), 3, false));
            // The ratio is written only when the value is a RatioCalculator; any other value
            // leaves the key out, so the order view keeps its previous text.
            if (data.containsKey("OrderRatioAH")) {
                if (data.get("OrderRatioAH") != null && (data.get("OrderRatioAH") instanceof RatioCalculator)) {
                    RatioCalculator rc = (RatioCalculator) data.get("OrderRatioAH");
                    map.put("OrderRatioAH", StringUtil.formatDecimal(rc.getRatio(), 3, true));
                }
            }
            if (data.containsKey("324S1")) {
                // The PriceBar close is scaled by 100 before the percent sign is appended, so it
                // is treated as a fraction.
                if (data.get("324S1") != null && (data.get("324S1") instanceof PriceBar)) {
                    PriceBar pb = (PriceBar) data.get("324S1");
                    if (pb != null) {
                        map.put("324S1", StringUtil.formatFixed(pb.getClose() * 100, 3) + "%");
                    }
                }

            }
            if (data.containsKey("18"))
                map.put("18", StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(data.get("18")), 2));
            if (data.containsKey("43"))
                map.put("43", data.get("43") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(data.get("43")), 2));
            if (data.containsKey("53")) {
                map.put("53", data.get("53") == null ? "" : StringUtil.formatDecimal(data.get("53"), 3, false));
            }
            if (data.containsKey("52")) {
                map.put("52", data.get("52") == null ? "" : StringUtil.formatDecimal(data.get("52"), 3, false));
            }
            if (data.containsKey("318")) {

                if (data.get("318") != null && (data.get("318") instanceof IndexedQuotes)) {
                    // merge ask/bid depth
                    IndexedQuotes asb = (IndexedQuotes) data.get("318");
                    // Only indices below depthCount are merged, which is five levels when
                    // marketType is 102 and one otherwise; indices the update lacks keep their
                    // stored levels.
                    for (int i = 0; i < depthCount; i++) {

                        if (asb.containsQuote(i)) {
                            mergeDepth(i, asb.getQuote(i));
                        }

                    }

                    // An empty string is enough here because applyData only tests for the key and
                    // then pushes depthMap to the adapter.
                    map.put("318", "");
                }
            }
            if (data.containsKey("82S1")) {
                // With 40 stored trades the loop reads indices 39 down to 25 and stops after 15;
                // with fewer it takes them all, and a value that is not a QuoteHistory still
                // yields an empty list for the adapter.
                int count = 0;
                List<TickRecord> list = new ArrayList<TickRecord>();

                if (data.get("82S1") != null && (data.get("82S1") instanceof QuoteHistory)) {
                    QuoteHistory qh = (QuoteHistory) data.get("82S1");
                    if (qh != null && qh.getItems() != null) {
                        Vector<TickRecord> items = qh.getItems();
                        if (items != null) {
                            // newest first, at most 15 trades
                            for (int i = items.size() - 1; i >= 0; i--) {
                                TickRecord tr = items.get(i);
                                list.add(tr);
                                count++;
                                if (count == 15) {
                                    break;
                                }
                            }
                        }
                    }
                }
                map.put("82S1", list);
            }
            // The range object is passed through as is; applyData does the percentage and width
            // math.
            if(data.containsKey(bidAskRatioKey)){
                if (data.get(bidAskRatioKey) != null && (data.get(bidAskRatioKey) instanceof HighLowRange)) {
                    HighLowRange qd = (HighLowRange) data.get(bidAskRatioKey);
                    map.put(bidAskRatioKey, qd);
                }
            }
            // The IntervalSeries is passed through as is, for the vcm label in applyData.
            if (data.containsKey("422")) {
                if (data.get("422") != null && (data.get("422") instanceof IntervalSeries)) {
                    IntervalSeries qd = (IntervalSeries) data.get("422");
                    if (qd != null) {
                        map.put("422", qd);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for each data batch: it copies the list and runs the parsing on
     * AppJumpUtil.executor, so fillData and mergeDepth run there while applyData runs later from
     * _refreshUI.
     */
    @Override
    public void _refresh(List list) {
        UpdateTask ut = new UpdateTask();
        ut.copyList(list);
        AppJumpUtil.executor.execute(ut);
    }

    /**
     * Handles three message codes: 101 resets the page, 102 applies a map built by UpdateTask
     * after ending the loading state and any pull-to-refresh, and 7859631 writes the market tip
     * into time.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 101:
                resetViews();
                break;
            case 102:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    // isRefreshing is cleared before refreshFinish, so only the first update after
                    // a pull ends the refresh.
                    swipe.refreshFinish(0);
                }
                applyData((HashMap <String,Object>) msg.obj);
                break;
            // msg.obj is cast to a String array, and QuoteHelper.pickMarketCode chooses from it
            // with SH or SZ, picked by the same marketType test as updateTitle.
            case 7859631:
                String mt = "", ex = "";
                if (QuoteTabFragment.marketType == 102) {
                    mt = AppJumpUtil.getResString(R.string.com_talrotia_tip_realtime);
                    ex = "SH";
                } else {
                    mt = AppJumpUtil.getResString(R.string.com_talrotia_tip_dl15);
                    ex = "SZ";
                }
                time.setText(mt + QuoteHelper.pickMarketCode((String[]) msg.obj, ex));
                break;
        }
    }

    /**
     * Keeps the inflater for the adapters, inflates the layout, binds the views, and returns
     * whatever createView builds around the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.com_talrotia_quote_queue_ashare_bmp, container, false);
        initViews();
        RevampUtils.adjustQuoteBottomBlank(rootView);
        return createView(rootView);
    }

    /**
     * Dismisses a showing remark popup so it does not outlive the view it was anchored to.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (remarkPopup != null && remarkPopup.isShowing()) {
            remarkPopup.dismiss();
        }
    }

    /**
     * Starts a new request: it takes the current code from AppJumpUtil, resets codes to that code,
     * and rebuilds fieldList with three extra fields before AppJumpUtil.mapCodeFields. The URL
     * resource is filled with the real-time or delayed content key according to marketType, and
     * requestTimeData reports to mHandler.
     */
    @Override
    public void sendRequest() {
        stockCode = AppJumpUtil.getStockCode();
        // Clearing depthMap here keeps levels from the previous code out of the merge for the new
        // one.
        depthMap.clear();
        codes.clear();
        codes.add(stockCode);
        fieldList = new ArrayList<String>();

        fieldList.add("324S1");
        fieldList.add("OrderRatioAH");

        fieldList.add("82S1");
        String contentHead = QuoteTabFragment.marketType == 102 ? RequestCommand.contentKey : RequestCommand.contentDlKey;
        // Set before any batch for this request is parsed, since fillData and applyData both look
        // up the bid/ask range under this key.
        bidAskRatioKey = "158";
        AppJumpUtil.mapCodeFields(fieldList, false, codes);
        String url = AppJumpUtil.getResString(R.string.com_talrotia_queue_ashare_url, contentHead);
        RequestCommand.requestTimeData(url, stockCode, mHandler, "", true);
    }

    /**
     * Logs the screen each time the fragment becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)AppJumpUtil.logScreen("Quote_Queue");
    }
}
