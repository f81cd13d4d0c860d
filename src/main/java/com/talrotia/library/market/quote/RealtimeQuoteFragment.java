/*
 * Shows the live quote page for one security. It also shows a field panel chosen by
 * QuoteTabFragment.marketType and flags from MarketDataCache, plus linked ah, adr, dtdc and
 * underlying rows, top trades, dividends, flow charts, and the pos or cas panels. sendRequest
 * copies the code and posts 10001. That branch binds the chosen panel, sets the linked-code flags
 * and dataReady, then calls refreshRelatedData, which applies the cached map from QuoteHelper and
 * on the first request starts the network loads. Responses are stored in
 * QuoteHelper.getQuoteState() and reach the views through the message codes handled in _refreshUI.
 * Streaming batches go through _refresh, QuoteMapBuilder on AppGlobals.executor, refreshMsg and
 * applyQuoteMap. Many fields keep values between partial updates, so the order in which map keys
 * are applied matters.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.aoschart.PieChatView;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.ExpandCollapseAnimation;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.APIConstants;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.adapters.TransactionsAdapter;
import app.chart5.InlineWarrantChart;
import app.marketdata.MarketDataCache;
import app.model.IntervalSeries;
import app.model.PriceMetrics;
import app.news.ListJsonParser;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Every view reference below is resolved in bindViews or in the 10001 branch. The panel-specific
 * ones, such as mthHigh, wcR6 and nav, stay null until a panel of that kind has been bound, which
 * is why resetViews and applyQuoteMap check for null or wait for dataReady.
 */
