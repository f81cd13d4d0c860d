/*
 * Shows a paged list of dividend entries under three tabs, fetching one page at a time on a
 * background thread and appending the parsed rows to a shared list that a handler message then
 * pushes into the adapter. Fetches start in requestData, from sendRequest or from the load-more
 * footer. A requestReady flag gates them: it is cleared when a fetch starts and set again by any
 * handler message or by the error listener. updateTabs picks the URL base and extra query for each
 * tab. The adapter and the row click handler format the stock code per tab before opening a quote
 * page, and a banner may be placed in the adapter's ad slot.
 */
package com.talrotia.library.mq.calendar;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.text.AdRefreshCallback;
import app.marketdata.MarketDataCache;
import app.news.ListJsonParser;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.RevampUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class DividendFragment extends RefreshContentFragment {
	private MyListViewItemNoMove listView;
	/**
	 * Shared row list: the response listener appends each parsed page to it and message 0 hands it
	 * to the adapter; a tab change or a pull-to-refresh clears it first.
	 */
	private ArrayList items;
	private DividendAdapter adapter;
	private AdManagerAdView adView;
	
	/**
	 * Selected tab, 0 to 2, logged by trackTab as hk, ashare and us; it chooses the URL, the row
	 * layout and the code format.
	 */
	private int tabIndex = 0;
	/**
	 * page is the last page the server reported and maxPage its page count; once page reaches
	 * maxPage the load-more footer is removed.
	 */
	private int maxPage, page;
	/**
	 * scrollToTop is set by a tab click, so the next data display jumps to row 0 and sendRequest
	 * fetches even when rows are present.
	 */
	private boolean adEnabled = false,scrollToTop=false,requestReady;
	/**
	 * The page number is appended directly to dataUrl; langParam is added at the end of the URL
	 * and is non-empty only for tab 2.
	 */
	private String dataUrl,langParam;
	private View rootView;
	private LayoutInflater inflater;
	private Drawable activeTabBackground;
	private int inactiveTextColor;
	private int activeTextColor;
	private LinearLayout[] tabLayouts;
	private TransTextView[] tabTexts;
	/**
	 * Set to true when a list row opens a quote page through RevampUtils.
	 */
	public static boolean revampOpened = false;

	/**
	 * Turns a clicked position into a code and normalises it per tab: tab 2 uses the cache's
	 * reverse key, tab 1 adds an SH. or SZ. prefix, and tab 0 goes through parseIntSafe. Example:
	 * on tab 1, code 600000 whose stock type is 1 becomes SH.600000.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The adapter puts an ad row at adPosition, so list positions and data indices can
			// differ.
			int index = adapter.toDataIndex(position);
			String stockCode = null;
			// stockCode stays null unless a menu callback exists and the index falls inside items.
			if (AppJumpUtil.getMenuCallback() != null && adapter != null && items != null && index >= 0 && index < items.size()) {
				Object obj = items.get(index);
				if (obj != null && obj instanceof HashMap) {
					stockCode = ((HashMap<String, String>) obj).get("code");
				}
			}
			try {
				if (tabIndex == 2) {
					stockCode = MarketDataCache.getReverseKey(stockCode);
				} else if (tabIndex == 1) {
					if (!StringUtil.isBlank(stockCode) && !stockCode.startsWith("SH.") && !stockCode.startsWith("SZ.")) {
						stockCode = (AppJumpUtil.getStockType(stockCode) == 1 ? "SH." : "SZ.") + stockCode;
					}
				} else {
					stockCode = StringUtil.parseIntSafe(stockCode) + "";
				}
			}catch (Exception e){

			}
			// With swipe-back enabled the quote activity opens directly; otherwise the code goes
			// to the calendar's search page, but only when the current fragment is an
			// IpoCalendarFragment.
			if(!StringUtil.isBlank(stockCode)){
				if(RevampUtils.swipeBackEnabled) {
					DividendFragment.revampOpened = true;
					RevampUtils.startQuoteActivity(stockCode);
				}else {
					BaseFragment f = AppJumpUtil.currentFragment;
					if (f != null && f instanceof IpoCalendarFragment) {
						// open the calendar's search page with the chosen code
						((IpoCalendarFragment) f).selectPage(1);
						// selectPage(1) must run before onCodeSelected so the search runs on the page
						// that is now shown.
						DividendCalendarFragment.currentInstance.onCodeSelected(stockCode);
					}
				}
			}
		}
	};

	/**
	 * Runs on the handler. Message 0 shows loaded data, 1 clears the list and refetches after a
	 * tab change, and UIREADY hides the calendar's refresh control.
	 */
	@Override
	public void _refreshUI(Message msg) {
		// Any message reopens the request gate, including UIREADY.
		requestReady = true;
		switch (msg.what) {
		// Sent after each response: ends a pull-to-refresh, then drops or restores the footer by
		// comparing page with maxPage.
		case 0:
			setLoadingVisibility(false);
			if (isRefreshing) {
				isRefreshing = false;
				swipe.refreshFinish(0);
			}
			if (items != null) {
				// Example: after page 3 of 3 the footer is removed; after page 1 of 3 one is added
				// only if the list has no footer yet.
				if (page >= maxPage) {
					listView.removeLoadMoreFooter();
				} else if (listView.getFooterViewsCount()==0){
					addLoadMoreFooter();
				}
				adapter.setItems(items);
				listView.setLoadingView(false);
				listView.setEnabled(true);
				if(scrollToTop) {
					scrollToTop=false;
					listView.setSelection(0);
				}
			}
			break;
		// Sent by a tab click after updateTabs has switched dataUrl: the old rows and footer are
		// removed before performRequest loads the new tab.
		case 1:
			if (items != null) {
				items.clear();
				listView.removeLoadMoreFooter();
				adapter.setItems(items);
				listView.setLoadingView(false);
				listView.setEnabled(true);
				performRequest();
			}
			break;
		case UIREADY:
			if(IpoCalendarFragment.instance!=null&&IpoCalendarFragment.instance.refresh!=null){
				IpoCalendarFragment.instance.refresh.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Inflates the layout and reads the active tab background and the two text colours from the
	 * theme, with -1 when a colour is missing. It then builds the views and enables ads only when
	 * appsFlyer is off and chart mode is 2.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(LayoutRes.com_talrotia_dividend_content, null, false);
		// Default for tab 0; updateTabs, called from initViews, sets it again for the current tab.
		dataUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_newest);
		TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_dividend_tab_bg_active,
				AttrRes.com_talrotia_tab_txt,
				AttrRes.com_talrotia_dividend_tab_text_active
		});
		activeTabBackground = a.getDrawable(0);
		inactiveTextColor = a.getColor(1,-1);
		activeTextColor = a.getColor(2,-1);
		a.recycle();
		initViews();
		adEnabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
		return createView(rootView);
	}

	/**
	 * Runs on the handler. The adapter gets the new banner only after it loads and loses it on a
	 * load failure.
	 */
	private void loadAd() {
		if (!adEnabled){
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					// The old banner is detached from the adapter before it is destroyed, so the
					// list does not keep showing a destroyed view.
					adapter.setAdView(null);
					adView.destroy();
				}
				adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel,"stocks","", "MarketCal", new AdListener() {
					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						super.onAdFailedToLoad(error);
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

	/**
	 * Load more disables the list and asks for page + 1 of the current tab; message 0 or the error
	 * listener enables the list again.
	 */
	private void addLoadMoreFooter() {
		listView.setLoadMoreCallback(new AdRefreshCallback() {
			@Override
			public void onLoadMore() {
				DividendFragment.this.listView.setEnabled(false);
				requestData(page+1,tabIndex);
			}
		});
		listView.setLoadMoreFooter(16, AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_more));
	}

	/**
	 * Fetches one page for the given tab off the main thread. The gate is cleared before the
	 * thread starts, so any further call returns at once until the handler or the error listener
	 * reopens it. The page parameter shadows the field, which the response overwrites.
	 */
	private void requestData(final int page,final int tabIndex) {
		if (!requestReady) {
			return;
		}
		requestReady=false;
		new Thread() {
			public void run() {
				super.run();
				// The URL is dataUrl, then the page number, then &lang= with the upper-cased app
				// language, then langParam, which on tab 2 adds &stockLang= with the upper-cased
				// US language.
				String url = dataUrl + page + "&lang="
						+ SettingHelper.getLang().toUpperCase() + langParam ;
				RequestCommand.send4StringData(new CalendarResponseListener(tabIndex) {
					public void handleResponse(String response) {
						ListJsonParser parser = new ListJsonParser();
						// Indices 0, 1 and 2 are read as current page, max page and the row list;
						// with fewer than three entries no rows are added.
						ArrayList<Object> results = parser.parsePagedResult(response);
						if (results.size()>=3) {
							try {
								// If a number fails to parse, the remaining fields keep their
								// earlier values; a bad maxPage leaves page already updated.
								DividendFragment.this.page = Integer.parseInt((String) results.get(0));
								DividendFragment.this.maxPage = Integer.parseInt((String) results.get(1));
							}catch (Exception e){}
							ArrayList data = (ArrayList) results.get(2);
							// Rows are appended rather than replaced, so the loaded pages build up
							// in one list.
							DividendFragment.this.items.addAll(data);
						}
						// Sent even when no rows were parsed, so the list and the request gate are
						// updated in every case.
						mHandler.sendEmptyMessage(0);
					}

					@Override
					public void onResponse(Object response) {
						handleResponse((String) response);
					}
				}, new CalendarErrorListener(), url, ""
				);
			}
		}.start();
	}

	/**
	 * Runs the shared refresh error handling, then undoes what the started load changed.
	 */
	private class CalendarErrorListener extends AppJumpUtil.RefreshErrorListener{
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			// Reopens the gate and the list after a failure; otherwise no further request could start.
			requestReady=true;
			if (listView != null) {
				listView.setLoadingView(false);
				listView.setEnabled(true);
			}
		}
	}

	/**
	 * Keeps the tab index that was current when the request was made.
	 */
	private abstract class CalendarResponseListener implements Response.Listener{
		public int tabIndex;
		public CalendarResponseListener(int tabIndex){
			this.tabIndex = tabIndex;
		}
	}

	/**
	 * Jumps to row 0 and reloads unless the list is already loading; returns whether it did so.
	 */
	@Override
	public boolean refreshChildAndScrollTop() {
		if (listView != null && !listView.isLoading()) {
			listView.setSelection(0);
			performRequest();
			return true;
		}
		return false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			trackTab(tabIndex);
		}
	}

	/**
	 * Fetches only when the list is empty or a tab change asked for the top; otherwise it hides
	 * the loading view and keeps the rows. loadAd runs in both cases.
	 */
	@Override
	public void sendRequest() {
		if(scrollToTop||items == null || items.size() == 0) {
			requestData(page,tabIndex);
		}else{
			setLoadingVisibility(false);
		}
		loadAd();
	}

	/**
	 * Any index other than 0 or 1 is logged as us.
	 */
	private void trackTab(int tabIndex){
		String tabName;
		if (tabIndex==0) {
			tabName = "hk";
		} else if (tabIndex==1){
			tabName = "ashare";
		} else {
			tabName = "us";
		}
		AppJumpUtil.logScreen("Calendar_Dividend_"+tabName);
	}
	/**
	 * The tab arrays must exist before updateTabs runs, and items and adapter must exist before
	 * any click, refresh or load-more can reach them.
	 */
	private void initViews() {
		tabLayouts = new LinearLayout[] {
				(LinearLayout) rootView.findViewById(ViewIds.hk_ll),
				(LinearLayout) rootView.findViewById(ViewIds.ashare_ll),
				(LinearLayout) rootView.findViewById(ViewIds.us_ll),
		};
		tabTexts = new TransTextView[] {
				(TransTextView) rootView.findViewById(ViewIds.hk_tv),
				(TransTextView) rootView.findViewById(ViewIds.ashare_tv),
				(TransTextView) rootView.findViewById(ViewIds.us_tv),
		};

		for (int i = 0; i < tabLayouts.length; i++) {
			final int index = i;
			tabLayouts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click on the selected tab, or one made while a fetch is running, is
					// ignored. Otherwise paging is reset, the tabs are restyled and the URL
					// switched, and message 1 clears the list and reloads.
					if (tabIndex != index && requestReady) {
						MainHelper.delayRequestFullAd("");
						tabIndex = index;
						page=1;
						maxPage=0;
						scrollToTop=true;
						updateTabs(index);
						trackTab(tabIndex);
						mHandler.sendEmptyMessage(1);
					}
				}
			});
		}

		// Styles the initial tab and sets dataUrl and langParam for it.
		updateTabs(tabIndex);
		
		listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
		TransTextView emptyTV = (TransTextView) rootView.findViewById(ViewIds.empty_tv);
		listView.setEmptyView(emptyTV);
		listView.setOnItemClickListener(itemClickListener);
		items = new ArrayList();
		adapter = new DividendAdapter();
		addLoadMoreFooter();
		listView.setAdapter(adapter);
		// Paging starts at page 1 with the gate open, so the first sendRequest can fetch.
		page=1;
		requestReady=true;
		swipe = (PullToRefreshLayout)rootView.findViewById(ViewIds.refresh_layout);
		swipe.setPullable(false);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// isRefreshing makes the next message 0 end the refresh animation; the rows are
				// cleared and paging returns to page 1 before the reload.
				isRefreshing = true;
				items.clear();
				page=1;
				performRequest();
			}
		});
	}

	/**
	 * The active tab gets the theme background and active colour; the others get a transparent
	 * background and the inactive colour. Each tab also sets its own URL base, and only tab 2 adds
	 * a stockLang query. An index outside 0 to 2 leaves dataUrl and langParam unchanged.
	 */
	public void updateTabs(int activeTab) {
		for (int i = 0; i < tabLayouts.length; i++) {
			if(activeTab == i){
				AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], activeTabBackground);
				tabTexts[i].setTextColor(activeTextColor);
			}else{
				AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], new ColorDrawable(Color.TRANSPARENT));
				tabTexts[i].setTextColor(inactiveTextColor);
			}
		}
		switch (activeTab){
			case 0:
				dataUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_newest);
				langParam="";
				break;
			case 1:
				dataUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_ashare_newest);
				langParam="";
				break;
			case 2:
				dataUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_us_newest);
				langParam="&stockLang="+SettingHelper.getUSLang().toUpperCase();
				break;
		}
	}
	
	/**
	 * Binds rows for all three tabs; the slot at adPosition gets an ad container instead of a row.
	 */
	public class DividendAdapter extends CalendarPagerAdapter {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(adPosition==position){
				return createAdContainer(parent);
			}
			int realPosition = toDataIndex(position);
			ViewHolder holder;
			
			// A view with no holder tag is inflated afresh instead of being reused as a row.
			if(convertView == null || convertView.getTag() == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(LayoutRes.com_talrotia_dividend_latest_listitem,null);
				holder.codeLayout = (LinearLayout) convertView.findViewById(ViewIds.code_ll);
				holder.codeView = (TransTextView) convertView.findViewById(ViewIds.code);
				holder.nameView = (TransTextView) convertView.findViewById(ViewIds.name);
				holder.nameUsView = convertView.findViewById(ViewIds.name_us);
				holder.particularsView = (TransTextView) convertView.findViewById(ViewIds.particulars);
				holder.annDateView = (TransTextView) convertView.findViewById(ViewIds.anndate);
				holder.exDateView = (TransTextView) convertView.findViewById(ViewIds.exdate);
				holder.payDateView = (TransTextView) convertView.findViewById(ViewIds.paydate);
				holder.bclsDateView = (TransTextView) convertView.findViewById(ViewIds.bclsdate);
				holder.finYearView = (TransTextView) convertView.findViewById(ViewIds.finyear);
				holder.finYearTextView = (TransTextView) convertView.findViewById(ViewIds.finyear_txt);
				holder.arrowView = (ImageView) convertView.findViewById(ViewIds.arrow);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			AppJumpUtil.setViewSize(holder.arrowView,ViewGroup.LayoutParams.WRAP_CONTENT, 18);
			try {
				HashMap<String, String> data = null;
				// A position past the end of items leaves data null, so none of the row's fields
				// are set.
				if(items.size() > realPosition) {
					data = (HashMap<String, String>) items.get(realPosition);
				}
				if(data!=null) {
					String code = data.get("code");
					holder.stockCode = code;
					holder.arrowView.setVisibility(View.VISIBLE);
					// Tab 0 shows the code as it is, a name picked by app language, the book-close
					// range as "from - to", and the financial year.
					if (tabIndex == 0) {
						holder.finYearTextView.setVisibility(View.VISIBLE);
						holder.finYearView.setVisibility(View.VISIBLE);
						holder.nameView.setVisibility(View.VISIBLE);
						holder.nameUsView.setVisibility(View.GONE);
						holder.codeView.setText(code);
						// When English is set and nameeng is blank, namechi is shown instead;
						// other languages prefer namechi and fall back to nameeng.
						if(SettingHelper.checkLan(SettingHelper.ENG)) {
							holder.nameView.setText(StringUtil.isBlank(data.get("nameeng")) ? data.get("namechi") : data.get("nameeng"));
						}else{
							holder.nameView.setText(StringUtil.isBlank(data.get("namechi")) ? data.get("nameeng") : data.get("namechi"));
						}
						String bclsFrom = data.get("bclsdatefrom");
						String bclsTo = data.get("bclsdateto");
						holder.bclsDateView.setText(bclsFrom + " - " + bclsTo);
						holder.finYearView.setText(data.get("finyear"));
					} else if (tabIndex == 1) {
						holder.finYearTextView.setVisibility(View.VISIBLE);
						holder.finYearView.setVisibility(View.VISIBLE);
						holder.nameView.setVisibility(View.VISIBLE);
						holder.nameUsView.setVisibility(View.GONE);
						int type = AppJumpUtil.getStockType(code);
						String ex = (type == 1 ? AppJumpUtil.getResString(StringRes2.com_talrotia_sh_short) :
								AppJumpUtil.getResString(StringRes2.com_talrotia_sz_short));
						holder.codeView.setText(ex + " " + code);
						holder.nameView.setText(data.get("name"));
						holder.bclsDateView.setText(data.get("recorddate"));
						holder.finYearView.setText(data.get("financialyear"));
					} else {
						holder.finYearTextView.setVisibility(View.INVISIBLE);
						holder.finYearView.setVisibility(View.INVISIBLE);
						holder.nameUsView.setVisibility(View.VISIBLE);
						holder.nameView.setVisibility(View.GONE);
						holder.codeView.setText(MarketDataCache.getDisplayName(MarketDataCache.getReverseKey(code)));
						holder.nameUsView.setText(data.get("name"));
						holder.bclsDateView.setText(data.get("recorddate"));
					}
					// These four fields use the same keys on all three tabs.
					holder.annDateView.setText(data.get("anndate"));
					holder.payDateView.setText(data.get("paydate"));
					holder.particularsView.setText(data.get("particulars"));
					holder.exDateView.setText(data.get("exdate"));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}

		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				if (holder != null && !TextUtils.isEmpty(holder.stockCode) && AppJumpUtil.getMenuCallback() != null) {
					String stockCode = holder.stockCode;
					if (tabIndex == 2) {
						stockCode = MarketDataCache.getReverseKey(stockCode);
					} else if (tabIndex == 1) {
						if (!stockCode.startsWith("SH.") && !stockCode.startsWith("SZ.")) {
							stockCode = (AppJumpUtil.getStockType(stockCode) == 1 ? "SH." : "SZ.") + stockCode;
						}
					} else {
						stockCode = StringUtil.parseIntSafe(stockCode) + "";
					}
					if(RevampUtils.swipeBackEnabled) {
						RevampUtils.startQuoteActivity(stockCode);
					}else{
						AppJumpUtil.getMenuCallback().showSecBase(stockCode, true);
					}
				}
			}
		};
		
		/**
		 * Holds a row's views and the code it was last bound to.
		 */
		private class ViewHolder{
			LinearLayout codeLayout;
			TransTextView codeView, nameView, particularsView, annDateView, exDateView,
					payDateView, bclsDateView, finYearView, finYearTextView;
			ImageView arrowView;
			TextView nameUsView;
			String stockCode;
		}
		
	}
	
}
