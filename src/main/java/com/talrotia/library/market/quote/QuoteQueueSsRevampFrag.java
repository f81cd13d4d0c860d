/*
 * Shows the live quote and broker-queue page for a single quote code. sendRequest subscribes to
 * the fixed field list plus a mapped broker field. Each incoming QuoteItem for the current code
 * goes through handleQuoteStruct into cacheQuoteData, which formats values into a response map and
 * caches some of them in fields. handleUI then hands that map to updateViews, which paints only
 * the keys it contains. The bid and ask row lists are written on the data path and read on the UI
 * path, always under synchronized(this), and appear either as two lists or as two grids depending
 * on brokerSetupType. The broker-highlight preference is read in initViews and again in onChange,
 * turned into highlightCodes, and used by both the list and grid adapters.
 */
package com.talrotia.library.market.quote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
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

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.calendar.IpoStockStruct;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import app.adapters.AskBidAdapter;
import app.adapters.BrokerGridAdapter;
import app.adapters.TransactionListAdapter;
import app.broker.BrokerUtils;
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
import quote.QuoteItem;
import records.BrokerSearchStruct;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.format.PullToRefreshTouchListener;

/**
 * Acts as the change listener for BrokerKeyboard, so saving a highlight choice in the popup calls
 * back into onChange here.
 */
