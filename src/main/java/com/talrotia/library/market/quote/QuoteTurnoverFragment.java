/*
 * Shows per-date amounts for one stock code as a list and as a three-series chart. sendRequest
 * loads the history over HTTP, sorts and parses it into records, and fills the parallel
 * dateLabels, rowData and columnValues collections. When no record carries today's timestamp, it
 * sets todayPending and asks for the live fields "37" and "88". handleQuoteStruct copies those
 * fields into todayData, and handleUI puts today at index 0 of every collection before redrawing.
 * The list and the chart both show at most the newest 21 entries, and the chart reverses them to
 * oldest-first.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.QuoteHelper;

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
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;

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
 * Relies on fields inherited from TimedRefreshFragment: codes, fieldList, swipe, isRefreshing,
 * isNeedRefresh and commandType.
 */
public class QuoteTurnoverFragment extends TimedRefreshFragment {
    private TurnoverAdapter adapter;
    private MyListView listView;
    private MyScrollView scrollView;
    private View chartView;
    private TransTextView timeView;
    private View[] colorViews;
    private TransTextView[] legendViews;

    private LayoutInflater inflater;
    private String stockCode;
    private boolean timeHidden;
    SimpleDateFormat dateFormat;
    /**
     * Holds one flag per chart series, indexed like legendColors and columnValues;
     * LegendClickListener toggles an entry and passes the whole array to the chart.
     */
    private boolean[] legendVisible = {true, true, true};
    private int[] legendColors;
    private int legendShowColor, legendHideColor, hiddenColor;
    // Turnover chart drawable
    private TurnoverChartDrawable turnoverChart;

    // Request parameters
    private String[] requestFields = {"37", "88"};
    /**
     * History parsed from the HTTP response. Index 0 is the record checked against today, and
     * handleUI inserts or replaces todayData there. Higher indices count as earlier days for
     * average5 and diffFromPrevious.
     */
    List records = new ArrayList();
    /**
     * Formatted dates in the same order as records. The adapter uses this same list as its items,
     * so it is cleared in place rather than replaced.
     */
    private List dateLabels = new ArrayList();
    /**
     * Maps each formatted date to its row text {date, amount, change from previous, five-day
     * average}, with "--" where a value cannot be computed; a repeated date overwrites its entry.
     */
    private Map rowData = new HashMap();
    /**
     * Holds three series built by splitAmounts, kept index-aligned with dateLabels and records.
     */
    private List[] columnValues = new List[]{new ArrayList(), new ArrayList(), new ArrayList()};
    /**
     * Today's row, created by prepareRequest with only a timestamp and filled in by
     * handleQuoteStruct.
     */
    private IndexSnapshot todayData;
    /**
     * Set when the history lacks today. handleQuoteStruct ignores quotes until it is true, and it
     * stays true until the next prepareRequest or onDestroyView.
     */
    boolean todayPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This code is used in request URLs and quote subscriptions, and to filter incoming quotes
        // in handleQuoteStruct.
        stockCode = RevampUtils.getQuoteCodeArgument(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.com_talrotia_quote_trans_turnover_main_revamp, null);
        this.inflater = inflater;
        // Read once per view; it decides whether the time label is shown and which content key the
        // today request uses.
        timeHidden = LoginState.isStatusThree();
        // Date labels and rowData keys use this day/month/year format.
        dateFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
        initViews(v);
        RevampUtils.adjustQuoteBottomBlank(v, 8);
        return createView(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dateFormat = null;
        todayPending = false;
        rowData.clear();
        if (records != null) {
            records.clear();
        }
        dateLabels.clear();

        columnValues = new List[]{new ArrayList(), new ArrayList(), new ArrayList()};

        if (adapter != null) {
            // The adapter shares dateLabels and rowData, so notifying it now empties the visible
            // list.
            adapter.notifyDataSetChanged();
        }
        if (chartView != null) {
            // Detaches the chart drawable that initViews set as the background.
            AppJumpUtil.setBackgroundSafe(chartView, null);
        }
        if (turnoverChart != null) {
            turnoverChart.hideTooltip();
        }
        inflater = null;
    }

