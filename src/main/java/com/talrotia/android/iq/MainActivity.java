/*
 * Hosts the main screen. On create it reads launch extras, registers itself and a login/logout
 * window handler with MainHelper, inflates the main layout and picks the first menu through
 * ModuleManager.changeMainMenu. changeMainMenu here, the MenuChangeCallBack given to MainHelper,
 * puts each module's fragment into main_content. A retry bar and a network-status bar sit over the
 * content: retry and retryFinish toggle the first on the UI thread, and a heartbeat LiveData
 * stream drives the second. openProductInfo sets menuOpened and restoreLastFragment clears it.
 * Shared state lives mostly in static fields of AppGlobals, MainHelper, MenuFragment and
 * LoginDialog.
 */
package com.talrotia.android.iq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.IAPUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.external.utils.Target33Util;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.status.BaseActivity;
import com.talrotia.mq.setting.ProductInfoFrag;
import com.talrotia.mq.setting.SettingFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.floating.OverlayPermissionHelper;
import app.login.LoginDialog;

public class MainActivity extends BaseActivity implements MenuChangeCallBack,RetryInterface {

    public LinearLayout retryLayout;
    private TransTextView retryTextView;
    /**
     * Comes from the "start" extra and is used once by changeMainMenu(20), which passes
     * needAD=false to the fragment and then clears the flag.
     */
    private boolean needAd = false;
    /**
     * True until the first changeMainMenu(20), which passes checkStatusFlag=true once and then
     * clears it.
     */
    private boolean checkStatus = true;
    public View rootView;

    /**
     * Set once in onCreate to whether a session is active and a window handler exists; while true,
     * onResume neither asks for notification permission nor re-jumps to the checked menu.
     */
    private boolean skipMenuJump = false;

    /**
     * Last heartbeat state shown. It starts at -1, so the first state delivered is applied unless
     * it is -1. retry also reads it.
     */
    private int lastHeartBeatStatus = -1;

    /**
     * True between onPause and the next onResume.
     */
    private boolean isPaused = false;

