/*
 * Creates a WebView with JavaScript, DOM storage and script-opened windows enabled that loads a
 * fixed terms page; IapViewLambda2 hosts it.
 */
package app.iap.ui

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

object TermsWebViewFactory : Function1<Context, WebView> {
    override fun invoke(p1: Context): WebView {
        val webView = WebView(p1)
        // The default WebViewClient keeps followed links in this view rather than in another app.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.loadUrl("https://www.provider.example/www/tc/product/terms.php?app=mq")
        return webView
    }
}
