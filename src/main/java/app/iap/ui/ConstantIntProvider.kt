/*
 * An Int function that ignores its argument and returns the stored value, so
 * ConstantIntProvider(4)(99) yields 4.
 */
package app.iap.ui

internal class ConstantIntProvider(private val value: Int): Function1<Int, Int> {
    override fun invoke(p1:Int): Int  = value
}
