/*
 * Builds and fills the southbound holding section of a quote page: a line chart of recent holding
 * history and a bar chart of holding changes. A constructor binds views from a parent view once.
 * The display stage from VelbenixUiHelper decides whether the section is live, greyed out with a
 * message, or hidden. Callers then use requestLatestHolding, which clears the shared date and
 * value lists, sends one request for the history rows and one for the change row, and draws each
 * chart when its response arrives. showHoldingChart, setSectionVisible and the guide methods
 * return at once unless the stage was available at construction.
 */
package com.talrotia.library.market.quote;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.broker.BrokerUtils;
import app.broker.SwipeGuideHelper;
import app.velbenix.VelbenixUiHelper;
import app.velbenix.HoldingRecord;
import app.velbenix.StockRecord;
import app.chart5.HoldBarChart;
import app.chart5.SouthboundHoldChart;
import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Holds view references found once in initViews. When the stage is hidden (2), initViews returns
 * early, so the chart, remark and bar-chart fields stay null and later methods depend on their
 * stage checks.
 */
public class SouthboundHoldingPanel {
    private View southboundLayout;
    private View splitLine;
    private View chartLayout;
    private View noSouthboundLayout;
    private View changeHoldingLayout;
    private View changeHoldingChartView;
    private TextView remarkView;
    private String raldeLiaTitle;
    private SouthboundHoldChart chart;
    private HoldBarChart holdingAdapter;
    /**
     * dates and values are parallel lists: entry i of each comes from the i-th history row after
     * sorting, and updateChart passes both to the chart together with chartSeries.
     */
    private List dates = new ArrayList();
    List values = new ArrayList();
    /**
     * Six series lists are built for each history response, but only the first three receive
     * parsed values. The field is null until a response arrives and again after clearData.
     */
    private List [] chartSeries;
    private UnadjustedChartDialog unadjustedDialog;
    private ImageView detailArrow;
    /**
     * True only when the two-argument constructor supplied stockCode; the detail-arrow click then
     * uses that code instead of QuoteTabFragment.stockCode.
     */
    private boolean hasStockCode = false;
    private String stockCode;
    /**
     * Set from display stage 0 in initViews and never reassigned afterwards, so a later stage
     * change is not picked up by an existing panel.
     */
    private boolean isAvailable = true;
    public SouthboundHoldingPanel(View parentView) {
        initViews(parentView);
    }

    public SouthboundHoldingPanel(String stockCode, View parentView) {
        this.stockCode = stockCode;
        hasStockCode = true;
        initViews(parentView);
    }
    /**
     * Empties the shared history state. It is called before a request and again inside the
     * response, so rows from an earlier response never mix with new ones.
     */
    public void clearData() {
        dates.clear();
        values.clear();
        chartSeries = null;
    }

    private void initViews(View parentView){
        // display stage: 0 = available, 1 = greyed out, 2 = hidden
        isAvailable = VelbenixUiHelper.getDisplayStage() == 0;
        southboundLayout = parentView.findViewById(ViewIds.southbound_ly);
        splitLine = parentView.findViewById(ViewIds.southbound_split_line);
        detailArrow = parentView.findViewById(ViewIds.iv_detail_arrow);
        // Stage 1 falls through after showing the grey message, so the chart views below are still
        // bound; stage 2 returns with the section hidden and the rest unbound.
        if(!isAvailable){
            if(VelbenixUiHelper.getDisplayStage() == 2){
                southboundLayout.setVisibility(View.GONE);
                splitLine.setVisibility(View.GONE);
                return;
            }else if (VelbenixUiHelper.getDisplayStage() == 1){
                southboundLayout.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);
                detailArrow.setVisibility(View.GONE);
                parentView.findViewById(ViewIds.normal_view).setVisibility(View.GONE);
                View greyView = parentView.findViewById(ViewIds.grey_view);
                greyView.setVisibility(View.VISIBLE);
                TextView title = greyView.findViewById(ViewIds.greyout_message_title);
                TextView msg = greyView.findViewById(ViewIds.greyout_message_content);
                AppGlobals.setScaledTextSize(title,18);
                AppGlobals.setScaledTextSize(msg,15);
                title.setText(VelbenixUiHelper.getGreyoutMessage());
                String note = VelbenixUiHelper.getGreyoutNote();
                // When the note is empty or null, the content line is hidden rather than left
                // blank.
                if(!TextUtils.isEmpty(note)) {
                    msg.setText(note);
                }else{
                    msg.setVisibility(View.GONE);
                }
            }
        }

