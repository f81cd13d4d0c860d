/*
 * Drives a sectioned RecyclerView of holding changes, with a summary row at position 0, an
 * increase section and a decrease section, each under a header that pins while scrolling, and an
 * optional footer. setData flattens the two section lists into one items list of Integer markers,
 * row maps and null placeholders, and getItemViewType reads each view type back from the kind of
 * object at a position. Bar widths for rows come from the maxima given to setMaxRatios, and the
 * summary split comes from the totals given to setTotals. The header filter dialog turns the three
 * columns of each section on or off and saves the flags to SharedPreferences. A popup list selects
 * the option that the summary label shows.
 */
package app.velbenix;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.talrotia.android.iq.R;

/**
 * Extends the library PinnedHeaderAdapter, which pins every position for which isPinnedPosition
 * returns true. The constructor fills items with nothing, so getItemCount is 0 until setData has
 * been called.
 */
public class VelbenixSummaryAdapter extends PinnedHeaderAdapter {

    /**
     * Gets row clicks, filter confirmations and spinner picks. It may be null, and every call site
     * checks for that first.
     */
    private OnSummaryActionListener listener;

    public interface OnSummaryActionListener {
        /**
         * section is 0 for the increase list and 1 for the decrease list. dataPosition is the row
         * index inside that section, from toDataPosition.
         */
        void onStockClicked(int section, int dataPosition);
        /**
         * Sends all six flags after a confirm, not only the three of the section that was edited.
         */
        void onFilterChanged(int section, boolean showChangeIn, boolean showPrev, boolean showTotal,
                             boolean showChangeDe, boolean showPrev2, boolean showTotal2);
        /**
         * In this adapter the only caller passes the constant 2.
         */
        void onSpinnerSelected(int displayStageFlag);
    }

    /**
     * These values are returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder. TYPE_SECTION_HEADER is 0, and getSectionIndex and getDataSection also
     * return it as the section index 0.
     */
    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_STOCK_ITEM = 3;
    private static final int TYPE_NO_DATA = 5;
    private static final int TYPE_SUMMARY = 6;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    /**
     * Copy of the caller's list. Element 0 is the increase rows and element 1 is the decrease
     * rows. Each element is a List of Maps or null.
     */
    private List data;
    /**
     * Flat list of what the RecyclerView shows. Integer entries are markers, Map entries are stock
     * rows, and null stands for an empty section.
     */
    private List items = new ArrayList<>();
    /**
     * Read only when setData builds items and in getItemViewType. Changing it without calling
     * setData again leaves the footer marker out of step.
     */
    private boolean showFooter = false;
    int pinnedSection = 0;

    /**
     * Largest value from each bar list. A row bar is scaled against the value for its section, and
     * 0 means no bar.
     */
    private float maxIncrease = 0f;
    private float maxDecrease = 0f;
    /**
     * Scratch value that bindStockItem sets again for each row it binds. It has no meaning between
     * binds.
     */
    private float currentMax = 0f;
    /**
     * Net buy and sell amounts for the summary row. setTotals replaces null with zero, and
     * bindSummary sets one of them to zero when its section is empty.
     */
    private BigDecimal buyTotal = BigDecimal.ZERO, sellTotal = BigDecimal.ZERO;

    /**
     * Column visibility for increase rows (Change, Prev, Total) and the same for decrease rows.
     * Each defaults to shown and is loaded from prefs in the constructor.
     */
    boolean showIncreaseChange = true;
    boolean showIncreasePrev = true;
    boolean showIncreaseTotal = true;
    boolean showDecreaseChange = true;
    boolean showDecreasePrev = true;
    boolean showDecreaseTotal = true;

    /**
     * Shown after the update label in every section header. It is set through setFooter.
     */
    private String updateTime;

    /**
     * Theme colours and drawable ids, read once in the constructor from the styled attributes of
     * the current activity.
     */
    int colorBuy;
    int colorSell;
    int colorHeader;
    int buyReferenceRes;
    int sellReferenceRes;
    int barBgRes;
    int leftBarBgRes;
    int rightBarBgRes;
    int rightBuyBarBgRes;
    int summaryBarBgRes;
    int unchangeColor;
    int defaultTextColor;
    int increaseTextColor;
    int decreaseTextColor;
    int defaultBgRes;
    int serialIncreaseBgRes;
    int serialDecreaseBgRes;
    int decreaseBarRes;
    /**
     * Labels for the summary popup, taken from a string array resource. bindSummary shows one of
     * them, chosen by VelbenixUiHelper.defaultSpanCount.
     */
    private List spinnerOptions;

