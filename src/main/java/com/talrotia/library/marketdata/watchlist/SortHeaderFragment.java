/*
 * Manages the sortable header row of a watchlist screen and a popup for choosing the sort field,
 * keeping both in step with one shared sort state (sortField, sortOrder, sortColumn).
 * initSortHeader must run first: it loads themed drawables and colours, registers each header
 * TextView against its sort code, and builds the popup. Header clicks and popup choices both go
 * through the same sequence, collapseSections, then applySortField, then performRequest.
 * applySortField moves the highlight from the previous column to the new one and pushes the state
 * into the popup and header title.
 */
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
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.Map;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.StringRes2;
import app.res.TimingResIds;
import app.res.ViewIds;
import app.syrimex.SyriMexHelper;

abstract public class SortHeaderFragment extends WatchlistListFragment {
    /**
     * @see  OnSortFieldChangeListener
     */
    String[] sortFieldKeys = {"myOrder","1", "2", "34", "40", "36", "37", "38"};
    /**
     * key for ascending or descending order
     */
    private final String ascKey = "A";
    private final String descKey = "D";
    /**
     * to store current sort order
     */
    public String sortOrder = descKey;

    /**
     * Sort codes in the same order as columnIds; initSortHeader replaces or edits this array so
     * the two always have equal length.
     */
    private String[] sortCodes = new String[]{"1", "2", "34", "40", "36"};
    /**
     * to store current sort field key
     * @see OnSortFieldChangeListener
     * @see sortFieldKeys
     */
    public String sortField = "1";

    /**
     * store header view ids
     * @see sortFieldKeys
     */
    public int[] columnIds;

    /** store sort order per column id */
    protected SparseArray columnOrders = new SparseArray();
    /** store sort field key per column id */
    protected SparseArray columnFields = new SparseArray();
    /**
     * Header TextViews keyed by view id, filled in initSortHeader and read by
     * updateHeaderHighlight and clearColumnClicks.
     */
    private SparseArray columnViews = new SparseArray();
    /**
     * Maps a sort code to the header's view id, not to a position in columnIds.
     */
    protected Map columnIndexByField = new HashMap();
    /**
     * Loaded from theme attributes in initSortHeader; applyHeaderDrawable needs them set before it
     * is called.
     */
    private Drawable ascDrawable, descDrawable, normalDrawable;
    private int textColor, selectedTextColor;
    /**
     * Holds a header view id, or -1 while the custom "myOrder" sort is active.
     */
    public int sortColumn = -1;// the default sort header

    /**
     * Only used to find which header to reset when the highlight moves.
     */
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
    SortByFieldPopupWindow sortPopup;

