/*
 * Drives app start-up and periodic market-data refresh. initApp sets up globals and screen metrics
 * and loads local stores, then startInit sends a login request and two trading-time requests and
 * blocks in a polling loop until they finish. Progress is a bit set in initState passed to the
 * registered HandlerInterface: 1 base/region ready, 2 login and trading times done, 4 login
 * response received, 8 market ready. Trading-day numbers are compared with values kept in
 * preferences. When the day is unchanged, per-code strings cached in the "108Data" preferences are
 * reused and only stale codes are re-requested; otherwise the market's state is reset and fully
 * reloaded. Timers re-fetch IPO lists hourly and, without auto-login, re-check trading days every
 * refreshInterval and pass the result to onStateChanged on the main thread.
 */
package com.talrotia.library.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.quote.cache.CacheHolder;

import chart.indicator.ChartTimeUtil;

import com.talrotia.library.android.interfaces.HandlerInterface;
import com.talrotia.library.android.mq.KeyboardUtil;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.PolicyPop;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.external.utils.Target33Util;
import com.talrotia.library.mq.calendar.IpoUtils;
import com.talrotia.library.marketquote.forex.ForexHelper;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.connection.ConnectionListener;

import app.text.MarketDataLoader;
import datastore.TimestampUtil;

import app.format.FormatterConfig;

import app.futures.watchlist.FutureUtil;

import app.news.IpoParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import app.marketdata.MarketDataCache;

import app.news2.NewsHelper;

import org.json.JSONObject;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.survey.SurveyPopupManager;

public abstract class InitUtil {
    /**
     * Receives every initState update through sendHandlerMessage; while null, updates are dropped.
     */
    private static HandlerInterface handler;
    /**
     * Opened lazily from appContext by saveCachedString or getCachedString, so appContext must be
     * set first.
     */
    private static SharedPreferences dataPrefs;
    /**
     * -1 while the login request is pending, 1 after any response, 0 after a network error;
     * volatile because callbacks write it while waitForInit reads it in a loop on another thread.
     */
    private static volatile int loginState;
    /**
     * -1 pending, 0 after onTimeUpdate, 1 after onCodesUpdate of the HK time request; volatile for
     * the same polling reason as loginState.
     */
    private static volatile int hkTimeState;
    private static volatile int usTimeState;
    /**
     * Created and started together with cacheStore in ensureDataManager; null until then, and
     * getDataLoader does not create it.
     */
    private static ConnectionListener dataLoader;
    private static boolean initDone;
    /**
     * One hour in milliseconds (60 * 60 * 1000 = 3,600,000); used both as the first delay and as
     * the period of the refresh timer.
     */
    public static long refreshInterval = 60 * 60 * 1000L;
    private static Timer refreshTimer;
    /**
     * Bit set: 1 base ready, 2 login and trading times done, 4 login response received, 8 market
     * ready.
     */
    private static int initState;
    private static MarketDataLoader cacheStore;
    private static Timer ipoTimer;

    private static void requestCryptoCurrency() {
        // The response is always parsed, even when empty, so cachedList is replaced on every
        // reply.
        RequestCommand.send4StringData(response -> handleCryptoCurrency(response), null, AppGlobals.getResString(StringRes2.com_talrotia_forex_crypto_currency_json), null);
    }

    private static void handleCryptoCurrency(String s) {
        // The raw JSON is kept under "crypo_json" only when non-empty, so an empty reply does not
        // overwrite the last stored copy.
        ForexHelper.cachedList = ForexHelper.parseCryptoCurrencyList(s);
        if (!TextUtils.isEmpty(s)) {
            AppGlobals.saveJsonData("crypo_json", s);
        }
    }

    public static void loadPreIpoCodes() {
        // The listener is used raw, so the Object overload casts the response and delegates to the
        // typed method.
        RequestCommand.requestPlainData(new Response.Listener() {
            public void onResponse(final List response) {
                final List list = IpoUtils.extractContentItems(response);
                // syncNames is replaced as a whole and only when extraction yields a list; a null
                // result keeps the previous names.
                if (list != null) {
                    MarketDataCache.syncNames.clear();
                    MarketDataCache.syncNames.addAll(list);
                }
            }

            @Override
            public void onResponse(Object o) {
                onResponse((List) o);
            }
        }, null, AppGlobals.getResString(StringRes2.com_talrotia_preipo_codelist), "");
    }

