/*
 * Renders the volume line and its Sma line from the VOLTiData in this layer's holder, coloured
 * from the sub-chart vol style. get() and createRenderer share the same holder, so draw shows the
 * last stored data. Lines are drawn in lineValues order through one paint, and a null entry or a
 * line whose key is not a MomentumSeries is passed over.
 */
package chart.vol

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.VOLTiData
import indicator.VOLState
import indicator.series.MomentumSeries

/** Draws the lines of the Vol indicator in their style colours. */
class VolRenderer(context: Context, state: VOLState) : BaseSeriesLayer<VOLState>(context, state) {

    private val paint: Paint = PaintFactory.PaintBuilder.createPaint(context)
    private val dataHolder: DataHolder<VOLTiData> = DataHolder(VOLTiData())

    override fun createRenderer(): DataHolder<*> = dataHolder

    override fun get(): VOLTiData = dataHolder.value

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Nothing is drawn without a style, since every colour comes from it.
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.vol ?: return
        drawClipped(canvas, layoutModel) {
            get().lineValues.filterNotNull().forEach { line ->
                val color = with(style) { when (line.lineKey as? MomentumSeries ?: return@forEach) {
                    // The volume line takes upColor and is drawn whenever the style exists; the
                    // Sma line is skipped while isShowSMA is false.
                    MomentumSeries.VolLine -> upColor
                    MomentumSeries.SmaLine -> if (state.isShowSMA) smaColor else null
                } } ?: return@forEach
                // The shared paint is recoloured before each line.
                paint.color = color
                ChartDrawer.drawLine(canvas, mappers, line.dataList.map { it.value }, paint)
            }
        }
    }
}
