/*
 * Builds and runs the settings screen. onCreateView inflates the layout and initViews binds each
 * row. Each choice is saved through SettingHelper, and an update*Toggle method then redraws the
 * matching chips in the themed selected and unselected colours. Sub-pages are child fragments
 * placed in main_content while the title and main list are hidden; closeSubFragment reverses this.
 * Other flows share the same fields: a Volley version check that ends in dialogs, a paged user
 * guide in a reused Dialog with two video players in revamp mode, a watcher on the system
 * auto-rotate setting, a ConfigNotifier observer that can reveal the quote revamp row, and
 * LiveDataBus channels that keep the overlay-window toggles in step.
 */
package com.talrotia.mq.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.R;
import com.talrotia.library.android.formatter.CheckVersionFomatter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.global.search.meltevex.RemarkInfoDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.ChartFlags;
import com.talrotia.library.android.util.IAPUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.CircleIndicator;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.MyDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.external.utils.Target33Util;
import com.talrotia.library.market.quote.RevampUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.UUID;

import chart.popup.CodeValidator;
import app.floating.FootprintFloatingWindow;
import app.floating.GaFloatingWindow;
import app.floating.OverlayPermissionHelper;
import app.news.IpoParser;
import app.login.LoginDialog;
import app.marketdata.MarketDataCache;
import app.news2.NewsHelper;
import app.remoteconfig.ConfigNotifier;
import update.AppUpdateChecker;

/**
 * BaseFragment supplies the back, refresh and full-ad hooks that are overridden near the end of
 * the class.
 */
public class SettingFragment extends BaseFragment {

    private View rootView;
    /**
     * Set true in onResume and false only in onDestroy, so it stays true while the fragment is
     * merely paused.
     */
    public static boolean resumed;
    private ImageView checkVersionButton;
    private Animation checkVersionAnimation;
    /**
     * Assigned in onCreateView and not cleared when the fragment is destroyed, so getInstance
     * returns the most recently created settings view.
     */
    private static SettingFragment instance;
    /**
     * Public flag read by the back button. When it is true, back reopens NoticeSettingFragment
     * instead of closing the sub-page, and the flag is then cleared.
     */
    public boolean returnToNotice = false;

    // region language fields
    private TransTextView lanTcText;                // Traditional Chinese
    private TransTextView lanScText;                // Simple Chinese
    private TransTextView lanEnText;                // English

    private TransTextView usLanCnText;              // US stock Chinese
    private TransTextView usLanEnText;              // US stock English
    /**
     * Both colours are read from theme attributes in initViews, and -1 is used if an attribute is
     * missing. Every toggle paints its chosen chip with selectedColor and the other chip with
     * unselectedColor.
     */
    private int selectedColor;
    private int unselectedColor;
    // endregion

    public View backTitle;
    public IconTextView backButton;
    public View saveButton;
    private View titleView;
    /**
     * State for the about-row tap streak: time of the previous tap, time of the current tap, and
     * the number of taps in the streak.
     */
    private long lastAboutTapTime = 0L;
    private long aboutTapTime = 0L;
    private int aboutTapCount = 0;
    private View whatsAppButton;
    private FrameLayout mainContent;
    private View settingMain;
    /**
     * The child fragment that is currently shown. closeSubFragment removes it, so it must have
     * been set by showSubFragment first.
     */
    private Fragment currentFragment;
    private LayoutInflater layoutInflater;
    private Dialog guideDialog;
    private Button lastCloseButton;
    /**
     * Index of the guide page on screen. It is updated by onPageSelected, used by the next button,
     * and reset to 0 when the guide is closed by a button.
     */
    private int guidePosition;
    private LinearLayout guideButtonLayout;
    private LinearLayout usLanLayout;
    private ImageView eduPoint;
    private ImageView feedbackPoint;
    private ImageView revampPoint;
    /**
     * Created in buildGuidePages for the revamp guide's second and third pages. They are released
     * and set to null when the guide dialog is dismissed.
     */
    private ExoPlayer iconsPlayer;
    private ExoPlayer dynamicsPlayer;
    private TransTextView floatingIconOn;
    private TransTextView floatingIconOff;
    private TransTextView quoteRevampOn;
    private TransTextView quoteRevampOff;
    private TransTextView floatingWindowOn;
    private TransTextView floatingWindowOff;
    private TransTextView footprintOn;
    private TransTextView footprintOff;
    private TransTextView vibrationOn;
    private TransTextView vibrationOff;
    private TransTextView chartHorizontal;
    private TransTextView chartVertical;
    private TransTextView chartRotateOn;
    private TransTextView chartRotateOff;
    private View chartRotateLayout;
    private View chartRotateDivider;
    private StyledPlayerView iconsPlayerView;
    private StyledPlayerView dynamicsPlayerView;
    private ImageView iconsPlaceholder;
    private ImageView dynamicsPlaceholder;

    /**
     * At most one revamp guide dialog exists at a time. The field is cleared by the dialog's
     * onDismissed callback and in onDestroyView.
     */
    private RevampGuideDialog revampGuideDialog;
    /**
     * Registered with ConfigNotifier at the end of initViews and removed in onDestroyView, so it
     * lives only as long as the view.
     */
    private java.util.Observer revampObserver;

    /**
     * Returns null until some SettingFragment has run onCreateView.
     */
    public static SettingFragment getInstance() {
        return instance;
    }

    /**
     * Dismisses any version dialog first. If the user guide is showing, back only closes it.
     * Otherwise it leaves settings for the last main menu, or for menu 20 when none was recorded
     * (-1). It always returns true, so the event is treated as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (noNewVersionDialog != null) noNewVersionDialog.dismiss();
        if (updateDialog != null) updateDialog.dismiss();
        if (guideDialog != null && guideDialog.isShowing()){
            guideDialog.dismiss();
        }else{
            if (ModuleManager.lastMenuId == -1) {
                ModuleManager.changeMainMenu(20);
            } else {
                ModuleManager.changeMainMenu(ModuleManager.lastMenuId);
            }
        }

        return true;
    }

    /**
     * Undoes showSubFragment: it removes the child fragment and restores the title and main list.
     * It needs currentFragment to be non-null, so calling it before any sub-page has been shown
     * would pass null to remove.
     */
    public void closeSubFragment() {
        getChildFragmentManager().beginTransaction().remove(currentFragment).commit();
        backTitle.setVisibility(View.GONE);
        mainContent.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        settingMain.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while either version-result dialog is on screen, so a dialog is never left on
     * top of a sub-page. The commit is asynchronous, so the child fragment appears after the
     * current frame rather than on return.
     */
    public void showSubFragment(Fragment fm) {
        Dialog noNewVersionDialog = this.noNewVersionDialog;
        if (noNewVersionDialog != null && noNewVersionDialog.isShowing()) return;
        Dialog updateDialog = this.updateDialog;
        if (updateDialog != null && updateDialog.isShowing()) return;
        currentFragment = fm;
        titleView.setVisibility(View.GONE);
        settingMain.setVisibility(View.GONE);

        backTitle.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.main_content, fm, "CURRENT").commit();
    }

