/*
 * Binds a sectioned watchlist to list rows. `sections` holds one list of stock codes per section,
 * and each code is looked up in `dataMap` for quote fields and in `imageMap` for a chart drawable
 * each time its row is drawn. A code equal to "AD" is drawn as one cached ad container instead of
 * a quote row, and `setAdView` swaps the banner inside that container. Row views are recycled
 * through a `PinnedItemHolder` kept in each row's tag, and the click listeners read that holder
 * back to open a chart or the security's base view. Callers fill the adapter through `setSections`
 * and `setRemarks`.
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
import android.widget.TextView;

import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.struct.PorDataStruct;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.AppActivity;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.market.StockDataFiller;

/**
 * Watchlist adapter with pinned section headers.
 * Each section is a list of stock codes; a code of "AD" shows the ad row.
 */
public class PinnedWatchlistAdapter extends SectionedBaseAdapter {
    // Section data: each section is a list of stock codes
    private List sections = new ArrayList<>();
    /**
     * Kept by reference from the constructor, so changes the caller makes show on the next bind.
     * Keys are stock codes and values are read as `PorDataStruct` when a row is bound.
     */
    private Map dataMap = new HashMap<>();
    /**
     * Keys are stock codes and values are `Drawable`s shown in the expand area's chart. A code
     * with no entry gets the progress bar path instead.
     */
    private Map imageMap = new HashMap<>();
    private LayoutInflater inflater;

    // Header texts, one per section
    private String[] remarks;
    /**
     * Created on the first "AD" row and returned for every later one, so all ad rows share this
     * single view.
     */
    private LinearLayout adContainer;
    /**
     * May be null. If it is set before the container exists, it is added when the container is
     * first built; afterwards `setAdView` moves it in.
     */
    private AdManagerAdView adView;

    private int colorRes = ColorRes.com_talrotia_black;
    /**
     * Result of `getPriceDisplayStyle` for the last bound row. As the casts below read it, index 0
     * is an int text colour, index 1 the arrow `Drawable` and index 2 a visibility constant.
     */
    Object[] colorInfo = null;
    /**
     * Colour used to reset the price and change text on rows whose code has no data.
     */
    int defaultColor;
    // Labels for the expand fields
    private String[] labels;

