/*
 * Flattens seasonal theme JSON into a string map. It copies top-level version, time and icon
 * fields and the image names under "images". The public constants name the keys callers read back.
 * optString turns absent fields into "", and null or empty input gives an empty map.
 */
package com.talrotia.library.android.formatter;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.HashMap;

import org.json.JSONObject;

@Keep
public class SeasonalThemeFomatter {
    public static final String LAUNCHER = "launcher";
    public static final String APP_ICON = "appIcon";
    public static final String LAUNCHER_LOGO = "launcher_logo";
    public static final String LOGIN_PAGE_LOGO = "login_page_logo";

    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";

    public HashMap<String, String> formatThemeInfo(String content) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(content)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(content);
            map.put("minVersionAndroid", object.optString("minVersionAndroid"));
            map.put("themeVersion", object.optString("themeVersion"));
            map.put(START_TIME, object.optString(START_TIME));
            map.put(END_TIME, object.optString(END_TIME));
            map.put(APP_ICON, object.optString(APP_ICON));
            // If "images" is missing, optJSONObject returns null and the next line throws. The
            // catch then returns the map holding only the five top-level entries put above.
            JSONObject images = object.optJSONObject("images");
            map.put("launcherIcon", images.optString("launcherIcon"));
            map.put(LAUNCHER_LOGO, images.optString(LAUNCHER_LOGO));
            map.put(LAUNCHER, images.optString(LAUNCHER));
            map.put("app_top_left_corner_logo", images.optString("app_top_left_corner_logo"));
            map.put(LOGIN_PAGE_LOGO, images.optString(LOGIN_PAGE_LOGO));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


}
