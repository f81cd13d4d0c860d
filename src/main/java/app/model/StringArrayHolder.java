/*
 * Holds a string array by reference; it can be set but not read back here.
 */
package app.model;

public class StringArrayHolder {
    private String[] values;

    public StringArrayHolder() {
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
