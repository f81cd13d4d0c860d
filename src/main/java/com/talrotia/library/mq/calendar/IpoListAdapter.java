/*
 * Binds the rows of an IPO listing. Each row's key comes from the inherited `items` list and is
 * looked up in `itemMap`. The row is inflated from one of two layouts, chosen by
 * `AppJumpUtil.isFlagO()`, and its subviews are cached in an `ItemHolder` stored as the view's
 * tag. The row is then filled from an `IpoStockStruct`, with dashes for null fields and colours
 * from `AppJumpUtil.getPriceDisplayStyle`. Clicks on the row, its code or its name call the menu
 * callback's `showSecBase` with the stock code. `AppJumpUtil.currentActivity` supplies both the
 * inflater and the theme, so it must be set before any row is drawn.
 */
package com.talrotia.library.mq.calendar;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.adapters.AdCapableAdapter;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.HashMap;
import java.util.Map;
import com.talrotia.android.iq.R;

/**
 * Adapter whose positions include one ad slot; the inherited members `adPosition`, `items`,
 * `computeCount` and `toDataIndex` handle the split between ad and data positions.
 */
class IpoListAdapter extends AdCapableAdapter {

    /**
     * Holds the caller's map itself, not a copy, so changes the caller makes show up on the next
     * `getView`; values are cast to `IpoStockStruct` when read.
     */
    private Map itemMap;
    /**
     * One listener shared by every row; it finds the stock through the clicked view's tag, not
     * through a captured item.
     */
    private View.OnClickListener codeClickListener;