        raldeLiaTitle = AppGlobals.getResString(StringRes2.com_talrotia_quote_velbenix_southbound_stock_connect);

        changeHoldingChartView = parentView.findViewById(ViewIds.change_holding_chart_view);
        chartLayout = parentView.findViewById(ViewIds.southbound_view_ly);
        noSouthboundLayout = parentView.findViewById(ViewIds.no_southbound_ly);
        remarkView = parentView.findViewById(ViewIds.remark_southbound);
        AppGlobals.setScaledTextSize(remarkView, 13f);
        AppGlobals.setViewSize(chartLayout, 0, 250);
        detailArrow = parentView.findViewById(ViewIds.iv_detail_arrow);
        AppGlobals.setViewSize(detailArrow, LinearLayout.LayoutParams.WRAP_CONTENT, 18);
        detailArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With swipe-back enabled, the detail page opens through RevampUtils and the
                // fragment checks below are skipped.
                if(RevampUtils.swipeBackEnabled){
                    String stockCode = hasStockCode ? SouthboundHoldingPanel.this.stockCode : QuoteTabFragment.stockCode;
                    String pId = "-1";
                    RevampUtils.openVelbenixDetail(stockCode, pId);
                    return;
                }
                // Otherwise only the two quote main fragment types can show the detail, and any
                // other current fragment makes the click do nothing. Both paths take the code from
                // AppGlobals.getStockCode rather than from this panel's stockCode.
                BaseFragment currentFragment = AppGlobals.currentFragment;
                if (currentFragment instanceof QuoteMainFragment) {
                    QuoteMainFragment quoteMainFragment = (QuoteMainFragment) currentFragment;
                    String stockCode = AppGlobals.getStockCode();
                    String pId = "-1";
                    quoteMainFragment.showVelbenixDetail(stockCode, pId);
                }else if (currentFragment instanceof QuoteMainFragment2) {
                    QuoteMainFragment2 quoteMainFragment = (QuoteMainFragment2) currentFragment;
                    String stockCode = AppGlobals.getStockCode();
                    String pId = "-1";
                    quoteMainFragment.showVelbenixDetail(stockCode, pId);
                }
            }
        });

        changeHoldingLayout = parentView.findViewById(ViewIds.change_holding_view_ly);
        AppGlobals.setViewSize(changeHoldingLayout, 0, 130);
        String[] holdingItems = AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_change_holding_chart_item);
        // The bar chart is handed to setBackgroundSafe for changeHoldingLayout.
        // requestHoldingChange updates it with setValues and then invalidates that layout so the
        // new values are drawn.
        holdingAdapter = new HoldBarChart(holdingItems);
        AppGlobals.setBackgroundSafe(changeHoldingLayout, holdingAdapter);

        int[] holdIds = {ViewIds.hold_legend, ViewIds.hold_per_legend};
        for (int id : holdIds) {
            AppGlobals.setViewSize(parentView.findViewById(id),14, 4);
        }

        // Same pattern for the history chart: every setData call is followed by invalidating
        // chartLayout.
        chart = new SouthboundHoldChart(chartLayout);
        AppGlobals.setBackgroundSafe(chartLayout, chart);


        int [] bsIds = {ViewIds.nominal_legend, ViewIds.buy_sell_legend};
        for(int id : bsIds) {
            AppGlobals.setViewSize(parentView.findViewById(id), 14,14);
        }

        View iconView = parentView.findViewById(ViewIds.iv_unadjusted_icon);
        AppGlobals.setViewSize(iconView, 16,16);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing dialog that is not showing is shown again. If there is none, or it
                // is already showing, a new dialog is built and stored in the field.
                if(unadjustedDialog != null && !unadjustedDialog.isShowing()) {
                    unadjustedDialog.show();
                }else{
                    unadjustedDialog = new UnadjustedChartDialog(AppGlobals.currentActivity, AppGlobals.getResString(StringRes2.com_talrotia_southbound_chart_unadjusted));
                    unadjustedDialog.show();
                }
            }
        });

        // The view-more icon is shown only when the language setting is not English; the view-more
        // text is scaled in every language.
        if(!SettingHelper.checkLan(SettingHelper.ENG)){
            ImageView view_more_icon = parentView.findViewById(ViewIds.view_more_icon);
            view_more_icon.setVisibility(View.VISIBLE);
            AppGlobals.setViewSize(view_more_icon, 18,18);
        }
        AppCompatTextView view_more_txt = parentView.findViewById(ViewIds.view_more_txt);
        AppGlobals.setScaledTextSize(view_more_txt, 14f);
    }


    /**
     * Fetches one CSV row of holding changes and feeds five parsed values to the bar chart. The
     * query matches requestLatestHolding: stock code, pid -1 and the auth query from AppGlobals.
     */
    private void requestHoldingChange(String stockCodeStr) {
        StringBuilder uriBuilder = new StringBuilder();
        String pid = "-1";
        uriBuilder.append("stockcode=").append(stockCodeStr)
                .append("&pid=").append(pid)
                .append(AppGlobals.getAuthQuery());
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body hides the whole change chart view, and the bar chart keeps
                // whatever values it had.
                if(TextUtils.isEmpty(response)) {
                    changeHoldingChartView.setVisibility(View.GONE);
                    return;
                }

                // This local list shadows the values field, so the history chart's values are left
                // untouched.
                List<Double> values = new ArrayList<Double>();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        String[] holding = StringUtil.splitCsv(response);
                        // The record needs at least 18 fields; a shorter row leaves values empty,
                        // and the bar chart is given an empty list. Fields 18 to 21 are copied
                        // only when present: a 20-field row sets column18 and column19 only.
                        if(holding != null && holding.length > 17) {
                            HoldingRecord holdingRecord = new HoldingRecord(holding[0],
                                    holding[1], holding[2], holding[3], holding[4],
                                    holding[5], holding[6], holding[7], holding[8],
                                    holding[9], holding[10], holding[11], holding[12],
                                    holding[13], holding[14], holding[15], holding[16],
                                    holding[17]);
                            if (holding.length > 18) {
                                holdingRecord.column18 = holding[18];
                            }

                            if (holding.length > 19) {
                                holdingRecord.column19 = holding[19];
                            }

                            if (holding.length > 20) {
                                holdingRecord.column20 = holding[20];
                            }

                            if (holding.length > 21) {
                                holdingRecord.column21 = holding[21];
                            }


                            // A change that does not parse becomes NaN, so this branch adds
                            // exactly five entries, first to fifth, unless an exception interrupts
                            // it.
                            values.add(StringUtil.parseDoubleWithDefault(holdingRecord.firstChange, Double.NaN));
                            values.add(StringUtil.parseDoubleWithDefault(holdingRecord.secondChange, Double.NaN));

                            values.add(StringUtil.parseDoubleWithDefault(holdingRecord.thirdChange, Double.NaN));

                            values.add(StringUtil.parseDoubleWithDefault(holdingRecord.fourthChange, Double.NaN));

                            values.add(StringUtil.parseDoubleWithDefault(holdingRecord.fifthChange, Double.NaN));

                        }
                    } catch (Exception e) {
                        // Any parse failure is logged and the chart falls back to empty.
                        e.printStackTrace();
                        // Clearing stops a half-filled list, such as two values added before a
                        // failure, from reaching the chart.
                        values.clear();

                    }
                }

                holdingAdapter.setValues(values);
                changeHoldingLayout.invalidate();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, AppGlobals.getResString(StringRes2.com_talrotia_velbenix_holding_change_servlet), uriBuilder.toString());
    }

    /**
     * Resets the history chart to no data and shows the chart area with the no-southbound view
     * hidden; the bar chart's values are not changed.
     */
    public void showHoldingChart(){
        if(!isAvailable)return;
        chart.setData(null,null, null);
        chartLayout.invalidate();
        noSouthboundLayout.setVisibility(View.GONE);
        setSectionVisible(true);
        changeHoldingChartView.setVisibility(View.VISIBLE);
    }

    /**
     * Only stage 2 returns early; stage 1 still sends both requests and draws into the views that
     * initViews bound.
     */
    public void requestLatestHolding(String stockCode){
        if(VelbenixUiHelper.getDisplayStage() == 2)return;
        clearData();
        StringBuilder uriBuilder = new StringBuilder();
        String pid = "-1";
        uriBuilder.append("stockcode=").append(stockCode)
                .append("&pid=").append(pid)
                .append(AppGlobals.getAuthQuery());
        // This request and requestHoldingChange below are sent one after the other without
        // waiting, so either response may arrive first; each one updates only its own chart.
        RequestCommand.requestWithData(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // Cleared again so that rows added by another response that landed after this
                // request was sent are not mixed with this one.
                clearData();
                // With no rows, the section and split line are hidden; setSectionVisible(true) is
                // needed to show them again.
                if(response == null || response.isEmpty()) {
                    if(splitLine != null) splitLine.setVisibility(View.GONE);
                    if(southboundLayout != null) southboundLayout.setVisibility(View.GONE);
                    return;
                }

                List<StockRecord> recordList = new ArrayList<StockRecord>();
                for (String data : response) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            String[] stockHistory = StringUtil.splitCsv(data);
                            // Rows with six or fewer fields, and rows that throw while being
                            // parsed, are skipped; the remaining rows still build the chart.
                            if(stockHistory == null || stockHistory.length <=5) continue;
                            StockRecord stockRecord = new StockRecord(stockHistory[0]
                                    , stockHistory[1], stockHistory[2], stockHistory[3], stockHistory[4], stockHistory[5]);
                            recordList.add(stockRecord);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Sorts rows by the symbol read as a number after its dashes are removed. For
                // example, symbols 1-2 and 1-10 become 12 and 110, and the difference of -98 puts
                // the first row ahead. The long difference is turned into text and parsed as an
                // int with default 0; a null row on either side compares equal.
                Collections.sort(recordList, (b1, b2) -> {
                    int result = 0;
                    if(b1 != null && b2 != null){
                        String symbol1 = b1.getSymbol();
                        String symbol2 = b2.getSymbol();
                        if (symbol1 != null)
                            symbol1 = symbol1.replaceAll("-", "");
                        if (symbol2 != null)
                            symbol2 = symbol2.replaceAll("-", "");
                        result = StringUtil.parseIntWithDefault((StringUtil.parseLongSafe(symbol1) - StringUtil.parseLongSafe(symbol2)) + "", 0);
                    }
                    return result;
                });

                // Rebuilt for every response; entries 3 to 5 stay empty lists.
                chartSeries = new List[6];

                for(int i = 0; i < 6; i++){
                    chartSeries[i] = new ArrayList();
                }
                for (int i = 0; i < recordList.size(); i++) {
                    StockRecord trend = recordList.get(i);
                    // Dashes become slashes for the axis labels, so 1-2 is shown as 1/2. values
                    // takes the status field with 0 as its default, while the three series use NaN
                    // for fields that do not parse.
                    dates.add(trend.getSymbol().replace("-", "/"));
                    values.add(StringUtil.parseDoubleWithDefault(trend.getStatus(), 0));

                    chartSeries[0].add(StringUtil.parseDoubleWithDefault(trend.getName(), Double.NaN));
                    chartSeries[1].add(StringUtil.parseDoubleWithDefault(trend.getMarket(), Double.NaN));
                    chartSeries[2].add(StringUtil.parseDoubleWithDefault(trend.getIndustry(), Double.NaN));
                }

                // The last entry after sorting, the one with the largest numeric symbol, supplies
                // the footer date. An empty list passes an empty date, and only the labels are
                // shown.
                updateFooterDate(dates.isEmpty() ? "" : (String)dates.get(dates.size()-1));
                updateChart();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, AppGlobals.getResString(StringRes2.com_talrotia_velbenix_stock_latest_chart_servlet), uriBuilder.toString());
        // Called right after the history request is queued, so the change chart is requested on
        // every refresh that is not stage 2.
        requestHoldingChange(stockCode);
    }

    private void updateChart(){
        // chartLayout is null when initViews returned early for stage 2, so this check skips
        // drawing in that case.
        if (dates != null && chartLayout != null) {
            chart.setData(chartSeries, values, dates);
            chartLayout.invalidate();
        }
    }

    /**
     * Builds a two-line remark: the footer time label followed by the reordered date, then the
     * fixed hold remark.
     */
    private void updateFooterDate(String footerDate){

        if (remarkView == null) {
            return;
        }

        StringBuilder time = new StringBuilder();

        time.append(AppGlobals.getResString(StringRes2.com_talrotia_broker_list_footer_time));

        // Reads the year from positions 0 to 3, the month from 5 to 6 and the day from 8 onward,
        // so AAAA/BB/CC becomes CC/BB/AAAA. A string of eight characters or fewer adds no date.
        if(!TextUtils.isEmpty(footerDate) && footerDate.length() > 8) {
            time.append(footerDate.substring(8) + "/" + footerDate.substring(5, 7) + "/" + footerDate.substring(0, 4));
        }

        StringBuilder rsb = time
                .append(System.lineSeparator())
                .append(AppGlobals.getResString(StringRes2.com_talrotia_southbound_hold_remark));

        remarkView.setText(rsb);
    }
    public void onPause() {}

    /** Stops the swipe guide while the page scrolls; its end listener hides the guide views. */
    public void onScrollStart() {
        // The gesture view is looked up inside the section on each call; an unavailable panel or a
        // missing view leaves nothing to stop.
        if (!isAvailable || southboundLayout == null) return;
        View gesture = southboundLayout.findViewById(ViewIds.gesture);
        if (gesture != null) gesture.clearAnimation();
    }

    /** The quote page shows the section from the start, as the other pages do with setSectionVisible. */
    public void setFromQuote(boolean fromQuote) {
        setSectionVisible(fromQuote);
    }

    /**
     * Shows or hides the split line and the section together; the null checks cover views that
     * were not found in the parent.
     */
    public void setSectionVisible(boolean isVisible) {
        if(!isAvailable)return;
        if(splitLine != null) splitLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if(southboundLayout != null) southboundLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Notice dialog showing the unadjusted-chart text. Back presses and outside taps are disabled,
     * so it closes only through the OK button.
     */
    private class UnadjustedChartDialog extends Dialog
    {
        private String content;
        private View contentView;
        public UnadjustedChartDialog(Context context, String content)
        {
            super(context);
            this.content = content;
            contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_southbound_chart_unadjusted_dialog, null);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(contentView);
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            Display display = AppGlobals.currentActivity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Width is 82% of the display width, truncated to an int: a 1080-pixel-wide display
            // gives 885 pixels.
            params.width = (int)(dm.widthPixels*0.82);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(params);
            // A ColorDrawable with no colour is transparent, so only the inflated layout's own
            // background is visible.
            getWindow().setBackgroundDrawable(new ColorDrawable());
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            bindContent();
        }

        private void bindContent(){
            ((TextView)contentView.findViewById(ViewIds.tv_content)).setText(content);
            ((TextView)contentView.findViewById(ViewIds.tv_ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Runs inside the constructor, before the outer field is reassigned, so a previous
            // dialog that is still showing is dismissed when a new one is built.
            if(unadjustedDialog != null && unadjustedDialog.isShowing()) unadjustedDialog.dismiss();
        }
    }

    /**
     * Plays the swipe guide only if the GUIDE_ANIM_SOUTHBOUND flag in guide_pref is false and the
     * chart layout is fully visible in the current activity.
     */
    public void playGuideAnimation(){
        if(!isAvailable)return;
        SharedPreferences sharedPref = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        boolean isShown = sharedPref.getBoolean("GUIDE_ANIM_SOUTHBOUND", false);
        if(!isShown && BrokerUtils.isViewFullyVisible(AppGlobals.currentActivity, chartLayout))
             SwipeGuideHelper.playSwipeGuide(southboundLayout);
    }
}
