/*
 * Loads Stock Connect flow charts: per-code volume series plus an index close series, combined
 * into net and per-side values and handed to one of three chart drawables. start() picks the code
 * set from market and mode, creates fresh stores, then requests chart history over HTTP. The
 * responses fill either SeriesStore (dated intervals) or ChartStore (the "I5" intraday interval,
 * keyed by minute). Later quote updates from TCP subscriptions, HTTP polling or a Timer go through
 * collectQuote, which adds ticks to those stores and sets flags. onQuotesCollected then repaints
 * or recomputes. Responses are dropped unless they match lastTime and the current intervalCode, so
 * a new start() makes earlier requests' results stale.
 */
package app.raldelia;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import app.chart.parse.RawDataParser;
import app.chart5.ChartUtils;
import app.chart5.NetFlowChartDrawable;
import app.chart5.SouthboundChart;
import app.chart5.SouthboundFlowChart;
import app.res.StringRes2;

import chart.data.ChartData;
import chart.data.ChartDataContainer;
import chart.indicator.ChartTimeUtil;
import chart.time.TimeGrouper;
import chart.time.TimeZoneType;
import chart.util.ChartDataUtil;

import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.chart.library.test.formatters.RawDataFormatter.Column;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.chart.ChartCommand;
import com.talrotia.library.mq.chart.ChartRequest;

