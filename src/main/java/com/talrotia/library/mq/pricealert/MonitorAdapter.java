/*
 * RecyclerView adapter that lists AlertRecord rows, each with a collapsible settings panel. When
 * type is 1, rows use fxNameCache, the forex stub and ForexAlertPopup. Any other type uses
 * stockNameCache, the stock stub and PriceAlertEditor. filterCode holds the aid of the one
 * expanded row: tapping a row sets it, or clears it to null, then rebinds everything, and
 * onBindViewHolder expands only the matching row. setCallback and setQuoteListener must be called
 * before a row is first expanded, because each holder builds its editor once with the values
 * current at that moment.
 */
package com.talrotia.library.mq.pricealert;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alert.AlertRecord;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class MonitorAdapter extends RecyclerView.Adapter {
    private List items = new ArrayList();
    Map lookupMap;
    HashMap codeNames;
    SimpleDateFormat timeFormat;
    SimpleDateFormat dateFormat;
    private String filterCode = null;
    private NumberKeyboardPopup callback;
    private DeleteAlertDialog dialog;
    private int type = 1;
    private int textColor;
    private int monitorTimeSize, trackingTimeSize;
    private boolean showFlag = true;
    AlertListView settingListener;
    private AlertListView quoteListener;
    private boolean deleteMode = false;

    /**
     * The list is copied into the adapter's own list. Text colors are read through
     * AppJumpUtil.currentActivity, so an activity must be current when the adapter is built.
     */
    public MonitorAdapter(List alertItems, HashMap names, SimpleDateFormat timeFormat, SimpleDateFormat dateFormat, int type, AlertListView listener) {
        items.addAll(alertItems);
        codeNames = names;
        this.timeFormat = timeFormat;
        this.dateFormat = dateFormat;
        this.type = type;
        // lookupMap is fixed here from the constructor's type. setType changes the stub choice
        // only for holders created afterwards, and it changes the formatting branch in
        // onBindViewHolder.
        this.lookupMap = type == 1 ? PriceAlertHelper.fxNameCache : PriceAlertHelper.stockNameCache;
        settingListener = listener;
        Context context = AppJumpUtil.currentActivity;
        int[] attrs = new int[]{AttrRes.com_talrotia_txt01};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        // -1 is the fallback if the theme does not define the attribute.
        textColor = ta.getColor(0, -1);
        ta.recycle();
        // Both fields hold colors from getColorCompat. monitorTimeSize is applied to the time and
        // date text in onBindViewHolder.
        monitorTimeSize = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_price_monitor_time);
        trackingTimeSize = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_price_stock_tracking_time);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The default implementation returns 0, so every row shares one layout and one holder
        // type.
        return super.getItemViewType(position);
    }

    public void removeItem(int position) {
        // Negative or out-of-range positions are ignored. Any valid removal redraws the whole
        // list.
        if (position >= 0 && items != null && items.size() > position) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setQuoteListener(AlertListView listener) {
        quoteListener = listener;
    }

    public void setFilterCode(String filterCode) {
        this.filterCode = filterCode;
        notifyDataSetChanged();
    }

    class AlertViewHolder extends RecyclerView.ViewHolder {
        TransTextView hourText, dateText, codeText, nameText, typeText, alertedValText;
        LinearLayout timeLayout;
        ImageView deleteButton, arrowIcon;
        View settingPanel;
        int position;
        AlertController detailPanel;
        AlertRecord item;

        public AlertViewHolder(View view) {
            super(view);
            hourText = view.findViewById(ViewIds.hour);
            dateText = view.findViewById(ViewIds.date);
            codeText = view.findViewById(ViewIds.code);
            nameText = view.findViewById(ViewIds.name);
            typeText = view.findViewById(ViewIds.type);
            alertedValText = view.findViewById(ViewIds.alerted_val);
            deleteButton = view.findViewById(ViewIds.delete);
            timeLayout = view.findViewById(ViewIds.time_ly);
            arrowIcon = view.findViewById(ViewIds.imageView1);
            // Only one stub is inflated per holder, chosen by type at the time the holder is
            // created, and the panel starts hidden.
            if (type == 1)
                settingPanel = ((ViewStub) view.findViewById(ViewIds.forex_setting_main)).inflate();
            else
                settingPanel = ((ViewStub) view.findViewById(ViewIds.stock_setting_main)).inflate();
            settingPanel.setVisibility(View.GONE);
            codeText.setTextColor(textColor);
            nameText.setTextColor(textColor);
            typeText.setTextColor(textColor);
            alertedValText.setTextColor(textColor);
            //init delete dialog 初始化弹窗
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single dialog is shared by all rows. It is created on first use with the
                    // type current at that time and then rebound to the tapped row's item and
                    // position.
                    if (dialog == null) {
                        dialog = new DeleteAlertDialog(AppJumpUtil.currentActivity, settingListener, type);
                    }
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.setAlert(item, position);
                        dialog.show();
                    }
                }
            });
            //init setting click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder comes back from the tag set at the end of the constructor. If the
                    // panel is hidden, the row's aid becomes the filter and the row expands. If it
                    // is already open, the filter becomes null and every row collapses.
                    AlertViewHolder holder = (AlertViewHolder) v.getTag();
                    String code = null;
                    if (holder.settingPanel.getVisibility() != View.VISIBLE && holder.item != null) {
                        code = holder.item.getAid();
                    }
                    setFilterCode(code);
                }
            });
            view.setTag(this);
        }

        void collapse() {
            settingPanel.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
            arrowIcon.setImageDrawable(AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_icon_arrow_expand));
        }

        void expand() {
            settingPanel.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            arrowIcon.setImageDrawable(AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_icon_arrow_collapse));
            if (item != null) {
                // The editor is created lazily once per holder and reused when the holder is
                // recycled. bindItem refreshes it on every expand.
                if (detailPanel == null) {
                    if (type == 1) {
                        detailPanel = new ForexAlertPopup(settingPanel, callback);
                    } else {
                        detailPanel = new PriceAlertEditor(settingPanel, callback, quoteListener, type);
                    }
                    detailPanel.setCallback(settingListener);
                }
                detailPanel.bindItem(item);
            }
        }
    }

    public void setCallback(NumberKeyboardPopup callback) {
        this.callback = callback;
    }

    /**
     * Passing null simply empties the adapter.
     */
    public void setItems(List items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int pos) {
        AlertViewHolder holder = (AlertViewHolder) viewholder;
        // The position is kept so that the delete dialog can report which row to remove.
        holder.position = pos;
        //init text color
        int textColor = monitorTimeSize;
        holder.hourText.setTextColor(textColor);
        holder.dateText.setTextColor(textColor);
        //set icon size
        AppJumpUtil.setViewSize(holder.deleteButton, 0, 30);
        // Delete-button padding is 5 scaled units. For example, a scale factor of 1 and a density
        // of 2 give 10 px on each side.
        int pad = (int) (AppJumpUtil.getScaleFactor() * 5 * AppJumpUtil.density);
        holder.deleteButton.setPadding(pad, pad, pad, pad);
        AppJumpUtil.setViewSize(holder.arrowIcon, 0, 13);
        if (items != null && items.size() > pos) {

            AlertRecord record = holder.item = (AlertRecord) items.get(pos);
            if (record != null) {
                //process text
                if (deleteMode) {
                    // In delete mode each row shows only its delete button, and a tap calls
                    // PriceAlertHelper.deleteAlert directly with the bound position and adapter
                    // type.
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                    holder.timeLayout.setVisibility(View.GONE);
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PriceAlertHelper.deleteAlert(record.getAid(), pos, type, settingListener);
                        }
                    });
                } else {
                    // A record with an empty aid never matches, and a null filterCode collapses
                    // every row.
                    if (TextUtils.isEmpty(record.getAid()) || !record.getAid().equals(filterCode))
                        holder.collapse();
                    else holder.expand();
                    if (showFlag)
                        holder.arrowIcon.setVisibility(View.VISIBLE);
                    else holder.arrowIcon.setVisibility(View.GONE);
                    String field = record.getTime();
                    // The record time is read as epoch milliseconds, then split into the
                    // "HH:mm"-style hour and the "dd/MM"-style day using the formats passed in.
                    Date date = new Date(StringUtil.parseLongSafe(field));
                    String hour = timeFormat.format(date);
                    holder.hourText.setText(hour);
                    String day = dateFormat.format(date);
                    holder.dateText.setText(day);
                }
                String code = record.getCode();
                String alertVal = record.getValue();
                // The number of decimals depends on the code and is used by both formatting
                // branches below.
                int scale = PriceAlertHelper.getPriceDecimals(code);
                if ("38".equals(record.getAlertType())) {
                    alertVal = PriceAlertHelper.formatLargeNumber(alertVal, scale);
                }

                String op = record.getAlertType();
                if (type == 1) {
                    // entries are stored as "code$name"
                    String name = (String) lookupMap.get(code);
                    String subName = "";
                    if (!TextUtils.isEmpty(name)) {
                        // Only the first "$" splits the entry. Without one, the whole entry goes
                        // into codeText and nameText stays empty; a missing entry leaves both
                        // empty.
                        int index = name.indexOf("$");
                        if (index != -1) {
                            subName = name.substring(index + 1);
                            name = name.substring(0, index);
                        }
                    } else {
                        name = "";
                    }
                    holder.codeText.setText(name);
                    holder.nameText.setText(subName);
                    // Alert type "53" shows the buy label. Every other type shows the sell label.
                    op = "53".equals(op) ? AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_User_Buy1) : AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_User_Sell1);
                    alertVal = StringUtil.formatFixed(alertVal, scale);

                } else {
                    holder.codeText.setText(QuoteHelper.stripMarketPrefix(code));
                    if (lookupMap != null)
                        holder.nameText.setText((String) lookupMap.get(code));
                    // codeNames turns the alert type into a display label. A type that is not in
                    // the map is shown as its raw value.
                    if (codeNames != null && codeNames.containsKey(op)) {
                        op = (String) codeNames.get(op);
                    }
                }
                holder.typeText.setText(op);
                holder.alertedValText.setText(alertVal);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = AppJumpUtil.currentActivity;

        View mainView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_price_monitor_field_value, parent, false);
        return new AlertViewHolder(mainView);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows are removed or replaced.
        return position;
    }
}
