/*
 * Drives a pinned-header RecyclerView list of holdings: a pie-chart summary row on top, a sortable
 * column header that pins, one row per data map, and then an optional footer or a single no-data
 * row. setHoldingData rebuilds rowItems as Integer markers plus data maps, and getItemViewType
 * turns each entry into a view type from its class and position. Two display toggles (the change
 * column and the holding-percentage column) are read from SharedPreferences, edited in a settings
 * dialog, and reported to the listener. Sorting is only tracked here: header clicks update
 * sortColumnId, sortField and sortOrder and pass them to the listener, and the rows change order
 * only when new data arrives through setHoldingData. setFooter must be called before
 * setHoldingData for the footer row to be added.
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

import app.broker.BrokerUtils;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the holdings list. It keeps the row model, the display toggles, the sort state and
 * the chart and popup references in one instance, and its holders and listeners all read that
 * shared state.
 */
public class VelbenixHoldingAdapter2 extends PinnedHeaderAdapter {
    // 基础
    private LayoutInflater inflater;
    /**
     * Holds the two display toggles under fixed keys. When it is null the toggles start as true
     * and are never saved.
     */
    private SharedPreferences prefs;

    // 数据
    private ArrayList dataList = new ArrayList();
    /**
     * Mixed row model: Integer markers for the chart, header and footer rows, one Map per data
     * row, or a single null that stands for "no data". dataList keeps a copy of the raw list and
     * is used only for emptiness checks while binding and indexing.
     */
    private List rowItems = new ArrayList();
    /**
     * Read only while setHoldingData rebuilds rowItems, so changing it through setFooter has no
     * effect until the next rebuild.
     */
    private boolean showFooter = false;
    private String footerUpdateTime = "";
    /**
     * Denominator for the bar widths in data rows. It stays 0 until setMaxChangePct receives a
     * non-empty list, and while it is 0 every bar is drawn at the minimum weight.
     */
    private float maxChangePct = 0f;
    /**
     * Set from maxChangePct on every data-row bind and used only as the divisor there.
     */
    private float barScale = 0f;
    /**
     * These toggles control both the data-row cells and the matching header columns. They change
     * only when the settings dialog is confirmed.
     */
    boolean showChange = true;
    boolean showHoldingPct = true;
    /**
     * Sort-order codes. "A" selects the ascending arrow and toggles to "D" on a repeat click.
     */
    private final String sortAscCode = "A";
    private final String sortDescCode = "D";
    private final String defaultSortKey = "6";

    /**
     * View id of the header column that is currently sorted. The HeaderHolder constructor
     * overwrites it from VelbenixUiHelper.defaultPeriodValue each time a header is created.
     */
    private int sortColumnId = ViewIds.total_hold_rank;
    /**
     * Parallel to sortFieldKeys: the column at index i sorts by the key at index i, so
     * total_hold_rank pairs with "6" and change_rank pairs with "7". Both arrays must keep the
     * same length and order.
     */
    private int[] sortColumnIds = new int[]{
            ViewIds.holding_value_rank,
            ViewIds.total_hold_rank,
            ViewIds.change_rank,
            ViewIds.holding_value_perce_rank
    };
    private String[] sortFieldKeys = new String[]{"3", "6", "7", "9"};
    /**
     * Compared only against "A" when an arrow is chosen. Any other value shows the descending
     * arrow.
     */
    public String sortOrder = VelbenixUiHelper.defaultPeriodUnit; // 默认排序顺序
    public String sortField = VelbenixUiHelper.defaultPeriodValue; // 使用预设的默认排序字段

    /**
     * Keyed by column view id. Stores each column's last order and field so that returning to a
     * column restores its previous direction.
     */
    private SparseArray columnSortOrder = new SparseArray();
    protected SparseArray columnSortField = new SparseArray();
    /**
     * Maps a field key to a list of column ids. setupHeader appends to it every time it runs, so
     * each header creation adds the ids again.
     */
    protected Map columnIdsByField = new HashMap();
    /**
     * Holds the previously sorted column while a click is handled, so a repeat click on the same
     * column can be told apart from a switch to another column.
     */
    private int lastSortColumn;

    // Dialog/Popup/View
    public IndustryPieView industryChart; // 饼图View
    /**
     * The most recently inflated chart layout. onCreateViewHolder assigns it just before the
     * ChartHolder constructor reads it.
     */
    private View chartView; // 饼图布局

    public interface VelbenixListener {
        void onItemClick(int position);              // 行点击
        /**
         * Receives the code chosen in the industry pie chart.
         */
        void onSelectionChanged(String sqlText);

        void onSortChanged(String id, String order); // 排序字段和顺序
        void onDisplaySettingsChanged(boolean showHoldingChange, boolean showHoldingPercent); // 显示设置变化
    }

