/*
 * Mutable record of one quote's figures, filled through setters. Prices are boxed Doubles and
 * volumes and counts are boxed Longs, so unset fields stay null, while ratio defaults to 0.0 and
 * enabled to true. The fields are package-private, so classes in app.quote can read them directly;
 * only some have getters.
 */
package app.quote;

public class QuoteData {

    String code;
    String name;
    Double prevClose;
    Double last;
    Double open;
    Double high;
    Double low;
    Double bid;
    Double ask;
    Double change;
    Long   count;
    Long shares;
    Long volume;
    Long turnover;
    Long trades;
    Long marketCap;
    double ratio;
    Long spare1;
    Long spare2;
    boolean enabled = true;

    public void setCode(String code) {
        this.code = code;
    }

    public void setLast(Double last) {
        this.last = last;
    }

    public String getName() {
        return name;
    }

    public Long getVolume() {
        return volume;
    }

    public Long getTurnover() {
        return turnover;
    }

    public Long getTrades() {
        return trades;
    }

    public Long getMarketCap() {
        return marketCap;
    }

    public Long getShares() {
        return shares;
    }

    public String getCode() {
        return code;
    }

    public void setPrevClose(Double prevClose) {
        this.prevClose = prevClose;
    }

    public void setHigh(Double high) {
        this.high = high;
    }

    public void setChange(Double change) {
        this.change = change;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSpare1(Long spare1) {
        this.spare1 = spare1;
    }

    public void setSpare2(Long spare2) {
        this.spare2 = spare2;
    }

    public void setAsk(Double ask) {
        this.ask = ask;
    }

    public void setBid(Double bid) {
        this.bid = bid;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    public void setTurnover(Long turnover) {
        this.turnover = turnover;
    }

    public void setTrades(Long trades) {
        this.trades = trades;
    }

    public void setMarketCap(Long marketCap) {
        this.marketCap = marketCap;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    /**
     * Writes lotSize, the field declared below, whatever the parameter is called; getShares does
     * not read this field.
     */
    public void setLotSize(Long shares) {
        this.lotSize = shares;
    }
    
    Long lotSize;

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setOpen(Double open) {
        this.open = open;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    /**
     * Stores its argument in shares, the field getShares returns, even though the parameter is
     * named lotSize.
     */
    public void setShares(Long lotSize) {
        this.shares = lotSize;
    }

}
