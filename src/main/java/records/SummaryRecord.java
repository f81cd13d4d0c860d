/*
 * Set-only record of a name, the open, high, low and close prices, a turnover and a Long count.
 * All fields are boxed and stay null until set, and none has a getter.
 */
package records;

public class SummaryRecord {
    private String name;
    private Double openPrice;
    private Double highPrice;
    private Long count;
    private Double turnover;
    private Double lowPrice;
    private Double closePrice;

    public void setHighPrice(Double highPrice){ this.highPrice = highPrice; }
    public void setName(String name){ this.name = name; }
    public void setOpenPrice(Double openPrice){ this.openPrice = openPrice; }
    public void setLowPrice(Double lowPrice){ this.lowPrice = lowPrice; }
    public void setClosePrice(Double closePrice){ this.closePrice = closePrice; }
    public void setCount(Long count){ this.count = count; }
    public void setTurnover(Double turnover){ this.turnover = turnover; }
}
