/*
 * Renders up to four weighted moving-average lines from the WMATiData in this layer's holder,
 * coloured from the main-chart wma style. get() reads the holder that createRenderer hands out, so
 * draw strokes the last stored values, in lineValues order, with one shared paint. Each line has
 * its own show flag in the state, the same flags WmaLayer checks for its labels.
 */
package chart.wma

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.WMATiData
import indicator.WmaState
import indicator.series.WeightedSeries

/** Draws the lines of the Wma indicator in their style colours. */
class WmaRenderer(context: Context, state: WmaState) : BaseSeriesLayer<WmaState>(context, state) {

    private val paint: Paint = PaintFactory.PaintBuilder.createPaint(context)
    private val dataHolder: DataHolder<WMATiData> = DataHolder(WMATiData())

    override fun createRenderer(): DataHolder<*> = dataHolder

    override fun get(): WMATiData = dataHolder.value

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Nothing is drawn without a style, since every colour comes from it.
        val style = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.wma ?: return
        drawClipped(canvas, layoutModel) {
            get().lineValues.filterNotNull().forEach { line ->
                val color = with(style) { when (line.lineKey as? WeightedSeries ?: return@forEach) {
                    WeightedSeries.Line1 -> if (state.isShowLine1) line1Color else null
                    WeightedSeries.Line2 -> if (state.isShowLine2) line2Color else null
                    WeightedSeries.Line3 -> if (state.isShowLine3) line3Color else null
                    WeightedSeries.Line4 -> if (state.isShowLine4) line4Color else null
                } } ?: return@forEach
                // The shared paint is recoloured before each line.
                paint.color = color
                ChartDrawer.drawLine(canvas, mappers, line.dataList.map { it.value }, paint)
            }
        }
    }
}