    /**
     * May be null. Every callback site checks it first.
     */
    private VelbenixListener listener;
    /**
     * The settings dialog while it is open. It is set back to null after each dismissal so that
     * dismissPopups does not act on it again.
     */
    private AlertDialog dialog;
    /**
     * Set to the value returned by showDepositInfoPopup, which is passed the current value on the
     * next tap. dismissPopups closes it.
     */
    private PopupWindow popupWindow;
    /**
     * The header last passed to setupHeader. applySortAndRefresh updates its arrows.
     */
    private HeaderHolder headerHolder;
    /**
     * bindChartHolder reads entries 0 and 2, and only when the list has more than two entries.
     */
    private ArrayList summaryList = new ArrayList();  // 市值摘要数据
    private ArrayList top10List = new ArrayList();    // 饼图十大数据

    // 颜色/样式
    int buyTextColor, sellTextColor, headTitleColor;
    /**
     * Resource ids read from the theme. Each is -1 when its attribute is not defined.
     */
    int buyReferenceId, sellReferenceId, barBgId, leftBarBgId, rightBarBgId, rightBuyBarBgId, summaryBarBgId;
    int unchangeColor;
    private Drawable ascDrawable, descDrawable, normalSortDrawable;
    private int fieldHeaderTextColor, fieldHeaderHlColor;
    int numberDefaultTextColor, numberIncreaseTextColor, numberDecreaseTextColor;
    int numberDefaultBgId, numberSerialIncreaseBgId, numberSerialDecreaseBgId;

