/*
 * Builds and sends chart data requests and manages code and field subscriptions. requestChart
 * picks an endpoint from the chart type and forex status and turns the period key into a minType
 * value. It then appends code, columns, limit, unit, session and dataType and passes the string to
 * sendChartRequest, which adds market, forex and delay flags, stores the parameters on the
 * ChartRequest and sends the call through RequestCommand. requestCodeData and removeCodeField run
 * on AppGlobals.threadPool and share the static codes and fields lists; each locks codes while it
 * refills both lists with a single entry and hands them to RequestUtils.
 */
package com.talrotia.library.mq.chart;

import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.LogUtil;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.res.StringRes2;

import chart.indicator.ChartTimeUtil;

import app.chart6.ChartPeriodUtil;

import app.connection.ConnectionListener;

public abstract class ChartCommand {
    /**
     * Chooses the endpoint in requestChart and, for the 100/101/102 period kinds, which minType
     * numbers are sent.
     */
    public enum ReqTypeOfChart {
        Stock, Future, Index
    }

    /**
     * Shared single-entry scratch lists reused by requestCodeData and removeCodeField. Both lists
     * are guarded by the codes monitor, because each method clears and refills them before
     * sending.
     */
    private static ArrayList codes = new ArrayList(1), fields = new ArrayList(1);

    static ArrayList getCodes() {
        return codes;
    }

    static ArrayList getFields() {
        return fields;
    }

    /**
     * Maps a prefixed code to the form the index endpoint takes. Listed HSIS. and GLOBAL. codes
     * get fixed replacements, and codes starting with CSI., SZSE. or US. pass through. Anything
     * else loses everything up to and including its first dot, so "HSIS.HSI" becomes "HSI",
     * "A.B.C" becomes "B.C", and a code with no dot stays whole because indexOf gives -1 and
     * substring(0) keeps it. null returns null.
     */
    public static String toApiCode(String code) {
        if (code == null)
            return null;
        if (code.equals("HSIS.HSI")) {
            code = "HSI";
        } else if (code.equals("HSIS.CEI")) {
            code = "CEI";
        } else if (code.equals("HSIS.CCI")) {
            code = "CCI";
        } else if (code.equals("HSIS.FSI")) {
            code = "FSI";
        } else if (code.equals("HSIS.USI")) {
            code = "USI";
        } else if (code.equals("HSIS.PSI")) {
            code = "PSI";
        } else if (code.equals("HSIS.CSI")) {
            code = "CSI";
        } else if (code.equals("HSIS.VHS")) {
            code = "VHS";
        } else if (code.equals("GLOBAL.SHCI")) {
            code = "CSI.000001";
        } else if (code.equals("GLOBAL.SH180")) {
            code = "CSI.000010";
        } else if (code.equals("GLOBAL.SH380")) {
            code = "CSI.000009";
        } else if (code.equals("GLOBAL.SHEA")) {
            code = "CSI.000002";
        } else if (code.startsWith("CSI.") || code.startsWith("SZSE.") || code.startsWith("US.")) {
        } else {
            code = code.substring(code.indexOf(".") + 1);
        }
        return code;
    }

    /**
     * Classifies by ChartPeriodUtil's market type number: 0, 21, 10, 31 and 41 give Stock, 1 gives
     * Future, and every other value gives Index.
     */
    public static ReqTypeOfChart getChartType(String code) {
        int marketType = ChartPeriodUtil.getMarketType(code);
        if (marketType == 0
                || marketType == 21
                || marketType == 10
                || marketType == 31
                || marketType == 41) {
            return ReqTypeOfChart.Stock;
        } else if (marketType == 1) {
            return ReqTypeOfChart.Future;
        } else {
            return ReqTypeOfChart.Index;
        }
    }

    //是否延時數據
    private static boolean isDelayed(String code) {
        // An empty or null code counts as not delayed. The order of checks matters: the listed
        // codes return false before the prefix rules run, so "CSI.HDQ" is never delayed, even
        // though the CSI. rule would otherwise return !AppGlobals.isFlagO().
        if(TextUtils.isEmpty(code)) {
            return false;
        }

        if(ChartTimeUtil.isUsStock(code)) {
            return MarketStatus.isChartZero();
        }

        if(ChartTimeUtil.isForex(code) || "CSI.HDQ".equals(code) || "SZSE.KDQ".equals(code)
                || "HSIS.SDQ".equals(code) || "HSIS.ZDQ".equals(code)) {
            return false;
        }


        if(code.startsWith("SZ.")) {
            return MarketStatus.isTradeOne();
        }

        if(code.startsWith("SZSE.")) {
            return false;
        }

        if( code.startsWith("SH.") || code.startsWith("CSI.")) {
            return !AppGlobals.isFlagO();
        }
        // Codes that match no rule above are delayed when MarketStatus.isStatusZero or isStatusOne
        // holds.
        return MarketStatus.isStatusZero() || MarketStatus.isStatusOne();
    }