    /**
     * Always looks up the status bar but only observes the heartbeat when appsFlyerEnabled is set.
     * State 0 hides the bar, 1 and 2 show it with their own text, and any other value changes
     * nothing.
     */
    private void setupNetworkStatus(View rootView) {
        networkStatusLayout = rootView.findViewById(R.id.network_status_ly);

        if (!AppGlobals.appsFlyerEnabled) {
            return;
        }

        final TransTextView retryText = networkStatusLayout.findViewById(R.id.retry);
        LiveDataBus.getInstance().with(LiveDataBusKeys.heartBeatStatus).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (o != null && o instanceof Integer) {
                    int state = (int) o;
                    // Repeated heartbeats with the same state are skipped, so the text and
                    // visibility are not reset each time.
                    if (state == lastHeartBeatStatus) {
                        return;
                    }
                    lastHeartBeatStatus = state;
                    switch (state) {
                        case 0:
                            networkStatusLayout.setVisibility(View.GONE);
                            break;
                        case 1:
                            retryText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_network_signal_state01));
                            networkStatusLayout.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            retryText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_network_signal_state02));
                            networkStatusLayout.setVisibility(View.VISIBLE);
                            break;
                    }

                }
            }
        });
        // Writes the stream's current value back to itself, which notifies observers again, so the
        // bar shows the state that was set before this observer existed.
        LiveDataBus.getInstance().with(LiveDataBusKeys.heartBeatStatus).setValue(LiveDataBus.getInstance().with(LiveDataBusKeys.heartBeatStatus).getValue());
    }

    /**
     * Reads rootView, so it must run after inflation. Tapping the retry text refreshes the current
     * main fragment.
     */
    private void setupRetryLayout() {
        retryLayout = rootView.findViewById(R.id.retry_Layout);
        retryTextView = retryLayout.findViewById(R.id.retry);
        retryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHelper.getCurrentMainFragment().refresh();
            }
        });
        RelativeLayout layout = rootView.findViewById(R.id.main_part);
        // The cast requires main_part's parent to be a RelativeLayout. The bottom margin keeps the
        // content MenuFragment.SHORTCUT_HEIGHT above its parent's bottom edge.
        ViewGroup.MarginLayoutParams relativeParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        relativeParams.setMargins(0, 0, 0, MenuFragment.SHORTCUT_HEIGHT);
        layout.setLayoutParams(relativeParams);
    }

    /**
     * Static, so it outlives this instance. It is set only when the "check_permission" extra is
     * present and cleared by the first onResume that acts on it.
     */
    private static boolean checkPermissionOnStart;
    /**
     * Set by openProductInfo and cleared by restoreLastFragment. The login handlers and
     * navIconClick read it to put the previous fragment back first.
     */
    private boolean menuOpened = false;
    private View networkStatusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Extras are read only when present, so needAd stays false and checkPermissionOnStart
        // keeps its earlier static value when they are missing.
        if (intent != null && intent.hasExtra("start")) {
            needAd = intent.getBooleanExtra("start", false);
        }

        if (intent != null && intent.hasExtra("check_permission")) {
            checkPermissionOnStart = intent.getBooleanExtra("check_permission", false);
        }
        MainHelper.handleMainExtra(getIntent());

        AppGlobals.setFirebaseUserProperty();
        // Crashlytics gets the custom user id when appsFlyerEnabled is set, otherwise the push
        // helper's user id.
        FirebaseCrashlytics.getInstance().setUserId(AppGlobals.appsFlyerEnabled ? AppGlobals.customUserId : PushNotificationHelper.getUserId());

        MainHelper.setCurActivity(this);
        MainHelper.setMainActivity(this);
        MainHelper.setMenuChangeCallBack(this);
        MainHelper.setHsbcLoginOrLogoutCall(LoginDialog.scanCallback);
        MainHelper.setIapLoginOrLogoutCall(LoginDialog.loginCallback);
        // Both showLoginOrLogoutPop and showUMSLogin first restore the previous fragment when
        // product info is open. They turn animationEnabled off beforehand, so restoreLastFragment
        // takes its immediate-replace branch rather than its delayed one.
        MainHelper.setWindowHandleInterface(new WindowHandleInterface() {

            @Override
            public boolean isWindowShowing() {
                return LoginDialog.isLoginShowing();
            }

            @Override
            public void dismissLoginOrLogoutPop() {
                LoginDialog.dismissLoginViews();
            }

            @Override
            public void showLoginOrLogoutPop(final Context context) {
                if (menuOpened) {
                    AppGlobals.animationEnabled = false;
                    restoreLastFragment();
                }
                // With IAP support the login is shown through the overload that takes two extra
                // true flags.
                if (IAPUtil.isIapSupported()) {
                    LoginDialog.showLogin(context, true, true);
                } else {
                    LoginDialog.showLogin(context);
                }
            }

            @Override
            public void showACALogin(final Context context) {
                LoginDialog.showLogin(context);
            }

            @Override
            public void showUMSLogin(final Context context, boolean... enableIAP) {
                if (menuOpened) {
                    AppGlobals.animationEnabled = false;
                    restoreLastFragment();
                }
                LoginDialog.showLogin(context, enableIAP);
            }

            @Override
            public void showExitPop() {
                showExitDialog(MainActivity.this);
            }

        });
        AuxiliaryUtil.setTheme(this, false);

        rootView = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // Reacts only when the height changes, e.g. from 1800 to 1700. It then re-inits device
        // params, records 1700 as app height, resizes an open navigation popup to screen width by
        // app height minus SHORTCUT_HEIGHT and refits an open login dialog. Exceptions are printed
        // so a layout pass cannot crash.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int h = bottom - top;
                int oldh = oldBottom - oldTop;
                if (h != oldh) {
                    try {
                        MainHelper.initDeviceParams(MainActivity.this);
                        MainHelper.setAppScreenHeight(h);
                        if (MenuNavigation.isShowing()) {
                            MenuNavigation.navigationPop.update(AuxiliaryUtil.getScreenWidth(),AuxiliaryUtil.getAppScreenHeight() - MenuFragment.SHORTCUT_HEIGHT);
                        }
                        if(LoginDialog.isLoginShowing()) {
                            LoginDialog.fitDialogToScreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Must come before the changeMainMenu calls below, because changeMainMenu calls
        // retryFinish, which dereferences retryLayout.
        setupRetryLayout();
        rootView.findViewById(R.id.retry);
        setContentView(rootView);

        // Handle screen switch dynamic
        MainHelper.handleOrientationEventListener(this);

        skipMenuJump = (LoginManager.sessionActive && (AppGlobals.getWindowHandler() != null));
        MainHelper.showAutoLoginInMain();

        // On API 24+, when settings asked for a recreate, the flag is cleared and the menu that
        // was active before settings comes back, with 40 mapped to 20 if swipe-back is enabled.
        // Menu 99 opens after it, and getBase maps 99 to a SettingFragment. Otherwise the app
        // starts on menu 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SettingHelper.needRecreate) {
            SettingHelper.needRecreate = false;
            if (RevampUtils.swipeBackEnabled && ModuleManager.beforeSetting == 40) {
                ModuleManager.changeMainMenu(20);
            } else {
                ModuleManager.changeMainMenu(ModuleManager.beforeSetting);
            }
            ModuleManager.changeMainMenu(99);
        } else {
            ModuleManager.changeMainMenu(20);
        }

        // Register for server alerts
        MainHelper.registerAlert4Server(MainHelper.getRegId());

        MainHelper.showLoginByKickOut();

        // The IPO subscription pop is shown on each create until AppGlobals.ipoSubscribDone is
        // set.
        if (!AppGlobals.ipoSubscribDone) {
            MainHelper.showIpoSubscribPop(this, "");
        }

        WatchlistStore.loadAllPortfolios();
        setupNetworkStatus(rootView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Target33Util.handleRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * A back key-down is consumed or not as MainHelper.handleOnKeyBack decides. Other keys go to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handle:
            {
                return MainHelper.handleOnKeyBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainHelper.setRetryInterface(this);
        // The notification-permission check runs at most once per pending flag, and only when
        // skipMenuJump is false.
        if (checkPermissionOnStart && !skipMenuJump) {
            checkPermissionOnStart = false;
            Target33Util.checkNotificationPermissionOnStartApp(MainActivity.this);
        }
        isPaused = false;
        MainHelper.setCurActivity(this);
        MainHelper.setMainActivity(this);

        // Show open ad
        MainHelper.showOpenAD();

        // -------- Handle for main menu states --------
        if (!skipMenuJump) {
            // Re-jumps to the radio button that is checked so the main content matches the menu
            // after returning. Nothing happens if the menu fragment has not created its group.
            if (MenuFragment.mRadiogroup != null) {
                int id = MenuFragment.mRadiogroup.getCheckedRadioButtonId();
                MainHelper.jumpToMenu(id);
            }
        }

        SettingHelper.checkNoticeRight();

        MainHelper.remoteConfigInit(MainActivity.this);
        MainHelper.setIsLanScape(false);
    }

    /**
     * Hides the retry bar, then asks ModuleManager for the fragment. A null fragment changes
     * nothing, and exceptions are printed, not thrown. For id 20 the arguments are built from the
     * one-shot flags. Example: the first call after launching with start=true gives {needAD=false,
     * checkStatusFlag=true}. Later calls give no Bundle, so setArguments is not called.
     */
    @Override
    public void changeMainMenu(int id) {
        try {
            retryFinish();
            Fragment fragment = ModuleManager.getFragment(id);
            if (fragment != null) {
                if (id == 20) {
                    Bundle intent = null;
                    if (needAd) {
                        needAd = false;
                        intent = new Bundle();
                        intent.putBoolean("needAD", false);
                    }
                    if (checkStatus) {
                        checkStatus = false;
                        if (intent == null) {
                            intent = new Bundle();
                        }
                        intent.putBoolean("checkStatusFlag", true);
                    }
                    if (intent != null) {
                        fragment.setArguments(intent);
                    }
                }
                MainHelper.changeMainFragment(MainActivity.this, R.id.main_content, fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only id 99 yields a fragment, a new SettingFragment. Every other id yields null.
     */
    @Override
    public BaseFragment getBase(int id) {
        if (id == 99) {
            return new SettingFragment();
        } else {
            return null;
        }
    }

    @Override
    public RefreshContentFragment getChildfrag(int id) {
        return null;
    }

    /**
     * Acts only while product info is open: it restores the previous fragment at once, because
     * animations are turned off first.
     */
    @Override
    public void navIconClick() {
        if (menuOpened) {
            AppGlobals.animationEnabled = false;
            restoreLastFragment();
        }
    }

    /**
     * Target33Util always sees the result first and MainHelper always sees it last. Codes 1001 and
     * 1002 are handled as overlay-permission results only when debug logging is on and the API is
     * 23+.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Target33Util.handleOnActivityResult(requestCode, resultCode, data);

        // For draw on top purpose
        if ((requestCode == 1001 || requestCode == 1002) && AppGlobals.isDebugLogging && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both codes toast the outcome. On success, 1001 turns on the floating window and 1002
            // the footprint window, then the helper is told which code succeeded.
            if (!Settings.canDrawOverlays(this)) {
                CustomToast.makeText(this,
                        AuxiliaryUtil.getString(R.string.com_talrotia_setting_toast_failed), 1L).show();
            } else {
                CustomToast.makeText(this,
                        AuxiliaryUtil.getString(R.string.com_talrotia_setting_toast_success), 1L).show();
                if (requestCode == 1001) {
                    LiveDataBus.getInstance().with("floating_window_on").setValue(true);
                } else if (requestCode == 1002) {
                    LiveDataBus.getInstance().with("floating_footprint_window_on").setValue(true);
                }
                OverlayPermissionHelper.requestPermission(requestCode);
            }
        }

        MainHelper.onMainActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Cancel only closes it. Confirm sets
     * MyApplication.exitPending before finishing the given activity.
     */
    public void showExitDialog(Activity activity) {
        new AlertDialog.Builder(activity).setMessage(AuxiliaryUtil.getString(R.string.com_talrotia_exit_the_system)).setNegativeButton(activity.getResources().getString(R.string.com_talrotia_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton(activity.getResources().getString(R.string.com_talrotia_confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    MyApplication.exitPending = true;
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setCancelable(false).create().show();
    }

    @Override
    public void hideSecBase(boolean hidePort) {
        MainHelper.hideSecBase(hidePort);
    }

    @Override
    public void showSecBase(String tag, boolean hidePort) {
        MainHelper.showSecBase(R.id.main_content, tag, hidePort);
    }

    /**
     * Runs only when appsFlyerEnabled is false, but menuOpened is set either way. With animations
     * on it clears the radio selection with check(-1) and sets menuJumpSkipped before swapping in
     * ProductInfoFrag(1). Login views are dismissed 300 ms later.
     */
    public void openProductInfo() {
        if (!AppGlobals.appsFlyerEnabled) {
            if (MenuNavigation.isShowing()) {
                MenuNavigation.dismissNavigation();
            }
            if (AppGlobals.animationEnabled) {
                AppGlobals.menuJumpSkipped = true;
                if (MenuFragment.mRadiogroup != null){
                    MenuFragment.mRadiogroup.check(-1);
                }
            }
            try {
                retryFinish();
                MainHelper.changeMainFragment(MainActivity.this, R.id.main_content, ProductInfoFrag.newInstance(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoginDialog.dismissLoginViews();
                }
            }, 300);
        }
        menuOpened = true;

    }


    /**
     * Posting to retryLayout makes the change run on the UI thread.
     */
    @Override
    public void retry() {
        retryLayout.post(new Runnable() {

            @Override
            public void run() {
                MainHelper.getCurrentMainFragment().dismissAllLoading();
                // The retry bar stays hidden in heartbeat state 2, when the status bar already
                // shows its own message.
                if (retryLayout.getVisibility() != View.VISIBLE && lastHeartBeatStatus != 2) {
                    retryTextView.setText(AuxiliaryUtil.getString(R.string.com_talrotia_retry));
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void retryFinish() {
        retryLayout.post(new Runnable() {

            @Override
            public void run() {
                if (retryLayout.getVisibility() != View.GONE) {
                    retryLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * With no current fragment, this only clears menuOpened. With animations on it shows the
     * login, then after 300 ms turns animations off. It re-checks the current menu's radio button
     * when the group exists and curMenuId is not -1, and otherwise replaces main_content directly.
     * With animations off it replaces main_content at once.
     */
    public void restoreLastFragment() {
        if (AppGlobals.currentFragment != null) {
            if (AppGlobals.animationEnabled) {
                LoginDialog.showLogin(this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppGlobals.animationEnabled = false;
                        if (MenuFragment.mRadiogroup != null && ModuleManager.curMenuId != -1) {
                            MenuFragment.mRadiogroup.check(ModuleManager.curMenuId);
                        } else {
                            AppGlobals.replaceFragment(MainActivity.this, R.id.main_content, AppGlobals.currentFragment);
                        }
                    }
                }, 300);
            } else {
                AppGlobals.replaceFragment(MainActivity.this, R.id.main_content, AppGlobals.currentFragment);
            }
        }

        menuOpened = false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The static login dialog and navigation popup can still be open from an earlier instance, so
     * they are dismissed here. If dismissing throws, the reference is dropped instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (LoginDialog.loginDialog != null && LoginDialog.loginDialog.isShowing()) {
            try {
                LoginDialog.loginDialog.dismiss();
            } catch (Exception e) {
                LoginDialog.loginDialog = null;
            }
        }
        if (MenuNavigation.isShowing()) {
            try {
                MenuNavigation.navigationPop.dismiss();
            } catch (Exception e) {
                MenuNavigation.navigationPop = null;
            }
        }
    }

    /**
     * Changes the retry bar's bottom margin on the existing params object without calling
     * setLayoutParams. The cast needs a RelativeLayout parent.
     */
    @Override
    public void setMargin(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) retryLayout.getLayoutParams();
        params.bottomMargin = margin;
    }

    @Override
    protected void onDestroy() {
        // MainHelper is notified before the framework teardown in super.onDestroy.
        MainHelper.onMainActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Reapplies the theme, refreshes the root view's general background, and sets the same
     * rootView as content again.
     */
    public void refreshTheme() {
        AuxiliaryUtil.setTheme(this, true);
        AuxiliaryUtil.changeViewGeneralBG(rootView);
        setContentView(rootView);

    }
}