    /**
     * Reads every color and drawable from AppGlobals.currentActivity's theme, so an activity must
     * be current. The whole body is inside one try, so a failure leaves later fields at their Java
     * defaults (0, null, or the field initialisers).
     */
    public VelbenixHoldingAdapter2(LayoutInflater inflater, SharedPreferences prefs) {
        try {
            this.inflater = inflater;
            this.prefs = prefs;

            // 获取颜色和样式资源
            TypedArray ta = AppGlobals.currentActivity.obtainStyledAttributes(
                    new int[]{
                            AttrRes.com_talrotia_broker_buy_text,
                            AttrRes.com_talrotia_broker_sell_text,
                            AttrRes.com_talrotia_broker_head_title,
                            AttrRes.com_talrotia_broker_buy_reference,
                            AttrRes.com_talrotia_broker_sell_reference,
                            AttrRes.com_talrotia_broker_bar_bg,
                            AttrRes.com_talrotia_broker_left_bar_bg,
                            AttrRes.com_talrotia_broker_right_bar_bg,
                            AttrRes.com_talrotia_broker_right_buy_bar_bg,
                            AttrRes.com_talrotia_broker_summary_bar_bg,
                            AttrRes.com_talrotia_unchange,
                            AttrRes.com_talrotia_asc,
                            AttrRes.com_talrotia_desc,
                            AttrRes.com_talrotia_sorting_normal_extra,
                            AttrRes.com_talrotia_field_header_txt,
                            AttrRes.com_talrotia_field_header_hl,
                            AttrRes.com_talrotia_velbenix_list_number_default_text,
                            AttrRes.com_talrotia_velbenix_list_number_increase_text,
                            AttrRes.com_talrotia_velbenix_list_number_decrease_text,
                            AttrRes.com_talrotia_velbenix_list_number_default_bg,
                            AttrRes.com_talrotia_velbenix_list_number_serial_increase_bg,
                            AttrRes.com_talrotia_velbenix_list_number_serial_decrease_bg
                    });
            buyTextColor = ta.getColor(0, Color.BLACK);
            sellTextColor = ta.getColor(1, Color.BLACK);
            headTitleColor = ta.getColor(2, Color.BLACK);
            buyReferenceId = ta.getResourceId(3, -1);
            sellReferenceId = ta.getResourceId(4, -1);
            barBgId = ta.getResourceId(5, -1);
            leftBarBgId = ta.getResourceId(6, -1);
            rightBarBgId = ta.getResourceId(7, -1);
            rightBuyBarBgId = ta.getResourceId(8, -1);
            summaryBarBgId = ta.getResourceId(9, -1);
            unchangeColor = ta.getColor(10, -1);
            ascDrawable = ta.getDrawable(11);
            descDrawable = ta.getDrawable(12);
            normalSortDrawable = ta.getDrawable(13);
            fieldHeaderTextColor = ta.getColor(14, -1);
            fieldHeaderHlColor = ta.getColor(15, -1);
            numberDefaultTextColor = ta.getColor(16, -1);
            numberIncreaseTextColor = ta.getColor(17, -1);
            numberDecreaseTextColor = ta.getColor(18, -1);
            numberDefaultBgId = ta.getResourceId(19, -1);
            numberSerialIncreaseBgId = ta.getResourceId(20, -1);
            numberSerialDecreaseBgId = ta.getResourceId(21, -1);
            // Called after the last read, because the TypedArray must not be used once it is
            // recycled.
            ta.recycle();

            // Saved values override the defaults, and a key that was never saved falls back to
            // true.
            if (this.prefs != null) {
                this.showChange = this.prefs.getBoolean("VELBENIXParticipantsHoldingChange", true);
                this.showHoldingPct = this.prefs.getBoolean("VELBENIXParticipantsHoldingValuePercentage", true);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean isPinnedPosition(int position) {
        // Only the header row pins. The chart, data, footer and no-data rows scroll normally.
        return getItemViewType(position) == 0;
    }

    @Override
    public int getItemCount() {
        return rowItems == null ? 0 : rowItems.size();
    }

    // 行类型：0 表头, 1 页脚, 3 数据行, 5 无数据, 6 饼图
    @Override
    public int getItemViewType(int position) {
        // An index past the end of the list or a null entry both map to the no-data type.
        if (rowItems == null || rowItems.size() <= position) return 5;
        try {
            Object obj = rowItems.get(position);
            if (obj == null) return 5;
            // Integer markers are told apart by position, not by value. Position 0 is the chart,
            // the last position is the footer when showFooter is set, and any other Integer is the
            // header. Example: two data rows with a footer give rowItems [1,2,map,map,4], which
            // map to types 6,0,3,3,1.
            if (obj instanceof Integer) {
                if (position == 0) return 6;
                if (showFooter && position == getItemCount() - 1) return 1;
                return 0;
            }
            // Every other non-null entry is treated as a data row and cast to Map in bindDataRow.
            return 3;
        } catch (Exception e) {
            e.printStackTrace();
            return 5;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case 3:
                bindDataRow(holder, position);
                break;
            case 1:
                bindFooterRow(holder);
                break;
            case 0:
                ((HeaderHolder) holder).updateArrows();
                bindHeader(holder);
                break;
            case 5:
                bindEmptyRow(holder);
                break;
            case 6:
                bindChartHolder(holder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type leaves this as null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 3:
                View listItem = inflater.inflate(LayoutRes.com_talrotia_velbenix_participant_holding_listitem, parent, false);
                holder = new ItemHolder(listItem);
                break;
            case 0:
                View view = inflater.inflate(LayoutRes.com_talrotia_velbenix_participant_holding_header, parent, false);
                HeaderHolder header = new HeaderHolder(view);
                holder = header;
                // setupHeader runs only when a header view is created, not on every bind, so click
                // listeners and per-column sort entries are attached once for each header view.
                setupHeader(header);
                break;
            case 1:
                View footerView = inflater.inflate(LayoutRes.com_talrotia_broker_stock_footer, parent, false);
                holder = new FooterHolder(footerView);
                break;
            case 5:
                View emptyView = inflater.inflate(LayoutRes.com_talrotia_velbenix_no_data, parent, false);
                holder = new NoDataHolder(emptyView);
                break;
            case 6:
                // Stored in a field because the ChartHolder constructor below hands this view to
                // IndustryPieView.
                chartView = inflater.inflate(LayoutRes.com_talrotia_velbenix_participant_holding_industry_chart, parent, false);
                holder = new ChartHolder(chartView);
                break;
        }
        return holder;
    }

    /**
     * Binds one data row from its Map, sizes its bar, and wires the row and tag clicks. It returns
     * early when the bar views are missing or there is no data, and any exception is printed and
     * the row is left partly bound.
     */
    private void bindDataRow(RecyclerView.ViewHolder holder, int position) {
        try {
            final ItemHolder itemHolder = (ItemHolder) holder;
            if (itemHolder == null) return;
            if (itemHolder.rateView == null
                    || itemHolder.rateOccupyView == null
                    || itemHolder.barLayout == null) {
                return;
            }
            // The holder is never recycled, so the layout params and visibility changes made here
            // stay with this row only.
            itemHolder.setIsRecyclable(false);

            LinearLayout.LayoutParams rateViewParamsStart =
                    (LinearLayout.LayoutParams) itemHolder.rateView.getLayoutParams();
            LinearLayout.LayoutParams rateViewParamsEnd =
                    (LinearLayout.LayoutParams) itemHolder.rateOccupyView.getLayoutParams();
            LinearLayout.LayoutParams barLayoutParams =
                    (LinearLayout.LayoutParams) itemHolder.barLayout.getLayoutParams();

            // The bar is 3 dp tall scaled by the app factor. With scale 1 and density 2 that is 6
            // px, and the width line below gives 110 px.
            rateViewParamsStart.height = (int) (AppGlobals.getScaleFactor() * 3 * AppGlobals.density);
            rateViewParamsEnd.height = (int) (AppGlobals.getScaleFactor() * 3 * AppGlobals.density);
            barLayoutParams.height = (int) (AppGlobals.getScaleFactor() * 3 * AppGlobals.density);

            barLayoutParams.width = (int) (AppGlobals.getScaleFactor() * 55 * AppGlobals.density);

            // 设置字体大小
            AppGlobals.setScaledTextSize(itemHolder.heavyWeightedView, 10);
            AppGlobals.setScaledTextSize(itemHolder.codeView, 14);
            AppGlobals.setScaledTextSize(itemHolder.nameView, 14);
            AppGlobals.setScaledTextSize(itemHolder.iscPctView, 14);
            AppGlobals.setScaledTextSize(itemHolder.dayPctChgView, 13);
            AppGlobals.setScaledTextSize(itemHolder.marketCapValueView, 14);
            AppGlobals.setScaledTextSize(itemHolder.marketCapPctView, 14);

            itemHolder.dayPctChgView.setVisibility(showChange ? View.VISIBLE : View.GONE);
            itemHolder.marketCapPctView.setVisibility(showHoldingPct ? View.VISIBLE : View.GONE);

            // Reached after the size and visibility setup, so an empty list still gets sized views
            // but no text.
            if (rowItems == null || rowItems.size() <= position
                    || dataList == null || dataList.size() <= 0) {
                return;
            }

            Map rowData = (Map) rowItems.get(position);
            if (rowData == null) return;
            String nameEng = (String) rowData.get("nameEng");
            String nameChi = (String) rowData.get("nameChi");
            String iDayISCPct = (String) rowData.get("nDayISCPct");
            String iscPct = (String) rowData.get("iSCPct");
            String nDayPctChg = (String) rowData.get("nDayPctChg");
            String stockCode = (String) rowData.get("stockCode");
            String marketCapValue = (String) rowData.get("marketCapValue");
            String marketCapPct = (String) rowData.get("marketCapPct");
            String heavyWeighted = (String) rowData.get("heavyWeighted");

            // A blank code shows as "--". Otherwise the market prefix is removed before display.
            itemHolder.codeView.setText(StringUtil.isBlank(stockCode) ? "--" : QuoteHelper.stripMarketPrefix(stockCode));
            itemHolder.nameView.setText(BrokerUtils.getLocalized(nameEng, nameChi));
            // A parse result of -1 is treated as missing and passed to the formatter as null.
            itemHolder.marketCapValueView.setText(StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(marketCapValue) == -1 ? null : StringUtil.parseDoubleSafe(marketCapValue), 2, false));
            itemHolder.marketCapPctView.setText(StringUtil.formatWithOptions(marketCapPct, 2, false, false, true));
            itemHolder.iscPctView.setText(StringUtil.formatWithOptions(iscPct, 2, false, false, true));
            itemHolder.dayPctChgView.setText(StringUtil.formatScaled(nDayPctChg, 4, true, false, true));
            // The serial number is the data index plus one, so the data row at position 2 shows
            // "1".
            itemHolder.serialView.setText(getRowDataIndex(position) + 1 + "");

            // rateView and rateOccupyView split a total weight of 10. The filled part is 10 ×
            // |iscPct| / maxChangePct, so with a max of 20 and iscPct "5" the weights are 2.5 and
            // 7.5. A value equal to the max gives 10 and 0.
            try {
                if (!StringUtil.isBlank(iscPct)) {
                    float bar = Math.abs(StringUtil.parseFloatWithDefault(iscPct, 0f));
                    barScale = maxChangePct;
                    // A zero value or a zero scale gives the filled part a weight of 0 and the
                    // empty part 10. The minimum check below then raises the filled part only.
                    if (bar == 0f || barScale == 0f) {
                        rateViewParamsStart.weight = 0f;
                        rateViewParamsEnd.weight = 10 - rateViewParamsStart.weight;
                    } else if (barScale == bar && bar > 0) {
                        rateViewParamsStart.weight = 10;
                        rateViewParamsEnd.weight = 0;
                    } else {
                        // 确保分母不为0
                        if (barScale != 0f) {
                            rateViewParamsStart.weight = 10 * bar / barScale;
                        }
                        rateViewParamsEnd.weight = 10 - rateViewParamsStart.weight;
                    }
                    // 设置最小宽度
                    if (rateViewParamsStart.weight < 0.7f) {
                        rateViewParamsStart.weight = 0.7f;
                    }
                } else {
                    // INVISIBLE hides the bar but keeps its space, so the columns stay aligned.
                    itemHolder.barLayout.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                itemHolder.barLayout.setVisibility(View.INVISIBLE);
            }

            // Assigning the params back makes the mutated sizes and weights take effect.
            itemHolder.rateView.setLayoutParams(rateViewParamsStart);
            itemHolder.rateOccupyView.setLayoutParams(rateViewParamsEnd);
            itemHolder.barLayout.setLayoutParams(barLayoutParams);

            itemHolder.rateView.setBackgroundResource(buyReferenceId);

            // The first five data rows (data index 0 to 4) get the highlighted serial background
            // and text color, and all later rows use the defaults.
            itemHolder.serialView.setBackgroundResource(
                    getRowDataIndex(position) < 5 ? numberSerialIncreaseBgId : numberDefaultBgId
            );

            itemHolder.serialView.setTextColor(
                    getRowDataIndex(position) < 5 ? numberIncreaseTextColor : numberDefaultTextColor
            );

            VelbenixUiHelper.bindHeavyWeightedTag(heavyWeighted, itemHolder.heavyWeightedView, 12);

            // The position is captured at bind time and converted to a data index before it is
            // reported, so the row at position 4 reports 2.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(VelbenixHoldingAdapter2.this.getRowDataIndex(position));
                    }
                }
            });

            itemHolder.heavyWeightedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The returned popup is kept so that the next tap and dismissPopups can reach
                    // it.
                    popupWindow = VelbenixUiHelper.showDepositInfoPopup(itemHolder.itemView.getRootView(), popupWindow, AppGlobals.getResString(StringRes2.com_talrotia_velbenix_participants_popup_top_hold_title),
                            AppGlobals.getResString(StringRes2.com_talrotia_velbenix_participants_popup_top_hold_content));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the chart row's update time, total holding and top-ten share. The pie chart itself
     * gets its data through ChartHolder and setSummaryData, not here.
     */
    private void bindChartHolder(RecyclerView.ViewHolder holder) {
        try {
            ChartHolder chartHolder = (ChartHolder) holder;
            // The update time comes from setFooter. When it is blank only the label is shown.
            chartHolder.timeView.setText(AppGlobals.getResString(StringRes2.com_talrotia_broker_list_footer_update_tv) + (StringUtil.isBlank(footerUpdateTime) ? "" : footerUpdateTime));

            // 添加市值和前十大持仓数据
            String totalHolding = "";
            String top10Stocks = "";

            // Needs more than two summary entries. It takes marketCapValue from entry 0 and
            // marketCapPct from entry 2, and entry 1 is not read.
            if (summaryList != null && summaryList.size() > 2) {
                // 从摘要数据中提取市值和前十大持仓占比信息
                totalHolding = (String) ((Map) summaryList.get(0)).get("marketCapValue");
                top10Stocks = (String) ((Map) summaryList.get(2)).get("marketCapPct");
            }
            // 数据验证和格式化
            double holding = StringUtil.parseDoubleSafe(totalHolding);
            double stocks = StringUtil.parseDoubleSafe(top10Stocks);

            chartHolder.totalHoldingView.setText(StringUtil.isBlank(totalHolding) || holding == -1 ? "--" : StringUtil.formatByLanguage(holding, 2));
            chartHolder.top10StocksView.setText(StringUtil.isBlank(top10Stocks) || stocks == -1 ? "--" : StringUtil.formatWithOptions(stocks, 2, false, false, true));
        } catch (Exception ex) {
        }
    }

    private void bindFooterRow(RecyclerView.ViewHolder holder) {
        FooterHolder footerHolder = (FooterHolder) holder;
        // Shows only a fixed resource string. The update time passed to setFooter appears in the
        // chart row instead.
        footerHolder.footerView.setText(AppGlobals.getResString(StringRes2.com_talrotia_broker_list_footer));
    }

    private void bindEmptyRow(RecyclerView.ViewHolder holder) {
        NoDataHolder noDataHolder = (NoDataHolder) holder;
        noDataHolder.noDataView.setText(AppGlobals.getResString(StringRes2.com_talrotia_nodata));
    }

    /**
     * 绑定表头布局
     */
    private void bindHeader(final RecyclerView.ViewHolder holder) {
        // Unlike the other binders, this one rethrows failures as a RuntimeException, so a header
        // missing one of these views stops binding with an exception.
        try {
            final HeaderHolder headerHolder = (HeaderHolder) holder;

            AppGlobals.setScaledTextSize(headerHolder.changeView, 13);
            AppGlobals.setScaledTextSize(headerHolder.holdingValueView, 13);
            AppGlobals.setScaledTextSize(headerHolder.holdingValuePctView, 13);
            AppGlobals.setScaledTextSize(headerHolder.totalHoldView, 13);
            AppGlobals.setScaledTextSize(headerHolder.codeNameView, 13);

            // 根据开关控制显隐
            headerHolder.changeView.setVisibility(showChange ? View.VISIBLE : View.GONE);
            headerHolder.holdingValuePctView.setVisibility(showHoldingPct ? View.VISIBLE : View.GONE);

            // 弹窗设置入口
            headerHolder.spinnerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingsPopup();
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 显示设置弹窗
     */
    public void showSettingsPopup() {
        // Builds and shows the display-settings dialog. The checkbox states are applied only on
        // confirm, and closing the dialog discards them.
        try {
            // Inflated with a null parent and with the activity from AppGlobals, so the dialog's
            // window supplies the layout size.
            View dialogView = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_velbenix_participant_holding_pinned_header_spinner_pop, null);
            final CheckBox changeCheck = (CheckBox) dialogView.findViewById(ViewIds.cb_change);
            final CheckBox holdingCheck = (CheckBox) dialogView.findViewById(ViewIds.cb_holdingValue);
            Button confirmButton = (Button) dialogView.findViewById(ViewIds.but_confirm);
            ImageView closeImage = (ImageView) dialogView.findViewById(ViewIds.img_close);
            RelativeLayout changeRl = (RelativeLayout) dialogView.findViewById(ViewIds.change_rl);
            RelativeLayout holdingRl = (RelativeLayout) dialogView.findViewById(ViewIds.holding_rl);

            // The window attributes are changed after show(). The width is 70% of the screen, so a
            // 1080 px screen gives 756 px.
            dialog = new AlertDialog.Builder(AppGlobals.currentActivity).setView(dialogView).create();
            dialog.show();

            Display display = AppGlobals.currentActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = (int) (screenWidth * 0.7);
            dialog.getWindow().setAttributes(lp);
            dialog.setCanceledOnTouchOutside(true);
            // Clears the window background and padding so that the inflated layout fills the whole
            // dialog window.
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

            // Seeded from the current flags, so reopening the dialog always shows the applied
            // state.
            changeCheck.setChecked(showChange);
            holdingCheck.setChecked(showHoldingPct);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        // The flags are updated and the list refreshed before saving. If prefs is
                        // null it returns at that point, so the listener is not notified in that
                        // case.
                        showChange = changeCheck.isChecked();
                        showHoldingPct = holdingCheck.isChecked();

                        notifyDataSetChanged();

                        if (prefs == null) return;
                        // Each toggle is written with its own edit and apply.
                        prefs.edit().putBoolean("VELBENIXParticipantsHoldingChange", showChange).apply();
                        prefs.edit().putBoolean("VELBENIXParticipantsHoldingValuePercentage", showHoldingPct).apply();

                        if (listener != null) {
                            listener.onDisplaySettingsChanged(showChange, showHoldingPct);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Tapping anywhere on the row flips its checkbox, not just the box itself.
            changeRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCheck.setChecked(!changeCheck.isChecked());
                }
            });
            holdingRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holdingCheck.setChecked(!holdingCheck.isChecked());
                }
            });

            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog without copying the checkbox states into the flags.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 获取数据行的实际索引
     * 列表前两行为饼图和表头，需要减去
     */
    private int getRowDataIndex(int position) {
        // Converts a list position to a data index by subtracting the chart and header rows, so
        // position 5 gives 3. Negative positions, positions 0 and 1, and an empty data list all
        // give 0.
        try {
            // 检查位置有效性
            if (position < 0 || dataList == null || dataList.size() == 0) {
                return 0;
            }

            // 计算数据行的实际索引
            if (dataList == null || dataList.size() == 0) return 0;
            return position - 2 >= 0 ? position - 2 : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 加载数据行
     */
    private void appendRows(List list) {
        // A null or empty list adds one null entry, which getItemViewType shows as the no-data
        // row. A failure during addAll also adds that null.
        try {
            if (list == null || list.size() == 0) {
                rowItems.add(null);
                return;
            }
            rowItems.addAll(list);
        } catch (Exception ex) {
            rowItems.add(null);
            ex.printStackTrace();
        }
    }


    /**
     * 设置市值摘要数据和十大持仓股票数据
     * 
     * @param summaryList 市值摘要数据
     * @param top10List 十大持仓股票数据
     */
    public void setSummaryData(ArrayList summaryList, ArrayList top10List) {
        // Clears both lists and then copies the arguments in. A null argument makes
        // ArrayList.addAll throw a NullPointerException, which is caught here, so the lists stay
        // cleared and the chart update and refresh are skipped.
        try {
            if (this.summaryList != null) {
                this.summaryList.clear();
            }
            if (this.top10List != null) {
                this.top10List.clear();
            }

            if (this.summaryList != null) {
                this.summaryList.addAll(summaryList);
            }
            if (this.top10List != null) {
                this.top10List.addAll(top10List);
            }

            // 如果已经有饼图View，直接更新数据
            if (industryChart != null && this.top10List != null) {
                industryChart.setData(this.top10List);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            // 捕获可能的异常，防止应用崩溃
        }
    }

    public void setListener(VelbenixListener l) {
        this.listener = l;
    }

    /**
     * Rebuilds the row model as chart marker, header marker, data rows or the no-data placeholder,
     * then the footer marker when showFooter is set. A null argument skips the rebuild but still
     * refreshes the list.
     */
    public void setHoldingData(ArrayList data) {
        try {
            if (dataList != null && data != null && this.rowItems != null) {
                this.dataList.clear();
                this.dataList.addAll(data);

                this.rowItems.clear();
                // The marker values 1, 2 and 4 are never read. Only the Integer type and the
                // position matter to getItemViewType.
                this.rowItems.add(Integer.valueOf(1));
                this.rowItems.add(Integer.valueOf(2));

                appendRows(dataList);

                if (showFooter) {
                    rowItems.add(Integer.valueOf(4));
                }
            }
            notifyDataSetChanged();
        } catch (Exception ignore) {
        }
    }

    /**
     * 设置数据变化的最大值
     */
    public void setMaxChangePct(java.util.List list) {
        // Takes the largest element as the bar scale, so [1.5f, 3.2f] gives 3.2. The elements must
        // be mutually comparable and the result must be a Float. Otherwise an exception is caught,
        // the previous value is kept, and the refresh is skipped.
        try {
            if (list != null && list.size() > 0) {
                maxChangePct = (Float) Collections.max(list);
            }
            notifyDataSetChanged();
        } catch (Exception ignore) {
        }
    }

    /**
     * Stores the values without refreshing. The footer row appears or disappears on the next
     * setHoldingData, and the time appears the next time the chart row is bound.
     */
    public void setFooter(boolean show, String updateTime) {
        showFooter = show;
        footerUpdateTime = updateTime;
    }

    public void dismissPopups() {
        // Closes the settings dialog and the info popup if either is showing, and clears each
        // reference so a repeated call does nothing.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports the new sort to the listener and repaints the header arrows. The rows are not
     * reordered here.
     */
    private void applySortAndRefresh() {
        if (listener != null) {
            listener.onSortChanged(sortField, sortOrder);
        }
        headerHolder.updateArrows();
    }

    /**
     * Only forwards the pie-chart selection code to the listener.
     */
    private void dismissPopupsInternal(String selectionSql) {
        if (listener != null) {
            listener.onSelectionChanged(selectionSql);
        }
    }

    class NoDataHolder extends RecyclerView.ViewHolder {
        private TransTextView noDataView;

        public NoDataHolder(View view) {
            super(view);
            noDataView = view.findViewById(ViewIds.nodata);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        TextView footerView;

        /**
         * Index 1 of the attribute array is the background and index 0 is the text color, matching
         * the order of the array.
         */
        public FooterHolder(View itemView) {
            super(itemView);
            try {
                this.footerView = itemView.findViewById(ViewIds.footer);
                TypedArray ta = AppGlobals.currentActivity.obtainStyledAttributes(
                        new int[]{
                                AttrRes.com_talrotia_velbenix_remarks_text,
                                AttrRes.com_talrotia_velbenix_remarks_layout_bg
                        });
                footerView.setBackgroundColor(ta.getColor(1, -1));
                footerView.setTextColor(ta.getColor(0, -1));
                AppGlobals.setScaledTextSize(footerView, 13);
                ta.recycle();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 数据行
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private TransTextView codeView;
        private AppCompatTextView nameView;
        private TransTextView iscPctView;
        private TransTextView dayPctChgView;
        private TransTextView marketCapValueView;
        private TransTextView marketCapPctView;
        private TransTextView heavyWeightedView;
        private TextView serialView;
        private LinearLayout barLayout;
        private View rateView;
        private View rateOccupyView;

        /**
         * Looks up the row views once. findViewById returns null for an id that is missing, and
         * bindDataRow checks only the three bar views for null.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            try {
                codeView = itemView.findViewById(ViewIds.code);
                nameView = itemView.findViewById(ViewIds.name);
                iscPctView = itemView.findViewById(ViewIds.tv_iscpct);
                dayPctChgView = itemView.findViewById(ViewIds.tv_nDayPctChg);
                marketCapValueView = itemView.findViewById(ViewIds.tv_market_cap_value);
                marketCapPctView = itemView.findViewById(ViewIds.tv_market_cap_pct);
                heavyWeightedView = itemView.findViewById(ViewIds.heavyWeighted);
                rateView = itemView.findViewById(ViewIds.rate);
                rateOccupyView = itemView.findViewById(ViewIds.rate_occupy);
                barLayout = itemView.findViewById(ViewIds.layout_Bar);
                serialView = itemView.findViewById(ViewIds.num_serial);
                // 设置为单行
                nameView.setMaxLines(1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 饼图
     */
    class ChartHolder extends RecyclerView.ViewHolder {
        private TransTextView timeView;
        private TransTextView totalHoldingView;
        private TransTextView top10StocksView;

        /**
         * Only the first ChartHolder creates the IndustryPieView, bound to chartView at that
         * moment. Later holders reuse that chart and only load top10List into it.
         */
        public ChartHolder(View itemView) {
            super(itemView);
            try {
                timeView = itemView.findViewById(ViewIds.time);
                totalHoldingView = itemView.findViewById(ViewIds.total_holding);
                top10StocksView = itemView.findViewById(ViewIds.top10_stocks);
                if (industryChart == null) {
                    industryChart = new IndustryPieView(chartView);
                    // A chart selection is forwarded to onSelectionChanged through
                    // dismissPopupsInternal.
                    industryChart.setListener(new IndustryPieView.OnIndustrySelectedListener() {
                        @Override
                        public void onSelected(String code) {
                            dismissPopupsInternal(code);
                        }
                    });
                }
                if (industryChart != null && top10List != null) {
                    industryChart.setData(top10List);
                }
            } catch (Exception e) {
            }
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        private int[] sortIds;
        private TitleArrowTextView changeView;
        private TitleArrowTextView holdingValueView;
        private TitleArrowTextView holdingValuePctView;
        private TitleArrowTextView totalHoldView;
        private TextView codeNameView;
        private LinearLayout spinnerLayout;
        private TitleArrowTextView[] arrowViews;

        public HeaderHolder(View itemView) {
            super(itemView);
            try {
                // Uses the same order as sortColumnIds, and arrowViews[i] is the view for
                // sortIds[i].
                this.sortIds = new int[]{
                        ViewIds.holding_value_rank,
                        ViewIds.total_hold_rank,
                        ViewIds.change_rank,
                        ViewIds.holding_value_perce_rank
                };

                arrowViews = new TitleArrowTextView[sortIds.length];
                // 对应4个列头
                changeView = (TitleArrowTextView) itemView.findViewById(ViewIds.change_rank);
                holdingValueView = (TitleArrowTextView) itemView.findViewById(ViewIds.holding_value_rank);
                holdingValuePctView = (TitleArrowTextView) itemView.findViewById(ViewIds.holding_value_perce_rank);
                totalHoldView = (TitleArrowTextView) itemView.findViewById(ViewIds.total_hold_rank);
                spinnerLayout = (LinearLayout) itemView.findViewById(ViewIds.spinnerImg);
                codeNameView = itemView.findViewById(ViewIds.code_name);

                AppGlobals.setScaledTextSize(holdingValueView, 13);
                AppGlobals.setScaledTextSize(totalHoldView, 13);
                AppGlobals.setScaledTextSize(changeView, 13);
                AppGlobals.setScaledTextSize(holdingValuePctView, 13);

                for (int i = 0; i < sortIds.length; i++) {
                    arrowViews[i] = itemView.findViewById(sortIds[i]);
                }

                // Maps the default key to a column: "3" gives holding value, "7" gives change, "9"
                // gives holding percentage, and "6" or any other value gives total hold. This runs
                // before setupHeader, so a newly created header starts on the default column
                // again.
                switch (VelbenixUiHelper.defaultPeriodValue) {
                    case "7":
                        if (sortIds.length > 2) {
                            sortColumnId = sortIds[2];
                        }
                        break;
                    case "9":
                        if (sortIds.length > 3) {
                            sortColumnId = sortIds[3];
                        }
                        break;
                    case "3":
                        if (sortIds.length > 0) {
                            sortColumnId = sortIds[0];
                        }
                        break;
                    case "6":
                    default:
                        if (sortIds.length > 1) {
                            sortColumnId = sortIds[1];
                        }
                        break;
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * Highlights the active column with the arrow for sortOrder and resets every other column.
         * A missing view throws inside the loop, which is caught and leaves the remaining columns
         * unchanged.
         */
        public void updateArrows() {
            try {
                for (int i = 0; i < sortIds.length; i++) {
                    int id = sortIds[i];
                    TitleArrowTextView tv = arrowViews[i];
                    if (sortColumnId == id) {
                        Drawable d = pickArrowDrawable(sortOrder, true);
                        tv.setArrow(d, "right");
                        tv.setTextColor(fieldHeaderHlColor);
                    } else {
                        tv.setArrow(normalSortDrawable, "right");
                        tv.setTextColor(fieldHeaderTextColor);
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * "A" selects the ascending arrow and any other value selects the descending arrow. Passing
     * false returns the neutral arrow, but every caller here passes true.
     */
    private Drawable pickArrowDrawable(String field, boolean asc) {
        if (sortAscCode.equals(field)) {
            return asc ? ascDrawable : normalSortDrawable;
        } else {
            return asc ? descDrawable : normalSortDrawable;
        }
    }

    /**
     * Wires each sort column and seeds its stored field and order. The active column takes the
     * current sortField and sortOrder, and every other column starts at "D" with its own key.
     */
    public void setupHeader(final HeaderHolder h) {
        try {
            headerHolder = h;

            // A -1 column id falls back to total hold, sorted descending by key "6".
            if (sortColumnId == -1) {
                sortField = "6";
                sortOrder = "D";
                sortColumnId = ViewIds.total_hold_rank;
            }

            for (int i = 0; i < sortColumnIds.length; i++) {
                int id = sortColumnIds[i];
                final int columnId = id;
                final TitleArrowTextView tv = h.itemView.findViewById(id);
                tv.setOnClickListener(new SortClickListener(columnId, h));

                if (columnIdsByField.get(sortFieldKeys[i]) == null) {
                    columnIdsByField.put(sortFieldKeys[i], new ArrayList<>());
                }
                ((ArrayList) columnIdsByField.get(sortFieldKeys[i])).add(id);
                // Example: with total_hold_rank active and sortOrder "A", that column stores "A",
                // while change_rank stores "D" with key "7".
                if (sortColumnId == id) {
                    columnSortOrder.put(id, sortOrder);
                    columnSortField.put(id, sortField);
                    Drawable d = pickArrowDrawable(sortOrder, true);
                    tv.setArrow(d, "right");
                    tv.setTextColor(fieldHeaderHlColor);
                } else {
                    columnSortOrder.put(id, "D");
                    columnSortField.put(id, sortFieldKeys[i]);
                    tv.setArrow(normalSortDrawable, "right");
                    tv.setTextColor(fieldHeaderTextColor);
                }
            }
        } catch (Exception ignore) {
        }
    }

    class SortClickListener implements View.OnClickListener {
        private int columnId;
        private VelbenixHoldingAdapter2.HeaderHolder headerHolder;

        public SortClickListener(int columnId, VelbenixHoldingAdapter2.HeaderHolder headerHolder) {
            this.columnId = columnId;
            this.headerHolder = headerHolder;
        }

        @Override
        public void onClick(View v) {
            // Switching columns restores that column's stored field and order. Clicking the active
            // column again flips A and D and saves the result. Example: change_rank at "D" clicked
            // again becomes "A"; after moving to another column and back, it resumes at "A".
            try {
                lastSortColumn = sortColumnId;
                sortColumnId = columnId;

                if (sortColumnId != lastSortColumn) {
                    sortField = (String) columnSortField.get(columnId);
                    sortOrder = (String) columnSortOrder.get(columnId);
                } else {
                    sortOrder = sortOrder.equals(sortAscCode) ? sortDescCode : sortAscCode;
                    columnSortOrder.put(columnId, sortOrder);
                }

                VelbenixHoldingAdapter2.this.applySortAndRefresh();
            } catch (Exception e) {
            }
        }
    }
}
