package app.marketdata;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import app.quote.parse.Parser;
import datahandler.DataHandler;

/**
 * The reference data that the 108 requests load, kept for the whole process. getHandlers maps a
 * 108 type to the handler that parses its payload; MarketDataLoader feeds them.
 */
public class MarketDataCache {
    private static final Map<String, Object> handlers = new HashMap<>();
    private static final Map<String, Map<String, ChartConfig>> groupMap = new HashMap<>();
    private static Vector<String> hkTradeDays = new Vector<>();
    private static Vector<String> shTradeDays = new Vector<>();
    private static Vector<String> szTradeDays = new Vector<>();
    private static Vector<String> usTradeDays = new Vector<>();

    /** Registers the 108 handlers; FormatterConfig runs it at start-up. */
    public void init() {
        handlers.put("17", new TradeDayHandler());
        handlers.put("65", new TradeDayHandler());
        handlers.put("75", new TradeDayHandler());
        handlers.put("87_US", new TradeDayHandler());
        handlers.put("18", new SessionHandler());
    }

    public static Map<String, Object> getHandlers() {
        return handlers;
    }

    /** HK trading days (type 17), oldest first. */
    public static Vector getQuoteVector() {
        return hkTradeDays;
    }

    /** Shanghai trading days (type 65). */
    public static Vector getOptionVector() {
        return shTradeDays;
    }

    /** Shenzhen trading days (type 75). */
    public static Vector getOrderedVectorD() {
        return szTradeDays;
    }

    /** US trading days (type 87_US). */
    public static Vector getMapVector() {
        return usTradeDays;
    }

    public static Vector getPendingItems() {
        return hkTradeDays;
    }

    /** Market -> sub-market -> session, from type 18. */
    public static Map getGroupMap() {
        return groupMap;
    }

    /** A trading-day list: yyyyMMdd dates separated by commas or "|". */
    static class TradeDayHandler implements Parser {
        @Override
        public Object parse(String type, String code, Object payload) {
            if (payload == null) {
                return null;
            }
            Vector<String> days = new Vector<>();
            for (String day : payload.toString().split("[,|]")) {
                if (!day.trim().isEmpty()) {
                    days.add(day.trim());
                }
            }
            switch (type) {
                case "17": hkTradeDays = days; break;
                case "65": shTradeDays = days; break;
                case "75": szTradeDays = days; break;
                default: usTradeDays = days; break;
            }
            return days;
        }
    }

    /**
     * Market sessions: records separated by "|", each "market,sub-market,open,morning close,
     * midday,afternoon open,close"; an empty time is left unset.
     */
    public static class SessionHandler implements DataHandler, Parser {
        @Override
        public void handleData(String type, String code, String payload) {
            for (String record : payload.split("\\|")) {
                String[] f = record.split(",", -1);
                if (f.length < 7 || TextUtils.isEmpty(f[0]) || TextUtils.isEmpty(f[1])) {
                    continue;
                }
                ChartConfig config = new ChartConfig();
                if (!f[2].isEmpty()) config.setOpenTime(f[2]);
                if (!f[3].isEmpty()) config.setMorningCloseTime(f[3]);
                if (!f[4].isEmpty()) config.setMiddayTime(f[4]);
                if (!f[5].isEmpty()) config.setAfternoonOpenTime(f[5]);
                if (!f[6].isEmpty()) config.setCloseTime(f[6]);
                synchronized (groupMap) {
                    Map<String, ChartConfig> market = groupMap.get(f[0]);
                    if (market == null) {
                        market = new HashMap<>();
                        groupMap.put(f[0], market);
                    }
                    market.put(f[1], config);
                }
            }
        }

        @Override
        public Object parse(String type, String code, Object payload) {
            if (payload == null) {
                return null;
            }
            handleData(type, code, payload.toString());
            return groupMap;
        }
    }
}
