/*
 * Int function that ignores its input and returns the constructor's value.
 */
package app.iap.ui

import kotlin.jvm.internal.Lambda

class IntIdentityLambda(
    val value: Int
) : Lambda<Int>(1), Function1<Int, Int> {
    override fun invoke(input: Int): Int {
        return value
    }
}
