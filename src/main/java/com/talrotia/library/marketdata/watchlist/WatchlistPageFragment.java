/*
 * Shows the HK codes from WatchlistStore's search history in a two-section pinned-header list.
 * onCreateView inflates the layout and runs initViews, which picks section sizes, request
 * parameters and titles by login state, loads codes with reloadData, and wires pull-to-refresh,
 * the adapter and deletion. sendRequest picks the URL by watchlist mode and starts a
 * CodesFetchThread. _refreshUI records each section's response and redraws on 100003, while
 * streamed quotes are written into structs through onStructUpdated.
 */
package com.talrotia.library.marketdata.watchlist;

import app.market.StockDataFiller;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.guide.GuideManager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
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

/**
 * Watchlist page of recently searched HK codes, split into two sections.
 */
public class WatchlistPageFragment extends BaseWatchlistFragment {

    private View rootView;
    private LayoutInflater inflater;

    /** Field IDs requested for every code. */
    private String[] fieldIds = {
            "1", "4", "3", "2", "34", "40", "36", "41", "42", "9", "10",
            "11", "12", "422", "49", "217"};

    /**
     * Holds the two section lists in order; passed to the adapter and rebuilt after each load or
     * deletion.
     */
    private List sections = new ArrayList();

    private void initViews() {
        // Nothing is set up until onCreateView has inflated rootView.
        if (rootView == null) return;

        String idScVolTitle = "";
        if (AppJumpUtil.isRealtimeTipShown()) {
            idScVolTitle = AppJumpUtil.getResString(
                    StringRes2.com_talrotia_tip_realtime_provided_by_HKEx) + "\n"
                    + AppJumpUtil.getResString(StringRes2.com_talrotia_tip_20rt_only);
        }

        // With status two, 20 codes go in a realtime section and 30 in a delayed one, each with
        // its own parameters. Otherwise the first section takes 50 delayed codes; codes past 50
        // still land in the second section. For example, 60 codes give 50 and 10. The third title
        // holds the realtime tip or is empty.
        if (LoginState.isStatusTwo()) {
            firstSectionSize = 20;
            secondSectionSize = 30;
            firstRequestParam = RequestCommand.contentKey;
            secondRequestParam = RequestCommand.contentDlKey;
            firstRequestSuffix = RequestCommand.groupIdParam + "=rt";
            secondRequestSuffix = RequestCommand.groupIdParam + "=dl";
            sectionTitles = new String[]{
                    AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15),
                    idScVolTitle,
            };
        } else {
            firstSectionSize = 50;
            secondSectionSize = 0;
            firstRequestParam = RequestCommand.contentDlKey;
            secondRequestParam = RequestCommand.contentDlKey;
            firstRequestSuffix = RequestCommand.groupIdParam + "=dl";
            secondRequestSuffix = RequestCommand.groupIdParam + "=dl";
            sectionTitles = new String[]{
                    AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15),
                    idScVolTitle,
            };
        }

        // Must run after the section sizes above are set, because reloadData splits the codes by
        // firstSectionSize.
        reloadData();

        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no codes the refresh ends at once; otherwise it ends when a section
                // response arrives as 100001 or 100002.
                isRefreshing = true;
                if (codes.size() == 0) {
                    compeleteRefresh();
                } else {
                    performRequest();
                    MainHelper.delayRequestFullAd("");
                    WatchlistFragment4 inst = WatchlistFragment4.instance;
                    if (inst != null) inst.trackPortfolioView();
                }
            }
        });

        recyclerView = (PinnedHeaderRecyclerView) rootView.findViewById(ViewIds.recycler_view);
        // The adapter gets the fragment's sections, resultMap and bitmaps lists directly, so later
        // changes to them appear on the next setItems or redraw.
        adapter = new WatchlistAdapter(this, sections, resultMap, bitmaps,
                inflater, WatchlistStore.watchlistMode);
        adapter.setShowRemark(true);
        adapter.setShowAi(false);

        adapter.setSectionLabels(sectionTitles);

        adapter.setGrouped(true);
        adapter.attachRecyclerView(getContext(), recyclerView);

        recyclerView.setAdapter(adapter);

        adapter.setSelectionListener(new WatchlistStore.PortfolioDeleteListener() {
            @Override
            public void delete(String code) {
                MainHelper.delayRequestFullAd("");
                // After removal the remaining codes are split again by firstSectionSize, and
                // first-section structs are set back to section 0. With size 20 and 21 codes,
                // deleting one leaves 20, all in the first section, so the code that moved up is
                // set to section 0. The new list is saved to search history.
                codes.remove(code);

                firstSection.clear();
                secondSection.clear();

                int size = codes.size();
                if (size <= firstSectionSize) {
                    firstSection.addAll(codes);
                } else {
                    firstSection.addAll(codes.subList(0, firstSectionSize));
                    secondSection.addAll(codes.subList(firstSectionSize, size));
                }

                for (int i = 0; i < firstSection.size(); i++) {
                    ((PorDataStruct) resultMap.get(firstSection.get(i))).setSection(0);
                }
                WatchlistStore.setSearchHistory(codes, 0);

                sections.clear();
                sections.add(firstSection);
                sections.add(secondSection);

                adapter.setItems(sections);
            }
        });

        applySectionMode(WatchlistStore.watchlistMode);
    }


    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // A section response ends any running pull-to-refresh, then the response is stored and
            // the HK market code picked from it becomes that section's time.
            case 100001:
                if (isRefreshing) compeleteRefresh();
                firstResponse = (String[]) msg.obj;
                sectionTimes[0] = QuoteHelper.pickMarketCode(firstResponse, "HK");
                break;
            case 100002:
                if (isRefreshing) compeleteRefresh();
                secondResponse = (String[]) msg.obj;
                sectionTimes[1] = QuoteHelper.pickMarketCode(secondResponse, "HK");
                break;
            case 100003:
                setLoadingVisibility(false);
                refreshAdapter();
                WatchlistFragment4.instance.updateAiTipVisibility();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        GuideManager.dismissCurrentGuide(mHandler);
        // Inflated with no parent; createView wraps the root before it is returned.
        rootView = inflater.inflate(
                LayoutRes.com_talrotia_watchlist_bmp, null);
        this.inflater = inflater;
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Shared code and struct data is cleared, so the next onCreateView rebuilds everything
        // through initViews.
        codes.clear();
        sections.clear();
        firstSection.clear();
        secondSection.clear();
        resultMap.clear();
        swipe = null;
    }

    @Override
    public void sendRequest() {
        // Mode 2 uses the chart URL and other modes the unexpanded one; both keep
        // RequestCommand.undefinedValue for requestSections to replace.
        if (WatchlistStore.watchlistMode == 2) {
            url = AppJumpUtil.getResString(
                    StringRes2.com_talrotia_watchlist_hk_url,
                    RequestCommand.undefinedValue);
        } else {
            url = AppJumpUtil.getResString(
                    StringRes2.com_talrotia_watchlist_hk_stock_unexpand_url,
                    RequestCommand.undefinedValue);
        }

        // On first load reloadData rebuilds resultMap with fresh structs, then the saved entries
        // are put back over them so codes already loaded keep their data.
        if (WatchlistStore.isFirstLoad) {
            HashMap tempMap = new HashMap(resultMap);
            reloadData();
            resultMap.putAll(tempMap);
        }

        // An empty code list is refilled from history before deciding whether to request.
        if (codes != null && codes.size() == 0) {
            codes.addAll(WatchlistStore.getSearchHistoryHk());
        }

        // A non-empty list is requested on a background thread; an empty one only triggers a
        // redraw.
        if (codes.size() > 0) {
            new CodesFetchThread(codes).start();
        } else {
            mHandler.sendEmptyMessage(100003);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            switch (WatchlistStore.watchlistMode) {
                case 0:
                    // Modes 0, 1 and 2 log grid, list and chart screen names; any other mode logs
                    // nothing.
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

    @Override
    public void reloadData() {
        // Clears and rebuilds all code data from search history, split by firstSectionSize; e.g.
        // 35 codes with size 20 give 20 and 15. It also clears WatchlistStore.isFirstLoad.
        firstSection.clear();
        secondSection.clear();
        codes.clear();
        fieldList.clear();
        sections.clear();

        codes.addAll(WatchlistStore.getSearchHistoryHk());

        int size = codes.size();
        if (size <= firstSectionSize) {
            firstSection.addAll(codes);
        } else {
            firstSection.addAll(codes.subList(0, firstSectionSize));
            secondSection.addAll(codes.subList(firstSectionSize, size));
        }
        sections.add(firstSection);
        sections.add(secondSection);

        Collections.addAll(fieldList, fieldIds);
        buildResultMap(codes, firstSectionSize);
        WatchlistStore.isFirstLoad = false;
    }

    @Override
    protected void refreshAdapter() {
        if (adapter != null) {
            // Section times are set before the items so the rebuilt list shows the latest times.
            adapter.setSectionTimes(sectionTimes);
            adapter.setItems(sections);
        }
    }

    @Override
    public void onStructUpdated(String code, PorDataStruct struct, Map queryFlds) {
        // Copies the streamed fields for this code into its struct through StockDataFiller; the
        // redraw is posted later by _refresh.
        StockDataFiller.fillQuoteData(code, struct, queryFlds);
    }
}
