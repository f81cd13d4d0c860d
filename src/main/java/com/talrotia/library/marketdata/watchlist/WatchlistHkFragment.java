/*
 * Shows the Hong Kong recent-search stock codes from WatchlistStore in a pinned-header recycler
 * view and keeps their quotes up to date. reloadData fills the inherited code lists, first page
 * and field list, and the adapter reads sectionList and resultMap from them. sendRequest fetches
 * quotes for visible codes on a thread pool, and removeRequest resends the pending code lists and
 * clears the tracking lists. _refreshUI hands sectionList to the adapter when message 100003
 * arrives. The delete listener removes a code and rebuilds the first and second pages.
 */
package com.talrotia.library.marketdata.watchlist;

import app.market.StockDataFiller;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.guide.GuideManager;

import app.res.StringRes2;
import com.talrotia.android.iq.R;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * watchlist stock fragment for hongkong stock
 */
public class WatchlistHkFragment extends BaseWatchlistFragment2 {
    /**
     * Quote field ids copied into fieldList on each reloadData and sent with every quote request.
     */
    private String[] fieldIds = new String[]{
            "1", "4", "3", "2", "34", "40", "36", "41", "42", "37", "38", "9", "10", "11", "12", "223",
            "286", "422", "49", "217", "546"
    };
    private View rootView;
    private LayoutInflater inflater;
    private List sectionList = new ArrayList();

    private void initViews() {
        if (rootView == null) {
            return;
        }
        // Must be set before reloadData, which uses smallPageSize to cut the first page.
        int small_page_size = 50;
        smallPageSize = small_page_size;
        listReady[0] = true;
        listReady[1] = true;
        stockFields = new String[]{AppJumpUtil.appResources.getString(StringRes2.com_talrotia_hk_ss), AppJumpUtil.appResources.getString(StringRes2.com_talrotia_hk_ss)};
        setHeaderTextSize(inflater.inflate(R.layout.com_talrotia_watchlist_listview_field_name_copy, null));
        reloadData();
        recyclerView = (PinnedHeaderRecyclerView) rootView.findViewById(R.id.recycler_view);
        // The adapter shares sectionList and resultMap by reference, so later edits to them show
        // up after setItems.
        headerAdapter = new WatchlistAdapter(this, sectionList, resultMap, bitmapCache, inflater, WatchlistStore.watchlistMode);
        headerAdapter.setShowBoc(false);
        headerAdapter.setShowAi(false);
        headerAdapter.setSectionLabels(stockFields);
        headerAdapter.attachRecyclerView(getContext(), recyclerView);
        recyclerView.setAdapter(headerAdapter);
        headerAdapter.setSelectionListener(new WatchlistStore.PortfolioDeleteListener() {
            @Override
            public void delete(String code) {
                // Example with 120 codes and a page size of 50: after removing one, firstCodes
                // holds indexes 0 to 49 and secondCodes holds the other 69.
                codes.remove(code);
                firstCodes.clear();
                secondCodes.clear();
                int size = codes.size();
                if (size <= smallPageSize) {
                    firstCodes.addAll(codes);
                } else {
                    firstCodes.addAll(codes.subList(0, smallPageSize));
                    secondCodes.addAll(codes.subList(smallPageSize, size));
                }
                // Expects resultMap to hold a PorDataStruct for every first-page code; a missing
                // entry makes the cast call throw a NullPointerException.
                for (int i = 0; i < firstCodes.size(); i++) {
                    ((PorDataStruct) resultMap.get(firstCodes.get(i))).setSection(0);
                }
                // Saves the shortened list so a later reloadData does not bring the deleted code
                // back.
                WatchlistStore.setSearchHistory(codes, 0);
                RequestCommand.sendQuoteCodes(code, fieldList);
                // Drops the code from at most one pending list, so removeRequest will not send it
                // again.
                if (pendingFirstCodes.contains(code)) {
                    pendingFirstCodes.remove(code);
                } else if (pendingSecondCodes.contains(code)) {
                    pendingSecondCodes.remove(code);
                }
                // Replaces the single all-codes section from reloadData with the two page
                // sections.
                getSections(WatchlistHkFragment.this).clear();
                getSections(WatchlistHkFragment.this).add(firstCodes);
                getSections(WatchlistHkFragment.this).add(secondCodes);
                headerAdapter.setItems(getSections(WatchlistHkFragment.this));
            }
        });
        initPullToRefresh(rootView);
        recyclerView.setOnScrollListener(recyclerScrollListener);
        setHeaderMode(WatchlistStore.watchlistMode);
    }

