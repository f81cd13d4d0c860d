/*
 * Set-only record with a title and createdAt, the open, high, low and close prices and turnover as
 * Double, and the count, trade count and lot size as Long. Each boxed field stays null until its
 * setter runs, and no getters are declared, so the values cannot be read through this class.
 */
package records;

public class ReportRecord {
    private String title;
    private Long createdAt;
    private Double openPrice;
    private Double highPrice;
    private Long count;
    private Long tradeCount;
    private Long lotSize;
    private Double turnover;
    private Double lowPrice;
    private Double closePrice;

    public void setHighPrice(Double highPrice){ this.highPrice = highPrice; }
    public void setTitle(String title){ this.title = title; }
    public void setTurnover(Double turnover){ this.turnover = turnover; }
    public void setCount(Long count){ this.count = count; }
    public void setClosePrice(Double closePrice){ this.closePrice = closePrice; }
    public void setLotSize(Long lotSize){ this.lotSize = lotSize; }
    public void setLowPrice(Double lowPrice){ this.lowPrice = lowPrice; }
    public void setTradeCount(Long tradeCount){ this.tradeCount = tradeCount; }
    public void setOpenPrice(Double openPrice){ this.openPrice = openPrice; }
    public void setCreatedAt(Long createdAt){ this.createdAt = createdAt; }
}
