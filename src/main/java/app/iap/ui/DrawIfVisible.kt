/*
 * Draw callback for drawWithContent that paints the content only while the shared boolean state is
 * true.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import kotlin.jvm.internal.Lambda

class DrawIfVisible(
    val visibleState: MutableState<Boolean>
) : Lambda<Unit>(1), (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        // When false, nothing is painted, but the text is still measured and keeps its space.
        if (visibleState.value) {
            scope.drawContent()
        }
    }
}
