/*
 * Dashboard card that lists up to four realtime news headlines, each with its date, in a grid.
 * onCreateView inflates the layout, finds the grid and attaches a NewsAdapter. sendRequest then
 * fetches news from a URL built from the current app language and the user id. The response
 * handler parses the reply into rows that become the adapter's list. Each cell shows one row's
 * headline and date, and clicking a headline opens the news list at that row in the main dashboard
 * fragment when that fragment is current.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;

import app.news.NewsJsonParser;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Layouts: com_talrotia_dashboard_trans_stock_frag, com_talrotia_dashboard_tansaction_gridview
 */
public class DashBoardTransactionStockFragment extends RefreshContentFragment{

	private View rootView;
	private DashBoardMyGridView transactionGrid;
	/**
	 * Kept from onCreateView so the adapter can inflate grid cells later, when getView is called.
	 */
	private LayoutInflater inflater;
	private NewsAdapter newsAdapter;


	private void initGridView(){
		transactionGrid = (DashBoardMyGridView) rootView.findViewById(ViewIds.transaction_stock);
	}

	private void setupAdapter(){
		newsAdapter =new NewsAdapter();
		transactionGrid.setAdapter(newsAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_trans_stock_frag, null);
		initGridView();
		setupAdapter();
		return createView(rootView);
	}


	@Override
	public void _refreshUI(Message message) {

	}

	@Override
	public void sendRequest() {
		String lang ;
		String ne = "_";
		// The language setting picks both the lang value and the pseudocategory. For example, when
		// the TC setting is active, the request carries lang=TC and pseudocategory=_Z5TC_. Any
		// setting other than TC or SC falls back to EN.
		if (SettingHelper.checkLan(SettingHelper.TC)) {
			lang = "TC";
			ne += "Z5TC_";
		} else if (SettingHelper.checkLan(SettingHelper.SC)) {
			lang = "SC";
			ne += "Z5SC_";
		} else {
			lang = "EN";
			ne += "Z5EN_";
		}
		String fetNewsUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_url);
		// limitno=4 matches the four cells the adapter reports, and the user id goes in the
		// isrestricted parameter.
		String newsParams = "lang="+lang+"&limitno=4&section=REALTIME&packagecd=IQ&pseudocategory="+ne+"&isrestricted="+AppJumpUtil.getUserId()+"&newsver=3";

		RequestCommand.send4StringData(new Response.Listener<String>() {

			@Override
			public void onResponse(String data) {
				handleNews(data);
			}
			private void handleNews(String data) {
				// The loading indicator and the refreshing flag are cleared before the empty
				// check, so an empty response still ends the refresh state.
				setLoadingVisibility(false);
				isRefreshing = false;
				if (TextUtils.isEmpty(data)) 
					return;
				ArrayList<HashMap<String, Object>> newsRows = NewsJsonParser.parseDatedNewsRows(data);
				// A response that arrives before onCreateView has built the adapter is parsed but
				// dropped.
				if (newsAdapter != null) {
					// The parsed list reference replaces the old one as a whole, so the adapter
					// reads the rows it receives.
					newsAdapter.setNewsList(newsRows);
					newsAdapter.notifyDataSetChanged();
				}
			}
		}, new AppJumpUtil.RefreshErrorListener(!AppJumpUtil.appsFlyerEnabled), fetNewsUrl+"?"+newsParams, "");

	}

	private class NewsViewHolder{
		TextView headlineView,dateView;
	}

	private class NewsAdapter extends BaseAdapter{

		/**
		 * Starts as an empty list rather than null, so getView draws blank cells before the first
		 * response arrives.
		 */
		private ArrayList<HashMap<String, Object>> newsList = new ArrayList<HashMap<String, Object>>();
		public void setNewsList(ArrayList<HashMap<String, Object>> newsList) {
			this.newsList = newsList;
		}


		@Override
		public int getCount() {
			// Fixed at four, so the grid always shows four cells and leaves some blank when fewer
			// rows arrived. This pairs with limitno=4 in the request.
			return 4;
		}


		@Override
		public Object getItem(int position) {
			return null;
		}


		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			NewsViewHolder holder=null;
			if (convertView==null){
				// A cell is inflated and sized only when no recycled view is given. Its views are
				// cached in a holder stored in the tag and looked up again on reuse.
				convertView=inflater.inflate(LayoutRes.com_talrotia_dashboard_tansaction_gridview,parent,false);
				AppJumpUtil.setViewSize(convertView,ViewGroup.LayoutParams.MATCH_PARENT,90);
				holder=new NewsViewHolder();
				holder.headlineView=(TextView)convertView.findViewById(ViewIds.quote_number);
				holder.dateView=(TextView)convertView.findViewById(ViewIds.quote_per);
				convertView.setTag(holder);
			}else{
				holder=(NewsViewHolder)convertView.getTag();
			}

			// The headline height is reapplied on every bind, for new and recycled cells alike.
			AppJumpUtil.setViewSize(holder.headlineView, ViewGroup.LayoutParams.MATCH_PARENT,63);

			// When the list is shorter than the position, the text and click listener are cleared,
			// so a recycled cell does not keep its earlier content.
			if (newsList!=null&&newsList.size()>position){
				HashMap<String, Object> map=newsList.get(position);
				AppJumpUtil.setScaledTextSize(holder.headlineView,15);
				AppJumpUtil.setScaledTextSize(holder.dateView,12);
				if(map!=null&&map.get("headline")!=null)
					holder.headlineView.setText(map.get("headline").toString());
				if(map!=null&&map.get("newsdate")!=null)
					holder.dateView.setText(map.get("newsdate").toString());
				if(map!=null&&!map.isEmpty())
					holder.headlineView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A click acts only when the current fragment is the main dashboard.
							// It shows the full news list at this cell's position, then switches
							// to the home sub-page.
							if(AppJumpUtil.currentFragment instanceof DashBoardMianFM){
								AppJumpUtil.logEvent("Click","Dashboard_HKStock_ClickFluctuatedStocksNews");
								((DashBoardMianFM)AppJumpUtil.currentFragment).quoteFM.showNewsList(newsList, position, false,"Dashboard_HKStock_FluctuatedStocksNews_NewsContent");
								((DashBoardMianFM)AppJumpUtil.currentFragment).showSubPage(DashBoardMianFM.MODE_HOME);
							}
						}
					});
			} else {
				holder.headlineView.setText("");
				holder.dateView.setText("");
				holder.headlineView.setOnClickListener(null);
			}
			return convertView;
		}
		
	}
}
