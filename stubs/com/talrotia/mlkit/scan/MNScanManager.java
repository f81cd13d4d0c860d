// Stand-in for the ML Kit QR scanner library that the app has under com.talrotia.mlkit.scan (not served):
// only what the app calls. No camera is opened: a scan ends as cancelled.
package com.talrotia.mlkit.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class MNScanManager {
    /** Result code of a scan that the user cancelled (0 is a result, 1 an error). */
    private static final int RESULT_CANCEL = 2;

    private MNScanManager() { }

    /** Delivers a cancel on the main looper, as if the user closed the scan page at once. */
    public static void startScan(Activity activity, MNScanConfig config, MNScanCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onActivityResult(RESULT_CANCEL, new Intent()));
    }

    /** No scan page is ever open. */
    public static void closeScanPage() { }
}
