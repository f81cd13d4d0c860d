/*
 * Shows a pinned-header list of IPO sponsor entries. sendRequest fetches a string response and
 * market-calendar ads. The response callback parses the string on a worker thread into a fresh
 * list and map, hands them to the adapter through mHandler, and then sends message 0. _refreshUI
 * handles that message by ending any refresh, hiding the loading view and footer, and redrawing
 * the list. canRequest gates this cycle: a response is accepted only while it is true, accepting
 * one clears it, and any handler message sets it again. onCreateView must run first, because it
 * builds the views, adapter and query string that later calls read.
 */
package com.talrotia.library.mq.calendar;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.SponsorListAdapter2;
import app.text.AdRefreshCallback;
import app.news2.NewsHelper;
import app.news.IpoParser;
import app.res.AttrRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringRes2;

public class IpoSponsorFragment extends RefreshContentFragment{
	private View rootView;
	private PinnedHeaderListView pinnedListView;
	private ArrayList ipoItems;
	/**
	 * True while a load may start and its response be accepted; initViews and every _refreshUI
	 * call set it, and handleResponse clears it, so a second response arriving before the handler
	 * runs again is ignored.
	 */
	private boolean  canRequest;

	private SponsorListAdapter2 adapter;
	private Drawable tabBackground;
	private int activeTextColor;
	private int tabTextColor;
	private String langCode;
	private String title;
	/**
	 * Appended to title to form the request key, e.g. "?lang=TC&type=S" when langCode is "TC";
	 * initLanguage, onLoadMore and message 2 rebuild it.
	 */
	private String queryParams;
	/**
	 * "S" is sent both as the type query value and to the adapter's setData.
	 */
	private String type = "S";

	/**
	 * The map of the last load: each load parses into a map of its own, which replaces this one
	 * on the main thread, where the adapter and the click listener read it.
	 */
	private Map resultMap = new HashMap();

