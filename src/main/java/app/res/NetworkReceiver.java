/*
 * Watches connectivity broadcasts through one shared receiver and reports a change only when the
 * network type differs from the last one recorded.
 */
package app.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.connection.ConnectionListener;

public class NetworkReceiver extends BroadcastReceiver {

  private static boolean registered;
  public static int networkType;

  /**
   * Register network connection monitor.
   */
  public static void register(Context context) {
    // Records the current type first, so the broadcast delivered on registration does not report a
    // change when nothing differs.
    networkType = RelatedNewsFragment.getNetworkType(context);

    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    context.registerReceiver(InstanceHolder.getInstance(), intentFilter);

    registered = true;
  }

  public static void unregister(Context context) {
    if (registered) {
      context.unregisterReceiver(InstanceHolder.getInstance());
    }
  }

  /* Singleton implementation */
  private abstract static class InstanceHolder {
    /**
     * Created on the first getInstance call; class initialization makes that creation happen once
     * across threads.
     */
    private static final NetworkReceiver INSTANCE = new NetworkReceiver();

    static NetworkReceiver getInstance() {
      return INSTANCE;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
      int newNetworkType = RelatedNewsFragment.getNetworkType(context);
      // Only a differing type updates networkType and notifies listeners.
      if (networkType != newNetworkType) {
        networkType = newNetworkType;
        ConnectionListener.notifyChange(0x01, 0);
      }
    }
  }
}
