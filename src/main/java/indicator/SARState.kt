/*
 * Holds Gson-serialized settings: an active flag and two acceleration factors, which are copied,
 * compared and hashed together.
 */
package indicator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SARState(
    @Expose @SerializedName("isActive")
    override var isActive: Boolean = false,
    @Expose @SerializedName("accelerationFactor")
    var accelerationFactor: Double = 0.02,
    @Expose @SerializedName("maxAccelerationFactor")
    var maxAccelerationFactor: Double = 0.2
) : HashableState {

    /**
     * Copies both factors but not isActive; a state of another type leaves this one unchanged.
     */
    override fun copyFrom(state: IndicatorState) {

        (state as? SARState)?.let {
            accelerationFactor = it.accelerationFactor
            maxAccelerationFactor = it.maxAccelerationFactor
        }
    }

    /**
     * Positional arguments follow constructor order, so each value lands in its own field of the
     * new instance.
     */
    override fun copy(): SARState =
        copy(isActive, accelerationFactor, maxAccelerationFactor)

    /**
     * Equality compares isActive and the two factors, as the hash does.
     */
    override fun equals(other: Any?): Boolean = this::class.java == other?.javaClass
            && other is SARState
            && isActive == other.isActive
            && accelerationFactor.compareTo(other.accelerationFactor) == 0
            && maxAccelerationFactor.compareTo(other.maxAccelerationFactor) == 0

    override fun hashCode(): Int = hash(
        accelerationFactor,
        maxAccelerationFactor
    )

    companion object {
        // Returns the constructor defaults, with only the active flag chosen by the caller.
        fun create(isActive: Boolean = false) = SARState(
            isActive = isActive,
            accelerationFactor = 0.02,
            maxAccelerationFactor = 0.2
        )
    }
}
