package app.indicator

import app.ixdelix.IxdeLix
import tikey.IndicatorKey

/**
 * MACD
 */
data class MACDTiData(
    val macdLine1: IxdeLix? = null,
    val macdLine2: IxdeLix? = null,
    val diffLine: IxdeLix? = null,
) : TwoLineTiData() {

    /**
     * Stores the two MACD lines and the Diff line by key. The order must match the properties so
     * resample rebuilds them in place.
     */
    init {
        this.lines.putAll(
            listOf(
                IndicatorKey.Macd1 to macdLine1,
                IndicatorKey.Macd2 to macdLine2,
                IndicatorKey.Diff to diffLine,
            )
        )
    }

    /**
     * Aligns each MACD line to timeList. A null line remains null rather than being aligned.
     */
    override fun resample(timeList: List<Double>): MACDTiData {
        return MACDTiData(
            getLine(IndicatorKey.Macd1)?.alignTo(timeList),
            getLine(IndicatorKey.Macd2)?.alignTo(timeList),
            getLine(IndicatorKey.Diff)?.alignTo(timeList),
        )
    }
}
