/*
 * Shows one pinned-header list that merges US news rows with notification messages, grouped into
 * dated sections. `sendRequest` resets all state and fetches notifications into `latestNews`; that
 * reply starts `fetchUsNews` on a new thread, which loads a page of up to 100 news rows using
 * `firstNewsId`/`lastNewsId` as cursors. Each page reply merges the qualifying notifications and
 * the rows into `newsList`, sorts it newest first and rebuilds `sectionKeys`/`newsBySection` from
 * it. The handler message 0 then makes `_refreshUI` push those into the adapter. Scrolling to the
 * footer loads the next page, and a click either switches module or opens an article from
 * `allNews`.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.adapters.UsNewsAdapter;
import app.news.NewsJsonParser;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.text.AdRefreshCallback;

public class UsNewsFragment extends RefreshContentFragment {
    /**
     * Section key to list of items, rebuilt from the whole `newsList` after every page reply, so
     * it always covers every page loaded since the last reset.
     */
    private Map newsBySection = new HashMap();
    /**
     * Section order used by the adapter and by the click handler, whose `sectionIndex` indexes
     * this list.
     */
    private List sectionKeys = new ArrayList();
    /**
     * The one pattern every "date" value is parsed with when filtering and sorting; a date in
     * another form throws and is handled in each caller's catch.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Paging cursor taken from the first row of the first page after a reset, then left unchanged.
     */
    private String firstNewsId = "";
    /**
     * Paging cursor set to the newsid of the last row of each non-empty page, so the next load
     * asks for rows after it.
     */
    private String lastNewsId = "";
    private String lang;
    /**
     * Built in `initViews`, so `initViews` must run before `requestNotifications`.
     */
    private String notificationQuery;
    private String usNewsQuery;
    /**
     * Everything displayed: all loaded pages plus merged notifications, re-sorted on each reply.
     */
    private ArrayList newsList = new ArrayList();
    /**
     * Notifications not yet merged; merged ones are taken out by `removeOldEntries`.
     */
    private ArrayList latestNews = new ArrayList();
    /**
     * News rows only, in arrival order; the detail view pages through this list and
     * `findRefIdPosition` indexes into it.
     */
    private ArrayList allNews = new ArrayList();
    /**
     * Handed to the notification listener and compared with its `requestCode` before the news
     * fetch starts.
     */
    private int pendingRequestId = -1;
    private String msgKey;
    private View rootView;
    private UsNewsAdapter adapter;
    private PinnedHeaderListView listView;

    /**
     * Clears paging ids and every loaded list. allNews is replaced rather than cleared, since an
     * open article may still page through the old one.
     */
    private void resetState() {
        firstNewsId = "";
        lastNewsId = "";
        newsList.clear();
        allNews = new ArrayList();
        latestNews.clear();
        newsBySection.clear();
        sectionKeys.clear();
    }

    private void setupListView() {
        listView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                // Disabled so a second load cannot start; `_refreshUI` enables it again once the
                // reply has been handled.
                UsNewsFragment.this.listView.setEnabled(false);
                UsNewsFragment.this.fetchUsNews();
                MainHelper.delayRequestFullAd("");
            }
        });
        listView.setLoadMoreFooter(16,
                AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_loading));
        listView.setFooterVisibility(true);
    }

    // Drops from latestNews every entry whose date also appears in the given list.
    private void removeOldEntries(ArrayList entries) {
        if (latestNews != null && entries != null) {
            try {
                for (int i = 0; i < latestNews.size(); ++i) {
                    for (int j = 0; j < entries.size(); ++j) {
                        try {
                            // Rechecks both sizes because `latestNews` shrinks while being looped
                            // over.
                            if (entries.size() > j && latestNews.size() > i) {
                                // `String.valueOf` turns a missing date into "null", so two
                                // entries that both lack a date count as a match.
                                String entryDate = String.valueOf(((HashMap) entries.get(j)).get("date")).trim();
                                String latestDate = String.valueOf(((HashMap) latestNews.get(i)).get("date")).trim();

                                if (entryDate.equalsIgnoreCase(latestDate)) {
                                    latestNews.remove(latestNews.get(i));
                                    // After removing, the next element has shifted into index i;
                                    // stepping back and breaking lets the outer `++i` land on it.
                                    // Example: in [A,B,C], if A matches, i becomes -1, then 0, and
                                    // B is checked next.
                                    --i;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Returns all candidates when takeAll is set, otherwise only those dated after
    // the last loaded news row; duplicates are removed from the result.
    private ArrayList filterNewerEntries(ArrayList candidates, ArrayList loaded, boolean... takeAll) {
        ArrayList result = new ArrayList();

        try {
            // Null inputs or no candidates give an empty result.
            if (candidates != null && loaded != null && candidates.size() != 0) {
                boolean defaultTakeAll = false;

                try {
                    boolean takeAllEntries;
                    // `fetchUsNews` passes an empty array for the filtered case, which falls back
                    // to false here.
                    if (takeAll == null || takeAll.length <= 0) {
                        takeAllEntries = defaultTakeAll;
                    } else {
                        takeAllEntries = takeAll[0];
                    }

                    if (takeAllEntries) {
                        if (candidates.size() > 0) {
                            result.addAll(candidates);
                        }
                    }

                    else {
                        // Candidates are compared against the date of the last row in `loaded`; an
                        // empty `loaded` skips the loop, so nothing is returned.
                        int lastLoadedIndex = loaded.size() - 1;
                        int lastCandidateIndex = candidates.size() - 1;
                        long lastLoadedTime = 0L;

                        if (lastLoadedIndex >= 0 && lastCandidateIndex >= 0) {
                            try {
                                String lastLoadedDate = "" + ((HashMap) loaded.get(lastLoadedIndex)).get("date");
                                String lastCandidateDate = "" + ((HashMap) candidates.get(lastCandidateIndex)).get("date");
                                // If this parse fails, `lastLoadedTime` stays 0, so every
                                // candidate with a parseable date passes the test below.
                                lastLoadedTime = dateFormat.parse(lastLoadedDate).getTime();
                                dateFormat.parse(lastCandidateDate).getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            for (int i = 0; i < candidates.size(); ++i) {
                                try {
                                    HashMap map = (HashMap) candidates.get(i);
                                    if (map != null) {
                                        if (!map.isEmpty()) {
                                            String date = "" + map.get("date");
                                            if (!StringUtil.isBlank(date)) {
                                                long time = dateFormat.parse(date).getTime();
                                                // The comparison is strictly greater, so a
                                                // notification with exactly the last row's date is
                                                // left out of this page.
                                                if (time > lastLoadedTime) {
                                                    result.add(map);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Duplicates are removed after selection, so both branches return a list free
                    // of duplicates.
                    removeDuplicateEntries(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void requestNotifications() {
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_notification_news_url);
        // The listener carries the current `pendingRequestId`, and the reply is checked against it
        // before the news request is made.
        RequestCommand.send4StringData(new BaseResponseListener(pendingRequestId) {
            public void handleResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // Appends without clearing; `sendRequest` calls `resetState` first, so the
                        // list starts empty for each full reload.
                        latestNews.addAll(NewsJsonParser.parseBilingualResults(response));
                        // The news fetch follows only when the ids match; an empty reply neither
                        // adds notifications nor starts the news request.
                        if (pendingRequestId == requestCode) {
                            (new Thread() {
                                @Override
                                public void run() {
                                    super.run();

                                    try {
                                        UsNewsFragment.this.fetchUsNews();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onResponse(Object obj) {
                this.handleResponse((String) obj);
            }
        }, new AppJumpUtil.RefreshErrorListener(), url + notificationQuery, "");
    }

    private void fetchUsNews() {
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_news_r6_url);
        // Rebuilt on every call from the current cursors: after a reset both ids are empty, and
        // later calls send the ids from earlier pages. `limitno=100` matches the full-page test
        // below.
        usNewsQuery = "?lang=" + lang + "&packagecd=IQ&newsver=3&limitno=100&first_newsid=" + firstNewsId
                + "&last_newsid=" + lastNewsId + "&isrestricted=" + AppJumpUtil.getCategory();
        RequestCommand.send4StringData(new Response.Listener() {

            public void handleResponse(String response) {

                if (!TextUtils.isEmpty(response)) {
                    if (newsBySection != null && sectionKeys != null) {
                        try {
                            ArrayList rows = new ArrayList();
                            ArrayList newerNotifications = new ArrayList();
                            List parsedRows = NewsJsonParser.parseNewsRows(response);
                            rows.addAll(parsedRows);
                            // Cleared here and rebuilt below from the full `newsList`, not just
                            // from this page.
                            newsBySection.clear();
                            sectionKeys.clear();
                            if (rows.size() > 0) {
                                int lastIndex = rows.size() - 1;
                                // Only the first non-empty page after a reset sets this cursor.
                                if (StringUtil.isBlank(firstNewsId)) {
                                    firstNewsId = StringUtil.isBlank("" + ((HashMap) rows.get(0)).get("newsid"))?"":"" + ((HashMap) rows.get(0)).get("newsid");
                                }

                                lastNewsId = StringUtil.isBlank("" + ((HashMap) rows.get(lastIndex)).get("newsid"))?"":"" + ((HashMap) rows.get(lastIndex)).get("newsid");
                            }

                            try {
                                // A full page of 100 rows means more may follow, so only
                                // notifications dated after its last row are merged. A shorter
                                // page is the last one, so the footer is hidden and all remaining
                                // notifications are merged. Example: 100 rows filters, 40 rows
                                // takes all.
                                if (rows.size() != 0 && rows.size() >= 100) {
                                    newerNotifications.addAll(filterNewerEntries(latestNews, rows, new boolean[0]));
                                } else {
                                    // fewer rows than the page limit: nothing more to load
                                    listView.setFooterVisibility(false);
                                    newerNotifications.addAll(filterNewerEntries(latestNews, rows, new boolean[]{true}));
                                }

                                // Merged notifications are removed from `latestNews` by date so
                                // later pages do not add them again.
                                removeOldEntries(newerNotifications);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only news rows go to `allNews`, so article positions found by refid
                            // ignore notifications.
                            allNews.addAll(rows);
                            newsList.addAll(newerNotifications);
                            // Notifications are added before the rows; the stable sort keeps that
                            // order for entries with the same date.
                            newsList.addAll(rows);
                            sortByDate(newsList);
                            boolean flag = AppJumpUtil.flag;
                            if (newsList != null && newsList.size() > 0) {
                                // The merged maps are turned into JSON with Gson and parsed back
                                // into section keys and grouped items.
                                NewsJsonParser.parseNewsItems((new Gson()).toJson(newsList), sectionKeys, newsBySection);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
                // Sent even if parsing failed or the reply is empty, so the list is enabled again
                // and the loading state ends.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Object obj) {
                this.handleResponse((String) obj);
            }

        }, new AppJumpUtil.RefreshErrorListener(), url + usNewsQuery, "");
    }

    /**
     * Linear, case-insensitive search of `allNews` by "refid". A blank id, no match or an
     * exception all return 0, so the detail view then opens at the first article.
     */
    private int findRefIdPosition(String refId) {
        byte defaultPosition = 0;

        int position;
        try {
            if (allNews != null && allNews.size() > 0 && !StringUtil.isBlank(refId)) {
                for (int i = 0; i < allNews.size(); ++i) {
                    if (allNews.size() > i && refId.equalsIgnoreCase(String.valueOf(((HashMap) allNews.get(i))
                            .get("refid")))) {
                        if (i < allNews.size()) {
                            return i;
                        }
                        break;
                    }
                }
            }

            position = defaultPosition;
            return position;
        } catch (Exception e) {
            e.printStackTrace();
            position = defaultPosition;
        }

        return position;
    }

    public void _refresh(List list) {
    }

    public void _refreshUI(Message msg) {
        // Only message 0 is handled, the one `fetchUsNews` sends after each reply.
        if (msg.what == 0) {
            this.setLoadingVisibility(false);
            // Ends a running pull-to-refresh animation as well as the loading state.
            if (isRefreshing) {
                isRefreshing = false;
                swipe.refreshFinish(0);
            }

            if (adapter != null) {
                // The adapter gets the same list and map objects, which the next reply clears and
                // refills in place.
                adapter.setData(sectionKeys, newsBySection);
                adapter.notifyDataSetChanged();
            }

            listView.setLoadingView(false);
            listView.setEnabled(true);
            // Adds the footer back only when no footer view is attached.
            if (listView.getFooterViewsCount() == 0) {
                listView.setFooterVisibility(true);
            }
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.com_talrotia_news_us, null);
        rootView = view;
        initViews();
        return createView(view);
    }

    public void onDestroy() {
        super.onDestroy();
        // Clears the paging cursors and loaded lists so a new view starts empty.
        resetState();
    }

    public boolean refreshChildAndScrollTop() {
        boolean handled;
        // Acts only when the list is scrolled; at the top it returns false and leaves handling to
        // the caller.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest();
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    public void sendRequest() {
        // The reset comes first, so the notification reply and the first page start from empty
        // cursors and lists.
        resetState();
        requestNotifications();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("News_USNews");
        }

    }

    private void initViews() {
        if (rootView != null) {
            swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
            // Pull-to-refresh is turned off for this list.
            swipe.setPullable(false);
            swipe.getPullable();
            listView = (PinnedHeaderListView) rootView.findViewById(ViewIds.notification_news);
            listView.setDividerHeight(0);
            adapter = new UsNewsAdapter();
            listView.setAdapter(adapter);
            TransTextView emptyView = (TransTextView) rootView.findViewById(ViewIds.empty_tv);
            listView.setEmptyView(emptyView);
            listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int sectionIndex, int sectionNumberClicked, long id) {
                    // An id of -1 is ignored.
                    if (id != -1L) {
                        try {
                            // The click's section index and row are bounds-checked against
                            // `sectionKeys` and that section's list before the item is read.
                            if (newsBySection != null && newsBySection.size() > 0 && sectionKeys != null
                                    && sectionKeys.size() > 0 && sectionKeys.size() > sectionIndex && newsBySection.get(sectionKeys.get(sectionIndex)) != null && ((List) newsBySection.get(sectionKeys.get(sectionIndex))).size() > sectionNumberClicked) {
                                BrokerNews news = (BrokerNews) ((List) newsBySection.get(sectionKeys.get(sectionIndex)))
                                        .get(sectionNumberClicked);
                                if (news != null) {
                                    // notification entries carry a message type and open another module
                                    if (!StringUtil.isBlank(news.getHeadline())) {
                                        // The headline field holds the message type here, compared
                                        // as an exact string; any other value does nothing.
                                        if ("700".equals(news.getHeadline())) {
                                            AppJumpUtil.hasNewsSync = true;
                                            ModuleManager.changeMainMenuByChild(20, 3);
                                        } else if ("701".equals(news.getHeadline())) {
                                            ModuleManager.changeMainMenuByChild(93, 0);
                                        } else if ("702".equals(news.getHeadline())) {
                                            ModuleManager.changeMainMenuByChild(93, 1);
                                        }
                                    } else if (!StringUtil.isBlank(news.getRatingValue())) {
                                        if (AppJumpUtil.currentFragment instanceof NewsMainFragment) {
                                            if (allNews != null && allNews.size() > 0) {
                                                ((NewsMainFragment) AppJumpUtil.currentFragment)
                                                        .showNewsDetail(allNews, findRefIdPosition(news.getRatingValue()), false, "News_NewsContent_USNews");
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                }

                @Override
                public void onSectionClick(AdapterView parent, View view, int section, long id) {
                }
            });
            setupListView();
            // The first matching language setting wins, and "tc" is used when neither check
            // matches.
            if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
                lang = "sc";
                msgKey = "msgSC";
            } else if (SettingHelper.checkNewsLan(SettingHelper.ENG)) {
                lang = "en";
                msgKey = "msgEng";
            } else {
                lang = "tc";
                msgKey = "msgTC";
            }

            // `%7C` is a URL-encoded "|", so the query asks for message types 700, 701 and 702,
            // the same values the click handler tests.
            notificationQuery = "?product=" + PushNotificationHelper.getFcmPrefix() + "&lang=" + lang
                    + "&messageTypeID=700%7C701%7C702&isrestricted=" + AppJumpUtil.getCategory();
        }
    }

    // Removes null entries and entries with the same date and message.
    private void removeDuplicateEntries(ArrayList news) {
        // Lists with fewer than two entries are returned untouched, including a single null entry.
        if (news != null && news.size() > 1) {
            Set seen = new HashSet();
            Iterator iterator = news.iterator();

            while (iterator.hasNext()) {
                HashMap map = (HashMap) iterator.next();
                if (map == null) {
                    iterator.remove();
                } else {
                    String date = "" + map.get("date");
                    String msg = "" + map.get("msg");
                    // Missing fields become "null" in the key, so entries lacking both date and
                    // msg collapse into one; the first occurrence of each key is kept.
                    String key = date + "|" + msg;
                    if (seen.contains(key)) {
                        iterator.remove();
                    } else {
                        seen.add(key);
                    }
                }
            }

        }
    }

    // Sorts newest first.
    private void sortByDate(ArrayList news) {
        try {
            // `Collections.sort` is stable, so entries with equal dates keep the order they were
            // added in.
            Collections.sort(news, new Comparator() {
                public int compareByDate(Map first, Map second) {
                    long time1 = timeOf(first);
                    long time2 = timeOf(second);
                    // Equal dates compare as 0.
                    return time1 > time2 ? -1 : (time1 < time2 ? 1 : 0);
                }

                private long timeOf(Map entry) {
                    try {
                        return dateFormat.parse(String.valueOf(entry.get("date"))).getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparseable date sorts after every parseable one.
                        return Long.MIN_VALUE;
                    }
                }

                @Override
                public int compare(Object o1, Object o2) {
                    // Every element must be a Map; any other type throws, is caught below and
                    // leaves the list unsorted.
                    return compareByDate((Map) o1, (Map) o2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
