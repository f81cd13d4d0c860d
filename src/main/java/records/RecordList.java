/*
 * Public Vector of PriceRecord objects, appended in call order by addRecord.
 */
package records;

import java.util.Vector;

public class RecordList {
    public Vector records = new Vector();

    public void addRecord(PriceRecord record) { records.add(record); }
}
