/*
 * Splits a "sell|buy" volume pair into a VolumeSummary holding both volumes, their total and each
 * side's two-decimal share of the total. Null or blank input returns null. Any other input returns
 * a summary, left unfilled when the pair is malformed.
 */
package app.quote.parse;

import app.model.VolumeSummary;
import app.text.RatioRounder;

import java.util.List;

public class RatioParser extends BaseParser {

    private static RatioParser instance = null;

    private RatioParser() {
    }

    public static RatioParser getInstance() {
        if (instance == null)
            instance = new RatioParser();

        return instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    String value;

    @Override
    public Object parseItem(String data) {
        value = value;
        if (data == null)
            return null;
        if (data.trim().equals(""))
            return null;

        String[] values = data.split("\\|");
        VolumeSummary list = new VolumeSummary();

        // Requires exactly two fields, with a first field that is neither empty nor a single
        // space.
        if (values.length == 2 && (!values[0].equals("") && !values[0].equals(" "))) {
            Long totalVolume;
            Long buyVolume = null;
            Long sellVolume = null;

            // Field 1 is the buy volume and field 0 the sell volume, the reverse of their order in
            // the text.
            try {
                buyVolume = Long.parseLong(values[1]);
                sellVolume = Long.parseLong(values[0]);
            } catch (NumberFormatException e) {
                // decimal values keep only their integer part
                if (values[0].contains(".") || values[1].contains(".")) {
                    // Example: "12.7|30.2" gives sell 12 and buy 30. If neither field has a '.',
                    // the summary is returned empty. A non-numeric part before a '.' still throws
                    // NumberFormatException.
                    buyVolume = Long.parseLong(values[1].split("\\.")[0]);
                    sellVolume = Long.parseLong(values[0].split("\\.")[0]);
                } else {
                    return list;
                }
            }
            totalVolume = buyVolume + sellVolume;


            double avg;
            double last;


            // Example: buy 30 and sell 12 give total 42, avg 30/42 ≈ 0.714 and last 12/42 ≈ 0.286
            // before RatioRounder.roundTwoDecimals is applied. A zero total sets both to 0 instead
            // of dividing.
            if (totalVolume != 0) {
                avg = buyVolume / (double) totalVolume;
                last = sellVolume / (double) totalVolume;
            } else {
                avg = 0;
                last = 0;
            }

            avg = RatioRounder.roundTwoDecimals(avg);
            last = RatioRounder.roundTwoDecimals(last);

            // avg holds the buy share and last the sell share, stored as averagePrice and
            // lastPrice.
            list.setBuyVolume(buyVolume);
            list.setSellVolume(sellVolume);
            list.setTotalVolume(totalVolume);
            list.setAveragePrice(avg);
            list.setLastPrice(last);
        }


        return list;
    }

}
