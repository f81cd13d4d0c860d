/*
 * Builds bar-keyed minute data like the intraday processor, but parseItem keeps every record and
 * does not filter on a flag. parseList turns comma rows of epoch milliseconds into yyyyMMddHHmm
 * keys, snapping rows on the current date pattern onto bar times; parseItem turns '#'-separated
 * pipe records into date-plus-bar keys. The inherited key gives the market type and date pattern,
 * and code gives the minute interval.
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

public class MinuteDataProcessor extends BaseParser implements Parser {
    private static MinuteDataProcessor instance;
    private Map cache = Collections.synchronizedMap(new HashMap());
    private SimpleDateFormat dateFormat;

    private MinuteDataProcessor() {
    }

    /**
     * Splits a yyyyMMddHHmm stamp into date and HHmm, snaps HHmm to a bar for period, and returns
     * null when the stamp is not 12 characters.
     */
    private static synchronized String buildKey(String prefix, String timestamp, String period) {
        String result = null;
        if (timestamp.length() == 12) {
            String date = timestamp.substring(0, 8);
            String bar = timestamp.substring(8);
            int interval = ChartTimeUtil.getMinuteInterval(period);
            bar = date + ChartPeriodUtil.getBarTime(prefix, ChartPeriodUtil.getMarketType(prefix), interval, bar);
            result = bar;
        }
        return result;
    }

    /**
     * Returns only the snapped bar time for an hour and minute, using the inherited key and code.
     */
    private synchronized String encodeKey(String hour, String min) {
        String result;
        int type = ChartPeriodUtil.getMarketType(key);
        int minuteInterval = ChartTimeUtil.getMinuteInterval(code);
        String temp = hour + min;
        result = ChartPeriodUtil.getBarTime(key, type, minuteInterval, temp);
        return result;
    }

    public static synchronized MinuteDataProcessor getInstance() {
        if (instance == null) {
            instance = new MinuteDataProcessor();
        }

        return instance;
    }

    @Override
    public synchronized Object parseList(List data) {
        Object datamap = null;
        if (data == null) {
            return null;
        }
        String pattern = ChartTimeUtil.getDatePatternFor(key);
        String filter = null;
        // one map shared by all rows
        HashMap tmpMap = new HashMap();

        datamap = new ArrayList();
        int tmpType;
        int size = data.size();
        for (int i = 0; i < size; i++) {
            String dataArr[] = ((String) data.get(i)).split(",");
            String timestamp = dataArr[0];
            Date tmp = new Date(Long.parseLong(timestamp));
            if (ChartTimeUtil.isUsStock(key))
                tmpType = 1;
            else if (ChartTimeUtil.isForex(key))
                tmpType = 2;//forex
            else
                tmpType = 0;
            // Time zone type: 1 for US stocks, 2 for forex, 0 otherwise.
            dateFormat = StringUtil.getSimpleDateFormat("yyyyMMddHHmm", tmpType);
            String key = dateFormat.format(tmp);
            if (null == filter) {
                filter = key; //gather any timestamp
            }
            if (pattern != null) {
                if (key.indexOf(pattern) == 0) {
                    key = buildKey(this.key, key, this.code);
                }
            }
            if (key == null || "".equals(key)) {
                continue;
            }

            // The stored row carries the bar key in place of the milliseconds.
            dataArr[0] = key;
            tmpMap.put(key, dataArr);
            ((List) datamap).add(tmpMap);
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

        if (data == null || data.trim().equals("") || data.startsWith("-0.001|0||")) { // nothing to parse
        } else {
            String[] datas = data.split("#");
            String timestamp = "";
            String key = "";
            HashMap tmpMap = null;
            ArrayList array = new ArrayList();
            for (int i = 0; i < datas.length; i++) {
                tmpMap = new HashMap();
                String splits[] = datas[i].split("\\|", 6);
                if (splits.length == 6) {
                    String time = splits[4];
                    if (null == time || time.equals("")) {
                        continue;
                    }
                    String[] arr = splits[4].split(":");
                    String k = encodeKey(arr[0], arr[1]);
                    int hour;
                    // Hours 0 to 5 go under the next date, so an after-midnight bar sorts after
                    // the evening bars of the same session.
                    if (!TextUtils.isEmpty(arr[0]) && (hour = StringUtil.parseIntSafe(arr[0])) >= 0 && hour < 6)
                        prefix = ChartTimeUtil.getNextDate(pattern);
                    else
                        prefix = pattern;
                    key = prefix + k;
                    String tmp = prefix + arr[0] + arr[1];
                    // Tracks the largest prefix+HHmm so far, which is stored with every later
                    // record.
                    if (tmp.compareTo(timestamp) > 0) {
                        timestamp = tmp;
                    }

                    if (null != timestamp && !"".equals(timestamp)) {
                        // Packs the bar key and the latest stamp into field 4 as "key|stamp".
                        splits[4] = key + "|" + timestamp;
                        tmpMap.put(key, splits);
                    }

                    array.add(tmpMap);
                }
            }
            return array;
        }

        return null;
    }
}
