package app.warrant.cbbc;

/**
 * One choice of a filter label group: the text shown, its position in the group, and the filter
 * code it adds to the request (empty for "all").
 */
public class FilterOption {
    private final String label;
    private final int index;
    private final String code;

    public FilterOption(String label, int index, String code) {
        this.label = label;
        this.index = index;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }
}
