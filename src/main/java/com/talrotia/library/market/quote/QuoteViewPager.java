/*
 * A ViewPager whose height follows the measured height of the current page's registered view.
 * Views are registered by page index. setCurrentPage records the index and pushes the last
 * measured height into the layout params. onMeasure then measures that page's view with unbounded
 * height and forces the pager to exactly that height. Touch paging can be switched off.
 */
package com.talrotia.library.market.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class QuoteViewPager extends ViewPager {
    private int currentPage;
    /**
     * Height from the last measure pass; stays 0 until a registered page view has been measured.
     */
    private int pageHeight = 0;
    /**
     * Maps page index to view; registering the same index again replaces the earlier view.
     */
    private HashMap childViews = new LinkedHashMap();
    private boolean scrollable = true;

    public QuoteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        // Pages are looked up by index, so this size check works as a bound only when views are
        // registered under indexes 0 to n-1, as setChildViews does.
        if (childViews.size() > currentPage) {
            // The cast requires a LinearLayout parent. setLayoutParams requests a new layout, so
            // onMeasure recomputes the height for the newly selected page.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageHeight);
            } else {
                layoutParams.height = pageHeight;
            }

            setLayoutParams(layoutParams);
        }
    }

    public void addChildView(View view, int pageIndex) {
        childViews.put(pageIndex, view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (childViews.size() > currentPage) {
            View view = (View) childViews.get(currentPage);
            if (view != null) {
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED));
                pageHeight = view.getMeasuredHeight();
            }
        }

        int height = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling disabled, the event is consumed without reaching the pager, so swipes do
        // not change pages.
        if (scrollable == false) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setChildViews(List<View> list){
        for (int i = 0; i < list.size(); i++) {
            View view = list.get(i);
            addChildView(view,i);
        }
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
