/*
 * Holds the three Bollinger band lines and copies each into the inherited lines map under its
 * BollingerBandsLineKey, null values included. Resampling reads them back from that map by key,
 * aligns each one to the given times and builds a new instance.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.BollingerBandsLineKey

/**
 * Bollinger Bands
 */
data class BBTiData(
    val upperLine: IxdeLix? = null,
    val middleLine: IxdeLix? = null,
    val lowerLine: IxdeLix? = null,
) : TiDataBase() {

    init {
        this.lines.putAll(
            listOf(
                BollingerBandsLineKey.Upper to upperLine,
                BollingerBandsLineKey.Middle to middleLine,
                BollingerBandsLineKey.Lower to lowerLine,
            )
        )
    }

    override fun resample(timeList: List<Long>): BBTiData {
        return BBTiData(
            getLine(BollingerBandsLineKey.Upper)?.alignTo(timeList),
            getLine(BollingerBandsLineKey.Middle)?.alignTo(timeList),
            getLine(BollingerBandsLineKey.Lower)?.alignTo(timeList),
        )
    }
}
