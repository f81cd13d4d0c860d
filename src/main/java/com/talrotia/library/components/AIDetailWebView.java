package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web view of the AI and ETF detail pages. While a chart inside the page is being touched,
 * the page sets disableParentTouch, and the parents (pager, pull-to-refresh) then leave the
 * gesture to the page.
 */
public class AIDetailWebView extends WebView {
    private boolean disableParentTouch;

    public AIDetailWebView(Context context) {
        super(context);
    }

    public AIDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableParentTouch(boolean disableParentTouch) {
        this.disableParentTouch = disableParentTouch;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disableParentTouch);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableParentTouch && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
