package com.talrotia.library.android.util;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.android.mq.ReconnectServiceACA;

/**
 * Flags of the partner (ACA) login and of the chart screen's pop-ups. A partner app opens this app
 * with its id and a token (Welcome.saveHsbcLogin); the ACA login (ReconnectServiceACA) then sends
 * that token, or the ACA token of an earlier reply. The boolean flags keep their defaults unless
 * a caller sets them.
 */
public class ChartFlags {
    private static final String KEY_BAPP_ID = "partner_bapp_id";
    private static final String KEY_TOKEN = "partner_login_token";
    private static final String KEY_FIRST_LOGIN_TIME = "partner_first_login_time";

    /** The login runs through the partner (ACA) service instead of the user's own account. */
    public static boolean chartMode;
    public static boolean acaLogin;
    public static boolean active;
    public static boolean isActive;
    public static boolean isPartnerMode;
    /** A partner login is waiting to be sent (set by init from the saved login). */
    public static boolean enabled;

    // Chart screen pop-ups that hold back the guide, the ads and screen rotation.
    public static boolean OHLC_HELP_ENABLED;
    public static Dialog helpBarPopupDialog;
    public static boolean gestureTutorialDialog;
    public static boolean popupShowing;
    public static boolean popupActive;
    public static boolean lockRequested;
    public static boolean lockActive;

    public static String bappId;
    public static String loginToken;
    public static String acaToken;
    public static String compCode;
    /** Time of the first accepted ACA reply; -1 until one is recorded. */
    public static long firstLoginTime = -1;
    public static LoginOrLogoutViewsInterface hsbcLoginCall;

    private static SharedPreferences preferences() {
        return AppJumpUtil.getGeneralPreferences();
    }

    /** Restores the saved partner login; enabled (and chartMode) tell whether one is waiting. */
    public static void init() {
        SharedPreferences sp = preferences();
        if (sp == null) {
            return;
        }
        bappId = sp.getString(KEY_BAPP_ID, null);
        loginToken = sp.getString(KEY_TOKEN, null);
        firstLoginTime = sp.getLong(KEY_FIRST_LOGIN_TIME, -1);
        enabled = loginToken != null && !loginToken.isEmpty();
        // A waiting partner login logs in through the ACA service (LoginDialog's auto login).
        chartMode = enabled;
    }

    public static void saveHsbcLogin(String bappId, String token) {
        loginToken = token;
        SharedPreferences sp = preferences();
        if (sp != null) {
            sp.edit().putString(KEY_BAPP_ID, bappId).putString(KEY_TOKEN, token).apply();
        }
    }

    public static void setBappId(String id) {
        bappId = id;
    }

    /** Forgets the partner login and its tokens. */
    public static void clearLoginFlags() {
        bappId = null;
        loginToken = null;
        acaToken = null;
        firstLoginTime = -1;
        enabled = false;
        chartMode = false;
        SharedPreferences sp = preferences();
        if (sp != null) {
            sp.edit().remove(KEY_BAPP_ID).remove(KEY_TOKEN).remove(KEY_FIRST_LOGIN_TIME).apply();
        }
    }

    public static void setAcaToken(String token) {
        acaToken = token;
    }

    public static void saveTimestamp() {
        SharedPreferences sp = preferences();
        if (sp != null) {
            sp.edit().putLong(KEY_FIRST_LOGIN_TIME, firstLoginTime).apply();
        }
    }

    /** A reply stamped before the first accepted login is a replay and is refused. */
    public static boolean isTimestampValid(long timestamp) {
        return firstLoginTime >= 0 && timestamp >= firstLoginTime;
    }

    /** Starts the ACA login service, which logs in with the partner token and retries. */
    public static void startAutoLogin() {
        AppJumpUtil.appContext.startService(new Intent(AppJumpUtil.appContext, ReconnectServiceACA.class));
    }

    /** Logs in again through the ACA login service after the session was reset. */
    public static void relogin() {
        startAutoLogin();
    }
}
