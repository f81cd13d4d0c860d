/*
 * A fragment that lists news topics in date sections and filters them through a category spinner.
 * sendRequest loads the category menu only while isFirst is set. The spinner gets a "latest" entry
 * plus one entry per category, and then loadNewsList fetches the first page for the selected
 * position. Each page of up to 20 items is merged into the accumulated date order, the
 * date-to-items map and the flat item list. The adapter then receives copies of the order and map,
 * with ad entries possibly inserted. Spinner picks and the load-more footer call loadNewsList
 * again. clearFeedData resets paging, and the error handler sets isFirst again so the menu is
 * reloaded.
 */
package app.news2;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.NewsSectionAdapter;
import app.news.NewsJsonParser;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.text.AdRefreshCallback;

import com.bumptech.glide.Glide;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responses arrive through Volley listeners, and list updates reach the UI through mHandler
 * message 0, which _refreshUI handles.
 */
public class NewsListFragment extends RefreshContentFragment {
	private View mRootView;
	private LayoutInflater mInflater;
	private PinnedHeaderListView mListView;
	private CustomSpinner mSpinner;
    private CustomSpinner.StringSpinnerAdapter mSpinnerAdapter;
	private NewsAdapter mAdapter;
    private final int initPos = 0;
	/**
	 * Position 0 is the "latest" entry. A position p greater than 0 maps to mCatAlias.get(p - 1),
	 * because the names list has the extra entry at its front.
	 */
	private int mCurPos = initPos;
	private final ArrayList<String> mCatNames = new ArrayList<>();
	private final ArrayList<String> mCatAlias = new ArrayList<>();
	/**
	 * Maps each date key to its items. mCurToplDate keeps these dates in the order they were first
	 * seen, and that order becomes the section order.
	 */
	final Map<String, ArrayList<HashMap<String, String>>> mLatestDateItems = new HashMap<>();
    /**
     * The flat list of every item loaded since the last clear, in load order. The adapter gets it
     * as extraItems, and the detail view indexes into it.
     */
    final ArrayList<HashMap<String, String>> mAllLatestItems = new ArrayList<>();
	final List<String> mCurToplDate = new ArrayList<>();
	private final String QUERY_TOPINFO = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_news_feature_list);
	/**
	 * section_start is the start offset sent with the next page request. section_pagecount counts
	 * the pages loaded since the last clear.
	 */
	private int section_start = 0;
    private int section_pagecount = 0;

    /**
     * While this is true, the next sendRequest clears the feed and reloads the menu. It is set
     * again by visibility, refresh, a spinner pick or a request error.
     */
    private boolean isFirst = true;
	public String catAlias;

	/**
	 * Becoming visible arms a full reload on the next sendRequest, and being hidden disarms it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isFirst = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = layoutInflater;
		mRootView = layoutInflater.inflate(LayoutRes.com_talrotia_news_common, null);
		initViews();
		return createView(mRootView);
	}

    @Override
    public boolean refreshChildAndScrollTop() {
        if (mListView != null && mListView.getScroll() != 0){
            mListView.setSelection(0);
            isFirst = true;
            performRequest();
            return true;
        }
        return false;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next instance-level load starts from the "latest" entry with no category alias.
		mCurPos = initPos;
		catAlias = null;
	}

	/**
	 * Sends the menu request only when isFirst is set. Otherwise it just hides the loading
	 * indicator.
	 */
	@Override
	public void sendRequest() {
		// The language comes from the settings. If none of TC, SC or ENG matches, the query is
		// just the product part, for example "&product=trade".
		final String urlHeader = (SettingHelper.checkNewsLan(SettingHelper.TC)) ? "type=topic_menu&lang=tc"
                                  : (SettingHelper.checkNewsLan(SettingHelper.SC)) ? "type=topic_menu&lang=sc" :
                         (SettingHelper.checkNewsLan(SettingHelper.ENG)) ? "type=topic_menu&lang=eng" : "";
		final String isMQ = (AppJumpUtil.isFlagO()) ? "&product=mq" : "&product=trade";
		String urlString = urlHeader + isMQ;
		if (isFirst) {
			clearFeedData();
			RequestCommand.send4StringData(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						mCatNames.clear();
						mCatAlias.clear();
						// If topic_menu is missing, optJSONArray returns null and length() throws.
						// The catch below swallows this, and both menu lists stay empty.
						JSONArray jsonArray = new JSONObject(response).optJSONArray("topic_menu");
						for (int i = 0; i < jsonArray.length(); i ++) {
                            JSONObject json_i = jsonArray.getJSONObject(i);
                            mCatNames.add(json_i.optString("name"));
                            mCatAlias.add(json_i.optString("alias"));
                        }
                        // The latest entry is added after parsing, so names are shifted one place
                        // past aliases; both lists are rebuilt on each menu load.
                        mCatNames.add(0, AppJumpUtil.getResString(StringRes2.com_talrotia_latest_topic));
                        mSpinnerAdapter = new CustomSpinner.StringSpinnerAdapter(mCatNames);
                        mSpinner.setAdapter(mSpinnerAdapter);
                        // The previous selection is restored only if it still exists. For example,
                        // with mCurPos 3 and a menu of the latest entry plus two categories (size
                        // 3), the call is skipped.
                        if (mCurPos < mCatNames.size()){
                            mSpinner.setSelection(mCurPos);
                        }
						requestAd("");
						AppJumpUtil.logScreen(getScreenName());
						// This must follow the parse, because loadNewsList reads mCatAlias for any
						// position other than 0.
						loadNewsList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new NewsErrorHandler(),QUERY_TOPINFO + "?" + urlString, "");
			// The flag is cleared when the request is sent, not when it succeeds. That stops
			// repeat menu loads while this one is pending, and NewsErrorHandler sets the flag
			// again on failure.
			isFirst = false;
		} else {
			setLoadingVisibility(false);
		}
	}

    /**
     * Shared by the menu and list requests. After the base error handling it arms a full reload,
     * so the next sendRequest tries again from the menu.
     */
    private class NewsErrorHandler extends AppJumpUtil.RefreshErrorListener {
        @Override
        public void onErrorResponse (VolleyError error){
            super.onErrorResponse(error);
            isFirst = true;
        }
    }

	/**
	 * Resets paging to start 0 and empties the accumulated dates, groups and flat list. If the
	 * views are not created yet, mListView is null and the exception is caught. The adapter
	 * refresh is posted to mHandler rather than run inline.
	 */
	private void clearFeedData() {
		try {
			mListView.setFooterVisibility(false);
			section_pagecount = 0;
			section_start = 0;
			mCurToplDate.clear();
			mLatestDateItems.clear();
			mAllLatestItems.clear();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					System.gc();
					mAdapter.notifyDataSetChanged();
					mListView.setLoadingView(false);
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, position 0 gives "News_Features_latest", and position 2 gives "News_Features_"
	 * followed by mCatAlias.get(1).
	 */
	private String getScreenName() {
		return (mCurPos == 0) ? "News_Features_latest" : "News_Features_" + mCatAlias.get(mCurPos - 1);
	}

	/**
	 * Builds the query for the current position and section_start, and requests one page of up to
	 * 20 items. The response is merged into the accumulated state, the adapter is updated and the
	 * footer is decided.
	 */
	private void loadNewsList() {
        String urlString;
        String prvString;

        if (mCurPos == 0) {
            catAlias = null;
            String prvPart1 = SettingHelper.checkNewsLan(SettingHelper.TC) ? "type=topic_latest&limit=20&lang=tc" :
                    SettingHelper.checkNewsLan(SettingHelper.SC) ? "type=topic_latest&limit=20&lang=sc" :
                            SettingHelper.checkNewsLan(SettingHelper.ENG) ? "type=topic_latest&limit=20&lang=eng" : "";
            prvString = prvPart1;
            NewsHelper.loadNewsAds(mHandler, mAdapter, "News", null, null, null, "0", null, null);
        } else {
            catAlias = mCatAlias.get(mCurPos - 1);
            // A blank alias stops here, and no request or ads are made for that category.
            if (StringUtil.isBlank(catAlias)) {
                return;
            }
            String prvPart1 = SettingHelper.checkNewsLan(SettingHelper.TC) ? "type=topic_catlist&limit=20&lang=tc&alias=" + catAlias :
                    SettingHelper.checkNewsLan(SettingHelper.SC) ? "type=topic_catlist&limit=20&lang=sc&alias=" + catAlias :
                            SettingHelper.checkNewsLan(SettingHelper.ENG) ? "type=topic_catlist&limit=20&lang=eng&alias=" + catAlias : "";
            prvString = prvPart1;
            NewsHelper.loadNewsAds(mHandler, mAdapter, "News", catAlias, null, null, "0", null, null);
        }
        // For example, the second page of a category in TC is
        // "type=topic_catlist&limit=20&lang=tc&alias=...&start=20&product=trade".
        urlString = prvString + "&start=" + section_start;
        urlString += (AppJumpUtil.isFlagO() ? "&product=mq" : "&product=trade");
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body leaves the paging counters and footer unchanged.
                if (TextUtils.isEmpty(response)) return;
                try {
                    List<String> toplDate = new ArrayList<>();
                    Map<String, ArrayList<HashMap<String, String>>> latestDateItems = new HashMap<>();
                    ArrayList<HashMap<String, String>> allItems = new ArrayList<>();
                    // Fills the three local collections from the response. The last argument is
                    // true only for the "latest" entry.
                    NewsJsonParser.parseTopicList(response, toplDate, latestDateItems, allItems, ( mCurPos == 0 ));
                    // merge the newly loaded date groups into the accumulated ones
                    for (int i = 0; i < toplDate.size(); i++) {
                        // A new date is appended, which keeps first-seen order. A date already
                        // present has its existing list extended in place, so items from later
                        // pages join the earlier section.
                        if (!mCurToplDate.contains(toplDate.get(i))) {
                            mCurToplDate.add(toplDate.get(i));
                            mLatestDateItems.put(toplDate.get(i), latestDateItems.get(toplDate.get(i)));
                        } else {
                            mLatestDateItems.get(toplDate.get(i)).addAll(latestDateItems.get(toplDate.get(i)));
                            mLatestDateItems.put(toplDate.get(i), mLatestDateItems.get(toplDate.get(i)));
                        }
                    }
                    // Items without catalias get the selected category's alias. This lookup needs
                    // mCurPos of at least 1, so at position 0 such an item throws, and the catch
                    // ends the handler before the adapter is updated.
                    for (HashMap map : allItems) {
                        if (!map.containsKey("catalias")) {
                            map.put("catalias", mCatAlias.get(mCurPos - 1));
                        }
                    }
                    ArrayList<HashMap<String, String>> data = allItems;
                    mAllLatestItems.addAll(data);

                    // The adapter and the ad insertion work on these copies. The map copy is
                    // shallow, so its item lists are the same objects as those in
                    // mLatestDateItems.
                    List<String> mTmpDates = new ArrayList<>(mCurToplDate);
                    Map<String, ArrayList<HashMap<String,String>>> mTmpItems = new HashMap<>(mLatestDateItems);
                    if (!AppJumpUtil.appsFlyerEnabled) {
                        NewsHelper.insertAdMapsIntoGroups(mTmpDates, mTmpItems);
                    }

                    if (mAdapter != null) {
                        mAdapter.setShowTopic(mCurPos == 0);
                    	mAdapter.setData(mTmpDates, mTmpItems, mAllLatestItems);
						// Message 0 reaches _refreshUI, which hides the loading views and notifies
						// the adapter.
						mHandler.sendEmptyMessage(0);
                    }
                    section_pagecount++;
                    // offer another page while a full page of 20 came back
                    if (section_pagecount <= 4 && data.size() >= 20){
                        mListView.setFooterVisibility(true);
                        // After page n the next start is n*20, e.g. 20 after the first page
                        // and 40 after the second, so consecutive pages follow without overlap.
                        section_start = section_pagecount * 20;
                    } else {
                        mListView.setFooterVisibility(false);
                    }
                } catch (Exception e) {
					e.printStackTrace();
				}
            }
        }, new NewsErrorHandler(), QUERY_TOPINFO + "?" + urlString, "");

	}

	/**
	 * Handles only message 0, which the list response sends once the adapter has new data.
	 */
	@Override
	public void _refreshUI(Message msg) {
		if (msg.what == 0) {
			setLoadingVisibility(false);
			mListView.setLoadingView(false);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
        RelativeLayout spinnerContainer = (RelativeLayout) mRootView.findViewById(ViewIds.rl_news_spinner);
        mSpinner = (CustomSpinner) mRootView.findViewById(ViewIds.news_talrotia_spinner);
        mListView = (PinnedHeaderListView) mRootView.findViewById(ViewIds.a_share_list);
        spinnerContainer.setVisibility(View.VISIBLE);

        // The spinner adapter starts on the empty names list. The menu response replaces it with a
        // new adapter.
        mSpinnerAdapter = new CustomSpinner.StringSpinnerAdapter(mCatNames);
        mSpinner.setBaseDropDownMenu(false);
        mSpinner.setAdapter(mSpinnerAdapter);
        mSpinner.setPopupWidth(AppJumpUtil.screenValue);
        mSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // Positions past the menu size are ignored.
                if (position > mCatNames.size()) return;
                mCurPos = position;
                // Changing category drops the loaded pages and loads page 1 for the new position.
                // isFirst is set so the next sendRequest also reloads the menu.
                clearFeedData();
                isFirst = true;
                AppJumpUtil.logScreen(getScreenName());
                loadNewsList();
                mListView.setSelection(0);
                requestAd("");
            }
        });
        initRefresh();
		mAdapter = new NewsAdapter(AppJumpUtil.appContext);
		mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int parentPosition, int childPosition, long id) {
				// In a nonzero chart mode without appsFlyer, taps on ad rows are ignored.
				boolean isChartDisabled = LoginState.getChartMode() != 0 && !AppJumpUtil.appsFlyerEnabled;
				if (isChartDisabled && NewsHelper.isAdPosition(id)) {
					return;
				}
                BaseFragment currentFragment = AppJumpUtil.currentFragment;
				// Details open only when the current top-level fragment is NewsMainFragment.
				if (currentFragment == null || !(currentFragment instanceof NewsMainFragment)) {
					return;
				}
                if (mAdapter.extraItems == null) {
					return;
				}
                NewsMainFragment mawa = (NewsMainFragment) AppJumpUtil.currentFragment;
                // This flattens the section and row into an index for extraItems. For example,
                // with sections of 3 and 5 items, section 1 row 2 gives 3 + 2 = 5.
                int position = (int) mAdapter.getItemId(parentPosition, childPosition);
                mawa.showNewsDetail(mAdapter.extraItems, position, isChartDisabled, null, 7);
			}

			@Override
			public void onSectionClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	/**
	 * The load-more footer appends the next page from the current section_start, without clearing
	 * what is already loaded.
	 */
	private void initRefresh() {
        mListView.setLoadMoreFooter();
        mListView.setLoadMoreCallback(new AdRefreshCallback() {

            @Override
            public void onLoadMore() {
                loadNewsList();
                requestAd("");
            }
        });
	}

	/**
	 * As a side effect it sets catAlias for positions above 0. The category is added to the ad
	 * bundle only when the alias is not blank.
	 */
	public void requestAd(String cityAd){
		Bundle bundle = new Bundle();
        bundle.putString("isArticleDetail", "0");
        if (mCurPos > 0) {
            catAlias = mCatAlias.get(mCurPos - 1);
            if (!StringUtil.isBlank(catAlias)) {
				bundle.putString("category", catAlias);
			}
		}
        MainHelper.delayRequestFullAd(cityAd, bundle);
	}

	/**
	 * A sectioned adapter whose sections are the date keys in sectionHeaderString. The rows of
	 * each section come from mHeaderItemsMap under that key.
	 */
	private class NewsAdapter extends NewsSectionAdapter {
        public List<String> sectionHeaderString = new ArrayList<>();
        public Map<String, ArrayList<HashMap<String, String>>> mHeaderItemsMap = new HashMap<>();
		public ArrayList<HashMap<String, String>> extraItems = new ArrayList<>();

		NewsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
			ViewHolderHeader holder;
			if (convertView == null) {
				convertView = mInflater.inflate(LayoutRes.com_talrotia_common_news_item_header, null);
				holder = new ViewHolderHeader();
				holder.headerTitle = (TransTextView) convertView.findViewById(ViewIds.header);
				convertView.setTag(holder);
			} else holder = (ViewHolderHeader) convertView.getTag();
            // A position past the header list leaves the recycled view's old text in place.
            if (sectionHeaderString != null && groupPosition < sectionHeaderString.size()) {
				String data = sectionHeaderString.get(groupPosition);
				String dateString = NewsHelper.normalizeDate(data);
				holder.headerTitle.setText(dateString);
			}
			return convertView;
		}

		@Override
		public int getCountForSection(int groupPosition) {
			int count = 0;
			// Returns 0 when the map is empty, the position is out of range or the date has no
			// list.
			if (mHeaderItemsMap != null && mHeaderItemsMap.size() > 0) {
				if (sectionHeaderString != null && sectionHeaderString.size() > groupPosition) {
                    ArrayList<HashMap<String, String>> datas = mHeaderItemsMap.get(sectionHeaderString.get(groupPosition));
					if (datas == null) return 0;
					count = datas.size();
				}
			}
			return count;
		}

		@Override
		public Object getItem(int groupPosition, int childPosition) {
			try {
				if (mHeaderItemsMap != null && mHeaderItemsMap.size() > 0) {
					if (sectionHeaderString != null && sectionHeaderString.size() > groupPosition) {
                        if (mHeaderItemsMap.get(sectionHeaderString.get(groupPosition)) != null && mHeaderItemsMap.get(sectionHeaderString.get(groupPosition)).size() > childPosition) {
                            return mHeaderItemsMap.get(sectionHeaderString.get(groupPosition)).get(childPosition);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int groupPosition, int childPosition) {
			// A running count of the rows in all earlier sections plus the row. It stays 0 while
			// the map is empty.
			long id = 0;
			try {
				if (mHeaderItemsMap != null && mHeaderItemsMap.size() > 0) {
					for(int i = 0; i < groupPosition && i < sectionHeaderString.size(); i++){
                        id += getCountForSection(i);
					}
					id += childPosition;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

			return id;
		}

		@Override
		public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
			// A missing AD key becomes the string "null" through the concatenation and falls
			// through to a normal row. Each ad type gets a freshly inflated container on every
			// call, and convertView is not used for ads.
			String adType = "";
            try {
                HashMap<String, String> news = (HashMap<String, String>) ((ArrayList) mHeaderItemsMap
                            .get(sectionHeaderString.get(groupPosition))).get(childPosition);
				adType = news.get("AD") + "";
			} catch (Exception e){
				e.printStackTrace();
			}
			if ("AD1".equals(adType)) {
                ad1Container = NewsHelper.inflateAdLayout(ad1, parent);
                return ad1Container;
			} else if ("AD2".equals(adType)) {
                ad2Container = NewsHelper.inflateAdLayoutChecked(ad2, parent);
                return ad2Container;
            } else if ("AD3".equals(adType)) {
                ad3Container = NewsHelper.inflateAdLayoutDefault(ad3, parent);
                return ad3Container;
			}
			ViewHolderFeature holder;
			HashMap<String, String> data = null;
			// A recycled view without a holder tag is not reused, so it is inflated again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(LayoutRes.com_talrotia_news_feature_listview, parent, false);
				holder = new ViewHolderFeature();
				holder.title = (TextView) convertView.findViewById(ViewIds.feature_news_title);
				holder.time = (TextView) convertView.findViewById(ViewIds.feature_news_time);
				holder.topic = (TextView) convertView.findViewById(ViewIds.feature_news_topic);
				holder.newsImg = (ImageView) convertView.findViewById(ViewIds.feature_news_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderFeature) convertView.getTag();
				// Old text is cleared first, so a row whose lookup fails shows blanks rather than
				// stale data.
				holder.title.setText("");
				holder.time.setText("");
				holder.topic.setText("");
			}
            // The row height and the thumbnail size are fixed on every bind.
            AppJumpUtil.setViewSize(convertView, ViewGroup.LayoutParams.MATCH_PARENT, 100);
            AppJumpUtil.setViewSize(holder.newsImg, 135, 70);
			try {
                data = (HashMap<String, String>) ((ArrayList) mHeaderItemsMap
                        .get(sectionHeaderString.get(groupPosition))).get(childPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (data != null) {
                AppJumpUtil.setScaledTextSize(holder.title, 16);
				holder.title.setText(data.get("hl") + "");
				String dateString = NewsHelper.normalizeDate(data.get("timestamp") + "");
				holder.time.setText(dateString);
                // The topic label is shown only in "latest" mode, which setShowTopic sets before
                // each setData.
                if (showTopic) {
                    holder.topic.setVisibility(View.VISIBLE);
                    holder.topic.setText(data.get("cattitle") + "");
                } else {
                    holder.topic.setVisibility(View.GONE);
                }
                AppJumpUtil.setScaledTextSize(holder.time, 14);
				// Spaces are escaped as %20. A missing image key gives the string "null", which
				// falls back to the error placeholder.
				String urlString = (data.get("images") + "").replaceAll(" ", "%20");
            	Glide.with(AppJumpUtil.appContext)
            	.load(urlString).placeholder(DrawableRes.com_talrotia_loading).error(DrawableRes.com_talrotia_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.newsImg);

			}
			return convertView;
		}

		@Override
		public int getSectionCount() {
            if (sectionHeaderString == null || sectionHeaderString.size() == 0) {
				return 0;
			} else {
                return sectionHeaderString.size();
			}
		}

		@Override
		public void setData(List headerString, Map headerItemsMap, ArrayList newsExtraItems){
            sectionHeaderString = headerString;
            mHeaderItemsMap = headerItemsMap;
			extraItems = newsExtraItems;
		}
	}

	/**
	 * The row holder is stored as the view tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolderFeature {
		TextView title;
		TextView time;
		TextView topic;
		ImageView newsImg;
	}

	/**
	 * The header holder, stored as the tag on section header views.
	 */
	private class ViewHolderHeader {
		TransTextView headerTitle;
	}
}
