/*
 * Shows news related to one stock code as a sectioned, pinned-header list with ad rows mixed in.
 * sendRequest resets the collections, stamps a new requestTime and calls loadRelatedNews. Its
 * response handler parses the JSON into section titles, a title-to-rows map and an ad list, hands
 * them to the inner NewsAdapter, and sends message 0 on mHandler; _refreshUI's branch for that
 * value ends loading and redraws. The isLoading and needsRefresh flags gate performRequest and
 * sendRequest so that no second request starts while one is pending. Tapping a row opens a video
 * player, a news activity, or a full-screen news fragment inside the current quote screen.
 */
package app.news2;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrotia.library.android.util.QuoteHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.news.NewsContentStruct;
import com.talrotia.library.mq.news.YoutubePlayerActivity;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteTabFragment;
import com.talrotia.library.market.quote.RevampUtils;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.NewsSectionAdapter;
import app.news.NewsJsonParser;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.text.AdRefreshCallback;
import w3.NewsContentFragment;

public class NewsListFragment2 extends RefreshContentFragment {
    private View rootView;
    private LayoutInflater inflater;
    private PinnedHeaderListView listView;
    private NewsAdapter adapter;
    /**
     * Stock code from the fragment arguments; the request sends it only when hasCode is true, and
     * otherwise sends QuoteTabFragment.stockCode.
     */
    private String stockCode;
    /**
     * Timestamp string set by each sendRequest and given to the response listener as its tag; a
     * response whose tag no longer matches is ignored.
     */
    private String requestTime;
    private final int pageStart = 0;
    private boolean hasCode = false;
    /**
     * Set by performRequest and cleared by sendRequest once it starts loading; while false,
     * sendRequest only hides the loading indicator.
     */
    public boolean needsRefresh = true;
    /**
     * True from sendRequest until the response is rendered, comes back empty, fails to parse or
     * errors; while true, performRequest does nothing.
     */
    public boolean isLoading = false;
    /**
     * Maps each section title to an ArrayList of row maps and is rebuilt on each response. The
     * adapter gets a top-level copy of this map, but the row lists inside are the same objects.
     */
    final Map sectionItems = new HashMap();
    /**
     * Ad maps from the last response. This same list object is passed to the adapter as adItems,
     * so clearing it here also empties the adapter's adItems.
     */
    final ArrayList newsList = new ArrayList();
    /**
     * Section titles in first-appearance order; each one keys one entry in sectionItems.
     */
    final List sectionTitles = new ArrayList();

