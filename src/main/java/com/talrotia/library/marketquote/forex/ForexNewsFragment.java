/*
 * Shows a grouped, paged news list with optional ad rows. sendRequest builds the first-page query,
 * clears the accumulated state and calls fetchNews. Load-more rewrites query with a cursor from
 * the last response and calls fetchNews again. fetchNews parses each reply on a new thread and
 * merges the rows into newsIds and newsMap by group key, then posts copies to the adapter on
 * mHandler and sends message 0 so _refreshUI can finish loading and redraw. firstRequest gates
 * sendRequest: it is cleared once a first page is sent, and set again by errors, parse failures or
 * refreshChildAndScrollTop.
 */
package com.talrotia.library.marketquote.forex;

import app.adapters.NewsImageAdapter;
import app.text.AdRefreshCallback;
import app.news.NewsJsonParser;
import app.news2.NewsHelper;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.AppGlobals.RefreshErrorListener;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForexNewsFragment extends RefreshContentFragment {
    private PinnedHeaderListView listView;
    private NewsImageAdapter adapter;
    private View rootView;
    /**
     * Load-more cursor, taken from the "newsdate2" and "newsid" entries of each parsed reply; both
     * stay empty until a reply carries them.
     */
    private String lastNewsDate = "";
    private String lastNewsId = "";
    private String query, lang, newsUrl;
    private ForexMainFragment parentFragment;
    /**
     * Group key to its accumulated rows; newsIds keeps the keys in first-seen order because this
     * HashMap keeps no order.
     */
    final Map<String, ArrayList> newsMap = new HashMap<String, ArrayList>();
    /**
     * The parser's last output from every page, appended on the handler thread and passed to the
     * adapter as its third argument.
     */
    final ArrayList newsIdList = new ArrayList();
    final List<String> newsIds = new ArrayList<String>();
    /**
     * True means the next sendRequest starts over from page one instead of only hiding the loading
     * indicator.
     */
    private boolean firstRequest = true;
    /**
     * Pages loaded since the last clear; fetchNews hides the load-more footer once this passes 9.
     */
    private int pageCount = 0;


    /**
     * Resets paging and all accumulated groups before a first-page fetch; the adapter notify is
     * posted to mHandler rather than called directly, so it runs on the handler's thread.
     */
    private void clearNewsData() {
        try {
            listView.setFooterVisibility(false);
            pageCount = 0;
            newsIds.clear();
            newsMap.clear();
            newsIdList.clear();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    listView.setLoadingView(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchNews() {
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Parsing and merging run on a new thread, and every adapter change is posted back
                // to mHandler.
                new Thread() {
                    public void run() {
                        super.run();
                        try {
                            List newsIdCopy = new ArrayList<String>();
                            Map responseData = new HashMap<>();
                            final ArrayList newsIdList2 = new ArrayList<>();
                            // Judging by how they are read below, the parser fills newsIdCopy with
                            // group keys, responseData with rows per key and newsIdList2 with a
                            // flat list, and returns a map holding the cursor fields.
                            HashMap valueData = NewsJsonParser.parseNewsRowsGrouped(response, newsIdCopy, responseData, newsIdList2);

                            if (valueData.containsKey("newsdate2")) {
                                lastNewsDate = valueData.get("newsdate2") + "";
                            }
                            if (valueData.containsKey("newsid")) {
                                lastNewsId = valueData.get("newsid") + "";
                            }

                            // A key already seen on an earlier page has the new rows appended to
                            // its list, so a key with 3 rows on page 1 and 2 rows on page 2 ends
                            // up with 5 rows in one group.
                            for (int i = 0; i < newsIdCopy.size(); i++) {
                                if (!newsIds.contains(newsIdCopy.get(i))) {
                                    newsIds.add((String) newsIdCopy.get(i));
                                    newsMap.put((String) newsIdCopy.get(i), (ArrayList) responseData.get(newsIdCopy.get(i)));
                                } else {
                                    newsMap.get(newsIdCopy.get(i)).addAll((Collection) responseData.get(newsIdCopy.get(i)));
                                    newsMap.put((String) newsIdCopy.get(i), newsMap.get(newsIdCopy.get(i)));
                                }
                            }

                            // The key list and map are copied before ad insertion, so anything
                            // added to the top-level list or map stays out of newsIds and newsMap;
                            // the row lists inside are the same objects.
                            final ArrayList newGroupId = new ArrayList<>(newsIds);
                            final Map newGroupData = new HashMap<>(newsMap);
                            // Ad rows are inserted only while the global flag is off.
                            if (!AppGlobals.appsFlyerEnabled) {
                                NewsHelper.insertAdMapsIntoGroups(newGroupId, newGroupData);
                            }
                            // Posted before message 0 on the same handler, so by the time
                            // _refreshUI calls notifyDataSetChanged the adapter already holds the
                            // new data.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    newsIdList.addAll(newsIdList2);
                                    adapter.setData(newGroupId, newGroupData, newsIdList);
                                }
                            });

                            mHandler.sendEmptyMessage(0);
                            pageCount++;

                            // The footer stays only while at most 9 pages are loaded and this
                            // page's list had at least 100 entries: page 3 with 100 entries shows
                            // it, page 3 with 40 or page 10 with 100 hides it.
                            if (pageCount > 9 || newsIdList2.size() < 100) {
                                listView.setFooterVisibility(false);
                            } else {
                                listView.setFooterVisibility(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure makes the next sendRequest restart from page one,
                            // and message 0 still clears the loading state.
                            firstRequest = true;
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                }.start();
            }
        }, new NewsErrorListener(), newsUrl + query, "");
    }

    /**
     * Picks the language and the news URL; sendRequest builds the first-page query from them. It
     * also installs load-more, which rewrites query with a "date_id" cursor taken from the last
     * response.
     */
    private void setupUrl() {
        switch (SettingHelper.globalLan) {
            case SettingHelper.TC:
                lang = "TC";
                break;
            case SettingHelper.SC:
                lang = "SC";
                break;
            case SettingHelper.ENG:
                lang = "EN";
                break;
        }
        newsUrl = AppGlobals.appContext.getString(StringRes2.com_talrotia_news_url);

        listView.setLoadMoreFooter();
        listView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                // The cursor is the URL-encoded last date and the last id joined by an underscore;
                // with date D and id 123 it reads newsdate_newsid_to=D_123.
                query = "?lang=" + lang
                        + "&section=REALTIME&packagecd=IQ&pseudocategory=_Z15_&isrestricted="
                        + AppGlobals.getCategory() + "&newsdate_newsid_to=" + NewsHelper.urlEncode(lastNewsDate) + "_" + lastNewsId;
                fetchNews();
                MainHelper.delayRequestFullAd("");
            }
        });
    }

    /**
     * setupUrl calls methods on listView, so it must run after listView is found and given its
     * adapter.
     */
    private void initViews() {

        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        swipe.setPullable(false);

        listView = rootView.findViewById(ViewIds.list);
        adapter = new NewsImageAdapter();
        adapter.setShowTopic(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, int id, long l) {
                if (parentFragment == null) {
                    return;
                }
                // Clicks that report the value -1 are ignored.
                if (l == -1) {
                    return;
                }
                // Full-screen ads apply when chart mode is nonzero and the global flag is off; in
                // that case clicks on ad positions open nothing.
                boolean isViewFullAd = LoginState.getChartMode() != 0 && !AppGlobals.appsFlyerEnabled;
                if (isViewFullAd && NewsHelper.isAdPosition(l)) {
                    return;
                }
                // News content opens only while the forex main fragment is the current one, and it
                // receives the adapter's whole data set along with the clicked value as an index.
                BaseFragment f = AppGlobals.currentFragment;
                if (f != null && f instanceof ForexMainFragment) {
                    if (adapter.allData == null) return;
                    parentFragment.chartFragment.showNewsList(adapter.allData, (int) l, isViewFullAd, "News_NewsContent_forexmetals");
                    parentFragment.closeAlertView();
                }
            }

            @Override
            public void onSectionClick(AdapterView parent, View view, int position, long id) {
            }
        });

        setupUrl();
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.notifyDataSetChanged();
                break;
            case 1:
                TabbedFragment.secondLabel.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppGlobals.logScreen("Forex_ForexNews");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentFragment = (ForexMainFragment) getParentFragment();
        rootView = inflater.inflate(LayoutRes.com_talrotia_calendar_ipo_new, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null) {
            if (listView.getScroll() != 0) {
                listView.setSelection(0);
                firstRequest = true;
                performRequest();
                return true;
            }
        }
        return false;
    }

    @Override
    public void sendRequest() {
        if (firstRequest) {
            query = "?lang=" + lang
                    + "&section=REALTIME&packagecd=IQ&pseudocategory=_Z15_&isrestricted="
                    + AppGlobals.getCategory() + "&newsver=3";
            clearNewsData();
            fetchNews();
            NewsHelper.loadNewsAds(mHandler, adapter, "Forex");
            // Cleared right after the request is sent; the error listener or a parse failure sets
            // it back, so a retry starts over.
            firstRequest = false;
        } else {
            setLoadingVisibility(false);
        }
    }

    @Override
    public void structList() {
        super.structList();
    }

    /**
     * Keeps the shared refresh-error handling and marks the next sendRequest as a restart from
     * page one.
     */
    private class NewsErrorListener extends RefreshErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            firstRequest = true;
        }
    }
}
