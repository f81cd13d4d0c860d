/*
 * Semantics block that sets the given ConstraintLayout measurer as the design info provider on the
 * node it is applied to.
 */
package app.iap.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.setDesignInfoProvider

class DesignInfoSemanticsLambda(
    private val measurer: Measurer
) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(p1: SemanticsPropertyReceiver) {
        p1.setDesignInfoProvider(measurer)
    }
}
