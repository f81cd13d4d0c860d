/*
 * Lists IPO subscription entries, each one a HashMap read under the keys code, namechi, nameeng,
 * offerpv2 and appperiod. replaceItems swaps the whole content and refreshes the list. getView
 * inflates a row once, caches its four text views in an IpoViewHolder tag, and writes the text
 * again on every call.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

public class IpoSubscribeAdapter extends BaseAdapter {
    /**
     * Created empty and only refilled in place by replaceItems, so the same list object is kept
     * throughout.
     */
    ArrayList items = new ArrayList();

    /**
     * The clear comes first, so afterwards the list holds exactly the new entries in their given
     * order, with duplicates kept.
     */
    public void replaceItems(ArrayList collection) {
        if (items != null) {
            items.clear();
        }
        if (items != null) {
            items.addAll(collection);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of reaching the list.
        return (items == null || items.size() <= position) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IpoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ipo_subscribe_list, parent, false);
            holder = new IpoViewHolder();
            holder.name = convertView.findViewById(ViewIds.tv_name);
            holder.offerPrice = convertView.findViewById(ViewIds.tv_offerp);
            holder.code = convertView.findViewById(ViewIds.tv_code);
            holder.appPeriod = convertView.findViewById(ViewIds.tv_appperiod);
            // Text sizes are set once per inflation, 16 for name and offer price and 14 for code
            // and period, and recycled rows keep them.
            AppJumpUtil.setScaledTextSize(holder.name, 16);
            AppJumpUtil.setScaledTextSize(holder.offerPrice, 16);
            AppJumpUtil.setScaledTextSize(holder.code, 14);
            AppJumpUtil.setScaledTextSize(holder.appPeriod, 14);
            convertView.setTag(holder);
        } else {
            holder = (IpoViewHolder) convertView.getTag();
        }
        if (items != null && items.size() > position) {
            // Each element is cast to HashMap; a null element skips the binding.
            HashMap map = (HashMap) items.get(position);
            if (map != null) {
                // Each value is turned into text by string concatenation before nullToDash formats
                // it for display.
                String code = "" + map.get("code");
                String name_chi = "" + map.get("namechi");
                String name_eng = "" + map.get("nameeng");
                String offerp = "" + map.get("offerpv2");
                String appperiod = "" + map.get("appperiod");
                // checkLan(ENG) picks the English name; any other language shows the Chinese name.
                holder.name.setText(SettingHelper.checkLan(SettingHelper.ENG) ? StringUtil.nullToDash(name_eng) : StringUtil.nullToDash(name_chi));
                holder.offerPrice.setText(StringUtil.nullToDash(offerp));
                holder.code.setText(StringUtil.nullToDash(code));
                holder.appPeriod.setText(StringUtil.nullToDash(appperiod));
            }
        }
        return convertView;
    }

    class IpoViewHolder {
        /**
         * The four text views of one row, found once when the row is inflated.
         */
        TransTextView name, offerPrice, code, appPeriod;
    }
}
