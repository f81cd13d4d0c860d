/*
 * Sends a device's push token, an optional uid and a language to the server's MobileInfoServlet as
 * a map-data request, either as a bare update or together with a list of message types switched on
 * or off. All three public methods build the same base parameters; the language is read from
 * settings except in unregisterGcm, which takes it as an argument. joinMessageTypes turns the type
 * list into the messageTypeID and status fields. GcmResponseListener parses each reply into a
 * success flag, which is passed to the caller's callback when one is given.
 */
package app.server;

import android.content.Context;
import android.text.TextUtils;

import com.talrotia.library.android.interfaces.GCMRegistOrUnRegistInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class GcmRegistrar {
    /**
     * Both listeners below are empty, so the outcome of this request never reaches the caller.
     */
    public static void updateMobileInfo(Context context, String regId, String pushKey) {
        String lang = SettingHelper.getLang();
        String url = ServerUrl.getServerUrl() + "/MobileInfoServlet";
        Map<String, String> mapData = new HashMap<>();
        mapData.put("product", PushNotificationHelper.getFcmPrefix());
        mapData.put("token", regId);
        // When pushKey is null or empty, the uid key is left out of the map entirely rather than
        // sent as a blank value.
        if (!TextUtils.isEmpty(pushKey)) {
            mapData.put("uid", pushKey);
        }
        mapData.put("lang", lang);
        mapData.put("clientChannel", "ADR");
        RequestCommand.requestMapData(url, mapData, new GcmResponseListener() {
            @Override
            public void onRegistResult(boolean result) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    // Builds a comma-separated list of type IDs and a matching list of "on"/"off" statuses.
    private static String[] joinMessageTypes(boolean joining, String... messageTypes) {
        // The loop appends a comma after every element except the last, so the two strings line up
        // position by position. For example, ("3","7") with joining true gives typeIDs "3,7" and
        // status "on,on". An empty array would give two empty strings, but callers skip this call
        // in that case.
        int length = messageTypes.length;
        String typeIDs = "";
        String status = "";
        String result = joining ? "on" : "off";
        for (int i = 0; i < length; i++) {
            if (i < length - 1) {
                typeIDs = typeIDs + messageTypes[i] + ",";
                status = status + result + ",";
            } else {
                typeIDs = typeIDs + messageTypes[i];
                status = status + result;
            }
        }
        return new String[]{typeIDs, status};
    }

    public static void registerGcm(GCMRegistOrUnRegistInterface callback, String regId, String pushKey, String... messageTypes) {
        String url = ServerUrl.getServerUrl() + "/MobileInfoServlet";
        Map<String, String> mapData = new HashMap<>();
        String lang = SettingHelper.getLang();
        mapData.put("product", PushNotificationHelper.getFcmPrefix());
        mapData.put("token", regId);
        if (!TextUtils.isEmpty(pushKey)) {
            mapData.put("uid", pushKey);
        }
        // A null or empty varargs list sends no messageTypeID or status field, which turns the
        // request into a plain token update.
        if (messageTypes != null && messageTypes.length > 0) {
            String[] joinMessageTypes = joinMessageTypes(true, messageTypes);
            mapData.put("messageTypeID", joinMessageTypes[0]);
            mapData.put("status", joinMessageTypes[1]);
        }
        mapData.put("lang", lang);
        mapData.put("clientChannel", "ADR");
        RequestCommand.requestMapData(url, mapData, new GcmResponseListener() {
            @Override
            public void onRegistResult(boolean success) {
                GCMRegistOrUnRegistInterface gCMRegistOrUnRegistInterface = callback;
                // A null callback is allowed; the result is then dropped without notice.
                if (gCMRegistOrUnRegistInterface != null) {
                    gCMRegistOrUnRegistInterface.registOrUnRegistResult(success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GCMRegistOrUnRegistInterface gCMRegistOrUnRegistInterface = callback;
                // Any Volley error, whether network or HTTP, is reported as false, the same as a
                // reply whose resultCode is not "0".
                if (gCMRegistOrUnRegistInterface != null) {
                    gCMRegistOrUnRegistInterface.registOrUnRegistResult(false);
                }
            }
        });
    }

    /**
     * Unlike registerGcm, lang comes from the caller, and every listed type is sent with status
     * "off".
     */
    public static void unregisterGcm(GCMRegistOrUnRegistInterface callback, String regId, String lang, String pushKey, String... messageTypes) {
        String url = ServerUrl.getServerUrl() + "/MobileInfoServlet";
        Map<String, String> mapData = new HashMap<>();
        mapData.put("product", PushNotificationHelper.getFcmPrefix());
        mapData.put("token", regId);
        if (!TextUtils.isEmpty(pushKey)) {
            mapData.put("uid", pushKey);
        }
        if (messageTypes != null && messageTypes.length > 0) {
            String[] joinMessageTypes = joinMessageTypes(false, messageTypes);
            mapData.put("messageTypeID", joinMessageTypes[0]);
            mapData.put("status", joinMessageTypes[1]);
        }
        mapData.put("lang", lang);
        mapData.put("clientChannel", "ADR");
        RequestCommand.requestMapData(url, mapData, new GcmResponseListener() {
            @Override
            public void onRegistResult(boolean result) {
                GCMRegistOrUnRegistInterface gCMRegistOrUnRegistInterface = callback;
                if (gCMRegistOrUnRegistInterface != null) {
                    gCMRegistOrUnRegistInterface.registOrUnRegistResult(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GCMRegistOrUnRegistInterface gCMRegistOrUnRegistInterface = callback;
                if (gCMRegistOrUnRegistInterface != null) {
                    gCMRegistOrUnRegistInterface.registOrUnRegistResult(false);
                }
            }
        });
    }

    /**
     * The cast in onResponse assumes the request delivers a String body; any other response type
     * would throw ClassCastException before parsing starts.
     */
    public abstract static class GcmResponseListener implements Response.Listener {
        public abstract void onRegistResult(boolean success);

        @Override
        public void onResponse(Object response) {
            handleResponse((String) response);
        }

        public void handleResponse(String response) {
            LogUtil.i("MYGCM", "start gcm request  " + response + "  ");
            boolean result = false;
            try {
                // Success requires a JSON object whose resultCode reads as "0". Malformed JSON, a
                // missing key or a null response throws here and is caught, which leaves result
                // false.
                if (new JSONObject(response).getString("resultCode").equals("0")) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.i("MYGCM", "edn gcm request    " + result);
            // This runs once per response, whether parsing succeeded or failed.
            onRegistResult(result);
        }
    }
}
