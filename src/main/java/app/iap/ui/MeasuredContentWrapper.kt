/*
 * Composable wrapper that has the measurer create its design elements and then runs the wrapped
 * content.
 */
package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.constraintlayout.compose.Measurer

class MeasuredContentWrapper(
    private val measurer: Measurer,
    private val content: ComposableLambda
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Skips only when the masked flags equal 2 and the composer is skipping; for example, p2 =
        // 2 gives (2 and 11) xor 2 = 0.
        if (((p2 and 11) xor 2) != 0 || !p1.skipping) {
            measurer.createDesignElements(p1, 8)
            content.invoke(p1, 6)
        } else {
            p1.skipToGroupEnd()
        }
    }
}
