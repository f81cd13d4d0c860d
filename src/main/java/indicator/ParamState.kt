package indicator

/**
 * Marker for indicator states that carry tunable parameters.
 */
sealed interface ParamState : IndicatorState
