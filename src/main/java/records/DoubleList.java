/*
 * Collects Double values in a Vector; addValue appends, and no method reads them back.
 */
package records;

import java.util.Vector;

public class DoubleList {
    Vector values = new Vector();

    public void addValue(Double value) { values.add(value); }
}
