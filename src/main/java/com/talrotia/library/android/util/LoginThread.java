/*
 * Finishes a login on a worker thread once the token response arrives. It stores the response's
 * two colon-separated parts in LoginManager, copies the uid and token into AppJumpUtil, starts the
 * stream sessions, then checks channel 0. If that channel is not running, it calls
 * startConnections, dismisses the progress dialog and posts a NetErrorRunnable to the validation
 * listener's handler. Otherwise it refreshes the cache store, saves user info, sets the statuses
 * to 3, reports success and clears the watchlist maps.
 */
package com.talrotia.library.android.util;

import android.app.Dialog;

import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

class LoginThread extends Thread {
    final LoginTokenResponseListener tokenListener;
    final String response;

    LoginThread(LoginTokenResponseListener tokenListener, String response) {
        this.tokenListener = tokenListener;
        this.response = response;
    }

    @Override
    public void run() {
        // The alias comes from the token response body, which the caller only passes here when it
        // is shorter than 100 characters: the host, on port 443 unless it names one ("host:port").
        int colon = response.indexOf(":");
        LoginManager.setUserAliasInternal(colon < 0 ? response : response.substring(0, colon));
        LoginManager.setUserTokenInternal(colon < 0 ? "443" : response.substring(colon + 1));
        final LoginTokenResponseListener listener = tokenListener;
        AppJumpUtil.customUserId = AppJumpUtil.productCode = listener.uid;
        AppJumpUtil.setUserId(listener.token);
        // The sessions must be started here, before isConnected(0) is asked below.
        RequestUtils.initStockClients();
        SettingHelper.changeUserUid();

        if (!RequestUtils.isConnected(0)) {
            RequestUtils.startConnections();
            Dialog dialog = LoginManager.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            // This thread is not the handler's, so the follow-up is posted through the handler
            // held by the validation listener.
            tokenListener.validListener.handler.post(new NetErrorRunnable(this));
            return;
        }

        try {
            InitUtil.refreshFromStore(InitUtil.getCacheStore());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoginOrLogoutViewsInterface callback = LoginManager.loginCallback;
        if (callback != null) {
            callback.saveUserInfo(AppJumpUtil.appContext);
        }

        IAPUtil.changeIapAutoLoginFlag(false);
        // Both become 3, the value MarketStatus.isStatusThree tests.
        MarketStatus.loginStatus = MarketStatus.marketStatus = 3;
        LoginManager.onLoginSuccess();

        LoginOrLogoutViewsInterface dismissTarget = LoginManager.loginCallback;
        if (dismissTarget != null) {
            dismissTarget.dismiss();
        }
        Dialog dialog = LoginManager.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        WatchlistStore.getPortfolioMap().clear();
        WatchlistStore.getPortfolioCodesByType().clear();
    }
}
