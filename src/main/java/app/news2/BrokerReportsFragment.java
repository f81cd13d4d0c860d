/*
 * Shows a paged list of broker research news and fills in stock names for the codes those rows
 * mention. sendRequest loads a first page only when loadPending is set, which happens when the
 * fragment becomes visible or a request fails. sendNewsRequest parses each page, merges it into
 * newsIdList, newsGroups and newsItems, and hands the adapter copies with ads added. Each page
 * also replaces the inherited codes list, seeds resultMap and asks for stock names. Quote batches
 * that later reach _refresh fill detailMap, and message 10000 makes _refreshUI pass detailMap to
 * the adapter.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.news.NewsJsonParser;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.text.AdRefreshCallback;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 類 描 述：新聞 新聞條目
 */
public class BrokerReportsFragment extends RefreshContentFragment {

    private PinnedHeaderListView listView;
    private BrokerNewsAdapter adapter;
    private String newsUrl;
    /**
     * Stock code to display name, filled by storeQuote and handed whole to the adapter on each
     * 10000 message.
     */
    private HashMap detailMap = new HashMap();
    /**
     * Set when any quote in the current _refresh call matched, and reset before posting, so each
     * call with matches posts exactly one message.
     */
    private boolean hasNewData;
    private View rootView;
    /**
     * Cursor from the last parsed response; onLoadMore sends it as newsdate_newsid_to so the
     * server continues after it.
     */
    private String newsDate = "";
    private String newsId = "";
    /**
     * Gate for sendRequest. It starts true so the first call loads, turns false after a load or
     * while hidden, and turns true again when the fragment is shown or after an error.
     */
    private boolean loadPending = true;
    /**
     * Pages received since the last reset; once ten have loaded, the load-more footer stays
     * hidden.
     */
    private int pageCount = 0;
    /**
     * Group id to its accumulated rows, with keys matching the ids in newsIdList, which keeps
     * first-seen order.
     */
    private Map newsGroups = new HashMap();
    private ArrayList newsItems = new ArrayList();
    private List newsIdList = new ArrayList();

