/*
 * Five text fields for one item stored by KeyedItems: tag, label, value, unit and extra. All start
 * null; extra has only a setter, so it cannot be read back through this class.
 */
package app.model;

public class TextRecord {
    private String tag;
    private String label;
    private String value;
    private String unit;
    private String extra;

    public TextRecord() {
    }

    public String getValue() {
        return this.value;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTag() {
        return this.tag;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
