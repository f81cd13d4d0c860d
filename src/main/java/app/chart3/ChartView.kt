/*
 * Draws the SAR indicator's first line as dots on the main chart, in the SAR colour from the chart
 * style. Its data sits in one DataHolder that both get and createRenderer return, so the base
 * layer and the drawing code share the same store.
 */
package app.chart3

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.SARTiData
import indicator.SARState

class ChartView(
    context: Context,
    state: SARState,
) : BaseSeriesLayer<SARState>(context, state) {

    private val store: DataHolder<SARTiData> =
        DataHolder(SARTiData())

    private val paint = PaintFactory.createFillPaint(Color.BLACK)

    val data: SARTiData
        get() = store.value

    override fun get(): SARTiData = data

    override fun createRenderer(): DataHolder<*> = store

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper,
    ) {
        // Nothing is drawn when the style has no SAR entry.
        val sarValue = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.sar ?: return
        drawClipped(canvas, layoutModel) {
            // Null lines are dropped and only the first remaining line is drawn, as dots of size
            // 3.
            val lines = data.lineValues.filterNotNull()
            val line = lines.firstOrNull() ?: return@drawClipped
            val values = line.dataList.map { it.value }
            paint.color = sarValue.color
            ChartDrawer.drawDots(canvas, mappers, values, 3f, paint)
        }
    }
}
