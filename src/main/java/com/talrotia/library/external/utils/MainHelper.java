/*
 * Static entry point that a host app calls to drive a quote library. Most methods pass straight
 * through to shared static state and helpers in AppJumpUtil, LoginManager, AdUtil,
 * PushNotificationHelper, RemoteConfig and WatchlistStore, so a setter here changes what every
 * other caller of those classes sees. The class has its own logic in a few places: scheduling
 * interstitial and app-open ads, the IPO popup flow, speech-to-stock-code lookup, the back-key
 * chain and the package check at start-up. Order matters: initApplication stores the application
 * context that later calls read, setCurActivity supplies the activity that dialogs are built on,
 * and setMsgDialog must create the error dialog before either showErrorMsg overload can use it.
 */
package com.talrotia.library.external.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.GCMRegistOrUnRegistInterface;
import com.talrotia.library.android.interfaces.HandlerInterface;
import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.OpenTradePop;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.util.IAPUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.TripleDesHelper;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.ChartFlags;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.IpoTodayDialog;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.MsgDialog;
import com.talrotia.library.external.PolicyPop;
import com.talrotia.library.external.struct.RecentSearchStruct;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.mq.ai.AiStockHelper;
import com.talrotia.library.mq.calendar.IpoUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import app.velbenix.VelbenixUiHelper;
import app.guide.GuideManager;
import app.survey.SurveyPopupManager;
import app.remoteconfig.RemoteConfig;
import app.server.GcmRegistrar;
import app.res.StringRes2;
import app.quote.cache.CacheHolder;

import java.util.ArrayList;
import java.util.List;

public class MainHelper {
    @Keep
    public static final int ABOUTUS = 0;
    @Keep
    public static final int WEBSITE = 1;
    @Keep
    public static final String WEB_TYPE = "web_type";
    /**
     * Read only through this public field. The setter setIsNeedCrypto writes it and nothing else
     * here consults it.
     */
    public static boolean needCrypto = false;
    public static boolean isForHuaWei = false;
    /**
     * Stored by setNeedPopPolicy for other code to read. No method in this class reads it.
     */
    public static boolean needPopPolicy;
    /** Set when the main activity goes; a kick-out reopens the login popup (showLoginByKickOut). */
    private static boolean activityDestroyed, kickedOut;
    /**
     * Created lazily by showIpoGuidePop and reused afterwards, with its page name updated on each
     * reuse. onMainActivityDestroy dismisses it and sets it to null, so the next popup is built on
     * the activity that is live at that time.
     */
    private static IpoTodayDialog ipoPopup;
    /**
     * Replaced on each requestLoginAd call in chart mode 2. The ad listener reads it back through
     * getLoginAdView, so it always sees the most recently created banner.
     */
    private static AdManagerAdView loginAdView;
    public static PolicyPop.PolicyListener policyListener;

    static AdManagerAdView getLoginAdView() {
        return loginAdView;
    }

    public static boolean adWithDebug() {
        return AdUtil.debugLogEnabled;
    }

    public static void autoLoginForExternal() {
        // The login popup is dismissed only when a window handler exists and the appsFlyerEnabled
        // flag is false. The UMS login is then opened on the current activity in either case.
        if (AppJumpUtil.getWindowHandler() != null && !AppJumpUtil.appsFlyerEnabled)
            AppJumpUtil.getWindowHandler().dismissLoginOrLogoutPop();
        AppJumpUtil.getWindowHandler().showUMSLogin(AppJumpUtil.currentActivity);
    }

    static IpoTodayDialog getIpoPopup() {
        return ipoPopup;
    }

    public static void beforeStartMainActivity(Activity activity) {
        // The default up/down colour depends on the category: "N" seeds RED_UP and "Y" seeds
        // GREEN_UP. The contains check writes a default only when no colour is stored yet, so a
        // choice the user already saved is kept. Any other category leaves the setting untouched.
        if ("N".equals(AppJumpUtil.getCategory())) {
            if (!SettingHelper.prefs.contains("upDownColor"))
                SettingHelper.saveUpDownColor(SettingHelper.RED_UP);
        } else if ("Y".equals(AppJumpUtil.getCategory())) {
            if (!SettingHelper.prefs.contains("upDownColor"))
                SettingHelper.saveUpDownColor(SettingHelper.GREEN_UP);
        }
        // Forces the init state back to 0 and detaches any handler interface before the main
        // activity starts. Handler callbacks from an earlier run therefore stop arriving until a
        // new handler is set.
        InitUtil.setInitStateForced(0);

        setHandlerInterface(null);
    }

    static String getCodeOrDefault(String code) {
        return defaultCodeIfEmpty(code);
    }

    public static void cancelTimerforSessionExpired() {
        LoginManager.cancelSessionRenewal();
    }

