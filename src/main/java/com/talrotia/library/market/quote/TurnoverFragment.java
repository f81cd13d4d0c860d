/*
 * Shows a stock's daily turnover history as a table and a three-series chart, and merges in a live
 * entry for the current trading day. sendRequest clears the lists and fetches daily records with
 * limit=50 from the server, treating index 0 as the latest day. For each record it builds a
 * formatted row in dataMap keyed by date, appends the date to dates and appends buy/sell/others
 * values to valueLists. When the latest record is not today, today's figures come either from a
 * TCP quote subscription, handled by handleQuoteStruct and then handleUI, or from a second HTTP
 * request. refreshChart and TurnoverAdapter then show at most the 21 latest days, the chart
 * ordered from oldest to newest.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.chart5.TurnoverChartDrawable;
import chart.indicator.ChartTimeUtil;
import app.model.IndexSnapshot;
import app.model.PriceMetrics;
import app.news.StockRecordParser;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.QuoteItem;

/**
 * codes, fieldList, commandType, swipe, isRefreshing and isNeedRefresh come from the superclass.
 * history, dates and each list in valueLists are kept index-aligned, so position i in each
 * describes the same day.
 */
public class TurnoverFragment extends com.talrotia.library.mq.basefragments.TimedRefreshFragment {
    private boolean compactMode;
    SimpleDateFormat dateFormat;

    private TurnoverAdapter adapter;
    private MyListView listView;
    private MyScrollView scrollView;
    /**
     * Parsed daily records. Entry 0 is compared with todayQuote and is replaced by it or pushed
     * back behind it.
     */
    List<IndexSnapshot> history = new ArrayList<IndexSnapshot>();
    /**
     * Formatted dates in history order. The adapter holds this same list object, so it is cleared
     * and edited in place, never reassigned.
     */
    private List dates = new ArrayList();
    /**
     * Maps a formatted date to its table row: date, turnover, change from the previous non-zero
     * day, and five-day average. A value that can't be computed is shown as "--". Like dates, this
     * map is shared with the adapter.
     */
    private Map dataMap = new HashMap();
    private TransTextView timeView;
    /**
     * Chart series parallel to dates: [0] open plus high, [1] low plus close, [2] turnover minus
     * both. It is not shared with the adapter, so it can be replaced with fresh lists.
     */
    private List[] valueLists = new List[]{
            new ArrayList(),
            new ArrayList(),
            new ArrayList()
    };
    /**
     * Collects the current day's figures from quote fields. resetToday sets its timestamp.
     */
    private IndexSnapshot todayQuote;
    /**
     * The two quote fields subscribed for today. handleQuoteStruct reads exactly these keys.
     */
    private String[] defaultFields = {"37", "88"};
    /**
     * Set by sendRequest only when history lacks today, and cleared by resetToday. Until it is
     * set, handleQuoteStruct ignores every quote.
     */
    boolean needsTodayFetch = false;

    // ---- Chart fields ----
    private View chartView;
    private TurnoverChartDrawable chartDrawable;
    private View[] colorViews;
    private TransTextView[] legendViews;
    private int showTextColor;
    private int hideTextColor;
    private int chartHideColor;
    private int[] chartColors;
    /**
     * Per-series visibility, toggled by TabClickListener. All three series start visible.
     */
    private boolean[] seriesVisible = {true, true, true};
    private LayoutInflater inflater;

