/*
 * Shows either a login dialog or, when a user is already logged in, a logout confirmation popup,
 * all through static state. showLogin builds a Dialog around the view from createLoginView, which
 * fills the static widget fields, restores saved credentials and registers umsLoginCallback with
 * MainHelper. Pressing login disables the inputs and calls MainHelper.verifyMQUser, and the
 * outcome comes back through that callback. Success or logout calls relaunchWithLoginState, which
 * starts an activity carrying a "loginState" extra and finishes the old ones. The static widget
 * fields are shared by every callback, so createLoginView must run before any of them touches
 * username, password or sLoginBut.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.R;
import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.ChartFlags;
import com.talrotia.library.android.util.IAPUtil;
import com.talrotia.library.android.util.SeasonalThemeHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.RoundedBackgroundSpan;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.mlkit.scan.MNScanConfig;
import com.talrotia.mlkit.scan.MNScanManager;
import com.talrotia.mlkit.scan.MNScanCallback;
import app.guide.GuideManager;

import java.util.ArrayList;

/**
 * 自定义登录界面
 */
public abstract class LoginDialog {
    /**
     * Set at the start of showLogin, before createLoginView runs, because restoreRememberedUser
     * reads SharedPreferences through it. handleScanResult also uses it for its error toast.
     */
    private static Context appContext;
    /**
     * The login button. The two text watchers enable it only while both fields hold text, and it
     * stays disabled while a verification is running.
     */
    private static Button sLoginBut;
    private static ImageView cancel;
    private static Spinner serverRegion;
    /**
     * Null when no dialog has been built. The callbacks reset it to null after dismissing, so the
     * next showLogin builds a fresh dialog instead of returning early.
     */
    public static Dialog loginDialog = null;
    /**
     * Set to true just before the first relaunch and never cleared in this class. The guard in
     * relaunchWithLoginState uses it together with a still-showing dialog.
     */
    private static boolean relaunching;
    private static View loginView = null;
    private static ImageView scanner;
    private static EditText username, password;
    private static CheckBox remeberme;
    private static CheckBox autoLogin;

    /**
     * Set to true just before restoreRememberedUser changes the checkboxes. Each checkbox listener
     * resets its own flag to false the next time it fires.
     */
    private static boolean isIgnoreRemeberMeChange;
    private static boolean isIgnoreAutoLoginChange;


    /**
     * In scan mode, saveUserInfo stores these credentials, and only when both are non-empty.
     * scanMode is cleared by the login button and by the auto-login path in showLogin.
     */
    public static String userName, userPassword;
    public static boolean  scanMode;

    public static LogoutPopup logoutPopup;

    /**
     * 登录回调接口
     */
    public static LoginOrLogoutViewsInterface loginCallback = new LoginOrLogoutViewsInterface() {
        // A public callback. On success it dismisses the dialog and relaunches in the logged-in
        // state, on logout it relaunches in the logged-out state, and its other hooks do nothing.
        @Override
        public void dismiss() {
        }

        @Override
        public void onLogOnSuccess() {
            if (loginDialog != null)
                loginDialog.dismiss();
            // The dialog is dismissed before this call, so the guard inside relaunchWithLoginState
            // sees it as not showing and does not return early.
            relaunchWithLoginState(true);
            loginDialog = null;

        }

        @Override
        public void enableWhenLoginFailed(int tag) {

        }

        @Override
        public void saveUserInfo(Context context) {
        }

        @Override
        public void onLogout() {
            relaunchWithLoginState(false);
        }

        @Override
        public void scanLoginFailed() {

        }
    };

