/*
 * Draws a circle at the canvas origin whose radius scales with density and scale factor, either
 * with the paint as given when filled, or as a white outline or a colored fill. The wrapped
 * ShapeDrawable holds the size and color used by the size and color accessors. The offsets are
 * only stored and returned, and draw does not use them. setPaint must be called before draw.
 */
package com.talrotia.library.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

import com.talrotia.library.android.util.AppGlobals;

public class CircleIndicator2 {
    private float offsetX = 0;
    private float offsetY = 0;
    private Paint paint;
    private float scale = 1;
    private Boolean filled = false;
    public boolean useFill = false;
    private boolean visible = true;
    private int radius = 5;
    private int color;
    private ShapeDrawable drawable;
    
    public CircleIndicator2(ShapeDrawable d){
        this.drawable = d;
    }

    public void setFilled(Boolean filled) {
        this.filled = filled;
    }

    public void draw(Canvas canvas) {
        if (!visible) return;
        // For example, radius 5, scale 1 and density 3 give a 15 px radius.
        float currentRadius = radius * AppGlobals.getScaleFactor() * AppGlobals.density;

        // The filled path uses the paint unchanged, so it keeps any color and style that an
        // earlier unfilled draw set on the same paint.
        if (filled) {
            canvas.drawCircle(0, 0, currentRadius, paint);
        } else {
            // With useFill off, the outline is white; with it on, the circle is filled with the
            // color from setColor2.
            if (!useFill) {
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
            } else {
            	paint.setColor(getColor());
                paint.setStyle(Paint.Style.FILL);
            }
            // The stroke is 1 density-scaled unit wide; with FILL style, the width has no visible
            // effect.
            paint.setStrokeWidth(AppGlobals.getScaleFactor() * 1.0f * AppGlobals.density);
            canvas.drawCircle(0, 0, currentRadius, paint);
        }
    }
    
    /**
     * Sets the color on both the drawable's paint and the stored field that the useFill branch
     * reads.
     */
    public void setColor2(int color) {
        this.drawable.getPaint().setColor(color);
        this.color = color;
    }
    
    public int getColor(){
    	return this.color;
    }
    
    public float getHeight2(){
    	return this.drawable.getShape().getHeight();
    }
    
    public float getWidth2(){
    	return this.drawable.getShape().getWidth();
    }
    
    public float getOffsetX(){
    	return offsetX;
    }
    
    public float getOffsetY(){
    	return offsetY;
    }
    
    public void resize2(float width, float height) {
        this.drawable.getShape().resize(width, height);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public void setPaint(Paint p){
    	this.paint = p;
    }
    
    public void setOffsetX(float x){
    	offsetX = x;
    }
    
    public void setOffsetY(float y){
    	offsetY = y;
    }
}
