package com.talrotia.library.status;

/**
 * The app's start state, one per process: Welcome sets it to 1 when it hands over to MainActivity.
 */
public class MyAppStatusManager {

    private static final MyAppStatusManager INSTANCE = new MyAppStatusManager();

    private int appStatus;

    public static MyAppStatusManager getInstance() {
        return INSTANCE;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
