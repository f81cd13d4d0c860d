/*
 * Draws one dashed line through the middle of the view, across it or down it. Inflated from XML,
 * it takes dash sizes, thickness, color and orientation from styled attributes; built in code with
 * a color, it is always vertical with 5 and 5 dash intervals and a 3 pixel stroke. setBgColor
 * recolors the line itself and redraws.
 */
package app.news2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.StyleableIds;

/**
 * Dashed divider line, drawn horizontally or vertically.
 */
public class DividerView extends View {
    public static int ORIENTATION_HORIZONTAL = 0;
    public static int ORIENTATION_VERTICAL = 1;

    private Paint paint;
    private int orientation;

    public DividerView(Context context, int color) {
        // Runs the attribute constructor with null attributes first, then replaces its orientation
        // and paint, so the attribute defaults never reach a divider built this way.
        this(context, null);

        orientation = ORIENTATION_VERTICAL;

        paint = new Paint();
        paint.setAntiAlias(true);
        try {
            paint.setColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
    }

    public DividerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        try {
            paint = new Paint();
            // The TypedArray is recycled after the reads. If any read throws, orientation stays 0, which
            // means horizontal, and paint stays a default Paint.
            TypedArray resAttrs = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.DividerView,0,0);
            int gap = resAttrs.getDimensionPixelSize(StyleableIds.DividerView_dashGap, 5);
            int length = resAttrs.getDimensionPixelSize(StyleableIds.DividerView_dashLength, 5);
            int thickness = resAttrs.getDimensionPixelSize(StyleableIds.DividerView_dashThickness, 3);
            int color = resAttrs.getColor(StyleableIds.DividerView_divider_line_color, 0xff000000);
            orientation = resAttrs.getInt(StyleableIds.DividerView_divider_orientation, ORIENTATION_HORIZONTAL);
            resAttrs.recycle();

            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thickness);
            // DashPathEffect reads the array as drawn length then blank length, so the dashGap
            // value sets the drawn dash and dashLength sets the space.
            paint.setPathEffect(new DashPathEffect(new float[]{gap, length}, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (orientation == ORIENTATION_HORIZONTAL) {
            // The stroke is centred on half the height, so a thickness up to the view's height
            // stays inside it.
            float mY = getHeight() * 0.5f;
            canvas.drawLine(0, mY, getWidth(), mY, paint);
        } else {
            float mX = getWidth() * 0.5f;
            canvas.drawLine(mX, 0, mX, getHeight(), paint);
        }
    }

    public void setBgColor(@NonNull int color) {
        // Sets the line color, not the view background; invalidate makes onDraw run again with it.
        paint.setColor(color);
        invalidate();
    }
}