    /**
     * Average of the next five non-zero amounts after index i in the records list,
     * or Double.MAX_VALUE when fewer than five are available.
     */
    private double average5(List records, int i) {
        double average = Double.MAX_VALUE;
        if (records == null || records.size() < 0) {
            return average;
        }
        int count = 0;
        double total = 0;
        // Walks toward higher indices, the earlier records, and skips nulls and zero amounts.
        // Example: amounts after i of 10, 0, 20, 30, 40, 50, 60 give (10+20+30+40+50)/5 = 30. Only
        // four non-zero values give Double.MAX_VALUE.
        for (int j = i + 1; j < records.size(); j++) {
            if (records.get(j) == null) {
                continue;
            }
            if (((IndexSnapshot) records.get(j)).getAmount() != 0) {
                total += ((IndexSnapshot) records.get(j)).getAmount();
                count++;
            }
            if (count == 5) {
                break;
            }
        }
        if (count == 5) {
            average = total / 5;
        }
        return average;
    }

    /**
     * Compute difference from the previous non-zero turnover.
     * If the current record is missing or zero, or no previous non-zero amount exists,
     * return Double.MAX_VALUE so the UI can display "--". An empty list gives 0.
     */
    private double diffFromPrevious(List records, int i) {
        if (records != null && records.size() > 0) {
            // i must be a valid index into a non-empty list; an out-of-range i throws.
            IndexSnapshot current = (IndexSnapshot) records.get(i);
            if (current == null) {
                return Double.MAX_VALUE;
            }
            if (current.getAmount() == 0) {
                return Double.MAX_VALUE;
            }
            double previous = 0d;
            // Example: a current amount of 120 followed by 0 and then 100 gives 120 - 100 = 20. If
            // every later amount is zero or null, previous stays 0 and the result is
            // Double.MAX_VALUE.
            for (int j = i + 1; j < records.size(); j++) {
                if (records.get(j) == null) {
                    continue;
                }
                previous = ((IndexSnapshot) records.get(j)).getAmount();
                if (previous != 0) {
                    break;
                }
            }
            if (previous != 0) {
                return current.getAmount() - previous;
            }
            return Double.MAX_VALUE;
        }
        return 0;
    }

    /**
     * Helper to split a record amount into open/high, low/close and rest using available fields.
     */
    private Double[] splitAmounts(IndexSnapshot record) {
        // A null record yields three null elements, and callers still add these to columnValues.
        if (record == null) {
            return new Double[3];
        }
        // Example: open 3, high 2, low 1, close 4 and amount 20 give {5, 5, 10}. The rest goes
        // negative when the first two sums exceed the amount.
        double open = record.getOpen() + record.getHigh();
        double close = record.getLow() + record.getClose();
        double rest = record.getAmount() - open - close;
        return new Double[]{open, close, rest};
    }