    /**
     * Static accessor used by the anonymous delete listener to reach sectionList.
     */
    static List getSections(WatchlistHkFragment frag) {
        return frag.sectionList;
    }

    @Override
    public void reloadData() {
        // Clears the shared lists before refilling them so repeated reloads do not add duplicates;
        // secondCodes is left as it is.
        codes.clear();
        sectionList.clear();
        firstCodes.clear();
        fieldList.clear();
        codes.addAll(WatchlistStore.getSearchHistoryHk());
        int size = codes.size();
        if (size <= smallPageSize) {
            firstCodes.addAll(codes);
        } else {
            firstCodes.addAll(codes.subList(0, smallPageSize));
        }
        // sectionList holds the whole code list as one section, not firstCodes.
        sectionList.add(codes);
        fieldList.addAll(Arrays.asList(fieldIds));
        urlTemplate = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_hk_url);
        initResultMaps(codes, smallPageSize);
        // Clearing the flag stops sendRequest from reloading again on later calls.
        WatchlistStore.isFirstLoad = false;
    }

    @Override
    protected void onDataReady() {
        if (headerAdapter != null) {
            headerAdapter.setItems(sectionList);
        }
    }

    @Override
    public void updateStruct(String code, PorDataStruct struct, Map res) {
        StockDataFiller.fillQuoteData(code, struct, res);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100003:
                // Ends the pull-to-refresh spinner only when a refresh is running and the swipe
                // view still exists, since onDestroyView sets it to null.
                if (isRefreshing && swipe != null) {
                    compeleteRefresh();
                }
                onDataReady();
                setLoadingVisibility(false);
                WatchlistRevampFM.instance.updateAiBarVisibility();
                break;
            case UIREADY:
                // The shared refresh control is hidden unless the update type is HAND.
                if (SettingHelper.updateType != SettingHelper.HAND) {
                    WatchlistRevampFM.instance.refresh.setVisibility(View.GONE);
                }
                if (headerAdapter != null) {
                    headerAdapter.setShowAi(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GuideManager.dismissCurrentGuide(mHandler);
        // The inflater field is saved before initViews because initViews inflates the header with
        // it; initViews does nothing if rootView is null.
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_bmp, null);
        this.inflater = inflater;
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the shared lists, maps and caches and drops swipe so a new view starts from an
        // empty state.
        codes.clear();
        sectionList.clear();
        resultMap.clear();
        bitmapCache.clear();
        swipe = null;
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Each non-empty pending list goes to sendQuoteLists once before all tracking lists are
        // cleared.
        if (pendingFirstCodes.size() > 0) {
            RequestCommand.sendQuoteLists(pendingFirstCodes, fieldList);
        }
        if (pendingSecondCodes.size() > 0) {
            RequestCommand.sendQuoteLists(pendingSecondCodes, fieldList);
        }
        previousFirstCodes.clear();
        previousSecondCodes.clear();
        pendingFirstCodes.clear();
        pendingSecondCodes.clear();
        visibleCodes.clear();
    }

    @Override
    public void sendRequest() {
        if (WatchlistStore.isFirstLoad) {
            // reloadData rebuilds the result maps, so the earlier entries are copied first and put
            // back afterwards to keep quotes already loaded.
            Map<String, PorDataStruct> temp = new HashMap(resultMap);
            reloadData();
            resultMap.putAll(temp);
        }
        if (codes != null && codes.size() == 0) {
            codes.addAll(WatchlistStore.getSearchHistoryHk());
        }
        // Posting defers filterVisibleCodes to the handler's queue; the FetchRunnable then runs on
        // AppJumpUtil.threadPool.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AppJumpUtil.threadPool.execute(new FetchRunnable(filterVisibleCodes(recyclerView, codes)));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs one screen name per mode 0, 1 or 2; any other mode logs nothing.
            switch (WatchlistStore.watchlistMode) {
                case 0:
                    AppJumpUtil.logScreen("Portfolio_HKRecentSearch_grid");
                    break;
                case 1:
                    AppJumpUtil.logScreen("Portfolio_HKRecentSearch_list");
                    break;
                case 2:
                    AppJumpUtil.logScreen("Portfolio_HKRecentSearch_chart");
                    break;
            }
        }
    }
}