public class RealtimeQuoteFragment extends RefreshContentFragment{
	private MyListView transListView;
	private View posView;
	private LinearLayout monthHighLayout, onHandLayout, remarkLayout;
	private View etfView;
	private View stockView;
	private View warrCbbcView;
	private View inlineView;
	private View casView;
	private View inlineChartView;
	private LinearLayout underlyAssetLayout, underlyLayout, otherFieldLayout;
	private LinearLayout adrLayout, dtdcLayout, upDownLayout, upDownLayout2, bottomLayout, timeLayout, topLayout, bidLayout, askLayout, ahLayout, dividendMainLayout, dividendLayout;
	private ImageView ahImage, adrImage, dtdcImage, underlyImage, changeArrow, expandIcon, dividendArrow;
	private ImageView explainIcon;
	private TextView underlyAssetName;
	private TransTextView isRangeText, suspendText, rangeText, nominal, high, low, open, volume, bidPrice, askPrice, rtTime, timeText, recTimeHint, netFlow, inFlow, outFlow, vcmText, tipsHkex,
						  close, change, changePre, bidLabel, askLabel, highText, lowText, quoteCount, dividendNoData;
	private TransTextView turnover, tradeCount, boardLot, spread, admission, markText, mktCap, peRatio, yieldView, estPeRatio, estYield, top5Title, casLimitPrice, casImbalInfo, casImbalAmount;
	private TransTextView nbv, dps, nav, premium, mthHigh, w52Low, w52High, mthLow, dpsYield, shortSell, shortSellText, extraLabel, casRefPrice;
	private TransTextView wcR6Title, wcR6, wcL7Title, wcL7, wcR7Title, wcR7, wcR8Title, wcR8, outQty, outQty2, expiryText;
	private TransTextView ahCodeText, ahNominal, ahChange, underlyCodeText, dtdcCodeText, dtdcCurrency, dtdcNominal, dtdcChange, underlyNominal, underlyChange, holding, holdingValue, posImbalInfo, posImbalAmount;
	private TransTextView[] brokerViews, upDownViews;
	private TransTextView adrCode, adrNominal, adrChange, lastTradeDate, expiryDay, underlyName;
	private TransTextView entitle, trDays, posRefPrice, posLimitPrice, posLimitPriceBid, posLimitPriceAsk;
	private String underlyAssetText;
	private TransTextView wholeField1, wholeField2, wholeField4, wholeField3, brokerField1, brokerField2, brokerField3, brokerField4;
	private TransTextView days9Rsi, days14Rsi, day10Sma, day20Sma, day50Sma, day250Sma, reminderText;
	private TransTextView wholeVwap, brokerVwap, shortSellRatioText, ahDlMark, dtdcDlMark, posText, casText, underlyDlMark;
	private TransTextView highlightedText;
	private View ahSeparator, dtdcSeparator, extraDivider;
	private View posBidAskLayout, posLimitPriceLayout;
	private MyScrollView scrollView;
	private TransactionsAdapter transAdapter;
	/**
	 * Set only at the end of the 10001 branch, after the per-panel fields have been looked up.
	 * applyQuoteMap returns at once while this is false, so early streaming maps never reach views
	 * that are still null.
	 */
	private boolean dataReady = false;
	private PopupWindow explainPopup;
	private PopupWindow shortSellPopup;
	private PieChatView capFlowChart;
	/**
	 * -1 means the range value has not arrived yet. The highlight step in applyQuoteMap compares
	 * the two values only when both are >= 0, and resetViews puts both back to -1 for the next
	 * security.
	 */
	private double rangeValue1 = -1, rangeValue2 = -1;
	private String rangeSuffix1;
	private String rangeSuffix2;
	/**
	 * The linked-row flags are recomputed in the 10001 branch for each security and decide which
	 * related rows are visible and which keys applyQuoteMap reads. newDataFlag is set and cleared
	 * by QuoteMapBuilder.run on the executor thread.
	 */
	private boolean isInlineWarrant = false , isEtf = false, hasAh = false, hasDtdc = false,hasAdr = false, dividendExpanded, newDataFlag;
	/**
	 * sendDataMsg does no drawing itself; it fans out into message 104, REFRESH_ONHAND, listMsg,
	 * dividendMsg and hkexMsg. refreshMsg carries a map of changed keys as msg.obj.
	 */
	private final int refreshMsg = 102, sendDataMsg = 200, listMsg = 202, dividendMsg = 203, hkexMsg = 204;
	/**
	 * The pos limit strings are formatted to 3 decimals from keys 528, 527, 530 and 529. They are
	 * kept between updates, so a map that carries only one of them still shows the other three
	 * last values.
	 */
	private String casLimitHigh, casLimitLow, ahCode, underlyCode, posFlag, dtdcCode, posLimitPriceA, posLimitPriceB, posLimitPriceC, posLimitPriceD;
	/**
	 * Shared by the pos and cas panels. showImbalance reads them when no explicit side or amount
	 * is passed, so the last 427 and 428 values seen by either panel feed both.
	 */
	private String casFlag, imbalanceSide, imbalanceAmount;
	/**
	 * These hold earlier values used by later keys. lastClose is the fallback when key 34 is
	 * empty, dtdcClose and unclosePrice do the same for the linked rows, and the month and 52-week
	 * values feed the high and low colouring.
	 */
	String reminderBase, monthHighValue, monthLowValue, week52HighValue, week52LowValue, lastClose, dtdcClose, unclosePrice;
	String priceCurrency = "";
	/**
	 * Parsed from key 84, the same text shown in boardLot, and multiplied by the nominal price to
	 * fill admission. Example: 84 = "1000" and 34 = "2.5" gives 2500.0, formatted with 0 decimals.
	 */
	private long issuedShares;
	/**
	 * The largest sum of columns 2 and 3 over the top-trade rows. It is stored with the rows in
	 * the quote state and handed to the adapter with them in listMsg.
	 */
	private double maxTurnover;
	private InlineWarrantChart warrantChart;
	private QuoteSmallChartStruct smallChartStruct;
	/**
	 * hasAhData mirrors the vcm interval indicator and blocks the fallback pos display. hasCasFlag
	 * becomes true once key 525 is seen. needsRefresh is set by onCreateView and resetViews and
	 * consumed once by refreshRelatedData to replay cached data.
	 */
	private boolean dividendAvailable = false, hasAhData = false, hasCasFlag = false, needsRefresh;
	/**
	 * requestUrl is chosen in refreshRelatedData. currency comes from key 85 and prefixes the
	 * dpsYield text.
	 */
	private String requestUrl = "", currency = "", stockCode;
	/**
	 * Kept from earlier updates because key 227 rebuilds the short-sell title from all three
	 * values, whichever map they arrived in.
	 */
	private String shortSellAmount, shortSellInfo, shortSellRatio;
	/**
	 * Read from theme attributes in bindViews. dataColor is also the colour restored when a range
	 * highlight or the nominal colouring is undone.
	 */
	private int textColor, dataColor;
	// refreshes the quote count remark when the user count changes
	private Observer userCountObserver = new Observer<String>() {
		
		@Override
		public void onChanged(String t) {
			// The observer only posts a message, so the remark text is changed inside _refreshUI's
			// REFRESH_QUOTECOUNT case like every other view update here.
			mHandler.sendEmptyMessage(APIConstants.REFRESH_QUOTECOUNT);
		}
	};

/**
 * Every view change in this class goes through this switch. Each case matches a code the class
 * sends to mHandler: 101 resets, refreshMsg applies a change map, 104 shows the time remark, 109
 * shows the underlying asset, REFRESH_ONHAND the holding, 10001 builds the panel, sendDataMsg
 * replays the cache, listMsg the top trades, dividendMsg the dividends and REFRESH_QUOTECOUNT the
 * count.
 */
@Override
public void _refreshUI(Message msg) {
	switch (msg.what) { 
	case 101:
		// Clears the old security's values first, then jumps to the top so the new security starts
		// at its header.
		resetViews();
		scrollView.scrollTo(0, 0);
		break;
	case refreshMsg:
		// msg.obj is the HashMap of changed keys that QuoteMapBuilder built, holding only the
		// linked-code fields.
		applyQuoteMap((HashMap) msg.obj);
		break;
	case 104:
		// Snapshot mode shows the remark block with the real-time label and the quote count.
		// Otherwise the delayed-time line is shown instead. A map without "time" shows just the
		// label.
		HashMap map = QuoteHelper.getInstance().getDataMap();
		if (QuoteHelper.getInstance().isSnapshot()){
			remarkLayout.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.GONE);
			rtTime.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_realtime) + (map.get("time") != null ? map.get("time") : ""));
			quoteCount.setText(AppGlobals.getResString(StringRes2.com_talrotia_remark_quote_count) + AppGlobals.getCurrentPeriod());
		}else{
			remarkLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.VISIBLE);
			timeText.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_dl15) + (map.get("time") != null ? map.get("time") : ""));
		}
		break;
	case 109:
		if (isEtf){
			if (!TextUtils.isEmpty(underlyAssetText)){
				underlyAssetLayout.setVisibility(View.VISIBLE);
				underlyAssetName.setText(underlyAssetText);
			}else
				underlyAssetLayout.setVisibility(View.GONE);
		}else
			underlyAssetLayout.setVisibility(View.GONE);
		break;
	// A portfolio in msg.obj is cached in the quote state first. A message with no object reuses
	// the cached one, so a replay from sendDataMsg shows the last holding without a new request.
	case APIConstants.REFRESH_ONHAND:
		ClientPortfolioStruct clientPortfolioStruct = null;
		if (msg.obj != null){
			clientPortfolioStruct = (ClientPortfolioStruct) msg.obj;
			QuoteHelper.getQuoteState().setPortfolio(clientPortfolioStruct);
		}else
			clientPortfolioStruct = QuoteHelper.getQuoteState().getPortfolio();
		
		// Commas are removed before parsing, so "1,000" reads as 1000 and shows the row. A zero or
		// unparsable amount (default 0) leaves the row untouched here; resetViews is what hides
		// it.
		if (clientPortfolioStruct != null&&StringUtil.parseIntWithDefault(clientPortfolioStruct.getStockOnHand().replace(",", ""), 0) != 0){
			onHandLayout.setVisibility(View.VISIBLE);
			holding.setText(clientPortfolioStruct.getStockOnHand());
			updateHoldingValue();
		}
		break;
	// current is the panel attached now, or null on the first build. All linked-code flags are
	// cleared before recomputing, so rows from the previous security cannot stay visible.
	case 10001:
		View current = otherFieldLayout.getChildCount() > 0 ? otherFieldLayout.getChildAt(0) : null;
		isInlineWarrant = false;
		hasDtdc = false;
		hasAh = false;
		hasAdr = false;
		underlyCode = null;
		View dyn = null;
		// isEtf is assigned inside the condition from MarketDataCache.isFavourite(stockCode). ah
		// links are checked only when AppGlobals.isFlagO() is true, and adr only for non-ETF
		// codes.
		if (QuoteTabFragment.marketType == 0){
			if (isEtf = MarketDataCache.isFavourite(stockCode))
				dyn = etfView;
			else{
				dyn = stockView;
				if (AppGlobals.isFlagO()){
					if(hasAh = MarketDataCache.isAhStock(stockCode))
						ahCode = MarketDataCache.getCodeName(stockCode);
				}
				hasAdr = MarketDataCache.hasAdr(stockCode);
			}
			// The short-sell ratio listener is set on every pass, on whichever panel was chosen,
			// and opens tab type 5, item 1 in the parent QuoteTabFragment.
			AppGlobals.setViewSize(dyn.findViewById(ViewIds.ss_ratio_icon), 15, 15);
			dyn.findViewById(ViewIds.ss_ratio_ll).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppGlobals.logEvent("Quote", "Quote_Quote_ClickShortSell");
					QuoteTabFragment fragment = (QuoteTabFragment) getParentFragment();
					Objects.requireNonNull(fragment).selectTabForType(5, 1);
				}
			});
			// A null dtdcCode means there is no dtdc row. In this branch the dividend section is
			// always shown.
			dtdcCode = MarketDataCache.getProsticksCode(stockCode);
			hasDtdc = dtdcCode != null;
			dividendMainLayout.setVisibility(View.VISIBLE);
		}else{
			// The inline-warrant test uses AppGlobals.getStockCode() rather than the stockCode
			// field. underlyCode decides whether the underlying row and its request exist.
			if (isInlineWarrant = MarketDataCache.isWarrant(AppGlobals.getStockCode()))
				dyn = inlineView;
			else
				dyn = warrCbbcView;
			underlyCode = MarketDataCache.getTextForCode(stockCode);
			dividendMainLayout.setVisibility(View.GONE);
		}
		ahLayout.setVisibility(hasAh ? View.VISIBLE : View.GONE);
		adrLayout.setVisibility(hasAdr ? View.VISIBLE : View.GONE);
		dtdcLayout.setVisibility(hasDtdc ? View.VISIBLE : View.GONE);
		underlyAssetLayout.setVisibility(isEtf ? View.VISIBLE : View.GONE);
		underlyLayout.setVisibility(TextUtils.isEmpty(underlyCode) ? View.GONE : View.VISIBLE);
		// inlineChartView shows the InlineWarrantChart drawable set as its background in
		// bindViews.
		if (isInlineWarrant) // the chart is shown for inline warrants only
			inlineChartView.setVisibility(View.VISIBLE);
		else
			inlineChartView.setVisibility(View.GONE);
		// Field references are re-resolved only when the panel changes, because each panel layout
		// has its own copies of ids such as yield, prem or day10_sma. When the panel is unchanged,
		// the old references still point into the attached panel.
		if (current != dyn){
			if (QuoteTabFragment.marketType == 0){
				if (isEtf){
					nav = dyn.findViewById(ViewIds.nav);
					yieldView = dyn.findViewById(ViewIds.yield);
					premium = dyn.findViewById(ViewIds.prem);
					dpsYield = dyn.findViewById(ViewIds.dps_yield);
				}else{
					peRatio = dyn.findViewById(ViewIds.peratio);
					estPeRatio = dyn.findViewById(ViewIds.est_peratio);
					estYield = dyn.findViewById(ViewIds.est_yield);
					nbv = dyn.findViewById(ViewIds.nbv);
					dps = dyn.findViewById(ViewIds.dps);
					// The " #" suffix in snapshot mode matches the recTimeHint footnote shown
					// below for linked rows.
					adrCode.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_adr_close) + (QuoteHelper.snapshotMode ? " #" : ""));
				}
				yieldView = dyn.findViewById(ViewIds.yield);
				mthHigh = dyn.findViewById(ViewIds.mthhigh);
				mthLow = dyn.findViewById(ViewIds.mthlow);
				w52High = dyn.findViewById(ViewIds.w52high);
				w52Low = dyn.findViewById(ViewIds.w52low);
				shortSellText = dyn.findViewById(ViewIds.shortsell_txt);
				shortSell = dyn.findViewById(ViewIds.shortsell);
				mktCap = dyn.findViewById(ViewIds.mkt_cap);
				days14Rsi = dyn.findViewById(ViewIds.days14_rsi);
				shortSellRatioText = dyn.findViewById(ViewIds.shortsell_ratio);
				day10Sma = dyn.findViewById(ViewIds.day10_sma);
				day20Sma = dyn.findViewById(ViewIds.day20_sma);
				day50Sma = dyn.findViewById(ViewIds.day50_sma);
				day250Sma = dyn.findViewById(ViewIds.day250_sma);
				dtdcDlMark.setVisibility(QuoteHelper.snapshotMode ? View.VISIBLE : View.GONE);
			}else{
				if (isInlineWarrant){
					isRangeText = dyn.findViewById(ViewIds.isrange);
					rangeText = dyn.findViewById(ViewIds.range);
				}
				expiryText = dyn.findViewById(ViewIds.exp);
				premium = dyn.findViewById(ViewIds.prem);
				wcR6Title = dyn.findViewById(ViewIds.wc_r6_t);
				wcR6 = dyn.findViewById(ViewIds.wc_r6);
				wcL7Title = dyn.findViewById(ViewIds.wc_l7_t);
				wcL7 = dyn.findViewById(ViewIds.wc_l7);
				wcR7Title = dyn.findViewById(ViewIds.wc_r7_t);
				wcR7 = dyn.findViewById(ViewIds.wc_r7);
				wcR8Title = dyn.findViewById(ViewIds.wc_r8_t);
				wcR8 = dyn.findViewById(ViewIds.wc_r8);
				outQty = dyn.findViewById(ViewIds.outqty);
				outQty2 = dyn.findViewById(ViewIds.outqty2);
				entitle = dyn.findViewById(ViewIds.entitle);
				trDays = dyn.findViewById(ViewIds.tr_days);
				lastTradeDate = dyn.findViewById(ViewIds.last_tr);
				expiryDay = dyn.findViewById(ViewIds.expriy_day);
				days9Rsi = dyn.findViewById(ViewIds.days9_rsi);
				day10Sma = dyn.findViewById(ViewIds.day10_sma);
				day20Sma = dyn.findViewById(ViewIds.day20_sma);
				day50Sma = dyn.findViewById(ViewIds.day50_sma);
				underlyDlMark.setVisibility(QuoteHelper.snapshotMode ? View.VISIBLE : View.GONE);
			}			
			// Swaps in the chosen panel.
			otherFieldLayout.removeAllViews();
			otherFieldLayout.addView(dyn);
			// On the very first build with the collapsed setting (hasLoaded false), the panel is
			// hidden and the expand icon is turned 180 degrees at once, so the icon matches the
			// collapsed state before any click.
			if (!QuoteHelper.hasLoaded && current == null){
				otherFieldLayout.setVisibility(View.GONE);
				ViewCompat.animate(expandIcon).rotationBy(180).setDuration(0).start();
			}
		}
		// In snapshot mode linked rows get a "#" footnote. Each separator shows only when its row
		// has another visible row after it. Example: hasAh with hasAdr shows ahSeparator; hasAh
		// alone shows none.
		if (QuoteHelper.snapshotMode && (hasAdr || hasAh || hasDtdc || !TextUtils.isEmpty(underlyCode))){
			recTimeHint.setVisibility(View.VISIBLE);
			top5Title.setText(AppGlobals.getResString(StringRes2.com_talrotia_top5_trans) + " #");
			extraDivider.setVisibility(View.VISIBLE);
			ahSeparator.setVisibility(hasAh && (hasDtdc || hasAdr || !TextUtils.isEmpty(underlyCode)) ? View.VISIBLE : View.GONE);
			dtdcSeparator.setVisibility(hasDtdc && (hasAdr || !TextUtils.isEmpty(underlyCode)) ? View.VISIBLE : View.GONE);
		}else{
			recTimeHint.setVisibility(View.GONE);
			extraDivider.setVisibility(View.GONE);
			ahSeparator.setVisibility(View.GONE);
			dtdcSeparator.setVisibility(View.GONE);
		}
		// Warrant and CBBC panels share the wcR6 to wcR8 slots, so their titles are set by
		// marketType. The inline-warrant panel keeps the titles from its own layout.
		if (QuoteTabFragment.marketType == 1){
			if (!isInlineWarrant){
				wcR6Title.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_exercseprice));
				wcL7Title.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_money));
				wcR7Title.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_delta));
				wcR8Title.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_egear));
			}
		}else if (QuoteTabFragment.marketType == 2){
			wcR6Title.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_callprice));
			wcL7Title.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_tocallprice));
			wcR7Title.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_tocallprice2));
			wcR8Title.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_gear));
		}
		// dataReady must be set before refreshRelatedData, because that method starts with
		// applyQuoteMap, which would otherwise return without drawing.
		dataReady = true;
		refreshRelatedData();
		break;
	case sendDataMsg:
		// Replays cached state into the views without a network call: the time remark, the
		// holding, the top trades and the dividends.
		mHandler.sendMessage(Message.obtain(mHandler, 104));
		mHandler.sendEmptyMessage(APIConstants.REFRESH_ONHAND);
		mHandler.sendEmptyMessage(listMsg);
		mHandler.sendEmptyMessage(dividendMsg);
		mHandler.sendEmptyMessage(hkexMsg);
		if (isInlineWarrant) // redraw the inline warrant chart
			inlineChartView.invalidate();
		break;
	case listMsg:
		// Loading is hidden here because the top-trade list is the last part of the first load. A
		// pull-to-refresh started in bindViews is closed here as well.
		setLoadingVisibility(false);
		if (isRefreshing) {
			isRefreshing = false;
			swipe.refreshFinish(0);
		}
		final List list = QuoteHelper.getQuoteState().getRows();
		if (list != null)
			transAdapter.setData(list, QuoteHelper.getQuoteState().getSum());
		break;
	case dividendMsg:
		// An empty or missing list shows the no-data text and sets dividendAvailable false, which
		// makes the dividend section ignore clicks.
		ArrayList rs = QuoteHelper.getQuoteState().getItems();
		if (rs == null || rs.size() == 0){
			dividendAvailable = false;
			dividendNoData.setVisibility(View.VISIBLE);
			dividendArrow.setVisibility(View.GONE);
			dividendLayout.setVisibility(View.GONE);
		}else{
			dividendAvailable = true;
			dividendNoData.setVisibility(View.GONE);
			dividendLayout.setVisibility(View.VISIBLE);
			dividendArrow.setVisibility(View.VISIBLE);
			// Builds the dividend rows inside dividendLayout from the stored items.
			QuoteHelper.fillDividendRows(dividendLayout, rs);
		}
		break;
	case APIConstants.REFRESH_QUOTECOUNT:
		quoteCount.setText(AppGlobals.getResString(StringRes2.com_talrotia_remark_quote_count) + AppGlobals.getCurrentPeriod());
		break;
	}
}
/**
 * The URL is the resource prefix plus stockCode and the current language. The parsed result must
 * have at least 3 elements; element 2 is the dividend list. A shorter result leaves the earlier
 * items and posts nothing.
 */
private void requestDividend() {
	String url = AppGlobals.getResString(StringRes2.com_talrotia_dividend_personal) + stockCode + "&lang=" + SettingHelper.getLang();
	RequestCommand.send4StringData(new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			ArrayList list = new ListJsonParser().parseLocalizedResult(response);
			if (list.size() >= 3 ) {
				QuoteHelper.getQuoteState().setItems((ArrayList) list.get(2));
				mHandler.sendEmptyMessage(dividendMsg);
			}
		}
	}, new AppGlobals.RefreshErrorListener(), url, null);
  }
/**
 * Asks for at most 5 delayed rows. Each response line is split on commas into one String[] row,
 * and the rows are stored in the quote state before listMsg is posted.
 */
