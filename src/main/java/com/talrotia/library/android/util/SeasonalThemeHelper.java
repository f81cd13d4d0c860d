/*
 * Fetches a seasonal theme description for a given version, keeps its fields in the
 * "seasonal_theme_pref" SharedPreferences file and preloads its images through Glide. It also
 * switches the launcher between two activity aliases. requestSeasonalTheme first clears the stored
 * keys, then parses the response with SeasonalThemeFomatter. It saves the result only if its start
 * and end times enclose the current time, and then preloads it. getImageUrl builds image URLs from
 * the saved version, so saving has to come before the preloads that call it.
 */
package com.talrotia.library.android.util;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.talrotia.library.android.formatter.SeasonalThemeFomatter;
import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import app.res.StringRes2;

/**
 * Every member is static; the class only serves as a holder and is never instantiated.
 */
public abstract class SeasonalThemeHelper {

    /**
     * Created on the first getPrefs call from AppGlobals.appContext and reused afterwards.
     */
    private static SharedPreferences prefs;

    /**
     * true moves from Alias1 to Alias2; false returns both aliases to their manifest defaults.
     */
    public static void setLauncherAlias(Context context, boolean startNewAlias) {
        ComponentName imAlias01 = new ComponentName(context, "com.talrotia.android.iq.Alias1Activity");
        ComponentName imAlias02 = new ComponentName(context, "com.talrotia.android.iq.Alias2Activity");
        PackageManager packageManager = context.getPackageManager();

        if (startNewAlias) { // Start new alias
            // Returns when the switch looks done already, i.e. Alias1 is disabled or Alias2 is
            // enabled.
            if (packageManager.getComponentEnabledSetting(imAlias01) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || packageManager.getComponentEnabledSetting(imAlias02) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return;
            }
            // Alias2 is enabled before Alias1 is disabled, so the launcher components are never
            // all disabled at the same time.
            enableComponent(context, imAlias02); // Enable ImAlias02
            disableComponent(context, imAlias01); // Disable ImAlias01
        } else { // Reset to default alias
            // Returns as soon as either alias reports the default state.
            if (packageManager.getComponentEnabledSetting(imAlias01) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || packageManager.getComponentEnabledSetting(imAlias02) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                return;
            }
            resetComponent(context, imAlias01); // Reset ImAlias01 to default
            resetComponent(context, imAlias02); // Reset ImAlias02 to default
        }
    }

