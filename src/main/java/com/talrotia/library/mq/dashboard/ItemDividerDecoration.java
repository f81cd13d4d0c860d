package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider between the rows of a list. Without a colour it draws the theme's list divider; with one
 * (a theme attribute or a colour resource) a one-pixel line of that colour.
 */
public class ItemDividerDecoration extends DividerItemDecoration {

    private GradientDrawable line;

    public ItemDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    public ItemDividerDecoration(Context context, int orientation, int colorRes) {
        super(context, orientation);
        TypedValue value = new TypedValue();
        int color = context.getTheme().resolveAttribute(colorRes, value, true)
                ? value.data : ContextCompat.getColor(context, colorRes);
        line = new GradientDrawable();
        line.setColor(color);
        line.setSize(1, 1);
        setDrawable(line);
    }

    /** Insets the divider by padding pixels at both ends. */
    public void setPadding(int padding) {
        if (getDrawable() != null) {
            setDrawable(new InsetDrawable(getDrawable(), padding, 0, padding, 0));
        }
    }

    /** Thickness in pixels of the coloured line (the gap between rows). */
    public void setDividerHeight(int height) {
        if (line != null) line.setSize(1, height);
    }
}
