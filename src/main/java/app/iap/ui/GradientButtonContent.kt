/*
 * Shows a full-width gradient box holding single-line centered text that stays hidden until it
 * fits. The layout callback keeps writing smaller fonts into textStyleState, which recomposes the
 * Text. Once the text fits, it sets visibleState, and the draw callback then paints the text.
 */
package app.iap.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

class GradientButtonContent(
    val brush: Brush,
    val padding: PaddingValues,
    val text: String,
    val textSize: Color,
    val textStyleState: MutableState<TextStyle>,
    val visibleState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Padding comes after background, so the gradient also fills the padded area around the
        // text.
        Box(Modifier.fillMaxWidth().background(brush).padding(padding), contentAlignment = Alignment.Center) {
            // Both callbacks are remembered once: the draw lambda keeps referring to the first
            // visibleState, and the layout callback keeps shrinking the shared style state.
            val onDraw = remember { DrawIfVisible(visibleState) }
            // visibleState is passed as the overflow flag, so text that fits sets it to true.
            val onTextLayout = remember { OverflowShrinkText(textStyleState, visibleState) }
            // The Color named textSize fills Text's third positional parameter, the color.
            // maxLines = 1 makes wrapped text report height overflow, which is what the callback
            // checks.
            Text(text, Modifier.drawWithContent(onDraw), textSize, fontWeight = FontWeight.W600, maxLines = 1,
                onTextLayout = onTextLayout, style = textStyleState.value)
        }
    }
}
