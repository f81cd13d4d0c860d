/*
 * Arranges adapter-supplied views as selectable chips that wrap into rows, with each view held in
 * a CheckableItem wrapper. setAdapter registers an observer and calls rebuildViews, which
 * recreates every child and puts a "more" image item first when a more listener is already set.
 * Clicks go through onItemClick, which updates the shared selection set, the adapter and the
 * select listener; itemViews maps adapter positions to wrappers. onMeasure and onLayout run the
 * same row-breaking pass: items fill a row until the inner width is exceeded, and a
 * CheckableLabelView item always sits on a row of its own.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrotia.library.android.util.AppGlobals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.res.AttrRes;

public class FlowLayout extends ViewGroup {
    /**
     * Read only by onMeasure: when true, measuring stops at the first row break, so the reported
     * height covers just the first row.
     */
    private boolean singleLine = false;
    private OnSelectListener selectListener;
    private OnTagClickListener tagClickListener;
    private FlowLayoutAdapter adapter;
    /**
     * Flipped by each click on the more item and passed to OnMoreListener; rebuildViews does not
     * reset it.
     */
    private boolean moreChecked = false;
    /**
     * Read from the theme in the constructor; the more image starts with unselectedDrawable.
     */
    Drawable selectedDrawable, unselectedDrawable;
    boolean selectToChangeMoreBg;
    ImageView moreImageView;
    OnMoreListener moreListener;
    /**
     * Parallel lists rebuilt on every onLayout: entry i holds row i's wrappers, its height and its
     * width, both including child margins but not padding.
     */
    protected List rowViews = new ArrayList();
    protected List heightList = new ArrayList();
    protected List rowWidthList = new ArrayList();
    // 行对齐方式：-1 居左，0 居中，1 居右
    private int gravity = -1;

    /**
     * Delegates with defStyleAttr 0, so only the XML attributes and the theme apply.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This overload reads the context's theme, so indices 0 and 1 follow the order of the
        // array; a missing attribute gives a null drawable.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_flowmore_select, AttrRes.com_talrotia_flowmore_unselect});
        selectedDrawable = typedArray.getDrawable(0);
        unselectedDrawable = typedArray.getDrawable(1);
        typedArray.recycle();
    }


    /**
     * The three overrides always give MarginLayoutParams, which onMeasure and onLayout cast every
     * child's params to.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * The row being filled; each finished row is stored in rowViews and replaced by a new list, so
     * stored rows are never shared.
     */
    private List currentRow = new ArrayList();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row state from the previous pass is dropped before the rows are rebuilt from the
        // measured sizes.
        rowViews.clear();
        heightList.clear();
        rowWidthList.clear();
        currentRow.clear();

        int width = getWidth();

        int lineHeight = 0;
        int lineWidth = 0;
        int cCount = getChildCount();

        // Every child is cast to CheckableItem, so only wrappers added by addItemView may be
        // children.
        CheckableItem childView, nextChild;
        for (int i = 0; i < cCount; i++) {
            childView = (CheckableItem) getChildAt(i);
            nextChild = null;
            // The lookahead lets a row be closed before a label child; it does not skip GONE
            // children.
            if (i + 1 < cCount) {
                nextChild = (CheckableItem) getChildAt(i + 1);
            }
            if (childView.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) childView
                    .getLayoutParams();

            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();

            //进行换行时，为每行设置viewgroup以及其宽度，高度。
            if (childView.getTagView() instanceof CheckableLabelView) {
                // A label child is stored as a one-item row, and the next child starts a fresh
                // row.
                lineWidth += cWidth + lp.leftMargin + lp.rightMargin;
                // A label row takes the label's own height, margins included.
                lineHeight = cHeight + lp.topMargin;
                lineHeight += lp.bottomMargin;
                currentRow.add(childView);
                heightList.add(lineHeight);
                rowWidthList.add(lineWidth);
                rowViews.add(currentRow);
                currentRow = new ArrayList();
                lineWidth = 0;
                continue;
            }

            // A child that would pass the inner width starts a new row, but only if the current
            // row already has a child, so a child wider than the whole row is still placed.
            // Example: inner width 300, row width 250, child 60 wide with no margins: 310 > 300,
            // so the row closes and the child opens the next one.
            if (cWidth + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()
                    && currentRow.size() > 0) {
                //换行
                heightList.add(lineHeight);
                rowViews.add(currentRow);
                rowWidthList.add(lineWidth);
                currentRow = new ArrayList();
                lineWidth = 0;
            }
            lineWidth += cWidth + lp.leftMargin + lp.rightMargin;
            // lineHeight is not reset when a row closes, so the empty check keeps the previous
            // row's height from leaking in: previous row 60 high, first new child 40 high with no
            // margins gives max(0, 40) = 40.
            lineHeight = Math.max(currentRow.isEmpty() ? 0 : lineHeight, cHeight + lp.topMargin + lp.bottomMargin);
            currentRow.add(childView);
            // When the next child is a label, this row is closed now so the label can take a row
            // of its own.
            if (nextChild != null && nextChild.getTagView() instanceof CheckableLabelView && currentRow.size() > 0) {
                heightList.add(lineHeight);
                rowViews.add(currentRow);
                rowWidthList.add(lineWidth);
                currentRow = new ArrayList();
                lineWidth = 0;
                continue;
            }
        }
        // The last row is always stored, even when it is empty because there are no children or
        // the last item was a label; an empty row lays out nothing.
        heightList.add(lineHeight);
        rowWidthList.add(lineWidth);
        rowViews.add(currentRow);
        // 设置子View的位置
        int left = getPaddingLeft();
        int top = getPaddingTop();
        //得到总行数
        int rowCount = rowViews.size();

        for (int i = 0; i < rowCount; i++) {
            currentRow = (List) rowViews.get(i);
            lineHeight = (Integer) heightList.get(i);
            lineWidth = (Integer) rowWidthList.get(i);
            // Each row is aligned from its stored width. Centering example: width 400, row width
            // 300 and left padding 10 give left = 50 + 10 = 60.
            switch (gravity) {
                case 0:
                    left = (width - lineWidth) / 2 + getPaddingLeft();
                    break;
                case 1:
                    left = width - lineWidth + getPaddingLeft();
                    break;
                case -1:
                    left = getPaddingLeft();
                    break;
            }
            int j;
            for (j = 0; j < currentRow.size(); j++) {
                childView = (CheckableItem) currentRow.get(j);
                if (childView.getVisibility() == GONE)
                    continue;

                MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();

                // An ImageView item, the more button, is pinned to the top-right corner inside the
                // padding whatever row it falls in, and it does not move left forward, although
                // its width was still counted in its row.
                if (childView.getTagView() instanceof ImageView) {
                    childView.layout(width - childView.getMeasuredWidth() - lp.rightMargin - getPaddingRight(), lp.topMargin + getPaddingTop(), width - lp.rightMargin - getPaddingRight(), lp.topMargin + getPaddingTop() + childView.getMeasuredHeight());

                } else {
                    int lc = left + lp.leftMargin;
                    int tc = top + lp.topMargin;
                    int rc = lc + childView.getMeasuredWidth();
                    int bc = tc + childView.getMeasuredHeight();
                    // A child that would pass the right inner edge is laid out with its right edge
                    // clamped there, so it is drawn narrower: width 400, right padding 10, no
                    // margin, lc 20 and measured width 420 give right 390 instead of 440.
                    if (rc > width - getPaddingRight() - lp.rightMargin) {
                        childView.layout(lc, tc, width - getPaddingRight() - lp.rightMargin, bc);
                    } else {
                        childView.layout(lc, tc, rc, bc);
                    }
                    // left advances by the unclamped measured width plus margins.
                    left += childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                }
            }
            // Rows stack down from the top padding, each by its stored height.
            top += lineHeight;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A wrapper whose tag view is GONE is set GONE before measuring, so it takes no space in
        // measure or layout; this loop never makes a wrapper visible again.
        int count = getChildCount();
        CheckableItem childView;
        for (int i = 0; i < count; i++) {
            childView = (CheckableItem) getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            if (childView.getTagView().getVisibility() == GONE) {
                childView.setVisibility(GONE);
            }
        }
        //获得它的父容器为它设置的测量模式和大小
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int innerWidth = sizeWidth - getPaddingLeft() - getPaddingRight();

        // nextChildWidth is the running width of the current row, topHeight is that row's height
        // so far, and maxHeight is the sum of the finished rows.
        int childWidth = 0;
        int maxWidth = 0;
        int maxHeight = 0;
        int nextChildWidth = 0;
        int topHeight = 0;
        CheckableItem nextChild;
        for (int i = 0; i < count; i++) {
            childView = (CheckableItem) getChildAt(i);
            // getChildAt returns null past the last index, so the last child has no next child.
            nextChild = (CheckableItem) getChildAt(i + 1);
            int height;
            if (childView.getVisibility() == GONE) {
                // A GONE last child still adds the pending row's height and width.
                if (i == count - 1) {
                    maxWidth = Math.max(nextChildWidth, maxWidth);
                    maxHeight += topHeight;
                }
                continue;
            }
            // 这里需要测量子View以便获取子View的宽高
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            // 得到LayoutParams
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            // 子View的宽高加上Margin
            childWidth = childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A label adds its own height as a row, sets the width to its own width and starts an
            // empty row.
            if (childView.getTagView() instanceof CheckableLabelView) {
                maxHeight += height;
                maxWidth = childWidth;
                nextChildWidth = 0;
                continue;
            }

            nextChildWidth += childWidth;
            // Row break as in onLayout: the finished row's width, without this child, counts
            // toward the width and its height is added, then this child starts the next row.
            // Example: inner width 300 and three children of 120: the third gives 360, so width
            // 240 is recorded and the new row starts at 120.
            if (nextChildWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                maxWidth = Math.max(maxWidth, nextChildWidth - childWidth);
                maxHeight += topHeight;
                if (singleLine) {
                    break;
                }
                nextChildWidth = childWidth;
                topHeight = height;
            } else {
                // 一行的高度
                topHeight = Math.max(topHeight, height);
            }
            // Closing the row before a label matches onLayout, so measure and layout agree on the
            // rows.
            if (nextChild != null && nextChild.getTagView() instanceof CheckableLabelView) {
                maxHeight += topHeight;
                topHeight = 0;
                maxWidth = childWidth;
                nextChildWidth = 0;
                continue;
            }

            // When the last child ends a normal row, the pending row's height is added and the
            // width becomes the full inner width.
            if (i == count - 1) {
                maxHeight += topHeight;
                maxWidth = innerWidth;
            }
        }
        // 宽度 如果不是EXACTLY，设置为计算的宽度。否则，直接设置为父容器给的宽度
        int wmModeResult = modeWidth == MeasureSpec.EXACTLY ? sizeWidth : maxWidth + getPaddingLeft() + getPaddingRight();
        // 高度 如果不是EXACTLY，设置为计算的高度。否则，直接设置为父容器给的高度
        int hmModeResult = modeHeight == MeasureSpec.EXACTLY ? sizeHeight : maxHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(wmModeResult, hmModeResult);
    }


    public FlowLayoutAdapter getAdapter() {
        return adapter;
    }

    /**
     * adapter must be non-null. The observer is registered before the rebuild, and the selection
     * set is cleared because rebuildViews only adds the adapter's selected positions to it.
     */
    public void setAdapter(FlowLayoutAdapter adapter) {
        this.adapter = adapter;
        adapter.setListener(adapterObserver);
        mSelectedView.clear();
        rebuildViews();
    }

    /**
     * 设置more图标状态
     */
    public void setHasSelectToChangeMoreBg(boolean selectToChangeMoreBg) {
        // moreImageView exists only after a rebuild done while a more listener was set; this swaps
        // its image between the two theme drawables.
        this.selectToChangeMoreBg = selectToChangeMoreBg;
        moreImageView.setImageDrawable(selectToChangeMoreBg ? selectedDrawable : unselectedDrawable);
    }

    /**
     * more点击监听
     */
    public void setMoreListener(OnMoreListener moreListener) {
        // Read when rebuildViews runs, so it must be set before setAdapter for the more item to be
        // created; the item's click handler checks it again and does nothing once it is null.
        this.moreListener = moreListener;
    }

    /** A layout that only makes its views again from its adapter needs just onDataSetInvalidated. */
    public interface AdapterObserver {
        default void onDataSetChanged() {
        }

        default void onItemChanged(int index) {
        }

        void onDataSetInvalidated();
    }

    /**
     * Reacts to adapter notifications: onDataSetChanged clears the selection, onItemChanged makes
     * index the only selection or clears it for -1, and onDataSetInvalidated rebuilds all views.
     * None of them call the select listener or adapter.setSelectedPositions.
     */
    AdapterObserver adapterObserver = new AdapterObserver() {
        @Override
        public void onDataSetChanged() {
            // Each stored position is looked up in itemViews, so positions must be valid adapter
            // indexes.
            for (Integer pos : (Set<Integer>) mSelectedView) {
                deselectItem(pos, (CheckableItem) itemViews.get(pos));
            }
            mSelectedView.clear();
        }

        @Override
        public void onItemChanged(int index) {
            for (Integer pos : (Set<Integer>) mSelectedView) {
                deselectItem(pos, (CheckableItem) itemViews.get(pos));
            }
            mSelectedView.clear();

            if (index != -1) {
                mSelectedView.add(index);
                selectItem(index, (CheckableItem) itemViews.get(index));
            }
        }

        @Override
        public void onDataSetInvalidated() {
            mSelectedView.clear();
            rebuildViews();
        }
    };
    /**
     * Wrappers by adapter position; the more item is a child but is not in this list.
     */
    ArrayList itemViews = new ArrayList();
    /**
     * 1 means single choice, where a click replaces the selection; a larger value caps the count;
     * zero or less lets any number be selected.
     */
    private int maxSelectCount = 1;
    /**
     * Adapter positions of checked items; getmSelectedView hands out this same set.
     */
    private Set mSelectedView = new HashSet();

    /**
     * Items are sized by tag type: an ImageView gets a fixed square of 34 scaled by density and
     * scale factor, label views get 5 scaled top and bottom margins, and the tag view fills its
     * wrapper. A null item is replaced by a new wrapper.
     */
    private void addItemView(CheckableItem item, View tagView, int width) {
        LayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (tagView instanceof ImageView) {
            lp.width = (int) (34 * AppGlobals.density * AppGlobals.getScaleFactor());
            lp.height = (int) (34 * AppGlobals.density * AppGlobals.getScaleFactor());
        }
        if (tagView instanceof CheckableLabelView) {
            ((MarginLayoutParams) lp).topMargin = (int) (5 * AppGlobals.density * AppGlobals.getScaleFactor());
            ((MarginLayoutParams) lp).bottomMargin = (int) (5 * AppGlobals.density * AppGlobals.getScaleFactor());
        }
        if (item == null) {
            item = new CheckableItem(getContext());
        }
        item.setLayoutParams(lp);
        tagView.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        item.addView(tagView);
        addView(item);
    }

    /**
     * Children are recreated in order: the more item first when a listener is set, then one
     * wrapper per adapter position, so child indexes are one ahead of itemViews indexes when the
     * more item exists.
     */
    private void rebuildViews() {
        removeAllViews();
        itemViews.clear();
        FlowLayoutAdapter mAdapter = this.adapter;
        HashSet selectedPos = mAdapter.getSelectedPositions();
        View tagView;
        if (moreListener != null) {//more监听不为空就添加
            moreImageView = new ImageView(getContext());
            moreImageView.setImageDrawable(unselectedDrawable);
            CheckableItem item = new CheckableItem(getContext());
            addItemView(item, moreImageView, ViewGroup.LayoutParams.WRAP_CONTENT);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener != null) {
                        moreChecked = !moreChecked;
                        moreListener.onMoreToggled(moreChecked);
                    }
                }
            });
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            CheckableItem item = new CheckableItem(getContext());
            tagView = mAdapter.getView(item, i, mAdapter.getLabel(i));
            // The tag view takes its drawable state, including checked, from the wrapper, and it
            // is made non-clickable below so touches reach the wrapper's listener.
            tagView.setDuplicateParentStateEnabled(true);
            addItemView(item, tagView, i);
            // Selecting here calls adapter.onItemSelected during the rebuild; mSelectedView
            // receives these positions only at the end.
            if (selectedPos.contains(i)) {
                selectItem(i, item);
            }
            tagView.setClickable(false);
            // Only FlowLayoutLabelView and CheckableLabelView items get a click listener; only the
            // first also reports to the tag click listener, which is given the wrapper, not the
            // tag view.
            if (tagView instanceof FlowLayoutLabelView) {
                final int finalI = i;
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CheckableItem finalItem = item;
                        onItemClick(item, finalI);
                        if (tagClickListener != null) {
                            tagClickListener.onTagClick(finalItem, finalI, FlowLayout.this);
                        }
                    }
                });
            }
            if (tagView instanceof CheckableLabelView) {
                final int finalI = i;
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(item, finalI);
                    }
                });
            }
            itemViews.add(item);
        }
        // rebuildViews does not clear the set itself; setAdapter and onDataSetInvalidated clear it
        // first.
        mSelectedView.addAll(selectedPos);
    }

    private void selectItem(int pos, CheckableItem item) {
        item.setChecked(true);
        adapter.onItemSelected(pos, item.getTagView());
    }

    private void deselectItem(int pos, CheckableItem item) {
        item.setChecked(false);
        adapter.onItemDeselected(pos, item.getTagView());
    }

    public Set<Integer> getmSelectedView() {
        return mSelectedView;
    }

    /**
     * Trace with single choice: with selection {2}, a click on unchecked 5 deselects 2 and leaves
     * {5}. Clicking a checked item always deselects it, even in single choice, which can leave
     * nothing selected. When the cap is reached, the click is dropped with no callbacks. The
     * adapter gets the live set and the listener gets a copy.
     */
    public void onItemClick(CheckableItem item, int index) {
        if (!item.isChecked()) {
            if (maxSelectCount == 1) {
                for (Integer pos : (Set<Integer>) mSelectedView) {
                    deselectItem(pos, (CheckableItem) itemViews.get(pos));
                }
                mSelectedView.clear();
                mSelectedView.add(index);
                selectItem(index, item);
            } else if (maxSelectCount > 0 && mSelectedView.size() >= maxSelectCount) {
                return;
            } else {
                selectItem(index, item);
                mSelectedView.add(index);
            }
        } else {
            deselectItem(index, item);
            mSelectedView.remove(index);
        }
        adapter.setSelectedPositions(mSelectedView);
        if (selectListener != null) {
            selectListener.onSelectionChanged(new HashSet(mSelectedView));
        }
    }

    /**
     * Returns the wrapper's top for indexes from 1 up to size minus 1; index 0 and out-of-range
     * indexes give 0.
     */
    public int getChildTop(int i) {
        if (itemViews.size() > i && i > 0) {
            CheckableItem item = (CheckableItem) itemViews.get(i);
            return item.getTop();
        }
        return 0;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public interface OnSelectListener {
        void onSelectionChanged(Set selectedPositions);
    }


    public interface OnMoreListener {
        /**
         * Receives the toggled moreChecked value.
         */
        void onMoreToggled(boolean selectToChangeMoreBg);
    }


    public interface OnTagClickListener {
        /**
         * view is the clicked CheckableItem wrapper.
         */
        void onTagClick(View view, int position, FlowLayout parent);
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    /**
     * Wrapper that holds one tag view as child 0 with 4 scaled padding on each side, and carries
     * the checked state that onItemClick and the adapter observer change.
     */
    public static class CheckableItem extends FrameLayout implements Checkable {
        private final int[] checkedStateSet = {android.R.attr.state_checked};
        private boolean checked;

        public CheckableItem(Context context) {
            super(context);
            int padding = (int) (4 * AppGlobals.density * AppGlobals.getScaleFactor());
            setPadding(padding, padding, padding, padding);
        }

        /**
         * Returns null when the wrapper has no child.
         */
        public View getTagView() {
            return getChildAt(0);
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public int[] onCreateDrawableState(int extraSpace) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            if (this.isChecked()) {
                mergeDrawableStates(drawableState, checkedStateSet);
            }
            return drawableState;
        }

        @Override
        public void setChecked(boolean checked) {
            // Acts only on a real change, then refreshes the drawable state and passes the value
            // to the tag view if it is one of the two label types.
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
                if (getChildAt(0) instanceof FlowLayoutLabelView) {
                    ((FlowLayoutLabelView) getChildAt(0)).setCheck(checked);
                }
                if (getChildAt(0) instanceof CheckableLabelView) {
                    ((CheckableLabelView) getChildAt(0)).setCheck(checked);
                }
            }
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }
    }
}
