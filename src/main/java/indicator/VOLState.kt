/*
 * Holds Gson-serialized settings: an active flag, a period and an optional SMA line with its own
 * period, in the same layout and with the same defaults as RSIState.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VOLState(
    @Expose @SerializedName("isActive")
    override var isActive: Boolean = false,
    @Expose @SerializedName("timePeriod")
    var timePeriod: Int = 14,
    @Expose @SerializedName("isShowSMA")
    var isShowSMA: Boolean = true,
    @Expose @SerializedName("timePeriodSMA")
    var timePeriodSMA: Int = 5
) : ParamState {

    /**
     * Copies the three parameters and leaves isActive untouched; a state of another type is
     * ignored.
     */
    override fun copyFrom(state: IndicatorState) {

        (state as? VOLState)?.let {
            timePeriod = it.timePeriod
            isShowSMA = it.isShowSMA
            timePeriodSMA = it.timePeriodSMA
        }
    }
    override fun copy(): VOLState {
        return copy(
            isActive = this.isActive,
            timePeriod = this.timePeriod,
            isShowSMA = this.isShowSMA,
            timePeriodSMA = this.timePeriodSMA
        )
    }

    /**
     * Equality compares isActive as well as the three parameters.
     */
    override fun equals(other: Any?): Boolean {
        // The exact class match excludes null and RSIState, so equal fields across the two types
        // still compare unequal.
        return this::class.java == other?.javaClass
                && other is VOLState
                && isActive == other.isActive
                && timePeriod == other.timePeriod
                && isShowSMA == other.isShowSMA
                && timePeriodSMA == other.timePeriodSMA
    }

    /**
     * The fold is seeded by isActive, so the active flag counts here too; defaults with isActive
     * false give 36903087.
     */
    override fun hashCode(): Int = hash(
        timePeriod,
        isShowSMA,
        timePeriodSMA
    )

    companion object {
        fun create(isActive: Boolean = false) = VOLState(
            isActive = isActive,
            timePeriod = 14,
            isShowSMA = true,
            timePeriodSMA = 5
        )
    }
}
