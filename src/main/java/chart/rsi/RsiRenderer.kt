/*
 * Renders the Rsi indicator by walking the line values in the RSITiData held by this layer and
 * stroking each one with a single paint. The holder that createRenderer returns is the same one
 * get() reads, so draw shows whatever was last stored there. Colours come from the sub-chart Rsi
 * style, and the Sma line is left out while the state hides it.
 */
package chart.rsi

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.RSITiData
import indicator.RSIState
import indicator.series.RsiSeries

/** Draws the lines of the Rsi indicator in their style colours. */
class RsiRenderer(context: Context, state: RSIState) : BaseSeriesLayer<RSIState>(context, state) {

    private val paint: Paint = PaintFactory.PaintBuilder.createPaint(context)
    private val dataHolder: DataHolder<RSITiData> = DataHolder(RSITiData())

    override fun createRenderer(): DataHolder<*> = dataHolder

    override fun get(): RSITiData = dataHolder.value

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Nothing is drawn without a style, since every colour comes from it.
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.rsi ?: return
        drawClipped(canvas, layoutModel) {
            get().lineValues.filterNotNull().forEach { line ->
                val color = with(style) { when (line.lineKey as? RsiSeries ?: return@forEach) {
                    RsiSeries.Rsi -> line1Color
                    // When isShowSMA is false this gives null, which falls to the return@forEach
                    // below and skips only the Sma line; the Rsi line is still drawn.
                    RsiSeries.Sma -> if (state.isShowSMA) line2Color else null
                } } ?: return@forEach
                // The shared paint is recoloured before each line.
                paint.color = color
                ChartDrawer.drawLine(canvas, mappers, line.dataList.map { it.value }, paint)
            }
        }
    }
}
