/*
 * Lists triggered price alerts in a RecyclerView with pinned section headers. setData flattens an
 * ordered list of section keys and a map from key to record collections into one row list. String
 * entries become pinned header rows (view type 0), and every other entry becomes an alert row
 * (type 1). onBindViewHolder fills alert rows: for alertType 1 it reads forex names from a
 * "code$name" cache, and otherwise it reads stock names and trigger-type labels. Row clicks
 * navigate by the row's code, and the re-add icon passes the record bound to it to the listener.
 */
package com.talrotia.library.mq.pricealert;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.marketquote.forex.ForexHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alert.AlertRecord;

public class AlertAdapter extends PinnedHeaderAdapter {

    /**
     * Read from the current activity's theme in the constructor, then applied to the code, name,
     * trigger, value, alerted-value and status texts when each alert holder is created.
     */
    private int textColor;
    /**
     * Flattened rows, with each section key followed by its records; adapter positions index into
     * this list.
     */
    private List items = new ArrayList();
    Map dataMap = new HashMap();
    private List sectionKeys = new ArrayList();
    /**
     * 1 selects forex naming and click handling, and 0 and 2 pick which value column a new holder
     * shows. Holders read it once when created, and binds read it each time.
     */
    private int alertType = 1;
    Map nameMap;
    /**
     * Read only in the AlertViewHolder constructor, so calling setClickable after rows exist
     * leaves existing holders' click listeners unchanged.
     */
    private boolean clickable = true;
    SimpleDateFormat timeFormat;
    SimpleDateFormat dateFormat;
    HashMap typeNameMap;
    /**
     * When null, every row hides its re-add icon.
     */
    private ReAddListener reAddListener = null;

