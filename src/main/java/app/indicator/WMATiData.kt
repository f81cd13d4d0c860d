/*
 * Keeps four weighted lines, overriding MultiLineTiData's line properties and registering each
 * under a WeightedSeries key; resampling aligns each non-null line into a new object.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.WeightedSeries

data class WMATiData(
    override val line1: IxdeLix? = null,
    override val line2: IxdeLix? = null,
    override val line3: IxdeLix? = null,
    override val line4: IxdeLix? = null,
) : MultiLineTiData() {
    init {
        // Plus-assigning the pairs puts each one into the map, just as putAll does in the other
        // results.
        lines += listOf<Pair<WeightedSeries, IxdeLix?>>(
            WeightedSeries.Line1 to line1, WeightedSeries.Line2 to line2, WeightedSeries.Line3 to line3, WeightedSeries.Line4 to line4
        )
    }

    override fun resample(timeList: List<Long>): WMATiData = WMATiData(
        line1 = getLine(WeightedSeries.Line1)?.alignTo(timeList),
        line2 = getLine(WeightedSeries.Line2)?.alignTo(timeList),
        line3 = getLine(WeightedSeries.Line3)?.alignTo(timeList),
        line4 = getLine(WeightedSeries.Line4)?.alignTo(timeList)
    )
}
