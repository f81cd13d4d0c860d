package app.iap.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.designInfoProvider

/**
 * Registers the measurer as design info provider in the semantics.
 */
class SemanticsLambda(
    val measurer: Measurer
) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // Exposes the measurer through semantics so tooling can query its design info.
        semantics.designInfoProvider = measurer
    }
}
