package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout that keeps its current width as its tag.
 *
 */
public class MyLinearLayout4BrokerTrans extends LinearLayout {

    /**
     * Instantiates a new My linear layout 4 broker trans.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyLinearLayout4BrokerTrans(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The tag holds the current width as an Integer; it is updated after both measure and
        // layout, since the width can change at either step.
        setTag(getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setTag(getWidth());
    }
}
