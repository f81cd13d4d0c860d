package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrotia.library.components.dragsortlistview.DragSortListView;

/**
 * Drag list of the edit pages that can be locked while a popup is open over it: a touch on a
 * locked list only unlocks it and tells the UnlockListener (which closes the popup).
 */
public class DragListView extends DragSortListView {

    public interface UnlockListener {
        void unlock();
    }

    private boolean locked;
    private UnlockListener unlockListener;

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }

    public void setUnlockListener(UnlockListener listener) {
        this.unlockListener = listener;
    }

    @Override
    public boolean startDrag(int position) {
        return !locked && super.startDrag(position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return locked || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                setLock(false);
                if (unlockListener != null) unlockListener.unlock();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
