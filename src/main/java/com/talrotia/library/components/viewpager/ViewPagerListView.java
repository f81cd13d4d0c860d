package com.talrotia.library.components.viewpager;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrotia.library.android.util.AppFlags;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.quote.update.QuoteUpdateManager;

/**
 * A {@link ListView} for use inside a view pager: it does not intercept mostly horizontal
 * drags, so the pager can handle them, and it only lets an attached pull-to-refresh layout
 * pull while the list is scrolled to the top.
 */
public class ViewPagerListView extends ListView implements AbsListView.OnScrollListener {
	private float lastX;
	private float lastY;
	private float totalDx;
	private float totalDy;
	private PullToRefreshLayout swipeLayout;
	
	public ViewPagerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnScrollListener(this);
		configureScrollBar();
	}

	public ViewPagerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnScrollListener(this);
		configureScrollBar();
	}

	public ViewPagerListView(Context context) {
		super(context);
		this.setOnScrollListener(this);
		configureScrollBar();
	}
	
	// Hides the vertical scroll bar on API 24 and above.
	private void configureScrollBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			setVerticalScrollBarEnabled(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a finger is down, quote updates are held back; UP and CANCEL both clear the flag
		// and flush them, so a cancelled gesture does not leave updates stuck.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			AppFlags.isTouching = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			AppFlags.isTouching = false;
			QuoteUpdateManager.flushPendingUpdates();
		
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			AppFlags.isTouching = false;
			QuoteUpdateManager.flushPendingUpdates();
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Totals reset on each new gesture, so one drag's direction does not carry into the
			// next.
			totalDx = totalDy = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// On move, compute the absolute distance we have travelled.
			final float thisX = ev.getX();
			final float thisY = ev.getY();
			// Absolute steps are summed, so a back-and-forth drag adds up: x moving +10 then -10
			// gives totalDx 20, not 0.
			final float dx = Math.abs(thisX - lastX);
			final float dy = Math.abs(thisY - lastY);
			totalDx += dx;
			totalDy += dy;
			lastX = thisX;
			lastY = thisY;
			
			// If the drag so far is mostly horizontal, do not intercept
			// the event so the parent pager can handle it.
			if (totalDx > totalDy) {
				return false;
			}
		}
		
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Idle is the only state that clears the flag and releases held updates; fling and
			// touch scroll both hold them.
			AppFlags.isScrolling = false;
			QuoteUpdateManager.flushPendingUpdates();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			AppFlags.isScrolling = true;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			AppFlags.isScrolling = true;
			break;
		}

	}

	public void setSwipe(PullToRefreshLayout swipe) {
		this.swipeLayout = swipe;
	}
	
	public boolean isAtTop() {
		// First child is visible
		if (getFirstVisiblePosition() == 0) {
			// First child is at padding
			View firstView = getChildAt(0);
			// A missing first child means the list is empty, which counts as being at the top.
			if (firstView == null || firstView.getTop() >= 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeLayout != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Pulling is allowed only while the list is at the top; on UP it is allowed again
				// so the next gesture starts pullable, while CANCEL leaves the last value.
				swipeLayout.setPullable(isAtTop());
				break;
			case MotionEvent.ACTION_UP:
				swipeLayout.setPullable(true);
				break;
			}
		}
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
