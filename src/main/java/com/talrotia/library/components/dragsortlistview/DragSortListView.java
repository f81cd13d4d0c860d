package com.talrotia.library.components.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows can be moved by dragging: a DragSortController set as touch listener
 * starts a drag on a row's handle and ends it where the finger is lifted; the DropListener then
 * moves the row from its old position to the new one.
 */
public class DragSortListView extends ListView {

    /** Told where a dragged row was dropped. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Adjusts the point a dragged row follows (for example to keep it below a header). */
    public interface FloatViewManager {
        void onDragFloatView(android.view.View floatView, android.graphics.Point floatPoint, android.graphics.Point touchPoint);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = true;
    private int dragFrom = AdapterView.INVALID_POSITION;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        this.floatViewManager = manager;
    }

    public FloatViewManager getFloatViewManager() {
        return floatViewManager;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** Starts dragging the row at position; false when dragging is off or no row is there. */
    public boolean startDrag(int position) {
        if (!dragEnabled || position == AdapterView.INVALID_POSITION) return false;
        dragFrom = position;
        return true;
    }

    public boolean isDragging() {
        return dragFrom != AdapterView.INVALID_POSITION;
    }

    /** Ends the drag at (x, y): the row goes to the position under that point, if any. */
    public void stopDrag(int x, int y) {
        int from = dragFrom;
        dragFrom = AdapterView.INVALID_POSITION;
        int to = pointToPosition(x, y);
        if (to == AdapterView.INVALID_POSITION) {
            to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        if (from != AdapterView.INVALID_POSITION && to != from && dropListener != null) {
            dropListener.drop(from, to);
        }
    }
}
