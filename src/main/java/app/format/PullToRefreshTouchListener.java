/*
 * Lets a pull-to-refresh layout start a pull only while the list it wraps is scrolled to its top,
 * and re-enables pulling when the finger lifts.
 */
package app.format;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.talrotia.library.components.PullToRefreshLayout;

public class PullToRefreshTouchListener implements View.OnTouchListener {
    PullToRefreshLayout pullToRefreshLayout;

    public PullToRefreshTouchListener(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if(view instanceof AbsListView) {
            AbsListView listView = (AbsListView) view;
            boolean isInsideListView = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // 判断listview是否到顶
                    if (listView.getFirstVisiblePosition() == 0) {
                        View topChildView = listView.getChildAt(0);
                        if (topChildView == null || topChildView.getTop() >= 0) {
                            isInsideListView = true;
                        }
                    }
                    pullToRefreshLayout.setPullable(isInsideListView);
                    break;
                case MotionEvent.ACTION_UP:
                    pullToRefreshLayout.setPullable(true);
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the event to the list, so normal scrolling keeps working.
        return false;
    }

}
