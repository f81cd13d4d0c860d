/*
 * Turns JSON version text into maps, printing and swallowing any parse error. formatVersion copies
 * every top-level key as a string. formatVersionInfo reads the android object's version and the
 * description lines for the current app language, and joins those lines into one text. Null or
 * empty input gives an empty map without parsing.
 */
package com.talrotia.library.android.formatter;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class CheckVersionFomatter {

    public HashMap<String, String> formatVersion(String content) {

        HashMap<String, String> data = new HashMap<>();

        if (TextUtils.isEmpty(content)) {
            return data;
        }

        try {
            JSONObject object = new JSONObject(content);
            Iterator<String> keys = object.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                // If parsing fails part-way, the keys already copied stay in the map, because the
                // catch returns the same map.
                data.put(key, object.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    public HashMap<String, Object> formatVersionInfo(String content) {

        HashMap<String, Object> data = new HashMap<>();

        if (TextUtils.isEmpty(content)) {
            return data;
        }

        try {
            JSONObject object = new JSONObject(content);
            // If android or its description object is missing, a later call throws inside the try,
            // and the map comes back empty because the puts come last.
            JSONObject android = object.optJSONObject("android");
            String version = android.optString("version");
            JSONObject desc = android.optJSONObject("description");

            // "tc" stays the key when none of the three language checks match.
            String key = "tc";

            if (SettingHelper.checkLan(SettingHelper.TC)) {
                key = "tc";
            } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                key = "sc";
            } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
                key = "en";
            }

            JSONArray content_arr = desc.optJSONArray(key);
            String result_content = "";
            if (content_arr != null) {

                // Lines are joined with "\n" between them and no trailing newline, so ["a","b"]
                // becomes "a\nb". A missing array for the key gives "".
                for (int i = 0; i < content_arr.length(); i++) {
                    if (i == content_arr.length() - 1) {
                        result_content += content_arr.optString(i);
                    } else {
                        result_content += content_arr.optString(i) + "\n";
                    }
                }
            }
            data.put("version", version);
            data.put("content", result_content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }


}