    /**
     * key1 is key without its first character, and it becomes timeCount when no ChartTimeUtil
     * period test matches key. A null or empty key leaves key1 null, so in that case the text
     * "null" is sent unless a test matches. A limit below zero leaves out the limit parameter.
     * tradePeriod is read only for US stocks, and only its first element is used.
     */
    public static void requestChart(ChartRequest request, Response.ErrorListener errorListener, String code, String key, String col, ReqTypeOfChart chartType, boolean today, int limit, TradePeriod...tradePeriod) {
        String key1 = null;
        if (key != null && key.length() > 0) {
            key1 = key.substring(1);
        }
        String urlstr = AppGlobals.getResString(StringRes2.com_talrotia_chart_stock_url);
        String param = "";
        String temp_code = code;
        // Each case sets the endpoint. Only Index rewrites the code through toApiCode, and all
        // three start param with "&minType=" so that timeCount becomes its value.
        switch (chartType) {
            case Index:
                urlstr = AppGlobals.getResString(StringRes2.com_talrotia_chart_index_url);
                temp_code = toApiCode(code);
                param = "&minType=";
                break;

            case Future:
                urlstr = AppGlobals.getResString(StringRes2.com_talrotia_chart_future_url);
                param = "&minType=";
                break;

            case Stock:
                if (ChartTimeUtil.isForex(code)) {
                    urlstr = AppGlobals.getResString(StringRes2.com_talrotia_chart_forex_url);
                } else {
                    urlstr = AppGlobals.getResString(StringRes2.com_talrotia_chart_stock_url);
                }
                param = "&minType=";
                break;
        }

        // Index charts shift the 100/101/102 period kinds by three: an Index100 key sends 103 on
        // an index and 100 on a stock or future.
        String timeCount = key1;
        if (ChartTimeUtil.isOneMinute(key)) {
            timeCount = "1";
        } else if (ChartTimeUtil.isThreeMinute(key)) {
            timeCount = "3";
        } else if (ChartTimeUtil.isFiveMinute(key)) {
            timeCount = "5";
        } else if (ChartTimeUtil.isFifteenMinute(key)) {
            timeCount = "15";
        } else if (ChartTimeUtil.isThirtyMinute(key)) {
            timeCount = "30";
        } else if (ChartTimeUtil.isSixtyMinute(key)) {
            timeCount = "60";
        } else if (ChartTimeUtil.isIndex100(key)) {
            if (chartType == ReqTypeOfChart.Index) {
                timeCount = "103";
            } else {
                timeCount = "100";
            }
        } else if (ChartTimeUtil.isIndex101(key)) {
            if (chartType == ReqTypeOfChart.Index) {
                timeCount = "104";
            } else {
                timeCount = "101";
            }
        } else if (ChartTimeUtil.isIndex102(key)) {
            if (chartType == ReqTypeOfChart.Index) {
                timeCount = "105";
            } else {
                timeCount = "102";
            }
        }

        // For example, this gives "&minType=5&code=ABC&limit=100", and col is added only when it
        // is non-empty. The leading & is removed later by substring(1).
        param += timeCount + "&code=" + temp_code + (!TextUtils.isEmpty(col) ? ("&col=" + col) : "");
        if(limit >= 0) {
            param += "&limit=" + limit;
        }
        if (ChartTimeUtil.isPreciousMetal(code)) {
            param += "&unit=O";
        }

        // Pre-market and post-market sessions force today to true, so those US requests always use
        // dataType=today, whatever the caller passed.
        if(ChartTimeUtil.isUsStock(code) && tradePeriod != null && tradePeriod.length > 0 && tradePeriod[0] != null) {
            param += "&session=" + tradePeriod[0].getSession();
            if(tradePeriod[0] == TradePeriod.PRE_MARKET || tradePeriod[0] == TradePeriod.POST_MARKET) {
                today = true;//strong force 1day chart
            }
        }
        String param2;
        if (today) {
            param2 = param + "&dataType=today";
        } else {
            param2 = param + "&dataType=hist_today";
        }
        // The auth query goes on last. substring(1) then drops the leading &, so the sent
        // parameters begin with "minType=".
        param2 += AppGlobals.getAuthQuery();
        sendChartRequest(request, errorListener, code, key, chartType, urlstr, param2.substring(1));
    }

