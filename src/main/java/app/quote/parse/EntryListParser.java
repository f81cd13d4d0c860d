/*
 * Parses '#'-separated quote records into an IndexedQuotes keyed by an integer index, with no
 * caching between calls. The code stored by BaseParser.parse selects one of two layouts. For
 * "241", each record has four fields whose values pass through VolumeFormatter. Otherwise each
 * record has three fields, and the first field is split into a leading part and its last three
 * characters.
 */
package app.quote.parse;

import java.util.List;

import app.model.IndexedQuotes;
import app.model.StockQuote;
import app.text.VolumeFormatter;

public class EntryListParser extends BaseParser {

    private static EntryListParser _instance;

    private EntryListParser() {
    }

    public static EntryListParser getInstance() {
        if (_instance == null) {
            _instance = new EntryListParser();
        }
        return _instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {
        // The code comes from BaseParser.parse, so this method must be reached through parse.
        if (code.equals("241"))
            return parseDirect(result);

        String records[] = result.split("#");
        IndexedQuotes retVal = null;
        String vals[];
        IndexedQuotes currentEntries = new IndexedQuotes();
        for (int i = 0; i < records.length; i++) {
            vals = records[i].split("\\|");
            // Only three-field records with a non-blank index are used, and a blank first field
            // leaves both values empty.
            if (vals.length == 3) {
                StockQuote quoteData = new StockQuote();
                if (vals[2] != null && !vals[2].trim().equals("")) {
                    String val1 = "";
                    String val2 = "";
                    if (vals[0] != null && !vals[0].trim().equals("")) {
                        // Splits off the last three characters, so "123456" gives val1 "123" and
                        // val2 "456". A non-blank value shorter than three characters makes
                        // substring throw, and BaseParser.parse then drops the item.
                        val1 = vals[0].substring(0, vals[0].length() - 3);
                        val2 = vals[0].substring(vals[0].length() - 3);
                    }
                    String letter = vals[1].trim();
                    // Side "B" stores the trailing part as bid price and the leading part as low.
                    // Side "A" stores them as last and open. Any other side merges a quote that
                    // has only its index set.
                    if (letter.equals("B")) {
                        quoteData.setBidPrice(val2);
                        quoteData.setLow(val1);
                    } else if (letter.equals("A")) {
                        quoteData.setLast(val2);
                        quoteData.setOpen(val1);
                    }
                    Integer index = Integer.parseInt(vals[2].trim());
                    quoteData.setIndex(index);
                    currentEntries.mergeQuote(index, quoteData);
                }
            }
        }
        retVal = currentEntries;
        return retVal;
    }


    public Object parseDirect(String result) {
        String records[] = result.split("#");
        IndexedQuotes retVal = null;
        String vals[];
        IndexedQuotes currentEntries = new IndexedQuotes();
        for (int i = 0; i < records.length; i++) {
            vals = records[i].split("\\|");
            // This layout is amount, volume, side, index; the amount passes through
            // formatAmountString and the volume through formatVolumeString.
            if (vals.length == 4) {
                StockQuote quoteData = new StockQuote();
                if (vals[3] != null && !vals[3].trim().equals("")) {
                    String val1 = vals[0];
                    String val2 = vals[1];
                    String letter = vals[2].trim();
                    if (letter.equals("B")) {
                        quoteData.setBidPrice(VolumeFormatter.formatVolumeString(val2));
                        quoteData.setLow(VolumeFormatter.formatAmountString(val1));
                    } else if (letter.equals("A")) {
                        quoteData.setLast(VolumeFormatter.formatVolumeString(val2));
                        quoteData.setOpen(VolumeFormatter.formatAmountString(val1));
                    }
                    Integer index = Integer.parseInt(vals[3].trim());
                    quoteData.setIndex(index);
                    currentEntries.mergeQuote(index, quoteData);
                }
            }
        }
        retVal = currentEntries;
        return retVal;
    }
}
