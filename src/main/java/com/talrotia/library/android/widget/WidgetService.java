/*
 * Turns a start command into a broadcast with the same action and extras. The provider uses it as
 * its tap target before Marshmallow, and it does no other work.
 */
package com.talrotia.library.android.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class WidgetService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent sends nothing.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Only the action and extras are copied, so the broadcast carries no component or data.
        Intent broadcast = new Intent(intent.getAction());

        Bundle extras = intent.getExtras();
        if (extras != null){
            broadcast.putExtras(extras);
        }

        sendBroadcast(broadcast);
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