    static void requestLogin() {
        // Reset to pending before sending, so waitForInit cannot see the result of an earlier
        // login.
        loginState = -1;
        String url3 = (AppGlobals.getResString(StringRes2.com_talrotia_login_bmp) + "?uid=BMP_USER_PLACEHOLDER&pwd=BMP_PASSWORD_PLACEHOLDER");
        RequestCommand.send4StringData(new Response.Listener() {
            public void onResponse(final String response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    final String token = (String) jsonObject.get("valid");
                    // The token is stored only when "valid" is "Y"; a malformed reply is printed
                    // and skipped, yet still counts as a response below.
                    if ("Y".equals(token)) {
                        AppGlobals.bmpTokenKey = ((String) jsonObject.get("token"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Bit 4 is set and reported before loginState becomes 1, so the handler hears of
                // it before waitForInit can leave its loop.
                setInitState(getInitState() | 4);
                sendHandlerMessage(getInitState());
                setLoginState(1);
            }

            @Override
            public void onResponse(Object o) {
                onResponse((String) o);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // A failed request sets no bit; waitForInit treats 0 as a finished but failed
                // login.
                setLoginState(0);
            }
        }, url3, null);
    }

    public static void scheduleIpoRefresh() {
        // Each call creates a new Timer; both requests repeat every 3,600,000 ms, with the
        // language setting appended to each URL.
        ipoTimer = new Timer();
        // refresh right away when the IPO lists are not loaded yet, otherwise wait an hour
        final int initialDelay = (MarketDataCache.ipoList.isEmpty() || MarketDataCache.syncMap.isEmpty()) ? 0 : 3600000;
        ipoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                RequestCommand.send4StringData(new Response.Listener() {
                    public void onResponse(final String response) {
                        // The upcoming-IPO response replaces the list that the initial-delay check
                        // reads.
                        MarketDataCache.setList(IpoParser.parseIpoResult(response));
                    }

                    @Override
                    public void onResponse(Object o) {
                        onResponse((String) o);
                    }
                }, new AppGlobals.RefreshErrorListener(), AppGlobals.getResString(StringRes2.com_talrotia_upcomingipo) + "&lang=" + SettingHelper.getLang(), "");
                RequestCommand.send4StringData(new Response.Listener() {
                    public void onResponse(final String response) {
                        // The listed-IPO response replaces syncMap, the second collection checked
                        // for the initial delay.
                        MarketDataCache.setSyncMap(QuoteHelper.parseIpoMap(response));
                    }

                    @Override
                    public void onResponse(Object o) {
                        onResponse((String) o);
                    }
                }, new AppGlobals.RefreshErrorListener(), AppGlobals.getResString(StringRes2.com_talrotia_listipo_rt) + "&lang=" + SettingHelper.getLang(), "");
            }
        }, initialDelay, 3600000L);
    }

    /**
     * Sets AppGlobals.webHost from the "type=server" response; on any network error a fixed
     * fallback host is used instead.
     */
    public static void fetchServerHost() {
        RequestCommand.send4StringData(new Response.Listener() {
            public void onResponse(final String response) {
                AppGlobals.webHost = response;
            }

            @Override
            public void onResponse(Object o) {
                onResponse((String) o);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                AppGlobals.webHost = "www.quotes.example";
            }
        }, AppGlobals.getResString(StringRes2.com_talrotia_is_test), "type=server");
    }

    /**
     * Debug logging is on only when the "type=adunit" reply equals "test" ignoring case; any other
     * reply or an error turns it off.
     */
    public static void checkTestMode() {
        RequestCommand.send4StringData(new Response.Listener() {
            public void onResponse(final String response) {
                if (response.equalsIgnoreCase("test")) {
                    AppGlobals.isDebugLogging = true;
                } else {
                    AppGlobals.isDebugLogging = false;
                }
            }

            @Override
            public void onResponse(Object o) {
                onResponse((String) o);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                AppGlobals.isDebugLogging = false;
            }
        }, AppGlobals.getResString(StringRes2.com_talrotia_is_test), "type=adunit");
    }

    /**
     * Runs refreshLists with the trading-day flags from waitForTimeData.
     */
    private static void retryRefresh(final int n, final boolean hkDayUnchanged, final boolean usDayUnchanged) {
        refreshLists(hkDayUnchanged, usDayUnchanged);
    }

    /**
     * requestLogin must come first so loginState is -1 before waitForInit starts polling; the
     * preload calls run only after waitForInit returns, because that call blocks.
     */
    public static void startInit() {
        requestLogin();
        waitForInit();
        DataPreloader.preloadConfig();
        DataPreloader.preloadData();
    }

