/*
 * Adds a tappable five-column sort header and a sort-field popup to the timed list. initSortHeader
 * must run first: it reads the theme's arrows and colours, maps each header view id to a field
 * code and an order, and applies the initial sort. Header taps and popup picks both go through
 * onSortChosen: it collapses the header, applies the sort with applySort, calls the saveSort hook,
 * then requests again. The state shared by these calls is sortField, sortOrder and sortColumn,
 * plus their previous values. The field "myOrder" has no column (sortColumn -1), and its order
 * lives in WatchlistStore.
 */
package com.talrotia.library.marketdata.watchlist;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import app.res.AttrRes;
import app.res.TimingResIds;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * BaseWatchlistFragment2's timed list (portfolio holdings) with the sort header of
 * BaseWatchlistFragment: the previous field is kept, so a server sort index opened for it can be
 * released; saveSort is the hook called after a new sort is applied.
 */
public abstract class SortHeaderFragmentExt extends BaseWatchlistFragment2 {

    /** the adapter's read-only rows (no trade bar) */
    protected boolean rowStyle = false;

    /**
     * Must be set before initSortHeader, which reads its length and writes the language-dependent
     * code into index 2.
     */
    public String[] sortFieldKeys;
    private final String ascKey = "A";
    private final String descKey = "D";
    public String sortOrder = descKey;
    public String sortField = "1";
    protected String previousSortField = "-1";
    /** request id of the open server sort index, -1 when none is open */
    public int initialSortColumn = -1;
    /**
     * Column i sorts by sortCodes[i]. Index 1 is replaced by a language-dependent code in
     * initSortHeader.
     */
    private String[] sortCodes = new String[]{"1", "2", "34", "40", "36"};
    public int[] columnIds;
    /**
     * Keyed by header view id: the order last used on each column, and each column's field code.
     */
    protected SparseArray columnOrders = new SparseArray();
    protected SparseArray columnFields = new SparseArray();
    private SparseArray columnViews = new SparseArray();
    /**
     * Maps a field code to the header view id of its column (not to a position).
     */
    protected Map columnIndexByField = new HashMap();
    private Drawable ascDrawable, descDrawable, normalDrawable;
    private int textColor, selectedTextColor;
    /**
     * -1 while "myOrder" or no column is the sort.
     */
    protected int sortColumn = -1;
    protected int previousSortColumn = ViewIds.code;
    public SortByFieldPopupWindow sortPopup;

    /** One empty row per code, all in the first section. */
    public void initResultMap() {
        // Every code counts toward the first section: for example, 8 codes give a first section of
        // 8.
        initResultMaps(codes, codes.size());
    }

    @Override
    public void reloadData() {
        initResultMap();
    }

    /** The page is hidden: the sort popup does not stay over another page. */
    public void onHidden() {
        if (sortPopup != null && sortPopup.isShowing()) sortPopup.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the sort popup after the base teardown.
        onHidden();
    }

    /** hook for subclasses, called after a new sort field has been applied */
    public void saveSort(String field, String order) {
    }

    private Drawable drawableForOrder(String value) {
        // Any value other than "A", including null, gets the descending arrow.
        return ascKey.equals(value) ? ascDrawable : descDrawable;
    }

