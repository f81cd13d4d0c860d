/*
 * Static wrappers over android.util.Log. Each passes the message through String.valueOf, so a null
 * message is logged as the text "null".
 */
package com.talrotia.library.external.utils;

import android.util.Log;

/** The app's log calls, on android.util.Log. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printError(Throwable e) {
        // Logged under the fixed tag "LogUtil" with the stack trace; a null exception message
        // shows as "null".
        Log.e("LogUtil", String.valueOf(e.getMessage()), e);
    }
}
