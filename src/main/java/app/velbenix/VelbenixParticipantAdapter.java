/*
 * Turns a two-part list of stock rows, one part for holding increases and one for decreases, into
 * a flat RecyclerView list. The list holds section headers, change rows, no-data placeholders,
 * expand/collapse rows and an optional footer. setData rebuilds the flat items list.
 * getItemViewType, computeSection and computeRowInSection then recover each position's role and
 * section from its position, the source list sizes and the row counts that setData recorded, so
 * all four must agree on one order. Expanded state lives in static flags of VelbenixUiHelper,
 * column visibility in six booleans persisted to SharedPreferences, and bar lengths scale against
 * maxima given to setMaxValues.
 */
package app.velbenix;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.broker.BrokerUtils;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Only section-header rows are reported as pinned, through isPinnedPosition; every other row
 * scrolls normally.
 */
public class VelbenixParticipantAdapter extends PinnedHeaderAdapter {
    private LayoutInflater inflater;
    /**
     * Flat display list built by setData. It holds Integer markers for headers, collapse rows and
     * the footer, Map entries for stock rows, and null for an empty section.
     */
    private List items = new ArrayList();
    /**
     * Private copy of the source list. Index 0 holds the increase rows and index 1 the decrease
     * rows, each a List whose Map entries are read by bindChangeItem.
     */
    private List data;
    /**
     * Read by setData when appending the footer marker, and by getItemViewType to treat the last
     * entry as the footer.
     */
    private boolean showFooter = false;
    /**
     * Appended after the update label in each section header; set through setFooter.
     */
    private String updateTime;

    /**
     * Scratch value: bindChangeItem sets it to the maximum of the section being bound just before
     * scaling that row's bar.
     */
    private float barMax = 0;
    /**
     * Largest change in each section, from setMaxValues. They start at 0, and a zero maximum gives
     * every bar in that section the weight 0.
     */
    private float maxIncrease = 0;
    private float maxDecrease = 0;

    /**
     * The column-chooser dialog currently open, or null; shared by showSpinnerPopup, dismissPopup
     * and dismissDialog.
     */
    private AlertDialog popupDialog;

    /**
     * Section size above which a collapse row exists in the position math of getItemViewType,
     * computeSection and computeRowInSection. setData and addSectionItems compare with a literal 5
     * instead, so both must change together or every later position shifts.
     */
    private int collapseLimit = 5;
    /**
     * Number of rows each section actually added in the last setData, 0 for an empty section; the
     * position math reads these, so they must match the current items.
     */
    private int increaseRowCount = 5;
    private int decreaseRowCount = 5;
    private ParticipantActionListener listener;

    /**
     * May be null; then the column flags keep their true defaults and the column dialog's confirm
     * button does nothing.
     */
    private SharedPreferences preferences;

    /**
     * Column visibility per section: change, previous holding and total holding. Loaded in the
     * constructor and written back by the column dialog's confirm.
     */
    boolean showIncreaseChange = true;
    boolean showIncreasePrev = true;
    boolean showIncreaseTotal = true;
    boolean showDecreaseChange = true;
    boolean showDecreasePrev = true;
    boolean showDecreaseTotal = true;

    /**
     * Theme colours resolved once in the constructor; missing ones fall back to black or white.
     */
    int increaseTextColor;
    int decreaseTextColor;
    int headerTextColor;

    /**
     * Drawable resource ids from the theme, -1 when the attribute is absent.
     */
    int increaseBarBgRes;
    int sellReferenceRes;
    int barBgRes;
    int leftBarRes;
    int rightBarRes;
    int rightBuyBarRes;
    int summaryBarRes;
    int unchangeColor;


    int defaultTextColor;
    int increaseNumberTextColor;
    int decreaseNumberTextColor;
    int defaultNumberBgRes;
    int serialIncreaseBgRes;
    int serialDecreaseBgRes;
    int decreaseBarRes;


    /**
     * The caller's list is copied, so later changes to it are seen only through setData. items
     * stays empty until setData runs, so a new adapter reports zero rows.
     */
    public VelbenixParticipantAdapter(List data, LayoutInflater inflater, SharedPreferences preferences) {
        super();
        this.inflater = inflater;
        this.preferences = preferences;
        this.data = new ArrayList(data);
        // The order of this array fixes the indices read below, so inserting an attribute here
        // shifts every index after it.
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{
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
                AttrRes.com_talrotia_velbenix_list_number_default_text,
                AttrRes.com_talrotia_velbenix_list_number_increase_text,
                AttrRes.com_talrotia_velbenix_list_number_decrease_text,
                AttrRes.com_talrotia_velbenix_list_number_default_bg,
                AttrRes.com_talrotia_velbenix_list_number_serial_increase_bg,
                AttrRes.com_talrotia_velbenix_list_number_serial_decrease_bg,
                AttrRes.com_talrotia_velbenix_decrease_bar
        });
        this.increaseTextColor = ta.getColor(0, Color.BLACK);
        this.decreaseTextColor = ta.getColor(1, Color.BLACK);
        this.headerTextColor = ta.getColor(2, Color.BLACK);


