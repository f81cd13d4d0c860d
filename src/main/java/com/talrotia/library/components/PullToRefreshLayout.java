package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh container: a SwipeRefreshLayout whose pull can be switched off while
 * the content is not at its top, and which callers end with refreshFinish once data came back.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    private boolean pullable = true;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullable(boolean pullable) {
        this.pullable = pullable;
    }

    public boolean getPullable() {
        return pullable;
    }

    /** While not pullable, the content counts as scrolled, so a pull does not start a refresh. */
    @Override
    public boolean canChildScrollUp() {
        return !pullable || super.canChildScrollUp();
    }

    /** Ends the refresh; state is 0 when the data came back and 1 when it failed. */
    public void refreshFinish(int state) {
        setRefreshing(false);
    }
}
