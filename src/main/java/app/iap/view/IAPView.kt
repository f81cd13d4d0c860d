/*
 * Keeps one shared IapView and exposes its iap composable as Create, passing the view model and
 * both handlers through unchanged.
 */
package app.iap.view

import androidx.compose.runtime.Composable
import app.iap.ui.CancelHandler
import app.iap.ui.PlanSelectHandler

internal object IAPView {
    val iapView = IapView()

    @Composable
    fun Create(
        viewModel: IapViewModel,
        onSubscript: PlanSelectHandler,
        onDismiss: CancelHandler,
    ) =
        iapView.iap(viewModel, onSubscript, onDismiss)


}
