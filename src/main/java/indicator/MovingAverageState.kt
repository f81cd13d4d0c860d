package indicator

/**
 * Base of the SMA, EMA and WMA settings: four periods, each paired with a show flag. Like
 * StcState, it keeps the values passed at construction. These are main-chart indicators, stored
 * as HashableState like BB and SAR.
 */
sealed class MovingAverageState(
    private val active: Boolean,
    private val tp1: Int,
    private val tp2: Int,
    private val tp3: Int,
    private val tp4: Int,
    private val su1: Boolean,
    private val su2: Boolean,
    private val su3: Boolean,
    private val su4: Boolean
) : HashableState {
    abstract var isShowLine1: Boolean
    abstract var isShowLine2: Boolean
    abstract var isShowLine3: Boolean
    abstract var isShowLine4: Boolean
}
