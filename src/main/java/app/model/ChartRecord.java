package app.model;

/**
 * One reply item of a quote request: the item's name, its raw data and whether the data holds
 * several formats.
 */
public class ChartRecord {

    private final String name;
    private final String data;
    private final boolean multiFormat;

    public ChartRecord(String name, String data, boolean multiFormat) {
        this.name = name;
        this.data = data;
        this.multiFormat = multiFormat;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public boolean isMultiFormat() {
        return multiFormat;
    }
}
