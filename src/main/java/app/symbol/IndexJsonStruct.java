/*
 * Holds a map and a list through getters and setters that store and return the same references;
 * toString prints both, listing the map under the label local.
 */
package app.symbol;

import java.util.List;
import java.util.Map;

public class IndexJsonStruct {

    private Map localMap;
    private List items;

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public Map getLocalMap() {
        return localMap;
    }

    public void setLocalMap(Map localMap) {
        this.localMap = localMap;
    }

    @Override
    public String toString() {
        return "IndexJsonStruct2{" +
                "local=" + localMap +
                ", items=" + items +
                '}';
    }
}
