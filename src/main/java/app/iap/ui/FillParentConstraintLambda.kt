/*
 * Links all four edges of a composable to the matching parent edges; ButtonsConstraintSetLambda
 * applies it to the privacy button.
 */
package app.iap.ui

import androidx.constraintlayout.compose.ConstrainScope

object FillParentConstraintLambda : Function1<ConstrainScope, Unit> {
    override fun invoke(p1: ConstrainScope) {
        p1.top.linkTo(p1.parent.top)
        p1.bottom.linkTo(p1.parent.bottom)
        p1.start.linkTo(p1.parent.start)
        p1.end.linkTo(p1.parent.end)
    }
}
