/*
 * Caches the server base URL read from a string resource on first use, unless setServerUrl has
 * already stored a non-empty value.
 */
package app.server;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppGlobals;

import app.res.StringRes2;

public abstract class ServerUrl {
    private static String serverUrl;

    public static String getServerUrl() {
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = AppGlobals.getResString(StringRes2.com_talrotia_server_url);
        }
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl2) {
        serverUrl = serverUrl2;
    }
}
