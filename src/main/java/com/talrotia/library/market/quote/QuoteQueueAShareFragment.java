/*
 * Shows a live quote page for one stock code. It requests a fixed set of quote fields on a timed
 * refresh and turns each matching response into a map of display strings and objects. It then
 * paints that map onto price texts, a bid/ask depth list, a recent-trades list, range bars and a
 * bid/ask percentage bar. handleQuoteStruct keeps only responses for quoteCode and passes them to
 * fillResult, whose output map later reaches applyResultToViews through handleUI. depthItems and
 * the high/low reference and label strings carry over from one response to the next. onCreate must
 * set quoteCode and marketType before onCreateView builds the views, and sendRequest must build
 * codes and fieldList before removeRequest reuses them.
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
import app.model.HighLowRange;
import app.model.IndexedQuotes;
import app.model.IntervalSeries;
import app.model.PriceBar;
import app.model.PriceMetrics;
import app.model.QuoteHistory;
import app.model.RatioCalculator;
import app.model.StockQuote;
import app.model.TickRecord;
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
import java.util.Vector;

public class QuoteQueueAShareFragment extends TimedRefreshFragment {
    private TransTextView suspendText;
    private TransTextView reminderText;
    private TransTextView vcmText;
    private TransTextView markText;
    private TransTextView nominalText;
    private TransTextView changeText;
    private TransTextView changePreText;
    private TransTextView bidText;
    private TransTextView askText;
    private TransTextView openText;
    private TransTextView highText;
    private TransTextView lowText;
    private TransTextView closeText;
    private TransTextView turnoverText;
    private TransTextView volumeText;
    private ImageView arrowImage;
    private LinearLayout timeLayout;

    /**
     * Last known high and low values, shown in highText and lowText. They are kept between
     * responses so that fillPorLayout still receives both values when a response carries only one
     * of keys "41" and "42".
     */
    String highLabelValue;
    String lowLabelValue;
    /**
     * Reference strings written by fillResult from keys "9", "10", "11" and "12" and read by
     * applyResultToViews when colouring the high and low labels. A value stays until a later
     * response sends the same key.
     */
    String highRefValue;
    String lowRefValue;
    String highRefValue2;
    String lowRefValue2;

    private TransTextView highLabelText;
    private TransTextView monthHighText;
    private TransTextView lowLabelText;
    private TransTextView monthLowText;

    private LinearLayout monthHighLayout;
    private LayoutInflater inflater;
    private View rootView;
    private TransTextView limitUpText;
    private TransTextView limitDownText;
    private TransTextView volumeRatioText;
    private TransTextView orderText;
    private TransTextView tnvrText;
    private TransTextView mkcapText;
    private TransTextView peRatioText;

    private TransTextView bidPercentBar;
    private TransTextView askPercentBar;

    private LinearLayout percentLayout;
    private TransTextView barBidText;
    private TransTextView barAskText;

    private ListView askBidList;
    private ListView lastTransList;
    private LinearLayout updownLayout;
    private TransTextView whole1Text;
    private TransTextView whole2Text;
    private TransTextView whole4Text;
    private TransTextView whole3Text;
    /**
     * Filled in the order whole1, whole2, whole3, whole4 (not field declaration order) and passed
     * as one array to QuoteHelper.setupRangeBars.
     */
    private TransTextView[] wholeTexts;

    /**
     * Themed colours read once in initViews, with black as the fallback. Each is passed to
     * applyHighLowColor, and resetViews uses textColor to restore the label colour.
     */
    private int textColor;
    private int dataColor;
    private BidAskPriceAdapter askBidAdapter;
    private TransactionListAdapter lastTransAdapter;

    private int itemHeight;
    /**
     * Number of depth levels read from key "318". It starts at 5, and updateDepthCount changes it
     * only for market types 102 and 103.
     */
    private int depthCount = 5;
    private int marketType;

    private String quoteCode = "";
    private QuoteContainerFragment parentHost;
    /**
     * Depth levels keyed by their int index, autoboxed to Integer. It is merged across responses
     * rather than replaced, so a level keeps values that a newer update leaves null; only
     * resetViews empties it.
     */
    private Map depthItems = new HashMap();

    /**
     * Field ids always requested. buildFieldList appends ratioFieldId after them, then the
     * extraFieldIds after mapping them through AppJumpUtil.mapCodeFields.
     */
    private String[] mainFieldIds = {"315", "286", "34", "40", "36", "54", "41", "42", "49", "327", "37", "38", "325", "326", "59", "18", "43", "9", "10", "11", "12", "53", "52", "318", "88", "422"};
    private String[] extraFieldIds = {"324S1", "OrderRatioAH", "82S1"};
    /**
     * Chosen in buildFieldList from the current app state: "87" for state 1, "158" for state 2.
     * For any other state it keeps its previous value.
     */
    private String ratioFieldId;

    /**
     * Handle the response
     */
    @SuppressWarnings("unchecked")
    private void fillResult(String code, HashMap result, Map items) {
        // Each present key is formatted into result under the same key, so applyResultToViews
        // updates only the views whose keys arrived. Keys that are absent leave result untouched,
        // and a key present with a null value usually becomes "". One catch surrounds the whole
        // method, so an exception from one field skips every later field in that response while
        // the entries already written stay in result.
        try {
            if (items.containsKey("315"))
                result.put("315", QuoteHelper.getTrimmedValue(items));
            if (items.containsKey("286"))
                result.put("286", QuoteHelper.getMapValue(items, "286"));

            // Price, Change, Change %, Open, Previous Close, High, Low
            if (items.containsKey("34"))
                result.put("34", (items.get("34") == null ? "" : StringUtil.formatFixed(items.get("34"), 3)));
            if (items.containsKey("40"))
                result.put("40", StringUtil.formatNumber(items.get("40"), 3, true));
            if (items.containsKey("36"))
                result.put("36", StringUtil.formatPercent(items.get("36"), 2, true));
            if (items.containsKey("54"))
                result.put("54", (items.get("54") == null ? "" : StringUtil.formatFixed(items.get("54"), 3)));
            if (items.containsKey("41"))
                result.put("41", (items.get("41") == null ? "" : StringUtil.formatFixed(items.get("41"), 3)));
            if (items.containsKey("42"))
                result.put("42", (items.get("42") == null ? "" : StringUtil.formatFixed(items.get("42"), 3)));
            if (items.containsKey("49"))
                result.put("49", (items.get("49") == null ? "" : StringUtil.formatFixed(items.get("49"), 3)));
            if (items.containsKey("327"))
                result.put("327", (items.get("327") == null ? "" : QuoteHelper.getMapValue(items, "327")));
            if (items.containsKey("9")) {
                // Assigning inside put also caches the formatted string in the reference fields.
                // applyResultToViews reads those fields when it colours the high/low labels, from
                // this response or a later one.
                result.put("9", (highRefValue = (items.get("9") == null ? "" : StringUtil.formatFixed(items.get("9"), 3))));
            }
            if (items.containsKey("10")) {
                result.put("10", (lowRefValue = (items.get("10") == null ? "" : StringUtil.formatFixed(items.get("10"), 3))));
            }
            if (items.containsKey("11")) {
                result.put("11", (highRefValue2 = (items.get("11") == null ? "" : StringUtil.formatFixed(items.get("11"), 3))));
            }
            if (items.containsKey("12")) {
                result.put("12", (lowRefValue2 = (items.get("12") == null ? "" : StringUtil.formatFixed(items.get("12"), 3))));
            }

            if (items.containsKey("37"))
                result.put("37", (items.get("37") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(items.get("37")), 2)));
            if (items.containsKey("38"))
                result.put("38", StringUtil.formatCompact(StringUtil.toDoubleOrNull(items.get("38")), 2));
            if (items.containsKey("325"))
                result.put("325", (items.get("325") == null ? "" : StringUtil.formatFixed(items.get("325"), 3)));
            if (items.containsKey("326"))
                result.put("326", (items.get("326") == null ? "" : StringUtil.formatFixed(items.get("326"), 3)));
            if (items.containsKey("59"))
                result.put("59", (items.get("59") == null ? "" : StringUtil.formatFixed(items.get("59"), 3)));
            // The ratio comes from a RatioCalculator object rather than a plain value, and it is
            // formatted only when the object is non-null.
            if (items.containsKey("OrderRatioAH") && items.get("OrderRatioAH") != null)
                result.put("OrderRatioAH", StringUtil.formatDecimal(((RatioCalculator) items.get("OrderRatioAH")).getRatio(), 3, true));
            // The close value is treated as a fraction: it is multiplied by 100 before formatting
            // and "%" is appended. For example, a close of 0.0125 is formatted from 1.25.
            if (items.containsKey("324S1") && items.get("324S1") != null && items.get("324S1") instanceof PriceBar)
                result.put("324S1", StringUtil.formatFixed((((PriceBar) items.get("324S1")).getClose()) * 100.0, 3) + "%");

            if (items.containsKey("18"))
                result.put("18", StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(items.get("18")), 2));
            if (items.containsKey("43"))
                result.put("43", (items.get("43") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(items.get("43")), 2)));
            if (items.containsKey("53"))
                result.put("53", (items.get("53") == null ? "" : StringUtil.formatFixed(items.get("53"), 3)));
            if (items.containsKey("52"))
                result.put("52", (items.get("52") == null ? "" : StringUtil.formatFixed(items.get("52"), 3)));

            // Only levels 0 to depthCount-1 that the update actually contains are merged into
            // depthItems. The empty-string entry only signals applyResultToViews to push the whole
            // merged map to the depth adapter.
            if (items.containsKey("318") && items.get("318") != null && items.get("318") instanceof IndexedQuotes) {
                IndexedQuotes indexedQuotes = (IndexedQuotes) items.get("318");
                for (int i = 0; i < depthCount; i++) {
                    if (indexedQuotes.containsQuote(i))
                        mergeDepthItem(i, indexedQuotes.getQuote(i));
                }
                result.put("318", "");
            }
            // The trade list is rebuilt from scratch. If the value is missing or not a
            // QuoteHistory, an empty list is still stored, and the trades adapter receives that
            // empty list.
            if (items.containsKey("82S1")) {
                List list = new ArrayList();
                if (items.get("82S1") != null && items.get("82S1") instanceof QuoteHistory) {
                    QuoteHistory list1 = (QuoteHistory) items.get("82S1");

                    int count = 0;
                    if (list1 != null && list1.getItems() != null) {
                        Vector temp = list1.getItems();
                        if (temp != null) {
                            // Walks the records from the last one backwards and stops after 20, so
                            // the newest end of the vector comes first. With 35 records, indexes
                            // 34 down to 15 are kept.
                            for (int i = temp.size() - 1; i >= 0; i--) {
                                TickRecord record = (TickRecord) temp.get(i);
                                list.add(record);
                                count++;
                                if (count == 20)
                                    break;
                            }
                        }
                    }
                }
                result.put("82S1", list);
            }
            if (items.containsKey("88"))
                result.put("88", items.get("88") != null && items.get("88") instanceof PriceMetrics ? (PriceMetrics) items.get("88") : null);

            // The range object is passed through unformatted; applyResultToViews turns it into
            // percentages and bar widths once the layout width is known.
            if (items.containsKey(ratioFieldId) && items.get(ratioFieldId) != null && items.get(ratioFieldId) instanceof HighLowRange) {
                HighLowRange range = (HighLowRange) items.get(ratioFieldId);
                result.put(ratioFieldId, range);
            }

            if (items.containsKey("422") && items.get("422") != null && items.get("422") instanceof IntervalSeries) {
                result.put("422", (IntervalSeries) items.get("422"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only non-null fields of the new quote overwrite the stored level, so partial updates keep
     * earlier values. For example, a stored bid of 10.1 with ask 10.2, updated with only ask 10.3,
     * ends as bid 10.1 and ask 10.3. When no level is stored yet, the new item is kept as is, or
     * an empty StockQuote is stored if it is null.
     */
    private void mergeDepthItem(int index, StockQuote newItem) {
        // Merge data
        StockQuote currItem = (StockQuote) depthItems.get(index);
        if (currItem != null) {
            if (newItem.getLast() != null)
                currItem.setLast(newItem.getLast());
            if (newItem.getBidPrice() != null)
                currItem.setBidPrice(newItem.getBidPrice());
            if (newItem.getHigh() != null)
                currItem.setHigh(newItem.getHigh());
            if (newItem.getAskPrice() != null)
                currItem.setAskPrice(newItem.getAskPrice());
            if (newItem.getOpen() != null)
                currItem.setOpen(newItem.getOpen());
            if (newItem.getLow() != null)
                currItem.setLow(newItem.getLow());

        } else {
            depthItems.put(index, newItem == null ? new StockQuote() : newItem);
        }
    }

    /**
     * Reset the views when the reset message (101) arrives
     */
    @Override
    public void _refreshUI(Message msg) {
        // Other message codes are left entirely to the superclass.
        super._refreshUI(msg);
        switch (msg.what) {
            case 101:
                resetViews();
                break;
            default:
                break;
        }
    }

    /**
     * Applies the map built by fillResult, touching only views whose keys are present. Like
     * fillResult, one catch covers the whole body, so an exception stops the remaining updates for
     * this result.
     */
    @SuppressWarnings("unchecked")
    private void applyResultToViews(HashMap result) {
        try {
            if (result.containsKey("315")) {
                // The reminder becomes clickable only when setTextTag reports that it set a tag.
                // Otherwise the listener is removed so an old click target does not linger.
                if (AppJumpUtil.setTextTag(false, QuoteHelper.getMapValue(result, "315"), reminderText, false))
                    reminderText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickReminder");
                            // parentHost is set only when the parent is a QuoteContainerFragment,
                            // so the click does nothing on other hosts.
                            if (parentHost != null && parentHost.dividendTabLayout != null)
                                parentHost.dividendTabLayout.performClick();
                        }
                    });
                else
                    reminderText.setOnClickListener(null);
            }
            if (result.containsKey("286"))
                AppJumpUtil.setSuspendTag(QuoteHelper.getMapValue(result, "286"), suspendText);

            if (result.containsKey("34")) {
                String nominal = QuoteHelper.getMapValue(result, "34");
                // Comparing with the text already shown skips the highlight on the first fill,
                // when the view is still empty, and when the price is unchanged.
                String text = nominalText.getText().toString();
                // Highlight the nominal price when it changes
                if (!"".equals(text) && !text.equals(nominal))
                    WatchlistStore.highlightChange(nominalText);
                nominalText.setText(nominal);
            }
            if (result.containsKey("40")) {
                String change = QuoteHelper.getMapValue(result, "40");
                changeText.setText(change);
                // [0] text color, [1] arrow drawable, [2] arrow visibility
                Object[] style = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, change);
                nominalText.setTextColor((Integer) style[0]);
                changeText.setTextColor((Integer) style[0]);
                changePreText.setTextColor((Integer) style[0]);
                // The change style colours the price, change and change-percent texts alike. The
                // arrow's drawable and visibility also come from the same style.
                AppJumpUtil.setViewSize(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                arrowImage.setImageDrawable((Drawable) style[1]);
                arrowImage.setVisibility((Integer) style[2]);
            }
            if (result.containsKey("36"))
                changePreText.setText(QuoteHelper.getMapValue(result, "36"));
            if (result.containsKey("54"))
                openText.setText(QuoteHelper.getMapValue(result, "54"));

            if (result.containsKey("41")) {
                highLabelValue = QuoteHelper.getMapValue(result, "41");
                highText.setText(highLabelValue);
                // The label and value colours depend on how the new high compares with the two
                // cached reference strings, so keys "9" to "12" must have arrived in this or an
                // earlier response.
                AppJumpUtil.applyHighLowColor(true, highLabelText, highText, highLabelValue, highRefValue2, highRefValue, textColor, dataColor);
            }
            if (result.containsKey("42")) {
                lowLabelValue = QuoteHelper.getMapValue(result, "42");
                lowText.setText(lowLabelValue);
                AppJumpUtil.applyHighLowColor(false, lowLabelText, lowText, lowLabelValue, lowRefValue2, lowRefValue, textColor, dataColor);
            }
            if (result.containsKey("41") || result.containsKey("42")) {
                // Runs when either high or low changed, using the cached value for the other one.
                AppJumpUtil.fillPorLayout(highLabelValue, lowLabelValue, highRefValue2, lowRefValue2, highRefValue, lowRefValue, monthHighLayout);
            }

            if (result.containsKey("49"))
                closeText.setText(QuoteHelper.getMapValue(result, "49"));
            // This runs after the change-style block, so when both keys arrive together this icon
            // replaces the arrow drawable set from key "40".
            if (result.containsKey("327"))
                EventQuoteHelper.loadUpDownIcon(QuoteHelper.getMapValue(result, "327"), arrowImage);
            if (result.containsKey("37"))
                turnoverText.setText(QuoteHelper.getMapValue(result, "37"));
            if (result.containsKey("38"))
                volumeText.setText(QuoteHelper.getMapValue(result, "38"));
            if (result.containsKey("325"))
                limitUpText.setText(QuoteHelper.getMapValue(result, "325"));
            if (result.containsKey("326"))
                limitDownText.setText(QuoteHelper.getMapValue(result, "326"));
            if (result.containsKey("59"))
                volumeRatioText.setText(QuoteHelper.getMapValue(result, "59"));
            if (result.containsKey("OrderRatioAH"))
                orderText.setText(QuoteHelper.getMapValue(result, "OrderRatioAH"));

            if (result.containsKey("324S1"))
                tnvrText.setText(QuoteHelper.getMapValue(result, "324S1"));
            if (result.containsKey("18"))
                mkcapText.setText(QuoteHelper.getMapValue(result, "18"));
            if (result.containsKey("43"))
                peRatioText.setText(QuoteHelper.getMapValue(result, "43"));

            if (result.containsKey("9"))
                monthHighText.setText(QuoteHelper.getMapValue(result, "9"));
            if (result.containsKey("10"))
                monthLowText.setText(QuoteHelper.getMapValue(result, "10"));
            if (result.containsKey("53"))
                bidText.setText(QuoteHelper.getMapValue(result, "53"));
            if (result.containsKey("52"))
                askText.setText(QuoteHelper.getMapValue(result, "52"));

            // Passes the shared merged map, not a copy, so the adapter sees every level
            // accumulated so far.
            if (result.containsKey("318"))
                askBidAdapter.setQuotes(depthItems);

            if (result.containsKey("82S1") && result.get("82S1") != null && result.get("82S1") instanceof List)
                lastTransAdapter.setItems((List<TickRecord>) result.get("82S1"));

            if (result.containsKey("88")) {
                PriceMetrics metrics = result.get("88") != null && result.get("88") instanceof PriceMetrics ? (PriceMetrics) result.get("88") : null;
                QuoteHelper.setupRangeBars(wholeTexts, metrics, updownLayout);
            }

            // The two range values are used as fractions of the bar area. For example, a 300 px
            // wide layout with high 0.634 gives the bid bar (int)(300 * 0.634) = 190 px and the
            // label "63%", because DecimalFormat "0%" multiplies by 100.
            if (result.containsKey(ratioFieldId) && result.get(ratioFieldId) != null && result.get(ratioFieldId) instanceof HighLowRange) {
                HighLowRange range = (HighLowRange) result.get(ratioFieldId);
                double high = range.getHigh();
                double low = range.getLow();

                double callLayoutWidth = percentLayout.getWidth();

                // Before layout the width is 0, so the bars are hidden and the labels cleared;
                // they also stay hidden when both fractions are zero or negative.
                if (callLayoutWidth > 0 && (high > 0 || low > 0)) {
                    bidPercentBar.setVisibility(View.VISIBLE);
                    askPercentBar.setVisibility(View.VISIBLE);
                    NumberFormat format = new DecimalFormat("0%");
                    String highText = format.format(high);
                    String lowText = format.format(low);
                    barBidText.setText(" " + highText);
                    barAskText.setText(lowText + " ");

                    bidPercentBar.resizeOrHide((int) (callLayoutWidth * high), barBidText.getHeight());
                    askPercentBar.resizeOrHide((int) (callLayoutWidth * low), barAskText.getHeight());
                } else {
                    bidPercentBar.setVisibility(View.GONE);
                    askPercentBar.setVisibility(View.GONE);
                    barAskText.setText("");
                    barBidText.setText("");
                }
            }

            if (result.containsKey("422") && result.get("422") != null && result.get("422") instanceof IntervalSeries) {
                IntervalSeries series = (IntervalSeries) result.get("422");
                // When an IntervalSeries arrives, the VCM label is set from its indicator flag,
                // and suspendText and vcmText are then passed to hideFourViews.
                AppJumpUtil.setVcmLabel(vcmText, series.hasIndicator(), false);
                AppJumpUtil.hideFourViews(suspendText, null, null, vcmText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback method of TimedRefreshFragment, handling the response data structure
     */
    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap result) {
        // Responses are ignored unless quoteCode is set and equals the response's code.
        // isNeedRefresh is raised before filling so the base class will redraw with this result.
        String key = item.getCode();
        if (!StringUtil.isBlank(quoteCode) && quoteCode.equals(key)) {
            Map items = item.getFields();
            String code = key;
            if (!TextUtils.isEmpty(code)) {
                isNeedRefresh = true;
                fillResult(code, result, items);
            }
        }
    }

    /**
     * Callback method of TimedRefreshFragment, updating the UI
     */
    @Override
    public void handleUI(HashMap result) {
        // Runs after handleQuoteStruct has filled the same map, and only forwards it to
        // applyResultToViews.
        applyResultToViews(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The market type is derived from the code, and later decides in updateDepthCount whether
        // 10 or 5 depth levels are read.
        quoteCode = RevampUtils.getQuoteCodeArgument(this);
        marketType = RevampUtils.getMarketType(quoteCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // initViews needs both rootView and the stored inflater, because the list adapters are
        // built from that inflater.
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_queue_ashare, container, false);
        initViews();
        RevampUtils.adjustQuoteBottomBlank(rootView);
        return createView(rootView);
    }

    /**
     * Initialize view contents
     */
    private void initViews() {
        // The styled attributes are read in index order: 0 gives the text colour and 1 the data
        // colour. The array is recycled right after reading.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data});
        textColor = ta.getColor(0, Color.BLACK);
        dataColor = ta.getColor(1, Color.BLACK);
        ta.recycle();

        initPullToRefresh(rootView);

        suspendText = (TransTextView) rootView.findViewById(ViewIds.suspend);
        vcmText = (TransTextView) rootView.findViewById(ViewIds.vcm);
        reminderText = (TransTextView) rootView.findViewById(ViewIds.reminder);
        markText = (TransTextView) rootView.findViewById(ViewIds.mark_t);
        markText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_rt));
        monthHighLayout = (LinearLayout) rootView.findViewById(ViewIds.month_high);

        arrowImage = (ImageView) rootView.findViewById(ViewIds.arrow);
        nominalText = (TransTextView) rootView.findViewById(ViewIds.nominal);
        changeText = (TransTextView) rootView.findViewById(ViewIds.change);
        changePreText = (TransTextView) rootView.findViewById(ViewIds.changepre);
        openText = (TransTextView) rootView.findViewById(ViewIds.open);
        closeText = (TransTextView) rootView.findViewById(ViewIds.close);

        highText = (TransTextView) rootView.findViewById(ViewIds.high);
        lowText = (TransTextView) rootView.findViewById(ViewIds.low);

        turnoverText = (TransTextView) rootView.findViewById(ViewIds.turnover);
        volumeText = (TransTextView) rootView.findViewById(ViewIds.volume);
        limitUpText = (TransTextView) rootView.findViewById(ViewIds.limit_up);
        limitDownText = (TransTextView) rootView.findViewById(ViewIds.limit_down);
        volumeRatioText = (TransTextView) rootView.findViewById(ViewIds.volume_ratio);
        orderText = (TransTextView) rootView.findViewById(ViewIds.order);
        tnvrText = (TransTextView) rootView.findViewById(ViewIds.tnvr);
        mkcapText = (TransTextView) rootView.findViewById(ViewIds.mkcap);
        peRatioText = (TransTextView) rootView.findViewById(ViewIds.peratio);

        highLabelText = (TransTextView) rootView.findViewById(ViewIds.high_text);
        monthHighText = (TransTextView) rootView.findViewById(ViewIds.mth_high);
        lowLabelText = (TransTextView) rootView.findViewById(ViewIds.low_text);
        monthLowText = (TransTextView) rootView.findViewById(ViewIds.mth_low);

        // The high/low labels and their values are made visible here; resetViews clears their text
        // but never hides them.
        highLabelText.setVisibility(View.VISIBLE);
        monthHighText.setVisibility(View.VISIBLE);
        lowLabelText.setVisibility(View.VISIBLE);
        monthLowText.setVisibility(View.VISIBLE);

        askText = (TransTextView) rootView.findViewById(ViewIds.ask);
        bidText = (TransTextView) rootView.findViewById(ViewIds.bid);
        timeLayout = (LinearLayout) rootView.findViewById(ViewIds.time_ll);
        timeLayout.setVisibility(View.GONE);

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

        // Bid and ask become clickable only when trading is enabled. A single listener serves both
        // and uses the view id only to name the logged event, then starts the main activity with
        // code 95 and this quote code.
        if (AppJumpUtil.isTradeEnabled()) {
            View.OnClickListener askBidListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppJumpUtil.logEvent("Click", RevampUtils.versionTag + "Quote_Queue" + (v.getId() == ViewIds.bid ? "_ClickBid" : "_ClickAsk"));
                    Bundle bundle = new Bundle();
                    bundle.putString("key_quote_code", quoteCode);
                    RevampUtils.startMainActivity(95, bundle);
                }
            };
            bidText.setOnClickListener(askBidListener);
            askText.setOnClickListener(askBidListener);
        }

        askBidList = (ListView) rootView.findViewById(ViewIds.askbid_list);
        lastTransList = (ListView) rootView.findViewById(ViewIds.lasttrans_list);

        // Sets depthCount from marketType before any response is parsed.
        updateDepthCount();

        // Row height from the scale factor and screen density
        itemHeight = (int) (AppJumpUtil.getScaleFactor() * 20.0F * AppJumpUtil.density);
        askBidList.getLayoutParams().height = itemHeight * 10;
        askBidAdapter = new BidAskPriceAdapter(inflater, itemHeight, 10);
        lastTransAdapter = new TransactionListAdapter(inflater, itemHeight, true);
        askBidList.setAdapter(askBidAdapter);
        lastTransList.setAdapter(lastTransAdapter);

        // Add PullToRefreshTouchListener
        if (SettingHelper.updateType == SettingHelper.HAND)
            lastTransList.setOnTouchListener(new PullToRefreshTouchListener(swipe));
    }

    /**
     * Reset all of the view's contents
     */
    private void resetViews() {
        // Clears every value view in place instead of rebuilding the layout. Null checks let it
        // run even if a view was not found.
        View[] hideViews = new View[]{arrowImage, suspendText, vcmText, reminderText, monthHighLayout, bidPercentBar, askPercentBar};
        for (View view : hideViews) {
            if (view != null)
                view.setVisibility(View.GONE);
        }

        TransTextView[] textViews = new TransTextView[]{suspendText, reminderText,
                nominalText, changeText, changePreText, askText, bidText,
                openText, closeText, highText, lowText, turnoverText,
                volumeText, limitUpText, limitDownText, volumeRatioText,
                orderText, tnvrText, mkcapText, peRatioText,
                monthHighText, monthLowText, barBidText, barAskText};
        for (TransTextView textView : textViews) {
            if (textView != null)
                textView.setText("");
        }

        monthHighLayout.removeAllViews();
        // Restores the high/low labels to their text and default colour, undoing the colouring
        // done by applyHighLowColor.
        AppJumpUtil.setTextWithColor(highLabelText, StringRes2.com_talrotia_fid_high, textColor);
        AppJumpUtil.setTextWithColor(lowLabelText, StringRes2.com_talrotia_fid_low, textColor);

        // The merged depth map must be cleared along with the adapters. Otherwise the next update
        // would merge onto stale levels.
        depthItems.clear();
        askBidAdapter.clear();
        lastTransAdapter.clear();
        QuoteHelper.setupRangeBars(wholeTexts, (PriceMetrics) null, updownLayout);
        updateDepthCount();
    }

    /**
     * Update bid ask depth count by market type
     */
    private void updateDepthCount() {
        // Market type 102 reads 10 depth levels and 103 reads 5. Any other type keeps the current
        // value, which starts at 5.
        if (marketType == 102) {
            depthCount = 10;
        } else if (marketType == 103) {
            depthCount = 5;
        }
    }

    /**
     * Build field list for request command
     */
    private void buildFieldList() {
        // Rebuilds fieldList on every request instead of appending to the old one. The extra ids
        // are mapped together with codes, so codes must already hold the quote code, as
        // sendRequest ensures.
        fieldList = new ArrayList<>();
        for (String item : mainFieldIds) {
            fieldList.add(item);
        }

        if (AppJumpUtil.getCurrentState() == 1) {
            ratioFieldId = "87";
        } else if (AppJumpUtil.getCurrentState() == 2) {
            ratioFieldId = "158";
        }
        fieldList.add(ratioFieldId);

        List list = new ArrayList<>();
        for (String item : extraFieldIds) {
            list.add(item);
        }
        fieldList.addAll(AppJumpUtil.mapCodeFields(list, false, codes));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a QuoteContainerFragment parent is kept; otherwise parentHost stays null.
        if (getParentFragment() instanceof QuoteContainerFragment)
            parentHost = (QuoteContainerFragment) getParentFragment();
    }

    @Override
    public void removeRequest() {
        // Sends the codes and fieldList left by the last sendRequest, so it depends on sendRequest
        // having run first.
        RequestCommand.sendQuoteLists(codes, fieldList);
    }

    @Override
    public void sendRequest() {
        // codes is cleared every time, so only the current quote code is requested; it stays empty
        // when quoteCode is blank.
        codes.clear();
        if (!StringUtil.isBlank(quoteCode))
            codes.add(quoteCode);

        buildFieldList();

        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen view is logged only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser)
            AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_Queue");
    }
}
