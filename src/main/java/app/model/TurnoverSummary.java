/*
 * Holds total, buy and sell volumes as boxed Longs and high and low prices as Doubles, all null
 * until set. Only totalVolume can be read back; the rest have setters only.
 */
package app.model;

public class TurnoverSummary {

    private Long totalVolume;
    private Long buyVolume;
    private Long sellVolume;
    private Double highPrice;
    private Double lowPrice;

    public Long getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(Long totalVolume) {
        this.totalVolume = totalVolume;
    }

    public void setHighPrice(Double highPrice) {
        this.highPrice = highPrice;
    }

    public void setBuyVolume(Long buyVolume) {
        this.buyVolume = buyVolume;
    }

    public void setLowPrice(Double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setSellVolume(Long sellVolume) {
        this.sellVolume = sellVolume;
    }
}
