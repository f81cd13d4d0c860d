/*
 * Shows notification messages grouped under pinned section headers and routes a tap to a
 * destination chosen by the message category. initViews sets up the adapter and the click handler,
 * and builds the query string from the interface language and the list of message types.
 * sendRequest fetches the messages, parses them on a worker thread, and then on the main thread
 * rebuilds newsList and feeds the adapter. newsList holds a flat entry for each in-app news item,
 * so tapping one can open the article pager at that item. Taps either switch menus through
 * ModuleManager or call showNewsContent on the current NotificationCenterFragment.
 */
package app.notification;

import android.content.Intent;
import android.net.Uri;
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
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.calendar.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.news.NewsJsonParser;
import app.news2.BaseResponseListener;
import app.res.LayoutRes;
import app.res.StringRes2;

public class NotificationNewsFragment extends RefreshContentFragment {
    private NewsListAdapter newsAdapter;
    private PinnedHeaderListView listView;
    private ArrayList newsList;
    private View rootView;
    /**
     * Passed to the response listener as its request code; a response is handled only while the
     * two still match.
     */
    private int requestId = -1;
    /**
     * Built in initViews and appended to the base URL in sendRequest, so initViews must have run
     * before any request.
     */
    private String queryParams;
    /**
     * Selects which message field the parser reads; it follows the same language choice as the
     * query string.
     */
    private String messageType;

    private void initViews() {
        if (rootView != null) {
            listView = (PinnedHeaderListView) rootView.findViewById(app.res.ViewIds.notification_news);
            newsAdapter = new NewsListAdapter();
            listView.setAdapter(newsAdapter);
            listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int groupPosition, int childPosition, long id) {
                    NewsItem selected = (NewsItem) newsAdapter.getItem(groupPosition, childPosition);
                    if (selected != null) {
                        String category = selected.getCategory();
                        // Categories 205 and 105 skip the routing chain and open as a single
                        // article, built in the final else branch.
                        if (!"205".equals(category) && !"105".equals(category)) {
                            // These categories jump to fixed menus; some also set a static flag
                            // before the jump.
                            if ("001".equals(category) || "003".equals(category)) {
                                AppJumpUtil.ipoType = 0;
                                ModuleManager.changeMainMenuByChild(80, 0);
                            } else if (category.equals("700")) {
                                AppJumpUtil.hasNewsSync = true;
                                ModuleManager.changeMainMenuByChild(20, 3);
                            } else if (category.equals("701")) {
                                ModuleManager.changeMainMenuByChild(93, 0);
                            } else if (category.equals("702")) {
                                ModuleManager.changeMainMenuByChild(93, 1);
                            } else if ("106".equals(category)) {
                                AppJumpUtil.ipoType = 2;
                                ModuleManager.changeMainMenuByChild(80, 6);
                            } else if ("002".equals(category)) {
                                ModuleManager.changeMainMenuByChild(90, 0);
                            } else if ("103".equals(category) || "104".equals(category)) {
                                ModuleManager.changeMainMenuByChild(90, 1);
                            } else {
                                // Any other category is routed by resolveType: 0 dispatches the
                                // deeplink to a sub menu, 1 opens in-app news, 3 opens
                                // WebViewActivity, 2 opens a browser, and any other value does
                                // nothing.
                                String deeplink = selected.getDeeplink();
                                String weblink = selected.getWeblink();
                                int contentType = selected.resolveType();
                                if (contentType == 0) {
                                    AppJumpUtil.setSecondaryText(selected.getDisplayText());
                                    AppJumpUtil.dispatchSubMenu(deeplink);
                                } else {
                                    ArrayList items;
                                    if (contentType == 1) {
                                        // Finds the tapped article in newsList and falls back to
                                        // index 0 if it is absent; for example, a match at the
                                        // third of five entries gives index 2. The whole list is
                                        // passed so the reader can page through it.
                                        String targetId = PushNotificationHelper.getNewsId(weblink);
                                        items = new ArrayList();
                                        // The trailing 7 makes the centre fragment hide its
                                        // bookmark icon for this kind of article.
                                        int index = 0;
                                        if (newsList != null) {
                                            for (int i = 0; i < newsList.size(); i++) {
                                                HashMap item = (HashMap) newsList.get(i);
                                                if (item != null && item.get("newsid") != null && item.get("newsid").equals(targetId)) {
                                                    index = i;
                                                    break;
                                                }
                                            }
                                            items.addAll(newsList);
                                        } else {
                                            // Before any response has been parsed, newsList is
                                            // null, so a one-entry list is built from the tapped
                                            // item using the same keys as buildNewsList.
                                            HashMap newsItem = new HashMap();
                                            newsItem.put("hl", selected.getDisplayText());
                                            newsItem.put("newsid", targetId);
                                            newsItem.put("timestamp", selected.getNewsId());
                                            items.add(newsItem);
                                        }
                                        ((NotificationCenterFragment) AppJumpUtil.currentFragment).showNewsContent(items, index, false, 7);
                                    } else if (contentType == 3) {
                                        Intent intent = new Intent(AppJumpUtil.appContext, WebViewActivity.class);
                                        intent.setData(Uri.parse(weblink));
                                        // FLAG_ACTIVITY_NEW_TASK is needed because the
                                        // activity is started from the application context.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        AppJumpUtil.appContext.startActivity(intent);
                                    } else if (contentType == 2 && !TextUtils.isEmpty(weblink) && (weblink.startsWith("http:") || weblink.startsWith("https:"))) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
                                        startActivity(intent);
                                    }
                                }
                            }
                        } else {
                            HashMap newsItem = new HashMap();
                            newsItem.put("headline", selected.getDisplayText());
                            newsItem.put("newsdate", selected.getNewsId());
                            newsItem.put("refid", selected.getRefId());
                            newsItem.put("language", selected.getLang());
                            ArrayList items = new ArrayList();
                            items.add(newsItem);
                            // Category 205 opens with article type 9, and 105 opens with type 6.
                            int newsType = "205".equals(category) ? 9 : 6;
                            ((NotificationCenterFragment) AppJumpUtil.currentFragment).showNewsContent(items, 0, false, newsType);
                        }
                    }
                }

