/*
 * Settings page for choosing how data refreshes: manually, streaming, every three seconds or every
 * five seconds. SettingHelper.updateType holds the choice, and refreshSelection redraws all four
 * ticks from it. Each row's click handler writes a new value through changeUpdateType and then
 * calls refreshSelection. The page keeps no copy of the value, so the ticks are drawn only from
 * the shared setting.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.android.iq.R;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

public class UpdateTypeFragment extends RefreshContentFragment {

    private View rootView;

    private LinearLayout handUpdateLayout;
    private LinearLayout autoUpdateSsLayout;
    private LinearLayout autoUpdate3sLayout;
    private LinearLayout autoUpdate5sLayout;
    private ImageView handUpdateIcon;
    private ImageView autoUpdateSsIcon;
    private ImageView autoUpdate3sIcon;
    private ImageView autoUpdate5sIcon;

    private void initViews() {
        handUpdateLayout = (LinearLayout) rootView.findViewById(R.id.hand_update_layout);
        autoUpdateSsLayout = (LinearLayout) rootView.findViewById(R.id.auto_update_ss_layout);
        autoUpdate3sLayout = (LinearLayout) rootView.findViewById(R.id.auto_update_3s_layout);
        autoUpdate5sLayout = (LinearLayout) rootView.findViewById(R.id.auto_update_5s_layout);
        handUpdateIcon = (ImageView) rootView.findViewById(R.id.hand_update);
        autoUpdateSsIcon = (ImageView) rootView.findViewById(R.id.auto_update_ss);
        autoUpdate3sIcon = (ImageView) rootView.findViewById(R.id.auto_update_3s);
        autoUpdate5sIcon = (ImageView) rootView.findViewById(R.id.auto_update_5s);

        // The ticks for the stored setting are drawn before any click handler is attached, so the
        // page opens showing the current choice.
        refreshSelection();

        handUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler first compares against the stored value, so tapping the row that is
                // already selected neither saves nor redraws.
                if(SettingHelper.updateType != SettingHelper.HAND){
                    SettingHelper.changeUpdateType(SettingHelper.HAND);
                    refreshSelection();
                }
            }
        });

        autoUpdateSsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The streaming option is identified by the literal 1, both here and in case 1 of
                // refreshSelection, so the two must change together.
                if(SettingHelper.updateType != 1){
                    SettingHelper.changeUpdateType(1);
                    refreshSelection();
                }
            }
        });

        autoUpdate3sLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SettingHelper.updateType != SettingHelper.THREE_SEC){
                    SettingHelper.changeUpdateType(SettingHelper.THREE_SEC);
                    refreshSelection();
                }
            }
        });

        autoUpdate5sLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SettingHelper.updateType != SettingHelper.FIVE_SEC){
                    SettingHelper.changeUpdateType(SettingHelper.FIVE_SEC);
                    refreshSelection();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled by simulating a click on the settings screen's back button and returning
        // true.
        SettingFragment.getInstance().backButton.performClick();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews runs, since every lookup there searches this
        // inflated tree.
        rootView = inflator.inflate(R.layout.com_talrotia_setting_data_update, null);
        initViews();
        return rootView;
    }

    /**
     * No message-driven refresh or network request is used; this page updates itself from its
     * click handlers.
     */
    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void sendRequest() {
    }

    // 0 = manual, 1 = streaming, 2 = every 3s, 3 = every 5s
    public void refreshSelection(){
        // Each case sets all four icons, a tick on the selected row and transparent on the others,
        // so no old tick remains after a change. A value that matches no case leaves the icons as
        // they were.
        switch (SettingHelper.updateType){
            case SettingHelper.HAND:
                handUpdateIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                autoUpdateSsIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate3sIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate5sIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 1:
                handUpdateIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdateSsIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                autoUpdate3sIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate5sIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
            case SettingHelper.THREE_SEC:
                handUpdateIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdateSsIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate3sIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                autoUpdate5sIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
            case SettingHelper.FIVE_SEC:
                handUpdateIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdateSsIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate3sIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate5sIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                break;
        }
    }

}
