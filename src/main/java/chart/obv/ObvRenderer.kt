package chart.obv

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.OBVTiData
import indicator.OBVState
import indicator.series.OnBalanceVolumeSeries

/** Draws the lines of the Obv indicator in their style colours. */
class ObvRenderer(context: Context, state: OBVState) : BaseSeriesLayer<OBVState>(context, state) {

    private val paint: Paint = PaintFactory.PaintBuilder.createPaint(context)
    private val dataHolder: DataHolder<OBVTiData> = DataHolder(OBVTiData())

    override fun createRenderer(): DataHolder<*> = dataHolder

    override fun get(): OBVTiData = dataHolder.value

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Nothing is drawn without a style, since every colour comes from it.
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.obv ?: return
        drawClipped(canvas, layoutModel) {
            get().lineValues.filterNotNull().forEach { line ->
                val color = with(style) { when (line.lineKey as? OnBalanceVolumeSeries ?: return@forEach) {
                    OnBalanceVolumeSeries.Line -> color
                } } ?: return@forEach
                // The shared paint is recoloured before each line.
                paint.color = color
                ChartDrawer.drawLine(canvas, mappers, line.dataList.map { it.value }, paint)
            }
        }
    }
}
