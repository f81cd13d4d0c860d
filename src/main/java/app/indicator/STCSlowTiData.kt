package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.StochasticSignalSeries
import indicator.series.StochasticSignalSeries.DLine
import indicator.series.StochasticSignalSeries.KLine

data class STCSlowTiData(
    val kLine: IxdeLix? = null,
    val dLine: IxdeLix? = null,
) : TwoLineTiData() {
    /**
     * Both keys are always registered, so getLine returns null for an absent line rather than a
     * missing entry.
     */
    init {
        lines.putAll(listOf<Pair<StochasticSignalSeries, IxdeLix?>>(KLine to kLine, DLine to dLine))
    }

    /**
     * Each line is aligned to timeList independently; a null line stays null in the copy.
     */
    override fun resample(timeList: List<*>): STCSlowTiData = STCSlowTiData(
        kLine = getLine(KLine)?.alignTo(timeList),
        dLine = getLine(DLine)?.alignTo(timeList)
    )
}
