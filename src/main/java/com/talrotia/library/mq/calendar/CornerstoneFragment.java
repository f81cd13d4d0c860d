/*
 * Shows the details of one IPO cornerstone entry: a header with the day count, free date, code
 * with name and nature, above a list of cornerstone records drawn by CornerstoneAdapter2, with an
 * optional banner ad. sendRequest copies the entry of dataMap chosen by key into an
 * IpoPostingRecord and the cornerstones list, then sends message 0 so that _refreshUI fills the
 * header and hands the list to the adapter. tabIndex picks the day text, its colour and the screen
 * name that is logged. dataMap, key and tabIndex must be set, and onCreateView must have run,
 * before sendRequest, since loadDetailData reads rootView.
 */
package com.talrotia.library.mq.calendar;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import app.adapters.CornerstoneAdapter2;
import com.talrotia.android.iq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CornerstoneFragment extends RefreshContentFragment{

	private CornerstoneAdapter2 adapter;
	
	private LayoutInflater inflater;
	
	private MyListViewItemNoMove listView;
	private View rootView;
	
	private LinearLayout upcomingLayout;
	private LinearLayout recentLayout;
	
	private TransTextView daysToFreeText;
	private TransTextView freeDateText;
	private TransTextView recentFreeDateText;
	private TransTextView codeText;
	private TransTextView natureText;
	
	/**
	 * Header values for the selected entry; it stays null when no entry is found, and the header
	 * is then left empty.
	 */
	private IpoPostingRecord detail;
	
	/**
	 * Both colours come from theme attributes in onCreateView and default to white.
	 */
	private int daysToFreeColor;
	private int itemNameColor;
	
	/**
	 * Message code that _refreshUI acts on; loadDetailData sends this same value, 0.
	 */
	private final int defaultState = 0;

	/**
	 * Keyed by key; each value is a HashMap with "code", "name", "nature" and a "cornerstones"
	 * list.
	 */
	public Map dataMap = new HashMap();

	private AdManagerAdView adView;
	private boolean adEnabled = false;
	/**
	 * 0 gives the upcoming day count and log name, 1 the recent one; logTab logs nothing for other
	 * values.
	 */
	public int tabIndex = 0;
	/**
	 * Chooses the dataMap entry, and its text before the first "|" is the security code opened by
	 * the header tap.
	 */
	public String key = "";
	/**
	 * Rows handed to the adapter; only the first row feeds the header's dates.
	 */
	private ArrayList cornerstones = new ArrayList();
	PinnedHeaderListView.OnItemClickListener scrollListener = new PinnedHeaderListView.OnItemClickListener() {
		
		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view, int section,
				long id) {
			
			
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int section, int position, long id) {
		}
	};

	/**
	 * to initialize the required views
	 */
	private void initViews() {
		upcomingLayout = (LinearLayout) rootView.findViewById(R.id.ll_upcoming);
		recentLayout = (LinearLayout) rootView.findViewById(R.id.ll_recent);
		daysToFreeText = (TransTextView) rootView.findViewById(R.id.tv_daysToFree);
		freeDateText = (TransTextView) rootView.findViewById(R.id.tv_freeDate);
		recentFreeDateText = (TransTextView) rootView.findViewById(R.id.tv_recentFreeDate);
		codeText = (TransTextView) rootView.findViewById(R.id.tv_code);
		natureText = (TransTextView) rootView.findViewById(R.id.tv_nature);
		
		listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
		
		rootView.findViewById(R.id.line).setVisibility(View.GONE);
		TransTextView emptyTv = (TransTextView) rootView.findViewById(R.id.empty_tv);
		listView.setEmptyView(emptyTv);
		listView.setDividerHeight(0);
		// The adapter is empty here and gets its rows only after _refreshUI runs.
		adapter = new CornerstoneAdapter2();
		swipe = rootView.findViewById(R.id.refresh_layout);
		// Pull-to-refresh is turned off; reloads go through refreshChildAndScrollTop instead.
		swipe.setPullable(false);
		swipe.setRefreshing(false);

		rootView.findViewById(R.id.code_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sCode="";
				// For key "1234|abc", sCode becomes "1234"; a key with no "|" leaves sCode blank,
				// so the tap does nothing.
				if(!StringUtil.isBlank(key)&&key.contains("|")){
					sCode=key.substring(0,key.indexOf("|"));
				}
				if(!StringUtil.isBlank(sCode)){
					final int intCode = StringUtil.parseIntSafe(sCode);
					// Nothing opens when no menu callback is registered or the code parses to -1.
					if(AppJumpUtil.getMenuCallback()!=null&&intCode!=-1) {
						AppJumpUtil.getMenuCallback().showSecBase(sCode, true);
					}
				}
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * to read the selected entry of the data map into the detail
	 */
	private void loadDetailData() {
		// Any missing precondition hides the whole header, but message 0 is still sent, so the
		// list can still be filled.
		if (dataMap != null && dataMap.size() > 0&&!StringUtil.isBlank(key)) {
			try {
				final HashMap item = (HashMap) dataMap.get(key);
				if (item != null) {
					detail = new IpoPostingRecord();
					// Concatenating with "" turns a missing map value into the text "null" rather
					// than a blank string.
					detail.setCode(item.get("code")+"");
					detail.setNameEn(item.get("name") +"");
					// The "nature" value is kept in the nameZh slot and shown by natureText.
					detail.setNameZh(item.get("nature")+"");
					// If the entry has no "cornerstones" key this becomes null, and _refreshUI
					// then skips the adapter update.
					cornerstones = (ArrayList)item.get("cornerstones");
					if(cornerstones!=null&&cornerstones.size()>0){
						HashMap cornerstone = (HashMap)cornerstones.get(0);
						if(cornerstone!=null){
							// "betweendate" becomes the day count on tab 0, and "freefloatdate"
							// becomes the free date shown in both date views.
							detail.setPostingDate(cornerstone.get("betweendate")+"");
							detail.setListingStatus(cornerstone.get("freefloatdate") + "");
						}
					}
				}else{
					rootView.findViewById(R.id.head_view).setVisibility(View.GONE);

				}
			} catch (Exception e) {
				rootView.findViewById(R.id.head_view).setVisibility(View.GONE);
				e.printStackTrace();
			}
		}else{
			rootView.findViewById(R.id.head_view).setVisibility(View.GONE);

		}
		mHandler.sendEmptyMessage(0);
	}
	
	private void loadAdBanner() {
		// adEnabled is set in onCreateView and holds only when appsFlyerEnabled is false and the
		// chart mode is 2.
		if (adEnabled) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The old banner is taken out of the adapter before it is destroyed, so the
					// list never holds a destroyed view.
					if (adView != null) {
						if (adapter != null) adapter.setAdView(null);
						adView.destroy();
					}
					adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel,
							"stocks", "ipo","MarketCal",new AdListener() {
								@Override
								public void onAdFailedToLoad(LoadAdError errorCode) {
									super.onAdFailedToLoad(errorCode);
									if (adapter != null) adapter.setAdView(null);
								}

								@Override
								public void onAdLoaded() {
									super.onAdLoaded();
									// The adapter gets the banner only once it has loaded; a
									// failed load clears it instead.
									if (adapter != null) adapter.setAdView(adView);
								}
							});
				}
			});
		}
	}

	private void logTab(int tab) {
		switch (tab) {
			case 0:
				AppJumpUtil.logScreen("Calendar_IPO_Cornerstone_UpcomingDetails");
				break;
			case 1:
				AppJumpUtil.logScreen("Calendar_IPO_Cornerstone_RecentDetails");
				break;
		}
	}

	/**
	 * to refresh the corresponding views
	 */
	@Override
	public void _refreshUI(Message msg) {
		if(msg.what == defaultState){
			try {
				this.setLoadingVisibility(false);
				// A pending refresh animation is stopped once data has arrived.
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(0);
				}
				upcomingLayout.setVisibility(tabIndex==0?View.VISIBLE:View.GONE);
				recentLayout.setVisibility(tabIndex==0?View.GONE:View.VISIBLE);
				upcomingLayout.setVisibility(tabIndex==0?View.VISIBLE:View.VISIBLE);
				recentLayout.setVisibility(tabIndex==0?View.GONE:View.GONE);
				if(detail!=null){
					String listingDate= detail.getListingStatus();
					String date = detail.getPostingDate();
					// On tab 0 the day count gets the days suffix, with a space before it when
					// checkLan(ENG) holds, or "--" when blank; other tabs show the expired text
					// instead.
					daysToFreeText.setText(tabIndex==0?(StringUtil.isBlank(date)?"--":(((SettingHelper.checkLan(SettingHelper.ENG))?date+" " : date)+ AppJumpUtil.getResString(R.string.com_talrotia_IPO_cornerstone_days))):AppJumpUtil.getResString(R.string.com_talrotia_IPO_cornerstone_expired));
					// Tab 0 uses the days-to-free colour; any other tab uses the item name colour.
					daysToFreeText.setTextColor((tabIndex==0?daysToFreeColor:itemNameColor));
					freeDateText.setText(StringUtil.nullToDash(IpoUtils.formatDate(listingDate)));
					recentFreeDateText.setText(StringUtil.nullToDash(IpoUtils.formatDate(listingDate)));

					// With either part present this shows "code name" joined by a space; only when
					// both are blank does it show "--".
					codeText.setText((!StringUtil.isBlank(detail.getCode()) || !StringUtil.isBlank(detail.getNameEn())) ? ((detail.getCode()) + " " + detail.getNameEn()) : "--");
					natureText.setText(StringUtil.nullToDash(detail.getNameZh()));
				}

				if(adapter!=null&&cornerstones!=null) {
					// The rows are set in a separately posted runnable, after the header has been
					// updated.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (adapter != null) adapter.setItems(cornerstones);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * returns to the calendar view when this fragment is shown as its child
	 */
	@Override
	public boolean onBackPressed() {
		// Back is consumed only while the current fragment is an IpoCalendarFragment whose child
		// is a CornerstoneFragment; the calendar then restores its cornerstone view.
		if(AppJumpUtil.currentFragment != null && 
				AppJumpUtil.currentFragment instanceof IpoCalendarFragment && 
				((IpoCalendarFragment)AppJumpUtil.currentFragment).childFM != null && 
				((IpoCalendarFragment)AppJumpUtil.currentFragment).childFM instanceof CornerstoneFragment){
			((IpoCalendarFragment)AppJumpUtil.currentFragment).restoreCornerstoneView();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater =  inflater;
		// The layout is inflated without a parent; createView below receives the root view.
		rootView = inflater.inflate(R.layout.com_talrotia_cornerstone_details_content, null);
		TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(
				new int[]{
						R.attr.com_talrotia_ipo_cornerstone_days_to_free,
						R.attr.com_talrotia_ipo_cornerstone_item_name,
		 });
		// Index 0 and 1 follow the order of the attribute array, and the array is recycled once
		// both colours are read.
		daysToFreeColor = a.getColor(0, Color.WHITE);
		itemNameColor = a.getColor(1, Color.WHITE);
		a.recycle();
		// Views must exist before the request path runs, since loadDetailData and _refreshUI use
		// them.
		initViews();
		adEnabled = AppJumpUtil.appsFlyerEnabled==false&&LoginState.getChartMode() == 2;
		return createView(rootView);
	}

	@Override
	public void onDestroyView() {
		if (adView != null) {
			adView.destroy();
			// Clearing the field keeps loadAdBanner from destroying the same banner again later.
			adView = null;
		}
		super.onDestroyView();
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// The list is reset to the top and reloaded only when isLoading() is false; returning false leaves
		// the refresh to the caller.
		if(listView != null && !listView.isLoading()) {
			listView.setSelection(0);
			performRequest();
			return true;
		}
		return false;
	}
	
	/**
	 * 1. to load the detail data<br>
     * 2. to load the ad banner
	 */
	@Override
	public void sendRequest() {
		// The detail is read first, then the banner is requested.
		loadDetailData();
		loadAdBanner();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The screen is logged every time the fragment becomes visible, using the tabIndex set at
		// that moment.
		if (isVisibleToUser) {
			logTab(tabIndex);
		}
	}
}
