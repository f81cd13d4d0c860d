/*
 * Parses '#'-separated quote records into a fresh IndexedQuotes keyed by the integer index in the
 * fourth field, without caching anything between calls.
 */
package app.quote.parse;

import java.util.List;

import app.model.IndexedQuotes;
import app.model.StockQuote;

public class StringEntryParser extends BaseParser {

    private static StringEntryParser _instance;

    private StringEntryParser() {
    }

    public static StringEntryParser getInstance() {
        if (_instance == null) {
            _instance = new StringEntryParser();
        }
        return _instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {
        String records[] = result.split("#");
        IndexedQuotes entries = null;
        String vals[];
        String val1;
        String val2;
        entries = new IndexedQuotes();
        for (int i = 0; i < records.length; i++) {
            vals = records[i].split("\\|");
            // Records need at least four fields and a non-blank index. Field 0 goes to low on side
            // "B" or open on side "A". Only with exactly five fields are field 4 stored as ask or
            // high and field 1 as bid or last; otherwise those are empty strings. For example,
            // "5|9|A|2|7" gives open 5, high 7 and last 9 at index 2.
            if (vals.length >= 4) {
                StockQuote entry = new StockQuote();
                if (vals[3] != null && !vals[3].trim().equals("")) {
                    val1 = vals[0];
                    val2 = "";
                    String letter = vals[2].trim();
                    String letter2 = "";
                    if (vals.length == 5) {
                        val2 = vals[4];
                        letter2 = vals[1];
                    }
                    if (letter.equals("B")) {
                        entry.setLow(val1);
                        entry.setAskPrice(val2);
                        entry.setBidPrice(letter2);
                    } else if (letter.equals("A")) {
                        entry.setOpen(val1);
                        entry.setHigh(val2);
                        entry.setLast(letter2);
                    }
                    Integer index = Integer.parseInt(vals[3].trim());
                    entry.setIndex(index);
                    entries.mergeQuote(index, entry);
                }
            }
        }
        return entries;
    }
}
