/*
 * Runs the US watchlist tab. reloadData reads the stored US codes from WatchlistStore and splits
 * them into a top and a bottom section at firstSectionSize, which initViews sets from the login
 * chart state. WatchlistAdapter displays both sections. sendRequest either fetches quotes for the
 * codes directly or first asks the server to sort each section. Replies return through mHandler to
 * _refreshUI. Holdings can be imported through the trade API, with ImportDuplicateDialog deciding
 * whether they merge with or replace the stored list. The sort field and order are saved in
 * preferences under the "_US" keys and reused as the header's initial state.
 */
package com.talrotia.library.marketdata.watchlist;

import app.industry.EventQuoteHelper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.guide.GuideManager;
import app.marketdata.MarketDataCache;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.syrimex.SyriMexHelper;

import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.APIConstants;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * US portfolio watchlist fragment with import tip dialog, top/bottom sections, and sortable headers.
 */
public class UsPortfolioWatchlistFragment extends SortHeaderFragment
{
    private View rootView;
    /**
     * Each of these field ids is added to fieldList on every reloadData.
     */
    private String[] defaultFieldIds = new String[]{"1", "4", "34", "40", "36", "41", "42", "37", "38", "55", "43", "9", "10", "11", "12", "49"};
    /**
     * These hold the comma-joined codes of each section as the sort requests send them; an empty
     * string means the section has no request.
     */
    private String topCodes = "";
    private String bottomCodes = "";
    private View fieldNameHeader;
    private List sections = new ArrayList();
    private LayoutInflater inflater;

    /**
     * history ends up as the stored codes that are not being imported, and duplicates ends up as
     * the imported codes that are not yet stored. The dialog appears only when codes are stored
     * and some of them are also in the import. For example, stored [1,2] and import [2,3] give
     * history [1] and duplicates [3]; accumulate saves [1,2,3] and replace saves [2,3]. Stored [1]
     * and import [3] overlap nowhere, so [1,3] is saved without asking.
     */
    private void importCodes(ArrayList importList)
    {
        final ArrayList<String> history = new ArrayList(WatchlistStore.getWatchListHistoryUs());
        final ArrayList<String> newList = new ArrayList(history);
        final ArrayList<String> duplicates = new ArrayList(importList);
        history.removeAll(importList);
        duplicates.removeAll(newList);
        if (newList.size() > 0 && newList.size() != history.size())
        {
            ImportDuplicateDialog dialog = new ImportDuplicateDialog(getActivity());
            dialog.setListener(new ImportDuplicateDialog.DuplicateListener()
            {
                @Override
                public void onAccumulate()
                {
                    newList.addAll(duplicates);
                    saveCodes(newList);
                }

                @Override
                public void onReplace()
                {
                    saveCodes(importList);
                }
            });
            dialog.show();
        }
        else
        {
            newList.addAll(importList);
            saveCodes(newList);
        }
    }

