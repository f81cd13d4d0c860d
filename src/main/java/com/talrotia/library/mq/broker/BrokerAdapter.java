/*
 * Shows broker rankings as one flat RecyclerView list made of two sections, each starting with a
 * pinned header, followed by an optional footer row. The constructor reads theme colours and
 * backgrounds once. setData then flattens the two row lists in data into items. Integer markers
 * stand for headers and the footer, a null entry stands for an empty section, and each Map is one
 * broker row. getItemViewType, getSectionType and getDataIndex map a flat position back to its row
 * type, its section (0 or 1) and its index within that section. The bind methods use those answers
 * to fill text, size the bars and report clicks.
 */
package com.talrotia.library.mq.broker;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.broker.BrokerUtils;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Until setData is called, items stays empty and the list shows no rows, even though the
 * constructor already copies data.
 */
public class BrokerAdapter extends PinnedHeaderAdapter {

    /**
     * View type codes produced by getItemViewType and switched on by both onCreateViewHolder and
     * onBindViewHolder. Only TYPE_SECTION_HEADER rows are pinned.
     */
    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 3;
    private static final int TYPE_NO_DATA = 5;

    /**
     * Raw flat list mixing Integer markers (0 and 1 for section headers, 2 for the footer), null
     * placeholders for empty sections, and Map rows. Its indices are the adapter positions.
     */
    private List items = new ArrayList<>();
    /**
     * Outer list of per-section row lists. Index 0 is the section labelled as buying brokers and
     * index 1 the section labelled as selling brokers. Both setData and the constructor replace
     * only the outer list with a copy, so the inner lists are shared with the caller.
     */
    private List<List<Map<String,Object>>> data ;
    /**
     * Read both when setData builds items and each time getItemViewType runs, so the footer only
     * appears if this is true at both moments.
     */
    private boolean showFooter = false;
    private String footerText;
    /**
     * Overwritten on every item bind with the first row's nDayChg of the section being bound. It
     * serves as the 100% reference for the bar widths.
     */
    private float firstDayChange = 0;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    /**
     * Theme colours read in the constructor. Each falls back to Color.BLACK when the attribute is
     * absent from the current activity's theme.
     */
    int buyTextColor,sellTextColor,headTitleColor;
    /**
     * Drawable resource ids from the theme, each set to -1 when the attribute is not defined. Only
     * rightBarBgRes, rightBuyBarBgRes and sellReferenceRes are applied to item views below.
     */
    int barBgRes,leftBarBgRes,rightBarBgRes,rightBuyBarBgRes,buyReferenceRes,sellReferenceRes;
    int velbenixRemarksColor,remarkBgColor;

    /**
     * Requires AuxiliaryUtil.getCurActivity() to return an activity whose theme is used for
     * styling. A null activity would throw on obtainStyledAttributes.
     */
    public BrokerAdapter(List<List<Map<String,Object>>> data, LayoutInflater inflater) {
        this.inflater = inflater;
        this.data = new ArrayList<>(data);
        Activity activity = AuxiliaryUtil.getCurActivity();
        int attrs[] = new int[]{AttrRes.com_talrotia_broker_buy_text,AttrRes.com_talrotia_broker_sell_text,AttrRes.com_talrotia_broker_head_title,AttrRes.com_talrotia_broker_buy_reference,AttrRes.com_talrotia_broker_sell_reference,
        AttrRes.com_talrotia_broker_bar_bg,AttrRes.com_talrotia_broker_left_bar_bg,AttrRes.com_talrotia_broker_right_bar_bg,AttrRes.com_talrotia_broker_right_buy_bar_bg,AttrRes.com_talrotia_broker_velbenix_remarks,AttrRes.com_talrotia_remark_bg};
        // The TypedArray indices used below follow the order of the attrs array. Reordering that
        // array without changing the indices would swap colours and backgrounds.
        TypedArray arr = activity.obtainStyledAttributes(attrs);
        this.buyTextColor = arr.getColor(0, Color.BLACK);
        this.sellTextColor = arr.getColor(1, Color.BLACK);
        this.headTitleColor = arr.getColor(2, Color.BLACK);
        this.buyReferenceRes = arr.getResourceId(3, -1);
        this.sellReferenceRes = arr.getResourceId(4, -1);
        this.barBgRes = arr.getResourceId(5, -1);
        this.leftBarBgRes = arr.getResourceId(6,-1);
        this.rightBarBgRes = arr.getResourceId(7,-1);
        this.rightBuyBarBgRes = arr.getResourceId(8,-1);
        this.velbenixRemarksColor = arr.getColor(9,Color.BLACK);
        this.remarkBgColor = arr.getColor(10,Color.BLACK);
        // The TypedArray must be recycled after all values are read and must not be used
        // afterwards.
        arr.recycle();
    }

