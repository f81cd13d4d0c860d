/*
 * Shows the quote detail page for one instrument (a stock, ETF, warrant, inline warrant or CBBC)
 * and keeps it current from pushed quote batches. A batch list reaches _refresh, which hands a
 * copy to a QuoteDataTask on AppJumpUtil.executor. The task keeps only items whose code matches
 * the current stock, its underlying, or its DTDC or DCM code, and turns their raw fields into
 * display strings through the fill methods. It posts the result to mHandler with what set to
 * refreshMsgId, the case in _refreshUI that calls updateQuote to write the strings into views.
 * Message 10001 has to come first for each instrument, because it picks the field layout, binds
 * its views, sets hasRange and starts requestAllData, and updateQuote drops every map while
 * hasRange is false. Cached fields such as prevClose, monthHigh, casFlag and the buy-3 prices are
 * written by the fill methods and read later by updateQuote, and message 101 clears them through
 * resetViews.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.ExpandCollapseAnimation;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.broker.BrokerPanel;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.broker.BrokerUtils;
import app.velbenix.VelbenixHoldingFragment2;
import app.chart5.InlineWarrantChart;
import app.marketdata.MarketDataCache;
import app.model.IntervalSeries;
import app.news.ListJsonParser;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.remoteconfig.RemoteConfig;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Relies on members it does not declare, so they come from RefreshContentFragment: mHandler,
 * swipe, child, isRefreshing, isVisible and code108. Work reaches this class in three ways.
 * _refresh receives batches. sendRequest queues 10001. setUserVisibleHint queues 106. Each handled
 * message is dispatched in _refreshUI by its what value.
 */
public class QuoteDetailFragment extends RefreshContentFragment {

    /**
     * What value for a message whose obj is the HashMap built by QuoteDataTask. It is also a case
     * label in _refreshUI, so it must not equal 10030, 10001, 106, 101 or 109, or that case would
     * swallow quote updates.
     */
    private final int refreshMsgId = 102;

    /**
     * Root view inflated in onCreateView. applyWarrantLayout looks up the admission row and the
     * odd-lot row in it rather than in a field layout.
     */
    private View rootView;

    /**
     * Status tags shown beside the price. resetViews hides them. updateQuote shows them again
     * through the tag helpers: suspend from field 286, VCM from 422, POS from 525, CAS from 435,
     * cornerstone from 546 and the reminder from 223.
     */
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
    private TransTextView holdingText;
    private TransTextView holdingValueText;
    private TransTextView turnoverText;
    private TransTextView volumeText;
    private TransTextView noOfTradesText;
    private TransTextView boardLotText;
    private TransTextView spreadText;
    private TransTextView admissionText;
    private TransTextView currencyText;
    /**
     * These views, and the valuation views below them, belong to the stock, ETF or warrant
     * layouts. Message 10001 rebinds only the views of the layout it attaches, so a view that the
     * current layout lacks keeps its old binding or stays null, and resetViews skips nulls.
     */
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
    /**
     * Rebound by the ETF layout and by both warrant/CBBC layouts in message 10001, so it points
     * into whichever of those layouts was attached last. Inline warrants write field 503 into it,
     * other warrants and CBBCs write field 79, and ETFs write field 421.
     */
    private TransTextView premText;
    private TransTextView mthHighText;
    private TransTextView mthLowText;
    private TransTextView w52HighText;
    private TransTextView w52LowText;
    private TransTextView mktCapText;
    private TransTextView shortSellText;
    private TransTextView shortSellNegText;

    private TransTextView lastTradeDateText;
    private TransTextView days14RsiText;
    private TransTextView shortSellRatioText;
    private TransTextView day250SmaText;
    private TransTextView dpsYieldText;
    private TransTextView shortSellTxt;
    private TransTextView highTextLabel;
    private TransTextView lowTextLabel;
    private TransTextView fluctuationText;
    private TransTextView oneShrText;
    /**
     * Label above the previous close. resetViews puts back the short close label. Message 10030
     * swaps in the IPO label while this short label is still showing and an offer price exists.
     */
    private TransTextView closeText2;
    private TransTextView expPriceText;
    private TransTextView wcR6TitleText;
    private TransTextView wcR6Text;
    private TransTextView wcL7TitleText;
    private TransTextView wcL7Text;
    private TransTextView wcR7TitleText;
    private TransTextView wcR7Text;
    private TransTextView wcR8TitleText;
    private TransTextView wcR8Text;
    private TransTextView outQtyText;
    private TransTextView outQty2Text;
    private TransTextView entitleRatio;
    private TransTextView trDaysText;
    private TransTextView expiryDayText;
    private TransTextView days9RsiText;
    /**
     * Whichever of wcL7Text and wcR7Text is painted red as the lower buy-3 price, or null when
     * neither is. resetViews restores its colour to dataColor before clearing the reference, so a
     * highlight never outlives the instrument.
     */
    private TransTextView highlightedBuy3Text;
    /**
     * Bound only when the inline warrant layout is attached, and written only in the inline
     * warrant branch of updateQuote from fields 504 and 505.
     */
    private TransTextView isRangeText;
    private TransTextView rangeText;
    private TransTextView timeText;
    private TransTextView recTimeHintText;
    private TransTextView tipsHkexText;
    private TransTextView tipsPreText;
    private TransTextView dividendNoDataText;

    /**
     * Extra bid and ask labels that initViews makes visible and sizes at 15 scaled units.
     * buildSnapshot copies their visibility.
     */
    private TransTextView dlBidText;
    private TransTextView dlAskText;

    /**
     * Rows of the CAS panel. They are looked up in casView, which moves in and out of topLayout as
     * casFlag changes.
     */
    private TransTextView casRefPriceText;
    private TransTextView casLimitPriceText;
    private TransTextView casImbalInfoText;
    private TransTextView casImbalAmountText;

    /**
     * Rows of the POS panel inside posView. The limit row and the bid/ask row are two alternative
     * layouts, and updateQuote shows one of them depending on which buy/sell volumes are present.
     */
    private TransTextView posRefPriceText;
    private TransTextView posLimitPriceText;
    private TransTextView posImbalInfoText;
    private TransTextView posImbalAmountText;
    private TransTextView posLimitPriceBidText;
    private TransTextView posLimitPriceAskText;

    /**
     * Code, nominal, change, premium and name views of the related rows, collected in initViews.
     * They share one uniform auto-size setting, and resetViews blanks them together.
     */
    private TextView[] allNominalTexts;
    private TextView underlyCodeText, underlyNameText, underlyNominalText, underlyChgText, underlyDlMarkText;
    private TextView adrCodeText, dcmCodeText, dtdcCodeText;
    private TextView dtdcNominalText, dcmNominalText, adrNominalText;
    private TextView dcmChgText, adrChgText, dtdcChgText;
    private TextView dtdcPremText, dcmPremText;
    private TextView dtdcPremTypeText, dcmPremTypeText, dtdcDlMarkText, dcmDlMarkText, dtdcCurrencyText, dcmCurrencyText;
    private TextView underlyAssetNameText;

    private ImageView changeArrow, underlyArrow, dtdcArrow, dcmArrow, adrArrow, dividendArrow;
    /**
     * Arrow on the expand row. animateExpand turns it 180 degrees per toggle. Message 10001 turns
     * it instantly when the field layout starts collapsed.
     */
    private ImageView expandArrow;

    /**
     * adLayout stays null unless setupBannerAd finds ads enabled, and loadAd returns early in that
     * case. monthHighLayout and topLayout are emptied by resetViews and refilled by updateQuote.
     */
    private LinearLayout monthHighLayout, onHandLayout, timeLayout, adLayout;
    private LinearLayout topLayout, bottomLayout;
    /**
     * Short-sell popup returned by QuoteHelper.toggleShortSellPopup. It is kept here so
     * onDestroyView can dismiss it if it is still showing.
     */
    private PopupWindow popupWindow;

    /**
     * casFlag comes from field 435 and persists across batches, so the CAS fields are read even
     * when a batch lacks 435. underlyingCode is set by message 10001 only for non-stock markets
     * and is null for stocks.
     */
    private String casFlag, underlyingCode;
    /**
     * Last formatted values of fields 426 and 425. updateQuote shows both as a pair whenever
     * either one arrives, so the missing half comes from an earlier batch.
     */
    private String casIndicativeVolume, casIndicativePrice;

    private LinearLayout brokerMainLayout;
    private View brokerLevyAdMain;

    /**
     * Holds field 217 cached by fillQuoteData. updateQuote passes it to QuoteHelper.resolveIpoDate
     * together with field 223.
     */
    String marketFlags;
    /**
     * Formatted values cached between batches. The 52-week and month values feed the high/low
     * colouring and the high/low bar. The close values are the fall-back text when a later nominal
     * arrives empty.
     */
    String monthHigh, monthLow, week52High, week52Low, prevClose, dtdcClose, underlyClose, dcmClose;

    /**
     * Percentage suffixes from fields 502 and 500 (inline warrants). They are appended to the put
     * and call buy-3 prices in wcR7Text and wcL7Text.
     */
    private String wcR6Value, wcL7Value;
    /**
     * Field 525, cached. updateQuote shows the POS panel when it equals "1", or when it is blank
     * after a status arrived and VCM is inactive.
     */
    private String posFlag;
    /**
     * Formatted fields 528, 527, 530 and 529, cached across batches. When callSellVol and
     * putBuyVol are both empty the POS panel uses its limit layout, otherwise its bid/ask layout.
     */
    private String callBuyVol;
    private String callSellVol;
    private String putBuyVol;
    private String putSellVol;
    /**
     * Latest formatted fields 427 and 428. bindImbalance uses them when called without explicit
     * side and amount.
     */
    private String imbalanceSide;
    private String imbalanceVolume;

    /**
     * Both come from theme attributes in initViews, with black as the fall-back. dataColor is the
     * resting colour of values, and normalColor is the resting colour of the high/low labels.
     */
    private int dataColor, normalColor;

    private LinearLayout adrLayout, underlyLayout, dtdcLayout, dcmLayout, underlyAssetLayout;
    private LinearLayout dividendMainLayout, dividendLayout, expandLayout, otherFieldLayout;
    private LinearLayout dtdcPremLayout, dcmPremLayout;
    private LinearLayout bidLayout, askLayout;

    /**
     * Created in loadAd. It is attached to adLayout only once onAdLoaded fires, which replaces
     * anything shown there.
     */
    private AdManagerAdView adView;
    /**
     * Sub-panels created in onCreateView and initViews. resetViews clears them, requestAllData
     * asks each for data, and fillQuoteData and updateQuote hand some of them the raw and filled
     * field maps.
     */
    private CapFlowTrendView quoteFieldHelper;
    private BrokerPanel brokerView;
    private SouthboundHoldingPanel marketDepth;
    private CapitalFlowPanel warrantHelper;
    private Top5Panel scrollView;
    private QuoteSmallChartStruct smallChart;
    private QuoteNewsBar2 quoteNews;
    private InlineWarrantChart inlineChart;
    /**
     * Raw dividend rows. requestDividend replaces this list with the third part of the parsed
     * response.
     */
    private ArrayList dividends = new ArrayList();
    /**
     * True while the scroll view sits at offset 0. initViews publishes each change on the
     * "quote_panel_change" bus channel. resetViews sets it back without publishing.
     */
    public boolean panelAtTop = true;

    /**
     * The four field layouts and casView and posView are inflated once in onCreateView and reused.
     * Message 10001 moves one field layout into otherFieldLayout, and updateQuote moves casView
     * and posView in and out of topLayout.
     */
    private View extraDivider, etfField, stockField, warrCbbcField, inlineWarrantField, casView, posView, inlineChartView;
    private View ahSeparator, dtdcSeparator, dcmSeparator;
    private View posLimitLayout, posBidAskLayout;
    /**
     * Gates the dividend click. It is set when requestDividend finds rows and cleared by
     * resetViews.
     */
    private boolean hasDividend = false;
    private boolean dividendShown;
    private boolean isInlineWarrant = false;
    private boolean isEtfStock = false;
    /**
     * False until the first message 10001. updateQuote returns at once while it is false, so
     * pushes that come before the layout is chosen are discarded rather than written into unbound
     * views.
     */
    private boolean hasRange = false;
    private boolean hasUnderlyAsset = false;
    private boolean hasDtdc = false;
    private boolean hasAdr = false;
    private boolean hasDcm = false;

    /**
     * Market code picked for "HK" from the time callback. It is shown after the realtime or
     * delayed prefix and copied into the snapshot.
     */
    private String marketTime;
    private String dataUrl = "";

    /**
     * Codes from MarketDataCache.getProsticksCode and getSourceName, set in message 10001 for
     * stocks. A null code means that row is absent.
     */
    private String dtdcCode, dcmCode;
    /**
     * Unformatted short-sell fields 78, 420 and 419, kept for QuoteHelper.highlightActiveVolume
     * when field 227 arrives.
     */
    private String shortSellQty, shortSellValue, shortSellRatioValue;
    /**
     * Localized name built from fields 245 to 247 of the underlying-asset response. Message 109
     * shows it.
     */
    private String assetName;

    /**
     * Tags collected for buildSnapshot. Message 10001 replaces it with a new map before it sets
     * hasRange, so updateQuote never writes into a null map.
     */
    private Map quoteMap;

    private boolean adVisible;

    private MyScrollView scrollViewMain;

    /**
     * Last change style from AppJumpUtil.getChangeStyle: index 0 is the text colour as an Integer,
     * index 1 the arrow Drawable and index 2 the arrow visibility. The IPO path replaces it, and
     * message 10001 clears it.
     */
    private Object[] colorInfo;
    /**
     * Field 85 with a trailing space when not empty. For example "HKD" becomes "HKD ", so the ETF
     * dividend text reads "HKD 1.23" with no extra join.
     */
    private String currency = "";
    /**
     * Long value of field 84. updateQuote multiplies the nominal price by it to fill
     * admissionText.
     */
    private long lastUpdateTime;

    /**
     * Runs one expand or collapse of otherFieldLayout together with a 180-degree turn of the
     * arrow, both lasting 400 ms. The expandAnimating guard makes taps during an animation do
     * nothing. Only the arrow animation's end callback clears the guard.
     */
    private void animateExpand(int arrow) {
        if (!expandAnimating) {
            expandAnimating = true;
            Animation a = new ExpandCollapseAnimation(otherFieldLayout, arrow);
            a.setDuration(400);
            otherFieldLayout.startAnimation(a);
            ViewCompat.animate(expandArrow).rotationBy(180).setDuration(400).setListener(new ViewPropertyAnimatorListener() {
                @Override public void onAnimationStart(View view) {

                }

                @Override public void onAnimationEnd(View view) {
                    expandAnimating = false;
                    // Flipped only after the rotation ends, so the click handler's next choice (1
                    // when hasLoaded, else 0) matches the state the layout has just reached. The
                    // setting is saved in the same step.
                    QuoteHelper.hasLoaded = !QuoteHelper.hasLoaded;
                    SettingHelper.changeQuoteHideExpand();
                }

                @Override public void onAnimationCancel(View view) {

                }
            }).start();
        }
    }

    public QuoteDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Set from field 422 in fillQuoteData. When posFlag is blank it stops a POS status alone from
     * opening the POS panel.
     */
    private boolean vcmActive = false;

    /**
     * Field 210 with a trailing space when it is not empty. It is prefixed to the book value and
     * dividend texts, so an empty prefix adds nothing.
     */
    private String lastTradingPrefix = "";
    /**
     * Set once any field 525 arrives and kept until resetViews. With a blank posFlag it still lets
     * the POS panel open while VCM is inactive.
     */
    private boolean hasPosStatus = false;

    /**
     * Call and put buy-3 prices, -1 while unknown.
     */
    private double callBuy3Price = -1, putBuy3Price = -1;