public class QuoteQueueSsRevampFrag extends TimedRefreshFragment implements BrokerKeyboard.ChangeListener {
    /**
     * Minimum pixel height for each broker grid, scaled by the app factor and the screen density;
     * for example, factor 1 and density 2 give 430 px. When the measured space is below this, the
     * grid keeps this height and scrolls inside its MyScrollView.
     */
    public static final int minListHeight = (int) (215 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    private AskBidAdapter askBidAdapter;
    private BrokerQueueAdapter bidAdapter;
    private BrokerQueueAdapter askAdapter;
    private BrokerGridAdapter bidGridAdapter;
    private BrokerGridAdapter askGridAdapter;
    private TransactionListAdapter lastTransAdapter;

    /**
     * Holds display rows for the bid side: header rows ending in "|titleTag" mixed with decorated
     * broker strings. It is cleared and refilled in cacheQuoteData and read in updateViews and
     * resetViews, and each of these accesses holds the lock on this fragment.
     */
    private List bidQueueItems = new ArrayList<>();
    private List askQueueItems = new ArrayList<>();
    private String priceBase;
    private String bidChange;
    private String askChange;
    private String casValue;

    private String posValue;
    private View rootView;
    private LayoutInflater inflater;
    private MyListViewItemNoMove askBidList;
    private MyListViewItemNoMove bidQueueList;
    private MyListViewItemNoMove askQueueList;
    private RecyclerView bidGrid;
    private MyScrollView bidGridScroll;
    private RecyclerView askQueueGrid;
    private MyScrollView askGridScroll;
    private LinearLayout brokerLayout;
    private LinearLayout brokerGridLayout;
    private MyListViewItemNoMove lastTransList;
    /**
     * Maps a depth level index to its decorated broker-code array; it is created lazily on the
     * first book and updated one level at a time.
     */
    private Map bidBrokerMap;
    private Map askBrokerMap;
    /**
     * Row cap: fillBrokerRows stops adding levels once a list exceeds this, and
     * BrokerQueueAdapter.getCount shows at most this many rows.
     */
    private final int maxItems = 40;
    /**
     * Two scaled units, subtracted from the measured height when a grid is given all the available
     * space.
     */
    private int gridMargin;

    private LinearLayout updownLayout;
    private TransTextView whole1Text;
    private TransTextView whole2Text;
    private TransTextView whole3Text;
    private TransTextView whole4Text;
    private TransTextView[] wholeTexts;

    private TransTextView suspendText;
    private TransTextView vcmText;
    private TransTextView posText;
    private TransTextView casText;
    private TransTextView cornerstoneText;
    private TransTextView reminderText;
    private TransTextView markText;
    private LinearLayout monthHighLayout;
    private ImageView arrowImage;
    private TransTextView nominalText;
    private TransTextView changeText;
    private TransTextView changePreText;
    private TransTextView openText;
    private TransTextView closePrice;
    private TransTextView closeText;
    private TransTextView highPrice;
    private TransTextView lowPrice;
    private TransTextView highText;
    private TransTextView lowText;
    private TransTextView bidText;
    private TransTextView askText;
    private TransTextView bidPercentBar;
    private TransTextView askPercentBar;
    private TransTextView barAskText;
    private TransTextView barBidText;
    private ShadeScrollListener bidScrollListener;
    private ShadeScrollListener askScrollListener;
    private View bidShadeTop;
    private View bidShadeBottom;
    private View askShadeTop;
    private View askShadeBottom;
    private String quoteCode;
    private int fieldType;
    private int dataTextColor;
    private int dataColor;
    private int buyBgColor;
    private int sellBgColor;
    private int bidColor;
    private int askColor;
    private int whiteColor;

    /**
     * Starts empty so handleQuoteStruct drops every quote until sendRequest copies quoteCode into
     * it.
     */
    private String currentCode = "";
    private BrokerKeyboard brokerPopup;

    private TransTextView tipsPre;

    /**
     * Field ids requested for the quote; every id here is read by a branch in cacheQuoteData, so
     * adding an id needs a matching branch there and in updateViews.
     */
    private String[] fieldCodes = new String[]{
            "85", "223", "286", "546", "34", "217", "40", "36", "54", "41", "42", "49",
            "9", "10", "11", "12", "53", "52", "241", "201", "83", "87", "88", "422", "435", "525"
    };
    /**
     * Broker field list, translated by AppJumpUtil.mapCodeFields against the current codes before
     * it is appended to fieldList.
     */
    private String[] brokerFields = new String[]{"82S1"};
    private QuoteContainerFragment parentFragment;
    /**
     * The broker code chosen for highlighting, loaded from general preferences; null turns
     * highlighting off in both the list and grid adapters.
     */
    private String brokerHighlightCode = null;
    public ImageView brokerHighlightIcon;
    /**
     * With value 2, updateBrokerHighlight also adds the brokers listed for the highlight code's
     * entry.
     */
    private int highlightType = 1;
    private Set highlightCodes = new HashSet();
    
    /**
     * Value 1 shows the list layout (brokerLayout); any other value shows the grid layout
     * (brokerGridLayout).
     */
    private int brokerSetupType = 1;
    /**
     * Last measured height of the broker area in pixels; 0 means the layout has not yet been
     * measured.
     */
    private int availableHeight = 0;

    public QuoteQueueSsRevampFrag() {
        super();
        gridMargin = (int) (2 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    }

    /**
     * Posted to the handler so it runs after the current layout pass. The heights it reads are
     * those from the last completed layout, and the visibility set just before it has not been
     * laid out yet. It prefers the grid layout's height and falls back to the list layout's height
     * when the grid layout measured 0.
     */
    private void postLayoutUpdate() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
               
                brokerLayout.setVisibility(brokerSetupType == 1 ? View.VISIBLE : View.GONE);
                brokerGridLayout.setVisibility(brokerSetupType != 1 ? View.VISIBLE : View.GONE);

                availableHeight = brokerGridLayout.getHeight();
                if (availableHeight == 0) {
                    availableHeight = brokerLayout.getHeight();
                }
                
                // Grid heights are sized only in grid mode and only once a non-zero height is
                // known; otherwise the grids keep their layout heights.
                if (brokerSetupType != 1 && availableHeight != 0) {
                    updateGridHeights();
                }
            }
        });
    }
    
    private void updateGridHeights() {
        // Scroll shades are installed only once, because the block runs only while either listener
        // is still null. They are installed only when the grids will be clipped at minListHeight
        // and therefore scroll.
        if (brokerSetupType != 1 && availableHeight < minListHeight && (bidScrollListener == null || askScrollListener == null)) {
            bidScrollListener = new ShadeScrollListener(1, bidGridScroll);
            askScrollListener = new ShadeScrollListener(2, askGridScroll);
            bidGridScroll.setOnScrollListener(bidScrollListener);
            askGridScroll.setOnScrollListener(askScrollListener);
           
            // Both shade views on each side get size 5 through setViewSize. Only the bottom shades
            // are made visible here, because each scroll view starts at the top.
            int shadeHeight = 5;
            AppJumpUtil.setViewSize(bidShadeTop, ViewGroup.LayoutParams.MATCH_PARENT, shadeHeight);
            AppJumpUtil.setViewSize(bidShadeBottom, ViewGroup.LayoutParams.MATCH_PARENT, shadeHeight);
            AppJumpUtil.setViewSize(askShadeTop, ViewGroup.LayoutParams.MATCH_PARENT, shadeHeight);
            AppJumpUtil.setViewSize(askShadeBottom, ViewGroup.LayoutParams.MATCH_PARENT, shadeHeight);
            bidShadeBottom.setVisibility(View.VISIBLE);
            askShadeBottom.setVisibility(View.VISIBLE);
            
        }
        if (askQueueGrid != null) {
            RelativeLayout.LayoutParams askParams = (RelativeLayout.LayoutParams) askQueueGrid.getLayoutParams();
            // If there is enough space, the grid takes it minus gridMargin; otherwise it uses the
            // minimum. For example, 500 available with a margin of 4 gives 496, while 300
            // available with a minimum of 430 gives 430, and the surrounding scroll view then
            // scrolls.
            askParams.height = availableHeight >= minListHeight ? availableHeight - gridMargin : minListHeight;
            askQueueGrid.setLayoutParams(askParams);
            askQueueGrid.requestLayout();
            askGridAdapter.notifyDataSetChanged();
        }
        if (bidGrid != null) {
            RelativeLayout.LayoutParams bidParams = (RelativeLayout.LayoutParams) bidGrid.getLayoutParams();
            bidParams.height = availableHeight >= minListHeight ? availableHeight - gridMargin : minListHeight;
            bidGrid.setLayoutParams(bidParams);
            bidGrid.requestLayout();
            bidGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles message 101: it blanks every text, hides the tags and percent bars, empties the
     * trade, ask/bid and broker adapters, and clears the quote code and market type.
     */
    private void resetViews() {
        if (closeText != null) {
            closeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short));
        }
        if (tipsPre != null && tipsPre.getVisibility() == View.VISIBLE) {
            tipsPre.setVisibility(View.GONE);
        }
        // The cached reminder and close strings are cleared so stale values cannot feed
        // resolveIpoDate or defaultIfEmpty for the next code.
        reminderValue = "";
        priceDigits = "";
        View[] arr = new View[]{arrowImage, suspendText, vcmText, posText, casText, cornerstoneText, reminderText, monthHighLayout, bidPercentBar, askPercentBar};
        for (View il : arr) {
            if (il != null) {
                il.setVisibility(View.GONE);
            }
        }
        TransTextView[] arrt = new TransTextView[]{suspendText, reminderText, cornerstoneText, nominalText, changeText, changePreText, askText, bidText, openText, closePrice, highPrice, lowPrice, barBidText, barAskText};
        for (TransTextView il : arrt) {
            if (il != null) {
                il.setText("");
            }
        }
        nominalText.setTextColor(dataColor);
        monthHighLayout.removeAllViews();
        AppJumpUtil.setTextWithColor(highText, StringRes2.com_talrotia_fid_high_short, dataTextColor);
        AppJumpUtil.setTextWithColor(lowText, StringRes2.com_talrotia_fid_low_short, dataTextColor);

        // Cleared so that mergeBrokerEntry stores fresh entries instead of merging into the
        // previous code's values.
        brokerEntries.clear();

        // update more view
        askBidAdapter.clear();
        lastTransAdapter.clear();
        moreView.setVisibility(View.GONE);

        // The lock matches the one in cacheQuoteData and updateViews, so the data thread cannot
        // refill the lists while they are being cleared and handed to the adapters.
        synchronized (this) {
            askQueueItems.clear();
            bidQueueItems.clear();
            casValue = null;
            posValue = null;

            askAdapter.setItems(askQueueItems);
            bidAdapter.setItems(bidQueueItems);

            askGridAdapter.setItems(askQueueItems);
            bidGridAdapter.setItems(bidQueueItems);
        }

        QuoteHelper.setupRangeBars(wholeTexts, null, updownLayout);

        quoteCode = null;
        fieldType = 0;
    }

    /**
     * Rewrites each element of the given array in place as the padded code, a space, and the
     * broker name for the current language (traditional, simplified, otherwise English). It falls
     * back to the English name when the localized name is null or empty, and returns the same
     * array. A code with no entry in MarketDataCache becomes the code followed by a single
     * trailing space; a null array returns null.
     */
    private String[] decorateCodes(String[] arr) {
        if (arr == null) return null;
        for (int i = 0; i < arr.length; i++) {
            String code = BrokerUtils.padCode(arr[i]);
            String desc = "";
            BrokerSearchStruct brokerInfo = MarketDataCache.getStockInfo(code, false);
            if (brokerInfo != null) {
                if (SettingHelper.checkLan(SettingHelper.TC)) {
                    desc = brokerInfo.getTcName();
                } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                    desc = brokerInfo.getScName();
                } else {
                    desc = brokerInfo.getEngName();
                }
                if (desc == null || desc.equals("")) {
                    desc = brokerInfo.getEngName();
                }
            }

            arr[i] = code + " " + desc;
        }
        return arr;
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Message 101 resets every view for a new or cleared code.
            case 101:
                resetViews();
                break;
            // Message 10030 is sent by updateViews after the nominal price changes while
            // hasAdjustedPrice is true. It recomputes the change against the value returned by
            // getLotSize on the parent's IPO record. For example, nominal 11.0 and base 10.0 give
            // a change of 1.0 and a percent of 10.0, and the colours and arrow follow the sign of
            // the change.
            case 10030:
                IpoStockStruct ipoStockStruct = getParentQuote();
                if (ipoStockStruct != null) {
                    // The close label is swapped, and the tip shown, only while the label still
                    // shows the standard short text, so repeated messages do not swap it again.
                    if (closeText.getText().equals(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short)) && !StringUtil.isBlank(ipoStockStruct.getLotSize())) {
                        closeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short_ipo));
                        tipsPre.setVisibility(View.VISIBLE);
                    }
                    // The close price is filled from the IPO record only when field 49 has not
                    // already written a value.
                    if (StringUtil.isBlank(closePrice.getText())) {
                        closePrice.setText(StringUtil.formatPrice(StringUtil.nullToDash(ipoStockStruct.getLotSize()), 3));
                    }
                    String currentPrice = nominalText.getText();
                    if (!StringUtil.isBlank(currentPrice) && !StringUtil.isBlank(ipoStockStruct.getLotSize())) {
                        double changeAmount = Double.valueOf(currentPrice) - Double.valueOf(ipoStockStruct.getLotSize());
                        double changePercent = changeAmount / Double.valueOf(ipoStockStruct.getLotSize()) * 100;
                        changeText.setText(StringUtil.formatDecimal("" + changeAmount, 3, true));
                        changePreText.setText("(" + StringUtil.formatDecimal("" + changePercent, 2, true) + "%)");
                        Object[] arr = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, changeAmount + "");
                        nominalText.setTextColor((Integer) arr[0]);
                        changeText.setTextColor((Integer) arr[0]);
                        changePreText.setTextColor((Integer) arr[0]);
                        AppJumpUtil.setViewSize(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                        arrowImage.setImageDrawable((Drawable) arr[1]);
                        arrowImage.setVisibility((Integer) arr[2]);
                    }
                }
                break;
            case UIREADY:
                // The click listener is attached only if the icon is already visible when message
                // UIREADY arrives; the popup is created on first click and then reused.
                if (brokerHighlightIcon != null && brokerHighlightIcon.getVisibility() == View.VISIBLE) {
                    brokerHighlightIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Queue_ClickBrokerHighlight");
                            if (brokerPopup == null) {
                                brokerPopup = new BrokerKeyboard(QuoteQueueSsRevampFrag.this);
                            }
                            brokerPopup.showAt(getView());
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds fieldList from scratch on each send. The broker part is mapped using codes, so
     * codes must already hold the current code; sendRequest does this before calling.
     */
    private void buildFieldList() {
        fieldList = new ArrayList();
        for (String c : fieldCodes) fieldList.add(c);
        List brokerCodes = new ArrayList();
        for (String b : brokerFields) brokerCodes.add(b);
        fieldList.addAll(AppJumpUtil.mapCodeFields(brokerCodes, false, codes));
    }

    @Override
    public void sendRequest() {
        // currentCode is set first because handleQuoteStruct compares each incoming quote against
        // it.
        currentCode = quoteCode;
        codes.clear();
        codes.add(currentCode);
        buildFieldList();
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
    }

    /**
     * Sends RequestCommand.sendQuoteLists with the same codes and fields as the last sendRequest,
     * then empties codes. It must run before sendRequest changes the code, or the old code's
     * fields are lost.
     */
    @Override
    public void removeRequest() {
        RequestCommand.sendQuoteLists(codes, fieldList);
        codes.clear();
    }

    @Override
    public void handleQuoteStruct(QuoteItem quote, HashMap response) {
        // Quotes for any other code, including everything before sendRequest while currentCode is
        // still empty, are dropped here.
        String code = quote.getCode();
        if (!TextUtils.equals(currentCode, code)) {
            return;
        }
        Map fieldValues = quote.getFields();
        if (!TextUtils.isEmpty(code)) {
            // Sets the base class flag isNeedRefresh and fills the response map that is later
            // passed to handleUI.
            isNeedRefresh = true;
            cacheQuoteData(code, response, fieldValues);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RevampUtils.swipeBackEnabled) {
            // Only in swipe-back mode are the quote code and its market type read from the
            // fragment arguments; quoteCode is assigned inside the call expression.
            fieldType = RevampUtils.getMarketType(quoteCode = RevampUtils.getQuoteCodeArgument(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        this.inflater = inflater;
        // Inflated without a parent; initViews must run before createView because it looks up
        // every view from rootView and creates the adapters that the data handlers use.
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_queue_hk, null, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void handleUI(HashMap response) {
        updateViews(response);
    }

    /**
     * Formats each field present in fieldValues and writes it into response under the same id. It
     * also caches values that later updates or other methods need: reminderValue, priceDigits, the
     * high/low digits and ratios, bidChange, askChange, priceBase, casValue and posValue. One
     * catch covers the whole body, so an exception in one field skips every field after it in the
     * same update.
     */
    private void cacheQuoteData(String code, HashMap response, Map fieldValues) {
        try {
            if (fieldValues.containsKey("217")) {
                reminderValue = QuoteHelper.getMapValue(fieldValues, "217");
                response.put("217", reminderValue);
            }
            if (fieldValues.containsKey("223")) response.put("223", QuoteHelper.getMapValue(fieldValues, "223"));
            if (fieldValues.containsKey("286")) response.put("286", QuoteHelper.getMapValue(fieldValues, "286"));
            if (fieldValues.containsKey("546")) response.put("546", QuoteHelper.getMapValue(fieldValues, "546"));
            if (fieldValues.containsKey("85")) response.put("85", QuoteHelper.getMapValue(fieldValues, "85"));
            // Prices are formatted with 3 decimals; field 40 goes through formatNumber and field
            // 36 through formatPercent with 2 decimals.
            if (fieldValues.containsKey("34")) response.put("34", StringUtil.formatPrice(fieldValues.get("34"), 3));
            if (fieldValues.containsKey("40")) response.put("40", StringUtil.formatNumber(fieldValues.get("40"), 3, true));
            if (fieldValues.containsKey("36")) response.put("36", StringUtil.formatPercent(fieldValues.get("36"), 2, true));
            if (fieldValues.containsKey("54")) response.put("54", StringUtil.formatPrice(fieldValues.get("54"), 3));
            if (fieldValues.containsKey("41")) response.put("41", StringUtil.formatPrice(fieldValues.get("41"), 3));
            if (fieldValues.containsKey("42")) response.put("42", StringUtil.formatPrice(fieldValues.get("42"), 3));
            if (fieldValues.containsKey("49")) {
                priceDigits = StringUtil.formatPrice(fieldValues.get("49"), 3);
                response.put("49", priceDigits);
            }
            if (fieldValues.containsKey("9")) {
                highDigits = StringUtil.formatPrice(fieldValues.get("9"), 3);
                response.put("9", highDigits);
            }
            if (fieldValues.containsKey("10")) {
                lowDigits = StringUtil.formatPrice(fieldValues.get("10"), 3);
                response.put("10", lowDigits);
            }
            if (fieldValues.containsKey("11")) {
                highRatio = StringUtil.formatPrice(fieldValues.get("11"), 3);
                response.put("11", highRatio);
            }
            if (fieldValues.containsKey("12")) {
                lowRatio = StringUtil.formatPrice(fieldValues.get("12"), 3);
                response.put("12", lowRatio);
            }
            if (fieldValues.containsKey("53")) {
                bidChange = StringUtil.formatPrice(fieldValues.get("53"), 3);
                response.put("53", bidChange);
            }
            if (fieldValues.containsKey("52")) {
                askChange = StringUtil.formatPrice(fieldValues.get("52"), 3);
                response.put("52", askChange);
            }
            // Only indexes 0 to 9 are read and merged into brokerEntries. The response gets an
            // empty marker, and updateViews then passes brokerEntries itself to the ask/bid
            // adapter.
            if (fieldValues.containsKey("241") && fieldValues.get("241") != null && fieldValues.get("241") instanceof IndexedQuotes) {
                IndexedQuotes quotes = (IndexedQuotes) fieldValues.get("241");
                for (int i = 0; i < 10; i++) {
                    if (quotes.containsQuote(i)) {
                        mergeBrokerEntry(i, quotes.getQuote(i));
                    }
                }
                response.put("241", "");
            }

            // Copies up to ten trade records newest first; for example, a list of 25 yields
            // indexes 24 down to 15. The key is put even when the list is missing or empty, so
            // updateViews can hide the "more" footer.
            if (fieldValues.containsKey("82S1")) {
                List items = new ArrayList();
                if (fieldValues.get("82S1") != null && fieldValues.get("82S1") instanceof QuoteHistory) {
                    QuoteHistory quoteHistory = (QuoteHistory) fieldValues.get("82S1");
                    if (quoteHistory != null && quoteHistory.getItems() != null) {
                        Vector list = quoteHistory.getItems();
                        if (list != null) {
                            int count = 0;
                            // newest ten records, latest first
                            for (int i = list.size() - 1; i >= 0; i--) {
                                items.add((TickRecord) list.get(i));
                                count++;
                                if (count == 10) {
                                    break;
                                }
                            }
                        }
                    }
                }
                response.put("82S1", items);
            }
            // priceBase is set before field 83 is handled, so the header prices in fillBrokerRows
            // use the base from this same update.
            if (fieldValues.containsKey("201")) {
                priceBase = fieldValues.get("201") == null ? "" : (String) fieldValues.get("201");
            }
            // Both queues are cleared under the lock even when the value is not a DepthBook, which
            // leaves them empty. The "adapter" marker tells updateViews to push the lists to all
            // four adapters.
            if ((fieldValues.containsKey("83"))) {
                synchronized (this) {
                    bidQueueItems.clear();
                    askQueueItems.clear();
                    if (fieldValues.get("83") != null && fieldValues.get("83") instanceof DepthBook) {
                        loadBrokerQueue((DepthBook) fieldValues.get("83"));
                    }
                }
                response.put("adapter", "");
            }
            // Field 88 is stored as a PriceMetrics or as null; updateViews passes either one to
            // setupRangeBars.
            if (fieldValues.containsKey("88"))
                response.put("88", fieldValues.get("88") != null && fieldValues.get("88") instanceof PriceMetrics ? (PriceMetrics) fieldValues.get("88") : null);
            if (fieldValues.containsKey("87") && fieldValues.get("87") != null && fieldValues.get("87") instanceof HighLowRange) {
                HighLowRange range = (HighLowRange) fieldValues.get("87");
                response.put("87", range);
            }
            if (fieldValues.containsKey("422") && fieldValues.get("422") != null && fieldValues.get("422") instanceof IntervalSeries) {
                response.put("422", (IntervalSeries) fieldValues.get("422"));
            }
            // casValue is cached as well as put into the response, because updateViews reads
            // casValue on every call rather than the response key.
            if (fieldValues.containsKey("435"))
                response.put("435", casValue = QuoteHelper.getMapValue(fieldValues, "435"));
            // posValue is only cached, with no response key; updateViews checks it on every update
            // for codes where MarketDataCache.supportsPos is true.
            if (fieldValues.containsKey("525"))
                posValue = QuoteHelper.getMapValue(fieldValues, "525");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cached across updates so applyHighLowColor and fillPorLayout still have both the value and
     * its reference figures when only field 41 or only field 42 arrives.
     */
    private String highDigits;
    private String lowDigits;
    private String highRatio;
    private String lowRatio;
    private String highValue;
    private String lowValue;
    private LinearLayout percentLayout;
    private String reminderValue;
    private String priceDigits;


    /**
     * Paints only the keys present in the response, so a partial update leaves every other view as
     * it was. Like cacheQuoteData, one catch wraps the body, so a failure stops the remaining keys
     * for that update.
     */
    private void updateViews(HashMap response) {
        /* begin tags */
        try {
            // Market type 14 always shows the ex-date tag and ignores field 223.
            if (fieldType == 14) {
                AppJumpUtil.showExDateTag(reminderText);
            } else if (response.containsKey("223")) {
                // The reminder tag becomes clickable only when setTextTag reports that it was
                // shown; the click switches the parent to its dividend tab.
                String showDividend = QuoteHelper.resolveIpoDate(QuoteHelper.getMapValue(response, "223"), reminderValue);
                if (AppJumpUtil.setTextTag(true, showDividend, reminderText, false)) {
                    reminderText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickReminder");
                            if (parentFragment != null && parentFragment.dividendTabLayout != null){
                                parentFragment.dividendTabLayout.performClick();
                            }
                        }
                    });
                } else {
                    reminderText.setOnClickListener(null);
                }
            }
            if (response.containsKey("286"))
                AppJumpUtil.setSuspendTag(QuoteHelper.getMapValue(response, "286"), suspendText);
            if (response.containsKey("546"))
                AppJumpUtil.setTagText(QuoteHelper.getMapValue(response, "546"), cornerstoneText, false);

			/* begin datas */
            if (response.containsKey("85"))
                markText.setText(QuoteHelper.getMapValue(response, "85"));
            if (response.containsKey("34")) {
                String nominal = QuoteHelper.getMapValue(response, "34");
                String oldText = nominalText.getText();
                // The background flashes only when a previous price was showing and the new one
                // differs, so the first fill after a reset does not flash.
                if (!"".equals(oldText) && !oldText.equals(nominal)) {
                    WatchlistStore.flashBackground(nominalText);
                }
                // An empty nominal price falls back to priceDigits, the formatted value of field
                // 49 cached in cacheQuoteData.
                nominalText.setText(QuoteHelper.defaultIfEmpty(nominal, priceDigits));

                // With an adjusted price, the change is recomputed through message 10030, and the
                // blocks for fields 40, 36 and 49 below are skipped so they do not overwrite it.
                if (hasAdjustedPrice()) {
                    mHandler.sendEmptyMessage(10030);
                }
            }
            if (response.containsKey("40") && !hasAdjustedPrice()) {
                String change = QuoteHelper.getMapValue(response, "40");
                changeText.setText(change);
                // getPriceDisplayStyle returns an array of the colour, the arrow drawable and the
                // arrow visibility, which are used in that order.
                Object[] arr = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, change);
                nominalText.setTextColor((Integer) arr[0]);
                changeText.setTextColor((Integer) arr[0]);
                changePreText.setTextColor((Integer) arr[0]);
                AppJumpUtil.setViewSize(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                arrowImage.setImageDrawable((Drawable) arr[1]);
                arrowImage.setVisibility((Integer) arr[2]);
            }
            if (response.containsKey("36") && !hasAdjustedPrice()) {
                changePreText.setText(QuoteHelper.getMapValue(response, "36"));
            }
            if (response.containsKey("54")) {
                openText.setText(QuoteHelper.getMapValue(response, "54"));
            }
            if (response.containsKey("41")) {
                highValue = QuoteHelper.getMapValue(response, "41");
                highPrice.setText(highValue);
                AppJumpUtil.applyHighLowColor(true, highText, highPrice,
                        highValue, highRatio, highDigits, dataTextColor, dataColor
                );
            }
            if (response.containsKey("42")) {
                lowValue = QuoteHelper.getMapValue(response, "42");
                lowPrice.setText(lowValue);
                AppJumpUtil.applyHighLowColor(false, lowText, lowPrice,
                        lowValue, lowRatio, lowDigits, dataTextColor, dataColor
                );
            }
            // Runs when either field arrived, using the cached high and low values for the side
            // that did not.
            if (response.containsKey("41") || response.containsKey("42"))
                AppJumpUtil.fillPorLayout(highValue, lowValue, highRatio, lowRatio, highDigits, lowDigits, monthHighLayout);

            if (response.containsKey("49") && !hasAdjustedPrice()) {
                closePrice.setText(QuoteHelper.getMapValue(response, "49"));
            }
            if (response.containsKey("53")) {
                bidText.setText(QuoteHelper.getMapValue(response, "53"));
            }
            if (response.containsKey("52")) {
                askText.setText(QuoteHelper.getMapValue(response, "52"));
            }
            if (response.containsKey("241")) {
                askBidAdapter.setQuotes(brokerEntries);
            }
            if (response.containsKey("82S1")) {
                List qhs = (List) response.get("82S1");
                lastTransAdapter.setItems(qhs);
                // The "more" footer is shown only when at least one trade row exists.
                moreView.setVisibility(qhs.size() > 0 ? View.VISIBLE : View.GONE);
            }
            if (response.containsKey("adapter")) {
                // BrokerQueueAdapter.setItems copies the rows, so the later clear in
                // cacheQuoteData does not empty the displayed list.
                synchronized (this) {
                    bidAdapter.setItems(bidQueueItems);
                    askAdapter.setItems(askQueueItems);

                    bidGridAdapter.setItems(bidQueueItems);
                    askGridAdapter.setItems(askQueueItems);
                }
            }
            if (response.containsKey("88")) {
                PriceMetrics whole = response.get("88") != null && response.get("88") instanceof PriceMetrics ? (PriceMetrics) response.get("88") : null;
                QuoteHelper.setupRangeBars(wholeTexts, whole, updownLayout);
            }
            // Each bar's length is the measured width of percentLayout times its fraction. For
            // example, a width of 300 and a value of 0.6 give a 180 px bar labelled "60%", since
            // the "0%" format multiplies by 100. When the layout has not been measured, or both
            // values are 0 or below, the bars are hidden and their labels blanked.
            if (response.containsKey("87") && response.get("87") != null && response.get("87") instanceof HighLowRange) {
                HighLowRange bidask = (HighLowRange) response.get("87");
                double bid = bidask.getHigh();
                double ask = bidask.getLow();
                double res = percentLayout.getWidth();
                if (res > 0 && (bid > 0 || ask > 0)) {
                    bidPercentBar.setVisibility(View.VISIBLE);
                    askPercentBar.setVisibility(View.VISIBLE);

                    DecimalFormat df = new DecimalFormat("0%");
                    String bidStr = df.format(bid);
                    String askStr = df.format(ask);
                    barBidText.setText(" " + bidStr);
                    barAskText.setText(askStr + " ");

                    bidPercentBar.setBarSize((int) (res * bid), barBidText.getHeight());
                    askPercentBar.setBarSize((int) (res * ask), barAskText.getHeight());
                } else {
                    bidPercentBar.setVisibility(View.GONE);
                    askPercentBar.setVisibility(View.GONE);
                    barAskText.setText("");
                    barBidText.setText("");
                }
            }
            // The indicator tag is only applied to codes VCM applies to, even when field 422 arrives for
            // other codes.
            if (MarketDataCache.supportsVcm(quoteCode) && response.containsKey("422") && response.get("422") != null && response.get("422") instanceof IntervalSeries) {
                IntervalSeries series = (IntervalSeries) response.get("422");
                AppJumpUtil.setVcmLabel(vcmText, series.hasIndicator(), false);
                AppJumpUtil.hideFourViews(suspendText, null, null, vcmText);
            }


            // The POS tag is shown only when the cached value is exactly "1"; the CAS tag below
            // follows the same rule.
            if (MarketDataCache.supportsPos(quoteCode))
                AppJumpUtil.setWakeUpTag(posText, "1".equals(posValue), false);

            if (MarketDataCache.supportsCas(quoteCode)) {
                AppJumpUtil.setWakeUpTag(casText, "1".equals(casValue), false, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps a level index from 0 to 9 to the StockQuote merged for it from field 241; the same map
     * instance is handed to askBidAdapter.
     */
    private Map brokerEntries = new HashMap<>();

    /**
     * For an existing key, each non-null value in the new quote overwrites the stored one and null
     * values keep the old ones. A new key stores the given object itself, or an empty StockQuote
     * when the quote is null.
     */
    private void mergeBrokerEntry(int key, StockQuote quote) {
        StockQuote existing = (StockQuote) brokerEntries.get(key);
        if (existing != null) {
            if (quote.getLast() != null) existing.setLast(quote.getLast());
            if (quote.getBidPrice() != null) existing.setBidPrice(quote.getBidPrice());
            if (quote.getHigh() != null) existing.setHigh(quote.getHigh());
            if (quote.getAskPrice() != null) existing.setAskPrice(quote.getAskPrice());
            if (quote.getOpen() != null) existing.setOpen(quote.getOpen());
            if (quote.getLow() != null) existing.setLow(quote.getLow());
        } else {
            brokerEntries.put(key, quote == null ? new StockQuote() : quote);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private View moreView;

    /**
     * Reads the seven theme colours; the index passed to each getColor must match the attribute's
     * position in the array. It then binds the views, wires clicks and adapters, loads the
     * highlight preferences before updateBrokerHighlight runs, and posts the first layout sizing.
     */
    private void initViews() {
        final TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_data_text, // 0
                AttrRes.com_talrotia_quote_data, // 1
                AttrRes.com_talrotia_buy_bg_levy, // 2
                AttrRes.com_talrotia_sell_bg_levy, // 3
                AttrRes.com_talrotia_bid_color, // 4
                AttrRes.com_talrotia_ask_color, // 5
                AttrRes.com_talrotia_white // 6
        });
        dataTextColor = ta.getColor(0, Color.BLACK);
        dataColor = ta.getColor(1, Color.BLACK);
        buyBgColor = ta.getColor(2, Color.WHITE);
        sellBgColor = ta.getColor(3, Color.WHITE);
        bidColor = ta.getColor(4, Color.WHITE);
        askColor = ta.getColor(5, Color.WHITE);
        whiteColor = ta.getColor(6, Color.WHITE);
        ta.recycle();

        code108 = new String[]{"92", "5"};
        initPullToRefresh(rootView);
        if (RevampUtils.swipeBackEnabled) {
            rootView.findViewById(ViewIds.content_ll).setBackgroundColor(whiteColor);
        }

        // Initialize broker highlight and setup type setting from preferences
        brokerHighlightCode = AppJumpUtil.getGeneralPreferences().getString("broker_highlight_code", null);
        highlightType = AppJumpUtil.getGeneralPreferences().getInt("broker_highlight_type", 1);
        brokerSetupType = AppJumpUtil.getGeneralPreferences().getInt("broker_setup_type", 1);

        suspendText = (TransTextView) rootView.findViewById(ViewIds.suspend);
        vcmText = (TransTextView) rootView.findViewById(ViewIds.vcm);
        posText = (TransTextView) rootView.findViewById(ViewIds.pos);
        casText = (TransTextView) rootView.findViewById(ViewIds.cas);
        cornerstoneText = (TransTextView) rootView.findViewById(ViewIds.cornerstone);
        reminderText = (TransTextView) rootView.findViewById(ViewIds.reminder);
        markText = (TransTextView) rootView.findViewById(ViewIds.mark_t);
        monthHighLayout = (LinearLayout) rootView.findViewById(ViewIds.month_high);
        arrowImage = (ImageView) rootView.findViewById(ViewIds.arrow);
        nominalText = (TransTextView) rootView.findViewById(ViewIds.nominal);
        changeText = (TransTextView) rootView.findViewById(ViewIds.change);
        changePreText = (TransTextView) rootView.findViewById(ViewIds.changepre);
        openText = (TransTextView) rootView.findViewById(ViewIds.open);
        closePrice = (TransTextView) rootView.findViewById(ViewIds.close);
        closeText = (TransTextView) rootView.findViewById(ViewIds.close_text);
        highPrice = (TransTextView) rootView.findViewById(ViewIds.high);
        lowPrice = (TransTextView) rootView.findViewById(ViewIds.low);
        highText = (TransTextView) rootView.findViewById(ViewIds.high_text);
        lowText = (TransTextView) rootView.findViewById(ViewIds.low_text);
        askText = (TransTextView) rootView.findViewById(ViewIds.ask);
        bidText = (TransTextView) rootView.findViewById(ViewIds.bid);
        percentLayout = (LinearLayout) rootView.findViewById(ViewIds.ln_percent);
        bidPercentBar = (TransTextView) rootView.findViewById(ViewIds.bid_percent_bar);
        askPercentBar = (TransTextView) rootView.findViewById(ViewIds.ask_percent_bar);
        barAskText = (TransTextView) rootView.findViewById(ViewIds.bar_ask_text);
        barBidText = (TransTextView) rootView.findViewById(ViewIds.bar_bid_text);

        updownLayout = (LinearLayout) rootView.findViewById(ViewIds.updown_ly);
        whole1Text = (TransTextView) rootView.findViewById(ViewIds.whole1);
        whole2Text = (TransTextView) rootView.findViewById(ViewIds.whole2);
        whole4Text = (TransTextView) rootView.findViewById(ViewIds.whole4);
        whole3Text = (TransTextView) rootView.findViewById(ViewIds.whole3);
        wholeTexts = new TransTextView[]{whole1Text, whole2Text, whole3Text, whole4Text};

        // In this mode a bid or ask click opens main activity screen 95 with the quote code, but
        // only once a push device token exists. Otherwise a click opens a trade order, "B" for bid
        // or "S" for sell, priced from the text shown, parsed with parseDoubleSafe.
        if (AppJumpUtil.isFlagO()) {
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TextUtils.isEmpty(PushNotificationHelper.deviceToken)){
                        return;
                    }
                    AppJumpUtil.logEvent("Click", RevampUtils.versionTag + "Quote_Queue" + (v.getId() == ViewIds.bid ? "_ClickBid" : "_ClickAsk"));
                    Bundle bundle = new Bundle();
                    bundle.putString("key_quote_code", quoteCode);
                    RevampUtils.startMainActivity(95, bundle);

                }
            };

            bidText.setOnClickListener(l);
            askText.setOnClickListener(l);
        } else {
            bidText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppJumpUtil.openTradeOrder(1, "B", quoteCode, StringUtil.parseDoubleSafe(bidText.getText()));
                }
            });
            askText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppJumpUtil.openTradeOrder(1, "S", quoteCode, StringUtil.parseDoubleSafe(askText.getText()));
                }
            });
        }

        brokerLayout = (LinearLayout) rootView.findViewById(ViewIds.quote_broker_layout);
        brokerGridLayout = (LinearLayout) rootView.findViewById(ViewIds.quote_broker_grid_layout);
        bidQueueList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.quote_broker_queuebid);
        askQueueList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.quote_broker_queueask);
        bidGridScroll = (MyScrollView) rootView.findViewById(ViewIds.quote_broker_queuebid_grid_scroll);
        askGridScroll = (MyScrollView) rootView.findViewById(ViewIds.quote_broker_queueask_grid_scroll);
        bidGrid = (RecyclerView) rootView.findViewById(ViewIds.quote_broker_queuebid_grid);
        askQueueGrid = (RecyclerView) rootView.findViewById(ViewIds.quote_broker_queueask_grid);
        
        // With horizontal orientation and 10 spans, each column holds 10 rows and the items fill
        // column by column. The manager refuses horizontal scrolling, so any scrolling is done by
        // the surrounding MyScrollView.
        bidGrid.setLayoutManager(new NonScrollingGridLayoutManager(getContext(), 10, GridLayoutManager.HORIZONTAL, false));
        askQueueGrid.setLayoutManager(new NonScrollingGridLayoutManager(getContext(), 10, GridLayoutManager.HORIZONTAL, false));
        
        bidShadeTop = rootView.findViewById(ViewIds.com_talrotia_quote_broker_bid_shade_top);
        bidShadeBottom = rootView.findViewById(ViewIds.com_talrotia_quote_broker_bid_shade_bottom);
        askShadeTop = rootView.findViewById(ViewIds.com_talrotia_quote_broker_ask_shade_top);
        askShadeBottom = rootView.findViewById(ViewIds.com_talrotia_quote_broker_ask_shade_bottom);

        bidGrid.setHasFixedSize(true);
        bidGrid.setNestedScrollingEnabled(false);
        askQueueGrid.setHasFixedSize(true);
        askQueueGrid.setNestedScrollingEnabled(false);
        
        askBidList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.askbid_list);
        lastTransList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.lasttrans_list);

        // Rows are 20 scaled units high, and the ask/bid list is fixed at ten rows to match the
        // ten levels read from field 241.
        itemHeight = (int) (20 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        askBidAdapter = new AskBidAdapter(inflater, itemHeight);
        lastTransAdapter = new TransactionListAdapter(inflater, itemHeight, false);
        askBidList.getLayoutParams().height = itemHeight * 10;
        askBidList.setAdapter(askBidAdapter);
        moreView = View.inflate(AppJumpUtil.currentActivity, LayoutRes.com_talrotia_quote_trans_more, null);
        // The footer is added before setAdapter, as ListView on older platform versions requires,
        // and stays hidden until trades arrive.
        lastTransList.addFooterView(moreView);
        moreView.setVisibility(View.GONE);
        lastTransList.setAdapter(lastTransAdapter);
        lastTransList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getParentFragment() instanceof QuoteContainerFragment) {
                    QuoteContainerFragment parentFragment = (QuoteContainerFragment) getParentFragment();
                    if (parentFragment != null) {
                        // Opens sub-tab 2 of the parent, with 3 for a favourite code and 1
                        // otherwise.
                        parentFragment.openSubTab(2, MarketDataCache.isFavourite(quoteCode) ? 3 : 1);
                    }
                }
            }
        });

        // The bid and ask list adapters differ only in the background and text colours of their
        // header rows.
        bidAdapter = new BrokerQueueAdapter(inflater, buyBgColor, bidColor);
        askAdapter = new BrokerQueueAdapter(inflater, sellBgColor, askColor);

        bidQueueList.setAdapter(bidAdapter);
        askQueueList.setAdapter(askAdapter);

        bidGridAdapter = new BrokerGridAdapter(1);
        askGridAdapter = new BrokerGridAdapter(2);

        bidGrid.setAdapter(bidGridAdapter);
        askQueueGrid.setAdapter(askGridAdapter);
        // In manual update mode, every list and grid forwards touches to the pull-to-refresh
        // listener so the user can pull from inside them.
        if (SettingHelper.updateType == SettingHelper.HAND) {
            PullToRefreshTouchListener lsn = new PullToRefreshTouchListener(swipe);
            askBidList.setOnTouchListener(lsn);
            lastTransList.setOnTouchListener(lsn);
            bidQueueList.setOnTouchListener(lsn);
            askQueueList.setOnTouchListener(lsn);
            bidGrid.setOnTouchListener(lsn);
            askQueueGrid.setOnTouchListener(lsn);
        }
        rootView.findViewById(ViewIds.tips_hkex).setVisibility(!AppJumpUtil.isFlagO() ? View.VISIBLE : View.GONE);
        tipsPre = (TransTextView) rootView.findViewById(ViewIds.tips_pre);

        // Update broker highlight UI
        updateBrokerHighlight();
        
        // Update broker grid/queue visibility and heights
        postLayoutUpdate();
        
        RevampUtils.adjustQuoteBottomBlank(rootView, 6);
    }

    /**
     * Called under the lock from cacheQuoteData. It stores the decorated bid and ask codes of
     * every level in the book, then rebuilds both row lists. A null or empty bidChange or
     * askChange becomes 0 for the header price calculation.
     */
    private void loadBrokerQueue(DepthBook mBook) {
        if (bidBrokerMap == null) {
            bidBrokerMap = new HashMap();
        }
        if (askBrokerMap == null) {
            askBrokerMap = new HashMap();
        }
        for (Integer key : (Set<Integer>) mBook.getLevels().keySet()) {
            String[] const_bids = decorateCodes(((DepthLevel) mBook.getLevels().get(key)).getBidCodes());
            String[] const_asks = decorateCodes(((DepthLevel) mBook.getLevels().get(key)).getAskCodes());
            bidBrokerMap.put(key, const_bids);
            askBrokerMap.put(key, const_asks);
        }

        int askDepth = mBook.getAskDepth();
        int bidDepth = mBook.getBidDepth();

        double bidP = bidChange == null || bidChange.equals("") ? 0 : Double.valueOf((bidChange.equals("") ? "0" : bidChange));
        double askP = askChange == null || askChange.equals("") ? 0 : Double.valueOf((askChange.equals("") ? "0" : askChange));
        fillBrokerRows(bidBrokerMap, bidQueueItems, bidDepth, "-", bidP);
        fillBrokerRows(askBrokerMap, askQueueItems, askDepth, "+", askP);
    }

    /**
     * Walks levels 0 to depth inclusive. Level 0 adds its codes with no header, or a single " "
     * when it has none. Each level above 0 adds a header such as "-2s  <price>|titleTag", where
     * the price is applyRatio of priceBase and basePrice at minus or plus the level, to 3
     * decimals, or empty when applyRatio returns null; then come the codes, or " " when there are
     * none. The size check runs only before each level, so one level can push the list past
     * maxItems; getCount then limits what is shown.
     */
    private void fillBrokerRows(Map source, List target, int depth, String direction, Double basePrice) {
        for (int i = 0; i <= depth; i++) {
            if (target.size() > maxItems) {
                return;
            }
            if (source.get(i) != null) {
                if (i == 0) {
                    target.addAll(Arrays.asList((String[]) source.get(i)));
                } else {
                    target.add(direction + i + "s  " + (MarketDataCache.applyRatio(priceBase, basePrice, direction.equals("-") ? -i : i) == null ? "" : StringUtil.formatFixed(MarketDataCache.applyRatio(priceBase, basePrice, direction.equals("-") ? -i : i), 3)) + "|titleTag");
                    if (source.get(i) != null)
                        target.addAll(Arrays.asList((String[]) source.get(i)));
                }
            } else if (i == 0) {
                target.add(" ");
            } else {
                target.add(direction + i + "s  " + (MarketDataCache.applyRatio(priceBase, basePrice, direction.equals("-") ? -i : i) == null ? "" : StringUtil.formatFixed(MarketDataCache.applyRatio(priceBase, basePrice, direction.equals("-") ? -i : i), 3)) + "|titleTag");
                target.add(" ");
            }
        }
    }

    private int itemHeight;

    /**
     * List adapter for one side of the queue. It shows header rows in its own colours and broker
     * rows in the normal text colour, adding a highlight behind the code.
     */
    public class BrokerQueueAdapter extends BaseAdapter {

        LayoutInflater inflater;
        int textColor;
        int titleBgColor;
        int titleTextColor;
        int highlightColor;
        List items;

        public BrokerQueueAdapter(LayoutInflater inflater, int titleBg, int titleTC) {
            this.inflater = inflater;
            this.items = new ArrayList();
            this.titleBgColor = titleBg;
            this.titleTextColor = titleTC;
            final TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                    AttrRes.com_talrotia_txt01, // 0
                    AttrRes.com_talrotia_general_bg, // 1
                    AttrRes.com_talrotia_quote_broker_highlight // 2
            });
            textColor = ta.getColor(0, Color.WHITE);
            highlightColor = ta.getColor(2, Color.WHITE);
            ta.recycle();
        }

        /**
         * Copies the given rows into the adapter's own list, so the caller may later clear its
         * list without changing what is displayed.
         */
        public void setItems(List items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (items == null) return 0;
            // Shows at most maxItems rows even when fillBrokerRows added more.
            return items.size() <= maxItems ? items.size() : maxItems;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text;
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.com_talrotia_quote_broker_text,
                        parent, false);
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.height = itemHeight;
                convertView.setLayoutParams(params);
                convertView.requestLayout();
                text = (TextView) convertView.findViewById(ViewIds.text1);
                text.setTextColor(textColor);
                AppJumpUtil.setScaledTextSize(text, 15);
                convertView.setTag(text);
            } else {
                text = (TextView) convertView.getTag();
            }
            String value = items.get(position) != null ? (String) items.get(position) : "";
            // A row is a header when the text after its last "|" is exactly "titleTag"; for
            // example, "+1s  10.600|titleTag" is shown as "+1s  10.600" in the header colours.
            if (value.lastIndexOf("|") >= 0 && value.substring(
                    value.lastIndexOf("|") + 1).equals("titleTag")) {
                value = value.substring(0, value.lastIndexOf("|"));
                convertView.setBackgroundColor(titleBgColor);
                text.setTextColor(titleTextColor);
                text.setText(value.trim());
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                text.setTextColor(textColor);
                // The first four characters are taken as the broker code, matching the padded code
                // that decorateCodes writes first. Rows shorter than four characters are not
                // highlighted, and the span covers the first four characters of the trimmed text.
                String code = value.length() >= 4 ? value.substring(0, 4) : null;
                if (brokerHighlightCode != null && !TextUtils.isEmpty(code) && highlightCodes.contains(code)) { // Check if this broker is highlighted
                    // Create a spannable with background highlight for the broker code
                    SpannableStringBuilder spannable = new SpannableStringBuilder(value.trim());
                    BackgroundColorSpan bgSpan = new BackgroundColorSpan(highlightColor);
                    spannable.setSpan(bgSpan, 0, 4, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setText(spannable);

                } else {
                    text.setText(value.trim());
                }
            }
            return convertView;
        }
    }

    /**
     * Tracks whether one grid's scroll view is at its top or bottom and updates the shades only
     * when a state changes; position 1 is the bid side and any other value is the ask side.
     */
    class ShadeScrollListener implements MyScrollView.OnScrollListener {
        public boolean atTop = true;
        public boolean atBottom = false;
        private int position;
        private MyScrollView scrollView;

        public ShadeScrollListener(int position, MyScrollView scrollView) {
            this.position = position;
            this.scrollView = scrollView;
        }

        @Override
        public void onScroll(int scrollY) {
            boolean lastTopState = atTop;
            boolean lastBottomState = atBottom;

            if (scrollY == 0) {
                atTop = true;
            } else {
                atTop = false;
                // The view is at the bottom when the scroll offset, less the vertical padding,
                // equals the child height minus the view height; for example, a 600 px child in a
                // 430 px view with no padding reaches the bottom at 170.
                if (scrollY - scrollView.getPaddingTop() - scrollView.getPaddingBottom() == scrollView.getChildAt(0).getHeight() - scrollView.getHeight()) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }

            if (lastTopState != atTop) {
                updateShade(position, ShadeType.TOP, atTop);
            }

            if (lastBottomState != atBottom) {
                updateShade(position, ShadeType.BOTTOM, atBottom);
            }
        }
    }

    public enum ShadeType {
        TOP, BOTTOM
    }

    /**
     * Posted to the handler, so the visibility changes run on its thread. Passing true makes the
     * shade INVISIBLE, which keeps its space; for example, reaching the top hides the top shade.
     */
    private void updateShade(int position, ShadeType type, boolean off) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (position == 1) {
                    if (type == ShadeType.TOP) {
                        bidShadeTop.setVisibility(off ? View.INVISIBLE : View.VISIBLE);
                    }
                    if (type == ShadeType.BOTTOM) {
                        bidShadeBottom.setVisibility(off ? View.INVISIBLE : View.VISIBLE);
                    }
                } else {
                    if (type == ShadeType.TOP) {
                        askShadeTop.setVisibility(off ? View.INVISIBLE : View.VISIBLE);
                    }
                    if (type == ShadeType.BOTTOM) {
                        askShadeBottom.setVisibility(off ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent reference is cached for the reminder click, which opens the parent's dividend
        // tab.
        if (getParentFragment() instanceof QuoteContainerFragment) {
            parentFragment = (QuoteContainerFragment) getParentFragment();
        }
    }

    /**
     * In the revamp layout the IPO flag comes from the parent quote fragment, and is false with
     * any other parent. Otherwise it comes from the static flag on QuoteTabFragment.
     */
    private boolean hasAdjustedPrice() {
        if (RevampUtils.swipeBackEnabled) {
            return getParentFragment() instanceof QuoteContainerFragment ? ((QuoteContainerFragment) getParentFragment()).hasIpoPrice : false;
        } else {
            return QuoteTabFragment.isIpoData;
        }
    }

    /**
     * Uses the same source selection as hasAdjustedPrice, and returns null under any other parent
     * in the revamp layout.
     */
    private IpoStockStruct getParentQuote() {
        if (RevampUtils.swipeBackEnabled)
            return getParentFragment() instanceof QuoteContainerFragment ? ((QuoteContainerFragment) getParentFragment()).ipoStock : null;
        else
            return QuoteTabFragment.ipoInfo;
    }

    @Override
    public boolean onBackPressed() {
        // Back closes an open highlight popup first and consumes the event; otherwise the base
        // class handles it.
        if (brokerPopup != null && brokerPopup.isShowing()) {
            brokerPopup.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_Queue");
        }
    }

    /**
     * Called by BrokerKeyboard after the preferences change. It reloads the three settings,
     * rebuilds highlightCodes and the grid sizing, then notifies all four adapters. The list
     * adapters read highlightCodes inside getView, so they only repaint after this notification.
     */
    @Override
    public void onChange() {
        brokerHighlightCode = AppJumpUtil.getGeneralPreferences().getString("broker_highlight_code", null);
        highlightType = AppJumpUtil.getGeneralPreferences().getInt("broker_highlight_type", 1);
        brokerSetupType = AppJumpUtil.getGeneralPreferences().getInt("broker_setup_type", 1);
        updateBrokerHighlight();
        postLayoutUpdate();
        
        if (bidAdapter != null) {
            bidAdapter.notifyDataSetChanged();
        }
        if (askAdapter != null) {
            askAdapter.notifyDataSetChanged();
        }
        if (bidGridAdapter != null) {
            bidGridAdapter.notifyDataSetChanged();
        }
        if (askGridAdapter != null) {
            askGridAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Rebuilds the shared highlightCodes set. The icon shows "on" for any non-blank code. The set
     * holds the code itself, and with type 2 also the brokers listed for its entry, looked up
     * first through getStockInfo and then in brokerInfoMap. The same set instance is handed to
     * both grid adapters.
     */
    private void updateBrokerHighlight() {
        highlightCodes.clear();

        if (brokerHighlightIcon != null) {
            brokerHighlightIcon.setImageResource(StringUtil.isBlank(brokerHighlightCode) ? DrawableRes.com_talrotia_broker_highlight_off
                    : DrawableRes.com_talrotia_broker_highlight_on);
        }

        if (brokerHighlightCode != null) {
            highlightCodes.add(brokerHighlightCode);
            if(highlightType == 2) {
                BrokerSearchStruct stock = MarketDataCache.getStockInfo(brokerHighlightCode, false);
                if (stock == null) {
                    if (MarketDataCache.brokerInfoMap != null && MarketDataCache.brokerInfoMap.containsKey(brokerHighlightCode)) {
                        stock = (BrokerSearchStruct) MarketDataCache.brokerInfoMap.get(brokerHighlightCode);
                    }
                }
                if (stock != null && stock.getBrokers() != null) {
                    String[] array = stock.getBrokers();
                    highlightCodes.addAll(Arrays.asList(array));
                }
            }
        }

        // Update the adapters to refresh highlight
        if (askGridAdapter != null) {
            askGridAdapter.setSelectedCodes(highlightCodes);
        }
        if (bidGridAdapter != null) {
            bidGridAdapter.setSelectedCodes(highlightCodes);
        }
    }
    
    /**
     * Grid manager whose horizontal scrolling is turned off, so the broker grids lay out in place
     * and scrolling is left to their scroll views.
     */
    class NonScrollingGridLayoutManager extends GridLayoutManager {
        
        public NonScrollingGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }
        
        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

}
