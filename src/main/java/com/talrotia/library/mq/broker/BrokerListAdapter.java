/*
 * Displays broker data as one scrolling list with pinned section headers, built from a list of row
 * lists where index 0 feeds plain rows and indexes 1 and 2 feed a paired buy/sell section. setData
 * flattens those lists into items, which mixes Integer markers for headers and the footer, Map
 * rows and null no-data placeholders. getItemViewType maps each entry to one of seven view types
 * using mode and the static BrokerUtils.periodIndex or tabIndex, and getPosition, getGroupIndex
 * and getGroupType turn an adapter position back into a row index or section. Bar widths come from
 * layout weights derived from setMaxFlow, from the first row of each section, or from setTotals.
 * setMode and setFooter only store values, so they must be called before setData for the row
 * layout to reflect them.
 */
package com.talrotia.library.mq.broker;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import app.broker.BrokerUtils;
import app.marketdata.MarketDataCache;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Binding reads both items and data, and both are replaced together only by setData; rows bound
 * after the static BrokerUtils indexes change but before setData is called again are typed and
 * indexed against a layout built for the old values.
 */
public class BrokerListAdapter extends PinnedHeaderAdapter {

    /**
     * Flattened row list: Integer 0, 1 and 2 mark section headers, 3 marks the footer, Map entries
     * are rows taken from data, and null entries stand for an empty section and are shown as the
     * no-data row.
     */
    private List items = new ArrayList();
    /**
     * List of row lists read by index: 0 holds the plain list rows, 1 and 2 hold the two sides of
     * the paired section; setData reads index 2 unguarded, so at least three lists are required.
     */
    private List data;
    /**
     * Read only by setData, which appends the footer marker, and by getItemViewType; changing it
     * has no effect until setData runs again.
     */
    private boolean showFooter = false;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    /**
     * 0 selects the layout from BrokerUtils.periodIndex and names rows through MarketDataCache;
     * any other value selects it from BrokerUtils.tabIndex and uses each row's own name field.
     */
    int mode = 0;
    private float barWeight = 0;
    /**
     * maxFlow is the largest value passed to setMaxFlow and scales the grid bars; maxFlowRef is
     * scratch state overwritten on every grid or list-item-2 bind.
     */
    private float maxFlow = 0, maxFlowRef = 0;
    /**
     * Summary totals set through setTotals; bindSummary may reset either one to zero when its
     * section is empty, and that reset lasts until setTotals is called again.
     */
    private BigDecimal buyTotal = BigDecimal.ZERO, sellTotal = BigDecimal.ZERO;
    /**
     * Text shown in the footer row; set together with showFooter by setFooter.
     */
    private String footerText;
    /**
     * Text colors read from the theme in the constructor, falling back to black when the attribute
     * is missing.
     */
    int buyTextColor;
    int sellTextColor;
    int headTitleColor;
    /**
     * Drawable resource ids read from the theme, falling back to -1 when the attribute is missing.
     */
    int buyBarBg;
    int sellBarBg;
    int barBg;
    int leftBarBg;
    int rightBarBg;
    int rightBuyBarBg;
    int summaryBarBg;
    /**
     * Read with getColor and a fallback of -1, which as an ARGB int is opaque white.
     */
    int unchangeColor;

    /**
     * Copies the outer list only, so the inner row lists stay shared with the caller; items stays
     * empty until setData, so the adapter reports zero rows before that.
     */
    public BrokerListAdapter(List data, LayoutInflater inflater) {
        this.inflater = inflater;
        this.data = new ArrayList(data);
        // The getColor and getResourceId indexes below are positions in this array, so inserting
        // or reordering an attribute shifts every lookup after it.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[] {AttrRes.com_talrotia_broker_buy_text, AttrRes.com_talrotia_broker_sell_text, AttrRes.com_talrotia_broker_head_title,AttrRes.com_talrotia_broker_buy_reference,AttrRes.com_talrotia_broker_sell_reference, AttrRes.com_talrotia_broker_bar_bg, AttrRes.com_talrotia_broker_left_bar_bg,AttrRes.com_talrotia_broker_right_bar_bg, AttrRes.com_talrotia_broker_right_buy_bar_bg, AttrRes.com_talrotia_broker_summary_bar_bg,AttrRes.com_talrotia_unchange});
        buyTextColor = a.getColor(0, Color.BLACK);
        sellTextColor = a.getColor(1, Color.BLACK);
        headTitleColor = a.getColor(2, Color.BLACK);
        buyBarBg = a.getResourceId(3, -1);
        sellBarBg = a.getResourceId(4, -1);
        barBg = a.getResourceId(5, -1);
        leftBarBg = a.getResourceId(6, -1);
        rightBarBg = a.getResourceId(7, -1);
        rightBuyBarBg = a.getResourceId(8, -1);
        summaryBarBg = a.getResourceId(9,-1);
        unchangeColor = a.getColor(10,-1);
        // Releases the TypedArray after all values have been read; reading from it afterwards is
        // not allowed.
        a.recycle();
    }