    /**
     * Format date as dd/MM/yyyy (for display)
     */
    private String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        // Returns null after onDestroyView, and that null then becomes the rowData key and the
        // label.
        return (dateFormat != null) ? dateFormat.format(date) : null;
    }

    /**
     * Must run after initViews, because it uses turnoverChart and chartView. For example, 30
     * stored dates feed the chart only entries 0 to 20.
     */
    private void rebuildChartData() {
        List window = new ArrayList();
        if (dateLabels != null) {
            if (dateLabels.size() > 21) {
                window.addAll(dateLabels.subList(0, 21));
            } else {
                window.addAll(dateLabels);
            }
        }
        // Only the copies are reversed, so dateLabels and columnValues stay newest-first for the
        // list and for the index-0 updates in handleUI.
        Collections.reverse(window);

        List[] slice = new List[]{new ArrayList(), new ArrayList(), new ArrayList()};
        if (columnValues != null) {
            for (int s = 0; s < columnValues.length; s++) {
                if (columnValues[s] != null && columnValues[s].size() > 21) {
                    slice[s] = new ArrayList(columnValues[s].subList(0, 21));
                } else {
                    slice[s] = new ArrayList(columnValues[s]);
                }
                Collections.reverse(slice[s]);
            }
        }

        turnoverChart.setData(window, slice);
        chartView.invalidate();
    }

    /**
     * Points the inherited codes and fieldList at this stock and at requestFields, the keys
     * handleQuoteStruct reads back. todayData takes the yyyyMMdd date from ChartTimeUtil as its
     * timestamp. If that pattern is empty or fails to parse, the timestamp is left unset.
     */
    private void prepareRequest() {
        todayPending = false;
        codes.clear();
        codes.add(stockCode);
        fieldList.clear();
        Collections.addAll(fieldList, requestFields);
        todayData = new IndexSnapshot();
        try {
            SimpleDateFormat format2 = StringUtil.getSimpleDateFormat("yyyyMMdd");
            String datePattern = ChartTimeUtil.getDatePatternFor(stockCode);
            if (!TextUtils.isEmpty(datePattern)) {
                Date todayDate = format2.parse(datePattern);
                todayData.setTimestamp(todayDate.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initViews(View v) {
        swipe = (PullToRefreshLayout) v.findViewById(ViewIds.refresh_layout);

        // Pulling is disabled in status three when SettingHelper.updateType is nonzero. Otherwise
        // a pull refreshes AppJumpUtil.currentFragment, which may be a different fragment from
        // this one.
        if (LoginState.isStatusThree() && SettingHelper.updateType != 0) {
            swipe.setPullable(false);
        } else {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    AppJumpUtil.currentFragment.refresh();
                }
            });
        }

        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_market_trans_legend_txt_show, AttrRes.com_talrotia_market_trans_legend_txt_hide});
        // -1 is opaque white, used when a theme attribute is missing.
        legendShowColor = a.getColor(0, -1);
        legendHideColor = a.getColor(1, -1);
        a.recycle();
        v.findViewById(ViewIds.support_remark).setVisibility(AppJumpUtil.isSupportRemarkHidden() ? View.GONE : View.VISIBLE);

        timeView = (TransTextView) v.findViewById(ViewIds.time);
        if (timeHidden) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
        }
        scrollView = (MyScrollView) v.findViewById(ViewIds.scrollView);
        // The scroll view is linked to the swipe layout only while pulling is enabled.
        if (swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }

        // Initialize ListView adapter
        listView = (MyListView) v.findViewById(ViewIds.listview);
        // Passes dateLabels and rowData by reference, so later changes appear after
        // notifyDataSetChanged.
        adapter = new TurnoverAdapter(dateLabels, rowData);
        listView.setAdapter(adapter);
        listView.setFocusable(false);

        // Chart area and legend items initialization
        chartView = v.findViewById(ViewIds.chart_view);
        AppJumpUtil.setViewSize(chartView, ViewGroup.LayoutParams.MATCH_PARENT, 160);

        View[] buttons = new View[3];
        buttons[0] = v.findViewById(ViewIds.btn1);
        buttons[1] = v.findViewById(ViewIds.btn2);
        buttons[2] = v.findViewById(ViewIds.btn3);
        legendViews = new TransTextView[]{
                (TransTextView) v.findViewById(ViewIds.legend1),
                (TransTextView) v.findViewById(ViewIds.legend2),
                (TransTextView) v.findViewById(ViewIds.legend3)
        };
        colorViews = new View[]{v.findViewById(ViewIds.colorView1), v.findViewById(ViewIds.colorView2), v.findViewById(ViewIds.colorView3)};

        // Initialize legend colors
        legendColors = new int[3];
        legendColors[0] = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_trans_tr_chart_buy);
        legendColors[1] = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_trans_tr_chart_sell);
        legendColors[2] = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_trans_tr_chart_other);
        hiddenColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_trans_tr_chart_hide);

        // The buttons, colorViews, legendViews and legendColors share index i, and
        // LegendClickListener uses that index to find its series.
        for (int i = 0; i < buttons.length; i++) {
            AppJumpUtil.setViewSize(colorViews[i], 5, 15);
            buttons[i].setOnClickListener(new LegendClickListener(i));
            legendViews[i].setTextColor(legendShowColor);
        }
        // The chart draws as the background of chartView, so every redraw goes through
        // chartView.invalidate().
        turnoverChart = new TurnoverChartDrawable(legendColors, chartView, true);
        AppJumpUtil.setBackgroundSafe(chartView, turnoverChart);
    }

    /**
     * Acts only on the "today" key that handleQuoteStruct puts into updateMap.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleUI(HashMap updateMap) {
        if (updateMap != null && updateMap.containsKey("today")) {
            int index = 0;
            boolean isNewToday = false;
            IndexSnapshot existingRecord = null;
            if (records != null && records.size() > 0) {
                existingRecord = (IndexSnapshot) records.get(0);
            }

            // Replaces index 0 when it already holds today's timestamp, so repeated pushes update
            // a single row; otherwise today is inserted in front.
            if (existingRecord != null && existingRecord.getTimestamp() == todayData.getTimestamp()) {
                records.set(0, todayData);
            } else {
                isNewToday = true;
                if (records == null) {
                    records = new ArrayList();
                }
                records.add(0, todayData);
            }

            IndexSnapshot displayRecord = (IndexSnapshot) records.get(0);

            String displayDate = this.formatDate(displayRecord.getTimestamp());
            // At index 0, the average and the difference are taken against the records behind it,
            // which are the earlier days.
            double avg5 = average5(records, index);
            double diff = diffFromPrevious(records, index);
            double diffVal = (diff == Double.MAX_VALUE) ? Double.MAX_VALUE : diff;

            // Keyed by date, so a replaced today row overwrites its earlier text.
            rowData.put(displayDate,
                    new String[]{displayDate,
                            StringUtil.formatEnUnits(displayRecord.getAmount(), 2, false),
                            (diffVal == Double.MAX_VALUE) ? "--" : StringUtil.formatEnUnits(diffVal, 2, true),
                            (avg5 == Double.MAX_VALUE) ? "--" : StringUtil.formatEnUnits(avg5, 2, false)});

            // Keeps dateLabels and columnValues index-aligned with records. They are prepended for
            // a new today row and overwritten at index 0 otherwise. Index 0 exists in the second
            // case because sendRequest filled them alongside records.
            if (isNewToday) {
                dateLabels.add(0, displayDate);
                Double[] amounts = splitAmounts(displayRecord);
                if (amounts != null && amounts.length >= 3 && columnValues != null && columnValues.length >= 3) {
                    columnValues[0].add(0, amounts[0]);
                    columnValues[1].add(0, amounts[1]);
                    columnValues[2].add(0, amounts[2]);
                }
            } else {
                Double[] amounts = splitAmounts(displayRecord);
                if (amounts != null && amounts.length >= 3 && columnValues != null && columnValues.length >= 3) {
                    columnValues[0].set(0, amounts[0]);
                    columnValues[1].set(0, amounts[1]);
                    columnValues[2].set(0, amounts[2]);
                }
            }

            rebuildChartData();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies live fields into todayData only while todayPending is set and the quote is for
     * stockCode. Each field it handles adds the "today" key that handleUI acts on, and then
     * isNeedRefresh is set.
     */
    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap updateMap) {
        String fullCode = item.getCode();
        if (todayPending && fullCode.equals(stockCode)) {
            Map itemFields = item.getFieldMap();
            if (itemFields.containsKey("88")) {
                PriceMetrics priceInfo = (PriceMetrics) itemFields.get("88");
                if (todayData != null && priceInfo != null) {
                    // Example: a spread of 500 and a mid price of 300 give open 500, low 300 and
                    // vwap 200. splitAmounts then adds open to the first series and low to the
                    // second.
                    todayData.setOpen(priceInfo.getSpread());
                    todayData.setLow(priceInfo.getMidPrice());
                    todayData.setVwap(priceInfo.getSpread() - priceInfo.getMidPrice());
                    updateMap.put("today", null);
                } else {
                    todayData.setOpen(0);
                    todayData.setLow(0);
                    todayData.setVwap(0);
                    updateMap.put("today", null);
                }
            }
            if (itemFields.containsKey("37")) {
                if (itemFields.get("37") != null) {
                    // Field "37" is read through toString and parsed as the amount.
                    todayData.setAmount(StringUtil.parseDoubleSafe(itemFields.get("37").toString()));
                    updateMap.put("today", null);
                } else {
                    todayData.setAmount(0);
                    updateMap.put("today", null);
                }
            }
            if (updateMap != null && updateMap.containsKey("today")) {
                isNeedRefresh = true;
            }
        }
    }

    /**
     * Toggles one series: its flag, swatch color and label color flip together, and then the chart
     * gets the full flag array and redraws.
     */
    private class LegendClickListener implements View.OnClickListener {
        private int legendIndex;

        public LegendClickListener(int index) {
            this.legendIndex = index;
        }

        @Override
        public void onClick(View v) {
            legendVisible[legendIndex] = !legendVisible[legendIndex];
            if (legendVisible[legendIndex]) {
                colorViews[legendIndex].setBackgroundColor(legendColors[legendIndex]);
                legendViews[legendIndex].setTextColor(legendShowColor);
            } else {
                colorViews[legendIndex].setBackgroundColor(hiddenColor);
                legendViews[legendIndex].setTextColor(legendHideColor);
            }

            turnoverChart.setSeriesVisible(legendVisible);
            chartView.invalidate();
        }
    }

    /**
     * In status three the base timer drives updates; otherwise a single sendRequest runs.
     */
    @Override
    public void startMyTimer() {
        if (LoginState.isStatusThree()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    /**
     * Message 106 drops the current request and performs it again; every message is still passed
     * to the base class first.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        if (msg.what == 106) {
            removeRequest();
            performRequest();
        }
    }

    /**
     * Does nothing outside status three; in status three it runs the base removal and then sends
     * codes and fieldList through sendQuoteLists.
     */
    @Override
    public void removeRequest() {
        if (!LoginState.isStatusThree()) {
            return;
        }
        super.removeRequest();
        RequestCommand.sendQuoteLists(codes, fieldList);
    }

    /**
     * Starts a full reload: it empties the history collections, rebuilds the request state, and
     * fetches the history over HTTP.
     */
    @Override
    public void sendRequest() {
        records.clear();
        // dateLabels is cleared in place because the adapter holds the same list.
        dateLabels.clear();
        dateLabels.clear();
        columnValues = new List[]{new ArrayList(), new ArrayList(), new ArrayList()};
        prepareRequest();

        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_5day_url) + stockCode + "&minType=100&limit=50" + AppJumpUtil.getAuthQuery();

        RequestCommand.requestWithData(new Response.Listener() {
            public void handleRecords(List list) {
                setLoadingVisibility(false);
                if (list != null) {
                    // Rows are sorted before parsing, largest first by their first comma-separated
                    // column read as a whole number, so the parsed records follow that order.
                    Collections.sort(list, new ColumnDiffComparator("D", 0));
                }

                records = StockRecordParser.parseRecords(list);

                // todayTimestamp stays 0 when there are no records, so the today fetch runs unless
                // today's timestamp is also 0.
                long todayTimestamp = 0;
                List existingRecords = records;
                if (existingRecords != null && existingRecords.size() > 0) {
                    IndexSnapshot firstRecord = (IndexSnapshot) records.get(0);
                    todayTimestamp = firstRecord.getTimestamp();
                }
                if (records != null) {
                    // Each record adds one dateLabels entry, one rowData entry and one value to
                    // each series, which keeps all of them index-aligned.
                    for (int i = 0; i < records.size(); i++) {
                        IndexSnapshot record = (IndexSnapshot) records.get(i);
                        String recordDate = formatDate(record.getTimestamp());
                        double avg5 = average5(records, i);
                        double diffFromPrev = diffFromPrevious(records, i);
                        dateLabels.add(recordDate);
                        rowData.put(recordDate, new String[]{recordDate,
                                StringUtil.formatEnUnits(record.getAmount(), 2, false),
                                (diffFromPrev == Double.MAX_VALUE) ? "--" : StringUtil.formatEnUnits(diffFromPrev, 2, true),
                                (avg5 == Double.MAX_VALUE) ? "--" : StringUtil.formatEnUnits(avg5, 2, false)});

                        Double[] amounts = splitAmounts(record);
                        if (amounts != null && amounts.length >= 3 && columnValues != null && columnValues.length >= 3) {
                            columnValues[0].add(amounts[0]);
                            columnValues[1].add(amounts[1]);
                            columnValues[2].add(amounts[2]);
                        }
                    }
                }

                // Today is missing from the history, so live data comes over TCP in status three
                // or from a second HTTP request otherwise. handleQuoteStruct accepts quotes only
                // now that todayPending is set.
                if (todayTimestamp != todayData.getTimestamp()) {
                    todayPending = true;
                    if (LoginState.isStatusThree()) {
                        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
                    } else {
                        String tView = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_turnover_today, timeHidden ? RequestCommand.contentKey : RequestCommand.contentDlKey);
                        RequestCommand.requestWithData(new Response.Listener() {
                            public void handleToday(List response) {
                                // The first two response items fill parts. The remaining items
                                // follow a leading "1,1,1" entry in the Vector that the data
                                // loader processes on the thread pool.
                                String[] parts = new String[2];
                                if (response != null && response.size() > 0) {
                                    Vector requestParams = new Vector();
                                    requestParams.add("1,1,1");
                                    for (int i = 0; i < response.size(); i++) {
                                        if (i == 0) {
                                            parts[0] = (String) response.get(0);
                                        } else if (i == 1) {
                                            parts[1] = (String) response.get(1);
                                        } else {
                                            requestParams.add(response.get(i));
                                        }
                                    }
                                    InitUtil.ensureDataManager();
                                    AppJumpUtil.threadPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            InitUtil.getDataLoader().processData(requestParams);
                                        }
                                    });
                                } else {
                                    // An empty response renders the history as loaded.
                                    rebuildChartData();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                String delayString = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                                // Set for every response; with an empty response, both parts are
                                // null.
                                timeView.setText(delayString + QuoteHelper.pickMarketCode(parts, "HK"));
                            }

                            @Override
                            public void onResponse(Object response) {
                                handleToday((List) response);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure, the history still renders without today.
                                rebuildChartData();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, tView + "?code=" + stockCode, null);
                    }
                } else {
                    // The history already includes today, so it renders at once.
                    rebuildChartData();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Object response) {
                handleRecords((List) response);
            }
        }, new AppJumpUtil.RefreshErrorListener(), url, null);
    }

    /**
     * Logs a screen view each time the fragment becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_CapFlow_Turnover");
        }
    }

    /**
     * Renders rows from the fragment's dateLabels and rowData, capped at the same 21 entries the
     * chart shows.
     */
    class TurnoverAdapter extends BaseAdapter {
        private Map itemData;
        private List items = new ArrayList();
        private Map keyMap = new HashMap();
        private int backgroundColor = Color.WHITE;

        public TurnoverAdapter(List items, Map itemData) {
            this.items = items;
            this.itemData = itemData;
            TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_list_bg});
            backgroundColor = a.getColor(0, Color.WHITE);
            a.recycle();
        }

        @Override
        public int getCount() {
            return items.size() <= 21 ? items.size() : 21;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.com_talrotia_quote_trans_turnover_list_item, parent, false);
                holder = new RowViewHolder();
                holder.dateView = (TransTextView) convertView.findViewById(ViewIds.date);
                holder.turnoverView = (TransTextView) convertView.findViewById(ViewIds.turnover);
                holder.lastDayView = (TransTextView) convertView.findViewById(ViewIds.last_day);
                holder.avgView = (TransTextView) convertView.findViewById(ViewIds.avg);
                convertView.setTag(holder);
            } else {
                holder = (RowViewHolder) convertView.getTag();
            }
            if (items != null && items.size() > position) {
                // Each row is a four-item String[] from rowData. A turnover of exactly "0" shows
                // as "--", and a date with no entry blanks all four views.
                String[] rowValues = (String[]) itemData.get(items.get(position));
                if (rowValues != null) {
                    holder.dateView.setText(rowValues[0]);
                    holder.turnoverView.setText("0".equals(rowValues[1]) ? "--" : rowValues[1]);
                    holder.lastDayView.setText(rowValues[2]);
                    holder.avgView.setText(rowValues[3]);
                } else {
                    holder.dateView.setText("");
                    holder.turnoverView.setText("");
                    holder.lastDayView.setText("");
                    holder.avgView.setText("");
                }
            }

            // Even positions get the themed list color and odd ones get no background, giving
            // alternating stripes; reused views are reset on every call.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(backgroundColor);
            } else {
                AppJumpUtil.setBackgroundSafe(convertView, null);
            }
            return convertView;
        }

        /**
         * Caches the four text views in the row's tag, so reused rows skip findViewById.
         */
        class RowViewHolder {
            TransTextView dateView;
            TransTextView turnoverView;
            TransTextView lastDayView;
            TransTextView avgView;
        }
    }
}
