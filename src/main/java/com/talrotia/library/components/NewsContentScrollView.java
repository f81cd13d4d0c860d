package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view around one article page; it tells its listener the new vertical offset on each
 * scroll, so the reader can keep the floating ad in place.
 */
public class NewsContentScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(int scrollY);
    }

    private OnScrollListener onScrollListener;

    public NewsContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(t);
        }
    }
}