    public PinnedWatchlistAdapter(Map dataMap, Map imageMap, LayoutInflater inflater) {
        super();
        this.dataMap = dataMap;
        this.imageMap = imageMap;
        this.inflater = inflater;
        defaultColor = AppJumpUtil.getColorCompat(colorRes);
        // The four labels match the four expand value fields by index, in the same order
        // `getItemView` fills the values: turnover, volume, P/E and yield strings.
        labels = new String[4];
        labels[0] = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_fid_turnover_short);
        labels[1] = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_fid_volume_short);
        labels[2] = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_fid_peratio_short);
        labels[3] = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_fid_yield_short);
    }

    @Override
    public int getSectionCount() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    public int getCountForSection(int groupPosition) {
        // An index past the end returns -1 rather than throwing. An index in range returns that
        // section's entry count, counting any "AD" entry as a row.
        if (groupPosition >= sections.size()) return -1;
        return ((List) sections.get(groupPosition)).size();
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        // No item object is exposed; rows are built from the codes in `sections` and the two maps
        // instead.
        return null;
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        // Numbers every header and row in one flat sequence, with each earlier section counting
        // one for its header plus its children. With section sizes [3, 2], group 1 child 0 gives 1
        // + 3 + 0 = 4. The loop also stops at the section count, so a group index past the end
        // sums only the existing sections.
        long id = 0;
        for (int i = 0; i < groupPosition && i < sections.size(); i++) {
            id += 1 + ((List) sections.get(i)).size(); // group + children
        }
        return id + childPosition;
    }

    @Override
    public View getItemView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
        // Entries are read as strings. Both positions must be in range, or the list `get` throws.
        String code = (String) ((List) sections.get(groupPosition)).get(childPosition);

        // Ad row
        if ("AD".equals(code)) {
            // Built once from the current activity. This code sets no tag on it, which is why the
            // recycling check below will not treat it as a quote row.
            if (adContainer == null) {
                View inflatedView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
                adContainer = (LinearLayout) inflatedView;
                // Runs even when `adView` is null, before any banner is added.
                AdUtil.applyBannerLayout(adContainer, adView);
                if (adView != null) adContainer.addView(adView);
            }
            return adContainer;
        }

        final PinnedItemHolder holder;
        // A `convertView` with no holder tag, such as the shared ad container, is not reused; a
        // fresh quote row is inflated instead.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_watchlist_listitem, parent, false);
            holder = new PinnedItemHolder();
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
            holder.vcmView = (TransTextView) convertView.findViewById(ViewIds.vcm);
            holder.cornerstoneView = (TransTextView) convertView.findViewById(ViewIds.cornerstone);
            holder.normalLayout = convertView.findViewById(ViewIds.nomal_ly);
            holder.chartImage = (ImageView) convertView.findViewById(ViewIds.chart);
            holder.progressBar = (ProgressBar) convertView.findViewById(ViewIds.progressBar1);
            // Reads the high/low text colour from the theme. Only index 0 is used, and 0xff00 is
            // the fallback when the attribute does not resolve. `recycle` must follow the read to
            // return the `TypedArray`.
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
            // The listeners are attached once per inflated view. They read the code from the view
            // tags at click time, so a recycled row acts on the code bound to it last.
            holder.chartImage.setOnClickListener(chartClickListener);
            convertView.setOnClickListener(itemClickListener);
            // Storing the holder lets later binds skip every `findViewById` call and lets
            // `itemClickListener` reach `stockCode`.
            convertView.setTag(holder);
        } else {
            holder = (PinnedItemHolder) convertView.getTag();
        }

        // The labels never change in this adapter, but they are written again on every bind.
        for (int i = 0, size = labels.length; i < size; i++)
            holder.expandNameViews[i].setText(labels[i]);

        // The expand area, with the chart and four extra fields, is shown only when
        // `StockDataFiller.pageIndex` is 1. Chart state is updated only in that case.
        holder.expandView.setVisibility(StockDataFiller.pageIndex == 1 ? View.VISIBLE : View.GONE);
        if (holder.expandView.getVisibility() == View.VISIBLE) {
            if (imageMap.containsKey(code)) {
                holder.chartImage.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.chartImage.setImageDrawable((Drawable) imageMap.get(code));
            } else {
                // The progress bar is switched on only when `AppActivity.isEnabled()` is true. The
                // chart drawable is cleared so a recycled row never shows another code's chart.
                if (AppActivity.isEnabled()) holder.progressBar.setVisibility(View.VISIBLE);
                holder.chartImage.setVisibility(View.GONE);
                holder.chartImage.setImageDrawable(null);
            }
        }

        holder.stockCode = code;
        // `chartClickListener` reads this tag to know which code to open.
        holder.chartImage.setTag(code);
        // A missing key and a null value both lead to the empty-row branch below.
        PorDataStruct data = dataMap.get(code) != null ? (PorDataStruct) dataMap.get(code) : null;

        if (data != null) {
            AppJumpUtil.setVcmLabel(holder.vcmView, data.getVcmIndicator(), false);
            AppJumpUtil.fillTags(data, holder.mthHighLow, false);
            AppJumpUtil.setSuspendTag(data.getSuspend(), holder.suspendView);
            // The remind text comes from `QuoteHelper.resolveIpoDate`, applied to the event and
            // IPO date fields.
            AppJumpUtil.setTextTag(true, QuoteHelper.resolveIpoDate(data.getEvent(), data.getHk_ip_date()), holder.remindView, true);
            AppJumpUtil.setTagText(data.getCornerstone(), holder.cornerstoneView, true);
            // Called only after all five tag views have been filled above.
            AppJumpUtil.hideFiveViews(holder.suspendView, holder.mthHighLow, holder.cornerstoneView, holder.remindView, holder.vcmView);
            holder.codeView.setText(QuoteHelper.stripMarketPrefix(data.getCode()));
            holder.nameView.setText(data.getName());
            // Shows the nominal price through `QuoteHelper.defaultIfEmpty`, with the previous
            // close as the second argument.
            holder.nominalView.setText(QuoteHelper.defaultIfEmpty(data.getNominal(), data.getPrvClose()));
            AppJumpUtil.setViewSize(holder.arrowImage, 15, 14);
            holder.highLowView.setText(AppJumpUtil.formatPairText(data.getLow(), data.getHigh()));
            holder.changeViews[0].setText(data.getChg());
            holder.changeViews[1].setText(data.getChgPercent());
            holder.expandValueViews[0].setText(data.getTurnover());
            holder.expandValueViews[1].setText(data.getVolume());
            holder.expandValueViews[2].setText(data.getPeRatio());
            holder.expandValueViews[3].setText(data.getYield());
            // Style is chosen from the change value. When the call returns null, a recycled row
            // keeps its previous colours and arrow.
            colorInfo = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, data.getChg());
            if (colorInfo != null) {
                holder.nominalView.setTextColor((int) colorInfo[0]);
                holder.changeViews[0].setTextColor((int) colorInfo[0]);
                holder.changeViews[1].setTextColor((int) colorInfo[0]);
                holder.arrowImage.setImageDrawable((Drawable) colorInfo[1]);
                holder.arrowImage.setVisibility((int) colorInfo[2]);
            }

        } else {
            // Blanks the fields a recycled row might still show from an earlier code and restores
            // the default colours. The expand labels keep their text.
            holder.codeView.setText("");
            holder.nameView.setText("");
            holder.nominalView.setText("");
            holder.highLowView.setText("");
            holder.remindView.setText("");
            holder.suspendView.setText("");
            holder.mthHighLow.removeAllViews();
            holder.nominalView.setTextColor(defaultColor);
            holder.arrowImage.setVisibility(View.GONE);
            for (TransTextView tv : holder.changeViews) {
                tv.setTextColor(defaultColor);
                tv.setText("");
            }
            for (TransTextView tv : holder.expandValueViews) tv.setText("");

        }

        return convertView;

    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        // A new header view is inflated on each call; `convertView` is not reused and the holder
        // is not stored in a tag.
        PinnedHeaderHolder ph = new PinnedHeaderHolder();
        View v = inflater.inflate(LayoutRes.com_talrotia_watchlist_title_remark, parent, false);
        ph.remarkView = (TextView) v.findViewById(ViewIds.remark);
        AppJumpUtil.setScaledTextSize(ph.remarkView, 15.0F);
        // `remarks` is indexed by section, so a non-null array needs at least one entry per
        // section. A null array leaves the layout's own text.
        if (remarks != null) ph.remarkView.setText(remarks[groupPosition]);
        return v;
    }

    /**
     * Set section data. Each section = list of stock codes
     */
    public void setSections(List sections) {
        // Copies the sections into the adapter's own list instead of keeping the caller's
        // reference. A null argument makes `addAll` throw.
        this.sections.clear();
        this.sections.addAll(sections);
    }

    public void setRemarks(String[] remarks) {
        this.remarks = remarks;
    }

    public void setAdView(AdManagerAdView ad) {
        // Any previous banner is removed before the new one is added, so the container holds at
        // most the current ad. With a null ad the container ends up empty.
        this.adView = ad;
        if (adContainer != null) {
            adContainer.removeAllViews();
            AdUtil.applyBannerLayout(adContainer, ad);
            if (ad != null) adContainer.addView(ad);
        }
    }


    class PinnedHeaderHolder {
        TextView remarkView;
    }

    class PinnedItemHolder {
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

    private View.OnClickListener chartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the code set during binding; an empty or missing tag does nothing.
            String code = (String) v.getTag();
            if (!TextUtils.isEmpty(code)) {
                // Opens the chart in the current activity with the fixed argument "I5".
                AppJumpUtil.openChart(AppJumpUtil.currentActivity, code, "I5");
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is the holder set in `getItemView`, so `stockCode` is the code bound to this
            // row last.
            PinnedItemHolder ph = (PinnedItemHolder) v.getTag();
            // Nothing happens when no menu callback is registered.
            if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(ph.stockCode)) {
                AppJumpUtil.getMenuCallback().showSecBase(ph.stockCode, true);
            }
        }
    };
}
