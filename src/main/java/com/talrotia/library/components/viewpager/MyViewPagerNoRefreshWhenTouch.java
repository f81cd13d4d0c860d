/*
 * ViewPager that sets the global AppGlobals.useUserId flag while a touch gesture is in progress.
 * When the gesture ends or is cancelled, it clears the flag and refreshes charts through
 * ChartRefresher. While AppGlobals.flag is set, it stops intercepting move events. Any exception
 * thrown during dispatch or interception is printed, and the event is reported as not handled.
 */
package com.talrotia.library.components.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppGlobals;

import chart.ChartRefresher;

public class MyViewPagerNoRefreshWhenTouch extends ViewPager {

    public MyViewPagerNoRefreshWhenTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Cleared again by the matching ACTION_UP or ACTION_CANCEL below.
                AppGlobals.useUserId = true;
            } else if(ev.getAction() == MotionEvent.ACTION_UP) {
                AppGlobals.useUserId = false;
                ChartRefresher.refresh();
            }else if(ev.getAction() == MotionEvent.ACTION_CANCEL) {
                AppGlobals.useUserId = false;
                ChartRefresher.refresh();
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Returning false on ACTION_MOVE keeps the pager from claiming a drag from its child
            // while the flag is set.
            if(ev.getAction() == MotionEvent.ACTION_MOVE && AppGlobals.flag) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
