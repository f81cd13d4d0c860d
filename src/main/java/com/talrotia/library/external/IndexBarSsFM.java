/*
 * Shows a compact market bar that rotates between groups of index and futures figures and keeps
 * them updated from quote data. Quotes reach handleQuoteStruct either through the superclass,
 * after sendRequest subscribes codes, or through quoteCallback. handleQuoteStruct formats selected
 * fields into a map keyed by code and field ID, and handleUI then writes that map into the views.
 * A refresh timer advances the shared AppGlobals.displayMode and sends it to mHandler, and
 * _refreshUI turns it into a layout through updateLayouts. An optional request timer polls through
 * requestQuoteCallback every 8 s, and the futures codes exist only after the HSI code delivers
 * field 292.
 */
package com.talrotia.library.external;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

import app.futures.watchlist.FuturesMainFragment2;
import app.futures.watchlist.FutureUtil;

import app.market.MarketMainFragment;

/**
 * This class is responsible for showing main index, future index,  China index and turnover with auto refresh.
 */
public class IndexBarSsFM extends TimedRefreshFragment{
	/**
	 * Inflated bar layout; every view lookup in initContentViews searches it, so it must be set
	 * before that call.
	 */
	private View rootView;
	
	ImageView playPauseButton;
	/**
	 * Icons read from theme attributes in initContentViews; the button shows the play icon while
	 * paused and the pause icon while the bar rotates.
	 */
	private Drawable pauseDrawable, playDrawable;
	
	
	/**
	 * Field-ID lists used both to subscribe and to unsubscribe codes: nominalFields carries 34 and
	 * 40, turnoverFields 37, typeFields 292. They start empty and are filled by initCodeFields.
	 */
	private List nominalFields = new ArrayList(),turnoverFields = new ArrayList(),typeFields = new ArrayList();
	

	public IndexBarSsFM() {
		super();
	}

	/**
	 * Title, value and change views for each group; handleUI writes the formatted strings into
	 * them, and updateTexts also colours each value and change pair.
	 */
	TransTextView hsiTitleText, hsiNominal, hsiChange, aoiTitleText, aoiTurnover, hqiTitleText, hqiNominal, hqiChange, qizhiTitleText, qizhiNominal, qizhiChange, ceiTitleText, ceiNominal, ceiChange;
	TransTextView shciTitleText, shNominal, shChange, shAoiTitleText, shTurnover;
	/**
	 * Containers whose visibility updateLayouts switches per display mode; all but shAoiLayout
	 * also get click listeners in setClickListeners.
	 */
	LinearLayout hsiLayout, aoiLayout, ceiLayout, qizhiLayout, hqiLayout;
	LinearLayout shciLayout, shAoiLayout;
	/**
	 * Full quote codes; handleQuoteStruct and handleUI match incoming items against these exact
	 * strings.
	 */
	private final String hsiCode = "HSIS.HSI";
	private final String aoiCode = "HSIS.AOI";
	private final String ceiCode = "HSIS.CEI";

	/**
	 * Code whose field 292 sets indexType and triggers the building of the futures codes.
	 */
	private final String hsiShortCode = "HSI";
	private final String shanghaiCode = "CSI.000001";

	/**
	 * Polling timer, created only by startRequestTimer when its condition holds, so it may stay
	 * null.
	 */
	private Timer requestTimer;
	/**
	 * Futures codes stay empty until handleQuoteStruct builds them from the FutureUtil code map.
	 */
	private String hsiFutureCode = "", hhiFutureCode = "";
	/**
	 * First entries of the HSI and HHI lists in the FutureUtil code map; a missing key keeps the
	 * value from the previous build.
	 */
	private String hsiIndexCode = "", hhiIndexCode = "";
	/**
	 * Localised futures titles loaded once in initContentViews; handleUI appends an asterisk to
	 * them when indexType is 1.
	 */
	String hqiLabel;
	String qizhiLabel;
	/**
	 * Timer that rotates the display mode; cancelled on pause, when the page is hidden, or when
	 * the play/pause button pauses.
	 */
	Timer refreshTimer;
	/**
	 * Parsed from field 292 of the HSI code, 0 when it is not a number; selects the HS1/HH1 or the
	 * HSI/HHI futures prefix.
	 */
	private int indexType;
	/**
	 * Set once in onCreateView; widens the rotation to four modes, changes what modes 2 and 3
	 * show, and gates the futures and polling paths.
	 */
	private boolean shMode = false;

