/*
 * Replaces the base parse flow and splits only the first IntervalList entry's data on '|' into a
 * StringArrayHolder. Key and code are not stored, and parseItem and parseList are never reached.
 */
package app.quote.parse;

import java.util.List;

import app.model.IntervalList;
import app.model.StringArrayHolder;

public class SplitStringParser extends BaseParser {

    private static SplitStringParser instance;

    private SplitStringParser() {
    }

    public static SplitStringParser getInstance() {
        if (instance == null) {
            instance = new SplitStringParser();
        }
        return instance;
    }

    @Override
    public Object parse(String key, String code, Object responses) {
        if (responses == null)
            return null;
        // Requires an IntervalList with at least one entry, and blank data returns null. For
        // example, "a|b|c" gives three values.
        String result = ((IntervalList) responses).getEntry(0).getData();
        if (result.trim().equals(""))
            return null;
        String[] values = result.split("\\|");
        StringArrayHolder holder = new StringArrayHolder();
        holder.setValues(values);
        return holder;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {
        return null;
    }
}
