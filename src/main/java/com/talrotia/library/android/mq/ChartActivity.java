/*
 * Hosts a full-screen FullChartFragment and switches between portrait and landscape using sensor
 * readings, system and app rotation settings, and static flags shared through AppJumpUtil.
 * onCreate picks the requested orientation, the theme and the chart style before it inflates the
 * layout. It then reads the login state, wires the retry and network-status bars to LiveDataBus
 * keys, and shows the fragment with the launch intent's extras. Each later orientation change
 * rebuilds the fragment from the static savedExtras bundle. The sensor listener runs only between
 * onResume and onPause, and a back press either drops to portrait or finishes, depending on
 * chartMode.
 */
package com.talrotia.library.android.mq;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.ChartFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.chart.FullChartFragment;
import com.talrotia.library.status.BaseActivity;

import app.chart4.ChartStyleStore;
import app.chart4.ChartStyles;

import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.StyleIds;
import app.res.ViewIds;

import app.login.LoginDialog;

import app.chart.style.ChartStyle;

public class ChartActivity extends BaseActivity {

    private View contentView;
    /**
     * onCreate replaces this with the real orientation, so onConfigurationChanged reacts only when
     * the orientation differs from the one the layout was built for.
     */
    private int lastOrientation = Integer.MIN_VALUE;

