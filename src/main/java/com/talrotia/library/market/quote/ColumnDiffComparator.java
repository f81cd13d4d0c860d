/*
 * Orders comma-separated text rows by the whole-number value in one column, for use with
 * Collections.sort; compare casts both objects to String and hands them to compareRows.
 */
package com.talrotia.library.market.quote;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;

import java.util.Comparator;

public class ColumnDiffComparator implements Comparator {
    private String direction = "";
    private int columnIndex = 0;

    public ColumnDiffComparator(String direction, int columnIndex) {
        this.direction = direction;
        this.columnIndex = columnIndex;
    }

    public int compareRows(String firstRow, String secondRow) {
        int result = 0;
        try {
            if (TextUtils.isEmpty(firstRow) || TextUtils.isEmpty(secondRow) || !firstRow.contains(",") || !secondRow.contains(",")) {
                return 0;
            }
            String[] firstColumns = StringUtil.splitCsv(firstRow);
            String[] secondColumns = StringUtil.splitCsv(secondRow);
            if (firstColumns.length <= columnIndex || secondColumns.length <= columnIndex) {
                return 0;
            }
            // The values are compared directly, so rows differing by any amount keep their order.
            result = Long.compare(StringUtil.parseLongSafe(secondColumns[columnIndex]), StringUtil.parseLongSafe(firstColumns[columnIndex]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Long.compare(second, first) puts larger values first under "D", and any other direction
        // flips the sign. For example, values 5 and 3 give -1 under "D", so the 5 row sorts first.
        // Empty rows, rows without a comma, rows too short for columnIndex and any exception all
        // compare as equal.
        return result * ("D".equals(direction) ? 1 : -1);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareRows((String) obj1, (String) obj2);
    }
}
