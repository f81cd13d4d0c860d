/*
 * Callback asking the implementer to show a message identified by an integer.
 */
package com.talrotia.library.android.interfaces;

public interface PortfolioCallback {
    public void showMessage(int what);
}
