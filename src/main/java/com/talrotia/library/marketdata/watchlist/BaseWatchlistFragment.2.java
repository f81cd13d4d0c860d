package com.talrotia.library.marketdata.watchlist;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.Map;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.StringRes2;
import app.res.TimingResIds;
import app.res.ViewIds;

/**
 * Same sort header as in the other watchlist screen, but the popup is synced inside
 * updateHeaderHighlight, and onSortFieldChanged gives subclasses a hook.
 */
abstract public class BaseWatchlistFragment extends BaseWatchlistFragment2 {
    /**
     * @see  OnSortFieldChangeListener
     */
    public String[] sortFieldKeys;
    /**
     * key for ascending or descending order
     */
    private final String ascKey = "A";
    private final String descKey = "D";
    /**
     * to store current sort order
     */
    public String sortOrder = descKey;
    public String defaultSortOrder = descKey;

    private String[] sortCodes = new String[]{"1", "2", "34", "40", "36"};
    /**
     * to store current sort field key
     * @see OnSortFieldChangeListener
     * @see sortFieldKeys
     */
    public String sortField = "1";
    /**
     * to store previous sort field key
     * @see OnSortFieldChangeListener
     * @see sortFieldKeys
     */
    protected String previousSortField = "-1";

    /**
     * store header view ids
     * @see sortFieldKeys
     */
    public int[] columnIds;

    /** store sort order per column id */
    protected SparseArray columnOrders = new SparseArray();
    /** store sort field key per column id */
    protected SparseArray columnFields = new SparseArray();
    private SparseArray columnViews = new SparseArray();
    protected Map columnIndexByField = new HashMap();
    private Drawable ascDrawable, descDrawable, normalDrawable;
    private int textColor, selectedTextColor;
    protected int sortColumn = -1;// the default sort header

    protected int previousSortColumn = ViewIds.code;// for remove drawables when column changed
    /**
     * store header icons
     */
    int[] headerIconIds = {DrawableRes.com_talrotia_icon_edit, DrawableRes.com_talrotia_desc};
    /**
     * store header string
     */
    String[] headerTitles = {AppJumpUtil.getResString(StringRes2.com_talrotia_more_edit), AppJumpUtil.getResString(StringRes2.com_talrotia_more_sort)};
    /**
     * popup window for choosing the sort field
     */
    public SortByFieldPopupWindow sortPopup;
    /**
     * Starts at -1; a header view id or -1 for "myOrder", like sortColumn.
     */
    public int initialSortColumn = -1;
    /**
     * update header title and icon for the current sort
     */
    private void refreshSortHeader(){
        headerTitles[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_more_sort)+":"+sortPopup.getNameString();
        if(sortColumn<0){
            headerIconIds[1] = DrawableRes.com_talrotia_desc;
        }else{
            if(sortOrder.equals(ascKey)){
                headerIconIds[1] = DrawableRes.com_talrotia_asc;
            }else if(sortOrder.equals(descKey)){
                headerIconIds[1] = DrawableRes.com_talrotia_desc;
            }
        }
    }

    /**
     * return ascending/descending drawable according to the input value
     */
    private Drawable drawableForOrder(String value) {
        return ascKey.equals(value) ? ascDrawable : descDrawable;
    }

