/*
 * Shows the user's Hong Kong holding codes from WatchlistStore as a two-section watchlist, loads
 * their quotes, and lets the user sort, delete and import portfolio codes. reloadData splits the
 * stored codes at firstSectionSize into firstSection and secondSection; initViews sets that size
 * from the login state before the first split. sendRequest either fetches quotes in stored order
 * or first asks the server to order each section through loadSortedCodes. Handler messages in
 * _refreshUI store section responses, refresh the adapter and take in imported holdings, which
 * mergePortfolioCodes and applyCodes turn into a saved code list of at most 50.
 */
package com.talrotia.library.marketdata.watchlist;

import app.market.StockDataFiller;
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

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.APIConstants;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Hong Kong portfolio watchlist page.
 */
public class HkPortfolioFragment extends SortHeaderFragment {
    /**
     * Field identifiers copied into fieldList, in this order, on every reloadData.
     */
    private String[] sortFields = new String[]{"1", "4", "3", "2", "34", "40", "36", "41", "42", "37", "38", "55",
            "43", "9", "10", "11", "12", "422", "49", "217"};
    /**
     * Comma-joined codes of the first section, rebuilt by reloadData and after a delete; when
     * empty, loadSortedCodes sends no sort request for that section.
     */
    private String firstSortCodes = "";
    private String secondSortCodes = "";
    private LayoutInflater ilf;
    /**
     * Holds firstSection and then secondSection; this is the list handed to the adapter.
     */
    private List sections = new ArrayList();
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codes.clear();
        sections.clear();
        firstSection.clear();
        secondSection.clear();
        resultMap.clear();
        swipe.setOnRefreshListener(null);
        swipe = null;
        // Keeps the current sort as the fallback that initViews uses when no lastSortField_HK or
        // lastSortOrder_HK preference exists.
        WatchlistStore.sortKeyMain = sortField;
        WatchlistStore.sortOrderMain = sortOrder;
    }

    @Override
    public void sendRequest() {
        try {
            // Mode 2 uses its own URL; setUserVisibleHint logs that mode as the chart view.
            if (WatchlistStore.watchlistMode == 2) {
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_hk_url, RequestCommand.undefinedValue);
            } else {
                url = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_hk_stock_unexpand_url,
                        RequestCommand.undefinedValue);
            }
            // Codes are refilled from the stored holdings only when the list is empty.
            if(codes != null && codes.size() == 0){
                codes.addAll(WatchlistStore.getHoldingCodes());

            }
            if (codes.size() > 0) {
                // A negative sortColumn means no server sort, so codes are fetched in stored order.
                // Otherwise the server returns each section's order first.
                if (sortColumn < 0) {
                    reloadData();
                    new CodesFetchThread(codes).start();
                } else {
                    // reloadData resets the section data, so while a sync is flagged the loaded
                    // quote entries are copied first and merged back afterwards; reloadData also
                    // clears isSyncing, so this happens once per sync.
                    if(WatchlistStore.isSyncing){
                        HashMap<String,PorDataStruct> resultMapTemp  = new HashMap(this.resultMap);
                        reloadData();
                        this.resultMap.putAll(resultMapTemp);
                    }
                    loadSortedCodes();
                }
            } else {
                // With no codes there is nothing to fetch; message 100003 hides the loading view
                // and refreshes the adapter with the empty sections.
                mHandler.sendEmptyMessage(100003);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStructUpdated(String code,PorDataStruct struct,Map resultMap){
        StockDataFiller.fillQuoteData(code,struct,resultMap);
    }
    /**
     *需要排序的股票放至这里
     */
    public void loadSortedCodes() {
        // This runs off the UI thread. codes is cleared first, on the UI thread where the sort
        // callbacks and the adapter use it, and then filled by the sort callbacks, the first
        // section at the head and the second at the tail.
        new Thread() {
            @Override
            public void run() {
                super.run();
                mHandler.post(() -> codes.clear());
                // The first section is sorted with RequestCommand.contentKey and the second with
                // contentDlKey, each request covering offset 0 to that section's size.
                if (!TextUtils.isEmpty(firstSortCodes)) {
                    RefreshContentFragment.SortCodesCallBack rtCallback = new RefreshContentFragment.SortCodesCallBack() {
                        @Override
                        public void onSortComplete() {
                        }

                        @Override
                        public String getSortKey(String commaDelimitedCodes) {
                            // The server order comes first, and codes the server left out keep
                            // their old order at the end; for example, firstSection [1,2,3] with a
                            // reply "3,1" becomes [3,1,2].
                            List<String> tempCodes1 = new ArrayList<>(firstSection);
                            firstSection.clear();
                            firstSection.addAll(QuoteHelper.splitToList(commaDelimitedCodes, ","));
                            tempCodes1.removeAll(firstSection);
                            firstSection.addAll(tempCodes1);
                            codes.addAll(0, firstSection);
                            // Each finished section starts its own fetch over the shared codes
                            // list, so when both sections are sorted two fetches run.
                            new CodesFetchThread(codes).start();
                            return null;
                        }
                    };

                    String url = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey);
                    RequestCommand.requestSortedCodes(rtCallback, url, "6", "0", sortField, sortOrder, 0, firstSection.size(), firstSortCodes, "", true);
                }
                if (!TextUtils.isEmpty(secondSortCodes)) {
                    RefreshContentFragment.SortCodesCallBack dlCallback = new RefreshContentFragment.SortCodesCallBack() {
                        @Override
                        public void onSortComplete() {
                        }

                        @Override
                        public String getSortKey(String commaDelimitedCodes) {
                            List<String> tempCodes2 = new ArrayList<>(secondSection);
                            secondSection.clear();
                            secondSection.addAll(QuoteHelper.splitToList(commaDelimitedCodes, ","));
                            tempCodes2.removeAll(secondSection);
                            secondSection.addAll(tempCodes2);
                            // The second section is appended at the tail, after any first-section
                            // codes inserted at the head.
                            codes.addAll(secondSection);
                            new CodesFetchThread(codes).start();
                            return null;
                        }
                    };

                    String url = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
                    RequestCommand.requestSortedCodes(dlCallback, url, "6", "0", sortField, sortOrder, 0, secondSection.size(), secondSortCodes, "", true);
                }
                // With both sections empty no sort reply will come, so the loading view is hidden
                // here.
                if (TextUtils.isEmpty(firstSortCodes) && TextUtils.isEmpty(secondSortCodes)) {
                    setLoadingVisibility(false);
                }
            }
        }.start();
    }

    @Override
    protected void refreshAdapter() {
        if (adapter != null) {
            adapter.setSectionTimes(sectionTimes);
            adapter.setItems(sections);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Stores the raw first-section response and, as that section's time, the value that
            // QuoteHelper.pickMarketCode picks from it for "HK"; 100002 does the same for the
            // second section.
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
            // Handles imported portfolio holdings. Each stock code goes through
            // StringUtil.parseIntSafe and back to a string before the merge; any failure is
            // printed and the message is dropped.
            case APIConstants.REFRESH_ONHAND:
                try {
                    setLoadingVisibility(false);
                    ArrayList<ClientPortfolioStruct> clientPortfolioStructs = (ArrayList<ClientPortfolioStruct>)msg.obj;
                    ArrayList<String> codes = new ArrayList<>();
                    for(ClientPortfolioStruct struct : clientPortfolioStructs){
                        codes.add(String.valueOf(StringUtil.parseIntSafe(struct.getStockCode())));
                    }
                    mergePortfolioCodes(codes);

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case UIREADY:
                // The stored order in WatchlistStore.sortOrder is used for "myOrder"; any other
                // field keeps this fragment's sortOrder.
                applySortField(sortField, "myOrder".equals(sortField)?WatchlistStore.sortOrder:sortOrder);
                break;
        }
    }

    /**
     * duplicate holds the current codes that were not imported and remove holds the imported codes
     * that are new. If current is non-empty and the sizes differ, some codes overlap and the user
     * chooses to accumulate or replace; for example, current [1,2] and import [2,3] give duplicate
     * [1] and remove [3], so accumulate saves [1,2,3] and replace saves [2,3]. With no overlap,
     * such as current [1] and import [3], the lists are simply joined into [1,3].
     */
    private void mergePortfolioCodes(ArrayList<String> codes){
        final ArrayList<String> current = new ArrayList<>(WatchlistStore.getHoldingCodes());
        final ArrayList<String> duplicate = new ArrayList<>(current);
        final ArrayList<String> remove = new ArrayList<>(codes);
        duplicate.removeAll(codes);
        remove.removeAll(current);
        if(current.size() > 0 && current.size()!= duplicate.size()){
            ImportDuplicateDialog duplicateDialog = new ImportDuplicateDialog(getActivity());

            duplicateDialog.setListener(new ImportDuplicateDialog.DuplicateListener() {
                @Override
                public void onAccumulate() {
                    current.addAll(remove);
                    applyCodes(current);
                }

                @Override
                public void onReplace() {
                    applyCodes(codes);

                }
            });
            duplicateDialog.show();
        }else{
            current.addAll(codes);
            applyCodes(current);
        }
    }

    /**
     * Saves at most the first 50 codes, for example 50 of 60, and shows a toast saying the list is
     * full. It then switches the sort to "myOrder", rebuilds the sections while keeping the loaded
     * quote entries, and requests fresh data.
     */
    private void applyCodes(ArrayList<String> codes){


        if(codes.size() > 50){
            WatchlistStore.setWatchListHistory(codes.subList(0,50),0);
            new ToastPopup(AppJumpUtil.getResString(StringRes2.com_talrotia_hk_watchlist)+AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio_full), AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_error_sign)).show();
        }else{
            WatchlistStore.setWatchListHistory(codes,0);
        }

        sortField = "myOrder";
        sortOrder = "D";
        // The stored WatchlistStore.sortOrder is passed here, not the "D" just assigned to
        // sortOrder.
        applySortField(sortField, WatchlistStore.sortOrder);
        final HashMap<String, PorDataStruct> resultMapTemp = new HashMap(resultMap);
        reloadData();
        resultMap.putAll(resultMapTemp);
        performRequest();
    }


    /**
     * Shows loading and asks the trade API for holdings through mHandler; when no trade API
     * exists, loading is hidden again at once.
     */
    private void requestPortfolio(){
        setLoadingVisibility(true);
        if(AppJumpUtil.tradeApi != null){
            AppJumpUtil.tradeApi.sendAPIPortfolioHolding(mHandler,"","");
        } else {
            setLoadingVisibility(false);
        }

    }

    /**
     * The import flags are set as soon as the dialog is shown, whether or not the user confirms;
     * only a confirm requests the portfolio.
     */
    private void showImportPopup(){
        ImportTipDialog importTipDialog = new ImportTipDialog(getActivity());
        importTipDialog.setListener(new ImportTipDialog.ImportTipListener(){
            @Override
            public void onConfirm(){

                requestPortfolio();

            }
            });
            importTipDialog.show();
            WatchlistStore.setImportPortfolioDone();
            WatchlistStore.clearImportTip();
    }

    @Override
    protected void applySortField(String sortKey,String sortOrder){
        // Saves the chosen sort in preferences so that initViews restores it as the starting sort.
        WatchlistStore.getPrefAll().edit().putString("lastSortField_HK",sortKey).apply();
        WatchlistStore.getPrefAll().edit().putString("lastSortOrder_HK",sortOrder).apply();
        super.applySortField(sortKey,sortOrder);
        if(adapter != null){
            adapter.setSortState(sortKey, sortOrder);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible it may show guide 3, logs the screen name for modes 0 to
        // 2, and offers the portfolio import when the flags allow it.
        if (isVisibleToUser) {
            if(!AppJumpUtil.hasForexSync) {
                GuideManager.showGuideById(3);
            }
            int mode = WatchlistStore.watchlistMode;
            switch (mode) {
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
            if(!AppJumpUtil.isFlagO() && AppJumpUtil.appsFlyerEnabled && !WatchlistStore.importPortfolio){
                showImportPopup();
            }
        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_watchlist_bmp, null);
        ilf = inflater;
        initViews();
        // The inflated root is passed to createView, and its return value is what the fragment
        // shows.
        return createView(rootView);
    }

    private void initViews() {
        if(rootView == null){
            return;
        }
        // remark becomes the third section title; it is non-empty only when AppJumpUtil.isFlagO()
        // is true.
        String remark =  AppJumpUtil.isFlagO() ? AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime_provided_by_HKEx) + "\n" + AppJumpUtil.getResString(StringRes2.com_talrotia_tip_20rt_only) : "";
        // Without status two there is one section of 50 on the delayed key; with it, 20 codes use
        // the realtime key and 30 the delayed key. Either way the total is 50, the same cap
        // applyCodes enforces.
        if (!LoginState.isStatusTwo()) {
            firstSectionSize = 50;
            secondSectionSize = 0;
            firstRequestParam = RequestCommand.contentDlKey;
            secondRequestParam = RequestCommand.contentDlKey;
            firstRequestSuffix = RequestCommand.groupIdParam + "=dl";
            secondRequestSuffix = RequestCommand.groupIdParam + "=dl";
            sectionTitles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15), remark};
        } else {
            firstSectionSize = 20;
            secondSectionSize = 30;
            firstRequestParam = RequestCommand.contentKey;
            secondRequestParam = RequestCommand.contentDlKey;
            firstRequestSuffix = RequestCommand.groupIdParam + "=rt";
            secondRequestSuffix = RequestCommand.groupIdParam + "=dl";
            sectionTitles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15),
                    remark
            };
        }
        // This must follow the size setup, because reloadData splits the codes at
        // firstSectionSize.
        reloadData();
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // With no codes there is nothing to fetch, so the pull-to-refresh ends at once.
                if (codes.size() == 0) compeleteRefresh();
                else {
                    performRequest();
                    MainHelper.delayRequestFullAd("");
                    if(WatchlistFragment4.instance != null){
                        WatchlistFragment4.instance.trackPortfolioView();
                    }
                }
            }
        });

        View view = ilf.inflate(LayoutRes.com_talrotia_watchlist_listview_field_name_copy, null);
        applyTextSizes(view);
        initSortHeader(view, WatchlistStore.getPrefAll().getString("lastSortField_HK",WatchlistStore.sortKeyMain),WatchlistStore.getPrefAll().getString("lastSortOrder_HK",WatchlistStore.sortOrderMain));

        View importTip = rootView.findViewById(ViewIds.ll_import_tip);
        TextView tvTip = rootView.findViewById(ViewIds.tv_tip);
        Button btnImport = rootView.findViewById(ViewIds.btn_import_login);
        btnImport.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                AppJumpUtil.getWindowHandler().showLoginOrLogoutPop(AppJumpUtil.currentActivity);

            }
        });

        AppJumpUtil.setScaledTextSize(tvTip,15.0f);
        AppJumpUtil.setScaledTextSize(btnImport,15.0f);
        // The import banner shows only when both flags are off, no HK codes are saved yet and
        // WatchlistStore.importTip is set.
        if(!AppJumpUtil.isFlagO() && !AppJumpUtil.appsFlyerEnabled && WatchlistStore.getHoldingCodes().size() == 0 && WatchlistStore.importTip){
            importTip.setVisibility(View.VISIBLE);
        }


        recyclerView = rootView.findViewById(ViewIds.recycler_view);
        // The adapter gets the same sections list and resultMap that reloadData and the delete
        // handler change in place.
        adapter = new WatchlistAdapter(this, sections, resultMap, bitmaps, ilf, WatchlistStore.watchlistMode, true);
        WatchlistStore.fillSet(sections, WatchlistStore.hkCodes);
        adapter.setSelectedCodes(WatchlistStore.hkCodes);
        adapter.setShowRemark(true);
        adapter.setSectionLabels(sectionTitles);
        // A header sort change collapses the sections, saves and applies the new sort, then
        // requests data again.
        adapter.setSortListener(new WatchlistAdapter.SortChangeListener() {
            @Override
            public void onSortChanged(String sortKey, String sortOrder) {
                collapseSections();
                applySortField(sortKey,sortOrder);
                performRequest();
            }
        }, columnFields, columnOrders);
        adapter.attachRecyclerView(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        // A delete removes the code, splits the rest again and saves them; for example, 25 codes
        // with a first section of 20 leave 24, split 20 and 4.
        adapter.setSelectionListener(new WatchlistStore.PortfolioDeleteListener() {
            @Override
            public void delete(String code) {
                MainHelper.delayRequestFullAd("");
                codes.remove(code);
                firstSection.clear();
                secondSection.clear();
                int size = codes.size();
                // After a delete, the codes are split again by firstSectionSize, so a code from the
                // second section can move up into the first.
                if (size <= firstSectionSize) firstSection.addAll(codes);
                else {
                    firstSection.addAll(codes.subList(0, firstSectionSize));
                    secondSection.addAll(codes.subList(firstSectionSize, size));
                }
                // Entries now in the first section are marked section 0, which covers a code that
                // moved up; each code must already have a PorDataStruct in resultMap.
                for (int index = 0; index < firstSection.size(); index++) {
                    ((PorDataStruct) resultMap.get(firstSection.get(index))).setSection(0);
                }
                WatchlistStore.setWatchListHistory(codes,0);
                PriceAlertHelper.deleteDividendStock(code);
                sections.clear();
                sections.add(firstSection);
                sections.add(secondSection);
                firstSortCodes = QuoteHelper.joinWithComma(firstSection);
                secondSortCodes = QuoteHelper.joinWithComma(secondSection);
                adapter.setItems(sections);
                WatchlistFragment4.instance.updateAiTipVisibility();
            }
        });
        applySectionMode(WatchlistStore.watchlistMode);

    }
    @Override
    public void reloadData() {
        // Rebuilds all lists from the stored holdings; with sortOrder "A" they are reversed, so
        // [a,b,c] becomes [c,b,a] before the split.
        firstSection.clear();
        secondSection.clear();
        fieldList.clear();
        codes.clear();
        sections.clear();
        codes.addAll(WatchlistStore.getHoldingCodes());


        if("A".equals(WatchlistStore.sortOrder)){
            Collections.reverse(codes);
        }
        int size = codes.size();
        // For example, 25 codes with a first section of 20 split into 20 and 5; 20 codes or fewer
        // leave the second section empty.
        if (size <= firstSectionSize) firstSection.addAll(codes);
        else {
            firstSection.addAll(codes.subList(0, firstSectionSize));
            secondSection.addAll(codes.subList(firstSectionSize, size));
        }
        sections.add(firstSection);
        sections.add(secondSection);
        firstSortCodes = QuoteHelper.joinWithComma(firstSection);
        secondSortCodes = QuoteHelper.joinWithComma(secondSection);

        for (String temp : sortFields) {
            fieldList.add(temp);
        }

        // buildResultMap is given the first-section size along with the codes.
        buildResultMap(codes, firstSectionSize);
        // Clearing the flag here means sendRequest keeps the old quotes across only one reload per
        // sync.
        WatchlistStore.isSyncing = false;
    }


}
