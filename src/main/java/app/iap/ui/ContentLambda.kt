package app.iap.ui

import androidx.compose.runtime.Composable
import app.iap.view.IAPView
import app.iap.view.IapViewModel

/**
 * Re-runs [IAPView.create] with the captured arguments when its scope is recomposed.
 */
internal class ContentLambda(
    val renderer: IAPView,
    val data: IapViewModel,
    block: PlanSelectHandler,
    slot: CancelHandler,
    val changedFlags: Int
) {
    /**
     * Stored under erased function types; invoke casts them back, so a value of another function
     * type fails there with ClassCastException.
     */
    val block: Function1<*, *> = block
    val slot: Function0<*> = slot

    @Composable operator fun invoke() {
        renderer.Create(data, block as PlanSelectHandler, slot as CancelHandler)
    }
}
