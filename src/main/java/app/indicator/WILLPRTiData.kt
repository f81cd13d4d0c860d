/*
 * Keeps the Will and Sma lines under ValueKey entries; resampling returns a new instance with both
 * aligned and leaves this object's map untouched.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.ValueKey

data class WILLPRTiData(
    val willLine: IxdeLix? = null,
    val smaLine: IxdeLix? = null,
) : TwoLineTiData() {
    init {
        lines.putAll(listOf<Pair<ValueKey, IxdeLix?>>(ValueKey.Will to willLine, ValueKey.Sma to smaLine))
    }

    override fun resample(timeList: List<Long>): WILLPRTiData = WILLPRTiData(
        willLine = getLine(ValueKey.Will)?.alignTo(timeList),
        smaLine = getLine(ValueKey.Sma)?.alignTo(timeList)
    )
}
