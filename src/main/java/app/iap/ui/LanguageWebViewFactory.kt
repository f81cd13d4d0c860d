/*
 * Creates a WebView with JavaScript, DOM storage and script-opened windows enabled, then loads the
 * address AppDefaults.tabDefaults returns for the given language.
 */
package app.iap.ui

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import app.iap.view.AppDefaults
import com.talrotia.iap.Language

class LanguageWebViewFactory(
    private val language: Language
) : Function1<Context, WebView> {
    override fun invoke(p1: Context): WebView {
        val webView = WebView(p1)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.loadUrl(AppDefaults.tabDefaults(language))
        return webView
    }
}
