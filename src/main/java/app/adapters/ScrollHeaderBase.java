/*
 * Base adapter for tables with a fixed left column and a horizontally scrolling header. bindHeader
 * sizes the header, registers its scroll view with one ScrollSync that rows can share through
 * getScrollObserver, and splits the remaining screen width evenly across the columns. columnWidth
 * stays 0 until bindHeader runs.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.MyHScrollView;

import java.util.HashMap;
import java.util.Map;

public abstract class ScrollHeaderBase extends AdCapableAdapter {
    protected Map dataMap;
    protected Object[] rowData = null;
    MyHScrollView.ScrollSync scrollObserver;
    int columnWidth;
    int fixedWidth = 130;
    private int columnCount =2;
    protected int rightPadding;

    public ScrollHeaderBase(Map dataMap){
        new HashMap();
        this.dataMap =dataMap;
        scrollObserver=new MyHScrollView.ScrollSync();
    }

    public MyHScrollView.ScrollSync getScrollObserver(){ return scrollObserver; }
    private MyHScrollView scrollView;

    /**
     * params[0], if given, sets the fixed column width and params[1] the column count. Both keep
     * their earlier values when omitted.
     */
    public void bindHeader(View headerView, int... params) {
        if (params != null) {
            if (params.length > 0) {
                fixedWidth = params[0];
            }
            if (params.length > 1) {
                this.columnCount = params[1];
            }
        }

        AppJumpUtil.setViewSize(headerView.findViewById(ViewIds.fix_header), fixedWidth, 0);
        AppJumpUtil.setViewSize(headerView.findViewById(ViewIds.gesture), 21, 11);
        scrollView = (MyHScrollView) headerView.findViewById(ViewIds.scroll_header);
        scrollView.setScrollViewObserver(scrollObserver);

        // Padding is applied before the width is computed, so it counts in the ancestor padding
        // total.
        if (rightPadding > 0) {
            scrollView.setPadding(0, 0, rightPadding, 0);
        }

        computeColumnWidth();
    }


    private void computeColumnWidth(){
        // More than three columns size against AppJumpUtil.baseSize, while fewer use screenValue.
        int screenWidthValue = (columnCount > 3) ? AppJumpUtil.baseSize : AppJumpUtil.screenValue;
        int fixedWidthInPixels = (int)(fixedWidth * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        int availableWidth = screenWidthValue - fixedWidthInPixels;

        View currentView = scrollView;
        int totalPadding = 0;
        // Adds left and right padding of the scroll view and each of its ancestors.
        while (currentView != null) {
            totalPadding += currentView.getPaddingLeft() + currentView.getPaddingRight();
            currentView = (View) currentView.getParent();
        }

        // Example: screen 1080, fixed 130 at scale 1 and density 3 (390), padding 30, two columns
        // give (1080 − 390 − 30) / 2 = 330. columnCount must be nonzero.
        columnWidth = (availableWidth - totalPadding) / columnCount;

        applyColumnWidths(scrollView);
    }

    protected void applyColumnWidths(MyHScrollView scrollView) {
        ViewGroup root = (ViewGroup) scrollView.getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // A width of zero or less leaves each header cell's layout width unchanged.
            if (columnWidth > 0) {
                child.getLayoutParams().width = columnWidth;
            }
        }
    }

    public void setColumnCount(int columnCount) {
        // The new count takes effect on the next bindHeader call, which recomputes the widths.
        this.columnCount = columnCount;
    }
}
