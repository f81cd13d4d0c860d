/*
 * Draws a filled tag shape with a pointed left end and one line of text, sized to fit that text.
 * The constructor reads the text and size from XML and the colors from the current activity's
 * theme. setText computes the size and the tip, onMeasure reports that size, and onDraw rebuilds
 * the path and paints it.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talrotia.library.android.util.AppGlobals;

import app.chart5.ChartUtils;
import app.res.AttrRes;
import app.res.StyleableIds;

public class FutureClickView extends View {
    private int horizontalPadding ;
    private int verticalPadding ;
    private Path path;
    private int width;
    private int height;
    private int tipX;
    private String text;
    private float textSize;
    private int textColor;
    private int backgroundColor;
    private Paint backgroundPaint, textPaint;
    private float textWidth, textHeight;

    public FutureClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.TestView);
        text = ta.getString(StyleableIds.TestView_text);
        // The raw default of 14 applies when the attribute is absent, and either value is then
        // multiplied by the app's scale factor.
        textSize = ta.getDimension(StyleableIds.TestView_textSize, 14);
        textSize = textSize * AppGlobals.getScaleFactor();
        ta.recycle();

        TypedArray array = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_click_rt_txt,
                AttrRes.com_talrotia_click_rt_bg});
        // Defaults are opaque white text on an opaque black background.
        textColor = array.getColor(0, 0xFFFFFFFF);
        backgroundColor = array.getColor(1, 0xFF000000);
        array.recycle();
        horizontalPadding = (int) (10 * AppGlobals.density * AppGlobals.getScaleFactor());
        verticalPadding = (int) (4.5 * AppGlobals.density * AppGlobals.getScaleFactor());
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = ChartUtils.createColorPaint(backgroundColor,true);
        textPaint = ChartUtils.createTextPaint(textColor,true,textSize);
    }

    /**
     * The left point sits at (0, tipX), which is half the height, then the path runs along the
     * top, down the right side and back along the bottom. With height 38, tipX is 19, so the point
     * is at mid-height.
     */
    private void buildPath() {
        path = new Path();
        path.moveTo(0, tipX);
        path.lineTo(tipX, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(tipX, height);
        path.close();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        buildPath();
        canvas.drawPath(path, backgroundPaint);
        // Text starts just right of the tip. Baseline example: height 38, text height 20 and
        // vertical padding 9 give (38 + 20 - 9) / 2 = 24.5.
        canvas.drawText(text, horizontalPadding + tipX, (height + textHeight - verticalPadding) / 2f, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's constraints are overridden; width and height stay 0 until setText runs.
        setMeasuredDimension(width, height);
    }


    public void setText(String text){
        this.text = text;
        // For null text the previous measurements stay, and the size is rebuilt from them.
        if (text!=null){
            textWidth = ChartUtils.getTextWidth(textPaint, this.text);
            textHeight = ChartUtils.getTextHeight(textPaint, this.text);
        }
        height = (int) textHeight + verticalPadding * 2;
        // Half the height, rounded down, also sets the tip's width.
        tipX = height >> 1;
        width = (int) textWidth + horizontalPadding * 2 + tipX;
        // A new layout and a redraw are requested, so a size change is picked up at once.
        requestLayout();
        invalidate();
    }
}
