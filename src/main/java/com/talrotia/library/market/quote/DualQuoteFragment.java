/*
 * Shows live quote details for one code of a chart pair: labels, price fields, market depth,
 * recent trades and a two-sided percentage bar. onCreateView reads the fragment type before
 * initViews and setLabels, because both branch on it or use the views it finds. Each request
 * cycle, sendRequest rebuilds the code list and the field list and sends them over TCP.
 * handleQuoteStruct merges each matching update into a QuoteDetail kept in the shared map, along
 * with highLowMap and lastTransMap. handleUI then binds that detail to the views and to the
 * ChartController summary row. onPause cancels the timer and withdraws the request, which also
 * empties codes.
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
import android.widget.RelativeLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import app.adapters.BidAskPriceAdapter;
import app.adapters.TransactionListAdapter;
import app.format.PullToRefreshTouchListener;
import app.model.HighLowRange;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows one side of a dual quote, chosen by the "hkSsFrag" argument: "code1" binds
 * ChartController.firstCode and summary row 0, "code2" binds secondCode and row 1. Any other
 * value leaves codes empty and no ask/bid adapter is built.
 */
public class DualQuoteFragment extends TimedRefreshFragment
{
	// Main View Elements
    private View rootView;
    /**
     * Depth and recent-trade lists; both get the pull-to-refresh touch listener in manual update
     * mode.
     */
    private MyListViewItemNoMove	askBidList, lastTransList;
    private TransactionListAdapter 	lastTransAdapter;
    private BidAskPriceAdapter		askBidAdapter;
    
    /**
     * Containers that AppGlobals.addStructTags fills from porData each time bindQuote sees any
     * status field.
     */
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;

    /**
     * Label views get fixed text in setLabels, while the matching *Data views are rewritten by
     * bindQuote.
     */
    private TransTextView lot, lotData, mHigh, mHighData, mLow, mLowData, curr, currData, high, highData, low, lowData,turnover, turnoverData, limitUp, limitUpData;
    private TransTextView volumeRatio, volumeRatioData, pe, peData, open, openData, prev, prevData, volume, volumeData;
    private TransTextView dps, dpsData, yield, yieldData, change;
    private TransTextView changePercent, nominal;
    private TransTextView bid, ask, shortSel, shortSelData;
    /**
     * The two bars are sized in bindQuote as fractions of percentLayout's width; the text views
     * show those fractions as percentages.
     */
    private TransTextView bidPercentBar, askPercentBar, askBarText, bidBarText;
    private ImageView arrow;
    /**
     * Theme colours read once in initViews, falling back to black, and passed to applyHighLowColor
     * for the high and low fields.
     */
    private int textColor, dataColor;
    private LayoutInflater inflater;
    /**
     * Row height shared by both list adapters, derived in initViews from the trade list's declared
     * height.
     */
    private int rowHeight;
    /**
     * The bound code name with its "SH." or "SZ." prefix removed, as passed to
     * ChartController.updateRow.
     */
    private String currentCode;
    /**
     * Map key for this fragment's quote. initViews sets it only when price alerts are enabled, and
     * handleQuoteStruct sets it again on every update. Until then it is null, and handleQuoteMap
     * finds nothing.
     */
    private String quoteCode;
    
    /**
     * Keeps its previous value when the code has neither prefix.
     */
    public String marketId;
    /**
     * Status values kept across updates: each setter runs only when the update carries that field,
     * so older values stay until they are replaced.
     */
    PorDataStruct porData = new PorDataStruct();

    /**
     * Rows hidden together by setRowsVisibility from setLabels.
     */
    private LinearLayout left9Layout;
    private LinearLayout left10Layout;
    private LinearLayout left11Layout;
    private LinearLayout left12Layout;
    private LinearLayout right9Layout;
    private LinearLayout right10Layout;
    private LinearLayout right11Layout;
    private LinearLayout right12Layout;
    /**
     * Last non-blank change value shown in nominal; bindQuote compares against it to decide
     * whether to flash the view.
     */
    private String lastNominal = "";
    /**
     * Filled by updateQuoteData. bindQuote reads "9" and "11" as month and 52-week highs, and "10"
     * and "12" as month and 52-week lows.
     */
    private Map highLowMap = new HashMap();
    private String fragmentType;
    /**
     * The bid and ask areas share one price-alert click listener; percentLayout's measured width
     * scales the bars.
     */
    private LinearLayout bidLayout;
    private LinearLayout askLayout;
    private LinearLayout percentLayout;
	
	
    /**
     * Market depth filled by ChartController.updateQuoteData and handed to the ask/bid adapter
     * once the quote reports it is loaded.
     */
    public ConcurrentHashMap lastTransMap = new ConcurrentHashMap();

