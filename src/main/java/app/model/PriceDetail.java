/*
 * Mutable record of one instrument's code, name, prices, volume, turnover, change and a timestamp.
 * Numeric fields are primitives, so an unset value reads as 0 rather than null. MarketSnapshot
 * stores these by code, and copy yields a separate instance whose later edits do not touch the
 * source.
 */
package app.model;

public class PriceDetail {
    private String code;
    private String name;
    private double open;
    private double high;
    private double low;
    private double close;
    private double volume;
    private double turnover;
    private double change;
    /**
     * Only written in this class: it has a setter only, and copy does not carry it over.
     */
    private long timestamp;

    public PriceDetail() {
    }

    /**
     * Copies the nine other fields one by one; the new instance's timestamp stays at 0, so a
     * caller needing it must call setTimestamp on the copy.
     */
    public PriceDetail copy() {
        PriceDetail detail = new PriceDetail();
        detail.setName(this.getName());
        detail.setLow(this.getLow());
        detail.setTurnover(this.getTurnover());
        detail.setCode(this.getCode());
        detail.setClose(this.getClose());
        detail.setHigh(this.getHigh());
        detail.setVolume(this.getVolume());
        detail.setChange(this.getChange());
        detail.setOpen(this.getOpen());
        return detail;
    }

    public double getHigh() {
        return this.high;
    }

    public double getLow() {
        return this.low;
    }

    public double getVolume() {
        return this.volume;
    }

    public double getTurnover() {
        return this.turnover;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public double getChange() {
        return this.change;
    }

    public double getOpen() {
        return this.open;
    }

    public double getClose() {
        return this.close;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setTurnover(double turnover) {
        this.turnover = turnover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setClose(double close) {
        this.close = close;
    }
}
