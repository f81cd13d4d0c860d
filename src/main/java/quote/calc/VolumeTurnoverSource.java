/*
 * Lazily created singleton parser that keeps one PriceBar per code in the cache selected by
 * this.key. Item "38" sets volume and item "324" sets open. Once both are present, close is set to
 * volume / open and the bar is returned; otherwise the call returns null.
 */
package quote.calc;

import java.util.List;

import app.model.PriceBar;
import app.quote.cache.CacheHolder;
import app.quote.parse.BaseParser;

public class VolumeTurnoverSource extends BaseParser {
    private static VolumeTurnoverSource instance;

    private VolumeTurnoverSource() {
    }

    public static VolumeTurnoverSource getInstance() {
        if (instance == null) {
            instance = new VolumeTurnoverSource();
        }
        return instance;
    }

    @Override
    public Object parseItem(String value) {
        PriceBar priceBar = (PriceBar) CacheHolder.getInstance(this.key).getCache().get(this.code);
        if (priceBar == null) {
            priceBar = new PriceBar();
            CacheHolder.getInstance(this.key).getCache().put(this.code, priceBar);
        }
        if (itemName.equals("38")) {
            // Long.valueOf rejects decimal text with NumberFormatException.
            priceBar.setVolume(Long.valueOf(value));
		} else if (itemName.equals("324")) {
			priceBar.setOpen(Double.valueOf(value));
		}
        Long volume = priceBar.getVolume();
        Double open = priceBar.getOpen();
		if (volume != null && open != null) {
			// The Long is divided by a Double, so this is floating-point division. Volume 1000 and
			// open 4.0 give close 250.0, and open 0.0 gives Infinity rather than an exception.
			priceBar.setClose(volume / open);
			return priceBar;
		}
		return null;

	}

    @Override
    public Object parseList(List list) {
        return null;
    }
}
