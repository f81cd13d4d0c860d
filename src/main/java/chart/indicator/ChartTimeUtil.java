package chart.indicator;

import com.talrotia.chart.library.data.config.Interval;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import app.marketdata.ChartConfig;
import app.marketdata.ReferenceLists;
import chart.time.TimeZoneType;

/**
 * Market, period-key and trading-day rules of the charts. Period keys are the field codes of
 * Interval ("I1".."I60", "I100".."I102", with "A", "US" or index variants).
 */
public class ChartTimeUtil {

    /** Latest trading days: HK (type 17), SH (65), SZ (75) and US (87_US), as yyyyMMdd. */
    public static String datePatternDefault;
    public static String datePatternA;
    public static String datePatternB;
    public static String datePatternUs;

    private static String cachedCode;

    public static String getCachedCode() {
        return cachedCode;
    }

    public static void setCachedCode(String code) {
        cachedCode = code;
    }

    public static String getDatePatternDefault() {
        return datePatternDefault;
    }

    /** The latest trading day of the code's market. */
    public static String getDatePatternFor(String code) {
        if (isUsStock(code)) {
            return datePatternUs;
        }
        if (code != null && (code.startsWith("SH.") || code.startsWith("CSI."))) {
            return datePatternA;
        }
        if (code != null && (code.startsWith("SZ.") || code.startsWith("SZSE."))) {
            return datePatternB;
        }
        return datePatternDefault;
    }

