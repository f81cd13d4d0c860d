/*
 * Holds Gson-serialized settings: an active flag and two periods, K and D, which are also passed
 * to StcState once at construction.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class STCFastState (
    @Expose @SerializedName("isActive")
    override var isActive: Boolean = false,

    @Expose @SerializedName("timePeriodK")
    var timePeriodK: Int = 18,

    @Expose @SerializedName("timePeriodD")
    var timePeriodD: Int = 5
) : StcState(
    active = isActive,
    tpK = timePeriodK,
    tpD = timePeriodD
) {

    /**
     * Copies both periods only; isActive stays, and a non-STCFastState argument changes nothing.
     */
    override fun copyFrom(state: IndicatorState) {

        (state as? STCFastState)?.let {
            timePeriodK = it.timePeriodK
            timePeriodD = it.timePeriodD
        }
    }
    override fun copy(): STCFastState =
        copy(isActive, timePeriodK, timePeriodD)

    /**
     * Checks run top to bottom, so the is-branch smart-casts other for the field comparisons below
     * it.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is STCFastState -> false
        isActive != other.isActive -> false
        timePeriodK != other.timePeriodK -> false
        timePeriodD != other.timePeriodD -> false
        else -> true
    }

    /**
     * Defaults with isActive false hash to 18 * 31 + 5 = 563; isActive true adds 31 * 31 = 961.
     */
    override fun hashCode(): Int {
        var result = if (isActive) 1 else 0
        result = 31 * result + timePeriodK
        result = 31 * result + timePeriodD
        return result
    }

    companion object {
        fun create(isActive: Boolean = false) = STCFastState (
            isActive = isActive,
            timePeriodK = 18,
            timePeriodD = 5
        )
    }
}