    /**
     * Recomputes density and scale factor on first run or when the screen edges differ from the
     * stored globals; otherwise reuses the values saved in "devicePref".
     */
    public static void initScreenMetrics(Activity activity) {
        if (activity == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("devicePref", Context.MODE_PRIVATE);
        boolean alreadyCalculated = prefs.getBoolean("hadCalculateDeviceParams", false);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int smallerEdge = Math.min(metrics.heightPixels, metrics.widthPixels);
        int longerEdge = Math.max(metrics.heightPixels, metrics.widthPixels);
        // True whenever the current edges differ from the stored globals, e.g. after a
        // rotation-independent size change, since min and max make orientation irrelevant.
        boolean isSpecialDevice = AppGlobals.baseSize != longerEdge || AppGlobals.screenValue != smallerEdge;
        if (isSpecialDevice) {
            AppGlobals.screenValue = smallerEdge;
            AppGlobals.baseSize = longerEdge;
        }
        if (!alreadyCalculated || isSpecialDevice) {
            AppGlobals.density = metrics.density;
            AppGlobals.scaleFactor = calcResizeFactor(activity, smallerEdge);
            // The computed-once flag is written only after the density and resize values commit,
            // so a failed write causes a recompute on the next launch.
            if (prefs.edit().putFloat("density", AppGlobals.density).putFloat("resize", AppGlobals.getScaleFactor()).commit()) {
                prefs.edit().putBoolean("hadCalculateDeviceParams", true).apply();
            }
        } else {
            // Reused values default to 1 when a key is missing.
            AppGlobals.density = prefs.getFloat("density", 1f);
            AppGlobals.scaleFactor = prefs.getFloat("resize", 1f);
        }
        LogUtil.d("InitUtil", "CommonUtils.screenWidth=" + AppGlobals.screenValue + ",CommonUtils.screenHeight=" + AppGlobals.baseSize + ",CommonUtils.density=" + AppGlobals.density + ",CommonUtils.resize=" + AppGlobals.getScaleFactor());
    }

    /**
     * Inflates a reference layout and divides a ninth of the shorter edge by its text size in
     * pixels. Example: edge 1080 gives 120; a text size of 40 px yields 3.0.
     */
    public static float calcResizeFactor(final Activity activity, final int smallerEdge) {
        final LayoutInflater from = LayoutInflater.from(activity);
        final View inflate = from.inflate(LayoutRes.com_talrotia_resize_layout, null);
        final TextView textView = (TextView) inflate.findViewById(ViewIds.resize_view);
        // a ninth of the smaller screen edge, relative to the reference text size
        final float ninthOfEdge = smallerEdge * 0.11111111F;
        final float textSize = textView.getTextSize();
        return ninthOfEdge / textSize;
    }

    public static void initApp(FragmentActivity activeActivity, Context appContext) {
        // appContext must be set before anything else, because getCachedString and the timers
        // build on it.
        AppGlobals.appContext = appContext;
        AppGlobals.appResources = AppGlobals.appContext.getResources();
        initScreenMetrics(activeActivity);
        AppGlobals.applyActivityTheme(activeActivity);
        AppGlobals.saveLaunchActivityName(activeActivity);

        // Blocks until login and trading-time polling in waitForInit ends, so the calls below run
        // after start-up data is known.
        initActivity(activeActivity);
        AppGlobals.initGoogleAnalytics();
        AppGlobals.setFirebaseUserProperty();
        PushNotificationHelper.migrateRegistId();
        PushNotificationHelper.registerDevice();
        // Dividend stocks are synced only when push registration has produced a user id.
        if (!TextUtils.isEmpty(PushNotificationHelper.getUserId())) {
            PriceAlertHelper.syncDividendStocks(WatchlistStore.getAllCodes());
        }
        scheduleIpoRefresh();

        loadPreIpoCodes();
        requestCryptoCurrency();
        QuoteHelper.ensureSignalLoaded();
    }

    /**
     * Polls every 100 ms on the calling thread. The success path runs only when all three states
     * are 1; the failure path runs only once all three have left -1, so one failure alone keeps
     * the loop waiting for the others.
     */
    private static void waitForInit() {
        hkTimeState = -1;
        usTimeState = -1;
        // The first callback marks the HK request, the second the US one; onTimeUpdate marks
        // failure (0) and onCodesUpdate success (1).
        requestTimeData(new RefreshContentFragment.TimeCallBack() {
            @Override
            public void onTimeUpdate() {
                setHkTimeState(0);
            }

            @Override
            public void onCodesUpdate(final String[] array) {
                setHkTimeState(1);
            }
        }, new RefreshContentFragment.TimeCallBack() {
            @Override
            public void onTimeUpdate() {
                setUsTimeState(0);
            }

            @Override
            public void onCodesUpdate(final String[] array) {
                setUsTimeState(1);
            }
        }, true);
        boolean b = false;
        // poll until login and both time requests succeed, or until one of them has failed
        while (true) {
            // loginState is read once per pass so the two checks below test the same value.
            final int currentLoginState = loginState;
            if (currentLoginState == 1 && hkTimeState == 1 && usTimeState == 1) {
                final boolean[] arr = waitForTimeData();
                int n = 0;
                // With auto-login (regular or in-app purchase) no refresh timer starts here and
                // the session is marked active; otherwise trading days are re-checked every
                // refreshInterval.
                if (LoginManager.isAutoLogin() || (IAPUtil.isIapSupported() && IAPUtil.isIapAutoLogin())) {
                    n = 1;
                } else {
                    scheduleRefresh(refreshInterval);
                }
                if (n == 1) {
                    b = true;
                }
                if (b) {
                    LoginManager.sessionActive = true;
                }
                setInitState(getInitState() | 2);
                sendHandlerMessage(getInitState());
                retryRefresh(n, arr[0], arr[1]);
                return;
            }
            if (currentLoginState != -1 && hkTimeState != -1 && usTimeState != -1) {
                break;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (AppGlobals.getRetryCallback() != null) {
            AppGlobals.getRetryCallback().retry();
        }
        // Masking with 9 keeps bits 1 and 8 and clears 2 and 4, so the handler sees that login and
        // trading-time loading did not complete.
        setInitState(getInitState() & 9);
        sendHandlerMessage(getInitState());
    }

    private static void requestTimeData(RefreshContentFragment.TimeCallBack callback, final RefreshContentFragment.TimeCallBack callback2, final boolean useCallback) {
        // Clears caches and the four date patterns first so that waitForTimeData waits for values
        // from these new requests and not stale ones.
        MarketDataCache.clearAll();
        ChartTimeUtil.datePatternDefault = null;
        ChartTimeUtil.datePatternA = null;
        ChartTimeUtil.datePatternB = null;
        ChartTimeUtil.datePatternUs = null;
        ChartTimeUtil.setCachedCode(null);
        // Both branches send the HK codes "17,65,75" and the US code "87"; only the RequestCommand
        // method differs.
        if (useCallback) {
            RequestCommand.requestTimeCallback(callback, AppGlobals.getResString(StringRes2.url_108), "17,65,75", "");
            RequestCommand.requestTimeCallback(callback2, AppGlobals.getResString(StringRes2.url_108_us), "87", "");
        } else {
            RequestCommand.requestTimeCallbackSimple(callback, AppGlobals.getResString(StringRes2.url_108), "17,65,75", "");
            RequestCommand.requestTimeCallbackSimple(callback2, AppGlobals.getResString(StringRes2.url_108_us), "87", "");
        }
    }

    /**
     * True only when a stored US trading day exists and equals the parsed one. Example: stored 5,
     * parsed 6 gives false and stores 6; a parsed -1 is never stored.
     */
    private static boolean checkUsTradingDay() {
        final int usTradingDay = StringUtil.parseIntSafe(ChartTimeUtil.datePatternUs);
        final int lastTradingDay = WatchlistStore.getPrefAll().getInt("lastTradingDayUS", -1);
        final boolean sameTradingDay = lastTradingDay != -1 && lastTradingDay == usTradingDay;
        if (!sameTradingDay && usTradingDay != -1) {
            final SharedPreferences.Editor edit = WatchlistStore.getPrefAll().edit();
            edit.putInt("lastTradingDayUS", usTradingDay);
            edit.apply();
        }
        return sameTradingDay;
    }

    /**
     * Uses the latest of the three HK trading days and compares it with "lastTradingDay" in the
     * same way as the US check, but also clears CacheHolder whenever the day changed or none was
     * stored.
     */
    private static boolean checkHkTradingDay() {
        int day = StringUtil.parseIntSafe(ChartTimeUtil.datePatternDefault);
        int day2 = StringUtil.parseIntSafe(ChartTimeUtil.datePatternA);
        int day3 = StringUtil.parseIntSafe(ChartTimeUtil.datePatternB);
        // latest of the three trading days
        if (day > day2) {
            if (day <= day3) {
                day = day3;
            }
        } else if (day2 > day3) {
            day = day2;
        } else {
            day = day3;
        }
        int lastTradingDay = WatchlistStore.getPrefAll().getInt("lastTradingDay", -1);
        boolean sameTradingDay = false;
        if (lastTradingDay != -1) {
            sameTradingDay = false;
            if (lastTradingDay == day) {
                sameTradingDay = true;
            }
        }
        if (!sameTradingDay && day != -1) {
            final SharedPreferences.Editor edit = WatchlistStore.getPrefAll().edit();
            edit.putInt("lastTradingDay", day);
            edit.apply();
        }
        if (!sameTradingDay) {
            CacheHolder.clear();
        }
        return sameTradingDay;
    }

    /**
     * getIdentifier returns 0 when the system dimension is missing; then, or when its size is 0 or
     * lookup throws, 24 dp converted to pixels is used.
     */
    public static int getStatusBarHeight(Context context) {
        int h;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int systemHeight = 0;
            if (resourceId > 0) {
                systemHeight = context.getResources().getDimensionPixelOffset(resourceId);
            }
            if (systemHeight > 0) {
                return systemHeight;
            }
            h = (int) AppGlobals.dipToPixels(context, 24);
        } catch (Resources.NotFoundException ignored) {
            h = (int) AppGlobals.dipToPixels(context, 24);
        }
        return h;
    }

    /**
     * Same lookup as the status bar, with a 48 dp fallback.
     */
    public static int getNavigationBarHeight(Context context) {
        int h;
        try {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int systemHeight = 0;
            if (resourceId > 0) {
                systemHeight = context.getResources().getDimensionPixelOffset(resourceId);
            }
            if (systemHeight > 0) {
                return systemHeight;
            }
            h = (int) AppGlobals.dipToPixels(context, 48);
        } catch (Resources.NotFoundException ignored) {
            h = (int) AppGlobals.dipToPixels(context, 48);
        }
        return h;
    }

    public static boolean isInitDone() {
        return initDone;
    }

    static int getInitState() {
        return initState;
    }

    /**
     * Same effect as setInitState but public, letting code outside the package overwrite the whole
     * bit set.
     */
    public static void setInitStateForced(final int state) {
        initState = state;
    }

    static void setInitState(final int state) {
        initState = state;
    }

    public static void sendHandlerMessage(final int state) {
        // Copied to a local so the null check and the call use the same reference even if
        // setHandler runs between them.
        final HandlerInterface handler = InitUtil.handler;
        if (handler != null) {
            handler.handleMessage(state);
        }
    }

    static void setLoginState(final int state) {
        InitUtil.loginState = state;
    }

    static void setHkTimeState(final int state) {
        InitUtil.hkTimeState = state;
    }

    static void setUsTimeState(final int state) {
        InitUtil.usTimeState = state;
    }

    /**
     * Spins without sleeping for up to 10,000 ms until all four date patterns are non-empty; after
     * the timeout the checks run with whatever values exist.
     */
    private static boolean[] waitForTimeData() {
        final long currentTimeMillis = System.currentTimeMillis();
        // busy-wait up to 10 seconds for all trading days to arrive
        while (System.currentTimeMillis() - currentTimeMillis <= 10000L && (TextUtils.isEmpty(ChartTimeUtil.datePatternDefault) || TextUtils.isEmpty(ChartTimeUtil.datePatternA) || TextUtils.isEmpty(ChartTimeUtil.datePatternB) || TextUtils.isEmpty(ChartTimeUtil.datePatternUs))) {
        }
        return new boolean[]{checkHkTradingDay(), checkUsTradingDay()};

    }

    /**
     * Adds bit 8 and reports the new set.
     */
    public static void notifyMarketReady() {
        setInitState(getInitState() | 8);
        sendHandlerMessage(getInitState());
    }

    /**
     * Adds bit 1 and reports the new set.
     */
    public static void notifyBaseReady() {
        setInitState(getInitState() | 1);
        sendHandlerMessage(getInitState());
    }

    public static void initSettings(Context context) {
        SettingHelper.initLanAndColorUpDown(context);
        WatchlistStore.loadWatchListHistory();
        // Set only after language, colours and watchlist history are loaded; isInitDone reports
        // this flag.
        initDone = true;
    }

    /**
     * The HK and US code lists come from cacheStore, which ensureDataManager guarantees is
     * non-null.
     */
    public static void refreshLists(final boolean hkDayUnchanged, final boolean usDayUnchanged) {
        ensureDataManager();
        applyHkJsonCache(hkDayUnchanged, cacheStore.getRequestCodes(false));
        applyUsJsonCache(usDayUnchanged, cacheStore.getRequestCodes(true));
    }

    public static void ensureDataManager() {
        // If either is missing both are recreated, so cacheStore and dataLoader always come as a
        // pair; the handler is attached right after start.
        if (InitUtil.cacheStore == null || InitUtil.dataLoader == null) {
            final MarketDataLoader cacheStore = new MarketDataLoader();
            InitUtil.cacheStore = cacheStore;
            (InitUtil.dataLoader = new ConnectionListener(0)).start();
            dataLoader.setDataHandler(cacheStore);
        }
    }

    /**
     * On the same trading day only codes whose cache is stale are fetched, with two special keys
     * sent to dedicated loader requests; on a new day US state is reset and all US data requested.
     */
    private static void applyUsJsonCache(final boolean sameTradingDay, final List list) {
        if (sameTradingDay) {
            final List<Object> payload = new ArrayList<>();
            final List<String> uncachedCodes = filterChangedCodes(list, cacheStore);
            // Null or empty means every code was served from cache, so nothing is requested.
            if (uncachedCodes == null || uncachedCodes.size() == 0) {
                return;
            }
            payload.clear();

            if (uncachedCodes.contains("MS_IB")) {
                uncachedCodes.remove("MS_IB");
                cacheStore.requestMsIb();
            }

            if (uncachedCodes.contains("us_etf_sort")) {
                uncachedCodes.remove("us_etf_sort");
                cacheStore.requestUsEtfSort();
            }

            requestInBatches(uncachedCodes, 10, AppGlobals.getResString(StringRes2.url_108_us));
        } else {
            resetUsState();
            cacheStore.requestUsData();
        }
    }

    // sends the codes in requests of at most chunkSize codes each
    private static void requestInBatches(final List<String> list, final int chunkSize, final String url) {
        // Example: 23 codes with size 10 gives batchCount 2 and remainder 3, so three batches
        // cover indices 0 to 10, 10 to 20 and 20 to 23.
        if (list != null && list.size() > 0) {
            final int batchCount = list.size() / chunkSize;
            final int remainder = list.size() % chunkSize;
            final int size = list.size();
            for (int batch = 1; batch <= ((remainder == 0) ? batchCount : (batchCount + 1)); ++batch) {
                final int fromIndex = (batch - 1) * chunkSize;
                int toIndex = batch * chunkSize;
                // Clamps the last batch to the list end so subList never exceeds the size.
                if (toIndex >= size) {
                    toIndex = size;
                }
                final List<String> subList = list.subList(fromIndex, toIndex);
                if (subList != null && subList.size() > 0) {
                    RequestCommand.requestTimeCallbackSimple(null, url, QuoteHelper.joinWithComma(subList), "");
                }
            }
        }
    }

    /**
     * The HK counterpart of applyUsJsonCache: eight named keys go to their own loader requests and
     * the remaining codes go to the HK URL in batches of ten.
     */
    private static void applyHkJsonCache(final boolean sameTradingDay, final List list) {
        if (sameTradingDay) {
            final List<String> source = new ArrayList<>();
            source.clear();
            final List<String> uncachedCodes = filterChangedCodes(list, cacheStore);
            if (uncachedCodes == null || uncachedCodes.size() == 0) {
                return;
            }
            // Each special key is removed before batching so it is not also sent as a plain code.
            if (uncachedCodes.contains("index_json")) {
                uncachedCodes.remove("index_json");
                cacheStore.requestIndexJson(null);
            }
            if (uncachedCodes.contains("index_json2")) {
                uncachedCodes.remove("index_json2");
                cacheStore.requestIndexJson2(null);
            }
            if (uncachedCodes.contains("etf_json")) {
                uncachedCodes.remove("etf_json");
                cacheStore.requestEtf(null);
            }
            if (uncachedCodes.contains("future_json")) {
                uncachedCodes.remove("future_json");
                cacheStore.requestFuture(null);
            }
            if (uncachedCodes.contains("future_json2")) {
                uncachedCodes.remove("future_json2");
                cacheStore.requestFutureJson2(null);
            }
            if (uncachedCodes.contains("FOREX_CURRENCY")) {
                uncachedCodes.remove("FOREX_CURRENCY");
                cacheStore.requestForexCurrency(null);
            }
            if (uncachedCodes.contains("velbenix_participant_codes")) {
                uncachedCodes.remove("velbenix_participant_codes");
                cacheStore.requestVelbenixParticipants(null);
            }
            if (uncachedCodes.contains("forex_commodity_json")) {
                uncachedCodes.remove("forex_commodity_json");
                cacheStore.requestForexCommodity(null);
            }

            requestInBatches(uncachedCodes, 10, AppGlobals.getResString(StringRes2.url_108));
        } else {
            resetHkState();
            cacheStore.requestAll();
        }
    }

    // feeds still valid cached entries to the loader and returns the codes that must be requested again
    private static List filterChangedCodes(final List list, final MarketDataLoader dataLoader) {
        // Returns null for a null or empty list, otherwise a new list, possibly empty.
        if (list != null && list.size() != 0) {
            final List changedCodes = new ArrayList();
            final int size = list.size();
            for (int i = 0; i < size; ++i) {
                String code = (String) list.get(i);
                final String cachedString = getCachedString(timeStampKey(code));
                // An entry is reusable only when its saved timestamp matches
                // TimestampUtil.getTimestamp now and its value is not blank.
                final boolean unchanged = cachedString != null && cachedString.equals(TimestampUtil.getTimestamp(code));
                final String value = getCachedString(code);
                if (unchanged && !StringUtil.isBlank(value)) {
                    if (dataLoader != null) {
                        dataLoader.cacheData(code, value, false);
                    }
                } else {
                    // String.replace removes every "_US", so "X_US" is requested as "X".
                    if (code.endsWith("_US")) {
                        code = code.replace("_US", "");
                    }
                    changedCodes.add(code);
                }
            }
            return changedCodes;
        }
        return null;
    }

    /**
     * Example: "abc" gives "abc_timeStamp"; null or empty gives null.
     */
    public static String timeStampKey(final String key) {
        if (!TextUtils.isEmpty(key)) {
            return key + "_timeStamp";
        }
        return null;
    }

    private static void initActivity(Activity activity) {
        // Core services must be ready before startInit begins the blocking login and trading-time
        // wait.
        initCoreServices(activity);

        startInit();
    }

    private static void initCoreServices(Activity activity) {
        // The stored registration id is loaded only when no device token is held yet.
        if (TextUtils.isEmpty(PushNotificationHelper.deviceToken)) {
            PushNotificationHelper.loadRegistId();
        }
        WatchlistStore.getPrefAll();
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        new FormatterConfig(activity.getBaseContext());
        AppGlobals.loadKeywordList(activity.getBaseContext());
        AppGlobals.loadHkStockList(activity.getBaseContext());
        AppGlobals.loadChinaStockList(activity.getBaseContext());
        LoginManager.restoreLoginState();
        WatchlistStore.initialize();
        KeyboardUtil.init();
        FutureUtil.loadFutureWatchlist();
        NewsHelper.loadCollectedNews();
        NewsHelper.loadMultiLanguageNews();

        ensureDataManager();
        // With the MainHelper build flag, bit 1 waits for the region check; otherwise it is set at
        // once.
        if (MainHelper.isForHuaWei) {
            checkRegionByIp(activity);
        } else {
            setInitState(getInitState() | 1);
            sendHandlerMessage(getInitState());
        }
        try {
            // The version code is saved to general preferences; any failure is printed and
            // start-up continues.
            final PackageInfo packageInfo = Target33Util.getPackageInfoCompat(activity.getPackageManager(), activity.getPackageName(), 0);
            AppGlobals.getGeneralPreferences().edit().putInt("pref_version_code", packageInfo.versionCode).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void checkRegionByIp(Activity activity) {
        RequestCommand.send4StringData(new Response.Listener() {
            public void onResponse(final String response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    final String country = jsonObject.getString("country");
                    final String region = jsonObject.getString("region");
                    // Only when the country is a China region, the region is non-empty and not a
                    // special exchange is isNeedTV false and the policy popup path taken.
                    SettingHelper.isNeedTV = (!AppGlobals.isChinaRegion(country) || TextUtils.isEmpty(region) || AppGlobals.isSpecialExchange(region));
                    if (SettingHelper.isNeedTV) {
                        InitUtil.setInitState(InitUtil.getInitState() | 1);
                        InitUtil.sendHandlerMessage(InitUtil.getInitState());
                    } else {
                        InitUtil.showPolicyPop(activity);
                    }
                } catch (Exception ex) {
                    // A reply that cannot be parsed falls back to the province lookup, like a
                    // network error.
                    InitUtil.checkProByIp(activity);
                }
            }

            @Override
            public void onResponse(Object o) {
                onResponse((String) o);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                InitUtil.checkProByIp(activity);
            }
        }, AppGlobals.getResString(StringRes2.com_talrotia_ip_taobao), null);
    }

    /**
     * The popup appears only when MainHelper asks for it and "hasShowPolicyPop" is false; bit 1 is
     * not set here when the popup is shown.
     */
    public static void showPolicyPop(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("PolicyPop", Context.MODE_PRIVATE);
        final boolean needPopPolicy = MainHelper.needPopPolicy;
        final boolean policyPopShown = prefs.getBoolean("hasShowPolicyPop", false);
        if (needPopPolicy && !policyPopShown) {
            final PolicyPop policyPop = new PolicyPop(activity, MainHelper.policyListener);
            policyPop.show();
        } else {
            setInitState(getInitState() | 1);
            sendHandlerMessage(getInitState());
        }
    }

    public static void checkProByIp(Activity activity) {
        RequestCommand.send4StringData(new Response.Listener() {
            public void onResponse(final String response) {
                try {
                    // An empty province or a special exchange means isNeedTV; every failure path
                    // still sets bit 1 so start-up can go on.
                    final String province = new JSONObject(response).getString("pro");
                    SettingHelper.isNeedTV = (TextUtils.isEmpty(province) || AppGlobals.isSpecialExchange(province));
                    if (SettingHelper.isNeedTV) {
                        InitUtil.setInitState(InitUtil.getInitState() | 1);
                        InitUtil.sendHandlerMessage(InitUtil.getInitState());
                    } else {
                        InitUtil.showPolicyPop(activity);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    InitUtil.setInitState(InitUtil.getInitState() | 1);
                    InitUtil.sendHandlerMessage(InitUtil.getInitState());
                }
            }

            @Override
            public void onResponse(Object o) {
                onResponse((String) o);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                InitUtil.setInitState(InitUtil.getInitState() | 1);
                InitUtil.sendHandlerMessage(InitUtil.getInitState());
            }
        }, AppGlobals.getResString(StringRes2.com_talrotia_ip_pconline), null);
    }

    /**
     * Blocks the calling thread, polling every 300 ms for up to 10,000 ms, for both code-list
     * replies, then returns the HK and US same-trading-day flags.
     */
    public static boolean[] fetchCodeLists() {
        // Slot 0 is HK, slot 1 is US: -1 pending, 0 processed, 1 network error. An empty list
        // leaves -1, so the wait runs to its timeout.
        final int[] array = {-1, -1};
        final Response.Listener listener = new Response.Listener() {
            public void onResponse(final List list) {
                if (list != null && list.size() > 0) {
                    MarketDataCache.clearHkCodes();
                    final Vector<String> rows = new Vector<>();
                    // A fixed header row is put first and the first two response items are
                    // skipped; rows from index 2 on are passed to the loader.
                    rows.add("1,1,1");
                    for (int size = list.size(), i = 0; i < size; ++i) {
                        if (i > 1) {
                            rows.add((String) list.get(i));
                        }
                    }
                    ensureDataManager();
                    getDataLoader().processData(rows);
                    array[0] = 0;
                }
            }

            @Override
            public void onResponse(Object o) {
                onResponse((List) o);
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                array[0] = 1;
            }
        };
        final Response.Listener listener2 = new Response.Listener() {
            public void onResponse(final List list) {
                if (list != null && list.size() > 0) {
                    MarketDataCache.clearOrdered();
                    final Vector<String> rows = new Vector<>();
                    rows.add("1,1,1");
                    for (int size = list.size(), i = 0; i < size; ++i) {
                        if (i > 1) {
                            rows.add((String) list.get(i));
                        }
                    }
                    ensureDataManager();
                    getDataLoader().processData(rows);
                    array[1] = 0;
                }
            }

            @Override
            public void onResponse(Object o) {
                onResponse((List) o);
            }
        };
        final Response.ErrorListener errorListener2 = new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                array[1] = 1;
            }
        };
        RequestCommand.requestWithData(listener, errorListener, AppGlobals.getResString(StringRes2.url_108), "code=17,65,75");
        RequestCommand.requestWithData(listener2, errorListener2, AppGlobals.getResString(StringRes2.url_108_us), "code=87");
        final long currentTimeMillis = System.currentTimeMillis();
        while (System.currentTimeMillis() - currentTimeMillis <= 10000L && (array[0] == -1 || array[1] == -1)) {
            try {
                Thread.sleep(300L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return new boolean[]{checkHkTradingDay(), checkUsTradingDay()};
    }

    /**
     * State 2 re-logs in, refreshes lists and reloads the current fragment unless the AppGlobals
     * flag is set; 3 logs out; 4 restarts connections and logs in again. A new trading day is
     * needed, except for state 3 with loggedOutManually, which logs out and shows a message after
     * 1 s when both days are unchanged.
     */
    public static void onStateChanged(final int state, final boolean hkDayUnchanged, final boolean usDayUnchanged) {
        if (hkDayUnchanged && usDayUnchanged) {
            if (state == 3 && LoginManager.loggedOutManually) {
                LoginManager.loggedOutManually = false;
                LoginManager.logout();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppGlobals.showMessageById(StringRes2.com_talrotia_timeout_logout, false);
                    }
                }, 1000L);
            }
        } else if (state != 2) {
            if (state == 3) {
                refreshLists(hkDayUnchanged, usDayUnchanged);
                LoginManager.logout();
            } else if (state == 4) {
                AppGlobals.isReloading = true;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        RequestUtils.startConnections();
                    }
                }.start();
                // Only markets whose trading day changed lose their cached state.
                if (!hkDayUnchanged) {
                    resetHkState();
                }
                if (!usDayUnchanged) {
                    resetUsState();
                }
                AppGlobals.setUserId(null);
                // Re-login goes to the chart login when active, else in-app purchase auto-login,
                // whose failure toasts and logs out, else stored credentials.
                if (LoginState.isLoggedIn()) {
                    if (ChartFlags.active) {
                        ChartFlags.relogin();
                    } else if (IAPUtil.isIapSupported() && IAPUtil.isIapAutoLogin()) {
                        IAPUtil.loginWithCallback(new IAPUtil.MessageCallback() {
                            @Override
                            public void accept(String message) {
                                AppGlobals.showToast(message);
                                IAPUtil.changeIapAutoLoginFlag(false);
                                MainHelper.goToLogout();
                            }
                        });
                    } else {
                        LoginManager.login(AppGlobals.currentActivity, LoginManager.getLoginId(), LoginManager.getLoginPassword());
                    }
                }
            }
        } else {
            requestLogin();
            refreshLists(hkDayUnchanged, usDayUnchanged);
            if (!AppGlobals.appsFlyerEnabled) {
                final BaseFragment baseFragment = AppGlobals.currentFragment;
                if (baseFragment != null) {
                    baseFragment.reloadAll();
                }
            }
        }
        // Runs for every state and flag combination.
        SurveyPopupManager.resumePendingPopups();
        RevampUtils.refreshQuoteContent();
    }

