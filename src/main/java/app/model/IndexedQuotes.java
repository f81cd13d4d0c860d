/*
 * Keeps StockQuote objects in a HashMap keyed by Integer index and folds partial updates into
 * them. mergeQuote creates an empty quote the first time it sees an index, then copies each
 * non-null field of the update. As a result, the stored quote's own setters raise its change flags
 * only when a value it already held is replaced.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public class IndexedQuotes {
    private Map quotesByIndex = new HashMap();

    public IndexedQuotes() {
    }

    public boolean containsQuote(Integer index) {
        return this.quotesByIndex.containsKey(index);
    }

    public Map getQuotesByIndex() {
        return this.quotesByIndex;
    }

    public StockQuote getQuote(Integer index) {
        return (StockQuote) this.quotesByIndex.get(index);
    }

    /**
     * Seven fields carry over: index, open, last, low, bidPrice, askPrice and high. The update's
     * change flags are not copied, and a null field leaves the stored value alone.
     */
    public void mergeQuote(Integer index, StockQuote update) {
        StockQuote existing = (StockQuote) this.quotesByIndex.get(index);
        if(existing == null) {
            existing = new StockQuote();
            this.quotesByIndex.put(index, existing);
        }

        if(update.getIndex() != null) {
            existing.setIndex(update.getIndex());
        }

        if(update.getOpen() != null) {
            existing.setOpen(update.getOpen());
        }

        if(update.getLast() != null) {
            existing.setLast(update.getLast());
        }

        if(update.getLow() != null) {
            existing.setLow(update.getLow());
        }

        if(update.getBidPrice() != null) {
            existing.setBidPrice(update.getBidPrice());
        }

        if(update.getAskPrice() != null) {
            existing.setAskPrice(update.getAskPrice());
        }

        if(update.getHigh() != null) {
            existing.setHigh(update.getHigh());
        }

    }
}
