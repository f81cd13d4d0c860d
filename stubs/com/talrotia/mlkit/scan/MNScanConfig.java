// Stand-in for the ML Kit QR scanner library that the app has under com.talrotia.mlkit.scan (not served):
// only what the app calls. No camera is opened: a scan ends as cancelled.
package com.talrotia.mlkit.scan;

/** The scan page settings; nothing reads them here, since no scan page opens. */
public class MNScanConfig {
    private MNScanConfig() { }

    public static class Builder {
        public Builder isShowVibrate(boolean show) { return this; }

        public Builder isShowBeep(boolean show) { return this; }

        public Builder isShowPhotoAlbum(boolean show) { return this; }

        public Builder isShowLightController(boolean show) { return this; }

        public Builder setScanHintText(String text) { return this; }

        public Builder setScanHintTextColor(String color) { return this; }

        public Builder setScanHintTextSize(int size) { return this; }

        public Builder setScanColor(String color) { return this; }

        public Builder setSupportZoom(boolean support) { return this; }

        public MNScanConfig builder() { return new MNScanConfig(); }
    }
}