    @Override
    public void handleQuoteStruct(QuoteItem data, HashMap needRefreshIds) {
        String symbol = data.getCode();
        // Only quotes for the current stock, and only after sendRequest found today missing,
        // change todayQuote. Each applied field marks "today" so that handleUI merges the day into
        // the table and chart.
        if (needsTodayFetch && symbol.equals(AppJumpUtil.getStockCode())) {
            Map tempMap = data.getFields();
            if (tempMap.containsKey("88")) {
                // Field 88 sets open and low from the price metrics and sets vwap to open minus
                // low. A null value zeroes all three.
                PriceMetrics priceForm = (PriceMetrics) tempMap.get("88");
                if (todayQuote != null && priceForm != null) {
                    todayQuote.setOpen(priceForm.getOpenPrice());
                    todayQuote.setLow(priceForm.getRangeLow());
                    todayQuote.setVwap((priceForm.getOpenPrice() - priceForm.getRangeLow()));
                    needRefreshIds.put("today", null);
                } else {//null
                    todayQuote.setOpen(0);
                    todayQuote.setLow(0);
                    todayQuote.setVwap(0);
                    needRefreshIds.put("today", null);
                }
            }
            // Field 37 is parsed as the amount; a null value is stored as 0.
            if (tempMap.containsKey("37")) {
                if (tempMap.get("37") != null) {
                    todayQuote.setAmount(StringUtil.parseDoubleSafe(tempMap.get("37").toString()));
                    needRefreshIds.put("today", null);
                } else {
                    todayQuote.setAmount(0);
                    needRefreshIds.put("today", null);
                }
            }
            if(needRefreshIds!=null && needRefreshIds.containsKey("today")){
                isNeedRefresh = true;
            }
        }
    }

    @Override
    public void handleUI(HashMap needRefreshIds) {
        // Merges todayQuote into the head of history. If the latest record already has today's
        // timestamp it is overwritten; otherwise today is inserted at index 0. dates and
        // valueLists are then prepended to or overwritten to match, so all the lists stay aligned.
        if (needRefreshIds != null && needRefreshIds.containsKey("today")) {
            boolean added;
            IndexSnapshot latest = history != null && history.size() > 0 ? history.get(0) : null;
            if (latest != null && latest.getTimestamp() == todayQuote.getTimestamp()) {
                history.set(0, todayQuote);
                added = false;
            } else {
                if (history == null) {
                    history = new ArrayList<IndexSnapshot>();
                }
                history.add(0, todayQuote);
                added = true;
            }
            IndexSnapshot latest2 = history.get(0);
            String dateStr = formatDate(latest2.getTimestamp());
            // Only the row for index 0 is rebuilt. Every other row's change and average read only
            // older entries, which are unchanged, so those rows stay valid.
            double avg = averageOf5(history, 0);
            double change = priceChange(history, 0);
            dataMap.put(dateStr, new String[]{
                    dateStr,
                    StringUtil.formatEnUnits(latest2.getTurnover(), 2, false),
                    change == Double.MAX_VALUE ? "--" : StringUtil.formatEnUnits(change, 2, true),
                    avg == Double.MAX_VALUE ? "--" : StringUtil.formatEnUnits(avg, 2, false)
            });
            if (added) {
                dates.add(0, dateStr);
                Double[] vals = splitValues(latest2);
                if (vals != null && vals.length >= 3 && valueLists != null && valueLists.length >= 3) {
                    valueLists[0].add(0, vals[0]);
                    valueLists[1].add(0, vals[1]);
                    valueLists[2].add(0, vals[2]);
                }
            } else {
                // A replaced day keeps the same date string, so dates is left as it is and only
                // the value lists are overwritten at index 0.
                Double[] vals = splitValues(latest2);
                if (vals != null && vals.length >= 3 && valueLists != null && valueLists.length >= 3) {
                    valueLists[0].set(0, vals[0]);
                    valueLists[1].set(0, vals[1]);
                    valueLists[2].set(0, vals[2]);
                }
            }
            refreshChart();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }



    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(LayoutRes.com_talrotia_quote_trans_turnover_main, null);
        // The inflater is kept because TurnoverAdapter inflates its rows with it. compactMode is
        // fixed here; it later picks the request key and hides the time label.
        inflater = layoutInflater;
        compactMode = LoginState.isStatusThree();
        // formatDate uses this format, and the strings it produces are the keys of dataMap.
        dateFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
        initViews(view);
        return createView(view);
    }

    @Override
    public void onDestroyView() {
        // After this, formatDate returns null until onCreateView sets dateFormat again. The chart
        // drawable is detached from its view, and its tooltip is hidden.
        super.onDestroyView();
        dateFormat = null;
        dataMap.clear();
        dates.clear();
        valueLists = new List[]{
                new ArrayList(),
                new ArrayList(),
                new ArrayList()
        };
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (chartView != null) {
            AppJumpUtil.setBackgroundSafe(chartView, null);
        }
        if (chartDrawable != null) {
            chartDrawable.hideTooltip();
        }
        inflater = null;
    }

