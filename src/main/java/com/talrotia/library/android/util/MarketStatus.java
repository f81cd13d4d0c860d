/*
 * Holds process-wide login and market state as static ints and booleans. updateStates overwrites
 * the int fields with one of two fixed presets, chosen by AppJumpUtil.isAlternateMode, and the is*
 * methods compare single fields with constants. The package-private ints can also be set directly,
 * as LoginThread does when it sets loginStatus and marketStatus to 3. The connection checks read
 * RequestUtils rather than these fields.
 */
package com.talrotia.library.android.util;

public abstract class MarketStatus {
    static int chartMode = -1;
    static int loginStatus;
    static int connectionType;
    static int tradeStatus;
    static int marketStatus;
    static int accountLevel;
    static int accountMode;
    static int loginLevel = 1;
    private static boolean basicMode;
    private static boolean enabled = true;
    private static boolean offline;
    private static boolean stopped;
    private static boolean autoLogin;
    private static boolean secured;

    public static int getChartMode() {
        return accountMode;
    }

    public static int getLoginLevel() {
        return loginLevel;
    }

    public static int getAccountLevel() {
        return accountLevel;
    }

    /**
     * Needs basicMode. Then loginStatus 3 with connectionType 2 gives 2; failing that,
     * AppJumpUtil.appsFlyerEnabled with secured gives 1. After a login sets loginStatus to 3 while
     * connectionType stays 0, only that second test can raise the result above 0.
     */
    public static int getAccountType() {
        if (basicMode) {
            if (isStatusThree() && isGroupTwo()) {
                return 2;
            }
            if (AppJumpUtil.appsFlyerEnabled && secured) {
                return 1;
            }
        }
        return 0;
    }

    public static void updateStates() {
        if (AppJumpUtil.isAlternateMode()) {
            loginStatus = 2;
            tradeStatus = 1;
            connectionType = 1;
            marketStatus = 0;
            accountLevel = 1;
            chartMode = 0;
            accountMode = 2;
            loginLevel = 0;
            return;
        }
        loginStatus = 0;
        tradeStatus = 0;
        connectionType = 0;
        // Outside the alternate preset, marketStatus is 1 only when disabled, and accountLevel
        // follows autoLogin.
        marketStatus = !isEnabled() ? 1 : 0;
        accountLevel = autoLogin ? 1 : 0;
        chartMode = -1;
        accountMode = 0;
        loginLevel = 1;
    }

    public static boolean isSecuredBasic() {
        // True for connectionType 0 with tradeStatus 0, the pair the non-alternate preset sets.
        return isGroupZero() && isTradeZero();
    }

    public static boolean isStatusTwo() {
        return loginStatus == 2;
    }

    public static boolean isStatusZero() {
        return loginStatus == 0;
    }

    public static boolean isStatusOne() {
        return loginStatus == 1;
    }

    public static boolean isStatusThree() {
        return loginStatus == 3;
    }

    public static boolean isOffline() {
        return offline;
    }

    public static boolean isStopped() {
        return stopped;
    }

    public static boolean isGroupOne() {
        return connectionType == 1;
    }

    public static boolean isGroupZero() {
        return connectionType == 0;
    }

    public static boolean isGroupTwo() {
        return connectionType == 2;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isTradeOne() {
        return tradeStatus == 1;
    }

    public static boolean isTradeZero() {
        return tradeStatus == 0;
    }

    public static boolean isTradeTwo() {
        return tradeStatus == 2;
    }

    public static boolean isChartZero() {
        return chartMode == 0;
    }

    public static boolean isChartOne() {
        return chartMode == 1;
    }

    public static boolean isChartTwo() {
        return chartMode == 2;
    }

    /** Channel 0 carries quotes, channel 1 the charts (chart-two mode). */
    public static boolean isQuoteConnected() {
        // These pass only when RequestUtils holds both the session and the writer for that
        // channel.
        return RequestUtils.isConnectedFor(0);
    }

    public static boolean isChartConnected() {
        return RequestUtils.isConnectedFor(1);
    }
}
