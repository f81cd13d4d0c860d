package chart.sma

import android.graphics.Canvas
import app.chart.range.ChartMapper
import app.chart.range.drawLine
import app.chart.series.DataHolder
import app.chart.series.SeriesLayer
import app.chart.layout.ChartLayoutManager
import indicator.series.MovingAverageSeries
import app.indicator.SMATiData
import indicator.SMAState
import android.content.Context

class SmaLayer(context: Context, state: SMAState) : SeriesLayer(context, state) {

    override val settings: DataHolder<SMATiData> = DataHolder(SMATiData())

    override fun currentData(): SMATiData = settings.value

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Without an SMA style nothing is drawn.
        val sma = tiSettings?.tiStyle?.mainChartTiStyle?.sma ?: return
        canvas.drawInLayout(layoutModel) {
            // Lines are drawn in reverse so the first series is painted last and ends up on top.
            currentData().lines.reversed().forEach {
                val period = when (it.lineKey.let { p -> p as? MovingAverageSeries }) {
                    MovingAverageSeries.Line1 -> (tiState() as SMAState).let { chartState -> if (chartState.isShowLine1) sma.line1Color else null }
                    MovingAverageSeries.Line2 -> (tiState() as SMAState).let { chartState -> if (chartState.isShowLine2) sma.line2Color else null }
                    MovingAverageSeries.Line3 -> (tiState() as SMAState).let { chartState -> if (chartState.isShowLine3) sma.line3Color else null }
                    MovingAverageSeries.Line4 -> (tiState() as SMAState).let { chartState -> if (chartState.isShowLine4) sma.line4Color else null }
                    null -> null
                }
                // The shared paint is mutated per line, so its colour stays at the last drawn
                // series afterwards.
                if (period != null) canvas.drawLine(mappers, it.dataList.map { data -> data.value }, paint.apply { color = period })
            }
        }
    }
}
