/*
 * Feeds a RecyclerView that lists bank deposit rates per term, with an optional profit line under
 * each rate, an empty-state row and a trailing footer note. setData copies the deposit beans into
 * both beans and items, and appends an Integer marker to items that getItemViewType maps to the
 * footer; an empty items list yields a single empty-view row. onCreateViewHolder and
 * onBindViewHolder dispatch on view types 0 (deposit), 1 (empty) and 2 (footer). bindItem fills
 * rates, limits and profits, then bindItemStyle applies highlight backgrounds and icons using
 * theme values read once in the constructor. setAmount and setShowDetails change shared state and
 * rebind every row; setData and setHighlightValues do not refresh by themselves.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.R;

import com.talrotia.library.android.dynamic.bank.ForexDepositBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.marketquote.forex.ForexHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定存利率列表适配器
 */
public class DepositAdapter extends  RecyclerView.Adapter {

    /**
     * Row model that drives the view types: the deposit beans in order, followed by one Integer
     * marker that becomes the footer. Example: three deposits give four entries, with positions 0
     * to 2 as deposits and 3 as the footer.
     */
    private List items = new ArrayList();
    /**
     * Deposit beans only, indexed by adapter position in bindItem; setData keeps this list in step
     * with items.
     */
    private List beans = new ArrayList();
    private Context context;
    private int currencyType;//货币类型
    private boolean showDetails;//是否显示详情（回报）
    /**
     * Expects at least five rate strings in term order 7-day, 1-month, 3-month, 6-month, 12-month;
     * with fewer, bindItemStyle highlights nothing.
     */
    private List highlightValues = new ArrayList();
    /**
     * Principal used for every profit figure; it keeps its last value when setAmount gets an
     * unparsable string.
     */
    private double amount = 10000.0d;
    /**
     * Last popup returned by ForexHelper; it is passed back in on the next click and cleared by
     * dismissPopup.
     */
    private PopupWindow popupWindow;
    /**
     * Theme colours and drawable ids resolved once in the constructor; a missing drawable
     * attribute leaves -1.
     */
    private int textColor,selectedTextColor,selectedLeftBg,unselectedLeftBg,selectedCenterBg,unselectedCenterBg,selectedRightBg,unselectedRightBg;
    private boolean showFooter = true;//始终为true，footer提示会一直显示

    public DepositAdapter(Context context, List beans, int type) {
        this.context = context;
        this.currencyType = type;
        // Theme attributes come from the current Activity found by AuxiliaryUtil, not from the
        // passed context, so the adapter has to be built while an Activity is current.
        Activity activity = AuxiliaryUtil.getCurActivity();
        int[] attrs = new int[]{
                R.attr.com_talrotia_forex_deposit_item_unselect_txt,
                R.attr.com_talrotia_forex_deposit_item_select_txt,
                R.attr.com_talrotia_forex_deposit_sort_left_select_bg,
                R.attr.com_talrotia_forex_deposit_sort_left_unselect_bg,
                R.attr.com_talrotia_forex_deposit_sort_center_select_bg,
                R.attr.com_talrotia_forex_deposit_sort_center_unselect_bg,
                R.attr.com_talrotia_forex_deposit_sort_right_select_bg,
                R.attr.com_talrotia_forex_deposit_sort_right_unselect_bg};
        // The index passed to each getter below matches the position in attrs, so reordering attrs
        // requires the same reordering of the getters.
        TypedArray typedArray = activity.obtainStyledAttributes(attrs);
        textColor = typedArray.getColor(0, Color.BLACK);
        selectedTextColor = typedArray.getColor(1, Color.BLACK);
        selectedLeftBg = typedArray.getResourceId(2, -1);
        unselectedLeftBg = typedArray.getResourceId(3, -1);
        selectedCenterBg = typedArray.getResourceId(4, -1);
        unselectedCenterBg = typedArray.getResourceId(5, -1);
        selectedRightBg = typedArray.getResourceId(6, -1);
        unselectedRightBg = typedArray.getResourceId(7, -1);
        // Recycled right after reading; every value has already been copied into a field.
        typedArray.recycle();
    }

