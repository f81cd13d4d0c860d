/*
 * Binds a portfolio of stock codes into RecyclerView rows on top of AdAwareAdapter's ad and footer
 * handling. Each entry in items is a code string that keys two maps kept from the caller: one to a
 * PorDataStruct of quote fields and one to a chart Drawable. A row shows code, name, nominal,
 * range and change, coloured by the change, plus four labelled expand columns whose last two
 * fields and labels follow sortType. The expand area and its chart appear only when
 * StockDataFiller.pageIndex is 1. Tapping a row opens the base view for its code, and tapping the
 * chart opens a chart screen.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.StockDataFiller;
import app.marketdata.MarketDataCache;
import app.marketdata.StockData;
import app.res.AppActivity;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Stock portfolioAdapter class.
 */
public class PortfolioAdapter extends AdAwareAdapter {
    /*
     * use PorDataStruct for porfolio listing
     */
    private Map dataMap = new HashMap();
    private Map drawableMap = new HashMap();
    /**
     * Labels for the four expand columns: slots 0 and 1 stay turnover and volume, while slots 2
     * and 3 are rewritten by setSortType and, under sort type 1, by each bind. Shared by all rows
     * and copied to the name views at the end of every bind.
     */
    private String[] headerLabels = new String[4];
    private int defaultColorRes = ColorRes.com_talrotia_black;
    /**
     * Resolved once in the constructor and used to reset text colours on rows that have no data.
     */
    int defaultColor;
    /**
     * Holds the style array from the most recent bind: index 0 a colour Integer, 1 the arrow
     * Drawable, 2 a View visibility constant.
     */
    Object[] changeColorInfo = null;
    /**
     * Chooses the fields for expand columns 2 and 3; values 0 to 4 are handled, and any other
     * value leaves those columns and labels as they were.
     */
    private int sortType;

