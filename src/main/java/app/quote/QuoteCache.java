/*
 * Keeps quote state around a SortedQuoteStore, whose map holds entries in key order. A selected
 * set, a separate synchronized map and several settings sit beside it. getLastTwoKeys and
 * removeEntry work on the store's map, not on the map that getEntries returns.
 */
package app.quote;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class QuoteCache {

    private SortedQuoteStore store = new SortedQuoteStore();
    private Set selected = new HashSet();
    private Map entries = Collections.synchronizedMap(new HashMap());
    private String key = "";
    private boolean autoRefresh = true;
    private String tag = "";
    private String filter = "";
    private long lastUpdate = 0l;

    /**
     * Copies the store's sorted keys into a list and takes the two greatest, lower one first: keys
     * A, B, C give [B, C]. With fewer than two keys it returns null, not a partly filled array.
     */
    public String[] getLastTwoKeys() {
        List keys = new Vector(store.getEntries().keySet());
        int size = keys.size();
        String[] result = new String[] { null, null };
        if (size >= 2) {
            result[1] = (String) keys.get(size - 1);
            result[0] = (String) keys.get(size - 2);
        } else {
            result = null;
        }
        return result;
    }

    public SortedQuoteStore getStore() {
        return store;
    }

    public Set getSelected() {
        return selected;
    }

    public Map getEntries() {
        return entries;
    }

    public void removeEntry(String key) {
        store.getEntries().remove(key);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
