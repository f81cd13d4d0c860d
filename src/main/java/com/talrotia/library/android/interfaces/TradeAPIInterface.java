package com.talrotia.library.android.interfaces;

import android.os.Handler;

/**
 * Calls to the trade API made by library code.
 */
public interface TradeAPIInterface {
    /**trade api request: current portfolio holding**/
    public void sendAPIPortfolioHolding(final Handler mHandler, String actNo, String extraParam);

    /**session renew*/
    public void renewSession(final String functionName);
}
