package app.indicator

import app.ixdelix.IxdeLix
import tikey.ExponentialMovingAverageSeries

/**
 * EMAs
 */
data class EMATiData(
    override val line1: IxdeLix? = null,
    override val line2: IxdeLix? = null,
    override val line3: IxdeLix? = null,
    override val line4: IxdeLix? = null,
) : MultiLineTiData() {

    /**
     * Maps line1 through line4 to Line1 through Line4. Reordering here would make getLine return a
     * different EMA than the matching property.
     */
    init {
        this.lines.putAll(
            listOf(
                ExponentialMovingAverageSeries.Line1 to line1,
                ExponentialMovingAverageSeries.Line2 to line2,
                ExponentialMovingAverageSeries.Line3 to line3,
                ExponentialMovingAverageSeries.Line4 to line4,
            )
        )
    }

    /**
     * Positional arguments map Line1 through Line4 back to line1 through line4. An absent line
     * stays null after resampling.
     */
    override fun resample(timeList: List<Double>): EMATiData {
        return EMATiData(
            getLine(ExponentialMovingAverageSeries.Line1)?.alignTo(timeList),
            getLine(ExponentialMovingAverageSeries.Line2)?.alignTo(timeList),
            getLine(ExponentialMovingAverageSeries.Line3)?.alignTo(timeList),
            getLine(ExponentialMovingAverageSeries.Line4)?.alignTo(timeList),
        )
    }
}
