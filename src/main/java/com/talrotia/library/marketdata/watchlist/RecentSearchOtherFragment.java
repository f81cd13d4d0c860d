/*
 * Lists the US codes searched most recently, with their quotes, in one section of the watchlist
 * list. onCreateView inflates the layout and calls initViews, which picks real-time or delayed
 * request keys, calls reloadData to rebuild the sections, codes and empty rows from
 * WatchlistStore, and then wires pull-to-refresh, the adapter and row deletion. sendRequest sets
 * the US url and starts a CodesFetchThread over codes. The replies come back to _refreshUI as
 * message codes. The adapter holds the same sections list object that reloadData and onDestroyView
 * empty and refill, so it sees those changes without being given a new list.
 */
package com.talrotia.library.marketdata.watchlist;

import app.industry.EventQuoteHelper;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Recent searches of the third market type (US stocks): one section of the US codes searched
 * last, with their quotes, laid out as the HK and A-share recent-search pages are.
 */
public class RecentSearchOtherFragment extends BaseWatchlistFragment {
    /**
     * Copied into fieldList on every reloadData; these are the fields requested for each code.
     */
    private String[] fieldCodes = {"1", "4", "34", "40", "36", "41", "42", "37", "38", "55", "43", "9", "10", "11", "12", "49"};
    private View rootView;
    private LayoutInflater inflater;
    /** Holds firstSection and secondSection; the adapter reads this same list object. */
    private List sections = new ArrayList();

    private void initViews() {
        if (rootView == null) return;
        syriMex = true;
        // As on the US watchlist: real-time quotes with the entitlement, delayed ones otherwise.
        boolean realtime = LoginState.isChartTwo();
        // Every stored search goes to the first section, up to 50. The second section is kept
        // empty but is still added to sections.
        firstSectionSize = 50;
        secondSectionSize = 0;
        firstRequestParam = realtime ? RequestCommand.contentKey : RequestCommand.contentDlKey;
        secondRequestParam = firstRequestParam;
        // For example, groupIdParam + "=rt" with the entitlement; both sections use the same key
        // and suffix.
        firstRequestSuffix = RequestCommand.groupIdParam + (realtime ? "=rt" : "=dl");
        secondRequestSuffix = firstRequestSuffix;
        String title = AppJumpUtil.getResString(realtime ? StringRes2.com_talrotia_tip_realtime : StringRes2.com_talrotia_us_remark);
        sectionTitles = new String[]{title, title};
        // The header layout is inflated with no parent only so that applyTextSizes can read it. It
        // is not added to rootView.
        applyTextSizes(inflater.inflate(LayoutRes.com_talrotia_watchlist_listview_field_name_copy, null));
        // Runs before the adapter is built, so sections already holds both lists when it is passed
        // in.
        reloadData();

        swipe = rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // With no codes nothing is requested, so no reply would end the spinner; it is
                // ended here at once.
                if (codes.size() == 0) {
                    compeleteRefresh();
                } else {
                    performRequest();
                    MainHelper.delayRequestFullAd("");
                }
            }
        });
        recyclerView = rootView.findViewById(ViewIds.recycler_view);
        // The view mode is capped at 1: for example, usViewMode 2 gives 1, and 0 or 1 pass through
        // unchanged.
        adapter = new WatchlistAdapter(this, sections, resultMap, bitmaps, inflater, WatchlistStore.usViewMode > 1 ? 1 : WatchlistStore.usViewMode);
        adapter.setMarket(2);
        adapter.setSectionLabels(sectionTitles);
        adapter.attachRecyclerView(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setSelectionListener(new WatchlistStore.PortfolioDeleteListener() {
            @Override
            public void delete(String code) {
                MainHelper.delayRequestFullAd("");
                // The code is dropped from both codes and firstSection, and the shortened history
                // is saved under type 3. The same sections list is then passed back to the
                // adapter.
                codes.remove(code);
                firstSection.remove(code);
                WatchlistStore.setSearchHistory(firstSection, 3);
                adapter.setItems(sections);
            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100001:
            case 100002:
                // Either of these codes ends a pull refresh, but only if one was started. 100003
                // hides the loading view and redraws the rows.
                if (isRefreshing) compeleteRefresh();
                break;
            case 100003:
                setLoadingVisibility(false);
                refreshAdapter();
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
        // The adapter keeps the same sections object, so it sees it empty too. The next
        // onCreateView refills it through initViews and reloadData.
        codes.clear();
        sections.clear();
        firstSection.clear();
        secondSection.clear();
        resultMap.clear();
        bitmaps.clear();
    }

    @Override
    public void sendRequest() {
        url = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_us_url, RequestCommand.undefinedValue);
        // codes can be empty after onDestroyView; it is refilled from the store so the fetch has
        // codes to ask for.
        if (codes != null && codes.size() == 0) {
            reloadData();
        }
        new CodesFetchThread(codes).start();
    }

    /** Rebuilds the section, the codes and an empty row per code from the stored searches. */
    @Override
    public void reloadData() {
        firstSection.clear();
        secondSection.clear();
        codes.clear();
        fieldList.clear();
        sections.clear();
        // The order matters: codes copies the history, and both section lists are added as shared
        // objects, so later edits to firstSection show in the adapter. buildResultMap then makes
        // one row per code.
        firstSection.addAll(WatchlistStore.getSearchHistoryUs());
        codes.addAll(firstSection);
        sections.add(firstSection);
        sections.add(secondSection);
        Collections.addAll(fieldList, fieldCodes);
        buildResultMap(codes, firstSection.size());
    }

    @Override
    protected void refreshAdapter() {
        if (adapter != null) {
            // Section times are set before the items, so the redraw that follows setItems uses
            // them.
            adapter.setSectionTimes(sectionTimes);
            adapter.setItems(sections);
        }
    }

    @Override
    public void onStructUpdated(String code, PorDataStruct struct, Map fields) {
        EventQuoteHelper.fillQuote(code, struct, fields);
    }
}
