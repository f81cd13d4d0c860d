/*
 * Keeps the vol and sma lines under MomentumSeries keys and rebuilds itself with both aligned to a
 * new time list.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.MomentumSeries

data class VOLTiData(
    val volLine: IxdeLix? = null,
    val smaLine: IxdeLix? = null,
) : TwoLineTiData() {
    init {
        lines.putAll(listOf<Pair<MomentumSeries, IxdeLix?>>(MomentumSeries.VolLine to volLine, MomentumSeries.SmaLine to smaLine))
    }

    /**
     * A null line is passed through as null instead of being aligned.
     */
    override fun resample(timeList: List<Long>): VOLTiData = VOLTiData(
        volLine = getLine(MomentumSeries.VolLine)?.alignTo(timeList),
        smaLine = getLine(MomentumSeries.SmaLine)?.alignTo(timeList)
    )
}
