/*
 * Creates one TextView per data item and lays them out left to right, starting a new row whenever
 * the next label would pass the available width. A tap goes through onLabelTapped, which adds or
 * removes the position as the select type allows. Every selection change ends in setSelected,
 * which keeps the view's selected state, the selects list and the change listener in step. The
 * text color state list lets a selected label show its selected color.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Option labels that wrap onto as many rows as they need, and that the user selects by tapping:
 * none, one (which a second tap may or may not clear) or several, as the select type says.
 */
public class LabelsView extends ViewGroup {

    public enum SelectType {
        NONE, SINGLE, SINGLE_IRREVOCABLY, MULTI
    }

    /** The text shown for a label's data. */
    public interface TextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public interface SelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    /**
     * Index i holds the data of child i; both are filled together in setLabels.
     */
    private final List<Object> labels = new ArrayList<>();
    /**
     * Holds the selected positions in the order they were chosen, never twice, since setSelected
     * skips a label already in the requested state.
     */
    private final List<Integer> selects = new ArrayList<>();
    private SelectType selectType = SelectType.SINGLE;
    private OnLabelClickListener clickListener;
    private SelectChangeListener selectChangeListener;
    private final ColorStateList textColors;   // android:textColor, by the labels' selected state

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        textColors = a.getColorStateList(0);
        a.recycle();
    }

    public <T> void setLabels(List<T> data, TextProvider<T> provider) {
        // Clearing the lists along with the views drops any earlier selection without calling the
        // change listener.
        removeAllViews();
        labels.clear();
        selects.clear();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            // Copied into a final local so each click listener keeps its own position.
            final int position = i;
            final TextView label = new TextView(getContext());
            label.setPadding(pad, pad / 2, pad, pad / 2);
            if (textColors != null) {
                label.setTextColor(textColors);
            }
            label.setText(provider.getLabelText(label, i, data.get(i)));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLabelTapped(label, position);
                }
            });
            labels.add(data.get(i));
            addView(label);
        }
    }

    public List<Object> getLabels() {
        return labels;
    }

    public void setSelectType(SelectType type) {
        // Switching the type drops the current selection, so a multi selection never carries over
        // into a single type.
        selectType = type;
        clearAllSelect();
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        clickListener = listener;
    }

    public void setOnLabelSelectChangeListener(SelectChangeListener listener) {
        selectChangeListener = listener;
    }

    /** Makes these positions the selection; a single select type keeps only the last of them. */
    public void setSelects(int... positions) {
        clearAllSelect();
        for (int position : positions) {
            addSelect(position);
        }
    }

    public void setSelects(List<Integer> positions) {
        clearAllSelect();
        for (Integer position : positions) {
            addSelect(position);
        }
    }

    /** Adds this position to a multi selection; a single select type keeps it alone. */
    private void addSelect(int position) {
        if (selectType != SelectType.MULTI) {
            clearAllSelect();
        }
        setSelected(position, true);
    }

    public void setUnselected(int... positions) {
        for (int position : positions) {
            setSelected(position, false);
        }
    }

    public void clearAllSelect() {
        // Iterates over a copy because setSelected removes entries from selects during the loop.
        for (Integer position : new ArrayList<>(selects)) {
            setSelected(position, false);
        }
    }

    /** The selected positions, in the order they were selected. */
    public List<Integer> getSelectLabels() {
        return new ArrayList<>(selects);
    }

    public <T> List<T> getSelectLabelDatas() {
        List<T> data = new ArrayList<>();
        // Looks up each selected position's data in selection order.
        for (Integer position : selects) {
            data.add((T) labels.get(position));
        }
        return data;
    }

    /** These labels can't be tapped; -1 (or any position out of range) leaves all tappable. */
    public void setDisable(int... positions) {
        // Re-enables every label first, so each call replaces the previous disabled set rather
        // than adding to it.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(true);
        }
        for (int position : positions) {
            if (position >= 0 && position < getChildCount()) {
                getChildAt(position).setEnabled(false);
            }
        }
    }

    private void onLabelTapped(TextView label, int position) {
        if (selectType != SelectType.NONE) {
            // For example, under SINGLE a tap on the selected label clears it, and
            // SINGLE_IRREVOCABLY keeps it. A tap on another label makes addSelect clear the old
            // one.
            boolean selected = label.isSelected();
            if (!selected) {
                addSelect(position);
            } else if (selectType != SelectType.SINGLE_IRREVOCABLY) {
                setSelected(position, false);
            }
        }
        // Runs for every select type, NONE included, after any selection change.
        if (clickListener != null) {
            clickListener.onLabelClick(label, labels.get(position), position);
        }
    }

    private void setSelected(int position, boolean select) {
        // Out-of-range positions from setSelects or setUnselected are ignored.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        TextView label = (TextView) getChildAt(position);
        // An unchanged state means no listener call and no duplicate entry in selects.
        if (label.isSelected() == select) {
            return;
        }
        label.setSelected(select);
        if (select) {
            selects.add(position);
        } else {
            // Integer.valueOf selects remove(Object); a plain int would remove by index instead.
            selects.remove(Integer.valueOf(position));
        }
        if (selectChangeListener != null) {
            selectChangeListener.onLabelSelectChange(label, labels.get(position), select, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // x > 0 lets a label wider than the row sit alone on its own row rather than wrapping
            // forever. For example, with maxWidth 100 and widths 40, 50 and 30, the running x
            // reaches 40 and then 90, and 30 would make 120, so it starts row two.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The width is the widest row and the height is the full rows plus the last row, each
        // clamped to the spec by resolveSize.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats the measure pass's wrapping with the laid-out width, so the rows match what
        // onMeasure counted when the widths agree.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
