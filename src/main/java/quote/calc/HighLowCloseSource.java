/*
 * Lazily created singleton parser that keeps one PercentChangeCalc per code in the cache selected
 * by this.key, so high, low and close values that arrive in separate calls build up on the same
 * object. Each non-blank value updates the matching field, recomputes the percent change and
 * returns it. Null or blank input returns null without touching the cache.
 */
package quote.calc;

import java.util.List;

import app.model.PercentChangeCalc;
import app.quote.cache.CacheHolder;
import app.quote.parse.BaseParser;
import quote.fields.QuoteFields;

public class HighLowCloseSource extends BaseParser {
    private static HighLowCloseSource instance;
    
    private HighLowCloseSource() {
    }

    public static HighLowCloseSource getInstance() {
        if (instance == null) {
            instance = new HighLowCloseSource();
        }
        return instance;
    }
    
    @Override
    public Object parseItem(String value) {
        if ((value != null) && (!value.trim().equals(""))) {
        PercentChangeCalc percentChangeCalc = (PercentChangeCalc) CacheHolder.getInstance(this.key).getCache().get(this.code);
            // Caching the new object before any field is set lets the next call for the same code
            // find the earlier values.
            if (percentChangeCalc == null) {
                percentChangeCalc = new PercentChangeCalc();
                CacheHolder.getInstance(this.key).getCache().put(this.code, percentChangeCalc);
            }
            
            if (itemName.equals(QuoteFields.getFieldValue("high"))) {
                percentChangeCalc.setHigh(Double.valueOf(value));
            } else if (itemName.equals(QuoteFields.getFieldValue("low"))) {
                percentChangeCalc.setLow(Double.valueOf(value));
            } else if (itemName.equals(QuoteFields.getFieldValue("close"))) {
                // The close value is stored through setCeiling.
                percentChangeCalc.setCeiling((Double.valueOf(value)));
            }
            // Recomputed on every non-blank call, even when itemName matches none of the three
            // fields.
            percentChangeCalc.updatePercentChange();

            return percentChangeCalc.getPercentChange();
        } else {
            return null;
        }
    }

    @Override
    public Object parseList(List list) {
        return null;
    }
}
