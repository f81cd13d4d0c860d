/*
 * Maps English to its privacy policy label and both Chinese variants to one shared label.
 */
package app.iap.ui

import com.talrotia.iap.Language

internal object PrivacyPolicyLabel : Function1<Language, String> {
    override fun invoke(language: Language): String = when (language) {
        Language.EN -> "Privacy Policy"
        Language.TC, Language.SC -> "私隠政策"
    }
}
