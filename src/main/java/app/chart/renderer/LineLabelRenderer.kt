package app.chart.renderer

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.indicator.WILLPRTiData
import app.ixdelix.IxdeLix
import indicator.WillPrState
import indicator.series.ValueKey
import java.util.LinkedList

class LineLabelRenderer(context: Context, state: WillPrState) :
    BaseLabelRenderer<WILLPRTiData, ValueKey, WillPrState>(context, state) {

    override var format: String = "#,##0.000"

    override val dataHolder = DataHolder(WILLPRTiData())

    override fun buildSeries(data: WILLPRTiData) = LinkedList(
        listOf(
            createSeries(ValueKey.Will, data.willLine),
            createSeries(ValueKey.Sma, data.smaLine)
        )
    )

    override fun getLabel(line: IxdeLix): String {
        // An empty formatted value means there is no data at the selected index, so the whole
        // label is blank rather than a bare prefix.
        val cur = formatValue(line, selectedIndex()).takeIf { it.isNotEmpty() } ?: return ""
        val param = state
        return when (line.lineKey) {
            ValueKey.Will -> "${param.timePeriod} WILL %R: "
            // A hidden SMA yields null here, which falls through to an empty label.
            ValueKey.Sma -> if (param.showSma) "${param.timePeriodSma}-SMA: " else null
            else -> null
        }?.plus(cur) ?: ""
    }

    /**
     * Maps each key to its colour offset in the WILL %R sub-chart style. Returns null when no
     * chart style or WILL %R style is set.
     */
    override fun valueFor(key: ValueKey): Int? = chartStyle()?.let {
        it.technicalIndicatorStyle?.subChartTiStyle?.willPR?.run {
            when (key) {
                ValueKey.Will -> willOffset
                ValueKey.Sma -> smaOffset
            }
        }
    }

}
