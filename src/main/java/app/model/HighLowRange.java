/*
 * Pair of boxed Double bounds, low and high; each is null until set, and no ordering between them
 * is enforced.
 */
package app.model;

public class HighLowRange {

    private Double low;
    private Double high;

    public Double getLow() {
        return low;
    }

    public Double getHigh() {
        return high;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    public void setHigh(Double high) {
        this.high = high;
    }

}
