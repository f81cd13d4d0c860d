/*
 * Settings page for the voice-input language, with three rows whose stored codes are 0, 1 and 2.
 * SettingHelper.voiceInputLan holds the code, and refreshSelection draws the ticks from it when
 * the view is created and after each change. Each row's click handler saves its code through
 * changeVoiceInputLan and then redraws.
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

public class VoiceInputFragment extends RefreshContentFragment {

    private View rootView;

    private LinearLayout tcLayout;
    private LinearLayout scLayout;
    private LinearLayout enLayout;
    private ImageView tcIcon;
    private ImageView scIcon;
    private ImageView enIcon;


    private void initViews() {

        // All six views must be bound before refreshSelection runs below, since it uses the icons
        // straight away.
        tcIcon = (ImageView) rootView.findViewById(R.id.tc_btn);
        scIcon = (ImageView) rootView.findViewById(R.id.sc_btn);
        enIcon = (ImageView) rootView.findViewById(R.id.en_btn);

        tcLayout = (LinearLayout) rootView.findViewById(R.id.tc_layout);
        scLayout = (LinearLayout) rootView.findViewById(R.id.sc_layout);
        enLayout = (LinearLayout) rootView.findViewById(R.id.en_layout);

        refreshSelection();

        tcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code 0 written here must match case 0 in refreshSelection; the guard skips
                // saving and redrawing when this row is already chosen.
                if(SettingHelper.voiceInputLan != 0){
                    SettingHelper.changeVoiceInputLan(0);
                    refreshSelection();
                }
            }
        });

        scLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 pairs with the middle icon in refreshSelection, with the same guard
                // against saving the current value again.
                if(SettingHelper.voiceInputLan != 1){
                    SettingHelper.changeVoiceInputLan(1);
                    refreshSelection();
                }
            }
        });


        enLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 selects the last row, and case 2 below draws its tick.
                if(SettingHelper.voiceInputLan != 2){
                    SettingHelper.changeVoiceInputLan(2);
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
        rootView = inflator.inflate(R.layout.com_talrotia_setting_voice_input, null);
        initViews();
        return rootView;
    }

    @Override
    public void _refreshUI(Message msg) {}

    @Override
    public void sendRequest() {}

    public void refreshSelection(){
        // Every case sets all three icons, the tick drawable on one and the transparent colour on
        // the others, so a switch never leaves two ticks. With an unknown code such as 5, the
        // first row is shown as selected while the stored code stays 5. Tapping that row still
        // saves 0, because 5 differs from 0.
        switch (SettingHelper.voiceInputLan){
            case 0:
                tcIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                scIcon.setImageResource(R.color.com_talrotia_transparent);
                enIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 1:
                tcIcon.setImageResource(R.color.com_talrotia_transparent);
                scIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                enIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 2:
                tcIcon.setImageResource(R.color.com_talrotia_transparent);
                scIcon.setImageResource(R.color.com_talrotia_transparent);
                enIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                break;
            default:
                // unknown values fall back to showing traditional Chinese as selected
                tcIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                scIcon.setImageResource(R.color.com_talrotia_transparent);
                enIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
        }
    }
}
