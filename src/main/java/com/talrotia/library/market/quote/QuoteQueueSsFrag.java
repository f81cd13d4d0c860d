/*
 * Subscribes to quote fields for one stock code and shows them as price, change, high/low,
 * range-bar, ask/bid, last-trade and broker-queue views. sendRequest fixes currentCode and the
 * field list. Each matching update goes through handleQuoteStruct into cacheQuoteFields, which
 * formats the values into a per-update map and rebuilds the bid/ask broker row lists under the
 * fragment's lock. handleUI then passes the same map to renderQuoteFields, which touches only the
 * views whose keys are present. The broker queues appear either as two lists or as two grids,
 * chosen by a stored setup type; highlight settings are read from general preferences in initViews
 * and again in onChange. Message 101 resets every view through clearQuoteViews.
 */
package com.talrotia.library.market.quote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AskBidAdapter;
import app.adapters.BrokerGridAdapter;
import app.adapters.TransactionListAdapter;
import app.broker.BrokerUtils;
import app.format.PullToRefreshTouchListener;
import app.marketdata.MarketDataCache;
import app.model.DepthBook;
import app.model.DepthLevel;
import app.model.HighLowRange;
import app.model.IndexedQuotes;
import app.model.IntervalSeries;
import app.model.PriceMetrics;
import app.model.QuoteHistory;
import app.model.StockQuote;
import app.model.TickRecord;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.QuoteItem;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import records.BrokerSearchStruct;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Acts as the BrokerKeyboard change listener: the popup created in the UIREADY handler is given
 * this fragment, and onChange re-reads the stored highlight and layout settings.
 */
public class QuoteQueueSsFrag extends TimedRefreshFragment implements BrokerKeyboard.ChangeListener {

    /**
     * 215 units scaled by the app scale factor and screen density; with scale 1 and density 2 this
     * is 430 px. resizeBrokerGrids uses it both as the threshold for scroll shades and as the
     * minimum grid height.
     */
    public static final int maxQueueHeight = (int) (AppJumpUtil.getScaleFactor() * 215.0F * AppJumpUtil.density);
    public ImageView brokerHighlightIcon;
    private ImageView arrowView;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Ask-side row strings holding level titles and broker entries. Shared by cacheQuoteFields,
     * clearQuoteViews and renderQuoteFields, so every clear, rebuild or copy of it happens inside
     * synchronized(this).
     */
    private List askRows = new ArrayList();
    /**
     * Bid-side counterpart of askRows, built with the "-" prefix and guarded by the same lock.
     */
    private List bidRows = new ArrayList();
    private TransTextView suspendView, vcmView, posView, casView, cornerstoneView, reminderView, markTView,changeView,changePreView, highView, lowView,highTextView, lowTextView, openView, closeView,closeTextView, bidView, askView , nominalView;
    private TransTextView wholeView1, wholeView2, wholeView3, wholeView4;
    private LinearLayout updownLayout , monthHighLayout;
    private LinearLayout brokerLayout , brokerGridLayout;
    private LinearLayout lnPercentLayout ;
    private TransTextView bidPercentBar ,askPercentBar ,barAskText ,barBidText;
    private MyListViewItemNoMove askBidList;
    private MyListViewItemNoMove lastTransList;
    private View transMoreView;
    private TransTextView tipsPreView;
    private TextListAdapter bidQueueAdapter;
    private TextListAdapter askQueueAdapter;
    private RecyclerView bidGridView;
    private RecyclerView askGridView;
    private TransTextView[] wholeViews;
    private AskBidAdapter askBidAdapter;
    private TransactionListAdapter lastTransAdapter;
    private int dataTextColor ;
    private int dataColor ;
    private int buyBgColor,sellBgColor,askColor,bidColor;
    private BrokerGridAdapter bidGridAdapter, askGridAdapter;
    /**
     * Limits both the rows buildBrokerRows adds and the rows TextListAdapter reports. The builder
     * checks it only before each level, so a list can exceed 40 and the adapter then clips it.
     */
    private final int maxRowCount = 40;
    private MyListViewItemNoMove bidQueueList, askQueueList;
    private MyScrollView bidGridScroll, askGridScroll;
    /**
     * Maps a depth level (Integer) to the translated broker strings for that level. These maps are
     * created lazily and never cleared, so a level missing from a later book keeps its previous
     * entries.
     */
    private Map bidBrokerMap , askBrokerMap ;
    private String bidChangeValue ,askChangeValue ,marketStatus;
    private String casValue , posValue;
    /**
     * Kept across updates because renderQuoteFields passes all six values to fillPorLayout
     * whenever field "41" or "42" arrives, even if only one of them is in the current update.
     */
    String highValue, lowValue, highRef, lowRef, highRefPercent, lowRefPercent, closeRef, refChangeValue;
    /**
     * Index (0 to 9, from field "241") to StockQuote. updateQuoteEntry merges into it;
     * askBidAdapter receives the whole map; clearQuoteViews empties it.
     */
    private Map brokerDetailMap = new HashMap();
    private View askShadeTop, askShadeBottom, bidShadeTop, bidShadeBottom;
    /**
     * Empty until sendRequest runs, so handleQuoteStruct ignores every item before then;
     * afterwards only items whose code equals this value are cached.
     */
    private String currentCode = "";
    /**
     * Field ids sent with each subscription. Most of them are keys that cacheQuoteFields looks for
     * in the incoming field map.
     */
    private String[] fieldIds = {
            "85", "223", "286", "546", "34", "217", "40", "36", "54", "41", "42", "49", "9", "10", "11",
            "12", "53", "52", "241", "201", "83", "87", "88", "422", "435", "525"
    };
    /**
     * Not sent as-is: buildFieldList expands these through AppJumpUtil.mapCodeFields against the
     * current codes, while cacheQuoteFields reads the result under the key "82S1".
     */
    private String[] brokerFieldIds = {
            "82S1"
    };

    /**
     * Measured height of the broker area, set in refreshLayoutVisibility; it stays 0 until a
     * layout pass has happened.
     */
    private int contentHeight;
    /**
     * Two units scaled like maxQueueHeight. It is subtracted from contentHeight when the grids
     * fill the measured area.
     */
    private int gridHeightMargin;
    /**
     * A null value turns highlighting off in TextListAdapter; a blank value also shows the "off"
     * icon in refreshBrokerHighlight.
     */
    private String brokerHighlightCode = null;
    private int brokerHighlightType = 1; // 1=broker/ 2=broker group
    /**
     * Codes to highlight. For type 2 it holds the chosen code plus the member brokers taken from
     * its BrokerSearchStruct.
     */
    private Set highlightCodes = new HashSet();
    private BrokerKeyboard brokerPopup;

    /**
     * 1 shows the list layout (brokerLayout); any other value shows the grid layout and enables
     * grid resizing.
     */
    private int setupType = 1;
    /**
     * Pixel height of one list row (20 scaled units). It is set in initViews and used by the
     * ask/bid list, the last-trade list and TextListAdapter rows.
     */
    private int rowHeight;

    public QuoteQueueSsFrag() {
        contentHeight = 0;
        // The margin is computed here once; contentHeight starts at 0 until the broker layout is
        // measured.
        gridHeightMargin = (int) (AppJumpUtil.getScaleFactor() * 2.0F * AppJumpUtil.density);
    }

