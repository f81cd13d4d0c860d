package app.iap.ui

import com.talrotia.iap.Language

/**
 * FAQ list URL per language; the language code in the path is en, zh or sc.
 */
internal object FaqListUrlProvider : Function1<Language, String> {
    override fun invoke(language: Language): String = when (language) {
        Language.EN -> "http://10.1.8.2:5000/en/faq/list"
        Language.TC -> "http://10.1.8.2:5000/zh/faq/list"
        Language.SC -> "http://10.1.8.2:5000/sc/faq/list"
    }
}
