/*
 * Constrains a composable to the parent's full height, between the given reference's end edge and
 * the parent's end edge.
 */
package app.iap.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstrainRightOfReferenceLambda(
    private val referenceLayout: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(p1: ConstrainScope) {
        p1.top.linkTo(p1.parent.top)
        p1.bottom.linkTo(p1.parent.bottom)
        p1.start.linkTo(referenceLayout.end)
        p1.end.linkTo(p1.parent.end)
    }
}
