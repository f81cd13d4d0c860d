/*
 * Supplies the legend for Bollinger bands on top of BaseLabelRenderer. It builds one series entry
 * per band from BBTiData, gives each band key its style color, and formats a text label for the
 * selected index. The casts in valueFor and buildSeries expect Bollinger-specific keys and data,
 * and fail with ClassCastException otherwise.
 */
package app.chart

import android.content.Context
import app.chart.series.DataHolder
import app.chart.series.BaseLabelRenderer
import app.chart.series.SeriesBuilder
import app.indicator.BBTiData
import app.indicator.TiData
import app.ixdelix.IxdeLix
import indicator.BBState
import indicator.series.BollingerBandsLineKey
import indicator.series.LineKey
import java.util.LinkedList

class LineLabelRenderer(context: Context, state: BBState) : BaseLabelRenderer<BBState>(context, state) {
    /**
     * Returns null when any link in the style chain is missing. Upper and Lower both resolve to
     * the outer value.
     */
    protected fun lookupIndex(key: BollingerBandsLineKey): Int? =
        chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.bb?.let {
            when (key) {
                BollingerBandsLineKey.Upper, BollingerBandsLineKey.Lower -> it.outer
                BollingerBandsLineKey.Middle -> it.middle
            }
        }

    override fun valueFor(lineKey: LineKey): Int? = lookupIndex(lineKey as BollingerBandsLineKey)

    override val model = DataHolder(BBTiData())

    override fun buildSeries(data: TiData): LinkedList<SeriesBuilder.SeriesEntry> =
        buildLineItems(data as BBTiData)

    /**
     * listOfNotNull drops any null entry while keeping the order lower, middle, upper, which fixes
     * the order of the returned LinkedList.
     */
    protected fun buildLineItems(data: BBTiData): LinkedList<SeriesBuilder.SeriesEntry> =
        LinkedList(
            listOfNotNull(
                *arrayOf(
                    seriesEntry(BollingerBandsLineKey.Lower, data.lowerLine),
                    seriesEntry(BollingerBandsLineKey.Middle, data.middleLine),
                    seriesEntry(BollingerBandsLineKey.Upper, data.upperLine)
                )
            )
        )

    override fun formatLabel(line: IxdeLix): String {
        val rhs = formatValue(line, selectedIndex())
        // An empty formatted value yields an empty label, so no band name is shown without a
        // number.
        if (rhs.isEmpty()) {
            return ""
        }

        // Any key other than the three Bollinger keys yields an empty label.
        return when (line.lineKey) {
            BollingerBandsLineKey.Upper -> "Upper BB: $rhs"
            BollingerBandsLineKey.Middle -> "Middle BB: $rhs"
            BollingerBandsLineKey.Lower -> "Lower BB: $rhs"
            else -> ""
        }
    }
}
