/*
 * Shows a scrollable quote page for one instrument: it subscribes to quote fields for the current
 * code and its related codes, turns each pushed field map into display strings, and writes them
 * into text views and sub-panels. Message 10001 in _refreshUI chooses a field layout by
 * QuoteTabFragment.marketType, sets the type flags and calls requestQuoteData. handleQuoteStruct
 * routes each pushed map by code into one shared target map. applyUiFields reads that map when
 * handleUI passes it on. Values kept in fields, such as prevClose, casState and priceA, link the
 * two passes, and message 101 clears them through resetQuoteViews.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.Color;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.ExpandCollapseAnimation;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.APIConstants;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.broker.BrokerPanel;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;

import app.adapters.TransactionListAdapter;
import app.chart5.InlineWarrantChart;
import app.marketdata.MarketDataCache;
import app.model.HighLowRange;
import app.model.IntervalSeries;
import app.model.LabelPair;
import app.model.QuoteHistory;
import app.model.TickRecord;
import app.news.ListJsonParser;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.broker.BrokerUtils;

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
import java.util.Objects;
import java.util.Vector;

/**
 * Uses members of TimedRefreshFragment that this class does not declare: codes, fieldList,
 * commandType, mHandler, swipe, child, code108, isNeedRefresh, isRefreshing and isVisible. Each
 * message number handled in _refreshUI is sent through the inherited mHandler, which sendRequest
 * and setUserVisibleHint also use.
 */
public class NewsListFragment extends TimedRefreshFragment {

    /**
     * Holds the tick rows shown in transList. applyUiFields fills it from the newest-first list
     * under key 82S1, resetQuoteViews clears it, and initViews creates it once the row height is
     * known.
     */
    private TransactionListAdapter transAdapter;
    /**
     * Row height in pixels for the tick list: scale factor × 20 × density, computed once in
     * initViews before the adapter is built.
     */
    private int rowHeight;
    /**
     * Holds the three-element array from AppJumpUtil.getChangeStyle. Index 0 is a color Integer, 1
     * the arrow Drawable and 2 the arrow visibility. Message 10001 sets it to null, and
     * getQuoteInfo hands it out as values.
     */
    private Object[] priceStyles; //last price icon and color
    /**
     * Kept from onCreateView because initViews passes it to TransactionListAdapter, so
     * onCreateView must set it before calling initViews.
     */
    private LayoutInflater layoutInflater;

    private View rootView;
    /**
     * Status tags above the price. resetQuoteViews hides them all, and applyUiFields shows each
     * one again through its AppJumpUtil tag helper when the matching key arrives.
     */
    private TransTextView suspendView, vcmView, posView, casTag, cornerstoneView, reminderView, markView;
    private TransTextView nominalView, changeView, changePreView, highView, lowView, openView, closeView,
            bidView, askView, holdingView, holdingValueView;
    private TransTextView turnoverView, volumeView, noOfTradesView, boardLotView, spreadView, admissionView;
    private TransTextView sma10View, sma20View, sma50View, day250View;
    private TransTextView peRatioView, yieldView, estPeRatioView, estYieldView, nbvView, dpsView, navView, premView,
            dpsYieldView;
    private TransTextView mthHighView, mthLowView, w52HighView, w52LowView, mktCapView, shortSellView,
            reservedView, lastTransView, days14RsiView, shortSellRatioView, shortSellTxtView;
    private TransTextView highTextView, lowTextView, fluctView, oneShrView, closeTextView, expView;
    /**
     * Shared by the warrant and cbbc layouts. Message 10001 rebinds them from whichever layout it
     * inserts, sets the title views for marketType 1 non-warrants and marketType 2, and
     * applyUiFields fills the values from keys chosen by isWarrant and marketType.
     */
    private TransTextView wcR6TitleView, wcR6View, wcL7TitleView, wcL7View, wcR7TitleView, wcR7View,
            wcR8TitleView, wcR8View;
    private TransTextView outQtyView, outQty2View, entitleView, trDaysView, expiryDayView, days9RsiView;
    private TransTextView highlightedView, isRangeView, rangeView, bidTextView, askTextView;
    private TransTextView bidPercentBar, askPercentBar, barAskText, barBidText;
    private TransTextView dividendNoDataView, tipsPreView;
    private TransTextView casRefPriceView, casLimitPriceView, casImbalInfoView, casImbalAmountView;
    private TransTextView posRefPriceView, posLimitPriceView, posImbalInfoView, posImbalAmountView,
            posLimitBidView, posLimitAskView;
    private TransTextView bidDepthView, askDepthView;
    /**
     * QuoteHelper.toggleShortSellPopup receives the current window and returns the one to keep, so
     * each tap on the short-sell label works on the same instance.
     */
    private PopupWindow popupWindow;//short sell hk explanation popupwindow
    private ImageView arrowView;
    private ImageView underlyImgView;
    private ImageView dtdcImgView;
    private ImageView adrImgView;
    private ImageView dcmImgView;
    private ImageView expandIcon;
    private ImageView dividendArrow;
    private ImageView brokerArrow;

    private LinearLayout monthHighLayout;
    private LinearLayout onHandLayout;
    private LinearLayout bottomLayout;
    private LinearLayout topLayout;
    private LinearLayout underlyingLayout;
    private LinearLayout underlyingAssetLayout;
    private LinearLayout dtdcLayout;
    private LinearLayout dcmLayout;
    private LinearLayout adrLayout;
    private LinearLayout dtdcPremLayout;
    private LinearLayout dcmPremLayout;
    private LinearLayout timeLayout;
    private LinearLayout otherFieldLayout;
    private LinearLayout bidLayout;
    private LinearLayout askLayout;
    private LinearLayout percentLayout;
    private LinearLayout quoteLevyTopLayout;
    private LinearLayout dividendMainLayout;
    private LinearLayout dividendLayout;
    /**
     * Separators of the related-code rows. Message 10001 shows each one only when its own row and
     * at least one of the other rows it checks are visible.
     */
    private View extraDividerView, ahSeparator, dtdcSeparator, dcmSeparator;
    /**
     * etfLayout, stockFieldLayout, cbbcFieldLayout and inlineWarrantLayout are inflated without a
     * parent in onCreateView. Message 10001 places exactly one of them in otherFieldLayout.
     * moreFooterView is the footer of the tick list.
     */
    private View etfLayout, stockFieldLayout, cbbcFieldLayout, inlineWarrantLayout, moreFooterView;
    /**
     * Inflated once without a parent. applyUiFields moves them in and out of topLayout and uses
     * getParent() to tell whether they are attached.
     */
    private View casLayout, posLayout;
    private View posLimitPriceLayout, posLimitBidAskLayout;
    private View warrantChartView;

    private TextView dtdcCodeView, dcmCodeView, adrCodeView, underlyCodeView;
    private TextView dtdcCurrencyView, dcmCurrencyView, dtdcPremTypeView, dcmPremTypeView, dtdcPremView, dcmPremView;
    private TextView underlyingAssetName;
    private TextView adrNominalView, adrChgView;
    private TextView dtdcNominalView, dtdcChgView;
    private TextView dcmNominalView, dcmChgView;
    private TextView underlyNominalView, underlyChgView, underlyNameView;
    /**
     * Related-code views that resetQuoteViews blanks and initViews sets to uniform auto-size. It
     * is built only in initViews, and resetQuoteViews loops over it without a null check, so
     * initViews must run first.
     */
    private TextView[] allNominalViews;

    /**
     * A drawable set as the background of warrantChartView. applyUiFields feeds it prices and
     * invalidates the view, and resetQuoteViews calls its reset.
     */
    private InlineWarrantChart warrantChart;
    private MyScrollView scrollView;
    private RelativeLayout brokerHead;
    private MyListViewItemNoMove transList;
    private CapitalFlowPanel capitalFlowPanel;
    private BrokerPanel brokerPanel;
    private SouthboundHoldingPanel southboundPanel;
    private CapFlowTrendView capFlowTrend;
    private PriceAlertBar priceAlertBar;
    private QuoteNewsBar2 newsBar;
    private QuoteSmallChartStruct smallChart;
    private Top5Panel top5Panel;

    /**
     * Read from the theme in initViews, with black as the fallback. textColor is for labels.
     * dataColor is for values and is the color restored when a highlight or change color is
     * undone.
     */
    private int textColor;
    private int dataColor;

    /**
     * Message 10001 recomputes these flags from MarketDataCache for each code. They choose the
     * field arrays in requestQuoteData, the branches of applyQuoteFields and applyUiFields, and
     * which related rows and separators show.
     */
    private boolean isWarrant = false;
    private boolean isFavourite = false;
    private boolean isAhStock = false;
    private boolean hasDtdc = false;
    private boolean hasDcm = false;
    private boolean hasAdr = false;
    /**
     * Set while the expand animation runs, so a tap during the 400 ms is dropped. This keeps the
     * icon rotation, the layout state and QuoteHelper.hasLoaded in step.
     */
    private boolean isAnimating;
    /**
     * Related codes looked up on message 10001; null means the row is absent. handleQuoteStruct
     * compares each pushed code with them to pick a mapper, and the row code views show them
     * through StringUtil.padLeftZeros.
     */
    private String dtdcCode;
    private String dcmCode;
    private String underlyingCode;
    private String underlyingAssetText;
    /**
     * Field IDs requested for every instrument type. buildRequestFields puts them first in
     * fieldList, and requestQuoteData then appends exactly one type-specific array chosen by
     * marketType, isFavourite and isWarrant.
     */
    private String[] commonFields = {"223", "286", "546", "34", "40", "36", "41", "42", "37", "38", "54", "49",
            "39", "84", "85", "86", "217", "401", "53", "52", "402", "9", "10", "11", "12", "88", "400", "422", "428",
            "427", "426", "424", "435", "425", "525", "526", "530", "529", "528", "527", "87", "535", "540", "284"};
    /**
     * Appended for marketType 0 when isFavourite is false; etfFields is used when it is true.
     */
    private String[] stockFields = {"78", "18", "55", "56", "57", "43", "44", "209", "90", "91", "418", "5", "6",
            "7", "8", "419", "227", "420", "210", "142"};
    private String[] etfFields = {"78", "18", "55", "289", "421", "436", "418", "5", "6", "7", "8", "419", "227",
            "420", "85", "142"};
    /**
     * Used for marketType 1 when isWarrant is false. warrantFieldsAlt below is used when isWarrant
     * is true, and its keys match the isWarrant branches that applyQuoteFields and applyUiFields
     * read.
     */
    private String[] warrantFields = {"20", "64", "200", "66", "68", "22", "79", "75", "76", "80", "70", "21", "417",
            "5", "6", "7"};
    private String[] warrantFieldsAlt = {"495", "494", "499", "501", "500", "502", "504", "503", "505", "498", "22",
            "75", "76", "80", "70", "21", "417", "5", "6", "7"};
    /**
     * Used for any marketType other than 0 and 1, through the default branch of the switch in
     * requestQuoteData.
     */
    private String[] cbbcFields = {"20", "28", "202", "203", "67", "22", "79", "75", "76", "80", "21", "234", "417",
            "5", "6", "7", "70"};
    /**
     * Sent with pendingCodes, so every related code asks for the keys that putDtdcFields,
     * putDcmFields and the underlying mappers read: name keys 2–4, 34, 40, 36, 49, 85 and 559.
     */
    private String[] brokerFields = {"4", "3", "2", "34", "40", "36", "559", "85", "49"};
    /**
     * Unlike commonFields, these go through AppJumpUtil.mapCodeFields with the current codes
     * before they join fieldList. The tick history then arrives under the same key, 82S1.
     */
    private String[] depthFields = {"82S1"};

    /**
     * Subscribed on its own with aoiFields, which holds only key 37. handleQuoteStruct sends its
     * pushes to putAoiTurnover.
     */
    private String aoiCode = "HSIS.AOI";
    private List aoiFields = new ArrayList<>();

    /**
     * Becomes true at the end of the 10001 branch and is never reset here. Before that,
     * applyUiFields returns at once, which also keeps it from writing into extraValues while that
     * map is still null.
     */
    private boolean dataLoaded = false;
    /**
     * Replaced by the third element of the parsed dividend response. QuoteHelper.fillDividendRows
     * uses it to build the rows.
     */
    private ArrayList dividendList = new ArrayList<>();
    private boolean dividendAvailable = false;
    /**
     * A new map on each message 10001. applyUiFields fills it with tag states under names such as
     * H_EVENT, SUSPEND, CORNERSTONE, HIGH_LOW, VCM, POS and CAS, and getQuoteInfo returns it as
     * tags.
     */
    private Map extraValues;
    /**
     * Keeps the last non-null key 84 as a long. Each new nominal in applyUiFields multiplies by
     * it, for example 500 × 12.34 = 6170 with zero decimals.
     */
    private long lotSizeValue; // for admission calc

    /**
     * Public so other code can read whether the scroll view is at the top. Changes are posted on
     * LiveDataBus channel quote_panel_change only when the state flips.
     */
    public boolean atTop = true;

    /**
     * Key 85 plus a trailing space when non-empty, for example "USD" becomes "USD ". It is shown
     * in markView and put in front of the ETF dps yield text.
     */
    private String currencyPrefix = "";
    /**
     * hasPosLayout turns true once key 525 arrives, even when it is blank. hasVcmLayout follows
     * the VCM indicator. Both feed the test that lets the pos layout show while posFlag is blank.
     * resetQuoteViews clears them.
     */
    private boolean hasVcmLayout = false;
    private boolean hasPosLayout = false;
    /**
     * Related codes subscribed with pendingFields (brokerFields). buildRequestFields sends the old
     * list through sendQuoteLists and clears it, and requestQuoteData then adds the codes for the
     * new page.
     */
    private List pendingCodes = new ArrayList<>();
    private List pendingFields = new ArrayList<>();
    /**
     * Gets a trailing space when non-empty and is put in front of the non-empty nbv and dps texts
     * on the stock layout.
     */
    String prefix210 = ""; // period prefix
    /**
     * The last key 217 value. When key 223 reaches applyUiFields, QuoteHelper.resolveIpoDate
     * combines the two into the reminder key.
     */
    String eventText;
    /**
     * Kept across pushes because applyHighLowColor and fillPorLayout need the high, low and all
     * four bar values (keys 9–12), even when a push carries only one of them.
     */
    String highValue;
    String lowValue;
    String bar9Value;
    String bar10Value;
    String bar11Value;
    String bar12Value;
    /**
     * The formatted key 49 value for each code. It is the fallback text, through
     * QuoteHelper.defaultIfEmpty, when that code's nominal arrives empty.
     */
    String prevClose;
    String dtdcPrevClose;
    String dcmPrevClose;
    String unPrevClose;
    /**
     * Bound texts added after the formatted warrant levels. resetQuoteViews sets them to "" so
     * that no bound is appended until new ones arrive.
     */
    private String upperBoundStr;
    private String lowerBoundStr;
    /**
     * The warrant levels from keys 499 and 501. -1.0 means not received, so the highlight in
     * applyUiFields waits until both are 0 or more and differ.
     */
    private double priceA = -1.0;
    private double priceB = -1.0;
    /**
     * Raw texts of keys 78, 420 and 419, kept unformatted for QuoteHelper.highlightActiveVolume
     * when key 227 arrives.
     */
    private String shortSellRaw;
    private String shortSellRatioRaw;
    private String shortSellPctRaw;
    /**
     * posFlag "1" turns the pos layout on. The four price strings fill its ref and limit rows, and
     * whether both the limit bid and limit ask are empty decides which row shows.
     */
    private String posFlag;
    private String posRefPriceStr;
    private String posLimitBidStr;
    private String posLimitAskStr;
    private String posLimitPriceStr;
    /**
     * casState non-blank means the cas keys are stored and the cas layout is shown. casImbalSide
     * and casImbalQty are also the defaults of setImbalanceText.
     */
    private String casImbalSide;
    private String casImbalQty;
    private String casState;
    private String casHighPrice;
    private String casLowPrice;

