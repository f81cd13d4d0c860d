// Stand-in for play-services-ads (not served by the registry): only what the app calls.
package com.google.android.gms.ads;

import android.app.Activity;

/** The activity that shows full-screen ads; the app only tests for it with instanceof. */
public final class AdActivity extends Activity {
}
