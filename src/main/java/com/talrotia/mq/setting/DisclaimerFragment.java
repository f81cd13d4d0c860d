/*
 * Shows a static disclaimer text in the settings area, filling one text view from a string
 * resource at a fixed 16 size. It loads nothing remotely, so the request and refresh hooks are
 * empty, and Back is passed on to the settings screen's own back button.
 */
package com.talrotia.mq.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.android.iq.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;

public class DisclaimerFragment extends RefreshContentFragment {
    private View rootView;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.com_talrotia_setting_statement, null);
        initViews();
        return rootView;
    }
    private void initViews() {
        TextView statementTextView = rootView.findViewById(R.id.setting_statement_tv1);
        TransTextView titleText = rootView.findViewById(androidx.media.R.id.title);
        // The size goes through AuxiliaryUtil rather than TextView.setTextSize, so any scaling
        // that helper applies is used here.
        AuxiliaryUtil.setTextSize(statementTextView, 16f);
        String text = AuxiliaryUtil.getString(R.string.com_talrotia_setting_disclaimer);
        statementTextView.setText(text);
    }

    /**
     * Returning true marks Back as handled. Navigation happens only through the click on
     * SettingFragment's back button, so that singleton must exist while this fragment is showing.
     */
    @Override
    public boolean onBackPressed() {
       SettingFragment.getInstance().backButton.performClick();
        return true;
    }

    @Override
    public void sendRequest() {

    }
    @Override
    public void onResume() {
        super.onResume();
        MainHelper.setGAScreen("Disclaimer");
    }
    @Override
    public void _refreshUI(Message msg) {

    }
    public void setActivity(Activity a){
        activity=a;
    }
}
