/*
 * A replacement span that draws its characters itself, first a rounded rectangle in
 * backgroundColor and then the text in textColor on top. It reserves the text width plus
 * cornerRadius on each side, so the rounded ends sit clear of the characters.
 */
package com.talrotia.library.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in the given colour on a rounded background of another colour (the login
 * dialog's "click here" link).
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int textColor;
    private final int backgroundColor;
    private final int cornerRadius;

    public RoundedBackgroundSpan(int textColor, int backgroundColor, int cornerRadius) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // For 40 px of text and a radius of 6 this gives 52 px; fm is not touched, so the line
        // keeps its normal height.
        return Math.round(paint.measureText(text, start, end) + 2 * cornerRadius);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float width = paint.measureText(text, start, end) + 2 * cornerRadius;
        paint.setColor(backgroundColor);
        // The rectangle fills the line from top to bottom, and the corner radius doubles as the
        // side padding.
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), cornerRadius, cornerRadius, paint);
        paint.setColor(textColor);
        // The shared paint is left with textColor once this returns.
        canvas.drawText(text, start, end, x + cornerRadius, y, paint);
    }
}
