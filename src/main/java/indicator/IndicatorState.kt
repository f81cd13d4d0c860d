package indicator

/**
 * Common contract for indicator settings that can be duplicated, overwritten in place and switched
 * on or off.
 */
sealed interface IndicatorState {

    fun copy(): IndicatorState
    fun copyFrom(state: IndicatorState)

    var isActive: Boolean

    // Folds the given values into a hash seeded by the active flag.
    fun hash(vararg params: Any?): Int = run {
        // The active flag seeds the fold, so two states with equal parameters but different flags
        // hash differently.
        params.fold(isActive.hashCode()) { total, item ->
            31 * total + (item.hashCode())
        }
    }

    /**
     * Hash of the parameters alone: unlike hash above, the active flag takes no part.
     */
    object HashHelper {
        @JvmStatic
        fun hash(target: IndicatorState, vararg list: Any?): Int = list.contentHashCode()
    }
}
