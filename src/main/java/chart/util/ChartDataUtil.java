package chart.util;

import com.talrotia.chart.library.data.OriginalChartValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import chart.data.ChartData;
import chart.data.ChartDataContainer;
import chart.data.ChartDataPair;

/**
 * Merges the minute-bar pushes of the quote stream into a loaded chart. A push field (e.g. "I5")
 * holds the list that MinuteDataProcessor makes: maps of bar key -> record, the record's fields
 * being price|volume|flag|side|"barKey|tickTime"|..., both times as yyyyMMddHHmm.
 */
public class ChartDataUtil {

    /** The newest time loaded into the chart under key (its last row), or 0 when it has none. */
    public static long getBaseTime(ChartDataContainer container, String key) {
        ChartDataPair pair = container == null ? null : container.getDataPair(key);
        if (pair == null) return 0L;
        ChartData data = pair.getChartData();
        if (data.getAnchorTime() != null) return data.getAnchorTime();
        List<Long> times = data.getTimeList();
        return times.isEmpty() ? 0L : times.get(times.size() - 1);
    }

    public static ChartDataContainer mergeUpdate(ChartDataContainer container, String key, String code,
                                                 String field, Map fields, boolean checkBase) {
        return mergeUpdate(container, key, code, field, fields, checkBase, 0L);
    }

    /**
     * Applies the ticks of fields.get(field) to the bars under key: a tick updates the close, high,
     * low and volume of its bar, or opens a new bar after the last one. With checkBase, ticks of
     * the minute of baseTime or earlier are skipped, as the loaded history holds them already.
     */
    public static ChartDataContainer mergeUpdate(ChartDataContainer container, String key, String code,
                                                 String field, Map fields, boolean checkBase, long baseTime) {
        ChartDataPair pair = container == null ? null : container.getDataPair(key);
        if (pair == null || fields == null || !(fields.get(field) instanceof List)) return container;
        ChartData data = pair.getChartData();
        LinkedHashMap<Long, OriginalChartValues> bars = data.getChartDataMap();
        SimpleDateFormat format = container.getTimeZoneType().createDateFormat("yyyyMMddHHmm");
        long baseMinute = baseTime - baseTime % 60000L;
        List<Long> keys = data.getTimeList();
        Long lastTime = keys.isEmpty() ? null : keys.get(keys.size() - 1);
        for (Object item : (List) fields.get(field)) {
            if (!(item instanceof Map)) continue;
            for (Object o : ((Map) item).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (!(entry.getValue() instanceof String[])) continue;
                String[] record = (String[]) entry.getValue();
                if (record.length < 5) continue;
                String[] times = record[4].split("\\|");
                long barTime, tickTime;
                double price;
                long volume;
                try {
                    barTime = format.parse(String.valueOf(entry.getKey())).getTime();
                    tickTime = times.length > 1 ? format.parse(times[1]).getTime() : barTime;
                    price = Double.parseDouble(record[0]);
                    volume = record[1].isEmpty() ? 0L : Long.parseLong(record[1].split("\\.")[0]);
                } catch (ParseException | NumberFormatException e) {
                    continue;
                }
                if (checkBase && tickTime <= baseMinute) continue;
                OriginalChartValues bar = bars.get(barTime);
                if (bar != null) {
                    bar.setClose(price);
                    bar.setHigh(Math.max(bar.getHigh(), price));
                    bar.setLow(Math.min(bar.getLow(), price));
                    bar.setVolume(bar.getVolume() + volume);
                } else {
                    if (lastTime != null && lastTime > barTime) continue;
                    OriginalChartValues last = lastTime == null ? null : bars.get(lastTime);
                    // Prices the chart does not load (NaN in its bars) stay NaN in the new bar.
                    double open = last != null && Double.isNaN(last.getOpen()) ? Double.NaN : price;
                    double high = last != null && Double.isNaN(last.getHigh()) ? Double.NaN : price;
                    double low = last != null && Double.isNaN(last.getLow()) ? Double.NaN : price;
                    bars.put(barTime, new OriginalChartValues(barTime, open, high, low, price, volume));
                    lastTime = barTime;
                }
                if (data.getAnchorTime() == null || tickTime > data.getAnchorTime()) data.setAnchorTime(tickTime);
            }
        }
        return container;
    }
}
