/*
 * Binds rows of a quote list, where each item is a stock code string looked up in a shared map of
 * PorDataStruct quote records. The matching record fills a recycled row through AshareViewHolder.
 * Codes containing a dot take one display path: an announcement tag, an event-prefixed name and a
 * limit-state arrow. All other codes take another path: an IPO-date event tag, with the nominal
 * falling back to the previous close. Rows without a record are blanked and reset to black text,
 * and one click listener reads the bound code back from the row's tag to ask the menu callback to
 * open that security.
 */
package app.adapters;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.industry.EventQuoteHelper;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class AshareListAdapter extends AdCapableAdapter {

    /**
     * Replaced by the constructor argument, and the map is held by reference, so entries the
     * caller adds later are picked up on the next getView.
     */
    private Map<String, PorDataStruct> structMap = new HashMap();
    /**
     * Resolved once in the constructor and used to reset text colours on rows that have no quote
     * record.
     */
    private int blackColor;

    /**
     * The list is copied into the inherited items, so later changes to the caller's list do not
     * show here. Each element must be a String code, because getView casts it.
     */
    public AshareListAdapter(List list, Map<String, PorDataStruct> structMap) {
        this.items.clear();
        this.items.addAll(list);
        this.structMap = structMap;
        blackColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_black);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AshareViewHolder store = null;
        // A new row inflates the layout and looks up every child view once, storing them in a
        // holder set as the row's tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ashare_listitem, parent, false);
            store = new AshareViewHolder();
            store.eventTagView = convertView.findViewById(ViewIds.ce_tag);
            // eventTagView is hidden here once and is not touched again anywhere in getView.
            store.eventTagView.setVisibility(View.GONE);
            store.expandView = convertView.findViewById(ViewIds.expand_view);
            store.codeView = (TransTextView) convertView.findViewById(ViewIds.code);
            store.nameView = (TransTextView) convertView.findViewById(ViewIds.name);
            store.nominalView = (TransTextView) convertView.findViewById(ViewIds.nominal);
            store.changeViews = new TransTextView[]{
                    (TransTextView) convertView.findViewById(ViewIds.change),
                    (TransTextView) convertView.findViewById(ViewIds.change_per)};
            store.mthHighLowLayout = (LinearLayout) convertView.findViewById(ViewIds.mth_high_low);
            store.remindView = (TransTextView) convertView.findViewById(ViewIds.remind);
            store.highLowView = (TransTextView) convertView.findViewById(ViewIds.high_low);
            store.suspendView = (TransTextView) convertView.findViewById(ViewIds.suspend);
            store.cornerstoneView = (TransTextView) convertView.findViewById(ViewIds.cornerstone);
            store.vcmView = (TransTextView) convertView.findViewById(ViewIds.vcm);
            store.arrowView = (ImageView) convertView.findViewById(ViewIds.arrow_img);
            // The listener is attached only when the row is created. Because stockCode is
            // rewritten on every bind, a click resolves to the code the row currently shows.
            convertView.setOnClickListener(stockClickListener);
            convertView.setTag(store);
        } else {
            store = (AshareViewHolder) convertView.getTag();
        }

        String code = (String) items.get(position);
        // 含分割点的为A股代码
        boolean isAshare = code.contains(".");
        store.stockCode = code;

        // Rows are bound from the map only; a code with no entry falls to the else branch, which
        // clears every field.
        PorDataStruct struct = null;
        if (structMap.get(code) != null) {
            struct = structMap.get(code);
        }
        if (struct != null) {
            AppJumpUtil.setVcmLabel(store.vcmView, struct.getVcmIndicator(), false);
            AppJumpUtil.fillTags(struct, store.mthHighLowLayout, false);
            AppJumpUtil.setSuspendTag(struct.getSuspend(), store.suspendView);
            AppJumpUtil.setTagText(struct.getCornerstone(), store.cornerstoneView, true);
            // code
            store.codeView.setText(QuoteHelper.stripMarketPrefix(struct.getCode()));
            AppJumpUtil.setViewSize(store.arrowView, 15, 14);
            // The returned array is read by position: element 0 is an Integer colour for the
            // nominal and both change views, element 1 is the arrow Drawable, and element 2 is an
            // Integer visibility for the arrow. When it returns null, none of these are set.
            Object[] tag = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, struct.getChg());
            if (tag != null) {
                store.nominalView.setTextColor((Integer) tag[0]);
                store.changeViews[0].setTextColor((Integer) tag[0]);
                store.changeViews[1].setTextColor((Integer) tag[0]);
                store.arrowView.setImageDrawable(((Drawable) tag[1]));
                store.arrowView.setVisibility((Integer) tag[2]);
            }
            if (isAshare) {
                //展示公告
                AppJumpUtil.setTextTag(false, struct.getAshareEvent(), store.remindView, true);
                // name
                String nameStr;
                // In English a space separates a non-empty event prefix from the name; otherwise
                // the two are joined directly. For example, event "X" and name "Y" give "X Y" in
                // English and "XY" in other languages, and an empty event gives just the name.
                if (SettingHelper.checkLan(SettingHelper.ENG) && !TextUtils.isEmpty(struct.getAshareEvent())) {
                    nameStr = struct.getAshareEvent() + " " + struct.getName();
                } else {
                    nameStr = struct.getAshareEvent() + struct.getName();
                }
                store.nameView.setText(nameStr);
                // nominal
                store.nominalView.setText(struct.getNominal());
                // Runs after the price-style arrow was set, so any icon it applies for the limit
                // state replaces that one.
                EventQuoteHelper.loadUpDownIcon(struct.getLimitState(), store.arrowView);
            } else {
                // 展示事件
                AppJumpUtil.setTextTag(true, QuoteHelper.resolveIpoDate(struct.getEvent(), struct.getHk_ip_date()),
                        store.remindView, true);
                store.nameView.setText(struct.getName());
                // An empty nominal is shown as the previous close instead.
                store.nominalView.setText(QuoteHelper.defaultIfEmpty(struct.getNominal(), struct.getPrvClose()));
            }
            // Called only after all five of these tag views have been filled for this row.
            AppJumpUtil.hideFiveViews(store.suspendView,
                    store.mthHighLowLayout,
                    store.cornerstoneView,
                    store.remindView,
                    store.vcmView);

            // Low is passed first and high second to formatPairText.
            store.highLowView.setText(AppJumpUtil.formatPairText(struct.getLow(), struct.getHigh()));
            store.changeViews[0].setText(struct.getChg());
            store.changeViews[1].setText(struct.getChgPercent());
        } else {
            //txt
            store.codeView.setText("");
            store.nameView.setText("");
            store.nominalView.setText("");
            store.highLowView.setText("");
            store.remindView.setText("");
            store.suspendView.setText("");
            store.cornerstoneView.setText("");
            store.mthHighLowLayout.removeAllViews();

            //change
            store.nominalView.setTextColor(blackColor);
            store.arrowView.setVisibility(View.GONE);
            for (TransTextView item : store.changeViews) {
                item.setTextColor(blackColor);
                item.setText("");
            }
        }

        return convertView;
    }

    /**
     * Shared by all rows; the clicked view's tag is the holder set in getView. Nothing happens
     * when no menu callback is registered or the row's code is empty. When isFlagS is true, the
     * callback first gets hideSecBase(false) and then showSecBase with false; otherwise
     * showSecBase is called once with true.
     */
    private View.OnClickListener stockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AshareViewHolder holder = (AshareViewHolder) v.getTag();
            if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(holder.stockCode)) {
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
     * Caches the child views of one row plus the code bound to it; stockCode is the value the
     * click listener reads.
     */
    class AshareViewHolder {
        View expandView;
        TextView eventTagView;
        TransTextView codeView;
        TransTextView nameView;
        TransTextView nominalView;
        TransTextView[] changeViews;
        LinearLayout mthHighLowLayout;
        TransTextView highLowView;
        TransTextView remindView;
        TransTextView suspendView;
        TransTextView cornerstoneView;
        TransTextView vcmView;
        ImageView arrowView;
        String stockCode;
    }
}