    /**
     * Instantiates a new portfolio adapter.
     *
     * @param data the data
     */
    public PortfolioAdapter(final List data, Map dataMap, Map drawableMap) {
        // items is copied, but both maps are kept as the caller's own objects, so entries the
        // caller adds later show up on the next bind.
        this.items.clear();
        this.items.addAll(data);
        this.dataMap = dataMap;
        this.drawableMap = drawableMap;
        this.sortType = 0;
        defaultColor = AppJumpUtil.getColorCompat(defaultColorRes);
        this.headerLabels[0] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_turnover_short);
        this.headerLabels[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_volume_short);
        this.headerLabels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_peratio_short);
        this.headerLabels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_yield_short);
    }

    private View.OnClickListener quoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chart view's tag is the row's code, set in bindDataHolder; an empty or null tag
            // does nothing.
            String code = (String) v.getTag();
            if (!TextUtils.isEmpty(code)) {
                AppJumpUtil.openChart(AppJumpUtil.currentActivity, code, "I5");
            }
        }
    };
    private View.OnClickListener secBaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag is its StockViewHolder, set in bindViews, so stockCode is whatever
            // code was last bound to that row.
            StockViewHolder holder = (StockViewHolder) v.getTag();
            if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(holder.stockCode)) {
                // With isFlagS the base view is hidden and then shown with false; otherwise it is
                // shown once with true. Nothing happens without a menu callback or a code.
                if (AppJumpUtil.isFlagS()) {
                    AppJumpUtil.getMenuCallback().hideSecBase(false);
                    AppJumpUtil.getMenuCallback().showSecBase(holder.stockCode, false);
                } else {
                    AppJumpUtil.getMenuCallback().showSecBase(holder.stockCode, true);
                }
            }
        }
    };

    /**
     * Picks a code colour from three theme attributes by the cached stock's type: types 3 and 6
     * get the first, 4 and 5 the second, and any other type, or a code missing from
     * MarketDataCache, the third.
     */
    private int getStatusColor(String stockCode) {
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_warrant_up, AttrRes.com_talrotia_warrant_down, AttrRes.com_talrotia_txt01});
        int coming = ta.getColor(0, 0xffffffff);
        int expire = ta.getColor(1, 0xffffffff);
        int other = ta.getColor(2, 0xffffffff);
        ta.recycle();
        // Unless the up/down setting is GREEN_UP the first two colours trade places, so which one
        // goes to types 3 and 6 follows that setting.
        if (SettingHelper.upDownColor != SettingHelper.GREEN_UP) {
            int temp = expire;
            expire = coming;
            coming = temp;
        }
        StockData data = MarketDataCache.getStockItem(stockCode);
        if (data == null) return other;
        switch (data.getType()) {
            case 3:
            case 6:
                return coming;
            case 4:
            case 5:
                return expire;
            default:
                return other;
        }
    }

    @Override
    public void bindDataHolder(RecyclerView.ViewHolder holder, int position) {
        StockViewHolder stockViewHolder = (StockViewHolder) holder;
        // position is already a data index from toDataPosition. Chart and spinner state is touched
        // only while the expand area is shown.
        stockViewHolder.expandView.setVisibility(StockDataFiller.pageIndex == 1 ? View.VISIBLE : View.GONE);
        String data = (String) items.get(position);
        if (stockViewHolder.expandView.getVisibility() == View.VISIBLE) {
            // A cached drawable shows the chart and hides the spinner; without one the chart is
            // cleared and hidden, and the spinner is shown only if AppActivity.isEnabled().
            if (drawableMap.containsKey(data)) { // Set image
                stockViewHolder.chartView.setVisibility(View.VISIBLE);
                stockViewHolder.progressBar.setVisibility(View.GONE);
                stockViewHolder.chartView.setImageDrawable((Drawable) drawableMap.get(data));
            } else { // No image
                if (AppActivity.isEnabled()) {
                    stockViewHolder.progressBar.setVisibility(View.VISIBLE);
                }
                stockViewHolder.chartView.setVisibility(View.GONE);
                stockViewHolder.chartView.setImageDrawable(null);
            }
        }

        // Both click listeners read the code from here: the holder field for row taps, the chart
        // tag for chart taps.
        stockViewHolder.stockCode = data;
        stockViewHolder.chartView.setTag(data);
        PorDataStruct struct = null;
        if (dataMap.get(data) != null) {
            struct = (PorDataStruct) dataMap.get(data);
        }
        if (struct != null) {
            AppJumpUtil.setVcmLabel(stockViewHolder.vcmView, struct.getVcmIndicator(), false);
            AppJumpUtil.fillTags(struct, stockViewHolder.mthHighLowLayout, false);
            AppJumpUtil.setSuspendTag(struct.getSuspend(), stockViewHolder.suspendView);

            AppJumpUtil.setTextTag(true, QuoteHelper.resolveIpoDate(struct.getEvent(), struct.getHk_ip_date()), stockViewHolder.remindView, true);
            AppJumpUtil.setTagText(struct.getCornerstone(), stockViewHolder.cornerstoneView, true);
            AppJumpUtil.hideFiveViews(stockViewHolder.suspendView, stockViewHolder.mthHighLowLayout, stockViewHolder.cornerstoneView, stockViewHolder.remindView, stockViewHolder.vcmView);

            stockViewHolder.codeView.setText(QuoteHelper.stripMarketPrefix(struct.getCode()));
            stockViewHolder.nameView.setText(struct.getName());

            stockViewHolder.nominalView.setText(QuoteHelper.defaultIfEmpty(struct.getNominal(), struct.getPrvClose()));
            AppJumpUtil.setViewSize(stockViewHolder.arrowView, 15, 14);

            stockViewHolder.highLowView.setText(AppJumpUtil.formatPairText(struct.getLow(), struct.getHigh()));
            stockViewHolder.changeViews[0].setText(struct.getChg());
            stockViewHolder.changeViews[1].setText(struct.getChgPercent());
            stockViewHolder.expandValueViews[0].setText(struct.getTurnover());
            stockViewHolder.expandValueViews[1].setText(struct.getVolume());
            // This switch fills columns 2 and 3 to match the labels that setSortType chose.
            switch (sortType) {
                case 0:
                    stockViewHolder.expandValueViews[2].setText(struct.getPeRatio());
                    stockViewHolder.expandValueViews[3].setText(struct.getYield());
                    break;
                case 1:
                    // Every row under sort type 1 rewrites the shared labels before the label loop
                    // at the end, so each row gets labels for its own kind: strike labels for a
                    // warrant, PE/IV and exercise price otherwise.
                    if (MarketDataCache.isWarrant(data)) {
                        headerLabels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_upstrike);
                        headerLabels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_lostrike);
                    } else {
                        headerLabels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_periv);
                        headerLabels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_exercseprice);
                    }
                    stockViewHolder.expandValueViews[2].setText(struct.getIep()); //periv or upstrike
                    stockViewHolder.expandValueViews[3].setText(struct.getIV()); //exercise price or lowstrike
                    // Sort types 1 and 2 colour the code by stock type through getStatusColor.
                    stockViewHolder.codeView.setTextColor(getStatusColor(struct.getCode()));
                    break;
                case 2:
                    stockViewHolder.expandValueViews[2].setText(struct.getIep()); //periv
                    stockViewHolder.expandValueViews[3].setText(struct.getIev());
                    stockViewHolder.codeView.setTextColor(getStatusColor(struct.getCode()));
                    break;
                case 3:
                    stockViewHolder.expandValueViews[2].setText(struct.getShortSell());
                    stockViewHolder.expandValueViews[3].setText(struct.getPeRatio());
                    break;
                case 4:
                    stockViewHolder.expandValueViews[2].setText(struct.getYield());
                    stockViewHolder.expandValueViews[3].setText(struct.getPeRatio());
                    break;
            }

            // The change value sets the colour of the nominal and both change texts, plus the
            // arrow image and its visibility; a null result leaves those views styled as before.
            changeColorInfo = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, struct.getChg());

            if (changeColorInfo != null) {
                stockViewHolder.nominalView.setTextColor((Integer) changeColorInfo[0]);
                stockViewHolder.changeViews[0].setTextColor((Integer) changeColorInfo[0]);
                stockViewHolder.changeViews[1].setTextColor((Integer) changeColorInfo[0]);
                stockViewHolder.arrowView.setImageDrawable((Drawable) changeColorInfo[1]);
                stockViewHolder.arrowView.setVisibility((int) changeColorInfo[2]);
            }
        } else {
            // No struct for this code yet: all texts are blanked, the tag row is emptied, colours
            // are reset and the arrow is hidden, so a recycled holder shows nothing from its
            // earlier code.
            stockViewHolder.codeView.setText("");
            stockViewHolder.nameView.setText("");
            stockViewHolder.nominalView.setText("");
            stockViewHolder.highLowView.setText("");
            stockViewHolder.remindView.setText("");
            stockViewHolder.suspendView.setText("");
            stockViewHolder.cornerstoneView.setText("");
            stockViewHolder.mthHighLowLayout.removeAllViews();
            stockViewHolder.nominalView.setTextColor(defaultColor);
            stockViewHolder.arrowView.setVisibility(View.GONE);
            for (TransTextView textView : stockViewHolder.changeViews) {
                textView.setTextColor(defaultColor);
                textView.setText("");
            }
            for (TransTextView textView : stockViewHolder.expandValueViews) {
                textView.setText("");
            }
        }

        // Runs for every row, with or without data, so the four name views always carry the
        // current labels; headerLabels and expandNameViews both have four entries.
        for (int i = 0, len = headerLabels.length; i < len; i++) {
            stockViewHolder.expandNameViews[i].setText(headerLabels[i]);
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_recyclerview_item, parent, false);
        return new StockViewHolder(view);
    }

    /**
     * Sets the sort type.
     *
     * @param sortType the new sort type
     */
    public void setSortType(int sortType) {
        // Only fields change here; rows pick up new labels and values when next bound, so the
        // caller has to refresh the list.
        this.sortType = sortType;
        switch (sortType) {
            case 0:
                this.headerLabels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_peratio_short);
                this.headerLabels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_yield_short);
                break;
            case 1:
                this.headerLabels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_periv);
                this.headerLabels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_exercseprice);
                break;
            case 2:
                this.headerLabels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_periv);
                this.headerLabels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice2);
                break;
            case 3:
                this.headerLabels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_shortsell);
                this.headerLabels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_peratio_short);
                break;
            case 4:
                this.headerLabels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_yield_short);
                this.headerLabels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_net);
                break;
        }
    }

    /**
     * Caches a row's views: changeViews holds change and change percent, and the expand arrays
     * hold four name views and four value views in column order.
     */
    class StockViewHolder extends RecyclerView.ViewHolder {
        View expandView, normalLayout;
        TransTextView codeView, nameView, nominalView, highLowView, remindView, suspendView, vcmView, cornerstoneView,
                changeViews[], expandNameViews[], expandValueViews[];
        LinearLayout mthHighLowLayout;
        ImageView arrowView, chartView;
        ProgressBar progressBar;
        String stockCode;

        public StockViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(this, itemView);
        }

        private void bindViews(StockViewHolder stockViewHolder, View view) {
            stockViewHolder.expandView = view.findViewById(ViewIds.expand_view);
            stockViewHolder.codeView = view.findViewById(ViewIds.code);
            stockViewHolder.nameView = view.findViewById(ViewIds.name);
            stockViewHolder.nominalView = view.findViewById(ViewIds.nominal);
            stockViewHolder.changeViews = new TransTextView[]{view.findViewById(ViewIds.change), view.findViewById(ViewIds.change_per)};
            stockViewHolder.mthHighLowLayout = view.findViewById(ViewIds.mth_high_low);
            stockViewHolder.remindView = view.findViewById(ViewIds.remind);
            stockViewHolder.highLowView = view.findViewById(ViewIds.high_low);
            stockViewHolder.suspendView = view.findViewById(ViewIds.suspend);
            stockViewHolder.vcmView = view.findViewById(ViewIds.vcm);
            stockViewHolder.cornerstoneView = view.findViewById(ViewIds.cornerstone);
            stockViewHolder.normalLayout = view.findViewById(ViewIds.nomal_ly);
            stockViewHolder.chartView = view.findViewById(ViewIds.chart);
            stockViewHolder.progressBar = view.findViewById(ViewIds.progressBar1);
            // The high/low text colour comes from a theme attribute, resolved once per holder.
            TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_list_hilo, AttrRes.com_talrotia_list_hilo});
            int hiLoColor = ta.getColor(0, 0xff00);
            ta.recycle();
            stockViewHolder.highLowView.setTextColor(hiLoColor);
            stockViewHolder.arrowView = view.findViewById(ViewIds.arrow_img);
            stockViewHolder.expandNameViews = new TransTextView[]{view.findViewById(ViewIds.expand_name1), view.findViewById(ViewIds.expand_name2), view.findViewById(ViewIds.expand_name3), view.findViewById(ViewIds.expand_name4)};
            stockViewHolder.expandValueViews = new TransTextView[]{view.findViewById(ViewIds.expand_value1), view.findViewById(ViewIds.expand_value2), view.findViewById(ViewIds.expand_value3), view.findViewById(ViewIds.expand_value4)};
            // Chart taps and row taps go to different listeners; the row's tag is this holder, so
            // secBaseClickListener can read stockCode.
            stockViewHolder.chartView.setOnClickListener(quoteClickListener);
            view.setOnClickListener(secBaseClickListener);
            view.setTag(stockViewHolder);
        }
    }
}
