/*
 * Shows the detailed quote panel for one of two compared instruments, chosen by the "hkSsFrag"
 * argument: "code3" binds the slot holding ChartController.firstCode and "code4" the slot holding
 * ChartController.secondCode. sendRequest picks a tab type from the code's market data, builds the
 * field list and subscribes to both the main code and a related code. handleQuoteStruct merges
 * incoming fields into a shared QuoteDetail map, and handleUI later hands that map to
 * bindQuoteData. bindQuoteData fills the text cells, tag strip, ask/bid and trade lists and
 * percent bars, then pushes the same quote to the ChartController summary row for the slot. IPO
 * quotes also pull cached IPO data, recompute the change figures against it in _refreshUI, and
 * raise the shared ChartController row count at most once per fragment.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.calendar.IpoStockStruct;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import app.format.PullToRefreshTouchListener;
import app.adapters.TransactionListAdapter;
import app.adapters.AskBidAdapter;
import app.marketdata.MarketDataCache;
import app.model.HighLowRange;
import quote.QuoteItem;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * codes, fieldList, commandType, mHandler, swipe and isNeedRefresh are not declared here and come
 * from TimedRefreshFragment; handleQuoteStruct and onQuoteDataReady act only while codes holds
 * exactly one entry.
 */
public class DualQuoteFragment2 extends TimedRefreshFragment
{
	//members
	private TransTextView
		peView, bidPercentBar, peDataView, mHView, mHDataView, askPercentBar, mLView, barBidText,
		mLDataView, opView, opDataView, barAskText, prvView, prvDataView, volView, volDataView, lotView, lotDataView,
		currView, currDataView, yldView, yldDataView, dpsView, dpsDataView, shortSellView, shortSellDataView, left9View,
		left9DataView, left10View, left10DataView, nominalView, changePerView, right9View, right9DataView, bidView, right10View,
		right10DataView, askView, right11View, bidTypeView, right11DataView, right12View, askTypeView, right12DataView, highView,
		lowView, tnvrView, trView, sprdView, highDataView, lowDataView, tnvrDataView, trDataView, sprdDataView, left11View, left12View,
		left11DataView, left12DataView, changeView;

	/**
	 * arrowImage shows the direction of the nominal price change; left11Arrow shows the direction
	 * for the related code's price in tab types 2 and 3.
	 */
	private ImageView arrowImage, left11Arrow;

	/**
	 * The left/right 9–12 layouts are the extra rows that setExtraRowsVisibility shows or hides as
	 * a group.
	 */
	private LinearLayout topLayout, bottomLayout, bidLayout, askLayout, percentLayout, left9Layout, left10Layout, left11Layout, left12Layout, right9Layout, right10Layout, right11Layout, right12Layout;
	private View rootView;
	private MyListViewItemNoMove askBidList, lastTransList;
	private TransactionListAdapter lastTransAdapter;
	private LayoutInflater inflater;
	/**
	 * Pixel height of one list row, computed once in initViews and shared by the ask/bid and
	 * last-transaction adapters.
	 */
	private int rowHeight;
	private AskBidAdapter askBidAdapter;
	/**
	 * Theme colours read in initViews; they are passed to applyHighLowColor and used for the
	 * bid/ask text in trade mode.
	 */
	private int textColor;
	private int dataColor;
	/**
	 * Filled by ChartController.updateQuoteData; bindQuoteData reads keys "11"/"12" as the 52-week
	 * and "9"/"10" as the one-month high/low references, as its local names w52 and m1 label them.
	 */
	private Map<String, String> fieldValues = new HashMap<>();
	/**
	 * -1 until sendRequest runs; then 0 for IPO or non-favourite type-0 codes, 1 for favourite
	 * type-0 codes, 2 for type-1 codes and 3 for type-2 codes. It selects the label set, the
	 * bindQuoteData branch and is passed to updateQuoteData.
	 */
	private int tabType = -1;
	/**
	 * Second code subscribed next to the main one; sendRequest sets it from getTextForCode only
	 * for tab types 2 and 3, and its updates supply fields "34", "36" and "40".
	 */
	private String ipoCode = "";
	/**
	 * Field ids sent with ipoCode; sendRequest appends quoteFieldIdsSmall to it on each call.
	 */
	private List<String> requestFields = new ArrayList<>();
	/**
	 * Per-code data filled by updateQuoteData and given to askBidAdapter once the quote reports it
	 * is loaded.
	 */
	public ConcurrentHashMap<String, String> quoteDataMap = new ConcurrentHashMap<>();
	/**
	 * Tag state for the top and bottom strips; setters run only for non-null quote values, so
	 * flags from earlier updates stay until a later update replaces them.
	 */
	PorDataStruct porData = new PorDataStruct();
	/**
	 * "code3" selects slot 0 and ChartController.firstCode, "code4" selects slot 1 and
	 * ChartController.secondCode; it is read from the fragment arguments before initViews runs.
	 */
	private String ssFragCode;
	/**
	 * Key under which this fragment's QuoteDetail is stored in the shared quote map; it is
	 * refreshed from ChartController on each handleQuoteStruct call.
	 */
	private String quoteCode;
	/**
	 * Code name of the last bound quote, with a leading "SH." or "SZ." removed before it reaches
	 * ChartController.updateRow and loadIpoData.
	 */
	private String currentCode;
	private PopupWindow popupWindow;
	/**
	 * Last nominal value bound; comparing against it decides whether the nominal cell flashes, and
	 * while it is blank the prior-close value stands in.
	 */
	private String lastNominalValue = "";
	/**
	 * Set from each quote's getHigh52w value; while true, _refreshUI owns the change, percent and
	 * colour cells and bindQuoteData leaves them alone.
	 */
	private boolean isIpoMode = false;
	/**
	 * Numeric related code saved by bindExtraFields; tapping left10DataView loads it into this
	 * fragment's chart slot.
	 */
	private String recentCode = "";

	/**
	 * True once this fragment has incremented ChartController.instance.rowCount for an IPO, so the
	 * increment happens once and onDestroy undoes exactly that one.
	 */
	private boolean ipoReloaded = false;
	private IpoStockStruct ipoData = null;

	/**
	 * Looks up cached IPO data by the current code without its market prefix; when found in IPO
	 * mode it posts message 10030, the code _refreshUI checks for, so the change figures are
	 * recomputed. With no cache entry ipoData keeps its earlier value.
	 */
	private void loadIpoData(){
		Map syncMap = MarketDataCache.syncMap;
        if (syncMap != null && syncMap.containsKey(QuoteHelper.stripMarketPrefix(currentCode))) {
            ipoData = (IpoStockStruct) MarketDataCache.syncMap.get(QuoteHelper.stripMarketPrefix(currentCode));
			if(isIpoMode)
				mHandler.sendEmptyMessage(10030);
		}
	}

