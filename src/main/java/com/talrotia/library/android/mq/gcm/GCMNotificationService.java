package com.talrotia.library.android.mq.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Where a tapped push notification goes before Android 12: it opens the app on the launch activity
 * with the push extras, which Welcome hands to MainHelper.handleFCMBundle.
 */
public class GCMNotificationService extends Service {

    public static final String ACTION_CLICK = "com.talrotia.library.android.mq.gcm.CLICK";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CLICK.equals(intent.getAction())) {
            openApp(this, intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    static void openApp(Context context, Bundle extras) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) return;
        if (extras != null) launch.putExtras(extras);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
