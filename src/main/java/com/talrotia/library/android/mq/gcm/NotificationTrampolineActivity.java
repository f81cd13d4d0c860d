package com.talrotia.library.android.mq.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where a tapped push notification goes from Android 12 on: it hands the push extras to the
 * launch activity (Welcome handles them, also when the app runs) and closes.
 */
public class NotificationTrampolineActivity extends Activity {

    public static final String ACTION_CLICK = "com.talrotia.library.android.mq.gcm.NOTIFICATION_CLICK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ACTION_CLICK.equals(getIntent().getAction())) {
            GCMNotificationService.openApp(this, getIntent().getExtras());
        }
        finish();
    }
}
