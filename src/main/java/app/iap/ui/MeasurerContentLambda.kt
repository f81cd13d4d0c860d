/*
 * Wraps composable content so that each run first emits the measurer's design elements and then
 * the content, unless the composer may skip the whole group.
 */
package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.constraintlayout.compose.Measurer

/**
 * Emits the measurer's design elements before the wrapped content.
 */
class MeasurerContentLambda(
    val measurer: Measurer,
    content: ComposableLambda
) : Function2<Composer, Int, Unit> {
    val content: Function2<Composer, Int, Any?> = content

    override fun invoke(composer: Composer, intValue: Int) {
        // The skip applies only when the masked flags equal 2: for example, 2 and 11 is 2, and 2
        // xor 2 is 0.
        if (intValue and 11 xor 2 == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            measurer.createDesignElements(composer, 8)
            content.invoke(composer, 6)
        }
    }
}
