/*
 * Shows a live quote page for one stock code: it requests that code's data, turns the returned
 * fields into display strings on a worker task, and writes them into the views. sendRequest builds
 * the field list and starts the request. Results reach _refresh, which runs QuoteDataTask on
 * AppJumpUtil.executor; the task calls fillValues for each item matching codeDefault and posts the
 * resulting map to mHandler as message 102. _refreshUI then calls updateViews, which reads the
 * same keys back and sets text, colors and bar widths. Bid/ask rows are merged into askBidData
 * across updates, and queueType, derived from the code in onCreate, selects the content key, time
 * source label and number of bid/ask rows read.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.BidAskPriceAdapter;
import app.adapters.TradeListAdapter;
import app.format.PullToRefreshTouchListener;
import app.industry.EventQuoteHelper;
import app.model.HighLowRange;
import app.model.IndexedQuotes;
import app.model.IntervalSeries;
import app.model.PriceBar;
import app.model.QuoteHistory;
import app.model.RatioCalculator;
import app.model.StockQuote;
import app.model.TickRecord;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.QuoteBatch;
import quote.QuoteItem;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.DataStruct;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * swipe, mHandler, codes, fieldList and isRefreshing are not declared in this class, so they come
 * from PlaceholderFragment; this class fills codes and fieldList before each request and receives
 * results through the _refresh and _refreshUI overrides.
 */
public class QueueQuoteFragment2 extends PlaceholderFragment {

    /**
     * Value and label views found once in initViews; updateViews writes them and resetViews blanks
     * the text-bearing ones.
     */
    private TransTextView volume, limitUp, limitDown, volumeRatio, order, tnvr, mkcap, peratio, highText, mthHigh, lowText, mthLow, markText,
            time, bidPercentBar, askPercentBar, barAskText, barBidText, whole1, whole2, whole4, whole3;
    /**
     * Theme colors read in initViews; both are passed to applyHighLowColor, and textColor also
     * restores the high and low labels in resetViews.
     */
    private int textColor;
    private int dataColor;
    private TransTextView nominal, change, changePre, ask, bid, open, close, high, low, turnover, suspend, reminder, vcm;
    /**
     * rowCount is how many bid/ask positions fillValues reads from the "318" entry;
     * updateRefreshText sets it to 5 when queueType is 102 and to 1 otherwise.
     */
    private int queueType, rowCount = 5;
    private TransTextView[] wholeViews;
    /**
     * Set by QuoteDataTask when at least one item matches codeDefault, and cleared again right
     * after the message is posted, so a batch with no match sends nothing.
     */
    private boolean hasData;
    private LayoutInflater inflater;
    private BidAskPriceAdapter askBidAdapter;
    private TradeListAdapter lastTransAdapter;
    private LinearLayout monthHighContainer;
    private View rootView;
    private ImageView arrow;

