/*
 * Reports each vertical offset to an OnScrollListener and brackets every scroll with start and
 * stop calls to an OnScrollStatusListener. The scrolling flag ties the two ends together:
 * onScrollChanged raises it and fires onScrollStart on the first offset change after a stop, and
 * stopCheck lowers it and fires onScrollStop. A stop is found by polling: on finger up or cancel
 * the offset is recorded and checked again every STOP_CHECK_MS until two readings match, so a
 * fling counts as one scroll. Each offset change also lets the attached PullToRefreshLayout pull
 * only at offset 0.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that tells its listeners where it is and when a scroll starts and stops, and
 * lets its pull-to-refresh parent pull only while it is at its top.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    public interface OnScrollStatusListener {
        void onScrollStart();

        void onScrollStop();
    }

    /** A scroll counts as stopped once the position held still this long. */
    private static final int STOP_CHECK_MS = 100;

    private PullToRefreshLayout swipe;
    private OnScrollListener scrollListener;
    private OnScrollStatusListener statusListener;
    private boolean noRequestFocus;
    private boolean scrolling;
    private int lastCheckedY;

    /**
     * Posted again and again while the offset keeps changing, so the chain ends only after one
     * full interval without movement.
     */
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastCheckedY) {
                scrolling = false;
                if (statusListener != null) {
                    statusListener.onScrollStop();
                }
            } else {
                // Still moving, for example 480 now against 300 before: 480 becomes the new
                // reference and the check runs again after STOP_CHECK_MS.
                lastCheckedY = getScrollY();
                postDelayed(this, STOP_CHECK_MS);
            }
        }
    };

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipe(PullToRefreshLayout swipe) {
        this.swipe = swipe;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnScrollStatusListener(OnScrollStatusListener listener) {
        statusListener = listener;
    }

    /** True keeps the view where it is when a child takes the focus. */
    public void setNoRequestFocus(boolean noRequestFocus) {
        this.noRequestFocus = noRequestFocus;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Skipping super keeps ScrollView from scrolling a newly focused child into view.
        if (noRequestFocus) {
            return;
        }
        super.requestChildFocus(child, focused);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipe != null) {
            // Any offset above 0, even 1, blocks the pull, so a downward drag scrolls the content
            // back up before it can refresh.
            swipe.setPullable(t == 0);
        }
        if (scrollListener != null) {
            scrollListener.onScroll(t);
        }
        // Only the first change after a stop reports a start; later changes of the same scroll
        // find the flag already raised.
        if (!scrolling) {
            scrolling = true;
            if (statusListener != null) {
                statusListener.onScrollStart();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastCheckedY = getScrollY();
            // Drops a pending check so that repeated lifts never run two polling chains at once.
            removeCallbacks(stopCheck);
            postDelayed(stopCheck, STOP_CHECK_MS);
        }
        return super.onTouchEvent(ev);
    }
}
