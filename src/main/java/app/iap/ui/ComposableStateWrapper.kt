package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.iap.view.IAPViewModel
import app.iap.view.IapView
import app.iap.view.loading

/**
 * Restart lambda for loading, replaying it with the captured view model when Compose recomposes
 * this scope.
 */
internal class ComposableStateWrapper(private val owner: IapView,private val state: IAPViewModel,private val changedFlags: Int): Function2<Composer, Int, Unit> {
    override fun invoke(p1:Composer, p2:Int) {
        // Bit 0 forces the restarted loading call to recompose rather than skip.
        val changedFlags01 = updateChangedFlags(changedFlags or 0b1)
        owner.loading(state, p1, changedFlags01)
    }
}
