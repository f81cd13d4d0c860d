/*
 * Logs a user in through an in-app-purchase account. It gets a UserID from IAPManager and posts
 * the encoded id to a login endpoint for a token. It then requests a server address and, on its
 * own thread, stores the session and starts stock connections. Most failures come back as text
 * through a MessageCallback; callers show it and clear the auto-login flag. checkIapSubscription
 * and subscribe connect IAPManager and start the silent login on an accepted state. The static
 * iapAutoLogin flag is written alongside a SharedPreferences value.
 */
package com.talrotia.library.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.res.StringRes2;
import app.iap2.KeyProvider;

import com.talrotia.iap.Exceptions;
import com.talrotia.iap.IAPManager;
import com.talrotia.iap.Language;
import com.talrotia.iap.State;
import com.talrotia.iap.SubscriptionPlan;
import com.talrotia.iap.UserID;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.MyDialog;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPUtil {

    /**
     * Starts false and is changed only through setIapAutoLogin, which changeIapAutoLoginFlag calls
     * before persisting.
     */
    private static boolean iapAutoLogin = false;

    /**
     * Receives failure text from the login chain; the success path never calls it. So even an
     * empty string, sent when no UserID exists, means no login took place.
     */
    public interface MessageCallback {
        void accept(String message);
    }

    static void loginWithUserId(UserID userId, MessageCallback callback) {
        requestLogin(userId, callback);
    }

    /**
     * Updates the in-memory flag first, then stores it under "iapAutoLogin" in the private
     * "userInfo" preferences. apply writes in the background, so isIapAutoLogin is current before
     * the file is.
     */
    @Keep
    public static void changeIapAutoLoginFlag(boolean flag) {
        setIapAutoLogin(flag);
        SharedPreferences prefs = AppGlobals.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor iEdit = prefs.edit();
            iEdit.putBoolean("iapAutoLogin", isIapAutoLogin());
            iEdit.apply();
        }
    }

    static void showMessage(String msg) {
        showToast(msg);
    }

    static void checkIapState() {
        checkIapSubscription();
    }

    /**
     * Interactive login. With no UserID it opens the UMS login screen. Otherwise a dialog asks for
     * confirmation, confirming logs in with that id, and cancelling also opens the UMS screen.
     */
    public static void startIapLogin() {
        // Runs on each failure of a confirmed login: shows the message, re-runs the subscription
        // check, then turns auto-login off.
        final MessageCallback callback = new MessageCallback() {
            @Override
            public void accept(String message) {
                IAPUtil.showMessage(message);
                IAPUtil.checkIapState();
                changeIapAutoLoginFlag(false);
            }
        };
        IAPManager.getInstance().getUserID(new IAPManager.IAPCallbacks.IAPCallback() {

            @Override
            public void onError(Exceptions.IAPException e) {
                // When getting the id fails, this shows the error and falls back to the
                // subscription check instead of using the callback.
                showMessage("获取user ID onError " + e.toString());
                checkIapState();
            }

            private void handleUserId(final UserID userId) {
                if (userId == null) {
                    AppGlobals.getWindowHandler().showUMSLogin(AppGlobals.currentActivity);

                } else {
                    MyDialog dialog = new MyDialog(1);
                    dialog.showMsg(AppGlobals.getResString(StringRes2.com_talrotia_iap_login_google_account));
                    dialog.setConfirmListener(() -> confirmLogin(userId, callback));

                    dialog.setCancleListener(() -> showUmsLogin());
                    dialog.show();
                }

            }

            private void confirmLogin(UserID userId, MessageCallback callback) {
                IAPUtil.loginWithUserId(userId, callback);
            }

            private void showUmsLogin() {
                AppGlobals.getWindowHandler().showUMSLogin(AppGlobals.currentActivity);

            }

            // 成功回调，需强制转回UserID
            @Override
            public void onResult(Object result) {
                // A null result passes the cast and takes the UMS branch; an object of another
                // type would throw ClassCastException here.
                UserID userId = (UserID) result;
                handleUserId(userId);
            }
        });

    }


    /**
     * Collects the key of each non-null item and hands the list to LoginManager.applyAccessFlags.
     * Items must be KeyProvider.KeyedItem or the cast throws. For keys [a, null, b] the list is
     * ["a", "b"]. A null userInfo or key collection leaves the flags untouched.
     */
    public static void saveSelectedKeys(KeyProvider userInfo) {
        if (userInfo == null || userInfo.getKeys() == null) return;
        List<String> list = new ArrayList<>();
        for (Object s : userInfo.getKeys()) {
            if (s != null) list.add(((KeyProvider.KeyedItem) s).getKey());
        }
        LoginManager.applyAccessFlags(list);
    }

    /**
     * checkLan(1) is tested first and gives SC, then checkLan(2) gives EN, and TC is the default
     * when neither matches.
     */
    private static Language getLanguage() {
        Language language = Language.TC;
        if (SettingHelper.checkLan(1)) {
            language = Language.SC;
        } else if (SettingHelper.checkLan(2)) {
            language = Language.EN;
        }

        return language;
    }


    /**
     * Login without prompts, so a failure only shows a toast and turns auto-login off.
     */
    public static void loginSilently() {
        final MessageCallback callback = (errorMsg -> IAPUtil.handleSilentLoginError(errorMsg));

        loginWithCallback(callback);

    }

    public static void loginWithCallback(final MessageCallback callback) {

        IAPManager.getInstance().getUserID(new IAPManager.IAPCallbacks.IAPCallback() {

            @Override
            public void onError(Exceptions.IAPException e) {
                callback.accept(e.getMessage());
            }

            private void handleUserId(UserID userId) {
                // A missing UserID counts as failure with an empty message. showToast drops it, so
                // the silent path just clears the auto-login flag.
                if (userId == null) {
                    callback.accept("");
                } else {
                    IAPUtil.loginWithUserId(userId, callback);
                }

            }

            @Override
            public void onResult(Object result) {
                UserID userId = (UserID) result;
                handleUserId(userId);

            }
        });

    }


    // start core login process
    private static void requestLogin(UserID userId, final MessageCallback callback) {
        // Both callers check for null first; this guard returns without notifying the callback.
        if (userId == null) return;

        LoginManager.loginCallback = LoginManager.logoutCallback;

        // Access flags are applied before the server answers, so they stay set even if a later
        // step fails.
        saveSelectedKeys(userId.getUserInfo());

        // start request login
        StringBuilder sb = new StringBuilder();
        // The encoded id is sent as the only parameter, data.
        sb.append("data=").append(userId.getEncodedUserId());

        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {


                String token;
                try {
                    JSONObject json = new JSONObject(response);
                    // A response without a token field makes get throw JSONException, which the
                    // catch below reports through the callback.
                    token = (String) json.get("token");

                    if (!TextUtils.isEmpty(token)) {


                        // The second request asks for the address of LoginManager.loginServer in
                        // ip format, and only starts once a non-empty token is known.
                        RequestCommand.send4StringCommon(new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                final String ssipport = response;
                                // A reply of 100 or more characters is rejected with a fixed
                                // message, and no session values are stored.
                                if (ssipport.length() < 100) {
                                    // Setup runs on a new thread, so the response listener returns
                                    // at once, and any callback from here runs on that thread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // productCode and customUserId both take the plain
                                            // user id, while the server token becomes the app user
                                            // id.
                                            LoginManager.setUserAlias(ssipport);
                                            LoginManager.setUserToken("443");
                                            AppGlobals.productCode = userId.getUserId();
                                            AppGlobals.customUserId = userId.getUserId();
                                            AppGlobals.setUserId(token);

                                            // Stock clients are initialised before the connection
                                            // check. If connection 0 is down, connections restart
                                            // and the login ends with an error, but the session
                                            // values above remain stored.
                                            RequestUtils.initStockClients();

                                            SettingHelper.changeUserUid();

                                            if (!RequestUtils.isConnected(0)) {
                                                RequestUtils.startConnections();
                                                if (callback != null) callback.accept("tcp 连接出错");
                                                return;
                                            }

                                            try {
                                                // A failed refresh from the cache store is printed
                                                // and does not stop the login.
                                                InitUtil.refreshFromStore(InitUtil.getCacheStore());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            LoginState.loginStatus = 3;
                                            LoginState.marketStatus = 3;

                                            LoginManager.onLoginSuccess();

                                            // Watchlist maps are emptied after login success so no
                                            // earlier portfolio data remains.
                                            WatchlistStore.getPortfolioMap().clear();
                                            WatchlistStore.getPortfolioCodesByType().clear();

                                            // On success, IAP auto-login is switched on and false
                                            // is passed to SettingHelper.changeAutoLogin.
                                            changeIapAutoLoginFlag(true);
                                            SettingHelper.changeAutoLogin(false);
                                        }
                                    }.start();

                                } else {
                                    if (callback != null)
                                        callback.accept("ssipport.length() >=100");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) callback.accept(error.toString());
                            }
                        }, AppGlobals.getResString(StringRes2.com_talrotia_ssip), new StringBuilder().append("serverGroup=").append(LoginManager.loginServer).append("&format=ip").toString());

                    } else {
                        if (callback != null) callback.accept("token is empty");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) callback.accept(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyRequestError(callback, error);
            }
        }, "https://iap.example/HttpServer/mq/jsp/mq_iap_login.jsp?", sb.toString());

    }

    public static boolean isIapSupported() {
        return false;
    }

    public static boolean isIapAutoLogin() {
        return IAPUtil.iapAutoLogin;
    }

    /**
     * Used as the silent-login callback: shows a non-empty message, then clears the auto-login
     * flag and its stored value.
     */
    private static void handleSilentLoginError(String errorMsg) {

        showMessage(errorMsg);
        changeIapAutoLoginFlag(false);
    }

    private static void notifyRequestError(MessageCallback callback, VolleyError error) {
        if (callback != null) callback.accept(error.toString());
    }

    public static void setIapAutoLogin(boolean flag) {
        IAPUtil.iapAutoLogin = flag;
    }

    /**
     * Null or empty messages are dropped, which keeps the empty-string failure from
     * loginWithCallback silent.
     */
    private static void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) AppGlobals.showToast(msg);
    }

    private static void checkIapSubscription() {

        Language lang = getLanguage();
        IAPManager.getInstance().connect(AppGlobals.appContext,
                lang,
                new IAPManager.IAPCallbacks.StatusCallback() {
                    @Override
                    public void onStateChanged(State state, Language language1, SubscriptionPlan subscriptionPlan) {
                        // ERROR opens the UMS login, ACCEPTED starts the silent login, and any
                        // other state is only shown as text.
                        if (state == State.ERROR) {
                            AppGlobals.getWindowHandler().showUMSLogin(AppGlobals.currentActivity);
                        } else if (state == State.ACCEPTED) {
                            IAPUtil.loginSilently();
                        } else {
                            showMessage(state.toString());
                        }
                    }
                }
        );
    }

    /**
     * Unlike checkIapSubscription, this uses the caller's context and toasts every state change.
     */
    public static void subscribe(Context context) {

        Language lang = getLanguage();

        IAPManager.getInstance().connect(context, lang, new IAPManager.IAPCallbacks.StatusCallback() {
            @Override
            public void onStateChanged(State state, Language language, SubscriptionPlan activeSubscription) {
                AppGlobals.showToast("onSubscribedStateChanged  " + state);

                if (state == State.ACCEPTED) {
                    // An ACCEPTED state starts the silent login only when an active subscription
                    // plan is present; with a null plan nothing happens.
                    if (activeSubscription != null) {
                        loginSilently();
                    }

                }

            }
        });
    }

}
