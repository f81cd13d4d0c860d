/*
 * Draws signed volume values as bars that rise or fall from a horizontal baseline at the pixel
 * midpoint of the plot area, colored by sign. It supplies a y extent that is symmetric around
 * zero. The paints first take colors from chartStyle when it is available, or black otherwise.
 * onStyleChanged then replaces all three paint colors together whenever maColors is present.
 */
package chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import app.chart.style.ChartStyle
import app.chart.layer2.LayerDrawer
import indicator.mapper.ExtentProvider
import app.chart.layout.ChartLayoutManager
import app.chart.range.AxisMapper
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.Extent
import app.chart.range.PaintFactory
import app.chart.range.PaintFactory.PaintBuilder
import app.chart.range.RangeCalculator
import kotlin.math.abs

/** 成交量图：以中线为基准绘制正负柱。 */
class VolumeChart(context: Context) : LayerDrawer(context), ExtentProvider {
    var values: List<Number> = ArrayList()

    private val negativePaint =
            PaintFactory.createFillPaint(chartStyle?.maColors?.firstColor ?: Color.BLACK)
    private val positivePaint =
            PaintFactory.createFillPaint(chartStyle?.maColors?.secondColor ?: Color.BLACK)
    private val baselinePaint =
            PaintBuilder.createPaintWith(context) { setColor(chartStyle?.maColors?.baselineColor ?: Color.BLACK) }

    override fun computeExtent(xMapper: AxisMapper): Extent {
        val volumeRange = RangeCalculator.calculateNumberRange(xMapper, values)
        val min = volumeRange.minValue.toDouble()
        val max = volumeRange.maxValue.toDouble()
        // Uses the larger magnitude of min and max so the extent is symmetric. For example, min
        // -30 and max 10 give -30..30. If one bound is NaN, the other's magnitude is used; if both
        // are NaN, the result is NaN.
        val absoluteMax =
                when {
                    !min.isNaN() && !max.isNaN() -> abs(min).coerceAtLeast(abs(max))
                    !min.isNaN() -> abs(min)
                    else -> abs(max)
                }
        return Extent(-absoluteMax, absoluteMax)
    }

    override fun draw(
            canvas: Canvas,
            layoutModel: ChartLayoutManager,
            mappers: ChartMapper
    ) {
        drawClipped(canvas, layoutModel) {
            // The baseline is the midpoint of the y pixel range rather than the mapped value of
            // zero. For example, a pixel range of 0..200 gives 100.
            val zeroY =
                    (mappers.yMapper.pixelRange.maxValue.toFloat() + mappers.yMapper.pixelRange.minValue.toFloat()) / 2f
            // The 0.85 factor goes to ChartDrawer.computeBarWidth, and the result is halved so
            // each bar is centered on its x pixel.
            val barHalf = ChartDrawer.computeBarWidth(mappers.xMapper, 0.85f) / 2
            values.forEachIndexed { index, value ->
                val numeric = value.toDouble()
                // NaN and zero values draw no bar but still keep their index slot.
                if (!numeric.isNaN() && numeric != 0.0) {
                    // The list index is the x value, so bar i sits at the x pixel mapped from i.
                    val x = mappers.xMapper.valueToPixel(index)
                    val targetY = mappers.yMapper.valueToPixel(numeric)
                    // The rectangle spans from the value's pixel to the baseline. Values above
                    // zero use positivePaint; negative values use negativePaint.
                    canvas.drawRect(
                            x - barHalf,
                            targetY,
                            x + barHalf,
                            zeroY,
                            if (numeric > 0) positivePaint else negativePaint
                    )
                }
            }
            // The baseline spans the full x pixel range and is drawn after the bars, so it lies on
            // top of them.
            canvas.drawLine(
                    mappers.xMapper.pixelRange.minValue.toFloat(),
                    zeroY,
                    mappers.xMapper.pixelRange.maxValue.toFloat(),
                    zeroY,
                    baselinePaint
            )
        }
    }

    override fun onStyleChanged(chartStyle: ChartStyle) {
        chartStyle.maColors?.let { segments ->
            negativePaint.color = segments.firstColor
            positivePaint.color = segments.secondColor
            baselinePaint.color = segments.baselineColor
        }
    }
}