    /**
     * A null request makes this a no-op. The flags are appended to the already-stripped
     * parameters. setRequestParams stores code, field and chart type on the listener before the
     * request goes out, so handleResponse can read them when the reply arrives. field here
     * receives requestChart's raw key.
     */
    protected static void sendChartRequest(ChartRequest request, Response.ErrorListener errorListener, String code, String field, ReqTypeOfChart chartType, String urlstr, String param) {
        if (request == null)
            return;
        if(ChartTimeUtil.isUsStock(code)) {
            param += "&market=US";
        }

        if(ChartTimeUtil.isForex(code)) {
            param += "&isForex=y";
        }

        if(isDelayed(code)) {
            param += "&isDelay=y";
        }

        LogUtil.i("haha", urlstr + "?" + param);
        request.setRequestParams(code, field, chartType);
        RequestCommand.requestPlainData(request, errorListener, urlstr, param);
    }

    /**
     * Runs on AppGlobals.threadPool. An index field with type "0" is sent as update type "2". The
     * first highPriority value, if given, becomes 1 or 0 for both the connection check and the
     * command. When the app is not connected, ConnectionListener is notified and nothing is sent;
     * a null or empty code also sends nothing.
     */
    public static void requestCodeData(final String code, final String field, final String type, final boolean... highPriority) {
        AppGlobals.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String updateTypeId = type;
                if (ChartTimeUtil.isAnyIndex(field) && "0".equals(updateTypeId)) {
                    updateTypeId = "2";
                }
                int highPriority1 = 0;
                if (highPriority != null && highPriority.length > 0) {
                    highPriority1 = highPriority[0] ? 1 : 0;
                }
                if (!RequestUtils.isConnectedFor(highPriority1)) {
                    ConnectionListener.notifyNotConnected(1,highPriority1);
                    return;
                }
                if (code != null && code.length() != 0) {
                    // Locking codes keeps both shared lists unchanged from clearing through
                    // sendCommand, since removeCodeField refills them on other pool threads.
                    synchronized (getCodes()) {
                        getCodes().clear();
                        getFields().clear();
                        getCodes().add(code);
                        getFields().add(field);
                        Vector tempFields = AppGlobals.mapCodeFields(getFields(), false, getCodes());
                        RequestUtils.sendCommand("1", getCodes(), tempFields, updateTypeId, highPriority1);
                    }
                }
            }
        });
    }

    /**
     * Sends a batch removal for one code and field through sendBatch, then prunes
     * RefreshContentFragment.codeFieldMapping. For each mapped field, every occurrence of field is
     * removed from its list. An emptied list drops its mapped-field entry, and an emptied code
     * entry drops the code. An empty code returns without sending anything.
     */
    public static void removeCodeField(final String code, final String field, final boolean... highPriority) {
        AppGlobals.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(code)) {
                    return;
                }
                synchronized (getCodes()) {
                    getCodes().clear();
                    getFields().clear();
                    getCodes().add(code);
                    getFields().add(field);
                    Vector tempFields = AppGlobals.mapCodeFields(getFields(), false, getCodes());
                    int highPriority1 = 0;
                    if (highPriority != null && highPriority.length > 0) {
                        highPriority1 = highPriority[0] ? 1 : 0;
                    }
                    RequestUtils.sendBatch(getCodes(), tempFields, highPriority1);

                    for (int i = 0; i < tempFields.size(); i++) {
                        if(RefreshContentFragment.codeFieldMapping.get(code) != null ) {
                            List list = RefreshContentFragment.codeFieldMapping.get(code).get(tempFields.get(i));
                            if (list != null) {
                                int t;
                                // The loop repeats until indexOf returns -1, so duplicate entries
                                // of field are all removed.
                                while((t=list.indexOf(field)) >= 0) {
                                    list.remove(t);
                                }
                                if (list.isEmpty()) {
                                    // This removes the entry of the mapped field whose list
                                    // emptied.
                                    RefreshContentFragment.codeFieldMapping.get(code).remove(tempFields.get(i));
                                }

                                // Once the code's map is removed here, later passes find
                                // codeFieldMapping.get(code) null, and the outer check skips them.
                                if(RefreshContentFragment.codeFieldMapping.get(code).isEmpty()) {
                                    RefreshContentFragment.codeFieldMapping.remove(code);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
