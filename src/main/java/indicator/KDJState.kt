/*
 * Holds the periods rsvDay, kDay and dDay and three line-visibility switches next to an active
 * flag, all with Gson keys fixed by @SerializedName. Factory.create reproduces the constructor
 * defaults of 9, 3, 3 with every line shown. copy clones every field including isActive, while
 * copyFrom overwrites only the six settings and skips any argument that is not a KDJState.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KDJState(
        @Expose @SerializedName("isActive") override var isActive: Boolean = false,
        @Expose @SerializedName("rsvDay") var rsvDay: Int = 9,
        @Expose @SerializedName("kDay") var kDay: Int = 3,
        @Expose @SerializedName("dDay") var dDay: Int = 3,
        @Expose @SerializedName("isShowK") var isShowK: Boolean = true,
        @Expose @SerializedName("isShowD") var isShowD: Boolean = true,
        @Expose @SerializedName("isShowJ") var isShowJ: Boolean = true
) : ParamState {

    companion object Factory {
        fun create(isActive: Boolean = false) =
                KDJState(isActive, 9, 3, 3, true, true, true)
    }



    /**
     * isActive is deliberately absent here, so a copied-into state keeps its own active flag.
     */
    override fun copyFrom(other: IndicatorState) {
        if (other is KDJState) {
            rsvDay = other.rsvDay
            kDay = other.kDay
            dDay = other.dDay
            isShowK = other.isShowK
            isShowD = other.isShowD
            isShowJ = other.isShowJ
        }
    }

    override fun copy() =
            KDJState(isActive, rsvDay, kDay, dDay, isShowK, isShowD, isShowJ)

    /**
     * Forwards to ParamState.hash with this object as the target and the given values as the list.
     */
    override fun hash(vararg params: Any?) = ParamState.hash(this, *params)

    /**
     * Equality holds when the six hashed settings match; because isActive is not compared, it never
     * affects the result.
     */
    override fun equals(other: Any?) =
            KDJState::class.java == other?.javaClass && other is KDJState &&
                    rsvDay == other.rsvDay && kDay == other.kDay && dDay == other.dDay &&
                    isShowK == other.isShowK && isShowD == other.isShowD && isShowJ == other.isShowJ

    /**
     * Passes exactly the six settings that equals compares, in a fixed order.
     */
    override fun hashCode() =
            hash(rsvDay, kDay, dDay, isShowK, isShowD, isShowJ)

    override fun toString() =
            "KDJState(isActive=$isActive, rsvDay=$rsvDay, kDay=$kDay, dDay=$dDay, isShowK=$isShowK, isShowD=$isShowD, isShowJ=$isShowJ)"
}
