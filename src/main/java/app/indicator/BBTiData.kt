package app.indicator

import app.ixdelix.IxdeLix
import tikey.BollingerKey

/**
 * Bollinger Bands
 */
data class BBTiData(
    val upperLine: IxdeLix? = null,
    val middleLine: IxdeLix? = null,
    val lowerLine: IxdeLix? = null,
) : TiDataBase() {

    /**
     * Registers each band under its key, so getLine can look it up and resample reads from the
     * same map. A null band is still stored as a null value.
     */
    init {
        this.lines.putAll(
            listOf(
                BollingerKey.Upper to upperLine,
                BollingerKey.Middle to middleLine,
                BollingerKey.Lower to lowerLine,
            )
        )
    }

    /**
     * Each band that is present is aligned to timeList independently. A missing band stays null in
     * the copy.
     */
    override fun resample(timeList: List<Double>): BBTiData {
        return BBTiData(
            getLine(BollingerKey.Upper)?.alignTo(timeList),
            getLine(BollingerKey.Middle)?.alignTo(timeList),
            getLine(BollingerKey.Lower)?.alignTo(timeList),
        )
    }
}
