/*
 * Captures a flag and a composable body, then passes both to the owning view's iapTheme when
 * invoked during composition.
 */
package app.iap.ui

import androidx.compose.runtime.Composable
import app.iap.view.IapView

internal class BoolComposableContent(private val owner: IapView,private val flag: Boolean,private val content: @Composable () -> Unit,private val changedFlags: Int) {
    @Composable operator fun invoke() {
        owner.iapTheme(flag, content)
    }
}
