/*
 * Holds the +DI, -DI, ADX and ADXR lines and registers each one, null or not, in the inherited
 * lines map under its AdxKey.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.AdxKey

/**
 * DMI (Directional Movement Index)
 */
data class DMITiData(
    val positiveDiLine: IxdeLix? = null,
    val negativeDiLine: IxdeLix? = null,
    val adxLine: IxdeLix? = null,
    val adxrLine: IxdeLix? = null,
) : TwoLineTiData() {

    init {
        this.lines.putAll(
            listOf(
                AdxKey.PositiveDi to positiveDiLine,
                AdxKey.NegativeDi to negativeDiLine,
                AdxKey.Adx to adxLine,
                AdxKey.Adxr to adxrLine,
            )
        )
    }

    /**
     * Lines are read by key rather than from the properties, and absent lines stay null. The
     * arguments must keep the constructor's order, or the lines get swapped.
     */
    override fun resample(timeList: List<Long>): DMITiData {
        return DMITiData(
            getLine(AdxKey.PositiveDi)?.alignTo(timeList),
            getLine(AdxKey.NegativeDi)?.alignTo(timeList),
            getLine(AdxKey.Adx)?.alignTo(timeList),
            getLine(AdxKey.Adxr)?.alignTo(timeList),
        )
    }
}
