/*
 * Confirm handler for the dialog shown when the token response is rejected; pressing confirm calls
 * scanLoginFailed on the registered login view, if one is set.
 */
package com.talrotia.library.android.util;

import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.external.MsgDialog;

class LoginFailedConfirmListener implements MsgDialog.OnConfirmClickListener {
    final LoginTokenResponseListener tokenListener;

    LoginFailedConfirmListener(LoginTokenResponseListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    @Override
    public void onConfirmClick() {
        LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
        if (callback != null) {
            callback.scanLoginFailed();
        }
    }
}
