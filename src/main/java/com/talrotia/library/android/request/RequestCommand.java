/*
 * Builds request URLs and sends quote, name, sort and time requests, either over HTTP through
 * RequestUtils with Volley listeners or as socket commands queued on the shared
 * AppGlobals.threadPool. Every HTTP path goes through buildUrl, which fills the {arg} placeholder,
 * adds scheme and host, and appends the query string; encodeCodes trims and URL-encodes
 * comma-separated code lists first. Response listeners split the returned line list: the first
 * lines are handed to callbacks, and the remaining lines go behind a fixed "1,1,1" line into
 * InitUtil's data loader or QuoteBatchParser, on the pool. Socket senders check MarketStatus or
 * RequestUtils connectivity before sending, and the retrieve* methods turn a header row plus CSV
 * rows into "code|name" strings.
 */
package com.talrotia.library.android.request;

import com.talrotia.library.android.util.QuoteHelper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.DataPreloader;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.LogUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.connection.ConnectionListener;

import parser.QuoteBatchParser;
import request.ResponseDataCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import quote.QuoteBatch;

import app.res.StringRes2;

public class RequestCommand {

    public static String contentKey = "content";
    public static String contentDlKey = "content_dl";
    public static String undefinedValue = "UNDEFINE";
    public static String groupIdParam = "&groupID";
    public static String httpPrefix = "http://";

