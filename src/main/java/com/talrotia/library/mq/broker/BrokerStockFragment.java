/*
 * Shows three ranked lists for the stock in BrokerUtils.defaultCode, one per section of a
 * pinned-header list, each filled from its own CSV string request. sendRequest first queues a
 * footer message and a clear message on mHandler, then fires the three requests. The clear message
 * empties the three lists in place and puts them back into sections as slots 0, 1 and 2. Each
 * reply is parsed into up to ten maps, and loadNames then fetches display names and hands the
 * named maps to refreshSection, which writes that slot and pushes sections to the adapter. The
 * sell and flow replies also collect absolute column-1 values that the adapter receives as its
 * flow scale.
 */
package com.talrotia.library.mq.broker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.BrokerMainFragment;
import app.broker.BrokerUtils;
import app.marketdata.MarketDataCache;
import records.BrokerSearchStruct;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderItemDecoration;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends RefreshContentFragment, which supplies swipe, isRefreshing, keyboard, code108, mHandler,
 * performRequest and createView as used below.
 */
public class BrokerStockFragment extends RefreshContentFragment {

    /**
     * Root inflated in onCreateView; every view lookup in initViews goes through it, so initViews
     * must run after inflation.
     */
    private View rootView;
    private TransTextView nameView;
    private PinnedHeaderRecyclerView recyclerView;
    private BrokerListAdapter adapter;
    private BrokerStockFlowLayout tagLayout;
    private TransTextView hintView;
    private View levyAdView;
    /**
     * Resource id for the ad banner background, read from the theme in initViews and applied only
     * when the ad bar is shown.
     */
    private int levyAdBg;
    private int countryIconBuy;
    private int countryIconSell;
    /**
     * Name shown in nameView; reset to empty on each clear and refilled from the market data cache
     * for the current default code.
     */
    private String stockName;
    /**
     * Kept from onCreateView so the adapter can inflate its rows.
     */
    private LayoutInflater inflater;
    /**
     * Message codes handled by _refreshUI; both are posted on mHandler, so their handlers run on
     * the handler's thread in the order they were sent.
     */
    private final int msgClear = 10000;
    private final int msgFooter = 10001;

    /**
     * Rows of section 0, filled from the type "9" reply; the adapter reaches them through
     * sections, and the click handler indexes them by position.
     */
    private ArrayList buyBrokers = new ArrayList();
    /**
     * Rows of section 1, filled from the type "6" reply.
     */
    private ArrayList sellBrokers = new ArrayList();
    /**
     * Rows of section 2, filled from the type "7" reply.
     */
    private ArrayList flowBrokers = new ArrayList();
    /**
     * Holds the three section lists by index; refreshSection replaces a slot with set, so the list
     * must already have that many entries or the set throws and is swallowed.
     */
    private List sections = new ArrayList();
    /**
     * Latest "cdate" seen in each reply, compared as plain strings with compareTo, so the date
     * text must sort correctly as text; the footer shows the largest of the three.
     */
    private String buyMaxDate = "";
    private String sellMaxDate = "";
    private String flowMaxDate = "";
    /**
     * Absolute column-1 values from the sell reply (A) and the flow reply (B), handed together to
     * the adapter on every section refresh.
     */
    private List flowValuesA = new ArrayList();
    private List flowValuesB = new ArrayList();

