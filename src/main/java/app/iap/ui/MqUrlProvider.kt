/*
 * Returns a fixed, absolute product page URL per language; unlike the FAQ list, these skip
 * RequestCommand.buildUrl, and EN uses an eng segment rather than en.
 */
package app.iap.ui

import com.talrotia.iap.Language

internal object MqUrlProvider : Function1<Language, String> {
    override fun invoke(language: Language): String = when (language) {
        Language.EN -> "https://www.vendor.example/www/eng/product/mq/index.php?app=mq"
        Language.TC -> "https://www.vendor.example/www/tc/product/mq/index.php?app=mq"
        Language.SC -> "https://www.vendor.example/www/sc/product/mq/index.php?app=mq"
    }
}
