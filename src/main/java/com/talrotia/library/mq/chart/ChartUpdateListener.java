/*
 * Callback for updated chart stock data, tagged with an id and a chart type.
 */
package com.talrotia.library.mq.chart;

import app.model.StockInfo;

//chart update监听器
public interface ChartUpdateListener {
    void onChartUpdate(String id, ChartCommand.ReqTypeOfChart reqTypeOfChart, StockInfo... stockInfos);
}
