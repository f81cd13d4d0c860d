package app.iap.ui

import android.webkit.WebView
import com.talrotia.iap.Language

/**
 * Loads the product page of the given language into the promotion WebView.
 */
internal class UrlLoader(private val language: Language) : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        webView.loadUrl(MqUrlProvider(language))
    }
}
