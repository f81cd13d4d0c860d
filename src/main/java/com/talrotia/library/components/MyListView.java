package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Custom ListView that disables touch events and prevents scrolling
 *
 */
public class MyListView extends ListView {

    /**
     * Instantiates a new My list view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Returning false ignores all touches, so the list never scrolls itself.
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures all rows at full height so the list can sit inside a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
