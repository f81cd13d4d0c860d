package app.iap.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import app.iap.view.AppDefaults
import com.talrotia.iap.Language

/**
 * Label content for the question button, built the same way as the privacy label but with text
 * from AppDefaults.sliderDefaults.
 */
class QuestionButtonContent(
    private val language: Language
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        var changedInstance: Int = p3
        // Unset RowScope bits are computed here so that the skip check below can trust them.
        if (p3 and 14 == 0) {
            changedInstance = changedInstance or (if (p2.changed(p1)) 4 else 2)
        }
        // Same skip rule as the privacy label. Any change to the scope or to the force bit makes
        // the body run again.
        if ((changedInstance and 91) != 18 || !p2.skipping) {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(
                    -1876857869,
                    changedInstance,
                    -1,
                    "com.talrotia.iap.ui.Composer.TermsButtons.<anonymous>.<anonymous>.<anonymous> (IAPView.kt:863)"
                )
            }
            val str = AppDefaults.sliderDefaults(language)
            val sp = 14.sp
            val fontWeight = FontWeight.W400
            // The grey here matches the privacy label exactly, so both should be changed together.
            val color = Color(4288387995L)
            val start = TextAlign.Center
            // The text is centred vertically inside the button row, and softWrap is off, so it
            // never wraps.
            Text(
                text = str,
                modifier = with(p1) { Modifier.align(Alignment.CenterVertically) },
                color = color,
                fontSize = sp,
                fontStyle = null,
                fontWeight = fontWeight,
                fontFamily = null,
                letterSpacing = 0L,
                textDecoration = null,
                textAlign = start,
                lineHeight = 0L,
                overflow = 0,
                softWrap = false,
                maxLines = 0,
                minLines = 0,
                onTextLayout = null,
                style = null,
                p2,
                200064,
                0,
                130512
            )
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventEnd()
            }
        } else {
            p2.skipToGroupEnd()
        }
    }
}
