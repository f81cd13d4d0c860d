package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.ValueKey

data class WILLPRTiData(
    val willLine: IxdeLix? = null,
    val smaLine: IxdeLix? = null,
) : TwoLineTiData() {
    /**
     * Both keys are always registered, so getLine returns null for an absent line rather than a
     * missing entry.
     */
    init {
        lines.putAll(listOf<Pair<ValueKey, IxdeLix?>>(ValueKey.WillLine to willLine, ValueKey.SmaLine to smaLine))
    }

    /**
     * Returns a new instance with both lines aligned to timeList, leaving this one untouched.
     */
    override fun resample(timeList: List<*>): WILLPRTiData = WILLPRTiData(
        willLine = getLine(ValueKey.WillLine)?.alignTo(timeList),
        smaLine = getLine(ValueKey.SmaLine)?.alignTo(timeList)
    )
}