    /**
     * Looks up display names for a comma-separated code string and writes them into the maps of
     * datas, then refreshes section type. Reply row i belongs to datas entry i - 3, so row 3 names
     * entry 0 and row 4 names entry 1. Only maps that received a name go into mapList, and
     * mapList, not datas, becomes the section.
     */
    private void loadNames(String codes, final int type, final ArrayList datas){
        final ArrayList mapList = new ArrayList();
        RequestCommand.getNameData(new Response.Listener() {

            public void handleData(List values) {
                // An empty reply or empty target list returns before the try, so the section is
                // not refreshed at all in that case.
                if(values == null || values.size() == 0 || datas.size() == 0)
                    return;
                try {
                    // the first three rows carry no stock data
                    for(int i = 0; i < values.size(); i++){
                        if(i < 3)
                            continue;
                        String[] stockData = StringUtil.splitCsv((String)values.get(i));
                        // The localized pick uses columns 1 to 3; when it yields null or empty
                        // text, column 3 is used directly.
                        String realName = AppJumpUtil.pickLocalizedText(stockData[1], stockData[2], stockData[3]);
                        if(realName == null || realName.equals(""))
                            realName = stockData[3];
                        // If the reply has more data rows than datas has entries, get throws, the
                        // catch logs it, and the finally still refreshes with the maps named so
                        // far.
                        HashMap map = (HashMap)datas.get(i -3);
                        // The stored name is the zero-padded code, two spaces, then the chosen
                        // name, so the row shows both.
                        map.put("name", StringUtil.padLeftZeros(stockData[0], 5) + "  " + realName);
                        if(mapList != null){
                            mapList.add(map);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    // Runs after a parse error too, so the section always shows whatever part of
                    // mapList was built.
                    refreshSection(mapList, type);
                }
            }

            @Override
            public void onResponse(Object response) {
                handleData((List) response);
            }
        }, codes);
    }


    /**
     * Pushes the current flow scale, puts mapList into the given slot (0 buy, 1 sell, 2 flow) and
     * resets the adapter data. Any exception, such as a slot that does not exist yet because no
     * clear message has run, is swallowed and leaves the list unchanged.
     */
    private void refreshSection(ArrayList mapList, int index){
        try {
            adapter.setMaxFlow(flowValuesA, flowValuesB);
            sections.set(index, mapList);
            adapter.setData(sections);
        } catch (Exception e) {}
    }

    /**
     * Reads theme attributes, finds and sizes the header views, wires the pull-down refresh, and
     * attaches the adapter with its item and header click handlers.
     */
    private void initViews(){
        TypedArray tArr =  AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_txt01,
                AttrRes.com_talrotia_remark_bg,
                AttrRes.com_talrotia_broker_levy_ad_broker_bg,
                AttrRes.com_talrotia_borker_country_icon_buy,
                AttrRes.com_talrotia_borker_country_icon_sell
        });
        // Built from the application context with the theme's remark background (index 1) and text
        // color (index 0); the indexes follow the attribute array above.
        hintView = new TransTextView(AppJumpUtil.appContext, null);
        hintView.setBackgroundColor(tArr.getColor(1, Color.WHITE));
        hintView.setTextColor(tArr.getColor(0, Color.WHITE));
        hintView.setTextSize(14f);

        levyAdBg = tArr.getResourceId(2, Color.WHITE);

        countryIconBuy = tArr.getResourceId(3, Color.WHITE);
        countryIconSell = tArr.getResourceId(4, Color.WHITE);
        // Recycled only after all five reads, since a recycled TypedArray can no longer be read.
        tArr.recycle();

        TransTextView codeTV = rootView.findViewById(ViewIds.code);
        nameView = rootView.findViewById(ViewIds.name);
        nameView.setVisibility(View.VISIBLE);
        rootView.findViewById(ViewIds.name_us).setVisibility(View.GONE);
        recyclerView = rootView.findViewById(ViewIds.broker_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));
        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration());

        //use PullDownRefresh
        swipe = rootView.findViewById(ViewIds.refresh_layout);
        tagLayout = rootView.findViewById(ViewIds.taglayout);
        tagLayout.setVisibility(View.GONE);

        rootView.findViewById(ViewIds.countryLayout).findViewById(ViewIds.lv_region).setVisibility(View.INVISIBLE);
        // Passes the two theme icon ids read above, so this must come after the TypedArray reads.
        BrokerUtils.initIcons(rootView, countryIconBuy, countryIconSell);
        swipe = rootView.findViewById(ViewIds.refresh_layout);

        //for AdBar
        if(AppJumpUtil.isAdBarEnabled() && !AppJumpUtil.appsFlyerEnabled) {
            levyAdView = rootView.findViewById(ViewIds.broker_levy_ad_main);
            levyAdView.setBackgroundResource(levyAdBg);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)codeTV.getLayoutParams();
        // Sizes the code header as 80 by 25 units multiplied by the app scale factor and screen
        // density, so it scales like other dp-based views.
        params.width = (int)(80 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        params.height = (int)(25 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        codeTV.setLayoutParams(params);
        codeTV.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_select_broker));
        nameView.setText(stockName);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks a user-started refresh, so whichever reply handler runs first calls
                // refreshFinish and clears the flag.
                isRefreshing = Boolean.valueOf(true);
                performRequest();
                MainHelper.delayRequestFullAd("", "D");
            }
        });

        // The adapter receives the same sections list the fragment later mutates, so in-place
        // clears are visible to it once setData is called.
        adapter = new BrokerListAdapter(sections, inflater);
        adapter.setFooter(true, AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));
        // Mode 1 is passed as is to the adapter, which decides how rows are drawn.
        adapter.setMode(1);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new BrokerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int type, int position) {
                try {
                    switch (type){
                        case 0:
                            if(buyBrokers != null && buyBrokers.size() > position && buyBrokers.get(position) != null){
                                BrokerUtils.defaultType = (String)((Map)buyBrokers.get(position)).get("code");
                            }
                            break;
                        case 1:
                            if(sellBrokers != null && sellBrokers.size() > position && sellBrokers.get(position) != null){
                                BrokerUtils.defaultType = (String)((Map)sellBrokers.get(position)).get("code");
                            }
                            break;
                        case 2:
                            if(flowBrokers != null && flowBrokers.size() > position && flowBrokers.get(position) != null){
                                BrokerUtils.defaultType = (String)((Map)flowBrokers.get(position)).get("code");
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any failure while reading the row, such as a bad cast, falls back to type
                    // "1" so the menu switch still has a value.
                    BrokerUtils.defaultType = "1";
                    e.printStackTrace();
                }
               if(AppJumpUtil.currentFragment instanceof  BrokerMainFragment){
                   AppJumpUtil.currentFragment.changeMenu(0);
               }
            }
        });

        codeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code header opens the search keypad so the user can pick another stock.
                showPopupBar(true);
            }
        });
    }

    /**
     * Shows or hides the search keypad dialog. The dialog is built once on first show and reused,
     * with refreshSearch called before each later show; hiding only dismisses an existing one.
     * Errors are logged and never reach the caller.
     */
    private void showPopupBar(boolean show){
        try {
            if(show){
                if(keyboard == null) {
                    this.keyboard = new SearchKeypadDialog.Builder()
                            .setCallback(new SearchKeypadDialog.SearchCallback() {
                                @Override
                                public void onCodeSelected(String code) {
                                    // A blank selection leaves defaultCode unchanged, but the
                                    // reload check below still runs.
                                    if (!StringUtil.isBlank(code)) {
                                        BrokerUtils.defaultCode = code;
                                    }
                                    // Requests new data only when isContainCode accepts code108,
                                    // which onCreateView sets to {"5"}.
                                    if (isContainCode(code108))
                                        performRequest();

                                }

                                @Override
                                public void onDismiss() {
                                    // Dismissal from the dialog routes back through the hide
                                    // branch, so all hiding uses one path.
                                    showPopupBar(false);
                                }
                            })
                            .setVelbenixMode(true)
                            .setAdEnabled(false)
                            .setDefaultPageEnabled(false)
                            .setTabsVisible(false)
                            .build();
                    this.keyboard.setHintText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_borker_trans_hint));
                } else{
                    this.keyboard.refreshSearch();
                }
                // Anchored to the fragment's root view at the bottom with no offset; getView() is
                // null before onCreateView returns, and that exception is caught.
                this.keyboard.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
            }else {
                if (this.keyboard != null) {
                    this.keyboard.dismiss();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what){
            case msgClear:
                try {
                    stockName = "";
                    if(adapter != null){
                        // Lists are cleared in place rather than replaced, so the references held
                        // in sections and used by the click handler stay the same objects.
                        if(buyBrokers != null)
                            buyBrokers.clear();

                        if(sellBrokers != null)
                        sellBrokers.clear();

                        if(flowBrokers != null)
                        flowBrokers.clear();

                        if(sections != null)
                        sections.clear();

                        // Re-adds the three lists as slots 0, 1 and 2; refreshSection's set on a
                        // slot depends on this having run. If adapter is still null, sections
                        // stays empty.
                        if(sections != null)
                        sections.add(0, buyBrokers);

                        if(sections != null)
                        sections.add(1, sellBrokers);

                        if(sections != null)
                        sections.add(2, flowBrokers);

                        adapter.setData(sections);
                    }

                    // Looks up the stock for the current default code; its localized name is used,
                    // falling back to the English name when the pick is null or empty.
                    BrokerSearchStruct bean = MarketDataCache.getStockInfo(BrokerUtils.defaultCode, true);
                    if(bean != null) {
                        stockName = AppJumpUtil.pickLocalizedText(bean.getTcName(), bean.getScName(), bean.getEngName());
                        if (stockName == null || stockName.equals("")) {
                            stockName = bean.getEngName();
                        }
                    }
                    nameView.setText(stockName);
                } catch (Exception e) {
                    // Even after an error the name view gets whatever stockName holds, which is
                    // empty if the error came before the lookup.
                    nameView.setText(stockName);
                    e.printStackTrace();
                }
                break;
            case msgFooter:
                try {
                    if(adapter == null)
                        return;
                    String maxDate = "";
                    // Picks the largest of the three dates by string order; on a tie between buy
                    // and sell the sell date is taken, and on a tie with flow the flow date is
                    // taken.
                    if(buyMaxDate.compareTo(sellMaxDate) > 0)
                        maxDate = buyMaxDate;
                    else
                        maxDate = sellMaxDate;
                    if(maxDate.compareTo(flowMaxDate) > 0)
                        maxDate = maxDate;
                    else
                        maxDate = flowMaxDate;
                    String date = BrokerUtils.formatDateTime(maxDate);
                    // The footer is the footer text plus the time label, with the formatted date
                    // added only when formatting gives non-empty text.
                    adapter.setFooter(true, AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer)
                    + AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer_time)
                    + ((!TextUtils.isEmpty(date))? date: ""));
                } catch (Exception e) {}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        code108 = new String[]{"5"};
        rootView = inflater.inflate(LayoutRes.com_talrotia_broker_stock, null);
        initViews();
        return createView(rootView);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the keypad so the dialog does not outlive its anchor view.
        showPopupBar(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard opened by the keypad's edit text, if the keypad was ever built.
        InputMethodManager inputMethodManager = ((InputMethodManager)AppJumpUtil.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
        if(inputMethodManager != null && keyboard != null){
            inputMethodManager.hideSoftInputFromWindow(keyboard.getEditText().getWindowToken(),0);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        //scroll to top
        if(recyclerView != null && recyclerView.canScrollVertically(-1)){
            recyclerView.scrollToPosition(0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {
        // Footer is queued before clear; both run later on the handler, after the stored dates and
        // lists are read and reset.
        mHandler.sendEmptyMessage(msgFooter);
        mHandler.sendEmptyMessage(msgClear);
        // Type "9" feeds section 0. The three requests are independent, so their replies may
        // arrive in any order, and each reply touches only its own list and slot.
        String url = BrokerUtils.getTransUrl(true, "9", "");
        RequestCommand.send4StringData(new Response.Listener() {
            public void handleData(String data) {
                try {
                    if(buyBrokers != null)
                        buyBrokers.clear();

                    // An empty reply refreshes the slot with the cleared list right away; parsing
                    // then continues, and a null reply throws at split and ends in the catch.
                    if(TextUtils.isEmpty(data)) {
                        refreshSection(buyBrokers, 0);
                    }
                    String codes = "";
                    String[] rows = data.split("\\n");
                    int index = 0;
                    // Keeps at most ten rows: index counts only kept rows, so rows skipped below
                    // do not use up one of the ten.
                    for (String row : rows) {
                        if(index > 9)
                            break;
                        String[] values = StringUtil.splitCsv(row);
                        // A short row ends parsing. The rows kept so far are still named, and the
                        // refresh finish and loading state still run.
                        if(values.length < 9){
                            break;
                        }
                        // Rows whose column 1 is blank or contains a minus sign are skipped.
                        if(StringUtil.isBlank(values[1]) || values[1].contains("-"))
                            continue;
                        HashMap mapStock = new HashMap();
                        mapStock.put("code", values[0]);
                        mapStock.put("turnover", values[1]);

                        //2 trandedShares
                        mapStock.put("trandedShares", values[2]);
                        // Share columns 3 and 4 that contain a minus sign are stored as "0".
                        mapStock.put("sellShares", (!values[3].contains("-"))? values[3]: "0");
                        mapStock.put("buyShares",(!values[4].contains("-"))? values[4]: "0");
                        //5 Sell Turnover
                        mapStock.put("sellTurnover", values[5]);
                        //6 Buy Turnover
                        mapStock.put("buyTurnover", values[6]);
                        //7 Total Net Turnover
                        mapStock.put("differTurnover", values[7]);
                        //8 Total Net Share
                        mapStock.put("differShare", values[8]);
                        //9 Av. Turnover
                        mapStock.put("average", values.length > 9 ? values[9] : "");
                        //10 date time
                        mapStock.put("cdate", values.length > 10 ? values[10] : "");
                        // Codes are joined with a trailing comma and sent to loadNames after the
                        // loop.
                        codes += values[0]  + ",";

                        // Tracks the latest non-blank "cdate" for the footer; buyMaxDate is not
                        // reset here, so it keeps the largest value across requests.
                        if(!StringUtil.isBlank((String)mapStock.get("cdate")) && ((String)mapStock.get("cdate")).compareTo(buyMaxDate) > 0){
                            buyMaxDate = (String)mapStock.get("cdate");
                        }
                        if(buyBrokers != null){
                            buyBrokers.add(mapStock);
                        }
                        index++;
                    }
                    // The section is filled in loadNames' callback; until then the adapter still
                    // shows the cleared list.
                    loadNames(codes, 0, buyBrokers);
                    // Only the first reply to arrive during a pull refresh finishes the spinner,
                    // since it clears the flag.
                    if(isRefreshing){
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingVisibility(false);
                }
            }

            @Override
            public void onResponse(Object response) {
                handleData((String) response);
            }
        }, new AppJumpUtil.RefreshErrorListener(), url, "");

        //sell
        String url1 = BrokerUtils.getTransUrl(true, "6", "");
        RequestCommand.send4StringData(new Response.Listener() {
            public void handleData(String data) {
                try {
                    if(sellBrokers != null)
                        sellBrokers.clear();
                    // Cleared together with the sell list so the flow scale from this reply does
                    // not mix with an earlier response.
                    if(flowValuesA != null)
                        flowValuesA.clear();
                    if(TextUtils.isEmpty(data)) {
                        refreshSection(sellBrokers, 1);
                    }
                    String codes = "";
                    String[] rows = data.split("\\n");
                    int index = 0;
                    for (String row : rows) {
                        if(index > 9)
                            break;
                        String[] values = StringUtil.splitCsv(row);
                        if(values.length < 9){
                            break;
                        }
                        if(StringUtil.isBlank(values[1]) || values[1].contains("-"))
                            continue;
                        HashMap mapStock = new HashMap();
                        String tranded_shares = values[1];
                        //0Stock Code
                        mapStock.put("code", values[0]);
                        //1Traded
                        mapStock.put("flow", tranded_shares);
                        //2Total Gross Turnover
                        mapStock.put("turnover", values[2]);
                        //3Av. Shares per Date
                        mapStock.put("tradedShares", values[3]);
                        //4Av. Turnover per Date
                        mapStock.put("average", values[4]);
                        //5 Market Turnover Share Rate
                        mapStock.put("shareRate", values[5]);
                        // 6 Total Turnover Rate
                        mapStock.put("turnRate", values[6]);
                        //7date
                        mapStock.put("cdate", values[7]);
                        // 8 Total Net Share
                        mapStock.put("differShare", values[8]);
                        codes += values[0]  + ",";

                        if(!StringUtil.isBlank((String)mapStock.get("cdate")) && ((String)mapStock.get("cdate")).compareTo(sellMaxDate) > 0){
                            sellMaxDate = (String)mapStock.get("cdate");
                        }
                        try {
                            // The traded value is parsed with a default of 0 and stored as an
                            // absolute value; a parse failure only skips this value, not the row.
                            if(!StringUtil.isBlank(tranded_shares) && !tranded_shares.contains("-") && flowValuesA != null) {
                                float tm = StringUtil.parseFloatWithDefault(tranded_shares.trim(), 0);
                                flowValuesA.add(Float.valueOf(Math.abs(tm)));
                            }
                        } catch (Exception e) {}
                        if(sellBrokers != null){
                            sellBrokers.add(mapStock);
                        }
                        index++;
                    }

                    // sellBrokers and flowValuesA are filled in the same loop, so they stay in
                    // step for the rows kept.
                    loadNames(codes, 1, sellBrokers);
                    if(isRefreshing){
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingVisibility(false);
                }
            }

            @Override
            public void onResponse(Object response) {
                handleData((String) response);
            }
        }, new AppJumpUtil.RefreshErrorListener(), url1, "");

        //flow
        String url2 = BrokerUtils.getTransUrl(true, "7", "");
        RequestCommand.send4StringData(new Response.Listener() {
            public void handleData(String data) {
                try {
                    if(flowBrokers != null)
                        flowBrokers.clear();
                    // Holds this reply's flow scale values, kept apart from the sell reply's
                    // values.
                    if(flowValuesB != null)
                        flowValuesB.clear();
                    if(TextUtils.isEmpty(data)) {
                        refreshSection(flowBrokers, 2);
                    }
                    String codes = "";
                    String[] rows = data.split("\\n");
                    int index = 0;
                    for (String row : rows) {
                        if(index > 9)
                            break;
                        String[] values = StringUtil.splitCsv(row);
                        if(values.length < 9){
                            break;
                        }
                        if(StringUtil.isBlank(values[1]) || values[1].contains("-"))
                            continue;
                        HashMap mapStock = new HashMap();
                        String tranded_shares = values[1];
                        //0Stock Code
                        mapStock.put("code", values[0]);
                        //1Traded
                        mapStock.put("flow", tranded_shares);
                        //2Total Gross Turnover
                        mapStock.put("turnover", values[2]);
                        //3Av. Shares per Date
                        mapStock.put("tradedShares", values[3]);
                        //4Av. Turnover per Date
                        mapStock.put("average", values[4]);
                        //5 Market Turnover Share Rate
                        mapStock.put("shareRate", values[5]);
                        // 6 Total Turnover Rate
                        mapStock.put("turnRate", values[6]);
                        //7date
                        mapStock.put("cdate", values[7]);
                        // 8 Total Net Share
                        mapStock.put("differShare", values[8]);
                        codes += values[0]  + ",";

                        if(!StringUtil.isBlank((String)mapStock.get("cdate")) && ((String)mapStock.get("cdate")).compareTo(flowMaxDate) > 0){
                            flowMaxDate = (String)mapStock.get("cdate");
                        }
                        try {
                            // Same parse as the sell reply, but into flowValuesB, so the adapter
                            // receives the two scales separately.
                            if(!StringUtil.isBlank(tranded_shares) && !tranded_shares.contains("-") && flowValuesB != null) {
                                float tm = StringUtil.parseFloatWithDefault(tranded_shares.trim(), 0);
                                flowValuesB.add(Float.valueOf(Math.abs(tm)));
                            }
                        } catch (Exception e) {}
                        if(flowBrokers != null){
                            flowBrokers.add(mapStock);
                        }
                        index++;
                    }
                    // Starts the name lookup for section 2 with the codes gathered above.
                    loadNames(codes, 2, flowBrokers);
                    if(isRefreshing){
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingVisibility(false);
                }
                // The footer is reposted after the flow reply even if parsing throws. It is also
                // reposted when a short row ends parsing early.
                mHandler.sendEmptyMessage(msgFooter);
            }

            @Override
            public void onResponse(Object response) {
                handleData((String) response);
            }
        }, new AppJumpUtil.RefreshErrorListener(), url2, "");
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("Broker_Broker");
            MainHelper.delayRequestFullAd("", "D");
        }
    }

}
