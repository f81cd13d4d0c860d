/*
 * Maps a Language to the confirmation shown after a purchased item is restored, with one fixed
 * string for each Language case.
 */
package app.iap.ui

import com.talrotia.iap.Language

internal class PurchasedItemRestoredMessage : (Language) -> String {

    override fun invoke(
            language: Language
    ): String = when (language) {
        Language.EN -> "Purchased item restored"
        Language.TC -> "已還原購買項目"
        Language.SC -> "已还原购买项目"
    }

    companion object {
        const val DEFAULT: Int = 0
    }
}
