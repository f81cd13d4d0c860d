/*
 * Shows news for the codes in the user's watchlist as a paged, grouped list with optional ads.
 * sendRequest runs only while userVisible is set: it clears the lists, reads the watchlist codes
 * and requests the first page. _refreshUI clears userVisible once the adapter holds rows, so
 * repeat calls skip reloading until the fragment is shown again. Each response is parsed on its
 * own thread and merged on mHandler into newsIds, newsGroups and newsDetails, with ads inserted
 * only into the first page after a reset. Load-more requests the next page using the newsdate2 and
 * newsid cursor of the last response.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.adapters.NewsImageAdapter;
import app.news.NewsJsonParser;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.text.AdRefreshCallback;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment4;
import com.talrotia.library.marketdata.watchlist.WatchlistRevampFM;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 類 描 述：投資組合 - 自選股新聞
 */
public class PortfolioNewsFragment extends RefreshContentFragment {

    private View rootView;
    private PinnedHeaderListView listView;
    private NewsImageAdapter adapter;
    private final int itemLimit = 0;
    private String newsDate = "";
    private String newsId = "";
    /**
     * Set by resetList and setupLoadMore when appsFlyerEnabled is off. The next merged response
     * gets ads inserted and clears the flag, so later pages get none.
     */
    private boolean refreshPending = false;
    /**
     * Gate for sendRequest; setUserVisibleHint copies visibility into it and _refreshUI clears it
     * once data is shown.
     */
    public boolean userVisible = true;
    private int pageCount = 0;
    /**
     * Codes sent as relatedcode, reloaded from WatchlistStore on every first-page load, so
     * load-more uses the list from that load.
     */
    private ArrayList watchlistCodes = new ArrayList();
    List newsIds = new ArrayList();
    Map newsGroups = new HashMap();
    ArrayList newsDetails = new ArrayList();
    /**
     * True only in chart mode 2 with appsFlyerEnabled off; then ad rows ignore clicks and the
     * detail view receives the flag.
     */
    private boolean isCompactMode = false;

