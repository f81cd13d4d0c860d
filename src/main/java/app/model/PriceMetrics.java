/*
 * Value holder for eight price figures: spread, mid price, open, range high and low, close,
 * previous close and volume ratio. All are boxed Doubles that stay null until set, so readers must
 * check before unboxing. Nothing here computes them or keeps them consistent with one another; for
 * example, rangeHigh is never compared with rangeLow.
 */
package app.model;

public class PriceMetrics {
    private Double spread;
    private Double midPrice;
    private Double openPrice;
    private Double rangeHigh;
    private Double rangeLow;
    private Double closePrice;
    private Double prevClose;
    private Double volumeRatio;

    public PriceMetrics() {
    }

    public Double getMidPrice() {
        return this.midPrice;
    }

    public Double getVolumeRatio() {
        return this.volumeRatio;
    }

    public Double getOpenPrice() {
        return this.openPrice;
    }

    public Double getRangeHigh() {
        return this.rangeHigh;
    }

    public Double getSpread() {
        return this.spread;
    }

    public Double getClosePrice() {
        return this.closePrice;
    }

    public Double getPrevClose() {
        return this.prevClose;
    }

    public Double getRangeLow() {
        return this.rangeLow;
    }

    public void setMidPrice(Double midPrice) {
        this.midPrice = midPrice;
    }

    public void setVolumeRatio(Double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public void setOpenPrice(Double openPrice) {
        this.openPrice = openPrice;
    }

    public void setRangeHigh(Double rangeHigh) {
        this.rangeHigh = rangeHigh;
    }

    public void setSpread(Double spread) {
        this.spread = spread;
    }

    public void setClosePrice(Double closePrice) {
        this.closePrice = closePrice;
    }

    public void setPrevClose(Double prevClose) {
        this.prevClose = prevClose;
    }

    public void setRangeLow(Double rangeLow) {
        this.rangeLow = rangeLow;
    }
}
