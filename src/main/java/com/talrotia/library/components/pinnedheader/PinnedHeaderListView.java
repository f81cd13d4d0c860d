/*
 * Draws a copy of the current section's header over the top rows of a sectioned list. onScroll
 * maps the first visible row to its section. When that section changes, it fetches the section's
 * header view from the SectionedBaseAdapter, measures it and lays it out. It also computes an
 * upward offset when the next section's header row gets close, and dispatchDraw paints the header
 * after the rows. Pinning and click mapping only work when the adapter is a SectionedBaseAdapter.
 * The click listener turns raw list positions into a section and a position inside it.
 */
package com.talrotia.library.components.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.talrotia.library.components.MyListViewItemNoMove;

/**
 * A list of sections whose current section header stays pinned at the top while its items
 * scroll under it; the next header pushes it away. Clicks are told as section and position.
 */
public class PinnedHeaderListView extends MyListViewItemNoMove {

    /** A click on an item (section, position in it) or on a section header. */
    public abstract static class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            PinnedHeaderListView list = (PinnedHeaderListView) parent;
            // Views added with addHeaderView come before adapter position 0, so they are
            // subtracted first. For example, with one such view, raw position 3 becomes adapter
            // position 2.
            int position = rawPosition - list.getHeaderViewsCount();
            // Taps on added header or footer views, and any tap when the adapter is not sectioned,
            // end here with no callback.
            if (!(list.sectioned() && position >= 0 && position < list.adapter.getCount())) {
                return;
            }
            int section = list.adapter.getSectionForPosition(position);
            if (list.adapter.isSectionHeader(position)) {
                onSectionClick(parent, view, section, id);
            } else {
                // Item positions inside a section start at 0, so the second item of a section
                // arrives as 1.
                onItemClick(parent, view, section, list.adapter.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        /**
         * Does nothing by default; override it to react to taps on section header rows.
         */
        public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
        }
    }

    /** Told when another section's header becomes the pinned one. */
    public interface PinnedHeaderCallBack {
        void onHeaderChange(int section, int firstVisiblePosition);
    }

    /**
     * This is null when the adapter set is not a SectionedBaseAdapter. Every sectioned path checks
     * it through sectioned().
     */
    private SectionedBaseAdapter adapter;
    private PinnedHeaderCallBack pinnedHeaderCallBack;
    private boolean pinHeaders = true;
    /**
     * The header view is drawn straight onto the canvas and is never added as a child; null means
     * nothing is pinned.
     */
    private View header;
    /**
     * -1 stands for no section yet, so the first scroll always fetches a header and fires the
     * callback.
     */
    private int headerSection = -1;
    /**
     * The offset is zero or negative: how many pixels the pinned header is pushed up by the next
     * section's header.
     */
    private float headerOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean sectioned() {
        return adapter != null;
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        adapter = listAdapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) listAdapter : null;
        // Drops the header cached from the old adapter, so the next scroll builds one from the new
        // adapter.
        header = null;
        headerSection = -1;
        super.setAdapter(listAdapter);
    }

    public void setPinHeaders(boolean pinHeaders) {
        this.pinHeaders = pinHeaders;
    }

    public void setmPinnedHeaderCallBack(PinnedHeaderCallBack callBack) {
        pinnedHeaderCallBack = callBack;
    }

    /** How far the list is scrolled from its top, in pixels (estimated from the first row). */
    public int getScroll() {
        View first = getChildAt(0);
        // Assumes every row is as tall as the first visible one. For example, at first visible
        // position 4 with 100-pixel rows and the first row's top at -30, the result is 30 + 400 =
        // 430.
        return first == null ? 0 : -first.getTop() + getFirstVisiblePosition() * first.getHeight();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        int position = firstVisibleItem - getHeaderViewsCount();
        if (!sectioned() || position < 0 || position >= adapter.getCount()) {
            // Clearing the header removes the pin while added header views are at the top or the
            // adapter is not sectioned.
            header = null;
            return;
        }
        int section = adapter.getSectionForPosition(position);
        if (section != headerSection || header == null) {
            header = adapter.getSectionHeaderView(section, section == headerSection ? header : null, this);
            // The header is not a child, so it gets no layout pass from the list. It is measured
            // at the list's exact width with free height and laid out at the origin here.
            header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // The callback fires only on a real change of section, not when the header is rebuilt
            // for the same section after being cleared.
            if (section != headerSection && pinnedHeaderCallBack != null) {
                pinnedHeaderCallBack.onHeaderChange(section, firstVisibleItem);
            }
            headerSection = section;
        }
        headerOffset = 0;
        int next = position + 1;
        View nextRow = getChildAt(1);
        // The pinned header is pushed only when the second visible row is the next section's
        // header row and its top is above the pinned header's bottom.
        if (nextRow != null && next < adapter.getCount() && adapter.isSectionHeader(next)
                && nextRow.getTop() < header.getMeasuredHeight()) {
            // For example, with a 60-pixel header and the next header row's top at 40, the offset
            // is -20, so the pinned header is drawn 20 pixels higher.
            headerOffset = nextRow.getTop() - header.getMeasuredHeight();
        }
        // Forces a redraw so dispatchDraw uses the new header and offset.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With pinHeaders false, onScroll still tracks the header and fires callbacks; only the
        // drawing is skipped.
        if (pinHeaders && header != null) {
            int save = canvas.save();
            canvas.translate(0, headerOffset);
            // The clip applies after the translate, so it keeps the drawing to the header's own
            // height at its shifted place.
            canvas.clipRect(0, 0, getWidth(), header.getMeasuredHeight());
            header.draw(canvas);
            // Undoes both the translate and the clip before anything else draws.
            canvas.restoreToCount(save);
        }
    }
}
