/*
 * Converts intraday minute data into bar-keyed maps. parseList reads comma rows whose first field
 * is epoch milliseconds, formats each as yyyyMMddHHmm in the market's time zone, and for rows on
 * the current date pattern snaps the time onto a bar boundary through buildKey. parseItem reads
 * '#'-separated pipe records, keeps only those whose flag is blank or U, and turns their HH:mm
 * field into a date-plus-bar key through encodeKey. Both depend on the inherited key, which sets
 * market type and date pattern, and code, which sets the minute interval.
 */
package chart.data2;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart6.ChartPeriodUtil;
import app.quote.parse.BaseParser;
import app.quote.parse.Parser;
import chart.indicator.ChartTimeUtil;

public class IntradayFlagProcessor extends BaseParser implements Parser {
    private static IntradayFlagProcessor instance;

    private Map cache = Collections.synchronizedMap(new HashMap());
    private SimpleDateFormat dateFormat;

    private IntradayFlagProcessor() {
    }

    /**
     * Needs a 12-character yyyyMMddHHmm stamp: the first 8 characters are kept and the last 4
     * (HHmm) are snapped to a bar with the interval from period; any other length returns null,
     * which parseList skips.
     */
    private static synchronized String buildKey(String prefix, String timestamp, String period) {
        if (timestamp.length() == 12) {
            String date = timestamp.substring(0, 8);
            String bar = timestamp.substring(8);
            int minuteInterval = ChartTimeUtil.getMinuteInterval(period);
            bar = date + ChartPeriodUtil.getBarTime(prefix, ChartPeriodUtil.getMarketType(prefix), minuteInterval, bar);
            return bar;
        } else {
            return null;
        }
    }

    /**
     * Same snapping as buildKey but reads market type from the inherited key and interval from
     * code, and returns only the bar time without a date.
     */
    private synchronized String encodeKey(String hour, String min) {
        String result;
        int type = ChartPeriodUtil.getMarketType(key);
        int minuteInterval = ChartTimeUtil.getMinuteInterval(code);
        String temp = hour + min;
        result = ChartPeriodUtil.getBarTime(key, type, minuteInterval, temp);
        return result;
    }

    /**
     * Lazily creates the one shared instance under the class lock.
     */
    public static synchronized IntradayFlagProcessor getInstance() {
        if (instance == null) {
            instance = new IntradayFlagProcessor();
        }

        return instance;
    }

    @Override
    public synchronized Object parseList(List data) {
        if (data == null)
            return null;

        String pattern = ChartTimeUtil.getDatePatternFor(key);
        List datamap = new ArrayList();
        String filter = null;
        // one map shared by all rows
        HashMap tmpMap = new HashMap();
        int tmpType;
        for (int i = 0; i < data.size(); i++) {
            String dataArr[] = ((String) data.get(i)).split(",");
            String timestamp = dataArr[0];
            Date tmp = new Date(Long.parseLong(timestamp));
            if (ChartTimeUtil.isUsStock(key))
                tmpType = 1;
            else if (ChartTimeUtil.isForex(key))
                tmpType = 2;//forex
            else
                tmpType = 0;
            dateFormat = StringUtil.getSimpleDateFormat("yyyyMMddHHmm", tmpType);
            String key = dateFormat.format(tmp);
            if (null == filter) {
                filter = key;
            }
            if (pattern != null) {
                if (key.indexOf(pattern) == 0) {
                    key = buildKey(this.key, key, this.code);
                }
            }
            if (key == null || "".equals(key)) {
                continue;
            }

            // The first field is replaced by the key, so the stored array carries its own bar key
            // instead of milliseconds.
            dataArr[0] = key;
            tmpMap.put(key, dataArr);
            datamap.add(tmpMap);
        }
        return datamap;
    }

    @Override
    public synchronized Object parseItem(String data) {
        String pattern = ChartTimeUtil.getDatePatternFor(key);
        if (pattern == null) {
            return null;
        }
        String prefix = pattern;

        List datamap = null;
        if (data == null || data.trim().equals("")) { // nothing to parse
        } else {
            String[] datas = data.split("#");
            String timestamp = "";
            String key = "";
            String firstStamp = "";
            HashMap tmpMap = null;
            datamap = new ArrayList();
            for (int i = 0; i < datas.length; i++) {
                tmpMap = new HashMap();
                // Limit 6 keeps any further pipes inside the last field; records that split into
                // fewer parts are dropped.
                String[] splits = datas[i].split("\\|", 6);
                if (splits.length == 6) {
                    String flag = " ";
                    if (null != splits[2] && !splits[2].equals(""))
                        flag = splits[2];
                    // A missing flag counts as blank, so only blank and U records are kept.
                    if (flag.equals(" ") || flag.equals("U")) {
                        String time = splits[4];
                        if (null == time || time.equals(""))
                            continue;
                        String[] arr = splits[4].split(":");
                        String k = encodeKey(arr[0], arr[1]);
                        int hour;
                        // Hours 0 to 5 belong to the next trading date, so "03:15" gets the next
                        // date as prefix while "09:30" keeps the pattern.
                        if (!TextUtils.isEmpty(arr[0]) && (hour = StringUtil.parseIntSafe(arr[0])) >= 0 && hour < 6) {
                            prefix = ChartTimeUtil.getNextDate(pattern);
                        } else {
                            prefix = pattern;
                        }
                        key = prefix + k;
                        if (firstStamp.equals(""))
                            firstStamp = key;
                        String tmp = prefix + arr[0] + arr[1];
                        // Keeps the latest raw prefix+HHmm seen so far; equal-length digit strings
                        // compare in time order, so next-date records win.
                        if (tmp.compareTo(timestamp) > 0) {
                            timestamp = tmp;
                        }
                        if (null != timestamp && !"".equals(timestamp)) {
                            // The time field becomes "bar key|latest stamp", placing both in one
                            // string.
                            splits[4] = key + "|" + timestamp;
                            tmpMap.put(key, splits);
                        }
                        datamap.add(tmpMap);
                    }
                }
            }
        }

        return datamap;
    }
}
