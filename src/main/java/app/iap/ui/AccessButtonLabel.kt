package app.iap.ui

import com.talrotia.iap.Language

/**
 * Label of the promotion page's button that opens the plan sheet, per language.
 */
internal object AccessButtonLabel : Function1<Language, String> {
    override fun invoke(language: Language): String = when (language) {
        Language.EN -> "Subscribe"
        Language.TC -> "訂閱"
        Language.SC -> "订阅"
    }
}
