/*
 * Horizontal scroller whose instances stay at one shared horizontal offset through a ScrollSync.
 * The row the user touches becomes active, and its scroll changes are pushed to every other
 * registered row through onSelected. Scroll changes of rows that are not active are not passed on.
 * Touches and flings also set AppGlobals flags and call ChartRefresher.refresh when the gesture or
 * fling ends. Touch events are forwarded to the parent view group; a drag is delivered to it as a
 * cancel.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.talrotia.library.android.util.AppGlobals;

import chart.ChartRefresher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Custom horizontal scroll view with scroll synchronization support
 *
 */
public class MyHScrollView extends HorizontalScrollView implements IndexCallback {
    /**
     * touchStartX and touchMoved record whether the current gesture has moved over 8 pixels;
     * flinging and lastScrollX drive scrollChecker.
     */
    private int touchStartX;
    private boolean touchMoved = false;
    private boolean flinging = false;
    private int lastScrollX;
    private ScrollSync scrollObserver;


    public MyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void onSelected(int index) {
        // The value received is a horizontal scroll offset, not an item position.
        this.smoothScrollTo(index, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                AppGlobals.useUserId = true;
                if(scrollObserver != null){
                    // Before taking over, the previously active row is moved to this row's offset,
                    // so both start aligned.
                    if(scrollObserver.active != null && scrollObserver.active != this)
                        scrollObserver.active.onSelected(this.getScrollX());
                    scrollObserver.setActive(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                AppGlobals.useUserId = false;
                ChartRefresher.refresh();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void fling(int velocity) {
        super.fling(velocity);
        // Only the first fling starts the checker; further flings during one are covered by the
        // poll already running.
        if (!flinging) {
            flinging = true;
            AppGlobals.debugMode = true;
            post(scrollChecker);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the active row, or a row with no sync, runs the base handling and propagates. Rows
        // moved by propagate are not active, so they do not echo the change back.
        if(scrollObserver==null ||  this==scrollObserver.active){
            super.onScrollChanged(l, t, oldl, oldt);
            if (scrollObserver != null)
                scrollObserver.propagate(this, l);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base scroller handles every event first; the return values below only decide whether
        // later events keep arriving.
        super.onTouchEvent(event);
        ViewGroup listView = (ViewGroup) this.getParent();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMoved = false;
                touchStartX = (int) event.getX();

                if (listView != null)
                    listView.onTouchEvent(event);

                // The gesture is claimed only when there is content to scroll.
                return this.getChildCount() > 0;
            case MotionEvent.ACTION_MOVE:
                final int deltaX = touchStartX - (int) event.getX();
                // Once the 8-pixel threshold is passed, touchMoved stays true until the next
                // ACTION_DOWN.
                if (touchMoved || Math.abs(deltaX) > 8) {
                    touchMoved = true;
                }
                return true;
            // This case falls through into ACTION_CANCEL, so the parent always receives the end of
            // the gesture. The base scroller has already seen it as ACTION_UP.
            case MotionEvent.ACTION_UP:
                // a drag is passed on to the parent as a cancel
                if (touchMoved)
                    event.setAction(MotionEvent.ACTION_CANCEL);
            case MotionEvent.ACTION_CANCEL:
                if (listView != null)
                    listView.onTouchEvent(event);
                return true;
        }

        return true;
    }

    /**
     * Sets scroll view observer.
     *
     * @param observable the observable
     */
    public void setScrollViewObserver(ScrollSync observable) {
        this.scrollObserver = observable;
        if(observable != null) {
            observable.addObserver(this);
            // Posted, so the initial scroll to the shared position runs on a later pass of the
            // message loop.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(scrollObserver.getPosition(),0);
                }
            });
        }
    }



    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {

            // Polls every 200 ms. The fling counts as finished once the offset has not changed
            // since the last poll, for example 300 and then 300 again.
            if (flinging && getScrollX() == lastScrollX) {
                // fling has stopped
                AppGlobals.debugMode = false;
                ChartRefresher.refresh();
                flinging = false;
                // Clears any pending repost of the checker.
                removeCallbacks(this);
            } else {

                lastScrollX = getScrollX();
                postDelayed(this, 200);
            }
        }
    };

    /**
     * The type Scroll sync.
     */
    public static class ScrollSync {
        /**
         * The Observers.
         */
        List observers = new ArrayList();
        /**
         * The Active.
         */
        IndexCallback active;
        /**
         * The last propagated offset; setScrollViewObserver scrolls newly attached rows to it.
         */
        private int position;

        /**
         * Add observer.
         *
         * @param callback the callback
         */
        void addObserver(IndexCallback callback) {
            // The contains check keeps a row from being registered twice when it is attached
            // again.
            if (!observers.contains(callback))
                observers.add(callback);
        }

        /**
         * Sync all.
         */
        public void syncAll() {
            // Unlike propagate, this also moves the active row, so every observer lands on the
            // stored position.
            for (Iterator it = observers.iterator(); it.hasNext(); ) {
                IndexCallback call = (IndexCallback) it.next();
                call.onSelected(position);
            }
        }

        /**
         * Propagate.
         *
         * @param from  the from
         * @param index the index
         */
        void propagate(IndexCallback from, int index) {
            // The position is stored before notifying. The source row is skipped because it is
            // already at this offset.
            position = index;
            for (Iterator it = observers.iterator(); it.hasNext(); ) {
                IndexCallback call = (IndexCallback) it.next();
                if (from != call)
                    call.onSelected(index);
            }
        }

        /**
         * Gets position.
         *
         * @return the position
         */
        public int getPosition() {
            return position;
        }

        /**
         * Sets active.
         *
         * @param active the active
         */
        void setActive(IndexCallback active) {
            this.active = active;
        }

        /** Releases the active view, so no row passes its scroll on until one is touched again. */
        public void close() {
            active = null;
        }
    }
}
