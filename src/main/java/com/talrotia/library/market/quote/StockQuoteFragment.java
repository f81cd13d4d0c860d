/*
 * Renders the quote page for one instrument code: a header with price, change, high and low, bid
 * and ask and status tags, a type-specific block of extra fields, rows for related instruments,
 * and a set of helper panels. Message 10001 on mHandler does the per-code setup: it picks a field
 * block from quoteType and MarketDataCache lookups, then requestQuotes subscribes the main code,
 * the extra codes and the aoi code. handleQuoteStruct routes each pushed struct to a map* method
 * that formats raw fields into a shared output map under plain or prefixed keys. applyQuoteUpdate,
 * reached from handleUI, reads those keys back, writes the views and records tag state in stateMap
 * for the dropdown popup. resetViews clears everything before another code is shown.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.Observer;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.ExpandCollapseAnimation;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.APIConstants;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.ai.AiStockHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.broker.BrokerPanel;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;

import app.chart5.InlineWarrantChart;
import app.marketdata.MarketDataCache;
import app.model.IntervalSeries;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.broker.BrokerUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UI work is serialized through mHandler messages handled in _refreshUI, and the main subscription
 * lives in codes and fieldList, which this class rebuilds for each setup and empties in
 * removeRequest.
 */
public class StockQuoteFragment extends TimedRefreshFragment {

    /**
     * Root of the inflated page layout. Most fixed views are looked up under it, and
     * iconClickListener anchors the dropdown popup to it.
     */
    private View mainView;
    /**
     * Holds the month and 52-week position row. AppJumpUtil.fillPorLayout refills it whenever high
     * or low arrives, and resetViews both hides it and removes its children.
     */
    private LinearLayout monthHighLayout;
    /**
     * Shown only when the portfolio reply reports a non-zero holding; resetViews hides it again
     * for the next code.
     */
    private LinearLayout onHandLayout;
    /**
     * Holding quantity and its value. holding_value is recomputed by updateTurnover from holding
     * and the current nominal text.
     */
    private TransTextView holding;
    private TransTextView holding_value;

    /**
     * Status tags above the price. resetViews hides them all and clears some of their text, and
     * applyQuoteUpdate turns them back on through AppJumpUtil tag helpers as the related fields
     * arrive.
     */
    private TransTextView suspendTag;
    private TransTextView vcmTag;
    private TransTextView posTag;
    private TransTextView casTag;
    private TransTextView cornerstoneTag;
    private TransTextView reminderTag;

    /**
     * Header price views bound once in initViews. resetViews, applyQuoteUpdate and fillSnapshot
     * use several of them without null checks, so initViews must have run before any of those.
     */
    private TransTextView nominalView;
    private TransTextView changeView;
    private TransTextView changePercentView;
    private TransTextView high;
    private TransTextView low;
    private TransTextView openView;
    private TransTextView close;
    private TransTextView bid;
    private TransTextView ask;
    private TransTextView turnover;
    private TransTextView volume;
    private TransTextView noofTr;
    private TransTextView boardlot;
    private TransTextView spread;
    private TransTextView admission;
    private TransTextView currencyView;

    /**
     * Field-block views. Message 10001 rebinds them from whichever block it puts into
     * otherFieldLayout, and only when that block changes. Views that the current block does not
     * contain keep pointing into an earlier block or stay null, which is why resetViews
     * null-checks each one.
     */
    private TransTextView sma10;
    private TransTextView sma20;
    private TransTextView sma50;
    private TransTextView peRatio;
    private TransTextView yieldView;
    private TransTextView estPeRatio;
    private TransTextView estYield;
    private TransTextView nbv;
    private TransTextView dps;
    private TransTextView nav;
    private TransTextView prem;
    private TransTextView monthHigh;
    private TransTextView monthLow;
    private TransTextView week52High;
    private TransTextView week52Low;
    private TransTextView marketCap;
    private TransTextView shortSell;
    private TransTextView extraValueView;
    private TransTextView lastTradingDay;
    private TransTextView rsi14;
    private TransTextView shortSellRatio;
    private TransTextView sma250;
    private TransTextView dpsYield;
    private TransTextView shortSellText;
    private TransTextView highLabel;
    private TransTextView lowLabel;
    private TransTextView fluc;
    private TransTextView oneShare;
    private TransTextView closeLabel;
    private TransTextView expiry;
    private TransTextView wcRow6Label;
    private TransTextView wcRow6;
    private TransTextView wcLeft7Label;
    private TransTextView wcLeft7;
    private TransTextView wcRow7Label;
    private TransTextView wcRow7;
    private TransTextView wcRow8Label;
    private TransTextView wcRow8;
    private TransTextView outstandingQty;
    private TransTextView outstandingPercent;
    private TransTextView entitlement;
    private TransTextView tradingDays;
    private TransTextView expiryDay;
    private TransTextView rsi9;
    /**
     * The warrant value view currently drawn in red, either wcLeft7 or wcRow7. It is kept so the
     * previous view can be set back to dataColor when the smaller value moves to the other side.
     */
    private TransTextView highlightedView;
    private TransTextView inRange;
    private TransTextView range;
    private TransTextView bidLabel;
    private TransTextView askLabel;

    /**
     * Container whose only child is the active field block; triggerExpand animates it open or
     * closed, and message 10001 swaps the child.
     */
    private LinearLayout otherFieldLayout;
    private LinearLayout dtdcLayout;
    private LinearLayout dcmLayout;
    private LinearLayout adrLayout;
    private LinearLayout dcmPremLayout;
    private LinearLayout dtdcPremLayout;
    private LinearLayout timeLayout;
    private LinearLayout askLayout;
    private LinearLayout bidLayout;
    private LinearLayout underlyingLayout;
    private LinearLayout underlyingAssetLayout;

    /**
     * Text views of the related rows for dtdc, dcm, adr and the underlying, found in the layout
     * inflated from the related_stub ViewStub.
     */
    private TextView dtdcCode;
    private TextView adrCode;
    private TextView dcmCode;
    private TextView dtdcNominal;
    private TextView adrNominal;
    private TextView dcmNominal;
    private TextView dtdcChange;
    private TextView adrChange;
    private TextView dcmChange;
    private TextView dtdcPrem;
    private TextView dcmPrem;
    private TextView dtdcPremType;
    private TextView dcmPremType;
    private TextView dtdcCurrency;
    private TextView dcmCurrency;
    private TextView underlyingCodeView;
    private TextView underlyingName;
    private TextView underlyingNominal;
    private TextView underlyingChange;
    /**
     * The related-row text views collected in initViews, used for uniform auto-sizing and for bulk
     * clearing in resetViews. resetViews loops over the array without checking the array itself,
     * so initViews must have run first.
     */
    private TextView[] relatedViews;

    private ImageView expandIcon;
    private ImageView arrowView;
    private ImageView underlyingArrow;
    private ImageView dtdcArrow;
    private ImageView dcmArrow;
    private ImageView adrArrow;
    private ImageView brokerArrow;

    /**
     * Note line shown only by the IPO branch of message 10030 and hidden again by resetViews.
     */
    private TransTextView tipsPre;
    private View extraDivider;
    private View ahSeparator;
    private View dtdcSeparator;
    private View dcmSeparator;
    /**
     * topLayout hosts at most one auction panel, posView or casView, because each is added only
     * after removeAllViews. It and bottomLayout are also handed to QuoteHelper.fillIntervals for
     * VCM data, and resetViews empties both.
     */
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;

    /**
     * CAS state copied from pushed fields in mapQuoteFields. It persists between pushes because a
     * push can carry only the fields that changed; resetViews nulls casFlag when the code changes.
     */
    private String casFlag;
    private String casLimitLow;
    private String casLimitHigh;
    private TransTextView casRefPriceView;
    private TransTextView casLimitPriceView;
    private TransTextView casImbalInfoView;
    private TransTextView casImbalAmountView;
    private View casView;

    /**
     * POS state kept across pushes for the same reason as the CAS fields. applyQuoteUpdate chooses
     * between one limit range and separate bid and ask ranges depending on which of these limits
     * are empty.
     */
    private String posFlag;
    private String posLowerLimit;
    private String posBidUpperLimit;
    private String posAskLowerLimit;
    private String posUpperLimit;
    private TransTextView posRefPriceView;
    private TransTextView posLimitPriceView;
    private TransTextView posImbalInfoView;
    private TransTextView posImbalAmountView;
    private TransTextView posLimitPriceBidView;
    private TransTextView posLimitPriceAskView;
    private View posView;
    private View posLimitPriceLayout;
    private View posLimitPriceBidAskLayout;
    /**
     * Latest imbalance side and formatted amount from keys 427 and 428. Both the POS and the CAS
     * rows read them, and setImbalanceText falls back to them when no explicit values are passed.
     */
    private String casImbalSide;
    private String casImbalAmount;

    private CapFlowTrendView capFlowTrendView;
    /**
     * Created in initViews and cleared by resetViews; its listener opens the dividend tab or a sub
     * tab through containerFragment.
     */
    public EventNoticePanel eventPanel;
    private Top5Panel top5Panel;
    /**
     * Created only when AiStockHelper.isAiStock is true for the code, so it stays null for all
     * other codes and every use checks it first.
     */
    public AiDrStockHelper aiStockHelper;

    /**
     * Field ids requested for every code. prepareRequestFields seeds fieldList with these, and
     * requestQuotes then appends exactly one of the type-specific arrays below.
     */
    private String[] allFieldIds = {"223", "286", "546", "34", "40", "36", "41", "42", "37", "38", "54", "49", "39", "84",
            "85", "86", "217", "401", "53", "52", "402", "9", "10", "11", "12", "88", "400", "422", "428", "427", "426",
            "424", "435", "425", "525", "526", "530", "529", "528", "527", "87", "540", "284", "219x", "220x", "221x",
            "222x"};

    /**
     * Stock fields used when hasSsRatio is false; keys such as 43, 57, 209, 44, 90 and 91 are
     * mapped only in the matching else branch of mapQuoteFields.
     */
    private String[] stockFieldIds = {"78", "18", "55", "56", "57", "43", "44", "209", "90", "91", "418", "5", "6", "7",
            "8", "419", "227", "420", "210", "142"};

    /**
     * Stock fields used instead when hasSsRatio is true; keys 289, 421 and 436 are mapped only in
     * the hasSsRatio branch of mapQuoteFields.
     */
    private String[] stockFieldIdsAlt = {"78", "18", "55", "289", "421", "436", "418", "5", "6", "7", "8", "419", "227",
            "420", "85", "142"};

    /**
     * Requested when quoteType is 1 and isWarrant is false.
     */
    private String[] warrantFieldIds = {"20", "64", "200", "66", "68", "22", "79", "75", "76", "80", "70", "21", "417",
            "5", "6", "7"};

    /**
     * Requested when quoteType is 1 and isWarrant is true; keys 494 to 505 feed the inline chart
     * and the warrant rows.
     */
    private String[] warrantFieldIdsAlt = {"495", "494", "499", "501", "500", "502", "504", "503", "505", "498", "22",
            "75", "76", "80", "70", "21", "417", "5", "6", "7"};

    /**
     * Requested for any non-zero quoteType other than 1.
     */
    private String[] etfFieldIds = {"20", "28", "202", "203", "67", "22", "79", "75", "76", "80", "21", "234", "417",
            "5", "6", "7", "70"};

    /**
     * Fields requested for every extra code, that is the underlying, dtdc and dcm codes. The same
     * raw keys such as 34 and 40 arrive for each of them, so the mapping methods store the results
     * under prefixed keys to keep them apart from the main code's keys.
     */
    private String[] underlyingFieldIds = {"4", "3", "2", "34", "40", "36", "559", "85", "49"};

    /**
     * Requested on its own through sendQuoteTcp with aoiFieldList, which prepareRequestFields
     * fills with the single field 37; mapAoiFields stores the result under aoiturnover.
     */
    private String aoiCode = "HSIS.AOI";
    private List aoiFieldList = new ArrayList();

    /**
     * Theme colors read in initViews, black when the attribute is missing. dataTextColor styles
     * labels and dataColor styles values; resetViews restores both.
     */
    private int dataTextColor;
    private int dataColor;

    /**
     * Field blocks inflated once in onCreateView without a parent and swapped into
     * otherFieldLayout by message 10001, one at a time.
     */
    private View etfView;
    private View stockView;
    private View warrantView;
    private View inlineWarrantView;

    /**
     * Set at the end of the 10001 setup. applyQuoteUpdate ignores every update until then, so data
     * pushed before the field views are bound is dropped.
     */
    private boolean viewReady = false;
    private boolean vcmFlag = false;
    /**
     * Per-code flags recomputed in the 10001 setup. isWarrant selects warrantFieldIdsAlt and the
     * inline chart, hasSsRatio selects etfView and the alternative stock fields, and the other
     * flags decide which related rows and separators are visible.
     */
    private boolean isWarrant = false;
    private boolean hasSsRatio = false;
    private boolean hasExtraPanel = false;
    private boolean hasDtdc = false;
    private boolean hasAdr = false;
    private boolean hasDcm = false;
    /**
     * Raw value of key 84, used in applyQuoteUpdate to compute the admission amount as board lot
     * times nominal.
     */
    private long boardLotSize;
    private ArrayList pendingFields = new ArrayList();
    private MyScrollView scrollView;
    /**
     * Whether the top panel is shown. The scroll listener flips it around RevampUtils.itemSizePx,
     * resetViews forces it back to true, and setUserVisibleHint republishes it through
     * RevampUtils.setTopPanelState.
     */
    public boolean headerVisible = true;

    private String quoteCode;
    /**
     * Market type from RevampUtils.getMarketType. 0 takes the stock path everywhere; 1 and 2 share
     * the warrant views with different labels; 14 makes applyQuoteUpdate show the not-yet
     * reminder; any non-zero type other than 1 requests etfFieldIds.
     */
    private int quoteType;
    private QuoteContainerFragment containerFragment;
    /**
     * Codes of related instruments. underlyingCode is set only for non-zero types and the dtdc and
     * dcm codes only for type 0; handleQuoteStruct compares each pushed code against all of them.
     */
    private String underlyingCode;
    private String dtdcUnderlyingCode;
    private String dcmUnderlyingCode;
    private PopupWindow shortSellPopup;
    /**
     * Currency from key 85 with one trailing space when non-empty, so it can be prepended
     * directly, as dpsYield does.
     */
    private String currencyPrefix = "";
    /**
     * Raw short-sell values kept from keys 78, 420 and 419 for QuoteHelper.highlightActiveVolume
     * when key 227 arrives.
     */
    private String shortSellValue;
    private String shortSellRefValue;
    private String shortSellRatioValue;
    /**
     * Drawn as the background drawable of inlineChartView, so after its setters run the view has
     * to be invalidated to repaint.
     */
    private InlineWarrantChart inlineChart;
    private View inlineChartView;
    private PriceAlertBar priceAlertBar;
    private TextView underlyingAssetNameView;
    private String underlyingAssetName;
    /**
     * True while the VCM data reports an indicator; it keeps the POS panel hidden when posFlag is
     * blank.
     */
    private boolean vcmActive = false;
    /**
     * Set when key 525 arrives, even with a blank value; together with a blank posFlag and no
     * active VCM it still shows the POS panel.
     */
    private boolean posDataReceived = false;
    private RelativeLayout brokerHeadLayout;
    private QuoteNewsBar newsBar;
    private CapitalFlowPanel capitalFlowPanel;
    private BrokerPanel brokerPanel;
    private SouthboundHoldingPanel southboundPanel;
    private QuoteSmallChartStruct smallChart;

    /**
     * Keeps the AI helper's separator line in step with the news bar: the line is on when the news
     * line is shown or when the event layout is visible.
     */
    private QuoteNewsBar.NewsVisibilityListener newsVisibilityListener = new QuoteNewsBar.NewsVisibilityListener() {
        @Override
        public void onVisibilityChanged(Boolean isShow) {
            // isShow reflects the news line, so the event panel draws its bar line only when news
            // is visible.
            if (eventPanel != null) {
                eventPanel.setBarLineVisible(isShow);
            }
            // The AI line also shows when the event list is visible, mirroring onEventsShown in
            // the event panel listener.
            boolean shouldShow = false;
            if (eventPanel != null) {
                View eventsLayout = eventPanel.eventsLayout;
                if (eventsLayout != null && eventsLayout.getVisibility() == View.VISIBLE) shouldShow = true;
            }

            if (aiStockHelper != null)
                aiStockHelper.setLineState(shouldShow || isShow);

        }
    };