private void requestTopTrans() {
	String url = AppGlobals.getResString(StringRes2.com_talrotia_dual_trans) + stockCode + AppGlobals.getAuthQuery()+"&limit=5&isDelay=y";
	RequestCommand.send4StringData(new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			List list = new ArrayList();
			if (response != null && response.length() > 0) {
				// maxTurnover is reset only when there is a response. An empty one stores an empty
				// list with the previous maxTurnover.
				maxTurnover = 0;
				String[] strValue = response.split("\\n");
				if (strValue != null && strValue.length > 0) {
					for (int i = 0; i < strValue.length; i++) {
						String[] subValue = strValue[i].toString().split("\\,");
						try {
							// A row needs at least 4 columns to count toward maxTurnover, but
							// shorter rows are still added. Example: "a,b,100,250" gives 350,
							// which becomes the max if larger.
							if (subValue.length > 3 && StringUtil.parseDoubleSafe(subValue[2]) + StringUtil.parseDoubleSafe(subValue[3]) > maxTurnover) {
								maxTurnover = StringUtil.parseDoubleSafe(subValue[2]) + StringUtil.parseDoubleSafe(subValue[3]);
							}
							list.add(subValue);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			QuoteHelper.getQuoteState().setRows(list, maxTurnover);
			mHandler.sendEmptyMessage(listMsg);
		}
	}, new AppGlobals.RefreshErrorListener(), url, null);
  }

/**
 * Resolves the main layout's views, the related-rows stub and the pos and cas panel fields, reads
 * themed colours and sets click handlers. It must run after onCreateView has inflated casView and
 * posView, because it looks views up inside them.
 */
private void bindViews(View inflate) {
	// The attribute order fixes the indexes read below: 0 text colour, 1 data colour, 2 bid
	// background, 3 ask background.
	TypedArray arr = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data, AttrRes.com_talrotia_quote_buy_btn,AttrRes.com_talrotia_quote_sell_btn});
	textColor = arr.getColor(0, Color.BLACK);
	dataColor = arr.getColor(1, Color.BLACK);
	Drawable drawable = arr.getDrawable(2);
	Drawable drawable2 = arr.getDrawable(3);
	arr.recycle();
	code108 = new String[]{"4","9","19","40","92"};
	scrollView = inflate.findViewById(ViewIds.scrollView);
	swipe = inflate.findViewById(ViewIds.refresh_layout);
	// A pull sets isRefreshing and refreshes the current fragment. The listMsg case clears the
	// flag and finishes the spinner when the trade rows arrive.
	swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			isRefreshing = true;
			AppGlobals.currentFragment.refresh();
		}
	});
	scrollView.setSwipe(swipe);
	suspendText = inflate.findViewById(ViewIds.suspend);
	vcmText = inflate.findViewById(ViewIds.vcm);
	posText = inflate.findViewById(ViewIds.pos);
	casText = inflate.findViewById(ViewIds.cas);
	reminderText = inflate.findViewById(ViewIds.reminder);
	markText = inflate.findViewById(ViewIds.mark_t);
	monthHighLayout = inflate.findViewById(ViewIds.month_high);
	nominal = inflate.findViewById(ViewIds.nominal);
	change = inflate.findViewById(ViewIds.change);
	changePre = inflate.findViewById(ViewIds.changepre);
	changeArrow = inflate.findViewById(ViewIds.arrow);
	high = inflate.findViewById(ViewIds.high);
	low = inflate.findViewById(ViewIds.low);
	open = inflate.findViewById(ViewIds.open);
	close = inflate.findViewById(ViewIds.close);
	bidPrice = inflate.findViewById(ViewIds.bid);
	askPrice = inflate.findViewById(ViewIds.ask);
	bidLabel = inflate.findViewById(ViewIds.bid_text);
	askLabel = inflate.findViewById(ViewIds.ask_text);
	highText = inflate.findViewById(ViewIds.high_text);
	lowText = inflate.findViewById(ViewIds.low_text);
	remarkLayout = inflate.findViewById(ViewIds.rt_remark_ll);
	rtTime = inflate.findViewById(ViewIds.rttime);
	quoteCount = inflate.findViewById(ViewIds.quotecount);
	// The quote-count remark is hidden when the current period is "0". Otherwise the count is
	// shown at once.
	if ("0".equals(AppGlobals.getCurrentPeriod()))
		remarkLayout.setVisibility(View.GONE);
	else{
		remarkLayout.setVisibility(View.VISIBLE);
		quoteCount.setText(AppGlobals.getResString(StringRes2.com_talrotia_remark_quote_count) + AppGlobals.getCurrentPeriod());
	}
	
	onHandLayout = inflate.findViewById(ViewIds.onHand_ll);
	holding = inflate.findViewById(ViewIds.holding);
	holdingValue = inflate.findViewById(ViewIds.holding_value);

	turnover = inflate.findViewById(ViewIds.turnover);
	volume = inflate.findViewById(ViewIds.volume);
	tradeCount = inflate.findViewById(ViewIds.noofTr);
	boardLot = inflate.findViewById(ViewIds.boardlot);
	spread = inflate.findViewById(ViewIds.spread);
	admission = inflate.findViewById(ViewIds.admission);

	otherFieldLayout = inflate.findViewById(ViewIds.other_field);

	expandIcon = inflate.findViewById(ViewIds.expand);
	AppGlobals.setViewSize(expandIcon, 26, 16);
	// The padding scales with density and the app scale factor. Example: density 2.0 and scale 1.0
	// give 6 px on each side.
	int p = (int)(3 * AppGlobals.density * AppGlobals.getScaleFactor());
	expandIcon.setPadding(p, p, p, p);
	inflate.findViewById(ViewIds.expand_ll).setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			AppGlobals.logEvent("Quote", "Quote_Quote_ClickHideExpand");
			// Passes 1 when hasLoaded is true, else 0. animateDividendPanel flips hasLoaded only
			// when the animation ends, so the next click passes the other value.
			animateDividendPanel(QuoteHelper.hasLoaded ? 1 : 0);
		}
	});

	bottomLayout = inflate.findViewById(ViewIds.bottom_ll);
	// The stub is inflated once here. All linked-row views come from the inflated result, not from
	// the main layout.
	View related = ((ViewStub) inflate.findViewById(ViewIds.related_stub)).inflate();
	
	extraDivider = related.findViewById(ViewIds.extra_divider);
	ahSeparator = related.findViewById(ViewIds.ah_separator);
	dtdcSeparator = related.findViewById(ViewIds.dtdc_separator);
	ahLayout = related.findViewById(ViewIds.ah_ll);
	dtdcLayout = related.findViewById(ViewIds.dtdc_ll);
	adrLayout = related.findViewById(ViewIds.adr_ll);
	underlyLayout = related.findViewById(ViewIds.underly_ll);
	underlyAssetLayout = related.findViewById(ViewIds.underly_asset_ll);
	underlyAssetName = related.findViewById(ViewIds.underly_asset_name);
	ahCodeText = related.findViewById(ViewIds.ah_code);
	ahCodeText.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The "A." prefix is removed and the code is reopened with an "SH." or "SZ." prefix by
			// stock type, each gated by its LoginState check. Example: "A.123456" with type 1
			// opens "SH.123456". Other types do nothing.
			String tempCode = ahCode.replace("A.", "");
			int type = AppGlobals.getStockType(tempCode);
			if (type == 1 && !LoginState.isGroupZero())
				AppGlobals.currentFragment.onCodeSelected("SH." + tempCode);
			if (type == 2 && !LoginState.isTradeZero())
				AppGlobals.currentFragment.onCodeSelected("SZ." + tempCode);
		}
	});
	ahDlMark = related.findViewById(ViewIds.ah_dl_mark);
	ahNominal = related.findViewById(ViewIds.ah_nominal);
	ahImage = related.findViewById(ViewIds.ah_img);
	ahChange = related.findViewById(ViewIds.ah_chg);
	adrCode = related.findViewById(ViewIds.adr_code);
	adrNominal = related.findViewById(ViewIds.adr_nominal);
	adrImage = related.findViewById(ViewIds.adr_img);
	adrChange = related.findViewById(ViewIds.adr_chg);
	dtdcCodeText = related.findViewById(ViewIds.dtdc_code);
	dtdcCodeText.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AppGlobals.currentFragment.onCodeSelected(dtdcCode);
		}
	});
	dtdcCurrency = related.findViewById(ViewIds.dtdc_currency);
	dtdcDlMark = related.findViewById(ViewIds.dtdc_dl_mark);
	dtdcNominal = related.findViewById(ViewIds.dtdc_nominal);
	dtdcImage = related.findViewById(ViewIds.dtdc_img);
	dtdcChange = related.findViewById(ViewIds.dtdc_chg);
	underlyCodeText = related.findViewById(ViewIds.underly_code);
	related.findViewById(ViewIds.underly_click).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only an all-digit underlying code can be opened. Codes with letters or a dot are
			// shown but not clickable.
			if (!TextUtils.isEmpty(underlyCode) && underlyCode.matches("[0-9]+")){
				AppGlobals.logEvent("Quote", "Quote_Quote_ClickUnderlying");
				AppGlobals.currentFragment.onCodeSelected(underlyCode);
			}
		}
	});
	underlyName = related.findViewById(ViewIds.underly_name);
	underlyDlMark = related.findViewById(ViewIds.underly_dl_mark);
	underlyNominal = related.findViewById(ViewIds.underly_nominal);
	underlyChange = related.findViewById(ViewIds.underly_chg);
	underlyImage = related.findViewById(ViewIds.underly_img);

	AppGlobals.setViewSize(inflate.findViewById(ViewIds.trans_analyis_arrow), ViewGroup.LayoutParams.WRAP_CONTENT, 18);
	inflate.findViewById(ViewIds.trans_analyis_ll).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AppGlobals.logEvent("Quote", "Quote_Quote_ClickCapFlow");
			QuoteTabFragment fragment = (QuoteTabFragment) getParentFragment();
			Objects.requireNonNull(fragment).selectTabForType(2, 0);
		}
	});
	inflate.findViewById(ViewIds.top5_ll).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AppGlobals.logEvent("Quote", "Quote_Quote_ClickTurnover");
			QuoteTabFragment fragment = (QuoteTabFragment) getParentFragment();
			Objects.requireNonNull(fragment).selectTabForType(2, 2);
		}
	});
	AppGlobals.setViewSize(inflate.findViewById(ViewIds.turnover_icon), 15, 15);
	inflate.findViewById(ViewIds.turnover_ll).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AppGlobals.logEvent("Quote", "Quote_Quote_ClickTransChart");
			QuoteTabFragment fragment = (QuoteTabFragment) getParentFragment();
			Objects.requireNonNull(fragment).selectTabForType(2, 3);
		}
	});
	upDownLayout = inflate.findViewById(ViewIds.updown_ly);
	upDownLayout2 = inflate.findViewById(ViewIds.updown_ly1);
	wholeField1 = inflate.findViewById(ViewIds.whole1);
	wholeField2 = inflate.findViewById(ViewIds.whole2);
	wholeField4 = inflate.findViewById(ViewIds.whole4);
	wholeField3 = inflate.findViewById(ViewIds.whole3);
	upDownViews = new TransTextView[] { wholeField1, wholeField2, wholeField3, wholeField4 };
	wholeVwap = inflate.findViewById(ViewIds.whole_vwap);
	brokerVwap = inflate.findViewById(ViewIds.brock_vwap);
	brokerField1 = inflate.findViewById(ViewIds.brock1);
	brokerField2 = inflate.findViewById(ViewIds.brock2);
	brokerField4 = inflate.findViewById(ViewIds.brock4);
	brokerField3 = inflate.findViewById(ViewIds.brock3);
	brokerViews = new TransTextView[] { brokerField1, brokerField2, brokerField3, brokerField4 };
	bidLayout = inflate.findViewById(ViewIds.bid_ll);
	askLayout = inflate.findViewById(ViewIds.ask_ll);

	// The theme drawables read at indexes 2 and 3 become the bid and ask backgrounds.
	AppGlobals.setBackgroundSafe(bidLayout, drawable);
	AppGlobals.setBackgroundSafe(askLayout, drawable2);

	bidLabel.setTextColor(dataColor);
	askLabel.setTextColor(dataColor);
	bidPrice.setTextColor(dataColor);
	askPrice.setTextColor(dataColor);

	topLayout = inflate.findViewById(ViewIds.top_ll);
	// casView and posView are separate layouts that applyQuoteMap later attaches to topLayout.
	// Their fields are bound here once, whether or not they are attached.
	casRefPrice = casView.findViewById(ViewIds.cas_ref_price);
	casLimitPrice = casView.findViewById(ViewIds.cas_limit_price);
	casImbalInfo = casView.findViewById(ViewIds.cas_imbal_info);
	casImbalAmount = casView.findViewById(ViewIds.cas_imbal_amount);

	posRefPrice = posView.findViewById(ViewIds.pos_ref_price);
	posLimitPrice = posView.findViewById(ViewIds.pos_limit_price);
	posImbalInfo = posView.findViewById(ViewIds.pos_imbal_info);
	posImbalAmount = posView.findViewById(ViewIds.pos_imbal_amount);
	posLimitPriceBid = posView.findViewById(ViewIds.pos_limit_price_bid);
	posLimitPriceAsk = posView.findViewById(ViewIds.pos_limit_price_ask);
	posLimitPriceLayout = posView.findViewById(ViewIds.pos_limit_price_layout);
	posBidAskLayout = posView.findViewById(ViewIds.pos_limit_price_bid_ask_layout);
	bidLayout.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A trade order opens only while this fragment's code still equals QuoteHelper's
			// current code, so a price left over from another security is not sent. The price is
			// parsed from the text on screen.
			if (stockCode.equals(QuoteHelper.getInstance().getCode()))
				AppGlobals.openTradeOrder(1, "B", stockCode, StringUtil.parseDoubleSafe(bidPrice.getText()));
		}
	});
	askLayout.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (stockCode.equals(QuoteHelper.getInstance().getCode()))
				AppGlobals.openTradeOrder(1, "S", stockCode, StringUtil.parseDoubleSafe(askPrice.getText()));
		}
	});

	timeLayout = inflate.findViewById(ViewIds.time_ll);
	timeText = inflate.findViewById(ViewIds.time);
	timeLayout.setVisibility(View.GONE);

	recTimeHint = inflate.findViewById(ViewIds.rec_time_hint);
	String tempTime = AppGlobals.getResString(StringRes2.com_talrotia_tip_dl15);
	// Reuses the delayed-time string without its final character, prefixed by "# ", as the
	// footnote for rows marked with "#".
	recTimeHint.setText("# " + tempTime.substring(0, tempTime.length() - 1));

	tipsHkex = inflate.findViewById(ViewIds.tips_hkex);
	tipsHkex.setVisibility(View.VISIBLE);
	// The default tip text is replaced only when AppGlobals.isFlagO() is false.
	if (!AppGlobals.isFlagO())
		tipsHkex.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_support));

	dividendArrow = inflate.findViewById(ViewIds.dividend_arrow);
	AppGlobals.setViewSize(dividendArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
	dividendMainLayout = inflate.findViewById(ViewIds.dividend_main_ll);
	dividendMainLayout.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the calendar only when dividend rows exist. The current fragment is cast to
			// QuoteMainFragment2, and the code is passed through its calendarFragment.
			if (dividendAvailable){
				AppGlobals.logEvent("Quote", "Quote_Quote_ClickDividend");
				QuoteMainFragment2 quoteMainFragment = (QuoteMainFragment2)AppGlobals.currentFragment;
				quoteMainFragment.calendarFragment.stockCode = stockCode;
				quoteMainFragment.showCalendarFragment();
			}
		}
	});
	dividendNoData = inflate.findViewById(ViewIds.dividend_nodata);
	dividendLayout = inflate.findViewById(ViewIds.dividend_ll);

	netFlow = inflate.findViewById(ViewIds.net_flow);
	inFlow = inflate.findViewById(ViewIds.in_flow);
	outFlow = inflate.findViewById(ViewIds.out_flow);

	capFlowChart = inflate.findViewById(ViewIds.pieChart);
	capFlowChart.setTextSize(14);
	capFlowChart.setCenterText2("--");
	capFlowChart.setCenterText(AppGlobals.getResString(StringRes2.com_talrotia_quote_trans_capflow));
	capFlowChart.setDefaultCenterText2("--");
	// The pie is half the screen wide minus a 20 px margin, and half the screen high. Example: a
	// 1080 px screen gives 530 x 540.
	AppGlobals.setViewSize(capFlowChart, (AuxiliaryUtil.getScreenWidth()-20)/2,AuxiliaryUtil.getScreenWidth()/2);
	top5Title = inflate.findViewById(ViewIds.top5_title);
	transListView = inflate.findViewById(ViewIds.trans_listview);
	explainIcon = inflate.findViewById(ViewIds.explain);
	transAdapter = new TransactionsAdapter();
	transListView.setAdapter(transAdapter);
	transListView.setFocusable(false);

	explainIcon.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The toggle returns the popup it shows or hides. The reference is kept so
			// onDestroyView can dismiss it.
			explainPopup = QuoteHelper.toggleLevyPopup(getView(), explainPopup);
		}
	});
	
		// The cached small chart is reused only when the tab's code and snapshot mode match the
		// cached quote. Otherwise a new chart is built with "I5", HK and false, and the previous
		// close is given to it later from key 49.
		if (QuoteTabFragment.stockCode.equals(QuoteHelper.getInstance().getCode()) && QuoteHelper.snapshotMode == QuoteHelper.getInstance().isSnapshot()){
			smallChartStruct = QuoteHelper.getQuoteState().getSmallChart();
			if (smallChartStruct != null)
				smallChartStruct.setChartView((LayerChartView) inflate.findViewById(ViewIds.layer_chart));
		}else
			smallChartStruct = new QuoteSmallChartStruct((LayerChartView) inflate.findViewById(ViewIds.layer_chart),"I5",QuoteSmallChartStruct.SmallChartType.HK,false);
	
	inlineChartView = related.findViewById(ViewIds.warrant_inline_chart);
	AppGlobals.setViewSize(inlineChartView, 0, InlineWarrantChart.DEFAULT_HEIGHT);
	// Same reuse rule for the inline warrant chart; a reused instance reloads its styles.
	// Whichever instance is chosen becomes the background drawable, so invalidating
	// inlineChartView redraws it.
	if (QuoteTabFragment.stockCode.equals(QuoteHelper.getInstance().getCode()) && QuoteHelper.snapshotMode == QuoteHelper.getInstance().isSnapshot()){
		warrantChart = QuoteHelper.getQuoteState().getInlineChart();
		warrantChart.loadStyles();
	}else
		warrantChart = new InlineWarrantChart();
	AppGlobals.setBackgroundSafe(inlineChartView, warrantChart);
}

