/*
 * Shows a sectioned, paged list of real-time IPO news inside the IPO calendar, plus an optional
 * live-video ad banner. sendRequest is gated by needsRefresh: it clears the list through resetList
 * and then calls loadNewsList. That method parses each response on a worker thread and merges it
 * into newsIds, newsMap and headlines under the newsMap lock. It hands the result to the adapter,
 * and message 0 then refreshes the UI on the handler. The newsDate and newsId cursor kept from
 * each response drives load-more pages. Tapping a row, or a news menu parameter seen on becoming
 * visible, opens items in the calendar's shared news content fragment, and on each resume a server
 * flag decides whether the banner is built.
 */
package com.talrotia.library.mq.calendar;

import app.res.ViewIds;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.ShadowHelper;
import com.talrotia.library.components.ShadowProperty;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.NewsSectionAdapter;
import app.text.AdRefreshCallback;
import w3.NewsContentFragment;
import app.news2.NewsHelper;
import app.news.NewsJsonParser;

import org.json.JSONObject;
import app.res.LayoutRes;
import app.res.StringRes2;

public class IpoNewsFragment extends RefreshContentFragment {
    private View rootView;
    private PinnedHeaderListView listView;
    private NewsSectionAdapter adapter;
    /**
     * newsDate and newsId start empty and hold the cursor of the last parsed response; load-more
     * sends them as newsdate_newsid_to. newsQuery is rebuilt by resetList and by the load-more
     * callback.
     */
    private String language, newsDate = "", newsId = "", newsUrl, newsQuery;
    /**
     * Maps a group key to its rows; it is also the lock object guarding newsIds, newsMap and
     * headlines, which both resetList and the worker thread of loadNewsList change.
     */
    final Map<String, ArrayList<Map<String, Object>>> newsMap = new HashMap();
    final ArrayList<Map<String, Object>> headlines = new ArrayList();
    /**
     * Group keys in arrival order; a key is added once, and later rows for it are appended to its
     * existing list in newsMap.
     */
    final List<String> newsIds = new ArrayList();
    /**
     * When true, the next sendRequest clears the list and reloads from page one; pull-to-refresh,
     * scroll-to-top, tab visibility and request errors set it again.
     */
    public boolean needsRefresh = true;
    /**
     * Counts pages loaded since the last reset; load-more stops being offered after the tenth.
     */
    private int pageIndex = 0;

    private LinearLayout liveVideoLayout;
    private AdManagerAdView adView;
    /**
     * Fixed once in initLiveVideoAd; while false, checkLiveVideoEntry does nothing and ad
     * positions are not filtered out of taps.
     */
    private boolean liveVideoEnabled = false;

    @Override
    public void _refreshUI(Message msg) {
        // Message 0 is sent after each page is merged: it hides the loading view, ends a
        // pull-to-refresh if one is running, and redraws the list. Message 1 hides the tab host's
        // static second label.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_calendar_ipo_new, null);
        initViews();

        // Needs rootView, so it runs after inflation; it only finds the layout and registers a
        // hide listener, while the banner itself is requested in onResume.
        initLiveVideoAd();

        return createView(rootView);
    }