	/**
	 * The fragment type must be read before initViews, and initViews must run before setLabels,
	 * because setLabels writes into the views it finds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args!=null)
			fragmentType = args.getString("hkSsFrag", "");
		rootView = inflater.inflate(LayoutRes.com_talrotia_dual_quote_main_content, null);
		this.inflater = inflater;
		
		initViews();
		setLabels();	
		return createView(rootView);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * change the row visibility
	 * 
	 * @param visibility
	 */
	private void setRowsVisibility(int visibility)
	{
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
	 * Rebuilds codes from scratch on every request; an unrecognised type leaves it empty.
	 */
	private void initCodes()
	{
		codes = new ArrayList<String>();
		String[] codeArray;
		if (fragmentType.equals("code1")) {
			codeArray = new String[]{ChartController.firstCode};
		}
		else if (fragmentType.equals("code2")) {
			codeArray = new String[]{ChartController.secondCode};
		}
		else {
			codeArray = null;
		}
		if (codeArray != null) {
			codes.clear();
			codes.add(codeArray[0]);
		}
	}

	
	/**
	 * set market id (SH-87 or SZ-158), add the fields, market id and 324S1, OrderRatioAH, 82S1 to field list
	 * @param fields - quote fields
	 */
	private void initFieldList(final String[] fields){
		
		// Requires codes to hold at least one entry, so it must follow initCodes. For example,
		// codes ["SH.600000"] gives fieldList = fields, then the market id, then the fields mapped
		// from the three pending codes.
		fieldList = new ArrayList<String>();
		for(final String i : fields) fieldList.add(i);
		if(codes.get(0).startsWith("SH"))	 marketId = "87";	
		else if(codes.get(0).startsWith("SZ"))	 marketId = "158";

		fieldList.add(marketId);
		// Written to the shared ChartController instance, so any other reader of pendingCodes sees
		// these three codes.
		ChartController.instance.pendingCodes =  new String[]{"324S1", "OrderRatioAH", "82S1"};
		
		final ArrayList<String> secondCallFields = new ArrayList<String>();
		for(final String i: ChartController.instance.pendingCodes) secondCallFields.add(i);
		fieldList.addAll(AppGlobals.mapCodeFields(secondCallFields, false, codes));
		
	}
	/**
	 * init views layout params
	 */
	private void initViews(){
		
		
		// The TypedArray is read at indexes 0 and 1 in the order the attributes are listed, then
		// recycled as the framework requires.
		TypedArray temp = AppGlobals.currentActivity.obtainStyledAttributes(new int[] {AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data});
		textColor = temp.getColor(0, Color.BLACK);
		dataColor = temp.getColor(1, Color.BLACK);
		temp.recycle();

		
		// Hides the label, arrow and change views of this fragment's summary row and blanks its
		// change percentage; updateRow later fills the row.
		if (fragmentType.equals("code1")) {
			
			ChartController.instance.quoteRows[0].labelView.setVisibility(View.GONE);
			ChartController.instance.quoteRows[0].arrowView.setVisibility(View.GONE);
			ChartController.instance.quoteRows[0].changePerView.setText("");
			ChartController.instance.quoteRows[0].changeView.setVisibility(View.GONE);
		} else if (fragmentType.equals("code2")) {
			
			ChartController.instance.quoteRows[1].labelView.setVisibility(View.GONE);
			ChartController.instance.quoteRows[1].arrowView.setVisibility(View.GONE);
			ChartController.instance.quoteRows[1].changePerView.setText("");
			ChartController.instance.quoteRows[1].changeView.setVisibility(View.GONE);
		}
		final LinearLayout nominalLayout = (LinearLayout) rootView.findViewById(ViewIds.nominal_layout);
        final RelativeLayout.LayoutParams nominalLayoutParams = (RelativeLayout.LayoutParams) nominalLayout.getLayoutParams();
        // Margin in pixels is scale × 45 × density; at scale 1 and density 2 that gives 90 px.
        nominalLayoutParams.leftMargin = (int) (AppGlobals.getScaleFactor() * 45.0F * AppGlobals.density);
		
		topLayout = (LinearLayout) rootView.findViewById(ViewIds.linearlayouttop);
		bottomLayout = (LinearLayout) rootView.findViewById(ViewIds.linearlayoutbottom);
	
		arrow		=	(ImageView) rootView.findViewById(ViewIds.arrow);
		ask			= 	(TransTextView) rootView.findViewById(ViewIds.ask);
		askBidList	=	(MyListViewItemNoMove) rootView.findViewById(ViewIds.askbid_list);
		bid			= 	(TransTextView) rootView.findViewById(ViewIds.bid);
		change		= 	(TransTextView) rootView.findViewById(ViewIds.change);
		changePercent=	(TransTextView) rootView.findViewById(ViewIds.change_per);
		curr		= 	(TransTextView) rootView.findViewById(ViewIds.curr);
		currData	= 	(TransTextView) rootView.findViewById(ViewIds.curr_data);
		dps			= 	(TransTextView) rootView.findViewById(ViewIds.dps);
		dpsData		= 	(TransTextView) rootView.findViewById(ViewIds.dps_data);
		high		= 	(TransTextView) rootView.findViewById(ViewIds.high);
		highData	= 	(TransTextView) rootView.findViewById(ViewIds.high_data);
		lastTransList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.lasttrans_list);
		lot			= 	(TransTextView) rootView.findViewById(ViewIds.lot);
		lotData		= 	(TransTextView) rootView.findViewById(ViewIds.lot_data);
		low			= 	(TransTextView) rootView.findViewById(ViewIds.low);
		lowData		= 	(TransTextView) rootView.findViewById(ViewIds.low_data);
		mHigh		= 	(TransTextView) rootView.findViewById(ViewIds.mH);
		mHighData	= 	(TransTextView) rootView.findViewById(ViewIds.mH_data);
		mLow		= 	(TransTextView) rootView.findViewById(ViewIds.mL);
		mLowData	= 	(TransTextView) rootView.findViewById(ViewIds.mL_data);
		nominal		= 	(TransTextView) rootView.findViewById(ViewIds.nominal);
		open		= 	(TransTextView) rootView.findViewById(ViewIds.op);
		openData	= 	(TransTextView) rootView.findViewById(ViewIds.op_data);
		pe			= 	(TransTextView) rootView.findViewById(ViewIds.pe);
		peData		= 	(TransTextView) rootView.findViewById(ViewIds.pe_data);
		prev		= 	(TransTextView) rootView.findViewById(ViewIds.prv);
		prevData	= 	(TransTextView) rootView.findViewById(ViewIds.prv_data);
		shortSel	= 	(TransTextView) rootView.findViewById(ViewIds.shortSel);
		shortSelData= 	(TransTextView) rootView.findViewById(ViewIds.shortSel_data);
		volumeRatio	= 	(TransTextView) rootView.findViewById(ViewIds.sprd);
		volumeRatioData= (TransTextView) rootView.findViewById(ViewIds.sprd_data);
		turnover		= 	(TransTextView) rootView.findViewById(ViewIds.tnvr);
		turnoverData	= 	(TransTextView) rootView.findViewById(ViewIds.tnvr_data);
		limitUp			= 	(TransTextView) rootView.findViewById(ViewIds.tr);
		limitUpData		= 	(TransTextView) rootView.findViewById(ViewIds.tr_data);
		volume			= 	(TransTextView) rootView.findViewById(ViewIds.vol);
		volumeData		= 	(TransTextView) rootView.findViewById(ViewIds.vol_data);
		yield			= 	(TransTextView) rootView.findViewById(ViewIds.yld);
		yieldData		= 	(TransTextView) rootView.findViewById(ViewIds.yld_data);
		bidLayout		= 	(LinearLayout) rootView.findViewById(ViewIds.ll_bid);
		askLayout		= 	(LinearLayout) rootView.findViewById(ViewIds.ll_ask);
		percentLayout	= 	(LinearLayout) rootView.findViewById(ViewIds.ln_percent);
		bidPercentBar	= 	(TransTextView) rootView.findViewById(ViewIds.bid_percent_bar);
		askPercentBar	= 	(TransTextView) rootView.findViewById(ViewIds.ask_percent_bar);
		askBarText		= 	(TransTextView) rootView.findViewById(ViewIds.bar_ask_text);
		bidBarText		= 	(TransTextView) rootView.findViewById(ViewIds.bar_bid_text);

		// Price-alert mode sets quoteCode early, shows the 9×10 bid and ask arrows, and makes both
		// areas open an alert for quoteCode.
		if (AppGlobals.isPriceAlertEnabled()){
			if (fragmentType.equals("code1"))
				quoteCode = ChartController.firstCode;
			else if (fragmentType.equals("code2"))
				quoteCode = ChartController.secondCode;

			final ImageView bidArrow = (ImageView) rootView.findViewById(ViewIds.bid_arrow);
			final ImageView askArrow = (ImageView) rootView.findViewById(ViewIds.ask_arrow);
			AppGlobals.setViewSize(bidArrow, 9, 10);
			AppGlobals.setViewSize(askArrow, 9, 10);
			bidArrow.setVisibility(View.VISIBLE);
			askArrow.setVisibility(View.VISIBLE);
		final View.OnClickListener clickAskListener = new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {

					// In swipe-back mode the click does nothing without a push device token;
					// otherwise it starts the main activity with id 95 and the quote code in the
					// bundle.
					if (RevampUtils.isSwipeBackEnabled()){
						if (TextUtils.isEmpty(PushNotificationHelper.deviceToken)) {
						
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putString("key_quote_code", quoteCode);
						RevampUtils.startMainActivity(95, bundle);
					} else {
						// Otherwise the click acts only when the current fragment is a
						// QuoteMainFragment.
						final BaseFragment fragment = AppGlobals.currentFragment;
						if (fragment != null && fragment instanceof QuoteMainFragment) {
							((QuoteMainFragment) fragment).showPriceAlert(quoteCode);
						}
					}
				}
			};
			bidLayout.setOnClickListener(clickAskListener);
			askLayout.setOnClickListener(clickAskListener);
		}
		
		

		////Layout
		left9Layout 	= (LinearLayout) rootView.findViewById(ViewIds.left_9_layout);
		left10Layout		= (LinearLayout) rootView.findViewById(ViewIds.left_10_layout);
		left11Layout		= (LinearLayout) rootView.findViewById(ViewIds.left_11_layout);
		left12Layout		= (LinearLayout) rootView.findViewById(ViewIds.left_12_layout);
		right9Layout		= (LinearLayout) rootView.findViewById(ViewIds.right_9_layout);
		right10Layout		= (LinearLayout) rootView.findViewById(ViewIds.right_10_layout);
		right11Layout		= (LinearLayout) rootView.findViewById(ViewIds.right_11_layout);
		right12Layout		= (LinearLayout) rootView.findViewById(ViewIds.right_12_layout);
		

		// The int layout height is divided by 5 before scaling. A height of 200 at scale 1 and
		// density 2 gives 40 × 2 = 80; a negative constant such as MATCH_PARENT gives 0.
		rowHeight = (int) (lastTransList.getLayoutParams().height / 5 * AppGlobals.getScaleFactor() * AppGlobals.density);
		lastTransAdapter = new TransactionListAdapter(inflater, rowHeight, true);
		lastTransAdapter.setListView(lastTransList);
		lastTransList.setAdapter(lastTransAdapter);
		
		// Depth rows depend on the exchange prefix of this side's code.
		if (fragmentType.equals("code1"))
			initAskBidAdapter(ChartController.firstCode);
		else if (fragmentType.equals("code2"))
			initAskBidAdapter(ChartController.secondCode);

		// Uses the adapter built just above.
		askBidAdapter.setListView(askBidList);
		askBidList.setAdapter(askBidAdapter);
		AppGlobals.setViewSize(arrow, 20, ViewGroup.LayoutParams.MATCH_PARENT);
		// swipe is read here, so setSwipe has to be called before the view is created for these
		// listeners to receive it.
		if (SettingHelper.updateType == SettingHelper.HAND) {
			PullToRefreshTouchListener touchLis = new PullToRefreshTouchListener(swipe);
			askBidList.setOnTouchListener(touchLis);
			lastTransList.setOnTouchListener(touchLis);}
		
	}