/**
 * Returns every view and cached value to empty before another security is shown. The null checks
 * are needed because panel-specific views are unbound until a panel of that type is first built.
 */
private void resetViews(){
	needsRefresh = true;
	reminderBase = "";
	// Fallback and suffix strings are blanked so the new security cannot show the old close or
	// range suffix.
	unclosePrice = dtdcClose = lastClose = rangeSuffix2 = rangeSuffix1 = "";

	rangeValue2 = rangeValue1 = -1;
	dividendAvailable = false;
	View[] visibilityViews = new View[]{changeArrow, underlyImage, ahImage, dtdcImage, adrImage, 
			suspendText, vcmText, posText, casText, reminderText, 
			monthHighLayout, timeLayout, recTimeHint, underlyLayout, onHandLayout, remarkLayout};
	for (View v : visibilityViews){
		if (v != null)
			v.setVisibility(View.GONE);
	}
	if (warrantChart != null)
		warrantChart.reset();
	TransTextView[] resetEmpty = new TransTextView[]{suspendText, reminderText, nominal, change, changePre, high, low, 
			open, close, bidPrice, askPrice, rtTime, quoteCount, holding, holdingValue, 
			turnover, volume, tradeCount, boardLot, spread, admission, 
			markText, peRatio, yieldView, estPeRatio, estYield, 
			nbv, dps,dpsYield, nav, premium, 
			mthHigh, mthLow, w52High, w52Low, mktCap, 
			shortSell, extraLabel, lastTradeDate, expiryText, wcR6, 
			wcL7, wcR7, wcR8, outQty, outQty2, 
			entitle, trDays, ahCodeText, dtdcCodeText, ahNominal, 
			dtdcNominal, adrNominal, ahChange, dtdcChange, adrChange,
			dtdcCurrency, timeText, wholeVwap, netFlow, inFlow,outFlow, brokerVwap, day10Sma, day20Sma,
			day50Sma, days14Rsi, shortSellRatioText, isRangeText, rangeText, day250Sma, expiryDay, days9Rsi, shortSellText,
			underlyName, casRefPrice, casLimitPrice, casImbalInfo, casImbalAmount};
	for (TransTextView tv : resetEmpty){
		if (tv != null)
			tv.setText("");
	}
	// Key 40 recolours nominal by the sign of the change, so the neutral colour is restored here.
	nominal.setTextColor(dataColor);
	
	// These layouts hold views added at run time: the month-high marks, the pos or cas panel in
	// topLayout, and the interval rows.
	ViewGroup[] resetLayouts = new ViewGroup[]{monthHighLayout, topLayout, bottomLayout};
	for (ViewGroup layout : resetLayouts){
		if (layout != null)
			layout.removeAllViews();
	}
	// Undoes the red range highlight and forgets which view had it, so the next comparison starts
	// fresh.
	if (highlightedText != null){
		highlightedText.setTextColor(dataColor);
		highlightedText = null;
	}
	casFlag = null;
	posFlag = null;
	hasCasFlag = false;
	hasAhData = false;
	AppGlobals.setTextWithColor(highText, StringRes2.com_talrotia_fid_high_short, textColor);
	AppGlobals.setTextWithColor(lowText, StringRes2.com_talrotia_fid_low_short, textColor);
	// An empty list and null metrics clear the trade list, both range-bar groups and the pie.
	transAdapter.setData(new ArrayList<>(), 0);
	QuoteHelper.setupRangeBars(upDownViews, null, upDownLayout);
	QuoteHelper.setupRangeBars(brokerViews, null, upDownLayout2);
	// Clearing the flows means a later map with only 88 or only 400 cannot be combined with the
	// old security's other flow.
	subFlow = null;
	mainFlow = null;
	QuoteHelper.setupBlockPie(capFlowChart, null, null, 0d);
}
/**
 * Uses AppGlobals.getStockCode(). Response rows 2 and 3 are CSV lists of keys and values. Rows of
 * different length abandon the parse. Empty values are skipped, so pickLocalizedText gets null for
 * them. Message 109 then shows the text.
 */
