/*
 * Pager that raises a global flag while a finger is down: on touch down it sets
 * AppGlobals.useUserId, and on up or cancel it clears the flag and calls ChartRefresher.refresh(),
 * then always lets the normal ViewPager handling run. Separately, canChildScroll (off by default,
 * set through setCanChildScroll) decides whether nested views may take horizontal drags before the
 * pager pages.
 */
package com.talrotia.library.marketdata.watchlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppGlobals;

import chart.ChartRefresher;

/**
 * 触摸时标记正在触摸，松开或取消后清除标记并恢复刷新
 */
public class MyViewPagerScrollNoRefreshWhenTouch extends ViewPager {

    public MyViewPagerScrollNoRefreshWhenTouch(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While false, canScroll reports that no child can scroll, so every horizontal drag goes to
     * the pager itself.
     */
    private boolean canChildScroll = false;

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (canChildScroll) {
            return super.canScroll(v, checkV, dx, x, y);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only down, up and cancel are checked; move and pointer actions leave the flag as it is.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppGlobals.useUserId = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            AppGlobals.useUserId = false;
            ChartRefresher.refresh();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            AppGlobals.useUserId = false;
            ChartRefresher.refresh();
        }
        // The flag is updated before delegating, so paging itself is not affected by it.
        return super.onTouchEvent(ev);
    }

    public void setCanChildScroll(boolean canChildScroll) {
        this.canChildScroll = canChildScroll;
    }
}
