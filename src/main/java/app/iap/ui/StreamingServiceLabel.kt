/*
 * Picks the streaming service product name for each language; every variant keeps the Level 1
 * prefix untranslated.
 */
package app.iap.ui

import com.talrotia.iap.Language

internal object StreamingServiceLabel : Function1<Language, String> {
    override fun invoke(language: Language): String = when (language) {
        Language.EN -> "Level 1 Streaming Service"
        Language.TC -> "Level 1 手機串流報價"
        Language.SC -> "Level 1 手机串流报价"
    }
}
