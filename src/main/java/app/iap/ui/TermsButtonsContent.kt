/*
 * Emits three text buttons tagged with the layout ids terms_button, privacy_button and
 * question_button, which ButtonsConstraintSetLambda positions. Each button runs its own click
 * callback and shows a label for the given language.
 */
package app.iap.ui

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layoutId
import com.talrotia.iap.Language

class TermsButtonsContent(
    private val termsAction: Function0<Unit>,
    private val privacyAction: Function0<Unit>,
    private val questionAction: Function0<Unit>,
    private val language: Language
) {
    @Composable
    operator fun invoke() {
        // These layoutId strings must match the ids for which ButtonsConstraintSetLambda creates
        // references.
        TextButton(onClick = termsAction, modifier = Modifier.layoutId("terms_button"), content = { TermsButtonText(language)(this) })
        TextButton(onClick = privacyAction, modifier = Modifier.layoutId("privacy_button"), content = { PrivacyButtonContent(language)(this) })
        TextButton(onClick = questionAction, modifier = Modifier.layoutId("question_button"), content = { QuestionButtonContent(language)(this) })
    }
}
