/*
 * Holds the RSI line and an SMA line, registered under RsiSeries.Rsi and RsiSeries.Sma. Resampling
 * aligns both to a shared time list and returns a new RSITiData.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.RsiSeries

/**
 * RSI (Relative Strength Index)
 */
data class RSITiData(
    val rsiLine: IxdeLix? = null,
    val smaLine: IxdeLix? = null,
) : TwoLineTiData() {

    init {
        this.lines.putAll(
            listOf(
                RsiSeries.Rsi to rsiLine,
                RsiSeries.Sma to smaLine,
            )
        )
    }

    override fun resample(timeList: List<Long>): RSITiData {
        return RSITiData(
            getLine(RsiSeries.Rsi)?.alignTo(timeList),
            getLine(RsiSeries.Sma)?.alignTo(timeList),
        )
    }
}
