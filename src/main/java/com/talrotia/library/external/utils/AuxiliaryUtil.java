package com.talrotia.library.external.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.android.util.LoginManager;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import app.res.AttrRes;
import app.res.StyleIds;

/**
 * Short forms over the app's global state: the current and main activity, the app context and
 * its resources, screen sizes, scaled view and text sizes, themes and toasts.
 */
public class AuxiliaryUtil {

    /** The activity to finish once the next one has taken over. */
    public static Activity previousActivity;

    private static boolean needHandleAutoLogin;

    public static FragmentActivity getCurActivity() {
        return AppGlobals.currentActivity;
    }

    public static FragmentActivity getMainActivity() {
        return AppGlobals.mainActivity;
    }

    public static Context getGlobalContext() {
        return AppGlobals.appContext;
    }

    public static Resources getGlobalResources() {
        return AppGlobals.appContext.getResources();
    }

    public static String getString(int resId, Object... formatArgs) {
        return formatArgs.length == 0 ? AppGlobals.appContext.getString(resId) : AppGlobals.appContext.getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(AppGlobals.appContext, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(AppGlobals.appContext, resId);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        AppGlobals.setBackgroundSafe(view, drawable);
    }

    /** Sizes in dp, scaled like setViewSize; negative values (MATCH_PARENT, WRAP_CONTENT) pass. */
    public static void reSizeView(View view, int width, int height) {
        AppGlobals.setViewSize(view, width, height);
    }

    /** The size in sp, scaled by the device's scale factor. */
    public static void setTextSize(TextView view, float size) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size * AppGlobals.getScaleFactor());
        }
    }

    /** The shorter screen edge in pixels. */
    public static int getScreenWidth() {
        return AppGlobals.screenValue;
    }

    /** The longer screen edge in pixels. */
    public static int getScreenHeight() {
        return AppGlobals.baseSize;
    }

    /** The height of the main activity's root view, as MainHelper.setAppScreenHeight stored it. */
    public static int getAppScreenHeight() {
        return AppJumpUtil.screenWidth;
    }

    public static int getStatusBarHeight(Context context) {
        return InitUtil.getStatusBarHeight(context);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Null, a blank string, an empty collection, map or array. */
    public static boolean isObjEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return isEmpty(obj.toString());
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }

    /** onThread posts the toast to the main looper (for callers off the main thread). */
    public static void showMessage(String msg, boolean onThread) {
        AppGlobals.showToastOnThread(msg, onThread);
    }

    /**
     * The theme of the chosen background (SettingHelper.bgColor); refresh forces it over the
     * attributes an already themed activity holds. The application's theme takes it too, as views
     * read their colours from the application's context (AppJumpUtil.appContext) as well.
     */
    public static void setTheme(Activity activity, boolean refresh) {
        int style = SettingHelper.bgColor == SettingHelper.DARK ? StyleIds.Theme_Dark : StyleIds.Theme_Classic;
        activity.getApplicationContext().getTheme().applyStyle(style, true);
        if (refresh) {
            activity.getTheme().applyStyle(style, true);
        } else {
            activity.setTheme(style);
        }
    }

    /** The view's background from the current theme's app background. */
    public static void changeViewGeneralBG(View view) {
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{AttrRes.com_talrotia_app_bg});
        view.setBackground(a.getDrawable(0));
        a.recycle();
    }

    public static void switchFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public static boolean isConn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Bytes as B, KB, MB or GB with two decimals. */
    public static String formatToTrafficUnit(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    public static boolean isAutoLogin() {
        return LoginManager.isAutoLogin();
    }

    public static boolean isNeedHandleAutoLogin() {
        return needHandleAutoLogin;
    }

    public static void setNeedHandleAutoLogin(boolean need) {
        needHandleAutoLogin = need;
    }

    /** The session timeout in minutes. */
    public static void setQuoteTimeOut(int timeout) {
        LoginManager.setSessionTimeout(timeout);
    }
}
