package app.iap.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Composable body that hosts the terms WebView, filling all the space it is given.
 */
object IapViewLambda2 : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // The body is skipped only when no input changed and the composer allows skipping.
        if (((p2 and 11) != 2 || !p1.skipping)) {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(
                    -1843593634,
                    p2,
                    -1,
                    "com.talrotia.iap.ui.ComposableSingletons\$IAPViewKt.lambda-2.<anonymous> (IAPView.kt:676)"
                )
            }
            // TermsWebViewFactory runs once, when the view is created. With no update block, the
            // fixed URL loads only once.
            AndroidView(
                factory = TermsWebViewFactory,
                modifier = Modifier.fillMaxSize(),
                update = null,
                p1,
                54,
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
