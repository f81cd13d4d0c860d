/*
 * Keeps the app's push notification state and turns settings and incoming messages into Firebase
 * topic subscriptions, server registrations and visible notifications. The free user id and FCM
 * token are held in static fields and backed by shared preferences. Notice-type registrations
 * through GcmRegistrar record per-user success flags, so registerDevice repeats only the ones not
 * yet confirmed. When a token arrives, onRegistIdChanged either re-adds subscriptions whose
 * preference marker is missing, or, for a different token, deletes the old device on the server
 * and redoes all topics and registrations. showNotification posts a status-bar notification whose
 * tap reaches a trampoline activity or a service depending on API level; showForegroundPush also
 * refreshes open price-alert screens and may show NotificationDialog. handlePushClick copies a
 * tapped payload into AppGlobals pending-jump fields, and the register methods do nothing until
 * both the user id and deviceToken are non-empty.
 */
package com.talrotia.library.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import app.notification.NotificationCenterFragment;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.server.GcmRegistrar;
import app.server.ServerUrl;

import com.talrotia.library.android.interfaces.GCMRegistOrUnRegistInterface;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.mq.gcm.GCMNotificationService;
import com.talrotia.library.android.mq.gcm.NotificationTrampolineActivity;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.components.BadgeView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.APIConstants;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.talrotia.library.mq.pricealert.AlertSettingFragment;
import com.talrotia.library.mq.pricealert.AlertedListFragment;
import com.talrotia.library.mq.pricealert.ForexAlertFragment;
import com.talrotia.library.mq.pricealert.PriceAlertFragment;
import com.talrotia.library.mq.pricealert.PriceAlertFragment2;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteMainFragment3;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.market.quote.RevampBaseMainActivity;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Abstract and used only through static members, so all of its state is process-wide and shared by
 * the UI thread, Volley callbacks and tasks on AppGlobals.executor.
 */
public abstract class PushNotificationHelper {

    /**
     * getFcmPrefix picks between these two: fcmAppId when AppGlobals.isFlagO() holds, demoFcmAppId
     * otherwise; the result goes into the updateAlertPid token and the free-user-id request.
     */
    private static String demoFcmAppId = "TRADEDEMOFCM";
    private static String fcmAppId = "MQFCM";
    /**
     * Used as the app id in updateAlertPid only when isFlagO() is false; otherwise the literal IQ
     * is sent.
     */
    private static String defaultAppId = "ACME";

    /**
     * Current FCM registration token, empty until loadRegistId, migrateRegistId or
     * onRegistIdChanged sets it; onRegistIdChanged compares new tokens against it to choose
     * between repairing topics and full re-registration.
     */
    public static String deviceToken = "";
    /**
     * Never assigned in this class; together with SettingHelper.mkt_notice it gates topics 001 and
     * 003 when subscribing and unsubscribing.
     */
    public static boolean marketNoticeEligible;
    /**
     * Free user id obtained from the server; it also prefixes the success-flag preference keys, so
     * flags written under one id are invisible once a different id is set.
     */
    private static String userId = "";
    private static String freeUserIdKey = "free_user_id";
    /**
     * Key of the token in the PrefAll file; migrateRegistId treats its presence as the sign that
     * the token was already stored under the current key.
     */
    private static String registIdKey = "FCM_RegistrationId";

    public static int unreadCount = 0;
    /**
     * Holds the badge created by the latest showBadge call with a positive count and a non-null
     * anchor.
     */
    public static BadgeView badgeView;
    public static View anchorView;

    /**
     * Changes only the in-memory id; setFreeUserId is what writes it to preferences.
     */
    public static void setUserId2(String userId) {
        PushNotificationHelper.userId = userId;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * get fcm prefix by diff build type
     */
    public static String getFcmPrefix() {
        return AppGlobals.isFlagO() ? fcmAppId : demoFcmAppId;
    }

    /**
     * load user id from cache
     */
    public static void loadUserId() {
        SharedPreferences sp = AppGlobals.getGeneralPreferences();
        if (sp != null) {
            String temp = sp.getString(freeUserIdKey, "");
            // An empty or missing stored value leaves the current in-memory userId as it was
            // instead of clearing it.
            if (!TextUtils.isEmpty(temp)) {
                setUserId2(temp);
            }
        }
    }

    /**
     * save user id to cache
     * @param freeUserId
     */
    private static void storeFreeUserId(String freeUserId) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so loadUserId sees the value immediately.
        AppGlobals.getGeneralPreferences().edit().putString(freeUserIdKey, freeUserId).apply();
    }

    /**
     * load registId from shared preferences
     */
    public static void loadRegistId() {
        SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        if (sp != null) {
            String temp = sp.getString(registIdKey, "");
            // As in loadUserId, an empty stored token keeps whatever deviceToken already holds.
            if (!TextUtils.isEmpty(temp)) {
                deviceToken = temp;
            }
        }
    }

    /**
     * save registration id to sharedpreference
     * @param registId
     */
    public static void saveRegistId(String registId) {
        SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        // Writes under registIdKey, the key loadRegistId and migrateRegistId read back.
        sp.edit().putString(registIdKey, registId).apply();
    }

    /**
     * clear registeration Id from shared preferences
     */
    public static void clearRegistId() {
        SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        // Removes the APIConstants.PREF_REGISTID entry from PrefAll, the same key migrateRegistId
        // reads the older token from.
        sp.edit().remove(APIConstants.PREF_REGISTID).apply();
    }

