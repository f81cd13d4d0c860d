/*
 * Shows a dialog that cannot be cancelled. It counts down and then, or at once on the restart
 * button, wipes cached app data and relaunches the app. showRestartDialog builds the dialog and
 * starts a CountDownTimer whose ticks rewrite the message. The timer's onFinish and the positive
 * button both end in clearPreferences, which calls restartApp. These paths share the dialog and
 * timer fields, and the dismiss listener resets both so the dialog can be shown again.
 */
package com.talrotia.mq.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.TextView;

import com.talrotia.android.iq.R;
import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.util.AppGlobals;

public class ClearDataDialog {

    TextView messageView;
    /**
     * Non-null from showRestartDialog until dismissal, and its presence blocks opening a second
     * dialog.
     */
    AlertDialog dialog;
    CountDownTimer countDownTimer;


    /**
     * Removes two keys from "PrefAll" but empties the other three preference files entirely. Each
     * apply updates memory at once and writes to disk in the background.
     */
    private void clearPreferences() {
        SharedPreferences pref = AppGlobals.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        if (pref != null) {
            for (String key : new String[]{"lastTradingDay", "lastTradingDayUS"}) {
                if (key != null) {
                    pref.edit().remove(key.trim()).apply();
                }
            }
        }

        for (String key : new String[]{"108Data", "108DataTemp", "news_commentary_json"}) {
            pref = AppGlobals.appContext.getSharedPreferences(key, Context.MODE_PRIVATE);
            if (pref != null) {
                pref.edit().clear().apply();
            }
        }

        restartApp();
    }

    private void startCountdown() {
        if (countDownTimer != null) {
            return;
        }
        // Runs six seconds with one-second ticks. Integer division of the remaining time
        // truncates, so 4980 ms left shows 4.
        countDownTimer = new CountDownTimer(6000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                String msg = AppGlobals.getResString(R.string.com_talrotia_setting_clear_msg, millisUntilFinished / 1000);
                if (messageView != null) {
                    messageView.setText(msg);
                }
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                clearPreferences();
            }
        };
        countDownTimer.start();
    }

    public static void restartApp() {
        Handler handler = new Handler();
        // relaunch after a short delay, then exit the current app
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = AppGlobals.appContext.getPackageManager()
                        .getLaunchIntentForPackage(AppGlobals.appContext.getPackageName());
                // CLEAR_TASK, which needs NEW_TASK, removes the existing activities so the
                // launcher activity starts in an empty task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppGlobals.currentActivity.startActivity(intent);
                AppStatus appStatus = AppGlobals.getAppStatus();
                if (appStatus != null) {
                    appStatus.exit();
                }
            }
        }, 300);
    }


    public void showRestartDialog(Context context) {
        if (dialog != null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        messageView = new TextView(context);
        String msg = AppGlobals.getResString(R.string.com_talrotia_setting_clear_msg, 5);
        messageView.setText(msg);
        messageView.setTextSize(17);
        messageView.setPadding(60, 60, 20, 0);
        builder.setView(messageView);
        // Back presses and outside taps do not close it; only the buttons or the countdown end it.
        builder.setCancelable(false);
        builder.setNegativeButton(AppGlobals.getResString(R.string.com_talrotia_setting_cancel), null);
        builder.setPositiveButton(AppGlobals.getResString(R.string.com_talrotia_setting_restart), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (ClearDataDialog.this.dialog != null) {
                    ClearDataDialog.this.dialog.dismiss();
                }
                // Cancelled before clearing so the timer's onFinish cannot run clearPreferences a
                // second time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                clearPreferences();
            }
        });
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resetting both fields lets showRestartDialog and startCountdown run again. The
                // Cancel button also ends up here, which stops the countdown.
                ClearDataDialog.this.dialog = null;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });
        dialog.show();
        startCountdown();
    }
}
