/*
 * A two-section stock watchlist screen that loads each section's codes from stored watchlist
 * history, fetches their quotes and shows them in a pinned-header list. onCreateView builds the
 * views and adapter through initViews. sendRequest then either fetches quotes for the stored order
 * or, when a sort column is set, asks the server to sort each section and fetches in that order.
 * Both paths rebuild the shared lists codes, firstSection, secondSection and sections. Messages
 * handled in _refreshUI store each section's response and time, and message 100003 pushes them to
 * the adapter.
 */
package com.talrotia.library.marketdata.watchlist;

import app.industry.EventQuoteHelper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.guide.GuideManager;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchlistFragment2 extends SortHeaderFragment {
    /**
     * reloadData copies these field codes, in this order, into fieldList each time it runs.
     */
    private String[] fieldCodes = new String[]{"1", "4", "3", "2", "34", "40", "36", "41", "42", "315", "37", "38", "55", "43", "9", "10", "11", "12", "18", "327", "422"};
    private View rootView;
    /**
     * Holds firstSection and secondSection as its two entries. The adapter is built with this same
     * list object, and reloadData and the delete listener refill it.
     */
    private List sections = new ArrayList();
    private LayoutInflater inflater;
    /**
     * Comma-joined codes of each section. An empty string means the section has no codes, and
     * loadSortedCodes then sends no sort request for it.
     */
    private String sortCodesA = "", sortCodesB = "";
    
    @Override
    protected void applySortField(String sortField, String sortOrder) {
        // Saved under the keys initViews reads on the next view creation, so the chosen sort
        // survives a rebuilt view. The adapter is updated last so its header matches the stored
        // state.
        WatchlistStore.getTitleSortPrefs().edit().putString("lastSortField_AS", sortField).apply();
        WatchlistStore.getTitleSortPrefs().edit().putString("lastSortOrder_AS", sortOrder).apply();
        super.applySortField(sortField, sortOrder);
        if (adapter != null) {
            adapter.setSortState(sortField, sortOrder);
        }
    }

    /**
     * Runs on a background thread; the shared code list is cleared on the UI thread, where the
     * callbacks and the adapter use it. Callbacks may fire in either order.
     */
    public void loadSortedCodes() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                mHandler.post(() -> codes.clear());
                // The count passed with the request is firstSection's size when the request is
                // made, before the callback refills the list.
                if (!TextUtils.isEmpty(sortCodesA)) {
                    SortCodesCallBack sortCallbackA = new SortCodesCallBack() {
                        @Override
                        public String getSortKey(String result) {
                            // The result is the server-sorted, comma-separated code list. Stored
                            // history codes missing from it are appended after it, so no code is
                            // lost or doubled. Example: result "B,A" with history [A,B,C] gives
                            // [B,A,C].
                            firstSection.clear();
                            firstSection.addAll(QuoteHelper.splitToList(result, ","));
                            List<String> newList = new ArrayList<>(WatchlistStore.getWatchListHistoryAShare());
                            newList.removeAll(firstSection);
                            firstSection.addAll(newList);
                            // Shanghai codes go to the front of the combined list and Shenzhen
                            // codes are appended, which keeps the two sections in the order
                            // buildResultMap and the adapter expect.
                            codes.addAll(0, firstSection);
                            // Each callback starts its own fetch over the whole shared codes list,
                            // so sorting both sections runs two fetches.
                            new CodesFetchThread(codes).start();
                            return null;
                        }

                        @Override
                        public void onSortComplete() {

                        }
                    };
                    String baseUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey);
                    RequestCommand.requestSortedCodes(sortCallbackA, baseUrl, "6", "13", sortField, sortOrder, 0, firstSection.size(), sortCodesA, "", true);

                }
                // The second section is handled like the first, but its sorted codes are appended
                // to the end of codes instead of inserted at the front.
                if (!TextUtils.isEmpty(sortCodesB)) {
                    SortCodesCallBack sortCallbackB = new SortCodesCallBack() {
                        @Override
                        public String getSortKey(String result) {
                            secondSection.clear();
                            secondSection.addAll(QuoteHelper.splitToList(result, ","));
                            List<String> newList = new ArrayList<>(WatchlistStore.getWatchListHistoryAShareSz());
                            newList.removeAll(secondSection);
                            secondSection.addAll(newList);
                            codes.addAll(secondSection);
                            new CodesFetchThread(codes).start();
                            return null;
                        }

                        @Override
                        public void onSortComplete() {

                        }
                    };
                    String baseUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
                    // The Shenzhen request uses the dl content key, matching secondRequestParam set in
                    // initViews.
                    RequestCommand.requestSortedCodes(sortCallbackB, baseUrl, "6", "13", sortField, sortOrder, 0, secondSection.size(), sortCodesB, "", true);

                }
                // With both strings empty no request is sent and no callback will run, so the
                // loading indicator is hidden here. Otherwise it stays visible until message
                // 100003 is handled.
                boolean isSynced = TextUtils.isEmpty(sortCodesA) && TextUtils.isEmpty(sortCodesB);
                if (isSynced) {
                    setLoadingVisibility(false);
                }
            }
        }.start();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case UIREADY:
                // For the "myOrder" field the stored WatchlistStore.sortOrder is used instead of
                // this fragment's sortOrder.
                applySortField(sortField,"myOrder".equals(sortField) ? WatchlistStore.sortOrder :  sortOrder);
                break;
            case 100001://Update Top data
                // A pull-to-refresh ends when either section's data arrives, whichever comes
                // first.
                if (isRefreshing) {
                    compeleteRefresh();
                }
                firstResponse = (String[]) msg.obj;
                // Index 0 of sectionTimes holds the Shanghai time and index 1 the Shenzhen time,
                // matching the order of sectionTitles.
                sectionTimes[0] = QuoteHelper.pickMarketCode(firstResponse, "SH");
                break;
            case 100003:
                // Only this message hands the stored section times and sections to the adapter.
                // 100001 and 100002 just record data.
                setLoadingVisibility(false);
                refreshAdapter();
                break;
            case 100002://Update Bottom data
                if (isRefreshing) {
                    compeleteRefresh();
                }
                secondResponse = (String[]) msg.obj;
                sectionTimes[1] = QuoteHelper.pickMarketCode(secondResponse, "SZ");
                break;
        }
    }

    @Override
    public void onStructUpdated(String code, PorDataStruct structure, Map resultMap) {
        // Quote fields for each updated code are filled by EventQuoteHelper into the shared result
        // map.
        EventQuoteHelper.fillAShareQuote(code, structure, resultMap);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and inflater must be set before initViews runs, because it reads both.
        rootView = inflater.inflate(LayoutRes.com_talrotia_watchlist_bmp, null);
        this.inflater = inflater;
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codes.clear();
        sections.clear();
        firstSection.clear();
        secondSection.clear();
        resultMap.clear();
        // swipe is set to null, so a later onCreateView must run initViews again before the
        // refresh layout is used.
        swipe.setOnRefreshListener(null);
        swipe = null;
        clearColumnClicks(rootView);
        // The current sort is kept in WatchlistStore and serves as the default when no saved
        // preference exists.
        WatchlistStore.sortKeyAShare = sortField;
        WatchlistStore.sortOrderAShare = sortOrder;
    }

    private void initViews() {
        if (rootView != null) {
            firstSectionSize = 20;
            secondSectionSize = 30;
            firstRequestParam = RequestCommand.contentKey;
            secondRequestParam = RequestCommand.contentDlKey;
            firstRequestSuffix = RequestCommand.groupIdParam + "=rt&type=csistock";
            secondRequestSuffix = RequestCommand.groupIdParam + "=dl&type=szstock";
            // reloadData runs before the adapter is built, so sections already holds both filled
            // lists when it is passed in.
            reloadData();
            //init header view
            View headerView = inflater.inflate(LayoutRes.com_talrotia_watchlist_listview_field_name_copy, null);
            applyTextSizes(headerView);
            // Preferences saved by applySortField take priority. The values stored on destroy are
            // only the fallback.
            String field = WatchlistStore.getTitleSortPrefs().getString("lastSortField_AS", WatchlistStore.sortKeyAShare);
            String sort = WatchlistStore.getTitleSortPrefs().getString("lastSortOrder_AS", WatchlistStore.sortOrderAShare);
            initSortHeader(headerView, field, sort);
            sectionTitles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_sh_rt),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_sz_dl)};
            swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    // With no codes there is nothing to fetch, so the refresh spinner is stopped
                    // at once.
                    if (codes.size() == 0) {
                        compeleteRefresh();
                    } else {
                        performRequest();
                        MainHelper.delayRequestFullAd("");
                        if (WatchlistFragment4.instance!=null)
                        WatchlistFragment4.instance.trackPortfolioView();
                    }
                }
            });
            recyclerView = (PinnedHeaderRecyclerView) rootView.findViewById(ViewIds.recycler_view);
            adapter = new WatchlistAdapter(WatchlistFragment2.this, sections,
                    resultMap, bitmaps, inflater, WatchlistStore.watchlistMode);
            WatchlistStore.fillSet(sections, WatchlistStore.aShareCodes);
            adapter.setSelectedCodes(WatchlistStore.aShareCodes);
            adapter.setMarket(1);
            adapter.setSectionLabels(sectionTitles);
            adapter.setSortListener(new WatchlistAdapter.SortChangeListener() {
                @Override
                public void onSortChanged(String sortField, String sortOrder) {
                    // A header sort change collapses the sections, records the new sort and
                    // requests again, which leads to the sorted path in sendRequest.
                    collapseSections();
                    applySortField(sortField, sortOrder);
                    performRequest();
                }
            }, columnFields, columnOrders);
            adapter.attachRecyclerView(getContext(), recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.setSelectionListener(new WatchlistStore.PortfolioDeleteListener() {
                @Override
                public void delete(String code) {
                    MainHelper.delayRequestFullAd("");
                    // List.remove removes the first match. The code is taken from the first
                    // section if present there, else from the second.
                    codes.remove(code);
                    if (firstSection.contains(code)) {
                        firstSection.remove(code);
                    } else if ((secondSection.contains(code))) {
                        secondSection.remove(code);
                    }
                    // Only stock types 1 and 2 persist an updated history. For any other type only
                    // the in-memory lists change.
                    int stockType = AppJumpUtil.getStockType(code);
                    if (stockType == 1) {
                        //A share portfolio
                        WatchlistStore.setWatchListHistory(firstSection, 1);
                    } else if (stockType == 2) {
                        WatchlistStore.setWatchListHistory(secondSection, 2);
                    }
                    sections.clear();
                    sections.add(firstSection);
                    sections.add(secondSection);
                    // The join strings are rebuilt so the next sorted load sends only the
                    // remaining codes.
                    sortCodesA = QuoteHelper.joinWithComma(firstSection);
                    sortCodesB = QuoteHelper.joinWithComma(secondSection);
                    adapter.setItems(sections);
                }
            });
            applySectionMode(WatchlistStore.watchlistMode);
        }
    }

    /**
     * Appends without clearing, so callers must clear the lists first. codes always holds the
     * first section followed by the second. Example: histories [a,b] and [c] give codes [a,b,c],
     * or [b,a,c] when sortOrder is "A".
     */
    private void buildCodeList() {
        firstSection.addAll(WatchlistStore.getWatchListHistoryAShare());
        secondSection.addAll(WatchlistStore.getWatchListHistoryAShareSz());
        if ("A".equals(WatchlistStore.sortOrder)) {
            Collections.reverse(firstSection);
            Collections.reverse(secondSection);
        }
        codes.addAll(firstSection);
        codes.addAll(secondSection);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The screen logged depends on the list mode. Modes other than 0, 1 and 2 log nothing.
            GuideManager.showGuideById(3);
            switch (WatchlistStore.watchlistMode) {
                case 2:
                    AppJumpUtil.logScreen("Portfolio_AWatchlist_chart");
                    break;
                case 0:
                    AppJumpUtil.logScreen("Portfolio_AWatchlist_grid");
                    break;
                case 1:
                    AppJumpUtil.logScreen("Portfolio_AWatchlist_list");
                    break;
            }
        }
    }

    @Override
    public void sendRequest() {
        // Mode 2 uses the expanded quote URL. Every other mode uses the unexpanded one.
        if (WatchlistStore.watchlistMode == 2) {
            url = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_ashare_url, RequestCommand.undefinedValue);
        } else {
            url = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_ashare_stock_unexpand_url, RequestCommand.undefinedValue);
        }
        // The code list is rebuilt from history only when it is empty. A null list skips this
        // step, and reloadData below would then fail on it.
        if (codes != null && codes.size() == 0) {
            buildCodeList();
        }
        // A negative sortColumn means no column sort is active, so quotes are fetched directly in
        // stored history order.
        if (sortColumn < 0) {
            reloadData();
            new CodesFetchThread(codes).start();
        } else {
            if (WatchlistStore.isSyncing) {
                // During a sync the cached quotes are copied out before reloadData and put back
                // after it, so rows keep their values while the codes reload. reloadData itself
                // does not clear resultMap.
                HashMap tmp = new HashMap<>(resultMap);
                reloadData();
                resultMap.putAll(tmp);
            }
            loadSortedCodes();
        }
    }

    @Override
    public void reloadData() {
        firstSection.clear();
        secondSection.clear();
        codes.clear();
        fieldList.clear();
        sections.clear();
        buildCodeList();
        sections.add(firstSection);
        sections.add(secondSection);
        Collections.addAll(fieldList, fieldCodes);
        sortCodesA = QuoteHelper.joinWithComma(firstSection);
        sortCodesB = QuoteHelper.joinWithComma(secondSection);
        // The first section's size marks where the second section starts within the combined codes
        // list.
        buildResultMap(codes, firstSection.size());
        // Clearing the flag means a later sendRequest will not repeat the quote-preserving reload
        // until a sync sets it again.
        WatchlistStore.isSyncing = false;
    }

    @Override
    protected void refreshAdapter() {
        // adapter is null until initViews has run, so messages that arrive earlier are ignored
        // here.
        if (adapter != null) {
            adapter.setSectionTimes(sectionTimes);
            adapter.setItems(sections);
        }
    }


}