    public static void changeMainFragment(FragmentActivity activity, int container, Fragment frag) {
        // Cached quote data is cleared first, so the incoming fragment does not show data left
        // over from the outgoing one.
        CacheHolder.clear();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        try {
            // Pops the top back-stack entry right away. An exception here is printed and swallowed
            // so that the replace below still happens.
            fragmentManager.popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The tracked main fragment is removed and the current-fragment reference is cleared in
        // the same transaction, so no code keeps calling into the fragment being replaced.
        if (AppJumpUtil.getMainFragment() != null) {
            ft.remove(AppJumpUtil.getMainFragment());
            AppJumpUtil.setCurrentFragment(null);
        }
        ft.replace(container, frag);
        // commitAllowingStateLoss avoids the exception a normal commit throws after
        // onSaveInstanceState. The cost is that this switch can be lost if the activity is later
        // restored from saved state.
        ft.commitAllowingStateLoss();
    }

    public static void checkAndRequestOpenAD(Activity activity) {
        // Login preferences are reloaded first so the auto-login checks below read current values
        // rather than stale ones.
        LoginManager.loadLoginPreferences();
        boolean isAutoLogin;
        if (LoginManager.isAutoLogin() || (IAPUtil.isIapSupported() && IAPUtil.isIapAutoLogin()))
            isAutoLogin = true;
        else
            isAutoLogin = false;
        // The app-open ad is shown only when the "app_open_ads" preference is on and no auto-login
        // (plain or IAP) is about to run. Otherwise the manager's adState is set to 2 and no ad is
        // shown.
        if (isAppOpenAdsOn() && !isAutoLogin)
            AdUtil.appOpenAdManager.showAdIfAvailable(activity);
        else
            AdUtil.appOpenAdManager.adState = 2;
    }

    public static Boolean checkCode(String code) {
        return QuoteHelper.isValidStockCode(code);
    }

    public static int checkCodevalid(String code) {
        return AppJumpUtil.getStockType(code);
    }

    public static void clearAlertPref(String key) {
        PushNotificationHelper.clearSuccessFlag(key);
    }

    public static void clearJumpToMenu() {
        AppJumpUtil.lastPage = null;
        AppJumpUtil.pendingJumpCode = null;
        AppJumpUtil.setSelectedPage(null);
    }

    private static String defaultCodeIfEmpty(String code) {
        // An empty or null code is replaced by the section name of the current fragment. Any other
        // code is returned unchanged.
        return TextUtils.isEmpty(code) ? AdUtil.getSectionName(AppJumpUtil.currentFragment) : code;
    }

    public static void delayRequestFullAd(final String code, final boolean isNoPosID) {
        // Nothing is scheduled while the appsFlyerEnabled flag is true.
        if (!AppJumpUtil.appsFlyerEnabled) {
            try {
                String delayTime = RemoteConfig.getCrazyAdNormalDelay();
                // The fallback is 3 seconds. The remote string is parsed as whole seconds: "5"
                // gives 5 * 1000 = 5000 ms, and a value the helper cannot parse falls back to 3,
                // giving 3000 ms.
                int defaultTime = StringUtil.parseIntWithDefault("3", 3);
                long delay;
                // Only a request without a position id waits the configured delay. A request with
                // a code runs on the next main-loop pass.
                if (isNoPosID)
                    delay = StringUtil.parseIntWithDefault(delayTime, defaultTime) * 1000;
                else
                    delay = 0;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For the no-position case, needShowLaunchAd is checked again when the
                        // task runs, because launch-ad state can change during the delay.
                        if (!isNoPosID || AdUtil.appOpenAdManager.needShowLaunchAd())
                            requestFullAds(MainHelper.getCodeOrDefault(code), null);
                    }
                }, delay);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void dismissLoadingDialog() {
        if (LoginManager.progressDialog != null && LoginManager.progressDialog.isShowing())
            LoginManager.progressDialog.dismiss();
    }

    private static boolean isAppOpenAdsOn() {
        // Defaults to false when the key was never written. setAppOpenAds writes the same key.
        return AppJumpUtil.getGeneralPreferences().getBoolean("app_open_ads", false);
    }

    private static void showIpoGuidePop(SharedPreferences prefs, final FragmentActivity activity, final String code) {
        // The ad path is taken instead of the popup when any of these hold: the stored "GUIDE_IPO"
        // value equals today's default IPO code (compared case-insensitively), there is no current
        // activity, the current activity is a SwipeBackActivity, or a quote fragment is showing.
        // This method never writes "GUIDE_IPO".
        if (prefs.getString("GUIDE_IPO", "").equalsIgnoreCase(IpoUtils.getDefaultStockCode()) || AppJumpUtil.currentActivity == null || AppJumpUtil.currentActivity instanceof SwipeBackActivity || QuoteHelper.isQuoteFragmentShowing()) {
            // An ad already showing for this same code is not requested again. A null code never
            // matches here.
            if (!(AdUtil.adShowingKey.equals(code))) {
                boolean isNoPosID = StringUtil.isBlank(code);
                // With a code and a current fragment, the fragment requests the ad at once. A
                // blank code goes through the configured delay. A non-blank code with no current
                // fragment is passed with isNoPosID false, so it is posted with a delay of 0.
                if (!isNoPosID && AppJumpUtil.currentFragment != null)
                    AppJumpUtil.currentFragment.requestFullAd(code);
                else delayRequestFullAd(code, isNoPosID);
            }
        } else {
            if (ipoPopup == null)
                ipoPopup = new IpoTodayDialog(activity, code);
            else ipoPopup.setPageName(code);
            // A popup still on screen is closed before its list is reloaded, so the same dialog
            // instance is not shown twice.
            if (ipoPopup.isShowing())
                ipoPopup.dismissIfShowing();
            ipoPopup.loadIpoList();
            // The listener is attached again on every call. It closes any visible guide, logs the
            // click, resets ipoType to 0, switches to menu 90 and closes the popup, in that order.
            // Selecting a list item does nothing.
            ipoPopup.setItemListener(new IpoTodayDialog.IpoItemListener() {
                @Override
                public void onDetailsClicked(View view) {
                    if (GuideManager.currentGuide != null && GuideManager.currentGuide.isShowing()) {
                        GuideManager.currentGuide.dismiss();
                    }
                    AppJumpUtil.logEvent("Click", "IPO_ClickDetails");
                    AppJumpUtil.ipoType = 0;
                    ModuleManager.changeMainMenuByChild(90, 0);
                    getIpoPopup().dismissIfShowing();
                }

                @Override
                public void onItemSelected(View view, int position) {
                }
            });
        }
    }

    public static String getAccountId() {
        return AppJumpUtil.productCode;
    }

    public static BankBean getBankBean(String bankCode) {
        return BankRepository.getBank(bankCode);
    }

    public static BaseFragment getCurrentMainFragment() {
        return AppJumpUtil.currentFragment;
    }

    public static String getFreeUserId() {
        return PushNotificationHelper.getUserId();
    }

    public static String getGcm_pid() {
        return PushNotificationHelper.getFcmPrefix();
    }

    public static ArrayList<String> getHKWatchListCode() {
        return WatchlistStore.getHkWatchList();
    }

    public static ArrayList<Integer> getIpoCodes() {
        return AppJumpUtil.getRecentSearches();
    }

    public static int getLayoutVersionControl() {
        return RemoteConfig.getQuotePageLayoutVersionControl();
    }

    public static List<String> getPorCodes(int index) {
        return WatchlistStore.getPortfolioCodes(index);
    }

    public static RecentSearchStruct getRecentStock(String code) {
        return AppJumpUtil.getRecentSearchStock(code);
    }

    public static String getRegId() {
        return PushNotificationHelper.deviceToken;
    }

    public static String getServerRegion() {
        return LoginManager.loginServer;
    }

    public static void getSyncPorfolio(String type, int index, PortfolioCallback portfolioCallback) {
        WatchlistStore.loadPortfolioIfNeeded(type, index, portfolioCallback);
    }

    public static String getToken() {
        return AppJumpUtil.getCurrentUserId();
    }

    public static int getTradeLoginJmupTo() {
        return AppJumpUtil.defaultLimit;
    }

    public static int getTransitionVersionControl() {
        return RemoteConfig.getQuotePageTransitionVersionControl();
    }

    public static String getUid() {
        return AppJumpUtil.getUserId();
    }

    public static String getUserCount() {
        return AppJumpUtil.currentPeriod;
    }

    public static MutableLiveData<String> getUserCountChange() {
        return AppJumpUtil.getLiveData();
    }

    public static String getUserDataType() {
        return AppJumpUtil.defaultType;
    }

    public static String getUserName() {
        return LoginManager.getLoginId();
    }

    public static String getUserPwd() {
        return LoginManager.getLoginPassword();
    }

    public static String getVersionName() {
        return LoginManager.getAppVersion();
    }

    public static int getmJumpPosition() {
        return AppJumpUtil.ipoType;
    }

    public static void goToLogout() {
        LoginManager.logout();
    }

    public static void handleFCMBundle(Bundle bundle) {
        PushNotificationHelper.trackPushType(bundle);
        PushNotificationHelper.handlePushClick(bundle);
    }

    public static void handleMainExtra(Intent intent) {
        // Both flags change only when the intent carries "loginState". guestMode is always set to
        // the opposite of appsFlyerEnabled.
        if (intent != null && intent.hasExtra("loginState")) {
            AppJumpUtil.appsFlyerEnabled = intent.getBooleanExtra("loginState", false);
            AppJumpUtil.guestMode = !AppJumpUtil.appsFlyerEnabled;
        }
    }

    public static void handleMessage(Context context, Bundle bundle) {
        PushNotificationHelper.showForegroundPush(context, bundle);
    }

    public static boolean handleOnKeyBack() {
        // Back presses are handled in a fixed order: the menu navigation first, then the refresh
        // fragment, then the primary fragment. Short-circuiting means the primary fragment is
        // asked only if the refresh fragment did not consume the press. If nothing consumes it,
        // the exit popup is shown.
        if (MenuNavigation.isShowing()) {
            MenuNavigation.dismissNavigation();
        } else if ((AppJumpUtil.getRefreshFragment() != null && AppJumpUtil.getRefreshFragment().onBackPressed()) || (AppJumpUtil.getPrimaryFragment() != null && AppJumpUtil.getPrimaryFragment().onBackPressed())) {
        } else {
            if (AppJumpUtil.getWindowHandler() != null)
                AppJumpUtil.getWindowHandler().showExitPop();
        }
        // Always returns true, so the caller never falls back to the default back behaviour.
        // Leaving the app goes through the exit popup.
        return true;
    }

    public static void handleOrientationEventListener(Activity activity) {
        // The new listener replaces any earlier one.
        AppJumpUtil.setOrientationListener(new MyOrientationEventListener(activity));
        if (AppJumpUtil.getOrientationEventListener().canDetectOrientation() != true) {
            AppJumpUtil.showToastOnThread("Can't Detect Orientation!", false);
        }
        // The listener is left disabled here. Some other caller must enable it before orientation
        // changes are reported.
        AppJumpUtil.getOrientationEventListener().disable();
    }

    public static void hideSecBase(boolean isQuote) {
        AppJumpUtil.showDetailFragment(isQuote);
    }

    public static void initApplication(Context context, AppStatus appStatus, String appName) {
        // forceRefresh is true only when the package name is exactly "com.talrotia.android.iq".
        AppJumpUtil.setForceRefresh("com.talrotia.android.iq".equals(context.getPackageName()));
        // The context and resources are stored before any other initialisation step, because
        // AppJumpUtil.appContext is read later, for example by SettingHelper.initLan at the end of
        // this method.
        AppJumpUtil.appContext = context;
        AppJumpUtil.appResources = context.getResources();
        AppJumpUtil.detectUserRegion();
        AppJumpUtil.setAppStatus(appStatus);
        VelbenixUiHelper.reloadGreyoutMessages();
        String version = "";
        try {
            // If the package lookup fails, version stays empty and the agent string below still
            // gets built, with nothing after the slash.
            PackageInfo pInfo = Target33Util.getPackageInfoCompat(context.getPackageManager(), context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // The agent string has the form "appName/versionName (Android release) manufacturer
        // model". For example, appName "Q" with an empty version gives "Q/ (Android …) …".
        System.setProperty("http.agent", (appName + "/" + version + " (" + "Android " + Build.VERSION.RELEASE + ") " + Build.MANUFACTURER + " " + Build.MODEL));
        SettingHelper.checkTVSHortCut();
        SettingHelper.initLan(AppJumpUtil.appContext);

        LoginState.updateStates();
    }

    public static void initDeviceParams(Activity activity) {
        InitUtil.initScreenMetrics(activity);
    }

    public static void initFreeUserId() {
        PushNotificationHelper.registerDevice();
    }

    public static void initTestAdAndHost() {
        InitUtil.checkTestMode();
        InitUtil.fetchServerHost();
    }

    public static boolean isExternalLogin() {
        return LoginManager.isExternalLogin();
    }

    public static boolean isFootprintOn() {
        return AppJumpUtil.getGeneralPreferences().getBoolean("is_footprint_on", false);
    }

    public static boolean isHadVerifyCompany() {
        return LoginManager.companyVerified;
    }

    public static boolean isHkQuoteTypeBmp() {
        return LoginState.isStatusTwo();
    }

    public static boolean isHkQuoteTypeDL() {
        return LoginState.isStatusZero();
    }

    public static boolean isHkQuoteTypeSs() {
        return LoginState.isStatusThree();
    }

    public static boolean isJumpFromMenu() {
        return AppJumpUtil.hasNewsSync;
    }

    public static boolean isLoginBannerOn() {
        return RemoteConfig.isLoginBannerOn();
    }

    public static boolean isLoginOn() {
        return AppJumpUtil.appsFlyerEnabled;
    }

    public static boolean isRevampQuoteOn() {
        return RemoteConfig.isQuotePageVersionOn();
    }

    public static boolean isShowingTerminalDialog() {
        return LoginManager.companyTerminated;
    }

    public static boolean isSurveyOn() {
        return RemoteConfig.isSurveyOn();
    }

    public static boolean isTestAd() {
        return AppJumpUtil.isDebugLogging;
    }

    public static void jumpToMenu(int parmas) {
        AppJumpUtil.navigatePendingTab();
        AppJumpUtil.navigateToSavedTab(parmas);
        AppJumpUtil.handlePendingJump();
    }

    public static void jumpToWatchlistPage() {
        WatchlistStore.isImporting = true;
        ModuleManager.changeMainMenuByChild(30, 0);
    }

    public static void loginQuoteServer(String userName, String userPassword, String extra) {
        LoginManager.loginQuoteServer(userName, userPassword, extra);
    }

    public static void needHandleAutoLoginByExternalLogin() {
        if (isExternalLogin()) {
            // The external-login flag works as a one-shot: when it is set, auto-login handling is
            // requested and the flag is cleared, so a second call does nothing.
            AuxiliaryUtil.setNeedHandleAutoLogin(true);
            writeExternalLogin(false);
        }
    }

    public static Response.ErrorListener newRequestErrorListener(boolean toRefresh) {
        return new AppJumpUtil.RefreshErrorListener(toRefresh);
    }

    public static void onMainActivityDestroy() {
        if (LoginManager.progressDialog != null && LoginManager.progressDialog.isShowing())
            LoginManager.progressDialog.dismiss();
        if (LoginManager.errorDialog != null && LoginManager.errorDialog.isShowing())
            LoginManager.errorDialog.dismiss();
        // This flag is reset only by showLoginByKickOut.
        if (!activityDestroyed)
            activityDestroyed = true;
        if (ipoPopup != null) {
            ipoPopup.dismissIfShowing();
            ipoPopup = null;
        }
        // The guide is closed only when GuideManager.enabled is false. An enabled guide is left to
        // its own handling.
        if (GuideManager.currentGuide != null && GuideManager.currentGuide.isShowing() && !GuideManager.enabled) {
            GuideManager.currentGuide.dismiss();
        }
        SurveyPopupManager.installedToday = false;
    }

    // Turns a speech recognition result into a stock code and opens it
    public static void onMainActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result is handled only for request code 1234, RESULT_OK and a pending voice search.
        // Clearing voiceAvailable first makes sure a repeated result is not processed twice.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK && SearchKeypadDialog.voiceAvailable) {
            SearchKeypadDialog.voiceAvailable = false;
            List<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Every recognised candidate is shown as a toast, but only the first one is used.
            for (String result : results) {
                AppJumpUtil.showToast(result);
            }
            // Spaces are removed and the rest goes through integer parsing, which also strips
            // leading zeros. For example, "0 0 7 0 0" becomes "00700", which parses to 700, giving
            // code "700".
            String code = results.get(0).replaceAll("[ ]", "");
            try {
                code = String.valueOf(Integer.parseInt(code));
                // Numbers longer than 5 digits, such as "123456", are sent to the name lookups by
                // throwing. Non-numeric text reaches the catch block through the parse failure
                // instead.
                if (code.length() > 5) {
                    throw new Exception();
                }
            } catch (Exception e) {
                if (code != null && !code.equals("")) {
                    // The lookups run in order: keyword value, then Hong Kong code, then China
                    // code. The first non-empty result wins. If all three are empty, code becomes
                    // "" and a "cannot recognise" toast is shown.
                    String tempCode = AppJumpUtil.getKeywordValue(code);
                    if (tempCode == null || tempCode.equals("")) {
                        tempCode = AppJumpUtil.getHkStockCode(code);
                        if (tempCode == null || tempCode.equals("")) {
                            code = AppJumpUtil.getChinaStockCode(code);
                            if (code == null || code.equals("")) {
                                code = "";
                                CustomToast.makeText(AppJumpUtil.appContext, AppJumpUtil.getResString(StringRes2.com_talrotia_recognition_cannotRecoding),
                                        1L).show();
                            }
                        } else {
                            code = tempCode;
                        }
                    } else {
                        code = tempCode;
                    }
                } else {
                    code = "";
                }
            }
            // The keypad is dismissed unless it is locked. onCodeSelected runs only when a code
            // was found.
            if (AppJumpUtil.currentFragment.keyboard != null && !AppJumpUtil.currentFragment.keyboard.isKeypadLockedNow()) {
                AppJumpUtil.currentFragment.keyboard.dismiss();
            }
            if (!code.equals("")) {
                AppJumpUtil.currentFragment.onCodeSelected(code);
            }
        }
    }

    public static void onWelcomeRetryClick(Activity mContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Initialisation runs on a new background thread. retryFinish is called straight
                // away on the calling thread and does not wait for startInit to complete.
                InitUtil.startInit();
            }
        }).start();
        AppJumpUtil.getRetryCallback().retryFinish();
    }

    public static void register(GCMRegistOrUnRegistInterface gcmInterface, String gcmUrl, String... args) {
        GcmRegistrar.registerGcm(gcmInterface, gcmUrl, PushNotificationHelper.getUserId(), args);
    }

    public static void registerAlert4Server(String regId) {
        PushNotificationHelper.onRegistIdChanged(regId);
    }

    public static void remoteConfigInit(Context context) {
        RemoteConfig.fetchConfig(context);
    }

    public static void requestFullAds(String pos, String groupId, Bundle... extras) {
        AdUtil.requestInterstitial(pos, groupId, extras);
    }

    public static void requestLoginAd(final LinearLayout adContainer) {
        // A banner is created only in chart mode 2. In any other mode the container is left as it
        // is.
        if (LoginState.getChartMode() == 2) {
            loginAdView = AdUtil.createLoginBanner(AdUtil.financeChannel, "stocks", "Login", new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // On failure the container layout is applied with no ad. The banner is
                    // detached from any parent it already has.
                    super.onAdFailedToLoad(loadAdError);
                    AdUtil.applyBannerLayout(adContainer, null);
                    if (getLoginAdView() != null) {
                        if (getLoginAdView().getParent() != null)
                            ((ViewGroup) getLoginAdView().getParent()).removeAllViews();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (getLoginAdView() != null) {
                        // A View can have only one parent, and addView throws if the banner is
                        // still attached elsewhere. Note that removeAllViews clears every child of
                        // that old parent, not only the banner.
                        if (getLoginAdView().getParent() != null)
                            ((ViewGroup) getLoginAdView().getParent()).removeAllViews();
                        AdUtil.applyBannerLayout(adContainer, getLoginAdView());
                        adContainer.addView(getLoginAdView());
                    }
                }
            });
        }
    }

    public static void requestVerifyCompany() {
        LoginManager.verifyCompany();
    }

    public static void saveFreeAlertPref(String key) {
        PushNotificationHelper.markNoticeSuccess(key);
    }

    public static void saveUserInfo(String loginName, String loginPassword, boolean isAutoLogin, boolean isRememberPwd, boolean isLoggedIn) {
        LoginManager.saveLoginPreferences(loginName, loginPassword, isAutoLogin, isRememberPwd, isLoggedIn);
    }

    public static void setAccountId(String accountId) {
        AppJumpUtil.productCode = accountId;
    }

    public static void setAdWithDebug(Boolean debug) {
        AdUtil.debugLogEnabled = debug;
    }

    public static void setAppOpenAds(boolean enable) {
        AppJumpUtil.getGeneralPreferences().edit().putBoolean("app_open_ads", enable).apply();
    }

    public static void setAppScreenHeight(int screenHeight) {
        AppJumpUtil.screenWidth = screenHeight;
    }

    public static void setCurActivity(FragmentActivity activity) {
        AppJumpUtil.currentActivity = activity;
    }

    public static void setFootprintOn(boolean on) {
        AppJumpUtil.getGeneralPreferences().edit().putBoolean("is_footprint_on", on).apply();
    }

    public static void setGAPropertyId(String trackingId) {
        AppJumpUtil.setTrackingId(trackingId);
    }

    public static void setGAScreen(String screenName) {
        AppJumpUtil.logScreen(screenName);
    }

    public static void setGAevent(String category, String action) {
        AppJumpUtil.logEvent(category, action);
    }

    public static void setHandlerInterface(HandlerInterface handlerInterface) {
        InitUtil.setHandler(handlerInterface);
    }

    public static void setHsbcLoginOrLogoutCall(LoginOrLogoutViewsInterface loginOrLogoutViewsInterface) {
        ChartFlags.hsbcLoginCall = loginOrLogoutViewsInterface;
    }

    public static void setIapLoginOrLogoutCall(LoginOrLogoutViewsInterface loginOrLogoutViewsInterface) {
        LoginManager.logoutCallback = loginOrLogoutViewsInterface;
    }

    public static void setIsForHuaWei(boolean isForHuaWei) {
        MainHelper.isForHuaWei = isForHuaWei;
    }

    public static void setIsLanScape(boolean isLanScape) {
        AppJumpUtil.isTablet = isLanScape;
    }

    public static void setIsNeedCrypto(boolean isNeedCrypto) {
        needCrypto = isNeedCrypto;
    }

    public static void setIsRefresh(Boolean isRefresh) {
        AppJumpUtil.isLoaded = isRefresh;
    }

    public static void setIsShowTradingOfAshare(boolean isShowTrading) {
        AppJumpUtil.setHidden(isShowTrading);
    }

    public static void setJumpFromMenu(Boolean isJump) {
        AppJumpUtil.hasNewsSync = isJump;
    }

    public static void setMainActivity(FragmentActivity activity) {
        AppJumpUtil.mainActivity = activity;
    }

    public static void setMenuChangeCallBack(MenuChangeCallBack menuChangeCallBack) {
        AppJumpUtil.setMenuChangeCallback(menuChangeCallBack);
    }

    public static void setMsgDialog() {
        // Creates the dialog that both showErrorMsg overloads use. It is built on the current
        // activity, so it must be called after setCurActivity and again whenever that activity
        // changes.
        LoginManager.errorDialog = new MsgDialog(AppJumpUtil.currentActivity, 1);
    }

    public static void setNeedPopPolicy(boolean isNeedPop) {
        needPopPolicy = isNeedPop;
    }

    public static void setOpenTradePop(OpenTradePop openTradePop) {
        AppJumpUtil.setOpenTradePopup(openTradePop);
    }

    public static void setPolicyListener(PolicyPop.PolicyListener policyListener) {
        MainHelper.policyListener = policyListener;
    }

    public static void setPortfolioHoldingInterface(TradeAPIInterface tradeAPIInterface) {
        AppJumpUtil.setTradeApi(tradeAPIInterface);
    }

    public static void setRetryInterface(RetryInterface retryCallback) {
        AppJumpUtil.setRetryCallback(retryCallback);
    }

    public static void setServerRegion(String loginServer) {
        LoginManager.loginServer = loginServer;
    }

    public static void setServiceForm(String url) {
        AppJumpUtil.lastPage = url;
    }

    public static void setTradeClassName(String className) {
        AppJumpUtil.currentKey2 = className;
    }

    public static void setTradeLoginJmupTo(int page) {
        // Page 10 is stored as 20 when no home page exists. Every other value, and 10 when a home
        // page does exist, is stored unchanged.
        if (!SettingHelper.isExistHome() && page == 10)
            AppJumpUtil.setInitialPageSize(20);
        else
            AppJumpUtil.setInitialPageSize(page);
    }

    public static void setUmsLoginOrLogoutCall(LoginOrLogoutViewsInterface loginOrLogoutViewsInterface) {
        LoginManager.pendingCallback = loginOrLogoutViewsInterface;
    }

    public static void setWelcomeGA() {
        String lan;
        // SC maps to "sc", ENG maps to "en", and any other language falls back to "tc". The logged
        // event name is therefore "Welcome_sc", "Welcome_en" or "Welcome_tc".
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            lan = "sc";
        } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
            lan = "en";
        } else {
            lan = "tc";
        }
        AppJumpUtil.logEvent("Launcher", "Welcome_" + lan);
    }

    public static void setWindowHandleInterface(WindowHandleInterface windowHandleInterface) {
        AppJumpUtil.setWindowHandler(windowHandleInterface);
    }

    public static void setmJumpPosition(int position) {
        AppJumpUtil.ipoType = position;
    }

    public static void showAutoLoginInMain() {
        // Nothing happens unless a session is active and a window handler is set. ACA login takes
        // precedence. Next, IAP auto-login signs in silently and clears the pending auto-login
        // flag. Otherwise the UMS login is shown.
        if (LoginManager.sessionActive && AppJumpUtil.getWindowHandler() != null) {
            if (ChartFlags.acaLogin)
                AppJumpUtil.getWindowHandler().showACALogin(AppJumpUtil.currentActivity);
            else if (IAPUtil.isIapSupported() && IAPUtil.isIapAutoLogin()) {
                IAPUtil.loginSilently();
                AuxiliaryUtil.setNeedHandleAutoLogin(false);
            } else AppJumpUtil.getWindowHandler().showUMSLogin(AppJumpUtil.currentActivity);
        }
    }

    public static void showErrorMsg(String msg) {
        LoginManager.errorDialog.showMessage(msg);
    }

    public static void showIpoSubscribPop(final FragmentActivity activity, final String code) {
        if (AppJumpUtil.isMainApp()) {
            // Wait until the trade day is known before deciding on the popup
            if (TextUtils.isEmpty(IpoUtils.getDefaultStockCode())) {
                // The observer is bound to the activity's lifecycle and removes itself after its
                // first change. If the default code is still empty at that point, the popup is
                // dropped and no retry follows.
                LiveDataBus.getInstance().with("TradeDay").observe(activity, new Observer<Object>() {
                    @Override
                    public void onChanged(@Nullable Object obj) {
                        if (!TextUtils.isEmpty(IpoUtils.getDefaultStockCode())) {
                            // Calls this method again now that the code is known. The empty check
                            // above then passes and the normal preference checks run.
                            showIpoSubscribPop(activity, code);
                        }
                        LiveDataBus.getInstance().with("TradeDay").removeObserver(this);
                    }
                });
                return;
            }
            SharedPreferences prefs = AppJumpUtil.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
            if (prefs != null) {
                if (SettingHelper.globalLan != SettingHelper.ENG) {
                    // The guide flags default to true, so the popup is considered only after every
                    // listed guide has been stored as false. Non-English users need all three keys
                    // set to false, while English users need only the last two.
                    if (!prefs.getBoolean("GUIDE_dashboard_3.3.29", true) && !prefs.getBoolean("GUIDE_US_promote_3.3.29", true) && !prefs.getBoolean("GUIDE_dashboard_etf_3.4.9", true)) {
                        showIpoGuidePop(prefs, activity, code);
                    }
                } else if (!prefs.getBoolean("GUIDE_US_promote_3.3.29", true) && !prefs.getBoolean("GUIDE_dashboard_etf_3.4.9", true)) {
                    showIpoGuidePop(prefs, activity, code);
                }
            }

        }
    }

    public static void showLoadingDialog() {
        // A new dialog replaces the stored reference on every call. dismissLoadingDialog and
        // onMainActivityDestroy only reach the most recent one.
        LoginManager.progressDialog = new MsgDialog(AppJumpUtil.currentActivity, 0);
        LoginManager.progressDialog.show();
    }

    public static void showLoginByKickOut() {
        // The login popup is dismissed before being shown again, so two popups are never stacked.
        // Both flags are then cleared, so the next call does nothing until kickedOut is set again.
        if (kickedOut && AppJumpUtil.getWindowHandler() != null) {
            AppJumpUtil.getWindowHandler().dismissLoginOrLogoutPop();
            AppJumpUtil.getWindowHandler().showLoginOrLogoutPop(AppJumpUtil.currentActivity);
            kickedOut = false;
            activityDestroyed = false;
        }
    }

    public static void showOpenAD() {
        AdUtil.appOpenAdManager.showAdIfAvailable(AppJumpUtil.currentActivity);
    }

    public static void showSecBase(int what, String key, boolean isDivider) {
        AppJumpUtil.switchToFragment(what, key, isDivider);
    }

    public static void subscriberIAP() {
        IAPUtil.startIapLogin();
    }

    public static void unRigistAll(String token) {
        PushNotificationHelper.deleteDevice(token);
    }

    public static void unregister(GCMRegistOrUnRegistInterface gcmInterface, String gcmUrl, String gcmUnRegUrl, String... args) {
        GcmRegistrar.unregisterGcm(gcmInterface, gcmUrl, gcmUnRegUrl, PushNotificationHelper.getUserId(), args);
    }

    public static void updateAIStockAnalysisList() {
        AiStockHelper.reloadAll();
    }

    public static void verifyMQUser(Context context, String userName, String userPassword) {
        LoginManager.login(context, userName, userPassword);
    }

    // Checks the encrypted package name before initialising, otherwise opens the given error activity
    public static void verifyPackageName(final FragmentActivity hostActivity, final Class msgActivity) {
        new Thread() {
            @Override
            public void run() {
                // The package name is encrypted on this worker thread and compared with the secret
                // key. If encryption throws, getPackage stays null and the comparison is false,
                // unless the main-app check passes.
                String currentApkPackage = hostActivity.getApplicationContext().getPackageName();
                String getPackage = null;
                try {
                    getPackage = TripleDesHelper.encrypt3Des(currentApkPackage, "QUOTE_SERVICE_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppJumpUtil.isMainApp() || TripleDesHelper.getSecretKey().equals(getPackage)) {
                    AppJumpUtil.updateLandscapeState(hostActivity);
                    // In the success case, initApp is called from this worker thread, not from the
                    // main thread.
                    InitUtil.initApp(hostActivity, hostActivity.getApplicationContext());
                } else {
                    // The rejected package name is passed to the error activity as the "package"
                    // extra. The host activity is then finished.
                    Intent errorIntent = new Intent(hostActivity, msgActivity);
                    errorIntent.putExtra("package", currentApkPackage);
                    hostActivity.startActivity(errorIntent);
                    hostActivity.finish();
                }
            }
        }.start();
    }

    public static void writeExternalLogin(boolean able) {
        LoginManager.setExternalLogin(able);
    }
    public static void showErrorMsg(String errorMsg, MsgDialog.OnConfirmClickListener listener) {
        // Depends on setMsgDialog having created errorDialog first, in the same way as the
        // single-argument overload.
        LoginManager.errorDialog.showMessageWithListener(errorMsg, listener);
    }

    /**
     * Both Bundle overloads skip the request while the appsFlyerEnabled flag is true. They post to
     * the main looper with no delay, so even a call from the main thread runs on a later loop
     * pass. An empty code is replaced by the section name before the request is made.
     */
    public static void delayRequestFullAd(final String code, final String groupId, final Bundle... extras) {
        if (!AppJumpUtil.appsFlyerEnabled) {
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        requestFullAds(MainHelper.getCodeOrDefault(code), groupId, extras);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * This overload behaves like the one above but passes null as the group id. It is separate
     * from the (String, boolean) overload, which reads a delay from remote config.
     */
    public static void delayRequestFullAd(final String code, final Bundle... extras) {
        if (!AppJumpUtil.appsFlyerEnabled) {
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        requestFullAds(MainHelper.getCodeOrDefault(code), null, extras);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
