/*
 * Binds a flat watchlist of stock codes to list rows, with an ad slot at the position kept by
 * `AdCapableAdapter`. `getView` sends the ad position to `createAdContainer` and maps every other
 * position through `toDataIndex` into `items`, then fills the row from `dataMap` quotes and
 * `imageMap` charts. `expandMode`, set through `setExpandMode`, picks which quote fields fill the
 * last two of four expand columns and what their labels read. The `labels` array is shared by all
 * rows and is written both by `setExpandMode` and, in mode 1, by each bind. Row views are recycled
 * through a `WatchlistItemHolder` kept in the view tag, which the click listeners read.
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

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;
import app.marketdata.StockData;
import app.res.AppActivity;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.market.StockDataFiller;

public class WatchlistAdapter2 extends AdCapableAdapter {
    /**
     * Both maps are kept by reference from the constructor, and their keys are stock codes. Values
     * are read as `PorDataStruct` and `Drawable` respectively.
     */
    private Map dataMap = new HashMap<>();
    private Map imageMap = new HashMap<>();
    /**
     * Values 0 to 4 are handled. Any other value leaves the last two expand value fields as a
     * recycled row last had them.
     */
    private int expandMode;// selects what the last two expand fields show
    /**
     * Shared by every row. Indexes 0 and 1 stay fixed, while 2 and 3 follow `expandMode` and, in
     * mode 1, the bound code.
     */
    private String[] labels = new String[4];
    private int colorRes = ColorRes.com_talrotia_black;
    /**
     * Holds `getPriceDisplayStyle` output for the last bound row: an int colour, the arrow
     * `Drawable` and a visibility constant, in that order.
     */
    Object[] colorInfo = null;
    int defaultColor;

    public WatchlistAdapter2(List list, Map dataMap, Map imageMap) {
        // The given codes are copied into the inherited `items` list.
        items.clear();
        items.addAll(list);
        this.dataMap = dataMap;
        this.imageMap = imageMap;
        // Mode 0 matches the P/E and yield labels set just below.
        expandMode = 0;
        defaultColor = AppJumpUtil.getColorCompat(colorRes);
        labels[0] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_turnover_short);
        labels[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_volume_short);
        labels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_peratio_short);
        labels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_yield_short);
    }

    @Override
    public int getCount() {
        // The count comes from the base class so that it can account for the ad slot.
        return getCountWithAd();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ad slot is checked before the position is mapped. Every other position goes through
        // `toDataIndex` so that `items` is indexed without the ad.
        if (adPosition == position) return createAdContainer(parent);
        position = toDataIndex(position);
        final WatchlistItemHolder holder;
        // A view with no holder tag, such as an ad container, is not reused as a quote row.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_watchlist_listitem, parent, false);
            holder = new WatchlistItemHolder();
            holder.expandView = convertView.findViewById(ViewIds.expand_view);
            holder.codeView = (TransTextView) convertView.findViewById(ViewIds.code);
            holder.nameView = (TransTextView) convertView.findViewById(ViewIds.name);
            holder.nominalView = (TransTextView) convertView.findViewById(ViewIds.nominal);
            holder.changeViews = new TransTextView[]{(TransTextView) convertView.findViewById(ViewIds.change),
                    (TransTextView) convertView.findViewById(ViewIds.change_per)};
            holder.mthHighLow = (LinearLayout) convertView.findViewById(ViewIds.mth_high_low);
            holder.remindView = (TransTextView) convertView.findViewById(ViewIds.remind);
            holder.highLowView = (TransTextView) convertView.findViewById(ViewIds.high_low);
            holder.suspendView = (TransTextView) convertView.findViewById(ViewIds.suspend);
            holder.cornerstoneView = (TransTextView) convertView.findViewById(ViewIds.cornerstone);
            holder.vcmView = (TransTextView) convertView.findViewById(ViewIds.vcm);
            holder.normalLayout = convertView.findViewById(ViewIds.nomal_ly);
            holder.chartImage = (ImageView) convertView.findViewById(ViewIds.chart);
            holder.progressBar = (ProgressBar) convertView.findViewById(ViewIds.progressBar1);
            // Theme colour for the high/low text. Only index 0 is read, with 0xff00 as the
            // fallback, and `recycle` returns the array afterwards.
            TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_list_hilo, AttrRes.com_talrotia_list_hilo});
            int attrColorId = a.getColor(0, 0xff00);
            a.recycle();
            holder.highLowView.setTextColor(attrColorId);
            holder.arrowImage = (ImageView) convertView.findViewById(ViewIds.arrow_img);
            holder.expandNameViews = new TransTextView[]{(TransTextView) convertView.findViewById(ViewIds.expand_name1),
                    (TransTextView) convertView.findViewById(ViewIds.expand_name2), (TransTextView) convertView.findViewById(ViewIds.expand_name3),
                    (TransTextView) convertView.findViewById(ViewIds.expand_name4)};
            holder.expandValueViews = new TransTextView[]{(TransTextView) convertView.findViewById(ViewIds.expand_value1),
                    (TransTextView) convertView.findViewById(ViewIds.expand_value2), (TransTextView) convertView.findViewById(ViewIds.expand_value3),
                    (TransTextView) convertView.findViewById(ViewIds.expand_value4)};
            holder.chartImage.setOnClickListener(chartClickListener);
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(holder);
        } else holder = (WatchlistItemHolder) convertView.getTag();
        // The expand area is visible only when `StockDataFiller.pageIndex` is 1. Chart state below
        // is touched only then.
        holder.expandView.setVisibility(StockDataFiller.pageIndex == 1 ? View.VISIBLE : View.GONE);
        String code = (String) items.get(position);
        if (holder.expandView.getVisibility() == View.VISIBLE) {
            if (imageMap.containsKey(code)) {
                holder.chartImage.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.chartImage.setImageDrawable((Drawable) imageMap.get(code));
            } else {
                // The progress bar appears only when `AppActivity.isEnabled()` is true. The
                // drawable is cleared so a recycled row cannot show an earlier code's chart.
                if (AppActivity.isEnabled()) holder.progressBar.setVisibility(View.VISIBLE);
                holder.chartImage.setVisibility(View.GONE);
                holder.chartImage.setImageDrawable(null);
            }
        }
        holder.stockCode = code;
        holder.chartImage.setTag(code);
        // A missing key and a null value both take the empty-row branch.
        PorDataStruct data = dataMap.get(code) != null ? (PorDataStruct) dataMap.get(code) : null;
        if (data != null) {
            AppJumpUtil.setVcmLabel(holder.vcmView, data.getVcmIndicator(), false);
            AppJumpUtil.fillTags(data, holder.mthHighLow, false);
            AppJumpUtil.setSuspendTag(data.getSuspend(), holder.suspendView);
            AppJumpUtil.setTagText(data.getCornerstone(), holder.cornerstoneView, true);
            AppJumpUtil.setTextTag(true, QuoteHelper.resolveIpoDate(data.getEvent(), data.getHk_ip_date()), holder.remindView, true);
            AppJumpUtil.hideFiveViews(holder.suspendView, holder.mthHighLow, holder.cornerstoneView, holder.remindView, holder.vcmView);
            holder.codeView.setText(QuoteHelper.stripMarketPrefix(data.getCode()));
            holder.nameView.setText(data.getName());
            holder.nominalView.setText(QuoteHelper.defaultIfEmpty(data.getNominal(), data.getPrvClose()));
            AppJumpUtil.setViewSize(holder.arrowImage, 15, 14);
            holder.highLowView.setText(AppJumpUtil.formatPairText(data.getLow(), data.getHigh()));
            holder.changeViews[0].setText(data.getChg());
            holder.changeViews[1].setText(data.getChgPercent());
            holder.expandValueViews[0].setText(data.getTurnover());
            holder.expandValueViews[1].setText(data.getVolume());
            // Only the last two value fields depend on the mode; turnover and volume above always
            // fill the first two.
            switch (expandMode) {
                case 0:
                    holder.expandValueViews[2].setText(data.getPeRatio());
                    holder.expandValueViews[3].setText(data.getYield());
                    break;
                case 1:
                    // In mode 1 the labels are rewritten per row from the code's warrant status,
                    // so the labels drawn at the end of `getView` match this row's type. The
                    // shared array keeps that choice for rows bound later without data.
                    if (MarketDataCache.isWarrant(code)) {
                        labels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_upstrike);
                        labels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_lostrike);
                    } else {
                        labels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_periv);
                        labels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_exercseprice);
                    }
                    holder.expandValueViews[2].setText(data.getIep());
                    holder.expandValueViews[3].setText(data.getIV());
                    // The code text gets a status colour only in modes 1 and 2.
                    holder.codeView.setTextColor(getStatusColor(data.getCode()));
                    break;
                case 2:
                    holder.expandValueViews[2].setText(data.getIep());
                    holder.expandValueViews[3].setText(data.getIev());
                    holder.codeView.setTextColor(getStatusColor(data.getCode()));
                    break;
                case 3:
                    holder.expandValueViews[2].setText(data.getShortSell());
                    holder.expandValueViews[3].setText(data.getPeRatio());
                    break;
                case 4:
                    holder.expandValueViews[2].setText(data.getYield());
                    holder.expandValueViews[3].setText(data.getPeRatio());
                    break;
            }
            // Style depends on the change value. A null result keeps the recycled row's previous
            // colours and arrow.
            colorInfo = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, data.getChg());
            if (colorInfo != null) {
                holder.nominalView.setTextColor((int) colorInfo[0]);
                holder.changeViews[0].setTextColor((int) colorInfo[0]);
                holder.changeViews[1].setTextColor((int) colorInfo[0]);
                holder.arrowImage.setImageDrawable((Drawable) colorInfo[1]);
                holder.arrowImage.setVisibility((int) colorInfo[2]);
            }
        } else {
            // Clears everything a recycled row may still show from another code and resets the
            // price colours. The code's text colour and the labels are left as they were.
            holder.codeView.setText("");
            holder.nameView.setText("");
            holder.nominalView.setText("");
            holder.highLowView.setText("");
            holder.remindView.setText("");
            holder.suspendView.setText("");
            holder.cornerstoneView.setText("");
            holder.mthHighLow.removeAllViews();
            holder.nominalView.setTextColor(defaultColor);
            holder.arrowImage.setVisibility(View.GONE);
            for (TransTextView tv : holder.changeViews) {
                tv.setTextColor(defaultColor);
                tv.setText("");
            }
            for (TransTextView tv : holder.expandValueViews) tv.setText("");
        }
        // Runs after the switch so that mode 1's per-row labels apply to this row. Rows without
        // data get whatever labels the array holds at that moment.
        for (int i = 0, size = labels.length; i < size; i++) holder.expandNameViews[i].setText(labels[i]);
        return convertView;
    }

    /**
     * Reads three theme colours, trades up and down according to the up/down colour setting, then
     * picks one by the `StockData` type from `MarketDataCache`. Types 3 and 6 get the up colour
     * and types 4 and 5 the down colour. An unknown code or any other type gets the neutral
     * colour. For example, with the setting at `RED_UP`, a type 3 code gets the colour read for
     * the down attribute.
     */
    private int getStatusColor(String code) {
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_warrant_up,
                AttrRes.com_talrotia_warrant_down, AttrRes.com_talrotia_txt01});
        // Each colour falls back to -1 when its attribute does not resolve.
        int upColor = a.getColor(0, -1), downColor = a.getColor(1, -1), neutralColor = a.getColor(2, -1);
        a.recycle();
        // The swap happens when the setting is `RED_UP` or is anything other than `GREEN_UP`.
        if (SettingHelper.upDownColor == SettingHelper.RED_UP || SettingHelper.upDownColor != SettingHelper.GREEN_UP) {
            int temp = upColor;
            upColor = downColor;
            downColor = temp;
        }
        StockData stockItem = MarketDataCache.getStockItem(code);
        if (stockItem == null) return neutralColor;
        switch (stockItem.getType()) {
            case 3:
            case 6:
                return upColor;
            case 4:
            case 5:
                return downColor;
        }
        return neutralColor;
    }

    class WatchlistItemHolder {
        View expandView;
        TransTextView codeView;
        TransTextView nameView;
        TransTextView nominalView;
        TransTextView highLowView;
        TransTextView remindView;
        TransTextView suspendView;
        TransTextView vcmView;
        TransTextView cornerstoneView;
        TransTextView[] expandNameViews;
        TransTextView[] expandValueViews;
        TransTextView[] changeViews;
        ImageView arrowImage;
        View normalLayout;
        ImageView chartImage;
        ProgressBar progressBar;
        LinearLayout mthHighLow;
        String stockCode;
    }

    /**
     * Stores the mode and sets labels 2 and 3 to match; rows pick them up on their next bind.
     * Values outside 0 to 4 change the mode but leave the labels. Modes 1 and 2 share the same
     * first label, and mode 1's labels are later replaced per row in `getView`.
     */
    public void setExpandMode(int expandMode) {
        this.expandMode = expandMode;
        switch (expandMode) {
            case 0:
                labels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_peratio_short);
                labels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_yield_short);
                break;
            case 1:
                labels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_periv);
                labels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_exercseprice);
                break;
            case 2:
                labels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_periv);
                labels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_tocallprice2);
                break;
            case 3:
                labels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_shortsell);
                labels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_peratio_short);
                break;
            case 4:
                labels[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_yield_short);
                labels[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_net);
                break;
        }
    }

    private View.OnClickListener chartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The code comes from the tag set during binding; an empty or missing code does
            // nothing.
            String code = (String) v.getTag();
            if (!TextUtils.isEmpty(code)) AppJumpUtil.openChart(AppJumpUtil.currentActivity, code, "I5");
        }
    };
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the holder set in `getView`, so `stockCode` is the code this row showed
            // last.
            WatchlistItemHolder holder = (WatchlistItemHolder) v.getTag();
            if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(holder.stockCode)) {
                // When `AppJumpUtil.isFlagS()` is true, the base view is first hidden and then
                // shown with false. Otherwise it is shown with true.
                if (AppJumpUtil.isFlagS()) {
                    AppJumpUtil.getMenuCallback().hideSecBase(false);
                    AppJumpUtil.getMenuCallback().showSecBase(holder.stockCode, false);
                } else AppJumpUtil.getMenuCallback().showSecBase(holder.stockCode, true);
            }
        }
    };
}
