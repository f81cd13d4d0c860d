/*
 * Shows a live quote page for one stock code. It requests a fixed list of field codes, turns each
 * incoming update into display values keyed by field code, and writes those values into text
 * views, a bid/ask depth list, a recent-transaction list, range bars and two percentage bars.
 * sendRequest sets currentCode and builds fieldList. handleQuoteStruct drops updates for any other
 * code and converts the rest through copyQuoteFields, while handleUI passes a map to updateUI for
 * rendering. Depth levels, the high/low reference strings and the last high and low persist across
 * updates, and reset clears the views and depth state when message 101 arrives.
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
import android.widget.ListView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import app.adapters.BidAskPriceAdapter;
import app.adapters.TransactionListAdapter;
import app.format.PullToRefreshTouchListener;
import app.industry.EventQuoteHelper;
import app.model.RatioCalculator;
import app.model.PriceBar;
import app.model.IndexedQuotes;
import app.model.QuoteHistory;
import app.model.HighLowRange;
import app.model.PriceMetrics;
import app.model.StockQuote;
import app.model.TickRecord;
import app.model.IntervalSeries;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.QuoteItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class QuoteQueueFragment extends TimedRefreshFragment {

    /**
     * The four range-bar texts in whole1 to whole4 order, handed to QuoteHelper.setupRangeBars as
     * one array.
     */
    private TransTextView[] wholeTexts;
    private TransTextView whole1Text, whole2Text, whole3Text, whole4Text;
    private LinearLayout updownLayout;
    private ImageView arrowView;

    private LinearLayout monthHighLayout;

    private TransTextView suspendText, vcmText, reminderText, markText;
    private TransTextView nominalText, changeText, changePreText;
    private TransTextView askText, bidText, openText, closeText, highText, lowText;
    private TransTextView turnoverText, volumeText, limitUpText, limitDownText, volumeRatioText,
            orderText, tnvrText, mkcapText, peratioText, monthHighText, monthLowText;
    private TransTextView barBidText, barAskText;
    private TransTextView bidPercentBar, askPercentBar;

    private LinearLayout timeLayout;
    private LinearLayout percentLayout;

    private TransTextView highLabelText;
    private TransTextView lowLabelText;

    private ListView lastTransList;
    private ListView askBidList;
    private BidAskPriceAdapter askBidAdapter;
    private TransactionListAdapter lastTransAdapter;
    /**
     * Theme colours read in initViews from two style attributes, falling back to black when an
     * attribute is missing. Both go to applyHighLowColor, and reset also uses upColor to tint the
     * high and low labels.
     */
    private int upColor, downColor;
    /**
     * Height in pixels of one row in both lists; it also sizes the depth list to ten rows.
     */
    private int rowHeight;
    private LayoutInflater inflater;


    private View rootView;

    /**
     * Depth levels keyed by boxed level index with StockQuote values. mergeDepth updates this map
     * in place across updates and only reset clears it, so the adapter receives the accumulated
     * levels.
     */
    private Map depthMap = new HashMap();

    /**
     * Number of depth levels read from each update: 10 in state 1, 5 in state 2, and unchanged
     * (starting at 5) in any other state.
     */
    private int depthCount = 5;


    /**
     * Code of the stock last requested. It starts empty and is set in sendRequest, and updates for
     * any other code are ignored.
     */
    private String currentCode = "";

    /**
     * Formatted strings from keys 9, 10, 11 and 12, cached by copyQuoteFields so that updateUI can
     * compare the high and low against them even when a later update omits those keys.
     */
    String highPrevClose, lowPrevClose, monthHighPrev, monthLowPrev;

    /**
     * Key of the bid/ask ratio field, chosen in buildFieldList from the current state and read by
     * both copyQuoteFields and updateUI. It changes only in states 1 and 2 and otherwise keeps its
     * earlier value.
     */
    private String ratioFieldCode;

    /**
     * Last shown low and high, kept so that fillPorLayout gets both even when an update carries
     * only one of keys 41 and 42.
     */
    String lowValue, highValue;


    /**
     * Base field codes placed first in fieldList; ratioFieldCode and the mapped extras are
     * appended after them.
     */
    private String[] fieldCodes = {
            "315", "286", "34", "40", "36",
            "54", "41", "42", "49", "327",

            "37", "38", "325", "326", "59", "18",
            "43", "9", "10", "11", "12",
            "53", "52",
            "318",
            "88",
            "422"
    };


    /**
     * Extra codes passed through AppJumpUtil.mapCodeFields with the current codes before being
     * appended to fieldList; copyQuoteFields looks up these three names exactly as written here.
     */
    private String[] extraFieldCodes = {
            "324S1", "OrderRatioAH", "82S1"
    };

    /**
     * Binds every view from rootView, so rootView and inflater must already be set, which
     * onCreateView does first. It also reads the theme colours, builds both list adapters and
     * wires the bid/ask click and pull-to-refresh listeners.
     */
    private void initViews() {
        // The order of this attribute array fixes the indices: index 0 gives upColor and index 1
        // gives downColor.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data});
        upColor = ta.getColor(0, Color.BLACK);
        downColor = ta.getColor(1, Color.BLACK);
        // The TypedArray must be recycled once both colours are read and must not be used after
        // this call.
        ta.recycle();
        initPullToRefresh(rootView);
        suspendText = rootView.findViewById(ViewIds.suspend);
        vcmText = rootView.findViewById(ViewIds.vcm);
        reminderText = rootView.findViewById(ViewIds.reminder);
        markText = rootView.findViewById(ViewIds.mark_t);
        markText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_rt));

        monthHighLayout = rootView.findViewById(ViewIds.month_high);
        arrowView = rootView.findViewById(ViewIds.arrow);
        nominalText = rootView.findViewById(ViewIds.nominal);
        changeText = rootView.findViewById(ViewIds.change);
        changePreText = rootView.findViewById(ViewIds.changepre);
        openText = rootView.findViewById(ViewIds.open);
        closeText = rootView.findViewById(ViewIds.close);
        highText = rootView.findViewById(ViewIds.high);
        lowText = rootView.findViewById(ViewIds.low);

        turnoverText = rootView.findViewById(ViewIds.turnover);
        volumeText = rootView.findViewById(ViewIds.volume);
        limitUpText = rootView.findViewById(ViewIds.limit_up);
        limitDownText = rootView.findViewById(ViewIds.limit_down);
        volumeRatioText = rootView.findViewById(ViewIds.volume_ratio);
        orderText = rootView.findViewById(ViewIds.order);
        tnvrText = rootView.findViewById(ViewIds.tnvr);
        mkcapText = rootView.findViewById(ViewIds.mkcap);
        peratioText = rootView.findViewById(ViewIds.peratio);
        highLabelText = rootView.findViewById(ViewIds.high_text);
        monthHighText = rootView.findViewById(ViewIds.mth_high);
        lowLabelText = rootView.findViewById(ViewIds.low_text);
        monthLowText = rootView.findViewById(ViewIds.mth_low);
        highLabelText.setVisibility(View.VISIBLE);
        monthHighText.setVisibility(View.VISIBLE);
        lowLabelText.setVisibility(View.VISIBLE);
        monthLowText.setVisibility(View.VISIBLE);

        askText = rootView.findViewById(ViewIds.ask);
        bidText = rootView.findViewById(ViewIds.bid);
        timeLayout = rootView.findViewById(ViewIds.time_ll);
        // The time row stays hidden on this page.
        timeLayout.setVisibility(View.GONE);
        percentLayout = rootView.findViewById(ViewIds.ln_percent);
        bidPercentBar = rootView.findViewById(ViewIds.bid_percent_bar);
        askPercentBar = rootView.findViewById(ViewIds.ask_percent_bar);
        barAskText = rootView.findViewById(ViewIds.bar_ask_text);
        barBidText = rootView.findViewById(ViewIds.bar_bid_text);
        updownLayout = rootView.findViewById(ViewIds.updown_ly);
        whole1Text = rootView.findViewById(ViewIds.whole1);
        whole2Text = rootView.findViewById(ViewIds.whole2);
        whole4Text = rootView.findViewById(ViewIds.whole4);
        whole3Text = rootView.findViewById(ViewIds.whole3);
        // The array runs whole1 to whole4 even though the views are looked up in a different
        // order, and setupRangeBars receives them in this order.
        wholeTexts = new TransTextView[]{whole1Text, whole2Text, whole3Text, whole4Text};



        // Bid and ask become clickable only when trading is enabled. Both share one listener,
        // which tells them apart by view id for the logged event name.
        if (AppJumpUtil.isTradeEnabled()) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price alert opens only when the current fragment is a QuoteMainFragment;
                    // otherwise the click does nothing, not even the log call.
                    if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                        AppJumpUtil.logEvent("Click", RevampUtils.versionTag + "Quote_Queue" + (v.getId() == ViewIds.bid ? "_ClickBid" : "_ClickAsk"));
                        ((QuoteMainFragment) AppJumpUtil.currentFragment).showPriceAlert(AppJumpUtil.getStockCode());
                    }
                }
            };
            bidText.setOnClickListener(listener);
            askText.setOnClickListener(listener);
        }
        askBidList = rootView.findViewById(ViewIds.askbid_list);
        lastTransList = rootView.findViewById(ViewIds.lasttrans_list);

        // depthCount is set before the adapters are built, but the depth adapter itself is sized
        // for 10 rows whatever depthCount is.
        updateDepthCount();

        // Example: a scale factor of 1.0 and a density of 3.0 give 60 pixels per row, so the depth
        // list below is 600 pixels tall.
        rowHeight = (int) (20 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        ViewGroup.LayoutParams lp = askBidList.getLayoutParams();
        // The height is written into the list's existing layout params object, leaving room for
        // ten rows.
        lp.height = rowHeight * 10;
        askBidAdapter = new BidAskPriceAdapter(inflater, rowHeight, 10);
        lastTransAdapter = new TransactionListAdapter(inflater, rowHeight, true);
        askBidList.setAdapter(askBidAdapter);
        lastTransList.setAdapter(lastTransAdapter);

        // The pull-to-refresh touch listener on the transaction list is added only when
        // SettingHelper.updateType is HAND.
        if (SettingHelper.updateType == SettingHelper.HAND) {
            lastTransList.setOnTouchListener(new PullToRefreshTouchListener(swipe));
        }
    }

    /**
     * Returns the page to its empty state. It hides the status views and bars, blanks every value
     * text, and empties the month-high layout, both adapters and depthMap. It then clears the
     * range bars and recomputes depthCount, leaving highValue, lowValue and the cached reference
     * strings as they are.
     */
    private void reset() {
        for (View v : new View[]{arrowView, suspendText, vcmText, reminderText,
                monthHighLayout, bidPercentBar, askPercentBar}) {
            // The null checks let these loops skip a view the layout lacks, but monthHighLayout is
            // used below without a check and must be non-null.
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

        for (TransTextView t : new TransTextView[]{suspendText, reminderText, nominalText,
                changeText, changePreText, askText, bidText, openText, closeText, highText, lowText, turnoverText, volumeText,
                limitUpText, limitDownText, volumeRatioText, orderText, tnvrText, mkcapText, peratioText,
                monthHighText, monthLowText, barBidText, barAskText}) {
            if (t != null) {
                t.setText("");
            }
        }

        monthHighLayout.removeAllViews();

        // The high and low labels are set back to their text in upColor, whatever colour they had
        // before.
        AppJumpUtil.setTextWithColor(highLabelText, StringRes2.com_talrotia_fid_high, upColor);
        AppJumpUtil.setTextWithColor(lowLabelText, StringRes2.com_talrotia_fid_low, upColor);

        depthMap.clear();
        askBidAdapter.clear();
        lastTransAdapter.clear();
        // A null metrics object is the same value that updateUI passes when key 88 holds no
        // PriceMetrics.
        QuoteHelper.setupRangeBars(wholeTexts, null, updownLayout);
        // This is recomputed here because the state may differ from when initViews ran.
        updateDepthCount();
    }

    /**
     * Called from initViews and reset. copyQuoteFields reads depthCount on every update, so a
     * change here takes effect from the next update of key 318.
     */
    private void updateDepthCount() {
        if (AppJumpUtil.getCurrentState() == 1) {
            depthCount = 10;
        } else if (AppJumpUtil.getCurrentState() == 2) {
            depthCount = 5;
        }
    }

    /**
     * Rebuilds fieldList from scratch on each sendRequest: base codes first, then the
     * state-dependent ratio key, then the extras mapped against codes. codes must therefore
     * already hold the current code.
     */
    private void buildFieldList() {
        fieldList = new ArrayList<String>();
        for (String s : fieldCodes) {
            fieldList.add(s);
        }
        if (AppJumpUtil.getCurrentState() == 1) {
            // Example: in state 1 the list holds the base codes, then "87", then the mapped
            // extras; in state 2, "158" takes the place of "87".
            ratioFieldCode = "87";
        } else if (AppJumpUtil.getCurrentState() == 2) {
            ratioFieldCode = "158";
        }
        fieldList.add(ratioFieldCode);

        ArrayList<String> resultFields = new ArrayList<String>();
        for (String s : extraFieldCodes) {
            resultFields.add(s);
        }
        // mapCodeFields receives codes, which sendRequest has just reset to the single current
        // code.
        fieldList.addAll(AppJumpUtil.mapCodeFields(resultFields, false, codes));

    }


    /**
     * Converts the raw fields of one quote update into display values in displayValues. It runs
     * before updateUI and uses the same keys. Only keys present in the update are written, so
     * fields missing from an update keep their old text on screen.
     */
    private void copyQuoteFields(String code, HashMap displayValues, Map quotes) {
        try {
            // Key 315 is converted by getTrimmedValue over the whole update map rather than by
            // reading the key directly.
            if (quotes.containsKey("315")) {
                displayValues.put("315", QuoteHelper.getTrimmedValue(quotes));
            }
            if (quotes.containsKey("286")) {
                displayValues.put("286", QuoteHelper.getMapValue(quotes, "286"));
            }
            if (quotes.containsKey("34")) {
                // Here and below, a key present with a null value is written as an empty string,
                // so updateUI blanks that view instead of keeping the old text.
                displayValues.put("34", quotes.get("34") == null ? "" :  StringUtil.formatFixed(quotes.get("34"),3) );
            }
            if (quotes.containsKey("40")) {
                // Keys 40, 36, 38 and 18 have no null check: the raw value, null included, goes
                // straight to the StringUtil helper.
                displayValues.put("40", StringUtil.formatNumber(quotes.get("40"), 3, true));
            }
            if (quotes.containsKey("36")) {
                displayValues.put("36", StringUtil.formatPercent(quotes.get("36"),2,true));
            }
            if (quotes.containsKey("54")) {
                displayValues.put("54", quotes.get("54")== null ? "" :  StringUtil.formatFixed(quotes.get("54"),3) );
            }
            if (quotes.containsKey("41")) {
                displayValues.put("41", quotes.get("41") == null ? "" :  StringUtil.formatFixed(quotes.get("41"),3) );
            }
            if (quotes.containsKey("42")) {
                displayValues.put("42", quotes.get("42") == null ? "" :  StringUtil.formatFixed(quotes.get("42"),3) );
            }
            if (quotes.containsKey("49")) {
                displayValues.put("49", quotes.get("49") == null ? "" :  StringUtil.formatFixed(quotes.get("49"),3) );
            }
            if (quotes.containsKey("327")) {
                displayValues.put("327",quotes.get("327") == null ? "": QuoteHelper.getMapValue(quotes, "327"));
            }
            if (quotes.containsKey("9")) {
                // The four reference strings are stored in fields as well as in displayValues.
                // updateUI reads them from the fields when colouring the high and low, which may
                // arrive in a later update.
                highPrevClose =quotes.get("9") == null ? "" :  StringUtil.formatFixed(quotes.get("9"),3) ;
                displayValues.put("9", highPrevClose);
            }
            if (quotes.containsKey("10")) {
                lowPrevClose = quotes.get("10") == null ? "" :  StringUtil.formatFixed(quotes.get("10"),3) ;
                displayValues.put("10", lowPrevClose);
            }
            if (quotes.containsKey("11")) {
                monthHighPrev = quotes.get("11") == null ? "" :  StringUtil.formatFixed(quotes.get("11"),3) ;
                displayValues.put("11", monthHighPrev);
            }
            if (quotes.containsKey("12")) {
                monthLowPrev = quotes.get("12") == null ? "" :  StringUtil.formatFixed(quotes.get("12"),3) ;
                displayValues.put("12", monthLowPrev);
            }
            if (quotes.containsKey("37")) {
                // Key 37 is parsed to a long before unit formatting, while keys 18 and 43 are
                // parsed as doubles.
                displayValues.put("37", quotes.get("37") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(quotes.get("37")), 2));
            }
            if (quotes.containsKey("38")) {
                displayValues.put("38", StringUtil.formatCompact(StringUtil.toLongOrNull(quotes.get("38")), 2));
            }
            if (quotes.containsKey("325")) {
                displayValues.put("325", quotes.get("325") == null ? "" :StringUtil.formatFixed(quotes.get("325"),3) );
            }
            if (quotes.containsKey("326")) {
                displayValues.put("326", quotes.get("326") == null ?  "" : StringUtil.formatFixed(quotes.get("326"),3));
            }
            if (quotes.containsKey("59")) {
                displayValues.put("59", quotes.get("59") == null ?  "" : StringUtil.formatFixed(quotes.get("59"),3));
            }
            if (quotes.containsKey("OrderRatioAH")) {
                if (quotes.get("OrderRatioAH") != null) {
                    // The value is cast to RatioCalculator without a type check; a value of
                    // another type throws, and the catch at the end then stops conversion at this
                    // key.
                    displayValues.put("OrderRatioAH", StringUtil.formatDecimal(((RatioCalculator) quotes.get("OrderRatioAH")).getRatio(), 3, true));
                }
            }
            if (quotes.containsKey("324S1")) {
                if (quotes.get("324S1") != null && quotes.get("324S1") instanceof PriceBar) {
                    PriceBar priceBar = (PriceBar) quotes.get("324S1");
                    // The close value is scaled by 100 and a percent sign appended. For example, a
                    // close of 0.0125 becomes 1.25 before formatting and then gets "%".
                    displayValues.put("324S1", StringUtil.formatFixed(priceBar.getClose() * 100.0, 3) + "%");
                }
            }
            if (quotes.containsKey("18")) {
                displayValues.put("18", StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(quotes.get("18")), 2));
            }

            if (quotes.containsKey("43")) {
                displayValues.put("43", quotes.get("43") == null ?  "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(quotes.get("43")), 2));
            }

            if (quotes.containsKey("53")) {
                displayValues.put("53", quotes.get("53")== null ? "" :  StringUtil.formatFixed(quotes.get("53"),3));
            }
            if (quotes.containsKey("52")) {
                displayValues.put("52", quotes.get("52") == null ?  "" : StringUtil.formatFixed(quotes.get("52"),3));
            }

            // Only the first depthCount levels are merged into depthMap. The empty-string entry
            // only tells updateUI to push depthMap to the adapter; the data itself is not in
            // displayValues.
            if (quotes.containsKey("318")) {
                if (quotes.get("318") != null && quotes.get("318") instanceof IndexedQuotes) {
                    IndexedQuotes _indexedQuotes = (IndexedQuotes) quotes.get("318");
                    for (int i = 0; i < depthCount; i++) {
                        // A level missing from this update leaves the level already in depthMap
                        // untouched.
                        if (_indexedQuotes.containsQuote(i)) {
                            StockQuote _quote = _indexedQuotes.getQuote(i);
                            mergeDepth(i, _quote);
                        }
                    }
                    displayValues.put("318", "");
                }
            }
            if (quotes.containsKey("82S1")) {
                // cnt counts the records copied. Example: with 35 records, indexes 34 down to 15
                // are copied.
                int cnt = 0;
                List<TickRecord> newItems = new ArrayList<TickRecord>();
                if (quotes.get("82S1") != null && quotes.get("82S1") instanceof QuoteHistory) {
                    QuoteHistory hisory = (QuoteHistory) quotes.get("82S1");
                    if (hisory != null && hisory.getItems() != null) {
                        Vector<TickRecord> items = hisory.getItems();
                        if (items != null) {
                            // latest entries first, at most 20
                            for (int i = items.size() - 1; i >= 0; i--) {
                                newItems.add(items.get(i));
                                cnt++;
                                if (cnt == 20) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // The key is written even when the value is missing or of another type, as an
                // empty list, so updateUI then empties the transaction list.
                displayValues.put("82S1", newItems);
            }

            if (quotes.containsKey("88")) {
                // A missing or wrong-typed value is stored as null. updateUI passes that null to
                // setupRangeBars, clearing the range bars the same way reset does.
                displayValues.put("88", quotes.get("88") != null && quotes.get("88") instanceof PriceMetrics ? (PriceMetrics) quotes.get("88") : null);
            }

            // Only a HighLowRange is stored; any other value leaves the key out, so the percentage
            // bars keep their current state.
            if (quotes.containsKey(ratioFieldCode)) {
                if (quotes.get(ratioFieldCode) != null && quotes.get(ratioFieldCode) instanceof HighLowRange) {
                    HighLowRange highLowRange = (HighLowRange) quotes.get(ratioFieldCode);
                    displayValues.put(ratioFieldCode, highLowRange);
                }
            }


            if (quotes.containsKey("422")) {
                if (quotes.get("422") != null && quotes.get("422") instanceof IntervalSeries) {
                    // Only an IntervalSeries is stored; updateUI reads its indicator flag for the
                    // VCM label.
                    displayValues.put("422", (IntervalSeries) quotes.get("422"));
                }
            }
        } catch (Exception e) {
            // Any exception ends conversion at the failing key, and the keys already put in
            // displayValues stay there.
            e.printStackTrace();
        }
    }

    /**
     * Renders one map of display values, touching only the views whose keys are present. Branch
     * order matters where two keys act on the same view, as keys 40 and 327 both do on arrowView.
     */
    private void updateUI(HashMap displayValues) {
        try {
           if(displayValues.containsKey("315")){
               // When setTextTag returns true, the reminder gets a click handler that logs and
               // asks the parent, which must be a QuoteTabFragment for the cast to succeed, to
               // select tab type 5. Otherwise the handler is removed so that an earlier one does
               // not linger.
               if (AppJumpUtil.setTextTag(false, QuoteHelper.getMapValue(displayValues, "315"), reminderText, false)) {
                   reminderText.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickReminder");
                           ((QuoteTabFragment) getParentFragment()).selectTabForType(5, 0);
                       }
                   });
               } else {
                   reminderText.setOnClickListener(null);
               }
           }
            if (displayValues.containsKey("286")) {
                AppJumpUtil.setSuspendTag(QuoteHelper.getMapValue(displayValues, "286"), suspendText);

            }
            if (displayValues.containsKey("34")) {
                String now = QuoteHelper.getMapValue(displayValues, "34");
                String old = nominalText.getText();
                // The background flashes only when the price changed from a non-empty value, so
                // the first value after creation or reset does not flash.
                if (!"".equals(old) && !old.equals(now)) {
                    WatchlistStore.flashBackground(nominalText);
                }
                nominalText.setText(now);
            }

            if (displayValues.containsKey("40")) {
                String now = QuoteHelper.getMapValue(displayValues, "40");
                changeText.setText(now);
                // getPriceDisplayStyle returns the colour at index 0, the arrow drawable at index
                // 1 and the arrow visibility at index 2. The same colour goes to the nominal,
                // change and percentage texts so that they match.
                Object[] ary = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, now);
                nominalText.setTextColor((Integer) ary[0]);
                changeText.setTextColor((Integer) ary[0]);
                changePreText.setTextColor((Integer) ary[0]);
                AppJumpUtil.setViewSize(arrowView, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                arrowView.setImageDrawable((Drawable) ary[1]);
                arrowView.setVisibility((int) ary[2]);
            }
            if (displayValues.containsKey("36")) {
                changePreText.setText(QuoteHelper.getMapValue(displayValues, "36"));
            }
           if (displayValues.containsKey("54")) {
                String now = QuoteHelper.getMapValue(displayValues, "54");
                openText.setText(now);
            }


            if (displayValues.containsKey("41")) {
                // applyHighLowColor compares against monthHighPrev and highPrevClose as last
                // cached by copyQuoteFields, which ran first, so reference values from the same
                // update are already in place.
                highValue = QuoteHelper.getMapValue(displayValues, "41");
                highText.setText(highValue);
                AppJumpUtil.applyHighLowColor(true, highLabelText, highText, highValue, monthHighPrev, highPrevClose, upColor, downColor);

            }


            if (displayValues.containsKey("42")) {
                lowValue = QuoteHelper.getMapValue(displayValues, "42");
                lowText.setText(lowValue);
                AppJumpUtil.applyHighLowColor(false, lowLabelText, lowText, lowValue, monthLowPrev, lowPrevClose, upColor, downColor);
            }

            // Runs once when either side changed, after both colour calls, using the last known
            // value of the other side.
            if (displayValues.containsKey("41") || displayValues.containsKey("42")) {
                AppJumpUtil.fillPorLayout(highValue, lowValue, monthHighPrev, monthLowPrev, highPrevClose, lowPrevClose, monthHighLayout);
            }

            if (displayValues.containsKey("49")) {
                String now = QuoteHelper.getMapValue(displayValues, "49");
                closeText.setText(now);
            }


            if (displayValues.containsKey("327")) {
                String now = QuoteHelper.getMapValue(displayValues, "327");
                // This runs after the key 40 branch, so when both keys arrive, the arrow is last
                // touched here.
                EventQuoteHelper.loadUpDownIcon(now, arrowView);
            }

            if (displayValues.containsKey("37")) {
                String now = QuoteHelper.getMapValue(displayValues, "37");
                turnoverText.setText(now);
            }


            if (displayValues.containsKey("38")) {
                String now = QuoteHelper.getMapValue(displayValues, "38");
                volumeText.setText(now);
            }


            if (displayValues.containsKey("325")) {
                String now = QuoteHelper.getMapValue(displayValues, "325");
                limitUpText.setText(now);
            }


            if (displayValues.containsKey("326")) {
                String now = QuoteHelper.getMapValue(displayValues, "326");
                limitDownText.setText(now);
            }

            if (displayValues.containsKey("59")) {
                String now = QuoteHelper.getMapValue(displayValues, "59");
                volumeRatioText.setText(now);
            }

            if (displayValues.containsKey("OrderRatioAH")) {
                String now = QuoteHelper.getMapValue(displayValues, "OrderRatioAH");
                orderText.setText(now);
            }

            if (displayValues.containsKey("324S1")) {
                String now = QuoteHelper.getMapValue(displayValues, "324S1");
                tnvrText.setText(now);
            }

            if (displayValues.containsKey("18")) {
                String now = QuoteHelper.getMapValue(displayValues, "18");
                mkcapText.setText(now);
            }

            if (displayValues.containsKey("43")) {
                String now =QuoteHelper.getMapValue(displayValues, "43");
                peratioText.setText(now);
            }

            if (displayValues.containsKey("9")) {
                String now =QuoteHelper.getMapValue(displayValues, "9");
                monthHighText.setText(now);
            }


            if (displayValues.containsKey("10")) {
                String now =QuoteHelper.getMapValue(displayValues, "10");
                monthLowText.setText(now);
            }

            if (displayValues.containsKey("53")) {
                String now =QuoteHelper.getMapValue(displayValues, "53");
                bidText.setText(now);
            }

            if (displayValues.containsKey("52")) {
                String now =QuoteHelper.getMapValue(displayValues, "52");
                askText.setText(now);
            }


            if (displayValues.containsKey("318")) {
                // The adapter receives the whole depthMap, including levels merged in earlier
                // updates, not only the levels in this update.
                askBidAdapter.setQuotes(depthMap);
            }

            if (displayValues.containsKey("82S1")) {
                if (displayValues.get("82S1") != null && displayValues.get("82S1") instanceof List) {
                    // The list from copyQuoteFields is newest first, holds at most 20 records, and
                    // replaces the adapter's items.
                    lastTransAdapter.setItems((List<TickRecord>) displayValues.get("82S1"));
                }
            }

            if (displayValues.containsKey("88")) {
                PriceMetrics priceMetrics = displayValues.get("88") != null && displayValues.get("88") instanceof PriceMetrics ? (PriceMetrics) displayValues.get("88") : null;
                QuoteHelper.setupRangeBars(wholeTexts, priceMetrics, updownLayout);
            }

            if (displayValues.containsKey(ratioFieldCode)) {
                if (displayValues.get(ratioFieldCode) != null && displayValues.get(ratioFieldCode) instanceof HighLowRange) {
                    HighLowRange highLowRange = (HighLowRange) displayValues.get(ratioFieldCode);
                    // The bid share is read from getHigh and the ask share from getLow.
                    double bid = highLowRange.getHigh();
                    double ask = highLowRange.getLow();

                    // bar widths are proportional to the bid/ask ratios
                    double w = percentLayout.getWidth();
                    // Example: a width of 400 pixels with bid 0.6 and ask 0.4 shows " 60%" and
                    // "40% " and sizes the bars to 240 and 160 pixels; the "0%" pattern multiplies
                    // by 100 before rounding.
                    if (w > 0 && (bid > 0 || ask > 0)) {
                        bidPercentBar.setVisibility(View.VISIBLE);
                        askPercentBar.setVisibility(View.VISIBLE);
                        DecimalFormat pFormat = new DecimalFormat("0%");
                        String Bid = pFormat.format(bid);
                        String Ask = pFormat.format(ask);
                        barBidText.setText(" " + Bid);
                        barAskText.setText(Ask + " ");
                        bidPercentBar.resizeOrHide((int) (bid * w), barBidText.getHeight());
                        askPercentBar.resizeOrHide((int) (ask * w), barAskText.getHeight());

                    } else {
                        // A zero width, as before the layout is measured, or no positive share
                        // hides both bars and clears their texts.
                        bidPercentBar.setVisibility(View.GONE);
                        askPercentBar.setVisibility(View.GONE);
                        barAskText.setText("");
                        barBidText.setText("");
                    }
                }
            }

            if (displayValues.containsKey("422")) {
                if (displayValues.get("422") != null && displayValues.get("422") instanceof IntervalSeries) {
                    IntervalSeries vcmData = (IntervalSeries) displayValues.get("422");
                    // The VCM label is set from the indicator flag, and then hideFourViews
                    // receives the suspend and VCM texts with its two middle slots null.
                    AppJumpUtil.setVcmLabel(vcmText, vcmData.hasIndicator(), false);
                    AppJumpUtil.hideFourViews(suspendText, null, null, vcmText);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges one depth level. For an existing level, each of last, bid, high, ask, open and low is
     * overwritten only when the new value is non-null, so fields absent from the update keep their
     * earlier values. A new level stores the given object itself, which later merges change in
     * place, or an empty StockQuote when it is null.
     */
    private void mergeDepth(int index, StockQuote newQuote) {
        Object obj = depthMap.get(index);
        if (obj != null) {
            StockQuote _quote = (StockQuote) obj;
            if (newQuote.getLast() != null) {
                _quote.setLast(newQuote.getLast());
            }
            if (newQuote.getBidPrice() != null) {
                _quote.setBidPrice(newQuote.getBidPrice());
            }
            if (newQuote.getHigh() != null) {
                _quote.setHigh(newQuote.getHigh());
            }
            if (newQuote.getAskPrice() != null) {
                _quote.setAskPrice(newQuote.getAskPrice());
            }
            if (newQuote.getOpen() != null) {
                _quote.setOpen(newQuote.getOpen());
            }
            if (newQuote.getLow() != null) {
                _quote.setLow(newQuote.getLow());
            }
        } else {
            depthMap.put(index, newQuote == null ? new StockQuote() : newQuote);
        }
    }

    @Override
    public void _refreshUI(Message message) {
        // The base class handles the message first; message 101 additionally clears the page
        // through reset.
        super._refreshUI(message);
        if (message.what == 101) {
            reset();
        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem quoteItem, HashMap displayValues) {
        String code = quoteItem.getCode();
        // Updates for any code other than the one last requested are dropped, so late data for a
        // previous code does not reach the views.
        if (!currentCode.equals(code)) {
            return;
        }
        Map quotes = quoteItem.getFields();
        // Because currentCode starts empty, an update with an empty code would pass the check
        // above before the first sendRequest; this test rejects it.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // The inherited isNeedRefresh flag is set before conversion, even if copyQuoteFields then
        // fails part way.
        isNeedRefresh = true;
        copyQuoteFields(code, displayValues, quotes);
    }

    @Override
    public void handleUI(HashMap map) {
        updateUI(map);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflater and rootView must be stored before initViews, which builds the adapters with
        // the inflater and looks up views in rootView; the returned view is whatever createView
        // makes of rootView.
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_queue_ashare, container, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void removeRequest() {
        // Sends the codes and fieldList last built by sendRequest, through sendQuoteLists rather
        // than the TCP call that sendRequest uses.
        RequestCommand.sendQuoteLists(codes, fieldList);
    }

    @Override
    public void sendRequest() {
        // currentCode is set first so that handleQuoteStruct filters updates against the new code.
        // codes is then cleared to hold only this code before buildFieldList maps the extras
        // against it.
        currentCode = AppJumpUtil.getStockCode();
        codes.clear();
        codes.add(currentCode);
        buildFieldList();
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The screen is logged each time the page becomes visible to the user.
            AppJumpUtil.logScreen("Quote_Queue");
        }
    }


}