    /**
     * Needs a current activity from AuxiliaryUtil to read theme attributes. The list is copied,
     * but items stays empty until setData runs.
     */
    public VelbenixSummaryAdapter(List list, LayoutInflater inflater, SharedPreferences prefs) {
        this.inflater = inflater;
        this.prefs = prefs;
        this.data = new ArrayList<>(list);
        // The index of each attribute in this array is the index passed to ta.getColor or
        // ta.getResourceId below. Reordering the array breaks the mapping.
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_broker_buy_text, R.attr.com_talrotia_broker_sell_text, R.attr.com_talrotia_broker_head_title, R.attr.com_talrotia_broker_buy_reference, R.attr.com_talrotia_broker_sell_reference, R.attr.com_talrotia_broker_bar_bg, R.attr.com_talrotia_broker_left_bar_bg, R.attr.com_talrotia_broker_right_bar_bg, R.attr.com_talrotia_broker_right_buy_bar_bg, R.attr.com_talrotia_broker_summary_bar_bg, R.attr.com_talrotia_unchange, R.attr.com_talrotia_velbenix_list_number_default_text, R.attr.com_talrotia_velbenix_list_number_increase_text, R.attr.com_talrotia_velbenix_list_number_decrease_text, R.attr.com_talrotia_velbenix_list_number_default_bg, R.attr.com_talrotia_velbenix_list_number_serial_increase_bg, R.attr.com_talrotia_velbenix_list_number_serial_decrease_bg, R.attr.com_talrotia_velbenix_decrease_bar});
        // These three colours fall back to opaque black when the theme leaves them unset.
        colorBuy = ta.getColor(0, 0xff000000);
        colorSell = ta.getColor(1, 0xff000000);
        colorHeader = ta.getColor(2, 0xff000000);
        // A missing drawable attribute gives -1, which is later passed to setBackgroundResource
        // unchanged.
        buyReferenceRes = ta.getResourceId(3, -1);
        sellReferenceRes = ta.getResourceId(4, -1);
        barBgRes = ta.getResourceId(5, -1);
        leftBarBgRes = ta.getResourceId(6, -1);
        rightBarBgRes = ta.getResourceId(7, -1);
        rightBuyBarBgRes = ta.getResourceId(8, -1);
        summaryBarBgRes = ta.getResourceId(9, -1);
        // A fallback of -1 as an int colour is 0xFFFFFFFF, which is opaque white.
        unchangeColor = ta.getColor(10, -1);
        defaultTextColor = ta.getColor(11, -1);
        increaseTextColor = ta.getColor(12, -1);
        decreaseTextColor = ta.getColor(13, -1);
        defaultBgRes = ta.getResourceId(14, -1);
        serialIncreaseBgRes = ta.getResourceId(15, -1);
        serialDecreaseBgRes = ta.getResourceId(16, -1);
        decreaseBarRes = ta.getResourceId(17, -1);
        // A TypedArray must be recycled after use, and it can't be read after this line.
        ta.recycle();
        spinnerOptions = new ArrayList<>();
        spinnerOptions.addAll(Arrays.asList(AppJumpUtil.getStringArray(R.array.com_talrotia_velbenix_summary_spinner)));

        // Without prefs all six flags stay true, and the filter dialog's confirm leaves them
        // unchanged.
        if(prefs != null) {
            showIncreaseChange = prefs.getBoolean("VELBENIXStockIncreaseChange", true);
            showIncreasePrev = prefs.getBoolean("VELBENIXStockIncreasePrev", true);
            showIncreaseTotal = prefs.getBoolean("VELBENIXStockIncreaseTotal", true);

            showDecreaseChange = prefs.getBoolean("VELBENIXStockDecreaseChange", true);
            showDecreasePrev = prefs.getBoolean("VELBENIXStockDecreasePrev", true);
            showDecreaseTotal = prefs.getBoolean("VELBENIXStockDecreaseTotal", true);
        }
    }


    /**
     * Bound for null placeholders and for any position that getItemViewType can't resolve.
     */
    class NoDataHolder extends RecyclerView.ViewHolder {
        private TransTextView noData;

        public NoDataHolder(View view) {
            super(view);
            noData = (TransTextView) view.findViewById(R.id.nodata);
        }


    }

    /**
     * One stock row: name, change in shares with a proportional bar, the two holding rates with an
     * arrow between them, the day percent change and a serial number.
     */
    class StockChangeHolder extends RecyclerView.ViewHolder {
        private TransTextView code, shares, holdingRateForward, holdingRateLater, dayPctChange;
        private AppCompatTextView name;
        private View rate, rateOccupy;
        private LinearLayout barLayout;
        private ImageView rateArrow;
        private TextView serialNumber;

        public StockChangeHolder(View view) {
            super(view);
            code = (TransTextView) view.findViewById(R.id.code);
            name = (AppCompatTextView) view.findViewById(R.id.name);
            shares = (TransTextView) view.findViewById(R.id.stock_shares);
            holdingRateForward = (TransTextView) view.findViewById(R.id.holding_rate_forward);
            holdingRateLater = (TransTextView) view.findViewById(R.id.holding_rate_later);
            dayPctChange = (TransTextView) view.findViewById(R.id.nDayPctChg);
            rate = view.findViewById(R.id.rate);
            rateOccupy = view.findViewById(R.id.rate_occupy);
            barLayout = (LinearLayout) view.findViewById(R.id.layout_Bar);
            rateArrow = (ImageView) view.findViewById(R.id.rate_arrow);
            serialNumber = (TextView) view.findViewById(R.id.num_serial);
            // The code view stays hidden for every row. bindStockItem never makes it visible
            // again.
            code.setVisibility(View.GONE);
            name.setMaxLines(2);
        }


    }

    /**
     * Header of one section, with its title, update time, column titles and the button that opens
     * the filter dialog.
     */
    class SectionHeaderHolder extends RecyclerView.ViewHolder {
        private TransTextView topText, headerTime, prevHold, prevHold2, totalHold, totalHold2, changeInHold, change;
        private ImageView totalArrow, changeArrow;
        private TextView codeName;
        private LinearLayout changeLayout, prevLayout, totalLayout, spinnerLayout;

        public SectionHeaderHolder(View view) {
            super(view);
            topText = (TransTextView) view.findViewById(R.id.top);
            headerTime = (TransTextView) view.findViewById(R.id.header_time);
            codeName = (TextView) view.findViewById(R.id.codeName);
            changeInHold = (TransTextView) view.findViewById(R.id.chg_in_hold);

            change = (TransTextView) view.findViewById(R.id.change);
            prevHold = (TransTextView) view.findViewById(R.id.prev_hold);
            prevHold2 = (TransTextView) view.findViewById(R.id.prev_hold2);
            totalHold = (TransTextView) view.findViewById(R.id.total_hold);
            totalHold2 = (TransTextView) view.findViewById(R.id.total_hold2);
            spinnerLayout = (LinearLayout) view.findViewById(R.id.spinnerImg);

            changeLayout = (LinearLayout) view.findViewById(R.id.chg_in_hold_layout);
            prevLayout = (LinearLayout) view.findViewById(R.id.prev_ll);
            totalLayout = (LinearLayout) view.findViewById(R.id.total_ll);

            totalArrow = (ImageView) view.findViewById(R.id.total_arrow);
            changeArrow = (ImageView) view.findViewById(R.id.chg_arrow);

            // The second title lines are hidden by default. In English each title is split across
            // two views.
            prevHold2.setVisibility(View.GONE);
            totalHold2.setVisibility(View.GONE);

            prevHold.setText(AppJumpUtil.getResString(R.string.com_talrotia_velbenix_title_prev_hold));
            totalHold.setText(AppJumpUtil.getResString(R.string.com_talrotia_velbenix_title_total_hold));

            // In English the prev and total titles use the two-part strings and show both views.
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                prevHold2.setVisibility(View.VISIBLE);
                totalHold2.setVisibility(View.VISIBLE);

                prevHold.setText(AppJumpUtil.getResString(R.string.com_talrotia_velbenix_title_prev_hold2));
                prevHold2.setText(AppJumpUtil.getResString(R.string.com_talrotia_velbenix_title_prev_hold3));
                totalHold.setText(AppJumpUtil.getResString(R.string.com_talrotia_velbenix_title_total_hold2));
                totalHold2.setText(AppJumpUtil.getResString(R.string.com_talrotia_velbenix_title_total_hold3));
            }
        }


    }

    /**
     * Footer row whose colours come from two theme attributes of the current activity.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        TextView footer;

        public FooterHolder(View view) {
            super(view);
            footer = (TextView) view.findViewById(R.id.footer);
            TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[] {R.attr.com_talrotia_velbenix_remarks_text, R.attr.com_talrotia_velbenix_remarks_layout_bg});
            // Index 1 is the background and index 0 is the text colour. Both fall back to white.
            footer.setBackgroundColor(ta.getColor(1, Color.WHITE));
            footer.setTextColor(ta.getColor(0, Color.WHITE));
            AppJumpUtil.setScaledTextSize(footer, 13);
            ta.recycle();
        }
    }

    /**
     * Summary row: net buy and sell figures, their percentages, two weighted bars, a headline
     * sentence and the option label that opens the popup.
     */
    class SummaryHolder extends RecyclerView.ViewHolder {
        private TextView netBuyText, netSellText, buyRate, sellRate;
        private TextView buyBar, sellBar;
        private LinearLayout top5Summary;
        private ConstraintLayout container;
        private TransTextView summary, brokerName;
        private LinearLayout summaryImage;

        public SummaryHolder(View view) {
            super(view);
            // If a lookup or cast throws, the fields after it stay null. bindSummary would then
            // throw, and its own catch stops the binding.
            try {
                summary = (TransTextView) view.findViewById(R.id.tv_summary);
                container = (ConstraintLayout) view.findViewById(R.id.conL);
                this.netBuyText = (TextView) view.findViewById(R.id.tv_netBuy);
                buyBar = (TextView) view.findViewById(R.id.buyBar);
                sellBar = (TextView) view.findViewById(R.id.sellBar);
                this.netSellText = (TextView) view.findViewById(R.id.tv_netSell);
                this.buyRate = (TextView) view.findViewById(R.id.tv_buyRate);
                this.sellRate = (TextView) view.findViewById(R.id.tv_sellRate);
                top5Summary = (LinearLayout) view.findViewById(R.id.top5_Summary);
                summaryImage = (LinearLayout) view.findViewById(R.id.summary_img);
                brokerName = (TransTextView) view.findViewById(R.id.tv_broker_name);
            } catch (Exception e) {

            }
        }


    }


    /**
     * Only section headers pin. The summary and footer markers are Integers too, but
     * getItemViewType gives them other types.
     */
    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_HEADER;
    }

    @Override
    public int getItemCount() {
        // Counts markers and null placeholders along with rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Chooses the type from the object stored at the position. Integer markers give the summary
     * (position 0), the footer (the last position when showFooter is set) or a header. A null
     * gives no data, and any other object gives a stock row.
     */
    @Override
    public int getItemViewType(int position) {
        if (items == null) return TYPE_NO_DATA;
        // An out-of-range position binds a no-data view instead of throwing.
        if (items.size() <= position) return TYPE_NO_DATA;
        try {
            Object obj = items.get(position);
            if (obj == null) return TYPE_NO_DATA;
            if (obj instanceof Integer) {
                if (position == 0) return TYPE_SUMMARY;
                // The footer is matched by position, not by its marker value 4. It is recognised
                // only while showFooter is true.
                if (showFooter && position == this.getItemCount() - 1) return TYPE_FOOTER;
                return TYPE_SECTION_HEADER;
            } else {
                return TYPE_STOCK_ITEM;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return TYPE_NO_DATA;
        }
    }

    /**
     * Sends each type to its binder. Stock rows also need their section, worked out from the
     * position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_SUMMARY:
                bindSummary(holder);
                break;
            case TYPE_SECTION_HEADER:
                bindSectionHeader(holder, position);
                break;
            case TYPE_STOCK_ITEM:
                // Gives 0 or 1 from the size of the increase list. For example, with 3 increase
                // rows, positions 2 to 4 are section 0.
                int section = getSectionIndex(position);
                bindStockItem(holder, section, position);
                break;
            case TYPE_FOOTER:
                FooterHolder footerHolder = (FooterHolder) holder;
                footerHolder.footer.setText(AppJumpUtil.getResString(R.string.com_talrotia_broker_list_footer2));
                break;
            // Null placeholders inflate the no-data layout, which shows the standard no-data
            // string.
            case TYPE_NO_DATA:
                ((NoDataHolder) holder).noData.setText(AppJumpUtil.getResString(R.string.com_talrotia_nodata));
                break;
        }
    }

    /**
     * Each view type has its own layout. The holder is created here, and the binders above cast to
     * it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_SUMMARY:
                view = inflater.inflate(R.layout.com_talrotia_velbenix_summary, parent, false);
                holder = new SummaryHolder(view);
                break;
            case TYPE_SECTION_HEADER:
                view = inflater.inflate(R.layout.com_talrotia_velbenix_list_sectionheader, parent, false);
                holder = new SectionHeaderHolder(view);
                break;
            case TYPE_STOCK_ITEM:
                view = inflater.inflate(R.layout.com_talrotia_velbenix_stock_change_listitem, parent, false);
                holder = new StockChangeHolder(view);
                break;
            case TYPE_FOOTER:
                view = inflater.inflate(R.layout.com_talrotia_broker_stock_footer, parent, false);
                holder = new FooterHolder(view);
                break;
            case TYPE_NO_DATA:
                view = inflater.inflate(R.layout.com_talrotia_velbenix_no_data, parent, false);
                holder = new NoDataHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Closes whichever filter dialog or spinner popup is open and clears the field, so a later
     * call finds nothing to close. Any exception is printed and ignored.
     */
    public void dismissPopups() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPinnedSection(int pinnedSection) {
        this.pinnedSection = pinnedSection;
    }

    /**
     * The listener is read when a click happens, so it can be set after the rows are bound.
     */
    public void setListener(OnSummaryActionListener listener) {
        this.listener = listener;
    }

    // Item layout: summary marker, increase header, increase rows, decrease header, decrease rows, optional footer marker
    public void setData(List list) {
        // Requires a list of at least two elements. A shorter list throws at data.get, and nothing
        // catches it here.
        this.data = new ArrayList<>(list);
        items.clear();
        // Marker 1 becomes the summary and 2 the increase header. Only their position and Integer
        // type matter to getItemViewType.
        items.add(1);
        items.add(2);
        // An empty or null section adds one null, so that section shows a single no-data row.
        appendItems((List) data.get(0));
        items.add(3);
        appendItems((List) data.get(1));
        // setFooter must run before this line for the footer marker to be added.
        if (showFooter) items.add(4);
        // The whole list rebinds, which also repaints the summary and headers from the current
        // fields.
        notifyDataSetChanged();
    }

    /**
     * Keeps the largest value of each list as the bar scale for its section. A null or empty list
     * leaves the previous maximum in place.
     */
    public void setMaxRatios(List maxIncreaseBarList, List maxDecreaseBarList) {
        try {
            if (maxIncreaseBarList != null && maxIncreaseBarList.size() > 0) {
                // Casting the raw result to float unboxes a Float. Any other element type throws,
                // the empty catch drops the exception, and notifyDataSetChanged is skipped.
                maxIncrease = (float) Collections.max(maxIncreaseBarList);
            }
            if (maxDecreaseBarList != null && maxDecreaseBarList.size() > 0) {
                maxDecrease = (float) Collections.max(maxDecreaseBarList);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Only stores the values and neither rebuilds items nor notifies. The footer appears at the
     * next setData, and the new time appears at the next header bind.
     */
    public void setFooter(boolean show, String time) {
        showFooter = show;
        updateTime = time;
    }

    /**
     * A null total counts as zero. The list rebinds so the summary row shows the new split.
     */
    public void setTotals(BigDecimal totalBuy, BigDecimal totalSell) {
        this.buyTotal = totalBuy == null ? BigDecimal.ZERO : totalBuy;
        this.sellTotal = totalSell == null ? BigDecimal.ZERO : totalSell;
        notifyDataSetChanged();
    }



    /**
     * Section of a stock row position. Rows before the decrease header, at size + 2, belong to
     * section 0, and later rows to section 1.
     */
    private int getSectionIndex(int position) {
        try {
            int size = ((List) data.get(0)).size();
            // With 3 increase rows, position 4 < 5 gives 0 and position 6 gives 1. On an exception
            // it falls back to section 0.
            if (position < size + 2) return TYPE_SECTION_HEADER;
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return TYPE_SECTION_HEADER;
        }
    }

    /**
     * Section of a header position, or -1 for a position that is not a header or fails.
     */
    private int getDataSection(int position) {
        try {
            if (getItemViewType(position) == TYPE_SECTION_HEADER) {
                // The increase header sits at 1, which is always below size + 2. The decrease
                // header sits at size + 2 itself, or at 3 when the increase list is empty and a
                // null fills index 2.
                if (position < ((List) data.get(0)).size() + 2) return TYPE_SECTION_HEADER;
                return 1;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    // Maps an adapter position to the row index within its section
    private int toDataPosition(int position) {
        // A negative position gives row 0, and so does any exception below.
        if (position < 0) {
            return 0;
        } else {
            try {
                // max is the position of the decrease header, size + 2, and count is the number of
                // increase rows.
                int max = (((List) data.get(0)).size()) + 2;
                int count = ((List) data.get(0)).size();
                // With no increase rows the layout is summary, header, null, header, so decrease
                // rows start at position 4, which maps to 0.
                if (count == 0) {
                    int dataPosition = position - 4;
                    return dataPosition < 0 ? 0 : dataPosition;
                }
                if (position < max) {
                    int dataPosition = position - 2;
                    return dataPosition < 0 ? 0 : dataPosition;
                }
                // With 3 increase rows the header is at 5, so position 6 gives 6 - 5 - 1 = 0.
                return position - max - 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Used by the close icon of the filter dialog. The view argument is not read.
     */
    private void dismissDialog(View view) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Adds a section's rows to items, or a single null if the section is null, empty or fails to
     * copy.
     */
    private void appendItems(List list) {
        try {
            if (list == null || list.size() == 0) {
                // This null is what getItemViewType maps to TYPE_NO_DATA.
                items.add(null);
            } else {
                items.addAll(list);
            }
        } catch (Exception e) {
            items.add(null);
            e.printStackTrace();
        }
    }

    /**
     * Fills one stock row from its map. It sizes the bar, sets which columns show from the
     * section's flags, formats the values, colours the serial number for the top five and wires
     * the click. Any exception is printed, and the row stays partly bound.
     */
    private void bindStockItem(RecyclerView.ViewHolder holder, final int section, final int position) {
        try {
            final StockChangeHolder stockAnalysisHolder = (StockChangeHolder) holder;
            if (stockAnalysisHolder == null) return;
            if (stockAnalysisHolder.rate == null || stockAnalysisHolder.rateOccupy == null || stockAnalysisHolder.barLayout == null)
                return;
            // The holder is not reused for other positions, so settings such as an invisible bar
            // are not carried to another row.
            stockAnalysisHolder.setIsRecyclable(false);
            LinearLayout.LayoutParams rateParam = (LinearLayout.LayoutParams) stockAnalysisHolder.rate.getLayoutParams();
            LinearLayout.LayoutParams rateOccupyParam = (LinearLayout.LayoutParams) stockAnalysisHolder.rateOccupy.getLayoutParams();
            LinearLayout.LayoutParams barLayoutParam = (LinearLayout.LayoutParams) stockAnalysisHolder.barLayout.getLayoutParams();
            // The bar views are 3 units high and the bar area 55 wide, each multiplied by the app
            // scale factor and the screen density to get pixels.
            rateParam.height = (int) (3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            rateOccupyParam.height = (int) (3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            barLayoutParam.height = (int) (3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            barLayoutParam.width = (int) (55 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);

            AppJumpUtil.setScaledTextSize(stockAnalysisHolder.name, 14);
            AppJumpUtil.setScaledTextSize(stockAnalysisHolder.shares, 14);
            AppJumpUtil.setScaledTextSize(stockAnalysisHolder.dayPctChange, 13);
            AppJumpUtil.setScaledTextSize(stockAnalysisHolder.holdingRateForward, 14);
            AppJumpUtil.setScaledTextSize(stockAnalysisHolder.holdingRateLater, 14);

            // These are the same flags that bindSectionHeader reads, so the row columns line up
            // with the header titles.
            if (section == 0) {
                stockAnalysisHolder.dayPctChange.setVisibility(showIncreaseChange ? View.VISIBLE : View.GONE);
                stockAnalysisHolder.holdingRateForward.setVisibility(showIncreasePrev ? View.VISIBLE : View.GONE);
                stockAnalysisHolder.holdingRateLater.setVisibility(showIncreaseTotal ? View.VISIBLE : View.GONE);
                // The arrow between the two rates shows only when both rate columns show.
                stockAnalysisHolder.rateArrow.setVisibility(showIncreasePrev && showIncreaseTotal ? View.VISIBLE : View.GONE);
            } else if (section == 1) {
                stockAnalysisHolder.dayPctChange.setVisibility(showDecreaseChange ? View.VISIBLE : View.GONE);
                stockAnalysisHolder.holdingRateForward.setVisibility(showDecreasePrev ? View.VISIBLE : View.GONE);
                stockAnalysisHolder.holdingRateLater.setVisibility(showDecreaseTotal ? View.VISIBLE : View.GONE);
                stockAnalysisHolder.rateArrow.setVisibility(showDecreasePrev && showDecreaseTotal ? View.VISIBLE : View.GONE);
            }

            // Guards against a stale position or an empty section after the data changed. The view
            // sizes above are already set when it returns.
            if (items == null || items.size() <= position) return;
            if (data == null || data.size() <= section || data.get(section) == null || ((List) data.get(section)).size() <= 0)
                return;
            // A null entry is a placeholder, which is normally bound as no data. The check keeps a
            // mistyped bind from throwing.
            Map dataMap = (Map) items.get(position);
            if (dataMap == null) return;

            String code = (String) dataMap.get("pid");
            String shares = (String) dataMap.get("nDayChg");
            String stockNameEng = (String) dataMap.get("nameEng");
            String stockNameChi = (String) dataMap.get("nameChi");
            String holdPrevRate = (String) dataMap.get("nDayISCPct");
            String holdTotalRate = (String) dataMap.get("iSCPct");
            String dayPctChange = (String) dataMap.get("nDayPctChg");

            // Picks the display name from the English and Chinese names, with the code as a
            // further input.
            String stockName = VelbenixUiHelper.resolveDisplayName(stockNameEng, stockNameChi, code);

            stockAnalysisHolder.name.setText(stockName);
            // The share change is parsed once for the check and again for the value. A parsed
            // result of -1.0 is passed as null to the formatter.
            stockAnalysisHolder.shares.setText(StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(shares) == -1.0 ? null : StringUtil.parseDoubleSafe(shares), 2, true));
            stockAnalysisHolder.holdingRateForward.setText(StringUtil.formatWithOptions(holdPrevRate, 2, false, false, true));
            stockAnalysisHolder.holdingRateLater.setText(StringUtil.formatWithOptions(holdTotalRate, 2, false, false, true));
            stockAnalysisHolder.dayPctChange.setText(StringUtil.formatScaled(dayPctChange, 4, true, false, true));
            // The number shown is 1-based, worked out from the adapter position.
            stockAnalysisHolder.serialNumber.setText(toDataPosition(position) + 1 + "");
            
            try {
                if (!StringUtil.isBlank(shares)) {
                    // Increase rows scale against maxIncrease and decrease rows against
                    // maxDecrease.
                    currentMax = section == 0 ? maxIncrease : maxDecrease;
                    float fShares = StringUtil.parseFloatWithDefault(shares, 0);
                    fShares = Math.abs(fShares);
                    // A zero change or a zero scale leaves the bar empty, with all 10 weight units
                    // on the spacer.
                    if (fShares == 0 || currentMax == 0) {
                        rateParam.weight = 0;
                        rateOccupyParam.weight = 10;
                    } else if (currentMax == fShares && currentMax != 0 && fShares > 0) {
                        rateParam.weight = 10;
                        rateOccupyParam.weight = 0;
                    } else {
                        if (currentMax == 0) {
                            rateParam.weight = 0;
                        } else {
                            // For example, 30 against a maximum of 200 gives 1.5, so the spacer
                            // gets 8.5. A value above the maximum gives a weight above 10 and a
                            // negative spacer weight.
                            rateParam.weight = (fShares * 10) / currentMax;
                        }
                        rateOccupyParam.weight = 10 - rateParam.weight;
                        // A small positive bar is raised to 0.7 so it stays visible. The spacer
                        // keeps its earlier weight, so 5 against 200 gives 0.7 and 9.75.
                        if (rateParam.weight < 0.7f && rateParam.weight > 0) {
                            rateParam.weight = 0.7f;
                        }
                    }
                } else
                    stockAnalysisHolder.barLayout.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                // A parse or layout failure hides the bar but keeps its space, the same as a blank
                // change does.
                stockAnalysisHolder.barLayout.setVisibility(View.INVISIBLE);
            }
            // The params were changed in place and are set back on each view so the new weights
            // are laid out.
            stockAnalysisHolder.rate.setLayoutParams(rateParam);
            stockAnalysisHolder.rateOccupy.setLayoutParams(rateOccupyParam);
            stockAnalysisHolder.barLayout.setLayoutParams(barLayoutParam);

            // Buy colours mark the increase section and sell colours the decrease section, for
            // both the text and the bar drawable.
            stockAnalysisHolder.shares.setTextColor(section == 0 ? colorBuy : colorSell);

            stockAnalysisHolder.rate.setBackgroundResource(section == 0 ? buyReferenceRes : decreaseBarRes);
            // Data positions 0 to 4, the first five rows of each section, get the highlighted
            // badge. Later rows get the default badge.
            stockAnalysisHolder.serialNumber.setBackgroundResource(toDataPosition(position) < 5 ? (section == 0 ? serialIncreaseBgRes : serialDecreaseBgRes) : defaultBgRes);
            stockAnalysisHolder.serialNumber.setTextColor(toDataPosition(position) < 5 ? (section == 0 ? increaseTextColor : decreaseTextColor) : defaultTextColor);


            // The click reports the section and the row index inside the section, not the adapter
            // position.
            stockAnalysisHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onStockClicked(section, toDataPosition(position));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a section header. The title and arrow follow the section, and each column title shows
     * according to that section's flags.
     */
    private void bindSectionHeader(RecyclerView.ViewHolder holder, int position) {
        final SectionHeaderHolder titleViewHolder = (SectionHeaderHolder) holder;
        titleViewHolder.topText.setTextColor(colorHeader);
        // A blank update time leaves only the label.
        titleViewHolder.headerTime.setText(AppJumpUtil.getResString(R.string.com_talrotia_broker_list_footer_update_tv) + (StringUtil.isBlank(updateTime) ? "" : updateTime));
        titleViewHolder.codeName.setText(AppJumpUtil.getResString(R.string.com_talrotia_velbenix_title_participant));
        // getDataSection gives -1 if this position is not a header. In that case the
        // section-specific views keep their layout defaults.
        final int section = getDataSection(position);
        if (section == 0) {
            titleViewHolder.topText.setText(AppJumpUtil.getResString(R.string.com_talrotia_velbenix_stock_title_increase));
            titleViewHolder.change.setVisibility(showIncreaseChange ? View.VISIBLE : View.GONE);
            titleViewHolder.prevLayout.setVisibility(showIncreasePrev ? View.VISIBLE : View.GONE);
            titleViewHolder.totalLayout.setVisibility(showIncreaseTotal ? View.VISIBLE : View.GONE);
            titleViewHolder.changeArrow.setImageResource(R.drawable.com_talrotia_velbenix_title_increase_arrow);
        } else if (section == 1) {
            titleViewHolder.topText.setText(AppJumpUtil.getResString(R.string.com_talrotia_velbenix_stock_title_decrease));
            titleViewHolder.change.setVisibility(showDecreaseChange ? View.VISIBLE : View.GONE);
            titleViewHolder.prevLayout.setVisibility(showDecreasePrev ? View.VISIBLE : View.GONE);
            titleViewHolder.totalLayout.setVisibility(showDecreaseTotal ? View.VISIBLE : View.GONE);
            titleViewHolder.changeArrow.setImageResource(R.drawable.com_talrotia_velbenix_title_decrease_arrow);

        }

        AppJumpUtil.setScaledTextSize(titleViewHolder.topText, 16);
        AppJumpUtil.setScaledTextSize(titleViewHolder.headerTime, 12);
        AppJumpUtil.setScaledTextSize(titleViewHolder.codeName, 13);
        AppJumpUtil.setScaledTextSize(titleViewHolder.changeInHold, 13);
        AppJumpUtil.setScaledTextSize(titleViewHolder.change, 13);
        AppJumpUtil.setScaledTextSize(titleViewHolder.prevHold, 13);
        AppJumpUtil.setScaledTextSize(titleViewHolder.prevHold2, 13);
        AppJumpUtil.setScaledTextSize(titleViewHolder.totalHold, 13);
        AppJumpUtil.setScaledTextSize(titleViewHolder.totalHold2, 13);
        // Opens the filter dialog for this header's section. The section is fixed when the header
        // is bound.
        titleViewHolder.spinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(section);
            }
        });
    }

    /**
     * Fills the summary row. It hides the block when both sections are empty, splits 10 weight
     * units between the buy and sell bars by the size of the totals, rounds the percentages and
     * writes the net headline. It then rebuilds the constraints so the bars form a weighted chain.
     */
    private void bindSummary(RecyclerView.ViewHolder holder) {
        SummaryHolder SummaryHolder = (SummaryHolder) holder;
        try {
            // The bar split uses the absolute totals as floats, so the sign of each total does not
            // affect bar size.
            float maxBuy = buyTotal.abs().floatValue(), maxSell = sellTotal.abs().floatValue();
            // The block starts hidden, so the early return below leaves it hidden.
            SummaryHolder.top5Summary.setVisibility(View.GONE);
            float buyWeight = 10;
            float sellWeight = 0;
            // Returns when data is missing or when both sections are null or empty. By operator
            // precedence the two emptiness tests are joined by &&.
            if (data == null || data.size() < 2 || (data.get(0) == null || ((List) data.get(0)).size() == 0) && (data.get(1) == null || ((List) data.get(1)).size() == 0))
                return;
            SummaryHolder.top5Summary.setVisibility(View.VISIBLE);
            SummaryHolder.netBuyText.setVisibility(View.VISIBLE);
            SummaryHolder.buyBar.setVisibility(View.VISIBLE);
            SummaryHolder.buyRate.setVisibility(View.VISIBLE);
            SummaryHolder.netSellText.setVisibility(View.VISIBLE);
            SummaryHolder.sellBar.setVisibility(View.VISIBLE);
            SummaryHolder.sellRate.setVisibility(View.VISIBLE);
            // With no increase rows the buy texts are hidden but keep their space, and the split
            // starts with sell at full weight.
            if (data.get(0) == null || ((List) data.get(0)).size() == 0) {
                SummaryHolder.netBuyText.setVisibility(View.INVISIBLE);
                SummaryHolder.buyRate.setVisibility(View.INVISIBLE);
                maxBuy = 0;
                // This overwrites the buyTotal field, so the zero stays until setTotals runs
                // again.
                buyTotal = BigDecimal.ZERO;
                sellWeight = 10;
            }
            // With decrease rows present the weights follow the two magnitudes. A zero buy from an
            // empty increase list gives buy 0 and sell 10.
            if (data.get(1) != null && ((List) data.get(1)).size() != 0) {
                try {
                    // For example, buy 300 and sell 100: if divide2 returns the quotient,
                    // sellWeight is 100 / 400 * 10 = 2.5 and buyWeight is 7.5.
                    if (maxBuy > maxSell && maxBuy != 0 && !Double.isNaN(maxBuy) && !Double.isNaN(maxSell)) {
                        sellWeight = (float) (StringUtil.divide2(maxSell, (maxBuy + maxSell)) * 10);
                        buyWeight = 10f - sellWeight;
                    } else if (maxBuy < maxSell && maxSell != 0 && !Double.isNaN(maxBuy) && !Double.isNaN(maxSell)) {
                        buyWeight = (float) (StringUtil.divide2(maxBuy, (maxBuy + maxSell)) * 10);
                        sellWeight = 10f - buyWeight;
                    } else if (maxBuy == maxSell && maxBuy != 0 && maxSell != 0) {
                        sellWeight = 5;
                        buyWeight = 5;
                    } else if (maxBuy == 0 && maxSell != 0) {
                        sellWeight = 10f;
                        buyWeight = 0;
                    } else if (maxBuy != 0 && maxSell == 0) {
                        sellWeight = 0;
                        buyWeight = 10f;
                    } else {
                        sellWeight = 0;
                        buyWeight = 0;
                    }
                } catch (Exception e) {
                    // A failed division zeroes only buyWeight and keeps whatever sellWeight was.
                    e.printStackTrace();
                    buyWeight = 0;
                }
            } else {
                // With no decrease rows the sell side is cleared and buyWeight keeps its starting
                // 10, so the buy bar fills the width.
                SummaryHolder.netSellText.setVisibility(View.INVISIBLE);
                SummaryHolder.sellRate.setVisibility(View.INVISIBLE);
                maxSell = 0;
                sellTotal = BigDecimal.ZERO;
                sellWeight = 0;
            }
            // Keep a very small non-zero bar visible
            if (buyWeight < 0.2f && buyWeight > 0) {
                // For example, a buy share of 0.1 becomes a 0.2 to 9.8 split. The sell check below
                // mirrors this.
                buyWeight = 0.2f;
                sellWeight = 9.8f;
            }
            if (sellWeight < 0.2f && sellWeight > 0) {
                buyWeight = 9.8f;
                sellWeight = 0.2f;
            }
            // The buy percent is rounded half up and the sell percent is the remainder, so the two
            // add up to 100. For example, 2 and 1 give 66.67 + 0.5, which truncates to 67, leaving
            // 33.
            int tempBuy = (int) (((maxBuy == 0 && maxSell == 0) ? 0 : (100 * maxBuy / (maxBuy + maxSell))) + 0.5), tempSell = 100 - tempBuy;
            // With no amounts on either side both percentages show 0 instead of 0 and 100.
            if (maxBuy == 0 && maxSell == 0) {
                tempBuy = 0;
                tempSell = 0;
            }
            // This text is replaced a few lines down, so the label ends up showing the selected
            // option.
            SummaryHolder.brokerName.setText(AppJumpUtil.getResString(R.string.com_talrotia_broker_top10_summary));
            String brokerNameStr = "";
            // An index outside the options leaves the label empty.
            if (spinnerOptions != null && spinnerOptions.size() > VelbenixUiHelper.defaultSpanCount) {
                brokerNameStr = (String) spinnerOptions.get(VelbenixUiHelper.defaultSpanCount);
            }
            SummaryHolder.brokerName.setText(brokerNameStr);
            SummaryHolder.netBuyText.setText(StringUtil.formatByLanguage(buyTotal, 2, true));
            // The sell total is shown negated, so a positive sell amount reads as negative.
            SummaryHolder.netSellText.setText(StringUtil.formatByLanguage(sellTotal.negate(), 2));
            // The net figure is the buy magnitude minus the sell magnitude, rounded to the 7
            // significant digits of DECIMAL32.
            BigDecimal summaryNumber = buyTotal.abs().subtract(sellTotal.abs(), MathContext.DECIMAL32);
            // The unit string is appended only when the magnitudes are equal.
            String mName = StringUtil.formatByLanguagePlain(summaryNumber, 2) + ((buyTotal.abs().compareTo(sellTotal.abs()) == 0) ? AppJumpUtil.getResString(R.string.com_talrotia_broker_net_buy_unit_m) : "");
            // The reduce wording is used when sell outweighs buy, and the add wording otherwise,
            // including when they are equal.
            SummaryHolder.summary.setText((buyTotal.abs().compareTo(sellTotal.abs()) < 0 ? AppJumpUtil.getResString(R.string.com_talrotia_broker_net_reduce_simple_summary) : AppJumpUtil.getResString(R.string.com_talrotia_broker_net_add_simple_summary)) + " " + mName);
            // The headline uses the neutral colour when equal, the sell colour when sell is larger
            // and the buy colour when buy is larger.
            SummaryHolder.summary.setTextColor(buyTotal.abs().compareTo(sellTotal.abs()) == 0 ? unchangeColor : buyTotal.abs().compareTo(sellTotal.abs()) < 0 ? colorSell : colorBuy);

            SummaryHolder.netBuyText.setTextColor(colorBuy);
            SummaryHolder.netSellText.setTextColor(colorSell);
            SummaryHolder.buyRate.setText(tempBuy + "%");
            SummaryHolder.sellRate.setText(tempSell + "%");

            SummaryHolder.buyRate.setTextColor(colorBuy);
            SummaryHolder.sellRate.setTextColor(colorSell);
            SummaryHolder.buyBar.setBackgroundResource(buyReferenceRes);
            SummaryHolder.sellBar.setBackgroundResource(sellReferenceRes);
            SummaryHolder.top5Summary.setBackgroundResource(summaryBarBgRes);

            AppJumpUtil.setScaledTextSize(SummaryHolder.netBuyText, 13);
            AppJumpUtil.setScaledTextSize(SummaryHolder.netSellText, 13);

            // Starts from the current constraints of the container so that only the links set here
            // change.
            final ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout conLayout = SummaryHolder.container;
            constraintSet.clone(conLayout);
            constraintSet.connect(R.id.buyBar, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(R.id.buyBar, ConstraintSet.TOP, R.id.tv_buyRate, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.buyBar, ConstraintSet.BOTTOM, R.id.tv_netBuy, ConstraintSet.TOP);

            // The two bars are linked to each other and to opposite parent edges, which forms a
            // horizontal chain in which the weights share the width.
            constraintSet.connect(R.id.buyBar, ConstraintSet.RIGHT, R.id.sellBar, ConstraintSet.LEFT);

            // buyWeight and sellWeight share the chain width in proportion. For example, 7.5 and
            // 2.5 give three quarters and one quarter.
            constraintSet.setHorizontalWeight(R.id.buyBar, buyWeight);

            constraintSet.connect(R.id.sellBar, ConstraintSet.LEFT, R.id.buyBar, ConstraintSet.RIGHT);

            constraintSet.connect(R.id.sellBar, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.connect(R.id.sellBar, ConstraintSet.TOP, R.id.tv_sellRate, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.sellBar, ConstraintSet.BOTTOM, R.id.tv_netSell, ConstraintSet.TOP);
            
            constraintSet.setHorizontalWeight(R.id.sellBar, sellWeight);

            // The buy texts align to the left edge of the buy bar and the sell texts to the right
            // edge of the sell bar. Rates sit above the bars and net figures below.
            constraintSet.connect(R.id.tv_buyRate, ConstraintSet.LEFT, R.id.buyBar, ConstraintSet.LEFT);
            constraintSet.connect(R.id.tv_buyRate, ConstraintSet.BOTTOM, R.id.buyBar, ConstraintSet.TOP, 2);
            constraintSet.connect(R.id.tv_buyRate, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

            constraintSet.connect(R.id.tv_sellRate, ConstraintSet.RIGHT, R.id.sellBar, ConstraintSet.RIGHT);
            constraintSet.connect(R.id.tv_sellRate, ConstraintSet.BOTTOM, R.id.sellBar, ConstraintSet.TOP, 2);
            constraintSet.connect(R.id.tv_sellRate, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);


            constraintSet.connect(R.id.tv_netBuy, ConstraintSet.LEFT, R.id.buyBar, ConstraintSet.LEFT);
            constraintSet.connect(R.id.tv_netBuy, ConstraintSet.TOP, R.id.buyBar, ConstraintSet.BOTTOM);

            constraintSet.connect(R.id.tv_netSell, ConstraintSet.RIGHT, R.id.sellBar, ConstraintSet.RIGHT);
            constraintSet.connect(R.id.tv_netSell, ConstraintSet.TOP, R.id.sellBar, ConstraintSet.BOTTOM);

            // The constraints must be applied here for the bar layout to take effect, even when
            // the block below applies them again.
            constraintSet.applyTo(conLayout);

            // Without bars, pin the labels to the parent edges instead
            if (buyWeight == 0 && sellWeight == 0) {
                constraintSet.clear(R.id.tv_buyRate, ConstraintSet.LEFT);
                constraintSet.clear(R.id.tv_netBuy, ConstraintSet.LEFT);

                constraintSet.connect(R.id.tv_buyRate, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 15);
                constraintSet.connect(R.id.tv_netBuy, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 15);

                constraintSet.clear(R.id.tv_sellRate, ConstraintSet.RIGHT);
                constraintSet.clear(R.id.tv_netSell, ConstraintSet.RIGHT);

                constraintSet.connect(R.id.tv_sellRate, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 15);
                constraintSet.connect(R.id.tv_netSell, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 15);

                // The label re-pinning takes effect only when this set is applied a second time.
                constraintSet.applyTo(conLayout);
            }
            // Tapping the option label opens the selection popup anchored to it.
            SummaryHolder.summaryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSpinnerPopup(view);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The open filter dialog. It is shared by showFilterDialog, dismissDialog and dismissPopups,
     * and a new dialog replaces the previous reference.
     */
    private AlertDialog dialog;

    /**
     * Shows a dialog with three checkboxes for the section's columns. Confirm saves them, and
     * tapping a row label toggles its box.
     */
    public void showFilterDialog(int section) {
        View v = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(R.layout.com_talrotia_velbenix_change_pinned_header_spinner_pop,null);
        final CheckBox cbChange = (CheckBox) v.findViewById(R.id.cb_change);
        final CheckBox cbPrev = (CheckBox) v.findViewById(R.id.cb_prev);
        final CheckBox cbTotal = (CheckBox) v.findViewById(R.id.cb_total);
        final Button but_cofirm = (Button) v.findViewById(R.id.but_confirm);
        RelativeLayout total = (RelativeLayout) v.findViewById(R.id.total_rl);
        RelativeLayout prev = (RelativeLayout) v.findViewById(R.id.prev_rl);
        RelativeLayout change = (RelativeLayout) v.findViewById(R.id.change_rl);

        ImageView imgClose = (ImageView) v.findViewById(R.id.img_close);

        // The dialog is shown before its window is sized, and the width is set on the window after
        // show.
        dialog = new AlertDialog.Builder(AppJumpUtil.currentActivity).setView(v).create();
        dialog.show();
        Display display = AppJumpUtil.currentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog is 70% of the display width and wraps its content in height.
        layoutParams.width = (int) (width * 0.7);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        // Removing the window background and decor padding lets the inflated layout draw its own
        // frame.
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        // The boxes start from the current flags of the section being edited.
        if (section == 0) {
            cbChange.setChecked(showIncreaseChange);
            cbPrev.setChecked(showIncreasePrev);
            cbTotal.setChecked(showIncreaseTotal);
        } else if (section == 1) {
            cbChange.setChecked(showDecreaseChange);
            cbPrev.setChecked(showDecreasePrev);
            cbTotal.setChecked(showDecreaseTotal);
        }

        // Confirm closes the dialog before the prefs check, so without prefs it only closes.
        but_cofirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (prefs == null) return;
                
                // Only the edited section's flags change. They are saved under the same keys the
                // constructor reads, so they carry over to the next adapter.
                if (section == 0) {
                    showIncreaseChange = cbChange.isChecked();
                    showIncreasePrev = cbPrev.isChecked();
                    showIncreaseTotal = cbTotal.isChecked();
                    prefs.edit().putBoolean("VELBENIXStockIncreaseChange", showIncreaseChange).apply();
                    prefs.edit().putBoolean("VELBENIXStockIncreasePrev", showIncreasePrev).apply();
                    prefs.edit().putBoolean("VELBENIXStockIncreaseTotal", showIncreaseTotal).apply();
                } else if (section == 1) {
                    showDecreaseChange = cbChange.isChecked();
                    showDecreasePrev = cbPrev.isChecked();
                    showDecreaseTotal = cbTotal.isChecked();
                    prefs.edit().putBoolean("VELBENIXStockDecreaseChange", showDecreaseChange).apply();
                    prefs.edit().putBoolean("VELBENIXStockDecreasePrev", showDecreasePrev).apply();
                    prefs.edit().putBoolean("VELBENIXStockDecreaseTotal", showDecreaseTotal).apply();
                }
                // Rebinding the list shows and hides the columns in the headers and the rows
                // together.
                notifyDataSetChanged();
                if (listener != null) {
                    // The listener gets all six current flags, whichever section was edited.
                    listener.onFilterChanged(section, showIncreaseChange, showIncreasePrev, showIncreaseTotal, showDecreaseChange, showDecreasePrev, showDecreaseTotal);
                }
            }
        });

        // Tapping anywhere on a row label flips its checkbox. The flags change only on confirm.
        total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbTotal.setChecked(!cbTotal.isChecked());
            }
        });
        
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbPrev.setChecked(!cbPrev.isChecked());
            }
        });
        
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbChange.setChecked(!cbChange.isChecked());
            }
        });

        // Closing with the icon discards the unchecked boxes and keeps the saved flags.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(v);
            }
        });
    }

    /**
     * The open option popup, cleared when an item is picked or by dismissPopups.
     */
    private PopupWindow popupWindow;

    /**
     * The chosen index is stored in the shared VelbenixUiHelper.defaultSpanCount, which the summary
     * label also reads.
     */
    public void showSpinnerPopup(View v) {
        View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(R.layout.com_talrotia_velbenix_summary_spinner_pop, null);
        ListView sList = (ListView) view.findViewById(R.id.sList);
        // The list width is set to 100 through the app's view size helper, and its height wraps
        // the content.
        AppJumpUtil.setViewSize(sList, 100, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The adapter gets the options and the current index, so the selected option can be
        // marked.
        sList.setAdapter(new VelbenixUiHelper.SummarySpinnerAdapter(spinnerOptions, VelbenixUiHelper.defaultSpanCount));

        popupWindow = new PopupWindow();
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable, together with outside-touchable and focusable, lets a tap outside
        // the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(view);
        // The popup drops below the anchor, shifted down by a fifth of the anchor's height.
        popupWindow.showAsDropDown(v, 0, v.getHeight() / 5, Gravity.BOTTOM);

        sList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the index in the shared static field. This adapter does not rebind here,
                // so the summary label changes on its next bind.
                VelbenixUiHelper.defaultSpanCount = i;
                if (listener != null) {
                    // Sends the fixed value 2, whichever item was picked.
                    listener.onSpinnerSelected(2);
                }
                // The field is cleared after dismissing so dismissPopups does not act on a closed
                // popup.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }
}
