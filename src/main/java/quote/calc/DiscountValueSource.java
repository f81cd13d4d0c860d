/*
 * Lazily created singleton parser. Each parseItem call builds a new RangeStats, stores item "49"
 * as max or item "118" as a factor in min, and returns it only when both are non-null, with their
 * product as average.
 */
package quote.calc;

import java.util.List;

import app.model.RangeStats;
import app.quote.parse.BaseParser;

/**
 * discount 計算:<p>
 *     49(對沖價格) * (1 - 118(對沖差異%)/100 ) , 即得出正股最大折扣
 */
public class DiscountValueSource extends BaseParser {
    private static DiscountValueSource instance;
    private DiscountValueSource() {

    }
    public static DiscountValueSource getInstance() {
        if (instance == null) {instance = new DiscountValueSource();}
        return instance;
    }


    @Override
    public Object parseItem(String value) {
        RangeStats rangeStats = new RangeStats();
        if (itemName.equals("49")) {    // 對沖價格
            // Double.valueOf throws NumberFormatException on non-numeric text and
            // NullPointerException on null.
            rangeStats.setMaxValue(Double.valueOf(value));
        } else if (itemName.equals("118")) {    // 對沖差異%
            // A difference of 5 gives 1 − 5/100 = 0.95, and with a price of 10 the average set
            // below is 9.5.
            rangeStats.setMinValue(1 - Double.valueOf(value) / 100);
        }
        Double max = rangeStats.getMaxValue();
        Double min = rangeStats.getMinValue();
        if (max != null && min != null) {
            rangeStats.setAverage(max * min);   // 正股最大折扣
            return rangeStats;
        } else {
            return null;
        }
    }

    @Override
    public Object parseList(List value) {
        return null;
    }
}
