/*
 * Shows the live quote page for one security code, fed by data pushed from outside, and configures
 * itself for stocks, funds, warrants and CBBCs. onCreate reads the code and derives quoteType, and
 * onCreateView inflates the root layout, every per-type field layout and the side panels before
 * initViews binds the views. sendRequest posts message 10001: the handler picks the field layout,
 * recomputes the related-code flags, sets isReady and calls requestQuoteData. Each pushed list
 * reaches _refresh and then QuoteDataTask on a worker thread. The task keeps items for the tracked
 * codes, formats them into one map and posts message 102, which applyQuoteUpdate writes into
 * views, tag state and any open popup. Several String fields (POS, CAS, imbalance, previous close)
 * are written by the worker and read on the handler thread, so values from earlier pushes stay in
 * effect.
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
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.ai.AiStockHelper;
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
import app.chart5.InlineWarrantChart;
import app.marketdata.MarketDataCache;
import app.model.IntervalSeries;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.remoteconfig.RemoteConfig;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.res.LayoutRes;

/**
 * Extends PlaceholderFragment and uses members that are not declared in this class: mHandler,
 * swipe, child, isRefreshing, code108 and isVisible. Java resolves these from the superclass.
 */
public class QuoteFragment extends PlaceholderFragment{

	private MyScrollView scrollView;
	private TransTextView suspendView, vcmView, posView, casView, cornerstoneView, reminderView;
	private LinearLayout monthHighLayout;
	/**
	 * Holds the array returned by AppJumpUtil.getChangeStyle. Index 0 is read as an Integer
	 * colour, index 1 as a Drawable and index 2 as a visibility constant. It is set to null at
	 * each reconfiguration and copied into the header snapshot.
	 */
	private Object[] changeStyle;
	private ImageView arrowView, underlyingArrow, dtdcArrow, adrArrow, expandIcon, dcmArrow;
	/**
	 * Set from the fragment arguments in onCreate. It is compared against every pushed QuoteItem
	 * code, so only items for this exact string update the main fields.
	 */
	public String code;
	/**
	 * Derived from code by RevampUtils.getMarketType. A value of 0 selects the stock/fund layouts
	 * and field set, and any other value selects the warrant/CBBC layouts. The values 1 and 2
	 * additionally relabel rows 6 to 8, and 14, 102 and 103 have special branches in
	 * applyQuoteUpdate.
	 */
	public int quoteType;
	/**
	 * Drawable resource ids picked in applyQuoteUpdate from the "C"/"E" values under keys "type"
	 * and "437". A value other than "C" or "E" leaves the previous id in place.
	 */
	private int connectIcon, szConnectIcon;
	private View rootView;
	private TransTextView nominalView, changeView, changePctView, highView, lowView, openView, closeView, closeLabel;
	private TransTextView bidView, askView, delayBidLabel, delayAskLabel, highLabel, lowLabel;
	private LinearLayout onHandLayout;
	private TransTextView holdingView, holdingValueView;
	private TransTextView turnoverView, volumeView, tradeCountView, boardLotView, spreadView, admissionView, markView;
	private TransTextView sma10View, sma20View, sma50View, sma250View;
	private TransTextView peRatioView, yieldView, estPeRatioView, estYieldView, nbvView, dpsView;
	private TransTextView navView, premView, monthHighView, monthLowView, week52HighView, week52LowView;
	private TransTextView marketCapView, shortSellView, spareView, lastTradeView, rsi14View, shortSellRatioView;
	private TransTextView dpsYieldView, shortSellLabel, flucView, oneShareView;
	private TransTextView expiryView, row6Label, row6Value, row7LeftLabel, row7LeftValue, row7RightLabel, row7RightValue, row8Label, row8Value;
	private TransTextView outstandingQtyView, outstandingPctView, entitlementView, tradingDaysView, expiryDateView, rsi9View;
	private TransTextView highlightedView, inStrikeView, rangeView;
	private TransTextView timeView, recTimeHint, hkexTips, preTips;
	private TransTextView casRefPrice, casLimitPrice, casImbalInfo, casImbalAmount;
	private TransTextView posRefPrice, posLimitPrice, posImbalInfo, posImbalAmount, posLimitPriceBid, posLimitPriceAsk;
	private LinearLayout expandLayout, otherFieldLayout, dtdcLayout, dcmLayout, adrLayout, dcmPremLayout, dtdcPremLayout;
	private LinearLayout bidLayout, askLayout, timeLayout, underlyingLayout, underlyingAssetLayout;
	private LinearLayout topLayout, bottomLayout, bannerLayout, brokerMainLayout;
	private TextView dtdcCodeView, adrCodeView, dcmCodeView, dtdcNominal, adrNominal, dcmNominal, dtdcChange, adrChange, dcmChange;
	private TextView dtdcPrem, dcmPrem, dtdcPremType, dcmPremType, dtdcDelayMark, dcmDelayMark, dtdcCurrency, dcmCurrency;
	private TextView underlyingCodeView, underlyingName, underlyingNominal, underlyingChange, underlyingDelayMark;
	private TextView underlyingAssetName;
	private TextView[] relatedTextViews;
	private View extraDivider, ahSeparator, dtdcSeparator, dcmSeparator;
	private View casPanel, posPanel, posLimitPriceLayout, posLimitPriceBidAskLayout;
	private View etfFieldView, stockFieldView, warrCbbcFieldView, inlineWarrantFieldView;
	private View inlineChartView, brokerLevyAdView, overlayPositionView;
	/**
	 * updateTime is the market time string from the time callback. It is shown after the realtime
	 * or delayed tip and copied into snapshot.remark.
	 */
	private String updateTime, underlyingCode, dtdcCode, dcmCode;
	/**
	 * Written on the worker thread by fillQuoteValues and read on the handler thread. A non-blank
	 * casStatus makes the CAS panel show and makes later pushes keep filling CAS fields.
	 */
	private String casStatus, casUpperLimit, casLowerLimit;
	/**
	 * POS status and limit prices kept between pushes. A push carrying only one limit still
	 * renders the full range, because the other bound comes from an earlier push.
	 */
	private String posStatus, posLowerLimit, posBidUpperLimit, posAskLowerLimit, posUpperLimit;
	/**
	 * Shared by the CAS and POS panels. setImbalanceText falls back to these values when it is
	 * called without explicit arguments.
	 */
	private String imbalanceDirection, imbalanceQuantity;
	/**
	 * The short-sell strings hold the raw unformatted values, for
	 * QuoteHelper.highlightActiveVolume. underlyingAssetText is filled by requestUnderlyingAsset
	 * and shown by message 109.
	 */
	private String shortSellTurnover, shortSellVolume, shortSellRatio, underlyingAssetText;
	/**
	 * Formatted percentages appended after the inline-warrant distance prices on rows 7 left and
	 * right.
	 */
	private String lowerDistancePct, upperDistancePct;
	/**
	 * popupInfo collects tag states under keys such as "SUSPEND", "HIGH_LOW", "VCM", "POS", "CAS"
	 * and "AI", and is replaced by a new map at each reconfiguration. codeTypeInfo is the latest
	 * code-type map from the bus whose "code" matched this fragment.
	 */
	private Map popupInfo, codeTypeInfo;
	private PopupWindow shortSellPopup;
	private InlineWarrantChart inlineWarrantChart;
	private QuoteNewsBar newsBar;
	private QuoteSmallChartStruct smallChart;
	private BrokerPanel brokerPanel;
	private SouthboundHoldingPanel southboundPanel;
	private CapitalFlowPanel capitalFlowPanel;
	private CapFlowTrendView capFlowTrendView;
	private Top5Panel top5Panel;
	private QuoteContainerFragment parentQuoteFragment;
	public EventNoticePanel eventNoticePanel;
	public AiDrStockHelper aiStockHelper;
	private QuoteHeaderPanel headerPanel;
	private QuoteEventTypePopup eventTypePopup;
	/**
	 * Theme colours read in initViews, each defaulting to black. dataColor is restored on views
	 * when a highlight or change colour is cleared.
	 */
	private int labelColor, dataColor;
	/**
	 * The last non-null board-lot value pushed under "84". It is multiplied by the nominal price
	 * to fill admissionView.
	 */
	private long boardLot;
	private AdManagerAdView bannerAdView;
	/**
	 * The worker sets hasUpdate when any tracked code matched, and clears it after posting.
	 * isAnimating blocks a second expand toggle while one is running. showBannerAd gates every
	 * banner step.
	 */
	private boolean hasUpdate, showBannerAd, isAnimating;
	private boolean hasData = false;
	/**
	 * Becomes true only at the end of message 10001. applyQuoteUpdate discards updates before
	 * then, because the field views are not bound yet.
	 */
	private boolean isReady = false;
	/**
	 * These flags are all recomputed at each 10001 for the current code. They decide which related
	 * rows are visible, requested and updated.
	 */
	private boolean isInlineWarrant = false;
	private boolean isEtf = false;
	private boolean hasAh = false;
	private boolean hasDtdc = false;
	private boolean hasAdr = false;
	private boolean hasDcm = false;
	private ArrayList pendingItems = new ArrayList<>();
	/**
	 * Tracks whether the scroll offset is within RevampUtils.itemSizePx of the top.
	 * RevampUtils.setTopPanelState is told only when this value flips.
	 */
	public boolean atTop = true;
	private String quoteUrl = "";
	private String currency = "";
	/**
	 * The message code for a formatted quote map. It is final and initialised with a constant, so
	 * it can serve as a case label in _refreshUI.
	 */
	private final int updateMessageWhat = 102;
	/**
	 * vcmTriggered mirrors whether the last "422" series had an indicator. posReceived turns true
	 * once any "525" key arrives. Together they decide whether a blank POS status still shows the
	 * POS panel.
	 */
	private boolean vcmTriggered = false;
	private boolean posReceived = false;
	/**
	 * Formatted previous-close values stand in for an empty nominal, for example when nominal is
	 * "" and prevClose is "10.200". The month and 52-week highs and lows feed the high/low
	 * colouring and the high/low tag.
	 */
	String eventExtra, monthHigh, monthLow, week52High, week52Low, prevClose, dtdcPrevClose, underlyingPrevClose, dcmPrevClose;
	/**
	 * Distances of -1 mean unknown. The nearer-distance highlight needs both distances to be at
	 * least zero.
	 */
	private double lowerDistance = -1.0;
	private double upperDistance = -1.0;

