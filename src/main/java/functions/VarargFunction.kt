/*
 * Declares a callable that takes any number of untyped arguments.
 */
package functions

import kotlin.jvm.internal.FunctionBase

interface VarargFunction : Function<Any?>, FunctionBase<Any?> {
    operator fun invoke(vararg args: Any?): Any?
}
