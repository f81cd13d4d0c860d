/*
 * Renders the slow stochastic %K and %D lines held in STCSlowTiData, coloured from the sub-chart
 * stc style, the same style the fast stochastic reads. The holder given out by createRenderer is
 * the one get() reads, so draw paints the last stored values. Each non-null line is drawn in
 * lineValues order with the single paint, so a later line lies over an earlier one where they
 * cross.
 */
package chart.stcslow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.STCSlowTiData
import indicator.STCSlowState
import indicator.series.StochasticSignalSeries

/** Draws the lines of the StcSlow indicator in their style colours. */
class StcSlowRenderer(context: Context, state: STCSlowState) : BaseSeriesLayer<STCSlowState>(context, state) {

    private val paint: Paint = PaintFactory.PaintBuilder.createPaint(context)
    private val dataHolder: DataHolder<STCSlowTiData> = DataHolder(STCSlowTiData())

    override fun createRenderer(): DataHolder<*> = dataHolder

    override fun get(): STCSlowTiData = dataHolder.value

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Nothing is drawn without a style, since every colour comes from it.
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc ?: return
        drawClipped(canvas, layoutModel) {
            get().lineValues.filterNotNull().forEach { line ->
                val color = with(style) { when (line.lineKey as? StochasticSignalSeries ?: return@forEach) {
                    // Keys here are StochasticSignalSeries; a StochasticSeries key fails the safe
                    // cast above and its line is skipped.
                    StochasticSignalSeries.K -> kColor
                    StochasticSignalSeries.D -> dColor
                } } ?: return@forEach
                // The shared paint is recoloured before each line.
                paint.color = color
                ChartDrawer.drawLine(canvas, mappers, line.dataList.map { it.value }, paint)
            }
        }
    }
}
