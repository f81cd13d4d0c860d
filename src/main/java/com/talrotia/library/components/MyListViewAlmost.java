package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.talrotia.library.android.util.AppGlobals;

import chart.ChartRefresher;

/**
 * Custom list view that disables scrolling while preserving touch events
 *
 */
public class MyListViewAlmost extends ListView {

    /**
     * Instantiates a new My list view almost.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyListViewAlmost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction() includes the pointer index, so only single-pointer DOWN, UP and CANCEL match
        // here.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                AppGlobals.useUserId = true;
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
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full-height measuring shows every row, so there is nothing for the list to scroll within
        // itself.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
