// Stand-in for firebase-messaging (not served by the registry): only what the app calls.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Topic subscriptions complete at once. At start (FirebaseApp's components, through
 * FirebaseMessagingRegistrar) the device gets a token, which a new install hands to the app's
 * messaging service as the library does; a message reaches that service only when a test sends
 * one ({@link #send}), never by itself. Both arrive on the main thread.
 */
public class FirebaseMessaging {
    private final Context context;
    private final String token;

    FirebaseMessaging(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = this.context.getSharedPreferences("stand_in_fcm", Context.MODE_PRIVATE);
        String saved = prefs.getString("token", null);
        token = saved != null ? saved : "standin-" + UUID.randomUUID();
        if (saved == null) {
            prefs.edit().putString("token", token).apply();
            new Handler(Looper.getMainLooper()).post(() -> FirebaseMessagingService.deliver(this.context, s -> s.onNewToken(token)));
        }
    }

    public static FirebaseMessaging getInstance() {
        return FirebaseApp.getInstance().get(FirebaseMessaging.class);
    }

    public Task<String> getToken() { return Tasks.forResult(token); }

    public Task<Void> subscribeToTopic(String topic) { return Tasks.forResult(null); }

    public Task<Void> unsubscribeFromTopic(String topic) { return Tasks.forResult(null); }

    /** Stand-in: the message reaches the app's messaging service as a push from the server does. */
    public void send(RemoteMessage message) {
        new Handler(Looper.getMainLooper()).post(() -> FirebaseMessagingService.deliver(context, s -> s.onMessageReceived(message)));
    }
}
