/*
 * Static entry point for two kinds of traffic. HTTP calls are built as string, form, data or
 * bitmap requests and added to one Volley queue, with query-style parameters first split into a
 * map by parseQuery. Streaming commands go to one of two RequestWriter instances chosen by an int:
 * 1 selects the secondary channel and any other value the primary. Sessions are stored by
 * initStockClients and writers by setCallback. Each command method does nothing, or returns -1,
 * when the chosen writer is absent, and all of them lock on the class.
 */
package com.talrotia.library.android.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.connection.ConnectionManager;
import app.connection.RequestWriter;
import app.format.StreamSessionManager;
import app.res.StringRes2;
import app.server.ServerUrl;
import request.BitmapRequest;
import request.DataRequest;
import request.FormRequest;
import request.RequestQueueFactory;
import request.ResponseDataCallBack;
import request.SimpleStringRequest;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RequestUtils {
    /**
     * Created during class initialization, so it receives whatever AppJumpUtil.appContext holds
     * when RequestUtils is first used.
     */
    private static RequestQueue requestQueue = RequestQueueFactory.create(AppJumpUtil.appContext);
    /**
     * Holds the raw params string of the last data request that had one.
     */
    private static String lastParams = "";
    private static HashMap paramCache = new HashMap();
    private static ConnectionManager primaryStockCallback = null;
    private static RequestWriter primaryCallback = null;
    private static ConnectionManager secondaryStockCallback = null;
    private static RequestWriter secondaryCallback = null;
    private static String chartIndexUrl;
    private static String chartStockUrl;
    private static String chartFutureUrl;

    /**
     * Default error listener; it only logs the error under the ConnectionUtils tag.
     */
    static class LogErrorListener implements Response.ErrorListener {
        LogErrorListener() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("ConnectionUtils", "error=" + error);
        }
    }

    /**
     * Asks the session manager whether the channel's stream runs; isConnectedFor checks the stored
     * references instead.
     */
    public static boolean isConnected(int stockType) {
        return StreamSessionManager.isRunning(stockType);
    }

    public static boolean isConnectedFor(int stockType) {
        if (stockType == 1) {
            // Both the session from initStockClients and the writer from setCallback must be set;
            // any stockType other than 1 means the primary channel.
            return (secondaryStockCallback == null || secondaryCallback == null) ? false : true;
        } else {
            return (primaryStockCallback == null || primaryCallback == null) ? false : true;
        }
    }

    /**
     * Clears the chosen writer's pending counts; without a writer it does nothing.
     */
    public static void clearCache(int stockType) {
        if (stockType == 1) {
            if (secondaryCallback != null) {
                RequestWriter requestWriter = secondaryCallback;
                requestWriter.pendingCounts.clear();
                return;
            }
            return;
        } else if (primaryCallback != null) {
            RequestWriter requestWriter2 = primaryCallback;
            requestWriter2.pendingCounts.clear();
            return;
        } else {
            return;
        }
    }

    public static void disconnect(int stockType) {
        StreamSessionManager.pause(stockType);
    }

    public static void startConnections() {
        StreamSessionManager.stop(0);
        StreamSessionManager.stop(1);
    }

    /**
     * Example: "a=1&b=x%20y&c" gives {a=1, b=x y}, and "c", having no '=', is dropped. Only the
     * first '=' splits, so "a=b=c" maps a to "b=c", and a repeated key keeps its last value. A
     * string with no '=' at all becomes the single entry noKey; a null query throws.
     */
    private static HashMap parseQuery(String query) {
        HashMap params = new HashMap();
        if (query.contains("=")) {
            String[] pairs = query.split("&");
            int i = 0;
            while (i < pairs.length) {
                if (pairs[i].contains("=")) {
                    String pairForKey = pairs[i];
                    String key = pairForKey.substring(0, pairForKey.indexOf("="));
                    String pairForValue = pairs[i];
                    String value = pairForValue.substring(pairForValue.indexOf("=") + 1);
                    try {
                        // The value is decoded first but only assigned after the key decodes, so a
                        // malformed escape in either leaves both raw.
                        String decodedValue = URLDecoder.decode(value, "UTF-8");
                        key = URLDecoder.decode(key, "UTF-8");
                        value = decodedValue;
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    params.put(key, value);
                }
                i++;
            }
        } else {
            params.put("noKey", query);
        }
        return params;
    }

    /**
     * Starts the sessions and keeps references to both; isConnectedFor also needs the writers from
     * setCallback.
     */
    public static void initStockClients() {
        StreamSessionManager.start();
        primaryStockCallback = StreamSessionManager.primarySession;
        secondaryStockCallback = StreamSessionManager.secondarySession;
    }

    public static void initUrls() {
        ServerUrl.setServerUrl(AppJumpUtil.getResString(StringRes2.com_talrotia_server_url));
        chartStockUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_chart_stock_url);
        chartIndexUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_chart_index_url);
        chartFutureUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_chart_future_url);
    }

    public static void sendStringRequest(String url, Response.Listener listener, Response.ErrorListener errorLis) {
        requestQueue.add(new SimpleStringRequest(url, listener, errorLis));
    }

    /**
     * A NullPointerException while building or queueing is printed, and the request is dropped.
     */
    public static void sendPostRequest(String url, Map map, Response.Listener successListener, Response.ErrorListener errorListener) {
        try {
            requestQueue.add(new DataRequest(1, url, map, successListener, errorListener, null));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(String url, Response.Listener listener, int width, int height) {
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        requestQueue.add(new BitmapRequest(url, listener, width, height, Bitmap.Config.RGB_565, new LogErrorListener()));
    }

    public static void loadImageWithListener(String url, Response.Listener listener, int width, int height, Response.ErrorListener errorListener) {
        requestQueue.add(new BitmapRequest(url, listener, width, height, Bitmap.Config.RGB_565, errorListener));
    }

    /**
     * Without params, it uses FormRequest's short constructor; with params, it passes method code
     * 1, which Volley defines as POST, along with the parsed map.
     */
    public static void sendGetRequest(Response.Listener listener, Response.ErrorListener errorLis, String url, String params) {
        FormRequest request;
        if (TextUtils.isEmpty(params)) {
            request = new FormRequest(url, listener, errorLis, null);
        } else {
            request = new FormRequest(1, url, parseQuery(params), listener, errorLis, null);
        }
        requestQueue.add(request);
    }

    public static void sendGetSimple(Response.Listener listener, String url, String params) {
        sendGetRequest(listener, new LogErrorListener(), url, params);
    }

    public static void sendPostWithCallback(Response.Listener listener, Response.ErrorListener errorLis, ResponseDataCallBack callBack, String url, String params) {
        DataRequest request;
        if (TextUtils.isEmpty(params)) {
            request = new DataRequest(url, listener, errorLis, callBack);
        } else {
            // Only requests with params update lastParams.
            lastParams = params;
            request = new DataRequest(1, url, parseQuery(params), listener, errorLis, callBack);
        }
        requestQueue.add(request);
    }

    public static void sendPost(Response.Listener listener, Response.ErrorListener errorLis, String url, String params) {
        DataRequest request;
        if (TextUtils.isEmpty(params)) {
            request = new DataRequest(url, listener, errorLis, null);
        } else {
            lastParams = params;
            request = new DataRequest(1, url, parseQuery(params), listener, errorLis, null);
        }
        requestQueue.add(request);
    }

    /**
     * A static synchronized method already locks RequestUtils.class, so the inner block re-enters
     * the same monitor, and calls to either writer are serialized with the other command methods.
     */
    public static synchronized void sendCommand(String command, List codes, List fields, String extra, int stockType) {
        synchronized (RequestUtils.class) {
            if (stockType == 1) {
                if (secondaryCallback != null) {
                    secondaryCallback.sendRequest(command, codes, fields, extra);
                }
            } else if (primaryCallback != null) {
                primaryCallback.sendRequest(command, codes, fields, extra);
            }
        }
    }

    public static synchronized int sendCommandWithResult(String command, int append, String sortField, String sortType, String codes, String fields, int len, int suffix, String extra, String extra_e, String platform, int useWatchlist) {
        int sendRequestWithId;
        synchronized (RequestUtils.class) {
            // Here useWatchlist picks the channel by the same rule as stockType, and -1 comes back
            // when the chosen writer is absent.
            if (useWatchlist == 1) {
                if (secondaryCallback != null) {
                    sendRequestWithId = secondaryCallback.sendRequestWithId(command, append, sortField, sortType, codes, fields, len, suffix, extra, extra_e, platform);
                } else {
                    sendRequestWithId = -1;
                }
            } else if (primaryCallback != null) {
                sendRequestWithId = primaryCallback.sendRequestWithId(command, append, sortField, sortType, codes, fields, len, suffix, extra, extra_e, platform);
            } else {
                sendRequestWithId = -1;
            }
        }
        return sendRequestWithId;
    }

    /**
     * Routed like sendCommand; with no writer on the channel, the lists are ignored.
     */
    public static synchronized void sendBatch(List commandList, List fieldList, int stockType) {
        synchronized (RequestUtils.class) {
            if (stockType == 1) {
                if (secondaryCallback != null) {
                    secondaryCallback.unsubscribe(commandList, fieldList);
                }
            } else if (primaryCallback != null) {
                primaryCallback.unsubscribe(commandList, fieldList);
            }
        }
    }

    public static synchronized void sendCommandSimple(String command, int serid, String cmd, int stockType) {
        synchronized (RequestUtils.class) {
            if (stockType == 1) {
                if (secondaryCallback != null) {
                    secondaryCallback.sendCancel(command, serid, cmd);
                }
            } else if (primaryCallback != null) {
                primaryCallback.sendCancel(command, serid, cmd);
            }
        }
    }

    /**
     * Stores the writer the command methods use; passing null makes that channel's commands no-ops
     * and isConnectedFor false.
     */
    public static void setCallback(RequestWriter callback, int stockType) {
        if (stockType == 1) {
            secondaryCallback = callback;
        } else {
            primaryCallback = callback;
        }
    }

    public static void resetConnection(int stockType) {
        StreamSessionManager.refresh(stockType);
    }
}
