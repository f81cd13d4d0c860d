/*
 * Builds the label texts and colour values for two indicator lines, WILL %R and its SMA.
 * buildSeries turns WILLPRTiData into label series, formatLabel prefixes the value at the selected
 * index with that line's parameters, and valueFor reads each line's colour value from the chart
 * style.
 */
package app.chart.renderer

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.indicator.WILLPRTiData
import app.ixdelix.IxdeLix
import indicator.WillPrState
import indicator.series.ValueKey
import indicator.series.LineKey
import app.indicator.TiData
import java.util.LinkedList

class LineLabelRenderer(context: Context, state: WillPrState) :
    BaseLabelRenderer<WillPrState>(context, state) {

    override var format: String = "#,##0.000"

    override val model = DataHolder(WILLPRTiData())

    /**
     * The cast means any other TiData type throws ClassCastException. listOfNotNull drops entries
     * that seriesEntry returns as null, leaving zero to two series in Will-then-Sma order.
     */
    override fun buildSeries(data: TiData) = (data as WILLPRTiData).let { data -> LinkedList(
        listOfNotNull(
            seriesEntry(ValueKey.Will, data.willLine),
            seriesEntry(ValueKey.Sma, data.smaLine)
        )
    ) }

    /**
     * An empty formatted value returns an empty label. Otherwise the key picks the prefix: with a
     * timePeriod of 14 and a formatted value of -23.456, the label is "14 WILL %R: -23.456". The
     * SMA label is empty while isShowSMA is false, and so is the label for any other key.
     */
    override fun formatLabel(line: IxdeLix): String {
        val cur = formatValue(line, selectedIndex()).takeIf { it.isNotEmpty() } ?: return ""
        val param = state
        return when (line.lineKey) {
            ValueKey.Will -> "${param.timePeriod} WILL %R: "
            ValueKey.Sma -> if (param.isShowSMA) "${param.timePeriodSMA}-SMA: " else null
            else -> null
        }?.plus(cur) ?: ""
    }

    /**
     * Returns null when there is no chart style or no willPR style. The non-safe cast throws for a
     * LineKey that is not a ValueKey.
     */
    override fun valueFor(lineKey: LineKey): Int? = chartStyle?.let {
        it.technicalIndicatorStyle?.subChartTiStyle?.willPR?.run {
            when (lineKey as ValueKey) {
                ValueKey.Will -> willOffset
                ValueKey.Sma -> smaOffset
            }
        }
    }

}
