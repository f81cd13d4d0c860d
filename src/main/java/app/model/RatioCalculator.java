/*
 * Turns the first depth entries of an IndexedQuotes into a signed imbalance percentage.
 * calculateRatio sums each quote's low text as the bid amount and its open text as the ask amount,
 * parsing K and M suffixes. It stores 100 × (bid − ask) / (bid + ask) for getRatio. setQuotes and
 * a depth must be in place before it is called.
 */
package app.model;

import java.util.Map;

public class RatioCalculator {

    private int depth;
    private IndexedQuotes quotes;
    private Double ratio;

    public RatioCalculator() {

    }

    public RatioCalculator(int depth) {
        this.depth = depth;
    }

    /**
     * Null or blank text gives 0. A trailing M or m multiplies by 1,000,000 and K or k by 1,000,
     * e.g. "2.5k" becomes 2500. Text that does not parse throws NumberFormatException.
     */
    private Double parseAmount(String volume) {

        Double value = Double.valueOf(0);

        if (volume != null && volume.trim().length() > 0) {
            volume = volume.trim();

            Double coefficient;

            if (volume.charAt(volume.length() - 1) == 'M' || volume.charAt(volume.length() - 1) == 'm') {
                coefficient = Double.valueOf(Double.parseDouble(volume.substring(0, volume.length() - 1)));
                value = coefficient * 1000000;
            }
            else if (volume.charAt(volume.length() - 1) == 'K' || volume.charAt(volume.length() - 1) == 'k') {
                coefficient = Double.valueOf(Double.parseDouble(volume.substring(0, volume.length() - 1)));
                value = coefficient * 1000;
            }
            else {
                value = Double.valueOf(Double.parseDouble(volume.substring(0, volume.length())));
            }

        }

        return value;

    }

    public void calculateRatio() {

        Double result = null;

        if (quotes != null) {

            Map quotesByIndex = quotes.getQuotesByIndex();

            Double totalBid = 0.0d;
            Double totalAsk = 0.0d;

            // take the depth specified and build up the total bid and ask
            // quantities

            for (int i = 0; i < depth; i++) {

                // Keys 0 to depth-1 are looked up as boxed Integers, and missing indexes add
                // nothing. With the no-arg constructor depth is 0, so nothing is summed and the
                // ratio ends up null.
                StockQuote quote = (StockQuote) quotesByIndex.get(i);

                if (quote != null) {
                    String bid = quote.getLow();
                    String ask = quote.getOpen();

                    if (bid != null) {
                        totalBid += parseAmount(bid);
                    }

                    if (ask != null) {
                        totalAsk += parseAmount(ask);
                    }

                }

            }

            // Both totals at zero leave the ratio null; bid 3K and ask 1K give 100 × 2000 / 4000 =
            // 50.
            if (totalBid + totalAsk != 0) {
                result = 100 * ((totalBid - totalAsk) / (totalBid + totalAsk));
            }

        }

        setRatio(result);

    }

    public IndexedQuotes getQuotes() {
        return quotes;
    }

    public Double getRatio() {
        return ratio;
    }

    public void setQuotes(IndexedQuotes quotes) {
        this.quotes = quotes;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }
}