	@Override
	public void removeRequest() {
		super.removeRequest();
		RequestCommand.sendQuoteCodes(hsiShortCode, typeFields);
		if (!LoginManager.isSupportedDevice()) {
			RequestCommand.sendQuoteCodes(hsiCode, nominalFields);
			RequestCommand.sendQuoteCodes(aoiCode, turnoverFields);
			RequestCommand.sendQuoteCodes(ceiCode, nominalFields);
		}
		if (AppGlobals.isFlagO()) {
			RequestCommand.sendQuoteCodes(shanghaiCode, nominalFields);
			RequestCommand.sendQuoteCodes(shanghaiCode, turnoverFields);
		}
		// Futures codes are subscribed over TCP only with quote access, the same check
		// handleQuoteStruct applies before subscribing them.
		if(shMode&&LoginManager.isQuoteAccess()){
			RequestCommand.sendQuoteCodes(hhiFutureCode, nominalFields);
			RequestCommand.sendQuoteCodes(hsiFutureCode, nominalFields);
		}
	}

	@Override
	public void sendRequest() {
		super.sendRequest();
		// codes is the filter handleQuoteStruct applies; it is rebuilt here with the fixed index
		// codes, and the futures codes are appended later once they are known.
		codes.clear();
		codes.add(hsiShortCode);
		codes.add(hsiCode);
		codes.add(aoiCode);
		codes.add(shanghaiCode);
		codes.add(ceiCode);
		// Only shMode asks for field 292, because only shMode shows the futures groups in modes 2
		// and 3.
		if (shMode) {
			RequestCommand.sendQuoteTcp(hsiShortCode, typeFields,commandType);
		}
		if (AppGlobals.isFlagO()) {
			// Supported devices fetch the three HSIS codes in one comma-separated callback request
			// instead of TCP subscriptions; the Shanghai code is subscribed over TCP in both
			// cases.
			if (LoginManager.isSupportedDevice()) {
				RequestCommand.requestQuoteCallback(quoteCallback,AppGlobals.getResString(StringRes2.com_talrotia_indexbar_url, RequestCommand.contentKey),hsiCode + "," + aoiCode + "," + ceiCode, "");
			} else {
				RequestCommand.sendQuoteTcp(hsiCode, nominalFields,commandType);
				RequestCommand.sendQuoteTcp(aoiCode, turnoverFields,commandType);
				RequestCommand.sendQuoteTcp(ceiCode, nominalFields,commandType);
			}
			RequestCommand.sendQuoteTcp(shanghaiCode, nominalFields,commandType);
			RequestCommand.sendQuoteTcp(shanghaiCode, turnoverFields,commandType);
		} else {
			// Without flag O only the Shanghai code is requested, through the other content key
			// and with no callback passed.
			RequestCommand.requestTimeCallbackSimple(null, AppGlobals.getResString(StringRes2.com_talrotia_indexbar_url, RequestCommand.contentDlKey), shanghaiCode, "");
		}
	}

