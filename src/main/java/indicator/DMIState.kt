/*
 * Holds a period and an ADXR-visibility switch next to an active flag, with Gson keys fixed by
 * @SerializedName; copy duplicates all three, while copyFrom takes over only the two settings and
 * ignores other state types.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DMIState(
        @Expose @SerializedName("isActive") override var isActive: Boolean = false,
        @Expose @SerializedName("timePeriod") var timePeriod: Int = 14,
        @Expose @SerializedName("isShowADXR") var isShowADXR: Boolean = false

) : ParamState {

    companion object Factory {
        fun create(isActive: Boolean = false) =
                DMIState(isActive, 14, false)
    }



    override fun copyFrom(other: IndicatorState) {
        if (other is DMIState) {
            timePeriod = other.timePeriod
            isShowADXR = other.isShowADXR
        }
    }

    override fun copy() =
            DMIState(isActive, timePeriod, isShowADXR)

    override fun hash(vararg params: Any?) = ParamState.hash(this, *params)

    /**
     * Equality needs exactly the DMIState class and a matching hashCode, so the result follows
     * whatever ParamState.hash returns for both objects.
     */
    override fun equals(other: Any?) =
            DMIState::class.java == other?.javaClass && hashCode() == other.hashCode()

    /**
     * Only timePeriod and isShowADXR are passed explicitly, together with this as the target.
     */
    override fun hashCode() =
            hash(timePeriod, isShowADXR)

    override fun toString() =
            "DMIState(isActive=$isActive, timePeriod=$timePeriod, isShowADXR=$isShowADXR)"
}
