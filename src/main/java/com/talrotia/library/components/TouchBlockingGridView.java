/*
 * Grid view that swallows every ACTION_MOVE event, so a drag doesn't scroll it, while down and up
 * events still reach it for taps.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

public class TouchBlockingGridView extends GridView {
    public TouchBlockingGridView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
