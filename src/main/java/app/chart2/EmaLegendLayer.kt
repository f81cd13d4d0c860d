package app.chart2

import android.content.Context
import app.chart.series.DataHolder
import app.chart.series.BaseLabelRenderer
import indicator.series.EmaLineKey
import app.indicator.EMATiData
import indicator.series.LineKey
import app.indicator.TiData
import app.ixdelix.IxdeLix
import indicator.EMAState
import java.util.LinkedList

class EmaLegendLayer(context: Context, state: EMAState) : BaseLabelRenderer<EMAState>(context, state) {
    override val model: DataHolder<EMATiData> = DataHolder(EMATiData())

    protected fun getIndicatorValue(key: EmaLineKey): Int?{
        // Yields null if any link of the style chain is null; otherwise the same per-line int that
        // EmaLinesRenderer assigns to paint.color.
        return chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.run{
            when(key){
                EmaLineKey.Line1 -> line1
                EmaLineKey.Line2 -> line2
                EmaLineKey.Line3 -> line3
                EmaLineKey.Line4 -> line4
            }
        }
    }


    override fun valueFor(key: LineKey): Int? = getIndicatorValue(key as EmaLineKey)

    override fun buildSeries(data: TiData) = (data as EMATiData).run {
        // listOfNotNull drops null entries but keeps the Line1 to Line4 order.
        LinkedList(listOfNotNull(
            seriesEntry(EmaLineKey.Line1, line1),
            seriesEntry(EmaLineKey.Line2, line2),
            seriesEntry(EmaLineKey.Line3, line3),
            seriesEntry(EmaLineKey.Line4, line4)
        ))
    }

    override fun formatLabel(line: IxdeLix): String {
        val emaState = state as EMAState
        // Example: line shown, timePeriod1 = 12, value "101.5" gives "12-EMA: 101.5". An empty
        // value, a hidden line or a non-EmaLineKey key gives "".
        return formatValue(line, selectedIndex()).ifEmpty { null }?.let { valueStr ->
            when(line.lineKey as? EmaLineKey){
                EmaLineKey.Line1 -> if(emaState.isShowLine1) emaState.timePeriod1.toString() else null
                EmaLineKey.Line2 -> if(emaState.isShowLine2) emaState.timePeriod2.toString() else null
                EmaLineKey.Line3 -> if(emaState.isShowLine3) emaState.timePeriod3.toString() else null
                EmaLineKey.Line4 -> if(emaState.isShowLine4) emaState.timePeriod4.toString() else null
                else -> null
            }?.ifEmpty { null }?.let{ periodStr ->
                "$periodStr-EMA: $valueStr"
            }
        } ?: ""
    }

    companion object

}
