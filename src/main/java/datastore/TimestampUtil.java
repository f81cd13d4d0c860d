package datastore;

import chart.indicator.ChartTimeUtil;

/**
 * The version a cached 108 list is stored under: the latest trading day of its market (US for a
 * "_US" code, else HK). A list cached on an earlier trading day no longer matches and is fetched
 * again.
 */
public class TimestampUtil {

    public static String getTimestamp(String code) {
        return code != null && code.endsWith("_US") ? ChartTimeUtil.datePatternUs : ChartTimeUtil.datePatternDefault;
    }
}
