/*
 * Draws the vertical crosshair line and a time label on the bottom axis for an x position.
 * drawDateLabel formats the time of the default series' entry at the truncated x and fits the text
 * to the axis band. It then clamps the label horizontally inside the content area and draws a
 * bordered box with the text. drawLine maps x to pixels and draws the line. updateStyle swaps the
 * text style and, when a line style is given, rebuilds the line paint, so it must run before
 * drawing for the style to show.
 */
package chart.snapping

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import chart.data.ChartDataContainer
import app.chart.layer2.LineDrawer
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.range.TextFitter
import app.chart.style.CrossValueStyle

class XAxisLabelRenderer(
    private val context: Context
) {
    private val textMeasurer = TextFitter(context)
    /**
     * Red until updateStyle supplies a line style; it is a var so that call can replace it.
     */
    private var linePaint = PaintFactory.PaintBuilder.createPaintWith(context) {
        setColor(Color.RED)
    }

    fun drawDateLabel(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper,
        data: ChartDataContainer,
        x: Double
    ) {
        if (x.isNaN() || !layoutModel.config.isShowXAxis) return
        val padding = 10.0F
        // x is truncated toward zero, so 3.7 labels entry 3, while drawLine still uses the exact
        // 3.7.
        val n = x.toInt()
        val dataPair = data.defaultDataPair
        // A missing default pair, a missing entry at n or a null fit below returns early, so
        // nothing is drawn.
        val rawText = dataPair?.displayChartData?.getValueAtIndex(n)?.let { data.formatTime(it.time) } ?: return
        // rightAxisWidth is used as the band height the text must fit.
        val textRect = textMeasurer.fitByHeight(
            height = layoutModel.rightAxisWidth,
            values = listOf(rawText)
        ) ?: return

        // Centers the text vertically in the band; for example, band 40 and text height 16 give
        // 12.
        val y = (layoutModel.rightAxisWidth - textRect.height()) / 2
        // Half the box width: the 10px padding plus half the text width.
        val space = padding + textRect.halfWidth()
        val pos = textRect.drawPosition(
            mappers.xMapper.valueToPixel(n.toDouble()),
            layoutModel.rightAxisWidth - textRect.height()
        )

        // Keep the label inside the horizontal bounds of the content area
        val left = pos.x.coerceAtLeast(layoutModel.chartContentModel.left + space)
            .run {
                // Example: content 0..500, space 30, pos.x 480. The left clamp keeps 480, but 510
                // is greater than 500, so left becomes 470. When the content is narrower than
                // twice space, the right clamp wins.
                if ((this + space) > layoutModel.chartContentModel.right) {
                    layoutModel.chartContentModel.right - space
                } else {
                    this
                }
            }
        // Measured up from the layer bottom by y and never above pixel 0.
        val top = (layoutModel.layerModel.bottom - y).coerceAtLeast(0f)
        // The box spans from the content bottom to the layer bottom and is 1px wider than space on
        // each side.
        textMeasurer.drawBorders(
            canvas, RectF(
                left - space - 1f,
                layoutModel.chartContentModel.bottom,
                left + space + 1f,
                layoutModel.layerModel.bottom
            )
        )
        textMeasurer.drawText(canvas, left, top, rawText)
    }

    fun drawLine(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper,
        x: Double
    ) {
        if (x.isNaN()) return
        LineDrawer.drawVerticalLine(canvas, mappers.xMapper.valueToPixel(x), layoutModel, linePaint)
    }

    fun updateStyle(crossValueStyle: CrossValueStyle?) {
        textMeasurer.applyStyle(crossValueStyle?.textStyle)
        crossValueStyle?.lineStyle?.also { lineStyle ->
            linePaint = PaintFactory.PaintBuilder.createPaintWith(context) {
                setColor(lineStyle.color)
                setPathEffect(lineStyle.effect)
                setStrokeWidth(lineStyle.lineWidth)
            }
        }
    }
}
