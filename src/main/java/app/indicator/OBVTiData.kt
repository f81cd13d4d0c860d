/*
 * Wraps a single On-Balance Volume line stored under OnBalanceVolumeSeries.Line. Resampling aligns
 * that line to the time list, or leaves it null when it is absent.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.OnBalanceVolumeSeries

/**
 * On-Balance Volume (OBV) Series
 */
data class OBVTiData(
    val obvLine: IxdeLix? = null,
) : TwoLineTiData() {

    init {
        this.lines.putAll(
            listOf(
                OnBalanceVolumeSeries.Line to obvLine,
            )
        )
    }

    override fun resample(timeList: List<Long>): OBVTiData {
        return OBVTiData(
            getLine(OnBalanceVolumeSeries.Line)?.alignTo(timeList),
        )
    }
}
