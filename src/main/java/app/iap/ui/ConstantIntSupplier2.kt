/*
 * Ignores its numeric argument and always returns the constructor value.
 */
package app.iap.ui

class ConstantIntSupplier2(private val value: Int) : Function1<Number, Int> {
    override fun invoke(p1: Number): Int {
        p1.toInt()
        return value
    }
}