	/**
	 * Shared by the event, type and access icons. It logs which icon was tapped, then creates the
	 * popup lazily on first use, places it at the screen y of overlayPositionView and fills it
	 * from buildQueryMap. Until the first tap eventTypePopup is null, so updatePopupWindow does
	 * nothing.
	 */
	private View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == ViewIds.event_ly) {
				AppJumpUtil.logEvent("Click", "NewQuote_Quote_ClickEventIcon");
			} else if(v.getId() == ViewIds.type_icons_layout) {
				AppJumpUtil.logEvent("Click", "NewQuote_Quote_ClickTypeIcon");
			} else if(v.getId() == ViewIds.access_iv) {
				AppJumpUtil.logEvent("Click", "NewQuote_Quote_ClickAccessIcon");
			}
			if (eventTypePopup == null) {
				eventTypePopup = new QuoteEventTypePopup(AppJumpUtil.appContext);
			}
			int location[] = new int[2];
			overlayPositionView.getLocationOnScreen(location);
			eventTypePopup.setTopHeight(location[1]);
			eventTypePopup.setEventData(buildQueryMap());
			eventTypePopup.showAsDropDown(rootView);
		}
	};

	/**
	 * Value of field "210", given a trailing space when non-empty, for example "HKD ". It prefixes
	 * the NBV and DPS texts in applyQuoteUpdate.
	 */
	String dpsCurrency ="";
	
	/**
	 * Binds every long-lived view and wires the listeners. casPanel and posPanel must already be
	 * inflated, because their children are looked up here, and onCreateView inflates them before
	 * calling this method. code is the value read in onCreate.
	 */
	private void initViews(final View view) {
		// Reads both theme attributes in one TypedArray: index 0 gives labelColor and index 1
		// gives dataColor. The TypedArray is recycled right after.
		TypedArray ta = AppJumpUtil.appContext.obtainStyledAttributes(new int[] { AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data});
		labelColor = ta.getColor(0, Color.BLACK);
		dataColor = ta.getColor(1, Color.BLACK);

		ta.recycle();
		capFlowTrendView = new CapFlowTrendView(view, true);
		code108 = new String[]{"9", "5", "19", "45", "40", "92", "104","velbenix_participant_codes"};
		scrollView = (MyScrollView) view.findViewById(ViewIds.scrollView);
		scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {

			@Override
			public void onScroll(int scrollY) {
				// Works as a two-state switch, not a continuous signal. With itemSizePx 100,
				// scrolling from 0 to 150 flips atTop to false once, scrolling further to 300 does
				// nothing, and scrolling back to 80 flips it to true.
				if ((0 <= scrollY && scrollY <= RevampUtils.itemSizePx) && !atTop) {
					atTop = true;
					RevampUtils.setTopPanelState(0, atTop);
				} else if (scrollY > RevampUtils.itemSizePx && atTop) {
					atTop = false;
					RevampUtils.setTopPanelState(0, atTop);
				}
			}

		});
		// Scroll start and stop are forwarded so panels can pause pending refreshes while moving
		// and resume when the list settles.
		scrollView.setOnScrollStatusListener(new MyScrollView.OnScrollStatusListener() {

			@Override
			public void onScrollStart() {
				QuoteFragment.this.onScrollStart();
			}

			@Override
			public void onScrollStop() {
				QuoteFragment.this.onScrollStop();
			}

		});
		
		swipe = (PullToRefreshLayout) view.findViewById(ViewIds.refresh_layout);
		// isRefreshing tells the next message 102 to call swipe.refreshFinish(0). The reload
		// itself goes through the main fragment, so the spinner stops only when fresh data
		// arrives.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing = true;
				AppJumpUtil.getMainFragment().refresh();
			}
		});
		scrollView.setSwipe(swipe);
		
		vcmView = (TransTextView) view.findViewById(ViewIds.vcm);
		suspendView = (TransTextView) view.findViewById(ViewIds.suspend);
		posView = (TransTextView) view.findViewById(ViewIds.pos);
		casView = (TransTextView) view.findViewById(ViewIds.cas);
        cornerstoneView = (TransTextView) view.findViewById(ViewIds.cornerstone);
		reminderView = (TransTextView) view.findViewById(ViewIds.reminder);
		markView = (TransTextView) view.findViewById(ViewIds.mark_t);
		monthHighLayout = (LinearLayout) view.findViewById(ViewIds.month_high);
		nominalView = (TransTextView) view.findViewById(ViewIds.nominal);
		changeView = (TransTextView) view.findViewById(ViewIds.change);
		changePctView = (TransTextView) view.findViewById(ViewIds.changepre);
		arrowView = (ImageView) view.findViewById(ViewIds.arrow);


		highView = (TransTextView) view.findViewById(ViewIds.high);
		lowView = (TransTextView) view.findViewById(ViewIds.low);
		openView = (TransTextView) view.findViewById(ViewIds.open);
		closeView = (TransTextView) view.findViewById(ViewIds.close);
		closeLabel = (TransTextView) view.findViewById(ViewIds.close_text);
		bidView = (TransTextView) view.findViewById(ViewIds.bid);
		askView = (TransTextView) view.findViewById(ViewIds.ask);
		delayBidLabel = (TransTextView) view.findViewById(ViewIds.dl_bid_text);
		delayAskLabel = (TransTextView) view.findViewById(ViewIds.dl_ask_text);
		// The delayed bid/ask labels are always shown. Bid and ask text use scaled sizes of 15 and
		// 18.
		delayBidLabel.setVisibility(View.VISIBLE);
		delayAskLabel.setVisibility(View.VISIBLE);
		AppJumpUtil.setScaledTextSize(delayBidLabel, 15);
		AppJumpUtil.setScaledTextSize(delayAskLabel, 15);

		AppJumpUtil.setScaledTextSize(bidView, 18);
		AppJumpUtil.setScaledTextSize(askView, 18);
		
		QuoteHelper.setupBocTradeButtons(this, view.findViewById(ViewIds.bid_ask_ll));
		QuoteHelper.setupBocTradeButtons(this, view.findViewById(ViewIds.boc_external), 0);
		highLabel = (TransTextView) view.findViewById(ViewIds.high_text);
		lowLabel = (TransTextView) view.findViewById(ViewIds.low_text);

		onHandLayout = (LinearLayout) view.findViewById(ViewIds.onHand_ll);
		holdingView = (TransTextView) view.findViewById(ViewIds.holding);
		holdingValueView = (TransTextView) view.findViewById(ViewIds.holding_value);

		turnoverView = (TransTextView) view.findViewById(ViewIds.turnover);
		volumeView = (TransTextView) view.findViewById(ViewIds.volume);
		tradeCountView = (TransTextView) view.findViewById(ViewIds.noofTr);
		boardLotView = (TransTextView) view.findViewById(ViewIds.boardlot);
		spreadView = (TransTextView) view.findViewById(ViewIds.spread);
		otherFieldLayout = (LinearLayout) view.findViewById(ViewIds.other_field);


		expandIcon = (ImageView) view.findViewById(ViewIds.expand);
		AppJumpUtil.setViewSize(expandIcon, 26, 16);
		// The padding is 3 dp times the app scale factor. For example, density 2.0 and scale 1.0
		// give 6 px on each side.
		int pd = (int)(3*AppJumpUtil.density*AppJumpUtil.getScaleFactor());
		expandIcon.setPadding(pd, pd, pd, pd);
		expandLayout = (LinearLayout) view.findViewById(ViewIds.expand_ll);
		expandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppJumpUtil.logEvent("Quote", RevampUtils.versionTag+"Quote_Quote_ClickHideExpand");
				// Passes 1 when QuoteHelper.hasLoaded is true and 0 otherwise. hasLoaded flips
				// when the animation ends, so the next tap animates the other way.
				toggleExpand(QuoteHelper.hasLoaded ? 1 : 0);
			}
		});
		bottomLayout = (LinearLayout) view.findViewById(ViewIds.bottom_ll);

		// The ViewStub is inflated once here. All the A/H, DTDC, DCM, ADR and underlying rows are
		// then looked up in the inflated subtree, not in the root.
		View relatedView = ((ViewStub)view.findViewById(ViewIds.related_stub)).inflate();

		extraDivider = relatedView.findViewById(ViewIds.extra_divider);
		ahSeparator = relatedView.findViewById(ViewIds.ah_separator);
		dtdcSeparator = relatedView.findViewById(ViewIds.dtdc_separator);
		dcmSeparator = relatedView.findViewById(ViewIds.dcm_separator);
		dtdcLayout = (LinearLayout) relatedView.findViewById(ViewIds.dtdc_ll);
		dcmLayout = (LinearLayout) relatedView.findViewById(ViewIds.dcm_ll);
		adrLayout = (LinearLayout) relatedView.findViewById(ViewIds.adr_ll);
        underlyingLayout = (LinearLayout) relatedView.findViewById(ViewIds.underly_ll);
        underlyingAssetLayout = (LinearLayout) relatedView.findViewById(ViewIds.underly_asset_ll);
        underlyingAssetName = (TextView) relatedView.findViewById(ViewIds.underly_asset_name);
		// The A/H child fragment exists only when A/H is supported. Otherwise child stays unset
		// and the child calls in _refresh and _refreshUI are skipped.
		if (AppJumpUtil.isAhSupported()) {
			child = RevampUtils.setQuoteCodeArgument(new AhQuoteFragment(), code);
			AppJumpUtil.replaceChildFragment(this, ViewIds.ah_ly, child);
		}
		
		adrCodeView = (TextView) relatedView.findViewById(ViewIds.adr_code);
		// Uniform auto-size from 1 to 16 dip in 1 dip steps lets long codes shrink to fit the row.
		// The same setting is applied to the other related text views below.
		TextViewCompat.setAutoSizeTextTypeWithDefaults(adrCodeView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(adrCodeView, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
		adrNominal = (TextView) relatedView.findViewById(ViewIds.adr_nominal);
		adrArrow = (ImageView) relatedView.findViewById(ViewIds.adr_img);
		adrChange = (TextView) relatedView.findViewById(ViewIds.adr_chg);

		dtdcCodeView = (TextView) relatedView.findViewById(ViewIds.dtdc_code);
		// Opens the DTDC code captured at the time of the click, so it follows reconfigurations.
		dtdcCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppJumpUtil.logEvent("Quote", RevampUtils.versionTag+"Quote_Quote_ClickUnderlying");
				RevampUtils.openQuote(dtdcCode, true);
			}
		});
        dtdcCurrency = (TextView) relatedView.findViewById(ViewIds.dtdc_currency);
		TextViewCompat.setAutoSizeTextTypeWithDefaults(dtdcCurrency, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dtdcCurrency, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
		dtdcDelayMark = (TextView) relatedView.findViewById(ViewIds.dtdc_dl_mark);

		dtdcNominal = (TextView) relatedView.findViewById(ViewIds.dtdc_nominal);
		dtdcArrow = (ImageView) relatedView.findViewById(ViewIds.dtdc_img);
		dtdcChange = (TextView) relatedView.findViewById(ViewIds.dtdc_chg);
        dtdcPremLayout = (LinearLayout) relatedView.findViewById(ViewIds.dtdc_prem_ll);
        dtdcPremType = (TextView) relatedView.findViewById(ViewIds.dtdc_prem_type);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dtdcPremType, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dtdcPremType, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        dtdcPrem = (TextView) relatedView.findViewById(ViewIds.dtdc_prem);

		dcmCodeView = (TextView) relatedView.findViewById(ViewIds.dcm_code);
		dcmCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppJumpUtil.logEvent("Quote", RevampUtils.versionTag+"Quote_Quote_ClickUnderlying");
				RevampUtils.openQuote(dcmCode, true);
			}
		});
        dcmCurrency = (TextView) relatedView.findViewById(ViewIds.dcm_currency);
		TextViewCompat.setAutoSizeTextTypeWithDefaults(dcmCurrency, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dcmCurrency, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
		dcmDelayMark = (TextView) relatedView.findViewById(ViewIds.dcm_dl_mark);

		dcmNominal = (TextView) relatedView.findViewById(ViewIds.dcm_nominal);

		dcmPremLayout = (LinearLayout) relatedView.findViewById(ViewIds.dcm_prem_ll);
		dcmPremType = (TextView) relatedView.findViewById(ViewIds.dcm_prem_type);
		TextViewCompat.setAutoSizeTextTypeWithDefaults(dcmPremType, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dcmPremType, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
		dcmPrem = (TextView) relatedView.findViewById(ViewIds.dcm_prem);

		dcmArrow = (ImageView) relatedView.findViewById(ViewIds.dcm_img);
		dcmChange = (TextView) relatedView.findViewById(ViewIds.dcm_chg);

		underlyingCodeView = (TextView) relatedView.findViewById(ViewIds.underly_code);
		// Opens the underlying only when its code is all digits or a US stock. For example,
		// "12345" opens, while a non-US code containing letters does nothing.
		relatedView.findViewById(ViewIds.underly_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(underlyingCode) && (underlyingCode.matches("[0-9]+") || MarketDataCache.isUsStock(underlyingCode))) {
					AppJumpUtil.logEvent("Quote", RevampUtils.versionTag+"Quote_Quote_ClickUnderlying");
					RevampUtils.openQuote(underlyingCode, true);
				}
			}
		});
		underlyingName = (TextView) relatedView.findViewById(ViewIds.underly_name);

        underlyingDelayMark = (TextView) relatedView.findViewById(ViewIds.underly_dl_mark);
		underlyingNominal = (TextView) relatedView.findViewById(ViewIds.underly_nominal);
		underlyingChange = (TextView) relatedView.findViewById(ViewIds.underly_chg);
		underlyingArrow = (ImageView) relatedView.findViewById(ViewIds.underly_img);
		// Kept as an array so that resetViews can clear all related texts in one loop. Null
		// entries are skipped both here and there.
		relatedTextViews = new TextView[]{dtdcCodeView, dcmCodeView, dtdcNominal, adrNominal, dcmNominal, underlyingNominal, dtdcChange, adrChange, dcmChange, dtdcPrem, dcmPrem, underlyingChange, underlyingName};
		for (TextView textView : relatedTextViews) {
			if(textView != null) {
				TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
				TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
			}
		}

        AppJumpUtil.setViewSize(view.findViewById(ViewIds.turnover_icon), 15, 15);
        view.findViewById(ViewIds.turnover_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (parentQuoteFragment != null) {
                    AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickTurnover");
                    // The second argument depends on whether MarketDataCache.isFavourite reports
                    // the code: 5 when it does and 3 when it does not. parentQuoteFragment is
                    // checked at click time, because it is only set in onViewCreated.
                    parentQuoteFragment.openSubTab(2, MarketDataCache.isFavourite(code) ? 5 : 3);
                }
            }
        });

        (brokerMainLayout = (LinearLayout) view.findViewById(ViewIds.broker_main_ll)).setVisibility(View.VISIBLE);
        (brokerLevyAdView = view.findViewById(ViewIds.broker_levy_ad_main)).setVisibility(View.GONE);
        view.findViewById(ViewIds.broker_arrow).setVisibility(View.GONE);

        bidLayout = (LinearLayout) view.findViewById(ViewIds.bid_ll);
		askLayout = (LinearLayout) view.findViewById(ViewIds.ask_ll);


		topLayout = (LinearLayout) view.findViewById(ViewIds.top_ll);
		// These CAS and POS children live in the separately inflated panels. They show only after
		// applyQuoteUpdate adds a panel to topLayout.
		casRefPrice = (TransTextView) casPanel.findViewById(ViewIds.cas_ref_price);
		casLimitPrice = (TransTextView) casPanel.findViewById(ViewIds.cas_limit_price);
		casImbalInfo = (TransTextView) casPanel.findViewById(ViewIds.cas_imbal_info);
		casImbalAmount = (TransTextView) casPanel.findViewById(ViewIds.cas_imbal_amount);

		posRefPrice = (TransTextView) posPanel.findViewById(ViewIds.pos_ref_price);
		posLimitPrice = (TransTextView) posPanel.findViewById(ViewIds.pos_limit_price);
		posImbalInfo = (TransTextView) posPanel.findViewById(ViewIds.pos_imbal_info);
		posImbalAmount = (TransTextView) posPanel.findViewById(ViewIds.pos_imbal_amount);
		posLimitPriceBid = (TransTextView) posPanel.findViewById(ViewIds.pos_limit_price_bid);
		posLimitPriceAsk = (TransTextView) posPanel.findViewById(ViewIds.pos_limit_price_ask);

		posLimitPriceLayout = posPanel.findViewById(ViewIds.pos_limit_price_layout);
		posLimitPriceBidAskLayout = posPanel.findViewById(ViewIds.pos_limit_price_bid_ask_layout);
		timeLayout = (LinearLayout) view.findViewById(ViewIds.time_ll);
		// Hidden until the time callback in requestQuoteData delivers a market time.
		timeLayout.setVisibility(View.GONE);
		timeView = (TransTextView) view.findViewById(ViewIds.time);

		recTimeHint = (TransTextView) view.findViewById(ViewIds.rec_time_hint);
		// The delay hint gets a "# " prefix. It is shown only in status two at each
		// reconfiguration.
		recTimeHint.setText("# " + AppJumpUtil.getResString(StringRes2.com_talrotia_quote_tip_dl15));
		hkexTips = (TransTextView) view.findViewById(ViewIds.tips_hkex);
		preTips = (TransTextView) view.findViewById(ViewIds.tips_pre);
		hkexTips.setVisibility(View.VISIBLE);

		// Without A/H support, the exchange tip is replaced by the support tip text.
		if (!AppJumpUtil.isAhSupported()) {
			hkexTips.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_support));
		}

		inlineChartView = relatedView.findViewById(ViewIds.warrant_inline_chart);
		// Gives the inline chart container its default height. The chart object is installed as
		// its background drawable, so setting values only needs invalidate() to redraw.
		AppJumpUtil.setViewSize(inlineChartView, 0, InlineWarrantChart.DEFAULT_HEIGHT);
		inlineWarrantChart = new InlineWarrantChart();
		AppJumpUtil.setBackgroundSafe(inlineChartView, inlineWarrantChart);
		// The bar click forwards a click to the parent's dividend tab when that tab exists.
		// onEventsShown sets the AI line state from events OR the news line.
		eventNoticePanel = new EventNoticePanel(view, new EventNoticePanel.EventNoticeListener() {
			@Override
			public void onBarClick() {
				if(parentQuoteFragment!=null && parentQuoteFragment.dividendTabLayout!=null) parentQuoteFragment.dividendTabLayout.performClick();
			}
			@Override
			public void onEventsShown(boolean eventShown) {
				// Turns the current news line visibility into 1 or 0. The AI line is then shown if
				// either the news or the events are visible.
				int newsVisible = newsBar != null && newsBar.newsLine != null && newsBar.newsLine.getVisibility() == View.VISIBLE ? 1 : 0;
				if (aiStockHelper != null) aiStockHelper.setLineState(newsVisible != 0 || eventShown);
			}
			@Override
			public void onExpandClick() {
				if(parentQuoteFragment!=null)parentQuoteFragment.openSubTab(5, 2);
			}
		});
		// The mirror of onEventsShown: a change in news visibility recomputes the AI line from the
		// news state and the current event visibility.
		QuoteNewsBar.NewsVisibilityListener newsVisibilityListener = new QuoteNewsBar.NewsVisibilityListener() {
			@Override
			public void onVisibilityChanged(Boolean visible) {
				if (eventNoticePanel != null) eventNoticePanel.setBarLineVisible(visible);
				int eventShown = eventNoticePanel != null && eventNoticePanel.eventsLayout != null && eventNoticePanel.eventsLayout.getVisibility() == View.VISIBLE ? 1 : 0;
				if (aiStockHelper != null) aiStockHelper.setLineState(eventShown != 0 || visible);
			}
		};
		// Built with code as it stands at view creation. Each reconfiguration calls
		// requestRelatedNews on this same bar.
		newsBar = new QuoteNewsBar(code, view, newsVisibilityListener);
		smallChart = new QuoteSmallChartStruct((LayerChartView) view.findViewById(ViewIds.layer_chart), "I5", QuoteSmallChartStruct.SmallChartType.HK, false);
		QuoteFragment quoteFragment = this;
		top5Panel = new Top5Panel(code, view, () -> quoteFragment.openTransChart());
		// Created only for AI stocks. Every other use checks aiStockHelper for null, so non-AI
		// codes skip the AI request and line logic.
		if (AiStockHelper.isAiStock(code)) {
			aiStockHelper = new AiDrStockHelper(code, view, quoteFragment::setAiResult);
		}

		RevampUtils.adjustQuoteBottomBlank(view);
		// Both calls come last: setupBanner needs the fully inflated root, and
		// setupOverlayListeners registers a bus observer tied to the view lifecycle.
		setupBanner(view);
		setupOverlayListeners(view);
	}

	/**
	 * On scroll start, the broker panel drops any queued refresh and the southbound panel is told
	 * the list is moving.
	 */
	public void onScrollStart() {
		if(brokerPanel != null) brokerPanel.clearRefreshPending();
		if(southboundPanel != null) southboundPanel.onScrollStart();
	}

	/**
	 * On scroll stop, the broker panel refreshes if it is visible, the southbound guide animation
	 * plays and the AI helper reacts to the new position.
	 */
	public void onScrollStop() {
		if(brokerPanel != null) brokerPanel.refreshOnVisible();
		if(southboundPanel != null) southboundPanel.playGuideAnimation();
		if(aiStockHelper != null) aiStockHelper.onScrollChanged();
	}


	/**
	 * Called back from Top5Panel. Like the turnover click, the sub-tab chosen depends on whether
	 * MarketDataCache.isFavourite reports the code.
	 */
	private void openTransChart() {
		if (parentQuoteFragment != null) {
			AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickTransChart");
			parentQuoteFragment.openSubTab(2, MarketDataCache.isFavourite(code) ? 4 : 2);
		}
	}

	/**
	 * Stores the AI result under "AI" and pushes it into the event popup if that popup is showing.
	 */
	private void setAiResult(String result) {
		popupInfo.put("AI", result);
		updatePopupWindow();
	}

	/**
	 * The banner is enabled only when the chart mode is 2, AppsFlyer is off and the remote switch
	 * is on. When any of these fails, bannerLayout stays null and loadAd returns at once.
	 */
	private void setupBanner(View view) {
		showBannerAd = LoginState.getChartMode() == 2
				&& !AppJumpUtil.appsFlyerEnabled
				&& RemoteConfig.isQuoteInstantQuoteBannerAdsSwitch();
		if (!showBannerAd) {
			return;
		}
		bannerLayout = (LinearLayout) view.findViewById(ViewIds.banner_ad);
		view.findViewById(ViewIds.ad_split_line).setVisibility(View.VISIBLE);
		bannerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The three icon views are optional and share one listener. Icons are bound at once when
	 * codeTypeInfo survives from an earlier view. The bus observer follows the view lifecycle, so
	 * it is removed when the view is destroyed.
	 */
	private void setupOverlayListeners(View view) {
		overlayPositionView = view.findViewById(ViewIds.overlay_position_view);
		View eventLayout = view.findViewById(ViewIds.event_ly);
		if (eventLayout != null) eventLayout.setOnClickListener(iconClickListener);
		View typeIconsLayout = view.findViewById(ViewIds.type_icons_layout);
		if (typeIconsLayout != null) typeIconsLayout.setOnClickListener(iconClickListener);
		View accessView = view.findViewById(ViewIds.access_iv);
		if (accessView != null) accessView.setOnClickListener(iconClickListener);
		headerPanel = new QuoteHeaderPanel(view);
		if (codeTypeInfo != null) {
			headerPanel.bindAccessIcons(codeTypeInfo, quoteType);
		}
		LiveDataBus.getInstance().with(LiveDataBusKeys.quoteCodeTypeCheckKey).observe(getViewLifecycleOwner(), codeTypeObserver);
	}

	/**
	 * Accepts only maps whose "code" equals this fragment's code. A missing key becomes the text
	 * "null" through string concatenation. After a match, the icons are rebound and an open popup
	 * is refreshed.
	 */
	private Observer codeTypeObserver = new Observer() {
		@Override
		public void onChanged(Object o) {
			onQuoteCodeChanged((Map) o);
		}

		public void onQuoteCodeChanged(Map map) {
			if (map != null) {
				String mapCode = "" + map.get("code");
				if (!TextUtils.isEmpty(mapCode) && mapCode.equals(code)) {
					codeTypeInfo = map;
					if (headerPanel != null) {
						headerPanel.bindAccessIcons(codeTypeInfo, quoteType);
						updatePopupWindow();
					}
				}
			}
		}
	};

	/**
	 * A true argument shows the one-share row, hides the two admission rows and binds oneShareView
	 * plus the odd-lot entry. A false argument does the reverse and rebinds admissionView to the
	 * admission view found in the root view.
	 */
	private void setWarrantAdmissionVisible(boolean visible) {
		rootView.findViewById(ViewIds.warrcbbc_admission_t).setVisibility(visible ? View.GONE : View.VISIBLE);
		rootView.findViewById(ViewIds.warrcbbc_admission).setVisibility(visible ? View.GONE : View.VISIBLE);
		rootView.findViewById(ViewIds.stock_one_shr_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			oneShareView = (TransTextView) rootView.findViewById(ViewIds.one_shr);
			QuoteHelper.setupOddLotEntry(this, rootView);
		} else {
			admissionView = (TransTextView) rootView.findViewById(ViewIds.warrcbbc_admission);
		}
	}
	
	/**
	 * Runs only when no toggle is in progress. The 400 ms collapse/expand animation and the
	 * 180-degree icon rotation run together. When the rotation ends, hasLoaded flips and the
	 * setting is persisted.
	 */
	private void toggleExpand(final int init) {
		Animation animation;
		if (!isAnimating) {
			isAnimating = true;
			animation = new ExpandCollapseAnimation(otherFieldLayout, init);
			animation.setDuration(400);
			otherFieldLayout.startAnimation(animation);
			ViewCompat.animate(expandIcon).rotationBy(180).setDuration(400).setListener(new ViewPropertyAnimatorListener() {
				
				@Override
				public void onAnimationStart(View view) {}
				
				@Override
				public void onAnimationEnd(View view) {
					isAnimating = false;
					QuoteHelper.hasLoaded ^=true;
					SettingHelper.changeQuoteHideExpand();
				}
				
				@Override
				public void onAnimationCancel(View view) {}
			}).start();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null){
			code = RevampUtils.getQuoteCodeArgument(this);
			quoteType = RevampUtils.getMarketType(code);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Every per-type field layout is inflated up front with no parent. Message 10001 can then
		// swap the right one into otherFieldLayout, and the views it binds stay valid for the life
		// of this view.
		rootView = inflater.inflate(LayoutRes.com_talrotia_quote_bmp_main_revamp, null);
		etfFieldView = inflater.inflate(LayoutRes.com_talrotia_quote_etf_field, null);
		stockFieldView = inflater.inflate(LayoutRes.com_talrotia_quote_stock_field, null);
		warrCbbcFieldView = inflater.inflate(LayoutRes.com_talrotia_quote_warrcbbc_field, null);
		inlineWarrantFieldView = inflater.inflate(LayoutRes.com_talrotia_quote_inlinewarrant_field, null);
		casPanel = inflater.inflate(LayoutRes.com_talrotia_quote_cas, null);
		posPanel = inflater.inflate(LayoutRes.com_talrotia_quote_pos, null);
		// The panels need rootView and are created before initViews runs. brokerPanel also takes
		// the inflater for its own rows.
		capitalFlowPanel = new CapitalFlowPanel(code, rootView, this);
		brokerPanel = new BrokerPanel(inflater, rootView, this, code);
        southboundPanel = new SouthboundHoldingPanel(code, rootView);
		southboundPanel.setFromQuote(true);
		initViews(rootView);
		// Observed with the fragment lifecycle rather than the view lifecycle. Fewer than three
		// entries are ignored; otherwise the entries are industry id, stock name and issuer.
		LiveDataBus.getInstance().with("revamp_request_quote_quote_ad", String[].class).observe(this, new Observer<String[]>() {
			@Override
			public void onChanged(String[] infos) {
				if(infos == null || infos.length <= 2) return;
				String industryId = infos[0];
				String stockName = infos[1];
				String issuer = infos[2];
				// Market id from the code prefix: SH gives 1, SZ gives 2, US gives 3, and anything
				// else gives 0.
				int marketId = code.startsWith("SH") ? 1 : code.startsWith("SZ") ? 2 : code.startsWith("US") ? 3 : 0;
				boolean isWarrant = quoteType == 1;
				boolean isCbbc = quoteType == 2;
				boolean isEtfCode = MarketDataCache.isFavourite(code);
				String industry = "";
				// Builds "key|value" pairs joined by commas. For example, a stock whose industry
				// resolves to "Banks" with name "ABC" and a null issuer gives
				// "stock_industry|Banks,stock_name|ABC,issuer|".
				if (isWarrant) {
					industry += "isWarrant|Y";
				} else if (isCbbc) {
					industry += "isCBBC|Y";
				} else if (isEtfCode) {
					industry += "isETF|Y";
				} else {
					String marketName = null;
					if (industryId != null){
						// Looks up the industry name with type 0 first and falls back to type 2
						// when that is empty.
						marketName = MarketDataCache.getValueByType(marketId, industryId, 0);
						if (TextUtils.isEmpty(marketName)) {
							marketName = MarketDataCache.getValueByType(marketId, industryId, 2);
						}
					}
					industry += "stock_industry|" + (TextUtils.isEmpty(marketName) ? "" : marketName);
				}
				industry += ",stock_name|" + (stockName == null ? "" : stockName);
				industry += ",issuer|" + (issuer == null ? "" : issuer);
				loadAd(AdUtil.financeChannel, code, "Quote", industry);
			}
		});
		return createView(rootView);
	}

    /**
     * Creates the ad on the handler. A failed load clears the layout and reserves a 50-high empty
     * banner, and a successful load replaces the content with the ad. Any exception during
     * creation is printed and the banner is left as it was.
     */
    private void loadAd(String userId, String exchange, String templateType, String searchKeyword) {
    	if (!showBannerAd) return;
		mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (bannerLayout == null) return;
						bannerAdView = AdUtil.createDoubleQuoteBanner(userId, exchange, templateType, new AdListener(){
							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								super.onAdFailedToLoad(loadAdError);
								bannerLayout.removeAllViews();
								AdUtil.applyBannerLayoutWithHeight(bannerLayout, null, 50);
							}
							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
								bannerLayout.removeAllViews();
								AdUtil.applyBannerLayout(bannerLayout, bannerAdView);
								bannerLayout.addView(bannerAdView);
							}
						}, searchKeyword);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
	}

    @Override
    public void _refresh(List list) {
    	QuoteDataTask task = new QuoteDataTask();
        task.setItems(list);
        AppJumpUtil.executor.execute(task);
		if(child != null) child._refresh(list);
    }

    /**
     * Runs on AppJumpUtil.executor. It reads code, underlyingCode, dtdcCode and dcmCode, which the
     * handler thread sets at 10001, and it writes the shared state fields through the fill
     * methods.
     */
    class QuoteDataTask implements Runnable {
    	private List items;
		private void setItems(List items) {
			// A copy taken before the task is queued, so changes to the caller's list afterwards
			// do not affect this run.
			this.items = new ArrayList<>(items);
		}
		@Override
		public void run() {
			// One map gathers all tracked codes. The own code uses raw field ids, while the
			// related codes use prefixed keys such as "unnominal" or "dtdc_nominal", so one
			// message carries everything. A later item for the same code overwrites earlier
			// values.
			HashMap quoteValues = new HashMap<>();
			for (DataStruct data : (List<DataStruct>) items) {
				if(data instanceof QuoteBatch) {
					QuoteBatch quoteBatch = (QuoteBatch) data;
					if(quoteBatch.getCount() > 0) {
						for (QuoteItem item : quoteBatch.getItems()) {
							String itemCode = item.getCode();
							Map quoteValue = item.getFields();
							if (!TextUtils.isEmpty(itemCode) && itemCode.equals(code)) {
								hasUpdate = true;
								fillQuoteValues(quoteValue, quoteValues);
							}
							// These checks are independent, so an item whose code matches several
							// tracked codes fills each of their key sets.
							if (!TextUtils.isEmpty(itemCode) && itemCode.equals(underlyingCode)) {
								hasUpdate = true;
								if (MarketDataCache.isUsStock(underlyingCode)) {
									fillUsUnderlyingValues(quoteValue, quoteValues);
								} else {
									fillUnderlyingValues(quoteValue, quoteValues);
								}
							}
							if (!TextUtils.isEmpty(itemCode) && itemCode.equals(dtdcCode)) {
								hasUpdate = true;
								fillDtdcValues(quoteValue, quoteValues);
							}
							if (!TextUtils.isEmpty(itemCode) && itemCode.equals(dcmCode)) {
								hasUpdate = true;
								fillDcmValues(quoteValue, quoteValues);
							}
						}
					}
				}
			}
			// A message is posted only when some item matched one of the tracked codes, so a batch
			// of unrelated codes causes no UI work.
			if (hasUpdate) {
				Message msg = Message.obtain();
				msg.what = updateMessageWhat;
				msg.obj = quoteValues;
				mHandler.sendMessage(msg);
				hasUpdate = false;
			}

		}
    }

    @Override
    public void _refreshUI(Message msg) {
		switch (msg.what) {
		// 101 clears all displayed data and scrolls back to the top.
		case 101:
			resetViews();
			scrollView.scrollTo(0, 0);
			break;
		// 102 carries the formatted map. It hides the loading state, ends a pull-to-refresh
		// started in initViews, and then applies the map.
		case updateMessageWhat:
			setLoadingVisibility(false);
			if(isRefreshing){
				isRefreshing = false;
				swipe.refreshFinish(0);
			}
			applyQuoteUpdate((HashMap) msg.obj);
			break;
		// 106 is sent when the fragment becomes visible. It forces a broker refresh and asks the
		// A/H child to request again.
		case 106:
			if (brokerPanel != null) {
				brokerPanel.clearRefreshPending();
				brokerPanel.refreshAll();
			}
			if (child != null) {
				child.performRequest();
			}
			break;
		// 109 follows requestUnderlyingAsset. The asset row shows only for a fund with non-empty
		// text.
		case 109:
            if (isEtf) {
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
		// 10001 reconfigures the page for the current code and type, then starts the requests.
		case 10001: {
			popupInfo = new HashMap<>();
			changeStyle = null;
			View oldFieldView = null;
			// The field layout currently attached is remembered. View fields are rebound only when
			// a different layout is chosen.
			if (otherFieldLayout.getChildCount() > 0) {
				oldFieldView = otherFieldLayout.getChildAt(0);
			}
			if (headerPanel != null) {
				headerPanel.showAccessIcons(quoteType, code);
			}
			// All related-row flags and the underlying code are cleared before being recomputed
			// for the new type.
			hasDcm = isInlineWarrant = hasDtdc = hasAh = false;
			hasAdr = false;

			underlyingCode = null;
			View fieldView;

			if (quoteType == 0) {
				// Assignment inside the condition: isEtf takes the result of
				// MarketDataCache.isFavourite. For such codes the fund layout is used and the A/H
				// and ADR flags stay false.
				if(isEtf = MarketDataCache.isFavourite(code)){
					fieldView = etfFieldView;
				}else{
					fieldView = stockFieldView;
					hasAh = MarketDataCache.isAhStock(code);
					hasAdr = MarketDataCache.hasAdr(code);
				}
				AppJumpUtil.setViewSize(fieldView.findViewById(ViewIds.ss_ratio_icon), 15, 15);
				fieldView.findViewById(ViewIds.ss_ratio_ll).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (parentQuoteFragment != null) {
							AppJumpUtil.logEvent("Quote", RevampUtils.versionTag+"Quote_Quote_ClickShortSell");
							parentQuoteFragment.openSubTab(5, 1);
						}
					}
				});
				// A non-null code from the cache turns its row on. In the other branch these codes
				// keep their old values, but the flags stay false, so nothing is requested or
				// displayed for them.
				hasDtdc = (dtdcCode = MarketDataCache.getProsticksCode(code)) != null;
				hasDcm = (dcmCode = MarketDataCache.getSourceName(code)) != null;
			} else {
				if(isInlineWarrant = MarketDataCache.isWarrant(code)){
					fieldView = inlineWarrantFieldView;
				}else{
					fieldView = warrCbbcFieldView;
				}
				// The underlying code comes from the cache, and an empty value hides the
				// underlying row.
				underlyingCode = MarketDataCache.getTextForCode(code);
			}

			adrLayout.setVisibility(hasAdr ? View.VISIBLE : View.GONE);
			dtdcLayout.setVisibility(hasDtdc ? View.VISIBLE : View.GONE);
			dcmLayout.setVisibility(hasDcm ? View.VISIBLE : View.GONE);
            underlyingAssetLayout.setVisibility(isEtf ? View.VISIBLE : View.GONE);
            underlyingLayout.setVisibility(TextUtils.isEmpty(underlyingCode) ? View.GONE : View.VISIBLE);
			if(isInlineWarrant){
				inlineChartView.setVisibility(View.VISIBLE);
			}else{
				inlineChartView.setVisibility(View.GONE);
			}

			// When the layout does not change, the earlier bindings are reused. When it does, the
			// fields of the previous layout keep references to views that are now detached.
			if (oldFieldView != fieldView) {
				if(quoteType == 0) {
					if(isEtf){
						navView = (TransTextView) fieldView.findViewById(ViewIds.nav);
						premView = (TransTextView) fieldView.findViewById(ViewIds.prem);
						dpsYieldView = (TransTextView) fieldView.findViewById(ViewIds.dps_yield);
					}else{
						peRatioView = (TransTextView) fieldView.findViewById(ViewIds.peratio);
						estPeRatioView = (TransTextView) fieldView.findViewById(ViewIds.est_peratio);
						estYieldView = (TransTextView) fieldView.findViewById(ViewIds.est_yield);
						nbvView = (TransTextView) fieldView.findViewById(ViewIds.nbv);
						dpsView = (TransTextView) fieldView.findViewById(ViewIds.dps);
						adrCodeView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_adr_close) + (LoginState.isStatusTwo() ? " #" : ""));
					}
					flucView = (TransTextView) fieldView.findViewById(ViewIds.fluc);
					admissionView = (TransTextView) fieldView.findViewById(ViewIds.admission);
					// Stock and fund layouts use the one-share row instead of the warrant
					// admission rows.
					setWarrantAdmissionVisible(true);
					yieldView = (TransTextView) fieldView.findViewById(ViewIds.yield);
					monthHighView = (TransTextView) fieldView.findViewById(ViewIds.mthhigh);
					monthLowView = (TransTextView) fieldView.findViewById(ViewIds.mthlow);
					week52HighView = (TransTextView) fieldView.findViewById(ViewIds.w52high);
					week52LowView = (TransTextView) fieldView.findViewById(ViewIds.w52low);
					shortSellLabel = (TransTextView) fieldView.findViewById(ViewIds.shortsell_txt);
					shortSellView = (TransTextView) fieldView.findViewById(ViewIds.shortsell);
					marketCapView = (TransTextView) fieldView.findViewById(ViewIds.mkt_cap);
					rsi14View = (TransTextView) fieldView.findViewById(ViewIds.days14_rsi);
					shortSellRatioView = (TransTextView) fieldView.findViewById(ViewIds.shortsell_ratio);
					sma10View = (TransTextView) fieldView.findViewById(ViewIds.day10_sma);
					sma20View = (TransTextView) fieldView.findViewById(ViewIds.day20_sma);
					sma50View = (TransTextView) fieldView.findViewById(ViewIds.day50_sma);
					sma250View = (TransTextView) fieldView.findViewById(ViewIds.day250_sma);
					// The delay marks of the related rows show only in status two.
					dtdcDelayMark.setVisibility(LoginState.isStatusTwo() ?  View.VISIBLE : View.GONE);
					dcmDelayMark.setVisibility(LoginState.isStatusTwo() ?  View.VISIBLE : View.GONE);
				} else {
					if (isInlineWarrant) {
						inStrikeView = (TransTextView) fieldView.findViewById(ViewIds.isrange);
						rangeView = (TransTextView) fieldView.findViewById(ViewIds.range);
					}
					expiryView = (TransTextView) fieldView.findViewById(ViewIds.exp);
					premView = (TransTextView) fieldView.findViewById(ViewIds.prem);
					row6Label = (TransTextView) fieldView.findViewById(ViewIds.wc_r6_t);
					row6Value = (TransTextView) fieldView.findViewById(ViewIds.wc_r6);
					row7LeftLabel = (TransTextView) fieldView.findViewById(ViewIds.wc_l7_t);
					row7LeftValue = (TransTextView) fieldView.findViewById(ViewIds.wc_l7);
					row7RightLabel = (TransTextView) fieldView.findViewById(ViewIds.wc_r7_t);
					row7RightValue = (TransTextView) fieldView.findViewById(ViewIds.wc_r7);
					row8Label = (TransTextView) fieldView.findViewById(ViewIds.wc_r8_t);
					row8Value = (TransTextView) fieldView.findViewById(ViewIds.wc_r8);

					outstandingQtyView = (TransTextView) fieldView.findViewById(ViewIds.outqty);
					outstandingPctView = (TransTextView) fieldView.findViewById(ViewIds.outqty2);
					entitlementView = (TransTextView) fieldView.findViewById(ViewIds.entitle);
					tradingDaysView = (TransTextView) fieldView.findViewById(ViewIds.tr_days);
					lastTradeView = (TransTextView) fieldView.findViewById(ViewIds.last_tr);
					expiryDateView = (TransTextView) fieldView.findViewById(ViewIds.expriy_day);
					rsi9View = (TransTextView) fieldView.findViewById(ViewIds.days9_rsi);

					sma10View = (TransTextView) fieldView.findViewById(ViewIds.day10_sma);
					sma20View = (TransTextView) fieldView.findViewById(ViewIds.day20_sma);
					sma50View = (TransTextView) fieldView.findViewById(ViewIds.day50_sma);

					underlyingDelayMark.setVisibility(LoginState.isStatusTwo() ? View.VISIBLE : View.GONE);
					setWarrantAdmissionVisible(false);
				}
		
				// The top-5 title gets a " #" suffix in status two, like the other delayed labels.
				if (top5Panel != null && top5Panel.titleView != null) {
					String str = LoginState.isStatusTwo() ? " #" : "";
                    top5Panel.titleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_top5_trans) + str);
				}
				// Swaps in the chosen layout. Only one field layout is ever a child of
				// otherFieldLayout.
				otherFieldLayout.removeAllViews();
				otherFieldLayout.addView(fieldView);
				// first layout while collapsed: hide the field area and flip the arrow without animation
                if (!QuoteHelper.hasLoaded && oldFieldView == null) {
					otherFieldLayout.setVisibility(View.GONE);
					ViewCompat.animate(expandIcon).rotationBy(180).setDuration(0).start();
				}
			}
			// Separators show only in status two with at least one related row. For example, DTDC
			// and DCM with no ADR and no underlying show dtdcSeparator, because hasDcm is true,
			// and hide dcmSeparator.
			if (LoginState.isStatusTwo()  && (hasAdr || hasAh || hasDtdc || hasDcm || isEtf || !TextUtils.isEmpty(underlyingCode))) {
				extraDivider.setVisibility(View.VISIBLE);
				ahSeparator.setVisibility(View.GONE);
				dtdcSeparator.setVisibility(hasDtdc && (hasAdr || hasDcm ||!TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
				dcmSeparator.setVisibility(hasDcm && (hasAdr || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
			} else {
				extraDivider.setVisibility(View.GONE);
				ahSeparator.setVisibility(View.GONE);
				dtdcSeparator.setVisibility(View.GONE);
				dcmSeparator.setVisibility(View.GONE);
			}
			recTimeHint.setVisibility(LoginState.isStatusTwo() ? View.VISIBLE : View.GONE);
			// Standard warrants and CBBCs relabel rows 6 to 8. Inline warrants keep the labels
			// from their own layout.
			if(quoteType == 1) {
				if(!isInlineWarrant){
					row6Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_exercseprice));
					row7LeftLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_money));
					row7RightLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_delta));
					row8Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_egear));
				}
			}else if(quoteType == 2) {
				row6Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_callprice));
				row7LeftLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice));
				row7RightLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice2));
				row8Label.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_gear));
			}

			// Set before the requests start, so responses that arrive quickly are not discarded by
			// applyQuoteUpdate.
			isReady = true;

			requestQuoteData();
			break;
		}
		// 10030 is posted by applyQuoteUpdate while the parent has an IPO price. A price mismatch
		// hides the previous close and both change views. Otherwise the change is computed against
		// the offer price.
		case 10030:
			if(parentQuoteFragment!=null && parentQuoteFragment.ipoStock!=null) {
				if(parentQuoteFragment.priceMismatch){
					closeLabel.setVisibility(View.GONE);
					changeView.setVisibility(View.GONE);
					changePctView.setVisibility(View.GONE);
				} else {
					closeLabel.setVisibility(View.VISIBLE);
					changeView.setVisibility(View.VISIBLE);
					changePctView.setVisibility(View.VISIBLE);
					// The IPO label is applied once, only while the label still holds the normal
					// close text. The pre-trading tip is shown with it.
					if (closeLabel.getText().equals(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short)) && !StringUtil.isBlank(parentQuoteFragment.ipoStock.getOfferPrice())) {
						closeLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short_ipo));
						preTips.setVisibility(View.VISIBLE);
					}
					// Fills the previous close with the offer price only when it is blank, and
					// sets it as the small chart's base.
					if (StringUtil.isBlank(closeView.getText())) {
						closeView.setText(StringUtil.formatNumber(StringUtil.toDoubleOrNull(parentQuoteFragment.ipoStock.getOfferPrice()), 3, false));
						if (smallChart != null) smallChart.setPrevClose(parentQuoteFragment.ipoStock.getOfferPrice());
					}

					String lastPrice = nominalView.getText();
					if (!StringUtil.isBlank(lastPrice) && !StringUtil.isBlank(parentQuoteFragment.ipoStock.getOfferPrice())){
						// Example: last 11.00 and offer 10.00 give chg 1.000 and chgPer 10.00,
						// shown as "(10.00%)". An offer that parses to zero makes the double
						// division produce an infinite or NaN percentage instead of an exception.
						double chg = StringUtil.parseDoubleSafe(lastPrice) - StringUtil.parseDoubleSafe(parentQuoteFragment.ipoStock.getOfferPrice());
						double chgPer = chg / StringUtil.parseDoubleSafe(parentQuoteFragment.ipoStock.getOfferPrice()) * 100;
						changeView.setText(StringUtil.formatDecimal(Double.valueOf(chg), 3, true));
						changePctView.setText("(" + StringUtil.formatDecimal(chgPer+"", 2, true) + "%)");
						Object[] style = AppJumpUtil.getChangeStyle(
								AppJumpUtil.currentActivity, chg + "");
						changeStyle = style;
						nominalView.setTextColor((Integer) style[0]);
						changeView.setTextColor((Integer) style[0]);
						changePctView.setTextColor((Integer) style[0]);
						AppJumpUtil.setViewSize(arrowView, LinearLayout.LayoutParams.WRAP_CONTENT, 20);
						arrowView.setImageDrawable((Drawable) style[1]);
						arrowView.setVisibility((Integer) style[2]);

					}
				}
			}
			break;
		}
    }

	/**
	 * Returns the page to an empty state for a new code. Everything runs in one try block, so an
	 * exception part way through stops the remaining steps and is only printed.
	 */
	private void resetViews() {
		try {
			if (closeLabel != null) {
				closeLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short));
			}
			if(preTips != null && preTips.getVisibility() == View.VISIBLE) {
				preTips.setVisibility(View.GONE);
			}
            if (smallChart != null) smallChart.clear();
			dcmPrevClose = "";
			eventExtra = "";
			underlyingPrevClose = "";
			dtdcPrevClose = "";
			prevClose = "";
			upperDistancePct = "";
			lowerDistancePct = "";
			upperDistance = -1;
			lowerDistance = -1;
			hasData = false;

			// Hides the arrows, tag views and optional rows. Updates turn them visible again when
			// their data arrives.
			View[] view = new View[]{arrowView, underlyingArrow, dtdcArrow, dcmArrow, adrArrow, suspendView, vcmView, posView, casView, cornerstoneView, reminderView, monthHighLayout, timeLayout, recTimeHint, underlyingLayout, onHandLayout};
			for (int i = 0; i < view.length; i++) {
				if (view[i] != null) view[i].setVisibility(View.GONE);
			}
			if (inlineWarrantChart != null) inlineWarrantChart.reset();

			// Includes views from every field layout. Those that were never bound are null and are
			// skipped.
			for (TransTextView textView : new TransTextView[]{suspendView, cornerstoneView, reminderView, nominalView, changeView, changePctView, highView, lowView, openView, closeView, bidView, askView, holdingView, holdingValueView, turnoverView, volumeView, tradeCountView, boardLotView, spreadView, admissionView, markView, peRatioView, yieldView, estPeRatioView, estYieldView, nbvView, dpsView, dpsYieldView, navView, premView, monthHighView, monthLowView, week52HighView, week52LowView, flucView, oneShareView, marketCapView, shortSellView, spareView, lastTradeView, expiryView, row6Value, row7LeftValue, row7RightValue, row8Value, outstandingQtyView, outstandingPctView, entitlementView, tradingDaysView, timeView, sma10View, sma20View, sma50View, rsi14View, shortSellRatioView, inStrikeView, rangeView, sma250View, expiryDateView, rsi9View, shortSellLabel, casRefPrice, casLimitPrice, casImbalInfo, casImbalAmount, posRefPrice, posLimitPrice, posImbalInfo, posImbalAmount, posLimitPriceBid, posLimitPriceAsk}) {
                if (textView != null) {
                    textView.setText("");
                }
            }
            for (TextView textView : this.relatedTextViews) {
                if (textView != null) {
                    textView.setText("");
                }
            }
            if (this.dtdcCurrency != null) this.dtdcCurrency.setText("");
            if (this.dcmCurrency != null) this.dcmCurrency.setText("");

            // Only the nominal colour returns to dataColor here. The change views get their colour
            // from the next change push.
            nominalView.setTextColor(dataColor);
			
			// Clearing topLayout detaches the CAS and POS panels. Their getParent() becomes null,
			// so the next qualifying update adds them again.
			for (LinearLayout layout : new LinearLayout[]{monthHighLayout, topLayout, bottomLayout}) {
				if (layout != null)layout.removeAllViews();
			}
			// Dropping the highlight lets the next inline-warrant update pick the nearer distance
			// afresh.
			if ( highlightedView != null) {
				highlightedView.setTextColor(dataColor);
				highlightedView = null;
			}
            // CAS and POS statuses and the two flags are cleared, so panels appear only after new
            // status pushes.
            casStatus = posStatus = null;
            this.posReceived = this.vcmTriggered = false;

            AppJumpUtil.setTextWithColor(highLabel, StringRes2.com_talrotia_fid_high_short, labelColor);
            AppJumpUtil.setTextWithColor(lowLabel, StringRes2.com_talrotia_fid_low_short, labelColor);
			// If the page was scrolled, the top panel is told it is back at the top, matching the
			// scroll to zero done for message 101.
			if (!atTop) {
				atTop = true;
				RevampUtils.setTopPanelState(0, true);
			}

			changeView.setVisibility(View.VISIBLE);
			changePctView.setVisibility(View.VISIBLE);
			closeLabel.setVisibility(View.VISIBLE);
			if(capitalFlowPanel != null) capitalFlowPanel.reset();
			if(capFlowTrendView != null) capFlowTrendView.reset();
			if(brokerPanel != null) brokerPanel.clearData();
            if (southboundPanel != null) southboundPanel.clearData();
            if (top5Panel != null) top5Panel.clear();
			if (eventNoticePanel != null) eventNoticePanel.clearEvents();
			if (aiStockHelper != null) aiStockHelper.reset();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies popupInfo and then the header icon map. On a duplicate key the header icon value
	 * wins, because it is added last.
	 */
	private Map buildQueryMap() {
		Map map = new HashMap<>();
		if (popupInfo != null) map.putAll(popupInfo);
		if (headerPanel != null) map.putAll(headerPanel.getIconMap());
        return map;
    }

	/**
	 * Chooses the quote URL by type, and by status two for the realtime key versus the delayed
	 * key. It then starts every request for this code and its related codes.
	 */
	private void requestQuoteData() {

		boolean statusTwo = LoginState.isStatusTwo();
		if (quoteType == 0) {
			if(isEtf){
				quoteUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_etf_url,
						statusTwo ? RequestCommand.contentKey : RequestCommand.contentDlKey);
			}else {
				quoteUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_stock_url,
						statusTwo ? RequestCommand.contentKey : RequestCommand.contentDlKey);
			}
		} else if (quoteType == 1) {
			quoteUrl = AppJumpUtil.getResString(isInlineWarrant ? StringRes2.com_talrotia_quote_inlinewarr_url : StringRes2.com_talrotia_quote_warr_url, statusTwo ? RequestCommand.contentKey : RequestCommand.contentDlKey);
		} else {
			quoteUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_cbbc_url, statusTwo ? RequestCommand.contentKey : RequestCommand.contentDlKey);
		}
		RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
			@Override
			public void onTimeUpdate() {

			}

			@Override
			public void onCodesUpdate(String[] infos) {
				// The time row appears only once the callback delivers codes. Its text is the
				// realtime or delayed tip followed by the time QuoteHelper.pickMarketCode picks
				// for "HK".
				QuoteFragment.this.timeLayout.setVisibility(View.VISIBLE);

				String tip = statusTwo ? AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime) : AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
				updateTime = QuoteHelper.pickMarketCode(infos, "HK");
				timeView.setText(tip + updateTime);

			}
		}, quoteUrl, this.code, "");

		// Bid/ask data is always requested with the delayed key, whatever the status.
		RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_bidask_url, RequestCommand.contentDlKey), code, mHandler, "", true);
		if (quoteType == 0) {
			// DTDC and DCM codes use the same URL template, each with its own code.
			if (hasDtdc) {

				RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dtdc_url, RequestCommand.contentDlKey), dtdcCode, mHandler, "", true);
			}
			if (hasDcm) {

				RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dtdc_url, RequestCommand.contentDlKey), dcmCode, mHandler, "", true);
			}
		} else {
			if (!TextUtils.isEmpty(underlyingCode)){
				// A US underlying uses a different resource string as its URL, with no content
				// key.
				if (MarketDataCache.isUsStock(underlyingCode)) {
					RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_us_stock_name), underlyingCode, mHandler, "", true);
				} else {
					RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentDlKey), underlyingCode, mHandler, "", true);
				}
			}
		}
		if (aiStockHelper != null) {
			aiStockHelper.requestData();
		}
		if (isEtf) {
			requestUnderlyingAsset();
		}

		if (newsBar != null) {
			newsBar.requestRelatedNews();
		}
		if(smallChart != null){
			smallChart.requestChart(code, System.currentTimeMillis());
		}

		if (brokerPanel != null && brokerPanel.panelLayout != null) {
			// post waits for layout, and the extra one-second delay means broker data is requested
			// only if the panel is actually on screen by then.
			brokerPanel.panelLayout.post(new Runnable() {
				@Override
				public void run() {
					if (brokerPanel != null && brokerPanel.panelLayout != null) {
						// request broker data only once the panel is on screen
						brokerPanel.panelLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (BrokerUtils.isViewVisible(AppJumpUtil.appContext, brokerPanel.panelLayout)) {
									brokerPanel.refreshAll();
								}
							}
						}, 1000);
					}
				}
			});
		}

        if (southboundPanel != null) {
            southboundPanel.requestLatestHolding(code);
        }
        if (capitalFlowPanel != null) {
            capitalFlowPanel.requestData();
        }
        if (capFlowTrendView!=null){
            capFlowTrendView.load(code,1);
        }

	    if(top5Panel != null) {
	        top5Panel.requestData();
        }
	}

    private void requestUnderlyingAsset() {
   	 String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_underlying_asset_url) + code;
   	 RequestCommand.requestWithData(new Response.Listener<List<String>>() {

	    @Override
	    public void onResponse(List<String> response) {
           if(response != null && response.size() > 3) {
               try{
                   String[] fidids = StringUtil.splitCsv(response.get(2));
                   String[] fieldValues = StringUtil.splitCsv(response.get(3));

                   Map<String,String> quoteValues = new HashMap<String,String>();

                   // Ids and values are paired by position, so a length mismatch abandons the
                   // response.
                   if(fidids.length != fieldValues.length){
    						return;
    				}
                   // Empty values are dropped. For example, ids "245,246,247" with values "A,,C"
                   // give {245=A, 247=C}.
                   for(int i=0;i<fieldValues.length;++i) {
                       if(!TextUtils.isEmpty(fieldValues[i])) quoteValues.put(fidids[i], fieldValues[i]);
                   }
                   // The localized name comes from three fields. The result is passed to the
                   // handler as message 109, because this listener must not touch the views.
                   underlyingAssetText = AppJumpUtil.getLocalizedText(quoteValues.get("245"), quoteValues.get("246"), quoteValues.get("247"));
                   QuoteFragment.this.mHandler.sendEmptyMessage(109);

               } catch (Exception e) {
                   e.printStackTrace();
               }

           }
       }

   },new AppJumpUtil.RefreshErrorListener(), url, null);

}

	/**
	 * Fills an imbalance pair of views. With no extra arguments it uses the stored direction and
	 * quantity. The first argument overrides the direction and the second the quantity, with null
	 * read as "".
	 */
	private void setImbalanceText(TransTextView infoView, TransTextView amountView, String... values) {
		String direction = this.imbalanceDirection;
		if (direction == null) {
			direction = "";
		}
		String quantity = this.imbalanceQuantity;
		if (quantity == null) {
			quantity = "";
		}
		boolean matched = false;
		if (values != null && values.length > 0) {
			direction = values[0];
			if (direction == null) {
				direction = "";
			}
			if (values.length > 1) {
				quantity = values[1];
				if (quantity == null) {
					quantity = "";
				}
			}
		}
		// Only "N", "B" and "S" produce a label. Any other direction, including "", clears the
		// label.
		if ("N".equals(direction)) {
			infoView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_n));
			matched = true;
		} else if ("B".equals(direction)) {
			infoView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_b));
			matched = true;
		} else if (!"S".equals(direction)) {
			infoView.setText("");
		} else {
			infoView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_imbal_s));
			matched = true;
		}
		// The colour is applied even for an unrecognised direction, so both views always share one
		// colour.
		int color = QuoteHelper.getBuySellColor(direction);
		infoView.setTextColor(color);
		amountView.setTextColor(color);
		// The quantity shows only with a recognised direction. For example, ("S", "") shows the
		// sell label with "- -", and ("", "") shows a blank label with "- -".
		if (!TextUtils.isEmpty(quantity) && matched) {
			amountView.setText(quantity);
		} else {
			amountView.setText("- -");
		}
	}

	/**
	 * Formats DCM fields under "dcm_" keys. The previous close goes into dcmPrevClose, not the
	 * map, and applyQuoteUpdate uses it when the nominal is empty.
	 */
	private void fillDcmValues(Map data, Map values) {
		if (data.containsKey("85")) {
			values.put("dcm_currency", QuoteHelper.getMapString(data, "85"));
		}
		if (data.containsKey("34")) {
			values.put("dcm_nominal", StringUtil.formatNumber(data.get("34"), 3, false));
		}
		if (data.containsKey("49")) {
			dcmPrevClose = StringUtil.formatNumber(data.get("49"), 3, false);
		}
		if (data.containsKey("40")) {
			values.put("dcm_chg", StringUtil.formatDecimal(data.get("40"), 3, true));
		}
		if (data.containsKey("36")) {
			values.put("dcm_chgpre", StringUtil.formatPercent(data.get("36"), 2, true));
		}
		if (data.containsKey("559")) {
			values.put("dcm_prem", StringUtil.formatPercentWrapped(data.get("559"), 2, true, false));
		}
	}

	/**
	 * The DTDC counterpart of fillDcmValues, with the same keys and formats under the "dtdc_"
	 * prefix.
	 */
	private void fillDtdcValues(Map data, Map values) {
		if (data.containsKey("85")) {
			values.put("dtdc_currency", QuoteHelper.getMapString(data, "85"));
		}
		if (data.containsKey("34")) {
			values.put("dtdc_nominal", StringUtil.formatNumber(data.get("34"), 3, false));
		}
		if (data.containsKey("49")) {
			dtdcPrevClose = StringUtil.formatNumber(data.get("49"), 3, false);
		}
		if (data.containsKey("40")) {
			values.put("dtdc_chg", StringUtil.formatDecimal(data.get("40"), 3, true));
		}
		if (data.containsKey("36")) {
			values.put("dtdc_chgpre", StringUtil.formatPercent(data.get("36"), 2, true));
		}
		if (data.containsKey("559")) {
			values.put("dtdc_prem", StringUtil.formatPercentWrapped(data.get("559"), 2, true, false));
		}
	}

	/**
	 * Formats this code's fields into values under their raw ids, with prices at 3 decimals. It
	 * also updates the shared state fields on the worker thread. An exception is printed and
	 * leaves the map with the keys filled up to that point.
	 */
	private void fillQuoteValues(Map data, Map values) {
		try {
			// Panels first copy the keys they own, so they receive every item even when a later
			// step throws.
			if (eventNoticePanel != null) {
				eventNoticePanel.copyEventValues(data, values);
			}
			if (capitalFlowPanel != null) {
				capitalFlowPanel.collectTurnover(data, values);
			}
			if (capFlowTrendView != null) {
				capFlowTrendView.fillRealTimeData(data, values);
			}
			if (data.containsKey("217")) {
				values.put("217", eventExtra = QuoteHelper.getMapValue(data, "217"));
			}
			if (data.containsKey("223")) {
				values.put("223", QuoteHelper.getMapValue(data, "223"));
			}
			if (data.containsKey("286")) {
				values.put("286", QuoteHelper.getMapValue(data, "286"));
			}
			if (data.containsKey("546")) {
				values.put("546", QuoteHelper.getMapValue(data, "546"));
			}
			// The currency gets a trailing space when non-empty, for example "HKD ", so it can
			// prefix the fund yield text directly.
			if (data.containsKey("85")) {
				if (!TextUtils.isEmpty(currency = QuoteHelper.getMapString(data, "85"))) {
					currency = currency + " ";
				}
				values.put("85", currency);
			}
			if (data.containsKey("34")) {
				values.put("34", StringUtil.formatNumber(data.get("34"), 3, false));
			}
			if (data.containsKey("40")) {
				values.put("40", StringUtil.formatDecimal(data.get("40"), 3, true));
			}
			if (data.containsKey("36")) {
				values.put("36", StringUtil.formatPercent(data.get("36"), 2, true));
			}
			if (data.containsKey("41")) {
				values.put("41", StringUtil.formatNumber(data.get("41"), 3, false));
			}
			if (data.containsKey("42")) {
				values.put("42", StringUtil.formatNumber(data.get("42"), 3, false));
			}
			if (data.containsKey("54")) {
				values.put("54", StringUtil.formatNumber(data.get("54"), 3, false));
			}
			if (data.containsKey("49")) {
				values.put("49", prevClose = StringUtil.formatNumber(data.get("49"), 3, false));
			}
			if (data.containsKey("9")) {
				values.put("9", monthHigh = StringUtil.formatNumber(data.get("9"), 3, false));
			}
			if (data.containsKey("10")) {
				values.put("10", monthLow = StringUtil.formatNumber(data.get("10"), 3, false));
			}
			if (data.containsKey("11")) {
				values.put("11", week52High = StringUtil.formatNumber(data.get("11"), 3, false));
			}
			if (data.containsKey("12")) {
				values.put("12", week52Low = StringUtil.formatNumber(data.get("12"), 3, false));
			}
			if (data.containsKey("53")) {
				values.put("53", StringUtil.formatNumber(data.get("53"), 3, false));
			}
			if (data.containsKey("52")) {
				values.put("52", StringUtil.formatNumber(data.get("52"), 3, false));
			}
			if (data.containsKey("37")) {
				// Fields "37" and "38" are cast to Long. A value of another type throws, and the
				// catch below skips every field after it for this item.
				values.put("37", data.get("37") == null ? "" : StringUtil.formatByLanguage((Long) data.get("37"), 2));
			}
			if (data.containsKey("38")) {
				values.put("38", StringUtil.formatCompact((Long) data.get("38"), 2));
			}
			if (data.containsKey("39")) {
				values.put("39", data.get("39") == null ? "" : QuoteHelper.getMapValue(data, "39"));
			}
			// boardLot changes only on a non-null value, so a null push keeps the last lot size
			// for the admission calculation.
			if (data.containsKey("84")) {
				if (data.get("84") != null) {
					boardLot = (Long) data.get("84");
				}
				values.put("84", data.get("84") == null ? "" : QuoteHelper.getMapValue(data, "84"));
			}
			// "|" becomes "/", and two parts are swapped and formatted: "0.01|0.02" gives
			// "0.020/0.010". One part gives "/0.010", and more parts keep the raw text with
			// slashes.
			if (data.containsKey("86")) {
				String spread;
				if (data.get("86") != null) {
					spread = QuoteHelper.getMapValue(data, "86").replace("|", "/");
					String[] parts = spread.split("/");
					if (parts.length == 2) {
						spread = StringUtil.formatDecimal(parts[1], 3, false) + "/" + StringUtil.formatDecimal(parts[0], 3, false);
					} else if (parts.length == 1) {
						spread = "/" + StringUtil.formatDecimal(parts[0], 3, false);
					}
				} else {
					spread = "";
				}
				values.put("86", spread);
			}
			// Field "319" is stored under the key "type", which applyQuoteUpdate reads to choose
			// the connect icon.
			if (data.containsKey("319")) {
				values.put("type", QuoteHelper.getMapValue(data, "319"));
			}
			if (data.containsKey("437")) {
				values.put("437", QuoteHelper.getMapValue(data, "437"));
			}
			if (quoteType == 0) {
				if (data.containsKey("227")) {
					values.put("227", QuoteHelper.getMapValue(data, "227"));
				}
				if (data.containsKey("78")) {
					// The raw short-sell turnover, volume and ratio are kept for
					// highlightActiveVolume, while the formatted versions go into the map.
					shortSellTurnover = data.get("78") == null ? "" : QuoteHelper.getMapValue(data, "78");
					values.put("78", data.get("78") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(data.get("78")), 2));
				}
				if (data.containsKey("420")) {
					shortSellVolume = data.get("420") == null ? "" : QuoteHelper.getMapValue(data, "420");
					values.put("420", data.get("420") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(data.get("420")), 2));
				}
				if (data.containsKey("18")) {
					values.put("18", data.get("18") == null ? "" : StringUtil.formatByLanguage(StringUtil.toDoubleOrNull(data.get("18")), 2));
				}
				if (data.containsKey("418")) {
					values.put("418", data.get("418") == null ? "" : StringUtil.formatDecimal(data.get("418"), 3, false));
				}
				if (data.containsKey("419")) {
					shortSellRatio = data.get("419") == null ? "" : QuoteHelper.getMapValue(data, "419");
					values.put("419", data.get("419") == null ? "" : StringUtil.formatDecimal(data.get("419"), 2, false) + "%");
				}
				if (data.containsKey("5")) {
					values.put("5", data.get("5") == null ? "" : StringUtil.formatDecimal(data.get("5"), 3, false));
				}
				if (data.containsKey("6")) {
					values.put("6", data.get("6") == null ? "" : StringUtil.formatDecimal(data.get("6"), 3, false));
				}
				if (data.containsKey("7")) {
					values.put("7", data.get("7") == null ? "" : StringUtil.formatDecimal(data.get("7"), 3, false));
				}
				if (data.containsKey("8")) {
					values.put("8", data.get("8") == null ? "" : StringUtil.formatDecimal(data.get("8"), 3, false));
				}
				if (data.containsKey("55")) {
					values.put("55", data.get("55") == null ? "" : StringUtil.formatDecimal(data.get("55"), 2, false) + "%");
				}
				if (data.containsKey("56")) {
					values.put("56", data.get("56") == null ? "" : StringUtil.formatDecimal(data.get("56"), 2, false) + "%");
				}
				// Stores the DPS currency with a trailing space, for the NBV and DPS texts.
				if (data.containsKey("210")) {
					if (!TextUtils.isEmpty(dpsCurrency = QuoteHelper.getMapValue(data, "210"))) {
						dpsCurrency = dpsCurrency + " ";
					}
					values.put("210", dpsCurrency);
				}
				if (data.containsKey("142")) {
					values.put("142", data.get("142") == null ? "" : StringUtil.formatDecimal(data.get("142"), 3, false));
				}
				// Funds read NAV, premium and yield fields. Other stocks read ratio, NBV, DPS and
				// ADR fields.
				if (isEtf) {
					if (data.containsKey("289")) {
						values.put("289", StringUtil.formatNumber(data.get("289"), 3, false));
					}
					if (data.containsKey("421")) {
						values.put("421", data.get("421") == null ? "" : StringUtil.formatDecimal(data.get("421"), 2, true) + "%");
					}
					if (data.containsKey("436")) {
						values.put("436", data.get("436") == null ? "" : StringUtil.formatDecimal(data.get("436"), 2, false));
					}
				} else {
					if (data.containsKey("43")) {
						values.put("43", data.get("43") == null ? "" : StringUtil.formatDecimal(data.get("43"), 2, false));
					}
					if (data.containsKey("57")) {
						values.put("57", data.get("57") == null ? "" : StringUtil.formatDecimal(data.get("57"), 2, false));
					}
					if (data.containsKey("209")) {
						values.put("209", StringUtil.formatNumber(data.get("209"), 3, false));
					}
					if (data.containsKey("44")) {
						values.put("44", data.get("44") == null ? "" : StringUtil.formatDecimal(data.get("44"), 3, false));
					}
					if (data.containsKey("91")) {
						values.put("91", data.get("91") == null ? "" : "(" + StringUtil.formatDecimal(data.get("91"), 2, true) + "%)");
					}
					if (data.containsKey("90")) {
						values.put("90", StringUtil.formatNumber(data.get("90"), 3, false));
					}
				}
			} else {
				// Warrant and CBBC fields follow. Inline warrants then take their own set, and
				// other warrants and CBBCs share a common part before splitting on quoteType.
				if (data.containsKey("75")) {
					values.put("75", data.get("75") == null ? "" : StringUtil.formatByLanguage(StringUtil.toLongOrNull(data.get("75")), 2));
				}
				if (data.containsKey("76")) {
					values.put("76", data.get("76") == null ? "" : StringUtil.formatDecimal(data.get("76"), 2, false) + "%");
				}
				if (data.containsKey("22")) {
					values.put("22", data.get("22") == null ? "" : StringUtil.formatDecimal(data.get("22"), 0, false));
				}
				if (data.containsKey("80")) {
					values.put("80", data.get("80") == null ? "" : QuoteHelper.getMapValue(data, "80"));
				}
				if (data.containsKey("70")) {
					values.put("70", data.get("70") == null ? "" : QuoteHelper.getMapValue(data, "70"));
				}
				if (data.containsKey("21")) {
					values.put("21", data.get("21") == null ? "" : QuoteHelper.getMapValue(data, "21"));
				}
				if (data.containsKey("417")) {
					values.put("417", data.get("417") == null ? "" : StringUtil.formatDecimal(data.get("417"), 3, false));
				}
				if (data.containsKey("5")) {
					values.put("5", data.get("5") == null ? "" : StringUtil.formatDecimal(data.get("5"), 3, false));
				}
				if (data.containsKey("6")) {
					values.put("6", data.get("6") == null ? "" : StringUtil.formatDecimal(data.get("6"), 3, false));
				}
				if (data.containsKey("7")) {
					values.put("7", data.get("7") == null ? "" : StringUtil.formatDecimal(data.get("7"), 3, false));
				}
				if (isInlineWarrant) {
					if (data.containsKey("495")) {
						values.put("495", StringUtil.formatDecimal(data.get("495"), 3, false));
					}
					if (data.containsKey("494")) {
						values.put("494", StringUtil.formatDecimal(data.get("494"), 3, false));
					}
					// The lower distance is parsed from text while the upper distance is cast from
					// a Double. In both cases a null value keeps the previous distance, and the
					// stored number is put into the map.
					if (data.containsKey("499")) {
						if (data.get("499") != null) {
							lowerDistance = StringUtil.parseDoubleSafe(QuoteHelper.getMapValue(data, "499"));
						}
						values.put("499", lowerDistance);
					}
					if (data.containsKey("500")) {
						values.put("500", lowerDistancePct = StringUtil.formatPercent(data.get("500"), 2, false));
					}
					if (data.containsKey("501")) {
						if (data.get("501") != null) {
							upperDistance = (Double) data.get("501");
						}
						values.put("501", upperDistance);
					}
					if (data.containsKey("502")) {
						values.put("502", upperDistancePct = StringUtil.formatPercent(data.get("502"), 2, false));
					}
					// An exact Double 0.0 shows "0". A non-Double value is compared as -1.0 and so
					// goes through the percent formatter.
					if (data.containsKey("503")) {
						values.put("503",
								(data.get("503") instanceof Double ? ((Double) data.get("503")).doubleValue() : -1.0)
								== 0.0 ? "0" : StringUtil.formatPercentWrapped(data.get("503"), 2, false, false));
					}
					if (data.containsKey("498")) {
						values.put("498", StringUtil.formatPercentWrapped(data.get("498"), 2, false, false));
					}
					if (data.containsKey("504")) {
						values.put("504", QuoteHelper.getMapValue(data, "504"));
					}
					if (data.containsKey("505")) {
						values.put("505", StringUtil.formatDecimal(data.get("505"), 3, false));
					}
				} else {
					if (data.containsKey("20")) {
						values.put("20", data.get("20") == null ? "" : StringUtil.formatDecimal(data.get("20"), 3, false));
					}
					if (data.containsKey("79")) {
						values.put("79", data.get("79") == null ? "" : StringUtil.formatDecimal(data.get("79"), 2, true) + "%");
					}
					if (quoteType == 1) {
						if (data.containsKey("64")) {
							values.put("64", data.get("64") == null ? "" : StringUtil.formatDecimal(data.get("64"), 2, false) + "%");
						}
						if (data.containsKey("200")) {
							values.put("200", data.get("200") == null ? "" : StringUtil.formatDecimal(data.get("200"), 2, true) + "%");
						}
						if (data.containsKey("66")) {
							values.put("66", data.get("66") == null ? "" : StringUtil.formatDecimal(data.get("66"), 3, true));
						}
						if (data.containsKey("68")) {
							values.put("68", data.get("68") == null ? "" : StringUtil.formatDecimal(data.get("68"), 3, false));
						}
					} else {
						if (data.containsKey("28")) {
							values.put("28", data.get("28") == null ? "" : StringUtil.formatDecimal(data.get("28"), 3, false));
						}
						if (data.containsKey("203")) {
							values.put("203", data.get("203") == null ? "" : StringUtil.formatDecimal(data.get("203"), 3, false));
						}
						if (data.containsKey("202")) {
							values.put("202", data.get("202") == null ? "" : StringUtil.formatDecimal(data.get("202"), 2, true) + "%");
						}
						if (data.containsKey("67")) {
							values.put("67", data.get("67") == null ? "" : StringUtil.formatDecimal(data.get("67"), 3, false));
						}
						if (data.containsKey("234")) {
							values.put("234", QuoteHelper.getMapValue(data, "234"));
						}
					}
				}
			}
			// posReceived turns true once "525" arrives, even with a blank status, which lets a
			// blank status still show the POS panel.
			if (data.containsKey("525")) {
				values.put("525", posStatus = QuoteHelper.getMapValue(data, "525"));
				posReceived = true;
			}
			if (data.containsKey("526")) {
				values.put("526", StringUtil.formatNumber(data.get("526"), 3, false));
			}
			if (data.containsKey("528")) {
				values.put("528", posLowerLimit = StringUtil.formatNumber(data.get("528"), 3, false));
			}
			if (data.containsKey("527")) {
				values.put("527", posBidUpperLimit = StringUtil.formatNumber(data.get("527"), 3, false));
			}
			if (data.containsKey("530")) {
				values.put("530", posAskLowerLimit = StringUtil.formatNumber(data.get("530"), 3, false));
			}
			if (data.containsKey("529")) {
				values.put("529", posUpperLimit = StringUtil.formatNumber(data.get("529"), 3, false));
			}
			// Imbalance fields are stored for every push. The CAS block below repeats the same
			// puts when casStatus is set, which yields the same values.
			if (data.containsKey("427")) {
				values.put("427", imbalanceDirection = QuoteHelper.getMapValue(data, "427"));
			}
			if (data.containsKey("428")) {
				String quantity;
				if (data.get("428") == null) {
					quantity = "";
				} else {
					quantity = StringUtil.formatByLanguage(StringUtil.toLongOrNull(data.get("428")), 2);
				}
				imbalanceQuantity = quantity;
				values.put("428", quantity);
			}
			// Only an IntervalSeries reaches the map. Null or any other type clears vcmTriggered
			// and puts nothing under "422".
			if (data.containsKey("422")) {
				IntervalSeries vcm;
				if (data.get("422") != null && data.get("422") instanceof IntervalSeries) {
					vcm = (IntervalSeries) data.get("422");
					values.put("422", vcm);
				} else {
					vcm = null;
				}
				vcmTriggered = vcm != null ? vcm.hasIndicator() : false;
			}
			if (data.containsKey("435")) {
				values.put("435", casStatus = QuoteHelper.getMapValue(data, "435"));
			}
			// casStatus is the stored field, so a CAS status from an earlier push keeps these
			// fields flowing in later pushes.
			if (!StringUtil.isBlank(casStatus)) {
				if (data.containsKey("424")) {
					values.put("424", StringUtil.formatNumber(data.get("424"), 3, false));
				}
				if (data.containsKey("425")) {
					values.put("425", casLowerLimit = StringUtil.formatNumber(data.get("425"), 3, false));
				}
				if (data.containsKey("426")) {
					values.put("426", casUpperLimit = StringUtil.formatNumber(data.get("426"), 3, false));
				}
				if (data.containsKey("427")) {
					values.put("427", imbalanceDirection = QuoteHelper.getMapValue(data, "427"));
				}
				if (data.containsKey("428")) {
					String quantity;
					if (data.get("428") == null) {
						quantity = "";
					} else {
						quantity = StringUtil.formatByLanguage(StringUtil.toLongOrNull(data.get("428")), 2);
					}
					imbalanceQuantity = quantity;
					values.put("428", quantity);
				}
			}
			if (brokerPanel != null) {
				brokerPanel.onTagsChanged(data, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Numeric underlying codes use 3 decimals and others use 2. For example, a value of 1234.5
	 * becomes "1234.500" for a numeric code.
	 */
	private void fillUnderlyingValues(Map data, Map values) {
		int decimals;
		if (StringUtil.isNumeric(underlyingCode)) {
			decimals = 3;
		} else {
			decimals = 2;
		}
		if (data.containsKey("2") || data.containsKey("3") || data.containsKey("4")) {
			String name = AppJumpUtil.getLocalizedText(data.get("2"), data.get("3"), data.get("4"));
			if (!TextUtils.isEmpty(name)) {
				values.put("unname", name);
			}
		}
		if (data.containsKey("34")) {
			values.put("unnominal", data.get("34") == null ? "" : StringUtil.formatDecimal(data.get("34"), decimals, false));
		}
		if (data.containsKey("49")) {
			underlyingPrevClose = data.get("49") != null ? StringUtil.formatDecimal(data.get("49"), decimals, false) : "";
		}
		if (data.containsKey("40")) {
			values.put("unchg", StringUtil.formatDecimal(data.get("40"), decimals, true));
		}
		if (data.containsKey("36")) {
			values.put("unchgpre", StringUtil.formatPercent(data.get("36"), 2, true));
		}
	}

	/**
	 * US underlyings always use 3 decimals. Otherwise the keys are the same as in
	 * fillUnderlyingValues.
	 */
	private void fillUsUnderlyingValues(Map data, Map values) {
		if (data.containsKey("2") || data.containsKey("3") || data.containsKey("4")) {
			String name = AppJumpUtil.getLocalizedText(data.get("2"), data.get("3"), data.get("4"));
			if (!TextUtils.isEmpty(name)) {
				values.put("unname", name);
			}
		}
		if (data.containsKey("34")) {
			values.put("unnominal", data.get("34") == null ? "" : StringUtil.formatDecimal(data.get("34"), 3, false));
		}
		if (data.containsKey("49")) {
			underlyingPrevClose = data.get("49") != null ? StringUtil.formatDecimal(data.get("49"), 3, false) : "";
		}
		if (data.containsKey("40")) {
			values.put("unchg", StringUtil.formatDecimal(data.get("40"), 3, true));
		}
		if (data.containsKey("36")) {
			values.put("unchgpre", StringUtil.formatPercent(data.get("36"), 2, true));
		}
	}
	
	/**
	 * Writes one formatted map into the views. updateDataAll records whether any tag state
	 * changed, so the open popup is refreshed once at the end.
	 */
	private void applyQuoteUpdate(final HashMap data) {
		try{
			if(!isReady||data.size()==0) return;

			if (eventNoticePanel != null) {
				eventNoticePanel.updateEvents(data);
			}
			if (capitalFlowPanel != null) {
				capitalFlowPanel.updateUI(data);
			}
			if (capFlowTrendView != null) {
				capFlowTrendView.applyPushData(data);
			}

			boolean updateDataAll = false;
			// For type 14 the not-yet tag is shown and the "223" event branch is skipped.
			if (quoteType == 14) {
				popupInfo.put("not_yet", "");
				AppJumpUtil.showExDateTag(reminderView);
				updatePopupWindow();
			} else if (data.containsKey("223") ) {
				// Combines the "223" value with the stored eventExtra from field "217" into the
				// event tag text.
				String sb = QuoteHelper.resolveIpoDate(QuoteHelper.getMapValue(data, "223"), eventExtra);
				popupInfo.put("H_EVENT", sb);
				AppJumpUtil.setTextTag(true, sb, reminderView, false);
				updateDataAll = true;
			}

			if (data.containsKey("286")) {
				String sb = QuoteHelper.getMapValue(data, "286");
				popupInfo.put("SUSPEND", sb);
				AppJumpUtil.setSuspendTag(sb, suspendView);
				updateDataAll = true;
			}

			if (data.containsKey("546")) {
				String sb = QuoteHelper.getMapValue(data, "546");
				popupInfo.put("CORNERSTONE", sb);
				AppJumpUtil.showCornerstoneTag(sb, cornerstoneView, false);
				updateDataAll = true;
			}

			if (data.containsKey("85")) {
				currency = QuoteHelper.getMapValue(data, "85");
				markView.setText(currency);
			}	

			if (data.containsKey("34")) {
				String nominal = QuoteHelper.getMapValue(data, "34");
				// An empty nominal falls back to the stored previous close, which may come from an
				// earlier push.
				nominalView.setText(QuoteHelper.defaultIfEmpty(nominal, prevClose));
				if (quoteType == 0 && oneShareView != null) {
					oneShareView.setText(StringUtil.formatNumber(nominal, 2, false));
				}
				if (!TextUtils.isEmpty(nominal) && admissionView != null) {
					try {
						double d = Double.valueOf(nominal);
						// Admission is lot size times nominal, with 0 decimals. For example, 500 ×
						// 3.25 = 1625.
						admissionView.setText(StringUtil.formatDecimal(Double.valueOf(boardLot * d), 0, false));
					} catch (Exception e1) {

						e1.printStackTrace();
					}
				}
				// Posts 10030 so that the IPO change is recomputed after this method has written
				// the nominal price.
				if (parentQuoteFragment != null && parentQuoteFragment.hasIpoPrice) {
					mHandler.sendEmptyMessage(10030);
				}
			}

			if (data.containsKey("40")) {
				// Change and percentage are written only when a parent exists and has no IPO
				// price. Otherwise 10030 owns these views.
				if (parentQuoteFragment != null && !parentQuoteFragment.hasIpoPrice) {
					String change = QuoteHelper.getMapValue(data, "40");
					changeView.setText(change);
					Object[] style = AppJumpUtil.getChangeStyle(
							AppJumpUtil.currentActivity, change);
					changeStyle = style;
					nominalView.setTextColor((Integer) style[0]);
					changeView.setTextColor((Integer) style[0]);
					changePctView.setTextColor((Integer) style[0]);
					AppJumpUtil.setViewSize(arrowView, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
					arrowView.setImageDrawable((Drawable) style[1]);
					arrowView.setVisibility((Integer) style[2]);
				}
			}

			if (data.containsKey("36")) {
				if (parentQuoteFragment != null && !parentQuoteFragment.hasIpoPrice) {
					changePctView.setText(QuoteHelper.getMapValue(data, "36"));
				}
			}

			if (data.containsKey("54")) {
				openView.setText(QuoteHelper.getMapValue(data, "54"));
			}

			if (data.containsKey("41")) {
				String high = QuoteHelper.getMapValue(data, "41");
				highView.setText(high);
                // Colours the high against the stored 52-week and month highs. Those come from
                // fillQuoteValues for this or earlier pushes.
                AppJumpUtil.applyHighLowColor(true, highLabel, highView, high, week52High, monthHigh, labelColor, dataColor);
			}

			if (data.containsKey("42")) {
				String low = QuoteHelper.getMapValue(data, "42");
				lowView.setText(low);
                AppJumpUtil.applyHighLowColor(false, lowLabel, lowView, low, week52Low, monthLow, labelColor, dataColor);
			}

			// The tag and the layout use the map's high and low values for this push, which may be
			// null when only one of them changed.
			if (data.containsKey("41") || data.containsKey("42")) {
				popupInfo.put("HIGH_LOW", new Object[]{data.get("41"), data.get("42"), week52High, week52Low, monthHigh, monthLow});
				AppJumpUtil.fillPorLayout(data.get("41"), data.get("42"), week52High, week52Low, monthHigh, monthLow, monthHighLayout);
				updateDataAll = true;
			}

			if (data.containsKey("49")) {
				if (parentQuoteFragment != null && !parentQuoteFragment.hasIpoPrice) {
					closeView.setText(QuoteHelper.getMapValue(data, "49"));
					if (smallChart != null) {
						smallChart.setPrevClose(QuoteHelper.getMapValue(data, "49"));
					}
				}
			}

			if (data.containsKey("53")) {
				bidView.setText(QuoteHelper.getMapValue(data, "53"));
			}

			if (data.containsKey("52")) {
				askView.setText(QuoteHelper.getMapValue(data, "52"));
			}
			
			if (data.containsKey("37")) {
				turnoverView.setText(QuoteHelper.getMapValue(data, "37"));
			}

			if (data.containsKey("38")) {
				volumeView.setText(QuoteHelper.getMapValue(data, "38"));
			}

			if (data.containsKey("39")) {
				tradeCountView.setText(QuoteHelper.getMapValue(data, "39"));
			}

			if (data.containsKey("84")) {
				boardLotView.setText(QuoteHelper.getMapValue(data, "84"));
			}

			if (data.containsKey("86")) {
				spreadView.setText(QuoteHelper.getMapValue(data, "86"));
			}

			if (quoteType == 0) {
				if (data.containsKey("9")) {
					monthHighView.setText(QuoteHelper.getMapValue(data, "9"));
				}

				if (data.containsKey("10")) {
					monthLowView.setText(QuoteHelper.getMapValue(data, "10"));
				}

				if (data.containsKey("11")) {
					week52HighView.setText(QuoteHelper.getMapValue(data, "11"));
				}

				if (data.containsKey("12")) {
					week52LowView.setText(QuoteHelper.getMapValue(data, "12"));
				}

                if (data.containsKey("227")) {
                    // A high short-sell reading swaps the label text and makes the label toggle a
                    // popup. Otherwise the label listener is removed.
                    boolean highShortSell = QuoteHelper.highlightActiveVolume(shortSellLabel, shortSellTurnover, shortSellVolume, shortSellRatio);
                    String str = QuoteHelper.formatTimeSuffix(QuoteHelper.getMapValue(data, "227"));
                    String text;
                    if (highShortSell) {
                        text = AppJumpUtil.getResString(StringRes2.com_talrotia_high_shortsell) + str;
                        shortSellLabel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shortSellPopup = QuoteHelper.toggleShortSellPopup(getView(), shortSellPopup);
                            }
                        });
                    } else {
                        text = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_shortsell) + str;
                        shortSellLabel.setOnClickListener(null);
                    }
                    shortSellLabel.setText(text);
                }
				
				if (data.containsKey("78")) {
					shortSellView.setText(QuoteHelper.getMapValue(data, "78"));
				}
				
				if (data.containsKey("18")) {
					marketCapView.setText(QuoteHelper.getMapValue(data, "18"));
				}
				
				if (data.containsKey("55")) {
					yieldView.setText(QuoteHelper.getMapValue(data, "55"));
				}

                if (data.containsKey("418")) {
                    rsi14View.setText(QuoteHelper.getMapValue(data, "418"));
                }

                if (data.containsKey("419")) {
                    shortSellRatioView.setText(QuoteHelper.getMapValue(data, "419"));
                }
				
				if (data.containsKey("5")) {
					sma10View.setText(QuoteHelper.getMapValue(data, "5"));
				}

				if (data.containsKey("6")) {
					sma20View.setText(QuoteHelper.getMapValue(data, "6"));
				}

				if (data.containsKey("7")) {
					sma50View.setText(QuoteHelper.getMapValue(data, "7"));
				}

				if (data.containsKey("8")) {
					sma250View.setText(QuoteHelper.getMapValue(data, "8"));
				}

				if (data.containsKey("142")) {
					flucView.setText(QuoteHelper.getMapValue(data, "142"));
				}
				
				if (data.containsKey("type")) {
					String curr = QuoteHelper.getMapValue(data, "type");
					// Only "C" and "E" change the icon. quoteType 102 and 103 select their own
					// icon sets.
					if("C".equals(curr) || "E".equals(curr)) {
						if (quoteType == 102) {
							connectIcon = "C".equals(curr) ? DrawableRes.com_talrotia_connect_hk_sh : DrawableRes.com_talrotia_connect_sh_hk_grey;
						} else if(quoteType == 103) {
							if ("C".equals(curr)) {
								connectIcon = "P".equals(data.get("438")) ? DrawableRes.com_talrotia_connect_sz_pro : DrawableRes.com_talrotia_connect_hk_sz;
							} else {
								connectIcon = DrawableRes.com_talrotia_connect_sz_hk_grey;
							}
						} else{
							connectIcon = "C".equals(curr) ? DrawableRes.com_talrotia_connect_hk_sh : DrawableRes.com_talrotia_connect_hk_sh_grey;
						}
					}
				}
				if (data.containsKey("437")) {
					String curr = QuoteHelper.getMapValue(data, "437");
					if("C".equals(curr) || "E".equals(curr)) {
						// The SZ icon is set only for types other than 102 and 103.
						if(quoteType != 102 && quoteType != 103) {
							szConnectIcon = "C".equals(curr) ? DrawableRes.com_talrotia_connect_hk_sz : DrawableRes.com_talrotia_connect_hk_sz_grey;
						}
					}
				}
				
				if (isEtf) {
                	
                	if (data.containsKey("289")) {
                        navView.setText(QuoteHelper.getMapValue(data, "289"));
                    }
                	
                	if (data.containsKey("421")) {
                        premView.setText(QuoteHelper.getMapValue(data, "421"));
                    }
                    if (data.containsKey("436")) {
            			String sb = QuoteHelper.getMapValue(data, "436");
            			if(!TextUtils.isEmpty(sb)){
                            // The fund yield text is prefixed with the stored currency.
                            dpsYieldView.setText(currency + sb);
            			}
            		}
				} else {
					
					if (data.containsKey("56")) {
						estYieldView.setText(QuoteHelper.getMapValue(data, "56"));
					}
					
					if (data.containsKey("43")) {
						peRatioView.setText(QuoteHelper.getMapValue(data, "43"));
					}
					
					if (data.containsKey("57")) {
						estPeRatioView.setText(QuoteHelper.getMapValue(data, "57"));
					}
					
					if (data.containsKey("209")) {
						String sb = QuoteHelper.getMapValue(data, "209");
						if(!TextUtils.isEmpty(sb)){
							// NBV and DPS are prefixed with the DPS currency and are left
							// unchanged when empty.
							nbvView.setText(dpsCurrency + sb);
						}
					}

					if (data.containsKey("44")) {
						String sb = QuoteHelper.getMapValue(data, "44");
						if(!TextUtils.isEmpty(sb)){
							dpsView.setText(dpsCurrency + sb);
						}
					}
					
					// ADR fields are applied only when hasAdr was set at 10001.
					if (hasAdr) {
						if (data.containsKey("90")) {
							adrNominal.setText(QuoteHelper.getMapValue(data, "90"));
						}
						
						if (data.containsKey("91")) {
							String sb = QuoteHelper.getMapValue(data, "91");
							adrChange.setText("" + sb);
							if(!TextUtils.isEmpty(sb)){
								Object[] style = AppJumpUtil.getChangeStyle(
										AppJumpUtil.currentActivity, sb);
								adrNominal.setTextColor((Integer) style[0]);
								adrChange.setTextColor((Integer) style[0]);
								AppJumpUtil.setViewSize(adrArrow, 13, 11);
								adrArrow.setImageDrawable((Drawable) style[1]);
								adrArrow.setVisibility((Integer) style[2]);
							}
						}
					}
				}

				if (hasDtdc) {
					// The DTDC code is formatted to five characters on every update, because the
					// row may have been cleared by resetViews.
					dtdcCodeView.setText(StringUtil.formatStockCode(dtdcCode, 5));
					if (data.containsKey("dtdc_currency")) {
						dtdcCurrency.setText(QuoteHelper.getMapValue(data, "dtdc_currency"));
					}

					if (data.containsKey("dtdc_nominal")) {
						// An empty DTDC nominal falls back to the stored DTDC previous close.
						String nominal = QuoteHelper.defaultIfEmpty(QuoteHelper.getMapValue(data, "dtdc_nominal"), dtdcPrevClose);
						dtdcNominal.setText(nominal);
					}

					if (data.containsKey("dtdc_chg")) {
						String chg = QuoteHelper.getMapValue(data, "dtdc_chg");
						String chgpre = QuoteHelper.getMapValue(data, "dtdc_chgpre");
						// Shows change and percentage together, and colours them by the change
						// value.
						dtdcChange.setText(chg + chgpre);
						Object[] style = AppJumpUtil.getChangeStyle(
								AppJumpUtil.currentActivity, chg);
						dtdcNominal.setTextColor((Integer) style[0]);
						dtdcChange.setTextColor((Integer) style[0]);
						AppJumpUtil.setViewSize(dtdcArrow, 13, 11);
						dtdcArrow.setImageDrawable((Drawable) style[1]);
						dtdcArrow.setVisibility((Integer) style[2]);
					}

					if (data.containsKey("dtdc_prem")) {
						String dtdcPremText = QuoteHelper.getMapValue(data, "dtdc_prem");
						Object[] style = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, dtdcPremText);
						dtdcPrem.setText(dtdcPremText);
						dtdcPrem.setTextColor((Integer) style[0]);
					}
				}

				if (hasDcm) {
					// The DCM counterpart of the DTDC block above.
					dcmCodeView.setText(StringUtil.formatStockCode(dcmCode, 5));
					if (data.containsKey("dcm_currency")) {
						dcmCurrency.setText(QuoteHelper.getMapValue(data, "dcm_currency"));
					}

					if (data.containsKey("dcm_nominal")) {
						String nominal = QuoteHelper.defaultIfEmpty(QuoteHelper.getMapValue(data, "dcm_nominal"), dcmPrevClose);
						dcmNominal.setText(nominal);
					}

					if (data.containsKey("dcm_chg")) {
						String chg = QuoteHelper.getMapValue(data, "dcm_chg");
						String chgpre = QuoteHelper.getMapValue(data, "dcm_chgpre");
						dcmChange.setText(chg + chgpre);
						Object[] style = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, chg);
						dcmNominal.setTextColor((Integer) style[0]);
						dcmChange.setTextColor((Integer) style[0]);
						AppJumpUtil.setViewSize(dcmArrow, 13, 11);
						dcmArrow.setImageDrawable((Drawable) style[1]);
						dcmArrow.setVisibility((Integer) style[2]);
					}

					if (data.containsKey("dcm_prem")) {
						String dcmPremText = QuoteHelper.getMapValue(data, "dcm_prem");
						Object[] style = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, dcmPremText);
						dcmPrem.setText(dcmPremText);
						dcmPrem.setTextColor((Integer) style[0]);
					}
				}
			} else {

				if (data.containsKey("75")) {
					outstandingQtyView.setText(QuoteHelper.getMapValue(data, "75"));
				}

				if (data.containsKey("76")) {
					outstandingPctView.setText(QuoteHelper.getMapValue(data, "76"));
				}

				if (!TextUtils.isEmpty(underlyingCode)) {
					// All-digit codes are formatted to five characters. A US code shows its
					// display name, and any other code shows the text after its first ".": "X.Y"
					// gives "Y", and a code without a dot is shown whole.
					boolean digitOnly = underlyingCode.matches("[0-9]+");
					if(!digitOnly) {
						if (MarketDataCache.isUsStock(underlyingCode)) {
							underlyingCodeView.setText(MarketDataCache.getDisplayName(underlyingCode));
						} else {
							String subCode = underlyingCode.substring(underlyingCode.indexOf(".") + 1);
							underlyingCodeView.setText(subCode);
						}
					} else {
						underlyingCodeView.setText(StringUtil.formatStockCode(underlyingCode, 5));
					}

					if (data.containsKey("unname")) {
						underlyingName.setText(QuoteHelper.getMapValue(data, "unname"));
					}

					if (data.containsKey("unnominal")) {
						String s = QuoteHelper.getMapValue(data, "unnominal");
						// The previous-close fallback applies only to all-digit underlying codes.
						underlyingNominal.setText(digitOnly ? QuoteHelper.defaultIfEmpty(s, underlyingPrevClose) : s);
					}

					// The underlying change is redrawn when "unchgpre" is present, and it uses
					// "unchg" from the same map.
					if (data.containsKey("unchgpre")) {

						String chg = QuoteHelper.getMapValue(data, "unchg");
						String chgpre = QuoteHelper.getMapValue(data, "unchgpre");
						underlyingChange.setText(chg + chgpre);
						Object[] style = AppJumpUtil.getChangeStyle(AppJumpUtil.currentActivity, chg);
						underlyingNominal.setTextColor((Integer) style[0]);
						underlyingChange.setTextColor((Integer) style[0]);
						AppJumpUtil.setViewSize(underlyingArrow, 13, 11);
						underlyingArrow.setImageDrawable((Drawable) style[1]);
						underlyingArrow.setVisibility((Integer) style[2]);
					}
				}

				if (data.containsKey("22")) {
					entitlementView.setText(QuoteHelper.getMapValue(data, "22"));
				}

				if (data.containsKey("80")) {
					String str = QuoteHelper.getMapValue(data, "80");
					if (!TextUtils.isEmpty(str)){
						str = str + " " +AppJumpUtil.getResString(StringRes2.com_talrotia_day);
					}
					tradingDaysView.setText(str);
				}

				if (data.containsKey("70")) {
					// Reformats "dd/MM/yy" to "dd/MM/yyyy", for example "05/03/24" to
					// "05/03/2024". Text that fails to parse leaves the previous value on screen.
					SimpleDateFormat dt1 = StringUtil.getSimpleDateFormat("dd/MM/yy");
					try {
						Date date = dt1.parse(QuoteHelper.getMapValue(data, "70"));
						dt1.applyPattern("dd/MM/yyyy");
						lastTradeView.setText(dt1.format(date));
					} catch (ParseException e1) {
						e1.printStackTrace();
					} 
				}

				if (data.containsKey("21")) {
					// Converts month-first to day-first, for example "03/05/2024" to "05/03/2024".
					SimpleDateFormat dt1 = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
					try {
						Date date = dt1.parse(QuoteHelper.getMapValue(data, "21"));
						dt1.applyPattern("dd/MM/yyyy");
						expiryDateView.setText(dt1.format(date));
					} catch (ParseException e1) {
						e1.printStackTrace();
					} 
				}

				if (data.containsKey("417")) {
					rsi9View.setText(QuoteHelper.getMapValue(data, "417"));
				}

				if (data.containsKey("5")) {
					sma10View.setText(QuoteHelper.getMapValue(data, "5"));
				}

				if (data.containsKey("6")) {
					sma20View.setText(QuoteHelper.getMapValue(data, "6"));
				}

				if (data.containsKey("7")) {
					sma50View.setText(QuoteHelper.getMapValue(data, "7"));
				}

				if (isInlineWarrant) {
					// highlight whichever strike distance is nearer
					if (lowerDistance >= 0 && upperDistance >= 0 && lowerDistance != upperDistance) {
						TransTextView target;
						target = lowerDistance < upperDistance ? row7LeftValue : row7RightValue;
						if (highlightedView != target) {
							target.setTextColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_red));
							if (highlightedView != null)
								highlightedView.setTextColor(dataColor);
							highlightedView = target;
						}
					}
                    if (data.containsKey("495")) {
                        expiryView.setText(QuoteHelper.getMapValue(data, "495"));
                    }

                    if (data.containsKey("494")) {
                        row6Value.setText(QuoteHelper.getMapValue(data, "494"));
                    }

                    if (data.containsKey("499") || data.containsKey("500")) {
                        // Shows the distance price followed by its percentage, leaving the
                        // percentage out while it is still empty.
                        row7LeftValue.setText(QuoteHelper.formatPrice(lowerDistance) + (TextUtils.isEmpty(lowerDistancePct) ? "" : lowerDistancePct));
                    }
                    if (data.containsKey("501") || data.containsKey("502")) {
                        row7RightValue.setText(QuoteHelper.formatPrice(upperDistance) + (TextUtils.isEmpty(upperDistancePct) ? "" : upperDistancePct));
                    }
                    if (data.containsKey("503")) {
                        premView.setText(QuoteHelper.getMapValue(data, "503"));
                    }
                    if (data.containsKey("498")) {
                        row8Value.setText(QuoteHelper.getMapValue(data, "498"));
                    }
					if (data.containsKey("504")) {
						// Maps "Y" to the in-strike text and "N" to the out-of-strike text. Any
						// other value clears the view.
						String inStrike = (String) data.get("504");
						String strikeText;
						if ("Y".equals(inStrike)) {
							strikeText = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_instrike);
						} else if ("N".equals(inStrike)) {
							strikeText = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outstrike);
						} else strikeText = "";
						inStrikeView.setText(strikeText);
					}
					if (data.containsKey("505")) {
						rangeView.setText(QuoteHelper.getMapValue(data, "505"));
					}
					if (inlineWarrantChart != null) {
						// Chart values that do not parse become NaN. The view is redrawn only when
						// at least one chart value changed in this push.
						boolean needRefresh = false;
						if (data.containsKey("unnominal")) {
							inlineWarrantChart.setPrice(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(data, "unnominal"), Double.NaN));
							inlineWarrantChart.setDecimalPlaces(StringUtil.isNumeric(underlyingCode) ? 3 : 2);
							needRefresh = true;
						}
						if (data.containsKey("495")) {
							inlineWarrantChart.setHigh(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(data, "495"), Double.NaN));
							needRefresh = true;
						}
						if (data.containsKey("494")) {
							inlineWarrantChart.setLow(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(data, "494"), Double.NaN));
							needRefresh = true;
						}
						if (needRefresh) {
							inlineChartView.invalidate();
						}
					}
				} else {
					if (data.containsKey("20")) {
						expiryView.setText(QuoteHelper.getMapValue(data, "20"));
					}

					if (data.containsKey("79")) {
						premView.setText(QuoteHelper.getMapValue(data, "79"));
					}

					if (quoteType == 1) {
						if (data.containsKey("64")) {
							row6Value.setText(QuoteHelper.getMapValue(data, "64"));
						}

						if (data.containsKey("200")) {
							row7LeftValue.setText(QuoteHelper.getMapValue(data, "200"));
						}

						if (data.containsKey("66")) {
							row7RightValue.setText(QuoteHelper.getMapValue(data, "66"));
						}

						if (data.containsKey("68")) {
							row8Value.setText(QuoteHelper.getMapValue(data, "68"));
						}
					} else {
						if (data.containsKey("28")) {
							row6Value.setText(QuoteHelper.getMapValue(data, "28"));
						}

						if (data.containsKey("202")) {
							row7RightValue.setText(QuoteHelper.getMapValue(data, "202"));
						}

						if (data.containsKey("203")) {
							// When "234" equals "1", the called text replaces the distance value.
							if (data.containsKey("234") && "1".equals(data.get("234"))) {
								row7LeftValue.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_iscalled));
							} else {
								row7LeftValue.setText(QuoteHelper.getMapValue(data, "203"));
							}
						}

						if (data.containsKey("67")) {
							row8Value.setText(QuoteHelper.getMapValue(data, "67"));
						}

					}
				}
			}

			// VCM applies only to supported codes. A non-null series fills the interval rows and
			// the VCM tag, and hides the suspend tag.
			if (MarketDataCache.supportsVcm(code)) {
				if (data.containsKey("422")) {
					IntervalSeries instance = (IntervalSeries) data.get("422");
					QuoteHelper.fillIntervals(instance, topLayout, bottomLayout);
					if (instance != null) {
						popupInfo.put("VCM", instance.hasIndicator());
						AppJumpUtil.setVcmLabel(vcmView, instance.hasIndicator(), false);
						AppJumpUtil.hideFourViews(suspendView, null, null, vcmView);
						updateDataAll = true;
					}
				}
			}

			if (MarketDataCache.supportsPos(code)) {

				boolean isConfirm = "1".equals(posStatus);
				// && binds tighter than ||. The panel shows for status "1", or for a blank status
				// after a POS key has arrived while no VCM is active. A status of "0" in this push
				// removes the panel.
				if (!StringUtil.isBlank(posStatus) && isConfirm || posReceived && StringUtil.isBlank(posStatus) && !vcmTriggered) {
					if (data.containsKey("526")) {
						if (TextUtils.isEmpty(QuoteHelper.getMapValue(data, "526"))) {
							posRefPrice.setText("- -");
						} else {
							posRefPrice.setText(QuoteHelper.getMapValue(data, "526"));
						}
					}

					// With neither bid nor ask limit, a single lower-upper range is shown.
					// Otherwise two ranges are shown, lower to bid-upper and ask-lower to upper.
					if (TextUtils.isEmpty(posBidUpperLimit) && TextUtils.isEmpty(posAskLowerLimit)) {
						posLimitPriceBidAskLayout.setVisibility(View.GONE);
						posLimitPriceLayout.setVisibility(View.VISIBLE);
						posLimitPrice.setText(AppJumpUtil.formatPairWithDefault(posLowerLimit, posUpperLimit, 1));
						posRefPrice.alignLeftVCenter();
						posRefPrice.requestLayout();
					} else {
						posLimitPriceLayout.setVisibility(View.GONE);
						posLimitPriceBidAskLayout.setVisibility(View.VISIBLE);
						posLimitPriceBid.setText(AppJumpUtil.formatPairWithDefault(posLowerLimit, posBidUpperLimit, 2));
						posLimitPriceAsk.setText(AppJumpUtil.formatPairWithDefault(posAskLowerLimit, posUpperLimit,  2));
						posRefPrice.alignRightVCenter();
						posRefPrice.requestLayout();
					}

					if (data.containsKey("427")) {
						// An imbalance quantity of "-1.00" shows a blank label with "- -".
						if (!TextUtils.isEmpty(imbalanceQuantity) && "-1.00".equals(imbalanceQuantity)) {
							setImbalanceText(posImbalInfo, posImbalAmount, "", "");
						} else {
							setImbalanceText(posImbalInfo, posImbalAmount);
						}
					}

					if (data.containsKey("428")) {
						if (!TextUtils.isEmpty(imbalanceQuantity) && "-1.00".equals(imbalanceQuantity)) {
							setImbalanceText(posImbalInfo, posImbalAmount, "", "");
						} else {
							setImbalanceText(posImbalInfo, posImbalAmount);
						}
					}
					// Adds the panel only when it is detached. Clearing topLayout first means POS
					// replaces any CAS panel already there.
					if (posPanel.getParent() == null) {
						topLayout.removeAllViews();
						topLayout.addView(posPanel);
					}
					updateDataAll = true;
				} else if (data.containsKey("525")) {
					if (posPanel.getParent() != null) topLayout.removeView(posPanel);
					updateDataAll = true;
				}
				// The POS tag counts as confirmed only for status "1".
				isConfirm = !StringUtil.isBlank(posStatus) && "1".equals(posStatus);
				popupInfo.put("POS", isConfirm);
				AppJumpUtil.setWakeUpTag(posView, isConfirm, false);
			}

			if (MarketDataCache.supportsCas(code)) {
				// A non-blank stored CAS status keeps the CAS panel in place and fills it from the
				// current push.
				if (!StringUtil.isBlank(casStatus)) {
					if (data.containsKey("424")) {
						if (TextUtils.isEmpty(QuoteHelper.getMapValue(data, "424"))) {
							casRefPrice.setText("- -");
						} else {
							casRefPrice.setText(QuoteHelper.getMapValue(data, "424"));
						}
					}
					// Either bound changing redraws the pair, using the stored value for the other
					// bound.
					if (data.containsKey("426") || data.containsKey("425")) {
						casLimitPrice.setText(AppJumpUtil.formatPairText(casUpperLimit, casLowerLimit));
					}

					if (data.containsKey("427")) {
						if (!TextUtils.isEmpty(imbalanceQuantity) && "-1.00".equals(imbalanceQuantity)) {
							setImbalanceText(casImbalInfo, casImbalAmount, "", "");
						} else {
							setImbalanceText(casImbalInfo, casImbalAmount);
						}
					}
					// For status "1" the quantity is shown. For any other status only the stored
					// direction is shown, with "- -" as the amount.
					if ("1".equals(casStatus)) {
						if (data.containsKey("428")) {
							if (!TextUtils.isEmpty(imbalanceQuantity) && "-1.00".equals(imbalanceQuantity)) {
								setImbalanceText(casImbalInfo, casImbalAmount, "", "");
							} else {
								setImbalanceText(casImbalInfo, casImbalAmount);
							}
						}
					} else {
						setImbalanceText(casImbalInfo, casImbalAmount, imbalanceDirection, "");
					}
					if (casPanel.getParent() == null) {
						topLayout.removeAllViews();
						topLayout.addView(casPanel);
					}
					updateDataAll = true;
				} else if (data.containsKey("435")) {
					if (casPanel.getParent() != null) topLayout.removeView(casPanel);
					updateDataAll = true;
				}
				boolean isConfirm = !StringUtil.isBlank(casStatus) && "1".equals(casStatus);
				popupInfo.put("CAS", isConfirm);
				AppJumpUtil.setWakeUpTag(casView, isConfirm, false, true);
				// The broker summary is updated only for CAS-supported codes.
				if (brokerPanel != null) {
					brokerPanel.onSummaryChanged(data);
				}
			}

			if (updateDataAll) {
				updatePopupWindow();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only refreshes a popup that is currently showing. The popup rebuilds its content from
	 * buildQueryMap when it is next opened.
	 */
	private void updatePopupWindow() {
		if (eventTypePopup != null && eventTypePopup.isShowing()) {
			eventTypePopup.setEventData(buildQueryMap());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (eventNoticePanel != null) {
			eventNoticePanel.onPause();
		}
		if (capitalFlowPanel != null) {
			capitalFlowPanel.dismissPopup();
		}
		if (shortSellPopup != null && shortSellPopup.isShowing()) {
			shortSellPopup.dismiss();
		}
		if (brokerPanel != null) {
			brokerPanel.dismissPopups();
		}
		if (eventTypePopup != null && eventTypePopup.isShowing()) {
			eventTypePopup.dismiss();
		}
		if (bannerAdView != null) {
			bannerAdView.destroy();
			bannerAdView = null;
		}
	}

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

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getParentFragment() instanceof QuoteContainerFragment) {
			parentQuoteFragment = (QuoteContainerFragment) getParentFragment();
		}
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		if (scrollView.getScrollY() == 0) {
			return false;
		}
		scrollView.smoothScrollTo(0, 0);
		return true;
	}

	@Override
	public void sendRequest() {
		mHandler.sendEmptyMessage(10001);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			AppJumpUtil.getOrientationEventListener().enable();
			AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_Quote");
			mHandler.sendEmptyMessage(106);
			RevampUtils.setTopPanelState(0, atTop);
		} else {
			AppJumpUtil.getOrientationEventListener().disable();
		}
	}

	/**
	 * Copies the current header view text, colours, label visibility, change style, update time
	 * and tag map into a snapshot. A new snapshot is created when null is passed.
	 */
	public QuoteInfo fillHeaderSnapshot(QuoteInfo snapshot) {
		if (snapshot == null) {
			snapshot = new QuoteInfo();
		}
		snapshot.status = markView.getText();
		snapshot.time = nominalView.getText();
		snapshot.date = changeView.getText();
		snapshot.high = changePctView.getText();
		snapshot.low = highView.getText();
		snapshot.flag = highView.getTextColor();
		snapshot.open = lowView.getText();
		snapshot.count = lowView.getTextColor();
		snapshot.close = openView.getText();
		snapshot.prevClose = closeView.getText();
		snapshot.turnover = closeLabel.getText();
		snapshot.bid = bidView.getText();
		snapshot.ask = askView.getText();
		snapshot.index = delayBidLabel.getVisibility();
		snapshot.size = delayAskLabel.getVisibility();
		snapshot.values = changeStyle;
		snapshot.remark = updateTime;
		snapshot.tags = popupInfo;
		if (smallChart != null) {
			snapshot.range = smallChart.getSnapshot();
		}
		if (newsBar != null) {
			snapshot.extras = newsBar.getNewsMap2();
		}
		return snapshot;
	}
	
}
