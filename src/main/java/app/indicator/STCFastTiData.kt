package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.StochasticSeries
import indicator.series.StochasticSeries.DLine
import indicator.series.StochasticSeries.KLine

data class STCFastTiData(
    val kLine: IxdeLix? = null,
    val dLine: IxdeLix? = null,
) : TwoLineTiData() {
    /**
     * Both keys are always registered, so getLine returns null for an absent line rather than a
     * missing entry.
     */
    init {
        lines.putAll(listOf<Pair<StochasticSeries, IxdeLix?>>(KLine to kLine, DLine to dLine))
    }

    /**
     * Each line is aligned to timeList independently; a null line stays null in the copy.
     */
    override fun resample(timeList: List<*>): STCFastTiData = STCFastTiData(
        kLine = getLine(KLine)?.alignTo(timeList),
        dLine = getLine(DLine)?.alignTo(timeList)
    )
}
