package app.text;

import java.text.DecimalFormat;

public abstract class RatioRounder {
    static DecimalFormat df = new DecimalFormat("0.00");
    static DecimalFormat sf = new DecimalFormat("00000");

    /**
     * Exact 0 and 1 are returned as they are. Other values that would round to 0.00 or 1.00 are
     * clamped to 0.01 or 0.99; for example 0.004 returns 0.01 and 0.996 returns 0.99. A locale
     * with a comma decimal separator would make parseDouble fail.
     */
    public static double roundTwoDecimals(double d) {
        if (d == 0) {
            return 0;
        }
        if (d == 1) {
            return 1;
        }
        String result = df.format(d);

        // values that only round to 0 or 1 are kept just inside the range
        if (result.equals("0.00")) {
            return 0.01;
        } else if (result.equals("1.00")) {
            return 0.99;
        }
        return Double.parseDouble(result);
    }
}
