/*
 * Constrains a composable to the parent's full height, between the parent's start edge and the
 * start edge of the given reference.
 */
package app.iap.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstrainLeftOfReferenceLambda(
    private val referenceLayout: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(p1: ConstrainScope) {
        p1.top.linkTo(p1.parent.top)
        p1.bottom.linkTo(p1.parent.bottom)
        p1.start.linkTo(p1.parent.start)
        p1.end.linkTo(referenceLayout.start)
    }
}
