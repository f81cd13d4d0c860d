package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import com.talrotia.iap.Language
import view.IapScreen

/**
 * Re-runs the FAQ web sheet with the captured arguments when its scope is recomposed.
 */
class ScreenLambda(
    val renderer: IapScreen,
    val language: Language,
    val state: MutableState<Boolean>,
    val changedFlags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, intValue: Int) {
        // Bit 1 forces this restarted call to recompose rather than skip.
        IapScreen.faqWebSheet(renderer, language, state, composer, updateChangedFlags(this.changedFlags or 1))
    }
}
