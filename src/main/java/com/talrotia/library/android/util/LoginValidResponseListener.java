/*
 * Handles the first login response and, on success, chains the second request. The literal
 * "posterror" and every rejection end the same way: dismiss the progress dialog, show an error
 * whose confirm calls scanLoginFailed, and call enableWhenLoginFailed. A JSON body with valid "Y"
 * yields token, uid and a module list. When AccessCodes accepts the modules, access flags are
 * applied and a string request is sent, whose success goes to a LoginTokenResponseListener holding
 * this listener, the uid and the token.
 */
package com.talrotia.library.android.util;

import android.app.Dialog;
import android.os.Handler;

import app.res.StringRes2;

import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.MsgDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginValidResponseListener implements Response.Listener<String> {
    /**
     * Read by LoginThread, through LoginTokenResponseListener.validListener, to post its
     * network-error runnable.
     */
    final Handler handler;

    LoginValidResponseListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(String response1) {
        onLoginValidated(response1);
    }

    public void onLoginValidated(String response1) {
        try {
            // A null response throws at equals and falls to the outer catch, which only prints it.
            if (response1.equals("posterror")) {
                Dialog dialog = LoginManager.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                MsgDialog errorDialog = LoginManager.errorDialog;
                if (errorDialog != null) {
                    errorDialog.showMessageWithListener(
                            AppJumpUtil.getResString(StringRes2.com_talrotia_net_error) + "[10001]",
                            new MsgDialog.OnConfirmClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
                                    if (callback != null) {
                                        callback.scanLoginFailed();
                                    }
                                }
                            });
                }
                LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
                if (callback != null) {
                    // Failures at this stage pass 0; failures of the token request pass 1.
                    callback.enableWhenLoginFailed(0);
                }
                return;
            }

            // Filled only in the "Y" branch; every other path returns before they are used.
            String outToken = null;
            String uid = null;
            try {
                JSONObject jsonObject = new JSONObject(response1);
                // get throws JSONException when a key is absent, and the cast throws
                // ClassCastException for a non-string value; both reach the inner catch and
                // onValidationFailed. The comparison is exact, so "y" falls to the else branch.
                final String validFlag = (String) jsonObject.get("valid");
                if ("Y".equals(validFlag)) {
                    outToken = (String) jsonObject.get("token");
                    uid = (String) jsonObject.get("uid");
                    if (jsonObject.has("allowChgPwd")) {
                        // allowChgPwd is optional and is stored in AppJumpUtil.lastSymbol as the
                        // raw string.
                        AppJumpUtil.lastSymbol = (String) jsonObject.get("allowChgPwd");
                    }
                    // modules must be an array of objects, each with a string "module" field, so
                    // [{"module":"A"},{"module":"B"}] gives [A, B]; any other shape throws into
                    // the inner catch.
                    JSONArray modules = (JSONArray) jsonObject.get("modules");
                    int count = modules.length();
                    List moduleList = new ArrayList();
                    for (int i = 0; i < count; i++) {
                        String module = (String) modules.getJSONObject(i).get("module");
                        moduleList.add(module);
                    }
                    // Rejected modules end the login before any flags are applied or the second
                    // request is sent.
                    if (!AccessCodes.hasRequiredModules(moduleList)) {
                        Dialog dialog = LoginManager.progressDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MsgDialog errorDialog = LoginManager.errorDialog;
                        if (errorDialog != null) {
                            errorDialog.showMessageWithListener(
                                    AppJumpUtil.getResString(StringRes2.com_talrotia_user_info_error),
                                    new MsgDialog.OnConfirmClickListener() {
                                        @Override
                                        public void onConfirmClick() {
                                            LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
                                            if (callback != null) {
                                                callback.scanLoginFailed();
                                            }
                                        }
                                    });
                        }
                        LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
                        if (callback != null) {
                            callback.enableWhenLoginFailed(0);
                        }
                        return;
                    }
                    // Flags are applied only after the module check passes and before the second
                    // request goes out.
                    LoginManager.applyAccessFlags(moduleList);
                } else if ("N".equals(validFlag)) {
                    Dialog dialog = LoginManager.progressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    MsgDialog errorDialog = LoginManager.errorDialog;
                    if (errorDialog != null) {
                        errorDialog.showMessageWithListener(
                                AppJumpUtil.getResString(StringRes2.com_talrotia_user_info_error),
                                new MsgDialog.OnConfirmClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
                                        if (callback != null) {
                                            callback.scanLoginFailed();
                                        }
                                    }
                                });
                    }
                    LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
                    if (callback != null) {
                        callback.enableWhenLoginFailed(0);
                    }
                    // Only the "N" answer also clears the auto-login state.
                    LoginManager.clearAutoLoginState();
                    return;
                } else {
                    onValidationFailed();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                onValidationFailed();
                return;
            }

            // Reached only after a "Y" answer with accepted modules. The URL comes from a string
            // resource, and the query passes LoginManager.loginServer as serverGroup, with format
            // ip.
            RequestCommand.send4StringCommon(new LoginTokenResponseListener(this, uid, outToken),
                    new RequestUtils.LogErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Dialog dialog = LoginManager.progressDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            MsgDialog errorDialog = LoginManager.errorDialog;
                            if (errorDialog != null) {
                                errorDialog.showMessageWithListener(
                                        AppJumpUtil.getResString(StringRes2.com_talrotia_net_error) + "[10002]",
                                        new MsgDialog.OnConfirmClickListener() {
                                            @Override
                                            public void onConfirmClick() {
                                                LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
                                                if (callback != null) {
                                                    callback.scanLoginFailed();
                                                }
                                            }
                                        });
                            }
                            LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
                            if (callback != null) {
                                callback.enableWhenLoginFailed(1);
                            }
                        }
                    },
                    AppJumpUtil.getResString(StringRes2.com_talrotia_ssip),
                    "serverGroup=" + LoginManager.loginServer + "&format=ip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared failure path for an unrecognized valid value or a JSON error; unlike the "N" branch,
     * it leaves the auto-login state as is.
     */
    private void onValidationFailed() {
        Dialog dialog = LoginManager.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        MsgDialog errorDialog = LoginManager.errorDialog;
        if (errorDialog != null) {
            errorDialog.showMessageWithListener(
                    AppJumpUtil.getResString(StringRes2.com_talrotia_user_info_error),
                    new MsgDialog.OnConfirmClickListener() {
                        @Override
                        public void onConfirmClick() {
                            LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
                            if (callback != null) {
                                callback.scanLoginFailed();
                            }
                        }
                    });
        }
        LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
        if (callback != null) {
            callback.enableWhenLoginFailed(0);
        }
    }
}
