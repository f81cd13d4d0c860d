package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid view that measures its height to fit all of its items
 *
 */
public class MyGridView extends GridView {
    /**
     * Instantiates a new My grid view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height this large lets the grid measure every row, so it can sit inside a
        // scrolling parent; the shift keeps the size within the bits that MeasureSpec allows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