    public AlertAdapter(HashMap typeNameMap, SimpleDateFormat timeFormat,
                        SimpleDateFormat dateFormat, int alertType, ReAddListener reAddListener) {
        this.typeNameMap = typeNameMap;
        this.timeFormat = timeFormat;
        this.dateFormat = dateFormat;
        this.alertType = alertType;
        this.reAddListener = reAddListener;
        // The forex cache is used for type 1 and the stock cache for any other type; setNameMap
        // can replace the choice later.
        this.nameMap = (alertType == 1
                ? PriceAlertHelper.fxNameCache : PriceAlertHelper.stockNameCache);
        // Uses whichever activity AppJumpUtil.currentActivity holds at construction and falls back
        // to opaque white when the attribute is unset; recycle returns the TypedArray as the
        // framework requires.
        TypedArray typedArray = AppJumpUtil.currentActivity
                .obtainStyledAttributes(new int[]{AttrRes.com_talrotia_txt01});
        textColor = typedArray.getColor(0, 0xFFFFFFFF);
        typedArray.recycle();
    }

    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == 0;
    }

    /**
     * Copies the caller's map and key list into adapter-owned containers, then rebuilds items.
     * Example: keys ["A","B"], with A mapped to [r1, r2] and B absent, give items [A, r1, r2, B],
     * with headers at 0 and 3. A null key list leaves zero rows.
     */
    public void setData(Map dataMap, List sectionKeys) {
        this.dataMap.clear();
        if (dataMap != null) {
            this.dataMap.putAll(dataMap);
        }
        this.sectionKeys.clear();
        if (sectionKeys != null) {
            this.sectionKeys.addAll(sectionKeys);
        }
        items.clear();
        if (sectionKeys != null) {
            for (Object key : sectionKeys) {
                items.add(key);
                // A key with no entry still gets its header row. Values must be Collections, or
                // the cast fails.
                if (this.dataMap.get(key) != null)
                    items.addAll((Collection) this.dataMap.get(key));
            }
        }
        notifyDataSetChanged();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any String counts as a header; records, nulls and out-of-range positions are all treated
        // as alert rows, so section keys must be Strings to render as headers.
        if (items == null || items.size() <= position || items.get(position) == null
                || !(items.get(position) instanceof String))
            return 1;
        else
            return 0;
    }

    public void setNameMap(Map nameMap) {
        this.nameMap = nameMap;
        // Redraws every row so names are looked up again from the new map.
        notifyDataSetChanged();
    }

    public void setAlertType(int alertType) {
        // Sends no change notification, so visible rows keep their binding until they are next
        // rebound.
        this.alertType = alertType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An out-of-range position binds as an empty row instead of throwing.
        final Object o = (items.size() > position ? items.get(position) : null);
        if (getItemViewType(position) == 0) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            if (o != null && o instanceof String)
                h.headerText.setText((String) o);
        } else {
            AlertViewHolder vh = (AlertViewHolder) holder;
            final AlertRecord record = o != null && o instanceof AlertRecord
                    ? (AlertRecord) o : null;
            // The click handler reads the record back from this tag; a null record leaves the tag
            // null, and the click is ignored.
            vh.reAddIcon.setTag(record);
            // The divider is hidden on the last row and on a row followed by a header. With items
            // [A, r1, r2, B], r1 shows a divider and r2 does not.
            if (position + 1 >= items.size() || getItemViewType(position + 1) == 0) {
                vh.divider.setVisibility(View.GONE);
            } else {
                vh.divider.setVisibility(View.VISIBLE);
            }
            if (record != null) {
                vh.stockCode = record.getCode();
                String dateStr = record.getTriggerTime();
                String priceAlert = record.getValue();
                String priceAlerted = record.getTriggerValue();
                String trigger = record.getAlertType();
                int decimalPoint = PriceAlertHelper.getPriceDecimals(vh.stockCode);
                // For type "38" both values are reformatted with the code's decimal count; other
                // types show the raw strings.
                if ("38".equals(record.getAlertType())) {
                    priceAlerted = PriceAlertHelper.formatLargeNumber(priceAlerted, decimalPoint);
                    priceAlert = PriceAlertHelper.formatLargeNumber(priceAlert, decimalPoint);

                }
                // The trigger time is a string of epoch milliseconds. Unparseable text becomes 0,
                // so the epoch start is displayed.
                Date date = new Date(StringUtil.parseLongWithDefault(dateStr, 0L));
                String hourStr = timeFormat.format(date);
                vh.hourText.setText(hourStr);
                String dateString = dateFormat.format(date);
                vh.dateText.setText(dateString);
                // Cleared first so a recycled view does not keep the previous row's name when no
                // name is found.
                vh.nameText.setText("");
                vh.valueText.setText(priceAlert);
                vh.alertedValueText.setText(priceAlerted);
                if (alertType == 1) {
                    // forex name entries hold "code$name"
                    String strs = (String) nameMap.get(vh.stockCode);
                    String code = "";
                    String name = "";
                    if (!TextUtils.isEmpty(strs)) {
                        int x = strs.indexOf("$");
                        if (x != -1) {
                            code = strs.substring(0, x);
                            name = strs.substring(x + 1);
                        } else {
                            code = strs;
                        }
                    }
                    vh.codeText.setText(code);
                    vh.nameText.setText(name);
                    // Only "53" maps to the buy label; every other value, null included, shows the
                    // sell label.
                    if ("53".equals(trigger)) {
                        trigger = AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_User_Buy1);
                    } else
                        trigger = AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_User_Sell1);
                } else {
                    // The code is shown with its market prefix stripped.
                    vh.codeText.setText(QuoteHelper.stripMarketPrefix(vh.stockCode));
                    if (nameMap != null)
                        vh.nameText.setText((String) nameMap.get(vh.stockCode));

                    // Only trigger codes found in typeNameMap are translated; unknown ones are
                    // shown as stored.
                    if (typeNameMap != null && typeNameMap.containsKey(trigger)) {
                        trigger = (String) typeNameMap.get(trigger);
                    }
                }
                vh.triggerText.setText(trigger);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Inflated without attaching, because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(AppJumpUtil.currentActivity)
                    .inflate(LayoutRes.com_talrotia_common_news_item_header,
                            parent, false);
            return new HeaderViewHolder(view);
        } else {
            AlertViewHolder vh = new AlertViewHolder(LayoutInflater.from(AppJumpUtil.currentActivity)
                    .inflate(LayoutRes.com_talrotia_price_alerted_field_value, parent, false));
            return vh;
        }
    }

    class AlertViewHolder extends RecyclerView.ViewHolder {
        TransTextView hourText;
        TransTextView dateText;
        TransTextView codeText;
        TransTextView nameText;
        TransTextView triggerText;
        TransTextView valueText;
        TransTextView alertedValueText;
        TransTextView statusText;
        ImageView reAddIcon;
        String stockCode;
        View divider;
        public AlertViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(ViewIds.divider_line);
            hourText = (TransTextView) itemView.findViewById(ViewIds.hour);
            dateText = (TransTextView) itemView.findViewById(ViewIds.date);
            codeText = (TransTextView) itemView.findViewById(ViewIds.code);
            nameText = (TransTextView) itemView.findViewById(ViewIds.name);
            triggerText = (TransTextView) itemView.findViewById(ViewIds.trigger_type);
            valueText = (TransTextView) itemView.findViewById(ViewIds.value);
            alertedValueText = (TransTextView) itemView.findViewById(ViewIds.alerted_val);
            statusText = (TransTextView) itemView.findViewById(ViewIds.alerted_status);
            reAddIcon = (ImageView) itemView.findViewById(ViewIds.re_add);
            int iconSize = PriceAlertHelper.defaultLimit;
            // The re-add icon is sized as a square of PriceAlertHelper.defaultLimit on both sides.
            AppJumpUtil.setViewSize(reAddIcon, iconSize, iconSize);
            codeText.setTextColor(textColor);
            nameText.setTextColor(textColor);
            triggerText.setTextColor(textColor);
            valueText.setTextColor(textColor);
            alertedValueText.setTextColor(textColor);
            statusText.setTextColor(textColor);
            if (reAddListener != null) {
                reAddIcon.setVisibility(View.VISIBLE);
            } else {
                reAddIcon.setVisibility(View.GONE);
            }
            // Type 2 shows the status column instead of the alerted value, and type 0 does the
            // reverse; other types keep the layout's defaults.
            if (alertType == 2) {
                statusText.setVisibility(View.VISIBLE);
                alertedValueText.setVisibility(View.GONE);
            } else if (alertType == 0) {
                statusText.setVisibility(View.GONE);
                alertedValueText.setVisibility(View.VISIBLE);
            }
            reAddIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        AlertRecord reAdd = (AlertRecord) v.getTag();
                        if (reAddListener != null) {
                            reAddListener.onReAdd(reAdd);
                        }
                    }
                }
            });
            if (clickable)
                itemView.setOnClickListener(itemClickListener);
            // The shared item listener recovers the holder, and through it stockCode, from this
            // tag.
            itemView.setTag(this);
        }
    }

    /**
     * One listener serves all rows and reads the code from the holder tagged on the clicked view.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertViewHolder vh = (AlertViewHolder) v.getTag();
            if (vh == null) return;
            String code = vh.stockCode;
            if (alertType == 1) {
                // Stores the parsed currency code in AdUtil.lastCode, then switches the main menu
                // to the first forex tab.
                AdUtil.lastCode = PriceAlertHelper.parseCurrencyCode(code);
                ModuleManager.changeMainMenuByChild(97, ForexHelper.firstTab);
            } else if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(vh.stockCode)) {
                if (AppJumpUtil.isFlagS()) {
                    AppJumpUtil.getMenuCallback().hideSecBase(false);
                    AppJumpUtil.getMenuCallback().showSecBase(vh.stockCode, false);
                } else {
                    AppJumpUtil.getMenuCallback().showSecBase(vh.stockCode, true);
                }
            }
        }
    };

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TransTextView headerText;

        public HeaderViewHolder(View view) {
            super(view);
            headerText = (TransTextView) view.findViewById(ViewIds.header);
        }
    }

    interface ReAddListener {
        void onReAdd(AlertRecord record);
    }

}