    @Override
    public void removeRequest() {
        // Acts only in status-three mode: it runs the superclass removal and then sends a
        // quote-list command for the same codes and fields.
        if (!LoginState.isStatusThree()) {
            return;
        }
        super.removeRequest();
        RequestCommand.sendQuoteLists(codes, fieldList);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Message 106 restarts the request cycle: the current request is removed first, then
        // performRequest runs.
        if (msg.what == 106) {
            removeRequest();
            performRequest();
        }
    }

    @Override
    public void sendRequest() {
        // Empties history, dates and the chart values before fetching. dataMap is not cleared
        // here; its entries are overwritten date by date.
        history.clear();
        dates.clear();
        dates.clear();
        valueLists = new List[]{
                new ArrayList(),
                new ArrayList(),
                new ArrayList()
        };
        // resetToday must run before the response arrives. It rebuilds the codes, fieldList and
        // todayQuote that the response handler and the quote subscription rely on.
        resetToday();
        String urlStr = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_5day_url)
                    + AppJumpUtil.getStockCode() + "&minType=100&limit=50" + AppJumpUtil.getAuthQuery();
                RequestCommand.requestWithData(new Response.Listener<List<String>>() {
                    @Override
                    public void onResponse(List<String> response) {
                        setLoadingVisibility(false);
                        if(response!=null){
                            // Response lines are sorted with ColumnDiffComparator before parsing,
                            // so the order of history follows that comparator.
                            Collections.sort(response, new ColumnDiffComparator("D", 0));
                        }
                        history = StockRecordParser.parseRecords(response);
                        long todayTime = 0;
                        if (history != null && history.size() > 0) {
                            IndexSnapshot latest6 = history.get(0);
                            todayTime = latest6.getTimestamp();
                        }
                        if(history!=null) {
                            for (int i = 0; i < history.size(); i++) {
                                IndexSnapshot temp = history.get(i);
                                String tempDate = formatDate(temp.getTimestamp());
                                // Each row's average and change look only at entries after i,
                                // which are older days.
                                double avg = averageOf5(history, i);
                                double change = priceChange(history, i);
                                dates.add(tempDate);
                                dataMap.put(tempDate, new String[]{
                                        tempDate,
                                        StringUtil.formatEnUnits(temp.getTurnover(), 2, false),
                                        change == Double.MAX_VALUE ? "--" : StringUtil.formatEnUnits(change, 2, true),
                                        avg == Double.MAX_VALUE ? "--" : StringUtil.formatEnUnits(avg, 2, false)
                                });
                                // Populate chart value lists ([0]=buy, [1]=sell, [2]=others)
                                Double[] vals = splitValues(temp);
                                if (vals != null && vals.length >= 3 && valueLists != null && valueLists.length >= 3) {
                                    valueLists[0].add(vals[0]);
                                    valueLists[1].add(vals[1]);
                                    valueLists[2].add(vals[2]);
                                }
                            }
                        }
                        // If the latest record is not today, today must be fetched. In
                        // status-three mode a TCP subscription for codes and fieldList is sent,
                        // and the method returns without redrawing. Otherwise an HTTP request is
                        // made for today's turnover.
                        if(todayTime!=todayQuote.getTimestamp()){
                            needsTodayFetch = true;
                            if(LoginState.isStatusThree()){
                                RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
                                return;
                            }
                            String urlStr = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_turnover_today,
                                    compactMode ? RequestCommand.contentKey : RequestCommand.contentDlKey);
                            RequestCommand.requestWithData(new Response.Listener<List<String>>() {
                                @Override
                                public void onResponse(List<String> data) {
                                    // The first two response lines go into tempSy for the time
                                    // label. The remaining lines, after a "1,1,1" first line, go
                                    // to the data loader on the thread pool.
                                    String[] tempSy = new String[2];
                                    if(data != null && data.size() > 0){
                                        Vector<String> newData = new Vector<>();
                                        newData.add("1,1,1");
                                        for (int i = 0; i < data.size(); i++) {
                                            if(i==0){
                                                tempSy[0] = data.get(0);
                                            }else if(i==1){
                                                tempSy[1] = data.get(1);
                                            }else{
                                                newData.add(data.get(i));
                                            }
                                        }
                                        InitUtil.ensureDataManager();
                                        AppJumpUtil.threadPool.execute(new Runnable() {
                                            @Override
                                            public void run(){
                                                InitUtil.getDataLoader().processData(newData);
                                            }
                                        });
                                    }else{
                                        // With no today data, or with an error, the table and
                                        // chart are drawn from history alone.
                                        refreshChart();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    String tip = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                                    // The time label shows the tip text followed by the code
                                    // QuoteHelper picks from tempSy, with "HK" passed as the
                                    // fallback argument.
                                    timeView.setText(tip + QuoteHelper.pickMarketCode(tempSy, "HK"));
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    refreshChart();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }, urlStr+"?code="+AppJumpUtil.getStockCode(), null);
                        }else{
                            refreshChart();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new AppJumpUtil.RefreshErrorListener(), urlStr, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            AppJumpUtil.logScreen("Quote_CapFlow_Turnover");
    }

    @Override
    public void startMyTimer() {
        // Status-three mode uses the superclass timer; otherwise one sendRequest loads the data.
        if(LoginState.isStatusThree()){
            super.startMyTimer();
        }else{
            sendRequest();
        }
    }

    // ---- Helper methods ----

    private double averageOf5(List<IndexSnapshot> data, int index) {
        // Averages the first five non-zero turnovers after index, skipping nulls and zeros; the
        // day at index itself is excluded. If fewer than five exist it returns Double.MAX_VALUE,
        // which rows show as "--". For later turnovers 10, 0, 20, 30, 40, 50, 60, the zero is
        // skipped and the result is 150 / 5 = 30.
        if (data == null || data.size() < 0) {
            return Double.MAX_VALUE;
        }
        int count = 0;
        double sum = 0;
        for (int i = index + 1; i < data.size(); i++) {
            if (data.get(i) != null) {
                if (data.get(i).getTurnover() != 0) {
                    sum += data.get(i).getTurnover();
                    count++;
                }
                if (count == 5) {
                    break;
                }
            }
        }
        if (count == 5) {
            return sum / 5;
        } else {
            return Double.MAX_VALUE;
        }
    }

    private Double[] splitValues(IndexSnapshot data) {
        // A null record yields an array of three nulls, so the length check in callers still
        // passes.
        if (data == null) {
            return new Double[3];
        }
        double buy = data.getOpen() + data.getHigh();
        double sell = data.getLow() + data.getClose();
        double others = data.getTurnover() - buy - sell;
        return new Double[]{buy, sell, others};
    }

    private double priceChange(List<IndexSnapshot> data, int index) {
        // Subtracts the nearest older non-zero turnover from this day's turnover; 500 against 400
        // gives 100. It returns Double.MAX_VALUE ("--") when this day is null or zero, or when no
        // older non-zero day exists, and it returns 0 for an empty list.
        if (data == null || data.size() <= 0) {
            return 0;
        }
        IndexSnapshot temp = data.get(index);
        if (temp == null) {
            return Double.MAX_VALUE;
        }
        if (temp.getTurnover() == 0) {
            return Double.MAX_VALUE;
        }

        double getT = 0;
        for (int i = index + 1; i < data.size(); i++) {
            if (data.get(i) != null) {
                getT = data.get(i).getTurnover();
                if (getT != 0) {
                    break;
                }
            }
        }
        if (getT == 0) {
            return Double.MAX_VALUE;
        }
        return temp.getTurnover() - getT;
    }

    private String formatDate(long millis) {
        Date date = new Date(millis);
        DateFormat df = dateFormat;
        // Returns null once onDestroyView has cleared dateFormat.
        if (df != null) {
            return df.format(date);
        } else {
            return null;
        }
    }

    /**
     * Takes the 21 latest dates and values (indices 0 to 20) and reverses each list so the chart
     * runs from oldest to newest; with 30 days, index 20 ends up leftmost. chartDrawable and
     * chartView must already exist from initViews.
     */
    private void refreshChart() {
        List<String> chartDates = new ArrayList<String>();
        if (dates != null) {
            if (dates.size() > 21) {
                chartDates.addAll(dates.subList(0, 21));
            } else {
                chartDates.addAll(dates);
            }
        }
        java.util.Collections.reverse(chartDates);
        List[] chartValues = new List[]{
                new ArrayList(),
                new ArrayList(),
                new ArrayList()
        };
        if (valueLists != null) {
            for (int i = 0; i < valueLists.length; i++) {
                List list = valueLists[i];
                if (list != null && list.size() > 21) {
                    chartValues[i] = new ArrayList(list.subList(0, 21));
                } else {
                    chartValues[i] = new ArrayList(list);
                }
                java.util.Collections.reverse(chartValues[i]);
            }
        }
        chartDrawable.setData(chartDates, chartValues);
        chartView.invalidate();
    }

    private void resetToday() {
        // Points codes and fieldList at the current stock and the two default fields, and starts a
        // fresh todayQuote. Its timestamp is the date from ChartTimeUtil parsed as yyyyMMdd. An
        // empty date leaves the timestamp at whatever IndexSnapshot starts with, and a parse
        // failure is only printed.
        needsTodayFetch = false;
        codes.clear();
        codes.add(AppJumpUtil.getStockCode());
        fieldList.clear();
        Collections.addAll(fieldList,defaultFields);
        todayQuote = new IndexSnapshot();
        try {
            SimpleDateFormat format = StringUtil.getSimpleDateFormat("yyyyMMdd");
            String timeStr = ChartTimeUtil.getDatePatternFor(AppJumpUtil.getStockCode());
            if (!TextUtils.isEmpty(timeStr)) {
                Date dt = format.parse(timeStr);
                todayQuote.setTimestamp(dt.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // ---- Chart view initialization (called from onCreateView) ----

    private void initViews(View main) {
        // Wires the refresh layout, labels, table and chart from the inflated layout. It must run
        // before refreshChart or the adapter are used.
        swipe = (PullToRefreshLayout) main.findViewById(ViewIds.refresh_layout);
        // Pull-to-refresh is disabled in status-three mode when SettingHelper.updateType is
        // non-zero. Otherwise a pull sets isRefreshing and refreshes the current fragment.
        if(LoginState.isStatusThree() && SettingHelper.updateType!=0){
            swipe.setPullable(false);
        }else{
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {//refresh
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    AppJumpUtil.currentFragment.refresh();
                }
            });
        }


        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_market_trans_legend_txt_show, AttrRes.com_talrotia_market_trans_legend_txt_hide});
        // Legend text colours come from theme attributes, with -1 used if an attribute is missing.
        showTextColor = ta.getColor(0, -1);
        hideTextColor = ta.getColor(1, -1);
        ta.recycle();
        main.findViewById(ViewIds.support_remark).
                setVisibility(AppJumpUtil.isRemarkHidden()?View.GONE:View.VISIBLE);
        timeView = (TransTextView)main.findViewById(ViewIds.time);
        if(compactMode ) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
        }

        scrollView = (MyScrollView) main.findViewById(ViewIds.scrollView);
        // The scroll view gets the swipe layout only while pulling is enabled.
        if(swipe.getPullable()){
            scrollView.setSwipe(swipe);
        }
        listView = (MyListView) main.findViewById(ViewIds.listview);
        // The adapter receives dates and dataMap themselves, so later edits to them appear after
        // notifyDataSetChanged.
        adapter = new TurnoverAdapter(dates, dataMap);
        listView.setAdapter(adapter);
        listView.setFocusable(false);

        // Chart views
        chartView = main.findViewById(ViewIds.chart_view);
        AppJumpUtil.setViewSize(chartView, ViewGroup.LayoutParams.MATCH_PARENT, 160);

        View btn1 = main.findViewById(ViewIds.btn1);
        View btn2 = main.findViewById(ViewIds.btn2);
        View btn3 = main.findViewById(ViewIds.btn3);
        View[] btnViews = new View[]{btn1, btn2, btn3};

        legendViews = new TransTextView[]{
                (TransTextView) main.findViewById(ViewIds.legend1),
                (TransTextView) main.findViewById(ViewIds.legend2),
                (TransTextView) main.findViewById(ViewIds.legend3)
        };
        colorViews = new View[]{
                main.findViewById(ViewIds.colorView1),
                main.findViewById(ViewIds.colorView2),
                main.findViewById(ViewIds.colorView3)
        };

        // Turnover breakdown: buy, sell, others
        chartColors = new int[]{
                AppJumpUtil.getColorCompat(ColorRes.com_talrotia_trans_tr_chart_buy),
                AppJumpUtil.getColorCompat(ColorRes.com_talrotia_trans_tr_chart_sell),
                AppJumpUtil.getColorCompat(ColorRes.com_talrotia_trans_tr_chart_other)
        };
        chartHideColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_trans_tr_chart_hide);

        // Each button toggles its own series through a TabClickListener. Every legend starts in
        // the shown colour, matching seriesVisible.
        for (int i = 0; i < 3; i++) {
            AppJumpUtil.setViewSize(colorViews[i], 5, 15);
            btnViews[i].setOnClickListener(new TabClickListener(i));
            legendViews[i].setTextColor(showTextColor);
        }

        // The drawable is the chart view's background, so chartView.invalidate() redraws it.
        chartDrawable = new TurnoverChartDrawable(chartColors, chartView, true);
        AppJumpUtil.setBackgroundSafe(chartView, chartDrawable);
    }

    // ---- Toggle tab click listener for chart series ----

    private class TabClickListener implements View.OnClickListener {
        private int index;

        public TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Flips one series, and greys its swatch and legend when it is hidden. The whole
            // visibility array is then passed to the drawable before the redraw.
            seriesVisible[index] = !seriesVisible[index];
            if (seriesVisible[index]) {
                colorViews[index].setBackgroundColor(chartColors[index]);
                legendViews[index].setTextColor(showTextColor);
            } else {
                colorViews[index].setBackgroundColor(chartHideColor);
                legendViews[index].setTextColor(hideTextColor);
            }
            chartDrawable.setSeriesVisible(seriesVisible);
            chartView.invalidate();
        }
    }

    /**
     * Lists the shared dates and looks up each date's row in the shared dataMap.
     */
    class TurnoverAdapter extends BaseAdapter {

        private List items = new ArrayList();
        private Map<String, String[]> dataMap = new HashMap<String, String[]>();
        private int bgColor = Color.WHITE;

        public TurnoverAdapter(List items, Map<String, String[]> dataMap) {
            this.items = items;
            this.dataMap = dataMap;
            TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_list_bg});
            bgColor = ta.getColor(0, Color.WHITE);
            ta.recycle();
        }

