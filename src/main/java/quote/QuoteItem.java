package quote;

import java.util.Map;

/**
 * One row of a quote reply: the code and its field values keyed by field id ("34" nominal,
 * "40" change...).
 */
public class QuoteItem {
    private final String code;
    private final Map<String, ?> fields;

    public QuoteItem(String code, Map<String, ?> fields) {
        this.code = code;
        this.fields = fields;
    }

    public String getCode() {
        return code;
    }

    /** Values are the fields' texts, or what a field's parser made of them; callers take the type they read. */
    @SuppressWarnings("unchecked")
    public <V> Map<String, V> getFields() {
        return (Map<String, V>) fields;
    }

    public <V> Map<String, V> getFieldMap() {
        return getFields();
    }

    /** The market prefix of a code such as "HSIS.HSI"; a code without one is its own market ("US"). */
    public String getMarket() {
        int dot = code.indexOf('.');
        return dot < 0 ? code : code.substring(0, dot);
    }

    public boolean isNull() {
        return fields.isEmpty();
    }
}
