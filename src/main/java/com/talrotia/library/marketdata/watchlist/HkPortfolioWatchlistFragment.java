/*
 * Shows the codes saved in WatchlistStore as a sectioned list with pinned headers, fetches quote
 * fields for them, and lets them be sorted either by saved order or by a server-side sort.
 * WatchlistStore.getSavedCodes feeds codes, sections and firstCodes, which reloadData and
 * prepareMyOrderData rebuild; the adapter reads sections and resultMap, and onDataReady pushes
 * them to it on the handler. sendRequest picks the path: with sortField "myOrder" the saved order
 * is used, otherwise requestSortedCodes asks for a sorted order on a background thread and
 * handleSortStruct applies the reply whose id matches initialSortColumn. Holdings from the trade
 * API arrive in _refreshUI and are merged into the saved codes, capped at 50, and the list is then
 * reloaded and requested again.
 */
package com.talrotia.library.marketdata.watchlist;

import app.industry.EventQuoteHelper;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.guide.GuideManager;
import quote.SortResult;

import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.contants.APIConstants;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HkPortfolioWatchlistFragment extends SortHeaderFragmentExt {
    private View rootView;
    private LayoutInflater inflater;
    /**
     * reloadData copies these ids into fieldList, which is passed with the codes in every later
     * quote call made here.
     */
    private String[] portfolioFieldIds = {"1", "4", "3", "2", "34", "40", "36", "41", "42", "37", "38","9", "10", "11", "12"
            , "286", "223", "422", "49", "217", "546"};
    /**
     * The same list object is given to the adapter in initViews and to each setItems call, so
     * clearing and refilling it changes what the adapter holds.
     */
    private List sections = new ArrayList();

    /**
     * tempOldCodes ends as the saved codes missing from the import, and tempNewCodes as the
     * imported codes not yet saved. Example: saved [1, 5] and imported [5, 700] leave tempOldCodes
     * [1], so the dialog opens; accumulating saves [1, 5, 700], replacing saves [5, 700].
     */
    private void mergePortfolioCodes(ArrayList newCodes) {
        final ArrayList oldCodes = new ArrayList(WatchlistStore.getSavedCodes());
        ArrayList tempOldCodes = new ArrayList(oldCodes);
        ArrayList tempNewCodes = new ArrayList(newCodes);
        tempOldCodes.removeAll(newCodes);
        tempNewCodes.removeAll(oldCodes);
        // The sizes differ only when removeAll dropped something, that is when at least one saved
        // code was also imported; with nothing saved the dialog never opens.
        if (oldCodes.size() > 0 && oldCodes.size() != tempOldCodes.size()) {
            ImportDuplicateDialog dialog = new ImportDuplicateDialog(getActivity());
            dialog.setListener(new ImportDuplicateDialog.DuplicateListener() {
                @Override
                public void onAccumulate() {    //合并
                    oldCodes.addAll(tempNewCodes);
                    savePortfolioCodes(oldCodes);
                }

                @Override
                public void onReplace() {   //覆盖
                    savePortfolioCodes(newCodes);
                }
            });
            dialog.show();
        } else {    //添加
            // With no overlap, every imported code is appended in its given order, e.g. saved [1]
            // and imported [700] give [1, 700].
            oldCodes.addAll(newCodes);
            savePortfolioCodes(oldCodes);
        }
    }

    /**
     * Saves at most the first 50 codes: with 51 codes the last one is dropped and a toast is
     * shown. The list then returns to saved order and is reloaded and requested again.
     */
    private void savePortfolioCodes(ArrayList oldCodes) {
        if (oldCodes.size() > 50) {
            WatchlistStore.saveCodes(oldCodes.subList(0, 50), 0);
            ToastPopup toastDialog = new ToastPopup(AppJumpUtil.getResString(StringRes2.com_talrotia_hk_watchlist) + AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio_full), AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_error_sign));
            toastDialog.show();
        } else {
            WatchlistStore.saveCodes(oldCodes, 0);
        }
        sortField = "myOrder";
        sortOrder = "D";
        applySort(sortField, WatchlistStore.sortOrder);
        // The resultMap entries are copied before reloadData and put back afterwards, so for any
        // code already present the old struct, with its fetched quotes, wins over one rebuilt by
        // reloadData.
        HashMap tempMap = new HashMap(resultMap);
        reloadData();
        resultMap.putAll(tempMap);
        performRequest();
    }

    /**
     * Called from onCreateView before initViews, so both list flags are set before any request is
     * made.
     */
    private void setDefaultFlags() {
        listReady[0] = true;
        listReady[1] = true;
    }

    /**
     * Builds codes in saved order for the "myOrder" path. An open sort request is sent with
     * sendQuoteIndex and its id reset to -1, so a late sorted reply no longer matches in
     * handleSortStruct. Saved order "A" reverses the list: saved [1, 5, 700] shows as [700, 5, 1].
     */
    private void prepareMyOrderData() {
        if (initialSortColumn != -1) {
            RequestCommand.sendQuoteIndex("6", initialSortColumn, previousSortField);
            initialSortColumn = -1;
        }
        firstCodes.clear();
        sections.clear();
        codes.clear();
        codes.addAll(WatchlistStore.getSavedCodes());
        if ("A".equals(WatchlistStore.sortOrder)) {
            Collections.reverse(codes);
        }
        // Unlike reloadData, every code goes into firstCodes here, whatever smallPageSize is.
        firstCodes.addAll(codes);
        // For the saved order the code list itself is the only section, so later changes to codes
        // show up in the headerAdapter.
        sections.add(codes);
        onDataReady();
    }

    private void requestPortfolioHolding() {
        // Loading is shown first; the reply handler in _refreshUI hides it again.
        setLoadingVisibility(true);
        TradeAPIInterface tradeAPI = AppJumpUtil.tradeApi;
        if (tradeAPI != null) {
            // The reply comes back through mHandler as message 666666 and is handled in
            // _refreshUI. With no trade API the loading indicator is hidden again.
            tradeAPI.sendAPIPortfolioHolding(mHandler, "","");
        } else {
            setLoadingVisibility(false);
        }
    }

    /**
     * The tip is recorded as shown and the settings are saved as soon as it opens, whether or not
     * the user confirms; only confirming requests the holdings.
     */
    private void showImportTip() {
        ImportTipDialog tipDialog = new ImportTipDialog(getActivity());
        tipDialog.setListener(new ImportTipDialog.ImportTipListener() {
            @Override
            public void onConfirm() {
                requestPortfolioHolding();
            }
        });
        tipDialog.show();
        WatchlistStore.markImportTipShown();
        WatchlistStore.saveSettings();
    }

    /**
     * Without rootView nothing is set up. smallPageSize is set before reloadData because
     * reloadData uses it to decide whether firstCodes is filled. The sort header restores the
     * field and order stored under the HK keys, falling back to sortKeyMain and sortOrderMain,
     * which onDestroyView writes.
     */
    private void initViews() {
        if (rootView != null) {
            smallPageSize = 50;
            sectionTitles = new
                    String[]{AppJumpUtil.appResources.getString(StringRes2.com_talrotia_hk_ss), AppJumpUtil.appResources.getString(StringRes2.com_talrotia_tip_dl15)};
            reloadData();
            View fieldTitleLayout = inflater.inflate(LayoutRes.com_talrotia_watchlist_listview_field_name_copy, null);
            setHeaderTextSize(fieldTitleLayout);
            initSortHeader(fieldTitleLayout, WatchlistStore.getTitleSortPrefs().getString("lastSortField_HK", WatchlistStore.sortKeyMain),
                    WatchlistStore.getTitleSortPrefs().getString("lastSortOrder_HK", WatchlistStore.sortOrderMain));
            recyclerView = (PinnedHeaderRecyclerView) rootView.findViewById(ViewIds.recycler_view);
            // The adapter gets the same sections, resultMap and bitmapCache objects that this
            // fragment later clears and refills.
            headerAdapter = new WatchlistAdapter(this, sections, resultMap, bitmapCache, inflater, WatchlistStore.watchlistMode, true);
            headerAdapter.setSectionLabels(sectionTitles);
            // A header tap collapses the header, stores the new sort through applySort and
            // requests again, so sendRequest chooses saved order or server sort from the new
            // field.
            headerAdapter.setSortListener(new WatchlistAdapter.SortChangeListener() {
                @Override
                public void onSortChanged(String sortField, String sortOrder) {
                    collapseHeader();
                    applySort(sortField, sortOrder);
                    performRequest();
                }
            }, columnFields, columnOrders);
            headerAdapter.attachRecyclerView(getContext(), recyclerView);

            recyclerView.setAdapter(headerAdapter);
            headerAdapter.setSelectionListener(new WatchlistStore.PortfolioDeleteListener() {
                @Override
                public void delete(String stockCode) { //删除某一个Code
                    // After a delete, codes are split again into a first section of at most
                    // smallPageSize entries and a second section for the rest.
                    codes.remove(stockCode);
                    firstCodes.clear();
                    secondCodes.clear();
                    int codesSize = codes.size();
                    if (codesSize <= smallPageSize) {
                        firstCodes.addAll(codes);
                    } else {
                        firstCodes.addAll(codes.subList(0, smallPageSize));
                        secondCodes.addAll(codes.subList(smallPageSize, codesSize));
                    }
                    // Example: with smallPageSize 50 and 60 codes left, firstCodes gets codes 0 to
                    // 49 and secondCodes 50 to 59, and only those 50 structs are set to section 0.
                    // Each code in firstCodes must have a PorDataStruct in resultMap for the cast
                    // to work.
                    for (int i = 0; i < firstCodes.size(); i++) {
                        ((PorDataStruct) resultMap.get(firstCodes.get(i))).setSection(0);
                    }
                    // The shortened list is saved, the price alert entry for the code is removed,
                    // a quote call is made for that code alone, and the code is dropped from
                    // whichever pending list held it.
                    WatchlistStore.saveCodes(codes, 0);
                    PriceAlertHelper.deleteDividendStock(stockCode);
                    RequestCommand.sendQuoteCodes(stockCode, fieldList);
                    if (pendingFirstCodes.contains(stockCode)) {
                        pendingFirstCodes.remove(stockCode);
                    } else if (pendingSecondCodes.contains(stockCode)) {
                        pendingSecondCodes.remove(stockCode);
                    }
                    sections.clear();
                    sections.add(firstCodes);
                    sections.add(secondCodes);
                    headerAdapter.setItems(sections);
                    WatchlistRevampFM.instance.updateAiBarVisibility();
                }
            });
            initPullToRefresh(rootView);
            recyclerView.setOnScrollListener(recyclerScrollListener);
            setHeaderMode(WatchlistStore.watchlistMode);
        }
    }

    /**
     * Rebuilds codes and fieldList from the store and clears isSyncing, so the next sendRequest
     * skips its reload until the flag is set again.
     */
    @Override
    public void reloadData() {
        firstCodes.clear();
        sections.clear();
        codes.clear();
        fieldList.clear();
        codes.addAll(WatchlistStore.getSavedCodes());
        if ("A".equals(WatchlistStore.sortOrder)) {
            Collections.reverse(codes);
        }
        sections.add(codes);
        // firstCodes is filled only when the whole list fits, so a list longer than
        // smallPageSize leaves it empty here.
        if (codes.size() <= smallPageSize) {
            firstCodes.addAll(codes);
        }
        // fieldList was cleared above and is refilled in the order of portfolioFieldIds.
        Collections.addAll(fieldList, portfolioFieldIds);
        // Called with the full code list and the page size, after codes has been reversed for
        // order "A".
        initResultMaps(codes, smallPageSize);
        WatchlistStore.isSyncing = false;
    }

    @Override
    protected void onDataReady() {
        // The headerAdapter is only touched on the handler's thread, because this method is also reached
        // from the background thread in requestSortedCodes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (headerAdapter != null) {
                    headerAdapter.setSectionTimes(codeCache);
                    headerAdapter.setItems(sections);
                }
            }
        });
    }

    @Override
    public void updateStruct(String code, PorDataStruct struct, Map currentData) {
        EventQuoteHelper.fillHkQuote(code, struct, currentData);
    }

    /**
     * The field and order are written under the HK keys before the superclass applies them, so
     * initViews restores the last used sort the next time the view is created.
     */
    @Override
    public void applySort(String sortField, String sortOrder) {
        WatchlistStore.getTitleSortPrefs().edit().putString("lastSortField_HK", sortField).apply();
        WatchlistStore.getTitleSortPrefs().edit().putString("lastSortOrder_HK", sortOrder).apply();
        super.applySort(sortField, sortOrder);
        if (headerAdapter != null) {
            headerAdapter.setSortState(sortField, sortOrder);
        }
    }

    /**
     * The superclass handles every message first; this switch adds handling for three of them.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case APIConstants.REFRESH_ONHAND:
                try {
                    setLoadingVisibility(false);
                    // Each stock code goes through parseIntSafe and back to a string, so a code
                    // such as "00700" is saved as "700". Any exception from the cast or the loop
                    // is caught and printed, leaving the saved codes unchanged.
                    ArrayList<ClientPortfolioStruct> subPorList = (ArrayList<ClientPortfolioStruct>) msg.obj;
                    ArrayList tempList = new ArrayList();
                    for (ClientPortfolioStruct subPor : subPorList) {
                        tempList.add(String.valueOf(StringUtil.parseIntSafe(subPor.getStockCode()))); //去掉0
                    }
                    mergePortfolioCodes(tempList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 100003:
                // A pull-to-refresh in progress is ended only when the swipe view still exists.
                if (isRefreshing) {
                    if (swipe != null) {
                        compeleteRefresh();
                    }
                }
                onDataReady();
                setLoadingVisibility(false);
                WatchlistRevampFM.instance.updateAiBarVisibility();
                break;
            case UIREADY:
                // With saved order the stored WatchlistStore.sortOrder is re-applied; any other
                // field keeps the current sortOrder.
                String currentSortField = sortField;
                applySort(sortField, "myOrder".equals(currentSortField) ? WatchlistStore.sortOrder : sortOrder);
                // The refresh control in WatchlistRevampFM is hidden unless the update type is
                // HAND.
                if (SettingHelper.updateType != SettingHelper.HAND) {
                    WatchlistRevampFM.instance.refresh.setVisibility(View.GONE);
                }
                if (!AppJumpUtil.hasForexSync) {
                    GuideManager.showGuideById(3);
                }
                break;
        }
    }

    /**
     * Asks for the codes in sorted order on a new thread. With no codes only the loading indicator
     * is hidden. Otherwise sortKey becomes the comma-joined codes and the returned id is kept in
     * initialSortColumn for matching the reply.
     */
    public void requestSortedCodes() {
        final ArrayList requestCodes = new ArrayList(codes);
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // This runs off the main thread, so it reads a copy of codes taken before the thread
                // started. initialSortColumn is read and written without locking.
                sortKey = QuoteHelper.joinWithComma(requestCodes);
                // A sort request still open is sent with sendQuoteIndex before the new one;
                // initialSortColumn is not reset here and is passed on to fetchIntResultSync.
                if (initialSortColumn != -1) {
                    RequestCommand.sendQuoteIndex("6", initialSortColumn, previousSortField);
                }
                try {
                    if (requestCodes.size() > 0) {
                        // The whole list, rows 0 to requestCodes.size(), is asked for sorted, and the
                        // returned id identifies the matching reply in handleSortStruct.
                        initialSortColumn = RequestCommand.fetchIntResultSync("6", initialSortColumn, commandType, "0", sortField, sortOrder, 0, requestCodes.size(), "", "", sortKey);
                    } else {
                        setLoadingVisibility(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * The reply's codes come first, then any saved code the reply lacks, in saved order. Example:
     * reply [700, 5] with saved [1, 5, 700] gives [700, 5, 1]. firstCodes gets the whole list, and
     * FetchRunnable runs on the calling thread for the codes filterVisibleCodes returns.
     */
    @Override
    public void handleSortStruct(SortResult sortStruct, HashMap sortResult) {
        super.handleSortStruct(sortStruct, sortResult);
        // Replies to older sort requests are ignored. Only the reply with the current initialSortColumn
        // reorders the list.
        if (sortStruct.getRequestId() == initialSortColumn) {
            codes.clear();
            firstCodes.clear();
            codes.addAll(sortStruct.getCodes());
            List tempList = new ArrayList(WatchlistStore.getSavedCodes());
            tempList.removeAll(codes);
            codes.addAll(tempList);
            firstCodes.addAll(codes);
            new FetchRunnable(filterVisibleCodes(recyclerView, codes)).run();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater is kept because initViews inflates the sort header with it.
        rootView = inflater.inflate(LayoutRes.com_talrotia_watchlist_bmp, container, false);
        this.inflater = inflater;
        // These are the keys the header can sort by, with saved order "myOrder" first.
        sortFieldKeys = new String[]{"myOrder", "1", "2", "34", "40", "36", "37", "38"};
        setDefaultFlags();
        initViews();
        return createView(rootView);
    }

    /**
     * The shared lists and caches are emptied with the view, and the current sort is stored in
     * sortKeyMain and sortOrderMain, which initViews uses as the fallback when no HK key is
     * stored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codes.clear();
        sections.clear();
        firstCodes.clear();
        secondCodes.clear();
        resultMap.clear();
        bitmapCache.clear();
        swipe.setOnRefreshListener(null);
        swipe = null;
        clearColumnClicks(rootView);
        WatchlistStore.sortKeyMain = sortField;
        WatchlistStore.sortOrderMain = sortOrder;
    }

    /**
     * The open sort id is sent with sendQuoteIndex and reset to -1, each non-empty pending list is
     * sent with fieldList, and every tracking list is emptied so the next request starts from
     * nothing.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        if (initialSortColumn != -1) {
            RequestCommand.sendQuoteIndex("6", initialSortColumn, sortField);
            initialSortColumn = -1;
        }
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
        try {
            // While a sync is in progress the codes are reloaded from the store, keeping the
            // structs already in resultMap.
            if (WatchlistStore.isSyncing) {
                HashMap tempMap = new HashMap(resultMap);
                reloadData();
                resultMap.putAll(tempMap);
            }
            // An empty list is refilled from the store so there is something to request.
            if (codes != null && codes.size() == 0) {
                codes.addAll(WatchlistStore.getSavedCodes());
            }
            if (sortField.equals("myOrder")) {
                prepareMyOrderData();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posting waits until the headerAdapter has been updated, so the visible codes
                        // are read from the refreshed list before fetching on the pool.
                        AppJumpUtil.threadPool.execute(new FetchRunnable(filterVisibleCodes(recyclerView, codes)));
                    }
                });
            } else {
                requestSortedCodes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen name logged follows watchlistMode 0, 1 or 2; any other mode logs nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            switch (WatchlistStore.watchlistMode) {
                case 0:
                    AppJumpUtil.logScreen("Portfolio_HKWatchlist_grid");
                    break;
                case 1:
                    AppJumpUtil.logScreen("Portfolio_HKWatchlist_list");
                    break;
                case 2:
                    AppJumpUtil.logScreen("Portfolio_HKWatchlist_chart");
                    break;
            }
            // The import tip is offered each time the page becomes visible, unless it is
            // suppressed or importPortfolio is already set.
            if (!AppJumpUtil.isImportTipSuppressed() && !WatchlistStore.importPortfolio) {  //头寸导入
                showImportTip();
            }
        }
    }
}
