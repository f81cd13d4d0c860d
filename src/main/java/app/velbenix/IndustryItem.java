package app.velbenix;

/**
 * Simple data model for industry pie item containing key(name) and percent values.
 */
public class IndustryItem {
    /**
     * Matched against the adapter's selected key and used to look up the display name.
     */
    public String name;
    public double percent;

    public IndustryItem(String name) {
        this.name = name;
    }

    public IndustryItem(String name, double percent) {
        this.name = name;
        this.percent = percent;
    }
}
