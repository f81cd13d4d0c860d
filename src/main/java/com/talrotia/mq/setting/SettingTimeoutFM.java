/*
 * Shows session timeout choices and an auto-login toggle as rows with a tick icon. Each click
 * writes to SettingHelper, then refreshState redraws ticks, backgrounds and clickability from
 * SettingHelper.timeout and AuxiliaryUtil.isAutoLogin. The page state is therefore derived from
 * those settings rather than kept here. While auto-login is on, the timeout rows are tinted, lose
 * their tick and ignore clicks. The six timeout rows map in order to indexes 0 to 5 of
 * SettingHelper.TIMEOUT_ARRAY.
 */
package com.talrotia.mq.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.android.iq.R;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;

public class SettingTimeoutFM extends RefreshContentFragment {

    private View rootView;
    /**
     * The tick drawable marks the chosen row. The transparent color resource, passed to
     * setImageResource, blanks the icon of every other row.
     */
    private final int selectedIconRes = R.drawable.com_talrotia_tick_dropdown;
    private final int transparentColorRes = R.color.com_talrotia_transparent;

    private ImageView autoLoginIcon, zeroMinIcon, fiveMinIcon, tenMinIcon, fifteenMinIcon, thirtyMinIcon, oneDayIcon;
    /**
     * Each timeout layout is the clickable row, and the matching icon field above holds that row's
     * tick.
     */
    private LinearLayout autoLoginLayout, zeroMinLayout, fiveMinLayout, tenMinLayout, fifteenMinLayout, thirtyMinLayout, oneDayLayout;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, hence the lint suppression; initViews then looks up and wires
        // the views.
        rootView = inflater.inflate(R.layout.com_talrotia_setting_timeout, null);
        initViews();
        return rootView;
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public boolean onBackPressed() {
        // Back goes through SettingFragment's back button, and returning true marks the event as
        // consumed.
        SettingFragment.getInstance().backButton.performClick();
        return true;
    }

