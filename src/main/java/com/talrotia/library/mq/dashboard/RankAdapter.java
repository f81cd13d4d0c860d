/*
 * Binds a ranked list of stock codes to rows in a RecyclerView. setData replaces the adapter's own
 * code list and code-to-data map and refreshes everything. onCreateViewHolder inflates a row,
 * caches its child views in a RankViewHolder, stores that holder as the row's tag and attaches one
 * shared click listener. bindRow fills the row from the PorDataStruct found for its code. The
 * constructor's type picks the A-share or other name and tag layout, and decides whether the name
 * auto-sizes.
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
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.industry.EventQuoteHelper;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankAdapter extends RecyclerView.Adapter {
    /**
     * TYPE_ALL has no initializer, so it is 0; bindRow treats it like any non-A-share type, and
     * because it differs from TYPE_HK it also gets name auto-sizing.
     */
    public static int TYPE_ALL;
    public static int TYPE_ASHARE=1;
    public static int TYPE_HK=2;
    /**
     * Fixed for the adapter's life and compared only with TYPE_ASHARE in bindRow and TYPE_HK in
     * onCreateViewHolder.
     */
    private int type;
    public RankAdapter(int type){
        this.type=type;
    }

    class RankViewHolder extends RecyclerView.ViewHolder {
        /**
         * Code of the data last bound to this row by bindRow; the click listener passes it on.
         */
        String key;
        ImageView arrowImage;
        TransTextView codeView;
        TextView nameView;
        TransTextView nominalView;
        TransTextView highLowView;
        TransTextView changeView;
        TransTextView changePercentView;
        LinearLayout mthHighLowLayout;// 新高、新低
        TransTextView remindView;// code右邊的事件
        TransTextView suspendView;
        TransTextView cornerstoneView;
        TransTextView vcmView;// VCM臨時拍賣機制
        TransTextView finStatusView;// 財務狀況
        public RankViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Own copies filled by setData, so a caller clearing its collections afterwards
     * (RankFragment.refresh3 clears its codes) leaves the shown rows intact until the next
     * setData.
     */
    private List items = new ArrayList<>();
    private Map dataMap = new HashMap<>();

    /**
     * Copies the entries rather than keeping references to codes and datas, and the order of codes
     * becomes the row order. A code with no entry in datas is shown in the code-only form by
     * bindRow.
     */
    public void setData(List codes, Map datas) {
        items.clear();
        items.addAll(codes);
        dataMap.clear();
        dataMap.putAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order rather than codes.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((RankViewHolder) holder, position);

    }
    /**
     * A row whose code has no PorDataStruct in dataMap shows only its code, with the other texts
     * cleared and the arrow and tags hidden.
     */
    public void bindRow(RankViewHolder holder, int position){
        // position indexes items, so it must be below getItemCount(), and each entry is cast to
        // String.
        String code = (String) items.get(position);
        holder.key = code;
        PorDataStruct struct = null;
        // The instanceof test also rejects null, so a value of any other type counts as missing
        // and the row takes the code-only branch.
        if (dataMap.get(code) != null && dataMap.get(code) instanceof PorDataStruct)
            struct = (PorDataStruct) dataMap.get(code);
        if (struct != null) {
            //股票代码
            holder.codeView.setText(QuoteHelper.stripMarketPrefix(struct.getCode()));
            //股票当前价
            holder.nominalView.setText(QuoteHelper.defaultIfEmpty(struct.getNominal(), struct.getPrvClose()));
            AppJumpUtil.setViewSize(holder.arrowImage, 15, 14);
            //股票最高价和最低价 如：402.6-392.5
            holder.highLowView.setText(AppJumpUtil.formatPairText(struct.getLow(), struct.getHigh()));
            holder.changeView.setText(struct.getChg());
            holder.changePercentView.setText(struct.getChgPercent());
            // The style array is read by position: [0] an int colour for the price and change
            // texts, [1] the arrow Drawable, [2] a View visibility constant. When the call returns
            // null, this recycled row keeps its earlier colours and arrow.
            colors = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, struct.getChg());
            if (colors != null) {
                holder.nominalView.setTextColor((int) colors[0]);
                holder.changeView.setTextColor((int) colors[0]);
                holder.changePercentView.setTextColor((int) colors[0]);
                holder.arrowImage.setImageDrawable((Drawable) colors[1]);
                //升降图标
                holder.arrowImage.setVisibility((int) colors[2]);
            }
            //vcm
            AppJumpUtil.setVcmLabel(holder.vcmView, struct.getVcmIndicator(), false);
            //新高新低
            AppJumpUtil.fillTags(struct, holder.mthHighLowLayout,false );
            //股票暂停
            AppJumpUtil.setSuspendTag(struct.getSuspend(),holder.suspendView);
            //财务状况
            AppJumpUtil.setFinStatusView(holder.finStatusView,struct.getFin_status(),false);
            // For A-shares the event text goes in front of the name. A space is added only when
            // checkLan(ENG) holds and the event is non-empty. Otherwise they are concatenated
            // directly, which prints "null" if getAshareEvent returns null.
            if(type==TYPE_ASHARE){
                String name="";
                if(SettingHelper.checkLan(SettingHelper.ENG)&&!TextUtils.isEmpty(struct.getAshareEvent()))
                    name=struct.getAshareEvent()+" "+struct.getName();
                else
                    name=struct.getAshareEvent()+struct.getName();
                holder.nameView.setText(name);
                // The same A-share event text is also handed to remindView.
                AppJumpUtil.setTextTag(false,struct.getAshareEvent(),holder.remindView,true);
                // Runs after the style step, so any change it makes to arrowImage comes after the
                // arrow set from colors[1] and colors[2].
                EventQuoteHelper.loadUpDownIcon(struct.getLimitState(),holder.arrowImage);
            }else {
                holder.nameView.setText(struct.getName());
                // Other rows show the plain name and put the event, passed with Hk_ip_date through
                // resolveIpoDate, in remindView.
                AppJumpUtil.setTextTag(true,QuoteHelper.resolveIpoDate(struct.getEvent(),struct.getHk_ip_date()),holder.remindView,true);
                AppJumpUtil.setTagText(struct.getCornerstone(),holder.cornerstoneView,true);
            }
            // Called after every tag view has been set, so it works on their final visibility.
            AppJumpUtil.hideOverlappingViews(holder.suspendView,holder.mthHighLowLayout,holder.cornerstoneView,holder.remindView,holder.vcmView,holder.finStatusView);
        } else {
            // Holders are recycled, so every text and tag the data branch may have filled is reset
            // here; the code is still shown with its market prefix stripped.
            holder.codeView.setText(QuoteHelper.stripMarketPrefix(code));
            holder.nameView.setText("");
            holder.nominalView.setText("");
            holder.highLowView.setText("");
            holder.changeView.setText("");
            holder.changePercentView.setText("");
            holder.arrowImage.setVisibility(View.INVISIBLE);
            holder.mthHighLowLayout.setVisibility(View.GONE);
            holder.remindView.setVisibility(View.GONE);
            holder.suspendView.setVisibility(View.GONE);
            holder.cornerstoneView.setVisibility(View.GONE);
            holder.vcmView.setVisibility(View.GONE);
            holder.finStatusView.setVisibility(View.GONE);
        }

    }
    /**
     * Scratch holder for the style array of the row being bound. All rows share it, and bindRow
     * reads it only right after assigning it.
     */
    Object[] colors=null;
    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with AppJumpUtil.currentActivity rather than the parent's context, and not
        // attached; the RecyclerView adds the row itself. The next line forces full width and a
        // height of 49 in setViewSize's units.
        View convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_dashboard_rank_list_item, parent, false);
        AppJumpUtil.setViewSize(convertView, ViewGroup.LayoutParams.MATCH_PARENT, 49);
        RankViewHolder viewHolder = new RankViewHolder(convertView);
        viewHolder.arrowImage = (ImageView) convertView.findViewById(ViewIds.arrow_img);
        //股票代码
        viewHolder.codeView = (TransTextView) convertView.findViewById(ViewIds.code);
        viewHolder.nameView = (TextView) convertView.findViewById(ViewIds.name);
        AppJumpUtil.setScaledTextSize(viewHolder.nameView, 14.0f);
        // Every type except TYPE_HK, TYPE_ALL included, gets uniform auto-sizing of the name
        // between 1 and 16 dp in 1 dp steps, so long names can shrink to fit.
        if(type!=TYPE_HK){
            TextViewCompat.setAutoSizeTextTypeWithDefaults(viewHolder.nameView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(viewHolder.nameView,1,16,1,TypedValue.COMPLEX_UNIT_DIP);
        }
        //股票当前价格
        viewHolder.nominalView = (TransTextView) convertView.findViewById(ViewIds.nominal);
        //股票最高价和最低价
        viewHolder.highLowView = (TransTextView) convertView.findViewById(ViewIds.high_low);
        //涨跌
        viewHolder.changeView = (TransTextView) convertView.findViewById(ViewIds.change);
        //涨跌百分比
        viewHolder.changePercentView = (TransTextView) convertView.findViewById(ViewIds.change_per);
        //新高新低
        viewHolder.mthHighLowLayout = (LinearLayout) convertView.findViewById(ViewIds.mth_high_low);
        viewHolder.remindView = (TransTextView) convertView.findViewById(ViewIds.remind);
        viewHolder.suspendView = (TransTextView) convertView.findViewById(ViewIds.suspend);
        viewHolder.cornerstoneView = (TransTextView) convertView.findViewById(ViewIds.cornerstone);
        viewHolder.vcmView = (TransTextView) convertView.findViewById(ViewIds.vcm);
        viewHolder.finStatusView = (TransTextView) convertView.findViewById(ViewIds.fin_status);
        // One listener instance serves every row and tells rows apart only through the tag set on
        // the next line.
        convertView.setOnClickListener(onItemClick);
        convertView.setTag(viewHolder);
        return viewHolder;
    }

    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Gets back the holder stored by onCreateViewHolder, whose key is the code from the
            // latest bindRow.
            RankViewHolder viewHolder = (RankViewHolder) v.getTag();
            AppJumpUtil.setLayoutValue(viewHolder.key);
            // Makes the tapped code the current stock, then switches the main menu to child 40,
            // 0.
            ModuleManager.changeMainMenuByChild(40, 0);
        }
    };
}
