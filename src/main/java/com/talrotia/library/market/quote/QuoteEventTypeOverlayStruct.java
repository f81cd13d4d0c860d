/*
 * Builds a vertical list of quote event rows inside a popup and opens a follow-up screen or action
 * when a row is tapped. The constructor styles the RecyclerView found in the given content view
 * and attaches the adapter. Each updateEvents call turns a map of event flags and values into
 * EventItem rows in a fixed order, and the adapter copies them and widens its label column to the
 * widest text label before rebinding. Each row shows either a drawable icon or a coloured text
 * label, plus a title, an optional description and an arrow when it is clickable. A tap routes by
 * the row's type string to a screen launch, a dialog, a tab click, a URL or a subscription flow.
 * codeType is written while rows are built and read later when a row is clicked.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.QuoteHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.industry.EventQuoteHelper;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.raldelia.SouthboundUtils;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.IAPUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteEventTypeOverlayStruct {
    private QuoteEventAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Last list built by updateEvents; the adapter keeps its own copy in setItems, so changing
     * this list afterwards does not change what is shown.
     */
    private List events;
    private PopupWindow popupWindow;
    /**
     * Drawable read from a theme attribute in setupViews; it becomes the value of the AI row, so
     * that row renders as an image instead of a text label.
     */
    private Drawable icon;
    /**
     * Filled from the ACCESS_TYPE entry in buildEvents and read by handleEventClick; a later map
     * without that key leaves the previous value in place.
     */
    private int codeType = 0;

    /**
     * One row of the list. type picks both the label colours in fillViews and the action in
     * handleEventClick. value is shown as an image when it is a Drawable and as label text when it
     * is a String.
     */
    public static class EventItem {

        Object value;
        String title;
        String description;
        boolean isDrawableIcon = false;
        String type;
        boolean clickable = false;

        public EventItem(String type, Object value, String title, String description) {
            this.title = title;
            this.description = description;
            this.type = type;
            this.value = value;
            // isDrawableIcon is fixed here from the runtime type of value; assigning a different
            // value later does not update it.
            if (value != null && value instanceof Drawable) {
                isDrawableIcon = true;
            }
        }

        /**
         * Same as the four-argument form, which leaves clickable false: those rows show no arrow
         * and their taps are ignored by onItemClick.
         */
        public EventItem(String type, Object value, String title, String description, boolean clickable) {
            this.title = title;
            this.description = description;
            this.type = type;
            this.value = value;
            if (value != null && value instanceof Drawable) {
                isDrawableIcon = true;
            }
            this.clickable = clickable;
        }

    }

    public QuoteEventTypeOverlayStruct(View contentView, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
        setupViews(contentView);
    }

    /**
     * With a null content view nothing is set up and adapter stays null, so updateEvents depends
     * on the constructor having received a real view.
     */
    private void setupViews(View contentView) {
        if (contentView != null) {
            int[] as = new int[]{AttrRes.com_talrotia_general_bg, AttrRes.com_talrotia_ai_icon};

            // obtainStyledAttributes returns entries in the order of the attribute array, so index
            // 0 is the background colour and index 1 the icon; both must be read before recycle.
            TypedArray typedArray = AppGlobals.currentActivity.obtainStyledAttributes(as);
            final float cornerRadius = 8 * AppGlobals.getScaleFactor() * AppGlobals.density;
            // GradientDrawable takes four corner pairs in the order top-left, top-right,
            // bottom-right, bottom-left, so only the bottom two corners are rounded. Example: 8
            // with scale 1.0 and density 2.0 gives a 16 px radius.
            final float[] cornerRadii = new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
            GradientDrawable roundCorner = new GradientDrawable();
            roundCorner.setCornerRadii(cornerRadii);
            roundCorner.setColor(typedArray.getColor(0, Color.WHITE));
            icon = typedArray.getDrawable(1);
            typedArray.recycle();
            // The layout must contain a RecyclerView with this id; it gets the rounded background,
            // a vertical layout manager and the single adapter that updateEvents feeds.
            recyclerView = contentView.findViewById(ViewIds.listview);
            recyclerView.setBackground(roundCorner);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AppGlobals.currentActivity, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new QuoteEventAdapter();
            recyclerView.setAdapter(adapter);

        }
    }

    /**
     * The order of the checks below sets the row order. A null map gives an empty list. Values are
     * cast to the types each branch expects (Boolean, String, Object[], HashMap, EventItem), and a
     * value of another type throws ClassCastException.
     */
    private List buildEvents(Map eventMap) {

        List<EventItem> events = new ArrayList();
        if (eventMap != null) {
            LogUtil.i("aaa", "eventMap  " + eventMap);
            Object suspend = eventMap.get("SUSPEND");
            // Calling equals on the literal handles a missing key or a non-String value without an
            // exception; only the exact string "1" adds the row.
            if ("1".equals(suspend)) {
                events.add(new EventItem("SUSPEND", AppGlobals.getResString(StringRes2.com_talrotia_event_susspend_icon), AppGlobals.getResString(StringRes2.com_talrotia_event_susspend_header), AppGlobals.getResString(StringRes2.com_talrotia_event_susspend_description)));
            }
            // The null check must come before the cast, because unboxing a null Boolean throws
            // NullPointerException.
            if (eventMap.get("VCM") != null && (Boolean) eventMap.get("VCM")) {
                events.add(new EventItem("VCM", "VCM", AppGlobals.getResString(StringRes2.com_talrotia_event_vcm_header), AppGlobals.getResString(StringRes2.com_talrotia_event_vcm_description)));
            }
            if (eventMap.get("POS") != null && (Boolean) eventMap.get("POS")) {
                events.add(new EventItem("POS", "POS", AppGlobals.getResString(StringRes2.com_talrotia_event_pos_header), AppGlobals.getResString(StringRes2.com_talrotia_event_pos_description), true));
            }
            if (eventMap.get("CAS") != null && (Boolean) eventMap.get("CAS")) {
                events.add(new EventItem("CAS", "CAS", AppGlobals.getResString(StringRes2.com_talrotia_event_cas_header), AppGlobals.getResString(StringRes2.com_talrotia_event_cas_description), true));
            }
            // The row is added only when the non-detailed free-float text is non-empty. That text
            // becomes the title, and the detailed variant (flag true) becomes the description.
            if (eventMap.containsKey("CORNERSTONE")) {
                String cornerstoneMsg = (String) eventMap.get("CORNERSTONE");
                String date = QuoteHelper.buildFreeFloatText(cornerstoneMsg, false);
                if (!TextUtils.isEmpty(date)) {
                    events.add(new EventItem("CORNERSTONE", AppGlobals.getResString(StringRes2.com_talrotia_event_free_float_icon), date, QuoteHelper.buildFreeFloatText(cornerstoneMsg, true)));
                }
            }
            if (eventMap.containsKey("HIGH_LOW")) {
                // The array is read by position: 0 high, 1 low, 2 52-week high, 3 52-week low, 4
                // month high, 5 month low. Entries 0 and 1 go through toString, while 2 to 5 must
                // be String or null, and the array needs at least six entries.
                Object[] vals = (Object[]) eventMap.get("HIGH_LOW");
                PorDataStruct porData = new PorDataStruct();
                if (vals[0] != null) porData.setHigh(vals[0].toString());
                if (vals[1] != null) porData.setLow(vals[1].toString());
                porData.setWkHigh52((String) vals[2]);
                porData.setWkLow52((String) vals[3]);
                porData.setMthHigh((String) vals[4]);
                porData.setMthLow((String) vals[5]);

                // A negative parse result skips the high comparison entirely, and the same holds
                // for each reference value below.
                double high = StringUtil.parseDoubleSafe(porData.getHigh());
                if (high >= 0) {
                    double mth_high = StringUtil.parseDoubleSafe(porData.getMthHigh());
                    double week_high = StringUtil.parseDoubleSafe(porData.getWkHigh52());
                    // The 52-week check wins, and the month check runs only when it fails, so at
                    // most one high row is added. Example: high 105, 52-week high 100 and month
                    // high 90 give WEEK_52H only; high 95 with the same references gives MTH_H.
                    if (week_high >= 0 && high > week_high) {
                        events.add(new EventItem("WEEK_52H", AppGlobals.getResString(StringRes2.com_talrotia_event_52wh_icon), AppGlobals.getResString(StringRes2.com_talrotia_event_52week_high_header), AppGlobals.getResString(StringRes2.com_talrotia_event_52week_high_description)));
                    } else if (mth_high >= 0 && high > mth_high) {
                        events.add(new EventItem("MTH_H", AppGlobals.getResString(StringRes2.com_talrotia_event_1mh_icon), AppGlobals.getResString(StringRes2.com_talrotia_event_1mth_high_header), AppGlobals.getResString(StringRes2.com_talrotia_event_1mth_high_description)));
                    }
                }
                // Mirror of the high logic: for example low 8 with 52-week low 10 gives WEEK_52L,
                // while low 9.5 with 52-week low 9 and month low 10 gives MTH_L.
                double low = StringUtil.parseDoubleSafe(porData.getLow());
                if (low >= 0) {
                    double mth_low = StringUtil.parseDoubleSafe(porData.getMthLow());
                    double week_low = StringUtil.parseDoubleSafe(porData.getWkLow52());
                    if (week_low >= 0 && low < week_low) {
                        events.add(new EventItem("WEEK_52L", AppGlobals.getResString(StringRes2.com_talrotia_event_52wl_icon), AppGlobals.getResString(StringRes2.com_talrotia_event_52week_low_header), AppGlobals.getResString(StringRes2.com_talrotia_event_52week_low_description)));
                    } else if (mth_low >= 0 && low < mth_low) {
                        events.add(new EventItem("MTH_L", AppGlobals.getResString(StringRes2.com_talrotia_event_1ml_icon), AppGlobals.getResString(StringRes2.com_talrotia_event_1mth_low_header), AppGlobals.getResString(StringRes2.com_talrotia_event_1mth_low_description)));
                    }
                }
            }
            // A not-yet-listed entry replaces the three event-string rows below: when this key is
            // present, H_EVENT, A_EVENT and US_EVENT are not read at all.
            if (eventMap.containsKey("not_yet")) {//not yet listed stock
                events.add(new EventItem("not_yet", AppGlobals.getResString(StringRes2.com_talrotia_event_nyl_icon), AppGlobals.getResString(StringRes2.com_talrotia_reminder_not_yet_listed), null));
            } else {
                if (eventMap.containsKey("H_EVENT")) {
                    String data = (String) eventMap.get("H_EVENT");
                    // eventDesp only decides whether a row is added and whether it is clickable;
                    // the row's own strings come from getEventStringForType. Example: "abc|xyz"
                    // keeps "xyz" and makes the row clickable, while "abc" stays as is and is not
                    // clickable.
                    String eventDesp = QuoteHelper.getIpoOrEventText(data.trim(), false);

                    boolean onClickAble = false;
                    if (eventDesp != null && eventDesp.contains("|")) {
                        eventDesp = eventDesp.substring(eventDesp.indexOf('|') + 1);
                        onClickAble = true;
                    }
                    // A null, empty or blank text after the pipe handling drops the row.
                    if (!StringUtil.isBlank(eventDesp))
                        events.add(new EventItem("H_EVENT", QuoteHelper.getEventStringForType(data, QuoteEventStringType.NAME), QuoteHelper.getEventStringForType(data, QuoteEventStringType.HEADER),
                                QuoteHelper.getEventStringForType(data, QuoteEventStringType.DESCRIPTION), onClickAble));
                }
                if (eventMap.containsKey("A_EVENT")) {
                    String data = (String) eventMap.get("A_EVENT");
                    // Same pipe and blank handling as H_EVENT, but the text comes from
                    // getPlainReminderText. The label and title come from
                    // EventQuoteHelper.getEventIcon, and the empty description hides the detail
                    // line.
                    String eventDesp = QuoteHelper.getPlainReminderText(data.trim(), false);

                    boolean onClickAble = false;
                    if (eventDesp != null && eventDesp.contains("|")) {
                        eventDesp = eventDesp.substring(eventDesp.indexOf('|') + 1);
                        onClickAble = true;
                    }
                    if (!StringUtil.isBlank(eventDesp))
                        events.add(new EventItem("A_EVENT", EventQuoteHelper.getEventIcon(data, QuoteEventStringType.NAME), EventQuoteHelper.getEventIcon(data, QuoteEventStringType.HEADER),
                                "", onClickAble));
                }
                if (eventMap.containsKey("US_EVENT")) {
                    String data = (String) eventMap.get("US_EVENT");
                    String eventDesp = QuoteHelper.getIpoOrEventText(data.trim(), false);

                    boolean onClickAble = false;
                    if (eventDesp != null && eventDesp.contains("|")) {
                        eventDesp = eventDesp.substring(eventDesp.indexOf('|') + 1);
                        onClickAble = true;
                    }
                    if (!StringUtil.isBlank(eventDesp))
                        events.add(new EventItem("US_EVENT", QuoteHelper.getEventStringForType(data, QuoteEventStringType.NAME), QuoteHelper.getEventStringForType(data, QuoteEventStringType.HEADER),
                                QuoteHelper.getEventStringForType(data, QuoteEventStringType.DESCRIPTION), onClickAble));
                }
            }

            // The title comes from resources, and AppGlobals.getFinStatusText maps the raw status
            // string to the description.
            if (eventMap.containsKey("FIN_STATSU")) {
                final String finStatus = (String) eventMap.get("FIN_STATSU");
                events.add(new EventItem("FIN_STATSU", AppGlobals.getResString(StringRes2.com_talrotia_event_fs_icon), AppGlobals.getResString(StringRes2.com_talrotia_fid_fin_status), AppGlobals.getFinStatusText(finStatus)));
            }

            // Uses the themed icon, so this row renders as an image; the map string becomes the
            // description and the row is clickable.
            if (eventMap.containsKey("AI")) {
                final String finStatus = (String) eventMap.get("AI");
                if (!TextUtils.isEmpty(finStatus)) {
                    events.add(new EventItem("AI", icon, AppGlobals.getResString(StringRes2.com_talrotia_ai_title), finStatus, true));
                }
            }

            // The nested map must hold an Integer under codeType (unboxed here) and a prebuilt
            // EventItem under struct, which is added unchanged. Its own type field, not this key,
            // decides how a tap is handled.
            if (eventMap.containsKey("ACCESS_TYPE")) {
                HashMap map = (HashMap) eventMap.get("ACCESS_TYPE");
                codeType = (Integer) map.get("codeType");
                events.add((EventItem) map.get("struct"));
            }

            // From here on the map value is passed straight through as the row value: a Drawable
            // shows as an icon and a String as a text label. These rows are clickable, and the
            // empty description hides their detail line.
            if (eventMap.containsKey("WAAR")) {
                events.add(new EventItem("WAAR", eventMap.get("WAAR"), AppGlobals.getResString(StringRes2.com_talrotia_event_type_waar), "", true));
            }

            if (eventMap.containsKey("LIP")) {
                events.add(new EventItem("LIP", eventMap.get("LIP"), AppGlobals.getResString(StringRes2.com_talrotia_event_type_lip), "", true));
            }

            if (eventMap.containsKey("ETF")) {
                events.add(new EventItem("ETF", eventMap.get("ETF"), AppGlobals.getResString(StringRes2.com_talrotia_event_type_etf), "", true));
            }

            if (eventMap.containsKey("ETF_US")) {
                events.add(new EventItem("ETF_US", eventMap.get("ETF_US"), AppGlobals.getResString(StringRes2.com_talrotia_event_type_etf), "", true));
            }

            if (eventMap.containsKey("DCM")) {
                events.add(new EventItem("DCM", eventMap.get("DCM"), AppGlobals.getResString(StringRes2.com_talrotia_event_type_dcm), "", true));
            }

            if (eventMap.containsKey("DTDC")) {
                events.add(new EventItem("DTDC", eventMap.get("DTDC"), AppGlobals.getResString(StringRes2.com_talrotia_event_type_dtdc), "", true));
            }

            if (eventMap.containsKey("AH_HSTOCK")) {
                events.add(new EventItem("AH_HSTOCK", eventMap.get("AH_HSTOCK"), AppGlobals.getResString(StringRes2.com_talrotia_event_type_ah), "", true));
            }
            if (eventMap.containsKey("AH_ASTOCK")) {
                events.add(new EventItem("AH_ASTOCK", eventMap.get("AH_ASTOCK"), AppGlobals.getResString(StringRes2.com_talrotia_event_type_ah), "", true));
            }
            if (eventMap.containsKey("ADR")) {
                events.add(new EventItem("ADR", eventMap.get("ADR"), AppGlobals.getResString(StringRes2.com_talrotia_event_type_adr), "", true));
            }
            // Unlike the rows above, these clickable rows also carry a resource description, so
            // their detail line is shown.
            if (eventMap.containsKey("HK_SH")) {
                events.add(new EventItem("HK_SH", eventMap.get("HK_SH"), AppGlobals.getResString(StringRes2.com_talrotia_event_hk_Sh_header), AppGlobals.getResString(StringRes2.com_talrotia_event_type_sh_hk_description), true));
            }
            if (eventMap.containsKey("SH_HK")) {
                events.add(new EventItem("SH_HK", eventMap.get("SH_HK"), AppGlobals.getResString(StringRes2.com_talrotia_event_sh_hk_header), AppGlobals.getResString(StringRes2.com_talrotia_event_type_sh_hk_description), true));
            }
            if (eventMap.containsKey("HK_SZ")) {
                events.add(new EventItem("HK_SZ", eventMap.get("HK_SZ"), AppGlobals.getResString(StringRes2.com_talrotia_event_hk_SZ_header), AppGlobals.getResString(StringRes2.com_talrotia_event_type_sz_hk_description), true));
            }
            if (eventMap.containsKey("SZ_HK")) {
                events.add(new EventItem("SZ_HK", eventMap.get("SZ_HK"), AppGlobals.getResString(StringRes2.com_talrotia_event_sz_hk_header), AppGlobals.getResString(StringRes2.com_talrotia_event_type_sz_hk_description), true));
            }
            if (eventMap.containsKey("EX_HK_SH")) {
                events.add(new EventItem("EX_HK_SH", eventMap.get("EX_HK_SH"), AppGlobals.getResString(StringRes2.com_talrotia_event_ex_hk_Sh_header), AppGlobals.getResString(StringRes2.com_talrotia_event_type_ex_sh_hk_description), true));
            }
            if (eventMap.containsKey("EX_SH_HK")) {
                events.add(new EventItem("EX_SH_HK", eventMap.get("EX_SH_HK"), AppGlobals.getResString(StringRes2.com_talrotia_event_ex_sh_hk_header), AppGlobals.getResString(StringRes2.com_talrotia_event_type_ex_sh_hk_description), true));
            }
            if (eventMap.containsKey("EX_HK_SZ")) {
                events.add(new EventItem("EX_HK_SZ", eventMap.get("EX_HK_SZ"), AppGlobals.getResString(StringRes2.com_talrotia_event_ex_hk_SZ_header), AppGlobals.getResString(StringRes2.com_talrotia_event_type_ex_sz_hk_description), true));
            }
            if (eventMap.containsKey("EX_SZ_HK")) {
                events.add(new EventItem("EX_SZ_HK", eventMap.get("EX_SZ_HK"), AppGlobals.getResString(StringRes2.com_talrotia_event_ex_sz_hk_header), AppGlobals.getResString(StringRes2.com_talrotia_event_type_ex_sz_hk_description), true));
            }
            if (eventMap.containsKey("SZ_PROFESSOR")) {
                events.add(new EventItem("SZ_PROFESSOR", eventMap.get("SZ_PROFESSOR"), AppGlobals.getResString(StringRes2.com_talrotia_event_SZ_profession_header), AppGlobals.getResString(StringRes2.com_talrotia_event_SZ_profession_description), true));
            }
        }
        return events;
    }

    /**
     * Rebuilds the whole list from the new map and replaces every row; nothing is merged with the
     * previous rows.
     */
    public void updateEvents(Map eventMap) {
        this.events = buildEvents(eventMap);
        adapter.setItems(events);
    }

    /**
     * Adapter over EventItem rows. textSize and iconSize are unscaled values that AppGlobals
     * scales. labelWidth is in pixels; it starts at the scaled icon width and only grows, keeping
     * the title column aligned across rows.
     */
    private class QuoteEventAdapter extends RecyclerView.Adapter {
        private List items = new ArrayList();
        private int textSize = 14;
        private int iconSize = 24;
        /**
         * Example: iconSize 24 with scale 1.0 and density 3.0 gives an initial labelWidth of 72
         * px.
         */
        private int labelWidth = (int) (iconSize * AppGlobals.getScaleFactor() * AppGlobals.density);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params, and RecyclerView attaches the view itself.
            ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_quote_event_type_item_ly, parent, false);
            // Example: a minimum of 48 with scale 1.0 and density 2.0 gives a 96 px row height.
            layout.setMinHeight((int) (48 * AppGlobals.getScaleFactor() * AppGlobals.density));
            return new QuoteEventAdapter.EventViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            EventViewHolder itemViewHolder = (EventViewHolder) viewHolder;
            // Positions outside the list leave the holder as it was instead of throwing.
            if (items != null && items.size() > position) {
                EventItem event = (EventItem) items.get(position);
                if (event != null) {
                    itemViewHolder.eventCode = event.type;
                    itemViewHolder.fillViews(event);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies the caller's list into the adapter's own list, so a null argument simply empties
         * the list. It then measures every text label and rebinds all rows.
         */
        public void setItems(List items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
                // A scratch TextView with the same scaled size as eventLabel, so that measureText
                // matches how the label will render.
                TextView textView = new TextView(AppGlobals.appContext);
                AppGlobals.setScaledTextSize(textView, textSize);
                // widen the label column to fit the longest text label
                for (EventItem item : (List<EventItem>) items) {
                    if (item != null && !item.isDrawableIcon && item.value != null && item.value instanceof String) {
                        textView.setText((String) item.value);
                        int size = (int) (textView.getPaint().measureText(textView.getText().toString()));
                        // Padding is added only when a label is wider than the current width.
                        // Example: labelWidth 72, a measured text of 90 and padding 0 give 90; a
                        // text of 60 leaves it at 72. The new width applies to holders created
                        // after this point, because the guideline is set in the holder
                        // constructor.
                        if (size > labelWidth) {
                            labelWidth = size + textView.getPaddingLeft() + textView.getPaddingRight();
                        }
                    }
                }

            }
            // A full data-set change, because the list is replaced and not diffed.
            QuoteEventAdapter.this.notifyDataSetChanged();
        }

        private class EventViewHolder extends RecyclerView.ViewHolder {
            String eventCode;
            ImageView iconView;
            ImageView arrowView;
            TextView eventLabel;
            TransTextView nameView;
            TextView detailView;

            /**
             * The tag is set first so onItemClick can read the row back from the clicked view. An
             * icon row hides the label and a text row hides the icon, then the row type picks the
             * label colours from the theme.
             */
            private void fillViews(EventItem event) {
                itemView.setTag(event);
                if (event != null) {
                    if (event.isDrawableIcon) {
                        iconView.setVisibility(View.VISIBLE);
                        eventLabel.setVisibility(View.GONE);
                        iconView.setImageDrawable((Drawable) event.value);
                    } else {
                        iconView.setVisibility(View.GONE);
                        eventLabel.setVisibility(View.VISIBLE);

                        // A value that is neither a Drawable nor a String shows the label without
                        // changing its text.
                        if (event.value != null && event.value instanceof String) {
                            String eventText = (String) event.value;
                            eventLabel.setText(eventText);
                        }
                        // Types not listed here, such as WAAR or ETF, get no colour call and keep
                        // the label's current background and text colour.
                        switch (event.type) {
                            case "SUSPEND":
                                applyThemeColors(eventLabel, AttrRes.com_talrotia_suspend_bg, AttrRes.com_talrotia_suspend_text);
                                break;
                            case "not_yet":
                            case "H_EVENT":
                            case "A_EVENT":
                            case "US_EVENT":
                                applyThemeColors(eventLabel, AttrRes.com_talrotia_ex_date_bg, AttrRes.com_talrotia_ex_date_text);
                                break;
                            // The four high/low types share one method that can swap colours
                            // according to the up/down colour setting.
                            case "WEEK_52H":
                            case "WEEK_52L":
                            case "MTH_H":
                            case "MTH_L":
                                styleTextByType(eventLabel, event.type);
                                break;
                            case "FIN_STATSU":
                                applyThemeColors(eventLabel, AttrRes.com_talrotia_quote_finstatus_bg, AttrRes.com_talrotia_quote_finstatus_txt);
                                break;
                            case "POS":
                            case "CAS":
                                applyThemeColors(eventLabel, AttrRes.com_talrotia_quote_cas_icon_bg, AttrRes.com_talrotia_quote_cas_icon_txt);
                                break;
                            case "VCM":
                                applyThemeColors(eventLabel, AttrRes.com_talrotia_quote_vcm_bg, AttrRes.com_talrotia_quote_vcm_txt);
                                break;
                            case "CORNERSTONE":
                                applyThemeColors(eventLabel, AttrRes.com_talrotia_free_float_date_bg, AttrRes.com_talrotia_free_float_date_text);
                                break;
                        }
                    }
                    // INVISIBLE rather than GONE keeps the arrow's space, so titles stay aligned
                    // between clickable and plain rows.
                    arrowView.setVisibility(event.clickable ? View.VISIBLE : View.INVISIBLE);
                    nameView.setText(event.title);
                    detailView.setText(event.description);
                    // A null or empty description collapses the detail line; this covers A_EVENT
                    // and the type rows that pass an empty description.
                    if (!TextUtils.isEmpty(event.description)) {
                        detailView.setVisibility(View.VISIBLE);
                    } else {
                        detailView.setVisibility(View.GONE);
                    }
                }
            }


            /**
             * Sizes the child views, attaches the shared click listener and places the left
             * guideline just past the label column. Example: labelWidth 72, item padding 0,
             * density 3.0 and scale 1.0 give 72 + 0 + 45 = 117 px.
             */
            private EventViewHolder(View itemView) {
                super(itemView);
                if (itemView != null) {
                    iconView = itemView.findViewById(ViewIds.icon);
                    AppGlobals.setViewSize(iconView, iconSize, iconSize);

                    arrowView = itemView.findViewById(ViewIds.arrow);
                    AppGlobals.setViewSize(arrowView, 20, 0);
                    eventLabel = itemView.findViewById(ViewIds.event);
                    // A minimum of two ems keeps short labels from shrinking the badge below a
                    // fixed width.
                    eventLabel.setMinEms(2);
                    AppGlobals.setScaledTextSize(eventLabel, textSize);
                    nameView = itemView.findViewById(ViewIds.name);

                    detailView = itemView.findViewById(ViewIds.detail);
                    AppGlobals.setScaledTextSize(detailView, 11.0F);
                    // One listener serves every row; the row is told apart by the tag set in
                    // fillViews.
                    itemView.setOnClickListener(clickListener);
                    Guideline guideline = (Guideline) itemView.findViewById(ViewIds.left);
                    guideline.setGuidelineBegin((int) (labelWidth + itemView.getPaddingLeft() + AppGlobals.density * 15 * AppGlobals.getScaleFactor()));
                }
            }
        }

        /**
         * Field initialisers run when the adapter is created, before any holder is built, so the
         * listener is set by the time holder constructors use it.
         */
        private View.OnClickListener clickListener = view -> {
            onItemClick(view);
        };

        /**
         * Reads a background and text colour pair from the theme, falling back to white for
         * either. Each call builds a new rounded drawable, so rows never share a background
         * instance.
         */
        private void applyThemeColors(TextView textView, int bgId, int txtId) {
            int[] as = new int[]{bgId, txtId};

            TypedArray array = AppGlobals.currentActivity.obtainStyledAttributes(as);
            AppGlobals.setBackgroundSafe(textView, createRoundedBackground(array.getColor(0, Color.WHITE)));
            textView.setTextColor(array.getColor(1, Color.WHITE));
            array.recycle();
        }

        /**
         * Rounds all four corners. Example: 3 with scale 1.0 and density 2.0 gives a 6 px radius.
         */
        private GradientDrawable createRoundedBackground(int color) {
            GradientDrawable drawable = new GradientDrawable();
            final float cornerRadius = 3 * AppGlobals.getScaleFactor() * AppGlobals.density;
            drawable.setCornerRadius(cornerRadius);
            drawable.setColor(color);
            return drawable;
        }

        /**
         * The attribute array lists the four text colours first (indices 0 to 3) and then the four
         * matching backgrounds (4 to 7); the reads below rely on that order.
         */
        private void styleTextByType(TextView view, String eventType) {
            int[] ids = new int[]{AttrRes.com_talrotia_52wh_text, AttrRes.com_talrotia_52wl_text, AttrRes.com_talrotia_1mh_text, AttrRes.com_talrotia_1ml_text,
                    AttrRes.com_talrotia_52wh_bg, AttrRes.com_talrotia_52wl_bg, AttrRes.com_talrotia_1mh_bg, AttrRes.com_talrotia_1ml_bg};

            TypedArray array = AppGlobals.currentActivity.obtainStyledAttributes(ids);
            int h52Txt = array.getColor(0, Color.WHITE);
            int l52Txt = array.getColor(1, Color.WHITE);
            int h1MTxt = array.getColor(2, Color.WHITE);
            int l1MTxt = array.getColor(3, Color.WHITE);
            int h52Bg = array.getColor(4, Color.WHITE);
            int l52Bg = array.getColor(5, Color.WHITE);
            int h1MBg = array.getColor(6, Color.WHITE);
            int l1MBg = array.getColor(7, Color.WHITE);
            array.recycle();

            int txtColor, bgColor;
            // With RED_UP the high and low colour pairs are exchanged: WEEK_52H uses the
            // 52-week-low pair, MTH_H the month-low pair, MTH_L the month-high pair, and the
            // default the 52-week-high pair. The other branch maps each type to its own pair.
            if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
                // high and low colours are swapped in this colour setting
                switch (eventType) {
                    case "WEEK_52H":
                        txtColor = l52Txt;
                        bgColor = l52Bg;
                        break;
                    case "MTH_H":
                        txtColor = l1MTxt;
                        bgColor = l1MBg;
                        break;
                    case "MTH_L":
                        txtColor = h1MTxt;
                        bgColor = h1MBg;
                        break;
                    // The default also catches any type other than the three named cases.
                    default: //WEEK_52L
                        txtColor = h52Txt;
                        bgColor = h52Bg;
                        break;
                }
            } else {
                switch (eventType) {
                    case "WEEK_52L":
                        txtColor = l52Txt;
                        bgColor = l52Bg;
                        break;
                    case "MTH_H":
                        txtColor = h1MTxt;
                        bgColor = h1MBg;
                        break;
                    case "MTH_L":
                        txtColor = l1MTxt;
                        bgColor = l1MBg;
                        break;
                    default: //WEEK_52H
                        txtColor = h52Txt;
                        bgColor = h52Bg;
                        break;
                }
            }

            AppGlobals.setBackgroundSafe(view, createRoundedBackground(bgColor));
            view.setTextColor(txtColor);
        }

        /**
         * Taps on rows that are not clickable are ignored; the cast relies on fillViews having
         * stored an EventItem as the tag.
         */
        private void onItemClick(View view) {
            if (view.getTag() != null) {
                EventItem item = (EventItem) view.getTag();
                if (item.clickable) {
                    handleEventClick(item.type);
                }
            }
        }

        /**
         * Logs the click analytics event for every non-null code, including codes that then do
         * nothing, such as LIP and unmatched types. Launch cases fill the bundle's childIndex and
         * assign a static field (ipoType or holdingsTabIndex) before calling startMainActivity.
         */
        private void handleEventClick(String eventCode) {
            if (eventCode == null) {
                return;
            }
            Bundle bundle;
            bundle = new Bundle();
            AppGlobals.logEvent("Click", "NewQuote_Quote_IconOverlay_Redirect");
            switch (eventCode) {
                case "WAAR": {
                    AppGlobals.ipoType = 0;
                    bundle.putInt("childIndex", 7);
                    RevampUtils.startMainActivity(80, bundle);
                    break;
                }

                case "LIP": {
                    break;
                }


                case "ETF": {
                    AppGlobals.ipoType = 0;
                    bundle.putInt("childIndex", 5);
                    RevampUtils.startMainActivity(80, bundle);
                    break;
                }

                case "ETF_US": {
                    AppGlobals.ipoType = 0;
                    bundle.putInt("childIndex", 6);
                    RevampUtils.startMainActivity(93, bundle);
                    break;
                }

                case "DCM": {
                    AppGlobals.ipoType = 1;
                    bundle.putInt("childIndex", 4);
                    RevampUtils.startMainActivity(80, bundle);
                    break;
                }

                case "DTDC": {
                    AppGlobals.ipoType = 2;
                    bundle.putInt("childIndex", 4);
                    RevampUtils.startMainActivity(80, bundle);
                    break;
                }
                case "AH_HSTOCK": {
                    AppGlobals.ipoType = 0;
                    bundle.putInt("childIndex", 4);
                    RevampUtils.startMainActivity(80, bundle);
                    break;
                }
                case "AH_ASTOCK": {
                    AppGlobals.ipoType = 0;
                    bundle.putInt("childIndex", 3);
                    RevampUtils.startMainActivity(92, bundle);
                    break;
                }
                case "ADR": {
                    AppGlobals.ipoType = 3;
                    bundle.putInt("childIndex", 4);
                    RevampUtils.startMainActivity(80, bundle);
                    break;
                }
                // Only when the current fragment is a QuoteMainFragment3 with a quote fragment and
                // a dividend tab: the popup is dismissed first, then the tab is clicked. Otherwise
                // nothing beyond the logging happens.
                case "H_EVENT":
                case "A_EVENT":
                case "US_EVENT":
                    BaseFragment f = AppGlobals.currentFragment;
                    if (f != null && f instanceof QuoteMainFragment3) {
                        QuoteMainFragment3 fragment = (QuoteMainFragment3) f;
                        if (fragment.quoteFragment != null && fragment.quoteFragment.dividendTabLayout != null) {
                            if (popupWindow != null) popupWindow.dismiss();
                            fragment.quoteFragment.dividendTabLayout.performClick();
                        }
                    }
                    break;
                // Passes a one-element code list holding the current stock code, starting at
                // position 0.
                case "AI": {
                    ArrayList<String> codeList = new ArrayList<>();
                    codeList.add(AppGlobals.getStockCode());
                    bundle.putBoolean("key_base_no_need_code", true);
                    bundle.putSerializable("key_cur_position", 0);
                    bundle.putSerializable("key_code_list", codeList);
                    bundle.putSerializable("key_type", 1);
                    RevampUtils.startMainActivity(201, bundle);
                    break;
                }
                // POS and CAS open the same dialog class, which picks its layout from the type
                // string.
                case "POS":
                    new EventInfoDialog(AppGlobals.currentActivity, "POS").show();
                    break;
                case "CAS":
                    new EventInfoDialog(AppGlobals.currentActivity, "CAS").show();
                    break;
                // The holdingsTabIndex and childIndex pairs are: SH_HK 0/1, HK_SZ 1/0, HK_SH 0/0,
                // SZ_PROFESSOR, EX_SZ_HK and SZ_HK 1/1, EX_SH_HK 0/1, EX_HK_SH 0/0, EX_HK_SZ 1/0.
                case "SH_HK": {
                    SouthboundUtils.holdingsTabIndex = 0;
                    bundle.putInt("childIndex", 1);
                    RevampUtils.startMainActivity(10000, bundle);
                    break;
                }
                case "HK_SZ": {
                    SouthboundUtils.holdingsTabIndex = 1;
                    bundle.putInt("childIndex", 0);
                    RevampUtils.startMainActivity(10000, bundle);
                    break;
                }
                case "HK_SH": {
                    SouthboundUtils.holdingsTabIndex = 0;
                    bundle.putInt("childIndex", 0);
                    RevampUtils.startMainActivity(10000, bundle);
                    break;
                }
                case "SZ_PROFESSOR":
                case "EX_SZ_HK":
                case "SZ_HK": {
                    SouthboundUtils.holdingsTabIndex = 1;
                    bundle.putInt("childIndex", 1);
                    RevampUtils.startMainActivity(10000, bundle);
                    break;
                }
                case "EX_SH_HK": {
                    SouthboundUtils.holdingsTabIndex = 0;
                    bundle.putInt("childIndex", 1);
                    RevampUtils.startMainActivity(10000, bundle);
                    break;
                }
                case "EX_HK_SH": {
                    SouthboundUtils.holdingsTabIndex = 0;
                    bundle.putInt("childIndex", 0);
                    RevampUtils.startMainActivity(10000, bundle);
                    break;
                }
                case "EX_HK_SZ": {
                    SouthboundUtils.holdingsTabIndex = 1;
                    bundle.putInt("childIndex", 0);
                    RevampUtils.startMainActivity(10000, bundle);
                    break;
                }

                case "ACCESS_TYPE": {
                    // codeType is whatever the last ACCESS_TYPE entry set. 102 or 103 opens the
                    // product page, with page=iq appended after the language parameter. Any other
                    // value subscribes in-app when supported and otherwise opens the levy URL.
                    if (codeType == 102 || codeType == 103) {
                        String url = AppGlobals.getResString(StringRes2.com_talrotia_login_product_info_url);
                        // The language parameter is "en" when checkLan(ENG) holds; otherwise it is
                        // the current setting.
                        url += "?lang=" + (SettingHelper.checkLan(SettingHelper.ENG) ? "en" : SettingHelper.getLang());
                        url += "&page=iq";
                        QuoteHelper.openUrl(url);
                    } else {
                        if (IAPUtil.isIapSupported()) {
                            IAPUtil.subscribe(AppGlobals.appContext);
                        } else {
                            QuoteHelper.openUrl(AppGlobals.getResString(StringRes2.com_talrotia_levy_product_url));
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }

        /**
         * Dialog that explains a POS or CAS event. Any type other than "POS" gets the CAS layout.
         * The window is 300 scaled units wide, wraps its content in height, has a rounded
         * theme-coloured background and closes on an outside touch or the close view.
         */
        class EventInfoDialog extends Dialog {
            private String eventType = "POS";

            public EventInfoDialog(@NonNull Context context, String type) {
                super(context);
                int[] as = new int[]{AttrRes.com_talrotia_quote_type_pop_bg_color};
                TypedArray typedArray = AppGlobals.currentActivity.obtainStyledAttributes(as);
                int bgColor = typedArray.getColor(0, Color.WHITE);
                typedArray.recycle();
                int resId = LayoutRes.com_talrotia_quote_event_cas_pop_ly;
                if ("POS".equals(type)) {
                    resId = LayoutRes.com_talrotia_quote_event_pos_pop_ly;
                }
                // The content view is set before any findViewById call, because those lookups
                // search the inflated layout.
                setContentView(resId);
                View close = findViewById(ViewIds.close);
                AppGlobals.setViewSize(close, 20, 20);
                // Window attributes are changed after setContentView. Example: 300 with scale 1.0
                // and density 2.0 gives a 600 px width.
                getWindow().getAttributes().width = (int) (300 * AppGlobals.getScaleFactor() * AppGlobals.density);
                getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setBackgroundDrawable(createRoundedBackground(bgColor));
                this.setCanceledOnTouchOutside(true);
                // Only the POS layout has the table, the scroll view and the time, price and
                // description views sized here; both layouts share content1 and content2.
                if ("POS".equals(type)) {
                    AppGlobals.setViewSize(findViewById(ViewIds.table), 0, 250);
                    AppGlobals.setViewSize(findViewById(ViewIds.scrollview), 0, 300);
                    AppGlobals.setScaledTextSize(findViewById(ViewIds.time1), 14.0F);
                    AppGlobals.setScaledTextSize(findViewById(ViewIds.time2), 14.0F);
                    AppGlobals.setScaledTextSize(findViewById(ViewIds.price1), 14.0F);
                    AppGlobals.setScaledTextSize(findViewById(ViewIds.price2), 14.0F);
                    AppGlobals.setScaledTextSize(findViewById(ViewIds.price3), 14.0F);
                    AppGlobals.setScaledTextSize(findViewById(ViewIds.content1), 14.0F);
                    AppGlobals.setScaledTextSize(findViewById(ViewIds.content2), 14.0F);

                    AppGlobals.setScaledTextSize(findViewById(ViewIds.description1), 12.0F);
                    AppGlobals.setScaledTextSize(findViewById(ViewIds.description2), 12.0F);

                } else {
                    AppGlobals.setScaledTextSize(findViewById(ViewIds.content1), 14.0F);
                    AppGlobals.setScaledTextSize(findViewById(ViewIds.content2), 14.0F);
                }

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }

    }

    /**
     * Selects which string the quote helpers return for an event string. buildEvents uses NAME for
     * the row value (label text or icon), HEADER for the title and DESCRIPTION for the detail
     * line.
     */
    public enum QuoteEventStringType {
        NAME,
        HEADER,
        DESCRIPTION
    }
}