    @Override
       public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           // A blank or missing code leaves hasCode false, and requests then use the code held by
           // QuoteTabFragment.
           if (getArguments() != null) {
               stockCode = RevampUtils.getQuoteCodeArgument(this);
                  if (!StringUtil.isBlank(stockCode)) {
                      hasCode = true;
                  }

           }
           MainHelper.delayRequestFullAd("");
       }

       @Override
       public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

           this.inflater = inflater;
           rootView = inflater.inflate(LayoutRes.com_talrotia_news_common, null);

           // Must run after rootView is set, because it finds the list view inside it; the adapter
           // is also created here.
           setupListView();

           return createView(rootView);
       }

       @Override
       public void onResume() {
           super.onResume();
           // versionTag is prefixed to the screen name only when swipeBackEnabled is true.
           AppJumpUtil.logScreen((RevampUtils.swipeBackEnabled? RevampUtils.versionTag : "") + "Quote_CorpNews_RelNews_More");
       }

       private void loadRelatedNews() {
        // Ad loading is started alongside the news request and independently of it.
        NewsHelper.loadNewsAds(mHandler, adapter,"News",null,null,null,"0",null,null);
        String connectUrl = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_quote_news_feature_list);
        StringBuilder params = new StringBuilder();
        params.append("type=stockcode_related_content");
        params.append("&product="+"mq");
        params.append("&code="+(hasCode? stockCode : QuoteTabFragment.stockCode));
        RequestCommand.send4StringData(new BaseResponseListener(requestTime) {
            public void handleResponse(String jsonObj) {
                // An empty body ends loading without touching the current list.
                if(TextUtils.isEmpty(jsonObj)) {
                    isLoading = false;
                    return;
                }
                // responses to an older request are dropped
                if (!requestTime.equals(requestTag)) {
                    return;
                }
                try {
                    // Each response replaces the content rather than extending it, so all three
                    // collections are emptied before parsing.
                    if (sectionTitles != null) {
                        sectionTitles.clear();
                    }
                    if (sectionItems != null) {
                        sectionItems.clear();
                    }

                    if (newsList != null) {
                        newsList.clear();
                    }

                    List featureTitles = new ArrayList();
                    Map featureItems = new HashMap();
                    ArrayList<Map<String, Object>> ads = new ArrayList<>();

                    // Fills the three local collections from the JSON; an exception here or in the
                    // casts below is caught and only ends loading.
                    NewsJsonParser.parseStockRelatedNews(jsonObj, featureTitles, featureItems, ads);

                    // Merges by title: a title already seen in this response gets no second
                    // header, and its items are appended to the list stored under it.
                    for (int i = 0; i < featureTitles.size(); i++) {
                        if (!sectionTitles.contains(featureTitles.get(i))) {
                            sectionTitles.add((String) featureTitles.get(i));
                            sectionItems.put((String) featureTitles.get(i), (ArrayList) featureItems.get(featureTitles.get(i)));
                        } else {
                            ((ArrayList) sectionItems.get(featureTitles.get(i))).addAll((Collection) featureItems.get(featureTitles.get(i)));
                            sectionItems.put((String) featureTitles.get(i), (ArrayList) sectionItems.get(featureTitles.get(i)));
                        }
                    }

                    newsList.addAll(ads);


                    // Only the outer list and map are copied; each section's row list is the same
                    // ArrayList held in sectionItems.
                    List titles = new ArrayList(sectionTitles);
                    Map items = new HashMap(sectionItems);

                    // Ad rows are spliced into the groups only when appsFlyerEnabled is false.
                    // getItemView recognises them by their "AD" value.
                    if (!AppJumpUtil.appsFlyerEnabled) {
                        NewsHelper.insertAdMapsIntoGroups(titles, items);
                    }
                    // Without an adapter nothing is shown and loading just ends; otherwise message
                    // 0 makes _refreshUI clear the loading state and call notifyDataSetChanged.
                    if (adapter != null) {
                        adapter.setShowTopic(true);
                        adapter.setData(titles, items, newsList);
                        mHandler.sendEmptyMessage(0);

                    } else {
                        isLoading = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoading = false;
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
        }, new AppJumpUtil.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // isLoading is reset after the base listener handles the error, so a later
                // performRequest can run again.
                super.onErrorResponse(error);
                isLoading = false;
            }
        }, connectUrl + "?" + params, "");
    }

    /**
     * Empties the fragment's collections and hides the footer, and the loading view via the
     * handler. The adapter keeps its copied titles and map until the next setData, but its adItems
     * is this same newsList and is emptied too.
     */
    private void resetList() {
        try {
            if (listView != null) {
                listView.setFooterVisibility(false);
            }
            if (sectionTitles != null) {
                sectionTitles.clear();
            }
            if (sectionItems != null) {
                sectionItems.clear();
            }
            if (newsList != null) {
                newsList.clear();
            }

            // Posted to mHandler rather than called directly, so the loading view is hidden on the
            // handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        listView.setLoadingView(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupListView() {
        listView = (PinnedHeaderListView) this.rootView.findViewById(ViewIds.a_share_list);
        setupRefresh();


        // Uses the application context; row and header inflation goes through the fragment's
        // inflater field, which onCreateView sets first.
        adapter = new NewsAdapter(AppJumpUtil.appContext);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int section, int position, long id) {
                // Ad rows ignore taps only when chart mode is non-zero and appsFlyerEnabled is
                // false; NewsHelper.isAdPosition checks the flat id from getItemId. pinView is
                // also passed on to the news screens below.
                boolean pinView = LoginState.getChartMode() != 0 && !AppJumpUtil.appsFlyerEnabled;

                if (pinView) {
                    if (NewsHelper.isAdPosition(id)) {
                        return;
                    }
                }

                if(adapter != null && adapter.adItems != null && adapter.adItems.size() >= position){
                    HashMap newsItemMap= null;
                    try {
                        // Looks up the row in the adapter's own data by section and position; any
                        // failure leaves the map null and the tap is ignored.
                        newsItemMap = (HashMap) ((ArrayList) adapter.sectionItems.get(adapter.sectionTitles.get(section))).get(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(newsItemMap == null){
                        return;
                    }
                    // Concatenating with "" turns a missing type into the string "null", so only
                    // an explicit "video" type takes the player branch.
                    String type = "" + newsItemMap.get("type");
                    if("video".equals(type)){
                        Intent intent = new Intent(AppJumpUtil.appContext, YoutubePlayerActivity.class);
                        String videoId = QuoteHelper.getMapValue(newsItemMap, "id");
                        String videoStartSec = QuoteHelper.getMapValue(newsItemMap, "video_start_sec");
                        intent.putExtra("videoId", videoId);
                        intent.putExtra("video_start_sec", videoStartSec);
                        AppJumpUtil.currentActivity.startActivity(intent);
                        MainHelper.delayRequestFullAd("");
                    }else{
                        // The detail screens take a list, so a one-entry list is built, shown at
                        // index 0, renaming title to hl, id to newsid and real_publish_up to
                        // timestamp.
                        ArrayList newsList = new ArrayList();
                        Map newsMap = new HashMap();
                        newsMap.put("hl", QuoteHelper.getMapValue(newsItemMap, "title"));
                        newsMap.put("newsid", QuoteHelper.getMapValue(newsItemMap, "id"));
                        newsMap.put("timestamp", QuoteHelper.getMapValue(newsItemMap, "real_publish_up"));
                        newsMap.put("catalias", QuoteHelper.getMapValue(newsItemMap, "catalias"));
                        newsList.add(newsMap);

                        // With a code from the arguments a separate activity is opened; without
                        // one, the news is shown full screen inside the current quote fragment.
                        if(hasCode){
                            NewsContentStruct newsContent = new NewsContentStruct(newsList, 0, pinView, RevampUtils.versionTag + "Quote_CorpNews_RelNews_TopicNewsContent", 7);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("key_bundle_news_content", newsContent);
                            RevampUtils.startCommonActivity(1, bundle);
                        }else{
                            // Only the two quote fragment types are handled; with any other
                            // current fragment the tap does nothing.
                            BaseFragment frag = AppJumpUtil.currentFragment;
                            if (frag instanceof QuoteMainFragment2) {
                                QuoteMainFragment2 quoteMainFragment2 = (QuoteMainFragment2) frag;
                                // chartFragment is replaced by a new news fragment on each tap and
                                // gets the zoom icons before showNewsList, then is shown full
                                // screen.
                                quoteMainFragment2.chartFragment = new NewsContentFragment();
                                quoteMainFragment2.chartFragment.setIndicators(quoteMainFragment2.getZoomIcons());
                                quoteMainFragment2.chartFragment.showNewsList(newsList, 0, pinView, "Quote_CorpNews_RelNews_TopicNewsContent", 7);
                                quoteMainFragment2.showChartFullScreen();
                            } else if(frag instanceof QuoteMainFragment){
                                QuoteMainFragment quoteMainFragment = (QuoteMainFragment) frag;
                                quoteMainFragment.chartFragment= new NewsContentFragment();
                                quoteMainFragment.chartFragment.setIndicators(quoteMainFragment.getZoomIcons());
                                quoteMainFragment.chartFragment.showNewsList(newsList, 0,  pinView, "Quote_CorpNews_RelNews_TopicNewsContent", 7);
                                quoteMainFragment.showChartFullScreen();

                            }
                        }
                    }

                }
            }

            @Override
            public void onSectionClick(AdapterView parent, View view, int position, long id) {

            }
        });
    }

    private void setupRefresh() {
        // Load-more reruns the same query: the request has no page offset and the handler clears
        // before rebuilding, so content is replaced, not extended. It keeps the current
        // requestTime, so its response passes the tag check.
        listView.setLoadMoreFooter();
        listView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                loadRelatedNews();
                MainHelper.delayRequestFullAd("");
            }
        });

    }

    private static class HeaderHolder {
        TransTextView titleView;
    }

    private static class NewsItemHolder {
        TextView titleView;
        TextView timeView;
        TextView topicView;
        ImageView imageView, videoIcon;
    }

    /**
     * Section adapter over the data given by setData: sectionTitles sets the header order and
     * sectionItems maps each title to its row maps. Rows whose "AD" value is AD1, AD2 or AD3 are
     * drawn as ad views, and all others as news rows.
     */
    private class NewsAdapter extends NewsSectionAdapter {
        public List sectionTitles = new ArrayList();
        public Map sectionItems = new HashMap();
        public ArrayList adItems = new ArrayList();
        NewsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getSectionCount() {
            // Null or empty titles give zero sections.
            return (sectionTitles == null || sectionTitles.size() == 0) ? 0 : sectionTitles.size();
        }

        @Override
        public int getCountForSection(int groupPosition) {
            // A title with no list in the map counts as zero rows.
            ArrayList l = (ArrayList) sectionItems.get(sectionTitles.get(groupPosition));
            return (l == null) ? 0 : l.size();
        }

        @Override
        public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
            HeaderHolder headerHolder;
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.com_talrotia_common_news_item_header,null);
                headerHolder = new HeaderHolder();
                headerHolder.titleView = (TransTextView) convertView.findViewById(ViewIds.header);
                convertView.setTag(headerHolder);
            } else
                headerHolder = (HeaderHolder) convertView.getTag();
            // The title is passed through normalizeDate before display; an out-of-range position
            // leaves the recycled header's text as it was.
            if (groupPosition < sectionTitles.size()) {
                String date = NewsHelper.normalizeDate(((String) sectionTitles.get(groupPosition)));
                headerHolder.titleView.setText(date);
            }
            return convertView;
        }

        @Override
        public Object getItem(int groupPosition, int childPosition) {
            try {
                // Each step is null- and bounds-checked, so an out-of-range position returns null
                // instead of throwing.
                if(sectionItems != null && sectionItems.size() > 0 && sectionTitles != null && sectionTitles.size() > groupPosition && sectionItems.get(sectionTitles.get(groupPosition)) != null
                        && ((ArrayList) sectionItems.get(sectionTitles.get(groupPosition))).size() > childPosition){
                    return ((ArrayList) sectionItems.get(sectionTitles.get(groupPosition))).get(childPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int groupPosition, int childPosition) {
            // Flat index across sections: the sizes of earlier sections plus childPosition.
            // Example: sections of 3 and 5 rows, group 1 child 2 gives 3 + 2 = 5. An empty map
            // gives 0.
            long offset = 0;
            try {
                if(sectionItems != null && sectionItems.size() > 0){
                    for (int i = 0; i < groupPosition; i++)
                        offset += getCountForSection(i);

                    offset += childPosition;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return offset;
        }

        @Override
        public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

            String newsCode = "";
            try {
                // A row without an "AD" key yields "null" here, and a failed lookup leaves the
                // empty string; both fall through to the news layout.
                newsCode = "" + ((HashMap) ((ArrayList) sectionItems.get(sectionTitles.get(groupPosition))).get(childPosition)).get("AD");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("AD1".equals(newsCode)) {
                // Each ad case returns a view built by NewsHelper and stores it in the matching
                // container field; convertView is not reused for ads.
                ad1Container = NewsHelper.inflateAdLayout(ad1, parent);
                return ad1Container;
            } else if ("AD2".equals(newsCode)) {
                ad2Container = NewsHelper.inflateAdLayoutChecked(ad2, parent);
                return ad2Container;
            } else if ("AD3".equals(newsCode)) {
                ad3Container = NewsHelper.inflateAdLayoutDefault(ad3, parent);
                return ad3Container;
            }

            NewsItemHolder newsItemHolder;

            // A recycled view without a holder tag is not reused; a fresh row is inflated instead.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(LayoutRes.com_talrotia_quote_news_feature_listview, parent,false);
                newsItemHolder = new NewsItemHolder();
                newsItemHolder.titleView = (TextView) convertView.findViewById(ViewIds.feature_news_title);
                newsItemHolder.timeView = (TextView) convertView.findViewById(ViewIds.feature_news_time);
                newsItemHolder.topicView = (TextView) convertView.findViewById(ViewIds.feature_news_topic);
                newsItemHolder.imageView = (ImageView) convertView.findViewById(ViewIds.feature_news_img);
                newsItemHolder.videoIcon = (ImageView) convertView.findViewById(ViewIds.video_player);
                convertView.setTag(newsItemHolder);
            } else {
                newsItemHolder = (NewsItemHolder) convertView.getTag();
                // Text is cleared on reuse, so a row whose map turns out null does not keep the
                // previous row's text.
                newsItemHolder.titleView.setText("");
                newsItemHolder.timeView.setText("");
                newsItemHolder.topicView.setText("");
            }
            TextView timeView = newsItemHolder.timeView;
            TextView titleView = newsItemHolder.titleView;
            TextView topicView = newsItemHolder.topicView;
            ImageView imageView = newsItemHolder.imageView;
            ImageView videoIcon = newsItemHolder.videoIcon;


            // Sizes are set again on every bind: the row is full width by 100, the image box and
            // image 135 by 70, the video icon 36 by 36, in whatever units setViewSize uses.
            AppJumpUtil.setViewSize(convertView, ViewGroup.LayoutParams.MATCH_PARENT, 100);
            AppJumpUtil.setViewSize(convertView.findViewById(ViewIds.feature_news_layout), 135, 70);
            AppJumpUtil.setViewSize(imageView, 135, 70);
            AppJumpUtil.setViewSize(videoIcon, 36, 36);

            HashMap newsMap = null;
            try {
                if(sectionItems != null && sectionItems.size() > 0 && sectionTitles != null && sectionTitles.size() > groupPosition && sectionItems.get(sectionTitles.get(groupPosition)) != null
                        && ((ArrayList) sectionItems.get(sectionTitles.get(groupPosition))).size() > childPosition){
                    newsMap = (HashMap) ((ArrayList) sectionItems.get(sectionTitles.get(groupPosition))).get(childPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (newsMap != null) {
                String type = QuoteHelper.getMapValue(newsMap, "type");
                videoIcon.setVisibility("video".equals(type) ? View.VISIBLE : View.GONE);
                AppJumpUtil.setScaledTextSize(titleView, 16.00F);
                titleView.setText(QuoteHelper.getMapValue(newsMap, "title"));
                String publishTime = NewsHelper.normalizeDate(QuoteHelper.getMapValue(newsMap, "real_publish_up"));
                timeView.setText(publishTime);
                // showTopic is set to true by the response handler before setData.
                if(showTopic){
                    topicView.setVisibility(View.VISIBLE);
                    String catName = QuoteHelper.getMapValue(newsMap, "catname");
                    // Video items show the fixed "talrotiaTV" label in place of the category name.
                    topicView.setText("video".equals(QuoteHelper.getMapValue(newsMap, "type")) ? "talrotiaTV" : catName);
                }else{
                    topicView.setVisibility(View.GONE);
                }
                AppJumpUtil.setScaledTextSize(timeView, 14.00F);
                // Prefers images_m and falls back to images when it is empty; spaces are encoded
                // as %20 before the URL reaches Glide.
                String images_m = QuoteHelper.getMapValue(newsMap, "images_m");
                if(TextUtils.isEmpty(images_m)) {
                    images_m = QuoteHelper.getMapValue(newsMap, "images");
                }
                images_m = images_m.replaceAll(" ", "%20");
                // Glide shows the loading drawable until the image arrives and the placeholder
                // drawable on failure, and caches both source and transformed images on disk.
                Glide.with(AppJumpUtil.appContext).load(images_m)
                        .placeholder(DrawableRes.com_talrotia_loading)
                        .error(DrawableRes.com_talrotia_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);

            }

            return convertView;
        }

        @Override
        public void setData(List sectionTitles, Map sectionItems, ArrayList newsList) {
            this.sectionTitles = sectionTitles;
            this.sectionItems = sectionItems;
            this.adItems = newsList;
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 0 is the only one handled: it ends loading, hides both loading indicators and
        // redraws the list from the adapter's data.
        if (msg.what == 0) {
            this.isLoading = false;
            setLoadingVisibility(false);
            listView.setLoadingView(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void performRequest() {
        // Ignored while a request is pending; otherwise needsRefresh is set so that the next
        // sendRequest really loads.
        if(!isLoading) {
            this.needsRefresh = true;
            super.performRequest();
        }
    }

    @Override
    public void sendRequest() {
        if(this.needsRefresh) {
            // Order matters: the list is reset and a new requestTime is stamped before the request
            // goes out, so the listener carries the new tag and any reply to an earlier request
            // fails the tag check.
            resetList();
            this.requestTime = "" + System.currentTimeMillis();
            setLoadingVisibility(true);
            this.isLoading = true;
            loadRelatedNews();
            this.needsRefresh = false;
        }else{
            // With no refresh pending, only the loading indicator is hidden.
            super.setLoadingVisibility(false);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Refreshes only when the list is scrolled: it jumps to the top, requests again and
        // returns true. At the top it does nothing and returns false.
        if (this.listView != null && this.listView.getScroll() != 0) {
            this.listView.setSelection(0);
            this.performRequest();
            return true;
        } else {
            return false;
        }
    }

}