    /**
     * Subscribed extra codes and their field list. prepareRequestFields cancels the old extras
     * before clearing them, so changing code does not leave the previous underlying subscribed.
     */
    private List extraCodes = new ArrayList();
    private List extraFieldList = new ArrayList();
    private QuoteHeaderPanel headerSection;
    /**
     * Latest icon data for this code from LiveDataBus, kept so a header created later can be bound
     * from it in initEventsAndObservers.
     */
    private Map extraValues;

    /**
     * Accepts only maps whose code equals quoteCode. A missing code turns into the text null
     * through string concatenation, so it does not match a normal code.
     */
    private Observer quoteCodeObserver = new Observer<Map>() {
        @Override
        public void onChanged(Map v) {
            if (v == null) return;
            String code = "" + v.get("code");
            if (!TextUtils.isEmpty(code) && code.equals(quoteCode)) {
                extraValues = v;
                // Binding and popup refresh need the header, which exists only after
                // initEventsAndObservers; data that arrives earlier is still kept in extraValues
                // and bound there.
                if (headerSection != null) {
                    headerSection.bindAccessIcons(extraValues, quoteType);
                    refreshPopup();
                }
            }
        }
    };

    /**
     * Created on the first icon click and reused afterwards; refreshPopup updates it only while it
     * is showing.
     */
    private QuoteEventTypePopup dropdownPopup;
    private View overlayPositionView;

    /**
     * Shared by the event, type and access icons. Each click logs which icon was tapped, then
     * positions and refills the popup so it reflects the latest stateMap and header icons.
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

            // Lazy initialization
            if (dropdownPopup == null) {
                // Built with the current activity from AppJumpUtil rather than the fragment's own
                // context.
                dropdownPopup = new QuoteEventTypePopup(AppJumpUtil.currentActivity);
            }

            // Popup top position follows overlayPositionView
            int[] location = new int[2];
            overlayPositionView.getLocationOnScreen(location);
            dropdownPopup.setTopHeight(location[1]);

            // Always show updated data
            dropdownPopup.setEventData(buildValueMap());

            // Anchored to mainView; the top height set from overlayPositionView decides where the
            // list starts.
            dropdownPopup.showAsDropDown(mainView);
        }
    };

    /**
     * Currency from key 210 with a trailing space, used as the prefix for nbv and dps; separate
     * from currencyPrefix, which comes from key 85.
     */
    String stockCurrencyPrefix = "";
    /**
     * Raw key 217 value saved in mapQuoteFields and combined with key 223 by
     * QuoteHelper.resolveIpoDate in applyQuoteUpdate.
     */
    String hEventValue;
    /**
     * Formatted high and low values kept so applyHighLowColor and fillPorLayout can compare
     * today's high and low with the month and 52-week figures, even when those arrived in earlier
     * pushes.
     */
    String highValue;
    String lowValue;
    String monthHighValue;
    String monthLowValue;
    String week52HighValue;
    String week52LowValue;
    /**
     * Formatted key 49 values per instrument. applyQuoteUpdate shows them through
     * QuoteHelper.defaultIfEmpty when the matching nominal is empty.
     */
    String nominalDecimals;
    String dtdcDecimals;
    String unnominalDecimals;
    String dcmDecimals;
    /**
     * Warrant values from keys 499 and 501 with their suffixes from 500 and 502. -1.0 means not
     * yet received, and the red highlight compares only non-negative values.
     */
    private String warrantSuffixA;
    private String warrantSuffixB;
    private double warrantValueA = -1.0;
    private double warrantValueB = -1.0;
    /**
     * Guards triggerExpand so a second tap during the 400 ms animation is ignored.
     */
    private boolean expanding;
    /**
     * Last price style from AppJumpUtil.getPriceDisplayStyle: index 0 is the color, 1 the arrow
     * drawable and 2 the arrow visibility, as the casts that read it show. fillSnapshot passes it
     * on.
     */
    private Object[] lastColorInfo;
    /**
     * Tag state for the popup, keyed by names such as H_EVENT, SUSPEND, HIGH_LOW, VCM, POS, CAS
     * and AI. A new map is created at each 10001 setup, so onAiResult and applyQuoteUpdate assume
     * that setup has run.
     */
    private Map stateMap;

