/*
 * Picks two labels out of '#'-separated four-field records into a LabelPair. When the trimmed
 * third field is "B", the first field becomes the secondary label; when it is "A", the primary.
 * Later matches overwrite earlier ones. Records with another field count or flag are ignored.
 */
package app.quote.parse;

import app.model.LabelPair;

import java.util.List;

public class SideFlagParser extends BaseParser {

    private static SideFlagParser instance = null;


    public static SideFlagParser getInstance() {
        if (instance == null)
            instance = new SideFlagParser();

        return instance;
    }

    String typeCode = "535";

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String data) {
        LabelPair pair = new LabelPair();

        String[] list = data.split("#");
        for (int i = 0; i < list.length; i++) {
            String item = list[i];
            String[] values = item.split("\\|");
            if (values.length == 4) {
                if ("B".equals(values[2].trim())) {
                    pair.setSecondary(values[0]);
                } else if ("A".equals(values[2].trim())) {
                    pair.setPrimary(values[0]);
                }
            }
        }

        return pair;
    }


}
