package com.talrotia.library.components;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import app.res.StringRes2;
import app.text.AdRefreshCallback;

/**
 * A list that lets its pull-to-refresh parent pull only while it shows its top row, and that asks
 * for the next page through a footer when it is scrolled to the end of the rows it holds (not
 * while it holds none: its page asks for the first).
 */
public class MyListViewItemNoMove extends ListView implements AbsListView.OnScrollListener {

    /** True from the load-more call until the page came back (setLoadingView(false)). */
    public boolean isLoadingMore;

    private PullToRefreshLayout swipe;
    private OnScrollListener outerListener;
    private AdRefreshCallback loadMoreCallback;
    private TextView footer;

    public MyListViewItemNoMove(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public MyListViewItemNoMove(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setSwipe(PullToRefreshLayout swipe) {
        this.swipe = swipe;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        outerListener = listener;
    }

    public void setLoadMoreCallback(AdRefreshCallback callback) {
        loadMoreCallback = callback;
    }

    /** Adds the footer that, once reached, loads the next page; text size in sp. */
    public void setLoadMoreFooter(int textSize, String text) {
        if (footer == null) {
            footer = new TextView(getContext());
            footer.setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            footer.setPadding(0, pad, 0, pad);
        }
        footer.setTextSize(textSize);
        footer.setText(text);
        if (getFooterViewsCount() == 0) {
            addFooterView(footer);
        }
    }

    /** The footer with the plain loading text, at 16 sp. */
    public void setLoadMoreFooter() {
        setLoadMoreFooter(16, getContext().getString(StringRes2.com_talrotia_dividend_loading));
    }

    public void removeLoadMoreFooter() {
        if (footer != null) {
            removeFooterView(footer);
        }
    }

    /** Callers hide it in sendRequest, which RefreshContentFragment runs on its request thread: a change from there is posted. */
    public void setFooterVisibility(final boolean visible) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> setFooterVisibility(visible));
        } else if (footer != null) {
            footer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** False ends the load, so reaching the end asks for the next page again. */
    public void setLoadingView(boolean loading) {
        isLoadingMore = loading;
    }

    public boolean isLoading() {
        return isLoadingMore;
    }

    public boolean isAtTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerListener != null) {
            outerListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (swipe != null) {
            swipe.setPullable(isAtTop());
        }
        if (loadMoreCallback != null && !isLoadingMore && footer != null && footer.getVisibility() == View.VISIBLE
                && getFooterViewsCount() > 0 && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            setLoadingView(true);
            loadMoreCallback.onLoadMore();
        }
        if (outerListener != null) {
            outerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