    /**
     * Toggle expand/collapse of quote details section.
     */
    private void triggerExpand(int options) {
        // The layout animation and the 180 degree icon rotation both last 400 ms. expanding is
        // cleared only in the rotation's end callback, so taps are ignored until it finishes.
        if (!expanding) {
            expanding = true;
            // options comes from the click handler in initViews: 1 when QuoteHelper.hasLoaded is
            // true and 0 otherwise.
            Animation a = new ExpandCollapseAnimation(otherFieldLayout, options);
            a.setDuration(400);
            otherFieldLayout.startAnimation(a);
            ViewCompat.animate(expandIcon).rotationBy(180).setDuration(400).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                }

                @Override
                public void onAnimationEnd(View view) {
                    expanding = false;
                    // QuoteHelper.hasLoaded records the expanded state; message 10001 reads it to
                    // start a freshly attached block collapsed, and
                    // SettingHelper.changeQuoteHideExpand records the toggle.
                    QuoteHelper.hasLoaded = !QuoteHelper.hasLoaded;
                    SettingHelper.changeQuoteHideExpand();
                }

                @Override
                public void onAnimationCancel(View view) {
                }
            }).start();
        }
    }

    /**
     * Holding value: nominal price times the quantity held.
     */
    private void updateTurnover() {
        // Runs only when both texts are digits once dots and commas are stripped, so placeholders
        // such as "- -" or a minus sign skip the update. For example nominal 12.50 and holding
        // 1,000 give 12500, shown as 12,500.
        if (nominalView != null && nominalView.getText() != null && holding != null && holding.getText() != null
                && TextUtils.isDigitsOnly(String.valueOf(nominalView.getText()).replace(".", "").replace(",", ""))
                && TextUtils.isDigitsOnly(String.valueOf(holding.getText()).replace(".", "").replace(",", ""))) {
            double tover;
            try {
                // Commas are removed before parsing; any parse failure shows 0 rather than keeping
                // the old value.
                tover = Double.valueOf(String.valueOf(nominalView.getText()).replace(",", ""))
                        * Double.valueOf(String.valueOf(holding.getText()).replace(",", ""));
            } catch (Exception ignore) {
                tover = 0D;
            }
            // The #,##0 pattern drops the fraction with half-even rounding, so 12.5 times 3 gives
            // 37.5 and shows 38.
            holding_value.setText(new DecimalFormat("#,##0").format(tover));
        }
    }

    /**
     * Set imbalance information with color coding.
     */
    private void setImbalanceText(TransTextView valueText, TransTextView priceText, String... extra) {
        // Defaults come from the shared casImbalSide and casImbalAmount fields, with null treated
        // as empty.
        String side = casImbalSide == null ? "" : casImbalSide;
        String amount = casImbalAmount == null ? "" : casImbalAmount;
        boolean flag = true;

        // Use provided values if available
        if (extra != null && extra.length > 0) {
            // Callers pass empty strings here to blank the row: side and amount both become empty,
            // so the label is cleared and the amount shows "- -".
            side = extra[0] == null ? "" : extra[0];
            if (extra.length > 1) {
                amount = extra[1] == null ? "" : extra[1];
            }
        }

        // Only sides N, B and S clear flag and produce a label; any other side leaves the label
        // empty and forces the amount to "- -".
        if ("N".equals(side)) {
            valueText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_n));
            flag = false;
        } else if ("B".equals(side)) {
            valueText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_b));
            flag = false;
        } else if ("S".equals(side)) {
            valueText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_s));
            flag = false;
        } else {
            valueText.setText("");
        }

        // The color is chosen from the side even when it is empty, and both views share it.
        int color = QuoteHelper.getBuySellColor(side);

        valueText.setTextColor(color);
        priceText.setTextColor(color);

        // Example: side B with amount 1,200 shows the B label and 1,200; side B with an empty
        // amount shows the label and "- -".
        if (TextUtils.isEmpty(amount) || flag) {
            priceText.setText("- -");
        } else {
            priceText.setText(amount);
        }

    }

    /**
     * Clear the previous quote's data from all views and restore default visibility.
     */
    private void resetViews() {
        // Runs for message 101; restores the plain close label that the IPO branch of message
        // 10030 may have replaced.
        if (closeLabel != null) {
            closeLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short));
        }
        if (tipsPre != null && tipsPre.getVisibility() == View.VISIBLE) {
            tipsPre.setVisibility(View.GONE);
        }

        // Clears the fallback values, warrant suffixes and hEventValue so nothing from the
        // previous code is used before new fields arrive.
        dcmDecimals = hEventValue = unnominalDecimals = dtdcDecimals = nominalDecimals = warrantSuffixB = warrantSuffixA = "";
        // -1.0 marks both warrant values as not received, which disables the red highlight until
        // both arrive again.
        warrantValueB = warrantValueA = -1.0;
        vcmFlag = false;
        // Hides arrows, tags and optional rows; applyQuoteUpdate and the portfolio reply show them
        // again when their data arrives.
        View[] order = {arrowView, underlyingArrow, dtdcArrow, dcmArrow, adrArrow, suspendTag, vcmTag, posTag, casTag,
                cornerstoneTag, reminderTag, monthHighLayout, underlyingLayout, onHandLayout};
        for (View view : order) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        if (inlineChart != null)
            inlineChart.reset();

        // Every text view that shows per-code data is emptied; null entries are skipped because
        // field-block views exist only for some blocks.
        TransTextView[] tv = {suspendTag, reminderTag, cornerstoneTag, nominalView, changeView, changePercentView, high,
                low, openView, close, bid, ask, holding, holding_value, turnover, volume, noofTr, boardlot, spread,
                admission, currencyView, peRatio, yieldView, estPeRatio, estYield, nbv, dps, dpsYield, nav, prem,
                monthHigh, monthLow, week52High, week52Low, fluc, oneShare, marketCap, shortSell, extraValueView,
                lastTradingDay, expiry, wcRow6, wcLeft7, wcRow7, wcRow8, outstandingQty, outstandingPercent,
                entitlement, tradingDays, sma10, sma20, sma50, rsi14, shortSellRatio, inRange, range, sma250, expiryDay,
                rsi9, shortSellText, casRefPriceView, casLimitPriceView, casImbalInfoView, casImbalAmountView};
        for (TransTextView view : tv) {
            if (view != null) {
                view.setText("");
            }
        }
        // relatedViews itself is not null-checked, so initViews must have run.
        for (TextView view : relatedViews) {
            if (view != null) {
                view.setText("");
            }
        }
        if (dtdcCurrency != null) dtdcCurrency.setText("");
        if (dcmCurrency != null) dcmCurrency.setText("");
        // The price returns to the neutral color until a key 40 change restyles it.
        nominalView.setTextColor(dataColor);
        // Removing all children drops the position row and any POS, CAS or interval content that
        // fillIntervals placed in the top and bottom layouts.
        LinearLayout[] large = {monthHighLayout, topLayout, bottomLayout};
        for (LinearLayout layout : large) {
            if (layout != null) {
                layout.removeAllViews();
            }
        }

        // Un-highlights the red warrant value and forgets it, so the next warrant starts without a
        // highlight.
        if (highlightedView != null) {
            highlightedView.setTextColor(dataColor);
            highlightedView = null;
        }
        // Clearing these flags keeps the POS and CAS panels from showing for the new code until
        // its own 525 and 435 values arrive.
        casFlag = null;
        posFlag = null;
        posDataReceived = false;
        vcmActive = false;

        // Reset text labels to defaults
        AppJumpUtil.setTextWithColor(highLabel, StringRes2.com_talrotia_fid_high_short, dataTextColor);
        AppJumpUtil.setTextWithColor(lowLabel, StringRes2.com_talrotia_fid_low_short, dataTextColor);

        // Each helper panel drops its data; the checks matter because some helpers, such as
        // aiStockHelper, exist only for some codes.
        if (capitalFlowPanel != null) capitalFlowPanel.reset();
        if (smallChart != null) smallChart.clear();
        if (brokerPanel != null) brokerPanel.clearData();
        if (southboundPanel != null) southboundPanel.clearData();
        if (capFlowTrendView != null) capFlowTrendView.reset();
        if (eventPanel != null) eventPanel.clearEvents();
        if (top5Panel != null) top5Panel.clear();
        if (aiStockHelper != null) aiStockHelper.reset();
        // Shows the top panel again if scrolling had hidden it, matching the scroll to the top
        // done after this call.
        if (!headerVisible) {
            headerVisible = true;
            RevampUtils.setTopPanelState(0, true);
        }
        // The IPO branch may have hidden these three views; they are shown again here.
        changeView.setVisibility(View.VISIBLE);
        changePercentView.setVisibility(View.VISIBLE);
        closeLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Builds and sends every subscription for the current code. prepareRequestFields must run
     * first because it resets codes, fieldList and extraCodes; the type-specific fields and extra
     * codes are appended afterwards.
     */
    private void requestQuotes() {
        prepareRequestFields();

        // Add type-specific fields
        if (quoteType == 0) {
            // hasSsRatio and isWarrant were set by the 10001 setup that calls this method, so the
            // arrays chosen here match the block being shown.
            if (hasSsRatio)
                Collections.addAll(fieldList, stockFieldIdsAlt);
            else
                Collections.addAll(fieldList, stockFieldIds);
            // The dtdc and dcm codes are subscribed with underlyingFieldIds and routed back in
            // handleQuoteStruct by code.
            if (hasDtdc) {
                extraCodes.add(dtdcUnderlyingCode);
            }
            if (hasDcm) {
                extraCodes.add(dcmUnderlyingCode);
            }
        } else {
            if (quoteType == 1)
                Collections.addAll(fieldList, isWarrant ? warrantFieldIdsAlt : warrantFieldIds);
            else
                Collections.addAll(fieldList, etfFieldIds);
            // A non-US underlying is added to extraCodes; a US underlying instead goes through
            // requestTimeData with mHandler and never enters extraCodes.
            if (!TextUtils.isEmpty(underlyingCode)) {
                if (MarketDataCache.isUsStock(underlyingCode)) {
                    // US underlyings are requested separately
                    RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_us_stock_name),
                            underlyingCode, mHandler, "", true);
                } else
                    extraCodes.add(underlyingCode);
            }
        }

        // Send quote requests
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
        // All extra codes share underlyingFieldIds; with no extra codes the list is sent empty.
        RequestCommand.sendQuoteListsTcp(extraCodes, extraFieldList, commandType);
        // The aoi code is subscribed for every quote type, independent of the main and extra
        // lists.
        RequestCommand.sendQuoteTcp(aoiCode, aoiFieldList, commandType);
        // Portfolio and AI data use their own channels; the portfolio reply comes back through
        // mHandler rather than handleQuoteStruct.
        requestPortfolio();
        if (aiStockHelper != null) {
            aiStockHelper.requestData();
        }

        // Underlying asset name request (hasSsRatio)
        if (hasSsRatio) {
            requestUnderlyingAsset();
        }
        // Alerts already loaded in PriceAlertHelper are shown at once, with add set to false.
        if (PriceAlertHelper.alertMap != null && PriceAlertHelper.alertMap.size() != 0) {
            priceAlertBar.showAlert(PriceAlertHelper.alertMap, false);
        }
        if (capitalFlowPanel != null) {
            capitalFlowPanel.requestData();
        }

        if (smallChart != null) {
            smallChart.requestChart(quoteCode, System.currentTimeMillis());
        }
        // The broker refresh waits for a posted layout pass plus 1000 ms and then runs only if the
        // panel is on screen, so an off-screen panel is not refreshed.
        if (brokerPanel != null) {
            View panel = brokerPanel.panelLayout;
            if (panel != null)
                panel.post(new Runnable() {
                    @Override
                    public void run() {
                        // The panel is checked again inside the posted task because the page may
                        // have changed during the wait.
                        if (brokerPanel != null && brokerPanel.panelLayout != null)
                            brokerPanel.panelLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (BrokerUtils.isViewVisible(AppJumpUtil.currentActivity, brokerPanel.panelLayout))
                                        brokerPanel.refreshAll();
                                }
                            }, 1000);
                    }

                });
        }
        if (southboundPanel != null) {
            southboundPanel.requestLatestHolding(quoteCode);
        }

        // News and the top-five panel load their own data for the code they were created with.
        if (newsBar != null)
            newsBar.requestRelatedNews();
        // Loads the capital flow trend for the current code with 1 as the second argument.
        if (capFlowTrendView != null)
            capFlowTrendView.load(quoteCode, 1);
        if (top5Panel != null)
            top5Panel.requestData();
    }

    /**
     * Merges stateMap and then the header icon map into a new map, so on a duplicate key the
     * header value wins; either source may be absent.
     */
    private Map buildValueMap() {
        Map dataMap = new HashMap();
        if (this.stateMap != null)
            dataMap.putAll(this.stateMap);
        if (this.headerSection != null)
            dataMap.putAll(this.headerSection.getIconMap());
        return dataMap;
    }

    /**
     * Fetches the underlying asset name for hasSsRatio codes from the configured URL with the code
     * appended. The reply is a list whose third and fourth entries are comma-separated field ids
     * and values; they are zipped into a map, skipping empty values, so ids "245,246,247" with
     * values "A,,C" give {245=A, 247=C}.
     */
    private void requestUnderlyingAsset() {
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_underlying_asset_url) + quoteCode;
        RequestCommand.requestWithData(new Response.Listener<List<String>>() {

            @Override
            public void onResponse(List<String> response) {
                // Replies with fewer than four entries are ignored.
                if (response != null && response.size() > 3) {
                    try {
                        String[] fieldIds = StringUtil.splitCsv(response.get(2));
                        String[] values = StringUtil.splitCsv(response.get(3));
                        Map map = new HashMap();
                        // Mismatched counts return without posting, leaving the previous name and
                        // layout as they are.
                        if (fieldIds.length != values.length) {
                            return;
                        }
                        for (int i = 0; i < values.length; i++) {
                            if (!TextUtils.isEmpty(values[i])) {
                                map.put(fieldIds[i], values[i]);
                            }
                        }
                        // The name is picked from keys 245, 246 and 247 by
                        // AppJumpUtil.pickLocalizedText; message 109 then applies it on the
                        // handler, where views are touched.
                        underlyingAssetName = AppJumpUtil.pickLocalizedText(map.get("245"), map.get("246"), map.get("247"));
                        mHandler.sendEmptyMessage(109);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new AppJumpUtil.RefreshErrorListener(), url, null);
    }

    /**
     * Prepare request fields for all request types
     */
    private void prepareRequestFields() {
        // Primary quote request setup
        codes.clear();
        // The main subscription always holds exactly one code, the current quoteCode.
        codes.add(quoteCode);
        fieldList.clear();
        // fieldList starts from allFieldIds; requestQuotes appends the type-specific ids
        // afterwards.
        fieldList.addAll(Arrays.asList(allFieldIds));

        // Unrequest stale extra request
        if (extraCodes.size() > 0) {
            // Sent with the old list before clearing, the same call removeRequest makes to drop
            // the main subscription.
            RequestCommand.sendQuoteLists(extraCodes, extraFieldList);
            extraCodes.clear();
        }
        extraFieldList.clear();
        extraFieldList.addAll(Arrays.asList(underlyingFieldIds));
        aoiFieldList.clear();
        // Only field 37 is requested for the aoi code.
        aoiFieldList.add("37");
        // Resubscribe capital flow data
        ArrayList capFlowCodes = new ArrayList();
        capFlowCodes.add("Cap_flow_RT");
        // Registers the Cap_flow_RT field for the main codes through AppJumpUtil.mapCodeFields,
        // the same call handleQuoteStruct makes to register the chart's I5 field.
        AppJumpUtil.mapCodeFields(capFlowCodes, false, codes);
    }

    /**
     * Wires the three header icons to the popup listener, creates the header panel and starts
     * observing icon data. It runs at the end of initViews, so every view it looks up is already
     * inflated.
     */
    private void initEventsAndObservers(View mainView) {
        overlayPositionView = mainView.findViewById(ViewIds.overlay_position_view);
        View eventIcon = mainView.findViewById(ViewIds.event_ly);
        if (eventIcon != null) {
            eventIcon.setOnClickListener(iconClickListener);
        }
        View typeIcon = mainView.findViewById(ViewIds.type_icons_layout);
        if (typeIcon != null) {
            typeIcon.setOnClickListener(iconClickListener);
        }
        View accessIcon = mainView.findViewById(ViewIds.access_iv);
        if (accessIcon != null) {
            accessIcon.setOnClickListener(iconClickListener);
        }

        // Create header section helper
        headerSection = new QuoteHeaderPanel(mainView);

        // Binds icon data that arrived before this view existed, for example while an earlier view
        // of this fragment was alive.
        if (extraValues != null) {
            headerSection.bindAccessIcons(extraValues, quoteType);
        }

        // Observing with the view lifecycle owner stops delivery once the view is destroyed, so
        // the observer does not touch a detached header.
        LiveDataBus.getInstance().with(LiveDataBusKeys.quoteCodeTypeCheckKey).observe(getViewLifecycleOwner(), quoteCodeObserver);
    }

    /**
     * The flag is true on the stock path: it hides the admission row, shows the one-share row and
     * binds oneShare plus the odd-lot entry; false shows the admission row and binds it. initViews
     * calls it with quoteType == 0 and message 10001 calls it again whenever it swaps blocks.
     */
    private void setWarrantVisibility(boolean warrantFlagValue) {
        mainView.findViewById(ViewIds.warrcbbc_admission_t).setVisibility(warrantFlagValue ? View.GONE : View.VISIBLE);
        mainView.findViewById(ViewIds.warrcbbc_admission).setVisibility(warrantFlagValue ? View.GONE : View.VISIBLE);
        mainView.findViewById(ViewIds.stock_one_shr_layout).setVisibility(warrantFlagValue ? View.VISIBLE : View.GONE);
        if (warrantFlagValue) {
            oneShare = mainView.findViewById(ViewIds.one_shr);
            QuoteHelper.setupOddLotEntry(this, mainView);
        } else {
            admission = mainView.findViewById(ViewIds.warrcbbc_admission);
        }
    }

    /**
     * Binds every fixed view and builds the helper panels. casView and posView must already be
     * inflated, as onCreateView does before calling this, and the related_stub ViewStub is
     * inflated here, which can happen only once per inflated layout.
     */
    private void initViews(View mainView) {
        // Read themed data text colors and bid/ask backgrounds from attributes
        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_data_text,
                AttrRes.com_talrotia_quote_data,
                AttrRes.com_talrotia_quote_buy_btn,
                AttrRes.com_talrotia_quote_sell_btn
        });
        // Index 0 is the label color and index 1 the value color, both defaulting to black;
        // indexes 2 and 3 are the buy and sell backgrounds.
        dataTextColor = typedArray.getColor(0, Color.BLACK);
        dataColor = typedArray.getColor(1, Color.BLACK);
        Drawable buyDrawable = typedArray.getDrawable(2);
        Drawable sellDrawable = typedArray.getDrawable(3);
        // The TypedArray is recycled right after the four values are read.
        typedArray.recycle();

        capFlowTrendView = new CapFlowTrendView(mainView, true);

        code108 = new String[]{"9", "19", "45", "40", "92", "104", "velbenix_participant_codes"};

        scrollView = mainView.findViewById(ViewIds.scrollView);
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {

            @Override
            public void onScroll(int scrollY) {
                // Hides the top panel once the scroll passes itemSizePx and shows it again within
                // 0 to itemSizePx. With itemSizePx 100: visible at 50 stays visible, 150 hides it,
                // returning to 80 shows it, and a negative scroll while hidden changes nothing.
                if ((scrollY < 0 || scrollY > RevampUtils.itemSizePx) || headerVisible) {
                    if (scrollY > RevampUtils.itemSizePx && headerVisible) {
                        headerVisible = false;
                        RevampUtils.setTopPanelState(0, false);
                    }
                } else {
                    headerVisible = true;
                    RevampUtils.setTopPanelState(0, true);
                }
            }

        });
        scrollView.setOnScrollStatusListener(new MyScrollView.OnScrollStatusListener() {

            @Override
            public void onScrollStart() {
                // Scroll start and stop are forwarded to onScrollStart and onScrollEnd, which
                // pause and resume the broker and southbound panels.
                StockQuoteFragment.this.onScrollStart();
            }

            @Override
            public void onScrollStop() {
                StockQuoteFragment.this.onScrollEnd();

            }

        });
        initPullToRefresh(mainView);
        // set scroll pull status
        if (swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }
        suspendTag = mainView.findViewById(ViewIds.suspend);
        vcmTag = mainView.findViewById(ViewIds.vcm);
        posTag = mainView.findViewById(ViewIds.pos);
        casTag = mainView.findViewById(ViewIds.cas);
        cornerstoneTag = mainView.findViewById(ViewIds.cornerstone);
        reminderTag = mainView.findViewById(ViewIds.reminder);
        currencyView = mainView.findViewById(ViewIds.mark_t);
        monthHighLayout = mainView.findViewById(ViewIds.month_high);
        nominalView = mainView.findViewById(ViewIds.nominal);
        changeView = mainView.findViewById(ViewIds.change);
        changePercentView = mainView.findViewById(ViewIds.changepre);
        arrowView = mainView.findViewById(ViewIds.arrow);
        high = mainView.findViewById(ViewIds.high);
        low = mainView.findViewById(ViewIds.low);
        highLabel = mainView.findViewById(ViewIds.high_text);
        lowLabel = mainView.findViewById(ViewIds.low_text);
        openView = mainView.findViewById(ViewIds.open);
        close = mainView.findViewById(ViewIds.close);
        closeLabel = mainView.findViewById(ViewIds.close_text);
        bid = mainView.findViewById(ViewIds.bid);
        ask = mainView.findViewById(ViewIds.ask);

        bidLabel = mainView.findViewById(ViewIds.bid_text);
        askLabel = mainView.findViewById(ViewIds.ask_text);
        // Bid and ask labels use a scaled size of 15 and their values 18.
        AppJumpUtil.setScaledTextSize(bidLabel, 15.0F);
        AppJumpUtil.setScaledTextSize(askLabel, 15.0F);
        AppJumpUtil.setScaledTextSize(bid, 18.0F);
        AppJumpUtil.setScaledTextSize(ask, 18.0F);

        onHandLayout = mainView.findViewById(ViewIds.onHand_ll);
        holding = mainView.findViewById(ViewIds.holding);
        holding_value = mainView.findViewById(ViewIds.holding_value);
        turnover = mainView.findViewById(ViewIds.turnover);
        volume = mainView.findViewById(ViewIds.volume);
        noofTr = mainView.findViewById(ViewIds.noofTr);
        boardlot = mainView.findViewById(ViewIds.boardlot);
        spread = mainView.findViewById(ViewIds.spread);
        otherFieldLayout = mainView.findViewById(ViewIds.other_field);
        expandIcon = mainView.findViewById(ViewIds.expand);
        AppJumpUtil.setViewSize(expandIcon, 26, 16);
        // Padding is 3 times density times the app scale factor, so density 2 with scale 1 gives 6
        // pixels on each side.
        int padding = (int) (AppJumpUtil.density * 3.0F * AppJumpUtil.getScaleFactor());
        expandIcon.setPadding(padding, padding, padding, padding);
        mainView.findViewById(ViewIds.expand_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickHideExpand");
                // Passes 1 when the block is expanded and 0 otherwise to the expand animation.
                triggerExpand(QuoteHelper.hasLoaded ? 1 : 0);
            }
        });

        bottomLayout = mainView.findViewById(ViewIds.bottom_ll);
        ViewStub commonStubView = mainView.findViewById(ViewIds.related_stub);
        // After inflate the stub is gone from the hierarchy, so initViews cannot run twice on the
        // same mainView.
        View childView = commonStubView.inflate();

        extraDivider = childView.findViewById(ViewIds.extra_divider);
        ahSeparator = childView.findViewById(ViewIds.ah_separator);
        dtdcSeparator = childView.findViewById(ViewIds.dtdc_separator);
        dcmSeparator = childView.findViewById(ViewIds.dcm_separator);

        dtdcLayout = childView.findViewById(ViewIds.dtdc_ll);
        dcmLayout = childView.findViewById(ViewIds.dcm_ll);
        adrLayout = childView.findViewById(ViewIds.adr_ll);
        underlyingLayout = childView.findViewById(ViewIds.underly_ll);
        underlyingAssetLayout = childView.findViewById(ViewIds.underly_asset_ll);
        underlyingAssetNameView = childView.findViewById(ViewIds.underly_asset_name);
        // Under isFlagO an AhQuoteFragment for the code becomes the child; _refresh and message
        // 106 forward work to it.
        if (AppJumpUtil.isFlagO()) {
            RefreshContentFragment fragment = child = RevampUtils.setQuoteCodeArgument(new AhQuoteFragment(), quoteCode);
            AppJumpUtil.replaceChildFragment(this, ViewIds.ah_ly, fragment);
        }
        // ADR views
        adrCode = childView.findViewById(ViewIds.adr_code);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(adrCode, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Auto-size shrinks the text uniformly between 1 and 16 in steps of 1 so long values fit
        // the row.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(adrCode, 1, 16, 1, 1);
        adrNominal = childView.findViewById(ViewIds.adr_nominal);
        adrArrow = childView.findViewById(ViewIds.adr_img);
        adrChange = childView.findViewById(ViewIds.adr_chg);

        // DTDC views
        dtdcCode = childView.findViewById(ViewIds.dtdc_code);
        dtdcCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickUnderlying");
                // Opens the dtdc related code's own quote page; the dcm listener below does the
                // same for its code.
                RevampUtils.openQuote(dtdcUnderlyingCode, true);
            }
        });

        dtdcCurrency = childView.findViewById(ViewIds.dtdc_currency);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dtdcCurrency, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dtdcCurrency, 1, 16, 1, 1);
        dtdcNominal = childView.findViewById(ViewIds.dtdc_nominal);
        dtdcArrow = childView.findViewById(ViewIds.dtdc_img);
        dtdcChange = childView.findViewById(ViewIds.dtdc_chg);
        dtdcPremLayout = childView.findViewById(ViewIds.dtdc_prem_ll);
        dtdcPremType = childView.findViewById(ViewIds.dtdc_prem_type);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dtdcPremType, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dtdcPremType, 1, 16, 1, 1);
        dtdcPrem = childView.findViewById(ViewIds.dtdc_prem);

        // DCM views
        dcmCode = childView.findViewById(ViewIds.dcm_code);
        dcmCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickUnderlying");
                RevampUtils.openQuote(dcmUnderlyingCode, true);
            }
        });

        dcmCurrency = childView.findViewById(ViewIds.dcm_currency);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dcmCurrency, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dcmCurrency, 1, 16, 1, 1);
        dcmNominal = childView.findViewById(ViewIds.dcm_nominal);
        dcmPremLayout = childView.findViewById(ViewIds.dcm_prem_ll);
        dcmPremType = childView.findViewById(ViewIds.dcm_prem_type);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dcmPremType, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dcmPremType, 1, 16, 1, 1);
        dcmPrem = childView.findViewById(ViewIds.dcm_prem);
        dcmArrow = childView.findViewById(ViewIds.dcm_img);
        dcmChange = childView.findViewById(ViewIds.dcm_chg);

        // Underlying views
        underlyingCodeView = childView.findViewById(ViewIds.underly_code);
        childView.findViewById(ViewIds.underly_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only numeric codes and US stocks open a quote page; any other underlying code
                // ignores the tap.
                if (!TextUtils.isEmpty(underlyingCode)
                        && (underlyingCode.matches("[0-9]+") || MarketDataCache.isUsStock(underlyingCode))) {
                    AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickUnderlying");
                    RevampUtils.openQuote(underlyingCode, true);
                }
            }
        });

        underlyingName = childView.findViewById(ViewIds.underly_name);
        underlyingNominal = childView.findViewById(ViewIds.underly_nominal);
        underlyingChange = childView.findViewById(ViewIds.underly_chg);
        underlyingArrow = childView.findViewById(ViewIds.underly_img);

        TextView[] dynamicViews = {
                dtdcCode,
                dcmCode,
                dtdcNominal,
                adrNominal,
                dcmNominal,
                underlyingNominal,
                dtdcChange,
                adrChange,
                dcmChange,
                dtdcPrem,
                dcmPrem,
                underlyingChange,
                underlyingName
        };
        relatedViews = dynamicViews;
        for (TextView tv : dynamicViews) {
            if (tv != null) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 1, 16, 1, 1);
            }
        }

        // The turnover row opens sub tab 2, at page 5 for codes where MarketDataCache.isFavourite
        // is true and at page 3 otherwise.
        AppJumpUtil.setViewSize(mainView.findViewById(ViewIds.turnover_icon), 15, 15);
        mainView.findViewById(ViewIds.turnover_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerFragment != null) {
                    AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickTurnover");
                    containerFragment.openSubTab(2, MarketDataCache.isFavourite(quoteCode) ? 5 : 3);
                }
            }
        });
        mainView.findViewById(ViewIds.broker_main_ll).setVisibility(View.VISIBLE);
        brokerHeadLayout = mainView.findViewById(ViewIds.broker_head_ll);
        brokerArrow = mainView.findViewById(ViewIds.broker_arrow);
        // The broker header listener is empty, so taps on it do nothing.
        brokerHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bidLayout = mainView.findViewById(ViewIds.bid_ll);
        askLayout = mainView.findViewById(ViewIds.ask_ll);
        // Without isFlagO the bid and ask blocks get the themed buy and sell backgrounds and open
        // a trade order at the shown price; with isFlagO they get arrows and open screen 95
        // instead.
        if (!AppJumpUtil.isFlagO()) {
            AppJumpUtil.setBackgroundSafe(bidLayout, buyDrawable);
            AppJumpUtil.setBackgroundSafe(askLayout, sellDrawable);
            bidLabel.setTextColor(dataColor);
            askLabel.setTextColor(dataColor);
            bid.setTextColor(dataColor);
            ask.setTextColor(dataColor);
            // Click handlers for bid/ask (opens trade order)
            bidLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price is parsed from the displayed bid text; the ask listener does the
                    // same with the ask text and side S.
                    AppJumpUtil.openTradeOrder(1, "B", quoteCode, StringUtil.parseDoubleSafe(bid.getText()));
                }
            });

            askLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppJumpUtil.openTradeOrder(1, "S", quoteCode, StringUtil.parseDoubleSafe(ask.getText()));
                }
            });

        } else {
            bidLayout.setGravity(Gravity.CENTER_VERTICAL);
            askLayout.setGravity(Gravity.CENTER_VERTICAL);
            ImageView bid_arrow = mainView.findViewById(ViewIds.bid_arrow);
            ImageView ask_arrow = mainView.findViewById(ViewIds.ask_arrow);
            AppJumpUtil.setViewSize(bid_arrow, 9, 10);
            AppJumpUtil.setViewSize(ask_arrow, 9, 10);
            bid_arrow.setVisibility(View.VISIBLE);
            ask_arrow.setVisibility(View.VISIBLE);
            // Click handlers for bid/ask
            View.OnClickListener bidAskClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing until a push device token exists.
                    if (TextUtils.isEmpty(PushNotificationHelper.deviceToken))
                        return;
                    // The logged event name ends with _ClickBid or _ClickAsk depending on which
                    // layout was tapped.
                    AppJumpUtil.logEvent("Click", RevampUtils.versionTag + "Quote_Quote" + (v.getId() == ViewIds.bid_ll ? "_ClickBid" : "_ClickAsk"));
                    Bundle bundle = new Bundle();
                    bundle.putString("key_quote_code", quoteCode);
                    RevampUtils.startMainActivity(95, bundle);
                }
            };

            bidLayout.setOnClickListener(bidAskClick);
            askLayout.setOnClickListener(bidAskClick);
        }

        topLayout = mainView.findViewById(ViewIds.top_ll);

        // casView and posView are detached layouts from onCreateView; their inner views are bound
        // once here, and each panel is attached to topLayout only when POS or CAS data calls for
        // it.
        casRefPriceView = casView.findViewById(ViewIds.cas_ref_price);
        casLimitPriceView = casView.findViewById(ViewIds.cas_limit_price);
        casImbalInfoView = casView.findViewById(ViewIds.cas_imbal_info);
        casImbalAmountView = casView.findViewById(ViewIds.cas_imbal_amount);

        posRefPriceView = posView.findViewById(ViewIds.pos_ref_price);
        posLimitPriceView = posView.findViewById(ViewIds.pos_limit_price);
        posImbalInfoView = posView.findViewById(ViewIds.pos_imbal_info);
        posImbalAmountView = posView.findViewById(ViewIds.pos_imbal_amount);
        posLimitPriceBidView = posView.findViewById(ViewIds.pos_limit_price_bid);
        posLimitPriceAskView = posView.findViewById(ViewIds.pos_limit_price_ask);
        posLimitPriceLayout = posView.findViewById(ViewIds.pos_limit_price_layout);
        posLimitPriceBidAskLayout = posView.findViewById(ViewIds.pos_limit_price_bid_ask_layout);

        timeLayout = mainView.findViewById(ViewIds.time_ll);
        timeLayout.setVisibility(View.GONE);

        // The support tip is shown only when isFlagO is false.
        if (!AppJumpUtil.isFlagO()) {
            TransTextView tipsHkex = mainView.findViewById(ViewIds.tips_hkex);
            tipsHkex.setVisibility(View.VISIBLE);
            tipsHkex.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_support));
        }
        tipsPre = mainView.findViewById(ViewIds.tips_pre);
        // Starts with the stock-path visibility when quoteType is 0; message 10001 sets it again
        // for each block.
        setWarrantVisibility(quoteType == 0);

        // Width 0 with the chart's default height; the chart is drawn as the view's background
        // rather than as a child view.
        AppJumpUtil.setViewSize(inlineChartView = childView.findViewById(ViewIds.warrant_inline_chart), 0, InlineWarrantChart.DEFAULT_HEIGHT);
        inlineChart = new InlineWarrantChart();
        inlineChart.setAutoPercent(false);
        AppJumpUtil.setBackgroundSafe(inlineChartView, inlineChart);

        eventPanel = new EventNoticePanel(mainView, new EventNoticePanel.EventNoticeListener() {
            @Override
            public void onBarClick() {
                // A bar tap forwards a click to the container's dividend tab, when both exist.
                if (containerFragment != null && containerFragment.dividendTabLayout != null) {
                    containerFragment.dividendTabLayout.performClick();
                }
            }

            @Override
            public void onEventsShown(boolean shown) {
                // Mirrors newsVisibilityListener: the AI line shows when either the news line or
                // the events are visible.
                boolean isShow = newsBar != null && newsBar.newsLine != null
                        && newsBar.newsLine.getVisibility() == View.VISIBLE;
                if (aiStockHelper != null)
                    aiStockHelper.setLineState(isShow || shown);
            }

            @Override
            public void onExpandClick() {
                if (containerFragment != null) {
                    containerFragment.openSubTab(5, 2);
                }
            }
        });

        newsBar = new QuoteNewsBar(quoteCode, mainView, newsVisibilityListener);

        StockQuoteFragment fragment = this;
        // Top5Panel calls back into onTransChartClick through the captured fragment.
        top5Panel = new Top5Panel(quoteCode, mainView, () -> fragment.onTransChartClick(), new boolean[0]);

        // The AI helper reports results through onAiResult, which stores them in stateMap for the
        // popup.
        if (AiStockHelper.isAiStock(quoteCode))
            aiStockHelper = new AiDrStockHelper(quoteCode, mainView, result -> fragment.onAiResult(result));
        RevampUtils.adjustQuoteBottomBlank(mainView);

        // Runs last so the header icons and observer see a fully bound view.
        initEventsAndObservers(mainView);
    }

    /**
     * Opens sub tab 2 at page 4 for isFavourite codes and page 2 otherwise, only when a container
     * exists.
     */
    private void onTransChartClick() {
        if (containerFragment != null) {
            AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickTransChart");
            containerFragment.openSubTab(2, MarketDataCache.isFavourite(quoteCode) ? 4 : 2);
        }
    }

    /**
     * Stores the AI result as the AI tag and refreshes an open popup; stateMap exists only after
     * the 10001 setup.
     */
    private void onAiResult(String result) {
        stateMap.put("AI", result);
        refreshPopup();
    }

    /**
     * Asks the trade API for this code's holding, skipped under isFlagO or when no API is set. The
     * code passes through StringUtil.padLeftZeros with width 5, and mHandler is given for the
     * reply, which _refreshUI handles as APIConstants.REFRESH_ONHAND.
     */
    private void requestPortfolio() {
        if (!AppJumpUtil.isFlagO()) {
            TradeAPIInterface tradeApi = AppJumpUtil.tradeApi;
            if (tradeApi != null) {
                tradeApi.sendAPIPortfolioHolding(this.mHandler, StringUtil.padLeftZeros(quoteCode, 5), "");
            }
        }
    }

    /**
     * The aoi turnover is stored as a Long under aoiturnover; nothing else is read from the aoi
     * code.
     */
    private void mapAoiFields(Map map, Map outMap) {
        if (map.containsKey("37"))
            outMap.put("aoiturnover", StringUtil.toLongOrNull(map.get("37")));
    }

    /**
     * Formats dcm fields under dcm_ keys so they cannot overwrite the main code's keys in the
     * shared output map. Key 49 goes to dcmDecimals instead of the map, as the fallback for an
     * empty dcm nominal.
     */
    private void mapDcmFields(Map map, Map outMap) {
        if (map.containsKey("85")) outMap.put("dcm_currency", QuoteHelper.getMapString(map, "85"));
        if (map.containsKey("34")) outMap.put("dcm_nominal", StringUtil.formatPrice(map.get("34"), 3));
        if (map.containsKey("49"))
            dcmDecimals = StringUtil.formatPrice(map.get("49"), 3);
        if (map.containsKey("40")) outMap.put("dcm_chg", StringUtil.formatDecimal(map.get("40"), 3, true));
        if (map.containsKey("36")) outMap.put("dcm_chgpre", StringUtil.formatPercent(map.get("36"), 2, true));
        if (map.containsKey("559")) outMap.put("dcm_prem", StringUtil.formatPercentWrapped(map.get("559"), 2, true, false));

    }

    /**
     * Same layout as mapDcmFields with dtdc_ keys and dtdcDecimals.
     */
    private void mapDtdcFields(Map map, Map outMap) {
        if (map.containsKey("85")) outMap.put("dtdc_currency", QuoteHelper.getMapString(map, "85"));
        if (map.containsKey("34")) outMap.put("dtdc_nominal", StringUtil.formatPrice(map.get("34"), 3));
        if (map.containsKey("49"))
            dtdcDecimals = StringUtil.formatPrice(map.get("49"), 3);
        if (map.containsKey("40")) outMap.put("dtdc_chg", StringUtil.formatDecimal(map.get("40"), 3, true));
        if (map.containsKey("36")) outMap.put("dtdc_chgpre", StringUtil.formatPercent(map.get("36"), 2, true));
        if (map.containsKey("559")) outMap.put("dtdc_prem", StringUtil.formatPercentWrapped(map.get("559"), 2, true, false));

    }

    /**
     * Converts the main code's raw fields into display strings in outMap under the same field ids.
     * Keys are written only when present in this push, so absent keys leave earlier values on
     * screen. Some values are also kept in fields for cross-field use later. An exception stops
     * the rest of this push's mapping but keeps what was already written.
     */
    private void mapQuoteFields(Map map, Map outMap) {
        try {
            // Helper panels copy their own keys first.
            if (eventPanel != null) eventPanel.copyEventValues(map, outMap);
            if (capitalFlowPanel != null) capitalFlowPanel.collectTurnover(map, outMap);
            if (brokerPanel != null) brokerPanel.onTagsChanged(map, outMap);
            if (capFlowTrendView != null) capFlowTrendView.fillRealTimeData(map, outMap);
            if (smallChart != null) smallChart.mapFields(map, outMap);
            // The raw 217 value is remembered for IPO date resolution in applyQuoteUpdate.
            if (map.containsKey("217")) outMap.put("217", hEventValue = QuoteHelper.getMapValue(map, "217"));
            if (map.containsKey("223")) outMap.put("223", QuoteHelper.getMapValue(map, "223"));
            if (map.containsKey("286")) outMap.put("286", QuoteHelper.getMapValue(map, "286"));
            if (map.containsKey("546")) outMap.put("546", QuoteHelper.getMapValue(map, "546"));
            if (map.containsKey("85")) {
                // An empty currency stays empty; otherwise a space is appended, so "X" becomes "X
                // ".
                if (!TextUtils.isEmpty(currencyPrefix = QuoteHelper.getMapString(map, "85"))) {
                    currencyPrefix = currencyPrefix + " ";
                }
                outMap.put("85", currencyPrefix);
            }
            if (map.containsKey("34")) outMap.put("34", StringUtil.formatPrice(map.get("34"), 3));
            if (map.containsKey("40")) outMap.put("40", StringUtil.formatDecimal(map.get("40"), 3, true));
            if (map.containsKey("36")) outMap.put("36", StringUtil.formatPercent(map.get("36"), 2, true));
            if (map.containsKey("41")) outMap.put("41", StringUtil.formatPrice(map.get("41"), 3));
            if (map.containsKey("42")) outMap.put("42", StringUtil.formatPrice(map.get("42"), 3));
            if (map.containsKey("54")) outMap.put("54", StringUtil.formatPrice(map.get("54"), 3));
            if (map.containsKey("49")) outMap.put("49", nominalDecimals = StringUtil.formatPrice(map.get("49"), 3));
            if (map.containsKey("9")) outMap.put("9", monthHighValue = StringUtil.formatPrice(map.get("9"), 3));
            if (map.containsKey("10")) outMap.put("10", monthLowValue = StringUtil.formatPrice(map.get("10"), 3));
            if (map.containsKey("11")) outMap.put("11", week52HighValue = StringUtil.formatPrice(map.get("11"), 3));
            if (map.containsKey("12")) outMap.put("12", week52LowValue = StringUtil.formatPrice(map.get("12"), 3));
            if (map.containsKey("53")) outMap.put("53", StringUtil.formatPrice(map.get("53"), 3));
            if (map.containsKey("52")) outMap.put("52", StringUtil.formatPrice(map.get("52"), 3));
            if (map.containsKey("37")) {
                // Null maps to empty text; otherwise the long value is formatted for the current
                // language with 2 decimals.
                outMap.put("37", map.get("37") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(map.get("37")), 2));
            }
            if (map.containsKey("38")) {
                outMap.put("38", StringUtil.formatCompact(StringUtil.toLongOrNull(map.get("38")), 2));
            }
            // Whole-day VWAP is turnover over volume with 3 decimals: 37 = 1,000,000 and 38 =
            // 200,000 give 5.000. It is skipped when either is missing or volume is 0.
            if (map.containsKey("38") && map.containsKey("37")) {
                Long turnoverValue = StringUtil.toLongOrNull(map.get("37"));
                Long volumeValue = StringUtil.toLongOrNull(map.get("38"));
                if (turnoverValue != null && volumeValue != null && volumeValue.longValue() != 0L) {
                    outMap.put("wholevwap", StringUtil.formatNumber(turnoverValue.longValue() / (volumeValue.longValue() * 1.0), 3, false));
                }
            }
            if (map.containsKey("39")) {
                outMap.put("39", map.get("39") == null ? "" : QuoteHelper.getMapValue(map, "39"));
            }
            if (map.containsKey("84")) {
                if (map.get("84") != null) {
                    // The raw value is kept as a Long for the admission calculation.
                    boardLotSize = (Long) map.get("84");
                }
                outMap.put("84", map.get("84") == null ? "" : QuoteHelper.getMapValue(map, "84"));
            }
            if (map.containsKey("86")) {
                String spreadText;
                if (map.get("86") != null) {
                    // A two-part value is swapped: "a|b" becomes formatted "b/a", so "0.010|0.020"
                    // gives "0.020/0.010"; a single part "a" gives "/a".
                    spreadText = QuoteHelper.getMapValue(map, "86").replace("|", "/");
                    String[] parts = spreadText.split("/");
                    if (parts.length == 2) {
                        spreadText = StringUtil.formatNumber(parts[1], 3, false) + "/" + StringUtil.formatNumber(parts[0], 3, false);
                    } else if (parts.length == 1) {
                        spreadText = "/" + StringUtil.formatNumber(parts[0], 3, false);
                    }
                } else {
                    spreadText = "";
                }
                outMap.put("86", spreadText);
            }
            // Stock-only fields; the else branch below handles the warrant and other non-zero
            // types.
            if (quoteType == 0) {
                if (map.containsKey("227")) outMap.put("227", QuoteHelper.getMapValue(map, "227"));
                if (map.containsKey("78")) {
                    // Raw values are also saved for the short-sell highlight check when 227
                    // arrives.
                    shortSellValue = map.get("78") == null ? "" : QuoteHelper.getMapValue(map, "78");
                    outMap.put("78", map.get("78") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(map.get("78")), 2));
                }
                if (map.containsKey("420")) {
                    shortSellRefValue = map.get("420") == null ? "" : QuoteHelper.getMapValue(map, "420");
                    outMap.put("420", map.get("420") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(map.get("420")), 2));
                }
                if (map.containsKey("18")) {
                    outMap.put("18", map.get("18") == null ? "" : StringUtil.formatByLanguage(StringUtil.toDoubleOrNull(map.get("18")), 2));
                }
                if (map.containsKey("418")) {
                    outMap.put("418", map.get("418") == null ? "" : StringUtil.formatNumber(map.get("418"), 3, false));
                }
                if (map.containsKey("419")) {
                    shortSellRatioValue = map.get("419") == null ? "" : QuoteHelper.getMapValue(map, "419");
                    outMap.put("419", map.get("419") == null ? "" : StringUtil.formatNumber(map.get("419"), 2, false) + "%");
                }
                if (map.containsKey("5")) outMap.put("5", map.get("5") == null ? "" : StringUtil.formatNumber(map.get("5"), 3, false));
                if (map.containsKey("6")) outMap.put("6", map.get("6") == null ? "" : StringUtil.formatNumber(map.get("6"), 3, false));
                if (map.containsKey("7")) outMap.put("7", map.get("7") == null ? "" : StringUtil.formatNumber(map.get("7"), 3, false));
                if (map.containsKey("8")) outMap.put("8", map.get("8") == null ? "" : StringUtil.formatNumber(map.get("8"), 3, false));
                if (map.containsKey("55")) {
                    outMap.put("55", map.get("55") == null ? "" : StringUtil.formatNumber(map.get("55"), 2, false) + "%");
                }
                if (map.containsKey("56")) {
                    outMap.put("56", map.get("56") == null ? "" : StringUtil.formatNumber(map.get("56"), 2, false) + "%");
                }
                if (map.containsKey("210")) {
                    // Same trailing-space rule as the key 85 currency.
                    if (!TextUtils.isEmpty(stockCurrencyPrefix = QuoteHelper.getMapValue(map, "210"))) {
                        stockCurrencyPrefix = stockCurrencyPrefix + " ";
                    }
                    outMap.put("210", stockCurrencyPrefix);
                }
                if (map.containsKey("142")) {
                    outMap.put("142", map.get("142") == null ? "" : StringUtil.formatNumber(map.get("142"), 3, false));
                }
                // The split matches the two stock field arrays: hasSsRatio codes request 289, 421
                // and 436, others 43, 57, 209, 44, 90 and 91.
                if (hasSsRatio) {
                    if (map.containsKey("289")) outMap.put("289", StringUtil.formatPrice(map.get("289"), 3));
                    if (map.containsKey("421")) {
                        outMap.put("421", map.get("421") == null ? "" : StringUtil.formatDecimal(map.get("421"), 2, true) + "%");
                    }
                    if (map.containsKey("436")) {
                        outMap.put("436", map.get("436") == null ? "" : StringUtil.formatNumber(map.get("436"), 2, false));
                    }
                } else {
                    if (map.containsKey("43")) {
                        outMap.put("43", map.get("43") == null ? "" : StringUtil.formatNumber(map.get("43"), 2, false));
                    }
                    if (map.containsKey("57")) {
                        outMap.put("57", map.get("57") == null ? "" : StringUtil.formatNumber(map.get("57"), 2, false));
                    }
                    if (map.containsKey("209")) outMap.put("209", StringUtil.formatPrice(map.get("209"), 3));
                    if (map.containsKey("44")) {
                        outMap.put("44", map.get("44") == null ? "" : StringUtil.formatNumber(map.get("44"), 3, false));
                    }
                    if (map.containsKey("91")) {
                        // Key 91 is wrapped in brackets with a percent sign.
                        outMap.put("91", map.get("91") == null ? "" : "(" + StringUtil.formatDecimal(map.get("91"), 2, true) + "%)");
                    }
                    if (map.containsKey("90")) outMap.put("90", StringUtil.formatPrice(map.get("90"), 3));
                }
            } else {
                if (map.containsKey("75")) {
                    outMap.put("75", map.get("75") == null ? "" : StringUtil.formatByLanguage((Long) map.get("75"), 2));
                }
                if (map.containsKey("76")) {
                    outMap.put("76", map.get("76") == null ? "" : StringUtil.formatNumber(map.get("76"), 2, false) + "%");
                }
                if (map.containsKey("22")) {
                    outMap.put("22", map.get("22") == null ? "" : StringUtil.formatNumber(map.get("22"), 0, false));
                }
                if (map.containsKey("80")) outMap.put("80", map.get("80") == null ? "" : QuoteHelper.getMapValue(map, "80"));
                if (map.containsKey("70")) outMap.put("70", map.get("70") == null ? "" : QuoteHelper.getMapValue(map, "70"));
                if (map.containsKey("21")) outMap.put("21", map.get("21") == null ? "" : QuoteHelper.getMapValue(map, "21"));
                if (map.containsKey("417")) {
                    outMap.put("417", map.get("417") == null ? "" : StringUtil.formatNumber(map.get("417"), 3, false));
                }
                if (map.containsKey("5")) outMap.put("5", map.get("5") == null ? "" : StringUtil.formatNumber(map.get("5"), 3, false));
                if (map.containsKey("6")) outMap.put("6", map.get("6") == null ? "" : StringUtil.formatNumber(map.get("6"), 3, false));
                if (map.containsKey("7")) outMap.put("7", map.get("7") == null ? "" : StringUtil.formatNumber(map.get("7"), 3, false));
                // Keys 499 and 501 are kept as Double values in both the fields and the map; a
                // null leaves the previous value, initially -1.0.
                if (isWarrant) {
                    if (map.containsKey("495")) outMap.put("495", StringUtil.formatNumber(map.get("495"), 3, false));
                    if (map.containsKey("494")) outMap.put("494", StringUtil.formatNumber(map.get("494"), 3, false));
                    if (map.containsKey("499")) {
                        if (map.get("499") != null) {
                            warrantValueA = (Double) map.get("499");
                        }
                        outMap.put("499", warrantValueA);
                    }
                    if (map.containsKey("500")) {
                        outMap.put("500", warrantSuffixA = StringUtil.formatPercent(map.get("500"), 2, false));
                    }
                    if (map.containsKey("501")) {
                        if (map.get("501") != null) {
                            warrantValueB = (Double) map.get("501");
                        }
                        outMap.put("501", warrantValueB);
                    }
                    if (map.containsKey("502")) {
                        outMap.put("502", warrantSuffixB = StringUtil.formatPercent(map.get("502"), 2, false));
                    }
                    if (map.containsKey("503")) {
                        // An exact 0.0 shows as "0"; any other value, including a non-Double, goes
                        // through formatPercentWrapped.
                        outMap.put("503",
                                (map.get("503") instanceof Double ? ((Double) map.get("503")).doubleValue() : -1.0)
                                        == 0.0 ? "0" : StringUtil.formatPercentWrapped(map.get("503"), 2, false, false));
                    }
                    if (map.containsKey("498")) outMap.put("498", StringUtil.formatPercentWrapped(map.get("498"), 2, false, false));
                    if (map.containsKey("504")) outMap.put("504", QuoteHelper.getMapValue(map, "504"));
                    if (map.containsKey("505")) outMap.put("505", StringUtil.formatNumber(map.get("505"), 3, false));
                } else {
                    if (map.containsKey("20")) {
                        outMap.put("20", map.get("20") == null ? "" : StringUtil.formatNumber(map.get("20"), 3, false));
                    }
                    if (map.containsKey("79")) {
                        outMap.put("79", map.get("79") == null ? "" : StringUtil.formatDecimal(map.get("79"), 2, true) + "%");
                    }
                    // Type 1 maps 64, 200, 66 and 68; the other non-zero types map 28, 203, 202,
                    // 67 and 234.
                    if (quoteType == 1) {
                        if (map.containsKey("64")) {
                            outMap.put("64", map.get("64") == null ? "" : StringUtil.formatNumber(map.get("64"), 2, false) + "%");
                        }
                        if (map.containsKey("200")) {
                            outMap.put("200", map.get("200") == null ? "" : StringUtil.formatDecimal(map.get("200"), 2, true) + "%");
                        }
                        if (map.containsKey("66")) {
                            outMap.put("66", map.get("66") == null ? "" : StringUtil.formatDecimal(map.get("66"), 3, true));
                        }
                        if (map.containsKey("68")) {
                            outMap.put("68", map.get("68") == null ? "" : StringUtil.formatNumber(map.get("68"), 3, false));
                        }
                    } else {
                        if (map.containsKey("28")) {
                            outMap.put("28", map.get("28") == null ? "" : StringUtil.formatNumber(map.get("28"), 3, false));
                        }
                        if (map.containsKey("203")) {
                            outMap.put("203", map.get("203") == null ? "" : StringUtil.formatNumber(map.get("203"), 3, false));
                        }
                        if (map.containsKey("202")) {
                            outMap.put("202", map.get("202") == null ? "" : StringUtil.formatDecimal(map.get("202"), 2, true) + "%");
                        }
                        if (map.containsKey("67")) {
                            outMap.put("67", map.get("67") == null ? "" : StringUtil.formatNumber(map.get("67"), 3, false));
                        }
                        if (map.containsKey("234")) outMap.put("234", QuoteHelper.getMapValue(map, "234"));
                    }
                }
            }
            // Same VWAP rule as above, 401 over 402, stored as brockvwap.
            if (map.containsKey("401") && map.containsKey("402")) {
                Long brokerTurnover = StringUtil.toLongOrNull(map.get("401"));
                Long brokerVolume = StringUtil.toLongOrNull(map.get("402"));
                if (brokerTurnover != null && brokerVolume != null && brokerVolume.longValue() != 0L) {
                    outMap.put("brockvwap", StringUtil.formatNumber(brokerTurnover.longValue() / (brokerVolume.longValue() * 1.0), 3, false));
                }
            }
            // Any 525 key, even with a blank value, marks POS data as received.
            if (map.containsKey("525")) {
                outMap.put("525", posFlag = QuoteHelper.getMapValue(map, "525"));
                posDataReceived = true;
            }
            if (map.containsKey("526")) outMap.put("526", StringUtil.formatPrice(map.get("526"), 3));
            // Limit values are kept in fields so applyQuoteUpdate can choose between one range and
            // bid and ask ranges.
            if (map.containsKey("528")) outMap.put("528", posLowerLimit = StringUtil.formatPrice(map.get("528"), 3));
            if (map.containsKey("527")) outMap.put("527", posBidUpperLimit = StringUtil.formatPrice(map.get("527"), 3));
            if (map.containsKey("530")) outMap.put("530", posAskLowerLimit = StringUtil.formatPrice(map.get("530"), 3));
            if (map.containsKey("529")) outMap.put("529", posUpperLimit = StringUtil.formatPrice(map.get("529"), 3));
            // Side and amount are captured for every push, so the POS rows have them even while
            // casFlag is blank.
            if (map.containsKey("427")) outMap.put("427", casImbalSide = QuoteHelper.getMapValue(map, "427"));
            if (map.containsKey("428")) {
                String amount;
                if (map.get("428") == null) {
                    amount = "";
                } else {
                    amount = StringUtil.formatByLanguage(StringUtil.toLongOrNull(map.get("428")), 2);
                }
                casImbalAmount = amount;
                outMap.put("428", amount);
            }
            if (map.containsKey("422")) {
                // Only an IntervalSeries is passed through; any other value becomes null.
                outMap.put("422", map.get("422") != null && map.get("422") instanceof IntervalSeries ? (IntervalSeries) map.get("422") : null);
            }
            if (map.containsKey("435")) outMap.put("435", casFlag = QuoteHelper.getMapValue(map, "435"));
            // CAS prices are mapped only while casFlag is non-blank. casFlag comes from this push
            // or an earlier one, so a push without 435 still maps them once CAS is active.
            if (!StringUtil.isBlank(casFlag)) {
                if (map.containsKey("424")) outMap.put("424", StringUtil.formatPrice(map.get("424"), 3));
                if (map.containsKey("425")) outMap.put("425", casLimitHigh = StringUtil.formatPrice(map.get("425"), 3));
                if (map.containsKey("426")) outMap.put("426", casLimitLow = StringUtil.formatPrice(map.get("426"), 3));
                if (map.containsKey("427")) outMap.put("427", casImbalSide = QuoteHelper.getMapValue(map, "427"));
                if (map.containsKey("428")) {
                    String amount;
                    if (map.get("428") == null) {
                        amount = "";
                    } else {
                        amount = StringUtil.formatByLanguage(StringUtil.toLongOrNull(map.get("428")), 2);
                    }
                    casImbalAmount = amount;
                    outMap.put("428", amount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a non-US underlying's fields under un-prefixed keys. Numeric codes use 3 decimals and
     * others 2, so "700" gives 3.
     */
    private void mapUnderlyingFields(Map map, Map outMap) {
        int decimals;
        if (StringUtil.isNumeric(underlyingCode)) {
            decimals = 3;
        } else {
            decimals = 2;
        }
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            // The name is stored only when non-empty, so an empty localized name keeps the
            // previous one on screen.
            String name = AppJumpUtil.pickLocalizedText(map.get("2"), map.get("3"), map.get("4"));
            if (!TextUtils.isEmpty(name)) {
                outMap.put("unname", name);
            }
        }
        if (map.containsKey("34")) {
            outMap.put("unnominal", map.get("34") == null ? "" : StringUtil.formatNumber(map.get("34"), decimals, false));
        }
        if (map.containsKey("49")) {
            unnominalDecimals = map.get("49") != null ? StringUtil.formatNumber(map.get("49"), decimals, false) : "";
        }
        if (map.containsKey("40")) outMap.put("unchg", StringUtil.formatDecimal(map.get("40"), decimals, true));
        if (map.containsKey("36")) outMap.put("unchgpre", StringUtil.formatPercent(map.get("36"), 2, true));
    }

    /**
     * US-stock variant: the name comes from AppJumpUtil.getLocalizedText and prices always use 3
     * decimals.
     */
    private void mapUnderlyingFieldsAlt(Map map, Map outMap) {
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            String name = AppJumpUtil.getLocalizedText(map.get("2"), map.get("3"), map.get("4"));
            if (!TextUtils.isEmpty(name)) {
                outMap.put("unname", name);
            }
        }
        if (map.containsKey("34")) {
            outMap.put("unnominal", map.get("34") == null ? "" : StringUtil.formatNumber(map.get("34"), 3, false));
        }
        if (map.containsKey("49")) {
            unnominalDecimals = map.get("49") != null ? StringUtil.formatNumber(map.get("49"), 3, false) : "";
        }
        if (map.containsKey("40")) outMap.put("unchg", StringUtil.formatDecimal(map.get("40"), 3, true));
        if (map.containsKey("36")) outMap.put("unchgpre", StringUtil.formatPercent(map.get("36"), 2, true));
    }

    /**
     * Writes one push of formatted values to the views. changed records whether tag data for the
     * popup was touched, and an open popup is refreshed once at the end. Exceptions are caught and
     * printed, so a failure stops the rest of this push.
     */
    private void applyQuoteUpdate(HashMap map) {
        try {
            if (!viewReady || map.size() == 0) {
                return;
            }
            if (eventPanel != null) eventPanel.updateEvents(map);
            if (capitalFlowPanel != null) capitalFlowPanel.updateUI(map);
            if (smallChart != null) smallChart.updateUI(map);
            if (brokerPanel != null) brokerPanel.onSummaryChanged(map);
            if (capFlowTrendView != null) capFlowTrendView.applyPushData(map);
            // Whether the tag popup content changed
            boolean changed;
            // Type 14 always shows the not-yet reminder and refreshes the popup directly, so
            // changed stays false for this branch.
            if (quoteType == 14) {
                stateMap.put("not_yet", "");
                AppJumpUtil.showExDateTag(reminderTag);
                refreshPopup();
                changed = false;
            } else if (map.containsKey("223")) {
                // The 223 value is combined with the remembered 217 value by
                // QuoteHelper.resolveIpoDate.
                String event = QuoteHelper.resolveIpoDate(QuoteHelper.getMapValue(map, "223"), hEventValue);
                stateMap.put("H_EVENT", event);
                AppJumpUtil.setTextTag(true, event, reminderTag, false);
                changed = true;
            } else {
                changed = false;
            }
            if (map.containsKey("286")) {
                String suspend = QuoteHelper.getMapValue(map, "286");
                stateMap.put("SUSPEND", suspend);
                AppJumpUtil.setSuspendTag(suspend, suspendTag);
                changed = true;
            }
            if (map.containsKey("546")) {
                String cornerstone = QuoteHelper.getMapValue(map, "546");
                stateMap.put("CORNERSTONE", cornerstone);
                AppJumpUtil.showCornerstoneTag(cornerstone, cornerstoneTag, false);
                changed = true;
            }
            if (map.containsKey("85")) {
                // currencyPrefix is overwritten with the formatted value, which already carries
                // its trailing space.
                String currency = currencyPrefix = QuoteHelper.getMapValue(map, "85");
                currencyView.setText(currency);
            }
            if (map.containsKey("34")) {
                String nominal = QuoteHelper.getMapValue(map, "34");
                String text = nominalView.getText();
                // The price flashes only when a previous non-empty text differs, so the first
                // value after a reset does not flash.
                if (!"".equals(text) && !text.equals(nominal)) {
                    WatchlistStore.flashView(nominalView);
                }
                // An empty nominal falls back to the formatted key 49 value.
                nominalView.setText(QuoteHelper.defaultIfEmpty(nominal, nominalDecimals));
                if (quoteType == 0 && oneShare != null) {
                    oneShare.setText(StringUtil.formatPrice(nominal, 2));
                }
                if (!TextUtils.isEmpty(nominal)) {
                    try {
                        double nominalValue = Double.valueOf(nominal);
                        // The admission amount is board lot times nominal with no decimals, so 500
                        // times 12.34 shows 6170.
                        admission.setText(StringUtil.formatNumber(Double.valueOf(boardLotSize * nominalValue), 0, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The holding value depends on the nominal just written, so it is recomputed here.
                updateTurnover();
                // With an IPO price the change is recomputed in message 10030 against the offer
                // price.
                if (containerFragment != null && containerFragment.hasIpoPrice) {
                    mHandler.sendEmptyMessage(10030);
                }
            }
            if (map.containsKey("40")) {
                // The feed change is shown only when a container exists and has no IPO price;
                // otherwise 10030 owns these views.
                if (containerFragment != null && !containerFragment.hasIpoPrice) {
                    String change = QuoteHelper.getMapValue(map, "40");
                    changeView.setText(change);
                    Object[] style = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.currentActivity, change);
                    lastColorInfo = style;
                    nominalView.setTextColor((Integer) style[0]);
                    changeView.setTextColor((Integer) style[0]);
                    changePercentView.setTextColor((Integer) style[0]);
                    AppJumpUtil.setViewSize(arrowView, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                    arrowView.setImageDrawable((Drawable) style[1]);
                    arrowView.setVisibility((Integer) style[2]);
                }
            }
            if (map.containsKey("36")) {
                if (containerFragment != null && !containerFragment.hasIpoPrice) {
                    changePercentView.setText(QuoteHelper.getMapValue(map, "36"));
                }
            }
            if (map.containsKey("54")) openView.setText(QuoteHelper.getMapValue(map, "54"));
            if (map.containsKey("41")) {
                String highText = highValue = QuoteHelper.getMapValue(map, "41");
                high.setText(highText);
                // Colors the high label and value by comparing with the 52-week and month highs
                // kept in fields; the low branch does the same with the lows.
                AppJumpUtil.applyHighLowColor(true, highLabel, high, highValue, week52HighValue, monthHighValue, dataTextColor, dataColor);
            }
            if (map.containsKey("42")) {
                String lowText = lowValue = QuoteHelper.getMapValue(map, "42");
                low.setText(lowText);
                AppJumpUtil.applyHighLowColor(false, lowLabel, low, lowValue, week52LowValue, monthLowValue, dataTextColor, dataColor);
            }
            // HIGH_LOW stores this push's 41 and 42 values, either of which may be null, with the
            // remembered period highs and lows.
            if (map.containsKey("41") || map.containsKey("42")) {
                stateMap.put("HIGH_LOW", new Object[]{map.get("41"), map.get("42"), week52HighValue, week52LowValue,
                        monthHighValue, monthLowValue});
                AppJumpUtil.fillPorLayout(highValue, lowValue, week52HighValue, week52LowValue, monthHighValue,
                        monthLowValue, monthHighLayout);
                changed = true;
            }
            if (map.containsKey("49")) {
                // With an IPO price the close view is left to 10030, which fills it from the offer
                // price when blank.
                if (containerFragment != null && !containerFragment.hasIpoPrice) {
                    close.setText(QuoteHelper.getMapValue(map, "49"));
                    if (smallChart != null) {
                        smallChart.setPrevClose(QuoteHelper.getMapValue(map, "49"));
                    }
                }
            }
            if (map.containsKey("53")) bid.setText(QuoteHelper.getMapValue(map, "53"));
            if (map.containsKey("52")) ask.setText(QuoteHelper.getMapValue(map, "52"));
            if (map.containsKey("37")) turnover.setText(QuoteHelper.getMapValue(map, "37"));
            if (map.containsKey("38")) volume.setText(QuoteHelper.getMapValue(map, "38"));
            if (map.containsKey("39")) noofTr.setText(QuoteHelper.getMapValue(map, "39"));
            if (map.containsKey("84")) boardlot.setText(QuoteHelper.getMapValue(map, "84"));
            if (map.containsKey("86")) spread.setText(QuoteHelper.getMapValue(map, "86"));
            if (quoteType == 0) {
                if (map.containsKey("9")) monthHigh.setText(QuoteHelper.getMapValue(map, "9"));
                if (map.containsKey("10")) monthLow.setText(QuoteHelper.getMapValue(map, "10"));
                if (map.containsKey("11")) week52High.setText(QuoteHelper.getMapValue(map, "11"));
                if (map.containsKey("12")) week52Low.setText(QuoteHelper.getMapValue(map, "12"));
                if (map.containsKey("227")) {
                    // highlightActiveVolume decides from the kept short-sell values whether to use
                    // the high short-sell label; only that case gets a click listener that toggles
                    // the popup.
                    boolean highShortSell = QuoteHelper.highlightActiveVolume(shortSellText, shortSellValue, shortSellRefValue, shortSellRatioValue);
                    String value = QuoteHelper.formatTimeSuffix(QuoteHelper.getMapValue(map, "227"));
                    String label;
                    if (highShortSell) {
                        label = AppJumpUtil.getResString(StringRes2.com_talrotia_high_shortsell) + value;
                        shortSellText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shortSellPopup = QuoteHelper.toggleShortSellPopup(getView(), shortSellPopup);
                            }
                        });
                    } else {
                        label = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_shortsell) + value;
                        shortSellText.setOnClickListener(null);
                    }
                    shortSellText.setText(label);
                }
                if (map.containsKey("78")) shortSell.setText(QuoteHelper.getMapValue(map, "78"));
                if (map.containsKey("18")) marketCap.setText(QuoteHelper.getMapValue(map, "18"));
                if (map.containsKey("418")) rsi14.setText(QuoteHelper.getMapValue(map, "418"));
                if (map.containsKey("419")) shortSellRatio.setText(QuoteHelper.getMapValue(map, "419"));
                if (map.containsKey("5")) sma10.setText(QuoteHelper.getMapValue(map, "5"));
                if (map.containsKey("6")) sma20.setText(QuoteHelper.getMapValue(map, "6"));
                if (map.containsKey("7")) sma50.setText(QuoteHelper.getMapValue(map, "7"));
                if (map.containsKey("8")) sma250.setText(QuoteHelper.getMapValue(map, "8"));
                if (map.containsKey("55")) yieldView.setText(QuoteHelper.getMapValue(map, "55"));
                if (map.containsKey("142")) fluc.setText(QuoteHelper.getMapValue(map, "142"));
                // hasSsRatio prefixes dpsYield with the key 85 currency, while the other branch
                // prefixes nbv and dps with the key 210 currency. Empty values leave those views
                // unchanged.
                if (hasSsRatio) {
                    if (map.containsKey("289")) nav.setText(QuoteHelper.getMapValue(map, "289"));
                    if (map.containsKey("421")) prem.setText(QuoteHelper.getMapValue(map, "421"));
                    if (map.containsKey("436")) {
                        String value = QuoteHelper.getMapValue(map, "436");
                        if (!TextUtils.isEmpty(value)) {
                            dpsYield.setText(currencyPrefix + value);
                        }
                    }
                } else {
                    if (map.containsKey("56")) estYield.setText(QuoteHelper.getMapValue(map, "56"));
                    if (map.containsKey("43")) peRatio.setText(QuoteHelper.getMapValue(map, "43"));
                    if (map.containsKey("57")) estPeRatio.setText(QuoteHelper.getMapValue(map, "57"));
                    if (map.containsKey("209")) {
                        String value = QuoteHelper.getMapValue(map, "209");
                        if (!TextUtils.isEmpty(value)) {
                            nbv.setText(stockCurrencyPrefix + value);
                        }
                    }
                    if (map.containsKey("44")) {
                        String value = QuoteHelper.getMapValue(map, "44");
                        if (!TextUtils.isEmpty(value)) {
                            dps.setText(stockCurrencyPrefix + value);
                        }
                    }
                    // ADR row colors and arrow follow the key 91 change text, like the main
                    // change.
                    if (hasAdr) {
                        if (map.containsKey("90")) adrNominal.setText(QuoteHelper.getMapValue(map, "90"));
                        if (map.containsKey("91")) {
                            String adrChg = QuoteHelper.getMapValue(map, "91");
                            adrChange.setText("" + adrChg);
                            if (!TextUtils.isEmpty(adrChg)) {
                                Object[] style = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.currentActivity, adrChg);
                                adrNominal.setTextColor(((Integer) style[0]).intValue());
                                adrChange.setTextColor(((Integer) style[0]).intValue());
                                AppJumpUtil.setViewSize(adrArrow, 13, 11);
                                adrArrow.setImageDrawable((Drawable) style[1]);
                                adrArrow.setVisibility((Integer) style[2]);
                            }
                        }
                    }
                }
                if (hasDtdc) {
                    // The dtdc code text is set on every push, padded to width 5.
                    dtdcCode.setText(StringUtil.padLeftZeros(dtdcUnderlyingCode, 5));
                    if (map.containsKey("dtdc_currency")) dtdcCurrency.setText(QuoteHelper.getMapValue(map, "dtdc_currency"));
                    if (map.containsKey("dtdc_nominal")) {
                        dtdcNominal.setText(QuoteHelper.defaultIfEmpty(QuoteHelper.getMapValue(map, "dtdc_nominal"), dtdcDecimals));
                    }
                    if (map.containsKey("dtdc_chg")) {
                        String chg = QuoteHelper.getMapValue(map, "dtdc_chg");
                        // "dtdc_chgpre" may be absent when only the change arrived. In that case
                        // the percent part comes from whatever QuoteHelper.getMapValue returns for a
                        // missing key.
                        String chgPercent = QuoteHelper.getMapValue(map, "dtdc_chgpre");
                        dtdcChange.setText(chg + chgPercent);
                        Object[] style = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.currentActivity, chg);
                        dtdcNominal.setTextColor(((Integer) style[0]).intValue());
                        dtdcChange.setTextColor(((Integer) style[0]).intValue());
                        AppJumpUtil.setViewSize(dtdcArrow, 13, 11);
                        dtdcArrow.setImageDrawable((Drawable) style[1]);
                        dtdcArrow.setVisibility((Integer) style[2]);
                    }
                    // The premium's sign drives its color through getPriceDisplayStyle.
                    if (map.containsKey("dtdc_prem")) {
                        String premium = QuoteHelper.getMapValue(map, "dtdc_prem");
                        Object[] style = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.currentActivity, premium);
                        dtdcPrem.setText(premium);
                        dtdcPrem.setTextColor(((Integer) style[0]).intValue());
                    }
                }
                // The dcm row works like the dtdc row above, with dcm_ keys.
                if (hasDcm) {
                    dcmCode.setText(StringUtil.padLeftZeros(dcmUnderlyingCode, 5));
                    if (map.containsKey("dcm_currency")) dcmCurrency.setText(QuoteHelper.getMapValue(map, "dcm_currency"));
                    if (map.containsKey("dcm_nominal")) {
                        dcmNominal.setText(QuoteHelper.defaultIfEmpty(QuoteHelper.getMapValue(map, "dcm_nominal"), dcmDecimals));
                    }
                    if (map.containsKey("dcm_chg")) {
                        String chg = QuoteHelper.getMapValue(map, "dcm_chg");
                        String chgPercent = QuoteHelper.getMapValue(map, "dcm_chgpre");
                        dcmChange.setText(chg + chgPercent);
                        Object[] style = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.currentActivity, chg);
                        dcmNominal.setTextColor(((Integer) style[0]).intValue());
                        dcmChange.setTextColor(((Integer) style[0]).intValue());
                        AppJumpUtil.setViewSize(dcmArrow, 13, 11);
                        dcmArrow.setImageDrawable((Drawable) style[1]);
                        dcmArrow.setVisibility((Integer) style[2]);
                    }
                    if (map.containsKey("dcm_prem")) {
                        String premium = QuoteHelper.getMapValue(map, "dcm_prem");
                        Object[] style = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.currentActivity, premium);
                        dcmPrem.setText(premium);
                        dcmPrem.setTextColor(((Integer) style[0]).intValue());
                    }
                }
            } else {
                if (map.containsKey("75")) outstandingQty.setText(QuoteHelper.getMapValue(map, "75"));
                if (map.containsKey("76")) outstandingPercent.setText(QuoteHelper.getMapValue(map, "76"));
                // Display code: numeric codes are padded to width 5, US stocks show their cached
                // display name, and other codes show the part after the first dot, or the whole
                // code when there is none, so "ABC.DEF" shows "DEF".
                if (!TextUtils.isEmpty(underlyingCode)) {
                    String code = underlyingCode;
                    boolean matches = code.matches("[0-9]+");
                    String displayCode = !matches
                            ? MarketDataCache.isUsStock(underlyingCode) ? MarketDataCache.getDisplayName(underlyingCode)
                            : code.substring(code.indexOf(".") + 1)
                            : StringUtil.padLeftZeros(code, 5);
                    underlyingCodeView.setText(displayCode);
                    if (map.containsKey("unname")) underlyingName.setText(QuoteHelper.getMapValue(map, "unname"));
                    if (map.containsKey("unnominal")) {
                        String nominal = QuoteHelper.getMapValue(map, "unnominal");
                        // Only numeric underlying codes fall back to the key 49 value for an empty
                        // nominal.
                        underlyingNominal.setText(matches ? QuoteHelper.defaultIfEmpty(nominal, unnominalDecimals) : nominal);
                    }
                    // The change is shown only when the percent key is present, and its color
                    // follows the change value.
                    if (map.containsKey("unchgpre")) {
                        String chg = QuoteHelper.getMapValue(map, "unchg");
                        String chgPercent = QuoteHelper.getMapValue(map, "unchgpre");
                        underlyingChange.setText(chg + chgPercent);
                        Object[] style = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.currentActivity, chg);
                        underlyingNominal.setTextColor(((Integer) style[0]).intValue());
                        underlyingChange.setTextColor(((Integer) style[0]).intValue());
                        AppJumpUtil.setViewSize(underlyingArrow, 13, 11);
                        underlyingArrow.setImageDrawable((Drawable) style[1]);
                        underlyingArrow.setVisibility((Integer) style[2]);
                    }
                }
                if (map.containsKey("22")) entitlement.setText(QuoteHelper.getMapValue(map, "22"));
                if (map.containsKey("80")) {
                    String days = QuoteHelper.getMapValue(map, "80");
                    // A non-empty day count gets a space and the localized day word appended.
                    String daysText = !TextUtils.isEmpty(days) ? days + " " + AppJumpUtil.getResString(StringRes2.com_talrotia_day) : days;
                    tradingDays.setText(daysText);
                }
                if (map.containsKey("70")) {
                    // Key 70 arrives as day, month and two-digit year and is shown with a
                    // four-digit year; a parse failure leaves the old text.
                    SimpleDateFormat simpleDateFormat = StringUtil.getSimpleDateFormat("dd/MM/yy");
                    try {
                        Date date = simpleDateFormat.parse(QuoteHelper.getMapValue(map, "70"));
                        simpleDateFormat.applyPattern("dd/MM/yyyy");
                        lastTradingDay.setText(simpleDateFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (map.containsKey("21")) {
                    // Key 21 arrives month first and is shown day first.
                    SimpleDateFormat simpleDateFormat = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
                    try {
                        Date date = simpleDateFormat.parse(QuoteHelper.getMapValue(map, "21"));
                        simpleDateFormat.applyPattern("dd/MM/yyyy");
                        expiryDay.setText(simpleDateFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (map.containsKey("417")) rsi9.setText(QuoteHelper.getMapValue(map, "417"));
                if (map.containsKey("5")) sma10.setText(QuoteHelper.getMapValue(map, "5"));
                if (map.containsKey("6")) sma20.setText(QuoteHelper.getMapValue(map, "6"));
                if (map.containsKey("7")) sma50.setText(QuoteHelper.getMapValue(map, "7"));
                // The smaller warrant value is drawn in red only when both are non-negative and
                // differ, so 0.8 and 1.2 highlight wcLeft7. Equal values keep the current
                // highlight.
                if (isWarrant) {
                    // Highlight the smaller of the two values
                    double valueA = this.warrantValueA;
                    if (valueA >= 0.0) {
                        double valueB = this.warrantValueB;
                        if (valueB >= 0.0 && valueA != valueB) {
                            TransTextView previous = this.highlightedView;
                            TransTextView target;
                            if (valueA < valueB) {
                                target = wcLeft7;
                            } else {
                                target = wcRow7;
                            }
                            this.highlightedView = target;
                            // Colors change only when the target moves, and the old target returns
                            // to dataColor.
                            if (target != previous) {
                                target.setTextColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_red));
                                if (previous != null) {
                                    previous.setTextColor(dataColor);
                                }
                            }
                        }
                    }
                    if (map.containsKey("495")) expiry.setText(QuoteHelper.getMapValue(map, "495"));
                    if (map.containsKey("494")) wcRow6.setText(QuoteHelper.getMapValue(map, "494"));
                    // Either part changing rewrites the whole text from the kept value and suffix.
                    if (map.containsKey("499") || map.containsKey("500")) {
                        wcLeft7.setText(QuoteHelper.formatPrice(warrantValueA)
                                + (TextUtils.isEmpty(warrantSuffixA) ? "" : warrantSuffixA));
                    }
                    if (map.containsKey("501") || map.containsKey("502")) {
                        wcRow7.setText(QuoteHelper.formatPrice(warrantValueB)
                                + (TextUtils.isEmpty(warrantSuffixB) ? "" : warrantSuffixB));
                    }
                    if (map.containsKey("503")) prem.setText(QuoteHelper.getMapValue(map, "503"));
                    if (map.containsKey("498")) wcRow8.setText(QuoteHelper.getMapValue(map, "498"));
                    if (map.containsKey("504")) {
                        String flag = QuoteHelper.getMapValue(map, "504");
                        // Y and N select the in and out labels; any other flag shows nothing.
                        String rangeText = "Y".equals(flag) ? AppJumpUtil.getResString(StringRes2.com_talrotia_fid_instrike)
                                : "N".equals(flag) ? AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outstrike) : "";
                        inRange.setText(rangeText);
                    }
                    if (map.containsKey("505")) range.setText(QuoteHelper.getMapValue(map, "505"));
                    if (inlineChart != null) {
                        // Each chart input parses to NaN on failure; the view is invalidated only
                        // when at least one input changed.
                        boolean chartChanged;
                        if (map.containsKey("unnominal")) {
                            inlineChart.setPrice(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "unnominal"), Double.NaN));
                            int decimals = StringUtil.isNumeric(underlyingCode) ? 3 : 2;
                            inlineChart.setDecimalPlaces(decimals);
                            chartChanged = true;
                        } else {
                            chartChanged = false;
                        }
                        if (map.containsKey("495")) {
                            inlineChart.setHigh(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "495"), Double.NaN));
                            chartChanged = true;
                        }
                        if (map.containsKey("494")) {
                            inlineChart.setLow(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "494"), Double.NaN));
                            chartChanged = true;
                        }
                        if (map.containsKey("503")) {
                            // The percent sign is stripped before parsing.
                            inlineChart.setPercent(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "503").replace("%", ""), Double.NaN));
                            chartChanged = true;
                        }
                        if (chartChanged) {
                            inlineChartView.invalidate();
                        }
                    }
                } else {
                    if (map.containsKey("20")) expiry.setText(QuoteHelper.getMapValue(map, "20"));
                    if (map.containsKey("79")) prem.setText(QuoteHelper.getMapValue(map, "79"));
                    if (quoteType == 1) {
                        if (map.containsKey("64")) wcRow6.setText(QuoteHelper.getMapValue(map, "64"));
                        if (map.containsKey("200")) wcLeft7.setText(QuoteHelper.getMapValue(map, "200"));
                        if (map.containsKey("66")) wcRow7.setText(QuoteHelper.getMapValue(map, "66"));
                        if (map.containsKey("68")) wcRow8.setText(QuoteHelper.getMapValue(map, "68"));
                    } else {
                        if (map.containsKey("28")) wcRow6.setText(QuoteHelper.getMapValue(map, "28"));
                        if (map.containsKey("202")) wcRow7.setText(QuoteHelper.getMapValue(map, "202"));
                        if (map.containsKey("203")) {
                            // When 234 is "1" the called label replaces the 203 value.
                            if (map.containsKey("234") && "1".equals(map.get("234"))) {
                                wcLeft7.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_iscalled));
                            } else {
                                wcLeft7.setText(QuoteHelper.getMapValue(map, "203"));
                            }
                        }
                        if (map.containsKey("67")) wcRow8.setText(QuoteHelper.getMapValue(map, "67"));
                    }
                }
            }
            // VCM data is processed only for codes that MarketDataCache.supportsVcm accepts.
            if (MarketDataCache.supportsVcm(quoteCode) && map.containsKey("422")) {
                IntervalSeries vcmInfo;
                // A "422" value that is not a IntervalSeries is treated as null. bindVcmViews still runs
                // so the layouts can be cleared.
                if (map.get("422") != null && map.get("422") instanceof IntervalSeries) {
                    vcmInfo = (IntervalSeries) map.get("422");
                } else {
                    vcmInfo = null;
                }
                QuoteHelper.fillIntervals(vcmInfo, topLayout, bottomLayout);
                // A non-null series updates the VCM tag and vcmActive; a null one only clears the
                // layouts and leaves vcmActive as it was.
                if (vcmInfo != null) {
                    stateMap.put("VCM", vcmInfo.hasIndicator());
                    AppJumpUtil.setVcmLabel(vcmTag, vcmInfo.hasIndicator(), false);
                    AppJumpUtil.hideFourViews(suspendTag, null, null, vcmTag);
                    vcmActive = vcmInfo.hasIndicator();
                    changed = true;
                }
            }
            if (MarketDataCache.supportsPos(quoteCode)) {
                // && binds tighter than ||: the panel shows when posFlag is "1", or when 525 has
                // been received blank and VCM is not active.
                if (!StringUtil.isBlank(posFlag) && "1".equals(posFlag) || posDataReceived && StringUtil.isBlank(posFlag) && !vcmActive) {
                    if (map.containsKey("526")) {
                        if (!TextUtils.isEmpty(QuoteHelper.getMapValue(map, "526"))) {
                            posRefPriceView.setText(QuoteHelper.getMapValue(map, "526"));
                        } else {
                            posRefPriceView.setText("- -");
                        }
                    }
                    // With neither a bid upper nor an ask lower limit, one range from lower to
                    // upper is shown; otherwise separate bid and ask ranges.
                    if (TextUtils.isEmpty(posBidUpperLimit) && TextUtils.isEmpty(posAskLowerLimit)) {
                        posLimitPriceBidAskLayout.setVisibility(View.GONE);
                        posLimitPriceLayout.setVisibility(View.VISIBLE);
                        posLimitPriceView.setText(AppJumpUtil.formatPairWithDefault(posLowerLimit, posUpperLimit, 1));
                        posRefPriceView.alignLeftVCenter();
                        posRefPriceView.requestLayout();
                    } else {
                        posLimitPriceLayout.setVisibility(View.GONE);
                        posLimitPriceBidAskLayout.setVisibility(View.VISIBLE);
                        posLimitPriceBidView.setText(AppJumpUtil.formatPairWithDefault(posLowerLimit, posBidUpperLimit, 2));
                        posLimitPriceAskView.setText(AppJumpUtil.formatPairWithDefault(posAskLowerLimit, posUpperLimit, 2));
                        posRefPriceView.alignRightVCenter();
                        posRefPriceView.requestLayout();
                    }
                    if (map.containsKey("427")) {
                        // An amount of -1.00 clears both imbalance views.
                        if (!TextUtils.isEmpty(casImbalAmount) && "-1.00".equals(casImbalAmount)) {
                            setImbalanceText(posImbalInfoView, posImbalAmountView, "", "");
                        } else {
                            setImbalanceText(posImbalInfoView, posImbalAmountView);
                        }
                    }
                    if (map.containsKey("428")) {
                        if (!TextUtils.isEmpty(casImbalAmount) && "-1.00".equals(casImbalAmount)) {
                            setImbalanceText(posImbalInfoView, posImbalAmountView, "", "");
                        } else {
                            setImbalanceText(posImbalInfoView, posImbalAmountView);
                        }
                    }
                    // The panel is attached only if not already attached, replacing anything else
                    // in topLayout.
                    if (posView.getParent() == null) {
                        topLayout.removeAllViews();
                        topLayout.addView(posView);
                    }
                    changed = true;
                } else if (map.containsKey("525")) {
                    if (posView.getParent() != null) {
                        topLayout.removeView(posView);
                    }
                    changed = true;
                }
                boolean posOn;
                // The POS tag is on only for flag "1", even when the panel shows for a blank flag.
                if (!StringUtil.isBlank(posFlag) && "1".equals(posFlag)) {
                    posOn = true;
                } else {
                    posOn = false;
                }
                stateMap.put("POS", posOn);
                AppJumpUtil.setWakeUpTag(posTag, posOn, false);
            }
            // CAS runs after POS and also clears topLayout before attaching, so an active CAS
            // panel replaces an attached POS panel.
            if (MarketDataCache.supportsCas(quoteCode)) {
                if (!StringUtil.isBlank(casFlag)) {
                    if (map.containsKey("424")) {
                        if (!TextUtils.isEmpty(QuoteHelper.getMapValue(map, "424"))) {
                            casRefPriceView.setText(QuoteHelper.getMapValue(map, "424"));
                        } else {
                            casRefPriceView.setText("- -");
                        }
                    }
                    if (map.containsKey("426") || map.containsKey("425")) {
                        casLimitPriceView.setText(AppJumpUtil.formatPairText(casLimitLow, casLimitHigh));
                    }
                    if (map.containsKey("427")) {
                        if (!TextUtils.isEmpty(casImbalAmount) && "-1.00".equals(casImbalAmount)) {
                            setImbalanceText(casImbalInfoView, casImbalAmountView, "", "");
                        } else {
                            setImbalanceText(casImbalInfoView, casImbalAmountView);
                        }
                    }
                    // For flag "1" the amount follows 428; for any other non-blank flag only the
                    // side is shown and the amount reads "- -".
                    if ("1".equals(casFlag)) {
                        if (map.containsKey("428")) {
                            if (!TextUtils.isEmpty(casImbalAmount) && "-1.00".equals(casImbalAmount)) {
                                setImbalanceText(casImbalInfoView, casImbalAmountView, "", "");
                            } else {
                                setImbalanceText(casImbalInfoView, casImbalAmountView);
                            }
                        }
                    } else {
                        setImbalanceText(casImbalInfoView, casImbalAmountView, casImbalSide, "");
                    }
                    if (casView.getParent() == null) {
                        topLayout.removeAllViews();
                        topLayout.addView(casView);
                    }
                    changed = true;
                } else if (map.containsKey("435")) {
                    if (casView.getParent() != null) {
                        topLayout.removeView(casView);
                    }
                    changed = true;
                }
                boolean casOn;
                if (!StringUtil.isBlank(casFlag) && "1".equals(casFlag)) {
                    casOn = true;
                } else {
                    casOn = false;
                }
                stateMap.put("CAS", casOn);
                AppJumpUtil.setWakeUpTag(casTag, casOn, false, true);
            }
            // The popup is refreshed once per push, however many tags changed.
            if (changed) {
                refreshPopup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the popup only while it is on screen; a closed popup is refilled on its next click.
     */
    private void refreshPopup() {
        PopupWindow popup = this.dropdownPopup;
        if (popup != null && popup.isShowing()) {
            this.dropdownPopup.setEventData(buildValueMap());
        }
    }

    /**
     * Forwards refresh data to the child fragment, which exists only under isFlagO.
     */
    @Override
    public void _refresh(List list) {
        super._refresh(list);
        RefreshContentFragment child = this.child;
        if (child != null) child._refresh(list);
    }

    /**
     * Handles all work posted to mHandler; each case below is one message.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Setup for the current code, posted by sendRequest. It rebuilds per-code state, picks
            // a field block, sets visibility of the related rows, then marks viewReady and
            // subscribes.
            case 10001: {
                // Set up the field block for the quote type, then request data
                stateMap = new HashMap();
                lastColorInfo = null;
                // The block attached before this setup, or null on the first setup; compared below
                // to skip rebinding.
                View currentExtraChild = (otherFieldLayout.getChildCount() > 0) ? otherFieldLayout.getChildAt(0) : null;
                if (headerSection != null) {
                    headerSection.showAccessIcons(quoteType, quoteCode);
                }
                isWarrant = hasDcm = hasDtdc = hasExtraPanel = hasAdr = false;
                underlyingCode = null;
                View targetFieldBlock;
                if (quoteType == 0) {
                    // hasSsRatio follows MarketDataCache.isFavourite; those codes use etfView,
                    // others use stockView and get the ADR and extra panel checks.
                    if (hasSsRatio = MarketDataCache.isFavourite(quoteCode)) {
                        targetFieldBlock = etfView;
                    } else {
                        targetFieldBlock = stockView;
                        hasExtraPanel = MarketDataCache.isAhStock(quoteCode);
                        hasAdr = MarketDataCache.hasAdr(quoteCode);
                    }
                    // The short-sell ratio row of the chosen block gets its icon size and a
                    // listener opening sub tab 5 at page 1.
                    AppJumpUtil.setViewSize(targetFieldBlock.findViewById(ViewIds.ss_ratio_icon), 15, 15);
                    targetFieldBlock.findViewById(ViewIds.ss_ratio_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (containerFragment != null) {
                                AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickShortSell");
                                containerFragment.openSubTab(5, 1);
                            }
                        }
                    });
                    // dtdc and dcm rows exist only when the cache returns a code; the codes also
                    // route pushes in handleQuoteStruct.
                    hasDtdc = (dtdcUnderlyingCode = MarketDataCache.getProsticksCode(quoteCode)) != null;
                    hasDcm = (dcmUnderlyingCode = MarketDataCache.getSourceName(quoteCode)) != null;
                } else {
                    if (isWarrant = MarketDataCache.isWarrant(quoteCode)) {
                        targetFieldBlock = inlineWarrantView;
                    } else {
                        targetFieldBlock = warrantView;
                    }
                    underlyingCode = MarketDataCache.getTextForCode(quoteCode);
                }
                // Row visibility is set from the flags just computed.
                adrLayout.setVisibility(hasAdr ? View.VISIBLE : View.GONE);
                dtdcLayout.setVisibility(hasDtdc ? View.VISIBLE : View.GONE);
                dcmLayout.setVisibility(hasDcm ? View.VISIBLE : View.GONE);
                underlyingAssetLayout.setVisibility(hasSsRatio ? View.VISIBLE : View.GONE);
                underlyingLayout.setVisibility(TextUtils.isEmpty(underlyingCode) ? View.GONE : View.VISIBLE);
                if (isWarrant) inlineChartView.setVisibility(View.VISIBLE);
                else inlineChartView.setVisibility(View.GONE);

                // Views are rebound and the block swapped only when it changes, so a repeat setup
                // for the same block keeps its bindings.
                if (currentExtraChild != targetFieldBlock) {
                    if (quoteType == 0) {
                        if (hasSsRatio) {
                            nav = targetFieldBlock.findViewById(ViewIds.nav);
                            prem = targetFieldBlock.findViewById(ViewIds.prem);
                            dpsYield = targetFieldBlock.findViewById(ViewIds.dps_yield);
                        } else {
                            peRatio = targetFieldBlock.findViewById(ViewIds.peratio);
                            estPeRatio = targetFieldBlock.findViewById(ViewIds.est_peratio);
                            estYield = targetFieldBlock.findViewById(ViewIds.est_yield);
                            nbv = targetFieldBlock.findViewById(ViewIds.nbv);
                            dps = targetFieldBlock.findViewById(ViewIds.dps);
                            adrCode.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_adr_close));
                        }
                        fluc = targetFieldBlock.findViewById(ViewIds.fluc);
                        admission = targetFieldBlock.findViewById(ViewIds.admission);
                        // Switches the admission and one-share rows to the stock layout and
                        // rebinds admission or oneShare.
                        setWarrantVisibility(true);

                        yieldView = targetFieldBlock.findViewById(ViewIds.yield);
                        monthHigh = targetFieldBlock.findViewById(ViewIds.mthhigh);
                        monthLow = targetFieldBlock.findViewById(ViewIds.mthlow);
                        week52High = targetFieldBlock.findViewById(ViewIds.w52high);
                        week52Low = targetFieldBlock.findViewById(ViewIds.w52low);
                        shortSellText = targetFieldBlock.findViewById(ViewIds.shortsell_txt);
                        shortSell = targetFieldBlock.findViewById(ViewIds.shortsell);
                        marketCap = targetFieldBlock.findViewById(ViewIds.mkt_cap);
                        rsi14 = targetFieldBlock.findViewById(ViewIds.days14_rsi);
                        shortSellRatio = targetFieldBlock.findViewById(ViewIds.shortsell_ratio);
                        sma10 = targetFieldBlock.findViewById(ViewIds.day10_sma);
                        sma20 = targetFieldBlock.findViewById(ViewIds.day20_sma);
                        sma50 = targetFieldBlock.findViewById(ViewIds.day50_sma);
                        sma250 = targetFieldBlock.findViewById(ViewIds.day250_sma);

                    } else {
                        if (isWarrant) {
                            inRange = targetFieldBlock.findViewById(ViewIds.isrange);
                            range = targetFieldBlock.findViewById(ViewIds.range);
                        }
                        expiry = targetFieldBlock.findViewById(ViewIds.exp);
                        prem = targetFieldBlock.findViewById(ViewIds.prem);
                        wcRow6Label = targetFieldBlock.findViewById(ViewIds.wc_r6_t);
                        wcRow6 = targetFieldBlock.findViewById(ViewIds.wc_r6);
                        wcLeft7Label = targetFieldBlock.findViewById(ViewIds.wc_l7_t);
                        wcLeft7 = targetFieldBlock.findViewById(ViewIds.wc_l7);
                        wcRow7Label = targetFieldBlock.findViewById(ViewIds.wc_r7_t);
                        wcRow7 = targetFieldBlock.findViewById(ViewIds.wc_r7);
                        wcRow8Label = targetFieldBlock.findViewById(ViewIds.wc_r8_t);
                        wcRow8 = targetFieldBlock.findViewById(ViewIds.wc_r8);
                        outstandingQty = targetFieldBlock.findViewById(ViewIds.outqty);
                        outstandingPercent = targetFieldBlock.findViewById(ViewIds.outqty2);
                        entitlement = targetFieldBlock.findViewById(ViewIds.entitle);
                        tradingDays = targetFieldBlock.findViewById(ViewIds.tr_days);
                        lastTradingDay = targetFieldBlock.findViewById(ViewIds.last_tr);
                        expiryDay = targetFieldBlock.findViewById(ViewIds.expriy_day);
                        rsi9 = targetFieldBlock.findViewById(ViewIds.days9_rsi);
                        sma10 = targetFieldBlock.findViewById(ViewIds.day10_sma);
                        sma20 = targetFieldBlock.findViewById(ViewIds.day20_sma);
                        sma50 = targetFieldBlock.findViewById(ViewIds.day50_sma);
                        setWarrantVisibility(false);
                    }
                    // The previous block is removed first, so otherFieldLayout always has exactly
                    // one child.
                    otherFieldLayout.removeAllViews();
                    otherFieldLayout.addView(targetFieldBlock);
                    // The first block attached starts collapsed when hasLoaded is false, with the
                    // icon turned 180 degrees at once to match.
                    if (!QuoteHelper.hasLoaded && currentExtraChild == null) {
                        otherFieldLayout.setVisibility(View.GONE);
                        ViewCompat.animate(expandIcon).rotationBy(180).setDuration(0).start();
                    }
                }

                // Separators sit between visible rows: with only the extra panel and dtdc rows,
                // ahSeparator shows while dtdcSeparator stays hidden because nothing follows dtdc.
                if (!hasAdr && !hasExtraPanel && !hasDtdc && !hasDcm && !hasSsRatio && TextUtils.isEmpty(underlyingCode)) {
                    extraDivider.setVisibility(View.GONE);
                    ahSeparator.setVisibility(View.GONE);
                    dtdcSeparator.setVisibility(View.GONE);
                    dcmSeparator.setVisibility(View.GONE);
                } else {
                    extraDivider.setVisibility(View.VISIBLE);
                    ahSeparator.setVisibility(hasExtraPanel && (hasDtdc || hasDcm || hasAdr || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                    dtdcSeparator.setVisibility(hasDtdc && (hasAdr || hasDcm || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                    dcmSeparator.setVisibility(hasDcm && (hasAdr || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                }
                // Type 1 labels change only for the non-inline warrant block; type 2 always
                // relabels.
                if (quoteType == 1) {
                    if (!isWarrant) {
                        wcRow6Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_exercseprice));
                        wcLeft7Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_money));
                        wcRow7Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_delta));
                        wcRow8Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_egear));
                    }
                } else if (quoteType == 2) {
                    wcRow6Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_callprice));
                    wcLeft7Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice));
                    wcRow7Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice2));
                    wcRow8Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_gear));
                }
                // viewReady is set before requesting, so the first reply is applied.
                viewReady = true;
                requestQuotes();
            }
            break;
            // Sent when the page becomes visible: resumes the broker panel and asks the child for
            // data.
            case 106: {
                BrokerPanel brokerFragment = this.brokerPanel;
                if (brokerFragment != null) {
                    brokerFragment.clearRefreshPending();
                    brokerFragment.refreshOnVisible();
                }
                RefreshContentFragment child = this.child;
                if (child != null)
                    child.performRequest();
            }
            break;
            // IPO mode, posted after each nominal update while hasIpoPrice is set. Change and
            // percent are computed against the offer price, so nominal 10.5 and offer 10 give
            // change 0.5 and 5.0 percent before formatting.
            case 10030: {
                if (this.containerFragment != null && this.containerFragment.ipoStock != null) {
                    // priceMismatch hides the close label and change views instead.
                    if (this.containerFragment.priceMismatch) {
                        closeLabel.setVisibility(View.GONE);
                        changeView.setVisibility(View.GONE);
                        changePercentView.setVisibility(View.GONE);
                    } else {
                        closeLabel.setVisibility(View.VISIBLE);
                        changeView.setVisibility(View.VISIBLE);
                        changePercentView.setVisibility(View.VISIBLE);
                        // Set previous close label
                        if (closeLabel.getText().equals(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short))
                                && !StringUtil.isBlank(containerFragment.ipoStock.getOfferPrice())) {
                            // The label is swapped only while it still has the default text and an
                            // offer price exists; tipsPre appears with it.
                            closeLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short_ipo));
                            tipsPre.setVisibility(View.VISIBLE);
                        }
                        // Set previous close price if empty
                        if (StringUtil.isBlank(close.getText())) {
                            // The close view is filled from the offer price only when blank.
                            close.setText(StringUtil.formatPrice(StringUtil.toDoubleOrNull(containerFragment.ipoStock.getOfferPrice()), 3));
                            if (smallChart != null) smallChart.setPrevClose(containerFragment.ipoStock.getOfferPrice());
                        }
                        // Calculate and display price change and percentage
                        String currentPrice = nominalView.getText();
                        // Colors and arrow follow the computed change, and lastColorInfo keeps
                        // that style for fillSnapshot.
                        if (!StringUtil.isBlank(currentPrice) && !StringUtil.isBlank(containerFragment.ipoStock.getOfferPrice())) {
                            double change = Double.valueOf(currentPrice) - Double.valueOf(containerFragment.ipoStock.getOfferPrice());
                            double percentage = change / Double.valueOf(containerFragment.ipoStock.getOfferPrice()) * 100.0;
                            changeView.setText(StringUtil.formatDecimal("" + change, 3, true));
                            changePercentView.setText("(" + StringUtil.formatDecimal("" + percentage, 2, true) + "%)");
                            // Determine color and arrow based on change
                            lastColorInfo = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.currentActivity, "" + change);
                            nominalView.setTextColor((Integer) lastColorInfo[0]);
                            changeView.setTextColor((Integer) lastColorInfo[0]);
                            changePercentView.setTextColor((Integer) lastColorInfo[0]);
                            // Set arrow icon
                            AppJumpUtil.setViewSize(arrowView, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                            arrowView.setImageDrawable((Drawable) lastColorInfo[1]);
                            arrowView.setVisibility((Integer) lastColorInfo[2]);
                        }
                    }
                }
            }
            break;

            // Portfolio reply: the row appears only when the holding parses to non-zero after
            // commas are removed, so "1,000" gives 1000; zero or unparsable text leaves it hidden.
            case APIConstants.REFRESH_ONHAND: {
                ClientPortfolioStruct clientPortfolioStruct = (ClientPortfolioStruct) msg.obj;
                if (clientPortfolioStruct != null
                        && StringUtil.parseIntWithDefault(clientPortfolioStruct.getStockOnHand().replace(",", ""), 0) != 0) {
                    onHandLayout.setVisibility(View.VISIBLE);
                    holding.setText(clientPortfolioStruct.getStockOnHand());
                    updateTurnover();
                }
            }
            break;
            // Applies the name from requestUnderlyingAsset; the row stays hidden unless hasSsRatio
            // holds and the name is non-empty.
            case 109: {
                if (hasSsRatio) {
                    if (!TextUtils.isEmpty(underlyingAssetName)) {
                        underlyingAssetLayout.setVisibility(View.VISIBLE);
                        underlyingAssetNameView.setText(underlyingAssetName);
                    } else {
                        underlyingAssetLayout.setVisibility(View.GONE);
                    }
                } else {
                    underlyingAssetLayout.setVisibility(View.GONE);
                }
            }
            break;
            // Clears all views and state through resetViews and scrolls back to the top.
            case 101: {
                resetViews();
                scrollView.scrollTo(0, 0);
            }
            break;
            default:
                break;
        }
    }

    /**
     * When scrolling stops, the broker panel refreshes if visible, the southbound guide animation
     * plays and the AI helper is told the scroll position changed.
     */
    public void onScrollEnd() {
        if (this.brokerPanel != null)
            this.brokerPanel.refreshOnVisible();
        if (this.southboundPanel != null)
            this.southboundPanel.playGuideAnimation();
        if (this.aiStockHelper != null)
            this.aiStockHelper.onScrollChanged();
    }

    /**
     * When scrolling starts, pending broker refreshes are dropped and the southbound panel pauses.
     */
    public void onScrollStart() {
        if (this.brokerPanel != null)
            this.brokerPanel.clearRefreshPending();
        if (this.southboundPanel != null)
            this.southboundPanel.onPause();
    }

    /**
     * Routes a pushed struct by its code: the main, underlying, dtdc, dcm and aoi codes each have
     * a mapping method, all writing into the same outMap. A code matching none is ignored;
     * isNeedRefresh is set for every match.
     */
    @Override
    public void handleQuoteStruct(QuoteItem quoteItem, HashMap outMap) {
        String code = quoteItem.getCode();
        Map map = quoteItem.getFields();
        if (!TextUtils.isEmpty(code) && code.equals(quoteCode)) {
            isNeedRefresh = true;
            mapQuoteFields(map, outMap);

            // Build code-field mapping for chart
            if (smallChart != null && RefreshContentFragment.codeFieldMapping.isEmpty() && !TextUtils.isEmpty(smallChart.getChartCode())) {
                ArrayList chartCodes = new ArrayList(1);
                ArrayList chartFields = new ArrayList(1);
                chartCodes.add(smallChart.getChartCode());
                chartFields.add("I5");
                AppJumpUtil.mapCodeFields(chartFields, false, chartCodes);
            }
        }
        if (!TextUtils.isEmpty(code) && code.equals(underlyingCode)) {
            isNeedRefresh = true;
            // US underlyings use the alternative mapping with localized names and 3 decimals.
            if (MarketDataCache.isUsStock(underlyingCode)) {
                mapUnderlyingFieldsAlt(map, outMap);
            } else {
                mapUnderlyingFields(map, outMap);
            }
        }
        if (!TextUtils.isEmpty(code) && code.equals(dtdcUnderlyingCode)) {
            isNeedRefresh = true;
            mapDtdcFields(map, outMap);
        }
        if (!TextUtils.isEmpty(code) && code.equals(dcmUnderlyingCode)) {
            isNeedRefresh = true;
            mapDcmFields(map, outMap);
        }

        // The aoi code contributes only aoiturnover.
        if (!TextUtils.isEmpty(code) && code.equals(aoiCode)) {
            isNeedRefresh = true;
            mapAoiFields(map, outMap);
        }
    }

    /**
     * Every update goes through applyQuoteUpdate, which ignores it until the 10001 setup has set
     * viewReady.
     */
    @Override
    public void handleUI(HashMap refreshMap) {
        applyQuoteUpdate(refreshMap);
    }

    /**
     * quoteCode and quoteType come from the arguments; without arguments both stay unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quoteCode = RevampUtils.getQuoteCodeArgument(this);
            quoteType = RevampUtils.getMarketType(quoteCode);
        }
    }

    /**
     * Inflates the page and every alternative block up front, creates the panels that initViews
     * and later calls rely on, then binds views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(LayoutRes.com_talrotia_quote_bmp_main_revamp, null);
        etfView = inflater.inflate(LayoutRes.com_talrotia_quote_etf_field, null);
        stockView = inflater.inflate(LayoutRes.com_talrotia_quote_stock_field, null);
        warrantView = inflater.inflate(LayoutRes.com_talrotia_quote_warrcbbc_field, null);
        inlineWarrantView = inflater.inflate(LayoutRes.com_talrotia_quote_inlinewarrant_field, null);
        // casView and posView must exist before initViews binds their children.
        casView = inflater.inflate(LayoutRes.com_talrotia_quote_cas, null);
        posView = inflater.inflate(LayoutRes.com_talrotia_quote_pos, null);

        // Panels are created before initViews so resetViews and requestQuotes find them.
        priceAlertBar = new PriceAlertBar(quoteCode, mainView);
        capitalFlowPanel = new CapitalFlowPanel(quoteCode, mainView, this);
        brokerPanel = new BrokerPanel(inflater, mainView, this, quoteCode);
        southboundPanel = new SouthboundHoldingPanel(quoteCode, mainView);
        southboundPanel.setSectionVisible(true);
        smallChart = new QuoteSmallChartStruct((LayerChartView) mainView.findViewById(ViewIds.layer_chart), "I5",
                QuoteSmallChartStruct.SmallChartType.HK, SettingHelper.updateType == 1);

        // createView wraps the bound page for the fragment.
        initViews(mainView);
        return createView(mainView);
    }

    /**
     * Closes popups and pauses the event panel when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (eventPanel != null) {
            eventPanel.onPause();
        }
        if (capitalFlowPanel != null) {
            capitalFlowPanel.dismissPopup();
        }
        if (brokerPanel != null) {
            brokerPanel.dismissPopups();
        }
    }

    /**
     * The orientation listener runs only while the page is resumed and visible.
     */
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

    /**
     * containerFragment is set only when the parent is a QuoteContainerFragment; every use checks
     * for null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() instanceof QuoteContainerFragment) {
            containerFragment = (QuoteContainerFragment) getParentFragment();
        }
    }

    /**
     * Fills the passed snapshot, or a new one, from the header views in a fixed order: currency
     * text into status, nominal into time, change into date, change percent into high, high text
     * and color into low and flag, low text and color into open and count, and so on.
     */
    public QuoteInfo fillSnapshot(QuoteInfo snapshot) {
        if (snapshot == null) {
            snapshot = new QuoteInfo();
        }
        snapshot.status = currencyView.getText();
        snapshot.time = nominalView.getText();
        snapshot.date = changeView.getText();
        snapshot.high = changePercentView.getText();
        snapshot.low = high.getText();
        snapshot.flag = high.getTextColor();
        snapshot.open = low.getText();
        snapshot.count = low.getTextColor();
        snapshot.close = openView.getText();
        snapshot.prevClose = close.getText();
        snapshot.turnover = closeLabel.getText();
        snapshot.bid = bid.getText();
        snapshot.ask = ask.getText();
        // index and size are always set to View.GONE.
        snapshot.index = View.GONE;
        snapshot.size = View.GONE;
        snapshot.values = lastColorInfo;
        snapshot.tags = stateMap;
        if (smallChart != null) {
            snapshot.range = smallChart.getSnapshot();
        }
        if (newsBar != null) {
            snapshot.extras = newsBar.getNewsMap2();
        }
        return snapshot;
    }

    /**
     * Shows the current PriceAlertHelper alerts, passing add through.
     */
    public void updateAlerts(boolean add) {
        if (this.priceAlertBar != null) {
            this.priceAlertBar.showAlert(PriceAlertHelper.alertMap, add);
        }
    }

    /**
     * Returns false when already at the top; otherwise starts a smooth scroll there and returns
     * true.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (scrollView.getScrollY() == 0) {
            return false;
        }
        scrollView.smoothScrollTo(0, 0);
        return true;
    }

    /**
     * Cancels the main subscription and empties codes, then removes the chart's request.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        RequestCommand.sendQuoteLists(codes, fieldList);
        codes.clear();
        if (smallChart != null && !TextUtils.isEmpty(smallChart.getChartCode())) {
            smallChart.removeRequest(smallChart.getChartCode());
        }
    }

    /**
     * Setup runs on the handler as message 10001 rather than directly.
     */
    @Override
    public void sendRequest() {
        this.mHandler.sendEmptyMessage(10001);
    }

    /**
     * Becoming visible enables the orientation listener, logs the screen, posts 106 and restores
     * the top panel state; becoming hidden disables the listener.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.getOrientationEventListener().enable();
            AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_Quote");
            this.mHandler.sendEmptyMessage(106);
            RevampUtils.setTopPanelState(0, this.headerVisible);
        } else {
            AppJumpUtil.getOrientationEventListener().disable();
        }
    }

}
