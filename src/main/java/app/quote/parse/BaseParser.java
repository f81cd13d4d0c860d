/*
 * Runs the shared parse flow for the quote parsers. parse stores the key and code in fields that
 * subclass parseItem implementations read, then hands a List response to parseList or passes each
 * non-blank record of an IntervalList to parseItem. When ChartTimeUtil.isAnyIndex accepts the
 * code, every item result is collected into a list. Otherwise only the last successful result is
 * returned.
 */
package app.quote.parse;

import java.util.ArrayList;
import java.util.List;

import app.model.ChartRecord;
import app.model.IntervalList;
import chart.indicator.ChartTimeUtil;

public abstract class BaseParser implements Parser {

    protected String itemName;
    protected String code;
    protected String key;

    @Override
    public synchronized Object parse(String key, String code, Object responses) {
        boolean multi = ChartTimeUtil.isAnyIndex(code);
        Object resultObject = null;
        List parsedList = null;
        if (multi) {
            parsedList = new ArrayList();
        }
        // These fields are shared per instance, so they must be set before any parseItem call
        // reads them; synchronized keeps concurrent calls from mixing them.
        this.code = code;
        this.key = key;
        if (responses == null)
            return null;

        if (responses instanceof List) {
            resultObject = parseList((List) responses);
        } else {
            List items = ((IntervalList) responses).getEntries();
            for (int i = 0; i < items.size(); i++) {
                ChartRecord entry = (ChartRecord) items.get(i);
                String result = entry.getData();
                itemName = entry.getName();
                if (result.trim().equals("")) {
                    continue;
                }
                // An exception from parseItem drops only that record, and in list mode earlier
                // results stay in the list.
                try {
                    resultObject = parseItem(result);
                    if (multi && parsedList != null) {
                        parsedList.add(resultObject);
                    }
                } catch (Exception e) {
                }
            }
        }

        if (multi) {
            return parsedList;
        }
        return resultObject;
    }

    public abstract Object parseList(List list);

    public abstract Object parseItem(String result);
}
