/*
 * ViewPager that sizes itself to its content when its parent leaves the height UNSPECIFIED, as a
 * scroll view does. The height_by_current_child_only attribute chooses the source height. Either
 * it is the tallest child, or it is only the child showing the current page, raised to at least
 * minHeight. The pager is then measured again with that exact height.
 */
package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.res.StyleableIds;
import app.res.ViewIds;

public class DashboardViewPager extends ViewPager {
    /**
     * The value -1 sets no effective floor, because measured heights are never negative; it is
     * consulted only in current-child mode.
     */
    private int minHeight = -1;

    private boolean heightByCurrentChildOnly = false;

    public DashboardViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.DashboardViewPager);
        // The TypedArray is recycled once the attribute is read, as in the grid view.
        heightByCurrentChildOnly = a.getBoolean(StyleableIds.DashboardViewPager_height_by_current_child_only, false);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A parent that imposed a height mode other than UNSPECIFIED keeps that height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) return;
        int height = 0;
        if (heightByCurrentChildOnly) {
            // Child order need not match page order. When the child at the current index carries a
            // tag_key_data position other than the current item, the children are searched for the
            // one tagged with it; an untagged child is used as is.
            View currentChild = getChildAt(getCurrentItem());

            if (currentChild.getTag(ViewIds.tag_key_data) != null) {
                if ((int) currentChild.getTag(ViewIds.tag_key_data) != getCurrentItem()) {

                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i).getTag(ViewIds.tag_key_data) != null
                                && (int) getChildAt(i).getTag(ViewIds.tag_key_data) == getCurrentItem()) {
                            currentChild = getChildAt(i);
                        }
                    }
                }
            }

            currentChild.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = currentChild.getMeasuredHeight();

            if (height < minHeight) height = minHeight;

        } else {
            // Every child is measured, so the pager keeps the height of its tallest page whichever
            // page is showing.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height) height = h;
            }
        }

        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    /**
     * This method is used to set minimum height for viewPager child view.
     */
    public void setMinHeight(int minHeight) {
        // No new layout is requested here, so the value takes effect at the next measure pass.
        this.minHeight = minHeight;
    }
}
