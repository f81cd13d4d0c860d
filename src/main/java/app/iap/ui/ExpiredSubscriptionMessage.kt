/*
 * Maps a Language to the message shown when no subscription is found, with one fixed string for
 * each Language case.
 */
package app.iap.ui

import com.talrotia.iap.Language

internal class ExpiredSubscriptionMessage : (Language) -> String {
    override fun invoke(
            language: Language
    ): String = when (language) {
        Language.EN -> "No subscription was found"
        Language.TC -> "找不到有效訂閱"
        Language.SC -> "找不到有效订阅"
    }

    companion object {
        const val DEFAULT: Int = 0
    }
}
