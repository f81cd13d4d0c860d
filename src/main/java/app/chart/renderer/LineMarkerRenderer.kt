/*
 * Draws the indicator lines onto the canvas. It owns one DataHolder, which createRenderer hands
 * out and get reads. Drawing happens inside drawClipped and loops over the non-null line values,
 * colouring each from the willPR style. Nothing is drawn when there is no chart style or no willPR
 * style, and the SMA line is drawn only while isShowSMA is true.
 */
package app.chart.renderer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.WILLPRTiData
import indicator.WillPrState
import indicator.series.ValueKey

class LineMarkerRenderer(context: Context, state: WillPrState) :
    BaseSeriesLayer<WillPrState>(context, state) {

    /**
     * A single Paint is reused for every line, and its colour is overwritten just before each
     * drawLine call.
     */
    private val paint: Paint = PaintFactory.PaintBuilder.createPaint(context)

    private val dataHolder: DataHolder<WILLPRTiData> = DataHolder(WILLPRTiData())

    /**
     * Returns the same holder that get reads, so the data written through it is what draw renders.
     */
    override fun createRenderer(): DataHolder<*> = dataHolder

    override fun get(): WILLPRTiData = dataHolder.value

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper
    ) {
        chartStyle?.let { style ->
            style.technicalIndicatorStyle?.subChartTiStyle?.willPR?.run {
                drawClipped(canvas, layoutModel) {
                    get().lineValues.filterNotNull().forEach { ixdeLix ->
                        // Lines without a colour (unknown key or hidden SMA) are skipped
                        when (val color = when (ixdeLix.lineKey as? ValueKey) {
                            ValueKey.Will -> willOffset
                            ValueKey.Sma -> if (state.isShowSMA) smaOffset else null
                            // The safe cast gives null for a key that is not a ValueKey, so such
                            // lines fall into this branch instead of throwing.
                            null -> null
                        }) {
                            // Only the plain values of dataList are passed to drawLine, and the
                            // mappers place them on the canvas.
                            null -> Unit
                            else -> ChartDrawer.drawLine(
                                canvas, mappers, ixdeLix.dataList.map { it.value },
                                paint.apply {
                                    paint.color = color
                                })
                        }
                    }
                }
            }
        }
    }
}
