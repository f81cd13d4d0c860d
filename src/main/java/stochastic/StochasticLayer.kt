/*
 * Builds the labelled K, D and J series for the stochastic sub-chart. It maps each line key to its
 * colour from the KDJ style, and formats the selected value with a prefix. Each line's label shows
 * only while its isShow flag is set. Inputs are cast to the KDJ types, so other data or key types
 * throw.
 */
package stochastic

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder.SeriesEntry
import app.indicator.KDJTiData
import app.indicator.TiData
import indicator.series.LineKey
import indicator.series.StochasticKey
import app.ixdelix.IxdeLix
import indicator.KDJState
import java.util.LinkedList

class StochasticLayer(context: Context, state: KDJState) :
    BaseLabelRenderer<KDJState>(context, state) {

    override val model = DataHolder(KDJTiData())
    override var format: String = "#,##0.000"

    override fun buildSeries(data: TiData): LinkedList<SeriesEntry> {
        return toSeries(data as KDJTiData)
    }

    protected fun toSeries(data: KDJTiData): LinkedList<SeriesEntry> {
        // listOfNotNull drops null entries, keeping the order K, D, J.
        val entries = listOfNotNull(
            seriesEntry(StochasticKey.K, data.kLine),
            seriesEntry(StochasticKey.D, data.dLine),
            seriesEntry(StochasticKey.J, data.jLine)
        )

        return LinkedList(entries)
    }

    override fun valueFor(lineKey: LineKey): Int? {
        // A key that is not a StochasticKey throws ClassCastException.
        return intValueFor(lineKey as StochasticKey)
    }

    protected fun intValueFor(key: StochasticKey): Int? {
        // A missing KDJ style gives null for every key.
        val config = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.kdj
            ?: return null
        return when (key) {
            StochasticKey.K -> config.kColor
            StochasticKey.D -> config.dColor
            StochasticKey.J -> config.jColor
        }
    }

    override fun formatLabel(line: IxdeLix): String {
        val formattedValue = formatValue(line, selectedIndex())
        // An empty value means no label at all.
        if (formattedValue.isEmpty()) return ""

        val prefixKey = line.lineKey as? StochasticKey ?: return ""
        val kdjState = state
        val prefix = when (prefixKey) {
            // K and D prefixes include their period; for example, kDay 9 gives "9K: ". A hidden
            // line returns an empty label, not just an empty prefix.
            StochasticKey.K -> if (kdjState.isShowK) "${kdjState.kDay}K: " else return ""
            StochasticKey.D -> if (kdjState.isShowD) "${kdjState.dDay}D: " else return ""
            // The J prefix carries no period.
            StochasticKey.J -> if (kdjState.isShowJ) "J: " else return ""
        }
        // For example, "9K: " plus "81.250" gives "9K: 81.250".
        return prefix + formattedValue
    }
}
