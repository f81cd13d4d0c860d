/*
 * Keeps trying to restore a connection from a started service, in phases driven by timers and one
 * worker thread. Each start command first disconnects on its own thread, then polls a login
 * request every 5 seconds until a valid reply; that reply starts polling an address request every
 * 5 seconds, and the first usable address reply starts a worker that checks the connection every 5
 * seconds. The flags loginRequesting and ipRequesting keep one request of each kind in flight,
 * while timerScheduled and reconnecting let only the first successful reply move to the next
 * phase. When the worker leaves its loop it posts message 1 to a main-thread handler, which stops
 * the service and launches TransparentActivity. Once AppGlobals.marketConfigLoaded is true or the
 * service is destroyed the phases stop, and the exit paths clear AppGlobals.isDemoMode when
 * tcpType is 1 and AppGlobals.dashboardEnabled otherwise.
 */
package com.talrotia.library.android.mq;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccessCodes;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.ChartFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.external.utils.LogUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import app.res.StringRes2;

public class ReconnectServiceACA extends Service {
    /**
     * Drives the login phase by calling requestLogin every 5 seconds until a valid login reply
     * cancels it.
     */
    private Timer loginTimer;
    /**
     * Drives the address phase by calling requestIpAddress every 5 seconds until
     * startReconnectThread cancels it.
     */
    private Timer ipTimer;
    /**
     * Becomes true when a login reply has created the ip timer, so later login replies do not
     * create a second one; each start command resets it.
     */
    private boolean timerScheduled = false;
    /**
     * Becomes true once a worker has been started for the current address phase and is cleared
     * again by each successful login reply.
     */
    private boolean reconnecting = false;
    /**
     * Read from the "tcpType" intent extra, default 0; the value 1 selects the fixed address
     * request and the isDemoMode flag, any other value the dashboardEnabled flag.
     */
    private int tcpType = 0;

    /**
     * Bound to the main looper so the activity launch and resetConnection run on the main thread,
     * whichever thread posts to it.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A message arriving after onDestroy is dropped, so no activity is launched
                    // for a service that is already gone.
                    if (destroyed) {
                        return;
                    }
                    stopSelf();
                    Intent intent = new Intent(ReconnectServiceACA.this, TransparentActivity.class);
                    // The activity is started from AppGlobals.currentActivity rather than from the
                    // service context.
                    AppGlobals.currentActivity.startActivity(intent);
                    if (tcpType == 1) {
                        AppGlobals.isDemoMode = false;
                    } else {
                        AppGlobals.dashboardEnabled = false;
                    }
                    break;
            }
        }
    };

    /**
     * The worker joins disconnectThread before polling, so the disconnect must have started before
     * any worker is created.
     */
    Thread workerThread, disconnectThread;

