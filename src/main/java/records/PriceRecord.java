/*
 * Set-only record for one price entry. It holds a title and a createdAt value, the open, high,
 * low, close and last prices as Double, and the volume, trade count and lot size as Long. Every
 * field is a boxed type that stays null until its setter runs, and the class declares no getters.
 */
package records;

public class PriceRecord {
    private String title;
    private Long createdAt;
    private Double openPrice;
    private Double closePrice;
    private Long volume;
    private Long tradeCount;
    private Long lotSize;
    private Double highPrice;
    private Double lowPrice;
    private Double lastPrice;

    public void setClosePrice(Double closePrice){ this.closePrice = closePrice; }
    public void setHighPrice(Double highPrice){ this.highPrice = highPrice; }
    public void setVolume(Long volume){ this.volume = volume; }
    public void setLastPrice(Double lastPrice){ this.lastPrice = lastPrice; }
    public void setLotSize(Long lotSize){ this.lotSize = lotSize; }
    public void setLowPrice(Double lowPrice){ this.lowPrice = lowPrice; }
    public void setTradeCount(Long tradeCount){ this.tradeCount = tradeCount; }
    public void setTitle(String title){ this.title = title; }
    public void setOpenPrice(Double openPrice){ this.openPrice = openPrice; }
    public void setCreatedAt(Long createdAt){ this.createdAt = createdAt; }
}
