/*
 * Shows news for the current stock in a pinned-header list, switching by tag between related-news
 * rows (newsType 0), which are fetched page by page, and corporate announcements (newsType 1),
 * which are fetched in one request. sendRequest hands off to loadData, which clears the shared
 * collections, stamps a new requestId and issues the requests. Each reply is merged into newsIds,
 * newsMap and newsList, given to NewsAdapter, and then message 2 is posted so _refreshUI updates
 * the list, footer, empty view and pull-to-refresh spinner. For stock type 0 a header with tags
 * and a horizontal topics strip is added and filled by requestTopics and message 3. Tapping an
 * announcement fetches its file URL, and message 4 then opens it. The needRefresh flag decides
 * whether a call to sendRequest reloads data or only hides the loading indicator.
 */
package com.talrotia.library.market.quote;

import app.text.AdRefreshCallback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.NewsSectionAdapter;
import app.adapters.RelatedTopicNewsAdapter;
import app.guide.GuideManager;
import app.news.NewsJsonParser;
import app.news2.BaseResponseListener;
import app.news2.NewsHelper;
import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.fields.QuoteSnapshot;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.FlowLayoutAdapter;
import com.talrotia.library.components.NewsFlowLayout;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RelatedNewsFragment extends RefreshContentFragment {
    /**
     * Runs the UI side of work that the request threads and click handlers post to mHandler as
     * message codes. Any exception, including one from a view that is already gone, is caught and
     * printed so the handler keeps running.
     */
    @Override
    public void _refreshUI(Message msg) {
        try {
            switch (msg.what) {
                // Reattaches the news adapter to the list, for example after the list's adapter
                // has been replaced.
                case 101:
                    if (listView != null && newsAdapter != null) {
                        listView.setAdapter(newsAdapter);
                    }
                    break;
                case 201:
                    performRequest();
                    break;
                // Posted from the finally block and the error listener of both list requests, so
                // it runs after every reply, including stale or failed ones. If the view has been
                // torn down it returns before touching anything.
                case 2:
                    setLoadingVisibility(false);
                    if (listView == null || swipe == null || newsAdapter == null
                            || newsAdapter.allData == null || emptyView == null)
                        return;
                    listView.setLoadingView(false);
                    // isRefreshing is set only by the pull-to-refresh listener, so the spinner is
                    // finished only for loads the user started by pulling. Clearing the flag stops
                    // later load-more replies from finishing it again.
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    newsAdapter.notifyDataSetChanged();
                    // The empty view is shown only when the adapter holds zero rows after the
                    // merge, for example after a failed first load that cleared all the
                    // collections.
                    if (newsAdapter.allData.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Handles the topics reply. relatedNewsLayout stays hidden in both branches; only
                // the topics strip and its divider line depend on whether any topic was received.
                case 3:
                    if (topicsAdapter != null)
                        topicsAdapter.notifyDataSetChanged();
                    if (relatedNewsLayout == null || topicsRecyclerView == null || relatedTopicsLine == null)
                        return;
                    if (topics != null && topics.size() > 0) {
                        relatedNewsLayout.setVisibility(View.GONE);
                        topicsRecyclerView.setVisibility(View.VISIBLE);
                        relatedTopicsLine.setVisibility(View.VISIBLE);
                    } else {
                        relatedNewsLayout.setVisibility(View.GONE);
                        topicsRecyclerView.setVisibility(View.GONE);
                        relatedTopicsLine.setVisibility(View.GONE);
                    }
                    break;
                // Runs after requestNewsContent finishes. On failure fileUrl is still the empty
                // string it was reset to, so the non-Excel branch passes "" on to the host.
                case 4:
                    try {
                        // The trimmed copy is used only to match the extension; the intent and the
                        // host both receive fileUrl as it is stored.
                        String trim = fileUrl.trim();
                        // The match ignores case, so "report.xlsx" and "REPORT.XLS" both take the
                        // external-viewer branch.
                        if (trim.toUpperCase().endsWith(".XLS")
                                || trim.toUpperCase().endsWith(".XLSX")
                                   ) {
                            //excel格式
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The NEW_TASK flag lets the view intent start from the shared current
                            // activity, handing the spreadsheet to whichever installed app handles
                            // the URI.
                            intent.setData(Uri.parse(fileUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppJumpUtil.currentActivity.startActivity(intent);
                        }
                        else {
                            // Only PDF, HTM and HTML links keep their URL. Any other extension is
                            // replaced by "", so "notice.txt" reaches showNewsDetail as an empty
                            // string.
                            if (trim.toUpperCase().endsWith(".PDF")
                                    || trim.toUpperCase().endsWith(".HTM")
                                    || trim.toUpperCase().endsWith(".HTML")) {
                            } else {
                                fileUrl = "";
                            }
                            // The same login and flag test as the item click handler picks the
                            // host type. If the current fragment is not that type, nothing is
                            // shown, but the loading indicator is still hidden below.
                            if (AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree()) {
                                if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                                    QuoteMainFragment quoteMainFragment = (QuoteMainFragment) AppJumpUtil.currentFragment;
                                    quoteMainFragment.showNewsDetail(fileUrl);
                                }
                            } else {
                                if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2) {
                                    QuoteMainFragment2 quoteMainFragment2 = (QuoteMainFragment2) AppJumpUtil.currentFragment;
                                    quoteMainFragment2.showNewsDetail(fileUrl);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The inner catch swallows any error from opening the file, so the indicator
                    // shown by requestNewsContent is always hidden here.
                    setLoadingVisibility(false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by the worker thread in requestNewsContent and read on the handler thread in message
     * 4.
     */
    private String fileUrl;

    /**
     * showHeader and headerView must be set before initView, because initView uses them to build
     * the topics header, show the tag bar and add the list header. The header is inflated without
     * a parent because the list attaches it later with addHeaderView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_calendar_ipo_new, container, false);
        // Only stock type 0 gets the header, tags and topics; for other types showHeader stays
        // false.
        if (AppJumpUtil.getStockType(AppJumpUtil.getStockCode()) == 0) {
            showHeader = true;
            headerView = inflater.inflate(LayoutRes.com_talrotia_quote_relative_news_head, null);
        }
        initView(rootView);
        return createView(rootView);
    }

    /**
     * showHeader is cleared so that the next onCreateView decides it again from the current
     * stock's type.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showHeader = false;
    }

    /**
     * List view with pinned section headers. It also owns the load-more footer and the swipe link
     * that are set up in initView.
     */
    private PinnedHeaderListView listView;
    private NewsAdapter newsAdapter;
    private View headerView;
    private TransTextView emptyView;
    private NewsFlowLayout tagLayout;
    private FlowLayoutAdapter tagAdapter;
    private View rootView;
    private int newsType;            // 0: 相关新闻 1: 公司通告
    /**
     * Compared with each listener's requestTag, so a reply from a request made before the latest
     * loadData is discarded.
     */
    private String requestId;        // 请求标志符
    /**
     * Together with lastNewsId this forms the cursor sent by load-more; both are updated from the
     * head of each related-news reply.
     */
    private String lastNewsDate = "";        // 上一条新闻的日期
    private String lastNewsId = "";
    /**
     * Counts related-news pages merged since the last reset and is used to stop offering load-more
     * after ten pages.
     */
    private int pageIndex;           // 页码
    /**
     * Set by tag clicks, pull-to-refresh, becoming visible and request errors; cleared once
     * loadData has issued its requests.
     */
    public  boolean needRefresh = true; // 是否需要从服务器重新加载

    /**
     * 新闻列表
     */
    Map newsMap = new HashMap();
    /**
     * newsIds, newsMap and newsList are handed by reference to the adapter through setData and are
     * filled from the request threads. newsIds keeps the section keys in arrival order, newsMap
     * maps each key to its rows, and newsList holds every row in one flat list.
     */
    ArrayList newsList = new ArrayList();
    List newsIds = new ArrayList();
    /**
     * Overwritten by each parameter builder; the two builders use different codes for English
     * ("ENG" lowercased versus "EN").
     */
    private String langCode;
    /**
     * One entry per string in the tag array resource; index 0 selects related news and any other
     * index selects announcements.
     */
    private ArrayList tags;
    private boolean showHeader = false;

    /**
     * Empties the collections and the page counter before a reload. The adapter itself is cleared
     * through a posted runnable, so it runs on the handler's thread after the current message.
     */
    private void resetNewsList() {
        try {
            pageIndex = 0;
            if (newsIds != null) {
                newsIds.clear();
            }
            if (newsMap != null) {
                newsMap.clear();
            }
            if (newsList != null) {
                newsList.clear();
            }
            if (listView != null) {
                listView.setFooterVisibility(false);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (newsAdapter != null) {
                        newsAdapter.clear2();
                    }
                }
            });
            // Topics exist only when the header is shown, so they are cleared and redrawn only in
            // that case.
            if (showHeader) {
                if (topics != null) {
                    topics.clear();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (topicsAdapter != null) {
                            topicsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each resource string into all three language names, so the tag label is the same
     * whatever language lookup the flow adapter uses. An empty array gives an empty tag list.
     */
    private ArrayList createTags() {
        tags = new ArrayList();
        tags.clear();
        String[] tagss = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_quote_relative_news_array);
        try {
            if (tagss != null) {
                if (tagss.length > 0) {
                    for (int i = 0; i < tagss.length; i++) {
                        QuoteSnapshot qs = new QuoteSnapshot();
                        qs.setNameSc(tagss[i]);
                        qs.setNameEn(tagss[i]);
                        qs.setNameTc(tagss[i]);
                        qs.setSubtitle("");
                        tags.add(qs);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tags;
    }

    /**
     * Builds the list, tags, pull-to-refresh and optional header. Any exception stops the
     * remaining setup and is only printed.
     */
    private void initView(View v) {
        try {
            if (showHeader) {
                initTopicsView();
            }
            listView = (PinnedHeaderListView) v.findViewById(ViewIds.list);
            newsAdapter = new NewsAdapter();
            newsAdapter.setShowTopic(true);
            emptyView = (TransTextView) v.findViewById(ViewIds.empty_tv);
            emptyView.setTextSize(18);
            listView.setEmptyView(emptyView);
            initLoadMore();
            listView.setAdapter(newsAdapter);
            // The row id is used directly as an index into the adapter's flat allData list.
            listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, int section, long id) {
                    try {
                        if (AppJumpUtil.currentFragment != null) {
                            if (newsAdapter.allData == null) {
                                return;
                            }
                            if (AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree()) {
                                if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                                    QuoteMainFragment quoteMainFragment = (QuoteMainFragment) AppJumpUtil.currentFragment;
                                    // Related news opens the host's chart fragment on the full
                                    // list, starting at the tapped row. Announcements instead
                                    // fetch the item's file URL by its newsid.
                                    if (newsType == 0) {
                                        quoteMainFragment.chartFragment.showNewsList(newsAdapter.allData, (int) id, false, "Quote_CorpNews_RelNews_NewsContent");
                                        quoteMainFragment.showChart();
                                    } else {
                                        int index = (int) id;
                                        // The bounds check stops a stale id from reading past the
                                        // end of allData after a reload has shrunk it.
                                        if (newsAdapter.allData != null && newsAdapter.allData.size() > index) {
                                            String newsid = newsAdapter.allData.get(index).get("newsid") + "";

                                            requestNewsContent(newsid);
                                        }
                                    }
                                }
                            } else {
                                if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2) {
                                    QuoteMainFragment2 quoteMainFragment2 = (QuoteMainFragment2) AppJumpUtil.currentFragment;
                                    if (newsType == 0) {
                                        quoteMainFragment2.chartFragment.showNewsList(newsAdapter.allData, (int) id, false, "Quote_CorpNews_RelNews_NewsContent");
                                        quoteMainFragment2.showChartFragment();
                                    } else {
                                        int index = (int) id;
                                        if (newsAdapter.allData != null && newsAdapter.allData.size() > index) {
                                            String newsid = newsAdapter.allData.get(index).get("newsid") + "";

                                            requestNewsContent(newsid);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            // The tag bar is shown only alongside the header. setSelecPos highlights the tag for
            // the current newsType.
            tagLayout = (NewsFlowLayout) v.findViewById(ViewIds.taglayout);
            tagLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            tags = createTags();
            tagAdapter = new FlowLayoutAdapter(AppJumpUtil.currentActivity, tags);
            tagLayout.setSelecPos(newsType);
            tagLayout.setAdapter(tagAdapter);
            // Switching tags clears the collections in place rather than through resetNewsList, so
            // the adapter keeps its old rows until the new reply calls setData.
            tagLayout.setTagClickListener(new NewsFlowLayout.OnTagClickListener() {
                @Override
                public void onTagClick(int index, int type) {
                    // -1 is treated as no tag selected and ignored.
                    if (index == -1) return;
                    try {
                        if (tags != null && tags.size() > index) {
                            if (newsIds != null) {
                                newsIds.clear();
                            }
                            if (newsMap != null) {
                                newsMap.clear();
                            }
                            if (newsList != null) {
                                newsList.clear();
                            }
                            if (index == 0) {
                                newsType = 0;
                                // The header count check keeps the header from being added twice
                                // when the related-news tag is tapped again.
                                if (listView != null && listView.getHeaderViewsCount() == 0 && showHeader && headerView != null) {
                                    listView.addHeaderView(headerView);
                                }
                            } else {
                                newsType = 1;
                                if (listView != null && listView.getHeaderViewsCount() > 0 && headerView != null) {
                                    listView.removeHeaderView(headerView);
                                }
                            }
                            // needRefresh must be set before refreshChildAndScrollTop, since that
                            // call starts a request through the base class.
                            needRefresh = true;
                            refreshChildAndScrollTop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Logging runs after the try block, so it also runs when the index was out of
                    // range, using whatever newsType is current.
                    if (newsType == 0) {
                        AppJumpUtil.logScreen("Quote_CorpNews_RelNews");
                    } else if (newsType == 1) {
                        AppJumpUtil.logScreen("Quote_CorpNews_CorpAnn");
                    }
                    MainHelper.delayRequestFullAd("");
                }
            });

            //下拉刷新
            swipe = (PullToRefreshLayout) v.findViewById(ViewIds.refresh_layout);
            // A pull marks the load as user-started so message 2 finishes the spinner, and forces
            // a reload. The refresh is requested on the host fragment, not on this one.
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    needRefresh = true;
                    if (AppJumpUtil.currentFragment != null) {
                        AppJumpUtil.currentFragment.refresh();
                    }
                }
            });
            listView.setSwipe(swipe);

            // On first build the header is attached only in related-news mode, matching what tag 0
            // does later.
            if (showHeader && headerView != null && newsType == 0) {
                listView.addHeaderView(headerView);
            }
            // The tips view is shown only when isFlagO is false and the stock code has no dot; for
            // example "700" shows it and "X.700" hides it.
            rootView.findViewById(ViewIds.tips_hkex).setVisibility(!AppJumpUtil.isFlagO() && !QuoteTabFragment.stockCode.contains(".") ? View.VISIBLE : View.GONE);
            // The layout listener that shows guide 34 is registered only while GuideManager
            // reports that guide as unseen.
            if (GuideManager.isGuideUnseen(34))
                addLayoutListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load-more always asks for related news. It reuses the current requestId, so page replies
     * pass the stale check until the next loadData renews it.
     */
    private void initLoadMore() {
        if (listView != null) {
            listView.setLoadMoreFooter();
            listView.setLoadMoreCallback(new AdRefreshCallback() {

                @Override
                public void onLoadMore() {
                    String params = buildNewsParams(AppJumpUtil.getStockCode());
                    // The cursor is the URL-encoded date, an underscore, then the id; a date "D"
                    // with id "7" gives "&newsdate_newsid_to=D_7".
                    String dateAndId = "&newsdate_newsid_to=" + NewsHelper.urlEncode(lastNewsDate) + "_" + lastNewsId;
                    requestNewsList(params + dateAndId);

                    QuoteTabFragment.showFullAd();
                }
            });
        }
    }

    /**
     * Waits for the first layout so the tag views have real sizes. The guide is shown only if the
     * parent QuoteTabFragment's current child is a RelatedNewsFragment.
     */
    private void addLayoutListener() {
        if (tagLayout != null) {
            tagLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getParentFragment() != null && getParentFragment() instanceof QuoteTabFragment) {
                        RefreshContentFragment fragment = ((QuoteTabFragment) getParentFragment()).child;
                        if (fragment != null && fragment instanceof RelatedNewsFragment) {
                            if (tagLayout.getChildCount() > 1 && tagLayout.getChildAt(0) != null && tagLayout.getChildAt(1) != null) {
                                // The array is final so that the delayed runnable can capture it.
                                final int[] locations = new int[2];
                                tagLayout.getLocationOnScreen(locations);
                                // x is the combined width of the first two tags and y is the
                                // bottom edge of the tag bar. For example, tags 120 and 90 wide on
                                // a bar whose top is at 400 and height is 60 give (210, 460).
                                locations[0] = tagLayout.getChildAt(0).getWidth() + tagLayout.getChildAt(1).getWidth();
                                locations[1] += tagLayout.getHeight();
                                // The 300 ms delay runs after layout settles; the listener itself
                                // is removed after this first call, so the guide is attempted once
                                // per view.
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        GuideManager.showGuideForIds(34, locations);
                                    }
                                }, 300);
                            }
                        }
                    }
                    tagLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Uses the sections and itemsBySection that the base adapter builds from the collections
     * passed to setData. A row whose "AD" value is AD1, AD2 or AD3 is drawn as that ad container
     * instead of a news item.
     */
    public class NewsAdapter extends NewsSectionAdapter {

        @Override
        public View getItemView(int groupPosition, final int childPosition, View convertView, ViewGroup parent) {

            // A missing "AD" key becomes the text "null" after the concatenation, which matches no
            // ad marker, so the row is drawn as news.
            String AD = "";
            try {
                if (itemsBySection != null && itemsBySection.size() > 0 && sections != null && sections.size() > groupPosition
                        && itemsBySection.get(sections.get(groupPosition)).size() > childPosition) {
                    AD = itemsBySection.get(sections.get(groupPosition)).get(childPosition).get("AD") + "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("AD1".equals(AD)) {
                ad1Container = NewsHelper.inflateAdLayout(ad1, parent);
                return ad1Container;
            } else if ("AD2".equals(AD)) {
                ad2Container = NewsHelper.inflateAdLayoutChecked(ad2, parent);
                return ad2Container;
            } else if ("AD3".equals(AD)) {
                this.ad3Container = NewsHelper.inflateAdLayoutDefault(ad3, parent);
                return ad3Container;
            }
            ViewHolder vh;
            // A recycled view is reused only if it carries a ViewHolder tag; anything else, such
            // as an untagged view, is replaced by a fresh inflation.
            if (convertView != null && convertView.getTag() != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_common_news_corporate_item, parent, false);
                vh.headerText = (TextView) convertView.findViewById(ViewIds.header);
                vh.timeText = (TextView) convertView.findViewById(ViewIds.time);
                vh.fileIcon = (ImageView) convertView.findViewById(ViewIds.iv_fileIcon);
                // Text and icon sizes are scaled once, when the row is inflated, not on every
                // bind.
                AppJumpUtil.setScaledTextSize(vh.headerText, 16);
                AppJumpUtil.setScaledTextSize(vh.timeText, 14);
                AppJumpUtil.setViewSize(vh.fileIcon, 22, 22);
                AppJumpUtil.setViewSize(vh.headerText, ViewGroup.LayoutParams.MATCH_PARENT, 45);
                convertView.setTag(vh);
            }
            try {
                if (itemsBySection != null && itemsBySection.size() > 0
                        && sections != null && sections.size() > groupPosition) {
                    HashMap map = null;
                    if (itemsBySection.get(sections.get(groupPosition)) != null && itemsBySection.get(sections.get(groupPosition)).size() > childPosition) {
                        map = itemsBySection.get(sections.get(groupPosition)).get(childPosition);
                    }
                    if (map != null) {
                        // With showTopic set, the topic is joined to the headline with no
                        // separator, so topic "A" and headline "B" give "AB".
                        String title = showTopic ? map.get("topic") + "" + map.get("headline") : map.get("headline") + "";
                        vh.headerText.setText(title.trim());
                        vh.timeText.setText(String.valueOf(map.get("newsdate")));
                        // The file icon appears only in announcement mode and is read from the
                        // fragment's current newsType at bind time.
                        vh.fileIcon.setVisibility(newsType == 0 ? View.GONE : View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }


    /**
     * Returns false without requesting when the list view has not been built yet; otherwise it
     * scrolls to the first row and asks the base class to perform a request.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        boolean isSucc = false;
        if (listView != null) {
            listView.setSelection(0);
            performRequest();
            isSucc = true;
        }
        return isSucc;
    }

    /**
     * Caches the row's views in the convertView tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView headerText;
        TextView timeText;
        ImageView fileIcon;
    }


    /**
     * If the login state is status one and there is no session id yet, nothing is requested and
     * only the loading indicator is hidden.
     */
    @Override
    public void sendRequest() {
        if (LoginState.isStatusOne() && TextUtils.isEmpty(QuoteHelper.getInstance().getSessionId())) {
            setLoadingVisibility(false);
        } else {
            loadData();
        }

    }

    /**
     * A new requestId taken from the current time makes every reply to earlier requests fail the
     * requestTag check. needRefresh is cleared once the requests are sent, so repeated sendRequest
     * calls only hide the loading view until something sets it again.
     */
    private void loadData() {
        if (needRefresh) {
            resetNewsList();
            // Related news uses QuoteTabFragment.stockCode here, while requestCorpNews and
            // load-more read AppJumpUtil.getStockCode().
            String stockCode = QuoteTabFragment.stockCode;
            requestId = System.currentTimeMillis() + "";

            //请求新闻
            if (newsType == 0) {
                String params = buildNewsParams(stockCode);
                requestNewsList(params);
            } else {
                requestCorpNews();
            }

            //请求header内容
            if (showHeader) {
                requestTopics();
            }
            needRefresh = false;
        } else {
            setLoadingVisibility(false);
        }
    }

    /**
     * Header views for the topics strip, all taken from headerView in initTopicsView.
     */
    private RecyclerView topicsRecyclerView;
    private RelatedTopicNewsAdapter topicsAdapter;
    private RelativeLayout relatedTopicsLayout, relatedNewsLayout;
    private View relatedTopicsLine;
    private LinearLayout topicsArrowLayout;
    private ImageView topicsArrow;

    /**
     * Does nothing without a header. The strip, its divider and relatedNewsLayout start hidden
     * until message 3 decides what to show.
     */
    private void initTopicsView() {
        try {
            if (headerView == null) return;
            relatedTopicsLayout = (RelativeLayout) headerView.findViewById(ViewIds.related_topics_layout);
            relatedNewsLayout = (RelativeLayout) headerView.findViewById(ViewIds.related_news_layout);
            relatedTopicsLine = headerView.findViewById(ViewIds.related_topics_line);
            topicsArrowLayout = (LinearLayout) headerView.findViewById(ViewIds.related_topics_arrow_ll);
            topicsArrow = (ImageView) headerView.findViewById(ViewIds.related_topics_arrow);
            AppJumpUtil.setViewSize(topicsArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);

            // The arrow opens the full topics view on whichever host type the login and flag test
            // selects.
            topicsArrowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppJumpUtil.currentFragment == null) return;
                    if (AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree()) {
                        if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                            ((QuoteMainFragment) AppJumpUtil.currentFragment).showTopics();
                        }
                    } else {
                        if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2) {
                            ((QuoteMainFragment2) AppJumpUtil.currentFragment).showTopicsFragment();
                        }
                    }
                }
            });
            topicsRecyclerView = (RecyclerView) headerView.findViewById(ViewIds.related_topics_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            topicsRecyclerView.setLayoutManager(linearLayoutManager);
            topicsAdapter = new RelatedTopicNewsAdapter();
            topicsRecyclerView.setAdapter(topicsAdapter);


            relatedNewsLayout.setVisibility(View.GONE); // 初始隐藏
            relatedTopicsLine.setVisibility(View.GONE);
            topicsRecyclerView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Announcements come in a single request with no cursor, so the load-more footer is hidden
     * after a successful reply.
     */
    private void requestCorpNews() {
        String params = buildCorpParams(AppJumpUtil.getStockCode());
        String urlStr = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_related_corp);
        Response.Listener<String> reqSuccessListener = new BaseResponseListener(requestId) {
            @Override
            public void onResponse(final Object result) {
                final String response = (String) result;
                new Thread() {
                    public void run() {
                        try {
                            // A stale reply returns here, but the finally block still calls
                            // setData and posts message 2 with whatever the collections hold now.
                            if (!requestId.equals(requestTag)) {
                                return;
                            }
                            List<String> dates = new ArrayList<String>();
                            Map<String, ArrayList<HashMap<String, String>>> itemsBySection = new HashMap<String, ArrayList<HashMap<String, String>>>();
                            ArrayList<HashMap<String, String>> newsItems = new ArrayList<HashMap<String, String>>();

                            NewsJsonParser.parseNewsContent(response, dates, itemsBySection, newsItems);

                            // Sections are merged by key. For example, holding A→[r1] and
                            // receiving A→[r2], B→[r3] gives newsIds [A, B] and A→[r1, r2].
                            for (int j = 0; j < dates.size(); j++) {
                                if (!newsIds.contains(dates.get(j))) {
                                    newsIds.add(dates.get(j));
                                    newsMap.put(dates.get(j), itemsBySection.get(dates.get(j)));
                                } else {
                                    ((ArrayList<HashMap<String, String>>) newsMap.get(dates.get(j))).addAll(itemsBySection.get(dates.get(j)));
                                    newsMap.put(dates.get(j), (ArrayList<HashMap<String, String>>) newsMap.get(dates.get(j)));
                                }
                            }

                            newsList.addAll(newsItems);

                            listView.setFooterVisibility(false);
                        } catch (Exception e) {
                            // On a parse error all three collections are emptied and needRefresh
                            // is set, so the next sendRequest reloads from scratch.
                            needRefresh = true;
                            if (newsIds != null) {
                                newsIds.clear();
                            }
                            if (newsMap != null) {
                                newsMap.clear();
                            }
                            if (newsList != null) {
                                newsList.clear();
                            }
                            e.printStackTrace();
                        } finally {
                            // Always runs, so the adapter and the list update for success, stale
                            // and failed replies alike.
                            newsAdapter.setData(newsIds, newsMap, newsList);
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                }.run();
            }
        };

        Response.ErrorListener reqErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors keep the rows already held; they only mark the data for reload
                // and refresh the list state.
                needRefresh = true;
                newsAdapter.setData(newsIds, newsMap, newsList);
                mHandler.sendEmptyMessage(2);
            }
        };

        RequestCommand.send4StringData(reqSuccessListener, reqErrorListener, urlStr, params);
    }

    /**
     * Sends the language as eng, sc or tc and drops everything up to the first dot of the code.
     * "X.00700" gives "00700"; a code with no dot has indexOf -1 and is kept whole. Any exception
     * makes the result "".
     */
    private String buildCorpParams(String code) {
        String params = "";
        try {
            langCode = SettingHelper.checkLan(SettingHelper.ENG) ? "ENG" : SettingHelper.checkLan(SettingHelper.SC) ? "SC" : "TC";
            params = "lang=" + langCode.toLowerCase()
                    + "&code=" + code.substring(code.indexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private void requestNewsContent(final String id) {
        // A blank id makes no request, so the loading indicator is not shown.
        if (StringUtil.isBlank(id)) {
            return;
        }

        String params = "newsid=" + id;
        String urlStr = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_related_corp_web_url);


        setLoadingVisibility(true);
        // fileUrl is reset before the request so that a failure leaves it empty when message 4
        // runs.
        fileUrl = "";

        Response.Listener<String> reqSuccessListener = new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                new Thread() {
                    public void run() {
                        try {
                            if (!StringUtil.isBlank(response)) {
                                JSONObject obj = new JSONObject(response);
                                // fileUrl is set only when "content" is a nested JSON object; it
                                // is re-parsed from its string form and must contain "fileURL", or
                                // getString throws into the catch.
                                if (obj.opt("content") instanceof JSONObject) {
                                    String content = obj.getString("content");
                                    JSONObject contentJson = new JSONObject(content);
                                    fileUrl = contentJson.getString("fileURL");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            needRefresh = true;
                        } finally {
                            // Message 4 is posted on every outcome, so the loading indicator shown
                            // above is always hidden.
                            mHandler.sendEmptyMessage(4);
                        }
                    }
                }.start();
            }
        };
        Response.ErrorListener reqErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                needRefresh = true;
                mHandler.sendEmptyMessage(4);
            }
        };
        RequestCommand.send4StringData(reqSuccessListener, reqErrorListener, urlStr, params);
    }

    /**
     * Serves both the first page, from loadData, and later pages, from load-more, which adds the
     * cursor to params.
     */
    private void requestNewsList(String params) {
        String urlStr = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_relatednews);
        Response.Listener<String> reqSuccessListener = new BaseResponseListener(requestId) {
            @Override
            public void onResponse(final Object result) {
                final String response = (String) result;
                new Thread() {
                    public void run() {
                        try {
                            if (!requestId.equals(requestTag)) {
                                return;
                            }
                            List<String> dates = new ArrayList<String>();
                            Map<String, ArrayList<HashMap<String, String>>> itemsBySection = new HashMap<String, ArrayList<HashMap<String, String>>>();
                            ArrayList<HashMap<String, String>> newsItems = new ArrayList<HashMap<String, String>>();

                            // Besides filling the three collections, the parser returns head
                            // values that give the cursor for the next page.
                            HashMap<String, String> head = NewsJsonParser.parseNewsRowsGrouped(response, dates, itemsBySection, newsItems);

                            // Each cursor part is replaced only when the head has that key;
                            // otherwise the previous value stays.
                            if (head.containsKey("newsdate2")) {
                                lastNewsDate = QuoteHelper.getMapValue(head, "newsdate2");
                            }
                            if (head.containsKey("newsid")) {
                                lastNewsId = QuoteHelper.getMapValue(head, "newsid");
                            }

                            for (int j = 0; j < dates.size(); j++) {
                                if (!newsIds.contains(dates.get(j))) {
                                    newsIds.add(dates.get(j));
                                    newsMap.put(dates.get(j), itemsBySection.get(dates.get(j)));
                                } else {
                                    ((ArrayList<HashMap<String, String>>) newsMap.get(dates.get(j))).addAll(itemsBySection.get(dates.get(j)));
                                    newsMap.put(dates.get(j), (ArrayList<HashMap<String, String>>) newsMap.get(dates.get(j)));
                                }
                            }

                            newsList.addAll(newsItems);

                            pageIndex++;

                            // The footer stays only while a page is full and fewer than ten pages
                            // are loaded. Page 3 with 100 items shows it, page 3 with 42 hides it,
                            // and page 10 with 100 hides it.
                            if (pageIndex > 9 || newsItems.size() < 100) {
                                listView.setFooterVisibility(false);
                            } else {
                                listView.setFooterVisibility(true);
                            }
                        } catch (Exception e) {
                            needRefresh = true;
                            if (newsIds != null) {
                                newsIds.clear();
                            }
                            if (newsMap != null) {
                                newsMap.clear();
                            }
                            if (newsList != null) {
                                newsList.clear();
                            }
                            e.printStackTrace();
                        } finally {
                            newsAdapter.setData(newsIds, newsMap, newsList);
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                }.run();
            }
        };

        Response.ErrorListener reqErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                needRefresh = true;
                newsAdapter.setData(newsIds, newsMap, newsList);
                mHandler.sendEmptyMessage(2);
            }
        };

        RequestCommand.send4StringData(reqSuccessListener, reqErrorListener, urlStr, params);
    }

    /**
     * Unlike buildCorpParams this sends "EN" in upper case. In English, "X.00700" gives
     * lang=EN&section=RELATED&packagecd=IQ&relatedcode=00700 followed by the category and
     * newsver=3. Any exception returns "".
     */
    private String buildNewsParams(String code) {
        String params = "";
        try {
            langCode = SettingHelper.checkLan(SettingHelper.ENG) ? "EN" : SettingHelper.checkLan(SettingHelper.SC) ? "SC" : "TC";
            params = "lang=" + langCode
                    + "&section=RELATED"
                    + "&packagecd=IQ"
                    + "&relatedcode=" + code.substring(code.indexOf(".") + 1)
                    + "&isrestricted=" + AppJumpUtil.getCategory()
                    + "&newsver=3";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Asks for at most ten items for the full, unstripped stock code. The parameters go in the URL
     * and the body string is empty.
     */
    private void requestTopics() {
        String topicsUrl = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_quote_news_feature_list);
        String params = "type=stockcode_related_content"
                + "&product=mq"
                + "&limit=10"
                + "&code=" + QuoteTabFragment.stockCode;

        Response.Listener<String> listener = new BaseResponseListener(requestId) {
            @Override
            public void onResponse(final Object result) {
                final String response = (String) result;
                new Thread() {
                    public void run() {
                        try {
                            // An empty reply or one from an earlier requestId is ignored, and
                            // message 3 is not posted.
                            if (TextUtils.isEmpty(response) || !requestId.equals(requestTag)) {
                                return;
                            }
                            ArrayList<String> dates = new ArrayList<>();
                            HashMap<String, ArrayList<HashMap<String, String>>> itemsBySection = new HashMap<>();
                            ArrayList<HashMap<String, String>> newsItems = new ArrayList<>();

                            NewsJsonParser.parseStockRelatedNews(response, dates, itemsBySection, newsItems);
                            // Appends to the shared list, which resetNewsList empties before each
                            // reload when the header is shown.
                            topics.addAll(newsItems);
                            if (topicsAdapter != null) {
                                topicsAdapter.setNewsList(topics);
                            }
                            mHandler.sendEmptyMessage(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.run();
            }
        };

        // Errors go to the shared refresh error handling and mark the data for reload.
        NewsErrorListener errorListener = new NewsErrorListener();
        RequestCommand.send4StringData(listener, errorListener, topicsUrl + "?" + params, "");
    }

    /**
     * Shared by reference with topicsAdapter and filled from the reply handler in requestTopics.
     */
    final ArrayList topics = new ArrayList();

    /**
     * Becoming visible logs the screen for the current mode and forces a reload on the next
     * sendRequest. Becoming hidden clears the flag so requests made while hidden only hide the
     * loading view. The flag is set before the base class is told.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (newsType == 0) {
                AppJumpUtil.logScreen("Quote_CorpNews_RelNews");
            } else if (newsType == 1) {
                AppJumpUtil.logScreen("Quote_CorpNews_CorpAnn");
            }
            needRefresh = true;
        } else {
            needRefresh = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Adds the reload flag to the base refresh error handling, so a failed topics request is
     * retried on the next load.
     */
    private class NewsErrorListener extends AppJumpUtil.RefreshErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            needRefresh = true;
        }
    }

}
