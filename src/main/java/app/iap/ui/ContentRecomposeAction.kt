/*
 * Wraps the view model's termsWebSheet as a composable call and passes it the visibility state
 * this object holds.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable

import app.iap.view.IapView

internal class ContentRecomposeAction(
    private val viewModel: IapView,
    private val visibleState: MutableState<Boolean>,
    private val changedFlags: Int
) {
    @Composable operator fun invoke() { viewModel.termsWebSheet(visibleState) }
}