	/**
	 * The request key is title + queryParams, so both must be set (by initLanguage) before the
	 * first call; failures go to RefreshErrorListener rather than to this listener.
	 */
	private void requestData() {
		RequestCommand.send4StringData(new Response.Listener() {
			@Override
			public void onResponse(Object result) {
				handleResponse((String) result);
			}

			private void handleResponse(final String response) {
				if (!canRequest) {
					return;
				}
				// Parsing runs off the main thread. Only what is sent to mHandler brings the result
				// back to the UI.
				new Thread() {
					@Override
					public void run() {
						super.run();
						List list = new ArrayList();
						Map map = new HashMap();
						try {
							IpoParser.parseTop10(response, map, list);
						} catch (Exception e) {
							// A parse error can leave the list and map partly filled, so both are
							// emptied and the adapter then receives only what
							// insertAdIntoFirstGroup adds.
							list.clear();
							map.clear();
							e.printStackTrace();
						}
						// Runs on the worker thread before the post, so the ad is already in the
						// first group when the adapter gets the list.
						NewsHelper.insertAdIntoFirstGroup(list, map);
						// Posted before message 0 from the same thread, so the handler runs
						// setData first and case 0's notifyDataSetChanged then draws the new data.
						mHandler.post(() -> {
							resultMap = map;
							adapter.setData(list, map, type, langCode);
						});
						mHandler.sendEmptyMessage(0);
					}
				}.start();
				// Cleared as soon as the parse thread starts, not when it ends; it stays false
				// until the handler processes a message.
				canRequest = false;
			}
		}, new AppJumpUtil.RefreshErrorListener(),title + queryParams,"");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.com_talrotia_sponsor_underwirter, null);
		// The three theme attributes are read from the current activity; each getColor falls back
		// to white when its attribute is absent, and the array is recycled after the reads because
		// it must not be used afterwards.
		TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_dividend_tab_bg_active, AttrRes.com_talrotia_tab_txt, AttrRes.com_talrotia_dividend_tab_text_active
		});
		tabBackground = ta.getDrawable(0);
		tabTextColor = ta.getColor(1, Color.WHITE);
		activeTextColor = ta.getColor(2, Color.WHITE);
		ta.recycle();
		initViews();
		return createView(rootView);
	}

	@Override
	public void sendRequest() {
		if(canRequest) {
			hideFooter();
			requestData();
			// Ads are requested alongside the data and delivered to the adapter through mHandler.
			NewsHelper.loadMarketCalAds(mHandler, adapter,"MarketCal",null,null,"ipo");
		}else{
			setLoadingVisibility(false);
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		// Any message reopens requests; the ads of NewsHelper.loadMarketCalAds are posted as
		// Runnables and do not come here.
		canRequest = true;
		switch (msg.what) {
			case 0:
				// isRefreshing is set only by onRefresh, so the spinner is finished only for a
				// refresh the listener started.
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(0);
				}
				setLoadingVisibility(false);
				adapter.notifyDataSetChanged();
				pinnedListView.setFooterVisibility(false);
				break;
			case 2:
				// ipoItems is null only before initViews; the query is rebuilt with the current
				// langCode before performRequest reloads.
				if(ipoItems != null) {
					queryParams = "?lang=" + langCode+ "&type=" + type;
					ipoItems.clear();
					performRequest();
				}
				break;
			default:
				break;
		}
	}

	private void initViews() {
		// Starts true so the first sendRequest can load.
		canRequest = true;
		swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				MainHelper.delayRequestFullAd("");
				isRefreshing = true;
				performRequest();
			}

		});
		ipoItems = new ArrayList();
		swipe.setPullable(false);
		pinnedListView = (PinnedHeaderListView) rootView.findViewById(ViewIds.list);
		TransTextView emptyView = (TransTextView) rootView.findViewById(ViewIds.empty_tv);
		pinnedListView.setEmptyView(emptyView);
		pinnedListView.setSwipe(swipe);
		pinnedListView.setDividerHeight(0);
		adapter = new SponsorListAdapter2();
		pinnedListView.setAdapter(adapter);
		pinnedListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int section, int position, long id) {
				if(position == -1){
					return;
				}
				if(resultMap != null) {
					resultMap.size();
				}
			}

			@Override
			public void onSectionClick(AdapterView parent, View view, int section, long id) {
			}
		});
		// Called last because initLanguage installs the load-more footer on pinnedListView, which
		// must already exist.
		initLanguage();
	}

	private void initLanguage() {
		// If globalLan matches none of the three cases, langCode keeps its earlier value.
		switch (SettingHelper.globalLan) {
			case SettingHelper.TC:// tc
				langCode = "TC";
				break;
			case SettingHelper.SC:// sc
				langCode = "SC";
				break;
			case SettingHelper.ENG:// en
				langCode = "ENG";
				break;
		}
		title = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_sponsor_underwriter);
		queryParams ="?lang=" + langCode + "&type=" + type;
		pinnedListView.setLoadMoreFooter();
		// Load-more re-reads the title and rebuilds the same query, so it requests the same key as
		// the first load.
		pinnedListView.setLoadMoreCallback(new AdRefreshCallback() {
			@Override
			public void onLoadMore(){
				title = AppJumpUtil.getResString(StringRes2.com_talrotia_sponsor_underwriter);
				queryParams = "?lang=" + langCode + "&type=" + type;
				requestData();
				MainHelper.delayRequestFullAd("");
			}
		});
	}

	private void hideFooter() {
		pinnedListView.setFooterVisibility(false);
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// Only when the list is scrolled away from the top does this jump to the first row and
		// reload; otherwise false is returned and nothing happens.
		if(pinnedListView!=null && pinnedListView.getScroll() != 0) {
			pinnedListView.setSelection(0);
			performRequest();
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			AppJumpUtil.logScreen("Calendar_IPO_Sponsor");
		}
	}

	@Override
	public void structList() {
		super.structList();
	}

}
