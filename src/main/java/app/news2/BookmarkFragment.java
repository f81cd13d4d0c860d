/*
 * Shows the user's bookmarked news in a list. initViews connects a ListView to a
 * CollectionAdapter. sendRequest fetches the items for the bookmark ids from NewsHelper, or
 * empties the list when there are none. Each response replaces newsList, swaps the previous items
 * for the new ones in AppJumpUtil.historyItems, keeps an ad-free copy in bookmarkList, may insert
 * ads into newsList, and hands newsList to the adapter. A separate server-date callback lets the
 * adapter label recent content updates. Row clicks open details through the current
 * NewsMainFragment, using the ad-free copy.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.external.RefreshContentFragment;
import com.android.volley.Response;

import java.util.ArrayList;

import app.news.NewsJsonParser;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import request.ResponseDataCallBack;

/**
 * Fragment displaying the user's Bookmarked (Collected) news items.
 */
public class BookmarkFragment extends RefreshContentFragment {
	private View rootView;
	private ListView listView;
	/**
	 * Each response replaces this reference rather than refilling the list, so the adapter only
	 * sees new data after setItems receives the new list.
	 */
	private ArrayList newsList; // Raw data from API
	private ArrayList bookmarkList = new ArrayList(); // Copy of the news items without ads, used when opening details
	/**
	 * Created in initViews, so it is null until onCreateView runs; sendRequest checks for that
	 * before resetting the server date.
	 */
	public CollectionAdapter adapter;
	
	private void initViews() {
		listView = (ListView) rootView.findViewById(ViewIds.collection_lv);
		newsList = new ArrayList();
		
		adapter = new CollectionAdapter(newsList);
		
		TextView emptyView = (TextView) rootView.findViewById(ViewIds.empty_tv);
		AppJumpUtil.setScaledTextSize(emptyView, 18F);
		listView.setEmptyView(emptyView);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Check restricted ads content logic
				boolean isRetryAds = (LoginState.getChartMode() != 0)
						&& !AppJumpUtil.appsFlyerEnabled;

				// Don't open if AD is clicked
				if (isRetryAds && NewsHelper.isAdPosition(id))
					return;

				// Details only open while the current fragment is a NewsMainFragment. The ad-free
				// copy, the position, the ad flag, a screen name and the constant 4 are passed on.
				if ((AppJumpUtil.currentFragment != null)
						&& (AppJumpUtil.currentFragment instanceof NewsMainFragment)) {
					if (getBookmarkList() == null) {
						return;
					}
					((NewsMainFragment) AppJumpUtil.currentFragment).showNewsDetail(getBookmarkList(),
							position, isRetryAds, "News_BookmarkContent", 4);
				}
			}
		});
	}
	
	private ArrayList getBookmarkList() {
		return bookmarkList;
	}
	
	private ArrayList getNewsList() {
		return newsList;
	}
	
	private void setNewsList(ArrayList list) {
		newsList = list;
	}

	@Override
	public void _refreshUI(Message msg) {
		// Only message code 0 triggers a reload; any other code is ignored.
		if (msg.what == 0) {
			performRequest();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, and createView from the base class wraps it
		// before it is returned.
		rootView = inflater.inflate(LayoutRes.com_talrotia_news_collection, null);
		initViews();
		return createView(rootView);
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		if (listView == null)
			return false;
		// A list already at the top returns false without reloading. Otherwise the list jumps to
		// the first row, reloads, and returns true.
		if (isListAtTop())
			return false;

		listView.setSelection(0);
		performRequest();
		return true;
	}

	@Override
	public void sendRequest() {
		// Load ads for the list
		NewsHelper.loadCommentaryAds(mHandler, adapter, "News");
		
		// The URL string here combines standard multi-lang params
		String url = AppJumpUtil.getResString(StringRes2.com_talrotia_news_multilangV2)
				+ "?" + "packagecd=IQ" + "&refid_lang=" + NewsHelper.getBookmarkIds()
				+ "&isrestricted=" + AppJumpUtil.getCategory() + "&newsver=3" + "&isincluderelated=Y";

		// Reset server date for relative time calc
		if(adapter != null){
			// Setting -1 makes the adapter hide the update-time labels until getServerDate
			// supplies the date for this request.
			adapter.setServerDate(-1L);
		}
			
		// Only perform network request if user has bookmarks
		if (!TextUtils.isEmpty(NewsHelper.getBookmarkIds())) {
			RequestCommand.send4StringData(new Response.Listener<String>() {
				@Override
				public void onResponse(String json) {
					try {
						getNewsList().clear();
						
						setNewsList(NewsJsonParser.parseFavoriteNews(json));
						// Items from the previous response are removed from historyItems before the
						// parsed items are appended.
						AppJumpUtil.historyItems.removeAll(getBookmarkList());
						AppJumpUtil.historyItems.addAll(getNewsList());
						
						// Keep a copy of the news items before ads are inserted
						getBookmarkList().clear();
						getBookmarkList().addAll(getNewsList());
						
						if(!AppJumpUtil.appsFlyerEnabled){
							NewsHelper.insertAdsIntoList(getNewsList());
						}
						
						adapter.setItems(getNewsList());
					} catch (Exception e) {
						e.printStackTrace();
					}
					setLoadingVisibility(false);
				}
			}, new AppJumpUtil.RefreshErrorListener(), new ResponseDataCallBack() {
				private void notifyAdapter(){
					adapter.notifyDataSetChanged();
				};
				
				@Override
				public void getServerDate(long date) {
					if(adapter != null){
						adapter.setServerDate(date);
						// The redraw is posted through mHandler rather than called directly from
						// this callback.
						mHandler.post(() -> notifyAdapter());
					}
				}
			}, url, "");
		} else {
			// No bookmarks, just stop loading and clear list
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						if(getNewsList() != null)
							getNewsList().clear();
						adapter.notifyDataSetChanged();
					}
					setLoadingVisibility(false);
				}
			});
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			AppJumpUtil.logScreen("News_Bookmark");
		}
	}
	
	public boolean isListAtTop() {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		if (firstVisiblePosition == 0) {
			View topView = listView.getChildAt(0);
			// A null child means no rows are laid out, which counts as the top. For example, a
			// first child whose top is at -12 means row 0 is partly scrolled off, so this returns
			// false.
			return topView == null || topView.getTop() >= 0;
		}
		return false;
	}
}
