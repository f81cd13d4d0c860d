package app.iap.ui

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layoutId
import com.talrotia.iap.Language

/**
 * Lays out three text buttons with the layout ids terms_button, privacy_button and
 * question_button.
 */
class TermsButtonsContent(
    private val termsAction: Function0<Unit>,
    private val privacyAction: Function0<Unit>,
    private val questionAction: Function0<Unit>,
    private val language: Language
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        if (((p2 and 11) != 2 || !p1.skipping)) {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(
                    33441224,
                    p2,
                    -1,
                    "com.talrotia.iap.ui.Composer.TermsButtons.<anonymous>.<anonymous> (IAPView.kt:833)"
                )
            }
            // The layoutId strings must match the refs created in ButtonsConstraintSetLambda, or
            // that button gets no constraints.
            TextButton(
                onClick = termsAction,
                modifier = Modifier.layoutId("terms_button"),
                enabled = true,
                interactionSource = null,
                elevation = null,
                shape = null,
                border = null,
                colors = null,
                contentPadding = null,
                content = composableLambda(
                    composer = p1,
                    key = -1057048789,
                    tracked = true,
                    block = TermsButtonText(language)
                ),
                p1,
                805306416,
                508
            )
            // Its key, 1246900756, is the same number PrivacyButtonContent uses for its trace
            // event.
            TextButton(
                onClick = privacyAction,
                modifier = Modifier.layoutId("privacy_button"),
                enabled = true,
                interactionSource = null,
                elevation = null,
                shape = null,
                border = null,
                colors = null,
                contentPadding = null,
                content = composableLambda(
                    composer = p1,
                    key = 1246900756,
                    tracked = true,
                    block = PrivacyButtonContent(language)
                ),
                p1,
                805306416,
                508
            )
            // Its key, -1876857869, is the same number QuestionButtonContent uses for its trace
            // event.
            TextButton(
                onClick = questionAction,
                modifier = Modifier.layoutId("question_button"),
                enabled = true,
                interactionSource = null,
                elevation = null,
                shape = null,
                border = null,
                colors = null,
                contentPadding = null,
                content = composableLambda(
                    composer = p1,
                    key = -1876857869,
                    tracked = true,
                    block = QuestionButtonContent(language)
                ),
                p1,
                805306416,
                508
            )
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventEnd()
            }
        } else {
            p1.skipToGroupEnd()
        }
    }
}