    /**
     * Shows the imbalance side and amount; without arguments the last pushed side and volume are used.
     */
    private void bindImbalance(TransTextView tv1, TransTextView tv2, String... info) {
        // Starts from the cached side and volume, with null turned into an empty string so the
        // equals checks below never see null.
        String flag = imbalanceSide != null ? imbalanceSide : "";
        String changePrice = imbalanceVolume != null ? imbalanceVolume : "";
        boolean error = true;
        // The first vararg replaces the side and the second replaces the amount, and a null entry
        // becomes empty. Passing ("", "") therefore blanks the side and shows "- -", whatever is
        // cached.
        if (info != null && info.length > 0) {
            flag = info[0];
            if (flag == null) {
                flag = "";
            }
            if (info.length > 1) {
                changePrice = info[1];
                if (changePrice == null) {
                    changePrice = "";
                }
            }
        }
        // Only N, B and S are recognised. Any other flag, empty included, blanks the side text and
        // leaves error true, which forces "- -" even when an amount is present. For example ("B",
        // "1.20M") shows the buy text and 1.20M, while ("X", "1.20M") shows nothing and "- -".
        if ("N".equals(flag)) {
            tv1.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_n));
            error = false;
        } else if ("B".equals(flag)) {
            tv1.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_b));
            error = false;
        } else if ("S".equals(flag)) {
            tv1.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_s));
            error = false;
        } else {
            tv1.setText("");
        }
        // The colour is chosen from the raw flag by QuoteHelper.getBuySellColor and applied to
        // both views, so side and amount always share a colour.
        int color = QuoteHelper.getBuySellColor(flag);
        tv1.setTextColor(color);
        tv2.setTextColor(color);
        if (!TextUtils.isEmpty(changePrice) && !error) {
            tv2.setText(changePrice);
        } else {
            tv2.setText("- -");
        }
    }

    /**
     * Clears every per-instrument cache and view so values from the previous code cannot show on
     * the next one. Message 101 calls it before scrolling to the top. Any exception is printed and
     * ends the reset at that point, so later steps are skipped.
     */
    private void resetViews() {
        try {
            if (closeText2 != null) {
                closeText2.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short));
            }
            if (tipsPreText != null && tipsPreText.getVisibility() == View.VISIBLE) {
                tipsPreText.setVisibility(View.GONE);
            }

            if (smallChart != null) {
                smallChart.clear();
            }
            // Cached closes, flags and suffixes are emptied first, so nominal fall-backs and IPO
            // date resolution start clean for the next push.
            dcmClose = "";
            marketFlags = "";
            underlyClose = "";
            dtdcClose = "";
            prevClose = "";
            wcR6Value = "";
            wcL7Value = "";
            // -1 marks both buy-3 prices unknown, so no side is highlighted until both arrive
            // again.
            putBuy3Price = -1;
            callBuy3Price = -1;
            hasDividend = false;

            // Arrows, tags, the high/low bar, the time row, the underlying row and the holdings
            // row are hidden. Later pushes or requests reveal only what the new instrument has.
            View[] hiddenViews = {changeArrow, underlyArrow, dtdcArrow, dcmArrow, adrArrow, suspendText, vcmText, posText, casText,
                    cornerstoneText, reminderText, monthHighLayout, timeLayout, recTimeHintText, underlyLayout, onHandLayout};
            for (View hidden : hiddenViews) {
                if (hidden != null) {
                    hidden.setVisibility(View.GONE);
                }
            }
            if (inlineChart != null) {
                inlineChart.reset();
            }

            // Many of these views belong to one field layout only and may still be null, hence the
            // null check for each.
            TransTextView[] textViews = {suspendText, cornerstoneText, reminderText, nominalText, changeText, changePreText,
                    highText, lowText, openText, closeText, bidText, askText, holdingText, holdingValueText, turnoverText,
                    volumeText, noOfTradesText, boardLotText, spreadText, admissionText, currencyText, peRatioText,
                    yieldText, estPeRatioText, estYieldText, nbvText, dpsText, dpsYieldText, navText, premText,
                    mthHighText, mthLowText, w52HighText, w52LowText, fluctuationText, oneShrText, mktCapText,
                    shortSellText, shortSellNegText, lastTradeDateText, expPriceText, wcR6Text, wcL7Text, wcR7Text,
                    wcR8Text, outQtyText, outQty2Text, entitleRatio, trDaysText, timeText, day10SmaText, day20SmaText,
                    day50SmaText, days14RsiText, shortSellRatioText, isRangeText, rangeText, day250SmaText,
                    expiryDayText, days9RsiText, shortSellTxt, casRefPriceText, casLimitPriceText, casImbalInfoText,
                    casImbalAmountText, posRefPriceText, posLimitPriceText, posImbalInfoText, posImbalAmountText,
                    posLimitPriceBidText, posLimitPriceAskText};
            for (TransTextView textView : textViews) {
                if (textView != null) {
                    textView.setText("");
                }
            }

            for (TextView nominal : allNominalTexts) {
                if (nominal != null) {
                    nominal.setText("");
                }
            }
            if (dtdcCurrencyText != null) {
                dtdcCurrencyText.setText("");
            }
            if (dcmCurrencyText != null) {
                dcmCurrencyText.setText("");
            }
            // updateQuote recolours the nominal from the change sign, so it is set back to the
            // resting colour here.
            nominalText.setTextColor(dataColor);
            // Emptying topLayout also detaches casView, posView and the VCM blocks. Their
            // getParent() then returns null, which makes updateQuote attach them again when their
            // flags reappear.
            LinearLayout[] layouts = {monthHighLayout, topLayout, bottomLayout};
            for (ViewGroup layout : layouts) {
                if (layout != null) {
                    layout.removeAllViews();
                }
            }
            // The highlighted buy-3 view gets its normal colour back before the reference is
            // dropped. Otherwise the red would stay on a view that no code path later repaints.
            if (highlightedBuy3Text != null) {
                highlightedBuy3Text.setTextColor(dataColor);
                highlightedBuy3Text = null;
            }
            casFlag = null;
            posFlag = null;
            hasPosStatus = false;
            vcmActive = false;
            // applyHighLowColor may recolour these labels when a new high or low is set, so they
            // get their default text and colour again.
            AppJumpUtil.setTextWithColor(highTextLabel, StringRes2.com_talrotia_fid_high_short, normalColor);
            AppJumpUtil.setTextWithColor(lowTextLabel, StringRes2.com_talrotia_fid_low_short, normalColor);
            panelAtTop = true;
            // The IPO path of message 10030 can hide the change texts and the close label, so they
            // are made visible again for the next code.
            changeText.setVisibility(View.VISIBLE);
            changePreText.setVisibility(View.VISIBLE);
            closeText2.setVisibility(View.VISIBLE);
            if (warrantHelper != null) {
                warrantHelper.reset();
            }
            if (quoteFieldHelper != null) {
                quoteFieldHelper.reset();
            }
            if (brokerView != null) {
                brokerView.clearData();
            }
            if (marketDepth != null) {
                marketDepth.clearData();
            }
            if (scrollView != null) {
                scrollView.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request set for the instrument chosen in message 10001. It reads isEtfStock,
     * isInlineWarrant, hasDtdc, hasDcm and underlyingCode, so it must run after they are set, and
     * message 10001 calls it as its last step. Market type 0 picks the ETF or stock URL, 1 the
     * inline or plain warrant URL, and any other value the CBBC URL.
     */
    private void requestAllData() {
        LogUtil.e("Robin", "getAllData");

        // Selects contentKey or contentDlKey for the quote URL, and the realtime or 15-minute tip
        // prefix for the time row.
        boolean isStatus2 = LoginState.isStatusTwo();
        int marketType = QuoteTabFragment.marketType;
        if (marketType == 0) {
            dataUrl = AppJumpUtil.getResString(isEtfStock ? StringRes2.com_talrotia_quote_etf_url : StringRes2.com_talrotia_quote_stock_url, isStatus2 ? RequestCommand.contentKey : RequestCommand.contentDlKey);
        } else if (marketType == 1) {
            dataUrl = AppJumpUtil.getResString(isInlineWarrant ? StringRes2.com_talrotia_quote_inlinewarr_url : StringRes2.com_talrotia_quote_warr_url, isStatus2 ? RequestCommand.contentKey : RequestCommand.contentDlKey);
        } else {
            dataUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_cbbc_url, isStatus2 ? RequestCommand.contentKey : RequestCommand.contentDlKey);
        }
        RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
            @Override
            public void onTimeUpdate() {
            }

            @Override
            public void onCodesUpdate(String[] responseCodes) {
                // The time row stays hidden from initViews until the first code update. It then
                // shows the prefix joined to the "HK" code picked from the response.
                timeLayout.setVisibility(View.VISIBLE);
                String timePrefix = isStatus2 ? AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime) : AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                marketTime = QuoteHelper.pickMarketCode(responseCodes, "HK");
                timeText.setText(timePrefix + marketTime);
            }
        }, dataUrl, AppJumpUtil.getStockCode(), "");

        // Bid and ask data always use the delayed content key, whatever the login status.
        RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_bidask_url, RequestCommand.contentDlKey), AppJumpUtil.getStockCode(), mHandler, "", true);

        // Stocks request their DTDC and DCM rows, both through the DTDC URL. Other markets request
        // the underlying, and a US underlying goes through its own resource string instead of the
        // underlying URL.
        if (QuoteTabFragment.marketType == 0) {
            if (hasDtdc) {
                RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dtdc_url, RequestCommand.contentDlKey), dtdcCode, mHandler, "", true);
            }
            if (hasDcm) {
                RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dtdc_url, RequestCommand.contentDlKey), dcmCode, mHandler, "", true);
            }
        } else {
            if (!TextUtils.isEmpty(underlyingCode)) {
                if (MarketDataCache.isUsStock(underlyingCode)){
                    RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_us_stock_name), underlyingCode, mHandler, "", true);
                }else {
                    RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentDlKey), underlyingCode, mHandler, "", true);
                }
            }
        }

        if (QuoteTabFragment.marketType == 0) {
            requestDividend();
        }
        if (isEtfStock) {
            requestUnderlyingAsset();
        }
        if (quoteNews != null) {
            quoteNews.requestNews();
        }
        if (smallChart != null) {
            smallChart.requestChart(AppJumpUtil.getStockCode(), System.currentTimeMillis());

        }
        // The outer post queues the work behind the current layout pass. The inner one waits
        // another 1000 ms, checks the panel is still there, and refreshes brokers only if
        // BrokerUtils.isViewVisible reports the panel on screen.
        if (brokerView != null && brokerView.panelLayout != null) {
            brokerView.panelLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (brokerView != null && brokerView.panelLayout != null) {
                        brokerView.panelLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (BrokerUtils.isViewVisible(AppJumpUtil.currentActivity, brokerView.panelLayout)) {
                                    brokerView.refreshAll();
                                }
                            }
                        }, 1000);
                    }
                }
            });
        }
        if (marketDepth != null) {
            marketDepth.requestLatestHolding(AppJumpUtil.getStockCode());
        }
        if (warrantHelper != null) {
            warrantHelper.requestData();
        }
        if (quoteFieldHelper != null) {
            quoteFieldHelper.load(AppJumpUtil.getStockCode(), 1);
        }
        if (scrollView != null) {
            scrollView.requestData();
        }
    }


    /**
     * Fetches the dividend list for the current code, with the app language appended as a lang
     * parameter. The response is parsed by ListJsonParser.parseLocalizedResult. Errors go to
     * AppJumpUtil.RefreshErrorListener and leave the dividend views as they are.
     */
    private void requestDividend() {
        String param = "";
        String language = SettingHelper.getLang();
        String dividendUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_personal);
        param = AppJumpUtil.getStockCode();
        String url = dividendUrl + param + "&lang=" + language;

        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ListJsonParser listJsonParser = new ListJsonParser();
                ArrayList list = listJsonParser.parseLocalizedResult(s);
                // The old list object is emptied first, and then the field points at the third
                // part of the result. For example, a three-part result whose third part holds two
                // entries gives two rows, while a two-part result leaves the emptied list and the
                // no-data text.
                dividends.clear();
                if (list.size() >= 3) {
                    dividends = (ArrayList) list.get(2);
                }
                if (dividends.size() != 0) {//make dividend appear
                    hasDividend = true;
                    dividendNoDataText.setVisibility(View.GONE);
                    dividendArrow.setVisibility(View.VISIBLE);
                    dividendLayout.setVisibility(View.VISIBLE);
                    QuoteHelper.fillDividendRows(dividendLayout, dividends);
                } else {
                    hasDividend = false;
                    dividendNoDataText.setVisibility(View.VISIBLE);
                    dividendArrow.setVisibility(View.GONE);
                    dividendLayout.setVisibility(View.GONE);
                }

            }
        }, new AppJumpUtil.RefreshErrorListener(), url, null);

    }

    /**
     * Fetches the ETF's underlying asset and builds its name. Index 2 of the response is a CSV of
     * keys and index 3 a CSV of values, and they are zipped into a map that skips empty values.
     * For example keys "245,246,247" with values "A,,C" give {245=A, 247=C}. The response needs at
     * least four entries, and unequal CSV lengths drop it silently.
     */
    private void requestUnderlyingAsset() {
        String param = "";
        String underlyingAssetUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_underlying_asset_url);
        param = AppJumpUtil.getStockCode();
        String url = underlyingAssetUrl + param;
        RequestCommand.requestWithData(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> s) {
                if (s != null && s.size() > 3) {
                    try {
                        String[] codes = StringUtil.splitCsv(s.get(2));
                        String[] values = StringUtil.splitCsv(s.get(3));
                        Map map = new HashMap();
                        if (codes.length != values.length) return;
                        for (int i = 0; i < values.length; i++) {
                            if (!TextUtils.isEmpty(values[i])) {
                                map.put(codes[i], values[i]);
                            }
                        }

                        // Message 109 shows or hides the asset row from this name. An empty result
                        // hides it.
                        assetName = AppJumpUtil.pickLocalizedText(map.get("245"), map.get("246"), map.get("247"));
                        mHandler.sendEmptyMessage(109);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new AppJumpUtil.RefreshErrorListener(), url, null);
    }

    /**
     * Ads are turned on only when the chart mode is 2, AppJumpUtil.appsFlyerEnabled is false and
     * the remote switch is on. Otherwise adLayout stays null and the split line stays as laid out.
     */
    private void setupBannerAd(View v) {
        adVisible = LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled
                && RemoteConfig.isQuoteInstantQuoteBannerAdsSwitch();
        if (!adVisible) return;
        adLayout = v.findViewById(ViewIds.banner_ad);
        v.findViewById(ViewIds.ad_split_line).setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.VISIBLE);
    }


    private boolean expandAnimating;

    /**
     * Shows either the odd-lot row (stock) or the admission row (warrant/CBBC). The warrant case
     * binds admissionText to the root row. The stock case leaves admissionText as message 10001
     * bound it from the stock or ETF layout.
     */
    private void applyWarrantLayout(boolean isStock) {
        rootView.findViewById(ViewIds.warrcbbc_admission_t).setVisibility(isStock ? View.GONE : View.VISIBLE);
        rootView.findViewById(ViewIds.warrcbbc_admission).setVisibility(isStock ? View.GONE : View.VISIBLE);
        rootView.findViewById(ViewIds.stock_one_shr_layout).setVisibility(isStock ? View.VISIBLE : View.GONE);
        if (isStock) {
            oneShrText = rootView.findViewById(ViewIds.one_shr);
            QuoteHelper.setupOddLotEntry(this, rootView);
        } else {
            admissionText = rootView.findViewById(ViewIds.warrcbbc_admission);
        }

    }

    /**
     * Binds the fixed parts of the page once per view: colours, the scroll and swipe listeners,
     * price rows, the related-data stub, the CAS/POS children, tips, the dividend row, the charts,
     * news, the top-5 panel and the banner ad. casView and posView must already be inflated,
     * because their children are looked up here, so onCreateView inflates them before calling this
     * method.
     */
    private void initViews(View v) {
        // Two theme attributes are read into normalColor and dataColor, and the TypedArray is
        // recycled straight after.
        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data});
        normalColor = typedArray.getColor(0, Color.BLACK);
        dataColor = typedArray.getColor(1, Color.BLACK);
        typedArray.recycle();
        quoteFieldHelper = new CapFlowTrendView(v, true);
        code108 = new String[]{"9", "5", "19", "40", "92", "104", "velbenix_participant_codes"};
        scrollViewMain = v.findViewById(ViewIds.scrollView);
        // Publishes only on transitions: offset 0 while panelAtTop is false sets it true, and any
        // positive offset while it is true sets it false. Scrolling between positive offsets posts
        // nothing.
        scrollViewMain.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if((scrollY == 0 && !panelAtTop)) {
                    panelAtTop = true;
                    LiveDataBus.getInstance().with("quote_panel_change").setValue(panelAtTop);

                } else if(scrollY > 0 && panelAtTop){
                    panelAtTop = false;
                    LiveDataBus.getInstance().with("quote_panel_change").setValue(panelAtTop);
                }
            }
        });

        // Scroll start pauses the broker refresh and the holdings animation, and scroll stop
        // resumes them (see onScrollStarted and onScrollStopped).
        scrollViewMain.setOnScrollStatusListener(new MyScrollView.OnScrollStatusListener() {
            @Override
            public void onScrollStart() {
                QuoteDetailFragment.this.onScrollStarted();
            }

            @Override
            public void onScrollStop() {
                QuoteDetailFragment.this.onScrollStopped();
            }
        });

        swipe = v.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag lets the refreshMsgId case finish the pull indicator once new data
                // lands. The refresh itself goes through the current fragment.
                QuoteDetailFragment.this.isRefreshing = true;
                AppJumpUtil.currentFragment.refresh();
            }
        });
        scrollViewMain.setSwipe(swipe);

        suspendText = v.findViewById(ViewIds.suspend);
        vcmText = v.findViewById(ViewIds.vcm);
        posText = v.findViewById(ViewIds.pos);
        casText = v.findViewById(ViewIds.cas);
        cornerstoneText = v.findViewById(ViewIds.cornerstone);
        reminderText = v.findViewById(ViewIds.reminder);
        currencyText = v.findViewById(ViewIds.mark_t);
        monthHighLayout = v.findViewById(ViewIds.month_high);
        nominalText = v.findViewById(ViewIds.nominal);
        changeText = v.findViewById(ViewIds.change);
        changePreText = v.findViewById(ViewIds.changepre);
        changeArrow = v.findViewById(ViewIds.arrow);
        highText = v.findViewById(ViewIds.high);
        lowText = v.findViewById(ViewIds.low);
        openText = v.findViewById(ViewIds.open);
        closeText = v.findViewById(ViewIds.close);
        closeText2 = v.findViewById(ViewIds.close_text);
        bidText = v.findViewById(ViewIds.bid);
        askText = v.findViewById(ViewIds.ask);
        dlBidText = v.findViewById(ViewIds.dl_bid_text);
        dlAskText = v.findViewById(ViewIds.dl_ask_text);

        // The delayed bid and ask labels are shown at 15 scaled units, and the bid and ask values
        // at 18.
        dlBidText.setVisibility(View.VISIBLE);
        dlAskText.setVisibility(View.VISIBLE);
        AppJumpUtil.setScaledTextSize(dlBidText, 15);
        AppJumpUtil.setScaledTextSize(dlAskText, 15);
        AppJumpUtil.setScaledTextSize(bidText, 18);
        AppJumpUtil.setScaledTextSize(askText, 18);

        // Trade buttons are set up twice, once for the bid/ask row and once, with an extra 0
        // argument, for the external container.
        QuoteHelper.setupBocTradeButtons(this, v.findViewById(ViewIds.bid_ask_ll));

        QuoteHelper.setupBocTradeButtons(this, v.findViewById(ViewIds.boc_external), 0);
        highTextLabel = v.findViewById(ViewIds.high_text);
        lowTextLabel = v.findViewById(ViewIds.low_text);
        onHandLayout = v.findViewById(ViewIds.onHand_ll);
        holdingText = v.findViewById(ViewIds.holding);
        holdingValueText = v.findViewById(ViewIds.holding_value);
        turnoverText = v.findViewById(ViewIds.turnover);
        volumeText = v.findViewById(ViewIds.volume);
        noOfTradesText = v.findViewById(ViewIds.noOfTr);
        boardLotText = v.findViewById(ViewIds.boardlot);
        spreadText = v.findViewById(ViewIds.spread);
        otherFieldLayout = v.findViewById(ViewIds.other_field);
        expandArrow = v.findViewById(ViewIds.expand);
        // The arrow is 26 by 16 units with a padding of 3 dp times the scale factor, truncated to
        // int. For example, density 2 and scale 1.5 give 9 px on each side.
        AppJumpUtil.setViewSize(expandArrow, 26, 16);
        int paddingHeight = (int) (AppJumpUtil.density * 3f * AppJumpUtil.getScaleFactor());
        expandArrow.setPadding(paddingHeight, paddingHeight, paddingHeight, paddingHeight);
        expandLayout = v.findViewById(ViewIds.expand_ll);
        expandLayout.setOnClickListener(v1 -> {

            AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickHideExpand");

            // 1 is passed while QuoteHelper.hasLoaded is true and 0 otherwise. The flag flips when
            // the arrow animation ends.
            animateExpand(QuoteHelper.hasLoaded ? 1 : 0);
        });
        bottomLayout = v.findViewById(ViewIds.bottom_ll);
        // related data layout: AH, ADR, DTDC, DCM and underlying
        ViewStub bottomStubHolder = v.findViewById(ViewIds.related_stub);
        // inflate() replaces the stub in the hierarchy, so the related-row views are looked up
        // through bottomView. The stub can be inflated only once per root view.
        View bottomView = bottomStubHolder.inflate();
        extraDivider = bottomView.findViewById(ViewIds.extra_divider);
        ahSeparator = bottomView.findViewById(ViewIds.ah_separator);
        dtdcSeparator = bottomView.findViewById(ViewIds.dtdc_separator);
        dcmSeparator = bottomView.findViewById(ViewIds.dcm_separator);
        dtdcLayout = bottomView.findViewById(ViewIds.dtdc_ll);
        dcmLayout = bottomView.findViewById(ViewIds.dcm_ll);
        adrLayout = bottomView.findViewById(ViewIds.adr_ll);
        underlyLayout = bottomView.findViewById(ViewIds.underly_ll);
        underlyAssetLayout = bottomView.findViewById(ViewIds.underly_asset_ll);
        underlyAssetNameText = bottomView.findViewById(ViewIds.underly_asset_name);

        if (AppJumpUtil.isAhPremiumEnabled()) {
            // The AH premium fragment becomes child. _refresh passes batches to it, and message
            // 106 asks it to request again.
            AhPremiumFragment ahFragment = new AhPremiumFragment();
            child = ahFragment;
            AppJumpUtil.replaceChildFragment(QuoteDetailFragment.this, ViewIds.ah_ly, ahFragment);
        }

        adrCodeText = bottomView.findViewById(ViewIds.adr_code);
        // Auto-size shrinks the text uniformly between 1 and 16 dip, in 1 dip steps, to fit the
        // view.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(adrCodeText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(adrCodeText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        adrNominalText = bottomView.findViewById(ViewIds.adr_nominal);
        adrArrow = bottomView.findViewById(ViewIds.adr_img);
        adrChgText = bottomView.findViewById(ViewIds.adr_chg);
        dtdcCodeText = bottomView.findViewById(ViewIds.dtdc_code);
        dtdcCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickUnderlying");
                // The DTDC code opens that code's quote through the current fragment. dtdcCode is
                // read at click time, so it follows the latest message 10001.
                AppJumpUtil.currentFragment.onCodeSelected(dtdcCode);
            }
        });
        dtdcCurrencyText = bottomView.findViewById(ViewIds.dtdc_currency);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dtdcCurrencyText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dtdcCurrencyText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        dtdcDlMarkText = bottomView.findViewById(ViewIds.dtdc_dl_mark);
        dtdcNominalText = bottomView.findViewById(ViewIds.dtdc_nominal);
        dtdcArrow = bottomView.findViewById(ViewIds.dtdc_img);
        dtdcChgText = bottomView.findViewById(ViewIds.dtdc_chg);
        dtdcPremLayout = bottomView.findViewById(ViewIds.dtdc_prem_ll);
        dtdcPremTypeText = bottomView.findViewById(ViewIds.dtdc_prem_type);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dtdcPremTypeText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dtdcPremTypeText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        dtdcPremText = bottomView.findViewById(ViewIds.dtdc_prem);
        dcmCodeText = bottomView.findViewById(ViewIds.dcm_code);
        dcmCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickUnderlying");
                AppJumpUtil.currentFragment.onCodeSelected(dcmCode);
            }
        });
        dcmCurrencyText = bottomView.findViewById(ViewIds.dcm_currency);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dcmCurrencyText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dcmCurrencyText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        dcmDlMarkText = bottomView.findViewById(ViewIds.dcm_dl_mark);
        dcmNominalText = bottomView.findViewById(ViewIds.dcm_nominal);
        dcmPremLayout = bottomView.findViewById(ViewIds.dcm_prem_ll);
        dcmPremTypeText = bottomView.findViewById(ViewIds.dcm_prem_type);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dcmPremTypeText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dcmPremTypeText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        dcmPremText = bottomView.findViewById(ViewIds.dcm_prem);
        dcmArrow = bottomView.findViewById(ViewIds.dcm_img);
        dcmChgText = bottomView.findViewById(ViewIds.dcm_chg);
        underlyCodeText = bottomView.findViewById(ViewIds.underly_code);
        bottomView.findViewById(ViewIds.underly_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the underlying only for an all-digit code or a US stock. A code such as
                // "ABC.DEF" that is neither does nothing on tap.
                if (!TextUtils.isEmpty(underlyingCode)
                        && (underlyingCode.matches("[0-9]+") || MarketDataCache.isUsStock(underlyingCode))) {
                    AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickUnderlying");
                    AppJumpUtil.currentFragment.onCodeSelected(underlyingCode);
                }
            }
        });
        underlyNameText = bottomView.findViewById(ViewIds.underly_name);
        underlyDlMarkText = bottomView.findViewById(ViewIds.underly_dl_mark);
        underlyNominalText = bottomView.findViewById(ViewIds.underly_nominal);
        underlyChgText = bottomView.findViewById(ViewIds.underly_chg);
        underlyArrow = bottomView.findViewById(ViewIds.underly_img);
        // Names and codes are included as well as numbers, so resetViews blanks the whole related
        // block.
        allNominalTexts = new TextView[]{dtdcCodeText, dcmCodeText, dtdcNominalText, adrNominalText, dcmNominalText, underlyNominalText,
                dtdcChgText, adrChgText, dcmChgText, dtdcPremText, dcmPremText, underlyChgText, underlyNameText};
        for (TextView oneTextView : allNominalTexts) {
            if (oneTextView != null) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(oneTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(oneTextView, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        AppJumpUtil.setViewSize(v.findViewById(ViewIds.turnover_icon), 15, 15);
        v.findViewById(ViewIds.turnover_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the parent fragment to be a QuoteTabFragment and would throw
                // ClassCastException otherwise. Tab (2, 3) is selected.
                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickTurnover");
                ((QuoteTabFragment) getParentFragment()).selectTabForType(2, 3);
            }
        });

        // The broker section is shown, and its levy ad and arrow are hidden.
        brokerMainLayout = (LinearLayout) v.findViewById(ViewIds.broker_main_ll);
        brokerMainLayout.setVisibility(View.VISIBLE);
        brokerLevyAdMain = v.findViewById(ViewIds.broker_levy_ad_main);
        brokerLevyAdMain.setVisibility(View.GONE);
        v.findViewById(ViewIds.broker_arrow).setVisibility(View.GONE);
        bidLayout = v.findViewById(ViewIds.bid_ll);
        askLayout = v.findViewById(ViewIds.ask_ll);

        topLayout = v.findViewById(ViewIds.top_ll);
        // These lookups go into the separately inflated CAS and POS layouts, not into v.
        casRefPriceText = casView.findViewById(ViewIds.cas_ref_price);
        casLimitPriceText = casView.findViewById(ViewIds.cas_limit_price);
        casImbalInfoText = casView.findViewById(ViewIds.cas_imbal_info);
        casImbalAmountText = casView.findViewById(ViewIds.cas_imbal_amount);
        posRefPriceText = posView.findViewById(ViewIds.pos_ref_price);
        posLimitPriceText = posView.findViewById(ViewIds.pos_limit_price);
        posImbalInfoText = posView.findViewById(ViewIds.pos_imbal_info);
        posImbalAmountText = posView.findViewById(ViewIds.pos_imbal_amount);
        posLimitPriceBidText = posView.findViewById(ViewIds.pos_limit_price_bid);
        posLimitPriceAskText = posView.findViewById(ViewIds.pos_limit_price_ask);
        posLimitLayout = posView.findViewById(ViewIds.pos_limit_price_layout);
        posBidAskLayout = posView.findViewById(ViewIds.pos_limit_price_bid_ask_layout);

        timeLayout = v.findViewById(ViewIds.time_ll);
        // Hidden until requestAllData's time callback reports codes.
        timeLayout.setVisibility(View.GONE);
        timeText = v.findViewById(ViewIds.time);
        recTimeHintText = v.findViewById(ViewIds.rec_time_hint);
        // The "# " mark matches the " #" suffix added to the ADR title and the top-5 title when
        // LoginState.isStatusTwo() is true. Message 10001 shows this hint only in that state.
        recTimeHintText.setText("# " + AppJumpUtil.getResString(StringRes2.com_talrotia_quote_tip_dl15));
        tipsHkexText = v.findViewById(ViewIds.tips_hkex);
        tipsPreText = v.findViewById(ViewIds.tips_pre);
        tipsHkexText.setVisibility(View.VISIBLE);
        // When AH premium is enabled, the layout's own tip text stays.
        if (!AppJumpUtil.isAhPremiumEnabled()) {
            tipsHkexText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_support));
        }

        dividendArrow = v.findViewById(ViewIds.dividend_arrow);
        AppJumpUtil.setViewSize(dividendArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
        dividendMainLayout = v.findViewById(ViewIds.dividend_main_ll);
        // Does something only when dividends were found, and only from a QuoteMainFragment2. It
        // copies the current stock code into its calendar fragment before showing it.
        dividendMainLayout.setOnClickListener(v1 -> {
            if (hasDividend) {

                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickDividend");

                BaseFragment currFragment = AppJumpUtil.currentFragment;
                if (currFragment instanceof QuoteMainFragment2) {
                    QuoteMainFragment2 mainFragment = (QuoteMainFragment2) currFragment;
                    mainFragment.calendarFragment.stockCode = QuoteTabFragment.stockCode;
                    mainFragment.showCalendarFragment();
                }
            }

        });
        dividendNoDataText = v.findViewById(ViewIds.dividend_nodata);
        dividendLayout = v.findViewById(ViewIds.dividend_ll);

        // inline warrant chart
        inlineChartView = bottomView.findViewById(ViewIds.warrant_inline_chart);
        // The chart object is given to setBackgroundSafe for this view. updateQuote redraws it by
        // invalidating the view after new underlying, high or low values.
        AppJumpUtil.setViewSize(inlineChartView, 0, InlineWarrantChart.DEFAULT_HEIGHT);
        inlineChart = new InlineWarrantChart();
        AppJumpUtil.setBackgroundSafe(inlineChartView, inlineChart);

        quoteNews = new QuoteNewsBar2(v);
        smallChart = new QuoteSmallChartStruct((LayerChartView) v.findViewById(ViewIds.layer_chart),
                "I5", QuoteSmallChartStruct.SmallChartType.HK, false);
        // The top-5 panel gets openTransChart as its callback, which selects tab (2, 2) on the
        // parent.
        scrollView = new Top5Panel(v, this::openTransChart);

        // Runs last, after the other views are bound, and decides adVisible for loadAd.
        setupBannerAd(v);
    }

    private void openTransChart() {
        AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickTransChart");
        ((QuoteTabFragment) getParentFragment()).selectTabForType(2, 2);
    }

    /**
     * Builds the banner on the handler rather than on the caller's thread. It returns when ads are
     * off or adLayout was never bound. Failure empties the layout and reserves a 50-unit banner
     * height. Success replaces the layout's content with adView, which is assigned before either
     * callback can run.
     */
    private void loadAd(final String unit, final String section, final String instrument, final String debugInfo) {
        if (!adVisible) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adLayout == null) {
                        return;
                    }
                    adView = AdUtil.createDoubleQuoteBanner(unit, section, instrument, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            adLayout.removeAllViews();
                            AdUtil.applyBannerLayoutWithHeight(adLayout, null, 50);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adLayout.removeAllViews();
                            AdUtil.applyBannerLayout(adLayout, adView);
                            adLayout.addView(adView);
                        }
                    }, debugInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies DCM fields into keys prefixed dcm_, so they cannot overwrite the main instrument's
     * "34", "40" and similar keys in the same result map. The previous close goes into dcmClose
     * rather than the map. updateQuote reads dcm_chg and dcm_chgpre together and colours the row
     * from dcm_chg.
     */
    private void fillDcmData(Map dataMap, Map<String, Object> fillMap) {
        if (dataMap.containsKey("85")) {
            fillMap.put("dcm_currency", QuoteHelper.getMapValue(dataMap, "85"));
        }
        if (dataMap.containsKey("34")) {
            fillMap.put("dcm_nominal", StringUtil.formatDecimal(dataMap.get("34"), 3, false));
        }
        if (dataMap.containsKey("49")) {
            dcmClose = StringUtil.formatDecimal(dataMap.get("49"), 3, false);
        }
        if (dataMap.containsKey("40")) {
            fillMap.put("dcm_chg", StringUtil.formatDecimal(dataMap.get("40"), 3, true));
        }
        if (dataMap.containsKey("36")) {
            fillMap.put("dcm_chgpre", StringUtil.formatPercent(dataMap.get("36"), 2, true));
        }

        if (dataMap.containsKey("559")) {
            fillMap.put("dcm_prem", StringUtil.formatPercentWrapped(dataMap.get("559"), 2, true, false));
        }

    }

    /**
     * Converts the DTDC fields into dtdc_currency, dtdc_nominal, dtdc_chg, dtdc_chgpre and dtdc_prem display values.
     *
     * @param dataMap input Data
     * @param fillMap output Data
     */
    private void fillDtdcData(Map dataMap, Map<String, Object> fillMap) {
        // Same key mapping as fillDcmData, with the dtdc_ prefix, so the two rows can share one
        // batch without clashing.
        if (dataMap.containsKey("85")) {
            fillMap.put("dtdc_currency", QuoteHelper.getMapValue(dataMap, "85"));
        }
        if (dataMap.containsKey("34")) {
            fillMap.put("dtdc_nominal", StringUtil.formatDecimal(dataMap.get("34"), 3, false));
        }
        // Kept in a field so updateQuote can fall back to it when a later dtdc_nominal is empty,
        // even in a batch without field 49.
        if (dataMap.containsKey("49")) {
            dtdcClose = StringUtil.formatDecimal(dataMap.get("49"), 3, false);
        }
        if (dataMap.containsKey("40")) {
            fillMap.put("dtdc_chg", StringUtil.formatDecimal(dataMap.get("40"), 3, true));
        }
        if (dataMap.containsKey("36")) {
            fillMap.put("dtdc_chgpre", StringUtil.formatPercent(dataMap.get("36"), 2, true));
        }
        if (dataMap.containsKey("559")) {
            fillMap.put("dtdc_prem", StringUtil.formatPercentWrapped(dataMap.get("559"), 2, true, false));
        }
    }


    /**
     * Turns the current instrument's raw fields into display strings under the same key. The
     * warrant panel and quoteFieldHelper see each map first, and the broker panel sees it last.
     * Some values are also cached in fields for updateQuote. The branches follow marketType: 0 for
     * stocks (ETF or not), otherwise warrant or CBBC (inline or not). Any exception, for example a
     * non-Long under 37, is printed and skips the rest of this item's fields.
     */
    private void fillQuoteData(Map dataMap, Map<String, Object> fillMap) {
        try {
            if (warrantHelper != null) {
                warrantHelper.collectTurnover(dataMap, fillMap);
            }
            if (quoteFieldHelper != null) {
                quoteFieldHelper.fillRealTimeData(dataMap, fillMap);
            }
            if (dataMap.containsKey("217")) {
                // The inline assignment caches the market flags for QuoteHelper.resolveIpoDate
                // when field 223 is shown.
                fillMap.put("217", marketFlags = QuoteHelper.getMapString(dataMap, "217"));
            }

            if (dataMap.containsKey("223")) {
                fillMap.put("223", QuoteHelper.getMapString(dataMap, "223"));
            }

            if (dataMap.containsKey("286")) {
                fillMap.put("286", QuoteHelper.getMapString(dataMap, "286"));
            }

            if (dataMap.containsKey("546")) {
                fillMap.put("546", QuoteHelper.getMapString(dataMap, "546"));
            }

            if (dataMap.containsKey("85")) {
                currency = QuoteHelper.getMapValue(dataMap, "85");
                if (!TextUtils.isEmpty(currency)) {
                    currency += " ";
                }
                fillMap.put("85", currency);
            }

            // Unsigned values use 3 decimals. Changes use the signed form, and percentages use 2
            // decimals through formatPercent.
            if (dataMap.containsKey("34")) {
                fillMap.put("34", StringUtil.formatDecimal(dataMap.get("34"), 3, false));
            }

            if (dataMap.containsKey("40")) {
                fillMap.put("40", StringUtil.formatDecimal(dataMap.get("40"), 3, true));
            }

            if (dataMap.containsKey("36")) {
                fillMap.put("36", StringUtil.formatPercent(dataMap.get("36"), 2, true));
            }

            if (dataMap.containsKey("41")) {
                fillMap.put("41", StringUtil.formatDecimal(dataMap.get("41"), 3, false));
            } //"High"

            if (dataMap.containsKey("42")) {
                fillMap.put("42", StringUtil.formatDecimal(dataMap.get("42"), 3, false));
            } //"Low"

            if (dataMap.containsKey("54")) {
                fillMap.put("54", StringUtil.formatDecimal(dataMap.get("54"), 3, false));
            } //"Open"

            if (dataMap.containsKey("49")) {
                prevClose = StringUtil.formatDecimal(dataMap.get("49"), 3, false);
                fillMap.put("49", prevClose);
            } //"Close"

            if (dataMap.containsKey("9")) {
                monthHigh = StringUtil.formatDecimal(dataMap.get("9"), 3, false);
                fillMap.put("9", monthHigh);
            }

            if (dataMap.containsKey("10")) {
                monthLow = StringUtil.formatDecimal(dataMap.get("10"), 3, false);
                fillMap.put("10", monthLow);
            }

            if (dataMap.containsKey("11")) {
                week52High = StringUtil.formatDecimal(dataMap.get("11"), 3, false);
                fillMap.put("11", week52High);
            }

            if (dataMap.containsKey("12")) {
                week52Low = StringUtil.formatDecimal(dataMap.get("12"), 3, false);
                fillMap.put("12", week52Low);
            }

            if (dataMap.containsKey("53")) {
                fillMap.put("53", StringUtil.formatDecimal(dataMap.get("53"), 3, false));
            } //"Bid"

            if (dataMap.containsKey("52")) {
                fillMap.put("52", StringUtil.formatDecimal(dataMap.get("52"), 3, false));
            } //"Ask"

            if (dataMap.containsKey("37")) {
                fillMap.put("37", dataMap.get("37") == null ? "" : StringUtil.formatEnUnits((Long) dataMap.get("37"), 2));
            } //"Turnover"

            if (dataMap.containsKey("38")) {
                fillMap.put("38", StringUtil.formatCompact((Long) dataMap.get("38"), 2));
            } //"Volume"

            if (dataMap.containsKey("39")) {
                fillMap.put("39", dataMap.get("39") == null ? "" : QuoteHelper.getMapString(dataMap, "39"));
            } //"NoOfTrades"

            if (dataMap.containsKey("84")) {
                // Only a non-null value replaces the cached number. A null still puts an empty
                // string in the map.
                if (dataMap.get("84") != null) lastUpdateTime = (Long) dataMap.get("84");
                fillMap.put("84", dataMap.get("84") == null ? "" : QuoteHelper.getMapString(dataMap, "84"));
            } //"Boardlot"

            if (dataMap.containsKey("86")) {
                String spread = "";
                if (dataMap.get("86") != null) {
                    // The "|" separator becomes "/", and two parts are written in reverse order,
                    // each through formatFixed with 3 decimals. For example "0.01|0.02" gives the
                    // formatted "0.02" then "/" then "0.01". One part gives "/" plus that part.
                    // Three or more parts keep the slashed string unformatted.
                    spread = QuoteHelper.getMapString(dataMap, "86").replace("|", "/");
                    String[] spreads = spread.split("/");
                    if (spreads.length == 2) {
                        spread = StringUtil.formatFixed(spreads[1], 3) + "/" + StringUtil.formatFixed(spreads[0], 3);
                    } else if (spreads.length == 1) {
                        spread = "/" + StringUtil.formatFixed(spreads[0], 3);
                    }
                }
                fillMap.put("86", spread);
            } //"Spread"

            // Stock and ETF fields. Field 227, the short-sell group, the moving averages and the
            // dividend prefix are filled only here.
            if (QuoteTabFragment.marketType == 0) {

                if (dataMap.containsKey("227")) {
                    fillMap.put("227", QuoteHelper.getMapString(dataMap, "227"));
                }

                if (dataMap.containsKey("78")) {
                    // The raw string is cached for the short-sell highlight, while the map gets
                    // the unit-formatted value.
                    shortSellQty = dataMap.get("78") == null ? "" : QuoteHelper.getMapString(dataMap, "78");
                    fillMap.put("78", dataMap.get("78") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(dataMap.get("78")), 2));
                }
                if (dataMap.containsKey("420")) {
                    shortSellValue = dataMap.get("420") == null ? "" : QuoteHelper.getMapString(dataMap, "420");
                    fillMap.put("420", dataMap.get("420") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(dataMap.get("420")), 2));
                }
                if (dataMap.containsKey("18")) {
                    fillMap.put("18", dataMap.get("18") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(dataMap.get("18")), 2));
                }

                if (dataMap.containsKey("418")) {
                    fillMap.put("418", dataMap.get("418") == null ? "" : StringUtil.formatFixed(dataMap.get("418"), 3));
                }
                if (dataMap.containsKey("419")) {
                    shortSellRatioValue = dataMap.get("419") == null ? "" : QuoteHelper.getMapString(dataMap, "419");
                    // Formatted with 2 decimals plus "%". The raw string is also cached for the
                    // short-sell highlight.
                    fillMap.put("419", dataMap.get("419") == null ? "" : StringUtil.formatFixed(dataMap.get("419"), 2) + "%");
                }
                if (dataMap.containsKey("5")) {
                    fillMap.put("5", dataMap.get("5") == null ? "" : StringUtil.formatFixed(dataMap.get("5"), 3));
                }//10sma
                if (dataMap.containsKey("6")) {
                    fillMap.put("6", dataMap.get("6") == null ? "" : StringUtil.formatFixed(dataMap.get("6"), 3));
                }//20sma
                if (dataMap.containsKey("7")) {
                    fillMap.put("7", dataMap.get("7") == null ? "" : StringUtil.formatFixed(dataMap.get("7"), 3));
                }//50sma
                if(dataMap.containsKey("8")){
                    fillMap.put("8", dataMap.get("8") == null ? "" : StringUtil.formatFixed(dataMap.get("8"), 3));
                }//250sma
                if (dataMap.containsKey("55")) {
                    fillMap.put("55", dataMap.get("55") == null ? "" : StringUtil.formatFixed(dataMap.get("55"), 2) + "%");
                }
                if (dataMap.containsKey("56")) {
                    fillMap.put("56", dataMap.get("56") == null ? "" : StringUtil.formatFixed(dataMap.get("56"), 2) + "%");
                }
                if (dataMap.containsKey("210")) {
                    // Cached with a trailing space so updateQuote can prefix the book value and
                    // dividend texts. An empty value adds no space.
                    lastTradingPrefix = QuoteHelper.getMapString(dataMap, "210");
                    if (!TextUtils.isEmpty(lastTradingPrefix)) {
                        lastTradingPrefix += " ";
                    }
                    fillMap.put("210", lastTradingPrefix);
                }
                if (dataMap.containsKey("142")) {
                    fillMap.put("142", dataMap.get("142") == null ? "" : StringUtil.formatFixed(dataMap.get("142"), 3));
                }

                // ETFs fill NAV, premium and dividend yield. Other stocks fill the ratio, book
                // value, dividend and ADR fields, which updateQuote reads only for non-ETFs.
                if (isEtfStock) {
                     if (dataMap.containsKey("289")) {
                        fillMap.put("289", StringUtil.formatDecimal(dataMap.get("289"), 3, false));
                    } //"NAV"

                    if (dataMap.containsKey("421")) {
                        fillMap.put("421", dataMap.get("421") == null ? "" : StringUtil.formatDecimal(dataMap.get("421"), 2, true) + "%");
                    }

                    if (dataMap.containsKey("436")) {
                        fillMap.put("436", dataMap.get("436") == null ? "" : StringUtil.formatFixed(dataMap.get("436"), 2));
                    }
                } else {
                    if (dataMap.containsKey("43")) {
                        fillMap.put("43", dataMap.get("43") == null ? "" : StringUtil.formatFixed(dataMap.get("43"), 2));
                    }
                    if (dataMap.containsKey("57")) {
                        fillMap.put("57", dataMap.get("57") == null ? "" : StringUtil.formatFixed(dataMap.get("57"), 2));
                    }
                    if (dataMap.containsKey("209")) {
                        fillMap.put("209", StringUtil.formatDecimal(dataMap.get("209"), 3, false));
                    }
                    if (dataMap.containsKey("44")) {
                        fillMap.put("44", dataMap.get("44") == null ? "" : StringUtil.formatFixed(dataMap.get("44"), 3));
                    }
                    if (dataMap.containsKey("91")) {   //ADR diff
                        // Wrapped as "(" plus the signed 2-decimal value plus "%)", so the text
                        // sits after the ADR nominal in the same row.
                        fillMap.put("91", dataMap.get("91") == null ? "" : "(" + StringUtil.formatDecimal(dataMap.get("91"), 2, true) + "%)");
                    }

                    if (dataMap.containsKey("90")) { //ADR nominal
                        fillMap.put("90", StringUtil.formatDecimal(dataMap.get("90"), 3, false));
                    }
                }
            } else {
                // Warrant and CBBC fields. Inline warrants take their own set of keys, plain
                // warrants (market type 1) and CBBCs take the rest.
                if (dataMap.containsKey("75")) {
                    fillMap.put("75", dataMap.get("75") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(dataMap.get("75")), 2));
                }
                if (dataMap.containsKey("76")) {
                    fillMap.put("76", dataMap.get("76") == null ? "" : StringUtil.formatFixed(dataMap.get("76"), 2) + "%");
                }
                if (dataMap.containsKey("22")) {
                    fillMap.put("22", dataMap.get("22") == null ? "" : StringUtil.formatFixed(dataMap.get("22"), 0));
                }
                if (dataMap.containsKey("80")) {
                    fillMap.put("80", dataMap.get("80") == null ? "" : QuoteHelper.getMapString(dataMap, "80"));
                }
                if (dataMap.containsKey("70")) {
                    fillMap.put("70", dataMap.get("70") == null ? "" : QuoteHelper.getMapString(dataMap, "70"));
                }
                if (dataMap.containsKey("21")) {
                    fillMap.put("21", dataMap.get("21") == null ? "" : QuoteHelper.getMapString(dataMap, "21"));
                }

                if (dataMap.containsKey("417")) {
                    fillMap.put("417", dataMap.get("417") == null ? "" : StringUtil.formatFixed(dataMap.get("417"), 3));
                }
                if (dataMap.containsKey("5")) {
                    fillMap.put("5", dataMap.get("5") == null ? "" : StringUtil.formatFixed(dataMap.get("5"), 3));
                }//10sma
                if (dataMap.containsKey("6")) {
                    fillMap.put("6", dataMap.get("6") == null ? "" : StringUtil.formatFixed(dataMap.get("6"), 3));
                }//20sma
                if (dataMap.containsKey("7")) {
                    fillMap.put("7", dataMap.get("7") == null ? "" : StringUtil.formatFixed(dataMap.get("7"), 3));
                }//50sma

                if (isInlineWarrant) {
                    if (dataMap.containsKey("495")) {
                        fillMap.put("495", StringUtil.formatFixed(dataMap.get("495"), 3));
                    }
                    if (dataMap.containsKey("494")) {
                        fillMap.put("494", StringUtil.formatFixed(dataMap.get("494"), 3));
                    }
                    if (dataMap.containsKey("499")) {
                        if (dataMap.get("499") != null) {
                            // The parsed price is cached, and the map receives the cached value. A
                            // null field leaves the earlier price, or -1, in place.
                            callBuy3Price = StringUtil.parseDoubleSafe(QuoteHelper.getMapString(dataMap, "499"));
                        }
                        fillMap.put("499", callBuy3Price);
                    }
                    if (dataMap.containsKey("500")) {
                        // Cached as the percentage suffix of the call buy-3 text, so a batch with
                        // only 499 still shows the last suffix.
                        wcL7Value = StringUtil.formatPercent(dataMap.get("500"), 2, false);
                        fillMap.put("500", wcL7Value);
                    }
                    if (dataMap.containsKey("501")) {
                        if (dataMap.get("501") != null) {
                            putBuy3Price = (Double) dataMap.get("501");
                        }
                        fillMap.put("501", putBuy3Price);
                    }
                    if (dataMap.containsKey("502")) {
                        wcR6Value = StringUtil.formatPercent(dataMap.get("502"), 2, false);
                        fillMap.put("502", wcR6Value);
                    }
                    if (dataMap.containsKey("503")) {
                        // A Double equal to 0 gives "0". Any other value, including a non-Double
                        // that compares as -1, goes through formatPercentWrapped.
                        fillMap.put("503", ((dataMap.get("503") instanceof Double) ? (Double) dataMap.get("503") : -1) == 0d ? "0" : StringUtil.formatPercentWrapped(dataMap.get("503"), 2, false, false));
                    }
                    if (dataMap.containsKey("498")) {
                        fillMap.put("498", StringUtil.formatPercentWrapped(dataMap.get("498"), 2, false, false));
                    }
                    if (dataMap.containsKey("504")) {
                        fillMap.put("504", QuoteHelper.getMapString(dataMap, "504"));
                    }
                    if (dataMap.containsKey("505")) {
                        fillMap.put("505", StringUtil.formatFixed(dataMap.get("505"), 3));
                    }
                } else {
                    if (dataMap.containsKey("20")) {
                        fillMap.put("20", dataMap.get("20") == null ? "" : StringUtil.formatFixed(dataMap.get("20"), 3));
                    }
                    if (dataMap.containsKey("79")) {
                        fillMap.put("79", dataMap.get("79") == null ? "" : StringUtil.formatDecimal(dataMap.get("79"), 2, true) + "%");
                    }
                    // Market type 1 fills the warrant set, and any other non-stock type fills the
                    // CBBC set, including field 234, which marks a called CBBC.
                    if (QuoteTabFragment.marketType == 1) {
                        if (dataMap.containsKey("64")) {
                            fillMap.put("64", dataMap.get("64") == null ? "" : StringUtil.formatFixed(dataMap.get("64"), 2) + "%");
                        }
                        if (dataMap.containsKey("200")) {
                            fillMap.put("200", dataMap.get("200") == null ? "" : StringUtil.formatDecimal(dataMap.get("200"), 2, true) + "%");
                        }
                        if (dataMap.containsKey("66")) {
                            fillMap.put("66", dataMap.get("66") == null ? "" : StringUtil.formatDecimal(dataMap.get("66"), 3, true));
                        }
                        if (dataMap.containsKey("68")) {
                            fillMap.put("68", dataMap.get("68") == null ? "" : StringUtil.formatFixed(dataMap.get("68"), 3));
                        }
                    } else {
                        if (dataMap.containsKey("28")) {
                            fillMap.put("28", dataMap.get("28") == null ? "" : StringUtil.formatFixed(dataMap.get("28"), 3));
                        }
                        if (dataMap.containsKey("203")) {
                            fillMap.put("203", dataMap.get("203") == null ? "" : StringUtil.formatFixed(dataMap.get("203"), 3));
                        }
                        if (dataMap.containsKey("202")) {
                            fillMap.put("202", dataMap.get("202") == null ? "" : StringUtil.formatDecimal(dataMap.get("202"), 2, true) + "%");
                        }
                        if (dataMap.containsKey("67")) {
                            fillMap.put("67", dataMap.get("67") == null ? "" : StringUtil.formatFixed(dataMap.get("67"), 3));
                        }
                        if (dataMap.containsKey("234")) {
                            fillMap.put("234", QuoteHelper.getMapString(dataMap, "234"));
                        }
                    }
                }

            }

            if (dataMap.containsKey("525")) {
                // A 525 field turns hasPosStatus on until resetViews, even when the flag value is
                // blank.
                posFlag = QuoteHelper.getMapString(dataMap, "525");
                fillMap.put("525", posFlag);
                hasPosStatus = true;
            }
            if (dataMap.containsKey("526")) {
                fillMap.put("526", StringUtil.formatDecimal(dataMap.get("526"), 3, false));
            }
            if (dataMap.containsKey("528")) {
                // Each assignment also caches the value, because the POS layout choice in
                // updateQuote checks all four together.
                fillMap.put("528", callBuyVol = StringUtil.formatDecimal(dataMap.get("528"), 3, false));
            }
            if (dataMap.containsKey("527")) {
                fillMap.put("527", callSellVol = StringUtil.formatDecimal(dataMap.get("527"), 3, false));
            }
            if (dataMap.containsKey("530")) {
                fillMap.put("530", putBuyVol = StringUtil.formatDecimal(dataMap.get("530"), 3, false));
            }
            if (dataMap.containsKey("529")) {
                fillMap.put("529", putSellVol = StringUtil.formatDecimal(dataMap.get("529"), 3, false));
            }

            if (dataMap.containsKey("427")) {
                fillMap.put("427", imbalanceSide = QuoteHelper.getMapString(dataMap, "427"));
            }// Imbalance side
            if (dataMap.containsKey("428")) {
                // Imbalance volume
                imbalanceVolume = dataMap.get("428") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(dataMap.get("428")), 2);
                fillMap.put("428", imbalanceVolume);
            }
            // An IntervalSeries value passes through to updateQuote, which builds the VCM blocks
            // from it.
            if (dataMap.containsKey("422")) {
                IntervalSeries vcmData = null;
                if (dataMap.get("422") != null && dataMap.get("422") instanceof IntervalSeries) {
                    vcmData = (IntervalSeries) dataMap.get("422");
                    fillMap.put("422", vcmData);
                }

                // A field 422 that is not IntervalSeries, or is null, clears vcmActive. It does not keep
                // the previous state.
                vcmActive = vcmData != null ? vcmData.hasIndicator() : false;
            }
            if (dataMap.containsKey("435")) {
                // CAS flag
                casFlag = QuoteHelper.getMapString(dataMap, "435");
                fillMap.put("435", casFlag);
            }

            // casFlag may come from an earlier batch, so a batch with only field 425 is still
            // filled while the flag stays set.
            if (!StringUtil.isBlank(casFlag)) {
                if (dataMap.containsKey("424")) {
                    fillMap.put("424", StringUtil.formatDecimal(dataMap.get("424"), 3, false));
                }
                if (dataMap.containsKey("425")) {
                    fillMap.put("425", casIndicativePrice = StringUtil.formatDecimal(dataMap.get("425"), 3, false));
                }
                if (dataMap.containsKey("426")) {
                    fillMap.put("426", casIndicativeVolume = StringUtil.formatDecimal(dataMap.get("426"), 3, false));
                }
                if (dataMap.containsKey("427")) {
                    fillMap.put("427", imbalanceSide = QuoteHelper.getMapString(dataMap, "427"));
                }
                if (dataMap.containsKey("428")) {
                    imbalanceVolume = dataMap.get("428") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(dataMap.get("428")), 2);
                    fillMap.put("428", imbalanceVolume);
                }
            }
            if (brokerView != null) {
                // Runs after every key has been written, so the broker panel sees the complete
                // filled map.
                brokerView.onTagsChanged(dataMap, fillMap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the un* keys for a non-US underlying. Numeric codes use 3 decimals and other codes 2,
     * so "12345" shows 3 places and "ABC" shows 2. The name is picked from fields 2 to 4 by
     * AppJumpUtil.pickLocalizedText, and an empty result keeps the earlier name.
     */
    private void fillUnderlyingData(Map dataMap, Map<String, Object> fillMap) {
        int underlyingDecimals = StringUtil.isNumeric(underlyingCode) ? 3 : 2;
        if (dataMap.containsKey("2") || dataMap.containsKey("3") || dataMap.containsKey("4")) {
            String name = AppJumpUtil.pickLocalizedText(dataMap.get("2"), dataMap.get("3"), dataMap.get("4"));
            if (!TextUtils.isEmpty(name)) {
                fillMap.put("unname", name);
            }
        }
        if (dataMap.containsKey("34")) {
            fillMap.put("unnominal", dataMap.get("34") == null ? "" : StringUtil.formatFixed(dataMap.get("34"), underlyingDecimals));
        }
        //if snapshot data contain, but value null, default ""
        if (dataMap.containsKey("49")) {
            underlyClose = dataMap.get("49") == null ? "" : StringUtil.formatFixed(dataMap.get("49"), underlyingDecimals);
        } //"Close"

        if (dataMap.containsKey("40")) {
            fillMap.put("unchg", StringUtil.formatDecimal(dataMap.get("40"), underlyingDecimals, true));
        } //"Chg"

        if (dataMap.containsKey("36")) {
            fillMap.put("unchgpre", StringUtil.formatPercent(dataMap.get("36"), 2, true));
        } //"Chg%"
    }

    /**
     * Fills the same un* keys for a US underlying (see QuoteDataTask). It always uses 3 decimals
     * and builds the name with AppJumpUtil.getLocalizedText.
     */
    private void fillWarrantData(Map dataMap, Map<String, Object> fillMap) {
        if (dataMap.containsKey("2") || dataMap.containsKey("3") || dataMap.containsKey("4")) {
            String name = AppJumpUtil.getLocalizedText(dataMap.get("2"), dataMap.get("3"), dataMap.get("4"));
            if (!TextUtils.isEmpty(name)) {
                fillMap.put("unname", name);
            }
        }
        if (dataMap.containsKey("34")) {
            fillMap.put("unnominal", dataMap.get("34") == null ? "" : StringUtil.formatFixed(dataMap.get("34"), 3));
        }
        //if snapshot data contain, but value null, default ""
        if (dataMap.containsKey("49")) {
            underlyClose = dataMap.get("49") == null ? "" : StringUtil.formatFixed(dataMap.get("49"), 3);
        } //"Close"

        if (dataMap.containsKey("40")) {
            fillMap.put("unchg", StringUtil.formatDecimal(dataMap.get("40"), 3, true));
        } //"Chg"

        if (dataMap.containsKey("36")) {
            fillMap.put("unchgpre", StringUtil.formatPercent(dataMap.get("36"), 2, true));
        } //"Chg%"
    }

    /**
     * Writes one filled map into the views. Each view changes only when its key is present, so a
     * partial push leaves the rest untouched. The sub-panels run first, then tags, price rows,
     * market-specific rows, VCM, POS and CAS in that order. Any exception is printed and skips the
     * remaining steps for this map.
     */
    private void updateQuote(HashMap dataMap) {

        try {
            if (!hasRange || dataMap.size() == 0) return;
            if (warrantHelper != null) {
                warrantHelper.updateUI(dataMap);
            }
            if (quoteFieldHelper != null) {
                quoteFieldHelper.applyPushData(dataMap);
            }

            // For market type 14 the reminder shows the ex-date tag, and field 223 is not read.
            if (QuoteTabFragment.marketType == 14) {
                quoteMap.put("not_yet", "");
                AppJumpUtil.showExDateTag(reminderText);

            } else if (dataMap.containsKey("223")) {
                String flag = QuoteHelper.getMapString(dataMap, "223");

                // Resolved against the flags cached by fillQuoteData in this batch or an earlier
                // one.
                flag = QuoteHelper.resolveIpoDate(flag, marketFlags);

                quoteMap.put("H_EVENT", flag);
                // A tag that setTextTag reports as set becomes clickable and selects tab (5, 0).
                // Otherwise the listener is removed so an old handler does not stay on a hidden
                // tag.
                if (AppJumpUtil.setTextTag(true, flag, reminderText, false))
                    reminderText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickReminder");
                            ((QuoteTabFragment) getParentFragment()).selectTabForType(5, 0);
                        }
                    });
                else reminderText.setOnClickListener(null);
            }

            if (dataMap.containsKey("286")) {
                String flag = QuoteHelper.getMapString(dataMap, "286");
                quoteMap.put("SUSPEND", flag);
                AppJumpUtil.setSuspendTag(flag, suspendText);
            }
            if (dataMap.containsKey("546")) {
                String flag = QuoteHelper.getMapString(dataMap, "546");
                quoteMap.put("CORNERSTONE", flag);
                AppJumpUtil.showCornerstoneTag(flag, cornerstoneText, false);
            }

            if (dataMap.containsKey("85")) { //"Currency"
                currency = QuoteHelper.getMapString(dataMap, "85");
                currencyText.setText(currency);
            }

            if (dataMap.containsKey("34")) { //"Last/Nominal"
                String value = QuoteHelper.getMapString(dataMap, "34");
                // An empty nominal falls back to the cached previous close, so the price text is
                // never left blank while a close is known.
                nominalText.setText(QuoteHelper.defaultIfEmpty(value, prevClose));
                if (QuoteTabFragment.marketType == 0 && oneShrText != null) {
                    oneShrText.setText(StringUtil.formatDecimal(value, 2, false));
                }
                if(!TextUtils.isEmpty(value) && admissionText != null) {
                    try {
                        double price = Double.valueOf(value);
                        // The nominal is multiplied by lastUpdateTime and shown with 0 decimals.
                        // For example, price 2.5 and 1000 give 2500. A non-numeric nominal throws,
                        // and that exception is caught here, leaving the admission text unchanged.
                        admissionText.setText(StringUtil.formatFixed(Double.valueOf(lastUpdateTime*price), 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (QuoteTabFragment.isIpoData) {
                    // For IPO data, message 10030 recomputes the change against the offer price.
                    // That is why fields 40, 36 and 49 are skipped below while isIpoData is true.
                    mHandler.sendEmptyMessage(10030);
                }
            }

            if (dataMap.containsKey("40") && !QuoteTabFragment.isIpoData) { //"Chg"
                String value = QuoteHelper.getMapString(dataMap, "40");
                changeText.setText(value);
                // The change sign sets the colour of the nominal and both change texts, and the
                // arrow drawable and visibility. The array is kept for buildSnapshot.
                colorInfo = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, value);
                nominalText.setTextColor((Integer) colorInfo[0]);
                changeText.setTextColor((Integer) colorInfo[0]);
                changePreText.setTextColor((Integer) colorInfo[0]);
                AppJumpUtil.setViewSize(changeArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                changeArrow.setImageDrawable((Drawable) colorInfo[1]);
                changeArrow.setVisibility((Integer) colorInfo[2]);

            }

            if (dataMap.containsKey("36") && !QuoteTabFragment.isIpoData) { //"Chg%"
                String value = QuoteHelper.getMapString(dataMap, "36");
                changePreText.setText(value);
            }

            if (dataMap.containsKey("54")) { //"Open"
                String value = QuoteHelper.getMapString(dataMap, "54");
                openText.setText(value);
            }

            if (dataMap.containsKey("41")) { //"High"
                String value = QuoteHelper.getMapString(dataMap, "41");
                highText.setText(value);
                // The new high is compared with the cached 52-week and month highs. The label and
                // the value may be recoloured from normalColor and dataColor.
                AppJumpUtil.applyHighLowColor(true, highTextLabel, highText, value, week52High, monthHigh,
                        normalColor, dataColor);
            }

            if (dataMap.containsKey("42")) { //"Low"
                String value = QuoteHelper.getMapString(dataMap, "42");
                lowText.setText(value);
                AppJumpUtil.applyHighLowColor(false, lowTextLabel, lowText, value, week52Low, monthLow, normalColor, dataColor);

            }
            //set mth high/low
            if (dataMap.containsKey("41") || dataMap.containsKey("42")) {
                // Holds the formatted high and low plus the cached range values, for the snapshot
                // and for the high/low bar.
                Object[] objArr = new Object[]{dataMap.get("41"), dataMap.get("42"), week52High, week52Low, monthHigh, monthLow};
                quoteMap.put("HIGH_LOW", objArr);
                AppJumpUtil.fillPorLayout(dataMap.get("41"), dataMap.get("42"), week52High, week52Low, monthHigh, monthLow, monthHighLayout);
            }

            if (dataMap.containsKey("49") && !QuoteTabFragment.isIpoData) { //"Close"
                String value = QuoteHelper.getMapString(dataMap, "49");
                closeText.setText(value);
                if (smallChart != null) {
                    // Gives the small chart its previous-close line from the same formatted value.
                    smallChart.setPrevClose(QuoteHelper.getMapString(dataMap, "49"));
                }
            }

            if (dataMap.containsKey("53")) { //"Bid"
                String value = QuoteHelper.getMapString(dataMap, "53");
                bidText.setText(value);
            }

            if (dataMap.containsKey("52")) { //"Ask"
                String value = QuoteHelper.getMapString(dataMap, "52");
                askText.setText(value);
            }

            if (dataMap.containsKey("37")) { //"Turnover"
                String value = QuoteHelper.getMapString(dataMap, "37");
                turnoverText.setText(value);

            }

            if (dataMap.containsKey("38")) { //"Volume"
                String value = QuoteHelper.getMapString(dataMap, "38");
                volumeText.setText(value);
            }

            if (dataMap.containsKey("39")) { //"NoOfTrades"
                String value = QuoteHelper.getMapString(dataMap, "39");
                noOfTradesText.setText(value);
            }

            if (dataMap.containsKey("84")) { //"Boardlot"
                String value = QuoteHelper.getMapString(dataMap, "84");
                boardLotText.setText(value);
            }

            if (dataMap.containsKey("86")) { //"Spread"
                String value = QuoteHelper.getMapString(dataMap, "86");
                spreadText.setText(value);
            }


            if (QuoteTabFragment.marketType == 0) {

                if (dataMap.containsKey("9")) {
                    mthHighText.setText(QuoteHelper.getMapString(dataMap, "9"));
                }

                if (dataMap.containsKey("10")) {
                    mthLowText.setText(QuoteHelper.getMapString(dataMap, "10"));
                }

                if (dataMap.containsKey("11")) {
                    w52HighText.setText(QuoteHelper.getMapString(dataMap, "11"));
                }

                if (dataMap.containsKey("12")) {
                    w52LowText.setText(QuoteHelper.getMapString(dataMap, "12"));
                }

                if (dataMap.containsKey("227")) {
                    // QuoteHelper.highlightActiveVolume decides from the cached raw short-sell
                    // values whether the high short-sell label applies. Only that case gets the
                    // popup click, and the other case removes it.
                    boolean offerFlag = QuoteHelper.highlightActiveVolume(shortSellTxt, shortSellQty, shortSellValue, shortSellRatioValue);
                    String valStr = QuoteHelper.formatTimeSuffix(QuoteHelper.getMapString(dataMap, "227"));
                    String capStr = "";
                    if (offerFlag) {
                        capStr = AppJumpUtil.getResString(StringRes2.com_talrotia_high_shortsell) + valStr;
                        shortSellTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The helper returns the popup to keep, so the same reference can
                                // be toggled again and dismissed in onDestroyView.
                                popupWindow = QuoteHelper.toggleShortSellPopup(getView(), popupWindow);
                            }
                        });
                    } else {
                        capStr = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_shortsell) + valStr;
                        shortSellTxt.setOnClickListener(null);
                    }
                    shortSellTxt.setText(capStr);
                } // High Short Sell

                if (dataMap.containsKey("78")) {
                    String value = QuoteHelper.getMapString(dataMap, "78");
                    shortSellText.setText(value);
                }

                if (dataMap.containsKey("18")) {
                    String value = QuoteHelper.getMapString(dataMap, "18");
                    mktCapText.setText(value);
                }

                if (dataMap.containsKey("55")) {
                    String value = QuoteHelper.getMapString(dataMap, "55");
                    yieldText.setText(value);
                }

                if (dataMap.containsKey("418")) {
                    String value = QuoteHelper.getMapString(dataMap, "418");
                    days14RsiText.setText(value);
                }

                if (dataMap.containsKey("419")) {
                    String value = QuoteHelper.getMapString(dataMap, "419");
                    shortSellRatioText.setText(value);
                }

                if (dataMap.containsKey("5")) {//10sma
                    String value = QuoteHelper.getMapString(dataMap, "5");
                    day10SmaText.setText(value);
                }
                if (dataMap.containsKey("6")) {//20sma
                    String value = QuoteHelper.getMapString(dataMap, "6");
                    day20SmaText.setText(value);
                }
                if (dataMap.containsKey("7")) {//50sma
                    String value = QuoteHelper.getMapString(dataMap, "7");
                    day50SmaText.setText(value);
                }
                if(dataMap.containsKey("8")){//250sma
                    String value = QuoteHelper.getMapString(dataMap, "8");
                    day250SmaText.setText(value);
                }
                if (dataMap.containsKey("142")) {
                    String value = QuoteHelper.getMapString(dataMap, "142");
                    fluctuationText.setText(value);
                }
                if (isEtfStock) {

                    if (dataMap.containsKey("289")) { //"NAV"
                        String value = QuoteHelper.getMapString(dataMap, "289");
                        navText.setText(value);
                    }

                    if (dataMap.containsKey("421")) {
                        String value = QuoteHelper.getMapString(dataMap, "421");
                        premText.setText(value);
                    }
                    if (dataMap.containsKey("436")) {
                        String value = QuoteHelper.getMapString(dataMap, "436");
                        if (!TextUtils.isEmpty(value)) {
                            // An empty value leaves the previous text. Otherwise the currency
                            // prefix, with its trailing space, goes first.
                            dpsYieldText.setText(currency + value);
                        }

                    }

                } else {

                    if (dataMap.containsKey("56")) {
                        String value = QuoteHelper.getMapString(dataMap, "56");
                        estYieldText.setText(value);
                    }

                    if (dataMap.containsKey("43")) {
                        String value = QuoteHelper.getMapString(dataMap, "43");
                        peRatioText.setText(value);
                    }

                    if (dataMap.containsKey("57")) {
                        String value = QuoteHelper.getMapString(dataMap, "57");
                        estPeRatioText.setText(value);
                    }
                    if (dataMap.containsKey("209")) {
                        String value = QuoteHelper.getMapString(dataMap, "209");
                        if (!TextUtils.isEmpty(value)) {
                            // The trading prefix goes first. An empty value leaves the earlier
                            // text in place rather than showing only the prefix.
                            nbvText.setText(lastTradingPrefix + value);
                        }

                    }
                    if (dataMap.containsKey("44")) {
                        String value = QuoteHelper.getMapString(dataMap, "44");
                        if (!TextUtils.isEmpty(value)) {
                            dpsText.setText(lastTradingPrefix + value);
                        }

                    }

                    // The ADR row is written only when message 10001 found an ADR. Its colour and
                    // arrow follow the sign of the difference text, and the arrow is 13 by 11.
                    if (hasAdr) {
                        if (dataMap.containsKey("90")) { //ADR nominal
                            String value = QuoteHelper.getMapString(dataMap, "90");
                            adrNominalText.setText(value);
                        }
                        if (dataMap.containsKey("91")) {//ADR Diff
                            String value91 = QuoteHelper.getMapString(dataMap, "91");
                            adrChgText.setText("" + value91);
                            if (!TextUtils.isEmpty(value91)) {
                                Object[] adrColor = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, value91);
                                adrNominalText.setTextColor((Integer) adrColor[0]);
                                adrChgText.setTextColor((Integer) adrColor[0]);
                                AppJumpUtil.setViewSize(adrArrow, 13, 11);
                                adrArrow.setImageDrawable((Drawable) adrColor[1]);
                                adrArrow.setVisibility((Integer) adrColor[2]);
                            }
                        }

                    }
                }

                if (hasDtdc) {
                    // The code text is padded to 5 digits through StringUtil.formatStockCode and
                    // set again with every stock batch.
                    dtdcCodeText.setText(StringUtil.formatStockCode(dtdcCode, 5));
                    if (dataMap.containsKey("dtdc_currency")) {
                        dtdcCurrencyText.setText(QuoteHelper.getMapString(dataMap, "dtdc_currency"));
                    }
                    if (dataMap.containsKey("dtdc_nominal")) {
                        dtdcNominalText.setText(QuoteHelper.defaultIfEmpty(QuoteHelper.getMapString(dataMap, "dtdc_nominal"), dtdcClose));
                    }
                    if (dataMap.containsKey("dtdc_chg")) {
                        // The change and the percentage are joined with no separator, and the
                        // colour follows the change text alone.
                        String value25 = QuoteHelper.getMapString(dataMap, "dtdc_chg");
                        String value26 = QuoteHelper.getMapString(dataMap, "dtdc_chgpre");
                        dtdcChgText.setText(value25 + value26);
                        Object[] usStockColor = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, value25);
                        dtdcNominalText.setTextColor((Integer) usStockColor[0]);
                        dtdcChgText.setTextColor((Integer) usStockColor[0]);
                        AppJumpUtil.setViewSize(dtdcArrow, 13, 11);
                        dtdcArrow.setImageDrawable((Drawable) usStockColor[1]);
                        dtdcArrow.setVisibility((Integer) usStockColor[2]);
                    }
                    if (dataMap.containsKey("dtdc_prem")) {
                        String valueStr = QuoteHelper.getMapString(dataMap, "dtdc_prem");
                        // The premium is coloured by its own sign, separately from the change row.
                        Object[] colorInfo = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, valueStr);
                        dtdcPremText.setText(valueStr);
                        dtdcPremText.setTextColor((Integer) colorInfo[0]);
                    }
                }
                if (hasDcm) {
                    dcmCodeText.setText(StringUtil.formatStockCode(dcmCode, 5));
                    if (dataMap.containsKey("dcm_currency")) {
                        dcmCurrencyText.setText(QuoteHelper.getMapString(dataMap, "dcm_currency"));
                    }
                    if (dataMap.containsKey("dcm_nominal")) {
                        dcmNominalText.setText(QuoteHelper.defaultIfEmpty(QuoteHelper.getMapString(dataMap, "dcm_nominal"), dcmClose));
                    }
                    if (dataMap.containsKey("dcm_chg")) {
                        String value25 = QuoteHelper.getMapString(dataMap, "dcm_chg");
                        String value26 = QuoteHelper.getMapString(dataMap, "dcm_chgpre");
                        dcmChgText.setText(value25 + value26);
                        Object[] usStockColor = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, value25);
                        dcmNominalText.setTextColor((Integer) usStockColor[0]);
                        dcmChgText.setTextColor((Integer) usStockColor[0]);
                        AppJumpUtil.setViewSize(dcmArrow, 13, 11);
                        dcmArrow.setImageDrawable((Drawable) usStockColor[1]);
                        dcmArrow.setVisibility((Integer) usStockColor[2]);
                    }
                    if (dataMap.containsKey("dcm_prem")) {
                        String valueStr = QuoteHelper.getMapString(dataMap, "dcm_prem");
                        Object[] colorInfo = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, valueStr);
                        dcmPremText.setText(valueStr);
                        dcmPremText.setTextColor((Integer) colorInfo[0]);
                    }
                }
            } else { //warrant/cbbc field

                if (dataMap.containsKey("75")) {
                    String value = QuoteHelper.getMapString(dataMap, "75");
                    outQtyText.setText(value);
                }

                if (dataMap.containsKey("76")) {
                    String value = QuoteHelper.getMapString(dataMap, "76");
                    outQty2Text.setText(value);
                }
                if (!TextUtils.isEmpty(underlyingCode)) {
                    // An all-digit code is padded to 5 digits, a US stock shows its cached display
                    // name, and any other code shows the text after its first dot. For example
                    // "XX.ABC" shows "ABC", and "ABC" with no dot stays "ABC" because indexOf
                    // returns -1.
                    String rawUnderlyingName = underlyingCode;
                    boolean matches = rawUnderlyingName.matches("[0-9]+");
                    if (!matches) {
                        if(MarketDataCache.isUsStock(underlyingCode)){
                            rawUnderlyingName = MarketDataCache.getDisplayName(underlyingCode);
                        } else {
                            rawUnderlyingName = rawUnderlyingName.substring(rawUnderlyingName.indexOf(".") + 1);
                        }
                    } else {
                        rawUnderlyingName = StringUtil.formatStockCode(rawUnderlyingName, 5);
                    }
                    underlyCodeText.setText(rawUnderlyingName);

                    if (dataMap.containsKey("unname")) {
                        underlyNameText.setText(QuoteHelper.getMapString(dataMap, "unname"));
                    }
                    if (dataMap.containsKey("unnominal")) {
                        String valueStr = QuoteHelper.getMapString(dataMap, "unnominal");
                        // Falls back to the underlying close only for numeric codes. Other
                        // underlyings show the pushed value as it is, empty included.
                        underlyNominalText.setText(matches ? QuoteHelper.defaultIfEmpty(valueStr, underlyClose) : valueStr);
                    }
                    if (dataMap.containsKey("unchgpre")) {
                        // Triggered by the percentage key, and reads the change from the same map
                        // for both the text and the colour.
                        String chgValue = QuoteHelper.getMapString(dataMap, "unchg");
                        String chgPre = QuoteHelper.getMapString(dataMap, "unchgpre");

                        underlyChgText.setText(chgValue + chgPre);
                        Object[] unStockColor = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, chgValue);
                        underlyNominalText.setTextColor((Integer) unStockColor[0]);
                        underlyChgText.setTextColor((Integer) unStockColor[0]);
                        AppJumpUtil.setViewSize(underlyArrow, 13, 11);
                        underlyArrow.setImageDrawable((Drawable) unStockColor[1]);
                        underlyArrow.setVisibility((Integer) unStockColor[2]);
                    }

                }


                if (dataMap.containsKey("22")) {
                    String value = QuoteHelper.getMapString(dataMap, "22");
                    entitleRatio.setText(value);
                }

                if (dataMap.containsKey("80")) {
                    String value = QuoteHelper.getMapString(dataMap, "80");
                    if (!TextUtils.isEmpty(value)) {
                        // A non-empty count gets a space and the day unit appended. An empty value
                        // clears the text.
                        value += (" " + AppJumpUtil.getResString(StringRes2.com_talrotia_day));
                    }

                    trDaysText.setText(value);
                }

                if (dataMap.containsKey("70")) {
                    // The two-digit year input is reformatted with a four-digit year. Unparseable
                    // input is printed, and the old text stays.
                    SimpleDateFormat f = StringUtil.getSimpleDateFormat("dd/MM/yy");
                    try {
                        Date d = f.parse(QuoteHelper.getMapString(dataMap, "70"));
                        f.applyPattern("dd/MM/yyyy");
                        lastTradeDateText.setText(f.format(d));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (dataMap.containsKey("21")) {

                    // Month-first input is reordered day-first. A parse failure leaves the
                    // previous expiry text.
                    SimpleDateFormat f = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
                    try {
                        Date d = f.parse(QuoteHelper.getMapString(dataMap, "21"));
                        f.applyPattern("dd/MM/yyyy");
                        expiryDayText.setText(f.format(d));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (dataMap.containsKey("417")) {
                    String value = QuoteHelper.getMapString(dataMap, "417");
                    days9RsiText.setText(value);
                }

                if (dataMap.containsKey("5")) {//10sma
                    String value = QuoteHelper.getMapString(dataMap, "5");
                    day10SmaText.setText(value);
                }

                if (dataMap.containsKey("6")) {//20sma
                    String value = QuoteHelper.getMapString(dataMap, "6");
                    day20SmaText.setText(value);
                }

                if (dataMap.containsKey("7")) {//50sma
                    String value = QuoteHelper.getMapString(dataMap, "7");
                    day50SmaText.setText(value);
                }

                if (isInlineWarrant) {
                    // highlight the lower of the call and put buy-3 prices
                    if (callBuy3Price >= 0 && putBuy3Price >= 0 && callBuy3Price != putBuy3Price) {
                        // Repaints only when the lower side changes. For example, call 0.12 and
                        // put 0.15 turn wcL7Text red. A later call of 0.16 turns wcR7Text red and
                        // puts wcL7Text back to dataColor. Equal prices, or either price at -1,
                        // keep the current highlight.
                        TransTextView oldView = highlightedBuy3Text;
                        TransTextView newView;
                        if (callBuy3Price < putBuy3Price) {
                            newView = wcL7Text;
                        } else {
                            newView = wcR7Text;
                        }
                        highlightedBuy3Text = newView;
                        if (newView != oldView) {
                            newView.setTextColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_red));
                            if (oldView != null) {
                                oldView.setTextColor(dataColor);
                            }
                        }
                    }
                    if (dataMap.containsKey("495")) {
                        expPriceText.setText(QuoteHelper.getMapString(dataMap, "495"));
                    }
                    if (dataMap.containsKey("494")) {
                        wcR6Text.setText(QuoteHelper.getMapString(dataMap, "494"));
                    }

                    if (dataMap.containsKey("499") || dataMap.containsKey("500")) {
                        // Rewritten when either the price or its percentage arrives, using the
                        // cached values, so one half of the text comes from an earlier batch when
                        // needed.
                        wcL7Text.setText(QuoteHelper.formatPrice(callBuy3Price) + (TextUtils.isEmpty(wcL7Value) ? "" : wcL7Value));
                    }

                    if (dataMap.containsKey("501") || dataMap.containsKey("502")) {
                        wcR7Text.setText(QuoteHelper.formatPrice(putBuy3Price) + (TextUtils.isEmpty(wcR6Value) ? "" : wcR6Value));
                    }

                    if (dataMap.containsKey("503")) {
                        premText.setText(QuoteHelper.getMapString(dataMap, "503"));
                    }
                    if (dataMap.containsKey("498")) {
                        wcR8Text.setText(QuoteHelper.getMapString(dataMap, "498"));
                    }
                    if (dataMap.containsKey("504")) {
                        String inStrike = (String) dataMap.get("504");
                        String wcTVal = "";
                        // "Y" and "N" map to the in-range and out-of-range texts, and any other
                        // value blanks the view. The String cast assumes a text value.
                        if ("Y".equals(inStrike)) {
                            wcTVal = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_instrike);
                        } else if ("N".equals(inStrike)) {
                            wcTVal = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outstrike);
                        }
                        isRangeText.setText(wcTVal);
                    }
                    if (dataMap.containsKey("505")) {
                        rangeText.setText(QuoteHelper.getMapString(dataMap, "505"));
                    }

                    if (inlineChart != null) {
                        boolean hasNewLocalData = false;
                        if (dataMap.containsKey("unnominal")) {
                            // Unparseable text becomes NaN. The chart uses 3 decimals for a
                            // numeric underlying and 2 otherwise, the same rule as
                            // fillUnderlyingData.
                            inlineChart.setPrice(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapString(dataMap, "unnominal"), Double.NaN));
                            inlineChart.setDecimalPlaces(StringUtil.isNumeric(underlyingCode) ? 3 : 2);
                            hasNewLocalData = true;
                        }
                        if (dataMap.containsKey("495")) {
                            inlineChart.setHigh(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapString(dataMap, "495"), Double.NaN));
                            hasNewLocalData = true;
                        }
                        if (dataMap.containsKey("494")) {
                            inlineChart.setLow(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapString(dataMap, "494"), Double.NaN));
                            hasNewLocalData = true;
                        }

                        // The view is invalidated only when the price, high or low changed in this
                        // map.
                        if (hasNewLocalData) {
                            inlineChartView.invalidate();
                        }
                    }

                } else {
                    if (dataMap.containsKey("20")) {
                        expPriceText.setText(QuoteHelper.getMapString(dataMap, "20"));
                    }
                    if (dataMap.containsKey("79")) {
                        premText.setText(QuoteHelper.getMapString(dataMap, "79"));
                    }

                    if (QuoteTabFragment.marketType == 1) { //warrant
                        if (dataMap.containsKey("64")) {
                            wcR6Text.setText(QuoteHelper.getMapString(dataMap, "64"));
                        }
                        if (dataMap.containsKey("200")) {
                            wcL7Text.setText(QuoteHelper.getMapString(dataMap, "200"));
                        }
                        if (dataMap.containsKey("66")) {
                            wcR7Text.setText(QuoteHelper.getMapString(dataMap, "66"));
                        }
                        if (dataMap.containsKey("68")) {
                            wcR8Text.setText(QuoteHelper.getMapString(dataMap, "68"));
                        }

                    } else { //CBBC
                        if (dataMap.containsKey("28")) {
                            wcR6Text.setText(QuoteHelper.getMapString(dataMap, "28"));
                        }
                        if (dataMap.containsKey("202")) {
                            wcR7Text.setText(QuoteHelper.getMapString(dataMap, "202"));
                        }
                        // Checked only when field 203 arrives. A 234 arriving alone does not
                        // change the text.
                        if (dataMap.containsKey("203")) {
                            // "1" in fid 234 marks the CBBC as called
                            if (dataMap.containsKey("234") && "1".equals(dataMap.get("234"))) {
                                wcL7Text.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_iscalled));
                            }
                            else {
                                wcL7Text.setText(QuoteHelper.getMapString(dataMap, "203"));
                            }
                        }
                        if (dataMap.containsKey("67")) {
                            wcR8Text.setText(QuoteHelper.getMapString(dataMap, "67"));
                        }
                    }
                }
            }

            // VCM blocks are built only for codes VCM applies to. A null
            // IntervalSeries still reaches bindVcmData, but the flags are skipped.
            if (MarketDataCache.supportsVcm(AppJumpUtil.getStockCode())
                    && dataMap.containsKey("422")) {
                // A non-IntervalSeries value here would throw ClassCastException and skip the POS
                // and CAS steps through the outer catch.
                IntervalSeries vcmData = (IntervalSeries) dataMap.get("422");
                QuoteHelper.fillIntervals(vcmData, topLayout, bottomLayout);

                if (vcmData != null) {
                    quoteMap.put("VCM", vcmData.hasIndicator());
                    AppJumpUtil.setVcmLabel(vcmText, vcmData.hasIndicator(), false);
                    AppJumpUtil.hideFourViews(suspendText, null, null, vcmText);
                }
            }

            // POS shares topLayout with the VCM blocks and the CAS panel. Attaching posView
            // empties topLayout first, so whatever was placed there earlier is dropped.
            if (MarketDataCache.supportsPos(AppJumpUtil.getStockCode())) {
                // show the POS panel when the flag is on, or when a status arrived without flag and VCM is off
                if ((!StringUtil.isBlank(posFlag) && "1".equals(posFlag)) || (hasPosStatus && StringUtil.isBlank(posFlag) && !vcmActive)) {
                    if (dataMap.containsKey("526")) {
                        // An empty reference price shows "- -" instead of leaving the old price.
                        if (!TextUtils.isEmpty(QuoteHelper.getMapString(dataMap, "526"))) {
                            posRefPriceText.setText(QuoteHelper.getMapString(dataMap, "526"));
                        } else {
                            posRefPriceText.setText("- -");
                        }
                    }
                    // With both callSellVol and putBuyVol empty, the single limit row shows the
                    // callBuyVol and putSellVol pair and the reference price aligns left.
                    // Otherwise two rows show the call and put pairs and the reference price
                    // aligns right.
                    if (TextUtils.isEmpty(callSellVol) && TextUtils.isEmpty(putBuyVol)) {
                        posBidAskLayout.setVisibility(View.GONE);
                        posLimitLayout.setVisibility(View.VISIBLE);

                        posLimitPriceText.setText(AppJumpUtil.formatPairWithDefault(callBuyVol, putSellVol, 1));
                        posRefPriceText.alignLeftVCenter();
                        posRefPriceText.requestLayout();
                    } else {
                        posLimitLayout.setVisibility(View.GONE);
                        posBidAskLayout.setVisibility(View.VISIBLE);

                        posLimitPriceBidText.setText(AppJumpUtil.formatPairWithDefault(callBuyVol, callSellVol, 2));
                        posLimitPriceAskText.setText(AppJumpUtil.formatPairWithDefault(putBuyVol, putSellVol, 2));
                        posRefPriceText.alignRightVCenter();
                        posRefPriceText.requestLayout();
                    }
                    if (dataMap.containsKey("427")) {
                        // When the formatted volume is "-1.00", the side and amount are forced
                        // blank and "- -" appears. Otherwise the cached side and volume are shown.
                        if (!TextUtils.isEmpty(imbalanceVolume) && "-1.00".equals(imbalanceVolume)) {
                            bindImbalance(posImbalInfoText, posImbalAmountText, "", "");
                        } else {
                            bindImbalance(posImbalInfoText, posImbalAmountText);
                        }
                    }
                    if (dataMap.containsKey("428")) {
                        if (!TextUtils.isEmpty(imbalanceVolume) && "-1.00".equals(imbalanceVolume)) {
                            bindImbalance(posImbalInfoText, posImbalAmountText, "", "");
                        } else {
                            bindImbalance(posImbalInfoText, posImbalAmountText);
                        }
                    }
                    // Attached only when detached. Repeated batches therefore do not keep emptying
                    // topLayout.
                    if (posView.getParent() == null) {
                        topLayout.removeAllViews();
                        topLayout.addView(posView);

                    }
                } else if (dataMap.containsKey("525") && posView.getParent() != null) {
                    topLayout.removeView(posView);
                }
                // Feeds the POS tag and the snapshot from the cached flag, whatever decided the
                // panel's visibility above.
                boolean posOn = !StringUtil.isBlank(posFlag) && "1".equals(posFlag);
                quoteMap.put("POS", posOn);
                AppJumpUtil.setWakeUpTag(posText, posOn, false);

            }
            // This is the same MarketDataCache.isFavourite check that sets isEtfStock in message
            // 10001. It gates the CAS panel, its tag and the broker summary.
            if (MarketDataCache.isFavourite(AppJumpUtil.getStockCode())) {
                if (!StringUtil.isBlank(casFlag)) {
                    if (dataMap.containsKey("424")) {
                        if (!TextUtils.isEmpty(QuoteHelper.getMapString(dataMap, "424"))) {
                            casRefPriceText.setText(QuoteHelper.getMapString(dataMap, "424"));
                        } else {
                            casRefPriceText.setText("- -");
                        }
                    }

                    if (dataMap.containsKey("426") || dataMap.containsKey("425")) {
                        // The volume and price pair comes from the cached values, so a batch with
                        // only one of them still shows both.
                        casLimitPriceText.setText(AppJumpUtil.formatPairText(casIndicativeVolume, casIndicativePrice));
                    }

                    if (dataMap.containsKey("427")) {
                        if (!TextUtils.isEmpty(imbalanceVolume) && "-1.00".equals(imbalanceVolume)) {
                            bindImbalance(casImbalInfoText, casImbalAmountText, "", "");
                        } else {
                            bindImbalance(casImbalInfoText, casImbalAmountText);
                        }
                    }

                    // Flag "1" shows the imbalance volume. Any other non-blank flag shows the side
                    // with "- -" as the amount.
                    if ("1".equals(casFlag)) {
                        if (dataMap.containsKey("428")) {
                            if (!TextUtils.isEmpty(imbalanceVolume) && "-1.00".equals(imbalanceVolume)) {
                                bindImbalance(casImbalInfoText, casImbalAmountText, "", "");
                            } else {
                                bindImbalance(casImbalInfoText, casImbalAmountText);
                            }
                        }
                    } else {
                        bindImbalance(casImbalInfoText, casImbalAmountText, imbalanceSide, "");
                    }

                    // Attaching casView empties topLayout first, which drops a POS panel or VCM
                    // blocks placed there in this batch.
                    if (casView.getParent() == null) {
                        topLayout.removeAllViews();
                        topLayout.addView(casView);
                    }
                } else if (dataMap.containsKey("435") && casView.getParent() != null) {
                    topLayout.removeView(casView);
                }

                // casOn needs the flag to be exactly "1". A panel shown for another non-blank flag
                // leaves the tag off.
                boolean casOn = !StringUtil.isBlank(casFlag) && "1".equals(casFlag);
                quoteMap.put("CAS", casOn);
                AppJumpUtil.setWakeUpTag(casText, casOn, false, true);
                if (brokerView != null) {
                    brokerView.onSummaryChanged(dataMap);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when scrolling stops. The broker panel refreshes if visible, and the holdings guide
     * animation plays.
     */
    public void onScrollStopped() {
        if (brokerView != null) {
            brokerView.refreshOnVisible();
        }
        if (marketDepth != null) {
            marketDepth.playGuideAnimation();
        }
    }

    /**
     * Called when scrolling starts. A pending broker refresh is dropped, and the holdings panel
     * pauses.
     */
    public void onScrollStarted() {
        if (brokerView != null) {
            brokerView.clearRefreshPending();
        }
        if (marketDepth != null) {
            marketDepth.onPause();
        }
    }

    /**
     * Copies the batch into a new QuoteDataTask and runs it on AppJumpUtil.executor, so field
     * formatting happens off the calling thread. The child fragment receives the same list
     * directly on the caller's thread.
     */
    @Override
    public void _refresh(List list) {
        QuoteDataTask quoteDataTask = new QuoteDataTask();
        quoteDataTask.storeData(list);
        AppJumpUtil.executor.execute(quoteDataTask);
        if (child != null) {
            child._refresh(list);
        }
    }

    /**
     * Dispatches handler messages by what value: 10030 for IPO change, 10001 to set up the
     * instrument, refreshMsgId to write quote data, 106 on becoming visible, 101 to reset, and 109
     * for the asset name.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 10030:
                // With no IPO info, nothing changes. When the stock name differs, the close label
                // and both change texts are hidden.
                if (QuoteTabFragment.ipoInfo == null) break;
                if (QuoteTabFragment.isStockNameDiff) {
                    closeText2.setVisibility(View.GONE);
                    changeText.setVisibility(View.GONE);
                    changePreText.setVisibility(View.GONE);
                } else {
                    closeText2.setVisibility(View.VISIBLE);
                    changeText.setVisibility(View.VISIBLE);
                    changePreText.setVisibility(View.VISIBLE);
                    // The label swaps to the IPO text and the pre-listing tip appears only while
                    // the plain close label is showing and an offer price exists.
                    if (closeText2.getText().equals(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short))
                            && !StringUtil.isBlank(QuoteTabFragment.ipoInfo.getOfferPrice())) {
                        closeText2.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short_ipo));

                        tipsPreText.setVisibility(View.VISIBLE);
                    }

                    if (StringUtil.isBlank(closeText.getText())) {
                        // A blank close is filled with the offer price to 3 decimals, and the
                        // small chart uses it as its previous close.
                        closeText.setText(StringUtil.formatDecimal(StringUtil.toDoubleOrNull(QuoteTabFragment.ipoInfo.getOfferPrice()), 3, false));
                        if (smallChart != null) {
                            smallChart.setPrevClose(QuoteTabFragment.ipoInfo.getOfferPrice());
                        }
                    }

                    String pc = nominalText.getText();
                    if (StringUtil.isBlank(pc)) break;
                    if(StringUtil.isBlank(QuoteTabFragment.ipoInfo.getOfferPrice())) break;
                    // The change is measured from the offer price. For example, nominal 12.5 and
                    // offer 10 give 2.5 and 25.0, shown through formatDecimal as a signed
                    // 3-decimal change and "(" plus a signed 2-decimal percentage plus "%)". A
                    // blank nominal or offer price ends the case first.
                    double chg = StringUtil.parseDoubleSafe(pc) - StringUtil.parseDoubleSafe(QuoteTabFragment.ipoInfo.getOfferPrice());
                    double chgper = chg / StringUtil.parseDoubleSafe(QuoteTabFragment.ipoInfo.getOfferPrice()) * 100d;
                    String chgStr = StringUtil.formatDecimal(Double.valueOf(chg), 3, true);
                    String chgperStr = "(" + StringUtil.formatDecimal("" + chgper, 2, true) + "%)";
                    changeText.setText(chgStr);
                    changePreText.setText(chgperStr);
                    colorInfo = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, "" + chg);
                    nominalText.setTextColor((Integer) colorInfo[0]);
                    changeText.setTextColor((Integer) colorInfo[0]);
                    changePreText.setTextColor((Integer) colorInfo[0]);
                    AppJumpUtil.setViewSize(changeArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                    changeArrow.setImageDrawable((Drawable) colorInfo[1]);
                    changeArrow.setVisibility((Integer) colorInfo[2]);
                }
                break;

            case 10001:
                // Sets up the page for the current code: a fresh tag map, the related-row flags,
                // and the field layout chosen by market type. It then binds that layout's views
                // and requests data.
                quoteMap = new HashMap();
                colorInfo = null;
                View lastView = null;
                // The attached field layout, if any. Comparing it with newView decides whether
                // views need rebinding.
                if (otherFieldLayout.getChildCount() > 0) {
                    lastView = otherFieldLayout.getChildAt(0);
                }
                hasDcm = false;
                isInlineWarrant = false;
                hasDtdc = false;
                hasUnderlyAsset = false;
                hasAdr = false;
                underlyingCode = null;
                final View newView;
                if (QuoteTabFragment.marketType == 0) {//stock or etf
                    // ETF-ness comes from MarketDataCache.isFavourite. Only non-ETF stocks check
                    // the AH and ADR rows.
                    isEtfStock = MarketDataCache.isFavourite(AppJumpUtil.getStockCode());
                    if (isEtfStock) {
                        newView = etfField;
                    } else {
                        newView = stockField;
                        hasUnderlyAsset = MarketDataCache.isAhStock(AppJumpUtil.getStockCode());
                        hasAdr = MarketDataCache.hasAdr(AppJumpUtil.getStockCode());
                    }
                    // The short-sell ratio icon and click are set on the chosen layout every time,
                    // replacing the earlier listener.
                    AppJumpUtil.setViewSize(newView.findViewById(ViewIds.ss_ratio_icon), 15, 15);
                    newView.findViewById(ViewIds.ss_ratio_ll).setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickShortSell");
                            ((QuoteTabFragment) getParentFragment()).selectTabForType(5, 1);
                        }
                    });
                    // A null code from either lookup means no DTDC or DCM row. hasDtdc and hasDcm
                    // follow from that.
                    dtdcCode = MarketDataCache.getProsticksCode(AppJumpUtil.getStockCode());
                    hasDtdc = dtdcCode != null;
                    dcmCode = MarketDataCache.getSourceName(AppJumpUtil.getStockCode());
                    hasDcm = dcmCode != null;
                    dividendMainLayout.setVisibility(View.VISIBLE);
                } else {
                    isInlineWarrant = MarketDataCache.isWarrant(AppJumpUtil.getStockCode());
                    if (isInlineWarrant) {
                        newView = inlineWarrantField;
                    } else {
                        newView = warrCbbcField;
                    }
                    // Set only for warrants and CBBCs. A non-empty value shows the underlying row.
                    underlyingCode = MarketDataCache.getTextForCode(AppJumpUtil.getStockCode());
                    dividendMainLayout.setVisibility(View.GONE);
                }

                adrLayout.setVisibility(hasAdr ? View.VISIBLE : View.GONE);
                dtdcLayout.setVisibility(hasDtdc ? View.VISIBLE : View.GONE);
                dcmLayout.setVisibility(hasDcm ? View.VISIBLE : View.GONE);
                underlyAssetLayout.setVisibility(isEtfStock ? View.VISIBLE : View.GONE);
                underlyLayout.setVisibility(TextUtils.isEmpty(underlyingCode) ? View.GONE : View.VISIBLE);
                //bind local chart view
                if (isInlineWarrant) {
                    inlineChartView.setVisibility(View.VISIBLE);
                } else {
                    inlineChartView.setVisibility(View.GONE);
                }

                // rebind the field views only when the field layout changes
                if (lastView != newView) {
                    if (QuoteTabFragment.marketType == 0) {
                        if (isEtfStock) {
                            navText = newView.findViewById(ViewIds.nav);
                            premText = newView.findViewById(ViewIds.prem);
                            dpsYieldText = newView.findViewById(ViewIds.dps_yield);
                        } else {
                            peRatioText = newView.findViewById(ViewIds.peratio);
                            estPeRatioText = newView.findViewById(ViewIds.est_peratio);
                            estYieldText = newView.findViewById(ViewIds.est_yield);
                            nbvText = newView.findViewById(ViewIds.nbv);
                            dpsText = newView.findViewById(ViewIds.dps);

                            adrCodeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_adr_close) + (LoginState.isStatusTwo() ? " #" : ""));
                        }
                        fluctuationText = newView.findViewById(ViewIds.fluc);

                        // Bound from the stock or ETF layout before applyWarrantLayout(true),
                        // which does not rebind it.
                        admissionText = newView.findViewById(ViewIds.admission);
                        applyWarrantLayout(true);

                        yieldText = newView.findViewById(ViewIds.yield);
                        mthHighText = newView.findViewById(ViewIds.mthhigh);
                        mthLowText = newView.findViewById(ViewIds.mthlow);
                        w52HighText = newView.findViewById(ViewIds.w52high);
                        w52LowText = newView.findViewById(ViewIds.w52low);
                        shortSellTxt = newView.findViewById(ViewIds.shortsell_txt);
                        shortSellText = newView.findViewById(ViewIds.shortsell);
                        mktCapText = newView.findViewById(ViewIds.mkt_cap);
                        days14RsiText = newView.findViewById(ViewIds.days14_rsi);
                        shortSellRatioText = newView.findViewById(ViewIds.shortsell_ratio);
                        day10SmaText = newView.findViewById(ViewIds.day10_sma);
                        day20SmaText = newView.findViewById(ViewIds.day20_sma);
                        day50SmaText = newView.findViewById(ViewIds.day50_sma);
                        day250SmaText = newView.findViewById(ViewIds.day250_sma);

                        // The delayed-data marks show only under LoginState.isStatusTwo().
                        dtdcDlMarkText.setVisibility(LoginState.isStatusTwo() ? View.VISIBLE : View.GONE);
                        dcmDlMarkText.setVisibility(LoginState.isStatusTwo() ? View.VISIBLE : View.GONE);
                    } else { //warrant/cbbc field
                        if (isInlineWarrant) {
                            isRangeText = newView.findViewById(ViewIds.isrange);
                            rangeText = newView.findViewById(ViewIds.range);
                        }
                        expPriceText = newView.findViewById(ViewIds.exp);
                        premText = newView.findViewById(ViewIds.prem);
                        wcR6TitleText = newView.findViewById(ViewIds.wc_r6_t);
                        wcR6Text = newView.findViewById(ViewIds.wc_r6);
                        wcL7TitleText = newView.findViewById(ViewIds.wc_l7_t);
                        wcL7Text = newView.findViewById(ViewIds.wc_l7);
                        wcR7TitleText = newView.findViewById(ViewIds.wc_r7_t);
                        wcR7Text = newView.findViewById(ViewIds.wc_r7);
                        wcR8TitleText = newView.findViewById(ViewIds.wc_r8_t);
                        wcR8Text = newView.findViewById(ViewIds.wc_r8);
                        outQtyText = newView.findViewById(ViewIds.outqty);
                        outQty2Text = newView.findViewById(ViewIds.outqty2);
                        entitleRatio = newView.findViewById(ViewIds.entitle);
                        trDaysText = newView.findViewById(ViewIds.tr_days);
                        lastTradeDateText = newView.findViewById(ViewIds.last_tr);
                        expiryDayText = newView.findViewById(ViewIds.expriy_day);
                        days9RsiText = newView.findViewById(ViewIds.days9_rsi);
                        day10SmaText = newView.findViewById(ViewIds.day10_sma);
                        day20SmaText = newView.findViewById(ViewIds.day20_sma);
                        day50SmaText = newView.findViewById(ViewIds.day50_sma);

                        underlyDlMarkText.setVisibility(LoginState.isStatusTwo() ? View.VISIBLE : View.GONE);
                        applyWarrantLayout(false);
                    }
                    if (scrollView != null && scrollView.titleView != null) {
                        scrollView.titleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_top5_trans) + (LoginState.isStatusTwo() ? " #" : ""));
                    }
                    otherFieldLayout.removeAllViews();
                    otherFieldLayout.addView(newView);
                    // On the very first binding, with the saved state collapsed, the field layout
                    // is hidden and the arrow turned at once with duration 0, so the arrow matches
                    // the collapsed state. Later switches keep the current state.
                    if (!QuoteHelper.hasLoaded && lastView == null) {
                        otherFieldLayout.setVisibility(View.GONE);
                        ViewCompat.animate(expandArrow).rotationBy(180).setDuration(0).start();
                    }


                }
                //RealTime extra info layout visible cases
                if (LoginState.isStatusTwo() && (hasAdr || hasUnderlyAsset || hasDtdc || hasDcm || isEtfStock || !TextUtils.isEmpty(underlyingCode))) {
                    // Shown only under status two when some related row exists, and the AH
                    // separator stays hidden. For example, with DTDC and DCM but no ADR or
                    // underlying, the DTDC separator shows and the DCM separator does not.
                    extraDivider.setVisibility(View.VISIBLE);
                    ahSeparator.setVisibility(View.GONE);
                    dtdcSeparator.setVisibility(hasDtdc && (hasAdr || hasDcm || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                    dcmSeparator.setVisibility(hasDcm && (hasAdr || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                } else {
                    extraDivider.setVisibility(View.GONE);
                    ahSeparator.setVisibility(View.GONE);
                    dtdcSeparator.setVisibility(View.GONE);
                    dcmSeparator.setVisibility(View.GONE);
                }

                recTimeHintText.setVisibility(LoginState.isStatusTwo() ? View.VISIBLE : View.GONE);
                // Plain warrants and CBBCs get their row titles here. Inline warrants keep the
                // titles from their own layout.
                if(QuoteTabFragment.marketType == 1){
                    if(!isInlineWarrant) {
                        wcR6TitleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_exercseprice));
                        wcL7TitleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_money));
                        wcR7TitleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_delta));
                        wcR8TitleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_egear));
                    }
                }else if (QuoteTabFragment.marketType == 2){
                    wcR6TitleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_callprice));
                    wcL7TitleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice));
                    wcR7TitleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice2));
                    wcR8TitleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_gear));
                }

                // pushed data is shown only after the field layout is ready
                hasRange = true;
                // Runs after every flag and binding above is in place, because it reads them to
                // choose URLs.
                requestAllData();
                break;

            case refreshMsgId:
                // The loading view is hidden, and a pull-to-refresh started in initViews is
                // finished before the data is written.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                updateQuote((HashMap) msg.obj);
                break;

            case 106:
                // On becoming visible, a pending broker refresh is replaced by a full one, and the
                // child fragment requests again.
                if (brokerView != null) {
                    brokerView.clearRefreshPending();
                    brokerView.refreshAll();
                }
                if (child != null) {
                    child.performRequest();
                }
                break;

            case 101:
                // Clears the previous instrument and returns the scroll view to the top.
                resetViews();
                scrollViewMain.scrollTo(0, 0);
                break;

            case 109: {
                // The asset row shows only for ETFs with a non-empty name. In every other case it
                // is hidden.
                if (isEtfStock) {
                    if (!TextUtils.isEmpty(assetName)) {
                        underlyAssetLayout.setVisibility(View.VISIBLE);
                        underlyAssetNameText.setText(assetName);
                    } else {
                        underlyAssetLayout.setVisibility(View.GONE);
                    }
                } else {
                    underlyAssetLayout.setVisibility(View.GONE);
                }
                break;
            }

        }
    }

    /**
     * Inflates the main layout and, with a null parent, the four field layouts and the CAS and POS
     * views, so they stay detached until message 10001 or updateQuote attach them. The panels are
     * created before initViews. An observer then builds the ad request whenever the quote-ad
     * channel signals true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_bmp_main, null);
        etfField = inflater.inflate(LayoutRes.com_talrotia_quote_etf_field, null);
        stockField = inflater.inflate(LayoutRes.com_talrotia_quote_stock_field, null);
        warrCbbcField = inflater.inflate(LayoutRes.com_talrotia_quote_warrcbbc_field, null);
        inlineWarrantField = inflater.inflate(LayoutRes.com_talrotia_quote_inlinewarrant_field, null);

        casView = inflater.inflate(LayoutRes.com_talrotia_quote_cas, null);
        posView = inflater.inflate(LayoutRes.com_talrotia_quote_pos, null);

        warrantHelper = new CapitalFlowPanel(rootView, this);
        brokerView = new BrokerPanel(inflater, rootView, this);
        marketDepth = new SouthboundHoldingPanel(rootView);
        marketDepth.setSectionVisible(true);
        initViews(rootView);


        // The ad request is skipped when there is no current fragment or the VELBENIX holding page is
        // shown. Market is 0 for HK, 1 for SH, 2 for SZ and 3 for US.
        LiveDataBus.getInstance().with("request_quote_quote_ad", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean requestAd) {
                // The Boolean is unboxed, so a null value would throw NullPointerException.
                if (requestAd) {
                    int market = 0;
                    if (QuoteTabFragment.stockCode.startsWith("SH")) {
                        market = 1;
                    } else if (QuoteTabFragment.stockCode.startsWith("SZ")) {
                        market = 2;
                    } else if (QuoteTabFragment.stockCode.startsWith("US")) {
                        market = 3;
                    }
                    boolean isWarrant = QuoteTabFragment.marketType == 1;
                    boolean isCBBC = QuoteTabFragment.marketType == 2;
                    boolean isEtf = MarketDataCache.isFavourite(QuoteTabFragment.stockCode);
                    String instrument = "";
                    String mappingType = null;
                    // The instrument string is "key|value" pairs joined by commas. For example a
                    // plain stock gives "stock_industry|X,stock_name|Y,issuer|" when the issuer is
                    // null. The industry mapping is looked up with type 0 first and type 2 when
                    // that is empty.
                    if (isWarrant) {
                        instrument += "isWarrant|Y";
                    } else if (isCBBC) {
                        instrument += "isCBBC|Y";
                    } else if (isEtf) {
                        instrument += "isETF|Y";
                    } else {
                        if (QuoteTabFragment.industryCode != null) {
                            mappingType = MarketDataCache.getValueByType(market, QuoteTabFragment.industryCode, 0);
                            if (TextUtils.isEmpty(mappingType)) {
                                mappingType = MarketDataCache.getValueByType(market, QuoteTabFragment.industryCode, 2);
                            }
                        }
                        instrument += ("stock_industry|" + (TextUtils.isEmpty(mappingType) ? "" : mappingType));
                    }
                    instrument += (",stock_name|" + (QuoteTabFragment.stockName == null ? "" : QuoteTabFragment.stockName));
                    instrument += (",issuer|" + (QuoteTabFragment.issuer == null ? "" : QuoteTabFragment.issuer));
                    BaseFragment currFragment = AppJumpUtil.currentFragment;
                    if (currFragment == null || currFragment.childFM instanceof VelbenixHoldingFragment2) {
                        return;
                    }
                    loadAd(AdUtil.financeChannel, QuoteTabFragment.stockCode, "Quote", instrument);
                }
            }
        });

        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        // Any popups still showing are dismissed, so none outlives the view.
        super.onDestroyView();
        if (warrantHelper != null) {
            warrantHelper.dismissPopup();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (brokerView != null) {
            brokerView.dismissPopups();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The orientation listener is disabled while paused. onResume enables it again only if the
        // fragment is visible.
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
     * Fills the given QuoteInfo, or a new one when null, with the current texts, colours and
     * visibilities of the price views, plus colorInfo, marketTime and quoteMap. The chart and news
     * states are included when those parts exist. It returns the same instance it filled.
     */
    public QuoteInfo buildSnapshot(QuoteInfo quoteInfo) {
        if (quoteInfo == null) quoteInfo = new QuoteInfo();
        QuoteInfo o = quoteInfo;
        o.status = currencyText.getText();
        o.time = nominalText.getText();
        o.date = changeText.getText();
        o.high = changePreText.getText();
        o.low = highText.getText();
        o.flag = highText.getTextColor();
        o.open = lowText.getText();
        o.count = lowText.getTextColor();
        o.close = openText.getText();
        o.prevClose = closeText.getText();
        o.turnover = closeText2.getText();
        o.bid = bidText.getText();
        o.ask = askText.getText();
        o.index = dlBidText.getVisibility();
        o.size = dlAskText.getVisibility();
        o.values = colorInfo;
        o.remark = marketTime;
        o.tags = quoteMap;
        if (smallChart != null) {
            o.range = smallChart.getSnapshot();
        }
        if (quoteNews != null) {
            o.extras = quoteNews.getNewsMap();
        }
        return o;
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Scrolls smoothly to the top and returns true when not already there. It returns false at
        // offset 0, so the caller can handle the action itself.
        if (scrollViewMain.getScrollY() != 0) {
            scrollViewMain.smoothScrollTo(0, 0);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {
        // Queues message 10001, which binds the layout and then calls requestAllData.
        mHandler.sendEmptyMessage(10001);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When shown, the orientation listener starts, the screen is logged and message 106
        // refreshes brokers. When hidden, the listener stops.
        if (isVisibleToUser) {
            AppJumpUtil.getOrientationEventListener().enable();
            AppJumpUtil.logScreen("Quote_Quote");
            mHandler.sendEmptyMessage(106);
        } else {
            AppJumpUtil.getOrientationEventListener().disable();
        }
    }

    /**
     * Runs on AppJumpUtil.executor. It gathers the fields of every item matching one of the
     * instrument's codes into one map, and posts that map with what set to refreshMsgId.
     */
    class QuoteDataTask implements Runnable {
        private List dataList;

        private void storeData(List data) {
            // A shallow copy, so later changes to the caller's list cannot affect this run.
            dataList = new ArrayList(data);
        }

        @Override
        public void run() {
            HashMap<String, Object> result = new HashMap<>();
            // Groups that are not QuoteBatch, and groups with a count of zero, add nothing to the
            // result.
            for (DataStruct struct : (List<DataStruct>) dataList) {

                if (struct instanceof QuoteBatch) {
                    QuoteBatch quoteGroup = (QuoteBatch) struct;
                    if (quoteGroup.getCount() > 0) {
                        List<QuoteItem> notices = quoteGroup.getItems();
                        for (QuoteItem info : notices) {
                            String code = info.getCode();
                            Map dataMap = info.getFields();
                            // Each code check is independent, so one item can feed several fill
                            // methods. All of them write into the same result, where a later item
                            // with the same key overwrites an earlier one.
                            if (!TextUtils.isEmpty(code) && code.equals(AppJumpUtil.getStockCode())) {
                                dividendShown = true;
                                fillQuoteData(dataMap, result);
                            }
                            if (!TextUtils.isEmpty(code) && code.equals(underlyingCode)) {
                                dividendShown = true;
                                // US underlyings go through fillWarrantData and other underlyings
                                // through fillUnderlyingData. Both write the same un* keys.
                                if(MarketDataCache.isUsStock(underlyingCode)){
                                    fillWarrantData(dataMap, result);
                                } else{
                                    fillUnderlyingData(dataMap, result);
                                }
                            }
                            if (!TextUtils.isEmpty(code) && code.equals(dtdcCode)) {
                                dividendShown = true;
                                fillDtdcData(dataMap, result);
                            }
                            if (!TextUtils.isEmpty(code) && code.equals(dcmCode)) {
                                dividendShown = true;
                                fillDcmData(dataMap, result);
                            }

                        }
                    }
                }
            }
            // Posts only when some item matched, then clears the flag for the next run. A batch
            // with no matching code sends nothing.
            if (dividendShown) {
                Message msg = Message.obtain();
                msg.what = refreshMsgId;
                msg.obj = result;
                mHandler.sendMessage(msg);
                dividendShown = false;
            }
        }
    }

}
