package com.talrotia.library.android.util;

import java.util.List;

/**
 * Module names of the login reply ("modules":[{"module":...}]) that grant access. A user
 * without the quote module is refused; LoginManager.applyAccessFlags turns the others into
 * flags.
 */
public final class AccessCodes {
    public static final String QUOTE_ACCESS = "QUOTE";
    public static final String LEVEL2_ACCESS = "LEVEL2";
    public static final String CONNECTION_TYPE = "STREAMING";
    public static final String TRADE_STATUS = "TRADE";
    public static final String EXTRA_ACCESS = "ASHARE";

    private AccessCodes() {
    }

    public static boolean hasRequiredModules(List modules) {
        return modules != null && modules.contains(QUOTE_ACCESS);
    }
}
