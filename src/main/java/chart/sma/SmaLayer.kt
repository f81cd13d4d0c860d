package chart.sma

import android.graphics.Canvas
import app.chart.range.ChartMapper
import app.chart.range.drawLine
import app.chart.series.DataHolder
import app.chart.series.SeriesLayer
import app.chart.layout.ChartLayoutManager
import app.chart.linekey.MovingAverageSeries
import app.indicator.SmaTiData
import indicator.SmaState
import android.content.Context

class SmaLayer(context: Context, state: SmaState) : SeriesLayer(context, state) {

    override val settings: DataHolder<SmaTiData> = DataHolder(SmaTiData())

    override fun currentData(): SmaTiData = settings.value

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Without an SMA style nothing is drawn.
        val sma = tiSettings?.tiStyle?.mainChartTiStyle?.sma ?: return
        canvas.drawInLayout(layoutModel) {
            // Lines are drawn in reverse so the first series is painted last and ends up on top.
            currentData().lines.reversed().forEach {
                val period = when (it.lineKey.let { p -> p as? MovingAverageSeries }) {
                    MovingAverageSeries.TSeries1 -> (tiState() as SmaState).let { chartState -> if (chartState.isShowLine1) sma.line1Color else null }
                    MovingAverageSeries.TSeries2 -> (tiState() as SmaState).let { chartState -> if (chartState.isShowLine2) sma.line2Color else null }
                    MovingAverageSeries.TSeries3 -> (tiState() as SmaState).let { chartState -> if (chartState.isShowLine3) sma.line3Color else null }
                    MovingAverageSeries.TSeries4 -> (tiState() as SmaState).let { chartState -> if (chartState.isShowLine4) sma.line4Color else null }
                    null -> null
                }
                // The shared paint is mutated per line, so its colour stays at the last drawn
                // series afterwards.
                if (period != null) canvas.drawLine(mappers, it.dataList.map { data -> data.value }, paint.apply { color = period })
            }
        }
    }
}
