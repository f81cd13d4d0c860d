/*
 * Holds Gson-serialized settings for STCSlowState: an active flag and periods K and D, handed to
 * StcState once when constructed.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class STCSlowState (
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
     * Copies both periods only; isActive stays, and any other state type leaves this one
     * unchanged.
     */
    override fun copyFrom(state: IndicatorState) {

        (state as? STCSlowState)?.let {
            timePeriodK = it.timePeriodK
            timePeriodD = it.timePeriodD
        }
    }

    /**
     * A direct constructor call, with the same result as the generated data-class copy.
     */
    override fun copy(): STCSlowState = STCSlowState(
        isActive = isActive,
        timePeriodK = timePeriodK,
        timePeriodD = timePeriodD
    )

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        // An STCFastState with equal fields still compares unequal here, though both compute the
        // same hash.
        other !is STCSlowState -> false
        isActive != other.isActive -> false
        timePeriodK != other.timePeriodK -> false
        timePeriodD != other.timePeriodD -> false
        else -> true
    }

    /**
     * Defaults hash to 563 when inactive and 1524 when active.
     */
    override fun hashCode(): Int {
        var result = if (isActive) 1 else 0
        result = 31 * result + timePeriodK
        result = 31 * result + timePeriodD
        return result
    }

    companion object {
        fun create(isActive: Boolean = false) = STCSlowState(
            isActive = isActive,
            timePeriodK = 18,
            timePeriodD = 5
        )
    }
}
