package app.iap.ui

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.talrotia.iap.Language

/**
 * Sheet content that shows the language-specific page in a WebView.
 */
class FaqWebSheetContent(
    private val language: Language
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        if (((p2 and 11) != 2 || !p1.skipping)) {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(
                    1127960865,
                    p2,
                    -1,
                    "com.talrotia.iap.ui.Composer.FAQWebSheet.<anonymous>.<anonymous>.<anonymous> (IAPView.kt:618)"
                )
            }
            val modifier = Modifier.fillMaxSize()
            // The factory is remembered and only rebuilt when the language changes
            p1.startReplaceableGroup(689096151)
            val changed = p1.changed(language)
            var viewStackKey = p1.rememberedValue()
            // Composer.Empty marks the first composition. A new factory is built then, and again
            // whenever the language changes.
            if (changed || viewStackKey === Composer.Empty) {
                viewStackKey = LanguageWebViewFactory(language)
                p1.updateRememberedValue(viewStackKey)
            }
            @Suppress("UNCHECKED_CAST")
            val factory = viewStackKey as (Context) -> WebView
            p1.endReplaceableGroup()
            AndroidView(
                factory = factory,
                modifier = modifier,
                update = null,
                p1,
                48,
                4
            )
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventEnd()
            }
        } else {
            p1.skipToGroupEnd()
        }
    }
}
