/*
 * Stores, per stock code, the last saved timestamp for news, earnings ("CROP") and dividend
 * ("DIVIDED") data in one private SharedPreferences file, so callers can ask whether a given
 * timestamp is newer than the stored one. The save methods write a long under a key built from the
 * code and the type. They also keep a JSON list of codes, ordered from least to most recently
 * saved. When that list reaches its cap, the oldest code and all three of its keys are removed.
 * The is...Updated methods read both back and report true only for a strictly newer positive
 * timestamp, while parseDateToMillis, formatTimestamp and getDatePattern handle each type's date
 * pattern.
 */
package com.talrotia.library.market.quote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class QuoteTabIndicatorUtil {

    /**
     * Preference key under which the JSON array of tracked codes is stored.
     */
    private static String indicatorListKey = "indicator_list_key";
    //最大存储1000条
    private static int maxIndicatorCount = 1000;

    public enum IndicatorType {
        NEWS,
        CROP,
        DIVIDED
    }

    public static boolean isCropUpdated(String code, long timestamp) {
        return compareTimestamp(code, timestamp, IndicatorType.CROP);
    }

    public static boolean isDividendUpdated(String code, long timestamp) {
        return compareTimestamp(code, timestamp, IndicatorType.DIVIDED);
    }

    public static boolean isNewsUpdated(String code, long timestamp) {
        return compareTimestamp(code, timestamp, IndicatorType.NEWS);
    }

    /**
     * 比较时间戳
     */
    private static boolean compareTimestamp(String code, long timestamp, IndicatorType type) {
        SharedPreferences preferences = getPreferences();
        List<String> indicatorList = getIndicatorList();
        // A stored value of -1 means no timestamp was ever saved for this code and type.
        long saveTimeStamp = preferences.getLong(getTimestampKey(code, type), -1);
        LogUtil.i("aaa", "比较 compareTimestamp " + code + "  " + timestamp + "  " + type + "  saveTimeStamp:" + saveTimeStamp);
        boolean flag = false;
        //不存在、过期数据清除导致取不到数据
        if (indicatorList != null && indicatorList.contains(code)) {
            // A tracked code with a missing or non-positive stored value counts as not updated;
            // with stored 100, an incoming 150 gives true and an incoming 100 gives false, and a
            // code absent from the list, never saved or already evicted, always gives false.
            if (saveTimeStamp <= 0) return false;
            if (timestamp > 0) {
                LogUtil.e("aaa", "比较时间的结果 老日期： " + (timestamp > saveTimeStamp) + "  新日期： " + formatTimestamp(timestamp) + "  " + formatTimestamp(saveTimeStamp));
                flag = timestamp > saveTimeStamp;
            }
        }
        return flag;
    }

    /**
     * 解析日期字符串为时间戳
     */
    public static long parseDateToMillis(String data, String datePattern) {
        // Empty input returns -1, which compareTimestamp treats as no new data because it requires
        // a positive value; an unparsable string instead throws a RuntimeException wrapping the
        // parse error.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(datePattern)) return -1;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
        try {
            Date date = simpleDateFormat.parse(data);
            return date.getTime();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 格式化时间分割
     */
    public static String formatTimestamp(long timestamp) {
        //解析成时间
        Date date = new Date(timestamp);
        //格式化
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getDatePattern(IndicatorType.NEWS));
        // Always uses the news pattern with seconds, whatever type the timestamp came from; within
        // this class it only feeds the comparison log.
        return simpleDateFormat.format(date);
    }


    /**
     * 获取时间格式
     */
    public static String getDatePattern(IndicatorType type) {
        // Any type other than DIVIDED and CROP, NEWS included, falls to the seconds-precision
        // pattern.
        if (type == IndicatorType.DIVIDED) {
            //除息日
            return "dd/MM/yyyy";
        } else if (type == IndicatorType.CROP) {
            //财报日
            return "yyyy-MM-dd HH:mm";
        } else {
            //新闻
            return "yyyy-MM-dd HH:mm:ss";
        }
    }

    private static SharedPreferences getPreferences() {
        // Every read and write goes through this one private file via the application context, so
        // AppJumpUtil.appContext must be set before any call.
        return AppJumpUtil.appContext.getSharedPreferences("quote_tab_indicator", Context.MODE_PRIVATE);
    }

    /**
     * Each code gets one key per type, so one code can hold three independent timestamps; NEWS
     * falls through to the news suffix.
     */
    private static String getTimestampKey(String code, IndicatorType type) {
        switch (type) {
            case CROP:
                return code + "_crop_key";
            case DIVIDED:
                return code + "_dividend_key";
        }
        return code + "_news_key";
    }


    /**
     * Returns null rather than an empty list when nothing has been saved yet, and both callers
     * check for that.
     */
    private static List getIndicatorList() {
        SharedPreferences preferences = getPreferences();
        Gson gson = new Gson();
        String json = preferences.getString(indicatorListKey, null);
        if (json != null) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    /**
     * The first argument is used as the stock code key, not parsed as JSON.
     */
    public static void saveCropTimestamp(String json, long timestamp) {
        saveTimestamp(json, timestamp, IndicatorType.CROP);
    }

    public static void saveDividendTimestamp(String json, long timestamp) {
        saveTimestamp(json, timestamp, IndicatorType.DIVIDED);
    }

    /**
     * Replaces the whole stored list in a single write.
     */
    private static void saveIndicatorList(List<String> indicatorList) {
        SharedPreferences.Editor editor = getPreferences().edit();
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        String json = gson.toJson(indicatorList, type);
        editor.putString(indicatorListKey, json);
        editor.apply();
    }

    public static void saveNewsTimestamp(String json, long timestamp) {
        saveTimestamp(json, timestamp, IndicatorType.NEWS);
    }

    /**
     * 保存时间戳
     */
    private static void saveTimestamp(String code, long timestamp, IndicatorType type) {
        SharedPreferences.Editor editor = getPreferences().edit();
        //为空 则新建list
        List<String> indicatorList = getIndicatorList();
        if (indicatorList == null) indicatorList = new ArrayList<>();
        //存在该数据 需要删除
        if (indicatorList.contains(code))
            indicatorList.remove(code);
        //超出上限 删除一条数据
        if (indicatorList.size() >= maxIndicatorCount) {
            // With 1000 codes stored, saving a new code removes the code at index 0, the least
            // recently saved, along with its keys for all three types, then appends the new code
            // so the count stays 1000. Re-saving a tracked code drops it first, bringing the size
            // to 999, so nothing is evicted.
            String oldCode = indicatorList.remove(0);
            //删除所有的存储
            IndicatorType[] types = IndicatorType.values();
            for (IndicatorType indicatorType : types) {
                editor.remove(getTimestampKey(oldCode, indicatorType));
            }
        }
        //保存时间戳
        editor.putLong(getTimestampKey(code, type), timestamp);
        LogUtil.e("aaa", "saveTimeStamp  保存日期  " + code + "  " + timestamp + "  " + type);
        // The timestamp and any evictions are applied here, before the list is written by a
        // separate editor in saveIndicatorList.
        editor.apply();

        // Appending keeps the list ordered by save time, which the eviction at index 0 relies on.
        indicatorList.add(code);
        saveIndicatorList(indicatorList);
    }
}
