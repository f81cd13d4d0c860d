/*
 * Turns '#'-separated interval records into an IntervalSeries of PriceInterval objects. Each
 * interval is built from '|'-separated fields: sequence number, start, end, three prices padded to
 * three decimals, and an optional indicator flag.
 */
package app.quote.parse;

import java.util.List;

import app.model.IntervalSeries;
import app.model.PriceInterval;

public class DecimalRecordParser extends BaseParser {

    private static DecimalRecordParser _instance = new DecimalRecordParser();

    /**
     * Adds a '.' if there is none, then appends zeros until at least precision digits follow it;
     * longer fractions are kept. With precision 3, "12" becomes "12.000", "1.5" becomes "1.500"
     * and "2.3456" stays as it is. Null or empty input is returned unchanged.
     */
    private static String padDecimals(String a, int precision) {
        if (a != null && a.length() > 0) {
            int idx = a.lastIndexOf('.');
            if (idx < 0) {
                a = a + ".";
                idx = a.lastIndexOf('.');
            }
            int decimal = a.length() - idx - 1;
            for (int i = 0; i < precision - decimal; i++) {
                a = a + "0";
            }
        }
        return a;
    }

    public static DecimalRecordParser getInstance() {
        if (_instance == null) {
            _instance = new DecimalRecordParser();
        }
        return _instance;
    }

    /**
     * Records with fewer than six fields are dropped instead of being added as empty intervals.
     */
    private static void addRecord(IntervalSeries intervalSeries, String result) {
        String values[] = result.split("\\|");
        PriceInterval interval = new PriceInterval();
        if (values.length >= 6) {
            fillRecord(interval, result);
            intervalSeries.addInterval(interval);
        }
    }

    /**
     * Leaves the interval untouched when there are fewer than six fields. The indicator is true
     * only when a seventh field equals "1", and every filled interval is marked confirmed.
     */
    public static void fillRecord(PriceInterval interval, String result) {
        String values[] = result.split("\\|");
        if (values.length >= 6) {
            interval.setSeqNo(values[0]);
            interval.setStartTime(values[1]);
            interval.setEndTime(values[2]);
            interval.setRefPrice(padDecimals(values[3], 3));
            interval.setLowPrice(padDecimals(values[4], 3));
            interval.setUpperPrice(padDecimals(values[5], 3));
            interval.setIndicator(values.length > 6 && "1".equalsIgnoreCase(values[6]));
            interval.setConfirmed(true);
        }
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(final String result) {
        IntervalSeries intervalSeries = new IntervalSeries();
        if (result != null) {
            String records[] = result.split("#");
            for (int i = 0; i < records.length; i++) {
                addRecord(intervalSeries, records[i]);
            }
        }
        return intervalSeries;
    }

}