private void requestUnderlyingAsset() {
	String url = AppGlobals.getResString(StringRes2.com_talrotia_quote_underlying_asset_url) + AppGlobals.getStockCode();
	RequestCommand.requestWithData(new Response.Listener<List<String>>() {
		@Override
		public void onResponse(List<String> listStr) {
			if (listStr != null && listStr.size() > 3) {
				try {
					String[] items = StringUtil.splitCsv(listStr.get(2));
					String[] parts = StringUtil.splitCsv(listStr.get(3));
					Map quoteItems = new HashMap();
					if (items.length != parts.length) {
						return;
					}
					for (int i = 0; i < parts.length; i++) {
						if (!TextUtils.isEmpty(parts[i]))
							quoteItems.put(items[i], parts[i]);
					}
					underlyAssetText = AppGlobals.pickLocalizedText(quoteItems.get("245"), quoteItems.get("246"), quoteItems.get("247"));
					mHandler.sendEmptyMessage(109);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}, new AppGlobals.RefreshErrorListener(), url, null);
}

/**
 * Writes each key in the map to its view, and leaves views whose keys are absent unchanged, so
 * both the full cached map and small streaming maps pass through here. Order matters: 84 and 49
 * before 34, 85 before 436, 210 before 209 and 44, 78, 420 and 419 before 227, and 9 to 12 before
 * the 41 and 42 colouring. Any exception stops the rest of that map.
 */
private void applyQuoteMap(HashMap requestNewData){
	try{
		if (!dataReady)
			return;
		if (requestNewData.size() == 0)
			return;
		if (requestNewData.containsKey("217"))
			reminderBase = QuoteHelper.getMapValue(requestNewData, "217");
		// setTextTag reports whether the reminder is shown. Only then is it clickable, and the
		// click opens tab type 5, item 0. Otherwise the old listener is removed.
		if (requestNewData.containsKey("223"))
			if (AppGlobals.setTextTag(true, QuoteHelper.resolveIpoDate(QuoteHelper.getMapValue(requestNewData, "223"), reminderBase), reminderText, false))
				reminderText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppGlobals.logEvent("Quote", "Quote_Quote_ClickReminder");
						QuoteTabFragment fragment = (QuoteTabFragment) getParentFragment();
						Objects.requireNonNull(fragment).selectTabForType(5, 0);
					}
				});
			else
				reminderText.setOnClickListener(null);
		if (requestNewData.containsKey("286"))
			AppGlobals.setSuspendTag(QuoteHelper.getMapValue(requestNewData, "286"), suspendText);
		if (requestNewData.containsKey("85")) {
			currency = QuoteHelper.getMapValue(requestNewData, "85");
			markText.setText(currency);
		}
		if (requestNewData.containsKey("84")) {
			issuedShares = StringUtil.parseLongSafe(QuoteHelper.getMapValue(requestNewData, "84"));
			boardLot.setText(QuoteHelper.getMapValue(requestNewData, "84"));
		}
		if (requestNewData.containsKey("49")) {
			lastClose = QuoteHelper.getMapValue(requestNewData, "49");
			close.setText(lastClose);
			if (smallChartStruct != null)
				smallChartStruct.setPrevClose(QuoteHelper.getMapValue(requestNewData, "49"));
		}
		if (requestNewData.containsKey("34")) {
			String rawNominal = QuoteHelper.getMapValue(requestNewData, "34");
			// An empty key 34 shows lastClose instead, so this relies on key 49 being applied
			// earlier in the same call or a previous one.
			String nominalText = QuoteHelper.defaultIfEmpty(rawNominal, lastClose);
			nominal.setText(nominalText);
			updateHoldingValue();
			if (!TextUtils.isEmpty(rawNominal)) {
				try {
					// admission is updated only from a real price. When the lastClose fallback is
					// shown, the old admission text stays.
					double priceValue = Double.valueOf(rawNominal);
					admission.setText(StringUtil.formatFixed(Double.valueOf(issuedShares * priceValue), 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (requestNewData.containsKey("40")) {
			String diffText = QuoteHelper.getMapValue(requestNewData, "40");
			change.setText(diffText);
			// The style array holds the colour at index 0, the arrow drawable at 1 and the arrow
			// visibility at 2. The same layout is used for every linked row below.
			Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, diffText);
			nominal.setTextColor((Integer) style[0]);
			change.setTextColor((Integer) style[0]);
			changePre.setTextColor((Integer) style[0]);
			AppGlobals.setViewSize(changeArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
			changeArrow.setImageDrawable((Drawable) style[1]);
			changeArrow.setVisibility((Integer) style[2]);
		}
		if (requestNewData.containsKey("36"))
			changePre.setText(QuoteHelper.getMapValue(requestNewData, "36"));
		if (requestNewData.containsKey("54"))
			open.setText(QuoteHelper.getMapValue(requestNewData, "54"));
		if (requestNewData.containsKey("53"))
			bidPrice.setText(QuoteHelper.getMapValue(requestNewData, "53"));
		if (requestNewData.containsKey("52"))
			askPrice.setText(QuoteHelper.getMapValue(requestNewData, "52"));
		if (requestNewData.containsKey("37"))
			turnover.setText(QuoteHelper.getMapValue(requestNewData, "37"));
		if (requestNewData.containsKey("38"))
			volume.setText(QuoteHelper.getMapValue(requestNewData, "38"));
		if (requestNewData.containsKey("39"))
			tradeCount.setText(QuoteHelper.getMapValue(requestNewData, "39"));
		if (requestNewData.containsKey("86"))
			spread.setText(QuoteHelper.getMapValue(requestNewData, "86"));

		if (QuoteTabFragment.marketType == 0){ //non-warrant
			// Assigning inside setText stores each value for the high and low colouring at the end
			// of this method.
			if (requestNewData.containsKey("9"))
				mthHigh.setText(monthHighValue = QuoteHelper.getMapValue(requestNewData, "9"));
			if (requestNewData.containsKey("10"))
				mthLow.setText(monthLowValue = QuoteHelper.getMapValue(requestNewData, "10"));
			if (requestNewData.containsKey("11"))
				w52High.setText(week52HighValue = QuoteHelper.getMapValue(requestNewData, "11"));
			if (requestNewData.containsKey("12"))
				w52Low.setText(week52LowValue = QuoteHelper.getMapValue(requestNewData, "12"));
			// An empty amount clears the text. Otherwise it is parsed as a long and shown in unit
			// form with 2 decimals.
			if (requestNewData.containsKey("78"))
				shortSell.setText(TextUtils.isEmpty(shortSellAmount = QuoteHelper.getMapValue(requestNewData, "78")) ? "" : StringUtil.formatEnUnits(Long.valueOf(StringUtil.parseLongSafe(shortSellAmount)), 2));
			if (requestNewData.containsKey("420"))
				shortSellInfo = QuoteHelper.getMapValue(requestNewData, "420");
			if (requestNewData.containsKey("419"))
				shortSellRatioText.setText(TextUtils.isEmpty(shortSellRatio = QuoteHelper.getMapValue(requestNewData, "419")) ? "" : StringUtil.formatFixed(shortSellRatio, 2) + "%");
			if (requestNewData.containsKey("227")){
				// Key 227 rebuilds the whole short-sell title from the stored amount, info and
				// ratio. When highlighting applies, the title uses the highlight string and
				// becomes a popup toggle; otherwise the listener is removed.
				boolean putHighTextT = QuoteHelper.highlightActiveVolume(shortSellText, shortSellAmount, shortSellInfo, shortSellRatio);
				String requestNewDatas = QuoteHelper.formatTimeSuffix(QuoteHelper.getMapValue(requestNewData, "227"));
				if (putHighTextT)
					requestNewDatas = AppGlobals.getResString(StringRes2.com_talrotia_high_shortsell) + requestNewDatas;
				else
					requestNewDatas = AppGlobals.getResString(StringRes2.com_talrotia_fid_shortsell) + requestNewDatas;
				if (putHighTextT)
					shortSellText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							shortSellPopup = QuoteHelper.toggleShortSellPopup(getView(), shortSellPopup);
						}
					});
				else
					shortSellText.setOnClickListener(null);
				shortSellText.setText(requestNewDatas);
			}
			if (requestNewData.containsKey("18"))
				mktCap.setText(QuoteHelper.getMapValue(requestNewData, "18"));
			if (requestNewData.containsKey("55"))
				yieldView.setText(QuoteHelper.getMapValue(requestNewData, "55"));
			if (requestNewData.containsKey("418"))
				days14Rsi.setText(QuoteHelper.getMapValue(requestNewData, "418"));
			if (requestNewData.containsKey("5"))
				day10Sma.setText(QuoteHelper.getMapValue(requestNewData, "5"));
			if (requestNewData.containsKey("6"))
				day20Sma.setText(QuoteHelper.getMapValue(requestNewData, "6"));
			if (requestNewData.containsKey("7"))
				day50Sma.setText(QuoteHelper.getMapValue(requestNewData, "7"));
			if (requestNewData.containsKey("8"))
				day250Sma.setText(QuoteHelper.getMapValue(requestNewData, "8"));

			if (isEtf){ // ETF
				if (requestNewData.containsKey("289"))
					nav.setText(QuoteHelper.getMapValue(requestNewData, "289"));
				if (requestNewData.containsKey("421"))
					premium.setText(QuoteHelper.getMapValue(requestNewData, "421"));
				if (requestNewData.containsKey("436")){
					// dpsYield is updated only for a non-empty value, so a blank update keeps the
					// old text. currency comes from key 85.
					String dpsValue = QuoteHelper.getMapValue(requestNewData, "436");
					if (!TextUtils.isEmpty(dpsValue))
						dpsYield.setText(currency + dpsValue);
				}
			}else{
				if (requestNewData.containsKey("56"))
					estYield.setText(QuoteHelper.getMapValue(requestNewData, "56"));
				if (requestNewData.containsKey("43"))
					peRatio.setText(QuoteHelper.getMapValue(requestNewData, "43"));
				if (requestNewData.containsKey("57"))
					estPeRatio.setText(QuoteHelper.getMapValue(requestNewData, "57"));
				if (requestNewData.containsKey("210"))
					priceCurrency = QuoteHelper.getMapValue(requestNewData, "210");
				if (requestNewData.containsKey("209")){
					String nbvValue = QuoteHelper.getMapValue(requestNewData, "209");
					if (!TextUtils.isEmpty(nbvValue))
						nbv.setText(priceCurrency + nbvValue);
				}
				if (requestNewData.containsKey("44")){
					String dpsValue = QuoteHelper.getMapValue(requestNewData, "44");
					if (!TextUtils.isEmpty(dpsValue))
						dps.setText(priceCurrency + dpsValue);
				}
				if (hasAh){
					// The ah code label is rebuilt on every update with hasAh: "A." is removed and
					// the sh or sz short name is prepended for type 1 or 2. Other types show the
					// bare code.
					String tempCode = ahCode.replace("A.", "");
					int type = AppGlobals.getStockType(tempCode);
					if (type == 1)
						tempCode =  AppGlobals.getResString(StringRes2.com_talrotia_sh_short) + " " + tempCode;
					else if (type == 2)
						tempCode =  AppGlobals.getResString(StringRes2.com_talrotia_sz_short) + " " + tempCode;
					
					ahDlMark.setVisibility(QuoteHelper.snapshotMode ? View.VISIBLE : View.GONE);
					ahCodeText.setText(tempCode);
					if (requestNewData.containsKey("a_nominal")) {
						ahNominal.setText(QuoteHelper.getMapValue(requestNewData, "a_nominal"));
					}
					if (requestNewData.containsKey("a_chg")) {
						String nominalText = QuoteHelper.getMapValue(requestNewData, "a_chg");
						// a_chgpre is read even when missing. The two strings are joined as one
						// change text, and the colour follows a_chg.
						String pre = QuoteHelper.getMapValue(requestNewData, "a_chgpre");
						ahChange.setText(nominalText + pre);
						Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, nominalText);
						ahNominal.setTextColor((Integer) style[0]);
						ahChange.setTextColor((Integer) style[0]);
						AppGlobals.setViewSize(ahImage, 13, 11);
						ahImage.setImageDrawable((Drawable) style[1]);
						ahImage.setVisibility((Integer) style[2]);
					}
				}
				if (hasAdr){
					if (requestNewData.containsKey("90"))
						adrNominal.setText(QuoteHelper.getMapValue(requestNewData, "90"));
					if (requestNewData.containsKey("91")) {
						String nominalText = QuoteHelper.getMapValue(requestNewData, "91");
						adrChange.setText("" + nominalText);
						// An empty change updates the text only and keeps the last colour and
						// arrow.
						if (!TextUtils.isEmpty(nominalText)) {
							Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, nominalText);
							adrNominal.setTextColor((Integer) style[0]);
							adrChange.setTextColor((Integer) style[0]);
							AppGlobals.setViewSize(adrImage, 13, 11);
							adrImage.setImageDrawable((Drawable) style[1]);
							adrImage.setVisibility((Integer) style[2]);
						}
					}
				}
			}
			if (hasDtdc){
				// dtdcCode is padded to 5 characters on every update with hasDtdc, whether or not
				// the map has dtdc keys.
				dtdcCodeText.setText(StringUtil.padLeftZeros(dtdcCode, 5));
				if (requestNewData.containsKey("dtdc_currency"))
					dtdcCurrency.setText(QuoteHelper.getMapValue(requestNewData, "dtdc_currency"));
				if (requestNewData.containsKey("dtdc_close"))
					dtdcClose = QuoteHelper.getMapValue(requestNewData, "dtdc_close");
				if (requestNewData.containsKey("dtdc_nominal"))
					dtdcNominal.setText(QuoteHelper.defaultIfEmpty(QuoteHelper.getMapValue(requestNewData, "dtdc_nominal"), dtdcClose));
				if (requestNewData.containsKey("dtdc_chg")) {
					String nominalText = QuoteHelper.getMapValue(requestNewData, "dtdc_chg");
					String pre = QuoteHelper.getMapValue(requestNewData, "dtdc_chgpre");
					dtdcChange.setText(nominalText + pre);
					Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, nominalText);
					dtdcNominal.setTextColor((Integer) style[0]);
					dtdcChange.setTextColor((Integer) style[0]);
					AppGlobals.setViewSize(dtdcImage, 13, 11);
					dtdcImage.setImageDrawable((Drawable) style[1]);
					dtdcImage.setVisibility((Integer) style[2]);
				}
			}
			
		}else{ // warrant / CBBC
			if (requestNewData.containsKey("75"))
				outQty.setText(QuoteHelper.getMapValue(requestNewData, "75"));
			if (requestNewData.containsKey("76"))
				outQty2.setText(QuoteHelper.getMapValue(requestNewData, "76"));
			if (!TextUtils.isEmpty(underlyCode)) {
				// An all-digit code is padded to 5; any other code shows the part after the first
				// ".". Example: "X.ABC" shows "ABC". Only all-digit codes fall back to
				// unclosePrice when unnominal is empty.
				String relatedCode = underlyCode, underlyCodeTxt;
				boolean flag = relatedCode.matches("[0-9]+");
				if (!flag)
					relatedCode = relatedCode.substring(relatedCode.indexOf(".") + 1);
				else
					relatedCode = StringUtil.padLeftZeros(relatedCode, 5);
				underlyCodeText.setText(relatedCode);
				if (requestNewData.containsKey("unname"))
					underlyName.setText(QuoteHelper.getMapValue(requestNewData, "unname"));
				if (requestNewData.containsKey("unclose")) unclosePrice = QuoteHelper.getMapValue(requestNewData, "unclose");
				if (requestNewData.containsKey("unnominal")) {
					underlyCodeTxt = QuoteHelper.getMapValue(requestNewData, "unnominal");
					underlyNominal.setText(!flag ? underlyCodeTxt : QuoteHelper.defaultIfEmpty(underlyCodeTxt, unclosePrice));
				}
				// The change is drawn only when unchgpre is present. fillUnderlyingFields puts
				// unchg and unchgpre into the map separately, from keys 40 and 36.
				if (requestNewData.containsKey("unchgpre")) {
					String nominalText = QuoteHelper.getMapValue(requestNewData, "unchg");
					String pre = QuoteHelper.getMapValue(requestNewData, "unchgpre");
					underlyChange.setText(nominalText + pre);
					Object[] style = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, nominalText);
					underlyNominal.setTextColor((Integer) style[0]);
					underlyChange.setTextColor((Integer) style[0]);
					AppGlobals.setViewSize(underlyImage, 13, 11);
					underlyImage.setImageDrawable((Drawable) style[1]);
					underlyImage.setVisibility((Integer) style[2]);
				}
			}			
			if (requestNewData.containsKey("22"))
				entitle.setText(QuoteHelper.getMapValue(requestNewData, "22"));
			if (requestNewData.containsKey("80")){
				String transDayValue = QuoteHelper.getMapValue(requestNewData, "80");
				// Non-empty values get the day unit appended after a space. An empty value clears
				// the text.
				if (!TextUtils.isEmpty(transDayValue))
					transDayValue += (" " + AppGlobals.getResString(StringRes2.com_talrotia_day));
				trDays.setText(transDayValue);
			}
			if (requestNewData.containsKey("70")){
				// The value is parsed as day/month/two-digit year and written back with a
				// four-digit year. A parse failure is only logged and the old text stays.
				SimpleDateFormat sdf_yyMMdd = StringUtil.getSimpleDateFormat("dd/MM/yy");
				try {
					Date date = sdf_yyMMdd.parse(QuoteHelper.getMapValue(requestNewData, "70"));
					sdf_yyMMdd.applyPattern("dd/MM/yyyy");
					lastTradeDate.setText(sdf_yyMMdd.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}  
			}
			if (requestNewData.containsKey("21")){
				// The input is month-first and the output day-first. A parse failure leaves the
				// old expiry text.
				SimpleDateFormat sdf_MMddyyyy = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
				try {
					Date date = sdf_MMddyyyy.parse(QuoteHelper.getMapValue(requestNewData, "21"));
					sdf_MMddyyyy.applyPattern("dd/MM/yyyy");
					expiryDay.setText(sdf_MMddyyyy.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (requestNewData.containsKey("417"))
				days9Rsi.setText(QuoteHelper.getMapValue(requestNewData, "417"));
			if (requestNewData.containsKey("5"))
				day10Sma.setText(QuoteHelper.getMapValue(requestNewData, "5"));
			if (requestNewData.containsKey("6"))
				day20Sma.setText(QuoteHelper.getMapValue(requestNewData, "6"));
			if (requestNewData.containsKey("7"))
				day50Sma.setText(QuoteHelper.getMapValue(requestNewData, "7"));
			if (isInlineWarrant){
				if (requestNewData.containsKey("495")){
					expiryText.setText(QuoteHelper.getMapValue(requestNewData, "495"));
				}
				if (requestNewData.containsKey("494")){
					wcR6.setText(QuoteHelper.getMapValue(requestNewData, "494"));
				}
				if (requestNewData.containsKey("499") || requestNewData.containsKey("500")){
					// The numbers are parsed only when non-null and the suffixes only when their
					// keys are present. Both persist, so an update with only 500 redraws the text
					// with the last value from 499.
					if (requestNewData.get("499") != null)
						rangeValue1 = StringUtil.parseDoubleSafe(QuoteHelper.getMapValue(requestNewData, "499"));
					if (requestNewData.containsKey("500"))
						rangeSuffix1 = QuoteHelper.getMapValue(requestNewData, "500");
					wcL7.setText(QuoteHelper.formatPrice(rangeValue1) + (TextUtils.isEmpty(rangeSuffix1) ? "" : rangeSuffix1));
				}
				if (requestNewData.containsKey("501") || requestNewData.containsKey("502")){
					if (requestNewData.get("501") != null)
						rangeValue2 = StringUtil.parseDoubleSafe(QuoteHelper.getMapValue(requestNewData, "501"));
					if (requestNewData.containsKey("502"))
						rangeSuffix2 = QuoteHelper.getMapValue(requestNewData, "502");
					wcR7.setText(QuoteHelper.formatPrice(rangeValue2) + (TextUtils.isEmpty(rangeSuffix2) ? "" : rangeSuffix2));
				}
				if (requestNewData.containsKey("503")){
					premium.setText(QuoteHelper.getMapValue(requestNewData, "503"));
				}
				if (requestNewData.containsKey("498")){
					wcR8.setText(QuoteHelper.getMapValue(requestNewData, "498"));
				}
				if (requestNewData.containsKey("504")){
					// "Y" and "N" pick the in-strike or out-strike string. Any other value,
					// including null, blanks the text.
					String isRangeString = (String) requestNewData.get("504");
					String isRangeTxt = "";
					if ("Y".equals(isRangeString))
						isRangeTxt = AppGlobals.getResString(StringRes2.com_talrotia_fid_instrike);
					else if ("N".equals(isRangeString))
						isRangeTxt = AppGlobals.getResString(StringRes2.com_talrotia_fid_outstrike);
					isRangeText.setText(isRangeTxt);
				}
				if (requestNewData.containsKey("505")){
					rangeText.setText(QuoteHelper.getMapValue(requestNewData, "505"));
				}
				// highlight the smaller of the two range values
				if (rangeValue1 >= 0 && rangeValue2 >= 0 && rangeValue1 != rangeValue2){
					// The highlight moves only when the target changes; equal values keep the old
					// highlight. Example: 1.2 against 0.8 turns wcR7 red and gives wcL7 back
					// dataColor.
					TransTextView tmpText = highlightedText;
					highlightedText = rangeValue1 < rangeValue2 ? this.wcL7 : wcR7;
					if (highlightedText != tmpText) {
						highlightedText.setTextColor(AppGlobals.getColorCompat(ColorRes.com_talrotia_red));
						if (tmpText != null)
							tmpText.setTextColor(dataColor);
					}
				}
				if (warrantChart != null){
					// The chart takes the underlying price and the 495 and 494 bounds, using NaN
					// for unparsable text. Decimal places are 3 for an all-digit underlying code,
					// else 2. Any change is stored in the quote state so a rebuilt view reuses the
					// same chart.
					boolean updated = false;
					if (requestNewData.containsKey("unnominal")){
						warrantChart.setPrice(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(requestNewData, "unnominal"), Double.NaN));
						int dp = StringUtil.isNumeric(underlyCode) ? 3 : 2;
						warrantChart.setDecimalPlaces(dp);
						updated = true;
					}
					if (requestNewData.containsKey("495")){
						warrantChart.setHigh(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(requestNewData, "495"), Double.NaN));
						updated = true;
					}
					if (requestNewData.containsKey("494")){
						warrantChart.setLow(StringUtil.parseDoubleWithDefault(QuoteHelper.getMapValue(requestNewData, "494"), Double.NaN));
						updated = true;
					}
					if (updated){
						QuoteHelper.getQuoteState().setInlineChart(warrantChart);
						inlineChartView.invalidate();
					}
				}
			}else{
				if (requestNewData.containsKey("20"))
					expiryText.setText(QuoteHelper.getMapValue(requestNewData, "20"));
				if (requestNewData.containsKey("79"))
					premium.setText(QuoteHelper.getMapValue(requestNewData, "79"));
				// marketType 1 reads keys 64, 200, 66 and 68 into the slots whose titles the 10001
				// branch set. Any other non-zero type reads 28, 202, 203 and 67.
				if (QuoteTabFragment.marketType == 1){
					if (requestNewData.containsKey("64"))
						wcR6.setText(QuoteHelper.getMapValue(requestNewData, "64"));
					if (requestNewData.containsKey("200"))
						wcL7.setText(QuoteHelper.getMapValue(requestNewData, "200"));
					if (requestNewData.containsKey("66"))
						wcR7.setText(QuoteHelper.getMapValue(requestNewData, "66"));
					if (requestNewData.containsKey("68"))
						wcR8.setText(QuoteHelper.getMapValue(requestNewData, "68"));
				}else{
					if (requestNewData.containsKey("28"))
						wcR6.setText(QuoteHelper.getMapValue(requestNewData, "28"));
					if (requestNewData.containsKey("202"))
						wcR7.setText(QuoteHelper.getMapValue(requestNewData, "202"));
					if (requestNewData.containsKey("203")){
						// When key 234 equals "1", wcL7 shows the called string instead of the 203
						// value.
						if (requestNewData.containsKey("234") && "1".equals(requestNewData.get("234")))
							wcL7.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_iscalled));
						else
							wcL7.setText(QuoteHelper.getMapValue(requestNewData, "203"));
					}
					if (requestNewData.containsKey("67"))
						wcR8.setText(QuoteHelper.getMapValue(requestNewData, "67"));
				}
			}
		}
		if (requestNewData.containsKey("wholevwap"))
			wholeVwap.setText(QuoteHelper.getMapValue(requestNewData, "wholevwap"));
		if (requestNewData.containsKey("brockvwap"))
			brokerVwap.setText(QuoteHelper.getMapValue(requestNewData, "brockvwap"));
		if (requestNewData.containsKey("88") || requestNewData.containsKey("400")){
			if (requestNewData.containsKey("88")){
				// A value that is not a PriceMetrics resets the flow to null, which clears its
				// bars when the posted task runs.
				if (requestNewData.get("88") != null && requestNewData.get("88") instanceof PriceMetrics)
					mainFlow = (PriceMetrics) requestNewData.get("88");
				else
					mainFlow = null;
				// Net flow is spread minus mid price, shown only when their sum is positive.
				// Example: spread 100 and mid 60 show 40.
				if (mainFlow != null && (mainFlow.getSpread() + mainFlow.getMidPrice()) > 0){
					double netBalance = mainFlow.getSpread() - mainFlow.getMidPrice();
					netFlow.setText(StringUtil.formatByLanguage(netBalance, 2, true));
					netFlow.setTextColor(QuoteHelper.getPriceColorByValue(netBalance));
				}
				// The bar update runs later from the view's message queue and reads mainFlow when
				// it runs, not when it was posted.
				upDownLayout.post(new Runnable() { 
					 public void run() { 
						 QuoteHelper.setupRangeBars(RealtimeQuoteFragment.this.upDownViews, mainFlow, upDownLayout, true); 
					 } 
				}); 
			}
			if (requestNewData.containsKey("400")){
				if (requestNewData.get("400") != null && requestNewData.get("400") instanceof PriceMetrics)
					subFlow = (PriceMetrics) requestNewData.get("400");
				else
					subFlow = null;
				if (subFlow != null){
					double inBalance = subFlow.getSpread() - subFlow.getMidPrice();
					inFlow.setText(StringUtil.formatByLanguage(inBalance, 2, true));
					inFlow.setTextColor(QuoteHelper.getPriceColorByValue(inBalance));
				}
				upDownLayout2.post(new Runnable() { 
					 public void run() { 
						 QuoteHelper.setupRangeBars(RealtimeQuoteFragment.this.brokerViews, subFlow, upDownLayout2); 
					 } 
				});
			}
			// Needs both flows, possibly from different updates. Example: main 100 and 60, sub 30
			// and 20 give out 40 - 10 = 30, pie values {20, 40, 70, 30} and centre value 40.
			if (mainFlow != null && subFlow != null){
				double totalBalance = mainFlow.getSpread() - mainFlow.getMidPrice() - (subFlow.getSpread() - subFlow.getMidPrice());
				outFlow.setText(StringUtil.formatByLanguage(totalBalance, 2, true));
				outFlow.setTextColor(QuoteHelper.getPriceColorByValue(totalBalance));
				double outflow = mainFlow.getSpread() - mainFlow.getMidPrice();

				double[] values = new double[]{subFlow.getMidPrice(), mainFlow.getMidPrice() - subFlow.getMidPrice(), mainFlow.getSpread() - subFlow.getSpread(), subFlow.getSpread()};
				QuoteHelper.setupBlockPie(capFlowChart, values, null, outflow);
			}
			
		}
		// Only codes that MarketDataCache marks for vcm use key 422. The series fills topLayout
		// and bottomLayout. Its indicator sets the vcm tag and hasAhData, which later blocks the
		// pos fallback.
		if (MarketDataCache.supportsVcm(AppGlobals.getStockCode()) && requestNewData.containsKey("422")){
			IntervalSeries intervalSeries = null;
			if(requestNewData.get("422") != null && requestNewData.get("422") instanceof IntervalSeries)
				intervalSeries = (IntervalSeries) requestNewData.get("422");
			QuoteHelper.fillIntervals(intervalSeries, topLayout, bottomLayout);
			if (intervalSeries != null){
				AppGlobals.setVcmLabel(vcmText, intervalSeries.hasIndicator(), false);
				AppGlobals.hideFourViews(suspendText, null, null, vcmText);
				hasAhData = intervalSeries.hasIndicator();
			}
		}
		if (MarketDataCache.supportsPos(AppGlobals.getStockCode())) {
			if (requestNewData.containsKey("525")) {
				posFlag = QuoteHelper.getMapValue(requestNewData, "525");
				hasCasFlag = true;
			}
			// The pos panel shows when posFlag is "1", or when key 525 has been seen but is blank
			// and there is no vcm indicator. It is removed only when this update carries 525 and
			// the rule fails.
			if (!StringUtil.isBlank(posFlag) && "1".equals(posFlag) || hasCasFlag && StringUtil.isBlank(posFlag) && !hasAhData) {
				if (requestNewData.containsKey("526")){
					if (!TextUtils.isEmpty(QuoteHelper.getMapValue(requestNewData, "526")))
						posRefPrice.setText(QuoteHelper.getMapValue(requestNewData, "526"));
					else
						posRefPrice.setText("- -");
				}
				if (requestNewData.containsKey("528"))
					posLimitPriceA = StringUtil.formatPrice(requestNewData.get("528"),3);
				if (requestNewData.containsKey("527"))
					posLimitPriceB = StringUtil.formatPrice(requestNewData.get("527"),3);
				if (requestNewData.containsKey("530"))
					posLimitPriceC = StringUtil.formatPrice(requestNewData.get("530"),3);
				if (requestNewData.containsKey("529"))
					posLimitPriceD = StringUtil.formatPrice(requestNewData.get("529"),3);
				// With no bid-side or ask-side limits (B and C empty), one limit line joins A and
				// D and the reference price aligns left. Otherwise the bid and ask lines show and
				// it aligns right.
				if (TextUtils.isEmpty(posLimitPriceB) && TextUtils.isEmpty(posLimitPriceC)) {
					posBidAskLayout.setVisibility(View.GONE);
					posLimitPriceLayout.setVisibility(View.VISIBLE);
					posLimitPrice.setText(AppGlobals.formatPairWithDefault(posLimitPriceA, posLimitPriceD, 1));
					posRefPrice.alignLeftVCenter();
					posRefPrice.requestLayout();
				} else {
					posLimitPriceLayout.setVisibility(View.GONE);
					posBidAskLayout.setVisibility(View.VISIBLE);
					posLimitPriceBid.setText(AppGlobals.formatPairWithDefault(posLimitPriceA, posLimitPriceB, 2));
					posLimitPriceAsk.setText(AppGlobals.formatPairWithDefault(posLimitPriceC, posLimitPriceD, 2));
					posRefPrice.alignRightVCenter();
					posRefPrice.requestLayout();
				}
				
				if (requestNewData.containsKey("427")){
					// Both the 427 and 428 branches may run in one update. An amount of exactly
					// "-1.00" blanks both the side and the amount.
					imbalanceSide = requestNewData.get("427") == null ? "" : QuoteHelper.getMapValue(requestNewData, "427");
					if (requestNewData.containsKey("428"))
						imbalanceAmount = requestNewData.get("428") == null ? "" : QuoteHelper.getMapValue(requestNewData, "428");
					if (!TextUtils.isEmpty(imbalanceAmount) && "-1.00".equals(imbalanceAmount))
						showImbalance(posImbalInfo, posImbalAmount, "", "");
					else
						showImbalance(posImbalInfo, posImbalAmount);
				}
				if (requestNewData.containsKey("428")){
					imbalanceAmount = requestNewData.get("428") == null ? "" : QuoteHelper.getMapValue(requestNewData, "428");
					if (requestNewData.containsKey("427"))
						imbalanceSide = requestNewData.get("427") == null ? "" : QuoteHelper.getMapValue(requestNewData, "427");
					if (!TextUtils.isEmpty(imbalanceAmount) && "-1.00".equals(imbalanceAmount))
						showImbalance(posImbalInfo, posImbalAmount, "", "");
					else
						showImbalance(posImbalInfo, posImbalAmount);
				}
				// Attaching the panel replaces whatever topLayout held, including the vcm rows or
				// the cas panel.
				if (posView.getParent() == null) {
					topLayout.removeAllViews();
					topLayout.addView(posView);
				}
			} else if (requestNewData.containsKey("525") && posView.getParent() != null) {
				topLayout.removeView(posView);
			}
			// The pos tag follows posFlag on every update for supported codes, even when the panel
			// is not shown.
			AppGlobals.setWakeUpTag(posText, !StringUtil.isBlank(posFlag) && "1".equals(posFlag), false);
		}
		if (MarketDataCache.supportsCas(AppGlobals.getStockCode())) {
			if (requestNewData.containsKey("435"))
				casFlag = QuoteHelper.getMapValue(requestNewData, "435");
			// Any non-blank casFlag shows the cas panel. The limit text is built from the last
			// high and low values, whichever key arrived.
			if (!StringUtil.isBlank(casFlag)) {
				if (requestNewData.containsKey("424")) {
					if (!TextUtils.isEmpty(QuoteHelper.getMapValue(requestNewData, "424")))
						casRefPrice.setText(QuoteHelper.getMapValue(requestNewData, "424"));
					else
						casRefPrice.setText("- -");
				}
				if (requestNewData.containsKey("426") || requestNewData.containsKey("425")) {
					if (requestNewData.containsKey("425"))
						casLimitLow = StringUtil.formatPrice(requestNewData.get("425"),3);
					if (requestNewData.containsKey("426"))
						casLimitHigh = StringUtil.formatPrice(requestNewData.get("426"),3);
					casLimitPrice.setText(AppGlobals.formatPairText(casLimitHigh, casLimitLow));
				}
				if (requestNewData.containsKey("427")){
					imbalanceSide = requestNewData.get("427") == null ? "" : QuoteHelper.getMapValue(requestNewData, "427");
					if (requestNewData.containsKey("428"))
						imbalanceAmount = requestNewData.get("428") == null ? "" : QuoteHelper.getMapValue(requestNewData, "428");
					if (!TextUtils.isEmpty(imbalanceAmount) && "-1.00".equals(imbalanceAmount))
						showImbalance(casImbalInfo, casImbalAmount, "", "");
					else
						showImbalance(casImbalInfo, casImbalAmount);
				}

				// With casFlag "1", a 428 update shows the imbalance normally. Any other non-blank
				// flag shows the stored side with an empty amount, which displays "- -".
				if ("1".equals(casFlag)){
					if (requestNewData.containsKey("428")){
						imbalanceAmount = requestNewData.get("428") == null ? "" : QuoteHelper.getMapValue(requestNewData, "428");
						if (requestNewData.containsKey("427"))
							imbalanceSide = requestNewData.get("427") == null ? "" : QuoteHelper.getMapValue(requestNewData, "427");
						if (!TextUtils.isEmpty(imbalanceAmount) && "-1.00".equals(imbalanceAmount))
							showImbalance(casImbalInfo, casImbalAmount, "", "");
						else
							showImbalance(casImbalInfo, casImbalAmount);
					}
				}else
					showImbalance(casImbalInfo, casImbalAmount, imbalanceSide, "");
				
				if (casView.getParent() == null) {
					topLayout.removeAllViews();
					topLayout.addView(casView);
				}
			} else if (requestNewData.containsKey("435") && casView.getParent() != null) {
				topLayout.removeView(casView);
			}
		}
			if (requestNewData.containsKey("41")) {
				// The high and low texts are coloured against the stored 52-week and month values,
				// so those keys must already have been applied.
				String highStr = QuoteHelper.getMapValue(requestNewData, "41");
				high.setText(highStr);
				AppGlobals.applyHighLowColor(true, highText, high, highStr, week52HighValue, monthHighValue, textColor, dataColor);
			}
			if (requestNewData.containsKey("42")) {
				String lowStr = QuoteHelper.getMapValue(requestNewData, "42");
				low.setText(lowStr);
				AppGlobals.applyHighLowColor(false, lowText, low, lowStr, week52LowValue, monthLowValue, textColor, dataColor);
			}
			// The raw map objects for 41 and 42 are passed, which may be null when only one key
			// arrived.
			if (requestNewData.containsKey("41") || requestNewData.containsKey("42"))
				AppGlobals.fillPorLayout(requestNewData.get("41"), requestNewData.get("42"), week52HighValue, week52LowValue, monthHighValue, monthLowValue, monthHighLayout);
			if (MarketDataCache.supportsCas(AppGlobals.getStockCode()))
				AppGlobals.setWakeUpTag(casText, "1".equals(casFlag), false, true);
	}catch(Exception e){e.printStackTrace();}
}
/**
 * Recomputes the holding's value from the texts on screen, so it runs both when the price changes
 * and when the holding arrives. Example: nominal "12.5" and holding "1,000" give 12500, shown as
 * "12,500". A failed parse shows "0". Text with other characters, such as "--", leaves the old
 * value.
 */
