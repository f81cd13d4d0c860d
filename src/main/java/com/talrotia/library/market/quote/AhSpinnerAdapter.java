/*
 * Adapts a list of CodeName items for a CustomSpinner, drawing each row's name with colors and a
 * last-row background read from the current activity's theme. AppGlobals.currentActivity must be
 * set when the adapter is built and when rows are inflated, since both use it.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.CustomSpinner;

import java.util.ArrayList;
import java.util.List;

public class AhSpinnerAdapter extends CustomSpinner.BaseSpinnerAdapter {
    private int selectedColor, unselectedColor;
    private Drawable lastSelectedBg, lastUnselectedBg;
    private List items = new ArrayList();
    private float textSize = 18;

    public AhSpinnerAdapter(List items) {
        this.items = items;
        // Reads four theme attributes into one TypedArray. The colors default to white, the
        // drawables are null when unset, and the array is recycled once read.
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[] { AttrRes.com_talrotia_spinner_bg_selected, AttrRes.com_talrotia_spinner_bg_unselected,
                AttrRes.com_talrotia_spinner_last_bg_selected, AttrRes.com_talrotia_spinner_last_bg_unselected });
        int sc = a.getColor(0, Color.WHITE);
        int unsc = a.getColor(1, Color.WHITE);
        Drawable lselectedBg = a.getDrawable(2);
        Drawable lunselectedBg = a.getDrawable(3);
        a.recycle();
        selectedColor = sc;
        unselectedColor = unsc;
        lastSelectedBg = lselectedBg;
        lastUnselectedBg = lunselectedBg;
    }

    @Override
    public CodeName getItem(int position) {
        // Returns null for an empty list; otherwise position must be in range or the list throws.
        if(items.size()<=0){
            return null;
        }
        return (CodeName) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A reused row carries its ViewHolder in the tag, so lookup and sizing happen only on
        // inflation.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_quote_title_more_item, parent, false);

            holder = new ViewHolder();
            holder.nameView = view.findViewById(ViewIds.item_name);
            // Height is 50 times the app scale factor and density, e.g. 1.0 × 50 × 2.0 = 100 px.
            view.getLayoutParams().height = (int) (AppGlobals.getScaleFactor() * 50 * AppGlobals.density);
            AppGlobals.setScaledTextSize(holder.nameView, textSize);

            view.setTag(holder);
        }
        if (items != null && items.size() > 0) {
            CodeName c = (CodeName) items.get(position);
            holder.nameView.setText(c.name);

        }

        // Every row starts with the unselected color; the last row then swaps to lastUnselectedBg,
        // which leaves no background when the theme lacks that drawable.
        view.setBackgroundColor(unselectedColor);
        if(position == items.size()-1){
            view.setBackground(lastUnselectedBg);
        }else{
            view.setBackgroundColor(unselectedColor);

        }
        return view;
    }

    class ViewHolder {
        private TextView nameView;
    }
}
