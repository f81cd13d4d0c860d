package com.talrotia.library.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.MsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.LoginFormatter;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.external.utils.Target33Util;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import app.res.StringRes2;

import app.quote.cache.CacheHolder;

/**
 * Central authentication coordinator.
 * <p>
 * Manages the login lifecycle including:
 * <ul>
 *   <li>Logging in with a login name and password</li>
 *   <li>Logging in to the quote server and requesting the SSIP alias and token</li>
 *   <li>Maintaining session renewal timers to keep the session alive</li>
 *   <li>Coordinating logout and cleanup</li>
 *   <li>Managing user access flags</li>
 *   <li>Handling login preferences and auto-login</li>
 * </ul>
 *
 * @see LoginState
 * @see LoginOrLogoutViewsInterface
 */
public abstract class LoginManager {

    /** Session timeout duration in minutes */
    private static int sessionTimeout = 15;

    /** Callback interfaces for login/logout events */
    public static LoginOrLogoutViewsInterface loginCallback, pendingCallback, logoutCallback;

    /** Cached application version string */
    private static String appVersion;

    /** Login timestamp from the quote server login response */
    private static String loginTimestamp;

    /** User alias returned by the SSIP request */
    private static String userAlias;

    /** User token returned by the SSIP request */
    private static String userToken;

    /** Company code */
    private static String companyCode;

    /** Current login status code */
    private static String loginStatus;

    /** Whether quote access is enabled */
    private static boolean hasQuoteAccess;

    /** Whether Level 2 (depth) quote access is enabled */
    private static boolean hasLevel2Access;

    /** Whether extra quote features are accessible */
    private static boolean hasExtraAccess;

    /** Dialog for displaying login error messages */
    public static MsgDialog errorDialog;

    /** Dialog for showing login loading progress */
    public static MsgDialog progressDialog;

    /** Current login account */
    private static String loginAccount = "";

    /** Whether quote server login was successful */
    public static boolean quoteLoggedIn;

    /** Whether company verification response has been received */
    public static boolean companyVerified;

    /** Whether the company verification reported a termination */
    public static boolean companyTerminated;

    /** Whether auto-login is enabled */
    private static boolean autoLogin;

    public static boolean sessionActive;

    /** Stored login identifier */
    private static String loginId;

    /** Stored login password */
    private static String loginPassword;

    /** Set when the session timed out while the app was away; the next state check logs out. */
    public static boolean loggedOutManually;

    /** Selected login server */
    public static String loginServer;

    /** Timer for periodic session renewal */
    private static Timer renewTimer;

    /** TimerTask for session renewal */
    private static TimerTask renewTask;

