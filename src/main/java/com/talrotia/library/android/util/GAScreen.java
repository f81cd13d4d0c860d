/*
 * Screen name strings for disclaimer, login and privacy, kept through shrinking.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public class GAScreen {
    @Keep
    public static final String disclaimer = "Disclaimer";
    @Keep
    public static final String login = "Login";
    @Keep
    public static final String privacy = "Privacy";
}
