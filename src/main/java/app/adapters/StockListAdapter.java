/*
 * Binds stock quote rows into a list that may also hold one ad slot. The row order comes from a
 * list of stock codes, and two maps keyed by code supply PorDataStruct quote records and chart
 * Drawables. getView turns the list position into a data index, then reuses or inflates a row and
 * caches its views in a StockViewHolder. It then fills text, colours and tags from the quote
 * record, or blanks them when the code has no record. listType, set through setListType, chooses
 * the fourth expanded column, the nominal fallback, the code-type source and the chart type opened
 * on tap, while the click listeners read the code stored in view tags.
 */
package app.adapters;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.industry.EventQuoteHelper;
import app.res.AppActivity;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.List;
import java.util.Map;

/**
 * items, adPosition, toDataIndex, getCountWithAd and createAdContainer come from AdCapableAdapter
 * and are used here to place the ad slot among the stock rows.
 */
public class StockListAdapter extends AdCapableAdapter {
    /**
     * Both maps are held by reference, so entries the caller adds later are seen on the next
     * getView; keys are the stock codes held in items.
     */
    private Map dataMap, chartMap;
    /**
     * Selects column and tag variants in getView. Types 1 and 2 take the branch with the
     * previous-close fallback, IPO remind and cornerstone tags, and chart type I5. Defaults to 0.
     */
    private int listType;
    private int defaultTextColor;
    /**
     * Titles for the four expanded columns: turnover, volume, P/E ratio, and either market cap or
     * yield depending on setListType.
     */
    private String[] headers = new String[4];
    /**
     * Never changed in the shown code, so whether the expanded panel shows depends only on
     * EventQuoteHelper.downColor.
     */
    private boolean expandable = true;

