/*
 * Keeps four period and line-visibility pairs for a moving-average indicator and hands the same
 * constructor values to MovingAverageState. Factory.create and copy build fresh objects, while
 * copyFrom overwrites the eight settings of an existing one. Here equals and hashCode also take
 * isActive into account, so a state updated by copyFrom can still differ from its source when the
 * active flags differ.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Four moving-average lines, each with its own period and visibility; the values are also passed
 * to MovingAverageState.
 */
class EMAState(
        @Expose @SerializedName("isActive") override var isActive: Boolean = false,
        @Expose @SerializedName("timePeriod1") var timePeriod1: Int = 10,
        @Expose @SerializedName("timePeriod2") var timePeriod2: Int = 20,
        @Expose @SerializedName("timePeriod3") var timePeriod3: Int = 50,
        @Expose @SerializedName("timePeriod4") var timePeriod4: Int = 100,
        @Expose @SerializedName("isShowLine1") override var isShowLine1: Boolean = true,
        @Expose @SerializedName("isShowLine2") override var isShowLine2: Boolean = true,
        @Expose @SerializedName("isShowLine3") override var isShowLine3: Boolean = true,
        @Expose @SerializedName("isShowLine4") override var isShowLine4: Boolean = true
) : MovingAverageState(isActive, timePeriod1, timePeriod2, timePeriod3, timePeriod4, isShowLine1, isShowLine2, isShowLine3, isShowLine4) {

    companion object Factory {
        fun create(isActive: Boolean = false) =
                EMAState(isActive, 10, 20, 50, 100, true, true, true, true)
    }

    /**
     * isActive keeps its current value, and a non-EMA argument changes nothing.
     */
    override fun copyFrom(other: IndicatorState) {
        if (other is EMAState) {
            timePeriod1 = other.timePeriod1
            timePeriod2 = other.timePeriod2
            timePeriod3 = other.timePeriod3
            timePeriod4 = other.timePeriod4
            // The isShowLine properties are overrides, so these writes are also what callers see
            // through the MovingAverageState type.
            isShowLine1 = other.isShowLine1
            isShowLine2 = other.isShowLine2
            isShowLine3 = other.isShowLine3
            isShowLine4 = other.isShowLine4
        }
    }

    override fun copy(): EMAState {
        return EMAState(isActive, timePeriod1, timePeriod2, timePeriod3, timePeriod4, isShowLine1, isShowLine2, isShowLine3, isShowLine4)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The is-check smart-casts other, so the field comparisons below can read EMAState members
        // directly.
        if (other !is EMAState) return false

        if (isActive != other.isActive) return false
        if (timePeriod1 != other.timePeriod1) return false
        if (timePeriod2 != other.timePeriod2) return false
        if (timePeriod3 != other.timePeriod3) return false
        if (timePeriod4 != other.timePeriod4) return false
        if (isShowLine1 != other.isShowLine1) return false
        if (isShowLine2 != other.isShowLine2) return false
        if (isShowLine3 != other.isShowLine3) return false
        if (isShowLine4 != other.isShowLine4) return false

        return true
    }

    /**
     * Folds the nine fields that equals compares, multiplying by 31 at each step, so equal objects
     * hash alike. For an inactive default state the periods give 10, 330, 10280 and 318780. The
     * four true flags then push the value past Int range, and it wraps silently to -1952688260.
     */
    override fun hashCode(): Int {
        var result = if (isActive) 1 else 0
        result = 31 * result + timePeriod1
        result = 31 * result + timePeriod2
        result = 31 * result + timePeriod3
        result = 31 * result + timePeriod4
        result = 31 * result + (if (isShowLine1) 1 else 0)
        result = 31 * result + (if (isShowLine2) 1 else 0)
        result = 31 * result + (if (isShowLine3) 1 else 0)
        result = 31 * result + (if (isShowLine4) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "EMAState(isActive=$isActive, timePeriod1=$timePeriod1, timePeriod2=$timePeriod2, timePeriod3=$timePeriod3, timePeriod4=$timePeriod4, isShowLine1=$isShowLine1, isShowLine2=$isShowLine2, isShowLine3=$isShowLine3, isShowLine4=$isShowLine4)"
    }
}
