/*
 * Backs a RecyclerView holding list with a pinned sort header. The data is flattened into
 * displayItems in this order: a summary marker, a section-header marker, the data rows (or a
 * single null no-data placeholder), and an optional footer marker; getItemViewType then maps each
 * entry to a holder type by its position and class. The summary row draws three percentage bars
 * and day-change figures from the lists given to setSummaryData, while each holding row scales its
 * bar against the largest value given to setMaxPercent. Tapping a header column updates the shared
 * sortKey, sortOrder and sortColumn fields and reports them through HoldingCallback; the adapter
 * itself never reorders dataList. A settings dialog toggles the change and previous-holding
 * columns and saves the choice to SharedPreferences, which the constructor reads back.
 */
package app.velbenix;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VelbenixHoldingAdapter extends PinnedHeaderAdapter {

    /**
     * onSortChanged fires from notifySortChanged after a header tap. onColumnsChanged fires only
     * after the settings dialog is confirmed with non-null prefs. onItemClick receives the
     * zero-based row index that rankAt computes, not the adapter position.
     */
    public interface HoldingCallback {
        void onSortChanged(String sortKey, String sortOrder);
        void onColumnsChanged(boolean showChange, boolean showPrev);
        void onItemClick(int position);
    }

    /**
     * Working copy of maxPercent that bindHoldingItem takes before computing each row's bar
     * weight.
     */
    private float lastPercent = 0F;

    /**
     * Largest value seen by setMaxPercent; it is the denominator for every row's bar, and a value
     * of 0 leaves all row bars empty.
     */
    private float maxPercent = 0F;

    private LayoutInflater inflater;
    /**
     * The adapter's own copy of the rows last passed to setDataList; setDataList clears and
     * refills it rather than keeping the caller's list.
     */
    private ArrayList dataList = new ArrayList();
    /**
     * Entries are laid out as: index 0 is Integer 1 (summary), index 1 is Integer 2 (section
     * header), then the row Maps or one null, then Integer 4 if hasFooter. For example, three rows
     * with a footer give six entries.
     */
    private List displayItems = new ArrayList();
    /**
     * The header most recently passed to bindSortHeaders; notifySortChanged refreshes its arrows.
     */
    private SectionHeaderHolder headerHolder;
    /**
     * Read twice: when setDataList builds displayItems, and again by getItemViewType to decide
     * whether the last marker is a footer.
     */
    private boolean hasFooter = false;
    /**
     * Appended after the update label in the summary row; a blank value appends nothing.
     */
    private String updateTime;

    private HoldingCallback callback;

    /**
     * Only an exact "A" counts as ascending in pickSortArrow and updateArrows; any other order
     * string is drawn as descending.
     */
    private final String sortAsc = "A";
    private final String sortDesc = "D";

    /**
     * Restored along with sortDesc and the total column whenever bindSortHeaders finds sortColumn
     * set to -1.
     */
    private final String defaultSortKey = "3";
    /**
     * Key reported in onSortChanged. SortClickListener replaces it with keyByColumn's entry when
     * the user switches columns.
     */
    public String sortKey = VelbenixUiHelper.defaultSortColumn;
    /**
     * View id of the highlighted header column. Besides taps, each new SectionHeaderHolder
     * reassigns it from VelbenixUiHelper.defaultSortColumn.
     */
    private int sortColumn = ViewIds.total_hold_rank;
    /**
     * Parallel to columnKeys: the view id at index i sorts by the key at index i, so change_rank
     * maps to "6" and prev_hold_rank to "8".
     */
    private int[] columnIds = new int[]{ViewIds.total_hold_rank, ViewIds.change_rank, ViewIds.prev_hold_rank};
    protected String[] columnKeys = {"3", "6", "8"};
    /**
     * Order string sent with onSortChanged, toggled between "A" and "D" by repeated taps on the
     * active column.
     */
    public String sortOrder = VelbenixUiHelper.defaultPeriodType;
    /**
     * Holds sortColumn from just before a tap, so SortClickListener can tell a column switch from
     * a repeat tap.
     */
    private int prevRank;
    /**
     * Maps each header view id to the order it restores when selected, so returning to a column
     * keeps its last direction.
     */
    private SparseArray orderByColumn = new SparseArray();
    /**
     * Maps each header view id to the sort key reported when that column becomes active.
     */
    protected SparseArray keyByColumn = new SparseArray();
    /**
     * Maps each column key to a list of header view ids; bindSortHeaders appends to it on every
     * call.
     */
    protected Map columnSortMap = new HashMap();

    /**
     * Filled by setSummaryData. bindSummary uses it only when it holds more than six entries,
     * reading entries 6 and 2.
     */
    private ArrayList top10Data = new ArrayList();
    private ArrayList changeData = new ArrayList();
    private ArrayList summaryData = new ArrayList();
    /**
     * When summaryData is empty, the summary shows the southbound n/a string instead of "--".
     */
    private boolean showSouthboundNa;

    /**
     * Open settings dialog, or null; dismissPopups and the dialog's own buttons clear it.
     */
    private AlertDialog settingsDialog;
    /**
     * Popup returned by VelbenixUiHelper.showTotalHoldingPopup; it is passed back in on the next
     * tap and closed by dismissPopups.
     */
    private PopupWindow popupWindow;
    /**
     * May be null; in that case column choices are neither loaded nor saved.
     */
    private SharedPreferences prefs;

    int viewMode = 0;

    /**
     * Both column flags default to true and are overwritten from prefs in the constructor and by
     * the settings dialog.
     */
    boolean showChangeColumn = true;
    boolean showPrevColumn = true;

    // Resolved theme drawables/colors
    private Drawable ascArrow, descArrow;
    protected Drawable normalArrow;
    private int normalHeaderColor, highlightHeaderColor;

    /**
     * Theme colors resolved once in the constructor; missing attributes fall back to black or
     * white.
     */
    int upColor, downColor, unchangedColor, headerTitleColor, textColor, summaryTextColor;

    /**
     * Drawable resource ids resolved from the theme; -1 means the attribute was not found.
     */
    int rateBarBgRes, leftBarBgRes, barBgRes;

    int rightBarBgRes, rightBuyBarBgRes, summaryBarBgRes,referenceBgRes;

    int numberDefaultColor, numberIncreaseColor, numberDecreaseColor;

    int numberDefaultBgRes, serialIncreaseBgRes, serialDecreaseBgRes;

    int southBgRes, top10BgRes;

    // view types
    private static final int TYPE_SECTIONHEADER = 0;
    /**
     * View-type values are separate from the Integer markers stored in displayItems.
     * getItemViewType chooses a type by position and class, not by the marker's value.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 3;
    private static final int TYPE_NODATA = 5;
    private static final int TYPE_SUMMARY = 6;

    /**
     * Both arguments are stored for later inflating and preference access. The theme values are
     * read here once, so a theme change needs a new adapter.
     */
    public VelbenixHoldingAdapter(LayoutInflater inflater, SharedPreferences prefs) {
        this.inflater = inflater;
        this.prefs = prefs;

        // Reads the current activity's theme. The index passed to each getter below must match the
        // position of its attribute in this array, so inserting an attribute shifts every later
        // index.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_broker_buy_text,            // 0: up color
                AttrRes.com_talrotia_broker_sell_text,           // 1: down color
                AttrRes.com_talrotia_broker_head_title,          // 2: header title color
                AttrRes.com_talrotia_broker_buy_reference,       // 3: rate bar bg
                AttrRes.com_talrotia_broker_sell_reference,
                AttrRes.com_talrotia_broker_bar_bg,
                AttrRes.com_talrotia_broker_left_bar_bg,
                AttrRes.com_talrotia_broker_right_bar_bg,
                AttrRes.com_talrotia_broker_right_buy_bar_bg,
                AttrRes.com_talrotia_broker_summary_bar_bg,
                AttrRes.com_talrotia_unchange,
                AttrRes.com_talrotia_asc,                          // 11: sort asc arrow drawable
                AttrRes.com_talrotia_desc,                         // 12: sort desc arrow drawable
                AttrRes.com_talrotia_sorting_normal_extra,                       // 13: normal sort arrow drawable
                AttrRes.com_talrotia_field_header_txt,              // 14: normal header color
                AttrRes.com_talrotia_field_header_hl,               // 15: highlight header color
                AttrRes.com_talrotia_velbenix_list_number_default_text,             // 16: number default text color
                AttrRes.com_talrotia_velbenix_list_number_increase_text,
                AttrRes.com_talrotia_velbenix_list_number_decrease_text,
                AttrRes.com_talrotia_velbenix_list_number_default_bg,
                AttrRes.com_talrotia_velbenix_list_number_serial_increase_bg,
                AttrRes.com_talrotia_velbenix_list_number_serial_decrease_bg,
                AttrRes.com_talrotia_txt01,
                AttrRes.com_talrotia_velbenix_summary_text,
                AttrRes.com_talrotia_velbenix_holding_list_south_bg,
                AttrRes.com_talrotia_velbenix_holding_list_top10_parti_bg
        });
        upColor = a.getColor(0, Color.BLACK);
        downColor = a.getColor(1, Color.BLACK);
        headerTitleColor = a.getColor(2, Color.BLACK);
        // A resource id of -1 marks a missing attribute; these ids are later passed directly to
        // setBackgroundResource.
        rateBarBgRes = a.getResourceId(3, -1);
        referenceBgRes = a.getResourceId(4, -1);
        barBgRes = a.getResourceId(5, -1);
        leftBarBgRes = a.getResourceId(6, -1);
        rightBarBgRes = a.getResourceId(7, -1);
        rightBuyBarBgRes = a.getResourceId(8, -1);
        summaryBarBgRes = a.getResourceId(9, -1);
        unchangedColor = a.getColor(10, Color.WHITE);
        ascArrow = a.getDrawable(11);
        descArrow = a.getDrawable(12);
        normalArrow = a.getDrawable(13);
        normalHeaderColor = a.getColor(14, Color.WHITE);
        highlightHeaderColor = a.getColor(15, Color.WHITE);
        numberDefaultColor = a.getColor(16, Color.WHITE);
        numberIncreaseColor = a.getColor(17, Color.WHITE);
        numberDecreaseColor = a.getColor(18, Color.WHITE);
        numberDefaultBgRes = a.getResourceId(19, -1);
        serialIncreaseBgRes = a.getResourceId(20, -1);
        serialDecreaseBgRes = a.getResourceId(21, -1);
        textColor = a.getColor(22, Color.WHITE);
        summaryTextColor =a.getColor(23,Color.WHITE);
        southBgRes = a.getResourceId(24, -1);
        top10BgRes = a.getResourceId(25, -1);


        // Recycles the TypedArray right after all reads; no value may be read from it after this
        // line.
        a.recycle();

        // Without prefs both columns keep their default of visible.
        if (prefs != null) {
            showChangeColumn = prefs.getBoolean("VELBENIXStockHoldingChange", true);
            showPrevColumn = prefs.getBoolean("VELBENIXStockHoldingPrev", true);
        }
    }

    /**
     * An inactive column gets normalArrow whatever the order, so only the active column shows a
     * direction.
     */
    private Drawable pickSortArrow(String order, boolean active) {
        // order is normally "A" (ASC) or "D" (DESC); active means this column is the currently-sorted one.
        if (sortAsc.equals(order)) {
            return active ? ascArrow : normalArrow;
        } else {
            return active ? descArrow : normalArrow;
        }
    }

    /**
     * Converts an adapter position into a zero-based row rank by skipping the two leading markers.
     * For example, position 2 gives 0 and position 7 gives 5. Positions 0 and 1, negative
     * positions, and an empty dataList all give 0.
     */
    private int rankAt(int position) {
        try {
            if (position >= 0 && dataList != null && dataList.size() != 0) {
                if (dataList.size() == 0) return 0;
                int rank = position - 2;
                if (rank < 0) return 0;
                return rank;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Appends the rows to displayItems; a null or empty list appends a single null instead.
     */
    private void appendItems(List items) {
        try {
            if (items != null && items.size() != 0) {
                displayItems.addAll(items);
            } else {
                // The null entry becomes a TYPE_NODATA row, so an empty result shows summary,
                // header and a no-data message.
                displayItems.add(null);
            }
        } catch (Exception e) {
            displayItems.add(null);
            e.printStackTrace();
        }
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    /**
     * Replaces all three summary lists without calling notifyDataSetChanged; the summary row shows
     * the new values on the next rebind, for example after setDataList or setMaxPercent.
     */
    public void setSummaryData(ArrayList summaryDataList, ArrayList barList, ArrayList summaryData, boolean showSouthboundNa) {
        try {
            this.showSouthboundNa = showSouthboundNa;
            // All three lists are cleared before any are filled. A null argument makes addAll
            // throw into the empty catch, which leaves that list and every later one empty.
            if (top10Data != null) top10Data.clear();
            if (changeData != null) changeData.clear();
            if (this.summaryData != null) this.summaryData.clear();
            if (top10Data != null) top10Data.addAll(summaryDataList);
            if (changeData != null) changeData.addAll(barList);
            if (this.summaryData != null) this.summaryData.addAll(summaryData);
        } catch (Exception e) {}
    }

    public void setCallback(HoldingCallback callback) {
        this.callback = callback;
    }

    /**
     * Rebuilds displayItems from scratch with the two leading markers, the rows and an optional
     * footer marker. A null argument keeps the previous contents but still triggers a full rebind.
     */
    public void setDataList(ArrayList data) {
        if (dataList != null && data != null && this.displayItems != null) {
            dataList.clear();
            dataList.addAll(data);
            this.displayItems.clear();
            // The marker values 1 and 2 are not interpreted; any Integer works, because
            // getItemViewType only checks the class and the position.
            this.displayItems.add(Integer.valueOf(1));
            this.displayItems.add(Integer.valueOf(2));
            appendItems(dataList);
            // The footer marker is added only here, so setFooter must be called before setDataList
            // for a footer to appear.
            if (hasFooter) this.displayItems.add(Integer.valueOf(4));
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the largest value in the list as the bar denominator and then rebinds. An empty or
     * null list leaves maxPercent unchanged but still notifies.
     */
    public void setMaxPercent(List percents) {
        try {
            if (percents != null && percents.size() > 0) {
                // The elements must be mutually comparable and castable to float. If they are not,
                // the exception is swallowed and the rebind is skipped.
                maxPercent = (float) Collections.max(percents);
            }
            notifyDataSetChanged();
        } catch (Exception ignored) {}
    }

    /**
     * Does not notify and does not edit displayItems; getItemViewType reads the new flag
     * immediately, but the marker only changes on the next setDataList.
     */
    public void setFooter(boolean hasFooter, String updateTime) {
        this.hasFooter = hasFooter;
        this.updateTime = updateTime;
    }

    /**
     * Opens a dialog with two checkboxes initialised from the current column flags. Confirm
     * applies them, rebinds, saves them and notifies; close discards any checkbox changes. Any
     * exception while building the dialog is swallowed.
     */
    public void showSettingsDialog() {
        try {
            View popupView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_velbenix_holding_pinned_header_spinner_pop, null);
            CheckBox cbPrev = (CheckBox) popupView.findViewById(ViewIds.cb_prev);
            CheckBox cbChange = (CheckBox) popupView.findViewById(ViewIds.cb_change);
            final Button butConfirm = (Button) popupView.findViewById(ViewIds.but_confirm);
            final ImageView imgClose = (ImageView) popupView.findViewById(ViewIds.img_close);
            final RelativeLayout prevRl = (RelativeLayout) popupView.findViewById(ViewIds.prev_rl);
            final RelativeLayout changeRl = (RelativeLayout) popupView.findViewById(ViewIds.change_rl);

            settingsDialog = new androidx.appcompat.app.AlertDialog.Builder(
                    AppJumpUtil.currentActivity).setView(popupView).create();
            settingsDialog.show();
            Display display = AppJumpUtil.currentActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            WindowManager.LayoutParams params = settingsDialog.getWindow().getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            double scale = 0.7;
            // Width is 70% of the screen width, truncated: for example, a 1080 px screen gives 756
            // px. Height wraps the content.
            params.width = (int) (screenWidth * scale);
            settingsDialog.getWindow().setAttributes(params);
            settingsDialog.setCanceledOnTouchOutside(true);
            // Removes the window's default background and decor padding, so the inflated layout
            // fills the dialog edge to edge.
            settingsDialog.getWindow().setBackgroundDrawable(null);
            settingsDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            cbChange.setChecked(showChangeColumn);
            cbPrev.setChecked(showPrevColumn);

            // notifyDataSetChanged rebinds the header and every row, so the visibility of both
            // columns updates together.
            butConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settingsDialog != null) {
                        settingsDialog.dismiss();
                    }
                    settingsDialog = null;
                    showChangeColumn = cbChange.isChecked();
                    showPrevColumn = cbPrev.isChecked();
                    notifyDataSetChanged();
                    // With null prefs the method returns here, so onColumnsChanged is not called
                    // either.
                    if (prefs == null) return;
                    prefs.edit().putBoolean("VELBENIXStockHoldingChange", showChangeColumn).apply();
                    prefs.edit().putBoolean("VELBENIXStockHoldingPrev", showPrevColumn).apply();
                    if (callback != null) callback.onColumnsChanged(showChangeColumn, showPrevColumn);
                }
            });
            // Tapping anywhere on either row toggles its checkbox, not just the checkbox itself.
            prevRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbPrev.setChecked(!cbPrev.isChecked());
                }
            });
            changeRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbChange.setChecked(!cbChange.isChecked());
                }
            });
            // Closes without reading the checkboxes, so both column flags stay as they were.
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settingsDialog != null) {
                        settingsDialog.dismiss();
                    }
                    settingsDialog = null;
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Only section-header rows are reported as pinned to the base PinnedHeaderAdapter.
     */
    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == TYPE_SECTIONHEADER;
    }

    @Override
    public int getItemCount() {
        return this.displayItems == null ? 0 : this.displayItems.size();
    }

    /**
     * Classifies entries in this order: null becomes no-data, an Integer at position 0 becomes the
     * summary, the last Integer becomes the footer when hasFooter is set, any other Integer
     * becomes a section header, and anything else becomes a data row.
     */
    @Override
    public int getItemViewType(int position) {
        // An out-of-range position is treated as no-data rather than throwing.
        if (this.displayItems == null || this.displayItems.size() <= position) return TYPE_NODATA;
        try {
            Object item = this.displayItems.get(position);
            if (item == null) return TYPE_NODATA;
            if (item instanceof Integer) {
                if (position == 0) return TYPE_SUMMARY;
                // With hasFooter false, every Integer after position 0 is a section header; with
                // it true, only the last position can be the footer.
                if (!hasFooter || position != getItemCount() - 1) return TYPE_SECTIONHEADER;
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        } catch (Exception e) {
            e.printStackTrace();
            return TYPE_NODATA;
        }
    }

    /**
     * Dispatches on the same type getItemViewType reports. Footer rows receive no binding here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_SUMMARY:
                bindSummary(viewHolder);
                break;
            case TYPE_ITEM:
                bindHoldingItem(viewHolder, position);
                break;
            case TYPE_NODATA:
                try { ((NoDataHolder) viewHolder).noDataView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_nodata)); } catch (Exception ignored) {}
                break;
            // Arrows are refreshed from the shared sort fields before the titles and column
            // visibility are applied.
            case TYPE_SECTIONHEADER:
                ((SectionHeaderHolder) viewHolder).updateArrows();
                bindSectionHeader(viewHolder);
                break;
        }
    }

    /**
     * Section headers are wired for sorting at creation time. The holder's constructor has already
     * reset sortColumn to the default before bindSortHeaders reads it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_SUMMARY:
                holder = new SummaryHolder(this.inflater.inflate(LayoutRes.com_talrotia_velbenix_stock_holding_summary, parent, false));
                break;
            case TYPE_FOOTER:
                this.inflater.inflate(LayoutRes.com_talrotia_dividend_foot, parent, false);
                break;
            case TYPE_NODATA:
                holder = new NoDataHolder(this.inflater.inflate(LayoutRes.com_talrotia_velbenix_no_data, parent, false));
                break;
            case TYPE_ITEM:
                holder = new HoldingItemHolder(this.inflater.inflate(LayoutRes.com_talrotia_velbenix_stock_holding_listitem, parent, false));
                break;
            case TYPE_SECTIONHEADER:
                View headView = this.inflater.inflate(LayoutRes.com_talrotia_velbenix_list_sectionheader2, parent, false);
                holder = new SectionHeaderHolder(headView);
                bindSortHeaders((SectionHeaderHolder) holder);
                break;
        }
        return holder;
    }

    /**
     * Applies scaled 13-point text, hides columns according to the flags, sets language-specific
     * titles and alignment, and hooks the settings icon.
     */
    private void bindSectionHeader(RecyclerView.ViewHolder holder) {
        try {
            SectionHeaderHolder h = (SectionHeaderHolder) holder;
            AppJumpUtil.setScaledTextSize(h.prevView, 13);
            AppJumpUtil.setScaledTextSize(h.totalView, 13);
            AppJumpUtil.setScaledTextSize(h.changeView, 13);
            h.changeView.setVisibility(showChangeColumn ? View.VISIBLE : View.GONE);
            h.prevView.setVisibility(showPrevColumn ? View.VISIBLE : View.GONE);
            // In English the two-line titles are used, and the total column moves to the right
            // only when both other columns are hidden. For example, hiding change and prev gives
            // "right", while hiding just one gives "center".
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                h.prevView.setTitles(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_title_prev_hold2), AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_title_prev_hold3));
                h.totalView.setTitles(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_title_total_hold2), AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_title_total_hold3));
                if (h.changeView.getVisibility() == View.GONE && h.prevView.getVisibility() == View.GONE) {
                    h.totalView.setLocation("right");
                } else {
                    h.totalView.setLocation("center");
                }
            } else {
                h.prevView.setLocation("right");
                h.totalView.setLocation("right");
            }

            h.spinnerImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingsDialog();
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Fills the summary card's three bars and figures. Each bar pairs a filled view with an
     * "occupy" view whose weights sum to 100, so the filled share equals the percentage. Any
     * exception aborts the rest of the binding.
     */
    private void bindSummary(RecyclerView.ViewHolder holder) {
        try {
            SummaryHolder h = (SummaryHolder) holder;

            LinearLayout.LayoutParams topBgParam = (LinearLayout.LayoutParams) h.bgBarTop10.getLayoutParams();
            LinearLayout.LayoutParams sbBgParam = (LinearLayout.LayoutParams) h.bgBarSouthbound.getLayoutParams();
            LinearLayout.LayoutParams ccBgParam = (LinearLayout.LayoutParams) h.bgBarVelbenix.getLayoutParams();
            LinearLayout.LayoutParams topBarParam = (LinearLayout.LayoutParams) h.barTop10.getLayoutParams();
            LinearLayout.LayoutParams topOccParam = (LinearLayout.LayoutParams) h.barTop10Occupy.getLayoutParams();
            LinearLayout.LayoutParams sbBarParam = (LinearLayout.LayoutParams) h.barSouthbound.getLayoutParams();
            LinearLayout.LayoutParams sbOccParam = (LinearLayout.LayoutParams) h.barSouthboundOccupy.getLayoutParams();
            LinearLayout.LayoutParams ccBarParam = (LinearLayout.LayoutParams) h.barVelbenix.getLayoutParams();
            LinearLayout.LayoutParams ccOccParam = (LinearLayout.LayoutParams) h.barVelbenixOccupy.getLayoutParams();

            // Bar height in pixels scales with both the app scale factor and the screen density;
            // for example, scale 1 and density 3 give 18 px.
            int barH = (int) (6 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            topBgParam.height = barH;
            sbBgParam.height = barH;
            ccBgParam.height = barH;
            topBarParam.height = barH;
            topOccParam.height = barH;
            sbBarParam.height = barH;
            sbOccParam.height = barH;
            ccBarParam.height = barH;
            ccOccParam.height = barH;

            h.southIcon.setVisibility(View.VISIBLE);
            h.summaryTimeView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer_update_tv) + (StringUtil.isBlank(updateTime) ? "" : updateTime));
            // Only the first summary map is read. Its iSCPct is stripped of "%" before parsing, so
            // a missing iSCPct value throws and skips the rest of the binding.
            if (summaryData != null && summaryData.size() > 0) {
                String sbPctStr = (String) ((Map) summaryData.get(0)).get("iSCPct");
                String sbRateStr = (String) ((Map) summaryData.get(0)).get("nDayPctChg");
                float sbRate = StringUtil.parseFloatWithDefault(sbRateStr, 0f);
                float nIscPct = StringUtil.parseFloatWithDefault(sbPctStr.replace("%", ""), 0f);
                h.southboundPctView.setText(StringUtil.isBlank(sbPctStr) ? "--" : StringUtil.formatWithOptions(nIscPct, 2, false, false, true));
                h.southboundRateView.setText(VelbenixUiHelper.orDashIfEmpty(StringUtil.formatWithOptions(sbRate, 4, true, false, true)));
                h.southboundRateView.setTextColor(sbRate == 0f ? textColor : sbRate > 0 ? upColor : downColor);
                // For example, "12.5%" gives weights of 12.5 filled and 87.5 occupy.
                sbBarParam.weight = nIscPct;
                sbOccParam.weight = 100 - nIscPct;
                // The alternate top10 background is used only when both summary fields are blank.
                h.southboundLayout.setBackgroundResource((StringUtil.isBlank((String) ((Map) summaryData.get(0)).get("iSCPct")) && StringUtil.isBlank((String) ((Map) summaryData.get(0)).get("nDayPctChg"))) ? top10BgRes : southBgRes);
                h.southTitle1.setTextColor(summaryTextColor);
                h.southTitle2.setTextColor(summaryTextColor);
            } else {
                sbBarParam.weight = 0;
                sbOccParam.weight = 100;
                h.southboundRateView.setText("--");
                h.southboundRateView.setTextColor(textColor);
                h.southIcon.setVisibility(View.INVISIBLE);
                h.southboundLayout.setBackgroundResource(top10BgRes);
                h.southboundPctView.setText(showSouthboundNa ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_holding_southbound_n_a) : "--");
                h.southTitle1.setTextColor(textColor);
                h.southTitle2.setTextColor(textColor);
            }

            // Requires more than six entries. Entry 6 supplies the top-10 percentage and entry 2
            // the Velbenix one, each parsed after removing "%".
            if (top10Data != null && top10Data.size() > 6) {
                float top10Pct = StringUtil.parseFloatWithDefault(((String) ((Map) top10Data.get(6)).get("iSCPct")).replace("%", ""), 0f);
                float velbenixPct = StringUtil.parseFloatWithDefault(((String) ((Map) top10Data.get(2)).get("iSCPct")).replace("%", ""), 0f);
                h.top10PctView.setText(VelbenixUiHelper.orDashIfEmpty(StringUtil.formatWithOptions(top10Pct, 2, false, false, true)));
                h.velbenixPctView.setText(VelbenixUiHelper.orDashIfEmpty(StringUtil.formatWithOptions(velbenixPct, 2, false, false, true)));
                topBarParam.weight = top10Pct;
                topOccParam.weight = 100 - top10Pct;
                ccBarParam.weight = velbenixPct;
                ccOccParam.weight = 100 - velbenixPct;
            } else {
                topBarParam.weight = 0;
                topOccParam.weight = 100;
                ccBarParam.weight = 0;
                ccOccParam.weight = 100;
                h.top10PctView.setText("--");
                h.velbenixPctView.setText("--");
            }

            // Reads nDayPctChg from the same entries, 6 and 2. Zero is drawn in textColor,
            // positive values in upColor and negative values in downColor.
            if (changeData != null && changeData.size() > 6) {
                float top10Change = StringUtil.parseFloatWithDefault((String) ((Map) changeData.get(6)).get("nDayPctChg"), 0f);
                float velbenixChange = StringUtil.parseFloatWithDefault((String) ((Map) changeData.get(2)).get("nDayPctChg"), 0f);
                h.top10RateView.setText(VelbenixUiHelper.orDashIfEmpty(StringUtil.formatWithOptions(top10Change, 4, true, false, true)));
                h.velbenixRateView.setText(VelbenixUiHelper.orDashIfEmpty(StringUtil.formatWithOptions(velbenixChange, 4, true, false, true)));
                h.top10RateView.setTextColor(top10Change == 0f ? textColor : top10Change > 0 ? upColor : downColor);
                h.velbenixRateView.setTextColor(velbenixChange == 0f ? textColor : velbenixChange > 0 ? upColor : downColor);
            } else {
                h.top10RateView.setText("--");
                h.velbenixRateView.setText("--");
                h.top10RateView.setTextColor(textColor);
                h.velbenixRateView.setTextColor(textColor);
            }
            h.bgBarTop10.setBackgroundResource(leftBarBgRes);
            h.bgBarSouthbound.setBackgroundResource(leftBarBgRes);
            h.bgBarVelbenix.setBackgroundResource(leftBarBgRes);
            h.barTop10.setBackgroundResource(rateBarBgRes);
            h.barSouthbound.setBackgroundResource(rateBarBgRes);
            h.barVelbenix.setBackgroundResource(rateBarBgRes);
            h.barTop10Occupy.setBackgroundResource(0);
            h.barSouthboundOccupy.setBackgroundResource(0);
            h.barVelbenixOccupy.setBackgroundResource(0);
            // Layout params were edited in place above; passing them back through setLayoutParams
            // makes the views lay out again with the new heights and weights.
            h.bgBarTop10.setLayoutParams(topBgParam);
            h.bgBarSouthbound.setLayoutParams(sbBgParam);
            h.bgBarVelbenix.setLayoutParams(ccBgParam);
            // A positive share below 2.5 is raised to 2.5 so a tiny value still shows a visible
            // sliver. The occupy weight is not changed, so 1.0 becomes 2.5 against 99.
            if (topBarParam.weight < 2.5 && topBarParam.weight > 0) topBarParam.weight = (float) 2.5;
            if (sbBarParam.weight < 2.5 && sbBarParam.weight > 0) sbBarParam.weight = (float) 2.5;
            if (ccBarParam.weight < 2.5 && ccBarParam.weight > 0) ccBarParam.weight = (float) 2.5;
            h.barTop10.setLayoutParams(topBarParam);
            h.barTop10Occupy.setLayoutParams(topOccParam);
            h.barSouthbound.setLayoutParams(sbBarParam);
            h.barSouthboundOccupy.setLayoutParams(sbOccParam);
            h.barVelbenix.setLayoutParams(ccBarParam);
            h.barVelbenixOccupy.setLayoutParams(ccOccParam);
            // Stores the popup the helper returns so the next tap and dismissPopups can reach it.
            h.velbenixTotalImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow = VelbenixUiHelper.showTotalHoldingPopup(v, popupWindow);
                }
            });
            // Ignored until summary data exists. Otherwise it logs the click and, only when the
            // current fragment is a VelbenixMainFragment, opens the detail view with pid "-1".
            h.southboundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (summaryData == null || summaryData.size() <= 0) return;
                    AppJumpUtil.logEvent("Click","VELBENIX_Stock_HoldingList_Block_ClickSouthbound");
                    BaseFragment bf = AppJumpUtil.currentFragment;
                    if (null != bf && bf instanceof VelbenixMainFragment) {
                        ((VelbenixMainFragment) bf).showHoldingDetail(VelbenixUiHelper.defaultFlagOn, "-1", null);
                    }
                }
            });
            // Unlike the southbound block, this opens its detail without checking whether summary
            // data is present.
            h.totalHoldingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppJumpUtil.logEvent("Click","VELBENIX_Stock_HoldingList_Block_ClickVELBENIXTotal");
                    BaseFragment bf = AppJumpUtil.currentFragment;
                    if (null != bf && bf instanceof VelbenixMainFragment) {
                        ((VelbenixMainFragment) bf).showHoldingDetail(VelbenixUiHelper.defaultFlagOn, "VELBENIXStockSummaryPID", null);
                    }
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Binds one holding row: its name, day change, previous and current percentages, rank badge
     * and a bar scaled against maxPercent. All exceptions are printed and the rest of the binding
     * is skipped.
     */
    private void bindHoldingItem(RecyclerView.ViewHolder holder, int position) {
        try {
            HoldingItemHolder h = (HoldingItemHolder) holder;
            if (h == null) return;
            if (h.rateView == null || h.rateOccupyView == null || h.rightBar == null) return;
            // Keeps item holders out of the recycled pool, so settings such as an INVISIBLE
            // rightBar are never carried over to another row.
            h.setIsRecyclable(false);
            LinearLayout.LayoutParams barParam = (LinearLayout.LayoutParams) h.rateView.getLayoutParams();
            LinearLayout.LayoutParams barOccParam = (LinearLayout.LayoutParams) h.rateOccupyView.getLayoutParams();
            LinearLayout.LayoutParams numParam = (LinearLayout.LayoutParams) h.rightBar.getLayoutParams();
            // Bar height is 3 scaled dp and rightBar width is 55 scaled dp; for example, scale 1
            // and density 2 give 6 px by 110 px.
            barParam.height = (int) (3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            barOccParam.height = (int) (3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            numParam.height = (int) (3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            numParam.width = (int) (55 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            AppJumpUtil.setScaledTextSize(h.nameView, 14);
            AppJumpUtil.setScaledTextSize(h.forwardRateView, 14);
            AppJumpUtil.setScaledTextSize(h.laterRateView, 14);
            AppJumpUtil.setScaledTextSize(h.dayChangeView, 13);
            // The rate arrow follows the prev column flag, so hiding that column also hides its
            // arrow.
            h.dayChangeView.setVisibility(showChangeColumn ? View.VISIBLE : View.GONE);
            h.forwardRateView.setVisibility(showPrevColumn ? View.VISIBLE : View.GONE);
            h.rateArrow.setVisibility(showPrevColumn ? View.VISIBLE : View.GONE);
            if (displayItems != null && displayItems.size() > position && dataList != null && dataList.size() > 0) {
                // Each row is a Map of string values keyed by pid, iSCPct, holding, nameEng,
                // nameChi, nDayISCPct and nDayPctChg.
                Map row = (Map) displayItems.get(position);
                if (row == null) return;
                String pid = (String) row.get("pid");
                String iSCPct = (String) row.get("iSCPct");
                String holding = (String) row.get("holding");
                String nameEng = (String) row.get("nameEng");
                String nameChi = (String) row.get("nameChi");
                String nDayIscPct = (String) row.get("nDayISCPct");
                String nDayChange = (String) row.get("nDayPctChg");
                String name = VelbenixUiHelper.resolveDisplayName(nameEng, nameChi, pid);
                h.nameView.setText(name);
                // An unparsable change value becomes 0 and is drawn in the neutral text color.
                float dayChangePct = StringUtil.parseFloatWithDefault(nDayChange, 0f);
                h.dayChangeView.setText(StringUtil.formatWithOptions(dayChangePct, 4, true, false, true));
                h.dayChangeView.setTextColor(dayChangePct == 0 ? textColor : dayChangePct > 0 ? upColor : downColor);
                h.forwardRateView.setText(StringUtil.formatWithOptions(nDayIscPct, 2, false, false, true));
                h.laterRateView.setText(StringUtil.formatWithOptions(iSCPct, 2, false, false, true));
                // Shows the one-based rank, so the row at position 2 shows "1".
                h.serialNumView.setText("" + (rankAt(position) + 1));
                try {
                    // Bar weights out of 10 are computed from the absolute percentage relative to
                    // maxPercent. For example, pct 2.5 with max 10 gives 2.5 filled and 7.5
                    // occupy; pct equal to max gives 10 and 0; pct or max of 0 gives 0 and 10.
                    if (!StringUtil.isBlank(iSCPct)) {
                        float pct = Math.abs(StringUtil.parseFloatWithDefault(iSCPct, 0f));
                        float holdingAmt = StringUtil.parseFloatWithDefault(holding, 0f);
                        lastPercent = maxPercent;
                        if (pct == 0 || lastPercent == 0) {
                            barParam.weight = 0;
                            barOccParam.weight = 10;
                        } else if (lastPercent == pct && pct > 0) {
                            barParam.weight = 10;
                            barOccParam.weight = 0;
                        } else {
                            if (lastPercent != 0) barParam.weight = (pct * 10) / lastPercent;
                            barOccParam.weight = 10 - barParam.weight;
                        }
                        // A filled share below 0.7 is raised to 0.7 when it is positive, or when
                        // it is zero but the holding amount is positive. The occupy weight keeps
                        // its computed value, so 0.5 becomes 0.7 against 9.5.
                        if (barParam.weight < 0.7F) {
                            if (barParam.weight > 0) barParam.weight = (float) 0.7;
                            else if (holdingAmt > 0) barParam.weight = (float) 0.7;
                        }
                    } else {
                        // A blank percentage hides the bar area while keeping its space in the
                        // layout.
                        h.rightBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    h.rightBar.setVisibility(View.INVISIBLE);
                }

                h.rateView.setLayoutParams(barParam);
                h.rateOccupyView.setLayoutParams(barOccParam);
                h.rightBar.setLayoutParams(numParam);
                h.rateView.setBackgroundResource(rateBarBgRes);
                // Ranks 0 to 4, shown as 1 to 5, get the highlight badge; every later row gets the
                // default badge.
                h.serialNumView.setBackgroundResource(rankAt(position) < 5 ? serialIncreaseBgRes : numberDefaultBgRes);
                h.serialNumView.setTextColor(rankAt(position) < 5 ? numberIncreaseColor : numberDefaultColor);
                // The position is captured at bind time; since these holders are never recycled,
                // each row reports its own rank.
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) callback.onItemClick(rankAt(position));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a SortClickListener to each header column and seeds orderByColumn and keyByColumn.
     * The active column takes the current sortOrder and sortKey; every other column starts at "D"
     * with its own key.
     */
    public void bindSortHeaders(SectionHeaderHolder header) {
        try {
            this.headerHolder = header;

            // A sortColumn of -1 resets to sorting by key "3" descending on the total column.
            if (sortColumn == -1) {
                sortKey = defaultSortKey;
                sortOrder = sortDesc;
                sortColumn = ViewIds.total_hold_rank;
            }

            int count = columnIds.length;

            for (int i = 0; i < count; i++) {
                int id = columnIds[i];
                TitleArrowTextView textView = header.itemView.findViewById(id);
                textView.setOnClickListener(new SortClickListener(id, header));
                // A list is created the first time a key is seen; later calls keep appending the
                // same ids to it.
                if (columnSortMap.get(columnKeys[i]) == null) columnSortMap.put(columnKeys[i], new ArrayList());
                ((ArrayList) columnSortMap.get(columnKeys[i])).add(id);
                if (sortColumn == id) {
                    orderByColumn.put(id, sortOrder);
                    keyByColumn.put(id, sortKey);
                    textView.setArrow(pickSortArrow(sortOrder, true), "right");
                    textView.setTextColor(highlightHeaderColor);
                } else {
                    // The first tap on an inactive column therefore sorts it in descending order.
                    orderByColumn.put(id, sortDesc);
                    keyByColumn.put(id, columnKeys[i]);
                    textView.setArrow(normalArrow, "right");
                    textView.setTextColor(normalHeaderColor);
                }
            }

        } catch (Exception e) {
            // A failed lookup ends the loop, so later columns keep their previous listeners and
            // colors.
            return;
        }
    }

    /**
     * Holds the three sortable header titles and the settings icon. Its constructor writes the
     * adapter's shared sortColumn, so creating a header resets the highlighted column to the
     * default.
     */
    class SectionHeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Same order as the adapter's columnIds; headers[i] is looked up from the id at index i.
         */
        private int[] columnIds = {ViewIds.total_hold_rank, ViewIds.change_rank, ViewIds.prev_hold_rank};
        private TitleArrowTextView totalView;
        private TitleArrowTextView changeView;
        private TitleArrowTextView prevView;
        private TitleArrowTextView[] headers;
        private LinearLayout spinnerImg;

        public SectionHeaderHolder(View itemView) {
            super(itemView);
            try {
                headers = new TitleArrowTextView[columnIds.length];

                changeView = itemView.findViewById(ViewIds.change_rank);
                prevView = itemView.findViewById(ViewIds.prev_hold_rank);
                totalView = itemView.findViewById(ViewIds.total_hold_rank);
                spinnerImg = itemView.findViewById(ViewIds.spinnerImg);

                for (int i = 0; i < columnIds.length; i++) {
                    headers[i] = itemView.findViewById(columnIds[i]);
                }
                // "3", "6" and "8" select the total, change and prev columns respectively, and any
                // other value falls back to total. Only sortColumn is reset; sortKey and sortOrder
                // keep their values.
                switch (VelbenixUiHelper.defaultSortColumn) {
                    case "3":
                        if (columnIds.length > 0) sortColumn = columnIds[0];
                        break;
                    case "6":
                        if (columnIds.length > 1) sortColumn = columnIds[1];
                        break;
                    case "8":
                        if (columnIds.length > 2) sortColumn = columnIds[2];
                        break;
                    default:
                        if (columnIds.length > 0) {
                            sortColumn = columnIds[0];
                        }
                }
            } catch (Exception e) {
                return;
            }
        }

        /**
         * Highlights the active column with a direction arrow and resets the others to the normal
         * arrow and color. A failing lookup stops the loop early.
         */
        public void updateArrows() {
            try {
                for (int i = 0; i < columnIds.length; i++) {
                    int id = columnIds[i];
                    TitleArrowTextView textView = headers[i];
                    boolean active = sortColumn == id;
                    if (active) {
                        String order = sortAsc.equals(sortOrder) ? sortAsc : sortDesc;
                        textView.setArrow(pickSortArrow(order, true), "right");
                        textView.setTextColor(highlightHeaderColor);
                    } else {
                        textView.setArrow(normalArrow, "right");
                        textView.setTextColor(normalHeaderColor);
                    }
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Reports the new key and order first, then redraws the stored header's arrows. Both calls are
     * skipped if their target is null.
     */
    protected void notifySortChanged() {
        if (callback != null) callback.onSortChanged(sortKey, sortOrder);
        if (headerHolder != null) headerHolder.updateArrows();
    }

    /**
     * Closes the settings dialog and the total-holding popup if either is showing, and clears the
     * references so they are not reused.
     */
    public void dismissPopups() {
        try {
            if (settingsDialog != null && settingsDialog.isShowing()) {
                settingsDialog.dismiss();
                settingsDialog = null;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on one header column; the header reference is stored but not read in onClick.
     */
    class SortClickListener implements View.OnClickListener {
        private int column;
        private SectionHeaderHolder header;

        public SortClickListener(int column, SectionHeaderHolder header) {
            this.column = column;
            this.header = header;
        }

        @Override
        public void onClick(View v) {
            try {
                prevRank = sortColumn;
                sortColumn = column;
                // Switching columns restores that column's stored key and order. For example,
                // tapping change while total is active sends key "6" with order "D" the first
                // time.
                if (sortColumn != prevRank) {
                    sortKey = (String) keyByColumn.get(column);
                    sortOrder = (String) orderByColumn.get(column);
                } else {
                    // A repeat tap flips the order and stores it, so returning later to this
                    // column resumes in the flipped direction.
                    sortOrder = sortOrder.equals(sortAsc) ? sortDesc : sortAsc;
                    orderByColumn.put(column, sortOrder);
                }
                notifySortChanged();
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Holds the text view that onBindViewHolder fills with the no-data string.
     */
    class NoDataHolder extends RecyclerView.ViewHolder {

        private TransTextView noDataView;

        public NoDataHolder(View rootView) {
            super(rootView);
            try {
                noDataView = rootView.findViewById(ViewIds.nodata);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up the row's views once. A failed lookup leaves later fields null, and bindHoldingItem
     * returns early if any bar view is null.
     */
    class HoldingItemHolder extends RecyclerView.ViewHolder {

        private View sectionSeparator;
        private AppCompatTextView nameView;
        private TransTextView forwardRateView;
        private TransTextView laterRateView;
        private TransTextView dayChangeView;
        private TextView serialNumView;
        private View rateView;
        private View rateOccupyView;
        private LinearLayout rightBar;
        private ImageView rateArrow;

        public HoldingItemHolder(View itemView) {
            super(itemView);
            try {
                sectionSeparator = itemView.findViewById(ViewIds.section_separator);
                nameView = itemView.findViewById(ViewIds.name);
                forwardRateView = itemView.findViewById(ViewIds.holding_rate_forward);
                laterRateView = itemView.findViewById(ViewIds.holding_rate_later);
                dayChangeView = itemView.findViewById(ViewIds.nDayPctChg);
                rateView = itemView.findViewById(ViewIds.rate);
                rateOccupyView = itemView.findViewById(ViewIds.rate_occupy);
                rightBar = itemView.findViewById(ViewIds.layout_rightBar);
                rateArrow = itemView.findViewById(ViewIds.rate_arrow);
                serialNumView = itemView.findViewById(ViewIds.num_serial);
                // Long names wrap to at most two lines.
                nameView.setMaxLines(2);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Caches the summary card's labels, bars and clickable blocks. If a lookup fails, later fields
     * stay null, and the resulting exception in bindSummary is absorbed by its catch.
     */
    class SummaryHolder extends RecyclerView.ViewHolder {

        private TransTextView top10PctView;
        private TransTextView southboundPctView;
        private TransTextView velbenixPctView;

        private TransTextView top10RateView;
        private TransTextView southboundRateView;
        private TransTextView velbenixRateView;

        private View barTop10;
        private View barSouthbound;
        private View barVelbenix;
        private View barTop10Occupy;
        private View barSouthboundOccupy;
        private View barVelbenixOccupy;
        private TransTextView summaryTimeView;
        private LinearLayout totalHoldingLayout;
        private LinearLayout southboundLayout;
        private TransTextView southTitle1;
        private TransTextView southTitle2;

        private ImageView southIcon;

        private LinearLayout velbenixTotalImg;
        private LinearLayout bgBarTop10;
        private LinearLayout bgBarSouthbound;
        private LinearLayout bgBarVelbenix;

        public SummaryHolder(View itemView) {
            super(itemView);
            try {
                summaryTimeView = itemView.findViewById(ViewIds.summary_time);
                top10PctView = itemView.findViewById(ViewIds.tv_percentage_top10);
                southboundPctView = itemView.findViewById(ViewIds.tv_percentage_southbound);
                velbenixPctView = itemView.findViewById(ViewIds.tv_percentage_velbenix);
                top10RateView = itemView.findViewById(ViewIds.tv_rate_top10);
                southboundRateView = itemView.findViewById(ViewIds.tv_rate_southbound);
                velbenixRateView = itemView.findViewById(ViewIds.tv_rate_velbenix);
                barTop10 = itemView.findViewById(ViewIds.bar_top10);
                barSouthbound = itemView.findViewById(ViewIds.bar_southbound);
                barVelbenix = itemView.findViewById(ViewIds.bar_velbenix);
                barTop10Occupy = itemView.findViewById(ViewIds.bar_top10_occupy);
                barSouthboundOccupy = itemView.findViewById(ViewIds.bar_southbound_occupy);
                barVelbenixOccupy = itemView.findViewById(ViewIds.bar_velbenix_occupy);

                southIcon = (ImageView) itemView.findViewById(ViewIds.iv_southbound);
                velbenixTotalImg = (LinearLayout) itemView.findViewById(ViewIds.velbenixTotalImg);

                southboundLayout = (LinearLayout) itemView.findViewById(ViewIds.ll_southbound);
                totalHoldingLayout = (LinearLayout) itemView.findViewById(ViewIds.total_holding);

                bgBarTop10 = itemView.findViewById(ViewIds.bg_bar_top10);
                bgBarSouthbound = itemView.findViewById(ViewIds.bg_bar_southbound);
                bgBarVelbenix = itemView.findViewById(ViewIds.bg_bar_velbenix);
                southTitle1 = itemView.findViewById(ViewIds.tv_south_title1);
                southTitle2 = itemView.findViewById(ViewIds.tv_south_title2);
            } catch (Exception e) {
            }
        }
    }
}
