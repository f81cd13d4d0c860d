/*
 * Sealed base keeping private construction-time copies of the active flag and periods.
 */
package indicator

sealed class StcState(
    private val active: Boolean,
    private val tpK: Int,
    private val tpD: Int
) : ParamState