    /**
     * Animates otherFieldLayout open or shut over 400 ms and rotates expandIcon by 180 degrees
     * over the same time. The click handler passes 1 when QuoteHelper.hasLoaded is true and 0 when
     * it is false. The end callback flips the flag, so the next tap picks the other direction.
     */
    private void animateExpand(int type) {
        if (!isAnimating) {
            isAnimating = true;
            Animation animation = new ExpandCollapseAnimation(otherFieldLayout, type);
            animation.setDuration(400L);
            otherFieldLayout.startAnimation(animation);
            ViewCompat.animate(expandIcon).rotationBy(180.0F).setDuration(400L).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationEnd(View view) {
                    isAnimating = false;
                    // XOR with true toggles the static flag on QuoteHelper. Message 10001 reads it
                    // again to decide whether a freshly inserted layout starts collapsed.
                    QuoteHelper.hasLoaded ^= true;
                    SettingHelper.changeQuoteHideExpand();
                }

                @Override
                public void onAnimationCancel(View view) {}

                @Override
                public void onAnimationStart(View view) {}
            }).start();
        }
    }

    /**
     * Shows holding × nominal in holdingValueView as a whole number with grouping, for example
     * 1,000 × 12.34 = 12,340. Both texts must be digits once dots and commas are removed, so a
     * dashed text skips the update. It is called after a new nominal and after a holding arrives,
     * so the order of arrival does not matter.
     */
    private void updateHoldingValue() {
        if (nominalView != null && nominalView.getText() != null) {
            if (holdingView != null && holdingView.getText() != null
                    && TextUtils.isDigitsOnly(nominalView.getText().replace(".", "").replace(",", ""))
                    && TextUtils.isDigitsOnly(holdingView.getText().replace(".", "").replace(",", ""))) {
                Double value;
                // Only commas are stripped for parsing. A parse failure, for example on empty
                // text, makes the value 0 and shows "0".
                try {
                    value = Double.valueOf(nominalView.getText().replace(",", ""))
                            * Double.valueOf(holdingView.getText().replace(",", ""));
                } catch (Exception e) {
                    value = 0.0;
                }
                holdingValueView.setText(new DecimalFormat("#,##0").format(value));
            }
        }
    }

    // optional values: imbalance side, imbalance quantity
    private void setImbalanceText(TransTextView infoView, TransTextView amountView, String... values) {
        // Starts from casImbalSide and casImbalQty, with null turned into "". Extra arguments
        // replace them: callers pass ("", "") to blank both, or (side, "") to show the side with
        // "- -" as the amount.
        String side = casImbalSide;
        if (side == null) {
            side = "";
        }
        String qty = casImbalQty;
        if (qty == null) {
            qty = "";
        }
        boolean hasSide = false;
        // With no extra arguments the stored values stand. With a single argument only the side is
        // replaced and the stored quantity is kept.
        if (values != null && values.length > 0) {
            side = values[0];
            if (side == null) {
                side = "";
            }
            if (values.length > 1) {
                qty = values[1];
                if (qty == null) {
                    qty = "";
                }
            }
        }
        // Only N, B and S give a label and set hasSide. Any other side, including "", clears the
        // label, and the amount then shows "- -".
        if ("N".equals(side)) {
            infoView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_n));
            hasSide = true;
        } else if ("B".equals(side)) {
            infoView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_b));
            hasSide = true;
        } else if (!"S".equals(side)) {
            infoView.setText("");
        } else {
            infoView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_s));
            hasSide = true;
        }
        // Both views take the color for the raw side, whichever branch ran above.
        int color = QuoteHelper.getBuySellColor(side);
        infoView.setTextColor(color);
        amountView.setTextColor(color);
        if (!TextUtils.isEmpty(qty) && hasSide) {
            amountView.setText(qty);
        } else {
            amountView.setText("- -");
        }
    }

    /**
     * Clears the page before a new code loads (message 101). It empties texts and cached values,
     * hides tags and arrows, restores label colors, removes the children of topLayout,
     * bottomLayout and monthHighLayout, and resets every sub-panel. priceA and priceB return to
     * -1.0, so the warrant highlight waits for fresh values. nominalView, changeView, transAdapter
     * and moreFooterView are used without null checks, so initViews must have run.
     */
    private void resetQuoteViews() {
        if (closeTextView != null) {
            closeTextView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short));
        }
        // Undoes the IPO tip that message 10030 may have shown.
        if (tipsPreView != null && tipsPreView.getVisibility() == View.VISIBLE) {
            tipsPreView.setVisibility(View.GONE);
        }
        eventText = "";
        unPrevClose = "";
        dcmPrevClose = "";
        dtdcPrevClose = "";
        prevClose = "";
        lowerBoundStr = "";
        upperBoundStr = "";
        priceB = -1.0;
        priceA = -1.0;
        dividendAvailable = false;
        // applyUiFields shows these again through the change style and the tag helpers once the
        // new code's fields arrive.
        View[] views = {arrowView, underlyImgView, dtdcImgView, adrImgView, suspendView, vcmView, posView, casTag,
                cornerstoneView, reminderView, monthHighLayout, underlyingLayout, onHandLayout};
        for (View v : views) {
            if (v != null) v.setVisibility(View.GONE);
        }
        if (warrantChart != null) warrantChart.reset();
        TransTextView[] fields = {suspendView, reminderView, cornerstoneView, nominalView, changeView, changePreView,
                highView, lowView, openView, closeView, bidView, askView, holdingView, holdingValueView,
                turnoverView, volumeView, noOfTradesView, boardLotView, spreadView, admissionView, markView,
                peRatioView, yieldView, estPeRatioView, estYieldView, nbvView, dpsView, dpsYieldView,
                navView, premView, mthHighView, mthLowView, w52HighView, w52LowView, fluctView, oneShrView,
                mktCapView, shortSellView, reservedView, lastTransView, expView, wcR6View, wcL7View, wcR7View,
                wcR8View, outQtyView, outQty2View, entitleView, trDaysView, sma10View, sma20View, sma50View,
                days14RsiView, shortSellRatioView, isRangeView, rangeView, day250View, expiryDayView, days9RsiView,
                shortSellTxtView, casRefPriceView, casLimitPriceView, casImbalInfoView, casImbalAmountView,
                bidDepthView, askDepthView};
        for (TransTextView t : fields) if (t != null) t.setText("");
        for (TextView t : allNominalViews) if (t != null) t.setText("");
        if (dtdcCurrencyView != null) dtdcCurrencyView.setText("");
        if (dcmCurrencyView != null) dcmCurrencyView.setText("");
        // Back to the neutral data color until the next change key colors it again.
        nominalView.setTextColor(dataColor);

        // Removing the children detaches the cas, pos or vcm layouts inserted earlier, so the
        // getParent() checks in applyUiFields add them again when needed.
        LinearLayout[] layouts = {monthHighLayout, topLayout, bottomLayout};
        for (LinearLayout layout : layouts) {
            if (layout != null) layout.removeAllViews();
        }

        // Restores the color of the highlighted warrant level and forgets it, so the next
        // comparison starts without a highlight.
        if (highlightedView != null) {
            highlightedView.setTextColor(dataColor);
            highlightedView = null;
        }
        // With these cleared, the cas and pos branches of applyUiFields treat the new code as
        // inactive until its own 435 or 525 arrives.
        casState = null;
        posFlag = null;
        hasPosLayout = false;
        hasVcmLayout = false;
        AppJumpUtil.setTextWithColor(highTextView, StringRes2.com_talrotia_fid_high_short, textColor);
        AppJumpUtil.setTextWithColor(lowTextView, StringRes2.com_talrotia_fid_low_short, textColor);
        // The tick list and its footer start empty, and each panel drops its own data through its
        // reset or clear method.
        transAdapter.clear();
        moreFooterView.setVisibility(View.GONE);
        if (capitalFlowPanel != null) capitalFlowPanel.reset();
        if (brokerPanel != null) brokerPanel.clearData();
        if (southboundPanel != null) southboundPanel.clearData();
        if (capFlowTrend != null) capFlowTrend.reset();
        if (smallChart != null) smallChart.clear();
        if (top5Panel != null) top5Panel.clear();
        // Set directly, so the scroll to the top in the 101 case posts nothing on
        // quote_panel_change: onScroll posts only when the state flips.
        atTop = true;
        // These three may have been hidden by message 10030 when the IPO stock name differs.
        changeView.setVisibility(View.VISIBLE);
        changePreView.setVisibility(View.VISIBLE);
        this.closeTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the subscriptions for the current code and starts every data source of the page.
     * buildRequestFields resets codes, fieldList, pendingFields and aoiFields, and the switch
     * appends type fields and queues related codes. It then sends three socket requests, the
     * portfolio, dividend and optional underlying-asset requests, and the panel requests. Message
     * 10001 calls it after the flags are set, because the switch reads them.
     */
    private void requestQuoteData() {
        buildRequestFields();
        // marketType 0 uses ETF or stock fields and queues the dtdc and dcm codes. 1 uses a
        // warrant field array. Every other value uses cbbcFields. Types other than 0 handle the
        // underlying code the same way.
        switch (QuoteTabFragment.marketType) {
            case 0:
                if (isFavourite) {
                    Collections.addAll(fieldList, etfFields);
                } else {
                    Collections.addAll(fieldList, stockFields);
                }
                if (hasDtdc) {
                    pendingCodes.add(dtdcCode);
                }
                if (hasDcm) {
                    pendingCodes.add(dcmCode);
                }
                break;
            case 1:
                Collections.addAll(fieldList, isWarrant ? warrantFieldsAlt : warrantFields);
                if (!TextUtils.isEmpty(underlyingCode)) {
                    // A numeric code, or any code when LoginManager.isSupportedDevice() is false,
                    // joins pendingCodes and is answered through handleQuoteStruct. Otherwise
                    // requestTimeData is used, with the URL chosen by MarketDataCache.isUsStock.
                    // For example "700" goes to pendingCodes.
                    if (StringUtil.isNumeric(underlyingCode) || !LoginManager.isSupportedDevice()) {
                        pendingCodes.add(underlyingCode);
                    } else {
                        if (MarketDataCache.isUsStock(underlyingCode)) {
                            RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_us_stock_name), underlyingCode, mHandler, "", true);
                        } else {
                            RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey), underlyingCode, mHandler, "", true);
                        }
                    }
                }
                break;
            default:
                Collections.addAll(fieldList, cbbcFields);
                if (!TextUtils.isEmpty(underlyingCode)) {
                    if (StringUtil.isNumeric(underlyingCode) || !LoginManager.isSupportedDevice()) {
                        pendingCodes.add(underlyingCode);
                    } else {
                        if (MarketDataCache.isUsStock(underlyingCode)) {
                            RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_us_stock_name), underlyingCode, mHandler, "", true);
                        } else {
                            RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey), underlyingCode, mHandler, "", true);
                        }
                    }
                }
                break;
        }

        // The main code, the related codes and the aoi code each have their own field list, so
        // they are sent separately with the same commandType.
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
        RequestCommand.sendQuoteListsTcp(pendingCodes, pendingFields, commandType);
        RequestCommand.sendQuoteTcp(aoiCode, aoiFields, commandType);
        sendPortfolioRequest();
        requestDividendData();
        if (isFavourite) requestUnderlyingAsset();

        // Shows stored price alerts at once when there are any. refreshPriceAlerts repaints the
        // bar later.
        if (PriceAlertHelper.alertMap != null && PriceAlertHelper.alertMap.size() != 0) {
            priceAlertBar.showAlert(PriceAlertHelper.alertMap, false);
        }
        if (capitalFlowPanel != null) capitalFlowPanel.requestData();
        // post waits for the current layout pass, and postDelayed adds 1000 ms before
        // BrokerUtils.isViewVisible decides whether refreshAll runs. A panel scrolled off screen
        // is therefore not refreshed here.
        if (brokerPanel != null && brokerPanel.panelLayout != null) {
            brokerPanel.panelLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (brokerPanel != null && brokerPanel.panelLayout != null) {
                        brokerPanel.panelLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (BrokerUtils.isViewVisible(AppJumpUtil.currentActivity, brokerPanel.panelLayout)) {
                                    brokerPanel.refreshAll();
                                }
                            }
                        }, 1000L);
                    }
                }
            });
        }
        // Each panel reads AppJumpUtil.getStockCode() at call time, so it follows the code that is
        // current when this runs. The small chart also gets the current time in milliseconds.
        if (southboundPanel != null) southboundPanel.requestLatestHolding(AppJumpUtil.getStockCode());
        if (newsBar != null) newsBar.requestNews();
        if (smallChart != null) smallChart.requestChart(AppJumpUtil.getStockCode(), System.currentTimeMillis());
        if (capFlowTrend != null) capFlowTrend.load(AppJumpUtil.getStockCode(), 1);
        if (top5Panel != null) top5Panel.requestData();
    }

    /**
     * refresh Dividend data
     */
    private void requestDividendData() {
        // The URL is the resource string, then the stock code, then a lang parameter from
        // SettingHelper.getLang().
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_personal) + AppJumpUtil.getStockCode() + "&lang=" + SettingHelper.getLang();
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The parsed result is a list, and only its third element holds the rows. A list
                // shorter than three leaves dividendList empty after the clear, which takes the
                // no-data branch.
                ArrayList responseList = new ListJsonParser().parseLocalizedResult(response);
                dividendList.clear();

                if (responseList.size() >= 3) {
                    // The field now refers to the parsed element instead of the list it held
                    // before.
                    dividendList = (ArrayList) responseList.get(2);
                }

                // dividendAvailable gates the click on dividendMainLayout. With no rows the
                // no-data text shows and the arrow and the list hide.
                if (dividendList.size() != 0) {
                    dividendAvailable = true;
                    dividendNoDataView.setVisibility(View.GONE);
                    dividendArrow.setVisibility(View.VISIBLE);
                    dividendLayout.setVisibility(View.VISIBLE);
                    QuoteHelper.fillDividendRows(dividendLayout, dividendList);
                } else {
                    dividendAvailable = false;
                    dividendNoDataView.setVisibility(View.VISIBLE);
                    dividendArrow.setVisibility(View.GONE);
                    dividendLayout.setVisibility(View.GONE);
                }
            }
        }, null, url, null);
    }

    /**
     * refresh underlying asset data
     */
    private void requestUnderlyingAsset() {
        // The response list holds comma-separated codes at index 2 and values at index 3, paired
        // by position. Keys 245, 246 and 247 give the text that AppJumpUtil.getLocalizedText
        // chooses, and message 109 then shows or hides the row.
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_underlying_asset_url) + AppJumpUtil.getStockCode();
        RequestCommand.requestWithData(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // Needs at least four elements. Anything thrown while splitting or pairing is
                // printed, and no message is sent.
                if (response != null && response.size() > 3) {
                    try {
                        String[] codes = StringUtil.splitCsv(response.get(2));
                        String[] nominalValue = StringUtil.splitCsv(response.get(3));
                        Map<String, String> tempMap = new HashMap<>();
                        // For example, 3 codes with 2 values: the response is dropped and the row
                        // keeps its state.
                        if (codes.length != nominalValue.length) { // data invalid
                            return;
                        }
                        // Empty values are left out, so getLocalizedText receives null for a
                        // missing key.
                        for (int i = 0; i < nominalValue.length; i++) {
                            if (!TextUtils.isEmpty(nominalValue[i])) {
                                tempMap.put(codes[i], nominalValue[i]);
                            }
                        }
                        underlyingAssetText = AppJumpUtil.getLocalizedText(tempMap.get("245"), tempMap.get("246"), tempMap.get("247"));
                        mHandler.sendEmptyMessage(109);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new AppJumpUtil.RefreshErrorListener(), url, null);
    }

    /**
     * build fields
     */
    private void buildRequestFields() {
        // codes holds only the current stock code afterward, so any earlier code is dropped from
        // the list.
        codes.clear();
        codes.add(AppJumpUtil.getStockCode());

        // fieldList becomes commonFields, followed by what AppJumpUtil.mapCodeFields returns for
        // depthFields. requestQuoteData appends the type fields after this.
        fieldList.clear();
        fieldList.addAll(Arrays.asList(commonFields));
        ArrayList fields = new ArrayList<>();
        for (String s : depthFields) {
            fields.add(s);
        }
        fieldList.addAll(AppJumpUtil.mapCodeFields(fields, false, codes));

        // capital flow request
        fields.clear();
        fields.add("Cap_flow_RT");
        AppJumpUtil.mapCodeFields(fields, false, codes);
        // The old pendingCodes go through sendQuoteLists with the old pendingFields. pendingFields
        // is reset only after that, because the send uses it. removeRequest makes the same call
        // for the main codes.
        if (pendingCodes.size() > 0) {
            RequestCommand.sendQuoteLists(pendingCodes, pendingFields);
            pendingCodes.clear();
        }
        pendingFields.clear();
        // Every related code uses brokerFields, and the aoi code asks only for key 37.
        pendingFields.addAll(Arrays.asList(brokerFields));
        aoiFields.clear();
        aoiFields.add("37");
    }

    /**
     * true shows the one-share row, hides both warrcbbc admission views, binds oneShrView and sets
     * up the odd-lot entry. false does the reverse and binds admissionView to the warrcbbc view.
     * Stock pages bind admissionView from their own layout before calling this with true, so that
     * binding stays.
     */
    private void setAdmissionVisible(boolean visible) {
        rootView.findViewById(ViewIds.warrcbbc_admission_t).setVisibility(visible ? View.GONE : View.VISIBLE);
        rootView.findViewById(ViewIds.warrcbbc_admission).setVisibility(visible ? View.GONE : View.VISIBLE);
        rootView.findViewById(ViewIds.stock_one_shr_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            oneShrView = (TransTextView) rootView.findViewById(ViewIds.one_shr);
            QuoteHelper.setupOddLotEntry(this, rootView);
        } else {
            admissionView = (TransTextView) rootView.findViewById(ViewIds.warrcbbc_admission);
        }
    }

    /**
     * Binds the page views, reads theme colors and wires listeners. onCreateView calls it once,
     * after layoutInflater and the cas, pos and field layouts exist, because it reads casLayout,
     * posLayout and layoutInflater. The views of each instrument type are bound later, in the
     * 10001 branch.
     */
    private void initViews(View rootView) {
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text,
                AttrRes.com_talrotia_quote_data, AttrRes.com_talrotia_quote_buy_btn, AttrRes.com_talrotia_quote_sell_btn,
                AttrRes.com_talrotia_buy_price_depth_bg, AttrRes.com_talrotia_sell_price_depth_bg});
        // Indexes follow the attribute array: 0 is the label color, 1 the data color, 2 and 3 the
        // bid and ask backgrounds. The array is recycled once these are read.
        textColor = ta.getColor(0, Color.BLACK);
        dataColor = ta.getColor(1, Color.BLACK);
        Drawable green = ta.getDrawable(2);
        Drawable red = ta.getDrawable(3);
        ta.recycle();

        // Sets the six entries of the inherited code108 array.
        code108 = new String[]{"9", "19", "40", "92", "104", "velbenix_participant_codes"};
        capFlowTrend = new CapFlowTrendView(rootView, true);
        //--------------------------------------------------------------------------------------
        //  Scrollview
        //--------------------------------------------------------------------------------------
        scrollView = (MyScrollView) rootView.findViewById(ViewIds.scrollView);
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // Posts only when the state flips: reaching 0 posts true, leaving 0 posts false,
                // so listeners get one event per change.
                if (scrollY == 0 && !atTop) {
                    atTop = true;
                    LiveDataBus.getInstance().with("quote_panel_change").setValue(atTop);
                    return;
                }
                if (scrollY > 0 && atTop) {
                    atTop = false;
                    LiveDataBus.getInstance().with("quote_panel_change").setValue(atTop);
                }
            }
        });
        // Start and stop go to onScrollStart and onScrollEnd, which pass them on to the broker and
        // southbound panels.
        scrollView.setOnScrollStatusListener(new MyScrollView.OnScrollStatusListener() {
            @Override
            public void onScrollStart() {
                NewsListFragment.this.onScrollStart();
            }

            @Override
            public void onScrollStop() {
                NewsListFragment.this.onScrollEnd();
            }
        });

        initPullToRefresh(rootView);
        // initPullToRefresh has just turned pulling off, so the swipe is not normally attached
        // here. Message 10001 decides later.
        if (swipe.getPullable()) scrollView.setSwipe(swipe);

        quoteLevyTopLayout = (LinearLayout) rootView.findViewById(ViewIds.quote_levy_top_layout);
        AppJumpUtil.setViewSize(quoteLevyTopLayout, LinearLayout.LayoutParams.MATCH_PARENT, 220);

        //--------------------------------------------------------------------------------------
        //  Price General
        //--------------------------------------------------------------------------------------
        suspendView = (TransTextView) rootView.findViewById(ViewIds.suspend);
        vcmView = (TransTextView) rootView.findViewById(ViewIds.vcm);
        posView = (TransTextView) rootView.findViewById(ViewIds.pos);
        casTag = (TransTextView) rootView.findViewById(ViewIds.cas);
        cornerstoneView = (TransTextView) rootView.findViewById(ViewIds.cornerstone);
        reminderView = (TransTextView) rootView.findViewById(ViewIds.reminder);
        markView = (TransTextView) rootView.findViewById(ViewIds.mark_t);
        monthHighLayout = (LinearLayout) rootView.findViewById(ViewIds.month_high);

        nominalView = (TransTextView) rootView.findViewById(ViewIds.nominal);
        changeView = (TransTextView) rootView.findViewById(ViewIds.change);
        changePreView = (TransTextView) rootView.findViewById(ViewIds.changepre);
        arrowView = (ImageView) rootView.findViewById(ViewIds.arrow);

        highView = (TransTextView) rootView.findViewById(ViewIds.high);
        lowView = (TransTextView) rootView.findViewById(ViewIds.low);
        highTextView = (TransTextView) rootView.findViewById(ViewIds.high_text);
        lowTextView = (TransTextView) rootView.findViewById(ViewIds.low_text);
        openView = (TransTextView) rootView.findViewById(ViewIds.open);
        closeView = (TransTextView) rootView.findViewById(ViewIds.close);
        closeTextView = (TransTextView) rootView.findViewById(ViewIds.close_text);
        bidView = (TransTextView) rootView.findViewById(ViewIds.bid);
        askView = (TransTextView) rootView.findViewById(ViewIds.ask);
        bidTextView = (TransTextView) rootView.findViewById(ViewIds.bid_text);
        askTextView = (TransTextView) rootView.findViewById(ViewIds.ask_text);
        AppJumpUtil.setScaledTextSize(bidTextView, 15.0F);
        AppJumpUtil.setScaledTextSize(askTextView, 15.0F);
        AppJumpUtil.setScaledTextSize(bidView, 18.0F);
        AppJumpUtil.setScaledTextSize(askView, 18.0F);

        transList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.lasttrans_list);
        onHandLayout = (LinearLayout) rootView.findViewById(ViewIds.onHand_ll);
        holdingView = (TransTextView) rootView.findViewById(ViewIds.holding);
        holdingValueView = (TransTextView) rootView.findViewById(ViewIds.holding_value);

        turnoverView = (TransTextView) rootView.findViewById(ViewIds.turnover);
        volumeView = (TransTextView) rootView.findViewById(ViewIds.volume);
        noOfTradesView = (TransTextView) rootView.findViewById(ViewIds.noofTr);
        boardLotView = (TransTextView) rootView.findViewById(ViewIds.boardlot);
        spreadView = (TransTextView) rootView.findViewById(ViewIds.spread);
        otherFieldLayout = (LinearLayout) rootView.findViewById(ViewIds.other_field);

        //----- Expand icon -----
        expandIcon = (ImageView) rootView.findViewById(ViewIds.expand);
        AppJumpUtil.setViewSize(expandIcon, 26, 16);
        // Padding is 3 dp times the scale factor on every side, for example density 3.0 × 3 × 1.0
        // = 9 px.
        int padding = (int) (AppJumpUtil.density * 3.0F * AppJumpUtil.getScaleFactor());
        expandIcon.setPadding(padding, padding, padding, padding);

        rootView.findViewById(ViewIds.expand_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickHideExpand");
                // QuoteHelper.hasLoaded chooses the direction, and the end of the animation flips
                // it for the next tap.
                animateExpand(QuoteHelper.hasLoaded ? 1 : 0);
            }
        });
        bottomLayout = (LinearLayout) rootView.findViewById(ViewIds.bottom_ll);

        // The stub is inflated once. The related-code rows, the separators and the warrant chart
        // live in the inflated view, so they are read from bottom and not from rootView.
        View bottom = ((ViewStub) rootView.findViewById(ViewIds.related_stub)).inflate();
        extraDividerView = bottom.findViewById(ViewIds.extra_divider);
        ahSeparator = bottom.findViewById(ViewIds.ah_separator);
        dtdcSeparator = bottom.findViewById(ViewIds.dtdc_separator);
        dcmSeparator = bottom.findViewById(ViewIds.dcm_separator);
        dtdcLayout = (LinearLayout) bottom.findViewById(ViewIds.dtdc_ll);
        dcmLayout = (LinearLayout) bottom.findViewById(ViewIds.dcm_ll);
        adrLayout = (LinearLayout) bottom.findViewById(ViewIds.adr_ll);
        underlyingLayout = (LinearLayout) bottom.findViewById(ViewIds.underly_ll);
        underlyingAssetLayout = (LinearLayout) bottom.findViewById(ViewIds.underly_asset_ll);
        underlyingAssetName = (TextView) bottom.findViewById(ViewIds.underly_asset_name);
        // In quote-only mode an AhPremiumFragment goes into ah_ly and is stored in the inherited
        // child, which _refresh and message 106 forward to.
        if (AppJumpUtil.isQuoteOnly()) {
            AhPremiumFragment ahFragment = (AhPremiumFragment) (child = new AhPremiumFragment());
            AppJumpUtil.replaceChildFragment(this, ViewIds.ah_ly, ahFragment);
        }

        adrCodeView = (TextView) bottom.findViewById(ViewIds.adr_code);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(adrCodeView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(adrCodeView,
                1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        adrNominalView = (TextView) bottom.findViewById(ViewIds.adr_nominal);
        adrImgView = (ImageView) bottom.findViewById(ViewIds.adr_img);
        adrChgView = (TextView) bottom.findViewById(ViewIds.adr_chg);
        dtdcCodeView = (TextView) bottom.findViewById(ViewIds.dtdc_code);
        // Tapping a related code opens it through onCodeSelected of the current fragment, logged
        // with the same event name as the underlying row.
        dtdcCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickUnderlying");
                AppJumpUtil.currentFragment.onCodeSelected(dtdcCode);
            }
        });
        dtdcCurrencyView = (TextView) bottom.findViewById(ViewIds.dtdc_currency);
        dtdcNominalView = (TextView) bottom.findViewById(ViewIds.dtdc_nominal);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dtdcCurrencyView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dtdcCurrencyView,
                1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        dtdcImgView = (ImageView) bottom.findViewById(ViewIds.dtdc_img);
        dtdcChgView = (TextView) bottom.findViewById(ViewIds.dtdc_chg);
        dtdcPremLayout = (LinearLayout) bottom.findViewById(ViewIds.dtdc_prem_ll);
        dtdcPremTypeView = (TextView) bottom.findViewById(ViewIds.dtdc_prem_type);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dtdcPremTypeView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dtdcPremTypeView,
                1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        dtdcPremView = (TextView) bottom.findViewById(ViewIds.dtdc_prem);
        dcmCodeView = (TextView) bottom.findViewById(ViewIds.dcm_code);
        dcmCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickUnderlying");
                AppJumpUtil.currentFragment.onCodeSelected(dcmCode);
            }
        });
        dcmCurrencyView = (TextView) bottom.findViewById(ViewIds.dcm_currency);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dcmCurrencyView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dcmCurrencyView,
                1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        dcmNominalView = (TextView) bottom.findViewById(ViewIds.dcm_nominal);
        dcmPremLayout = (LinearLayout) bottom.findViewById(ViewIds.dcm_prem_ll);
        dcmPremTypeView = (TextView) bottom.findViewById(ViewIds.dcm_prem_type);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dcmPremTypeView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dcmPremTypeView,
                1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        dcmPremView = (TextView) bottom.findViewById(ViewIds.dcm_prem);
        dcmImgView = (ImageView) bottom.findViewById(ViewIds.dcm_img);
        dcmChgView = (TextView) bottom.findViewById(ViewIds.dcm_chg);
        underlyCodeView = (TextView) bottom.findViewById(ViewIds.underly_code);
        // only HK stock codes and US stocks can be opened
        bottom.findViewById(ViewIds.underly_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only digit-only codes or codes that MarketDataCache treats as US stocks.
                // Empty, null or other codes do nothing.
                if (TextUtils.isEmpty(underlyingCode) || (!underlyingCode.matches("[0-9]+") && !MarketDataCache.isUsStock(underlyingCode))) return;
                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickUnderlying");
                AppJumpUtil.currentFragment.onCodeSelected(underlyingCode);
            }
        });
        underlyNameView = (TextView) bottom.findViewById(ViewIds.underly_name);
        underlyNominalView = (TextView) bottom.findViewById(ViewIds.underly_nominal);
        underlyChgView = (TextView) bottom.findViewById(ViewIds.underly_chg);
        underlyImgView = (ImageView) bottom.findViewById(ViewIds.underly_img);
        // Collected so that resetQuoteViews can blank them and the loop below can give each one
        // uniform auto-size from 1 to 16 dip in steps of 1.
        allNominalViews = new TextView[]
                {dtdcCodeView, dcmCodeView, dtdcNominalView, adrNominalView, dcmNominalView,
                        underlyNominalView, dtdcChgView, adrChgView, dcmChgView, dtdcPremView,
                        dcmPremView, underlyChgView, underlyNameView};

        for (TextView tv : allNominalViews) {
            if (tv != null) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv,
                        1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
            }
        }
        //--------------------------------------------------------------------------------------
        //  Last Trans
        //--------------------------------------------------------------------------------------
        AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.turnover_icon), 15, 15);
        // requireNonNull throws at once when there is no parent, instead of failing later on a
        // null access.
        rootView.findViewById(ViewIds.turnover_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickTurnover");
                QuoteTabFragment quoteTabFragment = (QuoteTabFragment) getParentFragment();
                Objects.requireNonNull(quoteTabFragment);
                quoteTabFragment.selectTabForType(2, 3);
            }
        });

        percentLayout = (LinearLayout) rootView.findViewById(ViewIds.ln_percent);
        bidPercentBar = (TransTextView) rootView.findViewById(ViewIds.bid_percent_bar);
        askPercentBar = (TransTextView) rootView.findViewById(ViewIds.ask_percent_bar);
        barAskText = (TransTextView) rootView.findViewById(ViewIds.bar_ask_text);
        barBidText = (TransTextView) rootView.findViewById(ViewIds.bar_bid_text);
        AppJumpUtil.setScaledTextSize(barAskText, 14.0F);
        AppJumpUtil.setScaledTextSize(barBidText, 14.0F);

        //--------------------------------------------------------------------------------------
        //  Broker
        //--------------------------------------------------------------------------------------
        brokerHead = (RelativeLayout) rootView.findViewById(ViewIds.broker_head);
        brokerArrow = (ImageView) rootView.findViewById(ViewIds.broker_arrow);
        brokerHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //--------------------------------------------------------------------------------------
        //  Bid/ Ask
        //--------------------------------------------------------------------------------------
        bidLayout = (LinearLayout) rootView.findViewById(ViewIds.bid_ll);
        askLayout = (LinearLayout) rootView.findViewById(ViewIds.ask_ll);

        // In trading mode the bid and ask blocks get the theme backgrounds and open a B or S
        // order. In quote-only mode they show arrows and open the price alert of the current
        // QuoteMainFragment.
        if (!AppJumpUtil.isQuoteOnly()) {
            AppJumpUtil.setBackgroundSafe(bidLayout, green);
            AppJumpUtil.setBackgroundSafe(askLayout, red);
            bidTextView.setTextColor(dataColor);
            askTextView.setTextColor(dataColor);
            bidView.setTextColor(dataColor);
            askView.setTextColor(dataColor);
            bidLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price is read from the view text when tapped, so it follows the latest
                    // push. StringUtil.parseDoubleSafe handles text that is not a number.
                    AppJumpUtil.openTradeOrder(1, "B", QuoteTabFragment.stockCode, StringUtil.parseDoubleSafe(bidView.getText()));
                }
            });

            askLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppJumpUtil.openTradeOrder(1, "S", QuoteTabFragment.stockCode, StringUtil.parseDoubleSafe(askView.getText()));
                }
            });
        } else {
            bidLayout.setGravity(Gravity.CENTER_VERTICAL);
            askLayout.setGravity(Gravity.CENTER_VERTICAL);
            ImageView bidArrow = (ImageView) rootView.findViewById(ViewIds.bid_arrow);
            ImageView askArrow = (ImageView) rootView.findViewById(ViewIds.ask_arrow);
            AppJumpUtil.setViewSize(bidArrow, 9, 10);
            AppJumpUtil.setViewSize(askArrow, 9, 10);
            bidArrow.setVisibility(View.VISIBLE);
            askArrow.setVisibility(View.VISIBLE);
            View.OnClickListener alertListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment currentFragment = AppJumpUtil.currentFragment;
                    if (currentFragment != null && currentFragment instanceof QuoteMainFragment) {
                        // One listener serves both blocks, so the view ID picks the logged event
                        // name.
                        AppJumpUtil.logEvent("Click", "Quote_Quote" + (v.getId() == ViewIds.bid_ll ? "_ClickBid" : "_ClickAsk"));
                        ((QuoteMainFragment) AppJumpUtil.currentFragment).showPriceAlert(AppJumpUtil.getStockCode());
                    }
                }
            };
            bidLayout.setOnClickListener(alertListener);
            askLayout.setOnClickListener(alertListener);
        }
        //--------------------------------------------------------------------------------------
        //  CAS / POS
        //--------------------------------------------------------------------------------------
        topLayout = (LinearLayout) rootView.findViewById(ViewIds.top_ll);
        // casLayout and posLayout come from onCreateView. Their child views are bound once and
        // stay valid while the layouts move in and out of topLayout.
        casRefPriceView = (TransTextView) casLayout.findViewById(ViewIds.cas_ref_price);
        casLimitPriceView = (TransTextView) casLayout.findViewById(ViewIds.cas_limit_price);
        casImbalInfoView = (TransTextView) casLayout.findViewById(ViewIds.cas_imbal_info);
        casImbalAmountView = (TransTextView) casLayout.findViewById(ViewIds.cas_imbal_amount);
        posRefPriceView = (TransTextView) posLayout.findViewById(ViewIds.pos_ref_price);
        posLimitPriceView = (TransTextView) posLayout.findViewById(ViewIds.pos_limit_price);
        posImbalInfoView = (TransTextView) posLayout.findViewById(ViewIds.pos_imbal_info);
        posImbalAmountView = (TransTextView) posLayout.findViewById(ViewIds.pos_imbal_amount);
        posLimitBidView = (TransTextView) posLayout.findViewById(ViewIds.pos_limit_price_bid);
        posLimitAskView = (TransTextView) posLayout.findViewById(ViewIds.pos_limit_price_ask);
        posLimitPriceLayout = posLayout.findViewById(ViewIds.pos_limit_price_layout);
        posLimitBidAskLayout = posLayout.findViewById(ViewIds.pos_limit_price_bid_ask_layout);
        //----------------------------------------------------------------------------------------------
        //  Quote time/ Tips
        //----------------------------------------------------------------------------------------------
        timeLayout = (LinearLayout) rootView.findViewById(ViewIds.time_ll);
        timeLayout.setVisibility(View.GONE);
        if (!AppJumpUtil.isQuoteOnly()) {
            TransTextView v = (TransTextView) rootView.findViewById(ViewIds.tips_hkex);
            v.setVisibility(View.VISIBLE);
            v.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_support));
        }

        tipsPreView = (TransTextView) rootView.findViewById(ViewIds.tips_pre);
        //----------------------------------------------------------------------------------------------
        //  Quote dividend
        //----------------------------------------------------------------------------------------------
        AppJumpUtil.setViewSize(dividendArrow = (ImageView) rootView.findViewById(ViewIds.dividend_arrow), LinearLayout.LayoutParams.WRAP_CONTENT, 18);
        dividendMainLayout = (LinearLayout) rootView.findViewById(ViewIds.dividend_main_ll);
        dividendMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the dividend response has rows. It then sets the stock code
                // on the calendar of the current QuoteMainFragment and shows it.
                if (dividendAvailable) {
                    AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickDividend");
                    BaseFragment currentFragment = AppJumpUtil.currentFragment;
                    if (currentFragment instanceof QuoteMainFragment) {
                        QuoteMainFragment cnFragment = (QuoteMainFragment) currentFragment;
                        cnFragment.calendarFragment.stockCode = QuoteTabFragment.stockCode;
                        cnFragment.showCalendar();
                    }
                }
            }
        });
        dividendNoDataView = (TransTextView) rootView.findViewById(ViewIds.dividend_nodata);
        dividendLayout = (LinearLayout) rootView.findViewById(ViewIds.dividend_ll);

        bidDepthView = (TransTextView) rootView.findViewById(ViewIds.bid_price_depth);
        askDepthView = (TransTextView) rootView.findViewById(ViewIds.ask_price_depth);
        AppJumpUtil.setScaledTextSize(bidDepthView, 16.0F);
        AppJumpUtil.setScaledTextSize(askDepthView, 16.0F);

        // Initial state for the current type. Message 10001 sets it again when the field layout
        // changes.
        setAdmissionVisible(QuoteTabFragment.marketType == 0);
        //----------------------------------------------------------------------------------------------
        //  Quote warrant chart
        //----------------------------------------------------------------------------------------------
        warrantChartView = bottom.findViewById(ViewIds.warrant_inline_chart);
        // Width 0 and the chart's default height. The chart is the view's background, so
        // invalidating the view repaints it.
        AppJumpUtil.setViewSize(warrantChartView, 0, InlineWarrantChart.DEFAULT_HEIGHT);
        warrantChart = new InlineWarrantChart();
        warrantChart.setAutoPercent(false);
        AppJumpUtil.setBackgroundSafe(warrantChartView, warrantChart);

        // handle touch events in nested scrollview
        transList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // transList sits inside the scroll view. During down and move the parent may not
                // intercept, so the list scrolls itself, and any other action gives events back.
                // Returning false keeps normal list handling.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Disallow ScrollView to intercept touch events.
                        transList.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        // Allow ScrollView to intercept touch events.
                        transList.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        // Hidden until applyUiFields receives ticks, and hidden again on reset.
        moreFooterView = View.inflate(AppJumpUtil.currentActivity, LayoutRes.com_talrotia_quote_trans_more, null);
        transList.addFooterView(moreFooterView);
        moreFooterView.setVisibility(View.GONE);
        // For example, scale 1.0 and density 2.75 give 55 px rows.
        rowHeight = (int) (AppJumpUtil.getScaleFactor() * 20.0F * AppJumpUtil.density);
        transAdapter = new TransactionListAdapter(layoutInflater, rowHeight, false);
        transList.setAdapter(transAdapter);

        transList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on any row calls selectTabForType(2, 1), whatever the position.
                QuoteTabFragment quoteTabFragment = (QuoteTabFragment) getParentFragment();
                if (quoteTabFragment != null) {
                    quoteTabFragment.selectTabForType(2, 1);
                }
            }
        });

        newsBar = new QuoteNewsBar2(rootView);
        // Top5Panel receives onTransChartClick as its callback.
        top5Panel = new Top5Panel(rootView, () -> onTransChartClick());
    }

    /**
     * Logs the tap and calls selectTabForType(2, 2) on the parent QuoteTabFragment. A missing
     * parent throws at once.
     */
    private void onTransChartClick() {
        AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickTransChart");
        QuoteTabFragment quoteTabFragment = (QuoteTabFragment) getParentFragment();
        Objects.requireNonNull(quoteTabFragment);
        quoteTabFragment.selectTabForType(2, 2);
    }

    /**
     * In trading mode, asks the trade API for the holding of the current code, passed through
     * StringUtil.padLeftZeros with width 5, with mHandler for the answer. The REFRESH_ONHAND case
     * of _refreshUI reads a ClientPortfolioStruct from its message. Nothing is sent without a
     * trade API.
     */
    private void sendPortfolioRequest() {
        if (!AppJumpUtil.isQuoteOnly()) {
            TradeAPIInterface tradeApi = AppJumpUtil.tradeApi;
            if (tradeApi != null) {
                tradeApi.sendAPIPortfolioHolding(mHandler, StringUtil.padLeftZeros(AppJumpUtil.getStockCode(), 5), "");
            }
        }
    }

    /**
     * Stores the aoi code's key 37 under aoiturnover, converted by StringUtil.toLongOrNull.
     */
    private void putAoiTurnover(Map source, Map target) {
        if (source.containsKey("37")) target.put("aoiturnover", StringUtil.toLongOrNull(source.get("37")));
    }

    /**
     * Writes a dcm quote under dcm_ keys, so it cannot overwrite the current code's keys in the
     * shared map. Key 49 goes to dcmPrevClose and not into the map, because it only serves as the
     * fallback for an empty nominal. Prices use 3 decimals, percentages 2.
     */
    private void putDcmFields(Map source, Map target) {
        if (source.containsKey("85"))
            target.put("dcm_currency", QuoteHelper.getMapString(source, "85"));
        if (source.containsKey("34"))
            target.put("dcm_nominal", StringUtil.formatDecimal(source.get("34"), 3, false));
        if (source.containsKey("49"))
            dcmPrevClose = StringUtil.formatDecimal(source.get("49"), 3, false);
        if (source.containsKey("40"))
            target.put("dcm_chg", StringUtil.formatDecimal(source.get("40"), 3, true));
        if (source.containsKey("36"))
            target.put("dcm_chgpre", StringUtil.formatPercent(source.get("36"), 2, true));
        if (source.containsKey("559"))
            target.put("dcm_prem", StringUtil.formatPercentWrapped(source.get("559"), 2, true, false));
    }

    /**
     * Same mapping as putDcmFields under dtdc_ keys, with dtdcPrevClose as the fallback.
     * applyUiFields reads them only when hasDtdc is set and marketType is 0.
     */
    private void putDtdcFields(Map source, Map target) {
        if (source.containsKey("85"))
            target.put("dtdc_currency", QuoteHelper.getMapString(source, "85"));
        if (source.containsKey("34"))
            target.put("dtdc_nominal", StringUtil.formatDecimal(source.get("34"), 3, false));
        if (source.containsKey("49"))
            dtdcPrevClose = StringUtil.formatDecimal(source.get("49"), 3, false);
        if (source.containsKey("40"))
            target.put("dtdc_chg", StringUtil.formatDecimal(source.get("40"), 3, true));
        if (source.containsKey("36"))
            target.put("dtdc_chgpre", StringUtil.formatPercent(source.get("36"), 2, true));
        if (source.containsKey("559"))
            target.put("dtdc_prem", StringUtil.formatPercentWrapped(source.get("559"), 2, true, false));
    }

    // formats the raw quote fields of the current code into display strings
    private void applyQuoteFields(Map ko, Map target) {
        // ko is the raw map of the current code, and target the shared map that applyUiFields
        // reads. Only keys present in ko are written, so a partial push leaves other keys alone.
        // Some values are also kept in fields because the UI pass needs them when a later push
        // lacks the key. An exception, such as a failed cast, ends the pass and is printed.
        try {
            if (capitalFlowPanel != null) capitalFlowPanel.collectTurnover(ko, target);
            if (brokerPanel != null) brokerPanel.onTagsChanged(ko, target);
            if (capFlowTrend != null) capFlowTrend.fillRealTimeData(ko, target);
            if (smallChart != null) smallChart.mapFields(ko, target);

            if (ko.containsKey("217")) {
                // eventText keeps key 217 for the reminder key built when 223 reaches
                // applyUiFields.
                target.put("217", eventText = QuoteHelper.getMapValue(ko, "217"));
            }
            if (ko.containsKey("223")) {
                target.put("223", QuoteHelper.getMapValue(ko, "223"));
            }
            if (ko.containsKey("286")) {
                target.put("286", QuoteHelper.getMapValue(ko, "286"));
            }
            if (ko.containsKey("546")) {
                target.put("546", QuoteHelper.getMapValue(ko, "546"));
            }
            // For example "USD" becomes "USD ". An empty value stays empty, so no stray space
            // appears.
            if (ko.containsKey("85")) {
                currencyPrefix = QuoteHelper.getMapString(ko, "85");
                if (!TextUtils.isEmpty(currencyPrefix)) {
                    currencyPrefix = currencyPrefix + " ";
                }
                target.put("85", currencyPrefix);
            }
            if (ko.containsKey("34")) {
                target.put("34", StringUtil.formatDecimal(ko.get("34"), 3, false));
            }
            if (ko.containsKey("40")) {
                target.put("40", StringUtil.formatDecimal(ko.get("40"), 3, true));
            }
            if (ko.containsKey("36")) {
                target.put("36", StringUtil.formatPercent(ko.get("36"), 2, true));
            }
            if (ko.containsKey("41")) {
                target.put("41", StringUtil.formatDecimal(ko.get("41"), 3, false));
            }
            if (ko.containsKey("42")) {
                target.put("42", StringUtil.formatDecimal(ko.get("42"), 3, false));
            }
            if (ko.containsKey("54")) {
                target.put("54", StringUtil.formatDecimal(ko.get("54"), 3, false));
            }
            if (ko.containsKey("49")) {
                target.put("49", prevClose = StringUtil.formatDecimal(ko.get("49"), 3, false));
            }
            if (ko.containsKey("9")) {
                target.put("9", bar9Value = StringUtil.formatDecimal(ko.get("9"), 3, false));
            }
            if (ko.containsKey("10")) {
                target.put("10", bar10Value = StringUtil.formatDecimal(ko.get("10"), 3, false));
            }
            if (ko.containsKey("11")) {
                target.put("11", bar11Value = StringUtil.formatDecimal(ko.get("11"), 3, false));
            }
            if (ko.containsKey("12")) {
                target.put("12", bar12Value = StringUtil.formatDecimal(ko.get("12"), 3, false));
            }
            if (ko.containsKey("53")) {
                target.put("53", StringUtil.formatDecimal(ko.get("53"), 3, false));
            }
            if (ko.containsKey("52")) {
                target.put("52", StringUtil.formatDecimal(ko.get("52"), 3, false));
            }
            if (ko.containsKey("37")) {
                // Key 37 must be a Long here. Any other type throws and ends the whole pass.
                target.put("37", ko.get("37") == null ? "" : StringUtil.formatByLanguage((Long) ko.get("37"), 2));
            }
            if (ko.containsKey("38")) {
                target.put("38", StringUtil.formatCompact((Long) ko.get("38"), 2));
            }
            // Average price = turnover / volume, stored as wholevwap with 3 decimals, for example
            // 1,234,000 / 100,000 = 12.34. It is skipped when either value is missing or the
            // volume is 0, so no division by zero occurs.
            if (ko.containsKey("38") && ko.containsKey("37")) {
                Long turnover = StringUtil.toLongOrNull(ko.get("37"));
                Long volume = StringUtil.toLongOrNull(ko.get("38"));
                if (turnover != null && volume != null && volume != 0L) {
                    target.put("wholevwap", StringUtil.formatNumber(turnover / (volume * 1.0), 3, false));
                }
            }
            if (ko.containsKey("39")) {
                target.put("39", ko.get("39") == null ? "" : ko.get("39"));
            }
            // A null 84 keeps the old lot size, while its text becomes empty.
            if (ko.containsKey("84")) {
                if (ko.get("84") != null) {
                    lotSizeValue = (Long) ko.get("84");
                }
                target.put("84", ko.get("84") == null ? "" : QuoteHelper.getMapValue(ko, "84"));
            }
            // Key 86 may use | or / as the separator. Two parts are swapped, so "a|b" shows "b/a",
            // each formatted to 3 decimals. One part gives "/a". More parts keep the text with |
            // replaced.
            if (ko.containsKey("86")) {
                String spread;
                if (ko.get("86") != null) {
                    spread = QuoteHelper.getMapValue(ko, "86").replace("|", "/");
                    String[] spreadArray = spread.split("/");
                    if (spreadArray.length == 2) { // bid/ ask
                        spread = StringUtil.formatNumber(spreadArray[1], 3, false) + "/" + StringUtil.formatNumber(spreadArray[0], 3, false);
                    } else if (spreadArray.length == 1) {
                        spread = "/" + StringUtil.formatNumber(spreadArray[0], 3, false);
                    }
                } else {
                    spread = "";
                }
                target.put("86", spread);
            }
            if (ko.containsKey("87") && ko.get("87") != null && ko.get("87") instanceof HighLowRange) {
                target.put("87", (HighLowRange) ko.get("87"));
            }
            // Stored only when the history has items, so an empty history leaves the rows already
            // shown. The counter stops at 20, for example 35 items give indexes 34 down to 15.
            if (ko.containsKey("82S1") && ko.get("82S1") != null && ko.get("82S1") instanceof QuoteHistory) {
                QuoteHistory history = (QuoteHistory) ko.get("82S1");
                if (history != null && history.getItems() != null) {
                    List tags = new ArrayList<>();
                    Vector values = history.getItems();
                    if (values != null) {
                        int count = 0;
                        // latest 20 ticks, newest first
                        for (int i = values.size() - 1; i >= 0; i--) {
                            tags.add((TickRecord) values.get(i));
                            if (++count == 20) {
                                break;
                            }
                        }
                        if (tags.size() > 0) {
                            target.put("82S1", tags);
                        }
                    }
                }
            }
            // marketType 0 formats stock and ETF keys. Every other type takes the warrant and cbbc
            // branch, where isWarrant and marketType 1 choose the keys.
            if (QuoteTabFragment.marketType == 0) {
                if (ko.containsKey("227")) {
                    target.put("227", QuoteHelper.getMapValue(ko, "227"));
                }
                if (ko.containsKey("78")) {
                    // The raw text is kept for the short-sell highlight check, and target gets the
                    // formatted one.
                    shortSellRaw = ko.get("78") == null ? "" : QuoteHelper.getMapValue(ko, "78");
                    target.put("78", ko.get("78") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(ko.get("78")), 2));
                }
                if (ko.containsKey("420")) {
                    shortSellRatioRaw = ko.get("420") == null ? "" : QuoteHelper.getMapValue(ko, "420");
                    target.put("420", ko.get("420") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(ko.get("420")), 2));
                }
                if (ko.containsKey("18")) {
                    target.put("18", ko.get("18") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(ko.get("18")), 2));
                }
                if (ko.containsKey("418")) {
                    target.put("418", ko.get("418") == null ? "" : StringUtil.formatNumber(ko.get("418"), 3, false));
                }
                if (ko.containsKey("419")) {
                    shortSellPctRaw = ko.get("419") == null ? "" : QuoteHelper.getMapValue(ko, "419");
                    target.put("419", ko.get("419") == null ? "" : StringUtil.formatNumber(ko.get("419"), 2, false) + "%");
                }
                if (ko.containsKey("5")) {
                    target.put("5", ko.get("5") == null ? "" : StringUtil.formatNumber(ko.get("5"), 3, false));
                }
                if (ko.containsKey("6")) {
                    target.put("6", ko.get("6") == null ? "" : StringUtil.formatNumber(ko.get("6"), 3, false));
                }
                if (ko.containsKey("7")) {
                    target.put("7", ko.get("7") == null ? "" : StringUtil.formatNumber(ko.get("7"), 3, false));
                }
                if (ko.containsKey("8")) {
                    target.put("8", ko.get("8") == null ? "" : StringUtil.formatNumber(ko.get("8"), 3, false));
                }
                if (ko.containsKey("55")) {
                    target.put("55", ko.get("55") == null ? "" : StringUtil.formatNumber(ko.get("55"), 2, false) + "%");
                }
                if (ko.containsKey("56")) {
                    target.put("56", ko.get("56") == null ? "" : StringUtil.formatNumber(ko.get("56"), 2, false) + "%");
                }
                if (ko.containsKey("210")) {
                    prefix210 = QuoteHelper.getMapValue(ko, "210");
                    if (!TextUtils.isEmpty(prefix210)) {
                        prefix210 = prefix210 + " ";
                    }
                    target.put("210", prefix210);
                }
                if (ko.containsKey("142")) {
                    target.put("142", ko.get("142") == null ? "" : StringUtil.formatNumber(ko.get("142"), 3, false));
                }

                if (isFavourite) {
                    if (ko.containsKey("289")) {
                        target.put("289", StringUtil.formatDecimal(ko.get("289"), 3, false));
                    }
                    if (ko.containsKey("421")) {
                        target.put("421", ko.get("421") == null ? "" : StringUtil.formatDecimal(ko.get("421"), 2, true) + "%");
                    }
                    if (ko.containsKey("436")) {
                        target.put("436", ko.get("436") == null ? "" : StringUtil.formatNumber(ko.get("436"), 2, false));
                    }
                } else {
                    if (ko.containsKey("43")) {
                        target.put("43", ko.get("43") == null ? "" : StringUtil.formatNumber(ko.get("43"), 2, false));
                    }
                    if (ko.containsKey("57")) {
                        target.put("57", ko.get("57") == null ? "" : StringUtil.formatNumber(ko.get("57"), 2, false));
                    }
                    if (ko.containsKey("209")) {
                        target.put("209", StringUtil.formatDecimal(ko.get("209"), 3, false));
                    }
                    if (ko.containsKey("44")) {
                        target.put("44", ko.get("44") == null ? "" : StringUtil.formatNumber(ko.get("44"), 3, false));
                    }
                    if (ko.containsKey("91")) {
                        target.put("91", ko.get("91") == null ? "" : "(" + StringUtil.formatDecimal(ko.get("91"), 2, true) + "%)");
                    }
                    if (ko.containsKey("90")) {
                        target.put("90", StringUtil.formatDecimal(ko.get("90"), 3, false));
                    }
                }
            } else {
                if (ko.containsKey("75")) {
                    target.put("75", ko.get("75") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(ko.get("75")), 2));
                }
                if (ko.containsKey("76")) {
                    target.put("76", ko.get("76") == null ? "" : StringUtil.formatNumber(ko.get("76"), 2, false) + "%");
                }
                if (ko.containsKey("22")) {
                    target.put("22", ko.get("22") == null ? "" : StringUtil.formatNumber(ko.get("22"), 0, false));
                }
                if (ko.containsKey("80")) {
                    target.put("80", ko.get("80") == null ? "" : QuoteHelper.getMapValue(ko, "80"));
                }
                if (ko.containsKey("70")) {
                    target.put("70", ko.get("70") == null ? "" : QuoteHelper.getMapValue(ko, "70"));
                }
                if (ko.containsKey("21")) {
                    target.put("21", ko.get("21") == null ? "" : QuoteHelper.getMapValue(ko, "21"));
                }
                if (ko.containsKey("417")) {
                    target.put("417", ko.get("417") == null ? "" : StringUtil.formatNumber(ko.get("417"), 3, false));
                }
                if (ko.containsKey("5")) {
                    target.put("5", ko.get("5") == null ? "" : StringUtil.formatNumber(ko.get("5"), 3, false));
                }
                if (ko.containsKey("6")) {
                    target.put("6", ko.get("6") == null ? "" : StringUtil.formatNumber(ko.get("6"), 3, false));
                }
                if (ko.containsKey("7")) {
                    target.put("7", ko.get("7") == null ? "" : StringUtil.formatNumber(ko.get("7"), 3, false));
                }

                if (isWarrant) {
                    if (ko.containsKey("495")) {
                        target.put("495", StringUtil.formatNumber(ko.get("495"), 3, false));
                    }
                    if (ko.containsKey("494")) {
                        target.put("494", StringUtil.formatNumber(ko.get("494"), 3, false));
                    }
                    if (ko.containsKey("499")) {
                        if (ko.get("499") != null) {
                            // priceA and priceB keep the last non-null Double. A null push stores
                            // the old value again, which may still be -1.0.
                            priceA = (Double) ko.get("499");
                        }
                        target.put("499", priceA);
                    }
                    if (ko.containsKey("500")) {
                        target.put("500", upperBoundStr = StringUtil.formatPercent(ko.get("500"), 2, false));
                    }
                    if (ko.containsKey("501")) {
                        if (ko.get("501") != null) {
                            priceB = (Double) ko.get("501");
                        }
                        target.put("501", priceB);
                    }
                    if (ko.containsKey("502")) {
                        target.put("502", lowerBoundStr = StringUtil.formatPercent(ko.get("502"), 2, false));
                    }
                    if (ko.containsKey("503")) {
                        // A Double 0.0 shows "0". Everything else, including values that are not
                        // Doubles, goes through formatPercentWrapped.
                        double premiValue = ko.get("503") instanceof Double ? (Double) ko.get("503") : -1.0;
                        target.put("503", premiValue == 0.0 ? "0" : StringUtil.formatPercentWrapped(ko.get("503"), 2, false, false));
                    }
                    if (ko.containsKey("498")) {
                        target.put("498", StringUtil.formatPercentWrapped(ko.get("498"), 2, false, false));
                    }
                    if (ko.containsKey("504")) { // "Y"/"N"
                        target.put("504", QuoteHelper.getMapValue(ko, "504"));
                    }
                    if (ko.containsKey("505")) {
                        target.put("505", StringUtil.formatNumber(ko.get("505"), 3, false));
                    }
                } else {
                    if (ko.containsKey("20")) {
                        target.put("20", ko.get("20") == null ? "" : StringUtil.formatNumber(ko.get("20"), 3, false));
                    }
                    if (ko.containsKey("79")) {
                        target.put("79", ko.get("79") == null ? "" : StringUtil.formatDecimal(ko.get("79"), 2, true) + "%");
                    }
                    // marketType 1 non-warrants map 64, 200, 66 and 68. Other types map 28, 203,
                    // 202, 67 and 234, which applyUiFields reads in its matching branch.
                    if (QuoteTabFragment.marketType == 1) {
                        if (ko.containsKey("64")) {
                            target.put("64", ko.get("64") == null ? "" : StringUtil.formatNumber(ko.get("64"), 2, false) + "%");
                        }
                        if (ko.containsKey("200")) {
                            target.put("200", ko.get("200") == null ? "" : StringUtil.formatDecimal(ko.get("200"), 2, true) + "%");
                        }
                        if (ko.containsKey("66")) {
                            target.put("66", ko.get("66") == null ? "" : StringUtil.formatDecimal(ko.get("66"), 3, true));
                        }
                        if (ko.containsKey("68")) {
                            target.put("68", ko.get("68") == null ? "" : StringUtil.formatNumber(ko.get("68"), 3, false));
                        }
                    } else {
                        if (ko.containsKey("28")) {
                            target.put("28", ko.get("28") == null ? "" : StringUtil.formatNumber(ko.get("28"), 3, false));
                        }
                        if (ko.containsKey("203")) {
                            target.put("203", ko.get("203") == null ? "" : StringUtil.formatNumber(ko.get("203"), 3, false));
                        }
                        if (ko.containsKey("202")) {
                            target.put("202", ko.get("202") == null ? "" : StringUtil.formatDecimal(ko.get("202"), 2, true) + "%");
                        }
                        if (ko.containsKey("67")) {
                            target.put("67", ko.get("67") == null ? "" : StringUtil.formatNumber(ko.get("67"), 3, false));
                        }
                        if (ko.containsKey("234")) {
                            target.put("234", QuoteHelper.getMapValue(ko, "234"));
                        }
                    }
                }
            }

            // The same average as wholevwap, from keys 401 and 402, stored as brockvwap. Both
            // values must be Longs.
            if (ko.containsKey("401") && ko.containsKey("402")) {
                Long turnover = (Long) ko.get("401");
                Long volume = (Long) ko.get("402");
                if (turnover != null && volume != null && volume != 0L) {
                    target.put("brockvwap", StringUtil.formatNumber(turnover / (volume * 1.0), 3, false));
                }
            }
            // Any arrival of 525 sets hasPosLayout, even a blank one, which lets the pos layout
            // show while posFlag is blank and no vcm layout is active.
            if (ko.containsKey("525")) {
                target.put("525", posFlag = QuoteHelper.getMapValue(ko, "525"));
                hasPosLayout = true;
            }
            if (ko.containsKey("526")) {
                target.put("526", StringUtil.formatDecimal(ko.get("526"), 3, false));
            }
            if (ko.containsKey("528")) {
                target.put("528", posRefPriceStr = StringUtil.formatDecimal(ko.get("528"), 3, false));
            }
            if (ko.containsKey("527")) {
                target.put("527", posLimitBidStr = StringUtil.formatDecimal(ko.get("527"), 3, false));
            }
            if (ko.containsKey("530")) {
                target.put("530", posLimitAskStr = StringUtil.formatDecimal(ko.get("530"), 3, false));
            }
            if (ko.containsKey("529")) {
                target.put("529", posLimitPriceStr = StringUtil.formatDecimal(ko.get("529"), 3, false));
            }
            // Stored whatever the cas state is, so the pos branch of applyUiFields can use
            // casImbalSide and casImbalQty as well.
            if (ko.containsKey("427")) {
                target.put("427", casImbalSide = QuoteHelper.getMapValue(ko, "427"));
            }
            if (ko.containsKey("428")) {
                String imblQty = ko.get("428") == null ? "" : StringUtil.formatByLanguage((Long) ko.get("428"), 2);
                casImbalQty = imblQty;
                target.put("428", imblQty);
            }
            if (ko.containsKey("422")) {
                target.put("422", (IntervalSeries) ko.get("422"));
            }
            if (ko.containsKey("435")) {
                target.put("435", casState = QuoteHelper.getMapValue(ko, "435"));
            }

            // cas values only while cas is running
            if (!StringUtil.isBlank(casState)) {
                // casState comes from this push when it carries 435, otherwise from an earlier
                // one. While it is blank the 424–426 prices are not stored, so the old cas texts
                // stay until a reset.
                if (ko.containsKey("424")) {
                    target.put("424", StringUtil.formatDecimal(ko.get("424"), 3, false));
                }
                if (ko.containsKey("425")) {
                    target.put("425", casLowPrice = StringUtil.formatDecimal(ko.get("425"), 3, false));
                }
                if (ko.containsKey("426")) {
                    target.put("426", casHighPrice = StringUtil.formatDecimal(ko.get("426"), 3, false));
                }
                if (ko.containsKey("427")) {
                    target.put("427", casImbalSide = QuoteHelper.getMapValue(ko, "427"));
                }
                if (ko.containsKey("428")) {
                    String imblQty = ko.get("428") == null ? "" : StringUtil.formatByLanguage((Long) ko.get("428"), 2);
                    casImbalQty = imblQty;
                    target.put("428", imblQty);
                }
            }

            // Passed on as a LabelPair; applyUiFields formats its two sides.
            if (ko.containsKey("535")) {
                target.put("535", (LabelPair) ko.get("535"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes an underlying quote under the keys unname, unnominal, unchg and unchgpre. A numeric
     * underlyingCode gets 3 decimals and any other gets 2, for example "700" → 3. The name comes
     * from keys 2–4 through AppJumpUtil.getLocalizedText and is stored only when not empty. Key 49
     * goes to unPrevClose.
     */
    private void mapUnderlyingFields(Map ko, Map target) {
        int scale = StringUtil.isNumeric(underlyingCode) ? 3 : 2;
        if (ko.containsKey("2") || ko.containsKey("3") || ko.containsKey("4")) {
            String stockName = AppJumpUtil.getLocalizedText(ko.get("2"), ko.get("3"), ko.get("4"));
            if (!TextUtils.isEmpty(stockName)) {
                target.put("unname", stockName);
            }
        }
        if (ko.containsKey("34")) {
            target.put("unnominal", ko.get("34") == null ? "" : StringUtil.formatNumber(ko.get("34"), scale, false));
        }
        if (ko.containsKey("49")) {
            unPrevClose = ko.get("49") == null ? "" : StringUtil.formatNumber(ko.get("49"), scale, false);
        }
        if (ko.containsKey("40")) {
            target.put("unchg", StringUtil.formatDecimal(ko.get("40"), scale, true));
        }
        if (ko.containsKey("36")) {
            target.put("unchgpre", StringUtil.formatPercent(ko.get("36"), 2, true));
        }
    }

    // US underlying
    private void mapUnderlyingFieldsPlain(Map ko, Map target) {
        // Same keys as mapUnderlyingFields but always with 3 decimals. handleQuoteStruct picks
        // this mapper when MarketDataCache.isUsStock matches the underlying code.
        if (ko.containsKey("2") || ko.containsKey("3") || ko.containsKey("4")) {
            String stockName = AppJumpUtil.getLocalizedText(ko.get("2"), ko.get("3"), ko.get("4"));
            if (!TextUtils.isEmpty(stockName)) {
                target.put("unname", stockName);
            }
        }
        if (ko.containsKey("34")) {
            target.put("unnominal", ko.get("34") == null ? "" : StringUtil.formatNumber(ko.get("34"), 3, false));
        }
        if (ko.containsKey("49")) {
            unPrevClose = ko.get("49") == null ? "" : StringUtil.formatNumber(ko.get("49"), 3, false);
        }
        if (ko.containsKey("40")) {
            target.put("unchg", StringUtil.formatDecimal(ko.get("40"), 3, true));
        }
        if (ko.containsKey("36")) {
            target.put("unchgpre", StringUtil.formatPercent(ko.get("36"), 2, true));
        }
    }

    /* ^******************************************************************************^
     *  UI
     * ^******************************************************************************^ */

    private void applyUiFields(HashMap map) {
        // Writes the shared map into views. It returns at once before the 10001 branch has run or
        // when the map is empty. Each block checks containsKey, so a push touches only its own
        // keys' views, and values cached by applyQuoteFields fill in the rest. The type branches
        // use the same marketType, isFavourite and isWarrant tests that chose the bound layout.
        // Exceptions end the pass and are printed.
        try {
            if (!dataLoaded || map.size() == 0) {
                return;
            }
            if (capitalFlowPanel != null) capitalFlowPanel.updateUI(map);
            if (brokerPanel != null) brokerPanel.onSummaryChanged(map);
            if (capFlowTrend != null) capFlowTrend.applyPushData(map);
            if (smallChart != null) smallChart.updateUI(map);

            // marketType 14 shows the ex-date tag and records not_yet. For other types, key 223
            // together with eventText gives the reminder key.
            if (QuoteTabFragment.marketType == 14) {
                extraValues.put("not_yet", "");
                AppJumpUtil.showExDateTag(reminderView);
            } else if (map.containsKey("223")) {
                String key = QuoteHelper.resolveIpoDate(QuoteHelper.getMapValue(map, "223"), eventText);
                extraValues.put("H_EVENT", key);
                // The reminder becomes clickable only when AppJumpUtil.setTextTag returns true.
                // Otherwise the listener is removed, so an old one cannot fire.
                if (AppJumpUtil.setTextTag(true, key, reminderView, false)) {
                    reminderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickReminder");
                            QuoteTabFragment quoteTabFragment = (QuoteTabFragment) getParentFragment();
                            Objects.requireNonNull(quoteTabFragment);
                            quoteTabFragment.selectTabForType(5, 0);
                        }
                    });
                } else {
                    reminderView.setOnClickListener(null);
                }
            }
            if (map.containsKey("286")) {
                String susp = QuoteHelper.getMapValue(map, "286");
                extraValues.put("SUSPEND", susp);
                AppJumpUtil.setSuspendTag(susp, suspendView);
            }
            if (map.containsKey("546")) {
                String cornerstone = QuoteHelper.getMapValue(map, "546");
                extraValues.put("CORNERSTONE", cornerstone);
                AppJumpUtil.showCornerstoneTag(cornerstone, cornerstoneView, false);
            }
            if (map.containsKey("85")) {
                currencyPrefix = QuoteHelper.getMapValue(map, "85");
                markView.setText(currencyPrefix);
            }
            if (map.containsKey("34")) {
                String nominalValue = QuoteHelper.getMapValue(map, "34");
                String preNominalValue = nominalView.getText();
                // Flashes only when the value changes. An empty previous text after a reset does
                // not flash.
                if (!"".equals(preNominalValue) && !preNominalValue.equals(nominalValue)) {
                    WatchlistStore.flashBackground(nominalView);
                }

                // An empty nominal falls back to prevClose, the formatted key 49.
                nominalView.setText(QuoteHelper.defaultIfEmpty(nominalValue, prevClose));
                if (QuoteTabFragment.marketType == 0 && oneShrView != null) {
                    oneShrView.setText(StringUtil.formatDecimal(nominalValue, 2, false));
                }

                // change admission when nominal value change
                if (!TextUtils.isEmpty(nominalValue)) {
                    // Admission = lot size × nominal, for example 2,000 × 3.45 = 6,900, shown with
                    // zero decimals. Text that Double.valueOf cannot parse is printed and skipped.
                    try {
                        double nominalDouble = Double.valueOf(nominalValue);
                        admissionView.setText(StringUtil.formatNumber(Double.valueOf(lotSizeValue * nominalDouble), 0, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                updateHoldingValue();
                // For IPO data, message 10030 recomputes the change against the offer price after
                // each nominal.
                if (QuoteTabFragment.isIpoData) {
                    mHandler.sendEmptyMessage(10030);
                }
            }

            // IPO pages skip keys 40, 36 and 49 because message 10030 writes its own change and
            // close.
            if (map.containsKey("40") && !QuoteTabFragment.isIpoData) {
                String chg = QuoteHelper.getMapValue(map, "40");
                changeView.setText(chg);
                // The nominal and both change views share color index 0. The arrow takes the
                // drawable and visibility, and the array is kept in priceStyles.
                Object[] styles = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, chg);
                priceStyles = styles;
                nominalView.setTextColor((Integer) styles[0]);
                changeView.setTextColor((Integer) styles[0]);
                changePreView.setTextColor((Integer) styles[0]);
                AppJumpUtil.setViewSize(arrowView, LinearLayout.LayoutParams.WRAP_CONTENT, 20);
                arrowView.setImageDrawable((Drawable) styles[1]);
                arrowView.setVisibility((Integer) styles[2]);
            }
            if (map.containsKey("36") && !QuoteTabFragment.isIpoData) {
                changePreView.setText(QuoteHelper.getMapValue(map, "36"));
            }

            if (map.containsKey("54")) {
                openView.setText(QuoteHelper.getMapValue(map, "54"));
            }
            // highValue and lowValue stay in fields because the bar block below needs both, even
            // when only one key arrives.
            if (map.containsKey("41")) {
                highValue = QuoteHelper.getMapValue(map, "41");
                highView.setText(highValue);
                AppJumpUtil.applyHighLowColor(true, highTextView, highView, highValue, bar11Value, bar9Value, textColor, dataColor);
            }
            if (map.containsKey("42")) {
                lowValue = QuoteHelper.getMapValue(map, "42");
                lowView.setText(lowValue);
                AppJumpUtil.applyHighLowColor(false, lowTextView, lowView, lowValue, bar12Value, bar10Value, textColor, dataColor);
            }
            // Stores the raw 41 and 42 values and the four cached bar values under HIGH_LOW. The
            // layout itself uses the cached high and low, so a push with one side still draws
            // both.
            if (map.containsKey("41") || map.containsKey("42")) {
                // set high low bar
                extraValues.put("HIGH_LOW", new Object[]{map.get("41"), map.get("42"), bar11Value, bar12Value, bar9Value, bar10Value});
                AppJumpUtil.fillPorLayout(highValue, lowValue, bar11Value, bar12Value, bar9Value, bar10Value, monthHighLayout);
            }
            if (map.containsKey("49") && !QuoteTabFragment.isIpoData) {
                closeView.setText(QuoteHelper.getMapValue(map, "49"));
                if (smallChart != null) {
                    smallChart.setPrevClose(QuoteHelper.getMapValue(map, "49"));
                }
            }
            if (map.containsKey("53")) {
                bidView.setText(QuoteHelper.getMapValue(map, "53"));
            }
            if (map.containsKey("52")) {
                askView.setText(QuoteHelper.getMapValue(map, "52"));
            }
            if (map.containsKey("37")) {
                turnoverView.setText(QuoteHelper.getMapValue(map, "37"));
            }
            if (map.containsKey("38")) {
                volumeView.setText(QuoteHelper.getMapValue(map, "38"));
            }
            if (map.containsKey("39")) {
                noOfTradesView.setText(QuoteHelper.getMapValue(map, "39"));
            }
            if (map.containsKey("84")) {
                boardLotView.setText(QuoteHelper.getMapValue(map, "84"));
            }
            if (map.containsKey("86")) {
                spreadView.setText(QuoteHelper.getMapValue(map, "86"));
            }
            // The newest-first list from applyQuoteFields replaces the rows, and the footer shows
            // only when there are rows.
            if (map.containsKey("82S1")) {
                List tags = (List) map.get("82S1");
                transAdapter.setItems(tags);
                moreFooterView.setVisibility(tags.size() > 0 ? View.VISIBLE : View.GONE);
            }
            if (QuoteTabFragment.marketType == 0) {
                if (map.containsKey("9")) {
                    mthHighView.setText(QuoteHelper.getMapValue(map, "9"));
                }
                if (map.containsKey("10")) {
                    mthLowView.setText(QuoteHelper.getMapValue(map, "10"));
                }
                if (map.containsKey("11")) {
                    w52HighView.setText(QuoteHelper.getMapValue(map, "11"));
                }
                if (map.containsKey("12")) {
                    w52LowView.setText(QuoteHelper.getMapValue(map, "12"));
                }
                // Uses the raw short-sell texts cached by applyQuoteFields. When the helper
                // returns true the label uses the high-short-sell wording and opens the popup on
                // tap. Otherwise it uses the plain label and has no listener.
                if (map.containsKey("227")) {
                    boolean isShortSell = QuoteHelper.highlightActiveVolume(shortSellTxtView, shortSellRaw, shortSellRatioRaw, shortSellPctRaw);
                    String shortSellValue = QuoteHelper.formatTimeSuffix(QuoteHelper.getMapValue(map, "227"));
                    String txt;
                    if (isShortSell) {
                        txt = AppJumpUtil.getResString(StringRes2.com_talrotia_high_shortsell) + shortSellValue;
                        shortSellTxtView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow = QuoteHelper.toggleShortSellPopup(getView(), popupWindow);
                            }
                        });
                    } else {
                        txt = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_shortsell) + shortSellValue;
                        shortSellTxtView.setOnClickListener(null);
                    }
                    shortSellTxtView.setText(txt);
                }
                if (map.containsKey("78")) {
                    shortSellView.setText(QuoteHelper.getMapValue(map, "78"));
                }
                if (map.containsKey("18")) {
                    mktCapView.setText(QuoteHelper.getMapValue(map, "18"));
                }
                if (map.containsKey("418")) {
                    days14RsiView.setText(QuoteHelper.getMapValue(map, "418"));
                }
                if (map.containsKey("419")) {
                    shortSellRatioView.setText(QuoteHelper.getMapValue(map, "419"));
                }
                if (map.containsKey("5")) {
                    sma10View.setText(QuoteHelper.getMapValue(map, "5"));
                }
                if (map.containsKey("6")) {
                    sma20View.setText(QuoteHelper.getMapValue(map, "6"));
                }
                if (map.containsKey("7")) {
                    sma50View.setText(QuoteHelper.getMapValue(map, "7"));
                }
                if (map.containsKey("8")) {
                    day250View.setText(QuoteHelper.getMapValue(map, "8"));
                }
                if (map.containsKey("55")) {
                    yieldView.setText(QuoteHelper.getMapValue(map, "55"));
                }
                if (map.containsKey("142")) {
                    fluctView.setText(QuoteHelper.getMapValue(map, "142"));
                }

                // isFavourite uses the ETF layout's views. The else branch covers the stock
                // layout, including the ADR row when hasAdr is set.
                if (isFavourite) {
                    if (map.containsKey("289")) {
                        navView.setText(QuoteHelper.getMapValue(map, "289"));
                    }
                    if (map.containsKey("421")) {
                        premView.setText(QuoteHelper.getMapValue(map, "421"));
                    }
                    if (map.containsKey("436")) {
                        String dpsYield = QuoteHelper.getMapValue(map, "436");
                        if (!TextUtils.isEmpty(dpsYield)) {
                            // The dps yield shows after currencyPrefix, for example "USD " +
                            // "1.23". An empty value leaves the old text.
                            dpsYieldView.setText(currencyPrefix + dpsYield);
                        }
                    }
                } else {
                    if (map.containsKey("56")) {
                        estYieldView.setText(QuoteHelper.getMapValue(map, "56"));
                    }
                    if (map.containsKey("43")) {
                        peRatioView.setText(QuoteHelper.getMapValue(map, "43"));
                    }
                    if (map.containsKey("57")) {
                        estPeRatioView.setText(QuoteHelper.getMapValue(map, "57"));
                    }
                    if (map.containsKey("209")) {
                        String nbvValue = QuoteHelper.getMapValue(map, "209");
                        if (!TextUtils.isEmpty(nbvValue)) {
                            // nbv and dps get prefix210 in front only when the value is non-empty.
                            // An empty value leaves the previous text.
                            nbvView.setText(prefix210 + nbvValue);
                        }
                    }
                    if (map.containsKey("44")) {
                        String dpsValue = QuoteHelper.getMapValue(map, "44");
                        if (!TextUtils.isEmpty(dpsValue)) {
                            dpsView.setText(prefix210 + dpsValue);
                        }
                    }

                    if (hasAdr) {
                        if (map.containsKey("90")) {
                            adrNominalView.setText(QuoteHelper.getMapValue(map, "90"));
                        }
                        if (map.containsKey("91")) {
                            String chg = QuoteHelper.getMapValue(map, "91");
                            adrChgView.setText("" + chg);
                            if (!TextUtils.isEmpty(chg)) {
                                Object[] styles = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, chg);
                                adrNominalView.setTextColor((int) styles[0]);
                                adrChgView.setTextColor((int) styles[0]);
                                AppJumpUtil.setViewSize(adrImgView, 13, 11);
                                adrImgView.setImageDrawable((Drawable) styles[1]);
                                adrImgView.setVisibility((int) styles[2]);
                            }
                        }
                    }
                }

                // The code text is set on every pass while hasDtdc holds. The change text joins
                // dtdc_chg and dtdc_chgpre, and the color follows dtdc_chg. The dcm block below
                // works the same way.
                if (hasDtdc) {
                    dtdcCodeView.setText(StringUtil.padLeftZeros(dtdcCode, 5));
                    if (map.containsKey("dtdc_currency"))
                        dtdcCurrencyView.setText(QuoteHelper.getMapValue(map, "dtdc_currency"));
                    if (map.containsKey("dtdc_nominal")) {
                        dtdcNominalView.setText(QuoteHelper.defaultIfEmpty(QuoteHelper.getMapValue(map, "dtdc_nominal"), dtdcPrevClose));
                    }
                    if (map.containsKey("dtdc_chg")) {
                        String dtdcChg = QuoteHelper.getMapValue(map, "dtdc_chg");
                        String dtdcChgPre = QuoteHelper.getMapValue(map, "dtdc_chgpre");
                        dtdcChgView.setText(dtdcChg + dtdcChgPre);

                        Object[] styles = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, dtdcChg);
                        dtdcNominalView.setTextColor((int) styles[0]);
                        dtdcChgView.setTextColor((int) styles[0]);
                        AppJumpUtil.setViewSize(dtdcImgView, 13, 11);
                        dtdcImgView.setImageDrawable((Drawable) styles[1]);
                        dtdcImgView.setVisibility((int) styles[2]);
                    }
                    if (map.containsKey("dtdc_prem")) {
                        String premValue = QuoteHelper.getMapValue(map, "dtdc_prem");
                        Object[] styles = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, premValue);
                        dtdcPremView.setText(premValue);
                        dtdcPremView.setTextColor((int) styles[0]);
                    }
                }
                if (hasDcm) {
                    dcmCodeView.setText(StringUtil.padLeftZeros(dcmCode, 5));
                    if (map.containsKey("dcm_currency"))
                        dcmCurrencyView.setText(QuoteHelper.getMapValue(map, "dcm_currency"));
                    if (map.containsKey("dcm_nominal")) {
                        dcmNominalView.setText(QuoteHelper.defaultIfEmpty(QuoteHelper.getMapValue(map, "dcm_nominal"), dcmPrevClose));
                    }
                    if (map.containsKey("dcm_chg")) {
                        String dcmChg = QuoteHelper.getMapValue(map, "dcm_chg");
                        String dcmChgPre = QuoteHelper.getMapValue(map, "dcm_chgpre");
                        dcmChgView.setText(dcmChg + dcmChgPre);

                        Object[] styles = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, dcmChg);
                        dcmNominalView.setTextColor((int) styles[0]);
                        dcmChgView.setTextColor((int) styles[0]);
                        AppJumpUtil.setViewSize(dcmImgView, 13, 11);
                        dcmImgView.setImageDrawable((Drawable) styles[1]);
                        dcmImgView.setVisibility((int) styles[2]);
                    }
                    if (map.containsKey("dcm_prem")) {
                        String dcmValue = QuoteHelper.getMapValue(map, "dcm_prem");
                        Object[] styles = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, dcmValue);
                        dcmPremView.setText(dcmValue);
                        dcmPremView.setTextColor((int) styles[0]);
                    }
                }
            } else {
                if (map.containsKey("75")) {
                    outQtyView.setText(QuoteHelper.getMapValue(map, "75"));
                }
                if (map.containsKey("76")) {
                    outQty2View.setText(QuoteHelper.getMapValue(map, "76"));
                }
                // Digit-only codes go through StringUtil.padLeftZeros with width 5. US stocks show
                // MarketDataCache.getDisplayName. Other codes show the text after the first dot,
                // for example "ABC.XYZ" shows "XYZ", and without a dot indexOf gives -1 so the
                // whole code shows.
                if (!TextUtils.isEmpty(underlyingCode)) {
                    boolean isStockCode = underlyingCode.matches("[0-9]+");
                    String uCode;
                    if (!isStockCode) {
                        if (MarketDataCache.isUsStock(underlyingCode)) {
                            uCode = MarketDataCache.getDisplayName(underlyingCode);
                        } else {
                            uCode = underlyingCode.substring(underlyingCode.indexOf(".") + 1);
                        }
                    } else {
                        uCode = StringUtil.padLeftZeros(underlyingCode, 5);
                    }
                    underlyCodeView.setText(uCode);
                    if (map.containsKey("unname"))
                        underlyNameView.setText(QuoteHelper.getMapValue(map, "unname"));
                    if (map.containsKey("unnominal")) {
                        String nominalValue = QuoteHelper.getMapValue(map, "unnominal");
                        // Only digit-only codes fall back to unPrevClose when the nominal is
                        // empty. Other codes show the value as it came.
                        if (isStockCode) {
                            underlyNominalView.setText(QuoteHelper.defaultIfEmpty(nominalValue, unPrevClose));
                        } else {
                            underlyNominalView.setText(nominalValue);
                        }
                    }
                    // Runs only when unchgpre is present, and joins it with unchg. The color and
                    // the arrow follow unchg.
                    if (map.containsKey("unchgpre")) {
                        String chg = QuoteHelper.getMapValue(map, "unchg");
                        String chgPre = QuoteHelper.getMapValue(map, "unchgpre");
                        underlyChgView.setText(chg + chgPre);
                        Object[] styles = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, chg);
                        underlyNominalView.setTextColor((int) styles[0]);
                        underlyChgView.setTextColor((int) styles[0]);
                        AppJumpUtil.setViewSize(underlyImgView, 13, 11);
                        underlyImgView.setImageDrawable((Drawable) styles[1]);
                        underlyImgView.setVisibility((int) styles[2]);
                    }
                }
                if (map.containsKey("22")) {
                    entitleView.setText(QuoteHelper.getMapValue(map, "22"));
                }
                if (map.containsKey("80")) {
                    String days = QuoteHelper.getMapValue(map, "80");
                    if (!TextUtils.isEmpty(days)) days += " " + AppJumpUtil.getResString(StringRes2.com_talrotia_day);
                    trDaysView.setText(days);
                }
                if (map.containsKey("70")) {
                    // Parsed with dd/MM/yy and written with dd/MM/yyyy by the same formatter after
                    // applyPattern. A parse failure is printed and keeps the old text.
                    SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("dd/MM/yy");
                    try {
                        Date lastTradeDate = sdf.parse(QuoteHelper.getMapValue(map, "70"));
                        sdf.applyPattern("dd/MM/yyyy");
                        lastTransView.setText(sdf.format(lastTradeDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (map.containsKey("21")) {
                    // Key 21 uses month-first order and is shown day-first, with the same reuse of
                    // one formatter.
                    SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
                    try {
                        Date expiryDate = sdf.parse(QuoteHelper.getMapValue(map, "21"));
                        sdf.applyPattern("dd/MM/yyyy");
                        expiryDayView.setText(sdf.format(expiryDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (map.containsKey("417")) {
                    days9RsiView.setText(QuoteHelper.getMapValue(map, "417"));
                }
                if (map.containsKey("5")) {
                    sma10View.setText(QuoteHelper.getMapValue(map, "5"));
                }
                if (map.containsKey("6")) {
                    sma20View.setText(QuoteHelper.getMapValue(map, "6"));
                }
                if (map.containsKey("7")) {
                    sma50View.setText(QuoteHelper.getMapValue(map, "7"));
                }
                if (isWarrant) {
                    // highlight the lower of the two levels
                    if (priceA >= 0 && priceB >= 0 && priceA != priceB) {
                        // Both levels must be received and different. For example, priceA 0.8 and
                        // priceB 1.2 pick wcL7View. The old highlight gets dataColor back only
                        // when the choice changes, and equal levels keep the previous highlight.
                        TransTextView newHighlight = priceA < priceB ? wcL7View : wcR7View;
                        if (newHighlight != highlightedView) {
                            newHighlight.setTextColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_red));
                            if (highlightedView != null) {
                                highlightedView.setTextColor(dataColor);
                            }
                        }
                        highlightedView = newHighlight;
                    }

                    if (map.containsKey("495")) {
                        expView.setText(QuoteHelper.getMapValue(map, "495"));
                    }
                    if (map.containsKey("494")) {
                        wcR6View.setText(QuoteHelper.getMapValue(map, "494"));
                    }
                    // A level's text is its formatted price followed by its bound text when
                    // non-empty. It updates when either key arrives, using the cached other half.
                    if (map.containsKey("499") || map.containsKey("500")) {
                        wcL7View.setText(QuoteHelper.formatPrice(priceA) + (TextUtils.isEmpty(upperBoundStr) ? "" : upperBoundStr));
                    }
                    if (map.containsKey("501") || map.containsKey("502")) {
                        wcR7View.setText(QuoteHelper.formatPrice(priceB) + (TextUtils.isEmpty(lowerBoundStr) ? "" : lowerBoundStr));
                    }
                    if (map.containsKey("503")) {
                        premView.setText(QuoteHelper.getMapValue(map, "503"));
                    }
                    if (map.containsKey("498")) {
                        wcR8View.setText(QuoteHelper.getMapValue(map, "498"));
                    }
                    if (map.containsKey("504")) {
                        String stateText = QuoteHelper.getMapValue(map, "504");
                        String isCallText = "";
                        // Y and N choose the two wordings, and any other value clears the view.
                        if ("Y".equals(stateText)) {
                            isCallText = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_instrike);
                        } else if ("N".equals(stateText)) {
                            isCallText = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outstrike);
                        }
                        isRangeView.setText(isCallText);
                    }
                    if (map.containsKey("505")) {
                        rangeView.setText(QuoteHelper.getMapValue(map, "505"));
                    }

                    // The chart takes the underlying nominal (3 decimals for numeric codes, else
                    // 2) and keys 495, 494 and 503. Values that cannot be parsed become NaN. The
                    // view is invalidated only when one of them came in.
                    if (warrantChart != null) {
                        boolean needRefreshUI = false;
                        if (map.containsKey("unnominal")) {
                            warrantChart.setPrice(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "unnominal"), Double.NaN));
                            warrantChart.setDecimalPlaces(StringUtil.isNumeric(underlyingCode) ? 3 : 2);
                            needRefreshUI = true;
                        }
                        if (map.containsKey("495")) {
                            warrantChart.setHigh(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "495"), Double.NaN));
                            needRefreshUI = true;
                        }
                        if (map.containsKey("494")) {
                            warrantChart.setLow(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "494"), Double.NaN));
                            needRefreshUI = true;
                        }
                        if (map.containsKey("503")) {
                            // The % sign is removed first, for example "12.50%" → 12.5.
                            warrantChart.setPercent(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(map, "503").replace("%", ""), Double.NaN));
                            needRefreshUI = true;
                        }
                        if (needRefreshUI) {
                            warrantChartView.invalidate();
                        }
                    }
                } else {
                    if (map.containsKey("20")) {
                        expView.setText(QuoteHelper.getMapValue(map, "20"));
                    }
                    if (map.containsKey("79")) {
                        premView.setText(QuoteHelper.getMapValue(map, "79"));
                    }
                    if (QuoteTabFragment.marketType == 1) {
                        if (map.containsKey("64")) {
                            wcR6View.setText(QuoteHelper.getMapValue(map, "64"));
                        }
                        if (map.containsKey("200")) {
                            wcL7View.setText(QuoteHelper.getMapValue(map, "200"));
                        }
                        if (map.containsKey("66")) {
                            wcR7View.setText(QuoteHelper.getMapValue(map, "66"));
                        }
                        if (map.containsKey("68")) {
                            wcR8View.setText(QuoteHelper.getMapValue(map, "68"));
                        }
                    } else {
                        if (map.containsKey("28")) {
                            wcR6View.setText(QuoteHelper.getMapValue(map, "28"));
                        }
                        if (map.containsKey("202")) {
                            wcR7View.setText(QuoteHelper.getMapValue(map, "202"));
                        }
                        if (map.containsKey("203")) {
                            // For cbbc types the 203 text is replaced by a fixed resource string
                            // when key 234 in the same map is "1".
                            if (map.containsKey("234") && "1".equals(QuoteHelper.getMapValue(map, "234"))) {
                                wcL7View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_iscalled));
                            } else {
                                wcL7View.setText(QuoteHelper.getMapValue(map, "203"));
                            }
                        }
                        if (map.containsKey("67")) {
                            wcR8View.setText(QuoteHelper.getMapValue(map, "67"));
                        }
                    }
                }
            }

            // getLow sizes the bid bar and getHigh the ask bar, as fractions of the percentLayout
            // width. For example 0.35 on 600 px gives a 210 px bar labelled 35%. A width of 0,
            // before layout, or both fractions at 0 hides the bars and blanks the labels.
            if (map.containsKey("87")) {
                HighLowRange highlow = null;
                if (map.get("87") != null && map.get("87") instanceof HighLowRange) {
                    highlow = (HighLowRange) map.get("87");
                }
                double bidPer = highlow == null ? 0.0 : highlow.getLow();
                double askPer = highlow == null ? 0.0 : highlow.getHigh();
                double width = percentLayout.getWidth();
                if (width > 0.0 && (bidPer > 0.0 || askPer > 0.0)) {
                    bidPercentBar.setVisibility(View.VISIBLE);
                    askPercentBar.setVisibility(View.VISIBLE);
                    NumberFormat format = new DecimalFormat("0%");
                    String bidTx = format.format(bidPer);
                    String askTx = format.format(askPer);

                    barBidText.setText(" " + bidTx);
                    barAskText.setText(askTx + " ");

                    bidPercentBar.setBarSize((int) (bidPer * width), barBidText.getHeight());
                    askPercentBar.setBarSize((int) (width * askPer), barAskText.getHeight());
                } else {
                    bidPercentBar.setVisibility(View.GONE);
                    askPercentBar.setVisibility(View.GONE);
                    barAskText.setText("");
                    barBidText.setText("");
                }
            }

            // Each side is formatted with formatCompact at zero decimals and flashes when it
            // differs from a non-empty previous text. An empty side leaves its view as it was.
            if (map.containsKey("535")) {
                LabelPair labelPair = null;
                if (map.get("535") != null && map.get("535") instanceof LabelPair) {
                    labelPair = (LabelPair) map.get("535");
                }
                if (labelPair != null) {
                    if (!TextUtils.isEmpty(labelPair.getPrimary())) {
                        String bidTx = StringUtil.formatCompact(StringUtil.toDoubleOrNull(labelPair.getPrimary()), 0);
                        String preValue = bidDepthView.getText();
                        if (!"".equals(preValue) && !preValue.equals(bidTx)) {
                            WatchlistStore.flashBackground(bidDepthView);
                        }
                        bidDepthView.setText(bidTx);
                    }
                    if (!TextUtils.isEmpty(labelPair.getSecondary())) {
                        String askTx = StringUtil.formatCompact(StringUtil.toDoubleOrNull(labelPair.getSecondary()), 0);
                        String preValue = askDepthView.getText();
                        if (!"".equals(preValue) && !preValue.equals(askTx)) {
                            WatchlistStore.flashBackground(askDepthView);
                        }
                        askDepthView.setText(askTx);
                    }
                }
            }

            // vcm
            if (MarketDataCache.supportsVcm(AppJumpUtil.getStockCode()) && map.containsKey("422")) {
                // fillIntervals is called even when the value is null or not an IntervalSeries.
                // The VCM tag, extraValues and hasVcmLayout update only for a real value.
                IntervalSeries vcmInfo = null;
                if (map.get("422") != null && map.get("422") instanceof IntervalSeries) {
                    vcmInfo = (IntervalSeries) map.get("422");
                }
                // insert or remove vcm time layout
                QuoteHelper.fillIntervals(vcmInfo, topLayout, bottomLayout);
                if (vcmInfo != null) {
                    extraValues.put("VCM", vcmInfo.hasIndicator());
                    AppJumpUtil.setVcmLabel(vcmView, vcmInfo.hasIndicator(), false);
                    AppJumpUtil.hideFourViews(suspendView, null, null, vcmView);
                    hasVcmLayout = vcmInfo.hasIndicator();
                }
            }

            // pos
            if (MarketDataCache.supportsPos(AppJumpUtil.getStockCode())) {
                // The pos layout shows when posFlag is "1", or when 525 has arrived blank and no
                // vcm layout is active. With neither limit bid nor ask, the single row shows the
                // ref and limit pair. Otherwise the bid/ask row shows and the ref price is
                // realigned. An imbalance quantity of exactly "-1.00" blanks both imbalance views.
                if ((!StringUtil.isBlank(posFlag) && "1".equals(posFlag)) ||
                        (hasPosLayout && StringUtil.isBlank(posFlag) && !hasVcmLayout)) {
                    if (map.containsKey("526")) {
                        if (!TextUtils.isEmpty(QuoteHelper.getMapValue(map, "526"))) {
                            posRefPriceView.setText(QuoteHelper.getMapValue(map, "526"));
                        } else {
                            posRefPriceView.setText("- -");
                        }
                    }
                    // refresh bid ask limit layout
                    if (TextUtils.isEmpty(posLimitBidStr) && TextUtils.isEmpty(posLimitAskStr)) {
                        posLimitBidAskLayout.setVisibility(View.GONE);
                        posLimitPriceLayout.setVisibility(View.VISIBLE);
                        posLimitPriceView.setText(AppJumpUtil.formatPairWithDefault(posRefPriceStr, posLimitPriceStr, 1));
                        posRefPriceView.alignLeftVCenter();
                        posRefPriceView.requestLayout();
                    } else {
                        posLimitPriceLayout.setVisibility(View.GONE);
                        posLimitBidAskLayout.setVisibility(View.VISIBLE);
                        posLimitBidView.setText(AppJumpUtil.formatPairWithDefault(posRefPriceStr, posLimitBidStr, 2));
                        posLimitAskView.setText(AppJumpUtil.formatPairWithDefault(posLimitAskStr, posLimitPriceStr, 2));
                        posRefPriceView.alignRightVCenter();
                        posRefPriceView.requestLayout();
                    }
                    if (map.containsKey("427")) {
                        if (!TextUtils.isEmpty(casImbalQty) && "-1.00".equals(casImbalQty)) {
                            setImbalanceText(posImbalInfoView, posImbalAmountView, "", "");
                        } else {
                            setImbalanceText(posImbalInfoView, posImbalAmountView);
                        }
                    }
                    if (map.containsKey("428")) {
                        if (!TextUtils.isEmpty(casImbalQty) && "-1.00".equals(casImbalQty)) {
                            setImbalanceText(posImbalInfoView, posImbalAmountView, "", "");
                        } else {
                            setImbalanceText(posImbalInfoView, posImbalAmountView);
                        }
                    }

                    // insert pos layout
                    if (posLayout.getParent() == null) {
                        // Added only when detached. removeAllViews first drops whatever topLayout
                        // held, such as casLayout.
                        topLayout.removeAllViews();
                        topLayout.addView(posLayout);
                    }
                } else if (map.containsKey("525") && posLayout.getParent() != null) {
                    // remove pos layout
                    topLayout.removeView(posLayout);
                }

                // The tag and the POS entry follow only posFlag "1", whether or not the layout is
                // shown.
                boolean posActive = !StringUtil.isBlank(posFlag) && "1".equals(posFlag);
                extraValues.put("POS", posActive);
                AppJumpUtil.setWakeUpTag(posView, posActive, false);
            }
            // cas
            if (MarketDataCache.supportsCas(AppJumpUtil.getStockCode())) {
                // While casState is non-blank, the cas layout is filled and inserted. State "1"
                // takes the quantity from 428, and any other state shows the side with "- -" as
                // the amount. A blank state removes the layout only when this push carries 435.
                if (!StringUtil.isBlank(casState)) {
                    if (map.containsKey("424")) {
                        if (!TextUtils.isEmpty(QuoteHelper.getMapValue(map, "424"))) {
                            casRefPriceView.setText(QuoteHelper.getMapValue(map, "424"));
                        } else {
                            casRefPriceView.setText("- -");
                        }
                    }
                    if (map.containsKey("426") || map.containsKey("425")) {
                        // Pairs the cached high and low, so a push with one side still shows both.
                        casLimitPriceView.setText(AppJumpUtil.formatPairText(casHighPrice, casLowPrice));
                    }
                    if (map.containsKey("427")) {
                        if (!TextUtils.isEmpty(casImbalQty) && "-1.00".equals(casImbalQty)) {
                            setImbalanceText(casImbalInfoView, casImbalAmountView, "", "");
                        } else {
                            setImbalanceText(casImbalInfoView, casImbalAmountView);
                        }
                    }
                    if ("1".equals(casState)) {
                        if (map.containsKey("428")) {
                            if (!TextUtils.isEmpty(casImbalQty) && "-1.00".equals(casImbalQty)) {
                                setImbalanceText(casImbalInfoView, casImbalAmountView, "", "");
                            } else {
                                setImbalanceText(casImbalInfoView, casImbalAmountView);
                            }
                        }
                    } else {
                        setImbalanceText(casImbalInfoView, casImbalAmountView, casImbalSide, "");
                    }

                    // insert cas layout
                    if (casLayout.getParent() == null) {
                        topLayout.removeAllViews();
                        topLayout.addView(casLayout);
                    }
                } else if (map.containsKey("435") && casLayout.getParent() != null) {
                    // remove cas layout
                    topLayout.removeView(casLayout);
                }
                boolean casActive = !StringUtil.isBlank(casState) && "1".equals(casState);
                extraValues.put("CAS", casActive);
                AppJumpUtil.setWakeUpTag(casTag, casActive, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the scroll status listener when scrolling stops. It lets the broker panel
     * refresh through refreshOnVisible and starts the southbound guide animation.
     */
    public void onScrollEnd() {
        if (brokerPanel != null) {
            brokerPanel.refreshOnVisible();
        }
        if (southboundPanel != null) {
            southboundPanel.playGuideAnimation();
        }
    }

    /**
     * Called when scrolling starts. It clears the broker panel's pending refresh, as message 106
     * also does before refreshAll.
     */
    public void onScrollStart() {
        if (brokerPanel != null) {
            brokerPanel.clearRefreshPending();
        }
        if (southboundPanel != null) {
            southboundPanel.onScrollStart();
        }
    }

    /**
     * Runs the base refresh, then passes the same list of field IDs to the child fragment that
     * initViews sets in quote-only mode.
     */
    @Override
    public void _refresh(List fids) {
        super._refresh(fids);
        RefreshContentFragment child = this.child;
        if (child != null) {
            child._refresh(fids);
        }
    }

    /**
     * Runs the base handling first, then handles the page messages: 101 reset, 106 visible again,
     * 109 underlying asset, 10030 IPO change, REFRESH_ONHAND holding, and 10001 layout choice and
     * requests. Other message numbers are left to the base class.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 101:
                resetQuoteViews();
                // resetQuoteViews already set atTop, so this scroll posts no change.
                scrollView.scrollTo(0, 0);
                break;
            case 106:
                // setUserVisibleHint sends this. Any pending broker refresh is dropped and a full
                // refresh runs, and the child fragment requests again.
                if (brokerPanel != null) {
                    brokerPanel.clearRefreshPending();
                    brokerPanel.refreshAll();
                }
                if (this.child != null) {
                    this.child.performRequest();
                }
                break;
            case 109: // underlying asset loaded
                // Checks isFavourite again because the asset text may arrive after the type
                // changed. The row shows only for a non-empty text.
                if (isFavourite) {
                    if (!TextUtils.isEmpty(underlyingAssetText)) {
                        underlyingAssetLayout.setVisibility(View.VISIBLE);
                        underlyingAssetName.setText(underlyingAssetText);
                    } else {
                        underlyingAssetLayout.setVisibility(View.GONE);
                    }
                } else {
                    underlyingAssetLayout.setVisibility(View.GONE);
                }
                break;
            case 10030: // ipo
                // Needs ipoInfo. When the stock name differs, the close label and the change views
                // hide. Otherwise the close label switches to the IPO wording once, and an empty
                // close is filled with the offer price.
                if (QuoteTabFragment.ipoInfo != null) {
                    if (QuoteTabFragment.isStockNameDiff) {
                        closeTextView.setVisibility(View.GONE);
                        changeView.setVisibility(View.GONE);
                        changePreView.setVisibility(View.GONE);
                    } else {
                        closeTextView.setVisibility(View.VISIBLE);
                        changeView.setVisibility(View.VISIBLE);
                        changePreView.setVisibility(View.VISIBLE);

                        if (closeTextView.getText().equals(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short))
                                && !StringUtil.isBlank(QuoteTabFragment.ipoInfo.getOfferPrice())) {
                            closeTextView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short_ipo));
                            tipsPreView.setVisibility(View.VISIBLE);
                        }

                        if (StringUtil.isBlank(closeView.getText())) {
                            closeView.setText(StringUtil.formatDecimal(StringUtil.toDoubleOrNull(QuoteTabFragment.ipoInfo.getOfferPrice()), 3, false));
                            if (smallChart != null) {
                                smallChart.setPrevClose(QuoteTabFragment.ipoInfo.getOfferPrice());
                            }
                        }

                        // change against the offer price
                        String nominal = nominalView.getText();
                        // For example, nominal 12.00 and offer 10.00 give chgValue 2.0 and
                        // percentValue 20.0, shown with 3 and 2 decimals. The colors and arrow
                        // follow the computed change, as in applyUiFields.
                        if (!StringUtil.isBlank(nominal) && !StringUtil.isBlank(QuoteTabFragment.ipoInfo.getOfferPrice())) {
                            double chgValue = Double.valueOf(nominal) - Double.valueOf(QuoteTabFragment.ipoInfo.getOfferPrice());
                            double percentValue = chgValue / Double.valueOf(QuoteTabFragment.ipoInfo.getOfferPrice()) * 100.0;
                            changeView.setText(StringUtil.formatDecimal("" + chgValue, 3, true));
                            changePreView.setText("(" + StringUtil.formatDecimal("" + percentValue, 2, true) + "%)");

                            Object[] styles = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, "" + chgValue);
                            priceStyles = styles;
                            nominalView.setTextColor((Integer) styles[0]);
                            changeView.setTextColor((Integer) styles[0]);
                            changePreView.setTextColor((Integer) styles[0]);
                            AppJumpUtil.setViewSize(arrowView, LinearLayout.LayoutParams.WRAP_CONTENT, 20);
                            arrowView.setImageDrawable((Drawable) styles[1]);
                            arrowView.setVisibility((Integer) styles[2]);
                        }
                    }
                }
                break;
            case APIConstants.REFRESH_ONHAND: // stock on hand
                // Shows the row only when the holding, with commas removed, parses to a non-zero
                // int, for example "1,000" → 1000. "0" or unparsable text leaves the row as it
                // was.
                ClientPortfolioStruct holding = (ClientPortfolioStruct) msg.obj;
                if (holding != null && StringUtil.parseIntWithDefault(holding.getStockOnHand().replace(",", ""), 0) != 0) {
                    onHandLayout.setVisibility(View.VISIBLE);
                    holdingView.setText(holding.getStockOnHand());
                    updateHoldingValue();
                }
                break;
            case 10001: // refresh page
                // Gives the new code a fresh tag map and no styles, so getQuoteInfo does not
                // return the previous code's states.
                extraValues = new HashMap<>();
                priceStyles = null;

                // The layout now shown is compared with the new one, so view fields are rebound
                // only when the type changes.
                View previousLayout = null;
                if (otherFieldLayout.getChildCount() > 0) {
                    previousLayout = otherFieldLayout.getChildAt(0);
                }
                isWarrant = false;
                isFavourite = false;
                hasDcm = false;
                hasDtdc = false;
                isAhStock = false;
                hasAdr = false;
                underlyingCode = null;
                View newLayout;
                if (QuoteTabFragment.marketType == 0) {
                    // Stock pages use the ETF layout for isFavourite codes. Otherwise they use the
                    // stock layout, with isAhStock and hasAdr from MarketDataCache.
                    isFavourite = MarketDataCache.isFavourite(AppJumpUtil.getStockCode());
                    if (isFavourite) {
                        newLayout = etfLayout;
                    } else {
                        newLayout = stockFieldLayout;
                        isAhStock = MarketDataCache.isAhStock(AppJumpUtil.getStockCode());
                        hasAdr = MarketDataCache.hasAdr(AppJumpUtil.getStockCode());
                    }

                    AppJumpUtil.setViewSize(newLayout.findViewById(ViewIds.ss_ratio_icon), 15, 15);
                    newLayout.findViewById(ViewIds.ss_ratio_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickShortSell");
                            QuoteTabFragment quoteTabFragment = (QuoteTabFragment) getParentFragment();
                            Objects.requireNonNull(quoteTabFragment);
                            quoteTabFragment.selectTabForType(5, 1);
                        }
                    });

                    // Stores each related code and sets its flag in one step. A null lookup means
                    // that row is absent.
                    hasDtdc = (dtdcCode = MarketDataCache.getProsticksCode(AppJumpUtil.getStockCode())) != null;
                    hasDcm = (dcmCode = MarketDataCache.getSourceName(AppJumpUtil.getStockCode())) != null;
                    dividendMainLayout.setVisibility(View.VISIBLE);
                } else {
                    isWarrant = MarketDataCache.isWarrant(AppJumpUtil.getStockCode());
                    if (isWarrant) {
                        newLayout = inlineWarrantLayout;
                    } else {
                        newLayout = cbbcFieldLayout;
                    }
                    // Other types take the underlying code from MarketDataCache.getTextForCode and
                    // hide the dividend section.
                    underlyingCode = MarketDataCache.getTextForCode(AppJumpUtil.getStockCode());
                    dividendMainLayout.setVisibility(View.GONE);
                }

                // Pulling and the refresh icon are offered in manual update mode, and for a
                // non-numeric underlying on a supported device, which refresh() serves through
                // requestTimeData.
                boolean canAutoRefresh = SettingHelper.updateType == SettingHelper.HAND;
                if (!TextUtils.isEmpty(underlyingCode) && !StringUtil.isNumeric(underlyingCode) && LoginManager.isSupportedDevice())
                    canAutoRefresh = true;
                BaseFragment currentFragment = AppJumpUtil.currentFragment;
                if (currentFragment != null) {
                    ImageView refresh = currentFragment.refresh;
                    if (refresh != null) refresh.setVisibility(canAutoRefresh ? View.VISIBLE : View.GONE);
                }
                PullToRefreshLayout swipe = this.swipe;
                if (swipe != null) {
                    swipe.setPullable(canAutoRefresh);
                    // The scroll view turns pulling on at the top only while it is offered.
                    scrollView.setSwipe(canAutoRefresh ? swipe : null);
                }
                adrLayout.setVisibility(hasAdr ? View.VISIBLE : View.GONE);
                dtdcLayout.setVisibility(hasDtdc ? View.VISIBLE : View.GONE);
                dcmLayout.setVisibility(hasDcm ? View.VISIBLE : View.GONE);
                underlyingAssetLayout.setVisibility(isFavourite ? View.VISIBLE : View.GONE);
                underlyingLayout.setVisibility(TextUtils.isEmpty(underlyingCode) ? View.GONE : View.VISIBLE);
                if (isWarrant) {
                    warrantChartView.setVisibility(View.VISIBLE);
                } else {
                    warrantChartView.setVisibility(View.GONE);
                }
                // Rebinding only on a change keeps the view fields pointing into the attached
                // layout. The same layout reused keeps its bindings.
                if (previousLayout != newLayout) {
                    if (QuoteTabFragment.marketType == 0) {
                        if (isFavourite) {
                            navView = (TransTextView) newLayout.findViewById(ViewIds.nav);
                            premView = (TransTextView) newLayout.findViewById(ViewIds.prem);
                            dpsYieldView = (TransTextView) newLayout.findViewById(ViewIds.dps_yield);
                        } else {
                            peRatioView = (TransTextView) newLayout.findViewById(ViewIds.peratio);
                            estPeRatioView = (TransTextView) newLayout.findViewById(ViewIds.est_peratio);
                            estYieldView = (TransTextView) newLayout.findViewById(ViewIds.est_yield);
                            nbvView = (TransTextView) newLayout.findViewById(ViewIds.nbv);
                            dpsView = (TransTextView) newLayout.findViewById(ViewIds.dps);
                            adrCodeView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_adr_close));
                        }
                        fluctView = (TransTextView) newLayout.findViewById(ViewIds.fluc);
                        admissionView = (TransTextView) newLayout.findViewById(ViewIds.admission);
                        setAdmissionVisible(true);
                        yieldView = (TransTextView) newLayout.findViewById(ViewIds.yield);
                        mthHighView = (TransTextView) newLayout.findViewById(ViewIds.mthhigh);
                        mthLowView = (TransTextView) newLayout.findViewById(ViewIds.mthlow);
                        w52HighView = (TransTextView) newLayout.findViewById(ViewIds.w52high);
                        w52LowView = (TransTextView) newLayout.findViewById(ViewIds.w52low);
                        shortSellTxtView = (TransTextView) newLayout.findViewById(ViewIds.shortsell_txt);
                        shortSellView = (TransTextView) newLayout.findViewById(ViewIds.shortsell);
                        mktCapView = (TransTextView) newLayout.findViewById(ViewIds.mkt_cap);
                        days14RsiView = (TransTextView) newLayout.findViewById(ViewIds.days14_rsi);
                        shortSellRatioView = (TransTextView) newLayout.findViewById(ViewIds.shortsell_ratio);
                        sma10View = (TransTextView) newLayout.findViewById(ViewIds.day10_sma);
                        sma20View = (TransTextView) newLayout.findViewById(ViewIds.day20_sma);
                        sma50View = (TransTextView) newLayout.findViewById(ViewIds.day50_sma);
                        day250View = (TransTextView) newLayout.findViewById(ViewIds.day250_sma);
                    } else {
                        if (isWarrant) {
                            isRangeView = (TransTextView) newLayout.findViewById(ViewIds.isrange);
                            rangeView = (TransTextView) newLayout.findViewById(ViewIds.range);
                        }
                        expView = (TransTextView) newLayout.findViewById(ViewIds.exp);
                        premView = (TransTextView) newLayout.findViewById(ViewIds.prem);
                        wcR6TitleView = (TransTextView) newLayout.findViewById(ViewIds.wc_r6_t);
                        wcR6View = (TransTextView) newLayout.findViewById(ViewIds.wc_r6);
                        wcL7TitleView = (TransTextView) newLayout.findViewById(ViewIds.wc_l7_t);
                        wcL7View = (TransTextView) newLayout.findViewById(ViewIds.wc_l7);
                        wcR7TitleView = (TransTextView) newLayout.findViewById(ViewIds.wc_r7_t);
                        wcR7View = (TransTextView) newLayout.findViewById(ViewIds.wc_r7);
                        wcR8TitleView = (TransTextView) newLayout.findViewById(ViewIds.wc_r8_t);
                        wcR8View = (TransTextView) newLayout.findViewById(ViewIds.wc_r8);
                        outQtyView = (TransTextView) newLayout.findViewById(ViewIds.outqty);
                        outQty2View = (TransTextView) newLayout.findViewById(ViewIds.outqty2);
                        entitleView = (TransTextView) newLayout.findViewById(ViewIds.entitle);
                        trDaysView = (TransTextView) newLayout.findViewById(ViewIds.tr_days);
                        lastTransView = (TransTextView) newLayout.findViewById(ViewIds.last_tr);
                        expiryDayView = (TransTextView) newLayout.findViewById(ViewIds.expriy_day);
                        days9RsiView = (TransTextView) newLayout.findViewById(ViewIds.days9_rsi);
                        sma10View = (TransTextView) newLayout.findViewById(ViewIds.day10_sma);
                        sma20View = (TransTextView) newLayout.findViewById(ViewIds.day20_sma);
                        sma50View = (TransTextView) newLayout.findViewById(ViewIds.day50_sma);
                        setAdmissionVisible(false);
                    }

                    otherFieldLayout.removeAllViews();
                    otherFieldLayout.addView(newLayout);
                    // On the first insertion with QuoteHelper.hasLoaded false, the section starts
                    // collapsed and the icon turns at once, matching what the next animateExpand
                    // expects.
                    if (!QuoteHelper.hasLoaded && previousLayout == null) {
                        otherFieldLayout.setVisibility(View.GONE);
                        ViewCompat.animate(expandIcon).rotationBy(180.0F).setDuration(0L).start();
                    }
                }

                // With no related rows at all, the divider and every separator hide. Otherwise
                // each separator shows only when its row and at least one of the other rows it
                // checks are present, for example dtdc together with ADR shows dtdcSeparator.
                if (!hasAdr && !isAhStock && !hasDtdc && !hasDcm && !isFavourite && TextUtils.isEmpty(underlyingCode)) {
                    extraDividerView.setVisibility(View.GONE);
                    ahSeparator.setVisibility(View.GONE);
                    dtdcSeparator.setVisibility(View.GONE);
                    dcmSeparator.setVisibility(View.GONE);
                } else {
                    extraDividerView.setVisibility(View.VISIBLE);
                    ahSeparator.setVisibility((isAhStock && (hasDtdc || hasDcm || hasAdr || !TextUtils.isEmpty(underlyingCode))) ? View.VISIBLE : View.GONE);
                    dtdcSeparator.setVisibility((hasDtdc && (hasAdr || hasDcm || !TextUtils.isEmpty(underlyingCode))) ? View.VISIBLE : View.GONE);
                    dcmSeparator.setVisibility((hasDcm && (hasAdr || !TextUtils.isEmpty(underlyingCode))) ? View.VISIBLE : View.GONE);
                }
                // marketType 1 non-warrants and marketType 2 set titles for the shared wc views.
                // Warrant pages keep the titles of their own layout.
                if (QuoteTabFragment.marketType == 1) {
                    if (!isWarrant) {
                        wcR6TitleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_exercseprice));
                        wcL7TitleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_money));
                        wcR7TitleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_delta));
                        wcR8TitleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_egear));
                    }
                } else if (QuoteTabFragment.marketType == 2) {
                    wcR6TitleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_callprice));
                    wcL7TitleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice));
                    wcR7TitleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice2));
                    wcR8TitleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_gear));
                }
                // dataLoaded must be true before requestQuoteData, so that pushes answering these
                // requests reach the views.
                dataLoaded = true;
                requestQuoteData();
                break;
        }
    }

    /**
     * Fills the given QuoteInfo, or a new one for null, from the current texts and colors of the
     * header views, plus priceStyles, extraValues and the panel snapshots. It reads views, so it
     * reflects what applyUiFields and _refreshUI last wrote. index and size are both set to 8.
     */
    public QuoteInfo getQuoteInfo(QuoteInfo quoteInfo) {
        if (quoteInfo == null) quoteInfo = new QuoteInfo();
        quoteInfo.status = markView.getText();
        quoteInfo.time = nominalView.getText();
        quoteInfo.date = changeView.getText();
        quoteInfo.high = changePreView.getText();
        quoteInfo.low = highView.getText();
        quoteInfo.flag = highView.getTextColor();
        quoteInfo.open = lowView.getText();
        quoteInfo.count = lowView.getTextColor();
        quoteInfo.close = openView.getText();
        quoteInfo.prevClose = closeView.getText();
        quoteInfo.turnover = closeTextView.getText();
        quoteInfo.bid = bidView.getText();
        quoteInfo.ask = askView.getText();
        quoteInfo.index = 8;
        quoteInfo.size = 8;
        quoteInfo.values = priceStyles;
        quoteInfo.tags = extraValues;
        if (smallChart != null) quoteInfo.range = smallChart.getSnapshot();
        if (newsBar != null) {
            quoteInfo.extras = newsBar.getNewsMap();
        }
        return quoteInfo;
    }

    /* ^******************************************************************************^
     *  OVERRIDE
     * ^******************************************************************************^ */
    @Override
    public void handleQuoteStruct(QuoteItem quotes, HashMap map) {
        // Routes one pushed quote by code into the shared map. The current stock goes to
        // applyQuoteFields. The underlying code goes to one of two mappers chosen by
        // MarketDataCache.isUsStock, and the dtdc, dcm and aoi codes go to their own. Each match
        // sets isNeedRefresh. One code may match more than one check, and an empty code matches
        // none.
        String code = quotes.getCode();
        Map fields = quotes.getFields();

        if (!TextUtils.isEmpty(code) && code.equals(AppJumpUtil.getStockCode())) {
            isNeedRefresh = true;
            applyQuoteFields(fields, map);
            // When the small chart has a code and RefreshContentFragment.codeFieldMapping is
            // empty, that code and field I5 go through AppJumpUtil.mapCodeFields.
            if (smallChart != null && !TextUtils.isEmpty(smallChart.getChartCode()) && RefreshContentFragment.codeFieldMapping.isEmpty()) {
                ArrayList srcCodes = new ArrayList<>(1);
                ArrayList srcFields = new ArrayList<>(1);
                srcCodes.add(smallChart.getChartCode());
                srcFields.add("I5");
                AppJumpUtil.mapCodeFields(srcFields, false, srcCodes);
            }
        }

        if (!TextUtils.isEmpty(code) && code.equals(underlyingCode)) {
            isNeedRefresh = true;
            if (MarketDataCache.isUsStock(underlyingCode)) {
                mapUnderlyingFieldsPlain(fields, map);
            } else {
                mapUnderlyingFields(fields, map);
            }
        }

        if (!TextUtils.isEmpty(code) && code.equals(dtdcCode)) {
            isNeedRefresh = true;
            putDtdcFields(fields, map);
        }

        if (!TextUtils.isEmpty(code) && code.equals(dcmCode)) {
            isNeedRefresh = true;
            putDcmFields(fields, map);
        }

        if (!TextUtils.isEmpty(code) && code.equals(aoiCode)) {
            isNeedRefresh = true;
            putAoiTurnover(fields, map);
        }
    }

    /**
     * Passes the map to applyUiFields, which does nothing until dataLoaded is true.
     */
    @Override
    public void handleUI(HashMap map) {
        applyUiFields(map);
    }

    /**
     * Repaints the alert bar from the shared PriceAlertHelper.alertMap and passes isSuccess
     * through.
     */
    public void refreshPriceAlerts(boolean isSuccess) {
        if (priceAlertBar != null) priceAlertBar.showAlert(PriceAlertHelper.alertMap, isSuccess);
    }

    /**
     * Binds the pull layout into the inherited swipe. A pull sets isRefreshing and calls
     * refresh(). Pulling starts off, and message 10001 turns it on when it is offered.
     */
    @Override
    public void initPullToRefresh(View view) {
        swipe = (PullToRefreshLayout) view.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                refresh();
            }
        });
        swipe.setPullable(false);
    }

    /**
     * Inflates the page, the four field layouts and the cas and pos layouts without a parent, and
     * creates the panels before initViews, which reads casLayout, posLayout and layoutInflater.
     * The small chart uses field I5, with its last flag true when SettingHelper.updateType is 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_levy_main, null);
        // layouts that are added to otherFieldLayout
        etfLayout = inflater.inflate(LayoutRes.com_talrotia_quote_etf_field, null);
        stockFieldLayout = inflater.inflate(LayoutRes.com_talrotia_quote_stock_field, null);
        cbbcFieldLayout = inflater.inflate(LayoutRes.com_talrotia_quote_warrcbbc_field, null);
        inlineWarrantLayout = inflater.inflate(LayoutRes.com_talrotia_quote_inlinewarrant_field, null);
        casLayout = inflater.inflate(LayoutRes.com_talrotia_quote_cas, null);
        posLayout = inflater.inflate(LayoutRes.com_talrotia_quote_pos, null);
        priceAlertBar = new PriceAlertBar(rootView);
        capitalFlowPanel = new CapitalFlowPanel(rootView, this);
        brokerPanel = new BrokerPanel(inflater, rootView, this);
        southboundPanel = new SouthboundHoldingPanel(rootView);
        southboundPanel.setSectionVisible(true);
        smallChart = new QuoteSmallChartStruct((LayerChartView) rootView.findViewById(ViewIds.layer_chart), "I5",
                QuoteSmallChartStruct.SmallChartType.HK, SettingHelper.updateType == 1);
        initViews(rootView);
        return createView(rootView);
    }

    /**
     * Dismisses the popups held by the capital flow and broker panels when the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (capitalFlowPanel != null) {
            capitalFlowPanel.dismissPopup();
        }
        if (brokerPanel != null) {
            brokerPanel.dismissPopups();
        }
    }

    /**
     * The orientation listener is off while paused. onResume turns it back on only when isVisible
     * is true, and setUserVisibleHint also switches it.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppJumpUtil.getOrientationEventListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible) AppJumpUtil.getOrientationEventListener().enable();
    }

    /**
     * In manual mode the whole page request runs again. Otherwise, on a supported device, only the
     * underlying time data is requested, using the US-stock URL when MarketDataCache.isUsStock
     * matches.
     */
    @Override
    public void refresh() {
        if (SettingHelper.updateType == SettingHelper.HAND) {
            performRequest();
        } else if (LoginManager.isSupportedDevice()) {
            if (!TextUtils.isEmpty(underlyingCode) && MarketDataCache.isUsStock(underlyingCode)) {
                RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_us_stock_name), underlyingCode, mHandler, "", true);
            } else {
                RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey), underlyingCode, mHandler, "", true);
            }
        }
    }

    /**
     * Returns false when already at the top. Otherwise it starts a smooth scroll to the top and
     * returns true.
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
     * After the base removal, the main codes and fieldList go through sendQuoteLists, codes is
     * cleared and the small chart drops its own request. buildRequestFields fills codes again on
     * the next load.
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
     * Page setup runs later, in the 10001 case of _refreshUI, through mHandler.
     */
    @Override
    public void sendRequest() {
        mHandler.sendEmptyMessage(10001);
    }

    /**
     * Becoming visible turns on the orientation listener, logs the screen and posts 106 to refresh
     * the broker panel and the child. Hiding turns the listener off.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.getOrientationEventListener().enable();
            AppJumpUtil.logScreen("Quote_Quote");
            mHandler.sendEmptyMessage(106);
        } else {
            AppJumpUtil.getOrientationEventListener().disable();
        }
    }
}
