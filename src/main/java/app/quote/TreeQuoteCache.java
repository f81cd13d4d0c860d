/*
 * Adds a private TreeMap of QuoteData keyed by string, filled through putQuote.
 */
package app.quote;

import java.util.TreeMap;

public class TreeQuoteCache extends QuoteCache {
    private TreeMap quotes = new TreeMap();

    public void putQuote(String key, QuoteData data) {
        quotes.put(key, data);
    }
}
