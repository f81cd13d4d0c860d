/*
 * Builds a Toast on the application context with the inflated toast_popup layout, and keeps the
 * one last shown in a static field. show() cancels that earlier toast before showing its own, and
 * clear() cancels it without showing another. Durations of 1 or more map to the long toast length,
 * and anything lower maps to the short one.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * The app's toast: the toast_popup layout with the message, at most one on screen (a new one
 * replaces the last; clear() takes it away). Duration 0 is short, 1 long.
 */
public class CustomToast implements IToast {

    /**
     * Shared by all instances; it is set only in show() and reset only in clear().
     */
    private static Toast current;

    private final Toast toast;

    public CustomToast(Context context) {
        // The application context keeps the toast from holding a reference to an activity.
        toast = new Toast(context.getApplicationContext());
    }

    public static CustomToast makeText(Context context, CharSequence text, long duration) {
        CustomToast custom = new CustomToast(context);
        View view = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_toast_popup, null);
        ((TransTextView) view.findViewById(ViewIds.text)).setText(String.valueOf(text));
        custom.setView(view);
        custom.setDuration(duration);
        return custom;
    }

    public static void clear() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    public void setView(View view) {
        toast.setView(view);
    }

    @Override
    public View getView() {
        return toast.getView();
    }

    @Override
    public void show() {
        clear();
        current = toast;
        toast.show();
    }

    @Override
    public IToast setDuration(long duration) {
        // For example, 0 or any negative value gives LENGTH_SHORT, while 1 or 5000 gives
        // LENGTH_LONG.
        toast.setDuration(duration >= 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return this;
    }

    @Override
    public IToast setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }
}
