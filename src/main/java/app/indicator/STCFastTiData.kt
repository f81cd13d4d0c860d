/*
 * Keeps a fast stochastic result's K and D lines and registers them under series keys in the
 * inherited map.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.StochasticSeries

data class STCFastTiData(
    val kLine: IxdeLix? = null,
    val dLine: IxdeLix? = null,
) : TwoLineTiData() {
    /**
     * Both keys are stored even when a line is null.
     */
    init {
        lines.putAll(listOf<Pair<StochasticSeries, IxdeLix?>>(StochasticSeries.K to kLine, StochasticSeries.D to dLine))
    }

    override fun resample(timeList: List<Long>): STCFastTiData = STCFastTiData(
        kLine = getLine(StochasticSeries.K)?.alignTo(timeList),
        dLine = getLine(StochasticSeries.D)?.alignTo(timeList)
    )
}
