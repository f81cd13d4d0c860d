package app.iap.ui

import com.talrotia.iap.Language

/**
 * Maps each language to the terms label. TC and SC return the label in their own script.
 */
object TermsLabelProvider : Function1<Language, String> {
    override fun invoke(p1: Language): String {
        return when(p1) {
            Language.EN -> "T&C"
            Language.TC -> "使用條款"
            Language.SC -> "使用条款"
        }
    }
}
