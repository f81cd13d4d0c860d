package app.res;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type lookup that NetworkReceiver compares between connectivity broadcasts.
 */
public abstract class RelatedNewsFragment {

  /**
   * The type of the active network (a ConnectivityManager.TYPE_ value), or -1 when there is none.
   */
  public static int getNetworkType(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info == null ? -1 : info.getType();
  }

}
