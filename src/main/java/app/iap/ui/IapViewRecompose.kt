/*
 * Composable wrapper that renders the screen's privacy web sheet and passes it the MutableState
 * visibility flag shared with the caller.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import app.iap.view.IapView

internal class IapViewRecompose(private val screen: IapView, private val visibleState: MutableState<Boolean>, private val changedBits: Int) {
    @Composable operator fun invoke() {
        screen.privacyWebSheet(visibleState)
    }
}