	/**
	 * create the ask/bid adapter: 10 rows for SH codes, 5 rows for SZ codes
	 * @param code - quote code
	 */
	private void initAskBidAdapter(final String code){
		// Any other prefix leaves askBidAdapter as it was.
		if(code.startsWith("SH")){
			askBidAdapter = new BidAskPriceAdapter(inflater, rowHeight, 10);
		}else if(code.startsWith("SZ")){
			askBidAdapter = new BidAskPriceAdapter(inflater, rowHeight, 5);
		}
	}

	/**
	 *  bind Quote Data from dualQuotelist
	 * @param quoteItem - QuoteDetail
	 */
	private void bindQuote(final QuoteDetail quoteItem, final String fragmentType){
		// Each field is written only when isNull says the update carries it, so values from
		// earlier updates stay on screen. The full-name value is treated as the high and coloured
		// against the 52-week and month highs.
		final String high = quoteItem.getFullName();			
        if (!quoteItem.isNull(high)) {
            highData.setText(high);
            final String wkHigh = (String) highLowMap.get("11");
            final String mthHigh = (String) highLowMap.get("9");
            AppGlobals.applyHighLowColor(true, this.high, highData, high, wkHigh, mthHigh, textColor, dataColor);
        }

        final String low = quoteItem.getRawPrice();
        if (!quoteItem.isNull(low)) {
            lowData.setText(low);
            final String wkLow = (String) highLowMap.get("12");
            final String mthLow = (String) highLowMap.get("10");
            AppGlobals.applyHighLowColor(false, this.low, lowData, low, wkLow, mthLow, textColor, dataColor);
        }
		// porData is updated and the tags rebuilt only when at least one of these seven fields is
		// present.
		if(!quoteItem.isNull(high)||!quoteItem.isNull(low)||!quoteItem.isNull(quoteItem.getPreMarket())||!quoteItem.isNull(quoteItem.getHigh52w())||
				!quoteItem.isNull(quoteItem.getLocaleText())||!quoteItem.isNull(quoteItem.getNavText())||
				!quoteItem.isNull(quoteItem.getNetAssetText())){
			
		if (!quoteItem.isNull(quoteItem.getPreMarket())) porData.setSuspend(quoteItem.getPreMarket());
        if (!quoteItem.isNull(quoteItem.getHigh52w())) porData.setEvent(quoteItem.getHigh52w());
        if (!quoteItem.isNull(high))  {
            porData.setHigh(high);
            porData.setWkHigh52((String)highLowMap.get("11"));
            porData.setMthHigh((String)highLowMap.get("9"));
            }
       
        if (!quoteItem.isNull(low)) {
            porData.setLow(low);
            porData.setWkLow52((String) highLowMap.get("12"));
            porData.setMthLow((String) highLowMap.get("10"));
        }
        if (!quoteItem.isNull(quoteItem.getLocaleText())) {
        	// "1" sets the flag; any other present value clears it, and the same holds for the two
        	// fields below.
        	if("1".equals(quoteItem.getLocaleText()))
                porData.setVcmIndicator(true);
            else
                porData.setVcmIndicator(false);
    	}
        if (!quoteItem.isNull(quoteItem.getNavText())) {
        	if("1".equals(quoteItem.getNavText()))
                porData.setPos_on("1");
            else
                porData.setPos_on("0");
    	}
        if (!quoteItem.isNull(quoteItem.getNetAssetText())) {
        	if("1".equals(quoteItem.getNetAssetText()))
                porData.setCas_on("1");
            else
                porData.setCas_on("0");
        }
       

		AppGlobals.addStructTags(false, topLayout,bottomLayout,porData);
		}
		// Fixed mapping of detail getters to data views; a missing getter value leaves its view
		// unchanged.
		if (!quoteItem.isNull(quoteItem.getLow()))
			turnoverData.setText(quoteItem.getLow());
		if (!quoteItem.isNull(quoteItem.getBidSize()))
			limitUpData.setText(quoteItem.getBidSize());
		if (!quoteItem.isNull(quoteItem.getYieldText()))
			volumeRatioData.setText(quoteItem.getYieldText());
		if (!quoteItem.isNull(quoteItem.getTradeTime()))
			peData.setText(quoteItem.getTradeTime());
		if (!quoteItem.isNull(quoteItem.getPeRatio()))
			mHighData.setText(quoteItem.getPeRatio());
		if (!quoteItem.isNull(quoteItem.getRegion()))
			mLowData.setText(quoteItem.getRegion());
		if (!quoteItem.isNull(quoteItem.getHigh()))
			openData.setText(quoteItem.getHigh());
		if (!quoteItem.isNull(quoteItem.getDueDate()))
			prevData.setText(quoteItem.getDueDate());
		if (!quoteItem.isNull(quoteItem.getDividend()))
			volumeData.setText(quoteItem.getDividend());
		if (!quoteItem.isNull(quoteItem.getAskSize()))
			lotData.setText(quoteItem.getAskSize());
		if (!quoteItem.isNull(quoteItem.getSummary()))
			currData.setText(quoteItem.getSummary());
		if (!quoteItem.isNull(quoteItem.getYield()))
			yieldData.setText(quoteItem.getYield());
		if (!quoteItem.isNull(quoteItem.getPostMarket()))
			dpsData.setText(quoteItem.getPostMarket());
		if (!quoteItem.isNull(quoteItem.getTarget()))
			shortSelData.setText(quoteItem.getTarget());
		if (!quoteItem.isNull(quoteItem.getShares()))
			bid.setText(quoteItem.getShares());
		if (!quoteItem.isNull(quoteItem.getPbRatio()))
			ask.setText(quoteItem.getPbRatio());
		// A new non-blank change value flashes nominal only if nominal already showed text and the
		// value differs from lastNominal, e.g. "10.2" then "10.3". While no change value has ever
		// arrived, the due date is shown instead; after one has, a blank update leaves nominal
		// alone.
		if (!StringUtil.isBlank(quoteItem.getChange())) {
			if (!StringUtil.isBlank(nominal.getText().toString()) && !quoteItem.getChange().equals(lastNominal))
				WatchlistStore.flashBackground(nominal);
			lastNominal = quoteItem.getChange();
			nominal.setText(lastNominal);
		} else if (StringUtil.isBlank(lastNominal)) {
			String nominalText = nominal.getText().toString();
			final String lastDate = quoteItem.getDueDate();
			if (!StringUtil.isBlank(nominalText) && !nominalText.equals(lastDate))
				WatchlistStore.flashBackground(nominal);
			nominal.setText(lastDate);
		}
		if (!quoteItem.isNull(quoteItem.getMarket()))
			changePercent.setText(quoteItem.getMarket());
		// getPriceDisplayStyle returns a colour at [0], an arrow drawable at [1] and a visibility
		// at [2]; the colour goes to nominal, change and changePercent alike.
		if (!quoteItem.isNull(quoteItem.getOpenPrice())){
			change.setText(quoteItem.getOpenPrice());	
			final Object[] result = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, quoteItem.getOpenPrice());
			nominal.setTextColor((Integer) result[0]);
			changePercent.setTextColor((Integer) result[0]);
			change.setTextColor((Integer) result[0]);
			arrow.setImageDrawable((Drawable) result[1]);
			arrow.setVisibility((Integer) result[2]);
		}
		// Depth reaches the adapter only after the detail reports it is loaded; before that,
		// lastTransMap is not shown.
		if (quoteItem.isLoaded())
            askBidAdapter.setQuotes(lastTransMap);