import quote.QuoteBatch;
import quote.QuoteItem;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class IndexChartLoader {
    /**
     * Market key; only "southbound" gets the index close series, the nominal quote requests and a
     * requestPrefix.
     */
    private String market = "southbound";
    /**
     * Chart layout mode set by start(): it chooses the code sets in initCodes and the formula in
     * computeSeries and buildValueLists. It is separate from the update mode returned by
     * getUpdateMode.
     */
    private int mode = 0;
    private String indexCode = "HSIS.HSI";
    private String[] primaryCodes;
    private String[] secondaryCodes;
    /**
     * Primary and secondary codes together, rebuilt by initCodes; used for quote subscriptions and
     * incoming-quote filtering.
     */
    private List allCodes;
    private List subscribeParams;
    private String requestPrefix;
    /**
     * Minute-level keys such as ChartSeries.valuesByTime use timeFormat; day-level keys in
     * SeriesStore use dateFormat.
     */
    private SimpleDateFormat timeFormat = StringUtil.getSimpleDateFormat("yyyyMMddHHmm");
    private SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("yyyy/MM/dd");
    private String intervalCode;
    Interval interval;
    private Drawable chartDrawable;
    private View chartView;
    /**
     * Parsed containers per code for non-"I5" intervals; a merge runs only once every requested
     * code has an entry.
     */
    private Map dataMap = new HashMap();
    /**
     * Per-code lists of realtime payloads that arrived before that code's chart series existed;
     * the chart response handlers replay and clear them.
     */
    private Map realtimeBuffer = new HashMap();
    private SeriesStore seriesStore;
    private ChartStore chartStore;
    /**
     * Session bounds as HHmm integers; buildTimeKeys and isInSession use morningClose and
     * afternoonOpen to split the morning and afternoon sessions.
     */
    private int morningOpen = 930, morningClose = 1200, afternoonOpen = 1300, afternoonClose = 1600;
    /**
     * Upper limit on date points kept. requestChartData resets it per interval (31, 26 or 12), and
     * it also becomes the pageSize sent in the request.
     */
    private int maxPoints = 31;

    public IndexChartLoader(String market) {
        allCodes = new ArrayList();
        subscribeParams = new ArrayList();
        this.market = market;
        if ("southbound".equals(market)) {
            // requestPrefix is set only here, so for other markets buildTimeKeys builds keys with
            // a null prefix.
            requestPrefix = ChartTimeUtil.getDatePatternFor(indexCode);
            isSouthbound = true;
        } else {
            isSouthbound = false;
        }
    }

    /**
     * Converts both operands through double before adding in BigDecimal, so the sum carries the
     * exact binary expansion of each double (0.1 becomes 0.1000000000000000055...). Callers turn
     * the result back to double.
     */
    private Number addNumbers(Number a, Number b) {
        BigDecimal bd1 = new BigDecimal(a.doubleValue());
        BigDecimal bd2 = new BigDecimal(b.doubleValue());
        return bd1.add(bd2);
    }

    /**
     * Returns one entry per key, in key order, with null where the map has no value. This keeps
     * the index series aligned with the date axis; returns null when there are no keys.
     */
    private List toDoubleList(Map valMap, List keys) {
        if (valMap == null || keys == null || keys.isEmpty()) return null;
        List out = new ArrayList();
        for (Object key : keys) {
            Number v = (Number) valMap.get(key);
            out.add(v == null ? null : v.doubleValue());
        }
        return out;
    }

    /**
     * Computes a + b*scale. With scale -1 this is a - b, e.g. a=50, b=30 gives 20; with scale 1 it
     * gives 80. Returns null if either operand is missing.
     */
    private Double addScaled(Number a, Number b, int scale) {
        if (a == null || b == null) return null;
        Number part = multiplyNumbers(b, scale);
        return addNumbers(a, part).doubleValue();
    }

    /**
     * Per-day series for dated intervals: valuesByCode maps code to (dateFormat key -> value),
     * dates is the shared ascending axis, and lastValues holds the last raw quote per code.
     * addTick only accepts codes present in lastValues.
     */
    class SeriesStore {
        Map valuesByCode;
        Vector dates;
        Map lastValues;

        SeriesStore() {
            valuesByCode = new ConcurrentHashMap();
            dates = new Vector();
            lastValues = Collections.synchronizedMap(new HashMap());
        }

        /**
         * Builds three aligned lists (combined, south, north), one entry per date. If a required
         * code has no map, the lists stay empty rather than null; the result is null only when
         * valueMap is empty.
         */
        private List[] computeSeries(Map valueMap, List dateList) {
            if (valueMap == null || valueMap.isEmpty()) {
                return null;
            }
            List combined = new ArrayList();
            List southValues = new ArrayList();
            List northValues = new ArrayList();
            if (1 == mode) {
                if (valuesByCode.get(primaryCodes[0]) != null && valuesByCode.get(secondaryCodes[0]) != null) {
                    for (Object dateKey : dateList) {
                        Number southVal = getValue2(primaryCodes[0], (String) dateKey);
                        Number northVal = getValue2(secondaryCodes[0], (String) dateKey);
                        Double southD = southVal != null ? southVal.doubleValue() : null;
                        Double northD = northVal != null ? northVal.doubleValue() : null;
                        // Mode 1 uses one code per side; the net value needs both sides and is
                        // null when either is missing for that date.
                        Double net = (southVal != null && northVal != null) ? addNumbers(southVal, northVal).doubleValue() : null;
                        southValues.add(southD);
                        northValues.add(northD);
                        combined.add(net);
                    }
                }
            } else {
                if (valuesByCode.get(primaryCodes[0]) != null && valuesByCode.get(primaryCodes[1]) != null
                        && valuesByCode.get(secondaryCodes[0]) != null && valuesByCode.get(secondaryCodes[1]) != null) {
                    // With two codes per side the side value is code[1] + p*code[0]. Mode 0 gives
                    // p = -1, so for s1=30 and s2=50 south is 20; any other mode adds them, giving
                    // 80.
                    int p = (0 == mode ? -1 : 1);
                    for (int i = 0; i < dateList.size(); i++) {
                        String dateKey = (String) dateList.get(i);
                        Number s1 = getValue2(primaryCodes[0], dateKey);
                        Number s2 = getValue2(primaryCodes[1], dateKey);
                        southValues.add(addScaled(s2, s1, p));
                        Number n1 = getValue2(secondaryCodes[0], dateKey);
                        Number n2 = getValue2(secondaryCodes[1], dateKey);
                        northValues.add(addScaled(n2, n1, p));
                        Double total = (s1 != null && s2 != null && n1 != null && n2 != null)
                                ? addNumbers(addScaled(s2, s1, p), addScaled(n2, n1, p)).doubleValue()
                                : null;
                        combined.add(total);
                    }
                }
            }
            return new List[]{combined, southValues, northValues};
        }

        private void dispatchSeries(List[] seriesArr, List indexSeries) {
            pushChartData(seriesArr, indexSeries, dates);
        }

        void putValue(String code, String date, Number value) {
            getValuesFor(code).put(date, value);
        }

        synchronized void refresh() {
            // Reads dates and valuesByCode under this store's lock, and updateSeries may swap in a
            // new dates Vector just before calling refresh.
            final List[] seriesArr = computeSeries(valuesByCode, dates);
            final List indexValues = "southbound".equals(market) ? toDoubleList(getValuesFor(indexCode), dates) : null;
            // Drawables must be updated on the main thread: off the main thread the work is posted
            // to chartView. Without a view the update is skipped.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                dispatchSeries(seriesArr, indexValues);
            } else if (chartView != null) {
                chartView.post(() -> dispatchSeries(seriesArr, indexValues));
            }
        }

        Number getValue2(String code, String date) {
            Map codeValues = (Map) valuesByCode.get(code);
            return codeValues != null ? (Number) codeValues.get(date) : null;
        }

        /**
         * Creates and registers an empty map the first time a code is seen, so callers can put
         * values into it directly.
         */
        public Map getValuesFor(String code) {
            Map map = (Map) valuesByCode.get(code);
            if (map == null) {
                map = new HashMap();
                valuesByCode.put(code, map);
            }
            return map;
        }

        /**
         * Adds one quote value to the newest date point or opens a new point. cumulative=true
         * means the value is a running total for the bucket; false means it replaces the point.
         */
        public void addTick(String code, Number delta, boolean cumulative) {
            // A cumulative update without a value is ignored, while a non-cumulative null is still
            // stored as the point's value.
            if (delta == null && cumulative) return;
            // lastValues gets its keys only after the history response, so ticks that arrive
            // earlier are dropped here.
            if (!lastValues.containsKey(code)) return;
            Vector dateList = dates;
            String lastDate = null;
            Date lastDateObj = null;
            if (dateList != null && !dateList.isEmpty()) {
                lastDate = (String) dates.get(dates.size() - 1);
                try {
                    lastDateObj = dateFormat.parse(lastDate);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
            // Buckets use the code's own time-zone settings and the current interval's
            // TimeGrouper, matching how the grouped history was built.
            TimeZoneType tz = ChartTimeUtil.getFormatSettings(code, interval);
            String datePattern = ChartTimeUtil.getDatePatternFor(code);
            Date tickDate = null;
            String tickDateStr = null;
            try {
                tickDate = tz.createDateFormat("yyyyMMdd").parse(datePattern);
                tickDateStr = dateFormat.format(tickDate);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            boolean newBucket = true;
            Number value = delta;
            if (lastDate != null) {
                TimeGrouper grouper = interval.getTimeGrouper(tz);
                if (lastDateObj != null && tickDate != null) {
                    long tickBucket = grouper.group(tickDate.getTime());
                    long lastBucket = grouper.group(lastDateObj.getTime());
                    if (tickBucket == lastBucket) {
                        // The bucket already exists under an older date string: the last axis
                        // entry and every code's value under it are renamed to the tick date, so
                        // the point is moved, not duplicated.
                        if (lastDateObj != null && tickDate != null && lastDateObj.getTime() != tickDate.getTime()) {
                            dates.set(dates.size() - 1, tickDateStr);
                            for (Object entryObj : valuesByCode.entrySet()) {
                                Map.Entry entry = (Map.Entry) entryObj;
                                Map valueMap = (Map) entry.getValue();
                                if (valueMap != null) {
                                    valueMap.put(tickDateStr, (Number) valueMap.remove(lastDate));
                                }
                            }
                        }
                        // within the same bucket a cumulative tick replaces the previously seen total
                        if (cumulative) {
                            Number cur = getValue2(code, tickDateStr);
                            if (cur == null) cur = 0;
                            Number last = (Number) lastValues.get(code);
                            if (last == null) last = 0;
                            Number dd = (delta == null) ? 0 : delta;
                            // The stored value is adjusted by how far the total moved: cur=500,
                            // last total 300, new total 350 gives 500 - 300 + 350 = 550. On the
                            // first tick last is null, read as 0, so 500 + 350.
                            value = addNumbers(subtractNumbers(cur, last), dd);
                        }
                        newBucket = false;
                    }
                }
            }
            // A tick in a new bucket, or on an empty axis, appends a date. If that makes the axis
            // longer than maxPoints, a new Vector holding the newest maxPoints dates replaces it.
            if (newBucket) {
                dates.add(tickDateStr);
                if (dates.size() > maxPoints) {
                    dates = new Vector(dates.subList(dates.size() - maxPoints, dates.size()));
                }
            }
            putValue(code, tickDateStr, value);
            // Stores the raw value just received, which becomes "last" for the next cumulative
            // adjustment.
            lastValues.put(code, delta);
        }
    }

    /**
     * Minute-level series for one code, built from a parsed container. Holds raw values per
     * timeFormat key (valuesByTime), the raw timestamps, the running totals over the shared axis
     * (cumulative), and the newest data time (lastDate).
     */
    class ChartSeries {
        Map valuesByTime;
        List cumulative;
        List codes;
        List timestamps;
        ChartDataContainer quoteData;
        String lastDate;
        /**
         * Shared by every series: set from the first anchor time seen and never reset here.
         * applyRealtimeTicks compares against it when replaying buffered ticks.
         */
        public static String firstDate;

        public ChartSeries(ChartDataContainer container) {
            valuesByTime = new HashMap();
            codes = new ArrayList();
            quoteData = container;
            if (container == null) return;
            // Works on a copy of the default chart data, so the container itself is not changed by
            // this constructor.
            ChartData chartData = getIndexChart(container);
            if (chartData != null) {
                timestamps = chartData.getTimeList();
                if (timestamps != null && !timestamps.isEmpty()) {
                    for (int i = 0; i < timestamps.size(); i++) {
                        String timeKey = timeFormat.format(new Date((Long) timestamps.get(i)));
                        Number itemVal;
                        // The index code stores the close price as a Double; every other code
                        // stores volume as a Long.
                        if (indexCode.equals(container.getCode())) {
                            itemVal = Double.valueOf(chartData.getChartValues((Long) timestamps.get(i)).getClose());
                        } else {
                            itemVal = Long.valueOf(chartData.getChartValues((Long) timestamps.get(i)).getVolume());
                        }
                        valuesByTime.put(timeKey, itemVal);
                    }
                }
                // lastDate comes from the container's anchor time when there is one; realtime
                // ticks older than it are skipped later.
                if (chartData.getAnchorTime() != null) {
                    lastDate = timeFormat.format(new Date(chartData.getAnchorTime().longValue()));
                    if (firstDate == null) firstDate = lastDate;
                }
            }
        }

        /**
         * Adds value into an existing key or stores it under a new key. When append is set, the
         * key's parsed time is also appended to timestamps, so computeRange sees the new minute.
         */
        private void putPoint(int pos, String timeKey, String code, Number value, boolean append) {
            if (valuesByTime == null) return;
            Number oldVal;
            if (valuesByTime.containsKey(timeKey)) {
                Number cur = (Number) valuesByTime.get(timeKey);
                oldVal = (cur == null) ? 0 : cur;
                valuesByTime.put(timeKey, addNumbers(oldVal, value));
            } else {
                valuesByTime.put(timeKey, value);
            }
            Long tsKey = null;
            try {
                tsKey = timeFormat.parse(timeKey).getTime();
                if (append) {
                    timestamps.add(tsKey);
                }
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }

        public void addPoint(int pos, String timeKey, String code, Number value) {
            // The flag is true only when timeKey is new, so a timestamp is appended only for new
            // keys, and putPoint sums the value into a key that already exists.
            boolean append = !valuesByTime.containsKey(timeKey);
            putPoint(pos, timeKey, code, value, append);
        }

        /**
         * Rebuilds running totals over the axis keys: raw values [null, 5, null, 3] give [null, 5,
         * 5, 8]. A key with no value repeats the previous total, and entries before the first
         * value stay null.
         */
        void computeCumulative(List timeKeys) {
            cumulative = new ArrayList();
            // The axis keys are also stored in codes, which applyRealtimeTicks binary-searches.
            codes = timeKeys;
            if (timeKeys == null || valuesByTime == null) return;
            Number running = null;
            for (int i = 0; i < timeKeys.size(); i++) {
                String key = (String) timeKeys.get(i);
                Number value = (Number) valuesByTime.get(key);
                if (value != null) {
                    if (running == null) {
                        running = value;
                    } else {
                        running = addNumbers(running, value);
                    }
                }
                cumulative.add(running);
            }
        }
    }

    class ChartStore {
        Map seriesByCode;
        Vector times;
        List[] outputs;
        List outputTimes;
        String lastDate = null;

        ChartStore() {
            seriesByCode = new ConcurrentHashMap();
            times = new Vector();
        }

        void putSeries(String code, ChartSeries series) {
            if (seriesByCode == null) {
                seriesByCode = Collections.synchronizedMap(new HashMap());
            }
            seriesByCode.put(code, series);
        }

        /**
         * Finds the earliest first timestamp and latest last timestamp across all series and
         * builds the 5-minute axis between them. It also raises the store's lastDate to the
         * largest series lastDate.
         */
        List computeRange() {
            long minT = -1, maxT = -1;
            for (Object entryObj : seriesByCode.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObj;
                ChartSeries series = (ChartSeries) entry.getValue();
                if (series == null) continue;
                // Compares the timeFormat strings as numbers (yyyyMMddHHmm), so a later minute
                // always gives a larger value.
                if (StringUtil.parseLongSafe(series.lastDate) > StringUtil.parseLongSafe(lastDate)) {
                    lastDate = series.lastDate;
                }
                List ts = series.timestamps;
                if (ts == null || ts.isEmpty()) continue;
                // Only the first and last timestamps are read, so each series' timestamps are
                // assumed to be in time order.
                long s = (Long) ts.get(0);
                long e = (Long) ts.get(ts.size() - 1);
                if (minT == -1) {
                    minT = s;
                } else {
                    minT = Math.min(minT, s);
                }
                maxT = Math.max(maxT, e);
            }
            // With no timestamps anywhere both bounds stay -1 and buildTimeKeys returns an empty
            // list.
            return buildTimeKeys(minT, maxT);
        }

        /**
         * Same three lists as SeriesStore.computeSeries, but built from each series' cumulative
         * totals by axis index. Returns null when a required series is missing.
         */
        List[] buildValueLists() {
            List combined = null, southValues = null, northValues = null;
            // Without the map or axis this returns an array of three nulls rather than null
            // itself.
            if (seriesByCode == null || times == null) return new List[]{combined, southValues, northValues};
            if (1 == mode) {
                if (seriesByCode.get(primaryCodes[0]) == null || seriesByCode.get(secondaryCodes[0]) == null) return null;
                southValues = new ArrayList();
                northValues = new ArrayList();
                combined = new ArrayList();
                for (int i = 0; i < times.size(); i++) {
                    Number a = getValueAt(primaryCodes[0], i);
                    Number b = getValueAt(secondaryCodes[0], i);
                    Double southVal = a != null ? a.doubleValue() : null;
                    Double northVal = b != null ? b.doubleValue() : null;
                    Double net = (a != null && b != null) ? addNumbers(a, b).doubleValue() : null;
                    southValues.add(southVal);
                    northValues.add(northVal);
                    combined.add(net);
                }
            } else {
                if (seriesByCode.get(primaryCodes[0]) == null || seriesByCode.get(primaryCodes[1]) == null
                        || seriesByCode.get(secondaryCodes[0]) == null || seriesByCode.get(secondaryCodes[1]) == null) return null;
                southValues = new ArrayList();
                northValues = new ArrayList();
                combined = new ArrayList();
                int p = (0 == mode ? -1 : 1);
                for (int i = 0; i < times.size(); i++) {
                    Number s1 = getValueAt(primaryCodes[0], i);
                    Number s2 = getValueAt(primaryCodes[1], i);
                    Number n1 = getValueAt(secondaryCodes[0], i);
                    Number n2 = getValueAt(secondaryCodes[1], i);
                    // Unlike computeSeries, a side is null unless both of its codes have a total
                    // at this index.
                    Double southVal = (s1 != null && s2 != null) ? addScaled(s2, s1, p) : null;
                    Double northVal = (n1 != null && n2 != null) ? addScaled(n2, n1, p) : null;
                    Double total = (southVal != null && northVal != null)
                            ? addNumbers(addScaled(s2, s1, p), addScaled(n2, n1, p)).doubleValue()
                            : null;
                    southValues.add(southVal);
                    northValues.add(northVal);
                    combined.add(total);
                }
            }
            return new List[]{combined, southValues, northValues};
        }

        ChartSeries getSeries(String code) {
            return seriesByCode == null ? null : (ChartSeries) seriesByCode.get(code);
        }

        /**
         * Reads a running total by axis position. It returns null when the series is missing, or
         * when its totals are shorter than idx, for example before updateTimes has run.
         */
        Number getValueAt(String code, int idx) {
            try {
                if (seriesByCode != null && seriesByCode.get(code) != null) {
                    if (((ChartSeries) seriesByCode.get(code)).cumulative != null
                            && ((ChartSeries) seriesByCode.get(code)).cumulative.size() > idx) {
                        return (Number) ((ChartSeries) seriesByCode.get(code)).cumulative.get(idx);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * outputs and outputTimes are what invalidateChart passes to the SouthboundChart; they
         * change only when updateChartSeries runs.
         */
        void setOutputs(List[] values, List indexValues) {
            outputs = values;
            outputTimes = indexValues;
        }

        /**
         * Refills the existing Vector instead of replacing it, so anything holding
         * chartStore.times sees the new axis. Then recomputes every series' totals against it.
         */
        void updateTimes(List times) {
            this.times.clear();
            if (times != null) this.times.addAll(times);
            if (seriesByCode != null) {
                for (Object entryObj : seriesByCode.entrySet()) {
                    Map.Entry entry = (Map.Entry) entryObj;
                    ChartSeries series = (ChartSeries) entry.getValue();
                    if (series != null) {
                        series.computeCumulative(this.times);
                    }
                }
            }
        }

    }// chartstore


    /**
     * Decides whether a minute-of-day falls in trading time. The morning includes both ends; the
     * afternoon excludes its opening minute. With 9:30-12:00 and 13:00-16:00, 12:00 and 13:05 pass
     * but 12:05 and 13:00 do not.
     */
    private boolean isInSession(int timeInMinutes, int morningOpenMin, int morningCloseMin,
                                int afternoonOpenMin, int afternoonCloseMin) {
        // without a lunch break the whole range counts as one session
        if (morningClose == afternoonOpen) {
            return timeInMinutes >= morningOpenMin && timeInMinutes <= afternoonCloseMin;
        }
        return timeInMinutes >= morningOpenMin && timeInMinutes <= morningCloseMin
                || timeInMinutes > afternoonOpenMin && timeInMinutes <= afternoonCloseMin;
    }

    /**
     * True only for a non-empty map that holds every required key; a null key array only needs the
     * map to be non-empty.
     */
    private boolean hasAllKeys(String[] requiredKeys, Map map) {
        if (map == null || map.isEmpty()) return false;
        if (requiredKeys != null) {
            for (String key : requiredKeys) {
                if (!map.containsKey(key)) return false;
            }
        }
        return true;
    }

    /**
     * Same check as hasAllKeys, but against a ChartStore's series map.
     */
    private boolean hasAllStoreKeys(String[] requiredKeys, ChartStore store) {
        if (store == null || store.seriesByCode == null || store.seriesByCode.isEmpty()) return false;
        if (requiredKeys != null) {
            for (String key : requiredKeys) {
                if (!store.seriesByCode.containsKey(key)) return false;
            }
        }
        return true;
    } // hasAllStoreKeys

    /**
     * Drops every loaded container and buffered realtime payload, then clears the drawable on the
     * UI thread.
     */
    private void clearState() {
        dataMap.clear();
        realtimeBuffer.clear();
        if (chartView != null) {
            chartView.post(() -> redrawChart());
        }
    }

    /**
     * Removes everything up to the first dot: "GLOBAL.HST" becomes "HST"; a code without a dot is
     * returned unchanged.
     */
    private String stripExchange(String code) {
        if (code == null) return null;
        int idx = code.indexOf(".");
        return idx == -1 ? code : code.substring(idx + 1);
    } // stripExchange

    /**
     * Turns a "|"-separated column list into Column values in the given order, skipping unknown
     * names. "CLOSE|VOL" gives [CLOSE, VOLUME]; an empty string gives all five.
     */
    private List parseColumns(String colStr) {
        List out = new ArrayList();
        String[] items = TextUtils.isEmpty(colStr) ? new String[]{"OPEN", "HIGH", "LOW", "CLOSE", "VOL"} : colStr.split("\\|");
        if (items != null) {
            for (String k : items) {
                if ("OPEN".equals(k)) out.add(Column.OPEN);
                else if ("HIGH".equals(k)) out.add(Column.HIGH);
                else if ("LOW".equals(k)) out.add(Column.LOW);
                else if ("CLOSE".equals(k)) out.add(Column.CLOSE);
                else if ("VOL".equals(k)) out.add(Column.VOLUME);
            }
        }
        return out;
    } // parseColumns

    /**
     * Builds the minute axis in 5-minute steps from the earliest to the latest time. Each key is
     * requestPrefix plus HHmm, so the keys line up with the HHmm endings of valuesByTime keys.
     */
    private List buildTimeKeys(long earliest, long latest) {
        List keys = new ArrayList();
        // Equal bounds produce a single key; the -1 pair from an empty range produces none.
        if (earliest == latest) {
            if (earliest != -1) keys.add(requestPrefix + formatHourMinute(earliest));
            return keys;
        }
        int close = morningClose;
        int open2 = afternoonOpen;
        // HHmm integers such as 930 and 1200 are converted to minute counts for the loop.
        int first = StringUtil.parseIntWithDefault(formatHourMinute(earliest), 0);
        int last = StringUtil.parseIntWithDefault(formatHourMinute(latest), 0);
        int open1Min = ChartUtils.TimeSegments.toMinutes(first);
        int close1Min = ChartUtils.TimeSegments.toMinutes(close);
        int open2Min = ChartUtils.TimeSegments.toMinutes(open2);
        int last2Min = ChartUtils.TimeSegments.toMinutes(last);
        for (int pos = open1Min; pos <= last2Min; pos += 5) {
            if (isInSession(pos, open1Min, close1Min, open2Min, last2Min)) {
                int hh = pos / 60;
                int mm = pos % 60;
                // The step is turned back into HHmm. 575 minutes is 9 h 35 min, giving 935; the
                // padding below makes it "0935".
                String hhmm = "" + (hh * 100 + mm);
                int len = hhmm.length();
                if (len < 4) {
                    for (int i = 0; i < 4 - len; i++) hhmm = "0" + hhmm;
                }
                keys.add(requestPrefix + hhmm);
            }
        }
        return keys;
    } // buildTimeKeys

    /**
     * Returns the HHmm tail of the timeFormat string, e.g. "1305" for 13:05.
     */
    private String formatHourMinute(Long ts) {
        String t = timeFormat.format(new Date(ts));
        return t.substring(t.length() - 4);
    } // formatHourMinute

    /**
     * Returns a copy of the default data pair's chart data, or null if there is no container or
     * pair.
     */
    private ChartData getIndexChart(ChartDataContainer container) {
        return container != null && container.getDefaultDataPair() != null
                ? container.getDefaultDataPair().getChartData().copy()
                : null;
    } // getIndexChart

    /**
     * Maps the logged-in setting to an update mode: updateType 0 polls, 1 uses TCP with "2",
     * anything else uses TCP with "1". When LoginState.isStatusThree() is false it always polls.
     */
    private int getUpdateMode() {
        if (LoginState.isStatusThree()) {
            switch (SettingHelper.updateType) {
                case 0:
                    return UPDATE_POLL;
                case 1:
                    return UPDATE_NONE;
                default:
                    return UPDATE_REALTIME;
            }
        }
        return UPDATE_POLL;
    } // getUpdateMode

    /**
     * Trace for dates [A, B, C] where A and B share a bucket: start=0 adds A; B's values move to A
     * and B is removed; B and C differ, so it returns 2. The next call adds C and returns -1.
     */
    private int groupByInterval(int start, List times, List outGrouped, Map series, SimpleDateFormat fmt, TimeGrouper grouper) {
        if (times != null && !times.isEmpty() && start < times.size() && start >= 0) {
            if (outGrouped == null) return -1;
            outGrouped.add((String) times.get(start));
            // The scan goes from start while neighbouring dates share a bucket, moves the later
            // date's value onto the bucket's first key, and returns the index where the next bucket
            // starts. It returns -1 when the list ends or the input is invalid.
            for (int i = start; i < times.size() - 1; i++) {
                String curr = (String) times.get(i);
                String next = (String) times.get(i + 1);
                if (isSameGroup(curr, next, fmt, grouper)) {
                    if (series != null) {
                        for (Object entryObj : series.entrySet()) {
                            Map.Entry entry = (Map.Entry) entryObj;
                            Map codeValues = (Map) entry.getValue();
                            if (codeValues != null) {
                                // A moved value overwrites whatever the first key held; values are
                                // not summed.
                                Number val = (Number) codeValues.get(times.get(i + 1));
                                if (val != null) {
                                    codeValues.put((String) times.get(start), val);
                                    codeValues.remove(times.get(i + 1));
                                }
                            }
                        }
                    }
                } else {
                    return i + 1;
                }
            }
        }
        return -1;
    } // groupByInterval

    /**
     * Collapses the sorted date list into one key per interval bucket by calling groupByInterval
     * until it returns -1. With no interval the grouper is null, so every date is kept.
     */
    private List groupTimeline(List times, Map series, SimpleDateFormat fmt) {
        if (times == null || times.isEmpty()) return null;
        List out = new ArrayList();
        TimeGrouper grouper = null;
        if (interval != null) {
            // The bucket time zone comes from the first primary code and is used for every code.
            grouper = interval.getTimeGrouper(ChartTimeUtil.getFormatSettings(primaryCodes[0], interval));
        }
        int i = 0;
        while (i < times.size()) {
            i = groupByInterval(i, times, out, series, fmt, grouper);
            if (i == -1) break;
        }
        return out;
    } // groupTimeline

    /**
     * Sorts date strings newest first by parsing them with the given format.
     */
    private class DateComparator implements Comparator {
        SimpleDateFormat format;

        public DateComparator(SimpleDateFormat f) {
            format = f;
        }

        public int compareDates(String left, String right) {
            // If either string is empty, or a parse fails below, it falls back to reversed string
            // order.
            if (TextUtils.isEmpty(left) || TextUtils.isEmpty(right)) return right.compareTo(left);
            try {
                Date leftDate = format.parse(left);
                Date rightDate = format.parse(right);
                return rightDate.compareTo(leftDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return right.compareTo(left);
            }
        }

        @Override
        public int compare(Object a, Object b) {
            return compareDates((String) a, (String) b);
        }
    } // DateComparator

    /**
     * Two times share a group when the grouper maps both to the same bucket value. Returns false
     * when there is no grouper or a string does not parse.
     */
    private static boolean isSameGroup(String leftTime, String rightTime, SimpleDateFormat fmt, TimeGrouper grouper) {
        if (grouper == null) return false;
        try {
            Date leftDate = fmt.parse(leftTime);
            Date rightDate = fmt.parse(rightTime);
            if (leftDate != null && rightDate != null) {
                return grouper.group(leftDate.getTime()) == grouper.group(rightDate.getTime());
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    } // isSameGroup

    /**
     * Sets null data on whichever of the three drawable types is attached, then repaints the view.
     */
    private void redrawChart() {
        if (chartDrawable != null) {
            if (chartDrawable instanceof SouthboundChart) {
                ((SouthboundChart) chartDrawable).setData(null, null, null, null);
            } else if (chartDrawable instanceof NetFlowChartDrawable) {
                ((NetFlowChartDrawable) chartDrawable).setData(null, null, null);
            } else if (chartDrawable instanceof SouthboundFlowChart) {
                ((SouthboundFlowChart) chartDrawable).setData(null, null, null);
            }
            if (chartView != null) {
                chartView.invalidate();
            }
        }
    }

    /**
     * Same double-to-BigDecimal conversion as addNumbers; used for the +/-1 factor in addScaled.
     */
    private Number multiplyNumbers(Number a, Number b) {
        BigDecimal bd1 = new BigDecimal(a.doubleValue());
        BigDecimal bd2 = new BigDecimal(b.doubleValue());
        return bd1.multiply(bd2);
    }

    /**
     * Builds and sends the HTTP chart request. Code and minType are tagged on the callback, and
     * the response handlers check them.
     */
    private void requestChartData(String code, String minType, String col, ChartRequest callback) {
        if (callback == null) return;
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_chart_index_url);
        // Removes every "I": "I5" becomes "5", "I103" becomes "103".
        String minTypeVal = (!TextUtils.isEmpty(minType) && minType.contains("I")) ? minType.replace("I", "") : minType;
        String param = "&code=" + stripExchange(code) + "&minType=" + minTypeVal;
        if ("I5".equals(minType)) {
            param = param + "&dataType=today";
        } else {
            param = param + "&dataType=hist_today";
            // maxPoints is set before pageSize is appended, so the page size requested is the same
            // limit that addTick and updateSeries later apply.
            if ("I103".equals(minType)) this.maxPoints = 31;
            if ("I104".equals(minType)) this.maxPoints = 26;
            if ("I105".equals(minType)) this.maxPoints = 12;
            param = param + "&page=1&pageSize=" + maxPoints;
        }
        if (!TextUtils.isEmpty(col)) {
            param = param + "&col=" + col;
        }
        param = param + AppJumpUtil.getAuthQuery();
        // Every segment is appended with a leading "&"; dropping the first character removes the
        // one in front of "code=".
        param = param.substring(1);
        callback.setRequestParams(code, minType, ChartCommand.ReqTypeOfChart.Index);
        RequestCommand.requestPlainData(callback, null, url, param);
    } // requestChartData

    /**
     * Requests volume history for each code. For "I5" each response becomes a ChartSeries;
     * otherwise the containers are merged into SeriesStore. The third argument is the update mode,
     * not the layout mode.
     */
    private void requestVolumeCharts(String[] codes, long requestTime, int mode) {
        for (String code : codes) {
            requestChartData(code, intervalCode, "VOL", new ChartRequest(requestTime) {
                @Override
                public void handleResponse(Object data) {
                    handleVolumeList((List) data);
                }

                public void handleVolumeList(List payload) {
                    // Drops responses from an earlier start() or timer round, and responses for a
                    // different interval than the current one.
                    if (lastTime.longValue() != this.requestId) return;
                    if (intervalCode != null && !intervalCode.equals(this.field)) return;
                    String code = this.code;
                    ChartDataContainer container = RawDataParser.parseChartData(code, interval, payload, parseColumns("VOL"));
                    if ("I5".equals(intervalCode)) {
                        ChartSeries series = new ChartSeries(container);
                        // Realtime payloads that arrived before this series existed are applied
                        // now (first-date ticks skipped), then the buffer is cleared so they are
                        // not applied twice.
                        if (container != null && realtimeBuffer.get(this.code) != null) {
                            ArrayList queued = (ArrayList) realtimeBuffer.get(this.code);
                            if (!queued.isEmpty()) {
                                for (Object itemObj : queued) {
                                    applyRealtimeTicks((Map) itemObj, "Stock_Connect_RT_Chart", series, true);
                                }
                                queued.clear();
                            }
                        }
                        chartStore.putSeries(this.code, series);
                        // The chart is recomputed only once every requested code has a series,
                        // because buildValueLists needs all of them.
                        if (hasAllStoreKeys(codes, chartStore)) {
                            updateChartSeries();
                            invalidateChart();
                        }
                    } else {
                        dataMap.put(this.code, container);
                        if (hasAllKeys(codes, dataMap)) {
                            updateSeries(dataMap);
                            // Seeding lastValues with null keys lets addTick accept quotes for
                            // these codes, and lets the realtime timer start polling.
                            for (Object codeObj : allCodes) {
                                seriesStore.lastValues.put((String) codeObj, null);
                            }
                            // In realtime mode the timer requests quotes, so only the other modes
                            // request them here.
                            if (mode != 1) {
                                requestQuotes(mode);
                            }
                        }
                    }
                }
            });
        }
    } // requestVolumeCharts

    /**
     * Asks for field "37" on every code: over TCP with "2" or "1" depending on the mode, or over
     * HTTP with the result going to quoteCallback.
     */
    private void requestQuotes(int mode) {
        if (allCodes == null || allCodes.isEmpty()) return;
        subscribeParams.clear();
        subscribeParams.add("37");
        switch (mode) {
            case UPDATE_NONE:
                RequestCommand.sendQuoteListsTcp(allCodes, QuoteHelper.splitToList("37", ","), "2");
                break;
            case UPDATE_REALTIME:
                RequestCommand.sendQuoteListsTcp(allCodes, QuoteHelper.splitToList("37", ","), "1");
                break;
            case UPDATE_POLL:
                String quoteUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_quota, RequestCommand.contentKey);
                String param = QuoteHelper.joinWithComma(allCodes);
                RequestCommand.requestQuoteCallback(quoteCallback, quoteUrl, param, null);
                break;
        }
    } // requestQuotes

    /**
     * Requests the index close history, for the southbound market only, and stores the result
     * under indexCode.
     */
    private void requestCloseCharts(long requestTime, int mode) {
        if (!isSouthbound) return;
        requestChartData(indexCode, intervalCode, "CLOSE", new ChartRequest(requestTime) {
            @Override
            public void handleResponse(Object payload) {
                handleCloseList((List) payload);
            }

            public void handleCloseList(List data) {
                if (lastTime.longValue() != this.requestId) return;
                if (intervalCode != null && !intervalCode.equals(this.field)) return;
                String code = this.code;
                ChartDataContainer container = RawDataParser.parseChartData(code, interval, data, parseColumns("CLOSE"));
                dataMap.put(this.code, container);
                // For "I5" the buffered index payloads are merged into the container using its
                // base time, then the buffer is cleared.
                if ("I5".equals(intervalCode) && container != null && realtimeBuffer.get(this.code) != null) {
                    ArrayList bufferList = (ArrayList) realtimeBuffer.get(this.code);
                    if (!bufferList.isEmpty()) {
                        long anchorTs = ChartDataUtil.getBaseTime(container, "default");
                        for (Object rawObj : bufferList) {
                            container = ChartDataUtil.mergeUpdate(container, "default", this.code, "I5", (Map) rawObj, true, anchorTs);
                        }
                        bufferList.clear();
                    }
                }
                // The intraday index series is stored and drawn at once, without waiting for the
                // volume codes.
                if ("I5".equals(intervalCode)) {
                    ChartSeries series = new ChartSeries(container);
                    chartStore.putSeries(this.code, series);
                    updateChartSeries();
                    invalidateChart();
                    return;
                }
                updateSeries(dataMap);
                // Marks the index as ready for addTick and for the realtime timer's nominal
                // requests.
                seriesStore.lastValues.put(indexCode, null);
                if (mode != 1) {
                    requestNominalCharts(mode);
                }
            }
        });
    } // requestCloseCharts

    /**
     * Requests field "34" for the index code, over TCP with "2" or "1", or over HTTP through
     * quoteCallback.
     */
    private void requestNominalCharts(int mode) {
        switch (mode) {
            case UPDATE_NONE:
                RequestCommand.sendQuoteTcp(indexCode, QuoteHelper.splitToList("34", ","), "2");
                break;
            case UPDATE_REALTIME:
                RequestCommand.sendQuoteTcp(indexCode, QuoteHelper.splitToList("34", ","), "1");
                break;
            case UPDATE_POLL:
                String quoteUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_chart_nominal, RequestCommand.contentKey);
                RequestCommand.requestQuoteCallback(quoteCallback, quoteUrl, indexCode, null);
                break;
        }
    } // requestNominalCharts

    /**
     * Subtraction with the same double-to-BigDecimal conversion as addNumbers.
     */
    private Number subtractNumbers(Number a, Number b) {
        BigDecimal bd1 = new BigDecimal(a.doubleValue());
        BigDecimal bd2 = new BigDecimal(b.doubleValue());
        return bd1.subtract(bd2);
    }

    /**
     * Merges every loaded container into SeriesStore. It collects all dates, fills values for
     * codes that have none yet, keeps the newest maxPoints dates in ascending order, and refreshes
     * the drawable.
     */
    private void updateSeries(Map containerMap) {
        if (containerMap == null) return;
        TreeSet union = new TreeSet();
        for (Object entryObj : containerMap.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            ChartDataContainer container = (ChartDataContainer) entry.getValue();
            if (container == null || container.getDefaultDataPair() == null) continue;
            ChartData chartData = container.getDefaultDataPair().getChartData().copy();
            if (chartData == null) continue;
            List timestamps = chartData.getTimeList();
            if (timestamps == null || timestamps.isEmpty()) continue;
            Map valuesByDate = seriesStore.getValuesFor((String) entry.getKey());
            // Only an empty map is filled, so a repeat response does not overwrite values that
            // addTick has already changed.
            boolean initialize = valuesByDate.isEmpty();
            for (Object ts : timestamps) {
                String dateKey = dateFormat.format(new Date((Long) ts));
                if (!union.contains(dateKey)) {
                    union.add(dateKey);
                }
                if (initialize) {
                    Number val;
                    if (((String) entry.getKey()).equals(indexCode)) {
                        val = Double.valueOf(chartData.getChartValues((Long) ts).getClose());
                    } else {
                        val = Long.valueOf(chartData.getChartValues((Long) ts).getVolume());
                    }
                    valuesByDate.put(dateKey, val);
                }
            }
        }
        if (!union.isEmpty()) {
            List mergedDates = new ArrayList(union);
            // DateComparator sorts newest first, so grouping keeps the newest date of each bucket
            // and the cut below keeps the newest points.
            Collections.sort(mergedDates, new DateComparator(dateFormat));
            // Only "I104" and "I105" are grouped into buckets; other intervals keep one point per
            // date.
            if ("I104".equals(intervalCode) || "I105".equals(intervalCode)) {
                mergedDates = groupTimeline(mergedDates, seriesStore.valuesByCode, dateFormat);
            }
            // E.g. 40 merged dates with maxPoints 31 keep the 31 newest; reversing gives oldest
            // first for the axis.
            int end = Math.min(mergedDates.size(), maxPoints);
            List slice = mergedDates.subList(0, end);
            Collections.reverse(slice);
            seriesStore.dates = new Vector(slice);
            seriesStore.refresh();
        }
    } // updateSeries

    /**
     * Adds ticks from one realtime payload to a series. Ticks older than the series' lastDate are
     * skipped, and lastDate moves forward with each tick. The return value is always false.
     */
    private boolean applyRealtimeTicks(Map containerMap, String rawCol, ChartSeries series, boolean skipFirstDate) {
        List ticks = (List) containerMap.get(rawCol);
        if (ticks.size() > 0) {
            List trackedCodes = series.codes;
            for (int i = 0; i < ticks.size(); i++) {
                // Only the first entry of each tick map is read.
                HashMap item = (HashMap) ticks.get(i);
                Iterator it = item.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    String[] values = (String[]) e.getValue();
                    // Element 4 holds "first|time"; entries that do not split into exactly two
                    // parts are ignored. Element 1 is parsed as the value.
                    String[] split = values[4].split("\\|");
                    if (split.length == 2) {
                        String tickTime = split[1];
                        String tickCode = split[0];
                        if (series.lastDate == null) series.lastDate = tickTime;
                        if (tickTime.compareTo(series.lastDate) >= 0) {
                            // Looks up the first part in series.codes, which computeCumulative
                            // fills with axis keys; a miss becomes the insertion point.
                            int idx = Collections.binarySearch(trackedCodes, tickCode);
                            Number val = null;
                            try {
                                series.lastDate = tickTime;
                                val = new BigDecimal(values[1]);
                                if (idx < 0) {
                                    idx = -idx - 1;
                                    series.addPoint(idx, tickTime, tickCode, val);
                                } else {
                                    // During a replay, a match whose time equals
                                    // ChartSeries.firstDate is skipped instead of added.
                                    if (skipFirstDate) {
                                        String firstDate = ChartSeries.firstDate;
                                        if (firstDate != null && tickTime.compareTo(firstDate) == 0) {
                                            continue;
                                        }
                                    }
                                    series.addPoint(idx, tickTime, tickCode, val);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return false;
    } // applyRealtimeTicks

    /**
     * @param quote      quote item
     * @param flagBundle result flags (rt/dwm)
     */
    public void collectQuote(QuoteItem quote, HashMap flagBundle) {
        // Routes one quote item to the stores and records what changed in flagBundle, so one batch
        // can trigger a single redraw. "dwm" means SeriesStore changed and "rt" means ChartStore
        // changed.
        if (quote == null || flagBundle == null) return;
        String code = quote.getCode();
        Map payload = quote.getFields();
        // Ignores any code that is neither a flow code nor the index.
        if (!allCodes.contains(code) && !indexCode.equals(code)) return;
        // The "34" and "37" branches exclude each other: "34" values replace the point (southbound
        // only), "37" values are cumulative totals.
        if (payload.containsKey("34")) {
            if (isSouthbound && seriesStore != null) {
                Double delta = payload.get("34") == null ? null : (Double) payload.get("34");
                seriesStore.addTick(code, delta, false);
                flagBundle.put("dwm", null);
            }
        } else if (payload.containsKey("37")) {
            if (seriesStore != null) {
                Long delta = payload.get("37") == null ? null : (Long) payload.get("37");
                seriesStore.addTick(code, delta, true);
                flagBundle.put("dwm", null);
            }
        }
        // Realtime chart data is applied at once if the code already has a series, otherwise it is
        // buffered for the history handler to replay.
        if (payload.get("Stock_Connect_RT_Chart") != null) {
            if (chartStore != null && chartStore.getSeries(code) != null) {
                // Locks the same object as updateChartSeries, so an axis rebuild and a tick update
                // cannot interleave.
                synchronized (chartStore) {
                    if (indexCode.equals(code)) {
                        Map payloadMap = new HashMap();
                        payloadMap.put("I5", payload.get("Stock_Connect_RT_Chart"));
                        ChartDataContainer existing = chartStore.getSeries(code).quoteData;
                        ChartDataUtil.mergeUpdate(existing, "default", code, "I5", payloadMap, false);
                        ChartSeries series = new ChartSeries(existing);
                        chartStore.putSeries(indexCode, series);
                        updateChartSeries();
                        flagBundle.put("rt", code);
                    } else {
                        applyRealtimeTicks(payload, "Stock_Connect_RT_Chart", chartStore.getSeries(code), false);
                        updateChartSeries();
                        flagBundle.put("rt", "");
                    }
                }
            } else {
                // The index payload is wrapped under "I5", the form ChartDataUtil.mergeUpdate
                // reads in requestCloseCharts; other codes keep the raw map for
                // applyRealtimeTicks.
                ArrayList anchor = (ArrayList) realtimeBuffer.get(code);
                if (anchor == null) {
                    anchor = new ArrayList();
                    realtimeBuffer.put(code, anchor);
                }
                if (indexCode.equals(code)) {
                    Map payloadMap = new HashMap();
                    payloadMap.put("I5", payload.get("Stock_Connect_RT_Chart"));
                    anchor.add(payloadMap);
                } else {
                    anchor.add(payload);
                }
            }
        }
    }

    /**
     * "rt" repaints the minute chart from the stored outputs; "dwm" recomputes and pushes the
     * dated series.
     */
    public void onQuotesCollected(HashMap flagBundle) {
        if (flagBundle == null || flagBundle.isEmpty()) return;
        if (flagBundle.containsKey("rt")) {
            invalidateChart();
        }
        if (flagBundle.containsKey("dwm")) {
            seriesStore.refresh();
        }
    } // onQuotesCollected

    /**
     * Set by the constructor from market; controls the index requests.
     */
    boolean isSouthbound = true;
    /**
     * ID of the latest request round: each round stamps its callbacks with it, and a response
     * whose requestId differs is ignored.
     */
    private Long lastTime = Long.valueOf(System.currentTimeMillis());
    private Timer timer;
    /**
     * Update modes returned by getUpdateMode; the values 0 to 2 match the switch cases in
     * requestQuotes and requestNominalCharts.
     */
    private final int UPDATE_NONE = 0;
    private final int UPDATE_REALTIME = 1;
    private final int UPDATE_POLL = 2;

    /**
     * Receives polled quote batches and runs each item through collectQuote, then handles the
     * collected flags once per batch.
     */
    private RefreshContentFragment.QuoteDataCallBack quoteCallback = new RefreshContentFragment.QuoteDataCallBack() {
        @Override
        public void onQuoteStart() {
        }

        @Override
        public void onCodesReceived(String[] codes) {
        }

        @Override
        public void onQuoteReceived(QuoteBatch batch) {
            HashMap flagBundle = new HashMap();
            for (QuoteItem item : batch.getItems()) {
                collectQuote(item, flagBundle);
            }
            if (!flagBundle.isEmpty()) {
                onQuotesCollected(flagBundle);
            }
        }
    };

    /**
     * If the update mode is not polling, sends subscriptions for the flow codes again and, for
     * southbound, handles the index field. In realtime mode it also stops the refresh timer.
     */
    public void resumeUpdates() {
        int mode = getUpdateMode();
        if (mode != UPDATE_POLL) {
            RequestCommand.sendQuoteLists(allCodes, subscribeParams);
            if (isSouthbound && !TextUtils.isEmpty(intervalCode)) {
                if ("I5".equals(intervalCode)) {
                    ChartCommand.removeCodeField(indexCode, "Stock_Connect_RT_Chart");
                } else {
                    RequestCommand.sendQuoteCodes(indexCode, QuoteHelper.splitToList("34", ","));
                }
            }
        }
        if (mode == UPDATE_REALTIME) {
            cancelRefresh();
        }
    } // resumeUpdates

    /**
     * Restarts loading for a new interval and layout mode. Fields are set first because initCodes
     * reads mode, and the stores must exist before any request is sent.
     */
    public void start(String intervalCode, int mode, Drawable drawable, View targetView) {
        this.intervalCode = intervalCode;
        this.mode = mode;
        this.chartDrawable = drawable;
        this.chartView = targetView;
        // Stopping the old timer and clearing old data first means no earlier round can write into
        // the new stores.
        cancelRefresh();
        clearState();
        initCodes();
        this.chartStore = new ChartStore();
        this.seriesStore = new SeriesStore();
        interval = Interval.getInterval(intervalCode);
        // Flow codes in order: primary first, then secondary; the handlers check that all of them
        // have arrived.
        final String[] requestCodes = new String[primaryCodes.length + secondaryCodes.length];
        System.arraycopy(primaryCodes, 0, requestCodes, 0, primaryCodes.length);
        System.arraycopy(secondaryCodes, 0, requestCodes, primaryCodes.length, secondaryCodes.length);
        int ui_mode = getUpdateMode();
        // In realtime mode a timer refreshes every 5000 ms, or every 3000 ms when updateType is 2.
        if (ui_mode == UPDATE_REALTIME) {
            int gap = 5000;
            if (2 == SettingHelper.updateType) {
                gap = 3000;
            }
            // For minute intervals each tick starts a new round of history requests with a new
            // lastTime, so replies from the previous round are dropped.
            if (ChartTimeUtil.isMinuteInterval(intervalCode)) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread; the history responses then update the stores
                        // and post to the view.
                        lastTime = Long.valueOf(System.currentTimeMillis());
                        requestCloseCharts(lastTime, ui_mode);
                        requestVolumeCharts(requestCodes, lastTime, ui_mode);
                    }
                }, 0L, gap);
            } else {
                lastTime = Long.valueOf(System.currentTimeMillis());
                requestCloseCharts(lastTime, ui_mode);
                requestVolumeCharts(requestCodes, lastTime, ui_mode);
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // For dated intervals the history is loaded once, and the timer only polls
                        // quotes after the history handlers have seeded lastValues.
                        if (seriesStore.lastValues.containsKey(indexCode)) {
                            requestNominalCharts(ui_mode);
                        }
                        if (hasAllKeys(requestCodes, seriesStore.lastValues)) {
                            requestQuotes(ui_mode);
                        }
                    }
                }, 0L, gap);
            }
        } else {
            // With TCP mode "2" and the "I5" interval, subscribes to realtime chart data for every
            // flow code and for the index before the history is requested.
            if (ui_mode == UPDATE_NONE && "I5".equals(intervalCode)) {
                ArrayList fields = new ArrayList();
                fields.add("Stock_Connect_RT_Chart");
                subscribeParams.clear();
                subscribeParams.addAll(AppJumpUtil.mapCodeFields(fields, false, allCodes));
                RequestCommand.sendQuoteListsTcp(allCodes, subscribeParams, "0");
                if (isSouthbound) {
                    ChartCommand.requestCodeData(indexCode, "Stock_Connect_RT_Chart", "0");
                }
            }
            lastTime = Long.valueOf(System.currentTimeMillis());
            requestCloseCharts(lastTime, ui_mode);
            requestVolumeCharts(requestCodes, lastTime, ui_mode);
        }
    } // start

    /**
     * Rebuilds the minute axis, running totals, side lists and index values in one locked step,
     * then publishes them for invalidateChart.
     */
    private void updateChartSeries() {
        if (chartStore == null) return;
        List times = null;
        List[] outputs = null;
        List indexValues = null;
        synchronized (chartStore) {
            times = chartStore.computeRange();
            chartStore.updateTimes(times);
            outputs = chartStore.buildValueLists();
            // The index line uses raw close prices from valuesByTime, not running totals, with
            // null where a minute has no value.
            indexValues = chartStore.getSeries(indexCode) != null
                    ? toDoubleList(chartStore.getSeries(indexCode).valuesByTime, times)
                    : null;
        }
        chartStore.setOutputs(outputs, indexValues);
    } // updateChartSeries

    /**
     * Pushes the stored outputs, axis and latest date to a SouthboundChart and repaints. Other
     * drawable types only repaint here.
     */
    private void invalidateChart() {
        if (chartView == null || chartStore == null) return;
        if (chartDrawable != null && chartDrawable instanceof SouthboundChart) {
            ((SouthboundChart) chartDrawable).setData(chartStore.outputs, chartStore.outputTimes, chartStore.times, chartStore.lastDate);
        }
        chartView.invalidate();
    } // invalidateChart

    /**
     * Sends SeriesStore results to the attached drawable: NetFlowChartDrawable gets the combined
     * list, SouthboundFlowChart gets the south and north lists, and both get the index values and
     * date axis.
     */
    private void pushChartData(List[] seriesArrays, List indexValues, List dateList) {
        if (chartDrawable != null && chartDrawable instanceof NetFlowChartDrawable) {
            List combined = seriesArrays != null && seriesArrays.length > 0 ? seriesArrays[0] : null;
            ((NetFlowChartDrawable) chartDrawable).setPeriodType(intervalCode);
            ((NetFlowChartDrawable) chartDrawable).setData(combined, indexValues, dateList);
            if (chartView != null) chartView.invalidate();
        }
        if (chartDrawable != null && chartDrawable instanceof SouthboundFlowChart) {
            // Needs all three lists; a null or shorter array passes null series.
            List[] lists = seriesArrays != null && seriesArrays.length > 2 ? new List[]{seriesArrays[1], seriesArrays[2]} : null;
            SouthboundFlowChart flowChart = (SouthboundFlowChart) chartDrawable;
            flowChart.setDateFormat(intervalCode);
            flowChart.setData(lists, indexValues, dateList);
            if (chartView != null) chartView.invalidate();
        }
    } // pushChartData

    /**
     * Stops future timer runs; a run already in progress can still finish.
     */
    private void cancelRefresh() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Chooses flow codes from market and layout mode: southbound mode 0 uses two codes per side,
     * other modes and markets use one, then allCodes is rebuilt.
     */
    private void initCodes() {
        if ("southbound".equals(market)) {
            if (0 == mode) {
                primaryCodes = new String[]{"GLOBAL.HST", "GLOBAL.HBT"};
                secondaryCodes = new String[]{"GLOBAL.KST", "GLOBAL.KBT"};
            } else {
                primaryCodes = new String[]{"GLOBAL.HTT"};
                secondaryCodes = new String[]{"GLOBAL.KTT"};
            }
        } else {
            primaryCodes = new String[]{"GLOBAL.STT"};
            secondaryCodes = new String[]{"GLOBAL.ZTT"};
        }
        allCodes.clear();
        allCodes.addAll(QuoteHelper.toList(primaryCodes));
        allCodes.addAll(QuoteHelper.toList(secondaryCodes));
    } // initCodes

}// end class
