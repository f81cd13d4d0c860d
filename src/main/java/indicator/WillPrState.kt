/*
 * Holds the serializable parameters of one indicator state: a period, whether an SMA line is
 * shown, and that line's period, with defaults 14, true and 5. Gson reads and writes the fields
 * marked @Expose under their declared names.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WillPrState(
    @SerializedName("isActive")
    @Expose
    override var isActive: Boolean = false,
    @SerializedName("timePeriod")
    @Expose
    var timePeriod: Int = 14,
    @SerializedName("isShowSMA")
    @Expose
    var isShowSMA: Boolean = true,
    @SerializedName("timePeriodSMA")
    @Expose
    var timePeriodSMA: Int = 5,
) : ParamState {

    override fun copyFrom(state: IndicatorState) {
        (state as? WillPrState)?.apply {
            this@WillPrState.timePeriod = this.timePeriod
            this@WillPrState.isShowSMA = this.isShowSMA
            this@WillPrState.timePeriodSMA = this.timePeriodSMA
        }
    }

    // Equality compares the three parameters; isActive is not part of it.
    override fun equals(other: Any?): Boolean {
        return WillPrState::class.java == other?.javaClass && other is WillPrState &&
                timePeriod == other.timePeriod && isShowSMA == other.isShowSMA && timePeriodSMA == other.timePeriodSMA
    }

    override fun hashCode(): Int = ParamState.hash(this, timePeriod, isShowSMA, timePeriodSMA)

    /**
     * Unlike copyFrom, copy also carries isActive over to the new instance.
     */
    override fun copy(): WillPrState {
        return WillPrState(isActive, timePeriod, isShowSMA, timePeriodSMA)
    }

    companion object Factory {
        /**
         * Yields the same defaults as the constructor, differing only in the isActive passed in.
         */
        fun create(isActive: Boolean = false) = WillPrState(isActive, 14, true, 5)
    }

    override fun toString(): String {
        return "WillPRState(isActive=$isActive, timePeriod=$timePeriod, isShowSMA=$isShowSMA, timePeriodSMA=$timePeriodSMA)"
    }
}
