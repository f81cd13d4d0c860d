/*
 * A settings screen where the user picks a two-block or a three-block layout. Two rows, each
 * holding a checkbox, behave like a pair of radio buttons. When the view is created, the saved
 * SettingHelper.blockType sets which box starts checked. Tapping a row checks its box, unchecks
 * the other and saves the new type through SettingHelper.changeBlockType. The back key is passed
 * on to the settings screen's back button.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrotia.android.iq.R;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

public class BlockTypeFragment extends RefreshContentFragment {
    private View rootView;
    private CheckBox twoCheck,threeCheck;
    public void _refreshUI(Message message) {
    }

    /**
     * Back is handled by clicking SettingFragment's back button, and returning true marks the
     * event as consumed.
     */
    public boolean onBackPressed() {
        SettingFragment.getInstance().backButton.performClick();
        return true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_setting_mygroup, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        LinearLayout twoLayout = (LinearLayout) rootView.findViewById(R.id.setting_two_layout);
        LinearLayout threeLayout = (LinearLayout) rootView.findViewById(R.id.setting_three_layout);
        twoCheck = (CheckBox) rootView.findViewById(R.id.setting_btn_two);
        threeCheck = (CheckBox) rootView.findViewById(R.id.setting_btn_three);
        // Only the values 2 and 3 are recognised; any other value leaves both checkboxes in the
        // state the layout gives them.
        int type = SettingHelper.blockType;

        if(type==2){
            twoCheck.setChecked(true);
            threeCheck.setChecked(false);
        }else if(type==3){
            twoCheck.setChecked(false);
            threeCheck.setChecked(true);
        }
        // The click listeners sit on the whole rows, not on the checkboxes, so the row alone
        // decides the checked state.
        twoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so changeBlockType runs
                // only when the choice actually changes.
                if(!twoCheck.isChecked()){
                    twoCheck.setChecked(true);
                    threeCheck.setChecked(false);
                    SettingHelper.changeBlockType(SettingHelper.TWO_BLOCK);
                }
            }
        });
        threeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!threeCheck.isChecked()){
                    twoCheck.setChecked(false);
                    threeCheck.setChecked(true);
                    SettingHelper.changeBlockType(SettingHelper.THREE_BLOCK);
                }
            }
        });
    }

    public void sendRequest() {
    }
}
