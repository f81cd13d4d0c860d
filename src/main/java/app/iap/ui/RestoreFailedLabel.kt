/*
 * Returns the message shown when no purchased item can be restored, in English, traditional
 * Chinese or simplified Chinese.
 */
package app.iap.ui

import com.talrotia.iap.Language

internal object RestoreFailedLabel : Function1<Language, String> {
    const val ZERO: Int = 0

    override fun invoke(language: Language): String = when (language) {
        Language.EN -> "Unable to restore purchased item"
        Language.TC -> "沒有可還原的購買項目"
        Language.SC -> "没有可还原的购买项目"
    }
}
