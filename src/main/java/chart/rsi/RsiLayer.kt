package chart.rsi

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder.SeriesEntry
import app.indicator.RSITiData
import app.indicator.TiData
import app.ixdelix.IxdeLix
import indicator.RSIState
import indicator.series.LineKey
import indicator.series.RsiSeries
import java.util.LinkedList

/** Info line of the Rsi indicator, one label per line in its style colour. */
class RsiLayer(context: Context, state: RSIState) : BaseLabelRenderer<RSIState>(context, state) {

    override val model = DataHolder(RSITiData())

    override fun buildSeries(data: TiData): LinkedList<SeriesEntry> {
        data as RSITiData
        return LinkedList(listOfNotNull(
            seriesEntry(RsiSeries.Rsi, data.rsiLine),
            seriesEntry(RsiSeries.Sma, data.smaLine)
        ))
    }

    /** Null without a style, which hides every label. */
    override fun valueFor(lineKey: LineKey): Int? {
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.rsi ?: return null
        return with(style) { when (lineKey as RsiSeries) {
            RsiSeries.Rsi -> line1Color
            RsiSeries.Sma -> line2Color
        } }
    }

    override fun formatLabel(line: IxdeLix): String {
        val value = formatValue(line, selectedIndex()).takeIf { it.isNotEmpty() } ?: return ""
        // A hidden line, or a key of another indicator, gets no label.
        val prefix = when (line.lineKey as? RsiSeries ?: return "") {
            RsiSeries.Rsi -> "${state.timePeriod} RSI: "
            RsiSeries.Sma -> if (state.isShowSMA) "${state.timePeriodSMA}-SMA: " else null
        } ?: return ""
        return prefix + value
    }
}
