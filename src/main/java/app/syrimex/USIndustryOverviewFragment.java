/*
 * Shows one industry's US stocks as a sortable list, chosen from a spinner, with a summary bar fed
 * by field "160" of the selected industry code. setUsePullRefresh is given
 * LoginState.isChartTwo(), and usePullRefresh then splits every request path: when true,
 * subscriptions go out through RequestCommand TCP calls and removeRequest releases them; otherwise
 * data is fetched by URL requests and a banner ad may be shown. structList fills the spinner and
 * settles currentCode, a pending jump in QuoteHelper can override it, and the comma-separated code
 * list posted as message 8575494 rebuilds the rows.
 */
package app.syrimex;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.CountTotals;
import app.marketdata.MarketDataCache;
import quote.QuoteItem;
import app.quote.parse.TurnoverParser;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.SortableListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class USIndustryOverviewFragment extends SortableListFragment {

	private CustomSpinner industrySpinner;
	/**
	 * Per-row fields, turned into fieldList in initViews and sent whenever codes are added or
	 * dropped.
	 */
	private String[] industryFieldIds = { "49", "1", "3", "2", "4", "9", "10", "11", "12", "34", "41", "42", "40", "36", "37", "38", "43", "55", "223", "286"};
	private List<String> industryCodes = new ArrayList<String>();
	private List<String> industryNames = new ArrayList<String>();
	/**
	 * Each holds one field id added in initViews: usCodes asks for "302" on the code "US", shCodes
	 * for "160" on currentCode.
	 */
	private List<String> usCodes = new ArrayList<String>();
	private List<String> shCodes = new ArrayList<String>();
	private CountTotals quoteData;
	private QuoteADUIBar adUiBar;
	private AdManagerAdView adView;
	private String urlLanguageSuffix;
	/**
	 * Set in onCreateView and cleared in onDestroy only if it still points at this fragment, so an
	 * older instance never clears a newer one.
	 */
	public static USIndustryOverviewFragment instance;
	private int currentIndex;
	private boolean adEnabled;
	private String currentCode;

    private View rootView;


	/**
	 * Consumes a jump once by clearing QuoteHelper.pendingJump, and returns true only when
	 * QuoteHelper.jumpCode is in industryCodes, with currentIndex moved to it. A match returns
	 * before the sort step, so the jump sort field and order are applied and cleared only when no
	 * industry matches.
	 */
	private boolean consumePendingSelection() {
		if (QuoteHelper.pendingJump) {
			QuoteHelper.pendingJump = false;
			currentCode = QuoteHelper.jumpCode;
			for (int i = 0; i < industryCodes.size(); ++i) {
				if (industryCodes.get(i).equals(currentCode)) {
					currentIndex = i;
					return true;
				}
			}
			if (!StringUtil.isBlank(QuoteHelper.jumpSortField) && !StringUtil.isBlank(QuoteHelper.jumpSortOrder)) {
				setDefaultSort(QuoteHelper.jumpSortField, QuoteHelper.jumpSortOrder);
				QuoteHelper.jumpSortField = null;
				QuoteHelper.jumpSortOrder = null;
			}
		}
		return false;
	}

	private void initViews() {
		requestSuffix = RequestCommand.groupIdParam + "=rt";
		sortViewIds = new int[] { ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer };
		// Paired by position with sortViewIds: code sorts by "1", name by "4", nominal by "34",
		// change by "40" and changePer by "36".
		sortFieldCodes = new String[] { "1", "4", "34", "40", "36" };
		sortNames = new String[] { "1", "4", "34", "40", "36", "37", "38", "43" };
		initNominalSortViews(rootView, "37", true);
		initPullToRefresh(rootView);
		listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
		dataHandler = new PortfolioListAdapter(codes, resultMap);
		listView.setAdapter((PortfolioListAdapter) dataHandler);
		if (swipe.getPullable())
			setSwipeLayout(swipe);
		listView.setOnScrollListener(this);
		industrySpinner = (CustomSpinner) rootView.findViewById(ViewIds.spinner);
		industrySpinner.setBaseDropDownMenu(false);
		industrySpinner.setPopupWidth(AppJumpUtil.screenValue);
		industrySpinner.setListViewPadding2(CustomSpinner.listPadding, CustomSpinner.listPadding,
				CustomSpinner.listPadding, CustomSpinner.listPadding);
		// removeRequest runs before currentCode changes, so releases are sent for the old industry
		// before performRequest asks for the new one.
		industrySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {

			@Override
			public void onItemClick(int position) {
				currentIndex = position;
				removeRequest();
				currentCode = industryCodes.get(currentIndex);
				adUiBar.setCode(currentCode);
				performRequest();
				listView.setSelection(0);
				MainHelper.delayRequestFullAd("");
			}

		});
		fieldList = QuoteHelper.toList(industryFieldIds);
		shCodes.add("160");
		usCodes.add("302");
		adUiBar = (QuoteADUIBar) rootView.findViewById(ViewIds.bar_ll);
	}

	@Override
	public void onQuoteUpdate(String code, PorDataStruct porData, Map fieldMap) {
		SyriMexHelper.populatePorData(code, porData, fieldMap);
	}

	/**
	 * Messages: 2 redraws rows, 1003 shows the summary bar once quoteData exists, 11113 updates
	 * the status view, 8575494 carries the sorted codes, and UIREADY shows the refresh button and
	 * moves the sort arrows to currentField.
	 */
	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch (msg.what) {
		case 2:
			dataHandler.notifyDataSetChanged();
			break;
		case 1003:
			if (quoteData != null) {
				adUiBar.setVisibility(View.VISIBLE);
				adUiBar.setData(quoteData);
			}
			break;
		case 11113:
			SyriMexHelper.updateStatusView(usePullRefresh);
			break;
		// For example "A,B,C" replaces codes with A, B and C and pushes them, then resets
		// resultMap and reloads the first page; when the split yields no codes, resultMap and the
		// page are left as they were.
		case 8575494:
			String tmpS = (String) msg.obj;
			codes.clear();
			codes.addAll(QuoteHelper.splitToList(tmpS, ","));
			pushCodes(codes);
			setLoadingVisibility(false);
			if (isRefreshing) {
				compeleteRefresh();
			}
			if (codes.size() > 0) {
				resetResultMap(codes);
				reloadFirstPage();
			}
			break;
		case UIREADY:
			TabbedFragment.refreshButton.setVisibility(View.VISIBLE);
			resetArrows();
			previousIds = currentIds;
			currentIds = (ArrayList) viewIdsByField.get(currentField);
			updateArrows(currentIds, previousIds);
			sortPopup.setSortFieldOrder(currentField, currentOrder);
			break;
		}
	}

	public void setCurrentCodeAndReload(String _currentCode) {
		currentCode = _currentCode;
		structList();
	}

	@Override
	public void handleQuoteStruct(QuoteItem dataMap, HashMap fcMap) {
		super.handleQuoteStruct(dataMap, fcMap);
		String tmpCode = dataMap.getCode();
		if (TextUtils.isEmpty(tmpCode))
			return;
		Map inputMap = dataMap.getFieldMap();
		// Only a pushed item for the current industry that carries "160" updates the bar, and the
		// view change goes through message 1003 on mHandler.
		if (tmpCode.equals(currentCode) && inputMap.containsKey("160")) {
			quoteData = (CountTotals) inputMap.get("160");
			mHandler.sendEmptyMessage(1003);
		}
	}

	@Override
	public void handleUI(HashMap fcMap) {
		dataHandler.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_industryoverview, null);
		code108 = new String[] { "90_US" };
		setUsePullRefresh(LoginState.isChartTwo());
		urlLanguageSuffix = LoginState.isChartOne() ? RequestCommand.contentKey : RequestCommand.contentDlKey;
		// Ads are enabled only when appsFlyerEnabled is false and the chart mode is 2.
		adEnabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
		initViews();
		instance = this;
		return createView(rootView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

	/**
	 * Streaming mode only: sends the code and field lists that sendRequest subscribed, here
	 * through the non-Tcp calls, then sets requestId to -1, which tells sendRequest no index
	 * request is held, and empties displayedCodes.
	 */
	@Override
	public void removeRequest() {
		if (usePullRefresh) {
			RequestCommand.sendQuoteCodes(currentCode, shCodes);
			RequestCommand.sendQuoteCodes("US", usCodes);
			RequestCommand.sendQuoteIndex("21", requestId, currentField);
			requestId = -1;
			RequestCommand.sendQuoteLists(displayedCodes, fieldList);
			displayedCodes.clear();
		}
	}

	@Override
	public void sendRequest() {
		if (usePullRefresh) {
			// Resends the held index request under previousField, the same call removeRequest
			// makes with currentField.
			if (requestId != -1)
				RequestCommand.sendQuoteIndex("21", requestId, previousField);
			// With no industry selected nothing is requested and the loading indicator is hidden.
			if (TextUtils.isEmpty(currentCode)) {
				setLoadingVisibility(false);
				return;
			}
			RequestCommand.sendQuoteTcp(currentCode, shCodes, commandType);
			RequestCommand.sendQuoteTcp("US", usCodes, commandType);
			requestData("21", currentCode, currentField, currentOrder, 0, 2000, "", SyriMexHelper.buildExchangeFilter(), "");
		} else {
			if (TextUtils.isEmpty(currentCode)) {
				setLoadingVisibility(false);
				return;
			}
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					adUiBar.setCode(currentCode);
				}
			});
			RequestCommand.requestWithData(new Response.Listener() {
				@Override
				public void onResponse(Object response) {
					List<String> result = (List<String>) response;
					// Response rows: index 2 holds the comma-separated keys and index 3 the CSV
					// values at the same positions, so at least four rows are needed. With keys
					// "1,160" and values "a,b", i = 1 matches and "b" is parsed by TurnoverParser
					// into the bar data.
					if (result.size() > 3) {
						String[] keys = result.get(2).split(",");
						String[] values = null;
						try {
							values = StringUtil.splitCsv(result.get(3));
							for (int i = 0; i < keys.length; ++i) {
								if ("160".equals(keys[i]) && !TextUtils.isEmpty(values[i])) {
									adUiBar.setVisibility(View.VISIBLE);
									quoteData = (CountTotals) TurnoverParser.getInstance().parseItem(values[i]);
									adUiBar.setData(quoteData);
								}
							}
						} catch (Exception e) {
							// A parse error, or a values row shorter than the keys, ends the loop
							// and is only printed.
							e.printStackTrace();
						}
					}
				}
			}, null,
					AppJumpUtil.getResString(StringRes2.com_talrotia_us_adui_url, urlLanguageSuffix),
					"code=" + currentCode);
			RequestCommand.requestSortedList(mHandler, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_us_url, urlLanguageSuffix),
					"21", currentCode, currentField, currentOrder, 0, 2000, "", SyriMexHelper.buildExchangeFilter());
			// Each reload drops the previous banner from the adapter and destroys it before
			// creating a new one; the adapter receives the new banner only after it loads and is
			// cleared if loading fails.
			if (adEnabled)
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (adView != null) {
							dataHandler.setAdView(null);
							adView.destroy();
						}
						adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel,"stocks","","usshares",new AdListener() {
							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								super.onAdFailedToLoad(loadAdError);
								dataHandler.setAdView(null);
							}

							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
								dataHandler.setAdView(adView);
							}
						});
					}
				});
		}
	}

	/**
	 * On becoming visible, logs the screen and moves the spinner to a pending jump target before
	 * the base class handles visibility.
	 */
	@Override
	public void setUserVisibleHint(boolean isFragmentVisible) {
		if (isFragmentVisible) {
			AppJumpUtil.logScreen("USStock_Industry");
			if (consumePendingSelection()) {
				industrySpinner.setSelection(currentIndex);
			}
		}
		super.setUserVisibleHint(isFragmentVisible);
	}

	/**
	 * Chart two uses the base class's startMyTimer; otherwise sendRequest is called once directly.
	 */
	@Override
	public void startMyTimer() {
		if (LoginState.isChartTwo()) {
			super.startMyTimer();
		} else {
			sendRequest();
		}
	}

	/**
	 * currentIndex starts at 0 and moves to the entry equal to currentCode, and a pending jump may
	 * then override it. If the index is still 0 and the list is not empty, currentCode becomes the
	 * first code: with codes X, Y, Z and currentCode Y the index is 1, but with currentCode Q it
	 * becomes X.
	 */
	@Override
	public void structList() {
		super.structList();
		industryCodes = SyriMexHelper.getExchangeNames();
		industryNames.clear();
		currentIndex = 0;
		for (int i = 0; i < industryCodes.size(); ++i) {
			String tmpIndustry = industryCodes.get(i);
			industryNames.add(MarketDataCache.getItemValue(tmpIndustry));
			if (tmpIndustry.equals(currentCode)) {
				currentIndex = i;
			}
		}
		consumePendingSelection();
		if (currentIndex == 0 && industryCodes.size() > currentIndex) {
			currentCode = industryCodes.get(currentIndex);
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				industrySpinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(industryNames));
				industrySpinner.setSelection(currentIndex);
			}

		});

	}

	@Override
	public void onCodesDropped(List codes) {
		if (usePullRefresh) {
			RequestCommand.sendQuoteLists(codes, fieldList);
		}
	}

	/**
	 * Streaming mode subscribes the new codes; otherwise trade status is requested and one list
	 * request is made for the codes plus "US", so A and B become "A,B,US".
	 */
	@Override
	public void onCodesAdded(List codes) {
		if (usePullRefresh) {
			RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
		} else {
			SyriMexHelper.requestTradeStatus(mHandler);
			RequestCommand.requestTimeCallback(null,
					AppJumpUtil.getResString(StringRes2.com_talrotia_us_list_url, urlLanguageSuffix),
					QuoteHelper.joinWithComma(codes) + "," + "US", "");
		}
	}
}
