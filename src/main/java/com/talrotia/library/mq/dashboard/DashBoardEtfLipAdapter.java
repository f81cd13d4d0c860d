/*
 * Shows a list of ETF codes in a RecyclerView, one row per entry of `items`, filling each row from
 * the quote struct and chart drawable stored under that code in `structMap` and `drawableMap`.
 * Each row shows the code, price, change, change percent, name and colour and arrow from
 * `getPriceDisplayStyle`, plus either the stored chart image or a progress bar. `setData` swaps
 * all three collections at once, and `setDrawableMap` swaps only the charts. Row clicks have three
 * targets: the chart area opens a chart, the row body switches menu with the row's code, and the
 * label stores a screener selection in static fields before switching menu.
 */
package com.talrotia.library.mq.dashboard;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.FlowLayoutLabelView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.AppActivity;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.etf.LinkRouter;
import app.market.StockDataFiller;
import quote.fields.QuoteSnapshot;

public class DashBoardEtfLipAdapter extends RecyclerView.Adapter {
    /**
     * Row order comes only from this list; the two maps are looked up by the code found here, so
     * codes missing from them still take a row.
     */
    private List items = new ArrayList();
    private Map structMap = new HashMap();
    private Map drawableMap = new HashMap();
    /**
     * Shared across binds and overwritten on every bind; the casts below read it as colour, arrow
     * drawable and visibility.
     */
    Object[] colorArgs = null;
    /**
     * Only the value 0 makes the label click build an HK screener link.
     */
    private int type ;
    /**
     * Ends with "&code=", so a caller appends an ETF code to get a chart address; this adapter
     * never reads it.
     */
    public String chartUrl;
    public DashBoardEtfLipAdapter(int type) {
        this.type = type;
        // The group value is "rt" or "dl", chosen by `LoginState.isStatusThree()`.
        String urlparams = LoginState.isStatusThree() ? RequestCommand.groupIdParam + "=rt" : RequestCommand.groupIdParam + "=dl";
        chartUrl = RequestCommand.buildUrl(AppJumpUtil.getResString(StringRes2.com_talrotia_static_chart), urlparams + "&code=");
    }

