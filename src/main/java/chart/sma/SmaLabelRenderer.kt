package chart.sma

import android.content.Context
import indicator.series.MovingAverageSeries
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder
import app.chart.series.SeriesLabelRenderer
import app.indicator.SMATiData
import app.ixdelix.IxdeLix
import indicator.SMAState
import java.util.LinkedList

class SmaLabelRenderer(context: Context, state: SMAState) : SeriesLabelRenderer(context, state) {

    override val settings: DataHolder<SMATiData> = DataHolder(SMATiData())

    /**
     * Despite its name this returns the configured line colour for each series, not a time period;
     * null when no SMA style is set.
     */
    override fun getPeriod(key: MovingAverageSeries): Int? {
        val sma = tiSettings?.tiStyle?.mainChartTiStyle?.sma ?: return null
        return when (key) {
            MovingAverageSeries.Line1 -> sma.line1Color
            MovingAverageSeries.Line2 -> sma.line2Color
            MovingAverageSeries.Line3 -> sma.line3Color
            MovingAverageSeries.Line4 -> sma.line4Color
        }
    }

    /**
     * Entries whose buildEntry returns null are dropped, so the list may hold fewer than four
     * series.
     */
    override fun buildEntries(data: SMATiData): LinkedList<SeriesBuilder.SeriesEntry> {
        return LinkedList(
            listOfNotNull(
                buildEntry(MovingAverageSeries.Line1, data.line1),
                buildEntry(MovingAverageSeries.Line2, data.line2),
                buildEntry(MovingAverageSeries.Line3, data.line3),
                buildEntry(MovingAverageSeries.Line4, data.line4)
            )
        )
    }

    override fun buildLabel(line: IxdeLix): String {
        // An empty value text at the current index suppresses the whole label.
        val lineValue = line.valueText(currentIndex()).run { if (isNotEmpty()) this else null } ?: return ""
        // Lines that are not moving-average series or are hidden produce an empty label.
        val indicatorName = line.lineKey.let { it as? MovingAverageSeries }?.let {
            with(tiState() as SMAState) {
                when (it) {
                    MovingAverageSeries.Line1 -> if (isShowLine1) timePeriod1.toString() else null
                    MovingAverageSeries.Line2 -> if (isShowLine2) timePeriod2.toString() else null
                    MovingAverageSeries.Line3 -> if (isShowLine3) timePeriod3.toString() else null
                    MovingAverageSeries.Line4 -> if (isShowLine4) timePeriod4.toString() else null
                }
            }?.run { if (isNotEmpty()) "$this-SMA" else null }
        } ?: return ""
        // For example a visible first line with period 10 and value 12.5 reads "10-SMA: 12.5".
        return "$indicatorName: $lineValue"
    }

    companion object
}
