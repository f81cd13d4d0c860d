/*
 * Holds the K, D and J stochastic lines and registers each under its StochasticKey in the
 * inherited lines map. Resampling aligns every present line to a time list and returns a new
 * KDJTiData.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.StochasticKey

/**
 * KDJ
 */
data class KDJTiData(
    val kLine: IxdeLix? = null,
    val dLine: IxdeLix? = null,
    val jLine: IxdeLix? = null,
) : TwoLineTiData() {

    init {
        this.lines.putAll(
            listOf(
                StochasticKey.K to kLine,
                StochasticKey.D to dLine,
                StochasticKey.J to jLine,
            )
        )
    }

    override fun resample(timeList: List<Long>): KDJTiData {
        return KDJTiData(
            getLine(StochasticKey.K)?.alignTo(timeList),
            getLine(StochasticKey.D)?.alignTo(timeList),
            getLine(StochasticKey.J)?.alignTo(timeList),
        )
    }
}
