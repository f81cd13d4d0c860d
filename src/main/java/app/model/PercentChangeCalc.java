/*
 * Computes a percentage spread between a high and a low, optionally pulled toward a ceiling. The
 * setters fill the inputs, and updatePercentChange stores the result for getPercentChange.
 */
package app.model;

public class PercentChangeCalc {

    private Double high;
    private Double low;
    private Double ceiling;
    private Double percentChange;

    public PercentChangeCalc() {

    }

    public void updatePercentChange() {

        Double result = null;

        if (high != null && low != null) {
            if (ceiling != null) {
                // When both values lie strictly on one side of the ceiling, the nearer bound is
                // moved onto it, and the field itself is overwritten. For example, high 110, low
                // 105 and ceiling 100 make low 100, the average 105 and the result about 9.52.
                // Without a ceiling, high 12 and low 8 give 40. A null input or a zero average
                // gives null.
                if (high > ceiling && low > ceiling) {
                    low = ceiling;
                }
                else if (high < ceiling && low < ceiling) {
                    high = ceiling;
                }
            }

            Double average = (high + low) / 2;
            if (average != 0)
                result = 100 * ((high - low) / average);

        }

        setPercentChange(result);

    }

    public Double getPercentChange() {
        return percentChange;
    }

    public void setHigh(Double high) {
        this.high = high;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    public void setPercentChange(Double percentChange) {
        this.percentChange = percentChange;
    }

    public void setCeiling(Double ceiling) {
        this.ceiling = ceiling;
    }
}