	/**
	 * Shows one group per mode: 1 is HSI with AOI turnover; 2 is HSI with its future in shMode,
	 * else Shanghai with its turnover; 3 is CEI with the HHI future in shMode, else CEI with the
	 * futures slot INVISIBLE so it keeps its space; 4 is Shanghai. Any other value leaves
	 * visibility unchanged.
	 */
	private void updateLayouts(int mode) {
		switch (mode) {
		case 1:
			hsiLayout.setVisibility(View.VISIBLE);
			aoiLayout.setVisibility(View.VISIBLE);
			ceiLayout.setVisibility(View.GONE);
			qizhiLayout.setVisibility(View.GONE);
			hqiLayout.setVisibility(View.GONE);
			shciLayout.setVisibility(View.GONE);
			shAoiLayout.setVisibility(View.GONE);
			break;
		case 3:
			if (shMode) {
				hsiLayout.setVisibility(View.GONE);
				aoiLayout.setVisibility(View.GONE);
				ceiLayout.setVisibility(View.VISIBLE);
				qizhiLayout.setVisibility(View.GONE);
				hqiLayout.setVisibility(View.VISIBLE);
				shciLayout.setVisibility(View.GONE);
				shAoiLayout.setVisibility(View.GONE);
			} else {
				hsiLayout.setVisibility(View.GONE);
				aoiLayout.setVisibility(View.GONE);
				ceiLayout.setVisibility(View.VISIBLE);
				qizhiLayout.setVisibility(View.GONE);
				hqiLayout.setVisibility(View.INVISIBLE);
				shciLayout.setVisibility(View.GONE);
				shAoiLayout.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (shMode) {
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
	public void handleUI(HashMap values) {
		if (values.size() > 0) {
			Iterator<String> i = values.keySet().iterator();
			while (i.hasNext()) {
				String key = i.next();
				HashMap map = (HashMap) values.get(key);
				if (map == null) {
					continue;
				}
				if (key.equals(hsiCode)) {
					updateTexts(map, hsiNominal, hsiChange);
				}
				if (key.equals(aoiCode)) {
					// Turnover is written only when field 37 is present; handleQuoteStruct stores
					// it as an empty string for codes other than AOI and Shanghai.
					if (map.containsKey("37")) {
						aoiTurnover.setText((String) map.get("37"));
					}
				}
				if (key.equals(shanghaiCode)) {
					updateTexts(map, shNominal, shChange);
					if (map.containsKey("37")) {
						shTurnover.setText((String) map.get("37"));
					}
				}
				if (key.equals(ceiCode)) {
					updateTexts(map, ceiNominal, ceiChange);
				}
				if (key.equals(hhiFutureCode)) {
					updateTexts(map, hqiNominal, hqiChange);
				}
				if (key.equals(hsiFutureCode)) {
					updateTexts(map, qizhiNominal, qizhiChange);
				}
				if (key.equals(hsiShortCode)) {
					// Only a map that carried field 292 updates the titles; the asterisk choice
					// reads indexType, which handleQuoteStruct set from the same item before
					// building this map.
					String type = (String) map.get("292");
					if (!TextUtils.isEmpty(type)) {
						if (indexType == 1) {
							hqiTitleText.setText(hqiLabel + "*");
							qizhiTitleText.setText(qizhiLabel + "*");
						} else {
							hqiTitleText.setText(hqiLabel);
							qizhiTitleText.setText(qizhiLabel);
						}
					}
				}
			}
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		// The message's what value is the display mode sent by startRefreshTimer or
		// initContentViews.
		updateLayouts(msg.what);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(LayoutRes.com_talrotia_indexbar_main, container, false);
		// shMode must be known before initContentViews, because that method lays out the current
		// mode and updateLayouts branches on shMode.
		shMode = AppGlobals.isFlagO() || (MarketStatus.isStatusThree() && LoginManager.isQuoteAccess());
		initContentViews();
		return rootView;
	}
	
	@SuppressWarnings("deprecation")
	private void initContentViews() {
		hsiTitleText = (TransTextView) rootView.findViewById(ViewIds.index_hsi_title);
		hsiNominal = (TransTextView) rootView.findViewById(ViewIds.nominal);
		hsiChange = (TransTextView) rootView.findViewById(ViewIds.change);
		aoiTitleText = (TransTextView) rootView.findViewById(ViewIds.index_aoi_title);
		aoiTurnover = (TransTextView) rootView.findViewById(ViewIds.turnover);
		ceiTitleText = (TransTextView) rootView.findViewById(ViewIds.index_cei_title);
		ceiNominal = (TransTextView) rootView.findViewById(ViewIds.index_cei_nominal);
		ceiChange = (TransTextView) rootView.findViewById(ViewIds.index_cei_change);

		qizhiTitleText = (TransTextView) rootView.findViewById(ViewIds.index_qizhi_title);
		qizhiNominal = (TransTextView) rootView.findViewById(ViewIds.index_qizhi_nominal);
		qizhiChange = (TransTextView) rootView.findViewById(ViewIds.index_qizhi_change);

		hqiTitleText = (TransTextView) rootView.findViewById(ViewIds.index_hqi_title);
		hqiNominal = (TransTextView) rootView.findViewById(ViewIds.index_hqi_nominal);
		hqiChange = (TransTextView) rootView.findViewById(ViewIds.index_hqi_change);

		playPauseButton = (ImageView) rootView.findViewById(ViewIds.index_imageview);

		AppGlobals.setViewSize(playPauseButton, 0, 20);

		hqiLabel = AppGlobals.appContext.getResources().getString(StringRes2.com_talrotia_index_hqi);
		qizhiLabel = AppGlobals.appContext.getResources().getString(StringRes2.com_talrotia_index_qizhi);

		hsiLayout = (LinearLayout) rootView.findViewById(ViewIds.hsi_linearlayout);
		aoiLayout = (LinearLayout) rootView.findViewById(ViewIds.aoi_linearlayout);
		ceiLayout = (LinearLayout) rootView.findViewById(ViewIds.cei_linearlayout);
		qizhiLayout = (LinearLayout) rootView.findViewById(ViewIds.qizhi_linearlayout);
		hqiLayout = (LinearLayout) rootView.findViewById(ViewIds.hqi_linearlayout);
		shciLayout = (LinearLayout) rootView.findViewById(ViewIds.shci_linearlayout);

		shAoiLayout = (LinearLayout) rootView.findViewById(ViewIds.sh_aoi_linearlayout);
		shciTitleText = (TransTextView) rootView.findViewById(ViewIds.index_shci_title);
		shNominal = (TransTextView) rootView.findViewById(ViewIds.sh_nominal);
		shChange = (TransTextView) rootView.findViewById(ViewIds.sh_change);
		shAoiTitleText = (TransTextView) rootView.findViewById(ViewIds.index_sh_aoi_title);
		shTurnover = (TransTextView) rootView.findViewById(ViewIds.sh_turnover);

		// Applies the current global mode straight away; the handler message at the end of this
		// method routes the same mode through _refreshUI.
		updateLayouts(AppGlobals.displayMode);

		// Both drawables come from the current activity's theme; the TypedArray is recycled once
		// read, as the platform requires.
		TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[] { AttrRes.com_talrotia_indexbar_btn_pause, AttrRes.com_talrotia_indexbar_btn_play });
		pauseDrawable = a.getDrawable(0);
		playDrawable = a.getDrawable(1);
		a.recycle();

		playPauseButton.setImageDrawable((AppGlobals.paused) ? playDrawable : pauseDrawable);

		playPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing is global: it flips AppGlobals.paused and stops only this bar's rotation
				// timer, while the request timer keeps polling.
				AppGlobals.paused = !AppGlobals.paused;
				if (AppGlobals.paused) {
					playPauseButton.setImageDrawable(playDrawable);
					cancelTimer(refreshTimer);
				} else {
					playPauseButton.setImageDrawable(pauseDrawable);
					startRefreshTimer();
				}
			}
		});

		setClickListeners();
		mHandler.sendEmptyMessage(AppGlobals.displayMode);
	}

	/**
	 * Writes field 34 to the value view and field 40 to the change view; the colour comes only
	 * from field 40, through getPriceDisplayStyleNew with the white colour resource, and is
	 * applied to both views. A map with 34 but no 40 keeps the previous colour.
	 */
	private void updateTexts(HashMap map, TransTextView nominalText, TransTextView changeText) {
		if (map.containsKey("34")) {
			nominalText.setText((String) map.get("34"));
		}

		if (map.containsKey("40")) {
			changeText.setText((String) map.get("40"));

			Object[] arr = AppGlobals.getPriceDisplayStyleNew(AppGlobals.appContext, (String) map.get("40"), ColorRes.com_talrotia_white);
			nominalText.setTextColor((Integer) arr[0]);
			changeText.setTextColor((Integer) arr[0]);

		}
	}

	/**
	 * Each listener has two paths: with swipe-back enabled inside a SwipeBackActivity it starts
	 * the main activity with 80 or 60 and childIndex 0; otherwise it switches in place when the
	 * current fragment is already the target type, else asks ModuleManager to change the main
	 * menu.
	 */
	private void setClickListeners() {
		OnClickListener linkClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (RevampUtils.swipeBackEnabled && AppGlobals.currentActivity instanceof SwipeBackActivity) {
					Bundle bd = new Bundle();
					bd.putInt("childIndex", 0);
					RevampUtils.startMainActivity(80, bd);
				} else {
					if (AppGlobals.currentFragment instanceof MarketMainFragment) {
						AppGlobals.currentFragment.changeMenu(0);
						((MarketMainFragment) AppGlobals.currentFragment).selectPage(0);
					} else {
						ModuleManager.changeMainMenuByChild(80, 0);
					}
				}
			}
		};

