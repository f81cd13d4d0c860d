/*
 * Turns a '$'-separated series of "price:side|low|high[|last|quantity]" entries into a
 * TradeSummary of TradeEntry objects, logging the raw data first. Null or blank input returns
 * null. Each entry with exactly one ':' produces an entry, even when its field list is short.
 */
package app.quote.parse;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.LogUtil;

import app.model.TradeEntry;
import app.model.TradeSummary;

import java.util.List;

public class PriceSeriesParser extends BaseParser {

    private static PriceSeriesParser instance = null;

    private PriceSeriesParser() {
    }

    public static PriceSeriesParser getInstance() {
        if (instance == null)
            instance = new PriceSeriesParser();

        return instance;
    }

    String text;

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String data) {
        text = text;
        if (data == null)
            return null;
        if (data.trim().equals(""))
            return null;

        LogUtil.i("chart", "data:" + data);

        String[] entries = data.split("\\$");
        TradeSummary list = new TradeSummary();
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            TradeEntry timeEntry = new TradeEntry();

            String[] values = entry.split("\\:");

            // An entry such as "12.5" or "1:2:3" is dropped here because it does not split into
            // exactly two parts on ':'.
            if (values == null || values.length != 2) {
                continue;
            }

            // The price goes through StringUtil.parseDoubleSafe. The later fields use
            // Double.valueOf directly, which throws NumberFormatException on non-numeric text and
            // ends the whole call.
            timeEntry.setPrice(TextUtils.isEmpty(values[0]) ? null : Double.valueOf(StringUtil.parseDoubleSafe(values[0])));

            String valueList = values[1];
            String[] items = valueList.split("\\|");

            // entries with too few fields are still added, only partly filled
            if (items != null && items.length > 2) {
                String side = items[0];
                timeEntry.setSide(side);
                String low = items[1];
                timeEntry.setLowPrice(TextUtils.isEmpty(low) ? null : Double.valueOf(low));
                String high = items[2];
                timeEntry.setHighPrice(TextUtils.isEmpty(high) ? null : Double.valueOf(high));

                // Example: "12.5:A|12.1|12.9" sets side, low and high. "12.5:A|12.1|12.9|12.6|800"
                // also sets last 12.6 and quantity 800. With exactly four fields, the fourth is
                // not read.
                if (items.length > 4) {
                    String last = items[3];
                    timeEntry.setLastPrice(TextUtils.isEmpty(last) ? null : Double.valueOf(last));
                    String value = items[4];
                    timeEntry.setQuantity(TextUtils.isEmpty(value) ? null : Double.valueOf(value));
                }
            }

            list.addTrade(timeEntry);
        }
        return list;
    }

}
