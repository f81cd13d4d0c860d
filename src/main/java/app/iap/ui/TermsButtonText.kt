/*
 * Renders a row button's label, taking the text from AppDefaults.chipDefaults for the given
 * language and styling it in grey at 14 sp, normal weight and centred.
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

internal class TermsButtonText(private val language: Language) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            AppDefaults.chipDefaults(language),
            with(scope) { Modifier.align(Alignment.CenterVertically) },
            Color(0xFF9B9B9B),
            14.sp,
            fontWeight = FontWeight.W400,
            textAlign = TextAlign.Center
        )
    }
}
