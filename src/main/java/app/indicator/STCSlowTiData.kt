/*
 * Keeps a slow stochastic result's K and D lines, keyed by the signal series rather than the fast
 * series keys.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.StochasticSignalSeries

data class STCSlowTiData(
    val kLine: IxdeLix? = null,
    val dLine: IxdeLix? = null,
) : TwoLineTiData() {
    init {
        lines.putAll(listOf<Pair<StochasticSignalSeries, IxdeLix?>>(StochasticSignalSeries.K to kLine, StochasticSignalSeries.D to dLine))
    }

    /**
     * A null line stays null; present ones are aligned to timeList.
     */
    override fun resample(timeList: List<Long>): STCSlowTiData = STCSlowTiData(
        kLine = getLine(StochasticSignalSeries.K)?.alignTo(timeList),
        dLine = getLine(StochasticSignalSeries.D)?.alignTo(timeList)
    )
}
