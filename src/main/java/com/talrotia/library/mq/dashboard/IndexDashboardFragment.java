/*
 * Fetches and renders a dashboard block of two index quotes, HSIS.HSI (whose turnover comes from
 * HSIS.AOI) and HSIS.CEI, plus one futures contract with its premium in real-time mode.
 * sendRequest starts each cycle: requestMarketData resets quoteMap to the index codes and issues
 * the request for the current data mode. In real-time mode the market-status reply picks
 * indexCode, after which dataChangeListener resolves the contract into selectedCode and requests
 * it too. Incoming data lists reach _refresh, are parsed off the UI thread by IndexDataRunnable
 * through storeQuote into display strings, and come back as an updateWhat message that _refreshUI
 * hands to renderQuotes. quoteMap and the three value maps are shared between the worker and UI
 * threads, so their writers and renderQuotes lock on the fragment instance.
 */
package com.talrotia.library.mq.dashboard;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.DataPreloader;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.QuoteSmallChartStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.futures.watchlist.FutureQuote;
import app.futures.watchlist.FutureUtil;
import app.marketdata.MarketDataCache;
import app.quote.parse.Parser;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views are created in onCreateView and filled from renderQuotes and the time-label branches,
 * while quote parsing runs on AppJumpUtil.executor.
 */
public class IndexDashboardFragment extends RefreshContentFragment {
    /**
     * Inflated layout; initViews and setOnClickEvents look up their views from it, so onCreateView
     * must assign it before calling them.
     */
    private View rootView;

    /**
     * Futures title; requestIndex appends "*" to it when marketStatus is non-zero.
     */
    private TransTextView fhsiTv;
    private TransTextView hsisTv;
    private TransTextView csiTv;
    private TransTextView hsisMarketTv;
    private TransTextView hsisChgTv;
    private TransTextView hsisChgPerTv;
    private TransTextView hsisNominalTv;
    private TransTextView hsisHiloTv;
    /**
     * HSI change arrow; its drawable and visibility come from getChangeStyle, and initViews fixes
     * its width at 17.
     */
    private ImageView hsisArrow;
    private TransTextView fhsiNominalTv;
    private TransTextView fhsiChgTv;
    private TransTextView fhsiChgPerTv;
    private TransTextView fhsiHiloTv;
    private TransTextView csiNominalTv;
    private TransTextView csiChgTv;
    private TransTextView csiChgPerTv;
    private TransTextView csiMarketTv;
    private TransTextView csiHiloTv;
    private ImageView csiArrow;
    /**
     * Shows field 409 with a high, flat or low label, coloured by getChangeStyle of the premium
     * text.
     */
    private TransTextView hsiPremiumTv;
    private ImageView futureArrow;
    /**
     * Time labels shown only outside real-time mode; hsiTimeTv gets the code picked for HK,
     * csiTimeTv the one for SH.
     */
    private TransTextView hsiTimeTv;
    private TransTextView csiTimeTv;
    /**
     * Futures quote block, visible only in real-time mode; in other modes futureLayerChart takes
     * its place and carries the CEI chart.
     */
    private View futureLayout;
    private LayerChartView futureLayerChart;
    private LayerChartView hsiLayerChart;
    /**
     * Chart controller for HSIS.CEI, drawn into futureLayerChart rather than a view of its own.
     */
    private QuoteSmallChartStruct csiSmallChart;
    private QuoteSmallChartStruct hsiSmallChart;
    /**
     * Code to field-map table posted to the UI thread. Its keys act as a filter: storeQuote
     * ignores any code that is not already a key, so selectedCode must be put here before its
     * futures quotes are kept.
     */
    private Map quoteMap = new HashMap();
    /**
     * Formatted HSI fields, kept across cycles; once an HSI item is stored this same object sits
     * under HSIS.HSI, so later AOI turnover writes show up there as well.
     */
    private HashMap hsiValues = new HashMap();
    private HashMap ceiValues = new HashMap();
    private HashMap futureValues = new HashMap();
    /**
     * Built as indexCode + "." + first contract code, e.g. HSI with codes [" F1"] gives "HSI.F1".
     * While empty, the futures request is not sent and renderQuotes finds no entry for it.
     */
    private String selectedCode = "";
    /**
     * HSI when marketStatus is 0, HS1 otherwise; set only by requestIndex.
     */
    private String indexCode = "";
    /**
     * Result of the market-status request; an error response sets it to 0.
     */
    private int marketStatus;
    /**
     * Message code for a finished parse; being a compile-time constant lets _refreshUI use it as a
     * case label.
     */
    private final int updateWhat = 10000;

