package app.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class RatioRounder {
    static DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    static DecimalFormat sf = new DecimalFormat("00000");

    /**
     * Exact 0 and 1 are returned as they are. Other values that would round to 0.00 or 1.00 are
     * clamped to 0.01 or 0.99; for example 0.004 returns 0.01 and 0.996 returns 0.99. The format
     * always writes a dot as decimal separator, so parseDouble reads it back in any locale.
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