    /**
     * When `structMap` has no struct for the code, only `holder.code` and the chart tag change, so
     * the other views keep what they showed for their last bound item.
     */
    public void bindViewHolder(final EtfViewHolder holder, int position) {
        Object code = items.get(position);
        holder.code = (String) code;
        // `nameClickListener` reads this tag to know which code to open.
        holder.chartLayout.setTag(code);
        PorDataStruct struct = null;
            if (structMap.get(code) != null) {
                struct = (PorDataStruct) structMap.get(code);
            }
            if (struct != null) {
                if (StringUtil.isBlank(struct.getS_ulyasset_name())) {
                    holder.labelView.setVisibility(View.GONE);
                } else {
                    holder.labelView.setVisibility(View.VISIBLE);
                    holder.labelView.setText(struct.getS_ulyasset_name());
                    final PorDataStruct finalStruct = struct;
                    holder.labelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selection is written to `StockDataFiller` and
                            // `AppJumpUtil.ipoType` before `changeMainMenuByChild` runs, so those
                            // static values are already set when the menu switches.
                            holder.labelView.setCheck(!holder.labelView.isChecked());
                            QuoteSnapshot entry = new QuoteSnapshot();
                            entry.setNameTc(finalStruct.getS_ulyasset_nameTC());
                            entry.setNameSc(finalStruct.getS_ulyasset_nameSC());
                            entry.setNameEn(finalStruct.getS_ulyasset_nameEN());
                            StockDataFiller.selectedEntry = entry;
                            boolean isHK = type == 0;
                            AppJumpUtil.ipoType = ETFMenuEnum.ETF_HK_SCREENER.getIndex();
                            StockDataFiller.codeGroups = new String[]{"screener", LinkRouter.buildEtfUrl(isHK, StockDataFiller.selectedEntry.getNameEn())};
                            ModuleManager.changeMainMenuByChild(80, 5);
                        }
                    });
                }
                // `struct.getPrvClose()` is passed as the fallback for an empty nominal price.
                holder.codeView.setText(QuoteHelper.stripMarketPrefix(struct.getCode()));
                holder.nominalView.setText(QuoteHelper.defaultIfEmpty(struct.getNominal(), struct.getPrvClose()));
                AppJumpUtil.setViewSize(holder.arrowImage, 15, 14);
                holder.changeView.setText(struct.getChg());
                holder.changePercentView.setText(struct.getChgPercent());
                // All three text colours and the arrow come from the sign of the change string, so
                // price, change and percent always share one colour.
                colorArgs = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, struct.getChg());
                holder.nominalView.setTextColor((int) colorArgs[0]);
                holder.changeView.setTextColor((int) colorArgs[0]);
                holder.changePercentView.setTextColor((int) colorArgs[0]);
                holder.arrowImage.setImageDrawable((Drawable) colorArgs[1]);
                holder.arrowImage.setVisibility((int) colorArgs[2]);
                holder.nameView.setText(struct.getName());
                // `containsKey` is used, so a code mapped to null still takes this branch and gets
                // a null image with the bar hidden.
                if (drawableMap.containsKey(code)) {
                    holder.chartImage.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.chartImage.setImageDrawable((Drawable) drawableMap.get(code));
                } else {
                    // When `AppActivity.isEnabled()` is false, both the chart and the progress bar
                    // stay hidden.
                    if (AppActivity.isEnabled())
                        holder.progressBar.setVisibility(View.VISIBLE);
                    holder.chartImage.setVisibility(View.GONE);
                    holder.chartImage.setImageDrawable(null);
                }
            }
    }

    @Override
    public EtfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the current activity's inflater rather than the parent's context;
        // `attachToRoot` is false so the RecyclerView adds the view itself.
        View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_dashboard_etf_lip_item, parent, false);
        EtfViewHolder viewHolder = new EtfViewHolder(view);
        viewHolder.arrowImage = (ImageView) view.findViewById(ViewIds.arrow_img);
        viewHolder.codeView = (TransTextView) view.findViewById(ViewIds.code);
        viewHolder.nameView = (TextView) view.findViewById(ViewIds.name);
        AppJumpUtil.setScaledTextSize(viewHolder.nameView, 14.0F);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(viewHolder.nameView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Uniform auto-size lets long names shrink from 16 dip down to 1 dip in 1 dip steps,
        // overriding the fixed size set just above.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(viewHolder.nameView, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        viewHolder.nominalView = (TransTextView) view.findViewById(ViewIds.nominal);
        viewHolder.changeView = (TransTextView) view.findViewById(ViewIds.change);
        viewHolder.changePercentView = (TransTextView) view.findViewById(ViewIds.change_per);
        viewHolder.chartLayout = (LinearLayout) view.findViewById(ViewIds.char_ll);
        AppJumpUtil.setViewSize(viewHolder.chartLayout, ViewGroup.LayoutParams.MATCH_PARENT, 50);
        viewHolder.progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar1);
        viewHolder.chartImage = (ImageView) view.findViewById(ViewIds.chart);
        viewHolder.chartLayout.setOnClickListener(nameClickListener);
        // The same two listener instances serve every row; the row listener finds its holder
        // through the view tag set below.
        view.setOnClickListener(itemClickListener);
        viewHolder.labelView = view.findViewById(ViewIds.labelView);
        viewHolder.labelView.applyDashboardStyle();
        view.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * The given collections are kept as references, not copied, so later changes made by the
     * caller appear at the next bind.
     */
    public void setData(List items, Map structMap, Map drawableMap) {
        this.items = items;
        this.structMap = structMap;
        this.drawableMap = drawableMap;
        notifyDataSetChanged();
    }

    private View.OnClickListener nameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = (String) v.getTag();
            if (!TextUtils.isEmpty(code)) {
                AppJumpUtil.openChart(AppJumpUtil.currentActivity, code,"I5");
            }
        }
    };

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the holder set in `onCreateViewHolder`, so `code` is whatever the last
            // bind wrote.
            EtfViewHolder viewHolder = (EtfViewHolder) v.getTag();
            AppJumpUtil.setLayoutValue(viewHolder.code);
            ModuleManager.changeMainMenuByChild(40, 0);
        }
    };

    public void setDrawableMap(Map drawableMap) {
        this.drawableMap = drawableMap;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((EtfViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the same code moves to another row.
        return (long) position;
    }

    class EtfViewHolder extends RecyclerView.ViewHolder {
        String code;
        ImageView arrowImage;
        TransTextView codeView;
        TextView nameView;
        TransTextView nominalView;
        TransTextView changeView;
        TransTextView changePercentView;
        LinearLayout chartLayout;
        ProgressBar progressBar;
        ImageView chartImage;
        FlowLayoutLabelView labelView;

        public EtfViewHolder(View view) {
            super(view);
        }
    }
}
