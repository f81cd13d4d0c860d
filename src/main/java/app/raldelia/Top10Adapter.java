/*
 * Binds a ranked list of Top10Data rows to list item views, with one position given over to an ad
 * container from the base adapter. The constructor reads theme colors and drawables from the
 * current activity once. getView then applies them to each bound row: a serial number, a rank
 * badge, a fund flow to turnover ratio, and bars scaled against the fund flow of row 0. The screen
 * hands rows over through setData and then setItems, which copies them into the base class's item
 * list. setMode picks the row layout and which click event is logged.
 */
package app.raldelia;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import java.util.ArrayList;
import java.util.List;

import app.industry.EventQuoteHelper;
import app.adapters.AdCapableAdapter;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class Top10Adapter extends AdCapableAdapter {
    /**
     * Rows held by setData until setItems copies them into items. The list is untyped, and getView
     * reads each entry back as Top10Data.
     */
    private List sourceData;

    /**
     * Modes 0 and 1 inflate the south layout and log the HKConnect click event. Modes 2 and 3
     * inflate the north layout with a turnover bar. Every mode other than 0 and 1 logs the
     * SHSZConnect event.
     */
    private int mode;
    /**
     * The same list object as the base adapter's items, so filling it in setItems fills the base
     * class's list too.
     */
    private List<Top10Data> items = super.items;
    private boolean hideRatio = false;
    private boolean showHeader = true;
    private int serialTxtColor;
    private int serialTxtColorLight;

    private int serialBgRes;
    private int serialBgLightRes;

    private int barNorthBgRes;
    private int barNorthTxtColor;

    private int buyValueSouthColor;
    private int saleValueSouthColor;

    private int stockCodeColor;
    private int headTitleColor;

    private int consecutiveColor;
    private int consecutive20Color;
    private int consecutive40Color;

    private int zeroConsecutiveColor;

    private int consecutive1Bg;
    private int consecutive10Bg;
    private int consecutive20Bg;
    private int consecutive40Bg;

    /**
     * Set only when position 0 binds, so every other row scales its bars against the fund flow
     * most recently read for row 0.
     */
    private double maxTurnover;
    private View.OnClickListener itemClickListener;

    public Top10Adapter() {
        // The order of this array fixes the indexes read below, from 0 for the first attribute to
        // 17 for the last. Inserting or reordering an entry means shifting every getColor and
        // getResourceId index. A current activity must exist when the adapter is built.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(
                new int[]{
                        AttrRes.com_talrotia_stock_conn_top10_item_serial_txt,
                        AttrRes.com_talrotia_stock_conn_top10_item_serial_txt_light,
                        AttrRes.com_talrotia_stock_conn_top10_item_serial_bg,
                        AttrRes.com_talrotia_stock_conn_top10_item_serial_bg_light,
                        AttrRes.com_talrotia_stock_conn_top10_bar_north_bg,
                        AttrRes.com_talrotia_stock_conn_top10_bar_north_txt,
                        AttrRes.com_talrotia_stock_conn_top10_item_value_buy_south,
                        AttrRes.com_talrotia_stock_conn_top10_item_value_sale_south,
                        AttrRes.com_talrotia_stock_conn_top10_item_stock_code_aug,
                        AttrRes.com_talrotia_stock_conn_top10_head_title_aug_txt,
                        AttrRes.com_talrotia_dashboard_hkconnect_top10_consecutive,
                        AttrRes.com_talrotia_dashboard_hkconnect_top10_20_consecutive,
                        AttrRes.com_talrotia_dashboard_hkconnect_top10_40_consecutive,
                        AttrRes.com_talrotia_connect_top10_1_consecutive_solid_box,
                        AttrRes.com_talrotia_connect_top10_10_consecutive_wireframe,
                        AttrRes.com_talrotia_connect_top10_20_consecutive_wireframe,
                        AttrRes.com_talrotia_connect_top10_40_consecutive_wireframe,
                        AttrRes.com_talrotia_txt01

                }
        );
        // A missing color attribute falls back to black. A missing drawable falls back to resource
        // id -1, and that value later goes straight into setBackgroundResource.
        serialTxtColor = a.getColor(0, Color.BLACK);
        serialTxtColorLight = a.getColor(1, Color.BLACK);
        serialBgRes = a.getResourceId(2, -1);
        serialBgLightRes = a.getResourceId(3, -1);
        barNorthBgRes = a.getResourceId(4, -1);
        barNorthTxtColor = a.getColor(5, Color.BLACK);
        buyValueSouthColor = a.getColor(6, Color.BLACK);
        saleValueSouthColor = a.getColor(7, Color.BLACK);
        stockCodeColor = a.getColor(8, Color.BLACK);
        headTitleColor = a.getColor(9, Color.BLACK);
        consecutiveColor = a.getColor(10, Color.BLACK);
        consecutive20Color = a.getColor(11, Color.BLACK);
        consecutive40Color = a.getColor(12, Color.BLACK);
        consecutive1Bg = a.getResourceId(13, -1);
        consecutive10Bg = a.getResourceId(14, -1);
        consecutive20Bg = a.getResourceId(15, -1);
        consecutive40Bg = a.getResourceId(16, -1);
        // Index 17 is the txt01 color, used for the badge of ranks below 1.
        zeroConsecutiveColor = a.getColor(17, Color.BLACK);
        // The TypedArray is released here; every value it held has already been copied into a
        // field.
        a.recycle();

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView stores the row's holder as the view tag, and holder.code holds the stock
                // code normalized at bind time.
                ViewHolder holder = (ViewHolder) v.getTag();
                BaseFragment baseFragmentTemp = null;
                // Opening the stock needs a non-blank code and a non-null menu callback. The
                // analytics event below is logged even when it doesn't open.
                if (holder != null && !StringUtil.isBlank(holder.code)) {
                    if (AppJumpUtil.getMenuCallback() != null) {
                        AppJumpUtil.getMenuCallback().showSecBase(holder.code,true);
                    }
                }

                // The event name depends on the mode and on whether the current fragment is a
                // DashBoardMianFM. No event is logged when currentFragment is null.
                if (mode != 0 && mode != 1){
                    baseFragmentTemp = AppJumpUtil.currentFragment;
                    if (baseFragmentTemp != null) {
                        if (baseFragmentTemp instanceof DashBoardMianFM) {
                            AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_SHSZConnect_Top10_Clickcode");
                        } else {
                            AppJumpUtil.logEvent("Click", "SHSZHKConnect_SHSZConnect_Top10_Clickcode");
                        }
                    }
                }else{
                    baseFragmentTemp = AppJumpUtil.currentFragment;
                    if (baseFragmentTemp != null) {
                        if (baseFragmentTemp instanceof DashBoardMianFM) {
                            AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_Top10_Clickcode");
                        } else {
                            AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_Top10_Clickcode");
                        }
                    }

                }
            }
        };
    }

    @Override
    public int getCount() {
        return computeCount(5);
    }

    /**
     * Caches one row's views and is stored as that row's tag. Any field stays null when the
     * inflated layout lacks its id. The two turnover bar fields are looked up only for modes 2 and
     * 3, which is why binding checks views for null.
     */
    private class ViewHolder {
        String code;
        TextView codeText;
        TransTextView consecutiveText, turnoverText, ratioText;
        View barUsed, barUnused, buyBar, saleBar;
        TransTextView buyPercentText, salePercentText;
        LinearLayout expandLayout, percentBarLayout;
        TransTextView buySaleText, capFlowText;
        TextView serialText;
        View turnoverBarOccupy, turnoverBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ad slot gets an ad container in place of a data row. Every other position is mapped
        // by toDataIndex to an index into items.
        if (adPosition == position) {
            return createAdContainer(parent);
        }
        final int pos = toDataIndex(position);
        ViewHolder holder;
        View v = convertView;
        // A new view is inflated only when there is no reusable view carrying a holder. A recycled
        // view keeps the layout and holder it was built with, even if the mode has changed since.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            int codeTextSize;
            // The code text is 14 in modes 0 and 1 and 15 otherwise, before setScaledTextSize
            // applies scaling.
            if (mode == 0 || mode == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_connect_top10_aug_south_item, null);
                codeTextSize = 14;
            } else {
                codeTextSize = 15;
                if (mode == 2 || mode == 3) {
                    v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_connect_top10_aug_north_item, null);
                    holder.turnoverBarOccupy = v.findViewById(ViewIds.turnover_bar_occupy);
                    holder.turnoverBar = v.findViewById(ViewIds.turnover_bar);
                }
            }
            // The cast result is stored in the holder and passed to the size call in the same
            // step.
            AppJumpUtil.setScaledTextSize(holder.codeText = (TextView) v.findViewById(ViewIds.tv_code), codeTextSize);
            holder.consecutiveText = (TransTextView) v.findViewById(ViewIds.tv_consecutive);
            holder.turnoverText = (TransTextView) v.findViewById(ViewIds.tv_turnover);
            holder.ratioText = (TransTextView) v.findViewById(ViewIds.tv_of_total);
            holder.barUsed = v.findViewById(ViewIds.ll_bar_used);
            holder.barUnused = v.findViewById(ViewIds.ll_bar_unused);
            holder.buyBar = v.findViewById(ViewIds.tv_bar_buy);
            holder.saleBar = v.findViewById(ViewIds.tv_bar_sale);
            holder.buyPercentText = (TransTextView) v.findViewById(ViewIds.tv_buy);
            holder.salePercentText = (TransTextView) v.findViewById(ViewIds.tv_sale);

            // Both percent labels get a fixed width of 25 and wrap their height, so the buy and
            // sale labels line up from row to row.
            AppJumpUtil.setViewSize(holder.buyPercentText, 25, ViewGroup.LayoutParams.WRAP_CONTENT);
            AppJumpUtil.setViewSize(holder.salePercentText, 25, ViewGroup.LayoutParams.WRAP_CONTENT);

            holder.expandLayout = (LinearLayout) v.findViewById(ViewIds.ll_expand);
            holder.buySaleText = (TransTextView) v.findViewById(ViewIds.tv_value_b_s);
            holder.capFlowText = (TransTextView) v.findViewById(ViewIds.tv_value_cap_flow);
            holder.percentBarLayout = (LinearLayout) v.findViewById(ViewIds.ll_percent_bar);

            holder.serialText = (TextView) v.findViewById(ViewIds.num_serial);

            // The shared listener and the tag are set once, when the view is inflated. Clicks find
            // the row through the tag.
            v.setOnClickListener(itemClickListener);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The serial is one-based: data index 0 shows "1".
        if (holder.serialText != null) {
            holder.serialText.setText((String.valueOf(pos + 1)));
        }

        if (holder.serialText != null) {
            // The first five data rows get the light background and text. For example, index 4
            // shows "5" highlighted, while index 5 shows "6" with the normal style.
            holder.serialText.setBackgroundResource(pos < 5 ? serialBgLightRes : serialBgRes);
        }

        if (holder.serialText != null) {
            holder.serialText.setTextColor(pos < 5 ? serialTxtColorLight : serialTxtColor);
        }

        // When the down color is transparent, the expand area is hidden. Nothing in this method
        // makes it visible again.
        if (EventQuoteHelper.downColor == Color.TRANSPARENT) {
            if (holder.expandLayout != null) {
                holder.expandLayout.setVisibility(View.GONE);
            }
        }

        // A row with no matching item or a null item gets only the serial styling above.
        if (items != null && items.size() > pos) {
            Top10Data data = items.get(pos);
            if (data != null) {
                String code = data.getCode();
                // The click handler uses the normalized code, while the row text shows the raw
                // code and name.
                holder.code = SouthboundUtils.normalizeStockCode(code);
                String namechi = data.getName();
                double tunroverNum = data.getTurnover();
                double buyNum1 = data.getBuy();
                String buy = StringUtil.formatByLanguage(buyNum1, 2);
                double saleNum1 = data.getSale();
                String sale = StringUtil.formatByLanguage(saleNum1, 2);
                double buySale = data.getFundFlow();
                int rank = data.getRank();
                // The first row holds the largest value; the bars are scaled against it
                if(pos == 0){
                    maxTurnover = buySale;
                }
                if (holder.codeText != null) {
                    holder.codeText.setText(code + " " + namechi);
                }


                if (holder.turnoverText != null) {
                    holder.turnoverText.setText(StringUtil.formatByLanguage(Double.valueOf(buySale), 2));
                }
                // The right padding is reset to 3 before the badge check, so a recycled row that
                // no longer shows a badge drops its widened padding.
                holder.codeText.setPadding(0, 0, 3, 0);
                if (holder.consecutiveText != null) {
                    holder.consecutiveText.setVisibility(View.GONE);
                    // formatConsecutive returns "-1" for ranks below 1, so the badge stays hidden
                    // for those ranks.
                    if (!"-1".equalsIgnoreCase(formatConsecutive(rank))) {
                        holder.consecutiveText.setVisibility(View.VISIBLE);
                        holder.consecutiveText.setText(formatConsecutive(rank));
                        applyConsecutiveStyle(rank, holder.consecutiveText);
                        holder.consecutiveText.measure(0,0);
                        // measure(0,0) measures the badge unconstrained in both directions. The
                        // code text then reserves right padding of the badge width plus 5.
                        holder.codeText.setPadding(0, 0, holder.consecutiveText.getMeasuredWidth() + 5, 0);
                    }
                }

                if (holder.ratioText != null) {
                    // Hiding the ratio also hides the badge, even after the step above made it
                    // visible.
                    if (hideRatio) {
                        holder.ratioText.setText("");
                        if (holder.consecutiveText != null) {
                            holder.consecutiveText.setVisibility(View.GONE);
                        }
                    } else {
                        // Zero turnover shows "--". Otherwise the ratio is fund flow over turnover
                        // times 100; for example, flow 50 and turnover 400 pass 12.5 to
                        // formatFixed with 2.
                        if (tunroverNum == 0.0){
                            holder.ratioText.setText("--");
                        }else {
                            holder.ratioText.setText("(" + StringUtil.formatFixed(Double.valueOf(buySale / tunroverNum * 100), 2) + "%)");
                        }
                    }
                }

                if (holder.buySaleText != null) {
                    // Shows buy and sale, each formatted with 2 as the digit argument, joined by a
                    // slash.
                    holder.buySaleText.setText(buy + "/" + sale);
                }
                if (holder.turnoverBarOccupy != null && holder.turnoverBar != null) {
                    try {
                        // Both casts expect LinearLayout parameters. Any exception in this block
                        // is swallowed, and the bar keeps whatever parameters it had.
                        LinearLayout.LayoutParams lpBarOccupy = (LinearLayout.LayoutParams) holder.turnoverBarOccupy.getLayoutParams();
                        LinearLayout.LayoutParams lpBarUsed = (LinearLayout.LayoutParams) holder.turnoverBar.getLayoutParams();

                        // The bar is 5 units high, multiplied by the app scale factor and the
                        // screen density.
                        lpBarOccupy.height = (int) (AppJumpUtil.getScaleFactor() * 5 * AppJumpUtil.density);
                        lpBarUsed.height = (int) (AppJumpUtil.getScaleFactor() * 5 * AppJumpUtil.density);

                        // The bar uses the absolute fund flow. Zero flow or a zero maximum gives
                        // an empty bar, and a flow equal to the maximum gives a full bar.
                        double buySaleNum = Math.abs(buySale);
                        if (buySaleNum == 0 || maxTurnover == 0) {
                            lpBarUsed.weight = 0f;
                            lpBarOccupy.weight = 1f;
                        } else if (maxTurnover == buySaleNum && buySaleNum > 0) {
                            lpBarUsed.weight = 1f;
                            lpBarOccupy.weight = 0f;
                        } else {
                            // The bar takes the flow's share of the maximum. For example, flow 50
                            // against a maximum of 200 gives a used weight of 0.25 and an occupy
                            // weight of 0.75.
                            lpBarUsed.weight = (float) (buySaleNum / maxTurnover);
                            lpBarOccupy.weight = 1 - lpBarUsed.weight;
                        }
                        // Keep very small bars visible with a minimum width
                        if (lpBarUsed.weight < 0.05f && lpBarUsed.weight > 0) {
                            // For example, flow 8 against a maximum of 200 gives weight 0.04. That
                            // is below 0.05, so the bar gets a fixed width of 4 scaled density
                            // units.
                            lpBarUsed.width = (int) (AppJumpUtil.getScaleFactor() * 4 * AppJumpUtil.density);
                        }

                        holder.turnoverBarOccupy.setLayoutParams(lpBarOccupy);
                        holder.turnoverBar.setLayoutParams(lpBarUsed);
                        holder.turnoverBar.setBackgroundResource(barNorthBgRes);
                    } catch (Exception e) {
                    }

                }

                try {
                    // A zero flow or a zero maximum hides the percent bar with INVISIBLE. Other
                    // rows show it again, so a recycled row does not keep it hidden.
                    if (buySale != 0 && maxTurnover != 0) {
                        // Showing the layout again here undoes INVISIBLE left on a recycled row by
                        // the else branch.
                        if (holder.percentBarLayout != null) {
                            holder.percentBarLayout.setVisibility(View.VISIBLE);
                        }

                        LinearLayout.LayoutParams lpBarUsed = (LinearLayout.LayoutParams) holder.barUsed.getLayoutParams();
                        LinearLayout.LayoutParams lpBarUnused = (LinearLayout.LayoutParams) holder.barUnused.getLayoutParams();

                        double max = 0;
                        try {
                            // This uses the signed flow, not its absolute value. The share is
                            // capped at 1, so a row whose flow exceeds the row 0 value fills the
                            // whole bar.
                            max = maxTurnover != 0 ? (buySale / maxTurnover) : 1;
                            if (max > 1) {
                                max = 1;
                            }
                            lpBarUsed.weight = (float) max;

                            if (lpBarUsed.weight < 0.05f) {
                                lpBarUsed.width = (int) (AppJumpUtil.getScaleFactor() * 4 * AppJumpUtil.density);
                            }

                            lpBarUnused.weight = (float) (1 - max);

                            holder.barUsed.setLayoutParams(lpBarUsed);
                            holder.barUnused.setLayoutParams(lpBarUnused);
                        } catch (Exception e) {
                            // The failure is rethrown, the outer catch swallows it, and the buy
                            // and sale split below is skipped for this row.
                            throw new RuntimeException(e);
                        }

                        // The buy share is measured against fund flow, which the branch above
                        // keeps non-zero. For example, buy 30 and flow 50 give 0.6 for buy and 0.4
                        // for sale.
                        double buyfra = (buyNum1 / buySale);
                        double salefra = (1 - buyfra);

                        LinearLayout.LayoutParams lpBuy = (LinearLayout.LayoutParams) holder.buyBar.getLayoutParams();
                        LinearLayout.LayoutParams lpSale = (LinearLayout.LayoutParams) holder.saleBar.getLayoutParams();

                        lpBuy.height = (int) (AppJumpUtil.getScaleFactor() * 12 * AppJumpUtil.density);
                        lpSale.height = (int) (AppJumpUtil.getScaleFactor() * 12 * AppJumpUtil.density);

                        // The weight is assigned inside the condition. A buy share under 0.05 also
                        // gets a fixed width of 4 scaled density units.
                        if ((lpBuy.weight = (float) buyfra) < 0.05f) {
                            lpBuy.width = (int) (AppJumpUtil.getScaleFactor() * 4 * AppJumpUtil.density);
                        }
                        lpSale.weight = (float) salefra;

                        if (holder.buyBar != null) {
                            holder.buyBar.setLayoutParams(lpBuy);
                        }
                        if (holder.saleBar != null) {
                            holder.saleBar.setLayoutParams(lpSale);
                        }

                        // Buy percent is the rounded share with a floor of 1, and sale takes the
                        // rest of 100. For example, a share of 0.6 gives 60% and 40%, while 0.004
                        // rounds to 0, is raised to 1, and sale shows 99%.
                        long buyLife = Math.round(buyfra * 100);
                        if (buyLife <= 1) {
                            buyLife = 1;
                        }
                        long saleLife = 100 - buyLife;
                        if (holder.buyPercentText != null) {
                            holder.buyPercentText.setText(String.valueOf(buyLife) + "%");
                        }
                        if (holder.salePercentText != null) {
                            holder.salePercentText.setText(String.valueOf(saleLife) + "%");
                        }
                    } else {
                        if (holder.percentBarLayout != null) {
                            holder.percentBarLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                } catch (Exception e) {

                }

                try {
                    if (holder.codeText != null) {
                        holder.codeText.setTextColor(stockCodeColor);
                    }
                    // Modes 2 and 3 color only the turnover text. Modes 0 and 1 color the buy and
                    // sale labels and bars. Other modes set no colors here.
                    if (mode == 2 || mode == 3) {
                        if (holder.turnoverText != null) {
                            holder.turnoverText.setTextColor(barNorthTxtColor);
                        }
                    } else if (mode == 0 || mode == 1) {
                        if (holder.buyPercentText != null) {
                            holder.buyPercentText.setTextColor(buyValueSouthColor);
                        }
                        if (holder.salePercentText != null) {
                            holder.salePercentText.setTextColor(saleValueSouthColor);
                        }
                        if (holder.buyBar != null) {
                            holder.buyBar.setBackgroundColor(buyValueSouthColor);
                        }
                        if (holder.saleBar != null) {
                            holder.saleBar.setBackgroundColor(saleValueSouthColor);
                        }

                    }
                    if (holder.capFlowText != null) {
                        // Shows the net of buy minus sale, formatted with 2 and the extra true
                        // flag.
                        holder.capFlowText.setText(StringUtil.formatByLanguage(Double.valueOf(buyNum1 - saleNum1), 2,true));
                    }
                    // A net of zero leaves the text color as it was, so a recycled row keeps the
                    // color from its previous binding.
                    if (buyNum1 - saleNum1 != 0) {
                        if (holder.capFlowText != null) {
                            holder.capFlowText.setTextColor(AppJumpUtil.getUpDownColor(buyNum1 - saleNum1 > 0));
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
        return v;
    }

    // Badge text for the consecutive count; "-1" means no badge is shown
    private String formatConsecutive(int rank) {
        // Ranks 2 to 9 show the number itself, and rank 1 shows a string resource. Ranks 10 to 19
        // show "≥ 10", 20 to 29 show "≥ 20", and 30 or more show "≥ 30"; for example, rank 25
        // shows "≥ 20".
        if (rank < 1) return "-1";
        if (rank == 1) return AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_10most_actively_traded_levels_new);
        if (rank < 10) return rank + "";
        if (rank < 20) return "≥ 10";
        if (rank < 30) return "≥ 20";
        return "≥ 30";
    }

    /**
     * Uses the same rank bands as formatConsecutive. Ranks 10 to 29 share one color and drawable,
     * and ranks 2 to 9 use the consecutive10Bg drawable.
     */
    private void applyConsecutiveStyle(int rank, TransTextView holder) {

        if (rank < 1) {
            holder.setTextColor(zeroConsecutiveColor);
            holder.setBackgroundResource(0);
        } else if (rank == 1) {
            holder.setTextColor(Color.WHITE);
            holder.setBackgroundResource(consecutive1Bg);
        } else if (rank < 10) {
            holder.setTextColor(consecutiveColor);
            holder.setBackgroundResource(consecutive10Bg);
        } else if (rank < 20) {
            holder.setTextColor(consecutive20Color);
            holder.setBackgroundResource(consecutive20Bg);
        } else if (rank < 30) {
            holder.setTextColor(consecutive20Color);
            holder.setBackgroundResource(consecutive20Bg);
        } else {
            holder.setTextColor(consecutive40Color);
            holder.setBackgroundResource(consecutive40Bg);
        }
    }

    /**
     * Notifying the list rebinds the visible rows, which applies the new ratio setting at once.
     */
    public void setHideRatio(boolean hideRatio) {
        this.hideRatio = hideRatio;
        notifyDataSetChanged();
    }

    /**
     * The screen passes false because its list view carries the header itself; the rows here
     * hold none either way.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /** The rows setItems copies in; the screen sets them just before. */
    public void setData(List data) {
        sourceData = data;
    }

    /**
     * The rows come from sourceData, not from the items argument, which is only checked for null.
     * The list and hideRatio are replaced only when both are non-null, but the list is notified in
     * every case.
     */
    public void setItems(List<Top10Data> items, boolean hideRatio) {
        if (items != null && sourceData != null) {
            this.items.clear();
            this.items.addAll(sourceData);
            this.hideRatio = hideRatio;
        }
        notifyDataSetChanged();
    }

    /**
     * The mode is not applied to views already built, because getView inflates only when there is
     * no reusable tagged view. Set it before rows are first created.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
