/*
 * Holds two MACD lines and a difference line, each stored under its IndicatorKey in the inherited
 * lines map.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.IndicatorKey

/**
 * MACD
 */
data class MACDTiData(
    val macdLine1: IxdeLix? = null,
    val macdLine2: IxdeLix? = null,
    val diffLine: IxdeLix? = null,
) : TwoLineTiData() {

    /**
     * This block runs on every construction, copy() included, so each new instance registers its
     * own constructor values. Data-class equality still compares only those properties.
     */
    init {
        this.lines.putAll(
            listOf(
                IndicatorKey.MacdLine1 to macdLine1,
                IndicatorKey.MacdLine2 to macdLine2,
                IndicatorKey.Diff to diffLine,
            )
        )
    }

    override fun resample(timeList: List<Long>): MACDTiData {
        return MACDTiData(
            getLine(IndicatorKey.MacdLine1)?.alignTo(timeList),
            getLine(IndicatorKey.MacdLine2)?.alignTo(timeList),
            getLine(IndicatorKey.Diff)?.alignTo(timeList),
        )
    }
}
