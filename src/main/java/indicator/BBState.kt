/*
 * Stores a period and a standard-deviation width next to an active flag, with Gson keys fixed by
 * @SerializedName. Factory.create repeats the constructor defaults of 20 and 2.0, copy duplicates
 * all three fields, and copyFrom overwrites just the two settings of an existing instance.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BBState(
        @Expose @SerializedName("isActive") override var isActive: Boolean = false,
        @Expose @SerializedName("timePeriod") var timePeriod: Int = 20,
        @Expose @SerializedName("standardDeviation") var standardDeviation: Double = 2.0
) : HashableState {

    companion object Factory {
        fun create(isActive: Boolean = false) =
                BBState(isActive, 20, 2.0)
    }



    /**
     * Passing any other state type leaves this object unchanged, and isActive is never copied.
     */
    override fun copyFrom(other: IndicatorState) {
        if (other is BBState) {
            timePeriod = other.timePeriod
            standardDeviation = other.standardDeviation
        }
    }

    override fun copy() =
            BBState(isActive, timePeriod, standardDeviation)

    override fun hash(vararg params: Any?) = HashableState.Util.hash(this, *params)

    /**
     * Equality compares timePeriod and standardDeviation only, so isActive never affects it.
     */
    override fun equals(other: Any?) =
            BBState::class.java == other?.javaClass && other is BBState &&
                    timePeriod == other.timePeriod && standardDeviation.compareTo(other.standardDeviation) == 0

    /**
     * Hashes the two values that equals compares; equals uses Double.compareTo, so NaN matches NaN
     * but 0.0 and -0.0 count as different.
     */
    override fun hashCode() =
            hash(timePeriod, standardDeviation)

    override fun toString() =
            "BBState(isActive=$isActive, timePeriod=$timePeriod, standardDeviation=$standardDeviation)"
}
