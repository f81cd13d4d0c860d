// Stand-in for the ML Kit QR scanner library that the app has under com.talrotia.mlkit.scan (not served):
// only what the app calls. No camera is opened: a scan ends as cancelled.
package com.talrotia.mlkit.scan;

import android.content.Intent;

public interface MNScanCallback {
    void onActivityResult(int resultCode, Intent data);
}
