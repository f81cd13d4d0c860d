/*
 * Stores a single period, defaulting to 10, next to the active flag under fixed Gson keys; copy
 * keeps both, whereas copyFrom takes only the period from another ROCState and ignores other
 * types.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ROCState(
        @Expose @SerializedName("isActive") override var isActive: Boolean = false,
        @Expose @SerializedName("timePeriod") var timePeriod: Int = 10
) : ParamState {

    companion object Factory {
        fun create(isActive: Boolean = false) =
                ROCState(isActive, 10)
    }



    override fun copyFrom(other: IndicatorState) {
        if (other is ROCState) {
            timePeriod = other.timePeriod
        }
    }

    override fun copy() =
            ROCState(isActive, timePeriod)

    override fun hash(vararg params: Any?) = ParamState.hash(this, *params)

    /**
     * Equal only for the exact ROCState class with a matching hashCode, which hashes timePeriod
     * through ParamState.hash.
     */
    override fun equals(other: Any?) =
            ROCState::class.java == other?.javaClass && hashCode() == other.hashCode()

    override fun hashCode() =
            hash(timePeriod)

    override fun toString() =
            "ROCState(isActive=$isActive, timePeriod=$timePeriod)"
}
