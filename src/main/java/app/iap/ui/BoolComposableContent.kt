package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import app.iap.view.IapView

/**
 * Restart lambda for iapTheme, capturing the flag and content so Compose can re-invoke the theme
 * with the same inputs.
 */
internal class BoolComposableContent(private val owner: IapView,private val flag: Boolean,private val content: ComposableLambda,private val changedFlags: Int): Function2<Composer, Int, Unit> {
    override fun invoke(p1:Composer, p2:Int) {
        // Bit 0 forces recomposition on restart; the saved flags are passed through
        // updateChangedFlags first.
        val changedFlags01 = updateChangedFlags(changedFlags or 0b1)
        owner.iapTheme(flag, content, p1, changedFlags01)
    }
}
