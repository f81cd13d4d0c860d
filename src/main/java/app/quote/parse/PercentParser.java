/*
 * Parses an item string as a Double after removing every '%', so "12.5%" gives 12.5. Text that is
 * still not numeric throws, and BaseParser.parse then skips that item.
 */
package app.quote.parse;

import java.util.List;

public class PercentParser extends BaseParser {

    private static PercentParser _instance;

    private PercentParser() {
    }

    public static PercentParser getInstance() {
        if (_instance == null) {
            _instance = new PercentParser();
        }
        return _instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {
        String formatted = result;
        if (result != null && result.contains("%")) {
            formatted = result.replace("%", "");
        }
        return Double.parseDouble(formatted);
    }
}