    /**
     * Needs cacheStore, so ensureDataManager must have run first.
     */
    private static void resetHkState() {
        MarketDataCache.reset(false);
        removeFromPending(cacheStore.getRequestCodes(false));
    }

    private static void resetUsState() {
        MarketDataCache.reset(true);
        removeFromPending(cacheStore.getRequestCodes(true));
    }

    /**
     * Removes through the iterator to avoid ConcurrentModificationException while scanning
     * activeCodeSet.
     */
    private static void removeFromPending(final List list) {
        final Iterator<String> iterator = AppGlobals.activeCodeSet.iterator();
        while (iterator.hasNext()) {
            if (list.contains(iterator.next())) {
                iterator.remove();
            }
        }
    }

    public static void setHandler(final HandlerInterface handler) {
        InitUtil.handler = handler;
    }

    /**
     * getMissingCodes supplies the HK list at index 0 and the US list at index 1; a null loader
     * does nothing.
     */
    private static void applyCachedLists(final boolean hkDayUnchanged, final boolean usDayUnchanged, final MarketDataLoader dataLoader) {
        if (dataLoader == null) {
            return;
        }
        final List[] array = dataLoader.getMissingCodes();
        applyHkJsonCache(hkDayUnchanged, array[0]);
        applyUsJsonCache(usDayUnchanged, array[1]);
    }

