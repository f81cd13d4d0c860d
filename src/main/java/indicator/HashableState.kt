/*
 * Groups states whose hashing forwards unchanged to IndicatorState.HashHelper.hash.
 */
package indicator

sealed interface HashableState : IndicatorState {

    object Util {
        @JvmStatic
        fun hash(target: HashableState, vararg list: Any?) = IndicatorState.HashHelper.hash(target, *list)
    }
}
