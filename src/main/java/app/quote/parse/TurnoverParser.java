/*
 * Parses "up|no|down|noTrv" counts into a CountTotals. Only exactly four fields fill the object;
 * any other count returns it unfilled. A non-numeric field throws NumberFormatException.
 */
package app.quote.parse;

import app.model.CountTotals;

import java.util.List;

public class TurnoverParser extends BaseParser {

    private static TurnoverParser instance = null;

    String typeCode = "160";

    private TurnoverParser() {

    }

    public static TurnoverParser getInstance() {
        if (instance == null)
            instance = new TurnoverParser();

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

        // Example: "5|2|9|1" sets up 5, no 2, down 9 and noTrv 1, while "5|2|9" returns an empty
        // CountTotals.
        if (values.length == 4) {
            long up = Long.parseLong(values[0]);
            long no = Long.parseLong(values[1]);
            long down = Long.parseLong(values[2]);
            long noTrv = Long.parseLong(values[3]);

            list.setUp(up);
            list.setNo(no);
            list.setDown(down);
            list.setNoTrv(noTrv);
        }

        return list;
    }
}
