/*
 * Turns touches on a DragSortListView into one drag. A press starts it only when it lands on the
 * visible handle view of a row and the list accepts startDrag. Moves and the final lift copy the
 * finger into touchPoint and floatPoint and pass them through onDragFloatView. The lift then drops
 * the row at floatPoint, and a cancel drops it back at the press point. Without an active drag
 * every event returns false, so the list scrolls and clicks as usual.
 */
package com.talrotia.library.components.dragsortlistview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Touch listener of a DragSortListView: a touch on a row's drag handle (the view with handleId)
 * starts a drag, moves pass the point through onDragFloatView, and lifting the finger drops the
 * row there.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private final DragSortListView listView;
    private final int handleId;
    private final Point floatPoint = new Point();
    private final Point touchPoint = new Point();
    private final Point downPoint = new Point();

    /** dragInitMode and removeMode: 0 drags on touch of the handle, removal by dragging is off. */
    public DragSortController(DragSortListView listView, int handleId, int dragInitMode, int removeMode) {
        this.listView = listView;
        this.handleId = handleId;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Coordinates are relative to the list, which pointToPosition and the offset hit
                // rect of onHandle both use.
                int position = listView.pointToPosition(x, y);
                downPoint.set(x, y);
                return onHandle(position, x, y) && listView.startDrag(position);
            case MotionEvent.ACTION_MOVE:
                // Returns false unless a drag is active, leaving the event to the list.
                if (!listView.isDragging()) return false;
                moveTo(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                if (!listView.isDragging()) return false;
                moveTo(x, y);
                // Drops at floatPoint, the point as onDragFloatView left it, not the raw finger
                // position.
                listView.stopDrag(floatPoint.x, floatPoint.y);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Dropping at the press point normally maps back to the starting row, which
                // stopDrag takes as no move.
                if (listView.isDragging()) listView.stopDrag(downPoint.x, downPoint.y);
                return false;
            default:
                return false;
        }
    }

    private void moveTo(int x, int y) {
        touchPoint.set(x, y);
        floatPoint.set(x, y);
        onDragFloatView(null, floatPoint, touchPoint);
    }

    private boolean onHandle(int position, int x, int y) {
        if (position == AdapterView.INVALID_POSITION) return false;
        // getChildAt counts only the rows on screen, so an adapter position of 12 with 10 as the
        // first visible row gives child 2.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(handleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) return false;
        Rect r = new Rect();
        handle.getHitRect(r);
        // The hit rect is in row coordinates; shifting it by the row's corner puts it in the
        // list's coordinates to compare with the touch.
        r.offset(row.getLeft(), row.getTop());
        return r.contains(x, y);
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
    }
}
