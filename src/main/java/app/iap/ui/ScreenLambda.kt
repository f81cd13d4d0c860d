package app.iap.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import com.talrotia.iap.Language
import app.iap.view.IapView

/**
 * Re-runs the FAQ web sheet with the captured arguments when its scope is recomposed.
 */
internal class ScreenLambda(
    val renderer: IapView,
    val language: Language,
    val state: MutableState<Boolean>,
    val changedFlags: Int
) {
    @Composable operator fun invoke() {
        renderer.faqWebSheet(language, state)
    }
}