private void updateHoldingValue(){
	if (nominal == null || nominal.getText() == null || holding == null || holding.getText() == null)
		return;
	// Dots and commas are removed only for the digit test; the product still parses the decimal
	// point.
	String nomStr = nominal.getText().replace(".", "").replace(",", "");
	String holdStr = holding.getText().replace(".", "").replace(",", "");
	if (TextUtils.isDigitsOnly(nomStr) && TextUtils.isDigitsOnly(holdStr)){
		Double result = 0d;
		try {
			result = Double.valueOf(nominal.getText().replace(",", "")) * Double.valueOf(holding.getText().replace(",", ""));
		} catch (Exception e) {
			result = 0d;
		}
		DecimalFormat format = new DecimalFormat("#,##0");
		holdingValue.setText(format.format(result));
	}
}

/**
 * Defaults to the stored side and amount; explicit arguments override them, and null becomes "".
 * Only "N", "B" or "S" give a label and allow the amount. Example: side "B" with "1,200" shows the
 * buy label and "1,200"; an unknown side shows "- -".
 */
private void showImbalance(TransTextView field, TransTextView value, String... imbalanceInfo){
	String fid_427 = imbalanceSide == null ? "" : imbalanceSide;
	String fid_428 = imbalanceAmount == null ? "" : imbalanceAmount;
	boolean hideEmpty = true;
	if (imbalanceInfo != null && imbalanceInfo.length > 0){
		fid_427 = imbalanceInfo[0] == null ? "" : imbalanceInfo[0];
		if (imbalanceInfo.length > 1)
			fid_428 = imbalanceInfo[1] == null ? "" : imbalanceInfo[1];
	}
	if ("N".equals(fid_427)){
		hideEmpty = false;
		field.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_imbal_n));
	} else if ("B".equals(fid_427)) {
		hideEmpty = false;
		field.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_imbal_b));
	} else if ("S".equals(fid_427)){
		hideEmpty = false;
		field.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_imbal_s));
	} else {
		field.setText("");
	}
	// Label and amount share the buy or sell colour of the side, even when the side is unknown.
	int color = QuoteHelper.getBuySellColor(fid_427);
	field.setTextColor(color);
	value.setTextColor(color);
	if (TextUtils.isEmpty(fid_428) || hideEmpty)
		value.setText("- -");
	else
		value.setText(fid_428);
	
}