    /**
     * Static, so all instances share it. Rotations rebuild the fragment with this bundle, while
     * onCreate passes the intent's extras instead.
     */
    public static Bundle savedExtras = new Bundle();
    /**
     * Static. When false, onCreate keeps the theme set by applyActivityTheme and chartStyle stays
     * null.
     */
    public static boolean useDynamicTheme = true;
    /**
     * The chart style picked with the theme in onCreate; the chart fragment draws in it.
     */
    public ChartStyle chartStyle;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only orientation changes rebuild the fragment and recolor the window. Other
        // configuration changes only reach super.
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
            showMainFragment(savedExtras);
            changeWindowBackgroundColor(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        }

    }

    ChartActivity.OrientationListener orientationListener;
    private TransTextView retryButton;
    public LinearLayout retryLayout;



    private View networkStatusLayout;
    /**
     * -1 means no heartbeat status has been seen yet, so the first status of 0, 1 or 2 is always
     * applied.
     */
    private int lastNetworkStatus = -1;


    /**
     * Maps raw sensor degrees to portrait or landscape requests, but skips readings while rotation
     * is disabled, the app is in the background, or a login dialog or popup is showing.
     */
    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // If the system setting is missing, -1 stays, which is not 0, so the system setting
            // does not block rotation.
            int autoRotate = -1;
            try {
                autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // 判断当前是否允许自动旋转
            if (!SettingHelper.smartChartRotate && autoRotate == 0) {
                // Rotation is blocked only when the app's smart rotate setting is off and system
                // auto-rotate is 0. Either one being on lets the reading through.
                return;
            }
            // ORIENTATION_UNKNOWN is reported when the sensor can't tell, for example when the
            // device lies flat.
            if (orientation == ORIENTATION_UNKNOWN)
                return;
            if (!AppJumpUtil.getAppStatus().isAppOnForeground()){
                return;
            }
            //弹窗显示时不自动旋转屏幕
            Dialog activeDialog = LoginDialog.loginDialog;
            if (activeDialog != null && activeDialog.isShowing()) {
                return;
            }
            //如果当前有弹窗  不自动旋转
            if (ChartFlags.popupShowing && ChartFlags.popupActive){
                return;
            }
            // 回到竖屏方向
            if ((!AppJumpUtil.isNaturalLandscape() && (orientation < 15 || orientation > 345 ||
                    (orientation > 165 && orientation < 195))) ||
                    (AppJumpUtil.isNaturalLandscape() && (((orientation > 75) && (orientation < 105)) ||
                            ((orientation > 255) && (orientation < 285))))) {
                // Portrait band: for a device whose natural orientation is not landscape, readings
                // within 15 degrees of 0 or 180 (for example 8 or 190) land here. Outside chart
                // mode the activity finishes. In chart mode, portrait is locked again only if the
                // landscape branch had set isTablet. A reading like 40 matches neither band and
                // changes nothing.
                if (!AppJumpUtil.chartModeFlag) {
                    finish();
                    AppJumpUtil.isTablet = false;
                } else if (AppJumpUtil.isTablet) {
                    AppJumpUtil.isTablet = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                AppJumpUtil.isPhone = true;
                AppJumpUtil.isPhone = false;
            // 转到横屏方向
            } else if ((AppJumpUtil.isNaturalLandscape() && (orientation < 15 || orientation > 345 ||
                    (orientation > 165 && orientation < 195))) ||
                    (!AppJumpUtil.isNaturalLandscape() && (((orientation > 75) && (orientation < 105)) ||
                            ((orientation > 255) && (orientation < 285))))) {
                // Landscape band: readings within 15 degrees of 90 or 270 (for example 95 or 260),
                // with the two bands swapped on natural-landscape devices.
                if (!AppJumpUtil.chartModeFlag) return;
                // isTablet set here keeps repeated landscape readings from requesting again.
                // isPhone, set by handleBackPress, blocks the switch until a portrait-band reading
                // clears it.
                if (!AppJumpUtil.isTablet && !AppJumpUtil.isPhone) {
                    AppJumpUtil.isTablet = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        }
    }




    /**
     * Created while the activity is built on the main thread, so the delayed reference update
     * posted in onResume runs there.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppJumpUtil.applyActivityTheme(this);
        // VERTICAL chart mode starts locked to portrait. Every other mode starts in sensor
        // landscape.
        if (SettingHelper.chartMode == SettingHelper.VERTICAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Records the starting orientation so the first configuration change is compared against
        // it and the window color matches it.
        lastOrientation = getResources().getConfiguration().orientation;
        if (useDynamicTheme) {
            ChartStyleStore chartStyleStore = new ChartStyleStore(new ChartStyleStore.ChartStyleMapper() {
                @Override
                public ChartStyle mapToStyle(String styleName) {
                    // A saved "style" preference overrides the given name: 0 gives "Light" and any
                    // other value except -1 gives "Dark", so style 2 maps to the dark style. Any
                    // name other than "Dark" maps to the light style.
                    int styleIndex = AppJumpUtil.getGeneralPreferences().getInt("style", -1);
                    if (styleIndex != -1) {
                        if (styleIndex == 0) {
                            styleName = "Light";
                        } else {
                            styleName = "Dark";
                        }
                    }
                    ChartStyle light = ChartStyles.getLightStyle();
                    return "Dark".equals(styleName) ? ChartStyles.getDarkStyle() : light;
                }
            });
            chartStyle = chartStyleStore.getChartStyle(this);
            // The activity theme follows the chosen style's name: "Dark" selects the dark theme
            // and any other name the classic one.
            if ("Dark".equals(chartStyle.getName())) {
                setTheme(StyleIds.Theme_Dark);
            } else {
                setTheme(StyleIds.Theme_Classic);
            }
        }
        // The layout is inflated after the theme is picked, so its views take the chart's theme.
        contentView = getLayoutInflater().inflate(LayoutRes.com_talrotia_activity_chart, null, false);
        setContentView(contentView);
        changeWindowBackgroundColor(lastOrientation == Configuration.ORIENTATION_PORTRAIT);
        // Created here but enabled only in onResume. If the device can't detect orientation, a
        // toast says so and the listener is still created.
        orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        if (!orientationListener.canDetectOrientation()) {
            CustomToast.makeText(this, "Can't Detect Orientation!",
                    1L).show();
        }
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("loginState")) {
            // A "loginState" extra sets appsFlyerEnabled and sets isLoggedOut to its opposite.
            // Without the extra, both static flags keep their earlier values.
            AppJumpUtil.appsFlyerEnabled = intent.getBooleanExtra("loginState", false);
            AppJumpUtil.isLoggedOut = !AppJumpUtil.appsFlyerEnabled;
        }
        // After the login state, which decides whether the network status bar is observed.
        setupRetryViews();
        // The first fragment gets the intent's extras. Later rebuilds from rotation use
        // savedExtras.
        showMainFragment(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared login progress and error dialogs if they are still showing when
        // this activity is destroyed.
        if (LoginManager.progressDialog != null && LoginManager.progressDialog.isShowing()) {
            LoginManager.progressDialog.dismiss();
        }
        if (LoginManager.errorDialog != null && LoginManager.errorDialog.isShowing()) {
            LoginManager.errorDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercept only the BACK button press
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first key-down of a press is handled here. Auto-repeats while the key is
            // held fall through to super.
            handleBackPress();
            return true; // Consume the event
        }

        return super.onKeyDown(keyCode, event); // Default behavior for other buttons
    }



    public void showMainFragment(Bundle bundle) {
        // Clears the retry state before the new fragment starts, so the httpRetry observer in
        // setupRetryViews hides the retry bar.
        LiveDataBus.getInstance().with(LiveDataBusKeys.httpRetry).postValue(false);
        Fragment fragment = new FullChartFragment();
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.main_content, fragment);
        // commitAllowingStateLoss does not throw when called after the state is saved, as can
        // happen during a configuration change, but the transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }



    @Override
    protected void onPause() {
        super.onPause();
        if (orientationListener != null) {
            // Stops sensor callbacks while paused. onResume enables them again.
            orientationListener.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets currentActivity now. After 500 ms, updateActivityReference sets it back to this
        // activity if something else replaced it and this activity is not finishing.
        AppJumpUtil.currentActivity = this;
        handler.postDelayed(this::updateActivityReference,500);
        // Safe to call without a null check, because onCreate always creates the listener before
        // onResume.
        orientationListener.enable();
    }

    private void updateActivityReference() {

        if (!isFinishing() && AppJumpUtil.currentActivity != this) {
            AppJumpUtil.currentActivity = this;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * setTheme affects only views inflated after this call, not the current content view.
     */
    public void applyTheme(String theme) {
        if ("Dark".equals(theme)) {
            setTheme(StyleIds.Theme_Dark);
        } else {
            setTheme(StyleIds.Theme_Classic);
        }
    }
    /**
     * In VERTICAL mode, a back press while sensor landscape is requested returns to portrait and
     * keeps the activity. Otherwise it finishes. Both paths set isPhone, which stops the listener
     * from switching to landscape again until a portrait reading clears it. In every other mode,
     * back finishes directly.
     */
    public void handleBackPress() {

        if (SettingHelper.chartMode == SettingHelper.VERTICAL) {
            // Check the current orientation
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                // Switch to portrait mode
                AppJumpUtil.isTablet = false;
                AppJumpUtil.isPhone = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Exit the activity
                finish();
                AppJumpUtil.isPhone = true;
                AppJumpUtil.isTablet = false;

            }
        } else {
            // Exit the activity directly
            finish();
            AppJumpUtil.isPhone = true;
            AppJumpUtil.isTablet = false;

        }
    }


    private void setupRetryViews() {
        // Runs first so networkStatusLayout is found before the retry bar is wired.
        observeNetworkStatus();
        retryLayout = (LinearLayout) findViewById(ViewIds.retry_Layout);
        retryButton = retryLayout.findViewById(ViewIds.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar, then re-requests only if MainHelper's current main fragment is a
                // FullChartFragment.
                retryLayout.setVisibility(View.GONE);
                if (MainHelper.getCurrentMainFragment() != null && MainHelper.getCurrentMainFragment()instanceof FullChartFragment){
                    ((FullChartFragment)MainHelper.getCurrentMainFragment()).performRequest();

                }
            }
        });

        LiveDataBus.getInstance().with(LiveDataBusKeys.httpRetry).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                if (retryLayout == null){
                    return;
                }
                // Non-Boolean and null values are ignored.
                if (o != null && o instanceof Boolean) {
                    boolean retry = (Boolean) o;
                    if (retry) {
                        // true shows the retry bar unless it is already visible or the last
                        // network status is 2, so status 2 is left to the network bar alone.
                        if (retryLayout.getVisibility() != View.VISIBLE && lastNetworkStatus != 2) {
                            retryButton.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_retry));
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // false hides the bar, which also happens each time showMainFragment
                        // rebuilds the fragment.
                        if (retryLayout.getVisibility() != View.GONE) {
                            retryLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

    }

    private void observeNetworkStatus() {
        networkStatusLayout = findViewById(ViewIds.network_status_ly);
        // The layout is always looked up, but the heartbeat observer is registered only when
        // appsFlyerEnabled is true. Otherwise the bar keeps its default visibility from the
        // layout.
        if (!AppJumpUtil.appsFlyerEnabled){
            return;
        }
        TransTextView retryText = networkStatusLayout.findViewById(ViewIds.retry);
        Observer observer = new Observer() {
            @Override
            public void onChanged(Object o) {
                if (o != null && o instanceof Integer) {
                    int newStatus = (Integer) o;
                    // Repeated statuses are skipped. Values other than 0, 1 or 2 are still
                    // recorded in lastNetworkStatus but leave the bar as it is.
                    if (newStatus == lastNetworkStatus) {
                        return;
                    } else {
                        lastNetworkStatus = newStatus;
                    }
                    switch (newStatus) {
                        case 0:
                            networkStatusLayout.setVisibility(View.GONE);
                            break;
                        case 1:
                            retryText.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_network_signal_state01));
                            networkStatusLayout.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            retryText.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_network_signal_state02));
                            networkStatusLayout.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        LiveDataBus.getInstance().with(LiveDataBusKeys.heartBeatStatus).observe(this,observer);
        // Sets the key's current value again so observers of this key get it re-sent. A null
        // current value is ignored by the observer above.
        LiveDataBus.getInstance().with(LiveDataBusKeys.heartBeatStatus).setValue(LiveDataBus.getInstance().with(LiveDataBusKeys.heartBeatStatus).getValue());
    }

}