    @Override
    public boolean isPinnedPosition(int position) {
        // Section headers stick to the top while scrolling. The footer, also an Integer marker, is
        // excluded because getItemViewType reports it as TYPE_FOOTER.
        return getItemViewType(position) == TYPE_SECTION_HEADER;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside items, and any failure while reading the row, fall through to
        // TYPE_NO_DATA.
        if(items != null && items.size() > position){
            try {
                Object row = items.get(position);
                if (row == null) {
                    return TYPE_NO_DATA;
                } else if (row instanceof Integer) {
                    // An Integer counts as the footer only when the footer is enabled and the
                    // marker sits at the last position. Otherwise every Integer, markers 0 and 1
                    // included, is a section header.
                    if (showFooter && position == getItemCount() - 1) {
                        return TYPE_FOOTER;
                    } else {
                        return TYPE_SECTION_HEADER;
                    }
                } else {
                    return TYPE_ITEM;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return TYPE_NO_DATA;
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Precondition: data must hold at least two section lists, because get(0) and get(1) are read
     * directly. For example, 3 buy rows and 2 sell rows with the footer enabled give items = [0,
     * b0, b1, b2, 1, s0, s1, 2], which is 8 positions.
     */
    public void setData(List<List<Map<String, Object>>> data) {
        this.data = new ArrayList<>(data);
        items.clear();
        // The Integer markers only matter as a type check in getItemViewType. Their values are
        // never read back.
        items.add(0);
        addItems(this.data.get(0));
        items.add(1);
        addItems(this.data.get(1));
        // setFooter must be called before setData for the footer marker to be appended. The flag
        // is not rechecked until the next setData.
        if (showFooter) {
            items.add(2);
        }
        notifyDataSetChanged();
    }

    /**
     * A null or empty section becomes one null entry, which getItemViewType turns into a single
     * no-data row. A list that throws while being added gets the same placeholder.
     */
    private void addItems(List item){
        try {
            if (item != null && item.size() != 0) {
                items.addAll(item);
            } else {
                items.add(null);
            }
        }catch (Exception e){
            items.add(null);
            e.printStackTrace();
        }
    }

    /**
     * Only stores the values. It does not rebuild items or notify the list, so the change appears
     * after the next setData.
     */
    public void setFooter(boolean showFooter, String str){
        this.showFooter = showFooter;
        this.footerText = str;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from items, which keeps binding in step with the holder type
        // onCreateViewHolder built for this position.
        int viewtype = getItemViewType(position);
        switch (viewtype){
            case TYPE_SECTION_HEADER:
                bindSectionHeader(holder,position);
                break;
            case TYPE_ITEM:
                bindBrokerItem(holder, getSectionType(position), position);
                break;
            case TYPE_FOOTER:
                ((FooterViewHolder)holder).footer.setText(footerText);
                break;
            case TYPE_NO_DATA:
                // The no-data row takes its text from resources and its background and text
                // colours from the theme, with text scaled to 12.
                NoDataViewHolder.getNoData((NoDataViewHolder) holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));
                NoDataViewHolder.getNoData((NoDataViewHolder) holder).setBackgroundColor(remarkBgColor);
                NoDataViewHolder.getNoData((NoDataViewHolder) holder).setTextColor(velbenixRemarksColor);
                AppJumpUtil.setScaledTextSize(NoDataViewHolder.getNoData((NoDataViewHolder) holder),12f);
                break;
        }

    }


    /**
     * Returns 0 for positions up to and including the last row of section 0, and 1 after that. For
     * example, with 3 buy rows, positions 0..3 give 0, and position 4 (the second header) and
     * beyond give 1. When section 0 is empty, key is 0, so only position 0 maps to 0. Returns -1
     * for negative positions, missing data, or when reading section 0's size throws, for example
     * when that list is null.
     */
    private int getSectionType(int position) {
        if (position < 0) {
            return -1;
        }
        if (data != null && data.size() > 0) {
            int key;
            try {
                key = data.get(0).size();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            // Header 0 is at position 0, so key + 1 is the position of header 1 when section 0 has
            // rows.
            if (position < key + 1) {
                return 0;
            } else {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Converts a flat position into a zero-based row index within its section, using the same
     * layout that setData builds. Returns -1 for negative positions, missing data, or when reading
     * section 0's size throws.
     */
    private int getDataIndex(int position){
        if (position < 0) {
            return -1;
        }
        if (data != null && data.size() > 0) {
            int v1;
            int listSize;
            try {
                v1=data.get(0).size()+1;
                listSize = data.get(0).size();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            // An empty section 0 takes three positions (header, no-data row, header 1), so the
            // first selling row sits at position 3. That gives 3 - 2 - 1 = 0. Smaller positions
            // are clamped to 0.
            if (listSize == 0){
                return (position - 2-1) >= 0 ? (position - 2-1) : 0;
            }
            else{
                // Within section 0, position 1 is row 0. Position 0 (the header) is clamped to 0.
                if(position < v1){
                    return (position-1) >=0 ?(position-1) :0;
                }else {
                    // With 3 buy rows, v1 is 4 and header 1 is at position 4, so position 5 gives
                    // 5 - 4 - 1 = 0, the first selling row.
                    return (position-v1-1);
                }
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v;
        RecyclerView.ViewHolder holder = null;
        switch (position) {
            case TYPE_SECTION_HEADER:
                v = inflater.inflate(LayoutRes.com_talrotia_broker_list_sectionheader, parent, false);
                holder = new SectionHeaderViewHolder(v);
                break;
            case TYPE_ITEM:
                v = inflater.inflate(LayoutRes.com_talrotia_broker_listitem2, parent, false);
                holder = new BrokerItemViewHolder(v);
                break;
            case TYPE_FOOTER:
                v = inflater.inflate(LayoutRes.com_talrotia_broker_stock_footer, parent, false);
                holder = new FooterViewHolder(v);
                break;
            case TYPE_NO_DATA:
                v = inflater.inflate(LayoutRes.com_talrotia_broker_no_data, parent, false);
                holder = new NoDataViewHolder(v);
                break;
        }
        return holder;
    }

    /**
     * Shows the separator only under the last row before the next section header, so it marks the
     * end of the buying section. Rows followed by another row or by the footer hide it. For the
     * last position there is no next item, so the visibility is left as it was.
     */
    private void updateDividerVisibility(View divider, int position) {
        // Early exit condition.
        if (this.items == null || this.items.size() <= position + 1)
            return;

        // If next visible view is a section header, then this is the last in a group of items.
        if (getItemViewType(position + 1) == TYPE_SECTION_HEADER) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }


    /**
     * The velbenix header layout is always shown and the old layout is always hidden. Only the texts
     * change between the buy and sell sections.
     */
    private void bindSectionHeader(RecyclerView.ViewHolder holder, int position) {
        SectionHeaderViewHolder.getTop((SectionHeaderViewHolder) holder).setTextColor(headTitleColor);
        SectionHeaderViewHolder.getOldLayout((SectionHeaderViewHolder) holder).setVisibility(View.GONE);
        SectionHeaderViewHolder.getVelbenixLayout((SectionHeaderViewHolder) holder).setVisibility(View.VISIBLE);
        // Both sections use the same column titles except for the top title and the shares column,
        // which reads net buy or net sell.
        switch (getSectionType(position)) {
            case 0:
                SectionHeaderViewHolder.getTop((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_top10_buy_broker));
                SectionHeaderViewHolder.getBroker((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_turnover_broker));
                SectionHeaderViewHolder.getShares((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_buy_title));
                SectionHeaderViewHolder.getNDayIscPct((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_n_day_isc_pct));
                SectionHeaderViewHolder.getIscPctText((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_isc_pct));
                SectionHeaderViewHolder.getNDayIscPctChg((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_n_day_isc_pct_chg));
                break;
            case 1:
                SectionHeaderViewHolder.getTop((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_top10_sale_broker));
                SectionHeaderViewHolder.getBroker((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_turnover_broker));
                SectionHeaderViewHolder.getShares((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_sell_title));
                SectionHeaderViewHolder.getNDayIscPct((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_n_day_isc_pct));
                SectionHeaderViewHolder.getIscPctText((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_isc_pct));
                SectionHeaderViewHolder.getNDayIscPctChg((SectionHeaderViewHolder)holder).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_shareholding_n_day_isc_pct_chg));
                break;
            // Reached when getSectionType returns -1 (missing data), so the header is cleared
            // rather than labelled.
            default:
                SectionHeaderViewHolder.getTop((SectionHeaderViewHolder)holder).setText("");
                SectionHeaderViewHolder.getBroker((SectionHeaderViewHolder)holder).setText("");
                SectionHeaderViewHolder.getShares((SectionHeaderViewHolder)holder).setText("");
                SectionHeaderViewHolder.getNDayIscPct((SectionHeaderViewHolder)holder).setText("");
                SectionHeaderViewHolder.getIscPctText((SectionHeaderViewHolder)holder).setText("");
                SectionHeaderViewHolder.getNDayIscPctChg((SectionHeaderViewHolder)holder).setText("");
                break;
        }
    }

    /**
     * stockId is the section index from getSectionType (0 or 1), not a stock identifier. A value
     * of -1 skips binding entirely, and any exception during binding is caught and only printed.
     */
    private void bindBrokerItem(RecyclerView.ViewHolder holder, final int stockId, final int position) {
        if (stockId == -1) {
            return;
        }

        try {
            BrokerItemViewHolder itemHolder = (BrokerItemViewHolder) holder;
            if (itemHolder == null) {
                return;
            }

            // The three bar views must exist in the item layout, because their LinearLayout params
            // are changed below. Without them the row is left unbound.
            if (BrokerItemViewHolder.getRate(itemHolder) == null || BrokerItemViewHolder.getRateOccupy(itemHolder) == null || BrokerItemViewHolder.getLayoutRightBar(itemHolder) == null) {
                return;
            }

            // The holder is kept out of RecyclerView's reuse pool, so the params, listener and
            // visibility set here stay with this row.
            holder.setIsRecyclable(false);

            // Update divider visibility.
            updateDividerVisibility( BrokerItemViewHolder.getSectionSeparator(itemHolder), position);
            LinearLayout.LayoutParams rateParm = ((LinearLayout.LayoutParams)BrokerItemViewHolder.getRate(itemHolder).getLayoutParams());
            LinearLayout.LayoutParams rateOccupyParm = ((LinearLayout.LayoutParams)BrokerItemViewHolder.getRateOccupy(itemHolder).getLayoutParams());
            LinearLayout.LayoutParams rightBarParm = ((LinearLayout.LayoutParams)BrokerItemViewHolder.getLayoutRightBar(itemHolder).getLayoutParams());
            // Each bar is 6.5 dp tall, multiplied by the app's scale factor, then truncated to
            // whole pixels.
            rateParm.height = (int)(AppJumpUtil.getScaleFactor()*6.5*AppJumpUtil.density);
            rateOccupyParm.height = (int)(AppJumpUtil.getScaleFactor()*6.5*AppJumpUtil.density);
            rightBarParm.height = (int)(AppJumpUtil.getScaleFactor()*6.5*AppJumpUtil.density);
            // The cast assumes TYPE_ITEM rows are Maps, which holds because getItemViewType only
            // reports TYPE_ITEM for entries that are neither null nor Integer.
            Map rowData = (Map<String, Object>) items.get(position);
            // Binding continues only when this section's list exists and is non-empty and the row
            // itself has entries. Otherwise the holder keeps whatever text it had.
            if(data.size() > stockId && data.get(stockId) != null && data.get(stockId).size() > 0 && rowData != null && !rowData.isEmpty()) {
                Map firstRowData = data.get(stockId).get(0);
                if (firstRowData != null && firstRowData.size() > 0) {
                    BrokerItemViewHolder.getFrom(itemHolder).setVisibility(View.GONE);

                    // The first row of the section supplies the reference change that every other
                    // row's bar is scaled against.
                    String firstDayChgStr = (String) firstRowData.get("nDayChg");
                    String nDayChgStr = (String) rowData.get("nDayChg");
                    String pid=(String)rowData.get("pid");
                    String participantNameEng=(String)rowData.get("participantNameEng");
                    String participantNameChi=(String)rowData.get("participantNameChi");
                    String nDayISCPct = (String) rowData.get("nDayISCPct");
                    String iSCPct = (String) rowData.get("iSCPct");
                    String nDayPctChg = (String) rowData.get("nDayPctChg");
                    // A blank pid is replaced with an empty string before QuoteHelper.formatPid
                    // formats it. The name text is the formatted pid, one space, then the name
                    // BrokerUtils.getLocalized picks from the English and Chinese names.
                    if (StringUtil.isBlank(pid))
                    {
                        pid = "";
                    }
                    BrokerItemViewHolder.getName(itemHolder).setText(QuoteHelper.formatPid(pid) + " "+ BrokerUtils.getLocalized(participantNameEng,participantNameChi));
                    // The change is parsed twice. A parsed result of -1 is passed to formatEnUnits
                    // as null instead of a number.
                    BrokerItemViewHolder.getStockShares(itemHolder).setText(StringUtil.formatEnUnits(StringUtil.parseDoubleSafe(nDayChgStr)==-1?null:StringUtil.parseDoubleSafe(nDayChgStr), 3, true));
                    BrokerItemViewHolder.getHoldingRateForward(itemHolder).setText(StringUtil.formatWithOptions(nDayISCPct, 2, false,false, true));
                    BrokerItemViewHolder.getHoldingRateLater(itemHolder).setText(StringUtil.formatWithOptions(iSCPct, 2, false,false, true));
                    BrokerItemViewHolder.getNDayPctChg(itemHolder).setText(StringUtil.formatScaled(nDayPctChg, 2, true, true, true));
                    //bar calculation
                    try {
                        // Unparsable or missing values become 0, which the zero check below relies
                        // on.
                        firstDayChange = StringUtil.parseFloatWithDefault(firstDayChgStr,0f);
                        float nDayChg = StringUtil.parseFloatWithDefault(nDayChgStr,0f);
                        // The first row of each section always gets the full bar: weight 10 out of
                        // a total of 10, with no filler.
                        if (getDataIndex(position) == 0) {
                            firstDayChange = nDayChg;
                            rateParm.weight = 10.0f;
                            rateOccupyParm.weight = 0.0f;
                        } else {
                            // A row's bar weight is its change as a share of the first row's
                            // change, times 10. For example, a first row of 2000 and this row at
                            // 500 give 500 * 10 / 2000 = 2.5 for the bar and 7.5 for the filler.
                            // When the reference is 0, the bar weight is left as it was.
                            if (firstDayChange != 0)
                                rateParm.weight = (nDayChg * 10.0f) / firstDayChange;
                            // The filler takes the remaining weight, so the bar and filler
                            // together span the row in the 10-unit scale.
                            rateOccupyParm.weight = 10.0f - rateParm.weight;
                            // A positive bar below 0.2 is raised to 0.15. The filler was computed
                            // before this change, so the two weights then add up to slightly less
                            // than 10.
                            if (rateParm.weight < 0.2 && rateParm.weight > 0.0f) {
                                rateParm.weight = 0.15f;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    /**
                     * hide from icon
                     */
                    BrokerItemViewHolder.getFrom(itemHolder).setVisibility(View.INVISIBLE);
                    AppJumpUtil.setViewSize(BrokerItemViewHolder.getFrom(itemHolder),8,8);

                    BrokerItemViewHolder.getRate(itemHolder).setLayoutParams(rateParm);
                    BrokerItemViewHolder.getRateOccupy(itemHolder).setLayoutParams(rateOccupyParm);
                    BrokerItemViewHolder.getLayoutRightBar(itemHolder).setLayoutParams(rightBarParm);
                    // Section 0 uses the buy colour and section 1 the sell colour. The same choice
                    // picks the bar background two lines below.
                    BrokerItemViewHolder.getStockShares(itemHolder).setTextColor(stockId == 0 ? buyTextColor : sellTextColor);

                    BrokerItemViewHolder.getRate(itemHolder).setBackgroundResource(stockId==0?rightBuyBarBgRes:sellReferenceRes);
                    BrokerItemViewHolder.getLayoutRightBar(itemHolder).setBackgroundResource(rightBarBgRes);

                    // Bind click feedback.
                    ((BrokerItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // position is captured when the row is bound, so the listener gets
                                // the section index and the in-section row index computed from
                                // that position at click time.
                                listener.onItemClick(stockId, getDataIndex(position));
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Declared as an inner class, not static, because its constructor reads the adapter's theme
     * colours. Its text is set on every bind from footerText.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder{
        TextView footer;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footer = (TextView) itemView.findViewById(ViewIds.footer);
            footer.setBackgroundColor(remarkBgColor);
            footer.setTextColor(velbenixRemarksColor);
            AppJumpUtil.setScaledTextSize(footer,12f);
        }
    }

    /**
     * Holds the single text view of a no-data row. It is styled in onBindViewHolder rather than
     * here.
     */
    static class NoDataViewHolder extends RecyclerView.ViewHolder{
        private TransTextView noData;

        public NoDataViewHolder(View view) {
            super(view);
            this.noData = (TransTextView) view.findViewById(ViewIds.nodata);
        }

        static TransTextView getNoData(NoDataViewHolder holder) {
            return holder.noData;
        }
    }

    /**
     * Looks up every view of a broker row once. rateArrow is looked up but has no accessor, and
     * bindBrokerItem reaches the rest through the static getters.
     */
    static class BrokerItemViewHolder extends RecyclerView.ViewHolder {
        private View sectionSeparator;
        private TransTextView name;
        private TransTextView stockShares,holdingRateForward,holdingRateLater,nDayPctChg;
        private View rate,rateOccupy;
        private LinearLayout layoutRightBar;
        private ImageView from,rateArrow;

        public BrokerItemViewHolder(View view) {
            super(view);
            this.sectionSeparator = view.findViewById(ViewIds.section_separator);
            this.name = (TransTextView) view.findViewById(ViewIds.name);
            this.stockShares = (TransTextView) view.findViewById(ViewIds.stock_shares);
            this.holdingRateForward = (TransTextView) view.findViewById(ViewIds.holding_rate_forward);
            this.holdingRateLater = (TransTextView) view.findViewById(ViewIds.holding_rate_later);
            this.nDayPctChg = (TransTextView) view.findViewById(ViewIds.nDayPctChg);
            this.rate = view.findViewById(ViewIds.rate);
            this.rateOccupy = view.findViewById(ViewIds.rate_occupy);
            this.layoutRightBar = (LinearLayout) view.findViewById(ViewIds.layout_rightBar);
            this.from = (ImageView) view.findViewById(ViewIds.from);
            this.rateArrow = (ImageView) view.findViewById(ViewIds.rate_arrow);
        }

        static ImageView getFrom(BrokerItemViewHolder holder) {
            return holder.from;
        }

        static TransTextView getHoldingRateForward(BrokerItemViewHolder holder) {
            return holder.holdingRateForward;
        }

        static TransTextView getHoldingRateLater(BrokerItemViewHolder holder) {
            return holder.holdingRateLater;
        }

        static TransTextView getNDayPctChg(BrokerItemViewHolder holder) {
            return holder.nDayPctChg;
        }

        static TransTextView getName(BrokerItemViewHolder holder) {
            return holder.name;
        }

        static View getRate(BrokerItemViewHolder holder) {
            return holder.rate;
        }

        static View getRateOccupy(BrokerItemViewHolder holder) {
            return holder.rateOccupy;
        }

        static LinearLayout getLayoutRightBar(BrokerItemViewHolder holder) {
            return holder.layoutRightBar;
        }

        static View getSectionSeparator(BrokerItemViewHolder holder) {
            return holder.sectionSeparator;
        }

        static TransTextView getStockShares(BrokerItemViewHolder holder) {
            return holder.stockShares;
        }
    }

    /**
     * Holds the views of both the old and the velbenix header variants. bindSectionHeader hides
     * the old one, and fundflow, avgprice, brokerName and scale are looked up but never given
     * accessors.
     */
    static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        private TransTextView top;
        private TransTextView broker, shares,nDayIscPct,iscPctText,nDayIscPctChg;

        private LinearLayout oldLayout,velbenixLayout;
        private TransTextView fundflow,avgprice,brokerName,scale;

        public SectionHeaderViewHolder(View view) {
            super(view);
            this.top = (TransTextView) view.findViewById(ViewIds.top);
            this.fundflow = (TransTextView) view.findViewById(ViewIds.fundflow);
            this.avgprice = (TransTextView) view.findViewById(ViewIds.avgprice);
            this.brokerName = (TransTextView) view.findViewById(ViewIds.broker_name);
            this.scale = (TransTextView) view.findViewById(ViewIds.scale);

            this.oldLayout = (LinearLayout) view.findViewById(ViewIds.oldLayout);
            this.velbenixLayout  = (LinearLayout) view.findViewById(ViewIds.velbenixLayout);
            this.broker = (TransTextView) view.findViewById(ViewIds.broker);
            this.shares = (TransTextView) view.findViewById(ViewIds.shares);
            this.nDayIscPct = (TransTextView) view.findViewById(ViewIds.nDayIscPct);
            this.iscPctText  = (TransTextView) view.findViewById(ViewIds.isc_pctText);
            this.nDayIscPctChg = (TransTextView) view.findViewById(ViewIds.n_day_isc_pct_chg);
        }

        static TransTextView getBroker(SectionHeaderViewHolder holder) {
            return holder.broker;
        }

        static LinearLayout getVelbenixLayout(SectionHeaderViewHolder holder) {
            return holder.velbenixLayout;
        }

        static TransTextView getIscPctText(SectionHeaderViewHolder holder) {
            return holder.iscPctText;
        }

        static TransTextView getNDayIscPct(SectionHeaderViewHolder holder) {
            return holder.nDayIscPct;
        }

        static TransTextView getNDayIscPctChg(SectionHeaderViewHolder holder) {
            return holder.nDayIscPctChg;
        }

        static LinearLayout getOldLayout(SectionHeaderViewHolder holder) {
            return holder.oldLayout;
        }

        static TransTextView getShares(SectionHeaderViewHolder holder) {
            return holder.shares;
        }

        static TransTextView getTop(SectionHeaderViewHolder holder) {
            return holder.top;
        }
    }

    /**
     * type is the section index (0 for the buy section, 1 for the sell section) and pos is the row
     * index within that section, as computed by getDataIndex.
     */
    public interface OnItemClickListener {
        public void onItemClick(int type, int pos);
    }

}