    /**
     * Turns a DepthBook into display rows. Each level's bid and ask codes are translated to "code
     * name" strings and stored by level, then each side's rows are rebuilt up to its own depth.
     * The caller clears the row lists first and holds the lock. An empty or null change value
     * gives a reference of 0.0; a non-numeric one makes Double.valueOf throw, which ends in
     * cacheQuoteFields' catch.
     */
    private void loadBrokerQueues(DepthBook depthBook) {
        if (bidBrokerMap == null) {
            bidBrokerMap = new HashMap();
        }
        if (askBrokerMap == null) {
            askBrokerMap = new HashMap();
        }
        // getLevels() is a map keyed by Integer level; both sides are read from the same
        // DepthLevel entry.
        for (Iterator level = depthBook.getLevels().keySet().iterator(); level.hasNext(); ) {
            Integer i =  (Integer) level.next();
            String[] bidCodes = translateBrokerNames(((DepthLevel) depthBook.getLevels().get(i)).getBidCodes());
            String[] askCodes = translateBrokerNames(((DepthLevel) depthBook.getLevels().get(i)).getAskCodes());
            bidBrokerMap.put(i, bidCodes);
            askBrokerMap.put(i, askCodes);
        }
        int askLevel = depthBook.getAskDepth();
        int bidLevel = depthBook.getBidDepth();

        // The bid side uses the "-" prefix and bidChangeValue (field "53") as its reference price;
        // the ask side below uses "+" and askChangeValue (field "52").
        buildBrokerRows(bidBrokerMap, bidRows, bidLevel, "-", bidChangeValue != null && !bidChangeValue.equals("") ? Double.valueOf(bidChangeValue.equals("") ? "0" : bidChangeValue) : 0.0);
        buildBrokerRows(askBrokerMap, askRows, askLevel, "+", askChangeValue != null && !askChangeValue.equals("") ? Double.valueOf(askChangeValue.equals("") ? "0" : askChangeValue) : 0.0);
    }

    // Rows are price-level titles ("-1s  price|titleTag") followed by the broker entries of that level
    private void buildBrokerRows(Map brokerMap, List rows, int maxLevel, String pre, Double refVal) {
        // The size check runs before each level, so a level can overshoot. Example: at 38 rows, a
        // level with 5 brokers adds a title and 5 entries (44 rows), and the next level breaks
        // out.
        int rowNum = maxRowCount;
        // Levels run from 0 to maxLevel inclusive. Level 0 never gets a title row and becomes a
        // single blank row when it has no brokers; an empty higher level gets its title followed
        // by one blank row.
        for (int level = 0; level <= maxLevel; level++) {
            if (rows.size() > rowNum)
                break;

            if (brokerMap.get(level) == null) {
                if (level == 0) {
                    rows.add(" ");
                } else {
                    String LB;
                    if (pre.equals("-")) {
                        // The bid side passes the negated level to applyRatio with the current
                        // marketStatus. A null result gives an empty price, and a non-null one is
                        // formatted to 3 decimals.
                        LB = MarketDataCache.applyRatio(marketStatus, refVal, -level)!=null?StringUtil.formatFixed(MarketDataCache.applyRatio(marketStatus, refVal, -level),3): "";
                    } else {
                        LB = MarketDataCache.applyRatio(marketStatus, refVal, level)!=null?StringUtil.formatFixed(MarketDataCache.applyRatio(marketStatus, refVal, level),3) : "";
                    }
                    // Title format: prefix, level, "s", two spaces, price, then the "|titleTag"
                    // marker that TextListAdapter strips. Example: "+", level 3, price "10.500"
                    // gives "+3s  10.500|titleTag".
                    rows.add(pre + level + "s  " + LB + "|titleTag");
                    rows.add(" ");
                }
            } else {
                // Level 0 entries go in without a title row, so they appear above the first "1s"
                // title.
                if (level == 0) {
                    String[] rowVal = (String[]) brokerMap.get(level);
                    for (String value : rowVal) {
                        rows.add(value);
                    }
                } else {
                    String LB;
                    if (pre.equals("-")) {
                        LB = MarketDataCache.applyRatio(marketStatus, refVal, -level)!=null?StringUtil.formatFixed(MarketDataCache.applyRatio(marketStatus, refVal, -level),3): "";
                    } else {
                        LB = MarketDataCache.applyRatio(marketStatus, refVal, level)!=null?StringUtil.formatFixed(MarketDataCache.applyRatio(marketStatus, refVal, level),3) : "";
                    }
                    rows.add(pre + level + "s  " + LB + "|titleTag");
                    if (brokerMap.get(level) != null) {
                        String[] rowVal = (String[]) brokerMap.get(level);
                        for (String aRowVal : rowVal) {
                            rows.add(aRowVal);
                        }
                    }
                }
            }
        }

    }

