/*
 * Shows rumour news in a pinned-header list, grouped into sections and loaded in pages. On a first
 * load sendRequest clears all state and asks for page one; the load-more footer asks for the next
 * page using the newsdate2 and newsid from the previous response. Each response is merged into
 * rumorKeys, rumorMap and newsIds, handed to the adapter, and message 2 makes _refreshUI redraw.
 * firstLoad decides whether sendRequest starts over: it becomes true when the page turns visible
 * or a request fails, and false after a fresh request.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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

public class NewsRumorFragment extends RefreshContentFragment {
    private View rootView;
    private PinnedHeaderListView listView;
    private NewsImageAdapter adapter;
    private String newsDate = "";
    private String newsUrl;
    private String queryParams;
    private String newsId = "";

    private boolean firstLoad = true;

    /**
     * rumorMap maps each group key to an ArrayList of rows, rumorKeys keeps the groups in the
     * order they first arrived, and newsIds collects row ids across pages; all three are passed to
     * the adapter after each page.
     */
    final Map rumorMap = new HashMap<>();
    final ArrayList newsIds = new ArrayList();
    final List rumorKeys = new ArrayList<>();
    /**
     * Pages loaded since the last reset; together with the 100-row check it limits load-more to
     * ten pages.
     */
    private int pageCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_news_common, null);
        initViews();
        return createView(rootView);
    }

    private void resetList() {
        try {
            listView.setFooterVisibility(false);
            this.pageCount = 0;
            rumorKeys.clear();
            rumorMap.clear();
            newsIds.clear();

            // The adapter and list updates are posted to mHandler instead of run here; any
            // exception while clearing is printed and ignored.
            this.mHandler.post(new Runnable() {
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

    private void requestNews() {
        RequestCommand.send4StringData(new Response.Listener<String>() {
            public void handleResponse(String response) {
                setLoadingVisibility(false);
                if (TextUtils.isEmpty(response)) {
                    return;
                }

                try {
                    List<String> groups = new ArrayList<>();
                    Map<String, ArrayList> grouped = new HashMap<>();
                    ArrayList<String> ids = new ArrayList<>();

                    HashMap<String, String> meta = NewsJsonParser.parseNewsRowsGrouped(response, groups, grouped, ids);
                    // newsdate2 and newsid become the cursor for the next load-more request; if a
                    // key is absent the old value stays, and a null value becomes the text null
                    // through the string concatenation.
                    if (meta.containsKey("newsdate2")) {
                        newsDate = meta.get("newsdate2") + "";
                    }
                    if (meta.containsKey("newsid")) {
                        newsId = meta.get("newsid") + "";
                    }

                    for (int i = 0; i < groups.size(); i++) {
                        // A group already present, for example one that continues from the
                        // previous page, gets the new rows appended to its existing list; a new
                        // group goes to the end, so section order follows arrival order.
                        if (!rumorKeys.contains(groups.get(i))) {
                            rumorKeys.add(groups.get(i));
                            rumorMap.put(groups.get(i), grouped.get(groups.get(i)));
                        } else {
                            ((ArrayList) rumorMap.get(groups.get(i))).addAll(grouped.get(groups.get(i)));
                            rumorMap.put(groups.get(i), rumorMap.get(groups.get(i)));
                        }
                    }
                    newsIds.addAll(ids);

                    if (!AppJumpUtil.appsFlyerEnabled) {
                        // Ad entries are inserted into the grouped data only when appsFlyerEnabled
                        // is false.
                        NewsHelper.insertAdMapsIntoGroups(rumorKeys, rumorMap);
                    }

                    adapter.setData(rumorKeys, rumorMap, newsIds);

                    // Message 2 is the only code _refreshUI handles; it hides the loading views
                    // and notifies the adapter.
                    mHandler.sendEmptyMessage(2);

                    pageCount++;
                    // The footer shows only while pages stay full: page 1 with 100 ids makes
                    // pageCount 1 and shows it, a page of 60 ids hides it, and after page 10
                    // pageCount is 10 and it is hidden whatever the size.
                    if (pageCount <= 9 && ids.size() >= 100) {
                        listView.setFooterVisibility(true);
                    } else {
                        listView.setFooterVisibility(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

        }, new RequestErrorListener(), newsUrl + queryParams, "");
    }

    private class RequestErrorListener extends AppJumpUtil.RefreshErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // Setting firstLoad back means the next sendRequest clears the list and starts again
            // from page one.
            firstLoad = true;
        }
    }

    private void initViews() {
        listView = rootView.findViewById(ViewIds.a_share_list);
        setupRefresh();

        adapter = new NewsImageAdapter();
        adapter.setShowTopic(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, int row, long itemId) {
                // Clicks on ad rows are ignored only in this mode; otherwise itemId is cast to int
                // and used as the position in adapter.allData.
                boolean isAd = LoginState.getChartMode() != 0 && !AppJumpUtil.appsFlyerEnabled;

                if (isAd && NewsHelper.isAdPosition(itemId)) {
                    return;
                }

                // Details open only when the current fragment is NewsMainFragment; from any other
                // fragment the click does nothing.
                if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof NewsMainFragment) {
                    if (adapter.allData == null) return;

                    ((NewsMainFragment) AppJumpUtil.currentFragment).showNewsDetail(adapter.allData, (int) itemId, isAd, "News_RumorContent", 3);
                }
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    private void setupRefresh() {
        listView.setLoadMoreFooter();
        listView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                newsUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_url);
                String newsLang = SettingHelper.checkNewsLan(SettingHelper.SC) ? "SC" : "TC";
                // The cursor parameter is the URL-encoded newsDate, an underscore and newsId, both
                // taken from the last response parsed.
                queryParams = "?lang=" + newsLang + "&section=RUMOURS&packagecd=IQ&isrestricted=" + AppJumpUtil.getCategory() + "&newsver=3&newsdate_newsid_to=" + NewsHelper.urlEncode(newsDate) + "_" + newsId + "&newsver=3";

                requestNews();

                MainHelper.delayRequestFullAd("");
            }
        });
    }

    @Override
    public void _refresh(List data) {

    }

    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 2) {
            setLoadingVisibility(false);
            listView.setLoadingView(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Acts only when the list is scrolled: it jumps to the top, requests again and reports
        // true; otherwise it returns false.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {
        if (firstLoad) {
            resetList();

            newsUrl = AppJumpUtil.appResources
                    .getString(StringRes2.com_talrotia_news_url);
            String newsLang = SettingHelper.checkNewsLan(SettingHelper.SC) ? "SC" : "TC";
            queryParams = "?lang=" + newsLang + "&section=RUMOURS&packagecd=IQ&isrestricted=" + AppJumpUtil.getCategory() + "&newsver=3";

            requestNews();

            // Ads are loaded only on this fresh-load path, not on load-more.
            NewsHelper.loadNewsAds(NewsRumorFragment.this.mHandler, adapter, "News");

            firstLoad = false;
        } else {
            setLoadingVisibility(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility is copied into firstLoad, so each time the page becomes visible the next
        // sendRequest reloads from page one.
        this.firstLoad = isVisibleToUser;

        if (isVisibleToUser) {
            AppJumpUtil.logScreen("News_Rumor");
        }
    }
}
