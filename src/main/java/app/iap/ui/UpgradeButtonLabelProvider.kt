/*
 * Maps each of the three languages to the upgrade button label, written in that language's own
 * script.
 */
package app.iap.ui

import com.talrotia.iap.Language

object UpgradeButtonLabelProvider : Function1<Language, String> {
    override fun invoke(p1: Language): String {
        return when(p1) {
            Language.EN -> "Upgrade now"
            Language.TC -> "立即升級"
            Language.SC -> "立即升级"
        }
    }
}
