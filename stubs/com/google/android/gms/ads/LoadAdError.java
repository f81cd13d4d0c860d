// Stand-in for play-services-ads (not served by the registry): only what the app calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** No ad is served here: each load answers "no fill" (code 3), posted on the main looper. */
    public static void postNoFill(java.util.function.Consumer<LoadAdError> deliver) {
        new Handler(Looper.getMainLooper()).post(() -> deliver.accept(new LoadAdError(3, "No fill", "com.google.android.gms.ads")));
    }
}
