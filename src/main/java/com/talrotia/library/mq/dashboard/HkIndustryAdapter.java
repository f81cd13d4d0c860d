/*
 * Adapter that shows industry quote tiles for a list of codes, looking each code up in a shared
 * map of quote structs. A code's own struct supplies the two top values and the price colour. A
 * second struct supplies the name and change texts; it is found in the same map under the first
 * struct's limit-up value. Views are built once and reused through a holder kept in the view tag.
 * Tapping a tile stores a pending jump in QuoteHelper and switches the main menu according to the
 * mode set beforehand.
 */
package com.talrotia.library.mq.dashboard;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.LayoutRes;
import app.res.ViewIds;

public class HkIndustryAdapter extends BaseAdapter {

    /**
     * Codes in display order; the constructor keeps the caller's list, while setItems takes a
     * copy.
     */
    private List items = new ArrayList();
    /**
     * Maps a code to its quote struct; entries of any other type are treated as missing.
     */
    private Map structMap = new HashMap();
    /**
     * Chooses the menu target on click: 0 to 3 are handled, and any other value only records the
     * jump.
     */
    private int mode = 0;

    public HkIndustryAdapter(List items, Map structMap) {
        this.items = items;
        this.structMap = structMap;
    }

    public void setItems(List items) {
        // Copied so later changes to the caller's list do not reach the adapter until setItems is
        // called again.
        this.items = new ArrayList(items);
        notifyDataSetChanged();
    }

    /**
     * No refresh follows; the click listener reads the field at click time, so tiles already shown
     * use the new mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Three rows whenever any code exists, whatever the list length. For example, two codes
        // give a blank third row, and five codes show only the first three.
        return items.size() == 0 ? 0 : 3;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IndustryHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_dashboard_hk_industry_item, parent, false);
            holder = new IndustryHolder();
            holder.iepText = (TextView) convertView.findViewById(ViewIds.value1);
            holder.ievText = (TransTextView) convertView.findViewById(ViewIds.value2);
            holder.nameText = (TextView) convertView.findViewById(ViewIds.value3);
            holder.chgText = (TransTextView) convertView.findViewById(ViewIds.chg);
            holder.chgPerText = (TransTextView) convertView.findViewById(ViewIds.chg_per);
            holder.layout = (LinearLayout) convertView.findViewById(ViewIds.layout);
            // Padding scales from a base of 10; for example, scale 1.0 and density 3.0 give 30 px
            // on each side.
            int padding=(int) (10 * AppJumpUtil.getScaleFactor()*AppJumpUtil.density);
            holder.layout.setPadding(padding,padding,padding,padding);
            AppJumpUtil.setViewSize( holder.iepText , 0 , 20 );
            AppJumpUtil.setViewSize( holder.ievText , 0 , 20 );
            AppJumpUtil.setViewSize( holder.nameText , 0 , 20 );
            AppJumpUtil.setViewSize( holder.chgText , 0 , 20 );
            AppJumpUtil.setViewSize( holder.chgPerText , 0 , 20 );
            AppJumpUtil.setScaledTextSize(holder.iepText, 16F);
            AppJumpUtil.setScaledTextSize(holder.ievText, 18F);
            AppJumpUtil.setScaledTextSize(holder.nameText, 14F);
            AppJumpUtil.setScaledTextSize(holder.nameText, 12F);
            convertView.setTag(holder);
        } else {
            holder = (IndustryHolder) convertView.getTag();
        }

        // Rows past the list are blanked and made unclickable, since a recycled view may still
        // hold an earlier tile and listener.
        if (items.size() == 0 || position >= items.size()) {
            clearHolder(holder);
            convertView.setOnClickListener(null);
            return convertView;
        }
        String code = (String) items.get(position);
        // A null or non-PorDataStruct map entry yields null here.
        PorDataStruct struct = (PorDataStruct) (structMap.get(code) != null && structMap.get(code) instanceof PorDataStruct ? structMap.get(code)
                : null);
        // A code with no struct blanks the view and drops its click listener.
        if (struct == null) {
            clearHolder(holder);
            convertView.setOnClickListener(null);
            return convertView;
        }

        String chgPer;

        holder.iepText.setText(struct.getIep());
        holder.ievText.setText(struct.getIev());
        // Only the first element of the returned style array is used, as the text colour for the
        // same value.
        Object[] ssss = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, struct.getIev());
        holder.ievText.setTextColor((Integer) ssss[0]);

        // The limit-up value of the tile's struct serves as the key of a second struct in the same
        // map.
        PorDataStruct s = (PorDataStruct) (structMap.get(struct.getLimit_up()) != null && structMap.get(struct.getLimit_up()) instanceof PorDataStruct ? structMap.get(struct.getLimit_up())
                : null);
        // With no linked struct, the name and change views are blanked.
        if (s != null) {
            if (!TextUtils.isEmpty(s.getName())) {
                holder.nameText.setText(s.getName());
            }
            if (!StringUtil.isBlank(s.getChg())) {
                holder.chgText.setText(s.getChg());
                holder.chgText.setVisibility(View.VISIBLE);
            } else {
                holder.chgText.setVisibility(View.GONE);
            }
            if (!StringUtil.isBlank(s.getChgPercent())) {
                chgPer = s.getChgPercent();
            } else {
                chgPer = "--";
            }
            holder.chgPerText.setText(chgPer);
        } else {
            holder.nameText.setText("");
            holder.chgText.setText("");
            holder.chgPerText.setText("");
        }
        // Sort order passed with the jump: D when the value text starts with a plus sign,
        // otherwise A. For example, "+1.2" gives D and "-0.4" gives A.
        final String type = struct.getIev().startsWith("+") ? "D" : "A";
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump is kept as shared static state in QuoteHelper, set before the menu
                // change; the sort field is fixed at 36.
                QuoteHelper.pendingJump = true;
                QuoteHelper.jumpCode = code;
                QuoteHelper.jumpSortField = "36";
                QuoteHelper.jumpSortOrder = type;
                // Modes 1 and 2 open the same menu target and differ only in ipoType.
                switch (mode) {
                    case 0:
                        AppJumpUtil.ipoType = 1;
                        ModuleManager.changeMainMenuByChild(80, 3);
                        break;
                    case 1:
                        AppJumpUtil.ipoType = 1;
                        ModuleManager.changeMainMenuByChild(92, 2);
                        break;
                    case 2:
                        AppJumpUtil.ipoType = 2;
                        ModuleManager.changeMainMenuByChild(92, 2);
                        break;
                    case 3:
                        AppJumpUtil.ipoType = 1;
                        ModuleManager.changeMainMenuByChild(93, 4);
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }

    class IndustryHolder {
        LinearLayout layout;
        TextView nameText, iepText;
        TransTextView chgPerText, ievText, chgText;
    }

    /**
     * Empties all five texts but leaves visibility and colours as the previous binding set them.
     */
    private void clearHolder(IndustryHolder holder) {
        holder.iepText.setText("");
        holder.ievText.setText("");
        holder.nameText.setText("");
        holder.chgText.setText("");
        holder.chgPerText.setText("");
    }
}
