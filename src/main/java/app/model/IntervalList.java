/*
 * Ordered list of ChartRecord entries in insertion order. getEntry throws
 * IndexOutOfBoundsException outside 0..size-1, and getEntries returns the live list.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class IntervalList {

    List entries = new ArrayList();

    public IntervalList() {

    }

    public void addEntry(ChartRecord e) {
        this.entries.add(e);
    }

    public List getEntries() {
        return this.entries;
    }

    public ChartRecord getEntry(int index) {
        return (ChartRecord) this.entries.get(index);
    }

}
