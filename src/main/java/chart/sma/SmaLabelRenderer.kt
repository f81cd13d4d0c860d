/*
 * Supplies legend text and colours for up to four simple-moving-average lines. Colours come from
 * the chart style, and periods and visibility flags come from SMAState. buildSeries turns
 * SMATiData's four lines into series entries, dropping any for which seriesEntry gives null.
 * valueFor maps a line key to its configured colour, and formatLabel joins that line's period with
 * its value at the selected index.
 */
package chart.sma

import android.content.Context
import indicator.series.MovingAverageSeries
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder
import app.chart.series.BaseLabelRenderer
import app.indicator.TiData
import indicator.series.LineKey
import app.indicator.SMATiData
import app.ixdelix.IxdeLix
import indicator.SMAState
import java.util.LinkedList

class SmaLabelRenderer(context: Context, state: SMAState) : BaseLabelRenderer<SMAState>(context, state) {

    override val model: DataHolder<SMATiData> = DataHolder(SMATiData())

    /**
     * Returns null when the style has no SMA section; the cast throws ClassCastException for keys
     * that are not MovingAverageSeries.
     */
    override fun valueFor(key: LineKey): Int? {
        val sma = chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.sma ?: return null
        return when (key as MovingAverageSeries) {
            MovingAverageSeries.Line1 -> sma.line1Color
            MovingAverageSeries.Line2 -> sma.line2Color
            MovingAverageSeries.Line3 -> sma.line3Color
            MovingAverageSeries.Line4 -> sma.line4Color
        }
    }

    override fun buildSeries(data: TiData): LinkedList<SeriesBuilder.SeriesEntry> {
        // The caller must pass SMATiData, or this cast throws; after it, data is smart-cast for
        // the line fields below.
        data as SMATiData
        return LinkedList(
            listOfNotNull(
                seriesEntry(MovingAverageSeries.Line1, data.line1),
                seriesEntry(MovingAverageSeries.Line2, data.line2),
                seriesEntry(MovingAverageSeries.Line3, data.line3),
                seriesEntry(MovingAverageSeries.Line4, data.line4)
            )
        )
    }

    override fun formatLabel(line: IxdeLix): String {
        // An empty formatted value at the selected index gives an empty label.
        val lineValue = formatValue(line, selectedIndex()).run { if (isNotEmpty()) this else null } ?: return ""
        // Hidden lines and keys that are not MovingAverageSeries also give an empty label. For
        // example, a visible Line2 with timePeriod2 = 20 and value "101.5" yields "20-SMA: 101.5".
        val indicatorName = line.lineKey.let { it as? MovingAverageSeries }?.let {
            with(state) {
                when (it) {
                    MovingAverageSeries.Line1 -> if (isShowLine1) timePeriod1.toString() else null
                    MovingAverageSeries.Line2 -> if (isShowLine2) timePeriod2.toString() else null
                    MovingAverageSeries.Line3 -> if (isShowLine3) timePeriod3.toString() else null
                    MovingAverageSeries.Line4 -> if (isShowLine4) timePeriod4.toString() else null
                }
            }?.run { if (isNotEmpty()) "$this-SMA" else null }
        } ?: return ""
        return "$indicatorName: $lineValue"
    }

    companion object
}
