package app.iap.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talrotia.iap.Language

/**
 * Content of the FAQ web sheet: a card with the web content and a close button in its top corner.
 */
class FaqSheetLambda(
    val visibleState: MutableState<Boolean>,
    val language: Language
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Outer box: fills the sheet below a 30dp gap, children aligned to the top end
        Box(Modifier.fillMaxSize().padding(top = 30.dp), contentAlignment = Alignment.TopEnd) {
            // The card fills the outer box; the close box is emitted after it, so it draws on top.
            Card(Modifier.fillMaxSize(), RoundedCornerShape(5, 5), content = { FaqWebSheetContent(language)() })
            // Close button: padded, clickable box aligned to the top start. The dismiss action is
            // rebuilt only when a different state object is passed in.
            Box(Modifier.padding(15.dp).clickable(onClick = remember(visibleState) { DismissStateAction(visibleState) })) {
                Icon(Icons.Default.Close, null)
            }
        }
    }
}
