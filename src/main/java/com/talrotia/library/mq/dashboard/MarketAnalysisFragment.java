/*
 * Fragment showing two swipeable pages, one per index code, each with a bar chart and up and down
 * counts taken from field 534. The current page decides which code is requested. When the matching
 * login check passes, a live quote request is sent; otherwise a time callback is requested, and
 * the remark shows the tip text with a market code. Incoming quotes are filtered against the two
 * codes and copied into the code map. handleUI then applies them to the page whose code matches
 * field 1. Changing page clears the old page's request before currentPage moves, then refreshes
 * the remark and requests again.
 */
package com.talrotia.library.mq.dashboard;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.StockListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.industry.EventQuoteHelper;
import app.model.CountStats;
import app.pager.ViewListPagerAdapter;
import quote.QuoteItem;
import quote.SortResult;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class MarketAnalysisFragment extends StockListFragment {

	/**
	 * Only field 534 is requested; initViews turns this into the fields list.
	 */
	private String[] fieldIds = { "534" };
	protected List fields = new ArrayList();
	public String indexCode = "CSI.000001"; // 上证指数
	/**
	 * Code for the second page; page 0 uses indexCode.
	 */
	public String szCode = "SZSE.395099";

	private View rootView;
	private TabPagerStrip tabStrip;
	private ViewPager viewPager;
	private List pageViews;
	/**
	 * 0 for the indexCode page, 1 for the szCode page; it drives requests, remark text and which
	 * request removeRequest clears.
	 */
	public int currentPage = 0;

	/**
	 * One holder per page, filled in initViews and indexed by the same number as currentPage.
	 */
	MarketItemHolder[] aduiHolders = new MarketItemHolder[2];

	/**
	 * Market tag and tip text for the current page, set by updateRemark and read by the time
	 * callbacks.
	 */
	private String market = "";
	private String tipText = "";
	TransTextView remarkText;
	View remarkDiv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				LayoutRes.com_talrotia_dashboard_ashare_marketanalysis, null);
		// Turns off the base fragment's realtime flag before views and remark are set up.
		realtimeEnabled = false;
		initViews();
		updateRemark();
		return createView(rootView);
	}

	@Override
	public void sendRequest() {
		if (currentPage == 0)
			requestSh();
		else
			requestSz();

	}

	@Override
	public void removeRequest() {
		// Only the live path is cleared, and only for the page that used it; nothing is sent here
		// for the callback path.
		if (LoginState.isGroupTwo() && currentPage == 0)
			RequestCommand.sendQuoteCodes(indexCode, fields);
		if (LoginState.isTradeTwo() && currentPage == 1)
			RequestCommand.sendQuoteCodes(szCode, fields);
	}

	private void requestSh() {
		if (LoginState.isGroupTwo()) {
			// Live path: requests the index code with the 534 field list.
			RequestCommand.sendQuoteTcp(indexCode, fields, commandType);
		} else {
			// Without the live path, a time callback is requested. Each codes update shows the
			// remark as the tip text followed by the code picked for the current market.
			RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
				@Override
				public void onTimeUpdate() {
				}

				@Override
				public void onCodesUpdate(String[] codes) {
					remarkText.setVisibility(View.VISIBLE);
					remarkText.setText(tipText + QuoteHelper.pickMarketCode(codes, market));
				}
			}, AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_fh_adui,
					RequestCommand.contentKey), indexCode, null);
		}
	}

	private void requestSz() {
		if (LoginState.isTradeTwo()) {
			RequestCommand.sendQuoteTcp(szCode, fields, commandType);
		} else {
			// Same flow as requestSh, but for szCode with the contentDlKey content key.
			RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
				@Override
				public void onTimeUpdate() {
				}

				@Override
				public void onCodesUpdate(String[] codes) {
					remarkText.setVisibility(View.VISIBLE);
					remarkText.setText(tipText + QuoteHelper.pickMarketCode(codes, market));
				}
			}, AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_fh_adui,
					RequestCommand.contentDlKey), szCode, null);
		}
	}

	private void initViews() {
		// codes is the filter used by handleQuoteStruct, so it must hold both page codes before
		// any quote arrives.
		codes.clear();
		codes.add(indexCode);
		codes.add(szCode);
		// Arrays.asList gives a fixed-size list backed by fieldIds.
		fields = Arrays.asList(fieldIds);
		remarkText = (TransTextView) rootView.findViewById(ViewIds.dl_remark);
		remarkDiv = rootView.findViewById(ViewIds.remark_div);
		// When both login checks pass, both pages use the live path and the whole remark area is
		// hidden.
		if (LoginState.isGroupTwo() && LoginState.isTradeTwo()) {
			remarkText.setVisibility(View.GONE);
			remarkDiv.setVisibility(View.GONE);
		}

		tabStrip = (TabPagerStrip) rootView.findViewById(ViewIds.tab);
		viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);
        AppJumpUtil.setViewSize(viewPager, 0, 150);
		pageViews = new ArrayList();

		TypedArray array = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[] {
				AttrRes.com_talrotia_up_txt, AttrRes.com_talrotia_down_txt });
		int limitUpColor = 0;
		int limitDownColor = 0;
		// Under RED_UP the limit-up text takes the second attribute colour and limit-down the
		// first; otherwise the order is reversed. A missing attribute gives -1.
		if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
			limitDownColor = array.getColor(0, -1);
			limitUpColor = array.getColor(1, -1);
		} else {
			limitUpColor = array.getColor(0, -1);
			limitDownColor = array.getColor(1, -1);
		}
		// Recycled only after both colours are read.
		array.recycle();
		// Builds exactly two pages, matching the two codes and the two holders.
		for (int i = 0; i < 2; i++) {
			View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(
					LayoutRes.com_talrotia_dashboard_ashare_marketanalysis_item,
					null);
			aduiHolders[i] = new MarketItemHolder();
			aduiHolders[i].container = view.findViewById(ViewIds.aduiView);
			AppJumpUtil.setViewSize(aduiHolders[i].container, 0, 120);
			// The chart drawable becomes the container's background, so invalidating the container
			// redraws the chart.
			aduiHolders[i].chart = new AduiBarChartDrawable(
					aduiHolders[i].container, false);
			AppJumpUtil.setBackgroundSafe(aduiHolders[i].container,
					aduiHolders[i].chart);
			aduiHolders[i].limitUpText = (TransTextView) view
					.findViewById(ViewIds.limitUp);
			aduiHolders[i].limitDownText = (TransTextView) view
					.findViewById(ViewIds.limitDown);

			aduiHolders[i].limitUpText.setTextColor(limitUpColor);
			aduiHolders[i].limitDownText.setTextColor(limitDownColor);
			aduiHolders[i].hlLayout = view.findViewById(ViewIds.hllayout);
            AppJumpUtil.setViewSize(aduiHolders[i].hlLayout, 0, 30);

			pageViews.add(view);
		}
		String[] titles = { AppJumpUtil.getResString(StringRes2.com_talrotia_sh),
				AppJumpUtil.getResString(StringRes2.com_talrotia_sz) };
		ViewListPagerAdapter adapter = new ViewListPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Runs before currentPage changes, so it clears the request of the page being
				// left.
				removeRequest();

				currentPage = position;
				tabStrip.setCurrentItem(position);
				updateRemark();
				performRequest();
				MainHelper.delayRequestFullAd("");
			}
		});
		tabStrip.setTitles(viewPager, titles);
		tabStrip.setCurrentItem(currentPage);

	}

	private void updateRemark() {
		// Either check passing hides the remark but keeps its space; both passing removes it from
		// the layout. The text is set in every case.
		if (LoginState.isGroupTwo() || LoginState.isTradeTwo())
			remarkText.setVisibility(View.INVISIBLE);
		if (LoginState.isGroupTwo() && LoginState.isTradeTwo())
			remarkText.setVisibility(View.GONE);
		if (currentPage == 0) {
			market = "SH";
			tipText = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime);
		} else {
			market = "SZ";
			tipText = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
		}
		remarkText.setText(tipText);
	}

	public static MarketAnalysisFragment newInstance() {
		return new MarketAnalysisFragment();
	}

	@Override
	public void startMyTimer() {
		// The base timer runs only when the current page uses the live path; otherwise a single
		// request is sent, which takes the time-callback path.
		if (LoginState.isGroupTwo() && currentPage == 0
				|| LoginState.isTradeTwo() && currentPage == 1) {
			super.startMyTimer();
		} else {
			sendRequest();
		}
	}

	@Override
	public void handleUI(HashMap map) {
		applyResult(map);

	}

	/**
	 * Sort results are not used by this fragment.
	 */
	@Override
	public void handleSortStruct(SortResult mSortResult, HashMap codemap) {

	}

	@Override
	public void applyQuoteStruct(String key, PorDataStruct mPorData, Map codemap) {
		EventQuoteHelper.fillAShareQuote(key, mPorData, codemap);
	}

	@Override
	public void handleQuoteStruct(QuoteItem quote, HashMap codemap) {
		String currentCode = quote.getCode();
		// Quotes without a code, or for a code other than the two pages, are ignored.
		if (currentCode == null || "".equals(currentCode)
				|| !codes.contains(currentCode)) {
			return;
		}
		copyQuoteData(quote, codemap);
		// Marks the copied data for the next refresh cycle.
		isNeedRefresh = true;
	}

	private void applyResult(HashMap codeMap) {

		String code = "";
		CountStats adui = null;
		int pageIndex = -1;
		// Field 1 carries the code; without it nothing is updated.
		if (codeMap.containsKey("1")) {
			code = codeMap.get("1") == null ? "" : (String) codeMap.get("1");
			if (indexCode.equals(code)) {
				pageIndex = 0;
			}
			if (szCode.equals(code)) {
				pageIndex = 1;
			}
			// A code that matches neither page returns before the loading indicator is hidden.
			if (pageIndex < 0) {
				return;
			}
			setLoadingVisibility(false);

			// If field 534 is absent, the page keeps its last chart and counts. If it is present
			// but not a CountStats, the chart is emptied and both counts show --.
			if (codeMap.containsKey("534")) {
				adui = (CountStats) (codeMap.get("534") instanceof CountStats ? codeMap
						.get("534") : null);
				if (adui == null) {
					aduiHolders[pageIndex].chart.setData(null);
					aduiHolders[pageIndex].container.invalidate();
					aduiHolders[pageIndex].limitUpText.setText("--");
					aduiHolders[pageIndex].limitDownText.setText("--");
				} else {
					aduiHolders[pageIndex].chart.setData(adui);
					aduiHolders[pageIndex].container.invalidate();
					// Counts are shown as plain numbers through string concatenation.
					aduiHolders[pageIndex].limitUpText.setText(adui
							.getUpTrv() + "");
					aduiHolders[pageIndex].limitDownText.setText(adui
							.getDownTrv() + "");
				}
			}
		}
	}

	/** 复制请求收到的数据 */
	public void copyQuoteData(QuoteItem quote, Map codeMap) {
		Map quoteMap = quote.getFieldMap();
		// A null code is stored as an empty string, which applyResult then matches to no page.
		if (quoteMap.containsKey("1")) {
			codeMap.put("1", quoteMap.get("1") == null ? "" : (String) quoteMap
					.get("1"));
		}
		if (quoteMap.containsKey("534")) {
			// Field 534 is copied only when it is a CountStats, so any other value leaves an
			// earlier 534 entry in the code map.
			if (quoteMap.get("534") != null && !"".equals(quoteMap.get("534"))
					&& quoteMap.get("534") instanceof CountStats) {
				CountStats aduiStruct = (CountStats) quoteMap.get("534");
				if (aduiStruct != null)
					codeMap.put("534", aduiStruct);
			}
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		// After the base handling, this message code hides the loading indicator and clears the
		// refreshing flag.
		if (msg.what == 7859631) {
			setLoadingVisibility(false);
			isRefreshing = false;
		}
	}

	/**
	 * Views of one page: the chart container, the high-low layout and the two count texts.
	 */
	private class MarketItemHolder {
		View container, hlLayout;
		AduiBarChartDrawable chart;
		TransTextView limitUpText, limitDownText;
	}

}
