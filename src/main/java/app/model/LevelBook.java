/*
 * Price-keyed book of LevelQuote entries in a TreeMap, so iteration runs from lowest to highest
 * price.
 */
package app.model;

import java.util.Map;
import java.util.TreeMap;

public class LevelBook {
    private Map levelsByPrice = new TreeMap();

    public LevelBook() {
    }

    /**
     * Replaces the stored quote outright, unlike mergeLevel.
     */
    public void putLevel(Double price, LevelQuote quote) {
        this.levelsByPrice.put(price, quote);
    }

    public LevelQuote getLevel(Double price) {
        return (LevelQuote) this.levelsByPrice.get(price);
    }

    /**
     * Creates an empty entry for a new price, then copies bid and ask only when they are non-null
     * and non-empty. An update carrying just a bid therefore leaves the stored ask unchanged.
     */
    public void mergeLevel(Double price, LevelQuote update) {
        LevelQuote existing = (LevelQuote) this.levelsByPrice.get(price);
        if(existing == null) {
            existing = new LevelQuote();
            this.levelsByPrice.put(price, existing);
        }

        String bid = update.getBid();
        String ask = update.getAsk();
        if(bid != null && !bid.equals("")) {
            existing.setBid(bid);
        }

        if(ask != null && !ask.equals("")) {
            existing.setAsk(ask);
        }

    }
}
