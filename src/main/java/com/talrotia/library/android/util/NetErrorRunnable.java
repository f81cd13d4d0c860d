/*
 * Reports a failed network login: shows the network error message tagged 10003 in LoginManager's
 * shared error dialog, then re-enables the login views through the current login callback.
 */
package com.talrotia.library.android.util;

import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.external.MsgDialog;

import app.res.StringRes2;

class NetErrorRunnable implements Runnable {

    final LoginThread loginThread;

    NetErrorRunnable(LoginThread callback) {
        loginThread = callback;
    }

    @Override
    public void run() {

        // Copying the static field into a local keeps the null check and the call on the same
        // object even if another thread reassigns it.
        MsgDialog errorDialog = LoginManager.errorDialog;
        if (null != errorDialog) {
            String msg = AppGlobals.getResString(StringRes2.com_talrotia_net_error) + "[10003]";
            errorDialog.showMessage(msg);
        }

        LoginOrLogoutViewsInterface loginCallback = LoginManager.loginCallback;
        // Passes 1, the value LoginManager.login also uses for password and network failures.
        if (null != loginCallback) loginCallback.enableWhenLoginFailed(1);

    }

}