    private void initViews() {
        // Icons and layouts are looked up by id in the inflated page, so initViews must run after
        // rootView is set, as onCreateView does.
        autoLoginIcon = (ImageView) rootView.findViewById(R.id.autologin);
        zeroMinIcon = (ImageView) rootView.findViewById(R.id.timeout_0min);
        fiveMinIcon = (ImageView) rootView.findViewById(R.id.timeout_5min);
        tenMinIcon = (ImageView) rootView.findViewById(R.id.timeout_10min);
        fifteenMinIcon = (ImageView) rootView.findViewById(R.id.timeout_15min);
        thirtyMinIcon = (ImageView) rootView.findViewById(R.id.timeout_30min);
        oneDayIcon = (ImageView) rootView.findViewById(R.id.timeout_1day);

        autoLoginLayout = (LinearLayout) rootView.findViewById(R.id.autologin_layout);
        zeroMinLayout = (LinearLayout) rootView.findViewById(R.id.zeromin_layout);
        fiveMinLayout = (LinearLayout) rootView.findViewById(R.id.fivemin_layout);
        tenMinLayout = (LinearLayout) rootView.findViewById(R.id.tenmin_layout);
        fifteenMinLayout = (LinearLayout) rootView.findViewById(R.id.fifteenmin_layout);
        thirtyMinLayout = (LinearLayout) rootView.findViewById(R.id.thirtymin_layout);
        oneDayLayout = (LinearLayout) rootView.findViewById(R.id.oneday_layout);
        // This call runs before the listeners are set, and setOnClickListener makes a view
        // clickable again. So the isAutoLogin checks in the handlers are what block timeout clicks
        // while auto-login is on.
        refreshState();
        zeroMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0. Skips the write when this value is already selected, so a repeated tap
                // changes nothing.
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[0] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[0]);
                    refreshState();
                }
            }
        });
        fiveMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1, with the same guard: no change when already chosen or while auto-login
                // is on.
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[1] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[1]);
                    refreshState();
                }
            }
        });
        tenMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2. The handlers differ only in the index, which must stay in step with the
                // row's position in TIMEOUT_ARRAY.
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[2] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[2]);
                    refreshState();
                }
            }
        });
        fifteenMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3; refreshState redraws only after an actual change.
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[3] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[3]);
                    refreshState();
                }
            }
        });
        thirtyMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 4, with the same guard and redraw as the rows above.
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[4] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[4]);
                    refreshState();
                }
            }
        });
        oneDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 5, the last entry this page offers. refreshState ticks it only if the
                // stored value is 1440.
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[5] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[5]);
                    refreshState();
                }
            }
        });

        autoLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles auto-login. Turning it on also writes the current user name, the
                // password and rememberMe true to the "userInfo" preferences. Turning it off
                // changes only the flag and leaves those entries in place.
                if (!AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeAutoLogin(true);
                    SharedPreferences loginDataPref = AuxiliaryUtil.getGlobalContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    if (loginDataPref != null) {
                        SharedPreferences.Editor loginDataEditor = loginDataPref.edit();
                        loginDataEditor.putString("loginId", MainHelper.getUserName());
                        loginDataEditor.putString("loginPassword", MainHelper.getUserPwd());
                        loginDataEditor.putBoolean("rememberMe", true);
                        loginDataEditor.apply();
                    }
                } else {
                    SettingHelper.changeAutoLogin(false);
                }
                // Redraws after either branch so the timeout rows lock or unlock at once.
                refreshState();
            }
        });
    }

    private void refreshState() {
        // Auto-login overrides the timeout: the timeout rows get a tint, no tick and no
        // clickability, and only the auto-login row is ticked.
        if (AuxiliaryUtil.isAutoLogin()) {
            int bgColor;
            // The tint for the disabled rows depends on the dark or light theme setting.
            if (SettingHelper.bgColor == SettingHelper.DARK) {
                bgColor = 0xFF787878;
            } else {
                bgColor = 0xFFF2F2F2;
            }
            zeroMinLayout.setBackgroundColor(bgColor);
            fiveMinLayout.setBackgroundColor(bgColor);
            tenMinLayout.setBackgroundColor(bgColor);
            fifteenMinLayout.setBackgroundColor(bgColor);
            thirtyMinLayout.setBackgroundColor(bgColor);
            oneDayLayout.setBackgroundColor(bgColor);
            // Ticks auto-login and blanks all six timeout icons, so only one tick shows.
            autoLoginIcon.setImageResource(selectedIconRes);
            zeroMinIcon.setImageResource(transparentColorRes);
            fiveMinIcon.setImageResource(transparentColorRes);
            tenMinIcon.setImageResource(transparentColorRes);
            fifteenMinIcon.setImageResource(transparentColorRes);
            thirtyMinIcon.setImageResource(transparentColorRes);
            oneDayIcon.setImageResource(transparentColorRes);
            // Takes effect on later refreshes; on the first call, the listeners set afterwards
            // make the rows clickable again.
            zeroMinLayout.setClickable(false);
            fiveMinLayout.setClickable(false);
            tenMinLayout.setClickable(false);
            fifteenMinLayout.setClickable(false);
            thirtyMinLayout.setClickable(false);
            oneDayLayout.setClickable(false);
        } else {
            // Without auto-login, every timeout row is reset to a transparent background and made
            // clickable before the tick is placed.
            int color = AuxiliaryUtil.getColor(R.color.com_talrotia_transparent);
            zeroMinLayout.setBackgroundColor(color);
            fiveMinLayout.setBackgroundColor(color);
            tenMinLayout.setBackgroundColor(color);
            fifteenMinLayout.setBackgroundColor(color);
            thirtyMinLayout.setBackgroundColor(color);
            oneDayLayout.setBackgroundColor(color);
            zeroMinLayout.setClickable(true);
            fiveMinLayout.setClickable(true);
            tenMinLayout.setClickable(true);
            fifteenMinLayout.setClickable(true);
            thirtyMinLayout.setClickable(true);
            oneDayLayout.setClickable(true);
            // Each known value ticks exactly one row and blanks the rest, auto-login included. A
            // timeout outside these six matches no case and leaves every icon as it was.
            switch (SettingHelper.timeout) {
                case 0: //0min
                    autoLoginIcon.setImageResource(transparentColorRes);
                    zeroMinIcon.setImageResource(selectedIconRes);
                    fiveMinIcon.setImageResource(transparentColorRes);
                    tenMinIcon.setImageResource(transparentColorRes);
                    fifteenMinIcon.setImageResource(transparentColorRes);
                    thirtyMinIcon.setImageResource(transparentColorRes);
                    oneDayIcon.setImageResource(transparentColorRes);
                    break;
                // Only the five-minute row is ticked here; the other six icons, auto-login
                // included, are blanked.
                case 5: //5min
                    autoLoginIcon.setImageResource(transparentColorRes);
                    zeroMinIcon.setImageResource(transparentColorRes);
                    fiveMinIcon.setImageResource(selectedIconRes);
                    tenMinIcon.setImageResource(transparentColorRes);
                    fifteenMinIcon.setImageResource(transparentColorRes);
                    thirtyMinIcon.setImageResource(transparentColorRes);
                    oneDayIcon.setImageResource(transparentColorRes);
                    break;
                case 10: //10min
                    autoLoginIcon.setImageResource(transparentColorRes);
                    zeroMinIcon.setImageResource(transparentColorRes);
                    fiveMinIcon.setImageResource(transparentColorRes);
                    tenMinIcon.setImageResource(selectedIconRes);
                    fifteenMinIcon.setImageResource(transparentColorRes);
                    thirtyMinIcon.setImageResource(transparentColorRes);
                    oneDayIcon.setImageResource(transparentColorRes);
                    break;
                case 15: //15min
                    autoLoginIcon.setImageResource(transparentColorRes);
                    zeroMinIcon.setImageResource(transparentColorRes);
                    fiveMinIcon.setImageResource(transparentColorRes);
                    tenMinIcon.setImageResource(transparentColorRes);
                    fifteenMinIcon.setImageResource(selectedIconRes);
                    thirtyMinIcon.setImageResource(transparentColorRes);
                    oneDayIcon.setImageResource(transparentColorRes);
                    break;
                // Ticks the thirty-minute row, following the same one-tick pattern as every other
                // case.
                case 30: //30min
                    autoLoginIcon.setImageResource(transparentColorRes);
                    zeroMinIcon.setImageResource(transparentColorRes);
                    fiveMinIcon.setImageResource(transparentColorRes);
                    tenMinIcon.setImageResource(transparentColorRes);
                    fifteenMinIcon.setImageResource(transparentColorRes);
                    thirtyMinIcon.setImageResource(selectedIconRes);
                    oneDayIcon.setImageResource(transparentColorRes);
                    break;
                // 1440 is the one-day entry, 24 × 60 minutes.
                case 1440: //1 day
                    autoLoginIcon.setImageResource(transparentColorRes);
                    zeroMinIcon.setImageResource(transparentColorRes);
                    fiveMinIcon.setImageResource(transparentColorRes);
                    tenMinIcon.setImageResource(transparentColorRes);
                    fifteenMinIcon.setImageResource(transparentColorRes);
                    thirtyMinIcon.setImageResource(transparentColorRes);
                    oneDayIcon.setImageResource(selectedIconRes);
                    break;
            }
        }
    }
}
