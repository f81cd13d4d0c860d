/*
 * Shows a watchlist of quote codes split into two sections, fetches their quotes and chart images,
 * and runs a sortable column header. A CodesFetchThread copies the section lists and calls
 * requestSections, which sends one quote request per section and, in chart mode, one chart request
 * per code. Results come back as mHandler messages: 100001 and 100002 carry each section's
 * response, -1 and -2 report timeouts, and 100003 asks for a redraw. _refresh passes streamed
 * quote items for tracked codes to the subclass through onStructUpdated. Header column clicks and
 * sort popup choices both run applySortField, onSortFieldChanged and performRequest, in that
 * order.
 */
package com.talrotia.library.marketdata.watchlist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.external.utils.SettingHelper;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.ViewIds;
import app.res.StringRes2;
import app.res.TimingResIds;

import app.syrimex.SyriMexHelper;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.struct.PorDataStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quote.QuoteBatch;
import quote.QuoteItem;

/**
 * Shared base for watchlist fragments that show their codes in two sections. Its sort header syncs
 * the sort popup inside updateHeaderHighlight, and onSortFieldChanged gives subclasses a hook.
 */
public abstract class BaseWatchlistFragment extends RefreshContentFragment
        implements AbsListView.OnScrollListener {

    /**
     * Set by _refresh when any streamed item matched a tracked code with a struct, and cleared
     * once the 100003 redraw is posted, so one _refresh call posts at most one redraw.
     */
    private boolean pendingRefresh;

    protected com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter adapter;
    protected PinnedHeaderRecyclerView recyclerView;

    protected String[] sectionTitles;

    /**
     * Synchronized lists holding the codes shown in each section; subclasses fill the first up to
     * firstSectionSize and put the rest in the second.
     */
    public List firstSection = Collections.synchronizedList(new ArrayList());
    public List secondSection = Collections.synchronizedList(new ArrayList());
    public List extraCodes = Collections.synchronizedList(new ArrayList());

    /**
     * Section capacities, overridden by subclasses before codes are split; buildResultMap takes
     * the first size to decide which structs get section 0.
     */
    public int firstSectionSize = 20;
    public int secondSectionSize = 30;

    /**
     * Comma-joined codes sent for each section, recomputed on every requestSections call.
     */
    protected String firstCodes = "";
    protected String secondCodes = "";
    /**
     * Request URL template; requestSections replaces RequestCommand.undefinedValue with
     * firstRequestParam or secondRequestParam to build each section's URL.
     */
    protected String url = "";

    /**
     * Update time per section, index 0 for the first and 1 for the second, filled by subclasses
     * from the 100001 and 100002 responses.
     */
    protected String[] sectionTimes = new String[2];
    protected String[] firstResponse = new String[2];
    protected String[] secondResponse = new String[2];

    protected boolean syriMex = false;

    /**
     * Per-section URL parameter and chart-request suffix, set by subclasses before any request.
     */
    protected String firstRequestParam = "";
    protected String secondRequestParam = "";
    protected String firstRequestSuffix = "";
    protected String secondRequestSuffix = "";

    /**
     * Static, so the flag is shared by every instance; only setChartMode changes it.
     */
    static boolean chartMode = false;
    private String chartLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_static_chart);
    /**
     * Chart size in pixels: a third of screen width, height three fifths of that after integer
     * division, e.g. screenValue 1080 gives width 360 and height 360 / 5 * 3 = 216.
     */
    int chartWidth = AppJumpUtil.screenValue / 3;
    int chartHeight = chartWidth / 5 * 3;

    /**
     * Chart drawables keyed by code; BitmapErrorListener stores null under a code whose load
     * failed.
     */
    Map bitmaps = new HashMap();

    // ── Abstract ─────────────────────────────────────────────────────────────

    public abstract void reloadData();

    protected abstract void refreshAdapter();

    /**
     * Called by _refresh for each streamed item whose code is in codes and has a struct in
     * resultMap; qFlds is that item's raw field map.
     */
    public abstract void onStructUpdated(String code, PorDataStruct struct, Map qFlds);

    // ── Request helpers ───────────────────────────────────────────────────────

    /**
     * Splits the requested codes between the two sections and requests their
     * quotes, plus their charts in chart mode.
     */
    private void requestSections(List requestCodes, List section1Codes, List section2Codes) {
        // Both strings are cleared first, so an empty request list, or a first code found in
        // neither section, leaves them empty.
        firstCodes = "";
        secondCodes = "";

        int codesSize = requestCodes.size();
        if (codesSize == 0) return;

        int section1Size = section1Codes.size();
        int section2Size = section2Codes.size();

        String firstCode = (String) requestCodes.get(0);
        String lastCode = (String) requestCodes.get(codesSize - 1);

        // Example: section 1 [A,B,C], section 2 [D,E], request [B,C,D]; B is in section 1 and D in
        // section 2, so firstCodes becomes "B,C," and secondCodes "D,". The split case reads the
        // section lists, not requestCodes: from the first code's index to the end of section 1,
        // then section 2 up to and including the last code.
        if (section1Codes.contains(firstCode)) {
            int startIndex = section1Codes.indexOf(firstCode);
            if (section1Codes.contains(lastCode)) {
                firstCodes = QuoteHelper.joinWithComma(requestCodes);
            } else if (section2Codes.contains(lastCode)) {
                for (int i = startIndex; i < section1Size; i++)
                    firstCodes += (String) section1Codes.get(i) + ",";
                for (int i = 0; i < section2Size; i++) {
                    String code = (String) section2Codes.get(i);
                    secondCodes += code + ",";
                    if (code.equals(lastCode)) break;
                }
            }
        } else if (section2Codes.contains(firstCode)) {
            secondCodes = QuoteHelper.joinWithComma(requestCodes);
        }

        // Both section requests are sent even when a code string is empty; data returns as what
        // 100001 or 100002, and a timeout as -1 or -2.
        RequestCommand.requestTimeCallback(
                new TimedMessageCallback(100001, -1),
                url.replace(RequestCommand.undefinedValue, firstRequestParam),
                firstCodes,
                syriMex && !TextUtils.isEmpty(firstCodes) ? "" : ""
        );
        RequestCommand.requestTimeCallback(
                new TimedMessageCallback(100002, -2),
                url.replace(RequestCommand.undefinedValue, secondRequestParam),
                secondCodes,
                syriMex && !TextUtils.isEmpty(secondCodes) ? "" : ""
        );

        // Each code gets its own listener pair, so every chart lands in bitmaps under its own
        // code.
        if (chartMode) {
            List codeList = QuoteHelper.splitToList(firstCodes, ",");
            for (int i = 0; i < codeList.size(); i++) {
                String code = (String) codeList.get(i);
                RequestCommand.requestPagedCodes(
                        new BitmapLoadListener(code),
                        new BitmapErrorListener(code),
                        chartLabel, code, firstRequestSuffix, chartWidth, chartHeight);
            }
            codeList = QuoteHelper.splitToList(secondCodes, ",");
            for (int i = 0; i < codeList.size(); i++) {
                String code = (String) codeList.get(i);
                RequestCommand.requestPagedCodes(
                        new BitmapLoadListener(code),
                        new BitmapErrorListener(code),
                        chartLabel, code, secondRequestSuffix, chartWidth, chartHeight);
            }
        }
    }

    // ── Chart mode ────────────────────────────────────────────────────────────

    public static void setChartMode(int mode) {
        // Only mode 2 turns chart mode on; any other value turns it off.
        chartMode = mode == 2;
    }

    // ── Result map ────────────────────────────────────────────────────────────

    public void buildResultMap(List symbolList, int section1Count) {
        // A null or empty list leaves resultMap and codeFields as they were. Otherwise both are
        // rebuilt with a fresh struct per code. Codes with index below section1Count get section
        // 0, the rest section 1; e.g. 25 codes with count 20 give indices 0 to 19 section 0 and 20
        // to 24 section 1.
        if (symbolList == null || symbolList.size() == 0) return;
        if (resultMap != null) resultMap.clear();
        if (codeFields != null) codeFields.clear();
        for (int i = 0; i < symbolList.size(); i++) {
            String symbol = (String) symbolList.get(i);
            PorDataStruct struct = new PorDataStruct(symbol);
            if (i < section1Count) struct.setSection(0);
            else struct.setSection(1);
            // Every code maps to the same fieldList object, so a later change to fieldList is seen
            // for all codes.
            codeFields.put(symbol, fieldList);
            resultMap.put(symbol, struct);
        }
    }

    // ── Real-time data ────────────────────────────────────────────────────────

    @Override
    public void _refresh(List structList) {
        // Only QuoteBatch entries are read; other DataStruct types pass through with no effect.
        for (DataStruct baseStruct : (List<DataStruct>) structList) {
            if (baseStruct instanceof QuoteBatch) {
                QuoteBatch quote = (QuoteBatch) baseStruct;
                if (quote.getCount() > 0) {
                    for (QuoteItem item : quote.getItems()) {
                        String symbol = item.getCode();
                        Map qFlds = item.getFields();
                        // Items whose code is not tracked, or has no struct in resultMap, change
                        // nothing and do not trigger a redraw.
                        if (!TextUtils.isEmpty(symbol) && codes.contains(symbol)) {
                            PorDataStruct struct = (PorDataStruct) resultMap.get(symbol);
                            if (struct != null) {
                                onStructUpdated(symbol, struct, qFlds);
                                pendingRefresh = true;
                            }
                        }
                        // A "US" item carrying field "302" sets SyriMexHelper.tradeStatus and
                        // posts 11113, whether or not "US" is a tracked code.
                        if ("US".equals(symbol) && item.getFields().containsKey("302")) {
                            SyriMexHelper.tradeStatus = QuoteHelper.getMapValue(item.getFields(), "302");
                            mHandler.sendEmptyMessage(11113);
                        }
                    }
                }
            }
        }
        // The redraw and hiding of the loading view happen once, after every item in the batch is
        // applied.
        if (pendingRefresh) {
            pendingRefresh = false;
            mHandler.sendEmptyMessage(100003);
            setLoadingVisibility(false);
        }
    }

    // ── UI refresh ────────────────────────────────────────────────────────────

    @Override
    public void _refreshUI(Message msg) {
        // Message 10087 drops every code in either section from the adapter's selection, then
        // redraws.
        if (msg.what == 10087) {
            if (adapter != null) {
                adapter.selectedCodes.removeAll(firstSection);
                adapter.selectedCodes.removeAll(secondSection);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // ── Scroll listener (unused, kept for interface) ──────────────────────────

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // ── Refresh helpers ───────────────────────────────────────────────────────

    @Override
    protected void compeleteRefresh() {
        // Clears the refreshing flag and stops the pull-to-refresh animation; subclasses call it
        // when a response arrives during a pull.
        isRefreshing = false;
        swipe.refreshFinish(0);
    }

    // ── Fragment lifecycle ────────────────────────────────────────────────────

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed here so it is not left open after the view is destroyed.
        if (sortPopup != null) {
            if (sortPopup.isShowing()) {
                sortPopup.dismiss();
            }
        }
    }

    /** Scrolls the list back to the start if it is scrolled; returns whether it did. */
    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns true only when the list had room to scroll up and was moved back to position 0.
        super.refreshChildAndScrollTop();
        // Checks whether the list can still scroll up, then resets to position 0.
        if (recyclerView != null && recyclerView.canScrollVertically(-1)) {
            recyclerView.scrollToPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden leaves edit mode through collapseSections.
        if (!isVisibleToUser) collapseSections();
    }

    protected void collapseSections() {
        // Only edit mode is affected, and nothing happens before the adapter exists.
        if (adapter != null && adapter.isEditing()) adapter.exitEditMode();
    }

    // ── Sizing ────────────────────────────────────────────────────────────────

    protected void applyTextSizes(View view) {
        // All six header cells get the same integer size resource; in syriMex mode the nominal
        // cell's text is also replaced.
        int titleSize = AppJumpUtil.appResources
                .getInteger(TimingResIds.com_talrotia_listview_title);
        TextView tvCode    = (TextView) view.findViewById(ViewIds.code);
        TextView tvName    = (TextView) view.findViewById(ViewIds.name);
        TextView tvNominal = (TextView) view.findViewById(ViewIds.nominal);
        if (syriMex) {
            tvNominal.setText(AppJumpUtil.getResString(
                    StringRes2.com_talrotia_list_us_nominal));
        }
        TextView tvHighLow = (TextView) view.findViewById(ViewIds.high_low);
        TextView tvChange  = (TextView) view.findViewById(ViewIds.change);
        TextView tvChgPer  = (TextView) view.findViewById(ViewIds.changePer);
        AppJumpUtil.setScaledTextSize(tvCode,    titleSize);
        AppJumpUtil.setScaledTextSize(tvName,    titleSize);
        AppJumpUtil.setScaledTextSize(tvNominal, titleSize);
        AppJumpUtil.setScaledTextSize(tvHighLow, titleSize);
        AppJumpUtil.setScaledTextSize(tvChange,  titleSize);
        AppJumpUtil.setScaledTextSize(tvChgPer,  titleSize);
    }

    /**
     * Edit mode is always exited first; setViewMode is called only when the mode differs from the
     * adapter's current one.
     */
    public void applySectionMode(int mode) {
        if (adapter != null) {
            if (adapter.isEditing()) adapter.exitEditMode();
            if (mode != adapter.getViewMode()) adapter.setViewMode(mode);
        }
    }

    // ── Inner classes ─────────────────────────────────────────────────────────

    class CodesFetchThread extends Thread {
        private List codes;
        private List firstSection;
        private List secondSection;

        public CodesFetchThread(List codes) {
            // The copies are made when the thread is built, so changes to the fragment's lists
            // while the request runs do not affect this run.
            this.codes = new ArrayList(codes);
            this.firstSection = new ArrayList(BaseWatchlistFragment.this.firstSection);
            this.secondSection = new ArrayList(BaseWatchlistFragment.this.secondSection);
        }

        @Override
        public void run() {
            super.run();
            // With no codes, nothing is requested and only the loading view is hidden.
            if (codes.size() > 0) {
                requestSections(codes, firstSection, secondSection);
            } else {
                setLoadingVisibility(false);
            }
        }
    }

    /**
     * Turns request callbacks into mHandler messages: data arrives as what = type with the
     * String[] response as obj, and a timeout posts errorWhat.
     */
    protected class TimedMessageCallback implements RefreshContentFragment.TimeCallBack {
        private int type;
        private int errorWhat;

        TimedMessageCallback(int type, int errorWhat) {
            this.type = type;
            this.errorWhat = errorWhat;
        }

        @Override
        public void onTimeUpdate() {
            mHandler.sendEmptyMessage(errorWhat);
        }

        @Override
        public void onCodesUpdate(String[] responseData) {
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = responseData;
            mHandler.sendMessage(msg);
        }
    }

    class BitmapLoadListener implements Response.Listener {
        private String code;

        BitmapLoadListener(String code) {
            this.code = code;
        }

        /**
         * An empty code is ignored; otherwise the chart is stored as a drawable and a 100003
         * redraw is posted.
         */
        public void onBitmapLoaded(Bitmap bitmap) {
            if (!TextUtils.isEmpty(code)) {
                bitmaps.put(code, new BitmapDrawable(bitmap));
                mHandler.sendEmptyMessage(100003);
            }
        }

        @Override
        public void onResponse(Object response) {
            // The response is cast to Bitmap, so this listener only fits chart image requests.
            onBitmapLoaded((Bitmap) response);
        }
    }

    class BitmapErrorListener implements Response.ErrorListener {
        String code;

        public BitmapErrorListener(String code) {
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!TextUtils.isEmpty(code)) {
                // The null entry is still put into bitmaps, and a redraw is posted just as on
                // success.
                bitmaps.put(code, null);
                mHandler.sendEmptyMessage(100003);
            }
        }
    }

    // ── Sort header ───────────────────────────────────────────────────────────

    /**
     * @see  OnSortFieldChangeListener
     */
    public String[] sortFieldKeys;
    /**
     * key for ascending or descending order
     */
    private final String ascKey = "A";
    /**
     * "A" and "D" are the only order keys used; drawableForOrder treats any value but "A" as
     * descending.
     */
    private final String descKey = "D";
    /**
     * to store current sort order
     */
    public String sortOrder = descKey;
    public String defaultSortOrder = descKey;

    /**
     * Field keys for the five header columns, in columnIds order; initSortHeader overwrites index
     * 1 by language.
     */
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
    /**
     * columnViews maps a header view id to its TextView; columnIndexByField maps a field key from
     * sortCodes to that column's view id, which applySortField stores in sortColumn.
     */
    private SparseArray columnViews = new SparseArray();
    protected Map columnIndexByField = new HashMap();
    private Drawable ascDrawable, descDrawable, normalDrawable;
    private int textColor, selectedTextColor;
    /**
     * Holds the view id of the sorted column, or -1 while the "myOrder" sort is active.
     */
    protected int sortColumn = -1;// the default sort header

    /**
     * View id of the column whose highlight is reset on the next updateHeaderHighlight call.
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
    public SortByFieldPopupWindow sortPopup;
    public int initialSortColumn = -1;
    /**
     * update header title and icon for the current sort
     */
    private void refreshSortHeader(){
        // Requires sortPopup, which initSortHeader creates. The title becomes the sort label, ":"
        // and the popup's name string. The icon is descending for "myOrder" (sortColumn below 0)
        // and otherwise follows sortOrder.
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
        // Any value other than "A", including null, yields the descending drawable.
        return ascKey.equals(value) ? ascDrawable : descDrawable;
    }

    /**
     * set drawable for certain textview,ie,set icon for header
     * icon is at the right of text
     */
    private void applyHeaderDrawable(TextView tollBar, Drawable drawable) {
        // The icon is a square sized from the text: size × scale factor × density, e.g. 14 × 1.0 ×
        // 3.0 = 42 px. It replaces every compound drawable with one on the right.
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
        // Ids with no bound view are skipped, which covers the -1 of "myOrder". The previous
        // column is reset before the current one is set, so when both ids match the column still
        // ends highlighted. For a negative colId the popup shows "myOrder" with the order kept in
        // WatchlistStore.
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
    protected void applySortField(String sortField, String sortOrder) {
        // The old column and field are saved first so updateHeaderHighlight can reset the old
        // column. "myOrder" stores its order in WatchlistStore and leaves sortOrder unchanged; a
        // field key with no mapped column falls back to sortColumn 0.
        this.previousSortColumn = sortColumn;
        this.previousSortField = this.sortField;
        if(sortField.equals("myOrder")){
            this.sortColumn = -1;
            this.sortField = sortField;
            WatchlistStore.setSortOrder(sortOrder);
        }
        else{
            if (columnIndexByField.containsKey(sortField)) {
                this.sortColumn = (Integer) columnIndexByField.get(sortField);
            } else {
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
            // A click on another column takes that column's stored field and order, descending
            // unless it was flipped before. A click on the current column flips the order and
            // saves it for that column. Both cases then run the same sequence as a popup choice.
            if (columnId != sortColumn) {
                previousSortField = sortField;
                sortField = (String) columnFields.get(columnId);
                sortOrder = (String) columnOrders.get(columnId);
            } else {
                sortOrder = sortOrder.equals(ascKey) ? descKey : ascKey;
                columnOrders.put(columnId, sortOrder); // update
            }
            collapseSections();
            applySortField(sortField, sortOrder);
            onSortFieldChanged(sortField, sortOrder);
            performRequest();
        }
    }

    public void clearColumnClicks(View v){
        // Requires initSortHeader to have bound columnIds and columnViews first; removes the click
        // listener from each header column.
        for(int columnId:columnIds){
            ((TextView) columnViews.get(columnId)).setOnClickListener(null);
        }
    }

    public void initSortHeader(View v, String sortField, String sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        // The five attributes are read by index below, so their order here must match indices 0 to
        // 4; both colors fall back to white.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_asc, AttrRes.com_talrotia_desc,
                AttrRes.com_talrotia_sorting_normal, AttrRes.com_talrotia_field_header_txt, AttrRes.com_talrotia_field_header_hl});
        ascDrawable = ta.getDrawable(0);
        descDrawable = ta.getDrawable(1);
        normalDrawable = ta.getDrawable(2);
        textColor = ta.getColor(3, Color.WHITE);
        selectedTextColor = ta.getColor(4, Color.WHITE);
        ta.recycle();
        columnIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};// price,chg,chg%
        // Field key for the name column by language: "2" for TC, "3" for SC, otherwise "4"; the
        // same key is copied into sortFieldKeys[2] for the popup.
        sortCodes[1] = SettingHelper.checkLan(SettingHelper.TC)?"2":(SettingHelper.checkLan(SettingHelper.SC)?"3":"4");
        if(sortFieldKeys.length>1) {
            sortFieldKeys[2] = sortCodes[1];
        }

        // Each column gets a click listener, is bound in columnViews and mapped by field key. The
        // column equal to sortColumn keeps the given order and is highlighted; every other column
        // is set to descending with the neutral icon and normal color.
        for (int i = 0, count = columnIds.length; i < count; i++) {
            int columnId = columnIds[i];
            TextView toolBar = v.findViewById(columnId);
            toolBar.setOnClickListener(new ColumnClickListener(columnId));
            columnViews.put(columnId, toolBar);
            columnIndexByField.put(sortCodes[i], columnId);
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
        // Popup choices with an empty field are ignored; the rest run the same collapse, apply,
        // hook and request sequence as a column click.
        sortPopup = new SortByFieldPopupWindow(sortFieldKeys,true);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String sortField, String sortOrder) {
                if (TextUtils.isEmpty(sortField)) {
                    return;
                }
                collapseSections();
                applySortField(sortField, sortOrder);
                onSortFieldChanged(sortField, sortOrder);
                performRequest();
            }
        });
        // The popup's first selection; "myOrder" takes its order from WatchlistStore, not from the
        // sortOrder argument.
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
}
