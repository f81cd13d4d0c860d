/*
 * Composable body that hosts the view built by TermsWebViewFactory, filling all the space it is
 * given.
 */
package app.iap.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

object IapViewLambda2 {
    @Composable
    operator fun invoke() {
        AndroidView(factory = TermsWebViewFactory, modifier = Modifier.fillMaxSize())
    }
}
