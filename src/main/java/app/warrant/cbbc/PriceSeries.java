/*
 * Holds an array of Double values, a threshold and an enabled flag. A null threshold is stored as
 * 0.0, and getValues returns the stored array itself.
 */
package app.warrant.cbbc;

public class PriceSeries {
    private Double[] values;
    private double threshold;
    private boolean enabled;

    public PriceSeries(Double[] values, Double threshold, boolean enabled) {
        this.values = values;
        this.threshold = threshold == null ? 0.0d : threshold.doubleValue();
        this.enabled = enabled;
    }

    public Double[] getValues() {
        return this.values;
    }

    public double getThreshold() {
        return this.threshold;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