/**
 * The list is copied before the background task reads it, so later changes by the caller do not
 * affect that run.
 */
@Override
public void _refresh(List subscribeList) {
	QuoteMapBuilder quoteMapBuilder = new QuoteMapBuilder();
	quoteMapBuilder.copyItems(subscribeList);
	AppGlobals.executor.execute(quoteMapBuilder);
}

/**
 * The last flow metrics seen. They are kept across maps so one key can be combined with the
 * other's earlier value, and cleared in resetViews.
 */
private PriceMetrics subFlow;
private PriceMetrics mainFlow;
/**
 * Runs off the UI thread and collects only fields for the linked codes (underlying, ah, dtdc) into
 * one change map with prefixed keys. The main code's fields are not handled here.
 */
class QuoteMapBuilder  implements Runnable {
	private List items;
	public QuoteMapBuilder(){}

	private void copyItems(List list) {
		items = new ArrayList(list);
	}
	
	@Override
	public void run() {
		final Map usChangeValue = new HashMap();
		// Only QuoteBatch items with a positive count are read. One item can feed more than one
		// fill method if its code equals several linked codes.
		for (DataStruct item : (List<DataStruct>)items) {
			if (item instanceof QuoteBatch) {
				QuoteBatch group = (QuoteBatch) item;
				int pCount = group.getCount();
				if (pCount > 0) {
					for (QuoteItem partItem : group.getItems()) {
						String code = partItem.getCode();
						Map map = partItem.getFields();
						if (!TextUtils.isEmpty(code) && code.equals(underlyCode)){
							fillUnderlyingFields(map, usChangeValue);
							// The flag reflects whether the shared change map is non-empty after
							// each match, not whether that item added anything.
							newDataFlag = !usChangeValue.isEmpty();
						}
						if (!TextUtils.isEmpty(code) && code.equals(ahCode)) {
							fillAhFields(map, usChangeValue);
							newDataFlag = !usChangeValue.isEmpty();
						}
						if (!TextUtils.isEmpty(code) && code.equals(dtdcCode)) {
							fillDtdcFields(map, usChangeValue);
							newDataFlag = !usChangeValue.isEmpty();
						}
					}
				}
			}
		}
		if (newDataFlag) {
			final HashMap mQuoteMap = QuoteHelper.getInstance().getDataMap();
			// The changes are merged into the cached quote map on the UI thread and then applied
			// there.
			mHandler.post(new Runnable() {
				public void run() {
					mQuoteMap.putAll(usChangeValue);
				}
			});
			// The change map is sent as refreshMsg after the merge runnable is posted. The flag is
			// reset so the next batch starts from false.
			Message msgQuote = Message.obtain();
			msgQuote.what = refreshMsg;
			msgQuote.obj = usChangeValue;
			mHandler.sendMessage(msgQuote);
			newDataFlag = false;
		}
	}
	
}
/**
 * Prefixing with a_ keeps these values apart from the main security's keys 34, 40 and 36 when they
 * are merged into the shared data map. Prices and change use 2 decimals.
 */
