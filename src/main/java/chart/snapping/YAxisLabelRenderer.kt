/*
 * Draws horizontal crosshair lines and value labels on the left axis for a list of y values.
 * drawLabels and drawLines skip NaN entries, so a NaN from a snap style draws nothing. Each label
 * is formatted by the caller, fitted to the axis width and placed at the mapped y. It is then
 * clamped vertically inside the content area before its background and text are drawn. updateStyle
 * changes the text style and rebuilds the line paint only when a line style is present.
 */
package chart.snapping

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import app.chart.layer2.LineDrawer
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.range.TextFitter
import app.chart.style.CrossValueStyle

class YAxisLabelRenderer(
    private val context: Context
) {
    private val textMeasurer = TextFitter(context)
    /**
     * Used only by drawLines. It stays red until updateStyle gets a line style.
     */
    private var labelPaint = PaintFactory.PaintBuilder.createPaintWith(context) {
        setColor(Color.RED)
    }

    fun drawLabels(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper,
        yList: List<Double>,
        onFormatValue: (Double) -> String,
    ) {
        yList
            .filter { !it.isNaN() }
            .forEach { y ->
                drawLabel(canvas, layoutModel, mappers, y, onFormatValue)
            }
    }

    fun drawLines(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper,
        yList: List<Double>
    ) {
        yList
            .filter { !it.isNaN() }
            .forEach { yValue ->
                LineDrawer.drawHorizontalLine(
                    canvas, mappers.yMapper.valueToPixel(yValue), layoutModel, labelPaint
                )
            }
    }

    private fun drawLabel(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper,
        y: Double,
        onValueFormatter: (Double) -> String
    ) {
        // When the y axis is hidden, labels are skipped, but drawLines still draws the lines.
        if (y.isNaN() || !layoutModel.config.isShowYAxis) return
        val text = onValueFormatter(y)
        val border = 8.0F

        // The border is taken off the width so the text stays clear of the axis edge; a null fit
        // means no label.
        val textRect = textMeasurer.fitByWidth(
            width = layoutModel.leftAxisWidth - border,
            values = listOf(text)
        ) ?: return

        val pos = textRect.drawPosition(
            when (layoutModel.config.isUseRightTextAlign) {
                // With right alignment, the text center sits half a text width plus 8px left of
                // contentLeft; otherwise it sits the same distance right of leftOffset.
                true -> layoutModel.contentLeft - textRect.halfWidth() - border
                else -> layoutModel.leftOffset + textRect.halfWidth() + border
            },
            mappers.yMapper.valueToPixel(y)
        )

        // Keep the label below the top of the content area; fall back to the bottom when it would overflow
        val tbor: Float? = pos.y.coerceAtLeast(
            layoutModel.chartContentModel.top + textRect.height() + border
        ).takeUnless {
            // Example: content top 0 and text height 20 raise a pos.y of 10 to 28. If 28 + 8 is
            // past the content bottom, tbor becomes null.
            it + border > layoutModel.chartContentModel.bottom
        }

        // When the label would overflow, its bottom is pinned 8px above the content bottom.
        val textBottom = tbor ?: (layoutModel.chartContentModel.bottom - border)
        // The background covers the full axis width from leftOffset to contentLeft, padded by the
        // border above and below the text.
        val bgRect = RectF(
            layoutModel.leftOffset,
            textBottom - textRect.height() - border,
            layoutModel.contentLeft,
            textBottom + border
        )
        textMeasurer.drawBorders(canvas, bgRect)
        textMeasurer.drawText(canvas, pos.x, textBottom, text)
    }

    fun updateStyle(crossValueStyle: CrossValueStyle?) {
        textMeasurer.applyStyle(crossValueStyle?.textStyle)
        // Without a lineStyle, the existing labelPaint is kept unchanged.
        crossValueStyle?.lineStyle?.also { lineStyle ->
            labelPaint = PaintFactory.PaintBuilder.createPaintWith(context) {
                setColor(lineStyle.color)
                setPathEffect(lineStyle.effect)
                setStrokeWidth(lineStyle.lineWidth)
            }
        }
    }

    companion object
}
