package app.iap.ui

import com.talrotia.iap.Language

/**
 * Maps each language to the terms label. TC and SC both return the same string.
 */
object TermsLabelProvider : Function1<Language, String> {
    override fun invoke(p1: Language): String {
        return when(p1) {
            Language.EN -> "T&C"
            Language.TC -> "使用條款"
            Language.SC -> "使用條款"
        }
    }
}
