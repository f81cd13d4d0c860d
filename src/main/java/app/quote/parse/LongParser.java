/*
 * Parses an item string into a Long and falls back to the digits before the first '.' when direct
 * parsing fails.
 */
package app.quote.parse;

import java.util.List;

public class LongParser extends BaseParser {

    private static LongParser _instance;

    private LongParser() {
    }

    public static LongParser getInstance() {
        if (_instance == null) {
            _instance = new LongParser();
        }
        return _instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {
        if (result.trim().equals(""))
            return null;
        Long value = null;
        try {
            value = Long.parseLong(result);
        } catch (Exception e) {
            try {
                // For example, "123.45" gives 123. Text with no '.' or with an unparsable prefix
                // gives -1, and a blank string gives null.
                String transfer = result.substring(0, result.indexOf("."));
                value = Long.parseLong(transfer);
            } catch (Exception ee) {
                value = -1L;
            }
        }
        return value;
    }
}
