/*
 * Draws the terms sheet as a full-size card inset 30dp from the top, with a close icon over its
 * top-end corner. The icon's click handler is built from the visibility state.
 */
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


class TermsSheetContent(
    private val visible: MutableState<Boolean>
) {
    /**
     * The scope is passed in by the caller; this body does not read it.
     */
    @Composable
    operator fun invoke(p1: AnimatedVisibilityScope) {
        // TopEnd places the smaller close box at the top-right corner in left-to-right layouts,
        // while the full-size card is unaffected. Children draw in order, so the close box
        // declared after the card appears above it.
        Box(
            modifier = Modifier.fillMaxSize().padding(top = 30.dp),
            contentAlignment = Alignment.TopEnd
        ) {
            // Only the top corners are rounded, at 5 percent of the card's smaller side, and the
            // bottom corners stay square.
            Card(
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(topStartPercent = 5, topEndPercent = 5),
                content = { IapViewLambda2() }
            )

            // Close button in the top corner of the sheet
            Box(
                modifier = Modifier.padding(15.dp).clickable(onClick = remember(visible) { SetFalseAction(visible) }),
                contentAlignment = Alignment.TopStart
            ) { Icon(imageVector = Icons.Default.Close, contentDescription = null) }
        }

    }
}
