package com.talrotia.library.external.utils;

import android.util.Log;

/**
 * The app's log calls: a tag and a message, or a caught throwable.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printError(Throwable e) {
        Log.e("LogUtil", Log.getStackTraceString(e));
    }
}