    /**
     * update header title and icon for the current sort
     */
    private void refreshSortHeader(){
        // The title shows the popup's current field name after the sort label.
        headerTitles[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_more_sort)+":"+sortPopup.getNameString();
        if(sortColumn<0){
            headerIconIds[1] = DrawableRes.com_talrotia_desc;
        }else{
            // An order other than "A" or "D" leaves the icon as it was.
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
        // The drawable is a square whose side is the title text size times scale factor times
        // density, e.g. 14 × 1.0 × 2.0 gives 28 px.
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
        // The previous header is reset before the new one is highlighted, so when both ids are the
        // same the highlight wins.
        if (preToolView != null) {
            applyHeaderDrawable(preToolView, normalDrawable);
            preToolView.setTextColor(textColor);
        }
        if (tollView != null) {
            applyHeaderDrawable(tollView, drawableForOrder(sortOrder));
            tollView.setTextColor(selectedTextColor);
        }
    }

    /**
     * update header status and popup window according to the selected sort field
     * @param sortField the field key
     * @see sortFieldKeys
     * @param sortOrder ascending or descdending order
     */
    protected void applySortField(String sortField, String sortOrder) {
        // Taken before sortColumn changes so the old header can be cleared below.
        this.previousSortColumn = sortColumn;
        // Custom order has no header column; its order is also saved in WatchlistStore, which the
        // popup reads back below.
        if(sortField.equals("myOrder")){
            this.sortColumn = -1;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
            WatchlistStore.setSortOrder(sortOrder);
        }
        else{
            if (columnIndexByField.containsKey(sortField)) {
                this.sortColumn = (Integer) columnIndexByField.get(sortField);
            } else {
                // An unknown field falls back to id 0; updateHeaderHighlight then only changes a
                // header if one was registered under that id.
                this.sortColumn = 0;
            }
            this.sortField = sortField;
            this.sortOrder = sortOrder;
        }
        updateHeaderHighlight(sortColumn, previousSortColumn);
        // For custom order the popup receives the order stored in WatchlistStore rather than
        // this.sortOrder.
        if (sortColumn < 0) {
            sortPopup.setSortFieldOrder("myOrder",WatchlistStore.sortOrder);
        } else {
            sortPopup.setSortFieldOrder(this.sortField, this.sortOrder);
        }
        refreshSortHeader();
    }


    /**
     * on click listener for header
     */
    class ColumnClickListener implements View.OnClickListener {
        /**
         * The header's view id, matched against sortColumn to tell a new column from a repeat
         * click.
         */
        private int columnId;

        ColumnClickListener(int columnId) {
            this.columnId = columnId;
        }

        @Override
        public void onClick(View v) {
            // A different column restores that column's own field and last order, which starts as
            // "D" from initSortHeader; clicking the active column flips the order and remembers it
            // for that column.
            if (columnId != sortColumn) {
                sortField = (String) columnFields.get(columnId);
                sortOrder = (String) columnOrders.get(columnId);
            } else {
                sortOrder = sortOrder.equals(ascKey) ? descKey : ascKey;
                columnOrders.put(columnId, sortOrder); // update
            }
            // Same sequence as the popup callback, so both entry points leave the header, popup
            // and data in the same state.
            collapseSections();
            applySortField(sortField, sortOrder);
            performRequest();
        }
    }

    /**
     * Detaches the click listener from each registered header; columnIds and columnViews are only
     * set after initSortHeader.
     */
    public void clearColumnClicks(View v){
        for(int columnId:columnIds){
            ((TextView) columnViews.get(columnId)).setOnClickListener(null);
        }
    }

    public void initSortHeader(View v, String sortField, String sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        // Attribute order fixes the indexes read below: 0 asc, 1 desc, 2 normal drawable, 3 text
        // colour, 4 highlighted colour.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_asc, AttrRes.com_talrotia_desc,
                AttrRes.com_talrotia_sorting_normal, AttrRes.com_talrotia_field_header_txt, AttrRes.com_talrotia_field_header_hl});
        ascDrawable = ta.getDrawable(0);
        descDrawable = ta.getDrawable(1);
        normalDrawable = ta.getDrawable(2);
        // Both colours fall back to white when the theme does not define them.
        textColor = ta.getColor(3, Color.WHITE);
        selectedTextColor = ta.getColor(4, Color.WHITE);
        ta.recycle();
        // Default layout of five sortable columns; the comment names the last three.
        columnIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};// price,chg,chg%
        if(syriMex) {
            sortCodes = new String[]{"1", "4", "34", "40", "36"};
            // Before and after market hours the change-percent column and its code "40" are left
            // out, giving four columns and four codes.
            if(SyriMexHelper.isPostMarket() || SyriMexHelper.isPreMarket()){
                columnIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change};// price,chg
                sortCodes = new String[]{"1", "4", "34", "36"};
            }
            else {
                columnIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};// price,chg,chg%
                sortCodes = new String[]{"1", "4", "34", "40", "36"};
            }
        }
        else{
            // Name code chosen by language: "2" for checkLan(TC), "3" for checkLan(SC), otherwise
            // "4".
            sortCodes[1] = SettingHelper.checkLan(SettingHelper.TC)?"2":(SettingHelper.checkLan(SettingHelper.SC)?"3":"4");
        }
        // Copies the chosen name code into the popup's key list.
        if(sortFieldKeys.length>1){
            sortFieldKeys[2] =   sortCodes[1];
        }

        // columnIds[i] and sortCodes[i] describe the same column, so each header is bound to its
        // code here.
        for (int i = 0, count = columnIds.length; i < count; i++) {
            int columnId = columnIds[i];
            TextView toolBar = v.findViewById(columnId);
            toolBar.setOnClickListener(new ColumnClickListener(columnId));
            columnViews.put(columnId, toolBar);
            columnIndexByField.put(sortCodes[i], columnId);
            // On a first call sortColumn is still -1, so every header takes the normal branch and
            // applySortField at the end sets the real highlight.
            if (columnId == sortColumn) {
                columnOrders.put(columnId, sortOrder);
                columnFields.put(columnId, sortField);
                applyHeaderDrawable(toolBar, drawableForOrder(sortOrder));
                toolBar.setTextColor(selectedTextColor);
            } else {
                // Non-active columns start descending with their own code, which
                // ColumnClickListener restores when they are first clicked.
                columnOrders.put(columnId, descKey);
                columnFields.put(columnId, sortCodes[i]);

                applyHeaderDrawable(toolBar, normalDrawable);
                toolBar.setTextColor(textColor);
            }
        }
        // Built after the loop so the popup receives sortFieldKeys with the name code already
        // replaced.
        sortPopup = new SortByFieldPopupWindow(sortFieldKeys,true,syriMex);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String sortField, String sortOrder) {
                // An empty field from the popup is ignored and changes nothing.
                if (TextUtils.isEmpty(sortField)) {
                    return;
                }
                // MainHelper.delayRequestFullAd is called only when the field or order actually
                // differs from the current state; the request still runs either way.
                if(!SortHeaderFragment.this.sortField.equals(sortField)||!SortHeaderFragment.this.sortOrder.equals(sortOrder))
                MainHelper.delayRequestFullAd("");
                collapseSections();
                applySortField(sortField, sortOrder);
                performRequest();
            }
        });
		// Custom order takes its order from WatchlistStore, ignoring the sortOrder argument; e.g.
		// ("myOrder", "D") with a stored "A" applies "A".
		if("myOrder".equals(sortField))
            applySortField(sortField,WatchlistStore.sortOrder);
		else
            applySortField(sortField, sortOrder);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a showing popup so it does not stay on screen after the fragment's view is
        // gone.
        if (sortPopup != null) {
            if (sortPopup.isShowing()) {
                sortPopup.dismiss();
            }
        }
    }
}
