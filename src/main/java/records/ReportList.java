/*
 * Public Vector of ReportRecord objects, appended in call order by addReport.
 */
package records;

import java.util.Vector;

public class ReportList {
    public Vector reports = new Vector();

    public void addReport(ReportRecord report) { reports.add(report); }
}
