/*
 * Host-app contract: foreground check, package manager, test-ad build flag, and version, company,
 * stock-list and exit actions.
 */
package com.talrotia.library.android.interfaces;

import android.content.pm.PackageManager;

public interface AppStatus {
    boolean isAppOnForeground();
    PackageManager getCustomPackageManager();
    void checkVersion();
    boolean isBuildConfigTestAd();
    void getAIStockCodeList();
    void exit();

    void verifyCompany();
}
