/*
 * Shows a two-section watchlist of stock codes in a pinned-header recycler view and keeps each
 * section either in stored order or in a server sort order. onCreateView runs initMarketType,
 * which sets listReady and marketType from the login state, and then initViews, which sets the
 * titles, the URL keys and the adapter. sendRequest either rebuilds the stored order (sort field
 * "myOrder") or starts requestSortedCodes, whose results come back through handleSortStruct or a
 * URL callback. firstCodes, secondCodes, codes and sectionList are shared by reference with the
 * adapter and the base class, so they are changed in place.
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

import quote.SortResult;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchlistFragment3 extends SortHeaderFragmentExt {
    private final String shMarketValue = "1";
    private final String szMarketValue = "2";
    /**
     * Copied into fieldList by every rebuildCodeLists and passed with the quote calls in the
     * delete listener and in removeRequest.
     */
    private String[] defaultFields = {"1", "4", "3", "2", "34", "40", "36", "41", "42", "315", "37", "38", "9", "10", "11", "12", "327", "286", "422"};
    /**
     * Always holds firstCodes and then secondCodes, the same list objects, and is given to the
     * adapter by reference.
     */
    private List sectionList = new ArrayList();
    /**
     * Either "1" or "2". It picks the titles and URL keys in initViews, and it picks which stored
     * history the second-section URL callback takes its leftover codes from.
     */
    private String marketType = "1";
    private View rootView;
    private LayoutInflater inflater;
    /**
     * -1 means no live sort request is outstanding for the first section. Otherwise it holds the
     * id from fetchIntResultSync, which handleSortStruct matches and the cancel calls reset.
     */
    private int shRequestId = -1;
    /**
     * The first section's codes joined by QuoteHelper.joinWithComma. When it is empty, no sort
     * request is sent for that section.
     */
    private String shSortKey = "";
    private String shSortOrder = "";
    private int szRequestId = -1;
    private String szSortKey = "";
    private String szSortOrder = "";

    private void initViews() {
        // Does nothing until onCreateView has inflated the root view.
        if (rootView == null) return;
        sectionTitles = new String[2];
        smallPageSize = 20;
        largePageSize = 20;
        // With marketType "1", each section's title depends on whether live sorting is enabled for
        // that slot, and the URL keys go in the order contentKey, then contentDlKey.
        if (marketType.equals(shMarketValue)) {
            if (listReady[0]) {
                sectionTitles[0] = AppJumpUtil.appContext.getString(StringRes2.com_talrotia_sh_ss);
            } else {
                sectionTitles[0] = AppJumpUtil.appContext.getString(StringRes2.com_talrotia_sh_rt);
            }
            if (listReady[1]) {
                sectionTitles[1] = AppJumpUtil.appContext.getString(StringRes2.com_talrotia_sz_ss);
            } else {
                sectionTitles[1] = AppJumpUtil.appContext.getString(StringRes2.com_talrotia_sz_dl);
            }
            quoteUrlFirst = RequestCommand.contentKey;
            quoteUrlSecond = RequestCommand.contentDlKey;
        } else {
            // marketType "2" is set only for trade two without group two, so the titles and the
            // URL keys are swapped and the first section holds the other market.
            sectionTitles[0] = AppJumpUtil.appContext.getString(StringRes2.com_talrotia_sz_ss);
            sectionTitles[1] = AppJumpUtil.appContext.getString(StringRes2.com_talrotia_sh_rt);
            quoteUrlFirst = RequestCommand.contentDlKey;
            quoteUrlSecond = RequestCommand.contentKey;
        }
        // Must run before the headerAdapter is built, because the headerAdapter takes sectionList, resultMap
        // and bitmapCache by reference.
        reloadData();
        final View header = inflater.inflate(LayoutRes.com_talrotia_watchlist_listview_field_name_copy, null);
        setHeaderTextSize(header);
        // The initial sort comes from the saved preferences. If none is saved, it falls back to
        // WatchlistStore.sortKeyAShare and sortOrderAShare, which onDestroyView writes.
        initSortHeader(header, WatchlistStore.getSortPreferences().getString("lastSortField_AS", WatchlistStore.sortKeyAShare)
                , WatchlistStore.getSortPreferences().getString("lastSortOrder_AS", WatchlistStore.sortOrderAShare));
        recyclerView = (PinnedHeaderRecyclerView) rootView.findViewById(ViewIds.recycler_view);
        headerAdapter = new WatchlistAdapter(this, sectionList, resultMap, bitmapCache, inflater, WatchlistStore.watchlistMode);
        headerAdapter.setMarket(1);
        headerAdapter.setSectionLabels(sectionTitles);
        // A header tap collapses the header, stores and applies the new sort, and then requests
        // again.
        headerAdapter.setSortListener((field, order) -> {
            collapseHeader();
            applySort(field, order);
            performRequest();
        }, columnFields, columnOrders);
        headerAdapter.attachRecyclerView(getContext(),recyclerView);
        recyclerView.setAdapter(headerAdapter);
        // Removes a deleted code from codes and from whichever section holds it, then writes that
        // section back to storage.
        headerAdapter.setSelectionListener(new WatchlistStore.PortfolioDeleteListener() {
            @Override
            public void delete(String code) {
                codes.remove(code);
                if (firstCodes.contains(code)) {
                    firstCodes.remove(code);
                } else if (secondCodes.contains(code)) {
                    secondCodes.remove(code);
                }
                int type = AppJumpUtil.getStockType(code);
                // Because fillCodeLists swaps the sections for trade two without group two, each
                // history is written back from the section it was loaded from: for type 1 that is
                // secondCodes in that case and firstCodes otherwise.
                if (type == 1) {
                    if (LoginState.isTradeTwo() && !LoginState.isGroupTwo()) {
                        WatchlistStore.setWatchListHistory(secondCodes, 1);
                    } else {
                        WatchlistStore.setWatchListHistory(firstCodes, 1);
                    }
                } else if (type == 2) {
                    if (LoginState.isTradeTwo() && !LoginState.isGroupTwo()) {
                        WatchlistStore.setWatchListHistory(firstCodes, 2);
                    } else {
                        WatchlistStore.setWatchListHistory(secondCodes, 2);
                    }
                }
                // When the code's market has live access (type 1 with group two, type 2 with trade
                // two), sendQuoteCodes is sent for it and it is dropped from the pending lists
                // that removeRequest would later send.
                if ((type == 1 && LoginState.isGroupTwo()) || type == 2 && LoginState.isTradeTwo()) {
                    RequestCommand.sendQuoteCodes(code, fieldList);
                    if (pendingFirstCodes.contains(code)) {
                        pendingFirstCodes.remove(code);
                    } else if (pendingSecondCodes.contains(code)) {
                        pendingSecondCodes.remove(code);
                    }
                }
                // Rebuilds sectionList from the same two lists and recomputes the sort keys, so
                // the next sort request covers only the remaining codes.
                getSectionList().clear();
                getSectionList().add(firstCodes);
                getSectionList().add(secondCodes);
                shSortKey = QuoteHelper.joinWithComma(firstCodes);
                szSortKey = QuoteHelper.joinWithComma(secondCodes);
                shSortOrder = QuoteHelper.joinWithComma(firstCodes);
                szSortOrder = QuoteHelper.joinWithComma(secondCodes);
                headerAdapter.setItems(getSectionList());
            }
        });
        initPullToRefresh(rootView);
        // The refresh listener is attached only if the swipe view is pullable or a market without
        // live access has stored codes; otherwise pulling does not call performRequest.
        if (swipe.getPullable() || (!LoginState.isGroupTwo() && WatchlistStore.getWatchListHistoryAShare().size() != 0)
                || (!LoginState.isTradeTwo() && WatchlistStore.getWatchListHistoryAShareSz().size() != 0)) {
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




    /**
     * Clears and refills every list in place rather than replacing it, because the headerAdapter and the
     * base class keep references to these list objects.
     */
    private void rebuildCodeLists() {
        firstCodes.clear();
        secondCodes.clear();
        codes.clear();
        getSectionList().clear();
        fieldList.clear();
        // fillCodeLists also fills codes, so codes always ends up as firstCodes followed by
        // secondCodes.
        fillCodeLists();
        getSectionList().add(firstCodes);
        getSectionList().add(secondCodes);
        fieldList.addAll(Arrays.asList(defaultFields));
        shSortKey = QuoteHelper.joinWithComma(firstCodes);
        szSortKey = QuoteHelper.joinWithComma(secondCodes);
        shSortOrder = QuoteHelper.joinWithComma(firstCodes);
        szSortOrder = QuoteHelper.joinWithComma(secondCodes);

    }

    /**
     * The booleans in listReady decide between a live server sort, which uses a request id,
     * and a URL sort. Without group two but with trade two, only slot 0 is enabled and the SZ list
     * becomes the first section.
     */
    private void initMarketType() {
        if (LoginState.isGroupTwo()) {
            listReady[0] = true;
            marketType = this.shMarketValue;
            if (LoginState.isTradeTwo()) {
                listReady[1] = true;
            }
        } else {
            if (LoginState.isTradeTwo()) {
                listReady[0] = true;
                listReady[1] = false;
                marketType = szMarketValue;
            } else {
                // With neither login flag set, listReady is left as it was and marketType is "1".
                marketType = shMarketValue;
            }
        }
    }

    private void fillCodeLists() {
        // The same condition as in initMarketType swaps the two stored histories, so the first
        // section matches the first title.
        if (LoginState.isTradeTwo() && !LoginState.isGroupTwo()) {
            firstCodes.addAll(WatchlistStore.getWatchListHistoryAShareSz());
            secondCodes.addAll(WatchlistStore.getWatchListHistoryAShare());
        } else {
            firstCodes.addAll(WatchlistStore.getWatchListHistoryAShare());
            secondCodes.addAll(WatchlistStore.getWatchListHistoryAShareSz());
        }
        // Sort order "A" reverses both sections; for example [x, y, z] becomes [z, y, x], and
        // codes is built after the reversal.
        if ("A".equals(WatchlistStore.sortOrder)) {
            Collections.reverse(firstCodes);
            Collections.reverse(secondCodes);
        }
        codes.addAll(firstCodes);
        codes.addAll(secondCodes);
    }

    /**
     * Used for the "myOrder" path. It cancels each section's outstanding live sort when that
     * section has codes and live sorting, and resets its id to -1 so that handleSortStruct ignores
     * late replies. It then restores the stored order and pushes it to the adapter.
     */
    private void refreshSortRequests() {
        if (!TextUtils.isEmpty(shSortKey) && listReady[0]) {
            if (shRequestId != -1) {
                RequestCommand.sendQuoteIndex("6", shRequestId, previousSortField);
                shRequestId = -1;
            }
        }
        if (!TextUtils.isEmpty(this.szSortKey) && this.listReady[1]) {
            if (szRequestId != -1) {
                RequestCommand.sendQuoteIndex("6", this.szRequestId, previousSortField);
                szRequestId = -1;
            }
        }
        rebuildCodeLists();
        onDataReady();

    }

    /**
     * Rebuilds the lists, then sets up the result maps with codes and the first section's size as
     * the split. For example, 3 + 2 codes give 5 entries split after 3. It clears isSyncing so
     * that sendRequest does not reload again.
     */
    @Override
    public void reloadData() {
        rebuildCodeLists();
        initResultMaps(codes, firstCodes.size());
        WatchlistStore.isSyncing = false;
    }

    @Override
    protected void onDataReady() {
        // Posted to mHandler so the adapter is updated on the handler's thread. The null check
        // covers calls that arrive before initViews has built the adapter.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            if (headerAdapter != null) {
              headerAdapter.setSectionTimes(codeCache);
              headerAdapter.setItems(getSectionList());
            }
          }
        });
    }

    @Override
    public void updateStruct(String stockCode, PorDataStruct porData, Map data) {
        EventQuoteHelper.fillAShareQuote(stockCode, porData, data);
    }

    @Override
    public void applySort(String field, String order) {

        // Both values are saved on every sort, and initViews reads them back on the next view
        // creation.
        WatchlistStore.getSortPreferences().edit().putString("lastSortField_AS", field).apply();
        WatchlistStore.getSortPreferences().edit().putString("lastSortOrder_AS", order).apply();
        super.applySort(field, order);
        if (headerAdapter != null) {
            headerAdapter.setSortState(field, order);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Messages 100001 and 100002 carry string arrays. Each fills one codeCache slot, which
            // onDataReady passes to setSectionTimes; the second slot uses "SH" under trade two and
            // "SZ" otherwise.
            case 100001:
                fieldValues = (String[]) msg.obj;
                codeCache[0] = QuoteHelper.pickMarketCode(fieldValues,"SH");
                break;
            case 100002:
                dataTypes = (String[]) msg.obj;
                codeCache[1] = QuoteHelper.pickMarketCode(dataTypes,LoginState.isTradeTwo() ? "SH" : "SZ");
                break;
            // Message 100003 ends a pull-to-refresh that is in progress, pushes the lists to the
            // adapter and hides the loading view. The second-section URL callback sends it.
            case 100003:
                if (isRefreshing && swipe != null) {
                    compeleteRefresh();
                }
                onDataReady();
                setLoadingVisibility(false);
                break;
            // For "myOrder" the order comes from WatchlistStore.sortOrder, which also controls the
            // reversal in fillCodeLists; any other field keeps the current sortOrder.
            case UIREADY: {
                String groupId;
                if ("myOrder".equals(sortField)) {
                    groupId = WatchlistStore.sortOrder;
                }else{
                    groupId = sortOrder;
                }
                applySort(sortField, groupId);
                GuideManager.showGuideById(3);
                break;
            }
        }
    }

    @Override
    public void handleSortStruct(SortResult sortStruct, HashMap fieldFlags) {
        // The reply's codes become the section's new order, and codes the reply did not include
        // are appended in their old order. For example, [a, b, c] with a reply of [c, a] becomes
        // [c, a, b].
        if (sortStruct.getRequestId() == shRequestId) {
            List origin = new ArrayList<>(firstCodes);
            codes.clear();
            firstCodes.clear();
            firstCodes.addAll(sortStruct.getCodes());
            origin.removeAll(firstCodes);
            firstCodes.addAll(origin);
            codes.addAll(firstCodes);
            codes.addAll(secondCodes);
            // The fetch for the visible codes runs on the calling thread here, not on the thread
            // pool.
            new FetchRunnable(filterVisibleCodes(recyclerView, codes)).run();
            onDataReady();
        }
        if( sortStruct.getRequestId() == szRequestId ) {
            List  origin = new ArrayList<>(secondCodes);
            codes.clear();
            secondCodes.clear();
            secondCodes.addAll(sortStruct.getCodes());
            origin.removeAll(secondCodes);
            secondCodes.addAll(origin);
            codes.addAll(firstCodes);
            codes.addAll(secondCodes);
            new FetchRunnable(filterVisibleCodes(recyclerView, codes)).run();
            onDataReady();
        }
    }

    public void requestSortedCodes() {
        // Runs on a new thread because fetchIntResultSync blocks. The lists are changed only on
        // the main thread, where the replies and the adapter use them: the clear is posted there
        // and runs before any reply.
        new Thread(){
            @Override
            public void run() {
                super.run();
              mHandler.post(() -> codes.clear());
              // For each section with codes, live sorting gets a request id whose reply arrives in
              // handleSortStruct. Otherwise a URL sort is made with a callback that reorders the
              // list.
              if (!TextUtils.isEmpty(getShSortKey())) {
                if (listReady[0]) {
                  if (getShRequestId() != -1) {
                    RequestCommand.sendQuoteIndex("6", getShRequestId(), previousSortField);
                  }
                  // The old id is cancelled first and then replaced by the new one. The requested
                  // range is 0 to the section size.
                  setShRequestId(RequestCommand.fetchIntResultSync("6", getShRequestId(), commandType, "13", sortField, sortOrder,
                      0, firstCodes.size(), "", "", getShSortOrder()));
                } else {
                  RefreshContentFragment.SortCodesCallBack sortCodesCallBack = new RefreshContentFragment.SortCodesCallBack() {
                    @Override
                    public void onSortComplete() {
                    }

                    @Override
                    public String getSortKey(String sortkey) {
                      // Merges like handleSortStruct, but the leftover codes come from the stored
                      // history rather than the current list. Unlike the second-section callback,
                      // it sends no message 100003.
                      codes.clear();
                      firstCodes.clear();
                      firstCodes.addAll(QuoteHelper.splitToList(sortkey, ","));
                      List<String> origin = new ArrayList<>(WatchlistStore.getWatchListHistoryAShare());
                      origin.removeAll(firstCodes);
                      firstCodes.addAll(origin);
                      codes.addAll(firstCodes);
                      codes.addAll(secondCodes);
                      AppJumpUtil.threadPool.execute(new FetchRunnable(filterVisibleCodes(recyclerView, codes)));
                      return null;
                    }
                  };
                  RequestCommand.requestSortedCodes(sortCodesCallBack, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey),
                      "6", "13", sortField, sortOrder, 0, firstCodes.size(), getShSortKey(), "", false);
                }
              }
              if (!TextUtils.isEmpty(getSzSortKey())) {
                if (listReady[1]) {
                  if (getSzRequestId() != -1) {
                    RequestCommand.sendQuoteIndex("6", getSzRequestId(), previousSortField);
                  }
                  setSzRequestId(RequestCommand.fetchIntResultSync("6", getSzRequestId(), commandType, "13", sortField, sortOrder,
                      0, secondCodes.size(), "", "", getSzSortOrder()));
                } else {

                  // listReady[1] is always false in this branch, so the contentKey URL is used
                  // whenever isTradeTwo.
                  String szUrl;
                  if (LoginState.isTradeTwo() && !listReady[1]) {
                    szUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey);
                  } else {
                    szUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
                  }
                  RefreshContentFragment.SortCodesCallBack sortCodesCallBack2 = new RefreshContentFragment.SortCodesCallBack() {
                    @Override
                    public void onSortComplete() {
                    }

                    @Override
                    public String getSortKey(String sortkey) {
                      codes.clear();
                      secondCodes.clear();
                      secondCodes.addAll(QuoteHelper.splitToList(sortkey, ","));
                      // With marketType "1" the leftovers come from the Sz history, otherwise from
                      // the other history, which matches how fillCodeLists filled the second
                      // section.
                      List<String> origin = new ArrayList<>(marketType.equals("1") ? WatchlistStore.getWatchListHistoryAShareSz() : WatchlistStore.getWatchListHistoryAShare());
                      origin.removeAll(secondCodes);
                      secondCodes.addAll(origin);
                      codes.addAll(firstCodes);
                      codes.addAll(secondCodes);
                      AppJumpUtil.threadPool.execute(new FetchRunnable(filterVisibleCodes(recyclerView, codes)));
                      // Message 100003 ends any refresh in progress and updates the adapter.
                      mHandler.sendEmptyMessage(100003);
                      return null;
                    }
                  };
                  RequestCommand.requestSortedCodes(sortCodesCallBack2, szUrl,
                      "6", "13", sortField, sortOrder, 0, secondCodes.size(), getSzSortKey(), "", false);
                }
              }
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_watchlist_bmp, null);
        this.inflater = inflater;
        // "myOrder" selects the stored-order path in sendRequest; the other keys are sent as the
        // sort field.
        sortFieldKeys = new String[]{"myOrder", "1", "2", "34", "40", "36", "37", "38"};
        // Must run before initViews, because the titles and URL keys read listReady and
        // marketType.
        initMarketType();
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lists are cleared in place, because the adapter and the base class still hold these
        // objects.
        codes.clear();
        getSectionList().clear();
        firstCodes.clear();
        secondCodes.clear();
        resultMap.clear();
        bitmapCache.clear();
        swipe.setOnRefreshListener(null);
        // swipe is null after this, so any later use of swipe needs the view to be created again.
        swipe = null;
        clearColumnClicks(rootView);
        // Hides the refresh control of WatchlistRevampFM.instance only when neither login flag is
        // set and SettingHelper.updateType is non-zero.
        if (!LoginState.isGroupTwo() && !LoginState.isTradeTwo() && SettingHelper.updateType != 0) {
            WatchlistRevampFM.instance.refresh.setVisibility(View.GONE);
        }
        //记录全局选择
        WatchlistStore.sortKeyAShare = sortField;
        WatchlistStore.sortOrderAShare = sortOrder;
    }

    public int getSzRequestId() {
        return szRequestId;
    }

    public void setSzRequestId(int szRequestId) {
        this.szRequestId = szRequestId;
    }

    public String getSzSortKey() {
        return szSortKey;
    }

    public void setSzSortKey(String szSortKey) {
        this.szSortKey = szSortKey;
    }

    public String getSzSortOrder() {
        return szSortOrder;
    }

    public void setSzSortOrder(String szSortOrder) {
        this.szSortOrder = szSortOrder;
    }

    /**
     * Returns the same list object that the adapter holds, not a copy.
     */
    public List getSectionList() {
        return sectionList;
    }

    public int getShRequestId() {
        return shRequestId;
    }

    public void setShRequestId(int shRequestId) {
        this.shRequestId = shRequestId;
    }

    public String getShSortKey() {
        return shSortKey;
    }

    public void setShSortKey(String shSortKey) {
        this.shSortKey = shSortKey;
    }

    public String getShSortOrder() {
        return shSortOrder;
    }

    public void setShSortOrder(String shSortOrder) {
        this.shSortOrder = shSortOrder;
    }

    public String getMarketType() {
        return marketType;
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        if (shRequestId != -1) {
            // The cancel here passes sortField as the tag, where other cancels pass previousSortField.
            RequestCommand.sendQuoteIndex("6", shRequestId, sortField);
            shRequestId = -1;
        }
        if (szRequestId != -1) {
            RequestCommand.sendQuoteIndex("6", szRequestId, sortField);
            szRequestId = -1;
        }
        if (pendingFirstCodes.size() > 0 && listReady[0]) {
            RequestCommand.sendQuoteLists(pendingFirstCodes, fieldList);
        }
        if (pendingSecondCodes.size() > 0 && listReady[1]) {
            RequestCommand.sendQuoteLists(pendingSecondCodes, fieldList);
        }
        previousFirstCodes.clear();
        pendingSecondCodes.clear();
        previousSecondCodes.clear();
        pendingFirstCodes.clear();
        visibleCodes.clear();
    }

    @Override
    public void sendRequest() {
        // During a sync, the lists are rebuilt but the old quote results are copied back over the
        // reset maps, so rows keep their values until new data arrives.
        if (WatchlistStore.isSyncing) {
            HashMap tmp = new HashMap<>(resultMap);
            reloadData();
            resultMap.putAll(tmp);
        }

        // Refills the lists when they were emptied, for example by the clear that
        // requestSortedCodes posts.
        if (codes != null && codes.size() == 0) {
            fillCodeLists();
        }

        // Mode 2 uses one URL template and every other mode uses the unexpanded one.
        if (WatchlistStore.watchlistMode == 2) {
            urlTemplate = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_ashare_url, RequestCommand.undefinedValue);
        } else {
            urlTemplate = AppJumpUtil.getResString(StringRes2.com_talrotia_watchlist_ashare_stock_unexpand_url, RequestCommand.undefinedValue);
        }

        // Stored order rebuilds the lists and fetches the visible codes on the thread pool; any
        // other field asks for a sort.
        if( sortField.equals("myOrder")){
              refreshSortRequests();
              mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    AppJumpUtil.threadPool.execute(new FetchRunnable(filterVisibleCodes(recyclerView, codes)));
                  }
              });
        }else{
            requestSortedCodes();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only modes 0, 1 and 2 log a screen name; any other mode logs nothing.
            switch (WatchlistStore.watchlistMode) {
                case 0:
                    AppJumpUtil.logScreen("Portfolio_AWatchlist_grid");
                    break;
                case 1:
                    AppJumpUtil.logScreen("Portfolio_AWatchlist_list");
                    break;
                case 2:
                    AppJumpUtil.logScreen("Portfolio_AWatchlist_chart");
                    break;
            }
        }
    }
}
