/*
 * Draws the privacy sheet inside an animated-visibility scope: a full-size card with rounded top
 * corners, set 30 dp below the top, with a close icon layered over it. Tapping the icon runs a
 * ResetFlagAction built around the shared boolean state.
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

internal class PrivacyWebSheetContent(private val state: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The Card is emitted first, so the close button that follows is drawn above it. TopEnd
        // alignment pins that button to the top-right corner.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 30.dp),
            contentAlignment = Alignment.TopEnd
        ) {
            Card(
                modifier = Modifier
                    .fillMaxSize(),
                shape = RoundedCornerShape(topStartPercent = 5, topEndPercent = 5),
                content = { IapViewLambda1() }
            )
            Box(modifier = Modifier
                .padding(15.dp)
                .clickable(
                    onClick = remember(state) {
                        ResetFlagAction(
                            state
                        )
                    }
                ), contentAlignment = Alignment.TopStart
            ) {
                Icon(imageVector = Icons.Default.Close, contentDescription = null)
            }
        }
    }
}
