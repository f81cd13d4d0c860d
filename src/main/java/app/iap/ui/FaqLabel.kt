/*
 * Returns the FAQ heading text for each language; because the when is an exhaustive expression
 * over Language, a new language forces a new branch here.
 */
package app.iap.ui

import com.talrotia.iap.Language

object FaqLabel : Function1<Language, String> {
    override fun invoke(language: Language): String = when (language) {
        Language.EN -> "FAQ"
        Language.TC -> "常見問題"
        Language.SC -> "常见问题"
    }
}
