/*
 * Marks parameter states; its companion hash skips the active flag.
 */
package indicator

sealed interface ParamState : IndicatorState {
    companion object {
        fun hash(target: IndicatorState, vararg list: Any?): Int = IndicatorState.HashHelper.hash(target, *list)
    }
}
