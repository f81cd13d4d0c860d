/*
 * Lets the user choose between two colour schemes for price moves, red for up or green for up,
 * shown as a tick on one of two rows. On view creation the current choice is read from
 * SettingHelper.upDownColor and mirrored in the redUp flag. A tap on the other row updates the
 * flag, the ticks and the shared setting together.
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

public class UpDownColorFragment extends RefreshContentFragment {

    private View rootView;

    private LinearLayout redUpLayout;
    private LinearLayout redDownLayout;
    private ImageView redUpIcon;
    private ImageView redDownIcon;

    private boolean redUp;

    private void initViews() {

        redUpLayout = (LinearLayout) rootView.findViewById(R.id.red_up_layout);
        redDownLayout = (LinearLayout) rootView.findViewById(R.id.red_down_layout);
        redUpIcon = (ImageView) rootView.findViewById(R.id.red_up);
        redDownIcon = (ImageView) rootView.findViewById(R.id.red_down);

        // A value other than RED_UP or GREEN_UP sets neither tick and leaves redUp at its default
        // of false.
        switch (SettingHelper.upDownColor){
            case SettingHelper.RED_UP:
                setRedUp(true);
                break;
            case SettingHelper.GREEN_UP:
                setRedUp(false);
                break;
            default:
                break;
        }

        redUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips the write when this row is already selected, so repeated taps do
                // not save the setting again.
                if(!redUp){
                    setRedUp(true);
                    SettingHelper.changeUpDownColorFronSetting(SettingHelper.RED_UP);
                }
            }
        });

        redDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(redUp){
                    setRedUp(false);
                    SettingHelper.changeUpDownColorFronSetting(SettingHelper.GREEN_UP);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        SettingFragment.getInstance().backButton.performClick();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflator.inflate(R.layout.com_talrotia_setting_updown_color, null);
        initViews();
        return rootView;
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void sendRequest() {
    }

    /**
     * Keeps the flag and both icons in step: the chosen row gets the tick drawable, and the other
     * gets the transparent colour, which clears its tick without removing the view. It does not
     * write SettingHelper; the callers do that.
     */
    public void setRedUp(boolean redUp) {
        this.redUp = redUp;
        if(redUp){
            redUpIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
            redDownIcon.setImageResource(R.color.com_talrotia_transparent);
        } else {
            redDownIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
            redUpIcon.setImageResource(R.color.com_talrotia_transparent);
        }
    }
}
