/*
 * Turns comma-separated daily price rows into a QuoteCache of QuoteEntry objects keyed by yyyyMMdd
 * date, and parses single field updates into a fresh QuoteEntry. parseList builds the entries,
 * then for the codes I101, I102, I104 and I105 calls applyDailyRule, which folds the newest bar
 * into the one before it when both fall in the same week or month. The inherited key and code
 * select the date pattern, the market time zone and the study settings held in cache. Methods are
 * synchronized on the single shared instance returned by getInstance, so calls from different
 * threads do not overlap.
 */
package chart.data2;

import com.talrotia.library.android.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.quote.QuoteCache;
import app.quote.QuoteEntry;
import app.quote.SortedQuoteStore;
import app.quote.parse.BaseParser;
import app.quote.parse.Parser;
import chart.indicator.ChartTimeUtil;
import chart.indicator.IndicatorFactory;

public class DailyDataProcessor extends BaseParser implements Parser {
    private static DailyDataProcessor instance;

    /**
     * Read in parseList as a two-level map, inherited key to code to study settings; a non-empty
     * innermost map turns on auto refresh and a study update.
     */
    private Map cache = Collections.synchronizedMap(new HashMap());
    private SimpleDateFormat dateFormat;

    private DailyDataProcessor() {
    }

    /**
     * Does nothing unless code is one of the four aggregated codes and the cache reports exactly
     * two trailing keys, so it only ever merges the last pair of bars.
     */
    private synchronized void applyDailyRule(QuoteCache quoteCache, String code) {
        Calendar cal1 = new GregorianCalendar();
        Calendar cal2 = new GregorianCalendar();
        if (!"I101".equalsIgnoreCase(code)
                && !"I102".equalsIgnoreCase(code)
                && !"I104".equalsIgnoreCase(code)
                && !"I105".equalsIgnoreCase(code)) {
            return;
        }

        String[] keys = quoteCache.getLastTwoKeys();
        if (keys == null || keys.length != 2) {
            return;
        }

        int tmpType;
        // Market type for the date format: 1 for US stocks, 2 for forex, 0 otherwise, so both keys
        // are read in the market's own calendar.
        if (ChartTimeUtil.isUsStock(key))
            tmpType = 1;
        else if (ChartTimeUtil.isForex(key))
            tmpType = 2;//forex
        else
            tmpType = 0;
        dateFormat = StringUtil.getSimpleDateFormat("yyyyMMdd", tmpType);
        // If either key fails to parse, keys is nulled and the method returns without changing the
        // cache.
        try {
            cal1.setTime(dateFormat.parse(keys[0]));
            cal2.setTime(dateFormat.parse(keys[1]));
        } catch (ParseException x) {
            x.printStackTrace();
            keys = null;
        }

        if (keys == null) return;

        boolean flag = false;
        // I101 and I104 merge on same week of the same year; I102 and I105 merge on same month of
        // the same year.
        if ("I101".equalsIgnoreCase(code)) {
            flag = (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)
                    && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
        } else if ("I102".equalsIgnoreCase(code)) {
            flag = (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                    && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
        } else if ("I104".equalsIgnoreCase(code)) {
            flag = (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)
                    && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
        } else if ("I105".equalsIgnoreCase(code)) {
            flag = (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                    && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
        }

        if (flag) {
            SortedQuoteStore store = quoteCache.getStore();
            QuoteEntry data1 = store.getEntry(keys[0]);
            QuoteEntry data2 = store.getEntry(keys[1]);

            // Low: taken from the first entry
            Double low = data1.getLow();

            // Low is copied from the first entry whatever its value, unlike high and previous
            // close below.
            data2.setLow(low);

            // High: MAX
            if (data1.getHigh() - data2.getHigh() > 0.00001) {
                data2.setHigh(data1.getHigh());
            }

            // Previous Close: MIN
            if (data1.getPrevClose() - data2.getPrevClose() < -0.00001) {
                data2.setPrevClose(data1.getPrevClose());
            }

            // Timestamp
            Long timestamp = data1.getTimestamp() + data2.getTimestamp();
            data2.setTimestamp(timestamp);

            // Remove first one
            quoteCache.removeEntry(keys[0]);
        }
    }

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build one.
     */
    public static synchronized DailyDataProcessor getInstance() {
        if (null == instance) {
            instance = new DailyDataProcessor();
        }

        return instance;
    }

    /**
     * Returns null when no date pattern exists for the inherited key or when data is null;
     * otherwise builds a fresh QuoteCache on every call.
     */
    @Override
    public synchronized Object parseList(List data) {
        String pattern = ChartTimeUtil.getDatePatternFor(key);
        if (pattern == null) {
            return null;
        }
        if (data == null) {
            return null;
        }

        QuoteCache quoteCache = new QuoteCache();
        String first = null;

        SortedQuoteStore store = quoteCache.getStore();
        Set selected = quoteCache.getSelected();
        int size = data.size();
        for (int i = 0; i < size; i++) {
            QuoteEntry entry = new QuoteEntry();
            // Each row is epoch milliseconds, low, high, previous close, last and timestamp; a
            // short row or non-numeric field throws out of the method.
            String[] arr = ((String) data.get(i)).split(",");
            String timestamp = arr[0];
            Date tmp = new Date(Long.parseLong(timestamp));
            // This local key shadows the inherited one; rows on the same calendar day get the same
            // key and are handed to store.merge together.
            String key = StringUtil.getSimpleDateFormat("yyyyMMdd").format(tmp);
            if (null == first) {
                first = key;
            }
            selected.add(key);
            entry.setSource(key);

            entry.setLow(Double.valueOf(arr[1]));
            entry.setHigh(Double.valueOf(arr[2]));
            entry.setPrevClose(Double.valueOf(arr[3]));
            entry.setLast(Double.valueOf(arr[4]));
            entry.setTimestamp(Long.valueOf(arr[5]));

            entry.setDirty(true);
            entry.setFlagged(true);

            store.merge(key, entry);
        }

        // The merge runs after all rows are stored, so it sees the final last two keys.
        if ("I101".equalsIgnoreCase(code)
                || "I102".equalsIgnoreCase(code)
                || "I104".equalsIgnoreCase(code)
                || "I105".equalsIgnoreCase(code)) {
            applyDailyRule(quoteCache, code);
        }

        // Here key is again the inherited field, not a row date, because the loop variable has
        // gone out of scope.
        if (cache.get(key) != null && ((Map) cache.get(key)).get(code) != null && ((Map) ((Map) cache.get(key)).get(code)).size() > 0) {
            quoteCache.setAutoRefresh(true);
            IndicatorFactory.updateStudies(true, quoteCache, ((Map) ((Map) cache.get(key)).get(code)));
        }
        quoteCache.setKey(key);
        // The filter is the date key of the first row read.
        quoteCache.setFilter(first);
        return quoteCache;
    }

    @Override
    public synchronized Object parseItem(String data) {
        String pattern = ChartTimeUtil.getDatePatternFor(key);
        if (pattern == null) {
            return null;
        }

        QuoteEntry entry = null;
        if (!itemName.equals("34"))
            ;
        if (data == null || data.trim().equals("")) { // nothing to parse
        } else {
            entry = new QuoteEntry();

            // 34 sets last unless zero, 37 and 38 set the timestamp, 54 sets low, 41 sets high and
            // 42 sets previous close.
            if (itemName.equals("34")) {
                Double value = Double.valueOf(data);
                if (value != 0) {
                    entry.setLast(value);
                }
            } else if (itemName.equals("37")) {
                entry.setTimestamp(Long.valueOf(data));
            } else if (itemName.equals("38")) {
                entry.setTimestamp(Long.valueOf(data));
            } else if (itemName.equals("54")) {
                entry.setLow(Double.valueOf(data));
            } else if (itemName.equals("41")) {    //high
                Double value = Double.valueOf(data);
                // High is set only when the entry's current high is below the new value.
                if (entry.getHigh() < value) {
                    entry.setHigh(value);
                }
            } else if (itemName.equals("42")) {
                Double value = Double.valueOf(data);
                // Zero is ignored; otherwise previous close is set when the current one is zero or
                // larger.
                if ((value != 0) &&
                        (entry.getPrevClose() > value || entry.getPrevClose() == 0)) {
                    entry.setPrevClose(value);
                }
            }
        }

        return entry;
    }


}
