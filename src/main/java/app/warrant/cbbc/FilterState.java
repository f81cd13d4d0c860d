/*
 * Bundles the state of a warrant filter selection: field and type lists, sort field and order,
 * filter text, category, request id and per-filter change flags, plus the WarrantFilterPopup held
 * as listener. The constructor stores every reference as given, so the lists and the flag array
 * stay shared with the caller.
 */
package app.warrant.cbbc;

import java.util.ArrayList;

public class FilterState {
    ArrayList fieldList;
    ArrayList typeList;
    String sortField, sortOrder, filter, category, reqId;
    int curType;
    boolean[] filterChanges;
    WarrantFilterPopup listener;

    public FilterState(
            ArrayList fieldList, ArrayList typeList, String sortField, String sortOrder, String filter, int curType,
            String category, String reqID, boolean[] filterChanged, WarrantFilterPopup listener) {
        this.fieldList = fieldList;
        this.typeList = typeList;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.filter = filter;
        this.curType = curType;
        this.category = category;
        this.reqId = reqID;
        this.filterChanges = filterChanged;
        this.listener = listener;
    }

    @Override
    public String toString() {
        String temp = "saveBundle: ";
        temp += " sortField:"+ sortField;
        temp += " curType:"+ curType;
        temp += "  category:"+ category;
        temp += "  reqID:"+ reqId;
        temp += "  filter:"+ filter;
        // This reads indexes 0 to 3, so a non-null filterChanges with fewer than four elements
        // throws ArrayIndexOutOfBoundsException, while null prints as "null".
        temp += "  filterChanges:"+ ( filterChanges == null? null : filterChanges[0] + "  "+filterChanges[1] +"  "+filterChanges[2]+"  "+filterChanges[3]);

        return temp;
    }
}