    public static MarketDataLoader getCacheStore() {
        ensureDataManager();
        return cacheStore;
    }

    public static ConnectionListener getDataLoader() {
        return dataLoader;
    }

    /**
     * Runs the blocking fetchCodeLists, so it should be called off the main thread.
     */
    public static void refreshFromStore(final MarketDataLoader dataLoader) {
        final boolean[] fetchCodeLists = fetchCodeLists();
        applyCachedLists(fetchCodeLists[0], fetchCodeLists[1], dataLoader);
    }

    /**
     * Cancelling first ensures only one refresh timer runs at a time.
     */
    public static void scheduleRefresh(final long delay) {
        cancelRefreshTimer();
        scheduleRefreshTimer(delay);
    }

    /**
     * Fixed-rate timer: the network wait runs on the timer thread, and onStateChanged is posted to
     * the main looper with state 3 when the AppGlobals flag is set, else 2.
     */
    private static synchronized void scheduleRefreshTimer(final long delay) {
        (refreshTimer = new Timer()).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                final boolean[] fetchCodeLists = fetchCodeLists();
                new Handler(AppGlobals.appContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int state;
                        if (AppGlobals.appsFlyerEnabled) {
                            state = 3;
                        } else {
                            state = 2;
                        }
                        InitUtil.onStateChanged(state, fetchCodeLists[0], fetchCodeLists[1]);
                    }
                });
            }
        }, delay, refreshInterval);
    }

    /**
     * Synchronized with scheduleRefreshTimer so a cancel cannot interleave with creating a timer.
     */
    public static synchronized void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Returns false for an empty key or value or missing preferences; otherwise writes the value
     * and its current timestamp in one commit, which filterChangedCodes later compares.
     */
    public static boolean saveCachedString(final String key, final String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        if (dataPrefs == null) {
            dataPrefs = AppGlobals.appContext.getSharedPreferences("108Data", Context.MODE_PRIVATE);
        }
        final SharedPreferences dataPrefs = InitUtil.dataPrefs;
        if (dataPrefs == null) {
            return false;
        }
        final SharedPreferences.Editor edit = dataPrefs.edit();
        edit.putString(key, value);
        edit.putString(timeStampKey(key), TimestampUtil.getTimestamp(key));
        return edit.commit();
    }

    /**
     * Returns null when the key has no value; appContext must already be set.
     */
    public static String getCachedString(final String key) {
        if (dataPrefs == null) {
            dataPrefs = AppGlobals.appContext.getSharedPreferences("108Data", Context.MODE_PRIVATE);
        }
        final SharedPreferences dataPrefs = InitUtil.dataPrefs;
        if (dataPrefs == null) {
            return null;
        }
        return dataPrefs.getString(key, null);
    }

}