    /**
     * Bid/ask rows keyed by Integer position 0 to rowCount-1, merged by mergeBidAsk and handed
     * whole to askBidAdapter. A ConcurrentHashMap rejects null values, which is why mergeBidAsk
     * substitutes a new StockQuote for a null row.
     */
    private Map askBidData = new ConcurrentHashMap();
    private LinearLayout mthHighLayout, mthLowLayout;
    private LinearLayout updownLayout;
    private LinearLayout lnPercent;
    private PopupWindow popupWindow;
    private QuoteContainerFragment parentCallback;
    /**
     * Stays empty when the fragment has no arguments; sendRequest then adds no code and
     * QuoteDataTask matches nothing.
     */
    private String codeDefault = "";
    /**
     * Null until sendRequest sets it, so the fieldKey blocks in fillValues and updateViews only
     * act after the first request.
     */
    private String fieldKey;
    /**
     * The four strings below are set in fillValues only when their key arrives, so each keeps its
     * last value across messages and updateViews compares new high and low text against it.
     */
    String monthHighValue;
    String monthLowValue;
    String highValue;
    String lowValue;

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With arguments, queueType is derived from the code; without them it stays 0, which takes
        // the non-102 branch everywhere.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            codeDefault = RevampUtils.getQuoteCodeArgument(this);
            queueType = RevampUtils.getMarketType(codeDefault);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because initViews passes it to both list adapters and the popup setup.
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_queue_ashare_bmp, container, false);
        // initViews must run before createView so every field used by resetViews and updateViews
        // is bound when the first message arrives.
        initViews();
        RevampUtils.adjustQuoteBottomBlank(rootView);
        return createView(rootView);
    }

    private void initViews() {
        // Index 0 of the returned array holds the first attribute and index 1 the second; black is
        // the fallback when the theme lacks either. The TypedArray must be recycled after reading.
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data});
        textColor = a.getColor(0, Color.BLACK);
        dataColor = a.getColor(1, Color.BLACK);
        a.recycle();

        swipe = ((PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout));

        // A pull marks isRefreshing so that message 102 can later call refreshFinish on swipe and
        // clear the flag.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        suspend = (TransTextView) rootView.findViewById(ViewIds.suspend);
        vcm = (TransTextView) rootView.findViewById(ViewIds.vcm);
        reminder = (TransTextView) rootView.findViewById(ViewIds.reminder);
        markText = (TransTextView) rootView.findViewById(ViewIds.mark_t);
        // Called this early so markText and rowCount match queueType before any data is parsed.
        updateRefreshText();
        monthHighContainer = (LinearLayout) rootView.findViewById(ViewIds.month_high);
        arrow = (ImageView) rootView.findViewById(ViewIds.arrow);
        nominal = (TransTextView) rootView.findViewById(ViewIds.nominal);
        change = (TransTextView) rootView.findViewById(ViewIds.change);
        changePre = (TransTextView) rootView.findViewById(ViewIds.changepre);
        open = (TransTextView) rootView.findViewById(ViewIds.open);
        close = (TransTextView) rootView.findViewById(ViewIds.close);
        high = (TransTextView) rootView.findViewById(ViewIds.high);
        low = (TransTextView) rootView.findViewById(ViewIds.low);

        highText = (TransTextView) rootView.findViewById(ViewIds.high_text);
        lowText = (TransTextView) rootView.findViewById(ViewIds.low_text);
        turnover = (TransTextView) rootView.findViewById(ViewIds.turnover);
        volume = (TransTextView) rootView.findViewById(ViewIds.volume);

        limitUp = (TransTextView) rootView.findViewById(ViewIds.limit_up);
        limitDown = (TransTextView) rootView.findViewById(ViewIds.limit_down);
        volumeRatio = (TransTextView) rootView.findViewById(ViewIds.volume_ratio);
        order = (TransTextView) rootView.findViewById(ViewIds.order);
        tnvr = (TransTextView) rootView.findViewById(ViewIds.tnvr);
        mkcap = (TransTextView) rootView.findViewById(ViewIds.mkcap);

        peratio = (TransTextView) rootView.findViewById(ViewIds.peratio);
        mthHigh = (TransTextView) rootView.findViewById(ViewIds.mth_high);
        mthLow = (TransTextView) rootView.findViewById(ViewIds.mth_low);
        mthHighLayout = (LinearLayout) rootView.findViewById(ViewIds.mth_high_layout);
        mthLowLayout = (LinearLayout) rootView.findViewById(ViewIds.mth_low_layout);

        ask = (TransTextView) rootView.findViewById(ViewIds.ask);
        bid = (TransTextView) rootView.findViewById(ViewIds.bid);
        time = (TransTextView) rootView.findViewById(ViewIds.time);
        lnPercent = (LinearLayout) rootView.findViewById(ViewIds.ln_percent);
        bidPercentBar = (TransTextView) rootView.findViewById(ViewIds.bid_percent_bar);
        askPercentBar = (TransTextView) rootView.findViewById(ViewIds.ask_percent_bar);
        barAskText = (TransTextView) rootView.findViewById(ViewIds.bar_ask_text);
        barBidText = (TransTextView) rootView.findViewById(ViewIds.bar_bid_text);
        updownLayout = (LinearLayout) rootView.findViewById(ViewIds.updown_ly);
        // Hidden at setup and not shown again anywhere in this class.
        updownLayout.setVisibility(View.GONE);

        whole1 = (TransTextView) rootView.findViewById(ViewIds.whole1);
        whole2 = (TransTextView) rootView.findViewById(ViewIds.whole2);
        whole4 = (TransTextView) rootView.findViewById(ViewIds.whole4);
        whole3 = (TransTextView) rootView.findViewById(ViewIds.whole3);
        wholeViews = new TransTextView[]{whole1, whole2, whole3, whole4};

        LinearLayout lastTransTitle = (LinearLayout) rootView.findViewById(ViewIds.lastTranstitle);
        ImageView lastTransHint = (ImageView) rootView.findViewById(ViewIds.last_trans_hint);
        AppJumpUtil.setViewSize(lastTransHint, 11, 0);
        lastTransTitle.setVisibility(View.VISIBLE);

        LinearLayout timeLy = (LinearLayout) rootView.findViewById(ViewIds.time_ll);
        timeLy.setVisibility(View.VISIBLE);

        ListView askBidList = (ListView) rootView.findViewById(ViewIds.askbid_list);
        ListView lastTransList = (ListView) rootView.findViewById(ViewIds.lasttrans_list);
        // Row height is 20 scaled by the app scale factor and screen density; with a factor of 1
        // and density 2 this gives 40 px, and the bid/ask list is sized to five rows, 200 px,
        // whatever rowCount is.
        int bidHeight = (int) (AppJumpUtil.getScaleFactor() * 20 * AppJumpUtil.density);
        askBidList.getLayoutParams().height = bidHeight * 5;
        askBidAdapter = new BidAskPriceAdapter(inflater, bidHeight, 5);
        lastTransAdapter = new TradeListAdapter(inflater, bidHeight);
        askBidList.setAdapter(askBidAdapter);
        lastTransList.setAdapter(lastTransAdapter);
        // The trade list gets a touch listener built around swipe, tying its touches to the
        // pull-to-refresh layout.
        lastTransList.setOnTouchListener(new PullToRefreshTouchListener(swipe));

        // Each tap builds a new popup holding a single remark text and stores it in popupWindow,
        // so onDestroyView can dismiss the last one shown.
        lastTransHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout popLayout = new LinearLayout(AppJumpUtil.appContext);
                popLayout.setBackgroundColor(Color.GRAY);

                TransTextView popItem = new TransTextView(AppJumpUtil.appContext, null);
                popItem.setTextSize(12);

                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                popItem.setLayoutParams(params);
                popItem.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_remark_quote));

                popLayout.addView(popItem);
                popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // PopupWindow dismisses on outside touches reliably only when it has a background
                // drawable, so an empty BitmapDrawable is set along with setOutsideTouchable.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAsDropDown(v);
            }
        });

        QuoteHelper.setupBocTradeButtons(this, rootView.findViewById(ViewIds.bid_ask_ll));
        QuoteHelper.setupBocTradeButtons(this, rootView.findViewById(ViewIds.boc_external), 1);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A popup still showing when the view is torn down would leak its window, so it is
        // dismissed here.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // parentCallback stays null when the parent is some other fragment; the reminder click
        // handler checks for that before using it.
        if (getParentFragment() instanceof QuoteContainerFragment) {
            parentCallback = (QuoteContainerFragment) getParentFragment();
        }
    }

    @Override
    public void sendRequest() {
        // Cleared so the first response after a new request creates fresh rows in mergeBidAsk
        // rather than merging into old ones.
        askBidData.clear();

        String contentKey;
        codes.clear();
        if (!StringUtil.isBlank(codeDefault)) {
            codes.add(codeDefault);
        }
        // These three ids are requested alongside whatever mapCodeFields adds; fillValues unpacks
        // "324S1", "OrderRatioAH" and "82S1" as PriceBar, RatioCalculator and QuoteHistory
        // objects.
        fieldList = new ArrayList<String>();
        fieldList.add("324S1");
        fieldList.add("OrderRatioAH");
        fieldList.add("82S1");
        // queueType 102 uses RequestCommand.contentKey and every other type uses contentDlKey; the
        // chosen key is formatted into the request URL below.
        if (queueType == 102) {
            contentKey = RequestCommand.contentKey;
        } else {
            contentKey = RequestCommand.contentDlKey;
        }
        fieldKey = "158";
        AppJumpUtil.mapCodeFields(fieldList, false, codes);
        // Results are delivered through mHandler; the data payload reaches _refresh and the UI
        // messages reach _refreshUI.
        RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_queue_ashare_url, contentKey), codeDefault, mHandler, "", true);
    }

    @SuppressWarnings("unchecked")
    private void fillValues(String code, Map dataMap, Map quoteMap) {

        // An exception partway stops the remaining keys for this item, but keys already copied
        // stay in dataMap and the task still posts it.
        try {
            HighLowRange highLowRange;
            if (quoteMap.containsKey("315")) {
                dataMap.put("315", QuoteHelper.getTrimmedValue(quoteMap));
            }
            if (quoteMap.containsKey("286")) {
                dataMap.put("286", QuoteHelper.getMapValue(quoteMap, "286"));
            }
            if (quoteMap.containsKey("34")) {
                dataMap.put("34", quoteMap.get("34") == null ? "" : StringUtil.formatFixed(quoteMap.get("34"), 3));
            }
            if (quoteMap.containsKey("40")) {
                dataMap.put("40", StringUtil.formatNumber(quoteMap.get("40"), 3, true));
            }
            if (quoteMap.containsKey("36")) {
                dataMap.put("36", StringUtil.formatPercent(quoteMap.get("36"), 2, true));
            }
            if (quoteMap.containsKey("54")) {
                dataMap.put("54", quoteMap.get("54") == null ? "" : StringUtil.formatFixed(quoteMap.get("54"), 3));
            }
            if (quoteMap.containsKey("41")) {
                dataMap.put("41", quoteMap.get("41") == null ? "" : StringUtil.formatFixed(quoteMap.get("41"), 3));
            }
            if (quoteMap.containsKey("42")) {
                dataMap.put("42", quoteMap.get("42") == null ? "" : StringUtil.formatFixed(quoteMap.get("42"), 3));
            }
            if (quoteMap.containsKey("49")) {
                dataMap.put("49", quoteMap.get("49") == null ? "" : StringUtil.formatFixed(quoteMap.get("49"), 3));
            }
            if (quoteMap.containsKey("327")) {
                dataMap.put("327", quoteMap.get("327") == null ? "" : quoteMap.get("327").toString());
            }
            if (quoteMap.containsKey("9")) {
                monthHighValue = quoteMap.get("9") == null ? "" : StringUtil.formatFixed(quoteMap.get("9"), 3);
                dataMap.put("9", monthHighValue);
            }
            if (quoteMap.containsKey("10")) {
                monthLowValue = quoteMap.get("10") == null ? "" : StringUtil.formatFixed(quoteMap.get("10"), 3);
                dataMap.put("10", monthLowValue);
            }
            if (quoteMap.containsKey("11")) {
                highValue = quoteMap.get("11") == null ? "" : StringUtil.formatFixed(quoteMap.get("11"), 3);
                dataMap.put("11", highValue);
            }
            if (quoteMap.containsKey("12")) {
                lowValue = quoteMap.get("12") == null ? "" : StringUtil.formatFixed(quoteMap.get("12"), 3);
                dataMap.put("12", lowValue);
            }
            if (quoteMap.containsKey("37")) {
                // "37" goes through a long conversion, while "18" and "43" below go through a
                // double conversion, before unit formatting.
                dataMap.put("37", quoteMap.get("37") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(quoteMap.get("37")), 2));
            }
            if (quoteMap.containsKey("38")) {
                dataMap.put("38", StringUtil.formatCompact(StringUtil.toLongOrNull(quoteMap.get("38")), 2));
            }
            if (quoteMap.containsKey("325")) {
                dataMap.put("325", quoteMap.get("325") == null ? "" : StringUtil.formatFixed(quoteMap.get("325"), 3));
            }
            if (quoteMap.containsKey("326")) {
                dataMap.put("326", quoteMap.get("326") == null ? "" : StringUtil.formatFixed(quoteMap.get("326"), 3));
            }
            if (quoteMap.containsKey("59")) {
                dataMap.put("59", quoteMap.get("59") == null ? "" : StringUtil.formatFixed(quoteMap.get("59"), 3));
            }
            if (quoteMap.containsKey("OrderRatioAH")) {
                if (quoteMap.get("OrderRatioAH") != null && quoteMap.get("OrderRatioAH") instanceof RatioCalculator) {
                    RatioCalculator calculator = (RatioCalculator) quoteMap.get("OrderRatioAH");
                    dataMap.put("OrderRatioAH", StringUtil.formatDecimal(calculator.getRatio(), 3, true));
                }
            }
            if (quoteMap.containsKey("324S1")) {
                if (quoteMap.get("324S1") != null && quoteMap.get("324S1") instanceof PriceBar) {
                    PriceBar priceBar = (PriceBar) quoteMap.get("324S1");
                    if (priceBar != null) {
                        // The close is scaled by 100 for display: a close of 0.0123 becomes 1.23,
                        // which is formatted and given a trailing "%".
                        double value = priceBar.getClose();
                        value = value * 100;
                        String result = StringUtil.formatFixed(value, 3) + "%";
                        dataMap.put("324S1", result);
                    }

                }
            }
            if (quoteMap.containsKey("18")) {
                dataMap.put("18", StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(quoteMap.get("18")), 2));
            }
            if (quoteMap.containsKey("43")) {
                dataMap.put("43", quoteMap.get("43") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(quoteMap.get("43")), 2));
            }
            if (quoteMap.containsKey("53")) {
                dataMap.put("53", quoteMap.get("53") == null ? "" : StringUtil.formatFixed(quoteMap.get("53"), 3));
            }
            if (quoteMap.containsKey("52")) {
                dataMap.put("52", quoteMap.get("52") == null ? "" : StringUtil.formatFixed(quoteMap.get("52"), 3));
            }
            //five segment
            if (quoteMap.containsKey("318") && quoteMap.get("318") != null && quoteMap.get("318") instanceof IndexedQuotes) {
                IndexedQuotes indexed = (IndexedQuotes) quoteMap.get("318");
                int count = 0;

                while (count < rowCount) {
                    if (indexed.containsQuote(count)) {
                        mergeBidAsk(count, indexed.getQuote(count));
                    }
                    count++;
                }
                // Only a marker: updateViews sees the key and pushes askBidData, which already
                // holds the merged rows, to the adapter.
                dataMap.put("318", "");
            }

            if (quoteMap.containsKey("82S1")) {
                // An empty list is stored even when the value is missing or of another type, which
                // clears the trade list in updateViews.
                List list = new ArrayList();
                if (quoteMap.get("82S1") != null && quoteMap.get("82S1") instanceof QuoteHistory) { // Recent Transaction
                    @SuppressWarnings("unchecked")
                    QuoteHistory quoteHistory = ((QuoteHistory) quoteMap.get("82S1"));
                    if (quoteHistory != null && quoteHistory.getItems() != null) {
                        Vector<TickRecord> items = quoteHistory.getItems();
                        if (items != null) {
                            int maxCount = 15;
                            int counter = 0;
                            // Walks from the end of the vector toward the start and stops after 15
                            // items: with 20 items it takes indices 19 down to 5, so the list
                            // holds the last 15 entries in reverse order.
                            for (int i = items.size() - 1; i >= 0; i--) {
                                list.add(items.get(i));
                                counter++;
                                if (counter == maxCount) {
                                    break;
                                }
                            }
                        }
                    }
                }
                dataMap.put("82S1", list);
            }

            if (quoteMap.containsKey(fieldKey)) {
                // The HighLowRange object itself is stored, since updateViews needs both ratios
                // and the measured bar width to size the bars.
                if (quoteMap.get(fieldKey) != null && quoteMap.get(fieldKey) instanceof HighLowRange) {
                    highLowRange = (HighLowRange) quoteMap.get(fieldKey);
                    dataMap.put(fieldKey, highLowRange);
                }
            }
            // VCM scheme
            if (quoteMap.containsKey("422")) {
                if (quoteMap.get("422") != null && quoteMap.get("422") instanceof IntervalSeries) {
                    dataMap.put("422", (IntervalSeries) quoteMap.get("422"));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("unchecked")
    private void updateViews(HashMap data) {
        try {
            if (data.containsKey("315")) {
                // setTextTag returns whether the reminder label is shown; only then does the label
                // open the parent's dividend tab on tap, and otherwise the old listener is
                // removed.
                boolean showLabel = AppJumpUtil.setTextTag(false, QuoteHelper.getMapValue(data, "315"), reminder, false);
                if (showLabel) {
                    reminder.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickReminder");
                            if (parentCallback != null && parentCallback.dividendTabLayout != null) {
                                parentCallback.dividendTabLayout.performClick();
                            }
                        }
                    });
                } else {
                    reminder.setOnClickListener(null);
                }
            }
            if (data.containsKey("286")) {
                AppJumpUtil.setSuspendTag(QuoteHelper.getMapValue(data, "286"), suspend);
            }
            if (data.containsKey("34")) {
                String nominalValue = QuoteHelper.getMapValue(data, "34");
                nominal.setText(nominalValue);
            }
            if (data.containsKey("40")) {
                String changeText = QuoteHelper.getMapValue(data, "40");
                change.setText(changeText);
                // The returned array is read by position: index 0 is the text color for the price
                // and both change views, index 1 the arrow drawable, index 2 the arrow's
                // visibility.
                Object[] objects = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, changeText);
                nominal.setTextColor((Integer) objects[0]);
                change.setTextColor((Integer) objects[0]);
                changePre.setTextColor((Integer) objects[0]);
                AppJumpUtil.setViewSize(arrow, LayoutParams.WRAP_CONTENT, 20);
                arrow.setImageDrawable((Drawable) objects[1]);
                arrow.setVisibility((Integer) objects[2]);
            }
            if (data.containsKey("36")) {
                changePre.setText(QuoteHelper.getMapValue(data, "36"));
            }
            if (data.containsKey("54")) {
                open.setText(QuoteHelper.getMapValue(data, "54"));
            }
            if (data.containsKey("41")) {
                String str = QuoteHelper.getMapValue(data, "41");
                high.setText(str);
                // The new high text is checked against the stored highValue and monthHighValue to
                // choose colors for the label and the value.
                AppJumpUtil.applyHighLowColor(true, highText, high, str, highValue, monthHighValue, textColor, dataColor);
            }
            if (data.containsKey("42")) {
                String str = QuoteHelper.getMapValue(data, "42");
                low.setText(str);
                AppJumpUtil.applyHighLowColor(false, lowText, low, str, lowValue, monthLowValue, textColor, dataColor);

            }
            // Both values are read from the high and low views, which hold the last known values.
            if (data.containsKey("41") || data.containsKey("42")) {
                AppJumpUtil.fillPorLayout(high.getText().toString(), low.getText().toString(), highValue, lowValue, monthHighValue, monthLowValue, monthHighContainer);
            }
            if (data.containsKey("49")) {
                close.setText(QuoteHelper.getMapValue(data, "49"));
            }
            if (data.containsKey("9")) {
                mthHigh.setText(QuoteHelper.getMapValue(data, "9"));
            }
            if (data.containsKey("10")) {
                mthLow.setText(QuoteHelper.getMapValue(data, "10"));
            }
            // Processed after "40", so when both arrive this icon replaces the drawable set there.
            if (data.containsKey("327")) {
                EventQuoteHelper.loadUpDownIcon(QuoteHelper.getMapValue(data, "327"), arrow);
            }
            if (data.containsKey("37")) {
                turnover.setText(QuoteHelper.getMapValue(data, "37"));
            }
            if (data.containsKey("38")) {
                volume.setText(QuoteHelper.getMapValue(data, "38"));
            }
            if (data.containsKey("325")) {
                limitUp.setText(QuoteHelper.getMapValue(data, "325"));
            }
            if (data.containsKey("326")) {
                limitDown.setText(QuoteHelper.getMapValue(data, "326"));
            }
            if (data.containsKey("59")) {
                volumeRatio.setText(QuoteHelper.getMapValue(data, "59"));
            }
            if (data.containsKey("OrderRatioAH")) {
                order.setText(QuoteHelper.getMapValue(data, "OrderRatioAH"));
            }
            if (data.containsKey("324S1")) {
                tnvr.setText(QuoteHelper.getMapValue(data, "324S1"));
            }
            if (data.containsKey("18")) {
                mkcap.setText(QuoteHelper.getMapValue(data, "18"));
            }
            if (data.containsKey("43")) {
                peratio.setText(QuoteHelper.getMapValue(data, "43"));
            }
            if (data.containsKey("53")) {
                bid.setText(QuoteHelper.getMapValue(data, "53"));
            }
            if (data.containsKey("52")) {
                ask.setText(QuoteHelper.getMapValue(data, "52"));
            }
            if (data.containsKey("318")) {
                //five segment
                askBidAdapter.setQuotes(askBidData);
            }
            if (data.containsKey("82S1")) {
                if (data.get("82S1") != null && data.get("82S1") instanceof List) {
                    List result = (List) data.get("82S1");
                    lastTransAdapter.setItems(result);
                }
            }
            // data is a HashMap, so while fieldKey is null this finds nothing unless a null key
            // was stored.
            if (data.containsKey(fieldKey)) {
                if (data.get(fieldKey) != null && data.get(fieldKey) instanceof HighLowRange) {
                    HighLowRange range = (HighLowRange) data.get(fieldKey);
                    double highResult = range.getHigh();
                    double lowResult = range.getLow();
                    // getWidth is 0 before lnPercent has been laid out, so the bars stay hidden
                    // until a message arrives after layout.
                    double maxWidth = lnPercent.getWidth();
                    // Bars are shown only when at least one ratio is above zero; if both are 0 or
                    // below, both bars hide and their labels are blanked.
                    if (maxWidth > 0 && (highResult > 0 || lowResult > 0)) {
                        bidPercentBar.setVisibility(View.VISIBLE);
                        askPercentBar.setVisibility(View.VISIBLE);
                        // DecimalFormat with a "0%" pattern multiplies by 100 and rounds to a
                        // whole number, so a ratio of 0.256 shows as "26%".
                        DecimalFormat df = new DecimalFormat("0%");
                        String highPercent = df.format(highResult);
                        String lowPercent = df.format(lowResult);
                        barBidText.setText(" " + highPercent);
                        barAskText.setText(lowPercent + " ");
                        // Widths are the ratios times the container width: with a 300 px
                        // container, ratios 0.6 and 0.4 give 180 px and 120 px bars.
                        bidPercentBar.resizeOrHide((int) (highResult * maxWidth), barBidText.getHeight());
                        askPercentBar.resizeOrHide((int) (maxWidth * lowResult), barAskText.getHeight());

                    } else {
                        bidPercentBar.setVisibility(View.GONE);
                        askPercentBar.setVisibility(View.GONE);
                        barAskText.setText("");
                        barBidText.setText("");
                    }
                }
            }
            if (data.containsKey("422")) {
                if (data.get("422") != null && data.get("422") instanceof IntervalSeries) {
                    IntervalSeries series = (IntervalSeries) data.get("422");
                    if (series != null) {
                        boolean state = series.hasIndicator();
                        // The VCM label follows hasIndicator on the IntervalSeries; hideFourViews
                        // then gets suspend and vcm with the two middle slots null.
                        AppJumpUtil.setVcmLabel(vcm, state, false);
                        AppJumpUtil.hideFourViews(suspend, null, null, vcm);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one delivered batch on the executor and posts a single message 102 whose map merges
     * every item matching codeDefault; later matching items overwrite keys from earlier ones.
     */
    class QuoteDataTask implements Runnable {
        private List items;

        private void setItems(List list) {
            // A copy is taken so the list passed to _refresh can change after execute without
            // affecting this iteration.
            items = new ArrayList(list);
        }

        @Override
        public void run() {
            Map dataMap;
            String code;
            DataStruct item;
            HashMap data = new HashMap();
            Iterator it = items.iterator();
            while (it.hasNext()) {
                item = (DataStruct) it.next();
                // Only QuoteBatch entries with a positive count are read; other DataStruct types
                // are ignored.
                if (item instanceof QuoteBatch) {
                    QuoteBatch qg = (QuoteBatch) item;
                    if (qg.getCount() > 0) {
                        List<QuoteItem> qiList = qg.getItems();
                        Iterator<QuoteItem> qiIt = qiList.iterator();
                        while (qiIt.hasNext()) {
                            QuoteItem qi = qiIt.next();
                            code = qi.getCode();
                            // Both checks are needed: codeDefault must be non-blank and equal to
                            // the item's code, and an empty code is still rejected before hasData
                            // is set.
                            if (!StringUtil.isBlank(codeDefault) && codeDefault.equals(code)) {
                                dataMap = qi.getFields();
                                if (!TextUtils.isEmpty(code)) {
                                    hasData = true;
                                    fillValues(code, data, dataMap);
                                }
                            }
                        }
                    }
                }
            }
            if (hasData) {
                Message msg = Message.obtain();
                msg.what = 102;
                msg.obj = data;
                mHandler.sendMessage(msg);
                hasData = false;
            }
        }
    }

    /**
     * Updates the existing row at position field by field, copying only non-null values from
     * newData, so a partial row leaves earlier prices in place. With no existing row, newData
     * itself is stored, or a new StockQuote when newData is null.
     */
    private void mergeBidAsk(int position, StockQuote newData) {
        StockQuote oldData = (StockQuote) askBidData.get(position);
        if (oldData != null) {
            if (newData.getLast() != null) {
                oldData.setLast(newData.getLast());
            }
            if (newData.getBidPrice() != null) {
                oldData.setBidPrice(newData.getBidPrice());
            }
            if (newData.getHigh() != null) {
                oldData.setHigh(newData.getHigh());
            }
            if (newData.getAskPrice() != null) {
                oldData.setAskPrice(newData.getAskPrice());
            }
            if (newData.getOpen() != null) {
                oldData.setOpen(newData.getOpen());
            }
            if (newData.getLow() != null) {
                oldData.setLow(newData.getLow());
            }
        } else {
            oldData = newData == null ? new StockQuote() : newData;
            askBidData.put(position, oldData);
        }
    }

    private void resetViews() {
        // Views hidden until fresh data sets them again; the null checks allow this before every
        // view is bound.
        View[] commonViews = {arrow, suspend, vcm, reminder, monthHighContainer, bidPercentBar, askPercentBar};
        for (int i = 0; i < commonViews.length; i++) {
            if (commonViews[i] != null)
                commonViews[i].setVisibility(View.GONE);
        }
        TransTextView[] textViews = {suspend, reminder, nominal, change, changePre, ask, bid, open, close, high, low, turnover, volume, limitUp, limitDown, volumeRatio, order, tnvr, mkcap, peratio,
                mthHigh, mthLow, time, barBidText, barAskText};
        for (int i = 0; i < textViews.length; i++) {
            if (textViews[i] != null)
                textViews[i].setText("");
        }
        // removeAllViews runs without a null check, so resetViews relies on initViews having bound
        // monthHighContainer.
        monthHighContainer.removeAllViews();
        AppJumpUtil.setTextWithColor(highText, StringRes2.com_talrotia_fid_high_short, textColor);
        AppJumpUtil.setTextWithColor(lowText, StringRes2.com_talrotia_fid_low_short, textColor);

        //For ASHARE
        askBidData.clear();
        askBidAdapter.clear();
        lastTransAdapter.clear();
        // Re-applied so markText and rowCount stay consistent with queueType after a reset.
        updateRefreshText();
    }

    /**
     * The two branches pair the label with the row count: when queueType is 102 the label reads
     * the realtime string and five rows are read, otherwise the other string and a single row.
     */
    private void updateRefreshText() {
        if (queueType == 102) {
            markText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_rt));
            rowCount = 5;
        } else {
            markText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dl));
            rowCount = 1;
        }
    }

    @Override
    public void _refresh(List data) {
        // A new task is made per delivery, so concurrent batches each parse into their own data
        // map.
        QuoteDataTask task = new QuoteDataTask();
        task.setItems(data);
        AppJumpUtil.executor.execute(task);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Screen view is logged only when the page becomes visible, not when it is hidden.
            AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_Queue");
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        String timeTip;
        String source;
        switch (msg.what) {
            case 101:
                resetViews();
                break;
            // Here msg.obj must be a String[]; pickMarketCode picks an entry for "SH" when
            // queueType is 102 and "SZ" otherwise, and it is appended to the matching time tip.
            case 7859631:
                if (queueType == 102) {
                    timeTip = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime);
                    source = "SH";
                } else {
                    timeTip = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                    source = "SZ";
                }
                time.setText(timeTip + QuoteHelper.pickMarketCode((String[]) msg.obj, source));
                break;
            case 102:
                // Loading is hidden and a pull-to-refresh is finished before the views update, so
                // the spinner clears even if updateViews throws part way.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                updateViews((HashMap) msg.obj);
                break;
        }
    }
}
