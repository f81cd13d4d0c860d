/*
 * Text label that switches between a selected and an unselected text color and background, both
 * taken from the theme, through setCheck; it starts unchecked with a scaled 15 text size.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.library.android.util.AppGlobals;

import app.res.AttrRes;

public class CheckableLabelView extends AppCompatTextView {

    private int selectedTextColor;
    private int unselectedTextColor;
    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    boolean checked = false;

    public CheckableLabelView(Context context) {
        super(context);

        // Reads from the context's theme; getColor and getDrawable below use indices 0 to 3 in
        // this array's order.
        TypedArray types = context.obtainStyledAttributes(new int[] {
                AttrRes.com_talrotia_flowlayout_selectgroup_txt,
                AttrRes.com_talrotia_flowlayout_unselectgroup_txt,
                AttrRes.com_talrotia_label_select_group_bg,
                AttrRes.com_talrotia_label_unselect_group_bg,
        });

        // A color missing from the theme becomes 0 (transparent), and a missing drawable becomes
        // null, which removes the background.
        this.selectedTextColor = types   .getColor(0, 0);
        this.unselectedTextColor = types .getColor(1, 0);
        this.selectedBackground = types .getDrawable(2);
        this.unselectedBackground = types.getDrawable(3);
        // The values have been read into fields, so the TypedArray can be returned to the pool.
        types.recycle();

        AppGlobals.setScaledTextSize(this, 15);
        setGravity(Gravity.CENTER_VERTICAL);
        setCheck(checked);
    }

    /**
     * Each call applies both the text color and the background for the given state, so calling it
     * again with the same value is harmless.
     */
    public void setCheck(boolean checked) {
        this.checked = checked;
        setTextColor(checked ? selectedTextColor : unselectedTextColor);
        setBackground(checked ? selectedBackground : unselectedBackground);
    }
}
