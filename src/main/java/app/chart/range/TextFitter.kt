package app.chart.range

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import androidx.annotation.ColorInt
import app.chart.layout.YAxisValue
import app.chart.style.LineStyle
import app.chart.style.TextStyle
import com.talrotia.chart.library.main.tools.TextRect

/**
 * Measures, shrinks and draws chart labels with one shared text paint; the fit methods overwrite
 * that paint's size, so later drawText and createTextRect calls use the last fitted size.
 */
class TextFitter(
    private val context: Context,
    @ColorInt color: Int = Color.BLACK,
    textSize: Float = 12f,
) {
    /**
     * Each shrink pass lowers the size by 0.2 sp converted to pixels, so fitting is finer on dense
     * screens but takes more passes.
     */
    private val shrinkStep: Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 0.2f, context.resources.displayMetrics)
    private val textPaint: Paint =
        PaintFactory.createTextPaint(context, color, true, textSize)

    /**
     * Updated only by the textSize setter; the fit methods change the paint size without touching
     * it.
     */
    private var storedTextSize: Float = textPaint.textSize

    private var fillPaint: Paint? = null
    private var leftPaint: Paint? = null
    private var topPaint: Paint? = null
    private var rightPaint: Paint? = null
    private var bottomPaint: Paint? = null

    var textSize: Float
        get() = textPaint.textSize
        set(size) {
            storedTextSize = size
            textPaint.textSize = size
        }

    /**
     * Given the most largest text to fit all [values] into the height by size [fontSize].
     * @param height the height that fit the text.
     * @param values the list of texts to find the most large text and height.
     * @param fontSize specify the text size.
     * @return The height and size of the text, or null if [values] is empty.
     */
    fun fitByHeight(
        height: Float,
        values: List<String>,
        fontSize: Float = 12f
    ): TextRect? {
        // The size is reset from fontSize before the empty check, so even a null result leaves the
        // paint at this size.
        textPaint.textSize = ChartDrawer.spToPx(fontSize, context)
        if (values.isEmpty())
            return null
        val rect = Rect()
        var biggestText = values[0]
        // Only the tallest text is fitted; ties keep the earlier text because the comparison is
        // strict.
        if (values.size > 1) {
            measureBounds(textPaint, biggestText, rect)
            var biggestHeight = rect.height()
            for (text in values.drop(1)) {
                measureBounds(textPaint, text, rect)
                val rectHeight = rect.height()
                if (biggestHeight < rectHeight) {
                    biggestText = text
                    biggestHeight = rectHeight
                }
            }
        }
        // A failed fit leaves the paint at the unshrunk fontSize instead of throwing.
        runCatching { fitHeight(biggestText, height, Rect(), textPaint) }.getOrNull()?.let {
            textPaint.textSize = it
        }
        return TextRect(biggestText, textPaint)
    }

    /**
     * Given the most largest text to fit all [values] into the width by size [fontSize].
     * @param width the width that fit the text.
     * @param values the list of texts to find the most large text and width.
     * @param fontSize specify the text size.
     * @return The width and size of the text, or null if [values] is empty.
     */
    fun fitByWidth(
        width: Float,
        values: List<String>,
        fontSize: Float = 12f,
    ): TextRect? {
        // Same flow as fitByHeight but the widest text wins and is shrunk against width.
        textPaint.textSize = ChartDrawer.spToPx(fontSize, context)
        if (values.isEmpty())
            return null
        val rect = Rect()
        var biggestText = values[0]
        if (values.size > 1) {
            measureBounds(textPaint, biggestText, rect)
            var biggestWidth = rect.width()
            for (text in values.drop(1)) {
                measureBounds(textPaint, text, rect)
                val rectWidth = rect.width()
                if (biggestWidth < rectWidth) {
                    biggestText = text
                    biggestWidth = rectWidth
                }
            }
        }
        // The fitted size lands on the shared paint, so the returned TextRect reflects it.
        runCatching { fitWidth(biggestText, width, Rect(), textPaint) }.getOrNull()?.let {
            textPaint.textSize = it
        }
        return TextRect(biggestText, textPaint)
    }

    /**
     * Given the most largest text to fit all [values] into the bounds [width] x [height] by size [fontSize].
     * @param width the width of the bounds that fit the text.
     * @param height the height of the bounds that fit the text.
     * @param values the list of texts to find the most large text and bounds.
     * @param fontSize specify the text size.
     * @return The bounds and size of the text, or null if [values] is empty.
     */
    fun fitCellText(
        width: Float,
        height: Float,
        values: List<YAxisValue>,
        fontSize: Float = 12f,
    ): TextRect? {
        textPaint.textSize = ChartDrawer.spToPx(fontSize, context)
        if (values.isEmpty())
            return null
        val rect = Rect()
        // Picks the widest label only; a narrower but taller label could still overflow the box
        // height.
        var biggestText = values[0]
        if (values.size > 1) {
            measureBounds(textPaint, biggestText.label, rect)
            var biggestWidth = rect.width()
            for (text in values.drop(1)) {
                measureBounds(textPaint, text.label, rect)
                val rectWidth = rect.width()
                if (biggestWidth < rectWidth) {
                    biggestText = text
                    biggestWidth = rectWidth
                }
            }
        }
        // Shrinks until the widest label fits both dimensions, with 15 px kept off the width.
        runCatching { fitTextToBox(biggestText.label, width, height, Rect(), textPaint) }.getOrNull()?.let {
            textPaint.textSize = it
        }
        return TextRect(biggestText.label, textPaint)
    }

    fun copy(): TextFitter {
        val fitter =
            TextFitter(context = context,
                color = textPaint.color,
                textSize = textPaint.textSize)
        // Reapplied after construction because the constructor converts textSize through
        // PaintFactory, while this copies the current pixel size.
        fitter.textSize = this.textSize
        // Border and fill paints are shared with the copy, not duplicated.
        fitter.fillPaint = this.fillPaint
        fitter.leftPaint = this.leftPaint
        fitter.topPaint = this.topPaint
        fitter.rightPaint = this.rightPaint
        fitter.bottomPaint = this.bottomPaint

        return fitter
    }

    fun drawRectAround(canvas: Canvas, x: Float, y: Float, rect: TextRect, padding: Float) {
        // The box spans twice the text width horizontally around x and sits above y as a baseline,
        // widened by padding on every side.
        val rectF = RectF(x - rect.width() - padding,
            y - rect.height() - padding,
            x + rect.width() + padding,
            y + padding)
        drawBorders(canvas, rectF)
    }

    /**
     * Fill goes first so border lines paint over it; failures of the first four draws are
     * swallowed and only the bottom line's outcome is returned.
     */
    fun drawBorders(canvas: Canvas, rectF: RectF): Result<Unit?> {
        fillPaint?.also {
            runCatching { canvas.drawRect(rectF, it) }
        }
        leftPaint?.also {
            runCatching { canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.bottom, it) }
        }
        topPaint?.also {
            runCatching { canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, it) }
        }
        rightPaint?.also {
            runCatching {
                canvas.drawLine(rectF.right, rectF.top, rectF.right, rectF.bottom, it)
            }
        }
        return runCatching {
            bottomPaint?.let {
                canvas.drawLine(rectF.left, rectF.bottom, rectF.right, rectF.bottom, it)
            }
        }
    }

    fun drawText(canvas: Canvas, x: Float, y: Float, s: String) {
        canvas.drawText(s, x, y, textPaint)
    }

    fun createTextRect(s: String): TextRect {
        return TextRect(s, textPaint)
    }

    fun setColor(color: Int) {
        textPaint.color = color
    }

    /**
     * A null style clears fill and borders but leaves the text colour as it was.
     */
    fun applyStyle(style: TextStyle?) {
        if (style != null) {
            textPaint.color = style.textColor
            fillPaint =
                style.backgroundColor?.let { PaintFactory.createFillPaint(it.toInt()) }
            leftPaint = createBorderPaint(style.borderStyle?.left)
            topPaint = createBorderPaint(style.borderStyle?.top)
            rightPaint = createBorderPaint(style.borderStyle?.right)
            bottomPaint = createBorderPaint(style.borderStyle?.bottom)
        } else {
            fillPaint = null
            leftPaint = null
            topPaint = null
            rightPaint = null
            bottomPaint = null
        }
    }

    /**
     * Returns null when a side has no line style, so that side is skipped in drawBorders.
     */
    private fun createBorderPaint(lineStyle: LineStyle?) =
        lineStyle?.let {
            PaintFactory.PaintBuilder.createPaintWith(context) {
                setColor(it.color)
                setPathEffect(lineStyle.effect)
                setStrokeWidth(it.lineWidth)
            }
        }

    private fun fitTextToBox(
        text: String,
        boxWidth: Float,
        boxHeight: Float,
        rect: Rect,
        textPaint: Paint,
    ): Float {
        // Works on a copy so shrinking does not touch the shared paint until the caller applies
        // the result.
        val paint = Paint(textPaint)

        var size = paint.textSize

        measureBounds(paint, text, rect)
        var boxW = rect.width()
        var boxH = rect.height()

        // Stops at about 1 px even if the text still overflows, so tiny boxes never loop forever;
        // the result may dip just below 1.
        while ((boxW > boxWidth - 15f || boxH > boxHeight) && size >= 1f) {
            size -= shrinkStep
            paint.textSize = size

            measureBounds(paint, text, rect)
            boxW = rect.width()
            boxH = rect.height()
        }

        return size
    }

    private fun fitHeight(text: String, height: Float, rect: Rect, textPaint: Paint): Float {
        val paint = Paint(textPaint)

        var size = paint.textSize

        measureBounds(paint, text, rect)
        var boxH = rect.height()

        // Keeps a 5 px margin; e.g. height 20 shrinks until bounds are at most 15 px tall.
        while (boxH > height - 5f && size >= 1f) {
            size -= shrinkStep
            paint.textSize = size

            measureBounds(paint, text, rect)
            boxH = rect.height()
        }

        return size
    }

    private fun fitWidth(text: String, width: Float, rect: Rect, textPaint: Paint): Float {
        val paint = Paint(textPaint)

        var size = paint.textSize

        measureBounds(paint, text, rect)
        var boxW = rect.width()

        // Keeps a 15 px margin; e.g. width 100 shrinks until bounds are at most 85 px wide.
        while (boxW > width - 15f && size >= 1f) {
            size -= shrinkStep
            paint.textSize = size

            measureBounds(paint, text, rect)
            boxW = rect.width()
        }

        return size
    }

    /**
     * A failure leaves rect with its previous bounds, so the loops may compare stale sizes.
     */
    private fun measureBounds(paint: Paint, text: String, rect: Rect): Result<Unit> {
        return runCatching {
            paint.getTextBounds(text, 0, text.length, rect)
        }
    }
}
