package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppGlobals;

import chart.ChartRefresher;

/**
 * Linear layout that prevents refreshing when touched
 *
 */
public class MyLinerLayoutNoRefreshWhenTouch extends LinearLayout {

    /**
     * Is touch active boolean.
     *
     * @return the boolean
     */
    public boolean isTouchActive() {
        return touchActive;
    }

    boolean touchActive = false;

    /**
     * Instantiates a new My liner layout no refresh when touch.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyLinerLayoutNoRefreshWhenTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Marks a touch in progress and triggers a chart refresh once it ends or is cancelled;
        // other actions, such as pointer events, leave the state unchanged.
        if(ev.getAction()==MotionEvent.ACTION_DOWN){

            touchActive = true;
            AppGlobals.useUserId = true;
        }else  if(ev.getAction()==MotionEvent.ACTION_UP){
            touchActive = false;
            AppGlobals.useUserId = false;
            ChartRefresher.refresh();
        }else  if(ev.getAction()==MotionEvent.ACTION_CANCEL){
            touchActive = false;
            AppGlobals.useUserId = false;
            ChartRefresher.refresh();
        }

        return super.dispatchTouchEvent(ev);
    }
}