    /**
     * Drops one trailing comma, then URL-encodes the rest as UTF-8. For example, "600000,000001,"
     * becomes "600000,000001" and then "600000%2C000001". Only a single trailing comma is removed.
     * Input must be non-null, because URLEncoder.encode rejects null. The callers here check for
     * emptiness before they call it.
     */
    public static String encodeCodes(String codes) {
        if (!TextUtils.isEmpty(codes) && codes.endsWith(",")) {
            codes = codes.substring(0, codes.length() - 1);
        }

        try {
            // UTF-8 is always supported, so the catch branch is not expected to run. If it did,
            // the trimmed but unencoded codes would be returned.
            codes = URLEncoder.encode(codes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return codes;
    }

    /**
     * Normalizes a URL in a fixed order: placeholder, host mapping, scheme and host, then query.
     * An empty or null url returns "" at once, and queryParam is then ignored.
     */
    public static String buildUrl(String url, String queryParam) {

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // String.replace substitutes every "{arg}" occurrence: with "mq3" when
        // AppGlobals.isFlagO() is true, and with "trade" otherwise.
        if (url.contains("{arg}")) {
            String queryType = AppGlobals.isFlagO() ? "mq3" : "trade";
            url = url.replace("{arg}", queryType);
        }

        // This is the reverse mapping for URLs on the mcontent.example host when the flag is off.
        // Every "mq3" in the whole URL is replaced, not only the path segment.
        if (url.contains("mcontent.example") && url.contains("mq3") && !AppGlobals.isFlagO()) {
            url = url.replace("mq3", "trade");
        }

        if (!url.startsWith(httpPrefix) && !url.startsWith("https://")) {
            if (url.startsWith("/")) {
                url = AppGlobals.getResString(StringRes2.com_talrotia_server_host) + url;
            }

            url = httpPrefix + url;
        }

        if (!TextUtils.isEmpty(queryParam)) {
            if (!url.contains("?")) {
                url += "?";
            }

            if (queryParam.startsWith("&") || queryParam.startsWith("?")) {
                queryParam = queryParam.substring(1);
            }

            if (!url.endsWith("?")) {
                url += "&" + queryParam;
            } else {
                url += queryParam;
            }
        }
        // Logs every built URL at error level.
        LogUtil.e("RequestCommand", url);
        return url;
    }

    /**
     * Looks up names for a comma-separated code list at the configured name URL. An empty list
     * sends nothing, and the listener is never called.
     */
    public static void requestUsStockName(
            Response.Listener<List<String>> listener,
            String codeList
    ) {
        if (TextUtils.isEmpty(codeList)) {
            return;
        }

        String url = AppGlobals.getResString(StringRes2.com_talrotia_us_stock_name);
        url = buildUrl(url, "code=" + encodeCodes(codeList));
        RequestUtils.sendGetSimple(listener, url, null);
    }

    /**
     * Everything runs on the pool thread, including the connectivity check. The optional first
     * isChart value picks the chart connection (type 1); without it, the quote connection (type 0)
     * is used. Nothing is sent when that connection is down, when code is empty, or when codes is
     * null or empty.
     */
    public static void sendQuoteCodes(final String code, final List codes, final boolean... isChart) {
        AppGlobals.threadPool.submit(new Runnable() {
            @Override
            public void run() {

                int type = 0;
                if (isChart != null && isChart.length > 0) {
                    type = isChart[0] ? 1 : 0;
                }

                if (type == 0 && !MarketStatus.isQuoteConnected()) {
                    return;
                } else if (type == 1 && !MarketStatus.isChartConnected()) {
                    return;
                }

                if (TextUtils.isEmpty(code)) {
                    return;
                }

                // sendBatch takes a list of codes, so the single code is wrapped in a one-element
                // list.
                List<String> codeList = new ArrayList<>();
                codeList.add(code);

                if (codeList.size() > 0 && codes != null && codes.size() > 0) {
                    RequestUtils.sendBatch(codeList, codes, type);
                }
            }
        });
    }

    /**
     * Unlike sendQuoteCodes, the inputs are copied and the connectivity check runs on the calling
     * thread. Only the send itself is queued. The copies mean that later changes the caller makes
     * to its own lists do not change what is sent. Both lists must be non-null, because the
     * ArrayList copy constructor needs a collection.
     */
    public static void sendQuoteLists(final List codeList, final List commandList, final boolean... isChart) {
        final List codes = new ArrayList(codeList);
        final List commands = new ArrayList(commandList);
        int type = 0;
        if (isChart != null && isChart.length > 0) {
            type = isChart[0] ? 1 : 0;
        }

        if (type == 0 && !MarketStatus.isQuoteConnected()) {
            return;
        } else if (type == 1 && !MarketStatus.isChartConnected()) {
            return;
        }

        if (codes.size() <= 0 || commands.size() <= 0) {
            return;
        }

        // The anonymous Runnable can capture only effectively final locals, and type is reassigned
        // above.
        final int finalType = type;
        AppGlobals.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                RequestUtils.sendBatch(codes, commands, finalType);
            }
        });
    }

    /**
     * Sends one command for a code at a given index, on the pool thread, after the same
     * quote-or-chart connectivity check. An index of -1 means nothing is sent.
     */
    public static void sendQuoteIndex(final String code, final int index, final String command, final boolean... isChart) {
        AppGlobals.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                int type = 0;
                if (isChart != null && isChart.length > 0) {
                    type = isChart[0] ? 1 : 0;
                }

                if (type == 0 && !MarketStatus.isQuoteConnected()) {
                    return;
                } else if (type == 1 && !MarketStatus.isChartConnected()) {
                    return;
                }

                if (index != -1) {
                    RequestUtils.sendCommandSimple(code, index, command, type);
                }
            }
        });
    }

    public static void requestCodeData(
            DataPreloader.LoadCallback callback,
            Response.ErrorListener errorListener,
            String relativeUrl,
            String codeParam
    ) {
        if (TextUtils.isEmpty(codeParam)) {
            return;
        }

        String queryParam;

        if (TextUtils.isEmpty(null)) {
            queryParam = "code=" + encodeCodes(codeParam);
        } else {
            queryParam = "code=" + encodeCodes(codeParam) + (String) null;
        }

        String finalUrl = buildUrl(relativeUrl, queryParam);
        RequestUtils.sendGetRequest(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                if (response == null || response.size() <= 0) {
                    return;
                }

                Vector<String> vector = new Vector();
                vector.add("1,1,1");

                for (int idx = 0; idx < response.size(); idx++) {
                    if (idx == 0) {
                        String content = response.get(idx);
                        continue;
                    }

                    if (idx == 1) {
                        String timestamp = response.get(idx);
                        continue;
                    }

                    vector.add(response.get(idx));
                }

                // ensureDataManager runs before the pool task that calls
                // getDataLoader().processData.
                InitUtil.ensureDataManager();
                // Processing happens on the pool, not on the listener thread. callback.onComplete
                // therefore runs on the pool thread, and only after processData returns.
                AppGlobals.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        InitUtil.getDataLoader().processData(vector);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        }, errorListener, finalUrl, null);
    }

    @Keep
    public static void getNameData(Response.Listener<List> listener, String codeList) {
        if (TextUtils.isEmpty(codeList)) {
            return;
        }
        String url = AppGlobals.getResString(StringRes2.com_talrotia_stock_name);
        url = buildUrl(url, "code=" + encodeCodes(codeList));
        RequestUtils.sendGetSimple(listener, url, null);
    }

    /**
     * Adapts a Handler to a TimeCallBack. onTimeUpdate posts message 8575495 with no object, and
     * onCodesUpdate posts 7859631 with the codes array. isEmphasized selects requestTimeCallback,
     * whose error path also runs RefreshErrorListener's own handling. Otherwise
     * requestTimeCallbackSimple is used, whose error path only reports back. A null handler still
     * sends the request, but every result is dropped.
     */
    public static void requestTimeData(final String timeUrl, String codeList, final Handler handler, String queryParam, boolean isEmphasized) {
        RefreshContentFragment.TimeCallBack timeCallBack = new RefreshContentFragment.TimeCallBack() {
            @Override
            public void onTimeUpdate() {
                if (handler == null) {
                    return;
                }
                handler.sendMessage(Message.obtain(handler, 8575495));
            }

            @Override
            public void onCodesUpdate(String[] codes) {
                if (handler == null) {
                    return;
                }
                handler.sendMessage(Message.obtain(handler, 7859631, codes));
            }
        };
        if (isEmphasized) {
            requestTimeCallback(timeCallBack, timeUrl, codeList, queryParam);
        } else {
            requestTimeCallbackSimple(timeCallBack, timeUrl, codeList, queryParam);
        }
    }

    /**
     * Joins the list with commas through QuoteHelper, then behaves like requestTimeData.
     * isQuoteData is passed on as isEmphasized.
     */
    public static void requestTimeDataList(final String timeUrl, List codeList, final Handler handler, String queryParam, boolean isQuoteData) {
        String codeStr = QuoteHelper.joinWithComma(codeList);
        requestTimeData(timeUrl, codeStr, handler, queryParam, isQuoteData);
    }

    /**
     * Does nothing without a listener. buildUrl with a null query only adds scheme and host, and
     * extraPayload goes to sendGetRequest unchanged.
     */
    public static void requestPlainData(Response.Listener<List<String>> listener, Response.ErrorListener errorListener, String relativeUrl, String extraPayload) {
        if (listener != null) {
            relativeUrl = buildUrl(relativeUrl, null);
            RequestUtils.sendGetRequest(listener, errorListener, relativeUrl, extraPayload);
        }
    }

    /**
     * Same as requestPlainData, except that queryParam is joined onto the URL by buildUrl and no
     * extra payload is sent.
     */
    public static void requestWithData(Response.Listener<List<String>> listener, Response.ErrorListener errorListener, String relativeUrl, String queryParam) {
        if (listener != null) {
            relativeUrl = buildUrl(relativeUrl, queryParam);
            RequestUtils.sendGetRequest(listener, errorListener, relativeUrl, null);
        }
    }

    public static void requestSortedList(final
                                         Handler handler,
                                         String relativeUrl,
                                         String reqId,
                                         String catId,
                                         String sortFieldId,
                                         String sortOrder,
                                         final int from,
                                         final int pageSize,
                                         String field,
                                         String filter) {
        String queryParam = "reqID=" + reqId + "&category=" + catId + "&sortFieldID=" + sortFieldId
                + "&sort=" + sortOrder + "&from=" + from + "&size=" + pageSize + "&orders=" + "" + "&filters=" + filter + "";

        Response.Listener<List<String>> successListener = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                String codeResponse = "";

                if (response != null && response.size() >= 3) {
                    codeResponse = response.get(2);
                }

                handler.sendMessage(Message.obtain(handler, 8575494, codeResponse));
            }
        };
        Response.ErrorListener errorListener = new AppGlobals.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                handler.sendMessage(Message.obtain(handler, 8575495));
            }
        };
        relativeUrl = buildUrl(relativeUrl, queryParam);
        RequestUtils.sendGetRequest(successListener, errorListener, relativeUrl, null);
    }

    /**
     * Requests a page of sorted rows and hands them to callback as a code list plus a map keyed by
     * code. When userId is non-empty, it is encoded and added as "customFields".
     */
    public static void requestSortedData(
            SortDataCallBack callback,
            String relativeUrl,
            String reqId,
            String catId,
            String sortFieldId,
            String sortOrder,
            final int from,
            final int pageSize,
            final String userId,
            String filter,
            final boolean showError
    ) {
        String queryParam = "reqID=" + reqId + "&category=" + catId
                + "&sortFieldID=" + sortFieldId + "&sort=" + sortOrder
                + "&from=" + from + "&size=" + pageSize + "&filters=" + filter;

        if (!TextUtils.isEmpty(userId)) {
            queryParam += "&customFields=" + encodeCodes(userId);
        }

        Response.Listener<List<String>> successListener = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                List<String> codes = new ArrayList<>();
                HashMap<String, Object> result = new HashMap<>();
                try {
                    result.put("time", response.size() > 1 ? response.get(1) : "");
                    String[] header = StringUtil.splitCsv(response.get(2));
                    for (int i = 3; i < response.size(); i++) {
                        String[] data = StringUtil.splitCsv(response.get(i));
                        HashMap<String, Object> itemMap = new HashMap<>();
                        String code = null;
                        // A row whose cell count differs from the header is skipped entirely,
                        // because code stays null and the map is never stored.
                        if (data.length == header.length) {
                            for (int j = 0; j < data.length; j++) {
                                if ("1".equals(header[j])) {
                                    code = data[j];
                                    codes.add(code);
                                } else {
                                    itemMap.put(header[j], data[j]);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(code)) {
                            result.put(code, itemMap);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onData(codes, result);
                }
            }
        };

        // The default RefreshErrorListener handling runs only when showError is set.
        // callback.onError is called either way.
        Response.ErrorListener errorListener = new AppGlobals.RefreshErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (showError) {
                    super.onErrorResponse(error);
                }
                if (callback != null) {
                    callback.onError();
                }
            }
        };

        relativeUrl = buildUrl(relativeUrl, queryParam);
        RequestUtils.sendGetRequest(successListener, errorListener, relativeUrl, null);
    }

    public static void requestSortedCodes(
            RefreshContentFragment.SortCodesCallBack callBack,
            String relativeUrl,
            String reqId,
            String catId,
            String sortFieldId, String sortOrder,
            final int from,
            final int pageSize,
            String field,
            String filter,
            final boolean showError
    ) {
        String queryParam = "reqID=" + reqId + "&category=" + catId
                + "&sortFieldID=" + sortFieldId + "&sort=" + sortOrder
                + "&from=" + from + "&size=" + pageSize + "&filters=" + filter;

        if (!TextUtils.isEmpty(field)) {
            queryParam = queryParam + "&customCodes=" + encodeCodes(field);
        }

        Response.Listener<List<String>> successListener = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                String codeResponse = "";

                if (response != null && response.size() >= 3) {
                    codeResponse = response.get(2);
                }

                if (callBack != null) {
                    callBack.getSortKey(codeResponse);
                }
            }
        };
        AppGlobals.RefreshErrorListener errorListener = new AppGlobals.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (showError) {
                    super.onErrorResponse(error);
                }
                if (callBack != null) {
                    callBack.onSortComplete();
                }
            }
        };
        relativeUrl = buildUrl(relativeUrl, queryParam);
        RequestUtils.sendGetRequest(successListener, errorListener, relativeUrl, null);
    }

    /**
     * Loads an image for a code list through RequestUtils.loadImageWithListener, which receives
     * from and pageSize. userId is appended right after the encoded codes with no separator. An
     * empty code list sends nothing.
     */
    public static void requestPagedCodes(
            Response.Listener<Bitmap> handler,
            Response.ErrorListener errorListener,
            String relativeUrl,
            String codeList,
            String userId,
            final int from,
            final int pageSize
    ) {
        if (TextUtils.isEmpty(codeList)) {
            return;
        }

        String queryParam;

        if (TextUtils.isEmpty(userId)) {
            queryParam = "code=" + encodeCodes(codeList);
        } else {
            queryParam = "code=" + encodeCodes(codeList) + userId;
        }

        String finalUrl = buildUrl(relativeUrl, queryParam);
        RequestUtils.loadImageWithListener(finalUrl, handler, from, pageSize, errorListener);
    }

    /**
     * Sends relativeUrl exactly as given, without buildUrl, so no scheme, host or placeholder
     * handling is applied. An empty URL sends nothing.
     */
    public static void requestString(String relativeUrl, Response.Listener<String> contentListener, Response.ErrorListener errorListener) {
        if (!TextUtils.isEmpty(relativeUrl)) {
            RequestUtils.sendStringRequest(relativeUrl, contentListener, errorListener);
        }
    }

    /**
     * POSTs paramMap to the normalized URL. An empty URL sends nothing.
     */
    public static void requestMapData(String relativeUrl, Map<String, String> paramMap, Response.Listener<String> contentListener, Response.ErrorListener errorListener) {
        if (!TextUtils.isEmpty(relativeUrl)) {
            RequestUtils.sendPostRequest(buildUrl(relativeUrl, null), paramMap, contentListener, errorListener);
        }
    }

    /**
     * Requests time data for a code list and passes it both to the shared data loader and to
     * callback. queryParamOverride is appended straight after the encoded codes with no separator,
     * so "&t=1" with codes "a,b" yields "code=a%2Cb&t=1".
     */
    public static void requestTimeCallback(final RefreshContentFragment.TimeCallBack callback, String relativeUrl, String codeList, String queryParamOverride) {
        if (TextUtils.isEmpty(codeList)) {
            return;
        }

        String resolvedQuery;
        resolvedQuery = TextUtils.isEmpty(queryParamOverride) ? "code=" + encodeCodes(codeList) : "code=" + encodeCodes(codeList) + queryParamOverride;

        final String finalUrl = buildUrl(relativeUrl, resolvedQuery);

        final Response.Listener<List<String>> successListener = new Response.Listener<List<String>>() {

            @Override
            public void onResponse(List<String> response) {
                String[] codes = new String[2];
                if (response != null && response.size() > 0) {
                    Vector<String> dataInfo = new Vector<>();
                    dataInfo.add("1,1,1");
                    for (int i = 0; i < response.size(); i++) {
                        if (i == 0) {
                            String content = response.get(0);
                            codes[0] = content;
                        } else if (i == 1) {
                            String content_dl = response.get(1);
                            codes[1] = content_dl;
                        } else {
                            dataInfo.add(response.get(i));
                        }
                    }

                    // The loader runs on the pool, but onCodesUpdate below runs right away on the
                    // listener thread. The codes can therefore reach callback before processData
                    // finishes.
                    InitUtil.ensureDataManager();
                    AppGlobals.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            InitUtil.getDataLoader().processData(dataInfo);
                        }
                    });
                }

                // Called even for a null or empty response, in which case both slots are null.
                if (callback != null) {
                    callback.onCodesUpdate(codes);
                }
            }
        };

        // Runs RefreshErrorListener's default handling, then signals the callback through
        // onTimeUpdate.
        final Response.ErrorListener errorListener = new AppGlobals.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (callback != null) {
                    callback.onTimeUpdate();
                }
            }
        };

        RequestUtils.sendGetRequest(successListener, errorListener, finalUrl, null);
    }

    @Keep
    public static List retrieveCodesName(List<String> input) {
        List<String> result = new ArrayList<>();

        if (input != null && input.size() >= 4) {
            String[] fields = input.get(2).split(",");

            Map<String, String> rowData = new HashMap<>();
            String name = null;
            String code = "";
            for (int i = 3; i < input.size(); i++) {
                try {
                    String[] row = StringUtil.splitCsv(input.get(i));
                    // Empty cells are stored as null, and fields beyond the end of a short row are
                    // also set to null. A row with more cells than there are field names throws on
                    // fields[j]. That exception is caught below, so the loop carries on with the
                    // next row.
                    for (int j = 0; j < row.length; j++) {
                        if (!TextUtils.isEmpty(row[j])) {
                            rowData.put(fields[j], row[j]);
                        } else {
                            rowData.put(fields[j], null);
                        }
                    }

                    if (row.length < fields.length) {
                        for (int j = row.length; j < fields.length; j++) {
                            rowData.put(fields[j], null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (rowData.containsKey("1")) {
                    code = rowData.get("1") == null ? "" : rowData.get("1");
                }

                if (rowData.containsKey("2") || rowData.containsKey("3") || rowData.containsKey("4")) {
                    name = AppGlobals.pickLocalizedText(rowData.get("2"), rowData.get("3"), rowData.get("4"));
                }

                // A row is added only when a name was resolved. Example: fields "1,2,3,4" and row
                // "600000,Alpha,," give "600000|" + pickLocalizedText("Alpha", null, null).
                if (name == null) {
                    name = "";
                } else {
                    name = code + "|" + name;
                    result.add(name);
                }
            }
        }

        return result;
    }

    @Keep
    public static String retrieveName(List<String> input) {
        String result = "";
        if (input != null && input.size() >= 4) {
            String[] fields = input.get(2).split(",");

            Map<String, String> rowData = new HashMap<>();
            String name = null;
            String code = "";
            try {
                String[] row = StringUtil.splitCsv(input.get(3));
                for (int j = 0; j < row.length; j++) {
                    // Unlike the list variants, empty cells are left out of the map rather than
                    // stored as null. An empty code cell therefore keeps code at "".
                    if (!TextUtils.isEmpty(row[j])) {
                        rowData.put(fields[j], row[j]);
                    }
                }

                if (row.length < fields.length) {
                    for (int j = row.length; j < fields.length; j++) {
                        rowData.put(fields[j], null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (rowData.containsKey("1") && rowData.get("1") != null) {
                code = rowData.get("1");
            }

            if (rowData.containsKey("2") || rowData.containsKey("3") || rowData.containsKey("4")) {
                name = AppGlobals.pickLocalizedText(rowData.get("2"), rowData.get("3"), rowData.get("4"));
            }

            if (name != null) {
                result = code + "|" + name;
            }
        }

        return result;
    }

    @Keep
    public static List retrieveUSCodesName(List<String> input) {
        List<String> result = new ArrayList<>();

        if (input != null && input.size() >= 4) {
            String[] fields = input.get(2).split(",");

            Map<String, String> rowData = new HashMap<>();
            String name = null;
            String code = "";
            for (int i = 3; i < input.size(); i++) {
                try {
                    String[] row = StringUtil.splitCsv(input.get(i));
                    for (int j = 0; j < row.length; j++) {
                        if (!TextUtils.isEmpty(row[j])) {
                            rowData.put(fields[j], row[j]);
                        } else {
                            rowData.put(fields[j], null);
                        }
                    }

                    if (row.length < fields.length) {
                        for (int j = row.length; j < fields.length; j++) {
                            rowData.put(fields[j], null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (rowData.containsKey("1")) {
                    code = rowData.get("1") == null ? "" : rowData.get("1");
                }

                if (rowData.containsKey("2") || rowData.containsKey("3") || rowData.containsKey("4")) {
                    name = AppGlobals.getLocalizedText(rowData.get("2"), rowData.get("3"), rowData.get("4"));
                }

                if (name == null) {
                    name = "";
                } else {
                    name = code + "|" + name;
                    result.add(name);
                }
            }
        }

        return result;
    }

    /**
     * Shared by requestQuoteCallback and requestQuoteDataDefault, which supply the error listener.
     * The lines are split into a codes pair and a parser vector the same way requestTimeCallback
     * splits them. Here, though, the vector is parsed into a QuoteBatch instead of going to the
     * data loader.
     */
    private static void requestQuoteData(final RefreshContentFragment.QuoteDataCallBack callback, String relativeUrl, String codeList, String queryParamOverride, Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(codeList)) {
            return;
        }

        String resolvedQuery;
        resolvedQuery = TextUtils.isEmpty(queryParamOverride) ? "code=" + encodeCodes(codeList) : "code=" + encodeCodes(codeList) + queryParamOverride;

        String finalUrl = buildUrl(relativeUrl, resolvedQuery);
        RequestUtils.sendGetRequest(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                String[] codes = new String[2];
                if (response != null && response.size() > 0) {
                    Vector<String> dataInfo = new Vector<>();
                    dataInfo.add("1,1,1");
                    for (int i = 0; i < response.size(); i++) {
                        if (i == 0) {
                            String content = response.get(0);
                            codes[0] = content;
                        } else if (i == 1) {
                            String content_dl = response.get(1);
                            codes[1] = content_dl;
                        } else {
                            dataInfo.add(response.get(i));
                        }
                    }
                    // onQuoteReceived runs on the pool thread after parsing. onCodesReceived below
                    // runs first, on the listener thread, so callers see the codes pair before the
                    // parsed batch.
                    AppGlobals.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            QuoteBatch quoteBatch = new QuoteBatchParser().parse(dataInfo);
                            if (callback != null) {
                                callback.onQuoteReceived(quoteBatch);
                            }
                        }
                    });
                }
                // Called even when the response is null or empty, and then both slots are null.
                if (callback != null) {
                    callback.onCodesReceived(codes);
                }
            }
        }, errorListener, finalUrl, null);
    }

    @Keep
    public static void send4StringCommon(Response.Listener<String> contentListener, Response.ErrorListener errorListener, String relativeUrl, String payload) {
        if (contentListener != null) {
            LogUtil.e("RequestCommand", relativeUrl + payload);
            relativeUrl = buildUrl(relativeUrl, null);
            RequestUtils.sendPost(contentListener, errorListener, relativeUrl, payload);
        }
    }

    @Keep
    public static void send4StringData(Response.Listener<String> contentListener, Response.ErrorListener errorListener, String relativeUrl, String payload) {
        if (contentListener != null) {
            relativeUrl = buildUrl(relativeUrl, payload);
            RequestUtils.sendPost(contentListener, errorListener, relativeUrl, null);
        }
    }

    /**
     * Same request and success handling as requestTimeCallback. The error listener is a plain
     * Volley one, though, so a failure only triggers callback.onTimeUpdate, without
     * RefreshErrorListener's handling.
     */
    public static void requestTimeCallbackSimple(final RefreshContentFragment.TimeCallBack callback, String relativeUrl, String codeList, String queryParamOverride) {
        if (TextUtils.isEmpty(codeList)) {
            return;
        }

        String resolvedQuery;
        resolvedQuery = TextUtils.isEmpty(queryParamOverride) ? "code=" + encodeCodes(codeList) : "code=" + encodeCodes(codeList) + queryParamOverride;

        String finalUrl = buildUrl(relativeUrl, resolvedQuery);

        final Response.Listener<List<String>> successListener = new Response.Listener<List<String>>() {

            @Override
            public void onResponse(List<String> response) {
                String[] codes = new String[2];
                if (response != null && response.size() > 0) {
                    Vector<String> dataInfo = new Vector<>();
                    dataInfo.add("1,1,1");
                    for (int i = 0; i < response.size(); i++) {
                        if (i == 0) {
                            String content = response.get(0);
                            codes[0] = content;
                        } else if (i == 1) {
                            String content_dl = response.get(1);
                            codes[1] = content_dl;
                        } else {
                            dataInfo.add(response.get(i));
                        }
                    }

                    InitUtil.ensureDataManager();
                    AppGlobals.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            InitUtil.getDataLoader().processData(dataInfo);
                        }
                    });
                }

                if (callback != null) {
                    callback.onCodesUpdate(codes);
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onTimeUpdate();
                }
            }
        };

        RequestUtils.sendGetRequest(successListener, errorListener, finalUrl, null);
    }

    /**
     * Quote request whose failures only call onQuoteStart, with no default refresh-error handling.
     */
    public static void requestQuoteCallback(final RefreshContentFragment.QuoteDataCallBack callback, String relativeUrl, String codeList, String queryParamOverride) {
        requestQuoteData(callback, relativeUrl, codeList, queryParamOverride, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onQuoteStart();
                }
            }
        });
    }

    /**
     * Requests several quote blocks in one response and returns one parsed QuoteBatch per block.
     * An empty code list sends nothing.
     */
    public static void requestQuoteBatch(final QuoteBatchCallBack callback, String relativeUrl, String codeList) {
        if (TextUtils.isEmpty(codeList)) {
            return;
        }
        String queryParam;
        queryParam = "code=" + encodeCodes(codeList);

        String finalUrl = buildUrl(relativeUrl, queryParam);
        RequestUtils.sendGetRequest(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                String[] codes = new String[2];

                int count = response.size();
                Vector<String> dataInfo = null;
                List<Vector<String>> batchVectors = new ArrayList<>();
                int index = -1;

                // Each block starts with a "content" line and ends with "*****"
                for (int i = 0; i < count; i++) {
                    if ("content".equals(response.get(i))) {
                        dataInfo = new Vector<>();
                        dataInfo.add("1,1,1");
                        batchVectors.add(dataInfo);
                        index = i;
                    } else if ("*****".equals(response.get(i))) {
                        dataInfo = null;
                        index = -1;
                    } else if (index != -1) {
                        int offset = i - index;
                        switch (offset) {
                            case 1: {
                                String content = response.get(i);
                                codes[0] = content;
                            }
                            case 2: {
                                String content_dl = response.get(i);
                                codes[1] = content_dl;
                            }
                            break;
                            default: {
                                dataInfo.add(response.get(i));
                            }
                            break;
                        }
                    }
                }

                // Parsing runs on the pool, and onQuoteData is delivered from there. onQuoteData
                // is skipped entirely when no "content" line was found, while onTimeData below is
                // always called, on the listener thread.
                if (batchVectors.size() > 0) {
                    AppGlobals.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<QuoteBatch> list = new ArrayList<>();
                            for (Vector<String> dataInfo : batchVectors) {
                                if (dataInfo != null) {
                                    InitUtil.ensureDataManager();
                                    QuoteBatch quoteBatch = new QuoteBatchParser().parse(dataInfo);
                                    list.add(quoteBatch);
                                }
                            }
                            if (callback != null) {
                                callback.onQuoteData(list);
                            }
                        }
                    });
                }

                if (callback != null) {
                    callback.onTimeData(codes);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        }, finalUrl, null);
    }

    /**
     * Quote request whose failures run RefreshErrorListener's default handling and then call
     * onQuoteStart.
     */
    public static void requestQuoteDataDefault(final RefreshContentFragment.QuoteDataCallBack callback, String relativeUrl, String codeList, String queryParamOverride) {
        requestQuoteData(callback, relativeUrl, codeList, queryParamOverride, new AppGlobals.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (callback != null) {
                    callback.onQuoteStart();
                }
            }
        });
    }

    /**
     * On the pool thread, this logs, wraps the single code in a list, copies codes, and sends
     * command over the socket that the optional socketType flag selects (1 when true, else 0). If
     * that socket is not connected, ConnectionListener.onDisconnected(1) is called instead, and
     * nothing is sent.
     */
    public static void sendQuoteTcp(final String code, final List codes, final String command, final boolean... socketType) {
        AppGlobals.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("dev", "sendQuoteRequestTcp: " + "[" + code + "]" + codes.toString());
                if (TextUtils.isEmpty(code)) {
                    return;
                }

                List<String> codeList = new ArrayList<>();
                codeList.add(code);
                List commands = new ArrayList(codes);

                if (codeList.size() == 0) {
                    return;
                }

                int socketFlag = 0;
                if (socketType != null && socketType.length > 0) {
                    socketFlag = socketType[0] ? 1 : 0;
                }

                if (!RequestUtils.isConnectedFor(socketFlag)) {
                    ConnectionListener.onDisconnected(1);
                    return;
                }

                if (codeList.size() > 0 && commands.size() > 0) {
                    RequestUtils.sendCommand("1", codeList, commands, command, socketFlag);
                }
            }
        });
    }

    /**
     * Copies both lists on the calling thread, so later caller changes do not affect the send. The
     * empty check, the socket choice, the connectivity check and the send all run on the pool
     * thread. A missing connection is reported through ConnectionListener.onDisconnected(1).
     */
    public static void sendQuoteListsTcp(List codeList, List commandList, String command, final boolean... socketType) {
        final List codes = new ArrayList(codeList);
        final List commands = new ArrayList(commandList);

        AppGlobals.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("dev", "sendQuoteRequestTcp: " + codes.toString() + commands.toString());
                if (codes.size() == 0) {
                    return;
                }

                int socketFlag = 0;
                if (socketType != null && socketType.length > 0) {
                    socketFlag = socketType[0] ? 1 : 0;
                }

                if (!RequestUtils.isConnectedFor(socketFlag)) {
                    ConnectionListener.onDisconnected(1);
                    return;
                }

                if (codes.size() > 0 && commands.size() > 0) {
                    RequestUtils.sendCommand("1", codes, commands, command, socketFlag);
                }
            }
        });
    }

    /**
     * Submits a socket command to the pool and blocks the calling thread on future.get() until it
     * returns its integer result. The optional useWebSocket flag picks socket 1 when true, else 0.
     * -1 is returned when the task throws or the wait is interrupted.
     */
    public static int fetchIntResultSync(final String reqId,
                                          final int countType,
                                          final String catId,
                                          final String sortFieldId,
                                          final String sortOrder,
                                          final String startDate,
                                          final int startIndex,
                                          final int pageSize,
                                          final String customCodes,
                                          final String filter,
                                          final String command,
                                          final boolean... useWebSocket) {
        Future<Integer> future = AppGlobals.threadPool.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                int socketFlag = useWebSocket != null && useWebSocket.length > 0 ? (useWebSocket[0] ? 1 : 0) : 0;
                return RequestUtils.sendCommandWithResult(reqId, countType, catId, sortFieldId, sortOrder, startDate, startIndex, pageSize, customCodes, filter, command, socketFlag);
            }
        });

        int value = -1;
        try {
            value = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    @Keep
    public static void send4StringData(Response.Listener<String> contentListener, Response.ErrorListener errorListener,
                                       ResponseDataCallBack callback, String relativeUrl, String payload) {
        if (contentListener != null) {
            relativeUrl = buildUrl(relativeUrl, payload);
            RequestUtils.sendPostWithCallback(contentListener, errorListener, callback, relativeUrl, null);
        }
    }

    /**
     * Callback for requestQuoteBatch. onTimeData receives the last block's codes pair on the
     * listener thread. onQuoteData receives the parsed batches from the pool, in block order.
     * onError is called when the request fails.
     */
    public interface QuoteBatchCallBack {
        void onError();

        void onTimeData(String[] codes);

        void onQuoteData(List<QuoteBatch> list);
    }

    /**
     * Callback for requestSortedData. onData receives the codes in row order, and a map that holds
     * "time" plus one column map per code. onError is called on request failure, whether or not
     * the error was also shown.
     */
    public interface SortDataCallBack {
        void onError();

        void onData(List<String> codes, HashMap<String, Object> result);
    }
}
