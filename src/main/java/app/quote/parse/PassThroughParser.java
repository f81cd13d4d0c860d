/*
 * Returns raw data unchanged through one lazily created shared instance: parseItem gives back its
 * input string as it is, and parseList returns null.
 */
package app.quote.parse;

import java.util.List;

public class PassThroughParser extends BaseParser {

    private static PassThroughParser instance = null;

    private PassThroughParser() {

    }

    public static PassThroughParser getInstance() {
        if (instance == null)
            instance = new PassThroughParser();

        return instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String data) {
        return data;
    }
}
