/*
 * Receives the token response and branches on its length. Under 100 characters, it starts a
 * LoginThread carrying this listener, whose uid and token that thread reads. Otherwise, it closes
 * the progress dialog, shows the network error with the [10003] suffix and re-enables the login
 * view with argument 1.
 */
package com.talrotia.library.android.util;

import android.app.Dialog;

import app.res.StringRes2;

import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.external.MsgDialog;
import com.android.volley.Response;

class LoginTokenResponseListener implements Response.Listener<String> {
    final LoginValidResponseListener validListener;
    final String uid;
    final String token;

    LoginTokenResponseListener(LoginValidResponseListener validListener, String uid, String token) {
        this.validListener = validListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    public void onResponse(String response2) {
        onLoginResponse(response2);
    }

    public void onLoginResponse(String response2) {
        try {
            // A null response throws here and is only printed by the catch below.
            if (response2.length() < 100) {
                new LoginThread(this, response2).start();
            } else {
                Dialog dialog = LoginManager.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                MsgDialog errorDialog = LoginManager.errorDialog;
                if (errorDialog != null) {
                    errorDialog.showMessageWithListener(
                            AppJumpUtil.getResString(StringRes2.com_talrotia_net_error) + "[10003]",
                            new LoginFailedConfirmListener(this));
                }
                LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
                if (callback != null) {
                    callback.enableWhenLoginFailed(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
