package app.iap.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.talrotia.iap.Language

/**
 * Sheet content that shows the language-specific page in a WebView.
 */
class FaqWebSheetContent(
    private val language: Language
) {
    @Composable
    operator fun invoke() {
        // The factory is remembered and only rebuilt when the language changes
        AndroidView(factory = remember(language) { LanguageWebViewFactory(language) }, modifier = Modifier.fillMaxSize())
    }
}
