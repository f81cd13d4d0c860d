/*
 * Composable invoker that passes its stored button arguments to IapView.gradientButton each time
 * it is invoked.
 */
package app.iap.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import app.iap.view.IapView

internal class GradientButtonInvoker(
    val iapView: IapView,
    val text: String,
    val textSize: Color,
    val brush: Brush,
    val padding: PaddingValues,
    val onClick: () -> Unit,
    val enabled: Boolean,
    val changedFlags: Int
) {
    @Composable operator fun invoke() {
        // Every stored value except changedFlags is passed, in this positional order, with enabled
        // last.
        iapView.gradientButton(
            text,
            textSize,
            brush,
            padding,
            onClick,
            enabled)
    }
}
