package com.talrotia.library.market.quote;

import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.chart.library.data.config.Shape;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.chart.library.test.formatters.RawDataFormatter;
import com.talrotia.library.mq.chart.ChartCommand;
import com.talrotia.library.mq.chart.ChartRequest;
import com.talrotia.library.mq.chart.TradePeriod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.chart.layer.ChartDataAdapter;
import app.chart.layer.XRangeController;
import app.chart.parse.RawDataParser;
import app.chart4.ChartStyles;
import chart.data.ChartDataContainer;

/**
 * State of the small intraday chart on a quote screen: its code, view, previous close and the
 * last data loaded. Requests the 5-minute close data and, when streaming, subscribes its field.
 */
public class QuoteSmallChartStruct {
    public enum SmallChartType {
        HK, ASHARE, US, INDEX
    }

    private LayerChartView chartView;
    private final ChartDataAdapter adapter = new ChartDataAdapter();
    private final String field;
    private final SmallChartType type;
    private final boolean streaming;
    private String code;
    private String prevClose;
    private long requestId;
    private QuoteInfo.PriceRange snapshot = new QuoteInfo.PriceRange();

    public QuoteSmallChartStruct(LayerChartView chartView, String field, SmallChartType type, boolean streaming) {
        this.field = field;
        this.type = type;
        this.streaming = streaming;
        setChartView(chartView);
    }

    public void setChartView(LayerChartView chartView) {
        this.chartView = chartView;
        if (chartView == null) return;
        // As PreviewFragment's small chart: the closes as an area, in the small chart style.
        chartView.setShape(Shape.AREA);
        chartView.setChartLayoutManager(new XRangeController(ChartStyles.getSmallChartStyle()));
        chartView.setChartDataAdapter(adapter);
    }

    public String getChartCode() {
        return code;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }

    public QuoteInfo.PriceRange getSnapshot() {
        return snapshot;
    }

    /**
     * Only the response to the latest request (by its time) is drawn.
     */
    public void requestChart(String code, long time, TradePeriod... period) {
        this.code = code;
        this.requestId = time;
        ChartCommand.requestChart(new ChartRequest(time) {
            @Override
            public void handleResponse(Object o) {
                if (requestId == QuoteSmallChartStruct.this.requestId && o instanceof List)
                    apply((List) o);
            }
        }, null, code, field, "CLOSE", type == SmallChartType.INDEX ? ChartCommand.ReqTypeOfChart.Index
                : ChartCommand.ReqTypeOfChart.Stock, true, -1, period);
        if (streaming) ChartCommand.requestCodeData(code, field, "1");
    }

    public void removeRequest(String code) {
        ChartCommand.removeCodeField(code, field);
    }

    /** Moves this chart's pushed data from the incoming map into the map the screen updates from. */
    public void mapFields(Map map, Map outMap) {
        if (code != null && map.containsKey(code)) outMap.put(code, map.get(code));
    }

    public void updateUI(Map map) {
        Object data = code == null ? null : map.get(code);
        if (data instanceof List) apply((List) data);
    }

    public void clear() {
        code = null;
        prevClose = null;
        snapshot = new QuoteInfo.PriceRange();
        adapter.updateData(null, true, true);
    }

    private void apply(List data) {
        List columns = new ArrayList();
        columns.add(RawDataFormatter.Column.CLOSE);
        ChartDataContainer container = RawDataParser.parseChartData(code, Interval.MIN_5, data, columns);
        snapshot.source = container;
        adapter.updateData(container, true, true);
    }
}
