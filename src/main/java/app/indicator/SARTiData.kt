package app.indicator

import app.ixdelix.IxdeLix
import tikey.ParabolicSarSeries

/**
 * SAR (Parabolic Stop and Reverse) Series
 */
data class SARTiData(
    val sarLine: IxdeLix? = null,
) : TiDataBase() {

    /**
     * Registers the single SAR line. This type extends TiDataBase directly, not a line-count base.
     */
    init {
        this.lines.putAll(
            listOf(
                ParabolicSarSeries.Line to sarLine,
            )
        )
    }

    /**
     * Returns a copy with the SAR line aligned to timeList, or null when it is absent.
     */
    override fun resample(timeList: List<Double>): SARTiData {
        return SARTiData(
            getLine(ParabolicSarSeries.Line)?.alignTo(timeList),
        )
    }
}