    @Override
    public void _refresh(List dataList) {
        super._refresh(dataList);
        // Only QuoteBatch entries are read. A quote is stored when its code is non-empty, is in
        // the current codes list and already has a resultMap entry.
        for (Object data : dataList) {
            if (data instanceof QuoteBatch) {
                QuoteBatch batch = (QuoteBatch) data;
                if (batch.getSize() > 0) {
                    List quoteList = batch.getItems();
                    if (quoteList != null) {
                        for (Object quoteItem : quoteList) {
                            String code = ((QuoteItem) quoteItem).getCode();
                            Map map = ((QuoteItem) quoteItem).getFieldMap();
                            if (TextUtils.isEmpty(code) || !codes.contains(code))
                                continue;
                            PorDataStruct stock = (PorDataStruct) resultMap.get(code);
                            if (stock != null) {
                                storeQuote(code, map);
                                hasNewData = true;
                            }
                        }
                    }
                }
            }
        }
        // The UI update is posted through mHandler as message 10000, so _refreshUI applies
        // detailMap to the adapter.
        if (hasNewData) {
            hasNewData = false;
            mHandler.sendEmptyMessage(10000);
            setLoadingVisibility(false);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        int what = msg.what;
        switch (what) {
            case 10000:
                adapter.setCodeNames(detailMap);
                break;
            default:
                break;
        }
    }

    private void storeQuote(String code, Map map) {
        // Code "0" is skipped and gets no name entry.
        if ("0".equals(code))
            return;
        String codeName = "";
        // The name is picked from fields "2", "3" and "4" when any of them exists; otherwise the
        // code maps to an empty name.
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            codeName = AppJumpUtil.pickNewsLanguageText(map.get("2"), map.get("3"), map.get("4"));
        }
        try {
            // A code that contains a dot and is longer than three characters loses its first three
            // characters as the key, so "ab.123" is stored as "123". Other codes are stored as
            // they are.
            if (code.contains(".") && code.length() > 3){
                detailMap.put(code.substring(3), codeName);
            } else {
                detailMap.put(code, codeName);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initViews needs rootView set first, and createView wraps it
        // for the base class.
        rootView = inflater.inflate(LayoutRes.com_talrotia_news_common, null);
        initViews();
        return this.createView(rootView);
    }

    private void resetNewsState() {
        // Clears paging and merged rows so a fresh first page does not append to old data.
        pageCount = 0;
        newsIdList.clear();
        newsGroups.clear();
        newsItems.clear();
    }

    private void initViews() {
        // Base list URL with language SC or TC from the news language setting, the broker report
        // section and the user's category; load-more appends the cursor to it.
        newsUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_url) + "?lang=" +
                (SettingHelper.checkNewsLan(SettingHelper.SC) ? "SC" : "TC") + "&section=NEWSRESREPORT&packagecd=IQ&isrestricted=" + AppJumpUtil.getCategory();
        listView = (PinnedHeaderListView) rootView.findViewById(ViewIds.a_share_list);
        adapter = new BrokerNewsAdapter();
        listView.setLoadMoreFooter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, int id, long _id) {
                // A row id of -1 opens nothing.
                if (_id == -1)
                    return;
                // When chart mode is non-zero and appsFlyerEnabled is off, ad rows are not
                // clickable.
                if (LoginState.getChartMode() != 0 && !AppJumpUtil.appsFlyerEnabled && NewsHelper.isAdPosition(_id)) {
                    return;
                }
                if (AppJumpUtil.currentFragment != null) {

                    if (AppJumpUtil.currentFragment instanceof NewsMainFragment) {
                        // Detail opens only from NewsMainFragment and only once adapter.adItems
                        // exists; the row id is passed to showNewsDetail as an int together with
                        // the ad-mode flag.
                        if (adapter.adItems == null) {
                            return;
                        } else {
                            ((NewsMainFragment) AppJumpUtil.currentFragment).showNewsDetail(adapter.adItems, (int) _id, LoginState.getChartMode() != 0 && !AppJumpUtil.appsFlyerEnabled, "News_BrokerReportsContent", 5);
                        }

                    }
                }
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int i, long l) {

            }

        });

        listView.setLoadMoreFooter();
        listView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                // Uses the cursor of the last page; the date is URL-encoded and the id is appended
                // as it is.
                String URL = newsUrl + "&newsdate_newsid_to=" + NewsHelper.urlEncode(newsDate) + "_" + newsId;
                sendNewsRequest(URL);
                MainHelper.delayRequestFullAd("");
            }
        });

    }

    private void sendNewsRequest(String url) {
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(final String response) {

                try {
                    // Each response is parsed into fresh containers and merged only after parsing,
                    // so a parse exception leaves the merged rows unchanged.
                    List ids = new ArrayList();
                    Map groups = new HashMap();
                    ArrayList details = new ArrayList();
                    // codes is replaced on every page, so _refresh only accepts quotes for codes
                    // in the latest page, while resultMap keeps entries from earlier pages.
                    codes = new ArrayList<>();
                    HashMap map = NewsJsonParser.parseNewsRowsWithDate(response, ids, groups, details, codes);
                    // Cursor fields are updated only when present, so a response without them
                    // keeps the previous cursor.
                    if (map.containsKey("newsdate"))
                        newsDate = map.get("newsdate").toString();
                    if (map.containsKey("newsid"))
                        newsId = map.get("newsid").toString();

                    for (String str : codes) {
                        PorDataStruct struct = new PorDataStruct(str);
                        resultMap.put(str, struct);
                    }
                    requestStockNames();
                    for (int i = 0; i < ids.size(); i++) {

                        // A group id seen before gets this page's rows appended to its existing
                        // list, so a group split across two pages shows as one section.
                        if (!newsIdList.contains(ids.get(i))) {
                            newsIdList.add((String) ids.get(i));
                            newsGroups.put((String) ids.get(i), (ArrayList) groups.get(ids.get(i)));
                        } else {
                            ((ArrayList) newsGroups.get(ids.get(i))).addAll((Collection) groups.get(ids.get(i)));
                            newsGroups.put((String) ids.get(i), (ArrayList) newsGroups.get(ids.get(i)));
                        }

                    }
                    newsItems.addAll(details);
                    // Ad insertion works on a copied id list and map, so ids and keys it adds stay
                    // out of newsIdList and newsGroups.
                    List<String> newIds = new ArrayList<>(newsIdList);
                    Map tempMap = new HashMap(newsGroups);
                    if (!AppJumpUtil.appsFlyerEnabled)
                        NewsHelper.insertAdMapsIntoGroups(newIds, tempMap);
                    if (adapter != null) {
                        adapter.setData(newIds, tempMap, newsItems);
                        listView.setLoadingView(false);
                    }
                    pageCount++;
                    // The footer hides after the tenth page or when a page has fewer than 100
                    // rows. For example, a first page of 100 rows keeps it visible and a second
                    // page of 40 rows hides it.
                    if (pageCount > 9 || details.size() < 100) {
                        listView.setFooterVisibility(false);
                    } else {
                        listView.setFooterVisibility(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new NewsErrorListener(), url, "");
    }

    private void requestStockNames() {
        // Codes are joined with a trailing comma, so ["A","B"] gives "A,B,"; with no codes an
        // empty string is sent.
        StringBuilder builder = new StringBuilder();
        if (codes != null) {
            for (String code : codes) {
                builder.append(code);
                builder.append(",");
            }
        }
        final String joined = builder.toString();
        // The name request runs on the shared thread pool with a null callback.
        AppJumpUtil.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                RequestCommand.requestTimeCallback(null, AppJumpUtil.getResString(StringRes2.com_talrotia_stock_name), joined, "");
            }
        });

    }

    @Override
    public void sendRequest() {
        // Consumes the pending flag to reset paging, fetch the first page and load ads; otherwise
        // it only hides the loading indicator.
        if (loadPending) {
            resetNewsState();
            sendNewsRequest(newsUrl);
            NewsHelper.loadNewsAds(mHandler, adapter, "News");
            loadPending = false;
        } else {
            setLoadingVisibility(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser) {
            loadPending = true;
            AppJumpUtil.logScreen("News_BrokerReports");
        } else {
            loadPending = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class NewsErrorListener extends AppJumpUtil.RefreshErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            super.onErrorResponse(volleyError);
            // A failed request re-arms loadPending so the next sendRequest starts again from the
            // first page.
            loadPending = true;
        }
    }

}
