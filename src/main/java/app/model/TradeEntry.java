/*
 * One trade as fed to TradeSummary, where side must be exactly "BULL" or "BEAR" to count. There,
 * price drives the high/low range, lowPrice adds to volume and highPrice adds to turnover.
 * lastPrice and quantity have setters only.
 */
package app.model;

public class TradeEntry {

    private Double price;
    private Double lastPrice;
    private Double lowPrice;
    private Double highPrice;
    private Double quantity;
    private String side;

    public Double getPrice() {
        return price;
    }

    public Double getHighPrice() {
        return highPrice;
    }

    public Double getLowPrice() {
        return lowPrice;
    }

    public String getSide() {
        return side;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setHighPrice(Double highPrice) {
        this.highPrice = highPrice;
    }

    public void setLowPrice(Double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setLastPrice(Double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public void setSide(String side) {
        this.side = side;
    }

}