	/**
	 * Must be called before onCreateView when SettingHelper.updateType is HAND, because initViews
	 * builds the PullToRefreshTouchListener from this value.
	 */
	public void setSwipe(PullToRefreshLayout swipe) {
		this.swipe = swipe;
	}

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		// Runs only for message 10030 after loadIpoData has found IPO data; other messages are
		// left to the base class.
		if (msg.what == 10030 && ipoData != null) {
			// Replaces the normal close label with the IPO variant only while the normal label is
			// showing and a lot size value exists, so repeated messages do not change it again.
			if (prvView.getText().equals(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short))
					&& !StringUtil.isBlank(ipoData.getLotSize())) {
				prvView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short_ipo));
			}
			// The getLotSize value fills the prior-close cell only when no prior close was bound,
			// formatted to 3 decimals.
			if (StringUtil.isBlank(prvDataView.getText())) {
				prvDataView.setText(StringUtil.formatPrice(StringUtil.toDoubleOrNull(ipoData.getLotSize()), 3));
			}
			// The change is computed from the displayed nominal text, so this needs nominalView to
			// hold a number; a blank nominal skips the whole block.
			String change = nominalView.getText();
			if (!StringUtil.isBlank(change) && !StringUtil.isBlank(ipoData.getLotSize())) {
				// Change is nominal minus the getLotSize value, and percent is that change over
				// the same value; e.g. nominal 12.5 and 10 give change 2.5 and percent 25, shown
				// as "(25.00%)" after 2-decimal formatting.
				double changeVal = Double.valueOf(change) - Double.valueOf(ipoData.getLotSize());
				double changePer = (changeVal / Double.valueOf(ipoData.getLotSize())) * 100;
				changeView.setText(StringUtil.formatDecimal(changeVal + "", 3, true));
				changePerView.setText("(" + StringUtil.formatDecimal(changePer + "", 2, true) + "%)");
				// getPriceDisplayStyle returns the colour at index 0, the arrow drawable at index
				// 1 and the arrow visibility at index 2, chosen from the sign of the change.
				Object[] objs = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, changeVal + "");
				nominalView.setTextColor((int) objs[0]);
				changeView.setTextColor((int) objs[0]);
				changePerView.setTextColor((int) objs[0]);
				// The arrow is resized here to a height of 20 with wrapping width, unlike the
				// fixed 20-wide size set in initViews.
				AppJumpUtil.setViewSize(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
				arrowImage.setImageDrawable((Drawable) objs[1]);
				arrowImage.setVisibility((int) objs[2]);
			}
		}
	}

	@Override
	public void handleQuoteStruct(QuoteItem tmpItem, HashMap quoteDataTmp) {
		String quoteCodeTmp = tmpItem.getCode();
		// Ignores updates until the code list holds exactly one code, so a fragment whose codes
		// were cleared in removeRequest drops late messages.
		if (quoteCodeTmp != null &&  codes.size() == 1) {
			if (ssFragCode.equals("code3")) {
				quoteCode=ChartController.firstCode;
			} else if (ssFragCode.equals("code4")) {
				quoteCode=ChartController.secondCode;
			}

		   // Accepts updates either for the related ipoCode or for the main quoteCode; both are
		   // merged into the same QuoteDetail.
		   if ((quoteCodeTmp.equals(ipoCode)) || (quoteCode != null && quoteCode.equals(quoteCodeTmp))) {
				QuoteDetail quote = null;
				// Reuses the QuoteDetail already stored under quoteCode; any other kind of value
				// under that key is treated as missing.
				if (quoteDataTmp.get(quoteCode) != null && quoteDataTmp.get(quoteCode) instanceof QuoteDetail) {
					quote = (QuoteDetail) quoteDataTmp.get(quoteCode);
				}
				// Creates and stores a fresh QuoteDetail so the first message for a code has
				// somewhere to merge into; later messages find it in the map.
				if (quote == null) {
					quote = new QuoteDetail();
					quote.setCodeName(quoteCode);
					quoteDataTmp.put(quoteCode, quote);
				}
				// Related-code messages contribute only these three fields: "34" as a 3-decimal
				// price, "36" as a 2-decimal percentage and "40" as raw text, which
				// bindExtraFields later uses to colour the related price cells.
				if (quoteCodeTmp.equals(ipoCode)) {
					Map<String, Object> map = tmpItem.getFields();
					if (map.containsKey("34")) {
						String netAssetText = StringUtil.formatPrice(map.get("34"), 3);
						quote.setNetAsset(netAssetText);
						isNeedRefresh = true;
					}
					if (map.containsKey("36")) {
						String yieldText = StringUtil.formatPercentWrapped(map.get("36"), 2, true, false);
						quote.setYield(yieldText);
						isNeedRefresh = true;
					}
					if (map.containsKey("40")) {
						// A null field "40" is stored as an empty string rather than skipped.
						String range = (map.get("40") == null ? "" : map.get("40").toString());
						quote.setRange(range);
						isNeedRefresh = true;
					}
				}
				// Main-code fields go through ChartController.updateQuoteData, which also receives
				// fieldValues and quoteDataMap and can fill them for later use in bindQuoteData.
				if (quoteCode.equals(quoteCodeTmp)) {
					Map<String, Object> map = tmpItem.getFields();
					quote.setCodeName(quoteCodeTmp);
					// The constant 1 and tabType are passed through unchanged; tabType decides
					// which field set updateQuoteData interprets.
					ChartController.instance.updateQuoteData(map, 1, quote, ssFragCode, tabType, fieldValues, quoteDataMap);
					isNeedRefresh = true;
				}
			}
		}
	}

	@Override
	public void handleUI(HashMap quoteDataTmp) {
		// Binds only after handleQuoteStruct has stored a quote under quoteCode; before that the
		// map lacks the key and nothing is drawn.
		if (quoteDataTmp.containsKey(quoteCode)) {
			onQuoteDataReady(quoteDataTmp);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no arguments ssFragCode stays null, and initViews compares it with equals, so the
		// fragment must be created with the "hkSsFrag" argument.
		Bundle agr = getArguments();
		if (agr != null) {
			ssFragCode = agr.getString("hkSsFrag", "");
		}

		// rootView must exist before initViews, which looks up every view through it.
		rootView = inflater.inflate(LayoutRes.com_talrotia_dual_quote_main_content, null, false);
		this.inflater = inflater;
		initViews();


        // A true value on the "new_hk_ipo_refresh" bus reloads cached IPO data; the observer is
        // tied to the view lifecycle, so it stops when the view is destroyed.
        LiveDataBus.getInstance().with("new_hk_ipo_refresh", Boolean.class).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isCheck) {
                if(isCheck ){
					loadIpoData();
                }
            }
        });

		// createView from the base class wraps rootView and its result is what the fragment shows.
		return createView(rootView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismisses an open short-sell popup so it does not outlive the fragment.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		// undo the IPO row counted when the IPO event was first seen
		if(ipoReloaded){
			ChartController.instance.rowCount --;
			ChartController.instance.updateTipsVisibility();
		}
		ipoReloaded = false;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// The timer is stopped before the subscription is withdrawn so no timed refresh resends it
		// in between.
		cancleMyTimer();
		removeRequest();
		super.onPause();
	}

	@Override
	public void removeRequest() {
		// Sends the current code list with fieldList and the related code with requestFields, then
		// empties codes; sendRequest refills codes through updateCodeList.
		RequestCommand.sendQuoteLists(codes, fieldList);
		RequestCommand.sendQuoteCodes(ipoCode, requestFields);
		// An empty code list makes handleQuoteStruct and onQuoteDataReady ignore data until the
		// next sendRequest.
		codes.clear();
	}

	@Override
	public void sendRequest() {
		// codes must hold a code after this call; every branch below reads codes.get(0), which
		// needs ssFragCode to be "code3" or "code4".
		updateCodeList();
		// IPO codes are checked first, so they get tab type 0 and the full field list whatever
		// their type code.
		if (MarketDataCache.isIpo(codes.get(0))) {
			tabType = 0;
			initFieldList(ChartController.instance.quoteFieldIdsAll);
		} else if (MarketDataCache.getTypeCode(codes.get(0)) == 0) {
			if (MarketDataCache.isFavourite(codes.get(0))) {
				tabType = 1;
				initFieldList(ChartController.instance.quoteFieldIdsStocks);
			} else {
				tabType = 0;
				initFieldList(ChartController.instance.quoteFieldIdsAll);
			}
		} else if (MarketDataCache.getTypeCode(codes.get(0)) == 1) {
			tabType = 2;
			initFieldList(ChartController.instance.quoteFieldIdsIndex);
			ipoCode = MarketDataCache.getTextForCode(codes.get(0));
		} else if (MarketDataCache.getTypeCode(codes.get(0)) == 2) {
			tabType = 3;
			initFieldList(ChartController.instance.quoteFieldIdsFund);
			ipoCode = MarketDataCache.getTextForCode(codes.get(0));
		}
		// The main subscription goes out before the labels change, and a type code outside 0–2
		// leaves tabType and fieldList as they were.
		RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
		// Labels depend on tabType, so this must follow the branch above.
		setLabels();
		for (int i = 0; i < ChartController.instance.quoteFieldIdsSmall.length; i++) {
			requestFields.add(ChartController.instance.quoteFieldIdsSmall[i]);
		}
		// The related-code subscription is sent even when ipoCode is empty, as it is for tab types
		// 0 and 1 unless set earlier.
		RequestCommand.sendQuoteTcp(ipoCode, requestFields, commandType);
	}

	/**
	 * Rebuilds fieldList from the given ids, then appends the fields that
	 * AppJumpUtil.mapCodeFields returns for the codes in ChartController.instance.pendingCodes.
	 */
	private void initFieldList(String[] str){
		fieldList = new ArrayList<>();
		for (String aStr : str) {
			fieldList.add(aStr);
		}
		// Overwrites the shared pendingCodes on ChartController with a single fixed code before
		// its fields are mapped.
		ChartController.instance.pendingCodes = new String[]{"82S1"};
        List<String> allCodes = new ArrayList<>();
		for (String code : ChartController.instance.pendingCodes) {
        	allCodes.add(code);
		}
 		fieldList.addAll(AppJumpUtil.mapCodeFields(allCodes,false,codes));
	}

	private void initViews() {
		// Reads four theme attributes in order: data text colour, data colour, buy background and
		// sell background; the TypedArray is recycled right after.
		TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text,
			AttrRes.com_talrotia_quote_data, AttrRes.com_talrotia_quote_buy_btn, AttrRes.com_talrotia_quote_sell_btn});
		// Both colours fall back to black when the theme lacks the attribute.
		textColor = ta.getColor(0, Color.BLACK);
		dataColor = ta.getColor(1, Color.BLACK);
		Drawable buyIcon = ta.getDrawable(2);
		Drawable sellIcon = ta.getDrawable(3);
		ta.recycle();

		// Hides the arrow and change cells and clears the label of this slot's ChartController
		// summary row; slot 0 for "code3", slot 1 for "code4".
		if (ssFragCode.equals("code3")) {
			ChartController.instance.quoteRows[0].arrowView.setVisibility(View.GONE);
			ChartController.instance.quoteRows[0].changeView.setVisibility(View.GONE);
			ChartController.instance.quoteRows[0].changePerView.setVisibility(View.GONE);
			ChartController.instance.quoteRows[0].labelView.setText("");
		} else if (ssFragCode.equals("code4")) {
			ChartController.instance.quoteRows[1].arrowView.setVisibility(View.GONE);
			ChartController.instance.quoteRows[1].changeView.setVisibility(View.GONE);
			ChartController.instance.quoteRows[1].changePerView.setVisibility(View.GONE);
			ChartController.instance.quoteRows[1].labelView.setText("");
		}

		LinearLayout nominalLayout = (LinearLayout) rootView.findViewById(ViewIds.nominal_layout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nominalLayout.getLayoutParams();
		// Left margin is 45 scaled by the app scale factor and screen density; e.g. factor 1.0 and
		// density 3.0 give 135 px.
		layoutParams.leftMargin = (int) (AppJumpUtil.getScaleFactor() * 45.0F * AppJumpUtil.density);
		nominalLayout.setLayoutParams(layoutParams);

        topLayout = (LinearLayout) rootView.findViewById(ViewIds.linearlayouttop);
        bottomLayout = (LinearLayout) rootView.findViewById(ViewIds.linearlayoutbottom);
        arrowImage = (ImageView) rootView.findViewById(ViewIds.arrow);
        askView = (TransTextView) rootView.findViewById(ViewIds.ask);
        askBidList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.askbid_list);
        bidView = (TransTextView) rootView.findViewById(ViewIds.bid);
        changeView = (TransTextView) rootView.findViewById(ViewIds.change);
        changePerView = (TransTextView) rootView.findViewById(ViewIds.change_per);
        currView = (TransTextView) rootView.findViewById(ViewIds.curr);
        currDataView = (TransTextView) rootView.findViewById(ViewIds.curr_data);

        dpsView = (TransTextView) rootView.findViewById(ViewIds.dps);
        dpsDataView = (TransTextView) rootView.findViewById(ViewIds.dps_data);
        highView = (TransTextView) rootView.findViewById(ViewIds.high);
        highDataView = (TransTextView) rootView.findViewById(ViewIds.high_data);
        lastTransList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.lasttrans_list);
        lotView = (TransTextView) rootView.findViewById(ViewIds.lot);
        lotDataView = (TransTextView) rootView.findViewById(ViewIds.lot_data);
        lowView = (TransTextView) rootView.findViewById(ViewIds.low);
        lowDataView = (TransTextView) rootView.findViewById(ViewIds.low_data);
        mHView = (TransTextView) rootView.findViewById(ViewIds.mH);
        mHDataView = (TransTextView) rootView.findViewById(ViewIds.mH_data);
        mLView = (TransTextView) rootView.findViewById(ViewIds.mL);
        mLDataView = (TransTextView) rootView.findViewById(ViewIds.mL_data);
        nominalView = (TransTextView)rootView.findViewById(ViewIds.nominal);
        opView = (TransTextView) rootView.findViewById(ViewIds.op);
        opDataView = (TransTextView) rootView.findViewById(ViewIds.op_data);
        peView = (TransTextView) rootView.findViewById(ViewIds.pe);
        peDataView = (TransTextView) rootView.findViewById(ViewIds.pe_data);
        prvView = (TransTextView) rootView.findViewById(ViewIds.prv);
        prvDataView = (TransTextView) rootView.findViewById(ViewIds.prv_data);
        shortSellView = (TransTextView) rootView.findViewById(ViewIds.shortSel);
        shortSellDataView = (TransTextView) rootView.findViewById(ViewIds.shortSel_data);
        sprdView = (TransTextView) rootView.findViewById(ViewIds.sprd);
        sprdDataView = (TransTextView) rootView.findViewById(ViewIds.sprd_data);
        tnvrView = (TransTextView) rootView.findViewById(ViewIds.tnvr);
        tnvrDataView = (TransTextView) rootView.findViewById(ViewIds.tnvr_data);
        trView = (TransTextView) rootView.findViewById(ViewIds.tr);
        trDataView = (TransTextView) rootView.findViewById(ViewIds.tr_data);
        volView = (TransTextView) rootView.findViewById(ViewIds.vol);
        volDataView = (TransTextView) rootView.findViewById(ViewIds.vol_data);
        yldView = (TransTextView) rootView.findViewById(ViewIds.yld);
        yldDataView = (TransTextView) rootView.findViewById(ViewIds.yld_data);

        left9View = (TransTextView) rootView.findViewById(ViewIds.left_9);
        left9DataView = (TransTextView) rootView.findViewById(ViewIds.left_9_data);
        left10View = (TransTextView) rootView.findViewById(ViewIds.left_10);
        left10DataView = (TransTextView) rootView.findViewById(ViewIds.left_10_data);
        // Tapping the related code cell puts recentCode into this fragment's chart slot and tells
        // ChartController to reload it.
        left10DataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "".endsWith(recentCode) is true only for an empty recentCode, so the tap does
                // nothing until bindExtraFields has stored a numeric related code.
                if(!"".endsWith(recentCode)){
                    // "code3" writes firstCode and sends 666; any other slot value writes
                    // secondCode and sends 777.
                    if("code3".equals(ssFragCode)){
                        String tmp = ChartController.firstCode;
                        ChartController.firstCode = recentCode;
                        ChartController.instance.mHandler.sendEmptyMessage(666);
                    }else{
                        String tmp = ChartController.firstCode;
                        ChartController.secondCode = recentCode;
                        ChartController.instance.mHandler.sendEmptyMessage(777);
                    }
                }
            }
        });
        left11View = (TransTextView) rootView.findViewById(ViewIds.left_11);
        left11DataView = (TransTextView) rootView.findViewById(ViewIds.left_11_data);
        left12View = (TransTextView) rootView.findViewById(ViewIds.left_12);
        left12DataView = (TransTextView) rootView.findViewById(ViewIds.left_12_data);
        right9View = (TransTextView) rootView.findViewById(ViewIds.right_9);
        right9DataView = (TransTextView) rootView.findViewById(ViewIds.right_9_data);
        right10View = (TransTextView) rootView.findViewById(ViewIds.right_10);
        right10DataView = (TransTextView) rootView.findViewById(ViewIds.right_10_data);
        right11View = (TransTextView) rootView.findViewById(ViewIds.right_11);
        right11DataView = (TransTextView) rootView.findViewById(ViewIds.right_11_data);
        right12View = (TransTextView) rootView.findViewById(ViewIds.right_12);
        right12DataView = (TransTextView) rootView.findViewById(ViewIds.right_12_data);

        left9Layout = (LinearLayout) rootView.findViewById(ViewIds.left_9_layout);
        left10Layout = (LinearLayout) rootView.findViewById(ViewIds.left_10_layout);
        left11Layout = (LinearLayout) rootView.findViewById(ViewIds.left_11_layout);
        left12Layout = (LinearLayout) rootView.findViewById(ViewIds.left_12_layout);
        right9Layout = (LinearLayout) rootView.findViewById(ViewIds.right_9_layout);
        right10Layout = (LinearLayout) rootView.findViewById(ViewIds.right_10_layout);
        right11Layout = (LinearLayout) rootView.findViewById(ViewIds.right_11_layout);
        right12Layout = (LinearLayout) rootView.findViewById(ViewIds.right_12_layout);
        left11Arrow = (ImageView) rootView.findViewById(ViewIds.left_11_arrow);

		bidLayout = (LinearLayout) rootView.findViewById(ViewIds.ll_bid);
		askLayout = (LinearLayout) rootView.findViewById(ViewIds.ll_ask);
		percentLayout = (LinearLayout) rootView.findViewById(ViewIds.ln_percent);
		bidPercentBar = (TransTextView) rootView.findViewById(ViewIds.bid_percent_bar);
		askPercentBar = (TransTextView) rootView.findViewById(ViewIds.ask_percent_bar);
		barAskText = (TransTextView) rootView.findViewById(ViewIds.bar_ask_text);
		barBidText = (TransTextView) rootView.findViewById(ViewIds.bar_bid_text);
		bidTypeView = (TransTextView) rootView.findViewById(ViewIds.bid_type);
		askTypeView = (TransTextView) rootView.findViewById(ViewIds.ask_type);
		
		// Outside quote-only mode the bid and ask boxes get the theme buy/sell backgrounds and
		// open a trade order.
		if(!AppJumpUtil.isQuoteOnly()){
			// bid/ask boxes open a trade order
			AppJumpUtil.setBackgroundSafe(bidLayout, buyIcon);
			AppJumpUtil.setBackgroundSafe(askLayout, sellIcon);
			bidTypeView.setTextColor(dataColor);
			askTypeView.setTextColor(dataColor);
			bidView.setTextColor(dataColor);
			askView.setTextColor(dataColor);


            bidLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Buy uses side "B" and sell uses "S", each with the displayed price parsed by
                    // parseDoubleSafe; a slot value other than "code3" or "code4" passes an empty
                    // code.
                    AppJumpUtil.openTradeOrder(1, "B", (ssFragCode.equals("code3") ? ChartController.firstCode : (ssFragCode.equals("code4") ? ChartController.secondCode : "")), StringUtil.parseDoubleSafe(bidView.getText()));
                }
            });
            askLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppJumpUtil.openTradeOrder(1, "S", (ssFragCode.equals("code3") ? ChartController.firstCode : (ssFragCode.equals("code4") ? ChartController.secondCode : "")), StringUtil.parseDoubleSafe(askView.getText()));
                }
            });
        } else {
			// bid/ask boxes open the price alert page
			if (ssFragCode.equals("code3")) {
				quoteCode=ChartController.firstCode;
			} else if (ssFragCode.equals("code4")) {
				quoteCode=ChartController.secondCode;
			}

			// The small arrows on the bid and ask boxes appear only in this alert mode.
			ImageView bidArrow = (ImageView) rootView.findViewById(ViewIds.bid_arrow);
			ImageView askArrow = (ImageView) rootView.findViewById(ViewIds.ask_arrow);
			AppJumpUtil.setViewSize(bidArrow, 9, 10);
			AppJumpUtil.setViewSize(askArrow, 9, 10);
			bidArrow.setVisibility(View.VISIBLE);
			askArrow.setVisibility(View.VISIBLE);

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With swipe-back enabled the alert page opens as main activity page 95, and
					// only when a push device token exists; otherwise it opens inside the current
					// QuoteMainFragment, if that is the current fragment.
					if (RevampUtils.isSwipeBackEnabled()) {
						if (!TextUtils.isEmpty(PushNotificationHelper.deviceToken)) {
							Bundle bundle = new Bundle();
							bundle.putString("key_quote_code", quoteCode);
							RevampUtils.startMainActivity(95, bundle);
						}
					} else {
						BaseFragment fragment = AppJumpUtil.currentFragment;
						if (fragment != null && fragment instanceof QuoteMainFragment) {
							((QuoteMainFragment) fragment).showPriceAlert(quoteCode);
						}
					}
				}
			};
			bidLayout.setOnClickListener(listener);
			askLayout.setOnClickListener(listener);
        }	
		
		// Row height is one fifth of the ask/bid list's layout height, in integer division, then
		// scaled; e.g. height 150, factor 1.0 and density 2.0 give 30 × 2.0 = 60 px.
		rowHeight=(int) ((askBidList.getLayoutParams().height/5)*AppJumpUtil.getScaleFactor()*AppJumpUtil.density);
		// Both adapters share rowHeight so their rows line up; each adapter is also told its list
		// view.
		lastTransAdapter = new TransactionListAdapter(inflater, rowHeight, false);
		lastTransAdapter.setListView(lastTransList);

        lastTransList.setAdapter(lastTransAdapter);

        askBidAdapter = new AskBidAdapter(inflater, rowHeight);
        askBidAdapter.setListView(askBidList);
        askBidList.setAdapter(askBidAdapter);

        AppJumpUtil.setViewSize(arrowImage, 20, ViewGroup.LayoutParams.MATCH_PARENT);

		// In manual refresh mode touches on both lists feed the pull-to-refresh gesture through
		// the same listener.
		if (SettingHelper.updateType == SettingHelper.HAND) {
			PullToRefreshTouchListener listener = new PullToRefreshTouchListener(swipe);
			askBidList.setOnTouchListener(listener);
			lastTransList.setOnTouchListener(listener);
		}
	}

	/**
	 * Binds each non-null quote value to its cell, so a partial update keeps earlier values in the
	 * other cells. The getter names do not match the cells they fill (getFullName fills the high
	 * cell, getRawPrice the low cell), and the comments beside each call name the cell. mFragCode
	 * is not read.
	 */
	private void bindQuoteData(QuoteDetail quote, String mFragCode) {
		String high = quote.getFullName();
		if (!quote.isNull(high)) {
			highDataView.setText(high);
			String w52 = fieldValues.get("11");
			String m1 = fieldValues.get("9");
			// Colours the high label and value by comparing against the 52-week and one-month
			// references from fieldValues.
			AppJumpUtil.applyHighLowColor(true, highView, highDataView, high,w52, m1, textColor, dataColor);
		}
		String low = quote.getRawPrice();
		if (!quote.isNull(low)) {
			lowDataView.setText(low);
			String w52 = fieldValues.get("12");
			String m1 = fieldValues.get("10");
			AppJumpUtil.applyHighLowColor(false, lowView, lowDataView, low, w52, m1, textColor, dataColor);
		}

		// The tag strip is rebuilt unless every tag source is null and the quote has no detail
		// flag; one non-null value is enough to rebuild it.
		if (!(quote.isNull(high) && quote.isNull(low) && quote.isNull(quote.getPreMarket()) && quote.isNull(quote.getHigh52w()) &&
			quote.isNull(quote.getLocaleText()) && quote.isNull(quote.getNavText()) && quote.isNull(quote.getNetAssetText()) &&
			quote.isNull(quote.getStatus()) && !quote.isHasDetail())) {

			if(!quote.isNull(quote.getPreMarket()))
				porData.setSuspend(quote.getPreMarket());
			if(!quote.isNull(quote.getStatus()))
				porData.setCornerstone(quote.getStatus());
			if(!quote.isNull(quote.getHigh52w())){
				porData.setEvent(quote.getHigh52w());
                // IPO mode follows this value on every update, so a later quote without the IPO
                // market code switches it off again.
                isIpoMode = QuoteHelper.IPO_MARKET_CODE.equals(quote.getHigh52w());
				if(isIpoMode){
					loadIpoData();
					// count the IPO row only once
					if(!ipoReloaded){
						if(ipoData != null && !StringUtil.isBlank(ipoData.getLotSize())){
							ipoReloaded = true;
							ChartController.instance.rowCount ++;
							ChartController.instance.updateTipsVisibility();
						}
					}
				}
            }
			if(!quote.isNull(high)){
				porData.setHigh(high);
				porData.setWkHigh52(fieldValues.get("11"));
				porData.setMthHigh(fieldValues.get("9"));
			}
			if(!quote.isNull(low)){
				porData.setLow(low);
				porData.setWkLow52(fieldValues.get("12"));
				porData.setMthLow(fieldValues.get("10"));
			}
			if(!quote.isNull(quote.getLocaleText())) {
				// The VCM indicator is true only for the exact value "1"; any other non-null value
				// clears it. The two on/off flags below follow the same rule, stored as "1" or
				// "0".
				if ("1".equals(quote.getLocaleText())) porData.setVcmIndicator(true);
				else porData.setVcmIndicator(false);
			}
			boolean isNav = !quote.isNull(quote.getNavText());
			if(isNav) {
				if ("1".equals(quote.getNavText())) porData.setPos_on("1");
				else porData.setPos_on("0");
			}
			boolean isNetAsset = !quote.isNull(quote.getNetAssetText());
			if(isNetAsset) {
				if ("1".equals(quote.getNetAssetText())) porData.setCas_on("1");
				else porData.setCas_on("0");
			}

			// A quote with the detail flag shows only the not-listed tag; otherwise the
			// accumulated porData builds both strips.
			if (quote.isHasDetail()) {
				AppJumpUtil.showNotListedTag(topLayout);
			} else {
				AppJumpUtil.addStructTags(true, topLayout, bottomLayout, porData);
			}
		   }

		// These shared cells are filled for every tab type; the trailing notes name the cell each
		// getter feeds.
		if (!quote.isNull(quote.getLow())){
			tnvrDataView.setText(quote.getLow()); //turnover
		}
		if (!quote.isNull(quote.getLow52w())){
			trDataView.setText(quote.getLow52w()); //no. of trades
		}
		if(!quote.isNull(quote.getVolume())) {
            sprdDataView.setText(quote.getVolume()); //spread
        }
		if (!quote.isNull(quote.getHigh())) {
			opDataView.setText(quote.getHigh());
		}
        if (!quote.isNull(quote.getDueDate())){
            prvDataView.setText(quote.getDueDate());
        }
        if (!quote.isNull(quote.getDividend())){
            volDataView.setText(quote.getDividend());  //volume
        }
        if (!quote.isNull(quote.getTurnover())){
            lotDataView.setText(quote.getTurnover()); //boardlot size
        }
        if (!quote.isNull(quote.getMarketCap())){
            currDataView.setText(quote.getMarketCap());//curr
        }

		if (!quote.isNull(quote.getShares())) {
			bidView.setText(quote.getShares());
		}

		if (!quote.isNull(quote.getPbRatio())){  // for ask data view
            askView.setText(quote.getPbRatio());
        }
        
		// A non-blank nominal value flashes the cell only when the cell already showed something
		// and the value differs from lastNominalValue, so the first fill does not flash.
		if (!StringUtil.isBlank(quote.getChange())) {
			if (!StringUtil.isBlank(nominalView.getText().toString()) && !quote.getChange().equals(lastNominalValue))
				WatchlistStore.flashBackground(nominalView);
			lastNominalValue = quote.getChange();
			nominalView.setText(lastNominalValue);
			// In IPO mode a new nominal value triggers _refreshUI to recompute change and percent
			// against the IPO data.
			if(isIpoMode)
				mHandler.sendEmptyMessage(10030);
		} else if (StringUtil.isBlank(lastNominalValue)) {
			String originalNominalValue = nominalView.getText().toString();
			String right =quote.getDueDate();
			if (!StringUtil.isBlank(originalNominalValue) && !originalNominalValue.equals(right) ){
				WatchlistStore.flashBackground(nominalView);
			}
			nominalView.setText(right);

		}

		// In IPO mode the percent and change cells are left to _refreshUI, so values from the
		// quote do not overwrite them.
		if (!quote.isNull(quote.getMarket()) && !isIpoMode){
            changePerView.setText(quote.getMarket());
        }

		// Tab type 0 binds stock fields and the short-sell row; tab type 1 binds the same rows
		// with NAV-style values from other getters.
		if (tabType == 0) {   // stocks
			if (!quote.isNull(quote.getPeRatio())) {
                peDataView.setText(quote.getPeRatio());//pe
            }
            if (!quote.isNull(quote.getTicker())) {
                mHDataView.setText(quote.getTicker()); //m.high
            }
            if (!quote.isNull(quote.getRegion())) {
                mLDataView.setText(quote.getRegion()); //m.low
            }
			if (!quote.isNull(quote.getEps())) {
                yldDataView.setText(quote.getEps());
            }
			if (!quote.isNull(quote.getDividendYield())) {
                dpsDataView.setText(quote.getDividendYield());
            }

			if (!quote.isNull(quote.getSector())) {
				shortSellDataView.setText(quote.getSector());
			}

			if (!quote.isNull(quote.getIndustry())) {
				// highlightActiveVolume decides from three quote values whether short selling is
				// highlighted; the result chooses the label prefix and whether the label opens a
				// popup.
				boolean shortSell = QuoteHelper.highlightActiveVolume(shortSellView, quote.getHighText(), quote.getLowRaw(), quote.getDividendText());
				String text = quote.getIndustry();
				if (shortSell) {
					text = AppJumpUtil.getResString(StringRes2.com_talrotia_high_shortsell) + text;
					shortSellView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The returned window replaces popupWindow, so onDestroy can dismiss
							// whichever popup is open.
							popupWindow = QuoteHelper.toggleShortSellPopup(getView(), popupWindow);
						}
					});
				} else {
					text = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_shortsell) + text;
					// Clearing the listener stops an earlier highlighted state from leaving a live
					// popup tap.
					shortSellView.setOnClickListener(null);
				}
				shortSellView.setText(text);
			}
		} else if (tabType == 1) {
			if (!quote.isNull(quote.getExchange())) {
                peDataView.setText(quote.getExchange());//nav
            }
            if (!quote.isNull(quote.getTicker())) {
                mHDataView.setText(quote.getTicker()); //m.high
            }
            if (!quote.isNull(quote.getRegion())) {
                mLDataView.setText(quote.getRegion()); //m.low
            }
			if (!quote.isNull(quote.getCurrency())) {
                yldDataView.setText(quote.getCurrency());
            }
			// getName decides here, but the cell shows getMarketCap joined to getName by a space.
			if (!TextUtils.isEmpty(quote.getName())) {
                dpsDataView.setText(quote.getMarketCap() + " " + quote.getName());
            }
			if (!quote.isNull(quote.getSector())) {
				shortSellDataView.setText(quote.getSector());
			}

			if (!quote.isNull(quote.getIndustry())) {
				boolean shortSell = QuoteHelper.highlightActiveVolume(shortSellView, quote.getHighText(), quote.getLowRaw(), quote.getDividendText());
				String text = quote.getIndustry();
				if (shortSell) {
					text = AppJumpUtil.getResString(StringRes2.com_talrotia_high_shortsell) + text;
					shortSellView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow = QuoteHelper.toggleShortSellPopup(getView(), popupWindow);
						}
					});
				} else {
					text = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_shortsell) + text;
					shortSellView.setOnClickListener(null);
				}
				shortSellView.setText(text);
			}
		} else if (tabType == 2) {
			// Tab types 2 and 3 share the extra rows filled by bindExtraFields, then fill the
			// middle rows from their own getters.
			bindExtraFields(quote);

			if (!quote.isNull(quote.getSymbol())) { //money
                mHDataView.setText(quote.getSymbol());
            }
			if (!quote.isNull(quote.getLotSize())) {
                yldDataView.setText(quote.getLotSize());
            }
			if (!quote.isNull(quote.getBid())) {
                dpsDataView.setText(quote.getBid());
            }
			if (!quote.isNull(quote.getAsk())) {
                shortSellDataView.setText(quote.getAsk());
            }
		} else if (tabType == 3) {
			bindExtraFields(quote);

			// A getDayHigh of exactly "1" shows the called text instead of a value; otherwise a
			// non-blank getDayLow is shown.
			if (!TextUtils.isEmpty(quote.getDayHigh()) && "1".equals(quote.getDayHigh())) {
				mHDataView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_iscalled));
			} else if (!StringUtil.isBlank(quote.getDayLow())) {
				mHDataView.setText(quote.getDayLow());
			}
			if (!quote.isNull(quote.getAvgVolume())) {
                yldDataView.setText(quote.getAvgVolume());
            }
			if (!quote.isNull(quote.getAvgPrice())) {
                dpsDataView.setText(quote.getAvgPrice());
            }
			if (!quote.isNull(quote.getBeta())) {
                shortSellDataView.setText(quote.getBeta());
            }
		}

		// Change text and the colour and arrow for the nominal, change and percent cells all
		// follow the sign of the getOpenPrice value, except in IPO mode.
		if (!quote.isNull(quote.getOpenPrice()) && !isIpoMode) {
            changeView.setText(quote.getOpenPrice());
			Object[] arrowObjs = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, quote.getOpenPrice());
			nominalView.setTextColor((Integer)arrowObjs[0]);
			changePerView.setTextColor((Integer)arrowObjs[0]);
			changeView.setTextColor((Integer)arrowObjs[0]);
			arrowImage.setImageDrawable((Drawable)arrowObjs[1]);
			arrowImage.setVisibility((Integer)arrowObjs[2]);
        }

		// The ask/bid list reads from quoteDataMap only once the quote reports it is loaded.
		if (quote.isLoaded()){
			askBidAdapter.setQuotes(quoteDataMap);
		}
		// An empty or null item list keeps the transactions already shown instead of clearing
		// them.
		if (quote.getItems() != null && quote.getItems().size() > 0) lastTransAdapter.setItems(quote.getItems());

		if(quote.getChart() != null) {
			HighLowRange hl = quote.getChart();
			double high1 = hl.getHigh();
			double low1 = hl.getLow();
			// The bars need a measured width; before layout the width is 0 and the bars are
			// hidden.
			double width = percentLayout.getWidth();
			// Both values are fractions of the full width; e.g. getHigh 0.35 on a 300 px layout
			// shows "35%" and a 105 px bid bar. With both at 0 the bars and their texts are
			// hidden.
			if(width > 0 && (high1 > 0 || low1 > 0)){
				bidPercentBar.setVisibility(View.VISIBLE);
				askPercentBar.setVisibility(View.VISIBLE);

				// "0%" multiplies by 100 and rounds to a whole percent, so 0.354 shows as "35%".
				NumberFormat decimalFormat = new DecimalFormat("0%");
				String bidPer = decimalFormat.format(high1);
				String askPer = decimalFormat.format(low1);

				barBidText.setText(" " + bidPer);
				barAskText.setText(askPer + " ");

				bidPercentBar.setBarSize((int) (high1 * width), barBidText.getHeight());
				askPercentBar.setBarSize((int) (width * low1), barAskText.getHeight());
			} else {
				bidPercentBar.setVisibility(View.GONE);
				askPercentBar.setVisibility(View.GONE);
				barAskText.setText("");
				barBidText.setText("");
			}
		}
	}

	/**
	 * Sets the labels shared by all tab types, then the tab-specific set; only tab types 2 and 3
	 * show the extra rows, and a tabType of -1 changes only the shared labels.
	 */
	private void setLabels() {
		highView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_high_short));
		lowView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_low_short));
		tnvrView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_turnover_short));
		trView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_no_of_tr_short));
		sprdView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_spread_short));
		opView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_open_short));
		prvView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_close_short));
		volView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_volume_short));
		lotView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_boardlot_short));
		currView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_currency));

		if (tabType == 0) {
			setExtraRowsVisibility(View.GONE);
			peView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_peratio_short));
			mHView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_onemthhigh_short));
			mLView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_onemthlow_short));
			yldView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_yield_short));
			dpsView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_dps_short));
		} else if (tabType == 1) {
			setExtraRowsVisibility(View.GONE);
			peView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_nav_short));
			mHView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_onemthhigh_short));
			mLView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_onemthlow_short));
			yldView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_etf_prem));
			dpsView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_dps_y));
		} else if (tabType == 2) {
			setExtraRowsVisibility(View.VISIBLE);
			peView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_periv_short));
			mHView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_money));
			mLView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_prem));

			left9View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outqty));
			left10View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_relsec));
			left11View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_price));
			left12View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_changePer));
			yldView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_exercseprice_short));
			dpsView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_delta));
			shortSellView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_egear_short));
			right9View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outqty2));
			right10View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_entitle_short));
			right11View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tr_days));
			right12View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_last_tr));
			// The arrow is sized to the label height converted back to unscaled units; e.g. a 60
			// px label with density 3.0 and factor 1.0 gives 20 by 20.
			AppJumpUtil.setViewSize(left11Arrow, (int)(left11View.getHeight() / (AppJumpUtil.density * AppJumpUtil.getScaleFactor())), (int)(left11View.getHeight() / (AppJumpUtil.density * AppJumpUtil.getScaleFactor())));
		} else if (tabType == 3) {
			setExtraRowsVisibility(View.VISIBLE);
			peView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_periv_short));
			mHView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice_short));
			mLView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_prem));

			left9View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outqty));
			left10View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_relsec));
			left11View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_price));
			left12View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_changePer));
			yldView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_callprice_short));
			dpsView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice_short3));
			shortSellView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_gear_short));
			right9View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outqty2));
			right10View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_entitle_short));
			right11View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tr_days));
			right12View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_last_tr));
			AppJumpUtil.setViewSize(left11Arrow, 10, 10);
		}
	}

	/**
	 * Binds only when the stored quote's code name matches quoteCode, so a quote stored for an
	 * earlier code is not drawn under the new slot code.
	 */
	private void onQuoteDataReady(HashMap quoteDataTmp) {
		if (codes.size() == 1) {
			QuoteDetail quote = null;
			if (quoteDataTmp.get(quoteCode) != null && quoteDataTmp.get(quoteCode) instanceof QuoteDetail) {
				quote = (QuoteDetail) quoteDataTmp.get(quoteCode);
			}
			if (quote != null&&quoteCode.equals(quote.getCodeName())) {
				currentCode = quote.getCodeName();
				// Binding happens before the prefix is stripped, so currentCode keeps the full
				// name while loadIpoData runs inside bindQuoteData.
				bindQuoteData(quote, ssFragCode);
				// Removes a leading "SH." or "SZ."; e.g. "SH.600000" becomes "600000". A code
				// starting "SH" without the dot is unchanged.
				if (currentCode.startsWith("SH")){
					currentCode = currentCode.replace("SH.","");
				} else if (currentCode.startsWith("SZ")){
					currentCode = currentCode.replace("SZ.","");
				}

				// Pushes the same quote to this slot's ChartController summary row: row 0 for
				// "code3", row 1 for "code4".
				if (ssFragCode.equals("code3")) {
					ChartController.instance.updateRow(currentCode, 0, quote, "code3");
				} else if (ssFragCode.equals("code4")) {
					ChartController.instance.updateRow(currentCode, 1, quote, "code4");
				}
			}
		}
	}

	/**
	 * Shows or hides all eight extra rows together; the labels in them are set separately in
	 * setLabels.
	 */
	private void setExtraRowsVisibility(int visibility) {
		left9Layout.setVisibility(visibility);
		left10Layout.setVisibility(visibility);
		left11Layout.setVisibility(visibility);
		left12Layout.setVisibility(visibility);
		right9Layout.setVisibility(visibility);
		right10Layout.setVisibility(visibility);
		right11Layout.setVisibility(visibility);
		right12Layout.setVisibility(visibility);
	}

	/**
	 * Fills the rows used by tab types 2 and 3; the trailing notes name the cell each getter
	 * feeds.
	 */
	private void bindExtraFields(QuoteDetail quote) {
		if (!quote.isNull(quote.getTimeStamp())) { //periv
            peDataView.setText(quote.getTimeStamp());
        }
		if (!quote.isNull(quote.getUpdateTime())) { //prem
            mLDataView.setText(quote.getUpdateTime());
        }
		if (!quote.isNull(quote.getLotSize())) { //outqty
			left9DataView.setText(quote.getLotSize());
		}
        // The related code rows are filled only when ipoCode is set, which sendRequest does for
        // tab types 2 and 3.
        if (!TextUtils.isEmpty(ipoCode)) { //relsec
			String code = ipoCode;
			// A non-numeric code loses everything up to its first dot, e.g. "HK.12345" becomes
			// "12345", and a code with no dot is kept whole. A numeric code is saved as recentCode
			// and padded to five digits, e.g. "700" becomes "00700".
			if (!code.matches("[0-9]+")) {
				code = code.substring(code.indexOf(".") + 1);
			} else {
				recentCode = code;
				code = StringUtil.padLeftZeros(code, 5);
			}
			left10DataView.setText(code);

			if (!quote.isNull(quote.getDateText())) { //price
                left11DataView.setText(quote.getDateText());
            }
			if (!quote.isNull(quote.getDateRaw())) { //%
                left12DataView.setText(quote.getDateRaw());
            }

			// The related range value from field "40" colours both related price cells and sets
			// the left-11 arrow from its sign.
			if (!quote.isNull(quote.getRange())) {
				Object[] objs = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.currentActivity, quote.getRange());
				left11DataView.setTextColor((int)objs[0]);
				left12DataView.setTextColor((int)objs[0]);
				left11Arrow.setImageDrawable((Drawable)objs[1]);
				left11Arrow.setVisibility((int)objs[2]);
			}
        }

		// getDateText feeds both the left-11 price cell above and this right-9 cell.
		if (!quote.isNull(quote.getDateText())) { //outqty
            right9DataView.setText(quote.getDateText());
        }
		if (!quote.isNull(quote.getStatusText())) { //entitle
            right10DataView.setText(quote.getStatusText());
        }
		if (!quote.isNull(quote.getBidSize())) { //tr_days
            right11DataView.setText(quote.getBidSize());
        }
		if (!quote.isNull(quote.getAskSize())) { //last_tr
            right12DataView.setText(quote.getAskSize());
        }
	}

	/**
	 * Replaces codes with the single code for this slot; a slot value other than "code3" or
	 * "code4" leaves codes unchanged.
	 */
	private void updateCodeList() {
		String[] sendCodes = null;
		if (ssFragCode.equals("code3")) {
			sendCodes=new String[]{ChartController.firstCode};
		} else if (ssFragCode.equals("code4")) {
			sendCodes=new String[]{ChartController.secondCode};
		}
		if (sendCodes != null) {
			codes.clear();
			codes.add(sendCodes[0]);
		}
	}
}