		// HSI, CEI and AOI share one listener, which lands on page 0 of the market fragment.
		hsiLayout.setOnClickListener(linkClick);
		ceiLayout.setOnClickListener(linkClick);
		aoiLayout.setOnClickListener(linkClick);

		qizhiLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(RevampUtils.swipeBackEnabled && AppGlobals.currentActivity instanceof SwipeBackActivity){
					Bundle bd = new Bundle();
					bd.putInt("childIndex", 0);
					RevampUtils.startMainActivity(60, bd);
				}else{
					if(AppGlobals.currentFragment instanceof FuturesMainFragment2){
						AppGlobals.currentFragment.changeMenu(0);
					}else{
						ModuleManager.changeMainMenuByChild(60, 0);
					}
				}
			}
		});

		// Same targets as the futures listener above, but first sets IndexBarBmpFM.fromIndexBar.
		hqiLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IndexBarBmpFM.fromIndexBar = true;
				if(RevampUtils.swipeBackEnabled && AppGlobals.currentActivity instanceof SwipeBackActivity){
					Bundle bd = new Bundle();
					bd.putInt("childIndex", 0);
					RevampUtils.startMainActivity(60, bd);
				}else{
					if(AppGlobals.currentFragment instanceof FuturesMainFragment2){
						AppGlobals.currentFragment.changeMenu(0);
					}else{
						ModuleManager.changeMainMenuByChild(60, 0);
					}
				}
			}
		});

		// Selects page 1 when the market fragment is already current; on the other two paths it
		// sets AppGlobals.ipoType to 1 instead of selecting a page.
		shciLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IndexBarBmpFM.fromIndexBar = true;
				if(RevampUtils.swipeBackEnabled && AppGlobals.currentActivity instanceof SwipeBackActivity){
					AppGlobals.ipoType=1;
					Bundle bd = new Bundle();
					bd.putInt("childIndex", 0);
					RevampUtils.startMainActivity(80, bd);
				}else{
					if (AppGlobals.currentFragment instanceof MarketMainFragment) {
						AppGlobals.currentFragment.changeMenu(0);
						((MarketMainFragment) AppGlobals.currentFragment).selectPage(1);
					}else{
						AppGlobals.ipoType=1;
						ModuleManager.changeMainMenuByChild(80, 0);
					}
				}

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Rotation always stops; the polling timer is cancelled under the device and access part
		// of startRequestTimer's condition, without its updateType check.
		cancelTimer(refreshTimer);
		if (LoginManager.isSupportedDevice() || (shMode&&!LoginManager.isQuoteAccess())) {
			cancelTimer(requestTimer);
		}
	}

	@Override
	public void onResume() {
		// Fills the field lists before super.onResume runs, so they are populated before the
		// superclass resume logic.
		initCodeFields();
		super.onResume();
		// isVisible comes from the superclass; a hidden page starts no timers here and is started
		// later through setUserVisibleHint.
		if (isVisible) {
			if (!AppGlobals.paused) {
				startRefreshTimer();
			}
			startRequestTimer();
		}
	}

	/**
	 * Tolerates null because either timer may never have been created; a cancelled java.util.Timer
	 * cannot be rescheduled, so both start methods create a new one.
	 */
	private void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// startRefreshTimer cancels any earlier rotation timer, so showing the page again does not
		// stack rotations.
		if (isVisibleToUser) {
			if (!AppGlobals.paused) {
				startRefreshTimer();
			}
			startRequestTimer();
		} else {
			cancelTimer(refreshTimer);
			if (SettingHelper.updateType == 1 && (LoginManager.isSupportedDevice() || shMode&&!LoginManager.isQuoteAccess())) {
				cancelTimer(requestTimer);
			}
		}
	}

	private void startRequestTimer() {
		// Polling runs only when updateType is 1 and the device is supported or, in shMode, there
		// is no quote access.
		if (SettingHelper.updateType == 1 && (LoginManager.isSupportedDevice() || shMode&&!LoginManager.isQuoteAccess())) {
			// Polls every 8 s after an initial 8 s delay. The previous timer is cancelled first,
			// so repeated calls never leave two polling timers running.
			cancelTimer(requestTimer);
			requestTimer = new Timer();
			requestTimer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					// Builds a comma-separated code list; for example a supported device in shMode
					// without quote access sends HSIS.HSI,HSIS.AOI,HSIS.CEI followed by the HHI
					// and HSI futures codes. The comma is inserted only when the list is already
					// non-empty.
					String hsiStr = "";
					if (LoginManager.isSupportedDevice()){
						hsiStr = hsiCode + "," + aoiCode + "," + ceiCode;
					}
					if(!LoginManager.isQuoteAccess()&&shMode){
						if (!TextUtils.isEmpty(hsiStr)) {
							hsiStr += ",";
						}
						hsiStr += hhiFutureCode + "," + hsiFutureCode;
					}
					RequestCommand.requestQuoteCallback(quoteCallback,AppGlobals.getResString(StringRes2.com_talrotia_indexbar_url, RequestCommand.contentKey), hsiStr, "");
				}
			}, 8000, 8000);
		}

	}

	/**
	 * Advances the shared mode on the timer thread every 2 s after a 1 s delay and hands it to
	 * mHandler for the layout change.
	 */
	private void startRefreshTimer() {
		cancelTimer(refreshTimer);
		refreshTimer = new Timer();
		refreshTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				AppGlobals.displayMode++;
				// Example: with shMode false, mode 3 becomes 4, exceeds the maximum of 3 and wraps
				// to 1; with shMode true it would show mode 4 first.
				int maxIndex = shMode?4:3;
				if (AppGlobals.displayMode > maxIndex) {
					AppGlobals.displayMode = 1;
				}
				mHandler.sendEmptyMessage(AppGlobals.displayMode);
			}
		}, 1000, 2000);
	}


	@Override
	public void handleQuoteStruct(QuoteItem item, HashMap data) {
		String sc = item.getCode();
		Map map = item.getFields();
		if (TextUtils.isEmpty(sc)) {
			return;
		}
		if (codes != null && codes.contains(sc)) {
			isNeedRefresh = true;
			// Creates the code's inner map on first use so several items for one code in a batch
			// merge into it.
			if (data.get(sc) == null) {
				data.put(sc, new HashMap<String, String>());
			}
			if (map.containsKey("37")) {
				String value = "";
				// Only AOI and Shanghai turnover is formatted, and its raw value must be a Long
				// for this cast.
				if (sc.equals(aoiCode) || sc.equals(shanghaiCode)) {
					if (map.get("37") != null) {
						value = StringUtil.formatByLanguage((Long) map.get("37"), 2);
					}
				}
				((HashMap<String, String>) data.get(sc)).put("37", value);
			}

			if (map.containsKey("40")) {
				String value = "";
				// Futures are formatted with 0 decimals and the indices with 2, here and for field
				// 34 below.
				if (sc.equals(hhiFutureCode) || sc.equals(hsiFutureCode)) {
					value = StringUtil.formatNumber(map.get("40"), 0, true);
				} else if (sc.equals(hsiCode) || sc.equals(ceiCode) || sc.equals(shanghaiCode)) {
					value = StringUtil.formatNumber(map.get("40"), 2, true);
				}
				((HashMap<String, String>) data.get(sc)).put("40", value);
			}

			if (map.containsKey("34")) {
				String value = "";
				if (sc.equals(hhiFutureCode) || sc.equals(hsiFutureCode)) {
					if (map.get("34") != null) {
						value = StringUtil.formatFixed(map.get("34"), 0);
					}
				} else if (sc.equals(hsiCode) || sc.equals(ceiCode) || sc.equals(shanghaiCode)) {
					if (map.get("34") != null) {
						value = StringUtil.formatFixed(map.get("34"), 2);
					}
				}
				((HashMap<String, String>) data.get(sc)).put("34", value);
			}

			if (hsiShortCode.equals(sc)) {
				if (map.containsKey("292")) {
					// Defaults to 0 when field 292 is not a number, which selects the HSI/HHI
					// prefixes.
					indexType = StringUtil.parseIntWithDefault((String) map.get("292"), 0);
					((HashMap) data.get(sc)).put("292", "" + indexType);

					// No futures work happens until the FutureUtil code map has entries; a later
					// 292 item tries again.
					if (FutureUtil.getCodeMap() != null && FutureUtil.getCodeMap().size() > 0) {
						// With quote access the previous futures subscriptions are dropped first,
						// through the same call removeRequest uses, because indexType may change
						// the codes.
						if (LoginManager.isQuoteAccess()) {
							if (!TextUtils.isEmpty(hhiFutureCode)) {
								RequestCommand.sendQuoteCodes(hhiFutureCode, nominalFields);
							}
							if (!TextUtils.isEmpty(hsiFutureCode)) {
								RequestCommand.sendQuoteCodes(hsiFutureCode, nominalFields);
							}
						}
						if (FutureUtil.getCodeMap().containsKey("HSI")) {
							hsiIndexCode = (String) ((List) FutureUtil.getCodeMap().get("HSI")).get(0);
						}
						if (FutureUtil.getCodeMap().containsKey("HHI")) {
							hhiIndexCode = (String) ((List) FutureUtil.getCodeMap().get("HHI")).get(0);
						}

						// Example: if the HSI list in the code map starts with K, indexType 1
						// gives HS1.K and any other type gives HSI.K.
						if (indexType == 1) {
							hsiFutureCode = "HS1." + hsiIndexCode;

							hhiFutureCode = "HH1." + hhiIndexCode;
						} else {
							hsiFutureCode = "HSI." + hsiIndexCode;
							hhiFutureCode = "HHI." + hhiIndexCode;
						}
						// Empty maps for the new codes and their addition to codes let their
						// coming items pass the filter above.
						data.put(hsiFutureCode, new HashMap<String, String>());
						data.put(hhiFutureCode, new HashMap<String, String>());
						codes.add(hhiFutureCode);
						codes.add(hsiFutureCode);
						// Subscribes over TCP with quote access; otherwise fetches once through
						// quoteCallback, and the request timer repeats that when polling is
						// enabled.
						if (LoginManager.isQuoteAccess()) {
							RequestCommand.sendQuoteTcp(hhiFutureCode, nominalFields,commandType);
							RequestCommand.sendQuoteTcp(hsiFutureCode, nominalFields,commandType);
						} else {
							String futures = hhiFutureCode + "," + hsiFutureCode;
							RequestCommand.requestQuoteCallback(quoteCallback,AppGlobals.getResString(StringRes2.com_talrotia_indexbar_url, RequestCommand.contentKey), futures, "");
						}
					}
				}
			}
		}
	}

	/**
	 * Appends the field IDs to the shared lists; it runs on every onResume.
	 */
	private void initCodeFields() {
		nominalFields.add("34");
		nominalFields.add("40");
		
		turnoverFields.add("37");
		
		typeFields.add("292");
	}


	/**
	 * Receives the batches from the callback requests made in sendRequest, the request timer and
	 * handleQuoteStruct.
	 */
	private RefreshContentFragment.QuoteDataCallBack quoteCallback = new RefreshContentFragment.QuoteDataCallBack() {
		@Override
		public void onQuoteStart() {
		}

		@Override
		public void onQuoteReceived(QuoteBatch quoteBatch) {
			// data is local to one batch, so each post carries only that batch's codes.
			final HashMap data = new HashMap();
			int size = quoteBatch.getCount();
			List<QuoteItem> messageList = null;
			if (size > 0) {
				messageList = quoteBatch.getItems();
				for (int i = 0; i < messageList.size(); i++) {
					handleQuoteStruct(messageList.get(i), data);
				}
			}
			// handleUI touches views, so it is posted to mHandler rather than run on the
			// callback's thread; an empty result posts nothing.
			if (!data.isEmpty()) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						handleUI(data);
					}
				});
			}
		}

		@Override
		public void onCodesReceived(String[] codes) {
		}
	};

}
