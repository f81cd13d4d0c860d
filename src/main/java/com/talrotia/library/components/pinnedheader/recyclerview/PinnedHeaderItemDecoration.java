/*
 * Draws a copy of the current section header over a RecyclerView so it stays at the top while its
 * section scrolls. On each draw pass, onDrawOver takes the first child and uses
 * findPinnedHeaderPosition to walk back to the nearest pinned adapter position. It then creates
 * and binds a fresh view holder for that position, sizes it with measureHeaderView and draws it at
 * the top, shifted up when the next pinned item reaches it. currentHeaderPosition and headerBounds
 * keep the result of the last pass. Nothing is drawn unless the adapter is a PinnedHeaderAdapter
 * and the list has children.
 */
package com.talrotia.library.components.pinnedheader.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration implements PinnedHeaderMarker {

    /**
     * Area covered by the header drawn in the last pass. It is null before the first header is
     * drawn and after any pass that finds no pinned position.
     */
    private Rect headerBounds = null;
    /**
     * Adapter position of the header picked in the last pass, or -1 when no pinned position lies
     * at or before the top child.
     */
    private int currentHeaderPosition = -1;

    private int headerHeight = 80;

    /**
     * The header view is built outside the RecyclerView's own layout, so it is measured and laid
     * out here, and only while it still requests layout. A view with no layout params throws
     * NullPointerException.
     */
    private void measureHeaderView(View view, RecyclerView parent) {
        if (view.isLayoutRequested()) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            if(lp != null) {
                // The width is exact: the parent width minus the horizontal margins. For example,
                // a width of 1080 with margins of 16 on each side gives 1048.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth()
                        - lp.leftMargin - lp.rightMargin, View.MeasureSpec.EXACTLY);
                int heightSpec;
                // Only a positive pixel height is exact. match_parent and wrap_content are
                // negative constants, so they fall through to UNSPECIFIED and the view picks its
                // own height.
                if (lp.height > 0) {
                    heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
                } else {
                    heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                }
                view.measure(widthSpec, heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }else{
            	throw new NullPointerException("PinnedHeaderItemDecoration");
        	}
        }
    }

    /**
     * Scans backward to 0, so a pinned position is its own header. It returns -1 when none is
     * found, and also when the start is NO_POSITION (-1), because the loop body never runs.
     */
    private int findPinnedHeaderPosition(int childAdapterPosition, PinnedHeaderAdapter parent) {
        for(int i = childAdapterPosition; i >= 0; i-- ) {
            if(parent.isPinnedPosition(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int totalItemCount = state.getItemCount();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if(parent.getAdapter() instanceof PinnedHeaderAdapter && parent.getChildCount() > 0) {
            // Find which one is the header at the top
            PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) parent.getAdapter();

            View topChild = parent.getChildAt(0);

            int adapterPosition = parent.getChildAdapterPosition(topChild);
            int headerPosition = findPinnedHeaderPosition(adapterPosition, adapter);
            currentHeaderPosition = headerPosition;

            // No header?
            if(headerPosition == -1) {
                headerBounds = null;
                return;
            }

            // Create views
            int viewType = adapter.getItemViewType(headerPosition);
            // A new holder is created and bound on every draw, so the header shows the adapter's
            // current data for that position.
            RecyclerView.ViewHolder viewHolder = adapter.onCreateViewHolder(parent, viewType);
            adapter.onBindViewHolder(viewHolder, headerPosition);
            View headerView = viewHolder.itemView;
            measureHeaderView(headerView, parent);

            // Push the header up when the next pinned header reaches it
            int offset = 0;
            for(int i = 0; i < parent.getChildCount(); ++i) {
                adapterPosition = parent.getChildAdapterPosition(parent.getChildAt(i));
                if(adapterPosition != RecyclerView.NO_POSITION && adapter.isPinnedPosition(adapterPosition)) {
                    int top = parent.getChildAt(i).getTop();
                    int height = headerView.getHeight();
                    // Only a pinned child whose top lies strictly inside the header's height
                    // pushes it. With a height of 80 and a top of 30, the offset is -50, so the
                    // header is drawn from -50 to 30. If several children match, the last one
                    // wins.
                    if(top < height && top > 0) {
                        offset = top - height;
                    }
                }

            }

            // Draw the image
            int saveCount = c.save();
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) headerView.getLayoutParams();
            if(lp != null) {
                c.translate(lp.leftMargin, offset);
                c.clipRect(0, 0, parent.getWidth(), headerView.getMeasuredHeight());
                headerView.draw(c);
                c.restoreToCount(saveCount);

                if (headerBounds == null)
                    headerBounds = new Rect();

                // The bottom adds the negative offset, so in the example above the bounds end at
                // 30, the visible edge.
                headerBounds.set(0, 0, parent.getWidth(), headerView.getMeasuredHeight() + offset);
            }else{
            	throw new NullPointerException("PinnedHeaderItemDecoration");
        	}
        }
    }

}
