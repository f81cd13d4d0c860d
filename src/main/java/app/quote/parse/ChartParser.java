/*
 * Turns one chart message into a LevelBook of depth per price. parse copies the item number and
 * code into the inherited key and code fields, then walks the IntervalList entries, setting
 * itemName and multiFormat from each ChartRecord before calling parseItem on any non-blank data.
 * Only the result of the last non-blank entry is returned. parseItem takes side and price either
 * from each '$'-separated part of the data or, when multiFormat is false, from key itself, so
 * parse must set both fields before parseItem runs.
 */
package app.quote.parse;

import app.model.ChartRecord;
import app.model.IntervalList;
import app.model.LevelBook;
import app.model.LevelQuote;

import java.util.List;

public class ChartParser extends BaseParser {

    private static ChartParser instance = null;
    /**
     * Set by parse from each ChartRecord just before parseItem runs; it decides whether side and
     * price are read from the data or from key.
     */
    boolean multiFormat;

    private ChartParser() {
    }

    public static ChartParser getInstance() {
        if (instance == null)
            instance = new ChartParser();

        return instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String data) {
        if (data.trim().equals(""))
            return null;

        String header = "";
        if (key.length() > 14 && key.indexOf(".") != -1 && key.indexOf("_") != -1) {
            header = key.substring(0, key.indexOf("_") + 1);
        }

        // set holds only the levels this message touched, added through mergeLevel. aS is a local
        // price-to-level map that reuses one LevelQuote per price within the call and is dropped
        // when the method returns.
        LevelBook set = new LevelBook();
        LevelBook aS = new LevelBook();
        if (multiFormat) {
            // each entry: side letter (C or P) followed by price:depth
            String[] datas = data.split("\\$");
            for (int i = 0; i < datas.length; i++) {
                String value = datas[i];

                // Example: the part "C12.5:300" gives side "C", price 12.5 and depth "300", stored
                // as ask. "P" stores a bid, and any other letter still merges an empty level for
                // that price.
                String side = value.substring(0, 1);
                String subValues = value.substring(1, value.length());
                String[] items = subValues.split(":");
                Double price = Double.valueOf(items[0]);
                LevelQuote d = aS.getLevel(price);
                LevelQuote dBy = new LevelQuote();
                if (d == null) {
                    d = new LevelQuote();
                    aS.putLevel(price, d);
                }
                // A part with no ':' depth only registers its price in aS and adds nothing to set.
                if (items.length == 2) {
                    String depth = items[1];
                    if (side.equals("C")) {
                        d.setAsk(depth);
                        dBy.setAsk(depth);
                    } else if (side.equals("P")) {
                        d.setBid(depth);
                        dBy.setBid(depth);
                    }
                    set.mergeLevel(price, dBy);
                }
            }
        } else {
            // side and price come from the part of the key after the first '_'
            String[] key = this.key.split("_");
            // Example: key "X_C12.5" yields "C12.5", so the side is "C" and the price is 12.5, and
            // the whole data string becomes the depth for that side.
            String side = key[1].substring(0, 1);
            String keyRecord = key[1];

            String p = keyRecord.substring(1, keyRecord.length());
            Double price = Double.valueOf(p);
            LevelQuote d = aS.getLevel(price);
            if (d == null) {
                d = new LevelQuote();
                aS.putLevel(price, d);
            }

            LevelQuote dBy = new LevelQuote();
            if (side.equals("C")) {
                d.setAsk(data);
                dBy.setAsk(data);
            } else if (side.equals("P")) {
                d.setBid(data);
                dBy.setBid(data);
            }
            set.mergeLevel(price, dBy);
        }
        return set;
    }

    @Override
    public Object parse(String itemNo, String code, Object obj) {
        this.code = code;
        this.key = itemNo;
        if (obj == null)
            return null;
        // obj must be an IntervalList. Each entry overwrites itemName and multiFormat, and result
        // keeps only the last non-blank parse.
        IntervalList message = (IntervalList) obj;
        List entities = message.getEntries();

        Object result = null;
        for (int i = 0; i < entities.size(); i++) {
            ChartRecord intervalEntry = (ChartRecord) entities.get(i);
            String data = intervalEntry.getData();
            this.itemName = intervalEntry.getName();
            multiFormat = intervalEntry.isMultiFormat();
            if (!data.trim().equals("")) {
                result = parseItem(data);
            }

        }
        return result;
    }
}
