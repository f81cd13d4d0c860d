package com.talrotia.chart.library.main.tools

import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect

/**
 * The bounds of one text measured in one paint, for placing chart labels. The bounds are taken
 * when the rect is made; a later change of the paint's size does not move them.
 */
class TextRect(text: String, private val paint: Paint) {
    private val bounds = Rect().also { paint.getTextBounds(text, 0, text.length, it) }

    fun paint(): Paint = paint

    fun width(): Float = bounds.width().toFloat()

    fun height(): Float = bounds.height().toFloat()

    fun halfWidth(): Float = width() / 2f

    fun halfHeight(): Float = height() / 2f

    /**
     * The point to hand to drawText so that the text is centred on ([x], [y]): the baseline is
     * moved down by the centre of the bounds, and x too unless the paint already centres it.
     */
    fun drawPosition(x: Float, y: Float): PointF = PointF(
        if (paint.textAlign == Paint.Align.CENTER) x else x - bounds.exactCenterX(),
        y - bounds.exactCenterY()
    )
}
