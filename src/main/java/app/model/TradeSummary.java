/*
 * Accumulates trades into bull and bear sides. For each side it keeps the highest and lowest price
 * seen, running volume and turnover sums, and a Vector of the trades themselves. addTrade routes
 * each trade by its side text and updates that side's values in place. The getters return these
 * running values; the volume sums have no getter.
 */
package app.model;

import java.util.Vector;

public class TradeSummary {
    private Double bearTurnover;
    private Double bullHigh;
    private Double bearHigh;
    private Double bearLow;
    private Double bullLow;
    private Double bullVolume;
    private Double bearVolume;
    private Double bullTurnover;
    private Vector bullTrades;
    private Vector bearTrades;

    /**
     * Sums start at 0 so additions need no null check, while high and low stay null until a priced
     * trade arrives. A single shared zero instance is fine because Double is immutable.
     */
    public TradeSummary() {
        Double summary = Double.valueOf(0.0D);
        this.bullVolume = summary;
        this.bearVolume = summary;
        this.bullTurnover = summary;
        this.bearTurnover = summary;
        this.bullTrades = new Vector();
        this.bearTrades = new Vector();
    }

    public Vector getBearTrades() {
        return this.bearTrades;
    }

    public Vector getBullTrades() {
        return this.bullTrades;
    }

    public Double getBearHigh() {
        return this.bearHigh;
    }

    public Double getBullHigh() {
        return this.bullHigh;
    }

    public Double getBearLow() {
        return this.bearLow;
    }

    public Double getBullLow() {
        return this.bullLow;
    }

    public Double getBearTurnover() {
        return this.bearTurnover;
    }

    public Double getBullTurnover() {
        return this.bullTurnover;
    }

    /**
     * A null trade, or one whose side is neither "BULL" nor "BEAR" (case-sensitive), changes
     * nothing and is not stored.
     */
    public void addTrade(TradeEntry trade) {
        if(trade != null) {
            Double price = trade.getPrice();
            Double lowPrice = trade.getLowPrice();
            Double highPrice = trade.getHighPrice();
            if("BULL".equals(trade.getSide())) {
                if(price != null) {
                    // Range tracking: BULL prices 10 then 8 give bullHigh 10 and bullLow 8. A
                    // trade with a null price leaves both unchanged but is still stored.
                    if(this.bullHigh == null || this.bullHigh.doubleValue() < price.doubleValue()) {
                        this.bullHigh = price;
                    }

                    if(this.bullLow == null || this.bullLow.doubleValue() > price.doubleValue()) {
                        this.bullLow = price;
                    }
                }

                // The trade's lowPrice feeds the volume sum and its highPrice feeds the turnover
                // sum; null values add nothing.
                if(lowPrice != null) {
                    this.bullVolume = Double.valueOf(this.bullVolume.doubleValue() + lowPrice.doubleValue());
                }

                if(highPrice != null) {
                    this.bullTurnover = Double.valueOf(this.bullTurnover.doubleValue() + highPrice.doubleValue());
                }

                this.bullTrades.add(trade);
            } else if("BEAR".equals(trade.getSide())) {
                // Same steps as the bull branch, applied to the bear fields.
                if(price != null) {
                    if(this.bearHigh == null || this.bearHigh.doubleValue() < price.doubleValue()) {
                        this.bearHigh = price;
                    }

                    if(this.bearLow == null || this.bearLow.doubleValue() > price.doubleValue()) {
                        this.bearLow = price;
                    }
                }

                if(lowPrice != null) {
                    this.bearVolume = Double.valueOf(this.bearVolume.doubleValue() + lowPrice.doubleValue());
                }

                if(highPrice != null) {
                    this.bearTurnover = Double.valueOf(this.bearTurnover.doubleValue() + highPrice.doubleValue());
                }

                this.bearTrades.add(trade);
            }

        }
    }
}
