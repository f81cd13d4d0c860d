/*
 * Parses "up|no|down" counts into a CountTotals. Exactly three fields fill the object, while any
 * other count returns it unfilled. A non-numeric field throws NumberFormatException.
 */
package app.quote.parse;

import app.model.CountTotals;

import java.util.List;

public class TotalsParser extends BaseParser {

    private static TotalsParser instance = null;

    String typeCode = "92";

    private TotalsParser() {

    }

    public static TotalsParser getInstance() {
        if (instance == null)
            instance = new TotalsParser();

        return instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String data) {

        String[] values = data.split("\\|");
        CountTotals list = new CountTotals();

        if (values.length == 3) {

            // Example: "12|3|8" sets up 12, no 3 and down 8, while "12|3" returns an empty
            // CountTotals.
            long up = Long.parseLong(values[0]);
            long no = Long.parseLong(values[1]);
            long down = Long.parseLong(values[2]);

            list.setUp(up);
            list.setNo(no);
            list.setDown(down);
        }
        return list;
    }

}
