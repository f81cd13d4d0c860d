/*
 * Extends NestedScrollView to report scroll start, each scroll position and scroll stop to one
 * OnScrollStateListener, and touch-downs to an optional KeypadInterface. Stop is debounced: every
 * scroll change cancels the pending main-looper Runnable and posts a new one 200 ms out, so
 * onScrollStopped fires only after 200 ms with no change. The isScrolling flag links the three
 * callbacks: the first change or a touch-down sets it, and the debounced Runnable clears it.
 */
package com.talrotia.library.android.mq.global.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class ObservableNestedScrollView extends NestedScrollView {

    private OnScrollStateListener scrollListener;
    private Handler scrollHandler;
    private Runnable scrollRunnable;
    /**
     * True from the first scroll change or a touch-down until the debounced Runnable runs; it
     * keeps onScrollChanged from firing onScrollStarted more than once per burst.
     */
    private boolean isScrolling = false;
    private int lastScrollY = 0;

    public interface OnScrollStateListener {
        void onScrollStarted();
        void onScrolled(int scrollY);
        void onScrollStopped();
    }

    public ObservableNestedScrollView(@NonNull Context context) {
        super(context);
        init();
    }

    public ObservableNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        scrollHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the pending Runnable on detach keeps a late onScrollStopped from reaching the
        // listener; the flag is left as it was.
        if (scrollRunnable != null) {
            scrollHandler.removeCallbacks(scrollRunnable);
        }
    }

    public void setOnScrollStateListener(OnScrollStateListener listener) {
        this.scrollListener = listener;
    }
    private KeypadInterface keypadInterface;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(t);

            if (!isScrolling) {
                isScrolling = true;
                scrollListener.onScrollStarted();
            }

            // Cancelling before reposting is the debounce: changes at 0, 100 and 150 ms leave only
            // the last Runnable, which fires at 350 ms.
            if (scrollRunnable != null) {
                scrollHandler.removeCallbacks(scrollRunnable);
            }

            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isScrolling) {
                        isScrolling = false;
                        if (scrollListener != null) {
                            scrollListener.onScrollStopped();
                        }
                    }
                }
            };

            scrollHandler.postDelayed(scrollRunnable, 200);
        }
        lastScrollY = t;
    }
    private float startX;
    private float startY;

    private boolean isScrollingHorizontally = false;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch-down fires onScrollStarted whatever the flag says; since only onScrollChanged
        // posts the stop Runnable, a touch with no scroll leaves isScrolling true until a later
        // scroll change.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isScrolling = true;
            if (scrollListener != null) {
                scrollListener.onScrollStarted();
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setKeypadInterface(@Nullable KeypadInterface listener) {
        this.keypadInterface = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        // Always returns the superclass result, so the direction tracking below never changes
        // whether this view intercepts.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录初始触摸点
                startX = ev.getX();
                startY = ev.getY();
                isScrollingHorizontally = false;
                if (null != keypadInterface) {
                    keypadInterface.onTouchDown();
                }
                break;

            // Direction is recomputed from the down point on every move, and equal distances count
            // as vertical; e.g. down at (10,10) and a move to (40,20) give dx 30 and dy 10, so
            // horizontal.
            case MotionEvent.ACTION_MOVE:
                // 计算水平和垂直方向的移动距离
                float x = ev.getX();
                float y = ev.getY();
                float dx = Math.abs(x - startX);
                float dy = Math.abs(y - startY);

                // 判断是否为水平滑动
                if (dx > dy) {
                    isScrollingHorizontally = true;
                } else {
                    isScrollingHorizontally = false;
                }
                break;
        }

        // 将事件传递给父类处理
        return super.onInterceptTouchEvent(ev);
    }

}
