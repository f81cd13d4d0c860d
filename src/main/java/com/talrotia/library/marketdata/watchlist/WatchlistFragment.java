/*
 * Shows the A-share search-history watchlist in two sections whose order and titles depend on
 * LoginState. onCreateView runs initMarketFlags to set listReady and currentMode, then initViews.
 * initViews picks titles and quote keys, calls reloadData to fill firstCodes, secondCodes, codes
 * and sections, and wires the adapter, deletion and pull-to-refresh. sendRequest collects the
 * visible codes on mHandler and fetches them on AppJumpUtil.threadPool. Responses return to
 * _refreshUI as Messages 100001, 100002 and 100003, the last pushing codeCache and sections into
 * the adapter through onDataReady. removeRequest sends each ready section's pending codes and then
 * clears the tracking lists.
 */
package com.talrotia.library.marketdata.watchlist;

import app.industry.EventQuoteHelper;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class WatchlistFragment extends BaseWatchlistFragment2 {
    private final String firstMode = "1";
    private final String secondMode = "2";
    /**
     * Stays firstMode unless LoginState reports isTradeTwo without isGroupTwo, in which case
     * initMarketFlags sets secondMode and Shenzhen codes come first.
     */
    private String currentMode = "1";
    private String[] fieldCodes = {"1", "4", "3", "2", "34", "40", "36", "41", "42", "37", "38", "9", "10", "11", "12", "327", "315", "286", "422"};
    private View rootView;
    private LayoutInflater inflater;
    private List sections = new ArrayList();

    private void initMarketFlags() {
        // There are three cases. With isGroupTwo, section 0 is ready, the mode is first, and
        // section 1 is also ready if isTradeTwo holds. With only isTradeTwo, section 0 is ready,
        // section 1 is not, and the mode is second. With neither, the mode is first and listReady
        // is left unchanged.
        if (LoginState.isGroupTwo()) {
            listReady[0] = true;
            currentMode = firstMode;
            if (LoginState.isTradeTwo()) {
                listReady[1] = true;
            }
        } else if (LoginState.isTradeTwo()) {
            listReady[0] = true;
            listReady[1] = false;
            currentMode = secondMode;
        } else {
            currentMode = firstMode;
        }
    }

    private void addCodesToLists() {
        // This is the same condition that makes initMarketFlags choose secondMode, so in that mode
        // firstCodes holds Shenzhen history and secondCodes Shanghai; codes always lists first
        // then second.
        if (LoginState.isTradeTwo() && !LoginState.isGroupTwo()) {
            firstCodes.addAll(WatchlistStore.getSearchHistoryAShareSz());
            secondCodes.addAll(WatchlistStore.getSearchHistoryAShare());
        } else {
            firstCodes.addAll(WatchlistStore.getSearchHistoryAShare());
            secondCodes.addAll(WatchlistStore.getSearchHistoryAShareSz());
        }
        codes.addAll(firstCodes);
        codes.addAll(secondCodes);
    }

    private void initViews() {
        if (rootView != null) {
            // Configure A-share watchlist parameters
            sectionTitles = new String[2];
            smallPageSize = 20;
            largePageSize = 20;

            // Determine section labels based on market config
            if (currentMode.equals(firstMode)) {
                if (listReady[0]) {
                    sectionTitles[0] = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_sh_ss);
                } else {
                    sectionTitles[0] = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_sh_rt);
                }
                if (listReady[1]) {
                    sectionTitles[1] = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_sz_ss);
                } else {
                    sectionTitles[1] = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_sz_dl);
                }
                quoteUrlFirst = RequestCommand.contentKey;
                quoteUrlSecond = RequestCommand.contentDlKey;
            } else {
                sectionTitles[0] = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_sz_ss);
                sectionTitles[1] = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_sh_rt);
                quoteUrlFirst = RequestCommand.contentDlKey;
                quoteUrlSecond = RequestCommand.contentKey;
            }

            View truncatedHeaderView = inflater.inflate(LayoutRes.com_talrotia_watchlist_listview_field_name_copy, null);
            setHeaderTextSize(truncatedHeaderView);
            // reloadData must fill sections and resultMap before the adapter below is created from
            // them.
            reloadData();

            recyclerView = rootView.findViewById(ViewIds.recycler_view);
            headerAdapter = new WatchlistAdapter(WatchlistFragment.this, sections, resultMap, bitmapCache, inflater, WatchlistStore.watchlistMode);
            headerAdapter.setShowBoc(false);
            headerAdapter.setShowAi(false);
            headerAdapter.setMarket(1);
            headerAdapter.setSectionLabels(sectionTitles);
            headerAdapter.attachRecyclerView(getContext(), recyclerView);
            recyclerView.setAdapter(headerAdapter);
            headerAdapter.setSelectionListener(new WatchlistStore.PortfolioDeleteListener() {
                @Override
                public void delete(String code) {
                    codes.remove(code);
                    if (firstCodes.contains(code)) {
                        firstCodes.remove(code);
                    } else if (secondCodes.contains(code)) {
                        secondCodes.remove(code);
                    }

                    int stockType = AppJumpUtil.getStockType(code);

                    // Because the section order can be swapped, the list to save depends on both
                    // stock type and login state. Type 1 is saved from secondCodes in second mode
                    // and from firstCodes otherwise, and type 2 the other way round.
                    if (stockType == 1) {
                        if (LoginState.isTradeTwo() && !LoginState.isGroupTwo()) {
                            WatchlistStore.setSearchHistory(secondCodes, 1);
                        } else {
                            WatchlistStore.setSearchHistory(firstCodes, 1);
                        }
                    } else if (stockType == 2) {
                        if (LoginState.isTradeTwo() && !LoginState.isGroupTwo()) {
                            WatchlistStore.setSearchHistory(firstCodes, 2);
                        } else {
                            WatchlistStore.setSearchHistory(secondCodes, 2);
                        }
                    }
                    // For a code whose market LoginState flags, RequestCommand.sendQuoteCodes is
                    // called with it and it is dropped from the pending lists, so removeRequest
                    // does not send it later.
                    boolean hasRealtime = (stockType == 1 && LoginState.isGroupTwo())
                            || (stockType == 2 && LoginState.isTradeTwo());
                    if (hasRealtime) {
                        RequestCommand.sendQuoteCodes(code, fieldList);
                        if (pendingFirstCodes.contains(code)) {
                            pendingFirstCodes.remove(code);
                        } else if (pendingSecondCodes.contains(code)) {
                            pendingSecondCodes.remove(code);
                        }
                    }

                    // Rebuilt in place because the adapter was created with this same list.
                    getSections(WatchlistFragment.this).clear();
                    getSections(WatchlistFragment.this).add(firstCodes);
                    getSections(WatchlistFragment.this).add(secondCodes);
                    headerAdapter.setItems(getSections(WatchlistFragment.this));
                }
            });

            // initPullToRefresh prepares swipe, which the check below reads.
            initPullToRefresh(rootView);

            // The refresh listener is attached only when the layout is pullable or there is stored
            // history in a market that LoginState does not flag; otherwise no listener is set.
            if (swipe.getPullable()
                    || (!LoginState.isGroupTwo() && WatchlistStore.getSearchHistoryAShare().size() != 0)
                    || (!LoginState.isTradeTwo() && WatchlistStore.getSearchHistoryAShareSz().size() != 0)) {
                swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        isRefreshing = true;
                        performRequest();
                    }
                });
            }

            recyclerView.setOnScrollListener(recyclerScrollListener);
            setHeaderMode(WatchlistStore.watchlistMode);
        }
    }

    static List getSections(WatchlistFragment fragment) {
        return fragment.sections;
    }

    @Override
    public void reloadData() {
        firstCodes.clear();
        secondCodes.clear();
        codes.clear();
        // resultMap is emptied here, which is why sendRequest copies it before this call on a
        // first load and restores it afterwards.
        if (resultMap != null) resultMap.clear();
        fieldList.clear();
        sections.clear();
        addCodesToLists();
        sections.add(firstCodes);
        sections.add(secondCodes);
        fieldList.addAll(Arrays.asList(fieldCodes));
        urlTemplate = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_ashare_url, RequestCommand.undefinedValue);
        // initResultMaps receives all codes and firstCodes.size(), for example 4 codes and 1 when
        // one code is in the first section and three in the second. Clearing isFirstLoad then
        // keeps sendRequest from reloading again.
        initResultMaps(codes, firstCodes.size());
        WatchlistStore.isFirstLoad = false;
    }

    @Override
    protected void onDataReady() {
        // Skipped while the adapter has not been built yet.
        if (headerAdapter != null) {
            headerAdapter.setSectionTimes(codeCache);
            headerAdapter.setItems(sections);
        }
    }

    @Override
    public void updateStruct(String code, PorDataStruct struct, Map dataMap) {
        EventQuoteHelper.fillAShareQuote(code, struct, dataMap);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100001:
                if (isRefreshing) {
                    compeleteRefresh();
                }
                fieldValues = (String[]) msg.obj;
                codeCache[0] = QuoteHelper.pickMarketCode(fieldValues, "SH");
                break;
            case 100002:
                if (isRefreshing) {
                    compeleteRefresh();
                }
                dataTypes = (String[]) msg.obj;
                // Section 1's market code is picked as SZ in first mode and SH in second mode,
                // while section 0 above always uses SH.
                codeCache[1] = QuoteHelper.pickMarketCode(dataTypes, currentMode.equals(firstMode) ? "SZ" : "SH");
                break;
            case UIREADY:
                if (headerAdapter != null) {
                    headerAdapter.setShowAi(false);
                }
                break;
            case 100003:
                // swipe is checked before the spinner is stopped; onDataReady then updates the
                // adapter before the loading view is hidden.
                if (isRefreshing && swipe != null) {
                    compeleteRefresh();
                }
                onDataReady();
                setLoadingVisibility(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_watchlist_bmp, null);
        this.inflater = inflater;
        initMarketFlags();
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codes.clear();
        sections.clear();
        firstCodes.clear();
        secondCodes.clear();
        resultMap.clear();
        bitmapCache.clear();
        // When LoginState flags neither market and SettingHelper.updateType is non-zero, the
        // refresh view of WatchlistRevampFM.instance is hidden.
        if (!LoginState.isGroupTwo() && !LoginState.isTradeTwo() && SettingHelper.updateType != 0) {
            WatchlistRevampFM.instance.refresh.setVisibility(View.GONE);
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Each pending list is sent with fieldList only if its section is ready; all tracking
        // lists are then cleared, whether they were sent or not.
        if (pendingFirstCodes.size() > 0 && listReady[0]) {
            RequestCommand.sendQuoteLists(pendingFirstCodes, fieldList);
        }
        if (pendingSecondCodes.size() > 0 && listReady[1]) {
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
        // On a first load the quotes are copied around reloadData, so fetched values survive its
        // clearing of resultMap.
        if (WatchlistStore.isFirstLoad) {
            HashMap<String, Object> responseData = new HashMap<>(resultMap);
            reloadData();
            resultMap.putAll(responseData);
        }
        // An empty codes list is refilled from stored history, which also appends to firstCodes
        // and secondCodes.
        if (codes != null && codes.size() == 0) {
            addCodesToLists();
        }
        // Collect the visible codes on the handler, then fetch them on the thread pool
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
            // The logged screen name follows watchlistMode 0, 1 or 2; any other mode logs nothing.
            switch (WatchlistStore.watchlistMode) {
                case 0:
                    AppJumpUtil.logScreen("Portfolio_ARecentSearch_grid");
                    break;
                case 1:
                    AppJumpUtil.logScreen("Portfolio_ARecentSearch_list");
                    break;
                case 2:
                    AppJumpUtil.logScreen("Portfolio_ARecentSearch_chart");
                    break;
            }
        }
    }
}