    private void initLiveVideoAd() {
        // Enabled only in chart mode 2 with AppsFlyer off; otherwise liveVideoLayout stays null
        // and the null checks in later callbacks return early.
        liveVideoEnabled = LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled;

        if (!liveVideoEnabled) return;

        liveVideoLayout = (LinearLayout) rootView.findViewById(ViewIds.liveVideoAdll);
        // Reads the static instance of the hosting calendar fragment, so that instance must
        // already be set when this view is created.
        NewsContentFragment contentFragment = IpoCalendarFragment.instance.newsContentFragment;

        if (contentFragment != null) {
            // Each update event from the content fragment hides the banner; INVISIBLE keeps its
            // space in the layout rather than collapsing it.
            contentFragment.setUpdateListener(new AdUtil.AdEventCallback() {
                @Override
                public void onEvent() {
                    if (liveVideoLayout == null) return;

                    liveVideoLayout.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checks the server entry flag on every resume, so the banner can appear or disappear
        // between visits.
        checkLiveVideoEntry();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the banner along with the view; the next resume builds a new one.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainHelper.delayRequestFullAd("");
                // isRefreshing lets message 0 end the pull animation, and needsRefresh makes the
                // next sendRequest clear and reload rather than only hide the loading view.
                isRefreshing = true;
                needsRefresh = true;
                performRequest();
            }
        });
        swipe.setPullable(false);
        listView = (PinnedHeaderListView) rootView.findViewById(ViewIds.list);
        listView.setSwipe(swipe);
        adapter = new NewsSectionAdapter();
        adapter.setShowTopic(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, int idx, long id) {
                // Taps whose id is -1 are ignored, and with live video on, taps on ad positions
                // are ignored too.
                if (id == -1) return;
                if (liveVideoEnabled && NewsHelper.isAdPosition(id)) return;

                // open the news details only when the calendar page is shown
                BaseFragment currentFragment = AppJumpUtil.currentFragment;
                if (currentFragment != null && currentFragment instanceof IpoCalendarFragment) {
                    if (adapter.allData == null) {
                        return;
                    }

                    // The row id is passed as the index into the adapter's full data list, along
                    // with liveVideoEnabled and a screen name, and showChart then reveals the
                    // content fragment.
                    IpoCalendarFragment.instance.newsContentFragment.showNewsList(adapter.allData, (int) id, liveVideoEnabled, "Calendar_IPO_NewsContent");
                    IpoCalendarFragment.instance.showChart();
                }
            }

            @Override
            public void onSectionClick(AdapterView parent, View view, int position, long id) {
            }
        });
        initNewsParams();
    }

    @Override
    public void structList() {
        super.structList();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Acts only when the list is scrolled: it jumps to the top, reloads and returns true; at
        // the top it does nothing and returns false.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            needsRefresh = true;
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {
        // needsRefresh is cleared after the load starts, so repeated calls only hide the loading
        // view until something sets the flag again.
        if (needsRefresh) {
            resetList();
            loadNewsList();
            // Ads are requested for the same adapter in parallel with the news request.
            NewsHelper.loadNewsAds(mHandler, adapter, "MarketCal", null, null, "ipo");
            needsRefresh = false;
        } else {
            setLoadingVisibility(false);
        }
    }

    private void checkLiveVideoEntry() {
        // AdUtil.adsEnabled is global; once the close event turns it off, no later resume fetches
        // the entry flag.
        if (!liveVideoEnabled || !AdUtil.adsEnabled) {
            return;
        }

        // The shadow is applied before the flag is known, so it is set even when the banner stays
        // hidden.
        ShadowHelper.applyShadow(new ShadowProperty().setShadowColor(0x88000000).setShadowDy(5).setShadowRadius(10), liveVideoLayout, 0x88000000);

        RequestCommand.send4StringCommon(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                JSONObject data = null;
                // A body that is not JSON leaves data null and returns without touching the
                // layout's visibility.
                try {
                    data = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data == null) return;

                String entryPointsStatus = data.optString("entry_points_status");

                // Only the exact value ON shows the banner; a missing, blank or other value falls
                // through and hides the layout.
                if (!StringUtil.isBlank(entryPointsStatus) && entryPointsStatus.equals("ON")) {
                    //display ad banner
                    if (adView != null) {
                        // Each time the flag is ON a new banner replaces the old one, so the
                        // previous one is destroyed first.
                        adView.destroy();
                    }
                    adView = AdUtil.createLiveVideoBanner(AdUtil.financeChannel, "stocks", "MarketCal", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            if (liveVideoLayout == null) return;

                            liveVideoLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The flags are checked again because the close event may have turned
                            // ads off while the banner was loading.
                            if (liveVideoEnabled && AdUtil.adsEnabled) {
                                if (liveVideoLayout == null) return;

                                liveVideoLayout.setVisibility(View.VISIBLE);
                                // Posting defers sizing until after the layout pass; the banner
                                // gets a height of 50, then the container is emptied so the
                                // current adView becomes its only child.
                                liveVideoLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdUtil.applyBannerLayoutWithHeight(liveVideoLayout, adView, 50);

                                        if (liveVideoLayout == null) return;

                                        liveVideoLayout.removeAllViews();

                                        if (adView != null) {
                                            liveVideoLayout.addView(adView);
                                        }
                                    }
                                });
                            }
                        }
                    }, new AppEventListener() {
                        @Override
                        public void onAppEvent(String name, String info) {
                            // The close event needs both this exact name and info Y; it turns ads
                            // off for the whole app and hides the layout.
                            if (name.equals("close_live_video_entry_point") && info.equals("Y")) {
                                //hide ad banner
                                AdUtil.adsEnabled = false;
                                if (liveVideoLayout == null) return;

                                liveVideoLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    // Returning here leaves the layout's visibility to the banner's load and
                    // failure callbacks.
                    return;
                }

                if (liveVideoLayout == null) return;

                liveVideoLayout.setVisibility(View.INVISIBLE);
            }
        }, null, AuxiliaryUtil.getString(StringRes2.com_talrotia_check_video_ad), "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Leaving the tab also clears needsRefresh, so coming back always reloads from page one; set
        // before super, whose thread sends the request that reads it.
        this.needsRefresh = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("Calendar_IPO_News");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The parameter takes the form news|refid|section, with the section optional;
                    // for example news|123|ABC opens item 123 and then shows section ABC. A
                    // parameter whose first part is not news leaves menuParam unchanged.
                    if (!TextUtils.isEmpty(AppJumpUtil.menuParam) && AppJumpUtil.menuParam.contains("|")) {
                        String[] pairs = AppJumpUtil.menuParam.split("\\|");
                        if (pairs != null && pairs.length > 1) {
                            // handle new news param
                            if ("news".equals(pairs[0])) {
                                String refid = pairs[1];
                                String secbase = (pairs.length > 2) ? pairs[2] : null;
                                // Only SC or TC is sent; any language setting other than SC falls
                                // to TC.
                                String lang = SettingHelper.checkLan(SettingHelper.SC) ? "SC" : "TC";
                                HashMap<String, Object> paramsMap = new HashMap();
                                paramsMap.put("refid", refid);
                                paramsMap.put("language", lang);
                                paramsMap.put("headline", AppJumpUtil.getNewsHeadline());
                                paramsMap.put("useNewsID", true);
                                ArrayList<Map<String, Object>> list = new ArrayList<>();
                                list.add(paramsMap);
                                // A one-item list opens the linked item at index 0, with ad
                                // positions off.
                                IpoCalendarFragment.instance.newsContentFragment.showNewsList(list, 0, false, "News_NewsContent_latest");
                                IpoCalendarFragment.instance.showChart();
                                if (!TextUtils.isEmpty(secbase)) {
                                    final String section = secbase;
                                    // Posted again so the section is shown after the runnable that
                                    // opened the news has finished.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(section)) {
                                                // With isFlagS the section bar is hidden first and
                                                // then shown with false; otherwise it is shown with
                                                // true.
                                                if (AppJumpUtil.isFlagS()) {
                                                    AppJumpUtil.getMenuCallback().hideSecBase(false);
                                                    AppJumpUtil.getMenuCallback().showSecBase(section, false);
                                                } else {
                                                    AppJumpUtil.getMenuCallback().showSecBase(section, true);
                                                }
                                            }
                                        }
                                    });
                                }
                                // Cleared only after a news link is handled, so the same link is
                                // not reopened on the next visibility change.
                                AppJumpUtil.menuParam = null;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 重置list
     */
    private void resetList() {
        try {
            // sendRequest can run off the main thread, so the collections are cleared under the
            // lock and the redraw is posted to the handler.
            listView.setFooterVisibility(false);
            // Resets the page count that limits load-more.
            pageIndex = 0;
            // Every load from the top asks page one, not the page after the last load-more cursor.
            newsQuery = "?lang=" + language + "&section=REALTIME" + "&packagecd=" + "IQ" + "&pseudocategory=_Z12_&isrestricted=" + AppJumpUtil.getCategory() + "&newsver=3";
            synchronized (newsMap) {
                newsIds.clear();
                newsMap.clear();
                headlines.clear();
            }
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

    /**
     * initalize parameters for News
     */
    private void initNewsParams() {
        // Only SC, TC and ENG are mapped, and the resulting code goes into every news query.
        switch (SettingHelper.globalLan) {
            case SettingHelper.SC:
                language = "SC";
                break;
            case SettingHelper.TC:
                language = "TC";
                break;
            case SettingHelper.ENG:
                language = "EN";
                break;
        }
        newsUrl = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_news_url);
        listView.setLoadMoreFooter();
        listView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                // The URL is re-read and the query rebuilt for each load-more, with
                // newsdate_newsid_to taken from the last parsed response; for example, date D and
                // id 42 give D URL-encoded, then _42.
                newsUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_url);
                newsQuery = "?lang=" + language + "&section=REALTIME" + "&packagecd=" + "IQ" + "&pseudocategory=_Z12_&isrestricted=" + AppJumpUtil.getCategory() + "&newsdate_newsid_to=" + NewsHelper.urlEncode(newsDate) + "_" + newsId
                        + "&newsver=3";
                loadNewsList();

                //reload ad
                MainHelper.delayRequestFullAd("");
            }
        });
    }

    /**
     * 加载NewsList
     */
    private void loadNewsList() {
        // Each response is parsed on its own new thread; the request itself is sent at the end of
        // this method with the current newsUrl and newsQuery.
        Response.Listener successListener = new Response.Listener<String>() {
            public void onResponse(final String response) {
                // Parsing runs off the main thread; the fragment's collections are changed here
                // under the newsMap lock, which resetList also holds.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // Parsing fills fresh local collections first, so the shared ones are
                            // locked only for the merge.
                            List<String> newsIds = new ArrayList<>();
                            Map<String, ArrayList<Map<String, Object>>> newsMap = new HashMap<>();
                            ArrayList<Map<String, Object>> headlines = new ArrayList<>();
                            HashMap<String, Object> headline = NewsJsonParser.parseNewsRowsGrouped(response, newsIds, newsMap, headlines);
                            // The parser's returned map carries the cursor for the next page; a
                            // key that is absent keeps the previous cursor value.
                            if (headline.containsKey("newsdate2")) {
                                newsDate = "" + headline.get("newsdate2");
                            }
                            if (headline.containsKey("newsid")) {
                                newsId = "" + headline.get("newsid");
                            }
                            synchronized (IpoNewsFragment.this.newsMap) {
                                for (int i = 0; i < newsIds.size(); i++) {
                                    String newsid = newsIds.get(i);
                                    // A new key is appended in order, while a known key gets this
                                    // page's rows appended to its list; for example, key K with 3
                                    // rows plus 2 new rows ends with 5.
                                    if (!IpoNewsFragment.this.newsIds.contains(newsid)) {
                                        IpoNewsFragment.this.newsIds.add(newsid);
                                        IpoNewsFragment.this.newsMap.put(newsid, newsMap.get(newsid));
                                    } else {
                                        IpoNewsFragment.this.newsMap.get(newsid).addAll(newsMap.get(newsid));
                                        IpoNewsFragment.this.newsMap.put(newsid, IpoNewsFragment.this.newsMap.get(newsid));
                                    }
                                }
                                IpoNewsFragment.this.headlines.addAll(headlines);
                                // The adapter gets copies of the key list, the map and the
                                // headlines, and ads are inserted only into those copies, and only
                                // when AppsFlyer is off.
                                ArrayList<String> adIds = new ArrayList<>(IpoNewsFragment.this.newsIds);
                                HashMap<String, ArrayList<Map<String, Object>>> adMap = new HashMap<>(IpoNewsFragment.this.newsMap);
                                if (!AppJumpUtil.appsFlyerEnabled) {
                                    NewsHelper.insertAdMapsIntoGroups(adIds, adMap);
                                }
                                adapter.setData(adIds, adMap, new ArrayList<>(IpoNewsFragment.this.headlines));
                            }
                            mHandler.sendEmptyMessage(0);
                            // handle view more

                            IpoNewsFragment.this.pageIndex++;
                            // The local headlines is this page's list. With pageIndex already
                            // incremented, load-more is offered only up to the tenth page and only
                            // while a page returns at least 100 headlines, so a page of 99 or the
                            // tenth page hides the footer.
                            if (pageIndex <= 9 && headlines.size() >= 100) {
                                listView.setFooterVisibility(true);
                            } else {
                                listView.setFooterVisibility(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        };
        RequestCommand.send4StringData(successListener, new NewsErrorListener(), newsUrl + newsQuery, "");
    }

    /**
     * After the parent's error handling, needsRefresh is set back to true so that the next
     * sendRequest retries from page one.
     */
    private class NewsErrorListener extends AppJumpUtil.RefreshErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            needsRefresh = true;
        }
    }
}