private void fillAhFields(Map map,Map usChangeValue) {
	if (map.containsKey("34")) {
		usChangeValue.put("a_nominal", map.get("34") == null ? "" : StringUtil.formatFixed(map.get("34"), 2));
	}
	if (map.containsKey("40")) {
		usChangeValue.put("a_chg", StringUtil.formatNumber(map.get("40"), 2, true));
	}
	if (map.containsKey("36")) {
		usChangeValue.put("a_chgpre", StringUtil.formatPercent(map.get("36"), 2, true));
	}
}

/**
 * dtdc prices use 3 decimals. The percent gets a "%)" suffix because applyQuoteMap places it
 * directly after the change text.
 */
private void fillDtdcFields(Map map,Map usChangeValue) {
	if (map.containsKey("85")) {
		usChangeValue.put("dtdc_currency", QuoteHelper.getMapValue(map, "85"));
	}
	if (map.containsKey("34")) {
		usChangeValue.put("dtdc_nominal", StringUtil.formatPrice(map.get("34"), 3));
	}
	if (map.containsKey("49")) {
		usChangeValue.put("dtdc_close", StringUtil.formatPrice(map.get("49"), 3));
	}
	if (map.containsKey("40")) {
		usChangeValue.put("dtdc_chg", StringUtil.formatNumber(map.get("40"), 3, true));
	}
	if (map.containsKey("36")) {
		String per = StringUtil.formatPercent(map.get("36"), 2, true);
		usChangeValue.put("dtdc_chgpre", per + "%)");
	}
}
/**
 * Underlying prices and change use 3 decimals for an all-digit code and 2 otherwise; the percent
 * always uses 2. A name is stored only when pickLocalizedText returns non-empty text.
 */
private void fillUnderlyingFields(Map quoteMap,Map usChangeValue) {
	int dp = StringUtil.isNumeric(underlyCode) ? 3 : 2;
	if (quoteMap.containsKey("2") || quoteMap.containsKey("3") || quoteMap.containsKey("4")) {
		String title = AppGlobals.pickLocalizedText(quoteMap.get("2"), quoteMap.get("3"), quoteMap.get("4"));
		if (!TextUtils.isEmpty(title))
			usChangeValue.put("unname", title);
	}
	if (quoteMap.containsKey("34")) {
		usChangeValue.put("unnominal", quoteMap.get("34") == null ? "" : StringUtil.formatFixed(quoteMap.get("34"), dp));
	}
	if (quoteMap.containsKey("49")) {
		usChangeValue.put("unclose", quoteMap.get("49") == null ? "" : StringUtil.formatFixed(quoteMap.get("49"), dp));
	}
	if (quoteMap.containsKey("40")) {
		usChangeValue.put("unchg", StringUtil.formatNumber(quoteMap.get("40"), dp, true));
	}
	if (quoteMap.containsKey("36")) {
		usChangeValue.put("unchgpre", StringUtil.formatPercent(quoteMap.get("36"), 2, true));
	}
}

	private void animateDividendPanel(final int expanded) {

		// dividendExpanded works as a busy flag: it is true only while the 400 ms animation runs,
		// so clicks during it are ignored.
		if (!dividendExpanded) {
			dividendExpanded = true;
			Animation animation = new ExpandCollapseAnimation(otherFieldLayout, expanded);
			animation.setDuration(400);
			otherFieldLayout.startAnimation(animation);
			ViewCompat.animate(expandIcon).rotationBy(180).setDuration(400).setListener(new ViewPropertyAnimatorListener() {
				@Override
				public void onAnimationStart(View view) {

				}

				@Override
				public void onAnimationEnd(View view) {
					// On finish the flag clears, hasLoaded flips, and SettingHelper stores the new
					// state; the 10001 branch reads it on the next first build.
					dividendExpanded = false;
					QuoteHelper.hasLoaded ^= true;
					SettingHelper.changeQuoteHideExpand();
				}

				@Override
				public void onAnimationCancel(View view) {

				}
			}).start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The panel layouts are inflated with no parent so the 10001 branch can attach whichever
		// one applies, and applyQuoteMap can do the same with casView or posView.
		View inflate = inflater.inflate(LayoutRes.com_talrotia_quote_rt_main, null);
		etfView = inflater.inflate(LayoutRes.com_talrotia_quote_etf_field, null);
		stockView = inflater.inflate(LayoutRes.com_talrotia_quote_stock_field, null);
		warrCbbcView = inflater.inflate(LayoutRes.com_talrotia_quote_warrcbbc_field, null);
		inlineView = inflater.inflate(LayoutRes.com_talrotia_quote_inlinewarrant_field, null);
		casView = inflater.inflate(LayoutRes.com_talrotia_quote_cas, null);
		posView = inflater.inflate(LayoutRes.com_talrotia_quote_pos, null);
		
		// bindViews must follow the inflates above, because it reads views from casView and
		// posView.
		bindViews(inflate);

		needsRefresh = true;
		// Registering with the fragment as owner ties the observer to its lifecycle; onDestroyView
		// also removes it explicitly.
		MainHelper.getUserCountChange().observe(this, userCountObserver);
		return createView(inflate);
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// Returns false when already at the top, else starts a smooth scroll and returns true.
		if (scrollView.getScrollY() == 0)
			return false;
		scrollView.smoothScrollTo(0, 0);
		return true;
	}

	private void refreshRelatedData() {
			// The cached map is applied first, so known values appear before any network reply.
			applyQuoteMap(QuoteHelper.getInstance().getDataMap());
			// firstRequest causes one full reload of the URLs, related time data, chart, portfolio
			// and top trades. Otherwise a first visit that matches the cached code and mode
			// replays the cached data.
			if (QuoteHelper.firstRequest){
				// revamp picks the snapshot or delayed key for the main URL. The linked-code time
				// requests always use the delayed key.
				boolean revamp = QuoteHelper.snapshotMode;
				QuoteHelper.firstRequest = false;
				if (QuoteTabFragment.marketType == 0){
					if (isEtf)
						requestUrl = AppGlobals.getResString(StringRes2.com_talrotia_quote_etf_url, revamp ? RequestCommand.contentKey : RequestCommand.contentDlKey);
					else
						requestUrl = AppGlobals.getResString(StringRes2.com_talrotia_quote_stock_url, revamp ? RequestCommand.contentKey : RequestCommand.contentDlKey);
					if (hasAh)
						RequestCommand.requestTimeData(AppGlobals.getResString(StringRes2.com_talrotia_quote_ah_url, RequestCommand.contentDlKey), ahCode, mHandler, "", true);
					if (hasDtdc)
						RequestCommand.requestTimeData(AppGlobals.getResString(StringRes2.com_talrotia_quote_dtdc_url, RequestCommand.contentDlKey), dtdcCode, mHandler, "", true);
				}else{
					if (QuoteTabFragment.marketType == 1)
						requestUrl = AppGlobals.getResString(isInlineWarrant ? StringRes2.com_talrotia_quote_inlinewarr_url : StringRes2.com_talrotia_quote_warr_url, revamp ? RequestCommand.contentKey : RequestCommand.contentDlKey);
					else
						requestUrl = AppGlobals.getResString(StringRes2.com_talrotia_quote_cbbc_url, revamp ? RequestCommand.contentKey : RequestCommand.contentDlKey);
					if (!TextUtils.isEmpty(underlyCode))
						RequestCommand.requestTimeData(AppGlobals.getResString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentDlKey), underlyCode, mHandler, "", true);
				}
				if (smallChartStruct != null)
					smallChartStruct.requestChart(stockCode, System.currentTimeMillis());
				requestPortfolio();
				requestTopTrans();
			}else if (needsRefresh && stockCode.equals(QuoteHelper.getInstance().getCode()) && QuoteHelper.snapshotMode == QuoteHelper.getInstance().isSnapshot()){
				needsRefresh = false;
				mHandler.sendMessage(Message.obtain(mHandler, sendDataMsg));
			}

		// Dividends for marketType 0 and the ETF underlying asset are requested on every call,
		// including replays.
		if (QuoteTabFragment.marketType == 0) {
			requestDividend();
		}
		if (isEtf)
			requestUnderlyingAsset();

	}
	private void requestPortfolio() {
		// Requests the holding only when a trade API exists, with the code padded to 5; the reply
		// is expected to arrive as REFRESH_ONHAND.
		if (AppGlobals.tradeApi != null)
			AppGlobals.tradeApi.sendAPIPortfolioHolding(mHandler, StringUtil.padLeftZeros(stockCode, 5), "");
	}
	@Override
	public void onResume() {
		super.onResume();
		// The orientation listener is enabled on resume only while the fragment is visible.
		// setUserVisibleHint handles visibility changes.
		if (isVisible)
			AppGlobals.getOrientationEventListener().enable();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppGlobals.getOrientationEventListener().disable();
	}
	
	@Override
	public void sendRequest() {
		// The code is copied from the tab before the 10001 setup, which reads this field.
		stockCode = QuoteTabFragment.stockCode;
		mHandler.sendEmptyMessage(10001);
	}

	@Override
	public void setLoadingVisibility(boolean returnZero) {
		// A false argument is always forwarded; true is forwarded only while
		// QuoteHelper.firstRequest is still set.
		if (!returnZero || QuoteHelper.firstRequest)
		super.setLoadingVisibility(returnZero);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser){
			AppGlobals.getOrientationEventListener().enable();
			AppGlobals.logScreen("Quote_Quote");
		}else
			AppGlobals.getOrientationEventListener().disable();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Open popups are dismissed before the view goes away, and the user-count observer is
		// removed.
		if (explainPopup != null && explainPopup.isShowing()){
			explainPopup.dismiss();
		}
		if (shortSellPopup != null && shortSellPopup.isShowing()){
			shortSellPopup.dismiss();
		}
		MainHelper.getUserCountChange().removeObserver(userCountObserver);
	}
}