    /** The calendar day after a yyyyMMdd date; null for a date that does not parse. */
    public static String getNextDate(String date) {
        SimpleDateFormat format = TimeZoneType.DEFAULT.createDateFormat("yyyyMMdd");
        try {
            Calendar calendar = Calendar.getInstance(TimeZoneType.DEFAULT.getTimeZone());
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return format.format(calendar.getTime());
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static boolean isUsStock(String code) {
        return ReferenceLists.isUsStock(code);
    }

    public static boolean isForex(String code) {
        return code != null && code.startsWith("FOREX.");
    }

    public static boolean isChinaStock(String code) {
        return code != null && (code.startsWith("SH.") || code.startsWith("SZ."));
    }

    /** A code typed on the letter keyboard of the search keypad: a US stock. */
    public static boolean isKeyboardCode(String code) {
        return isUsStock(code);
    }

    /** Gold, silver, platinum or palladium (ISO codes XAU, XAG, XPT, XPD), quoted per ounce. */
    public static boolean isPreciousMetal(String code) {
        if (code == null) {
            return false;
        }
        String symbol = code.substring(code.indexOf('.') + 1);
        return symbol.startsWith("XAU") || symbol.startsWith("XAG") || symbol.startsWith("XPT") || symbol.startsWith("XPD");
    }

    /** A commodity of the forex board: a precious metal quoted against a currency. */
    public static boolean isCommodityCode(String code) {
        return isForex(code) && isPreciousMetal(code);
    }

    /**
     * A coin of the crypto board: a forex code whose base is no ISO 4217 currency (e.g.
     * "FOREX.BTCUSD"; "FOREX.USDHKD" and the metals "FOREX.XAUUSD" are ISO codes).
     */
    public static boolean isCryptoCode(String code) {
        if (!isForex(code) || code.length() < "FOREX.".length() + 3) {
            return false;
        }
        try {
            java.util.Currency.getInstance(code.substring("FOREX.".length(), "FOREX.".length() + 3));
            return false;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    public static boolean isOneMinute(String key) {
        return Interval.getInterval(key) == Interval.MIN_1;
    }

    public static boolean isThreeMinute(String key) {
        return Interval.getInterval(key) == Interval.MIN_3;
    }

    public static boolean isFiveMinute(String key) {
        return Interval.getInterval(key) == Interval.MIN_5;
    }

    public static boolean isFifteenMinute(String key) {
        return Interval.getInterval(key) == Interval.MIN_15;
    }

    public static boolean isThirtyMinute(String key) {
        return Interval.getInterval(key) == Interval.MIN_30;
    }

    public static boolean isSixtyMinute(String key) {
        return Interval.getInterval(key) == Interval.MIN_60;
    }

    /** Day period (I100, I100US, I103). */
    public static boolean isIndex100(String key) {
        return Interval.getInterval(key) == Interval.DAY;
    }

    /** Week period (I101, I101US, I104). */
    public static boolean isIndex101(String key) {
        return Interval.getInterval(key) == Interval.WEEK;
    }

    /** Month period (I102, I102US, I105). */
    public static boolean isIndex102(String key) {
        return Interval.getInterval(key) == Interval.MONTH;
    }

    /** A day, week or month period, whose reply holds many bars. */
    public static boolean isAnyIndex(String key) {
        Interval interval = Interval.getInterval(key);
        return interval != null && interval.isDayWeekMonth();
    }

    public static boolean isMinuteInterval(String key) {
        Interval interval = Interval.getInterval(key);
        return interval != null && interval.isMin();
    }

    /** Minutes of a minute period key, 0 for any other key. */
    public static int getMinuteInterval(String key) {
        Interval interval = Interval.getInterval(key);
        return interval != null && interval.isMin() ? interval.getMinutes() : 0;
    }

    /** The field key of a code's chart: "US" for US stocks, "A" for SH/SZ minute charts. */
    public static String getIntervalCode(String code, Interval interval) {
        String key = "I" + interval.getServerRequestFormat(false);
        if (isUsStock(code)) {
            return key + "US";
        }
        if (isChinaStock(code) && interval.isMin()) {
            return key + "A";
        }
        return key;
    }

    public static TimeZoneType getFormatSettings(String code, Interval interval) {
        return TimeZoneType.DEFAULT;
    }

    /** The trading session of the code's market (type 18), by exchange and then sub-market. */
    public static ChartConfig getQuoteInfo(String code) {
        if (code == null) {
            return null;
        }
        int dot = code.indexOf('.');
        Map<String, Map<String, ChartConfig>> groups = ReferenceLists.getGroupMap();
        synchronized (groups) {
            Map<String, ChartConfig> market = groups.get(dot < 0 ? code : code.substring(0, dot));
            if (market == null || market.isEmpty()) {
                return null;
            }
            ChartConfig config = market.get(code.substring(dot + 1));
            if (config == null) {
                Iterator<ChartConfig> it = market.values().iterator();
                config = it.next();
            }
            return config;
        }
    }

    /** A yyyyMMddHHmm time from 00:00 to 05:59 belongs to the trading day before. */
    public static String shiftTimestamp(SimpleDateFormat format, String time) {
        if (time == null || time.length() < 12 || Integer.parseInt(time.substring(8, 10)) >= 6) {
            return time;
        }
        try {
            Date date = format.parse(time);
            return format.format(new Date(date.getTime() - 86400000L));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * The bar a yyyyMMddHHmm time falls in: the time moved up to the end of its period of the
     * key's minutes (a bar is stamped with its closing minute).
     */
    public static String buildQuoteKey(String code, String time, String key) {
        int minutes = getMinuteInterval(key);
        if (time == null || time.length() < 12 || minutes <= 1) {
            return time;
        }
        int of = Integer.parseInt(time.substring(8, 10)) * 60 + Integer.parseInt(time.substring(10, 12));
        int end = (of + minutes - 1) / minutes * minutes;
        if (end >= 24 * 60) {
            end = 24 * 60 - 1;
        }
        return time.substring(0, 8) + String.format("%02d%02d", end / 60, end % 60);
    }

    /** An epoch-millisecond time as the yyyyMMddHHmm key of its bar. */
    public static String formatTime(String code, String key, String millis) {
        Interval interval = Interval.getInterval(key);
        if (interval == null || millis == null) {
            return null;
        }
        try {
            String time = interval.getTimeFormat(getFormatSettings(code, interval))
                    .format(new Date(Long.parseLong(millis.trim())));
            return buildQuoteKey(code, time, key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
