/*
 * Bound service whose checkAppStatus starts a thread that checks every 1.5 seconds whether the app
 * is in the foreground, until onDestroy sets destroyed. wasInBackground makes each transition step
 * run once. When the app leaves, it cancels timers, records the time and notes whether a
 * full-screen ad was showing. When the app returns, it reloads code lists, runs version checks and
 * picks a pageState on the polling thread. It then posts UI work to the main-thread handler, which
 * shows a pop-up or requests a full-screen ad, reports the state and may restart the app. Clients
 * reach the service through MyStatusBinder.getService.
 */
package com.talrotia.library.external;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.android.util.IAPUtil;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.android.widget.WidgetUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.ai.AiStockHelper;
import com.talrotia.library.market.quote.RevampUtils;

import com.talrotia.mq.setting.ClearDataDialog;

import app.guide.GuideManager;
import app.etf.LinkRouter;
import app.survey.SurveyPopupManager;

public class AppStatusService extends Service{

    private ActivityManager activityManager;
    private boolean destroyed = false;
    private String packageName;
    /**
     * Wall-clock time in milliseconds when the app was last seen leaving, compared with the
     * timeout on return.
     */
    private long lastSwitchTime;
    /**
     * Starts false, so the return step runs only after a background poll has set it.
     */
    private boolean wasInBackground;
    /**
     * Set on leaving if a full-screen or app-open ad was showing. The next return consumes and
     * resets it.
     */
    private boolean adFullScreenShowWaitFlag = false;
    private MyStatusBinder binder = new MyStatusBinder();
    private final Handler handler = new Handler();
    /**
     * Result of InitUtil.fetchCodeLists from the latest return. Indexes 0 and 1 go to
     * InitUtil.onStateChanged, and index 0 also feeds hasData.
     */
    private boolean[] stockFlags;
    /** 2, 3 or 4 after a return to the foreground, -1 before the first one */
    private int pageState = -1;

    /** Refresh the ad state unless the launch or policy activity is shown or the menus are already loaded */
    private void refreshAdStateOnForeground() {
        // Skip on the launch activity
        if (AppGlobals.currentActivity != null
                && (AppGlobals.currentActivity.getPackageName() + "." + AppGlobals.currentActivity.getLocalClassName())
                    .equals(AppGlobals.getLaunchClassName())) {
            return;
        }
        // Skip on PolicyActivity
        if (AppGlobals.currentActivity != null
                && AppGlobals.currentActivity.getLocalClassName().contains("PolicyActivity")) {
            return;
        }
        // Precedence groups this as (both menu checks true) or initStarted, and either one skips
        // the restart.
        if (MenuIconManager.hasTotalMenus() && MenuIconManager.hasMenuBar() || WidgetUtil.initStarted) {
            return;
        }
        ClearDataDialog.restartApp();
    }

