/*
 * Stores one switch, isUseWeightedClosingPrice, next to the active flag, both under fixed Gson
 * keys; copy duplicates both values while copyFrom carries over only the switch.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OBVState(
        @Expose @SerializedName("isActive") override var isActive: Boolean = false,
        @Expose @SerializedName("isUseWeightedClosingPrice") var isUseWeightedClosingPrice: Boolean = true
) : ParamState {

    companion object Factory {
        fun create(isActive: Boolean = false) =
                OBVState(isActive, true)
    }



    override fun copyFrom(other: IndicatorState) {
        if (other is OBVState) {
            isUseWeightedClosingPrice = other.isUseWeightedClosingPrice
        }
    }

    override fun copy() =
            OBVState(isActive, isUseWeightedClosingPrice)

    override fun hash(vararg params: Any?) = ParamState.hash(this, *params)

    /**
     * Equality needs exactly the OBVState class and matching hashCode values, so the outcome is
     * whatever ParamState.hash yields for the single switch and this object.
     */
    override fun equals(other: Any?) =
            OBVState::class.java == other?.javaClass && hashCode() == other.hashCode()

    override fun hashCode() =
            hash(isUseWeightedClosingPrice)

    override fun toString() =
            "OBVState(isActive=$isActive, isUseWeightedClosingPrice=$isUseWeightedClosingPrice)"
}
