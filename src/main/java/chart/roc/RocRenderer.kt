package chart.roc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.ROCTiData
import indicator.ROCState
import indicator.series.RateOfChangeSeries

/** Draws the lines of the Roc indicator in their style colours. */
class RocRenderer(context: Context, state: ROCState) : BaseSeriesLayer<ROCState>(context, state) {

    private val paint: Paint = PaintFactory.PaintBuilder.createPaint(context)
    private val dataHolder: DataHolder<ROCTiData> = DataHolder(ROCTiData())

    override fun createRenderer(): DataHolder<*> = dataHolder

    override fun get(): ROCTiData = dataHolder.value

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Nothing is drawn without a style, since every colour comes from it.
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.roc ?: return
        drawClipped(canvas, layoutModel) {
            get().lineValues.filterNotNull().forEach { line ->
                val color = with(style) { when (line.lineKey as? RateOfChangeSeries ?: return@forEach) {
                    RateOfChangeSeries.Line -> rocColor
                } } ?: return@forEach
                // The shared paint is recoloured before each line.
                paint.color = color
                ChartDrawer.drawLine(canvas, mappers, line.dataList.map { it.value }, paint)
            }
        }
    }
}
