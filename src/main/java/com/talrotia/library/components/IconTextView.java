/*
 * Lays out an icon ImageView and a TransTextView side by side, in the order given by the styled
 * gravity attribute. "right" puts the icon after the text, and any other value puts it first. A
 * scaled 5-unit gap sits on the icon's side that faces the text. The setters pass their values
 * straight to the inner views.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppGlobals;

import app.res.StyleableIds;

/**
 * The type Icon text view.
 */
public class IconTextView extends LinearLayout {
    private Drawable iconDrawable;
    private String gravity;
    private ImageView iconView;
    private TransTextView textView;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        // The same attrs are handed to the inner text view, so it reads the XML attributes given
        // to this layout.
        textView = new TransTextView(context,attrs);

        LinearLayout.LayoutParams params4mine = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);




        int mar5 = (int) ( 5 * AppGlobals.getScaleFactor() * AppGlobals.density);




        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.TestView);
        // The value is null when the attribute is absent; the icon view then stays empty at wrap
        // size.
        iconDrawable = a.getDrawable(StyleableIds.TestView_iconVisible);
        gravity = a.getString(StyleableIds.TestView_gravity);
        setOrientation(HORIZONTAL);
        // Only the exact string "right" flips the order; a null or any other value gives
        // icon-first.
        if("right".equals(gravity)) {
            addView(textView);
            params4mine.setMargins(mar5, 0, 0, 0);
            iconView.setLayoutParams(params4mine);
            addView(iconView);
        }else{
            addView(iconView);
            params4mine.setMargins(0, 0, mar5, 0);
            iconView.setLayoutParams(params4mine);
            addView(textView);
        }

        if (iconDrawable != null){
            iconView.setImageDrawable(iconDrawable);
            // The fixed 25x25 size is applied only to an icon from XML; setImage does not resize.
            AppGlobals.setViewSize(iconView, 25, 25);
        }

        // The TypedArray is released after all reads; it must not be used after this.
        a.recycle();
    }

    /**
     * Sets icon visible.
     *
     * @param visible the visible
     */
    public void setIconVisible(boolean visible){
        iconView.setVisibility(visible ? VISIBLE : GONE );
    }

    /**
     * Sets image.
     *
     * @param iconDrawable the icon drawable
     */
    public void setImage(Drawable iconDrawable){
        this.iconDrawable = iconDrawable;
        iconView.setImageDrawable(iconDrawable);
    }

    /**
     * Sets text.
     *
     * @param text the text
     */
    public void setText(String text){
        textView.setText(text);
    }

    /**
     * Sets text color.
     *
     * @param color the color
     */
    public void setTextColor(int color){
        textView.setTextColor(color);
        invalidate();
    }

    /**
     * Sets text size.
     *
     * @param textSize the text size
     */
    public void setTextSize(float textSize){
        textView.setTextSize(textSize);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility is copied to the text view on every call, both hiding and showing. The icon's
        // own visibility is left to setIconVisible.
        textView.setVisibility(visibility);
    }
}
