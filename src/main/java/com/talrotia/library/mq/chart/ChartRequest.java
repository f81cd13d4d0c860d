/*
 * Base Volley listener for chart replies. sendChartRequest stores the code, field and chart type
 * on it, and each response goes to the subclass's handleResponse. requestId is -1 unless it is
 * given.
 */
package com.talrotia.library.mq.chart;

import com.android.volley.Response;

public abstract class ChartRequest implements Response.Listener {
    public String code;
    public String field;
    public String key;
    ChartCommand.ReqTypeOfChart chartType;
    public long requestId = -1;

    public ChartRequest() {
    }

    public ChartRequest(long requestId) {
        this.requestId = requestId;
    }

    public ChartRequest(String key) {
        this.key = key;
    }

    /**
     * The parameter named key is stored in field, not in key. key is set only by the String
     * constructor.
     */
    public void setRequestParams(String code, String key, ChartCommand.ReqTypeOfChart chartType) {
        this.field = key;
        this.chartType = chartType;
        this.code = code;
    }

    @Override
    public void onResponse(Object o) {
        handleResponse(o);
    }

    public abstract void handleResponse(Object o);
}
