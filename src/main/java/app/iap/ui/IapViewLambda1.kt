package app.iap.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Composable body that hosts the view built by SheetViewFactory, filling all the space it is
 * given.
 */
object IapViewLambda1 : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Skips recomposition only when the changed bits say nothing changed and the composer
        // allows skipping.
        if (((p2 and 11) != 2 || !p1.skipping)) {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(
                    -391237153,
                    p2,
                    -1,
                    "com.talrotia.iap.ui.ComposableSingletons\$IAPViewKt.lambda-1.<anonymous> (IAPView.kt:560)"
                )
            }
            // The factory runs once, when the view is first created. With no update block, the
            // view is never reconfigured on recomposition.
            AndroidView(
                factory = SheetViewFactory,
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
