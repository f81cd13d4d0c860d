package app.iap.ui

import app.res.StringRes2
import com.talrotia.iap.Language
import com.talrotia.library.android.util.AppGlobals

/**
 * FAQ list URL per language; the language code in the path is en, zh or sc.
 */
internal object FaqListUrlProvider : Function1<Language, String> {
    override fun invoke(language: Language): String = "http://" + AppGlobals.getResString(StringRes2.com_talrotia_server_host) + when (language) {
        Language.EN -> "/en/faq/list"
        Language.TC -> "/zh/faq/list"
        Language.SC -> "/sc/faq/list"
    }
}
