/*
 * Converts a two-field pair into a TurnoverSummary. The second field becomes the buy volume and
 * the first the sell volume, and the summary also holds their total and each share of it rounded
 * to two decimals.
 */
package app.quote.parse;

import java.util.List;

import app.model.TurnoverSummary;
import app.text.RatioRounder;

public class LongRatioParser extends BaseParser {

    private static LongRatioParser _instance;

    private LongRatioParser() {
    }

    public static LongRatioParser getInstance() {
        if (_instance == null) {
            _instance = new LongRatioParser();
        }
        return _instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {
        String vals[] = result.split("\\|");
        TurnoverSummary object = new TurnoverSummary();
        // Input without exactly two fields, or with a first field that is empty or a single space,
        // returns an empty summary.
        if (vals.length == 2 && !vals[0].equals("") && !vals[0].equals(" ")) {
            Long highVal = null;
            Long lowVal = null;

            double high = 0D;
            double low = 0D;
            try {
                highVal = Long.parseLong(vals[1]);
                lowVal = Long.parseLong(vals[0]);
            } catch (NumberFormatException e) {
                // Decimals are truncated at the '.', so "10.7|30.2" gives sell 10, buy 30, total
                // 40 and shares 0.75 and 0.25. Non-numeric text with no '.' returns the empty
                // summary.
                if (vals[0].contains(".") || vals[1].contains(".")) {
                    highVal = Long.parseLong(vals[1].split("\\.")[0]);
                    lowVal = Long.parseLong(vals[0].split("\\.")[0]);
                } else {
                    return object;
                }
            }

            Long total = highVal + lowVal;
            object.setBuyVolume(highVal);
            object.setSellVolume(lowVal);
            object.setTotalVolume(total);

            // A zero total leaves both shares at 0 instead of dividing by zero.
            if (total != 0) {
                high = ((double) highVal) / ((double) total);
                low = ((double) lowVal) / ((double) total);
            }

            high = RatioRounder.roundTwoDecimals(high);
            low = RatioRounder.roundTwoDecimals(low);

            object.setHighPrice(high);
            object.setLowPrice(low);
        }
        return object;
    }
}
