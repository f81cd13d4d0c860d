/*
 * Shows an A-share watchlist of two sections, Shanghai then Shenzhen codes taken from
 * WatchlistStore's search history, in a sectioned RecyclerView and keeps their quotes filled.
 * onCreateView inflates the layout and calls initViews, which sets section sizes, request keys and
 * titles, loads the codes through reloadData and wires pull-to-refresh, the adapter and row
 * deletion. sendRequest hands the shared codes list to a CodesFetchThread, and results come back
 * as Messages to _refreshUI. Its 100001 and 100002 cases store each section's response and time,
 * and 100003 pushes them into the adapter. The lists codes, firstSection, secondSection and
 * sections and the map resultMap are shared with the base class and the adapter, so they are
 * emptied and refilled in place.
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
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class AShareWatchlistFragment extends BaseWatchlistFragment {
    /**
     * Field identifiers copied into fieldList by reloadData, in the order given here.
     */
    private String[] fieldCodes = {"1", "4", "3", "2", "34", "40", "36", "41", "42", "315", "9", "10", "11", "12", "18", "327", "286", "422"};
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Holds firstSection and secondSection, in that order, as the adapter's section list; the
     * adapter is built with this same list, so it is cleared and refilled rather than reassigned.
     */
    private List sections = new ArrayList();

    private void initViews() {
        // rootView is set by onCreateView just before this runs, so the check only skips setup
        // when no layout was inflated.
        if (rootView != null) {
            firstSectionSize = 20;
            secondSectionSize = 20;
            firstRequestParam = RequestCommand.contentKey;
            secondRequestParam = RequestCommand.contentDlKey;
            firstRequestSuffix = RequestCommand.groupIdParam + "=rt&type=csistock";
            secondRequestSuffix = RequestCommand.groupIdParam + "=dl&type=szstock";
            sectionTitles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_sh_rt), AppJumpUtil.getResString(StringRes2.com_talrotia_sz_dl)};

            View labelRow = inflater.inflate(LayoutRes.com_talrotia_watchlist_listview_field_name_copy, null);
            applyTextSizes(labelRow);
            // reloadData must run before the adapter is built, so that sections and resultMap
            // already hold the stored codes.
            reloadData();

            swipe = rootView.findViewById(ViewIds.refresh_layout);
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    // With no codes there is nothing to request, so the refresh spinner is stopped
                    // at once instead of waiting for a response message.
                    if (codes.size() == 0) {
                        compeleteRefresh();
                    } else {
                        performRequest();
                        MainHelper.delayRequestFullAd("");
                        if (WatchlistFragment4.instance != null) {
                            WatchlistFragment4.instance.trackPortfolioView();
                        }
                    }
                }
            });

            recyclerView = rootView.findViewById(ViewIds.recycler_view);
            adapter = new WatchlistAdapter(AShareWatchlistFragment.this, sections, resultMap, bitmaps, inflater, WatchlistStore.watchlistMode);
            adapter.setShowAi(false);
            adapter.setMarket(1);
            adapter.setSectionLabels(sectionTitles);
            adapter.setShowAi(true);
            adapter.attachRecyclerView(getContext(), recyclerView);
            recyclerView.setAdapter(adapter);
            // On deletion the code leaves codes and whichever section holds it, the matching
            // history list is saved, and the adapter gets a rebuilt section list.
            adapter.setSelectionListener(new WatchlistStore.PortfolioDeleteListener() {
                @Override
                public void delete(String code) {
                    MainHelper.delayRequestFullAd("");
                    codes.remove(code);
                    if (firstSection.contains(code)) {
                        firstSection.remove(code);
                    } else if (secondSection.contains(code)) {
                        secondSection.remove(code);
                    }

                    int stockType = AppJumpUtil.getStockType(code);
                    // Type 1 codes are saved from firstSection and type 2 from secondSection,
                    // matching the two history lists reloadData reads; for any other type nothing
                    // is persisted.
                    if (stockType == 1) {
                        WatchlistStore.setSearchHistory(firstSection, 1);
                    } else if (stockType == 2) {
                        WatchlistStore.setSearchHistory(secondSection, 2);
                    }

                    // Refilled in the fixed order first then second, so section index 0 stays the
                    // Shanghai list and index 1 the Shenzhen list in the adapter.
                    getSections(AShareWatchlistFragment.this).clear();
                    getSections(AShareWatchlistFragment.this).add(firstSection);
                    getSections(AShareWatchlistFragment.this).add(secondSection);
                    adapter.setItems(getSections(AShareWatchlistFragment.this));
                }
            });
            applySectionMode(WatchlistStore.watchlistMode);
        }
    }

    static List getSections(AShareWatchlistFragment fragment) {
        return fragment.sections;
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100001:
                if (isRefreshing) {
                    compeleteRefresh();
                }
                // The response array is kept and its SH market code becomes section 0's time; case
                // 100002 does the same for section 1 with SZ.
                firstResponse = (String[]) msg.obj;
                sectionTimes[0] = QuoteHelper.pickMarketCode(firstResponse, "SH");
                break;
            case 100002:
                if (isRefreshing) {
                    compeleteRefresh();
                }
                secondResponse = (String[]) msg.obj;
                sectionTimes[1] = QuoteHelper.pickMarketCode(secondResponse, "SZ");
                break;
            // Hides the loading view, then refreshAdapter pushes sectionTimes and sections into
            // the adapter.
            case 100003:
                setLoadingVisibility(false);
                refreshAdapter();
                break;
            case UIREADY:
                if (adapter != null) {
                    adapter.setShowAi(false);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_watchlist_bmp, null);
        this.inflater = inflater;
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the lists and map the adapter reads and notifies it, so it does not bind rows
        // from stale data after the view is gone.
        codes.clear();
        sections.clear();
        firstSection.clear();
        secondSection.clear();
        resultMap.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sendRequest() {
        // Mode 2 uses the ashare_url string and every other mode the unexpand one, both formatted
        // with RequestCommand.undefinedValue.
        if (WatchlistStore.watchlistMode == 2) {
            url = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_ashare_url, RequestCommand.undefinedValue);
        } else {
            url = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_ashare_stock_unexpand_url, RequestCommand.undefinedValue);
        }
        // On a first load the current quotes are copied, reloadData rebuilds codes and the result
        // map from storage, and the copy is put back so quotes already fetched survive. Otherwise
        // an empty codes list is refilled from the two history lists.
        if (WatchlistStore.isFirstLoad) {
            HashMap<String, Object> responseData = new HashMap<>(resultMap);
            reloadData();
            resultMap.putAll(responseData);
        } else if (codes != null && codes.size() == 0) {
            firstSection.addAll(WatchlistStore.getSearchHistoryAShare());
            secondSection.addAll(WatchlistStore.getSearchHistoryAShareSz());
            codes.addAll(firstSection);
            codes.addAll(secondSection);
        }
        new BaseWatchlistFragment.CodesFetchThread(codes).start();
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

    @Override
    public void reloadData() {
        // Rebuilds every shared list from WatchlistStore, with Shanghai history as the first
        // section and Shenzhen as the second. For example, 3 SH and 2 SZ codes give 5 codes, and
        // buildResultMap is called with that list and 3.
        firstSection.clear();
        secondSection.clear();
        codes.clear();
        fieldList.clear();
        sections.clear();
        firstSection.addAll(WatchlistStore.getSearchHistoryAShare());
        secondSection.addAll(WatchlistStore.getSearchHistoryAShareSz());
        codes.addAll(firstSection);
        codes.addAll(secondSection);
        sections.add(firstSection);
        sections.add(secondSection);
        Collections.addAll(fieldList, fieldCodes);
        buildResultMap(codes, firstSection.size());
        // Clearing the flag keeps the next sendRequest from reloading again.
        WatchlistStore.isFirstLoad = false;
    }

    @Override
    protected void refreshAdapter() {
        adapter.setSectionTimes(sectionTimes);
        adapter.setItems(sections);
    }

    @Override
    public void onStructUpdated(String type, PorDataStruct data, Map resultMap) {
        // Delegates entirely to EventQuoteHelper.fillAShareQuote, which receives the type, the
        // struct and the map to fill.
        EventQuoteHelper.fillAShareQuote(type, data, resultMap);
    }
}
