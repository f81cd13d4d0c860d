/*
 * Holds one quote's text fields plus two change flags. Setters for last, high and open raise
 * priceChanged, and those for bidPrice, askPrice and low raise bookChanged. Each does so only when
 * it replaces a non-empty value with a different one, so a first assignment never flags. A flag
 * stays set until a caller clears it with setPriceChanged or setBookChanged.
 */
package app.model;

import android.text.TextUtils;

public class StockQuote {
    private Integer index;
    private String open;
    private String last;
    private String low;
    private String high;
    private String bidPrice;
    private String askPrice;
    /**
     * Sticky: no value setter ever resets either flag.
     */
    private boolean bookChanged;
    private boolean priceChanged;

    public StockQuote() {
    }

    public String getLast() {
        return this.last;
    }

    public String getHigh() {
        return this.high;
    }

    public String getOpen() {
        return this.open;
    }

    public String getBidPrice() {
        return this.bidPrice;
    }

    public String getAskPrice() {
        return this.askPrice;
    }

    public String getLow() {
        return this.low;
    }

    public Integer getIndex() {
        return this.index;
    }

    public boolean isPriceChanged() {
        return this.priceChanged;
    }

    public boolean isBookChanged() {
        return this.bookChanged;
    }

    public void setPriceChanged(boolean priceChanged) {
        this.priceChanged = priceChanged;
    }

    /**
     * Assigning null over a non-empty value counts as a change, since equals(null) is false. For
     * example, "10.5" then "10.6" flags the quote, while "10.5" again does not.
     */
    public void setLast(String last) {
        if(!TextUtils.isEmpty(this.last) && !this.last.equals(last)) {
            this.priceChanged = true;
        }

        this.last = last;
    }

    public void setHigh(String high) {
        if(!TextUtils.isEmpty(this.high) && !this.high.equals(high)) {
            this.priceChanged = true;
        }

        this.high = high;
    }

    public void setOpen(String open) {
        if(!TextUtils.isEmpty(this.open) && !this.open.equals(open)) {
            this.priceChanged = true;
        }

        this.open = open;
    }

    public void setBookChanged(boolean bookChanged) {
        this.bookChanged = bookChanged;
    }

    public void setBidPrice(String bidPrice) {
        if(!TextUtils.isEmpty(this.bidPrice) && !this.bidPrice.equals(bidPrice)) {
            this.bookChanged = true;
        }

        this.bidPrice = bidPrice;
    }

    public void setAskPrice(String askPrice) {
        if(!TextUtils.isEmpty(this.askPrice) && !this.askPrice.equals(askPrice)) {
            this.bookChanged = true;
        }

        this.askPrice = askPrice;
    }

    /**
     * Unlike the other price setters here, low marks the book as changed, not the price.
     */
    public void setLow(String low) {
        if(!TextUtils.isEmpty(this.low) && !this.low.equals(low)) {
            this.bookChanged = true;
        }

        this.low = low;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * Tab-separated for logging; the two flags are not printed.
     */
    @Override
    public String toString() {
        return "\t" + this.index + "\t" + this.open + "\t " + this.last + "\t " + this.low + "\t" + this.bidPrice + "\t" + this.askPrice + "\t" + this.high;
    }
}
