/*
 * Shows a compact index bar that rotates through pairs of index rows and keeps their quotes fresh.
 * onCreateView inflates the layout, and initViews binds the rows, fills the codes filter, and
 * wires the play/pause button and the row clicks. Two Timers run off the UI thread: the request
 * timer calls sendRequest every 8 s, and the switch timer steps the shared AppJumpUtil.displayMode
 * every 2 s. Both post to mHandler, and _refreshUI reads what 100 as a quote map and any other
 * value as a display mode. Quote items are filtered by codes, formatted per code in
 * updateStructFromQuote, and written to rows by updateViews.
 */
package com.talrotia.library.external;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import quote.QuoteBatch;
import quote.QuoteItem;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.futures.watchlist.FuturesMainFragment;
import app.futures.watchlist.FutureUtil;

import app.market.MarketFragment;

public class IndexBarBmpFM extends RefreshContentFragment{
	private View rootView;
	/**
	 * Quote codes for the Shanghai composite and the three HSIS indices; each is a key in the
	 * codes filter, in the request string and in updateViews' row matching, so a change here must
	 * agree with all three.
	 */
	private String shCompositeCode="CSI.000001", hsiCode="HSIS.HSI", aoiCode="HSIS.AOI",ceiCode="HSIS.CEI";
	TransTextView hsiTitle,hsiNominal,hsiChange;
	TransTextView aoiTitle,turnover;
	TransTextView ceiTitle,ceiNominal,ceiChange;
	TransTextView qizhiTitle, qizhiChange, qizhiNominal;
	TransTextView hqiTitle, hqiNominal, hqiChange;
	ImageView playPauseButton;
	Timer switchTimer;
	LinearLayout hsiLayout,aoiLayout,ceiLayout, qizhiLayout, hqiLayout;
	LinearLayout shciLayout,shAoiLayout;
	TransTextView shciTitle, shNominal, shChange, shAoiTitle, shTurnover;
	/**
	 * Shared flag MyRunnable sets when any accepted item arrives; it decides whether a map is
	 * posted and is reset right after posting.
	 */
	boolean dataChanged;
	private Timer requestTimer;
	private Drawable playDrawable, pauseDrawable;
	/**
	 * Futures contract codes, built in sendRequest as prefix plus the first listed contract; they
	 * stay null until a code map with that key is found, and null never equals a received code.
	 */
	private String hsiFutureCode,hhiFutureCode, hs1FutureCode,hh1FutureCode;
	String hqiTitleText;
	String qizhiTitleText;
	// 0 shows the main series, 1 the series marked with "*"
	private int futuresMode = 0;
	/**
	 * Read from AppJumpUtil.isFlagO once per onCreateView; it selects the layouts for modes 2 and
	 * 3, the last mode the switch timer reaches, and whether futures and "HSI" are requested.
	 */
	private boolean hqiEnabled =false;
	/**
	 * Static and public, so it outlives this fragment; the futures and Shanghai row clicks set it
	 * to true and nothing here sets it back.
	 */
	public static boolean fromIndexBar =false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.com_talrotia_indexbar_main, group, false);
		hqiEnabled = AppJumpUtil.isFlagO();
		
		initViews();
		return rootView;
	}
	
	private void initViews(){
		// The filter is rebuilt on every view creation; futures codes are appended later by
		// sendRequest, once each.
		codes.clear();
		codes.add(shCompositeCode);
		codes.add(hsiCode);
		codes.add(aoiCode);
		codes.add(ceiCode);
		// "HSI" must pass the filter so that its field "292" reaches updateStructFromQuote;
		// updateViews has no row for it, so it only drives futuresMode.
		codes.add("HSI");   // add HSI to codes, use for getting futures mode.
		
		hsiTitle = ((TransTextView)rootView.findViewById(ViewIds.index_hsi_title));
		hsiNominal = ((TransTextView)rootView.findViewById(ViewIds.nominal));
		hsiChange = ((TransTextView)rootView.findViewById(ViewIds.change));
		aoiTitle = (TransTextView)rootView.findViewById(ViewIds.index_aoi_title);
		turnover = (TransTextView)rootView.findViewById(ViewIds.turnover);
		ceiTitle = (TransTextView)rootView.findViewById(ViewIds.index_cei_title);
		ceiNominal = (TransTextView)rootView.findViewById(ViewIds.index_cei_nominal);
		ceiChange = (TransTextView)rootView.findViewById(ViewIds.index_cei_change);
		qizhiTitle = (TransTextView)rootView.findViewById(ViewIds.index_qizhi_title);
		qizhiNominal = (TransTextView)rootView.findViewById(ViewIds.index_qizhi_nominal);
		qizhiChange = (TransTextView) rootView.findViewById(ViewIds.index_qizhi_change);
		hqiTitle = (TransTextView)rootView.findViewById(ViewIds.index_hqi_title);
		hqiNominal = (TransTextView)rootView.findViewById(ViewIds.index_hqi_nominal);
		hqiChange = (TransTextView) rootView.findViewById(ViewIds.index_hqi_change);
		playPauseButton = (ImageView)rootView.findViewById(ViewIds.index_imageview);
		AppJumpUtil.setViewSize(playPauseButton, 0, 20);
		hqiTitleText=AppJumpUtil.getResString(StringRes2.com_talrotia_index_hqi);
		qizhiTitleText=AppJumpUtil.getResString(StringRes2.com_talrotia_index_qizhi);
		hsiLayout = (LinearLayout)rootView.findViewById(ViewIds.hsi_linearlayout);
		aoiLayout = (LinearLayout)rootView.findViewById(ViewIds.aoi_linearlayout);
		ceiLayout = (LinearLayout)rootView.findViewById(ViewIds.cei_linearlayout);
		qizhiLayout = (LinearLayout)rootView.findViewById(ViewIds.qizhi_linearlayout);
		hqiLayout = (LinearLayout)rootView.findViewById(ViewIds.hqi_linearlayout);
		
		shciLayout = (LinearLayout)rootView.findViewById(ViewIds.shci_linearlayout);
		shAoiLayout = (LinearLayout)rootView.findViewById(ViewIds.sh_aoi_linearlayout);
		shciTitle = (TransTextView)rootView.findViewById(ViewIds.index_shci_title);
		shNominal = (TransTextView)rootView.findViewById(ViewIds.sh_nominal);
		shChange = (TransTextView)rootView.findViewById(ViewIds.sh_change);
		shAoiTitle = (TransTextView)rootView.findViewById(ViewIds.index_sh_aoi_title);
		shTurnover = (TransTextView)rootView.findViewById(ViewIds.sh_turnover);

		// Applies the mode kept in the static AppJumpUtil.displayMode, so a recreated bar resumes
		// on the row pair last shown.
		showLayoutForState(AppJumpUtil.displayMode);

		// Index 0 of the returned array is the pause drawable and index 1 the play drawable,
		// following the order of the attribute array; the TypedArray is recycled once both are
		// read.
		TypedArray resArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_indexbar_btn_pause,
				AttrRes.com_talrotia_indexbar_btn_play
		});
		pauseDrawable = resArray.getDrawable(0);
		playDrawable = resArray.getDrawable(1);
		resArray.recycle();

		// The button shows the action a tap would take: play while paused, pause while running.
		playPauseButton.setImageDrawable(AppJumpUtil.paused ? playDrawable : pauseDrawable);
		playPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AppJumpUtil.paused is static and shared; pausing stops only the rotation, while
				// the request timer keeps fetching quotes.
				AppJumpUtil.paused = !AppJumpUtil.paused;
				if (AppJumpUtil.paused) {
					playPauseButton.setImageDrawable(playDrawable);
					cancelTimer(switchTimer);
				} else {
					playPauseButton.setImageDrawable(pauseDrawable);
					startSwitchTimer();
				}
			}
		});

		setClickListeners();

		// Posts the current mode through the handler as well, reaching the same showLayoutForState
		// path the switch timer uses.
		mHandler.sendEmptyMessage(AppJumpUtil.displayMode);
	}
	
	/**
	 * Mode 1 shows HSI with AOI turnover, 2 shows HSI with the first futures row when hqiEnabled
	 * and the Shanghai rows otherwise, 3 shows CEI with the second futures row, and 4 shows the
	 * Shanghai rows. A value with no case, such as 0 or 5, leaves every visibility unchanged.
	 */
	private void showLayoutForState(int displayMode) {
		switch(displayMode) {
			case 1:
				hsiLayout.setVisibility(View.VISIBLE);
				aoiLayout.setVisibility(View.VISIBLE);
				ceiLayout.setVisibility(View.GONE);
				qizhiLayout.setVisibility(View.GONE);
				hqiLayout.setVisibility(View.GONE);
				shciLayout.setVisibility(View.GONE);
				shAoiLayout.setVisibility(View.GONE);
				break;
			case 2:
				if (hqiEnabled) {
					hsiLayout.setVisibility(View.VISIBLE);
					aoiLayout.setVisibility(View.GONE);
					ceiLayout.setVisibility(View.GONE);
					qizhiLayout.setVisibility(View.VISIBLE);
					hqiLayout.setVisibility(View.GONE);
					shciLayout.setVisibility(View.GONE);
					shAoiLayout.setVisibility(View.GONE);
				} else {
					hsiLayout.setVisibility(View.GONE);
					aoiLayout.setVisibility(View.GONE);
					ceiLayout.setVisibility(View.GONE);
					qizhiLayout.setVisibility(View.GONE);
					hqiLayout.setVisibility(View.GONE);
					shciLayout.setVisibility(View.VISIBLE);
					shAoiLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if (hqiEnabled) {
					hsiLayout.setVisibility(View.GONE);
					aoiLayout.setVisibility(View.GONE);
					ceiLayout.setVisibility(View.VISIBLE);
					qizhiLayout.setVisibility(View.GONE);
					hqiLayout.setVisibility(View.VISIBLE);
					shciLayout.setVisibility(View.GONE);
					shAoiLayout.setVisibility(View.GONE);
				}else {
					hsiLayout.setVisibility(View.GONE);
					aoiLayout.setVisibility(View.GONE);
					ceiLayout.setVisibility(View.VISIBLE);
					qizhiLayout.setVisibility(View.GONE);
					// INVISIBLE, unlike GONE, keeps the futures slot's space, so CEI sits where it
					// would with the second futures row shown.
					hqiLayout.setVisibility(View.INVISIBLE);
					shciLayout.setVisibility(View.GONE);
					shAoiLayout.setVisibility(View.GONE);
				}
				break;
			case 4:
				hsiLayout.setVisibility(View.GONE);
				aoiLayout.setVisibility(View.GONE);
				ceiLayout.setVisibility(View.GONE);
				qizhiLayout.setVisibility(View.GONE);
				hqiLayout.setVisibility(View.GONE);
				shciLayout.setVisibility(View.VISIBLE);
				shAoiLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void _refresh(List dataList) {

	}

	/**
	 * Does on its own thread what quoteCallback does, but for a whole list: only QuoteBatch
	 * entries are read, and accepted items go into one map posted as message 100.
	 */
	class MyRunnable implements Runnable{
		private List dataList;
		IndexBarBmpFM owner;
		@Override
		public void run() {
			Map<String, PorDataStruct> resultMap = new HashMap<String, PorDataStruct>();
			for (DataStruct obj : (List<DataStruct>) dataList) {
				if (obj instanceof QuoteBatch) {
					QuoteBatch quote = (QuoteBatch) obj;
					if (quote.getCount() > 0) {
						for (QuoteItem item : quote.getItems()) {
							String stockCode = item.getCode();
							if (!TextUtils.isEmpty(stockCode) && owner.codes.contains(stockCode)) {
								Map<String, Object> data = item.getFields();
								owner.dataChanged = true;
								owner.updateStructFromQuote(stockCode, resultMap, data);
							}
						}
					}
				}
			}
			// The shared flag is cleared only after a post, so a run with no accepted items posts
			// nothing.
			if (owner.dataChanged){
				Message msg = Message.obtain();
				msg.what = 100;
				msg.obj = resultMap;
				owner.mHandler.sendMessage(msg);
				owner.dataChanged = false;
			}
		
			
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		// What 100 is the quote-map message; every other what is a display mode, because the
		// switch timer posts modes 1 to 4 with sendEmptyMessage.
		if (msg.what == 100) {
			updateViews((Map<String, PorDataStruct>)msg.obj);
		} else {
			showLayoutForState(msg.what);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled Timer cannot be rescheduled, which is why both start methods build a new
		// Timer each time.
		cancelTimer(switchTimer);
		cancelTimer(requestTimer);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a visible bar restarts its timers; setUserVisibleHint covers the moment it becomes
		// visible.
		if (isVisible) {
			if (!AppJumpUtil.paused) {
				startSwitchTimer();
			}
			startRequestTimer();
		}
	}
	
	@Override
	public void sendRequest() {
		// Base request "HSIS.HSI,HSIS.CEI,HSIS.AOI"; the branches below append codes and pick the
		// URL key. It runs on the request timer's thread.
		String codesString = hsiCode + "," + ceiCode + "," + aoiCode;

		if (hqiEnabled) {
			codesString += "," + "HSI";
		}
		// Each futures key maps to a contract list, and only its first entry is used: a list
		// starting with "A" under key "HSI" yields "HSI.A", added to the filter once and to the
		// request.
		if (hqiEnabled && FutureUtil.getCodeMap() != null) {
			List<String> hsiFuture = (List<String>) FutureUtil.getCodeMap().get("HSI");
			if (hsiFuture != null && hsiFuture.size() > 0) {
				hsiFutureCode = "HSI." + hsiFuture.get(0);
				if (!codes.contains(hsiFutureCode)) {
					codes.add(hsiFutureCode);
				}
				codesString+=","+hsiFutureCode;
			}
			List <String> hhiFuture = (List<String>) FutureUtil.getCodeMap().get("HHI");
			if (hhiFuture != null && hhiFuture.size() > 0) {
				hhiFutureCode = "HHI." + hhiFuture.get(0);
				if (!codes.contains(hhiFutureCode)) {
					codes.add(hhiFutureCode);
				}
				codesString+=","+hhiFutureCode;
			}
			List<String> hs1Future = (List<String>) FutureUtil.getCodeMap().get("HS1");
			if (hs1Future != null && hs1Future.size() > 0) {
				hs1FutureCode = "HS1." + hs1Future.get(0);
				if (!codes.contains(hs1FutureCode)) {
					codes.add(hs1FutureCode);
				}
				codesString+=","+hs1FutureCode;
			}
			List <String> hh1Future = (List<String>) FutureUtil.getCodeMap().get("HH1");
			if (hh1Future != null && hh1Future.size() > 0) {
				hh1FutureCode = "HH1." + hh1Future.get(0);
				if (!codes.contains(hh1FutureCode)) {
					codes.add(hh1FutureCode);
				}
				codesString+=","+hh1FutureCode;
			}
		}
		QuoteDataCallBack callBack = quoteCallback;
		String urlKey;
		// With flag O, one request under contentKey also carries the Shanghai composite.
		if(AppJumpUtil.isFlagO()){
			codesString+=","+shCompositeCode;
			urlKey = AppJumpUtil.getResString(StringRes2.com_talrotia_indexbar_url, RequestCommand.contentKey);
			RequestCommand.requestQuoteCallback(callBack, urlKey, codesString, "");
		} else {
			// && binds tighter than ||, so this reads (HK index enabled and AppsFlyer off) or
			// index delayed; then the HK codes go under the index label and Shanghai plus AOI go
			// in a second request under contentDlKey.
			if (AppJumpUtil.isHkIndexEnabled() && !AppJumpUtil.appsFlyerEnabled || AppJumpUtil.isIndexDelayed()) {
				RequestCommand.requestQuoteCallback(callBack, AppJumpUtil.getIndexLabel(), codesString, "");
				RequestCommand.requestQuoteCallback(callBack, AppJumpUtil.getResString(StringRes2.com_talrotia_indexbar_url, RequestCommand.contentDlKey), shCompositeCode+","+aoiCode, "");
			} else {
				codesString += "," + shCompositeCode;
				RequestCommand.requestQuoteCallback(callBack, AppJumpUtil.getResString(StringRes2.com_talrotia_indexbar_url, RequestCommand.contentDlKey), codesString, "");
			}
		}
	}

	private QuoteDataCallBack quoteCallback = new QuoteDataCallBack() {
		@Override
		public void onQuoteStart() {

		}

		@Override
		public void onCodesReceived(String[] codes) {
		}

		@Override
		public void onQuoteReceived(QuoteBatch quote) {
			// Each batch gets its own map, so only codes in this batch are redrawn and other rows
			// keep their last text.
			Map<String, PorDataStruct> resultMap = new HashMap<String, PorDataStruct>();
			boolean changed = false;
			if (quote.getCount() > 0) {
				for (QuoteItem item : quote.getItems()) {
					String stockCode = item.getCode();
					if (!TextUtils.isEmpty(stockCode) && IndexBarBmpFM.this.codes.contains(stockCode)) {
						Map<String, Object> data = item.getFields();
						changed = true;
						updateStructFromQuote(stockCode, resultMap, data);
					}
				}
			}
			if (changed) {
				Message msg = Message.obtain();
				msg.what = 100;
				msg.obj = resultMap;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Gets or creates the struct for the code, so repeated items for one code in a batch merge and
	 * later fields overwrite earlier ones. Keys "37", "40" and "34" fill turnover, change and
	 * nominal.
	 */
	private void updateStructFromQuote(String code, Map<String, PorDataStruct> resultMap, Map<String, Object> data) {
		PorDataStruct struct = resultMap.get(code);
		if (struct == null) {
			struct = new PorDataStruct(code);
			resultMap.put(code, struct);
		}
		// An unparsable "292" falls back to FutureUtil.DIRECTION_LEFT. Because updateViews reads
		// futuresMode only after the whole batch is built, an "HSI" item later in the same batch
		// still decides which futures rows it shows.
		if (code.equals("HSI") && data.containsKey("292")) {
			futuresMode = StringUtil.parseIntWithDefault((String)data.get("292"), FutureUtil.DIRECTION_LEFT);
		}
		if (data.containsKey("37")) {
			// Futures turnover is formatted with 0 decimals; AOI and Shanghai turnover use
			// formatByLanguage with 2 decimals, a null becoming ""; any other code uses
			// formatEnUnits with 2 decimals.
			struct.setTurnover((code.equals(hhiFutureCode) || code.equals(hsiFutureCode)||code.equals(hh1FutureCode) || code.equals(hs1FutureCode))? StringUtil.formatFixed(data.get("37"), 0): code.equals(aoiCode)? (data.get("37")==null?"":(StringUtil.formatByLanguage((Long)data.get("37"),2))): code.equals(shCompositeCode)? (data.get("37")==null?"":(StringUtil.formatByLanguage((Long)data.get("37"),2))):StringUtil.formatEnUnits((Long)data.get("37"), 2));
		}
		if (data.containsKey("40"))
			struct.setChg((code.equals(hhiFutureCode) || code.equals(hsiFutureCode)||code.equals(hh1FutureCode) || code.equals(hs1FutureCode))?StringUtil.formatNumber(data.get("40"), 0, true):StringUtil.formatNumber(data.get("40"), 2, true));
		// Futures nominals get 0 decimals and every other code 2; a null value becomes an empty
		// string.
		if (data.containsKey("34")) {
			struct.setNominal((code.equals(hhiFutureCode) || code.equals(hsiFutureCode)||code.equals(hh1FutureCode) || code.equals(hs1FutureCode))? (data.get("34")==null?"":(StringUtil.formatFixed(data.get("34"),0))): code.equals(aoiCode)? (data.get("34")==null?"":(StringUtil.formatFixed(data.get("34"),2))): code.equals(shCompositeCode)? (data.get("34")==null?"":(StringUtil.formatFixed(data.get("34"),2))):(data.get("34")==null?"":(StringUtil.formatFixed(data.get("34"),2))));
		}
	}
	
	private void updateViews(Map<String, PorDataStruct> resultMap) {
		// An empty map returns at once and leaves all rows as they were.
		if(resultMap.size()==0)
			return;
		for (String code:resultMap.keySet()) {
			PorDataStruct struct = resultMap.get(code);
			if (struct == null) {
				continue;
			}
			if (shCompositeCode.equals(code)) {
				setRowValues(struct, shNominal, shChange);
				shTurnover.setText(struct.getTurnover());
			} else if (hsiCode.equals(code)) {
				setRowValues(struct, hsiNominal, hsiChange);
			} else if (aoiCode.equals(code) ) {
				// AOI feeds only the turnover text beside HSI, with no nominal or change.
				turnover.setText(struct.getTurnover());	
			} else if (ceiCode.equals(code)) {			
				setRowValues(struct, ceiNominal, ceiChange);
			} else if (code.equals(hsiFutureCode) && futuresMode == 0 ) {
				qizhiTitle.setText(qizhiTitleText);
				setRowValues(struct, qizhiNominal, qizhiChange);
				
			} else if (code.equals(hhiFutureCode) && futuresMode == 0) {
				hqiTitle.setText(hqiTitleText);
				setRowValues(struct, hqiNominal, hqiChange);
			} else if (code.equals(hs1FutureCode) && futuresMode == 1) {
				qizhiTitle.setText(qizhiTitleText+"*");
				setRowValues(struct, qizhiNominal, qizhiChange);
			} else if (code.equals(hh1FutureCode) && futuresMode == 1) {
				hqiTitle.setText(hqiTitleText+"*");
				setRowValues(struct, hqiNominal, hqiChange);
			}
		}		
	}

	/**
	 * Shows nominal and change of a row, both coloured by the direction of the change.
	 */
	private void setRowValues(PorDataStruct struct, TransTextView nominalView, TransTextView changeView) {
		nominalView.setText(struct.getNominal());
		changeView.setText(struct.getChg());
		// Only the first element of the returned style array is used, with white as the fallback
		// colour; the nominal gets the same colour as the change, so a row is tinted as one.
		Object[] colors = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, struct.getChg(), ColorRes.com_talrotia_white);
		nominalView.setTextColor((Integer) colors[0]);
		changeView.setTextColor((Integer) colors[0]);
	}

	  /**
     * Start the background thread to request data periodically.
     */
	private void startRequestTimer() {
		cancelTimer(requestTimer);
		requestTimer = new Timer();
		// The first request comes 8000 ms after start, then one every 8000 ms; no request is sent
		// at once.
		requestTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				sendRequest();
			}
		}, 8000, 8000);
	}
	 /**
     * Start a background timer thread to switch between display layouts when not paused.
     *
     */
	private void startSwitchTimer() {
		cancelTimer(switchTimer);

		switchTimer = new Timer();
		// Runs on the Timer thread, so it only changes the mode and posts it; the views change in
		// _refreshUI. The first step comes after 1000 ms, then one every 2000 ms.
		switchTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				AppJumpUtil.displayMode++;
				// The mode wraps back to 1 once it passes maxState: without hqiEnabled, 3 steps to
				// 4, which exceeds 3, so it becomes 1 and mode 4 is never reached.
				int maxState = hqiEnabled? 4 : 3;
				if(AppJumpUtil.displayMode > maxState)
					AppJumpUtil.displayMode = 1;
				mHandler.sendEmptyMessage(AppJumpUtil.displayMode);
			}
		}, 1000, 2000);
	}
	
	private void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	  /*
     * Define the OnclickListener for each field of the component views (ImageView exclusive).
     * Behaviour: Click and switch main menu to the corresponding sub menu category and change selected sub menu item.
     */
	private void setClickListeners(){
		//HSI, AOI and CEI
		View.OnClickListener hsiListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With swipe-back active in a SwipeBackActivity, a new main activity is started on
				// menu 80, child 0, instead of changing menus in place.
				if (RevampUtils.swipeBackEnabled && AppJumpUtil.currentActivity instanceof SwipeBackActivity) {
					Bundle bundle = new Bundle();
					bundle.putInt("childIndex", 0);
					RevampUtils.startMainActivity(80,bundle);
					return;
				}
				BaseFragment fm = AppJumpUtil.currentFragment;
				// Inside MarketFragment the first page is selected directly; anywhere else the
				// main menu moves to 80, child 0.
				if (fm instanceof MarketFragment) {
					fm.changeMenu(0);
					((MarketFragment)AppJumpUtil.currentFragment).selectPage(0);
				} else {
					ModuleManager.changeMainMenuByChild(80, 0);
				}
			}
		};
		hsiLayout.setOnClickListener(hsiListener);
		ceiLayout.setOnClickListener(hsiListener);
		aoiLayout.setOnClickListener(hsiListener);
		
		qizhiLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Futures rows lead to menu 60, child 0; an open FuturesMainFragment only switches
				// its own menu.
				if (RevampUtils.swipeBackEnabled && AppJumpUtil.currentActivity instanceof SwipeBackActivity) {
					Bundle bundle = new Bundle();
					bundle.putInt("childIndex", 0);
					RevampUtils.startMainActivity(60,bundle);
					return;
				}
				BaseFragment fm = AppJumpUtil.currentFragment;
				if (fm instanceof FuturesMainFragment) {
					fm.changeMenu(0);
				} else {
					ModuleManager.changeMainMenuByChild(60, 0);					
				}
			}
		});
		
		// Same routing as the first futures row, but it sets fromIndexBar first, on every path.
		hqiLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fromIndexBar = true;
				if (RevampUtils.swipeBackEnabled && AppJumpUtil.currentActivity instanceof SwipeBackActivity) {
					Bundle bundle = new Bundle();
					bundle.putInt("childIndex", 0);
					RevampUtils.startMainActivity(60,bundle);
					return;
				}
				BaseFragment fm = AppJumpUtil.currentFragment;
				if (fm instanceof FuturesMainFragment) {
					fm.changeMenu(0);
				} else {
					ModuleManager.changeMainMenuByChild(60, 0);
				}
			}
		});

		shciLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fromIndexBar = true;
				if (RevampUtils.swipeBackEnabled && AppJumpUtil.currentActivity instanceof SwipeBackActivity) {
					// ipoType is set to 1 before leaving for the market menu; inside
					// MarketFragment, page 1 is selected instead and ipoType stays unchanged.
					AppJumpUtil.ipoType = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("childIndex", 0);
					RevampUtils.startMainActivity(80,bundle);
					return;
				}
				BaseFragment fm = AppJumpUtil.currentFragment;
				if (fm instanceof MarketFragment) {
					fm.changeMenu(0);
					((MarketFragment)AppJumpUtil.currentFragment).selectPage(1);
				} else {
					AppJumpUtil.ipoType = 1;
					ModuleManager.changeMainMenuByChild(80, 0);
				}
			}
		});

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// As in onResume, a paused bar starts only the request timer; switching waits for play.
			startRequestTimer();
			if(!AppJumpUtil.paused) {
				startSwitchTimer();
			}
		} else {
			// Hiding stops both timers; they come back through this method or through onResume.
			cancelTimer(requestTimer);
			cancelTimer(switchTimer);
		}
	}
}
