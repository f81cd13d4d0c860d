/*
 * Appends '#'-separated tick records to a QuoteHistory and returns that history. The history is
 * kept in CacheHolder under the inherited code, inside the holder obtained for the inherited key,
 * so both fields must be set before parseItem runs. Six-field records are added only when their
 * sixth field is greater than that of the latest cached record. Five-field records are always
 * added, and records with any other field count are dropped.
 */
package app.quote.parse;

import com.talrotia.library.external.utils.LogUtil;

import app.model.QuoteHistory;
import app.model.TickRecord;
import app.quote.cache.CacheHolder;

import java.util.List;

public class QueueCacheParser extends BaseParser {

    private static QueueCacheParser instance = null;

    private QueueCacheParser() {
    }

    public static QueueCacheParser getInstance() {
        if (instance == null)
            instance = new QueueCacheParser();

        return instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String data) {
        LogUtil.e("TransQueue", data);
        String[] items = data.split("#");

        TickRecord rec1;
        // The history is created and stored on first use, so later calls with the same key and
        // code keep appending to one object.
        CacheHolder cacheHolder = CacheHolder.getInstance(key);
        QuoteHistory pbQueue = (QuoteHistory) cacheHolder.getCache().get(code);

        if (pbQueue == null) {
            pbQueue = new QuoteHistory();
            cacheHolder.getCache().put(code, pbQueue);
        }

        // rec1 is read once before the loop. Records in the same message are therefore compared
        // only with the latest record from before this call, not with each other.
        rec1 = pbQueue.latest();
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            String[] values = item.split("\\|");
            // Fields by position: 0 reference price (double), 1 count (long), 2 low price, 3 start
            // time, 4 sequence number, 5 the value used for ordering. Empty fields are left unset.
            if (values.length == 6) {
                TickRecord rec = new TickRecord();
                if (values[0] != null && !values[0].equals("")) {
                    rec.setRefPrice(Double.parseDouble(values[0]));
                }
                if (values[1] != null && !values[1].equals("")) {
                    rec.setCount(Long.parseLong(values[1]));
                }
                if (values[2] != null && !values[2].equals("")) {
                    rec.setLowPrice(values[2]);
                }
                if (values[3] != null && !values[3].equals("")) {
                    rec.setStartTime(values[3]);
                }
                if (values[4] != null && !values[4].equals("")) {
                    rec.setSeqNo(values[4]);
                }
                if (values[5] != null && !values[5].equals("")) {
                    rec.setUpperPrice(values[5]);
                }
                // only records newer than the latest cached one are added
                if (rec1 != null) {
                    // Example: the cached latest record holds 120 and the incoming sixth field is
                    // 121, so the record is added; a value of 120 or less is skipped. Both sides
                    // go through Integer.parseInt, so non-integer text on either side throws
                    // NumberFormatException.
                    if (Integer.parseInt(rec1.getUpperPrice()) < Integer.parseInt(values[5])) {
                        pbQueue.addQuote(rec);
                    }
                } else {
                    pbQueue.addQuote(rec);
                }

            } else if (values.length == 5) {
                TickRecord rec = new TickRecord();
                if (values[0] != null && !values[0].equals("")) {
                    rec.setRefPrice(Double.parseDouble(values[0]));
                }
                if (values[1] != null && !values[1].equals("")) {
                    rec.setCount(Long.parseLong(values[1]));
                }
                if (values[2] != null && !values[2].equals("")) {
                    rec.setLowPrice(values[2]);
                }
                if (values[3] != null && !values[3].equals("")) {
                    rec.setStartTime(values[3]);
                }
                if (values[4] != null && !values[4].equals("")) {
                    rec.setSeqNo(values[4]);
                }
                // Five-field records have no ordering value, so they are appended without the
                // newness check.
                pbQueue.addQuote(rec);
            }
        }
        return pbQueue;
    }
}
