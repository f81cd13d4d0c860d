/*
 * Callbacks a login or logout view gets for dismissal, login results, saving user info and logout.
 */
package com.talrotia.library.android.interfaces;

import android.content.Context;

public interface LoginOrLogoutViewsInterface {
    void dismiss();
    void scanLoginFailed();

    void onLogOnSuccess();
    void enableWhenLoginFailed(int errorCode);
    void saveUserInfo(Context ctx);
    void onLogout();
}
