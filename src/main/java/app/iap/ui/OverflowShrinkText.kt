/*
 * Text layout callback that shrinks the font by ten percent on each height overflow and otherwise
 * marks the text as fitting.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.internal.Lambda

class OverflowShrinkText(
    val textStyleState: MutableState<TextStyle>,
    val overflowState: MutableState<Boolean>
) : Lambda<Unit>(1), (TextLayoutResult) -> Unit {
    override fun invoke(layoutResult: TextLayoutResult) {
        // Each smaller style triggers a new layout, so 20sp goes to 18, then 16.2, until the text
        // fits.
        if (layoutResult.didOverflowHeight) {
            val currentStyle = textStyleState.value
            textStyleState.value = currentStyle.copy(
                fontSize = textStyleState.value.fontSize * 0.9
            )
        } else {
            // This callback only sets the flag to true and never sets it to false.
            overflowState.value = true
        }
    }
}
