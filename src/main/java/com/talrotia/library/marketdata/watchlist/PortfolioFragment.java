/*
 * Shows one stored portfolio, chosen by the "type" argument, as a sortable watchlist with a pinned
 * header and a row of market-value and profit totals. When the page becomes visible,
 * setUserVisibleHint waits on a background thread for the layout, starts a request and posts
 * UIREADY to restore the saved sort. sendRequest then reloads the stored order ("myOrder"), asks
 * the server for a sorted code list that handleSortStruct applies, or for "PL" re-sorts locally
 * every 15 seconds. Quote updates reach updateStruct, and handler messages 100 and 100004
 * recompute the totals. The codes list, its one-element sectionList wrapper, resultMap and rateMap
 * are shared with the adapter.
 */
package com.talrotia.library.marketdata.watchlist;

import app.market.StockDataFiller;
import app.industry.EventQuoteHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import chart.ChartRefresher;
import app.guide.GuideManager;
import quote.SortResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Implements the list scroll listener only to switch AppJumpUtil.debugMode on a fling and to
 * refresh charts once scrolling stops; loading, sorting and totals run through the handler
 * messages in _refreshUI.
 */
public class PortfolioFragment extends SortHeaderFragmentExt implements AbsListView.OnScrollListener {

    private View rootView;

    /**
     * Passed to AppJumpUtil.getPriceDisplayStyle as the fallback colour when the total profit line
     * is coloured.
     */
    private int whiteColor = ColorRes.com_talrotia_white;

    private TransTextView totalMvView;
    private TransTextView totalPlView;
    private LayoutInflater inflater;
    /**
     * Non-null only while the "PL" sort is polling; startPollTimer creates it only when null, and
     * stopPollTimer cancels and nulls it so a later "PL" sort can start a fresh timer.
     */
    private Timer pollTimer;
    /**
     * Set in startMyTimer ("13" for type 6, "0" otherwise) and passed to fetchIntResultSync, so
     * startMyTimer must run before requestSortedCodes sends a server sort.
     */
    private String marketParam;
    /**
     * Field ids used when the portfolio type is 6; onCreateView copies them into fieldList, which
     * initResultMap attaches to every code and removeRequest and the delete callback pass when
     * releasing quotes.
     */
    private String[] fieldsAShare = new String[]{"1", "4", "3", "2", "34", "40", "36", "41",
            "42", "37", "38", "9", "10", "11", "12", "85", "327", "315", "286", "422"};

    /**
     * Field ids used for every type other than 6, copied into fieldList the same way.
     */
    private String[] fieldsHk = new String[]{"1", "4", "3", "2", "34", "40", "36", "41",
            "42", "37", "38", "9", "10", "11", "12", "85", "223", "286", "422", "49", "217","546"};

    /**
     * Starts at 1 and is overwritten from the "type" argument on each setUserVisibleHint call;
     * newInstance keeps that argument within 1..6. Branches in onCreateView and initViews read it,
     * so it must hold the argument value by then to pick the field set and preference keys.
     */
    public int portfolioType = 1;
    /**
     * Snapshot of codes taken just before a delete, copied back into codes if the server reports
     * failure (-1).
     */
    private List deleteBackup = new ArrayList();
    /**
     * Filled by updateStruct under the code it receives, with -1 when the value is empty;
     * requestExchangeRates looks entries up by currency name, and calcPortfolioTotals receives the
     * whole map.
     */
    private HashMap rateMap = new HashMap();

