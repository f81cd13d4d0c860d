/*
 * Maps a Language to the restore-purchase label, returning one fixed string for each Language
 * case.
 */
package app.iap.ui

import com.talrotia.iap.Language

internal class RestorePurchaseLabel : (Language) -> String {

    override fun invoke(
            language: Language
    ): String = when (language) {
        Language.EN -> "Restore Purchase"
        Language.TC -> "還原已購買項目"
        Language.SC -> "还原已购买项目"
    }

    companion object {
        const val DEFAULT: Int = 0
    }
}
