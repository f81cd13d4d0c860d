/*
 * Holds Gson-serialized settings for four moving-average lines, each with a period and a
 * visibility flag, plus an active flag. The same values are passed once to MovingAverageState at
 * construction, and copy, copyFrom, equals and hashCode then work on the fields declared here.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SMAState(
    @Expose @SerializedName("isActive")
    override var isActive: Boolean = false,
    @Expose @SerializedName("timePeriod1")
    var timePeriod1: Int = 10,
    @Expose @SerializedName("timePeriod2")
    var timePeriod2: Int = 20,
    @Expose @SerializedName("timePeriod3")
    var timePeriod3: Int = 50,
    @Expose @SerializedName("timePeriod4")
    var timePeriod4: Int = 100,
    @Expose @SerializedName("isShowLine1")
    override var isShowLine1: Boolean = true,
    @Expose @SerializedName("isShowLine2")
    override var isShowLine2: Boolean = true,
    @Expose @SerializedName("isShowLine3")
    override var isShowLine3: Boolean = true,
    @Expose @SerializedName("isShowLine4")
    override var isShowLine4: Boolean = true
) : MovingAverageState(
    active = isActive,
    tp1 = timePeriod1,
    tp2 = timePeriod2,
    tp3 = timePeriod3,
    tp4 = timePeriod4,
    su1 = isShowLine1,
    su2 = isShowLine2,
    su3 = isShowLine3,
    su4 = isShowLine4
) {
    /**
     * Takes all eight line settings from another SMAState but keeps this isActive; any other state
     * type is ignored.
     */
    override fun copyFrom(state: IndicatorState) {
        (state as? SMAState)?.let {
            timePeriod1 = it.timePeriod1
            timePeriod2 = it.timePeriod2
            timePeriod3 = it.timePeriod3
            timePeriod4 = it.timePeriod4
            isShowLine1 = it.isShowLine1
            isShowLine2 = it.isShowLine2
            isShowLine3 = it.isShowLine3
            isShowLine4 = it.isShowLine4
        }
    }

    /**
     * Positional arguments follow constructor order, giving a new instance with all nine values.
     */
    override fun copy(): SMAState = copy(
        isActive, timePeriod1, timePeriod2, timePeriod3, timePeriod4,
        isShowLine1, isShowLine2, isShowLine3, isShowLine4
    )

    override fun equals(other: Any?): Boolean = when {
        // The same reference needs no field checks.
        this === other -> true
        // Fields are compared one by one and the first mismatch returns false; non-SMAState
        // arguments, null included, fall through to false.
        other is SMAState ->  when {
            isActive != other.isActive -> false
            timePeriod1 != other.timePeriod1 -> false
            timePeriod2 != other.timePeriod2 -> false
            timePeriod3 != other.timePeriod3 -> false
            timePeriod4 != other.timePeriod4 -> false
            isShowLine1 != other.isShowLine1 -> false
            isShowLine2 != other.isShowLine2 -> false
            isShowLine3 != other.isShowLine3 -> false
            isShowLine4 != other.isShowLine4 -> false
            else -> true
        }
        else -> false
    }

    // Flags count as 1 or 0 here.
    override fun hashCode(): Int {
        // Folds in the active flag, the four periods and the four line flags in that order, the
        // same nine fields that equals checks.
        var result = if (isActive) 1 else 0
        result = 31 * result + timePeriod1
        result = 31 * result + timePeriod2
        result = 31 * result + timePeriod3
        result = 31 * result + timePeriod4
        // With create() defaults the periods give 1242301, and these flag steps then pass
        // Int.MAX_VALUE and wrap silently.
        result = 31 * result + (if (isShowLine1) 1 else 0)
        result = 31 * result + (if (isShowLine2) 1 else 0)
        result = 31 * result + (if (isShowLine3) 1 else 0)
        result = 31 * result + (if (isShowLine4) 1 else 0)
        return result
    }

    companion object {
        /**
         * Unlike the constructor, this defaults isActive to true.
         */
        fun create(isActive: Boolean = true) = SMAState(
            isActive = isActive,
            timePeriod1 = 10,
            timePeriod2 = 20,
            timePeriod3 = 50,
            timePeriod4 = 100,
            isShowLine1 = true,
            isShowLine2 = true,
            isShowLine3 = true,
            isShowLine4 = true
        )
    }
}
