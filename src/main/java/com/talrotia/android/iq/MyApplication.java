/*
 * Sets up process-wide state when the app process starts: SDK startup, a shared cookie store, two
 * bound background services, activity tracking and a remote-config observer. Activity lifecycle
 * callbacks keep a started-activity counter that drives isAppOnForeground, floating-window
 * visibility and the launcher alias choice, and they push and pop activities in the two activity
 * managers. Exit always runs through exitApp, either at once via exit() or later when exitPending
 * is set and an activity is then destroyed. The observer runs on each ConfigNotifier notification
 * and reconciles stored layout-control values and seasonal theme state with remote config.
 */
package com.talrotia.android.iq;

import app.flutter.footprint.FlutterPluginBridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.multidex.MultiDexApplication;

import app.syrimex.SyriMexHelper;

import com.talrotia.android.iq.components.KeepService;
import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.SeasonalThemeHelper;
import com.talrotia.library.external.AppStatusService;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.MyRevampActivityManager;
import com.talrotia.library.external.TrafficStatsService;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.SwipeBackActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;

import app.velbenix.VelbenixUiHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Observable;
import java.util.Observer;

import app.floating.GaFloatingWindow;

import app.floating.FootprintFloatingWindow;

import app.res.NetworkReceiver;

import update.AppUpdateChecker;

import app.remoteconfig.ConfigNotifier;
import app.remoteconfig.RemoteConfig;

import app.survey.SurveyPopupManager;

import com.talrotia.iap.IAPManager;

public class MyApplication extends MultiDexApplication implements AppStatus {
    /**
     * Installed as the JVM default CookieHandler in onCreate, so java.net connections share one
     * cookie store.
     */
    public static CookieManager cookieManager;
    /**
     * When set, the next activity destruction triggers exitApp, which lets an exit wait until an
     * activity has actually been torn down.
     */
    public static boolean exitPending;
    /**
     * Both connections are kept as fields so exitApp can unbind the same objects that were bound.
     */
    private ServiceConnection trafficServiceConnection;
    private ServiceConnection appStatusServiceConnection;
    /**
     * Only assigned on API level N or lower, and exitApp stops it under the same version check.
     */
    private Intent keepServiceIntent;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so a value above zero
     * means at least one activity is visible.
     */
    private int startedActivityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase starts on a separate thread so onCreate does not wait for it, and a failure
        // there is printed instead of ending startup.
        new Thread() {
            public void run() {
                try {
                    FirebaseApp.initializeApp(MyApplication.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        IAPManager.getInstance().initialize(this);

        // The listener is empty, so the ad SDK's initialization status is never used.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        MobileAds.setAppMuted(true);
        // Passes the user-agent app name from resources before the MainHelper flags below are set.
        MainHelper.initApplication(getApplicationContext(), this, getResources().getString(R.string.userAgentAppName));
        FlutterPluginBridge.INSTANCE.init(this);
        MainHelper.setIsForHuaWei(false);
        MainHelper.setIsNeedCrypto(true);
        MainHelper.setIsShowTradingOfAshare(true);
        cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        // Each bound service gets one call when its connection comes up: traffic calculation here,
        // and an app status check for the next binding.
        bindTrafficStatsService();

        bindAppStatusService();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                //计数，判断是否处于后台
                startedActivityCount--;
                // App FrontGround ->backGround
                if(startedActivityCount <= 0){
                    // The icon choice is read from the same prefs as the seasonal theme; only
                    // "30Ann" in any letter case selects the alias with true, and a missing key
                    // ("" default) selects false.
                    if("30Ann".equalsIgnoreCase(SeasonalThemeHelper.getPrefs().getString("key_seasonal_appIcon",""))){
                        SeasonalThemeHelper.setLauncherAlias(activity,true);
                    }else{
                        SeasonalThemeHelper.setLauncherAlias(activity,false);
                    }
                }

                // Once the last started activity stops, both floating views are hidden; each is
                // null-checked because it may never have been created.
                if(AppGlobals.floatingWindowEnabled && startedActivityCount <= 0) {
                    if (GaFloatingWindow.rootView != null)
                        GaFloatingWindow.rootView.setVisibility(View.GONE);
                    if (FootprintFloatingWindow.footprintView != null)
                        FootprintFloatingWindow.footprintView.setVisibility(View.GONE);
                }
            }

            public void onActivityStarted(Activity activity) {
                // Device parameters are refreshed on every start as well as on create, so
                // returning to an activity picks up current values.
                MainHelper.initDeviceParams(activity);

                // The count is raised before the check, so the first activity to start makes the
                // floating views visible again.
                startedActivityCount++;
                if(AppGlobals.floatingWindowEnabled && startedActivityCount > 0) {
                    if (GaFloatingWindow.rootView != null)
                        GaFloatingWindow.rootView.setVisibility(View.VISIBLE);
                    if (FootprintFloatingWindow.footprintView != null)
                        FootprintFloatingWindow.footprintView.setVisibility(View.VISIBLE);
                }
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                // Mirrors the pushes in onActivityCreated: every activity leaves
                // MyActivityManager, and SwipeBackActivity instances also leave the revamp
                // manager.
                MyActivityManager.getInstance().popActivity(activity);
                if (activity instanceof SwipeBackActivity) {
                    MyRevampActivityManager.getInstance().removeActivity(activity);
                }

                if (exitPending) {
                    exitApp();
                    exitPending = false;
                }
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MyActivityManager.getInstance().pushActivity(activity);

                if (activity instanceof SwipeBackActivity) {
                    MyRevampActivityManager.getInstance().pushActivity(activity);
                }

                MainHelper.initDeviceParams(activity);
            }
        });
        // KeepService is started only on API level N and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            startKeepService();
        }