    /**
     * Migrate the old stored registration ID.
     * <p> </p>
     * read a stored fcm registration ID from shared preferences using key ='FCM_RegistrationId'.
     */
    static void migrateRegistId() {
        SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        // Without registIdKey, the token is taken from the PREF_REGISTID entry; with it,
        // loadRegistId reads the stored token instead.
        if (!sp.contains(registIdKey)) {
            String temp = sp.getString(APIConstants.PREF_REGISTID, "");
            if (!StringUtil.isBlank(temp)) {
                // Adopting the older token keeps it available for deleteDevice, which puts
                // deviceToken into its URL when onRegistIdChanged later sees a different token.
                deviceToken = temp;
                try {
                    // Deleting the Firebase installation discards its current token, so the next
                    // token Firebase reports will differ from deviceToken and onRegistIdChanged
                    // will take its full re-registration branch.
                    FirebaseInstallations.getInstance().delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            loadRegistId(); //load fcmRegistrationId from cache
        }
    }

    /**
     * Update the price alert pid on the server until it has been accepted once.
     */
    static void updateAlertPid() {
        // The updatePid flag in PrefAll acts as a one-time latch: while it is false, every call
        // sends the request again.
        if (!AppGlobals.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).getBoolean("updatePid", false)) {
            try {
                // The app id follows the same isFlagO() switch as getFcmPrefix, so both parts of
                // the token come from the same build setting.
                String appId = AppGlobals.isFlagO() ? "IQ" : defaultAppId;
                // The token encrypts "customUserId,appId,fcmPrefix", joined by commas.
                String token = TripleDesHelper.encrypt3Des(AppGlobals.customUserId + "," + appId + "," + getFcmPrefix(), "ENCRYPTION_KEY");
                // The URL is built on the caller's thread; only the network request is queued on
                // AppGlobals.executor, which runs the Thread object's run() as a plain Runnable.
                final String url = ServerUrl.getServerUrl() + "/ChangePriceAlertServlet?token=" + token;
                AppGlobals.executor.submit(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RequestCommand.send4StringData(new Response.Listener<String>() {
                            public void handleResponse(String response) {
                                try {
                                    // A response that is not JSON throws inside the try block, is
                                    // printed, and leaves the flag unset.
                                    String resultCode = new JSONObject(response).optString("resultCode");
                                    // Only result codes 0, -2 and -3 set updatePid; any other
                                    // code, an empty resultCode or an exception leaves it false so
                                    // the next call retries.
                                    if (resultCode.equals("0") || resultCode.equals("-2") || resultCode.equals("-3")) {
                                        AppGlobals.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).edit()
                                                .putBoolean("updatePid", true).apply();
                                    }
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                handleResponse(response);
                            }
                        }, new Response.ErrorListener() {
                            // Network errors are dropped without logging, which also leaves
                            // updatePid false.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }, url, "");
                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resubscribe missing topics when the registration id is unchanged, otherwise move all
     * subscriptions and registrations to the new registration id.
     *
     * @param registId
     */
    public static void onRegistIdChanged(String registId) {
        // Topic 105 with the current language suffix is removed on every call, before either
        // branch runs.
        unsubscribeLangTopic("105", SettingHelper.getLang());
        // A null deviceToken always takes the else branch. Example: stored token A and registId A
        // repairs missing subscriptions only; registId B deletes device A on the server and moves
        // everything to B.
        if (deviceToken != null && deviceToken.equals(registId)) {
            // The preference key named after the topic is the marker that subscribeTopic and
            // subscribeLangTopic write; if it is missing, the suffixed topic is first unsubscribed
            // and then subscribed again.
            if (SettingHelper.mkt_notice && !AppGlobals.getGeneralPreferences().contains("003") && marketNoticeEligible) {
                unsubscribeLangTopic("003", SettingHelper.getLang());
                subscribeTopic("003");
            }
            // Only marker 700 is checked, but 700, 701 and 702 are all unsubscribed and subscribed
            // again together.
            if (SettingHelper.us_news_notice && !AppGlobals.getGeneralPreferences().contains("700")) {
                unsubscribeLangTopic("700", SettingHelper.getLang());
                unsubscribeLangTopic("701", SettingHelper.getLang());
                unsubscribeLangTopic("702", SettingHelper.getLang());
                subscribeTopic("700");
                subscribeTopic("701");
                subscribeTopic("702");
            }
            if (SettingHelper.news_notice && !AppGlobals.getGeneralPreferences().contains("news")) {
                unsubscribeLangTopic("news", SettingHelper.getLang());
                subscribeTopic("news");
            }
            // news_notice governs both this topic and news above, each checked against its own
            // marker.
            if (SettingHelper.news_notice && !AppGlobals.getGeneralPreferences().contains("205")) {
                unsubscribeLangTopic("205", SettingHelper.getLang());
                subscribeTopic("205");
            }
            if (SettingHelper.short_sell_notice && !AppGlobals.getGeneralPreferences().contains("106")) {
                unsubscribeLangTopic("106", SettingHelper.getLang());
                subscribeTopic("106");
            }
            // These topics are unsubscribed without a language suffix and then subscribed through
            // subscribeLangTopic, which only subscribes when checkLan(TC) holds.
            if (SettingHelper.news_notice && !AppGlobals.getGeneralPreferences().contains("topicnews")) {
                unsubscribeTopic("topicnews");
                subscribeLangTopic("topicnews");
            }
            if (SettingHelper.forex_notice && !AppGlobals.getGeneralPreferences().contains("forex")) {
                unsubscribeTopic("forex");
                subscribeLangTopic("forex");
            }
            if (SettingHelper.forex_notice && !AppGlobals.getGeneralPreferences().contains("promotion")) {
                unsubscribeTopic("promotion");
                subscribeLangTopic("promotion");
            }
            if (SettingHelper.forex_notice && !AppGlobals.getGeneralPreferences().contains("deposit")) {
                unsubscribeTopic("deposit");
                subscribeLangTopic("deposit");
            }
        } else {
            // deleteDevice must run before deviceToken is replaced, because it builds its URL from
            // the old token.
            deleteDevice(deviceToken);
            // Topics are removed under the current language suffix and the current notice flags,
            // so topics whose flag is already false are skipped.
            unsubscribeNoticeTopics(SettingHelper.getLang());
            // With the success flags cleared, a later registerDevice call repeats any of the three
            // notice registrations that fail below for the new token.
            clearSuccessFlags();
            // The new token must be set and saved before subscribeAllTopics and the register
            // methods, since the register methods send deviceToken and return early while it is
            // empty.
            deviceToken = registId;
            saveRegistId(deviceToken);
            subscribeAllTopics();
            registerForexNotice();
            registerExDateNotice();
            registerPayableDateNotice();
        }
        if (AppGlobals.appsFlyerEnabled && !TextUtils.isEmpty(deviceToken)) {
            // Type 101 is also registered under AppGlobals.customUserId with a null callback, so
            // no success flag is recorded for this registration.
            GcmRegistrar.registerGcm(null, deviceToken, AppGlobals.customUserId, "101");
        }
    }

    public static void subscribeTopic(final String topic) {
        // For "news", nothing is subscribed when checkLan(ENG) holds. Every other topic gets the
        // current language as a "_lang" suffix.
        if (!("news".equals(topic) && SettingHelper.checkLan(SettingHelper.ENG))) {
            LogUtil.e("subscribeToTopic", topic + "_" + SettingHelper.getLang());
            // Only these seven topic codes get the preference marker that onRegistIdChanged
            // checks; other topics, such as 001 and 002, are subscribed without one. If getLang()
            // returns L, topic 205 is subscribed as 205_L.
            if ("106".equals(topic) || "205".equals(topic) || "news".equals(topic) || "003".equals(topic) || "700".equals(topic) || "701".equals(topic) || "702".equals(topic)) {
                if (!AppGlobals.getGeneralPreferences().contains(topic)) {
                    AppGlobals.getGeneralPreferences().edit().putBoolean(topic, true).apply();
                }
            }
            try {
                // subscribeToTopic reports its result through a returned Task that is not observed
                // here; the catch only covers exceptions thrown synchronously.
                FirebaseMessaging.getInstance().subscribeToTopic(topic + "_" + SettingHelper.getLang());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the same topic_lang name as subscribeTopic, so passing the language used when
     * subscribing removes that subscription even after the current language has changed.
     */
    public static void unsubscribeLangTopic(String topic, String lang) {
        LogUtil.e("unsubscribeFromTopic", topic + "_" + lang);
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic + "_" + lang);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used for topics that subscribeLangTopic subscribed without a suffix; the name is passed to
     * Firebase unchanged.
     */
    public static void unsubscribeTopic(String topic) {
        LogUtil.e("unsubscribeFromTopic", topic);
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Subscribe the topic without a language suffix.
     *
     * @param topic   pushTopic
     */
    public static void subscribeLangTopic(String topic) {
        // The topic is subscribed only when checkLan(TC) holds. In that case it is subscribed
        // without a language suffix.
        if (!SettingHelper.checkLan(SettingHelper.TC)) {
            //只訂閱繁體版
            return;
        }
        LogUtil.e("subscribeToTopic", topic);
        // Writes the same marker that onRegistIdChanged checks for topicnews, forex, promotion and
        // deposit.
        if (!AppGlobals.getGeneralPreferences().contains(topic)) {
            AppGlobals.getGeneralPreferences().edit().putBoolean(topic, true).apply();
        }
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Remove the old registration ID from the server when the registration ID changes
     *
     * @param oldRegistId old registration ID
     */
    public static void deleteDevice(final String oldRegistId) {
        // The old token goes into the URL as the token parameter; if deviceToken was null, string
        // concatenation puts the text null there. On resultCode 0, clearRegistId removes the
        // PREF_REGISTID entry; errors and other codes change nothing.
        final String url = ServerUrl.getServerUrl() + "/DeleteDeviceServlet?token=" + oldRegistId;
        AppGlobals.executor.submit(new Runnable() {
            @Override
            public void run() {
                RequestCommand.send4StringData(new Response.Listener<String>() {
                    public void handleResponse(String response) {
                        try {
                            if (new JSONObject(response).optString("resultCode").equals("0")) {
                                PushNotificationHelper.clearRegistId();
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, url, "");
            }
        });
    }


    /**
     * Subscribe alll topics from fcm server
     *
     */
    public static void subscribeAllTopics() {
        // 推送設定中有開啟新股提示的用戶在FCM中subscribe topic 002
        if (SettingHelper.ipo_notice) {
            subscribeTopic("002");
        }
        // 推送設定中有開啟短倉推送的用戶在subscribe FCM中 topic 106
        if (SettingHelper.short_sell_notice) {
            subscribeTopic("106");
        }
        // 推送設定中有開啟市場新聞推送的用戶在FCM中subscribe topic 001
        if (SettingHelper.mkt_notice) {
            // Topics 001 and 003 require both mkt_notice and marketNoticeEligible.
            if (marketNoticeEligible) {
                subscribeTopic("001");
                subscribeTopic("003");
            }
        }
        if (SettingHelper.us_news_notice) {
            subscribeTopic("700");
            subscribeTopic("701");
            subscribeTopic("702");
        }
        // 推送設定中有開啟港股新聞的用戶在FCM中subscribe topic 205
        if (SettingHelper.news_notice) {
            // news_notice adds 205 and news through subscribeTopic, with a language suffix and
            // with news skipped under ENG, and adds topicnews through subscribeLangTopic, without
            // a suffix and only under TC.
            subscribeTopic("205");
            subscribeLangTopic("topicnews");
            subscribeTopic("news");
        }
        //外汇
        if (SettingHelper.forex_notice) {
            // All three forex-related topics go through subscribeLangTopic, so they are subscribed
            // only when checkLan(TC) holds.
            subscribeLangTopic("forex");
            subscribeLangTopic("promotion");
            subscribeLangTopic("deposit");
        }
    }


    /**
     * Unsubscribe  registrationid names from notice type  topics as appropriate topic selected.
     */
    public static void unsubscribeNoticeTopics(String lang) {
        // Mirrors subscribeAllTopics topic by topic but uses the given lang for suffixed topics,
        // so callers pass the language the topics were subscribed under.
        if (SettingHelper.ipo_notice) {
            unsubscribeLangTopic("002", lang);
        }
        if (SettingHelper.mkt_notice) {
            if (marketNoticeEligible) {
                unsubscribeLangTopic("001", lang);
                unsubscribeLangTopic("003", lang);
            }
        }
        if (SettingHelper.us_news_notice) {
            unsubscribeLangTopic("700", lang);
            unsubscribeLangTopic("701", lang);
            unsubscribeLangTopic("702", lang);
        }
        if (SettingHelper.short_sell_notice) {
            unsubscribeLangTopic("106", lang);
        }
        if (SettingHelper.news_notice) {
            unsubscribeLangTopic("205", lang);
            // topicnews was subscribed without a suffix, so it is removed without one as well;
            // forex, promotion and deposit below follow the same rule.
            unsubscribeTopic("topicnews");
            unsubscribeLangTopic("news", lang);
        }
        if (SettingHelper.forex_notice) {
            unsubscribeTopic("forex");
            unsubscribeTopic("promotion");
            unsubscribeTopic("deposit");
        }
    }

    /**
     * Load the cached free user id. If there is none, request one from the server and
     * register the notices with it; otherwise register the notices not yet registered.
     */
    public static void registerDevice() {
        // Reloading first means a cached id skips the server round trip; only when no id is stored
        // does the request below run.
        loadUserId();
        if (TextUtils.isEmpty(PushNotificationHelper.getUserId())) {
            //1.get free user id from server
            RequestCommand.send4StringData(new Response.Listener<String>() {
                public void handleResponse(String response) {
                    // The response body itself becomes the user id, but only if it is non-empty
                    // and contains no space or %20; any other response is ignored and the id stays
                    // empty, so the next call asks the server again.
                    if (!TextUtils.isEmpty(response) && !response.contains("%20") && !response.contains(" ")) {
                        PushNotificationHelper.setUserId2(response);

                        // When appsFlyerEnabled is set, Crashlytics is tagged with
                        // AppGlobals.customUserId instead of the free user id.
                        FirebaseCrashlytics.getInstance().setUserId(AppGlobals.appsFlyerEnabled ? AppGlobals.customUserId : response);

                        // Persisting the id before registering means a later launch takes the else
                        // branch below and does not request a new id.
                        PushNotificationHelper.setFreeUserId(response);
                        //外汇推送
                        registerForexNotice();
                        //除息公告
                        registerExDateNotice();
                        // These three calls do nothing while deviceToken is still empty; the else
                        // branch retries them on a later call because their success flags stay
                        // unset.
                        registerPayableDateNotice();

                        // Dividend stocks are synced from the watchlist codes only here, when a
                        // new free user id has just been obtained.
                        PriceAlertHelper.syncDividendStocks(WatchlistStore.getAllCodes());
                    }
                }

                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, AppGlobals.getResString(StringRes2.com_talrotia_free_user_id_servlet), "pid=" + PushNotificationHelper.getFcmPrefix());
        } else {
            // The cached-id path re-runs only the notice registrations whose success flag is
            // missing for this user id.
            FirebaseCrashlytics.getInstance().setUserId(AppGlobals.appsFlyerEnabled ? AppGlobals.customUserId : PushNotificationHelper.getUserId());
            //外汇推送
            if (TextUtils.isEmpty(AppGlobals.getGeneralPreferences().getString(PushNotificationHelper.getUserId() + APIConstants.PREF_FOREX_SUCCESS, ""))) {
                registerForexNotice();
            }
            //除息公告:
            if (TextUtils.isEmpty(AppGlobals.getGeneralPreferences().getString(PushNotificationHelper.getUserId() + APIConstants.PREF_EX_DATE_SUCCESS, ""))) {
                registerExDateNotice();
            }
            if (TextUtils.isEmpty(AppGlobals.getGeneralPreferences().getString(PushNotificationHelper.getUserId() + APIConstants.PREF_PAYABLE_DATE_SUCCESS, ""))) {
                registerPayableDateNotice();
            }
        }
    }

    /**
     * 送userid + device Token 去gcm server 下註冊外匯的提示
     */
    public static void registerForexNotice() {
        // Forex notices, type 101, are registered whenever user id and token exist, with no
        // setting flag, unlike types 103 and 104 below.
        if (!TextUtils.isEmpty(PushNotificationHelper.getUserId()) && !TextUtils.isEmpty(deviceToken)) {
            GcmRegistrar.registerGcm(new GCMRegistOrUnRegistInterface() {
                @Override
                public void registOrUnRegistResult(boolean handleResult) {
                    // A false result writes nothing, so registerDevice repeats this registration
                    // on its next call.
                    if (handleResult) {
                        PushNotificationHelper.markNoticeSuccess(APIConstants.PREF_FOREX_SUCCESS);
                    }
                }
            }, deviceToken, PushNotificationHelper.getUserId(), "101");
        }
    }

    /**
     * 送userid + device Token 去gcm server 下註冊除息公告
     */
    public static void registerExDateNotice() {
        if (!TextUtils.isEmpty(PushNotificationHelper.getUserId()) && !TextUtils.isEmpty(deviceToken)) {
            // Type 103 is registered only while SettingHelper.exdate_notice is on.
            if (SettingHelper.exdate_notice) {
                GcmRegistrar.registerGcm(new GCMRegistOrUnRegistInterface() {
                    @Override
                    public void registOrUnRegistResult(boolean handleResult) {
                        if (handleResult) {
                            PushNotificationHelper.markNoticeSuccess(APIConstants.PREF_EX_DATE_SUCCESS);
                        } else {
                            // A failed registration switches exdate_notice off in memory, which
                            // stops registerExDateNotice from trying again until the flag is set
                            // again.
                            SettingHelper.exdate_notice = false;
                        }
                    }
                }, deviceToken, PushNotificationHelper.getUserId(), "103");
            }
        }
    }

    /**
     * 送userid + device Token 去gcm server 下註冊派息日提示
     */
    public static void registerPayableDateNotice() {
        if (!TextUtils.isEmpty(PushNotificationHelper.getUserId()) && !TextUtils.isEmpty(deviceToken)) {
            // Type 104 is registered only while SettingHelper.paydate_notice is on, and a failure
            // switches that flag off in memory.
            if (SettingHelper.paydate_notice) {
                GcmRegistrar.registerGcm(new GCMRegistOrUnRegistInterface() {
                    @Override
                    public void registOrUnRegistResult(boolean handleResult) {
                        if (handleResult) {
                            PushNotificationHelper.markNoticeSuccess(APIConstants.PREF_PAYABLE_DATE_SUCCESS);
                        } else {
                            SettingHelper.paydate_notice = false;
                        }
                    }
                }, deviceToken, PushNotificationHelper.getUserId(), "104");
            }
        }
    }

    public static void markNoticeSuccess(String key) {
        // Stores the user id itself under the key userId + key; for user id U and key K the
        // preference UK holds U. Since the key embeds the id, clearSuccessFlag must run with the
        // same userId in effect.
        AppGlobals.getGeneralPreferences().edit().putString(PushNotificationHelper.getUserId() + key, PushNotificationHelper.getUserId()).apply();
    }

    /**
     * 保存免費用戶user id
     *
     * @param freeUserId
     */
    static void setFreeUserId(String freeUserId) {
        storeFreeUserId(freeUserId);
    }

    public static void clearSuccessFlags() {
        // Clears the three flags for the current userId only; flags stored under an earlier id
        // stay in preferences.
        clearSuccessFlag(APIConstants.PREF_FOREX_SUCCESS);
        clearSuccessFlag(APIConstants.PREF_EX_DATE_SUCCESS);
        clearSuccessFlag(APIConstants.PREF_PAYABLE_DATE_SUCCESS);
    }

    public static void clearSuccessFlag(String key) {
        // Removing a missing key is a no-op, so calling this when no flag exists does nothing.
        AppGlobals.getGeneralPreferences().edit().remove(PushNotificationHelper.getUserId() + key).apply();
    }

    /**
     * Makes a square bitmap out of the original bitmap.
     */
    private static Bitmap makeSquareBitmap(Bitmap bitmap) {
        // Squares the image by scaling its width to the longer side. Example: 200x100 gives
        // biggest 200, scale 1, yTranslation 50, so it is centred vertically on a 200x200
        // transparent canvas. For 100x200, scale is 2 and yTranslation (200-400)/2 = -100, so
        // source rows 50 to 150 fill the canvas and the rest is cropped.
        int biggest = Math.max(bitmap.getHeight(), bitmap.getWidth());
        Bitmap canvasBitmap = Bitmap.createBitmap(biggest, biggest,
                Bitmap.Config.ARGB_8888);
        float originalWidth = bitmap.getWidth();
        float originalHeight = bitmap.getHeight();
        Canvas canvas = new Canvas(canvasBitmap);
        float scale = (float) biggest / originalWidth;
        float yTranslation = ((float) biggest - originalHeight * scale) / 2.0f;
        Matrix transformation = new Matrix();
        transformation.postTranslate(0, yTranslation);
        // preScale after postTranslate gives a matrix that scales each point first and then shifts
        // it by yTranslation, which is the order the arithmetic above assumes.
        transformation.preScale(scale, scale);
        Paint paint = new Paint();
        // Filtering smooths the image when it is scaled up or down.
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, transformation, paint);
        return canvasBitmap;
    }

    /**
     * show badge on the anchor view
     */
    public static void showBadge(int number, Context mContext, View anchor) {
        // A count of zero or less or a null anchor does nothing and leaves badgeView pointing at
        // the previous badge.
        if (number > 0 && anchor != null) {
            BadgeView badge = new BadgeView(mContext, anchor);
            badge.setText("" + number);
            badge.setBadgePosition(2);
            // Margin is 8 dp in pixels times the scale factor; with density 2 and scale factor 1
            // that is 16 px.
            int margin = (int) (AppGlobals.density * 8.0F * AppGlobals.getScaleFactor());
            // 22 dp is converted to pixels and then back to sp before scaling, so the badge text
            // follows the same scale factor as the margin.
            float textSize = AppGlobals.pxToSp(mContext, AppGlobals.dipToPixels(mContext, 22.0F)) * AppGlobals.getScaleFactor();
            badge.setTextSize(textSize);
            badge.setBadgeMargin(margin);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundDrawable(AppGlobals.getDrawableSafe(DrawableRes.notification));
            badge.show();
            badgeView = badge;
        }
    }

    /**
     * Blocks the calling thread until the download finishes; returns null for an empty url, any
     * exception, or data BitmapFactory cannot decode. showNotification calls it directly, so a
     * slow image delays posting the notification.
     */
    private static Bitmap downloadBitmap(String url) {
        if (!TextUtils.isEmpty(url)) {
            HttpURLConnection conn = null;
            try {
                // Create a URL object holding our url
                URL myFileUrl = new URL(url);
                // Create a connection to that URL
                conn = (HttpURLConnection) myFileUrl
                        .openConnection();

                // Connect to our url
                conn.setDoInput(true);
                conn.connect();
                // Create an InputStream from our connection
                InputStream is = conn.getInputStream();

                // Decode the data we get from the server to a new bitmap
                try {
                    // decodeStream returns null rather than throwing when the bytes are not an
                    // image; the inner finally closes the stream and the outer finally disconnects
                    // in both cases.
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * Notification when bookmarked news are ready
     *
     * @param msg    news title shown in the notification message
     * @param dataItems -- refId of the news, used to open it when the notification is clicked
     * @param lang    language to display at ui
     */
    public static void showNewsNotification(String msg, String dataItems,
                                            String lang) {
        Bundle mBundle = new Bundle();
        mBundle.putString("app_name", AppGlobals.getResString(StringRes2.com_talrotia_app_name));
        mBundle.putInt("my_fcm_icon", DrawableRes.com_talrotia_my_fcm_icon);
        // Without a language from the caller, the app's setting decides. Example: checkLan(SC)
        // false and checkLan(ENG) true gives EN; neither true gives TC.
        if (TextUtils.isEmpty(lang)) {
            if (SettingHelper.checkLan(SettingHelper.SC)) {
                lang = "SC";
            } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
                lang = "EN";
            } else {
                lang = "TC";
            }
        }
        String title;
        // For EN both title and message are rewritten around the news title; for every other
        // language only the title changes and msg is passed through as received.
        if (lang.toUpperCase().equals("EN")) {
            title = "Your Bookmarked News ⏩";
            msg = "The content for " + msg + " is now ready. Click to view.";
        } else {
            if (lang.toUpperCase().equals("SC")) {
                title = "您收藏的新闻内容已经准备就绪 ⏩";
            } else {
                title = "您收藏的新聞內容已經準備就緒 ⏩";
            }
        }
        mBundle.putString("title", title);
        mBundle.putString("message", msg);
        mBundle.putString("refId", dataItems);
        mBundle.putString("lang", lang);
        // The collection_news typeId is what handlePushClick matches to copy refId, message and
        // lang into AppGlobals when the notification is tapped.
        mBundle.putString("typeId", "collection_news");
        // With no current activity, language and vibration settings may not be loaded yet, so they
        // are read from preferences before showNotification uses enable_vibration.
        if (AppGlobals.currentActivity == null) {
            SettingHelper.initLan(AppGlobals.appContext);
            SettingHelper.enable_vibration = SettingHelper.getSetupPref().getBoolean("vibration", true);
        }
        showNotification(AppGlobals.appContext, mBundle);
    }

    /**
     * Display push notification in the status bar.
     */
    public static void showNotification(Context ctx, Bundle mBundle) {
        SharedPreferences sp = SettingHelper.getSetupPref();
        // The id is a counter in the setup preferences that wraps to 1 after 1,000,000; a stored
        // 1000000 gives 1000001, which wraps to 1. It is also the PendingIntent request code, so
        // each notification keeps its own extras despite FLAG_UPDATE_CURRENT.
        int notificationId = sp.getInt("GEN_GCM_NUM", 0) + 1;
        if (notificationId > 1000000) {
            notificationId = 1;
        }
        sp.edit().putInt("GEN_GCM_NUM", notificationId).apply();

        String msg = mBundle.getString("message");
        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
        // a notification channel is required from Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name and its name comes from app_name;
            // createNotificationChannel with an existing id keeps the user's settings for that
            // channel.
            String msgAction = ctx.getPackageName();

            NotificationChannel channel = new NotificationChannel(msgAction,
                    mBundle.getString("app_name"), NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);

            mBuilder.setChannelId(ctx.getPackageName());
        }

        mBuilder.setContentTitle(mBundle.getString("title"));
        // The bundle can name its own small icon, as showNewsNotification does; otherwise the
        // default FCM notification drawable is used.
        if (mBundle.containsKey("my_fcm_icon")) {
            mBuilder.setSmallIcon(mBundle.getInt("my_fcm_icon"));
        } else {
            mBuilder.setSmallIcon(DrawableRes.com_talrotia_fcm_notification);
        }
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);
        if (SettingHelper.enable_vibration) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            // An empty vibration pattern turns vibration off for this notification.
            mBuilder.setVibrate(new long[0]);
        }
        mBuilder.setSound(RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Oreo, priority controls heads-up display; from Oreo the channel's
            // IMPORTANCE_HIGH does that instead.
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // From API 31, starting an activity from a service or receiver launched by a notification
        // tap is blocked, so taps open NotificationTrampolineActivity directly there and reach
        // GCMNotificationService on older versions.
        boolean useTrampoline = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S; // 31
        Intent intent;
        if (useTrampoline) {
            // 開啟 Activity 作為轉接站： NotificationTrampolineActivity
            intent = new Intent(ctx, NotificationTrampolineActivity.class);
        } else {
            intent = new Intent(ctx, GCMNotificationService.class);
        }

        intent.putExtras(mBundle);
        intent.setAction(useTrampoline
                ? NotificationTrampolineActivity.ACTION_CLICK
                : GCMNotificationService.ACTION_CLICK);

        if (!useTrampoline) {
            // Service path flags differ from the activity path; the activity intent uses CLEAR_TOP
            // so an existing trampoline instance is reused instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // FLAG_IMMUTABLE exists from API 23 and is required from API 31; below 23 only
        // FLAG_UPDATE_CURRENT is passed.
        int pendingFlags =Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                :PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent contentIntent;
        // From API 34 useTrampoline is always true (34 is above 31), so this branch builds the
        // same activity PendingIntent as the trampoline branch below; only versions below 31 use
        // getService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            contentIntent = PendingIntent.getActivity(ctx, notificationId, intent, pendingFlags);
        } else {
            if (useTrampoline) {
                contentIntent = PendingIntent.getActivity(ctx, notificationId, intent, pendingFlags);
            } else {
                contentIntent = PendingIntent.getService(ctx, notificationId, intent, pendingFlags);
            }
        }
        mBuilder.setContentIntent(contentIntent);

        // An image URL is optional; without one, or when the download fails, the big-text style
        // shows the full message.
        String imgUrl = mBundle.getString("image");

        Bitmap bm = imgUrl != null ? downloadBitmap(imgUrl) : null;

        // The large icon uses the squared copy while the big picture uses the original bitmap, and
        // bigLargeIcon(null) hides the large icon while the notification is expanded.
        mBuilder.setLargeIcon(bm != null ? makeSquareBitmap(bm) : null);
        if (bm != null) {
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bm)
                    .bigLargeIcon((Bitmap) null));
        } else {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(msg));
        }

        // With a non-empty tag the id is 0, so a later notification with the same tag replaces
        // this one; without a tag the counter id keeps every notification separate.
        String tag = mBundle.getString("tag");

        mNotificationManager.notify(
                TextUtils.isEmpty(tag) ? null : tag,
                TextUtils.isEmpty(tag) ? notificationId : 0,
                mBuilder.build()
        );
    }

    /**
     * Resolve whether client should deeplink or web link<br/>
     * <b>The use_deeplink flag has priority over the deeplink<b>
     *
     * @return 0 for deeplink, otherwise the type from {@link #getPushType}
     */
    public static int resolveDeepLinkType(String useDeeplink, String deeplink, String weblink, String target, String typeId) {
        // Example: Y returns 0; N or null goes to getPushType; the -- default from handlePushClick
        // checks deeplink instead, returning 0 for a non-empty deeplink and getPushType otherwise.
        if (!"--".equals(useDeeplink)) {
            //first priority
            return "Y".equals(useDeeplink)
                    ? 0
                    : getPushType(weblink, target, typeId);
        } else {
            return deeplink != null && deeplink.length() > 0
                    ? 0
                    : getPushType(weblink, target, typeId);
        }
    }

    /**
     * Resolving the news id from the weblink of a push notification
     *
     * @param weblink weblink from push data
     * @return the newsid query parameter, or null
     */
    public static String getNewsId(String weblink) {
        Uri uri;
        String newsid = null;
        try {
            // A null weblink makes Uri.parse throw, and a non-hierarchical URI makes
            // getQueryParameter throw; both are caught and give null, as does a link without
            // newsid.
            uri = Uri.parse(weblink);
            //define common query parameter -----> newsid
            newsid = uri.getQueryParameter("newsid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsid;
    }

    /**
     * Resolving the request type
     *
     * @param weblink  link format ex: topic_news_detail.php#section_chief_selected_news
     * @return 1 for topic news detail, 3 for a promotion opened in webview, 2 for other promotions, -1 otherwise
     */
    public static int getPushType(String weblink, String target, String typeId) {
        // A null or empty weblink returns -1 even for promotion pushes.
        if (weblink != null && weblink.length() > 0) {
            // The topic_news_detail.php match is checked before typeId, so a promotion whose link
            // contains it returns 1; otherwise a promotion returns 3 for target webview and 2 for
            // anything else.
            if (weblink.contains("topic_news_detail.php")) {
                return 1;
            } else if ("promotion".equals(typeId)) {
                return "webview".equals(target) ? 3 : 2;
            }
        }

        return -1;
    }


    /**
     * Handle a clicked push notification.
     *
     * @param bundle  data from notification center
     * @param gaTagPrefix   analytic from where if push clicked
     */
    public static void handlePushClick(Bundle bundle, String... gaTagPrefix) {
        if (bundle == null) return;
        // pendingJumpCode is set before any branch, so unknown types still record their typeId and
        // a missing one stores null; the event logged is prefix + typeId, e.g. ClickPush_205.
        AppGlobals.pendingJumpCode = bundle.getString("typeId");
        String prefix;
        // Only the first vararg is used; NotificationDialog passes Inapp_ClickPush_ to tell in-app
        // taps apart from status-bar taps.
        if (gaTagPrefix != null && gaTagPrefix.length > 0) {
            prefix = gaTagPrefix[0];
        } else {
            prefix = "ClickPush_";
        }
        AppGlobals.logEvent("Push",prefix + AppGlobals.pendingJumpCode);
        if ("205".equals(AppGlobals.pendingJumpCode)
                || "105".equals(AppGlobals.pendingJumpCode)
                || "collection_news".equals(AppGlobals.pendingJumpCode)) {

            AppGlobals.setPushRefId(bundle.getString("refId"));
            String content = bundle.getString("message");
            String headline;
            if ("205".equals(AppGlobals.pendingJumpCode)) {
                String title = bundle.getString("title");
                // For 205 with title A and message B the headline is A | B; an empty title gives
                // an empty headline rather than the message.
                headline = TextUtils.isEmpty(title) ? "" : title + " | " + content;
            } else {
                headline = content;
            }
            AppGlobals.setPushHeadline(headline);
            String lang = bundle.getString("lang");

            // Unlike showNewsNotification, this fallback never picks EN: anything but SC becomes
            // TC.
            if (StringUtil.isBlank(lang)) {
                if (SettingHelper.checkLan(SettingHelper.SC)) {
                    lang = "SC";
                } else {
                    lang = "TC";
                }
            }
            AppGlobals.setPushLang(lang);
        } else if ("101".equals(AppGlobals.pendingJumpCode)) {
            AppGlobals.setPushCode(bundle.getString("code"));
        } else if ("deposit".equals(AppGlobals.pendingJumpCode)
                || "promotion".equals(AppGlobals.pendingJumpCode)
                || "forex".equals(AppGlobals.pendingJumpCode)
                || "topicnews".equals(AppGlobals.pendingJumpCode)
                || "news".equals(AppGlobals.pendingJumpCode)) {
            // The headline extra is preferred when present; otherwise the message is used.
            AppGlobals.setPushHeadline(bundle.getString(bundle.containsKey("headline")
                    ? "headline" : "message"));
            AppGlobals.setPushWeblink(bundle.getString("weblink"));
            // The -- default marks use_deeplink as absent, which makes resolveDeepLinkType decide
            // by whether deeplink is non-empty.
            AppGlobals.setPushUseDeeplink(bundle.getString("use_deeplink", "--"));
            AppGlobals.setPushDeeplink(bundle.getString("deeplink"));
            AppGlobals.setPushTarget(bundle.getString("target"));
        }
    }

    /**
     * Handle and display foreground push notification to user.
     *
     * @param ctx  current activity context
     * @param mBundle data from notification center
     */
    public static void showForegroundPush(Context ctx, Bundle mBundle) {
        if (mBundle == null) return;
        // Same settings bootstrap as showNewsNotification, since showNotification reads
        // enable_vibration.
        if (AppGlobals.currentActivity == null) {
            SettingHelper.initLan(ctx);
            SettingHelper.enable_vibration = SettingHelper.getSetupPref().getBoolean("vibration", true);
        }
        // The status-bar notification is posted in every case; the screen refresh and dialog below
        // apply only when notices are enabled, one of the listed activities is current and the app
        // is in the foreground.
        showNotification(ctx, mBundle);
        if (SettingHelper.enable_notice
                && AppGlobals.currentActivity != null
                && (AppGlobals.currentActivity instanceof ChartActivity || AppGlobals.currentActivity == AppGlobals.mainActivity ||
                (AppGlobals.currentActivity instanceof QuoteRevampActivity) || (AppGlobals.currentActivity instanceof RevampBaseMainActivity))
                && PushNotificationHelper.isAppInForeground()) {
            // Price alert pushes, type 101, refresh whichever alert screen is open so the new
            // alert appears without manual reload.
            if ("101".equals(mBundle.getString("typeId"))
                    && AppGlobals.currentFragment != null) {
                String code = mBundle.getString("code");
                // An empty code returns from the whole method, which also skips the dialog below.
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                // Codes starting with FX_ are treated as forex alerts; the other branches refresh
                // or update a screen only when its kind matches this flag.
                boolean isForex = code.startsWith("FX_");
                if (AppGlobals.currentFragment instanceof PriceAlertFragment) {
                    refreshPriceAlertFragment(isForex, AppGlobals.currentFragment.childFM);
                } else if (AppGlobals.currentFragment instanceof NotificationCenterFragment) {
                    // Only an AlertedListFragment child is refreshed inside the notification
                    // center; any other child, or none, returns early and skips the dialog.
                    RefreshContentFragment fragment = AppGlobals.currentFragment.childFM;
                    if (fragment == null
                            || !(fragment instanceof AlertedListFragment)) {
                        return;
                    }
                    ((AlertedListFragment) fragment).refreshOnVisibility(isForex);
                } else if (AppGlobals.currentFragment instanceof ForexMainFragment && isForex) {
                    refreshPriceAlertFragment(isForex, AppGlobals.currentFragment.childFM);
                } else if (AppGlobals.currentFragment instanceof QuoteMainFragment2 && !isForex) {
                    refreshPriceAlertFragment(isForex, AppGlobals.currentFragment.childFM);
                } else if (AppGlobals.currentFragment instanceof QuoteMainFragment && !isForex) {
                    // Besides refreshing alerts, the alerted code is passed to
                    // QuoteMainFragment.onCodeSelected2.
                    refreshPriceAlertFragment(isForex, AppGlobals.currentFragment.childFM);
                    ((QuoteMainFragment) AppGlobals.currentFragment).onCodeSelected2(code);
                } else if (AppGlobals.currentFragment instanceof QuoteMainFragment3 && !isForex) {
                    ((QuoteMainFragment3) AppGlobals.currentFragment).addPendingCode(code);
                }
            }
            // The dialog is shown only when isFlagO() holds; it is posted to the main looper
            // because it must be created on the UI thread, and the activity is checked again when
            // the post runs since it may have finished meanwhile.
            if(AppGlobals.isFlagO()) {
                final Bundle tempBundle = mBundle;
                new Handler(AppGlobals.appContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (AppGlobals.currentActivity != null && !AppGlobals.currentActivity.isFinishing() && !AppGlobals.currentActivity.isDestroyed()) {
                                Dialog dialog = new NotificationDialog(AppGlobals.currentActivity, tempBundle);
                                dialog.show();
                                // Shown dialogs are added to AppGlobals.dialogList so other code
                                // can reach them after this method returns.
                                AppGlobals.dialogList.add(dialog);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }


    /**
     * In-app popup for a push received in the foreground; the context must be an Activity because
     * the constructor casts it. Show dismisses the dialog, copies the payload through
     * handlePushClick and calls AppGlobals.openPushTarget, while Close only dismisses.
     */
    public static class NotificationDialog extends Dialog implements View.OnClickListener {
        private Activity activity;
        private Bundle data;

        public NotificationDialog(Context context, Bundle mBundle) {
            super(context);
            activity = (Activity) context;
            data = mBundle;
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(
                    LayoutRes.com_talrotia_notification_dialog, null);
            setContentView(view);
            // Size is 300 by 220 dp times the scale factor; with density 3 and scale 1 the window
            // is 900x660 px, and y of -40 dp lifts it 120 px above centre.
            int dialogWidth = (int) (AppGlobals.getScaleFactor() * 300.0F * AppGlobals.density);
            int dialogHeight = (int) (AppGlobals.getScaleFactor() * 220.0F * AppGlobals.density);
            Window dialogWindow = getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = dialogWidth;
            params.height = dialogHeight;
            params.y = (int) (AppGlobals.getScaleFactor() * -40.0F * AppGlobals.density);
            dialogWindow.setAttributes(params);
            // Touches outside do not close the dialog, so it stays until Show or Close is pressed.
            setCanceledOnTouchOutside(false);
            TransTextView show = (TransTextView) view.findViewById(ViewIds.show);
            TransTextView close = (TransTextView) view.findViewById(ViewIds.close);
            show.setOnClickListener(this);
            close.setOnClickListener(this);
            TextView title = (TextView) view.findViewById(ViewIds.title);
            AppGlobals.setScaledTextSize(title, 16.0F);
            String titleStr = mBundle.getString("title", null);
            // The title is set and made visible only when the bundle has a non-empty title;
            // otherwise the layout's own visibility is kept.
            if (!TextUtils.isEmpty(titleStr)) {
                title.setText(titleStr);
                title.setVisibility(View.VISIBLE);
            }
            TextView msg = (TextView) view.findViewById(ViewIds.message);
            AppGlobals.setScaledTextSize(msg, 16.0F);
            msg.setText(mBundle.getString("message"));
            // For type 101 pushes with appsFlyerEnabled, Show is hidden when LoginState reports
            // status three with an empty deviceToken, or status one or zero; INVISIBLE keeps its
            // space in the layout.
            if ("101".equals(mBundle.getString("typeId"))
                    && AppGlobals.appsFlyerEnabled
                    && ((LoginState.isStatusThree() && TextUtils
                    .isEmpty(deviceToken))
                    || LoginState.isStatusOne() || LoginState
                    .isStatusZero())) {
                show.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.show) {
                // With null data, pressing Show does nothing and the dialog stays open.
                if (data != null) {
                    dismiss();
                    // Dismiss first, then fill the AppGlobals push fields, then open the target,
                    // because openPushTarget reads what handlePushClick stored.
                    handlePushClick(data, "Inapp_ClickPush_");
                    AppGlobals.openPushTarget();
                }
            } else if (v.getId() == ViewIds.close) {
                dismiss();
            }

        }

    }

    // refresh the current tab of the price alert fragment that matches the alert type
    public static void refreshPriceAlertFragment(boolean isForex, Fragment alertFragment) {
        // Only a PriceAlertFragment2 whose concrete type matches the alert is refreshed:
        // ForexAlertFragment for forex codes, AlertSettingFragment otherwise; it reloads its
        // currentTab, and any other fragment is left alone.
        if (alertFragment != null && alertFragment instanceof PriceAlertFragment2) {
            PriceAlertFragment2 priceAlertFragment = ((PriceAlertFragment2) alertFragment);
            if (isForex) {
                if (alertFragment instanceof ForexAlertFragment) {
                    priceAlertFragment.refreshTabData(priceAlertFragment.currentTab);
                }
            } else {
                if (alertFragment instanceof AlertSettingFragment) {
                    priceAlertFragment.refreshTabData(priceAlertFragment.currentTab);
                }
            }

        }
    }


    /**
     * Check whether a process with the given name is running.
     *
     * @param manager   activity manager
     * @param packageName    process name
     */
    public static boolean isAppRunning(ActivityManager manager, String packageName) {
        // processName is compared exactly, so a secondary process named with a suffix after the
        // package does not count; a null list from the system gives false.
        boolean isApplicationRunning = false;
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)) {
                    isApplicationRunning = true;
                    break;
                }

            }
        }
        LogUtil.i("isApplicationRunning", "App " + (isApplicationRunning ? "is" : "is not") + " running.");
        return isApplicationRunning;
    }

    public static boolean isAppInForeground() {
        // Without an app status object the app counts as not in the foreground, which skips the
        // in-app handling in showForegroundPush.
        if (AppGlobals.getAppStatus() != null) {
            return AppGlobals.getAppStatus().isAppOnForeground();
        } else {
            return false;
        }
    }

    /**
     * Track push notification type
     * @param mBundle : push notification message bundle
     */
    public static void trackPushType (Bundle mBundle) {
        // Logs PushType_ followed by the typeId; a null bundle or an empty typeId logs nothing.
        if (mBundle == null) return;
        try {
            String typeId = mBundle.getString("typeId");
            if (!TextUtils.isEmpty(typeId)) {
                AppGlobals.logEvent("Push", "PushType_" + typeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
