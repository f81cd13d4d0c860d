/*
 * Composable that lays out the terms, privacy and continue buttons in a full-width
 * ConstraintLayout. The constraints are built from ButtonsConstraintSetLambda.
 */
package app.iap.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintSet
import com.talrotia.iap.Language

class TermsButtonsContent2(
    val onTermsClick: () -> Unit,
    val onPrivacyClick: () -> Unit,
    val onContinueClick: () -> Unit,
    val language: Language
) {

    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        ConstraintLayout(
            ConstraintSet(ButtonsConstraintSetLambda),
            Modifier.fillMaxWidth(),
            content = { TermsButtonsContent(onTermsClick, onPrivacyClick, onContinueClick, language)() }
        )
    }
}
