/*
 * Window contract: show login/logout, exit, UMS and ACA login popups, dismiss the login popup, and
 * report whether a window is showing.
 */
package com.talrotia.library.android.interfaces;

import android.content.Context;

public interface WindowHandleInterface {
    public void showLoginOrLogoutPop(Context context);
    public void showExitPop();
    public boolean isWindowShowing();
    public void dismissLoginOrLogoutPop();
    public void showUMSLogin(Context context, boolean... needConfirm);
    public void showACALogin(Context context);
}
