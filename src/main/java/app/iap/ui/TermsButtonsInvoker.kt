/*
 * Composable invoker that passes the three stored click callbacks and the language to
 * IapView.termsButtons.
 */
package app.iap.ui

import androidx.compose.runtime.Composable
import app.iap.view.IapView
import com.talrotia.iap.Language

internal class TermsButtonsInvoker(
    val iapView: IapView,
    val onTermsClick: () -> Unit,
    val onPrivacyClick: () -> Unit,
    val onContinueClick: () -> Unit,
    val language: Language,
    val changedFlags: Int
) {
    @Composable operator fun invoke() {
        // Each composition calls termsButtons again with the values captured at construction.
        iapView.termsButtons(
            onTermsClick,
            onPrivacyClick,
            onContinueClick,
            language)
    }
}