		// An empty or null trade list keeps the rows already shown.
		if (quoteItem.getItems() != null && quoteItem.getItems().size() > 0) {
			lastTransAdapter.setItems(quoteItem.getItems());
		}
		// High and low are fractions of the bar width. For 0.35 on a 400 px layout, the text reads
		// " 35%" and the bar gets 140 px. Before layout the width is 0, so both bars are hidden.
		if (quoteItem.getChart() != null) {
			HighLowRange range = quoteItem.getChart();
			double yearHigh = range.getHigh();
			double yearLow = range.getLow();

			double totalWidth = percentLayout.getWidth();

			if (totalWidth > 0 && (yearHigh > 0 || yearLow > 0)) {
				bidPercentBar.setVisibility(View.VISIBLE);
				askPercentBar.setVisibility(View.VISIBLE);
				NumberFormat format = new DecimalFormat("0%");
				String yrHigh = format.format(yearHigh);
				String yrLow = format.format(yearLow);
				bidBarText.setText(" " + yrHigh);
				askBarText.setText(yrLow + " ");

				bidPercentBar.resizeOrHide((int) (yearHigh * totalWidth), bidBarText.getHeight());
				askPercentBar.resizeOrHide((int) (totalWidth * yearLow), askBarText.getHeight());
			} else {
				bidPercentBar.setVisibility(View.GONE);
				askPercentBar.setVisibility(View.GONE);
				askBarText.setText("");
				bidBarText.setText("");
			}
		}
	}

	
	/**
	 * set the text label
	 */
	private void setLabels() {

        // The extra rows are hidden before any label text is set.
        setRowsVisibility(View.GONE);
		high.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_high_short));
		low.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_low_short));
		turnover.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_turnover_short));
		limitUp.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_limit_up));
		volumeRatio.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_volume_ratio));
		pe.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_tnvr_1));
		mHigh.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_onemthhigh_short));
		mLow.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_onemthlow_short));
		open.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_open_short));
		prev.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_close_short));
		volume.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_volume_short));
		lot.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_limit_down));
		curr.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_order));
		yield.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_mkt_cap_short));
		dps.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_52high_short));
		shortSel.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_52low_short));
	}
	
    /**
     * handle content not using quoteStruct
     */
	private void handleQuoteMap(final HashMap map) {
		// Binds only when exactly one code is active and the detail's code name equals it.
		// "SH.600000" becomes "600000" for updateRow, on row 0 for code1 and row 1 for code2.
		if (codes.size() == 1) {
			final QuoteDetail quoteItem = map.get(quoteCode) != null && map.get(quoteCode) instanceof QuoteDetail ? (QuoteDetail) map.get(quoteCode)
					: null;
			if (quoteItem != null) {
				if (codes.get(0).equals(quoteItem.getCodeName())) {
					bindQuote(quoteItem, fragmentType);
					currentCode		=	quoteItem.getCodeName();
			        if(currentCode.startsWith("SH")){
			            currentCode = currentCode.replace("SH.", "");
			        }else if(currentCode.startsWith("SZ")){
			            currentCode = currentCode.replace("SZ.", "");
			        }
		        	
					if (fragmentType.equals("code1"))
						ChartController.instance.updateRow(currentCode, 0, quoteItem, "code1");
					else if (fragmentType.equals("code2"))
						ChartController.instance.updateRow(currentCode ,1, quoteItem, "code2");
				}
			}
		}
	}
	
	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		
	}
	
	/**
	 * handle quoteStruct market depth
	 */
	@Override
	public void handleQuoteStruct(final QuoteItem quoteItem, final HashMap map) {
    	// Ignored unless one code is active. quoteCode is re-read from ChartController on each
    	// call so it follows code changes, and updates for other codes are dropped.
    	String tmpCode =  quoteItem.getCode();
    	if (codes.size() == 1) {		
    		if (fragmentType.equals("code1"))
				quoteCode	=	ChartController.firstCode;
			else if (fragmentType.equals("code2"))
				quoteCode =  ChartController.secondCode;

			if (quoteCode != null && quoteCode.equals(tmpCode)) {
				QuoteDetail quoteItemFromMap = (QuoteDetail) (map.get(quoteCode) != null && map.get(quoteCode) instanceof QuoteDetail ? map.get(quoteCode) : null);
				// Creates the detail in the shared map when missing, so the next handleQuoteMap
				// finds it under quoteCode.
				if (quoteItemFromMap == null) {
					quoteItemFromMap = new QuoteDetail();
					quoteItemFromMap.setCodeName(quoteCode);
					map.put(quoteCode, quoteItemFromMap);
				}

				final Map innerMap = quoteItem.getFieldMap();

				quoteItemFromMap.setCodeName(tmpCode);
				// Merges the update's fields into the detail and into highLowMap and lastTransMap,
				// then flags that the UI needs refreshing.
				ChartController.instance.updateQuoteData(innerMap,0, quoteItemFromMap,fragmentType,-1, highLowMap,lastTransMap);
		        isNeedRefresh = true;
			}
		}
	}
	
	@Override
	public void handleUI(final HashMap map) {
        handleQuoteMap(map);
	}
	
	@Override
	public void sendRequest(){
		initCodes();
		initFieldList(ChartController.instance.quoteFieldIdsWarrant);
		RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
	}
	@Override
	public void onPause() {
		cancleMyTimer();
		removeRequest();
		super.onPause();
	}
	
	@Override
	public void removeRequest() {
		RequestCommand.sendQuoteLists(codes, fieldList);
		codes.clear();
	}
	
	public void setSwipe(final PullToRefreshLayout swipe) {
        this.swipe = swipe;
    }
}
