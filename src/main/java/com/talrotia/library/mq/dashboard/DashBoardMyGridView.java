/*
 * Draws divider lines over the grid after its children are drawn, in the mydivider attribute's
 * color and as thick as the horizontal spacing. The column count comes from the grid width divided
 * by the first child's width. Each child gets a right line, a bottom line or both, depending on
 * its column and row, and a short last row gets extra vertical lines where its empty cells would
 * be. Measuring with an AT_MOST height of Integer.MAX_VALUE >> 2 makes the grid measure every row,
 * so it takes its full height.
 */
package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import app.res.StyleableIds;

public class DashBoardMyGridView extends GridView {

    int dividerColor;

    public DashBoardMyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.DashBoardMyGridView);
        // Without the attribute the dividers are opaque black.
        dividerColor = a.getColor(StyleableIds.DashBoardMyGridView_mydivider, 0xFF000000);
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View view = getChildAt(0);
        // With no children there is nothing to divide, and returning here also avoids reading a
        // width from a missing first child.
        if (view == null) {
            return;
        }
        // 等同于列数
        int mNumColumns = getWidth() / view.getWidth();
        int allCount = getChildCount();
        Paint mPaintDivider = new Paint();
        mPaintDivider.setStyle(Paint.Style.STROKE);
        mPaintDivider.setStrokeWidth(getHorizontalSpacing());//分割线宽度
        mPaintDivider.setColor(dividerColor);//分割线颜色

        //绘制分割线
        for (int count = 0; count < allCount; count++) {
            View childrenView = getChildAt(count);
            // Cells in the last column get only a bottom line; with 3 columns that is positions 2,
            // 5 and 8. A full last row, where the count is a multiple of the columns, never
            // matches the next branch, so its cells still get bottom lines.
            if ((count + 1) % (mNumColumns) == 0) {
                canvas.drawLine(childrenView.getLeft(), childrenView.getBottom(), childrenView.getRight(), childrenView.getBottom(), mPaintDivider);
            } else if ((count + 1) > (allCount - (allCount % mNumColumns))) {
                // 最后一行  不画横线
                canvas.drawLine(childrenView.getRight(), childrenView.getTop(), childrenView.getRight(), childrenView.getBottom(), mPaintDivider);
            } else {
                // Cells outside the last column and outside a short last row get both a right line
                // and a bottom line, while cells in a short last row get only the right line.
                canvas.drawLine(childrenView.getRight(), childrenView.getTop(), childrenView.getRight(), childrenView.getBottom(), mPaintDivider);
                canvas.drawLine(childrenView.getLeft(), childrenView.getBottom(), childrenView.getRight(), childrenView.getBottom(), mPaintDivider);//行分割线
            }
        }

        int vlastIndex = allCount % mNumColumns;//不够一行的数量
        if (vlastIndex != 0) {
            //倒数第一个view
            View vlastView = getChildAt(allCount - 1);
            //绘制垂直分割线
            for (int i = 0; i < mNumColumns - vlastIndex; i++) {
                // For 7 children in 3 columns, vlastIndex is 1, so two lines are drawn: one at the
                // last child's right edge and one a child width further right, closing the two
                // empty cells.
                float line2X = vlastView.getRight() + vlastView.getWidth() * i;
                float line2Y = vlastView.getTop();
                float line2X1 = line2X;
                float line2Y1 = vlastView.getBottom();
                canvas.drawLine(line2X, line2Y, line2X1, line2Y1, mPaintDivider);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
