/*
 * Label strings for back, exit and login categories, kept by @Keep.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public class GACategory {
    @Keep
    public static final String back = "Back";
    @Keep
    public static final String exit = "Exit";
    @Keep
    public static final String login = "Login";
}
