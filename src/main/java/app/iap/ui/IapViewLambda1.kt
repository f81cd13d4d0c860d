package app.iap.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Composable body that hosts the view built by PrivacyWebViewFactory, filling all the space it is
 * given.
 */
object IapViewLambda1 {
    @Composable
    operator fun invoke() {
        // The factory runs once, when the view is first created. With no update block, the
        // view is never reconfigured on recomposition.
        AndroidView(factory = PrivacyWebViewFactory, modifier = Modifier.fillMaxSize())
    }
}