        ConfigNotifier.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                MainHelper.setAppOpenAds(RemoteConfig.isAppOpenAdsOn());
                MainHelper.setFootprintOn(RemoteConfig.isFootprintOn());
                VelbenixUiHelper.saveDisplayStage(RemoteConfig.getVelbenixDisplayStage());
                // The survey state is set up only when the server switch is on and
                // SurveyPopupManager.installedToday is false.
                if (RemoteConfig.isTalrotiaSurveyServerSwitch() && !SurveyPopupManager.installedToday) {
                    SurveyPopupManager.initSurveyState();
                }

                boolean isNeedUpdate = false;
                //handle layout by the transition control rule
                int sp_value = SettingHelper.getRevampTransitionControlSp();
                int config_value = MainHelper.getTransitionVersionControl();
                int layut_v = SettingHelper.getRevampLayoutControlSp();
                // A newer config value wins and is stored; for example, stored 1 and config 2 mark
                // an update and save 2, while equal or lower config values leave the stored value
                // alone.
                if(config_value > sp_value) {
                    isNeedUpdate = true;
                    SettingHelper.setRevampTransitionControlSp(config_value);
                }
                //check for old layout
                if(MainHelper.isRevampQuoteOn() && layut_v < 1) {
                    isNeedUpdate = true;
                    SettingHelper.setRevampLayoutControlSp(true);
                    //if transition control is 2 in config or saved, do not change the revamp state
                    if(!(config_value == 2) && !(sp_value == 2))
                        SettingHelper.changeQuoteRevampState(true);
                }
                // The revamp settings are rebuilt and checked only when one of the two rules above
                // changed something.
                if(isNeedUpdate) {
                    SettingHelper.initQuoteRevampSp();
                    SettingHelper.checkQuoteRevampState();
                }

