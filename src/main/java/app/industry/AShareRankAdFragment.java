/*
 * Shows a ranked list of A-share stocks for one of two markets, picked by the "type" argument,
 * with a dropdown of eight sort options, pull-to-refresh and, under one condition, a banner ad
 * handed to the list adapter. onCreate derives the market id, footer tip text, request suffix and
 * sort URL from type, and onCreateView builds the views and applies the starting sort. sendRequest
 * asks for the sorted symbols. _refreshUI then fills the shared codes list, prepares resultMap and
 * starts a quote thread for the visible rows. The isRefreshing flag links a pull gesture to the
 * reply that ends it.
 */
package app.industry;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.adapters.StockListAdapter;

import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class AShareRankAdFragment extends QuoteListFragment {
	/**
	 * Each constant is both a position in the spinner title array and a case in setSortOption.
	 */
	private final int SORT_OPTION_0 = 0, SORT_OPTION_1 = 1, SORT_OPTION_2 = 2, SORT_OPTION_3 = 3, SORT_OPTION_4 = 4, SORT_OPTION_5 = 5, SORT_OPTION_6 = 6, SORT_OPTION_7 = 7;
	private final String ascOrder = "A", descOrder = "D";
	public String sortOrder = descOrder;
	/**
	 * Starts as option 2's field with descending order, and holds until setSortOption runs in
	 * initViews.
	 */
	public String sortField = "37";
	private String market;
	/**
	 * Kept only when arguments are missing or type is neither 0 nor 1; onCreate sets "9" for type
	 * 0 and "11" for type 1.
	 */
	private String marketId = "1";
	/**
	 * Spinner labels; the list stays empty unless onCreate finds arguments and loads the title
	 * array.
	 */
	private List titles = new ArrayList();
	/**
	 * Passed as the last argument of requestSortedList; empty means no filter is sent.
	 */
	private String filterCond = "";
	private AdManagerAdView adView;
	private String sortUrl;
	private View timeRemarkView;
	private LinearLayout szHintLayout;
	private LinearLayout shHintLayout;
	private TransTextView hintText;

	/**
	 * Maps a spinner position to the sort field, order and filter that sendRequest reads.
	 * filterCond is cleared first, so only positions 0, 1, 6 and 7 carry a filter and an old one
	 * never carries over. For example, position 1 gives field "36", order "A" and filter "36<0". A
	 * position outside 0 to 7 only clears the filter and keeps the previous field and order.
	 */
	private void setSortOption(int selectedIndex) {
		filterCond = "";
		switch (selectedIndex) {
			case SORT_OPTION_0:
				sortField = "36";
				sortOrder = descOrder;
				filterCond = "36>0";
				break;
			case SORT_OPTION_1:
				sortField = "36";
				sortOrder = ascOrder;
				filterCond = "36<0";
				break;
			case SORT_OPTION_2:
				sortField = "37";
				sortOrder = descOrder;
				break;
			case SORT_OPTION_3:
				sortField = "38";
				sortOrder = descOrder;
				break;
			case SORT_OPTION_4:
				sortField = "95";
				sortOrder = descOrder;
				break;
			case SORT_OPTION_5:
				sortField = "96";
				sortOrder = descOrder;
				break;
			case SORT_OPTION_6:
				sortField = "1";
				sortOrder = ascOrder;
				filterCond = "327=1";
				break;
			case SORT_OPTION_7:
				sortField = "1";
				sortOrder = ascOrder;
				filterCond = "327=2";
				break;
		}
	}

	@Override
	public void updateQuote(String name, final PorDataStruct resultSet, Map subList) {
		// Uses the same fill routine as applyQuoteStruct in AShareRankFragment, so both lists
		// format quotes alike.
		EventQuoteHelper.fillAShareQuote(name, resultSet, subList);
	}

	private View rootView;
	/**
	 * The type goes into the arguments Bundle, which Android restores when it recreates the
	 * fragment, so onCreate can read it again.
	 */
	public static final AShareRankAdFragment newInstance(int type) {
		AShareRankAdFragment fragment = new AShareRankAdFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);

		return fragment;
	}

	private TransTextView timeText;
	private StockListAdapter adapter;
	private CustomSpinner spinner;
	public int selectedIndex;
	private void initViews() {
		rootView.findViewById(ViewIds.rank_view).setVisibility(View.GONE);
		rootView.findViewById(ViewIds.spinner_ll).setVisibility(View.VISIBLE);
		swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Setting isRefreshing lets _refreshUI stop the pull indicator once the reply
				// arrives.
				isRefreshing = true;
				performRequest();
				MainHelper.delayRequestFullAd("");
			}
		});
		listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
		// The adapter is built on the base class's codes and resultMap objects, so refilling codes
		// in place and calling setItems is enough to redraw.
		adapter = new StockListAdapter(codes, resultMap, bitmapCache);
		// The footer holds the update time and market hint rows; _refreshUI fills it later.
		timeRemarkView = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_time_remark, null);
		timeText = (TransTextView) timeRemarkView.findViewById(ViewIds.time);
		shHintLayout = (LinearLayout) timeRemarkView.findViewById(ViewIds.ashare_hint);
		szHintLayout = (LinearLayout) timeRemarkView.findViewById(ViewIds.ashare_sz_hint);
		hintText = (TransTextView) timeRemarkView.findViewById(ViewIds.ashare_hint_tv);
		// Added before setAdapter, which older Android versions require for footer views.
		listView.addFooterView(timeRemarkView);
		listView.setAdapter(adapter);
		listView.setSwipe(swipe);
		listView.setOnScrollListener(this);
		spinner = (CustomSpinner) rootView.findViewById(ViewIds.spinner);
		spinner.setBaseDropDownMenu(false);
		spinner.setPopupWidth(AppGlobals.screenValue);
		spinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(titles));
		spinner.setListViewPadding2(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding);
		// Take over a pending sort selection, then reset it
		if (EventQuoteHelper.isReady) {
			if(EventQuoteHelper.upColor==SORT_OPTION_0){
				selectedIndex=SORT_OPTION_0;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_1){
				selectedIndex = SORT_OPTION_1;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_2){
				selectedIndex = SORT_OPTION_2;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_3){
				selectedIndex = SORT_OPTION_3;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_4){
				selectedIndex = SORT_OPTION_4;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_5){
				selectedIndex = SORT_OPTION_5;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_6){
				selectedIndex = SORT_OPTION_6;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_7){
				selectedIndex = SORT_OPTION_7;
			}
			EventQuoteHelper.upColor = 0;
			EventQuoteHelper.isReady = false;
		}
		// The starting selection is applied before the click listener is attached, so it sends no
		// request from here.
		spinner.setSelection(selectedIndex);
		setSortOption(selectedIndex);
		spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int which) {
				// A pick stores the index, recomputes the sort, requests again and scrolls back to
				// the first row.
				selectedIndex = which;
				setSortOption(selectedIndex);
				performRequest();
				listView.setSelection(0);
				MainHelper.delayRequestFullAd("");
			}
		});
	}

	private int type;
	private String tipText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments != null) {
			type = arguments.getInt("type");
			titles = Arrays.asList(AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_ashare_rank_title_array));
			// Type 0 pairs market "SH" with contentKey and the realtime tip; type 1 pairs "SZ"
			// with contentDlKey and the delayed tip. Any other type leaves tipText empty and
			// market and sortUrl unset.
			if (type == 0) {
				marketId = "9";
				market = "SH";
				tipText = AppGlobals.getResString(StringRes2.com_talrotia_tip_realtime);
				requestSuffix = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
				sortUrl = AppGlobals.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey);
			} else if (type == 1) {
				marketId = "11";
				market = "SZ";
				tipText = AppGlobals.getResString(StringRes2.com_talrotia_tip_dl15);
				requestSuffix = "&type=szstock" + RequestCommand.groupIdParam + "=dl";
				sortUrl = AppGlobals.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.com_talrotia_market_rank, null);
		// Decided each time the view is created; sendRequest reads it to decide whether to build a
		// banner.
		showAd = AppGlobals.appsFlyerEnabled == false && LoginState.getChartMode() == 2;
		initViews();
		return createView(rootView);
	}

	private boolean showAd;

	@Override
	public void sendRequest() {
		// Banner work is posted to mHandler. The old banner is detached from the adapter before it
		// is destroyed, so the list never holds a destroyed view. The new banner reaches the
		// adapter only in onAdLoaded, and a failed load clears it.
		if (showAd) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (adView != null) {
						adapter.setAdView(null);
						adView.destroy();
					}
					adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "Ashares", new AdListener() {
						@Override
						public void onAdFailedToLoad(LoadAdError i) {
							super.onAdFailedToLoad(i);
							adapter.setAdView(null);
						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							adapter.setAdView(adView);
						}
					});
				}
			});
		}

		// A downColor of 0 selects the unexpand URL and any other value the full one; type 0 uses
		// contentKey and every other type uses contentDlKey.
		if (type == 0) {
			if (EventQuoteHelper.downColor == 0)
				requestCode = AppGlobals.getResString(StringRes2.com_talrotia_ashare_stock_unexpand_url, RequestCommand.contentKey);
			else
				requestCode = AppGlobals.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentKey);
		} else {
			if (EventQuoteHelper.downColor == 0)
				requestCode = AppGlobals.getResString(StringRes2.com_talrotia_ashare_stock_unexpand_url, RequestCommand.contentDlKey);
			else
				requestCode = AppGlobals.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentDlKey);
		}
		// Sends the current market, field, order and filter with 0 and 20 as the range arguments.
		RequestCommand.requestSortedList(mHandler, sortUrl, "6", marketId, sortField, sortOrder, 0, 20, "", filterCond);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			// Ends a pull refresh only if one is active, then hides loading and rebinds codes.
			case 2:
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(0);
				}
				setLoadingVisibility(false);
				adapter.setItems(codes);
				break;
			case 8575494:
				// Carries a comma-separated symbol string. codes is refilled in place because the
				// adapter holds the same list. An empty result stops the loading and refresh
				// indicators here, since no quote pass follows. Otherwise resultMap is prepared
				// for the new codes and requestQuotes is posted so it runs after this message is
				// handled.
				final String symbols = (String) msg.obj;
				codes.clear();
				codes.addAll(QuoteHelper.splitToList(symbols, ","));
				adapter.setItems(codes);
				if (codes.size() == 0) {
					setLoadingVisibility(false);
					if (isRefreshing) {
						isRefreshing = false;
						swipe.refreshFinish(0);
					}
				} else {
					initResultMap(codes);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							requestQuotes();
						}
					});
				}
				break;
			case 7859631:
				final String[] time = (String[]) msg.obj;
				// The time entry picked for "SH" or "SZ" is appended to the tip text, and the
				// footer is shown.
				timeText.setText(tipText + QuoteHelper.pickMarketCode(time, market));
				timeRemarkView.setVisibility(View.VISIBLE);
				break;
			case UIREADY:
				// secondLayout is hidden only when firstLayout exists. The SH hint always shows,
				// the SZ hint is added for every type but 0, and hintText takes the matching
				// remark.
				if (TabbedFragment.firstLayout != null) {
					TabbedFragment.firstLayout.setVisibility(View.GONE);
					TabbedFragment.secondLayout.setVisibility(View.GONE);
				}
				shHintLayout.setVisibility(View.VISIBLE);
				if (type == 0) {
					hintText.setText(AppGlobals.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sh));
				} else {
					szHintLayout.setVisibility(View.VISIBLE);
					hintText.setText(AppGlobals.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sz));
				}
				BaseFragment baseFragment = AppGlobals.currentFragment;
				if (baseFragment != null) {
					baseFragment.refresh.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// The banner is destroyed and cleared before the view goes, so a later sendRequest finds
		// no old banner to destroy.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroyView();
	}

	private void requestQuotes() {
		// Loads quotes on a new thread for the rows sliceVisibleItems picks from codes, with 50 as
		// its limit argument.
		new QuoteRequestThread(QuoteHelper.sliceVisibleItems(listView, codes, 50)).start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The screen name is logged through mHandler only when the page becomes visible; types
		// other than 0 and 1 log nothing.
		if (isVisibleToUser) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					switch (type) {
						case 0:
							AppGlobals.logScreen("AShare_Ranking_SH");
							break;
						case 1:
							AppGlobals.logScreen("AShare_Ranking_SZ");
							break;
					}
				}
			});
		}
	}
}
