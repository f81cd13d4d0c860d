/*
 * Builds one grey 6 dp circle per page of the pager's adapter and repaints the current one white
 * on each page change. In loop mode two adapter pages are left out. An adapter position is shifted
 * back by one and wrapped, so each copy page lights the dot of the real page it copies. setLoop
 * must be called before setViewPager, because the dot count is fixed when the dots are built.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, the current one filled. In a looping pager the
 * first and last pages are copies of the last and first real pages and get no dot of their own.
 */
public class CircleIndicator extends LinearLayout {

    private boolean loop;

    public CircleIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setViewPager(ViewPager pager) {
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // For example, 5 adapter pages in loop mode give 3 dots, and fewer than 2 pages give none.
        final int dots = loop ? Math.max(count - 2, 0) : count;
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < dots; i++) {
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.GRAY);
            dot.setBackground(circle);
            LayoutParams lp = new LayoutParams(size, size);
            // Half a dot on each side, so neighbouring dots sit one dot width apart.
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, lp);
        }
        select(pager.getCurrentItem(), dots);
        // The listener keeps this call's dot count, so it does not follow later changes to the
        // adapter's page count.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position, dots);
            }
        });
    }

    private void select(int position, int dots) {
        if (dots == 0) {
            return;
        }
        // With 3 dots, position 0 (the copy of the last page) gives (0-1+3)%3 = 2, position 1
        // gives 0, and position 4 (the copy of the first page) gives 6%3 = 0.
        int index = loop ? (position - 1 + dots) % dots : position;
        for (int i = 0; i < dots; i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == index ? Color.WHITE : Color.GRAY);
        }
    }
}
