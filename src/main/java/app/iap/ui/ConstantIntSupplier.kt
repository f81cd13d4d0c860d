/*
 * Ignores its input and returns the constructor value, so ConstantIntSupplier(0) maps any input,
 * such as 7, to 0.
 */
package app.iap.ui

internal class ConstantIntSupplier(private val value: Int): Function1<Int, Int> {
    override fun invoke(p1:Int): Int  = value
}
