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
 * Label content for the privacy button. The text comes from AppDefaults.switchDefaults for the
 * given language.
 */
class PrivacyButtonContent(
    private val language: Language
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        var changedInstance: Int = p3
        // When the caller left the RowScope bits unset, they are filled in from p2.changed(p1): 4
        // means changed, 2 means unchanged.
        if (p3 and 14 == 0) {
            changedInstance = changedInstance or (if (p2.changed(p1)) 4 else 2)
        }
        // Masking with 91 keeps the scope bits and the force-recompose bit. A result of 18
        // together with a skipping composer means nothing changed.
        if ((changedInstance and 91) != 18 || !p2.skipping) {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(
                    1246900756,
                    changedInstance,
                    -1,
                    "com.talrotia.iap.ui.Composer.TermsButtons.<anonymous>.<anonymous>.<anonymous> (IAPView.kt:850)"
                )
            }
            val str = AppDefaults.switchDefaults(language)
            val sp = 14.sp
            val fontWeight = FontWeight.W400
            // The ARGB colour is packed into a Long because its alpha byte makes the value too
            // large for a signed Int.
            val color = Color(4288387995L)
            val start = TextAlign.Center
            // softWrap is false, so a translation too long for the button stays on one line
            // instead of wrapping.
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
