/*
 * Stores two periods and a diff period next to an active flag, mapped to fixed Gson keys.
 * Factory.create repeats the constructor defaults 12, 26 and 9. copy duplicates every field, while
 * copyFrom overwrites the three periods of an existing instance and leaves isActive and non-MACD
 * arguments alone.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MACDState(
        @Expose @SerializedName("isActive") override var isActive: Boolean = false,
        @Expose @SerializedName("timePeriod1") var timePeriod1: Int = 12,
        @Expose @SerializedName("timePeriod2") var timePeriod2: Int = 26,
        @Expose @SerializedName("diff") var diff: Int = 9
) : ParamState {

    companion object Factory {
        fun create(isActive: Boolean = false) =
                MACDState(isActive, 12, 26, 9)
    }



    override fun copyFrom(other: IndicatorState) {
        if (other is MACDState) {
            timePeriod1 = other.timePeriod1
            timePeriod2 = other.timePeriod2
            diff = other.diff
        }
    }

    override fun copy() =
            MACDState(isActive, timePeriod1, timePeriod2, diff)

    /**
     * Delegates to ParamState.hash, passing this as the target.
     */
    override fun hash(vararg params: Any?) =
            ParamState.hash(this, *params)

    /**
     * Equality compares the three periods and ignores isActive.
     */
    override fun equals(other: Any?) =
            other is MACDState && MACDState::class.java == other.javaClass &&
                    timePeriod1 == other.timePeriod1 && timePeriod2 == other.timePeriod2 && diff == other.diff

    /**
     * Uses the same three periods that equals compares, in the same order.
     */
    override fun hashCode() =
            hash(timePeriod1, timePeriod2, diff)

    override fun toString() =
            "MACDState(isActive=$isActive, timePeriod1=$timePeriod1, timePeriod2=$timePeriod2, diff=$diff)"
}
