// Stand-in for firebase-messaging (not served by the registry): only what the app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;
import java.util.function.Consumer;

/** The app's messaging service (declared with the action MESSAGING_EVENT) gets tokens and messages. */
public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onNewToken(String token) { }

    public void onMessageReceived(RemoteMessage message) { }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    /**
     * Each delivery makes a new instance of the first matching service and calls onCreate, never
     * onDestroy, on the caller's thread; the library runs these callbacks on a background thread.
     */
    static void deliver(Context context, Consumer<FirebaseMessagingService> call) {
        List<ResolveInfo> found = context.getPackageManager()
                .queryIntentServices(new Intent(ACTION).setPackage(context.getPackageName()), 0);
        if (found.isEmpty()) return;
        try {
            FirebaseMessagingService service = (FirebaseMessagingService)
                    Class.forName(found.get(0).serviceInfo.name).getDeclaredConstructor().newInstance();
            service.attachBaseContext(context);
            service.onCreate();
            call.accept(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
