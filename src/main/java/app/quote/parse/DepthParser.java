/*
 * Parses a '$'-separated list of "key:high|low|volume|turnover[|close]" entries into a
 * MarketSnapshot of PriceDetail objects. The entry keyed "A" becomes the selected detail, and
 * every other entry is stored under its key. Entries with no ':' part or with fewer than four '|'
 * fields are skipped. An empty field leaves its setter uncalled.
 */
package app.quote.parse;

import app.model.MarketSnapshot;
import app.model.PriceDetail;

import java.util.List;

public class DepthParser extends BaseParser {

    private static DepthParser instance = null;

    public static DepthParser getInstance() {
        if (instance == null)
            instance = new DepthParser();

        return instance;
    }

    String typeCode = "540";

    @Override
    public Object parseList(List list) {

        return null;
    }

    @Override
    public Object parseItem(String data) {
        if (data == null)
            return null;

        MarketSnapshot set = new MarketSnapshot();

        // Example: "A:10|9|500|4800|9.5$X:2|1|7|14" gives a selected detail with close 9.5, and an
        // item X with no close.
        String[] values = data.split("\\$");

        for (int j = 0; j < values.length; j++) {
            String dataS = values[j];
            String[] items = dataS.split("\\:");
            if (items.length < 2)
                continue;


            String key = items[0];
            String[] pq = items[1].split("\\|");
            if(pq.length < 4)
                continue;


            PriceDetail dQ = new PriceDetail();
            dQ.setCode(key);


            // Fields are read by position: 0 high, 1 low, 2 volume, 3 turnover, and an optional 4
            // close. A non-numeric field throws NumberFormatException out of parseItem.
            if (pq[2] != null && !"".equals(pq[2])) {
                dQ.setVolume(Double.parseDouble(pq[2]));
            }
            if (pq[3] != null && !"".equals(pq[3])) {
                dQ.setTurnover(Double.parseDouble(pq[3]));
            }
            if (pq[0] != null && !"".equals(pq[0])) {
                dQ.setHigh(Double.parseDouble(pq[0]));
            }
            if (pq[1] != null && !"".equals(pq[1])) {
                dQ.setLow(Double.parseDouble(pq[1]));
            }
            if (pq.length >= 5) {
                if (pq[4] != null && !"".equals(pq[4])) {
                    dQ.setClose(Double.parseDouble(pq[4]));
                }
            }

            // the "A" entry is kept apart from the keyed items
            if (key.equals("A")) {
                set.setSelected(dQ);
            } else {
                set.putItem(key, dQ);
            }
        }

        return set;
    }


}
