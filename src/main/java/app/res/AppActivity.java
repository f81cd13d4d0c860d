/*
 * Abstract Activity base exposing a static enabled flag that starts as true.
 */
package app.res;

import android.app.Activity;

public abstract class AppActivity extends Activity {

  private static boolean enabled = true;

  public static boolean isEnabled() {
    return enabled;
  }

}
