/*
 * Parses '#'-separated records into a KeyedItems map keyed by the attribute in field 3 plus the
 * type in field 2. For type "A", fields 0 and 1 are stored as unit and tag; for types ending in
 * "B", they are stored as value and label.
 */
package app.quote.parse;

import java.util.List;

import app.model.KeyedItems;
import app.model.TextRecord;

public class KeyedEntryParser extends BaseParser {

    private static KeyedEntryParser _instance;

    private KeyedEntryParser() {
    }

    public static KeyedEntryParser getInstance() {
        if (_instance == null) {
            _instance = new KeyedEntryParser();
        }
        return _instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {

        String records[] = result.split("#");
        KeyedItems data = new KeyedItems();
        for (int i = 0; i < records.length; i++) {
            TextRecord valuedItem = new TextRecord();
            String[] vals = records[i].split("\\|");
            // Each record needs at least four fields, or the item fails inside BaseParser.parse.
            // Items of any other type are still put into the map, with only the attribute set.
            String attr = vals[3];
            valuedItem.setExtra(attr);
            String type = vals[2];
            String val1 = vals[0];
            String val2 = vals[1];
            data.putItem(attr + type, valuedItem);
            if (type.equals("A")) {
                valuedItem.setUnit(val1);
                valuedItem.setTag(val2);

            } else if (type.endsWith("B")) {
                valuedItem.setValue(val1);
                valuedItem.setLabel(val2);
            }
        }

        return data;
    }
}
