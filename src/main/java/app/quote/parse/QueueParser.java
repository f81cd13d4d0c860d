/*
 * Builds a new QuoteHistory from '#'-separated "seqNo|endTime|label" records, logging the raw data
 * first. Unlike QueueCacheParser, it keeps nothing between calls. Records without exactly three
 * '|' fields are dropped, and empty fields leave the matching TickRecord property unset.
 */
package app.quote.parse;

import com.talrotia.library.external.utils.LogUtil;

import app.model.QuoteHistory;
import app.model.TickRecord;

import java.util.List;

public class QueueParser extends BaseParser {

    private static QueueParser instance = null;

    private QueueParser() {
    }

    public static QueueParser getInstance() {
        if (instance == null)
            instance = new QueueParser();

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
        QuoteHistory pbQueue = new QuoteHistory();
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            String[] values = item.split("\\|");
            // Example: "7|0930|X#8|0931" adds one record; the second item has only two fields and
            // is dropped.
            if (values.length == 3) {
                TickRecord rec = new TickRecord();
                if (values[0] != null && !values[0].equals("")) {
                    rec.setSeqNo(values[0]);
                }
                if (values[1] != null && !values[1].equals("")) {
                    rec.setEndTime(values[1]);
                }
                if (values[2] != null && !values[2].equals("")) {
                    rec.setLabel(values[2]);
                }

                pbQueue.addQuote(rec);
            }
        }
        return pbQueue;
    }
}
