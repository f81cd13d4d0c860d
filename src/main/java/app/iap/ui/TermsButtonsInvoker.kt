package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.iap.view.IapView
import com.talrotia.iap.Language
import kotlin.jvm.internal.Lambda

/**
 * Restart lambda that reruns termsButtons with the captured arguments when its scope is
 * invalidated.
 */
class TermsButtonsInvoker(
    val iapView: IapView,
    val onTermsClick: () -> Unit,
    val onPrivacyClick: () -> Unit,
    val onContinueClick: () -> Unit,
    val language: Language,
    val changedFlags: Int
) : Lambda<Unit>(2), (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        iapView.termsButtons(
            onTermsClick,
            onPrivacyClick,
            onContinueClick,
            language,
            composer,
            updateChangedFlags(changedFlags or 1)
        )
    }
}
