package com.talrotia.library.android.mq.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talrotia.library.external.utils.MainHelper;

import java.util.Map;

/**
 * The app's messaging service: a new token registers the device and its alerts
 * (MainHelper.registerAlert4Server), a message is shown (MainHelper.handleMessage). Where a tapped
 * push notification goes before Android 12: it opens the app on the launch activity with the push
 * extras, which Welcome hands to MainHelper.handleFCMBundle.
 */
public class GCMNotificationService extends FirebaseMessagingService {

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
    public void onNewToken(String token) {
        MainHelper.registerAlert4Server(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : message.getData().entrySet()) bundle.putString(e.getKey(), e.getValue());
        MainHelper.handleMessage(this, bundle);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
