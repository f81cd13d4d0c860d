/*
 * Creates a WebView that loads the privacy section of the terms page, with JavaScript, DOM storage
 * and script-opened windows enabled.
 */
package app.iap.ui

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

internal object PrivacyWebViewFactory : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        val webView = WebView(context)
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.loadUrl("https://www.iapvendor.example/www/tc/product/terms.php?app=mq#privacy")
        return webView
    }
}
