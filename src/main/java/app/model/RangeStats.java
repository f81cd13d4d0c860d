/*
 * Holds max, min and average as boxed Doubles, null until set; only max and min can be read back,
 * while average has a setter only.
 */
package app.model;

public class RangeStats {
    private Double maxValue;
    private Double minValue;
    private Double average;

    public Double getMaxValue() {
        return this.maxValue;
    }

    public Double getMinValue() {
        return this.minValue;
    }

    public void setAverage(Double average) {
        this.average = average;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

}
