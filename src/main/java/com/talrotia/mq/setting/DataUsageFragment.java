/*
 * Shows Wi-Fi and mobile traffic totals, sent and received, with the time the counters were last
 * reset, and lets the user reset them. onCreateView inflates the layout and binds the views.
 * onResume and the reset dialog both fetch a stats map from TrafficStatsService and post it as
 * message 0 to trafficHandler, which is the only place the text views are filled. Because of that,
 * initViews must have bound the view fields before any such message is handled.
 */
package com.talrotia.mq.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrotia.android.iq.R;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TrafficStatsService;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class DataUsageFragment extends RefreshContentFragment {

    private View rootView;
    private TransTextView wifiSendText;
    private TransTextView wifiReceiveText;
    private TransTextView gprsSendText;
    private TransTextView gprsReceiveText;
    private TransTextView resetTimeText;
    private String lastTimeLabel;

    /**
     * Returns an empty string for zero or negative values, so a counter that was never reset shows
     * the label alone. Otherwise it formats the epoch milliseconds as day/month/year with 24-hour
     * time, using the calendar and formatter that StringUtil supplies.
     */
    public static String formatResetTime(long millis) {

        if(millis<=0){
            return "";
        }
        DateFormat sdf = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
        Calendar calendar = StringUtil.getCalendar();
        calendar.setTimeInMillis(millis);
        return sdf.format(calendar.getTime());
    }

    private void initViews() {

        wifiSendText = (TransTextView) rootView.findViewById(R.id.wifi_send);
        wifiReceiveText = (TransTextView) rootView.findViewById(R.id.wifi_receive);
        gprsSendText = (TransTextView) rootView.findViewById(R.id.gprs_send);
        gprsReceiveText = (TransTextView) rootView.findViewById(R.id.gprs_receive);
        resetTimeText = (TransTextView) rootView.findViewById(R.id.reset_time);

        // Tapping reset only opens a confirmation dialog; nothing is cleared until its positive
        // button is pressed.
        Button resetBtn = (Button) rootView.findViewById(R.id.reset_usage_btn);
        AuxiliaryUtil.setTextSize(resetBtn, 16);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetConfirmDialog();
            }
        });

        // Read once, so every update puts the same localized label in front of the formatted reset
        // time.
        lastTimeLabel = AuxiliaryUtil.getString(R.string.com_talrotia_setting_lastTime);

    }


    // Displays the traffic statistics map delivered with message code 0.
    Handler trafficHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A Handler built with no arguments is bound to the looper of the thread that
            // constructs the fragment. Messages posted from the onResume worker thread are
            // therefore handled on that looper, and the views are touched there. Any what code
            // other than 0 is ignored.
            switch (msg.what) {
                case 0:
                    // The map is expected to hold Long values under these five keys; each traffic
                    // figure goes through formatToTrafficUnit before it is shown.
                    HashMap map = (HashMap) msg.obj;
                    Long wifiSendData = (Long) map.get("wifiSendData");
                    Long wifiReceivedData = (Long) map.get("wifiReceivedData");
                    Long mobileSendData = (Long) map.get("mobileSendData");
                    Long mobileReceivedData = (Long) map.get("mobileReceivedData");
                    Long resetTime = (Long) map.get("resetTime");

                    wifiSendText.setText(AuxiliaryUtil.formatToTrafficUnit(wifiSendData));
                    wifiReceiveText.setText(AuxiliaryUtil.formatToTrafficUnit(wifiReceivedData));
                    gprsSendText.setText(AuxiliaryUtil.formatToTrafficUnit(mobileSendData));
                    gprsReceiveText.setText(AuxiliaryUtil.formatToTrafficUnit(mobileReceivedData));
                    resetTimeText.setText(lastTimeLabel+ formatResetTime(resetTime));

                    break;


            }
        }
    };

    private void showResetConfirmDialog() {
        // The dialog is built on the activity that AuxiliaryUtil reports as current, not on this
        // fragment's own context.
        AlertDialog.Builder builder = new AlertDialog.Builder(AuxiliaryUtil.getCurActivity());
        builder.setTitle(AuxiliaryUtil.getString(R.string.com_talrotia_setting_reset_data));
        builder.setNegativeButton(AuxiliaryUtil.getString(R.string.com_talrotia_setting_reset_no),
                new DialogInterface.OnClickListener() {
                    // The listener is empty because an AlertDialog button dismisses the dialog by
                    // itself, so cancel just closes it.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(AuxiliaryUtil.getString(R.string.com_talrotia_setting_reset_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the counters first, then reads the stored data back so the screen
                        // shows the values after the reset. This runs on the click thread, and the
                        // handler applies the values when it takes the message off its queue.
                        TrafficStatsService.resetTrafficData();

                        trafficHandler.sendMessage(Message.obtain(trafficHandler, 0, TrafficStatsService.getTrafficDataFromFile()));
                    }
                });
        builder.show();
    }

    @Override
    public boolean onBackPressed() {
        // Back navigation is handed to the settings screen by simulating a click on its back
        // button, and true is returned.
        SettingFragment.getInstance().backButton.performClick();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the fragment framework attaches the returned view.
        // initViews must come after this so the fields point into this tree.
        rootView = inflater.inflate(R.layout.com_talrotia_setting_data_usage, null);
        initViews();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The stats work runs on a new thread every time the fragment resumes. handleDataUsage is
        // called before the read, so the map is read only after that call finishes, and the result
        // returns through trafficHandler.
        new Thread() {
            public void run() {
                TrafficStatsService.handleDataUsage();

                trafficHandler.sendMessage(Message.obtain(trafficHandler, 0, TrafficStatsService.getTrafficDataFromFile()));
            }
        }.start();

    }

    /**
     * Data reaches the screen only through trafficHandler, so these two base-class hooks have
     * nothing to do.
     */
    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void sendRequest() {
    }


}
