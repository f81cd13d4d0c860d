/*
 * Builds the info-line labels of the Wma indicator from up to four weighted lines held in
 * WMATiData. buildSeries pairs each line with its WeightedSeries key, valueFor colours a key from
 * the main-chart wma style, and formatLabel puts the line's period before the value at the
 * selected index.
 */
package chart.wma

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder.SeriesEntry
import app.indicator.WMATiData
import app.indicator.TiData
import app.ixdelix.IxdeLix
import indicator.WmaState
import indicator.series.LineKey
import indicator.series.WeightedSeries
import java.util.LinkedList

/** Info line of the Wma indicator, one label per line in its style colour. */
class WmaLayer(context: Context, state: WmaState) : BaseLabelRenderer<WmaState>(context, state) {

    override val model = DataHolder(WMATiData())

    override fun buildSeries(data: TiData): LinkedList<SeriesEntry> {
        // The cast throws for any other TiData, so only WMATiData may be passed here.
        data as WMATiData
        // listOfNotNull drops any entry that seriesEntry returns as null, so the list can hold
        // fewer than four.
        return LinkedList(listOfNotNull(
            seriesEntry(WeightedSeries.Line1, data.line1),
            seriesEntry(WeightedSeries.Line2, data.line2),
            seriesEntry(WeightedSeries.Line3, data.line3),
            seriesEntry(WeightedSeries.Line4, data.line4)
        ))
    }

    /** Null without a style, which hides every label. */
    override fun valueFor(lineKey: LineKey): Int? {
        val style = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.wma ?: return null
        return with(style) { when (lineKey as WeightedSeries) {
            WeightedSeries.Line1 -> line1Color
            WeightedSeries.Line2 -> line2Color
            WeightedSeries.Line3 -> line3Color
            WeightedSeries.Line4 -> line4Color
        } }
    }

    override fun formatLabel(line: IxdeLix): String {
        val value = formatValue(line, selectedIndex()).takeIf { it.isNotEmpty() } ?: return ""
        // A hidden line, or a key of another indicator, gets no label.
        val prefix = when (line.lineKey as? WeightedSeries ?: return "") {
            // With isShowLine1 true and timePeriod1 of 20, a value formatted as "101.5" becomes
            // "20-WMA: 101.5"; with the flag false the label is empty.
            WeightedSeries.Line1 -> if (state.isShowLine1) "${state.timePeriod1}-WMA: " else null
            WeightedSeries.Line2 -> if (state.isShowLine2) "${state.timePeriod2}-WMA: " else null
            WeightedSeries.Line3 -> if (state.isShowLine3) "${state.timePeriod3}-WMA: " else null
            WeightedSeries.Line4 -> if (state.isShowLine4) "${state.timePeriod4}-WMA: " else null
        } ?: return ""
        return prefix + value
    }
}
