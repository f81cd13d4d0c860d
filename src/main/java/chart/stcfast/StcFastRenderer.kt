/*
 * Renders the fast stochastic %K and %D lines from the STCFastTiData in this layer's holder,
 * taking both colours from the sub-chart stc style. createRenderer and get() share one holder, so
 * draw strokes whatever data was last put into it. Lines go out in the order of lineValues, each
 * through the one paint.
 */
package chart.stcfast

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.STCFastTiData
import indicator.STCFastState
import indicator.series.StochasticSeries

/** Draws the lines of the StcFast indicator in their style colours. */
class StcFastRenderer(context: Context, state: STCFastState) : BaseSeriesLayer<STCFastState>(context, state) {

    private val paint: Paint = PaintFactory.PaintBuilder.createPaint(context)
    private val dataHolder: DataHolder<STCFastTiData> = DataHolder(STCFastTiData())

    override fun createRenderer(): DataHolder<*> = dataHolder

    override fun get(): STCFastTiData = dataHolder.value

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Nothing is drawn without a style, since every colour comes from it.
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc ?: return
        drawClipped(canvas, layoutModel) {
            get().lineValues.filterNotNull().forEach { line ->
                val color = with(style) { when (line.lineKey as? StochasticSeries ?: return@forEach) {
                    // Both keys map to a colour with no state check, so with a style present %K
                    // and %D are drawn whenever their values exist; null entries and keys of other
                    // series are already dropped above.
                    StochasticSeries.K -> kColor
                    StochasticSeries.D -> dColor
                } } ?: return@forEach
                // The shared paint is recoloured before each line.
                paint.color = color
                ChartDrawer.drawLine(canvas, mappers, line.dataList.map { it.value }, paint)
            }
        }
    }
}