                try {
                    if (RemoteConfig.isSeasonalThemeOn()) {
                        final String defaultVersion = String.valueOf(0);
                        String serverVersion = defaultVersion;
                        try {
                            // parseInt only validates the value; a non-numeric server version such
                            // as "abc" keeps serverVersion at "0".
                            String version = String.valueOf(RemoteConfig.getSeasonalThemeVersion());
                            Integer.parseInt(version);
                            serverVersion = version;
                        } catch (Exception e) {
                            // keep the default version when the server version is not numeric
                        }
                        String localVersion = SeasonalThemeHelper.getPrefs().getString("key_seasonal_theme_version", "");
                        // A matching, non-blank local version means the theme is already stored,
                        // so only its period is checked; for example, local "3" and server "3"
                        // check dates, while local "" or "2" against "3" request the theme for
                        // "3".
                        if (!StringUtil.isBlank(localVersion) && serverVersion.toLowerCase().equalsIgnoreCase(localVersion.toLowerCase())) {
                            String start = SeasonalThemeHelper.getPrefs().getString("key_seasonal_startTime", "");
                            String end = SeasonalThemeHelper.getPrefs().getString("key_seasonal_endTime", "");
                            if (!SeasonalThemeHelper.isWithinPeriod(start, end)) {
                                SeasonalThemeHelper.clearThemeInfo();
                            }
                        } else {
                            SeasonalThemeHelper.requestSeasonalTheme(serverVersion);
                        }
                    } else {
                        // With the theme switched off remotely, any stored theme info is cleared.
                        SeasonalThemeHelper.clearThemeInfo();
                    }
                } catch (Exception e) {
                    // Any exception is rethrown unchecked, so it leaves update and reaches
                    // whatever code called notifyObservers.
                    throw new RuntimeException(e);
                }
            }
        });
        // The observer is registered before this call, so notifications sent from here on reach
        // it.
        MainHelper.remoteConfigInit(this);
        NetworkReceiver.register(this);
        SyriMexHelper.requestTradeStatus(null);
    }

    private void bindAppStatusService() {
        //绑定
        Intent statusIntent = new Intent(this, AppStatusService.class);
        appStatusServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AppStatusService.MyStatusBinder binder = null;
                if (service != null && service instanceof AppStatusService.MyStatusBinder) {
                    binder = (AppStatusService.MyStatusBinder) service;
                    binder.getService().checkAppStatus();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running, so the connection
        // callback can fire without a separate start.
        bindService(statusIntent, appStatusServiceConnection, BIND_AUTO_CREATE);
    }

    private void startKeepService() {
        keepServiceIntent = new Intent(this, KeepService.class);
        startService(keepServiceIntent);
    }

    private void bindTrafficStatsService() {
        // 绑定
        Intent startIntent = new Intent(this, TrafficStatsService.class);
        trafficServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                TrafficStatsService.MyTrafficBinder binder = null;
                if (service != null && service instanceof TrafficStatsService.MyTrafficBinder) {
                    binder = (TrafficStatsService.MyTrafficBinder) service;
                    binder.getService().calculateTrafficData();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(startIntent, trafficServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After any configuration change, the language held in SettingHelper.globalLan is applied
        // again through the global context.
        SettingHelper.changeLanOnly(AuxiliaryUtil.getGlobalContext(), SettingHelper.globalLan);
    }

    @Override
    public void checkVersion() {
        // The update check is skipped while Welcome is the current activity.
        if (!(AppGlobals.currentActivity instanceof Welcome)) {
            AppUpdateChecker.checkUpdate();
        }
    }

    public void exitApp() {
        NetworkReceiver.unregister(this);
        MyActivityManager.getInstance().exit();
        MyRevampActivityManager.getInstance().exit();
        // Stopping and unbinding sit in one try, so an exception there, such as unbindService
        // rejecting a connection that is not registered, is printed and the process is still
        // ended.
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                stopService(keepServiceIntent);
            }
            unbindService(trafficServiceConnection);
            unbindService(appStatusServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The process is killed after the managers have been told to exit, so the activity lists
        // are handled before the process ends.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void exit() {
        exitApp();
    }

    @Override
    public void verifyCompany() {
    }

    @Override
    public void getAIStockCodeList() {
        MainHelper.updateAIStockAnalysisList();
    }

    @Override
    public boolean isBuildConfigTestAd() {
        // Always false, so callers of this method never get the test-ad setting.
        return false;
    }

    @Override
    public boolean isAppOnForeground() {
        // True only while the started-activity counter is above zero.
        return startedActivityCount > 0;
    }

    @Override
    public PackageManager getCustomPackageManager() {
        return getPackageManager();
    }
}
