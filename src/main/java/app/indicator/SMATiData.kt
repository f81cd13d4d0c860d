/*
 * Fills the four MultiLineTiData slots with SMA lines and registers each one under
 * MovingAverageSeries.Line1 to Line4 in the inherited lines map.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.MovingAverageSeries

/**
 * SMAs
 */
data class SMATiData(
    override val line1: IxdeLix? = null,
    override val line2: IxdeLix? = null,
    override val line3: IxdeLix? = null,
    override val line4: IxdeLix? = null,
) : MultiLineTiData() {

    init {
        this.lines.putAll(
            listOf(
                MovingAverageSeries.Line1 to line1,
                MovingAverageSeries.Line2 to line2,
                MovingAverageSeries.Line3 to line3,
                MovingAverageSeries.Line4 to line4,
            )
        )
    }

    /**
     * Suppose only line2 is set. The result is a new SMATiData whose line2 is aligned and whose
     * other slots stay null, because each missing line stops at ?. before alignTo is called.
     */
    override fun resample(timeList: List<Long>): SMATiData {
        return SMATiData(
            getLine(MovingAverageSeries.Line1)?.alignTo(timeList),
            getLine(MovingAverageSeries.Line2)?.alignTo(timeList),
            getLine(MovingAverageSeries.Line3)?.alignTo(timeList),
            getLine(MovingAverageSeries.Line4)?.alignTo(timeList),
        )
    }
}