    @Override
    public void _refreshUI(Message msg) {
        int what = msg.what;
        // Message 0 ends a load, both after a merge and when the watchlist is empty.
        if (what == 0) {
            setLoadingVisibility(false);
            listView.setLoadingView(false);
            // Once rows are shown, userVisible is cleared so a later sendRequest only hides the
            // loading indicator.
            if(adapter!=null && adapter.allData.size()>0)
            {
                userVisible = false;
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_news_watchlist, null);
        initListView();
        // Set after initListView; the click listener reads this field when a row is clicked, not
        // when the listener is created.
        isCompactMode = LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled;
        return createView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void resetList() {
        // Hides the footer until a response shows a full page.
        listView.setFooterVisibility(false);
        pageCount = 0;
        if(!AppJumpUtil.appsFlyerEnabled)
        {
            refreshPending = true;
        }
        newsIds.clear();
        newsGroups.clear();
        newsDetails.clear();
        // Posted so the list redraw and the loading-view change go through mHandler after the
        // lists are cleared.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                listView.setLoadingView(false);
            }

        });
    }

    @Override
    public void sendRequest() {
        if (userVisible) {
            resetList();
            loadWatchlistCodes();
            NewsHelper.loadNewsAds(mHandler, adapter, "Portfolio");
        } else
            setLoadingVisibility(false);
    }

    private void requestNews(boolean loadmore) {

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(final String response) {
                // Parsing runs on a background thread. Merging and the adapter update are posted
                // to mHandler.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        final List ids = new ArrayList();
                        final Map groups = new HashMap();
                        final ArrayList details = new ArrayList();
                        HashMap map = NewsJsonParser.parseNewsRowsGrouped(response, ids, groups, details);
                        // Cursor fields are written on the parsing thread and keep their old
                        // values when the response lacks them.
                        if(map.containsKey("newsdate2"))
                            newsDate = map.get("newsdate2").toString();
                        if(map.containsKey("newsid"))
                            newsId = map.get("newsid").toString();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                        if(refreshPending)
                        {
                            // Ads go into this page's ids and groups before the merge, so they
                            // become part of the stored lists.
                            NewsHelper.insertAdMapsIntoGroups(ids,groups);
                            refreshPending = false;
                        }
                        for(int i=0;i<ids.size();i++)
                        {

                            // A group already present gets this page's rows appended, so a group
                            // split across pages shows as one section.
                            if(!newsIds.contains(ids.get(i)))
                            {
                                newsIds.add((String)ids.get(i));
                                newsGroups.put((String)ids.get(i),(ArrayList)groups.get(ids.get(i)));
                            }
                            else
                            {
                                ((ArrayList)newsGroups.get(ids.get(i))).addAll((Collection) groups.get(ids.get(i)));
                                newsGroups.put((String)ids.get(i),(ArrayList)newsGroups.get(ids.get(i)));
                            }

                        }
                        newsDetails.addAll(details);
                        adapter.setData(newsIds, newsGroups, newsDetails);
                        mHandler.sendEmptyMessage(0);
                        pageCount++;
                        // The footer stays visible only while fewer than ten pages have loaded and
                        // the last page had 100 or more rows; for example, a page of 60 rows hides
                        // it.
                        if(pageCount>9 || details.size()<100)
                        {
                            listView.setFooterVisibility(false);
                        }
                        else
                        {
                            listView.setFooterVisibility(true);
                        }
                            }
                        });
                    }
                }.start();
            }
        };
        // The first page sends no cursor; load-more sends the stored date and id.
        if (loadmore)
            sendNewsRequest(listener, QuoteHelper.joinWithComma(watchlistCodes), newsDate, newsId);
        else
            sendNewsRequest(listener, QuoteHelper.joinWithComma(watchlistCodes), null, null);
    }

    private String getLanguageCode() {
        String language = "";
        // SC is checked first, then ENG, with TC as the default.
        if (SettingHelper.checkLan(SettingHelper.SC))
            language = "SC";
        else if (SettingHelper.checkLan(SettingHelper.ENG))
            language = "EN";
        else
            language = "TC";
        return language;
    }


    private void loadWatchlistCodes() {
        watchlistCodes.clear();
        watchlistCodes.addAll(WatchlistStore.getAllCodes());
        // With an empty watchlist no request is sent, and message 0 just ends the loading state.
        if (watchlistCodes != null && watchlistCodes.size() > 0) {
            requestNews(false);
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void initListView() {
        listView = (PinnedHeaderListView) rootView.findViewById(ViewIds.a_share_list);
        setupLoadMore();
        adapter = new NewsImageAdapter();
        adapter.setShowTopic(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, int id, long _id) {
                if (_id == -1)
                    return;
                // In compact mode, ad rows open nothing.
                if(isCompactMode && NewsHelper.isAdPosition(_id))
                {
                    return;
                }
                // The detail page opens only when the current fragment is one of the two watchlist
                // screens; otherwise the click does nothing.
                if (AppJumpUtil.currentFragment instanceof WatchlistFragment4) {
                    WatchlistFragment4.instance.newsContentFragment.showNewsList(adapter.allData, (int) _id, isCompactMode, "Portfolio_HKWatchlist_News_NewsContent");
                    WatchlistFragment4.instance.showNewsDetailPage();
                } else if (AppJumpUtil.currentFragment instanceof WatchlistRevampFM) {
                    WatchlistRevampFM.instance.newsContentFragment.showNewsList(adapter.allData, (int) _id, isCompactMode, "Portfolio_HKWatchlist_News_NewsContent");
                    WatchlistRevampFM.instance.showNewsContent();
                }
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int i, long l) {

            }

        });
    }

    private void setupLoadMore() {
        // Arms ad insertion for the first response after the view is created.
        if(!AppJumpUtil.appsFlyerEnabled)
        {
            refreshPending = true;
        }
        listView.setLoadMoreFooter();
        listView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                requestNews(true);
                MainHelper.delayRequestFullAd("");
            }
        });
    }

    private void sendNewsRequest(Response.Listener listener, String relatedCodes, String newsDate, String newsId) {
        String urlRelative;
        // Query parts are the language, the portfolio section, the joined watchlist codes, the
        // user's category and newsver=3.
        urlRelative = "?lang=" + getLanguageCode() + "&section=PORTFOLIO&packagecd=IQ";
        urlRelative = urlRelative + "&relatedcode=" + relatedCodes
                + "&isrestricted=" + AppJumpUtil.getCategory() + "&newsver=3";
        // The cursor parameter is added only when a date is passed, and the date is appended
        // without URL encoding.
        if (newsDate != null)
            urlRelative += "&newsdate_newsid_to=" + newsDate + "_" + newsId;
        RequestCommand.send4StringData(listener, new AppJumpUtil.RefreshErrorListener(), AppJumpUtil.getResString(StringRes2.com_talrotia_news_url) + urlRelative, "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Every hint, shown or hidden, overwrites userVisible, so showing the fragment again
        // re-enables reloading.
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("Portfolio_HKWatchlist_News");
        }

    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Only a scrolled list is moved to the top and refreshed, returning true; at the top it
        // does nothing and returns false.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest();
            return true;
        }

        return false;
    }
}
