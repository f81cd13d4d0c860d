/*
 * Parses '#'-separated records of '|'-separated fields into StockQuote entries keyed by an integer
 * index. Each entry is merged into a fresh IndexedQuotes for this call and into a persistent
 * IndexedQuotes kept in CacheHolder under the current key and code. The returned object holds only
 * this call's records, while the cached one accumulates across calls.
 */
package app.quote.parse;

import java.util.List;

import app.quote.cache.CacheHolder;
import app.model.IndexedQuotes;
import app.model.StockQuote;

public class CachedEntryParser extends BaseParser {

    private static CachedEntryParser _instance;

    private CachedEntryParser() {
    }

    public static CachedEntryParser getInstance() {
        if (_instance == null) {
            _instance = new CachedEntryParser();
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
        IndexedQuotes retVal = null;
        String vals[];
        // Reads the key and code that BaseParser.parse sets, so this must run inside parse; the
        // cache entry is created on first use.
        IndexedQuotes indexedEntries = (IndexedQuotes) CacheHolder.getInstance(key).getCache().get(code);
        if (indexedEntries == null) {
            indexedEntries = new IndexedQuotes();
            CacheHolder.getInstance(key).getCache().put(code, indexedEntries);
        }
        String val1;
        String val2;
        IndexedQuotes currentEntries = new IndexedQuotes();
        for (int i = 0; i < records.length; i++) {
            vals = records[i].split("\\|");
            // Records with fewer than four fields or a blank fourth field are skipped. Field 1
            // goes to low or open by the side letter in field 2, and field 4 goes to ask or high
            // only when there are exactly five fields. For example, "x|12.5|B|3|7" gives low 12.5
            // and ask 7 at index 3.
            if (vals.length >= 4) {
                StockQuote quoteData = new StockQuote();
                if (vals[3] != null && !vals[3].trim().equals("")) {
                    val1 = vals[1];
                    val2 = "";
                    String letter = vals[2].trim();
                    if (vals.length == 5) {
                        val2 = vals[4];
                    }
                    if (letter.equals("B")) {
                        quoteData.setLow(val1);
                        quoteData.setAskPrice(val2);
                    } else if (letter.equals("A")) {
                        quoteData.setOpen(val1);
                        quoteData.setHigh(val2);
                    }
                    // A non-numeric index throws, and BaseParser.parse drops the rest of the item,
                    // though earlier records are already merged into the cache.
                    Integer index = Integer.parseInt(vals[3].trim());
                    quoteData.setIndex(index);
                    indexedEntries.mergeQuote(index, quoteData);
                    currentEntries.mergeQuote(index, quoteData);
                }
            }
        }
        retVal = currentEntries;
        return retVal;
    }
}
