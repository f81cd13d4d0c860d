/*
 * Builds the constraints for three buttons found by layout id: the privacy button is pinned to
 * every parent edge, the terms button sits before it and the question button after it.
 */
package app.iap.ui

import androidx.constraintlayout.compose.ConstraintSetScope

object ButtonsConstraintSetLambda : Function1<ConstraintSetScope, Unit> {
    override fun invoke(p1: ConstraintSetScope) {
        val createRef = p1.createRefFor("terms_button")
        val createRef2 = p1.createRefFor("privacy_button")
        val createRef3 = p1.createRefFor("question_button")
        p1.constrain(createRef, ConstrainLeftOfReferenceLambda(createRef2))
        p1.constrain(createRef2, FillParentConstraintLambda)
        p1.constrain(createRef3, ConstrainRightOfReferenceLambda(createRef2))
    }
}
