/*
 * Binds a view model, a modal bottom sheet state and a click callback, then renders the owning
 * view's iapPromotionBackJob with them when invoked during composition.
 */
package app.iap.ui

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import app.iap.view.IapViewModel
import app.iap.view.IapView

internal class BottomSheetContent2(private val owner: IapView,private val state: IapViewModel,private val sheetState: ModalBottomSheetState,private val onClick: () -> Unit,private val changedFlags: Int) {
    @Composable operator fun invoke() {
        owner.iapPromotionBackJob(state, sheetState, onClick)
    }
}