    private void applyHeaderDrawable(TextView header, Drawable drawable) {
        float textSize = AppJumpUtil.appResources.getInteger(TimingResIds.com_talrotia_listview_title);
        // The side is the title text-size integer times the scale factor times the density: for
        // example, 14 × 1.0 × 3.0 = 42 px, so the arrow grows with the text.
        int side = (int) (textSize * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        drawable.setBounds(0, 0, side, side);
        header.setCompoundDrawables(null, null, drawable, null);
    }

    private void updateHeaderHighlight(int colId, int previousColId) {
        // Either lookup can be null: -1 ("myOrder") and any id not among the headers have no view.
        TextView view = (TextView) columnViews.get(colId);
        TextView previous = (TextView) columnViews.get(previousColId);
        if (previous != null) {
            applyHeaderDrawable(previous, normalDrawable);
            previous.setTextColor(textColor);
        }
        if (view != null) {
            applyHeaderDrawable(view, drawableForOrder(sortOrder));
            view.setTextColor(selectedTextColor);
        }
        if (sortPopup != null) {
            if (colId < 0) {
                // With no column, the popup shows "myOrder" with the order stored in
                // WatchlistStore.
                sortPopup.setSortFieldOrder("myOrder", WatchlistStore.sortOrder);
            } else {
                sortPopup.setSortFieldOrder(sortField, sortOrder);
            }
        }
    }

    /** Shows field and order on the header; "myOrder" keeps its order in WatchlistStore. */
    public void applySort(String field, String order) {
        // The old column and field are saved first, so updateHeaderHighlight can reset the old
        // header.
        this.previousSortColumn = sortColumn;
        this.previousSortField = this.sortField;
        if (field.equals("myOrder")) {
            this.sortColumn = -1;
            this.sortField = field;
            // sortOrder is left as it was; only WatchlistStore gets the new order.
            WatchlistStore.setSortOrder(order);
        } else {
            // A field with no column falls back to column id 0.
            this.sortColumn = columnIndexByField.containsKey(field) ? (Integer) columnIndexByField.get(field) : 0;
            this.sortField = field;
            this.sortOrder = order;
        }
        updateHeaderHighlight(sortColumn, previousSortColumn);
    }

    private void onSortChosen(String field, String order) {
        // The header state and the hook are updated before performRequest, so the request is sent
        // with the new sort.
        collapseHeader();
        applySort(field, order);
        saveSort(field, order);
        performRequest();
    }

    class ColumnClickListener implements View.OnClickListener {
        private int columnId;

        ColumnClickListener(int columnId) {
            this.columnId = columnId;
        }

        @Override
        public void onClick(View v) {
            // A new column restores its stored order; the active column flips its order.
            if (columnId != sortColumn) {
                onSortChosen((String) columnFields.get(columnId), (String) columnOrders.get(columnId));
            } else {
                // The flipped order is also stored for this column, so coming back to it later
                // restores it.
                String order = sortOrder.equals(ascKey) ? descKey : ascKey;
                columnOrders.put(columnId, order);
                onSortChosen(sortField, order);
            }
        }
    }

    public void clearColumnClicks(View v) {
        // Needs initSortHeader to have filled columnIds and columnViews; otherwise the loop fails.
        for (int columnId : columnIds) {
            ((TextView) columnViews.get(columnId)).setOnClickListener(null);
        }
    }

    public void initSortHeader(View v, String field, String order) {
        this.sortField = field;
        this.sortOrder = order;
        // The order of the attributes sets the indices read below: 0 ascending, 1 descending, 2
        // unsorted, 3 text colour, 4 highlight colour.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_asc, AttrRes.com_talrotia_desc,
                AttrRes.com_talrotia_sorting_normal, AttrRes.com_talrotia_field_header_txt, AttrRes.com_talrotia_field_header_hl});
        ascDrawable = ta.getDrawable(0);
        descDrawable = ta.getDrawable(1);
        normalDrawable = ta.getDrawable(2);
        // White is used when the theme lacks either colour.
        textColor = ta.getColor(3, Color.WHITE);
        selectedTextColor = ta.getColor(4, Color.WHITE);
        ta.recycle();
        columnIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        // The name column's code follows the language: "2" for TC, "3" for SC, "4" otherwise.
        sortCodes[1] = SettingHelper.checkLan(SettingHelper.TC) ? "2" : (SettingHelper.checkLan(SettingHelper.SC) ? "3" : "4");
        if (sortFieldKeys.length > 2) {
            sortFieldKeys[2] = sortCodes[1];
        }
        for (int i = 0; i < columnIds.length; i++) {
            int columnId = columnIds[i];
            TextView header = v.findViewById(columnId);
            header.setOnClickListener(new ColumnClickListener(columnId));
            columnViews.put(columnId, header);
            columnIndexByField.put(sortCodes[i], columnId);
            // Only the column whose code equals field starts highlighted, with the given order;
            // the others start descending.
            boolean selected = sortCodes[i].equals(field);
            columnOrders.put(columnId, selected ? order : descKey);
            columnFields.put(columnId, sortCodes[i]);
            applyHeaderDrawable(header, selected ? drawableForOrder(order) : normalDrawable);
            header.setTextColor(selected ? selectedTextColor : textColor);
        }
        sortPopup = new SortByFieldPopupWindow(sortFieldKeys, true);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String field, String order) {
                // A pick with an empty field is ignored.
                if (!TextUtils.isEmpty(field)) onSortChosen(field, order);
            }
        });
        // applySort runs last, so the header and the popup show the initial sort. "myOrder" takes
        // its order from WatchlistStore instead of from the argument.
        applySort(field, "myOrder".equals(field) ? WatchlistStore.sortOrder : order);
    }
}
