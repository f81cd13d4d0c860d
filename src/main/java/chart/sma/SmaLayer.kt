/*
 * Draws the SMA lines from SMATiData held in a DataHolder. createRenderer hands that holder out,
 * so other code can update it, and get reads its current value back. draw takes colours from the
 * chart style and visibility from SMAState. It strokes each visible line's values through the
 * mappers, clipped to the layout, reusing one Paint that is recoloured for each line.
 */
package chart.sma

import android.graphics.Canvas
import app.chart.range.ChartMapper
import app.chart.range.ChartDrawer
import app.chart.range.PaintFactory
import app.chart.series.DataHolder
import app.chart.series.BaseSeriesLayer
import app.chart.layout.ChartLayoutManager
import indicator.series.MovingAverageSeries
import app.indicator.SMATiData
import indicator.SMAState
import android.content.Context

class SmaLayer(context: Context, state: SMAState) : BaseSeriesLayer<SMAState>(context, state) {

    private val settings: DataHolder<SMATiData> = DataHolder(SMATiData())
    private val paint = PaintFactory.PaintBuilder.createPaint(context)

    override fun createRenderer(): DataHolder<*> = settings

    val data: SMATiData get() = settings.value

    override fun get(): SMATiData = data

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Without an SMA section in the style, nothing is drawn.
        val sma = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.sma ?: return
        drawClipped(canvas, layoutModel) {
            // Null lines are skipped, and the rest are drawn in reverse order, so earlier entries
            // are painted last and appear on top.
            data.lineValues.filterNotNull().reversed().forEach {
                // The value picked here is a colour; it is null when the line is hidden or the key
                // is not a MovingAverageSeries, and null skips drawing.
                val period = when (it.lineKey.let { p -> p as? MovingAverageSeries }) {
                    MovingAverageSeries.Line1 -> state.let { chartState -> if (chartState.isShowLine1) sma.line1Color else null }
                    MovingAverageSeries.Line2 -> state.let { chartState -> if (chartState.isShowLine2) sma.line2Color else null }
                    MovingAverageSeries.Line3 -> state.let { chartState -> if (chartState.isShowLine3) sma.line3Color else null }
                    MovingAverageSeries.Line4 -> state.let { chartState -> if (chartState.isShowLine4) sma.line4Color else null }
                    null -> null
                }
                // apply changes the one shared paint, so its colour must be set just before each
                // drawLine.
                if (period != null) ChartDrawer.drawLine(canvas, mappers, it.dataList.map { data -> data.value }, paint.apply { color = period })
            }
        }
    }
}
