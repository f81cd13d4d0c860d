/*
 * Holds up to four EMA lines, filling the four slots that MultiLineTiData requires. Each one is
 * registered in the inherited lines map under EmaLineKey.Line1 to Line4.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.EmaLineKey

/**
 * EMAs
 */
data class EMATiData(
    override val line1: IxdeLix? = null,
    override val line2: IxdeLix? = null,
    override val line3: IxdeLix? = null,
    override val line4: IxdeLix? = null,
) : MultiLineTiData() {

    init {
        this.lines.putAll(
            listOf(
                EmaLineKey.Line1 to line1,
                EmaLineKey.Line2 to line2,
                EmaLineKey.Line3 to line3,
                EmaLineKey.Line4 to line4,
            )
        )
    }

    /**
     * Each slot is read back by its key and passed by position, so the key order here must match
     * line1 to line4 in the constructor.
     */
    override fun resample(timeList: List<Long>): EMATiData {
        return EMATiData(
            getLine(EmaLineKey.Line1)?.alignTo(timeList),
            getLine(EmaLineKey.Line2)?.alignTo(timeList),
            getLine(EmaLineKey.Line3)?.alignTo(timeList),
            getLine(EmaLineKey.Line4)?.alignTo(timeList),
        )
    }
}
