/*
 * Draws a boxed tooltip: a bordered, nearly opaque background, a title line, then one row per
 * label with a colored dot, the label and its value. initStyle picks colors and paints from color
 * resources and, while isQuoteTurnover is true, from the current theme; setQuoteTurnover(false)
 * reruns it without the theme step. setData supplies parallel lists of labels, values and colors,
 * setValues replaces only the values, and both request a redraw.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.chart5.ChartUtils;
import app.res.AttrRes;
import app.res.ColorRes;

import com.talrotia.library.android.util.AppGlobals;

import java.util.List;

public class TurnoverChartTooltipsView extends View{
    private Paint labelPaint,titlePaint,valuePaint;
    private List labels,values,colors;
    private String title;
    float padding,lineSpacing;
    int titleColor,borderColor,bgColor, hiloColor;
    /**
     * Field initializers run before the constructor body, so the first initStyle call sees true
     * and applies the theme colors.
     */
    private boolean isQuoteTurnover = true;
    public TurnoverChartTooltipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    private void initStyle(){
        padding = 10 * AppGlobals.density * AppGlobals.getScaleFactor();
        lineSpacing = 4 * AppGlobals.density * AppGlobals.getScaleFactor();
        titleColor = AppGlobals.getColorCompat(ColorRes.com_talrotia_txt01);
        bgColor=AppGlobals.getColorCompat(ColorRes.com_talrotia_white);
        borderColor=AppGlobals.getColorCompat(ColorRes.com_talrotia_greyish);
        hiloColor=AppGlobals.getColorCompat(ColorRes.com_talrotia_list_hilo);
        if (isQuoteTurnover) {
            // Indices follow the attribute array: 0 title, 2 hilo, 3 background, 4 border.
            TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[] { AttrRes.com_talrotia_txt01, AttrRes.com_talrotia_general_bg, AttrRes.com_talrotia_list_hilo, AttrRes.com_talrotia_chart_tooltips_bg, AttrRes.com_talrotia_chart_tooltips_border});
            titleColor = a.getColor(0, 0xFFFFFFFF);
            bgColor = a.getColor(3, 0xFF000000);
            borderColor = a.getColor(4, 0xFF000000);
            hiloColor=a.getColor(2, 0xFF000000);
            a.recycle();
        }
        titlePaint = ChartUtils.createTextPaint(titleColor,true,11.5f* AppGlobals.getScaleFactor()*AppGlobals.density);
        labelPaint = ChartUtils.createTextPaint(titleColor,true,11.5f* AppGlobals.getScaleFactor()*AppGlobals.density);
        valuePaint=  ChartUtils.createTextPaint(titleColor,true,11.5f* AppGlobals.getScaleFactor()*AppGlobals.density);
        float strokeWidth=3*AppGlobals.density*AppGlobals.getScaleFactor();
        valuePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * The lists are read together by index, so values and colors need at least as many entries as
     * labels; colors must hold Integers and values Strings.
     */
    public void setData(String title,List labels,List values,List colors){
        this.title = title;
        this.labels = labels;
        this.values = values;
        this.colors = colors;
        invalidate();
    }
    public void setValues(List values){
        this.values = values;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only a non-empty labels list draws anything, the border included.
        if(labels !=null && labels.size()>0){
            int viewWidth=getWidth();
            int viewHeight=getHeight();
            float defaultPadding=0;
            float strokeWidth=1.5f*AppGlobals.getScaleFactor()*AppGlobals.density;
            Paint borderPaint = ChartUtils.createColorPaint(borderColor,true);
            borderPaint.setStrokeWidth(strokeWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
            float newStrokeWidth=strokeWidth/2;
            // The stroke is centered on the rectangle's edge, so insetting by half its width keeps
            // the whole border inside the view.
            canvas.drawRect(defaultPadding+newStrokeWidth, defaultPadding+newStrokeWidth, viewWidth-newStrokeWidth, viewHeight-newStrokeWidth, borderPaint);
            borderPaint.setColor(bgColor);
            borderPaint.setStyle(Paint.Style.FILL);
            borderPaint.setAlpha(250);
            // The fill at alpha 250 is drawn after the border, inset by the full stroke width so
            // it leaves the border stroke uncovered.
            canvas.drawRect(strokeWidth, strokeWidth, viewWidth-strokeWidth, viewHeight-strokeWidth, borderPaint);
            float verticalGap = 0,titleHeight= ChartUtils.getTextHeight(titlePaint,title);
            // The title baseline sits padding plus the title's text height below the top.
            verticalGap+=padding+titleHeight;
            canvas.drawText(title,padding,verticalGap,titlePaint);
            for(int i=0;i<labels.size();i++){
                int color = (int) colors.get(i);
                labelPaint.setColor(color);
                // Outside quote-turnover mode every value uses hiloColor rather than its row
                // color.
                if (isQuoteTurnover){
                    valuePaint.setColor(color);
                }else{
                    valuePaint.setColor(hiloColor);
                }
                // Each row advances by the title's height plus lineSpacing, whatever the row's own
                // text height.
                verticalGap+=titleHeight+lineSpacing;
                // The dot has radius 5 and is centered 5 px right of padding; the cast binds
                // before the division, so a height of 15.6 gives 15 / 2 = 7 px above the baseline.
                // With padding 10 the label starts at x 30.
                canvas.drawCircle(padding+5,verticalGap-(int)titleHeight/2,5,labelPaint);
                canvas.drawText((String)labels.get(i)+" : ",padding+5+5+padding,verticalGap,labelPaint);
                float labelWidth=ChartUtils.getTextWidth(labelPaint,(String)labels.get(i)+" : ");
                // The value starts 10 px after the measured label and its separator.
                canvas.drawText((String)values.get(i),padding+5+5+padding+labelWidth+10,verticalGap,valuePaint);
            }
        }
    }

    public void setQuoteTurnover(boolean quoteTurnover) {
        isQuoteTurnover = quoteTurnover;
        // Only switching off reruns initStyle; switching back on keeps the colors already chosen.
        if(!quoteTurnover){
            initStyle();
        }
    }
}
