/*
 * Wraps one Rate of Change line stored under RateOfChangeSeries.Line in the inherited lines map.
 * Resampling aligns that line to the given times, or keeps it null.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.RateOfChangeSeries

/**
 * Rate of Change (ROC) Series
 */
data class ROCTiData(
    val rocLine: IxdeLix? = null,
) : TwoLineTiData() {

    init {
        this.lines.putAll(
            listOf(
                RateOfChangeSeries.Line to rocLine,
            )
        )
    }

    override fun resample(timeList: List<Long>): ROCTiData {
        return ROCTiData(
            getLine(RateOfChangeSeries.Line)?.alignTo(timeList),
        )
    }
}
