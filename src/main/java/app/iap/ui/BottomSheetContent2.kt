package app.iap.ui

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.iap.view.IAPViewModel
import app.iap.view.IapView
import app.iap.view.iapPromotionBackJob

/**
 * Re-entry point used when Compose restarts this group; it replays iapPromotionBackJob with the
 * captured arguments.
 */
internal class BottomSheetContent2(private val owner: IapView,private val state: IAPViewModel,private val sheetState: ModalBottomSheetState,private val onClick: () -> Unit,private val changedFlags: Int): Function2<Composer, Int, Unit> {
    override fun invoke(p1:Composer, p2:Int) {
        // Setting bit 0 forces the restarted call to recompose instead of skipping, and
        // updateChangedFlags adjusts the stored flags for the restart.
        val changedFlags01 = updateChangedFlags(changedFlags or 0b1)
        owner.iapPromotionBackJob(state, sheetState, onClick, p1, changedFlags01)
    }
}
