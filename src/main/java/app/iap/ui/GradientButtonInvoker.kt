package app.iap.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Brush
import app.iap.view.IapView
import kotlin.jvm.internal.Lambda

/**
 * Restart lambda that reruns gradientButton with the captured arguments whenever its recompose
 * scope is invalidated.
 */
class GradientButtonInvoker(
    val iapView: IapView,
    val text: String,
    val textSize: Long,
    val brush: Brush,
    val padding: PaddingValues,
    val onClick: () -> Unit,
    val enabled: Boolean,
    val changedFlags: Int
) : Lambda<Unit>(2), (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        iapView.gradientButton(
            text,
            textSize,
            brush,
            padding,
            onClick,
            enabled,
            composer,
            updateChangedFlags(changedFlags or 1)
        )
    }
}