    /**
     * The callback for the scan-login flow. dismiss closes and clears the dialog, a failed login
     * clears the pending menu jump, and a failed scan login closes the scan page.
     */
    public static LoginOrLogoutViewsInterface scanCallback = new LoginOrLogoutViewsInterface() {
        // A Handler built with no arguments binds to the Looper of the thread that initializes
        // this class, so that thread must have a looper.
        private Handler handler = new Handler();

        @Override
        public void dismiss() {
            if (loginDialog == null) {
                return;
            }
            loginDialog.dismiss();
            loginDialog = null;
        }

        @Override
        public void onLogOnSuccess() {
            if (loginDialog != null)
                loginDialog.dismiss();
            relaunchWithLoginState(true);
            loginDialog = null;

        }

        @Override
        public void enableWhenLoginFailed(int tag) {
            MainHelper.clearJumpToMenu();

        }

        @Override
        public void saveUserInfo(Context context) {
        }

        @Override
        public void onLogout() {

        }

        @Override
        public void scanLoginFailed() {
            // Only a login started from the scanner closes the scan page; a failure from a normal
            // login leaves it alone.
            if (scanMode) {

                // Closing is posted so that it runs on the handler's thread rather than on
                // whichever thread reported the failure.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MNScanManager.closeScanPage();
                    }
                });


            }
        }
    };

    //防close activity 时 dismiss dialog 失败
    public static void dismissLoginViews() {
        // Any exception from dismissing is printed and swallowed, so callers that are closing an
        // activity go on. The fields are not reset to null here.
        try {
            if (logoutPopup != null && logoutPopup.isShowing()) {
                logoutPopup.dismiss();
            }
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void showLogoutPopup() {
        // Both views are dismissed first so that only the new popup can be showing. A new popup is
        // built on every call.
        dismissLoginViews();
        logoutPopup = new LogoutPopup();
        logoutPopup.show2();
    }

    /**
     * The callback registered with MainHelper by createLoginView, so it receives the result of
     * every verifyMQUser call made from this dialog.
     */
    private static LoginOrLogoutViewsInterface umsLoginCallback = new LoginOrLogoutViewsInterface() {
        private Handler handler = new Handler();

        @Override
        public void dismiss() {
            if (loginDialog == null) {
                return;
            }
            loginDialog.dismiss();
            loginDialog = null;

        }

        @Override
        public void onLogOnSuccess() {
            if (loginDialog != null)
                loginDialog.dismiss();
            relaunchWithLoginState(true);
            loginDialog = null;

        }

        @Override
        public void enableWhenLoginFailed(final int tag) {
            MainHelper.clearJumpToMenu();
            // Re-enabling is posted to the handler's thread. Afterwards, if the dialog is already
            // gone while auto-login is on and MainHelper still reports a login, the session is
            // logged out.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enableLoginInputs(tag);
                    //如果是自动登录导致的，则直接退出
                    if (loginDialog == null && AuxiliaryUtil.isAutoLogin() && MainHelper.isLoginOn()) {
                        MainHelper.goToLogout();
                    }
                }
            });

        }

        @Override
        public void saveUserInfo(Context context) {
            // In scan mode the scanned static credentials are saved with all three flags true. In
            // normal mode the current field text and checkbox states are read instead.
            if (scanMode) {

                //扫一扫
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword)) {
                    MainHelper.saveUserInfo(userName, userPassword, true, true, true);
                }
            } else {
                //普通登录
                String userName = LoginDialog.username.getText().toString();
                String userPassword = LoginDialog.password.getText().toString();

                // Both checkbox values are passed as they are. The checkbox listeners already make
                // sure auto-login is only on when remember-me is also on.
                boolean isRemeberPwd = remeberme.isChecked();
                boolean isAutoLogin = autoLogin.isChecked();
                MainHelper.saveUserInfo(userName, userPassword, isRemeberPwd, isAutoLogin, true);
            }
        }

        @Override
        public void onLogout() {
            relaunchWithLoginState(false);
        }

        @Override
        public void scanLoginFailed() {
            if (scanMode) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MNScanManager.closeScanPage();
                    }
                });


            }
        }
    };

    /**
     * Picks the activity class to start. If the current activity is not MainActivity, the main
     * activity's class is used when one is known, otherwise the current class. If the current
     * activity is MainActivity, its own class is restarted. The chosen intent then gets the login
     * state as an extra.
     */
    private static void relaunchWithLoginState(final boolean isLogin) {

        // Nothing at all happens when no current activity is known.
        if (AuxiliaryUtil.getCurActivity() != null) {
            Intent intent = null;
            if (!(AuxiliaryUtil.getCurActivity() instanceof MainActivity)) {
                if (AuxiliaryUtil.getMainActivity() != null) {
                    intent = new Intent(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getMainActivity().getClass());
                } else {
                    intent = new Intent(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getCurActivity().getClass());
                }
            } else {
                intent = new Intent(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getCurActivity().getClass());
            }

            // The restarted activity reads the login result from the "loginState" extra.
            intent.putExtra("loginState", isLogin);

            Activity currentActivity = AuxiliaryUtil.getCurActivity();
            Activity toFinishActivity = AuxiliaryUtil.getMainActivity();
            // Avoid starting app many times

            if (loginDialog != null && loginDialog.isShowing()&& relaunching) {
                return;
            }
            // The flag is set before starting. A second call returns at the guard above only while
            // the dialog is still showing.
            relaunching = true;
            // A failed start is only printed, and the old activities are finished anyway.
            try {
                AuxiliaryUtil.getCurActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The activity captured before startActivity is the one finished, even if the
            // current-activity reference has changed since.
            currentActivity.finish();
            if(AuxiliaryUtil.previousActivity != null){
                AuxiliaryUtil.previousActivity.finish();
                AuxiliaryUtil.previousActivity = null;
            }
            // When a main activity is known, the dialog is dismissed and cleared before that
            // activity is finished, so a later showLogin builds a new one.
            if (toFinishActivity != null) {
                if (loginDialog != null) {
                    loginDialog.dismiss();
                    loginDialog = null;

                }
                toFinishActivity.finish();
            }
        }

    }

    /**
     * Inflates the login layout and stores its widgets in the static fields. It reads
     * AuxiliaryUtil.getCurActivity() and AppGlobals.currentActivity, so both must be set before
     * this runs. It returns the root view for showLogin to place in the dialog.
     */
    private static View createLoginView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflate布局
        loginView = inflater.inflate(R.layout.login, null);
        if (ChartFlags.chartMode) {
            loginView.findViewById(R.id.layout_mq_login).setVisibility(View.GONE);
            DisplayMetrics dm = new DisplayMetrics();

            AppGlobals.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            ImageView  logo = (ImageView) loginView.findViewById(R.id.talrotia_logo);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // In chart mode the logo spans the screen width minus one eighteenth, at an aspect of
            // 442 to 1011. For example, a width of 1080 gives 1080 - 60 = 1020, and 442 * 1020 /
            // 1011 ≈ 445.9, which truncates to a height of 445.
            lp.height = (int) (442 * (dm.widthPixels - dm.widthPixels/18) / 1011f);
            logo.setLayoutParams(lp);
            // The right margin is width/18. The bottom margin is three seventeenths of the height
            // below the status bar, using integer division. For example, a height of 1920 with a
            // 72 px status bar gives 1848 / 17 = 108, times 3 = 324.
            lp.setMargins(0, 0, dm.widthPixels/18, (dm.heightPixels - AuxiliaryUtil.getStatusBarHeight(context)) / 17 * 3);
            logo.setLayoutParams(lp);
        } else {
            loginView.findViewById(R.id.layout_mq_login).setVisibility(View.VISIBLE);
            loginView.findViewById(R.id.layout_login).setBackground(null);
        }
        // With in-app purchases available, a tappable image starts a subscription. Otherwise an
        // advertising row is shown and filled only when the login banner is switched on.
        if(IAPUtil.isIapSupported()){
            ImageView ad=(ImageView) loginView.findViewById(R.id.ad_img);
            ad.setVisibility(View.VISIBLE);
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IAPUtil.subscribe(AppGlobals.currentActivity);
                }
            });
        }else{
            LinearLayout ad = (LinearLayout) loginView.findViewById(R.id.advertising_ly);
            if (MainHelper.isLoginBannerOn()) {
                ad.setVisibility(View.VISIBLE);
                MainHelper.requestLoginAd(ad);
            } else
                ad.setVisibility(View.GONE);
        }
        TextView version = (TextView) loginView.findViewById(R.id.version);
        AuxiliaryUtil.setTextSize(version, 16);
        version.setText(AuxiliaryUtil.getString(R.string.com_talrotia_version) + " " + MainHelper.getVersionName());
        cancel = (ImageView) loginView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through umsLoginCallback so that the dialog field is cleared as well as
                // dismissed.
                umsLoginCallback.dismiss();
            }
        });
        scanner = (ImageView) loginView.findViewById(R.id.iv_scanner);
        AuxiliaryUtil.reSizeView(scanner, 20, 20);

        scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QR scanner settings
                MNScanConfig scanConfig = new MNScanConfig.Builder()
                        .isShowVibrate(true)
                        .isShowBeep(false)
                        .isShowPhotoAlbum(false)
                        .isShowLightController(true)
                        .setScanHintText(AuxiliaryUtil.getString(R.string.com_talrotia_scanner_msg))
                        .setScanHintTextColor("#FFFFFF")
                        .setScanHintTextSize(20)
                        .setScanColor("#23E902")
                        .setSupportZoom(true)
                        .builder();

                // Opens the scanner with the config above. The scan result is handled by
                // handleScanResult, not by any login callback.
                MNScanManager.startScan(AuxiliaryUtil.getCurActivity(), scanConfig, new MNScanCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        handleScanResult(resultCode, data);
                    }
                });
            }

        });


        // These static references are the ones read by the watchers, saveUserInfo,
        // enableLoginInputs and restoreRememberedUser.
        username = (EditText) loginView.findViewById(R.id.username);
        password = (EditText) loginView.findViewById(R.id.password);
        ((EditText) loginView.findViewById(R.id.username)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The button is enabled only when both fields hold text. For example, "abc" with
                // an empty password leaves it disabled. The same rule is applied from the password
                // side below.
                if (!AuxiliaryUtil.isEmpty(s.toString()) && !AuxiliaryUtil.isEmpty(password.getText().toString())) {
                    sLoginBut.setEnabled(true);
                    AuxiliaryUtil.setBackgroundDrawable(sLoginBut, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_login_btn_enable_bg));
                    sLoginBut.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_login_enable_clor));

                } else {
                    sLoginBut.setEnabled(false);
                    AuxiliaryUtil.setBackgroundDrawable(sLoginBut, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_login_btn_disable_bg));
                    sLoginBut.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_login_disable_clor));
                }
            }
        });
        ((EditText) loginView.findViewById(R.id.password)).addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

                // Mirrors the username watcher, so either field changing re-evaluates the same
                // two-field rule.
                if (!AuxiliaryUtil.isEmpty(s.toString()) && !AuxiliaryUtil.isEmpty(username.getText().toString())) {
                    sLoginBut.setEnabled(true);
                    AuxiliaryUtil.setBackgroundDrawable(sLoginBut, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_login_btn_enable_bg));
                    sLoginBut.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_login_enable_clor));
                } else {
                    sLoginBut.setEnabled(false);
                    AuxiliaryUtil.setBackgroundDrawable(sLoginBut, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_login_btn_disable_bg));
                    sLoginBut.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_login_disable_clor));

                }
            }
        });

        AuxiliaryUtil.setTextSize(((EditText) loginView.findViewById(R.id.username)), 16);
        AuxiliaryUtil.setTextSize(((EditText) loginView.findViewById(R.id.password)), 16);
        remeberme = (CheckBox) loginView.findViewById(R.id.remember_cb);
        autoLogin = (CheckBox) loginView.findViewById(R.id.auto_login_cb);
        autoLogin.setVisibility(View.VISIBLE);
        autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking auto-login forces remember-me on.
                if (isIgnoreAutoLoginChange){
                    isIgnoreAutoLoginChange = false;
                }
                if (isChecked && !remeberme.isChecked()){
                    remeberme.setChecked(true);
                }
            }
        });

        remeberme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking remember-me turns auto-login off. The two listeners act in opposite
                // directions, so they cannot call each other in a loop. For example, unchecking
                // remember-me while auto-login is on sets auto-login to false, and that event
                // changes nothing further.
                if (isIgnoreRemeberMeChange){
                    isIgnoreRemeberMeChange = false;
                }
                if (!isChecked && autoLogin.isChecked()){
                    autoLogin.setChecked(false);
                }
            }
        });
        AuxiliaryUtil.reSizeView(remeberme, -2, 35);
        AuxiliaryUtil.reSizeView(autoLogin, -2, 35);
        sLoginBut = (Button) loginView.findViewById(R.id.login);

        View view = loginView.findViewById(R.id.call_ly);
        AuxiliaryUtil.reSizeView((ImageView) loginView.findViewById(R.id.phone_img), 17, 17);
        // The call row gets a rounded, bordered background here, but it is hidden again before the
        // method returns.
        AuxiliaryUtil.setBackgroundDrawable(view, createCallButtonBackground());
        TextView remarkText = (TextView) loginView.findViewById(R.id.remark);
        TextView tel = (TextView) loginView.findViewById(R.id.phone_call);


        // 重设登录和电话字体大小
        AuxiliaryUtil.setTextSize(sLoginBut, 18);
        AuxiliaryUtil.setTextSize(remarkText, 14);
        AuxiliaryUtil.setTextSize(tel, 18);

        ImageView logo = (ImageView) loginView.findViewById(R.id.logo);
        AuxiliaryUtil.reSizeView(loginView.findViewById(R.id.logo), -1, 60);
        // The logo URL comes from the seasonal theme preferences. The default drawable is used as
        // a placeholder only when the URL is blank, and the same drawable is used if loading
        // fails. For example, an empty stored key gives a blank URL, so the default logo shows.
        String imageUrl = SeasonalThemeHelper.getImageUrl(SeasonalThemeHelper.getPrefs().getString("key_seasonal_login_page_logo", ""));
        Drawable defaultDrawable = AuxiliaryUtil.getCurActivity().getResources().getDrawable(R.drawable.com_talrotia_classic_menu_talrotia);
        RequestBuilder requestBuilder = Glide.with(AuxiliaryUtil.getCurActivity())
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(StringUtil.isBlank(imageUrl) ? defaultDrawable : null)
                .error(R.drawable.com_talrotia_classic_menu_talrotia);
        requestBuilder.into(logo);
        AuxiliaryUtil.reSizeView(loginView.findViewById(R.id.cancel), 22, 22);

        //设置WhatsApp图标
        View tvWhatsapp = loginView.findViewById(R.id.whatsapp);
        AuxiliaryUtil.reSizeView(tvWhatsapp, 35, 35);
        tvWhatsapp.setVisibility(View.VISIBLE);
        tvWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event, then opens the URI from a string resource with
                // ACTION_VIEW.
                MainHelper.setGAevent("Login","Login_WhatsApp");
                Uri uri = Uri.parse(AuxiliaryUtil.getString(R.string.com_talrotia_whatapp));
                Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
                AuxiliaryUtil.getCurActivity().startActivity(intent);
            }
        });
        // 设置正文
        String sentence1 = AuxiliaryUtil.getString(R.string.com_talrotia_login_product_info_1) + " ";
        String link = AuxiliaryUtil.getString(R.string.com_talrotia_login_product_info_link);
        String sentence2 = " " + AuxiliaryUtil.getString(R.string.com_talrotia_login_product_info_2);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // The text is sentence1, then the link, then sentence2. Both spans cover only the link,
        // starting at sentence1.length(), which already includes its trailing space. For example,
        // "Read " plus "here" gives the span 5 to 9.
        spannableString.append(sentence1 + link + sentence2);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                MainHelper.setGAevent("Login", "Login_ClickProductDetails");
                // Tapping the link opens the product info screen on the main activity.
                // updateDrawState removes the underline that ClickableSpan would otherwise draw.
                AppGlobals.animationEnabled = true;
                ((MainActivity) AppGlobals.mainActivity).openProductInfo();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, sentence1.length(), sentence1.length() + link.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RoundedBackgroundSpan(AuxiliaryUtil.getColor(R.color.com_talrotia_login_clickHere),
                AuxiliaryUtil.getColor(R.color.com_talrotia_login_clickHere_bg), 8), sentence1.length(), sentence1.length() + link.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        remarkText.setText(spannableString);
        // The ClickableSpan only receives taps with LinkMovementMethod. The transparent highlight
        // hides the tap highlight.
        remarkText.setMovementMethod(LinkMovementMethod.getInstance());
        remarkText.setHighlightColor(AuxiliaryUtil.getColor(android.R.color.transparent));
        view.setVisibility(View.GONE);
        // Must run before restoreRememberedUser, which sets the spinner selection through
        // serverRegion.
        setupServerSpinner();
        sLoginBut.setText(AuxiliaryUtil.getString(R.string.com_talrotia_login));
        sLoginBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 登录中禁用相关编辑框和按钮
                disableLoginInputs();
                // Inputs are locked until umsLoginCallback reports a failure. A button login
                // always uses the typed fields rather than any scanned credentials.
                scanMode = false;
                MainHelper.verifyMQUser(AppGlobals.currentActivity, username.getText().toString(), password.getText().toString());

            }
        });


        // Runs after the checkbox listeners are attached, so restoring the saved states also
        // applies the remember-me and auto-login coupling.
        restoreRememberedUser();
        // Registered on every view build, so the result of the click above reaches this class's
        // callback.
        MainHelper.setUmsLoginOrLogoutCall(umsLoginCallback);


        return loginView;
    }

    /**
     * Undone only by enableLoginInputs, which runs from the failure callback, or by building a new
     * view.
     */
    private static void disableLoginInputs() {
        username.setEnabled(false);
        password.setEnabled(false);
        sLoginBut.setEnabled(false);
        AuxiliaryUtil.setBackgroundDrawable(sLoginBut, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_login_btn_disable_bg));
        sLoginBut.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_login_disable_clor));

    }

    /**
     * Re-enables the inputs. A tag of 0 puts the cursor at the end of the username, 1 at the end
     * of the password; any other value only re-enables.
     */
    private static void enableLoginInputs(final int tag) {

        username.setEnabled(true);
        password.setEnabled(true);
        sLoginBut.setEnabled(true);
        AuxiliaryUtil.setBackgroundDrawable(sLoginBut, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_login_btn_enable_bg));
        sLoginBut.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_login_enable_clor));
        if (tag == 0) {
            username.requestFocus();
            username.setSelection(username.getText().length());
        } else if (tag == 1) {
            password.requestFocus();
            password.setSelection(password.getText().length());
        }

    }

    private static GradientDrawable createCallButtonBackground() {
        // Reads the border color from the theme attribute, falling back to blue when it is
        // missing. The TypedArray is recycled once the color has been read.
        TypedArray array = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(
                new int[]{com.talrotia.android.iq.R.attr.com_talrotia_login_call});
        int borderColor = array.getColor(0, Color.BLUE);
        array.recycle();

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        shape.setCornerRadius(50);
        shape.setStroke(2, borderColor);
        return shape;
    }

    /**
     * Makes the whole server row open the dropdown and loads the server names from a string array.
     */
    private static void setupServerSpinner() {
        TextView titleView = loginView.findViewById(R.id.server_title);
        AuxiliaryUtil.setTextSize(titleView, 16);

        serverRegion = (Spinner) loginView.findViewById(R.id.server_spinner);
        View spinnerView = loginView.findViewById(R.id.server_spinner_ll);
        spinnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverRegion.performClick();

            }
        });


        AuxiliaryUtil.reSizeView(serverRegion, -2, -2);

        String[] servers= AuxiliaryUtil.getGlobalResources().getStringArray(R.array.com_talrotia_login_server_options);
        ArrayAdapter<String> kindAdapter = new ArrayAdapter<String>(
                AuxiliaryUtil.getCurActivity(),
                R.layout.com_talrotia_spinner_item, servers);
        kindAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverRegion.setAdapter(kindAdapter);

        if (MainHelper.getServerRegion().equals("mq_gz")){
            serverRegion.setSelection(2);
        }else if (MainHelper.getServerRegion().equals("mq_gz")){
            serverRegion.setSelection(1);
        }else {
            serverRegion.setSelection(0);
        }
        // Position 0 stores "mq_hk" and every other position stores "mq_gz". Each selection is
        // followed by SettingHelper.changeServerRegion().
        serverRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    MainHelper.setServerRegion("mq_hk");
                }else if (position == 1){
                    MainHelper.setServerRegion("mq_gz");
                }else{
                    MainHelper.setServerRegion("mq_gz");
                }
                SettingHelper.changeServerRegion();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private static void handleScanResult(int resultCode, Intent data) {
        // A null intent is ignored. Code 0 reads the success list, code 1 shows the error text in
        // a long toast when it is non-empty, and other codes do nothing.
        if (null == data) {
            return;
        }
        switch (resultCode) {
            case 0:
                ArrayList<String> success = data.getStringArrayListExtra("INTENT_KEY_RESULT_SUCCESS");
                if (null != success) {
                    success.size();
                }
                break;
            case 1:
                String error = data.getStringExtra("INTENT_KEY_RESULT_ERROR");
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(appContext, error, Toast.LENGTH_LONG).show();
                }
                break;

        }

    }


    public static boolean isLoginShowing() {

        // True when either the login dialog or the logout popup is on screen.
        return (loginDialog != null && loginDialog.isShowing()) || (logoutPopup != null && logoutPopup.isShowing());
    }

    /**
     * A confirmation popup. Confirming clears the in-app-purchase auto-login flag, logs out,
     * dismisses the popup and writes autoLogin=false to the same "userInfo" preferences that
     * restoreRememberedUser reads, so the auto-login box starts unchecked next time.
     */
    private static class LogoutPopup extends PopupWindow {

        private View popupView;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == com.talrotia.android.iq.R.id.sure) {
                    IAPUtil.changeIapAutoLoginFlag(false);
                    MainHelper.goToLogout();
                    dismiss();
                    SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    if (sp != null) {
                        sp.edit().putBoolean("autoLogin", false).apply();
                    }
                } else if (v.getId() == R.id.back) {
                    dismiss();
                }
            }
        };

        public LogoutPopup() {
            // For example, on a 1920 by 1080 screen the popup is 384 tall and 1080 / 3 * 2 = 720
            // wide. The division happens before the multiplication.
            int pop_height = AuxiliaryUtil.getScreenHeight() / 5;
            int pop_width = AuxiliaryUtil.getScreenWidth() / 3 * 2;

            LayoutInflater popInflater = LayoutInflater.from(AuxiliaryUtil.getGlobalContext());
            // load popup window from xml file
            popupView = popInflater.inflate(R.layout.com_talrotia_login_logout_pop, null);

            TransTextView sure = (TransTextView) popupView.findViewById(R.id.sure);
            sure.setOnClickListener(clickListener);
            TransTextView back = (TransTextView) popupView.findViewById(R.id.back);
            back.setOnClickListener(clickListener);

            setContentView(popupView);
            setHeight(pop_height);
            setWidth(pop_width);
            // A focusable popup takes key input away from the activity underneath.
            setFocusable(true);

        }

        public void show2() {
            // Shown centred only over a MainActivity; otherwise nothing appears. Exceptions while
            // showing are printed.
            if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity() instanceof MainActivity) {
                try {
                    showAtLocation(AuxiliaryUtil.getCurActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Must run after setContentView. The width of -1 is WindowManager.LayoutParams.MATCH_PARENT,
     * and the height is the app screen height. Nothing happens while no dialog exists.
     */
    public static void fitDialogToScreen() {

        if (loginDialog == null) {
            return;
        }

        Window dialogWindow = loginDialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int realWidth = -1;
        int realHeight = AuxiliaryUtil.getAppScreenHeight();


        lp.width = realWidth;
        lp.height = realHeight;
        dialogWindow.setAttributes(lp);

    }

    /**
     * 从SharedPrefs中恢复上次记住的用户信息和服务器选择（内部方法）
     */
    private static void restoreRememberedUser() {
        // The password is filled only when remember-me was saved. Focus goes to the password when
        // a name is known, otherwise to the username.
        SharedPreferences sp =appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            String uname = MainHelper.getUserName();
            String pwd = MainHelper.getUserPwd();
            boolean rememberMe = sp.getBoolean("rememberMe", false);
            boolean autoLoginOn = sp.getBoolean("autoLogin", false);
            if (!TextUtils.isEmpty(uname)) {
                if (rememberMe) {
                    username.setText(uname);
                    password.setText(pwd);
                } else {
                    username.setText(uname);
                }

                password.requestFocus();
                password.setSelection(password.getText().length());
            } else {
                username.requestFocus();
                username.setSelection(username.getText().length());
            }
            // "mq_hk" selects position 0, "mq_gz" selects 1, and any other value selects 2.
            if ("mq_hk".equals(MainHelper.getServerRegion())) {
                serverRegion.setSelection(0);
            } else if ("mq_gz".equals(MainHelper.getServerRegion())) {
                serverRegion.setSelection(1);
            }else{
                serverRegion.setSelection(2);
            }

            isIgnoreRemeberMeChange = true;
            isIgnoreAutoLoginChange = true;
            // Remember-me is set first, then auto-login. For example, a saved rememberMe=false
            // with autoLogin=true ends with both boxes checked, because checking auto-login forces
            // remember-me back on.
            remeberme.setChecked(rememberMe);
            autoLogin.setChecked(autoLoginOn);
        }
    }

    /**
     * 显示登录对话框，已登录时显示登出弹窗
     *
     * @param context  Activity上下文
     * @param iapCheck 是否执行iap check
     */
    public static void showLogin(Context context, boolean... iapCheck) {
        // Stored before anything else because restoreRememberedUser needs it. A logged-in user
        // gets the logout popup, and a dialog that is already showing is left alone.
        appContext = context;
        if (MainHelper.isLoginOn()) {
            showLogoutPopup();

        } else {
            if (loginDialog != null && loginDialog.isShowing()) {
                return;
            }
            boolean needCheckIap=false;
            boolean needCheckAccountOnly=false;
            // The options are read only when at least two are passed. For example, showLogin(ctx,
            // true) leaves both false. With the first value true outside chart mode, a
            // subscription is started instead of the dialog.
            if(iapCheck!=null&&iapCheck.length>1) {needCheckIap= iapCheck[0];needCheckAccountOnly= iapCheck[1];}
            if (!ChartFlags.chartMode && needCheckIap) {
                MainHelper.subscriberIAP();
            } else {
                MainHelper.setGAevent("Shortcut","Shortcut_login");
                // The view is built and attached before fitDialogToScreen, which reads the
                // dialog's window. The dismiss listener clears the global showing flag set below.
                loginDialog = new Dialog(context, R.style.MyDialog);
                View loginView = createLoginView(context);
                loginDialog.setContentView(loginView);
                fitDialogToScreen();
                loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AppGlobals.loginDialogShowing = false;
                    }
                });
                loginDialog.show();
                AppGlobals.loginDialogShowing = true;
                // When auto-login is pending and no user is logged in, the button is locked and
                // verification starts right away, using the credentials restoreRememberedUser has
                // just put into the fields.
                if(!MainHelper.isLoginOn()&&AuxiliaryUtil.isNeedHandleAutoLogin()){
                    GuideManager.enabled=true;
                    sLoginBut.setEnabled(false);
                    {
                        AuxiliaryUtil.setBackgroundDrawable(sLoginBut, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_login_btn_disable_bg));
                        sLoginBut.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_login_disable_clor));
                    }
                    scanMode = false;
                    if (ChartFlags.chartMode) {
                        ChartFlags.startAutoLogin();
                    } else {
                        MainHelper.verifyMQUser(AppGlobals.currentActivity, username.getText().toString(), password.getText().toString());
                    }
                }
                // Cleared on every dialog build, so a pending auto-login runs at most once per
                // request.
                AuxiliaryUtil.setNeedHandleAutoLogin(false);
            }


        }
    }
}