    /**
     * Resets every quote view and the broker data, and is run for message 101. nominalView,
     * monthHighLayout, transMoreView and the adapters are used without null checks, so initViews
     * must have run first.
     */
    private void clearQuoteViews() {
        if (closeTextView != null) {
            closeTextView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short));
        }
        if (tipsPreView != null && tipsPreView.getVisibility() == View.VISIBLE) {
            tipsPreView.setVisibility(View.GONE);
        }
        // Clearing these stops an old code's values from feeding the IPO reminder date and the
        // nominal fallback in the next render.
        refChangeValue = "";
        closeRef = "";
        View[] widgets = {arrowView, suspendView, vcmView, posView, casView, cornerstoneView, reminderView, monthHighLayout, bidPercentBar, askPercentBar};
        for (View w : widgets) {
            if (w != null) {
                w.setVisibility(View.GONE);
            }
        }

        // Text views are blanked rather than hidden; after this, the 10030 handler uses the blank
        // close text to decide whether to fill in the offer price.
        TransTextView[] texts = {suspendView, reminderView, cornerstoneView, nominalView, changeView, changePreView, askView, bidView, openView, closeView, highView, lowView, barBidText, barAskText};
        for (TransTextView t : texts) {
            if (t != null) {
                t.setText("");
            }
        }
        // Restores the neutral colour that the change-direction style from field "40" may have
        // overwritten.
        nominalView.setTextColor(dataColor);
        monthHighLayout.removeAllViews();
        AppJumpUtil.setTextWithColor(highTextView, StringRes2.com_talrotia_fid_high_short, dataTextColor);
        AppJumpUtil.setTextWithColor(lowTextView, StringRes2.com_talrotia_fid_low_short, dataTextColor);

        brokerDetailMap.clear();
        askBidAdapter.clear();
        lastTransAdapter.clear();
        transMoreView.setVisibility(View.GONE);

        // Takes the same lock as the row rebuild in cacheQuoteFields and the copy in
        // renderQuoteFields, so adapters never copy a half-built list. The adapters receive the
        // now-empty lists.
        synchronized (this) {
            askRows.clear();
            bidRows.clear();
            casValue = null;
            posValue = null;
            askQueueAdapter.replaceRows(askRows);
            bidQueueAdapter.replaceRows(bidRows);
            askGridAdapter.setItems(askRows);
            bidGridAdapter.setItems(bidRows);
        }
        // A null PriceMetrics makes setupRangeBars reset the four range views and updownLayout.
        QuoteHelper.setupRangeBars(wholeViews, null, updownLayout);
    }

    /**
     * Tracks whether one grid scroll view is at its top or bottom edge and reports only changes to
     * setShadeVisibility. Index 1 is the bid grid and any other index is the ask grid.
     */
    class ScrollShadeListener implements MyScrollView.OnScrollListener {
        public boolean atTop = true;
        public boolean atBottom = false;
        private int index;
        private MyScrollView scrollView;

        public ScrollShadeListener(int index, MyScrollView scrollView) {
            this.index = index;
            this.scrollView = scrollView;
        }

        @Override
        public void onScroll(int scrollY) {
            boolean oldAtTop = atTop;
            boolean oldAtBottom = atBottom;
            // At scrollY 0 only atTop changes; atBottom keeps its last value.
            if (scrollY == 0) {
                atTop = true;
            } else {
                atTop = false;
                // Bottom is an exact match: scrollY minus both paddings must equal the child
                // height minus the view height. Example: child 600, view 400, no padding gives
                // bottom at scrollY 200 only.
                if (scrollY - scrollView.getPaddingTop() - scrollView.getPaddingBottom() == scrollView.getChildAt(0).getHeight() - scrollView.getHeight())
                    atBottom = true;
                else
                    atBottom = false;
            }
            // Only a change posts a visibility update, so steady scrolling posts nothing.
            if (oldAtTop != atTop) {
                setShadeVisibility(index, ShadeType.TOP, atTop);
            }
            if (oldAtBottom != atBottom) {
                setShadeVisibility(index, ShadeType.BOTTOM, atBottom);
            }
        }
    }

    private ScrollShadeListener bidScrollListener, askScrollListener;

    /**
     * Replaces each code in place with "paddedCode name" and returns the same array, so the
     * caller's DepthLevel array is changed too. The name follows the language setting (TC, then
     * SC, otherwise English) and falls back to English when the chosen one is empty. An unknown
     * code becomes the padded code followed by a space.
     */
    private String[] translateBrokerNames(String[] brokerCodes) {
        if (brokerCodes == null) {
            return null;
        }
        for (int i = 0; i < brokerCodes.length; i++) {
            String value = "";
            String code = BrokerUtils.padCode(brokerCodes[i]);
            BrokerSearchStruct brokerInfo = MarketDataCache.getStockInfo(code, false);
            if (brokerInfo != null) {
                if (SettingHelper.checkLan(SettingHelper.TC)) {
                    value = brokerInfo.getTcName();
                } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                    value = brokerInfo.getScName();
                } else {
                    value = brokerInfo.getEngName();
                }
                if (value == null || value.equals("")) {
                    value = brokerInfo.getEngName();
                }
            }
            brokerCodes[i] = code + " " + value;
        }
        return brokerCodes;
    }

    /**
     * Rebuilds the inherited fieldList from scratch on each call. The broker fields are expanded
     * against codes, so codes must already hold the current code, which sendRequest ensures.
     */
    private void buildFieldList() {
        fieldList = new ArrayList<>();
        for (String str : fieldIds) {
            fieldList.add(str);
        }
        ArrayList<String> brokerFields = new ArrayList<>();
        for (String str : brokerFieldIds) {
            brokerFields.add(str);
        }

        fieldList.addAll(AppJumpUtil.mapCodeFields(brokerFields, false, codes));
    }

    /**
     * Sizes both grids to the measured broker area. The first time grid mode finds the area
     * shorter than maxQueueHeight, it attaches edge listeners and shows the bottom shades. Height
     * example with max 430 and margin 4: content 600 gives 596; content 300 gives 430, taller than
     * the area, so the scroll view scrolls and the shades matter.
     */
    private void resizeBrokerGrids() {
        // The null check on the listeners makes this setup run only once; later calls only resize.
        if (setupType != 1 && contentHeight < maxQueueHeight && (bidScrollListener == null || askScrollListener == null)) {
            bidScrollListener = new ScrollShadeListener(1, bidGridScroll);
            askScrollListener = new ScrollShadeListener(2, askGridScroll);
            bidGridScroll.setOnScrollListener(bidScrollListener);
            askGridScroll.setOnScrollListener(askScrollListener);
            AppJumpUtil.setViewSize(bidShadeTop, ViewGroup.LayoutParams.MATCH_PARENT, 5);
            AppJumpUtil.setViewSize(bidShadeBottom, ViewGroup.LayoutParams.MATCH_PARENT, 5);
            AppJumpUtil.setViewSize(askShadeTop, ViewGroup.LayoutParams.MATCH_PARENT, 5);
            AppJumpUtil.setViewSize(askShadeBottom, ViewGroup.LayoutParams.MATCH_PARENT, 5);
            bidShadeBottom.setVisibility(View.VISIBLE);
            askShadeBottom.setVisibility(View.VISIBLE);
        }
        if (this.askGridView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) askGridView.getLayoutParams();
            params.height = contentHeight >= maxQueueHeight ? contentHeight - gridHeightMargin : maxQueueHeight;
            askGridView.setLayoutParams(params);
            askGridView.requestLayout();
            // The adapters are notified after the size change so their cells lay out again at the
            // new height.
            askGridAdapter.notifyDataSetChanged();
        }
        if (this.bidGridView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bidGridView.getLayoutParams();
            params.height = contentHeight >= maxQueueHeight ? contentHeight - gridHeightMargin : maxQueueHeight;
            bidGridView.setLayoutParams(params);
            bidGridView.requestLayout();
            bidGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies each present field into mapField in display form and updates the fragment's cached
     * values. Formatting runs here and view updates wait for renderQuoteFields. Any exception is
     * printed and ends the method, so keys after the failing one are skipped for that update.
     */
    private void cacheQuoteFields(String sCode, HashMap mapField, Map mapData) {
        try {
            if (mapData.containsKey("217")) {
                // The assignment also stores the raw value in refChangeValue, which
                // renderQuoteFields passes to resolveIpoDate with field "223".
                mapField.put("217", refChangeValue = QuoteHelper.getMapValue(mapData, "217"));
            }
            if (mapData.containsKey("223")) {
                mapField.put("223", QuoteHelper.getMapValue(mapData, "223"));
            }
            if (mapData.containsKey("286")) {
                mapField.put("286", QuoteHelper.getMapValue(mapData, "286"));
            }
            if (mapData.containsKey("546")) {
                mapField.put("546", QuoteHelper.getMapValue(mapData, "546"));
            }
            if (mapData.containsKey("85")) {
                mapField.put("85", QuoteHelper.getMapString(mapData, "85"));
            }
            if (mapData.containsKey("34")) {
                mapField.put("34", StringUtil.formatPrice(mapData.get("34"), 3));
            }
            if (mapData.containsKey("40")) {
                mapField.put("40", StringUtil.formatNumber(mapData.get("40"), 3, true));
            }
            if (mapData.containsKey("36")) {
                mapField.put("36", StringUtil.formatPercent(mapData.get("36"), 2, true));
            }
            if (mapData.containsKey("54")) {
                mapField.put("54", StringUtil.formatPrice(mapData.get("54"), 3));
            }
            if (mapData.containsKey("41")) {
                mapField.put("41", StringUtil.formatPrice(mapData.get("41"), 3));
            }
            if (mapData.containsKey("42")) {
                mapField.put("42", StringUtil.formatPrice(mapData.get("42"), 3));
            }
            if (mapData.containsKey("49")) {
                // closeRef also serves as the nominal text when field "34" arrives empty.
                closeRef = StringUtil.formatPrice(mapData.get("49"), 3);
                mapField.put("49", closeRef);
            }
            if (mapData.containsKey("9")) {
                // highRef, lowRef and the two percent values below are kept in fields because the
                // high/low colouring and fillPorLayout read them on later updates.
                highRef = StringUtil.formatPrice(mapData.get("9"), 3);
                mapField.put("9", highRef);
            }
            if (mapData.containsKey("10")) {
                lowRef = StringUtil.formatPrice(mapData.get("10"), 3);
                mapField.put("10", lowRef);
            }
            if (mapData.containsKey("11")) {
                highRefPercent = StringUtil.formatPrice(mapData.get("11"), 3);
                mapField.put("11", highRefPercent);
            }
            if (mapData.containsKey("12")) {
                lowRefPercent = StringUtil.formatPrice(mapData.get("12"), 3);
                mapField.put("12", lowRefPercent);
            }
            if (mapData.containsKey("53")) {
                // Besides showing as bid/ask text, these values are the reference prices for the
                // broker titles. Field "83" is handled later in this method, so a depth update in
                // the same message uses the values just set.
                bidChangeValue = StringUtil.formatPrice(mapData.get("53"), 3);
                mapField.put("53", bidChangeValue);
            }
            if (mapData.containsKey("52")) {
                askChangeValue = StringUtil.formatPrice(mapData.get("52"), 3);
                mapField.put("52", askChangeValue);
            }
            // Only indices 0 to 9 are merged into brokerDetailMap. The empty-string entry only
            // marks that the ask/bid adapter needs refreshing.
            if (mapData.containsKey("241")) {
                if (mapData.get("241") != null && mapData.get("241") instanceof IndexedQuotes) {
                    IndexedQuotes item = (IndexedQuotes) mapData.get("241");
                    for (int i = 0; i < 10; i++) {
                        if (item.containsQuote(i)) {
                            updateQuoteEntry(i, item.getQuote(i));
                        }
                    }
                    mapField.put("241", "");
                }

            }
            // Keeps at most the 10 newest records, newest first, by walking from the end. Example:
            // 25 items gives indices 24 down to 15. A missing or wrong-typed value still stores an
            // empty list, which hides the "more" footer.
            if (mapData.containsKey("82S1")) {

                List brokerValue = new ArrayList();
                if (mapData.get("82S1") != null && mapData.get("82S1") instanceof QuoteHistory) {
                    QuoteHistory quoteHistory = (QuoteHistory) mapData.get("82S1");
                    if (quoteHistory != null && quoteHistory.getItems() != null) {
                        Vector tickRecordList = quoteHistory.getItems();
                        if (tickRecordList != null && tickRecordList.size() > 0) {
                            int r = 0;
                            for (int j = tickRecordList.size() - 1; j >= 0; j--) {
                                TickRecord tickRecord = (TickRecord) tickRecordList.get(j);
                                brokerValue.add(tickRecord);
                                r++;
                                if (r == 10) {
                                    break;
                                }
                            }
                        }
                    }
                }
                mapField.put("82S1", brokerValue);
            }
            if (mapData.containsKey("201")) {
                // Must be set before field "83" is handled below, because buildBrokerRows passes
                // marketStatus to applyRatio.
                marketStatus = mapData.get("201") == null ? "" : (String) mapData.get("201");
            }
            if (mapData.containsKey("83")) {
                // Both lists are cleared and rebuilt under the lock; if the value is not a
                // DepthBook they stay empty. The "adapter" key tells renderQuoteFields to push the
                // new rows.
                synchronized (this) {
                    bidRows.clear();
                    askRows.clear();
                    if (mapData.get("83") != null && mapData.get("83") instanceof DepthBook) {
                        loadBrokerQueues((DepthBook) mapData.get("83"));
                    }
                }
                mapField.put("adapter", "");
            }

            if (mapData.containsKey("88")) {
                // A null or wrong-typed value is stored as null, which makes renderQuoteFields
                // reset the range bars.
                PriceMetrics priceMetrics = mapData.get("88") != null && mapData.get("88") instanceof PriceMetrics ? (PriceMetrics) mapData.get("88") : null;
                mapField.put("88", priceMetrics);
            }
            if (mapData.containsKey("87")) {
                if (mapData.get("87") != null && mapData.get("87") instanceof HighLowRange) {
                    HighLowRange quoteHilo = (HighLowRange) mapData.get("87");
                    mapField.put("87", quoteHilo);
                }
            }
            if (mapData.containsKey("422")) {
                if (mapData.get("422") != null && mapData.get("422") instanceof IntervalSeries) {
                    IntervalSeries timerData = (IntervalSeries) mapData.get("422");
                    mapField.put("422", timerData);
                }
            }
            if (mapData.containsKey("435")) {
                // casValue and posValue (below) are kept in fields. renderQuoteFields reads them
                // on every call, whether or not the current update carried them.
                mapField.put("435", casValue = QuoteHelper.getMapValue(mapData, "435"));
            }
            if (mapData.containsKey("525")) {
                posValue = QuoteHelper.getMapValue(mapData, "525");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies one cached update to the views, key by key. Absent keys leave their views untouched,
     * so partial updates accumulate. Exceptions are printed and stop the remaining keys for that
     * update.
     */
    private void renderQuoteFields(HashMap mapField) {
        try {
            // For market type 14 the ex-date tag takes the reminder view and field "223" is
            // ignored.
            if (QuoteTabFragment.marketType == 14) {
                AppJumpUtil.showExDateTag(reminderView);
            } else if (mapField.containsKey("223")) {
                // When setTextTag reports a shown tag, tapping it selects the parent tab for type
                // 5; otherwise any earlier click listener is removed.
                if (AppJumpUtil.setTextTag(true, QuoteHelper.resolveIpoDate(QuoteHelper.getMapValue(mapField, "223"), refChangeValue), reminderView, false)) {
                    reminderView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickReminder");
                            ((QuoteTabFragment) getParentFragment()).selectTabForType(5, 0);
                        }
                    });
                } else {
                    reminderView.setOnClickListener(null);
                }
            }
            if (mapField.containsKey("286")) {
                AppJumpUtil.setSuspendTag(QuoteHelper.getMapValue(mapField, "286"), suspendView);
            }
            if (mapField.containsKey("546")) {
                AppJumpUtil.setTagText(QuoteHelper.getMapValue(mapField, "546"), cornerstoneView, false);
            }
            if (mapField.containsKey("85")) {
                markTView.setText(QuoteHelper.getMapValue(mapField, "85"));
            }
            if (mapField.containsKey("34")) {
                String last = QuoteHelper.getMapValue(mapField, "34");
                String preText = nominalView.getText();
                // Flashes only when there was earlier text and the value changed, so the first
                // fill after a clear does not flash.
                if (!"".equals(preText) && !preText.equals(last)) {
                    WatchlistStore.flashBackground(nominalView);
                }
                nominalView.setText(QuoteHelper.defaultIfEmpty(last, closeRef));
                // For IPO data the change, percent and close fields are skipped below. Message
                // 10030 recomputes them against the offer price after each nominal update.
                if (QuoteTabFragment.isIpoData) {
                    mHandler.sendEmptyMessage(10030);
                }
            }
            if (mapField.containsKey("40") && !QuoteTabFragment.isIpoData) {
                String value = QuoteHelper.getMapValue(mapField, "40");
                changeView.setText(value);
                // getPriceDisplayStyle returns text colour (Integer), arrow drawable and arrow
                // visibility (Integer), in that order; the same colour goes on nominal, change and
                // percent.
                Object[] objs = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, value);
                nominalView.setTextColor((Integer) objs[0]);
                changeView.setTextColor((Integer) objs[0]);
                changePreView.setTextColor((Integer) objs[0]);
                AppJumpUtil.setViewSize(arrowView, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                arrowView.setImageDrawable((Drawable) objs[1]);
                arrowView.setVisibility((Integer) objs[2]);
            }

            if (mapField.containsKey("36") && !QuoteTabFragment.isIpoData) {
                changePreView.setText(QuoteHelper.getMapValue(mapField, "36"));
            }
            if (mapField.containsKey("54")) {
                openView.setText(QuoteHelper.getMapValue(mapField, "54"));
            }
            if (mapField.containsKey("41")) {
                highValue = QuoteHelper.getMapValue(mapField, "41");
                highView.setText(highValue);
                AppJumpUtil.applyHighLowColor(true, highTextView, highView, highValue, highRefPercent, highRef, dataTextColor, dataColor);
            }
            if (mapField.containsKey("42")) {
                lowValue = QuoteHelper.getMapValue(mapField, "42");
                lowView.setText(lowValue);
                AppJumpUtil.applyHighLowColor(false, lowTextView, lowView, lowValue, lowRefPercent, lowRef, dataTextColor, dataColor);
            }
            // Runs when either high or low arrives; the other value comes from the cached field.
            if (mapField.containsKey("41") || mapField.containsKey("42")) {
                AppJumpUtil.fillPorLayout(highValue, lowValue, highRefPercent, lowRefPercent, highRef, lowRef, monthHighLayout);

            }
            if (mapField.containsKey("49") && !QuoteTabFragment.isIpoData) {
                closeView.setText(QuoteHelper.getMapValue(mapField, "49"));
            }
            if (mapField.containsKey("53")) {
                bidView.setText(QuoteHelper.getMapValue(mapField, "53"));
            }
            if (mapField.containsKey("52")) {
                askView.setText(QuoteHelper.getMapValue(mapField, "52"));
            }
            if (mapField.containsKey("241")) {
                // Hands over the whole merged map, not just the indices in this update.
                askBidAdapter.setQuotes(brokerDetailMap);
            }
            if (mapField.containsKey("82S1")) {
                List brokerTradeRecord = (List) mapField.get("82S1");
                lastTransAdapter.setItems(brokerTradeRecord);
                // The footer is shown only when there is at least one record.
                transMoreView.setVisibility(brokerTradeRecord.size() > 0 ? View.VISIBLE : View.GONE);
            }

            if (mapField.containsKey("adapter")) {
                // Same lock as the rebuild, so each adapter copies a complete list.
                synchronized (this) {
                    bidQueueAdapter.replaceRows(bidRows);
                    askQueueAdapter.replaceRows(askRows);
                    bidGridAdapter.setItems(bidRows);
                    askGridAdapter.setItems(askRows);
                }
            }
            if (mapField.containsKey("88")) {
                PriceMetrics priceMetrics = mapField.get("88") != null && mapField.get("88") instanceof PriceMetrics ? (PriceMetrics) mapField.get("88") : null;
                QuoteHelper.setupRangeBars(wholeViews, priceMetrics, updownLayout);
            }
            if (mapField.containsKey("87")) {
                if (mapField.get("87") != null && mapField.get("87") instanceof HighLowRange) {
                    HighLowRange quoteHilo = (HighLowRange) mapField.get("87");
                    double high = quoteHilo.getHigh();
                    double low = quoteHilo.getLow();
                    // Bars are sized in pixels from the container width; before layout the width
                    // is 0 and both bars are hidden.
                    double width = lnPercentLayout.getWidth();
                    if (width > 0 && (high > 0 || low > 0) ) {
                        bidPercentBar.setVisibility(View.VISIBLE);
                        askPercentBar.setVisibility(View.VISIBLE);
                        DecimalFormat fmt = new DecimalFormat("0%");
                        // Example: high 0.62, low 0.38 and width 300 give texts "62%" and "38%"
                        // and bars of 186 and 114 px, since the "0%" pattern multiplies by 100.
                        String hiText = fmt.format(high);
                        String loText = fmt.format(low);
                        barBidText.setText(" " + hiText);
                        barAskText.setText(loText + " ");
                        bidPercentBar.resizeOrHide((int) (high * width), barBidText.getHeight());
                        askPercentBar.resizeOrHide((int) (width * low), barAskText.getHeight());
                    } else {
                        bidPercentBar.setVisibility(View.GONE);
                        askPercentBar.setVisibility(View.GONE);
                        barAskText.setText("");
                        barBidText.setText("");
                    }
                }
            }
            // VCM is shown only for codes the mechanism applies to.
            if (MarketDataCache.supportsVcm(AppJumpUtil.getStockCode()) && mapField.containsKey("422")) {
                // Needs both VCM support for the current code and an IntervalSeries; the label
                // follows hasIndicator().
                if (mapField.get("422") != null && mapField.get("422") instanceof IntervalSeries) {
                    IntervalSeries timerData = (IntervalSeries) mapField.get("422");
                    AppJumpUtil.setVcmLabel(vcmView, timerData.hasIndicator(), false);
                    AppJumpUtil.hideFourViews(suspendView, null, null, vcmView);
                }
            }

            // POS and CAS tags are evaluated on every render from the last cached values; a tag is
            // on only when its value equals "1", so the nulls set by clearQuoteViews turn them
            // off.
            if (MarketDataCache.supportsPos(AppJumpUtil.getStockCode()))
                AppJumpUtil.setWakeUpTag(posView, "1".equals(posValue), false);
            if (MarketDataCache.supportsCas(AppJumpUtil.getStockCode()))
                AppJumpUtil.setWakeUpTag(casView, "1".equals(casValue), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges one indexed quote into brokerDetailMap. On the first arrival for an index the
     * incoming object is stored, or a new StockQuote if it is null. Later arrivals copy only the
     * non-null last, bid, high, ask, open and low values, so fields missing from an update keep
     * their previous values.
     */
    private void updateQuoteEntry(int index, StockQuote incomingQuote) {
        StockQuote existingQuote = (StockQuote) brokerDetailMap.get(index);
        if (existingQuote != null) {
            if (incomingQuote.getLast() != null) {
                existingQuote.setLast(incomingQuote.getLast());
            }
            if (incomingQuote.getBidPrice() != null) {
                existingQuote.setBidPrice(incomingQuote.getBidPrice());
            }
            if (incomingQuote.getHigh() != null) {
                existingQuote.setHigh(incomingQuote.getHigh());
            }
            if (incomingQuote.getAskPrice() != null) {
                existingQuote.setAskPrice(incomingQuote.getAskPrice());
            }
            if (incomingQuote.getOpen() != null) {
                existingQuote.setOpen(incomingQuote.getOpen());
            }
            if (incomingQuote.getLow() != null) {
                existingQuote.setLow(incomingQuote.getLow());
            }
        } else {
            brokerDetailMap.put(index, incomingQuote == null ? new StockQuote() : incomingQuote);
        }

    }

    /**
     * Rebuilds highlightCodes from the current highlight settings and gives the set to both grid
     * adapters; TextListAdapter reads highlightCodes directly. The icon shows "off" for a null or
     * blank code.
     */
    private void refreshBrokerHighlight() {
        highlightCodes.clear();
        if (brokerHighlightIcon != null) {
            brokerHighlightIcon.setImageResource(StringUtil.isBlank(brokerHighlightCode) ? DrawableRes.com_talrotia_broker_highlight_off : DrawableRes.com_talrotia_broker_highlight_on);
        }
        if (brokerHighlightCode != null) {
            highlightCodes.add(brokerHighlightCode);
            // For a group (type 2) the member brokers are added. Stock info is tried first, then
            // MarketDataCache.brokerInfoMap; if neither has members, only the group code is
            // highlighted.
            if (brokerHighlightType == 2) {
                BrokerSearchStruct info = MarketDataCache.getStockInfo(brokerHighlightCode, false);
                if (info == null && MarketDataCache.brokerInfoMap != null && MarketDataCache.brokerInfoMap.containsKey(brokerHighlightCode)) {
                    info = (BrokerSearchStruct) MarketDataCache.brokerInfoMap.get(brokerHighlightCode);
                }
                if (info != null && info.getBrokers() != null) {
                    highlightCodes.addAll(Arrays.asList(info.getBrokers()));
                }
            }
        }
        if (askGridAdapter != null) askGridAdapter.setSelectedCodes(highlightCodes);
        if (bidGridAdapter != null) bidGridAdapter.setSelectedCodes(highlightCodes);
    }

    public enum ShadeType {TOP, BOTTOM}

    /**
     * Posted to the handler so the change happens on its thread. Being at an edge hides that
     * edge's shade (INVISIBLE, keeping its space), and leaving it shows the shade. Index 1 targets
     * the bid shades and anything else the ask shades.
     */
    private void setShadeVisibility(final int index, final ShadeType pos, final boolean visibility) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (index == 1) {
                    if (pos == ShadeType.TOP) {
                        bidShadeTop.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
                    }
                    if (pos == ShadeType.BOTTOM) {
                        bidShadeBottom.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
                    }
                } else {
                    if (pos == ShadeType.TOP) {
                        askShadeTop.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
                    }
                    if (pos == ShadeType.BOTTOM) {
                        askShadeBottom.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Posted so the heights are read after pending work on the handler. The grid layout's height
     * is tried first and the list layout's height is the fallback; the grids are resized only in
     * grid mode with a non-zero height.
     */
    private void refreshLayoutVisibility() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                brokerLayout.setVisibility(setupType == 1 ? View.VISIBLE : View.GONE);
                brokerGridLayout.setVisibility(setupType != 1 ? View.VISIBLE : View.GONE);
                contentHeight = brokerGridLayout.getHeight();
                if (contentHeight == 0) {
                    contentHeight = brokerLayout.getHeight();
                }
                if (setupType != 1 && contentHeight != 0) {
                    resizeBrokerGrids();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sets up theme colours, stored settings, view lookups, click handlers and adapters, then
     * applies highlight and layout. It runs from onCreateView before any data arrives; the
     * inflater and rootView fields must already be set.
     */
    private void initViews() {
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_data_text,
                AttrRes.com_talrotia_quote_data,
                AttrRes.com_talrotia_buy_bg_levy,
                AttrRes.com_talrotia_sell_bg_levy,
                AttrRes.com_talrotia_bid_color,
                AttrRes.com_talrotia_ask_color,});
        // The second arguments are defaults for theme attributes that are missing; the index order
        // follows the attribute array above.
        dataTextColor = a.getColor(0, Color.BLACK);
        dataColor = a.getColor(1, Color.BLACK);
        buyBgColor = a.getColor(2, Color.WHITE);
        sellBgColor = a.getColor(3, Color.WHITE);
        bidColor = a.getColor(4, Color.WHITE);
        askColor = a.getColor(5, Color.WHITE);
        a.recycle();
        code108 = new String[] { "92", "5"};
        initPullToRefresh(rootView);
        // Highlight code, highlight type and setup type are read here and again in onChange, which
        // keeps them in step after the popup edits them.
        brokerHighlightCode = AppJumpUtil.getGeneralPreferences().getString("broker_highlight_code", null);
        brokerHighlightType = AppJumpUtil.getGeneralPreferences().getInt("broker_highlight_type", 1);
        setupType = AppJumpUtil.getGeneralPreferences().getInt("broker_setup_type", 1);

        suspendView = (TransTextView)rootView.findViewById(ViewIds.suspend);
        vcmView = (TransTextView)rootView.findViewById(ViewIds.vcm);
        posView = (TransTextView)rootView.findViewById(ViewIds.pos);
        casView = (TransTextView)rootView.findViewById(ViewIds.cas);
        cornerstoneView = (TransTextView) rootView.findViewById(ViewIds.cornerstone);
        reminderView = (TransTextView)rootView.findViewById(ViewIds.reminder);
        markTView = (TransTextView)rootView.findViewById(ViewIds.mark_t);
        monthHighLayout = (LinearLayout)rootView.findViewById(ViewIds.month_high);
        arrowView = (ImageView) rootView.findViewById(ViewIds.arrow);
        nominalView = (TransTextView)rootView.findViewById(ViewIds.nominal);
        changeView = (TransTextView)rootView.findViewById(ViewIds.change);
        changePreView = (TransTextView)rootView.findViewById(ViewIds.changepre);
        openView = (TransTextView)rootView.findViewById(ViewIds.open);
        closeView = (TransTextView)rootView.findViewById(ViewIds.close);
        closeTextView = (TransTextView)rootView.findViewById(ViewIds.close_text);
        highView = (TransTextView)rootView.findViewById(ViewIds.high);
        lowView = (TransTextView)rootView.findViewById(ViewIds.low);
        highTextView = (TransTextView)rootView.findViewById(ViewIds.high_text);
        lowTextView = (TransTextView)rootView.findViewById(ViewIds.low_text);
        askView = (TransTextView) rootView.findViewById(ViewIds.ask);
        bidView = (TransTextView) rootView.findViewById(ViewIds.bid);
        lnPercentLayout  = (LinearLayout) rootView.findViewById(ViewIds.ln_percent);
        bidPercentBar =  (TransTextView)rootView.findViewById(ViewIds.bid_percent_bar);
        askPercentBar = (TransTextView) rootView.findViewById(ViewIds.ask_percent_bar);
        barAskText = (TransTextView)rootView.findViewById(ViewIds.bar_ask_text);
        barBidText = (TransTextView) rootView.findViewById(ViewIds.bar_bid_text);
        updownLayout = (LinearLayout) rootView.findViewById(ViewIds.updown_ly);
        wholeView1 = (TransTextView)rootView.findViewById(ViewIds.whole1);
        wholeView2 = (TransTextView)rootView.findViewById(ViewIds.whole2);
        wholeView3 = (TransTextView)rootView.findViewById(ViewIds.whole3);
        wholeView4 = (TransTextView)rootView.findViewById(ViewIds.whole4);

        wholeViews = new TransTextView[]{wholeView1, wholeView2, wholeView3, wholeView4};

        // With the flag on, tapping bid or ask opens a price alert, but only when the current
        // fragment is a QuoteMainFragment. Otherwise bid opens a "B" order and ask an "S" order at
        // the price parsed from the tapped text.
        if (AppJumpUtil.isFlagO()) {
            View.OnClickListener listener = new View.OnClickListener() {

                public void onClick(View v) {
                    if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                        AppJumpUtil.logEvent("Click", RevampUtils.versionTag + "Quote_Queue" + (v.getId() == ViewIds.bid ? "_ClickBid" : "_ClickAsk"));
                        ((QuoteMainFragment) AppJumpUtil.currentFragment).showPriceAlert(AppJumpUtil.getStockCode());
                    }
                }
            };
            bidView.setOnClickListener(listener);
            askView.setOnClickListener(listener);
        } else {
            bidView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppJumpUtil.openTradeOrder(1, "B", QuoteTabFragment.stockCode, StringUtil.parseDoubleSafe(bidView.getText()));
                }
            });
            askView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppJumpUtil.openTradeOrder(1, "S", QuoteTabFragment.stockCode, StringUtil.parseDoubleSafe(askView.getText()));
                }
            });
        }

        brokerLayout = (LinearLayout) rootView.findViewById(ViewIds.quote_broker_layout);
        brokerGridLayout = (LinearLayout) rootView.findViewById(ViewIds.quote_broker_grid_layout);
        bidQueueList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.quote_broker_queuebid);
        askQueueList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.quote_broker_queueask);
        bidGridScroll = (MyScrollView) rootView.findViewById(ViewIds.quote_broker_queuebid_grid_scroll);
        askGridScroll = (MyScrollView) rootView.findViewById(ViewIds.quote_broker_queueask_grid_scroll);
        bidGridView = (RecyclerView) rootView.findViewById(ViewIds.quote_broker_queuebid_grid);
        askGridView = (RecyclerView) rootView.findViewById(ViewIds.quote_broker_queueask_grid);
        // A horizontal grid with 10 spans fills columns of 10 items from top to bottom. Horizontal
        // scrolling is turned off, so the enclosing MyScrollView handles vertical scrolling.
        bidGridView.setLayoutManager(new NoScrollGridLayoutManager(getContext(), 10, LinearLayout.HORIZONTAL, false));
        askGridView.setLayoutManager(new NoScrollGridLayoutManager(getContext(), 10, LinearLayout.HORIZONTAL, false));
        bidShadeTop = rootView.findViewById(ViewIds.com_talrotia_quote_broker_bid_shade_top);
        bidShadeBottom = rootView.findViewById(ViewIds.com_talrotia_quote_broker_bid_shade_bottom);
        askShadeTop = rootView.findViewById(ViewIds.com_talrotia_quote_broker_ask_shade_top);
        askShadeBottom = rootView.findViewById(ViewIds.com_talrotia_quote_broker_ask_shade_bottom);

        bidGridView.setHasFixedSize(true);
        bidGridView.setNestedScrollingEnabled(false);
        askGridView.setHasFixedSize(true);
        askGridView.setNestedScrollingEnabled(false);

        askBidList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.askbid_list);
        lastTransList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.lasttrans_list);
        rowHeight = (int) (AppJumpUtil.getScaleFactor() * 20.0F * AppJumpUtil.density);
        askBidAdapter = new AskBidAdapter(inflater, rowHeight);
        lastTransAdapter = new TransactionListAdapter(inflater,rowHeight,false);
        // Fixed at 10 rows, matching the 10 indices merged from field "241".
        askBidList.getLayoutParams().height = rowHeight * 10;
        askBidList.setAdapter(askBidAdapter);
        transMoreView = View.inflate(AppJumpUtil.currentActivity, LayoutRes.com_talrotia_quote_trans_more, null);
        // The footer is added before setAdapter and hidden until renderQuoteFields finds
        // last-trade records.
        lastTransList.addFooterView(transMoreView);
        transMoreView.setVisibility(View.GONE);
        lastTransList.setAdapter(lastTransAdapter);

        lastTransList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuoteTabFragment frag = (QuoteTabFragment) getParentFragment();
                if (frag != null) {
                    // Any tap on a trade row or the footer selects parent tab type 2 with argument
                    // 1; nothing happens without a parent QuoteTabFragment.
                    frag.selectTabForType(2,1);
                }
            }
        });

        // Title rows get the side's background and text colours (buy colours for bid, sell colours
        // for ask); broker rows use the theme text colour.
        bidQueueAdapter = new TextListAdapter(inflater, buyBgColor, bidColor);
        askQueueAdapter = new TextListAdapter(inflater, sellBgColor, askColor);
        bidQueueList.setAdapter(bidQueueAdapter);
        askQueueList.setAdapter(askQueueAdapter);
        bidGridAdapter = new BrokerGridAdapter(1);
        askGridAdapter = new BrokerGridAdapter(2);
        bidGridView.setAdapter(bidGridAdapter);
        askGridView.setAdapter(askGridAdapter);

        // In manual update mode each list and grid forwards its touches to the pull-to-refresh
        // listener built on swipe.
        if (SettingHelper.updateType == SettingHelper.HAND) {
            PullToRefreshTouchListener listener = new PullToRefreshTouchListener(swipe);
            askBidList.setOnTouchListener(listener);
            lastTransList.setOnTouchListener(listener);
            bidQueueList.setOnTouchListener(listener);
            askQueueList.setOnTouchListener(listener);
            bidGridView.setOnTouchListener(listener);
            askGridView.setOnTouchListener(listener);
        }
        rootView.findViewById(ViewIds.tips_hkex).setVisibility(AppJumpUtil.isFlagO() ? View.GONE : View.VISIBLE);
        tipsPreView = (TransTextView)rootView.findViewById(ViewIds.tips_pre);
        refreshBrokerHighlight();
        refreshLayoutVisibility();
    }

    /**
     * Grid layout manager that refuses horizontal scrolling, so the grids only move with their
     * enclosing scroll views.
     */
    class NoScrollGridLayoutManager extends GridLayoutManager {

        public NoScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

    /**
     * Shows one side's row strings. It keeps its own copy of the rows, so changes to the shared
     * lists appear only after replaceRows. Rows ending in "|titleTag" are drawn as titles; other
     * rows may have their first four characters highlighted.
     */
    public class TextListAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List rows;
        int titleBgColor, textColor, titleTextColor, highlightColor;

        public TextListAdapter(LayoutInflater inflater, int titleBgColor, int titleTextColor) {
            this.inflater = inflater;
            this.rows = new ArrayList();
            this.titleBgColor = titleBgColor;
            this.titleTextColor = titleTextColor;

            TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                    AttrRes.com_talrotia_txt01,
                    AttrRes.com_talrotia_general_bg,
                    AttrRes.com_talrotia_quote_broker_highlight,});
            // Indices 0 and 2 supply the text and highlight colours, with white as the default
            // when an attribute is missing.
            textColor = a.getColor(0, Color.WHITE);
            highlightColor = a.getColor(2, Color.WHITE);
            a.recycle();
        }

        /**
         * Copies the given rows into the adapter's own list and redraws.
         */
        public void replaceRows(List rows) {
            this.rows.clear();
            this.rows.addAll(rows);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (rows == null) {
                return 0;
            }
            // Example: 44 rows report 40, so rows past maxRowCount are never drawn.
            return (rows.size() <= maxRowCount) ? rows.size() : maxRowCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are reused: the tag holds the TextView, and the row height is set only when a
         * view is first inflated. Background and text colour are reset on every bind because a
         * reused view may have been a title.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.com_talrotia_quote_broker_text, parent, false);
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.height = rowHeight;
                convertView.setLayoutParams(params);
                convertView.requestLayout();
                textView = (TextView) convertView.findViewById(ViewIds.text1);
                textView.setTextColor(textColor);
                AppJumpUtil.setScaledTextSize(textView, 15.0F);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            String row = "";
            if (rows.get(position) != null) {
                row = (String) rows.get(position);
            }
            // Example: "-1s  10.480|titleTag" becomes "-1s  10.480" on the title background.
            if (row.lastIndexOf("|") >= 0 && row.substring(row.lastIndexOf("|") + 1).equals("titleTag")) {
                row = row.substring(0, row.lastIndexOf("|"));
                convertView.setBackgroundColor(titleBgColor);
                textView.setTextColor(titleTextColor);
                textView.setText(row.trim());
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(textColor);
                // Broker rows are matched on their first four characters; a blank " " row is
                // shorter and gets no code, so it is never highlighted.
                String brokerCode = row.length() >= 4 ? row.substring(0, 4) : null;
                if (brokerHighlightCode == null || TextUtils.isEmpty(brokerCode)) {
                    textView.setText(row.trim());
                } else {
                    if (highlightCodes.contains(brokerCode)) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder(row.trim());
                        // The span covers the first four characters of the trimmed text.
                        ssb.setSpan(new BackgroundColorSpan(highlightColor), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(ssb);
                    } else {
                        textView.setText(row.trim());
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Subscribes to a single code: sets currentCode, replaces codes with it, rebuilds the field
     * list for it, and sends over TCP with the inherited commandType.
     */
    @Override
    public void sendRequest() {
        currentCode = AppJumpUtil.getStockCode();
        codes.clear();
        codes.add(currentCode);
        buildFieldList();
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
    }

    /**
     * Sends the current codes and fields through sendQuoteLists, then empties codes; fieldList is
     * kept until the next buildFieldList.
     */
    @Override
    public void removeRequest() {
        RequestCommand.sendQuoteLists(codes, fieldList);
        codes.clear();
    }


    /**
     * Items for other codes are dropped. For the current code, isNeedRefresh is set and the fields
     * are cached into mapField, which handleUI later renders.
     */
    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap mapField) {
        String code = item.getCode();
        if (!currentCode.equals(code))
            return;

        Map map = item.getFieldMap();
        if (!TextUtils.isEmpty(code)) {
            isNeedRefresh = true;
            cacheQuoteFields(code, mapField, map);
        }
    }

    @Override
    public void handleUI(HashMap mapField) {
        renderQuoteFields(mapField);
    }

    /**
     * The base handler runs first. Then 101 clears the views, 10030 recomputes IPO values, and
     * UIREADY wires the broker highlight icon.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 101:
                clearQuoteViews();
                break;
            case 10030:
                if (QuoteTabFragment.ipoInfo != null) {
                    // The close label switches to the IPO label only while it still shows the
                    // default label and an offer price exists, and the tips view is shown at the
                    // same time.
                    if (closeTextView.getText().equals(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short)) && !StringUtil.isBlank(QuoteTabFragment.ipoInfo.getOfferPrice())) {
                        closeTextView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short_ipo));
                        tipsPreView.setVisibility(View.VISIBLE);
                    }
                    // The offer price fills the close text only when it is blank; a missing offer
                    // price goes through nullToDash before formatting.
                    if (StringUtil.isBlank(closeView.getText())) {
                        closeView.setText(StringUtil.formatPrice(StringUtil.nullToDash(QuoteTabFragment.ipoInfo.getOfferPrice()), 3));
                    }
                    String lastValue = nominalView.getText();
                    if (!StringUtil.isBlank(lastValue) && !StringUtil.isBlank(QuoteTabFragment.ipoInfo.getOfferPrice())) {
                        // Example: nominal "5.50" and offer "5.00" give a change of 0.5 and a
                        // percent of 0.5 / 5.00 * 100 = 10.0. The percent text is wrapped as
                        // "(...%)", and the colour and arrow follow the change's sign style.
                        double chgValue = Double.valueOf(lastValue) - Double.valueOf(QuoteTabFragment.ipoInfo.getOfferPrice());
                        double chgPerValue = chgValue / Double.valueOf(QuoteTabFragment.ipoInfo.getOfferPrice()) * 100;
                        changeView.setText(StringUtil.formatDecimal("" + chgValue, 3, true));
                        changePreView.setText("(" + StringUtil.formatDecimal("" + chgPerValue, 2, true) + "%)");
                        Object[] objs = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, "" + chgValue);
                        nominalView.setTextColor((Integer) objs[0]);
                        changeView.setTextColor((Integer) objs[0]);
                        changePreView.setTextColor((Integer) objs[0]);
                        AppJumpUtil.setViewSize(arrowView, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                        arrowView.setImageDrawable((Drawable) objs[1]);
                        arrowView.setVisibility((Integer) objs[2]);
                    }
                }
                break;
            case UIREADY:
                // The click handler is attached only if the icon is already visible at UIREADY.
                // The popup is created on first tap with this fragment as its listener and reused
                // afterwards.
                if (brokerHighlightIcon != null && brokerHighlightIcon.getVisibility() == View.VISIBLE) {
                    brokerHighlightIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppJumpUtil.logEvent("Quote", "Quote_Queue_ClickBrokerHighlight");
                            if (brokerPopup == null) {
                                brokerPopup = new BrokerKeyboard(QuoteQueueSsFrag.this);
                            }
                            brokerPopup.showAt(getView());
                        }
                    });
                }
            // Case UIREADY falls through into default, which only breaks.
            default:
                break;
        }
    }

    /**
     * Logs the "Quote_Queue" screen each time the fragment becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("Quote_Queue");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before initViews because the list adapters are built with this inflater; the
        // layout is inflated without a parent.
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_queue_hk, null, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public boolean onBackPressed() {
        // An open broker popup takes the back press and is dismissed; otherwise the base class
        // handles it.
        if (brokerPopup != null && brokerPopup.isShowing()) {
            brokerPopup.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Called after the broker popup changes settings. It re-reads all three settings, rebuilds
     * highlights and layout, then redraws every queue adapter so highlights and the list/grid
     * switch show at once.
     */
    @Override
    public void onChange() {
        brokerHighlightCode = AppJumpUtil.getGeneralPreferences().getString("broker_highlight_code", null);
        brokerHighlightType = AppJumpUtil.getGeneralPreferences().getInt("broker_highlight_type", 1);
        setupType = AppJumpUtil.getGeneralPreferences().getInt("broker_setup_type", 1);
        refreshBrokerHighlight();
        refreshLayoutVisibility();
        if (bidQueueAdapter != null) bidQueueAdapter.notifyDataSetChanged();
        if (askQueueAdapter != null) askQueueAdapter.notifyDataSetChanged();
        if (bidGridAdapter != null) {
            bidGridAdapter.notifyDataSetChanged();
        }
        if (askGridAdapter != null) {
            askGridAdapter.notifyDataSetChanged();
        }
    }

}
