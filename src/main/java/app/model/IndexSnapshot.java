/*
 * Mutable record of one price snapshot: a timestamp and open, high, low and close prices, plus
 * volume, vwap, previous close, change, change percent, turnover and amount figures. Values are
 * filled in through setters and read through getters.
 */
package app.model;

public class IndexSnapshot {

    private long timestamp;
    /**
     * Only open, high, low, close, timestamp, amount and turnover have getters; the other fields
     * can be set but not read back here.
     */
    private double open,high,low,close,vwap,volume,turnover,prevClose,
            change, changePct, amount;

    /**
     * Each getter returns 0 until its setter runs, since the fields are primitives with no
     * initializer.
     */
    public double getOpen() {
        return open;
    }

    public double getLow() {
        return low;
    }

    public double getHigh() {
        return high;
    }

    public double getClose() {
        return close;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getTurnover() {
        return turnover;
    }

    public double getAmount() {
        return amount;
    }
    /**
     * No setter checks its value, so a high below the low, a negative price or NaN is stored as
     * given.
     */
    public void setOpen(double open) {
        this.open = open;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public void setVolume(double value) { volume = value; }

    public void setPrevClose(double value) { prevClose = value; }

    public void setChangePct(double value) { changePct = value; }

    public void setTurnover(double value) { turnover = value; }

    public void setChange(double value) { change = value; }

    public void setVwap(double value) { vwap = value; }

    public void setHigh(double high) {
        this.high = high;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
