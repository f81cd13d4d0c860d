/*
 * Holds the settings of a four-line moving-average indicator state: four periods, defaulting to
 * 10, 20, 50 and 100, and a visibility flag per line, all serialized by Gson under their declared
 * names. The values are also passed to the MovingAverageState constructor, and the show flags
 * override that base class's properties. copyFrom, copy, equals and hashCode all cover these
 * fields, but copyFrom alone skips isActive.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WmaState(
    @SerializedName("isActive")
    @Expose
    override var isActive: Boolean = false,
    @SerializedName("timePeriod1")
    @Expose
    var timePeriod1: Int = 10,
    @Expose
    @SerializedName("timePeriod2")
    var timePeriod2: Int = 20,
    @Expose
    @SerializedName("timePeriod3")
    var timePeriod3: Int = 50,
    @Expose
    @SerializedName("timePeriod4")
    var timePeriod4: Int = 100,
    @Expose
    @SerializedName("isShowLine1")
    override var isShowLine1 : Boolean = true,
    @Expose
    @SerializedName("isShowLine2")
    override var isShowLine2 : Boolean = true,
    @Expose
    @SerializedName("isShowLine3")
    override var isShowLine3 : Boolean = true,
    @Expose
    @SerializedName("isShowLine4")
    override var isShowLine4 : Boolean = true,
) : MovingAverageState(
    isActive,
    timePeriod1,
    timePeriod2,
    timePeriod3,
    timePeriod4,
    isShowLine1,
    isShowLine2,
    isShowLine3,
    isShowLine4,
) {

    /**
     * Copies the four periods and four visibility flags from another WmaState and keeps this
     * state's own isActive; a state of any other type leaves this object unchanged.
     */
    override fun copyFrom(state: IndicatorState) {
        (state as? WmaState)?.apply {
            this@WmaState.timePeriod1 = this.timePeriod1
            this@WmaState.timePeriod2 = this.timePeriod2
            this@WmaState.timePeriod3 = this.timePeriod3
            this@WmaState.timePeriod4 = this.timePeriod4
            this@WmaState.isShowLine1 = this.isShowLine1
            this@WmaState.isShowLine2 = this.isShowLine2
            this@WmaState.isShowLine3 = this.isShowLine3
            this@WmaState.isShowLine4 = this.isShowLine4
        }
    }

    override fun copy(): WmaState {
        return WmaState(
            isActive,
            timePeriod1,
            timePeriod2,
            timePeriod3,
            timePeriod4,
            isShowLine1,
            isShowLine2,
            isShowLine3,
            isShowLine4,
        )
    }

    companion object Factory {
        /**
         * Matches the constructor defaults except for the isActive passed in.
         */
        fun create(isActive: Boolean = false)  = WmaState(isActive, 10, 20, 50, 100, true, true, true, true)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Unlike copyFrom, equality includes isActive, so an active and an inactive state with the
        // same settings are not equal.
        if (other !is WmaState) return false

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
     * Combines the same nine fields as equals using the multiply-by-31 scheme, so equal states
     * hash alike. For the defaults with isActive false, the running value is 10, then 330, then
     * 10280, then 318780 after the four periods; the later flag steps overflow Int and wrap
     * around.
     */
    override fun hashCode(): Int {
        var result = if (isActive) 1 else 0
        result = 31 * result + timePeriod1
        result = 31 * result + timePeriod2
        result = 31 * result + timePeriod3
        result = 31 * result + timePeriod4
        result = 31 * result + if (isShowLine1) 1 else 0
        result = 31 * result + if (isShowLine2) 1 else 0
        result = 31 * result + if (isShowLine3) 1 else 0
        result = 31 * result + if (isShowLine4) 1 else 0
        return result
    }

    override fun toString(): String {
        return "WMAState(" +
                "isActive=$isActive, " +
                "timePeriod1=$timePeriod1, " +
                "timePeriod2=$timePeriod2, " +
                "timePeriod3=$timePeriod3, " +
                "timePeriod4=$timePeriod4, " +
                "isShowLine1=$isShowLine1, " +
                "isShowLine2=$isShowLine2, " +
                "isShowLine3=$isShowLine3, " +
                "isShowLine4=$isShowLine4" +
                ")"
    }
}