                @Override
                public void onSectionClick(AdapterView<?> adapterView, View view, int groupPosition, long id) {
                }
            });
            String language;
            // Simplified Chinese is checked first, then English; any other setting falls back to
            // Traditional Chinese.
            if (SettingHelper.checkLan(SettingHelper.SC)) {
                messageType = "msgSC";
                language = "sc";
            } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
                messageType = "msgEng";
                language = "en";
            } else {
                messageType = "msgTC";
                language = "tc";
            }
            queryParams = "?product=" + PushNotificationHelper.getFcmPrefix() + "&lang=" + language + "&isrestricted=" + AppJumpUtil.getCategory();
            // Message type IDs are joined with "|" in the messageTypeID parameter.
            queryParams = queryParams + "&messageTypeID=002|106|205|700|701|702|app_operation|topicnews|forex|deposit|promotion|" + "news";
        }
    }

    /**
     * Always leaves newsList non-null, and empty on null input. Only items whose resolveType is 1
     * are kept, in the order the map's keys are iterated; the click handler looks up indices in
     * this same order.
     */
    private void buildNewsList(Map grouped) {
        newsList = new ArrayList();
        if (grouped == null) return;
        Set groupKeys = grouped.keySet();

        for (String key : (Set<String>) groupKeys) {
            List items = (List) grouped.get(key);
            if (items == null) continue;

            for (Object obj : items) {
                NewsItem item = (NewsItem) obj;
                if (item == null || item.resolveType() != 1) continue;
                HashMap entry = new HashMap();
                entry.put("hl", item.getDisplayText());
                entry.put("newsid", PushNotificationHelper.getNewsId(item.getWeblink()));
                entry.put("timestamp", item.getNewsId());
                newsList.add(entry);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_notification_news, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        String baseUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_notification_news_url);
        // The current requestId goes into the listener; a response whose code no longer matches is
        // dropped.
        RequestCommand.send4StringData(new BaseResponseListener(requestId) {
            public void handleResponse(final String responseStr) {
                if (requestId == this.requestCode) {
                    // Parsing runs on a worker thread; the list and adapter updates are posted
                    // back to the main thread.
                    new Thread() {
                        public void run() {
                            super.run();
                            // The parser fills both the grouped map and the keys list; both are
                            // then handed to the adapter on the main thread.
                            final HashMap grouped = new HashMap();
                            final ArrayList keys = new ArrayList();

                            NewsJsonParser.parseGroupedResult(
                                    responseStr,
                                    messageType,
                                    keys,
                                    grouped
                            );

                            mHandler.post(new Runnable() {
                                public void run() {
                                    // newsList is rebuilt before the adapter gets the data, so a
                                    // tap on the new rows finds matching entries.
                                    buildNewsList(grouped);
                                    newsAdapter.setData(keys, grouped);
                                    setLoadingVisibility(false);
                                    // Setting the adapter again makes the list rebuild with the
                                    // new data set.
                                    listView.setAdapter(newsAdapter);
                                    newsAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }.start();
                }
            }

            @Override
            public void onResponse(Object s) {
                 // The untyped response is cast to String and passed to handleResponse.
                 handleResponse((String)s);
            }



        }, new AppJumpUtil.RefreshErrorListener(), baseUrl + queryParams, "");
    }

    /**
     * Logs a screen view each time this tab becomes visible in the pager.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("PushList_News");
        }
    }
}