    public IpoListAdapter(Map itemMap) {
        new HashMap<>();
        this.itemMap = itemMap;
        codeClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                ItemHolder holder = (ItemHolder) view.getTag();
                // A null or empty code, or a missing menu callback, turns the click into a no-op.
                if (holder != null && !TextUtils.isEmpty(holder.stockCode)) {
                    if (AppJumpUtil.getMenuCallback() != null) {
                        AppJumpUtil.getMenuCallback().showSecBase(holder.stockCode, true);
                    }
                }
            }
        };
    }

    /**
     * Hides the badge first, because a recycled view may still show the badge from the row it held
     * before.
     */
    private void applyStatusStyle(TransTextView statusView, IpoStockStruct stockItem) {
        statusView.setVisibility(View.GONE);

        String allotmentRate = stockItem == null ? null : stockItem.getAllotmentRate();
        int bgAttrId;
        int textColorAttrId;
        boolean visible;

        // Cancelled or suspended is tested before by-introduction, so a rate matching both gets
        // the red style.
        if (IpoUtils.isCancelled(allotmentRate) || IpoUtils.isSuspended(allotmentRate)) {
            bgAttrId = R.attr.com_talrotia_ipolisting_status_red_bg;
            textColorAttrId = R.attr.com_talrotia_ipolisting_status_red_txt;
            visible = true;
        } else if (IpoUtils.isByIntroduction(allotmentRate)) {
            bgAttrId = R.attr.com_talrotia_ipolisting_status_green_bg;
            textColorAttrId = R.attr.com_talrotia_ipolisting_status_green_txt;
            visible = true;
        } else {
            // These colours keep the variables assigned, but with `visible` false they are never
            // read and the badge stays hidden.
            bgAttrId = R.attr.com_talrotia_ipolisting_status_blue_bg;
            textColorAttrId = R.attr.com_talrotia_ipolisting_status_blue_txt;
            visible = false;
        }

        if (visible) {
            // Resolves both attributes from the current activity's theme in one call: index 0 is
            // the background and index 1 is the text colour. Red and black are the fallbacks when
            // an attribute is unset.
            TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{bgAttrId, textColorAttrId});
            int bgColor = ta.getColor(0, Color.RED);
            int textColor = ta.getColor(1, Color.BLACK);
            // The `TypedArray` must be recycled once both colours are read, and never used after.
            ta.recycle();

            statusView.setPadding(3, 3, 3, 3);
            statusView.setTextSize(12);
            // The badge text is the raw allotment rate string that was used to choose the style.
            statusView.setText(allotmentRate);
            statusView.setTextColor(textColor);

            GradientDrawable bg = new GradientDrawable();
            bg.setColor(bgColor);
            // The stroke uses the fill colour, so the rounded badge shows no visible border.
            bg.setStroke(1, bgColor);
            bg.setCornerRadius(8);

            AppJumpUtil.setBackgroundSafe(statusView, bg);

            statusView.setVisibility(View.VISIBLE);
        }
    }

    public int getCount() {
        // The count comes from the inherited `computeCount`, which also accounts for the ad slot.
        return computeCount(2);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the data or the ad slot moves.
        return position;
    }

    public View getView(int position, View mView, ViewGroup parent) {
        // The ad slot gets a new container on every call and never reuses `mView`.
        if (adPosition == position) return createAdContainer(parent);
        int dataPosition = toDataIndex(position);
        // Inflates again when there is no view to reuse or the view carries no holder tag; such an
        // untagged view cannot be bound.
        if (mView == null || mView.getTag() == null) {
            // Inflates with a null parent, so the root's layout params are not resolved against
            // the list.
            mView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(AppJumpUtil.isFlagO() ? R.layout.com_talrotia_calendar_ipo_item2 : R.layout.com_talrotia_calendar_ipo_item1, null);
            ItemHolder holder = new ItemHolder();
            holder.code = (TransTextView) mView.findViewById(R.id.code);
            holder.name = (TransTextView) mView.findViewById(R.id.name);
            holder.mthHighLow = (LinearLayout) mView.findViewById(R.id.mth_high_low);
            holder.remind = (TransTextView) mView.findViewById(R.id.remind);
            holder.status = (TransTextView) mView.findViewById(R.id.status);
            holder.cornerstone = (TransTextView) mView.findViewById(R.id.cornerstone);
            holder.highLow = (TransTextView) mView.findViewById(R.id.high_low);
            holder.suspend = (TransTextView) mView.findViewById(R.id.suspend);
            holder.nominal = (TransTextView) mView.findViewById(R.id.nominal);
            holder.mktPrice = (TransTextView) mView.findViewById(R.id.mktprice);
            holder.openPrice = (TransTextView) mView.findViewById(R.id.open_price);
            holder.updown = (TransTextView) mView.findViewById(R.id.updown);
            holder.change = (TransTextView) mView.findViewById(R.id.change);
            holder.preChange = (TransTextView) mView.findViewById(R.id.preChg);
            holder.date = (TransTextView) mView.findViewById(R.id.date);
            holder.arrow = (ImageView) mView.findViewById(R.id.arrow);
            holder.imgArrow = (ImageView) mView.findViewById(R.id.img_arrow);

            holder.oversubscriptionRate=(TransTextView) mView.findViewById(R.id.oversubscribtionrate);
            holder.oneLotSuccessRate=(TransTextView) mView.findViewById(R.id.onelotsuccessrate);
            holder.guaranteed=(TransTextView) mView.findViewById(R.id.guaranteed);
            holder.rateLayout = (LinearLayout) mView.findViewById(R.id.rate);

            // The tag is set right after, so `codeClickListener` can read the holder on any later
            // click.
            mView.setOnClickListener(codeClickListener);

            mView.setTag(holder);
        }
        
        ItemHolder holder = (ItemHolder) mView.getTag();
        IpoStockStruct stockItem = null;
        
        // Only the upper bound is checked. A key with no entry in `itemMap` leaves `stockItem`
        // null, and the recycled row is returned with its old contents.
        if (items.size() > dataPosition) stockItem = (IpoStockStruct) itemMap.get(items.get(dataPosition));
        
        if (stockItem != null) {
            AppJumpUtil.setViewSize(holder.arrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
            AppJumpUtil.setViewSize(holder.imgArrow, 15, 15);
            holder.stockCode = stockItem.getCode();
            // The status badge is styled before the tag helpers run, and `hideFiveViews` then sees
            // the state those helpers left.
            applyStatusStyle(holder.status, stockItem);
            AppJumpUtil.fillTags(stockItem, holder.mthHighLow, false, false, true);
            AppJumpUtil.setSuspendTag(stockItem.getSuspend(), holder.suspend, 12);
            AppJumpUtil.setTagText(stockItem.getCornerstone(), holder.cornerstone, true, 12);
            AppJumpUtil.setTextTag(true, QuoteHelper.resolveIpoDate(stockItem.getEvent(),stockItem.getHk_ip_date()), holder.remind, true, 12);
            AppJumpUtil.hideFiveViews(holder.suspend, holder.mthHighLow, holder.cornerstone, holder.remind, null);
            // The code is left-padded with zeros to width 5 by `padLeftZeros`, then replaced by a
            // dash if null.
            holder.code.setText(StringUtil.nullToDash(StringUtil.padLeftZeros(stockItem.getCode(), 5)));
            holder.name.setText(StringUtil.nullToDash(stockItem.getName()));
            holder.nominal.setText(StringUtil.nullToDash(stockItem.getNominal()));
            // Each view is filled from the getter shown on its line; the view names and getter
            // names do not always match.
            holder.mktPrice.setText(StringUtil.nullToDash(stockItem.getLotSize()));
            holder.openPrice.setText(StringUtil.nullToDash(stockItem.getOfferPrice()));
            holder.date.setText(StringUtil.nullToDash(stockItem.getDate()));
            holder.change.setText(StringUtil.nullToDash(stockItem.getChg()));
            holder.preChange.setText(StringUtil.nullToDash(stockItem.getChgPercent()));
            holder.updown.setText(StringUtil.nullToDash(stockItem.getSector()));
            holder.oversubscriptionRate.setText(StringUtil.nullToDash(stockItem.getMaxPrice()));
            holder.oneLotSuccessRate.setText(StringUtil.nullToDash(stockItem.getOversubscription()));
            holder.guaranteed.setText(StringUtil.nullToDash(stockItem.getMinPrice()));
            holder.rateLayout.setVisibility(AppJumpUtil.isFlagO()? View.VISIBLE:View.GONE);
            // `""+` turns a null percent into the string "null" before styling. The returned array
            // holds a colour `Integer` at 0, a `Drawable` at 1 and a visibility `Integer` at 2.
            Object[] chgColorDrawable8Visibility =  AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext,""+stockItem.getChgPercent());
            Object[] uddownColorDrawable8Visibility =  AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext,""+stockItem.getSector());

            if(chgColorDrawable8Visibility!=null){
                // The change style colours the nominal, change and percent fields and sets the
                // arrow icon; the sector style only colours `updown`.
                holder.nominal.setTextColor((Integer) chgColorDrawable8Visibility[0]);
                holder.preChange.setTextColor((Integer) chgColorDrawable8Visibility[0]);
                holder.change.setTextColor((Integer) chgColorDrawable8Visibility[0]);
                holder.imgArrow.setImageDrawable((Drawable) chgColorDrawable8Visibility[1]);
                holder.imgArrow.setVisibility((Integer) chgColorDrawable8Visibility[2]);
            }
            if( uddownColorDrawable8Visibility!=null){
                holder.updown.setTextColor((Integer) uddownColorDrawable8Visibility[0]);
            }
            // This runs after the style set the arrow's visibility, so in flag-O layouts the arrow
            // is always hidden.
            if(AppJumpUtil.isFlagO()){
                holder.imgArrow.setVisibility(View.GONE);

            }


            // A final copy is needed for the listeners. Each bind replaces the listeners on the
            // code and name views, so a recycled row opens its current stock.
            final IpoStockStruct clickStock = stockItem;
            holder.code.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (AppJumpUtil.getMenuCallback() != null) {
                        AppJumpUtil.getMenuCallback().showSecBase(clickStock.getCode(), true);
                    }
                }
            });
            holder.name.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (AppJumpUtil.getMenuCallback() != null) {
                        AppJumpUtil.getMenuCallback().showSecBase(clickStock.getCode(), true);
                    }
                }
            });
        }
        return mView;
    }
    
    /**
     * Caches a row's subviews and its bound `stockCode`; it is stored as the row's tag so
     * recycling skips `findViewById`.
     */
    private class ItemHolder {
        ImageView arrow;
        TransTextView change;
        TransTextView code;
        TransTextView cornerstone;
        TransTextView date;
        TransTextView highLow;
        LinearLayout mthHighLow;
        TransTextView mktPrice;
        TransTextView name;
        TransTextView nominal;
        TransTextView openPrice;
        TransTextView preChange;
        TransTextView remind;
        String stockCode;
        TransTextView status;
        TransTextView suspend;
        TransTextView updown;
        ImageView imgArrow;
        TransTextView oversubscriptionRate;
        TransTextView oneLotSuccessRate;
        TransTextView guaranteed;
        LinearLayout rateLayout;
    }
}