        @Override
        public int getCount() {
            // Caps the table at 21 rows, the same window that refreshChart draws.
            return items.size() <= 21 ? items.size() : 21;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                // Rows are inflated with the fragment's inflater, which onDestroyView clears.
                convertView = inflater.inflate(LayoutRes.com_talrotia_quote_trans_turnover_list_item, parent, false);
                vh = new ViewHolder();
                vh.dateView = (TransTextView) convertView.findViewById(ViewIds.date);
                vh.turnoverView = (TransTextView) convertView.findViewById(ViewIds.turnover);
                vh.lastDayView = (TransTextView) convertView.findViewById(ViewIds.last_day);
                vh.avgView = (TransTextView) convertView.findViewById(ViewIds.avg);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            if (items != null && items.size() > position) {
                String[] data = dataMap.get(items.get(position));
                // A date with no row in dataMap blanks all four cells, so a recycled view shows no
                // leftover text.
                if (data != null) {
                    vh.dateView.setText(data[0]);
                    // A turnover formatted as "0" is shown as "--".
                    vh.turnoverView.setText(("0".equals(data[1])?"--":data[1]));
                    vh.lastDayView.setText(data[2]);
                    vh.avgView.setText(data[3]);
                } else {
                    vh.dateView.setText("");
                    vh.turnoverView.setText("");
                    vh.lastDayView.setText("");
                    vh.avgView.setText("");
                }
            }

            // Even rows get the list background colour and odd rows have their background cleared,
            // which stripes the table.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(bgColor);
            } else {
                AppJumpUtil.setBackgroundSafe(convertView, null);
            }
            return convertView;
        }

        class ViewHolder {
            TransTextView dateView;
            TransTextView turnoverView;
            TransTextView lastDayView;
            TransTextView avgView;
        }

    }
}
