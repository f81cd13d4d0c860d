/*
 * Lazily created singleton parser. Each parseItem call builds a new RangeStats, stores item "49"
 * as max or item "117" as a factor in min, and returns it only when both are non-null, with their
 * product as average.
 */
package quote.calc;

import java.util.List;

import app.model.RangeStats;
import app.quote.parse.BaseParser;

/**
 * premium 計算:<p>
 *     49(對沖價格) * ( 1 + 117(對沖差異%)/100 ) , 即得出正股最大溢價
 */
public class PremiumValueSource extends BaseParser {
    private static PremiumValueSource instance;
    private PremiumValueSource() {

    }
    public static PremiumValueSource getInstance() {
        if (instance == null) {instance = new PremiumValueSource();}
        return instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String value) {
        RangeStats rangeStats = new RangeStats();
        if (itemName.equals("49")) {    // 對沖價格
            rangeStats.setMaxValue(Double.valueOf(value));
        } else if (itemName.equals("117")) {    // 對沖差異%
            // A difference of 5 gives 1 + 5/100 = 1.05, and with a price of 10 the average is
            // 10.5.
            rangeStats.setMinValue(1 + Double.valueOf(value) / 100);
        }
        Double max = rangeStats.getMaxValue();
        Double min = rangeStats.getMinValue();
        if (max != null && min != null) {
            rangeStats.setAverage(max * min); // 正股最大溢價
            return rangeStats;
        } else {
            return null;
        }
    }
}
