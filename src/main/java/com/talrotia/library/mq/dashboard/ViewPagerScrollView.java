/*
 * Scroll view that stops intercepting a drag once the horizontal distance moved since the last
 * down exceeds the vertical distance, leaving horizontal swipes to its children; in every other
 * case MyScrollView decides.
 */
package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrotia.library.components.MyScrollView;

public class ViewPagerScrollView extends MyScrollView {
    private float lastX, lastY;
    private float sumDy, sumDx;

    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sumDy = sumDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = ev.getX();
                float newY = ev.getY();
                float dx = Math.abs(newX - lastX);
                float dy = Math.abs(newY - lastY);
                sumDx += dx;
                sumDy += dy;
                lastX = newX;
                lastY = newY;
                // For example, moves of (5, 2) then (4, 3) sum to 9 across and 5 down, so the
                // gesture is left to the child.
                if (sumDx > sumDy) {
                    return false; //不拦截
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
