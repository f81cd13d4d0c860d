/*
 * Shows two short industry rankings: industries matching filter "153>0" sorted descending, and
 * those matching "153<0" sorted ascending, each capped at rowCount rows. Each industry is paired
 * with a lead stock code read from field 901 or 902. sendRequest clears codes and runs loadRanking
 * once per side. Each callback refills that side's code and lead lists, creates PorDataStruct
 * entries in the shared resultMap through addCode, and then requests stock info for the leads.
 * updateQuote writes names and change text into the lead structs, and IndustryAdapter draws each
 * row from resultMap. Tapping an industry opens its overview page sorted by "36"; tapping a lead
 * opens that stock. When adEnabled, a banner ad is rebuilt on every request.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class IndustryUpDownFragment extends QuoteListFragment {
	/**
	 * Set in onCreateView. It is false whenever appsFlyerEnabled is set; otherwise it is true only
	 * in chart mode 2.
	 */
	private boolean adEnabled;
	private View rootView;
	private MyScrollView scrollView;
	/**
	 * The code lists are handed to the adapters by reference, so the clear and addAll in the
	 * callback are what the adapters display.
	 */
	private List<String> upCodes = new ArrayList<String>();
	/**
	 * Filled with one lead code per returned industry whose data has "153"; entries may be null.
	 */
	private List<String> upLeadCodes = new ArrayList<String>();
	private MyListViewAlmost upList;
	private LinearLayout upNoDataView;
	private IndustryAdapter upAdapter;
	private List<String> downCodes = new ArrayList<String>();
	private List<String> downLeadCodes = new ArrayList<String>();
	private MyListViewAlmost downList;
	private LinearLayout downNoDataView;
	private IndustryAdapter downAdapter;
	private String sortUrl;
	/**
	 * Rows requested per ranking, passed as the length with offset 0.
	 */
	private int rowCount = 5;
	private LinearLayout adParent;
	private AdManagerAdView adView2;

	/**
	 * Chooses the lists, view and adapter for one side. The up side uses filter "153>0", order "D"
	 * and lead field "901"; the down side uses "153<0", "A" and "902".
	 */
	private void loadRanking(final boolean isUp) {
		final List<String> codeList = isUp ? upCodes : downCodes;
		final List<String> leadList = isUp ? upLeadCodes : downLeadCodes;

		final View noDataView = isUp ? upNoDataView : downNoDataView;
		final IndustryAdapter adapter = isUp ? upAdapter : downAdapter;
		// filter and fields
		final String prefix = isUp ? "153>0" : "153<0";
		final String suffix = isUp ? "901" : "902";
		final String fields = "153," + suffix;
		RequestCommand.SortDataCallBack callback = new RequestCommand.SortDataCallBack() {
			@Override
			public void onData(List codes, HashMap map) {
				codeList.clear();
				codeList.addAll(codes);
				leadList.clear();
				setLoadingVisibility(false);
				TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
				String text = AppGlobals.getResString(StringRes2.com_talrotia_tip_dl15);
				TabbedFragment.firstLabel.setText(text + map.get("time"));
				for (String code : codeList) {
					addCode(code);

					// struct cannot be null here, because addCode has just ensured an entry for
					// this non-empty code. The code's entry in map is read without a null check.
					PorDataStruct struct = (PorDataStruct) resultMap.get(code);
					HashMap maxCodeMap = (HashMap) map.get(code);
					// iep holds the localized industry name and iev the formatted change, which
					// the adapter shows as the left half of a row.
					struct.setIep(MarketDataCache.getValueByType(0, struct.getCode(), SettingHelper.globalLan));
					if (maxCodeMap.containsKey("153")) {
						String chg = "";
						if (maxCodeMap.get("153") == null) {
							chg = "";
						} else {
							chg = StringUtil.formatDecimal(maxCodeMap.get("153"), 2, true) + "%";
						};
						// A change that formats to zero would show no direction, so it is forced
						// to the side's sign. For example, "0.00%" in the down list becomes
						// "-0.01%".
						if (chg.matches("[+-]?0\\.00%")) {
							chg = isUp ? "+0.01%" : "-0.01%";
						}

						struct.setIev(chg);
						// Both fields are checked and "902" wins when present; the result is null
						// when neither key exists.
						String limit_up = maxCodeMap.containsKey("901") ? QuoteHelper.getMapValue(maxCodeMap, "901"): null;
						limit_up = maxCodeMap.containsKey("902") ? QuoteHelper.getMapValue(maxCodeMap, "902"): limit_up;
						// The lead is added even when null or empty, so leadList gets an entry for
						// each industry that had "153".
						leadList.add(limit_up);
						if (!TextUtils.isEmpty(limit_up)) {
							struct.setLimit_up(limit_up);
							// The lead stock also gets a struct in resultMap so the adapter and
							// updateQuote can find it by code.
							addCode(limit_up);}
					}
				}
				// Lead info is requested only when the ranking returned rows and at least one lead
				// entry exists.
				if (codeList.size() > 0) {
					noDataView.setVisibility(View.GONE);
					if (leadList.size()>0)
						requestStockInfo(leadList);
				} else {
					noDataView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError() {
				setLoadingVisibility(false);
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(0);
				}
				if (codeList.isEmpty()) {
					noDataView.setVisibility(View.VISIBLE);
				}
			}
		};
		// Sorts by "153" in the chosen direction, taking rows 0 to rowCount and returning fields
		// "153" plus the lead field, filtered by prefix.
		RequestCommand.requestSortedData(callback, sortUrl, "6", "7",
				"153", isUp ? "D" : "A", 0, rowCount, fields,
				prefix, true);
	}

	private void requestStockInfo(final List<String> codeList) {
		String stockUrl = AppGlobals.getResString(StringRes2.com_talrotia_market_industry_stock_url, RequestCommand.contentDlKey);
		RequestCommand.requestTimeCallback(null, stockUrl, QuoteHelper.joinWithComma(codeList),"");
	}

	/**
	 * Ignores empty codes and never adds a code or struct twice. An existing struct in resultMap
	 * is reused, so data already filled into it is kept.
	 */
	private void addCode(String code) {
		if (TextUtils.isEmpty(code)) return;
		if (!codes.contains(code)) {
			codes.add(code);
		}
		if (!resultMap.containsKey(code)) {
			resultMap.put(code, new PorDataStruct(code));
		}
	}

	private void initViews() {
		sortUrl = AppGlobals.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
		swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
		// isRefreshing tells message 2 and onError to end the pull-to-refresh animation.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing = true;
				performRequest();
				MainHelper.delayRequestFullAd("");
			}
		});

		adParent = (LinearLayout) rootView.findViewById(ViewIds.adParent);

		int resId = StringRes2.com_talrotia_today;
		TransTextView tv = (TransTextView) rootView.findViewById(ViewIds.industry_up_text);
		tv.setText(AppGlobals.getResString(resId) + AppGlobals.getResString(StringRes2.com_talrotia_industry_up));
		tv = (TransTextView) rootView.findViewById(ViewIds.industry_down_text);
		tv.setText(AppGlobals.getResString(resId) + AppGlobals.getResString(StringRes2.com_talrotia_industry_down));

		upNoDataView = (LinearLayout) rootView.findViewById(ViewIds.industry_up_nodata);
		downNoDataView = (LinearLayout) rootView.findViewById(ViewIds.industry_down_nodata);

		upList = (MyListViewAlmost) rootView.findViewById(ViewIds.industry_up);
		upAdapter = new IndustryAdapter(upCodes,resultMap);
		upList.setAdapter(upAdapter);
		upList.setFocusable(false);

		downList = (MyListViewAlmost) rootView.findViewById(ViewIds.industry_down);
		downAdapter = new IndustryAdapter(downCodes,resultMap);
		downList.setAdapter(downAdapter);
		downList.setFocusable(false);

		scrollView = (MyScrollView) rootView.findViewById(ViewIds.scrollView);
		// The scroll view is tied to the refresh layout; refreshChildAndScrollTop reads its scroll
		// position.
		scrollView.setSwipe(swipe);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			// Hides loading, finishes a pending pull refresh, and redraws both rankings.
			case 2:	// Data update
				setLoadingVisibility(false);
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(0);
				}
				upAdapter.notifyDataSetChanged();
				downAdapter.notifyDataSetChanged();
				break;

			// Hides the shared refresh and sort controls, which this page does not use.
			case UIREADY:
				TabbedFragment.refreshButton.setVisibility(View.GONE);
				TabbedFragment.sortSpinner.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.com_talrotia_industry_updown, container,false);

		adEnabled = AppGlobals.appsFlyerEnabled ? false : LoginState.getChartMode() == 2;

		initViews();
		return createView(rootView);
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// Returns false when already at the top. Otherwise it scrolls up, reloads and reports that
		// it handled the request.
		if (scrollView.getScrollY()==0) return false;

		scrollView.smoothScrollTo(0, 0);
		performRequest();
		return true;
	}

	@Override
	public void sendRequest() {
		requestCode = AppGlobals.getResString(StringRes2.com_talrotia_market_industry_updown_url);

		// Only codes is cleared; resultMap keeps its structs, so addCode reuses them on the next
		// load.
		codes.clear();
		loadRanking(true);
		loadRanking(false);

		if (adEnabled) {
			// The ad work runs through mHandler. Any previous banner is removed from adParent and
			// destroyed before a new one is created.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (adView2 != null) {
						adParent.removeView(adView2);
						adView2.destroy();
					}
					adView2 = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "Market", new AdListener(){
						@Override
						public void onAdFailedToLoad(LoadAdError adError) {
							// Code to be executed when an ad request fails.
							super.onAdFailedToLoad(adError);
							// On failure the ad area is emptied and laid out with no banner.
							adParent.removeAllViews();
							AdUtil.applyBannerLayout(adParent, null);
						}
						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							// On success the area is emptied, laid out for the new banner, and the
							// banner is added.
							adParent.removeAllViews();
							AdUtil.applyBannerLayout(adParent, adView2);
							if (adView2 != null) {
								adParent.addView(adView2);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			AppGlobals.logScreen("HKStock_Industry_ADU");
		}
	}

	@Override
	public void updateQuote(String code, PorDataStruct quoteDetailStruct, Map fieldMap) {
		// Update, not append
		boolean isUpCode = upLeadCodes.contains(code);
		boolean isDownCode = downLeadCodes.contains(code);
		if (isUpCode || isDownCode) {
			quoteDetailStruct.setName(AppGlobals.pickLocalizedText(fieldMap.get("2"), fieldMap.get("3"), fieldMap.get("4")));
			String chg = fieldMap.get("36") == null ? "" : "(" + StringUtil.formatDecimal(fieldMap.get("36"),2,true) + "%" + ")";
			quoteDetailStruct.setChgPercent(chg);
		}
	}

	/**
	 * Renders one industry per row with its lead stock beside it. Rows come from the shared code
	 * list and are looked up in the shared struct map.
	 */
	public static class IndustryAdapter extends BaseAdapter {
		private List<String> items = new ArrayList<String>();
		private Map<String, PorDataStruct> structMap;

		/**
		 * Keeps the given list and map themselves, so later changes to them show after
		 * notifyDataSetChanged.
		 */
		public IndustryAdapter(List<String> codeList, Map structMap) {
			this.items = codeList;
			this.structMap = structMap;
		}

		@Override
		public int getCount() {
			if (items == null) return 0;
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		class ViewHolder {
			LinearLayout stockContainer;
			LinearLayout leadContainer;
			TransTextView stockName;
			TransTextView stockPercent;
			TransTextView leadName;
			TransTextView leadPercent;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			IndustryAdapter.ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_industry_listitem, viewGroup, false);
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// Row height is 45 scaled by the app scale factor and screen density; for example,
				// factor 1 and density 2 give 90 pixels.
				params.height = (int) (AppGlobals.getScaleFactor() * 45.0F * AppGlobals.density);

				holder = new IndustryAdapter.ViewHolder();
				holder.stockContainer = (LinearLayout) view.findViewById(ViewIds.left_stock);
				holder.leadContainer = (LinearLayout) view.findViewById(ViewIds.right_lead);
				holder.stockName = (TransTextView) view.findViewById(ViewIds.stock_name);
				holder.stockPercent = (TransTextView) view.findViewById(ViewIds.stock_percent);
				holder.leadName = (TransTextView) view.findViewById(ViewIds.lead_name);
				holder.leadPercent = (TransTextView) view.findViewById(ViewIds.lead_percent);
				view.setTag(holder);
			} else {
				holder = (IndustryAdapter.ViewHolder) view.getTag();
			}
			// Set View Data.
			final String code = items.get(i);
			final PorDataStruct struct = structMap.get(code);
			// A recycled view returns with its old contents when the struct is missing. The lead
			// half is cleared when there is no lead or its name has not arrived yet.
			if (struct == null) return view;
			holder.stockName.setText(struct.getIep());
			holder.stockPercent.setText(struct.getIev());
			Object[] colorData = AppGlobals.getPriceDisplayStyle( AppGlobals.appContext, struct.getIev());
			holder.stockPercent.setTextColor((Integer) colorData[0]);
			// Industries whose change starts with "+" open the overview sorted "D" on "36"; all
			// others open sorted "A".
			final String order = struct.getIev().startsWith("+") ? "D" : "A";

			holder.stockContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses the static instances of the overview and market fragments, then
					// switches the market pager to page 1.
					IndustryOverviewFragment.currentInstance.setIndustryCode(code);
					IndustryOverviewFragment.currentInstance.setDefaultSort("36", order);
					MarketFragment.instance.selectPage(1);
				}
			});
			// Set View Data.
			final PorDataStruct leadStruct = structMap.get(struct.getLimit_up());
			// The lead half is blanked and made unclickable when the lead struct is missing or has
			// no name yet.
			if (leadStruct==null || TextUtils.isEmpty(leadStruct.getName())) {
				holder.leadName.setText("");
				holder.leadPercent.setText("");
				holder.leadContainer.setOnClickListener(null);
				return view;
			}
			holder.leadName.setText(leadStruct.getName());
			holder.leadPercent.setText(leadStruct.getChgPercent());
			Object[] clrData = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, leadStruct.getChgPercent());
			holder.leadPercent.setTextColor((Integer) clrData[0]);
			// Opens the lead stock's detail page through the menu callback, but only when a
			// callback is registered.
			holder.leadContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (AppGlobals.getMenuCallback() != null)
						AppGlobals.getMenuCallback().showSecBase(leadStruct.getCode(), true);
				}
			});
			return view;

		}
	}
}
