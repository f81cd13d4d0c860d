/*
 * Draws the question button's label using AppDefaults.sliderDefaults for the given language. It
 * uses the same 14 sp W400 centered style and color as the privacy label, and is vertically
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

class QuestionButtonContent(
    private val language: Language
) {
    @Composable
    operator fun invoke(p1: RowScope) {
        val str = AppDefaults.sliderDefaults(language)
        val sp = 14.sp
        val fontWeight = FontWeight.W400
        val color = Color(4288387995L)
        val start = TextAlign.Center
        // Single-line text, so a long translation is clipped rather than wrapped, matching the
        // other footer labels.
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
