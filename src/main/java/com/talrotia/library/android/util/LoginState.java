package com.talrotia.library.android.util;

/**
 * The login state under the name most callers use. The state itself is MarketStatus's: this
 * class adds the quote rights that callers read, derived from that state and from the access
 * flags that LoginManager applies at login.
 */
public abstract class LoginState extends MarketStatus {

    public static boolean isLoggedIn() {
        return AppGlobals.appsFlyerEnabled;
    }

    /** Status three: logged in to the streaming quote server. */
    public static boolean isRealtime() {
        return isStatusThree();
    }

    /** Status zero: no session, delayed quotes only. */
    public static boolean isDelayOnly() {
        return isStatusZero();
    }

    /** Status one: a session user, who gets snapshot quotes. */
    public static boolean hasSnapshot() {
        return isStatusOne();
    }

    public static boolean hasHkRealtime() {
        return isStatusThree() && LoginManager.isQuoteAccess();
    }

    /** Shanghai and Shenzhen streaming rights come with the extra access module. */
    public static boolean hasShRight() {
        return LoginManager.isExtraAccess();
    }

    public static boolean hasSzRight() {
        return LoginManager.isExtraAccess();
    }

    public static boolean hasShRealtime() {
        return isStatusThree() && hasShRight();
    }

    public static boolean hasSzRealtime() {
        return isStatusThree() && hasSzRight();
    }

    public static boolean hasUsRealtime() {
        return isStatusThree() && isGroupTwo();
    }

    public static boolean isHkOnly() {
        return !hasShRight() && !hasSzRight();
    }
}