    /**
     * Logs out the current user and resets all login-related state.
     * <p>
     * This method:
     * <ul>
     *   <li>Restarts connections and refreshes code lists</li>
     *   <li>Dismisses the navigation menu</li>
     *   <li>Resets access flags</li>
     *   <li>Removes the home fragment when it is shown</li>
     *   <li>Notifies callback</li>
     * </ul>
     */
    public static synchronized void logout() {
        cancelSessionRenewal();
        quoteLoggedIn = false;
        if (!AppGlobals.isFlagO()) {
            AppGlobals.setCurrentPeriod("0");
            QuoteHelper.getInstance().update(null);
        }
        new Thread() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        RequestUtils.startConnections();
                        boolean[] bools = InitUtil.fetchCodeLists();
                        if (!bools[0] || !bools[1]) {
                            InitUtil.refreshLists(bools[0], bools[1]);
                        }
                    }
                }.start();
                if (MenuNavigation.isShowing()) {
                    new Handler(AppGlobals.appContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MenuNavigation.dismissNavigation();
                            MenuNavigation.navigationPop = null;
                        }
                    });
                } else {
                    MenuNavigation.navigationPop = null;
                }
                setQuoteAccess(false);
                setLevel2Access(false);
                setExtraAccess(false);
                AppGlobals.lastSymbol = null;
                LoginState.updateStates();
                CacheHolder.clear();
                InitUtil.requestLogin();
                AppGlobals.setCurrentFragment(null);
                AppGlobals.setFragmentSwap(false);
                InitUtil.scheduleRefresh(InitUtil.refreshInterval);
                if (SettingHelper.isExistHome() && ModuleManager.curMenuId == 10) {
                    AppGlobals.currentActivity.getSupportFragmentManager().beginTransaction().remove(ModuleManager.getFragment(10)).commitAllowingStateLoss();
                }
                if (LoginManager.loginCallback != null) LoginManager.loginCallback.onLogout();
            }
        }.start();
    }

    /**
     * Loads login preferences (auto-login and IAP auto-login flags) from SharedPreferences.
     */
    public static void loadLoginPreferences() {
        SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            autoLogin = sp.getBoolean("autoLogin", false);
            IAPUtil.setIapAutoLogin(sp.getBoolean("iapAutoLogin", false));
        }
    }

    /**
     * Cancels the current session renewal timer.
     */
    public static void cancelSessionRenewal() {
        if (null != renewTask) {
            renewTask.cancel();
            renewTask = null;
        }
        if (null != renewTimer) {
            renewTimer.cancel();
            renewTimer.purge();
            renewTimer = null;
        }
    }

    /**
     * Applies access permission flags based on the provided access list.
     * <p>
     * This method checks the access list against known access codes and sets
     * the corresponding permission flags:
     * <ul>
     *   <li>{@link AccessCodes#QUOTE_ACCESS} - Quote access</li>
     *   <li>{@link AccessCodes#LEVEL2_ACCESS} - Level 2 access</li>
     *   <li>{@link AccessCodes#CONNECTION_TYPE} - Connection type</li>
     *   <li>{@link AccessCodes#TRADE_STATUS} - Trading status</li>
     *   <li>{@link AccessCodes#EXTRA_ACCESS} - Extra access</li>
     * </ul>
     * </p>
     *
     * @param accessList The list of access codes to parse, may be null
     */
    public static void applyAccessFlags(List accessList) {
        if (null == accessList) return;
        if (accessList.contains(AccessCodes.QUOTE_ACCESS)) {
            setQuoteAccess(true);
        }
        if (accessList.contains(AccessCodes.LEVEL2_ACCESS)) {
            setLevel2Access(true);
        }
        if (accessList.contains(AccessCodes.CONNECTION_TYPE)) {
            LoginState.connectionType = 2;
        }
        if (accessList.contains(AccessCodes.TRADE_STATUS)) {
            LoginState.tradeStatus = 2;
        }
        if (accessList.contains(AccessCodes.EXTRA_ACCESS)) {
            setExtraAccess(true);
        }
    }

    /**
     * Applies access flags based on the product id received from the quote server login.
     *
     * @param status The product id
     */
    private static void applyStatusCodeAccess(String status) {
        if (!status.equals("2") && !status.equals("")) {
            if (Integer.valueOf(status) >= 11 && Integer.valueOf(status) <= 22) {
                setQuoteAccess(true);
                if (status.equals("12") || status.equals("15") || status.equals("17") || status.equals("20")) {
                    setLevel2Access(true);
                }
            }
        }
        if (status.equals("41") || status.equals("43") || status.equals("45")) {
            setQuoteAccess(true);
            LoginState.connectionType = 2;
        }
        if (status.equals("42") || status.equals("44")) {
            LoginState.connectionType = 2;
            setQuoteAccess(true);
            setLevel2Access(true);
        }
        if (status.equals("53")) LoginState.connectionType = 2;
    }

    /**
     * Checks if the device is supported for login.
     *
     * @return Always false
     */
    public static boolean isSupportedDevice() {
        return false;
    }

    /**
     * Checks if auto-login is enabled.
     *
     * @return true if auto-login is enabled
     */
    public static boolean isAutoLogin() {
        return autoLogin;
    }

    /**
     * Checks if the current login was initiated from an external source.
     *
     * @return the stored external login flag
     */
    public static boolean isExternalLogin() {
        SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return sp.getBoolean("external_login", false);
    }

    /**
     * Gets the current login timestamp.
     *
     * @return The login timestamp, or null if not set
     */
    public static String getLoginTimestamp() {
        return loginTimestamp;
    }

    /**
     * Gets the current login account identifier.
     * <p>
     * Returns an empty string if loginAccount is empty or null.
     *
     * @return The login account string, never null
     */
    public static String getLoginAccount() {
        return (TextUtils.isEmpty(loginAccount) ? "" : loginAccount);
    }

    /**
     * Gets the current session timeout in minutes.
     *
     * @return The session timeout duration
     */
    public static int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Gets the user's SSIP alias.
     *
     * @return The user alias, or null if not set
     */
    public static String getUserAlias() {
        return userAlias;
    }

    /**
     * Gets the current company code.
     *
     * @return The company code, or null if not set
     */
    public static String getCompanyCode() {
        return companyCode;
    }

    /**
     * Gets the user's SSIP token.
     *
     * @return The user token, or null if not set
     */
    public static String getUserToken() {
        return userToken;
    }

    /**
     * Gets the current login status code.
     *
     * @return The login status code, or null if not set
     */
    public static String getLoginStatus() {
        return loginStatus;
    }

    /**
     * Gets whether the user has quote access.
     *
     * @return true if quote access is available
     */
    public static boolean isQuoteAccess() {
        return hasQuoteAccess;
    }

    /**
     * Gets whether the user has Level 2 (depth) quote access.
     *
     * @return true if Level 2 access is available
     */
    public static boolean isLevel2Access() {
        return hasLevel2Access;
    }

    /**
     * Gets whether the user has extra access features.
     * @return true if extra access is available
     */
    public static boolean isExtraAccess() {
        return hasExtraAccess;
    }

    /**
     * Gets the stored login identifier.
     *
     * @return The login ID, or null if not set
     */
    public static String getLoginId() {
        return loginId;
    }

    /**
     * Gets the stored login password.
     *
     * @return The login password, or null if not set
     */
    public static String getLoginPassword() {
        return loginPassword;
    }

    /**
     * Gets the application version string.
     * <p>
     * Returns a default value "3.4.6" if package info cannot be retrieved.
     * </p>
     *
     * @return The application version string
     */
    public static String getAppVersion() {
        if (StringUtil.isBlank(appVersion)) {
            try {
                appVersion = Target33Util.getPackageInfoCompat(AppGlobals.appContext.getPackageManager(), AppGlobals.appContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "3.4.6";
            }
        }
        return appVersion;
    }

    /**
     * Handles successful login by performing post-login setup tasks.
     * <p>
     * Actions:
     * <ul>
     *   <li>Updates the price alert registration and cancels the refresh timer when applicable</li>
     *   <li>Calls the login callback if set</li>
     * </ul>
     */
    protected synchronized static void onLoginSuccess() {
        if (LoginState.isStatusThree()) {
            PushNotificationHelper.updateAlertPid();
            InitUtil.cancelRefreshTimer();
        }
        CacheHolder.clear();
        AppGlobals.setCurrentFragment(null);
        AppGlobals.setFragmentSwap(false);

        if (LoginManager.loginCallback != null) LoginManager.loginCallback.onLogOnSuccess();
    }

    public static void setExternalLogin(boolean externalLogin) {
        SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp.edit().putBoolean("external_login", externalLogin).apply();
    }

    public static void setAutoLogin(boolean autoLogin) {
        LoginManager.autoLogin = autoLogin;
    }

    public static void setSessionTimeout(int timeout) {
        sessionTimeout = timeout;
    }

    public static void setUserAlias(String alias) {
        userAlias = alias;
    }

    public static void setCompanyCode(String code) {
        companyCode = code;
    }

    public static void setUserToken(String token) {
        userToken = token;
    }

    /**
     * Logs in with the given login name and password.
     * <p>
     * Shows an error when either value is empty, otherwise shows a progress
     * dialog and sends the login request.
     * </p>
     *
     * @param context  The context for the dialogs
     * @param loginName The login name
     * @param password The password
     */
    public static void login(Context context, String loginName, String password) {
        loginCallback = pendingCallback;
        errorDialog = new MsgDialog(context, 1);
        Handler handler = new Handler();
        if (TextUtils.isEmpty(loginName)) {
            errorDialog.showMessage(AppGlobals.getResString(StringRes2.com_talrotia_user_info_error));
            if (loginCallback != null) loginCallback.enableWhenLoginFailed(0);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            errorDialog.showMessage(AppGlobals.getResString(StringRes2.com_talrotia_user_info_error));
            if (loginCallback != null) loginCallback.enableWhenLoginFailed(1);
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new MsgDialog(context, 0);
        progressDialog.show();
        String url = AppGlobals.getResString(StringRes2.com_talrotia_login_mobile_login);
        String params = "prodName=MQ&loginName=" + URLEncoder.encode(loginName) + "&password=" + URLEncoder.encode(password)
                + "&compCode=examplecorp&apiVer=3";
        RequestCommand.send4StringCommon(new LoginValidResponseListener(handler), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != progressDialog) progressDialog.dismiss();
                if (null != errorDialog) {
                    errorDialog.showMessageWithListener(AppGlobals.getResString(StringRes2.com_talrotia_net_error) + "[10001]", new MsgDialog.OnConfirmClickListener() {
                        @Override
                        public void onConfirmClick() {
                            if (null != loginCallback) loginCallback.scanLoginFailed();
                        }
                    });
                }
                if (null != loginCallback) loginCallback.enableWhenLoginFailed(1);
            }
        }, url, params);
    }

    /**
     * Gets the current login timestamp for session management.
     *
     * @return The login timestamp string, or null if not set
     */
    static String getCachedTimestamp() {
        return loginTimestamp;
    }

    /**
     * Sets the login timestamp after successful authentication.
     *
     * @param timestamp The timestamp from the login response
     */
    static void setLoginTimestamp(String timestamp) {
        loginTimestamp = timestamp;
    }

    /**
     * Sets whether Level 2 (depth) quote access is enabled.
     *
     * @param accessible true if Level 2 access should be enabled
     */
    static void setLevel2Access(boolean accessible) {
        hasLevel2Access = accessible;
    }

    /**
     * Sets whether basic quote access is enabled.
     *
     * @param accessible true if quote access should be enabled
     */
    static void setQuoteAccess(boolean accessible) {
        hasQuoteAccess = accessible;
    }

    /**
     * Sets whether extra access is enabled.
     *
     * @param accessible true if extra access should be enabled
     */
    static void setExtraAccess(boolean accessible) {
        hasExtraAccess = accessible;
    }

    /**
     * Sets the user's SSIP alias.
     *
     * @param alias The alias from the SSIP response
     */
    static void setUserAliasInternal(String alias) {
        userAlias = alias;
    }

    /**
     * Sets the user's SSIP token.
     *
     * @param token The token from the SSIP response
     */
    static void setUserTokenInternal(String token) {
        userToken = token;
    }

    /**
     * Updates access flags based on the product id.
     *
     * @param statusCode The product id
     */
    static void applyLoginStatus(String statusCode) {
        applyStatusCodeAccess(statusCode);
    }

    /**
     * Parses a JSON string into a HashMap.
     *
     * @param jsonStr The JSON string to parse
     * @return HashMap containing key-value pairs
     */
    static HashMap parseSessionMap(String jsonStr) {
        return parseJsonToMap(jsonStr);
    }

    /**
     * Loads user count data after successful login.
     */
    static void loadUserCount() {
        fetchUserCount();
    }

    /**
     * Clears the auto-login preference.
     */
    static void clearAutoLoginState() {
        clearAutoLogin();
    }

    /**
     * Converts a JSONObject string to a HashMap.
     * <p>
     * Iterates through the JSON object keys and stores each value as a string.
     * </p>
     *
     * @param jsonString The JSON string to parse
     * @return HashMap containing key-value pairs from the JSON object,
     *         or the entries read so far if parsing fails
     */
    private static HashMap parseJsonToMap(String jsonString) {
        HashMap map = new HashMap();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = json.getString(key);
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Persists login-related preferences to SharedPreferences.
     *
     * @param loginAccount The login id to store
     * @param loginId   The password to store
     * @param rememberMe Whether the credentials should be remembered
     * @param autologin Whether auto-login is enabled
     * @param storeId   Whether to store the password together with the login id
     */
    public static void saveLoginPreferences(String loginAccount, String loginId, boolean rememberMe, boolean autologin, boolean storeId) {
        SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("loginServer", loginServer);
            if (AppGlobals.isFlagO()) editor.putString("loginId", loginAccount);
            if (rememberMe) {
                if (AppGlobals.isFlagO()) editor.putString("loginPassword", loginId);
                else {
                    if (storeId) {
                        editor.putString("loginId", loginAccount);
                        editor.putString("loginPassword", loginId);
                    } else {
                        editor.putString("loginId", loginAccount);
                    }
                }
            } else {
                editor.putString("loginPassword", null);
            }
            editor.putBoolean("rememberMe", rememberMe);
            editor.putBoolean("autoLogin", autologin);
            LoginManager.autoLogin = autologin;
            LoginManager.loginId = loginAccount;
            LoginManager.loginPassword = loginId;
            editor.apply();
        }
    }

    /**
     * Verifies the company with the server.
     * <p>
     * Shows an alert dialog that closes the app if the server reports
     * the company as terminated.
     * </p>
     */
    public static void verifyCompany() {
        companyTerminated = false;

        Response.Listener reqListener = new Response.Listener() {
            public void handleVerifyResult(String response) {

                companyVerified = true;
                if (!AppGlobals.appsFlyerEnabled) {
                    LogUtil.d("/verifyCompany", "response = " + response);

                    HashMap mapData = parseSessionMap(response);
                    if ((mapData.containsKey("status") && ((String) mapData.get("status")).toUpperCase().equals("T")) || (mapData.containsKey("mobile") && ((String) mapData.get("mobile")).toUpperCase().equals("T"))) {
                        final AlertDialog.Builder builder =
                                new AlertDialog.Builder(AuxiliaryUtil.getCurActivity());
                        builder.setTitle(AuxiliaryUtil.getString(StringRes2.com_talrotia_checkversion_title))
                                .setMessage(AuxiliaryUtil.getString(StringRes2.com_talrotia_checkversion_termination))
                                .setCancelable(false)
                                .setPositiveButton(AuxiliaryUtil.getString(StringRes2.com_talrotia_checkversion_close),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int arg1) {
                                                if (AuxiliaryUtil.getMainActivity() != null)
                                                    AuxiliaryUtil.getMainActivity().finish();
                                                System.exit(0);
                                            }
                                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        companyTerminated = true;
                    }
                }
            }

            @Override
            public void onResponse(Object s) {
                handleVerifyResult((String) s);
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d("/verifyCompany", "error = " + error.toString());
            }
        };

        String fullURL = AppGlobals.getResString(StringRes2.com_talrotia_verify_url)
                + "?company=" + AppGlobals.getResString(StringRes2.com_talrotia_company_trade);

        RequestCommand.send4StringCommon(reqListener, errListener, fullURL, "");
    }

    /**
     * Logs in to the quote server using the provided parameters and account.
     * <p>
     * Depending on the product id of the response, the login completes directly
     * or the SSIP alias and token are requested first. On a failed request the
     * login completes without quote access.
     * </p>
     *
     * @param token The request parameters for the quote server login
     * @param account The login account
     * @param timestamp The value passed on to session renewal
     */
    public static void loginQuoteServer(final String token, String account, final String timestamp) {
        loginAccount = account;
        LogUtil.d("UMS_LOG", "request loginQuoteServer");
        Response.Listener reqListener = new Response.Listener() {
            public void handleLoginResult(String response) {
                try {
                    LoginManager.quoteLoggedIn = true;
                    LogUtil.d("UMS_LOG", "result loginQuoteServer received");
                    HashMap<String, String> mapData = LoginFormatter.formatLoginResult2(response);
                    if (mapData.containsKey("userid")) {
                        AppGlobals.defaultLanguage = mapData.get("userid");
                    }

                    String bmpToken = mapData.get("token") == null ? "" : mapData.get("token");
                    AppGlobals.customUserId = AppGlobals.getResString(StringRes2.com_talrotia_company_trade) + "_" + account;
                    AppGlobals.setUserId(bmpToken);

                    if (mapData.containsKey("productid") && mapData.get("productid") != null && mapData.get("productid").length() != 0) {
                        String prodId = mapData.get("productid");

                        if (prodId.equals("1")) {
                            LoginState.loginStatus = 1;
                            LoginState.marketStatus = !LoginState.isEnabled() ? 1 : 0;
                            setLoginTimestamp(mapData.get("timestamp"));
                            loadUserCount();
                            if (loginCallback != null)
                                loginCallback.saveUserInfo(AppGlobals.appContext);
                            new Thread() {
                                @Override
                                public void run() {
                                    onLoginSuccess();
                                    if (loginCallback != null) loginCallback.dismiss();
                                    if (progressDialog != null) progressDialog.dismiss();
                                }
                            }.start();
                            startSessionRenewal(timestamp);
                        } else if (prodId.equals("3")) {

                            LoginState.loginStatus = 0;
                            LoginState.marketStatus = !LoginState.isEnabled() ? 1 : 0;
                            setLoginTimestamp(mapData.get("timestamp"));
                            if (loginCallback != null)
                                loginCallback.saveUserInfo(AppGlobals.appContext);
                            new Thread() {
                                @Override
                                public void run() {
                                    onLoginSuccess();
                                    if (loginCallback != null) loginCallback.dismiss();
                                    if (progressDialog != null) progressDialog.dismiss();
                                }
                            }.start();
                            if (null != progressDialog) progressDialog.dismiss();
                            startSessionRenewal(timestamp);
                        } else {
                            applyLoginStatus(prodId);
                            String alias = AppGlobals.customUserId;
                            String ssipValue = "uid=" + alias + "&token=" + bmpToken;
                            Response.Listener reqListener = new Response.Listener() {
                                public void handleSsipResult(String response) {
                                    if (response.length() < 100 && response.contains(":")) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                setUserAliasInternal(response.substring(0, response.indexOf(":")));
                                                setUserTokenInternal(response.substring(response.indexOf(":") + 1));
                                                RequestUtils.initStockClients();
                                                SettingHelper.changeUserUid();
                                                if (!RequestUtils.isConnected(0)) {
                                                    RequestUtils.startConnections();
                                                    if (progressDialog != null) progressDialog.dismiss();
                                                    new Handler(AppGlobals.appContext.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (errorDialog != null) errorDialog.showMessage(AppGlobals.getResString(StringRes2.com_talrotia_net_error));
                                                            if (loginCallback != null) loginCallback.enableWhenLoginFailed(1);
                                                        }
                                                    });
                                                    return;
                                                }
                                                try {
                                                    InitUtil.refreshFromStore(InitUtil.getCacheStore());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                if (loginCallback != null) loginCallback.saveUserInfo(AppGlobals.appContext);
                                                LoginState.loginStatus = 3;
                                                LoginState.marketStatus = 3;
                                                onLoginSuccess();
                                                if (loginCallback != null) loginCallback.dismiss();
                                                if (progressDialog != null) progressDialog.dismiss();
                                                WatchlistStore.getPortfolioMap().clear();
                                                WatchlistStore.getPortfolioCodesByType().clear();
                                            }
                                        }.start();

                                        startSessionRenewal(timestamp);
                                    } else {
                                        if (null != progressDialog) progressDialog.dismiss();
                                        if (null != errorDialog) {
                                            errorDialog.showMessage(AppGlobals.getResString(StringRes2.com_talrotia_net_error));
                                        }
                                        if (null != loginCallback) loginCallback.enableWhenLoginFailed(1);
                                    }
                                }

                                @Override
                                public void onResponse(Object s) {
                                    handleSsipResult((String) s);
                                }
                            };
                            Response.ErrorListener errorListener = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (null != progressDialog) progressDialog.dismiss();
                                    if (null != errorDialog) {
                                        errorDialog.showMessage(AppGlobals.getResString(StringRes2.com_talrotia_net_error));
                                    }
                                    if (null != loginCallback) loginCallback.enableWhenLoginFailed(1);
                                }
                            };
                            RequestCommand.send4StringCommon(reqListener, errorListener, AppGlobals.getResString(StringRes2.com_talrotia_ssip_url), ssipValue);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Object s) {
                handleLoginResult((String) s);
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                if (err != null) {
                    LogUtil.d("UMS_LOG", "error loginQuoteServer =" + err.getMessage());
                } else {
                    LogUtil.d("UMS_LOG", "error loginQuoteServer =");
                }
                try {
                    LoginManager.quoteLoggedIn = false;
                    AppGlobals.customUserId = "BMPuser";
                    AppGlobals.setUserId(AppGlobals.bmpTokenKey);
                    AppGlobals.defaultLanguage = "";
                    LoginState.updateStates();
                    setQuoteAccess(false);
                    setLoginTimestamp("");
                    if (loginCallback != null) loginCallback.saveUserInfo(AppGlobals.appContext);
                    new Thread() {
                        @Override
                        public void run() {
                            onLoginSuccess();
                            if (loginCallback != null) loginCallback.dismiss();
                            if (progressDialog != null) progressDialog.dismiss();
                        }
                    }.start();
                    startSessionRenewal(timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        RequestCommand.send4StringCommon(reqListener, errListener, AppGlobals.getResString(StringRes2.com_talrotia_cams_url), token);
    }

    /**
     * Renews the current quote server session to keep it alive.
     * <p>
     * Called periodically by the session renewal timer; does nothing unless
     * the quote server login succeeded.
     * </p>
     */
    public static void renewQuoteSession() {
        String account = "Company=" + AuxiliaryUtil.getString(StringRes2.com_talrotia_company_trade) + "&Userid=" + getLoginAccount() + "&LOGIN_TIMESTAMP=" + System.currentTimeMillis() + "&sessionTimeout=" + sessionTimeout;
        if (quoteLoggedIn) {
            LogUtil.d("UMS_LOG", "request renewQuoteServer");
            Response.Listener reqListener = new Response.Listener() {
                public void handleRenewResult(String response) {
                    LogUtil.d("UMS_LOG", "result renewQuoteServer = " + response);
                    LogUtil.d("onResponse", "VerifySession: " + response);
                }

                @Override
                public void onResponse(Object s) {
                    handleRenewResult((String) s);
                }
            };

            Response.ErrorListener errListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    if (err != null) {
                        LogUtil.d("UMS_LOG", "error renewQuoteServer =" + err.getMessage());
                    } else {
                        LogUtil.d("UMS_LOG", "error renewQuoteServer =");
                    }
                }
            };

            String fullURL = AppGlobals.getResString(StringRes2.com_talrotia_session_url);
            RequestCommand.send4StringCommon(reqListener, errListener, fullURL, account);
        }
    }

    /**
     * Starts the periodic session renewal, replacing any running renewal.
     * <p>
     * Every session timeout period the trade session and the quote server session are renewed.
     * </p>
     */
    public static void startSessionRenewal(final String timestamp) {
        cancelSessionRenewal();

        renewTimer = new Timer(true);
        renewTask = new TimerTask() {
            @Override
            public void run() {
                AppGlobals.tradeApi.renewSession(timestamp);
                renewQuoteSession();
            }
        };
        renewTimer.scheduleAtFixedRate(renewTask, sessionTimeout * 60000, sessionTimeout * 60000);
    }

    /**
     * Restores login state from SharedPreferences.
     * <p>
     * Loads saved login credentials and auto-login flag. Also maps
     * the stored server code to the login server name.
     * </p>
     */
    static void restoreLoginState() {
        SharedPreferences sp = AppGlobals.currentActivity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (sp != null) {

            ChartFlags.init();
            if (ChartFlags.enabled) autoLogin = true;
            else {
                loginId = sp.getString("loginId", "");
                loginPassword = sp.getString("loginPassword", "");
                autoLogin = sp.getBoolean("autoLogin", false);
                IAPUtil.setIapAutoLogin(sp.getBoolean("iapAutoLogin", false));
            }

            loginServer = sp.getString("loginServer", "mq_hk");
            // Map the stored server code to the login server name
            if ("HK".equals(loginServer)) loginServer = "mq_hk";
            else if ("GZ".equals(loginServer)) loginServer = "mq_gz";
            else if ("SH".equals(loginServer)) loginServer = "mq_gz";
        }
    }

    /**
     * Clears the auto-login preference.
     */
    private static void clearAutoLogin() {
        SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putBoolean("autoLogin", false).apply();
        }
    }

    private static void fetchUserCount() {
        new Thread() {
            @Override
            public void run() {
                Response.Listener reqListener = new Response.Listener() {
                    public void handleUserCount(List rtnList) {
                        HashMap map = QuoteHelper.parseStockData(rtnList);
                        if (map.containsKey("quotecount")) {
                            AppGlobals.currentPeriod = (String) map.get("quotecount");
                        }
                        if (map.containsKey("snapshot")) {
                            String snapshot = (String) map.get("snapshot");
                            AppGlobals.defaultType = snapshot != null && snapshot.length() > 0 ? snapshot.substring(0, 1).toUpperCase() : "D";
                        }
                        LogUtil.d("jdoe", "initRTUserCount：" + AppGlobals.currentPeriod);
                    }

                    @Override
                    public void onResponse(Object l) {
                        handleUserCount((List) l);
                    }
                };

                String param = "sessionId=" + getCachedTimestamp() + "&code=" + 0 + "&userId=" + AppGlobals.defaultLanguage + "&company=" + AppGlobals.getResString(StringRes2.com_talrotia_company_trade) + "&level=" + 2;
                RequestCommand.requestPlainData(reqListener, null, AppGlobals.getResString(StringRes2.com_talrotia_quote_url), param);
            }

        }.start();
    }
}