    /**
     * Runs when DataPreloader reports data for key 37. It ensures the futures code map is filled,
     * derives selectedCode from indexCode, registers it in quoteMap and requests its time data
     * with a null handler.
     */
    private DataPreloader.DataObserver dataChangeListener = new DataPreloader.DataObserver() {
        @Override
        public void onChanged(Object data) {
            // An absent or empty code map means the contract list is fetched first; otherwise the
            // else branch uses the map as it is.
            if (FutureUtil.getCodeMap() == null || FutureUtil.getCodeMap().isEmpty()) {
                RequestCommand.requestWithData(new Response.Listener<List<String>>() {
                                      @Override
                                      public void onResponse(List<String> result) {
                                          // The first three rows are skipped: with 5 rows only
                                          // indices 3 and 4 are parsed, and 3 or fewer rows do
                                          // nothing.
                                          if (result == null || result.size() <= 3) {
                                              return;
                                          }
                                          for (int i = 3; i < result.size(); i++) {
                                              try {
                                                  // Each row is a CSV pair of quote name and value;
                                                  // the name selects a registered Parser from
                                                  // MarketDataCache, and rows without one are not
                                                  // parsed. A short row throws inside the try, so only
                                                  // that row is lost.
                                                  String[] str = StringUtil.splitCsv(result.get(i));
                                                  String quoteName = str[0];
                                                  String quoteStr = str[1];
                                                  Parser handler = (Parser) MarketDataCache.getHandlers().get(quoteName);
                                                  if (handler != null) {
                                                      handler.parse(quoteName, "108", quoteStr);
                                                  }

                                                  // The lookup sits inside the row loop, so it is
                                                  // retried after each row is handed to its parser and
                                                  // takes effect as soon as the map holds indexCode.
                                                  if (FutureUtil.getCodeMap() != null && FutureUtil.getCodeMap().containsKey(indexCode)) {
                                                      List<String> codes = (List<String>) FutureUtil.getCodeMap().get(indexCode);
                                                      if (codes.size() > 0) {
                                                          // Same lock as storeQuote and renderQuotes, because
                                                          // the worker thread reads selectedCode and quoteMap
                                                          // while this callback writes them.
                                                          synchronized (IndexDashboardFragment.this) {
                                                              selectedCode = indexCode + "." + codes.get(0).trim();
                                                              quoteMap.put(selectedCode, new HashMap());
                                                          }
                                                      }
                                                  }
                                                  // Also inside the loop, so once selectedCode is set
                                                  // the request is sent for each row processed after
                                                  // that.
                                                  if (!TextUtils.isEmpty(selectedCode))
                                                      RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_index_block_url, RequestCommand.contentKey), selectedCode, null, "", false);

                                              } catch (Exception e) {
                                                  e.printStackTrace();
                                              }
                                          }
                                      }

                                  }
                        , null, AppJumpUtil.getResString(StringRes2.url_108), "code=" + 37);
            } else {
                // Same derivation as the fetch path, run at once because the code map is already
                // populated; e.g. codes ["F1 ", "F2"] with indexCode HS1 yields "HS1.F1".
                if (FutureUtil.getCodeMap() != null && FutureUtil.getCodeMap().containsKey(indexCode)) {
                    List<String> codes = (List<String>) FutureUtil.getCodeMap().get(indexCode);
                    if (codes.size() > 0) {
                        synchronized (IndexDashboardFragment.this) {
                            selectedCode = indexCode + "." + codes.get(0).trim();
                            quoteMap.put(selectedCode, new HashMap());
                        }
                    }
                }
                if (!TextUtils.isEmpty(selectedCode))
                    RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_index_block_url, RequestCommand.contentKey), selectedCode, null, "", false);
            }
        }
    };

    /**
     * Walks one copied data list off the UI thread, stores each quote item of every non-empty
     * QuoteBatch, then posts quoteMap to mHandler for rendering.
     */
    class IndexDataRunnable implements Runnable {
        private java.util.List dataList;

        /**
         * Takes a shallow copy so the worker iterates its own list even if the caller's list
         * changes after _refresh returns.
         */
        private void copyData(java.util.List list) {
            dataList = new ArrayList(list);
        }

        @Override
        public void run() {
            // Entries that are not QuoteBatch are ignored, as are batches whose count is 0.
            for (DataStruct item : (java.util.List<DataStruct>) dataList) {
                if (item instanceof QuoteBatch) {
                    QuoteBatch batch = (QuoteBatch) item;
                    if (batch.getCount() > 0) {
                        java.util.List<QuoteItem> quoteItems = batch.getItems();
                        for (QuoteItem quoteItem : quoteItems) {
                            storeQuote(quoteItem);
                        }
                    }
                }
            }
            // The message carries the live quoteMap, not a copy; renderQuotes reads it under the
            // same lock storeQuote takes.
            Message hMsg = Message.obtain();
            hMsg.what = updateWhat;
            hMsg.obj = quoteMap;
            mHandler.sendMessage(hMsg);
        }
    }

    /**
     * Turns one quote's raw fields into display strings in the per-code value map, keyed by the
     * field numbers renderQuotes reads. Only codes already in quoteMap are handled. Any exception
     * is caught, which drops the rest of that item but keeps fields stored before it.
     */
    private synchronized void storeQuote(QuoteItem quoteItem) {
        try {
            String code = quoteItem.getCode();
            Map map = quoteItem.getFields();
            if (!TextUtils.isEmpty(code) && quoteMap.containsKey(code)) {
                // HSIS.AOI feeds only the HSI turnover: its field 37 goes into hsiValues and the
                // AOI entry in quoteMap stays empty. A null value becomes 0; a non-numeric one
                // throws and is caught below.
                if (code.equals("HSIS.AOI")) {
                    if (map.containsKey("37")) {
                        Long turnoverL = Long.parseLong((map.get("37") == null ? 0 : map.get("37")).toString());
                        hsiValues.put("37", turnoverL);
                    }
                }
                // Index fields are formatted with a precision argument of 2 (3 for field 49); a
                // key present with a null value becomes an empty string for 34, 41, 42 and 49.
                if (code.equals("HSIS.HSI")) {
                    if (map.containsKey("36")) {
                        hsiValues.put("36", StringUtil.formatPercent(map.get("36"), 2, true));
                    }
                    if (map.containsKey("34")) {
                        hsiValues.put("34", map.get("34") == null ? "" : StringUtil.formatFixed(map.get("34"), 2));
                    }
                    if (map.containsKey("40")) {
                        hsiValues.put("40", StringUtil.formatDecimal(map.get("40"), 2, true));
                    }
                    if (map.containsKey("41")) {
                        hsiValues.put("41", map.get("41") == null ? "" : StringUtil.formatWithRounding(map.get("41"), 2, 4, false));
                    }
                    if (map.containsKey("42")) {
                        hsiValues.put("42", map.get("42") == null ? "" : StringUtil.formatWithRounding(map.get("42"), 2, 4, false));
                    }
                    if (map.containsKey("49")) {
                        String iNavStr = map.get("49") != null ? StringUtil.formatFixed(map.get("49"), 3) : "";
                        hsiValues.put("49", iNavStr);
                    }
                    // Putting the persistent map replaces the empty placeholder that
                    // requestMarketData stored.
                    quoteMap.put("HSIS.HSI", hsiValues);
                } else if (code.equals("HSIS.CEI")) {
                    // Unlike the AOI path, an unparsable CEI turnover falls back to 0 instead of
                    // throwing.
                    if (map.containsKey("37")) {
                        ceiValues.put("37", StringUtil.parseLongWithDefault((map.get("37") == null ? 0 : map.get("37")).toString(), 0L));
                    }
                    if (map.containsKey("36")) {
                        ceiValues.put("36", StringUtil.formatPercent(map.get("36"), 2, true));
                    }
                    if (map.containsKey("34")) {
                        ceiValues.put("34", map.get("34") == null ? "" : StringUtil.formatFixed(map.get("34"), 2));
                    }
                    if (map.containsKey("40")) {
                        ceiValues.put("40", StringUtil.formatDecimal(map.get("40"), 2, true));
                    }
                    if (map.containsKey("41")) {
                        ceiValues.put("41", map.get("41") == null ? "" : StringUtil.formatWithRounding(map.get("41"), 2, 4, false));
                    }
                    if (map.containsKey("42")) {
                        ceiValues.put("42", map.get("42") == null ? "" : StringUtil.formatWithRounding(map.get("42"), 2, 4, false));
                    }
                    if (map.containsKey("49")) {
                        String iNavStr = map.get("49") != null ? StringUtil.formatFixed(map.get("49"), 3) : "";
                        ceiValues.put("49", iNavStr);
                    }
                    quoteMap.put("HSIS.CEI", ceiValues);
                } else if (code.equals(selectedCode)) {
                    if (map.containsKey("36")) {
                        futureValues.put("36", StringUtil.formatPercent(map.get("36"), 2, true));
                    }
                    if (map.containsKey("34")) {
                        futureValues.put("34", map.get("34") == null ? "" : StringUtil.formatFixed(map.get("34"), 0));
                    }
                    if (map.containsKey("40")) {
                        futureValues.put("40", StringUtil.formatDecimal(map.get("40"), 0, true));
                    }
                    if (map.containsKey("41")) {
                        futureValues.put("41", map.get("41") == null ? "" : StringUtil.formatWithRounding(map.get("41"), 0, 4, false));
                    }
                    if (map.containsKey("42")) {
                        futureValues.put("42", map.get("42") == null ? "" : StringUtil.formatWithRounding(map.get("42"), 0, 4, false));
                    }
                    if (map.containsKey("409")) {
                        String premValue = map.get("409") != null ? StringUtil.formatDecimal(map.get("409"), 0, true) : "";
                        futureValues.put("409", premValue);
                    }
                    quoteMap.put(selectedCode, futureValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the futures index from marketStatus, labels the futures title, then schedules the
     * observer registration that leads to dataChangeListener.
     */
    private void requestIndex() {
        // Status 0 selects HSI with a plain title; any other value selects HS1 and marks the title
        // with "*".
        if (marketStatus == 0) {
            indexCode = "HSI";
            fhsiTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_Hang_Sheng_future));
        } else {
            fhsiTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_Hang_Sheng_future) + "*");
            indexCode = "HS1";
        }
        // wait for the futures code map unless it already holds the index code
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Registers for data key 37 with this fragment as owner; the observer then
                // resolves selectedCode.
                DataPreloader.loadAndObserve(IndexDashboardFragment.this, new String[]{"37"}, dataChangeListener);
            }
        }, FutureUtil.getCodeMap().containsKey(indexCode) ? 0L : 2000L);
    }

    /**
     * Starts a refresh cycle: resets and requests the quotes, then shows or hides the two charts
     * and asks for their data according to the data mode.
     */
    @Override
    public void sendRequest() {
        try {
            requestMarketData();
            // Because && binds tighter than ||, this reads isRealTime() || (streaming allowed &&
            // not forced): real-time always shows the HSI chart, while other modes need no
            // snapshot mode or snapshot streaming, and no forced snapshot.
            if (AppJumpUtil.isRealTime() || (!AppJumpUtil.isSnapshotMode() || AppJumpUtil.snapshotStreaming) && !AppJumpUtil.isSnapshotForced()) {
                if (hsiLayerChart != null) {
                    hsiLayerChart.setVisibility(View.VISIBLE);
                }
                if (hsiSmallChart != null) {
                    hsiSmallChart.requestChart("HSIS.HSI", System.currentTimeMillis());
                }
            } else {
                if (hsiLayerChart != null) {
                    hsiLayerChart.setVisibility(View.GONE);
                }
            }

            // The CEI chart lives in futureLayerChart, which initViews hides in real-time mode in
            // favour of the futures block, so it is handled only outside real-time mode.
            if (!AppJumpUtil.isRealTime()) {
                if ((!AppJumpUtil.isSnapshotMode() || AppJumpUtil.snapshotStreaming) && !AppJumpUtil.isSnapshotForced()) {
                    if (futureLayerChart != null) {
                        futureLayerChart.setVisibility(View.VISIBLE);
                    }
                    if (csiSmallChart != null) {
                        csiSmallChart.requestChart("HSIS.CEI", System.currentTimeMillis());
                    }
                } else {
                    if (futureLayerChart != null) {
                        futureLayerChart.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the result is passed through createView before being
        // returned.
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_index_frag, null);
        // initViews must run before setOnClickEvents, since the click targets and text views are
        // looked up from rootView there.
        initViews();
        setOnClickEvents();
        return createView(rootView);
    }

    /**
     * Binds the views and sets the layout per mode: either the futures quote block (real-time) or
     * a second chart in its place.
     */
    private void initViews() {
        LinearLayout mLayout = (LinearLayout) rootView.findViewById(ViewIds.index_layout);
        // Height is 92 when only snapshots are shown, 150 otherwise; e.g. not real-time with
        // snapshot mode on and streaming off gives 92, and real-time always gives 150.
        AppJumpUtil.setViewSize(mLayout, ViewGroup.LayoutParams.MATCH_PARENT, !AppJumpUtil.isRealTime() && (AppJumpUtil.isSnapshotMode() && !AppJumpUtil.snapshotStreaming || AppJumpUtil.isSnapshotForced()) ? 92 : 150);
        hsisTv = (TransTextView) rootView.findViewById(ViewIds.hsis_tv);
        fhsiTv = (TransTextView) rootView.findViewById(ViewIds.fhsi_tv);
        csiTv = (TransTextView) rootView.findViewById(ViewIds.csi_tv);
        futureLayout = rootView.findViewById(ViewIds.future_ly);
        futureLayerChart = (LayerChartView) rootView.findViewById(ViewIds.layer_chart2);
        hsiLayerChart = (LayerChartView) rootView.findViewById(ViewIds.layer_chart);
        if (!AppJumpUtil.isRealTime()) {
            futureLayout.setVisibility(View.GONE);
            futureLayerChart.setVisibility(View.VISIBLE);
        } else {
            futureLayout.setVisibility(View.VISIBLE);
            futureLayerChart.setVisibility(View.GONE);
        }

        // Both charts use the INDEX type; csiSmallChart draws into futureLayerChart, which is
        // visible only outside real-time mode.
        csiSmallChart = new QuoteSmallChartStruct(futureLayerChart, "I5", QuoteSmallChartStruct.SmallChartType.INDEX, false);
        hsiSmallChart = new QuoteSmallChartStruct(hsiLayerChart, "I5", QuoteSmallChartStruct.SmallChartType.INDEX, false);

        // The container must be focusable in touch mode, otherwise requestFocus has no effect
        // while the device is in touch mode.
        mLayout.setFocusable(true);
        mLayout.setFocusableInTouchMode(true);
        mLayout.requestFocus();

        hsisMarketTv = (TransTextView) rootView.findViewById(ViewIds.hsis_market);
        hsisNominalTv = (TransTextView) rootView.findViewById(ViewIds.hsis_nominal);
        hsisChgTv = (TransTextView) rootView.findViewById(ViewIds.hsis_chg);
        hsisChgPerTv = (TransTextView) rootView.findViewById(ViewIds.hsis_chg_per);
        hsisHiloTv = (TransTextView) rootView.findViewById(ViewIds.hsis_hilo);
        hsisArrow = (ImageView) rootView.findViewById(ViewIds.hsis_arrow);
        fhsiNominalTv = (TransTextView) rootView.findViewById(ViewIds.fhsi_nominal);
        fhsiChgTv = (TransTextView) rootView.findViewById(ViewIds.fhsi_chg);
        fhsiChgPerTv = (TransTextView) rootView.findViewById(ViewIds.fhsi_chg_per);
        fhsiHiloTv = (TransTextView) rootView.findViewById(ViewIds.fhsi_hilo);
        hsiPremiumTv = (TransTextView) rootView.findViewById(ViewIds.fhsi_prem);
        futureArrow = (ImageView) rootView.findViewById(ViewIds.fhsi_arrow);
        csiMarketTv = (TransTextView) rootView.findViewById(ViewIds.csi_market);
        csiNominalTv = (TransTextView) rootView.findViewById(ViewIds.csi_nominal);
        csiChgTv = (TransTextView) rootView.findViewById(ViewIds.csi_chg);
        csiChgPerTv = (TransTextView) rootView.findViewById(ViewIds.csi_chg_per);
        csiHiloTv = (TransTextView) rootView.findViewById(ViewIds.csi_hilo);
        csiArrow = (ImageView) rootView.findViewById(ViewIds.csi_arrow);

        // Arrows get a fixed width of 17 and the parent's height.
        AppJumpUtil.setViewSize(hsisArrow, 17, ViewGroup.LayoutParams.MATCH_PARENT);
        AppJumpUtil.setViewSize(futureArrow, 17, ViewGroup.LayoutParams.MATCH_PARENT);
        AppJumpUtil.setViewSize(csiArrow, 17, ViewGroup.LayoutParams.MATCH_PARENT);

        hsiTimeTv = (TransTextView) rootView.findViewById(ViewIds.time1);
        csiTimeTv = (TransTextView) rootView.findViewById(ViewIds.time2);
    }

    /**
     * The HSI and CEI areas switch to main menu 80 and the futures block to 60, each with child
     * menu 0 and type 0.
     */
    private void setOnClickEvents() {
        setNavClick(rootView.findViewById(ViewIds.left_up_layout), 80, 0, 0);
        setNavClick(rootView.findViewById(ViewIds.future_ly), 60, 0, 0);
        setNavClick(rootView.findViewById(ViewIds.csi_ll), 80, 0, 0);
    }

    /**
     * Attaches a click that switches the main menu to menu and childMenu; type 2 also sets
     * AppJumpUtil.navigationType to 1 first.
     */
    private void setNavClick(View v, final int menu, final int childMenu, final int type) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 2) {
                    AppJumpUtil.navigationType = 1;
                }
                ModuleManager.changeMainMenuByChild(menu, childMenu);
            }
        });
    }

    /**
     * Resets quoteMap to the three index placeholders under the lock, then requests data in one of
     * three modes: real-time (market status plus time data), delayed streaming, or snapshot
     * callbacks.
     */
    private void requestMarketData() {
        synchronized (this) {
            // Clearing also drops selectedCode's entry, so futures items are ignored until
            // dataChangeListener puts it back in this cycle.
            quoteMap.clear();
            quoteMap.put("HSIS.HSI", new HashMap());
            quoteMap.put("HSIS.AOI", new HashMap());
            quoteMap.put("HSIS.CEI", new HashMap());
        }
        if (AppJumpUtil.isRealTime()) {
            // Only real-time mode asks for market status; both of its listeners call requestIndex,
            // so the futures contract is resolved only on this path.
            RequestCommand.requestWithData(marketStatusResponse, marketStatusError, AppJumpUtil.getResString(StringRes2.com_talrotia_market_status) + "?code=HSI", null);
            RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_index_block_url, RequestCommand.contentKey), "HSIS.AOI,HSIS.CEI,HSIS.HSI", mHandler, "", false);
        } else if ((!AppJumpUtil.isSnapshotMode() || AppJumpUtil.snapshotStreaming) && !AppJumpUtil.isSnapshotForced()) {
            // Same codes as real-time but with contentDlKey and no market-status request.
            RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_index_block_url, RequestCommand.contentDlKey), "HSIS.AOI,HSIS.HSI,HSIS.CEI", mHandler, "", false);
        } else {
            // Snapshot mode: each callback hides the loading state, clears isRefreshing and shows
            // a time label with the code picked for its market, HK for HSI and SH for CEI. HSI and
            // AOI come from the snapshot URL, CEI from the block URL with contentDlKey.
            RequestCommand.requestTimeCallback(new TimeCallBack() {

                @Override
                public void onTimeUpdate() {
                }

                @Override
                public void onCodesUpdate(String[] codes) {
                    setLoadingVisibility(false);
                    isRefreshing = false;
                    hsiTimeTv.setVisibility(View.VISIBLE);
                    hsiTimeTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dashboard_index_hsi) + QuoteHelper.pickMarketCode(codes, "HK"));
                }
            }, AppJumpUtil.getSnapshotUrl(), "HSIS.AOI,HSIS.HSI", "");
            RequestCommand.requestTimeCallback(new TimeCallBack() {

                @Override
                public void onTimeUpdate() {
                }

                @Override
                public void onCodesUpdate(String[] codes) {
                    setLoadingVisibility(false);
                    isRefreshing = false;
                    csiTimeTv.setVisibility(View.VISIBLE);
                    csiTimeTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dashboard_index_csi) + QuoteHelper.pickMarketCode(codes, "SH"));
                }
            }, AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_index_block_url, RequestCommand.contentDlKey), "HSIS.CEI", "");

        }


    }

    /**
     * Stores FutureUtil.getTrailingNumber of the reply as marketStatus and continues with
     * requestIndex.
     */
    private Response.Listener<List<String>> marketStatusResponse = new Response.Listener<List<String>>() {
        @Override
        public void onResponse(List<String> response) {
            marketStatus = FutureUtil.getTrailingNumber(response);
            requestIndex();
        }
    };
    /**
     * On failure the market is treated as status 0, so HSI is selected and the chain still
     * continues.
     */
    private Response.ErrorListener marketStatusError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            marketStatus = 0;
            requestIndex();
        }
    };

    /**
     * Writes the fields of HSI, the selected future and CEI into their views. Each field is
     * applied only when present and non-null, so a partial update keeps earlier texts. Holds the
     * fragment lock so storeQuote cannot change the maps mid-read; any exception aborts the rest
     * of the pass.
     */
    private synchronized void renderQuotes(Map map) {
        try {
            if (map == null || map.size() <= 0) {
                return;
            }

            if (map.containsKey("HSIS.HSI")) {
                if (map.get("HSIS.HSI") != null) {
                    HashMap hsiL2 = (HashMap) map.get("HSIS.HSI");
                    if (hsiL2.get("40") != null) {
                        // getChangeStyle of the change text yields text colour, arrow drawable and
                        // arrow visibility in slots 0, 1 and 2; the same colour goes to price,
                        // change and percent.
                        Object[] objs = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, "" + hsiL2.get("40"));
                        hsisNominalTv.setTextColor((int) objs[0]);
                        hsisChgTv.setTextColor((int) objs[0]);
                        hsisChgPerTv.setTextColor((int) objs[0]);
                        hsisArrow.setImageDrawable((Drawable) objs[1]);
                        hsisArrow.setVisibility((int) objs[2]);
                        hsisChgTv.setText("" + hsiL2.get("40"));
                    }
                    if (hsiL2.get("36") != null) {
                        String chPer = QuoteHelper.getMapValue(hsiL2, "36");
                        if (!TextUtils.isEmpty(chPer)) {
                            hsisChgPerTv.setText(chPer);
                        } else {
                            hsisChgPerTv.setText(chPer);
                        }

                    }

                    // Turnover above 0 shows the line and 0 or less hides it, but the text is set
                    // either way, formatted by formatEnUnits with 2.
                    if (hsiL2.get("37") != null) {
                        long turnover = StringUtil.toLongOrNull(hsiL2.get("37").toString());
                        if (turnover > 0) {
                            hsisMarketTv.setVisibility(View.VISIBLE);
                        } else {
                            hsisMarketTv.setVisibility(View.GONE);
                        }
                        hsisMarketTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_turnover) + " " + StringUtil.formatEnUnits(Long.valueOf(turnover), 2));
                    }

                    if (hsiL2.get("34") != null) {
                        hsisNominalTv.setText("" + hsiL2.get("34"));
                    }
                    // Written only when fields 41 and 42 are both present, with 42 passed first.
                    if (hsiL2.get("41") != null && hsiL2.get("42") != null) {
                        hsisHiloTv.setText(AppJumpUtil.formatPairText(hsiL2.get("42").toString(), hsiL2.get("41").toString()));
                    }
                    // Field 49 is handed to the small chart through setPrevClose.
                    if (hsiL2.get("49") != null) {
                        if (hsiSmallChart != null) {
                            hsiSmallChart.setPrevClose((String) hsiL2.get("49"));
                        }
                    }
                }
            }

            // Futures are drawn only in real-time mode and only after selectedCode has been
            // registered in quoteMap.
            if (AppJumpUtil.isRealTime() && map.containsKey(selectedCode)) {
                if (map.get(selectedCode) != null) {
                    HashMap futuresMap = (HashMap) map.get(selectedCode);
                    if (futuresMap.get("40") != null) {
                        Object[] objs = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, "" + futuresMap.get("40"));
                        fhsiNominalTv.setTextColor((int) objs[0]);
                        fhsiChgTv.setTextColor((int) objs[0]);
                        fhsiChgPerTv.setTextColor((int) objs[0]);
                        futureArrow.setImageDrawable((Drawable) objs[1]);
                        futureArrow.setVisibility((int) objs[2]);
                        fhsiChgTv.setText("" + futuresMap.get("40"));
                    }
                    if (futuresMap.get("36") != null) {
                        String chPer = futuresMap.get("36").toString();
                        if (!TextUtils.isEmpty(chPer)) {
                            fhsiChgPerTv.setText(chPer);
                        } else {
                            fhsiChgPerTv.setText(chPer);
                        }
                    }

                    if (futuresMap.get("34") != null) {
                        fhsiNominalTv.setText("" + futuresMap.get("34"));
                    }
                    if (futuresMap.get("41") != null && futuresMap.get("42") != null) {
                        fhsiHiloTv.setText(AppJumpUtil.formatPairText(futuresMap.get("42").toString(), futuresMap.get("41").toString()));
                    }
                    FutureQuote contract = null;
                    // The contract object only gates the premium line: a code containing HSI or
                    // HS1 passes, any other code skips it. HSI is tested first.
                    if (selectedCode.contains("HSI")) {
                        contract = new FutureQuote(true, selectedCode);
                    } else if (selectedCode.contains("HS1")) {
                        contract = new FutureQuote(false, selectedCode);
                    }
                    if (contract != null) {
                        if (futuresMap.get("409") != null) {
                            String premium = futuresMap.get("409").toString();
                            if (premium != null && !TextUtils.isEmpty(premium)) {
                                Object[] objs = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, "" + premium);
                                // English keeps the sign; other languages strip it. For example
                                // premium "-35" shows the low label with " -35" in English and "
                                // 35" otherwise, while a value equal to 0 uses the premium label
                                // unchanged.
                                if ("eng".equals(SettingHelper.getLang())) {
                                    if (StringUtil.parseDoubleSafe(premium) > 0) {
                                        hsiPremiumTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_high) + " " + premium);
                                    } else if (StringUtil.parseDoubleSafe(premium) == 0.0) {
                                        hsiPremiumTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_premium) + " " + premium);
                                    } else {
                                        hsiPremiumTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_low) + " " + premium);
                                    }
                                } else {
                                    if (StringUtil.parseDoubleSafe(premium) > 0) {
                                        hsiPremiumTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_high) + " " + premium.replace("+", ""));
                                    } else if (StringUtil.parseDoubleSafe(premium) == 0.0) {
                                        hsiPremiumTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_premium) + " " + premium);
                                    } else {
                                        hsiPremiumTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_low) + " " + premium.replace("-", ""));
                                    }
                                }
                                hsiPremiumTv.setTextColor((int) objs[0]);
                            } else {
                                // An empty premium clears the text.
                                hsiPremiumTv.setText("");
                            }
                        }
                    }
                }
            }
            // Same steps as HSI, but the turnover line uses the mt label and the csi views.
            if (map.containsKey("HSIS.CEI")) {
                if (map.get("HSIS.CEI") != null) {
                    HashMap ceiL2 = (HashMap) map.get("HSIS.CEI");
                    if (ceiL2.get("40") != null) {
                        Object[] objs = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, "" + ceiL2.get("40"));
                        csiNominalTv.setTextColor((int) objs[0]);
                        csiChgTv.setTextColor((int) objs[0]);
                        csiChgPerTv.setTextColor((int) objs[0]);
                        csiArrow.setImageDrawable((Drawable) objs[1]);
                        csiArrow.setVisibility((int) objs[2]);
                        csiChgTv.setText("" + ceiL2.get("40"));
                    }
                    if (ceiL2.get("36") != null) {
                        String chPer = ceiL2.get("36").toString();
                        if (!TextUtils.isEmpty(chPer)) {
                            csiChgPerTv.setText(chPer);
                        } else {
                            csiChgPerTv.setText(chPer);
                        }

                    }

                    if (ceiL2.get("37") != null) {
                        long turnover = StringUtil.toLongOrNull(ceiL2.get("37").toString());
                        if (turnover > 0) {
                            csiMarketTv.setVisibility(View.VISIBLE);
                        } else {
                            csiMarketTv.setVisibility(View.GONE);
                        }
                        csiMarketTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_mt) + " " + StringUtil.formatEnUnits(Long.valueOf(turnover), 2));
                    }

                    if (ceiL2.get("34") != null) {
                        csiNominalTv.setText("" + ceiL2.get("34"));
                    }
                    if (ceiL2.get("41") != null && ceiL2.get("42") != null) {
                        csiHiloTv.setText(AppJumpUtil.formatPairText(ceiL2.get("42").toString(), ceiL2.get("41").toString()));
                    }
                    if (ceiL2.get("49") != null) {
                        if (csiSmallChart != null) {
                            csiSmallChart.setPrevClose((String) ceiL2.get("49"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
    public void _refresh(List list) {
        super._refresh(list);
        IndexDataRunnable dataRunnable = new IndexDataRunnable();
        dataRunnable.copyData(list);
        AppJumpUtil.executor.execute(dataRunnable);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // This message carries a String[] of codes: it ends the loading state and, outside
            // real-time mode, shows the HK time label with the dl15 prefix.
            case 7859631:
                setLoadingVisibility(false);
                isRefreshing = false;
                String[] codes = (String[]) msg.obj;
                if (!AppJumpUtil.isRealTime()) {
                    hsiTimeTv.setVisibility(View.VISIBLE);
                    hsiTimeTv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15) + QuoteHelper.pickMarketCode(codes, "HK"));
                }

                break;
            // Parsed quotes posted by IndexDataRunnable.
            case updateWhat:
                Map map = (Map) msg.obj;
                renderQuotes(map);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