    /** Check the current activity and the guide state before showing the pop-up */
    private boolean isAdAllowedNow() {
        // Any exception, including one from a guide lookup, counts as not allowed.
        try {
            // Must be on an activity other than the launch or swipe-back activity
            boolean outsideLaunchActivity = AppGlobals.currentActivity != null
                    && !AppGlobals.getLaunchClassName().contains(AppGlobals.currentActivity.getLocalClassName())
                    && !RevampUtils.isSwipeBackActivity();
            // All guides must have been seen
            boolean allGuidesShown;
            // In ENG the guide 0 check is skipped. Other languages need guides 33, 0 and 26 all
            // seen.
            if (SettingHelper.globalLan == SettingHelper.ENG) {
                allGuidesShown = !GuideManager.isGuideUnseen(33) && !GuideManager.isGuideUnseen(26);
            } else {
                allGuidesShown = !GuideManager.isGuideUnseen(33) && !GuideManager.isGuideUnseen(0) && !GuideManager.isGuideUnseen(26);
            }
            return outsideLaunchActivity && allGuidesShown;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Must run after the service is created, since it reads a system service and the package name.
     * Each call starts one more polling thread.
     */
    @Keep
    public void checkAppStatus() {
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageName = getPackageName();
        new Thread() {
            @Override
            public void run() {
                // The loop ends once it reads destroyed as true after onDestroy.
                while (!destroyed) {
                    try {
                        if (isAppOnForeground2()) {
                            if (wasInBackground) {
                                wasInBackground = false;
                                // Copied to a local before the reset so the posted runnable sees
                                // this transition's value.
                                boolean adPending = adFullScreenShowWaitFlag;
                                adFullScreenShowWaitFlag = false;
                                stockFlags = InitUtil.fetchCodeLists();
                                BankRepository.fetchMainList();
                                if(AppGlobals.appsFlyerEnabled) AiStockHelper.pendingRefresh = true;
                                
                                AppGlobals.getAppStatus().getAIStockCodeList();
                                if (!AppGlobals.appsFlyerEnabled) {
                                    if (!AppGlobals.isFlagO() && AppGlobals.getAppStatus() != null&&!MainHelper.isShowingTerminalDialog()) {
                                        AppGlobals.getAppStatus().checkVersion(); 
                                        AppGlobals.getAppStatus().verifyCompany();
                                    }
                                    if (AppGlobals.isFlagO()) {
                                        AppGlobals.getAppStatus().checkVersion();
                                    }

                                    // This branch always gives state 2 and always schedules the
                                    // refresh.
                                    pageState = 2;
                                    InitUtil.scheduleRefresh(InitUtil.refreshInterval);
                                } else {
                                    if (AppGlobals.isFlagO()) {
                                        AppGlobals.getAppStatus().checkVersion();
                                    }
                                    if (!LoginManager.isAutoLogin() && (!IAPUtil.isIapSupported() || !IAPUtil.isIapAutoLogin())) {
                                        // True only under isFlagO when the absence exceeds the
                                        // timeout scaled by 60000, which counts it in minutes. For
                                        // example, a timeout of 5 and an absence of 400000 ms
                                        // gives true.
                                        LoginManager.loggedOutManually = AppGlobals.isFlagO() && System.currentTimeMillis() - lastSwitchTime > SettingHelper.timeout * 60000;
                                        // The refresh is scheduled only when the user has not been
                                        // logged out this way and the market status is zero or
                                        // one.
                                        if (!LoginManager.loggedOutManually && (MarketStatus.isStatusZero() || MarketStatus.isStatusOne())) {
                                            InitUtil.scheduleRefresh(InitUtil.refreshInterval);
                                        }
                                        pageState = 3;
                                    } else {
                                        pageState = 4;
                                    }
                                }

                                // The handler was created with the service, so this block runs on
                                // the main thread after the loads above.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdUtil.adShowCount = 0;
                                        // State 2 always has data. Otherwise stockFlags[0]
                                        // decides, unless the state is 3 with loggedOutManually.
                                        // State 4 with a true flag gives true, while state 3 after
                                        // a long absence under isFlagO gives false.
                                        boolean hasData = pageState == 2 || (!(pageState == 3 && LoginManager.loggedOutManually) && stockFlags[0]);
                                        if (hasData && isAdAllowedNow()) {
                                            MainHelper.showIpoSubscribPop(AppGlobals.currentActivity, adPending? AdUtil.FULL_SCREEN_AD_UI_SHOW_DEFERRED : AdUtil.FULL_SCREEN_AD_APP_WAKE_UP);
                                        } else if(AppGlobals.currentActivity !=null && !adPending && (AppGlobals.currentActivity.getClass().getSimpleName().equalsIgnoreCase("MainActivity") || RevampUtils.isSwipeBackActivity())){
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Prefers the current fragment. Without one,
                                                    // MainHelper delays the request.
                                                    if (AppGlobals.currentFragment != null) {
                                                        AppGlobals.currentFragment.requestFullAd(AdUtil.FULL_SCREEN_AD_APP_WAKE_UP);
                                                    } else {
                                                        MainHelper.delayRequestFullAd(AdUtil.FULL_SCREEN_AD_APP_WAKE_UP);
                                                    }
                                                }
                                            });
                                        }

                                        // Reported on every return, whichever ad path ran, before
                                        // the menu check that may restart the app.
                                        InitUtil.onStateChanged(pageState, stockFlags[0], stockFlags[1]);
                                        refreshAdStateOnForeground();
                                    }
                                });
                            }
                        } else {
                            // Runs on every background poll, not only on the transition.
                            CustomToast.clear();
                            if (!wasInBackground) {
                                // user has left app, enable ads
                                AdUtil.adsEnabled = true;
                                InitUtil.cancelRefreshTimer();
                                lastSwitchTime = System.currentTimeMillis();
                                wasInBackground = true;
                                LinkRouter.enabled = true;
                                // Records whether an ad was on screen at the moment of leaving. On
                                // return this selects the deferred pop-up mode and skips the
                                // direct ad request.
                                adFullScreenShowWaitFlag = AdUtil.fullScreenAdShown || AdUtil.appOpenAdManager.isShowing;
                                SurveyPopupManager.cancelPeriodTimer();
                            }
                        }
                    } catch (Exception e) {
                        // A failing cycle is printed and polling continues.
                        e.printStackTrace();
                    }
                    try {
                        // Detection of a transition can lag by about one interval plus the time
                        // the cycle took.
                        Thread.sleep(1500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, whose getService hands out this instance so clients can
        // call checkAppStatus.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thread is not interrupted, so a sleep in progress finishes before the loop sees the
        // flag.
        destroyed = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * With no app status object registered, this returns false and the loop treats the app as in
     * the background.
     */
    public boolean isAppOnForeground2() {
        if (AppGlobals.getAppStatus() != null) {
            return AppGlobals.getAppStatus().isAppOnForeground();
        } else {
            return false;
        }
    }

    /**
     * A plain Binder subclass, so clients in the same process cast it and call getService to reach
     * the service directly.
     */
    public class MyStatusBinder extends Binder {
        @Keep
        public AppStatusService getService() {
            return AppStatusService.this;
        }
    }
}