        this.increaseBarBgRes = ta.getResourceId(3, -1);
        this.sellReferenceRes = ta.getResourceId(4, -1);
        this.barBgRes = ta.getResourceId(5, -1);
        this.leftBarRes = ta.getResourceId(6, -1);
        this.rightBarRes = ta.getResourceId(7, -1);
        this.rightBuyBarRes = ta.getResourceId(8, -1);
        this.summaryBarRes = ta.getResourceId(9, -1);
        this.unchangeColor = ta.getColor(10, Color.WHITE);


        this.defaultTextColor = ta.getColor(11, Color.WHITE);
        this.increaseNumberTextColor = ta.getColor(12, Color.WHITE);
        this.decreaseNumberTextColor = ta.getColor(13, Color.WHITE);
        this.defaultNumberBgRes = ta.getResourceId(14, -1);
        this.serialIncreaseBgRes = ta.getResourceId(15, -1);
        this.serialDecreaseBgRes = ta.getResourceId(16, -1);
        this.decreaseBarRes = ta.getResourceId(17, -1);
        ta.recycle();

        // Every key defaults to true, so a column shows unless the user switched it off in the
        // column dialog.
        if (preferences != null) {
            showIncreaseChange = preferences.getBoolean("VELBENIXParticipantIncreaseChange", true);
            showIncreasePrev = preferences.getBoolean("VELBENIXParticipantIncreasePrev", true);
            showIncreaseTotal = preferences.getBoolean("VELBENIXParticipantIncreaseTotal", true);
            showDecreaseChange = preferences.getBoolean("VELBENIXParticipantDecreaseChange", true);
            showDecreasePrev = preferences.getBoolean("VELBENIXParticipantDecreasePrev", true);
            showDecreaseTotal = preferences.getBoolean("VELBENIXParticipantDecreaseTotal", true);
        }
    }

    // 0 = increase section, 1 = decrease section
    private int computeSection(int position) {
        // Returns 0 for the increase section and 1 for the decrease section by finding where the
        // decrease header sits. That offset is 2 (header plus placeholder) when the increase part
        // is empty; otherwise it is the header, the recorded increaseRowCount rows and, above
        // collapseLimit, one collapse row. Example: 8 increase rows collapsed to 5 give offset 2 +
        // 5 = 7, so positions 0 to 6 are section 0 and 7 onward section 1. Negative positions and
        // exceptions yield 0.
        if (position < 0) return 0;
        try {
            int increaseItemCount = data != null && data.size() > 0 && data.get(0) != null ? ((List) data.get(0)).size() : 0;
            int offset = (increaseItemCount == 0) ? 2
                    : ((increaseItemCount > collapseLimit) ? 2 : 1) + this.increaseRowCount;
            return (position >= offset) ? 1 : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    // row index of the adapter position inside its own section
    private int computeRowInSection(int globalPos) {
        // Gives the zero-based row index inside the section, used for the serial number and row
        // clicks. With increase rows present, the index is globalPos - 1 before the offset and
        // globalPos - offset - 1 after it. With offset 7, position 3 gives 2 and position 8 gives
        // 0.
        if (globalPos < 0) return 0;
        try {
            int increaseItemCount = data != null && data.size() > 0 && data.get(0) != null ? ((List) data.get(0)).size() : 0;
            int offset = (increaseItemCount == 0) ? 2
                    : ((increaseItemCount > collapseLimit) ? 2 : 1) + this.increaseRowCount;
            // With no increase rows, decrease rows start after header, placeholder and header, so
            // position 3 maps to 0 and lower positions clamp to 0.
            if (increaseRowCount == 0 || increaseItemCount == 0) {
                return (globalPos - 3) >= 0 ? globalPos - 3 : 0;
            } else if (globalPos < offset) {
                return (globalPos - 1) >= 0 ? globalPos - 1 : 0;
            } else {
                return globalPos - offset - 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Closes the column dialog only if it is showing and clears the reference; exceptions are
     * printed, not thrown.
     */
    public void dismissDialog() {
        try {
            if (popupDialog != null && popupDialog.isShowing()) {
                popupDialog.dismiss();
                popupDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; null silences all callbacks, since each call site checks for
     * it.
     */
    public void setListener(ParticipantActionListener ac) {
        this.listener = ac;
    }

    /**
     * getItemViewType yields only 0, 1, 3, 5 and 6, each matched here; any other value would
     * return a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 1: vh = new FooterHolder(inflater.inflate(LayoutRes.com_talrotia_broker_stock_footer, parent, false)); break;
            case 0: vh = new SectionHeaderHolder(inflater.inflate(LayoutRes.com_talrotia_velbenix_list_sectionheader, parent, false)); break;
            case 3: vh = new ChangeItemHolder(inflater.inflate(LayoutRes.com_talrotia_velbenix_stock_change_listitem, parent, false)); break;
            case 5: vh = new NoDataHolder(inflater.inflate(LayoutRes.com_talrotia_velbenix_no_data, parent, false)); break;
            case 6: vh = new CollapseHolder(inflater.inflate(LayoutRes.com_talrotia_velbenix_list_collapse, parent, false)); break;
        }
        return vh;
    }

    /**
     * Dispatches on getItemViewType(position) and casts the holder to the class that
     * onCreateViewHolder made for that same type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int ty = getItemViewType(position);
        switch (ty) {
            case 0: bindSectionHeader(holder, position); break;
            case 1: ((FooterHolder) holder).footerText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer2)); break;
            // Change rows take their section from the position, so one holder class serves both
            // sections with different colours and columns.
            case 3: bindChangeItem(holder, computeSection(position), position); break;
            case 5: ((NoDataHolder) holder).getNoDataText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_nodata)); break;
            case 6:
                CollapseHolder collapseHolder = (CollapseHolder) holder;
                Drawable drf = AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_collapse_arrow);
                // VelbenixUiHelper.isFilterApplied acts as the expanded flag of the increase section
                // and VelbenixUiHelper.isLoading as that of the decrease section. setData reads both
                // when choosing how many rows to add.
                if (computeSection(position) == 0) {
                    if (VelbenixUiHelper.isFilterApplied) {
                        drf = AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_expand_arrow);
                    } else {
                        drf = AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_collapse_arrow);
                    }
                } else { // decrease
                    if (VelbenixUiHelper.isLoading) {
                        drf = AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_expand_arrow);
                    } else {
                        drf = AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_collapse_arrow);
                    }
                }
                // A null drawable leaves the arrow the holder already showed.
                if (drf != null) collapseHolder.expandArrow.setImageDrawable(drf);

                // The handler captures the bind-time position. A click flips that section's static
                // expanded flag, logs the new state and calls setData, which adds or removes rows
                // and so moves every later position.
                collapseHolder.expandLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int section = computeSection(position);
                        boolean isExpand = false;
                        if (section == 0) {
                            if (VelbenixUiHelper.isFilterApplied) VelbenixUiHelper.isFilterApplied = false;
                            else {
                                VelbenixUiHelper.isFilterApplied = true;
                                isExpand = true;
                            }
                            reportExpand(VelbenixUiHelper.isFilterApplied);
                        } else {
                            if (VelbenixUiHelper.isLoading) VelbenixUiHelper.isLoading = false;
                            else {
                                VelbenixUiHelper.isLoading = true;
                                isExpand = true;
                            }
                            reportExpand(VelbenixUiHelper.isLoading);
                        }
                        // The rebuild makes the new flag take effect at once. The listener hears
                        // only collapses, and it receives increaseRowCount as recomputed by this
                        // rebuild, whichever section was toggled.
                        setData(data);
                        if (listener != null && !isExpand)
                            listener.onCollapseToggle(increaseRowCount, section);

                    }
                });
                break;
        }
    }

    /**
     * Logs a click event named by the new state: true after expanding, false after collapsing.
     */
    private void reportExpand(boolean isExpand) {
        if (isExpand)
            AppJumpUtil.logEvent("Click", "VELBENIX_Participant_ChangeInHolding_Expand");
        else
            AppJumpUtil.logEvent("Click", "VELBENIX_Participant_ChangeInHolding_Collapse");
    }


    /**
     * Footer colours come from the theme: index 1 is the background and index 0 the text, both
     * white when unset.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public FooterHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(ViewIds.footer);
            TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                            AttrRes.com_talrotia_velbenix_remarks_text,
                            AttrRes.com_talrotia_velbenix_remarks_layout_bg});
            footerText.setBackgroundColor(ta.getColor(1, Color.WHITE));
            footerText.setTextColor(ta.getColor(0, Color.WHITE));
            AppJumpUtil.setScaledTextSize(footerText, 13f);
            ta.recycle();
        }
    }


    /**
     * Column titles are set once per holder. In English each holding title is spread over two text
     * views, and the second ones are hidden otherwise.
     */
    class SectionHeaderHolder extends RecyclerView.ViewHolder {
        private TransTextView top, spareText, change, prev_hold, prev_hold2, total_hold, total_hold2;
        private TextView codeName;
        private LinearLayout spinnerImg, prev_ll, total_ll, chg_in_hold_layout;
        private TransTextView header_time;
        private ImageView total_arrow, chg_arrow;


        public SectionHeaderHolder(View itemView) {
            super(itemView);
            top = (TransTextView) itemView.findViewById(ViewIds.top);

            header_time = (TransTextView) itemView.findViewById(ViewIds.header_time);
            codeName = (TextView) itemView.findViewById(ViewIds.codeName);

            change = (TransTextView) itemView.findViewById(ViewIds.change);
            prev_hold = (TransTextView) itemView.findViewById(ViewIds.prev_hold);
            prev_hold2 = (TransTextView) itemView.findViewById(ViewIds.prev_hold2);
            total_hold = (TransTextView) itemView.findViewById(ViewIds.total_hold);
            total_hold2 = (TransTextView) itemView.findViewById(ViewIds.total_hold2);
            spinnerImg = (LinearLayout) itemView.findViewById(ViewIds.spinnerImg);
            prev_ll = (LinearLayout) itemView.findViewById(ViewIds.prev_ll);
            total_ll = (LinearLayout) itemView.findViewById(ViewIds.total_ll);
            chg_in_hold_layout = (LinearLayout) itemView.findViewById(ViewIds.chg_in_hold_layout);
            total_arrow = (ImageView) itemView.findViewById(ViewIds.total_arrow);
            chg_arrow = (ImageView) itemView.findViewById(ViewIds.chg_arrow);
            prev_hold2.setVisibility(View.GONE);
            total_hold2.setVisibility(View.GONE);
            prev_hold.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_title_prev_hold));
            total_hold.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_title_total_hold));

            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                prev_hold2.setVisibility(View.VISIBLE);
                total_hold2.setVisibility(View.VISIBLE);
                prev_hold.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_title_prev_hold2));
                prev_hold2.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_title_prev_hold3));
                total_hold.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_title_total_hold2));
                total_hold2.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_title_total_hold3));
            }
        }

    }

    /**
     * Binds one stock row. Sizes and column visibility are applied before any data checks, so a
     * row with missing data still gets the section's layout. Text, bar, serial number and click
     * handler then come from the Map at this position. Any exception is printed and leaves the row
     * partly bound.
     */
    private void bindChangeItem(RecyclerView.ViewHolder holder, final int section, final int position) {
        try {
            final ChangeItemHolder vh = (ChangeItemHolder) holder;
            if (vh == null) return;
            if (vh.rate == null || vh.rate_occupy == null || vh.layout_Bar == null) return;
            // A non-recyclable holder is not reused for another position while this view is
            // attached, since its layout params are edited in place on every bind.
            vh.setIsRecyclable(false);
            LinearLayout.LayoutParams rateLP = (LinearLayout.LayoutParams) vh.rate.getLayoutParams();
            LinearLayout.LayoutParams rateOccupyLP = (LinearLayout.LayoutParams) vh.rate_occupy.getLayoutParams();
            LinearLayout.LayoutParams barLP = (LinearLayout.LayoutParams) vh.layout_Bar.getLayoutParams();
            // Bar height is 3 dp and bar width 55 dp, each multiplied by
            // AppJumpUtil.getScaleFactor() and the screen density.
            rateLP.height = (int) (3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            rateOccupyLP.height = (int) (3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            barLP.height = (int) (3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            barLP.width = (int) (55 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            AppJumpUtil.setScaledTextSize(vh.code, 14f);
            AppJumpUtil.setScaledTextSize(vh.name, 14f);
            AppJumpUtil.setScaledTextSize(vh.shares, 14f);
            AppJumpUtil.setScaledTextSize(vh.nDayPctChg, 13f);
            AppJumpUtil.setScaledTextSize(vh.holding_rate_forward, 14f);
            AppJumpUtil.setScaledTextSize(vh.holding_rate_later, 14f);
            if (section == 0) {
                vh.nDayPctChg.setVisibility(this.showIncreaseChange ? View.VISIBLE : View.GONE);
                vh.holding_rate_forward.setVisibility(this.showIncreasePrev ? View.VISIBLE : View.GONE);
                vh.holding_rate_later.setVisibility(this.showIncreaseTotal ? View.VISIBLE : View.GONE);
                // The arrow between previous and total holding shows only when both of those
                // columns show.
                vh.need_change_img.setVisibility(this.showIncreasePrev && this.showIncreaseTotal ? View.VISIBLE : View.GONE);
            } else if (section == 1) {
                vh.nDayPctChg.setVisibility(this.showDecreaseChange ? View.VISIBLE : View.GONE);
                vh.holding_rate_forward.setVisibility(this.showDecreasePrev ? View.VISIBLE : View.GONE);
                vh.holding_rate_later.setVisibility(this.showDecreaseTotal ? View.VISIBLE : View.GONE);
                vh.need_change_img.setVisibility(this.showDecreasePrev && this.showDecreaseTotal ? View.VISIBLE : View.GONE);
            }

            // Positions past the end of items, or a section with no source rows, stop here with
            // the layout set but the texts left unchanged.
            if (items == null || items.size() <= position) return;
            if (data == null || data.size() <= section || data.get(section) == null || ((List) data.get(section)).size() <= 0)
                return;
            final Map map = (Map) items.get(position);
            if (map == null) return;
            final String nDayChg = (String) map.get("nDayChg");
            final String nameEng = (String) map.get("nameEng");
            final String nameChi = (String) map.get("nameChi");
            final String nDayISCPct = (String) map.get("nDayISCPct");
            final String iSCPct = (String) map.get("iSCPct");
            final String nDayPctChg = (String) map.get("nDayPctChg");
            final String stockCode = (String) map.get("stockCode");

            vh.code.setText(StringUtil.isBlank(stockCode) ? "--" : QuoteHelper.stripMarketPrefix(stockCode));
            vh.name.setText(BrokerUtils.getLocalized(nameEng, nameChi));
            // A parsed value of -1 is passed to the formatter as null.
            vh.shares.setText(StringUtil.formatByLanguage((StringUtil.parseDoubleSafe(nDayChg) == -1 ? null : StringUtil.parseDoubleSafe(nDayChg)), 2, true));
            vh.holding_rate_forward.setText(StringUtil.formatWithOptions(nDayISCPct, 2, false, false, true));
            vh.holding_rate_later.setText(StringUtil.formatWithOptions(iSCPct, 2, false, false, true));
            vh.nDayPctChg.setText(StringUtil.formatScaled(nDayPctChg, 4, true, false, true));

            // bar length relative to the largest change of this section
            try {
                // Weights out of 10 are split between the filled bar and the spacer. For example,
                // barMax 200 and part 50 give 2.5 and 7.5; part 5 gives 0.25, the spacer takes
                // 9.75, and then the bar is raised to the minimum 0.7. A zero change or zero
                // maximum leaves an empty bar, and a change equal to the maximum fills it.
                if (!StringUtil.isBlank(nDayChg)) {
                    barMax = section == 0 ? maxIncrease : maxDecrease;
                    float part = Math.abs(StringUtil.parseFloatWithDefault(nDayChg, 0.0f));
                    if (part == 0 || barMax == 0) {
                        rateLP.weight = 0;
                        rateOccupyLP.weight = 10;
                    } else if (barMax == part && part > 0) {
                        rateLP.weight = 10;
                        rateOccupyLP.weight = 0;
                    } else {
                        if (barMax != 0) {
                            rateLP.weight = (part * 10) / barMax;
                        }
                        rateOccupyLP.weight = 10 - rateLP.weight;
                        if (rateLP.weight < 0.7f && rateLP.weight > 0) {
                            rateLP.weight = 0.7f;
                        }
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the bar's space in the row layout.
                    vh.layout_Bar.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                vh.layout_Bar.setVisibility(View.INVISIBLE);
            }
            // Reassigning the edited params makes each view lay itself out again with the new
            // sizes and weights.
            vh.rate.setLayoutParams(rateLP);
            vh.rate_occupy.setLayoutParams(rateOccupyLP);
            vh.layout_Bar.setLayoutParams(barLP);

            vh.shares.setTextColor(section == 0 ? this.increaseTextColor : this.decreaseTextColor);
            vh.rate.setBackgroundResource((section == 0) ? this.increaseBarBgRes : this.decreaseBarRes);

            // The serial number is the row index plus one. The first five rows of each section get
            // that section's highlight background and text colour, and later rows get the
            // defaults.
            vh.num_serial.setText(computeRowInSection(position) + 1 + "");
            vh.num_serial.setBackgroundResource((computeRowInSection(position) < 5) ? (section == 0 ? this.serialIncreaseBgRes : this.serialDecreaseBgRes) : this.defaultNumberBgRes);
            vh.num_serial.setTextColor(computeRowInSection(position) < 5 ? (section == 0 ? this.increaseNumberTextColor : this.decreaseNumberTextColor) : this.defaultTextColor);

            // The click reports the section and the row index recomputed from the bind-time
            // position.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onRowClick(section, computeRowInSection(position));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Views of one stock row; rate and rate_occupy are the two weighted parts of the bar inside
     * layout_Bar.
     */
    class ChangeItemHolder extends RecyclerView.ViewHolder {
        private TransTextView code;
        private AppCompatTextView name;
        private TransTextView shares, holding_rate_forward, holding_rate_later, nDayPctChg;
        private View rate, rate_occupy;
        private LinearLayout layout_Bar;
        private ImageView need_change_img;

        private TextView num_serial;

        public ChangeItemHolder(View itemView) {
            super(itemView);
            code = (TransTextView) itemView.findViewById(ViewIds.code);
            name = (AppCompatTextView) itemView.findViewById(ViewIds.name);
            shares = (TransTextView) itemView.findViewById(ViewIds.stock_shares);
            holding_rate_forward = (TransTextView) itemView.findViewById(ViewIds.holding_rate_forward);
            holding_rate_later = (TransTextView) itemView.findViewById(ViewIds.holding_rate_later);
            nDayPctChg = (TransTextView) itemView.findViewById(ViewIds.nDayPctChg);
            rate = itemView.findViewById(ViewIds.rate);
            rate_occupy = itemView.findViewById(ViewIds.rate_occupy);
            layout_Bar = itemView.findViewById(ViewIds.layout_Bar);
            need_change_img = itemView.findViewById(ViewIds.rate_arrow);
            num_serial = itemView.findViewById(ViewIds.num_serial);
            code.setVisibility(View.VISIBLE);
            name.setMaxLines(1);

        }
    }

    /**
     * Row that switches a section between its first five rows and all rows; the arrow is sized to
     * 16 by 16 through setViewSize.
     */
    class CollapseHolder extends RecyclerView.ViewHolder {

        private LinearLayout expandLayout;
        private ImageView expandArrow;

        public CollapseHolder(View itemView) {
            super(itemView);
            expandLayout = itemView.findViewById(ViewIds.expand_layout);
            expandArrow = itemView.findViewById(ViewIds.velbenix_expand);
            AppJumpUtil.setViewSize(expandArrow, 16, 16);
        }

    }

    /**
     * Used for null entries, out-of-range positions and errors in getItemViewType; its text is set
     * again on each bind.
     */
    class NoDataHolder extends RecyclerView.ViewHolder {
        private TransTextView noDataText;

        public NoDataHolder(View itemView) {
            super(itemView);
            noDataText = itemView.findViewById(ViewIds.nodata);
        }

        public TransTextView getNoDataText(){
            return noDataText;
        }
    }

    /**
     * Collapse rows and the footer are Integer markers too, but getItemViewType gives them other
     * types, so only headers are pinned.
     */
    @Override
    public boolean isPinnedPosition(int position) {
        return (getItemViewType(position) == 0); //section display

    }

    /**
     * Stays zero until a setData call with at least two parts.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Only whether an entry is an Integer is checked; the marker value is ignored, and which
     * marker it is follows from its position. An enabled footer is the last entry, and the
     * decrease collapse row is the last entry when that section exceeds collapseLimit.
     * Out-of-range positions, null entries and errors give 5, and Maps give 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (items == null || items.size() <= position)
            return 5;
        try {
            Object obj = items.get(position);

            if (obj == null) return 5;
            if (obj instanceof Integer) {
                if (showFooter && position == getItemCount() - 1) return 1; // footer
                int increaseItemCount = 0, decreaseItemCount = 0;
                if (data != null) {
                    if (data.size() > 1 && data.get(1) != null) {
                        decreaseItemCount = ((List) data.get(1)).size();
                        if (decreaseItemCount > collapseLimit && position == getItemCount() - 1)
                            return 6;
                    }
                    if (data.size() > 0 && data.get(0) != null) {
                        increaseItemCount = ((List) data.get(0)).size();
                        // addRow counts the decrease header plus what follows its rows: the
                        // placeholder when empty (2), the collapse row when over the limit (2),
                        // otherwise nothing (1). Example: 11 entries with 3 decrease rows and 8
                        // increase rows collapsed give 11 - 3 - 1 - 1 = 6, the increase collapse
                        // row.
                        int addRow = decreaseItemCount == 0 ? 2 : (decreaseItemCount > collapseLimit ? 2 : 1);
                        if (increaseItemCount > collapseLimit && position == getItemCount() - decreaseRowCount - addRow - 1)
                            return 6;
                    }
                }
                return 0; //section display
            }
            return 3;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 5;
        }
    }

    /**
     * Appends a section's rows to items and records how many it added in increaseRowCount or
     * decreaseRowCount. A null or empty section adds one null placeholder and records 0, and a
     * collapsed section adds at most its first 5 rows. On an exception only a placeholder is added
     * and the count keeps its old value.
     */
    private void addSectionItems(List section, boolean showAll, int sectionIndex) {
        int allAddRow = 0;
        try {
            if (section == null || section.size() == 0) {
                items.add(null);        // blank place holder
            } else {
                if (showAll) {
                    items.addAll(section);
                    allAddRow = section.size();
                } else {
                    int limit = section.size() > 5 ? 5 : section.size();
                    List subSection = new ArrayList();
                    for (int i = 0; i < limit; i++) subSection.add(section.get(i));
                    items.addAll(subSection);
                    allAddRow = subSection.size();
                }
            }
            if (sectionIndex == 0) increaseRowCount = allAddRow;
            else decreaseRowCount = allAddRow;
        } catch (Exception ex) {
            items.add(null);        // blank place holder
            ex.printStackTrace();
        }
    }

    /**
     * Builds items in a fixed order: header, increase rows or placeholder, optional collapse,
     * header, decrease rows or placeholder, optional collapse, optional footer. The rebuild
     * happens only when data has at least two parts; otherwise the old items stay and only the
     * copy is replaced. A null list throws from the ArrayList copy.
     */
    public void setData(List data) {
        this.data = new ArrayList(data);
        if (this.data.size() > 1) {
            items.clear();
            items.add(1);//section display
            List increaseSection = (List) data.get(0);
            addSectionItems(increaseSection, VelbenixUiHelper.isFilterApplied, 0);
            // The collapse row is added whenever the section exceeds 5 rows, expanded or not, so
            // the same row can collapse the section again.
            if (increaseSection.size() > 5 && increaseRowCount > 0)
                items.add(3); //collapse

            items.add(2); //section display
            List decreaseSection = (List) data.get(1);
            addSectionItems(decreaseSection, VelbenixUiHelper.isLoading, 1);
            if (decreaseSection.size() > 5 && decreaseRowCount > 0)
                items.add(4); //collapse
            // The footer marker is added only here, so setFooter takes effect on the next setData.
            if (showFooter) items.add(5); //footer

        }
        notifyDataSetChanged();
    }

    /**
     * Elements must be Float, since the Object result of Collections.max is unboxed to float. Any
     * exception is swallowed, skipping the refresh and any maximum not yet assigned. Null or empty
     * lists keep the previous maximum.
     */
    public void setMaxValues(List increase, List decrease) {
        try {
            if (increase != null && increase.size() > 0)
                maxIncrease = (float) Collections.max(increase);
            if (decrease != null && decrease.size() > 0)
                maxDecrease = (float) Collections.max(decrease);
            notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    /**
     * Only stores the values, with no refresh. The footer row appears at the next setData and the
     * time at the next header bind.
     */
    public void setFooter(boolean footer, String updateTime) {
        this.showFooter = footer;
        this.updateTime = updateTime;
    }

    /**
     * Opens a dialog whose three checkboxes are preset from the section's column flags, sized to
     * 70% of the screen width. Confirm copies the boxes into the flags, persists them, refreshes
     * all rows and notifies the listener. The close icon or a touch outside discards the choices.
     */
    public void showSpinnerPopup(int section, LinearLayout chg_in_hold_layout) {
        View holdingLayout = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_velbenix_participant_change_pinned_header_spinner_pop, null);
        final CheckBox cb_change = (CheckBox) holdingLayout.findViewById(ViewIds.cb_change);
        final CheckBox cb_prev = (CheckBox) holdingLayout.findViewById(ViewIds.cb_prev);
        final CheckBox cb_total = (CheckBox) holdingLayout.findViewById(ViewIds.cb_total);
        Button but_confirm = (Button) holdingLayout.findViewById(ViewIds.but_confirm);
        ImageView img_close = (ImageView) holdingLayout.findViewById(ViewIds.img_close);
        RelativeLayout change_rl = (RelativeLayout) holdingLayout.findViewById(ViewIds.change_rl);
        RelativeLayout prev_rl = (RelativeLayout) holdingLayout.findViewById(ViewIds.prev_rl);
        RelativeLayout total_rl = (RelativeLayout) holdingLayout.findViewById(ViewIds.total_rl);
        popupDialog = new AlertDialog.Builder(AppJumpUtil.currentActivity).setView(holdingLayout).create();
        popupDialog.show();
        final Display display = AppJumpUtil.currentActivity.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int screenWidth = outSize.x;
        WindowManager.LayoutParams params = popupDialog.getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = (int) (screenWidth * 0.7);
        popupDialog.getWindow().setAttributes(params);
        popupDialog.setCanceledOnTouchOutside(true);
        popupDialog.getWindow().setBackgroundDrawable(null);//Remove black background
        popupDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        //Sync status
        if (section == 0) {
            cb_change.setChecked(this.showIncreaseChange);
            cb_prev.setChecked(this.showIncreasePrev);
            cb_total.setChecked(this.showIncreaseTotal);
        } else if (section == 1) {
            cb_change.setChecked(this.showDecreaseChange);
            cb_prev.setChecked(this.showDecreasePrev);
            cb_total.setChecked(this.showDecreaseTotal);
        }
        but_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences == null) return;
                if (section == 0) {
                    VelbenixParticipantAdapter.this.showIncreaseChange = cb_change.isChecked();
                    VelbenixParticipantAdapter.this.showIncreasePrev = cb_prev.isChecked();
                    VelbenixParticipantAdapter.this.showIncreaseTotal = cb_total.isChecked();
                    // Each flag is written with its own edit and apply, so these are three
                    // separate asynchronous commits.
                    preferences.edit().putBoolean("VELBENIXParticipantIncreaseChange", VelbenixParticipantAdapter.this.showIncreaseChange).apply();
                    preferences.edit().putBoolean("VELBENIXParticipantIncreasePrev", VelbenixParticipantAdapter.this.showIncreasePrev).apply();
                    preferences.edit().putBoolean("VELBENIXParticipantIncreaseTotal", VelbenixParticipantAdapter.this.showIncreaseTotal).apply();
                } else if (section == 1) {
                    VelbenixParticipantAdapter.this.showDecreaseChange = cb_change.isChecked();
                    VelbenixParticipantAdapter.this.showDecreasePrev = cb_prev.isChecked();
                    VelbenixParticipantAdapter.this.showDecreaseTotal = cb_total.isChecked();
                    preferences.edit().putBoolean("VELBENIXParticipantDecreaseChange", VelbenixParticipantAdapter.this.showDecreaseChange).apply();
                    preferences.edit().putBoolean("VELBENIXParticipantDecreasePrev", VelbenixParticipantAdapter.this.showDecreasePrev).apply();
                    preferences.edit().putBoolean("VELBENIXParticipantDecreaseTotal", VelbenixParticipantAdapter.this.showDecreaseTotal).apply();
                }
                notifyDataSetChanged();
                if (listener != null) {
                    // All six flags are passed, not just those of the edited section.
                    listener.onExpandSettingsChanged(section, showIncreaseChange, showIncreasePrev, showIncreaseTotal, showDecreaseChange, showDecreasePrev, showDecreaseTotal);
                }
                if (popupDialog != null) {
                    popupDialog.dismiss();
                    popupDialog = null;
                }
            }
        });
        // Tapping anywhere on a row toggles its checkbox, the same as tapping the box.
        change_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_change.setChecked(!cb_change.isChecked());
            }
        });
        prev_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_prev.setChecked(!cb_prev.isChecked());
            }
        });
        total_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_total.setChecked(!cb_total.isChecked());
            }
        });
        img_close.setOnClickListener(this::dismissPopup);
    }

    /**
     * Handler for the close icon; it shares popupDialog with the confirm handler and
     * dismissDialog.
     */
    private void dismissPopup(View v) {
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }


    /**
     * Header title, column titles and their visibility follow the section derived from the
     * position. The settings icon opens showSpinnerPopup for that section.
     */
    private void bindSectionHeader(RecyclerView.ViewHolder holder, final int position) {
        final SectionHeaderHolder vh = (SectionHeaderHolder) holder;
        vh.top.setTextColor(this.headerTextColor);
        vh.header_time.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer_update_tv) + (StringUtil.isBlank(updateTime) ? "" : updateTime));
        vh.codeName.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_title_code_name));
        final int section = computeSection(position);
        if (section == 0) {
            vh.top.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_title_increase));
            vh.change.setVisibility(showIncreaseChange ? View.VISIBLE : View.GONE);
            vh.prev_hold.setVisibility(showIncreasePrev ? View.VISIBLE : View.GONE);
            vh.prev_ll.setVisibility(showIncreasePrev ? View.VISIBLE : View.GONE);
            vh.total_hold.setVisibility(showIncreaseTotal ? View.VISIBLE : View.GONE);
            vh.total_ll.setVisibility(showIncreaseTotal ? View.VISIBLE : View.GONE);
            vh.chg_arrow.setImageResource(DrawableRes.com_talrotia_velbenix_title_increase_arrow);
        } else if (section == 1) {
            vh.top.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_title_decrease));
            vh.change.setVisibility(showDecreaseChange ? View.VISIBLE : View.GONE);
            vh.prev_hold.setVisibility(showDecreasePrev ? View.VISIBLE : View.GONE);
            vh.prev_ll.setVisibility(showDecreasePrev ? View.VISIBLE : View.GONE);
            vh.total_hold.setVisibility(showDecreaseTotal ? View.VISIBLE : View.GONE);
            vh.total_ll.setVisibility(showDecreaseTotal ? View.VISIBLE : View.GONE);
            vh.chg_arrow.setImageResource(DrawableRes.com_talrotia_velbenix_title_decrease_arrow);
        }

        AppJumpUtil.setScaledTextSize(vh.top, 16f);
        AppJumpUtil.setScaledTextSize(vh.header_time, 12f);
        AppJumpUtil.setScaledTextSize(vh.codeName, 13f);
        AppJumpUtil.setScaledTextSize(vh.spareText, 13f);
        AppJumpUtil.setScaledTextSize(vh.change, 13f);
        AppJumpUtil.setScaledTextSize(vh.prev_hold, 13f);
        AppJumpUtil.setScaledTextSize(vh.prev_hold2, 13f);
        AppJumpUtil.setScaledTextSize(vh.total_hold, 13f);
        AppJumpUtil.setScaledTextSize(vh.total_hold2, 13f);
        vh.spinnerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpinnerPopup(section, vh.chg_in_hold_layout);
            }
        });

    }

    /**
     * Callbacks from the list to its host; in each method section 0 is the increase part and 1 the
     * decrease part.
     */
    public interface ParticipantActionListener {
        /**
         * row is the zero-based index within the section, taken from computeRowInSection.
         */
        void onRowClick(int section, int row);

        void onExpandSettingsChanged(int section, boolean showIncreaseChange, boolean showIncreasePrev, boolean showIncreaseTotal,
                                     boolean showDecreaseChange, boolean showDecreasePrev, boolean showDecreaseTotal);

        /**
         * Called only after a collapse, with the increase row count as recomputed by setData.
         */
        void onCollapseToggle(int rowCount, int section);
    }
}
