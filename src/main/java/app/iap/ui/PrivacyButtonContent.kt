/*
 * Draws the privacy button's label as centered 14 sp W400 text. The string comes from
 * AppDefaults.switchDefaults for the language given at construction, and the text is vertically
 * centered in the button's row.
 */
package app.iap.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import app.iap.view.AppDefaults
import com.talrotia.iap.Language

class PrivacyButtonContent(
    private val language: Language
) {
    @Composable
    operator fun invoke(p1: RowScope) {
        val str = AppDefaults.switchDefaults(language)
        val sp = 14.sp
        val fontWeight = FontWeight.W400
        // The same color constant is used by QuestionButtonContent, so both labels match.
        val color = Color(4288387995L)
        val start = TextAlign.Center
        // With softWrap = false the label stays on one line; a long translation is clipped instead
        // of wrapping onto a second line.
        Text(
            text = str,
            modifier = with(p1) { Modifier.align(Alignment.CenterVertically) },
            color = color,
            fontSize = sp,
            fontWeight = fontWeight,
            textAlign = start,
            softWrap = false
        )
    }
}