    private boolean ipRequesting = false;
    /**
     * Clears ipRequesting so the next ip timer tick sends the address request again.
     */
    private Response.ErrorListener ipErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            ipRequesting = false;
        }
    };
    /**
     * Clears loginRequesting so the next login timer tick sends the login request again.
     */
    private Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            loginRequesting = false;

        }
    };
    private boolean loginRequesting = false;

    /**
     * Set only in onDestroy and never cleared; the handler, both request methods,
     * startReconnectThread and the worker loop all check it.
     */
    private boolean destroyed = false;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("devtag", "TestService onBind");
        // Returning null means the service cannot be bound and works only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("devtag", "TestService onCreate");
    }

    @Override
    public ComponentName startService(Intent service) {
        LogUtil.i("devtag", "TestService startService");
        return super.startService(service);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before stopReconnect so callbacks and worker iterations that run afterwards see the
        // service as destroyed.
        destroyed = true;
        stopReconnect();
        LogUtil.i("devtag", "TestService onDestroy");
        if (tcpType == 1) {
            AppGlobals.isDemoMode = false;
        } else {
            AppGlobals.dashboardEnabled = false;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogUtil.i("devtag", "TestService onStartCommand");

        try {
            // Any failure reading the extra is ignored and tcpType keeps its previous value, 0 on
            // a fresh instance.
            if (intent != null && intent.hasExtra("tcpType")) {
                BaseBundle bundle = intent.getExtras();
                if (bundle != null) {
                    tcpType = bundle.getInt("tcpType", 0);
                }
            }
        } catch (Exception e) {

        }

        // The disconnect runs on a separate thread, so a slow one does not hold up this (main)
        // thread. resetConnection runs on the main thread once it finishes, so it never runs
        // against a live connection, and the worker waits for the disconnect too.
        disconnectThread = new Thread() {
            @Override
            public void run() {
                RequestUtils.disconnect(tcpType);
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RequestUtils.resetConnection(tcpType);
                    }
                });
            }
        };
        disconnectThread.start();

        // A repeated start command cancels the old timers and worker so only one login loop, one
        // ip loop and one worker run at a time.
        cancelTimer(loginTimer);
        cancelTimer(ipTimer);
        if (workerThread != null) {
            workerThread.interrupt();
        }

        // stopSelf only requests the stop; the login timer created below still fires once
        // immediately, and requestLogin sees the same flag and cancels everything again.
        if(AppGlobals.marketConfigLoaded){
            stopReconnect();
            stopSelf();

        }
        // The flags are cleared so the new loop starts even if a request from an earlier start
        // command is still waiting for its reply.
        loginRequesting = false;
        ipRequesting = false;
        timerScheduled = false;
        loginTimer = new Timer();
        // The first tick runs at once and then every 5000 ms on the Timer's own thread, so
        // requestLogin never runs on the main thread from here.
        loginTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!loginRequesting) {
                    requestLogin();
                }
            }
        }, 0, 5 * 1000);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the login request with an acaToken parameter when one is stored and the login token
     * otherwise; with an empty acaToken the query is
     * "compCode=<code>&prodName=MQ&version=3&token=<loginToken>".
     */
    private void requestLogin() {
        if(AppGlobals.marketConfigLoaded){
            stopReconnect();
            stopSelf();
            return;
        }
        if (destroyed)
            return;
        // Set before sending so later ticks skip while the request is out; the success path leaves
        // it set, so login is not resent during the address phase.
        loginRequesting = true;

        String url = AppGlobals.getResString(StringRes2.com_talrotia_login_aca_login);
        String token =
                !TextUtils.isEmpty(ChartFlags.acaToken) ? "&acaToken=" + ChartFlags.acaToken : "&token=" + ChartFlags.loginToken;

        String query = "compCode=" + ChartFlags.compCode + "&prodName=MQ&version=3" + token;
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A field that is missing or not a string throws here, and the catch below
                    // clears loginRequesting so the next tick retries.
                    String valid = (String)json.get("valid");
                    if ("Y".equals(valid)) {
                        String token = (String)json.get("token");
                        String uid = (String)json.get("uid");
                        String acaToken = (String)json.get("acaToken");
                        Long timestamp = json.getLong("timestamp");
                        ChartFlags.setAcaToken(acaToken);
                        // A negative firstLoginTime means none is recorded yet, so the first
                        // server timestamp is stored and saved.
                        if (ChartFlags.firstLoginTime < 0) {
                            ChartFlags.firstLoginTime = timestamp;
                            ChartFlags.saveTimestamp();
                        }
                        // If the server timestamp fails isTimestampValid, the reply is treated
                        // like a failure and the login is retried on the next tick.
                        if (ChartFlags.isTimestampValid(timestamp)) {
                            JSONArray retrieveJSONArray = (JSONArray)json.get("modules");
                            int length = retrieveJSONArray.length();
                            List<String> list = new ArrayList<String>();
                            // Collects the "module" string of each array entry; the access flags
                            // are applied only when the required modules are present, but the user
                            // ids below are set either way.
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = retrieveJSONArray.getJSONObject(i);
                                list.add((String)obj.get("module"));
                            }
                            if (AccessCodes.hasRequiredModules(list)) {
                                LoginManager.applyAccessFlags(list);
                            }
                            AppGlobals.customUserId = uid;
                            AppGlobals.setUserId(token);
                            // A response that arrives after the ip phase has started or after
                            // destroy must not create another ip timer.
                            if(timerScheduled || destroyed)
                                return;
                            // The login loop ends and reconnecting is cleared, so the first usable
                            // address reply in this phase can start a worker.
                            cancelTimer(loginTimer);
                            timerScheduled = true;
                            reconnecting = false;
                            ipTimer = new Timer();
                            // Ticks at once and then every 5 seconds, skipping while an address
                            // request is still out.
                            ipTimer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    if (!ipRequesting) {
                                        requestIpAddress();
                                    }
                                }
                            }, 0, 5 * 1000);
                        } else {
                            loginRequesting = false;
                        }
                    }else{
                        loginRequesting = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginRequesting = false;
                }
            }
        }, loginErrorListener, url, query);
    }

    /**
     * Timers are created lazily, so either field can still be null when cancelled.
     */
    private void cancelTimer(Timer timer) {
        if (timer != null)
            timer.cancel();
    }

    /**
     * Fetches the connection address; with tcpType 1 a fixed URL is queried and the whole reply is
     * stored with setCompanyCode, otherwise the URL and query depend on AppGlobals.isFlagO.
     */
    private void requestIpAddress() {
        if(AppGlobals.marketConfigLoaded){
            stopReconnect();
            stopSelf();
            return;
        }
        if (destroyed)
            return;
        // Stays true after a usable reply, so the ip timer sends no more requests before it is
        // cancelled.
        ipRequesting = true;

        if (tcpType == 1) {
            String url = AppGlobals.getResString(StringRes2.com_talrotia_ssip_us_url);
            RequestCommand.send4StringCommon(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        LoginManager.setCompanyCode(response);
                        startReconnectThread();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ipRequesting = false;
                    }
                }
            }, ipErrorListener, url, "");
        } else {
            // In flag-O mode the query is "serverGroup=<loginServer>&format=ip"; otherwise the
            // shared auth query is sent.
            String query =
                    AppGlobals.isFlagO() ? "serverGroup=" + LoginManager.loginServer + "&format=ip" : AppGlobals.getAuthQuery();
            String url = AppGlobals.isFlagO() ? AppGlobals.getResString(StringRes2.com_talrotia_ssip) : AppGlobals.getResString(StringRes2.com_talrotia_ssip_url);
            RequestCommand.send4StringCommon(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Replies of 100 or more characters are treated as failures and retried on
                        // the next tick.
                        if (response.length() < 100) {
                            if (AppGlobals.isFlagO() && response.indexOf(":") < 0) {
                                LoginManager.setUserAlias(response);
                                // In flag-O mode a reply with no port is the alias and the token
                                // is fixed to "443"; "host:port" is split below.
                                LoginManager.setUserToken("443");
                            } else {
                                // A reply such as "abc:9000" gives alias "abc" and token "9000";
                                // outside flag-O mode a reply without ':' sets neither value, and
                                // the worker is still started.
                                if (response.indexOf(":") >= 0) {
                                    LoginManager.setUserAlias(response.substring(0, response.indexOf(":")));
                                    LoginManager.setUserToken(response.substring(response.indexOf(":") + 1));
                                }
                            }
                            startReconnectThread();
                        } else {
                            ipRequesting = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ipRequesting = false;
                    }
                }
            }, ipErrorListener, url, query);
        }
    }

    /**
     * Starts at most one worker per address phase, because the flag is checked and set before the
     * thread is created.
     */
    private void startReconnectThread() {
        if(reconnecting)
            return;
        cancelTimer(ipTimer);
        reconnecting = true;
        // The flag is set before this check, so after destroy later calls also return at the
        // reconnecting test.
        if (destroyed)
            return;
        // Polls every 5 seconds until the connection is back, then notifies the main thread
        workerThread = new Thread() {
            @Override
            public void run() {
                // The old connection is closed first, so the worker opens no connection that the
                // disconnect then closes.
                try {
                    // An interrupt while waiting for the disconnect ends the worker without
                    // posting message 1.
                    disconnectThread.join();
                } catch (InterruptedException e) {
                    return;
                }
                while (true) {
                    if (destroyed)
                        break;
                    // Any break from the loop, including config loaded, posts message 1, which
                    // stops the service and shows the transparent activity.
                    if (AppGlobals.marketConfigLoaded)
                        break;
                    // An interrupt from a new start command or from stopReconnect ends the worker
                    // without posting message 1.
                    if (isInterrupted())
                        return;
                    if (RequestUtils.isConnected(tcpType)) {
                        break;
                    }
                    try {
                        // An interrupt during the sleep throws, and the worker then returns
                        // without posting message 1.
                        Thread.sleep(5 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Reached after a break for destroy, loaded config or a live connection; in the
                // destroy case the handler ignores the message.
                messageHandler.sendEmptyMessage(1);
            }
        };
        workerThread.start();
    }

    /**
     * Stops both polling loops and the worker, then clears the flag chosen by tcpType; the
     * disconnect thread is not touched.
     */
    private void stopReconnect() {
        cancelTimer(loginTimer);
        cancelTimer(ipTimer);
        if(workerThread != null){
            workerThread.interrupt();
        }
        if (tcpType == 1) {
            AppGlobals.isDemoMode = false;
        } else {
            AppGlobals.dashboardEnabled = false;
        }
    }

}