    public static void disableComponent(Context context, ComponentName componentName) {
        // DONT_KILL_APP keeps the running process alive while the component state changes, and the
        // same holds for the two methods below.
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void enableComponent(Context context, ComponentName componentName) {
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void resetComponent(Context context, ComponentName componentName) {
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    public static void requestSeasonalTheme(String themeVersion) {
        // Clearing first means a failed, empty or out-of-period response leaves no theme stored,
        // and getImageUrl then returns "".
        clearThemeInfo();
        // The version is prefixed with "v"; version "3" formats the resource string with "v3".
        String seasonalThemeUrl = AppGlobals.getResString(StringRes2.com_talrotia_seasonal_theme_info, "v" + themeVersion);
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    SeasonalThemeFomatter formatter = new SeasonalThemeFomatter();
                    HashMap<String, String> themeInfo = formatter.formatThemeInfo(response);
                    // For an empty map both times are null, so isWithinPeriod already returns
                    // false before isEmpty is reached.
                    if (isWithinPeriod(themeInfo.get("startTime"), themeInfo.get("endTime")) && !themeInfo.isEmpty()) {
                        saveTheme(themeInfo, themeVersion);
                        preloadTheme(themeInfo, themeVersion);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, seasonalThemeUrl, "");
    }

    static void saveTheme(HashMap themeInfo, String themeVersion) {
        saveThemeInfo(themeInfo, themeVersion);
    }

    static void preloadTheme(HashMap themeInfo, String themeVersion) {
        preloadImages(themeInfo, themeVersion);
    }

    /**
     * Reads AppGlobals.appContext, so it must not run before that is set.
     */
    public static SharedPreferences getPrefs() {
        if (prefs != null) {
            return prefs;
        }
        prefs = AppGlobals.appContext.getSharedPreferences("seasonal_theme_pref", Context.MODE_PRIVATE);
        return prefs;
    }

    public static String getImageUrl(String serverImagePath) {
        // A blank path gives "" without touching preferences.
        if (StringUtil.isBlank(serverImagePath))
            return "";
        try {
            // With no saved version it returns "". Otherwise the result is the versioned image
            // base plus the path, for example the "v3" base followed by "launcher.png".
            String themeVersion = getPrefs().getString("key_seasonal_theme_version", "");
            if (StringUtil.isBlank(themeVersion))
                return "";
            String resourcePath = AppGlobals.getResString(StringRes2.com_talrotia_seasonal_theme_images, "v" + themeVersion);
            return resourcePath + serverImagePath;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void preloadImages(HashMap themeInfo, String themeVersion) {
        try {
            // Glide requires clearMemory on the main thread and clearDiskCache off it, so the two
            // are split between this thread and a new one.
            Glide.get(AppGlobals.appContext).clearMemory();

            Thread clearCacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(AppGlobals.appContext).clearDiskCache();
                    // The preloads start on the main thread once the disk cache is cleared.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            startPreloads(themeInfo);
                        }
                    });
                }
            });
            clearCacheThread.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void startPreloads(HashMap themeInfo) {
        // Blank keys are skipped; getImageUrl reads the version saved just before, so these URLs
        // use the new theme.
        if (!StringUtil.isBlank((String) themeInfo.get("launcher"))) {
            ((com.bumptech.glide.RequestBuilder) Glide.with(AppGlobals.currentActivity)
                    .load(SeasonalThemeHelper.getImageUrl((String) themeInfo.get("launcher")))
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .preload();
        }
        if (!StringUtil.isBlank((String) themeInfo.get("launcher_logo"))) {
            ((com.bumptech.glide.RequestBuilder) Glide.with(AppGlobals.currentActivity)
                    .load(SeasonalThemeHelper.getImageUrl((String) themeInfo.get("launcher_logo")))
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .preload();
        }
        if (!StringUtil.isBlank((String) themeInfo.get("login_page_logo"))) {
            ((com.bumptech.glide.RequestBuilder) Glide.with(AppGlobals.currentActivity)
                    .load(SeasonalThemeHelper.getImageUrl((String) themeInfo.get("login_page_logo")))
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .preload();
        }
    }

    private static void saveThemeInfo(HashMap themeInfo, String themeVersion) {
        try {
            // Only non-blank fields are written; since clearThemeInfo ran first, absent fields
            // stay absent. Each key is written with its own apply call.
            if (!StringUtil.isBlank(themeVersion)) {
                getPrefs().edit().putString("key_seasonal_theme_version", themeVersion).apply();
            }
            if (!StringUtil.isBlank((String) themeInfo.get("startTime"))) {
                getPrefs().edit().putString("key_seasonal_startTime", (String) themeInfo.get("startTime")).apply();
            }
            if (!StringUtil.isBlank((String) themeInfo.get("endTime"))) {
                getPrefs().edit().putString("key_seasonal_endTime", (String) themeInfo.get("endTime")).apply();
            }
            if (!StringUtil.isBlank((String) themeInfo.get("appIcon"))) {
                getPrefs().edit().putString("key_seasonal_appIcon", (String) themeInfo.get("appIcon")).apply();
            }
            if (!StringUtil.isBlank((String) themeInfo.get("launcher"))) {
                getPrefs().edit().putString("key_seasonal_launcher", (String) themeInfo.get("launcher")).apply();
            }
            if (!StringUtil.isBlank((String) themeInfo.get("launcher_logo"))) {
                getPrefs().edit().putString("key_seasonal_launcher_logo", (String) themeInfo.get("launcher_logo")).apply();
            }
            if (!StringUtil.isBlank((String) themeInfo.get("login_page_logo"))) {
                getPrefs().edit().putString("key_seasonal_login_page_logo", (String) themeInfo.get("login_page_logo")).apply();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks if the current time is within the given period
     *
     * @param startTimeStr start time in millis
     * @param endTimeStr   end time in millis
     * @return true if current time is after startTime and before endTime
     */
    public static boolean isWithinPeriod(String startTimeStr, String endTimeStr) {
        long currentTimeMillis = System.currentTimeMillis();
        // Blank values return false before parsing.
        if (StringUtil.isBlank(startTimeStr) || StringUtil.isBlank(endTimeStr))
            return false;
        long startTimeMillis = StringUtil.parseLongSafe(startTimeStr);
        long endTimeMillis = StringUtil.parseLongSafe(endTimeStr);
        // A parse result of -1 is treated as unreadable and gives false.
        if (startTimeMillis == -1 || endTimeMillis == -1)
            return false;
        // Both bounds are exclusive: with start 1000 and end 2000, now 1500 gives true, while now
        // 1000 or 2000 gives false.
        return currentTimeMillis > startTimeMillis && currentTimeMillis < endTimeMillis;
    }

    public static void clearThemeInfo() {
        try {
            // Removes the same seven keys that saveThemeInfo writes; the contains check skips keys
            // that are not there.
            if (getPrefs().contains("key_seasonal_theme_version")) {
                getPrefs().edit().remove("key_seasonal_theme_version").apply();
            }
            if (getPrefs().contains("key_seasonal_startTime")) {
                getPrefs().edit().remove("key_seasonal_startTime").apply();
            }
            if (getPrefs().contains("key_seasonal_endTime")) {
                getPrefs().edit().remove("key_seasonal_endTime").apply();
            }
            if (getPrefs().contains("key_seasonal_appIcon")) {
                getPrefs().edit().remove("key_seasonal_appIcon").apply();
            }
            if (getPrefs().contains("key_seasonal_launcher")) {
                getPrefs().edit().remove("key_seasonal_launcher").apply();
            }
            if (getPrefs().contains("key_seasonal_launcher_logo")) {
                getPrefs().edit().remove("key_seasonal_launcher_logo").apply();
            }
            if (getPrefs().contains("key_seasonal_login_page_logo")) {
                getPrefs().edit().remove("key_seasonal_login_page_logo").apply();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
