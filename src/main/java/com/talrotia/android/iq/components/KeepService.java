package com.talrotia.android.iq.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The keep-alive service (Android 7.0 and earlier): while it runs the process counts as one with
 * a started service, and the system starts it again if it was killed. exitApp stops it.
 */
public class KeepService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
