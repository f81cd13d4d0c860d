/*
 * Maps each supported language to a fixed label for an item the user already owns.
 */
package app.iap.ui

import com.talrotia.iap.Language

internal object AlreadyPurchasedLabel : Function1<Language, String> {
    override fun invoke(language: Language): String = when (language) {
        Language.EN -> "Already Purchased"
        Language.TC -> "已購買"
        Language.SC -> "已购买"
    }
}
