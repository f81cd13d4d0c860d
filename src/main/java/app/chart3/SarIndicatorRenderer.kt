/*
 * Builds the label and colour data for the Parabolic SAR line. valueFor supplies the line's colour
 * from the chart style, buildSeries turns SARTiData into a series list, and formatLabel prefixes
 * the value at the selected index with the text "SAR: ".
 */
package app.chart3

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.SeriesBuilder
import app.indicator.TiData
import indicator.series.LineKey
import app.chart.series.DataHolder
import app.indicator.SARTiData
import indicator.series.ParabolicSarSeries
import indicator.SARState
import app.ixdelix.IxdeLix
import java.util.LinkedList

class SarIndicatorRenderer(
    context: Context,
    state: SARState,
) : BaseLabelRenderer<SARState>(context, state) {

    override val model: DataHolder<SARTiData> =
        DataHolder(SARTiData())

    override fun valueFor(key: LineKey): Int? {
        val sar = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.sar ?: return null
        // The cast throws for keys that are not ParabolicSarSeries, and the when handles only
        // SarKey. It returns null when the style has no SAR entry.
        return when (key as ParabolicSarSeries) {
            ParabolicSarSeries.SarKey -> sar.color
        }
    }

    override fun buildSeries(data: TiData): LinkedList<SeriesBuilder.SeriesEntry> {
        data as SARTiData
        // listOfNotNull removes a null entry, so the result is an empty list when no series entry
        // comes back for sarLine.
        val ordered = listOfNotNull(seriesEntry(ParabolicSarSeries.SarKey, data.sarLine))
        return LinkedList(ordered)
    }

    override fun formatLabel(line: IxdeLix): String {
        val formatted = formatValue(line, selectedIndex())
        // An empty formatted value, or a key other than SarKey, produces an empty label instead of
        // a bare "SAR: ".
        val value = formatted.takeIf { it.isNotEmpty() }
        if (value != null) {
            val lc = line.lineKey
            val head = when (lc as? ParabolicSarSeries) {
                ParabolicSarSeries.SarKey -> "SAR: "
                else -> null
            }
            if (head != null) {
                return head + value
            }
        }
        return ""
    }
}
