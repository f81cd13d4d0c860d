/*
 * Turns CSV price records into IndexSnapshot objects, one per input string, in the same order.
 * Fields are read by position: timestamp, open, low, high, close, vwap, volume, previous close,
 * turnover, change, change percent and amount.
 */
package app.news;

import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.model.IndexSnapshot;

public abstract class StockRecordParser {
    /**
     * parseRecord catches its own errors, so each element yields one snapshot; an element that
     * isn't a String makes the cast throw out of this method.
     */
    public static List parseRecords(List arrList) {
        List recordList = new ArrayList();
        for (int i=0; i<arrList.size(); i++) {
            String record = (String)arrList.get(i);
            IndexSnapshot index = parseRecord(record);
            recordList.add(index);
        }
        return recordList;
    }

    public static IndexSnapshot parseRecord(String record) {
        IndexSnapshot index = new IndexSnapshot();
        try {
            String[] strs = StringUtil.splitCsv(record);
            // i advances once per field, so reordering the setters changes which column each one
            // reads. A record with fewer than twelve columns throws at the first missing index and
            // keeps the fields already set.
            int i = 0;
            index.setTimestamp(StringUtil.parseLongSafe(strs[i++]));
            index.setOpen(StringUtil.parseDoubleSafe(strs[i++]));
            index.setLow(StringUtil.parseDoubleSafe(strs[i++]));
            index.setHigh(StringUtil.parseDoubleSafe(strs[i++]));
            index.setClose(StringUtil.parseDoubleSafe(strs[i++]));
            index.setVwap(StringUtil.parseDoubleSafe(strs[i++]));
            index.setVolume(StringUtil.parseDoubleSafe(strs[i++]));
            index.setPrevClose(StringUtil.parseDoubleSafe(strs[i++]));
            index.setTurnover(StringUtil.parseDoubleSafe(strs[i++]));
            index.setChange(StringUtil.parseDoubleSafe(strs[i++]));
            index.setChangePct(StringUtil.parseDoubleSafe(strs[i++]));
            index.setAmount(StringUtil.parseDoubleSafe(strs[i++]));
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return index;
    }

}
