/*
 * Wraps the single Parabolic SAR line under ParabolicSarSeries.SarKey and extends TiDataBase
 * directly. Resampling realigns that line to a time list in a new instance.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.ParabolicSarSeries

/**
 * SAR (Parabolic Stop and Reverse) Series
 */
data class SARTiData(
    val sarLine: IxdeLix? = null,
) : TiDataBase() {

    init {
        this.lines.putAll(
            listOf(
                ParabolicSarSeries.SarKey to sarLine,
            )
        )
    }

    override fun resample(timeList: List<Long>): SARTiData {
        return SARTiData(
            getLine(ParabolicSarSeries.SarKey)?.alignTo(timeList),
        )
    }
}
