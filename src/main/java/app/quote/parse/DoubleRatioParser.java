/*
 * Converts a "low|high" pair into a HighLowRange that holds each side's share of their sum,
 * rounded to two decimals.
 */
package app.quote.parse;

import java.util.List;

import app.model.HighLowRange;
import app.text.RatioRounder;

public class DoubleRatioParser extends BaseParser {

    private static DoubleRatioParser _instance;

    private DoubleRatioParser() {
    }

    public static DoubleRatioParser getInstance() {
        if (_instance == null) {
            _instance = new DoubleRatioParser();
        }
        return _instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {
        HighLowRange object = new HighLowRange();
        String vals[] = result.split("\\|");
        if (vals.length == 2) {
            double high = 0D;
            double low = 0D;
            double highVal = Double.parseDouble(vals[1]);
            double lowVal = Double.parseDouble(vals[0]);

            // For example, "30|70" gives a total of 100, high 0.70 and low 0.30. A zero total
            // leaves both at 0, and input without exactly two fields returns an empty
            // HighLowRange.
            double total = highVal + lowVal;
            if (total != 0) {
                high = highVal / total;
                low = lowVal / total;
            }

            high = RatioRounder.roundTwoDecimals(high);
            low = RatioRounder.roundTwoDecimals(low);

            object.setHigh(high);
            object.setLow(low);
        }
        return object;
    }
}
