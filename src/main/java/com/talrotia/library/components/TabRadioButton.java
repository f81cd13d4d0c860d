package com.talrotia.library.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.RadioButton;

import app.res.DrawableRes;

/**
 * Customized RadioButton
 */
public class TabRadioButton extends RadioButton {

    //Current Context
    Context context;

    public TabRadioButton(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * StateListDrawable picks the first state set that matches, so the two-state entries must stay
     * ahead of the single checked/unchecked ones. The empty fallback is reached only for states
     * that match nothing above it.
     */
    private void buildDrawableStates(Drawable buttonOn, Drawable buttonOff) {
        StateListDrawable sld = new StateListDrawable();
        // Loaded but only used in the final catch-all entry.
        Drawable highlight = getResources().getDrawable(DrawableRes.com_talrotia_bottom_bar_highlight);

        // Unchecked without window focus
        sld.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_window_focused}, buttonOff);

        // Need to handle both checked and pressed at the same time
        sld.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_pressed}, buttonOn);
        sld.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_pressed}, buttonOff);

        // Need to handle both checked and focused at the same time
        sld.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_focused}, buttonOn);
        sld.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_focused}, buttonOff);

        // Common state handling
        sld.addState(new int[]{android.R.attr.state_checked}, buttonOn);
        sld.addState(new int[]{-android.R.attr.state_checked}, buttonOff);

        // Fallback when no other rule applies
        sld.addState(new int[]{}, highlight);
        setButtonDrawable(sld);
    }

    /**
     * Builds the off and on icons from the same icon and text, differing only by the selected flag
     * and colour.
     */
    public void setButtonIcons(String text, int icon, int iconOffColor, int iconOnColor){
        Drawable offDrawable = new NavIconDrawable(context, icon, text, false,iconOffColor);
        Drawable onDrawable = new NavIconDrawable(context, icon, text,  true,iconOnColor);
        buildDrawableStates(onDrawable, offDrawable);
    }
}