    /**
     * set drawable for certain textview,ie,set icon for header
     * icon is at the right of text
     */
    private void applyHeaderDrawable(TextView tollBar, Drawable drawable) {
        float textSize = AppJumpUtil.appResources.getInteger(TimingResIds.com_talrotia_listview_title);
        drawable.setBounds(0, 0, (int) (textSize * AppJumpUtil.getScaleFactor() * AppJumpUtil.density), (int) (textSize * AppJumpUtil.getScaleFactor() * AppJumpUtil.density));
        tollBar.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * highlight ascending/descending drawable for certain textview
     * @param colId the textview to setup drawable
     * @param previousColId the textview to reset drawable
     */
    public void updateHeaderHighlight(int colId, int previousColId) {
        TextView tollView = (TextView) columnViews.get(colId);
        TextView preToolView = (TextView) columnViews.get(previousColId);
        if (preToolView != null) {
            applyHeaderDrawable(preToolView, normalDrawable);
            preToolView.setTextColor(textColor);
        }
        if (tollView != null) {
            applyHeaderDrawable(tollView, drawableForOrder(sortOrder));
            tollView.setTextColor(selectedTextColor);
        }
        // The popup may still be null before initSortHeader; colId below 0 means "myOrder", whose
        // order lives in WatchlistStore.
        if (sortPopup != null) {
            if (colId < 0) {
                sortPopup.setSortFieldOrder("myOrder",WatchlistStore.sortOrder);
            } else {
                sortPopup.setSortFieldOrder(sortField, sortOrder);
            }
        }
    }

    /**
     * update header status according to the selected sort field
     * @param sortField the field key
     * @see sortFieldKeys
     * @param sortOrder ascending or descdending order
     */
    public void applySortField(String sortField, String sortOrder) {
        this.previousSortColumn = sortColumn;
        this.previousSortField = this.sortField;
        // Unlike the sibling class, the instance sortOrder is left untouched for "myOrder", so
        // column headers keep their last direction.
        if(sortField.equals("myOrder")){
            this.sortColumn = -1;
            this.sortField = sortField;
            WatchlistStore.setSortOrder(sortOrder);
        }
        else{
            if (columnIndexByField.containsKey(sortField)) {
                this.sortColumn = (Integer) columnIndexByField.get(sortField);
            } else {
                // An unknown field falls back to 0; that id matches no header, so no column is
                // highlighted.
                this.sortColumn = 0;
            }
            this.sortField = sortField;
            this.sortOrder = sortOrder;
        }
        updateHeaderHighlight(sortColumn, previousSortColumn);
        refreshSortHeader();
    }


    /**
     * on click listener for header
     */
    class ColumnClickListener implements View.OnClickListener {
        private int columnId;

        ColumnClickListener(int columnId) {
            this.columnId = columnId;
        }

        @Override
        public void onClick(View v) {
            // A new column restores its stored order; clicking the active column flips the order
            // and stores it for that column.
            if (columnId != sortColumn) {
                previousSortField = sortField;
                sortField = (String) columnFields.get(columnId);
                sortOrder = (String) columnOrders.get(columnId);
            } else {
                sortOrder = sortOrder.equals(ascKey) ? descKey : ascKey;
                columnOrders.put(columnId, sortOrder); // update
            }
            collapseHeader();
            applySortField(sortField, sortOrder);
            // The subclass hook runs after the headers are updated but before the request is made.
            onSortFieldChanged(sortField, sortOrder);
            performRequest();
        }
    }

    /**
     * Every id in columnIds must have been registered by initSortHeader, or the cast dereferences
     * null.
     */
    public void clearColumnClicks(View v){
        for(int columnId:columnIds){
            ((TextView) columnViews.get(columnId)).setOnClickListener(null);
        }
    }

    public void initSortHeader(View v, String sortField, String sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_asc, AttrRes.com_talrotia_desc,
                AttrRes.com_talrotia_sorting_normal, AttrRes.com_talrotia_field_header_txt, AttrRes.com_talrotia_field_header_hl});
        ascDrawable = ta.getDrawable(0);
        descDrawable = ta.getDrawable(1);
        normalDrawable = ta.getDrawable(2);
        textColor = ta.getColor(3, Color.WHITE);
        selectedTextColor = ta.getColor(4, Color.WHITE);
        ta.recycle();
        columnIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};// price,chg,chg%
        // Language-specific name code: "2", "3" or otherwise "4"; always applied here, because
        // this class has no US-market branch.
        sortCodes[1] = SettingHelper.checkLan(0)?"2":(SettingHelper.checkLan(1)?"3":"4");
        // Index 2 of sortFieldKeys is the name entry; the check on length > 1 still needs a third
        // element.
        if(sortFieldKeys.length>1) {
            sortFieldKeys[2] = sortCodes[1];
        }

        // columnIds and sortCodes are paired by index, so both must stay the same length.
        for (int i = 0, count = columnIds.length; i < count; i++) {
            int columnId = columnIds[i];
            TextView toolBar = v.findViewById(columnId);
            toolBar.setOnClickListener(new ColumnClickListener(columnId));
            columnViews.put(columnId, toolBar);
            columnIndexByField.put(sortCodes[i], columnId);
            // Compares with the sortColumn as it stood before this call; no applySortField follows
            // here, so the highlight stays as set in this loop.
            if (columnId == sortColumn) {
                columnOrders.put(columnId, sortOrder);
                columnFields.put(columnId, sortField);
                applyHeaderDrawable(toolBar, drawableForOrder(sortOrder));
                toolBar.setTextColor(selectedTextColor);
            } else {
                columnOrders.put(columnId, descKey);
                columnFields.put(columnId, sortCodes[i]);

                applyHeaderDrawable(toolBar, normalDrawable);
                toolBar.setTextColor(textColor);
            }
        }
        sortPopup = new SortByFieldPopupWindow(sortFieldKeys,true);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String sortField, String sortOrder) {
                if (TextUtils.isEmpty(sortField)) {
                    return;
                }
                collapseHeader();
                applySortField(sortField, sortOrder);
                onSortFieldChanged(sortField, sortOrder);
                performRequest();
            }
        });
        // Only the popup is synced here; headers and the title text are not refreshed until the
        // next applySortField.
        if("myOrder".equals(this.sortField))
            sortPopup.setSortFieldOrder(this.sortField,WatchlistStore.sortOrder);
        else
            sortPopup.setSortFieldOrder(this.sortField, this.sortOrder);
    }


    /**
     * hook for subclasses, called after the sort field has changed
     */
    public void onSortFieldChanged(String sortField, String sortOrder) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismiss a showing popup so it does not outlive the view.
        if (sortPopup != null) {
            if (sortPopup.isShowing()) {
                sortPopup.dismiss();
            }
        }
    }
}
