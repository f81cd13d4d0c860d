/*
 * RecyclerView that watches touch dispatch. On a press while the adapter is editing, it may leave
 * edit mode and swallow the event. For every other gesture it sets AppGlobals.useUserId until the
 * gesture ends or is cancelled, then asks ChartRefresher to refresh. setAdapter keeps a typed
 * WatchlistAdapter reference, which the press handling relies on. getPinnedHeaderDecoration finds
 * the attached decoration marked with PinnedHeaderMarker.
 */
package com.talrotia.library.components.pinnedheader.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AppGlobals;

import chart.ChartRefresher;

public class PinnedHeaderRecyclerView extends RecyclerView {

    private PinnedHeaderClickListener mPinnedHeaderClickListener;
    private boolean mPinnedHeaderHandle;
    WatchlistAdapter mAdapter;

    public PinnedHeaderRecyclerView(Context context) {
        super(context);
    }

    public PinnedHeaderRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPinnedHeaderClickListener(PinnedHeaderClickListener pinnedHeaderClickListener){
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN while editing, a press whose data position differs from the adapter's
        // item id for the pressed column ends editing. That event is consumed, so no child
        // receives it and useUserId is not set for that gesture.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mAdapter != null) {
                View v = findChildViewUnder((int) (ev.getX()), (int) (ev.getY()));
                int pressedPosition = mAdapter.toDataPosition(getChildLayoutPosition(v));
                int pressedColumn = mAdapter.pressedColumn;
                if (mAdapter.isEditing() && pressedPosition != mAdapter.getItemId(pressedColumn)) { // not on pressed column
                    mAdapter.exitEditMode();
                    return true; // Consume event
                }
            }
            // Stays set until ACTION_UP or ACTION_CANCEL, and each of those also triggers a chart
            // refresh.
            AppGlobals.useUserId = true;
        } else if(ev.getAction() == MotionEvent.ACTION_UP) {
            AppGlobals.useUserId = false;
            ChartRefresher.refresh();
        }else if(ev.getAction() == MotionEvent.ACTION_CANCEL) {
            AppGlobals.useUserId = false;
            ChartRefresher.refresh();
        }
        // Every event that was not consumed above goes through normal RecyclerView dispatch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        // mAdapter is replaced only by a WatchlistAdapter. Setting any other adapter leaves the
        // previous value in place.
        if(adapter instanceof WatchlistAdapter)
            mAdapter = (WatchlistAdapter) adapter;
    }
    public interface PinnedHeaderClickListener{
    }

    /**
     * Returns the first decoration, in the order added, that implements PinnedHeaderMarker, or
     * null when none is attached.
     */
    public PinnedHeaderMarker getPinnedHeaderDecoration(){
        // Get the Pinned Header decoration
        for(int i = 0; i < getItemDecorationCount(); i++) {
            ItemDecoration decor = getItemDecorationAt(i);
            if(decor instanceof PinnedHeaderMarker) {
                return (PinnedHeaderMarker)decor;
            }
        }
        return null;
    }

}
