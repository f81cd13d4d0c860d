package app.chart.layer2

import android.content.Context
import android.graphics.Canvas
import app.chart.layout.ChartLayoutManager
import app.chart.range.AxisMapper
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.Extent
import app.chart.range.PaintFactory
import app.chart.range.RangeCalculator
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Shape
import indicator.mapper.ExtentProvider

/**
 * Draws the bars of a chart in its shape, in the colours of the chart style's main chart: bodies
 * and wicks for candlesticks, open and close ticks for bars, the closes as a line, or the closes
 * as a line over a filled area. Nothing is drawn while the style has no main chart colours.
 */
class ChartDataDrawer(private val context: Context) : LayerDrawer(context), ExtentProvider {
    var dataList: List<OriginalChartValues> = emptyList()
    var shape: Shape = Shape.CANDLE_STICK

    private val linePaint = PaintFactory.PaintBuilder.createPaint(context)

    /** Line and area charts span the closes only; bars span highs and lows. */
    override fun computeExtent(xMapper: AxisMapper): Extent =
        if (shape == Shape.LINE || shape == Shape.AREA) RangeCalculator.calculateNumberRange(xMapper, dataList.map { it.close })
        else RangeCalculator.calculateOriginalChartValueRange(xMapper, dataList)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        val style = chartStyle?.mainChartStyle ?: return
        drawClipped(canvas, layoutModel) {
            val closes = dataList.map { it.close }
            when (shape) {
                // drawOhlcBars paints bodies with wicks, drawCandles the open and close ticks.
                Shape.CANDLE_STICK -> ChartDrawer.drawOhlcBars(
                    context, canvas, mappers, dataList, 1f, style.candleUpColor, style.candleDownColor
                )
                Shape.BAR -> ChartDrawer.drawCandles(context, canvas, mappers, dataList, style.barUpColor, style.barDownColor)
                Shape.LINE -> {
                    linePaint.color = style.lineColor.color
                    ChartDrawer.drawLine(canvas, mappers, closes, linePaint)
                }
                Shape.AREA -> {
                    val border = style.areaBorderColor ?: style.lineColor
                    linePaint.color = border.color
                    val fill = ChartDrawer.createGradientDrawable(style.areaColor.filterIsInstance<Int>())
                        .apply { bounds = layoutModel.chartContentModel.toRect() }
                    ChartDrawer.drawFilledArea(context, canvas, mappers, closes, border.color, linePaint, fill)
                }
            }
        }
    }
}
