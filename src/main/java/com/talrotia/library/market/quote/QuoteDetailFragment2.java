/*
 * Shows the detail page for one quote code and keeps it current from pushed quote fields.
 * sendRequest posts message 10001, whose handler picks the field panel and the flags for the quote
 * type (stock, ETF, warrant, inline warrant or other) and then calls fillRequestFields, which
 * subscribes the quote, its related codes and aoiCode. Each push reaches handleQuoteStruct, which
 * routes the item by code to one of the put methods; these format raw field values into a shared
 * map under field ids or derived keys such as dtdc_nominal and unchg. updateQuoteUI, reached
 * through handleUI, reads those same keys and writes them into the views, but only after
 * isContentReady is set. Values that later pushes or other fields depend on are kept in fields and
 * reset by clearQuote: previous closes, strikes, CAS and POS flags, imbalance data and
 * eventIconMap, which feeds the event popup.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.ExpandCollapseAnimation;
import com.talrotia.library.external.BaseFragment;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.adapters.TransactionListAdapter;
import app.chart5.InlineWarrantChart;
import quote.QuoteItem;
import app.marketdata.MarketDataCache;
import app.model.HighLowRange;
import app.model.LabelPair;
import app.model.TickRecord;
import app.model.QuoteHistory;
import app.model.IntervalSeries;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.broker.BrokerUtils;

/**
 * A timed-refresh fragment whose views are bound once in onCreateView, and whose type-specific
 * panel is swapped into extraFieldLayout each time message 10001 runs. Most text fields are looked
 * up from rootView, from the inflated related stub, or from whichever panel is current, so some
 * stay null until the matching quote type has been shown.
 */
public class QuoteDetailFragment2 extends TimedRefreshFragment {
    private View rootView;
    private LinearLayout monthHighLayout;
    private LinearLayout onHandLayout;
    private TransTextView holdingText;
    private TransTextView holdingValueText;
    private TransTextView suspendText;
    private TransTextView vcmText;
    private TransTextView posText;
    private TransTextView casText;
    private TransTextView cornerstoneText;
    private TransTextView reminderText;
    private TransTextView nominalText;
    private TransTextView changeText;
    private TransTextView changePreText;
    private TransTextView highText;
    private TransTextView lowText;
    private TransTextView openText;
    private TransTextView closeText;
    private TransTextView bidText;
    private TransTextView askText;
    private TransTextView turnoverText;
    private TransTextView volumeText;
    private TransTextView tradeCountText;
    private TransTextView boardLotText;
    private TransTextView spreadText;
    private TransTextView admissionText;
    private TransTextView markText;
    private TransTextView day10SmaText;
    private TransTextView day20SmaText;
    private TransTextView day50SmaText;
    private TransTextView peRatioText;
    private TransTextView yieldText;
    private TransTextView estPeRatioText;
    private TransTextView estYieldText;
    private TransTextView nbvText;
    private TransTextView dpsText;
    private TransTextView navText;
    private TransTextView premText;
    private TransTextView mthHighText;
    private TransTextView mthLowText;
    private TransTextView w52HighText;
    private TransTextView w52LowText;
    private TransTextView mktCapText;
    private TransTextView shortSellText;
    private TransTextView extraFieldText;
    private TransTextView lastTrText;
    private TransTextView days14RsiText;
    private TransTextView shortSellRatioText;
    private TransTextView day250SmaText;
    private TransTextView dpsYieldText;
    private TransTextView shortSellLabelText;
    private TransTextView highLabelText;
    private TransTextView lowLabelText;
    private TransTextView flucText;
    private TransTextView oneShareText;
    private TransTextView closeTextLabel;
    private TransTextView expText;
    private TransTextView wcR6TitleText;
    private TransTextView wcR6Text;
    private TransTextView wcL7TitleText;
    private TransTextView wcL7Text;
    private TransTextView wcR7TitleText;
    private TransTextView wcR7Text;
    private TransTextView wcR8TitleText;
    private TransTextView wcR8Text;
    private TransTextView outqtyText;
    private TransTextView outqty2Text;
    private TransTextView entitleText;
    private TransTextView trDaysText;
    private TransTextView expiryDayText;
    private TransTextView days9RsiText;
    private TransTextView priceAlertTextSelected;
    private TransTextView isRangeText;
    private TransTextView rangeText;
    private TransTextView bidLabelText;
    private TransTextView askLabelText;
    private LinearLayout extraFieldLayout;
    private LinearLayout dtdcLayout;
    private LinearLayout dcmLayout;
    private LinearLayout adrLayout;
    private LinearLayout dcmPremLayout;
    private LinearLayout dtdcPremLayout;
    private LinearLayout timeLayout;
    private LinearLayout askLayout;
    private LinearLayout bidLayout;
    private LinearLayout underlyLayout;
    private LinearLayout underlyAssetLayout;
    private LinearLayout percentLayout;
    private TransTextView bidPercentBar;
    private TransTextView askPercentBar;
    private TransTextView barAskText;
    private TransTextView barBidText;
    private TextView dtdcCodeText;
    private TextView adrCodeText;
    private TextView dcmCodeText;
    private TextView dtdcNominalText;
    private TextView adrNominalText;
    private TextView dcmNominalText;
    private TextView dtdcChgText;
    private TextView adrChgText;
    private TextView dcmChgText;
    private TextView dtdcPremText;
    private TextView dcmPremText;
    private TextView dtdcPremTypeText;
    private TextView dcmPremTypeText;
    private TextView dtdcCurrencyText;
    private TextView dcmCurrencyText;
    private TextView underlyCodeText;
    private TextView underlyNameText;
    private TextView underlyNominalText;
    private TextView underlyChgText;
    private TextView[] quoteTextViews;
    private ImageView expandIcon;
    private ImageView arrowImage;
    private ImageView underlyImage;
    private ImageView dtdcImage;
    private ImageView dcmImage;
    private ImageView adrImage;
    private ImageView brokerArrow;
    private TransTextView tipsPreText;
    private View moreFooterView;
    private View extraDivider;
    private View ahSeparator;
    private View dtdcSeparator;
    private View dcmSeparator;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private String casFlag;
    private String casLowerLimit;
    private String casUpperLimit;
    private TransTextView casRefPriceText;
    private TransTextView casLimitPriceText;
    private TransTextView casImbalanceInfoText;
    private TransTextView casImbalanceAmountText;
    private View casView;
    private String posFlag;
    private String posLimitBidLow;
    private String posLimitBidHigh;
    private String posLimitAskLow;
    private String posLimitAskHigh;
    private TransTextView posRefPriceText;
    private TransTextView posLimitPriceText;
    private TransTextView posImbalanceInfoText;
    private TransTextView posImbalanceAmountText;
    private TransTextView posLimitBidText;
    private TransTextView posLimitAskText;
    private View posView;
    private View posLimitLayout;
    private View posLimitBidAskLayout;
    private String imbalanceDirection;
    private String imbalanceQuantity;
    private TransTextView bidPriceDepthText;
    private TransTextView askPriceDepthText;
    private LinearLayout quoteLevyTopLayout;
    /**
     * Field ids requested for every quote type. prepareFields copies them into fieldList, and
     * fillRequestFields then appends exactly one of the type-specific arrays below. The ids are
     * sent as written, including the four that end in x.
     */
    private String[] defaultFieldIds = {"223", "286", "546", "34", "40", "36", "41", "42", "37", "38", "54", "49", "39",
            "84", "85", "86", "217", "401", "53", "52", "402", "9", "10", "11", "12", "88", "400", "422", "428", "427",
            "426", "424", "435", "425", "525", "526", "530", "529", "528", "527", "87", "535", "540", "284", "219x",
            "220x", "221x", "222x"};
    /**
     * Appended by fillRequestFields when quoteType is 0 and isEtf is false. putQuoteFields formats
     * these ids in its quoteType 0, non-ETF branch, and updateQuoteUI writes them into the stock
     * panel views.
     */
    private String[] stockFieldIds = {"78", "18", "55", "56", "57", "43", "44", "209", "90", "91", "418", "5", "6", "7",
            "8", "419", "227", "420", "210", "142"};
    /**
     * Appended when quoteType is 0 and isEtf is true. Ids 289, 421 and 436 are only formatted and
     * displayed inside the isEtf branches of putQuoteFields and updateQuoteUI.
     */
    private String[] etfFieldIds = {"78", "18", "55", "289", "421", "436", "418", "5", "6", "7", "8", "419", "227",
            "420", "85", "142"};
    /**
     * Appended when quoteType is 1 and isInlineWarrant is false. Ids 64, 200, 66 and 68 fill the
     * wc row texts, whose titles message 10001 sets for this case.
     */
    private String[] warrantFieldIds = {"20", "64", "200", "66", "68", "22", "79", "75", "76", "80", "70", "21", "417",
            "5", "6", "7"};
    /**
     * Appended when quoteType is 1 and isInlineWarrant is true. Ids 494 to 505 feed the strike
     * texts, the in-range label and the inline chart controller.
     */
    private String[] inlineWarrantFieldIds = {"495", "494", "499", "501", "500", "502", "504", "503", "505", "498", "22",
            "75", "76", "80", "70", "21", "417", "5", "6", "7"};
    /**
     * Appended for every quoteType other than 0 and 1. updateQuoteUI reads id 234 only to replace
     * the 203 text when the value is "1".
     */
    private String[] cbbcFieldIds = {"20", "28", "202", "203", "67", "22", "79", "75", "76", "80", "21", "234", "417",
            "5", "6", "7", "70"};
    /**
     * Fields subscribed for relatedCodes (the dtdc and dcm codes, or a numeric underlying code).
     * putDtdcFields and putDcmFields read 85, 34, 49, 40, 36 and 559 from these, and
     * putUnderlyingFields reads 2, 3, 4, 34, 49, 40 and 36.
     */
    private String[] listFieldIds = {"4", "3", "2", "34", "40", "36", "559", "85", "49"};
    /**
     * Not added to fieldList directly; prepareFields first passes it through
     * AppGlobals.mapCodeFields together with codes. putQuoteFields expects the pushed value under
     * "82S1" to be a QuoteHistory.
     */
    private String[] transFieldIds = {"82S1"};
    /**
     * Subscribed on its own by fillRequestFields with aoiFields, which prepareFields sets to the
     * single id "37". handleQuoteStruct routes pushes for this code to putAoiTurnover.
     */
    private String aoiCode = "HSIS.AOI";
    private List aoiFields = new ArrayList<>();
    /**
     * Read from the theme in bindViewsLayout, falling back to opaque black when the attribute is
     * missing. clearQuote and the strike highlight use these two colors to restore text colors.
     */
    private int normalTextColor;
    private int priceColor;
    /**
     * These four panels are inflated once in onCreateView without a parent. Message 10001 moves
     * one of them into extraFieldLayout and rebinds the panel text fields only when it differs
     * from the child already there.
     */
    private View etfView;
    private View stockView;
    private View warrantView;
    private View inlineView;
    /**
     * Set to true only by message 10001, just before fillRequestFields. Until then updateQuoteUI
     * returns at once, so pushes that arrive before the panel is chosen do not reach views that
     * may still be null.
     */
    private boolean isContentReady = false;
    private boolean hasUnderlyingFlag = false;
    private boolean isInlineWarrant = false;
    private boolean isEtf = false;
    private boolean hasAh = false;
    private boolean hasDtdc = false;
    private boolean hasDcm = false;
    private boolean hasAdr = false;
    /**
     * Kept from field 84 in putQuoteFields. updateQuoteUI multiplies it by the nominal price to
     * fill admissionText.
     */
    private long boardLot;
    private ArrayList extraList = new ArrayList<>();
    private MyScrollView quoteScrollView;
    /**
     * Mirrored to RevampUtils.setTopPanelState(0, …) on scroll, in clearQuote and in
     * setUserVisibleHint, so the shared top panel matches this page.
     */
    public boolean topPanelExpanded = true;
    private String underlyingCode;
    private String dtdcCode;
    private String dcmCode;
    private PopupWindow shortSellPopup;
    /**
     * Holds field 85 with one trailing space added when it is non-empty, so it can be glued in
     * front of a number. updateQuoteUI overwrites it from the formatted map value, which already
     * carries the space, and prefixes dpsYieldText with it.
     */
    private String currency = "";
    /**
     * These three raw strings are stored by putQuoteFields before formatting and passed unchanged
     * to QuoteHelper.highlightActiveVolume when field 227 arrives.
     */
    private String shortSellTurnoverValue;
    private String shortSellAltValue;
    private String shortSellRatioValue;
    private InlineWarrantChart inlineChartController;
    private View inlineChartView;
    private PriceAlertBar priceAlertController;
    private TextView underlyAssetNameText;
    private String underlyingAssetName;
    private MyListViewItemNoMove tradeList;
    private TransactionListAdapter transAdapter;
    private int transRowHeight;
    private LayoutInflater layoutInflater;
    private boolean isVcmTriggered = false;
    private boolean hasPosData = false;
    private RelativeLayout brokerHeadLayout;
    private QuoteNewsBar priceAlertHolder;
    private CapitalFlowPanel capitalFlowPanel;
    private CapFlowTrendView capFlowTrendView;
    private SouthboundHoldingPanel brokerQueueController;
    private BrokerPanel brokerFragment;
    private QuoteSmallChartStruct smallChartStruct;
    private Top5Panel inlineTable;
    public EventNoticePanel tradePanelController;
    public AiDrStockHelper aiController;
    private String quoteCode;
    private int quoteType;
    private QuoteContainerFragment parentTabFragment;
    /**
     * Runs when the news bar shows or hides. It passes the news state to the event panel and sets
     * the AI line when either news or events are visible. EventNoticeListener.onEventsShown
     * applies the same rule from the other side, so the result does not depend on which changes
     * first.
     */
    private QuoteNewsBar.NewsVisibilityListener newsVisibilityListener = new QuoteNewsBar.NewsVisibilityListener() {
        @Override
        public void onVisibilityChanged(Boolean visible) {
            if (tradePanelController != null) {
                tradePanelController.setBarLineVisible(visible);
            }
            boolean eventsVisible = tradePanelController != null && tradePanelController.eventsLayout != null
                    && tradePanelController.eventsLayout.getVisibility() == View.VISIBLE;
            if (aiController != null) {
                aiController.setLineState(eventsVisible || visible.booleanValue());
            }
        }
    };
    private List relatedCodes = new ArrayList<>();
    private List relatedFields = new ArrayList<>();
    private QuoteHeaderPanel relatedPanelController;
    private Map extraQuoteMap;
    /**
     * Receives maps posted on quoteCodeTypeCheckKey and keeps only one whose "code" entry equals
     * quoteCode. The map is stored in extraQuoteMap so bindViews can apply it again when the
     * header panel is rebuilt. A null "code" becomes the text "null" through the string
     * concatenation and so never matches.
     */
    private Observer quoteCodeObserver = new Observer() {
        @Override
        public void onChanged(Object value) {
            // The value is cast to Map without a type check, so any other object posted on this
            // key throws a ClassCastException here.
            Map map = (Map) value;
            if (map != null) {
                String code = "" + map.get("code");
                if (!TextUtils.isEmpty(code) && code.equals(quoteCode)) {
                    extraQuoteMap = map;
                    if (relatedPanelController != null) {
                        relatedPanelController.bindAccessIcons(extraQuoteMap, quoteType);
                        refreshPopup();
                    }
                }
            }
        }
    };
    private QuoteEventTypePopup quotePopup;
    private View overlayAnchor;
    /**
     * Logs which icon group was tapped, then shows one shared popup. The popup is created on first
     * use, given the current tag data from buildQuoteMap, and its top is set from overlayAnchor's
     * on-screen y, so the anchor must be laid out before the first click.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.event_ly) {
                AppGlobals.logEvent("Click", "NewQuote_Quote_ClickEventIcon");
            } else if (v.getId() == ViewIds.type_icons_layout) {
                AppGlobals.logEvent("Click", "NewQuote_Quote_ClickTypeIcon");
            } else if (v.getId() == ViewIds.access_iv) {
                AppGlobals.logEvent("Click", "NewQuote_Quote_ClickAccessIcon");
            }
            if (quotePopup == null) {
                quotePopup = new QuoteEventTypePopup(AppGlobals.currentActivity);
            }
            int[] location = new int[2];
            overlayAnchor.getLocationOnScreen(location);
            quotePopup.setTopHeight(location[1]);
            quotePopup.setEventData(buildQuoteMap());
            quotePopup.showAsDropDown(rootView);
        }
    };
    /**
     * Trailing-space currency for field 210. putQuoteFields sets it, and it prefixes the nbv and
     * dps texts.
     */
    String dpsCurrency = "";
    /**
     * Last field 217 value. updateQuoteUI passes it with field 223 to QuoteHelper.resolveIpoDate.
     */
    String eventExtra;
    /**
     * Last high and low texts, plus the month and 52-week extremes stored by putQuoteFields.
     * applyHighLowColor and fillPorLayout compare them, so an extreme only counts once it has
     * arrived in the same push or an earlier one.
     */
    String highValue;
    String lowValue;
    String monthHigh;
    String monthLow;
    String week52High;
    String week52Low;
    /**
     * Previous closes for the quote and each related code. They are shown through
     * QuoteHelper.defaultIfEmpty when the matching nominal value is empty, and clearQuote blanks
     * them.
     */
    String prevClose;
    String dtdcPrevClose;
    String dcmPrevClose;
    String underlyPrevClose;
    /**
     * Formatted strike percentages for the inline warrant, appended after the strike prices in
     * wcL7Text and wcR7Text.
     */
    private String lowerStrikePercent;
    private String upperStrikePercent;
    /**
     * -1.0 marks a strike that has not been received yet. The nearer-strike highlight in
     * updateQuoteUI runs only when both strikes are at least 0 and differ, and clearQuote restores
     * the -1.0 marker.
     */
    private double lowerStrike = -1.0;
    private double upperStrike = -1.0;
    /**
     * Guards animateExpandPanel so that taps during the 400 ms animation are ignored. The listener
     * clears it in onAnimationEnd.
     */
    private boolean isAnimating;
    /**
     * Last array from AppGlobals.getPriceDisplayStyle: index 0 is the color, 1 the arrow drawable
     * and 2 the visibility. fillSnapshot exposes it, and message 10001 resets it to null.
     */
    private Object[] extraValues;
    /**
     * Tag values for the event popup, keyed by names such as SUSPEND, VCM, POS and CAS. Message
     * 10001 replaces it with a new HashMap, so updateQuoteUI and onAiResult expect that message to
     * have run first.
     */
    private Map eventIconMap;

