/*
 * Maps a Language to the message shown after a subscription is restored, with one fixed string for
 * each Language case.
 */
package app.iap.ui

import com.talrotia.iap.Language

internal class SubscriptionRestoredMessage : (Language) -> String {

    override fun invoke(
            language: Language
    ): String = when (language) {
        Language.EN -> "Subscription restored successfully"
        Language.TC -> "成功還原訂閱"
        Language.SC -> "成功还原订阅"
    }

    companion object {
        const val DEFAULT: Int = 0
    }
}
