/*
 * Draws up to four EMA polylines from the EMATiData held in model. draw takes each line's colour
 * from the chart style's EMA settings and its visibility from EMAState. It draws the visible lines
 * through ChartDrawer inside drawClipped, reusing one Paint for every line.
 */
package app.chart2

import android.content.Context
import android.graphics.Canvas
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.series.DataHolder
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import indicator.series.EmaLineKey
import app.indicator.EMATiData
import indicator.EMAState

// 1. 自定义 EMA 绘图器
class EmaLinesRenderer(context: Context, state: EMAState) : BaseSeriesLayer<EMAState>(context, state) {

    private val model: DataHolder<EMATiData> = DataHolder(EMATiData())
    private val paint = PaintFactory.PaintBuilder.createPaint(context)

    override fun createRenderer(): DataHolder<*> = model

    val data: EMATiData get() = model.value

    override fun get(): EMATiData = data

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Returns before any clipping or drawing if any part of the style chain is null.
        val colorMap = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema ?: return
        drawClipped(canvas, layoutModel) {
            val emaState = state as EMAState

            // Null line entries are skipped. A hidden line or a key that is not an EmaLineKey gets
            // a null colour and is not drawn.
            data.lineValues.filterNotNull().forEach { line ->
                val color = when(line.lineKey as? EmaLineKey ){
                    EmaLineKey.Line1 -> if(emaState.isShowLine1) colorMap.line1 else null
                    EmaLineKey.Line2 -> if(emaState.isShowLine2) colorMap.line2 else null
                    EmaLineKey.Line3 -> if(emaState.isShowLine3) colorMap.line3 else null
                    EmaLineKey.Line4 -> if(emaState.isShowLine4) colorMap.line4 else null
                    null -> null
                }
                color?.let {
                    val v = line.dataList.map{ it.value }
                    // The colour is set right before each draw because the single Paint is shared
                    // by all lines.
                    paint.color = it
                    ChartDrawer.drawLine(canvas, mappers, v, paint)
                }

            }
        }

    }
}
