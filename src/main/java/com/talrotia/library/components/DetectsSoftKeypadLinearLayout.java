package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A full-window layout that tells when the soft keyboard opens or closes: the keyboard shrinks it
 * by more than a quarter of its tallest height, and closing gives that height back.
 */
public class DetectsSoftKeypadLinearLayout extends LinearLayout {

    public interface SoftKeypadListener {
        void onSoftKeypadChanged(boolean visible);
    }

    private SoftKeypadListener listener;
    private int fullHeight;
    private boolean keypadVisible;

    public DetectsSoftKeypadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(SoftKeypadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // a rotation: the new width has its own full height
            fullHeight = h;
        }
        fullHeight = Math.max(fullHeight, h);
        boolean visible = h < fullHeight * 3 / 4;
        if (visible != keypadVisible) {
            keypadVisible = visible;
            if (listener != null) {
                listener.onSoftKeypadChanged(visible);
            }
        }
    }
}
