/*
 * Splits an item string at its first '|' into the first and second values of an ExtraInfo. Later
 * '|' characters stay in the second value, so "a|b|c" gives "a" and "b|c". A string with no '|'
 * returns an empty ExtraInfo.
 */
package app.quote.parse;

import java.util.List;

import app.model.ExtraInfo;

public class StringPairParser extends BaseParser {

    private static StringPairParser _instance;

    private StringPairParser() {
    }

    public static StringPairParser getInstance() {
        if (_instance == null) {
            _instance = new StringPairParser();
        }
        return _instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {

        ExtraInfo extraInfo = new ExtraInfo();
        String val1;
        String val2;
        int idx = result.indexOf("|");
        if (idx != -1) {

            val1 = result.substring(0, idx);
            val2 = result.substring(idx + 1, result.length());
            extraInfo.setFirst(val1);
            extraInfo.setSecond(val2);
        }
        return extraInfo;
    }
}