    /**
     * Collapses or expands extraFieldLayout and turns expandIcon by 180 degrees, both over 400 ms.
     * The int argument comes from the click handler as 1 when QuoteHelper.hasLoaded is set and 0
     * otherwise, and is passed to ExpandCollapseAnimation unchanged.
     */
    private void animateExpandPanel(int scrollY) {
        if (!isAnimating) {
            isAnimating = true;
            Animation expandCollapseAnimation = new ExpandCollapseAnimation(extraFieldLayout, scrollY);
            expandCollapseAnimation.setDuration(400L);
            extraFieldLayout.startAnimation(expandCollapseAnimation);
            ViewCompat.animate(expandIcon).rotationBy(180.0F).setDuration(400L).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                }

                @Override
                public void onAnimationEnd(View view) {
                    isAnimating = false;
                    // Flipping the shared flag makes the next tap pass the other value.
                    // SettingHelper.changeQuoteHideExpand stores the change, and message 10001
                    // reads the flag to decide whether a newly shown panel starts collapsed.
                    QuoteHelper.hasLoaded ^= true;
                    SettingHelper.changeQuoteHideExpand();
                }

                @Override
                public void onAnimationCancel(View view) {
                }
            }).start();
        }
    }

    /**
     * Fills holdingValueText with nominal times holding, but only when both texts are digits once
     * dots and commas are removed. For example, nominal "12.34" and holding "2,000" give 12.34 ×
     * 2000 = 24680, shown as "24,680". A negative or lettered text fails the check and leaves the
     * old value.
     */
    private void updateValueText() {
        if (nominalText != null && nominalText.getText() != null) {
            if (holdingText != null && holdingText.getText() != null
                    && TextUtils.isDigitsOnly(nominalText.getText().replace(".", "").replace(",", ""))
                    && TextUtils.isDigitsOnly(holdingText.getText().replace(".", "").replace(",", ""))) {
                // An empty text passes TextUtils.isDigitsOnly, so Double.valueOf can still throw
                // here. The catch then writes 0 instead of leaving the previous product.
                Double value;
                try {
                    value = Double.valueOf(nominalText.getText().replace(",", ""))
                            * Double.valueOf(holdingText.getText().replace(",", ""));
                } catch (Exception e) {
                    value = 0.0;
                }
                // "#,##0" groups thousands and drops the fraction with DecimalFormat's default
                // half-even rounding, so 2.5 shows as "2" and 3.5 as "4".
                holdingValueText.setText(new DecimalFormat("#,##0").format(value));
            }
        }
    }

    /**
     * Fills an imbalance info and amount pair for either the CAS or the POS view. Without varargs
     * it uses the stored imbalanceDirection and imbalanceQuantity. The first vararg replaces the
     * direction and the second the quantity, with nulls read as empty. Callers pass ("", "") to
     * blank both views.
     */
    void setImbalanceText(TransTextView info, TransTextView amount, String... strings) {
        String direction = imbalanceDirection == null ? "" : imbalanceDirection;
        String quantity = imbalanceQuantity == null ? "" : imbalanceQuantity;
        boolean isBlank = true;
        if (strings != null && strings.length > 0) {
            direction = strings[0] == null ? "" : strings[0];
            if (strings.length > 1) {
                quantity = strings[1] == null ? "" : strings[1];
            }
        }
        // Only "N", "B" and "S" produce a label. Any other direction leaves info empty and keeps
        // isBlank true, which forces the amount to "- -" even when a quantity is present.
        if ("N".equals(direction)) {
            info.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_imbal_n));
            isBlank = false;
        } else if ("B".equals(direction)) {
            info.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_imbal_b));
            isBlank = false;
        } else if ("S".equals(direction)) {
            info.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_imbal_s));
            isBlank = false;
        } else info.setText("");
        // The color is applied for every direction, including empty ones, so both texts always
        // take QuoteHelper.getBuySellColor's result for the current value.
        int color = QuoteHelper.getBuySellColor(direction);
        info.setTextColor(color);
        amount.setTextColor(color);
        if (!TextUtils.isEmpty(quantity) && !isBlank) {
            amount.setText(quantity);
        } else amount.setText("- -");
    }

    /**
     * Brings the page back to an empty state before a new load; message 101 calls it. Stored
     * values used as fallbacks or flags are reset first, then texts are blanked and the panels are
     * told to reset, so values from the previous quote cannot leak into the next one.
     */
    private void clearQuote() {
        if (closeTextLabel != null) {
            closeTextLabel.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_close_short));
        }
        if (tipsPreText != null && tipsPreText.getVisibility() == View.VISIBLE) {
            tipsPreText.setVisibility(View.GONE);
        }
        // These fields carry over between pushes (fallback closes, strike markers, the IPO event
        // extra). Leaving them set would let the next quote show the old close when its nominal is
        // empty.
        eventExtra = "";
        underlyPrevClose = "";
        dcmPrevClose = "";
        dtdcPrevClose = "";
        prevClose = "";
        upperStrikePercent = "";
        lowerStrikePercent = "";
        upperStrike = -1.0;
        lowerStrike = -1.0;
        hasUnderlyingFlag = false;
        // Status tags, arrows and optional rows are hidden here. updateQuoteUI shows them again
        // only when their own fields arrive.
        View[] invisible = {arrowImage, underlyImage, dtdcImage, adrImage, suspendText, vcmText, posText, casText,
                cornerstoneText, reminderText, monthHighLayout, underlyLayout, onHandLayout};
        for (View v : invisible) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
        if (inlineChartController != null) {
            inlineChartController.reset();
        }
        // Many of these are bound per panel in message 10001 and may still be null, hence the null
        // check inside the loop.
        TransTextView[] tvArray = {suspendText, reminderText, cornerstoneText, nominalText, changeText, changePreText,
                highText, lowText, openText, closeText, bidText, askText, holdingText, holdingValueText, turnoverText,
                volumeText, tradeCountText, boardLotText, spreadText, admissionText, markText, peRatioText, yieldText,
                estPeRatioText, estYieldText, nbvText, dpsText, dpsYieldText, navText, premText, mthHighText,
                mthLowText, w52HighText, w52LowText, flucText, oneShareText, mktCapText, shortSellText, extraFieldText,
                lastTrText, expText, wcR6Text, wcL7Text, wcR7Text, wcR8Text, outqtyText, outqty2Text, entitleText,
                trDaysText, day10SmaText, day20SmaText, day50SmaText, days14RsiText, shortSellRatioText, isRangeText,
                rangeText, day250SmaText, expiryDayText, days9RsiText, shortSellLabelText, casRefPriceText,
                casLimitPriceText, casImbalanceInfoText, casImbalanceAmountText, bidPriceDepthText, askPriceDepthText};
        for (TransTextView tv : tvArray) {
            if (tv != null) {
                tv.setText("");
            }
        }
        for (TextView tv : quoteTextViews) {
            if (tv != null) tv.setText("");
        }
        if (dtdcCurrencyText != null)
            dtdcCurrencyText.setText("");
        if (dcmCurrencyText != null)
            dcmCurrencyText.setText("");

        nominalText.setTextColor(priceColor);
        // topLayout hosts casView or posView. Removing its children detaches them, so
        // updateQuoteUI's getParent() == null check adds them back when their flag is set again.
        ViewGroup[] removeViewList = {monthHighLayout, topLayout, bottomLayout};
        for (ViewGroup vg : removeViewList) {
            if (vg != null) {
                vg.removeAllViews();
            }
        }
        // Restores the color of the highlighted strike text and forgets it, so the next inline
        // warrant starts with no highlight.
        if (priceAlertTextSelected != null) {
            priceAlertTextSelected.setTextColor(priceColor);
            priceAlertTextSelected = null;
        }
        // The CAS and POS decisions in updateQuoteUI read these flags, so they must be cleared
        // together or the next quote could open with the old auction view.
        casFlag = null;
        posFlag = null;
        hasPosData = false;
        isVcmTriggered = false;

        // Restores the default high and low labels in normal color, since applyHighLowColor may
        // have changed both text and color.
        AppGlobals.setTextWithColor(highLabelText, StringRes2.com_talrotia_fid_high_short, normalTextColor);
        AppGlobals.setTextWithColor(lowLabelText, StringRes2.com_talrotia_fid_low_short, normalTextColor);
        transAdapter.clear();
        moreFooterView.setVisibility(View.GONE);
        if (capitalFlowPanel != null) {
            capitalFlowPanel.reset();
        }
        if (brokerFragment != null) {
            brokerFragment.resetDates();
        }
        if (brokerQueueController != null) {
            brokerQueueController.showHoldingChart();
        }
        if (capFlowTrendView != null)
            capFlowTrendView.reset();
        if (smallChartStruct != null) {
            smallChartStruct.clear();
        }
        if (inlineTable != null) {
            inlineTable.clear();
        }
        if (tradePanelController != null)
            tradePanelController.clearEvents();
        if (aiController != null) {
            aiController.reset();
        }
        // Re-expands the shared top panel if scrolling had collapsed it, matching the scrollTo(0,
        // 0) that message 101 does right after this call.
        if (!topPanelExpanded) {
            topPanelExpanded = true;
            RevampUtils.setTopPanelState(0, true);
        }
        // Message 10030 may have hidden these for an IPO price mismatch. They are shown again here
        // so a later non-IPO quote displays its change.
        changeText.setVisibility(View.VISIBLE);
        changePreText.setVisibility(View.VISIBLE);
        closeTextLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Builds and sends every subscription for the current quote, then asks each panel for its
     * data. prepareFields must run first because it resets codes, fieldList, relatedCodes and the
     * field lists this method appends to. Message 10001 calls it after setting quoteType, isEtf,
     * isInlineWarrant, the dtdc and dcm codes and underlyingCode.
     */
    private void fillRequestFields() {
        prepareFields();
        // quoteType 0 takes the stock or ETF fields and may add the dtdc and dcm codes as related
        // subscriptions. Any other type takes warrant, inline warrant or cbbc fields and deals
        // with the underlying code.
        if (quoteType == 0) {
            if (isEtf) {
                Collections.addAll(fieldList, etfFieldIds);
            } else {
                Collections.addAll(fieldList, stockFieldIds);
            }
            if (hasDtdc) {
                relatedCodes.add(dtdcCode);
            }
            if (hasDcm) {
                relatedCodes.add(dcmCode);
            }
        } else {
            if (quoteType == 1) {
                Collections.addAll(fieldList, isInlineWarrant ? inlineWarrantFieldIds : warrantFieldIds);
            } else {
                Collections.addAll(fieldList, cbbcFieldIds);
            }
            if (!TextUtils.isEmpty(underlyingCode)) {
                // A non-numeric underlying code on a supported device is fetched through
                // requestTimeData, with results returning via mHandler, rather than subscribed. US
                // stock codes use their own URL string. Numeric codes, or any code on an
                // unsupported device, join relatedCodes.
                if (!StringUtil.isNumeric(underlyingCode) && LoginManager.isSupportedDevice()) {
                    if (MarketDataCache.isUsStock(underlyingCode)) {
                        RequestCommand.requestTimeData(AppGlobals.getResString(StringRes2.com_talrotia_us_stock_name),
                                underlyingCode, mHandler, "", true);
                    } else {
                        RequestCommand.requestTimeData(AppGlobals.getResString(StringRes2.com_talrotia_quote_underly_url,
                                RequestCommand.contentKey), underlyingCode, mHandler, "", true);
                    }
                } else {
                    relatedCodes.add(underlyingCode);
                }
            }
        }
        // Three subscriptions go out in this order: the quote with fieldList, the related codes
        // with listFieldIds, and aoiCode with aoiFields. All use commandType.
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
        RequestCommand.sendQuoteListsTcp(relatedCodes, relatedFields, commandType);
        RequestCommand.sendQuoteTcp(aoiCode, aoiFields, commandType);
        requestPortfolioHolding();
        if (aiController != null) {
            aiController.requestData();
        }
        if (isEtf) {
            requestUnderlyingAsset();
        }
        // Shows the stored price alerts without forcing them visible, and only when the shared map
        // holds at least one entry.
        Map alertMap = PriceAlertHelper.alertMap;
        if (alertMap != null && alertMap.size() != 0) {
            priceAlertController.showAlert(PriceAlertHelper.alertMap, false);
        }
        if (capitalFlowPanel != null) {
            capitalFlowPanel.requestData();
        }
        if (brokerFragment != null) {
            View v = brokerFragment.panelLayout;
            if (v != null) {
                // post waits for the panel's next layout pass, and the further 1 s delay gives the
                // page time to settle. The inner check re-reads brokerFragment because it may have
                // changed while the runnables waited.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (brokerFragment != null && brokerFragment.panelLayout != null) {
                            brokerFragment.panelLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // refresh only when the broker panel is on screen
                                    if (BrokerUtils.isViewVisible(AppGlobals.currentActivity, brokerFragment.panelLayout)) {
                                        brokerFragment.refreshAll();
                                    }
                                }
                            }, 1000L);
                        }
                    }
                });
            }
        }
        if (brokerQueueController != null) {
            brokerQueueController.requestLatestHolding(quoteCode);
        }
        if (priceAlertHolder != null) {
            priceAlertHolder.requestRelatedNews();
        }
        if (smallChartStruct != null) {
            smallChartStruct.requestChart(quoteCode, System.currentTimeMillis());
        }
        if (capFlowTrendView != null) {
            capFlowTrendView.load(quoteCode, 1);
        }
        if (inlineTable != null) {
            inlineTable.requestData();
        }
    }

    /**
     * Builds a new map for the popup: eventIconMap first, then the header panel's icon map, so a
     * key present in both takes the header panel's value.
     */
    private Map buildQuoteMap() {
        Map map = new HashMap<>();
        if (eventIconMap != null) {
            map.putAll(eventIconMap);
        }
        if (relatedPanelController != null) {
            map.putAll(relatedPanelController.getIconMap());
        }
        return map;
    }

    /**
     * Requests the ETF's underlying asset name. The response list must have at least four entries:
     * index 2 is a CSV row of keys and index 3 the matching CSV row of values. Entries with empty
     * values are skipped. The name is chosen from keys 245, 246 and 247 by
     * AppGlobals.pickLocalizedText, and message 109 then shows it through the handler.
     */
    private void requestUnderlyingAsset() {
        String url = AppGlobals.getResString(StringRes2.com_talrotia_quote_underlying_asset_url) + quoteCode;
        RequestCommand.requestWithData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                List data = (List) response;
                if (data != null && data.size() > 3) {
                    try {
                        String[] keys = StringUtil.splitCsv((String) data.get(2));
                        String[] values = StringUtil.splitCsv((String) data.get(3));
                        Map m = new HashMap<>();
                        // Mismatched key and value counts end the callback without touching
                        // underlyingAssetName, so any name from an earlier response stays.
                        if (keys.length != values.length) {
                            return;
                        }
                        for (int idx = 0; idx < values.length; idx++) {
                            if (!TextUtils.isEmpty(values[idx])) {
                                m.put(keys[idx], values[idx]);
                            }
                        }
                        underlyingAssetName = AppGlobals.pickLocalizedText(m.get("245"), m.get("246"), m.get("247"));
                        mHandler.sendEmptyMessage(109);
                    } catch (Exception e) {
                        // Any failure inside parsing, including a non-String entry in the list, is
                        // printed and message 109 is not sent.
                        e.printStackTrace();
                    }
                }
            }
        }, new AppGlobals.RefreshErrorListener(), url, null);
    }

    /**
     * This resets codes and fields to the default set. Related codes from the previous load are
     * first passed to sendQuoteLists, which appears to unsubscribe them, and then cleared.
     * aoiFields is cleared and refilled the same way.
     */
    private void prepareFields() {
        // The quote's own code is the only entry in codes. fillRequestFields subscribes it with
        // fieldList, and removeRequest later unsubscribes it.
        codes.clear();
        codes.add(quoteCode);
        fieldList.clear();
        fieldList.addAll(Arrays.asList(defaultFieldIds));
        // transFieldIds are passed through AppGlobals.mapCodeFields with codes, and what it
        // returns is appended to fieldList in place of the raw ids.
        ArrayList tempList = new ArrayList<>();
        for (String field : transFieldIds) {
            tempList.add(field);
        }
        fieldList.addAll(AppGlobals.mapCodeFields(tempList, false, codes));
        tempList.clear();
        tempList.add("Cap_flow_RT");
        AppGlobals.mapCodeFields(tempList, false, codes);
        if (relatedCodes.size() > 0) {
            RequestCommand.sendQuoteLists(relatedCodes, relatedFields);
            relatedCodes.clear();
        }
        // relatedFields and aoiFields are rebuilt on every call, so repeated loads do not add the
        // same ids twice.
        relatedFields.clear();
        relatedFields.addAll(Arrays.asList(listFieldIds));
        aoiFields.clear();
        aoiFields.add("37");
    }

    /**
     * Wires the icon click listener and builds the header panel for a newly created view. If a
     * matching map arrived before the panel existed, it is applied now. The LiveData observer is
     * tied to the view lifecycle owner, so it stops when the view is destroyed and is registered
     * again on the next onCreateView.
     */
    private void bindViews(View v) {
        overlayAnchor = v.findViewById(ViewIds.overlay_position_view);
        View eventLayout = v.findViewById(ViewIds.event_ly);
        if (eventLayout != null) {
            eventLayout.setOnClickListener(iconClickListener);
        }
        View typeIconsLayout = v.findViewById(ViewIds.type_icons_layout);
        if (typeIconsLayout != null) {
            typeIconsLayout.setOnClickListener(iconClickListener);
        }
        View accessIcon = v.findViewById(ViewIds.access_iv);
        if (accessIcon != null) {
            accessIcon.setOnClickListener(iconClickListener);
        }
        QuoteHeaderPanel panel = relatedPanelController = new QuoteHeaderPanel(v);
        if (extraQuoteMap != null) {
            panel.bindAccessIcons(extraQuoteMap, quoteType);
        }
        LiveDataBus.getInstance().with(LiveDataBusKeys.quoteCodeTypeCheckKey).observe(getViewLifecycleOwner(), quoteCodeObserver);
    }

    /**
     * Switches between the stock one-share row and the warrant or cbbc admission row. A stock
     * binds oneShareText and sets up the odd-lot entry. Otherwise admissionText is rebound to the
     * root's warrcbbc_admission view, which replaces the panel's admission view that message 10001
     * bound just before calling this.
     */
    private void switchAdmissionLayout(boolean isStock) {
        rootView.findViewById(ViewIds.warrcbbc_admission_t).setVisibility(isStock ? View.GONE : View.VISIBLE);
        rootView.findViewById(ViewIds.warrcbbc_admission).setVisibility(isStock ? View.GONE : View.VISIBLE);
        rootView.findViewById(ViewIds.stock_one_shr_layout).setVisibility(!isStock ? View.GONE : View.VISIBLE);
        if (isStock) {
            oneShareText = (TransTextView) rootView.findViewById(ViewIds.one_shr);
            QuoteHelper.setupOddLotEntry(this, rootView);
        } else {
            admissionText = (TransTextView) rootView.findViewById(ViewIds.warrcbbc_admission);
        }
    }

    /**
     * Binds all views that do not depend on the quote type and installs their listeners. It needs
     * casView and posView inflated and tradeList present, and it ends by calling bindViews.
     * onCreateView calls it once per created view.
     */
    private void bindViewsLayout(View root) {
        Drawable buyButtonBackground, sellButtonBackground;
        // Six theme attributes are requested in this order. Indexes 0 to 3 give the text color,
        // the price color and the buy and sell backgrounds; indexes 4 and 5 are requested but not
        // read here.
        TypedArray ta = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_data_text,
                AttrRes.com_talrotia_quote_data,
                AttrRes.com_talrotia_quote_buy_btn,
                AttrRes.com_talrotia_quote_sell_btn,
                AttrRes.com_talrotia_buy_price_depth_bg,
                AttrRes.com_talrotia_sell_price_depth_bg});
        normalTextColor = ta.getColor(0, 0xff000000);
        priceColor = ta.getColor(1, 0xff000000);
        buyButtonBackground = ta.getDrawable(2);
        sellButtonBackground = ta.getDrawable(3);
        // The TypedArray is recycled right after the reads, as Android requires; it must not be
        // used after this call.
        ta.recycle();

        code108 = new String[]{"9", "19", "45", "40", "92", "104", "velbenix_participant_codes"};

        capFlowTrendView = new CapFlowTrendView(root, true);

        quoteScrollView = (MyScrollView) root.findViewById(ViewIds.scrollView);
        // Keeps topPanelExpanded and the shared top panel in step with the scroll position. Each
        // branch fires only when the state changes, so scrolling within one range does not call
        // setTopPanelState again.
        quoteScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // collapse the top panel once the page has scrolled past one item
                if (scrollY >= 0 && scrollY <= RevampUtils.itemSizePx && !topPanelExpanded) {
                    topPanelExpanded = true;
                    RevampUtils.setTopPanelState(0, true);
                } else if (scrollY > RevampUtils.itemSizePx && topPanelExpanded) {
                    topPanelExpanded = false;
                    RevampUtils.setTopPanelState(0, false);
                }
            }
        });

        quoteScrollView.setOnScrollStatusListener(new MyScrollView.OnScrollStatusListener() {
            @Override
            public void onScrollStart() {
                QuoteDetailFragment2.this.onScrollStart();
            }

            @Override
            public void onScrollStop() {
                QuoteDetailFragment2.this.onScrollEnd();
            }
        });
        // initPullToRefresh assigns swipe and sets it not pullable, so it must run before swipe is
        // read on the next line.
        initPullToRefresh(root);
        if (swipe.getPullable())
            quoteScrollView.setSwipe(swipe);
        quoteLevyTopLayout = (LinearLayout) root.findViewById(ViewIds.quote_levy_top_layout);
        AppGlobals.setViewSize(quoteLevyTopLayout, ViewGroup.LayoutParams.MATCH_PARENT, 250);
        suspendText = (TransTextView) root.findViewById(ViewIds.suspend);
        vcmText = (TransTextView) root.findViewById(ViewIds.vcm);
        posText = (TransTextView) root.findViewById(ViewIds.pos);
        casText = (TransTextView) root.findViewById(ViewIds.cas);
        cornerstoneText = (TransTextView) root.findViewById(ViewIds.cornerstone);
        reminderText = (TransTextView) root.findViewById(ViewIds.reminder);

        markText = (TransTextView) root.findViewById(ViewIds.mark_t);
        monthHighLayout = (LinearLayout) root.findViewById(ViewIds.month_high);

        nominalText = (TransTextView) root.findViewById(ViewIds.nominal);
        changeText = (TransTextView) root.findViewById(ViewIds.change);
        changePreText = (TransTextView) root.findViewById(ViewIds.changepre);
        arrowImage = (ImageView) root.findViewById(ViewIds.arrow);
        highText = (TransTextView) root.findViewById(ViewIds.high);
        lowText = (TransTextView) root.findViewById(ViewIds.low);

        highLabelText = (TransTextView) root.findViewById(ViewIds.high_text);
        lowLabelText = (TransTextView) root.findViewById(ViewIds.low_text);
        openText = (TransTextView) root.findViewById(ViewIds.open);
        closeText = (TransTextView) root.findViewById(ViewIds.close);
        closeTextLabel = (TransTextView) root.findViewById(ViewIds.close_text);
        bidText = (TransTextView) root.findViewById(ViewIds.bid);
        askText = (TransTextView) root.findViewById(ViewIds.ask);

        bidLabelText = (TransTextView) root.findViewById(ViewIds.bid_text);
        askLabelText = (TransTextView) root.findViewById(ViewIds.ask_text);
        AppGlobals.setScaledTextSize(bidLabelText, 15.0F);
        AppGlobals.setScaledTextSize(askLabelText, 15.0F);
        AppGlobals.setScaledTextSize(bidText, 18.0F);
        AppGlobals.setScaledTextSize(askText, 18.0F);
        tradeList = (MyListViewItemNoMove) root.findViewById(ViewIds.lasttrans_list);
        onHandLayout = (LinearLayout) root.findViewById(ViewIds.onHand_ll);
        holdingText = (TransTextView) root.findViewById(ViewIds.holding);
        holdingValueText = (TransTextView) root.findViewById(ViewIds.holding_value);
        turnoverText = (TransTextView) root.findViewById(ViewIds.turnover);
        volumeText = (TransTextView) root.findViewById(ViewIds.volume);
        tradeCountText = (TransTextView) root.findViewById(ViewIds.noofTr);
        boardLotText = (TransTextView) root.findViewById(ViewIds.boardlot);
        spreadText = (TransTextView) root.findViewById(ViewIds.spread);

        extraFieldLayout = (LinearLayout) root.findViewById(ViewIds.other_field);
        expandIcon = (ImageView) root.findViewById(ViewIds.expand);
        AppGlobals.setViewSize(expandIcon, 26, 16);
        // Padding in pixels is 3 dp scaled by the app scale factor. For example, density 2.0 and
        // scale 1.0 give 6 px on each side.
        int p = (int) (AppGlobals.density * 3.0F * AppGlobals.getScaleFactor());
        expandIcon.setPadding(p, p, p, p);

        ((LinearLayout) root.findViewById(ViewIds.expand_ll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickHideExpand");
                // The animation argument follows the shared QuoteHelper.hasLoaded flag, which the
                // previous animation flipped when it ended.
                animateExpandPanel(QuoteHelper.hasLoaded ? 1 : 0);
            }
        });
        bottomLayout = (LinearLayout) root.findViewById(ViewIds.bottom_ll);
        // ViewStub.inflate replaces the stub in the hierarchy, so this method can inflate it only
        // once per root view.
        View bottom = ((ViewStub) root.findViewById(ViewIds.related_stub)).inflate();

        extraDivider = bottom.findViewById(ViewIds.extra_divider);
        ahSeparator = bottom.findViewById(ViewIds.ah_separator);
        dtdcSeparator = bottom.findViewById(ViewIds.dtdc_separator);
        dcmSeparator = bottom.findViewById(ViewIds.dcm_separator);

        dtdcLayout = (LinearLayout) bottom.findViewById(ViewIds.dtdc_ll);
        dcmLayout = (LinearLayout) bottom.findViewById(ViewIds.dcm_ll);
        adrLayout = (LinearLayout) bottom.findViewById(ViewIds.adr_ll);
        underlyLayout = (LinearLayout) bottom.findViewById(ViewIds.underly_ll);
        underlyAssetLayout = (LinearLayout) bottom.findViewById(ViewIds.underly_asset_ll);
        underlyAssetNameText = (TextView) bottom.findViewById(ViewIds.underly_asset_name);

        // When AppGlobals.isFlagO() is true, an AhQuoteFragment for this code goes into ah_ly and
        // is also stored in child, which _refresh, message 106 and pull refresh then forward to.
        if (AppGlobals.isFlagO()) {
            RefreshContentFragment fragment = child = RevampUtils.setQuoteCodeArgument(new AhQuoteFragment(), quoteCode);
            AppGlobals.replaceChildFragment(this, ViewIds.ah_ly, fragment);
        }
        adrCodeText = (TextView) bottom.findViewById(ViewIds.adr_code);
        // Uniform auto-size lets the code shrink from 16 dip down to 1 dip, in 1 dip steps, to fit
        // its box.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(adrCodeText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(adrCodeText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);

        adrNominalText = (TextView) bottom.findViewById(ViewIds.adr_nominal);
        adrImage = (ImageView) bottom.findViewById(ViewIds.adr_img);
        adrChgText = (TextView) bottom.findViewById(ViewIds.adr_chg);
        dtdcCodeText = (TextView) bottom.findViewById(ViewIds.dtdc_code);
        dtdcCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickUnderlying");
                RevampUtils.openQuote(dtdcCode, true);
            }
        });
        dtdcCurrencyText = (TextView) bottom.findViewById(ViewIds.dtdc_currency);
        dtdcNominalText = (TextView) bottom.findViewById(ViewIds.dtdc_nominal);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dtdcCurrencyText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dtdcCurrencyText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);

        dtdcImage = (ImageView) bottom.findViewById(ViewIds.dtdc_img);
        dtdcChgText = (TextView) bottom.findViewById(ViewIds.dtdc_chg);

        dtdcPremLayout = (LinearLayout) bottom.findViewById(ViewIds.dtdc_prem_ll);
        dtdcPremTypeText = (TextView) bottom.findViewById(ViewIds.dtdc_prem_type);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dtdcPremTypeText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dtdcPremTypeText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);

        dtdcPremText = (TextView) bottom.findViewById(ViewIds.dtdc_prem);

        dcmCodeText = (TextView) bottom.findViewById(ViewIds.dcm_code);
        dcmCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickUnderlying");
                RevampUtils.openQuote(dcmCode, true);
            }
        });
        dcmCurrencyText = (TextView) bottom.findViewById(ViewIds.dcm_currency);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dcmCurrencyText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dcmCurrencyText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);

        dcmNominalText = (TextView) bottom.findViewById(ViewIds.dcm_nominal);
        dcmPremLayout = (LinearLayout) bottom.findViewById(ViewIds.dcm_prem_ll);
        dcmPremTypeText = (TextView) bottom.findViewById(ViewIds.dcm_prem_type);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dcmPremTypeText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dcmPremTypeText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        dcmPremText = (TextView) bottom.findViewById(ViewIds.dcm_prem);
        dcmImage = (ImageView) bottom.findViewById(ViewIds.dcm_img);
        dcmChgText = (TextView) bottom.findViewById(ViewIds.dcm_chg);

        underlyCodeText = (TextView) bottom.findViewById(ViewIds.underly_code);
        bottom.findViewById(ViewIds.underly_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only all-digit codes or codes MarketDataCache reports as US stocks open a quote
                // page. Other underlying codes are ignored on tap.
                if (!TextUtils.isEmpty(underlyingCode) && (underlyingCode.matches("[0-9]+") || MarketDataCache.isUsStock(underlyingCode))) {
                    AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickUnderlying");
                    RevampUtils.openQuote(underlyingCode, true);
                }
            }
        });

        underlyNameText = (TextView) bottom.findViewById(ViewIds.underly_name);
        underlyNominalText = (TextView) bottom.findViewById(ViewIds.underly_nominal);
        underlyChgText = (TextView) bottom.findViewById(ViewIds.underly_chg);
        underlyImage = (ImageView) bottom.findViewById(ViewIds.underly_img);

        // clearQuote blanks these texts, and the loop below gives all of them the same 1 to 16 dip
        // auto-size.
        quoteTextViews = new TextView[]{dtdcCodeText, dcmCodeText, dtdcNominalText, adrNominalText,
                dcmNominalText, underlyNominalText, dtdcChgText,
                adrChgText, dcmChgText, dtdcPremText, dcmPremText, underlyChgText, underlyNameText};
        for (TextView tv : quoteTextViews) {
            if (tv != null) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        AppGlobals.setViewSize(root.findViewById(ViewIds.turnover_icon), 15, 15);
        root.findViewById(ViewIds.turnover_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentTabFragment != null) {
                    AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickTurnover");
                    // The sub-tab index depends on MarketDataCache.isFavourite, the same check
                    // message 10001 uses to set isEtf.
                    parentTabFragment.openSubTab(2, MarketDataCache.isFavourite(quoteCode) ? 5 : 3);
                }
            }
        });
        percentLayout = (LinearLayout) root.findViewById(ViewIds.ln_percent);
        bidPercentBar = (TransTextView) root.findViewById(ViewIds.bid_percent_bar);
        askPercentBar = (TransTextView) root.findViewById(ViewIds.ask_percent_bar);
        barAskText = (TransTextView) root.findViewById(ViewIds.bar_ask_text);
        barBidText = (TransTextView) root.findViewById(ViewIds.bar_bid_text);
        AppGlobals.setScaledTextSize(barAskText, 14.0F);
        AppGlobals.setScaledTextSize(barBidText, 14.0F);

        brokerHeadLayout = (RelativeLayout) root.findViewById(ViewIds.broker_head);
        brokerArrow = (ImageView) root.findViewById(ViewIds.broker_arrow);
        brokerHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bidLayout = (LinearLayout) root.findViewById(ViewIds.bid_ll);
        askLayout = (LinearLayout) root.findViewById(ViewIds.ask_ll);

        // Without isFlagO, the bid and ask boxes get the theme backgrounds and open a trade order,
        // side "B" or "S", at the price parsed from the shown text. With it, arrows are shown and
        // both boxes open main activity 95 carrying the quote code.
        if (!AppGlobals.isFlagO()) {
            AppGlobals.setBackgroundSafe(bidLayout, buyButtonBackground);
            AppGlobals.setBackgroundSafe(askLayout, sellButtonBackground);
            bidLabelText.setTextColor(priceColor);
            askLabelText.setTextColor(priceColor);
            bidText.setTextColor(priceColor);
            askText.setTextColor(priceColor);
            bidLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppGlobals.openTradeOrder(1, "B", quoteCode, StringUtil.parseDoubleSafe(bidText.getText()));
                }
            });
            askLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppGlobals.openTradeOrder(1, "S", quoteCode, StringUtil.parseDoubleSafe(askText.getText()));
                }
            });
        } else {
            bidLayout.setGravity(Gravity.CENTER_VERTICAL);
            askLayout.setGravity(Gravity.CENTER_VERTICAL);
            ImageView bidArrow = (ImageView) root.findViewById(ViewIds.bid_arrow);
            ImageView askArrow = (ImageView) root.findViewById(ViewIds.ask_arrow);
            AppGlobals.setViewSize(bidArrow, 9, 10);
            AppGlobals.setViewSize(askArrow, 9, 10);
            bidArrow.setVisibility(View.VISIBLE);
            askArrow.setVisibility(View.VISIBLE);
            View.OnClickListener ahOrderListern = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until PushNotificationHelper.deviceToken is non-empty.
                    if (TextUtils.isEmpty(PushNotificationHelper.deviceToken)) {
                        return;
                    }
                    // One listener serves both boxes; the view id picks the _ClickBid or _ClickAsk
                    // suffix in the logged event.
                    AppGlobals.logEvent("Click", RevampUtils.versionTag + "Quote_Quote" + ((v.getId() == ViewIds.bid_ll) ? "_ClickBid" : "_ClickAsk"));
                    Bundle args = new Bundle();
                    args.putString("key_quote_code", quoteCode);
                    RevampUtils.startMainActivity(95, args);
                }
            };
            bidLayout.setOnClickListener(ahOrderListern);
            askLayout.setOnClickListener(ahOrderListern);
        }

        topLayout = (LinearLayout) root.findViewById(ViewIds.top_ll);

        // casView and posView are inflated in onCreateView before this method runs; these child
        // texts are filled by updateQuoteUI whichever parent the views are attached to.
        casRefPriceText = (TransTextView) casView.findViewById(ViewIds.cas_ref_price);
        casLimitPriceText = (TransTextView) casView.findViewById(ViewIds.cas_limit_price);
        casImbalanceInfoText = (TransTextView) casView.findViewById(ViewIds.cas_imbal_info);
        casImbalanceAmountText = (TransTextView) casView.findViewById(ViewIds.cas_imbal_amount);

        posRefPriceText = (TransTextView) posView.findViewById(ViewIds.pos_ref_price);
        posLimitPriceText = (TransTextView) posView.findViewById(ViewIds.pos_limit_price);
        posImbalanceInfoText = (TransTextView) posView.findViewById(ViewIds.pos_imbal_info);
        posImbalanceAmountText = (TransTextView) posView.findViewById(ViewIds.pos_imbal_amount);

        posLimitBidText = (TransTextView) posView.findViewById(ViewIds.pos_limit_price_bid);
        posLimitAskText = (TransTextView) posView.findViewById(ViewIds.pos_limit_price_ask);
        posLimitLayout = posView.findViewById(ViewIds.pos_limit_price_layout);
        posLimitBidAskLayout = posView.findViewById(ViewIds.pos_limit_price_bid_ask_layout);

        timeLayout = (LinearLayout) root.findViewById(ViewIds.time_ll);
        timeLayout.setVisibility(View.GONE);

        if (!AppGlobals.isFlagO()) {
            TransTextView tipsHkex = (TransTextView) root.findViewById(ViewIds.tips_hkex);
            tipsHkex.setVisibility(View.VISIBLE);
            tipsHkex.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_support));
        }
        tipsPreText = (TransTextView) root.findViewById(ViewIds.tips_pre);

        bidPriceDepthText = (TransTextView) root.findViewById(ViewIds.bid_price_depth);
        askPriceDepthText = (TransTextView) root.findViewById(ViewIds.ask_price_depth);

        AppGlobals.setScaledTextSize(bidPriceDepthText, 16.0F);
        AppGlobals.setScaledTextSize(askPriceDepthText, 16.0F);

        // Sets the admission row for the type known from the arguments. Message 10001 calls
        // switchAdmissionLayout again after choosing the panel.
        switchAdmissionLayout(quoteType == 0);

        // The chart view starts at width 0 and InlineWarrantChart.DEFAULT_HEIGHT. The controller
        // is set as its background, and updateQuoteUI calls invalidate on the view after changing
        // chart values so it is redrawn.
        AppGlobals.setViewSize(inlineChartView = bottom.findViewById(ViewIds.warrant_inline_chart), 0, InlineWarrantChart.DEFAULT_HEIGHT);
        inlineChartController = new InlineWarrantChart();
        inlineChartController.setAutoPercent(false);
        AppGlobals.setBackgroundSafe(inlineChartView, inlineChartController);

        // While a finger is down or moving, the parent is told not to intercept touches, so the
        // list scrolls inside the page's scroll view. Any other action gives control back.
        // Returning false lets the list handle the event itself.
        tradeList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    tradeList.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    tradeList.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // The footer is added before setAdapter, which ListView requires before API 19. It stays
        // hidden until updateQuoteUI receives a non-empty trade list.
        moreFooterView = View.inflate(AppGlobals.currentActivity, LayoutRes.com_talrotia_quote_trans_more, null);
        tradeList.addFooterView(moreFooterView);
        moreFooterView.setVisibility(View.GONE);
        // Row height is 20 dp times the scale factor. For example, density 3.0 and scale 1.0 give
        // 60 px.
        transRowHeight = (int) (AppGlobals.getScaleFactor() * 20.0F * AppGlobals.density);
        transAdapter = new TransactionListAdapter(layoutInflater, transRowHeight, false);
        tradeList.setAdapter(transAdapter);
        tradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parentTabFragment != null) {
                    parentTabFragment.openSubTab(2, MarketDataCache.isFavourite(quoteCode) ? 3 : 1);
                }
            }
        });

        // The listener links the event panel to the parent tabs. A bar tap clicks the dividend
        // tab, an expand tap opens sub-tab 5 at position 2, and showing events updates the AI line
        // together with news visibility.
        tradePanelController = new EventNoticePanel(root, new EventNoticePanel.EventNoticeListener() {
            @Override
            public void onBarClick() {
                if (parentTabFragment != null && parentTabFragment.dividendTabLayout != null) {
                    parentTabFragment.dividendTabLayout.performClick();
                }
            }

            @Override
            public void onEventsShown(boolean eventsVisible) {
                boolean newsVisible = priceAlertHolder != null && priceAlertHolder.newsLine != null &&
                        priceAlertHolder.newsLine.getVisibility() == View.VISIBLE;
                if (aiController != null) {
                    aiController.setLineState(newsVisible || eventsVisible);
                }
            }

            @Override
            public void onExpandClick() {
                if (parentTabFragment != null) {
                    parentTabFragment.openSubTab(5, 2);
                }
            }
        });
        priceAlertHolder = new QuoteNewsBar(quoteCode, root, newsVisibilityListener);
        inlineTable = new Top5Panel(quoteCode, root, this::onChartClick, new boolean[0]);
        // aiController is created only for codes AiStockHelper recognises; every other use checks
        // it for null.
        if (AiStockHelper.isAiStock(quoteCode)) {
            aiController = new AiDrStockHelper(quoteCode, root, this::onAiResult);
        }
        RevampUtils.adjustQuoteBottomBlank(root);

        // bindViews runs last, after the views it looks up and the controllers it relies on exist.
        bindViews(root);
    }

    private void onChartClick() {
        if (parentTabFragment != null) {
            AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickTransChart");
            parentTabFragment.openSubTab(2, MarketDataCache.isFavourite(quoteCode) ? 4 : 2);
        }
    }

    /**
     * Stores the AI result under "AI" for the popup and refreshes it if it is open. eventIconMap
     * is created by message 10001, so a result is expected only after that.
     */
    private void onAiResult(String result) {
        eventIconMap.put("AI", result);
        refreshPopup();
    }

    /**
     * Skipped when AppGlobals.isFlagO() is true or when no trade API is set. The code is padded
     * with zeros to five characters, for example "700" becomes "00700". mHandler receives the
     * reply; the REFRESH_ONHAND case in _refreshUI shows a ClientPortfolioStruct holding.
     */
    private void requestPortfolioHolding() {
        if (!AppGlobals.isFlagO()) {
            TradeAPIInterface tradeApi = AppGlobals.tradeApi;
            if (tradeApi != null) {
                tradeApi.sendAPIPortfolioHolding(mHandler, StringUtil.padLeftZeros(quoteCode, 5), "");
            }
        }
    }

    /**
     * aoiCode pushes contribute only this one derived key, converted by StringUtil.toLongOrNull.
     */
    private void putAoiTurnover(Map m, Map insertMap) {
        if (m.containsKey("37")) {
            insertMap.put("aoiturnover", StringUtil.toLongOrNull(m.get("37")));
        }
    }

    /**
     * Formats fields from the dcm code under dcm_ prefixed keys, so they cannot overwrite the main
     * quote's entries for the same ids in the shared map. The previous close goes to dcmPrevClose
     * rather than the map, and is used when a nominal arrives empty.
     */
    private void putDcmFields(Map m, Map insertMap) {
        if (m.containsKey("85")) {
            insertMap.put("dcm_currency", QuoteHelper.getMapString(m, "85"));
        }
        if (m.containsKey("34")) {
            insertMap.put("dcm_nominal", StringUtil.formatDecimal(m.get("34"), 3, false));
        }
        if (m.containsKey("49")) {
            dcmPrevClose = StringUtil.formatDecimal(m.get("49"), 3, false);
        }
        if (m.containsKey("40")) {
            insertMap.put("dcm_chg", StringUtil.formatDecimal(m.get("40"), 3, true));
        }
        if (m.containsKey("36")) {
            insertMap.put("dcm_chgpre", StringUtil.formatPercent(m.get("36"), 2, true));
        }
        if (m.containsKey("559")) {
            insertMap.put("dcm_prem", StringUtil.formatPercentWrapped(m.get("559"), 2, true, false));
        }
    }

    /**
     * Same mapping as putDcmFields, for the dtdc code, with dtdc_ prefixed keys and dtdcPrevClose
     * as the fallback close.
     */
    private void putDtdcFields(Map map, Map insertMap) {
        if (map.containsKey("85")) {
            insertMap.put("dtdc_currency", QuoteHelper.getMapString(map, "85"));
        }
        if (map.containsKey("34")) {
            insertMap.put("dtdc_nominal", StringUtil.formatDecimal(map.get("34"), 3, false));
        }
        if (map.containsKey("49")) {
            dtdcPrevClose = StringUtil.formatDecimal(map.get("49"), 3, false);
        }
        if (map.containsKey("40")) {
            insertMap.put("dtdc_chg", StringUtil.formatDecimal(map.get("40"), 3, true));
        }
        if (map.containsKey("36")) {
            insertMap.put("dtdc_chgpre", StringUtil.formatPercent(map.get("36"), 2, true));
        }
        if (map.containsKey("559")) {
            insertMap.put("dtdc_prem", StringUtil.formatPercentWrapped(map.get("559"), 2, true, false));
        }
    }

    /**
     * Formats the quote's own pushed fields into insertMap under their field ids, plus the derived
     * keys wholevwap and brockvwap. The whole body shares one try, so an unexpected type in an
     * early field, such as a non-Long under 37, stops every later field in that push from being
     * added.
     */
    private void putQuoteFields(Map map, Map insertMap) {
        try {
            // Each panel copies its own fields first, so later puts here win if a panel writes the
            // same key.
            if (tradePanelController != null) {
                tradePanelController.copyEventValues(map, insertMap);
            }
            if (capitalFlowPanel != null) {
                capitalFlowPanel.collectTurnover(map, insertMap);
            }
            if (brokerFragment != null) {
                brokerFragment.onTagsChanged(map, insertMap);
            }
            if (capFlowTrendView != null) {
                capFlowTrendView.fillRealTimeData(map, insertMap);
            }
            if (smallChartStruct != null) {
                smallChartStruct.mapFields(map, insertMap);
            }
            if (map.containsKey("217")) {
                // The 217 value is also kept in eventExtra because updateQuoteUI needs it together
                // with 223 in a later or the same push.
                insertMap.put("217", eventExtra = QuoteHelper.getMapValue(map, "217"));
            }
            if (map.containsKey("223")) {
                insertMap.put("223", QuoteHelper.getMapValue(map, "223"));
            }
            if (map.containsKey("286")) {
                insertMap.put("286", QuoteHelper.getMapValue(map, "286"));
            }
            if (map.containsKey("546")) {
                insertMap.put("546", QuoteHelper.getMapValue(map, "546"));
            }
            if (map.containsKey("85")) {
                // A non-empty currency gets one trailing space, for example "HKD" becomes "HKD ",
                // so it can prefix a number. An empty value stays empty.
                if (!TextUtils.isEmpty(currency = QuoteHelper.getMapString(map, "85"))) {
                    currency = currency + " ";
                }
                insertMap.put("85", currency);
            }
            if (map.containsKey("34")) {
                insertMap.put("34", StringUtil.formatDecimal(map.get("34"), 3, false));
            }
            if (map.containsKey("40")) {
                insertMap.put("40", StringUtil.formatDecimal(map.get("40"), 3, true));
            }
            if (map.containsKey("36")) {
                insertMap.put("36", StringUtil.formatPercent(map.get("36"), 2, true));
            }
            if (map.containsKey("41")) {
                insertMap.put("41", StringUtil.formatDecimal(map.get("41"), 3, false));
            }
            if (map.containsKey("42")) {
                insertMap.put("42", StringUtil.formatDecimal(map.get("42"), 3, false));
            }
            if (map.containsKey("54")) {
                insertMap.put("54", StringUtil.formatDecimal(map.get("54"), 3, false));
            }
            if (map.containsKey("49")) {
                // prevClose is kept so that an empty nominal in a later push can fall back to it.
                insertMap.put("49", prevClose = StringUtil.formatDecimal(map.get("49"), 3, false));
            }
            // The month and 52-week extremes are kept in fields as well, because the high and low
            // coloring in updateQuoteUI compares against them.
            if (map.containsKey("9")) {
                insertMap.put("9", monthHigh = StringUtil.formatDecimal(map.get("9"), 3, false));
            }
            if (map.containsKey("10")) {
                insertMap.put("10", monthLow = StringUtil.formatDecimal(map.get("10"), 3, false));
            }
            if (map.containsKey("11")) {
                insertMap.put("11", week52High = StringUtil.formatDecimal(map.get("11"), 3, false));
            }
            if (map.containsKey("12")) {
                insertMap.put("12", week52Low = StringUtil.formatDecimal(map.get("12"), 3, false));
            }
            if (map.containsKey("53")) {
                insertMap.put("53", StringUtil.formatDecimal(map.get("53"), 3, false));
            }
            if (map.containsKey("52")) {
                insertMap.put("52", StringUtil.formatDecimal(map.get("52"), 3, false));
            }
            if (map.containsKey("37")) {
                insertMap.put("37", map.get("37") == null ? "" : StringUtil.formatByLanguage((Long) map.get("37"), 2));
            }
            if (map.containsKey("38")) {
                insertMap.put("38", StringUtil.formatCompact((Long) map.get("38"), 2));
            }
            // Average price is turnover divided by volume, formatted to three decimals. For
            // example, 1,000,000 / 80,000 = 12.5. It is left out when either value fails to
            // convert or volume is 0.
            if (map.containsKey("38") && map.containsKey("37")) {
                Long turnover = StringUtil.toLongOrNull(map.get("37"));
                Long volume = StringUtil.toLongOrNull(map.get("38"));
                if (turnover != null && volume != null && volume.longValue() != 0L) {
                    insertMap.put("wholevwap", StringUtil.formatNumber(turnover.longValue() / (volume.longValue() * 1.0), 3, false));
                }
            }
            if (map.containsKey("39")) {
                insertMap.put("39", map.get("39") == null ? "" : map.get("39"));
            }
            if (map.containsKey("84")) {
                if (map.get("84") != null) {
                    boardLot = (Long) map.get("84");
                }
                insertMap.put("84", map.get("84") == null ? "" : QuoteHelper.getMapValue(map, "84"));
            }
            // Field 86 has "|" turned into "/", and the two parts are swapped and formatted to
            // three decimals. For example, "0.01|0.02" becomes the second part, then "/", then the
            // first. A single part becomes "/" plus that part. Three or more parts stay as the raw
            // slash-joined text, and null becomes "".
            if (map.containsKey("86")) {
                String spread;
                if (map.get("86") != null) {
                    spread = QuoteHelper.getMapValue(map, "86").replace("|", "/");
                    String[] parts = spread.split("/");
                    if (parts.length == 2) {
                        spread = StringUtil.formatNumber(parts[1], 3, false) + "/" + StringUtil.formatNumber(parts[0], 3, false);
                    } else if (parts.length == 1) {
                        spread = "/" + StringUtil.formatNumber(parts[0], 3, false);
                    }
                } else {
                    spread = "";
                }
                insertMap.put("86", spread);
            }
            if (map.containsKey("87") && map.get("87") != null && map.get("87") instanceof HighLowRange) {
                insertMap.put("87", (HighLowRange) map.get("87"));
            }
            // Up to 20 TickRecord items are copied, newest first. No entry is written when the
            // history holds no records.
            if (map.containsKey("82S1") && map.get("82S1") != null && map.get("82S1") instanceof QuoteHistory) {
                QuoteHistory history = (QuoteHistory) map.get("82S1");
                if (history != null && history.getItems() != null) {
                    List list = new ArrayList<>();
                    Vector records = history.getItems();
                    if (records != null) {
                        int count = 0;
                        // newest first, at most 20 records
                        for (int idx = records.size() - 1; idx >= 0; idx--) {
                            list.add((TickRecord) records.get(idx));
                            if (++count == 20) {
                                break;
                            }
                        }
                        if (list.size() > 0) {
                            insertMap.put("82S1", list);
                        }
                    }
                }
            }
            // Type 0 fields only; the ETF and non-ETF branches below split them further. Other
            // types take the warrant and cbbc branch.
            if (quoteType == 0) {
                if (map.containsKey("227")) {
                    insertMap.put("227", QuoteHelper.getMapValue(map, "227"));
                }
                if (map.containsKey("78")) {
                    // The raw value is stored before formatting because highlightActiveVolume
                    // works on these unformatted strings.
                    shortSellTurnoverValue = map.get("78") == null ? "" : QuoteHelper.getMapValue(map, "78");
                    insertMap.put("78", map.get("78") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(map.get("78")), 2));
                }
                if (map.containsKey("420")) {
                    shortSellAltValue = map.get("420") == null ? "" : QuoteHelper.getMapValue(map, "420");
                    insertMap.put("420", map.get("420") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(map.get("420")), 2));
                }
                if (map.containsKey("18")) {
                    insertMap.put("18", map.get("18") == null ? "" : StringUtil.formatByLanguage(StringUtil.toDoubleOrNull(map.get("18")), 2));
                }
                if (map.containsKey("418")) {
                    insertMap.put("418", map.get("418") == null ? "" : StringUtil.formatNumber(map.get("418"), 3, false));
                }
                if (map.containsKey("419")) {
                    shortSellRatioValue = map.get("419") == null ? "" : QuoteHelper.getMapValue(map, "419");
                    insertMap.put("419", map.get("419") == null ? "" : StringUtil.formatNumber(map.get("419"), 2, false) + "%");
                }
                if (map.containsKey("5")) {
                    insertMap.put("5", map.get("5") == null ? "" : StringUtil.formatNumber(map.get("5"), 3, false));
                }
                if (map.containsKey("6")) {
                    insertMap.put("6", map.get("6") == null ? "" : StringUtil.formatNumber(map.get("6"), 3, false));
                }
                if (map.containsKey("7")) {
                    insertMap.put("7", map.get("7") == null ? "" : StringUtil.formatNumber(map.get("7"), 3, false));
                }
                if (map.containsKey("8")) {
                    insertMap.put("8", map.get("8") == null ? "" : StringUtil.formatNumber(map.get("8"), 3, false));
                }
                if (map.containsKey("55")) {
                    insertMap.put("55", map.get("55") == null ? "" : StringUtil.formatNumber(map.get("55"), 2, false) + "%");
                }
                if (map.containsKey("56")) {
                    insertMap.put("56", map.get("56") == null ? "" : StringUtil.formatNumber(map.get("56"), 2, false) + "%");
                }
                if (map.containsKey("210")) {
                    // The dps currency follows the same trailing-space rule as field 85.
                    if (!TextUtils.isEmpty(dpsCurrency = QuoteHelper.getMapValue(map, "210"))) {
                        dpsCurrency = dpsCurrency + " ";
                    }
                    insertMap.put("210", dpsCurrency);
                }
                if (map.containsKey("142")) {
                    insertMap.put("142", map.get("142") == null ? "" : StringUtil.formatNumber(map.get("142"), 3, false));
                }
                if (isEtf) {
                    if (map.containsKey("289")) {
                        insertMap.put("289", StringUtil.formatDecimal(map.get("289"), 3, false));
                    }
                    if (map.containsKey("421")) {
                        insertMap.put("421", map.get("421") == null ? "" : StringUtil.formatDecimal(map.get("421"), 2, true) + "%");
                    }
                    if (map.containsKey("436")) {
                        insertMap.put("436", map.get("436") == null ? "" : StringUtil.formatNumber(map.get("436"), 2, false));
                    }
                } else {
                    if (map.containsKey("43")) {
                        insertMap.put("43", map.get("43") == null ? "" : StringUtil.formatNumber(map.get("43"), 2, false));
                    }
                    if (map.containsKey("57")) {
                        insertMap.put("57", map.get("57") == null ? "" : StringUtil.formatNumber(map.get("57"), 2, false));
                    }
                    if (map.containsKey("209")) {
                        insertMap.put("209", StringUtil.formatDecimal(map.get("209"), 3, false));
                    }
                    if (map.containsKey("44")) {
                        insertMap.put("44", map.get("44") == null ? "" : StringUtil.formatNumber(map.get("44"), 3, false));
                    }
                    if (map.containsKey("91")) {
                        insertMap.put("91", map.get("91") == null ? "" : "(" + StringUtil.formatDecimal(map.get("91"), 2, true) + "%)");
                    }
                    if (map.containsKey("90")) {
                        insertMap.put("90", StringUtil.formatDecimal(map.get("90"), 3, false));
                    }
                }
            } else {
                // Warrant and cbbc fields. isInlineWarrant selects the strike fields 494 to 505,
                // and otherwise quoteType 1 selects warrant ids and any other type cbbc ids.
                if (map.containsKey("75")) {
                    insertMap.put("75", map.get("75") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(map.get("75")), 2));
                }
                if (map.containsKey("76")) {
                    insertMap.put("76", map.get("76") == null ? "" : StringUtil.formatNumber(map.get("76"), 2, false) + "%");
                }
                if (map.containsKey("22")) {
                    insertMap.put("22", map.get("22") == null ? "" : StringUtil.formatNumber(map.get("22"), 0, false));
                }
                if (map.containsKey("80")) {
                    insertMap.put("80", map.get("80") == null ? "" : QuoteHelper.getMapValue(map, "80"));
                }
                if (map.containsKey("70")) {
                    insertMap.put("70", map.get("70") == null ? "" : QuoteHelper.getMapValue(map, "70"));
                }
                if (map.containsKey("21")) {
                    insertMap.put("21", map.get("21") == null ? "" : QuoteHelper.getMapValue(map, "21"));
                }
                if (map.containsKey("417")) {
                    insertMap.put("417", map.get("417") == null ? "" : StringUtil.formatNumber(map.get("417"), 3, false));
                }
                if (map.containsKey("5")) {
                    insertMap.put("5", map.get("5") == null ? "" : StringUtil.formatNumber(map.get("5"), 3, false));
                }
                if (map.containsKey("6")) {
                    insertMap.put("6", map.get("6") == null ? "" : StringUtil.formatNumber(map.get("6"), 3, false));
                }
                if (map.containsKey("7")) {
                    insertMap.put("7", map.get("7") == null ? "" : StringUtil.formatNumber(map.get("7"), 3, false));
                }
                if (isInlineWarrant) {
                    if (map.containsKey("495")) {
                        insertMap.put("495", StringUtil.formatNumber(map.get("495"), 3, false));
                    }
                    if (map.containsKey("494")) {
                        insertMap.put("494", StringUtil.formatNumber(map.get("494"), 3, false));
                    }
                    if (map.containsKey("499")) {
                        if (map.get("499") != null) {
                            // A null strike keeps the previous value, which may still be the -1.0
                            // marker, and that value is still written to the map.
                            lowerStrike = (Double) map.get("499");
                        }
                        insertMap.put("499", lowerStrike);
                    }
                    if (map.containsKey("500")) {
                        insertMap.put("500", lowerStrikePercent = StringUtil.formatPercent(map.get("500"), 2, false));
                    }
                    if (map.containsKey("501")) {
                        if (map.get("501") != null) {
                            upperStrike = (Double) map.get("501");
                        }
                        insertMap.put("501", upperStrike);
                    }
                    if (map.containsKey("502")) {
                        insertMap.put("502", upperStrikePercent = StringUtil.formatPercent(map.get("502"), 2, false));
                    }
                    if (map.containsKey("503")) {
                        // An exact Double 0.0 becomes "0". Any other Double is formatted as a
                        // percent, and a non-Double value also takes the percent path because it
                        // compares as -1.0.
                        insertMap.put("503",
                                (map.get("503") instanceof Double ? ((Double) map.get("503")).doubleValue() : -1.0)
                                        == 0.0 ? "0" : StringUtil.formatPercentWrapped(map.get("503"), 2, false, false));
                    }
                    if (map.containsKey("498")) {
                        insertMap.put("498", StringUtil.formatPercentWrapped(map.get("498"), 2, false, false));
                    }
                    if (map.containsKey("504")) {
                        insertMap.put("504", QuoteHelper.getMapValue(map, "504"));
                    }
                    if (map.containsKey("505")) {
                        insertMap.put("505", StringUtil.formatNumber(map.get("505"), 3, false));
                    }
                } else {
                    if (map.containsKey("20")) {
                        insertMap.put("20", map.get("20") == null ? "" : StringUtil.formatNumber(map.get("20"), 3, false));
                    }
                    if (map.containsKey("79")) {
                        insertMap.put("79", map.get("79") == null ? "" : StringUtil.formatDecimal(map.get("79"), 2, true) + "%");
                    }
                    if (quoteType == 1) {
                        if (map.containsKey("64")) {
                            insertMap.put("64", map.get("64") == null ? "" : StringUtil.formatNumber(map.get("64"), 2, false) + "%");
                        }
                        if (map.containsKey("200")) {
                            insertMap.put("200", map.get("200") == null ? "" : StringUtil.formatDecimal(map.get("200"), 2, true) + "%");
                        }
                        if (map.containsKey("66")) {
                            insertMap.put("66", map.get("66") == null ? "" : StringUtil.formatDecimal(map.get("66"), 3, true));
                        }
                        if (map.containsKey("68")) {
                            insertMap.put("68", map.get("68") == null ? "" : StringUtil.formatNumber(map.get("68"), 3, false));
                        }
                    } else {
                        if (map.containsKey("28")) {
                            insertMap.put("28", map.get("28") == null ? "" : StringUtil.formatNumber(map.get("28"), 3, false));
                        }
                        if (map.containsKey("203")) {
                            insertMap.put("203", map.get("203") == null ? "" : StringUtil.formatNumber(map.get("203"), 3, false));
                        }
                        if (map.containsKey("202")) {
                            insertMap.put("202", map.get("202") == null ? "" : StringUtil.formatDecimal(map.get("202"), 2, true) + "%");
                        }
                        if (map.containsKey("67")) {
                            insertMap.put("67", map.get("67") == null ? "" : StringUtil.formatNumber(map.get("67"), 3, false));
                        }
                        if (map.containsKey("234")) {
                            insertMap.put("234", QuoteHelper.getMapValue(map, "234"));
                        }
                    }
                }
            }
            // Second average price, built from 401 and 402 with the same division and zero-volume
            // guard as wholevwap.
            if (map.containsKey("401") && map.containsKey("402")) {
                Long turnover = (Long) map.get("401");
                Long volume = (Long) map.get("402");
                if (turnover != null && volume != null && volume.longValue() != 0L) {
                    insertMap.put("brockvwap", StringUtil.formatNumber(turnover.longValue() / (volume.longValue() * 1.0), 3, false));
                }
            }
            // hasPosData turns true whenever 525 arrives, even empty, which lets updateQuoteUI
            // show the POS view for a blank flag.
            if (map.containsKey("525")) {
                insertMap.put("525", posFlag = QuoteHelper.getMapValue(map, "525"));
                hasPosData = true;
            }
            if (map.containsKey("526")) {
                insertMap.put("526", StringUtil.formatDecimal(map.get("526"), 3, false));
            }
            if (map.containsKey("528")) {
                insertMap.put("528", posLimitBidLow = StringUtil.formatDecimal(map.get("528"), 3, false));
            }
            if (map.containsKey("527")) {
                insertMap.put("527", posLimitBidHigh = StringUtil.formatDecimal(map.get("527"), 3, false));
            }
            if (map.containsKey("530")) {
                insertMap.put("530", posLimitAskLow = StringUtil.formatDecimal(map.get("530"), 3, false));
            }
            if (map.containsKey("529")) {
                insertMap.put("529", posLimitAskHigh = StringUtil.formatDecimal(map.get("529"), 3, false));
            }
            if (map.containsKey("427")) {
                insertMap.put("427", imbalanceDirection = QuoteHelper.getMapValue(map, "427"));
            }
            if (map.containsKey("428")) {
                String quantity;
                if (map.get("428") == null) {
                    quantity = "";
                } else {
                    quantity = StringUtil.formatByLanguage((Long) map.get("428"), 2);
                }
                imbalanceQuantity = quantity;
                insertMap.put("428", quantity);
            }
            if (map.containsKey("422")) {
                insertMap.put("422", (IntervalSeries) map.get("422"));
            }
            if (map.containsKey("435")) {
                insertMap.put("435", casFlag = QuoteHelper.getMapValue(map, "435"));
            }
            // casFlag is a field, so the CAS price fields are formatted whenever any earlier push
            // set a non-blank flag, not only when 435 is in this push.
            if (!StringUtil.isBlank(casFlag)) {
                if (map.containsKey("424")) {
                    insertMap.put("424", StringUtil.formatDecimal(map.get("424"), 3, false));
                }
                if (map.containsKey("425")) {
                    insertMap.put("425", casUpperLimit = StringUtil.formatDecimal(map.get("425"), 3, false));
                }
                if (map.containsKey("426")) {
                    insertMap.put("426", casLowerLimit = StringUtil.formatDecimal(map.get("426"), 3, false));
                }
                if (map.containsKey("427")) {
                    insertMap.put("427", imbalanceDirection = QuoteHelper.getMapValue(map, "427"));
                }
                if (map.containsKey("428")) {
                    String quantity;
                    if (map.get("428") == null) {
                        quantity = "";
                    } else {
                        quantity = StringUtil.formatByLanguage((Long) map.get("428"), 2);
                    }
                    imbalanceQuantity = quantity;
                    insertMap.put("428", quantity);
                }
            }
            if (map.containsKey("535")) {
                insertMap.put("535", (LabelPair) map.get("535"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats underlying fields under un-prefixed keys. Numeric underlying codes use three
     * decimals and others two, so "700" gives 3 places and "HSI" gives 2. The name from ids 2, 3
     * and 4 is stored only when pickLocalizedText returns text.
     */
    private void putUnderlyingFields(Map map, Map insertMap) {
        int size;
        if (StringUtil.isNumeric(underlyingCode)) {
            size = 3;
        } else {
            size = 2;
        }
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            String name = AppGlobals.pickLocalizedText(map.get("2"), map.get("3"), map.get("4"));
            if (!TextUtils.isEmpty(name)) {
                insertMap.put("unname", name);
            }
        }
        if (map.containsKey("34")) {
            insertMap.put("unnominal", map.get("34") == null ? "" : StringUtil.formatNumber(map.get("34"), size, false));
        }
        if (map.containsKey("49")) {
            // underlyPrevClose is the fallback used when a later unnominal arrives empty for a
            // numeric code.
            underlyPrevClose = map.get("49") != null ? StringUtil.formatNumber(map.get("49"), size, false) : "";
        }
        if (map.containsKey("40")) {
            insertMap.put("unchg", StringUtil.formatDecimal(map.get("40"), size, true));
        }
        if (map.containsKey("36")) {
            insertMap.put("unchgpre", StringUtil.formatPercent(map.get("36"), 2, true));
        }
    }

    /**
     * Used instead of putUnderlyingFields for US stock underlyings. It always formats with three
     * decimals and picks the name with AppGlobals.getLocalizedText.
     */
    private void putUnderlyingOtherFields(Map map, Map insertMap) {
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            String name = AppGlobals.getLocalizedText(map.get("2"), map.get("3"), map.get("4"));
            if (!TextUtils.isEmpty(name)) {
                insertMap.put("unname", name);
            }
        }
        if (map.containsKey("34")) {
            insertMap.put("unnominal", map.get("34") == null ? "" : StringUtil.formatNumber(map.get("34"), 3, false));
        }
        if (map.containsKey("49")) {
            underlyPrevClose = map.get("49") != null ? StringUtil.formatNumber(map.get("49"), 3, false) : "";
        }
        if (map.containsKey("40")) {
            insertMap.put("unchg", StringUtil.formatDecimal(map.get("40"), 3, true));
        }
        if (map.containsKey("36")) {
            insertMap.put("unchgpre", StringUtil.formatPercent(map.get("36"), 2, true));
        }
    }

    /**
     * Writes a formatted map into the views; only keys present in this map are touched, so partial
     * pushes leave other views as they are. Stored fields fill gaps a push does not carry.
     * iconChanged collects tag changes so the open popup is refreshed once at the end. Any
     * exception is printed and the remaining updates for that map are skipped.
     */
    private void updateQuoteUI(HashMap map) {
        try {
            if (!isContentReady || map.size() == 0) {
                return;
            }
            if (tradePanelController != null) {
                tradePanelController.updateEvents(map);
            }
            if (capitalFlowPanel != null) {
                capitalFlowPanel.updateUI(map);
            }
            if (brokerFragment != null) {
                brokerFragment.onSummaryChanged(map);
            }
            if (capFlowTrendView != null) {
                capFlowTrendView.applyPushData(map);
            }
            if (smallChartStruct != null) {
                smallChartStruct.updateUI(map);
            }
            // quoteType 14 always gets the not_yet tag and a popup refresh on every non-empty
            // push. Other types resolve the reminder tag from 223 with the stored eventExtra.
            if (quoteType == 14) {
                eventIconMap.put("not_yet", "");
                AppGlobals.showExDateTag(reminderText);
                refreshPopup();
            } else if (map.containsKey("223")) {
                String event = QuoteHelper.resolveIpoDate(QuoteHelper.getMapValue(map, "223"), eventExtra);
                eventIconMap.put("H_EVENT", event);
                AppGlobals.setTextTag(true, event, reminderText, false);
            }
            boolean iconChanged = false;
            if (map.containsKey("286")) {
                String suspend = QuoteHelper.getMapValue(map, "286");
                eventIconMap.put("SUSPEND", suspend);
                AppGlobals.setSuspendTag(suspend, suspendText);
                iconChanged = true;
            }
            if (map.containsKey("546")) {
                String cornerstone = QuoteHelper.getMapValue(map, "546");
                eventIconMap.put("CORNERSTONE", cornerstone);
                AppGlobals.showCornerstoneTag(cornerstone, cornerstoneText, false);
                iconChanged = true;
            }
            if (map.containsKey("85")) {
                // The map value already has its trailing space from putQuoteFields, and
                // overwriting currency with it keeps the dpsYield prefix in step.
                String value = currency = QuoteHelper.getMapValue(map, "85");
                markText.setText(value);
            }
            if (map.containsKey("34")) {
                String nominal = QuoteHelper.getMapValue(map, "34");
                String text = nominalText.getText();
                // The flash runs only when a shown price changes, not on the first fill from
                // empty. An empty nominal displays prevClose.
                if (!"".equals(text) && !text.equals(nominal)) {
                    WatchlistStore.flashBackground(nominalText);
                }
                nominalText.setText(QuoteHelper.defaultIfEmpty(nominal, prevClose));
                if (quoteType == 0) {
                    if (oneShareText != null) {
                        oneShareText.setText(StringUtil.formatDecimal(nominal, 2, false));
                    }
                }
                if (!TextUtils.isEmpty(nominal)) {
                    try {
                        double nominalValue = Double.valueOf(nominal);
                        // Admission amount is board lot times nominal with no decimals. For
                        // example, 500 × 3.2 = 1600. admissionText points at the panel or root
                        // view chosen by switchAdmissionLayout.
                        admissionText.setText(StringUtil.formatNumber(Double.valueOf(boardLot * nominalValue), 0, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateValueText();
                // With an IPO listing price, message 10030 recomputes the change against that
                // price. That is why the 40, 36 and 49 branches below do nothing while hasIpoPrice
                // is set.
                if (parentTabFragment != null && parentTabFragment.hasIpoPrice) {
                    mHandler.sendEmptyMessage(10030);
                }
            }
            if (map.containsKey("40")) {
                if (parentTabFragment != null && !parentTabFragment.hasIpoPrice) {
                    String change = QuoteHelper.getMapValue(map, "40");
                    changeText.setText(change);
                    // The style array is read by cast: index 0 an Integer color, 1 a Drawable
                    // arrow and 2 an Integer visibility. It is also kept in extraValues for
                    // fillSnapshot.
                    Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, change);
                    extraValues = style;
                    nominalText.setTextColor((Integer) style[0]);
                    changeText.setTextColor((Integer) style[0]);
                    changePreText.setTextColor((Integer) style[0]);
                    AppGlobals.setViewSize(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                    arrowImage.setImageDrawable((Drawable) style[1]);
                    arrowImage.setVisibility((Integer) style[2]);
                }
            }
            if (map.containsKey("36")) {
                if (parentTabFragment != null && !parentTabFragment.hasIpoPrice) {
                    changePreText.setText(QuoteHelper.getMapValue(map, "36"));
                }
            }
            if (map.containsKey("54")) {
                openText.setText(QuoteHelper.getMapValue(map, "54"));
            }
            if (map.containsKey("41")) {
                String high = highValue = QuoteHelper.getMapValue(map, "41");
                highText.setText(high);
                // The high label and value are colored by comparing highValue with the stored
                // 52-week and month highs; the low branch does the same for lows.
                AppGlobals.applyHighLowColor(true, highLabelText, highText, highValue, week52High, monthHigh, normalTextColor, priceColor);
            }
            if (map.containsKey("42")) {
                String low = lowValue = QuoteHelper.getMapValue(map, "42");
                lowText.setText(low);
                AppGlobals.applyHighLowColor(false, lowLabelText, lowText, lowValue, week52Low, monthLow, normalTextColor, priceColor);
            }
            if (map.containsKey("41") || map.containsKey("42")) {
                // Both raw values from this map go into the tag, so one side is null when only 41
                // or only 42 arrived.
                eventIconMap.put("HIGH_LOW", new Object[]{map.get("41"), map.get("42"), week52High, week52Low, monthHigh, monthLow});
                AppGlobals.fillPorLayout(highValue, lowValue, week52High, week52Low, monthHigh, monthLow, monthHighLayout);
                iconChanged = true;
            }
            if (map.containsKey("49")) {
                if (parentTabFragment != null && !parentTabFragment.hasIpoPrice) {
                    closeText.setText(QuoteHelper.getMapValue(map, "49"));
                    if (smallChartStruct != null) {
                        smallChartStruct.setPrevClose(QuoteHelper.getMapValue(map, "49"));
                    }
                }
            }
            if (map.containsKey("53")) {
                bidText.setText(QuoteHelper.getMapValue(map, "53"));
            }
            if (map.containsKey("52")) {
                askText.setText(QuoteHelper.getMapValue(map, "52"));
            }
            if (map.containsKey("37")) {
                turnoverText.setText(QuoteHelper.getMapValue(map, "37"));
            }
            if (map.containsKey("38")) {
                volumeText.setText(QuoteHelper.getMapValue(map, "38"));
            }
            if (map.containsKey("39")) {
                tradeCountText.setText(QuoteHelper.getMapValue(map, "39"));
            }
            if (map.containsKey("84")) {
                boardLotText.setText(QuoteHelper.getMapValue(map, "84"));
            }
            if (map.containsKey("86")) {
                spreadText.setText(QuoteHelper.getMapValue(map, "86"));
            }
            if (map.containsKey("82S1")) {
                List list = (List) map.get("82S1");
                transAdapter.setItems(list);
                // The footer shows only for a non-empty list.
                moreFooterView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            }
            if (quoteType == 0) {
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
                if (map.containsKey("227")) {
                    // The label is always the short-sell text plus QuoteHelper.formatTimeSuffix of
                    // 227. When highlightActiveVolume returns true, the label also toggles the
                    // short-sell popup on tap; otherwise its click listener is removed.
                    boolean isHighShortSell = QuoteHelper.highlightActiveVolume(shortSellLabelText, shortSellTurnoverValue, shortSellAltValue, shortSellRatioValue);
                    String ratio = QuoteHelper.formatTimeSuffix(QuoteHelper.getMapValue(map, "227"));
                    String label;
                    if (isHighShortSell) {
                        label = AppGlobals.getResString(StringRes2.com_talrotia_high_shortsell) + ratio;
                        shortSellLabelText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shortSellPopup = QuoteHelper.toggleShortSellPopup(getView(), shortSellPopup);
                            }
                        });
                    } else {
                        label = AppGlobals.getResString(StringRes2.com_talrotia_fid_shortsell) + ratio;
                        shortSellLabelText.setOnClickListener(null);
                    }
                    shortSellLabelText.setText(label);
                }
                if (map.containsKey("78")) {
                    shortSellText.setText(QuoteHelper.getMapValue(map, "78"));
                }
                if (map.containsKey("18")) {
                    mktCapText.setText(QuoteHelper.getMapValue(map, "18"));
                }
                if (map.containsKey("418")) {
                    days14RsiText.setText(QuoteHelper.getMapValue(map, "418"));
                }
                if (map.containsKey("419")) {
                    shortSellRatioText.setText(QuoteHelper.getMapValue(map, "419"));
                }
                if (map.containsKey("5")) {
                    day10SmaText.setText(QuoteHelper.getMapValue(map, "5"));
                }
                if (map.containsKey("6")) {
                    day20SmaText.setText(QuoteHelper.getMapValue(map, "6"));
                }
                if (map.containsKey("7")) {
                    day50SmaText.setText(QuoteHelper.getMapValue(map, "7"));
                }
                if (map.containsKey("8")) {
                    day250SmaText.setText(QuoteHelper.getMapValue(map, "8"));
                }
                if (map.containsKey("55")) {
                    yieldText.setText(QuoteHelper.getMapValue(map, "55"));
                }
                if (map.containsKey("142")) {
                    flucText.setText(QuoteHelper.getMapValue(map, "142"));
                }
                if (isEtf) {
                    if (map.containsKey("289")) {
                        navText.setText(QuoteHelper.getMapValue(map, "289"));
                    }
                    if (map.containsKey("421")) {
                        premText.setText(QuoteHelper.getMapValue(map, "421"));
                    }
                    if (map.containsKey("436")) {
                        String dpsYield = QuoteHelper.getMapValue(map, "436");
                        if (!TextUtils.isEmpty(dpsYield)) {
                            dpsYieldText.setText(currency + dpsYield);
                        }
                    }
                } else {
                    if (map.containsKey("56")) {
                        estYieldText.setText(QuoteHelper.getMapValue(map, "56"));
                    }
                    if (map.containsKey("43")) {
                        peRatioText.setText(QuoteHelper.getMapValue(map, "43"));
                    }
                    if (map.containsKey("57")) {
                        estPeRatioText.setText(QuoteHelper.getMapValue(map, "57"));
                    }
                    if (map.containsKey("209")) {
                        String nbv = QuoteHelper.getMapValue(map, "209");
                        if (!TextUtils.isEmpty(nbv)) {
                            nbvText.setText(dpsCurrency + nbv);
                        }
                    }
                    if (map.containsKey("44")) {
                        String dps = QuoteHelper.getMapValue(map, "44");
                        if (!TextUtils.isEmpty(dps)) {
                            dpsText.setText(dpsCurrency + dps);
                        }
                    }
                    if (hasAdr) {
                        if (map.containsKey("90")) {
                            adrNominalText.setText(QuoteHelper.getMapValue(map, "90"));
                        }
                        if (map.containsKey("91")) {
                            String adrChange = QuoteHelper.getMapValue(map, "91");
                            adrChgText.setText("" + adrChange);
                            if (!TextUtils.isEmpty(adrChange)) {
                                Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, adrChange);
                                adrNominalText.setTextColor(((Integer) style[0]).intValue());
                                adrChgText.setTextColor(((Integer) style[0]).intValue());
                                AppGlobals.setViewSize(adrImage, 13, 11);
                                adrImage.setImageDrawable((Drawable) style[1]);
                                adrImage.setVisibility((Integer) style[2]);
                            }
                        }
                    }
                }
                if (hasDtdc) {
                    // The code text is padded to five digits on every push, whether or not dtdc
                    // fields are present in the map.
                    dtdcCodeText.setText(StringUtil.padLeftZeros(dtdcCode, 5));
                    if (map.containsKey("dtdc_currency")) {
                        dtdcCurrencyText.setText(QuoteHelper.getMapValue(map, "dtdc_currency"));
                    }
                    if (map.containsKey("dtdc_nominal")) {
                        dtdcNominalText.setText(QuoteHelper.defaultIfEmpty(QuoteHelper.getMapValue(map, "dtdc_nominal"), dtdcPrevClose));
                    }
                    if (map.containsKey("dtdc_chg")) {
                        String change = QuoteHelper.getMapValue(map, "dtdc_chg");
                        // The percent is read from the same map as the change. If only dtdc_chg
                        // arrived, getMapValue's result for the missing key is appended.
                        String changePercent = QuoteHelper.getMapValue(map, "dtdc_chgpre");
                        dtdcChgText.setText(change + changePercent);
                        Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, change);
                        dtdcNominalText.setTextColor(((Integer) style[0]).intValue());
                        dtdcChgText.setTextColor(((Integer) style[0]).intValue());
                        AppGlobals.setViewSize(dtdcImage, 13, 11);
                        dtdcImage.setImageDrawable((Drawable) style[1]);
                        dtdcImage.setVisibility((Integer) style[2]);
                    }
                    if (map.containsKey("dtdc_prem")) {
                        String prem = QuoteHelper.getMapValue(map, "dtdc_prem");
                        Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, prem);
                        dtdcPremText.setText(prem);
                        dtdcPremText.setTextColor(((Integer) style[0]).intValue());
                    }
                }
                if (hasDcm) {
                    dcmCodeText.setText(StringUtil.padLeftZeros(dcmCode, 5));
                    if (map.containsKey("dcm_currency")) {
                        dcmCurrencyText.setText(QuoteHelper.getMapValue(map, "dcm_currency"));
                    }
                    if (map.containsKey("dcm_nominal")) {
                        dcmNominalText.setText(QuoteHelper.defaultIfEmpty(QuoteHelper.getMapValue(map, "dcm_nominal"), dcmPrevClose));
                    }
                    if (map.containsKey("dcm_chg")) {
                        String change = QuoteHelper.getMapValue(map, "dcm_chg");
                        String changePercent = QuoteHelper.getMapValue(map, "dcm_chgpre");
                        dcmChgText.setText(change + changePercent);
                        Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, change);
                        dcmNominalText.setTextColor(((Integer) style[0]).intValue());
                        dcmChgText.setTextColor(((Integer) style[0]).intValue());
                        AppGlobals.setViewSize(dcmImage, 13, 11);
                        dcmImage.setImageDrawable((Drawable) style[1]);
                        dcmImage.setVisibility((Integer) style[2]);
                    }
                    if (map.containsKey("dcm_prem")) {
                        String prem = QuoteHelper.getMapValue(map, "dcm_prem");
                        Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, prem);
                        dcmPremText.setText(prem);
                        dcmPremText.setTextColor(((Integer) style[0]).intValue());
                    }
                }
            } else {
                if (map.containsKey("75")) {
                    outqtyText.setText(QuoteHelper.getMapValue(map, "75"));
                }
                if (map.containsKey("76")) {
                    outqty2Text.setText(QuoteHelper.getMapValue(map, "76"));
                }
                if (!TextUtils.isEmpty(underlyingCode)) {
                    String code = underlyingCode;
                    boolean matches = code.matches("[0-9]+");
                    String displayCode = !matches ? MarketDataCache.isUsStock(underlyingCode) ? MarketDataCache.getDisplayName(underlyingCode) : code.substring(code.indexOf(".") + 1)
                            : StringUtil.padLeftZeros(code, 5);
                    underlyCodeText.setText(displayCode);
                    if (map.containsKey("unname")) {
                        underlyNameText.setText(QuoteHelper.getMapValue(map, "unname"));
                    }
                    if (map.containsKey("unnominal")) {
                        String nominal = QuoteHelper.getMapValue(map, "unnominal");
                        underlyNominalText.setText(matches ? QuoteHelper.defaultIfEmpty(nominal, underlyPrevClose) : nominal);
                    }
                    if (map.containsKey("unchgpre")) {
                        String change = QuoteHelper.getMapValue(map, "unchg");
                        String changePercent = QuoteHelper.getMapValue(map, "unchgpre");
                        underlyChgText.setText(change + changePercent);
                        Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, change);
                        underlyNominalText.setTextColor(((Integer) style[0]).intValue());
                        underlyChgText.setTextColor(((Integer) style[0]).intValue());
                        AppGlobals.setViewSize(underlyImage, 13, 11);
                        underlyImage.setImageDrawable((Drawable) style[1]);
                        underlyImage.setVisibility((Integer) style[2]);
                    }
                }
                if (map.containsKey("22")) {
                    entitleText.setText(QuoteHelper.getMapValue(map, "22"));
                }
                if (map.containsKey("80")) {
                    String days = QuoteHelper.getMapValue(map, "80");
                    String daysText = !TextUtils.isEmpty(days) ? days + " " + AppGlobals.getResString(StringRes2.com_talrotia_day) : days;
                    trDaysText.setText(daysText);
                }
                if (map.containsKey("70")) {
                    SimpleDateFormat simpleDateFormat = StringUtil.getSimpleDateFormat("dd/MM/yy");
                    try {
                        Date date = simpleDateFormat.parse(QuoteHelper.getMapValue(map, "70"));
                        simpleDateFormat.applyPattern("dd/MM/yyyy");
                        lastTrText.setText(simpleDateFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (map.containsKey("21")) {
                    SimpleDateFormat simpleDateFormat = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
                    try {
                        Date date = simpleDateFormat.parse(QuoteHelper.getMapValue(map, "21"));
                        simpleDateFormat.applyPattern("dd/MM/yyyy");
                        expiryDayText.setText(simpleDateFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (map.containsKey("417")) {
                    days9RsiText.setText(QuoteHelper.getMapValue(map, "417"));
                }
                if (map.containsKey("5")) {
                    day10SmaText.setText(QuoteHelper.getMapValue(map, "5"));
                }
                if (map.containsKey("6")) {
                    day20SmaText.setText(QuoteHelper.getMapValue(map, "6"));
                }
                if (map.containsKey("7")) {
                    day50SmaText.setText(QuoteHelper.getMapValue(map, "7"));
                }
                // Highlight runs on every push from the stored strikes. With lower 20.0 and upper
                // 25.0, lower < upper selects wcL7Text. When either strike is still -1.0 or both
                // are equal, the current highlight stays as it is.
                if (isInlineWarrant) {
                    double lower = lowerStrike;
                    if (lower >= 0.0) {
                        double upper = upperStrike;
                        if (upper >= 0.0 && lower != upper) {
                            // highlight the nearer strike in red
                            TransTextView previous = priceAlertTextSelected;
                            TransTextView next;
                            if (lower < upper) {
                                next = wcL7Text;
                            } else {
                                next = wcR7Text;
                            }
                            priceAlertTextSelected = next;
                            // Colors change only when the selection moves, and the previous text
                            // goes back to priceColor.
                            if (next != previous) {
                                next.setTextColor(AppGlobals.getColorCompat(ColorRes.com_talrotia_red));
                                if (previous != null) {
                                    previous.setTextColor(priceColor);
                                }
                            }
                        }
                    }
                    if (map.containsKey("495")) {
                        expText.setText(QuoteHelper.getMapValue(map, "495"));
                    }
                    if (map.containsKey("494")) {
                        wcR6Text.setText(QuoteHelper.getMapValue(map, "494"));
                    }
                    // Either key rebuilds the text from both stored parts. For example,
                    // lowerStrike 20.0 and "5.00%" give formatPrice(20.0) followed by "5.00%". An
                    // empty percent adds nothing.
                    if (map.containsKey("499") || map.containsKey("500")) {
                        wcL7Text.setText(new StringBuilder().append(QuoteHelper.formatPrice(lowerStrike))
                                .append(TextUtils.isEmpty(lowerStrikePercent) ? "" : lowerStrikePercent).toString());
                    }
                    if (map.containsKey("501") || map.containsKey("502")) {
                        wcR7Text.setText(new StringBuilder().append(QuoteHelper.formatPrice(upperStrike))
                                .append(TextUtils.isEmpty(upperStrikePercent) ? "" : upperStrikePercent).toString());
                    }
                    if (map.containsKey("503")) {
                        premText.setText(QuoteHelper.getMapValue(map, "503"));
                    }
                    if (map.containsKey("498")) {
                        wcR8Text.setText(QuoteHelper.getMapValue(map, "498"));
                    }
                    if (map.containsKey("504")) {
                        String inRange = QuoteHelper.getMapValue(map, "504");
                        String inRangeText = "Y".equals(inRange) ? AppGlobals.getResString(StringRes2.com_talrotia_fid_instrike)
                                : "N".equals(inRange) ? AppGlobals.getResString(StringRes2.com_talrotia_fid_outstrike) : "";
                        isRangeText.setText(inRangeText);
                    }
                    if (map.containsKey("505")) {
                        rangeText.setText(QuoteHelper.getMapValue(map, "505"));
                    }
                    // chartChanged collects whether any chart input changed, so the chart view is
                    // invalidated at most once per push. Unparsable values reach the controller as
                    // NaN.
                    if (inlineChartController != null) {
                        boolean chartChanged;
                        if (map.containsKey("unnominal")) {
                            inlineChartController.setPrice(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "unnominal"), Double.NaN));
                            int decimals = StringUtil.isNumeric(underlyingCode) ? 3 : 2;
                            inlineChartController.setDecimalPlaces(decimals);
                            chartChanged = true;
                        } else {
                            chartChanged = false;
                        }
                        if (map.containsKey("495")) {
                            inlineChartController.setHigh(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "495"), Double.NaN));
                            chartChanged = true;
                        }
                        if (map.containsKey("494")) {
                            inlineChartController.setLow(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "494"), Double.NaN));
                            chartChanged = true;
                        }
                        if (map.containsKey("503")) {
                            // The percent sign is stripped before parsing, so "3.25%" gives 3.25
                            // and "0" gives 0.
                            inlineChartController.setPercent(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "503").replace("%", ""), Double.NaN));
                            chartChanged = true;
                        }
                        if (chartChanged) {
                            inlineChartView.invalidate();
                        }
                    }
                } else {
                    if (map.containsKey("20")) {
                        expText.setText(QuoteHelper.getMapValue(map, "20"));
                    }
                    if (map.containsKey("79")) {
                        premText.setText(QuoteHelper.getMapValue(map, "79"));
                    }
                    if (quoteType == 1) {
                        if (map.containsKey("64")) {
                            wcR6Text.setText(QuoteHelper.getMapValue(map, "64"));
                        }
                        if (map.containsKey("200")) {
                            wcL7Text.setText(QuoteHelper.getMapValue(map, "200"));
                        }
                        if (map.containsKey("66")) {
                            wcR7Text.setText(QuoteHelper.getMapValue(map, "66"));
                        }
                        if (map.containsKey("68")) {
                            wcR8Text.setText(QuoteHelper.getMapValue(map, "68"));
                        }
                    } else {
                        if (map.containsKey("28")) {
                            wcR6Text.setText(QuoteHelper.getMapValue(map, "28"));
                        }
                        if (map.containsKey("202")) {
                            wcR7Text.setText(QuoteHelper.getMapValue(map, "202"));
                        }
                        if (map.containsKey("203")) {
                            // When 234 equals "1" in the same map, the called text replaces the
                            // 203 value.
                            if (map.containsKey("234") && "1".equals(QuoteHelper.getMapValue(map, "234"))) {
                                wcL7Text.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_iscalled));
                            } else {
                                wcL7Text.setText(QuoteHelper.getMapValue(map, "203"));
                            }
                        }
                        if (map.containsKey("67")) {
                            wcR8Text.setText(QuoteHelper.getMapValue(map, "67"));
                        }
                    }
                }
            }
            // The bars take the HighLowRange low as the bid fraction and the high as the ask
            // fraction of percentLayout's width. Width 600 with 0.4 and 0.6 gives "40%" and "60%"
            // and bars of 240 and 360 px. The "0%" pattern multiplies by 100. When the layout has
            // no width yet, or both fractions are 0, the bars are hidden and their texts cleared.
            if (map.containsKey("87")) {
                HighLowRange ratio;
                if (map.get("87") != null && map.get("87") instanceof HighLowRange) {
                    ratio = (HighLowRange) map.get("87");
                } else {
                    ratio = null;
                }
                double bidRatio;
                if (ratio == null) {
                    bidRatio = 0.0;
                } else {
                    bidRatio = ratio.getLow();
                }
                double askRatio;
                if (ratio == null) {
                    askRatio = 0.0;
                } else {
                    askRatio = ratio.getHigh();
                }
                double width = percentLayout.getWidth();
                if (width > 0.0 && (bidRatio > 0.0 || askRatio > 0.0)) {
                    bidPercentBar.setVisibility(View.VISIBLE);
                    askPercentBar.setVisibility(View.VISIBLE);
                    NumberFormat format = new DecimalFormat("0%");
                    String bidPercent = format.format(bidRatio);
                    String askPercent = format.format(askRatio);
                    barBidText.setText(" " + bidPercent);
                    barAskText.setText(askPercent + " ");
                    bidPercentBar.setBarSize((int) (bidRatio * width), barBidText.getHeight());
                    askPercentBar.setBarSize((int) (width * askRatio), barAskText.getHeight());
                } else {
                    bidPercentBar.setVisibility(View.GONE);
                    askPercentBar.setVisibility(View.GONE);
                    barAskText.setText("");
                    barBidText.setText("");
                }
            }
            if (map.containsKey("535")) {
                LabelPair depth;
                if (map.get("535") != null && map.get("535") instanceof LabelPair) {
                    depth = (LabelPair) map.get("535");
                } else {
                    depth = null;
                }
                if (depth != null) {
                    // Each side is updated only when its string is non-empty and is formatted
                    // compactly with no decimals. As with the nominal, the text flashes only when
                    // it changes from a non-empty value.
                    if (!TextUtils.isEmpty(depth.getPrimary())) {
                        String bidDepth = StringUtil.formatCompact(StringUtil.toDoubleOrNull(depth.getPrimary()), 0);
                        String text = bidPriceDepthText.getText();
                        if (!"".equals(text) && !text.equals(bidDepth)) {
                            WatchlistStore.flashBackground(bidPriceDepthText);
                        }
                        bidPriceDepthText.setText(bidDepth);
                    }
                    if (!TextUtils.isEmpty(depth.getSecondary())) {
                        String askDepth = StringUtil.formatCompact(StringUtil.toDoubleOrNull(depth.getSecondary()), 0);
                        String text = askPriceDepthText.getText();
                        if (!"".equals(text) && !text.equals(askDepth)) {
                            WatchlistStore.flashBackground(askPriceDepthText);
                        }
                        askPriceDepthText.setText(askDepth);
                    }
                }
            }
            // VCM intervals are drawn only for codes MarketDataCache reports as supporting VCM. A
            // null series still goes to fillIntervals but leaves the tag and flags unchanged.
            if (MarketDataCache.supportsVcm(quoteCode) && map.containsKey("422")) {
                IntervalSeries vcm;
                if (map.get("422") != null && map.get("422") instanceof IntervalSeries) {
                    vcm = (IntervalSeries) map.get("422");
                } else {
                    vcm = null;
                }
                QuoteHelper.fillIntervals(vcm, topLayout, bottomLayout);
                if (vcm != null) {
                    eventIconMap.put("VCM", vcm.hasIndicator());
                    AppGlobals.setVcmLabel(vcmText, vcm.hasIndicator(), false);
                    AppGlobals.hideFourViews(suspendText, null, null, vcmText);
                    isVcmTriggered = vcm.hasIndicator();
                    iconChanged = true;
                }
            }
            if (MarketDataCache.supportsPos(quoteCode)) {
                // && binds before ||, so the POS view shows when posFlag is "1", or when POS data
                // arrived with a blank flag while VCM is not triggered. For example, posFlag ""
                // with hasPosData true and no VCM shows it; posFlag "0" does not, and the view is
                // removed when 525 is in this map.
                if (!StringUtil.isBlank(posFlag) && "1".equals(posFlag) || hasPosData && StringUtil.isBlank(posFlag) && !isVcmTriggered) {
                    if (map.containsKey("526")) {
                        if (!TextUtils.isEmpty(QuoteHelper.getMapValue(map, "526"))) {
                            posRefPriceText.setText(QuoteHelper.getMapValue(map, "526"));
                        } else {
                            posRefPriceText.setText("- -");
                        }
                    }
                    // With both middle limits empty, one range is shown from posLimitBidLow to
                    // posLimitAskHigh and the reference text is aligned left. Otherwise separate
                    // bid and ask ranges are shown with it aligned right.
                    if (TextUtils.isEmpty(posLimitBidHigh) && TextUtils.isEmpty(posLimitAskLow)) {
                        posLimitBidAskLayout.setVisibility(View.GONE);
                        posLimitLayout.setVisibility(View.VISIBLE);
                        posLimitPriceText.setText(AppGlobals.formatPairWithDefault(posLimitBidLow, posLimitAskHigh, 1));
                        posRefPriceText.alignLeftVCenter();
                        posRefPriceText.requestLayout();
                    } else {
                        posLimitLayout.setVisibility(View.GONE);
                        posLimitBidAskLayout.setVisibility(View.VISIBLE);
                        posLimitBidText.setText(AppGlobals.formatPairWithDefault(posLimitBidLow, posLimitBidHigh, 2));
                        posLimitAskText.setText(AppGlobals.formatPairWithDefault(posLimitAskLow, posLimitAskHigh, 2));
                        posRefPriceText.alignRightVCenter();
                        posRefPriceText.requestLayout();
                    }
                    if (map.containsKey("427")) {
                        // A quantity of exactly "-1.00" blanks the imbalance info and shows "- -".
                        if (!TextUtils.isEmpty(imbalanceQuantity) && "-1.00".equals(imbalanceQuantity)) {
                            setImbalanceText(posImbalanceInfoText, posImbalanceAmountText, "", "");
                        } else {
                            setImbalanceText(posImbalanceInfoText, posImbalanceAmountText);
                        }
                    }
                    if (map.containsKey("428")) {
                        if (!TextUtils.isEmpty(imbalanceQuantity) && "-1.00".equals(imbalanceQuantity)) {
                            setImbalanceText(posImbalanceInfoText, posImbalanceAmountText, "", "");
                        } else {
                            setImbalanceText(posImbalanceInfoText, posImbalanceAmountText);
                        }
                    }
                    // removeAllViews drops casView if it was attached, so POS and CAS never share
                    // topLayout; the view is only added while detached.
                    if (posView.getParent() == null) {
                        topLayout.removeAllViews();
                        topLayout.addView(posView);
                    }
                    iconChanged = true;
                } else if (map.containsKey("525")) {
                    if (posView.getParent() != null) {
                        topLayout.removeView(posView);
                    }
                    iconChanged = true;
                }
                // The POS tag is recomputed on every push for supporting codes, but it is true
                // only for flag "1", not for the blank-flag case that still shows the view.
                boolean isPos = !StringUtil.isBlank(posFlag) && "1".equals(posFlag);
                eventIconMap.put("POS", isPos);
                AppGlobals.setWakeUpTag(posText, isPos, false);
            }
            if (MarketDataCache.supportsCas(quoteCode)) {
                if (!StringUtil.isBlank(casFlag)) {
                    if (map.containsKey("424")) {
                        if (!TextUtils.isEmpty(QuoteHelper.getMapValue(map, "424"))) {
                            casRefPriceText.setText(QuoteHelper.getMapValue(map, "424"));
                        } else {
                            casRefPriceText.setText("- -");
                        }
                    }
                    if (map.containsKey("426") || map.containsKey("425")) {
                        casLimitPriceText.setText(AppGlobals.formatPairText(casLowerLimit, casUpperLimit));
                    }
                    if (map.containsKey("427")) {
                        if (!TextUtils.isEmpty(imbalanceQuantity) && "-1.00".equals(imbalanceQuantity)) {
                            setImbalanceText(casImbalanceInfoText, casImbalanceAmountText, "", "");
                        } else {
                            setImbalanceText(casImbalanceInfoText, casImbalanceAmountText);
                        }
                    }
                    // Flag "1" shows the stored quantity as POS does. Any other non-blank flag
                    // shows the direction with "- -" for the amount.
                    if ("1".equals(casFlag)) {
                        if (map.containsKey("428")) {
                            if (!TextUtils.isEmpty(imbalanceQuantity) && "-1.00".equals(imbalanceQuantity)) {
                                setImbalanceText(casImbalanceInfoText, casImbalanceAmountText, "", "");
                            } else {
                                setImbalanceText(casImbalanceInfoText, casImbalanceAmountText);
                            }
                        }
                    } else {
                        setImbalanceText(casImbalanceInfoText, casImbalanceAmountText, imbalanceDirection, "");
                    }
                    if (casView.getParent() == null) {
                        topLayout.removeAllViews();
                        topLayout.addView(casView);
                    }
                    iconChanged = true;
                } else if (map.containsKey("435")) {
                    if (casView.getParent() != null) {
                        topLayout.removeView(casView);
                    }
                    iconChanged = true;
                }
                // The CAS tag follows the same rule as POS: true only for flag "1".
                boolean isCas = !StringUtil.isBlank(casFlag) && "1".equals(casFlag);
                eventIconMap.put("CAS", isCas);
                AppGlobals.setWakeUpTag(casText, isCas, false, true);
            }
            if (iconChanged) {
                refreshPopup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the popup only while it is showing; a closed popup gets fresh data from
     * buildQuoteMap on the next icon tap.
     */
    private void refreshPopup() {
        QuoteEventTypePopup popup = quotePopup;
        if (popup != null && popup.isShowing()) {
            quotePopup.setEventData(buildQuoteMap());
        }
    }

    /**
     * Each refresh list is forwarded to the child fragment set in bindViewsLayout, when there is
     * one.
     */
    @Override
    public void _refresh(List list) {
        super._refresh(list);
        RefreshContentFragment child = this.child;
        if (child != null) {
            child._refresh(list);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Messages handled here: 101 clears and scrolls to top, 106 reloads the broker panel and
        // child, 109 shows the ETF asset name, 10001 sets up and subscribes, 10030 applies the IPO
        // listing price, and REFRESH_ONHAND shows the holding.
        switch (msg.what) {
            case 101:
                clearQuote();
                quoteScrollView.scrollTo(0, 0);
                break;
            case 106:
                if (brokerFragment != null) {
                    // top5Loaded is reset first so refreshAll loads the broker panel again rather
                    // than treating it as loaded.
                    brokerFragment.top5Loaded = false;
                    brokerFragment.refreshAll();
                }
                if (child != null)
                    child.performRequest();
                break;
            case 109:
                if (isEtf) {
                    if (!TextUtils.isEmpty(underlyingAssetName)) {
                        underlyAssetLayout.setVisibility(View.VISIBLE);
                        underlyAssetNameText.setText(underlyingAssetName);
                    } else {
                        underlyAssetLayout.setVisibility(View.GONE);
                    }
                } else {
                    underlyAssetLayout.setVisibility(View.GONE);
                }
                break;
            // Setup for the current quoteCode and quoteType. It resets tag and style state and the
            // related-code flags, picks the field panel, rebinds panel views when the panel
            // changes, sets separators and row titles, and only then sets isContentReady and sends
            // the subscriptions.
            case 10001: {
                eventIconMap = new HashMap<>();
                extraValues = null;
                // The current panel is saved before any change; comparing it with the chosen one
                // decides whether panel texts need rebinding, and a null value marks the first
                // setup.
                View temp = extraFieldLayout.getChildCount() > 0 ? extraFieldLayout.getChildAt(0) : null;
                if (relatedPanelController != null) {
                    relatedPanelController.showAccessIcons(quoteType, quoteCode);
                }
                isInlineWarrant = false;
                hasDcm = false;
                hasDtdc = false;
                hasAh = false;
                hasAdr = false;
                underlyingCode = null;

                View extraFields;
                if (quoteType == 0) {
                    // isEtf takes the result of MarketDataCache.isFavourite. Only the non-ETF
                    // stock path looks up AH and ADR, so both stay false for an ETF.
                    if (isEtf = MarketDataCache.isFavourite(quoteCode)) {
                        extraFields = etfView;
                    } else {
                        extraFields = stockView;
                        hasAh = MarketDataCache.isAhStock(quoteCode);
                        hasAdr = MarketDataCache.hasAdr(quoteCode);
                    }
                    AppGlobals.setViewSize(extraFields.findViewById(ViewIds.ss_ratio_icon), 15, 15);
                    extraFields.findViewById(ViewIds.ss_ratio_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (parentTabFragment != null) {
                                AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickShortSell");
                                parentTabFragment.openSubTab(5, 1);
                            }
                        }
                    });
                    // Each related row is shown when MarketDataCache returns a code for it; the
                    // code is stored so clicks, subscriptions and handleQuoteStruct routing can
                    // use it.
                    hasDtdc = (dtdcCode = MarketDataCache.getProsticksCode(quoteCode)) != null;
                    hasDcm = (dcmCode = MarketDataCache.getSourceName(quoteCode)) != null;
                } else {
                    if (isInlineWarrant = MarketDataCache.isWarrant(quoteCode)) {
                        extraFields = inlineView;
                    } else {
                        extraFields = warrantView;
                    }
                    underlyingCode = MarketDataCache.getTextForCode(quoteCode);
                }
                // Manual refresh is offered in HAND update mode, or for a non-numeric underlying
                // on a supported device, whose data is fetched by requestTimeData instead of being
                // pushed.
                boolean showExpand = SettingHelper.updateType == SettingHelper.HAND;
                if (!TextUtils.isEmpty(underlyingCode) && !StringUtil.isNumeric(underlyingCode) && LoginManager.isSupportedDevice())
                    showExpand = true;
                BaseFragment currentFragment = AppGlobals.currentFragment;
                if (currentFragment != null) {
                    ImageView refresh = currentFragment.refresh;
                    if (refresh != null) {
                        refresh.setVisibility(showExpand ? View.VISIBLE : View.GONE);
                    }
                }
                PullToRefreshLayout swipe = this.swipe;
                if (swipe != null)
                    swipe.setPullable(showExpand);

                adrLayout.setVisibility(hasAdr ? View.VISIBLE : View.GONE);
                dtdcLayout.setVisibility(hasDtdc ? View.VISIBLE : View.GONE);
                dcmLayout.setVisibility(hasDcm ? View.VISIBLE : View.GONE);
                underlyAssetLayout.setVisibility(isEtf ? View.VISIBLE : View.GONE);
                underlyLayout.setVisibility(TextUtils.isEmpty(underlyingCode) ? View.GONE : View.VISIBLE);

                if (isInlineWarrant) {
                    inlineChartView.setVisibility(View.VISIBLE);
                } else {
                    inlineChartView.setVisibility(View.GONE);
                }

                // When the same panel stays, its views are already bound and kept, so the lookups
                // are skipped.
                if (temp != extraFields) {
                    if (quoteType == 0) {
                        if (isEtf) {
                            navText = (TransTextView) extraFields.findViewById(ViewIds.nav);
                            premText = (TransTextView) extraFields.findViewById(ViewIds.prem);
                            dpsYieldText = (TransTextView) extraFields.findViewById(ViewIds.dps_yield);
                        } else {
                            peRatioText = (TransTextView) extraFields.findViewById(ViewIds.peratio);
                            estPeRatioText = (TransTextView) extraFields.findViewById(ViewIds.est_peratio);
                            estYieldText = (TransTextView) extraFields.findViewById(ViewIds.est_yield);
                            nbvText = (TransTextView) extraFields.findViewById(ViewIds.nbv);
                            dpsText = (TransTextView) extraFields.findViewById(ViewIds.dps);
                            adrCodeText.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_adr_close));
                        }
                        flucText = (TransTextView) extraFields.findViewById(ViewIds.fluc);
                        admissionText = (TransTextView) extraFields.findViewById(ViewIds.admission);
                        // For stocks, switchAdmissionLayout keeps the panel's admissionText bound
                        // above. For other types it rebinds admissionText to the root's admission
                        // view.
                        switchAdmissionLayout(true);
                        yieldText = (TransTextView) extraFields.findViewById(ViewIds.yield);
                        mthHighText = (TransTextView) extraFields.findViewById(ViewIds.mthhigh);
                        mthLowText = (TransTextView) extraFields.findViewById(ViewIds.mthlow);
                        w52HighText = (TransTextView) extraFields.findViewById(ViewIds.w52high);
                        w52LowText = (TransTextView) extraFields.findViewById(ViewIds.w52low);
                        shortSellLabelText = (TransTextView) extraFields.findViewById(ViewIds.shortsell_txt);
                        shortSellText = (TransTextView) extraFields.findViewById(ViewIds.shortsell);
                        mktCapText = (TransTextView) extraFields.findViewById(ViewIds.mkt_cap);
                        days14RsiText = (TransTextView) extraFields.findViewById(ViewIds.days14_rsi);
                        shortSellRatioText = (TransTextView) extraFields.findViewById(ViewIds.shortsell_ratio);
                        day10SmaText = (TransTextView) extraFields.findViewById(ViewIds.day10_sma);
                        day20SmaText = (TransTextView) extraFields.findViewById(ViewIds.day20_sma);
                        day50SmaText = (TransTextView) extraFields.findViewById(ViewIds.day50_sma);
                        day250SmaText = (TransTextView) extraFields.findViewById(ViewIds.day250_sma);
                    } else {
                        if (isInlineWarrant) {
                            isRangeText = (TransTextView) extraFields.findViewById(ViewIds.isrange);
                            rangeText = (TransTextView) extraFields.findViewById(ViewIds.range);
                        }
                        expText = (TransTextView) extraFields.findViewById(ViewIds.exp);
                        premText = (TransTextView) extraFields.findViewById(ViewIds.prem);
                        wcR6TitleText = (TransTextView) extraFields.findViewById(ViewIds.wc_r6_t);
                        wcR6Text = (TransTextView) extraFields.findViewById(ViewIds.wc_r6);
                        wcL7TitleText = (TransTextView) extraFields.findViewById(ViewIds.wc_l7_t);
                        wcL7Text = (TransTextView) extraFields.findViewById(ViewIds.wc_l7);
                        wcR7TitleText = (TransTextView) extraFields.findViewById(ViewIds.wc_r7_t);
                        wcR7Text = (TransTextView) extraFields.findViewById(ViewIds.wc_r7);
                        wcR8TitleText = (TransTextView) extraFields.findViewById(ViewIds.wc_r8_t);
                        wcR8Text = (TransTextView) extraFields.findViewById(ViewIds.wc_r8);
                        outqtyText = (TransTextView) extraFields.findViewById(ViewIds.outqty);
                        outqty2Text = (TransTextView) extraFields.findViewById(ViewIds.outqty2);
                        entitleText = (TransTextView) extraFields.findViewById(ViewIds.entitle);
                        trDaysText = (TransTextView) extraFields.findViewById(ViewIds.tr_days);
                        lastTrText = (TransTextView) extraFields.findViewById(ViewIds.last_tr);
                        expiryDayText = (TransTextView) extraFields.findViewById(ViewIds.expriy_day);
                        days9RsiText = (TransTextView) extraFields.findViewById(ViewIds.days9_rsi);
                        day10SmaText = (TransTextView) extraFields.findViewById(ViewIds.day10_sma);
                        day20SmaText = (TransTextView) extraFields.findViewById(ViewIds.day20_sma);
                        day50SmaText = (TransTextView) extraFields.findViewById(ViewIds.day50_sma);
                        switchAdmissionLayout(false);
                    }
                    extraFieldLayout.removeAllViews();
                    extraFieldLayout.addView(extraFields);

                    // On the first setup with QuoteHelper.hasLoaded false, the panel starts hidden
                    // and the icon is turned 180 degrees at once, so a later tap animates from a
                    // state that matches the icon.
                    if (!QuoteHelper.hasLoaded && temp == null) {
                        extraFieldLayout.setVisibility(View.GONE);
                        ViewCompat.animate(expandIcon).rotationBy(180.0F).setDuration(0L).start();
                    }
                }

                // With no related rows at all, the divider and separators are hidden. Otherwise
                // each separator shows only when its row and at least one row after it are
                // present. For example, AH and DTDC together show ahSeparator, but dtdcSeparator
                // stays hidden unless ADR, DCM or an underlying is also present.
                if (!hasAdr && !hasAh && !hasDtdc && !hasDcm && !isEtf && TextUtils.isEmpty(underlyingCode)) {
                    extraDivider.setVisibility(View.GONE);
                    ahSeparator.setVisibility(View.GONE);
                    dtdcSeparator.setVisibility(View.GONE);
                    dcmSeparator.setVisibility(View.GONE);
                } else {
                    extraDivider.setVisibility(View.VISIBLE);
                    ahSeparator.setVisibility(hasAh && (hasDtdc || hasDcm || hasAdr || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                    dtdcSeparator.setVisibility(hasDtdc && (hasAdr || hasDcm || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                    dcmSeparator.setVisibility(hasDcm && (hasAdr || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                }

                // Only non-inline warrants and quoteType 2 get titles here; the inline layout and
                // other types keep their layout titles.
                if (quoteType == 1) {
                    if (!isInlineWarrant) {
                        wcR6TitleText.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_exercseprice));
                        wcL7TitleText.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_money));
                        wcR7TitleText.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_delta));
                        wcR8TitleText.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_egear));
                    }
                } else if (quoteType == 2) {
                    wcR6TitleText.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_callprice));
                    wcL7TitleText.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_tocallprice));
                    wcR7TitleText.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_tocallprice2));
                    wcR8TitleText.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_gear));
                }
                isContentReady = true;
                fillRequestFields();
                break;
            }
            case 10030:
                // Applies an IPO listing price. With a price mismatch, the change and close label
                // are hidden. Otherwise the close label switches once to the IPO text, a blank
                // close is filled with the listing price, and the change is recomputed from the
                // nominal.
                if (parentTabFragment != null && parentTabFragment.ipoStock != null) {
                    if (parentTabFragment.priceMismatch) {
                        closeTextLabel.setVisibility(View.GONE);
                        changeText.setVisibility(View.GONE);
                        changePreText.setVisibility(View.GONE);
                    } else {
                        closeTextLabel.setVisibility(View.VISIBLE);
                        changeText.setVisibility(View.VISIBLE);
                        changePreText.setVisibility(View.VISIBLE);
                        // The label is switched only while it still shows the default close text,
                        // so repeated messages do not show the tip again.
                        if (closeTextLabel.getText().equals(AppGlobals.getResString(StringRes2.com_talrotia_fid_close_short))
                                && !StringUtil.isBlank(parentTabFragment.ipoStock.getListingPrice())) {
                            closeTextLabel.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_close_short_ipo));
                            tipsPreText.setVisibility(View.VISIBLE);
                        }
                        if (StringUtil.isBlank(closeText.getText())) {
                            closeText.setText(StringUtil.formatDecimal(StringUtil.toDoubleOrNull(parentTabFragment.ipoStock.getListingPrice()), 3, false));
                            if (smallChartStruct != null) {
                                smallChartStruct.setPrevClose(parentTabFragment.ipoStock.getListingPrice());
                            }
                        }
                        String nominal = nominalText.getText();
                        if (!StringUtil.isBlank(nominal) && !StringUtil.isBlank(parentTabFragment.ipoStock.getListingPrice())) {
                            // The change is nominal minus listing price, and the percent is that
                            // over the listing price times 100. For example, nominal 11.0 and
                            // listing 10.0 give 1.0 and 10.0, shown as a signed three-decimal
                            // change and a signed two-decimal percent in brackets.
                            double chgValue = Double.valueOf(nominal) - Double.valueOf(parentTabFragment.ipoStock.getListingPrice());
                            double chgPreValue = chgValue / Double.valueOf(parentTabFragment.ipoStock.getListingPrice()) * 100.0;
                            changeText.setText(StringUtil.formatDecimal("" + chgValue, 3, true));
                            changePreText.setText("(" + StringUtil.formatDecimal("" + chgPreValue, 2, true) + "%)");
                            extraValues = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, "" + chgValue);
                            nominalText.setTextColor((Integer) extraValues[0]);
                            changeText.setTextColor((Integer) extraValues[0]);
                            changePreText.setTextColor((Integer) extraValues[0]);
                            AppGlobals.setViewSize(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                            arrowImage.setImageDrawable((Drawable) extraValues[1]);
                            arrowImage.setVisibility((Integer) extraValues[2]);
                        }
                    }
                }
                break;
            case APIConstants.REFRESH_ONHAND: {
                // Commas are stripped before parsing, so "2,000" gives 2000 and shows the row.
                // Zero or unparsable text falls back to 0 and leaves the row as it was.
                // updateValueText then recomputes the holding value.
                ClientPortfolioStruct clientPortfolioStruct = (ClientPortfolioStruct) msg.obj;
                if (clientPortfolioStruct != null
                        && StringUtil.parseIntWithDefault(clientPortfolioStruct.getStockOnHand().replace(",", ""), 0) != 0) {
                    onHandLayout.setVisibility(View.VISIBLE);
                    holdingText.setText(clientPortfolioStruct.getStockOnHand());
                    updateValueText();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called from the scroll view's start callback; it forwards the event to the broker, holding
     * and AI panels that exist.
     */
    public void onScrollStart() {
        if (brokerFragment != null) {
            brokerFragment.clearRefreshPending();
        }
        if (brokerQueueController != null) {
            brokerQueueController.playGuideAnimation();
        }
        if (aiController != null) {
            aiController.onScrollChanged();
        }
    }

    /**
     * Called when scrolling stops; the broker panel refreshes if it is visible, and the holding
     * panel is paused.
     */
    public void onScrollEnd() {
        if (brokerFragment != null) {
            brokerFragment.refreshOnVisible();
        }
        if (brokerQueueController != null) {
            brokerQueueController.onPause();
        }
    }

    /**
     * Routes one pushed item by its code. The quote itself, the underlying, the dtdc and dcm codes
     * and aoiCode each have their own put method writing into mapValues. A code matching more than
     * one of them is handled by each match, and every match sets isNeedRefresh.
     */
    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap mapValues) {
        String code = item.getCode();
        Map m = item.getFieldMap();
        if (!TextUtils.isEmpty(code) && code.equals(quoteCode)) {
            isNeedRefresh = true;
            putQuoteFields(m, mapValues);
            // While RefreshContentFragment.codeFieldMapping is empty, the small chart's code is
            // mapped to the I5 field through AppGlobals.mapCodeFields.
            if (smallChartStruct != null && !TextUtils.isEmpty(smallChartStruct.getChartCode()) && RefreshContentFragment.codeFieldMapping.isEmpty()) {
                ArrayList codeList = new ArrayList<>(1);
                ArrayList indexList = new ArrayList<>(1);
                codeList.add(smallChartStruct.getChartCode());
                indexList.add("I5");
                AppGlobals.mapCodeFields(indexList, false, codeList);
            }
        }
        if (!TextUtils.isEmpty(code) && code.equals(underlyingCode)) {
            isNeedRefresh = true;
            // US stock underlyings use fixed three-decimal formatting and getLocalizedText; all
            // others take putUnderlyingFields.
            if (MarketDataCache.isUsStock(underlyingCode)) {
                putUnderlyingOtherFields(m, mapValues);
            } else {
                putUnderlyingFields(m, mapValues);
            }
        }
        if (!TextUtils.isEmpty(code) && code.equals(dtdcCode)) {
            isNeedRefresh = true;
            putDtdcFields(m, mapValues);
        }
        if (!TextUtils.isEmpty(code) && code.equals(dcmCode)) {
            isNeedRefresh = true;
            putDcmFields(m, mapValues);
        }
        if (!TextUtils.isEmpty(code) && code.equals(aoiCode)) {
            isNeedRefresh = true;
            putAoiTurnover(m, mapValues);
        }
    }

    @Override
    public void handleUI(HashMap map) {
        updateQuoteUI(map);
    }

    @Override
    public void initPullToRefresh(View root) {
        swipe = (PullToRefreshLayout) root.findViewById(ViewIds.refresh_layout);
        // A pull sets isRefreshing and calls refresh. Pulling starts disabled, and message 10001
        // enables it only when showExpand is true.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                refresh();
            }
        });
        swipe.setPullable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // quoteCode comes from the arguments and quoteType from RevampUtils.getMarketType. Without
        // arguments both keep their defaults (null and 0).
        if (getArguments() != null) {
            quoteType = RevampUtils.getMarketType(quoteCode = RevampUtils.getQuoteCodeArgument(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_levy_main_revamp, null);
        etfView = inflater.inflate(LayoutRes.com_talrotia_quote_etf_field, null);
        stockView = inflater.inflate(LayoutRes.com_talrotia_quote_stock_field, null);
        warrantView = inflater.inflate(LayoutRes.com_talrotia_quote_warrcbbc_field, null);
        inlineView = inflater.inflate(LayoutRes.com_talrotia_quote_inlinewarrant_field, null);
        casView = inflater.inflate(LayoutRes.com_talrotia_quote_cas, null);
        posView = inflater.inflate(LayoutRes.com_talrotia_quote_pos, null);
        priceAlertController = new PriceAlertBar(quoteCode, rootView);
        capitalFlowPanel = new CapitalFlowPanel(quoteCode, rootView, this);
        brokerFragment = new BrokerPanel(inflater, rootView, this, quoteCode);
        brokerQueueController = new SouthboundHoldingPanel(quoteCode, rootView);
        brokerQueueController.setSectionVisible(true);

        smallChartStruct = new QuoteSmallChartStruct((LayerChartView) rootView.findViewById(ViewIds.layer_chart),
                "I5", QuoteSmallChartStruct.SmallChartType.HK, SettingHelper.updateType == 1);

        bindViewsLayout(rootView);
        return createView(rootView);
    }

    /**
     * Dismisses popups owned by the panels so none outlives the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tradePanelController != null) {
            tradePanelController.onPause();
        }
        if (capitalFlowPanel != null) {
            capitalFlowPanel.dismissPopup();
        }
        if (brokerFragment != null) {
            brokerFragment.dismissPopups();
        }
    }

    /**
     * The orientation listener is turned off while paused and turned back on in onResume only if
     * the page is visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppGlobals.getOrientationEventListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible) {
            AppGlobals.getOrientationEventListener().enable();
        }
    }

    /**
     * parentTabFragment is set only when the parent is a QuoteContainerFragment. Every use checks
     * it for null, so tab jumps and IPO handling do nothing otherwise.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() instanceof QuoteContainerFragment) {
            parentTabFragment = (QuoteContainerFragment) getParentFragment();
        }
    }

    /**
     * Copies the shown texts and colors into a QuoteInfo, creating one when null is passed. Each
     * slot gets the view on its right-hand side, so readers must follow these assignments rather
     * than the slot names. index and size are always View.GONE, and values and tags share this
     * fragment's current objects.
     */
    public QuoteInfo fillSnapshot(QuoteInfo info) {
        if (info == null) info = new QuoteInfo();
        info.status = markText.getText();
        info.time = nominalText.getText();
        info.date = changeText.getText();
        info.high = changePreText.getText();
        info.low = highText.getText();
        info.flag = highText.getTextColor();
        info.open = lowText.getText();
        info.count = lowText.getTextColor();
        info.close = openText.getText();
        info.prevClose = closeText.getText();
        info.turnover = closeTextLabel.getText();
        info.bid = bidText.getText();
        info.ask = askText.getText();
        info.index = View.GONE;
        info.size = View.GONE;
        info.values = extraValues;
        info.tags = eventIconMap;
        if (smallChartStruct != null) {
            info.range = smallChartStruct.getSnapshot();
        }
        if (priceAlertHolder != null) {
            info.extras = priceAlertHolder.getNewsMap2();
        }
        return info;
    }

    /**
     * Redraws the price alert bar from PriceAlertHelper.alertMap with the given visibility.
     */
    public void setPriceAlertVisible(boolean visible) {
        if (priceAlertController != null) {
            priceAlertController.showAlert(PriceAlertHelper.alertMap, visible);
        }
    }

    /**
     * In HAND mode the whole request runs again. Otherwise, on a supported device, only the
     * underlying's time data is fetched through the underly URL, the path fillRequestFields uses
     * for non-US underlyings.
     */
    @Override
    public void refresh() {
        if (SettingHelper.updateType == SettingHelper.HAND) {
            performRequest();
        } else if (LoginManager.isSupportedDevice()) {
            RequestCommand.requestTimeData(AppGlobals.getResString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey), underlyingCode, mHandler, "", true);
        }
    }

    /**
     * Returns false when already at the top so the caller can handle the action, and true after
     * starting a smooth scroll up.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (quoteScrollView.getScrollY() == 0) {
            return false;
        }
        quoteScrollView.smoothScrollTo(0, 0);
        return true;
    }

    /**
     * Unsubscribes the quote's codes with fieldList and empties codes; fillRequestFields fills it
     * again on the next load. The small chart drops its own request when it has a code.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        RequestCommand.sendQuoteLists(codes, fieldList);
        codes.clear();
        if (smallChartStruct != null && !TextUtils.isEmpty(smallChartStruct.getChartCode())) {
            smallChartStruct.removeRequest(smallChartStruct.getChartCode());
        }
    }

    /**
     * Setup runs through message 10001 on mHandler rather than directly, like the other UI work in
     * _refreshUI.
     */
    @Override
    public void sendRequest() {
        mHandler.sendEmptyMessage(10001);
    }

    /**
     * Becoming visible turns on the orientation listener, logs the screen, reloads the broker
     * panel and child through message 106, and restores the shared top panel state. Becoming
     * hidden turns the listener off.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppGlobals.getOrientationEventListener().enable();
            AppGlobals.logScreen(RevampUtils.versionTag + "Quote_Quote");
            mHandler.sendEmptyMessage(106);
            RevampUtils.setTopPanelState(0, topPanelExpanded);
        } else {
            AppGlobals.getOrientationEventListener().disable();
        }
    }
}
