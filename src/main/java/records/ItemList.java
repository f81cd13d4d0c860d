/*
 * Public Vector of SummaryRecord items, appended in call order by addItem.
 */
package records;

import java.util.Vector;

public class ItemList {
    public Vector items = new Vector();

    public void addItem(SummaryRecord item) { items.add(item); }
}
