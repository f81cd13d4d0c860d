package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * Web view whose page can keep its touches from the scrolling parents, e.g. while a chart in the
 * page is being dragged.
 */
public class AIDetailWebView extends MyWebView {
    private boolean disableParentTouch;

    public AIDetailWebView(Context context) {
        super(context);
    }

    public AIDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableParentTouch(boolean disable) {
        disableParentTouch = disable;
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(disable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableParentTouch && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