    /**
     * Binds every view of the main settings list and attaches all click handlers. It also syncs
     * each toggle with the current SettingHelper state, starts the version-check button, and
     * registers the remote-config observer. It needs rootView to be inflated already.
     */
    private void initViews() {

        // The order of the attribute array fixes the indexes: 0 is the selected colour and 1 the
        // unselected colour. The TypedArray must be recycled once both are read.
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_setting_selected,R.attr.com_talrotia_setting_unselected});
        this.selectedColor = a.getColor(0, -1);
        this.unselectedColor = a.getColor(1, -1);
        a.recycle();
        this.whatsAppButton = this.rootView.findViewById(R.id.whatapp);
        this.whatsAppButton.setVisibility(View.VISIBLE);
        AuxiliaryUtil.reSizeView(this.whatsAppButton,60,60);
        this.whatsAppButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHelper.setGAevent("Settings","Settings_WhatsApp");
                // The target URL comes from a string resource and is opened with ACTION_VIEW, so
                // the system picks the app that handles it.
                Uri url = Uri.parse(AuxiliaryUtil.getString(R.string.com_talrotia_whatapp));
                Intent intent = new Intent(Intent.ACTION_VIEW,url);
                AppGlobals.currentActivity.startActivity(intent);
            }
        });
        //Login & Change Password
        final View passwordLayout = rootView.findViewById(R.id.setting_change_pwd_ly);
        // The account block (user name, logout or copy, change password) appears only when login
        // is on; otherwise the whole row is hidden.
        if(MainHelper.isLoginOn()) {
            passwordLayout.setVisibility(View.VISIBLE);
            final TransTextView userText = (TransTextView)rootView.findViewById(R.id.setting_user);
            TransTextView logoutText = (TransTextView)rootView.findViewById(R.id.setting_logout);
            // Partner mode hides the logout action and, a few lines below, replaces the user name
            // with a fixed label.
            if (ChartFlags.isPartnerMode) {
                logoutText.setVisibility(View.GONE);
            }
            // Under IAP auto-login the logout label becomes a copy label. The click handler below
            // checks the same condition, so the action always matches the text shown.
            if (IAPUtil.isIapSupported() && IAPUtil.isIapAutoLogin()) {
                logoutText.setText(AppGlobals.getResString(R.string.com_talrotia_iap_copy));
            }
            LinearLayout changePwd = (LinearLayout)rootView.findViewById(R.id.setting_change_pwd);
            View div = rootView.findViewById(R.id.divider_view);
            // The change-password row and its divider appear only when AppGlobals.lastSymbol
            // equals "Y", ignoring case. A null value hides them.
            String str = AppGlobals.lastSymbol;
            if (str != null && str.equalsIgnoreCase("Y")) {
                changePwd.setVisibility(View.VISIBLE);
                div.setVisibility(View.VISIBLE);
            } else {
                changePwd.setVisibility(View.GONE);
                div.setVisibility(View.GONE);
            }
            // Under IAP auto-login the user id is shown instead of the user name. This matters
            // because the copy action puts this exact text on the clipboard.
            userText.setText((IAPUtil.isIapAutoLogin()) ? MainHelper.getUid() : MainHelper.getUserName());
            if (ChartFlags.isPartnerMode) {
                userText.setText(AppGlobals.getResString(R.string.com_talrotia_menu_hsbc_user));
            }
            logoutText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (IAPUtil.isIapSupported() && IAPUtil.isIapAutoLogin()) {
                        ClipboardManager clipboard = (ClipboardManager) AuxiliaryUtil.getCurActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the text currently shown in userText, which is the uid in this
                        // mode, and then confirms with a message.
                        ClipData clip = ClipData.newPlainText(null, userText.getText());
                        clipboard.setPrimaryClip(clip);
                        AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_iap_copy_success), false);
                        clipboard.hasPrimaryClip();
                    }else {
                        LoginDialog.showLogin(AuxiliaryUtil.getCurActivity());
                    }
                }
            });
            changePwd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubFragment(new ChangePwdEmailFragment());
                }
            });
        }else{
          passwordLayout.setVisibility(View.GONE);
        }

        final TransTextView version = (TransTextView)rootView.findViewById(R.id.setting_version);

        // Traditional Chinese
        this.lanTcText = (TransTextView)this.rootView.findViewById(R.id.setting_lan_tc);
        // Simple Chinese
        this.lanScText = (TransTextView)this.rootView.findViewById(R.id.setting_lan_sc);
        // English
        this.lanEnText = (TransTextView)this.rootView.findViewById(R.id.setting_lan_en);

        this.usLanCnText = (TransTextView)this.rootView.findViewById(R.id.setting_us_lan_cn); //US CH

        this.usLanEnText = (TransTextView)this.rootView.findViewById(R.id.setting_us_lan_en); //US EN

        floatingIconOn = (TransTextView) rootView.findViewById(R.id.setting_floating_icon_on);

        floatingIconOff = (TransTextView) rootView.findViewById(R.id.setting_floating_icon_off);

        this.chartRotateOn = (TransTextView)rootView.findViewById(R.id.setting_chart_rotate_on);

        this.chartRotateOff = (TransTextView)rootView.findViewById(R.id.setting_chart_rotate_off);

        this.chartRotateLayout = rootView.findViewById(R.id.setting_chart_rotate_layout);

        this.chartRotateDivider = rootView.findViewById(R.id.setting_smart_chart_rotate_divider);

        ImageView ivTips = rootView.findViewById(R.id.iv_chart_rotate_tip);
        AppGlobals.setViewSize(ivTips,16,16);

        // The info icon opens a remark dialog that explains the smart chart rotate option.
        ivTips.setOnClickListener( v -> {
            RemarkInfoDialog test = new RemarkInfoDialog(AppGlobals.currentActivity,R.layout.com_talrotia_global_search_popular_info_dialog);
            test.setRemark(AppGlobals.getResString(R.string.com_talrotia_setting_chart_rotate_toast));

            test.show();

        });

        this.floatingWindowOn = (TransTextView)rootView.findViewById(R.id.setting_floating_on);

        this.floatingWindowOff = (TransTextView)rootView.findViewById(R.id.setting_floating_off);

        // The GA and footprint overlay rows, with their separators, are shown only when
        // AppGlobals.isDebugLogging is set.
        rootView.findViewById(R.id.view_ga_separator).setVisibility(AppGlobals.isDebugLogging? View.VISIBLE : View.GONE);
        ((LinearLayout)rootView.findViewById(R.id.setting_floating_ga_layout)).setVisibility(AppGlobals.isDebugLogging? View.VISIBLE : View.GONE);
        this.footprintOn = (TransTextView)rootView.findViewById(R.id.setting_floating_footprint_on);
        this.footprintOff = (TransTextView)rootView.findViewById(R.id.setting_floating_footprint_off);
        rootView.findViewById(R.id.view_fa_separator).setVisibility(AppGlobals.isDebugLogging? View.VISIBLE : View.GONE);
        ((LinearLayout)rootView.findViewById(R.id.setting_floating_footprint_layout)).setVisibility(AppGlobals.isDebugLogging? View.VISIBLE : View.GONE);
        this.vibrationOn = (TransTextView)rootView.findViewById(R.id.setting_vibration_on);

        this.vibrationOff = (TransTextView)rootView.findViewById(R.id.setting_vibration_off);

        this.chartHorizontal = (TransTextView)rootView.findViewById(R.id.setting_chart_horizontal);

        this.chartVertical = (TransTextView)rootView.findViewById(R.id.setting_chart_vertical);

        this.backTitle = this.rootView.findViewById(R.id.back_title);

        this.backButton = (IconTextView)this.rootView.findViewById(R.id.setting_back);

        this.saveButton = this.rootView.findViewById(R.id.setting_save);

        this.titleView = this.rootView.findViewById(R.id.setting_title);

        final IconTextView homeBtn = (IconTextView)this.rootView.findViewById(R.id.setting_home);

        this.mainContent = (FrameLayout)this.rootView.findViewById(R.id.main_content);

        this.settingMain = this.rootView.findViewById(R.id.setting_main);

        LinearLayout timeoutLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_timeout_layout);
        LinearLayout updateLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_update_layout);
        LinearLayout updownColorLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_updown_color_layout);
        LinearLayout themeColorLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_theme_color_layout);

        LinearLayout quotePageLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_quote_revamp_layout);
        View quotePageDividerLine = this.rootView.findViewById(R.id.setting_quote_revamp_line);
        revampPoint = (ImageView)this.rootView.findViewById(R.id.revamp_point);
        quoteRevampOn = (TransTextView)rootView.findViewById(R.id.setting_quote_revamp_icon_on);
        quoteRevampOff = (TransTextView)rootView.findViewById(R.id.setting_quote_revamp_icon_off);
        // Initial visibility of the quote revamp row comes from SettingHelper.isNeedRevamp at
        // build time. It can change later through the about-tap streak or onRevampSettingChanged.
        boolean isRevampOn = SettingHelper.isNeedRevamp;
        if(isRevampOn) {
            quotePageLayout.setVisibility(View.VISIBLE);
            quotePageDividerLine.setVisibility(View.VISIBLE);
        }else{
            quotePageLayout.setVisibility(View.GONE);
            quotePageDividerLine.setVisibility(View.GONE);
        }
        AppGlobals.setViewSize(revampPoint, 8, 8);

        ImageView ivRevampTip = rootView.findViewById(R.id.iv_revamp_tip);
        AppGlobals.setViewSize(ivRevampTip,16,16);

        ivRevampTip.setOnClickListener( v -> {
            // Only one guide dialog at a time. onDismissed clears the field so it can open again.
            if(revampGuideDialog == null) {
                revampGuideDialog = new RevampGuideDialog(AuxiliaryUtil.getCurActivity(), true);
                revampGuideDialog.setGuideListener(new RevampGuideDialog.GuideActionListener() {
                    @Override
                    public void onOkClick() {
                        // Accepting the guide turns the new quote page on and moves to the quote
                        // menu.
                        openQuoteRevampPage();
                    }

                    @Override
                    public void onDismissed() {
                        revampGuideDialog = null;
                    }
                });
                revampGuideDialog.show();
            }

        });

        LinearLayout shortCutLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_shortcut_layout);
        LinearLayout financialLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_mygroup_layout);
        LinearLayout noticeLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_notice_layout);
        LinearLayout voiceInputLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_voice_input_layout);
        LinearLayout userGuideLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_user_guide_layout);
        RelativeLayout educationCenterLayout = rootView.findViewById(R.id.setting_education_centre_layout);
        eduPoint = (ImageView)this.rootView.findViewById(R.id.edu_point);
        LinearLayout dataUsageLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_data_usage_layout);
        LinearLayout changePwdLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_chg_pwd_layout);
        LinearLayout statementLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_statement_layout);
        LinearLayout productInfoLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_product_info_layout);
        LinearLayout productInfoLayoutOld = (LinearLayout)this.rootView.findViewById(R.id.setting_product_info_layout_old);
        RelativeLayout feedbackLayout = (RelativeLayout)this.rootView.findViewById(R.id.setting_feedback_layout);
        feedbackPoint = (ImageView)this.rootView.findViewById(R.id.feedback_point);
        View productDividerLine = rootView.findViewById(R.id.product_divider_line);
        // The subscription row is made visible only when IAP is supported and login is off.
        // Otherwise it keeps the visibility set in the layout.
        if(IAPUtil.isIapSupported() && !MainHelper.isLoginOn()){
            productInfoLayout.setVisibility(View.VISIBLE);
            productDividerLine.setVisibility(View.VISIBLE);
        }

        usLanLayout = (LinearLayout)this.rootView.findViewById(R.id.ly_setting_us_lan);
        
        LinearLayout clearCacheLayout = (LinearLayout)this.rootView.findViewById(R.id.ly_cache);

        LinearLayout debugLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_debug_layout);
        final TextView debugText = (TextView)this.rootView.findViewById(R.id.setting_debug);
        View debugDivider = this.rootView.findViewById(R.id.setting_debug_divider);
        final TransTextView btnDebug = (TransTextView)this.rootView.findViewById(R.id.setting_debug_btn);

        final TransTextView about = (TransTextView)this.rootView.findViewById(R.id.setting_about);
        // The about label template holds an {appname} placeholder, which is replaced with the app
        // name resource.
        about.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_about).replace("{appname}", AuxiliaryUtil.getString(R.string.app_name)));

        // ten quick taps on "about" switch the new quote mode on
        about.setOnClickListener(view -> {
            // Once the revamp is already on, about taps are ignored, so the streak cannot fire a
            // second time.
            if(SettingHelper.isNeedRevamp || RevampUtils.revampEnabled) {
                return;
            }
            aboutTapTime = System.currentTimeMillis();
            // A tap counts only if it comes within 1000 ms of the previous one; a slower tap
            // starts a new streak at 1. Example: the first tap has lastAboutTapTime 0, so the
            // count becomes 1, and nine more taps each under a second apart bring it to exactly
            // 10. Because the test is == 10, an eleventh fast tap does not fire again.
            if (aboutTapTime - lastAboutTapTime < 1000) {
                aboutTapCount += 1;
                if (aboutTapCount == 10) {
                    // Saves the layout-control and revamp flags first. initQuoteRevampSp and
                    // checkQuoteRevampState then recompute the revamp state from them, and only
                    // after that are the row shown and the toggle redrawn.
                    SettingHelper.setRevampLayoutControlSp(true);
                    SettingHelper.setQuoteRevampSp(true);
                    SettingHelper.initQuoteRevampSp();
                    SettingHelper.checkQuoteRevampState();
                    quotePageLayout.setVisibility(View.VISIBLE);
                    quotePageDividerLine.setVisibility(View.VISIBLE);
                    updateQuoteRevampToggle();
                    CustomToast.makeText(AppGlobals.appContext, "已開啟新報價模式", 1L).show();
                }
            } else {
                aboutTapCount = 1;
            }

            lastAboutTapTime = aboutTapTime;

        });
        // Draws every toggle from the saved state before any click handler below can change it.
        // updateLanguageToggle also redraws the US stock language chips.
        updateLanguageToggle();
        updateQuoteRevampToggle();
        updateFloatingIconToggle();
        updateSmartRotateToggle();
        updateFloatingWindowToggle();
        updateFootprintToggle();
        updateVibrationToggle();
        updateChartModeToggle();

        version.setText(AuxiliaryUtil.getString(R.string.com_talrotia_version) +  MainHelper.getVersionName());

        // Must run before resetCheckVersionButton can be called, because that method uses the
        // button and animation fields set here; onDestroyView calls it.
        initCheckVersion();

        View timeoutDivider = this.rootView.findViewById(R.id.timeout_divider);
        View updateDivider = this.rootView.findViewById(R.id.update_divider);
        this.rootView.findViewById(R.id.user_guide_divider);
        // With login on, the timeout row is always hidden and the update-type row appears only for
        // the SS Hong Kong quote type, while the update divider stays visible. With login off, all
        // four views are hidden.
        if(MainHelper.isLoginOn()) {
            timeoutLayout.setVisibility(View.GONE);
            timeoutDivider.setVisibility(View.GONE);
            if(MainHelper.isHkQuoteTypeSs()){
                updateLayout.setVisibility(View.VISIBLE);
            }else{
                updateLayout.setVisibility(View.GONE);
            }
            updateDivider.setVisibility(View.VISIBLE);
        } else {
            timeoutLayout.setVisibility(View.GONE);
            updateLayout.setVisibility(View.GONE);
            timeoutDivider.setVisibility(View.GONE);
            updateDivider.setVisibility(View.GONE);
        }

        // Without a registration id, the notice settings row and its divider are hidden.
        if(AuxiliaryUtil.isEmpty(MainHelper.getRegId())){
            final TransTextView noticeView = (TransTextView)this.rootView.findViewById(R.id.setting_view_notice);
            noticeView.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_view));
            noticeLayout.setVisibility(View.GONE);

            View noticeDivider = this.rootView.findViewById(R.id.notice_divider);
            noticeDivider.setVisibility(View.GONE);
        }

        // SettingHelper.isDebugging is static, so a debug mode switched on by version taps is
        // still shown when the fragment is rebuilt.
        if(SettingHelper.isDebugging){
            debugLayout.setVisibility(View.VISIBLE);
            debugDivider.setVisibility(View.VISIBLE);
            btnDebug.setVisibility(View.VISIBLE);
            debugText.setText("Token:" + MainHelper.getRegId());
        }else{
            debugLayout.setVisibility(View.GONE);
            debugDivider.setVisibility(View.GONE);
            btnDebug.setVisibility(View.GONE);
        }

        homeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same fallback as onBackPressed: the last main menu, or menu 20 when
                // lastMenuId is -1.
                int lastMenuId = ModuleManager.lastMenuId;
                if(lastMenuId == -1){
                    ModuleManager.changeMainMenu(20);
                }else{
                    ModuleManager.changeMainMenu(lastMenuId);
                }
            }
        });

        this.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // returnToNotice makes back go to the notice settings page once, then clears
                // itself so the next back closes the sub-page.
                if (returnToNotice) {
                    showSubFragment(new NoticeSettingFragment());
                    returnToNotice = false;
                } else {
                    closeSubFragment();
                }
            }
        });
        themeColorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(new ThemeSettingFragment());
            }
        });
        updownColorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(new UpDownColorFragment());
            }
        });
        shortCutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(new SettingShortCutFM());
            }
        });
        financialLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(new BlockTypeFragment());
            }
        });
        noticeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(new NoticeSettingFragment());
            }
        });
        voiceInputLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(new VoiceInputFragment());
            }
        });
        timeoutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(new SettingTimeoutFM());
            }
        });
        updateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(new UpdateTypeFragment());
            }
        });
        dataUsageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(new DataUsageFragment());
            }
        });
        changePwdLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        statementLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(new DisclaimerFragment());
            }
        });
        productInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscription row starts the IAP flow directly instead of opening a sub-page,
                // while the old product row below opens ProductInfoFrag with argument 2.
                IAPUtil.subscribe(AppGlobals.appContext);
            }
        });
        productInfoLayoutOld.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(ProductInfoFrag.newInstance(2));
            }
        });
        feedbackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback opens a separate activity instead of a sub-page. The red dot is hidden
                // only on this view; nothing here saves that it was seen.
                Intent intent = new Intent(AppGlobals.appContext, SettingFeedbackActivity.class);
                AppGlobals.currentActivity.startActivity(intent);
                if(feedbackPoint.getVisibility() == View.VISIBLE){
                    feedbackPoint.setVisibility(View.GONE);
                }

            }
        });
        clearCacheLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                ClearDataDialog clearDialog = new ClearDataDialog();
                // Clearing data goes through ClearDataDialog's restart prompt instead of clearing
                // anything here.
                clearDialog.showRestartDialog(AppGlobals.currentActivity);
            }
        });
        LinearLayout privacyPolicyLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_privacy_policy_layout);
        privacyPolicyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy row and the alert row both open PrivacyPolicyFragment, with
                // arguments 1 and 0 to tell them apart.
                showSubFragment(PrivacyPolicyFragment.newInstance(1));
            }
        });

        LinearLayout lanlayoutAlert = (LinearLayout)this.rootView.findViewById(R.id.setting_alert_layout);
        lanlayoutAlert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubFragment(PrivacyPolicyFragment.newInstance(0));
            }
        });

        userGuideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserGuide();
            }
        });

        educationCenterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // As with feedback, opening the education centre hides its red dot on this view
                // only.
                showSubFragment(new EducationCentreFragment());
                if(eduPoint.getVisibility() == View.VISIBLE){
                    eduPoint.setVisibility(View.GONE);
                }

            }
        });

        LinearLayout followUsLayout = (LinearLayout)this.rootView.findViewById(R.id.setting_followus_layout);
        followUsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowUsDialog dialog = new FollowUsDialog(AppGlobals.currentActivity);
                dialog.show();
            }
        });

        // Traditional Chinese
        this.lanTcText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(SettingHelper.TC);
            }
        });
        // Simple Chinese
        this.lanScText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(SettingHelper.SC);
            }
        });
        // English
        this.lanEnText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(SettingHelper.ENG);
            }
        });
        // US stock Chinese
        this.usLanCnText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the previous US language for the GA event before it changes. If the
                // stored value matches neither "2" nor "3", it is reported as "4".
                String oldLan = "";
                if(SettingHelper.checkUSLan("2")) {
                    oldLan = "2";
                }else if(SettingHelper.checkUSLan("3")) {
                    oldLan = "3";
                }else {
                    oldLan = "4";
                }
                // The Chinese chip stores "2" when the main language is TC and "3" otherwise;
                // under ENG the row is hidden, so that leaves SC. The UI is redrawn, then the
                // value is saved, then the change is logged.
                if(SettingHelper.checkLan(SettingHelper.TC)) {
                    SettingHelper.globalUSLan = "2";
                }else {
                    SettingHelper.globalUSLan = "3";
                }
                updateUsLanToggle();
                SettingHelper.changeUSLanguageInPref(SettingHelper.globalUSLan);
                SettingHelper.setUSLanguageGA(oldLan,"USStockEN_CH");

            }
        });
        // US stock English
        this.usLanEnText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldLan = "";
                if(SettingHelper.checkUSLan("2")) {
                    oldLan = "2";
                }else if(SettingHelper.checkUSLan("3")) {
                    oldLan = "3";
                }else {
                    oldLan = "4";
                }
                // The English chip always stores "4", whatever the main language is.
                SettingHelper.globalUSLan = "4";
                updateUsLanToggle();
                SettingHelper.changeUSLanguageInPref(SettingHelper.globalUSLan);
                SettingHelper.setUSLanguageGA(oldLan,"USStockCH_EN");
            }
        });

        // switch to the new quote page
        quoteRevampOn.setOnClickListener( v -> {
            // Turning the new quote page on also sets compact mode. The toggle is then redrawn
            // from RevampUtils.swipeBackEnabled, which updateQuoteRevampToggle reads.
            AppGlobals.isCompact = true;
            SettingHelper.changeQuoteRevampState(true);
            updateQuoteRevampToggle();
            MainHelper.setGAevent("Settings","menu_setting_NewQuoteEnabled");
        });

        // switch back to the old quote page
        quoteRevampOff.setOnClickListener( v -> {
            // Switching back also clears AppGlobals.guideShown along with compact mode.
            AppGlobals.isCompact = false;
            AppGlobals.guideShown = false;
            SettingHelper.changeQuoteRevampState(false);
            updateQuoteRevampToggle();
            MainHelper.setGAevent("Settings","menu_setting_NewQuoteDisabled");
        });

        floatingIconOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingHelper.changeFloatingIcon(true);
                updateFloatingIconToggle();
            }
        });
        // toggle Disabled
        floatingIconOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingHelper.changeFloatingIcon(false);
                updateFloatingIconToggle();
            }
        });


        this.chartRotateOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingHelper.changeSmartRotateIcon(true);
                updateSmartRotateToggle();
            }
        });

        // toggle Disabled
        this.chartRotateOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingHelper.changeSmartRotateIcon(false);
                updateSmartRotateToggle();
            }
        });

        this.floatingWindowOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on API 23 or higher. Without the overlay permission it only shows the
                // permission prompt with code 1001 and leaves the toggle as it is; the new state
                // then arrives through the floating_window_on channel. With the permission, it
                // sets and redraws the toggle at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(AppGlobals.currentActivity)) {
                        showOverlayPermissionDialog(AppGlobals.currentActivity, 1001);
                    } else {
                        OverlayPermissionHelper.requestPermission(1001);

                        SettingHelper.changeFloatingWindow(true);
                        updateFloatingWindowToggle();
                    }
                }
            }
        });
        this.floatingWindowOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the window off only works when GaFloatingWindow has a window manager. It
                // removes the window's root view, releases it, and then saves and redraws the off
                // state. If there is no window manager, the toggle stays unchanged.
                if (GaFloatingWindow.windowManager != null) {
                    GaFloatingWindow.windowManager.removeView(GaFloatingWindow.rootView);
                    GaFloatingWindow.release();
                    SettingHelper.changeFloatingWindow(false);
                    updateFloatingWindowToggle();
                }
            }
        });

        // The observer is tied to the fragment's lifecycle, not the view's. The flag is always
        // saved, but the toggle is redrawn only while MainActivity is the current activity.
        LiveDataBus.getInstance().with("floating_window_on", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean floating) {
                if (floating) {
                    SettingHelper.changeFloatingWindow(true);
                    if (AppGlobals.currentActivity instanceof MainActivity) {
                        updateFloatingWindowToggle();
                    }
                } else {
                    SettingHelper.changeFloatingWindow(false);
                    if (AppGlobals.currentActivity instanceof MainActivity) {
                        updateFloatingWindowToggle();
                    }
                }
            }
        });

        this.footprintOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the floating window, but uses request code 1002 so the permission
                // result can be told apart. The state is written straight to
                // SettingHelper.footprintWindow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(AppGlobals.currentActivity)) {
                        showOverlayPermissionDialog(AppGlobals.currentActivity, 1002);
                    } else {
                        OverlayPermissionHelper.requestPermission(1002);
                        SettingHelper.footprintWindow = true;
                        updateFootprintToggle();
                    }
                }
            }
        });
        this.footprintOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the footprint window off closes it without any check, unlike the GA
                // window off handler.
                FootprintFloatingWindow.closeWindow();
                SettingHelper.footprintWindow = false;
                updateFootprintToggle();
            }
        });

        LiveDataBus.getInstance().with("floating_footprint_window_on", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean floating) {
                // The flag is saved before the branch; both branches then redraw in the same way,
                // and only under MainActivity.
                SettingHelper.footprintWindow = floating;
                if (floating) {
                    if (AppGlobals.currentActivity instanceof MainActivity) {
                        updateFootprintToggle();
                    }
                } else {
                    if (AppGlobals.currentActivity instanceof MainActivity) {
                        updateFootprintToggle();
                    }
                }
            }
        });

        // Vibration Enable
        this.vibrationOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingHelper.changeVibrarion(true);
                updateVibrationToggle();
            }
        });
        // toggle Vibration Disable
        this.vibrationOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingHelper.changeVibrarion(false);
                updateVibrationToggle();
            }
        });
        this.chartHorizontal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chart orientation is stored as SettingHelper.HORIZONTAL or VERTICAL, and
                // updateChartModeToggle treats any value other than HORIZONTAL as vertical.
                SettingHelper.changeChartMode(SettingHelper.HORIZONTAL);
                updateChartModeToggle();
            }
        });
        this.chartVertical.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingHelper.changeChartMode(SettingHelper.VERTICAL);
                updateChartModeToggle();
            }
        });
        // twelve quick taps on the version turn debugging on
        version.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // versionTapCount starts at 1 and lastVersionTapTime at 0, so the first tap is
                // slow and resets the count to 1; eleven more taps under 1000 ms apart reach 12.
                // Because the test is >= 12, each later fast tap repeats the enable step and
                // copies the token again.
                versionTapTime = System.currentTimeMillis();
                if(versionTapTime - lastVersionTapTime < 1000){
                    versionTapCount = versionTapCount + 1;
                    if(versionTapCount >= 12){
                        SettingHelper.isDebugging = true;
                        debugLayout.setVisibility(View.VISIBLE);
                        debugDivider.setVisibility(View.VISIBLE);
                        btnDebug.setVisibility(View.VISIBLE);
                        debugText.setText("Token:" + MainHelper.getRegId());
                        // The registration token is copied to the clipboard only when it is not
                        // empty. The debug text line shows it in any case.
                        if(!AuxiliaryUtil.isEmpty(MainHelper.getRegId())){
                            ClipboardManager clipboard = (ClipboardManager) AuxiliaryUtil.getCurActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            String tokenMsg = MainHelper.getRegId();
                            ClipData clip = ClipData.newPlainText("regid",tokenMsg);
                            clipboard.setPrimaryClip(clip);
                        }
                    }
                }else{
                    // A slow tap turns SettingHelper.isDebugging off and restarts the count, but
                    // leaves the debug rows visible until the debug button is pressed.
                    SettingHelper.isDebugging = false;
                    versionTapCount = 1;
                }
                lastVersionTapTime = versionTapTime;
            }
        });

        btnDebug.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The debug button fully leaves debug mode: it clears the flag, resets the tap
                // count and hides all three debug views.
                SettingHelper.isDebugging = false;
                versionTapCount = 1;
                debugLayout.setVisibility(View.GONE);
                debugDivider.setVisibility(View.GONE);
                btnDebug.setVisibility(View.GONE);
            }
        });
        ConfigNotifier notifier = ConfigNotifier.getInstance();

        // The lambda captures the revamp row and divider created in this method, so a later config
        // notification can show or hide them.
        revampObserver = (o, arg) -> onRevampSettingChanged(quotePageLayout, quotePageDividerLine, o, arg);
        notifier.addObserver(revampObserver);
    }

    /**
     * Tap state for the version row. The count starts at 1, which the first slow tap resets to
     * anyway.
     */
    private int versionTapCount = 1;
    private long versionTapTime = 0, lastVersionTapTime = 0;

    /**
     * Sets a 50 px bottom margin on the content3 text. Its layout params are cast to
     * LinearLayout.LayoutParams, so its parent in the page layout must be a LinearLayout.
     */
    private void setContentBottomMargin(View view) {
        TextView textView = view.findViewById(R.id.content3);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.bottomMargin = 50;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * The prompt cannot be cancelled by touching outside it. Cancel just closes it, and confirm
     * passes the caller's request code on to OverlayPermissionHelper so the result can be linked
     * to the right toggle.
     */
    public void showOverlayPermissionDialog(Context context, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(AuxiliaryUtil.getString(R.string.com_talrotia_setting_floating_msg));
        builder.setCancelable(false);

        // Cancel button
        builder.setNegativeButton(AuxiliaryUtil.getString(R.string.com_talrotia_setting_cancel), null);

        // Confirm button
        builder.setPositiveButton(AuxiliaryUtil.getString(R.string.com_talrotia_setting_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OverlayPermissionHelper.requestPermission(requestCode);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shared drawing for a two-chip on/off toggle. The chosen chip is highlighted, bolded and made
     * unclickable, so tapping the current choice again does nothing; the other chip stays
     * clickable.
     */
    private void updateToggle(boolean flag, TransTextView on, TransTextView off) {
        if(flag){
            on.setTextColor(this.selectedColor);
            off.setTextColor(this.unselectedColor);
            on.setClickable(false);
            off.setClickable(true);
            on.setFakeBoldText(true);
            off.setFakeBoldText(false);

        }else{
            off.setTextColor(this.selectedColor);
            on.setTextColor(this.unselectedColor);
            off.setClickable(false);
            on.setClickable(true);
            off.setFakeBoldText(true);
            on.setFakeBoldText(false);

        }
    }
    /**
     * Does nothing when the chosen language is already active. Below API 24 it also swaps a fresh
     * SettingFragment into main_content. After that it clears cached news preferences, news maps
     * and the code validator cache.
     */
    private void changeLanguage(int lanNo) {
        
        if (SettingHelper.globalLan != lanNo) {
            SettingHelper.changeLanFromSetting(lanNo);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                AuxiliaryUtil.switchFragment(
                        AuxiliaryUtil.getCurActivity(),
                        R.id.main_content,
                        new SettingFragment()
                );
            }

            // This runs after changeLanFromSetting, so savedLanguage takes the new globalLan and
            // fetchUpcomingIpo requests the list in the new language.
            AppGlobals.getNewsPreferences().edit().clear().apply();
            AppGlobals.savedLanguage = SettingHelper.globalLan;
            NewsHelper.clearAllMaps();
            CodeValidator.clearCache();

            fetchUpcomingIpo();
            SettingHelper.toUpdateUsLan();
        }
    }

    /**
     * Rebuilds the guide pages on every call, which creates new video players in revamp mode, and
     * inflates a new pager and button bar. It then puts them into one Dialog that is reused across
     * calls. The dialog fills the screen width and the app screen height and has a transparent
     * background.
     */
    private void showUserGuide() {
        buildGuidePages();
        Button next; Button close;
        View v = layoutInflater.inflate(R.layout.com_talrotia_setting_userguide, null);
        guidePager = v.findViewById(R.id.userGuideViewpager);
        next = (Button) v.findViewById(R.id.next);
        close = (Button) v.findViewById(R.id.close);
        lastCloseButton = (Button) v.findViewById(R.id.thelastone_close);
        guideButtonLayout = (LinearLayout)v.findViewById(R.id.guide_linear);
        AuxiliaryUtil.reSizeView(guideButtonLayout,LinearLayout.LayoutParams.MATCH_PARENT,60);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no bounds check here; on the last page the button bar is hidden, so
                // next cannot be pressed there.
                guidePager.setCurrentItem(guidePosition + 1);
            }
        });

        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The plain close button and the last-page close button do the same thing. Only
                // here is guidePosition reset to 0 for the next opening.
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();

                    guidePosition = 0;
                }
            }
        });
        lastCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();

                    guidePosition = 0;
                }
            }
        });

        guidePager.setAdapter(guideAdapter);

        CircleIndicator indicator = (CircleIndicator) v.findViewById(R.id.indicator);
        AuxiliaryUtil.reSizeView(indicator,210,22);
        indicator.setViewPager(guidePager);


        // The Dialog is created only once; setContentView swaps in the newly inflated pager each
        // time.
        if (guideDialog == null) {
            guideDialog = new Dialog(AuxiliaryUtil.getCurActivity());
        }
        guideDialog.setContentView(v);
        Window window = guideDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = AuxiliaryUtil.getAppScreenHeight();
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable());
        }
        if (!guideDialog.isShowing()) {
            guideDialog.show();
            // QuoteHelper.isGuideDialogShowing is a global flag other code can check; it is
            // cleared in the dismiss listener.
            QuoteHelper.isGuideDialogShowing = true;
        }
        // The players are set up after the dialog is shown. In non-revamp mode buildGuidePages
        // creates no players or player views, so these calls get null for them.
        AppGlobals.setupRawVideoPlayer(iconsPlayerView,iconsPlaceholder, iconsPlayer, AppGlobals.quoteAnimationRes1,AppGlobals.errorResourceId);
        AppGlobals.setupRawVideoPlayer(dynamicsPlayerView,dynamicsPlaceholder, dynamicsPlayer, AppGlobals.quoteAnimationRes2,AppGlobals.placeholderResId);
        // Setting this listener replaces the one from any earlier showing of the reused dialog.
        // Release errors are swallowed so that dismissing always finishes.
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    QuoteHelper.isGuideDialogShowing = false;
                    if (iconsPlayer != null) {
                        iconsPlayer.release();
                        iconsPlayer = null;
                    }
                    if (dynamicsPlayer != null) {
                        dynamicsPlayer.release();
                        dynamicsPlayer = null;
                    }
                }catch (Exception e){}

            }
        });
        // The listener goes on the newly inflated pager, so listeners from earlier showings do not
        // pile up on it.
        guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                guidePosition = position;

                // The last page shows the single close button in place of the next/close bar.
                // Example: the default guide has 7 images, so page 6 is last; the revamp guide has
                // 11, so page 10 is last.
                if (position == guideImageIds.length - 1) {
                    lastCloseButton.setVisibility(View.VISIBLE);

                    guideButtonLayout.setVisibility(View.GONE);
                } else {
                    lastCloseButton.setVisibility(View.GONE);

                    guideButtonLayout.setVisibility(View.VISIBLE);
                }
                try {
                    // Videos play from the start on pages 1 and 2 only in revamp mode, matching
                    // the pages where buildGuidePages creates iconsPlayer and dynamicsPlayer.
                    if (SettingHelper.isNeedRevamp || RevampUtils.revampEnabled) {
                        if (position == 1) {
                            if (iconsPlayer != null) {
                                iconsPlayer.seekTo(0);
                                iconsPlayer.play();
                            }
                        } else if (position == 2) {
                            if (dynamicsPlayer != null) {
                                dynamicsPlayer.seekTo(0);
                                dynamicsPlayer.play();
                            }
                        }
                    }
                }catch (Exception e){

                }
            }

        });
    }

    private ViewPager guidePager;

    /**
     * Parallel lists indexed by page position. guideImages always holds the ImageView of the plain
     * detail layout, even for the revamp pages 0 to 3 whose displayed view is a custom layout.
     */
    private List guidePages;
    private List guideImages;

    /**
     * The first four entries are blank placeholders for the custom revamp pages 0 to 3, which draw
     * their own content. The seven default images follow, for 11 pages in total.
     */
    private final int[]  revampGuideImages = {
            R.drawable.blank_placeholder,
            R.drawable.blank_placeholder,
            R.drawable.blank_placeholder,
            R.drawable.blank_placeholder,
            R.drawable.com_talrotia_settingguide8_alert_monitoring, R.drawable.com_talrotia_settingguide9_alert_alerted,
            R.drawable.com_talrotia_settingguide13_favourite_news_category,R.drawable.com_talrotia_settingguide14_favourite_news_categorypop,R.drawable.com_talrotia_settingguide15_news_content,
            R.drawable.com_talrotia_settingguide17_fxcomparison_alert_chart,
            R.drawable.com_talrotia_settingguide18_market_ah,
    };

    /**
     * Seven plain image pages, used when the revamp is not active.
     */
    private final int[]  defaultGuideImages = {
            R.drawable.com_talrotia_settingguide8_alert_monitoring, R.drawable.com_talrotia_settingguide9_alert_alerted,
            R.drawable.com_talrotia_settingguide13_favourite_news_category,R.drawable.com_talrotia_settingguide14_favourite_news_categorypop,R.drawable.com_talrotia_settingguide15_news_content,
            R.drawable.com_talrotia_settingguide17_fxcomparison_alert_chart,
            R.drawable.com_talrotia_settingguide18_market_ah,
    };


    /**
     * Chosen once, when the fragment object is constructed. buildGuidePages reads isNeedRevamp
     * again at call time when it picks the page layouts.
     */
    private final int[] guideImageIds = SettingHelper.isNeedRevamp? Arrays.copyOf(revampGuideImages, revampGuideImages.length) : Arrays.copyOf(defaultGuideImages, defaultGuideImages.length);

