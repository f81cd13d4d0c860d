/*
 * Rolling window of at most 20 TickRecords. Once full, each add drops the oldest entry at index 0,
 * so the 21st add evicts the first. latest returns the newest entry, or null when empty.
 */
package app.model;

import java.util.Vector;

public class QuoteHistory {

    private Integer limit = 20;
    Vector items = new Vector();

    public void addQuote(TickRecord record) {
        if (this.items.size() < limit) {
            this.items.add(record);
        } else {
            items.remove(0);
            items.add(record);
        }
    }

    public TickRecord latest() {
        if (this.items.size() <= 0) return null;
        return (TickRecord) items.lastElement();
    }

    public Vector getItems() {
        return items;
    }
}
