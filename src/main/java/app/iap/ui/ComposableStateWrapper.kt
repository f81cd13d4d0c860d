/*
 * Wraps a view model so that invoking it during composition renders the owning view's loading
 * content for that state.
 */
package app.iap.ui

import androidx.compose.runtime.Composable
import app.iap.view.IapViewModel
import app.iap.view.IapView

internal class ComposableStateWrapper(private val owner: IapView,private val state: IapViewModel,private val changedFlags: Int) {
    @Composable operator fun invoke() {
        owner.loading(state)
    }
}
