package com.talrotia.library.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.res.AttrRes;
import app.res.ViewIds;

import com.talrotia.library.components.CustomSpinner;

/**
 * The string rows of a CustomSpinner menu. With highlightSelection the selected row takes the
 * theme's selected spinner background (the others the unselected one); in drop-down mode the rows
 * show no tick, as the spinner's own text names the choice.
 */
public class CustomSpinnerTwoAdapter extends CustomSpinner.StringSpinnerAdapter {

    private final Context context;
    private boolean dropDownMode;
    private boolean highlightSelection;

    public CustomSpinnerTwoAdapter(Context context, String[] items) {
        super(items);
        this.context = context;
    }

    public void setDropDownMode(boolean dropDownMode) {
        this.dropDownMode = dropDownMode;
        notifyDataSetChanged();
    }

    public void setHighlightSelection(boolean highlightSelection) {
        this.highlightSelection = highlightSelection;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (dropDownMode) {
            view.findViewById(ViewIds.tick).setVisibility(View.GONE);
        }
        if (highlightSelection) {
            android.content.res.TypedArray ta = context.obtainStyledAttributes(new int[]{
                    position == selectedPosition ? AttrRes.com_talrotia_spinner_bg_selected : AttrRes.com_talrotia_spinner_bg_unselected});
            view.findViewById(ViewIds.item_layout).setBackgroundColor(ta.getColor(0, 0xffffffff));
            ta.recycle();
        }
        return view;
    }
}
