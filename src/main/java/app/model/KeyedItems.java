/*
 * Maps string codes to TextRecord items in a HashMap; putItem replaces any item already stored
 * under the same code.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public class KeyedItems {

    private Map itemsByKey = new HashMap();

    public KeyedItems() {
    }

    public void putItem(String code, TextRecord item) {
        this.itemsByKey.put(code, item);
    }

    public Map getItemsByKey() {
        return this.itemsByKey;
    }

}
