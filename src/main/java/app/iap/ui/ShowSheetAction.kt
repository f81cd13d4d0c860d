/*
 * Each invoke launches a coroutine in the supplied scope that shows the bottom sheet, and returns
 * at once.
 */
package app.iap.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens the plan sheet.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class ShowSheetAction(private val scope: CoroutineScope, private val sheetState: ModalBottomSheetState) : () -> Unit {
    override fun invoke() {
        // show() is a suspending call, so it has to run inside launch.
        scope.launch { sheetState.show() }
    }
}
