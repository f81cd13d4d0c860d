package app.chart.series

import app.indicator.TiData
import app.ixdelix.IxdeLix
import indicator.series.LineKey
import java.util.LinkedList

/**
 * Turns one indicator's data into the ordered series that a chart element shows.
 */
interface SeriesBuilder {
    fun buildSeries(data: TiData): LinkedList<SeriesEntry>

    /** One line of an indicator under its key. */
    data class SeriesEntry(val key: LineKey, val line: IxdeLix)
}