// region main function

    private void registerRotationObserver() {
        if (getContext() == null) {
            return;
        }
        getContext()
                .getContentResolver()
                .registerContentObserver(
                        Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                        false,
                        rotationObserver
                );

        readAccelerometerRotation();
    }

    private ContentObserver rotationObserver;

//    region smart rotate
    private void readAccelerometerRotation() {
        if (getContext() == null) {
            return;
        }
        try {
            accelerometerRotation = Settings.System.getInt(
                    getContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION
            );
            updateRotationLayout();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 until the first successful read. Only 0, meaning system auto-rotate is off, makes the
     * smart rotate row visible.
     */
    private int accelerometerRotation = -1;

    // the smart rotate option is only shown while system auto-rotate is off
    private void updateRotationLayout() {
        // Null checks allow this to run even if the rotate views were never bound.
        if (chartRotateLayout != null) {
            chartRotateLayout.setVisibility(accelerometerRotation == 0 ? View.VISIBLE : View.GONE);
        }
        if (chartRotateDivider != null) {
            chartRotateDivider.setVisibility(accelerometerRotation == 0 ? View.VISIBLE : View.GONE);
        }
    }
//    endregion

    private void initRotationObserver() {
        // The handler is on the main looper, so onChange and the visibility changes it triggers
        // run on the UI thread. The observer must exist before registerRotationObserver passes it
        // to the resolver.
        rotationObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                readAccelerometerRotation();
            }
        };
        registerRotationObserver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept for showUserGuide and buildGuidePages. The layout is inflated with
        // a null root, so initViews can bind it and the rotation observer can then use the bound
        // rotate views.
        layoutInflater = inflater;
        instance = this;
        this.rootView = inflater.inflate(R.layout.com_talrotia_settting_main,null);
        this.initViews();
        initRotationObserver();
        // When a theme change has just rebuilt the screen, the theme page is reopened once and the
        // flag is cleared.
        if(ThemeSettingFragment.themeChanged){
            showSubFragment(new ThemeSettingFragment());
            ThemeSettingFragment.themeChanged = false;
        }
        // The test-ad row is set up only when login is off; otherwise it keeps its layout state.
        if (!MainHelper.isLoginOn()) {
            this.initTestAdToggle();
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // guidePages is set to null so the guide adapter reports zero pages after destruction.
        resumed = false;
        guidePages = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleans up everything that depends on the view: both version dialogs, the revamp guide,
        // the rotation ContentObserver and the ConfigNotifier observer. It also stops the spinning
        // check button.
        if (noNewVersionDialog != null) noNewVersionDialog.dismiss();
        if (updateDialog != null) updateDialog.dismiss();
        if (revampGuideDialog != null && revampGuideDialog.isShowing()) {
            revampGuideDialog.dismiss();
            revampGuideDialog = null;
        }
        if (rotationObserver != null && getContext() != null) {
            getContext()
                    .getContentResolver()
                    .unregisterContentObserver(rotationObserver);
        }
        if (revampObserver != null) {
            ConfigNotifier.getInstance().deleteObserver(revampObserver);
            revampObserver = null;
        }
        resetCheckVersionButton();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void _refresh(List l) {}


    // endregion

    // region update Toggle UI

    // the US stock language row is hidden for English
    private void updateLanguageToggle(){

        if(SettingHelper.checkLan(SettingHelper.TC)){
            lanTcText.setTextColor(this.selectedColor);
            lanScText.setTextColor(this.unselectedColor);
            lanEnText.setTextColor(this.unselectedColor);
            lanTcText.setClickable(false);
            lanScText.setClickable(true);
            lanEnText.setClickable(true);
            usLanLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.us_lan_divider).setVisibility(View.VISIBLE);
            lanTcText.setFakeBoldText(true);
            lanScText.setFakeBoldText(false);
            lanEnText.setFakeBoldText(false);
        }else if(SettingHelper.checkLan(SettingHelper.SC)){
            lanScText.setTextColor(this.selectedColor);
            lanTcText.setTextColor(this.unselectedColor);
            lanEnText.setTextColor(this.unselectedColor);
            lanTcText.setClickable(true);
            lanScText.setClickable(false);
            lanEnText.setClickable(true);
            usLanLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.us_lan_divider).setVisibility(View.VISIBLE);
            lanScText.setFakeBoldText(true);
            lanTcText.setFakeBoldText(false);
            lanEnText.setFakeBoldText(false);
        }else if(SettingHelper.checkLan(SettingHelper.ENG)){
            lanEnText.setTextColor(this.selectedColor);
            lanScText.setTextColor(this.unselectedColor);
            lanTcText.setTextColor(this.unselectedColor);
            lanTcText.setClickable(true);
            lanScText.setClickable(true);
            lanEnText.setClickable(false);
            usLanLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.us_lan_divider).setVisibility(View.GONE);
            lanEnText.setFakeBoldText(true);
            lanScText.setFakeBoldText(false);
            lanTcText.setFakeBoldText(false);
        }
        updateUsLanToggle();

    }

    // region for test ad
    private void initTestAdToggle(){
        View testAd = rootView.findViewById(R.id.setting_testad_layout);
        TransTextView testAdTextView = (TransTextView) rootView.findViewById(R.id.setting_testad);

        String adTestingServer = "Server:http://203.0.113.11/,Ad:";
        if(MainHelper.adWithDebug()){
            testAdTextView.setText(adTestingServer +"Testing(with debug)");
        }else{
            testAdTextView.setText(adTestingServer +"Testing(w/o debug)");
        }

        if(MainHelper.isTestAd()){
            testAd.setVisibility(View.VISIBLE);
        }else{
            testAd.setVisibility(View.GONE);
        }
        testAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainHelper.adWithDebug()){
                    MainHelper.setAdWithDebug(false);
                    testAdTextView.setText(adTestingServer +"Testing(w/o debug)");
                }else{
                    MainHelper.setAdWithDebug(true);
                    testAdTextView.setText(adTestingServer +"Testing(with debug)");
                }
            }
        });
    }
    // endregion


    // US stock language
    private void updateUsLanToggle(){

        // Stored values "2" and "3" both highlight the Chinese chip and "4" highlights English.
        // Any other value leaves the chips as they are.
        if(SettingHelper.checkUSLan("2")) {
            usLanCnText.setTextColor(this.selectedColor);
            usLanEnText.setTextColor(this.unselectedColor);
            usLanCnText.setClickable(false);
            usLanEnText.setClickable(true);
            usLanCnText.setFakeBoldText(true);
            usLanEnText.setFakeBoldText(false);
        }else if(SettingHelper.checkUSLan("3")){
            usLanCnText.setTextColor(this.selectedColor);
            usLanEnText.setTextColor(this.unselectedColor);
            usLanCnText.setClickable(false);
            usLanEnText.setClickable(true);
            usLanCnText.setFakeBoldText(true);
            usLanEnText.setFakeBoldText(false);
        }else if(SettingHelper.checkUSLan("4")) {
            usLanCnText.setTextColor(this.unselectedColor);
            usLanEnText.setTextColor(this.selectedColor);
            usLanCnText.setClickable(true);
            usLanEnText.setClickable(false);
            usLanEnText.setFakeBoldText(true);
            usLanCnText.setFakeBoldText(false);
        }
    }

    private void updateQuoteRevampToggle() {
        // Reads RevampUtils.swipeBackEnabled rather than a SettingHelper flag. The on/off handlers
        // therefore rely on changeQuoteRevampState to update it before they redraw.
        if(RevampUtils.swipeBackEnabled){
            quoteRevampOn.setTextColor(this.selectedColor);
            quoteRevampOff.setTextColor(this.unselectedColor);
            quoteRevampOn.setClickable(false);
            quoteRevampOff.setClickable(true);
            quoteRevampOn.setFakeBoldText(true);
            quoteRevampOff.setFakeBoldText(false);

        }else{
            quoteRevampOff.setTextColor(this.selectedColor);
            quoteRevampOn.setTextColor(this.unselectedColor);
            quoteRevampOff.setClickable(false);
            quoteRevampOn.setClickable(true);
            quoteRevampOn.setFakeBoldText(false);
            quoteRevampOff.setFakeBoldText(true);
        }
    }

    private void updateFloatingIconToggle() {
        updateToggle(SettingHelper.floatingIcon, floatingIconOn, floatingIconOff);
    }

    private void updateFloatingWindowToggle() {
        // Same drawing as updateToggle, but without bold text.
        if(SettingHelper.floatingWindow){
            floatingWindowOn.setTextColor(this.selectedColor);
            floatingWindowOff.setTextColor(this.unselectedColor);
            floatingWindowOn.setClickable(false);
            floatingWindowOff.setClickable(true);
        }else{
            floatingWindowOff.setTextColor(this.selectedColor);
            floatingWindowOn.setTextColor(this.unselectedColor);
            floatingWindowOff.setClickable(false);
            floatingWindowOn.setClickable(true);
        }
    }

    private void updateFootprintToggle() {
        if(SettingHelper.footprintWindow){
            footprintOn.setTextColor(this.selectedColor);
            footprintOff.setTextColor(this.unselectedColor);
            footprintOn.setClickable(false);
            footprintOff.setClickable(true);
        }else{
            footprintOff.setTextColor(this.selectedColor);
            footprintOn.setTextColor(this.unselectedColor);
            footprintOff.setClickable(false);
            footprintOn.setClickable(true);
        }
    }


    private void updateSmartRotateToggle() {
        updateToggle(SettingHelper.smartChartRotate, chartRotateOn, chartRotateOff);
    }

    private void updateVibrationToggle() {
        if(SettingHelper.enable_vibration) {
            this.vibrationOn.setTextColor(this.selectedColor);
            this.vibrationOff.setTextColor(this.unselectedColor);
            this.vibrationOn.setClickable(false);
            this.vibrationOff.setClickable(true);
        }else {
            this.vibrationOff.setTextColor(this.selectedColor);
            this.vibrationOn.setTextColor(this.unselectedColor);
            this.vibrationOff.setClickable(false);
            this.vibrationOn.setClickable(true);
        }
    }

    private void updateChartModeToggle() {
        // Any chartMode other than HORIZONTAL draws the vertical chip as selected.
        if (SettingHelper.chartMode == SettingHelper.HORIZONTAL) {
            this.chartHorizontal.setTextColor(this.selectedColor);
            this.chartVertical.setTextColor(this.unselectedColor);
            this.chartHorizontal.setClickable(false);
            this.chartVertical.setClickable(true);
        } else {
            this.chartVertical.setTextColor(this.selectedColor);
            this.chartHorizontal.setTextColor(this.unselectedColor);
            this.chartVertical.setClickable(false);
            this.chartHorizontal.setClickable(true);
        }
    }

    // endregion

    // region RevampUtils

    private void onRevampSettingChanged(LinearLayout quotePageLayout, View dividerLine, Observable observable, Object arg) {
        if (quotePageLayout == null || dividerLine == null) return;
        try {
            int revampSettingVer = SettingHelper.getRevampTransitionControlSp();
            int curVer = MainHelper.getTransitionVersionControl();
            int revampSettingControlSp = SettingHelper.getRevampLayoutControlSp();
            boolean needShowRevamp = false;
            if (curVer > revampSettingVer) {
                SettingHelper.setRevampTransitionControlSp(curVer);
                needShowRevamp = true;
            }

            if (MainHelper.isRevampQuoteOn() && revampSettingControlSp < 1) {
                SettingHelper.setRevampLayoutControlSp(true);
                needShowRevamp = true;
                if (curVer != 2 && revampSettingVer != 2) {
                    SettingHelper.changeQuoteRevampState(true);
                }
            }

            if (needShowRevamp) {
                SettingHelper.initQuoteRevampSp();
                SettingHelper.checkQuoteRevampState();
                if (SettingHelper.isNeedRevamp) {
                    quotePageLayout.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    updateQuoteRevampToggle();
                } else {
                    quotePageLayout.setVisibility(View.GONE);
                    dividerLine.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region Check Version
    MyDialog noNewVersionDialog, updateDialog;

    /**
     * The spinning button is reset first, whatever the outcome. Dialogs appear only while this
     * fragment is the app's current fragment and the main list is visible, not a sub-page. The
     * onShow listeners check again and dismiss if the user has moved away in the meantime.
     */
    private void handleVersionResult(String rtnCode) {
        resetCheckVersionButton();
        if (!(AppGlobals.currentFragment instanceof SettingFragment) || titleView.getVisibility() == View.GONE) {
            return;
        }
        if ("RTN00000".equals(rtnCode)) {
            if (noNewVersionDialog == null) {
                noNewVersionDialog = new MyDialog(0);
                noNewVersionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if ((titleView.getVisibility() == View.GONE || !(AppGlobals.currentFragment instanceof SettingFragment)) &&
                                dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }
            if ((AppGlobals.currentFragment instanceof SettingFragment) && titleView.getVisibility() == View.VISIBLE) {
                noNewVersionDialog.setConfirmBtnText(AuxiliaryUtil.getString(R.string.com_talrotia_done));
                noNewVersionDialog.showMsg(AuxiliaryUtil.getString(R.string.com_talrotia_no_newversion));
            }
        } else if ("RTN00006".equals(rtnCode) || "RTN00007".equals(rtnCode) || "RTN00005".equals(rtnCode)) {
            if (updateDialog == null) {
                updateDialog = new MyDialog(1);
                updateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if ((titleView.getVisibility() == View.GONE || !(AppGlobals.currentFragment instanceof SettingFragment)) &&
                                dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                updateDialog.setConfirmListener(new MyDialog.ConfirmListener() {
                    @Override
                    public void doConfirm() {
                        // Confirm starts the update only when AppUpdateChecker allows it. A
                        // failure while starting shows the F1 message, and being unable to update
                        // shows the F message.
                        if (AppUpdateChecker.canUpdate(SettingFragment.this.getActivity())) {
                            try {
                                AppUpdateChecker.startUpdate(SettingFragment.this.getActivity());
                            } catch (Exception e) {
                                AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_updateversion_F1), false);
                            }
                        } else {
                            AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_updateversion_F), false);
                        }
                    }
                });
            }
            if ((AppGlobals.currentFragment instanceof SettingFragment) && titleView.getVisibility() == View.VISIBLE) {
                updateDialog.setBothBtnText(AuxiliaryUtil.getString(R.string.com_talrotia_update), AuxiliaryUtil.getString(R.string.com_talrotia_cancel));
                updateDialog.showMsg(AuxiliaryUtil.getString(R.string.com_talrotia_has_newversion));
            }
        }
    }

    /**
     * Sends a pipe-separated payload "IQ|ANP|<versionName>|<device>". Example: a phone whose
     * package version is x sends "IQ|ANP|x|" followed by a new random UUID, while a device with
     * PHONE_TYPE_NONE sends "IQ|ANP|x|TAB". The literal versionName is used only if the package
     * lookup fails.
     */
    private void checkVersion() {
        String deviceId = "TAB";
        String versionName = "3.3.19";
        String deviceType = "TAB";

        try {
            PackageInfo pi = Target33Util.getPackageInfoCompat(AuxiliaryUtil.getGlobalContext().getPackageManager(), AuxiliaryUtil.getGlobalContext().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // phones send a random id, tablets send "TAB"
        try {
            TelephonyManager tm = (TelephonyManager) AuxiliaryUtil.getGlobalContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                deviceId = UUID.randomUUID().toString();
            }
        } catch (Exception e) {
        }

        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CheckVersionFomatter checkVersionFomatter = new CheckVersionFomatter();
                HashMap<String, String> hashMap = checkVersionFomatter.formatVersion(response);
                // A non-empty errorCode of RTN00005 wins. Otherwise an empty errorCode together
                // with returnCode RTN00006 or RTN00007 is passed on, and every other response,
                // including a missing errorCode, counts as RTN00000.
                String rtnCode = "RTN00000";
                if ("RTN00005".equals(hashMap.get("errorCode"))) {
                    rtnCode = "RTN00005";
                } else if ("".equals(hashMap.get("errorCode")) && "RTN00006".equals(hashMap.get("returnCode"))) {
                    rtnCode = "RTN00006";
                } else if ("".equals(hashMap.get("errorCode")) && "RTN00007".equals(hashMap.get("returnCode"))) {
                    rtnCode = "RTN00007";
                }
                handleVersionResult(rtnCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the button is reset; no dialog is shown.
                resetCheckVersionButton();
            }
        }, AuxiliaryUtil.getString(R.string.com_talrotia_check_version),
                "IQ|ANP|" + versionName + "|" + ((deviceId == null) ? deviceType : deviceId));
    }

    /**
     * Re-enables the button and stops its spin. It needs initCheckVersion to have set both fields.
     */
    private void resetCheckVersionButton() {
        checkVersionButton.setEnabled(true);
        checkVersionButton.clearAnimation();
        checkVersionAnimation.cancel();
    }

    /**
     * Runs the revamp-on chip's click path, so the state change, redraw and GA event all happen,
     * and then switches to main menu 40.
     */
    private void openQuoteRevampPage() {
        if (quoteRevampOn != null) {
            quoteRevampOn.performClick();
            ModuleManager.changeMainMenu(40);
        }
    }

    private void initCheckVersion(){
        this.checkVersionButton = (ImageView)this.rootView.findViewById(R.id.check_version);
        AuxiliaryUtil.reSizeView(checkVersionButton,25,25);
        this.checkVersionAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.check_version_rotating);
        this.checkVersionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while a check runs so that checks cannot overlap.
                // resetCheckVersionButton enables it again on success, on error and in
                // onDestroyView.
                checkVersionButton.setEnabled(false);
                checkVersionButton.startAnimation(checkVersionAnimation);
                checkVersion();
                MainHelper.setGAevent("Settings","Settings_VersionCheck");
            }
        });
    }
    // endregion

    // region upcoming ipo
    private void fetchUpcomingIpo() {
        // The parsed upcoming IPO list replaces MarketDataCache's list. The request URL adds the
        // current language from SettingHelper.getLang, and errors go to the shared refresh error
        // listener.
        Response.Listener<String> listener = response ->
                MarketDataCache.setList(IpoParser.parseIpoResult(response));

        RequestCommand.send4StringData(
                listener,
                new AppGlobals.RefreshErrorListener(),
                AppGlobals.getResString(R.string.com_talrotia_upcomingipo) + "&lang="
                        + SettingHelper.getLang(),
                ""
        );
    }
    // endregion

    // region user guide
    PagerAdapter guideAdapter = new PagerAdapter() {
            BitmapFactory.Options options;
            {
                options = new BitmapFactory.Options();
            }
            private void loadGuideImage(ImageView view, int resId, int position) {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // On API 21 and below, pages from index 3 onward are decoded with inSampleSize 2,
                // which halves width and height. Example: page 4 on API 21 uses a quarter of the
                // pixels; on newer devices every page is decoded at full size.
                options.inSampleSize = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && position >= 3) ? 2:1;
                view.setImageBitmap(BitmapFactory.decodeResource(
                        AuxiliaryUtil.getGlobalResources(),
                        resId,
                        options
                ));
            }
            @Override
            public int getCount() {
                // Reports zero pages when guidePages is null, which is before the first build or
                // after onDestroy.
                return guidePages == null ? 0 : guidePages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {

                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Recycles the bitmap of the detail ImageView at this position before removing the
                // page. For revamp pages 0 to 3 that ImageView is not the page on screen and only
                // holds the blank placeholder.
                ImageView imageView = (ImageView)guideImages.get(position);
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                if (drawable != null) {
                    Bitmap b = drawable.getBitmap();
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                container.removeView((View) guidePages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View removingView = (View) guidePages.get(position);
                // A view can have only one parent, so any earlier parent is removed first;
                // otherwise addView would throw an IllegalStateException.
                ViewParent parent = removingView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(removingView);
                }
                container.addView((View) guidePages.get(position));
                // Decodes the image for this position into guideImages, using the id from
                // guideImageIds at the same index.
                loadGuideImage((ImageView) guideImages.get(position), guideImageIds[position], position);
                return guidePages.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {


                return "title";
            }

        };


        /**
         * Builds one detail page per entry in guideImageIds. In revamp mode, indexes 0 to 3 are
         * replaced by custom layouts with their own text, and the bottom margin is set by
         * setContentBottomMargin. Pages 1 and 2 also create new ExoPlayers and save their player
         * views and placeholders for showUserGuide. Each call replaces both lists and any player
         * fields from earlier calls.
         */
        private void buildGuidePages() {
        guidePages = new ArrayList();
        guideImages = new ArrayList();
        for(int i = 0; i < guideImageIds.length; i++) {

            View view = this.layoutInflater.inflate(R.layout.com_talrotia_setting_userguide_detail, null);
            ImageView imageview = (ImageView)view.findViewById(R.id.img_guide);
            guideImages.add(imageview);
            if(SettingHelper.isNeedRevamp) {
                if (i == 0) {
                    View viewPage1 = LayoutInflater.from(AppGlobals.currentActivity).inflate(R.layout.com_talrotia_guide_feature_new_quote_view_page1, null);
                    ((ImageView) viewPage1.findViewById(R.id.close)).setVisibility(View.GONE);
                    ((ImageView) viewPage1.findViewById(R.id.img_guide)).setImageResource(R.drawable.com_talrotia_quote_revamp_brand_new_quote_journey_guide);
                    TransTextView contentTextView1 = (TransTextView) viewPage1.findViewById(R.id.content1);
                    TextView contentTextView2 = (TextView) viewPage1.findViewById(R.id.content2);
                    setContentBottomMargin(viewPage1);
                    contentTextView1.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_journey));
                    contentTextView2.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_journey2));
                    guidePages.add(viewPage1);
                } else if (i == 1) {
                    View viewPage2 = LayoutInflater.from(AppGlobals.currentActivity).inflate(R.layout.com_talrotia_guide_feature_new_quote_view_page2, null);
                    ((ImageView) viewPage2.findViewById(R.id.close)).setVisibility(View.GONE);
                    TransTextView contentTextView1 = (TransTextView) viewPage2.findViewById(R.id.content1);
                    TextView contentTextView2 = (TextView) viewPage2.findViewById(R.id.content2);
                    setContentBottomMargin(viewPage2);
                    contentTextView1.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_understanding_icons));
                    contentTextView2.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_understanding_icons2));
                    guidePages.add(viewPage2);
                    iconsPlayer = new ExoPlayer.Builder(AppGlobals.currentActivity)
                            .build();
                    iconsPlaceholder = viewPage2.findViewById(R.id.img_placeHolder);
                    iconsPlayerView = viewPage2.findViewById(R.id.playerView);

                } else if (i == 2) {
                    View viewPage2 = LayoutInflater.from(AppGlobals.currentActivity).inflate(R.layout.com_talrotia_guide_feature_new_quote_view_page2, null);
                    ((ImageView) viewPage2.findViewById(R.id.close)).setVisibility(View.GONE);
                    TransTextView contentTextView1 = (TransTextView) viewPage2.findViewById(R.id.content1);
                    TextView contentTextView2 = (TextView) viewPage2.findViewById(R.id.content2);
                    setContentBottomMargin(viewPage2);
                    contentTextView1.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_company_dynamics));
                    contentTextView2.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_company_dynamics2));
                    guidePages.add(viewPage2);
                    dynamicsPlayer = new ExoPlayer.Builder(AppGlobals.currentActivity)
                            .build();
                    dynamicsPlaceholder = viewPage2.findViewById(R.id.img_placeHolder);
                    dynamicsPlayerView = viewPage2.findViewById(R.id.playerView);

                } else if (i == 3) {
                    View viewPage1 = LayoutInflater.from(AppGlobals.currentActivity).inflate(R.layout.com_talrotia_guide_feature_new_quote_view_page1, null);
                    ((ImageView) viewPage1.findViewById(R.id.close)).setVisibility(View.GONE);
                    ((ImageView) viewPage1.findViewById(R.id.img_guide)).setImageResource(R.drawable.com_talrotia_quote_revamp_brand_new_quote_offline_updates_guide);
                    TransTextView contentTextView1 = (TransTextView) viewPage1.findViewById(R.id.content1);
                    TextView contentTextView2 = (TextView) viewPage1.findViewById(R.id.content2);
                    setContentBottomMargin(viewPage1);
                    contentTextView1.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_offline_updates));
                    contentTextView2.setText(AppGlobals.getResString(R.string.com_talrotia_quote_revamp_brand_new_quote_offline_updates2));
                    guidePages.add(viewPage1);
                }else {
                    guidePages.add(view);
                }
            }else {
                guidePages.add(view);
            }

        }
    }
    //endregion

    @Override
    protected boolean canShowFullAd() {
        // Full-screen ads are never shown over the settings screen.
        return false;
    }

    @Override
    public void _refreshUI(Message msg) {

    }

}