    /**
     * Safe to call repeatedly: with no timer running it does nothing.
     */
    private void stopPollTimer()
    {
        if (pollTimer != null)
        {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Always rebuilt to hold exactly one element, the codes list itself, so the adapter sees the
     * same list object that sorting and deleting change.
     */
    private List sectionList = new ArrayList();


    /**
     * Undoes whatever the last sort started, keyed on previousSortField: a local "PL" sort only
     * needs its timer stopped, "-1" means nothing was sent, and any server sort is answered with
     * sendQuoteIndex for the current sort id and the old field, the same call removeRequest makes
     * when tearing down.
     */
    private void stopPreviousRequest()
    {
        if(previousSortField.equals("PL"))
        {
            stopPollTimer();
        }
        else if(previousSortField.equals("-1"))
        {
            // no sort request was sent before
        }

        else
        {
            RequestCommand.sendQuoteIndex("6", initialSortColumn, previousSortField);
        }
    }

    /**
     * Rebuilds codes from the stored portfolio in stored order, reversed when
     * WatchlistStore.sortOrder is "A"; for example stored [X, Y, Z] with "A" becomes [Z, Y, X].
     * firstCodes is copied after the reversal so it matches the displayed order, and onDataReady
     * runs even when the list is empty so the adapter clears its rows.
     */
    private void loadPortfolioCodes()
    {
        codes.clear();
        sectionList.clear();
        firstCodes.clear();
        codes.addAll(WatchlistStore.getPortfolioCodes(portfolioType));

        if("A".equals(WatchlistStore.sortOrder)){

            Collections.reverse(codes);

        }
        firstCodes.addAll(codes);
        sectionList.add(codes);
        // With no codes, resultMap is left as it was and only the loading indicator is hidden.
        if (codes.size() == 0)
        {
            setLoadingVisibility(false);
        }
        else
        {
            initResultMap();
            // Runs after initResultMap so the stored portfolio records replace the blank
            // placeholders for every code the store holds.
            resultMap.putAll(WatchlistStore.getPortfolioByType(portfolioType));
        }
        onDataReady();
    }

    /**
     * Builds a comma-separated list of the currencies of positions that have both a currency and
     * an lpl value, and requests exchange rates only if one of them has no rateMap entry yet;
     * otherwise totals are recomputed at once. Type 6 converts into CNY, so the list starts with
     * "CNY": currencies HKD and USD give "CNY,HKD,USD". Other types convert into HKD, skip it and
     * add CNY once: USD, RMB and HKD give "USD,CNY".
     */
    private void requestExchangeRates(List codes, Map resultMap)
    {
        // Set to true as soon as one listed currency lacks a rate in rateMap, which decides
        // between sending the rate request and calling updateTotals directly.
        final boolean[] hasRate = {false};
        String targetExchange = "";
        for (int i = 0; i < codes.size(); i++)
        {
            PorDataStruct pds = (PorDataStruct) resultMap.get((String) codes.get(i));
            if (pds != null && !TextUtils.isEmpty(pds.getCurrency()))
            {
                String endStr = pds.getCurrency();
                if (pds.getLpl() != null && !TextUtils.isEmpty(pds.getLpl()))
                {

                    if(portfolioType == 6)
                    {
                        if("RMB".equals(endStr))
                        {
                            // "RMB" is renamed to "CNY" before any comparison, so both spellings
                            // count as the base currency and are skipped.
                            endStr = "CNY";
                        }
                        // The base currency is never added for type 6 beyond the leading "CNY",
                        // and duplicates are held back with a substring check on the text built so
                        // far.
                        if(!TextUtils.isEmpty(endStr) && !endStr.equals("CNY")){

                            if (!rateMap.containsKey(endStr))
                            {
                                hasRate[0] = true;
                            }
                            if ("".equals(targetExchange))
                            {
                                targetExchange = "CNY,"+endStr;
                            }
                            else if (!targetExchange.contains(endStr))
                            {
                                targetExchange += "," + endStr;
                            }
                        }
                    }else {
                        if("RMB".equals(endStr))
                        {
                            endStr = "CNY";
                        }
                        // For the other types HKD is the base and is skipped; every other currency
                        // is added once, with CNY always written as "CNY".
                        if(!TextUtils.isEmpty(endStr) && !endStr.equals("HKD")){

                            if (!rateMap.containsKey(endStr))
                            {
                                hasRate[0] = true;
                            }
                            if (endStr.contains("CNY")||endStr.contains("RMB"))
                            {
                                if ("".equals(targetExchange))
                                {
                                    targetExchange = "CNY";
                                }
                                else if (targetExchange.length()>0  && !targetExchange.contains("CNY"))
                                {
                                    targetExchange += ",CNY";
                                }
                            }else {
                                if ("".equals(targetExchange))
                                {
                                    targetExchange = endStr;
                                }
                                else if (!targetExchange.contains(endStr))
                                {
                                    targetExchange += "," + endStr;
                                }
                            }

                        }
                    }
                }
            }
        }
        if (hasRate[0])
        {
            // The rate request is sent with mHandler and the currency list built above, rather
            // than computing totals from missing rates.
            RequestCommand.requestTimeData(AppJumpUtil
                            .getResString(StringRes2.com_talrotia_market_sector_exchange_url,
                                    RequestCommand.contentKey), targetExchange,
                    mHandler, "", true);
        }

        else
        {
            updateTotals();
        }
    }

    /**
     * Creates the fragment with its portfolio type in the arguments; any value outside 1..6, such
     * as 0 or 7, falls back to 1.
     */
    public static PortfolioFragment newInstance(int type)
    {

        if (type < 1 || type > 6)
        {
            type = 1;
        }
        PortfolioFragment fragment = new PortfolioFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState)
    {
        rootView = inflater.inflate(LayoutRes.com_talrotia_watchlist_ss, null);
        this.inflater = inflater;
        // Keys of the sortable header columns in display order; "myOrder" keeps the stored order
        // and "PL" triggers the local profit sort.
        sortFieldKeys = new String[]{"myOrder", "1", "2", "34", "40", "36", "37", "38", "PL"};
        fieldList.clear();
        // fieldList is refilled before initViews so the adapter and initResultMap see the field
        // set that matches this portfolio type.
        if(portfolioType == 6)
        {
            Collections.addAll(fieldList, fieldsAShare);
        }
        else{
            Collections.addAll(fieldList, fieldsHk);
        }

        initViews();
        return createView(rootView);
    }

    /**
     * Gets the portfolio totals from WatchlistStore.calcPortfolioTotals with the current quotes
     * and exchange rates, formats the value and profit with two decimals, and fills the two total
     * views.
     */
    private void updateTotals() {
        WatchlistStore.PortfolioTotals totals = WatchlistStore.calcPortfolioTotals(portfolioType, codes,
               new ArrayList<>(), resultMap, rateMap);

        String totalMV = StringUtil.formatByLanguage(totals.totalPresentValue, 2);
        String totalPL = StringUtil.formatByLanguage(totals.totalPL, 2);
        String totalPLPer = StringUtil.formatDecimal(totals.totalPLPer, 2, true);


        // Profit gets a leading plus unless it is exactly "0" or already negative, so 1,234.50 is
        // shown as "+1,234.50".
        if (!totalPL.equals("0") && !totalPL.contains("-"))
        {
            totalPL = "+" + totalPL;
        }


        // Totals are shown only when the market value text is neither empty nor "0"; otherwise
        // both views are cleared, so a portfolio with no priced holdings shows blanks rather than
        // zeros.
        if (!TextUtils.isEmpty(totalMV) && !"0".equals(totalMV))
        {
            totalMvView.setText(totalMV);
            if (!totalPL.equals("") && !totalPLPer.equals(""))
            {
                totalPlView.setText(totalPL + "(" + totalPLPer + "%)");
            }
            else
            {
                totalPlView.setText("");
            }
            // Colour is chosen from the sign of the profit percentage; the first element of the
            // returned array is the text colour.
            Object[] obj = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, totals.totalPLPer + "", whiteColor);
            if (obj != null)
            {
                totalPlView.setTextColor((Integer) obj[0]);
            }

            // A profit of exactly "0" overrides that colour with white or black depending on
            // AppJumpUtil.isConnected.
            if (totalPL.equals("0")){
                if(AppJumpUtil.isConnected){
                    totalPlView.setTextColor(Color.WHITE);
                }else {
                    totalPlView.setTextColor(Color.BLACK);
                }
            }
        }
        else
        {
            totalMvView.setText("");
            totalPlView.setText("");
        }
    }



    /**
     * Builds the sort header from the sort saved for this type, then wires the adapter to the
     * shared sectionList and resultMap so later changes to those collections appear after
     * setItems, and fills the totals labels. Does nothing when onCreateView has not inflated
     * rootView.
     */
    private void initViews()
    {

        if (rootView != null)
        {
            View headerView = inflater.inflate(LayoutRes.
                    com_talrotia_watchlist_listview_field_name_copy, null);
            setHeaderTextSize(headerView);
            if (portfolioType == 6)
            {
                // Type 6 uses the "_AS" preference keys and every other type the "_HK" keys; both
                // default to "myOrder" ascending ("A").
                initSortHeader(headerView, WatchlistStore.getTitleSortPrefs().getString("lastSortField_portfolio_AS", "myOrder"), WatchlistStore.getTitleSortPrefs().getString("lastSortOrder_portfolio_AS", "A"));
            }
            else
            {
                initSortHeader(headerView, WatchlistStore.getTitleSortPrefs().getString("lastSortField_portfolio_HK", "myOrder"), WatchlistStore.getTitleSortPrefs().getString("lastSortOrder_portfolio_HK", "A"));
            }
            recyclerView = ((PinnedHeaderRecyclerView) rootView.findViewById(ViewIds.recycler_view));
            headerAdapter = new WatchlistAdapter(this, sectionList, resultMap, bitmapCache, inflater, WatchlistStore.watchlistMode, true);
            headerAdapter.setShowBoc(true);
            headerAdapter.setGrouped(false);
            headerAdapter.setShowFooter(true);
            headerAdapter.setReadOnly(rowStyle);
            headerAdapter.setSortListener(new WatchlistAdapter.SortChangeListener() {
                @Override
                public void onSortChanged(String sortField, String sortDir) {
                    // 當 RecyclerView 改變排序時，同步更新 UI 及 sortField/sortOrder
                    collapseHeader();
                    // applySort stores the choice in preferences and updates the header, saveSort
                    // copies it to the store fields read on the next visit, and only then
                    // performRequest sends the request for the new order.
                    applySort(sortField, sortDir);
                    saveSort(sortField, sortDir);
                    performRequest();
                }
            }, columnFields, columnOrders);
            headerAdapter.attachRecyclerView(getContext(),recyclerView);
            recyclerView.setAdapter(headerAdapter);

            // Deletes optimistically: the row leaves codes and the stored portfolio before the
            // server answers, and totals are recomputed at once through message 100.
            headerAdapter.setSelectionListener(new WatchlistStore.PortfolioDeleteListener()
            {
                @Override
                public void delete(final String code)
                {
                    // The current list is backed up before removal so a failed delete can restore
                    // the exact order shown.
                    final int index = codes.indexOf(code);
                    deleteBackup.clear();
                    deleteBackup.addAll(codes);
                    if (index != -1)
                    {
                        codes.remove(code);
                    }
                    // The record and its stored position are captured before removal, since
                    // restoring them after a failure needs both.
                    final Object pds = WatchlistStore.getPortfolioByType(portfolioType).get(code);
                    final int storedIndex = WatchlistStore.getPortfolioCodes(portfolioType).indexOf(code);
                    WatchlistStore.getPortfolioCodes(portfolioType).remove(code);
                    WatchlistStore.getPortfolioByType(portfolioType).remove(code);

                    String auth = AppJumpUtil.getAuthQuery();
                    WatchlistStore.deletePortfolio(portfolioType, auth, code, new PortfolioCallback()
                    {
                        @Override
                        public void showMessage(int msgCode)
                        {
                            // -1 means the server refused the delete: codes and the stored record
                            // come back. 0 releases quotes for the removed code and drops it from
                            // pendingFirstCodes. In every case sectionList is rebuilt around codes
                            // and given to the adapter.
                            if (msgCode == -1)
                            {
                                codes.clear();
                                codes.addAll(deleteBackup);
                                // On failure the removed code and its data go back into the
                                // portfolio, at the position it held in the stored list.
                                WatchlistStore.getPortfolioByType(portfolioType).put(code, pds);
                                if (storedIndex != -1)
                                {
                                    WatchlistStore.getPortfolioCodes(portfolioType).add(storedIndex, code);
                                }
                            }
                            else if (msgCode == 0)
                            {
                                RequestCommand.sendQuoteCodes(code, fieldList);
                                pendingFirstCodes.remove(code);
                            }
                            sectionList.clear();
                            sectionList.add(codes);
                            headerAdapter.setItems(sectionList);
                        }
                    });
                    // Recomputes totals right away from the shortened list, before the server
                    // answers.
                    mHandler.sendEmptyMessage(100);
                    WatchlistRevampFM.instance.updateAiBarVisibility();
                }
            });

            // Sets up pull-to-refresh on the inflated layout; a finished refresh is closed later
            // by message 100003.
            initPullToRefresh(rootView);
            // Type 6 puts the adapter in market mode 1.
            if (portfolioType == 6)
            {
                headerAdapter.setMarket(1);
            }
            setHeaderMode(WatchlistStore.watchlistMode);

            ((LinearLayout) rootView.findViewById(ViewIds.portflio_total)).setVisibility(View.VISIBLE);
            totalMvView = rootView.findViewById(ViewIds.portflio_total_mv);
            totalPlView = rootView.findViewById(ViewIds.portflio_total_pl);

            TransTextView tvTotalMv = rootView.findViewById(ViewIds.tv_total_mv);
            TransTextView tvTotalPl = rootView.findViewById(ViewIds.tv_total_pl);


            // Both labels get the currency suffix of this type: "(RMB)" for type 6, "(HKD)" for
            // all others.
            String totalMV = AppJumpUtil.getResString(StringRes2.com_talrotia_allMV,  portfolioType == 6? "(RMB)":"(HKD)");
            String totalPLPerText = AppJumpUtil.getResString(StringRes2.com_talrotia_allPL_per, portfolioType == 6? "(RMB)":"(HKD)");

            tvTotalMv.setText(totalMV);
            tvTotalPl.setText(totalPLPerText);

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
            // An idle list resets AppJumpUtil.debugMode and refreshes charts; a fling sets
            // debugMode, and touch scrolling changes nothing.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                //滑动停止
                AppJumpUtil.debugMode = false;
                ChartRefresher.refresh();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                //正在被外部手势滚动
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                //手指抛动时，即手指离开屏幕那一下
                AppJumpUtil.debugMode = true;
                break;
        }
    }

    /**
     * Runs sortByRate immediately and then every 15,000 ms on the Timer's own thread; a second
     * call while a timer exists does nothing.
     */
    private void startPollTimer()
    {
        if (pollTimer == null)
        {
            pollTimer = new Timer();
            pollTimer.schedule(new TimerTask()
            {
                public void run()
                {
                    sortByRate();
                }
            }, 0, 15 * 1000);
        }
    }

    /**
     * Orders codes by the double stored for each in base: "D" puts larger values first, any other
     * order smaller values first. It never returns 0, so a TreeMap built with it keeps codes with
     * equal values as separate keys; only insertion and key iteration are used on that map.
     */
    class RateComparator implements Comparator
    {
        Map base;
        String order;

        RateComparator(Map base, String order)
        {
            this.base = base;
            this.order = order;
        }

        public int compareCodes(String o1, String o2)
        {
            int toBeReturn = 1;
            // With "D", values 5.0 for A and 3.0 for B give -1 for compare(A, B), placing A first;
            // equal values also give -1.
            if (order.equals("D"))
            {
                if ((double) base.get(o1) >= (double) base.get(o2))
                {
                    toBeReturn = -1;
                }
            }
            else
            {
                if ((double) base.get(o1) <= (double) base.get(o2))
                {
                    toBeReturn = -1;
                }
            }
            return toBeReturn;
        }

        @Override
        public int compare(Object obj1, Object obj2)
        {
            return compareCodes((String) obj1, (String) obj2);
        }
    }

    /**
     * Sorts by profit percentage on the Timer thread. The local rateMap holds percentages, not
     * exchange rates, and hides the field of the same name. For example, with "D" and A = 2.5, B =
     * -1, C without a value, the result is [A, B, C]: sorted codes first, then those without a
     * value in resultMap iteration order.
     */
    private void sortByRate()
    {
        List sorted = new ArrayList();
        List noVaList = new ArrayList();
        HashMap<String, Double> rateMap = new HashMap<>();
        RateComparator vc = new RateComparator(rateMap, sortOrder);
        TreeMap ordered = new TreeMap(vc);
        for (String key : resultMap.keySet())
        {
            PorDataStruct pds = (PorDataStruct) resultMap.get(key);
            String lastLoss_per = WatchlistStore.calcProfitPercent(pds);
            // An empty percentage means it could not be computed, so the code is kept out of the
            // comparator, which would need a number for it.
            if (lastLoss_per.equals(""))
            {
                noVaList.add(pds.getCode());
            }
            else
            {
                rateMap.put(pds.getCode(), Double.valueOf(lastLoss_per));
            }
        }
        ordered.putAll(rateMap);
        sorted.addAll(ordered.keySet());

        final List rebuilt = new ArrayList(sorted);
        rebuilt.addAll(noVaList);
        // This runs on the Timer thread, so the new order is built here and the shared lists are
        // replaced and the adapter refreshed through the handler, on the UI thread.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                codes.clear();
                sectionList.clear();
                codes.addAll(rebuilt);
                sectionList.add(codes);
                // Message 100003 finishes the refresh: it closes the pull-to-refresh, pushes
                // sectionList to the adapter and hides the loading indicator.
                mHandler.sendEmptyMessage(100003);
            }
        });


    }

    /**
     * Sets the market parameter and request settings, then loads the portfolio if the store does
     * not hold it yet; only on result 0 with at least one code does it set up resultMap and start
     * the parent's timer. An empty portfolio just hides the loading indicator, and other results
     * change nothing.
     */
    @Override
    public void startMyTimer()
    {
        if (portfolioType == 6)
        {
            marketParam = "13";
            listReady[0] = true;
        }
        else
        {
            marketParam = "0";
            listReady[0] = true;
        }
        smallPageSize = 50;
        requestCommandFirst = RequestCommand.groupIdParam + "=rt";
        requestCommandSecond = RequestCommand.groupIdParam + "=rt";

        WatchlistStore.loadPortfolioIfNeeded(AppJumpUtil.getAuthQuery(), portfolioType, new PortfolioCallback()
        {
            @Override
            public void showMessage(int code)
            {
                if (code == 0)
                {
                    codes.clear();
                    sectionList.clear();
                    firstCodes.clear();
                    codes.addAll(WatchlistStore.getPortfolioCodes(portfolioType));
                    // Same reversal rule as loadPortfolioCodes, so both loading paths show the
                    // "myOrder" list in the same direction.
                    if("A".equals(WatchlistStore.sortOrder)){

                        Collections.reverse(codes);

                    }
                    firstCodes.addAll(codes);
                    sectionList.add(codes);
                    if (codes.size() == 0)
                    {
                        setLoadingVisibility(false);
                    }
                    else
                    {
                        initResultMap();
                        resultMap.putAll(WatchlistStore.getPortfolioByType(portfolioType));
                        PortfolioFragment.super.startMyTimer();
                    }
                }
            }

        });
    }


    /**
     * Replaces resultMap with a blank record per code in section 0 and maps every code to the
     * shared fieldList. With no codes it returns before clearing, so existing data stays.
     */
    @Override
    public void initResultMap() {
        if (codes == null||codes.size() == 0) {
            return;
        }
        if (resultMap != null)
            resultMap.clear();
        if (codeFields != null)
            codeFields.clear();
        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            PorDataStruct pds = new PorDataStruct(code);
            pds.setSection(0);
            codeFields.put(code, fieldList);
            resultMap.put(code, pds);
        }
    }


    @Override
    protected void onDataReady() {
        // Posted to the handler so the adapter update runs on the handler's thread; headerAdapter
        // is null until initViews has run.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (headerAdapter != null) {
                    headerAdapter.setItems(sectionList);
                }
            }
        });
    }

    /**
     * A quote update carrying key "106" is treated only as a rate: a value "a|b" stores a divided
     * by b under the code, so "7.8|1" stores 7.8, and a null or empty value stores -1. Any other
     * update is filled into the record by the filler for this portfolio type.
     */
    @Override
    public void updateStruct(String code, PorDataStruct pds, Map fieldsMap)
    {
        if (fieldsMap.containsKey("106"))
        {
            Object rateObj = fieldsMap.get("106");
            if (rateObj != null && rateObj.toString().contains("|"))
            {
                String[] rate = new String[2];
                int loc = rateObj.toString().indexOf("|");
                rate[0] = rateObj.toString().substring(0, loc);
                rate[1] = rateObj.toString().substring(loc + 1);

                double ratej = StringUtil.parseDoubleSafe(rate[0]) / StringUtil.parseDoubleSafe(rate[1]);
                rateMap.put(code, ratej);
            }
            if(rateObj == null || TextUtils.isEmpty(rateObj.toString())){
                rateMap.put(code, -1d);
            }
        }else{
            if(portfolioType == 6)
            {
                EventQuoteHelper.fillAShareQuote(code, pds, fieldsMap);
            }
            else
            {
                StockDataFiller.fillQuoteData(code, pds, fieldsMap);
            }
        }
    }

    /**
     * Saves the field and order under this type's preference keys before the parent applies the
     * sort, then shows the new state in the adapter header.
     */
    @Override
    public void applySort(String field, String order)
    {
        if (portfolioType == 6)
        {
            WatchlistStore.getTitleSortPrefs().edit().putString("lastSortField_portfolio_AS", field).apply();
            WatchlistStore.getTitleSortPrefs().edit().putString("lastSortOrder_portfolio_AS", order).apply();
        }
        else
        {
            WatchlistStore.getTitleSortPrefs().edit().putString("lastSortField_portfolio_HK", field).apply();
            WatchlistStore.getTitleSortPrefs().edit().putString("lastSortOrder_portfolio_HK", order).apply();
        }
        super.applySort(field, order);
        if (headerAdapter != null)
        {
            headerAdapter.setSortState(field, order);
        }
    }

    /**
     * Besides the parent's saving, copies the sort to the store fields that setUserVisibleHint
     * reads when the page is shown again: sortKeyUs and sortOrderUs for type 6, the Hk pair
     * otherwise.
     */
    @Override
    public void saveSort(String field, String order)
    {
        super.saveSort(field, order);
        if (portfolioType == 6)
        {
            WatchlistStore.sortKeyUs = field;
            WatchlistStore.sortOrderUs = order;
        }
        else
        {
            WatchlistStore.sortKeyHk = field;
            WatchlistStore.sortOrderHk = order;
        }
    }

    /**
     * Applies a server sort only when its request id matches initialSortColumn, so results of an
     * older request are ignored. Stored codes the server did not return are appended in stored
     * order: server result [B, A] with stored [A, B, C] gives [B, A, C]. Quotes are then requested
     * for the new order.
     */
    @Override
    public void handleSortStruct(SortResult sortResults, HashMap codeListWithSource)
    {
        if (sortResults.getRequestId() == initialSortColumn)
        {
            codes.clear();
            firstCodes.clear();
            sectionList.clear();
            codes.addAll(sortResults.getCodes());
            List temp = new ArrayList(WatchlistStore.getPortfolioCodes(portfolioType));
            temp.removeAll(codes);
            codes.addAll(temp);
            firstCodes.addAll(codes);
            sectionList.add(codes);
            requestCodeInfo(codes);
        }
    }

    @Override
    public void _refreshUI(Message msg)
    {
        // The parent handles the message first; the cases below add this fragment's own steps.
        super._refreshUI(msg);
        switch (msg.what)
        {
            case 100:
            {
                updateTotals();
                break;
            }
            case UIREADY:
            {
                if (portfolioType == 6)
                {
                    // Reloads the saved sort for this type so the header shows the stored choice
                    // once the page is ready.
                    sortField = WatchlistStore.getTitleSortPrefs().getString("lastSortField_portfolio_AS", "myOrder");
                    sortOrder = WatchlistStore.getTitleSortPrefs().getString("lastSortOrder_portfolio_AS", "A");
                }
                else
                {
                    sortField = WatchlistStore.getTitleSortPrefs().getString("lastSortField_portfolio_HK", "myOrder");
                    sortOrder = WatchlistStore.getTitleSortPrefs().getString("lastSortOrder_portfolio_HK", "A");
                }
                // With "my order" the saved direction comes from WatchlistStore.sortOrder, which
                // also drives the list reversal, not from the saved header state.
                String tempOrder = "myOrder".equals(sortField) ? WatchlistStore.sortOrder : sortOrder;
                applySort(sortField, tempOrder);
                // The manual refresh control stays visible only when SettingHelper.updateType is
                // HAND.
                if(SettingHelper.updateType != SettingHelper.HAND){
                	WatchlistRevampFM.instance.refresh.setVisibility(View.GONE);
                }
                GuideManager.showGuideById(3);
                break;
            }
            case 100003:
            {
                if (isRefreshing && swipe != null)
                {
                    compeleteRefresh();
                }
                onDataReady();
                setLoadingVisibility(false);
                WatchlistRevampFM.instance.updateAiBarVisibility();
            }
            break;
            case 100004:
            {
                // Message 100004 rechecks exchange rates for the current codes, which ends in
                // updateTotals directly or after a rate request.
                requestExchangeRates(codes, resultMap);
            }
            break;
            default:
                break;
        }


    }

    /**
     * Requests quote data on the shared thread pool. For type 6, codes starting with "SH" are
     * dropped unless LoginState.isGroupTwo() and those starting with "SZ" unless
     * LoginState.isTradeTwo(). Removal works on a copy while iterating the original list, so the
     * loop never changes the list it walks.
     */
    public void requestCodeInfo(List codes)
    {
        List filtered = new ArrayList(codes);
        if(portfolioType == 6)
        {
            for(String code:(List<String>)codes){
                if(code.startsWith("SH") && !LoginState.isGroupTwo()){
                    filtered.remove(code);
                }
                else if(code.startsWith("SZ") && !LoginState.isTradeTwo()){
                    filtered.remove(code);
                }
            }
        }
        AppJumpUtil.threadPool.execute(new FetchRunnable(filtered));
    }

    /**
     * Sends the current codes as a comma-joined key for sorting, after stopping the previous sort.
     */
    public void requestSortedCodes()
    {
        sortKey = QuoteHelper.joinWithComma(codes);
        stopPreviousRequest();
        if(!sortField.equals("PL"))
        {
            if (codes.size() > 0)
            {
                // The returned id becomes initialSortColumn, which handleSortStruct matches
                // against incoming results and stopPreviousRequest and removeRequest use to end
                // this sort. The requested range covers the whole list, from 0 to codes.size().
                initialSortColumn = RequestCommand.fetchIntResultSync("6", initialSortColumn, commandType, marketParam, sortField, sortOrder, 0, codes.size(), "", "", sortKey);
            }
            else
            {
                setLoadingVisibility(false);
            }
        }
        else
        {
            // "PL" is sorted locally by the poll timer; quotes are requested here unless
            // SettingHelper.updateType is 1.
            startPollTimer();
            if(SettingHelper.updateType != 1) {
                requestCodeInfo(codes);
            }
        }
    }

    /**
     * Tears down every request this fragment holds: the poll timer, the active server sort (its id
     * reset to -1 so it is not ended twice) and pending quote lists, then clears the code sets
     * that track them.
     */
    @Override
    public void removeRequest()
    {
        super.removeRequest();
        stopPollTimer();
        if (initialSortColumn != -1)
        {
            RequestCommand.sendQuoteIndex("6", initialSortColumn, sortField);
            initialSortColumn = -1;
        }
        if (pendingFirstCodes.size() > 0)
        {
            RequestCommand.sendQuoteLists(pendingFirstCodes, fieldList);
        }
        pendingFirstCodes.clear();
        previousFirstCodes.clear();
        visibleCodes.clear();
    }

    /**
     * Reads the saved sort for this type and picks a path. With no codes, hasSend is cleared and
     * message 100003 closes refresh and loading. "myOrder" ends any server sort, reloads the
     * stored order and requests quotes; any other field goes through requestSortedCodes.
     */
    @Override
    public void sendRequest()
    {
        if (portfolioType == 6)
        {
            sortField = WatchlistStore.getTitleSortPrefs().getString("lastSortField_portfolio_AS", "myOrder");
            sortOrder = WatchlistStore.getTitleSortPrefs().getString("lastSortOrder_portfolio_AS", "A");
        }
        else
        {
            sortField = WatchlistStore.getTitleSortPrefs().getString("lastSortField_portfolio_HK", "myOrder");
            sortOrder = WatchlistStore.getTitleSortPrefs().getString("lastSortOrder_portfolio_HK", "A");
        }
        if (codes.size() > 0)
        {
            if ("myOrder".equals(sortField))
            {
                stopPreviousRequest();
                initialSortColumn = -1;
                loadPortfolioCodes();
                requestCodeInfo(codes);
            }
            else
            {
                requestSortedCodes();
            }
        }
        else
        {
            hasSend = false;
            mHandler.sendEmptyMessage(100003);
        }
    }

    /**
     * Reads the portfolio type from the arguments on every call. On becoming visible, a background
     * thread checks every 100 ms until the layout is initialised or the page pauses, requests data
     * if still visible and nothing was sent, then posts UIREADY, and the screen is logged by list
     * mode and type. On hiding, requests and timers are removed only if the page was visible, so
     * repeated hides do nothing more.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {

        Bundle args = getArguments();
        if (args != null)
        {
            portfolioType = args.getInt("type");
        }
        if (isVisibleToUser)
        {
            isVisible = true;
            AppJumpUtil.setRefreshFragment(this);
            if (portfolioType == 6)
            {
                // The sort starts from the store fields written by saveSort; UIREADY later
                // reapplies the values saved in preferences.
                sortField = WatchlistStore.sortKeyUs;
                sortOrder = WatchlistStore.sortOrderUs;
            }
            else
            {
                sortField = WatchlistStore.sortKeyHk;
                sortOrder = WatchlistStore.sortOrderHk;
            }
            new Thread()
            {
                public void run()
                {
                    while (!iSOnPause && !hadInitializeLayout)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (!iSOnPause && isVisible && !hasSend)
                    {
                        performRequest();
                    }
                    // Message UIREADY is sent even when no request was made, so the saved sort is
                    // always restored on the header once visible.
                    mHandler.sendEmptyMessage(UIREADY);

                }

            }.start();


            String mode = "";
            // A watchlistMode outside 0..2 leaves mode empty, so the logged screen name ends with
            // "_".
            switch (WatchlistStore.watchlistMode)
            {
                case 0:
                {
                    mode = "grid";
                    break;
                }
                case 1:
                {
                    mode = "list";
                    break;
                }
                case 2:
                {
                    mode = "chart";
                    break;
                }
            }

            switch (portfolioType)
            {
                case 1:
                {
                    AppJumpUtil.logScreen("Portfolio_HKPortfolio1_" + mode);
                    break;
                }
                case 2:
                {
                    AppJumpUtil.logScreen("Portfolio_HKPortfolio2_" + mode);
                    break;
                }
                case 3:
                {
                    AppJumpUtil.logScreen("Portfolio_HKPortfolio3_" + mode);
                    break;
                }
                case 4:
                {
                    AppJumpUtil.logScreen("Portfolio_HKPortfolio4_" + mode);
                    break;
                }
                case 5:
                {
                    AppJumpUtil.logScreen("Portfolio_HKPortfolio5_" + mode);
                    break;
                }
                case 6:
                {
                    AppJumpUtil.logScreen("Portfolio_APortfolio6_" + mode);
                    break;
                }
                default:
                    break;
            }
        }
        else
        {
            onHidden();
            collapseHeader();
            if (isVisible)
            {
                removeRequestsAndTimer();
                isVisible = false;
            }
        }
    }
}
