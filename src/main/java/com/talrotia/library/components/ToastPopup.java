/*
 * Holds a message and an optional icon until show inflates the toast layout for the current
 * activity. show fills that layout and hands it to a CustomToast centred on the screen. Text size
 * defaults to 18 and is read only inside show, so setTextSize has to come before it.
 */
package com.talrotia.library.components;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talrotia.library.android.util.AppGlobals;

import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * A short message in the middle of the screen, with a success or error sign above it (none when
 * the icon is null).
 */
public class ToastPopup {

    private final String message;
    private final Drawable icon;
    private float textSize = 18;

    public ToastPopup(String message, Drawable icon) {
        this.message = message;
        this.icon = icon;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void show() {
        // AppGlobals.currentActivity has to be set when show runs, since both the toast and the
        // inflater use it.
        CustomToast toast = new CustomToast(AppGlobals.currentActivity);
        View view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_toast_popup, null);
        TransTextView text = view.findViewById(ViewIds.text);
        ImageView info = view.findViewById(ViewIds.info);
        text.setTextSize(textSize);
        text.setText(message);
        // Without an icon the image view keeps whatever visibility the layout gives it.
        if (icon != null) {
            info.setImageDrawable(icon);
            info.setVisibility(View.VISIBLE);
        }
        toast.setView(view);
        toast.setDuration(0L);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