    // 计算回报
    private String calculateProfit(String rateStr, int index) {
        // Turns a rate string and a term index into a currency-prefixed profit on amount. It
        // returns "--" when the rate is blank, when the result is empty or "0", or when any step
        // throws. Example: amount 10000, rate "3.5%", index 3: the rate becomes 3.5, the profit is
        // 10000 x 0.5 x 3.5/100 = 175, and currencyType 1 puts "¥" before the formatted 175.
        if (StringUtil.isBlank(rateStr)) {
            return "--";
        }
        String profit = "";
        try {
            // 处理利率字符串（去除%、逗号等）
            rateStr = rateStr.replace("%", "").replace(",", "").trim();
            // 格式化利率（保留2位小数）
            rateStr = StringUtil.formatDecimal(rateStr, 2, false);
            double rate = StringUtil.parseDoubleWithDefault(rateStr,0.0d);
            // Share of the amount applied for the term; an index outside 0 to 4 leaves it at 0,
            // which gives a zero product.
            double divisor = 0.0d;
            switch (index) {
                case 0:
                    // Index 0 is the 7-day term and uses a fixed factor; indexes 1 to 4 scale by
                    // 1/12, 1/4, 1/2 and 1 for the 1-, 3-, 6- and 12-month terms, matching the
                    // calls in bindItem.
                    divisor = 0.019178081303834915d;
                    break;
                case 1:
                    divisor = 1.0d / 12.0d;
                    break;
                case 2:
                    divisor = 1.0d / 4.0d;
                    break;
                case 3:
                    divisor = 0.5d;
                    break;
                case 4:
                    divisor = 1.0d;
                    break;
            }
            // If any factor is NaN, profit stays empty and the method returns "--".
            if (!Double.isNaN(rate) && !Double.isNaN(amount) && !Double.isNaN(divisor)) {
                profit = formatAmount(StringUtil.multiply2(StringUtil.multiply2(amount, divisor), StringUtil.divide2(rate, 100.0d)));
            }
            String currencySymbol;
            // A blank string here also covers a formatAmount failure, because that method returns
            // an empty string on error.
            if (StringUtil.isBlank(profit) || profit.equalsIgnoreCase("0")) {
                return "--";
            } else {
                // currencyType 1 and 3 pick the ¥ and £ signs; every other value, including 2,
                // falls back to the $ sign.
                if (currencyType == 1) {
                    currencySymbol = "¥";
                } else if (currencyType == 3) {
                    currencySymbol = "£";
                } else {
                    currencySymbol = "$";
                }
                return currencySymbol + profit;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "--";
        }
    }



    /**
     * Fills one deposit row. Profit views follow showDetails, rate cells show the rate to two
     * decimals plus "%", profit cells come from calculateProfit, and the min/max limits carry a
     * currency prefix only when currencyType is 2. Any exception is printed and leaves the row
     * partly bound.
     */
    private void bindItem(RecyclerView.ViewHolder holder, int position) {
        DepositItemHolder depositItemHolder = (DepositItemHolder) holder;
        try {
            // Visibility is set on every bind because holders are reused; without this, a recycled
            // row would keep whatever state its previous bind left.
            if (showDetails) {
                depositItemHolder.sevenDayProfitView.setVisibility(View.VISIBLE);
                depositItemHolder.oneMonthProfitView.setVisibility(View.VISIBLE);
                depositItemHolder.threeMonthProfitView.setVisibility(View.VISIBLE);
                depositItemHolder.sixMonthProfitView.setVisibility(View.VISIBLE);
                depositItemHolder.oneYearProfitView.setVisibility(View.VISIBLE);
            } else {
                depositItemHolder.sevenDayProfitView.setVisibility(View.GONE);
                depositItemHolder.oneMonthProfitView.setVisibility(View.GONE);
                depositItemHolder.threeMonthProfitView.setVisibility(View.GONE);
                depositItemHolder.sixMonthProfitView.setVisibility(View.GONE);
                depositItemHolder.oneYearProfitView.setVisibility(View.GONE);
            }

            ForexDepositBean deposit = null;
            // A position past the end of beans gets an empty bean, so the row shows placeholders
            // instead of throwing.
            if (beans != null && beans.size() > position) {
                deposit = (ForexDepositBean) beans.get(position);
            } else {
                deposit = new ForexDepositBean(); // 空对象，避免null
            }

            // 设置银行名称文字颜色
            depositItemHolder.nameView.setTextColor(textColor);
            if (deposit == null) {
                return;
            }
            // 设置银行名称（nullToDash处理空值）
            depositItemHolder.nameView.setText(StringUtil.nullToDash(deposit.getName()));

            // 7天利率：处理空值和百分比符号
            depositItemHolder.sevenDayView.setText(StringUtil.isBlank(deposit.getSevenday()) ? "--" :
                    StringUtil.formatDecimal(deposit.getSevenday().replace("%", ""), 2, false) + "%");
            // 1个月利率
            depositItemHolder.oneMonthView.setText(StringUtil.isBlank(deposit.getOnemonth()) ? "--" :
                    StringUtil.formatDecimal(deposit.getOnemonth().replace("%", ""), 2, false) + "%");
            // 3个月利率
            depositItemHolder.threeMonthView.setText(StringUtil.isBlank(deposit.getThreemonth()) ? "--" :
                    StringUtil.formatDecimal(deposit.getThreemonth().replace("%", ""), 2, false) + "%");
            // 6个月利率
            depositItemHolder.sixMonthView.setText(StringUtil.isBlank(deposit.getSixmonth()) ? "--" :
                    StringUtil.formatDecimal(deposit.getSixmonth().replace("%", ""), 2, false) + "%");
            // 12个月利率
            depositItemHolder.oneYearView.setText(StringUtil.isBlank(deposit.getOneyear()) ? "--" :
                    StringUtil.formatDecimal(deposit.getOneyear().replace("%", ""), 2, false) + "%");
            // 计算并设置回报
            depositItemHolder.sevenDayProfitView.setText(calculateProfit(deposit.getSevenday(), 0));
            depositItemHolder.oneMonthProfitView.setText(calculateProfit(deposit.getOnemonth(), 1));
            depositItemHolder.threeMonthProfitView.setText(calculateProfit(deposit.getThreemonth(), 2));
            depositItemHolder.sixMonthProfitView.setText(calculateProfit(deposit.getSixmonth(), 3));
            depositItemHolder.oneYearProfitView.setText(calculateProfit(deposit.getOneyear(), 4));
            // Only currencyType 2 shows the bean's own currency code: for example, "USD" with min
            // "1000" gives "USD 1000" after the label, and otherwise the text is just "1000".
            String currencyStr = "";
            if (currencyType == 2) {
                currencyStr = deposit.getCurrency();
            }
            String currencyPrefix = "";
            if (!StringUtil.isBlank(currencyStr)) {
                currencyPrefix = currencyStr + " ";
            }
            // 最小存款额：处理空值
            depositItemHolder.minLimitView.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_deposit_bank_sort_mindeposit) + " " +
                    (StringUtil.isBlank(deposit.getMin()) ? "--" : currencyPrefix + deposit.getMin()));
            // 最大存款额：处理空值
            depositItemHolder.maxLimitView.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_deposit_bank_sort_maxdeposit) + " " +
                    (StringUtil.isBlank(deposit.getMax()) ? "--" : currencyPrefix + deposit.getMax()));
            // 绑定样式
            ForexDepositBean finalDeposit = deposit;
            // Runs after the rate texts are set, because bindItemStyle checks each cell's
            // displayed text against "--".
            bindItemStyle(depositItemHolder,finalDeposit,position);
            // 处理字体加粗（数值不为空时加粗）
            applyFakeBold(depositItemHolder.sevenDayView, deposit.getSevenday());
            applyFakeBold(depositItemHolder.oneMonthView, deposit.getOnemonth());
            applyFakeBold(depositItemHolder.threeMonthView, deposit.getThreemonth());
            applyFakeBold(depositItemHolder.sixMonthView, deposit.getSixmonth());
            applyFakeBold(depositItemHolder.oneYearView, deposit.getOneyear());
            // Each bind replaces the click listener, so a reused holder always opens the popup for
            // its current bean.
            ForexDepositBean clickedBean = deposit;
            depositItemHolder.informLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous popup is passed in and the returned one is stored, so
                    // dismissPopup can close whichever popup is current.
                    popupWindow = ForexHelper.showDepositInfoPopup(depositItemHolder.itemView.getRootView(),  popupWindow,clickedBean.getCondition());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for the five rate cells in bindItem.
     */
    private void applyFakeBold(TransTextView textView, String value) {
        // 数值非空时加粗，否则取消加粗
        textView.setFakeBoldText(!StringUtil.isBlank(value));
    }

    /**
     * Resets every rate cell to the unselected colour and background first, because holders are
     * recycled. It then highlights each term whose raw bean rate equals, ignoring case, the
     * matching entry of highlightValues and whose shown text is not "--". The match is on raw
     * strings, so "3.5%" and "3.50%" do not match. Exceptions are swallowed, which leaves the row
     * partly styled.
     */
    private void bindItemStyle(DepositItemHolder holder, ForexDepositBean deposit, int position) {
        if(holder==null||deposit==null){
            return;}
        try {

            // 初始化所有文本和背景为默认状态
            holder.sevenDayView.setTextColor(textColor);
            holder.oneMonthView.setTextColor(textColor);
            holder.threeMonthView.setTextColor(textColor);
            holder.sixMonthView.setTextColor(textColor);
            holder.oneYearView.setTextColor(textColor);

            // The outer cells use the left and right edge drawables and the inner cells use the
            // centre drawable; the selected branch keeps the same pairing.
            holder.sevenDayLayout.setBackgroundResource(unselectedLeftBg);
            holder.oneMonthLayout.setBackgroundResource(unselectedCenterBg);
            holder.threeMonthLayout.setBackgroundResource(unselectedCenterBg);
            holder.sixMonthLayout.setBackgroundResource(unselectedCenterBg);
            holder.oneYearLayout.setBackgroundResource(unselectedRightBg);

            // 高亮与highlightValues相同的利率
            if (highlightValues != null && highlightValues.size() > 4) {
                if (deposit.getSevenday() != null && deposit.getSevenday().equalsIgnoreCase((String) highlightValues.get(0))&&!holder.sevenDayView.getText().equalsIgnoreCase("--")) {
                    holder.sevenDayLayout.setBackgroundResource(selectedLeftBg);
                    holder.sevenDayView.setTextColor(selectedTextColor);
                }
                if (deposit.getOnemonth() != null && deposit.getOnemonth().equalsIgnoreCase((String) highlightValues.get(1))&&!holder.oneMonthView.getText().equalsIgnoreCase("--")) {
                    holder.oneMonthLayout.setBackgroundResource(selectedCenterBg);
                    holder.oneMonthView.setTextColor(selectedTextColor);
                }
                if (deposit.getThreemonth() != null && deposit.getThreemonth().equalsIgnoreCase((String) highlightValues.get(2))&&!holder.threeMonthView.getText().equalsIgnoreCase("--")) {
                    holder.threeMonthLayout.setBackgroundResource(selectedCenterBg);
                    holder.threeMonthView.setTextColor(selectedTextColor);
                }
                if (deposit.getSixmonth() != null && deposit.getSixmonth().equalsIgnoreCase((String) highlightValues.get(3))&&!holder.sixMonthView.getText().equalsIgnoreCase("--")) {
                    holder.sixMonthLayout.setBackgroundResource(selectedCenterBg);
                    holder.sixMonthView.setTextColor(selectedTextColor);
                }
                if (deposit.getOneyear() != null && deposit.getOneyear().equalsIgnoreCase((String) highlightValues.get(4))&&!holder.oneYearView.getText().equalsIgnoreCase("--")) {
                    holder.oneYearLayout.setBackgroundResource(selectedRightBg);
                    holder.oneYearView.setTextColor(selectedTextColor);
                }
            }

            // 初始化所有图标为隐藏状态
            holder.newFundsIcon.setVisibility(View.GONE);
            holder.oldFundsIcon.setVisibility(View.GONE);
            holder.tradIcon.setVisibility(View.GONE);
            holder.virtualIcon.setVisibility(View.GONE);

            // 根据存款类型（新资金/旧资金）显示对应图标
            if (!StringUtil.isBlank(deposit.getNewmoney()) && "Y".equalsIgnoreCase(deposit.getNewmoney())) {
                holder.newFundsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.oldFundsIcon.setVisibility(View.VISIBLE);
            }

            // 传统银行图标显示
            if (!StringUtil.isBlank(deposit.getBanktype()) && "tradition".equalsIgnoreCase(deposit.getBanktype())) {
                holder.tradIcon.setVisibility(View.VISIBLE);
            }

            // 虚拟银行图标显示
            if (!StringUtil.isBlank(deposit.getBanktype()) && "virtual".equalsIgnoreCase(deposit.getBanktype())) {
                holder.virtualIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Rebinds all rows so each one shows or hides its profit line.
     */
    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
        notifyDataSetChanged();
    }

    /**
     * Profits of 10000 or more are shown as whole numbers and smaller ones with two decimals
     * through formatWithRounding. For example, 12345.67 rounds to 12346 before formatLong formats
     * it. Returns an empty string when formatting throws.
     */
    private String formatAmount(double profitValue) {
        String profit = "";
        try {
            // 大额（≥10000）取整（0位小数），小额保留2位小数
            profit = profitValue >= 10000 ?
                    StringUtil.formatLong(Long.valueOf((long) StringUtil.parseDoubleSafe(StringUtil.formatDecimal(Double.valueOf(profitValue), 0, false)))) :
                    StringUtil.formatWithRounding(Double.valueOf(profitValue), 2, 4, false);
        } catch (Exception e) {
        }
        return profit;
    }

    /**
     * Footer row whose colours come from the current Activity's theme: txt01 sets the text colour
     * and remark_bg sets the background, both defaulting to white.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        TextView footerView;

        public FooterHolder(View itemView) {
            super(itemView);
            footerView = (TextView) itemView.findViewById(R.id.footer);
            TypedArray array = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01, R.attr.com_talrotia_remark_bg});
            footerView.setBackgroundColor(array.getColor(1, Color.WHITE));
            footerView.setTextColor(array.getColor(0, Color.WHITE));
            AppJumpUtil.setScaledTextSize(footerView, 13.0f);
            array.recycle();
        }
    }

    /**
     * Row shown when there are no deposits; onBindViewHolder sets its text.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {
        private TransTextView noDataView;

        public EmptyHolder(View itemView) {
            super(itemView);
            noDataView = (TransTextView) itemView.findViewById(R.id.nodata);
        }
    }

    /**
     * Closes the popup opened from a row and drops the reference; a popup that is not showing is
     * kept. Any exception is rethrown wrapped in a RuntimeException.
     */
    public void dismissPopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow=null;
            }
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getItemCount() {
        // With no data the list still has one row, the empty view; otherwise the count includes
        // the footer marker.
        if (items == null) {
            return 0;
        }
        if (items.size() == 0) {
            return 1;
        }
        return items.size();
    }

    /**
     * Ignores the flag, so calling this method never turns stable-id mode on.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its bean when the data changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Empty data maps to type 1, the empty row; an index past the end of items also falls
            // back to that type.
            if (items == null || items.size() == 0 || items.size() <= position) {
                return  1;
            }
            Object obj = items.get(position);
            if (obj == null) {
                return 0;
            }
            // Only the Integer marker can be the footer, and only at the last position; beans
            // always map to type 0.
            if (obj instanceof Integer) {
                if (showFooter && position == (getItemCount() - 1)) {
                    return 2;
                }
                return 0;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Replaces the data by clearing both lists, then filling them with the deposits and giving
     * items the Integer 1 footer marker. A null or empty list leaves both lists empty, so
     * getItemCount returns 1 for the empty row. No notify call is made, so the caller has to
     * refresh the list.
     */
    public void setData(List deposits) {
        if (items != null) {
            items.clear();
        }
        if (beans != null) {
            beans.clear();
        }
        if (items != null && deposits != null && deposits.size() > 0) {
            if (beans != null) {
                beans.addAll(deposits);
            }
            items.addAll(deposits);
            items.add(1);
        }
    }

    /**
     * Strips thousands separators before parsing; for example, "50,000" becomes 50000. Then
     * rebinds all rows so the profits use the new principal.
     */
    public void setAmount(String amount) {
        amount = amount.replace(",", "");
        this.amount = StringUtil.parseDoubleWithDefault(amount, this.amount);
        notifyDataSetChanged();
    }

    /**
     * Copies the entries into the adapter's own list; there is no notify call, so new highlights
     * appear on the next bind.
     */
    public void setHighlightValues(List highlightValues){
        this.highlightValues.clear();
        this.highlightValues.addAll(highlightValues);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the same type codes that onCreateViewHolder uses, so each cast matches the
        // holder created for that type.
        switch (getItemViewType(position)) {
            case 0:
                bindItem(holder, position);
                break;
            case 1:
                ((EmptyHolder) holder).noDataView.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_deposit_nodata));
                break;
            case 2:
                ((FooterHolder) holder).footerView.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_deposit_remark));
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the layout for each view type; the layout, holder class and type code must stay in
     * step with getItemViewType and onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_forex_deposit_item, parent, false);
                return new DepositItemHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_forex_deposit_empty_view, parent, false);
                return new EmptyHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_forex_list_footer, parent, false);
                return new FooterHolder(view);
            default:
                break;
        }
        // Reached only for a type code other than 0, 1 or 2, which getItemViewType never returns.
        return null;
    }

    /**
     * Holds every view of a deposit row; the fields are private but the adapter can reach them
     * because this class is nested.
     */
    static class DepositItemHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView nameView;
        private TransTextView sevenDayView, oneMonthView, threeMonthView, sixMonthView, oneYearView;
        private TransTextView sevenDayProfitView, oneMonthProfitView, threeMonthProfitView, sixMonthProfitView, oneYearProfitView;
        private LinearLayout sevenDayLayout, oneMonthLayout, threeMonthLayout, sixMonthLayout, oneYearLayout;
        private LinearLayout informLayout;
        private TransTextView minLimitView, maxLimitView;
        private ImageView newFundsIcon, oldFundsIcon, tradIcon, virtualIcon;

        public DepositItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_backName);

            sevenDayView = itemView.findViewById(R.id.tv_7D);
            oneMonthView = itemView.findViewById(R.id.tv_1M);
            threeMonthView = itemView.findViewById(R.id.tv_3M);
            sixMonthView = itemView.findViewById(R.id.tv_6M);
            oneYearView = itemView.findViewById(R.id.tv_12M);

            sevenDayProfitView = itemView.findViewById(R.id.tv_7d_profit);
            oneMonthProfitView = itemView.findViewById(R.id.tv_1m_profit);
            threeMonthProfitView = itemView.findViewById(R.id.tv_3m_profit);
            sixMonthProfitView = itemView.findViewById(R.id.tv_6m_profit);
            oneYearProfitView = itemView.findViewById(R.id.tv_12m_profit);
            // Profit cells start hidden; bindItem sets their visibility from showDetails on every
            // bind.
            sevenDayProfitView.setVisibility(View.GONE);
            oneMonthProfitView.setVisibility(View.GONE);
            threeMonthProfitView.setVisibility(View.GONE);
            sixMonthProfitView.setVisibility(View.GONE);
            oneYearProfitView.setVisibility(View.GONE);


            sevenDayLayout = itemView.findViewById(R.id.ll_7D);
            oneMonthLayout = itemView.findViewById(R.id.ll_1M);
            threeMonthLayout = itemView.findViewById(R.id.ll_3M);
            sixMonthLayout = itemView.findViewById(R.id.ll_6M);
            oneYearLayout = itemView.findViewById(R.id.ll_12M);

            informLayout = itemView.findViewById(R.id.inform);
            minLimitView = itemView.findViewById(R.id.min_limit);
            maxLimitView = itemView.findViewById(R.id.max_limit);

            newFundsIcon = itemView.findViewById(R.id.img_newfunds);
            oldFundsIcon = itemView.findViewById(R.id.img_oldfunds);
            tradIcon = itemView.findViewById(R.id.img_trad);
            virtualIcon = itemView.findViewById(R.id.img_virtual);
        }
    }

}