    /**
     * Replaces any previous items with the given codes and reads the default text colour and the
     * header strings once, so AppJumpUtil.appResources must already be available.
     */
    public StockListAdapter(List stockCodes, Map dataMap, Map chartMap) {
        items.clear();
        items.addAll(stockCodes);
        this.dataMap = dataMap;
        this.chartMap = chartMap;
        defaultTextColor = AppJumpUtil.appResources.getColor(ColorRes.com_talrotia_black);
        headers[0] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_turnover_short);
        headers[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_volume_short);
        headers[2] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_peratio_short);
        headers[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_mkt_cap_short);
    }

    @Override
    public int getCount() {
        // Counts the ad slot too, so positions passed to getView are list positions, not indices
        // into items.
        return getCountWithAd();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ad slot gets its own container and is never bound through a StockViewHolder.
        if (adPosition == position) {
            return createAdContainer(parent);
        }
        // From here on position indexes items, with the ad slot skipped.
        position = toDataIndex(position);
        StockViewHolder viewHolder;
        // A recycled view without a holder tag is inflated afresh instead of being cast to
        // StockViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ashare_listitem, parent, false);
            viewHolder = new StockViewHolder();
            viewHolder.ceTagView = (TextView) convertView.findViewById(ViewIds.ce_tag);
            viewHolder.expandView = convertView.findViewById(ViewIds.expand_view);
            viewHolder.codeView = (TransTextView) convertView.findViewById(ViewIds.code);
            viewHolder.nameView = (TransTextView) convertView.findViewById(ViewIds.name);
            viewHolder.nominalView = (TransTextView) convertView.findViewById(ViewIds.nominal);
            viewHolder.changeViews = new TransTextView[]{
                    (TransTextView) convertView.findViewById(ViewIds.change),
                    (TransTextView) convertView.findViewById(ViewIds.change_per)
            };
            viewHolder.mthHighLowLayout = (LinearLayout) convertView.findViewById(ViewIds.mth_high_low);
            viewHolder.remindView = (TransTextView) convertView.findViewById(ViewIds.remind);
            viewHolder.highLowView = (TransTextView) convertView.findViewById(ViewIds.high_low);
            viewHolder.suspendView = (TransTextView) convertView.findViewById(ViewIds.suspend);
            viewHolder.vcmView = (TransTextView) convertView.findViewById(ViewIds.vcm);
            viewHolder.cornerstoneView = (TransTextView) convertView.findViewById(ViewIds.cornerstone);
            viewHolder.arrowImage = (ImageView) convertView.findViewById(ViewIds.arrow_img);
            viewHolder.normalLayout = convertView.findViewById(ViewIds.nomal_ly);
            viewHolder.chartImage = (ImageView) convertView.findViewById(ViewIds.chart);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(ViewIds.progressBar1);
            viewHolder.expandNameViews = new TransTextView[]{
                    (TransTextView) convertView.findViewById(ViewIds.expand_name1),
                    (TransTextView) convertView.findViewById(ViewIds.expand_name2),
                    (TransTextView) convertView.findViewById(ViewIds.expand_name3),
                    (TransTextView) convertView.findViewById(ViewIds.expand_name4),
            };
            viewHolder.expandValueViews = new TransTextView[]{
                    (TransTextView) convertView.findViewById(ViewIds.expand_value1),
                    (TransTextView) convertView.findViewById(ViewIds.expand_value2),
                    (TransTextView) convertView.findViewById(ViewIds.expand_value3),
                    (TransTextView) convertView.findViewById(ViewIds.expand_value4),
            };
            // Headers are written only when a row is inflated, so setListType must run before rows
            // are created for its fourth header to appear on them.
            int len = viewHolder.expandNameViews.length;
            for (int i = 0; i < len; i++) {
                viewHolder.expandNameViews[i].setText(headers[i]);
            }
            // One listener of each kind is shared by all rows; each finds its stock through the
            // holder tag on the row or the code tag on the chart image.
            viewHolder.chartImage.setOnClickListener(chartClickListener);
            convertView.setOnClickListener(stockClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StockViewHolder) convertView.getTag();
        }
        // The expanded panel, with the chart and extra columns, shows only when expandable holds
        // and EventQuoteHelper.downColor is 1.
        boolean shouldShow = expandable && EventQuoteHelper.downColor == 1;
        viewHolder.expandView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        // The arrow is hidden at the start of each bind so a reused row does not keep the previous
        // stock's arrow; the price style below may show it again.
        viewHolder.arrowImage.setVisibility(View.GONE);
        String stockCode = (String) items.get(position);
        // When the panel is hidden, the chart image and progress bar are left as they were.
        boolean loadChart = viewHolder.expandView.getVisibility() == View.VISIBLE;
        if (loadChart) {
            // A cached chart Drawable is shown at once. Otherwise the image is cleared, and the
            // spinner appears only if AppActivity.isEnabled() holds.
            if (chartMap.containsKey(stockCode)) {
                viewHolder.chartImage.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.chartImage.setImageDrawable((Drawable) chartMap.get(stockCode));
            } else {
                if (AppActivity.isEnabled()) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                }
                viewHolder.chartImage.setVisibility(View.GONE);
                viewHolder.chartImage.setImageDrawable(null);
            }
        }
        // Both tags are rewritten on every bind because the click listeners read them and the row
        // may now stand for another code.
        viewHolder.stockCode = stockCode;
        viewHolder.chartImage.setTag(stockCode);
        // A code with no record falls to the else branch below, which blanks the row.
        PorDataStruct porDataStruct = dataMap.get(stockCode) != null ? (PorDataStruct) dataMap.get(stockCode) : null;
        if (porDataStruct != null) {
            AppJumpUtil.setVcmLabel(viewHolder.vcmView, porDataStruct.getVcmIndicator(), false);
            AppJumpUtil.fillTags(porDataStruct, viewHolder.mthHighLowLayout, false);
            TransTextView suspendView = viewHolder.suspendView;
            String suspend = porDataStruct.getSuspend();
            AppJumpUtil.setSuspendTag(suspend, suspendView);

            // Types 1 and 2 build an IPO remind tag from the event and listing date and also show
            // the cornerstone tag; the other types show the A-share event as the remind text.
            if (listType == 1 || listType == 2) {
                String remindTag = QuoteHelper.resolveIpoDate(porDataStruct.getEvent(), porDataStruct.getHk_ip_date());
                AppJumpUtil.setTextTag(true, remindTag, viewHolder.remindView, true);
                AppJumpUtil.setTagText(porDataStruct.getCornerstone(), viewHolder.cornerstoneView, true);
            } else {
                AppJumpUtil.setTextTag(false, porDataStruct.getAshareEvent(), viewHolder.remindView, true);
            }
            AppJumpUtil.hideFiveViews(viewHolder.suspendView, viewHolder.mthHighLowLayout, viewHolder.cornerstoneView, viewHolder.remindView, viewHolder.vcmView);

            viewHolder.codeView.setText(QuoteHelper.stripMarketPrefix(porDataStruct.getCode()));
            String stockName = porDataStruct.getName();
            String event = porDataStruct.getAshareEvent();
            // A space separates event and name only when checkLan(ENG) holds and the event is
            // non-empty. Otherwise the two are joined directly.
            if (SettingHelper.checkLan(SettingHelper.ENG)
                    && !TextUtils.isEmpty(event)) {
                viewHolder.nameView.setText(event + " " + stockName);
            } else {
                viewHolder.nameView.setText(event + stockName);
            }
            String nominal;
            // For types 1 and 2, an empty nominal falls back to the previous close through
            // defaultIfEmpty.
            if (listType == 1 || listType == 2) {
                nominal = QuoteHelper.defaultIfEmpty(porDataStruct.getNominal(), porDataStruct.getPrvClose());
            } else {
                nominal = porDataStruct.getNominal();
            }
            viewHolder.nominalView.setText(nominal);
            AppJumpUtil.setViewSize(viewHolder.arrowImage, 15, 14);
            viewHolder.highLowView.setText(AppJumpUtil.formatPairText(porDataStruct.getLow(), porDataStruct.getHigh()));
            viewHolder.changeViews[0].setText(porDataStruct.getChg());
            viewHolder.changeViews[1].setText(porDataStruct.getChgPercent());

            viewHolder.expandValueViews[0].setText(porDataStruct.getTurnover());
            viewHolder.expandValueViews[1].setText(porDataStruct.getVolume());
            // Mirrors setListType: types 0 and 3 put market cap in the fourth column, and 1 and 2
            // put yield. Any other value leaves columns three and four as the last bind set them.
            switch (listType) {
                case 0:
                    viewHolder.expandValueViews[2].setText(porDataStruct.getPeRatio());
                    viewHolder.expandValueViews[3].setText(porDataStruct.getMktCap());
                    break;
                case 1:
                    viewHolder.expandValueViews[2].setText(porDataStruct.getPeRatio());
                    viewHolder.expandValueViews[3].setText(porDataStruct.getYield());
                    break;
                case 2:
                    viewHolder.expandValueViews[2].setText(porDataStruct.getPeRatio());
                    viewHolder.expandValueViews[3].setText(porDataStruct.getYield());
                    break;
                case 3:
                    viewHolder.expandValueViews[2].setText(porDataStruct.getPeRatio());
                    viewHolder.expandValueViews[3].setText(porDataStruct.getMktCap());
                    break;
            }
            // getPriceDisplayStyle derives, from the change value, a colour, an arrow drawable and
            // an arrow visibility at indices 0, 1 and 2. When it returns null, the colours from
            // this row's previous bind stay.
            Object[] objects = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, porDataStruct.getChg());
            if (objects != null) {
                viewHolder.nominalView.setTextColor((int) objects[0]);
                viewHolder.changeViews[0].setTextColor((int) objects[0]);
                viewHolder.changeViews[1].setTextColor((int) objects[0]);

                viewHolder.arrowImage.setImageDrawable((Drawable) objects[1]);
                viewHolder.arrowImage.setVisibility((int) objects[2]);
            }

            // Runs after the price style is applied, so the limit-state icon call acts last on the
            // arrow image.
            EventQuoteHelper.loadUpDownIcon(porDataStruct.getLimitState(), viewHolder.arrowImage);

            String codeType;
            // Type 2 reads a separate code-type field; all other types use getCodeType.
            if (listType == 2) {
                codeType = porDataStruct.getCodeType4SZ_HK();
            } else {
                codeType = porDataStruct.getCodeType();
            }
            // E and C each pick a fixed background resource. For type 3, a pro-investor field of P
            // overrides the C and other cases with a fixed colour, while E is never overridden.
            if ("E".equals(codeType)) {
                viewHolder.ceTagView.setBackgroundResource(ColorRes.com_talrotia_e_a_share);
            } else if ("C".equals(codeType)) {
                if (listType == 3 && !StringUtil.isBlank(porDataStruct.getSzProInvester()) && "P".equals(porDataStruct.getSzProInvester())) {
                    viewHolder.ceTagView.setBackgroundColor(-7235094);
                } else {
                    viewHolder.ceTagView.setBackgroundResource(ColorRes.com_talrotia_c_a_share);
                }

            } else {
                if (listType == 3 && !StringUtil.isBlank(porDataStruct.getSzProInvester()) && "P".equals(porDataStruct.getSzProInvester())) {
                    viewHolder.ceTagView.setBackgroundColor(-7235094);
                } else
                    viewHolder.ceTagView.setBackgroundResource(ColorRes.com_talrotia_transparent);
            }

        } else {
            // Clears the text, colours, arrow and month tags a previous bind filled, so a reused
            // row shows blank until its record arrives.
            viewHolder.codeView.setText("");
            viewHolder.nameView.setText("");

            viewHolder.nominalView.setText("");
            viewHolder.highLowView.setText("");
            viewHolder.remindView.setText("");
            viewHolder.suspendView.setText("");
            viewHolder.mthHighLowLayout.removeAllViews();

            viewHolder.nominalView.setTextColor(defaultTextColor);
            viewHolder.arrowImage.setVisibility(View.GONE);
            for (TransTextView view : viewHolder.changeViews) {
                view.setTextColor(defaultTextColor);
                view.setText("");
            }
            for (TransTextView view : viewHolder.expandValueViews) {
                view.setText("");
            }
        }
        return convertView;
    }


    /**
     * Stores the type and switches the fourth header between market cap and yield; values outside
     * 0 to 3 keep the previous header.
     */
    public void setListType(int listType) {
        this.listType = listType;
        switch (listType) {
            case 0:
                headers[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_mkt_cap_short);
                break;
            case 1:
                headers[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_yield_short);
                break;
            case 2:
                headers[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_yield_short);
                break;
            case 3:
                headers[3] = AppJumpUtil.getResString(StringRes2.com_talrotia_fid_mkt_cap_short);
                break;
        }
    }

    /**
     * Opens the security page for the row's code, but only when a menu callback is registered and
     * the code is non-empty.
     */
    private View.OnClickListener stockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StockViewHolder viewHolder = (StockViewHolder) v.getTag();
            String code = viewHolder.stockCode;
            if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(code)) {
                AppJumpUtil.getMenuCallback().showSecBase(code, true);
            }
        }
    };

    /**
     * Opens the chart with type I5 for list types 1 and 2 and I5A otherwise; an empty tag does
     * nothing.
     */
    private View.OnClickListener chartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = (String) v.getTag();
            if (!TextUtils.isEmpty(code)) {
                AppJumpUtil.openChart(AppJumpUtil.currentActivity, code, listType == 1 || listType == 2 ? "I5" : "I5A");
            }
        }
    };

    /**
     * Made once per inflated row and stored as its tag; stockCode is rewritten on every bind.
     */
    class StockViewHolder {
        TextView ceTagView;
        TransTextView codeView, nameView, nominalView, highLowView, remindView, suspendView, vcmView,cornerstoneView;
        TransTextView[] changeViews, expandNameViews, expandValueViews;
        LinearLayout mthHighLowLayout;
        View normalLayout, expandView;
        ImageView arrowImage, chartImage;
        String stockCode;
        ProgressBar progressBar;
    }
}
