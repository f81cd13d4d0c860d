/*
 * Builds the FAQ list URL by picking a per-language path and passing it to
 * RequestCommand.buildUrl.
 */
package app.iap.ui

import com.talrotia.iap.Language
import com.talrotia.library.android.request.RequestCommand

internal object FaqListUrlProvider : Function1<Language, String> {
    /**
     * TC maps to the zh path, not tc, while SC keeps sc.
     */
    override fun invoke(language: Language): String = RequestCommand.buildUrl(when (language) {
        Language.EN -> "/en/faq/list"
        Language.TC -> "/zh/faq/list"
        Language.SC -> "/sc/faq/list"
    }, null)
}
