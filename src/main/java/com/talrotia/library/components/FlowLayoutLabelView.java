/*
 * Text label for the flow layout that switches between selected and unselected backgrounds and
 * text colors read from the theme, plus a dashboard style with its own colors. setCheck flips the
 * state and the look, and FlowLayout's CheckableItem calls it whenever its own checked state
 * changes.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.library.android.util.AppGlobals;

import app.res.AttrRes;

public class FlowLayoutLabelView extends AppCompatTextView {

    private int selectedTextColor;
    private int unselectedTextColor;
    private int dashboardTextColor;
    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    private Drawable dashboardBackground;
    public boolean checked = false;

    public FlowLayoutLabelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context);
    }

    public FlowLayoutLabelView(Context context) {
        super(context);
        applyAttributes(context);
    }

    public void applyAttributes(Context context) {
        // Indices follow this array's order; missing colors give 0 and missing drawables give
        // null.
        TypedArray array = context.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_flowlayout_select_txt,
                AttrRes.com_talrotia_flowlayout_unselect_txt,
                AttrRes.com_talrotia_label_selectbg,
                AttrRes.com_talrotia_label_unselectbg,
                AttrRes.com_talrotia_dashboard_label_bg,
                AttrRes.com_talrotia_dashboard_label_txt,
        });
        selectedTextColor = array.getColor(0, 0);
        unselectedTextColor = array.getColor(1, 0);
        selectedBackground = array.getDrawable(2);
        unselectedBackground = array.getDrawable(3);
        dashboardBackground = array.getDrawable(4);
        dashboardTextColor = array.getColor(5, 0);
        setGravity(Gravity.CENTER);
        array.recycle();
        // checked is false during construction, so the unselected look is applied first; calling
        // applyAttributes later re-reads the theme and reapplies the current state and size 15.
        setBackground(checked ? selectedBackground : unselectedBackground);
        setTextColor(checked ? selectedTextColor : unselectedTextColor);
        AppGlobals.setScaledTextSize(this, 15.0F);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The dashboard look stays only until the next setCheck, which puts back the selected or
     * unselected colors but leaves the text size at 13.
     */
    public void applyDashboardStyle() {
        setBackground(dashboardBackground);
        setTextColor(dashboardTextColor);
        AppGlobals.setScaledTextSize(this, 13.0F);
    }

    public void setCheck(boolean check) {
        checked = check;
        setBackground(check ? selectedBackground : unselectedBackground);
        setTextColor(checked ? selectedTextColor : unselectedTextColor);
    }


    public void setIsNews(boolean isNews) {
        AppGlobals.setScaledTextSize(this, 14.0F);
    }
}
