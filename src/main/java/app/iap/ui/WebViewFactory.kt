package app.iap.ui

import android.content.Context
import android.webkit.WebView
import app.iap.view.IapViewModel
import app.iap.view.LanguageLinkClient

/**
 * Builds the promotion page's WebView; its links switch the screen language or open outside.
 */
internal class WebViewFactory(private val viewModel: IapViewModel) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        val webView = WebView(context)
        webView.webViewClient = LanguageLinkClient(context, viewModel)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        return webView
    }
}
