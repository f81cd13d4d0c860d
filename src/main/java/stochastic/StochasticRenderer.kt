/*
 * Draws the K, D and J lines of the stochastic sub-chart inside a clipped region. It reads lines
 * from the single KDJ DataHolder through get(). Each line is coloured from the KDJ style and
 * skipped while its show flag is off. One Paint is recoloured for every line.
 */
package stochastic

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory.PaintBuilder
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.KDJTiData
import indicator.series.StochasticKey
import indicator.KDJState

class StochasticRenderer(context: Context, state: KDJState) :
    BaseSeriesLayer<KDJState>(context, state) {

    private val dataHolder = DataHolder(KDJTiData())
    private val paint: Paint = PaintBuilder.createPaint(context)

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Without a KDJ style the method returns before clipping or drawing.
        val kdjStyle = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.kdj ?: return

        drawClipped(canvas, layoutModel) {
            get().lineValues.filterNotNull().forEach { line ->
                val key = line.lineKey as? StochasticKey ?: return@forEach
                val kdjState = state
                val color = when (key) {
                    StochasticKey.K -> if (kdjState.isShowK) kdjStyle.kColor else null
                    StochasticKey.D -> if (kdjState.isShowD) kdjStyle.dColor else null
                    StochasticKey.J -> if (kdjState.isShowJ) kdjStyle.jColor else null
                } ?: return@forEach
                val values = line.dataList.map { it.value }
                // The shared paint must be recoloured for every line.
                paint.color = color
                ChartDrawer.drawLine(canvas, mappers, values, paint)
            }
        }
    }

    /**
     * Always the same holder instance.
     */
    override fun createRenderer(): DataHolder<*> = dataHolder
    /**
     * Assumes the holder was built around KDJTiData; any other payload fails this cast.
     */
    override fun get(): KDJTiData = createRenderer().get() as KDJTiData
}
