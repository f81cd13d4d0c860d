/*
 * Public Vector of SearchRecord entries filled by addEntry, plus a private index that can only be
 * set.
 */
package records;

import java.util.Vector;

public class EntryList {
    public Vector entries = new Vector();
    private int index = 0;

    public void addEntry(SearchRecord entry) { entries.add(entry); }
    public void setIndex(int index){ this.index = index; }
}