    /**
     * Returns 0 for positions inside the first paired section and 1 after it, comparing against
     * the size of data index 1 plus one header row; any failure reading data is reported as
     * section 0.
     */
    private int getGroupIndex(int position) {
        int buySize, sellSize;
        try {
            buySize = ((List) data.get(0)).size();
            sellSize = ((List) data.get(1)).size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // With 3 rows in data index 1, positions 0 to 3 (header plus three rows) give 0 and
        // position 4 onward gives 1.
        if (position < sellSize + 1) {
            return 0;
        }
        else {
            return 1;
        }
    }

    /**
     * Tells which header a position belongs to: 0 for the first section header, 1 for any later
     * one, -1 when data is empty or unreadable.
     */
    private int getGroupType(int position) {
        if (data == null || data.size() <= 0) {
            return -1;
        }
        int buySize, sellSize;
        try {
            buySize = ((List) data.get(0)).size() + 1;
            sellSize = ((List) data.get(1)).size() + 1;
            // Each branch compares against the size of the first section in the matching layout:
            // data index 1 when the period or tab index is non-zero, otherwise data index 0, each
            // plus one for its header.
            if (mode == 0) {
                if (BrokerUtils.periodIndex != 0) {
                    if (position < sellSize) {
                        return 0;
                    }
                    else {
                        return 1;
                    }
                }
                else {
                    if (position < buySize) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
            else {
                if (BrokerUtils.tabIndex != 0) {
                    if (position < sellSize) {
                        return 0;
                    }
                    else {
                        return 1;
                    }
                }
                else {
                    if (position < buySize) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // Converts an adapter position into the row index inside its data group
    private int getPosition(int position, int type){
        // Negative positions are mapped to row 0 instead of being passed on.
        if (position < 0){
            return 0;
        }
        // Type 0 is used for the paired rows bound as list item 2, type 1 for the grid rows that
        // follow the plain rows; each subtracts the rows above the target section.
        try {
            int buyCount = ((List) data.get(0)).size();
            int buySize = buyCount + 1;
            int sellSize = ((List) data.get(1)).size() + 1;
            if (type == 0) {
                // With data index 1 empty, its section is a header plus one null placeholder, so a
                // row in the next section sits three positions in: position 3 maps to row 0.
                if (((List) data.get(1)).size() == 0) {
                    position = position - 3;
                    if (position < 0) {
                        position = 0;
                    }
                    return position;
                }
                // Rows inside the first section only skip its header, so position 1 maps to row 0;
                // the clamp keeps the header itself at 0.
                if (position < sellSize) {
                    position = position - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    return position;
                }
                // Past the first section: with 3 rows in data index 1, position 5 becomes 5 - 4 -
                // 1 = 0, the first row after the second header.
                position = position - sellSize;
            } else {
                // For grid rows the plain section occupies its header plus its rows; with 5 plain
                // rows, position 7 becomes 7 - 6 - 1 = 0.
                if (((List) data.get(0)).size() != 0) {
                    position = position - buySize;
                } else {
                    // An empty plain section still takes two positions (header and null
                    // placeholder), so position 3 maps to row 0.
                    position = position - (buyCount + 2);
                }
            }

            // Removes the second section's own header from the count.
            position = position - 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return position;
    }

    /**
     * Shows the row's divider only when the next row is a section header; the last row's divider
     * is left as it was, which matters because holders are bound with their previous state.
     */
    private void updateDividerVisibility(View divider, int position) {
        if(items!=null && items.size() > position + 1) {
            if(getItemViewType(position + 1) == 0) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends one section's rows to items; with two lists it appends the rows of whichever is
     * longer, so the paired grid gets one row per index of the larger side, and an empty or
     * missing section becomes a single null placeholder.
     */
    private void addSectionItems(List item1, List... items2) {
        try {
            // The second list is considered only when it is present; a null second list falls
            // through to the single-list branch.
            if (items2 != null && items2.length > 0 && items2[0] != null) {
                if (item1 == null) {
                    if (items2[0].size() == 0) {
                        items.add(null);
                    }
                    else {
                        items.addAll(items2[0]);
                    }
                }
                else if (item1.size() == 0 && items2[0].size() == 0) {
                    items.add(null);
                }
                else if (item1.size() == 0 || items2[0].size() == 0) {
                    if (item1.size() == 0 && items2[0].size() == 0) {
                        items.add(null);
                    }
                    else if (item1.size() == 0 && items2[0].size() != 0) {
                        items.addAll(items2[0]);
                    }
                    else {
                        items.addAll(item1);
                    }
                }
                else {
                    // Both non-empty: with 4 and 6 rows the second list's 6 rows are added; on a
                    // tie the second list is used.
                    if (item1.size() > items2[0].size()) {
                            items.addAll(item1);
                    } else {
                        items.addAll(items2[0]);
                    }
                }
            }
            else {
                // Single list: its rows are added, or one placeholder if it is null or empty.
                if (item1 == null || item1.size() == 0) {
                    items.add(null);
                }
                else {
                    items.addAll(item1);
                }
            }
        } catch (Exception e) {
            // A failure still leaves a placeholder, so the section keeps at least one row below
            // its header.
            items.add(null);
            e.printStackTrace();
        }
    }

    /**
     * Only section header rows stay pinned at the top while scrolling.
     */
    @Override
    public boolean isPinnedPosition(int position) {
        if (getItemViewType(position) == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Types: 0 header, 1 footer, 2 plain list row, 3 paired list row, 4 grid row, 5 no-data, 6
     * summary; positions past the end, null entries and failures all give 5.
     */
    @Override
    public int getItemViewType(int position) {
        if (items == null || items.size() <= position) {
            return 5;
        }
        try{
            Object item = items.get(position);
            if (item == null){
                return 5;
            }

            // Integer entries are markers: the last one becomes the footer when showFooter is set,
            // and in mode 0 the one just before the end becomes the summary; any other marker is a
            // header.
            if (item instanceof Integer) {
                if (showFooter && position == this.getItemCount() - 1) {
                    return 1;
                } else if (mode == 0 && position == this.getItemCount() - 2) {
                    return 6;
                } else {
                    return 0;
                }
            }else {
                // Size of the plain section; because its header is at position 0, positions 1 to
                // that size are its rows.
                int position1 = ((List) data.get(0)).size();
                if (mode == 0) {
                    if (BrokerUtils.periodIndex != 0) {
                        return 3;
                    } else {
                        // With 5 plain rows, positions 1 to 5 are plain rows (type 2), position 6
                        // is the next header, and Map entries from 7 on are grid rows (type 4).
                        if (position > position1) {
                            return 4;
                        } else {
                            return 2;
                        }
                    }
                } else {
                    if (BrokerUtils.tabIndex != 0) {
                        return 3;
                    } else {
                        if (position > position1) {
                            return 4;
                        } else {
                            return 2;
                        }
                    }
                }
            }
        } catch (Exception e) {
                e.printStackTrace();
                return 5;
        }
    }

    /**
     * Only stores the mode; items keep the layout built by the last setData until setData runs
     * again.
     */
    public void setMode(int mode){
        this.mode = mode;
    }

    /**
     * The listener receives a target code and a row index from each row's click handler; a null
     * listener makes those clicks do nothing.
     */
    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Dispatches on the same type getItemViewType returns for this position, so the holder cast in
     * each bind method matches the holder created for that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindSectionHeader(holder, position);
                break;
            case 1:
                ((FooterHolder)holder).footerText.setText(footerText);
                break;
            case 2:
                bindListItem(holder, position);
                break;
            case 3:
                // For paired rows the section index 0 or 1 selects data index 1 or 2 inside
                // bindListItem2.
                int type = getGroupIndex(position);
                bindListItem2(holder, type, position);
                break;
            case 4:
                bindGridItem(holder, position);
                break;
            case 5:
                NoDataHolder noDataHolder = (NoDataHolder)holder;
                // Placeholder rows only show the no-data text.
                noDataHolder.getNoDataText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));
                break;
            case 6:
                bindSummary(holder);
                break;
        }
    }

    /**
     * Each view type has its own layout and holder; an unknown type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(LayoutRes.com_talrotia_broker_list_sectionheader, parent, false);
                return new SectionHeaderHolder(view);
            case 1:
                view = inflater.inflate(LayoutRes.com_talrotia_broker_stock_footer, parent, false);
                return new FooterHolder(view);
            case 2:
                view = inflater.inflate(LayoutRes.com_talrotia_broker_listitem, parent, false);
                return new ListItemHolder(view);
            case 3:
                view = inflater.inflate(LayoutRes.com_talrotia_broker_listitem2, parent, false);
                return new ListItem2Holder(view);
            case 4:
                view = inflater.inflate(LayoutRes.com_talrotia_broker_griditem, parent, false);
                return new GridItemHolder(view);
            case 5:
                view = inflater.inflate(LayoutRes.com_talrotia_broker_no_data, parent, false);
                return new NoDataHolder(view);
            case 6:
                view = inflater.inflate(LayoutRes.com_talrotia_broker_summary, parent, false);
                return new SummaryHolder(view);
        }
        return null;
    }

    /**
     * Rebuilds items from scratch and refreshes the whole list; the layout depends on mode,
     * showFooter and the static BrokerUtils index read here, so those must be set first.
     */
    public void setData(List data) {
        // Copies only the outer list; data must hold at least three lists, since indexes 1 and 2
        // are read without a guard here.
        this.data = new ArrayList(data);
        items.clear();
        if (mode == 0) {
            // Non-zero index: two sections from data indexes 1 and 2, headed by markers 1 and 2,
            // each row bound as a paired list row.
            if (BrokerUtils.periodIndex != 0) {
                items.add(1);
                addSectionItems((List)this.data.get(1));
                items.add(2);
                addSectionItems((List)this.data.get(2));
            }
            else {
                // Zero index: the plain section from data index 0, then one grid section whose row
                // count is the longer of data indexes 1 and 2.
                items.add(0);
                addSectionItems((List)this.data.get(0));
                items.add(1);
                addSectionItems((List)this.data.get(1), (List)this.data.get(2));
            }
            // Extra marker at the end for mode 0, which getItemViewType types as the summary when
            // the footer follows it.
            items.add(2);
        }
        else {
            if (BrokerUtils.tabIndex != 0) {
                items.add(1);
                addSectionItems((List)this.data.get(1));
                items.add(2);
                addSectionItems((List)this.data.get(2));
            }
            else {
                items.add(0);
                addSectionItems((List)this.data.get(0));
                items.add(1);
                addSectionItems((List)this.data.get(1), (List)this.data.get(2));
            }
        }
        // The footer marker must be last, which getItemViewType relies on.
        if (showFooter) {
            items.add(3);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Takes the larger of the two lists' maxima as the grid bar scale, or 0 when both are null or
     * empty, then refreshes the list.
     */
    public void setMaxFlow(List buyAmt, List sellAmt) {
        try {
            float buyMax = 0;
            if(buyAmt != null && buyAmt.size() > 0) {
                // Elements are cast to Float, so the lists must hold Float values; any failure
                // leaves maxFlow unchanged without refreshing.
                buyMax = (Float) Collections.max(buyAmt);
            }
            float sellMax = 0;
            if(sellAmt != null && sellAmt.size() > 0){
                sellMax = (Float) Collections.max(sellAmt);
            }
            maxFlow =  buyMax > sellMax ? buyMax : sellMax;
            notifyDataSetChanged();
        } catch (Exception e) {}
    }

    /**
     * Stores the footer state without refreshing; setData must run afterwards to add or drop the
     * footer row.
     */
    public void setFooter(boolean show, String stockName) {
        this.showFooter = show;
        this.footerText = stockName;
    }

    /**
     * Sets header titles and which column labels are shown, choosing texts by mode, the static
     * BrokerUtils index and whether this is the first or a later header.
     */
    private void bindSectionHeader(RecyclerView.ViewHolder holder, int position) {
        SectionHeaderHolder holderTrans = (SectionHeaderHolder)holder;

        holderTrans.getTopText().setTextColor(headTitleColor);
        // A type of -1 matches no case, so the header keeps whatever texts the holder last had
        // apart from the title color.
        int type = getGroupType(position);
        if (mode == 0) {
            // Both layouts are hidden first; the branch below turns on the one it uses.
            holderTrans.getOldLayout().setVisibility(View.GONE);
            holderTrans.getVelbenixLayout().setVisibility(View.GONE);
            // Non-zero period index: the alternate layout with shareholding column labels; section
            // 0 gets buy titles and section 1 sell titles.
            if (BrokerUtils.periodIndex != 0) {
                holderTrans.getOldLayout().setVisibility(View.GONE);
                holderTrans.getVelbenixLayout().setVisibility(View.VISIBLE);
                switch (type) {
                    case 0://Buy
                        holderTrans.getFundflowText().setVisibility(View.GONE);
                        holderTrans.getScaleText().setVisibility(View.VISIBLE);
                        holderTrans.getTopText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_top5_buy_trans));
                        holderTrans.getBrokerNameText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_broker_title));
                        holderTrans.getScaleText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_buy_title));
                        holderTrans.getAvgPriceText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_isc_pct));
                        holderTrans.getAvgPriceText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_isc_pct));
                        holderTrans.getBrokerText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_broker_title));
                        holderTrans.getSharesText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_buy_title));
                        holderTrans.getNDayIscPctText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_n_day_isc_pct));
                        holderTrans.getIscPctText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_isc_pct));
                        holderTrans.getNDayIscPctChgText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_n_day_isc_pct_chg));
                        break;
                    case 1://Sell
                        holderTrans.getFundflowText().setVisibility(View.GONE);
                        holderTrans.getScaleText().setVisibility(View.VISIBLE);
                        holderTrans.getTopText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_top5_sale_trans));
                        holderTrans.getBrokerNameText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_broker_title));
                        holderTrans.getScaleText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_sell_title));
                        holderTrans.getAvgPriceText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_isc_pct));
                        holderTrans.getBrokerText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_broker_title));
                        holderTrans.getSharesText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_sell_title));
                        holderTrans.getNDayIscPctText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_n_day_isc_pct));
                        holderTrans.getIscPctText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_isc_pct));
                        holderTrans.getNDayIscPctChgText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_n_day_isc_pct_chg));
                        break;
                }
            } else {
                // Zero period index: the original layout; the first header shows turnover, average
                // price and ratio columns, the later one hides the flow and scale columns.
                holderTrans.getOldLayout().setVisibility(View.VISIBLE);
                holderTrans.getVelbenixLayout().setVisibility(View.GONE);
                switch (type) {
                    case 0:
                        holderTrans.getTopText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_top5_trans));
                        holderTrans.getBrokerNameText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_broker_title));
                        holderTrans.getFundflowText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_turnover_title));
                        holderTrans.getAvgPriceText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_avgpri));
                        holderTrans.getScaleText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_avgpri_buysellrotio));
                        holderTrans.getFundflowText().setVisibility(View.VISIBLE);
                        holderTrans.getScaleText().setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holderTrans.getFundflowText().setVisibility(View.GONE);
                        holderTrans.getScaleText().setVisibility(View.GONE);
                        holderTrans.getTopText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_quote_top10_trans_broker));
                        holderTrans.getBrokerNameText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_buy_title_rt));
                        holderTrans.getAvgPriceText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_sell_title_rt));
                        break;
                }
            }
        } else {
            // Modes other than 0 always use the original layout and pick titles by tabIndex
            // instead.
            holderTrans.getOldLayout().setVisibility(View.VISIBLE);
            holderTrans.getVelbenixLayout().setVisibility(View.GONE);
            if (BrokerUtils.tabIndex != 0) {
                switch (type) {
                    case 0:
                        holderTrans.getFundflowText().setVisibility(View.GONE);
                        holderTrans.getScaleText().setVisibility(View.VISIBLE);
                        holderTrans.getTopText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_top5_buy_broker));
                        holderTrans.getBrokerNameText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_turnover_broker));
                        holderTrans.getScaleText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_buy_title));
                        holderTrans.getAvgPriceText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_isc_pct));
                        break;
                    case 1:
                        holderTrans.getFundflowText().setVisibility(View.GONE);
                        holderTrans.getScaleText().setVisibility(View.VISIBLE);
                        holderTrans.getTopText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_top5_sale_broker));
                        holderTrans.getBrokerNameText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_turnover_broker));
                        holderTrans.getScaleText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_sell_title));
                        holderTrans.getAvgPriceText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_isc_pct));
                        break;
                }
            } else {
                // In the later header the name and average-price labels are set twice, so the
                // second pair of texts is what appears.
                switch (type) {
                    case 0:
                        holderTrans.getTopText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_top5_broker));
                        holderTrans.getBrokerNameText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_turnover_broker));
                        holderTrans.getFundflowText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_turnover_title));
                        holderTrans.getAvgPriceText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_avgpri));
                        holderTrans.getScaleText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_avgpri_buysellrotio));
                        holderTrans.getFundflowText().setVisibility(View.VISIBLE);
                        holderTrans.getScaleText().setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holderTrans.getFundflowText().setVisibility(View.GONE);
                        holderTrans.getScaleText().setVisibility(View.GONE);
                        holderTrans.getTopText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_quote_top10_trans_stock));
                        holderTrans.getBrokerNameText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_buy_title));
                        holderTrans.getAvgPriceText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_sell_title));
                        holderTrans.getBrokerNameText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_buy_turnover_trans2));
                        holderTrans.getAvgPriceText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_sale_turnover_trans2));
                        break;
                }
            }
        }
    }

    /**
     * Binds one grid row with a buy cell from data index 1 and a sell cell from data index 2 at
     * the same row index; either side is skipped when its list is shorter than that index.
     */
    private void bindGridItem(RecyclerView.ViewHolder holder, final int position) {
        try {
            GridItemHolder gridItemHolder = (GridItemHolder)holder;
            if(gridItemHolder == null){
                return;
            }
            if(gridItemHolder.getBuyRateView() == null || gridItemHolder.getBuyRateOccupyView() == null){
                return;
            }
            if(gridItemHolder.getSellRateView() == null && gridItemHolder.getSellRateOccupyView() == null){
                return;
            }
            // Keeps RecyclerView from putting this holder back in the shared pool, so its adjusted
            // weights are not carried into a different row.
            holder.setIsRecyclable(false);

            final LinearLayout.LayoutParams lpBuyRate = (LinearLayout.LayoutParams)gridItemHolder.getBuyRateView().getLayoutParams();
            final LinearLayout.LayoutParams lpBuyRateOccupy = (LinearLayout.LayoutParams)gridItemHolder.getBuyRateOccupyView().getLayoutParams();

            final LinearLayout.LayoutParams lpSellRate = (LinearLayout.LayoutParams)gridItemHolder.getSellRateView().getLayoutParams();
            final LinearLayout.LayoutParams lpSellRateOccupy = (LinearLayout.LayoutParams)gridItemHolder.getSellRateOccupyView().getLayoutParams();

            // Bar height is 6.5 scaled by the app scale factor and screen density, giving a pixel
            // value; at density 2 and factor 1 this is 13 px.
            lpBuyRate.height = (int)(6.5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            lpBuyRateOccupy.height = (int)(6.5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            lpSellRate.height = (int)(6.5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            lpSellRateOccupy.height = (int)(6.5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);

            // getPosition maps negatives to 0, so this mainly stops on a null data list.
            if (data == null || getPosition(position, 1) < 0) {
                return;
            }

            if(data.get(1) != null) {
                if (((List) data.get(1)).size() > 0 && ((List) data.get(1)).size() > getPosition(position, 1)) {
                    // Row index inside the paired lists, computed with the grid (type 1) rule of
                    // getPosition.
                    final Map itemA = (Map) ((List) data.get(1)).get(getPosition(position, 1));

                    // Weight is reset so a row bound after another does not keep the earlier bar
                    // length.
                    lpBuyRate.weight = 0;

                    gridItemHolder.getBuyRateView().setLayoutParams(lpBuyRate);

                    gridItemHolder.getBuyNameText().setVisibility(View.VISIBLE);
                    gridItemHolder.getBuyFundflowText().setVisibility(View.VISIBLE);

                    // An empty row gets only a click handler and keeps the holder's existing texts
                    // and bar.
                    if(itemA.isEmpty()){
                        gridItemHolder.getBuyLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String flow = (String) itemA.get("flow");
                                    if (StringUtil.isBlank(flow) || flow.contains("-")) {

                                    } else {
                                        if (listener != null) {
                                            listener.onItemClick(1, getPosition(position, 1));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else {
                        String flowB = (String) ((Map) ((List) data.get(1)).get(0)).get("flow");
                        String flowA = (String) itemA.get("flow");
                        // Flow text with two decimals, using 0 when the value cannot be parsed.
                        String flowText = StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(flowA, 0), 2);
                        // Mode 0 names the row through the cached stock info for its code; other
                        // modes use the row's name field.
                        gridItemHolder.getBuyNameText().setText(mode == 0 ? BrokerUtils.getLocalizedName(MarketDataCache.getStockInfo((String) itemA.get("code"), true)) : (String) itemA.get("name"));
                        gridItemHolder.getBuyFundflowText().setText(StringUtil.isBlank(flowText) ? "" : ((mode == 0 ? "+" : "") + flowText));

                        // A zero or unparsable flow still shows a signed fixed 0 with two decimals
                        // instead of the formatter's output.
                        if (StringUtil.parseDoubleWithDefault(flowA, 0) == 0) {
                            gridItemHolder.getBuyFundflowText().setText(((mode == 0 ? "+" : "") + StringUtil.formatFixed(0, 2)));
                        }

                        try {
                            // Bars are scaled against the overall maximum set by setMaxFlow, using
                            // the absolute flow.
                            maxFlowRef = maxFlow;
                            float buyInt = Math.abs(StringUtil.parseFloatWithDefault(flowA, 0));
                            // The first row holding the maximum gets the full bar of 10 with no
                            // spacer.
                            if (getPosition(position, 1) == 0 && maxFlowRef == buyInt) {
                                lpBuyRate.weight = 10;
                                lpBuyRateOccupy.weight = 0;
                            } else {
                                if (maxFlowRef != 0) {
                                    // With maxFlow 200 and a flow of 50, the weight is 50 * 10 /
                                    // 200 = 2.5; a maxFlow of 0 leaves the weight at 0.
                                    lpBuyRate.weight = buyInt * 10 / maxFlowRef;
                                }
                            }
                            // Short bars are raised to 0.2 so they stay visible: a flow of 1
                            // against 200 gives 0.05, shown as 0.2, and a weight of 0 also becomes
                            // 0.2.
                            if (lpBuyRate.weight < 0.2 && lpBuyRate.weight >= 0) {
                                lpBuyRate.weight = 0.2f;
                            }
                            // The spacer takes the rest of the 10 units, so in the example above
                            // it gets 7.5 or 9.8.
                            lpBuyRateOccupy.weight = 10 - lpBuyRate.weight;
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        gridItemHolder.getBuyRateView().setLayoutParams(lpBuyRate);
                        gridItemHolder.getBuyRateOccupyView().setLayoutParams(lpBuyRateOccupy);

                        gridItemHolder.getBuyFundflowText().setTextColor(buyTextColor);
                        gridItemHolder.getBuyRateView().setBackgroundResource(buyBarBg);
                        gridItemHolder.getLeftBarLayout().setBackgroundResource(leftBarBg);
                        AppJumpUtil.setViewSize(gridItemHolder.getBuyFundflowText(), 65, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // With the zero period index a negative buy flow hides the name and value
                        // and collapses the bar to zero width.
                        if (!TextUtils.isEmpty(flowA) && flowA.contains("-") && BrokerUtils.periodIndex == 0) {
                            gridItemHolder.getBuyNameText().setVisibility(View.INVISIBLE);
                            gridItemHolder.getBuyFundflowText().setVisibility(View.INVISIBLE);
                            lpBuyRate.weight = 0;
                            lpBuyRate.width = 0;
                            gridItemHolder.getBuyRateView().setLayoutParams(lpBuyRate);
                        }

                        // Clicks report target 1 with the row index, but only for rows whose flow
                        // is non-blank and has no minus sign.
                        gridItemHolder.getBuyLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String flow = (String) itemA.get("flow");
                                    if (StringUtil.isBlank(flow) || flow.contains("-")) {

                                    } else {
                                        if (listener != null) {
                                            listener.onItemClick(1, getPosition(position, 1));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

            // The sell side stops the bind early if data index 2 is null.
            if(data.get(2) == null){
                return;
            }
            if (((List) data.get(2)).size() > 0 && ((List) data.get(2)).size() > getPosition(position, 1)) {
                // The same row index is used for both sides, so buy and sell row n share one grid
                // line.
                final Map itemB = (Map) ((List) data.get(2)).get(getPosition(position, 1));

                lpSellRate.weight = 0;
                gridItemHolder.getSellRateView().setLayoutParams(lpSellRate);

                gridItemHolder.getSellNameText().setVisibility(View.VISIBLE);
                gridItemHolder.getSellFundflowText().setVisibility(View.VISIBLE);
                if (itemB.isEmpty()) {
                    gridItemHolder.getSellLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                String flow = (String) itemB.get("flow");
                                if(StringUtil.isBlank(flow) || flow.contains("-")) {

                                }else {
                                    if (listener != null) {
                                        listener.onItemClick(2, getPosition(position, 1));
                                    }
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }else {
                    // The sign is removed before formatting; in mode 0 a minus is put back as a
                    // prefix.
                    String flowB = ((String) itemB.get("flow")).replace("-", "");
                    String flowText = StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(flowB, 0), 2);
                    gridItemHolder.getSellNameText().setText(mode == 0 ? BrokerUtils.getLocalizedName(MarketDataCache.getStockInfo((String) itemB.get("code"), true)) : (String) itemB.get("name"));
                    gridItemHolder.getSellFundflowText().setText(StringUtil.isBlank(flowText) ? "" : ((mode == 0 ? "-" : "") + (flowText)));
                    if (StringUtil.parseDoubleWithDefault(flowB, 0) == 0) {
                        gridItemHolder.getSellFundflowText().setText(((mode == 0 ? "-" : "") + (StringUtil.formatFixed(0, 2))));
                    }

                    try {
                        maxFlowRef = maxFlow;
                        // Absolute sell flow, scaled against the same maxFlow as the buy side.
                        float sellInt = Math.abs(StringUtil.parseFloatWithDefault(flowB, 0));
                        if (getPosition(position, 1) == 0 && maxFlowRef == sellInt) {
                            lpSellRate.weight = 10;
                            lpSellRateOccupy.weight = 0;
                        } else {
                            if (maxFlowRef != 0) {
                                // With maxFlow 400 and a sell flow of 100, the weight is 100 * 10
                                // / 400 = 2.5 and the spacer 7.5.
                                lpSellRate.weight = sellInt * 10 / maxFlowRef;
                            }
                        }
                        if (lpSellRate.weight < 0.2 && lpSellRate.weight >= 0) {
                            lpSellRate.weight = 0.2f;
                        }
                        lpSellRateOccupy.weight = 10 - lpSellRate.weight;
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    gridItemHolder.getSellRateView().setLayoutParams(lpSellRate);
                    gridItemHolder.getSellRateOccupyView().setLayoutParams(lpSellRateOccupy);

                    gridItemHolder.getSellFundflowText().setTextColor(sellTextColor);
                    gridItemHolder.getSellRateView().setBackgroundResource(sellBarBg);
                    gridItemHolder.getRightBarLayout().setBackgroundResource(rightBarBg);
                    AppJumpUtil.setViewSize(gridItemHolder.getSellFundflowText(), 65, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (!TextUtils.isEmpty(flowB) && flowB.contains("-") && BrokerUtils.periodIndex == 0) {
                        gridItemHolder.getSellNameText().setVisibility(View.INVISIBLE);
                        gridItemHolder.getSellFundflowText().setVisibility(View.INVISIBLE);
                        lpSellRate.weight = 0;
                        lpSellRate.width = 0;
                        gridItemHolder.getSellRateView().setLayoutParams(lpSellRate);
                    }

                    // Clicks report target 2 with the row index under the same blank or minus
                    // check as the buy side.
                    gridItemHolder.getSellLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                String flow = (String) itemB.get("flow");
                                if(StringUtil.isBlank(flow) || flow.contains("-")) {

                                }else {
                                    if (listener != null) {
                                        listener.onItemClick(2, getPosition(position, 1));
                                    }
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds one plain row from data index 0: name, turnover, average price and a pair of buy/sell
     * share bars that meet at the center of the row.
     */
    private void bindListItem(RecyclerView.ViewHolder holder, final int position) {
        final ListItemHolder listItemHolder = (ListItemHolder)holder;
        holder.setIsRecyclable(false);
        // Run before the data checks, so the divider is set even when the row is left unbound.
        updateDividerVisibility(listItemHolder.getSectionSeparator(), position);
        try {
            if(data == null) {
                return;
            }
            // The row is taken from items at this position, which in the zero-index layout holds
            // the Map copied from data index 0.
            if(data.get(0) != null && ((List)data.get(0)).size() > 0 && items.size() > position) {
                Map item = (Map) items.get(position);
                if(item != null && !item.isEmpty()) {
                    if(item.size() > 0) {
                        String turnover = (String) item.get("turnover");
                        String flow = (String) item.get("flow");
                        String buyShare = (String) item.get("buyShares");
                        String sellShare = (String) item.get("sellShares");
                        String name = (String) item.get("name");
                        String avgPrice = (String) item.get("average");

                        // Turnover is shown with two decimals, using 0 when the value cannot be
                        // parsed.
                        turnover = StringUtil.formatByLanguagePlain(StringUtil.parseFloatWithDefault((String) item.get("turnover"), 0), 2);

                        // In mode 0 loadMarketFlag receives the image view along with the cached
                        // stock info and returns the displayed name; the image is shown only in
                        // mode 0.
                        listItemHolder.getNameText().setText(mode == 0 ? BrokerUtils.loadMarketFlag(MarketDataCache.getStockInfo((String) item.get("code"), true), listItemHolder.getFromImage()) : name);
                        listItemHolder.getFromImage().setVisibility(mode == 0 ? View.VISIBLE : View.INVISIBLE);
                        listItemHolder.getFundflowText().setText(turnover);

                        // A zero or unparsable turnover is shown as a fixed 0 with two decimals.
                        if (StringUtil.parseFloatWithDefault((String) item.get("turnover"), 0) == 0) {
                            listItemHolder.getFundflowText().setText(StringUtil.formatFixed(0, 2));
                        }
                        // A blank average price is shown as "--".
                        listItemHolder.getAvgPriceText().setText(StringUtil.isBlank(avgPrice) ? "--" : avgPrice);
                        AppJumpUtil.setViewSize(listItemHolder.getFromImage(), 14,14);
                        AppJumpUtil.setScaledTextSize(listItemHolder.getRateBuyValueText(), 12f);
                        AppJumpUtil.setScaledTextSize(listItemHolder.getRateSellValueText(), 12f);
                        AppJumpUtil.setScaledTextSize(listItemHolder.getAvgPriceText(), 14f);
                        AppJumpUtil.setScaledTextSize(listItemHolder.getFundflowText(), 14f);
                        listItemHolder.getRateBuyText().setBackgroundResource(buyBarBg);
                        listItemHolder.getRateSellText().setBackgroundResource(sellBarBg);

                        listItemHolder.getRateBuyValueText().setTextColor(buyTextColor);
                        listItemHolder.getRateSellValueText().setTextColor(sellTextColor);

                        // Without a buyShares value the bars, percentages and click handler are
                        // not set for this row.
                        if (buyShare != null) {
                            // An empty buyShares string ends the bind before the bars and click
                            // handler are set.
                            if (buyShare.equals("")) {
                                return;
                            }
                            int buyShareInt;
                            int sellShareInt;
                            try {
                                double buyShareDouble = StringUtil.parseDoubleWithDefault(buyShare, 0);
                                double sellShareDouble = StringUtil.parseDoubleWithDefault(sellShare, 0);
                                // Buy share is rounded to a whole percent: buy 300 and sell 100
                                // give 300 * 100 / 400 = 75, plus 0.5, truncated to 75, leaving 25
                                // for sell.
                                buyShareInt = (int) (((buyShareDouble == 0 && sellShareDouble == 0) ? (0) : buyShareDouble * 100 / (buyShareDouble + sellShareDouble)) + 0.5);
                                sellShareInt = 100 - buyShareInt;
                                // When both shares are 0 both percentages are shown as 0 instead
                                // of 0 and 100.
                                if(buyShareDouble == 0 && sellShareDouble == 0){
                                    buyShareInt = 0;
                                    sellShareInt = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                buyShareInt = 0;
                                sellShareInt = 0;
                            }
                            listItemHolder.getRateBuyValueText().setText(buyShareInt + "%");
                            listItemHolder.getRateSellValueText().setText(sellShareInt + "%");

                            // Buy and sell bars share the row by weight, padded by the occupy views on each side
                            final ConstraintSet set = new ConstraintSet();
                            ConstraintLayout layout = listItemHolder.getConLayout();
                            set.clone(layout);
                            set.connect(ViewIds.bg, ConstraintSet.LEFT, ViewIds.rate_buy_occupy, ConstraintSet.LEFT);
                            set.connect(ViewIds.bg, ConstraintSet.RIGHT, ViewIds.rate_sell_occupy, ConstraintSet.RIGHT);
                            set.connect(ViewIds.bg, ConstraintSet.TOP, ViewIds.rate_buy_occupy, ConstraintSet.TOP);
                            set.connect(ViewIds.bg, ConstraintSet.BOTTOM, ViewIds.rate_sell_occupy, ConstraintSet.BOTTOM);

                            set.connect(ViewIds.rate_buy_occupy, ConstraintSet.RIGHT, ViewIds.rate_buy, ConstraintSet.LEFT);
                            set.connect(ViewIds.rate_buy_occupy, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                            set.connect(ViewIds.rate_buy_occupy, ConstraintSet.TOP, ViewIds.rate_buy, ConstraintSet.TOP);
                            // The chain weights are sell%, buy%, sell% and buy% from left to
                            // right, which always sum to 200, so the buy and sell bars meet at the
                            // center; at 75/25 the spacers take 25 and 75 and the bars 75 and 25.
                            set.setHorizontalWeight(ViewIds.rate_buy_occupy, sellShareInt);

                            set.connect(ViewIds.rate_buy, ConstraintSet.RIGHT, ViewIds.rate_sell, ConstraintSet.LEFT);
                            set.connect(ViewIds.rate_buy, ConstraintSet.LEFT, ViewIds.rate_buy_occupy, ConstraintSet.RIGHT);
                            set.connect(ViewIds.rate_buy, ConstraintSet.TOP, ViewIds.rate_buy_occupy, ConstraintSet.TOP);
                            set.connect(ViewIds.rate_buy, ConstraintSet.BOTTOM, ViewIds.rate_buy_occupy, ConstraintSet.BOTTOM);
                            set.connect(ViewIds.rate_buy, ConstraintSet.BOTTOM, ViewIds.rate_sell, ConstraintSet.BOTTOM);
                            // A share of exactly 1 is widened to a weight of 1.5 so the bar
                            // remains visible.
                            set.setHorizontalWeight(ViewIds.rate_buy, buyShareInt != 1 ? buyShareInt : (float) 1.5);

                            set.connect(ViewIds.rate_sell, ConstraintSet.LEFT, ViewIds.rate_buy, ConstraintSet.RIGHT);
                            set.connect(ViewIds.rate_sell, ConstraintSet.RIGHT, ViewIds.rate_sell_occupy, ConstraintSet.LEFT);
                            set.connect(ViewIds.rate_sell, ConstraintSet.BOTTOM, ViewIds.rate_buy, ConstraintSet.BOTTOM);
                            set.connect(ViewIds.rate_sell, ConstraintSet.TOP, ViewIds.rate_buy, ConstraintSet.TOP);
                            set.setHorizontalWeight(ViewIds.rate_sell, sellShareInt != 1 ? sellShareInt : (float) 1.5);

                            set.connect(ViewIds.rate_sell_occupy, ConstraintSet.LEFT, ViewIds.rate_sell, ConstraintSet.RIGHT);
                            set.connect(ViewIds.rate_sell_occupy, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                            set.connect(ViewIds.rate_sell_occupy, ConstraintSet.BOTTOM, ViewIds.rate_sell, ConstraintSet.BOTTOM);
                            set.connect(ViewIds.rate_sell_occupy, ConstraintSet.TOP, ViewIds.rate_sell, ConstraintSet.TOP);
                            // The right spacer mirrors the left one, which keeps the buy/sell
                            // boundary at the center.
                            set.setHorizontalWeight(ViewIds.rate_sell_occupy, buyShareInt);

                            set.connect(ViewIds.rate_buy_value, ConstraintSet.LEFT, ViewIds.rate_buy, ConstraintSet.LEFT);
                            set.connect(ViewIds.rate_buy_value, ConstraintSet.BOTTOM, ViewIds.rate_buy, ConstraintSet.TOP);

                            set.connect(ViewIds.rate_sell_value, ConstraintSet.RIGHT, ViewIds.rate_sell, ConstraintSet.RIGHT);
                            set.connect(ViewIds.rate_sell_value, ConstraintSet.BOTTOM, ViewIds.rate_sell, ConstraintSet.TOP);

                            // Constraints take effect on the layout only when applied here.
                            set.applyTo(layout);

                            // View.post queues these runnables on the UI thread, so they run after
                            // this bind has returned and the applied constraints are in place.
                            listItemHolder.getRateBuyText().post(new RateBuyLayoutRunnable(this,listItemHolder, set, layout));
                            listItemHolder.getRateSellText().post(new RateSellLayoutRunnable(this,listItemHolder, set, layout));

                            // Reports target 0 with position minus one, which is the row's index
                            // in data index 0 because its header is at position 0.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onItemClick(0, position > 0 ? position - 1 : position);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds one paired row from data index type + 1, drawing its bar relative to the first row of
     * the same list.
     */
    private void bindListItem2(RecyclerView.ViewHolder holder, final int type, final int position) {
        try {
            ListItem2Holder listItem2Holder = (ListItem2Holder)holder;
            if(listItem2Holder == null){
                return;
            }
            // Any missing bar view ends the bind with the holder left as it was.
            if(listItem2Holder.getRateView() == null || listItem2Holder.getRateOccupyView() == null || listItem2Holder.getRightBarLayout() == null){
                return;
            }
            // Held out of the shared pool like the grid rows, since its layout params are changed
            // per row.
            holder.setIsRecyclable(false);
            updateDividerVisibility(listItem2Holder.getSectionSeparator(), position);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)listItem2Holder.getRateView().getLayoutParams();
            LinearLayout.LayoutParams lpOccupy = (LinearLayout.LayoutParams)listItem2Holder.getRateOccupyView().getLayoutParams();
            LinearLayout.LayoutParams rbP = (LinearLayout.LayoutParams)listItem2Holder.getRightBarLayout().getLayoutParams();

            // Same 6.5 scaled density height as the grid bars, applied to the bar, its spacer and
            // the right bar container.
            lp.height = (int)(6.5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            lpOccupy.height = (int)(6.5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            rbP.height = (int)(6.5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);

            // topValue is the group's first row, used as the full bar length
            String topValue;
            String value;

            // The Map comes from items, while the scale comes from data; both must come from the
            // same setData call.
            Map item = (Map) items.get(position);
            // Needs a non-empty source list and a non-empty row; otherwise the holder's previous
            // content stays.
            if(data.size() > type + 1 && data.get(type + 1) != null && ((List)data.get(type + 1)).size() > 0 && item != null && !item.isEmpty()) {
                // Group 1 is the first paired section, group 2 the second; it picks colors and the
                // click target.
                final int group = type + 1;

                // The first row of the group is the top value that sets the full bar length.
                Map itemA = (Map) ((List) data.get(group)).get(0);
                if (itemA != null && itemA.size() > 0) {
                    // Shareholding rows: mode 0 with a non-zero period index uses nDayChg for the
                    // bar and fills the holding-rate fields.
                    if (mode == 0 && BrokerUtils.periodIndex != 0) {
                        listItem2Holder.getFromImage().setVisibility(View.GONE);

                        topValue = (String) itemA.get("nDayChg");
                        value = (String) item.get("nDayChg");
                        String nameEng = (String) item.get("participantNameEng");
                        String nameChi = (String) item.get("participantNameChi");
                        String nDayISCPct = (String) item.get("nDayISCPct");
                        String iSCPct = (String) item.get("iSCPct");
                        String nDayPctChg = (String) item.get("nDayPctChg");

                        listItem2Holder.getNameText().setText(BrokerUtils.getLocalized(nameEng, nameChi));
                        // A parsed value of -1 is passed as null to the unit formatter.
                        listItem2Holder.getSharesText().setText(StringUtil.formatEnUnits(StringUtil.parseDoubleSafe(value) == -1 ? null : StringUtil.parseDoubleSafe(value), 3, true));
                        listItem2Holder.getHoldingRateForwardText().setText(StringUtil.formatWithOptions(nDayISCPct, 2, false, false, true));
                        listItem2Holder.getHoldingRateLaterText().setText(StringUtil.formatWithOptions(iSCPct, 2, false, false, true));
                        listItem2Holder.getNDayPctChgText().setText(StringUtil.formatScaled(nDayPctChg, 2, true, true, true));

                    } else {
                        // All other cases use the flow field for both the bar and the shares text,
                        // which gets a plus prefix.
                        topValue = (String) itemA.get("flow");
                        value = (String) item.get("flow");
                        String name = (String) item.get("name");
                        String shares = "+" + StringUtil.formatEnUnits(StringUtil.parseDoubleSafe(value) == -1 ? null : StringUtil.parseDoubleSafe(value), 3);

                        listItem2Holder.getNameText().setText(name);
                        listItem2Holder.getSharesText().setText(shares);
                    }
                    try {
                        // Unparsable values count as 0 in the bar calculation.
                        maxFlowRef = StringUtil.parseFloatWithDefault(topValue, 0);
                        float flowInt = StringUtil.parseFloatWithDefault(value, 0);

                        // The first row of either group always gets the full bar of 10 with no
                        // spacer.
                        if (getPosition(position, 0) == 0) {
                            maxFlowRef = flowInt;
                            lp.weight = 10;
                            lpOccupy.weight = 0;
                        } else {
                            if (maxFlowRef != 0) {
                                // With a top value of 400 and a row value of 20, the weight is 20
                                // * 10 / 400 = 0.5 and the spacer 9.5; a top value of 0 leaves the
                                // weight from the holder's previous bind.
                                lp.weight = flowInt * 10 / maxFlowRef;
                            }
                            lpOccupy.weight = 10 - lp.weight;
                            // The minimum of 0.15 is applied after the spacer is computed, so a
                            // value of 4 against 400 gives a bar of 0.15 and a spacer of 9.9.
                            if (lp.weight < 0.2 && lp.weight > 0) {
                                lp.weight = 0.15f;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listItem2Holder.getFromImage().setVisibility(View.INVISIBLE);
                    AppJumpUtil.setViewSize(listItem2Holder.getFromImage(), 8, 8);
                    listItem2Holder.getRateView().setLayoutParams(lp);
                    listItem2Holder.getRateOccupyView().setLayoutParams(lpOccupy);
                    listItem2Holder.getRightBarLayout().setLayoutParams(rbP);
                    // Group 1 uses the buy text color and rightBuyBarBg, group 2 the sell color
                    // and sellBarBg.
                    listItem2Holder.getSharesText().setTextColor(group == 1 ? buyTextColor : sellTextColor);
                    listItem2Holder.getRateView().setBackgroundResource(group == 1 ? rightBuyBarBg : sellBarBg);
                    listItem2Holder.getRightBarLayout().setBackgroundResource(rightBarBg);

                    // Reports target 3 for group 1 or 4 for group 2, with the row index from
                    // getPosition type 0.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(group + 2, getPosition(position, 0));
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the mode 0 summary row: net buy and sell totals, a two-part bar sized out of 10,
     * rounded percentages and a net summary line.
     */
    private void bindSummary(RecyclerView.ViewHolder holder){
        SummaryHolder summaryHolder = (SummaryHolder)holder;
        try {
            // Absolute totals as floats drive the bar weights and percentages; the signed
            // BigDecimals drive the texts.
            float buyDoubleA = buyTotal.abs().floatValue();
            float sellDoubleA = sellTotal.abs().floatValue();

            // The summary stays hidden when data has fewer than three lists or both paired
            // sections are empty.
            summaryHolder.getTop5SummaryLayout().setVisibility(View.GONE);
            if (data == null || data.size() < 3) {
                return;
            }
            if ((data.get(1) == null || ((List) data.get(1)).size() == 0) && (data.get(2) == null || ((List) data.get(2)).size() == 0)) {
                return;
            } else {
                summaryHolder.getTop5SummaryLayout().setVisibility(View.VISIBLE);
                summaryHolder.getNetBuyText().setVisibility(View.VISIBLE);
                summaryHolder.getBuyBarText().setVisibility(View.VISIBLE);
                summaryHolder.getBuyRateText().setVisibility(View.VISIBLE);
                summaryHolder.getNetSellText().setVisibility(View.VISIBLE);
                summaryHolder.getSellBarText().setVisibility(View.VISIBLE);
                summaryHolder.getSellRateText().setVisibility(View.VISIBLE);
            }

            // Bar weights out of 10 for the buy and sell bars
            float buyDouble = 10;
            float sellDouble;
            // An empty buy section hides the buy texts and sets buyTotal to zero, a change kept in
            // the field for later binds.
            if (data.get(1) != null && ((List) data.get(1)).size() != 0) {
                sellDouble = 0;
            } else {
                summaryHolder.getNetBuyText().setVisibility(View.INVISIBLE);
                summaryHolder.getBuyRateText().setVisibility(View.INVISIBLE);
                buyTotal = BigDecimal.ZERO;
                buyDoubleA = 0;
                sellDouble = 10;
            }
            // Weights are split by share of the combined absolute totals when both sides have
            // rows.
            if (data.get(2) != null && ((List) data.get(2)).size() != 0) {
                try{
                    // Buy 300 and sell 100: sell gets 100 / 400 * 10 = 2.5 through
                    // StringUtil.divide2 and buy the remaining 7.5.
                    if (buyDoubleA > sellDoubleA && buyDoubleA != 0 && !Double.isNaN( buyDoubleA ) && !Double.isNaN( sellDoubleA )) {
                        sellDouble = (float) (StringUtil.divide2(sellDoubleA , (buyDoubleA + sellDoubleA)) * 10);
                        buyDouble = 10 - sellDouble;
                    }else if(buyDoubleA < sellDoubleA && sellDoubleA != 0 && !Double.isNaN( buyDoubleA ) && !Double.isNaN( sellDoubleA )) {
                        buyDouble = (float) (StringUtil.divide2(buyDoubleA , (sellDoubleA + buyDoubleA)) * 10);
                        sellDouble = 10 - buyDouble;
                    }else if(buyDoubleA == sellDoubleA && buyDoubleA != 0 && sellDoubleA != 0) {
                        buyDouble = 5f;
                        sellDouble = 5f;
                    }else if(buyDoubleA == 0 && sellDoubleA != 0) {
                        buyDouble = 0;
                        sellDouble = 10;
                    }else if(buyDoubleA != 0 && sellDoubleA == 0) {
                        sellDouble = 0;
                    }else {
                        buyDouble = 0;
                        sellDouble = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    buyDouble = 0;
                }
            } else {
                // An empty sell section hides the sell texts, sets sellTotal to zero and gives
                // sell no bar.
                summaryHolder.getNetSellText().setVisibility(View.INVISIBLE);
                summaryHolder.getSellRateText().setVisibility(View.INVISIBLE);
                sellTotal = BigDecimal.ZERO;
                sellDoubleA = 0;
                sellDouble = 0;
            }

            // A non-zero side below 0.2 is raised to 0.2 and the other side gets the remainder, so
            // 0.05 and 9.95 become 0.2 and 9.8.
            if (buyDouble < 0.2 && buyDouble > 0) {
                buyDouble = 0.2f;
                sellDouble = 10 - buyDouble;
            }
            if (sellDouble < 0.2 && sellDouble > 0) {
                sellDouble = 0.2f;
                buyDouble = 10 - sellDouble;
            }
            // Same whole-percent rounding as the list rows: 300 and 100 give 75% and 25%, and zero
            // totals give 0% on both.
            int netBuyInt = (int) (((buyDoubleA == 0 && sellDoubleA == 0) ? (0) : buyDoubleA * 100 / (buyDoubleA + sellDoubleA)) + 0.5);
            int netSellInt = 100 - netBuyInt;
            if(buyDoubleA == 0 && sellDoubleA == 0){
                netBuyInt = 0;
                netSellInt = 0;
            }
            summaryHolder.getBrokerNameText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_top10_summary));
            summaryHolder.getNetBuyText().setText(StringUtil.formatByLanguage(buyTotal, 2, true));
            // The sell total is negated before formatting.
            summaryHolder.getNetSellText().setText(StringUtil.formatByLanguage(sellTotal.negate(), 2));

            // Difference of the absolute totals, rounded to the DECIMAL32 context (7 significant
            // digits).
            BigDecimal totalFlow = buyTotal.abs().subtract(sellTotal.abs(), MathContext.DECIMAL32);
            // The net-buy unit suffix is appended only when the two absolute totals are equal.
            String summaryAMEnd = buyTotal.abs().compareTo(sellTotal.abs()) == 0 ? AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_buy_unit_m) : "";
            String netBuyStr = StringUtil.formatByLanguagePlain(totalFlow, 2) + summaryAMEnd;
            // The label is net sell when the absolute sell total is larger, otherwise net buy,
            // followed by the difference.
            summaryHolder.getSummaryText().setText((buyTotal.abs().compareTo(sellTotal.abs()) < 0 ? AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_sell_summary) : AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_buy_summary)) + " " + netBuyStr);

            // Equal totals use the unchanged color, a larger sell total the sell color, otherwise
            // the buy color.
            summaryHolder.getSummaryText().setTextColor(buyTotal.abs().compareTo(sellTotal.abs()) == 0 ? unchangeColor : buyTotal.abs().compareTo(sellTotal.abs()) < 0 ? sellTextColor : buyTextColor);

            summaryHolder.getNetBuyText().setTextColor(buyTextColor);
            summaryHolder.getNetSellText().setTextColor(sellTextColor);
            summaryHolder.getBuyRateText().setText(netBuyInt + "%");
            summaryHolder.getSellRateText().setText(netSellInt + "%");
            summaryHolder.getBuyRateText().setTextColor(buyTextColor);
            summaryHolder.getSellRateText().setTextColor(sellTextColor);
            summaryHolder.getBuyBarText().setBackgroundResource(buyBarBg);
            summaryHolder.getSellBarText().setBackgroundResource(sellBarBg);
            summaryHolder.getTop5SummaryLayout().setBackgroundResource(summaryBarBg);
            AppJumpUtil.setScaledTextSize(summaryHolder.getNetBuyText(), 13f);
            AppJumpUtil.setScaledTextSize(summaryHolder.getNetSellText(), 13f);

            // The constraint set starts from the layout's current constraints and is changed only
            // for the bars and their labels.
            final ConstraintSet set = new ConstraintSet();
            ConstraintLayout layout = summaryHolder.getConLayout();
            set.clone(layout);

            set.connect(ViewIds.buyBar, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            set.connect(ViewIds.buyBar, ConstraintSet.TOP, ViewIds.tv_buyRate, ConstraintSet.BOTTOM);
            set.connect(ViewIds.buyBar, ConstraintSet.BOTTOM, ViewIds.tv_netBuy, ConstraintSet.TOP);
            set.connect(ViewIds.buyBar, ConstraintSet.RIGHT, ViewIds.sellBar, ConstraintSet.LEFT);
            // The bars form a horizontal chain between the parent edges, so the buy and sell
            // weights split the width, such as 7.5 to 2.5.
            set.setHorizontalWeight(ViewIds.buyBar, buyDouble);

            set.connect(ViewIds.sellBar, ConstraintSet.LEFT, ViewIds.buyBar, ConstraintSet.RIGHT);
            set.connect(ViewIds.sellBar, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            set.connect(ViewIds.sellBar, ConstraintSet.TOP, ViewIds.tv_sellRate, ConstraintSet.BOTTOM);
            set.connect(ViewIds.sellBar, ConstraintSet.BOTTOM, ViewIds.tv_netSell, ConstraintSet.TOP);
            set.setHorizontalWeight(ViewIds.sellBar, sellDouble);

            set.connect(ViewIds.tv_buyRate, ConstraintSet.LEFT, ViewIds.buyBar, ConstraintSet.LEFT);
            // The rate labels sit 2 px above their bars.
            set.connect(ViewIds.tv_buyRate, ConstraintSet.BOTTOM, ViewIds.buyBar, ConstraintSet.TOP, 2);
            set.connect(ViewIds.tv_buyRate, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

            set.connect(ViewIds.tv_sellRate, ConstraintSet.RIGHT, ViewIds.sellBar, ConstraintSet.RIGHT);
            set.connect(ViewIds.tv_sellRate, ConstraintSet.BOTTOM, ViewIds.sellBar, ConstraintSet.TOP, 2);
            set.connect(ViewIds.tv_sellRate, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

            set.connect(ViewIds.tv_netBuy, ConstraintSet.LEFT, ViewIds.buyBar, ConstraintSet.LEFT);
            set.connect(ViewIds.tv_netBuy, ConstraintSet.TOP, ViewIds.buyBar, ConstraintSet.BOTTOM);

            set.connect(ViewIds.tv_netSell, ConstraintSet.RIGHT, ViewIds.sellBar, ConstraintSet.RIGHT);
            set.connect(ViewIds.tv_netSell, ConstraintSet.TOP, ViewIds.sellBar, ConstraintSet.BOTTOM);

            // Applied before the empty-bar check, which may change labels and apply the set a
            // second time.
            set.applyTo(layout);

            // With no bars the labels are pinned to the parent edges instead
            if(buyDouble == 0 && sellDouble == 0){
                set.clear(ViewIds.tv_buyRate, ConstraintSet.LEFT);
                set.clear(ViewIds.tv_netBuy, ConstraintSet.LEFT);
                set.connect(ViewIds.tv_buyRate,ConstraintSet.LEFT, ConstraintSet.PARENT_ID,ConstraintSet.LEFT, 15);
                set.connect(ViewIds.tv_netBuy,ConstraintSet.LEFT, ConstraintSet.PARENT_ID,ConstraintSet.LEFT, 15);

                set.clear(ViewIds.tv_sellRate, ConstraintSet.RIGHT);
                set.clear(ViewIds.tv_netSell, ConstraintSet.RIGHT);
                set.connect(ViewIds.tv_sellRate,ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, 15);
                set.connect(ViewIds.tv_netSell,ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, 15);

                set.applyTo(layout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * toWhich is 0 for a plain row, 1 or 2 for the buy or sell cell of a grid row, and 3 or 4 for
     * a paired row of the first or second section; position is the row index in the matching list.
     */
    public interface OnItemClickListener{
        void onItemClick(int toWhich,int position);
    }

    /**
     * Holds the views of a plain row, including the constraint layout whose chain weights
     * bindListItem replaces on each bind.
     */
    class ListItemHolder extends RecyclerView.ViewHolder{
        private View sectionSeparator;
        private ImageView fromImage;
        private TransTextView nameText, avgPriceText, fundflowText;
        private TextView rateBuyValueText, rateSellValueText;
        private TextView rateBuyText, rateSellText, rateBuyOccupyText, rateSellOccupyText;
        private ConstraintLayout conLayout;

        public ListItemHolder(View itemView) {
            super(itemView);
            sectionSeparator = itemView.findViewById(ViewIds.section_separator);
            fromImage = (ImageView)itemView.findViewById(ViewIds.from);
            nameText = (TransTextView)itemView.findViewById(ViewIds.name);
            avgPriceText = (TransTextView)itemView.findViewById(ViewIds.avgprice);
            fundflowText = (TransTextView)itemView.findViewById(ViewIds.fundflow);
            rateBuyValueText = (TextView) itemView.findViewById(ViewIds.rate_buy_value);
            rateSellValueText = (TextView) itemView.findViewById(ViewIds.rate_sell_value);
            rateBuyText = (TextView)itemView.findViewById(ViewIds.rate_buy);
            rateSellText = (TextView)itemView.findViewById(ViewIds.rate_sell);
            rateBuyOccupyText = (TextView)itemView.findViewById(ViewIds.rate_buy_occupy);
            rateSellOccupyText = (TextView)itemView.findViewById(ViewIds.rate_sell_occupy);
            conLayout = (ConstraintLayout) itemView.findViewById(ViewIds.conL);
        }

        private View getSectionSeparator() {
            return sectionSeparator;
        }

        private ImageView getFromImage() {
            return fromImage;
        }

        private TransTextView getNameText() {
            return nameText;
        }

        private TransTextView getAvgPriceText() {
            return avgPriceText;
        }

        private TransTextView getFundflowText() {
            return fundflowText;
        }

        TextView getRateBuyValueText() {
            return rateBuyValueText;
        }

        TextView getRateSellValueText() {
            return rateSellValueText;
        }

        TextView getRateBuyText() {
            return rateBuyText;
        }

        TextView getRateSellText() {
            return rateSellText;
        }

        private ConstraintLayout getConLayout(){ return conLayout; }
    }

    /**
     * Holds the views of a paired row; the holding-rate fields are filled only for shareholding
     * rows.
     */
    class ListItem2Holder extends RecyclerView.ViewHolder{
        private View sectionSeparator;
        private ImageView fromImage;
        private TransTextView nameText, sharesText;
        private View rateView, rateOccupyView;
        private TransTextView holdingRateForwardText;
        private TransTextView holdingRateLaterText;
        private TransTextView nDayPctChgText;
        private LinearLayout rightBarLayout;
        private ImageView rateArrow;

        public ListItem2Holder(View itemView) {
            super(itemView);
            sectionSeparator = itemView.findViewById(ViewIds.section_separator);
            nameText = (TransTextView)itemView.findViewById(ViewIds.name);
            sharesText = (TransTextView)itemView.findViewById(ViewIds.stock_shares);
            holdingRateForwardText = (TransTextView)itemView.findViewById(ViewIds.holding_rate_forward);
            holdingRateLaterText = (TransTextView)itemView.findViewById(ViewIds.holding_rate_later);
            nDayPctChgText = (TransTextView)itemView.findViewById(ViewIds.nDayPctChg);
            rateView =  itemView.findViewById(ViewIds.rate);
            rateOccupyView =  itemView.findViewById(ViewIds.rate_occupy);
            rightBarLayout = (LinearLayout)itemView.findViewById(ViewIds.layout_rightBar);
            fromImage = (ImageView)itemView.findViewById(ViewIds.from);
            rateArrow = (ImageView) itemView.findViewById(ViewIds.rate_arrow);
        }

        private View getSectionSeparator() {
            return sectionSeparator;
        }

        public ImageView getFromImage() {
            return fromImage;
        }

        private TransTextView getHoldingRateForwardText() {
            return holdingRateForwardText;
        }

        private TransTextView getHoldingRateLaterText() {
            return holdingRateLaterText;
        }

        private TransTextView getNDayPctChgText() {
            return nDayPctChgText;
        }

        private TransTextView getNameText() {
            return nameText;
        }

        private TransTextView getSharesText() {
            return sharesText;
        }

        private View getRateView() {
            return rateView;
        }

        private View getRateOccupyView() {
            return rateOccupyView;
        }

        private LinearLayout getRightBarLayout() {
            return rightBarLayout;
        }

    }

    /**
     * Holds the buy and sell cells of a grid row, each with a name, a value, a bar with its spacer
     * and a clickable container.
     */
    class GridItemHolder extends RecyclerView.ViewHolder{
        private TransTextView buyNameText, sellNameText;
        private TransTextView buyFundflowText, sellFundflowText;
        private View buyRateView, sellRateView, buyRateOccupyView, sellRateOccupyView;
        private LinearLayout leftBarLayout;
        private LinearLayout rightBarLayout;
        private LinearLayout buyLayout, sellLayout;

        public GridItemHolder(View itemView) {
            super(itemView);
            buyNameText = (TransTextView)itemView.findViewById(ViewIds.name_buy);
            sellNameText = (TransTextView)itemView.findViewById(ViewIds.name_sell);
            buyFundflowText = (TransTextView)itemView.findViewById(ViewIds.fundflow_buy);
            sellFundflowText = (TransTextView)itemView.findViewById(ViewIds.fundflow_sell);

            buyRateView =  itemView.findViewById(ViewIds.rate_buy);
            buyRateOccupyView =  itemView.findViewById(ViewIds.rate_buy_occupy);
            sellRateView =  itemView.findViewById(ViewIds.rate_sell);
            sellRateOccupyView =  itemView.findViewById(ViewIds.rate_sell_occupy);

            leftBarLayout = (LinearLayout)itemView.findViewById(ViewIds.layout_leftBar);
            rightBarLayout = (LinearLayout)itemView.findViewById(ViewIds.layout_rightBar);
            buyLayout = (LinearLayout)itemView.findViewById(ViewIds.ll_buy);
            sellLayout = (LinearLayout)itemView.findViewById(ViewIds.ll_sell);
        }

        public LinearLayout getBuyLayout() {
            return buyLayout;
        }

        private LinearLayout getSellLayout() {
            return sellLayout;
        }

        public TransTextView getBuyFundflowText() {
            return buyFundflowText;
        }

        private TransTextView getSellFundflowText() {
            return sellFundflowText;
        }

        private LinearLayout getLeftBarLayout() {
            return leftBarLayout;
        }

        private TransTextView getBuyNameText() {
            return buyNameText;
        }

        private TransTextView getSellNameText() {
            return sellNameText;
        }

        private View getBuyRateView() {
            return buyRateView;
        }

        private View getBuyRateOccupyView() {
            return buyRateOccupyView;
        }

        private View getSellRateView() {
            return sellRateView;
        }

        private View getSellRateOccupyView() {
            return sellRateOccupyView;
        }

        private LinearLayout getRightBarLayout() {
            return rightBarLayout;
        }
    }

    /**
     * Holds both header layouts; bindSectionHeader shows one of them and fills its labels.
     */
    class SectionHeaderHolder extends RecyclerView.ViewHolder{
        private TransTextView fundflowText;
        private TransTextView avgPriceText;
        private TransTextView brokerNameText;
        private TransTextView nDayIscPctChgText;
        private TransTextView topText;
        private TransTextView scaleText;
        private LinearLayout oldLayout;
        private LinearLayout velbenixLayout;
        private TransTextView brokerText;
        private TransTextView sharesText;
        private TransTextView nDayIscPctText;
        private TransTextView iscPctText;
        public SectionHeaderHolder(View itemView) {
            super(itemView);
            topText = (TransTextView)itemView.findViewById(ViewIds.top);
            fundflowText = (TransTextView)itemView.findViewById(ViewIds.fundflow);
            avgPriceText = (TransTextView)itemView.findViewById(ViewIds.avgprice);
            brokerNameText = (TransTextView)itemView.findViewById(ViewIds.broker_name);
            scaleText = (TransTextView)itemView.findViewById(ViewIds.scale);
            oldLayout = (LinearLayout)itemView.findViewById(ViewIds.oldLayout);
            velbenixLayout = (LinearLayout)itemView.findViewById(ViewIds.velbenixLayout);
            brokerText = (TransTextView)itemView.findViewById(ViewIds.broker);
            sharesText = (TransTextView)itemView.findViewById(ViewIds.shares);
            nDayIscPctText = (TransTextView)itemView.findViewById(ViewIds.nDayIscPct);
            iscPctText = (TransTextView)itemView.findViewById(ViewIds.isc_pctText);
            nDayIscPctChgText = (TransTextView)itemView.findViewById(ViewIds.n_day_isc_pct_chg);
        }

        private TransTextView getTopText() {
            return topText;
        }

        private TransTextView getBrokerText() {
            return brokerText;
        }

        private TransTextView getBrokerNameText() {
            return brokerNameText;
        }

        private LinearLayout getVelbenixLayout() {
            return velbenixLayout;
        }

        private TransTextView getFundflowText() {
            return fundflowText;
        }

        private TransTextView getIscPctText() {
            return iscPctText;
        }

        private TransTextView getNDayIscPctText() {
            return nDayIscPctText;
        }

        private TransTextView getNDayIscPctChgText() {
            return nDayIscPctChgText;
        }

        private LinearLayout getOldLayout() {
            return oldLayout;
        }

        private TransTextView getScaleText() {
            return scaleText;
        }

        private TransTextView getSharesText() {
            return sharesText;
        }

        private TransTextView getAvgPriceText() {
            return avgPriceText;
        }

    }

    /**
     * Colors the footer text and background from the theme when the holder is created, falling
     * back to opaque white for both.
     */
    class FooterHolder extends RecyclerView.ViewHolder{
        TextView footerText;

        public FooterHolder(View itemView) {
            super(itemView);
            footerText = (TextView)itemView.findViewById(ViewIds.footer);

            // Index 0 of this array is the text color and index 1 the background color, matching
            // the getColor calls below.
            TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{ AttrRes.com_talrotia_txt01, AttrRes.com_talrotia_remark_bg});

            footerText.setBackgroundColor(a.getColor(1, 0xffffffff));
            footerText.setTextColor(a.getColor(0, 0xffffffff));
            AppJumpUtil.setScaledTextSize(footerText, 13f);
            a.recycle();
        }
    }

    /**
     * Holds the text shown for an empty section.
     */
    class NoDataHolder extends RecyclerView.ViewHolder{
        private TransTextView noDataText;
        public NoDataHolder(View itemView) {
            super(itemView);
            noDataText = (TransTextView)itemView.findViewById(ViewIds.nodata);
        }

        private TransTextView getNoDataText() {
            return noDataText;
        }
    }

    /**
     * Holds the summary row's texts, bars and the constraint layout bindSummary rebuilds.
     */
    class SummaryHolder extends RecyclerView.ViewHolder{
        private TransTextView brokerNameText;
        private TextView netBuyText;
        private TextView netSellText;
        private TransTextView summaryText;
        private TextView buyBarText;
        private TextView sellBarText;
        private TextView buyRateText;
        private TextView sellRateText;
        private LinearLayout top5SummaryLayout;
        private ConstraintLayout conLayout;

        public SummaryHolder(View itemView) {
            super(itemView);
            // A failed lookup is swallowed here, so some fields can stay null and the catch in
            // bindSummary absorbs the resulting errors.
            try {
                summaryText = (TransTextView) itemView.findViewById(ViewIds.tv_summary);
                conLayout = (ConstraintLayout) itemView.findViewById(ViewIds.conL);
                netBuyText = (TextView) itemView.findViewById(ViewIds.tv_netBuy);
                buyBarText = (TextView) itemView.findViewById(ViewIds.buyBar);
                sellBarText = (TextView) itemView.findViewById(ViewIds.sellBar);
                netSellText = (TextView) itemView.findViewById(ViewIds.tv_netSell);
                buyRateText = (TextView) itemView.findViewById(ViewIds.tv_buyRate);
                sellRateText = (TextView) itemView.findViewById(ViewIds.tv_sellRate);
                top5SummaryLayout = (LinearLayout) itemView.findViewById(ViewIds.top5_Summary);
                brokerNameText = (TransTextView) itemView.findViewById(ViewIds.tv_broker_name);
            } catch (Exception e){
            }
        }

        private TransTextView getBrokerNameText(){
            return brokerNameText;
        }

        private TextView getBuyBarText() {
            return buyBarText;
        }

        private TextView getBuyRateText() {
            return buyRateText;
        }

        private ConstraintLayout getConLayout(){
            return conLayout;
        }

        private TextView getNetBuyText() {
            return netBuyText;
        }

        private TextView getNetSellText() {
            return netSellText;
        }

        private TextView getSellBarText() {
            return sellBarText;
        }

        private TextView getSellRateText() {
            return sellRateText;
        }

        private TransTextView getSummaryText(){
            return summaryText;
        }

        private LinearLayout getTop5SummaryLayout(){
            return top5SummaryLayout;
        }
    }

    /**
     * Null totals are stored as zero; the refresh rebinds the summary with the new values.
     */
    public void setTotals(BigDecimal totalBuy, BigDecimal totalSell){
        buyTotal = totalBuy == null ? BigDecimal.ZERO : totalBuy;
        sellTotal = totalSell == null ? BigDecimal.ZERO : totalSell;
        this.notifyDataSetChanged();
    }
}