    private void saveCodes(ArrayList codes)
    {
        // Only the first 20 codes are kept, for example 20 of 25, and a toast reports that the
        // list is full. Both branches write with 3 as the second argument.
        if (codes.size() > 20)
        {
            WatchlistStore.setWatchListHistory(codes.subList(0, 20), 3);
            String message = AppJumpUtil.getResString(StringRes2.com_talrotia_hk_watchlist) + AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio_full);
            new ToastPopup(message, AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_error_sign)).show();
        }
        else
        {
            WatchlistStore.setWatchListHistory(codes, 3);
        }
        // Saving resets sorting to the user's own order, so newly added codes appear in list
        // order.
        sortField = "myOrder";
        sortOrder = "D";
        applySortField("myOrder", WatchlistStore.sortOrder);
        // reloadData rebuilds resultMap through buildResultMap, so the map is copied first and the
        // copy merged back. Entries present before the reload are restored.
        Map<String, PorDataStruct> existing = new HashMap(resultMap);
        reloadData();
        resultMap.putAll(existing);
        performRequest();
    }

    private void reloadPortfolio()
    {
        setLoadingVisibility(true);
        TradeAPIInterface tradeApi = AppJumpUtil.tradeApi;
        if (tradeApi != null)
        {
            // The holdings reply comes back to mHandler as message 666666, which feeds
            // importCodes. If there is no trade API, the loading indicator is hidden at once.
            tradeApi.sendAPIPortfolioHolding(mHandler, "", "");
        }
        else
        {
            setLoadingVisibility(false);
        }
    }

    private void showImportTip()
    {
        ImportTipDialog dialog = new ImportTipDialog(getActivity());
        dialog.setListener(new ImportTipDialog.ImportTipListener()
        {
            @Override
            public void onConfirm()
            {
                reloadPortfolio();
            }
        });
        dialog.show();
        WatchlistStore.setImportPortfolioDone();
        WatchlistStore.clearImportTip();
    }

    /**
     * Does nothing until onCreateView has inflated rootView.
     */
    private void initViews()
    {
        if (rootView == null)
        {
            return;
        }
        String tip = "";
        if (AppJumpUtil.isFlagO())
        {
            tip = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime_provided_by_HKEx) + "\n" + AppJumpUtil.getResString(StringRes2.com_talrotia_tip_20rt_only);
        }
        // Section sizes and request keys must be set before reloadData, which splits the codes at
        // firstSectionSize. Under chart two, up to 20 codes use the real-time key and the rest use
        // the delayed key. Otherwise the first 50 codes form the top section and any beyond 50
        // still go to the bottom, with both sections on the delayed key.
        if (LoginState.isChartTwo())
        {
            firstSectionSize = 20;
            secondSectionSize = 30;
            firstRequestParam = RequestCommand.contentKey;
            secondRequestParam = RequestCommand.contentDlKey;
            firstRequestSuffix = RequestCommand.groupIdParam + "=rt";
            secondRequestSuffix = RequestCommand.groupIdParam + "=dl";
            sectionTitles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime), AppJumpUtil.getResString(StringRes2.com_talrotia_us_remark), tip};
        }
        else
        {
            firstSectionSize = 50;
            secondSectionSize = 0;
            firstRequestParam = RequestCommand.contentDlKey;
            secondRequestParam = RequestCommand.contentDlKey;
            firstRequestSuffix = RequestCommand.groupIdParam + "=dl";
            secondRequestSuffix = RequestCommand.groupIdParam + "=dl";
            sectionTitles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_us_remark), AppJumpUtil.getResString(StringRes2.com_talrotia_us_remark), tip};
        }
        reloadData();
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                isRefreshing = true;
                // With no codes there is nothing to request, so the pull-to-refresh spinner is
                // stopped at once.
                if (codes.size() == 0)
                {
                    compeleteRefresh();
                }
                else
                {
                    performRequest();
                    MainHelper.delayRequestFullAd("");
                    WatchlistFragment4 watchlistFragment = WatchlistFragment4.instance;
                    if (watchlistFragment != null)
                    {
                        watchlistFragment.trackPortfolioView();
                    }
                }
            }
        });
        fieldNameHeader = inflater.inflate(LayoutRes.com_talrotia_watchlist_listview_field_name_copy, null);
        applyTextSizes(fieldNameHeader);
        // The defaults are the static fields that onDestroyView writes, so the header resumes the
        // last sort when nothing is saved in preferences.
        String lastField = WatchlistStore.getTitleSortPrefs().getString("lastSortField_US", WatchlistStore.sortKeyShenzhen);
        String lastOrder = WatchlistStore.getTitleSortPrefs().getString("lastSortOrder_US", WatchlistStore.sortOrderShenzhen);
        initSortHeader(fieldNameHeader, lastField, lastOrder);

        View importTip = rootView.findViewById(ViewIds.ll_import_tip);
        TextView tvTip = (TextView) rootView.findViewById(ViewIds.tv_tip);
        Button btnImport = (Button) rootView.findViewById(ViewIds.btn_import_login);
        btnImport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppJumpUtil.getWindowHandler().showLoginOrLogoutPop(AppJumpUtil.currentActivity);
            }
        });
        AppJumpUtil.setScaledTextSize(tvTip, 15.0f);
        AppJumpUtil.setScaledTextSize(btnImport, 15.0f);
        // The import banner appears only when the user has no US codes, WatchlistStore.importTip
        // is set, and both flags are off.
        if (!AppJumpUtil.isFlagO() && !AppJumpUtil.appsFlyerEnabled && WatchlistStore.getWatchListHistoryUs().size() == 0 && WatchlistStore.importTip)
        {
            importTip.setVisibility(View.VISIBLE);
        }
        int mode = WatchlistStore.usViewMode;
        // Modes above 1 collapse to 1; zero and negative values pass through unchanged.
        int validMode = mode > 1 ? 1 : mode;

        recyclerView = (PinnedHeaderRecyclerView) rootView.findViewById(ViewIds.recycler_view);
        adapter = new WatchlistAdapter(this, sections, resultMap, bitmaps, inflater, validMode);
        WatchlistStore.fillSet(sections, WatchlistStore.usCodes);
        adapter.setSelectedCodes(WatchlistStore.usCodes);
        adapter.setMarket(2);
        adapter.setSectionLabels(sectionTitles);
        adapter.setSortListener(new WatchlistAdapter.SortChangeListener()
        {
            @Override
            public void onSortChanged(String field, String order)
            {
                collapseSections();
                applySortField(field, order);
                performRequest();
            }
        }, columnFields, columnOrders);
        adapter.attachRecyclerView(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        // After a row is removed, the sections are re-split from codes at firstSectionSize; with a
        // size of 20 and 25 codes left, that gives 20 on top and 5 below. Each top-section entry
        // in resultMap is marked section 0, and the shortened list is saved.
        adapter.setSelectionListener(new WatchlistStore.PortfolioDeleteListener()
        {
            @Override
            public void delete(String code)
            {
                MainHelper.delayRequestFullAd("");
                codes.remove(code);
                firstSection.clear();
                secondSection.clear();
                int total = codes.size();
                if (total <= firstSectionSize)
                {
                    firstSection.addAll(codes);
                }
                else
                {
                    firstSection.addAll(codes.subList(0, firstSectionSize));
                    secondSection.addAll(codes.subList(firstSectionSize, total));
                }
                for (int i = 0; i < firstSection.size(); i++)
                {
                    ((PorDataStruct) resultMap.get(firstSection.get(i))).setSection(0);
                }
                WatchlistStore.setWatchListHistory(codes, 3);
                sections.clear();
                sections.add(firstSection);
                sections.add(secondSection);
                topCodes = QuoteHelper.joinWithComma(firstSection);
                bottomCodes = QuoteHelper.joinWithComma(secondSection);
                adapter.setItems(sections);
            }
        });
        applySectionMode(validMode);
    }

    @Override
    protected void applySortField(String key, String order)
    {
        WatchlistStore.getTitleSortPrefs().edit().putString("lastSortField_US", key).apply();
        WatchlistStore.getTitleSortPrefs().edit().putString("lastSortOrder_US", order).apply();
        super.applySortField(key, order);
        if (adapter != null)
        {
            adapter.setSortState(key, order);
        }
    }

    public void loadSortedCodes()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // codes is cleared and then refilled by the callbacks. The top section is inserted
                // at index 0 and the bottom one appended, so the final order holds whichever reply
                // arrives first. The clear is handed to the UI thread, where the callbacks, the
                // row delete and the adapter use the lists, and runs there before any reply.
                mHandler.post(() -> codes.clear());
                if (!TextUtils.isEmpty(topCodes))
                {
                    RequestCommand.requestSortedCodes(new RefreshContentFragment.SortCodesCallBack()
                    {
                        @Override
                        public void onSortComplete()
                        {
                        }

                        @Override
                        public String getSortKey(String response)
                        {
                            // The section is reordered to the server's order. Any codes the
                            // response left out are appended in their old order, and codes that
                            // MarketDataCache does not mark as US stocks are dropped. For example,
                            // [A,B,C] with the response "C,A" becomes [C,A,B]. The loop runs
                            // backwards so that removals do not shift indexes still to be checked.
                            List removed = new ArrayList(firstSection);
                            firstSection.clear();
                            firstSection.addAll(QuoteHelper.splitToList(response, ","));
                            removed.removeAll(firstSection);
                            firstSection.addAll(removed);
                            for (int i = firstSection.size() - 1; i >= 0; i--)
                            {
                                if (!MarketDataCache.isUsStock((String) firstSection.get(i)))
                                    firstSection.remove(i);
                            }
                            // A new CodesFetchThread starts on the whole codes list each time one
                            // of the sort replies arrives.
                            codes.addAll(0, firstSection);
                            new CodesFetchThread(codes).start();
                            return null;
                        }
                    }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_us_url, RequestCommand.contentKey), "6", "16", sortField, sortOrder, 0, firstSection.size(), topCodes, SyriMexHelper.buildExchangeFilter(), true);
                }
                if (!TextUtils.isEmpty(bottomCodes))
                {
                    RequestCommand.requestSortedCodes(new RefreshContentFragment.SortCodesCallBack()
                    {
                        @Override
                        public void onSortComplete()
                        {
                        }

                        @Override
                        public String getSortKey(String response)
                        {
                            List removed = new ArrayList(secondSection);
                            secondSection.clear();
                            secondSection.addAll(QuoteHelper.splitToList(response, ","));
                            removed.removeAll(secondSection);
                            secondSection.addAll(removed);
                            for (int i = secondSection.size() - 1; i >= 0; i--)
                            {
                                if (!MarketDataCache.isUsStock((String) secondSection.get(i)))
                                    secondSection.remove(i);
                            }
                            codes.addAll(secondSection);
                            new CodesFetchThread(codes).start();
                            return null;
                        }
                    }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_us_url, RequestCommand.contentDlKey), "6", "16", sortField, sortOrder, 0, secondSection.size(), bottomCodes, SyriMexHelper.buildExchangeFilter(), true);
                }
                // No sort request was sent, so no reply will hide the loading indicator; it is
                // hidden here instead.
                if (TextUtils.isEmpty(topCodes) && TextUtils.isEmpty(bottomCodes))
                {
                    setLoadingVisibility(false);
                }
            }
        }.start();
    }

    @Override
    public void _refreshUI(Message msg)
    {
        super._refreshUI(msg);
        switch (msg.what)
        {
            // sendRequest posts this message when there are no codes, so the loading indicator
            // clears and the adapter shows the empty sections.
            case 100003:
                setLoadingVisibility(false);
                refreshAdapter();
                break;
            case 100002:
                // These messages end the pull-to-refresh only if the user started one through the
                // swipe listener.
                if (isRefreshing)
                {
                    compeleteRefresh();
                }
                break;
            case 100001:
                if (isRefreshing)
                {
                    compeleteRefresh();
                }
                break;
            case APIConstants.REFRESH_ONHAND:
                try
                {
                    setLoadingVisibility(false);
                    ArrayList<ClientPortfolioStruct> portfolioStructs = (ArrayList<ClientPortfolioStruct>) msg.obj;
                    ArrayList importList = new ArrayList();
                    for (ClientPortfolioStruct struct : portfolioStructs)
                    {
                        // Each stock code goes through parseIntSafe and back to a String, so the
                        // imported codes take the same integer text form for every holding.
                        importList.add(String.valueOf(StringUtil.parseIntSafe(struct.getStockCode())));
                    }
                    importCodes(importList);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 11113:
            {
                // Without a trade status there is no status text for the section times, so the
                // message is ignored.
                if (TextUtils.isEmpty(SyriMexHelper.tradeStatus))
                {
                    return;
                }
                initSortHeader(fieldNameHeader, sortField, sortOrder);
                // When sorting by the user's own order, the direction comes from
                // WatchlistStore.sortOrder rather than the header state.
                String order = "myOrder".equals(sortField) ? WatchlistStore.sortOrder : sortOrder;
                applySortField(sortField, order);
                // Both sections show the same text: the formatted US update time followed by the
                // trade status text.
                sectionTimes[0] = SyriMexHelper.formatDateTime(SyriMexHelper.usUpdateTime) + SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus);
                sectionTimes[1] = SyriMexHelper.formatDateTime(SyriMexHelper.usUpdateTime) + SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus);
                adapter.setSectionTimes(sectionTimes);
                SyriMexHelper.openMarketContent(SyriMexHelper.tradeStatus, QuoteHelper.joinWithComma(WatchlistStore.getWatchListHistoryUs()));
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutRes.com_talrotia_watchlist_bmp, null);
        this.inflater = inflater;
        // These fields must be set before initViews, which builds the sort header from sortFieldKeys.
        syriMex = true;
        sortFieldKeys = new String[]{"myOrder", "1", "4", "34", "40", "36", "37", "38"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The shared lists and maps are emptied so that a recreated view starts from reloadData.
        codes.clear();
        sections.clear();
        firstSection.clear();
        secondSection.clear();
        resultMap.clear();
        bitmaps.clear();
        swipe.setOnRefreshListener(null);
        swipe = null;
        clearColumnClicks(rootView);
        // The current sort is kept in these static fields, which initViews reads as defaults when
        // preferences hold no value.
        WatchlistStore.sortKeyShenzhen = sortField;
        WatchlistStore.sortOrderShenzhen = sortOrder;
    }

    @Override
    public void sendRequest()
    {
        SyriMexHelper.requestTradeStatus(mHandler);
        url = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_us_url, RequestCommand.undefinedValue);
        // An empty codes list is refilled from the stored US history before deciding how to fetch.
        if (codes != null && codes.size() == 0)
        {
            codes.addAll(WatchlistStore.getWatchListHistoryUs());
        }
        if (codes.size() > 0)
        {
            // A negative sortColumn means no column sort, so quotes are fetched in stored order.
            // Otherwise loadSortedCodes asks the server to order each section first.
            if (sortColumn < 0)
            {
                reloadData();
                new CodesFetchThread(codes).start();
            }
            else
            {
                // During a sync the sections are rebuilt from storage while the quote entries
                // already in resultMap are kept.
                if (WatchlistStore.isSyncing)
                {
                    Map<String, PorDataStruct> existing = new HashMap(resultMap);
                    reloadData();
                    resultMap.putAll(existing);
                }
                loadSortedCodes();
            }
        }
        else
        {
            mHandler.sendEmptyMessage(100003);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            if (!AppJumpUtil.hasForexSync)
            {
                GuideManager.showGuideById(3);
            }
            // Only modes 0 and 1 log a screen name; any other mode logs nothing.
            switch (WatchlistStore.usViewMode)
            {
                case 0:
                    AppJumpUtil.logScreen("Portfolio_USWatchlist_grid");
                    break;
                case 1:
                    AppJumpUtil.logScreen("Portfolio_USWatchlist_list");
                    break;
            }
            // showImportTip calls setImportPortfolioDone right after showing the dialog.
            if (!AppJumpUtil.isFlagO() && AppJumpUtil.appsFlyerEnabled && !WatchlistStore.importPortfolio)
            {
                showImportTip();
            }
        }
    }

    @Override
    public void reloadData()
    {
        firstSection.clear();
        secondSection.clear();
        fieldList.clear();
        codes.clear();
        sections.clear();
        codes.addAll(WatchlistStore.getWatchListHistoryUs());
        // "A" reverses the stored order, so the user's ordering reads in the opposite direction.
        if ("A".equals(WatchlistStore.sortOrder))
        {
            Collections.reverse(codes);
        }
        int total = codes.size();
        // With a firstSectionSize of 20, 45 codes split into 20 and 25. With 50, 60 codes split
        // into 50 and 10, because secondSectionSize plays no part in the split.
        if (total <= firstSectionSize)
        {
            firstSection.addAll(codes);
        }
        else
        {
            firstSection.addAll(codes.subList(0, firstSectionSize));
            secondSection.addAll(codes.subList(firstSectionSize, total));
        }
        sections.add(firstSection);
        sections.add(secondSection);
        topCodes = QuoteHelper.joinWithComma(firstSection);
        bottomCodes = QuoteHelper.joinWithComma(secondSection);
        Collections.addAll(fieldList, defaultFieldIds);
        buildResultMap(codes, firstSectionSize);
        // The sync flag is cleared on every reload, so sendRequest preserves resultMap across only
        // one rebuild per sync.
        WatchlistStore.isSyncing = false;
    }

    @Override
    protected void refreshAdapter()
    {
        if (adapter != null)
        {
            adapter.setSectionTimes(sectionTimes);
            adapter.setItems(sections);
        }
    }

    @Override
    public void onStructUpdated(String code, PorDataStruct struct, Map origData)
    {
        SyriMexHelper.populatePorData(code, struct, origData);   // the US fields, pre- and post-market's too, that the list's rows read
        EventQuoteHelper.fillQuote(code, struct, origData);
    }
}
