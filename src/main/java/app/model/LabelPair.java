/*
 * Mutable pair of strings, primary and secondary; both start null, and each setter stores whatever
 * it is given, null included.
 */
package app.model;

public class LabelPair {
    private String primary;
    private String secondary;

    public String getPrimary() {
        return primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }
}
