/*
 * Holds total, buy and sell volumes as Longs and last and average prices as Doubles, all null
 * until set. Only totalVolume has a getter, so the other four fields are write-only in this class.
 */
package app.model;

public class VolumeSummary {

    private Long totalVolume;
    private Long buyVolume;
    private Long sellVolume;
    private Double lastPrice;
    private Double averagePrice;

    public Long getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(Long totalVolume) {
        this.totalVolume = totalVolume;
    }

    public void setLastPrice(Double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void setSellVolume(Long sellVolume) {
        this.sellVolume = sellVolume;
    }

    public void setAveragePrice(Double averagePrice) {
        this.averagePrice = averagePrice;
    }

    public void setBuyVolume(Long buyVolume) {
        this.buyVolume = buyVolume;
    }
}
