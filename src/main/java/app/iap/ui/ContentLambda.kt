package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.iap.view.IAPView
import app.iap.view.IAPViewModel

/**
 * Re-runs [IAPView.create] with the captured arguments when its scope is recomposed.
 */
class ContentLambda(
    val renderer: IAPView,
    val data: IAPViewModel,
    block: PlanSelectHandler,
    slot: CancelHandler,
    val changedFlags: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Stored under erased function types; invoke casts them back, so a value of another function
     * type fails there with ClassCastException.
     */
    val block: Function1<*, *> = block
    val slot: Function0<*> = slot

    override fun invoke(composer: Composer, intValue: Int) {
        // Setting bit 1 forces the restarted call to recompose instead of skipping.
        renderer.create(data, block as PlanSelectHandler, slot as CancelHandler, composer, updateChangedFlags(this.changedFlags or 1))
    }
}
