/*
 * Marks the highest and lowest price points in view, each with a dot at the data point and a
 * boxed, formatted value label beside it. draw collects the display chart's values and lets
 * RangeCalculator pick the max and min points, with a flag for area and line shapes. Each point
 * then goes through drawAbove or drawBelow into drawValueLabel, and the two paths differ only by
 * isHigh. getLabelHeight lets layout reserve space using a sample in the same format.
 */
package app.chart.layer2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.range.RangeCalculator
import app.chart.range.TextFitter
import app.chart.range.ChartDrawer.dpToPx
import chart.data.ChartDataContainer
import com.talrotia.chart.library.data.config.Shape
import java.text.DecimalFormat

/**
 * Draws max/min price labels on the chart.
 */
class PriceLayer(private val context: Context) : LayerDrawer(context) {

    var chartData: ChartDataContainer? = null
    var showLabels = false
    var shape: Shape = Shape.CANDLE_STICK
    /**
     * DecimalFormat pattern with grouping and exactly three decimals, so 1234.5 renders as
     * 1,234.500 in an English locale.
     */
    var format: String = "#,##0.000"

    private val paint = PaintFactory.PaintBuilder.createPaint(context)
    private val renderer = TextFitter(context, Color.GREEN)

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper
    ) {
        drawClipped(canvas, layoutModel) {

            if (!showLabels) return@drawClipped

            val dataContainer = chartData ?: return@drawClipped
            val dp = dataContainer.defaultDataPair ?: return@drawClipped
            val chartData = dp.displayChartData ?: return@drawClipped
            val items = chartData.chartDataMap?.values ?: return@drawClipped
            val list = items.toList()

            val xMapper = mappers.xMapper

            val isAreaOrLine = shape == Shape.AREA || shape == Shape.LINE
            // 3 dp in pixels, used as the dot radius, the horizontal gap and the vertical nudge.
            val labelPadding = dpToPx(3f, context)

            // High label
            RangeCalculator.findMaxPoint(xMapper, list, isAreaOrLine)?.let { point ->
                drawAbove(canvas, layoutModel, mappers, point.first.toDouble(), point.second, labelPadding)
            }

            // Low label
            RangeCalculator.findMinPoint(xMapper, list, isAreaOrLine)?.let { point ->
                drawBelow(canvas, layoutModel, mappers, point.first.toDouble(), point.second, labelPadding)
            }
        }
    }

    private fun drawAbove(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper,
        high: Double,
        value: Double,
        labelPadding: Float
    ) {
        drawValueLabel(
            canvas,
            layoutModel,
            mappers,
            high,
            value,
            labelPadding,
            isHigh = true
        )
    }

    private fun drawBelow(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper,
        low: Double,
        value: Double,
        labelPadding: Float
    ) {
        drawValueLabel(
            canvas,
            layoutModel,
            mappers,
            low,
            value,
            labelPadding,
            isHigh = false
        )
    }

    private fun drawValueLabel(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper,
        xValue: Double,
        value: Double,
        labelPadding: Float,
        isHigh: Boolean
    ) {
        val renderer = renderer.copy()
        // Without an indicator style, the label keeps the renderer's defaults and the dot keeps
        // the base paint colour.
        val highLowIndicatorStyle = chartStyle?.baseStyle?.highLowIndicatorStyle

        // Apply label styling
        val indicatorLabelStyle = when {
            isHigh -> highLowIndicatorStyle?.highValueTextStyle
            else -> highLowIndicatorStyle?.lowValueTextStyle
        }

        renderer.applyStyle(indicatorLabelStyle)

        // Paint(paint) copies the shared paint, so the colour change stays local to this call.
        val markerPaint = Paint(paint).apply {
            highLowIndicatorStyle?.apply {
                color = when {
                    isHigh -> highValueIndicatorColor
                    else -> lowValueIndicatorColor
                }
            }
        }

        val labelText = DecimalFormat(format).format(value)


        // Label bounds
        val text  = renderer.createTextRect(labelText)
        // Pixel coordinates
        val xPx = mappers.xMapper.valueToPixel(xValue)
        val yPx = mappers.yMapper.valueToPixel(value)
        val pt = text.drawPosition(xPx, yPx)

        text.apply {
            // Places the label's centre one half-width plus padding to the right of pt.x.
            val labelEndX = pt.x + halfWidth() + labelPadding // add a radius

            val diffW = labelEndX + halfWidth()
            // the text intersect with x Boundary , change text position
            val x = when {
                // On right-edge overflow the label is pulled back to end at the content edge, but
                // never further left than one half-width plus padding before pt.x. E.g. pt.x 100,
                // half-width 40 and padding 6 give labelEndX 146 and diffW 186; with right 180, x
                // = max(134, 54) = 134.
                diffW > layoutModel.chartContentModel.right ->
                    maxOf(
                        layoutModel.chartContentModel.right - halfWidth() - labelPadding,
                        pt.x - halfWidth() - labelPadding
                    )
                else -> labelEndX
            }
            // High labels move up by half a text height and low ones down; y is then kept at least
            // half a height below the content top.
            val centerYOffset = when {
                isHigh -> -halfHeight()
                else -> halfHeight()
            }

            val y = maxOf(
                pt.y.plus(centerYOffset),
                layoutModel.chartContentModel.top + halfHeight()
            )
            // A label that falls past the bottom edge is pinned to the bottom.
            val y2 = when (y > layoutModel.chartContentModel.bottom) {
                true -> null
                else -> y
            }
            // Adds 5 - padding for high and its negative for low; with padding 6 a high label
            // moves up 1 px and a low one down 1 px.
            val labelY = (y2 ?: layoutModel.chartContentModel.bottom) + (5f - labelPadding).let {
                when  {
                    isHigh -> it
                    else -> -it
                }
            }

            canvas.drawCircle(xPx, yPx, labelPadding, markerPaint)
            renderer.drawRectAround(
                canvas = canvas,
                x = x,
                y = labelY,
                rect = this,
                padding = 8f
            )

            renderer.drawText(
                canvas = canvas,
                x = x,
                y = labelY,
                s = labelText
            )
        }
    }

    fun getLabelHeight(maxHeight: Float): Float {
        if (!showLabels) return 0f
        // With the default pattern the sample is "0.000". When fitByHeight returns null an
        // unfitted rect is used instead, and half its height is returned.
        val sample = DecimalFormat(format).format(0.0)
        val info = renderer.fitByHeight(maxHeight, listOf(sample))
            ?: renderer.createTextRect(sample)
        return info.halfHeight()
    }
}
