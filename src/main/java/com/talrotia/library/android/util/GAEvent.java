/*
 * Event label strings for back, exit and login actions. Each value's prefix matches a GACategory
 * value, and @Keep preserves every field through code shrinking.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public class GAEvent {
    @Keep
    public static final String backButton = "Back_button";
    @Keep
    public static final String exitCancel = "Exit_Cancel";
    @Keep
    public static final String exitOK = "Exit_OK";
    @Keep
    public static final String loginAutologin = "Login_Autologin";
    @Keep
    public static final String loginOK = "Login_OK";
    @Keep
    public static final String loginRememberMe = "Login_RememberMe";
    @Keep
    public static final String loginWhatsApp = "Login_WhatsApp";
}
