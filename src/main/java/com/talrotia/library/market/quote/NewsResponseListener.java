/*
 * Turns one news response into the fragment's shared codeList, newsByCode and dateInfoList, then
 * hands them to the adapter and posts message 2. A fresh load clears the lists first, while a
 * load-more merges new rows into codes already present. Dates, news id, page index and the
 * has-more flag are written back through static accessors on QuoteRelatedNewsFragment.
 */
package com.talrotia.library.market.quote;

import app.news2.BaseResponseListener;
import app.news.NewsJsonParser;
import com.talrotia.library.android.util.QuoteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the news API response on the main thread, where Volley delivers it and the adapter reads
 * the lists it fills; checks requestId (stale responses ignored)
 * and fills or appends the list depending on whether this is a "load more" call.
 */
class NewsResponseListener extends BaseResponseListener {

    /**
     * The fragment whose lists and paging state this listener writes.
     */
    final QuoteRelatedNewsFragment settings;
    /**
     * True when this response continues an earlier page rather than replacing it.
     */
    final boolean loadMore;

    NewsResponseListener(QuoteRelatedNewsFragment settings, String requestId, boolean loadMore) {
        super(requestId);
        this.settings = settings;
        this.loadMore = loadMore;
    }

    public void handleResponse(final String content) {
        // run() is called directly, so the body executes on the calling thread before
        // handleResponse returns.
        new Thread() {
            @Override
            public void run() {
                try {
                    // requestTag comes from the constructor's requestId; this return still runs
                    // the finally block, which rebinds the unchanged lists and posts message 2.
                    if (!QuoteRelatedNewsFragment.getRequestId(settings).equals(requestTag)) return;

                    List<String> parsedCodeList = new ArrayList<>();
                    Map<String, ArrayList<HashMap<String, String>>> parsedNewsByCode = new HashMap<>();
                    ArrayList<HashMap<String, String>> dateInfoList = new ArrayList<>();
                    // The parser fills the three lists passed in and returns the response's
                    // top-level fields.
                    HashMap<String, String> responseMap = NewsJsonParser.parseNewsRowsGrouped(content, parsedCodeList, parsedNewsByCode, dateInfoList);

                    if (dateInfoList.size() > 0) {
                        // The first date row is taken as the latest news date.
                        HashMap<String, String> latest = dateInfoList.get(0);
                        QuoteRelatedNewsFragment.setLatestNewsDate(settings, QuoteHelper.getMapValue(latest, "newsdate2"));
                    }
                    if (responseMap.containsKey("newsdate2")) {
                        QuoteRelatedNewsFragment.setNewsDate(settings, QuoteHelper.getMapValue(responseMap, "newsdate2"));
                    }
                    if (responseMap.containsKey("newsid")) {
                        QuoteRelatedNewsFragment.setNewsId(settings, QuoteHelper.getMapValue(responseMap, "newsid"));
                    }

                    if (!loadMore) {
                        if (settings.codeList != null)
                            settings.codeList.clear();
                        if (settings.newsByCode != null)
                            settings.newsByCode.clear();
                        if (settings.dateInfoList != null)
                            settings.dateInfoList.clear();
                    }
                    // A code not seen yet is appended with its rows; a known code gets the new
                    // rows added to its existing list, so 3 old rows plus 2 new give 5.
                    for (int i = 0 ; i < parsedCodeList.size(); i++) {
                        if (!settings.codeList.contains(parsedCodeList.get(i))) {
                            settings.codeList.add(parsedCodeList.get(i));
                            settings.newsByCode.put(parsedCodeList.get(i), parsedNewsByCode.get(parsedCodeList.get(i)));
                        } else {
                            ((ArrayList) settings.newsByCode.get(parsedCodeList.get(i))).addAll(parsedNewsByCode.get(parsedCodeList.get(i)));
                            settings.newsByCode.put(parsedCodeList.get(i), settings.newsByCode.get(parsedCodeList.get(i)));
                        }
                    }
                    // Date rows are always appended; on a fresh load the list was just cleared.
                    settings.dateInfoList.addAll(dateInfoList);
                    QuoteRelatedNewsFragment.setPageIndex(settings,QuoteRelatedNewsFragment.getPageIndex(settings) + 1);
                    // The page index goes up by one per response; the footer stays only while the
                    // new index is 9 or less and this batch held at least 100 date rows, so a 10th
                    // page or a 99-row batch ends paging.
                    if (QuoteRelatedNewsFragment.getPageIndex(settings) <= 9 && dateInfoList.size() >= 100) {
                        QuoteRelatedNewsFragment.getAdapter(settings).setHasFooter(true);
                        QuoteRelatedNewsFragment.setHasMore(settings, true);
                    } else {
                        QuoteRelatedNewsFragment.getAdapter(settings).setHasFooter(false);
                        QuoteRelatedNewsFragment.setHasMore(settings, false);
                    }
                } catch (Exception e) {
                    // A failed fresh load leaves the lists empty; a failed load-more keeps what
                    // was already shown.
                    if (!loadMore) {
                        if (settings.codeList != null)
                            settings.codeList.clear();
                        if (settings.newsByCode != null)
                            settings.newsByCode.clear();
                        if (settings.dateInfoList != null)
                            settings.dateInfoList.clear();
                    }
                    e.printStackTrace();
                } finally {
                    // Runs on success, failure and a stale return alike, so the adapter is always
                    // rebound and message 2 always sent.
                    QuoteRelatedNewsFragment.getAdapter(settings).setData(settings.codeList, settings.newsByCode, settings.dateInfoList);
                    settings.mHandler.sendEmptyMessage(2);
                }
            }
        }.run();
    }

    @Override
    public void onResponse(Object o) {
        handleResponse((String) o);
    }
}
